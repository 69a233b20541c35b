/*
 * Loads recommended entries on the loader's thread. When the data is not expired, it reads saved
 * rows. Otherwise it sends a POST and blocks on the pager's lock until RecommendRequestCallback
 * fills the shared list and calls notify. An empty result falls back to saved rows after -1 is
 * stored as the last access time.
 */
package com.melririo.screenassistant.fltwindow;

import android.util.Log;

import com.melririo.common.utils.DataLoader;
import com.melririo.common.utils.LoadCancelSignal;
import com.melririo.net.http.RequestParams;
import com.melririo.net.http.RequestMethod;
import com.melririo.screenassistant.entry.RecommendEntry;
import com.melririo.screenassistant.util.ScreenAssistantUtils;
import com.melririo.screenassistant.util.StatisticsUtils;

import java.util.ArrayList;

class RecommendLoader implements DataLoader<ArrayList<RecommendEntry>> {
	private final boolean expired;
	final RecommendPager pager;

	RecommendLoader(RecommendPager pager, boolean expired) {
		this.pager = pager;
		this.expired = expired;
	}

	public ArrayList<RecommendEntry> loadEntries(LoadCancelSignal signal) {
		// The flag is reset at the start of each load, so RecommendListUpdater only reports a
		// failure of this request.
		pager.requestFailed = false;
		ArrayList<RecommendEntry> entries;
		if (!expired) {
			Log.i("RecommendPager", "not expired!!!");
			entries = pager.loadSavedEntries();
		} else {
			Log.i("RecommendPager", "expired!!!");
			entries = new ArrayList<RecommendEntry>();
			RequestParams params = StatisticsUtils.buildParams(pager.context);
			// wait until the request callback has filled the list or failed
			synchronized (pager.lock) {
				// send is called while the lock is held, so a callback on another thread cannot
				// notify before this thread is waiting; its synchronized notify blocks until wait
				// releases the lock.
				pager.downloader.send(RequestMethod.POST, "https://api.apps.example/pop/gd", params, new RecommendRequestCallback(this, entries));
				try {
					pager.lock.wait();
				} catch (InterruptedException e) {
					// After an interrupt, the method goes on with whatever the list holds at that
					// moment.
					e.printStackTrace();
				}
			}
			if(entries == null || entries.isEmpty()) {
				// The -1 access time is stored before the method falls back to rows saved by an
				// earlier load.
				ScreenAssistantUtils.saveLastRecommendAccess(pager.context, -1);
				entries = pager.loadSavedEntries();
			}
		}
		return entries;
	}

	@Override
	public ArrayList<RecommendEntry> execute(LoadCancelSignal signal) {
		return loadEntries(signal);
	}
}
