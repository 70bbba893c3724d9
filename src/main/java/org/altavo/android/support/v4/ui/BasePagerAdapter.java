package org.altavo.android.support.v4.ui;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * PagerAdapter that builds each page from {@link #instantiateView(int, View, ViewGroup)} and hands
 * the views of removed pages back as convertView, as a ListView adapter does.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
    private final List<View> recycledViews = new ArrayList<View>();

    public BasePagerAdapter(Context context) {
    }

    /**
     * Returns the view of the page at position; convertView is a removed page's view or null.
     */
    public abstract View instantiateView(int position, View convertView, ViewGroup parent);

    /**
     * Called when the page at position is removed; the view is reused afterwards.
     */
    public abstract void destroyView(int position, View view);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
        View view = instantiateView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        destroyView(position, view);
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
