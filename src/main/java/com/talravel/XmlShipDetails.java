/*
 * Fills public fields from a SAX-parsed ship document. Four flags record which of the PHOTOS,
 * DETAILS, LAST_SEEN and MOVES sections is open, and each "row" goes to the first open one in that
 * order. Photo and move rows append to parallel lists, one entry per row. Detail and last-seen
 * rows overwrite scalar fields, so the last such row wins. Missing text usually becomes "-" (or ""
 * for moves), while absent numeric fields keep their previous value, null at first.
 */
package com.talravel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlShipDetails extends DefaultHandler {
    
    public String shipname;
    public String mmsi;
    public String imo;
    public String callsign;
    public String flag;
    public Integer length;
    public Integer width;
    public Double draught;
    public Double maxspeed;
    public Double avgspeed;
    public String type;
    public String dwt;
    public String yob;
    public String last_port;
    public String current_port;
    public String destination;
    public String eta;
    public Boolean inrange;
    public String area_name;
    public String last_pos;
    public Double lat;
    public Double lon;
    public Double speed;
    public Integer course;
    public Integer station;
    /**
     * Each flag is set by a start tag and cleared by the matching end tag. Nesting depth is not
     * counted, so an inner close of the same name clears the flag.
     */
    private boolean tag_photos = false;
    private boolean tag_details = false;
    private boolean tag_lastseen = false;
    private boolean tag_moves = false;
    public ArrayList<Integer> photoid = new ArrayList<Integer>();
    public ArrayList<String> copyright = new ArrayList<String>();
    public ArrayList<String> place = new ArrayList<String>();
    public ArrayList<String> date_taken = new ArrayList<String>();
    public ArrayList<String> timestamp = new ArrayList<String>();
    public ArrayList<String> comment = new ArrayList<String>();
    public ArrayList<Integer> vote_average = new ArrayList<Integer>();
    public ArrayList<Integer> vote_counter = new ArrayList<Integer>();
    public ArrayList<String> moves_port = new ArrayList<String>();
    public ArrayList<String> arrival = new ArrayList<String>();
    public ArrayList<String> departure = new ArrayList<String>();
    
    public XmlShipDetails() {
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
        // Clearing the flag stops later rows from being filed under a section that has already
        // closed.
        if (localName.equalsIgnoreCase("PHOTOS"))
            tag_photos = false;
        else if (localName.equalsIgnoreCase("DETAILS"))
            tag_details = false;
        else if (localName.equalsIgnoreCase("LAST_SEEN"))
            tag_lastseen = false;
        else if (localName.equalsIgnoreCase("MOVES"))
            tag_moves = false;
    }
 
    @Override
    public void characters(char[] ch, int start, int length) {
    }
 
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        
        if (localName.equalsIgnoreCase("PHOTOS")) {
            tag_photos = true;
        } else if (localName.equalsIgnoreCase("DETAILS")) {
            tag_details = true;
        } else if (localName.equalsIgnoreCase("LAST_SEEN")) {
            tag_lastseen = true;
        } else if (localName.equalsIgnoreCase("MOVES")) {
            tag_moves = true;
        } else if (localName.equalsIgnoreCase("row") && tag_photos) {
            // PHOTOID is read first, so a missing or non-numeric id throws before any photo list
            // grows.
            photoid.add(new Integer(attributes.getValue("PHOTOID")));
            if (attributes.getValue("COPYRIGHT") != null)
                copyright.add(attributes.getValue("COPYRIGHT"));
            else
                copyright.add("-");
            if (attributes.getValue("PLACE") != null)
                place.add(attributes.getValue("PLACE"));
            else
                place.add("-");
            // CAMERA_DATE is used unless it starts with "1900", and only the part before 'T' is
            // kept. For example, "2010-05-01T12:00:00" becomes "2010-05-01". Without a 'T',
            // indexOf gives -1 and substring throws. A DATE_TAKEN fallback is stored unchanged.
            if (attributes.getValue("CAMERA_DATE") != null && attributes.getValue("CAMERA_DATE").startsWith("1900") == false)
                date_taken.add(attributes.getValue("CAMERA_DATE").substring(0, attributes.getValue("CAMERA_DATE").indexOf('T')));
            else
                if (attributes.getValue("DATE_TAKEN") != null)
                    date_taken.add(attributes.getValue("DATE_TAKEN"));
                else
                    date_taken.add("-");
            // TIMESTAMP is required and truncated at 'T' in the same way. A missing one throws
            // after four photo lists have already grown, which leaves them unequal.
            timestamp.add(attributes.getValue("TIMESTAMP").substring(0, attributes.getValue("TIMESTAMP").indexOf('T')));
            // A missing COMMENT is stored as null.
            comment.add(attributes.getValue("COMMENT"));
            vote_average.add(new Integer(attributes.getValue("VOTE_AVERAGE")));
            vote_counter.add(new Integer(attributes.getValue("VOTE_COUNTER")));
        } else if (localName.equalsIgnoreCase("row") && tag_details) {
            // Each details row overwrites these fields.
            shipname = attributes.getValue("SHIPNAME");
            mmsi = attributes.getValue("MMSI");
            imo = attributes.getValue("IMO");
            callsign = attributes.getValue("CALLSIGN");
            flag = attributes.getValue("CODE2");
            // Numeric fields are assigned only when present, so a later row without them keeps the
            // earlier value.
            if (attributes.getValue("LENGTH") != null)
                length = new Integer(attributes.getValue("LENGTH"));
            if (attributes.getValue("WIDTH") != null)
                width = new Integer(attributes.getValue("WIDTH"));
            if (attributes.getValue("DRAUGHT") != null)
                draught = (double)new Integer(attributes.getValue("DRAUGHT")) / 10;
            if (attributes.getValue("MAXSPEED") != null)
                maxspeed = new Double((double)Math.round(new Double(attributes.getValue("MAXSPEED")) * 10) / 10);
            if (attributes.getValue("AVGSPEED") != null)
                avgspeed = new Double((double)Math.round(new Double(attributes.getValue("AVGSPEED")) * 10) / 10);
            type = attributes.getValue("TYPE_SUMMARY");
            dwt = attributes.getValue("DWT");
            yob = attributes.getValue("YOB");
            last_port = attributes.getValue("LAST_PORT");
            if (last_port == null)
                last_port = "-";
            current_port = attributes.getValue("CURRENT_PORT");
            if (current_port == null)
                current_port = "-";
            destination = attributes.getValue("DESTINATION");
            if (destination == null)
                destination = "-";
            // Every 'T' is replaced, so "2011-03-04T10:00:00" becomes "2011-03-04 10:00:00".
            if (attributes.getValue("ETA") != null)
                eta = attributes.getValue("ETA").replace("T", " ");
            else
                eta = "-";
            // Only the presence of LON in the details row is checked, not its value.
            if (attributes.getValue("LON") == null)
                inrange = false;
            else
                inrange = true;
        } else if (localName.equalsIgnoreCase("row") && tag_lastseen) {
            area_name = attributes.getValue("AREA_NAME");
            if (area_name == null)
                area_name = "-";
            // TIMESTAMP is required here. If it is missing, replace throws NullPointerException
            // and the rest of the row is skipped.
            last_pos = attributes.getValue("TIMESTAMP").replace("T", " ");
            if (attributes.getValue("LAT") != null)
                lat = new Double(attributes.getValue("LAT"));
            if (attributes.getValue("LON") != null)
                lon = new Double(attributes.getValue("LON"));
            if (attributes.getValue("SPEED") != null)
                speed = ((double)new Integer(attributes.getValue("SPEED"))) / 10;
            if (attributes.getValue("COURSE") != null)
                course = new Integer(attributes.getValue("COURSE"));
            if (attributes.getValue("STATION") != null)
                station = new Integer(attributes.getValue("STATION"));
        } else if (localName.equalsIgnoreCase("row") && tag_moves) {            
            // A missing PORT_NAME adds null, while the time lists still receive one entry per row.
            moves_port.add(attributes.getValue("PORT_NAME"));
            // some cases of blank arrivals exist
            if (attributes.getValue("ARRIVAL") != null)
                arrival.add(attributes.getValue("ARRIVAL").replace("T", " "));
            else
                arrival.add("");
            // some cases of blank departures exist
            if (attributes.getValue("DEPARTURE") != null)
                departure.add(attributes.getValue("DEPARTURE").replace("T", " "));
            else
                departure.add("");
        }
    }
}
