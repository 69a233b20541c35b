/*
 * Draws the floating ball as a gray circle and turns its touch stream into drags or action
 * gestures. Every event goes to a GestureDetector, whose listener uses the time since the finger
 * went down to decide. Movement after that time is a drag, moved through FloatBallManager.moveBy
 * and saved on release; a fast fling before it becomes a direction action. Taps and double taps
 * run actions through the manager's dispatcher, with an optional vibration first.
 */
package com.melririo.screenassistant.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.melririo.screenassistant.FloatBallManager;
import com.melririo.screenassistant.data.ActionStore;
import com.melririo.screenassistant.util.ScreenAssistantUtils;

/**
 * 悬浮球: 慢速移动为拖动, 300ms 内的快速滑动为手势 (上下左右), 另有单击和双击.
 */
public class SmartTouchView extends View {
    /**
     * Milliseconds since the down event: movement before this counts as a possible swipe, movement
     * after it as a drag.
     */
    private static final long SWIPE_TIME = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;
    private boolean dragging;
    private float lastX;
    private float lastY;

    public SmartTouchView(Context context) {
        this(context, null);
    }

    public SmartTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        detector = new GestureDetector(context, new BallGestureListener());
        // 长按后 GestureDetector 不再回调 onScroll, 会使按住再拖动失效
        detector.setIsLongpressEnabled(false);
    }

    /**
     * Clears the drag state. The next ACTION_DOWN also resets these fields.
     */
    public void reset() {
        dragging = false;
        lastX = 0;
        lastY = 0;
    }

    public void refresh() {
        invalidate();
    }

    public void setTouchViewAlpha(float alpha) {
        // alpha runs from 0 to 1, e.g. 0.5 gives a paint alpha of 127 after truncation. It shows
        // on the next draw, which refresh triggers.
        paint.setAlpha((int) (alpha * 255));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, so the circle fits inside a view that is not
        // square.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are screen-based, so they stay valid while the window moves under the
        // finger, whereas view-local coordinates shift with each move.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = false;
            lastX = event.getRawX();
            lastY = event.getRawY();
        }
        detector.onTouchEvent(event);
        int action = event.getAction();
        // The position is saved once, at the end of a drag, not on every move.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            FloatBallManager.getInstance(getContext()).savePosition();
        }
        // Consumes every event, so the detector sees the whole sequence through the up.
        return true;
    }

    private void runGesture(String actionTag) {
        vibrate();
        FloatBallManager.getInstance(getContext()).getActionDispatcher().runAction(actionTag);
    }

    private void vibrate() {
        SharedPreferences pf = ScreenAssistantUtils.getPreferences(getContext());
        if (pf.getBoolean("key-vibration-enable", false)) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // The stored strength is a duration in milliseconds with a floor of 10, so a missing
            // or 0 value vibrates for 10 ms.
            vibrator.vibrate(Math.max(pf.getInt("key-vibration-strength", 0), 10));
        }
    }

    private class BallGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here lets the detector go on to report scroll and fling events.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // 按下后 300ms 内的移动可能是滑动手势, 之后才算拖动; 拖动开始时补上按下以来的位移
            if (!dragging && e2.getEventTime() - e2.getDownTime() < SWIPE_TIME) {
                return false;
            }
            dragging = true;
            float x = e2.getRawX();
            float y = e2.getRawY();
            // Uses deltas, not absolute positions: moving from raw x 200 to 215 moves the window
            // by 15.
            FloatBallManager.getInstance(getContext()).moveBy(x - lastX, y - lastY);
            lastX = x;
            lastY = y;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling that ends a drag, or one that took 300 ms or more, does not count as a
            // gesture.
            if (dragging || e2.getEventTime() - e2.getDownTime() >= SWIPE_TIME) {
                return false;
            }
            // The dominant axis wins: velocities (800, -1200) give move-up, because the y value is
            // larger and negative.
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                runGesture(velocityX > 0 ? "key-action-move-right" : "key-action-move-left");
            } else {
                runGesture(velocityY > 0 ? "key-action-move-down" : "key-action-move-up");
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            runGesture("key-action-double-click");
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Context context = getContext();
            if (!ActionStore.loadActions(context, "key-action-single-click").isEmpty()) {
                runGesture("key-action-single-click");
            } else {
                vibrate();
                // With no actions bound to single click, the tap opens the content panel with a
                // null package list instead.
                FloatBallManager.getInstance(context).showContent(null);
            }
            return true;
        }
    }
}
