/*
 * Draws a ship's past track as a thin, semi-transparent blue line on the map. The constructor
 * downloads the track and parses it with XmlTrackHandler into GeoPoints, which blocks on the
 * network, so callers such as AsyncTrack build it off the UI thread. Any load failure leaves an
 * empty point list, and then nothing is drawn.
 */
package com.talravel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TrackOverlay extends Overlay {
    private ArrayList<GeoPoint> polypoints;
    private Paint pathPaint = null;
      
    public TrackOverlay(String mmsi) {
    	 pathPaint = new Paint(); 
         pathPaint.setAntiAlias(true); 
    	
    	// Get the List of Lat and Lon for the Ship //
        XmlTrackHandler xml=new XmlTrackHandler();
        polypoints = new ArrayList();
      try {
         
       URL url = new URL("http://www.talravel.com/ais/gettrackxml.aspx?mmsi="+mmsi);
       SAXParserFactory spf = SAXParserFactory.newInstance();
       SAXParser sp = spf.newSAXParser();
       XMLReader xr = sp.getXMLReader();
       // Do not resolve external entities where the parser supports it
       try {
           xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
           xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
       } catch (Exception e) { }
       xr.setContentHandler(xml);
       xr.parse(new InputSource(url.openStream()));
       
        for (int i=0;i<xml.lat.size();i++) {
          // GeoPoint takes microdegrees, so the handler's values are used as already scaled
          // integers.
          GeoPoint point=new GeoPoint(xml.lat.get(i).intValue(),xml.lon.get(i).intValue());
	  	  polypoints.add(point);
        }
    } catch (Exception e) { }
    	
    }
    
    @Override
    public void draw(Canvas canvas, MapView mView, boolean shadow) {
    super.draw(canvas, mView, false);
    try {
    pathPaint.setStrokeWidth(3.0f); 
    // An alpha of 100 out of 255 makes the line about 39 percent opaque.
    pathPaint.setARGB(100,90, 90, 255); 
    pathPaint.setStyle(Paint.Style.STROKE); 
    Projection projection = mView.getProjection(); 
    Path routePath = new Path(); 
    Point p1 = new Point(0,0);
    
    	for (GeoPoint inPoint : polypoints) { 
    	      Point p = projection.toPixels(inPoint, null); 
    	      if (routePath.isEmpty()) { 
    	         routePath.moveTo(p.x, p.y); 
    	      } 
        //Avoid Drawing all the points//
        if ((int)Math.sqrt(Math.pow(Math.abs(p.x) - Math.abs(p1.x),2) + Math.pow(Math.abs(p.y) - Math.abs(p1.y),2))>15) {
          routePath.lineTo(p.x, p.y);
          p1=p;
        } 
    	   } 
    	canvas.drawPath(routePath,pathPaint); 
    } catch (Exception e) { }
    
   }
    
    public Integer PointsDistance(MapView mView,GeoPoint gp1,GeoPoint gp2) {
	    Point p1 = mView.getProjection().toPixels(gp1, null); 
	    Point p2 = mView.getProjection().toPixels(gp2, null); 
	    // Uses the same pixel distance formula as the thinning in draw, for two points given as
	    // GeoPoints.
	    return (int) Math.sqrt(Math.pow(Math.abs(p1.x) - Math.abs(p2.x),2) + Math.pow(Math.abs(p1.y) - Math.abs(p2.y),2));
    }
    
}
