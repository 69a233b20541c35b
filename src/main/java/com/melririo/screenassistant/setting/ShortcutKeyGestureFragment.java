/*
 * Offers a single-choice list of shortcut keys and returns the pick at once. The list view is
 * built in code in onCreateView and filled in onActivityCreated from paired icon and label
 * resources. A tap replaces the selection with this tab's marker plus the chosen label, sets that
 * as the activity result under the action key, and finishes the activity.
 */
package com.melririo.screenassistant.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gj.desketballxyy.R;
import com.melririo.screenassistant.util.ScreenAssistantUtils;

import java.util.ArrayList;

public class ShortcutKeyGestureFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	Context context;
	private ShortcutKeyAdapter adapter;
	private String action;
	ArrayList<String> selected;

	/**
	 * Pairs the i-th icon id of the resource array with the i-th label; count is the shorter
	 * length, so with 3 icons only the first three of the four labels get rows.
	 */
	private ArrayList<ShortcutKeyItem> createItems() {
		int[] icons = ScreenAssistantUtils.getResourceIds(this.context,
				R.array.shortcut_key_draw);
		ArrayList<String> labels = new ArrayList<String>();
		labels.add(this.context.getString(R.string.key_home));
		labels.add(this.context.getString(R.string.key_back));
		labels.add(this.context.getString(R.string.key_plus_volume));
		labels.add(this.context.getString(R.string.key_minus_volume));
		int count = icons != null && labels != null ? Math.min(icons.length,
				labels.size()) : 0;
		ArrayList<ShortcutKeyItem> items = new ArrayList<ShortcutKeyItem>();
		for (int i = 0; i < count; ++i) {
			items.add(new ShortcutKeyItem(this, icons[i], labels.get(i)));
		}
		return items;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Bundle args = this.getArguments();
		if (args != null) {
			action = args.getString("key-gesture-setting-action");
			// The action string is a value in the arguments and also the key of the selection list
			// there.
			selected = args.getStringArrayList(action);

		}

		// Without arguments or without a list under the action, start empty so the adapter and
		// onItemClick always have a list.
		if (selected == null) {
			selected = new ArrayList<String>();
		}
		adapter = new ShortcutKeyAdapter(this);
		adapter.setItems(this.createItems());
		// listView is already set because onCreateView runs before onActivityCreated.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// createItems, onCreateView and the adapter's inflater all use context; onAttach runs
		// before each of them.
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listView = new ListView(context);
		return listView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ShortcutKeyItem info = (ShortcutKeyItem) adapter.getItem(position);
		// Example: tapping the second row leaves ["gesture-setting-shortcutkey", second label];
		// every earlier entry is dropped.
		selected.clear();
		selected.add(0, "gesture-setting-shortcutkey");
		selected.add(info.label);
		adapter.notifyDataSetChanged();
		Activity activity = this.getActivity();
		Intent data = new Intent();
		data.putExtra("key-gesture-setting-action", action);
		data.putStringArrayListExtra(action, selected);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
