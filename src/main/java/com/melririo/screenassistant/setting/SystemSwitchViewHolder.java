/*
 * Caches the icon, label and radio button of one system switch row, so SystemSwitchAdapter finds
 * them once per inflated view and then reads them back from the view's tag.
 */
package com.melririo.screenassistant.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gj.desketballxyy.R;

class SystemSwitchViewHolder {
	final SystemSwitchGestureFragment fragment;
	public ImageView icon;
	public TextView label;
	public RadioButton radioButton;

	public SystemSwitchViewHolder(SystemSwitchGestureFragment f, View parent) {
		this.fragment = f;
		icon = (ImageView) parent.findViewById(R.id.icon);
		label = (TextView) parent.findViewById(R.id.name);
		radioButton = (RadioButton) parent.findViewById(R.id.radio_btn);
	}
}
