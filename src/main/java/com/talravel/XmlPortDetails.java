/*
 * Collects a port's details from a SAX parse into public fields that are read once parsing ends.
 * Opening a CURRENT, DETAILS, EXPECTED or MOVES element sets a section flag, and its end tag
 * clears it. Each "row" element is then routed by the first set flag, checked in the order
 * details, current, moves, expected. Only attributes are read; element text is ignored.
 */
package com.talravel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlPortDetails extends DefaultHandler {
	 
	 private boolean tag_current = false;
	 private boolean tag_details = false;
	 private boolean tag_expected = false;
	 private boolean tag_moves = false;
     public Integer port_id;
     public String  port_name;
     public String  country;
     public Double centerx;
     public Double centery;
     public Integer zoom;
     /**
      * Ship names in port, joined as HTML with a "<br/>" after each, so two ships give
      * "A<br/>B<br/>" and currentcount 2.
      */
     public String current="";
     public Integer currentcount=0;
     /**
      * These lists come in two groups of three parallel lists; a missing time is stored as "", so
      * index i refers to the same row across a group.
      */
     public ArrayList<String> moves_name = new ArrayList<String>();
     public ArrayList<String> moves_arrival = new ArrayList<String>();
     public ArrayList<String> moves_departure = new ArrayList<String>();
     public ArrayList<String> expected_name = new ArrayList<String>();
     public ArrayList<String> expected_scheduled = new ArrayList<String>();
     public ArrayList<String> expected_eta = new ArrayList<String>();
     
     public XmlPortDetails() {
         super();
     }
     
     public void startDocument() throws SAXException {
     }
     
     public void endDocument() throws SAXException {
     }
     
     public void startElement(String uri, String localName, String qName,
			 			 	  Attributes attributes) throws SAXException {
       if(localName.equalsIgnoreCase("CURRENT")){
           this.tag_current = true;
       }else if(localName.equalsIgnoreCase("DETAILS")){
           this.tag_details = true;
       } else if(localName.equalsIgnoreCase("EXPECTED")) {
    	   this.tag_expected = true;
       } else if(localName.equalsIgnoreCase("MOVES")) {
    	   this.tag_moves = true;
       }
       
       else if(localName.equalsIgnoreCase("row") && tag_details){
           // PORT_ID and ZOOM must be present and numeric, or the conversion throws and the parse
           // stops.
           this.port_id = new Integer(attributes.getValue("PORT_ID")); 
           this.port_name = attributes.getValue("PORT_NAME");
           if (attributes.getValue("SW_X")!=null) {
               // The centre is the midpoint of the south-west and north-east corners, so 23.5 and
               // 23.7 give 23.6; NE_X must be present whenever SW_X is.
               this.centerx=(new Double(attributes.getValue("SW_X"))+new Double(attributes.getValue("NE_X")))/2;
           }
           if (attributes.getValue("SW_Y")!=null) {
               this.centery=(new Double(attributes.getValue("SW_Y"))+new Double(attributes.getValue("NE_Y")))/2;
           }       
           this.country=attributes.getValue("COUNTRY_CODE");
           this.zoom= new Integer(attributes.getValue("ZOOM"));
        } else if(localName.equalsIgnoreCase("row") && tag_current){
           this.current=this.current+attributes.getValue("SHIPNAME")+"<br/>";	
           this.currentcount++;
        } else if(localName.equalsIgnoreCase("row") && tag_moves){
           this.moves_name.add(attributes.getValue("SHIPNAME"));	
           if (attributes.getValue("ARRIVAL")!=null) {
             // Every "T" is replaced by a space, which turns the separator of an ISO-style
             // timestamp into a space.
             this.moves_arrival.add(attributes.getValue("ARRIVAL").replace("T", " "));
           } else {
        	 this.moves_arrival.add("");   
           }
           if (attributes.getValue("DEPARTURE")!=null) {
              this.moves_departure.add(attributes.getValue("DEPARTURE").replace("T", " "));
           } else {
        	 this.moves_departure.add("");     
           }
        } else if(localName.equalsIgnoreCase("row") && tag_expected){
           this.expected_name.add(attributes.getValue("SHIPNAME"));	
           if (attributes.getValue("ARR_TIME")!=null) {
        	 this.expected_scheduled.add(attributes.getValue("ARR_TIME").replace("T", " "));
           } else {
        	 this.expected_scheduled.add("");	   
           }
           if (attributes.getValue("ETA")!=null) {
             this.expected_eta.add(attributes.getValue("ETA").replace("T", " "));
           } else {
        	 this.expected_eta.add("");     
           }
           
         }
       }
     
	/**
	 * Clearing the flag ends the section, so rows that come after it are no longer routed to that
	 * section.
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		
        if(localName.equalsIgnoreCase("CURRENT")){
         this.tag_current = false;
	    }else if(localName.equalsIgnoreCase("DETAILS")){
         this.tag_details = false;
	    }  else if(localName.equalsIgnoreCase("EXPECTED")){
         this.tag_expected = false;
	    }  else if(localName.equalsIgnoreCase("MOVES")){
         this.tag_moves = false;
	    }
	}
	
	public void characters(char ch[], int start, int length) {
	}
   }
