/*
 * Page that shows recommended apps and links in a pull-to-refresh grid; the other recommend
 * classes share state through it. createDataSource checks the network and expiry and returns a
 * RecommendLoader, which either reads saved rows or fetches new ones through downloader while
 * waiting on lock. onLoaded posts a RecommendListUpdater to fill the grid. saveEntries and
 * loadSavedEntries keep the apps table consistent with the APK files on disk, whose paths come
 * from apkFileFor. A tap opens a link or downloads and installs an APK, records a statistics row
 * and reports a type code to the listener.
 */
package com.melririo.screenassistant.fltwindow;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.view.pulltorefresh.PullToRefreshLayout;
import com.gj.desketballxyy.R;
import com.melririo.common.utils.AsyncResult;
import com.melririo.common.utils.DataLoader;
import com.melririo.net.client.HttpHelperProvider;
import com.melririo.net.http.HttpHelper;
import com.melririo.screenassistant.UrilShowActivity;
import com.melririo.screenassistant.data.AppsContentProvider;
import com.melririo.screenassistant.data.AppsDbManager;
import com.melririo.screenassistant.data.ViewLoader;
import com.melririo.screenassistant.entry.RecommendEntry;
import com.melririo.screenassistant.entry.StatisticsEntry;
import com.melririo.screenassistant.util.DataCache;
import com.melririo.screenassistant.util.LogoImageTask;
import com.melririo.screenassistant.util.ScreenAssistantUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class RecommendPager extends ViewLoader<ArrayList<RecommendEntry>> implements AdapterView.OnItemClickListener {
	private final String logTag = "RecommendPager";
	private final String apiUrl = "https://api.apps.example/pop/gd";
	PullToRefreshLayout refreshLayout;
	GridView gridView;
	protected Context context;
	RecommendAdapter adapter;
	DataCache dataCache = DataCache.getInstance();
	/**
	 * Set to true by RecommendRequestCallback on failure, reset by RecommendLoader at the start of
	 * each load, and read by RecommendListUpdater.
	 */
	boolean requestFailed = false;
	String failureMessage = "";
	/**
	 * Monitor the loader thread waits on while the recommend request is in flight;
	 * RecommendRequestCallback calls notify on it on failure and in both success branches.
	 */
	final Object lock = new Object();
	HttpHelper downloader;
	/**
	 * Shared with RecommendAdapter, which indexes it by position modulo 128.
	 */
	LogoImageTask[] logoTasks = new LogoImageTask[128];
	Drawable placeholder;
	private ImageView loadingView;
	TextView emptyText;
	private boolean networkUnavailable = false;
	/**
	 * When true, createDataSource skips the loading animation and, if the data is not expired,
	 * calls refreshLayout.a(0) at once.
	 */
	boolean pullRefreshed = false;

	public RecommendPager(Context context) {
		super(context);
		this.context = context;
		adapter = new RecommendAdapter(this, context);
		placeholder = new ColorDrawable(Color.GRAY);
		if (downloader == null) {
			downloader = HttpHelperProvider.get(context);
		}
		failureMessage = context.getString(R.string.data_request_failed);
	}

	public RecommendPager(Context context, View containerView) {
		this(context);
		// createView also assigns loadingView from its own layout, so whichever of the two runs
		// last decides which view is used.
		loadingView = (ImageView) containerView.findViewById(R.id.loading);
	}

	private File apkFileFor(String url, int type) {
		// Equal URL and type always give the same path; for example, url "u" with type 2 gives the
		// hash code of "u2" followed by ".apk" in the apks directory.
		int hash = (url + type).hashCode();
		String fileName = hash + "";
		File dir = ScreenAssistantUtils.getAppDirectory("apks");
		String appPath = dir.getAbsolutePath() + "/" + fileName + ".apk";
		return new File(appPath);
	}

	/**
	 * Returns null rather than an empty list when the cursor is null or has no rows; if filling a
	 * row throws, the scan stops and the rows read so far are kept.
	 */
	private ArrayList<RecommendEntry> queryEntries(Context context) {
		ArrayList<RecommendEntry> entries = null;
		Cursor cursor = context.getContentResolver().query(AppsContentProvider.APPS_URI, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			try {
				entries = new ArrayList<RecommendEntry>();
				while (cursor.moveToNext()) {
					RecommendEntry entry = new RecommendEntry();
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
		return entries;
	}

	/**
	 * Merges freshly fetched entries with the stored ones and writes them back, adding one
	 * statistics row with action 1 per entry. An entry takes the stored status of the row with the
	 * same package name, and status 3 is kept. Any other entry gets status 2 if its APK exists and
	 * 1 if not. Entries stored with status 3 are removed from the passed list, which the loader
	 * returns, but are still written with status 3.
	 */
	void saveEntries(Context context, ArrayList<RecommendEntry> entries) {
		ArrayList<RecommendEntry> existingEntries = queryEntries(this.context);
		if (entries != null) {
			ArrayList<ContentValues> apps = new ArrayList<ContentValues>();
			ArrayList<ContentValues> statistics = new ArrayList<ContentValues>();
			Iterator<RecommendEntry> iter = entries.iterator();
			while (iter.hasNext()) {
				RecommendEntry info = iter.next();
				// This clears every row of the apps table, and the bulkInsert below writes the
				// merged set; with an empty list the loop never runs, so the old rows stay.
				context.getContentResolver().delete(AppsContentProvider.APPS_URI, null, null);
				// contains relies on RecommendEntry.equals, while the inner loop matches stored
				// rows by package name.
				if (existingEntries != null && existingEntries.contains(info)) {
					Iterator<RecommendEntry> existingIter = existingEntries.iterator();
					while (existingIter.hasNext()) {
						RecommendEntry existingInfo = existingIter.next();
						if (existingInfo.getPname() != null && existingInfo.getPname().equals(info.getPname())) {
							if (existingInfo.getStatus() == 3) {
								iter.remove();
								info.setStatus(3);
							} else {
								info.setStatus(existingInfo.getStatus());
							}
							break;
						}
					}
				}
				// set status
				File apk = apkFileFor(info.getUrl(), info.getType());
				// Example: status 3 stays 3; otherwise a stored 2 whose APK file was deleted
				// becomes 1, and an entry whose file exists becomes 2.
				info.setStatus(info.getStatus() == 3 ? 3 : apk.exists() ? 2 : 1);
				apps.add(AppsDbManager.toContentValues(info));
				statistics.add(AppsDbManager.toContentValues(AppsDbManager.createEntry(info.getAid(), info.getTid(), 1,
						System.currentTimeMillis(), info.getPname())));
			}
			// Both tables are written only when at least one entry was processed.
			if (apps.size() > 0) {
				ContentValues values[] = new ContentValues[apps.size()];
				apps.toArray(values);
				context.getContentResolver().bulkInsert(AppsContentProvider.APPS_URI, values);
				values = new ContentValues[statistics.size()];
				statistics.toArray(values);
				context.getContentResolver().bulkInsert(AppsContentProvider.STATISTICS_URI, values);
			}
		}
	}

	private void openUrl(String url) {
		// A null or empty URL shows a toast; any other URL is passed to UrilShowActivity under the
		// "key-url-str" extra.
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(context, context.getString(R.string.url_open_failed), Toast.LENGTH_SHORT).show();
		} else {
			Intent i = new Intent();
			i.setClass(context, UrilShowActivity.class);
			// The new-task flag lets startActivity work when context is not an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("key-url-str", url);
			context.startActivity(i);
		}
	}

	void installApk(Context context, File apk) {
		if (apk == null) {
			Log.i(logTag, "file is null, exit install!");
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			context.startActivity(i);
		}
	}

	/**
	 * Returns true only when a download was started; if an APK already exists at the computed
	 * path, it is installed directly and false is returned. The download is written to the final
	 * path plus "_temp", and ApkDownloadCallback renames it on success.
	 */
	private boolean downloadEntry(Context context, final RecommendEntry entry) {
		boolean downloading = false;
		if (downloader == null) {
			downloader = HttpHelperProvider.get(context);
		}
		final File apkFile = apkFileFor(entry.getUrl(), entry.getType());
		if (apkFile.exists()) {
			installApk(context, apkFile);
		} else {
			String tmpFile = apkFile.getAbsolutePath() + "_temp";
			downloading = true;
			downloader.download(entry.getUrl(), tmpFile, new ApkDownloadCallback(this, entry, apkFile, context));
		}
		return downloading;
	}

	/**
	 * Returns null when the table has no rows. Status 3 rows are dropped, and status 2 rows whose
	 * APK is gone are shown as 1 in memory only; the table is not updated.
	 */
	final ArrayList<RecommendEntry> loadSavedEntries() {
		ArrayList<RecommendEntry> entries = queryEntries(this.context);
		if (entries == null) {
			return null;
		}
		Iterator<RecommendEntry> iter = entries.iterator();
		while (iter.hasNext()) {
			RecommendEntry entry = iter.next();
			if (entry.getStatus() == 3) {
				iter.remove();
			} else if (entry.getStatus() == 2 && !apkFileFor(entry.getUrl(), entry.getType()).exists()) {
				entry.setStatus(1);
			}
		}
		return entries;
	}

	private void showLoading() {
		if (this.loadingView != null) {
			this.loadingView.setVisibility(View.VISIBLE);
			// 启动loadingView Progress
			((AnimationDrawable) loadingView.getDrawable()).start();
		}
	}

	final void hideLoading() {
		if (this.loadingView != null) {
			this.loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onLoaded(AsyncResult<ArrayList<RecommendEntry>> result) {
		ArrayList<RecommendEntry> data = result.getData();
		if (data == null) {
			Log.i(logTag, "data is null");
		}
		// The grid is updated from the handler, not on the loading thread, and a null list is
		// passed through as is.
		handler.post(new RecommendListUpdater(this, data));
	}

	@Override
	protected View createView() {
		View v = LayoutInflater.from(context).inflate(R.layout.reommend_apps_content, null);
		refreshLayout = (PullToRefreshLayout) v.findViewById(R.id.refresh_gridview);
		refreshLayout.setOnRefreshListener(new PullRefreshListener(this));
		gridView = (GridView) v.findViewById(R.id.content_gridview);
		gridView.setOnItemClickListener(this);
		gridView.setNumColumns(3);
		loadingView = (ImageView) v.findViewById(R.id.loading);
		emptyText = (TextView) v.findViewById(R.id.empty_text);
		return v;
	}

	@Override
	protected DataLoader<ArrayList<RecommendEntry>> createDataSource() {
		// true means the loader fetches from the server; false means it reads the saved rows.
		boolean expired = ScreenAssistantUtils.shouldRecommend(context, System.currentTimeMillis());
		DataLoader<ArrayList<RecommendEntry>> recommendLoader = null;
		// Without a network, no loader is returned; the empty text shows the unavailable message,
		// and isNetworkUnavailable reports this state.
		if (!ScreenAssistantUtils.isNetworkAvailable(context)) {
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(context.getString(R.string.newwork_unavailable));
			networkUnavailable = true;
		} else {
			networkUnavailable = false;
			emptyText.setVisibility(View.GONE);
			if (!pullRefreshed) {
				showLoading();
			}
			// A pull refresh with data that has not expired only reads saved rows, so
			// refreshLayout.a(0) is called straight away.
			if (pullRefreshed && !expired) {
				refreshLayout.a(0);
			}
			recommendLoader = new RecommendLoader(this, expired);
		}
		return recommendLoader;
	}

	public boolean isNetworkUnavailable() {
		return networkUnavailable;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RecommendEntry entry = (RecommendEntry) adapter.getItem(position);
		// The tapped view's context launches the activities, while this.context is used for the
		// content resolver.
		Context context = view.getContext();
		StatisticsEntry statistics = null;
		int type = -1;
		// Type 1 is a link: statistics action 3 and listener type 2. Type 2 is an APK: action 4
		// and listener type 0 when a download starts, or no row and type 3 when an existing APK
		// was installed. Any other type records nothing and reports -1.
		switch (entry.getType()) {
		case 1:
			statistics = AppsDbManager.createEntry(entry.getAid(), entry.getTid(), 3, System.currentTimeMillis(), entry.getPname());
			openUrl(entry.getUrl());
			type = 2;
			break;
		case 2:
			boolean isDownloading = downloadEntry(context, entry);
			if (isDownloading) {
				statistics = AppsDbManager.createEntry(entry.getAid(), entry.getTid(), 4, System.currentTimeMillis(),
						entry.getPname());
				type = 0;
			} else {
				type = 3;
			}
			break;
		default:
			break;
		}
		if (statistics != null) {
			ContentValues values = AppsDbManager.toContentValues(statistics);
			this.context.getContentResolver().insert(AppsContentProvider.STATISTICS_URI, values);
		}
		if (listener != null) {
			listener.onClick(this, view, type);
		}
	}
}
