/*
 * A map overlay holding one marker per vessel, each with its own icon looked up by drawable name.
 * Callers add items with addOverlay and must then call populateNow so ItemizedOverlay reads them
 * back through size and createItem. Tapping a marker opens an AlertDialog built from the shipinfo
 * layout, showing the item's snippet and marker. Shadows are never drawn.
 */
package com.talravel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShipList extends ItemizedOverlay
{

    private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
    private Context mContext;
    
    public ShipList(Drawable defaultMarker)
    {
        // boundCenter anchors the marker at its centre rather than at its bottom.
        super(boundCenter(defaultMarker));
    }
    
    public ShipList(Drawable defaultMarker, Context context)
    {
        super(boundCenter(defaultMarker));
        mContext = context;
    }
    
    protected OverlayItem createItem(int i)
    {
        return mOverlays.get(i);
    }
    
    public int size()
    {
        return mOverlays.size();
    }

    public void addOverlay(OverlayItem overlay, String iconstr) {
        // Icons are resolved by name at runtime: an iconstr of "x" looks up the drawable named x
        // in this package. This requires mContext, which only the two-argument constructor sets.
        int resID = mContext.getResources().getIdentifier("com.talravel:drawable/" + iconstr , null, null);
        Drawable icon = mContext.getResources().getDrawable(resID);
        icon.setBounds( 0 , 0 , icon.getIntrinsicWidth() , icon.getIntrinsicHeight() );
        overlay.setMarker(boundCenter(icon));
        mOverlays.add(overlay);
    }
    
    /**
     * ItemizedOverlay only learns of items added with addOverlay after populate runs, which walks
     * size() and createItem(). The method is exposed because populate itself is protected.
     */
    public void populateNow()
    {
        populate();
    }
    
    /**
     * Passes false for shadow in every pass, so only the markers themselves are drawn.
     */
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {  
        // Call the parent's draw, but suppress drawing of the shadow.
        super.draw(canvas, mapView, false);
    }
    
    @Override
    protected boolean onTap(final int index)
    {
        // Create a layout
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.shipinfo,null);
        
        // Put the snippet
        TextView text = (TextView) layout.findViewById(R.id.text);
        // index is the position in mOverlays, the same list createItem serves.
        text.setText(mOverlays.get(index).getSnippet());
        // Put the ship image
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setImageDrawable(mOverlays.get(index).getMarker(0));
        // Set the alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(layout);
                
        List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
        for(int i = 0; i < 3; i++)
        {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("rowid", "" + i);
            map.put("col_1", "col_1_item_" + i);
            map.put("col_2", "col_2_item_" + i);
            fillMaps.add(map);
        }
        String[] from = new String[] {"rowid", "col_1", "col_2"};
        int[] to = new int[] {R.id.item1,R.id.item2, R.id.item3};
        SimpleAdapter adapter = new SimpleAdapter(mContext, fillMaps, R.layout.shipinfo, from, to);
        builder.setAdapter(adapter, ShipInfoListener);
        
        AlertDialog dialog = builder.create();
        dialog.show();
        
        return true;
    }

    // Handle the listener click
    private DialogInterface.OnClickListener ShipInfoListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int item)
        {
            Toast.makeText(mContext, "clicked" + item, Toast.LENGTH_SHORT).show();
        }
    
    };

}
