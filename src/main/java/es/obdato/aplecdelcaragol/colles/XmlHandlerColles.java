/*
 * SAX handler that turns a stream of colla elements into Colla objects. startElement raises a flag
 * for the child field being entered, characters appends text to currentChars while a flag is up,
 * and endElement copies the buffer into the matching setter, lowers the flag and resets the
 * buffer. Closing a colla element appends currentcolla to the list and starts a fresh one. The
 * list is static, so every instance shares it. startDocument clears it and getColles returns a
 * copy, so documents must be parsed one at a time, with the result read after each one ends.
 */
package es.obdato.aplecdelcaragol.colles;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandlerColles extends DefaultHandler {

    public static final String TAG = XmlHandlerColles.class.getName();
    // Parsed colles and the colla currently being built
    private static ArrayList<Colla> collesList = new ArrayList<Colla>();
    /**
     * Always holds the colla being filled; replaced by a new object each time one is appended.
     */
    private Colla currentcolla = new Colla();
    // Extra parsing variables
    private boolean inItem = false;
    /**
     * Compared with the local-name argument of the SAX callbacks, not the qualified name.
     */
    private String TAG_ITEM = "colla";
    private boolean inId_Colla = false;
    private boolean inName = false;
    private boolean inFoundedin = false;
    private boolean inPresident = false;
    private boolean inShield = false;
    private boolean inDescription = false;
    private boolean inHistory = false;
    private boolean inPhoto1 = false;
    private boolean inPhoto2 = false;
    private boolean inPhoto3 = false;
    private boolean inPhoto4 = false;
    private boolean inPhoto5 = false;
    private boolean inLatitude = false;
    private boolean inLongitude = false;
    private boolean inModifiedDate = false;
    private boolean inVotes = false;
    private StringBuilder currentChars = new StringBuilder();


    @Override
    public void error(SAXParseException e) throws SAXException {
        // Pass exceptions along by default
        super.error(e);
    }

    @Override
    public void startElement(String nsURI, String strippedName, String tagName,
                             Attributes attributes) throws SAXException {

        // Check if it's inside an entry
        if (strippedName.equals(TAG_ITEM)) {
            // Field flags are raised only once this is set, so field elements outside a colla are
            // ignored.
            inItem = true;
        }

        // Check which element we're in
        if (inItem) {
            // idColla sits outside the else-if chain, but no element name matches two tests, so at
            // most one flag rises per element.
            if (strippedName.equals("idColla")) {
                inId_Colla = true;
            }
            if (strippedName.equals("name")) {
                inName = true;
            } else if (strippedName.equals("foundedin")) {
                inFoundedin = true;
            } else if (strippedName.equals("president")) {
                inPresident = true;
            } else if (strippedName.equals("shield")) {
                inShield = true;
            } else if (strippedName.equals("description")) {
                inDescription = true;
            } else if (strippedName.equals("history")) {
                inHistory = true;
            } else if (strippedName.equals("photo1")) {
                inPhoto1 = true;
            } else if (strippedName.equals("photo2")) {
                inPhoto2 = true;
            } else if (strippedName.equals("photo3")) {
                inPhoto3 = true;
            } else if (strippedName.equals("photo4")) {
                inPhoto4 = true;
            } else if (strippedName.equals("photo5")) {
                inPhoto5 = true;
            } else if (strippedName.equals("latitude")) {
                inLatitude = true;
            } else if (strippedName.equals("longitude")) {
                inLongitude = true;
            } else if (strippedName.equals("modifieddate")) {
                inModifiedDate = true;
            } else if (strippedName.equals("votes")) {
                inVotes = true;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one element's text over several calls, which is why pieces are appended
        // rather than assigned.
        String line = new String(ch).substring(start, start + length);
        // Check which element we're in
        if (inName) {
            currentChars.append(line);
        } else if (inId_Colla) {
            currentChars.append(line);
        } else if (inFoundedin) {
            currentChars.append(line);
        } else if (inPresident) {
            currentChars.append(line);
        } else if (inShield) {
            currentChars.append(line);
        } else if (inDescription) {
            currentChars.append(line);
        } else if (inHistory) {
            currentChars.append(line);
        } else if (inPhoto1) {
            currentChars.append(line);
        } else if (inPhoto2) {
            currentChars.append(line);
        } else if (inPhoto3) {
            currentChars.append(line);
        } else if (inPhoto4) {
            currentChars.append(line);
        } else if (inPhoto5) {
            currentChars.append(line);
        } else if (inLatitude) {
            currentChars.append(line);
        } else if (inLongitude) {
            currentChars.append(line);
        } else if (inModifiedDate) {
            currentChars.append(line);
        } else if (inVotes) {
            currentChars.append(line);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void endElement(String nsURI, String strippedName, String tagName)
            throws SAXException {

        // The colla is appended before inItem is tested below, so the closing tag itself sets no
        // field.
        if (strippedName.equals(TAG_ITEM)) {
            inItem = false;
            collesList.add(currentcolla);
            currentcolla = new Colla();
        }

        if (inItem) {
            if (strippedName.equals("idColla")) {
                currentcolla.setId_colla(currentChars.toString());
                inId_Colla = false;
            }
            if (strippedName.equals("name")) {
                currentcolla.setName(currentChars.toString());
                inName = false;
            } else if (strippedName.equals("foundedin")) {
                currentcolla.setFoundedin(currentChars.toString());
                inFoundedin = false;
            } else if (strippedName.equals("president")) {
                currentcolla.setPresident(currentChars.toString());
                inPresident = false;
            } else if (strippedName.equals("shield")) {
                currentcolla.setShield(currentChars.toString());
                inShield = false;
            } else if (strippedName.equals("description")) {
                currentcolla.setDescription(currentChars.toString());
                inDescription = false;
            } else if (strippedName.equals("history")) {
                currentcolla.setHistory(currentChars.toString());
                inHistory = false;
            } else if (strippedName.equals("photo1")) {
                currentcolla.setPhoto1(currentChars.toString());
                inPhoto1 = false;
            } else if (strippedName.equals("photo2")) {
                currentcolla.setPhoto2(currentChars.toString());
                inPhoto2 = false;
            } else if (strippedName.equals("photo3")) {
                currentcolla.setPhoto3(currentChars.toString());
                inPhoto3 = false;
            } else if (strippedName.equals("photo4")) {
                currentcolla.setPhoto4(currentChars.toString());
                inPhoto4 = false;
            } else if (strippedName.equals("photo5")) {
                currentcolla.setPhoto5(currentChars.toString());
                inPhoto5 = false;
            } else if (strippedName.equals("latitude")) {
                currentcolla.setLatitude(currentChars.toString());
                inLatitude = false;
            } else if (strippedName.equals("longitude")) {
                currentcolla.setLongitude(currentChars.toString());
                inLongitude = false;
            } else if (strippedName.equals("modifieddate")) {
                currentcolla.setModified_date(currentChars.toString());
                inModifiedDate = false;
            } else if (strippedName.equals("votes")) {
                currentcolla.setVotes(currentChars.toString());
                inVotes = false;
            }
        }

        // The buffer is reset after every end tag, so each field starts from empty text.
        currentChars = new StringBuilder();
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Clearing at the start of each document drops the colles from any earlier parse.
        collesList.clear();
    }

    public static ArrayList<Colla> getColles() {
        // A new list is returned, so callers can change it without touching the handler's list;
        // the Colla objects themselves are shared.
        return new ArrayList<Colla>(collesList);
    }

}
