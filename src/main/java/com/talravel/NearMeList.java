/*
 * Shows a list of targets near the device's current position, fetched from a server and headed by
 * a row for the device itself. The position comes first from the best cached fix of each enabled
 * provider, then from a listener that is registered in onCreate and onResume and removed in
 * onPause. Each fix the listener accepts starts an AsyncList. AsyncList checks connectivity,
 * requests the nearby table off the main thread and passes a non-empty result to setContent.
 * setContent builds each row's info text, puts the my-location row first and binds the table to
 * the list, which clicks and long clicks then read by list position to open the map or a details
 * screen.
 */
package com.talravel;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

public class NearMeList extends ListActivity {
	/**
	 * Held for the activity's lifetime so onPause and onResume can remove and re-add the same
	 * listener.
	 */
	private LocationManager lm;

	private GeoPoint mypos=null;
	/**
	 * Best fix so far; it stays null until a cached or live fix is accepted, and every request,
	 * toast and the my-location row read it.
	 */
	private Location location=null;
	/**
	 * One progress dialog is reused for both the waiting and the fetching messages, and each
	 * AsyncList dismisses it when it finishes.
	 */
	private ProgressDialog dialog;
	/**
	 * Table behind the list. It is replaced only by a non-empty fetch, so the click handlers index
	 * the rows currently shown, with the my-location row at 0.
	 */
	private XmlGenericTable xml;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		setTitle("TalraVel - Targets Near Me");
		this.dialog = new ProgressDialog(this);

		lm=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// Only enabled providers are asked; with none, location stays null and the toast below is
		// all that happens.
		List<String> providers=lm.getProviders(true);
		for(int i=providers.size()-1;i>=0;i--){
			lm.requestLocationUpdates(providers.get(i), 2*60*1000, 100, locationListener); // at most every 2 minutes, at least 100 meters apart
			
			// A cached fix lets the list load at once instead of waiting for a live update;
			// Helper.isBetterLocation decides which provider's cache wins.
			Location temploc = lm.getLastKnownLocation(providers.get(i));
			
			if(temploc!=null){ // if we have from cache last known location
				if(Helper.isBetterLocation(temploc, location)){
					location=temploc;
				}
			}
		}
		
		// With no cached fix nothing is fetched now; if the listener later accepts a fix, it
		// starts the fetch.
		if(location==null) {
    		Toast.makeText(this, 
    				"No Location Provider", 
    				Toast.LENGTH_SHORT).show();
		}
		else{ // if we have from cache last known location
			this.dialog.setMessage("Waiting for Location...");
			this.dialog.show();

			// Passing a null varargs array works because doInBackground ignores its parameters.
			new AsyncList().execute((Void[])null);
		}
		
		// add listener for list clicks
		ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				// The position indexes xml.xmlMaps directly, because the adapter is built on that
				// same list with the my-location row at 0.
				Intent i=new Intent(com.talravel.NearMeList.this, com.talravel.talravel.class );
				
				// center on ship
				i.putExtra("com.talravel.centerx",Double.parseDouble(xml.getValue(position, "LON")));
				// LON goes to centerx and LAT to centery, both parsed as doubles. Only vessel rows
				// pass an MMSI. Port rows (icon starting with anchor) parse their PORT_NAME field
				// as the zoom level, and every other row, my location included, zooms to 12.
				i.putExtra("com.talravel.centery",Double.parseDouble(xml.getValue(position, "LAT")));
				
				// set mmsi (if needed)
				if(!(xml.getValue(position, "ICON").startsWith("mylocation") || xml.getValue(position, "ICON").startsWith("anchor")))
					i.putExtra("com.talravel.mmsi", xml.getValue(position, "MMSI"));
				
				// set zoom
				if (xml.getValue(position, "ICON").startsWith("anchor"))
					i.putExtra("com.talravel.zoom", Integer.parseInt(xml.getValue(position, "PORT_NAME")));
				else
					i.putExtra("com.talravel.zoom", 12);
				
