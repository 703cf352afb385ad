/*
 * Serves a fixed list of prebuilt page views to a ViewPager. The view itself is the page key:
 * instantiateItem adds it to the container and destroyItem removes it again.
 */
package com.jaldazo.smartpen.t_one_zero_one.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed list of page views (home notebook pages, share target pages).
 */
public class ViewPagerAdapter extends PagerAdapter {

    /**
     * Kept as passed in; a null list gives zero pages.
     */
    private List<View> mViewList;

    public ViewPagerAdapter(List<View> viewList) {
        this.mViewList = viewList;
    }

    @Override
    public int getCount() {
        return mViewList == null ? 0 : mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check, since instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in the list for reuse.
        container.removeView((View) object);
    }
}
