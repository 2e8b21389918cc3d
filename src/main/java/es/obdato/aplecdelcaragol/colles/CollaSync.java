/*
 * Keeps the local colles table in step with a remote XML feed. checkDataTodownload posts the
 * newest local modifieddate and reports whether the server answers "higher". downloadData fetches
 * the full feed and parses it into collaList. useData then empties the table and inserts each
 * parsed entry. downloadData must succeed before useData, because collaList is only assigned
 * there. Both network methods throw ConnectivityException when there is no active network.
 */
package es.obdato.aplecdelcaragol.colles;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.CollaP;
import es.obdato.aplecdelcaragol.service.ConnectivityException;
import es.obdato.aplecdelcaragol.utils.CustomHttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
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

/**
 * Descarreguem les colles del servidor i les desem a BBDD local
 * 
 */

public class CollaSync  {

	private static final String TAG = CollaSync.class.getName();
	/**
	 * The "%lang" placeholder is replaced with the value of getDefaultLanguage, so a Spanish
	 * device requests lng=es and any other device requests lng=ca.
	 */
	private static final String ACTION_PATH = "http://server.example/colles.php?format=xml&lng=%lang";
	/**
	 * Written by downloadData and read by useData, so it only exists between those two calls.
	 */
	private ArrayList<Colla> collaList;
	private IntentService service;
	String[] filename;

	public CollaSync(IntentService service) {
		this.service=service;

	}

