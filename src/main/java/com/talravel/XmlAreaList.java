/*
 * A SAX handler that turns each row element into one area, appending its id, name, centre and zoom
 * to five public lists at the same index.
 */
package com.talravel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one entry per "row" element into parallel lists, so index i of every list describes the
 * same area. Centres are in degrees.
 */
public class XmlAreaList extends DefaultHandler {

    public ArrayList<Integer> area_id = new ArrayList<Integer>();
    public ArrayList<String> area_name = new ArrayList<String>();
    public ArrayList<Double> centerx = new ArrayList<Double>();
    public ArrayList<Double> centery = new ArrayList<Double>();
    public ArrayList<Integer> zoom = new ArrayList<Integer>();

    public XmlAreaList() {
        super();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("row")) {
            // The attributes are read in this order, and a missing or non-numeric value makes its
            // Integer or Double constructor throw. The parse stops there, and lists already
            // appended for that row stay one longer than the rest.
            area_id.add(new Integer(attributes.getValue("AREA_ID")));
            area_name.add(attributes.getValue("AREA_NAME"));
            centerx.add(new Double(attributes.getValue("CENTERX")));
            centery.add(new Double(attributes.getValue("CENTERY")));
            zoom.add(new Integer(attributes.getValue("ZOOM")));
        }
    }
}
