/*
 * Searches vessels by name and lists the results. Pressing Enter in the text box or tapping the
 * search button hides the keyboard and starts AsyncShips. AsyncShips shows a progress dialog when
 * online, runs getShips in the background to parse the server's XML into an XmlShipSearch, and
 * then calls SetList to fill the list view. The results stay in the ships field as parallel lists
 * indexed by row position. Both click handlers read from it: a tap opens ShipDetails, and a long
 * press offers map, details, photos and fleet actions.
 */
package com.talravel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ShipSearch extends MenuActivity {
	ListView lv;
	private EditText textbox;
	ProgressDialog dialog;
	/**
	 * Holds the parallel lists of the latest search; SetList and the long-press menu index them by
	 * row position.
	 */
	XmlShipSearch ships;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shipsearch);
       
        setTitle("TalraVel - Search Vessels");
        
        
        //------------Add Text Box------------//
        textbox = (EditText) findViewById(R.id.entry);
        //------------On Enter Key Event-----------------//
        textbox.setOnKeyListener(new View.OnKeyListener() {    
            @Override     
            public boolean onKey(View v, int keyCode, KeyEvent event) {                    
                 // Only the key-down of Enter starts a search and is consumed; every other key
                 // returns false so typing goes on as normal.
                 if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){		
                     ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textbox.getWindowToken(), 0);
                     new AsyncShips().execute();
                     return true;
                 }  
			return false;
            }  
         });
		//--------Search Button-------//
        Button button = (Button) findViewById(R.id.search);      
        button.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	 ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textbox.getWindowToken(), 0);
                   new AsyncShips().execute();
             }
           });
        //-------Create Progress Bar---------//
	      dialog = new ProgressDialog(this);
	      dialog.setMessage("Searching Vessels..."); 
	    lv = (ListView) findViewById(R.id.list);
	    
    }

    @Override
    protected void onDestroy() {
        dialog.dismiss();
        super.onDestroy();
    }

    
    private void SetList() {
    	try {
    	ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
      // The row count comes from the mmsi list, so icon, name, flag and type must hold at least as
      // many entries or the catch below shows an error toast.
      for(int i=0;i<ships.mmsi.size();i++){
         HashMap<String, String> map = new HashMap<String, String>();
         map.put("icon", ships.icon.get(i));
         map.put("name", ships.name.get(i));
         // The flag is shown in brackets, so "GR" becomes "[GR]".
         map.put("flag", "["+ships.flag.get(i)+"]");
         map.put("type", ships.type.get(i));
         // The mmsi is stored in the row but bound to no view; the click handler reads it back
         // from the adapter item.
         map.put("mmsi", ships.mmsi.get(i));
         mylist.add(map);
		}
       
      SimpleAdapter ShipAdapter = new SimpleAdapter(this, mylist, R.layout.shiplistitem,
          	      new String[] {"icon", "name","flag","type" }, new int[] {R.id.icon , R.id.item1,R.id.item2, R.id.item3 });
      
          Toast.makeText(getApplicationContext(),ships.mmsi.size()+" Ships",Toast.LENGTH_SHORT).show();
          // The binder turns each icon file name into a drawable, because SimpleAdapter cannot
          // bind a name string to an ImageView by itself.
          ShipAdapter.setViewBinder(new IconViewBinder());
          
          lv.setAdapter(ShipAdapter);
          
       
        //--------On Item Click------------------// 
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				  Intent i=new Intent(ShipSearch.this ,ShipDetails.class);
				   // Each adapter item is the HashMap built above, so its "mmsi" key gives the
				   // vessel id for the tapped row.
				   String item= (String) ((HashMap)parent.getAdapter().getItem(position)).get("mmsi");
				   i.putExtra("com.talravel.mmsi", item);
				   startActivity(i);	
			}
          });
        
      //-------------On Long Click-------------//
        lv.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View item,
					int position, long id) {
		
				  final CharSequence[] items = {"Map", "Details", "Photos","Add to My Fleet"};
				  // The position is copied to a final local so the inner dialog listener can use
				  // it.
				  final int pos=position;
				  AlertDialog.Builder builder= new AlertDialog.Builder(ShipSearch.this);
				    builder.setTitle(ships.name.get(pos));
				    builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	// A vessel with no longitude has no position to show, so choosing Map only
				    	// shows a toast.
				    	if (item == 0 && ships.lon.get(pos)!=null) {
				    		 Intent i=new Intent(ShipSearch.this ,talravel.class);
				    		 i.putExtra("com.talravel.centerx",ships.lon.get(pos));
				    		 i.putExtra("com.talravel.centery",ships.lat.get(pos));
				    		 i.putExtra("com.talravel.mmsi", ships.mmsi.get(pos));
				             i.putExtra("com.talravel.zoom", 12);
				             // With CLEAR_TOP, an existing map activity in the task is brought
				             // forward and the activities above it are closed, instead of a new
				             // map being stacked.
				             i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				             startActivity(i);
			    	  }else if (item == 0) {
				    		 Toast.makeText(ShipSearch.this, "Vessel not In Range", Toast.LENGTH_SHORT).show();
			    	  } else if (item == 1) {
							Intent i=new Intent(ShipSearch.this ,ShipDetails.class);
							i.putExtra("com.talravel.mmsi", ships.mmsi.get(pos));
							startActivity(i);
			    	  } else if (item == 2) {
							Intent i=new Intent(ShipSearch.this ,ImageListActivity.class);
							i.putExtra("com.talravel.mmsi", ships.mmsi.get(pos));
							startActivity(i);
			    	  } else if (item == 3) {
			    		  new AddToFleet(ships.mmsi.get(pos),ShipSearch.this);
			    	  }
				    }
				    });
				    AlertDialog alert = builder.create();
				    alert.show();
					return true;
			}
       });
      } catch (Exception e) {
    	Toast.makeText(getApplicationContext(),"Error: "+e.getMessage(),Toast.LENGTH_LONG).show();
      }
    }
	
    //--------Image Adapter---------------//
	public class IconViewBinder implements SimpleAdapter.ViewBinder {
	@Override
	public boolean setViewValue(View view, Object data,
	   String textRepresentation) {
	// Only image views that receive a string are handled here; returning false for every other
	// view lets SimpleAdapter bind the text fields itself.
	if( (view instanceof ImageView) & (data instanceof String) ) {
	try {
		ImageView iv = (ImageView) view;
		String iconstr=(String) data;
		//Remove the jpg and png extensions to get the drawable name//
		iconstr=iconstr.replaceAll(".png", "").replaceAll(".jpg", "");
        int resID=ShipSearch.this.getApplicationContext().getResources().getIdentifier("com.talravel:drawable/"+iconstr, null, null);
        Drawable icon=ShipSearch.this.getApplicationContext().getResources().getDrawable(resID);
        icon.setBounds(0,0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        iv.setImageDrawable(icon);
	} catch (Exception e) { }
	// Returns true even when the lookup fails, so the adapter never tries its own binding for the
	// icon.
	return true;
	}
	return false;
	}
	}
	
	//--------Get Ship----------------//
	 public static XmlShipSearch getShips(String entry) {  
		  // The handler is returned in every case; after any error it holds whatever rows were
		  // parsed before the failure, which may be none.
		  XmlShipSearch ships=new XmlShipSearch();
		  
		 try {
		 // The search text is UTF-8 URL-encoded so spaces and other symbols survive as one query
		 // value.
		 URL url = new URL("http://www.talravel.com/ais/datasheet.aspx?SHIPNAME="+URLEncoder.encode(entry,"utf-8")+"&datasource=V_SHIP&output=xml");
         SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        
        XMLReader xr = sp.getXMLReader();
        /* Do not resolve external entities where the parser supports it */
        try {
            // The parse goes on with default settings if the reader rejects these features.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) { }
        /* Apply the ContentHandler to the XML-Reader*/
        xr.setContentHandler(ships);

        /* Parse the xml-data from our URL. */
      xr.parse(new InputSource(url.openStream()));
    /* Parsing has finished. */
	
	} catch (Exception e) { }
		return ships;
	}
	 
	 //----------Check for Network Connection-------------//
	 public boolean isOnline() {
		    ConnectivityManager cm =
		        (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    // A connection that is still being set up counts as online.
		    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
		        return true;
		    }
		    return false;
		}
		 
	 public class AsyncShips extends AsyncTask<Void, Void, Void> {
	       @Override
	       protected void onPreExecute() {
	    	 // Runs on the UI thread before the background work; when offline the search still
	    	 // runs but only a toast is shown.
	    	 if (isOnline()) {
	    	   dialog.show();
	    	 } else {
	    	   Toast.makeText(ShipSearch.this, "No Network", Toast.LENGTH_SHORT).show();
	    	 }
	       }

	       @Override
	       protected Void doInBackground(Void... params) {
	       try {
	   			// Replaces the shared results that SetList and the click handlers read.
	   			ships=getShips(textbox.getText().toString()); 
	   		} catch (Exception e) {	}
	         return null;
	       }

	       @Override
	       protected void onPostExecute(Void v) {
	       try {
	    	   dialog.dismiss();
	    	   // The progress dialog is dismissed either way, but the list is only rebuilt while
	    	   // still online.
	    	   if (isOnline()) { SetList(); }
	       } catch (Exception e) { dialog.dismiss(); }
	       }
	 }
	 
 }
