/*
 * Tests the messages tab, whose ViewPager holds two pull-to-refresh lists. System messages on page
 * 0 load as soon as the tab opens; company messages on page 1 load when their tab is chosen. setUp
 * opens the tab with its radio button and keeps the tab view and pager for the helpers; no login
 * is done. pull simulates a finger gesture with motion events, then waits until the list stops
 * refreshing and lets frames run. Each assertion after a pull therefore sees the reply already
 * applied. The tests cover paging by pulling up, starting over by pulling down, opening message
 * details, and failed requests leaving the rows in place.
 */
package com.prinotro.qiandan.navigationNews;

import static com.prinotro.qiandan.AppTestSupport.backend;
import static com.prinotro.qiandan.AppTestSupport.texts;
import static com.prinotro.qiandan.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prinotro.qiandan.MainActivity;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.FragmentContainerActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** J29: the messages tab (NavigationNewsFragment2), paged by pulling, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {

    private ActivityController<MainActivity> controller;
    private View tab;
    private ViewPager pages;

    @Before
    public void setUp() {
        backend();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((RadioButton) main.findViewById(R.id.navigation_news)).performClick();
        // Runs the fragment transaction from the click so the tab's view exists when it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        tab = main.getSupportFragmentManager().findFragmentById(R.id.main_activity_fragment_container).getView();
        pages = (ViewPager) tab.findViewById(R.id.contentViewPager);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private PullToRefreshListView list(int page) {
        return (PullToRefreshListView) pages.getChildAt(page).findViewById(R.id.listView);
    }

    private static int rows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        // Counts data rows only, leaving out the header and footer rows the pull-to-refresh list
        // adds.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The texts of data row i (after the list's header row). */
    private static List<String> row(PullToRefreshListView list, int i) {
        ListView lv = list.getRefreshableView();
        // The + 1 steps over the header, so row 0 is adapter position 1.
        return texts(lv.getAdapter().getView(i + 1, null, lv));
    }

    private static void frames() {
        // Advances the main looper's clock by 50 ms so posted runnables and short animations can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A finger drawn down (from the top of the list) or up (at its end) and let go; waits for the reply. */
    private static void pull(PullToRefreshListView list, boolean down) {
        ListView lv = list.getRefreshableView();
        // A pull up needs the list scrolled to its end: with 5 data rows plus header and footer
        // the count is 7, and position 5 is the last data row.
        lv.setSelection(down ? 0 : lv.getCount() - 2);
        frames();
        // Down drags from y = 10 to 250; up drags from 10 above the bottom edge to y = 10, both
        // along the middle of the list.
        float x = list.getWidth() / 2f, from = down ? 10 : list.getHeight() - 10, to = down ? from + 240 : 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Twenty moves 10 ms apart in even steps, e.g. a pull down at step 10 is at y = 10 + 240 *
        // 10 / 20 = 130.
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 20, 0));
        }
        // Releasing the finger is what lets the list decide whether the drag was far enough to
        // start a refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, to, 0));
        // The request and its reply finish the refresh, so rows can be counted right after this
        // wait.
        waitUntil(() -> !list.isRefreshing());
        frames();
    }

    @Test
    public void j29_systemMessagesPageOnPullsAndOpenTheirContent() {
        PullToRefreshListView system = list(0);
        // The first page shows five system messages.
        waitUntil(() -> rows(system) == 5);
        assertEquals(List.of("千单网", "欢迎使用千单网", "2024-05-28"), row(system, 0));
        pull(system, false);
        // The second page adds five more, for 10 in all.
        assertEquals(10, rows(system));
        assertEquals("新增汽车服务行业", row(system, 5).get(1));
        pull(system, false);
        // The third page adds two, for 12.
        assertEquals(12, rows(system));
        pull(system, false); // past the end: an empty page adds nothing
        assertEquals(12, rows(system));
        pull(system, true);
        // Pulling down starts over with the first page only.
        assertEquals(5, rows(system));
        assertEquals("欢迎使用千单网", row(system, 0).get(1));

        // Position 2 counts the header, so it opens data row 1.
        system.getRefreshableView().performItemClick(null, 2, 0);
        // The tab's context is the main activity, whose shadow holds the started detail intent.
        ShadowActivity shadow = shadowOf((Activity) tab.getContext());
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(SystemDetailMessge.class.getName(), detail.getStringExtra("EXTRA_FRAGMENT_CLASSNAME"));
        Activity shown = Robolectric.buildActivity(FragmentContainerActivity.class, detail).setup().get();
        assertEquals("实名认证功能上线", ((TextView) shown.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void j29_companyMessagesLoadOnTheirTabPageOnPullsAndStartAgainOnReturn() {
        PullToRefreshListView company = list(1);
        // The company list stays empty until its tab is chosen.
        assertEquals(0, rows(company));
        tab.findViewById(R.id.news).performClick();
        waitUntil(() -> rows(company) == 5);
        assertEquals(List.of("北京安信保险代理有限公司", "安信保险本月车险返佣上调至10%", "2024-05-27"), row(company, 0));
        pull(company, false);
        // The second company page adds three rows to the first five.
        assertEquals(8, rows(company));

        // back to the system tab and again to the company tab: page 1 again, not page 3 (empty)
        tab.findViewById(R.id.hy).performClick();
        pages.setCurrentItem(1); // a swipe
        // Returning to the tab reloads the list, so the test waits for the eight rows to be
        // replaced.
        waitUntil(() -> rows(company) != 8);
        assertEquals(5, rows(company));
        assertEquals("安信保险本月车险返佣上调至10%", row(company, 0).get(1));
        pull(company, false);
        assertEquals(8, rows(company));
        pull(company, true);
        assertEquals(5, rows(company));

        // Position 3 is data row 2 once the header is counted.
        company.getRefreshableView().performItemClick(null, 3, 0);
        Intent detail = shadowOf((Activity) tab.getContext()).getNextStartedActivity();
        assertEquals("捷达二手车周末特卖会", detail.getStringExtra(SystemDetailMessge.CONTENT_EXTRA));
    }

    /** A pull whose request fails ends its refresh and keeps the rows shown, on either list. */
    @Test
    public void failedPullsEndTheRefreshAndKeepTheRows() {
        PullToRefreshListView system = list(0), company = list(1);
        waitUntil(() -> rows(system) == 5);
        tab.findViewById(R.id.news).performClick();
        waitUntil(() -> rows(company) == 5);
        // Pointing the client's base URL below "down/" makes the following pulls' requests fail
        // while the shown rows stay loaded.
        AsyncHttpUtils.setBaseUrl(backend().baseUrl() + "down/");
        // The company list is pulled first while its page is shown, then the system list after
        // switching back.
        pull(company, true);
        assertEquals(5, rows(company));
        tab.findViewById(R.id.hy).performClick();
        pull(system, true);
        assertEquals(5, rows(system));
    }
}
