/*
 * Draws # and A to Z in equal bands down the view. While a finger is down or moving, it maps the
 * touch height to a letter and asks the attached list's adapter, through SectionIndexer, for that
 * letter's position. Until setListView is called, touches are consumed and do nothing.
 */
package com.prinotro.qiandan.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 城市列表右侧的字母索引条：触摸某个字母时，向列表的适配器查询该字母所在的位置
 */
public class SideBar extends View {

    private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private ListView listView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#308acb"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter's baseline sits a quarter band above its band's bottom; with height 540 a
        // band is 20 and the first baseline is at 15.
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, itemHeight * (i + 1) - itemHeight / 4,
                    paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Other actions still return true, and returning true on down is what keeps the later
        // moves of the gesture coming to this view.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return true;
        }
        // With height 540, y 105 gives 5.25, truncated to 5, which is 'E'.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // A move above or below the view, or y equal to the height (27), is clamped to the nearest
        // end.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            // A list with header or footer views wraps its adapter, so the inner adapter is
            // unwrapped before the SectionIndexer check.
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            // The char widens to int, so the section passed is its character code, for example 65
            // for 'A'.
            if (adapter instanceof SectionIndexer) {
                ((SectionIndexer) adapter).getPositionForSection(LETTERS[index]);
            }
        }
        return true;
    }
}
