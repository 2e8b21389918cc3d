/*
 * Turns the item elements of an RSS-style feed into NewsPiece objects as a SAX handler.
 * startElement raises a flag for the field being read, characters appends text to one buffer while
 * any flag is up, and endElement copies that buffer into the current piece and lowers the flag.
 * Finished items go into a static list that every instance shares. The list is cleared at
 * startDocument and read as a copy through getNews, so parses must not overlap if their results
 * are to stay separate.
 */
package es.obdato.aplecdelcaragol.news;

import es.obdato.aplecdelcaragol.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandlerNews extends DefaultHandler{
	public static final String TAG = XmlHandlerNews.class.getName();
	
	/**
	 * Static, so getNews can be called on the class after a parse without keeping the handler
	 * instance.
	 */
	private static ArrayList<NewsPiece> newsPieceList = new ArrayList<NewsPiece>();
	private NewsPiece currentNewsPiece = new NewsPiece();
	
	private boolean inItem = false;
	private String TAG_ITEM ="item";
	private boolean inTitle = false; //marcador para saber si estamos entre <title></title>
	private boolean inLink = false;
	private boolean inDescription = false;
	private boolean inPubDate = false;
	private boolean inCreator = false;
	private boolean inEnclosure = false;
	
	private StringBuilder currentChars = new StringBuilder();
	private String currentPathString = "";
	
	
	@Override
	public void error(SAXParseException e) throws SAXException {
		super.error(e);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Fields are read only inside an item, so channel-level title, link and description are
		// ignored.
		if(localName.equals(TAG_ITEM)) inItem = true; //We are inside an item element.
		if(inItem){
			if(localName.equals("title")){
				inTitle = true;
			}else{
				if(localName.equals("link")){
					inLink = true;
				}else{
					if(localName.equals("description")){
						inDescription = true;
					}else{
						if(localName.equals("pubDate")){
							inPubDate = true;
						}else{
							if(localName.equals("creator")){
								inCreator = true;
							}else{
								if(localName.equals("enclosure")){
									inEnclosure = true;
									// The image path comes from the url attribute of the start
									// tag, not from the element text.
									currentNewsPiece.setPathImage(attributes.getValue("url"));
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The parser may deliver one element's text over several calls, so the text is appended
		// rather than assigned.
		String chars = (new String(ch).substring(start, start + length));
		if(inTitle){
			currentChars.append(chars);
		}else{
			if(inLink){
				currentChars.append(chars);
			}else{
				if(inDescription){
					currentChars.append(chars);
				}else{
					if(inPubDate){
						currentChars.append(chars);
					}else{
						if(inCreator){
							currentChars.append(chars);
						}else{
							if(inEnclosure){
								currentChars.append(chars);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		// The finished piece is stored and a fresh one starts. Because inItem is now false, the
		// field checks below are skipped for this tag.
		if(localName.equals(TAG_ITEM)){
			//We've got a whole item so we can add it as a NewsPiece object to the array list.
			inItem = false;
			newsPieceList.add(currentNewsPiece);
			//the item have been added so we initialize it.
			currentNewsPiece = new NewsPiece();
		}
		if(inItem){
			if(localName.equals("title")){
				currentNewsPiece.setTitle(currentChars.toString());
				inTitle = false;
			}else{
				if(localName.equals("link")){
					currentNewsPiece.setLink(currentChars.toString());
					inLink = false;
				}else{
					if(localName.equals("description")){
						// The description is passed through Utils.br2nl before it is stored.
						currentNewsPiece.setDescription(Utils.br2nl(currentChars.toString()));
						inDescription = false;
					}else{
						if(localName.equals("pubDate")){
							// The feed's RFC 822 date; one that does not parse takes the time of
							// the parse.
							try {
								// Locale.US lets English day and month names parse whatever the
								// device locale. The result is stored as epoch milliseconds.
								currentNewsPiece.setPubDate(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(currentChars.toString().trim()).getTime());
							} catch (ParseException e) {
								currentNewsPiece.setPubDate(new Date().getTime());
							}
							inPubDate = false;
						}else{
							if(localName.equals("creator")){
								currentNewsPiece.setCreator(currentChars.toString());
								inCreator = false;
							}else{
								if(localName.equals("enclosure")){
									inEnclosure = false;
								}
							}
						}
					}
				}
			}
		}
		// The buffer is reset after every end tag, including unknown ones, so text from one field
		// never leaks into the next.
		currentChars = new StringBuilder();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		newsPieceList.clear();
	}
	
	public static ArrayList<NewsPiece> getNews(){
		return new ArrayList<NewsPiece>(newsPieceList);
	}
	
}
