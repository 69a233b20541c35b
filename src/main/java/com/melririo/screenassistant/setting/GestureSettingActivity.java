/*
 * Hosts the gesture setting screen: a three-page view pager under a tab strip made of three text
 * labels. It reads an action key and the current selection list from its launch intent. The pager
 * adapter passes both to every page, and whichever page finishes the activity sets the result.
 * Tapping a label moves the pager, and the page listener keeps the tab indicator and the label
 * colors in step with it.
 */
package com.melririo.screenassistant.setting;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gj.desketballxyy.R;
import com.melririo.screenassistant.view.AppsTabLayout;

import java.util.ArrayList;

public class GestureSettingActivity extends FragmentActivity implements View.OnClickListener {
	private ViewPager pager;
	private GesturePagerAdapter pagerAdapter;
	private SimpleOnPageChangeListener pageListener = new GestureSettingPageListener(
			this);
	AppsTabLayout tabLayout;
	private TextView appsText;
	private TextView shortcutText;
	private TextView sysFuncText;
	/**
	 * Key under which the selection list travels in intents and bundles; it is also sent as the
	 * value of the action extra.
	 */
	String action;
	/**
	 * Selection list from the launch intent; the pager adapter puts it into each page's arguments.
	 */
	ArrayList<String> selected;

	private View buildView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// buildView runs before onCreate reads action and selected; the pager adapter reads those
		// fields only when it builds a page.
		View mainView = inflater.inflate(R.layout.gesture_setting_main, null);
		pagerAdapter = new GesturePagerAdapter(this,
				getSupportFragmentManager());
		pager = (ViewPager) mainView.findViewById(R.id.gesture_viewpager);
		pager.setAdapter(pagerAdapter);
		// A limit of three pages on each side keeps all three fragments alive, so none is torn
		// down and rebuilt while swiping between tabs.
		pager.setOffscreenPageLimit(3);
		pager.setOnPageChangeListener(pageListener);
		initTabs(mainView);
		return mainView;
	}

	/**
	 * Turns the label at index blue and the other two black; for example index 1 turns only the
	 * shortcut key label blue. The null check skips coloring until initTabs has set tabLayout.
	 */
	void updateTabColors(int index) {
		if (this.tabLayout != null) {
			Resources resources = getResources();
			appsText.setTextColor(resources
					.getColor(index == 0 ? R.color.apps_tab_blue
							: android.R.color.black));
			shortcutText
					.setTextColor(resources
							.getColor(index == 1 ? R.color.apps_tab_blue
									: android.R.color.black));

			sysFuncText.setTextColor(resources
					.getColor(index == 2 ? R.color.apps_tab_blue
							: android.R.color.black));
		}
	}

	private void initTabs(View mainView) {
		tabLayout = (AppsTabLayout) mainView
				.findViewById(R.id.gesture_tab_layout);
		appsText = (TextView) mainView.findViewById(R.id.apps_text);
		shortcutText = (TextView) mainView.findViewById(R.id.shcut_key_text);
		sysFuncText = (TextView) mainView.findViewById(R.id.sys_func_text);
		appsText.setOnClickListener(this);
		shortcutText.setOnClickListener(this);
		sysFuncText.setOnClickListener(this);
		// Tabs are added in page order, so tab i matches page i for setScrollPosition and
		// updateTabColors.
		tabLayout.getTabScroller().addTab(appsText);
		tabLayout.getTabScroller().addTab(shortcutText);
		tabLayout.getTabScroller().addTab(sysFuncText);
		updateTabColors(0);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Any id other than the two named labels, including the apps label, leads to page 0.
		int selectedIndex = 0;
		switch (v.getId()) {

		case R.id.shcut_key_text:
			selectedIndex = 1;
			break;
		case R.id.sys_func_text:
			selectedIndex = 2;
			break;
		default:
			break;
		}
		// When the page changes, the listener's onPageSelected recolors the labels.
		pager.setCurrentItem(selectedIndex);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(buildView());
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		// The launch intent must carry extras. Without them extras is null and this call throws.
		action = extras.getString("key-gesture-setting-action");
		selected = extras.getStringArrayList(action);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
