/*
 * Handles the recommend request's response for RecommendLoader, which is blocked on the pager's
 * lock. On success, it reads the "d" string from the JSON body and parses it into entries. It then
 * appends them to the loader's shared list, stores the access time and saves them. On failure, it
 * sets requestFailed. Each branch shown ends with a notify on the lock to wake the loader.
 */
package com.melririo.screenassistant.fltwindow;

import android.util.Log;

import com.melririo.net.http.HttpCallback;
import com.melririo.screenassistant.entry.RecommendEntry;
import com.melririo.screenassistant.util.EntryJsonParser;
import com.melririo.screenassistant.util.ScreenAssistantUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class RecommendRequestCallback extends HttpCallback<String> {
	private final ArrayList entries;
	final RecommendLoader owner;

	RecommendRequestCallback(RecommendLoader loader, ArrayList entries) {
		owner = loader;
		this.entries = entries;
	}

	@Override
	public void onFailure(com.b.a.b.b error, String message) {
		Log.i("RecommendPager", "requst failure from server! " + error.getMessage());
		// The flag is set before notify, so the loader sees it raised once it wakes.
		owner.pager.requestFailed = true;
		synchronized (owner.pager.lock) {
			owner.pager.lock.notify();
		}
	}

	@Override
	public void onSuccess(com.b.a.c.h<String> response) {
		String data = null;
		try {
			JSONObject obj = new JSONObject(response.a);
			// If the body is not JSON or has no "d" key, data stays null and is passed to the
			// parser as is.
			data = obj.getString("d");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final ArrayList<RecommendEntry> list = EntryJsonParser.fromJson(data, new RecommendTypeToken(this));
		if (list != null) {
			ScreenAssistantUtils.saveLastRecommendAccess(owner.pager.context, System.currentTimeMillis());
			entries.addAll(list);
			// saveEntries may remove status 3 entries from this same list, which is the list the
			// loader returns.
			owner.pager.saveEntries(owner.pager.context, entries);
			synchronized (owner.pager.lock) {
				owner.pager.lock.notify();
			}
		} else {
			Log.i("RecommendPager", "data is null");
			synchronized (owner.pager.lock) {
				owner.pager.lock.notify();
			}
		}
	}
}
