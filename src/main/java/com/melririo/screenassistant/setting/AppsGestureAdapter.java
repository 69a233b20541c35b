/*
 * Feeds the installed-app list to the app tab's list view. Each row shows the app's icon and name,
 * and its check box is ticked when the fragment's shared selected list holds the app's package
 * name. setApps replaces the whole list and is called when the loader finishes or resets.
 */
package com.melririo.screenassistant.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gj.desketballxyy.R;
import com.melririo.screenassistant.entry.AppInfo;

import java.util.ArrayList;

class AppsGestureAdapter extends BaseAdapter {
	private ArrayList<AppInfo> apps;
	final AppsGestureFragment fragment;

	AppsGestureAdapter(AppsGestureFragment f) {
		super();
		this.fragment = f;
	}

	public ArrayList<AppInfo> getApps() {
		return apps;
	}

	public void setApps(ArrayList<AppInfo> apps) {
		this.apps = apps;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, before loading ends or after a reset, gives an empty list view instead of
		// an error.
		return apps == null ? 0 : apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps == null ? null : apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder holder;
		// A row is inflated only when the list view offers no recycled view; a recycled view
		// already carries its holder in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(fragment.context).inflate(
					R.layout.getsture_app_setting_item, null);
			holder = new AppViewHolder(fragment, convertView);
			convertView.setTag(holder);
		} else {
			holder = (AppViewHolder) convertView.getTag();
		}

		AppInfo info = apps.get(position);
		holder.icon.setImageDrawable(info.getIcon());
		holder.name.setText(info.getName());
		// The check state is recomputed on every bind, so changing selected and calling
		// notifyDataSetChanged is enough to redraw it.
		holder.checkBox.setChecked(fragment.selected.contains(info.getPackageName()));
		return convertView;
	}
}
