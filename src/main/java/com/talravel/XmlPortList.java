/*
 * Collects port records from a SAX-parsed XML document into eight public parallel lists, one per
 * attribute. Each "row" element adds one entry to every list in the same order, so index i in all
 * lists describes one port. Callers read the lists after parsing ends. The other callbacks do
 * nothing.
 */
package com.talravel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlPortList extends DefaultHandler {
    
    /**
     * The lists stay the same length only while every row parses. A bad numeric attribute throws
     * after the earlier lists have already grown.
     */
    public ArrayList<Integer> port_id = new ArrayList<Integer>();
    public ArrayList<String> port_name = new ArrayList<String>();
    public ArrayList<String> country_code = new ArrayList<String>();
    public ArrayList<String> country = new ArrayList<String>();
    public ArrayList<Integer> shipcount = new ArrayList<Integer>();
    public ArrayList<Integer> zoom = new ArrayList<Integer>();
    public ArrayList<Double> centerx = new ArrayList<Double>();
    public ArrayList<Double> centery = new ArrayList<Double>();
    
    public XmlPortList() {
        super();
    }
 
    @Override
    public void startDocument() throws SAXException {
    }
 
    @Override
    public void endDocument() throws SAXException {
    }
 
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    }
 
    @Override
    public void characters(char[] ch, int start, int length) {
    }
 
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {    
        // The name check ignores case, so "ROW" also matches. Rows are taken at any nesting depth.
        if (localName.equalsIgnoreCase("row")) {
            // A missing PORT_ID, SHIPCOUNT or ZOOM reaches new Integer(null) and throws
            // NumberFormatException. A missing CENTERX or CENTERY throws NullPointerException from
            // the Double parse. A missing text attribute is stored as null.
            port_id.add(new Integer(attributes.getValue("PORT_ID")));
            port_name.add(attributes.getValue("PORT_NAME"));
            country_code.add(attributes.getValue("COUNTRY_CODE"));
            country.add(attributes.getValue("COUNTRY"));
            shipcount.add(new Integer(attributes.getValue("SHIPCOUNT")));
            zoom.add(new Integer(attributes.getValue("ZOOM")));
            centerx.add(new Double(attributes.getValue("CENTERX")));
            centery.add(new Double(attributes.getValue("CENTERY")));
        }
    }
}
