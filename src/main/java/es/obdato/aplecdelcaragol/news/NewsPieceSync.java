/*
 * Downloads an XML news feed over HTTP, parses it with XmlHandlerNews into NewsPiece objects and
 * writes them into a content provider table. The IntentService passed in supplies the connectivity
 * service and the content resolver. downloadData must run before useData, because useData walks
 * the list that downloadData fills.
 */
package es.obdato.aplecdelcaragol.news;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import es.obdato.aplecdelcaragol.service.ConnectivityException;
import es.obdato.aplecdelcaragol.utils.CustomHttpClient;
import es.obdato.aplecdelcaragol.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NewsPieceSync {	
	private static final String TAG = NewsPieceSync.class.getName();
	private IntentService service;
	private ArrayList<NewsPiece> newsPieceList;
	String[] filename;
	
	private static final String ACTION_PATH = "/feed";
	
	public NewsPieceSync(IntentService service) {
		this.service = service;
	}

	/**
	 * Gets the news feed from the web server and parses it
	 */
	public boolean downloadData(String url) throws Exception{
		try{
			//Here we try to know if we have access to the internet or some local connection
			ConnectivityManager cm =
		            (ConnectivityManager)service.getSystemService(Context.CONNECTIVITY_SERVICE);
		    // Both a null active network and a network that is neither connected nor connecting
		    // count as offline, and the method throws ConnectivityException before any HTTP
		    // request is made.
		    boolean online = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
		    if(!online)throw new ConnectivityException();
			HttpClient httpClient = CustomHttpClient.getHttpClient();
			// The base url always gets "/feed" appended.
			String uri = url+ACTION_PATH.replace("%lang", getDefaultLanguage());
			if(!"http".equals( uri.substring(0, 4))) {
				uri = "http://"+uri;
			}
			Log.d(TAG, "News uri: "+uri);
			//We send the information
			HttpGet get = new HttpGet(uri);
			//Here we get the response without further changes.
			HttpResponse response = httpClient.execute(get);
			
			// The whole response body is buffered in memory and decoded as UTF-8 before parsing
			// starts.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			response.getEntity().writeTo(os);
			String newsString = os.toString("UTF-8");
			
			//*****Start Creating list*********
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities from the downloaded feed
			try{
				// If the parser does not support these features, the exception is swallowed and
				// parsing goes ahead.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(Exception ignored){
			}
			
			XmlHandlerNews handlerTomas = new XmlHandlerNews();
			xr.setContentHandler(handlerTomas);
			
			InputSource is = new InputSource(new ByteArrayInputStream(newsString.getBytes()));
			
			xr.parse(is);
			
			// getNews returns a copy of the handler's static list, so a later parse does not
			// change the list held here.
			newsPieceList = XmlHandlerNews.getNews();
			return true;
		}catch(ConnectivityException ce){
			//We throw this exception when we have no signal.
			throw ce;
		}catch(Exception e){
			throw e;
		}
	}
	
	public void useData(Uri uri){
		//delete all data inside the table
		ArrayList<String> photos= new ArrayList<String>();
		String sdCardUrl = Utils.getSDCardPath();
		// Every existing row under the uri is deleted before inserting, so the table holds only
		// this feed; an empty feed leaves the table empty.
		service.getContentResolver().delete(uri, null, null);
		//We save the photos names
		if(new File(sdCardUrl,"es.obdato.apleccargol/aplecphotos").exists())
			for(File f : new File(sdCardUrl,"es.obdato.apleccargol/aplecphotos").listFiles()){
	        		if(f.isFile()){
	        			photos.add(f.getName());
	        		}
		}
				
		for(NewsPiece newsPiece: newsPieceList){
			ContentValues newsPieceVal = new ContentValues();
			newsPieceVal.put("title",newsPiece.getTitle());
			newsPieceVal.put("link",newsPiece.getLink());
			newsPieceVal.put("description",newsPiece.getDescription());
			newsPieceVal.put("pubDate",newsPiece.getPubDate());
			newsPieceVal.put("creator",newsPiece.getCreator());
			// The enclosure column receives the guid, while the enclosure url attribute is stored
			// under pathImage.
			newsPieceVal.put("enclosure",newsPiece.getGuid());
			newsPieceVal.put("pathImage",newsPiece.getPathImage());
			try{
				Uri newsPieceUri = service.getContentResolver().insert(uri, newsPieceVal);
				// A null returned uri is treated as a failure. Each failed insert is logged and
				// skipped, so the remaining pieces are still inserted.
				if(newsPieceUri==null) throw new Exception();
			}catch(Exception e){
				//The insert has failed;
				Log.e(TAG,"--------------"+e.getMessage());
			}
			
		}
	}

	/**
	 * Returns "-es" when the device's default language is Spanish and an empty string for every
	 * other language.
	 */
	public String getDefaultLanguage() {
		return (Locale.getDefault().getLanguage().equals("es")?"-es":"");
		
	}
	
}
