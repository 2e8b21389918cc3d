/*
 * Fetches one banner ad at a time from a remote campaign endpoint, shows its image in a
 * host-supplied ImageView, and keeps re-fetching in a loop. anuncio starts a BackProcess, whose
 * doInBackground calls getBannerAd to parse the ad list into the shared AdInfo. onPostExecute then
 * downloads the image, plays an entry animation or a sound chosen by the ad's "in" value, sends
 * the impression ping and schedules the next refresh. Each refresh runs through recargaBanner,
 * which waits one more second and calls anuncio again while flagRefresh is true. Tapping the
 * banner opens the click URL in a full-screen WebView overlay with a loading image and a close
 * button; closing it removes the overlay and resumes the loop. The static timer, flagRefresh,
 * efecto and mpl are shared between the task, the click handlers and stopAll/restartAll, and
 * setIds must be called before anuncio.
 */
package com.brivora.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Used as a plain object built with the host's Context rather than started as an activity; every
 * view and resource it touches comes from that Context, which BackProcess casts to Activity.
 */
public class BrivoraBannerLib extends Activity  {
	
	/**
	 * Starts as this but is replaced by the constructor argument, so all views, resources and
	 * intents use the host's Context.
	 */
	private Context ctx=this;
	private Button cerrar;
	private String direccionFinal;
	private String direccionBrivora;
	private int imgCerrarID;
	private int imgLoadingID;
	private String efecto;
	private String publisherID;
	private String userAgent;
	/**
	 * Gates recargaBanner: while false, no further fetch is scheduled. It is cleared by an ad
	 * whose "out" value is "1", by opening the click page, and by stopAll, and set again by
	 * restartAll or by closing a page whose ad is not marked "out".
	 */
	public boolean flagRefresh=true;
	private double longitude;
	private double latitude;
	private ImageView imagen;
	/**
	 * Static, so all instances share it; each schedule replaces the reference, and the cancel
	 * calls elsewhere reach only the Timer assigned last.
	 */
	private static Timer timer;
	/**
	 * Display time in milliseconds for one ad; the refresh task fires at tiempo minus
	 * tiempoDeSalida, and recargaBanner adds one second, so a new fetch starts 25000 ms after
	 * display.
	 */
	private int tiempo=25000;
	/**
	 * View id given to the close button so onClick can tell it apart from the banner, whose id
	 * must equal bannerID.
	 */
	private int cerrarID=1;
	private int layID;
	private int bannerID;
	/**
	 * Timer callbacks run on the Timer's own thread, so every one posts its work through this
	 * handler to the thread that owns the views.
	 */
	private Handler mHandler;
	/**
	 * Holds the player for effect "11"; a new ad with that effect releases the previous player
	 * before creating another.
	 */
	public MediaPlayer mpl;
	/**
	 * Shared copy of the first parsed ad; its fields are set on success and its click and image
	 * fields are nulled on failure.
	 */
	private AdInfo ad=new AdInfo();

	public AdNotification getAdNotificationListener() {
		return adNotificationListener;
	}

	public void setAdNotificationListener(AdNotification adNotificationListener) {
		this.adNotificationListener = adNotificationListener;
	}

	private AdNotification adNotificationListener;
	
	/**
	 * The image view receives the ad bitmap and click listener; its id must match the bannerID
	 * passed to setIds for taps to open the page. The user agent is read once here and reused for
	 * the ad request and the image download.
	 */
	public BrivoraBannerLib(Context contexto, String publisher,Handler mHandler,double longitude, double latitude, ImageView image) {
		this.mHandler=mHandler;
		this.ctx = contexto;
		this.publisherID=publisher;
		this.userAgent=getUA(contexto);
		this.longitude=longitude;
		this.latitude=latitude;
		this.imagen=image;
	}
	
	/**
	 * Must be called before anuncio: BackProcess looks up layID in its field initializers, and the
	 * other ids pick the close and loading images and identify the banner in onClick.
	 */
	public void setIds(int imgCerrarID,int  imgLoadingID, int layID,int bannerID){
		this.imgCerrarID=imgCerrarID;
		this.imgLoadingID =imgLoadingID;
		this.layID=layID;
		this.bannerID=bannerID;
	}
	
