/*
 * Lists the system switch choices for SystemSwitchGestureFragment, one row per item with its icon
 * and label. A row's radio button is set when the fragment's selected list holds that label. Rows
 * use the shared base-function item layout, and each view keeps its holder in its tag.
 */
package com.melririo.screenassistant.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gj.desketballxyy.R;

import java.util.ArrayList;

class SystemSwitchAdapter extends BaseAdapter {
	private ArrayList<SystemSwitchItem> items;
	final SystemSwitchGestureFragment fragment;

	SystemSwitchAdapter(SystemSwitchGestureFragment f) {
		super();
		this.fragment = f;
	}

	public void setItems(ArrayList<SystemSwitchItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Zero rows until setItems supplies a list.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemSwitchViewHolder holder;
		// A row is inflated only when no recycled view is offered; a recycled view brings its
		// holder back through getTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(fragment.context).inflate(
					R.layout.gesture_base_func_setting_item, null);
			holder = new SystemSwitchViewHolder(fragment, convertView);
			convertView.setTag(holder);
		} else {
			holder = (SystemSwitchViewHolder) convertView.getTag();
		}

		SystemSwitchItem info = items.get(position);
		holder.icon.setImageResource(info.iconRes);
		holder.label.setText(info.label);
		// Matching uses the label string read from resources, so the stored selection is that
		// text, not a position or id.
		holder.radioButton.setChecked(fragment.selected.contains(info.label));
		return convertView;
	}
}
