/*
 * Shows one port's details. onCreate reads the port id and starts AsyncPort, which shows a
 * progress dialog and downloads and parses the port's XML and its country flag in the background.
 * It then calls setContent on the UI thread. The fields port and flag are written by the
 * background step and only read afterwards, by setContent and ImageGetter. setContent appends a
 * header, coordinates, a map button, expected and recent vessel tables, a statistics chart and the
 * list of vessels now in port.
 */
package com.talravel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PortDetails extends MenuActivity {
    /**
     * Shown before the download and dismissed both after it and on destroy.
     */
    private ProgressDialog dialog;
    private XmlPortDetails port;
    /**
     * Flag image fetched in the background so ImageGetter can return it without doing network work
     * on the UI thread.
     */
    private Drawable flag;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.portdetails);
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading Port's Details...");
        // getInt returns 0 when the extra is absent or not an int, and that 0 is then requested as
        // a port id.
        Integer port_id = getIntent().getExtras().getInt("com.talravel.port_id");
        new AsyncPort().execute(port_id);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a dialog that is still showing from outliving the activity's
        // window.
        dialog.dismiss();
        super.onDestroy();
    }

    public void setContent() {
		TextView tv1 = (TextView) findViewById(R.id.portname);
		// A failed or empty download leaves port_name null, which falls through to the No Data
		// title.
		if (port!=null && port.port_name!=null) {
			tv1.setText(port.port_name);
			LinearLayout shipdetails = (LinearLayout) findViewById(R.id.portdetails);
			LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 		
			View line;
			TextView item1;
			TextView item2;
			TextView item3;

			line= inflater.inflate(R.layout.tableitem,null);
			item1 = (TextView) line.findViewById(R.id.item1);
			String country = String.valueOf(port.country);
			// The img tag only triggers ImageGetter. The getter ignores its source and returns the
			// flag downloaded earlier, or null when that download failed.
			item1.setText(Html.fromHtml("Country:<br/><b>"+TextUtils.htmlEncode(country)+"</b> "
			+"<img src=\"http://www.shipview.example/ais/flags/"+TextUtils.htmlEncode(Uri.encode(country))+".gif\"/>"
			,new ImageGetter(),null));
			item2 = (TextView) line.findViewById(R.id.item2);
			item2.setText(Html.fromHtml("Latitude:<br/><b>"+TextUtils.htmlEncode(String.valueOf(port.centery))+"</b>"));
			item3 = (TextView) line.findViewById(R.id.item3);
			item3.setText(Html.fromHtml("Longitude:<br/><b>"+TextUtils.htmlEncode(String.valueOf(port.centerx))+"</b>"));
			shipdetails.addView(line);

			Button buttonmap = (Button) findViewById(R.id.buttonmap);
			buttonmap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a centre the button does nothing. Otherwise the talravel activity
					// opens one zoom step out from the port's zoom (12 becomes 11), and CLEAR_TOP
					// brings an existing instance forward, closing the screens above it.
					if (port.centerx!=null) {
						Intent i = new Intent(PortDetails.this, talravel.class);
						i.putExtra("com.talravel.centerx", port.centerx);
						i.putExtra("com.talravel.centery", port.centery);
						i.putExtra("com.talravel.zoom", port.zoom-1);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				}
			});

			TextView tv2 = (TextView) findViewById(R.id.expectedtitle);
			tv2.setText("Expected Arrivals");
			View MoveItem;
			View MoveItem1;
			TextView item;
			TextView item4;
			TextView item5;
			LinearLayout MoveList;
			// expected_name, expected_scheduled and expected_eta are read in step by index, so the
			// latter two must be at least as long as the names list. A header row comes first;
			// with no entries, a single No Records row is shown instead.
			if (port.expected_name.size()>0){
				MoveList = (LinearLayout) findViewById(R.id.listexpected);
				MoveItem = inflater.inflate(R.layout.tableitem, null);
				item  = (TextView) MoveItem.findViewById(R.id.item1);
				item.setText(Html.fromHtml("<b>Vessel</b>"));
				item4  = (TextView) MoveItem.findViewById(R.id.item2);
				item4.setText(Html.fromHtml("<b>Scheduled</b>"));
				item5  = (TextView) MoveItem.findViewById(R.id.item3);
				item5.setText(Html.fromHtml("<b>Estimated</b>"));
				MoveList.addView(MoveItem);
				for (int i=0;i<port.expected_name.size();i++){
					MoveItem = inflater.inflate(R.layout.tableitem, null);
					item  = (TextView) MoveItem.findViewById(R.id.item1);
					item.setText(port.expected_name.get(i));
					item4  = (TextView) MoveItem.findViewById(R.id.item2);
					item4.setText(port.expected_scheduled.get(i));
					item5  = (TextView) MoveItem.findViewById(R.id.item3);
					item5.setText(port.expected_eta.get(i));
					MoveList.addView(MoveItem);
				}
			} else {
				MoveList = (LinearLayout) findViewById(R.id.listexpected);
				MoveItem = inflater.inflate(R.layout.tableitem, null);
				item  = (TextView) MoveItem.findViewById(R.id.item1);
				item.setText(Html.fromHtml("<b>No Records</b>"));
				item4  = (TextView) MoveItem.findViewById(R.id.item2);
				item4.setText(Html.fromHtml(""));
				item5  = (TextView) MoveItem.findViewById(R.id.item3);
				item5.setText(Html.fromHtml(""));
				MoveList.addView(MoveItem);
			}

			TextView tv3 = (TextView) findViewById(R.id.movestitle);
			tv3.setText("Recent Arrivals/Departures");
			// Same layout as the expected table, built from the moves lists with arrival and
			// departure columns.
			if (port.moves_name.size()>0){
				MoveList = (LinearLayout) findViewById(R.id.listmoves);
				MoveItem = inflater.inflate(R.layout.tableitem, null);
				item  = (TextView) MoveItem.findViewById(R.id.item1);
				item.setText(Html.fromHtml("<b>Vessel</b>"));
				item4  = (TextView) MoveItem.findViewById(R.id.item2);
				item4.setText(Html.fromHtml("<b>Arrival</b>"));
				item5  = (TextView) MoveItem.findViewById(R.id.item3);
				item5.setText(Html.fromHtml("<b>Departure</b>"));
				MoveList.addView(MoveItem);
				for (int i=0;i<port.moves_name.size();i++){
					MoveItem1 = inflater.inflate(R.layout.tableitem, null);
					item  = (TextView) MoveItem1.findViewById(R.id.item1);
					item.setText(port.moves_name.get(i));
					item4  = (TextView) MoveItem1.findViewById(R.id.item2);
					item4.setText(port.moves_arrival.get(i));
					item5  = (TextView) MoveItem1.findViewById(R.id.item3);
					item5.setText(port.moves_departure.get(i));
					MoveList.addView(MoveItem1);
				}
			} else {
				MoveList = (LinearLayout) findViewById(R.id.listmoves);
				MoveItem1 = inflater.inflate(R.layout.tableitem, null);
				item  = (TextView) MoveItem1.findViewById(R.id.item1);
				item.setText(Html.fromHtml("<b>No Records</b>"));
				item4  = (TextView) MoveItem1.findViewById(R.id.item2);
				item4.setText(Html.fromHtml(""));
				item5  = (TextView) MoveItem1.findViewById(R.id.item3);
				item5.setText(Html.fromHtml(""));
				MoveList.addView(MoveItem1);
			}
			
			TextView tv4 = (TextView) findViewById(R.id.statstitle);
			tv4.setText("Statistics:");
			final ImageView iv = (ImageView) findViewById(R.id.image);
			// The statistics chart is downloaded off the UI thread and posted back to the image
			// view, since views may only be changed on the UI thread.
			new Thread(new Runnable() {
				public void run() {
					final Drawable d = PhotoAdapter.LoadImageFromURL("http://www.shipview.example/ais/graphport.aspx?type=pie&port_id="+port.port_id);
					iv.post(new Runnable() {
						public void run() {
							iv.setImageDrawable(d);
						}
					});
				}
			}).start();
			
			TextView tv5 = (TextView) findViewById(R.id.currenttitle);
			tv5.setText("Vessels in Port now ("+port.currentcount+"):");
			TextView current = (TextView) findViewById(R.id.current);
			// port.current is passed to Html.fromHtml as is, so its own tags are rendered.
			current.setText(Html.fromHtml(port.current));
		} else {
			tv1.setText("No Data");
		}
	}    

    private class ImageGetter implements Html.ImageGetter {
		@Override
		public Drawable getDrawable(String source) {
		    Drawable d = flag;
		    // Html needs bounds on a drawable before drawing it; the flag's natural size is used.
		    if (d!=null) d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		    return d;
		}
    }
	public class AsyncPort extends AsyncTask<Integer,Void,Void>{
		@Override
		protected void onPreExecute(){
			dialog.show();
		}
		@Override
		protected Void doInBackground(Integer... port_id){
			try {
				// Any failure here is swallowed. setContent then works with whatever getPort
				// filled in, and flag stays null.
				port=getPort(port_id[0]);
				flag=PhotoAdapter.LoadImageFromURL("http://www.shipview.example/ais/flags/"+Uri.encode(String.valueOf(port.country))+".gif");
			} catch (Exception e) {}
			return null;
		}
		@Override
		protected void onPostExecute(Void v){
			// Runs on the UI thread. The dialog is dismissed on both the normal and the failing
			// path so it never stays on screen, and errors from setContent are only logged.
			try {
		    	dialog.dismiss();
				setContent();
			} catch (Exception e) { 
				dialog.dismiss();	
				Log.e(getLocalClassName(),String.valueOf(e.getMessage()));
			}
		}
	}
	
	/**
	 * The XmlPortDetails instance is itself the SAX content handler, so parsing fills it in place.
	 * On any failure the partly or wholly empty object is still returned, never null.
	 */
	public XmlPortDetails getPort(Integer port_id) {
		XmlPortDetails xml = new XmlPortDetails();
        try {
            /* Get a SAXParser from the SAXParserFactory. */
            URL url = new URL("http://www.shipview.example/ais/portdetails_xml.aspx?port_id="+port_id);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Do not resolve external entities from the downloaded document
            try {
                // External entities in the downloaded document are not resolved. A parser that
                // lacks these features throws; that is ignored and parsing goes on.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
            }
            xr.setContentHandler(xml);
            InputStream in = url.openStream();
            try {
                xr.parse(new InputSource(in));
            } finally {
                in.close();
            }
        } catch (Exception e) {
		}
		return xml;
	}
}
