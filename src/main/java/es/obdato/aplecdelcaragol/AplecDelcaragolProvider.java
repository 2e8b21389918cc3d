/*
 * Exposes four local tables through one provider. A static UriMatcher turns each URI into a code,
 * getTable maps that code to a table, and item codes pin their row by putting "_id = ?" before the
 * caller's selection, with the URI's last segment as the first argument. query, delete and update
 * share this path; insert takes only directory URIs and returns the new row's URI. Each write
 * notifies the resolver, and query registers its cursor on its own URI so it hears of changes.
 * onCreate must run before query, insert, delete or update, since they all use the DatabaseHelper
 * it makes.
 */
package es.obdato.aplecdelcaragol;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.CollaP;
import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.EventP;
import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.InfrastructureP;
import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.NewsPieceP;

/**
 * Content provider of the local store: the news, events, colles and infrastructures tables of
 * DatabaseHelper, each one under its own authority. Each table has a directory URI
 * (content://authority/table) and an item URI (content://authority/table/_id).
 */
public class AplecDelcaragolProvider extends ContentProvider {

	/**
	 * Match codes from sUriMatcher. getTable and getType switch on them, and isItem treats the
	 * four _ID codes as single-row URIs.
	 */
	private static final int NEWS = 1;
	private static final int NEWS_ID = 2;
	private static final int EVENTS = 3;
	private static final int EVENT_ID = 4;
	private static final int COLLES = 5;
	private static final int COLLA_ID = 6;
	private static final int INFRASTRUCTURES = 7;
	private static final int INFRASTRUCTURE_ID = 8;

	private static final UriMatcher sUriMatcher;

	static {
		// An unregistered URI matches NO_MATCH, which falls to the default branch of getTable and
		// getType and throws IllegalArgumentException. The "#" wildcard accepts only a numeric
		// segment, so an item URI always ends in digits.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(NewsPieceP.AUTHORITY, "news", NEWS);
		sUriMatcher.addURI(NewsPieceP.AUTHORITY, "news/#", NEWS_ID);
		sUriMatcher.addURI(EventP.AUTHORITY, "events", EVENTS);
		sUriMatcher.addURI(EventP.AUTHORITY, "events/#", EVENT_ID);
		sUriMatcher.addURI(CollaP.AUTHORITY, "colles", COLLES);
		sUriMatcher.addURI(CollaP.AUTHORITY, "colles/#", COLLA_ID);
		sUriMatcher.addURI(InfrastructureP.AUTHORITY, "infrastructures", INFRASTRUCTURES);
		sUriMatcher.addURI(InfrastructureP.AUTHORITY, "infrastructures/#", INFRASTRUCTURE_ID);
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * The table behind a matched URI.
	 */
	private static String getTable(int match, Uri uri) {
		switch (match) {
		case NEWS:
		case NEWS_ID:
			return DatabaseHelper.NEWS_TABLE_NAME;
		case EVENTS:
		case EVENT_ID:
			return DatabaseHelper.EVENTS_TABLE_NAME;
		case COLLES:
		case COLLA_ID:
			return DatabaseHelper.COLLES_TABLE_NAME;
		case INFRASTRUCTURES:
		case INFRASTRUCTURE_ID:
			return DatabaseHelper.INFRASTRUCTURES_TABLE_NAME;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static boolean isItem(int match) {
		return match == NEWS_ID || match == EVENT_ID || match == COLLA_ID || match == INFRASTRUCTURE_ID;
	}

	/**
	 * For an item URI, the selection restricted to its row; the id is the first argument.
	 */
	private static String itemSelection(String selection) {
		// For example, the selection "name = ?" gives "_id = ? AND (name = ?)". The parentheses
		// keep an OR in the caller's text from bypassing the id test. A null or empty selection
		// gives just "_id = ?".
		return "_id = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
	}

	private static String[] itemSelectionArgs(Uri uri, String[] selectionArgs) {
		// A null selectionArgs counts as no arguments. For example, .../news/7 with {"x"} gives
		// {"7", "x"}, which matches the placeholder order that itemSelection builds.
		int length = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[length + 1];
		args[0] = uri.getLastPathSegment();
		if (length > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, length);
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int match = sUriMatcher.match(uri);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// For an unknown URI, getTable throws here, before any database is opened.
		qb.setTables(getTable(match, uri));
		if (isItem(match)) {
			selection = itemSelection(selection);
			selectionArgs = itemSelectionArgs(uri, selectionArgs);
		}

		// The builder puts the selection between parentheses after WHERE
		String orderBy = TextUtils.isEmpty(sortOrder) ? "_id ASC" : sortOrder;

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// If the caller gives no sortOrder, rows come back ordered by _id ascending.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case NEWS:
			return NewsPieceP.CONTENT_TYPE;
		case NEWS_ID:
			return NewsPieceP.CONTENT_ITEM_TYPE;
		case EVENTS:
			return EventP.CONTENT_TYPE;
		case EVENT_ID:
			return EventP.CONTENT_ITEM_TYPE;
		case COLLES:
			return CollaP.CONTENT_TYPE;
		case COLLA_ID:
			return CollaP.CONTENT_ITEM_TYPE;
		case INFRASTRUCTURES:
			return InfrastructureP.CONTENT_TYPE;
		case INFRASTRUCTURE_ID:
			return InfrastructureP.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		int match = sUriMatcher.match(uri);
		// Rows are only inserted in a directory
		if (isItem(match)) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String table = getTable(match, uri);

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(table, null, initialValues);
		// SQLiteDatabase.insert returns -1 when the row cannot be added. That case, and a row id
		// of 0, fall through to the SQLException below.
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(uri, rowId);
			// Observers are notified with the URI of the new row, not the directory URI that was
			// passed in.
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int match = sUriMatcher.match(uri);
		String table = getTable(match, uri);
		if (isItem(match)) {
			where = itemSelection(where);
			whereArgs = itemSelectionArgs(uri, whereArgs);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// On a directory URI, a null where clause removes every row of the table.
		int count = db.delete(table, where, whereArgs);
		// The notification is sent even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int match = sUriMatcher.match(uri);
		String table = getTable(match, uri);
		if (isItem(match)) {
			where = itemSelection(where);
			whereArgs = itemSelectionArgs(uri, whereArgs);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// On a directory URI, a null where clause changes every row of the table, and the
		// notification after it is sent whatever the count.
		int count = db.update(table, values, where, whereArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