	/**
	 * Each call builds a new task, since an AsyncTask can be executed only once.
	 */
	public void anuncio(){
		BackProcess process = createBackProcess(publisherID,ctx, longitude, latitude); 
		process.execute();
	}
	
	/**
	 * Reads the default WebView user agent; spaces become %20 here, and each caller turns them
	 * back into spaces before use.
	 */
	public String getUA(Context ct) {
		WebView webview = new WebView(ct);
        WebSettings webSettings = webview.getSettings();
        return webSettings.getUserAgentString().replaceAll(" ", "%20");
    }
	
	/**
	 * Runs on the background thread. It builds the request from the publisher id, location, device
	 * id, locale country and user agent, parses the response, and on any failure nulls the shared
	 * ad, schedules a retry through recargaBanner and notifies the listener.
	 */
	private List<AdInfo> getBannerAd(String pubID,Context ct,double longitude, double latitude){
    	String androidId=Settings.Secure.getString(ct.getContentResolver(), Settings.Secure.ANDROID_ID);
    	String pais = ct.getResources().getConfiguration().locale.getCountry();
    	String slon=Double.toString(longitude);
    	String slat=Double.toString(latitude);
    	
    	// Coordinates are sent without the decimal point and cut to eight characters when the
    	// original text is longer than eight. For example 40.416775 (nine characters) becomes
    	// 40416775, -3.7037902 becomes -3703790, and -3.70379 (eight characters) keeps all digits
    	// as -370379.
    	if(slon.length()>8)slon=slon.replace(".", "").substring(0,8);
    	else slon=slon.replace(".", "");
    	
    	if(slat.length()>8)slat=slat.replace(".", "").substring(0,8);
    	else slat=slat.replace(".", "");
    	
    	// Uri.encode escapes the user agent again after its spaces are restored, so the query
    	// carries a standard encoding.
    	String peticion="http://www.ads.example/campaigns/givemecatand.php?id="+Uri.encode(pubID)+"&longitude="+slon+"&latitude="+slat+"&format=banner"+"&os=android"+"&ua="+Uri.encode(userAgent.replaceAll("%20", " "))+"&ownid="+Uri.encode(androidId)+"&country="+Uri.encode(pais);
    	RssParserSax parser = new RssParserSax(peticion);
    	// Only the first element of the returned list is used anywhere in this class.
    	List<AdInfo> ads = parser.parse();

		try{
			if (ads!=null){
			    // An empty list throws here, which is caught below and handled as a failed fetch
			    // with a null result.
			    if(ads.get(0)!=null){
					adNotificationListener.didReceiveAd(); 
			        ad.setClickFinal(ads.get(0).getClickFinal());
			        ad.setClickBrivora(ads.get(0).getClickBrivora());
			        ad.setImage(ads.get(0).getImage());
			        ad.setPixel(ads.get(0).getPixel());
			        ad.setIn(ads.get(0).getIn());
			        ad.setOut(ads.get(0).getOut());
			        
			        // An "out" value of "1" turns off automatic refresh after this ad.
			        if (ads.get(0).getOut()!=null && ads.get(0).getOut().equals("1"))flagRefresh=false;		       	            		           
			    }else{
					ad.setClickFinal(null);
					ad.setClickBrivora(null);
					ad.setImage(null);
					recargaBanner();
					adNotificationListener.didFailToReceiveAd(); 
			    }		    
			}else{
				ad.setClickFinal(null);
				ad.setClickBrivora(null);
				ad.setImage(null);
				recargaBanner();
				adNotificationListener.didFailToReceiveAd(); 
			}
		}catch(Exception e){
			// On any exception the method returns null, so onPostExecute shows nothing and the
			// retry scheduled here is the only thing that continues the loop.
			adNotificationListener.didFailToReceiveAd(); 
			 recargaBanner();
             ads=null;
		}
		
        return ads;
    }
	
	private BackProcess createBackProcess(String pid,Context ctxt, double longitude, double latitude){	    
		return new BackProcess(pid, ctxt, longitude, latitude);
	}
    
