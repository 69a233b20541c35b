/*
 * Caches the latest result of a support-library AsyncTaskLoader. A result is stored whenever it is
 * delivered but passed on only while started, and a later start delivers the stored one again
 * instead of loading. Stopping cancels the running load, and a reset drops the stored result.
 */
package com.melririo.common.utils;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Keeps the last result: starting delivers it again, or loads when there is none.
 */
public abstract class AsyncDataLoader<D> extends AsyncTaskLoader<D> {
	private D result;

	public AsyncDataLoader(Context context) {
		super(context);
	}

	@Override
	public void deliverResult(D data) {
		// After a reset, late results are thrown away and not cached.
		if (isReset()) {
			return;
		}
		// The result is kept even when stopped, so the next onStartLoading can deliver it with no
		// new load.
		result = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (result != null) {
			deliverResult(result);
		} else {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		cancelLoad();
		// Cleared after cancelLoad, so the next start forces a fresh load.
		result = null;
	}
}
