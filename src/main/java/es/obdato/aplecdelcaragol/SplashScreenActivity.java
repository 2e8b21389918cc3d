package es.obdato.aplecdelcaragol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import es.obdato.aplecdelcaragol.service.AplecDelcaragolDataDownloader;
import es.obdato.aplecdelcaragol.utils.Utils;

/**
 * @summary: this class is the current SplashScreenActivity, the first one showed to the user.  it content two flags:
 * 1.- refresh_all: passed to the data downloader; currently always forced to true
 * 2.-isItFirstTimeStartedApp: used if the data is not already downloaded on apps memory
 */ 
public class SplashScreenActivity extends Activity {
	
	private static final String TAG = SplashScreenActivity.class.getName();
	
	/**
	 * @summary: error_downloading_data: id of the dialog shown when the data could not be downloaded. 
	 */
	private static int ERROR_DOWNLOADING_DATA = 0;
	
	/**
	 * @summary: refresh all: whether all the data must be downloaded again
	 */
	private boolean refresh_all = true;
	/**
	 * @summary:isItFirstTimeStartedApp:if user enters in app for the first time or the data must be downloaded before entering
	 */
	private boolean isItFirstTimeStartedApp;
	/**
	 * @summary:builder: builder used to show an alert dialog if there is some error
	 */
	private AlertDialog.Builder builder = null;
	
	/**
	 * @summary: This handler listens to the data downloader to know if there was some error.
	 * msg.arg1 is AplecDelcaragolApplication.STATE_KO if an error occurred, anything else otherwise.
	 */
	private Handler serviceHandler = new Handler()	{		 		
		@Override
		public void handleMessage(Message msg) {
			/**
			 * the downloader failed: show a dialog telling this to the user
			 */
			if(msg.arg1 == AplecDelcaragolApplication.STATE_KO)	{
				// The download failed; the user can only leave through the
				// dialog's accept button, which finishes the activity.
				showDialog(ERROR_DOWNLOADING_DATA);
			}else	{
				/**
				 * Download finished: close the splash and start MTabActivity
				 */				
				finish();
				// Started only after a successful download, so the tabs open with the tables
				// filled.
				Intent res = new Intent(SplashScreenActivity.this, MTabActivity.class);
				res.setAction("NONE");
				startActivity(res);
			}	
		}
	};
	
	
	@Override
    protected void onPause() {
		// builder is set only once onCreateDialog has run, so this dismisses the error dialog only
		// if it was ever created.
		if(builder!=null)
			dismissDialog(ERROR_DOWNLOADING_DATA);
        super.onPause();
    }	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Shows again the error dialog that onPause dismissed.
		if(builder!=null)
			showDialog(ERROR_DOWNLOADING_DATA);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.splashscreenactivity);
		
		/**
		 * First we see if it is the first time the app is started 
		 */
		SharedPreferences prefs = getSharedPreferences(AplecDelcaragolApplication.PREFS_CONSTANT, 0);
		// Defaults to true when the key is missing, so a fresh install counts as the first start.
		boolean first_time_start_app = prefs.getBoolean(AplecDelcaragolApplication.PREFS_FIRST_TIME_START_APP, true);
		if(first_time_start_app)	{
			SharedPreferences.Editor ed = prefs.edit();
			// Written before any download runs, so a later start is no longer treated as the first
			// even if this download fails.
			ed.putBoolean(AplecDelcaragolApplication.PREFS_FIRST_TIME_START_APP, false);
			ed.commit();
			isItFirstTimeStartedApp = true;
										
		}else	{			
			Intent currentIntent = getIntent();
			// Read only on later starts; the value is replaced further down.
			refresh_all = currentIntent.getBooleanExtra("com.iws.firatarrega.refresh_all", false);
		}
		
		// Overrides any value read above, so every start downloads everything and the branch below
		// always takes the blocking download path.
		refresh_all=true;
		
		/**
		 * SplashScreenActivity tests if there is data connection to download new data. If there is not and at least one table is empty, it shows
		 * an error dialog, or goes directly to MTabActivity if data not empty. 	
		 */
		
		if(Utils.isDataConnection(this))	{
			
			/**
			 *  some table is empty, so we must download before enter the app
			 */
			if(isThereAnyTableEmpty() || refresh_all)	{
				
				// Forced true here so the downloader is told this start must wait for data,
				// whatever the stored preference said.
				isItFirstTimeStartedApp=true;
				AplecDelcaragolDataDownloader dataDownloader = new AplecDelcaragolDataDownloader(SplashScreenActivity.this, serviceHandler);
				dataDownloader.init(refresh_all, isItFirstTimeStartedApp);
				
			}else	{
				
				/**
				 * There is data connection and the tables are not empty, then download all the data silently
				 */
				AplecDelcaragolDataDownloader dataDownloader = new AplecDelcaragolDataDownloader(SplashScreenActivity.this, serviceHandler);
				// The download keeps running and reports to serviceHandler after this activity has
				// finished.
				dataDownloader.init(refresh_all, isItFirstTimeStartedApp);
				
				/**
				 * Go to the main activity without waiting, as there is valid data yet
				 */
				finish();
				Intent res = new Intent(this, MTabActivity.class);
				res.setAction("NONE");
				startActivity(res);
			}	
		}else	{
			
			/**
			 * there is not data connection
			 * So check first if any table is empty, if it is, then show the error dialog, otherwise enters in app!
			 */			
			if(isThereAnyTableEmpty())	{
				
				// With no connection and no data there is nothing to show, so the error dialog is
				// the only way out.
				showDialog(ERROR_DOWNLOADING_DATA);
			}else	{
				
				Intent res = new Intent(this, MTabActivity.class);
				res.setAction("NONE");
				startActivity(res);
				finish();
			}

		}
	}
	
	
	
	@Override
	public Dialog onCreateDialog(int id)	{
		// The same message and button are built for every dialog id.
		builder = new AlertDialog.Builder(this);
    	builder.setMessage(getString(R.string.it_has_been_not_possible_to_download_the_data_at_this_time));
    	builder.setPositiveButton(getString(R.string.general_accept), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();	
			}
		});
    	return builder.create();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallowing back keeps the user on the splash until the download or the error dialog ends
		// it.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) { 
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
		
	/**
	 * @summary: returns true if any of the news, colles, events or infrastructures tables has no rows.
	 */ 
	
	private boolean isThereAnyTableEmpty()	{
		
		// Counting stops at the first empty table, so the later tables are not queried.
		return (numRowsTable(AplecDelcaragolApplication.NewsPieceP.CONTENT_URI, new String[]{"_id"})==0 ||
		numRowsTable(AplecDelcaragolApplication.CollaP.CONTENT_URI, new String[]{"_id"})==0 || 
		numRowsTable(AplecDelcaragolApplication.EventP.CONTENT_URI, new String[]{"_id"})==0 || 
		numRowsTable(AplecDelcaragolApplication.InfrastructureP.CONTENT_URI, new String[]{"_id"})==0); 
	}
	
	private int numRowsTable(Uri uri, String[]projection)	{
		
		// query may return null, which getCount would then fail on.
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		int ret = cursor.getCount();
		cursor.close();
		return ret;
	}
	
}
