/*
 * Downloads an XML ad feed from one URL and parses it with a SAX parser driven by RssHandler,
 * returning the handler's list of AdInfo. The URL string is parsed once in the constructor, and a
 * malformed one is rethrown as a RuntimeException. A connection or parse failure yields null
 * instead of a list.
 */
package com.brivora.banner;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class RssParserSax {

    private URL rssUrl;

    public RssParserSax(String url) {
            try {
                    this.rssUrl = new URL(url);
            } catch (MalformedURLException e) {
                    throw new RuntimeException(e);
            }
    }

    public  List<AdInfo> parse(){
    	List<AdInfo> ads = null;
    	// getInputStream returns null when the connection fails, so parse then goes straight to
    	// returning null.
    	InputStream is = getInputStream();
		if (is!=null){
	        SAXParserFactory factory = SAXParserFactory.newInstance();
	        // No resolver entidades externas del XML recibido
	        try {
	                // If the factory does not support one of these features, the exception is
	                // swallowed and parsing goes on.
	                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (Exception e) {
	        }
	        SAXParser parser;
	        // Any parse exception skips the assignment below and leaves ads null; a returned list
	        // may also hold null entries for ads whose Format is ERROR.
	        try {
	                parser = factory.newSAXParser();
	                RssHandler handler = new RssHandler();
	                parser.parse(is, handler);
	                ads = handler.getAds();
	        } catch (Exception e) {
	        }
	        try {
	                is.close();
	        } catch (IOException e) {
	        }
		}
        return ads;
        
    }

    
    private InputStream getInputStream(){
    	InputStream is =null;
		try {
			URLConnection con = rssUrl.openConnection();
			// Connecting and reading each wait at most 8000 ms before throwing, which also ends in
			// a null stream.
			con.setConnectTimeout(8000);
			con.setReadTimeout(8000);
			is = con.getInputStream();
			} catch (IOException e) {
		}
    	return is;
    }
    
}
