package es.obdato.aplecdelcaragol;

import android.app.Application;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import es.obdato.aplecdelcaragol.lazyDownloader.ImageLoader;
import es.obdato.aplecdelcaragol.utils.Utils;

import java.io.File;

/**
 * Application object holding shared constants, content provider contracts and the image loader and
 * tracker.
 */
public class AplecDelcaragolApplication extends Application {
    public static final String TAG = "es.obdato.aplecdelcaragol";
    
    // Identificadors que s'enviaran desde el broadcast receiver per enviar el resultat segons si s'ha produit algun error o no
    public static final int STATE_OK = 1;
    /**
     * Sent through the broadcast receiver when an operation ended in error; STATE_OK marks
     * success.
     */
    public static final int STATE_KO = 0;
    
    // Constantes para el splashcreen
    public static final int SPLASH_TIME = 3000;
    
    //Constantes Pickers
    public static final String PATH_PHOTOS = "aplecphotos";
    
    //Constantes Url
    public static final String URL_SERVER = "http://festival.example";
    /**
     * Base address of the second backend, distinct from URL_SERVER.
     */
    public static final String URL_SERVER_IWS = "http://backend.example";
        
    
    // clau de l'extra amb el messenger
    public static final String EXTRA_MESSENGER = "es.obdato.aplec.EXTRA_MESSENGER";
    
    //constant per a les preferencies 
    public static final String PREFS_CONSTANT = "prefs_constant";

    //constant per a les preferencies  
    public static final String PREFS_FIRST_TIME_START_APP = "first_time_start_app";
    
    //constant per a les preferencies de la versio actual de l'aplicacio
    public static final String PREFS_VERSION_CODE_APP = "version_code_app";
    
    //carpeta de la cache d'imatges a la sdcard
    public static final String CACHE_DIR = "es.obdato.apleccargol";
    /**
     * Definició del elements de la BBDD
     * */
    
    /**
     * Definició del column news
     * */
    public static final class NewsPieceP implements BaseColumns {
    /**
     * Contract class for the news table; only constants, so it cannot be instantiated.
     */
    private NewsPieceP() {}
    /**
     * Must match the authority declared for the news provider, or CONTENT_URI will not resolve.
     */
    public static final String AUTHORITY = "es.obdato.aplecdelcaragol.newspiece";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                                                    + "/news");
    /**
    * The MIME type of {@link #CONTENT_URI} providing a directory of news.
    */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
    + "/es.obdato.aplecdelcaragol.newspiece";

    /**
        * The MIME type of a {@link #CONTENT_URI} sub-directory of a single news piece.
        */
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
        + "/es.obdato.aplecdelcaragol.news";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";

        
    /**
        * The title of the news piece
        * <P>Type: TEXT NOT NULL</P>
         */
    public static final String TITLE = "title";
        
    /**
        * The link
        * <P>Type: TEXT NOT NULL</P>
    */
    public static final String LINK = "link";
    
    /**
     * The description
     * <P>Type: TEXT NOT NULL</P>
     */
    public static final String DESCRIPTION = "description";
    
    /**
     * The publication date
     * <P>Type: TEXT NULL</P>
    */
    public static final String  PUBDATE= "pubDate";
        
        
    /**
        * The creator
        * <P>Type: TEXT NULL</P>
        */
    public static final String CREATOR = "creator";
        
    /**
     * Both columns are nullable text in the news table.
     */
    public static final String ENCLOSURE = "enclosure";
    public static final String PATH_IMAGE = "pathImage";

    /**
     * The index of the title column
     */
    public static final int TITLE_INDEX = 1;

    /**
     * The index of the link column
     */
    public static final int LINK_INDEX = 2;

    /**
     * The index of the description column
     */
    public static final int DESCRIPTION_INDEX = 3;

    /**
     * The index of the pubDate column
     */
    public static final int PUBDATE_INDEX = 4;
        
    /**
     * The index of the creator column
     */
    public static final int CREATOR_INDEX = 5;
    
    /**
     * The index of the enclosure column
     */
    public static final int ENCLOSURE_INDEX = 6;
    
