/*
 * Runnable posted from RecommendPager.onLoaded. It hides the loading view, attaches and fills the
 * adapter, and shows the failure message when the request failed and nothing was loaded. It then
 * calls refreshLayout.a(0) and uploads statistics.
 */
package com.melririo.screenassistant.fltwindow;

import android.view.View;

import com.melririo.screenassistant.util.StatisticsUtils;

import java.util.ArrayList;

class RecommendListUpdater implements Runnable {
	private final ArrayList entries;
	final RecommendPager pager;

	RecommendListUpdater(RecommendPager pager, ArrayList entries) {
		this.pager = pager;
		this.entries = entries;
	}

	@Override
	public void run() {
		pager.hideLoading();
		pager.gridView.setAdapter(pager.adapter);
		pager.adapter.setEntries(entries);
		// Both conditions are needed: after a failed request, saved entries may still be shown,
		// and in that case no failure message appears.
		if (pager.requestFailed && (pager.emptyText != null) && (entries == null || entries.isEmpty())) {
			pager.emptyText.setText(pager.failureMessage);
			pager.emptyText.setVisibility(View.VISIBLE);
		}
		pager.refreshLayout.a(0);
		// 展示推荐列表后上报统计
		StatisticsUtils.upload(pager.context);
	}
}
