/*
 * Downloads an XML document and parses it with this object as the SAX content handler, so each row
 * element becomes one map from attribute name to value. The maps are kept in xmlMaps in document
 * order. Callers run getData first, then read single cells with getValue by row index and
 * attribute name.
 */
package com.talravel;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Downloads a table and keeps each "row" element as one map of all its attributes.
 */
public class XmlGenericTable extends DefaultHandler {

    public ArrayList<HashMap<String, String>> xmlMaps = new ArrayList<HashMap<String, String>>();

    public XmlGenericTable() {
        super();
    }

    /** Any failure leaves the rows read so far. */
    public void getData(String urlStr) {
        // xmlMaps is never cleared, so a second call appends its rows after those of the first.
        try {
            URL url = new URL(urlStr);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(this);
            // Rows are added as the stream is parsed, not after it ends.
            xr.parse(new InputSource(url.openStream()));
        } catch (Exception e) {
        }
    }

    /** The attribute key of row, or null when the row has none. */
    public String getValue(int row, String key) {
        // A row index outside 0 to size minus 1 throws IndexOutOfBoundsException rather than
        // returning null.
        return xmlMaps.get(row).get(key);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("row")) {
            HashMap<String, String> map = new HashMap<String, String>();
            // Every attribute of the row is copied, so callers can read fields this handler never
            // names.
            for (int i = 0; i < attributes.getLength(); i++)
                map.put(attributes.getLocalName(i), attributes.getValue(i));
            xmlMaps.add(map);
        }
    }
}
