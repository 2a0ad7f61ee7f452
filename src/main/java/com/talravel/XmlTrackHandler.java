/*
 * A SAX handler that appends each row element's LAT and LON, multiplied by a million into
 * microdegrees, to two lists that share an index.
 */
package com.talravel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects a vessel's past positions, oldest first, in microdegrees.
 */
public class XmlTrackHandler extends DefaultHandler {

    public ArrayList<Double> lat = new ArrayList<Double>();
    public ArrayList<Double> lon = new ArrayList<Double>();

    public XmlTrackHandler() {
        super();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("row")) {
            // The values are kept as unrounded doubles, in document order; a missing value throws.
            lat.add(new Double(attributes.getValue("LAT")) * 1e6);
            lon.add(new Double(attributes.getValue("LON")) * 1e6);
        }
    }
}
