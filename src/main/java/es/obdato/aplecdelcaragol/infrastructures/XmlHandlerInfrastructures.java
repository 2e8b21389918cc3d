/*
 * Collects each infrastructure element of the feed into a static list, one object per element.
 * Boolean flags record which child element is open. Text between its tags builds up in a buffer,
 * and the end tag stores that text in the current object. startDocument empties the list, and
 * getInfrastructures hands out a copy once parsing ends. Because the list is static, every handler
 * instance shares it.
 */
package es.obdato.aplecdelcaragol.infrastructures;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class describes the sax xml parser of information
 * 
 */
public class XmlHandlerInfrastructures extends DefaultHandler {

	public static final String TAG = XmlHandlerInfrastructures.class.getName();

	/**
	 * Shared by all instances and read through the static getter, not through the handler object.
	 */
	private static ArrayList<Infrastructure> infrastructuresList = new ArrayList<Infrastructure>();

	/**
	 * The object being filled. A fresh one replaces it after each closing infrastructure tag.
	 */
	private Infrastructure currentinfrastructure = new Infrastructure();
	
	private boolean inItem = false;
	private String TAG_ITEM = "infrastructure";

	private boolean inId_infrastructure = false;
	private boolean inName = false;
	private boolean inLatitude = false;
	private boolean inLongitude= false;
	private boolean inModifiedDate = false;

	/**
	 * SAX may split one element's text over several characters calls, so the pieces are joined
	 * here.
	 */
	private StringBuilder currentChars = new StringBuilder();

	@Override
	public void error(SAXParseException e) throws SAXException {

		super.error(e);

	}

	/**
	 * Called when the parse start the element
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Child flags are only set once inside an infrastructure element, so same-named tags
		// outside one are ignored.
		if (localName.equals(TAG_ITEM)) {
			inItem = true;

		}
		if (inItem) {

			if (localName.equals("idinfrastructure")) {

				inId_infrastructure = true;
			}
			if (localName.equals("name")) {

				inName = true;
			} else if (localName.equals("latitude")) {

				inLatitude = true;
			} else if (localName.equals("longitude")) {

				inLongitude = true;
			} else if (localName.equals("modifieddate")) {
				inModifiedDate = true;
			}
		}

	}

	/**
	 * Called when the parse remaining the chars
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// Only the slice given by start and length is taken. For example, start 5 and length 3
		// gives characters 5 to 7.
		String chars = (new String(ch).substring(start, start + length));

		if (inId_infrastructure) {
			currentChars.append(chars);
		} else if (inName) {
			currentChars.append(chars);
		} else if (inLatitude) {
			currentChars.append(chars);
		} else if (inLongitude) {
			currentChars.append(chars);
		} else if (inModifiedDate) {
			currentChars.append(chars);
		}

	}

	/**
	 * Called when the parse finish
	 */
	@Override
	public void endDocument() throws SAXException {

		super.endDocument();
	}

	/**
	 * Called when the parse finish the element
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Closing the item adds it and starts a new object. inItem is then false, so the child
		// branch below is skipped for this tag.
		if (localName.equals(TAG_ITEM)) {
			inItem = false;

			infrastructuresList.add(currentinfrastructure);
			currentinfrastructure = new Infrastructure();
		}

		if (inItem) {

			if (localName.equals("idinfrastructure")) {

				currentinfrastructure.setId_infrastructure(currentChars
						.toString());
				inId_infrastructure = false;
			} else if (localName.equals("name")) {

				currentinfrastructure.setName(currentChars
						.toString());
				inName = false;
			} else if (localName.equals("latitude")) {

				currentinfrastructure.setLatitude(currentChars
						.toString());
				inLatitude = false;
			} else if (localName.equals("longitude")) {

				currentinfrastructure.setLongitude(currentChars.toString());
				inLongitude = false;
			} else if (localName.equals("modifieddate")) {
				currentinfrastructure.setModified_date(currentChars.toString());
				inModifiedDate = false;
			}

		}

		// Cleared after every end tag, so the name text does not carry into latitude, for example.
		currentChars = new StringBuilder();

	}

	/**
	 * Called when start the parse
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Old items from an earlier parse are dropped before new ones are added.
		infrastructuresList.clear();

	}

	/**
	 * Return a ArrayList of Infrastructures
	 * 
	 * @return
	 */
	public static ArrayList<Infrastructure> getInfrastructures() {

		// A copy, so the next parse clearing the static list leaves the caller's list intact.
		return new ArrayList<Infrastructure>(infrastructuresList);
	}

}
