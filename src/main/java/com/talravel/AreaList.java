/*
 * Shows a list of map areas downloaded as XML, and when one is tapped opens the main map activity
 * centred on that area. The parsed result is kept in a static field, so later launches in the same
 * process reuse it. Area names feed the list adapter, and the tapped position indexes the matching
 * centre and zoom lists.
 */
package com.talravel;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AreaList extends ListActivity {
	private static XmlAreaList xmlareas;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("TalraVel - Select Area");     
        setContentView(R.layout.arealist);
        
        // Fetching again when area_id is empty means a failed or empty download is retried on the
        // next onCreate, rather than an empty list staying cached.
        if(xmlareas==null || xmlareas.area_id.size()==0) xmlareas = getAreas();
        
        setListAdapter(new ArrayAdapter<String>(this, R.layout.areaitem, xmlareas.area_name));

        ListView lv = getListView();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          public void onItemClick(AdapterView<?> parent, View item,int position, long id) {
        	  Intent i =new Intent(AreaList.this, talravel.class);
        	  i.putExtra("com.talravel.centerx",xmlareas.centerx.get(position));
        	  i.putExtra("com.talravel.centery",xmlareas.centery.get(position));
        	  // The stored zoom is reduced by two before it is passed on; for example, a stored 8
        	  // opens the map at zoom 6.
        	  i.putExtra("com.talravel.zoom",xmlareas.zoom.get(position)-2);
        	  // FLAG_ACTIVITY_CLEAR_TOP brings an existing map activity in the task forward and
        	  // removes the activities above it, instead of stacking a new map.
        	  i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	  AreaList.this.startActivity(i);
          }
        });
    }
    
    /**
     * Always returns a handler object. If the download or the parse fails partway, the handler
     * holds whatever was parsed so far, possibly nothing, and the exception is dropped.
     */
    public static XmlAreaList getAreas(){
		XmlAreaList xml = new XmlAreaList();
		try{
			URL url = new URL("http://www.talravel.com/ais/getareaxml.aspx");
	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        // do not resolve external entities from the downloaded document
	        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        xr.setContentHandler(xml);
	        InputStream in = url.openStream();
	        try {
	        	xr.parse(new InputSource(in));
	        } finally {
	        	in.close();
	        }
		}catch (Exception e){}
		return xml;
    	
    }
}
