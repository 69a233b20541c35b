/*
 * Grid adapter for the installed-apps page that binds each AppInfo's icon and name into a
 * push_apps_item cell. The list is supplied from outside through setApps and is read directly.
 * setApps does not call notifyDataSetChanged, so InstalledListUpdater sets the adapter on the grid
 * again after handing it new data.
 */
package com.melririo.screenassistant.fltwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gj.desketballxyy.R;
import com.melririo.screenassistant.entry.AppInfo;

import java.util.ArrayList;

class InstalledAdapter extends BaseAdapter {
	final InstalledPager pager;
	private ArrayList<AppInfo> apps;
	private Context context;

	public InstalledAdapter(InstalledPager pager, Context context) {
		this.pager = pager;
		this.context = context;
	}

	public void setApps(ArrayList<AppInfo> apps) {
		this.apps = apps;
	}

	@Override
	public int getCount() {
		// A null list, as before the first load, counts as empty, so the grid draws no cells.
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
		InstalledViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.push_apps_item, null);
			viewHolder = new InstalledViewHolder(pager);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			// The holder is stored as the cell's tag so that a recycled convertView can skip the
			// findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (InstalledViewHolder) convertView.getTag();
		}
		viewHolder.icon.setImageDrawable(this.apps.get(position).getIcon());
		viewHolder.name.setText(this.apps.get(position).getName());
		return convertView;
	}
}
