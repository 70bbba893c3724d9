/*
 * Steps one page at a time through an ordered list of fragments registered on a helper, all shown
 * in a single container, using the fragment manager's back stack as the position. Each forward
 * switch replaces the container's fragment and pushes a back stack entry tagged with that page's
 * tag. getCurrentPosition reports the entry count minus one, and going back is a pop. Positions
 * run from -1, where nothing is shown, to getCount() minus one.
 */
package org.altavo.android.support.v4.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentPageSwitcher {
    private static final String TAG = FragmentPageSwitcher.class.getSimpleName();
    private final FragmentContainerHelper cache;

    public FragmentPageSwitcher(FragmentActivity activity, Fragment parent, int id) {
        cache = new FragmentContainerHelper(activity, parent, id);
    }

    public void addFragment(Class<? extends Fragment> c, Bundle args) {
        cache.addFragment(c, args);
    }

    public void addFragment(Fragment f, Bundle args) {
        cache.addFragment(f, args);
    }

    public final boolean hasNext() {
        // With three pages at position 1, 2 < 3 gives true; at position 2 the result is false.
        return getCurrentPosition() + 1 < getCount();
    }

    public final void switchNext() {
        switchNext(null);
    }

    public final void switchNext(Bundle args) {
        // next position equals the back stack entry count
        int index = getFragmentManager().getBackStackEntryCount();
        // Throws once every page is on the stack: with three pages and three entries, index 3 is
        // out of range.
        if (index >= getCount() || index < 0) {
            throw new ArrayIndexOutOfBoundsException(TAG + " switchNext failed with out of bounds position : " + index);
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        String tag = getFragmentTag(index);
        Fragment f = this.cache.getFragment(index);
        // A page fragment the helper does not yet hold is created from its registered class and
        // tag.
        if (f == null) {
            f = cache.instantiateFragment(index, tag);
        }
        if (args != null && !args.isEmpty()) {
            f.getArguments().putAll(args);
        }

        ft.replace(getContainerId(), f, tag);

        // Pushing an entry is what advances the position by one.
        ft.addToBackStack(tag);
        FragmentContainerHelper.commitAndExecute(ft, fm);
    }

    public final boolean hasPrev() {
        // At position 0 this is false, so it reports whether an earlier page exists, while
        // switchPrev would still pop to position -1.
        return getCurrentPosition() - 1 >= 0;
    }

    public final void switchPrev() {
        FragmentManager fm = getFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        // popBackStack is asynchronous, so getCurrentPosition drops by one only after the pop
        // runs.
        if (backStackCount > 0) {
            fm.popBackStack(); // jump previous
        } else {
            throw new ArrayIndexOutOfBoundsException(TAG + " switchPrev failed with out of bounds.");
        }
    }

    public final void switchToRoot() {
        switchToPosition(0); // switch to index : 0
    }

    public final void switchToNone() {
        switchToPosition(-1); // switch to index : -1, none fragment
    }

    public void switchToPosition(int indexNext) {
        FragmentManager fm = getFragmentManager();
        int indexBack = fm.getBackStackEntryCount();
        // indexBack is the current position plus one. Forward case: from position 0 (one entry) to
        // 2, switchNext runs for i equal to 1 and 2 and ends with three entries; asking for the
        // current position runs the loop zero times.
        if (indexBack <= indexNext + 1) { // switch next
            for (int i = indexBack; i <= indexNext; ++i) {
                switchNext();
            }
        } else { // switch prev
            // Backward case: from position 3 (four entries) to 1, popping entry 2 inclusive leaves
            // two entries, which is position 1; a target of -1 pops entry 0 and empties the stack.
            fm.popBackStack(fm.getBackStackEntryAt(indexNext + 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    // Getter

    public final int getCurrentPosition() {
        return getFragmentManager().getBackStackEntryCount() - 1;
    }

    public final FragmentActivity getFragmentActivity() {
        return this.cache.activity;
    }

    public final Fragment getCurrentFragmentFromManager() {
        return cache.getFragmentFromManager(getCurrentPosition());
    }

    public final Fragment getCurrentFragmentFromCache() {
        return cache.getFragmentFromCache(getCurrentPosition());
    }

    public final Fragment getFragmentFromManager(int index) {
        return cache.getFragmentFromManager(index);
    }

    public final Fragment getFragmentFromCache(int index) {
        return cache.getFragmentFromCache(index);
    }

    public final FragmentManager getFragmentManager() {
        return cache.getFragmentManager();
    }

    public final int getContainerId() {
        return cache.containerId;
    }

    public final int getCount() {
        return cache.fragmentClasses.size();
    }

    public final String getFragmentTag(int index) {
        return cache.getFragmentTag(index);
    }
}
