/*
 * Serves two SQLite tables, apps and statistics, in apps.db through content URIs. Each operation
 * maps its URI to a table with tableOf() and notifies observers of that URI after a write. Queries
 * register the same URI on their cursor, so an insert, update or delete through the provider tells
 * open cursors to reload.
 */
package com.melririo.screenassistant.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Recommended apps (apps) and statistics rows waiting for upload (statistics), in apps.db.
 */
public class AppsContentProvider extends ContentProvider {
	public static final String AUTHORITY = "com.example.desketball.apps";
	public static final Uri APPS_URI = Uri.parse("content://" + AUTHORITY + "/apps");
	public static final Uri STATISTICS_URI = Uri.parse("content://" + AUTHORITY + "/statistics");
	private static final String TABLE_APPS = "apps";
	private static final String TABLE_STATISTICS = "statistics";
	private static final int APPS = 1;
	private static final int STATISTICS = 2;
	/**
	 * Only the exact paths "apps" and "statistics" match; a URI with an id appended, such as
	 * "apps/5", gets NO_MATCH.
	 */
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		matcher.addURI(AUTHORITY, TABLE_APPS, APPS);
		matcher.addURI(AUTHORITY, TABLE_STATISTICS, STATISTICS);
	}

	private SQLiteOpenHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DbHelper(getContext());
		return true;
	}

	/**
	 * Any URI other than the two table URIs throws IllegalArgumentException, so every operation
	 * fails on it before touching the database.
	 */
	private static String tableOf(Uri uri) {
		switch (matcher.match(uri)) {
		case APPS:
			return TABLE_APPS;
		case STATISTICS:
			return TABLE_STATISTICS;
		default:
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = dbHelper.getReadableDatabase().query(tableOf(uri), projection, selection, selectionArgs,
				null, null, sortOrder);
		// Lets cursors from this query be told of later changes sent through notifyChange for the
		// same URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Both tables report a directory type, because no single-row URIs are matched.
		return "vnd.android.cursor.dir/vnd.desketball." + tableOf(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure without throwing, so a failed row yields a
		// URI ending in "/-1".
		long id = dbHelper.getWritableDatabase().insert(tableOf(uri), null, values);
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		String table = tableOf(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// All rows go in one transaction, so an exception partway rolls back the whole batch.
		db.beginTransaction();
		try {
			for (ContentValues v : values) {
				db.insert(table, null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChange(uri);
		// Returns values.length; a row that insert rejects returns -1 without throwing, so it is
		// still counted.
		return values.length;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().delete(tableOf(uri), selection, selectionArgs);
		// Observers are notified even when no rows matched.
		notifyChange(uri);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update(tableOf(uri), values, selection, selectionArgs);
		notifyChange(uri);
		return count;
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			// Schema version 1; a higher number passed here would call onUpgrade.
			super(context, "apps.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Column names come from AppsDbManager constants, so renaming one there changes the
			// schema created here.
			db.execSQL("CREATE TABLE " + TABLE_APPS + " (" + AppsDbManager.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ AppsDbManager.AID + " INTEGER, " + AppsDbManager.TID + " TEXT, " + AppsDbManager.PNAME + " TEXT, "
					+ AppsDbManager.TITLE + " TEXT, " + AppsDbManager.LOGO + " TEXT, " + AppsDbManager.URL + " TEXT, "
					+ AppsDbManager.TYPE + " INTEGER, " + AppsDbManager.STATUS + " INTEGER)");
			// Both tables have an autoincrement id and a package name column, which is how
			// statistics rows name their app.
			db.execSQL("CREATE TABLE " + TABLE_STATISTICS + " (" + AppsDbManager.ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + AppsDbManager.AD_ID + " INTEGER, " + AppsDbManager.ACTION
					+ " INTEGER, " + AppsDbManager.TIME + " INTEGER, " + AppsDbManager.TASK_ID + " TEXT, "
					+ AppsDbManager.PNAME + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 只有第 1 版
		}
	}
}