	/**
	 * One fetch-and-display cycle; it also acts as click listener for the banner and the close
	 * button, so the overlay views it builds stay in its fields until the page is closed.
	 */
	private class BackProcess extends AsyncTask<Void, Void, Void> implements View.OnClickListener{
	    double latitude;
	    double longitude;
	    String pid;
	    Context ctxt;	    
	    RelativeLayout.LayoutParams closeParams;
	    RelativeLayout.LayoutParams fullParams;
	    int pixels;
	    ImageView fondo;
	    List<AdInfo> ads;	    
	    /**
	     * Created and looked up when the task is constructed, on the thread calling anuncio; the
	     * cast requires the Context to be an Activity and layID to be set already.
	     */
	    WebView mWebView=new WebView(ctx);
	    private int tiempoDeSalida=1000;
	    RelativeLayout rootLayout = (RelativeLayout) ((Activity) ctx).findViewById(layID);
	    /**
	     * Toast text shown when the sound for effect "11" fails to play.
	     */
	    private String error="No valid audio";
	    private int duracion=Toast.LENGTH_SHORT;
	  
	    private  BackProcess (String pid, Context ctxt,double longitude, double latitude) {
	        this.latitude=latitude;
	        this.longitude=longitude;
	        this.pid=pid;
	        this.ctxt=ctxt;
	    }    
	 
	    @Override
	    protected Void doInBackground(Void... params) {
	    	// Stores the list for onPostExecute, which runs on the UI thread after this returns.
	    	ads = getBannerAd(pid,ctxt,longitude,latitude);
	        return null;
	    }
	   
	    /**
	     * Set by the close button so the WebChromeClient stops a page that is still loading;
	     * cargaPagina clears it for each new page.
	     */
	    boolean stop=false;
	    /**
	     * A banner tap stops the pending refresh and opens the click page; a close tap removes the
	     * overlay views and restarts the refresh loop unless the ad is marked "out".
	     */
	    public void onClick(View v) { 
			if (v.getId()==bannerID) {        	     
				// Effect "11" refreshes on sound completion rather than by timer, so stopping the
				// sound is what halts its refresh.
				if("11".equals(efecto))mpl.stop();else if(timer!=null)timer.cancel();
				// Disabling the banner keeps further taps from opening a second overlay while the
				// page is shown.
				imagen.setEnabled(false);
				imagen.clearAnimation();
				cargaPagina();
				try{
		    		if("11".equals(efecto))mpl.stop();
		    	}catch(Exception e){}
			}else if(v.getId()==cerrarID){
				 // The ad's "out" value decides again whether refreshing resumes after closing,
				 // because cargaPagina cleared flagRefresh.
				 if("1".equals(ads.get(0).getOut())){
					 flagRefresh=false;
				 }else flagRefresh=true;
				 stop=true;
				 imagen.setEnabled(true);
				 rootLayout.removeView(mWebView);
				 rootLayout.removeView(cerrar);
				 rootLayout.removeView(fondo);
				 if(timer!=null)timer.cancel();
				 // Does nothing unless flagRefresh was just set true; otherwise the next fetch
				 // starts after one second.
				 recargaBanner();
			 }
	    }

