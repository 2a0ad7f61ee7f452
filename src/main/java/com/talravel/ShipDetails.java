/*
 * Shows the details of one vessel, identified by the MMSI passed in the launching intent.
 * AsyncShip downloads and parses the vessel XML through getShips and fetches the flag image off
 * the UI thread. setContent then fills the layout with three-cell rows of details, voyage data and
 * recent port moves. The ship and flag fields are written by the background task and read
 * afterwards on the UI thread. The ImageGetter hands the downloaded flag to Html.fromHtml so it
 * appears inline. Buttons lead to the photo list and, when the vessel is in range, to the map
 * centred on it.
 */
package com.talravel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ShipDetails extends MenuActivity
{
    private XmlShipDetails ship;   
    private ProgressDialog dialog;
    /**
     * Downloaded in doInBackground before setContent runs, so the inline flag image can be served
     * without network access on the UI thread. Stays null if the ship lookup failed.
     */
    private Drawable flag;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shipdetails);
        
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading Vessel's Details...");
        
        // Requires the launching intent to carry extras with the MMSI string; it is passed as the
        // single argument to AsyncShip.
        String mmsi = getIntent().getExtras().getString("com.talravel.mmsi");
        new AsyncShip().execute(mmsi);
    }

    @Override
    protected void onDestroy()
    {
        dialog.dismiss();
        super.onDestroy();
    }
    
    /**
     * Called from onPostExecute on the UI thread after the data is loaded. It inflates one
     * tableitem layout per row and appends it to a container. Each row fills three text cells with
     * "label:<br/><b>value</b>" HTML. Views are added each time it runs, so it is meant to be
     * called once per activity.
     */
    public void setContent()
    {
        TextView tv1 = (TextView)findViewById(R.id.shipname);
        // A null ship means getShips failed. A null shipname means parsing produced no name.
        // Either way only the "No Data" title is set.
        if (ship == null || ship.shipname == null)
        {
            tv1.setText("No Data");
        }
        else
        {
            tv1.setText(ship.shipname);
            
            LinearLayout shipdetails = (LinearLayout)findViewById(R.id.shipdetails);
            
            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null root inflates a standalone row view, which addView then attaches to the
            // container.
            View line = inflater.inflate(R.layout.tableitem, null);
            TextView item1 = (TextView)line.findViewById(R.id.item1);
            // The img tag is rendered through ImageGetter, which ignores the src and returns the
            // flag drawable already downloaded. If that drawable is missing, the getter returns
            // null.
            item1.setText(Html.fromHtml("Flag:<br/><b>" + ship.flag + "</b> <img src=\"http://www.ais-portal.example/ais/flags/" + ship.flag + ".gif\"/>",new ImageGetter(),null));
            TextView item2 = (TextView)line.findViewById(R.id.item2);
            item2.setText(Html.fromHtml("Ship Type:<br/><b>" + ship.type + "</b>"));
            TextView item3 = (TextView)line.findViewById(R.id.item3);
            // Year built, draught and deadweight print as empty when null; the other fields are
            // concatenated as they are and print "null" when absent.
            item3.setText(Html.fromHtml("Year Built:<br/><b>" + ((ship.yob==null)?"":ship.yob) + "</b>"));
            shipdetails.addView(line);
            
            line = inflater.inflate(R.layout.tableitem, null);
            TextView item11 = (TextView)line.findViewById(R.id.item1);
            item11.setText(Html.fromHtml("Length x Breadth<br/><b>" + ship.length + " x " + ship.width + " m</b>"));
            TextView item21 = (TextView)line.findViewById(R.id.item2);
            item21.setText(Html.fromHtml("Draught:<br/><b>" + ((ship.draught==null)?"":ship.draught) + " m</b>"));
            TextView item31 = (TextView)line.findViewById(R.id.item3);
            item31.setText(Html.fromHtml("Deadweight:<br/><b>" + ((ship.dwt==null)?"":ship.dwt) + " t</b>"));
            shipdetails.addView(line);
            
            line = inflater.inflate(R.layout.tableitem, null);
            TextView item12 = (TextView)line.findViewById(R.id.item1);
            item12.setText(Html.fromHtml("MMSI:<br/><b>" + ship.mmsi + "</b>"));
            TextView item22 = (TextView)line.findViewById(R.id.item2);
            item22.setText(Html.fromHtml("IMO:<br/><b>" + ship.imo + "</b>"));
            TextView item32 = (TextView)line.findViewById(R.id.item3);
            item32.setText(Html.fromHtml("Callsign:<br/><b>" + ship.callsign + "</b>"));
            shipdetails.addView(line);

            line = inflater.inflate(R.layout.tableitem, null);
            TextView item13 = (TextView)line.findViewById(R.id.item1);
            item13.setText(Html.fromHtml("Speed Max:<br/><b>" + ship.maxspeed + " knots</b>"));
            TextView item23 = (TextView)line.findViewById(R.id.item2);
            item23.setText(Html.fromHtml("Speed Avg:<br/><b>" + ship.avgspeed + " knots</b>"));
            shipdetails.addView(line);
            
            // The thumbnail is loaded on a separate thread so the network call stays off the UI
            // thread. The final ImageView is captured for the callback.
            final ImageView iv = (ImageView)findViewById(R.id.image); 
            // Fetching the thumb image in a background thread
            new Thread(new Runnable() {
                public void run()
                {
                    String url = "http://photos.ais-portal.example/ais/showphoto.aspx?size=thumb&mmsi=" + ship.mmsi;
                    final Drawable d = PhotoAdapter.LoadImageFromURL(url);
                    // post runs the Runnable on the UI thread, which is where the ImageView may be
                    // touched.
                    iv.post(new Runnable() {

                        public void run()
                        {
                            iv.setImageDrawable(d);
                        }
                    });
                }
            }).start();
            
            Button buttonphotos = (Button)findViewById(R.id.buttonphotos);
            buttonphotos.setText("Photos (" + ship.photoid.size() + ")");
            // With no photo ids the button still shows "Photos (0)" but is disabled, so
            // ImageListActivity is never opened empty.
            if (ship.photoid.size()==0)
            {
                buttonphotos.setEnabled(false);
            }            
            buttonphotos.setOnClickListener(new Button.OnClickListener() 
            {
                public void onClick(View v)
                {      
                    Intent i = new Intent(ShipDetails.this, ImageListActivity.class);
                    i.putExtra("com.talravel.mmsi", ship.mmsi);
                    startActivity(i);
                }                      
            });

            TextView tvlink = (TextView)findViewById(R.id.uploadphoto);
            // Ship name and type are URI-encoded because they may contain spaces or symbols that
            // would break the query string. LinkMovementMethod makes the anchor clickable.
            tvlink.setText(Html.fromHtml("<a href=\"http://photos.ais-portal.example/ais/uploadphoto.aspx?mmsi=" + ship.mmsi + "&shipname=" + Uri.encode(ship.shipname)  + "&shiptype=" + Uri.encode(ship.type) + "\">Upload Photo (Web)</a>"));
            tvlink.setMovementMethod(LinkMovementMethod.getInstance());

            TextView tv3 = (TextView)findViewById(R.id.lastpostitle);
            tv3.setText("Voyage Details");
            LinearLayout lastpos = (LinearLayout)findViewById(R.id.lastpos);
            
            line = inflater.inflate(R.layout.tableitem, null);
            TextView item14 = (TextView)line.findViewById(R.id.item1);
            item14.setText(Html.fromHtml("Current Area:<br/><b>" + ship.area_name + "</b>"));
            TextView item24 = (TextView)line.findViewById(R.id.item2);
            item24.setText(Html.fromHtml("Last Known Port:<br/><b>" + ship.last_port + "</b>"));
            TextView item33 = (TextView)line.findViewById(R.id.item3);
            item33.setText(Html.fromHtml("Current Port:<br/><b>" + ship.current_port + "</b>"));
            lastpos.addView(line);
            
            line = inflater.inflate(R.layout.tableitem, null);
            TextView item15 = (TextView)line.findViewById(R.id.item1);
            String dest = "Destination:<br/><b>" + ship.destination + "</b>";
            // When the destination is "CLASS B" in any letter case, the whole cell shows only that
            // bold text, without the Destination label.
            if (ship.destination.equalsIgnoreCase("CLASS B")) dest = "<b>CLASS B</b>";
            item15.setText(Html.fromHtml(dest));            
            TextView item25 = (TextView)line.findViewById(R.id.item2);
            item25.setText(Html.fromHtml("ETA:<br/><b>" + ship.eta + "</b>"));
            TextView item34 = (TextView)line.findViewById(R.id.item3);
            item34.setText(Html.fromHtml("Last Position:<br/><b>" + ship.last_pos + "</b>"));
            lastpos.addView(line);

            // The speed, course and station row is added only for vessels in range.
            if (ship.inrange)
            {
                line = inflater.inflate(R.layout.tableitem, null);
                TextView item16 = (TextView)line.findViewById(R.id.item1);
                item16.setText(Html.fromHtml("Speed:<br/><b>" + ship.speed + " knots</b>"));            
                TextView item26 = (TextView)line.findViewById(R.id.item2);
                item26.setText(Html.fromHtml("Course:<br/><b>" + ship.course + "\u00b0</b>"));
                TextView item35 = (TextView)line.findViewById(R.id.item3);
                item35.setText(Html.fromHtml("Station id:<br/><b>" + ship.station + "</b>"));
                lastpos.addView(line);
            }
                        
            Button buttonmap = (Button)findViewById(R.id.buttonmap);
            // Out-of-range vessels get a disabled, relabelled map button, though the click
            // listener below is still attached.
            if (!ship.inrange)
            {
                buttonmap.setText("Out of Range");
                buttonmap.setEnabled(false);
            }
            buttonmap.setOnClickListener(new Button.OnClickListener() 
            {
                public void onClick(View v)
                {
                    // Without a longitude there is nothing to centre on, so the tap does nothing.
                    if (ship.lon != null)
                    {
                        Intent i = new Intent(ShipDetails.this, talravel.class);
                        i.putExtra("com.talravel.centerx", ship.lon);
                        i.putExtra("com.talravel.centery", ship.lat);
                        // The map opens at fixed zoom 12 and receives the MMSI along with the
                        // coordinates.
                        i.putExtra("com.talravel.zoom", 12);
                        i.putExtra("com.talravel.mmsi", ship.mmsi);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                }                      
            });
            
            TextView tv5 = (TextView)findViewById(R.id.movestitle);
            tv5.setText("Recent Arrivals/Departures");
            // A bold header row comes first, then one row per recorded move.
            if (ship.moves_port.size()>0)
            {
                LinearLayout MoveList = (LinearLayout)findViewById(R.id.listmoves);
                
                View MoveItem = inflater.inflate(R.layout.tableitem, null);
                TextView item16 = (TextView)MoveItem.findViewById(R.id.item1);
                item16.setText(Html.fromHtml("<b>Port</b>"));
                TextView item26 = (TextView)MoveItem.findViewById(R.id.item2);
                item26.setText(Html.fromHtml("<b>Arrival</b>"));
                TextView item35 = (TextView)MoveItem.findViewById(R.id.item3);
                item35.setText(Html.fromHtml("<b>Departure</b>"));
                MoveList.addView(MoveItem);
                
                // moves_port, arrival and departure are read as parallel lists by the same index,
                // so they are expected to have equal lengths.
                for(int i=0; i < ship.moves_port.size(); i++)
                {
                    MoveItem = inflater.inflate(R.layout.tableitem, null);
                    TextView item17 = (TextView)MoveItem.findViewById(R.id.item1);
                    item17.setText(ship.moves_port.get(i));
                    TextView item27 = (TextView)MoveItem.findViewById(R.id.item2);
                    item27.setText(ship.arrival.get(i));
                    TextView item36 = (TextView)MoveItem.findViewById(R.id.item3);
                    item36.setText(ship.departure.get(i));
                    MoveList.addView(MoveItem);
                }
            }
            else
            {
                // With no moves a single "No Records" row is shown, with empty second and third
                // cells.
                LinearLayout MoveList = (LinearLayout)findViewById(R.id.listmoves);
                View MoveItem = inflater.inflate(R.layout.tableitem, null);
                TextView item16 = (TextView)MoveItem.findViewById(R.id.item1);
                item16.setText(Html.fromHtml("<b>No Records</b>"));
                TextView item26 = (TextView)MoveItem.findViewById(R.id.item2);
                item26.setText(Html.fromHtml(""));
                TextView item35 = (TextView)MoveItem.findViewById(R.id.item3);
                item35.setText(Html.fromHtml(""));
                MoveList.addView(MoveItem);
            }
            
        }
    }

    /**
     * Blocks on the network, so AsyncShip calls it from doInBackground. The XmlShipDetails handler
     * fills itself during the SAX parse.
     */
    public static XmlShipDetails getShips(String mmsi)
    {
        XmlShipDetails xml = new XmlShipDetails();
        try
        {
            /* Create a URL we want to load some xml-data from. */
            URL url = new URL("http://www.ais-portal.example/ais/shipdetails_xml.aspx?mmsi=" + mmsi);
         
            /* Get a SAXParser from the SAXParserFactory. */
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
         
            /* Get the XMLReader of the SAXParser we created. */
            XMLReader xr = sp.getXMLReader();
            /* Apply our ContentHandler to the XML-Reader */
            xr.setContentHandler(xml);
         
            /* Parse the xml-data from our URL. */
            xr.parse(new InputSource(url.openStream()));
        }
        catch (Exception e)
        {
          // Any failure, network or parse, returns null rather than a partly filled object;
          // setContent treats null as "No Data".
          xml = null;
        }
        return xml;
    }

    public class AsyncShip extends AsyncTask<String, Void, Void> {

        protected void onPreExecute() {
            dialog.show();
        }

        protected Void doInBackground(String... mmsi)  {
            
            try
            {
                ship = getShips(mmsi[0]);
                // If getShips returned null, reading ship.flag throws, the exception is swallowed
                // and flag stays null. setContent then shows "No Data" and never needs the flag.
                flag = PhotoAdapter.LoadImageFromURL("http://www.ais-portal.example/ais/flags/" + ship.flag + ".gif");
            }
            catch(Exception e)
            {
                ;
            }
            return null;
        }

        protected void onPostExecute(Void v) {
            
            try
            {
                // The dialog is dismissed before building the views and again if setContent
                // throws, so it never stays up after loading.
                dialog.dismiss();
                setContent();
            }
            catch(Exception e)
            {
                dialog.dismiss();
                Log.e(getLocalClassName(), String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Serves every img tag in the HTML with the same preloaded flag drawable, whatever the source
     * string.
     */
    private class ImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            Drawable d=null;
            try
            {
                d = flag;
                // Html.fromHtml needs bounds on the returned drawable to size it. A null flag
                // throws here and the getter returns null instead.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }
            catch(Exception e)
            {
                d = null;
            }
            return d;
        }
    }

}
