/*
 * Builds the three pages of the gesture setting pager: apps at 0, shortcut keys at 1 and system
 * switches at 2. Every page gets a new bundle holding the activity's action and its selected list
 * stored under that action, so each page starts from the same choice.
 */
package com.melririo.screenassistant.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class GesturePagerAdapter extends FragmentPagerAdapter {
	final GestureSettingActivity activity;

	public GesturePagerAdapter(GestureSettingActivity activity,
			FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment frag = null;
		Bundle bundle = new Bundle();
		bundle.putString("key-gesture-setting-action", this.activity.action);
		bundle.putStringArrayList(this.activity.action, this.activity.selected);
		switch (position) {
		case 0:
			frag = new AppsGestureFragment();
			break;
		case 1:
			frag = new ShortcutKeyGestureFragment();
			break;
		case 2:
			frag = new SystemSwitchGestureFragment();
			
			break;
		default:
			break;
		}
		frag.setArguments(bundle);
		return frag;
	}
}
