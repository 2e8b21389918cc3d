/*
 * Builds one NavigationDataSet per parse. startDocument creates it, startElement and endElement
 * track the Placemark, LineString and coordinates nesting, and characters fills the coordinates
 * buffer. Read the result with getParsedData once the parse is over.
 */
package es.obdato.aplecdelcaragol.map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a KML file: the Placemark that holds a LineString becomes the route placemark
 * of the data set, with the text of the LineString's coordinates.
 */
public class NavigationSaxHandler extends DefaultHandler {

	private NavigationDataSet navigationDataSet = null;

	private NavigationDataSet.Placemark placemark = null;

	private boolean inLineString = false;

	private boolean isRoute = false;

	/**
	 * Non-null only between the start and end of a coordinates element that sits inside a
	 * LineString of a placemark. characters appends only while it is set, and SAX may split one
	 * text into several calls.
	 */
	private StringBuilder coordinates = null;

	public NavigationDataSet getParsedData() {
		return navigationDataSet;
	}

	@Override
	public void startDocument() throws SAXException {
		navigationDataSet = new NavigationDataSet();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Tags are matched by localName, which SAX fills only when the parser is namespace aware.
		if (localName.equals("Placemark")) {
			placemark = new NavigationDataSet.Placemark();
			isRoute = false;
		} else if (localName.equals("LineString")) {
			inLineString = true;
		} else if (localName.equals("coordinates") && inLineString && placemark != null) {
			coordinates = new StringBuilder();
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		if (coordinates != null) {
			coordinates.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equals("coordinates") && coordinates != null) {
			placemark.setCoordinates(coordinates.toString().trim());
			coordinates = null;
			isRoute = true;
		} else if (localName.equals("LineString")) {
			inLineString = false;
		} else if (localName.equals("Placemark")) {
			// Each route placemark replaces the one stored before it, so with two LineString
			// placemarks the last one wins.
			if (isRoute) {
				navigationDataSet.setRoutePlacemark(placemark);
			}
			placemark = null;
		}
	}
}
