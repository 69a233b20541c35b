// Small stand-in for an outside pull-to-refresh library that no registry serves.
package com.common.view.pulltorefresh;

public interface OnRefreshListener {
	void onRefresh(PullToRefreshLayout layout);

	void onLoadMore(PullToRefreshLayout layout);
}
