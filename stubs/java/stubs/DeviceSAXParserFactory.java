// Stand-in for the device's SAX parser: like it, namespace processing is on by default, so
// handlers see each element's local name. The JVM's default parser otherwise reports "".
// Named by the javax.xml.parsers.SAXParserFactory system property in the build.
package stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Calls to setNamespaceAware or setValidating on this factory don't reach the wrapped factory,
 * unlike JAXP, where they shape the parsers it makes.
 */
public class DeviceSAXParserFactory extends SAXParserFactory {
    private final SAXParserFactory parsers = SAXParserFactory.newDefaultInstance();

    public DeviceSAXParserFactory() {
        parsers.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return parsers.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        parsers.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return parsers.getFeature(name);
    }
}
