/*
 * Builds the app's main tabbed screen and handles the Twitter sign-in callback. onCreate adds five
 * visible tabs, each hosting its own activity, then four more whose tab buttons are hidden, and
 * turns a touch on the "aplec" tab into an icon menu that starts other activities. When the screen
 * is opened by a VIEW intent whose data lacks "denied", it stores a logged-in flag and runs
 * TwitterGetAccessTokenTask. That task saves the OAuth token and restarts this activity with the
 * action START_TWITTER, and the new instance then opens the tweet list. The TabHost and the
 * selected GeoPoint are static, so every instance and any caller of selectTab or the GeoPoint
 * accessors share them.
 */
package es.obdato.aplecdelcaragol;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.hintdesk.core.util.StringUtil;

import es.obdato.aplecdelcaragol.about.AboutActivity;
import es.obdato.aplecdelcaragol.about.HistoryActivity;
import es.obdato.aplecdelcaragol.colles.CollesActivity;
import es.obdato.aplecdelcaragol.customviews.IconContextMenu;
import es.obdato.aplecdelcaragol.events.EventsActivity;
import es.obdato.aplecdelcaragol.map.MapColles;
import es.obdato.aplecdelcaragol.map.MapInfrastructures;
import es.obdato.aplecdelcaragol.news.NewsActivity;
import es.obdato.aplecdelcaragol.twitter.ConstantValues;
import es.obdato.aplecdelcaragol.twitter.LoginTwitter;
import es.obdato.aplecdelcaragol.twitter.TwittListActivity;
import es.obdato.aplecdelcaragol.twitter.TwitterUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/** Main Activity
 * 
 *
 */
public class MTabActivity extends TabActivity {
    
	/** Constants Definition*/
    public static final String TAB_NEWS="tab_news";
    /**
     * Each tag names a tab in the TabHost. Each constant is passed to newTabSpec in onCreate,
     * except TAB_NEWS, which the news tab uses and current_tab starts at.
     */
    public static final String TAB_PROGRAM="tab_program";
    public static final String TAB_COLLES="tab_colles";
    public static final String TAB_MAP_COLLES="tab_maps_colles";
    public static final String TAB_APLEC="tab_aplec";
    public static final String TAB_TWITTER="tab_comunity";
    public static final String TAB_ABOUT="tab_about";
    public static final String TAB_HISTORY="tab_history";
    public static final String TAB_MAP_INFRASTRUCTURES="tab_maps_infrastructures";
    /** Index of each tab, that's related with the wideget tab order*/
    public static final int TAB_NEWS_INDEX=0;
    /**
     * These indices only hold while onCreate adds tabs in this exact order: news, program, colles,
     * colles map, aplec, then the hidden twitter, about, history and infrastructures tabs.
     * TAB_APLEC_INDEX picks the widget child that gets the touch listener.
     */
    public static final int TAB_EVENTS_INDEX=1;
    public static final int TAB_COLLES_INDEX=2;
    public static final int TAB_MAP_COLLES_INDEX=3;
    public static final int TAB_APLEC_INDEX=4;
    public static final int TAB_TWITTER_INDEX=5;
    public static final int TAB_ABOUT_INDEX=6;
    public static final int TAB_HISTORY_INDEX=7;
    public static final int TAB_MAP_INFRASTRUCTURES_INDEX=8;
    //Downloading data
    /** The downloading data.*/
    public static final int DOWNLOADING_DATA = 0;
    /** Current control tab. */
    public String current_tab=TAB_NEWS;
    /** GeoPoint of the selected village. */
    private static GeoPoint geopointColla=null;
    /** The selected village id*/
    public String collaId;
    /** The tabHost object*/
    public static TabHost tabHost = null;
    /** Context Menu id.*/
	private static final int CONTEXT_MENU_ID = 1;
	/** Context Menu.*/
	public IconContextMenu iconContextMenu = null;
	/** Progress Dialog*/
	ProgressDialog dialog;
	//SPECS
	/** History spec*/
	public TabHost.TabSpec specHistory=null;
	/** About spec*/
	public TabHost.TabSpec specAbout=null;
    /** Twitter spec.*/
	public TabHost.TabSpec specTwitter=null;
	/** Infrastructures spec.*/
	public TabHost.TabSpec specInfrastructures=null;
	//Menu contextual items
	/** Menu item twitter.*/
    public final int MENU_ITEM_TWITTER = Menu.FIRST; 
    /** Menu item about.*/
    public final int MENU_ITEM_ABOUT =Menu.FIRST+1; 
    /** Menu item history.*/
    public final int MENU_ITEM_HISTORY =Menu.FIRST+2; 
    /** Menu item infrastructures.*/
    public final int MENU_ITEM_INFRASTRUCTURES =Menu.FIRST+3; 

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    protected void onPause()
    {
    	
    	// The progress dialog shown by TwitterGetAccessTokenTask is dismissed when the activity
    	// pauses, so it does not stay attached to a screen that is leaving.
    	super.onPause();
	    if ((dialog != null) && dialog.isShowing())
	    {
	      dialog.dismiss();
	    }

    	
    }
    
