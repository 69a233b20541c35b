/*
 * Handles pull gestures on a PullToRefreshLayout for a RecommendPager: a pull-down reloads the
 * pager unless it is already loading, and a load-more request is ended at once.
 */
package com.melririo.screenassistant.fltwindow;

import com.common.view.pulltorefresh.OnRefreshListener;
import com.common.view.pulltorefresh.PullToRefreshLayout;

import com.melririo.screenassistant.util.ScreenAssistantUtils;

public class PullRefreshListener implements OnRefreshListener {

    final RecommendPager pager;

    public PullRefreshListener(RecommendPager pager) {
        this.pager = pager;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Skipping pulls while loading keeps a single reload in flight; pullRefreshed and the
        // stored -1 are set before reload runs.
        if (!pager.loading) {
            pager.pullRefreshed = true;
            ScreenAssistantUtils.saveLastRecommendAccess(pager.context, -1L);
            // 下拉刷新操作
            pager.reload();
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        pullToRefreshLayout.loadMoreFinish(0);
    }
}
