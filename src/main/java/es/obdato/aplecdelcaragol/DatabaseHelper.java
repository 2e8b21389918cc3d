/*
 * Creates and versions the SQLite file aplec.db, which holds four tables: news, colles, events and
 * infrastructures, with column names taken from the column classes in AplecDelcaragolApplication.
 * SQLiteOpenHelper calls onCreate when the file does not yet exist and onUpgrade when the stored
 * version is lower than DATABASE_VERSION. The upgrade path drops every table and rebuilds it
 * through onCreate, so no rows survive a version change.
 */
package es.obdato.aplecdelcaragol;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class helps open, create, and upgrade the database file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
 public static final String TAG = "-----TabletOrder_DatabaseHelper";
 public static final String DATABASE_NAME = "aplec.db";
 // Database Version
 private static final int DATABASE_VERSION = 8;
 /**
  * These names are used both in the CREATE statements and in the DROP statements of onUpgrade, so
  * renaming one here changes both.
  */
 public static final String NEWS_TABLE_NAME = "news";	
 public static final String COLLES_TABLE_NAME = "colles";
 public static final String EVENTS_TABLE_NAME = "events";
 public static final String INFRASTRUCTURES_TABLE_NAME = "infrastructures";

 
 /**
  * Constructing the helper does not open the file; creation or upgrade happens on the first
  * getReadableDatabase or getWritableDatabase call.
  */
 public DatabaseHelper(Context context) {
  // calls the super constructor, requesting the default cursor factory.
  super(context, DATABASE_NAME, null, DATABASE_VERSION);
 }

 /**
  *
  * Creates the underlying database with table names and column names taken from the
  * column classes of AplecDelcaragolApplication.
  */
 @Override
 public void onCreate(SQLiteDatabase db) {
  // Each _ID is declared INTEGER PRIMARY KEY, which in SQLite aliases the rowid, so an insert that
  // omits it gets the next id automatically.
  String sql =
   "CREATE TABLE " + DatabaseHelper.NEWS_TABLE_NAME 
   + " (" + AplecDelcaragolApplication.NewsPieceP._ID + " INTEGER PRIMARY KEY,"
   + AplecDelcaragolApplication.NewsPieceP.TITLE + " TEXT NOT NULL,"    
   + AplecDelcaragolApplication.NewsPieceP.LINK + " TEXT NOT NULL,"
   + AplecDelcaragolApplication.NewsPieceP.DESCRIPTION + " TEXT NOT NULL,"
   + AplecDelcaragolApplication.NewsPieceP.PUBDATE + " TEXT NULL,"
   + AplecDelcaragolApplication.NewsPieceP.CREATOR + " TEXT NULL,"
   + AplecDelcaragolApplication.NewsPieceP.ENCLOSURE+ " TEXT NULL,"
   + AplecDelcaragolApplication.NewsPieceP.PATH_IMAGE+ " TEXT NULL"
   + ");";
  // execSQL runs one statement per call, so each table is created by its own call.
  db.execSQL(sql);
  
  // VOTED is the only column in this table with a default: a row inserted without it stores the
  // text '0'.
  sql =
      "CREATE TABLE " + DatabaseHelper.COLLES_TABLE_NAME 
      + " (" + AplecDelcaragolApplication.CollaP._ID + " INTEGER PRIMARY KEY,"
      + AplecDelcaragolApplication.CollaP.ID_COLLA + " TEXT NOT NULL,"
      + AplecDelcaragolApplication.CollaP.NAME + " TEXT NOT NULL,"   
      + AplecDelcaragolApplication.CollaP.FOUNDEDIN + " TEXT NOT NULL,"
      + AplecDelcaragolApplication.CollaP.PRESIDENT + " TEXT NOT NULL,"
      + AplecDelcaragolApplication.CollaP.SHIELD + " TEXT NULL,"
      + AplecDelcaragolApplication.CollaP.DESCRIPTION + " TEXT NOT NULL,"
      + AplecDelcaragolApplication.CollaP.HISTORY + " TEXT NOT NULL,"
      + AplecDelcaragolApplication.CollaP.PHOTO1 + " TEXT NOT NULL,"   
      + AplecDelcaragolApplication.CollaP.PHOTO2 + " TEXT NULL,"
      + AplecDelcaragolApplication.CollaP.PHOTO3 + " TEXT NULL,"
      + AplecDelcaragolApplication.CollaP.PHOTO4 + " TEXT NOT NULL,"
      + AplecDelcaragolApplication.CollaP.PHOTO5 + " TEXT NOT NULL,"
      + AplecDelcaragolApplication.CollaP.LATITUDE+ " TEXT NOT NULL,"
      + AplecDelcaragolApplication.CollaP.LONGITUDE+ " TEXT NULL,"
      + AplecDelcaragolApplication.CollaP.PUBLISHED+ " TEXT NULL,"
      + AplecDelcaragolApplication.CollaP.MODIFIEDDATE+ " TEXT NULL,"
      + AplecDelcaragolApplication.CollaP.VOTES+ " TEXT NULL," 
      + AplecDelcaragolApplication.CollaP.VOTED+ " TEXT DEFAULT '0'"
      + ");";
  db.execSQL(sql);
  
  // LONGITUDE is declared before LATITUDE, the reverse of EventP.PROJECTION; the EventP index
  // constants follow PROJECTION order, so LATITUDE_INDEX is 9 whatever the table order.
  sql =
      "CREATE TABLE " + DatabaseHelper.EVENTS_TABLE_NAME 
      + " (" + AplecDelcaragolApplication.EventP._ID + " INTEGER PRIMARY KEY,"
      + AplecDelcaragolApplication.EventP.ID_ACTE + " TEXT NOT NULL,"
      + AplecDelcaragolApplication.EventP.NAME + " TEXT NOT NULL,"   
      + AplecDelcaragolApplication.EventP.DESCRIPTION + " TEXT NOT NULL,"
      + AplecDelcaragolApplication.EventP.DAY + " TEXT NOT NULL,"
      + AplecDelcaragolApplication.EventP.HOUR + " TEXT NULL,"
      + AplecDelcaragolApplication.EventP.ORGANIZE + " TEXT NULL,"
      + AplecDelcaragolApplication.EventP.COLLABORATES + " TEXT NOT NULL,"
      + AplecDelcaragolApplication.EventP.PLACE + " TEXT NULL,"
      + AplecDelcaragolApplication.EventP.LONGITUDE + " TEXT NOT NULL,"
      + AplecDelcaragolApplication.EventP.LATITUDE + " TEXT NULL,"
      + AplecDelcaragolApplication.EventP.PUBLISHED+ " TEXT NULL,"
      + AplecDelcaragolApplication.EventP.MODIFIEDDATE+ " TEXT NULL"
      + ");";
  
  db.execSQL(sql);
  
  // Same swap as events: the table lists LONGITUDE then LATITUDE, while
  // InfrastructureP.LATITUDE_INDEX is 3 by its position in PROJECTION.
  sql =
      "CREATE TABLE " + DatabaseHelper.INFRASTRUCTURES_TABLE_NAME
      + " (" + AplecDelcaragolApplication.InfrastructureP._ID + " INTEGER PRIMARY KEY,"
      + AplecDelcaragolApplication.InfrastructureP.IDINFRASTRUCTURE + " TEXT NOT NULL," 
      + AplecDelcaragolApplication.InfrastructureP.NAME + " TEXT NOT NULL," 
      + AplecDelcaragolApplication.InfrastructureP.LONGITUDE + " TEXT NOT NULL,"
      + AplecDelcaragolApplication.InfrastructureP.LATITUDE + " TEXT NULL,"
      + AplecDelcaragolApplication.InfrastructureP.PUBLISHED+ " TEXT NULL,"
      + AplecDelcaragolApplication.InfrastructureP.MODIFIEDDATE+ " TEXT NULL"
      + ");";
  
  db.execSQL(sql);
  
 }

 
 @Override
 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  // oldVersion and newVersion are ignored, so any upgrade discards all four tables, and IF EXISTS
  // keeps the drop from failing on a table that is missing.
  db.execSQL("DROP TABLE IF EXISTS " + NEWS_TABLE_NAME);
  db.execSQL("DROP TABLE IF EXISTS " + COLLES_TABLE_NAME);
  db.execSQL("DROP TABLE IF EXISTS " + EVENTS_TABLE_NAME);
  db.execSQL("DROP TABLE IF EXISTS " + INFRASTRUCTURES_TABLE_NAME);
  onCreate(db);
 }
}
