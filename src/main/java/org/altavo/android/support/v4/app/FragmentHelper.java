/*
 * Static shortcuts for fragment transactions on an activity's support fragment manager, plus two
 * utilities that forward activity results to child fragments and log fragment state. Each
 * transaction helper opens a transaction, applies one operation, commits, then executes pending
 * transactions, so the change is in effect when the call returns. The WithBackStack variants add
 * the transaction to the back stack without a name, so BACK or a pop undoes exactly that step.
 * Commits follow the usual rule and throw IllegalStateException after the activity's state is
 * saved.
 */
package org.altavo.android.support.v4.app;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.List;

public class FragmentHelper {
    private final static String TAG = FragmentHelper.class.getSimpleName();

    /**
     * Only static members; the class is never instantiated.
     */
    private FragmentHelper() {
    };

    /**
     * Fills the activity with a fresh FrameLayout and places the fragment in the content root;
     * with addBackStack, the first BACK press removes the fragment and leaves the empty frame.
     */
    public static void setContentView(FragmentActivity act, Fragment fragment, boolean addBackStack, String tag) {
        act.setContentView(new FrameLayout(act));
        if (addBackStack) {
            FragmentHelper.replaceWithBackStack(act, fragment, android.R.id.content, tag);
        } else {
            FragmentHelper.replace(act, fragment, android.R.id.content, tag);
        }
    }

    /**
     * Forwards an activity result to every child fragment of the parent fragment.
     */
    public static void passActivityResultToChildFragment(Fragment parent, int requestCode, int resultCode, Intent data) {
        // Only fragments held by the parent's child manager receive the result; with none the
        // list is null. A child that throws is logged and skipped, and the others still get it.
        List<Fragment> list = parent.getChildFragmentManager().getFragments();
        if (list == null) {
            return;
        }
        for (Fragment f : list) {
            try {
                Log.d(TAG, parent.getClass().getSimpleName() + " passActivityResultToChildFragment "
                        + f.getClass().getSimpleName());
                f.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                Log.w(TAG, "passParentFragmentResultToChildFragment failed : " + e);
            }
        }
    }

    /**
     * Logs five lifecycle flags under the caller's tag; a null fragment logs nothing.
     */
    public static void printFragmentStates(String tag, Fragment fragment) {
        if (fragment != null) {
            Log.d(tag, fragment.getClass().getSimpleName() + ".isAdded() : " + fragment.isAdded());
            Log.d(tag, fragment.getClass().getSimpleName() + ".isVisible() : " + fragment.isVisible());
            Log.d(tag, fragment.getClass().getSimpleName() + ".isHidden() : " + fragment.isHidden());
            Log.d(tag, fragment.getClass().getSimpleName() + ".isResumed() : " + fragment.isResumed());
            Log.d(tag, fragment.getClass().getSimpleName() + ".isDetached() : " + fragment.isDetached());
        }
    }

    // Fragment Transaction

    public static void show(FragmentActivity act, Fragment fragment, int containerId) {
        // Makes a hidden fragment's view visible again; the fragment must already be added,
        // because show does not add it.
        FragmentManager fm = act.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.show(fragment);

        ft.commit();
        fm.executePendingTransactions();
    }

    public static void hide(FragmentActivity act, Fragment fragment, int containerId) {
        // Hides the fragment's view while it stays added, so its instance and state remain and
        // show can bring it back.
        FragmentManager fm = act.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.hide(fragment);

        ft.commit();
        fm.executePendingTransactions();
    }

    public static void replace(FragmentActivity act, Fragment fragment, int containerId, String tag) {
        // Removes every fragment currently in containerId before adding this one; without a back
        // stack entry, BACK cannot bring the removed fragments back.
        FragmentManager fm = act.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(containerId, fragment, tag);

        ft.commit();
        fm.executePendingTransactions();
    }

    public static void replaceWithBackStack(FragmentActivity act, Fragment fragment, int containerId, String tag) {
        // Because the transaction is on the back stack, popping it removes this fragment and
        // re-adds the ones it replaced.
        FragmentManager fm = act.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(containerId, fragment, tag);
        ft.addToBackStack(null);

        ft.commit();
        fm.executePendingTransactions();
    }

    public static void add(FragmentActivity act, Fragment fragment, int containerId, String tag) {
        // Adds on top of any fragments already in containerId rather than replacing them; the tag
        // lets findFragmentByTag locate it later.
        FragmentManager fm = act.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.add(containerId, fragment, tag);

        ft.commit();
        fm.executePendingTransactions();
    }

    public static void addWithBackStack(FragmentActivity act, Fragment fragment, int containerId, String tag) {
        FragmentManager fm = act.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.add(containerId, fragment, tag);
        ft.addToBackStack(null);

        ft.commit();
        fm.executePendingTransactions();
    }

    public static void remove(FragmentActivity act, Fragment fragment) {
        // Removes the fragment from the manager; without a back stack entry this cannot be undone
        // by a pop.
        FragmentManager fm = act.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.remove(fragment);

        ft.commit();
        fm.executePendingTransactions();
    }

    public static void removeWithBackStack(FragmentActivity act, Fragment fragment) {
        // Popping this entry adds the fragment back.
        FragmentManager fm = act.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.remove(fragment);
        ft.addToBackStack(null);

        ft.commit();
        fm.executePendingTransactions();
    }

    public static void attach(FragmentActivity act, Fragment fragment) {
        // Reattaches a detached fragment, which rebuilds its view hierarchy.
        FragmentManager fm = act.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.attach(fragment);

        ft.commit();
        fm.executePendingTransactions();
    }

    public static void attachWithBackStack(FragmentActivity act, Fragment fragment) {
        // Recorded on the back stack, so a pop detaches the fragment again.
        FragmentManager fm = act.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.attach(fragment);
        ft.addToBackStack(null);

        ft.commit();
        fm.executePendingTransactions();
    }

    public static void detach(FragmentActivity act, Fragment fragment) {
        // Detaches the fragment: its view is destroyed, but the manager keeps the instance and its
        // state, so attach can restore it.
        FragmentManager fm = act.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.detach(fragment);

        ft.commit();
        fm.executePendingTransactions();
    }

    public static void detachWithBackStack(FragmentActivity act, Fragment fragment) {
        // Recorded on the back stack, so a pop reattaches the fragment.
        FragmentManager fm = act.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.detach(fragment);
        ft.addToBackStack(null);

        ft.commit();
        fm.executePendingTransactions();
    }
}
