package es.obdato.aplecdelcaragol.news;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivora.banner.AdNotification;
import com.brivora.banner.BrivoraBannerLib;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication;
import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.NewsPieceP;
import es.obdato.aplecdelcaragol.R;
import es.obdato.aplecdelcaragol.lazyDownloader.ImageLoader;

public class NewsActivity extends Activity implements AdNotification {

	
	////////////Brivora variables/////////
	private ImageLoader imageDownloader;

	private Cursor cursor;
	private BrivoraBannerLib bl;

	/**
	 * Banner donde se obtienen los resultados
	 */
	private android.widget.ImageView image;

	/**
	 * Estas son las constantes necesarias para poder acceder a los datos de
	 * Brivora:
	 * 
	 * publisherID --> Este será el ID de tu zona
	 * 
	 * mHandler --> Este es el Handler que utilizará la clase ya que nos permite
	 * actualizar la vista desde nuestro Thread
	 * 
	 * latitud, longitud --> Define donde quieres obtener el anuncio
	 * 
	 * image --> Ahora se pueden descargar tanto un banner como un popup, por ello
	 * la imagen obtenida se ha de pasar como parametro
	 */
	private final String publisherID = "acargol/home";
	private Handler mHandler = new Handler();
	// layout -> Layout el cual contiene el banner
	// bannerID -> identificador del banner
	// imgCerrarID -> identificador de la imagen que contiene el boton para cerrar
	// imgLoadingID -> identificador del recurso que hemos seleccionado para mostrar mientras se descarga el banner
	private int layout = R.id.relativeNews, bannerID = R.id.Banner, imgCerrarID = R.drawable.x, imgLoadingID = R.drawable.mobalooimg;
	private double longitud = 0, latitud = 0;
	
	
	private static final String TAG = "NewsActivity";
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.newsactivity);
        
        // Get tracker and set screen name.
	    ((AplecDelcaragolApplication)getApplication()).getTracker().trackPageView(AplecDelcaragolApplication.GOOGLE_ANALYTICS_CATEGORIA_NOTICIES);
	    
	    // Only API levels above 8 have StrictMode. Permitting everything lets work such as network
	    // access run on the main thread without the policy stopping it.
	    if (android.os.Build.VERSION.SDK_INT > 8) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
        
		////////////Brivora configuration/////////
		//Inicializamos la zona y el runnable
		
		try {

			// El primer paso siempre es crear el imageView donde se cargará la
			// imagen
			// y el segundo lanzar el Thread que descarga la imagen.
			// Esto se puede obviar si se está realizando un anuncio en full
			// screen
			this.image = (android.widget.ImageView) this
					.findViewById(R.id.Banner);
			// The banner setup runs in a posted Runnable, after the view is attached and laid out.
			// So bl stays null until then, and onPause must check it.
			this.image.post(new Runnable() {
						public void run() {

							bl = new BrivoraBannerLib(NewsActivity.this,
									publisherID, mHandler, longitud,
									latitud, image);

							// The listener is set before anuncio() so that the didReceiveAd and
							// didFailToReceiveAd callbacks can reach this activity.
							bl.setAdNotificationListener(NewsActivity.this);

							// Este método deve de llamarse en el caso de que modifiquemos el
							// ID por defecto en el xml
							// del imageView del popup o del banner ya que si no lo
							// hacemos, al cerrar el
							// popup daría un error o el banner no se mostraría.
							// Inserimos en la función los identificadores que hay en el
							// xml. En el layout solo
							// se esta modificando el recurso que se muestra mientras se
							// descarga el banner.
							// Estos parametros pueden no ser ids, se pueden poner valores
							// enteros que serán los que se utilizaran en las clases.
							// Es muy importantes que estos valore coinsidan con los que se
							// utilizan en el
							// xml
							bl.setIds(imgCerrarID, imgLoadingID, layout,
									bannerID);

							bl.anuncio();

						}

					});

		} catch (Exception ex) {
			// An exception thrown while the Runnable is being posted is only printed, and the list
			// below still loads. Failures inside run() are not caught here.
			ex.printStackTrace();
		}
		
		
		
		
        
        // Cargar el propio gestor de descargas de imagenes
        imageDownloader = ((AplecDelcaragolApplication)getApplication()).getImagedownloader();
        
        //Listview stuff
        
        cursor =  getContentResolver().query(
					NewsPieceP.CONTENT_URI,
					NewsPieceP.PROJECTION,
					null,
					null,
					"_id ASC");
        
        ListView myListview =(ListView) findViewById(R.id.news_listview);
        // The adapter reads rows straight from this cursor, so the cursor must stay open until
        // onDestroy closes it.
        myListview.setAdapter(new newsRowsAdapter(this, cursor,imageDownloader));
        
        myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0,
                                    View view,
                                    int position,
                                    long id)
            {
            	Intent detalles = new Intent(NewsActivity.this, NewsPieceDetailActivity.class);
            	// id is the row's _id as reported by the CursorAdapter, so the detail URI
            	// points at the same row, e.g. CONTENT_URI/5.
            	detalles.setData(ContentUris.withAppendedId(NewsPieceP.CONTENT_URI, id));
    			startActivityForResult(detalles,100);
            }
          });
       
	}
    
  //*****************************************************
  	// Filtro de la tecla atrás
  	//*****************************************************         
  	   
  	   @Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
  	    // Back finishes the activity explicitly, and the key event is still passed on to super.
  	    if(keyCode == KeyEvent.KEYCODE_BACK){
  	       finish();
  	    }
  	return super.onKeyDown(keyCode, event);
  	 }
  	   
  	
       @Override
       protected void onPause() {
       //borramos el banner
               if(bl != null){
                       // The banner's work is stopped on every pause, not only on exit.
                       bl.stopAll();
               }

               // Limpia la cache de imagenes del gestor de imagenes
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
       
       @Override
   	protected void onDestroy() {
    	 // Make sure dispatch is called before activity exit.
        ((AplecDelcaragolApplication)getApplication()).getTracker().dispatch();
        
       // The cursor can be null if the query returned none, hence the check.
       if(cursor!=null)cursor.close();
       super.onDestroy();
    }
       
       
       //cleendo el adaptador del listview
       
    	private class newsRowsAdapter extends CursorAdapter
    	{
    		private LayoutInflater mInflater;
    		private Cursor cur;
    		private final ImageLoader imageDownloader;
    		
    		public newsRowsAdapter(Context context, Cursor c,ImageLoader imageDownloader)
    		{
    			super(context,c);
    			this.mInflater = LayoutInflater.from(context);
    			cur=c;
    			this.imageDownloader = imageDownloader;	
    		}
    		
    		
    		/**
    		 * bindView and newView are left empty because getView is overridden and inflates and
    		 * binds the row itself.
    		 */
    		@Override
    		public void bindView(View view, Context context, Cursor cursor) {
    			
    		}

    		@Override
    		public View newView(Context context, Cursor cursor, ViewGroup parent) {
    			return null;
    		}
    		
    		@Override
    		public View getView(int aPosition, View aView, ViewGroup aParent) 
    		{

				
    			if (aView == null) {
                    aView = mInflater.inflate(R.layout.news_row,null);
                }	
    			
        			// The shared cursor is moved to the requested row before it is read. Column 1
    			// holds the title and column 0 the id used as the view tag, following the order of
    			// PROJECTION.
    			cur.moveToPosition(aPosition);
    			//pongo el titulo
    			TextView name = (TextView)aView.findViewById(R.id.news_row_textview);
    			name.setText(cur.getString(NewsPieceP.TITLE_INDEX));
    			aView.setTag(cur.getString(0));
    			return aView;
    		}
    	}


		public void didFailToReceiveAd() {
		}


		public void didReceiveAd() {
		}
    	

}
