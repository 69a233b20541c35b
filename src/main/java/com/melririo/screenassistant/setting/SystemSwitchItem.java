/*
 * Holds one system switch row: its drawable resource id and the label, which is also the value
 * stored in the selection.
 */
package com.melririo.screenassistant.setting;

class SystemSwitchItem {
	final SystemSwitchGestureFragment fragment;
	public int iconRes;
	public String label;

	public SystemSwitchItem(SystemSwitchGestureFragment f, int icon, String label) {
		this.fragment = f;
		this.iconRes = icon;
		this.label = label;
	}
}