	    /**
	     * Runs on the UI thread. When no ad arrived it does nothing here, because getBannerAd has
	     * already scheduled the retry.
	     */
	    @Override
	    public void onPostExecute(Void result) {
	    	if (ads!=null && ads.get(0)!=null){  		
	    		imagen.setOnClickListener(this);
				imagen.setEnabled(true);
				// CENTER stays in place if the download fails; FIT_XY replaces it only after a
				// bitmap is set.
				imagen.setScaleType(ImageView.ScaleType.CENTER); 
				 
				try {	    		
					 // Downloads the creative with the same user agent the ad request sent; an
					 // IOException is printed and the view keeps its previous image.
					 HttpURLConnection conn= (HttpURLConnection)new URL(ads.get(0).getImage()).openConnection();
					 conn.addRequestProperty("User-Agent", userAgent.replaceAll("%20", " "));
					 conn.setDoInput(true);
				     conn.connect();		    	   	    	
				     Bitmap bmImg = BitmapFactory.decodeStream(conn.getInputStream());
				     conn.disconnect();
				     imagen.setImageBitmap(bmImg);
				     imagen.setScaleType(ImageView.ScaleType.FIT_XY);
				     
				} catch (IOException e) {
				     e.printStackTrace();
				}
				
				// Kept in outer fields so cargaPagina, onClick and stopAll can read them after
				// this method returns.
				direccionFinal=ads.get(0).getClickFinal();
				direccionBrivora=ads.get(0).getClickBrivora();
				efecto=ads.get(0).getIn();
				imagen.setVisibility(View.VISIBLE);
				
				// Sin efecto indicado: se elige uno al azar entre 2 y 10
				if(efecto==null){
					Random r = new Random();
					// nextInt(9) yields 0 to 8, so adding 2 gives an effect from "2" to "10"; the
					// sound effect "11" is used only when the server sends it. A value outside "1"
					// to "11" matches no branch below, so no refresh timer is scheduled.
					efecto=r.nextInt(9)+2+"";
				}else if(efecto.equals("1") || efecto.equals("")){
					Random r = new Random();
					efecto=r.nextInt(9)+2+"";
				}		
				
				// Efecto de aparecer en fade
				if(efecto.equals("2")){
					AlphaAnimation alpha = new AlphaAnimation(0, 1);
					alpha.setDuration(1000);
					alpha.setFillAfter(true);
					alpha.reset();
					imagen.clearAnimation();
					imagen.startAnimation(alpha);
					imagen.setEnabled(true);
					// Every animated branch ends with this same task; with tiempo 25000 and
					// tiempoDeSalida 1000 it fires at 24000 ms and recargaBanner fetches the next
					// ad one second later.
					TimerTask task = new TimerTask() {
					               public void run() 
					               {
					                    mHandler.post(new Runnable() 
					                    {                                        
					                         public void run() 
					                         {                                                
					                        	 recargaBanner();
					                         }
					            		 }
											);
							    	}
								};
							
					timer = new Timer();
					timer.schedule(task, tiempo-tiempoDeSalida);							
				}
				
				// Efecto de aparecer rebotando
				else if(efecto.equals("3")){	    			
					// Drops the banner in from one parent height above over 500 ms; the six tasks
					// below then play a bounce of decreasing height at 500, 1000, 1400, 1900, 2300
					// and 2600 ms, each replacing the previous animation.
					TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, -1.0f,Animation.RELATIVE_TO_PARENT, 0.0f);	    			
					translate.setDuration(500);
					translate.setFillAfter(true);
					translate.reset();
					imagen.clearAnimation();
					imagen.startAnimation(translate);
					imagen.setEnabled(true);
					
					// Primer rebote de subida			
					TimerTask taskBote1 = new TimerTask() {
						public void run() 
						{
							mHandler.post(new Runnable() 
							{                                        
								public void run() 
								{  
									TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, -0.2f);	    			
									translate.setDuration(500);
									translate.setFillAfter(true);
									translate.reset();
									imagen.clearAnimation();
									imagen.startAnimation(translate);
								}
							});
						}
					};
					timer = new Timer();
					timer.schedule(taskBote1, 500);
					
					// Primer rebote de bajada					   
					TimerTask taskBote2 = new TimerTask() {
					    public void run() 
					    {
					    	mHandler.post(new Runnable() 
					    	{                                        
					    		public void run() 
					    		{  
					    			TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, -0.2f,Animation.RELATIVE_TO_PARENT, 0.0f);	    			
					    			translate.setDuration(400);
								    translate.setFillAfter(true);
								    translate.reset();
									imagen.clearAnimation();
									imagen.startAnimation(translate);		            		 
					    		}
					    	});
					    }
					};
					timer = new Timer();
					timer.schedule(taskBote2, 1000);
					
					// Segundo rebote de subida		
					TimerTask taskBote3 = new TimerTask() {
					    public void run() 
					    {
					    	mHandler.post(new Runnable() 
					    	{                                        
					    		public void run() 
					    			{  
					    				TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, -0.1f);	    			
					    				translate.setDuration(500);
										translate.setFillAfter(true);
										translate.reset();
										imagen.clearAnimation();
										imagen.startAnimation(translate); 
										  }
					    	});
					    }
					};
					timer = new Timer();
					timer.schedule(taskBote3, 1400);			   
					
