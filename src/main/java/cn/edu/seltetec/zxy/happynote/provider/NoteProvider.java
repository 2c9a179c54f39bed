/*
 * Serves the notes table NOTETABLE and the catalogs table CATEGORYTABLE through a ContentProvider,
 * matching URIs for a whole table or for one row by numeric id. Every operation picks its table
 * with the static UriMatcher and uses the DBService obtained in onCreate. Inserts first fill
 * absent columns with defaults, and updates stamp modified with the current time. Writes call
 * notifyChange, insert only when a row was created, and cursors returned by query observe those
 * changes through setNotificationUri.
 */
package cn.edu.seltetec.zxy.happynote.provider;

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
import android.util.Log;

import cn.edu.seltetec.zxy.happynote.R;
import cn.edu.seltetec.zxy.happynote.service.DBService;

import java.util.HashMap;

public class NoteProvider extends ContentProvider {

	/**
	 * Used when the caller passes a null or empty sortOrder, putting the most recently modified
	 * rows first.
	 */
	private static final String DEFAULT_ORDER = "modified desc ";

	public static final String path_code_notes = "notes";
	/**
	 * In UriMatcher a # matches one segment of digits, so notes/12 matches this pattern and
	 * notes/abc matches nothing.
	 */
	public static final String path_code_note_id = "notes/#";

	public static final String path_code_catalogs = "catalogs";
	public static final String path_code_catalog_id = "catalogs/#";

	/**
	 * Values returned by uriMatcher.match; a URI matching no pattern gives UriMatcher.NO_MATCH.
	 */
	private static final int matcher_code_notes = 1;
	private static final int matcher_code_notes_id = 2;
	private static final int matcher_code_catalogs = 3;
	private static final int matcher_code_catalog_id = 4;

	private static UriMatcher uriMatcher = null;

	/**
	 * Each map lists a column name mapped to itself; with a null projection SQLiteQueryBuilder
	 * selects every column the map lists.
	 */
	public static HashMap<String, String> noteProjection = null;
	public static HashMap<String, String> catalogProjection = null;

	public static final Uri NOTE_URI;
	public static final Uri CATALLOG_URI;
	
	static {
		NOTE_URI = Uri.parse("content://cn.edu.seltetec.zxy.happynote/" + path_code_notes);
		CATALLOG_URI = Uri.parse("content://cn.edu.seltetec.zxy.happynote/"
				+ path_code_catalogs);

		// NO_MATCH is the code for the root, so only the four patterns added below yield a known
		// code.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("cn.edu.seltetec.zxy.happynote", path_code_notes, matcher_code_notes);
		uriMatcher.addURI("cn.edu.seltetec.zxy.happynote", path_code_note_id, matcher_code_notes_id);
		uriMatcher.addURI("cn.edu.seltetec.zxy.happynote", path_code_catalogs, matcher_code_catalogs);
		uriMatcher.addURI("cn.edu.seltetec.zxy.happynote", path_code_catalog_id,
				matcher_code_catalog_id);

		noteProjection = new HashMap<String, String>();
		noteProjection.put("_id", "_id");
		noteProjection.put("content", "content");
		noteProjection.put("created", "created");
		noteProjection.put("modified", "modified");
		noteProjection.put("password", "password");
		noteProjection.put("title", "title");
		noteProjection.put("catalog_id", "catalog_id");
		noteProjection.put("catalog_name", "catalog_name");
		noteProjection.put("bg_color", "bg_color");
		noteProjection.put("motiontime", "motiontime");

		catalogProjection = new HashMap<String, String>();
		catalogProjection.put("_id", "_id");
		catalogProjection.put("created", "created");
		catalogProjection.put("desc", "desc");
		catalogProjection.put("modified", "modified");
		catalogProjection.put("password", "password");
		catalogProjection.put("title", "title");
		catalogProjection.put("bg_color", "bg_color");
	}

	DBService dbService = null;

