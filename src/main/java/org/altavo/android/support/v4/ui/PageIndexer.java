package org.altavo.android.support.v4.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of dots under a pager, one per page; the dot of the current page is selected.
 */
public class PageIndexer extends LinearLayout {

    /**
     * Told the index of a dot the user tapped.
     */
    public interface PageClickListener {
        void onPageClick(int pageIndex);
    }

    private PageClickListener pageClickListener;

    public PageIndexer(Context context) {
        this(context, null);
    }

    public PageIndexer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Replaces the dots with count new ones showing drawableRes (a selector with a selected
     * state), each padded as given; the first is selected.
     */
    public void generateViews(int count, int drawableRes, int paddingLeft, int paddingTop, int paddingRight,
            int paddingBottom) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(drawableRes);
            dot.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            final int pageIndex = i;
            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) {
                        pageClickListener.onPageClick(pageIndex);
                    }
                }
            });
            addView(dot);
        }
        updateSelected(0);
    }

    /**
     * Selects the dot at position and deselects the others.
     */
    public void updateSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setPageClickListener(PageClickListener listener) {
        this.pageClickListener = listener;
    }
}