				i.putExtra("com.talravel.nearme",true);
				
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  // clear the activities above an existing instance (to avoid stacking multiple instances)
				startActivity(i);
			}
		});

		// add listener for long clicks
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View item, int position, long id) {
				// Index 0 is Map and index 1 is Details, matching the item checks in onClick
				// below.
				final CharSequence[] items = {"Map","Details"};
				// Final copy of position, so the dialog's callback can still read the tapped row
				// after this method returns.
				final int pos=position;
				
				AlertDialog.Builder builder = new AlertDialog.Builder(NearMeList.this);
				builder.setTitle(xml.getValue(position, "SHIPNAME"));
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	if(item==0){
							// Builds the same intent as a plain click on the row.
							Intent i=new Intent(com.talravel.NearMeList.this, com.talravel.talravel.class );
							
							// center on ship
							i.putExtra("com.talravel.centerx",Double.parseDouble(xml.getValue(pos, "LON")));
							i.putExtra("com.talravel.centery",Double.parseDouble(xml.getValue(pos, "LAT")));
							
							// set mmsi (if needed)
							if(!(xml.getValue(pos, "ICON").startsWith("mylocation") || xml.getValue(pos, "ICON").startsWith("anchor")))
								i.putExtra("com.talravel.mmsi", xml.getValue(pos, "MMSI"));
							
							// set zoom
							if (xml.getValue(pos, "ICON").startsWith("anchor"))
								i.putExtra("com.talravel.zoom", Integer.parseInt(xml.getValue(pos, "PORT_NAME")));
							else
								i.putExtra("com.talravel.zoom", 12);
							
							i.putExtra("com.talravel.nearme",true);
							
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  // clear the activities above an existing instance (to avoid stacking multiple instances)
							startActivity(i);
				    	}else if(item==1){
							// The my-location row matches neither branch, so choosing Details on
							// it does nothing.
							if(!(xml.getValue(pos, "ICON").startsWith("mylocation") || xml.getValue(pos, "ICON").startsWith("anchor"))){ // vessel
								Intent i = new Intent(NearMeList.this, ShipDetails.class);
								i.putExtra("com.talravel.mmsi", xml.getValue(pos, "MMSI"));
								startActivity(i);
							}
							else if(xml.getValue(pos, "ICON").startsWith("anchor")) {// port
								// For a port row the MMSI field carries the port id, boxed as an
								// Integer.
								Intent i = new Intent(NearMeList.this, PortDetails.class);
								i.putExtra("com.talravel.port_id",new Integer(xml.getValue(pos, "MMSI")));
								startActivity(i);
							}
				    	}
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
				
				// Returning true consumes the long press, so the plain click listener does not
				// also fire.
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a still-showing progress dialog from outliving its window when the
		// activity is destroyed.
		dialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Each fix that Helper.isBetterLocation prefers over the current one replaces it and starts a
	 * new fetch; other fixes and all provider events are ignored.
	 */
	private final LocationListener locationListener=new LocationListener(){
        @Override
        public void onLocationChanged(Location temploc) {
			if(temploc!=null){
				if(Helper.isBetterLocation(temploc, location)){
					location=temploc;
					
					new AsyncList().execute((Void[])null);
				}
			}
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
	};

    @Override
    public void onPause() {
        super.onPause();
        // Stops updates while the screen is hidden, so no fetch is started in the background;
        // onResume registers again.
        lm.removeUpdates(locationListener);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
		// Re-reads the enabled providers, so one turned on while paused is picked up; cached fixes
		// are not checked again here.
		List<String> providers=lm.getProviders(true);
		for(int i=providers.size()-1;i>=0;i--){
			lm.requestLocationUpdates(providers.get(i), 2*60*1000, 100, locationListener); // at most every 2 minutes, at least 100 meters apart
		}
    }
    
    /**
     * Expects xml to hold at least one row and location to be set. Any exception during the build
     * is swallowed, leaving the previous adapter in place.
     */
    private void setContent(){
		try{
			for(int i=0; i<xml.xmlMaps.size(); i++) {
				HashMap<String, String> h = xml.xmlMaps.get(i);

				String info="";
				
				// Port rows, marked by an icon name starting with anchor, get a Port prefix
				// followed by their CODE2 value.
				if(h.get("ICON").startsWith("anchor"))
					info+="Port, " + h.get("CODE2") + ", ";
				
				// A vessel row with DISTANCE 3.2, BEARING 45 and PORT_NAME ABC gives "Distance:
				// 3.2 n.miles, Bearing: 45, Port: ABC".
				info+="Distance: " + h.get("DISTANCE") + " n.miles, Bearing: " + h.get("BEARING");
				
				// Port names of one character or fewer are left out, and port rows never show this
				// field.
				if(h.containsKey("PORT_NAME") && h.get("PORT_NAME").length()>1 && !h.get("ICON").startsWith("anchor"))
					info+=", Port: " + h.get("PORT_NAME");
				if(h.containsKey("INTERSECTION") && h.get("INTERSECTION").length()>1)
					info+="\nContact with Me in: " + h.get("INTERSECTION");
				
				h.put("INFO", info);
			}

			// Remove the previous my location line
			if(xml.getValue(0, "ICON").startsWith("mylocation"))
				xml.xmlMaps.remove(0);

			// Add my location line
			HashMap<String, String> h = new HashMap<String, String>();
			// Row 0 is rebuilt from location on each call, and the removal just above keeps a
			// single my-location row at the top.
			h.put("ICON", "mylocation");
			h.put("SHIPNAME", "My Position");
			h.put("LAT", "" + location.getLatitude());
			h.put("LON", ""+location.getLongitude());
			NumberFormat f1 = new DecimalFormat("#0.0");
	        // Speed in m/s times 3600 over 1852 gives knots, so 5 m/s becomes 18000/1852 = 9.72,
	        // shown as 9.7. The age is whole minutes by integer division, so a fix 150000 ms old
	        // shows as 2' ago.
	        h.put("INFO",Helper.LatToMinutes(location.getLatitude()) + ", " + Helper.LonToMinutes(location.getLongitude()) + "\n" + f1.format(location.getSpeed()*60*60/1852)  + " knots, " + Math.round(location.getBearing()) + "\u00B0 (" + location.getProvider() + ", " + ((System.currentTimeMillis() - location.getTime())/1000/60) + "' ago)" );
			xml.xmlMaps.add(0,h);

			String[] from = { "ICON", "SHIPNAME", "INFO"};
			// The adapter reads ICON, SHIPNAME and INFO from each map into the icon, name and text
			// views of the row layout.
			SimpleAdapter adapter = new SimpleAdapter(this, xml.xmlMaps, R.layout.nearmelist, from, new int[] {R.id.icon, R.id.name, R.id.text});
			// The binder turns the ICON string into a drawable; the text fields fall through to
			// default binding.
			adapter.setViewBinder(new IconViewBinder());
			setListAdapter(adapter);
		}catch(Exception ex){}
    }
    
    /**
     * Load images from local resources
     */
    public class IconViewBinder implements SimpleAdapter.ViewBinder {

        /**
         * Handles only ImageView targets with String data: it strips the file suffix, looks the
         * name up as a drawable in this package and shows it. Any other view returns false, so
         * SimpleAdapter binds it itself.
         */
        @Override
        public boolean setViewValue(View view, Object data,
                String textRepresentation) {
            boolean imageSet = false;
            if (view instanceof ImageView & data instanceof String) {
                try{
					ImageView iv = (ImageView) view;
					String iconstr = (String)data; 
					// These patterns are regexes, so the dot matches any character; anchor.png
					// becomes anchor.
					iconstr = iconstr.replaceAll(".png", "");
					iconstr = iconstr.replaceAll(".jpg", "");
					int resID = NearMeList.this.getApplicationContext().getResources().getIdentifier("com.talravel:drawable/" + iconstr,null,null);
					Drawable icon = NearMeList.this.getApplicationContext().getResources().getDrawable(resID);
					icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
					iv.setImageDrawable(icon);
                }catch(Exception ex){}
                // Set even when the lookup above failed, so SimpleAdapter never tries to put text
                // into the ImageView.
                imageSet = true;
            }
            return imageSet;
        }
    }

    /**
     * True when an active network exists and is connected or connecting; null network info counts
     * as offline.
     */
    public boolean isOnline() { 
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo netInfo = cm.getActiveNetworkInfo(); 
        if (netInfo != null && netInfo.isConnectedOrConnecting()) { 
            return true; 
        } 
        return false; 
    } 

	/**
	 * An AsyncTask instance runs only once, so onCreate and the listener each create a new one per
	 * fetch.
	 */
	public class AsyncList extends AsyncTask<Void, Void, XmlGenericTable> {
        @Override
        protected void onPreExecute() {
    		// The same online and location check is repeated in doInBackground, so a toast here
    		// means the background step returns null.
    		if(isOnline() && location!=null){
				NearMeList.this.dialog.setMessage("Finding Nearby Targets...");
	    		NearMeList.this.dialog.show();
    		}
    		else if(location==null){
 	    		Toast.makeText(NearMeList.this, 
 	    				"No Location Provider", 
 	    				Toast.LENGTH_SHORT).show();
    		}
    		else{
 	    		Toast.makeText(NearMeList.this, 
	    				"No Network", 
	    				Toast.LENGTH_SHORT).show();
    		}
        }
 
        @Override
        protected XmlGenericTable doInBackground(Void... params){
        	XmlGenericTable table = null;
        	try{
        		if(isOnline() && location!=null){
		    		// values to add at end of request
					float speed = location.getSpeed()*60*60/1852;
					int heading = Math.round(location.getBearing());
					
					// Get xml from server
					table = new XmlGenericTable();
					// If this throws, the catch still returns whatever table holds; onPostExecute
					// uses it only if it has rows.
					table.getData("http://shiptracker.example/ais/getneartargetsxml.aspx?lat=" + location.getLatitude() + "&lon=" + location.getLongitude() + "&speed=" + speed + "&heading=" + heading);
				}
			}catch(Exception ex){}
            return table;
        }
 
        @Override
        protected void onPostExecute(XmlGenericTable table) {
			// Dismissed on every outcome, including the offline path where it was never shown.
			NearMeList.this.dialog.dismiss();
			
    		if(location!=null){
    	    	// A null or empty result keeps the previous table and list, so the click handlers
    	    	// stay in step with what is shown.
    	    	if (table!=null && table.xmlMaps.size()>0) {
					try{
						xml = table;
						setContent();

						// Counted after setContent, so after a successful build the count includes
						// the my-location row.
						Toast.makeText(getApplicationContext(),
								xml.xmlMaps.size() + " Nearby Targets",
								Toast.LENGTH_SHORT).show();
					}catch(Exception ex){}
        		}
    		}
        }
	}
}
