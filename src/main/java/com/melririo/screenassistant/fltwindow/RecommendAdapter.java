/*
 * Grid adapter for recommended entries, where each cell shows a logo, a title, a download progress
 * bar and a label. Logo loading goes through the pager's 128-slot logoTasks ring, dataCache and
 * placeholder, so a task is reused while its source URL matches the entry's logo. setEntries
 * replaces the list and refreshes the grid. On each redraw, the progress and status that
 * ApkDownloadCallback writes into an entry decide whether the bar and the label are shown.
 */
package com.melririo.screenassistant.fltwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gj.desketballxyy.R;
import com.melririo.screenassistant.entry.RecommendEntry;
import com.melririo.screenassistant.util.LogoImageTask;
import com.melririo.screenassistant.util.LogoImageView;

import java.util.ArrayList;

class RecommendAdapter extends BaseAdapter {
	final RecommendPager pager;
	private Context context;
	private ArrayList<RecommendEntry> entries;

	public void setEntries(ArrayList<RecommendEntry> entries) {
		this.entries = entries;
		notifyDataSetChanged();
	}

	public RecommendAdapter(RecommendPager pager, Context context) {
		this.pager = pager;
		this.context = context;
	}

	@Override
	public int getCount() {
		return entries == null ? 0 : entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries == null ? null : entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RecommendViewHolder viewHolder;
		// No null check is made here; getCount returns 0 for a null list, so the grid asks for no
		// cells in that case.
		RecommendEntry entry = entries.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.push_apps_item, null);
			viewHolder = new RecommendViewHolder(pager);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
			viewHolder.label = (ImageView) convertView.findViewById(R.id.label);
			viewHolder.logoSource = new LogoImageView();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RecommendViewHolder) convertView.getTag();
		}
		// The holder's LogoImageView is pointed at this entry's logo URL before the task that
		// draws into it is looked up or built.
		viewHolder.logoSource.setSource(0, entry.getLogo());
		// logo drawables are cached per position in a ring of 128 slots
		LogoImageTask logoTask = pager.logoTasks[position % 128];
		// Positions 128 apart share a slot, for example 5 and 133; when the slot holds a different
		// logo URL, a new 40x40 task is built, started and stored over the old one.
		if (logoTask == null || !logoTask.getSourceUrl().equals(entry.getLogo())) {
			logoTask = new LogoImageTask(context, viewHolder.logoSource, 40, 40, pager.dataCache, pager.placeholder, position, null);
			logoTask.load();
			pager.logoTasks[position % 128] = logoTask;
		}
		// The LogoImageTask object itself is used as the icon's drawable.
		viewHolder.icon.setImageDrawable(logoTask);
		viewHolder.name.setText(entry.getTitle());
		// Progress 0 (idle or failed) and 1 (finished) hide the bar; a value of 0.37 shows it at
		// 37.
		if(entry.getProgress() > 0 && entry.getProgress() < 1) {
			viewHolder.progress.setVisibility(View.VISIBLE);
			viewHolder.progress.setProgress((int) (entry.getProgress() * 100));
		} else {
			viewHolder.progress.setVisibility(View.GONE);
		}
		// Status 2 is what the code sets once the APK file exists, and it makes the label visible.
		if (entry.getStatus() == 2) {
			viewHolder.label.setVisibility(View.VISIBLE);
		} else {
			viewHolder.label.setVisibility(View.GONE);
		}
		return convertView;
	}
}
