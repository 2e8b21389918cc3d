/*
 * Replaces the local event table with the events in a remote XML feed, using the wrapped
 * IntentService for system services and the content resolver. checkDataTodownload posts the newest
 * local modifieddate to the feed and returns whether the server answered higher. downloadData
 * fetches the full feed and parses it into eventList. useData then deletes every row at the given
 * URI and inserts one row per parsed event, so it needs a successful downloadData first, because
 * eventList is only assigned there. Both network methods throw ConnectivityException when no
 * network is active.
 */
package es.obdato.aplecdelcaragol.events;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication;
import es.obdato.aplecdelcaragol.service.ConnectivityException;
import es.obdato.aplecdelcaragol.utils.CustomHttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class EventSync {
	private static final String TAG = EventSync.class.getName();
	/**
	 * %lang is a placeholder that each request replaces with getDefaultLanguage(); extra query
	 * parameters are appended with &.
	 */
	private static final String ACTION_PATH = "http://aplec.example/actes.php?format=xml&lng=%lang";
	private IntentService service;
	private ArrayList<Event> eventList;
	String[] filename ;
	public EventSync(IntentService service) {
		this.service = service;
	}

	/**
	 *	Checking if there is new information
	 * @return boolean
	 * @throws Exception
	 */
	public boolean checkDataTodownload(String callback) throws Exception {
		boolean isData = false;
		
		ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection; isConnectedOrConnecting also accepts a link
		// that is still being set up.
		boolean online = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
		if (online == false) {
			throw new ConnectivityException();
		}
	      	  
 	      HttpClient httpClient = CustomHttpClient.getHttpClient();
 	      // md=1 is appended after the lng placeholder, so the finished URI ends in lng=ca&md=1 or
 	      // lng=es&md=1.
 	      String uri = ACTION_PATH + "&md=1";
 	      uri = uri.replace("%lang", getDefaultLanguage());
		  // A scheme is added only when the URI does not start with http; the constant path
		  // already does, so this branch is not taken.
		  if (!("http".equals(uri.substring(0, 4)))) {
			  uri = "http://"+uri;
			  }
		 Log.d(TAG,"News uri: " + uri);
		 HttpPost post = new HttpPost(uri);
	     // Column 1 is the newest modifieddate stored locally, which the server compares against.
	     Cursor localModifiedDate = service.getContentResolver().query(AplecDelcaragolApplication.EventP.CONTENT_URI, new String[] {"_id", " max(modifieddate ) "}, null, null, null);
	     List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	     if (localModifiedDate.moveToNext()) {
	    	 // The date is sent as the form field date in the POST body.
	    	 nameValuePairs.add(new BasicNameValuePair("date", localModifiedDate.getString(1)));   
	    	 localModifiedDate.close();
	    	 post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    	 HttpResponse response = httpClient.execute(post);
	    	 ByteArrayOutputStream os = new ByteArrayOutputStream();
	    	 response.getEntity().writeTo(os);
	    	 String reply = os.toString("UTF-8");  
	    	 // Only a body that is exactly higher counts as new data; any other reply, including
	    	 // one with trailing whitespace, leaves the result false.
	    	 if (reply.equals("higher")) {
	    		 isData = true;
	    	 }
	     }
		else {
			 localModifiedDate.close();
		}
		return isData;
	}
	
	
	
	public boolean downloadData(String callback) throws Exception {
		
		// Returns true on success and rethrows every failure to the caller, so false is never
		// returned.
		try {
			ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean online = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
			if (online == false) {
				throw new ConnectivityException();
			}
	      	  
	 	      HttpClient httpClient = CustomHttpClient.getHttpClient();
 	    	 // Unlike the check, this is a GET without md=1 and it returns the whole feed.
 	    	 String uri = ACTION_PATH.replace("%lang", getDefaultLanguage());

			  if (!("http".equals(uri.substring(0, 4)))) {
				  uri = "http://"+uri;
				  }
			 Log.d(TAG,"News uri: " + uri);
			 HttpGet get = new HttpGet(uri);
			 HttpResponse response = httpClient.execute(get);

			 ByteArrayOutputStream os = new ByteArrayOutputStream();
		     response.getEntity().writeTo(os);
		     String eventsString = os.toString("UTF-8");
		     
    	     // Get a SAXParser from the SAXPArserFactory.
    	     // Get the XMLReader of the SAXParser we created.
    	     // Create a new ContentHandler and apply it to the XML-Reader
    	     SAXParserFactory spf = SAXParserFactory.newInstance();
    	     // Do not resolve external entities where the parser supports it
    	     try {
    	    	 // Turns off external entity resolution; a factory that lacks these features
    	    	 // throws, which is ignored, and parsing continues with its defaults.
    	    	 spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	    	 spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	     } catch (Exception ignored) {
    	     }
    	     SAXParser sp;
    	     sp = spf.newSAXParser();
    	     XMLReader xr = sp.getXMLReader();
    	     XmlHandlerEvents handlerEvents = new XmlHandlerEvents();
    	     xr.setContentHandler(handlerEvents);
    	 
    	     // Create the InputSource from the downloaded text
    	     
    	        InputSource is = new InputSource(new ByteArrayInputStream(eventsString.getBytes()));
    	 
    	     
    	     // Parsing runs synchronously over the whole downloaded text.
    	     xr.parse(is);

	     // The events come from the static XmlHandlerEvents.getEvents(), not from the
	     // handlerEvents instance.
	     eventList = XmlHandlerEvents.getEvents();

		return true;
		} 
		catch (ConnectivityException ce) {
			throw ce;
		}
		catch (Exception e) {
			throw e;
		}

	}
	public void useData(Uri contenturi) {
		// Every row at contenturi is removed before any insert, so the table ends up holding only
		// the rows inserted below.
		service.getContentResolver().delete(contenturi, null, null);
	
		Iterator<Event> il = eventList.iterator();
		while (il.hasNext()) {
			Event event = il.next();
			// Keys are the event table's column names; modifieddate is the column whose maximum
			// checkDataTodownload sends.
			ContentValues eventVal = new ContentValues();
			eventVal.put("idacte", event.getId_event());
			eventVal.put("name", event.getName());
			eventVal.put("description", event.getDescription());
			eventVal.put("day", event.getDay());
			eventVal.put("hour", event.getHour());
			eventVal.put("organize", event.getOrganize());
			eventVal.put("collaborates", event.getCollaborates());
			eventVal.put("place", event.getPlace());
			eventVal.put("longitude", event.getLongitude());
			eventVal.put("latitude", event.getLatitude());
			eventVal.put("published", event.getPublished());
			eventVal.put("modifieddate", event.getModified_date());
			
			try {
				Uri uri = service.getContentResolver().insert(contenturi, eventVal);
				// A null URI from insert becomes an exception so it is logged like any other
				// insert failure; the loop then goes on to the next event.
				if (uri == null ) {
					throw new Exception() ;
				}
			} catch (Exception e) {
				Log.e(TAG, "--------------" + e.getMessage());
			}
		}

	}

	/**
	 *  we are going to get the default language in the device
	 */
	public String getDefaultLanguage() {
		// Catalan is the default. Only a device language of es switches the feed to Spanish, so en
		// or fr still get ca.
		String language = "ca";
		if (Locale.getDefault().getLanguage().equals("es")) {
			language = "es";
		}
		return language;
	}



}