	@Override
	public boolean onCreate() {
		// 初始话数据库
		dbService = DBService.getDBService(getContext());
		return true;
	}

	public NoteProvider() {
		super();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sqlqb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case matcher_code_notes:
			sqlqb.setTables("NOTETABLE");
			sqlqb.setProjectionMap(noteProjection);

			break;
		case matcher_code_notes_id:
			sqlqb.setTables("NOTETABLE");
			sqlqb.setProjectionMap(noteProjection);
			// Segment 1 is the id after the table name, so notes/12 adds _id=12, which the builder
			// ANDs with the caller's selection.
			sqlqb.appendWhere("_id" + "="
					+ uri.getPathSegments().get(1));
			break;
		case matcher_code_catalogs:
			sqlqb.setTables("CATEGORYTABLE");
			sqlqb.setProjectionMap(catalogProjection);
			break;
		case matcher_code_catalog_id:
			sqlqb.setTables("CATEGORYTABLE");
			sqlqb.setProjectionMap(catalogProjection);

			sqlqb.appendWhere("_id" + "="
					+ uri.getPathSegments().get(1));
			break;
		}

		String orderby = null;

		if (TextUtils.isEmpty(sortOrder)) {
			orderby = DEFAULT_ORDER;
		} else {
			orderby = sortOrder;
		}

