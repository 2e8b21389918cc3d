/*
 * Lists the colles stored in the local provider, showing a shield or first photo and the name for
 * each row. Tapping a row opens CollesDetailactivity with that row's content URI. A banner ad is
 * attached to the Banner image view by a runnable posted from onCreate, stopped in onPause and
 * restarted in onResume. The cursor opened in onCreate backs the list adapter and is closed in
 * onDestroy.
 */
package es.obdato.aplecdelcaragol.colles;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivora.banner.AdNotification;
import com.brivora.banner.BrivoraBannerLib;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication;
import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.CollaP;
import es.obdato.aplecdelcaragol.R;
import es.obdato.aplecdelcaragol.customviews.SingleShotImageView;
import es.obdato.aplecdelcaragol.lazyDownloader.ImageLoader;

@SuppressLint("NewApi") public class CollesActivity extends Activity implements AdNotification {
	
	private static final String TAG = CollesActivity.class.getSimpleName();
	private Cursor cursor;
	private ImageLoader imageDownloader;
	/**
	 * Kept as a field so the posted runnable can pass this activity as a Context to the banner
	 * constructor.
	 */
	final Context cont = this;
	private Handler mHandler = new Handler();
	/**
	 * Both stay 0 and are passed to the banner as its location.
	 */
	private double longitud, latitud;
	private ImageView image;
	private BrivoraBannerLib bl;	
	private final String publisherID ="acargol/home";
	private int imgCerrarID,imgLoadingID,bannerID,layout;

	/**
	 * Stores the drawable and view ids that the banner receives later through setIds.
	 */
	public CollesActivity(){		
		super();
		
		this.longitud = 0;
		this.latitud = 0;
		
		//Now you need to provide the ID of this  drawables image
		this.imgCerrarID = R.drawable.x;
		this.imgLoadingID = R.drawable.mobalooimg;
		this.layout = R.id.relativeColles;
		this.bannerID = R.id.Banner;
		
		}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collesactivity); 
		
		// Set GA tracking      
		((AplecDelcaragolApplication) this.getApplication()).getTracker().trackPageView(AplecDelcaragolApplication.GOOGLE_ANALYTICS_CATEGORIA_COLLES);
		
		    
		imageDownloader = ((AplecDelcaragolApplication)getApplication()).getImagedownloader();
	
		//Retrieve the data from bbdd
		cursor = getContentResolver().query(CollaP.CONTENT_URI, CollaP.PROJECTION, null, null, "_id ASC");
		
		ListView list = (ListView)findViewById(R.id.colles_listview);
		list.setAdapter(new CollesRowsAdapter(this, cursor, imageDownloader));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
			
				 // id is the row _id supplied by CursorAdapter, so the detail URI points
				 // at that record.
				 Intent intent = new Intent(CollesActivity.this, CollesDetailactivity.class).setData(ContentUris.withAppendedId(CollaP.CONTENT_URI, id));
					startActivityForResult(intent,100);	
				
			}
			
		}				
		);
		
		// StrictMode exists from API 9, so the check keeps the call off older versions. permitAll
		// lets main-thread network and disk access run without StrictMode penalties.
		if (Build.VERSION.SDK_INT > 8) 
		{
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		            .permitAll().build();
		    StrictMode.setThreadPolicy(policy);

		}		
		try {
			image = (ImageView) findViewById(R.id.Banner);
			// The banner is built inside a posted runnable, so it runs on the UI thread after
			// onCreate returns. Until then bl stays null.
			image.post(new Runnable(){
				@Override
				public void run() {
					
					bl=new BrivoraBannerLib(cont,publisherID,mHandler,longitud,latitud,image);
					
					//indicamos anuncio
					bl.setAdNotificationListener(CollesActivity.this);
										
					//Establecemos los id de las imagenes especiales
					bl.setIds(imgCerrarID, imgLoadingID,layout,bannerID);
					
					bl.anuncio();

				}

			});
		} catch (Exception e) {			
			e.printStackTrace();
			Log.e("es.obdato.aplecdelcaragol", "Error mostrant el banner"+ e.getMessage());
		}			
	}	
	
	

	 @Override	 
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // The activity is finished first, and the key is still handed to the default handling.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            this.finish();
	        }
	        return super.onKeyDown(keyCode, event);
	    }	 


	@Override
	protected void onPause() {
		// bl is still null if the activity is paused before the posted runnable has run, and then
		// there is nothing to stop.
		if (bl != null) {
			//Cancelamos el anuncio si hay.
			bl.stopAll();
			}
		
		// The image loader's cache is cleared on every pause.
		imageDownloader.clearCache();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts again the banner that onPause stopped.
		if (bl != null) {
			bl.restartAll();
		}
	}



	/**
	 * Builds every row in getView itself, reading from the same cursor the activity owns. bindView
	 * and newView are left empty, so all row work has to stay in getView.
	 */
	@SuppressLint("NewApi") private class CollesRowsAdapter extends CursorAdapter{

		private Cursor cur;
		private LayoutInflater mInflater;
		private final ImageLoader imageDownloader;
		
		
		@SuppressLint("NewApi") 
		public CollesRowsAdapter(Context context, Cursor c,ImageLoader imageDownloader) 
		{
			super(context,c);
			mInflater = LayoutInflater.from(context);
			cur=c;
			this.imageDownloader=imageDownloader;
				}
		
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
		}
		
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return null;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.colles_row, null);	
			}
			
			SingleShotImageView image = (SingleShotImageView)convertView.findViewById(R.id.colles_row_image);
			
			// The shared cursor is moved to the requested row before any column is read.
			cur.moveToPosition(position);
			
			// Shield column first, then the first photo
			if(!cur.getString(CollaP.SHIELD_INDEX).equals("")){
				image.setVisibility(View.VISIBLE);
				imageDownloader.DisplayImage(cur.getString(CollaP.SHIELD_INDEX), image, true);
			}
			else{
				if(!cur.getString(CollaP.PHOTO1_INDEX).equals("")){
					image.setVisibility(View.VISIBLE);
					imageDownloader.DisplayImage(cur.getString(CollaP.PHOTO1_INDEX), image, true);
				}
				else{					
					image.setVisibility(View.GONE);
				}
			}
			
			
			
			TextView name = (TextView)convertView.findViewById(R.id.colles_row_textview);
			
			name.setText(cur.getString(CollaP.NAME_INDEX));
			// The value of column 0 of the current row is stored as the view's tag.
			convertView.setTag(cur.getString(0));
			
			return convertView;
		}
		
	}


	/**
	 * Failures to receive an ad are ignored, so the banner image is left as it is.
	 */
	@Override
	public void didFailToReceiveAd() {
	
		
	}


	@Override
	public void didReceiveAd() {
		
		

	}


	@Override
	protected void onDestroy() {
		// GA
		((AplecDelcaragolApplication) this.getApplication()).getTracker().dispatch();
		
		// The cursor is closed here only, so it stays open across pause and resume while the list
		// still reads from it.
		if(cursor != null)
			cursor.close();
		super.onDestroy();
	}

}
