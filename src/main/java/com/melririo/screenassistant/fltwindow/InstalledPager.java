/*
 * Page that lists installed launcher apps in a three-column grid. createDataSource starts the
 * loading animation and returns an InstalledAppsLoader. The loaded list reaches onLoaded, which
 * posts an InstalledListUpdater to the handler, so filling the grid and hiding the spinner happen
 * there. Tapping an item starts that app's launch intent, or shows a toast if there is none, and
 * then reports type 3 to the listener.
 */
package com.melririo.screenassistant.fltwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.gj.desketballxyy.R;
import com.melririo.common.utils.AsyncResult;
import com.melririo.common.utils.DataLoader;
import com.melririo.screenassistant.data.ViewLoader;
import com.melririo.screenassistant.entry.AppInfo;

import java.util.ArrayList;

public class InstalledPager extends ViewLoader<ArrayList<AppInfo>> implements AdapterView.OnItemClickListener {
	private final String tag = "InstalledPager";
	GridView gridView;
	Context context;
	InstalledAdapter adapter;
	private ImageView loadingView;

	public InstalledPager(Context context) {
		super(context);
		this.context = context;
		adapter = new InstalledAdapter(this, context);
	}

	public InstalledPager(Context context, View containerView) {
		this(context);
		this.parentView = containerView;
		this.context = context;
	}

	private void showLoading() {
		if (this.loadingView != null) {
			this.loadingView.setVisibility(View.VISIBLE);
			((AnimationDrawable) loadingView.getDrawable()).start();
		}
	}

	final void hideLoading() {
		if (this.loadingView != null) {
			this.loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onLoaded(AsyncResult<ArrayList<AppInfo>> result) {
		ArrayList<AppInfo> data = result.getData();
		if (data == null) {
			Log.w(tag, "data is null");
		}
		// The list is passed on even when it is null, and the grid is updated from the handler
		// rather than on the loading thread.
		handler.post(new InstalledListUpdater(this, data));
	}

	@Override
	protected View createView() {
		View v = LayoutInflater.from(context).inflate(R.layout.installed_apps_content, null);
		gridView = (GridView) v.findViewById(R.id.content_gridview);
		gridView.setOnItemClickListener(this);
		gridView.setNumColumns(3);
		// loadingView is assigned only here, so showLoading and hideLoading do nothing until
		// createView has run.
		loadingView = (ImageView) v.findViewById(R.id.loading);
		return v;
	}

	@Override
	protected DataLoader<ArrayList<AppInfo>> createDataSource() {
		showLoading();
		return new InstalledAppsLoader(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = this.adapter.getItem(position);
		if (obj instanceof AppInfo) {
			AppInfo info = (AppInfo) obj;
			String packageName = info.getPackageName();
			Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
			// getLaunchIntentForPackage returns null for a package with no launcher activity, for
			// example one uninstalled after the list was loaded.
			if (i == null) {
				Toast.makeText(context, context.getString(R.string.app_open_failed), Toast.LENGTH_SHORT).show();
			} else {
				context.startActivity(i);
			}
		}
		// The listener gets type 3 whether or not the app was opened.
		if (this.listener != null) {
			listener.onClick(this, view, 3);
		}
	}
}
