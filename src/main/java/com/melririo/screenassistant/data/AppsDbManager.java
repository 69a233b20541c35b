/*
 * Maps recommend and statistics entries to and from rows of the provider's tables, using the
 * column names below as the keys shared by both directions. The toContentValues methods build the
 * values written through the content resolver, and the fillFromCursor methods read the same
 * columns back, so renaming a column here changes both the write side and the read side. The two
 * status updates both go through AppsContentProvider.APPS_URI and differ only in the column they
 * match: the ad id or the package name.
 */
package com.melririo.screenassistant.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melririo.screenassistant.entry.RecommendEntry;
import com.melririo.screenassistant.entry.StatisticsEntry;

/**
 * Column names of the apps and statistics tables, and the mapping between rows and entries.
 */
public class AppsDbManager {
	public static final String ID = "_id";
	// apps 表
	public static final String AID = "aid";
	public static final String TID = "tid";
	public static final String PNAME = "pname";
	public static final String TITLE = "title";
	public static final String LOGO = "logo";
	public static final String URL = "url";
	public static final String TYPE = "type";
	public static final String STATUS = "status";
	// statistics 表 (pname 同上)
	public static final String AD_ID = "ad_id";
	public static final String ACTION = "action";
	public static final String TIME = "time";
	public static final String TASK_ID = "task_id";

	/**
	 * Sets status on every apps row whose aid matches. The id goes in as a string selection
	 * argument, and if no row matches, the update changes nothing.
	 */
	public static void updateStatusByAdId(Context context, int aid, int status) {
		ContentValues values = new ContentValues();
		values.put(STATUS, status);
		context.getContentResolver().update(AppsContentProvider.APPS_URI, values, AID + " = ?",
				new String[] { String.valueOf(aid) });
	}

	/**
	 * Matches on pname instead, so every row for one package gets the new status, just as
	 * RecommendEntry treats one package as one recommendation.
	 */
	public static void updateStatusByPackage(Context context, String pkg, int status) {
		ContentValues values = new ContentValues();
		values.put(STATUS, status);
		context.getContentResolver().update(AppsContentProvider.APPS_URI, values, PNAME + " = ?",
				new String[] { pkg });
	}

	/**
	 * Only builds the entry in memory; the caller decides whether to store it through
	 * toContentValues.
	 */
	public static StatisticsEntry createEntry(int aid, String tid, int action, long time, String pname) {
		StatisticsEntry entry = new StatisticsEntry();
		entry.adId = aid;
		entry.taskId = tid;
		entry.action = action;
		entry.time = time;
		entry.packageName = pname;
		return entry;
	}

	public static ContentValues toContentValues(RecommendEntry entry) {
		ContentValues values = new ContentValues();
		values.put(AID, entry.getAid());
		values.put(TID, entry.getTid());
		values.put(PNAME, entry.getPname());
		values.put(TITLE, entry.getTitle());
		values.put(LOGO, entry.getLogo());
		values.put(URL, entry.getUrl());
		values.put(TYPE, entry.getType());
		values.put(STATUS, entry.getStatus());
		return values;
	}

	/**
	 * Writes pname under the same column name the apps table uses, as the statistics table shares
	 * it.
	 */
	public static ContentValues toContentValues(StatisticsEntry entry) {
		ContentValues values = new ContentValues();
		values.put(AD_ID, entry.adId);
		values.put(ACTION, entry.action);
		values.put(TIME, entry.time);
		values.put(TASK_ID, entry.taskId);
		values.put(PNAME, entry.packageName);
		return values;
	}

	/**
	 * Reads only the row the caller has already positioned the cursor on, so the query's
	 * projection needs all eight columns. Progress is not stored, so it stays at its default.
	 */
	public static void fillFromCursor(Cursor cursor, RecommendEntry entry) {
		entry.setAid(cursor.getInt(cursor.getColumnIndex(AID)));
		entry.setTid(cursor.getString(cursor.getColumnIndex(TID)));
		entry.setPname(cursor.getString(cursor.getColumnIndex(PNAME)));
		entry.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
		entry.setLogo(cursor.getString(cursor.getColumnIndex(LOGO)));
		entry.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
		entry.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
		entry.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
	}

	/**
	 * Reads the same five columns that toContentValues writes for a statistics entry.
	 */
	public static void fillFromCursor(Cursor cursor, StatisticsEntry entry) {
		entry.adId = cursor.getInt(cursor.getColumnIndex(AD_ID));
		entry.action = cursor.getInt(cursor.getColumnIndex(ACTION));
		entry.time = cursor.getLong(cursor.getColumnIndex(TIME));
		entry.taskId = cursor.getString(cursor.getColumnIndex(TASK_ID));
		entry.packageName = cursor.getString(cursor.getColumnIndex(PNAME));
	}
}
