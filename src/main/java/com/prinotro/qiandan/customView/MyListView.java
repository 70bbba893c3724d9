/*
 * Lets a list inside a scroll container take the full height of all its rows instead of one row's
 * height.
 */
package com.prinotro.qiandan.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在 ScrollView 中的 ListView：按全部行的高度测量，所有行都显示出来
 */
public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The mode sits in a spec's top two bits, so the size must fit in the rest; MAX_VALUE >> 2
        // (536870911) does, and AT_MOST with it makes ListView measure every row's height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