					// Segundo rebote de bajada				   
					TimerTask taskBote4 = new TimerTask() {
					    public void run() 
					    {
					    	mHandler.post(new Runnable() 
							{                                        
								public void run() 
								{  
									TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, -0.1f,Animation.RELATIVE_TO_PARENT, 0.0f);	    			
									translate.setDuration(400);
									translate.setFillAfter(true);
									translate.reset();
									imagen.clearAnimation();
									imagen.startAnimation(translate);
								}
							});
					    }
					};
					timer = new Timer();
					timer.schedule(taskBote4, 1900);
					
					// Tercer rebote de subida				
					TimerTask taskBote5 = new TimerTask() {
					    public void run() 
					    {
					    	mHandler.post(new Runnable() 
					    	{                                        
					    		public void run() 
					    		{  
					    			TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, -0.03f);	    			
					    			translate.setDuration(300);
								    translate.setFillAfter(true);
								    translate.reset();
								    imagen.clearAnimation();
								    imagen.startAnimation(translate);
					    		}
					    	});
					    }
					};
					timer = new Timer();
					timer.schedule(taskBote5, 2300);		    			
					   
					// Tercer rebote de bajada					    			
					TimerTask taskBote6 = new TimerTask() {
						public void run() 
						{
							mHandler.post(new Runnable() 
							{                                        
								public void run() 
								{  
									TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, -0.03f,Animation.RELATIVE_TO_PARENT, 0.0f);	    			
									translate.setDuration(300);
									translate.setFillAfter(true);
									translate.reset();
									imagen.clearAnimation();
									imagen.startAnimation(translate);
								}
							});
						}
					};
					timer = new Timer();
					timer.schedule(taskBote6, 2600);		 				    			
				   
			    	// Metodo de recarga de publicidad				    				    			
					TimerTask  task = new TimerTask()
					{	                		  
						public void run() 
						{
							mHandler.post(new Runnable() 
							{                                        
								public void run() 
								{                                                
									recargaBanner();
								}
							});
						}
					};					    			 
					timer = new Timer();
					timer.schedule(task, tiempo-tiempoDeSalida);	    			
				}
				
				// Efecto de aparecer haciendo zoom
				else if(efecto.equals("4")){	    			
					// Shrinks the banner to nothing while it slides down from above over 600 ms;
					// the task at 600 ms then scales it back up from zero to full size.
					AnimationSet sa = new AnimationSet(true);
					ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);	    			
					scale.setDuration(600);
					scale.setFillAfter(true);
					scale.reset();	    			
					TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, -1.0f,Animation.RELATIVE_TO_PARENT, 0.0f);	    			
					translate.setDuration(600);
					translate.setFillAfter(true);
					translate.reset();	    			
					sa.addAnimation(scale);
					sa.addAnimation(translate); 	    			
					// start and startNow only set the set's start time; startAnimation below is
					// what attaches it to the view.
					sa.start();
					sa.startNow();   
					imagen.startAnimation(sa);
					imagen.setEnabled(true);		    			
					     
					// Escalado de vuelta a tamaño completo
					TimerTask bote = new TimerTask() {
					    public void run() 
					    {
					    	mHandler.post(new Runnable() 
					    	{                                        
					    		public void run() 
					    		{  
					    			ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);	    			
					    			scale.setDuration(600);
								    scale.setFillAfter(true);
								    scale.reset();
								    imagen.clearAnimation();
								    imagen.startAnimation(scale);
					    		}
					    	});
					         
					    }
					};
					timer = new Timer();
					timer.schedule(bote, 600);   			    			
					   
			    	// Metodo de recarga de publicidad				    			
					TimerTask  task = new TimerTask()
					{	                		   
						public void run() 
						{
							mHandler.post(new Runnable() 
							{                                        
								public void run() 
								{                                                
									recargaBanner();
								}
							});
						}
					};					    			 
					timer = new Timer();
					timer.schedule(task, tiempo-tiempoDeSalida);	    			
				}
				
				// Efecto de aparecer desplazandose ligeramente hacia arriba
				else if(efecto.equals("5")){	    			
					// Slides up from a tenth of the parent height below its place over one second.
					TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.1f,Animation.RELATIVE_TO_PARENT, 0.0f);					    			
					translate.setDuration(1000);
					translate.setFillAfter(true);
					translate.reset();
					imagen.clearAnimation();
					imagen.startAnimation(translate);
					imagen.setEnabled(true);
					   
					TimerTask  task = new TimerTask()
					{
						public void run() 
						{
							mHandler.post(new Runnable() 
							{                                        
								public void run() 
								{                                                
									recargaBanner();
								}
							});
						}
					};		
					   
					timer = new Timer();
					timer.schedule(task, tiempo-tiempoDeSalida);
				}
				
				// Sin animacion de entrada
				else if(efecto.equals("6")){	 				   		
					// No animation; only the refresh timer is scheduled.
					imagen.setEnabled(true);
					TimerTask  task = new TimerTask()
					{
						public void run() 
						{
							mHandler.post(new Runnable() 
							{                                        
								public void run() 
								{                                                
									recargaBanner();
								}
							});
						}
					};		
					   
					timer = new Timer();
					timer.schedule(task, tiempo-tiempoDeSalida);
				}	   	    			
				
				// Efecto de aparecer disparado desde izquierda
				else if(efecto.equals("7")){	    			
					// Slides in from one parent width to the left over one second.
					TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f);	    		
					translate.setDuration(1000);
					translate.setFillAfter(true);
					translate.reset();
					imagen.clearAnimation();
					imagen.startAnimation(translate);
					imagen.setEnabled(true);
					   
					TimerTask  task = new TimerTask()
					{
						public void run() 
						{
							mHandler.post(new Runnable() 
							{                                        
								public void run() 
								{                                                
									recargaBanner();
								}
							});
						}
					};	    			   
					timer = new Timer();
					timer.schedule(task, tiempo-tiempoDeSalida);
				}
				
				// Efecto de aparecer rotando
				else if(efecto.equals("8")){	    			
					// Rotates from 90 degrees back to 0 around the view's top-left corner, the
					// default pivot of this constructor.
					RotateAnimation rotate = new RotateAnimation(90f, 0f);	    			 	    		
					rotate.setDuration(1000);
					rotate.setFillAfter(true);
					rotate.reset();
					imagen.clearAnimation();
					imagen.startAnimation(rotate);
					imagen.setEnabled(true);
					 
					TimerTask  task = new TimerTask()
					{	                		  
						public void run() 
						{
							mHandler.post(new Runnable() 
							{                                        
								public void run() 
								{                                                
									recargaBanner();
								}
							});
						}
					};			    			    				    			      		
					timer = new Timer();
					timer.schedule(task, tiempo-tiempoDeSalida);
				}
				
				// Efecto de aparecer con zoom desde la imagen 0 a 1
				else if(efecto.equals("9")){					    			
					// Grows from zero to full size around the view's centre over one second.
					ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);	    			
					scale.setDuration(1000);
					scale.setFillAfter(true);
					scale.reset();
					imagen.clearAnimation();
					imagen.startAnimation(scale);
					imagen.setEnabled(true);
					   
					TimerTask  task = new TimerTask()
					{	                		   
						public void run() 
						{
							mHandler.post(new Runnable() 
							{                                        
								public void run() 
								{                                                
									recargaBanner();
								}
							});
						}
					};				    			     				    			   
					timer = new Timer();
					timer.schedule(task, tiempo-tiempoDeSalida);
				} 		
				
				// Efecto de aparecer disparado desde la esquina inferior derecha al centro
				else if(efecto.equals("10")){				    			
					// Slides in diagonally from one parent width right and one parent height down.
					TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 1.0f,Animation.RELATIVE_TO_PARENT, 0.0f);
					translate.setDuration(1000);
				    translate.setFillAfter(true);
				    translate.reset();
					imagen.setEnabled(true);
					imagen.clearAnimation();
				    imagen.startAnimation(translate);
				    
					TimerTask  task = new TimerTask()
					{
						public void run() 
						{
							mHandler.post(new Runnable() 
							{                                        
								public void run() 
								{                                                
									recargaBanner();
								}
							});
						}
					};
					timer = new Timer();
					timer.schedule(task, tiempo-tiempoDeSalida);
				}
				
				// Efecto de reproducir un sonido
				else if(efecto.equals("11")){	    			
					// Plays the ad's resource as sound; no timer is used, and the next fetch is
					// scheduled when playback completes.
					imagen.setEnabled(true);
					if(mpl!=null)mpl.release();
					mpl = new MediaPlayer();
					mpl.setOnCompletionListener( 
							new MediaPlayer.OnCompletionListener()
					{
						// Completion is reported off the view thread, so the refresh is posted
						// through the handler.
						public void onCompletion( MediaPlayer mediaPlayer) {
							
							mHandler.post(new Runnable() 
							{                                        
								public void run() 
								{                                                
									recargaBanner();
									mpl.stop();						                                   	
								}
							});
						}
					});
							
					mpl.setOnErrorListener( 
							new MediaPlayer.OnErrorListener() 
					{			       
						// Returning false lets MediaPlayer also call the completion listener,
						// which schedules the refresh.
						public boolean onError(MediaPlayer mp, int what, int extra) {
																   	    
							Toast toast = Toast.makeText(ctxt, error, duracion); 
							toast.show();
							mpl.stop();
							return false;
						}
					});
							
					// Playback starts only once preparation finishes, since prepareAsync returns
					// before the player is ready.
					mpl.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
					{
						@Override
						public void onPrepared(MediaPlayer mp)
						{	        	    		
							mHandler.post(new Runnable() 
							{                                        
								public void run() 
								{
									imagen.setVisibility(View.VISIBLE);
									mpl.start();
								}
							});
						}
					});	    			 
					// Prepared in the background; the listener above starts the sound.
					try {
						// A setup IOException is only printed, so no sound plays and nothing from
						// this branch schedules a refresh.
						mpl.setDataSource(ctx, Uri.parse(ads.get(0).getResource().trim()));
						mpl.prepareAsync();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Sends the impression ping for every displayed ad, whatever effect ran; an absent
				// pixel becomes an empty string, which ping skips.
				String pixel="";				
				if(ads.get(0).getPixel()!=null)pixel=ads.get(0).getPixel().trim();	    		
				ping(pixel);
			}
	    }	
	 	
		/**
		 * Fires a GET at a tracking URL and discards the response; any failure is swallowed, and
		 * the stream and connection are closed in finally whether or not it succeeded.
		 */
		private void ping(String url){	      
			if(url!=null && !url.equals("")){        	
				HttpURLConnection connection = null;
				InputStream in = null;
				try {		
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod("GET");
					connection.setConnectTimeout(10000);
					// The request is sent once the response stream is opened; nothing is read from
					// it.
					connection.connect();	 
					in = connection.getInputStream();	
				}catch (Exception e) {		     				   		 
				}finally{ 
					if(in!=null){
						try{
							in.close();
						}catch(IOException e){}
					}
					if(connection!=null)connection.disconnect();
				}          
	      }
	 	}
		 
		/**
		 * Builds the full-screen click overlay: a new WebView, a loading image over it and a close
		 * button on top, added in that order so the close button stays above both.
		 */
		private void cargaPagina(){ 	            		        		
			// Stops the refresh loop while the page is open; closing the overlay decides whether
			// it restarts.
			flagRefresh=false;	      		
			stop=false;	    		
			if(timer!=null)timer.cancel(); 		    		
			// A fresh WebView per click, so the close handler removes exactly the view added here.
			mWebView=new WebView(ctx);		    		
			mWebView.clearCache(true);		    				    			
			fondo=new ImageView(ctx); 
			fondo.setBackgroundResource(imgLoadingID);	    				    			
			float dp = 40f;
			DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
			// Converts 40 dp to pixels with rounding; at density 2.0 that is 2.0 * 40 + 0.5 =
			// 80.5, cast to 80.
			pixels = (int) (metrics.density * dp + 0.5f);				    					    				    			
			cerrar=new Button(ctx);
			cerrar.setId(cerrarID);   
			cerrar.setBackgroundResource(imgCerrarID);
			cerrar.setOnClickListener(this); 
	    			 				    			   
			cerrar.setEnabled(true);
			cerrar.setVisibility(View.VISIBLE);
			// The close button is a 40 dp square in the top-right corner; the WebView and loading
			// image fill the layout.
			closeParams = new RelativeLayout.LayoutParams(pixels,pixels);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			fullParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
	    			    
			rootLayout.addView(mWebView,fullParams);				    		
			rootLayout.addView(fondo,fullParams);
			rootLayout.addView(cerrar,closeParams);	    						    			
			// Tracks redirects so the loading image is removed and the click ping sent only once a
			// page finishes without a pending redirect.
			mWebView.setWebViewClient(new WebViewClient() {
			        	 
				// redirect marks a URL change that arrived mid-load; loadingFinished is cleared by
				// onPageStarted and set again by onPageFinished when no redirect is pending.
				boolean redirect = false;
			    boolean loadingFinished = true;	        	
			    @Override        
			    public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {  	            	 
			        if (!loadingFinished) {
			            redirect = true;	                
			        }	        	           
			        // Links containing "google" or "market" leave the overlay and open through an
			        // ACTION_VIEW intent; flagRefresh stays false here, so refreshing resumes only
			        // through restartAll.
			        if (urlNewString.contains("google") || urlNewString.contains("market")) {
			        	rootLayout.removeView(mWebView);
			        	rootLayout.removeView(cerrar);
			        	rootLayout.removeView(fondo);
			        	Uri uri = Uri.parse(urlNewString);
			        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        	ctxt.startActivity(intent);
			        }else{
			        	// Other links load in the same WebView, and returning true tells it the
			        	// load has been handled here.
			        	view.loadUrl(urlNewString);
			        }
			        return true;        
			    }
			            
			    @Override
			    public void onPageStarted(WebView view, String url, Bitmap favicon){	            	
			        loadingFinished = false;
			    }
			                 
			    @Override
			    public void onPageFinished(WebView view, String url) {	    
			    	// A finish after a redirect does not count as done; the final page's own
			    	// finish sets loadingFinished.
			    	if(!redirect){
			    		loadingFinished = true;	            	
			    	}	
			    	// On the first clean finish zoom is enabled, the loading image is removed and
			    	// the click tracking URL is pinged; later clean finishes repeat this.
			    	if(loadingFinished && !redirect)
			    	{      		        
			    		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);       
			    		mWebView.getSettings().setBuiltInZoomControls(true);	            		
			    		rootLayout.removeView(fondo);
			    		ping(direccionBrivora);	            		
				    }else if(url.contains("google") || url.contains("market")){
				    	// Keeps the redirect mark for store links so their finish never triggers
				    	// the click ping; any other URL clears it for the next page.
				    	redirect=true;
				    }else redirect = false;
				}
			});
	    			 
			mWebView.setWebChromeClient(new WebChromeClient() {		    	 
				// Checked on every progress update, so a close tap halts a page that is still
				// loading.
				public void onProgressChanged(WebView view, int progress) {		    		 	                
					if(stop){
						view.stopLoading();
				    }
				}
			});	    			
			// Loads the ad's final click URL saved in onPostExecute.
			mWebView.loadUrl(direccionFinal);     	
	    }
	    
	} 
	
	/**
	 * Pauses the banner: stops the sound of effect "11", then disables refresh and cancels the
	 * pending timer. Any exception, such as efecto being null before the first ad, is ignored so
	 * the finally part always runs.
	 */
	public void stopAll(){
		try{
			if(efecto.equals("11"))mpl.stop();
		}catch(Exception e){
		}finally{
			flagRefresh=false;
			// The pending refresh is cancelled too, so a restart after the pause runs one cycle.
			if(timer!=null)timer.cancel();
		}
	}
	
	//Reanuda el banner que stopAll ha parado
	public void restartAll(){
		// Acts only when refreshing is off, so calling it while the loop runs does not start a
		// second fetch chain; it fetches at once rather than waiting for a timer.
		if(!flagRefresh){
			flagRefresh=true;
			anuncio();
		}
	}
	
	//Recarga el banner o anuncio
	 private void recargaBanner(){
		 // Each call replaces the shared timer and schedules one fetch after 1000 ms on the
		 // handler's thread; nothing is scheduled while flagRefresh is false.
		 if(flagRefresh){
		    	TimerTask  task = new TimerTask()
				{
		    		public void run() 
		    		{
		    			mHandler.post(new Runnable() 
								
		    			{                                        
		    				public void run() 
		    				{                                                
		    					anuncio();
		    				}
		    			});
					}
				};	            	 	
		    	timer = new Timer();	     		
		    	timer.schedule(task, 1000);
		    }
	 }

}
