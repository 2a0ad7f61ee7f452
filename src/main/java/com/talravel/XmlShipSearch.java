/*
 * A SAX handler for a vessel name search. Each row element appends one vessel to seven public
 * lists that share an index. Every field except the position is kept as the raw attribute text.
 */
package com.talravel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the vessels found by name, one entry per "row" element, into parallel lists. A vessel
 * out of range has no position: its lat and lon are null.
 */
public class XmlShipSearch extends DefaultHandler {

    public ArrayList<String> mmsi = new ArrayList<String>();
    public ArrayList<String> name = new ArrayList<String>();
    public ArrayList<String> flag = new ArrayList<String>();
    public ArrayList<String> type = new ArrayList<String>();
    public ArrayList<String> icon = new ArrayList<String>();
    public ArrayList<Double> lat = new ArrayList<Double>();
    public ArrayList<Double> lon = new ArrayList<Double>();

    public XmlShipSearch() {
        super();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("row")) {
            mmsi.add(attributes.getValue("MMSI"));
            name.add(attributes.getValue("SHIPNAME"));
            flag.add(attributes.getValue("CODE2"));
            type.add(attributes.getValue("TYPE_SUMMARY"));
            icon.add(attributes.getValue("ICON"));
            // A missing LAT or LON adds null instead of throwing, so these lists keep the same
            // length as the others. An empty or non-numeric value still throws. Values stay in
            // degrees, with no scaling.
            lat.add(attributes.getValue("LAT") == null ? null : new Double(attributes.getValue("LAT")));
            lon.add(attributes.getValue("LON") == null ? null : new Double(attributes.getValue("LON")));
        }
    }
}
