/*
 * Fetches the launcher app list for AppsGestureFragment through the loader framework. It shows the
 * loading image when loading starts and hides it when loading stops.
 */
package com.melririo.screenassistant.setting;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.melririo.common.utils.AsyncDataLoader;
import com.melririo.screenassistant.entry.AppInfo;
import com.melririo.screenassistant.util.ScreenAssistantUtils;

import java.util.ArrayList;

class AppsDataLoader extends AsyncDataLoader {
	private Context context;
	private ImageView loadingView;

	/**
	 * loadingView may be null; both start and stop hooks check it before changing visibility.
	 */
	public AppsDataLoader(Context context, ImageView loadingView) {
		super(context);
		this.context = context;
		this.loadingView = loadingView;
	}

	public ArrayList<AppInfo> loadApps() {
		return ScreenAssistantUtils.getLauncherApps(context, false);
	}

	@Override
	public Object loadInBackground() {
		// The base loader calls this to produce its result, which reaches the fragment through
		// onLoadFinished.
		return loadApps();
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStopLoading() {
		super.onStopLoading();
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}
}
