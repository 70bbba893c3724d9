/*
 * Shows one fragment at a time from an ordered list registered on a helper, replacing the
 * container's content on each switch without using the back stack. The current and previous
 * positions live in this object's own fields, start at -1 before any switch, and change only after
 * a replace commits and executes.
 */
package org.altavo.android.support.v4.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

public class FragmentSimpleSwitcher {
    private static final String TAG = FragmentSimpleSwitcher.class.getSimpleName();
    private final FragmentContainerHelper cache;
    private int currentPosition;
    private int previousPosition;

    public FragmentSimpleSwitcher(FragmentActivity activity, Fragment parent, int id) {
        this.cache = new FragmentContainerHelper(activity, parent, id);
        // -1 marks that nothing has been shown yet.
        this.currentPosition = -1;
        this.previousPosition = -1;
    }

    public void addFragment(Class<? extends Fragment> c, Bundle args) {
        cache.addFragment(c, args);
    }

    public void addFragment(Fragment f, Bundle args) {
        cache.addFragment(f, args);
    }

    public final void switchFragment(int index) {
        switchFragment(index, null);
    }

    public final void switchFragment(int index, Bundle args) {
        // The range is checked before any transaction starts, so a bad index leaves both positions
        // unchanged.
        if (index >= getCount() || index < 0) {
            Log.e(TAG, TAG + " switchFragment failed with ArrayIndexOutOfBoundsException:" + index);
            throw new ArrayIndexOutOfBoundsException(TAG + " switchFragment failed with position:" + index);
        }

        // Switching to the current index is allowed: it only logs a warning, still replaces the
        // fragment, and afterwards previous equals current.
        if (index == currentPosition) {
            Log.w(TAG, TAG + " switchFragment same position:" + index);
        } else {
            Log.i(TAG, TAG + " switchFragment position:" + index);
        }

        FragmentManager fm = getFragmentManager();
        String tag = getFragmentTag(index);
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = this.cache.getFragment(index);
        // A page fragment the helper does not yet hold is created from its registered class and
        // tag.
        if (f == null) {
            f = cache.instantiateFragment(index, tag);
        }
        if (args != null && !args.isEmpty()) {
            f.getArguments().putAll(args);
        }

        // There is no back stack entry, so BACK does not return to the earlier page;
        // previousPosition is the only record of it.
        ft.replace(getContainerId(), f, tag);
        FragmentContainerHelper.commitAndExecute(ft, fm);

        // The positions are set after the transaction, so a commit that throws leaves both fields
        // unchanged; switching to 0 and then to 2 gives previous 0 and current 2.
        this.previousPosition = this.currentPosition;
        this.currentPosition = index;
    }

    // Getter

    public final int getCurrentPosition() {
        return this.currentPosition;
    }

    public final int getPreviousPosition() {
        return this.previousPosition;
    }

    public final FragmentActivity getFragmentActivity() {
        return cache.activity;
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