		SQLiteDatabase db = dbService.getReadableDatabase();
		Cursor c = sqlqb.query(db, projection, selection, selectionArgs, null,
				null, orderby);
		// The cursor watches this URI and its descendants, so notifyChange on notes/7 after an
		// insert also reaches a cursor opened on notes.
		c.setNotificationUri(this.getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only table URIs are accepted here; an id URI such as notes/12 throws.
		if (uriMatcher.match(uri) == matcher_code_notes
				|| uriMatcher.match(uri) == matcher_code_catalogs) {
			// Validate the requested uri
		} else {
			throw new IllegalArgumentException("unkonw uri exception ."
					+ uri.toString());
		}

		ContentValues contentValues = null;
		if (values == null) {
			contentValues = new ContentValues();
		} else {
			// Defaults are added to this copy, so the caller's ContentValues is left as passed.
			contentValues = new ContentValues(values);
		}
		// 确保必要值存在
		Long time = System.currentTimeMillis();

		SQLiteDatabase db = dbService.getWritableDatabase();

		Uri retUri = null;
		Long id = 0l;

		if (uriMatcher.match(uri) == matcher_code_notes) {
			checkNoteKey(contentValues, time);
			try {
				// An exception here is only logged, leaving id at 0 and retUri null, so the method
				// returns null without throwing and without a change to notify.
				id = db.insert("NOTETABLE", "title",
						contentValues);
			} catch (Exception e) {
				Log.i("match", "insert exception  ," + e.getMessage());
			}

			if (id > 0) {
				// An id of 7 gives NOTE_URI with /7 appended.
				retUri = ContentUris.withAppendedId(NOTE_URI, id);
			}
		} else if (uriMatcher.match(uri) == matcher_code_catalogs) {
			checkCatalogKey(contentValues, time);
			id = db.insert("CATEGORYTABLE", "title",
					contentValues);
			if (id > 0) {
				retUri = ContentUris.withAppendedId(CATALLOG_URI, id);
			}
		}

		// db.insert reports a failed row as -1, which becomes a SQLException; the catalog branch
		// has no catch, so its exceptions propagate.
		if (id < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}

		// 通知内容提供者的数据已经改变。
		if (retUri != null) {
			getContext().getContentResolver().notifyChange(retUri, null);
		}
		return retUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		SQLiteDatabase db = dbService.getWritableDatabase();

		int count;

		switch (uriMatcher.match(uri)) {
		case matcher_code_notes:
			count = db.delete("NOTETABLE", selection,
					selectionArgs);
			break;
		case matcher_code_notes_id:
			String nid = uri.getPathSegments().get(1);

			// For notes/12 with selection title=? this deletes where _id=12 AND (title=?); with an
			// empty selection just _id=12.
			count = db.delete("NOTETABLE", "_id" + "="
					+ nid
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
			break;
		case matcher_code_catalogs:
			count = db.delete("CATEGORYTABLE", selection,
					selectionArgs);
			break;
		case matcher_code_catalog_id:
			String cid = uri.getPathSegments().get(1);
			count = db.delete("CATEGORYTABLE",
					"_id" + "="
							+ cid
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		SQLiteDatabase db = dbService.getWritableDatabase();

		int count;

		switch (uriMatcher.match(uri)) {
		case matcher_code_notes:
			// values is the caller's object, so it must not be null and is left holding the new
			// modified time; any modified it had is overwritten.
			values.put("modified", System.currentTimeMillis());
			count = db.update("NOTETABLE", values, selection,
					selectionArgs);
			break;
		case matcher_code_notes_id:
			String nid = uri.getPathSegments().get(1);

			values.put("modified", System.currentTimeMillis());
			count = db.update("NOTETABLE",
					values,
					"_id"
							+ "="
							+ nid
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		case matcher_code_catalogs:
			values.put("modified", System.currentTimeMillis());
			count = db.update("CATEGORYTABLE", values, selection,
					selectionArgs);
			break;
		case matcher_code_catalog_id:
			values.put("modified", System.currentTimeMillis());
			String cid = uri.getPathSegments().get(1);
			count = db.update("CATEGORYTABLE", values,
					"_id" + "="
							+ cid
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	/**
	 * Fills each absent note column with a default so the inserted row has all of them; keys the
	 * caller supplied are kept, except created in the case below.
	 */
	private void checkNoteKey(ContentValues contentValues, Long time) {
		if (!contentValues.containsKey("content")) {
			contentValues.put("content", "");
		}

		// created is defaulted whenever the caller did not supply it.
		if (!contentValues.containsKey("created")) {
			contentValues.put("created", time);
		}

		// When both _id and modified are given, created is overwritten by modified: {_id=3,
		// created=500, modified=1000} stores created 1000.
		if (contentValues.containsKey("_id") && contentValues.containsKey("modified")) {
			contentValues.put("created",
					contentValues.getAsLong("modified"));
		}

		if (!contentValues.containsKey("modified")) {
			contentValues.put("modified", time);
		}

		if (!contentValues.containsKey("password")) {
			contentValues.put("password", "");
		}

		if (!contentValues.containsKey("title")) {
			contentValues.put("title", getContext().getString(R.string.untitledNote));
		}

		if (!contentValues.containsKey("catalog_id")) {
			// A missing catalog id defaults to 1 alongside the default catalog name string below.
			contentValues.put("catalog_id", 1);
		}

		if (!contentValues.containsKey("catalog_name")) {
			contentValues.put("catalog_name",
					getContext().getString(R.string.defaultCatalogName));
		}

		if (!contentValues.containsKey("motiontime")) {
			contentValues.put("motiontime", 0l);
		}
	}

	/**
	 * Catalog counterpart of checkNoteKey, applied to the insert's copy of the values.
	 */
	private void checkCatalogKey(ContentValues contentValues, Long time) {
		if (!contentValues.containsKey("created")) {
			contentValues.put("created", time);
		}

		if (!contentValues.containsKey("desc")) {
			contentValues.put("desc", "");
		}

		if (!contentValues.containsKey("modified")) {
			contentValues.put("modified", time);
		}

		if (!contentValues.containsKey("password")) {
			contentValues.put("password", "");
		}

		if (!contentValues.containsKey("title")) {
			contentValues.put("title", getContext().getString(R.string.untitledCatalog));
		}

		if (!contentValues.containsKey("bg_color")) {
			// The default stored is a drawable resource id, not one of the small color indexes
			// NoteListAdapter switches on.
			contentValues.put("bg_color",
					R.drawable.catalog_bg_violet);
		}
	}

}