    /** Setter geopoint object
     * @param geopoint - GeoPoint object
     * */
    public static void setGeopointColla(GeoPoint geopoint)
    {
    	// The value is static, so it is shared by every instance and kept until it is set again.
    	// It is null until the first call.
    	geopointColla=geopoint;
    }
    
    /** Get the current GeoPoint object
     * @return GeoPoint object
     * */
    public static GeoPoint getGeopointColla()
    {
		return geopointColla;
    }
    
   
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabactivity);
        
        Resources res = getResources(); 
        // The static field is assigned here, so selectTab only works once onCreate has run. Before
        // that tabHost is null and setCurrentTab would throw a NullPointerException.
        tabHost=getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Resusable TabSpec for each tab
        
        //CREATE THE CURRENT TAB LAYOUT
        iconContextMenu = new IconContextMenu(
        		this, CONTEXT_MENU_ID);
				// The menu holds four items, added in this order: twitter, infrastructures,
				// history, about. Each is keyed by a MENU_ITEM_* id that the click listener below
				// switches on.
				iconContextMenu.addItem(
						getResources(), 
						R.string.twitter, 
						R.drawable.ic_menu_twitter, 
						MENU_ITEM_TWITTER);
				iconContextMenu.addItem(getResources(), R.string.infrastructures, android.R.drawable.ic_menu_mapmode, MENU_ITEM_INFRASTRUCTURES);
				iconContextMenu.addItem(getResources(), R.string.history, R.drawable.ic_menu_history, MENU_ITEM_HISTORY);
				iconContextMenu.addItem(getResources(), R.string.about, R.drawable.ic_menu_about, MENU_ITEM_ABOUT);
				
				iconContextMenu
						.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
							public void onClick(int menuId) {
								// Each case starts a separate activity on top of the tabs rather
								// than selecting one of the hidden tabs.
								switch (menuId) {
								case MENU_ITEM_HISTORY :
									startActivity(new Intent(MTabActivity.this,
											HistoryActivity.class));
									break;
								case MENU_ITEM_INFRASTRUCTURES :
									startActivity(new Intent(MTabActivity.this,
											MapInfrastructures.class));
									break;
								case MENU_ITEM_ABOUT :
									startActivity(new Intent(MTabActivity.this,
											AboutActivity.class));
									break;
								case MENU_ITEM_TWITTER :
									//Check if is logged
									SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(MTabActivity.this);
									// The flag defaults to false when it was never written, so a
									// first-time user is sent to LoginTwitter.
									boolean isLogged = sharedPreferences.getBoolean(TwittListActivity.LOGUED_TWITTER,false);
									if (isLogged){
										startActivity(new Intent(MTabActivity.this,
											TwittListActivity.class));
										}
									else{
										startActivity(new Intent(MTabActivity.this,
												LoginTwitter.class));
										}
									break;
								}
								
							}
						});
				
       // Tab for NEWS
        Intent intent = new Intent().setClass(this, NewsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every tab uses the same pattern: an intent to the hosted activity with
        // FLAG_ACTIVITY_CLEAR_TOP, a tag, a label and an icon.
        spec = tabHost.newTabSpec(TAB_NEWS).setIndicator(getString(R.string.tab_news),res.getDrawable(R.drawable.ic_tab_news)).setContent(intent);
        tabHost.addTab(spec);

        // Tab for EVENTS
        intent = new Intent().setClass(this, EventsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        spec = tabHost.newTabSpec(TAB_PROGRAM).setIndicator(getString(R.string.events), getResources().getDrawable(R.drawable.ic_tab_programa)).setContent(intent);
        tabHost.addTab(spec);

        // Tab for COLLES
        intent = new Intent().setClass(this, CollesActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        spec = tabHost.newTabSpec(TAB_COLLES).setIndicator(getString(R.string.colles), getResources().getDrawable(R.drawable.ic_tab_colles)).setContent(intent);
        tabHost.addTab(spec);

        //Tab for MAPS COLLES
        intent = new Intent().setClass(this, MapColles.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        spec = tabHost.newTabSpec(TAB_MAP_COLLES).setIndicator(getString(R.string.map), getResources().getDrawable(R.drawable.ic_tab_map)).setContent(intent);
        tabHost.addTab(spec);
        
        //EL APLEC
        intent = new Intent().setClass(this, AboutActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        spec = tabHost.newTabSpec(TAB_APLEC).setIndicator(getString(R.string.l_aplec), getResources().getDrawable(R.drawable.ic_tab_aplec)).setContent(intent);
        tabHost.addTab(spec);
        
        
        //Intent to save the twitter credentials when user try logging in a first time
        boolean isFirstLogedTwitter=getIntent().getAction()!=null && getIntent().getAction().equals(Intent.ACTION_VIEW) && getIntent().getData()!= null && !getIntent().getData().toString().contains("denied");
        
        // The flag is true only for an ACTION_VIEW intent that carries data without "denied". For
        // example, callback data that contains "denied" leaves it false and skips the token
        // exchange. The logged-in flag is committed before initControl starts the async token
        // fetch.
        if (isFirstLogedTwitter)
        {
        	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MTabActivity.this).edit();
        	
			editor.putBoolean(TwittListActivity.LOGUED_TWITTER, true);
			editor.commit();
			initControl();

        }
        
        // Tab for Twitter Comunity
        intent = new Intent().setClass(this, TwittListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        specTwitter = tabHost.newTabSpec(TAB_TWITTER).setIndicator("Twitter #aplec", res.getDrawable(R.drawable.ic_tab_news)).setContent(intent);
        tabHost.addTab(specTwitter);
        // getTabCount() - 1 is the child just added, here 5 (TAB_TWITTER_INDEX). Only its button
        // is hidden; the tab still exists and selectTab can still reach it. The next three tabs
        // repeat this pattern for indices 6 to 8.
        tabHost.getTabWidget().getChildAt(tabHost.getTabWidget().getTabCount() -1).setVisibility(View.GONE); // Hide the tab

        //Tab for ABOUT US
        intent = new Intent().setClass(this, AboutActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        specAbout = tabHost.newTabSpec(TAB_ABOUT).setIndicator(getString(R.string.about), res.getDrawable(R.drawable.ic_tab_news)).setContent(intent);
        tabHost.addTab(specAbout);
        tabHost.getTabWidget().getChildAt(tabHost.getTabWidget().getTabCount() -1).setVisibility(View.GONE); // Hide the tab

        
      //Tab for HISTORY
        intent = new Intent().setClass(this, HistoryActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        specHistory = tabHost.newTabSpec(TAB_HISTORY).setIndicator(getString(R.string.history), res.getDrawable(R.drawable.ic_tab_news)).setContent(intent);
        tabHost.addTab(specHistory);
        tabHost.getTabWidget().getChildAt(tabHost.getTabWidget().getTabCount() -1).setVisibility(View.GONE); // Hide the tab

        //Tab for INFRASTRUCTURES
        intent = new Intent().setClass(this, MapInfrastructures.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        specInfrastructures = tabHost.newTabSpec(TAB_MAP_INFRASTRUCTURES).setIndicator(getString(R.string.infrastructures), res.getDrawable(R.drawable.ic_tab_news)).setContent(intent);
        tabHost.addTab(specInfrastructures);
        tabHost.getTabWidget().getChildAt(tabHost.getTabWidget().getTabCount() -1).setVisibility(View.GONE); // Hide the tab
        
        // The "aplec" tab: returning true on ACTION_DOWN consumes the touch, so the tab is never
        // selected and the icon context menu opens instead. Any other action returns false and is
        // passed on.
        tabHost.getTabWidget().getChildAt(TAB_APLEC_INDEX).setOnTouchListener(new View.OnTouchListener()
        {
          public boolean onTouch(View v, MotionEvent event)
          {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
              showDialog(CONTEXT_MENU_ID);
              return true;
            }
            return false;
          }
        });
        
        
        
        
        // A restart from TwitterGetAccessTokenTask.onPostExecute arrives with this action. Because
        // the action is no longer ACTION_VIEW, the token exchange above is not run again, and only
        // the tweet list opens.
        if (getIntent().getAction()!=null && getIntent().getAction().equals("START_TWITTER")){
        	startActivity(new Intent(MTabActivity.this,TwittListActivity.class));
	        
	       
		}
    }
	
   
    /** Select a tab.
     * @param tab The tab identification*/
    public static void selectTab(int tab)
    {
    	// The argument is a tab index, one of the TAB_*_INDEX constants.
    	tabHost.setCurrentTab(tab);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
	protected Dialog onCreateDialog(int id) {
    	// The first showDialog(CONTEXT_MENU_ID) lands here. The dialog that is returned is managed
    	// by the Activity and reused on later calls, so the menu is built once.
    	switch (id) {
			case CONTEXT_MENU_ID:
				return iconContextMenu.createMenu("Aplec...");
		}
		return super.onCreateDialog(id);
	}
    
    
    
    /**
	 * Initialize the controllers
	 */
    private void initControl(){

		// If the data is the OAuth callback URL, its verifier parameter is passed on. Otherwise an
		// empty string tells the task to use the token already stored in preferences.
		Uri uri = getIntent().getData();

		if(uri != null && uri.toString().startsWith(ConstantValues.TWITTER_CALLBACK_URL)){
			String verifier = uri.getQueryParameter(ConstantValues.URL_PARAMETER_TWITTER_OAUTH_VERIFIER);
			new TwitterGetAccessTokenTask().execute(verifier);
		}
		else
			new TwitterGetAccessTokenTask().execute("");


    }
    
    /**
	 * Update the status on the twitter
	 *
	 */
	class TwitterUpdateStatusTask extends AsyncTask<String, String, Boolean>{

		/**
		 * Posts params[0] as a status and shows a toast with the outcome.
		 */
		@Override
		protected void onPostExecute(Boolean result) {

			if(result)
				Toast.makeText(getApplicationContext(), "Tweet successfully", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getApplicationContext(), "Tweet failed", Toast.LENGTH_SHORT).show();

		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {

				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String accessTokenString = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
				String accessTokenSecret = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");

				// Both stored values must be non-blank. Otherwise nothing is posted and the task
				// returns false, as it also does on a TwitterException.
				if(!StringUtil.isNullOrWhitespace(accessTokenString) && !StringUtil.isNullOrWhitespace(accessTokenSecret)){
					// generate the access token
					AccessToken accessToken = new AccessToken(accessTokenString, accessTokenSecret);
					TwitterUtil.getInstance().getTwitterFactory().getInstance(accessToken).updateStatus(params[0]);

					return true;
				}
			} catch (TwitterException e) {
				e.printStackTrace();
			}

			return false;
		}
	}


	

	/**
	 * Get the access token from twitter.
	 * 
	 *
	 */
	class TwitterGetAccessTokenTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is stored in the outer field so onPause can dismiss it if the activity
			// pauses while the task runs.
			dialog = new ProgressDialog(MTabActivity.this);
			dialog.setMessage(getString(R.string.please_wait_));
			dialog.show();
			
		}
		@Override
		protected void onPostExecute(String user) {
			 // The returned name is not read. The flag is set to true whether the name came back
			 // or is null.
			 dialog.dismiss();
			 SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MTabActivity .this).edit();
 	        	
 			 editor.putBoolean(TwittListActivity.LOGUED_TWITTER, true);
 			 editor.commit();
 			 
			  // The current intent is reused, so its data stays, but its action and flags change.
			  // setFlags replaces every earlier flag with NO_ANIMATION alone.
			  Intent intent=MTabActivity.this.getIntent();

				

		        // Changing the action away from ACTION_VIEW makes the new instance's onCreate skip
		        // the token exchange and open TwittListActivity instead.
		        intent.setAction("START_TWITTER");

		        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		        // The current screen is finished and then a fresh instance is started with the
		        // changed intent.
		        MTabActivity.this.finish();

		        MTabActivity.this.startActivity(intent);
			
		}
		

		@Override
		protected String doInBackground(String... params) {
			// The exchange needs the same request token that was used to start the login, which is
			// kept in the TwitterUtil singleton.
			Twitter twitter = TwitterUtil.getInstance().getTwitter();
			RequestToken requestToken = TwitterUtil.getInstance().getRequestToken();

			// A non-blank verifier means a new login: it is traded for an access token. A blank
			// one falls to the stored-token branch.
			if(!StringUtil.isNullOrWhitespace(params[0])){
				try {
					// Get the access token
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, params[0]);
					// Save to the SharedPreferences
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = sharedPreferences.edit();

					// The token and secret are saved here, and TwitterUpdateStatusTask and the
					// else branch below read them back later.
					editor.putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, accessToken.getToken());
					editor.putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, accessToken.getTokenSecret());
					// Store login status - true
					editor.putBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, true);
					editor.commit(); // save changes

					// A second API call, showUser, fetches the account's display name, which
					// becomes the task result.
					return twitter.showUser(accessToken.getUserId()).getName();
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			}
			else{
				// Access Token 
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// If nothing was saved, both values default to an empty string.
				String accessTokenString = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
				String accessTokenSecret = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");
				AccessToken accessToken = new AccessToken(accessTokenString, accessTokenSecret);

				try {
					//Update the twitter factory
					TwitterUtil.getInstance().setTwitterFactory(accessToken);
					//Get the user object
					User user=TwitterUtil.getInstance().getTwitter().showUser(accessToken.getUserId());
					return user.getName();
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			}

			// This is reached when either branch catches a TwitterException, and onPostExecute
			// then receives null.
			return null;
		}
	}
    
}
