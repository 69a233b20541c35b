/*
 * Keeps the activity's tab strip in step with the pager: while scrolling it moves the tab
 * indicator by page and fraction, and once a page is selected it recolors the tab labels.
 */
package com.melririo.screenassistant.setting;

import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;

class GestureSettingPageListener extends SimpleOnPageChangeListener {
	final GestureSettingActivity activity;

	GestureSettingPageListener(GestureSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (activity.tabLayout != null && activity.tabLayout.getTabScroller() != null) {
			activity.tabLayout.getTabScroller().setScrollPosition(position, positionOffset);
		}
	}

	@Override
	public void onPageSelected(int position) {
		activity.updateTabColors(position);
	}

}
