/*
 * Shows a live map of vessels and their positions, and keeps it refreshed from a remote XML feed.
 * The refresh path runs through the repeating runnable, touch and zoom events and menu actions.
 * Each starts an AsyncPositions task. That task downloads either coarse sections (counts per map
 * box) at low zoom or individual vessel positions for the visible area in the background, then
 * draws boxes or ship icons on the UI thread. Shared fields hold a snapshot of the last drawn
 * center, zoom and time and the last downloaded center and zoom, which let redraws and downloads
 * be skipped when nothing changed. Options, the last map position and the device location are
 * loaded on create and resume. They are saved or released on pause.
 */
package com.talravel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.admob.android.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class talravel extends MapActivity {
	
  //---------------- MAIN MAP ------------------//
	
	public static final String PREFS_NAME = "mtprefs";
	/**
	 * STOREDPOS_NAME holds the last map center and zoom, written in onPause and read in onCreate.
	 * PREFS_NAME holds the display options, which are read in both onCreate and onResume.
	 */
	public static final String STOREDPOS_NAME = "mtpos";
	
	public MapView mapView;
	
	/**
	 * Map coordinates are kept in microdegrees (degrees times 1e6). centerx is longitude and
	 * centery is latitude, matching GeoPoint(lat, lon).
	 */
	private Integer centerx;
	private Integer centery;
	private Integer zoom;
	private XmlPositionsHandler xml;
	private XmlSections xmlsections;
	
	/**
	 * previousCenter and previousZoom describe what showShips last drew. previousXmlCenter and
	 * previousXmlZoom describe what FetchPositions last downloaded. previousTime is the last
	 * download stamp and is shared by both paths and FetchSections.
	 */
	private GeoPoint previousCenter = null;
	private GeoPoint previousXmlCenter = null;
	private int previousZoom = 0;
	private int previousXmlZoom = 0;
	private long previousTime = 0;
	/**
	 * When true, the next showShips redraws no matter how little the map moved. onResume and every
	 * successful position fetch set it, and a redraw clears it.
	 */
	private boolean refreshPos = true;
	private ArrayList<String> shipcolor = new ArrayList<String>();
	private Boolean shownames = false;
	private Boolean showfleet = false;
	private Boolean satMap = false;
	private Boolean mylocation = false;
	private Boolean nearMe = false;
	private String fleetemail = null;
	/**
	 * MMSI of the vessel to highlight and track. An empty string matches no vessel.
	 */
	private String mmsi = "";
	
	/**
	 * Seconds between automatic refreshes. It is also the maximum age of downloaded data before a
	 * fetch or redraw is forced.
	 */
	private int interval = 120;
	private final Handler handler = new Handler();
	private Runnable runnable;
	
	private boolean show_passenger;
	private boolean show_cargo;
	private boolean show_tanker;
	private boolean show_highspeed;
	private boolean show_tug;
	private boolean show_yacht;
	private boolean show_navaid;
	private boolean show_unspecified;
	private boolean show_underway;
	private boolean show_anchored;
	
	TextView noConnection;
	ImageView loadImage;
	AnimationDrawable loadAnimation;
	private LocationListener locationListener;
	private boolean isMoved;
	private boolean isMultiTouch;
	private long elapsed;
	private AdView adview;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        setTitle("VesselView.example");
        
        // Default view: 26.0 degrees longitude, 37.0 degrees latitude at zoom 9. It is replaced by
        // intent extras or the stored position.
        centerx = 26000000;
        centery = 37000000;
        zoom = 9;
        
        try{        
	        // get requests
	        Bundle bundle = this.getIntent().getExtras();
	        if (bundle != null && bundle.containsKey("com.talravel.centerx")) {
	        	// Extras carry degrees as doubles, converted here to rounded microdegrees. For
	        	// example, 23.7275 becomes 23727500.
	        	centerx = (int) Math.round(bundle.getDouble("com.talravel.centerx")*1e6);
	        } 
	        if (bundle != null && bundle.containsKey("com.talravel.centery")) {
	        	centery = (int) Math.round(bundle.getDouble("com.talravel.centery")*1e6);
	        } 
	        if (bundle != null && bundle.containsKey("com.talravel.zoom")) {
	        	zoom = bundle.getInt("com.talravel.zoom");	  
	        	refreshPos = true;
	        	// A caller-chosen view or vessel sets NoGpsCenter, so a later GPS fix in onResume
	        	// will not move the map away from it.
	        	NoGpsCenter = true;
	        }
	        if (bundle != null && bundle.containsKey("com.talravel.mmsi")) {
	        	mmsi = bundle.getString("com.talravel.mmsi");	  
	        	NoGpsCenter = true;
	        }
	        if (bundle != null && bundle.containsKey("com.talravel.nearme")) {
	        	nearMe = bundle.getBoolean("com.talravel.nearme");	  
	        }
	        
	        // restore last location on startup
	        SharedPreferences settings = getApplication().getSharedPreferences(STOREDPOS_NAME, Context.MODE_PRIVATE);
	        // The stored position is used only while both coordinates still equal the defaults, so
	        // center extras take precedence over it.
	        if (centerx==26000000 && centery==37000000){
		        centerx = settings.getInt("centerx", centerx);
		        centery = settings.getInt("centery", centery);
		        zoom = settings.getInt("zoom", zoom);
	        }
	        
	        // get settings
	        settings = getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); 
			shownames = settings.getBoolean("option0", false);
			showfleet = settings.getBoolean("option1", false);
			fleetemail = settings.getString("email", null);
			satMap = settings.getBoolean("option3", false);
			// A near-me request turns location on even when the option is off.
			mylocation = settings.getBoolean("option4", false) || nearMe;
			show_passenger = settings.getBoolean("option5", true);
			show_cargo = settings.getBoolean("option6", true);
			show_tanker = settings.getBoolean("option7", true);
			show_highspeed = settings.getBoolean("option8", true);
			show_tug = settings.getBoolean("option9", true);
			show_yacht = settings.getBoolean("option10", true);
			show_navaid = settings.getBoolean("option11", true);
			show_unspecified = settings.getBoolean("option12", true);	
			
			show_underway = settings.getBoolean("option13", true);	
			show_anchored = settings.getBoolean("option14", true);	
			
			 // Define a listener that responds to location updates
			locationListener = new LocationListener() {
			    // Keeps only fixes that Helper.isBetterLocation prefers over the current one and
			    // updates mypos for the marker. It never moves the map.
			    public void onLocationChanged(Location temploc) {
			    	if (temploc!=null){
			    		if (Helper.isBetterLocation(temploc, location)){
			    			location = temploc;
			    			int y = (int)(location.getLatitude()*1E6);
			    	        int x = (int)(location.getLongitude()*1E6);
			    	        mypos = new GeoPoint(y,x);
			    		}
			    	} 
			    }
			    public void onStatusChanged(String provider, int status, Bundle extras) {}
			    public void onProviderEnabled(String provider) {}
			    public void onProviderDisabled(String provider) {}
			};
			
        } catch (Exception e) {
        }
        
        // color codes
        shipcolor.add("lightgray"); shipcolor.add("pink");  shipcolor.add(""); shipcolor.add("cyan");
        // Position in this list is the vessel type code used by showShips, so index 8 gives the
        // prefix "red". Types 2 and 5 map to an empty prefix.
        shipcolor.add("yellow"); shipcolor.add(""); shipcolor.add("blue"); shipcolor.add("lightgreen");
        shipcolor.add("red"); shipcolor.add("magenta");

        // show map
		mapView = (MapView) findViewById(R.id.mapview);		
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setCenter(new GeoPoint(centery,centerx));
		mapView.getController().setZoom(zoom);
		// Seeds the redraw snapshot so that showShips always has a center to compare against.
		previousCenter = mapView.getMapCenter();		
		
		// Routes the zoom buttons through zoomListener, so every zoom step also refreshes the
		// data.
		mapView.getZoomButtonsController().setOnZoomListener(zoomListener);		
		setMapType(satMap);
		
        // Initialize loading image
		loadImage = (ImageView) findViewById(R.id.loading);
		loadImage.setBackgroundResource(R.anim.loading);
		loadAnimation = (AnimationDrawable)loadImage.getBackground();
		loadImage.setVisibility(View.GONE);
		
		// Initialize no connection textview
		noConnection = (TextView) findViewById(R.id.noconnection);
		noConnection.setVisibility(View.GONE);
		
		// refresh ships
		runnable = new Runnable() {
			// Reschedules itself after each run, every interval seconds (120 s by default). If
			// starting the task throws, it retries after 2 s instead.
			public void run() {
				try{
					new AsyncPositions().execute(mapView.getZoomLevel());
					handler.postDelayed(this, interval*1000);
				} catch (Exception e) {
		        	handler.postDelayed(this, 2000);	        
		        }
			}
		};
		// First refresh one second after creation. onResume replaces this posting.
		handler.postDelayed(runnable, 1000);
        
    }
    
    @Override
	public void onResume(){
		super.onResume();	
		
		// Settings may have changed while paused, so the next draw must not be skipped.
		refreshPos = true;
		
		try{
        	
        	loadImage.setVisibility(View.GONE);
			noConnection.setVisibility(View.GONE);
			
			// get settings
			SharedPreferences settings = getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); 
			shownames = settings.getBoolean("option0", false);
			showfleet = settings.getBoolean("option1", false);
			fleetemail = settings.getString("email", null);
			satMap = settings.getBoolean("option3", false);
			// Toggling the location option drops the caller's view lock, so the GPS fix may
			// recenter the map again.
			if (mylocation != settings.getBoolean("option4", false))
				NoGpsCenter = false;
			mylocation = settings.getBoolean("option4", false) || nearMe;
			show_passenger = settings.getBoolean("option5", true);
			show_cargo = settings.getBoolean("option6", true);
			show_tanker = settings.getBoolean("option7", true);
			show_highspeed = settings.getBoolean("option8", true);
			show_tug = settings.getBoolean("option9", true);
			show_yacht = settings.getBoolean("option10", true);
			show_navaid = settings.getBoolean("option11", true);
			show_unspecified = settings.getBoolean("option12", true);			
			show_underway = settings.getBoolean("option13", true);	
			show_anchored = settings.getBoolean("option14", true);	
			setMapType(satMap);
			
			// start gps listener (not always)
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					
			// Register the listener with the Location Manager to receive location updates
			if (mylocation){
				List<String> providers = lm.getProviders(true);
				Location l = null;
				// Registers every enabled provider for updates at most every 3 minutes or 500 m.
				// It also picks the best last-known fix among them to center on at once.
				for (int i=providers.size()-1; i>=0; i--) {
					lm.requestLocationUpdates(providers.get(i), 3*60*1000, 500, locationListener);
					Location temploc = lm.getLastKnownLocation(providers.get(i));
					if (temploc!=null && Helper.isBetterLocation(temploc, l))
						l = temploc;			
				}				   
				
				if (l != null){ 
					centery = (int)(l.getLatitude()*1E6);
					centerx = (int)(l.getLongitude()*1E6);
					mypos = new GeoPoint(centery,centerx);
				    
				    // The map is moved only when no intent asked for a specific view.
				    if (!NoGpsCenter)
				    	mapView.getController().setCenter(mypos);				    
				}
			}
			else{
				if (lm != null)
					lm.removeUpdates(locationListener);
			}
			
			// get requests
			Bundle bundle = this.getIntent().getExtras();
	        if (bundle != null && bundle.containsKey("com.talravel.centerx")) {
	        	centerx = (int) Math.round(bundle.getDouble("com.talravel.centerx")*1e6);
	        	// Each extra is removed after use so that later resumes do not snap the map back
	        	// to it.
	        	getIntent().removeExtra("com.talravel.centerx");
	        } 
	        if (bundle != null && bundle.containsKey("com.talravel.centery")) {
	        	centery = (int) Math.round(bundle.getDouble("com.talravel.centery")*1e6);
	        	getIntent().removeExtra("com.talravel.centery");
	        } 
	        if (bundle != null && bundle.containsKey("com.talravel.zoom")) {
	        	zoom = bundle.getInt("com.talravel.zoom");	        		        	
	        	getIntent().removeExtra("com.talravel.zoom");
	        	
	        	// Center and zoom are applied only when a zoom extra is present. A bare coordinate
	        	// pair only updates the fields.
	        	mapView.getController().setCenter(new GeoPoint(centery,centerx));
				mapView.getController().setZoom(zoom);
	        }
	        if (bundle != null && bundle.containsKey("com.talravel.mmsi")) {
	        	mmsi = bundle.getString("com.talravel.mmsi");
	        	getIntent().removeExtra("com.talravel.mmsi");
	        }  
	        
        } catch (Exception e) {
        }
        
        // previousZoom is still 0 before the first draw. On later resumes the data is refreshed at
        // once and the next timed run waits a full interval.
        if (previousZoom>0)
        	new AsyncPositions().execute(mapView.getZoomLevel());     
        // Removing before posting keeps a single refresh chain alive across repeated resumes.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, previousZoom>0 ? interval*1000 : 1000);
	}
    
    public void onPause()
    {
	    try {
	        // We need an Editor object to make preference changes.
	        SharedPreferences settings = getApplication().getSharedPreferences(STOREDPOS_NAME, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        // Saves the current view so that the next onCreate reopens where the user left off.
	        editor.putInt("centerx", mapView.getMapCenter().getLongitudeE6());
	        editor.putInt("centery", mapView.getMapCenter().getLatitudeE6());
	        editor.putInt("zoom", mapView.getZoomLevel());

	        // Commit the edits!
	        editor.commit();
	        
	        if (lm != null)
				lm.removeUpdates(locationListener);      
	        // Stops the refresh loop while the screen is not visible. onResume restarts it.
	        handler.removeCallbacks(runnable);
	    } 
	    catch (Exception e) {
	    }
	    
	    super.onPause();
    }
       
    public void onStop(){
    	if (lm != null)
			lm.removeUpdates(locationListener);
	    	
    	super.onStop();
    }
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation. Ok finishes the activity and then ends the whole process.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder alert = new AlertDialog.Builder(talravel.this);
			alert.setTitle("Exit VesselView?"); 
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				    System.exit(0);
				}
			});
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			
			alert.show();
		}
		
		return false;		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
       
		try{
			switch (item.getItemId()) {
				case R.id.ports:
					Intent portsIntent = new Intent(talravel.this, PortList.class);   
					portsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(portsIntent);
					return true;
				case R.id.vessels:
					Intent vesselsIntent = new Intent(talravel.this, ShipSearch.class);   
					vesselsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(vesselsIntent);
					return true;
				case R.id.nearme:
					Intent nearMeIntent = new Intent(talravel.this, NearMeList.class);   
					startActivity(nearMeIntent);
					return true;
				case R.id.areas:
					Intent areasIntent = new Intent(talravel.this, AreaList.class);   
					startActivity(areasIntent);
					return true;
				case R.id.options:
					Intent optionsIntent = new Intent(talravel.this, OptionsList.class);   
					startActivity(optionsIntent);
					return true;
				case R.id.more:
					final CharSequence[] items = {"About","My Fleet","World Map"};
					AlertDialog.Builder builder = new AlertDialog.Builder(talravel.this);
					builder.setTitle("More Actions");
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (item==0){
								Intent aboutIntent = new Intent(talravel.this, About.class); 
								startActivity(aboutIntent);
							}
							else if (item==1){
								Intent fleetIntent = new Intent(talravel.this, MyFleetList.class);   
								startActivity(fleetIntent);
							}
							else if (item==2){
								// Recenters on the centerx and centery fields, which hold the last
								// GPS fix, intent extras or stored position. It then drops to zoom
								// 3, where AsyncPositions loads sections rather than ships.
								mapView.getController().setCenter(new GeoPoint(centery,centerx));
								mapView.getController().setZoom(3);
								new AsyncPositions().execute(mapView.getZoomLevel());
							}
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					return true;
				default:
					return super.onOptionsItemSelected(item);
			}
		}catch (Exception e){
			return super.onOptionsItemSelected(item);
		}          
    }   
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try{
	        if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
	            // A new gesture resets the movement and long-press flags and clears the map tag.
	            isMoved = false;
	            isMultiTouch = false;
	            mapView.setTag("");
	            elapsed = event.getEventTime();
	              
	        } else if (event.getAction() ==  MotionEvent.ACTION_MOVE) {
	            isMoved = true;
	              
	        } else if (event.getAction() ==  MotionEvent.ACTION_UP ) {
	        	// On release, elapsed becomes the gesture duration in milliseconds. For example, a
	        	// press at 5000 released at 6500 gives 1500, which marks it as a long press.
	        	elapsed = event.getEventTime() - elapsed;	
	        	if (elapsed > 1000)
	        		isMultiTouch = true;
	        		
	        	// A drag or a long press may have changed the visible area, so positions are
	        	// re-fetched.
	        	if (isMoved || isMultiTouch)
	        		new AsyncPositions().execute(mapView.getZoomLevel());
	        	
	        	if (isMultiTouch)
	        		mapView.setTag("isMoved");
	        	
	        } else {
	            isMoved = false;
	        }
        }
        catch (Exception e) {
	    }
        // The event is always forwarded, so the map still pans and zooms normally.
        return super.dispatchTouchEvent(event);
    }
	
	 private ZoomButtonsController.OnZoomListener zoomListener = new ZoomButtonsController.OnZoomListener() {
			
	    	public void onZoom(boolean zoomIn) {
	    		try{
			    	if (zoomIn){
			    		// Zoom changes are applied here by hand. The built-in controller only
			    		// reports the button press.
			    		mapView.getController().setZoom(mapView.getZoomLevel()+1); // ZoomIn
		    			
			    		// Up to zoom 7 the view may cross the sections/ships threshold, so data is
			    		// re-fetched. Deeper zoom only shrinks the visible area, so a redraw from
			    		// the already downloaded positions is enough.
			    		if (mapView.getZoomLevel() <= 7){
			    			new AsyncPositions().execute(mapView.getZoomLevel());
			    		}
			    		else{
			    			showShips();
			    		}
			    	}   
			    	else{
			    		// Zooming out stops at level 3. Each step out widens the area and needs
			    		// new data.
			    		if (mapView.getZoomLevel() > 3){
			    			mapView.getController().setZoom(mapView.getZoomLevel()-1); // ZoomOut
			    			new AsyncPositions().execute(mapView.getZoomLevel());
			    		}
			    	}
	    		} catch (Exception e) {	        	
		        }
	    	}
	
			public void onVisibilityChanged(boolean visible) {
				
			}
	    };
	
	// ---------------------------------------------------------------------------------
	// ---------------------             MAIN ROUTINES           -----------------------
	// ---------------------------------------------------------------------------------
	
	public class AsyncPositions extends AsyncTask<Integer, Void, Integer> {
	    protected void onPreExecute() {
	    	try{
		    	// Shows the loading spinner when a network is available, otherwise shows the
		    	// no-connection notice instead.
		    	if (isOnline()) {
		    		loadAnimation.start();
			    	loadImage.setVisibility(View.VISIBLE);
			    	noConnection.setVisibility(View.GONE);
		    	} else {
			    	noConnection.setVisibility(View.VISIBLE);
			    	loadImage.setVisibility(View.GONE);
		    	}
	    	}catch (Exception e) {	        	
	        }
	    }
	    
	    protected Integer doInBackground(Integer... params) {
	    	try{
		    	// Below zoom 7 only section counts are loaded, unless fleet mode is on with an
		    	// email. Fleet mode always loads individual positions.
		    	if (params[0] < 7 && (!showfleet || fleetemail==null)){
		    		FetchSections();
		    	}else{
		    		FetchPositions();
		    	}
	    	}catch (Exception e) {	        	
	        }
	    	
	        return 1;
	    }
	
	    protected void onPostExecute(Integer result) {
	    	try{
		    	loadAnimation.stop();
		    	loadImage.setVisibility(View.GONE);
		    	
		    	// The same test as in doInBackground, but on the zoom at completion time, which
		    	// may differ if the user zoomed meanwhile.
		    	if (mapView.getZoomLevel() < 7 && (!showfleet || fleetemail==null)){
		    		showSections();
		    	}else{
		    		showShips();
		    	}
	    	}catch (Exception e) {	        	
	        }
	    }
	}
	
	
	public class AsyncTrack extends AsyncTask<String, Void, Integer> {
		TrackOverlay track;
		
	    protected Integer doInBackground(String... mmsi) {
	    	try{
	    		// The track is built off the UI thread. Only onPostExecute touches the overlay
	    		// list.
	    		track = new TrackOverlay(mmsi[0]);
	    	}catch (Exception e) {	        	
	        }
	    	
	    	return 1;
	    }
	    
	    protected void onPostExecute(Integer result) {
	    	try{
		    	// drop the previous track before adding the new one
		    	for (int i = mapView.getOverlays().size()-1; i>=0; i--) {
		    		if (mapView.getOverlays().get(i).getClass().getName().endsWith("TrackOverlay")){
		    			mapView.getOverlays().remove(i);
		    		}
		    	}
		    	
		    	mapView.getOverlays().add(track);
	    	}catch (Exception e) {	        	
	        }
	    }
	}

	public void showShips(){
		// Redraws only when forced, when the zoom changed, when the interval has elapsed, or when
		// the center moved. Dividing the microdegree values by 100 compares them in 0.0001-degree
		// steps. For example, 37123456 and 37123499 both give 371234, so such a move is ignored.
		if (previousCenter == null || 
				refreshPos || 
				mapView.getMapCenter().getLatitudeE6()/100 != previousCenter.getLatitudeE6()/100 ||
				mapView.getMapCenter().getLongitudeE6()/100 != previousCenter.getLongitudeE6()/100 ||
				mapView.getZoomLevel() != previousZoom || 
				System.currentTimeMillis() - previousTime >= interval*1000){
			
			// With no downloaded vessels nothing is redrawn, and the current overlays stay.
			if (xml!=null && xml.mmsi.size() != 0){
				int i;
				// refresh positions
				for (i = mapView.getOverlays().size()-1; i>=0; i--) {
		    		// Clears the previous ship icons and name labels but keeps the selected
		    		// vessel's track and circle.
		    		if (!mapView.getOverlays().get(i).getClass().getName().endsWith("TrackOverlay") &&
		    				!mapView.getOverlays().get(i).getClass().getName().endsWith("CircleOverlay")){
		    			mapView.getOverlays().remove(i);
		    		}
		    	}
				
				// At low zoom or with stale data, the track and circle are dropped too.
				if (mapView.getZoomLevel() <= 7 || System.currentTimeMillis() - previousTime > interval*1000)
					mapView.getOverlays().clear();
				
				Drawable drawable = this.getResources().getDrawable(R.drawable.pink0);
				ShipOverlay itemizedoverlay = new ShipOverlay(drawable, this);
										
				GeoPoint point,previouspoint = null;			
				
				if (xml.mmsi.size()>0){
					// Seeding with the first vessel makes its distance 0, so the spacing test
					// below starts from it.
					previouspoint = new GeoPoint(xml.lat.get(0),xml.lon.get(0));
				}
				
				float scale = getResources().getDisplayMetrics().density;
				int TextPixels = 10;
				// Label size grows from 10 to 12 on displays denser than the baseline.
				if (scale>1) TextPixels=12;
				
				for (i=0;i<xml.mmsi.size();i++){					
					point = new GeoPoint(xml.lat.get(i),xml.lon.get(i));
					
					// Pixel distance on screen to the last vessel actually drawn, used to thin out
					// crowded areas.
					Integer dist = PointsDistance(point,previouspoint);
					
					// By operator precedence, the selected vessel is always shown. Any other
					// vessel needs three things. First, few results (under 30), zoom 13 or deeper,
					// being first, or being more than 15 px from the last drawn one. Second, its
					// type must be enabled. Third, the anchored or underway option for its speed
					// must be on, with speed at most 5 counting as anchored.
					if (xml.mmsi.get(i).equals(mmsi) || 
							(xml.mmsi.size()<30 ||
									mapView.getZoomLevel()>=13 || 
									i==0 || 
									(i>0 && dist>15)) &&
							((xml.type.get(i) == 0 && show_unspecified) ||
									(xml.type.get(i) == 1 && show_navaid) ||
									(xml.type.get(i) == 3 && show_tug) ||
									(xml.type.get(i) == 4 && show_highspeed) ||
									(xml.type.get(i) == 6 && show_passenger) ||
									(xml.type.get(i) == 7 && show_cargo) ||
									(xml.type.get(i) == 8 && show_tanker) ||
									(xml.type.get(i) == 9 && show_yacht)) &&
							((xml.speed.get(i)<=5 && show_anchored) ||
									(xml.speed.get(i)>5 && show_underway))){
						
						String icon;
						// Moving vessels other than navaids get a heading icon rounded down to 5
						// degrees. For example, type 8 at heading 47 gives "red1_45", and a
						// heading of 360 or more wraps to 0. Stationary ones get "red0".
						if (xml.speed.get(i) > 5 && xml.type.get(i) != 1){
							int angle = xml.heading.get(i);
							if (angle >= 360) angle=0;
							angle = angle / 5 * 5;
							icon = shipcolor.get(xml.type.get(i)) + "1_" + angle;
						}else{
							icon = shipcolor.get(xml.type.get(i)) + "0";
						}
																	
						// The title carries the MMSI so that taps can identify the vessel. The
						// snippet shows the speed value divided by 10 as knots.
						OverlayItem overlayitem = new OverlayItem(point, xml.mmsi.get(i), "<b>" + xml.name.get(i) + "</b> [" + xml.flag.get(i) + "]<br/>" + 
										xml.speed.get(i)/10 + " knots, " + xml.heading.get(i) + "° (" + xml.elapsed.get(i) + "' ago)");
						
						itemizedoverlay.addOverlay(overlayitem,icon);
																		
						if (shownames){
							// Labels need 40 px of spacing, which is stricter than icons. The
							// first and the selected vessel are always labelled.
							if  (i==0 || dist>40 || xml.mmsi.get(i).equals(mmsi)){
								ShipNameOverlay name = new ShipNameOverlay(point, xml.name.get(i), TextPixels, satMap);
								mapView.getOverlays().add(name);
							}					
						}
						
						// load tracks
						if (xml.mmsi.get(i).equals(mmsi)){
							// Marks the selected vessel and starts loading its track, which is
							// added when ready.
							CircleOverlay circle = new CircleOverlay(point);
							
							mapView.getOverlays().remove(circle);
							mapView.getOverlays().add(circle);
							
							new AsyncTrack().execute(mmsi);
						}
										
						// Only drawn vessels advance the reference point, so skipped ones do not
						// shorten later spacing.
						previouspoint = point;
					}
				}
				
				if (mylocation && mypos != null){
					// The user's position is drawn as an item with title "-1" and icon
					// "mylocation".
					OverlayItem overlayitem = new OverlayItem(mypos, "-1", "<b>My Location</b>");
					itemizedoverlay.addOverlay(overlayitem,"mylocation");							
				}
				
				// Items must be populated before the overlay is added, or it draws nothing.
				itemizedoverlay.populateNow();
				mapView.getOverlays().add(itemizedoverlay);
				
				mapView.invalidate();
				// Records what was drawn so that identical later calls can be skipped.
				refreshPos = false;
				previousZoom = mapView.getZoomLevel();
				previousCenter = mapView.getMapCenter();
			}
		}
	}
	
	// fetch points
	public void FetchPositions(){
		// Downloads only when there is no usable data, when forced, when the center moved by
		// 0.0001 degrees or more, when the interval elapsed, or when zooming out. Zooming in keeps
		// a subset of the already downloaded area.
		if (previousXmlCenter == null || 
				previousXmlZoom == 0 || 
				xml==null || 
				xml.mmsi.size() == 0 || 
				refreshPos ||
				mapView.getMapCenter().getLatitudeE6()/100 != previousXmlCenter.getLatitudeE6()/100 ||
				mapView.getMapCenter().getLongitudeE6()/100 != previousXmlCenter.getLongitudeE6()/100 ||
				mapView.getZoomLevel() < previousXmlZoom ||
				System.currentTimeMillis() - previousTime >= interval*1000){
			previousXmlCenter = mapView.getMapCenter();
			previousXmlZoom = mapView.getZoomLevel();
			
			// Visible bounding box: center plus or minus half the span in each direction.
			GeoPoint sw = new GeoPoint(mapView.getMapCenter().getLatitudeE6() - mapView.getLatitudeSpan()/2,
					mapView.getMapCenter().getLongitudeE6() - mapView.getLongitudeSpan()/2);
			GeoPoint ne = new GeoPoint(mapView.getMapCenter().getLatitudeE6() + mapView.getLatitudeSpan()/2,
					mapView.getMapCenter().getLongitudeE6() + mapView.getLongitudeSpan()/2);
			
			xml = getData(sw, ne);
			
			// New data must be drawn even if the view did not move.
			refreshPos = true;
			
			previousTime = System.currentTimeMillis();
		}
	}
			
	// fetch sections
	private void FetchSections(){
		XmlSections newsections = new XmlSections();
		
		// Sections are re-downloaded only on a zoom change, on the first call, or after 10
		// minutes.
		if (previousXmlZoom == 0 || mapView.getZoomLevel() != previousXmlZoom || 
				System.currentTimeMillis() - previousTime >= 10*60*1000){
			try{
				if (isOnline()){	
					//download latest values
					URL url = new URL("http://www.vesselview.example/ais/getsectionsxml.aspx?zoom=" +
										mapView.getZoomLevel());
								
					// The SAX parser fills newsections as elements stream in.
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					
					xr.setContentHandler(newsections);	
					InputStream in = url.openStream();
					try {
						xr.parse(new InputSource(in));
					} finally {
						// The stream is closed even when parsing fails.
						in.close();
					}
				}else{
					previousTime = System.currentTimeMillis();
				}
			}
			catch(Exception e){}
			
			previousTime = System.currentTimeMillis();
		}
		xmlsections = newsections;
	}
	
	public void showSections(){		
		if (xmlsections!=null){
			Drawable drawable = this.getResources().getDrawable(R.drawable.android_tiny_bullet);
			BoxItemizedOverlay itemizedoverlay = new BoxItemizedOverlay(drawable, this);
			
			mapView.getOverlays().clear();
			
			Double offsety, offsetx;
			// Each section is a box from its origin 3 degrees north and 5 east, in microdegrees.
			// At zoom 2 or below it is 5 by 8 degrees.
			offsety = 3e6;
			offsetx = 5e6;
			
			if (mapView.getZoomLevel() <= 2){
				offsety = 5e6;
				offsetx = 8e6;
			}
			
			for(int i=0; i<xmlsections.x.size(); i++){				
				Double y1 = xmlsections.y.get(i);
				Double x1 = xmlsections.x.get(i);
				// The far corner is computed from the origin truncated to a whole microdegree.
				Double y2 = xmlsections.y.get(i).intValue() + offsety;
				Double x2 = xmlsections.x.get(i).intValue() + offsetx;
					
				// The marker sits at the box center. For example, an origin of (30e6, 20e6) gives
				// a corner of (33e6, 25e6) and a center of (31.5e6, 22.5e6).
				Double centery = (y1 + y2) / 2;
				Double centerx = (x1 + x2) / 2;
	    		
				GeoPoint sw = new GeoPoint(mapView.getMapCenter().getLatitudeE6() - mapView.getLatitudeSpan()/2,
						mapView.getMapCenter().getLongitudeE6() - mapView.getLongitudeSpan()/2);
				GeoPoint ne = new GeoPoint(mapView.getMapCenter().getLatitudeE6() + mapView.getLatitudeSpan()/2,
						mapView.getMapCenter().getLongitudeE6() + mapView.getLongitudeSpan()/2);
				
				// Only boxes that overlap the visible bounds are added.
				if (y2>sw.getLatitudeE6() && x2>sw.getLongitudeE6() && 
						y1<ne.getLatitudeE6() && x1<ne.getLongitudeE6()){
		    		OverlayItem boxitem = new OverlayItem(new GeoPoint(centery.intValue(),centerx.intValue()), "","");
		    		
		    		itemizedoverlay.addOverlay(boxitem,
		    				new GeoPoint(y1.intValue(),x1.intValue()),
		    				new GeoPoint(y2.intValue(),x2.intValue()),
		    				xmlsections.shipcount.get(i));
		    		}
			}
			
			itemizedoverlay.populateNow();
			mapView.getOverlays().add(itemizedoverlay);
			
			mapView.invalidate();
		}
	}
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	// get XML positions for the visible area
	private XmlPositionsHandler getData(GeoPoint sw, GeoPoint ne){
		XmlPositionsHandler newxml = new XmlPositionsHandler();
		
		// download data		
		try{
			if (isOnline()){	
				// The query sends the visible box in degrees, for example sw_x=25.5, plus the
				// current zoom.
				String UrlStr = "http://www.vesselview.example/ais/getxml_i.aspx?sw_x=" +				
						sw.getLongitudeE6()/1e6 + "&sw_y=" +
						sw.getLatitudeE6()/1e6  + "&ne_x=" +
						ne.getLongitudeE6()/1e6 + "&ne_y=" + 
						ne.getLatitudeE6()/1e6  + "&zoom=" + mapView.getZoomLevel();
				
				// fleet filter 
				if (showfleet && fleetemail!=null)
					UrlStr += "&fleet=" + URLEncoder.encode(fleetemail, "UTF-8");
				
				//download latest values
				URL url = new URL(UrlStr);
						
				SAXParserFactory spf = SAXParserFactory.newInstance();
			    SAXParser sp = spf.newSAXParser();
			    
			    XMLReader xr = sp.getXMLReader();
			    xr.setContentHandler(newxml);				
					
				InputStream in = url.openStream();
				try {
					xr.parse(new InputSource(in));
				} finally {
					in.close();
				}
			}else{
				// When offline, the timestamp is bumped to delay the next timed download. The
				// previous data is returned so the map keeps its last positions.
				previousTime = System.currentTimeMillis();
				newxml = xml;
			}
		}
		catch(Exception e){
			// Any download or parse failure also keeps the previous positions.
			newxml = xml;
		}
		return newxml;
	}

	public Integer PointsDistance(GeoPoint gp1, GeoPoint gp2){
	   // Convert the lat/long to pixels
		Point p1 = mapView.getProjection().toPixels(gp1 , null);
		Point p2 = mapView.getProjection().toPixels(gp2 , null);
		
		// Straight-line pixel distance truncated to an int. Points at (0,0) and (30,40) give 50.
		return (int) Math.sqrt(Math.pow(Math.abs(p1.x)-Math.abs(p2.x),2) + Math.pow(Math.abs(p1.y)-Math.abs(p2.y),2));
	}
	
	// set current map type
	private void setMapType(Boolean sat){
		// change satellite
		mapView.setSatellite(satMap);
		
		// change logo color
		TextView logo = (TextView) findViewById(R.id.logo);
		TextView logo1 = (TextView) findViewById(R.id.logo1);
		TextView logo2 = (TextView) findViewById(R.id.logo2);
		
		// Logo text is swapped between white and black to contrast with the map style, at alpha
		// 180 of 255.
		if (sat){
			logo.setTextColor(Color.argb(180,255,255,255));
			logo1.setTextColor(Color.argb(180,0,0,0));
			logo2.setTextColor(Color.argb(180,0,0,0));
		}
		else{
			logo.setTextColor(Color.argb(180,0,0,0));
			logo1.setTextColor(Color.argb(180,255,255,255));
			logo2.setTextColor(Color.argb(180,255,255,255));
		}
	}
	
	// GPS
	private LocationManager lm = null;	
	/**
	 * Best device fix so far. mypos is its GeoPoint for the marker.
	 */
	Location location = null;
	private GeoPoint mypos = null;
	/**
	 * True when an intent chose the view, which keeps GPS fixes from recentering the map.
	 */
	private Boolean NoGpsCenter = false;
	
	public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Counts a network that is still connecting as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting())
            return true;
        
        return false;
	}
}
