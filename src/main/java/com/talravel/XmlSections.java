/*
 * A SAX handler for map cells: each row element appends its X and Y, scaled from degrees by a
 * million, and its SHIPCOUNT to three lists that share an index.
 */
package com.talravel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the map's cells that hold vessels: the south-west corner of each cell in microdegrees
 * and its vessel count.
 */
public class XmlSections extends DefaultHandler {

    public ArrayList<Double> x = new ArrayList<Double>();
    public ArrayList<Double> y = new ArrayList<Double>();
    public ArrayList<Integer> shipcount = new ArrayList<Integer>();

    public XmlSections() {
        super();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("row")) {
            // Unlike the positions handler, these stay unrounded doubles; for example, X 25.5 is
            // stored as 25500000.0.
            x.add(new Double(attributes.getValue("X")) * 1e6);
            y.add(new Double(attributes.getValue("Y")) * 1e6);
            shipcount.add(new Integer(attributes.getValue("SHIPCOUNT")));
        }
    }
}
