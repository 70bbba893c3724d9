/*
 * Robolectric tests for bitmap decoding, the sliding layout, fling detection, the overshoot
 * interpolator, images placed in text, and the banner pager with its page dots. Each test builds
 * its own activity or views. Where an animation or posted work is involved, the test advances the
 * main looper by hand. Expected pixel sizes come from the drawable resources. The banner test
 * follows ViewPager's usual page handling, where one page on each side of the current page is kept
 * created.
 */
package org.altavo.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinotro.qiandan.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.altavo.android.graphics.BitmapHelper;
import org.altavo.android.support.v4.ui.BannerPagerAdapter;
import org.altavo.android.support.v4.ui.PageIndexer;
import org.altavo.android.util.CharSequenceStyleUtils;
import org.altavo.java.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** L6 bitmap decoding, L9 sliding layout, gestures, interpolator, text images, L12 banner pager. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private static final int EXACTLY = View.MeasureSpec.EXACTLY;

    /**
     * Advances the main looper by 600 ms so a running scroll can finish, then calls computeScroll
     * so the view takes the scroller's final position.
     */
    private static void finishScroll(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.computeScroll();
    }

    @Test
    public void jobL6_boundsAndScaledDownDecodes() throws Exception {
        Resources res = Robolectric.setupActivity(Activity.class).getResources();
        // Decodes only the image size, which the test expects to be 160 by 160.
        BitmapFactory.Options bounds = BitmapHelper.decodeBounds(R.drawable.qrcode, res);
        assertEquals(160, bounds.outWidth);
        assertEquals(160, bounds.outHeight);

        byte[] png = IOUtils.read(res.openRawResource(R.drawable.qrcode), true);
        // Asking for 40 pixels gives an 80-pixel-wide bitmap, half the source width rather than a
        // quarter.
        Bitmap scaled = BitmapHelper.decodeScaledDownBitmap(png, res, 40, null, false);
        assertEquals(80, scaled.getWidth());
        // A target of 0 leaves this image at its full 64-pixel width.
        Bitmap full = BitmapHelper.decodeScaledDownBitmap(R.drawable.hk_head2x, res, 0, null, false);
        assertEquals(64, full.getWidth());
        final boolean[] closed = new boolean[1];
        // Overrides close to record the call instead of closing anything.
        InputStream in = new ByteArrayInputStream(png) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        assertEquals(160, BitmapHelper.decodeScaledDownBitmap(in, res, 0, null, true).getWidth());
        assertTrue(closed[0]); // asked to close, though no scaling was needed
        assertNull(BitmapHelper.decodeBitmap(Long.valueOf(7), res, null)); // not a decodable source
    }

    @Test
    public void jobL9_slidingLayoutStartsOnTheWiderChildAndSnapsBetweenBoth() {
        Activity act = Robolectric.setupActivity(Activity.class);
        SlidingLayout sliding = new SlidingLayout(act);
        // Adds a 200-pixel left child and a content child as wide as the layout. The layout needs
        // exact measure specs.
        sliding.addView(new View(act), new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.MATCH_PARENT));
        sliding.addView(new View(act), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        sliding.measure(View.MeasureSpec.makeMeasureSpec(480, EXACTLY), View.MeasureSpec.makeMeasureSpec(800, EXACTLY));
        sliding.layout(0, 0, 480, 800);
        // The layout starts on the content child, scrolled by the left child's width, so scrollX
        // is 200. The content then spans 200 to 680, one 480-pixel screen wide.
        assertEquals(1, sliding.getCurrentLayout());
        assertEquals(200, sliding.getScrollX());
        assertEquals(680, sliding.getChildAt(1).getRight());

        // Snapping to 0 over the given time scrolls back to 0 and shows the left child; the
        // one-argument form returns to the content at 200.
        sliding.snapToScreen(0, 100);
        finishScroll(sliding);
        assertEquals(0, sliding.getScrollX());
        assertFalse(sliding.isContentLayoutShowing());
        sliding.snapToScreen(1);
        finishScroll(sliding);
        assertEquals(200, sliding.getScrollX());
        assertTrue(sliding.isContentLayoutShowing());

        // An AT_MOST width spec is rejected with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> sliding.measure(
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(800, EXACTLY)));
    }

    @Test
    public void flingsAreNamedByDirectionAndLogged() {
        final List<Integer> directions = new ArrayList<Integer>();
        // The subclass overrides the five-argument onFling, which adds a direction constant to the
        // standard callback.
        OnGestureListenerEx gestures = new OnGestureListenerEx(Robolectric.setupActivity(Activity.class)) {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy, int direction) {
                directions.add(direction);
                return true;
            }
        };
        // Enabled before the flings, so each reported fling carries a computed direction.
        gestures.setFlingOrientationEnabled(true);
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0);
        // Every fling starts at (300, 300). The ends are 200 pixels left, right, up or down, or 10
        // pixels left. Velocities are ten times the displacement, so the first fling has -2000 on
        // x.
        float[][] ends = { { 100, 300 }, { 500, 300 }, { 300, 100 }, { 300, 500 }, { 290, 300 } };
        for (float[] end : ends) {
            MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, end[0], end[1], 0);
            float vx = (end[0] - 300) * 10;
            float vy = (end[1] - 300) * 10;
            // The four-argument onFling is the standard listener entry point. It is expected to
            // work out the direction and call the override.
            gestures.onFling(down, up, vx, vy);
        }
        // The 10-pixel move reports FLING_NO_ORIENTATION, while the four long moves each get their
        // own direction.
        assertEquals(Arrays.asList(OnGestureListenerEx.FLING_LEFT, OnGestureListenerEx.FLING_RIGHT,
                OnGestureListenerEx.FLING_TOP, OnGestureListenerEx.FLING_BOTTOM,
                OnGestureListenerEx.FLING_NO_ORIENTATION), directions);
        // Every fling logs one line under the class name. The first line shows deltaX as 100 minus
        // 300, which is -200.0.
        assertEquals(ends.length, ShadowLog.getLogsForTag("OnGestureListenerEx").size());
        assertTrue(ShadowLog.getLogsForTag("OnGestureListenerEx").get(0).msg.contains("deltaX=-200.0"));
    }

    @Test
    public void overshootInterpolatorAndTextImages() {
        AdjustableOvershootInterpolation interpolator = new AdjustableOvershootInterpolation();
        // The curve is pinned at 0 and 1 and overshoots to 1.125 at the halfway point.
        assertEquals(0f, interpolator.getInterpolation(0f), 1e-6);
        assertEquals(1f, interpolator.getInterpolation(1f), 1e-6);
        assertEquals(1.125f, interpolator.getInterpolation(0.5f), 1e-6);
        interpolator.setOvershootTension(-1f); // ignored
        assertEquals(1.125f, interpolator.getInterpolation(0.5f), 1e-6);
        interpolator.disableOvershoot();
        // With overshoot off, the midpoint reaches 0.875, still ahead of the linear 0.5 but below
        // 1.
        assertEquals(0.875f, interpolator.getInterpolation(0.5f), 1e-6);

        Activity act = Robolectric.setupActivity(Activity.class);
        TextView between = new TextView(act);
        CharSequenceStyleUtils.setTextWithCenterImage(between, "已认证", "用户", R.drawable.dagou);
        assertEquals("已认证/img用户", between.getText().toString());
        Spanned spanned = (Spanned) between.getText();
        // The ImageSpan covers the four-character placeholder, from 3, just after the
        // three-character prefix, to 7.
        ImageSpan span = spanned.getSpans(0, spanned.length(), ImageSpan.class)[0];
        assertEquals(3, spanned.getSpanStart(span));
        assertEquals(7, spanned.getSpanEnd(span));
        TextView before = new TextView(act);
        CharSequenceStyleUtils.setTextWithLeftImage(before, "热门", R.drawable.dagou);
        assertEquals("/img热门", before.getText().toString());
        before.setText("原文");
        // Null text leaves the view's current text as it was.
        CharSequenceStyleUtils.setTextWithRightImage(before, null, R.drawable.dagou);
        assertEquals("原文", before.getText().toString());
    }

    @Test
    public void jobL12_bannerPagesAreFilledAndRecycledAndDotsFollow() {
        Activity act = Robolectric.setupActivity(Activity.class);
        final List<Integer> filled = new ArrayList<Integer>();
        final List<ImageView> views = new ArrayList<ImageView>();
        // onBannerReady is called each time a page is created, with the page's position and the
        // ImageView to fill.
        BannerPagerAdapter adapter = new BannerPagerAdapter(act) {
            @Override
            public void onBannerReady(int position, ImageView imageView) {
                filled.add(position);
                views.add(imageView);
                imageView.setImageResource(R.drawable.hkcarousel_blue);
            }
        };
        adapter.setCount(3, false);
        final ViewPager pager = new ViewPager(act);
        pager.setAdapter(adapter);
        PageIndexer indexer = new PageIndexer(act);
        // Builds three dots, one per page.
        indexer.generateViews(3, R.drawable.index_round, 4, 0, 4, 0);
        LinearLayout root = new LinearLayout(act);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(480, 200));
        root.addView(indexer);
        act.setContentView(root);
        // Idling the main looper lets the pager lay out. Pages 0 and 1 are created and dot 0
        // starts selected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0, 1), filled);
        assertTrue(indexer.getChildAt(0).isSelected());

        // Jumping to page 2 creates it and drops page 0, which is now two pages away.
        pager.setCurrentItem(2, false);
        assertEquals(Arrays.asList(0, 1, 2), filled);
        assertNull(((BitmapDrawable) views.get(0).getDrawable()).getBitmap()); // page 0 left and was cleared
        // The dots do not follow the pager by themselves here; updateSelected moves the selection
        // from dot 0 to dot 2.
        indexer.updateSelected(2);
        assertFalse(indexer.getChildAt(0).isSelected());
        assertTrue(indexer.getChildAt(2).isSelected());

        indexer.getChildAt(0).performClick(); // no listener yet: nothing happens
        assertEquals(2, pager.getCurrentItem());
        // With a listener set, a dot click reports its index, and this listener moves the pager to
        // that page.
        indexer.setPageClickListener(new PageIndexer.PageClickListener() {
            @Override
            public void onPageClick(int pageIndex) {
                pager.setCurrentItem(pageIndex);
            }
        });
        indexer.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        // Returning to page 0 creates it again, so position 0 is filled a second time.
        assertEquals(Arrays.asList(0, 1, 2, 0), filled);
        assertSame(views.get(0), views.get(3)); // the removed page's view is reused
    }
}
