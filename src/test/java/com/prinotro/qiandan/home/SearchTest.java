/*
 * Covers keyword search from the home title bar. It checks the empty-box toast, hot-word and typed
 * searches, paging of results, the search history and its clearing footer, and how a fresh search
 * resets paging. MainActivity is built once per test in setUp. Each openSearch builds a new search
 * screen from it, so a later screen sees the history saved earlier in the same test. Result clicks
 * use positions shifted by one for the pull-to-refresh list's header.
 */
package com.prinotro.qiandan.home;

import static com.prinotro.qiandan.AppTestSupport.backend;
import static com.prinotro.qiandan.AppTestSupport.waitUntil;
import static com.prinotro.qiandan.home.HomeTestSupport.detailTitle;
import static com.prinotro.qiandan.home.HomeTestSupport.first;
import static com.prinotro.qiandan.home.HomeTestSupport.fragment;
import static com.prinotro.qiandan.home.HomeTestSupport.home;
import static com.prinotro.qiandan.home.HomeTestSupport.pull;
import static com.prinotro.qiandan.home.HomeTestSupport.rows;
import static com.prinotro.qiandan.home.HomeTestSupport.settle;
import static com.prinotro.qiandan.home.HomeTestSupport.tap;
import static com.prinotro.qiandan.home.HomeTestSupport.text;
import static com.prinotro.qiandan.home.HomeTestSupport.type;
import static com.prinotro.qiandan.home.HomeTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prinotro.qiandan.MainActivity;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.util.FragmentContainerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J23: keyword search from the home page's search box. The seed has 22 companies in 北京, 12 of them in 金融保险. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * A new instance per test, so the tracked activities and MainActivity never carry over between
     * tests.
     */
    private final HomeTestSupport s = new HomeTestSupport();
    private MainActivity main;

    @Before
    public void setUp() {
        backend();
        // Kept in a field because openSearch starts every search screen of a test from this same
        // MainActivity.
        main = s.main();
    }

    @After
    public void tearDown() {
        s.finish();
    }

    @Test
    public void j23_searchShowsHotWordsHistoryAndPagedResults() {
        FragmentContainerActivity sa = openSearch();
        // With nothing typed, the search action is refused with a toast.
        sa.findViewById(R.id.searchTop).findViewById(R.id.subTitle).performClick();
        assertEquals("请输入关键字再搜索", ShadowToast.getTextOfLatestToast());

        // a hot keyword searches the city (北京) for it
        final GridView hot = (GridView) sa.findViewById(R.id.searchGrid);
        // The click waits for the six hot words, so that position 0 holds a real word.
        waitUntil(() -> hot.getAdapter().getCount() == 6);
        hot.performItemClick(null, 0, 0);
        PullToRefreshListView ptr = results(sa);
        waitRows(ptr, 10);
        // A hot word is copied into the search box, the results list shows, and yesView is hidden.
        assertEquals("保险", box(sa));
        assertEquals(View.VISIBLE, ptr.getVisibility());
        assertEquals(View.GONE, sa.findViewById(R.id.yesView).getVisibility());

        // the rows are laid out on screen, and a tap on the first opens its company
        settle();
        ListView list = ptr.getRefreshableView();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(list.getHeight() > 0);
        // The child index is the header count minus the first visible position. For example, 1 − 0
        // = 1 at the top of the list, which is the first data row's view.
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertEquals("北京安信保险代理有限公司", text(row, R.id.company));
        // tap sends real touch events through the window, so the row's on-screen hit test is
        // exercised as well as its listener.
        tap(row);
        assertEquals("北京安信保险代理有限公司", detailTitle(s.openWhenStarted(sa)));

        // a typed keyword, its second page, a row opening the company
        search(sa, "北京");
        waitRows(ptr, 10);
        // Pulling up loads a second page of ten. Position 11 is then index 10 in the data, the
        // first row of that page, because the header takes position 0.
        pull(ptr, false);
        waitRows(ptr, 20);
        ptr.getRefreshableView().performItemClick(null, 11, 0);
        assertEquals("北京国泰理财服务有限公司", detailTitle(s.openWhenStarted(sa)));

        // the next visit lists both keywords, newest first, above the clearing footer
        sa = openSearch();
        ListView history = (ListView) sa.findViewById(R.id.searchHistoryListView);
        assertEquals(Arrays.asList("北京", "保险"), history(history));
        assertEquals(1, history.getFooterViewsCount());
        // History rows have no header, so position 1 is the second entry. Clicking it fills the
        // box and searches again.
        history.performItemClick(null, 1, 0);
        assertEquals("保险", box(sa));
        waitRows(results(sa), 10);

        sa = openSearch();
        history = (ListView) sa.findViewById(R.id.searchHistoryListView);
        // Position 2 lies past the two history rows, so it is the footer. Clicking it empties the
        // history and removes the footer.
        history.performItemClick(null, 2, 0);
        assertEquals(0, history(history).size());
        assertEquals(0, history.getFooterViewsCount());
        // A new search screen also shows no history, so the clearing outlives the screen that did
        // it.
        assertEquals(0, history((ListView) openSearch().findViewById(R.id.searchHistoryListView)).size());
    }

    @Test
    public void j23_aHotWordOrHistoryRowStartsAtPageOne() {
        FragmentContainerActivity sa = openSearch();
        PullToRefreshListView ptr = results(sa);
        search(sa, "北京");
        waitRows(ptr, 10);
        pull(ptr, false);
        waitRows(ptr, 20);
        // the hot grid is hidden once results show; its listener is driven directly
        ((GridView) sa.findViewById(R.id.searchGrid)).performItemClick(null, 0, 0);
        // A hot word picked after paging restarts at page one. The list drops from twenty rows
        // back to ten.
        waitRows(ptr, 10);
        assertEquals("北京安信保险代理有限公司", first(ptr));
        assertEquals(View.VISIBLE, ptr.getVisibility());

        sa = openSearch();
        ptr = results(sa);
        ((GridView) sa.findViewById(R.id.searchGrid)).performItemClick(null, 0, 0);
        waitRows(ptr, 10);
        ListView history = (ListView) sa.findViewById(R.id.searchHistoryListView);
        assertEquals("北京", history(history).get(1));
        history.performItemClick(null, 1, 0);
        assertEquals("北京", box(sa));
        // The count is ten both before and after this reload, so the dialog closing is what marks
        // its end.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(10, rows(ptr));
        assertEquals("北京安信保险代理有限公司", first(ptr));
    }

    @Test
    public void j23_anEmptyLaterPageKeepsTheRowsAndAPullWithAnEmptyBoxStops() {
        FragmentContainerActivity sa = openSearch();
        final PullToRefreshListView ptr = results(sa);
        search(sa, "北京");
        waitRows(ptr, 10);
        pull(ptr, false);
        waitRows(ptr, 20);
        pull(ptr, false);
        // Paging runs 10, 20, then 22, with a last page of two rows.
        waitRows(ptr, 22);
        // One more pull up returns an empty page. The rows stay, and noView stays hidden.
        pull(ptr, false);
        waitUntil(() -> !ptr.isRefreshing());
        assertEquals(22, rows(ptr));
        assertEquals(View.VISIBLE, ptr.getVisibility());
        assertEquals(View.GONE, sa.findViewById(R.id.noView).getVisibility());
        // Position 22 is index 21, the last of the 22 rows, because the header takes position 0.
        ptr.getRefreshableView().performItemClick(null, 22, 0);
        assertEquals("北京悦行国际旅行社有限公司", detailTitle(s.openWhenStarted(sa)));

        type(sa, R.id.searchTop, "");
        // With the box emptied, a pull down is refused by toast. Refreshing stops at once, with no
        // wait, and the 22 rows stay.
        pull(ptr, true);
        assertEquals("请输入关键字再搜索", ShadowToast.getTextOfLatestToast());
        assertFalse(ptr.isRefreshing());
        assertEquals(22, rows(ptr));
    }

    // ---- helpers ----

    private FragmentContainerActivity openSearch() {
        // The home title inside mainTop leads to search. s.open consumes the Intent that
        // MainActivity recorded.
        home(main).getView().findViewById(R.id.mainTop).findViewById(R.id.title).performClick();
        FragmentContainerActivity sa = s.open(main);
        assertTrue(fragment(sa) instanceof SearchFragment);
        return sa;
    }

    private static PullToRefreshListView results(FragmentContainerActivity sa) {
        return (PullToRefreshListView) sa.findViewById(R.id.searchCompanyListView);
    }

    private static void search(FragmentContainerActivity sa, String keyword) {
        type(sa, R.id.searchTop, keyword);
        // A keyword is submitted as a user would: text in the title field, then the subTitle
        // action.
        sa.findViewById(R.id.searchTop).findViewById(R.id.subTitle).performClick();
    }

    private static String box(FragmentContainerActivity sa) {
        return ((TextView) sa.findViewById(R.id.searchTop).findViewById(R.id.title)).getText().toString();
    }

    private static List<String> history(ListView lv) {
        // Texts are read by building each row from the wrapped adapter, so the footer is never
        // counted as an entry.
        ListAdapter a = lv.getAdapter();
        // The adapter is unwrapped only when the ListView has wrapped it for header or footer
        // views.
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, lv);
            out.add(((TextView) row.findViewById(R.id.lContent)).getText().toString());
        }
        return out;
    }
}
