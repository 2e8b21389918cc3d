/*
 * Shows one event read from the events content provider, found either by the intent's data URI or
 * by an "idevent" extra. onCreate fills the text views. It turns the stored day and hour strings
 * into a day of month and an HH:mm time, and hides the map button when a coordinate is empty. The
 * map button turns the coordinates into a GeoPoint, hands it to MTabActivity, finishes this
 * activity and selects the map tab. detectTwitterClients fills foundTwitterClients, and
 * getTwitterClientComponentName reads that map, so detection has to run first.
 */
package es.obdato.aplecdelcaragol.events;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication;
import es.obdato.aplecdelcaragol.MTabActivity;
import es.obdato.aplecdelcaragol.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventsDetailActivity extends Activity {

	/**
	 * Content URI taken from the intent data; it stays null when the activity is started with an
	 * "idevent" extra instead.
	 */
	private Uri uriEvent;
	/**
	 * Loaded once in onCreate and read later by the map button listener; null means no matching
	 * row was found.
	 */
	private Event event;
	/**
	 * Maps a display label to a fully qualified activity class name; buildKnownTwitterClientsList
	 * replaces it on every detection.
	 */
	private HashMap<String, String> knownTwitterClients;
	/**
	 * Keyed by activity class name; it holds only installed activities whose name is one of the
	 * values in knownTwitterClients.
	 */
	private HashMap<String, ActivityInfo> foundTwitterClients;
	/**
	 * Parses the stored day and hour values, for example "2011-05-28 21:30:00".
	 */
	private SimpleDateFormat formatStringToDate;
	/**
	 * For the parsed example above this gives "21:30".
	 */
	private SimpleDateFormat formatDateToString;
	/**
	 * For the parsed example above this gives "28".
	 */
	private SimpleDateFormat formatDateToDay;
	
	public EventsDetailActivity(){
		uriEvent=null;
		event=null;
		knownTwitterClients = new HashMap<String, String>();
		foundTwitterClients = new HashMap<String, ActivityInfo>();
		formatStringToDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatDateToString=new SimpleDateFormat("HH:mm");
		formatDateToDay=new SimpleDateFormat("dd");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventsdetailactivity);
		uriEvent = getIntent().getData();
		// Without URI data the intent must carry an "idevent" extra; if no row matches, there is
		// no event to show.
		if(uriEvent==null){
			event = getEventById(getIntent().getExtras().getString("idevent"));
		}else{
			  event = getEvent(uriEvent);
		}
		// Returning right after finish keeps the rest of onCreate from dereferencing a null event.
		if(event==null){
			finish();
			return;
		}
		  ((TextView)findViewById(R.id.eventsdetailactivity_name)).setText(event.getName());
		  // Day and hour are each parsed with the full date-time pattern, so each stored value
		  // must include both date and time. On a parse failure the view keeps its layout text and
		  // only a log line is written.
		  try {
			((TextView)findViewById(R.id.eventsdetailactivit_dia_value)).setText(formatDateToDay.format(formatStringToDate.parse(event.getDay())));
		  } catch (ParseException e) {
				Log.e("es.obdato.aplecdelcaragol", "Excepci\u00f3: " + e.getMessage());
		  }
		  try {
				((TextView)findViewById(R.id.eventsdetailactivit_hour_value)).setText(formatDateToString.format(formatStringToDate.parse(event.getHour())));
		  } catch (ParseException e) {
				Log.e("es.obdato.aplecdelcaragol", "Excepci\u00f3: " + e.getMessage());
		  }
		  ((TextView)findViewById(R.id.eventsdetailactivit_description_value)).setText(event.getDescription());
		  ((TextView)findViewById(R.id.eventsdetailactivit_organizes_value)).setText(event.getOrganize());
		  ((TextView)findViewById(R.id.eventsdetailactivit_collaborates_value)).setText(event.getCollaborates());
		  ((TextView)findViewById(R.id.eventsdetailactivit_place_value)).setText(event.getPlace());
		  // An empty latitude or longitude hides the button, so the listener below cannot be
		  // reached for such events.
		  if((event.getLatitude().length() < 1) || (event.getLongitude().length() < 1)){
			 findViewById(R.id.eventsdetail_go_map_button).setVisibility(View.GONE);
		  }
		  findViewById(R.id.eventsdetail_go_map_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					// Non-numeric text throws here, and the catch below turns that into a toast
					// instead of a crash.
					double latitude = Double.parseDouble(event.getLatitude());
					double longitude = Double.parseDouble(event.getLongitude());
					// GeoPoint takes integer microdegrees. For example, 41.6176 × 1E6 gives
					// 41617600, and the cast truncates toward zero.
					MTabActivity.setGeopointColla(new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6)));
					EventsDetailActivity.this.finish();
					MTabActivity.selectTab(MTabActivity.TAB_MAP_COLLES_INDEX);
				}catch (Exception e) {
					Toast.makeText(EventsDetailActivity.this, R.string.this_event_doesn_t_have_coordinates, Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}

	/**
	 * Queries the given URI with the EventP projection and copies only the first row into a new
	 * Event. It returns null on an empty cursor, and the cursor is closed in both cases.
	 */
	private Event getEvent(Uri uri) {
		Event event=null;
		Cursor cursor = getContentResolver().query(uri, AplecDelcaragolApplication.EventP.PROJECTION, null, null, null);
		if (cursor.moveToNext()) {
			event = new Event();
			event.setId_event(cursor.getString(AplecDelcaragolApplication.EventP.ID_ACTE_INDEX));
			event.setName(cursor.getString(AplecDelcaragolApplication.EventP.NAME_INDEX));
			event.setDescription(cursor.getString(AplecDelcaragolApplication.EventP.DESCRIPTION_INDEX));
			event.setDay(cursor.getString(AplecDelcaragolApplication.EventP.DAY_INDEX));
			event.setHour(cursor.getString(AplecDelcaragolApplication.EventP.HOUR_INDEX));
			event.setOrganize(cursor.getString(AplecDelcaragolApplication.EventP.ORGANIZE_INDEX));
			event.setCollaborates(cursor.getString(AplecDelcaragolApplication.EventP.COLLABORATES_INDEX));
			event.setPlace(cursor.getString(AplecDelcaragolApplication.EventP.PLACE_INDEX));
			event.setLatitude(cursor.getString(AplecDelcaragolApplication.EventP.LATITUDE_INDEX));
			event.setLongitude(cursor.getString(AplecDelcaragolApplication.EventP.LONGITUDE_INDEX));
			event.setPublished(cursor.getString(AplecDelcaragolApplication.EventP.PUBLISHED_INDEX));
		}
		cursor.close();
		return event;
	}
	
	/**
	 * Same row-to-Event mapping as getEvent, but it selects on the idacte column of
	 * EventP.CONTENT_URI with idEvent bound as the parameter. A column change must be made in both
	 * methods, and when several rows match only the first is used.
	 */
	private Event getEventById(String idEvent) {
		Event event=null;
		Cursor cursor = getContentResolver().query(AplecDelcaragolApplication.EventP.CONTENT_URI, AplecDelcaragolApplication.EventP.PROJECTION, "idacte = ?", new String[]{idEvent}, null);
		if (cursor.moveToNext()) {
			event = new Event();
			event.setId_event(cursor.getString(AplecDelcaragolApplication.EventP.ID_ACTE_INDEX));
			event.setName(cursor.getString(AplecDelcaragolApplication.EventP.NAME_INDEX));
			event.setDescription(cursor.getString(AplecDelcaragolApplication.EventP.DESCRIPTION_INDEX));
			event.setDay(cursor.getString(AplecDelcaragolApplication.EventP.DAY_INDEX));
			event.setHour(cursor.getString(AplecDelcaragolApplication.EventP.HOUR_INDEX));
			event.setOrganize(cursor.getString(AplecDelcaragolApplication.EventP.ORGANIZE_INDEX));
			event.setCollaborates(cursor.getString(AplecDelcaragolApplication.EventP.COLLABORATES_INDEX));
			event.setPlace(cursor.getString(AplecDelcaragolApplication.EventP.PLACE_INDEX));
			event.setLatitude(cursor.getString(AplecDelcaragolApplication.EventP.LATITUDE_INDEX));
			event.setLongitude(cursor.getString(AplecDelcaragolApplication.EventP.LONGITUDE_INDEX));
			event.setPublished(cursor.getString(AplecDelcaragolApplication.EventP.PUBLISHED_INDEX));
		}
		cursor.close();
		return event;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity explicitly; the key is still passed to the superclass, and
		// its result is returned.
		if(keyCode==KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Values are compared against ResolveInfo activity class names; the keys are only labels.
	 */
	private void buildKnownTwitterClientsList() {
		knownTwitterClients = new HashMap<String,String>();
		knownTwitterClients.put("Twitter", "com.twitter.android.PostActivity");
		knownTwitterClients.put("UberSocial", "com.twidroid.activity.SendTweet");
		knownTwitterClients.put("TweetDeck", "com.tweetdeck.compose.ComposeActivity");
		knownTwitterClients.put("Seesmic", "com.seesmic.ui.Composer");
		knownTwitterClients.put("TweetCaster", "com.handmark.tweetcaster.ShareSelectorActivity");
		knownTwitterClients.put("Plume", "com.levelup.touiteur.appwidgets.TouiteurWidgetNewTweet");
		knownTwitterClients.put("Twicca", "jp.r246.twicca.statuses.Send");
	}
	
	/**
	 * Asks PackageManager for every activity that accepts ACTION_SEND with text/plain and keeps
	 * those whose class name is a known value. The outcome is left in foundTwitterClients; the
	 * returned boolean is false in every case.
	 */
	private boolean detectTwitterClients() {
		buildKnownTwitterClientsList();
		foundTwitterClients = new HashMap<String,ActivityInfo>();
	    Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    final PackageManager pm = getPackageManager();
	    final List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
	    int len = activityList.size();
	    for(int i=0;i<len;i++)
	    {
	        ResolveInfo app = activityList.get(i);
	        ActivityInfo activity = app.activityInfo;
	        // Matches on class name alone, without the package, by scanning the values of
	        // knownTwitterClients.
	        if(knownTwitterClients.containsValue(activity.name))
	        	foundTwitterClients.put(activity.name, activity);
	    }
	    return false;
	}
	
	/**
	 * Returns null when no client has been found. Otherwise it starts from the first entry of the
	 * HashMap iterator, and since HashMap order is unspecified, the chosen client does not follow
	 * the order of the known list.
	 */
	public ComponentName getTwitterClientComponentName(){
		 ComponentName componentName = null;
		 if(foundTwitterClients.size() > 0){
		     ActivityInfo tweetActivity = null;
		     Iterator it = foundTwitterClients.entrySet().iterator();
		     if (it.hasNext()) {
		         Map.Entry pairs = (Map.Entry)it.next();
		         tweetActivity = (ActivityInfo)pairs.getValue();
		     }
		
		    if(tweetActivity!=null){
		        String activityName = knownTwitterClients.get(foundTwitterClients.get(0));
		        if(foundTwitterClients.containsKey(activityName)){
		            tweetActivity = foundTwitterClients.get(activityName);
		        }
		    }
		
		    // Builds the explicit component from the chosen activity's package name and class
		    // name.
		    componentName = new ComponentName(tweetActivity.applicationInfo.packageName,tweetActivity.name);
		 }
		 return componentName;
	}

}
