/*
 * Shows a searchable list of ports and opens the talravel map activity centred on the port the
 * user taps. onCreate wires the list, search box and key handling, then starts AsyncPorts.
 * AsyncPorts fetches and parses the port XML in the background through getPorts, then builds the
 * list rows and the PortAdapter on the UI thread. The parsed XmlPortList is held in a static
 * field, so every instance of this activity shares it and a later instance reuses it instead of
 * fetching again. Tap handling reads its coordinates and zoom from that shared object.
 */
package com.talravel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PortList extends MenuActivity
{
    PortAdapter portAdapter;
    ListView lv;
    /**
     * Static, so the parsed data outlives this activity. AsyncPorts reloads it only while it is
     * null or holds no port ids.
     */
    private static XmlPortList ports = null;
    ProgressDialog dialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        setTitle("TalraVel - Select Port");
        
        // Created here but shown only by AsyncPorts.onPreExecute, and only when a network is
        // available.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading Ports...");
        
        lv = (ListView)findViewById(R.id.list1);
        lv.setTextFilterEnabled(true);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                try
                {
                    Intent i = new Intent(PortList.this, talravel.class);
                    // The tapped row's position is not used as an index directly. Each row stores
                    // its own index into the parsed lists under "posid", so a filtered list still
                    // maps back to the right port. For example, if only the port at index 7
                    // survives the filter, position 0 yields posid 7.
                    Integer posid = new Integer(((HashMap<String, String>) parent.getAdapter().getItem(position)).get("posid"));
                    i.putExtra("com.talravel.centerx", ports.centerx.get(posid));
                    i.putExtra("com.talravel.centery", ports.centery.get(posid));
                    // The stored zoom for the port is passed one level lower.
                    i.putExtra("com.talravel.zoom", ports.zoom.get(posid)-1);
                    // If a talravel activity is already on the back stack, the activities above it
                    // are finished and that instance receives this intent instead of a new one
                    // being stacked.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                catch (Exception e)
                {
                    ;
                }
            }
        });
        
        // The adapter is only created in onPostExecute. Until then, typing in the search box
        // reaches a null portAdapter, and the resulting exception is caught and logged below.
        new AsyncPorts().execute((Void[])null);
        
        final EditText searchbox = (EditText)findViewById(R.id.searchbox);
        searchbox.clearFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        searchbox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                try
                {
                    // Filtering runs through the adapter's own Filter. posid keeps row-to-port
                    // mapping correct while the visible rows shrink.
                    portAdapter.getFilter().filter(s);
                    portAdapter.notifyDataSetChanged();
                }
                catch(Exception e)
                {
                    Log.e("PortList Search" , String.valueOf(e.getMessage()));
                }
                return;
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                return;
            }

            @Override 
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                return;
            }
        });
        searchbox.setOnKeyListener(new View.OnKeyListener() {
     
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The listener returns true only for an Enter key-down, which consumes it after
                // hiding the keyboard. Every other key returns false, so the EditText still
                // handles normal typing.
                boolean key = true;
                try
                {
                    // If the event is a key-down event on the "enter" button
                    if ( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) )
                    {
                        searchbox.clearFocus();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        key = true;
                    }
                    else
                    {
                        key = false;
                    }
                }
                catch(Exception e)
                {
                    ;
                }
                return key;
            }
        });        
    }

    @Override
    protected void onDestroy()
    {
        // Dismisses the progress dialog before the activity goes away, whether or not loading has
        // finished.
        dialog.dismiss();
        super.onDestroy();
    }
    
    /**
     * Runs on the AsyncPorts background thread. XmlPortList is the SAX content handler, so it
     * fills itself while the stream is parsed. On any failure the error is logged and the same
     * object is still returned, possibly empty or partly filled. It is never null.
     */
    public XmlPortList getPorts()
    {
        XmlPortList xml = new XmlPortList();
        try
        {
            /* Create a URL we want to load some xml-data from. */
            URL url = new URL("http://www.ais-portal.example/ais/datasheet.aspx?datasource=PORTS_CURRENT&output=xml");
         
            /* Get a SAXParser from the SAXParserFactory. */
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
         
            /* Get the XMLReader of the SAXParser we created. */
            XMLReader xr = sp.getXMLReader();
            /* Apply our ContentHandler to the XML-Reader */
            xr.setContentHandler(xml);
         
            /* Parse the xml-data from our URL. */
            InputStream in = url.openStream();
            try
            {
                xr.parse(new InputSource(in));
            }
            finally
            {
                // Closing in finally releases the connection stream even when parsing throws.
                in.close();
            }
        }
        catch (Exception e)
        {
          Log.e(getLocalClassName(), String.valueOf(e.getMessage()));
        }
        return xml;
    }
    
    public boolean isOnline()
    {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
            return true;
        }
        return false;
    }
    
    public class AsyncPorts extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute()
        {
            // The fetch in doInBackground runs either way. With no network it simply fails inside
            // getPorts and yields an empty list.
            if (isOnline()) dialog.show();
            else Toast.makeText(PortList.this, "No Network", Toast.LENGTH_SHORT).show();
            
        }

        protected Void doInBackground(Void... params)
        {
            try
            {
                // A null or empty cache triggers a fresh download. Otherwise the data parsed by an
                // earlier instance is reused without network access.
                if (ports == null || ports.port_id.size()==0)
                {
                    ports = getPorts();
                }
            }
            catch(Exception e)
            {
                ;
            }
            return null;
        }

        protected void onPostExecute(Void v)
        {
            try
            {
                if (ports != null)
                {
                    ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
                    for(int i=0; i<ports.port_id.size(); i++)
                    {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("name", ports.port_name.get(i));
                        // The three bound columns read as one line. For a port with country code
                        // GR and shipcount 5, the columns show the name, "(GR," and "5 Ships)".
                        map.put("country", "(" + ports.country_code.get(i) + ",");
                        map.put("shipcount", String.valueOf(ports.shipcount.get(i)) + " Ships)" );
                        // Stores the row's index into the parallel port lists, which onItemClick
                        // turns back into an Integer.
                        map.put("posid", "" + i);
                        mylist.add(map);
                    }
                    portAdapter = new PortAdapter(ports, PortList.this,
                            mylist, R.layout.listitem,
                            new String[] {"name", "country", "shipcount"},
                            new int[] {R.id.item1, R.id.item2, R.id.item3}); 
                    lv.setAdapter(portAdapter);
                    // Dismissed only after the adapter is attached. The toast reports how many
                    // ports were parsed, which is 0 after a failed fetch.
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), ports.port_id.size() + " Ports", Toast.LENGTH_SHORT).show();
                }
            }
            catch(Exception e)
            {
                dialog.dismiss();
            }
        }
    }
    
}
