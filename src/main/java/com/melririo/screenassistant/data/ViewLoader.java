package com.melririo.screenassistant.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.melririo.common.utils.AsyncResult;
import com.melririo.common.utils.DataLoader;
import com.melririo.common.utils.LoadCancelSignal;

/**
 * A view whose data is loaded on a background thread. onLoaded runs on that thread: subclasses
 * post to handler to touch their views.
 */
public abstract class ViewLoader<T> {
	protected View parentView;
	protected View contentView;
	protected Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because the loader thread writes it while other threads read it.
	 */
	public volatile boolean loading;
	public Listener listener;

	/**
	 * code: 0 download started, 1 download done, 2 link opened, 3 item opened, 4 web search.
	 */
	public interface Listener {
		void onClick(ViewLoader<?> loader, View view, int code);
	}

	/**
	 * The context is not kept here.
	 */
	public ViewLoader(Context context) {
	}

	public ViewLoader(Context context, View parentView) {
		this(context);
		this.parentView = parentView;
	}

	protected abstract View createView();

	protected abstract DataLoader<T> createDataSource();

	protected abstract void onLoaded(AsyncResult<T> result);

	// 第一次调用时创建视图并开始加载
	public View getView() {
		if (contentView == null) {
			contentView = createView();
			reload();
		}
		return contentView;
	}

	/**
	 * Each call starts a new thread. A null data source leaves loading unchanged, and onLoaded is
	 * then never called.
	 */
	public void reload() {
		final DataLoader<T> source = createDataSource();
		if (source == null) {
			return;
		}
		loading = true;
		new Thread() {
			@Override
			public void run() {
				T data = source.execute(new LoadCancelSignal());
				// Cleared before onLoaded runs, so loading already reads false while results are
				// being applied.
				loading = false;
				onLoaded(new AsyncResult<T>(data));
			}
		}.start();
	}
}
