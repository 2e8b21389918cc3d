package es.obdato.aplecdelcaragol.host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Host piece: Android's SAXParserFactory is namespace-aware, so handlers read localName. The JVM's
 * is not; this one, named by the system property javax.xml.parsers.SAXParserFactory, hands out
 * the JVM's parser with namespaces on.
 */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {

	/**
	 * newDefaultInstance ignores the javax.xml.parsers.SAXParserFactory property, so it never
	 * builds this class again inside itself.
	 */
	private final SAXParserFactory delegate = SAXParserFactory.newDefaultInstance();

	public NamespaceAwareSAXParserFactory() {
		delegate.setNamespaceAware(true);
		// Also set on this factory, so isNamespaceAware() here reports true as well.
		setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		// The parser comes from the delegate, whose namespace setting was fixed in the
		// constructor.
		return delegate.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		// Features are set and read on the delegate, the factory that builds the parsers.
		delegate.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return delegate.getFeature(name);
	}
}
