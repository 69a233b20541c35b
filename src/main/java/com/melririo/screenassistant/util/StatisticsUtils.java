/*
 * Uploads stored ad statistics with device details. upload reads every row from the statistics
 * content provider, serializes the rows with toJson, adds the device fields from buildParams and
 * posts the result. The static uploading flag blocks a second upload until StatisticsCallback
 * clears it. When the server answers with JSON, the callback calls clearUploaded to delete the
 * rows that were sent. initDeviceInfo fills the device fields once, and they stay in static
 * strings after that.
 */
package com.melririo.screenassistant.util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melririo.net.client.HttpHelperProvider;
import com.melririo.net.http.HttpHelper;
import com.melririo.net.http.RequestMethod;
import com.melririo.net.http.RequestParams;
import com.melririo.screenassistant.data.AppsContentProvider;
import com.melririo.screenassistant.data.AppsDbManager;
import com.melririo.screenassistant.entry.StatisticsEntry;

import java.util.ArrayList;

public class StatisticsUtils {
	/**
	 * Created on the first upload and reused afterwards.
	 */
	private static HttpHelper statisticsClient;
	/**
	 * Once set, the device fields are never re-read for the life of the process.
	 */
	private static boolean initialized = false;
	public static String appVersion = "";
	public static String appKey = "";
	public static String imei = "";
	public static String imsi = "";
	public static String macAddress = "";
	public static String model = ""; // 设备型号
	public static String osVersion = "";
	public static String simOperator = "";
	public static String area = "";

	/**
	 * Emits a JSON array of objects with aid, act, time and tid, each value quoted as a string;
	 * e.g. adId 5, action 2, time 100 and taskId t give
	 * [{"aid":"5","act":"2","time":"100","tid":"t"}]. Null input returns null, an empty list gives
	 * [], and a null taskId is written as the text null.
	 */
	public static String toJson(ArrayList<StatisticsEntry> entries) {
		if (entries != null) {
			StringBuilder builder = new StringBuilder();
			builder.append("[");
			for (int i = 0; i < entries.size(); i++) {
				StatisticsEntry entry = entries.get(i);
				builder.append("{");
				appendJsonField(builder, "aid", String.valueOf(entry.adId), false);
				appendJsonField(builder, "act", String.valueOf(entry.action), false);
				appendJsonField(builder, "time", String.valueOf(entry.time),false);
				appendJsonField(builder, "tid", entry.taskId, true);
				builder.append("}");
				if (i != entries.size() - 1) {
					builder.append(",");
				}
			}
			builder.append("]");
			return builder.toString();
		} else
			return null;
	}

