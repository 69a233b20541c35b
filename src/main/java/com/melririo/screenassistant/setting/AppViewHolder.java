/*
 * Caches the icon, name and check box of one app row, so AppsGestureAdapter looks them up once
 * when the row is inflated and then gets them back from the view's tag.
 */
package com.melririo.screenassistant.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gj.desketballxyy.R;

class AppViewHolder {
	final AppsGestureFragment fragment;
	public ImageView icon;
	public TextView name;
	public CheckBox checkBox;

	public AppViewHolder(AppsGestureFragment f, View parent) {
		this.fragment = f;
		icon = (ImageView) parent.findViewById(R.id.icon);
		name = (TextView) parent.findViewById(R.id.name);
		checkBox = (CheckBox) parent.findViewById(R.id.check_box);
	}
}
