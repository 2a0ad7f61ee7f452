/*
 * Shows the user's saved fleet of vessels, fetched from the server with the login challenge kept
 * in the "mtprefs" preferences. Without a stored challenge it opens a LoginDialog and loads only
 * once the login succeeds; otherwise it loads at once. AsyncList downloads the table off the UI
 * thread, stores it in xml and calls setContent, which adds an INFO summary to each row and binds
 * the list. Taps open the map for in-range vessels, and long presses offer delete, map or details.
 * A successful delete reloads the list.
 */
package com.talravel;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;

public class MyFleetList extends ListActivity {

	/**
	 * Null until the first non-empty load completes; list positions match indexes into its rows.
	 */
	private XmlGenericTable xml;

	/**
	 * Shared by every AsyncList run, and dismissed again in onDestroy.
	 */
	private ProgressDialog dialog;

	public static final String PREFS_NAME = "mtprefs";
	private String emailStr=null;
	private String challengeStr=null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle("ShipTracker - My Fleet");

		dialog = new ProgressDialog(MyFleetList.this);


		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		emailStr = settings.getString("email", null);
		challengeStr = settings.getString("challenge", null);
		
		// No challenge means no stored login. Loading waits for the dialog's ready callback, which
		// never comes if the login fails or is cancelled.
		if (challengeStr==null) {
			new LoginDialog(MyFleetList.this, new LoginDialog.ReadyListener() {
				@Override
				public void ready(String email, String challenge) {
					Toast.makeText(MyFleetList.this, email, Toast.LENGTH_SHORT).show();
					MyFleetList.this.emailStr = email;
					MyFleetList.this.challengeStr = challenge;
					
					new AsyncList().execute((Void[])null);
				}
	        });
		}
		else
			new AsyncList().execute((Void[])null);

