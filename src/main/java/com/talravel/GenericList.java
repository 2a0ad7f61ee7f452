/*
 * Lists nearby targets fetched as XML from a fixed query, one row per record. Each row shows MMSI,
 * ship name and icon values in three views.
 */
package com.talravel;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

public class GenericList extends ListActivity{
	private static XmlAreaList xmlareas;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("MarinTraffic.com - Near Me");
        
        XmlGenericTable xml = new XmlGenericTable();
        // getData fills xml.xmlMaps, which the adapter below uses as its rows.
        xml.getData("http://talravel.aegean.gr/ais/getneartargetsxml.aspx?lat=37.1&lon=26");
        
        // from and to are matched by position: MMSI goes to item1, SHIPNAME to item2 and ICON to
        // item3.
        String[] from=new String[] {"MMSI","SHIPNAME","ICON"};
        int[] to=new int[]{R.id.item1,R.id.item2,R.id.item3};
        
        SimpleAdapter adapter= new SimpleAdapter(this,xml.xmlMaps,R.layout.nearmelist,from,to);
        setListAdapter(adapter);

        ListView lv = getListView();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          public void onItemClick(AdapterView<?> parent, View item,int position, long id) {
        	  
          }
        });
    }
}
