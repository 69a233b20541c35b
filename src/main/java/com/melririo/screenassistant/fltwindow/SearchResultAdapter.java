/*
 * Feeds the search list from a Vector of ContentInfo handed over by setItems, which also tells the
 * list to redraw. Header rows use a title-only layout. App and contact rows share one layout with
 * an icon, and contacts get the pager's placeholderIcon instead of their own icon.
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
import com.melririo.screenassistant.entry.ContentInfo;

import java.util.Vector;

/**
 * Rows by ContentInfo type: -1 header, 0 app, 1 contact (contacts show the pager's placeholder icon).
 */
class SearchResultAdapter extends BaseAdapter {
	final SearchPager pager;
	private Context context;
	private Vector<ContentInfo> items;

	public SearchResultAdapter(SearchPager pager, Context context) {
		this.pager = pager;
		this.context = context;
	}

	public void setItems(Vector<ContentInfo> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before the first setItems the list is simply empty instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// types -1, 0, 1 map to view types 0, 1, 2
		return items.get(position).getType() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentInfo info = items.get(position);
		// A recycled convertView always has this row's layout, because ListView only passes back
		// views of the same view type.
		if (info.getType() == -1) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.search_header_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.title)).setText(info.getTitle());
			return convertView;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_result_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		// Any type other than 1, including 0, shows the item's own icon.
		icon.setImageDrawable(info.getType() == 1 ? pager.placeholderIcon : info.getIcon());
		((TextView) convertView.findViewById(R.id.title)).setText(info.getTitle());
		return convertView;
	}
}
