/*
 * Drives the home screen under Robolectric and checks the located city and avatar, the banner
 * slideshow, clicks on ads and list rows, and the industry list's paging and sorting. Each test
 * gets MainActivity from the shared HomeTestSupport, which waits for the CSRF token and the hot
 * list before returning it. Each screen that a click starts is then built from the Intent that the
 * starting activity recorded. The support object tracks every controller it builds, and tearDown
 * destroys them all.
 */
package com.prinotro.qiandan.home;

import static com.prinotro.qiandan.AppTestSupport.backend;
import static com.prinotro.qiandan.AppTestSupport.texts;
import static com.prinotro.qiandan.AppTestSupport.waitUntil;
import static com.prinotro.qiandan.home.HomeTestSupport.detailTitle;
import static com.prinotro.qiandan.home.HomeTestSupport.first;
import static com.prinotro.qiandan.home.HomeTestSupport.fragment;
import static com.prinotro.qiandan.home.HomeTestSupport.home;
import static com.prinotro.qiandan.home.HomeTestSupport.list;
import static com.prinotro.qiandan.home.HomeTestSupport.prefs;
import static com.prinotro.qiandan.home.HomeTestSupport.pull;
import static com.prinotro.qiandan.home.HomeTestSupport.rows;
import static com.prinotro.qiandan.home.HomeTestSupport.startedFragment;
import static com.prinotro.qiandan.home.HomeTestSupport.text;
import static com.prinotro.qiandan.home.HomeTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.prinotro.qiandan.MainActivity;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.util.FragmentContainerActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J19-J22: the home page, its banners and ads, the hot and recommended lists, an industry's companies. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * JUnit makes a new test instance for each test method, so this support object and the
     * controllers it tracks belong to one test only.
     */
    private final HomeTestSupport s = new HomeTestSupport();

    @Before
    public void setUp() {
        // Runs before s.main() in every test, because main() blocks until the CSRF token and the
        // hot list have loaded.
        backend();
    }

    @After
    public void tearDown() {
        // finish() destroys activities in reverse build order and ignores ones the app has already
        // finished.
        s.finish();
    }

    @Test
    public void j19_homePageFollowsTheLocationAndShowsTheAvatar() {
        MainActivity main = s.main();
        View v = home(main).getView();
        SharedPreferences sp = prefs(main, "userInfo");
        // No city was stored beforehand, so the located position fills userInfo, and the title,
        // city id and myLocation entries all follow it.
        assertEquals("116.4074", sp.getString("longtitude", ""));
        assertEquals("39.9042", sp.getString("latitude", ""));
        assertEquals("北京", text(v.findViewById(R.id.mainTop), R.id.subTitle));
        assertEquals("1", sp.getString("cId", ""));
        assertEquals("北京", sp.getString("myLocation", ""));
        assertEquals("1", sp.getString("myLocationID", ""));
        // These counts come from the backend's data: eight industry cells, and three rows each in
        // the recommended and hot lists.
        assertEquals(8, ((GridView) v.findViewById(R.id.industryGrid)).getAdapter().getCount());
        assertEquals(3, list(v, R.id.recommendListview).getAdapter().getCount());
        assertEquals(3, list(v, R.id.hotListview).getAdapter().getCount());
        assertTrue(texts(v).containsAll(Arrays.asList("金融保险", "旅游出行", "北京恒泰保险经纪有限公司", "北京汇通小额贷款有限公司")));
        // two banners, a dot per ad; the slideshow moves the top one on at once
        final ViewPager top = (ViewPager) v.findViewById(R.id.imgViewPager);
        // The top pager holds three ads and the bottom pager two. Each indicator has exactly one
        // child per page of its pager.
        assertEquals(3, top.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) v.findViewById(R.id.pageIndexer)).getChildCount());
        assertEquals(2, ((ViewPager) v.findViewById(R.id.bottomViewPager)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) v.findViewById(R.id.bottompageIndexer)).getChildCount());
        // Page 1 being current, with dot 1 selected, shows that the automatic step also moves the
        // indicator.
        waitUntil(() -> top.getCurrentItem() == 1);
        assertTrue(((ViewGroup) v.findViewById(R.id.pageIndexer)).getChildAt(1).isSelected());

        // logged out the avatar is the default one; after login it is the profile's portrait
        final ImageView head = (ImageView) v.findViewById(R.id.mainTop).findViewById(R.id.head);
        // getCreatedFromResId names the resource the drawable was built from, so this checks for
        // the default avatar specifically.
        assertEquals(R.drawable.hk_head2x, shadowOf(head.getDrawable()).getCreatedFromResId());
        // Logs in through the login screen that MainActivity opened at start, then resumes
        // MainActivity. Only after that can the portrait load.
        s.login("13800138000", "123456");
        // The portrait comes through the image loader's rounded displayer, so the drawable's type
        // shows that the profile image replaced the default.
        waitUntil(() -> head.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }

    @Test
    public void j19_aChosenCityStaysInTheTitleOverTheLocatedOne() {
        // The chosen city is stored before MainActivity is built. The asserts show that locating
        // still sets myLocation but leaves the title and cId on the chosen city.
        prefs(RuntimeEnvironment.getApplication(), "userInfo").edit().putString("name", "上海").putString("cId", "2").commit();
        MainActivity main = s.main();
        SharedPreferences sp = prefs(main, "userInfo");
        assertEquals("上海", text(home(main).getView().findViewById(R.id.mainTop), R.id.subTitle));
        assertEquals("2", sp.getString("cId", ""));
        assertEquals("北京", sp.getString("myLocation", ""));
    }

    @Test
    public void j19_theSlideshowGoesOnAfterComingBackToHome() {
        MainActivity main = s.main();
        final ViewPager top = (ViewPager) home(main).getView().findViewById(R.id.imgViewPager);
        waitUntil(() -> top.getCurrentItem() == 1);
        // Pausing, stopping and idling the looper lets any pending slide step run or be dropped
        // before the position is read.
        s.mainController.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // The position is read only after idling, so the expected next page starts from where the
        // slideshow really stopped.
        final int at = top.getCurrentItem();
        s.mainController.restart().resume();
        // The modulo wraps the three-page slideshow. For example, at = 2 gives (2 + 1) % 3 = 0.
        waitUntil(() -> top.getCurrentItem() == (at + 1) % 3);
    }

    @Test
    public void j20_bannersAndSmallAdsOpenTheCompanyOrTheAdPage() {
        MainActivity main = s.main();
        View v = home(main).getView();
        ViewGroup dots = (ViewGroup) v.findViewById(R.id.pageIndexer);
        ViewPager top = (ViewPager) v.findViewById(R.id.imgViewPager);

        // ad 1 links to company 101, ad 2 to its own page
        dots.getChildAt(0).performClick();
        top.getChildAt(0).performClick();
        // openWhenStarted waits until a start is recorded. assertAdPage, by contrast, peeks at the
        // ad page's Intent straight away.
        assertEquals("北京安信保险代理有限公司", detailTitle(s.openWhenStarted(main)));
        dots.getChildAt(1).performClick();
        top.getChildAt(0).performClick();
        assertAdPage(main, "page/ad_2.html");

        // the small ads: ad 6 links to company 117, ad 7 to its own page
        v.findViewById(R.id.ad1).performClick();
        assertEquals("北京启航留学咨询有限公司", detailTitle(s.openWhenStarted(main)));
        v.findViewById(R.id.ad2).performClick();
        assertAdPage(main, "page/ad_7.html");
    }

    @Test
    public void j21_hotAndRecommendedListsOpenTheCompany() {
        MainActivity main = s.main();
        View v = home(main).getView();
        // Position 0 of the home page's hot list is its first company.
        list(v, R.id.hotListview).performItemClick(null, 0, 0);
        assertEquals("北京汇通小额贷款有限公司", detailTitle(s.openWhenStarted(main)));

        // The More links open the full lists in FragmentContainerActivity. Each list loads five
        // rows before a row can be clicked.
        v.findViewById(R.id.hotMore).performClick();
        FragmentContainerActivity hot = s.open(main);
        assertTrue(fragment(hot) instanceof HotFragment);
        assertEquals("热门企业", text(hot.findViewById(R.id.hotTop), R.id.title));
        final ListView hotList = list(hot.getWindow().getDecorView(), R.id.hotListView);
        // The click waits for the adapter count, because clicking an empty adapter would start
        // nothing.
        waitUntil(() -> hotList.getAdapter().getCount() == 5);
        hotList.performItemClick(null, 1, 0);
        assertEquals("北京启航留学咨询有限公司", detailTitle(s.openWhenStarted(hot)));

        v.findViewById(R.id.recommendMore).performClick();
        FragmentContainerActivity re = s.open(main);
        assertEquals("企业推荐", text(re.findViewById(R.id.recommendTop), R.id.title));
        final ListView reList = list(re.getWindow().getDecorView(), R.id.reListView);
        waitUntil(() -> reList.getAdapter().getCount() == 5);
        reList.performItemClick(null, 0, 0);
        assertEquals("北京恒泰保险经纪有限公司", detailTitle(s.openWhenStarted(re)));
    }

    @Test
    public void j22_industryListSortsPagesAndOpensTheCompany() {
        MainActivity main = s.main();
        ((GridView) home(main).getView().findViewById(R.id.industryGrid)).performItemClick(null, 0, 0);
        // peekNextStartedActivity leaves the Intent queued, so s.open can still take it next.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals("金融保险", intent.getStringExtra("title"));
        assertEquals("1", intent.getStringExtra("cId"));
        FragmentContainerActivity f = s.open(main);
        assertEquals("金融保险", ((TextView) f.findViewById(R.id.title)).getText().toString());
        final PullToRefreshListView ptr = (PullToRefreshListView) f.findViewById(R.id.finacialListView);
        // The first page holds ten rows. waitRows also waits for the spinner and any progress
        // dialog to go, so the pulls start from a settled list.
        waitRows(ptr, 10);

        // Pulling up adds the last two of the twelve companies. The next pull up brings nothing
        // new, so the count stays at 12 once refreshing ends.
        pull(ptr, false);
        waitRows(ptr, 12);
        pull(ptr, false);
        waitUntil(() -> !ptr.isRefreshing());
        assertEquals(12, rows(ptr));
        // Pulling down reloads from page one, so the list drops back to ten rows.
        pull(ptr, true);
        waitRows(ptr, 10);

        // Each sort entry reloads the list. The waits check that the first company changes with
        // each order.
        sort(f, R.id.distance, R.id.closer);
        waitUntil(() -> "北京国泰理财服务有限公司".equals(first(ptr)));
        sort(f, R.id.distance, R.id.farer);
        waitUntil(() -> "北京鑫源金融信息服务有限公司".equals(first(ptr)));
        sort(f, R.id.sales, R.id.more);
        waitUntil(() -> "北京汇通小额贷款有限公司".equals(first(ptr)));
        sort(f, R.id.sales, R.id.less);
        waitUntil(() -> "北京永诚保险销售有限公司".equals(first(ptr)));
        // A sort replaces the rows with a fresh first page instead of appending, so ten rows
        // remain after four sorts.
        assertEquals(10, rows(ptr));

        // Position 1 is the first data row, because the pull-to-refresh list has a header at
        // position 0. It is the company that the last wait saw first.
        ptr.getRefreshableView().performItemClick(null, 1, 0);
        assertEquals("北京永诚保险销售有限公司", detailTitle(s.openWhenStarted(f)));
    }

    @Test
    public void j22_aSortPickedAgainStartsAtTheFirstPage() {
        MainActivity main = s.main();
        ((GridView) home(main).getView().findViewById(R.id.industryGrid)).performItemClick(null, 0, 0);
        FragmentContainerActivity f = s.open(main);
        final PullToRefreshListView ptr = (PullToRefreshListView) f.findViewById(R.id.finacialListView);
        waitRows(ptr, 10);
        sort(f, R.id.distance, R.id.closer);
        waitUntil(() -> "北京国泰理财服务有限公司".equals(first(ptr)));
        sort(f, R.id.distance, R.id.closer);
        // Picking the same sort again must reload page one, not append. The dialog closing marks
        // the end of that reload, since the row count is ten both before and after.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(10, rows(ptr));
        assertEquals("北京国泰理财服务有限公司", first(ptr));
    }

    // ---- helpers ----

    private void assertAdPage(MainActivity main, String page) {
        // The Intent is only peeked at, so s.open below can still consume it.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        // An ad page is ADDetailFragment hosted in FragmentContainerActivity. Its class name
        // travels in the Intent extra that startedFragment reads.
        assertEquals(ADDetailFragment.class.getName(), startedFragment(intent));
        String url = intent.getStringExtra("adurl");
        // The URL is passed as the failure message so a mismatch shows the whole address. Only its
        // ending is compared.
        assertTrue(url, url.endsWith(page));
        FragmentContainerActivity ad = s.open(main);
        assertEquals("详情", text(ad.findViewById(R.id.adTop), R.id.title));
        // The WebView must load exactly the URL that the Intent carried.
        assertEquals(url, shadowOf((WebView) ad.findViewById(R.id.web)).getLastLoadedUrl());
    }

    /** Opens a sort pop-up and picks an entry in it. */
    private static void sort(FragmentContainerActivity f, int button, int entry) {
        f.findViewById(button).performClick();
        // The latest pop-up shown by the application is taken as the sort menu. The button click
        // must show it at once, or the isShowing check fails.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(entry).performClick();
        // Picking an entry must close the pop-up.
        assertFalse(popup.isShowing());
    }
}
