/*
 * Shows the three guide images in a ViewPager and, on the last page, leads on to MainActivity. The
 * page-change listener gets this fragment so it can reach nextButton and currentPage.
 */
package com.melririo.screenassistant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gj.desketballxyy.R;

/**
 * 三页引导图; 下一步按钮由 IndicatorPageChangeListener 在滑向最后一页时渐显.
 */
public class IndicatorFragment extends Fragment implements View.OnClickListener {
    /**
     * Package-private so IndicatorPageChangeListener, in the same package, can reach it; it starts
     * fully transparent.
     */
    View nextButton;
    /**
     * Starts at 0 and is not written in this class; onClick compares it with 2, the last of the
     * three page indexes.
     */
    int currentPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.indicator, container, false);
        ViewPager pager = (ViewPager) contentView.findViewById(R.id.guide_viewpager);
        pager.setAdapter(new GuidePagerAdapter(getActivity()));
        pager.setOnPageChangeListener(new IndicatorPageChangeListener(this));
        nextButton = contentView.findViewById(R.id.next_button);
        nextButton.setAlpha(0.0F);
        nextButton.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View view) {
        // 按钮在最后一页之前是透明的, 只响应最后一页上的点击
        if (currentPage != 2) {
            return;
        }
        // commit() writes the flag to the "ball" preferences at once, before the activity
        // finishes.
        getActivity().getSharedPreferences("ball", Context.MODE_PRIVATE).edit()
                .putBoolean("isIn", true).commit();
        startActivity(new Intent(getActivity(), MainActivity.class));
        // Finishing removes the guide from the back stack, so Back from MainActivity does not
        // return here.
        getActivity().finish();
    }

    /**
     * Static, so the adapter keeps no reference to the fragment; each page is a plain ImageView.
     */
    static class GuidePagerAdapter extends PagerAdapter {
        private final int[] pages = {R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};
        private final Context context;

        GuidePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the key is matched by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView page = new ImageView(context);
            // FIT_CENTER shows the whole image at its own aspect ratio.
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.setImageResource(pages[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so pages leaving the pager's window are
            // not left in the container.
            container.removeView((View) object);
        }
    }
}
