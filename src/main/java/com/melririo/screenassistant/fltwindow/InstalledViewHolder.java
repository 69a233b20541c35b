/*
 * Holds the icon and name views of one InstalledAdapter cell; it is kept as the cell's tag so
 * those views can be reused.
 */
package com.melririo.screenassistant.fltwindow;

import android.widget.ImageView;
import android.widget.TextView;

class InstalledViewHolder {
	public ImageView icon;
	public TextView name;
	final InstalledPager pager;

	InstalledViewHolder(InstalledPager pager) {
		this.pager = pager;
	}
}
