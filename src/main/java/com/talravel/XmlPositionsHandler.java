/*
 * A SAX handler for the vessels in the map's view. Each row element appends one vessel to nine
 * public lists that share an index. MMSI, name and flag stay as text, while type, speed, heading
 * and elapsed are parsed as integers.
 */
package com.talravel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the vessels of the map's view, one entry per "row" element, into parallel lists.
 * Positions are kept in microdegrees, as GeoPoint expects.
 */
public class XmlPositionsHandler extends DefaultHandler {

    public ArrayList<String> mmsi = new ArrayList<String>();
    public ArrayList<String> name = new ArrayList<String>();
    public ArrayList<String> flag = new ArrayList<String>();
    public ArrayList<Integer> type = new ArrayList<Integer>();
    public ArrayList<Integer> lat = new ArrayList<Integer>();
    public ArrayList<Integer> lon = new ArrayList<Integer>();
    public ArrayList<Integer> speed = new ArrayList<Integer>();
    public ArrayList<Integer> heading = new ArrayList<Integer>();
    public ArrayList<Integer> elapsed = new ArrayList<Integer>();

    public XmlPositionsHandler() {
        super();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("row")) {
            mmsi.add(attributes.getValue("MMSI"));
            name.add(attributes.getValue("SHIPNAME"));
            flag.add(attributes.getValue("CODE2"));
            type.add(new Integer(attributes.getValue("SHIPTYPE")));
            // Degrees times a million, rounded to the nearest int, so a product that lands just
            // under a whole number, such as 37099999.999, still gives 37100000. Even 180 degrees,
            // 180000000, fits well inside int.
            lat.add((int) Math.round(new Double(attributes.getValue("LAT")) * 1e6));
            lon.add((int) Math.round(new Double(attributes.getValue("LON")) * 1e6));
            // Each of these must be an integer string; a decimal or missing value throws and ends
            // the parse partway through the row.
            speed.add(new Integer(attributes.getValue("SPEED")));
            heading.add(new Integer(attributes.getValue("HEADING")));
            elapsed.add(new Integer(attributes.getValue("ELAPSED")));
        }
    }
}
