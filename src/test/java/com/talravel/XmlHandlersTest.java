/*
 * Parses hand-written XML with a SAX reader into the handlers and checks the fields they fill:
 * which section a row feeds, what a missing attribute becomes, and how numbers and times convert.
 */
package com.talravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** The handlers' section and default rules, parsed as the screens parse their downloads. */
public class XmlHandlersTest {

    /**
     * Returns the handler it was given so its fields can be read at once. A parse error propagates
     * and fails the test.
     */
    static <T extends DefaultHandler> T parse(T handler, String xml) throws Exception {
        XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        xr.setContentHandler(handler);
        xr.parse(new InputSource(new StringReader(xml)));
        return handler;
    }

    @Test
    public void shipDetailsRowsGoToTheirSectionWithDefaults() throws Exception {
        XmlShipDetails ship = parse(new XmlShipDetails(), "<SHIP><row SHIPNAME=\"STRAY\"/>"
                + "<PHOTOS><row PHOTOID=\"7\" CAMERA_DATE=\"1900-01-01T00:00:00\" DATE_TAKEN=\"2009\" TIMESTAMP=\"2011-02-03T04:05:06\""
                + " COMMENT=\"\" VOTE_AVERAGE=\"2\" VOTE_COUNTER=\"9\"/>"
                + "<row PHOTOID=\"8\" CAMERA_DATE=\"2010-05-03T12:00:00\" TIMESTAMP=\"2011-02-03T04:05:06\" COMMENT=\"c\" VOTE_AVERAGE=\"0\" VOTE_COUNTER=\"0\"/></PHOTOS>"
                + "<DETAILS><row SHIPNAME=\"A\" DRAUGHT=\"125\" MAXSPEED=\"14.37\" ETA=\"2012-01-01T10:00:00\"/></DETAILS>"
                + "<LAST_SEEN><row TIMESTAMP=\"2012-01-01T09:00:00\" SPEED=\"153\" LAT=\"37.5\"/></LAST_SEEN>"
                + "<MOVES><row PORT_NAME=\"P\" ARRIVAL=\"2012-01-01T08:00:00\"/></MOVES></SHIP>");
        // The row outside any section does not set the name; the DETAILS row does, hence "A" and
        // not "STRAY".
        assertEquals("A", ship.shipname);
        assertEquals(List.of(7, 8), ship.photoid);
        assertEquals(List.of("-", "-"), ship.copyright);
        assertEquals("a 1900 camera date falls back to DATE_TAKEN", List.of("2009", "2010-05-03"), ship.date_taken);
        // Timestamps keep only the date: 2011-02-03T04:05:06 gives 2011-02-03.
        assertEquals(List.of("2011-02-03", "2011-02-03"), ship.timestamp);
        // DRAUGHT 125 becomes 12.5 and SPEED 153 becomes 15.3, while MAXSPEED 14.37 rounds to
        // 14.4.
        assertEquals(12.5, ship.draught, 0);
        assertEquals(14.4, ship.maxspeed, 0);
        assertEquals("-", ship.destination);
        // The T between date and time becomes a space. A missing destination or area gives "-", a
        // missing LON null, and a missing departure an empty string.
        assertEquals("2012-01-01 10:00:00", ship.eta);
        assertFalse("no LON in DETAILS is out of range", ship.inrange);
        assertEquals("-", ship.area_name);
        assertEquals(15.3, ship.speed, 0);
        assertNull(ship.lon);
        assertEquals(List.of("2012-01-01 08:00:00"), ship.arrival);
        assertEquals(List.of(""), ship.departure);
    }

    @Test
    public void portDetailsCentreCountsAndAlignedMoves() throws Exception {
        XmlPortDetails port = parse(new XmlPortDetails(), "<PORT><DETAILS><row PORT_ID=\"1\" PORT_NAME=\"P\" COUNTRY_CODE=\"GR\""
                + " SW_X=\"23.60\" SW_Y=\"37.90\" NE_X=\"23.64\" NE_Y=\"37.96\" ZOOM=\"13\"/></DETAILS>"
                + "<CURRENT><row SHIPNAME=\"A\"/><row SHIPNAME=\"B\"/></CURRENT><row SHIPNAME=\"OUTSIDE\"/>"
                + "<EXPECTED><row SHIPNAME=\"C\" ETA=\"2012-01-01T10:00:00\"/></EXPECTED>"
                + "<MOVES><row SHIPNAME=\"D\" DEPARTURE=\"2012-01-01T07:00:00\"/></MOVES></PORT>");
        // The centre is the midpoint of the SW and NE corners: (23.60 + 23.64) / 2 = 23.62 and
        // (37.90 + 37.96) / 2 = 37.93.
        assertEquals(23.62, port.centerx, 1e-9);
        assertEquals(37.93, port.centery, 1e-9);
        // Only rows inside CURRENT count, each name followed by <br/>, so the OUTSIDE row is in
        // neither the text nor the count.
        assertEquals("A<br/>B<br/>", port.current);
        assertEquals(2, (int) port.currentcount);
        // A row lacking one time still adds an empty string to that list, so paired lists stay
        // aligned by index.
        assertEquals(List.of(""), port.expected_scheduled);
        assertEquals(List.of("2012-01-01 10:00:00"), port.expected_eta);
        assertEquals(List.of(""), port.moves_arrival);
        assertEquals(List.of("2012-01-01 07:00:00"), port.moves_departure);
    }
}