	/**
	 * appVersion is the versionCode as text and stays empty if the package lookup fails.
	 */
	public static void initDeviceInfo(Context context) {
		if (!initialized) {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			try {
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				appVersion = String.valueOf(packageInfo.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();

			}
			 appKey =  ScreenAssistantUtils.getAppKey(context);
			imei = telephonyManager.getDeviceId();
			imsi = telephonyManager.getSubscriberId();
			macAddress = wifiManager.getConnectionInfo().getMacAddress();
			model = Build.MODEL;
			osVersion = Build.VERSION.RELEASE;
			simOperator = telephonyManager.getSimOperator();
			initialized = true;
		}
	}

	/**
	 * isLast suppresses the trailing comma, so the tid field must be written last.
	 */
	private static void appendJsonField(StringBuilder builder, String key,
			String value, boolean isLast) {
		builder.append("\"" + key + "\":");
		builder.append("\"" + value + "\"");
		if (!isLast) {
			builder.append(",");
		}
	}
	/**
	 * Set by upload and cleared by StatisticsCallback on success or failure, or by upload itself
	 * when there is nothing to send.
	 */
	static boolean uploading = false;

	/**
	 * synchronized makes the check and set of uploading atomic between callers; a call made while
	 * an upload is pending only logs.
	 */
	public static synchronized void upload(Context context) {
		Log.i("StatisticsUtils", "isUploading==" + uploading);
		if (!uploading) {
			uploading = true;
			if (statisticsClient == null)
				statisticsClient = HttpHelperProvider.get(context);
			ArrayList<StatisticsEntry> entries = null;
			Cursor cursor = context.getContentResolver().query(
					AppsContentProvider.STATISTICS_URI, null, null, null, null);
			// A null or empty cursor leaves entries null, so no request is sent.
			if (cursor != null && cursor.getCount() > 0) {
				try {
					// A failure while reading is swallowed, and the rows read before it are still
					// sent.
					entries = new ArrayList<StatisticsEntry>();
					while (cursor.moveToNext()) {
						StatisticsEntry entry = new StatisticsEntry();
						AppsDbManager.fillFromCursor(cursor, entry);
						entries.add(entry);
					}
				} catch (Exception e) {
				} finally {
					cursor.close();
				}
			} else if (cursor != null) {
				cursor.close();
			}
			if (entries != null) {
				// clearUploaded later matches these three copied fields to delete the sent rows;
				// rows stored afterwards with a different ad id, action or time survive.
				AdRecord[] records = new AdRecord[entries.size()];
				int index = 0;
				for (StatisticsEntry statisticsEntry : entries) {
					AdRecord record = new AdRecord();
					record.adId = statisticsEntry.adId;
					record.action = statisticsEntry.action;
					record.time = statisticsEntry.time;
					records[index] = record;
				
					index++;
				}
				String data = toJson(entries);
				RequestParams requestParams = buildParams(context);
				requestParams.addParam("kdata", data);
				Log.i("StatisticsUtils", "data="+data);
				Log.i("StatisticsUtils", "appVer:" + appVersion);
				// The app key is logged as *** when it is non-empty.
				Log.i("StatisticsUtils", "appkey:"
						+ (appKey != null && appKey.length() > 0 ? "***" : appKey));
				Log.i("StatisticsUtils", "imei:" + imei);
				Log.i("StatisticsUtils", "imsi:" + imsi);
				Log.i("StatisticsUtils", "mac:" + macAddress);
				Log.i("StatisticsUtils", "model:" + model);
				Log.i("StatisticsUtils", "ver:" + osVersion);
				Log.i("StatisticsUtils", "operation:" + simOperator);
				Log.i("StatisticsUtils", "area:" + area);
				statisticsClient.send(RequestMethod.POST,
						"https://api.stats-host.example/pop/pd",
						requestParams, new StatisticsCallback(context, records));
			} else{
				Log.i("StatisticsUtils", "upload data is null");
				uploading = false;
			}
		}
	}

	/**
	 * Queues one delete per record, matching ad_id, action and time, and applies them as one
	 * batch; a duplicate triple removes every matching row. Batch failures are printed and
	 * swallowed.
	 */
	static void clearUploaded(Context context, AdRecord[] records) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (AdRecord record : records) {
			String where = "ad_id = ? and action = ? and time = ? ";
			String[] args = new String[3];
			args[0] = String.valueOf(record.adId);
			args[1] = String.valueOf(record.action);
			args[2] = String.valueOf(record.time);
			operations.add(ContentProviderOperation
					.newDelete(AppsContentProvider.STATISTICS_URI)
					.withSelection(where, args).withYieldAllowed(true).build());
		}
		try {
			context.getContentResolver().applyBatch(
					AppsContentProvider.AUTHORITY, operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads device info on first use, then adds it under short keys; area is sent as whatever was
	 * last assigned, initially empty.
	 */
	public static RequestParams buildParams(Context context) {
		StatisticsUtils.initDeviceInfo(context);
		RequestParams requestParams = new RequestParams();
		requestParams.addParam("kv", appVersion);
		requestParams.addParam("ke", appKey);
		requestParams.addParam("im", imei);
		requestParams.addParam("is", imsi);
		requestParams.addParam("ma", macAddress);
		requestParams.addParam("mo", model);
		requestParams.addParam("vr", osVersion);
		requestParams.addParam("op", simOperator);
		requestParams.addParam("area", area);
		return requestParams;
	}
}
