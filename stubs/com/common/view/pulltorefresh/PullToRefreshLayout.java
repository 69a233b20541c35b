// Small stand-in for an outside pull-to-refresh library that no registry serves:
// pulling the content down past a threshold, then letting go, calls onRefresh.
package com.common.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {
	private static final int IDLE = 0;
	private static final int REFRESHING = 1;
	private OnRefreshListener listener;
	private int state = IDLE;
	private float downY;
	private final float threshold;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = 60 * context.getResources().getDisplayMetrics().density;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	// 结束刷新
	public void a(int result) {
		state = IDLE;
	}

	public void loadMoreFinish(int result) {
		state = IDLE;
	}

	private boolean isPull(MotionEvent ev) {
		View content = getChildAt(0);
		return state == IDLE && ev.getY() - downY > threshold
				&& (content == null || !content.canScrollVertically(-1));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			return false;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && isPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && isPull(ev)) {
			state = REFRESHING;
			if (listener != null) {
				listener.onRefresh(this);
			}
		}
		return true;
	}
}
