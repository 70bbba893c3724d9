/*
 * Robolectric tests for the fragment host activity, the FragmentHelper utilities and three
 * switcher classes. The first test turns a list of fragment classes into an intent, starts the
 * host with it, and walks the back stack down through back presses and popFragment. The other
 * tests check three things: an activity result reaches every child of a parent fragment,
 * LifecircleLogFragment logs its lifecycle under its tag, and each switcher constructor throws
 * when given null. Each test sets up its own activity, so no state is shared between them.
 */
package org.altavo.android.support.v4.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** L1 fragment host and FragmentHelper, L2 switchers behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class FragmentHostTest {

    /**
     * Fragment whose back handling and result count the tests drive: consumeBack is handed to the
     * host on a back press, and results counts onActivityResult calls.
     */
    public static class PageFragment extends Fragment implements FragmentContainerActivity.BackPressedSupport {
        boolean consumeBack;
        int results;

        @Override
        public boolean onHostActivityBackPressed() {
            return consumeBack;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            results++;
        }
    }

    /**
     * Fragment with no back handling, used as the root of the chain and as a parent that starts
     * with no children.
     */
    public static class PlainFragment extends Fragment {
    }

    @Test
    public void jobL1_hostBuildsTheListedChainAndBackWalksIt() {
        FragmentActivity from = Robolectric.setupActivity(FragmentActivity.class);
        // The bundle list holds one bundle for three classes, so only the first fragment in the
        // chain gets arguments.
        Bundle first = new Bundle();
        first.putString("city", "北京");
        List<Class<? extends Fragment>> chain = new ArrayList<Class<? extends Fragment>>(
                Arrays.asList(PlainFragment.class, PageFragment.class, PageFragment.class));
        // Starting the host records the intent on the calling activity's shadow instead of
        // launching it, which lets the next line read it back.
        FragmentContainerActivity.startActivity(from, chain, Arrays.asList(first));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), intent.getComponent().getClassName());

        // Building the host from that intent replays the chain. The test expects two of the three
        // fragments on the back stack, leaving the first as a root that back presses do not pop.
        FragmentContainerActivity host = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        FragmentManager fm = host.getSupportFragmentManager();
        assertEquals(2, fm.getBackStackEntryCount());
        PageFragment top = (PageFragment) fm.findFragmentById(FragmentContainerActivity.getFragmentContainerId());
        // The third fragment had no bundle in the list and is expected to get an empty one, not
        // null.
        assertTrue(top.getArguments().isEmpty());

        // While the top fragment claims the back press, the host must leave the stack alone, so
        // the same fragment is still shown.
        top.consumeBack = true;
        host.onBackPressed();
        assertSame(top, fm.findFragmentById(android.R.id.content));
        // Once the fragment declines, the back press pops one entry and the count goes from 2 to
        // 1.
        top.consumeBack = false;
        host.onBackPressed();
        assertEquals(1, fm.getBackStackEntryCount());

        assertTrue(FragmentContainerActivity.popFragment(host));
        // Idling the main looper lets queued work, such as the pending pop, run before the root is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment root = fm.findFragmentById(android.R.id.content);
        assertTrue(root instanceof PlainFragment);
        // The root is the PlainFragment and still carries the first bundle.
        assertEquals("北京", root.getArguments().getString("city"));
        // Nothing left on the stack: refused, and the host stays.
        assertFalse(FragmentContainerActivity.popFragment(host));
        assertFalse(host.isFinishing());
    }

    @Test
    public void activityResultReachesEveryChildAndAParentWithoutChildrenIsNoError() {
        FragmentActivity act = Robolectric.setupActivity(FragmentActivity.class);
        PlainFragment parent = new PlainFragment();
        // The parent becomes the activity's content before it has any children, and passing a
        // result to it must not throw.
        FragmentHelper.setContentView(act, parent, false, "parent");
        FragmentHelper.passActivityResultToChildFragment(parent, 1, 0, null);

        PageFragment a = new PageFragment();
        PageFragment b = new PageFragment();
        // The children are added without a container, and executePendingTransactions attaches them
        // at once, so the next call finds both.
        parent.getChildFragmentManager().beginTransaction().add(a, "a").add(b, "b").commit();
        parent.getChildFragmentManager().executePendingTransactions();
        FragmentHelper.passActivityResultToChildFragment(parent, 1, 0, null);
        // Each child counted exactly one result, because the earlier call was made before they
        // were added.
        assertEquals(1, a.results);
        assertEquals(1, b.results);
    }

    @Test
    public void lifecycleFragmentLogsEachStep() {
        FragmentActivity act = Robolectric.setupActivity(FragmentActivity.class);
        // Adding the fragment to an already resumed activity is expected to run it from onCreate
        // through onResume before the log is read.
        FragmentHelper.add(act, new LifecircleLogFragment(), android.R.id.content, "home");
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LifecircleLogFragment")) {
            lines.append(item.msg).append('\n');
        }
        // Each step is searched anywhere in the joined log text, so the order is not checked.
        // Every message must start with the class name, a dash and the tag passed to add, then the
        // step.
        for (String step : new String[] { "onCreate() : null", "onActivityCreated()", "onStart()", "onResume()" }) {
            assertTrue(step, lines.indexOf("LifecircleLogFragment-home " + step) >= 0);
        }
    }

    @Test
    public void jobL2_switchersRefuseWithoutALicence() {
        final FragmentActivity act = Robolectric.setupActivity(FragmentActivity.class);
        final int id = android.R.id.content;
        // Each of the three constructors is expected to throw a RuntimeException here, with null
        // as its second argument.
        assertThrows(RuntimeException.class, () -> new FragmentTabSwitcher(act, null, id));
        assertThrows(RuntimeException.class, () -> new FragmentPageSwitcher(act, null, id));
        assertThrows(RuntimeException.class, () -> new FragmentSimpleSwitcher(act, null, id));
    }
}
