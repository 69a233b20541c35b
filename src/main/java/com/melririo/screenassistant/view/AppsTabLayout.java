/*
 * A vertical layout that puts an indicator view right after its first inflated child. Pager code
 * registers each tab view through addTab and forwards page scrolling through setScrollPosition.
 * The indicator draws a single rectangle that slides and resizes from the current tab toward the
 * next as offset goes from 0 to 1.
 */
package com.melririo.screenassistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.gj.desketballxyy.R;

import java.util.ArrayList;

/**
 * 标签栏: 布局中的第一个子视图是标签行, 其下加一条随 ViewPager 滑动的指示条.
 */
public class AppsTabLayout extends LinearLayout {
    private TabScroller tabScroller;

    public AppsTabLayout(Context context) {
        this(context, null);
    }

    public AppsTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabScroller = new TabScroller(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 3dp in pixels, e.g. 9 px at density 3.0. Index 1 needs the inflated layout to have at
        // least one child, since addView rejects an index past the child count.
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        addView(tabScroller, 1, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    public TabScroller getTabScroller() {
        return tabScroller;
    }

    public class TabScroller extends View {
        private final ArrayList<View> tabs = new ArrayList<View>();
        private final Paint paint = new Paint();
        private int position;
        private float offset;

        TabScroller(Context context) {
            super(context);
            paint.setColor(context.getResources().getColor(R.color.apps_tab_blue));
        }

        public void addTab(View tab) {
            tabs.add(tab);
            invalidate();
        }

        public void setScrollPosition(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        // 标签在指示条坐标中的左边
        private float leftOf(View tab) {
            // Tabs sit inside the tab row, so their left edge is relative to that row. Adding the
            // row's left and subtracting the indicator's left turns it into indicator coordinates,
            // because both views are children of this layout.
            return tab.getLeft() + ((View) tab.getParent()).getLeft() - getLeft();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Nothing is drawn before any tab is added, or when the position is past the last tab.
            if (position >= tabs.size()) {
                return;
            }
            View tab = tabs.get(position);
            float left = leftOf(tab);
            float width = tab.getWidth();
            if (offset > 0 && position + 1 < tabs.size()) {
                View next = tabs.get(position + 1);
                // Linear interpolation: with the current tab at left 0, width 100, and the next at
                // left 100, width 80, an offset of 0.25 gives left 25 and width 95.
                left += (leftOf(next) - left) * offset;
                width += (next.getWidth() - width) * offset;
            }
            canvas.drawRect(left, 0, left + width, getHeight(), paint);
        }
    }
}
