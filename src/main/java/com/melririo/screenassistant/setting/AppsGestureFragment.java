/*
 * Shows installed apps as a multi-choice list and returns the picks to the hosting activity as its
 * result. The arguments give an action key and the strings already chosen under that key. That
 * list is edited in place as rows are tapped, and the adapter reads it to draw check marks. A
 * loader fetches the apps and onLoadFinished hands them to the adapter. The done button prunes and
 * tags the list, puts it in the result intent under the same action key and finishes the activity.
 */
package com.melririo.screenassistant.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.gj.desketballxyy.R;
import com.melririo.screenassistant.entry.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AppsGestureFragment extends Fragment implements
		LoaderCallbacks<ArrayList<AppInfo>>, View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Set in onAttach; the adapter inflates rows with it and the loader is built with it.
	 */
	Context context;
	private AppsDataLoader loader;
	private AppsGestureAdapter adapter;
	private Button doneButton;
	private ImageView loadingView;
	private ListView listView;
	/**
	 * Hides the loading image and gives the list to the adapter; a null result keeps the current
	 * list and only logs a warning.
	 */
	public void onAppsLoaded(Loader<ArrayList<AppInfo>> loader,
			ArrayList<AppInfo> data) {
		if (loadingView != null)
			loadingView.setVisibility(View.GONE);
		
		if (data != null) {
			adapter.setApps(data);
		} else {
			Log.w("AppsFragment", "data is null");
		}
	}
	private String action;
	/**
	 * Package names of chosen apps, shared with the adapter for drawing; the done handler also
	 * adds or removes tab marker strings in it.
	 */
	ArrayList<String> selected;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The action string read from the arguments is also the key of the selection list in the
		// same bundle.
		final Bundle args = this.getArguments();
		if (args != null) {
			action = args.getString("key-gesture-setting-action");
			selected = args.getStringArrayList(action);
			
		}
		if (selected == null) {
			selected = new ArrayList<String>();
		}
		
		adapter = new AppsGestureAdapter(this);
		
		final View view = this.getView();
		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		doneButton = (Button) view.findViewById(R.id.done);
		doneButton.setOnClickListener(this);
		loadingView = (ImageView) view.findViewById(R.id.loading);
		listView.setAdapter(adapter);
		// Loader id 0. loadingView is looked up just before this, so the loader that
		// onCreateLoader builds can show and hide it.
		getLoaderManager().initLoader(0, null, this);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done: {
			Activity activity = this.getActivity();
			Intent data = new Intent();
			data.putExtra("key-gesture-setting-action", action);
			ArrayList<AppInfo> apps = adapter.getApps();
			if (apps != null) {
				HashMap<String, Drawable> map = new HashMap<String, Drawable>();
				ArrayList<String> pkgs = new ArrayList<String>(apps.size());
				for (AppInfo app : apps) {
					pkgs.add(app.getPackageName());
					if (selected.contains(app.getPackageName())) {
						map.put(app.getPackageName(), app.getIcon());
					}
				}
				// drop selections whose apps are no longer installed
				Iterator<String> it = selected.iterator();
				String pkg;
				while(it.hasNext()) {
					pkg = it.next();
					if (!pkgs.contains(pkg)) {
						it.remove();
					}
				}
				pkgs.clear();
			}
			// Example: ["gesture-setting-sys-switch", "com.a"] ends as ["gesture-setting-app",
			// "com.a"]; the other tabs' markers are removed and the app marker is put first only
			// once.
			selected.remove("gesture-setting-shortcutkey");
			selected.remove("gesture-setting-sys-switch");
			if (!selected.contains("gesture-setting-app"))
				selected.add(0, "gesture-setting-app");
			// The action key is both the value of the action extra and the key of the list,
			// matching how the arguments were read.
			data.putStringArrayListExtra(action, selected);
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public Loader<ArrayList<AppInfo>> onCreateLoader(int id, Bundle args) {
		// Keeps one loader instance in the field and returns it again if the manager asks twice.
		if (loader == null) {
			loader = new AppsDataLoader(this.context, loadingView);
		}
		return loader;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.gesture_app_setting,
				null);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AppInfo info = (AppInfo) adapter.getItem(position);
		// A tap toggles the package name in or out of selected; the list view's own checked state
		// is not consulted, and notifyDataSetChanged redraws the check boxes from selected.
		if (!selected.contains(info.getPackageName())) {
			selected.add(info.getPackageName());
		}
		else {
			selected.remove(info.getPackageName());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<AppInfo>> loader,
			ArrayList<AppInfo> data) {
		onAppsLoaded(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<AppInfo>> loader) {
		// Setting a null list empties the list view and drops the adapter's reference to the
		// loader's data.
		adapter.setApps(null);
	}
}
