/*
 * Handles the reply to one upload. Both outcomes clear StatisticsUtils.uploading so the next
 * upload can start, and any reply that parses as JSON deletes the sent records.
 */
package com.melririo.screenassistant.util;

import android.content.Context;
import android.util.Log;

import com.b.a.b.b;
import com.b.a.c.h;
import com.melririo.net.http.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

class StatisticsCallback extends HttpCallback<String> {

	private final AdRecord[] records;
	private final Context context;

	StatisticsCallback(Context context, AdRecord[] uploadedData) {
		this.context = context;
		this.records = uploadedData;
	}

	@Override
	public void onFailure(b error, String message) {
		StatisticsUtils.uploading = false;
		Log.i("StatisticsUtils", "onFailure!!!!!");
	}

	@Override
	public void onSuccess(h<String> response) {

		StatisticsUtils.uploading = false;
		try {
			JSONObject jsonObject = new JSONObject(response.a);
			// An "s" of "1" only picks the log line; rows are deleted either way, but not when the
			// body fails to parse.
			if ("1".equals(jsonObject.getString("s"))) {
				Log.i("StatisticsUtils", "upload success");
			} else
				Log.i("StatisticsUtils", "upload failed");
			StatisticsUtils.clearUploaded(context, records);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

}
