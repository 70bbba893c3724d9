/*
 * Adds a "load more" trigger and loading footer to a ListView. The constructor adds a zero-height
 * placeholder footer and installs a scroll listener that tracks whether the last row is visible.
 * When scrolling stops at the end, it calls the registered OnLoadMoreListener. setLoadMoreEnabled
 * attaches or detaches that listener and adds or removes the inflated loading footer, which is
 * found by its tag. The first call either way also drops the placeholder.
 */
package com.prinotro.qiandan.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

/**
 * @class: ListViewLoadMoreHelper 
 * @description: 列表视图 加载更多帮助类 
 */
public class ListViewLoadMoreHelper {
    private static final String TAG = ListViewLoadMoreHelper.class.getSimpleName();
    private static final String FOOTER_LAYOUT_NAME = "load_more_footer";

    private AbsListView.OnScrollListener mOnScrollListener;
    private OnLoadMoreListener mOnLoadMoreListener;

    private ListView mListView;
    private View mFooterView;

    /**
     * 占位的空的View
     */
    private View mEmptyFooterView;

    public ListViewLoadMoreHelper(ListView listView) {
        initListView(listView);
    }

    /**
     * 初始化ListView
     *
     * @param listView ListView列表
     */
    private void initListView(ListView listView) {
        mListView = listView;

        // Only a missing adapter or one already wrapped for headers and footers is accepted, so
        // the helper must be built before setAdapter.
        if ((listView.getAdapter() != null) && !(listView.getAdapter() instanceof HeaderViewListAdapter)) {
            throw new IllegalStateException("should new ListViewLoadMoreHelper() before calling setAdapter().");
        }

        Context context = listView.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Looks the footer layout up by name in the app package; if no such layout exists this
        // returns 0 and the inflate below throws.
        int layoutResId = context.getResources().getIdentifier(FOOTER_LAYOUT_NAME, "layout", context.getPackageName());

        // 占位的空的View
        mEmptyFooterView = new View(listView.getContext());
        mEmptyFooterView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Adding any footer now makes the adapter set later get wrapped in a
        // HeaderViewListAdapter, so the real footer can be added and removed after setAdapter.
        listView.addFooterView(mEmptyFooterView);

        mFooterView = inflater.inflate(layoutResId, listView, false);
        // The tag is what showLoading and hideLoading search for to tell whether the footer is
        // currently in the list.
        mFooterView.setTag(TAG);
        mOnScrollListener = new AbsListView.OnScrollListener() {

            private boolean reachTheEnd = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading fires once, when the fling or drag settles at the end, not on every
                // onScroll frame.
                if (reachTheEnd && (scrollState == SCROLL_STATE_IDLE)) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first 7 plus 3 visible equals total 10, so the end is reached; an empty
                // list (total 0) never counts.
                reachTheEnd = (firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount > 0);
            }
        };

        listView.setOnScrollListener(mOnScrollListener);
    }

    private void loadMore() {
        System.out.println(TAG + " loadMore()");

        if (mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMore();
        }
    }

    private void checkEmptyFooterView() {
        if (mEmptyFooterView != null) {
            // The placeholder is removed once; nulling it makes later calls skip this step.
            mListView.removeFooterView(mEmptyFooterView);
            mEmptyFooterView = null;
        }
    }

    private void showLoading() {
        checkEmptyFooterView();

        // Prevents the same footer view from being added twice.
        boolean shouldShow = mListView.findViewWithTag(TAG) == null;
        System.out.println(TAG + " showLoading() " + shouldShow);
        if (shouldShow) {
            mListView.addFooterView(mFooterView);
        }
    }

    private void hideLoading() {
        checkEmptyFooterView();

        boolean shouldHide = mListView.findViewWithTag(TAG) != null;
        System.out.println(TAG + " hideLoading() " + shouldHide);
        if (shouldHide) {
            mListView.removeFooterView(mFooterView);
        }
    }

    /**
     * 设置可加载更多
     *
     * @param enabled 可用
     */
    public void setLoadMoreEnabled(boolean enabled) {
        System.out.println(TAG + " setLoadMoreEnabled() " + enabled);

        if (enabled) {
            mListView.setOnScrollListener(mOnScrollListener);
            showLoading();
        } else {
            // Without a listener, scrolling to the end no longer calls loadMore.
            mListView.setOnScrollListener(null);
            hideLoading();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
