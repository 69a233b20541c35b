/*
 * Tracks one APK download for a recommended entry and writes progress into the entry, redrawing
 * the pager's adapter on each callback. Progress starts at 0.01, follows the byte ratio while
 * loading, drops to 0 on failure and is set to 1.0 on success. When a file arrives, it is renamed
 * from its temporary path to the final APK path. The entry's stored and in-memory status then
 * become 2, a statistics row with action 5 is inserted, and the install screen is opened.
 */
package com.melririo.screenassistant.fltwindow;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.melririo.net.http.HttpCallback;
import com.melririo.screenassistant.data.AppsContentProvider;
import com.melririo.screenassistant.data.AppsDbManager;
import com.melririo.screenassistant.entry.RecommendEntry;
import com.melririo.screenassistant.entry.StatisticsEntry;

import java.io.File;

class ApkDownloadCallback extends HttpCallback<File> {
	private final RecommendEntry entry;
	private final Context context;
	private final File apkFile;
	final RecommendPager pager;

	ApkDownloadCallback(RecommendPager pager, RecommendEntry entry, File apkFile, Context context) {
		this.pager = pager;
		this.entry = entry;
		this.apkFile = apkFile;
		this.context = context;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A value just above zero makes RecommendAdapter show the progress bar, because the
		// adapter shows it only for progress strictly between 0 and 1.
		entry.setProgress(0.01F);
		pager.adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		super.onLoading(total, current, isUploading);
		// The 0.01 floor keeps the bar visible for the first chunk; for example, 0 of 2,000,000
		// bytes would otherwise give 0 and hide it, while 500,000 of 2,000,000 gives 0.25.
		entry.setProgress(Math.max(0.01F, (float) current / total));
		pager.adapter.notifyDataSetChanged();
	}

	@Override
	public void onFailure(com.b.a.b.b error, String msg) {
		Log.w("RecommendPager", "download failed!" + error.getMessage());
		// Resetting to zero hides the bar again, because the adapter treats 0 as idle.
		entry.setProgress(0);
		pager.adapter.notifyDataSetChanged();
	}

	@Override
	public void onSuccess(com.b.a.c.h<File> response) {
		entry.setProgress(1.0F);
		if (response.a != null) {
			// The download was written to the "_temp" path; moving it to apkFile is what makes
			// later apkFileFor existence checks treat the entry as downloaded.
			response.a.renameTo(apkFile);
			Log.i("RecommendPager", "download success!!!");
			if (pager.listener != null) {
				// Type 1 tells the pager's listener that a download finished; this callback has no
				// view to pass, so the view argument is null.
				pager.listener.onClick(pager, null, 1);
			}
			AppsDbManager.updateStatusByAdId(context, entry.getAid(), 2);
			entry.setStatus(2);
			StatisticsEntry statistics = AppsDbManager.createEntry(entry.getAid(), entry.getTid(), 5,
					System.currentTimeMillis(), entry.getPname());
			ContentValues values = AppsDbManager.toContentValues(statistics);
			pager.context.getContentResolver().insert(AppsContentProvider.STATISTICS_URI, values);
			pager.adapter.notifyDataSetChanged();
			pager.installApk(context, apkFile);
		} else {
			Log.i("RecommendPager", "download success!!! but file is null");
		}
	}
}
