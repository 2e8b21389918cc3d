/*
 * Parses an events XML feed with SAX into Event objects, one per acte element. startElement raises
 * a flag for the field being entered. characters buffers text while a flag is up. endElement
 * passes the buffer to the matching setter, lowers the flag and empties the buffer. Closing an
 * acte appends the current Event to a static list and starts a new one. startDocument clears that
 * list, so each parse replaces the earlier results, which getEvents returns as a copy.
 */
package es.obdato.aplecdelcaragol.events;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

//XML DOCUMENT HANDLER
public class XmlHandlerEvents extends DefaultHandler {

	public static final String TAG = XmlHandlerEvents.class.getName();
	
	/**
	 * Static, so results outlive the handler instance and are read afterwards through getEvents.
	 */
	private static ArrayList<Event> eventList = new ArrayList<Event>();
	/**
	 * Event being filled; it is replaced by a fresh one each time an acte element closes.
	 */
	private Event currentEvent = new Event();
	
	//used when parsing the XML document in order to know the location inside the xml document
	private boolean inItem = false;
	/**
	 * Elements are matched by localName, which SAX fills only when the parser reports namespaces.
	 */
	private String TAG_ITEM = "acte";
	private boolean inIdActe = false;
	private boolean inName = false;
	private boolean inDescription = false;
	private boolean inDay = false;
	private boolean inHour = false;
	private boolean inOrganize = false;
	private boolean inCollaborates = false;
	private boolean inPlace = false;
	private boolean inLatitude = false;
	private boolean inLongitude = false;
	private boolean inPublished = false;
	private boolean inModifiedDate = false;

	/**
	 * Field text can arrive in several characters callbacks, so it is appended here and reset at
	 * every end tag.
	 */
	private StringBuilder currentChars = new StringBuilder();

	
	@Override
	public void error(SAXParseException e) throws SAXException {
		super.error(e);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// The acte check runs first, so a field tag that opens outside an acte is ignored.
		if (localName.equals(TAG_ITEM)) {
			inItem = true;
		}
		if (inItem) {
			
			if (localName.equals("idacte")) {
				inIdActe = true;
			} else if (localName.equals("name")) {
				inName = true;
			} else if (localName.equals("description")) {
				inDescription = true;
			} else if (localName.equals("day")) {
				inDay = true;
			} else if (localName.equals("hour")) {
				inHour = true;
			} else if (localName.equals("organize")) {
				inOrganize = true;
			} else if (localName.equals("collaborates")) {
				inCollaborates = true;
			} else if (localName.equals("place")) {
				inPlace = true;
			} else if (localName.equals("latitude")) {
				inLatitude = true;
			} else if (localName.equals("longitude")) {
				inLongitude = true;
			} else if (localName.equals("published")) {
				inPublished = true;
			} else if (localName.equals("modifieddate")) {
				inModifiedDate = true;
			}
			
		}
	}

	//used when content is found
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Copies only the reported slice of the buffer. Text is kept only while a field flag is
		// set, so whitespace between elements is dropped.
		String chars = (new String(ch).substring(start, start + length));
		if (inIdActe) {
			currentChars.append(chars);
		} else if (inName) {
			currentChars.append(chars);
		} else if (inDescription) {
			currentChars.append(chars);
		} else if (inDay) {
			currentChars.append(chars);
		} else if (inHour) {
			currentChars.append(chars);
		} else if (inOrganize) {
			currentChars.append(chars);
		} else if (inCollaborates) {
			currentChars.append(chars);
		} else if (inPlace) {
			currentChars.append(chars);
		} else if (inLatitude) {
			currentChars.append(chars);
		} else if (inLongitude) {
			currentChars.append(chars);
		} else if (inPublished) {
			currentChars.append(chars);
		} else if (inModifiedDate) {
			currentChars.append(chars);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// inItem is cleared before the field block below, so closing an acte only stores the
		// event. Fields that never appeared keep their Event defaults.
		if (localName.equals(TAG_ITEM)) {
			inItem = false;
			eventList.add(currentEvent);
			currentEvent = new Event();
		}
		// Unknown child tags match no branch and leave every flag unchanged.
		if (inItem) {
			if (localName.equals("idacte")) {
				currentEvent.setId_event(currentChars.toString());
				inIdActe = false;
			} else if (localName.equals("name")) {
				currentEvent.setName(currentChars.toString());
				inName = false;
			} else if (localName.equals("description")) {
				currentEvent.setDescription(currentChars.toString());
				inDescription = false;
			} else if (localName.equals("day")) {
				currentEvent.setDay(currentChars.toString());
				inDay = false;
			} else if (localName.equals("hour")) {
				currentEvent.setHour(currentChars.toString());
				inHour = false;
			} else if (localName.equals("organize")) {
				currentEvent.setOrganize(currentChars.toString());
				inOrganize = false;
			} else if (localName.equals("collaborates")) {
				currentEvent.setCollaborates(currentChars.toString());
				inCollaborates = false;
			} else if (localName.equals("place")) {
				currentEvent.setPlace(currentChars.toString());
				inPlace = false;
			} else if (localName.equals("latitude")) {
				currentEvent.setLatitude(currentChars.toString());
				inLatitude = false;
			} else if (localName.equals("longitude")) {
				currentEvent.setLongitude(currentChars.toString());
				inLongitude = false;
			} else if (localName.equals("published")) {
				currentEvent.setPublished(currentChars.toString());
				inPublished = false;
			} else if (localName.equals("modifieddate")) {
				currentEvent.setModified_date(currentChars.toString());
				inModifiedDate = false;
			}
		}
		currentChars = new StringBuilder();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Clearing here ensures getEvents returns only the events of the document now being
		// parsed.
		eventList.clear();
	}
	
	public static ArrayList<Event> getEvents() {
		// Returns a new list, but the Event objects in it are shared with the static list.
		return new ArrayList<Event>(eventList);
	}
	
}
