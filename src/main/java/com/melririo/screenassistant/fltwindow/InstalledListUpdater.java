/*
 * Runnable posted to the pager's handler after loading ends; it hides the spinner, gives the
 * adapter the loaded apps (which may be null), and attaches the adapter to the grid again.
 */
package com.melririo.screenassistant.fltwindow;

import java.util.ArrayList;

class InstalledListUpdater implements Runnable {
	private final ArrayList data;
	final InstalledPager pager;

	InstalledListUpdater(InstalledPager pager, ArrayList data) {
		this.pager = pager;
		this.data = data;
	}

	public void run() {
		pager.hideLoading();
		pager.adapter.setApps(data);
		pager.gridView.setAdapter(pager.adapter);
	}
}
