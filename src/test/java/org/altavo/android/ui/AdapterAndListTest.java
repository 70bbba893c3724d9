/*
 * Robolectric tests for the list adapters, the row builder and two list helpers. Views are
 * measured and laid out by hand at 480 by 800 pixels through layout, so ListView rows exist
 * without an activity window. The first test binds a flat adapter and a grouped adapter and checks
 * how VerticalViewCreator reuses rows and its container. The second drives
 * OnReachBottomScrollListener through scroll states, then carries a list's position through
 * ListViewInstanceStateHelper and a Bundle into a fresh list.
 */
package org.altavo.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** L7 Agile adapters and VerticalViewCreator, L8 list state and reach-bottom listener. */
@RunWith(RobolectricTestRunner.class)
public class AdapterAndListTest {

    /**
     * Measures with EXACTLY specs and lays out at the same size. Calling it again after a
     * selection change lets the list place its rows for the new position.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * Builds a laid-out list of 40 one-line rows, more than fit in 800 pixels, so the list can
     * scroll and has a bottom to reach.
     */
    private static ListView cityList(Activity act) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < 40; i++) {
            items.add("城市" + i);
        }
        ListView list = new ListView(act);
        list.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, items));
        layout(list);
        return list;
    }

    @Test
    public void jobL7_adaptersBindTheirItemsAndTheCreatorReusesItsRows() {
        Activity act = Robolectric.setupActivity(Activity.class);
        AgileAdapter<String> adapter = new AgileAdapter<String>(act) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent, String item) {
                // Reuses a recycled row when the list offers one, and finds the text view through
                // AgileViewHolder.
                View row = convertView != null ? convertView : inflate(android.R.layout.simple_list_item_1, parent);
                AgileViewHolder.get(row, android.R.id.text1, TextView.class).setText(item);
                return row;
            }
        };
        adapter.setData(Arrays.asList("北京", "上海", "广州"));
        // replaceData swaps the matching item in place, so the list keeps three rows and the
        // second row shows the new city.
        adapter.replaceData("上海", "深圳");
        ListView list = new ListView(act);
        list.setAdapter(adapter);
        layout(list);
        // All three rows fit in the 800-pixel height, so each one is a child of the list.
        assertEquals(3, list.getChildCount());
        assertEquals("深圳", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());

        AgileExpandableAdapter<String, String, String> grouped = new AgileExpandableAdapter<String, String, String>(act) {
            @Override
            public View getGroupView(int g, boolean expanded, View convertView, ViewGroup parent, String group) {
                return new TextView(parent.getContext());
            }

            @Override
            public View getChildView(int g, int c, boolean last, View convertView, ViewGroup parent, String child) {
                return new TextView(parent.getContext());
            }
        };
        // Children can be passed as a list, an array or a single item, each under the key given as
        // the first argument.
        grouped.addData("hot", "热门", Arrays.asList("金融", "保险"));
        grouped.addData("all", "全部", new String[] { "地产" });
        // A second addData under the key hot appends its child to that group and does not replace
        // the group's first value, so group 0 still reads 热门.
        grouped.addData("hot", "不用", "证券");
        assertEquals(2, grouped.getGroupCount());
        assertEquals("热门", grouped.getGroup(0));
        assertEquals(Arrays.asList("金融", "保险", "证券"), grouped.getChildList("hot"));
        // getCount adds groups and children together: 2 groups plus 3 and 1 children gives 6.
        assertEquals(6, grouped.getCount());

        FrameLayout container = new FrameLayout(act);
        VerticalViewCreator creator = new VerticalViewCreator(container, android.R.layout.simple_list_item_1);
        // Shrinking from three rows to one keeps all three; the unused rows are hidden with GONE
        // rather than removed.
        creator.setItems(3);
        creator.setItems(1);
        assertEquals(3, creator.getCount());
        assertEquals(View.VISIBLE, creator.getFirstItem().getVisibility());
        assertEquals(View.GONE, creator.getLastItem().getVisibility());
        // A second creator on the same container finds and reuses the item container that the
        // first one added.
        assertSame(creator.getItemContainer(),
                new VerticalViewCreator(container, android.R.layout.simple_list_item_1).getItemContainer());
        container.addView(new View(act));
        // Once the container also holds another view, the constructor refuses with
        // IllegalStateException.
        assertThrows(IllegalStateException.class,
                () -> new VerticalViewCreator(container, android.R.layout.simple_list_item_1));
    }

    @Test
    public void jobL8_reachBottomFiresOnceStoppedAtTheEndAndStateRestoresTheRow() {
        Activity act = Robolectric.setupActivity(Activity.class);
        ListView list = cityList(act);
        final int[] reached = new int[1];
        // onReachBottom is expected to fire only when the list stops scrolling with its last row
        // in view.
        OnReachBottomScrollListener listener = new OnReachBottomScrollListener(true) {
            @Override
            public void onReachBottom(AbsListView view) {
                reached[0]++;
            }
        };
        list.setOnScrollListener(listener);
        // The list is idle at its top, so no call is made.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(0, reached[0]);

        // Selecting the last row and laying out again brings the end of the list on screen.
        list.setSelection(39);
        layout(list);
        // The finger is still down, so even with the end in view no call is made.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        assertEquals(0, reached[0]);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Going idle at the end fires the callback once.
        assertEquals(1, reached[0]);

        ListViewInstanceStateHelper saver = new ListViewInstanceStateHelper();
        Bundle state = new Bundle();
        // The saved state must hold both the first visible row and its pixel offset, since the
        // asserts below compare both.
        saver.saveInstanceState(state, list);
        assertTrue(saver.getListPosition() > 0);
        ListView restored = cityList(act);
        ListViewInstanceStateHelper restorer = new ListViewInstanceStateHelper();
        restorer.saveInstanceState(null, restored); // no bundle: nothing is recorded
        assertEquals(0, restorer.getListPosition());
        // Restoring reads the bundle into the helper, and restoreListView applies it to a fresh
        // list of the same 40 items. The layout after it lets the list place its rows.
        restorer.restoreInstanceState(state);
        restorer.restoreListView(restored);
        layout(restored);
        assertEquals(list.getFirstVisiblePosition(), restored.getFirstVisiblePosition());
        assertEquals(list.getChildAt(0).getTop(), restored.getChildAt(0).getTop());
    }
}