        ListView lv = getListView();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
        	public void onItemClick(AdapterView<?> parent, View item,
                             int position, long id) {            	

            	// Only vessels with a current position have LON, and LAT is then read as well. The
            	// map opens centred on the vessel at zoom 12, with the MMSI passed along.
            	if (xml.getValue(position, "LON")!=null) {
            		Intent i = new Intent(MyFleetList.this, talravel.class);    			
            		i.putExtra("com.talravel.centerx", Double.parseDouble(xml.getValue(position, "LON")));
            		i.putExtra("com.talravel.centery", Double.parseDouble(xml.getValue(position, "LAT")));
            		i.putExtra("com.talravel.mmsi", xml.getValue(position, "MMSI"));
            		i.putExtra("com.talravel.zoom", 12);
            		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		
            		startActivity(i);
            	}
            	else {
            		Toast.makeText(MyFleetList.this, "Vessel is Out of Range", Toast.LENGTH_LONG).show();
            	}            	
            }
          });
        
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            
        	public boolean onItemLongClick(AdapterView<?> parent, View item,
                             final int position, long id) {
        		
        		final CharSequence[] items = {"Delete", "Map", "Details"};
        		final int pos = position;
				AlertDialog.Builder builder = new AlertDialog.Builder(MyFleetList.this);
				builder.setTitle(xml.getValue(position, "SHIPNAME"));
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	if (item==0) {
				    		// Delete runs on a background task, with the MMSI taken from the row
				    		// when the task starts.
				    		new AsyncTask<String, Void, String>() {
				    			@Override
				    			protected String doInBackground(String... mmsi) {
				    				try {					
				    					// The challenge is the only identification sent, and the
				    					// first line of the reply decides the outcome.
				    					URL loginurl = new URL("http://www.shiptracker.example/ais/myfleetitem.aspx?action=delete&" +
				    							"challenge="+ challengeStr +
				    							"&mmsi="+ mmsi[0]);				
				    					BufferedReader in = new BufferedReader(new InputStreamReader(loginurl.openStream()));
				    					try {
				    						return in.readLine();
				    					} finally {
				    						in.close();
				    					}
				    				} catch (Exception e) {
				    					return null;
				    				}
				    			}

				    			@Override
				    			protected void onPostExecute(String result) {
				    				if (result==null) {
				    					Toast.makeText(MyFleetList.this, "Error deleting Vessel", Toast.LENGTH_LONG ).show();				    		
				    				}
				    				else if (result.startsWith("true")) {
				    					(new AsyncList()).execute((Void[])null);
				    					// The whole list is reloaded rather than the row being
				    					// removed locally; the reload runs in the background while
				    					// this toast shows.
				    					Toast.makeText(MyFleetList.this, "Vessel deleted from My Fleet", Toast.LENGTH_LONG ).show();
				    				}
				    				else {
				    					Toast.makeText(MyFleetList.this, "Delete Failed", Toast.LENGTH_LONG ).show();
				    				}
				    			}
				    		}.execute(xml.getValue(pos, "MMSI"));
				    	}
				    	else if (item==1) {
				    		if (xml.getValue(pos, "LON")!=null) {
				    			Intent i = new Intent(MyFleetList.this, talravel.class);    			
				    			i.putExtra("com.talravel.centerx", Double.parseDouble(xml.getValue(pos, "LON")));
				    			i.putExtra("com.talravel.centery", Double.parseDouble(xml.getValue(pos, "LAT")));
				    			i.putExtra("com.talravel.mmsi", xml.getValue(pos, "MMSI"));
				    			i.putExtra("com.talravel.zoom", 12);
				    			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				    			startActivity(i);
				    		}
				    		else {
				    			Toast.makeText(MyFleetList.this, "Vessel is Out of Range", Toast.LENGTH_LONG).show();
				    		}            	
				    	}
				    	else if (item==2) {
				    		Intent i = new Intent(MyFleetList.this, ShipDetails.class);
				    		i.putExtra("com.talravel.mmsi", xml.getValue(pos, "MMSI"));
				    		startActivity(i);
				    	}

				    }
				});
				AlertDialog alert = builder.create();    				
				alert.show();
				
                return true; 
            }
          });
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the progress dialog from outliving the activity's window.
		dialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Builds INFO for each row and binds the rows to the list; any exception leaves the list as it
	 * was.
	 */
	private void setContent() {

		try {
			for (int i=0; i<xml.xmlMaps.size(); i++) {

				HashMap<String,String> row = xml.xmlMaps.get(i);

				String info="";
				// A row with LAT is in range, e.g. area "Baltic" and port "Gdansk" give "In Range,
				// Baltic, In Port: Gdansk". A port value of one character or less is left out.
				// Without LAT, the last position and area are shown instead.
				if (row.get("LAT")!=null) {
					info = info + "In Range, " + row.get("AREA_NAME");
					if (row.containsKey("CURRENT_PORT")) {
						if (row.get("CURRENT_PORT").length()>1)
							info = info + ", In Port: " + row.get("CURRENT_PORT");
					}
				}
				else {
					info = info + "Last seen: " + row.get("LAST_POS") + ", at: " + row.get("AREA_NAME");
				}				

				// Adds the destination, and then the ETA only when a destination exists, each on
				// its own line.
				if (row.get("DESTINATION")!=null) {
					info = info + "\nDestination: " + row.get("DESTINATION");
					if (row.get("ETA")!=null)
						info = info + "\nETA: " + row.get("ETA");
				}

				// Written into the row map itself, so the adapter binds it like any other column.
				row.put("INFO", info);                

			}

			// ICON, SHIPNAME and INFO bind in order to the icon, name and text views of the row
			// layout.
			String[] from = new String[] {"ICON","SHIPNAME", "INFO"};
			SimpleAdapter adapter = new SimpleAdapter(this, xml.xmlMaps, R.layout.nearmelist, from, new int[] { R.id.icon, R.id.name, R.id.text });        
			adapter.setViewBinder(new IconViewBinder());
			setListAdapter(adapter);
		} catch (Exception e) { }
	}

	public class IconViewBinder implements SimpleAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Object data,	String textRepresentation) {

			// Any other pairing returns false, so SimpleAdapter applies its default binding, such
			// as setting text.
			if( !((view instanceof ImageView) & (data instanceof String) ) ) 
				return false;

			try {
				ImageView iv = (ImageView)view;			
				String iconstr = (String)data; 
				// Removes the file extension so the name matches a drawable, e.g. "tanker.png"
				// becomes "tanker".
				iconstr = iconstr.replaceAll(".png","");
				iconstr = iconstr.replaceAll(".jpg","");

				// getIdentifier returns 0 for an unknown name, and getDrawable then throws; the
				// catch leaves the view unchanged.
				int resID = getApplicationContext().getResources().getIdentifier("com.talravel:drawable/" + iconstr, null, null);
				Drawable icon = getApplicationContext().getResources().getDrawable(resID);

				icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
				iv.setImageDrawable(icon);

			}
			catch (Exception e) { }

			// Returns true even after a failure, so the adapter does not try its own binding of
			// the string.
			return true;
		}		
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// True when an active network is connected or still connecting.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public class AsyncList extends AsyncTask <Void, Void, XmlGenericTable> {

		@Override
		protected void onPreExecute() {
			// The progress dialog shows only when online; offline runs just show a toast.
			if (isOnline()) {
				dialog.setMessage("Loading My Fleet...");
				dialog.show();
			}
			else
				Toast.makeText(MyFleetList.this, "No Network", Toast.LENGTH_SHORT).show();
		}

		@Override	
		protected XmlGenericTable doInBackground(Void... params)  {

			XmlGenericTable table = null;
			try {	
				// Checked again here; when offline, or on any failure, the task returns null.
				if (isOnline()) {
					table = new XmlGenericTable();
					table.getData("http://www.shiptracker.example/ais/datasheet.aspx?datasource=FLEET&CHALLENGE=" + challengeStr + "&output=xml");
				}

			} catch (Exception e) { 
			}
			return table;
		}

		@Override
		protected void onPostExecute(XmlGenericTable table) {
			
			// Dismissed on every result, including runs where it was never shown.
			dialog.dismiss();

			// A null or empty table leaves xml and the displayed list unchanged.
			if (table!=null && table.xmlMaps.size()>0) {
				try {
					xml = table;
					setContent();
					Toast.makeText(getApplicationContext(), xml.xmlMaps.size()+" Vessels", Toast.LENGTH_SHORT).show();				
				} catch (Exception e) { }
			}			
		}
	}

}
