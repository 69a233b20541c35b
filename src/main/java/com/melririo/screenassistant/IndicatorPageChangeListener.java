/*
 * Follows the guide pager: it records the selected page in the fragment and fades in the next
 * button during the swipe from page 1 to page 2.
 */
package com.melririo.screenassistant;

import android.support.v4.view.ViewPager;
import android.util.Log;

class IndicatorPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final IndicatorFragment fragment;

    IndicatorPageChangeListener(IndicatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.i("bbb", "position=" + position + "   positionOffset=" + positionOffset + "   positionOffsetPixels=" + positionOffsetPixels);
        if (position <= 0) {
            return;
        }
        if (fragment.nextButton == null) {
            return;
        }
        if (position == 1) {

            // The button stays hidden for the first half of the swipe and then fades in linearly,
            // e.g. offset 0.75 gives alpha 0.5.
            if (positionOffset < 0.5F) {
                fragment.nextButton.setAlpha(0.0F);
            } else {
                fragment.nextButton.setAlpha((positionOffset - 0.5F) * 2.0F);
            }

        } else if (position == 2) {
            // Once page 2 is reached the button is fully opaque.
            fragment.nextButton.setAlpha(1.0F);
        }

    }

    @Override
    public void onPageSelected(int position) {
        fragment.currentPage = position;
    }
}
