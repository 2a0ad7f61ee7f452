/*
 * Shows ship markers on the map and, on a tap, a popup with actions for that ship. Callers add
 * items with addOverlay and then call populateNow so the base overlay reads them through size and
 * createItem. A tap recentres the map, marks the ship with a CircleOverlay and opens a dialog
 * whose list rows ShipInfoListener turns into activities, an AsyncTrack load or an AddToFleet
 * call. The tapped item's title is kept in mmsi, and the map view captured in draw is kept in
 * mView, for the listeners and the track task to use later.
 */
package com.talravel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShipOverlay extends ItemizedOverlay<OverlayItem> {
    /**
     * Only the two-argument constructor sets this, and both addOverlay and onTap need it.
     */
    private Context mContext;
    private MapView mView;
    private ArrayList<OverlayItem> mOverlays = new ArrayList();
    /**
     * Runs parallel to mOverlays: entry i is the drawable resource id of marker i, so onTap can
     * show the same icon in the popup.
     */
    private ArrayList<Integer> iconRes=new ArrayList();
    private AlertDialog dialog;
    private String mmsi;
    private CircleOverlay circle=null;
    
    public ShipOverlay(Drawable defaultMarker) {
        super(boundCenter(defaultMarker));
    }
    
    public ShipOverlay(Drawable defaultMarker,Context context) { 
        super(boundCenter(defaultMarker));
        this.mContext=context;
    }
    
    @Override
    protected OverlayItem createItem(int i) {
    	return (mOverlays.get(i));
    }
    
    @Override
    public int size() {
    	return (mOverlays.size());
    }
    
    public void addOverlay(OverlayItem overlay,String iconstr) {
        // The icon is looked up by name in this package's drawables, so iconstr must be a bare
        // drawable name with no file extension.
        int resID=mContext.getResources().getIdentifier("com.talravel:drawable/"+iconstr, null, null);
        Drawable icon=mContext.getResources().getDrawable(resID);
        // The bounds must be set before boundCenter so that the marker is centred on the item's
        // point.
        icon.setBounds(0,0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        overlay.setMarker(boundCenter(icon));
        mOverlays.add(overlay);
        // The insert index is always the last index of mOverlays, so this appends and keeps both
        // lists in step.
        iconRes.add(mOverlays.size()-1,resID);
        
    }
    
    public void populateNow() {
        populate();
    }
     //Draw without shadow//
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // onTap works on the map through mView, so a tap only does anything after the overlay has
        // been drawn at least once.
        mView=mapView;
    	super.draw(canvas, mapView, false);
    }
    
    @Override
    protected boolean onTap(int index) {
      try {
        // No popup opens while the map view carries the "isMoved" tag.
        if (mView.getTag()==null || mView.getTag()!="isMoved") {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
          
        View layout = inflater.inflate(R.layout.shipinfo,null);
           ImageView image = (ImageView) layout.findViewById(R.id.image);
           image.setImageResource(iconRes.get(index));
           image.setOnClickListener(ShipCloseListener);
           // The title is the id the dialog actions pass on; the "My Location" item must have the
           // title "-1" for its single row to open NearMeList.
           mmsi=mOverlays.get(index).getTitle();
        
        TextView text = (TextView) layout.findViewById(R.id.text);
        //Show snippet with formated HTML to create links!!!//
        text.setText(Html.fromHtml(mOverlays.get(index).getSnippet()));
           text.setOnClickListener(ShipCloseListener);
        
        ImageView closeimg = (ImageView)layout.findViewById(R.id.close);
           closeimg.setImageResource(R.drawable.android_close);
           closeimg.setOnClickListener(ShipCloseListener);
        
        
         //Center Map on Popup to avoid being behind popup//
        GeoPoint p=mOverlays.get(index).getPoint();
        // Latitude span is in microdegrees, so this gives microdegrees per screen pixel; for
        // example, a span of 200000 over 800 pixels gives 250. With integer division, a span
        // smaller than the height gives 0 and no shift.
        int LatPerPixel=mView.getLatitudeSpan()/mView.getHeight();
        // Aiming 100 pixels south of the ship (25000 microdegrees in the example) puts the ship
        // 100 pixels above the centre once the animation ends.
        GeoPoint p1=new GeoPoint(p.getLatitudeE6()-LatPerPixel*100,p.getLongitudeE6());
       //Remove before add to avoid more than one circle//
       for (int i=mView.getOverlays().size()-1; i>=0; i--) {
    	   if (mView.getOverlays().get(i).getClass().getName().endsWith("CircleOverlay")) {
    	    mView.getOverlays().remove(i);
    	    }
    	   } 
        mView.getController().animateTo(p1);
        circle=new CircleOverlay(mOverlays.get(index).getPoint());
        mView.getOverlays().add(circle);
        mView.invalidate();
        
        AlertDialog.Builder builder= new AlertDialog.Builder(mContext);
        builder.setView(layout);
         
    	    List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
    	    HashMap<String, String> map = new HashMap<String, String>();
    	    
    	    // Row positions must match the indexes that ShipInfoListener checks: four ship
    	    // actions, or a single "Targets Near Me" row for the user's own location.
    	    if (!mOverlays.get(index).getSnippet().startsWith("<b>My Location")) {
    	    	
    	       map.put("rowid", "Vessel's Details...");
    	       fillMaps.add(map);
    	       map = new HashMap<String, String>();
     	       map.put("rowid", "Show Photos...");
    	       fillMaps.add(map);
    	       map = new HashMap<String, String>();
   	           map.put("rowid", "Show Track...");
    	       fillMaps.add(map);
    	       map = new HashMap<String, String>();
  	           map.put("rowid", "Add to My Fleet...");
    	       fillMaps.add(map);
    	    } else {
    	    	 map = new HashMap<String, String>();
    	    	 map.put("rowid", "Targets Near Me...");
     	         fillMaps.add(map);
    	    }
      	    
    	    String from[] = {"rowid"};
    	    int to[] = {R.id.item1};
    	    
    	    // The popup layout is also used as the row layout, and the row text is bound into its
    	    // item1 view.
    	    SimpleAdapter adapter = new SimpleAdapter(mContext, fillMaps, R.layout.shipinfo, from, to);
            builder.setAdapter(adapter,ShipInfoListener);
            
            dialog = builder.create();
            dialog.show();
        } } catch (Exception e) { }
         return true;
     }
    
    private DialogInterface.OnClickListener ShipInfoListener= new DialogInterface.OnClickListener() {
	 @Override
	    public void onClick(DialogInterface dialog, int item) {
				// The "-1" id decides that row 0 opens NearMeList instead of ShipDetails.
				if (item==0 && mmsi.equals("-1")) {
					Intent i=new Intent(mContext ,NearMeList.class);
					mContext.startActivity(i);
				} else if (item==0) {
				Intent i=new Intent(mContext ,ShipDetails.class);
				i.putExtra("com.talravel.mmsi", mmsi);
				mContext.startActivity(i);
				} else if (item==1) {
				Intent i=new Intent(mContext ,ImageListActivity.class);
				i.putExtra("com.talravel.mmsi", mmsi);
				mContext.startActivity(i);
				} else if (item==2) {
					new AsyncTrack().execute(mmsi);
				} else if (item==3) {
					new AddToFleet(mmsi,mContext);
				}
	    }
	};
	
	private View.OnClickListener ShipCloseListener = new View.OnClickListener() {
	     public void onClick(View v) {
	    	 // Clicking the popup's icon, text or close image dismisses the dialog and removes
	    	 // this tap's circle.
	    	 dialog.dismiss();
	    	 mView.getOverlays().remove(circle);
	     }
	   };

	 public class AsyncTrack extends AsyncTask<String, Void, Integer> {
 	    	TrackOverlay track;
 	    	@Override
 	     	protected Integer doInBackground(String... mmsi) {
 	        	try {
 	        		track=new TrackOverlay(mmsi[0]);
 	        	} catch (Exception e) { 
 	        		
 	        	}	
 				return 1;
 	    	}
			@Override
			protected void onPostExecute(Integer v) {
				try {
				// Any earlier track is removed before the new one is added, so only one track
				// shows at a time.
				for (int i=mView.getOverlays().size()-1; i>=0; i--) {
					if (mView.getOverlays().get(i).getClass().getName().endsWith("TrackOverlay")) {
						mView.getOverlays().remove(i);
					}
				}   
				mView.getOverlays().add(track);
				mView.invalidate();
				} catch (Exception e) { }
			}
 	    }
	 
}
