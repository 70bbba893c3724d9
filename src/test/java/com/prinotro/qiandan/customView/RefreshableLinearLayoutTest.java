/*
 * Tests RefreshableLinearLayout and SmoothScrollLinearLayout directly on a plain activity, with no
 * backend. Touch events are built by hand and dispatched to the layout, and finishScroll moves the
 * looper's clock forward 600 ms, then calls computeScroll, so a running scroll has reached its end
 * before scrollY is read. The refresh test lays the layout out at 480 by 800 px with a list
 * inside, counts listener calls in a one-element array and finds the header's hint through its
 * view tag.
 */
package com.prinotro.qiandan.customView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** L9: the pull-to-refresh header and the smooth-scrolling layout it extends. */
@RunWith(RobolectricTestRunner.class)
public class RefreshableLinearLayoutTest {

    private static void finishScroll(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Called directly because no draw pass runs here to call it.
        view.computeScroll();
    }

    /**
     * Down time and event time are both now; x stays at 100, only y matters for a vertical pull.
     */
    private static void touch(View view, int action, int y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
    }

    /**
     * Down at y 10, a first move to 30, then a move and a release at toY. The asserted numbers fit
     * half the finger's travel from the down point: (250 - 10) / 2 = 120, and (80 - 10) / 2 = 35.
     */
    private static void pull(RefreshableLinearLayout layout, int toY) {
        touch(layout, MotionEvent.ACTION_DOWN, 10);
        touch(layout, MotionEvent.ACTION_MOVE, 30);
        touch(layout, MotionEvent.ACTION_MOVE, toY);
        touch(layout, MotionEvent.ACTION_UP, toY);
    }

    @Test
    public void jobL9_pullPastTheHeaderRefreshesOnceAndCloseHides() {
        Activity act = Robolectric.setupActivity(Activity.class);
        RefreshableLinearLayout layout = new RefreshableLinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(act);
        list.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1,
                new String[] { "系统消息", "公司消息", "活动" }));
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        // A one-element array lets the anonymous listener count calls into a local.
        final int[] refreshes = new int[1];
        layout.setOnHeaderRefreshingListener(new RefreshableLinearLayout.OnHeaderRefreshingListener() {
            @Override
            public void onRefreshing(RefreshableLinearLayout headerView) {
                refreshes[0]++;
            }
        });
        TextView hint = (TextView) layout.findViewWithTag("pull_to_refresh_bar_refresh_hint");

        pull(layout, 80); // 35 px of a 60 px header: springs back
        finishScroll(layout);
        // A short pull springs back to 0 without calling the listener.
        assertEquals(0, layout.getScrollY());
        assertEquals(0, refreshes[0]);

        touch(layout, MotionEvent.ACTION_DOWN, 10);
        touch(layout, MotionEvent.ACTION_MOVE, 30);
        touch(layout, MotionEvent.ACTION_MOVE, 250);
        // Before release the header shows 120 px, past the 60 px header, so the hint already asks
        // to release.
        assertEquals(-120, layout.getScrollY());
        assertEquals("Release will refresh", hint.getText().toString());
        touch(layout, MotionEvent.ACTION_UP, 250);
        finishScroll(layout);
        assertEquals(1, refreshes[0]);
        // After release the layout rests at the header height, -60, and has called the listener
        // exactly once.
        assertEquals(-60, layout.getScrollY());
        assertEquals("Loading...", hint.getText().toString());

        layout.closeHeader();
        finishScroll(layout);
        assertEquals(0, layout.getScrollY());
    }

    @Test
    public void smoothScrollToEndsAtTheTargetFromWhereItStands() {
        SmoothScrollLinearLayout layout = new SmoothScrollLinearLayout(Robolectric.setupActivity(Activity.class));
        // Starting at 30 shows that smoothScrollTo aims at the absolute 90, not at 30 + 90.
        layout.scrollTo(0, 30);
        layout.smoothScrollTo(0, 90, 200);
        finishScroll(layout);
        assertEquals(90, layout.getScrollY());
        // smoothScrollBy is relative to where it stands: 90 - 40 = 50.
        layout.smoothScrollBy(0, -40);
        finishScroll(layout);
        assertEquals(50, layout.getScrollY());
    }
}