    /**
     * Index of pathImage in PROJECTION; each index constant must equal its column's position
     * there, with _ID at 0.
     */
    public static final int PATH_IMAGE_INDEX = 7;

    /**
     * A projection of all columns in the news table
     */
    public static final String[] PROJECTION = new String[] {
        _ID,
        TITLE,
        LINK,
        DESCRIPTION,
        PUBDATE,
        CREATOR,
        ENCLOSURE,
        PATH_IMAGE
        
    };
    }
    
    /**
     * Definició del column infrastructures
     * */
    public static final class InfrastructureP implements BaseColumns {
        /**
         * Contract class for the infrastructures table.
         */
        private InfrastructureP() {}
        /**
         * Must match the provider authority declared for infrastructures.
         */
        public static final String AUTHORITY = "es.obdato.aplecdelcaragol.infrastructure";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                                                        + "/infrastructures");

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of infrastructures.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
        + "/es.obdato.aplecdelcaragol.infrastructure";

        /**
            * The MIME type of a {@link #CONTENT_URI} sub-directory of a single infrastructure.
            */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/es.obdato.aplecdelcaragol.infrastructures";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        /**
         * The Id of the infrastructure in the server database
         *<P>Type: TEXT NOT NULL</P>
         */
        public static final String IDINFRASTRUCTURE = "idinfrastructure";

        /**
            * The name of the infrastructure
            * <P>Type: TEXT NOT NULL</P>
             */
        public static final String NAME = "name";

        /**
         * La latitud
         * <P>Type: TEXT NULL</P>
         */
        public static final String LATITUDE = "latitude";
        
        /**
         * La longitud
         * <P>Type: TEXT NOT NULL</P>
         */
        public static final String LONGITUDE = "longitude";
        
        /**
         * La data de publicacio
         * <P>Type: TEXT NULL</P>
        */
        public static final String PUBLISHED = "published";
            
            
        /**
         * La data de modificacio
            * <P>Type: TEXT NULL</P>
            */
        public static final String MODIFIEDDATE = "modifieddate";

        /**
         * A projection of all columns in the infrastructures table
         */
        public static final String[] PROJECTION = new String[] {
            _ID,
            IDINFRASTRUCTURE,
            NAME,
            LATITUDE,
            LONGITUDE,
            PUBLISHED,
            MODIFIEDDATE,
           
            
        };

        /**
         * The index of the idinfrastructure column
         */
        public static final int ID_INFRASTRUCTURE_INDEX = 1;

        /**
         * The index of the name column
         */
        public static final int NAME_INDEX = 2;

        /**
         * The index of the latitude column
         */
        public static final int LATITUDE_INDEX = 3;

        /**
         * The index of the longitude column
         */
        public static final int LONGITUDE_INDEX = 4;

            
        /**
         * The index of the published column
         */
        public static final int PUBLISHED_INDEX = 5;
        
        /**
         * The index of the modifieddate column
         */
        public static final int MODIFIEDDATE_INDEX = 6;
            
          /**
         * Status normal
         * Type: INTEGER
         */
        public static final int STATUS_NORMAL = 0;
        
        /**
         * Status modified
         * Type: INTEGER
         */
        public static final int STATUS_MODIFIED = 1;
        /**
         * Status deleted
         * Type: INTEGER
         */
        public static final int STATUS_DELETED = 2;
        
        /**
         * Status no present in server
         * Type: INTEGER
         */
        public static final int STATUS_NO_PRESENT_IN_SERVER = 3;
    }
    
    /**
     * Definició del column colles
     * */
    public static final class CollaP implements BaseColumns {
        /**
         * Contract class for the colles table.
         */
        private CollaP() {}
        /**
         * Must match the provider authority declared for colles.
         */
        public static final String AUTHORITY = "es.obdato.aplecdelcaragol.colla";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                                                        + "/colles");

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of colles.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
        + "/es.obdato.aplecdelcaragol.colla";

        /**
            * The MIME type of a {@link #CONTENT_URI} sub-directory of a single colla.
            */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/es.obdato.aplecdelcaragol.colles";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        /**
         * The Id of colla in the serve database
         * <P>Type: TEXT NOT NULL</P>
         */
        public static final String ID_COLLA = "idColla";

        /**
            * El nom de la colla
            * <P>Type: TEXT NOT NULL</P>
             */
        public static final String NAME = "name";

        /**
         * La data de fundacio
         * <P>Type: TEXT NOT NULL</P>
         */
        public static final String FOUNDEDIN = "foundedin";
        
        /**
         * El president de la colla
         * <P>Type: TEXT NOT NULL</P>
        */
        public static final String PRESIDENT = "president";
            
            
        /**
         * El seu escut
            * <P>Type: TEXT NULL</P>
            */
        public static final String SHIELD = "shield";
        
         /**
         * Descripció de la colla
         * <P>Type: TEXT NOT NULL</P>
         */
        public static final String DESCRIPTION = "description";
        
        /**
         * La seva historia
         * <P>Type: TEXT NOT NULL</P>
         */
        public static final String HISTORY = "history";
        
        /**
         * Les seves fotographies
         * <P>Type: TEXT NOT NULL</P>
         */
        public static final String PHOTO1 = "photo1";
        
        /**
         * Les seves fotographies
         * <P>Type: TEXT NULL</P>
         */
        public static final String PHOTO2 = "photo2";
        
        /**
         * Les seves fotographies
         * <P>Type: TEXT NULL</P>
         */
        public static final String PHOTO3 = "photo3";
        
        /**
         * Les seves fotographies
         * <P>Type: TEXT NOT NULL</P>
         */
        public static final String PHOTO4 = "photo4";
        
        /**
         * Les seves fotographies
         * <P>Type: TEXT NOT NULL</P>
         */
        public static final String PHOTO5 = "photo5";

        /**
         * Location and date columns; the table creates latitude NOT NULL and longitude nullable.
         */
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String PUBLISHED = "published";
        public static final String MODIFIEDDATE = "modifieddate";
        
        /**
         * votes is nullable text; voted defaults to '0' when created.
         */
        public static final String VOTES = "votes";
        public static final String VOTED = "voted";

        /**
         * A projection of all columns in the colles table
         */
        public static final String[] PROJECTION = new String[] {
            _ID,
            ID_COLLA,
            NAME,
            FOUNDEDIN,
            PRESIDENT,
            SHIELD,
            DESCRIPTION,
            HISTORY,
            PHOTO1,
            PHOTO2,
            PHOTO3,
            PHOTO4,
            PHOTO5,
            LATITUDE,
            LONGITUDE,
            PUBLISHED,
            MODIFIEDDATE,
            VOTES,
            VOTED,
            
        };
        
        
        /**
         * The index of the idColla column
         */
        public static final int ID_COLLA_INDEX = 1;
        
        /**
         * The index of the name column
         */
        public static final int NAME_INDEX = 2;

        /**
         * The index of the foundedin column
         */
        public static final int FOUNDEDIN_INDEX = 3;

        /**
         * The index of the president column
         */
        public static final int PRESIDENT_INDEX = 4;

        /**
         * The index of the shield column
         */
        public static final int SHIELD_INDEX = 5;

            
        /**
         * The index of the description column
         */
        public static final int DESCRIPTION_INDEX = 6;
        
        /**
         * The index of the history column
         */
        public static final int HISTORY_INDEX = 7;
        
        /**
         * Positions 8 to 12 follow PHOTO1..PHOTO5 in PROJECTION; adding a column earlier shifts
         * all of them.
         */
        public static final int PHOTO1_INDEX = 8;
        
        /**
         * The index of the photo2 column
         */
        public static final int PHOTO2_INDEX = 9;
        
        /**
         * The index of the photo3 column
         */
        public static final int PHOTO3_INDEX = 10;
        
        /**
         * The index of the photo4 column
         */
        public static final int PHOTO4_INDEX = 11;
        
        /**
         * The index of the photo5 column
         */
        public static final int PHOTO5_INDEX = 12;
        
        /**
         * Positions 13 to 16 must match latitude, longitude, published and modifieddate in
         * PROJECTION.
         */
        public static final int LATITUDE_INDEX = 13;
        public static final int LONGITUDE_INDEX = 14;
        
        /**
         * These two indexes are read by position, so they change if PROJECTION is reordered.
         */
        public static final int PUBLISHED_INDEX = 15;
        public static final int MODIFIEDDATE_INDEX = 16;
        
        /**
         * The index of the votes column
         */
        public static final int VOTES_INDEX = 17;
        /**
         * The index of the voted column
         */
        public static final int VOTED_INDEX = 18;
        
          /**
         * Status normal
         * Type: INTEGER
         */
        public static final int STATUS_NORMAL = 0;
        
        /**
         * Status modified
         * Type: INTEGER
         */
        public static final int STATUS_MODIFIED = 1;
        /**
         * Status deleted
         * Type: INTEGER
         */
        public static final int STATUS_DELETED = 2;
        
        /**
         * Status no present in server
         * Type: INTEGER
         */
        public static final int STATUS_NO_PRESENT_IN_SERVER = 3;
    }
    
    
    /**
     * Definició del column events
     * */
    public static final class EventP implements BaseColumns {
        /**
         * Contract class for the events table.
         */
        private EventP() {}
        /**
         * Must match the provider authority declared for events.
         */
        public static final String AUTHORITY = "es.obdato.aplecdelcaragol.event";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                                                        + "/events");

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of events.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
        + "/es.obdato.aplecdelcaragol.event";

        /**
            * The MIME type of a {@link #CONTENT_URI} sub-directory of a single event.
            */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/es.obdato.aplecdelcaragol.events";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        /**
         * Column names must match those used in DatabaseHelper; hour, organize, place, latitude,
         * published and modifieddate are nullable there.
         */
        public static final String ID_ACTE = "idacte";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String DAY = "day";
        public static final String HOUR = "hour";
        public static final String ORGANIZE = "organize";
        public static final String COLLABORATES = "collaborates";
        public static final String PLACE = "place";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String PUBLISHED = "published";
        public static final String MODIFIEDDATE = "modifieddate";

        /**
         * A projection of all columns in the events table
         */
        public static final String[] PROJECTION = new String[] {
            _ID,
            ID_ACTE,
            NAME,
            DESCRIPTION,
            DAY,
            HOUR,
            ORGANIZE,
            COLLABORATES,
            PLACE,
            LATITUDE,
            LONGITUDE,
            PUBLISHED,
            MODIFIEDDATE
           
        };
        
        
        /**
         * The index of the id column
         */
        public static final int ID_ACTE_INDEX = 1;

        /**
         * The index of the name column
         */
        public static final int NAME_INDEX = 2;

        /**
         * The index of the description column
         */
        public static final int DESCRIPTION_INDEX = 3;

        /**
         * The index of the day column
         */
        public static final int DAY_INDEX = 4;
        
        /**
         * The index of the hour column
         */
        public static final int HOUR_INDEX = 5;
        
        /**
         * The index of the organize column
         */
        public static final int ORGANIZE_INDEX = 6;

        
        /**
         * The index of the collaborates column
         */
        public static final int COLLABORATES_INDEX = 7;
    
            
        /**
         * The index of the place column
         */
        public static final int PLACE_INDEX = 8;
        
        /**
         * The index of the latitude column
         */
        public static final int LATITUDE_INDEX = 9;
        
        /**
         * The index of the longitude column
         */
        public static final int LONGITUDE_INDEX = 10;
        
        /**
         * The index of the published column
         */
        public static final int PUBLISHED_INDEX = 11;
        
        /**
         * The index of the modifieddate column
         */
        public static final int MODIFIEDDATE_INDEX = 12;
    
        
            
          /**
         * Status normal
         * Type: INTEGER
         */
        public static final int STATUS_NORMAL = 0;
        
        /**
         * Status modified
         * Type: INTEGER
         */
        public static final int STATUS_MODIFIED = 1;
        /**
         * Status deleted
         * Type: INTEGER
         */
        public static final int STATUS_DELETED = 2;
        
        /**
         * Status no present in server
         * Type: INTEGER
         */
        public static final int STATUS_NO_PRESENT_IN_SERVER = 3;
    }
    
    /**
     * Estos datos son para Google Analytics
     * */
    public static final String GOOGLE_ANALYTICS_CATEGORIA_HISTORY = "/app_history_section";
    /**
     * Section names reported to Analytics; changing them splits the historical counts.
     */
    public static final String GOOGLE_ANALYTICS_CATEGORIA_MAPA = "/app_map_section";
    public static final String GOOGLE_ANALYTICS_CATEGORIA_PROGRAMA = "/app_progrma_section";
    public static final String GOOGLE_ANALYTICS_CATEGORIA_COLLES = "/app_colles_section";
    public static final String GOOGLE_ANALYTICS_CATEGORIA_NOTICIES = "/app_news_section";
    public static final String GOOGLE_ANALYTICS_CATEGORIA_SOBRE = "/app_about_section";
    public static final String GOOGLE_ANALYTICS_CATEGORIA_TWITTER = "/app_twitter_section";
    
    /*_----------   ATRIBUTOS   -----------*/
    /**
     * Atributos de la aplicacion
     * */
    private static AplecDelcaragolApplication singleton; 

    /**
     * Returns the static singleton, set in onCreate.
     */
    public AplecDelcaragolApplication getInstance(){ 
            return singleton; 
    }
    
    /**
     * Constructor de la aplicacion
     * */
    
    public AplecDelcaragolApplication() { 
        // The system creates this class itself, so it needs a public no-arg constructor.
        super(); 
    } 
        
    /**
     * Created in onCreate, so it is null until the application has started.
     */
    private ImageLoader imageDownloader = null;
    
    private GoogleAnalyticsTracker tracker;

    
    
    @Override
    public void onCreate() {
        // Must run before anything else touches the provider or preferences.
        super.onCreate();
        singleton = this;
        
        /**
         * Borrar la cache i les dades al actualitzar a una nova versio de l'aplicacio
         * */
        SharedPreferences prefsGet = getSharedPreferences(PREFS_CONSTANT, 0);
        // Defaults to 0 on first install, so the cleanup below also runs then.
        int versioAppCache = prefsGet.getInt(PREFS_VERSION_CODE_APP, 0);
        // A newer versionCode clears the image cache and all four tables so stale data is not
        // shown.
        if (versioAppCache < getVersion()){
            //esborrem la carpeta si existeix i les images que conte dins per actulizar-la a la nova versio.
            //eliminem les imatges del sdcard del telefon.
            try { 
                // Deleting the cache first means a later failure still leaves the images gone.
                Utils.deleteDir(new File(Utils.getSDCardPath()+"/"+AplecDelcaragolApplication.CACHE_DIR));
                getApplicationContext().getContentResolver().delete(NewsPieceP.CONTENT_URI, null, null);
                getApplicationContext().getContentResolver().delete(EventP.CONTENT_URI, null, null);
                getApplicationContext().getContentResolver().delete(CollaP.CONTENT_URI, null, null);
                getApplicationContext().getContentResolver().delete(InfrastructureP.CONTENT_URI, null, null);

            } catch(Exception e) { 
                // Failures are only logged; the stored version is updated anyway, so cleanup is
                // not retried.
                e.printStackTrace(); 
            } 
            
            //Actualitzem la versio en les preferencies
                prefsGet = getSharedPreferences(PREFS_CONSTANT, 0);
                SharedPreferences.Editor edit = prefsGet.edit();
                edit.putInt(PREFS_VERSION_CODE_APP, getVersion());
                // Written synchronously so the next start sees the new version even if the process
                // dies soon after.
                edit.commit();
        }
        
        this.imageDownloader = new ImageLoader(this);
        tracker = GoogleAnalyticsTracker.getInstance();
        // The tracker key comes from resources; the tracker starts on every launch.
        tracker.start(getString(R.string.ga_api_key), getApplicationContext());      
    }

    
    
    /**
     * @return the tracker
     */
    public GoogleAnalyticsTracker getTracker() {
        // Null until onCreate has run.
        return tracker;
    }
    
    public ImageLoader getImagedownloader() {
        return this.imageDownloader;
    }
    
    /**
     * Returns this package's versionCode, or 0 if the package cannot be found.
     */
    public int getVersion(){
        PackageInfo pinfo;
        int versionNumber = 0;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionNumber = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {}
        return versionNumber;
    }
}