	/**
	 * Returns true only when the server reply is exactly "higher". Returns false when the local
	 * table gives no row, or when the server gives any other reply. Network and parse failures are
	 * thrown to the caller.
	 */
	public boolean checkDataTodownload(String uri) throws Exception {

		try {
			boolean res = false;			
			// Check connectivity before executing
			ConnectivityManager conMng =(ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active, so it is checked before
			// isConnectedOrConnecting.
			boolean isConnection=conMng.getActiveNetworkInfo()!=null && conMng.getActiveNetworkInfo().isConnectedOrConnecting();

			if(!isConnection){
				throw new ConnectivityException();
			}			
			// On connection we can execute the petition
			HttpClient httpClient = CustomHttpClient.getHttpClient();			

			// The md=1 flag is added only to this check request, giving for example
			// "...&lng=es&md=1".
			String url = ACTION_PATH+"&md=1";
			// Replace the lang id
			url = url.replace("%lang", getDefaultLanguage());

			// The prefix is added only when the URL does not already start with "http".
			if(!"http".equals(url.substring(0, 4))){
				url="http://"+url;
			}

			Log.d(TAG, "News uri: "+url);
			HttpPost request = new HttpPost(url);					

			// GET the last member mod-date in DDBB.
			ContentResolver resolver =  service.getContentResolver();
			// The max aggregate in the projection reduces the result to the newest modifieddate,
			// which is read from column 1 below.
			Cursor cursor= resolver.query(CollaP.CONTENT_URI, new String[]{"_id"," max(modifieddate ) "},null, null, null);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			// Put the last mod-date in the wep-site request
			if(cursor.moveToNext()){
				// The stored date is sent as the "date" form field in the POST body, for the
				// server to compare against its own data.
				nameValuePairs.add(new BasicNameValuePair("date", cursor.getString(1)));

				// The cursor is closed before the network call, so it is not held open while
				// waiting for the server.
				cursor.close();

				request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpClient.execute(request);						

				// Get the response data
				ByteArrayOutputStream out = new ByteArrayOutputStream();  
				response.getEntity().writeTo(out);
				

				// Check if the stream is higher
				String reply = out.toString("UTF-8");

				// The comparison is exact, so any other body counts as "no newer data", including
				// "higher" with surrounding whitespace.
				if(reply.equals("higher")){
					res = true;
				}
				else{					
					res = false;
				}
			}
			else{
				// When the query yields no row, no request is sent and the method reports no new
				// data.
				cursor.close();
				res = false;					
			}			

			return res;
		} 			
		catch (ConnectivityException ce){
			//Throw the exception
			throw ce;
		}
		catch (Exception e) {
			throw e;
		}		


	}

	/**
	 * Fetches the complete feed with a GET, without the md flag. The passed-in uri is replaced by
	 * ACTION_PATH with the language filled in. Returns true after a successful parse and throws on
	 * any failure.
	 */
	public boolean downloadData(String uri) throws Exception {
		try {

			// Check connectivity before executing
			ConnectivityManager conMng =(ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean isConnection=conMng.getActiveNetworkInfo()!=null && conMng.getActiveNetworkInfo().isConnectedOrConnecting();

			if(!isConnection){
				throw new ConnectivityException();
			}

			HttpClient httpClient = CustomHttpClient.getHttpClient();

			uri = ACTION_PATH;
			// Replace the lang id
			uri = uri.replace("%lang", getDefaultLanguage());			


			if(!"http".equals(uri.substring(0, 4))){
				uri="http://"+uri;
			}

			Log.d(TAG, "News uri: "+uri);

			HttpGet request = new HttpGet(uri);		

			HttpResponse response = httpClient.execute(request);				

			// Get the response data
			ByteArrayOutputStream out = new ByteArrayOutputStream();  
			response.getEntity().writeTo(out);

			// Get the String of the response
			String collesString = out.toString("UTF-8");

			// Get a factory
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Get aparser
			SAXParser sp = spf.newSAXParser();
			// Get the XML reader
			XMLReader xr = sp.getXMLReader();

			// Create a new ContentHandler
			XmlHandlerColles handlerTomas = new XmlHandlerColles();

			// Set the ContentHandler
			xr.setContentHandler(handlerTomas);

			InputSource is = new InputSource(new ByteArrayInputStream(collesString.getBytes()));

			// Parse the data
			xr.parse(is);		

			// Get the parse data
			collaList = XmlHandlerColles.getColles();

			return true;
		} 		
		catch (ConnectivityException e){
			// Throw the exception
			throw e;
		}
		catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Every existing row is deleted first, so the table ends up holding only the parsed entries.
	 * If collaList is empty, the table is simply left empty.
	 */
	public void  useData(Uri uri) {

		// Delete the DDBB info

		service.getContentResolver().delete(CollaP.CONTENT_URI,null,null);

		for (Colla colla: collaList) {
			ContentValues collaVal=new ContentValues();
			collaVal.put("idColla",colla.getId_colla());
			collaVal.put("name",colla.getName());
			collaVal.put("foundedin",colla.getFoundedin());
			collaVal.put("president",colla.getPresident());
			collaVal.put("shield",colla.getShield());
			collaVal.put("description",colla.getDescription());
			collaVal.put("history",colla.getHistory());
			collaVal.put("photo1",colla.getPhoto1());
			collaVal.put("photo2",colla.getPhoto2());
			collaVal.put("photo3",colla.getPhoto3());
			collaVal.put("photo4",colla.getPhoto4());
			collaVal.put("photo5",colla.getPhoto5());
			collaVal.put("latitude",colla.getLatitude());
			collaVal.put("longitude",colla.getLongitude());
			collaVal.put("published",colla.getPublished());
			collaVal.put("modifieddate",colla.getModified_date());
			collaVal.put("votes",colla.getVotes());

			Uri collaUri;
			try {
				collaUri=service.getContentResolver().insert(CollaP.CONTENT_URI, collaVal);
				// A null insert result is turned into an exception only so it gets logged. The
				// loop then goes on with the next entry, so the table can end up with fewer rows
				// than collaList.
				if (collaUri==null) throw new Exception();
				
			} catch (Exception e) {
				Log.e(TAG, "--------------"+e.getMessage());
			}

			
		}

	}


	/**
	 * Only "es" is kept. Every other language code, for example "en" or "fr", maps to "ca".
	 */
	public String getDefaultLanguage() {
		String actual = Locale.getDefault().getLanguage();		
		if (actual.equals("es")) {
			return ("es");
		}
		else
		{
			return ("ca");
		}

	}

}
