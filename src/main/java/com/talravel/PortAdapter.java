/*
 * Builds rows for a port list from SimpleAdapter's data maps, filling in the name, country and
 * ship count for each row. It also makes the row's icon open PortDetails. The icon's tag holds the
 * row's posid, which indexes into xml.port_id to find the id that PortDetails receives.
 */
package com.talravel;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class PortAdapter extends SimpleAdapter {
	
	XmlPortList xml;
	Context mContext;
	
	public PortAdapter(XmlPortList xml, Context c,ArrayList<HashMap<String, String>> d, int res,String[] from,int[] to) {
		super(c,d,res,from,to);
		this.xml=xml;
		mContext=c;
	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		View v = inView;
		try {
			// Recycled rows are reused; a fresh row is inflated only when none is offered.
			if (v == null) {
				LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	v = li.inflate(R.layout.portlistitem, null);
		    }
			TextView item1 = (TextView) v.findViewById(R.id.item1);
			TextView item2 = (TextView) v.findViewById(R.id.item2);
			TextView item3 = (TextView) v.findViewById(R.id.item3);
			ImageView item4 = (ImageView) v.findViewById(R.id.item4);
			ImageView item5 = (ImageView) v.findViewById(R.id.item5);
			// posid is parsed to an Integer here. A value that is not a number throws and ends in
			// the catch below, which returns the row with its text fields not yet set.
			item4.setTag(new Integer(((HashMap<String,String>) super.getItem(pos)).get("posid")));
			item1.setText(((HashMap<String,String>) super.getItem(pos)).get("name"));
			item2.setText(((HashMap<String,String>) super.getItem(pos)).get("country"));
			item3.setText(((HashMap<String,String>) super.getItem(pos)).get("shipcount"));
			item4.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(final View v){
					Intent i = new Intent(mContext,PortDetails.class);
					// PortDetails reads this extra with getInt, so the stored value must be an int
					// for the id to arrive.
					i.putExtra("com.talravel.port_id",xml.port_id.get((Integer) v.getTag()));
					mContext.startActivity(i);
				}
			});
		}	catch (Exception e){
			Log.e("PortAdapter", String.valueOf(e.getMessage()));
		}
		return v;
	}
}
