package com.melririo.screenassistant.fltwindow;

/**
 * Posted after the search source is loaded: shows the results for the current keyword.
 */
class SearchLoadedTask implements Runnable {
	final SearchPager pager;

	SearchLoadedTask(SearchPager pager) {
		this.pager = pager;
	}

	@Override
	public void run() {
		// Reads keyword when it runs, so text typed during loading is used.
		pager.filter(pager.keyword);
	}
}
