/*
 * Asks a feed server whether it has newer infrastructure data than the newest local modified date,
 * downloads the full XML feed and parses it into a list, and then replaces the rows behind a
 * content URI with that list. checkDataTodownload stands alone, but useData walks
 * infrastructureList, which only downloadData sets, so downloadData must succeed first. Both
 * network methods first check the active network and throw ConnectivityException when offline. The
 * list is kept in this object between the download and the write.
 */
package es.obdato.aplecdelcaragol.infrastructures;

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
import java.util.List;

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
 * Infrastructures Synchronization API
 * 
 */
public class InfrastructureSync {

	private static final String TAG = InfrastructureSync.class.getName();
	/**
	 * Supplies the system services and the content resolver for every method.
	 */
	private IntentService service;
	private static final String ACTION_PATH = "http://feed.example/infrastructures.php?format=xml";
	String[] filename;
	/**
	 * Filled by downloadData and read by useData.
	 */
	private ArrayList<Infrastructure> infrastructureList;

	/**
	 * Sets the service context
	 * 
	 * @param service
	 */
	public InfrastructureSync(IntentService service) {
		this.service = service;

	}

	/**
	 * Check if it is necessary download the last infrastructures
	 * 
	 * @param urlAction
	 * @return
	 * @throws Exception
	 */

	public boolean checkDataTodownload(String urlAction) throws Exception {

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) service
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo is null when no network is active, so it is tested before
			// isConnectedOrConnecting.
			boolean isOnline = connectivityManager.getActiveNetworkInfo() != null
					&& connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
			if (!isOnline)
				throw new ConnectivityException();

			HttpClient client = CustomHttpClient.getHttpClient();

			// The md=1 parameter turns the feed address into a date comparison request instead of
			// a full download.
			String url = ACTION_PATH + "&md=1" ;
			// The constant already starts with "http", so the url stays as built.
			if (!"http".equals(url.substring(0, 4)))
				url = "http://" + url;
			Log.d(TAG, "News uri: " + url);

			HttpPost httppost = new HttpPost(url);
			// The max aggregate gives a single row whose column 1 holds the newest modifieddate
			// stored locally.
			Cursor c = service.getContentResolver().query(
					AplecDelcaragolApplication.InfrastructureP.CONTENT_URI,
					new String[] { "_id", " max(modifieddate ) " }, null,
					null, null);

			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// Without a row, the cursor is closed and the method returns false without contacting
			// the server.
			if(c.moveToNext()){
				nameValuePairs.add(new BasicNameValuePair("date", c.getString(1)));
				c.close();
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Execute HTTP Post Request
				HttpResponse response = client.execute(httppost);

				// Extract data from the response
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				// Only a body of exactly "higher" means newer data exists, so any other reply
				// gives false.
				return(out.toString("UTF-8").equals("higher"));
			}else{
				c.close();
			}


		} catch (ConnectivityException ce) {

			// Offline is rethrown as its own type so callers can tell it apart from other
			// failures.
			throw ce;
		} catch (Exception e) {

			throw e;
		}
		// Reached only when the cursor had no row.
		return false;
	}

	/**
	 * Downloads the infrastructures
	 * 
	 * @param urlAction
	 * @return
	 */
	public boolean downloadData(String urlAction) throws Exception {

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) service
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean isOnline = connectivityManager.getActiveNetworkInfo() != null
					&& connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
			if (!isOnline)
				throw new ConnectivityException();

			HttpClient client = CustomHttpClient.getHttpClient();

			String url = ACTION_PATH;
			if (!"http".equals(url.substring(0, 4)))
				url = "http://" + url;
			Log.d(TAG, "News uri: " + url);
			HttpGet httpget = new HttpGet(url);

			// Execute HTTP Get Request
			HttpResponse response = client.execute(httpget);

			// Extract data from the response
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			response.getEntity().writeTo(out);

			// The whole response is held in memory before parsing.
			String infrastructuresString = out.toString("UTF-8");

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			XmlHandlerInfrastructures handlerTomas = new XmlHandlerInfrastructures();
			xr.setContentHandler(handlerTomas);
			InputSource is = new InputSource(
					new ByteArrayInputStream(infrastructuresString.getBytes()));
			// The parser fills the handler's static list while it reads the document.
			xr.parse(is);
			// The static getter returns a copy of the parsed items.
			infrastructureList = XmlHandlerInfrastructures.getInfrastructures();

			return true;

		} catch (ConnectivityException ce) {

			throw ce;
		} catch (Exception e) {

			throw e;
		}

	}

	/**
	 * Use the downloaded infrastructures
	 * 
	 * @param uri
	 */
	public void useData(Uri uri) {

		// All existing rows are deleted first, so the table is replaced rather than merged, and an
		// empty feed leaves it empty.
		service.getContentResolver().delete(uri, null, null);
		for (Infrastructure infrastructure : infrastructureList) {

			ContentValues infrastructureVal = new ContentValues();
			infrastructureVal.put("idinfrastructure",
					infrastructure.getId_infrastructure());
			infrastructureVal.put("name",
					infrastructure.getName());
			infrastructureVal.put("latitude",
					infrastructure.getLatitude());
			infrastructureVal.put("longitude",
					infrastructure.getLongitude());
			infrastructureVal.put("published",
					infrastructure.getPublished());
				// Stored so that the next checkDataTodownload compares the server against this
				// date.
				infrastructureVal
						.put("modifieddate",
								infrastructure.getModified_date());
			Uri infrastructuresUri;
			try {
				infrastructuresUri = service.getContentResolver().insert(uri,
						infrastructureVal);
				// A null URI from insert counts as a failure. It is logged and the loop goes on,
				// so that item is skipped.
				if (infrastructuresUri == null) {

					throw new Exception();

				}
			} catch (Exception e) {
				Log.e(TAG, "--------------" + e.getMessage());
			}
		}
	}

}
