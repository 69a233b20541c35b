/*
 * Holds the view references of one RecommendAdapter cell and is kept as the cell's tag; logoSource
 * is the LogoImageView that the cell's LogoImageTask is built with.
 */
package com.melririo.screenassistant.fltwindow;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melririo.screenassistant.util.LogoImageView;

class RecommendViewHolder {
	public ImageView icon;
	public TextView name;
	public ProgressBar progress;
	public ImageView label;
	public LogoImageView logoSource;
	final RecommendPager pager;

	RecommendViewHolder(RecommendPager pager) {
		this.pager = pager;
	}
}
