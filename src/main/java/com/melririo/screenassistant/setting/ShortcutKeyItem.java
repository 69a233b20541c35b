/*
 * Holds one shortcut key row: its drawable resource id and the label, which is also the value
 * stored in the selection.
 */
package com.melririo.screenassistant.setting;

class ShortcutKeyItem {
	final ShortcutKeyGestureFragment fragment;
	public int iconRes;
	public String label;

	public ShortcutKeyItem(ShortcutKeyGestureFragment f, int icon, String label) {
		this.fragment = f;
		this.iconRes = icon;
		this.label = label;
	}
}
