/*
 * Shows a placeholder drawable while a subclass-supplied loader runs on a shared background pool,
 * then swaps in the loaded drawable once it comes back on the main thread. load() takes a loader
 * from createLoader(), runs it with this drawable's cancel signal, and posts the result to
 * onLoaded(), which keeps it, hands it to the recycle listener, then calls onResult() and the load
 * listener before redrawing. Drawing, opacity, alpha and colour filter all go to whichever
 * drawable current() picks.
 */
package com.melririo.common.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.melririo.common.listener.LoadListener;
import com.melririo.common.listener.ResultRecycleListener;
import com.melririo.common.utils.DataLoader;
import com.melririo.common.utils.LoadCancelSignal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Draws the default drawable until the loader's result arrives, then the result.
 */
public abstract class AsyncDrawable extends Drawable {
	/**
	 * One pool serves every instance, so at most three loads run at once; daemon threads do not
	 * keep the process alive.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncDrawable");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Results are posted here so onLoaded, the listeners and invalidateSelf run on the main
	 * thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final int width;
	private final int height;
	private final ResultRecycleListener<Drawable> recycleListener;
	private final Drawable defaultDrawable;
	private final LoadListener loadListener;
	/**
	 * Passed to every loader this drawable starts; nothing in this class sets it to cancelled.
	 */
	private final LoadCancelSignal signal = new LoadCancelSignal();
	/**
	 * Stays null until a non-null load result arrives; until then the default drawable is shown.
	 */
	private Drawable result;
	protected int requestType;
	protected int staticRequestType;
	private int progress;

	public AsyncDrawable(int w, int h, int requestType, int staticRequestType,
			ResultRecycleListener<Drawable> recycleListener, Drawable def, int flags, LoadListener loadListener) {
		this.width = w;
		this.height = h;
		this.requestType = requestType;
		this.staticRequestType = staticRequestType;
		this.recycleListener = recycleListener;
		this.defaultDrawable = def;
		this.loadListener = loadListener;
	}

	protected abstract DataLoader<Drawable> createLoader();

	protected abstract void onResult(Drawable result);

	public void setProgress(int percent) {
		progress = percent;
		invalidateSelf();
	}

	// 后台线程加载, 结果回到主线程
	public void load() {
		// The loader is created on the calling thread; only execute() runs on the pool. Each call
		// starts a separate load, and the one that finishes last leaves its result in place.
		final DataLoader<Drawable> loader = createLoader();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable d = loader.execute(signal);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onLoaded(d);
					}
				});
			}
		});
	}

	/**
	 * A null result leaves the earlier result or the default in place, but onResult and the load
	 * listener are still called, with null.
	 */
	protected void onLoaded(Drawable result) {
		if (result != null) {
			this.result = result;
			if (recycleListener != null) {
				// The recycle listener gets the drawable before onResult and the load listener see
				// it.
				recycleListener.onRecycle(result);
			}
		}
		onResult(result);
		if (loadListener != null) {
			loadListener.onLoadFinished(result);
		}
		invalidateSelf();
	}

	private Drawable current() {
		return result != null ? result : defaultDrawable;
	}

	@Override
	public void draw(Canvas canvas) {
		Drawable d = current();
		if (d != null) {
			// Bounds are copied on every draw so the delegate follows this drawable's bounds even
			// after a swap.
			d.setBounds(getBounds());
			d.draw(canvas);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public int getOpacity() {
		Drawable d = current();
		// With no result and no default there is nothing to draw, so the drawable reports itself
		// fully transparent.
		return d != null ? d.getOpacity() : PixelFormat.TRANSPARENT;
	}

	@Override
	public void setAlpha(int alpha) {
		Drawable d = current();
		if (d != null) {
			// Only the drawable current at call time gets the alpha; a result arriving later does
			// not receive it.
			d.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		Drawable d = current();
		// As with alpha, the filter goes only to the drawable shown at call time.
		if (d != null) {
			d.setColorFilter(cf);
		}
	}
}
