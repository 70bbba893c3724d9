/*
 * Exercises the city chooser reached from the home title, with HomeTestSupport supplying the main
 * activity, opening hosted screens and reading preferences and texts. openCities clicks the
 * title's subTitle, saves the started intent in request, opens the FragmentContainerActivity it
 * names, and waits until the hot grid has 7 cells and the city list 34 rows. assertChosen checks
 * the userInfo preferences and the OK result, then replays that result to main through request so
 * the home title shows the choice. The search tests switch the same host to SearchLocationFragment
 * and type into its searchTop bar.
 */
package com.prinotro.qiandan.home;

import static com.prinotro.qiandan.AppTestSupport.backend;
import static com.prinotro.qiandan.AppTestSupport.waitUntil;
import static com.prinotro.qiandan.home.HomeTestSupport.fragment;
import static com.prinotro.qiandan.home.HomeTestSupport.home;
import static com.prinotro.qiandan.home.HomeTestSupport.prefs;
import static com.prinotro.qiandan.home.HomeTestSupport.text;
import static com.prinotro.qiandan.home.HomeTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

/** J24 and J25: choosing the city from the home page's title, by list, hot grid, location or search. */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

    private final HomeTestSupport s = new HomeTestSupport();
    private MainActivity main;
    /**
     * Set by openCities; assertChosen replays the chosen result against it, so openCities must
     * have run before each choice.
     */
    private Intent request;

    @Before
    public void setUp() {
        backend();
        main = s.main();
    }

    @After
    public void tearDown() {
        s.finish();
    }

    @Test
    public void j24_chooseACityFromTheHotGridTheLetteredListOrMyLocation() {
        FragmentContainerActivity loc = openCities();
        assertEquals("北京", text(loc.getWindow().getDecorView(), R.id.myLocation));
        assertEquals(Arrays.asList("北京", "成都", "广州", "杭州", "上海", "深圳", "其他"), names((AdapterView<?>) loc.findViewById(R.id.hotCityGrid)));
        List<String> all = names((ListView) loc.findViewById(R.id.cityListView));
        // Letter headers are rows of the same list, so the 34 counts headers and cities together.
        assertEquals(Arrays.asList("A", "鞍山", "B", "北京", "C", "长沙", "成都", "重庆", "D", "大连"), all.subList(0, 10));
        assertEquals(34, all.size());

        // the letter bar brings a letter's group to the top of the page, from wherever it was
        // scrolled; a letter with no city leaves it
        View page = loc.findViewById(R.id.sview);
        ListView cities = (ListView) loc.findViewById(R.id.cityListView);
        // C, then Q, then C again checks that a group reaches the top whether the page was
        // scrolled above or below it. The header's index in all is also used as a child index,
        // which holds only while the list's children begin at row 0.
        for (String letter : Arrays.asList("C", "Q", "C")) {
            touchLetter(loc, letter.charAt(0));
            // The letter is the assertion message; equal window y means the header row sits at the
            // page's top edge.
            assertEquals(letter, windowY(page), windowY(cities.getChildAt(all.indexOf(letter))));
        }
        // The scroll at C is kept to show that E, a letter with no city, leaves the page where it
        // was.
        int atC = page.getScrollY();
        assertTrue(atC > 0);
        touchLetter(loc, 'E');
        assertEquals(atC, page.getScrollY());

        ((AdapterView<?>) loc.findViewById(R.id.hotCityGrid)).performItemClick(null, 4, 0);
        assertChosen(loc, "上海", "2");

        // The chooser closed with the choice, so each further choice opens it afresh from the home
        // title.
        loc = openCities();
        ListView list = (ListView) loc.findViewById(R.id.cityListView);
        // Clicks by the row's index among all rows, headers included.
        list.performItemClick(null, names(list).indexOf("大连"), 0);
        assertChosen(loc, "大连", "16");

        loc = openCities();
        loc.findViewById(R.id.myLocation).performClick();
        assertChosen(loc, "北京", "1");
    }

    @Test
    public void j24_theLetterBarStillWorksAfterComingBackFromTheCitySearch() {
        FragmentContainerActivity loc = openCities();
        // The search box is clicked, not typed into, and that swaps the host's fragment for the
        // search screen; back restores the chooser in the same host.
        loc.findViewById(R.id.searchEdit).performClick();
        assertTrue(fragment(loc) instanceof SearchLocationFragment);
        loc.onBackPressed();
        assertTrue(fragment(loc) instanceof LocationFragment);
        final ListView list = (ListView) loc.findViewById(R.id.cityListView);
        // Waits again for the full list before touching the bar; a positive scroll shows the bar
        // still moves the page.
        waitUntil(() -> list.getAdapter().getCount() == 34);
        HomeTestSupport.settle();
        touchLetter(loc, 'S');
        assertTrue(loc.findViewById(R.id.sview).getScrollY() > 0);
    }

    @Test
    public void j25_searchACityByNameOrLetterWithHistory() {
        FragmentContainerActivity loc = openCitySearch();
        loc.findViewById(R.id.searchTop).findViewById(R.id.subTitle).performClick();
        // Searching with an empty box only warns.
        assertEquals("请输入城市名字或首字母再搜索", ShadowToast.getTextOfLatestToast());

        final ListView found = (ListView) loc.findViewById(R.id.SearchCityListView);
        // 州 matches by character and s by first letter, as the asserted results show.
        searchCity(loc, "州");
        waitUntil(() -> names(found).equals(Arrays.asList("广州", "杭州", "苏州", "郑州")));
        searchCity(loc, "s");
        waitUntil(() -> names(found).equals(Arrays.asList("上海", "深圳", "苏州")));
        // Position 1 of the s results is 深圳, stored with id 4.
        found.performItemClick(null, 1, 0);
        assertChosen(loc, "深圳", "4");

        // history, newest first; a row searches itself and is what history keeps, not the box
        loc = openCitySearch();
        ListView history = (ListView) loc.findViewById(R.id.locationHistoryListView);
        // Both searches are kept, the later s first.
        assertEquals(Arrays.asList("s", "州"), names(history));
        // The text typed into the box is neither searched nor saved: clicking the 州 row at
        // position 1 runs that row's search, giving its four cities, and history still holds only
        // s and 州 afterwards.
        type(loc, R.id.searchTop, "广");
        history.performItemClick(null, 1, 0);
        final ListView found2 = (ListView) loc.findViewById(R.id.SearchCityListView);
        waitUntil(() -> names(found2).size() == 4);

        loc = openCitySearch();
        history = (ListView) loc.findViewById(R.id.locationHistoryListView);
        assertEquals(Arrays.asList("s", "州"), names(history));
        // Position 2 lies past the two entries that names() returns, so it is a row outside the
        // wrapped adapter; clicking it empties the history, which stays empty in a freshly opened
        // search screen.
        history.performItemClick(null, 2, 0);
        assertEquals(0, names(history).size());
        assertEquals(0, names((ListView) openCitySearch().findViewById(R.id.locationHistoryListView)).size());
    }

    // ---- helpers ----

    /** Opens the city screen from the home title, as the user does, and waits for both lists. */
    private FragmentContainerActivity openCities() {
        home(main).getView().findViewById(R.id.mainTop).findViewById(R.id.subTitle).performClick();
        // Peek keeps the intent queued while a copy is saved for assertChosen.
        request = shadowOf(main).peekNextStartedActivity();
        final FragmentContainerActivity loc = s.open(main);
        assertTrue(fragment(loc) instanceof LocationFragment);
        // 7 hot cells and 34 list rows mean both stub replies have been applied.
        waitUntil(() -> ((AdapterView<?>) loc.findViewById(R.id.hotCityGrid)).getAdapter().getCount() == 7
                && ((ListView) loc.findViewById(R.id.cityListView)).getAdapter().getCount() == 34);
        HomeTestSupport.settle();
        return loc;
    }

    private FragmentContainerActivity openCitySearch() {
        FragmentContainerActivity loc = openCities();
        loc.findViewById(R.id.searchEdit).performClick();
        assertTrue(fragment(loc) instanceof SearchLocationFragment);
        return loc;
    }

    /**
     * Typing alone starts nothing; the bar's subTitle acts as the search button.
     */
    private static void searchCity(Activity host, String keyword) {
        type(host, R.id.searchTop, keyword);
        host.findViewById(R.id.searchTop).findViewById(R.id.subTitle).performClick();
    }

    /** The choice is stored, the screen closes with OK, and the home title shows it. */
    private void assertChosen(FragmentContainerActivity loc, String name, String id) {
        assertEquals(name, prefs(main, "userInfo").getString("name", ""));
        assertEquals(id, prefs(main, "userInfo").getString("cId", ""));
        assertTrue(loc.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(loc).getResultCode());
        // Replays the host's result to main with the saved request, as a return from the screen
        // would, so the home fragment can update its title.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(loc).getResultIntent());
        assertEquals(name, text(home(main).getView().findViewById(R.id.mainTop), R.id.subTitle));
    }

    private static void touchLetter(Activity loc, char letter) {
        View bar = loc.findViewById(R.id.sidebar);
        // The bar is taken as 27 equal slots, # then A to Z, and the touch lands in the middle of
        // one; for C on an 810 px bar, (3 + 0.5) * 810 / 27 = 105.
        float y = ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) + 0.5f) * bar.getHeight() / 27;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
    }

    private static int windowY(View v) {
        int[] at = new int[2];
        // Window coordinates let views in different parents be compared, and content that has
        // scrolled moves in them.
        v.getLocationInWindow(at);
        return at[1];
    }

    /** The texts of the rows an adapter view's adapter holds. */
    private static List<String> names(AdapterView<?> view) {
        ListAdapter a = (ListAdapter) view.getAdapter();
        // A list with headers or footers wraps its adapter; unwrapping counts only the data rows.
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++) {
            // Each row is built fresh from the adapter, so this reads the data rather than what is
            // laid out. A row is either a TextView itself or holds lContent for list rows or
            // gridText for grid cells.
            View row = a.getView(i, null, view);
            TextView t = (TextView) (row instanceof TextView ? row : row.findViewById(row.findViewById(R.id.lContent) != null ? R.id.lContent : R.id.gridText));
            out.add(t.getText().toString());
        }
        return out;
    }
}
