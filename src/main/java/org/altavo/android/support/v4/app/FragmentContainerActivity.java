/*
 * Hosts fragments named in the launch Intent inside the activity's content area, and provides
 * static helpers for launching it and for swapping fragments in that area. The launch methods,
 * called from an activity or a fragment, put either one class name or arrays of class names and
 * argument bundles into the extras. onCreate reads them back, shows the first fragment without a
 * back stack entry and each later one with an entry, so BACK walks back through them. Every
 * transaction targets android.R.id.content and runs at once, and onBackPressed lets the fragment
 * in that area consume BACK before the default handling.
 */
package org.altavo.android.support.v4.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import java.util.List;

public class FragmentContainerActivity extends BaseFragmentActivity {
    private final static String TAG = FragmentContainerActivity.class.getSimpleName();

    /**
     * Implemented by a fragment shown in the container that wants first say over BACK; returning
     * true consumes the event, and false lets the activity run its default BACK handling.
     */
    public static interface BackPressedSupport {
        /** Fragment.onBackPressed */
        boolean onHostActivityBackPressed();
    }

    /**
     * Lets the current fragment handle BACK first if it implements BackPressedSupport.
     */
    @Override
    public void onBackPressed() {
        // Only the fragment currently in the content area is asked; fragments elsewhere or on the
        // back stack are not.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(FragmentContainerActivity.getFragmentContainerId());
        BackPressedSupport bps = ((fragment instanceof BackPressedSupport) ? ((BackPressedSupport) fragment) : null);
        if (bps == null) {
            System.out.println(TAG + ".onBackPressed() : fragment is not BackPressedSupport, super handle it.");

            super.onBackPressed();
        } else {
            if (!bps.onHostActivityBackPressed()) {
                System.out.println(TAG + ".onBackPressed() : fragment not handled BACK event, super handle it.");

                super.onBackPressed();
            } else {
                System.err.println(TAG + ".onBackPressed() : fragment handled BACK event, do nothing.");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the method returns before building anything, so fragments the framework
        // restores from saved state are not added a second time.
        if (savedInstanceState != null) {
            return;
        }
        // Fragments are placed with the id android.R.id.content, the root that holds this view,
        // not with an id of this FrameLayout.
        setContentView(new FrameLayout(this));

        String fragmentClassName = getIntent().getStringExtra("EXTRA_FRAGMENT_CLASSNAME");

        if (fragmentClassName != null) {
            // The whole extras bundle becomes the fragment's arguments, so the fragment sees the
            // class-name key next to the keys copied from args at launch.
            showFragment(fragmentClassName, getIntent().getExtras(), true);
        } else {
            // List mode: names and arguments arrive as parallel arrays built by
            // launchFragmentActivities, and the arguments array is absent when no bundles were
            // given.
            String[] fragmentClassNameList = getIntent().getStringArrayExtra("EXTRA_FRAGMENT_CLASSNAME_LIST");
            Parcelable[] fragmentArgumentsList = getIntent().getParcelableArrayExtra("EXTRA_FRAGMENT_ARGUMENTS_LIST");

            int index = 0;
            for (String name : fragmentClassNameList) {
                // Bundles pair with names by position; the sender pads the array to the name count
                // with nulls, so three names with one bundle read as bundle, null, null.
                Bundle args = ((fragmentArgumentsList == null) ? null : ((Bundle) fragmentArgumentsList[index]));
                // Only index 0 skips the back stack; with three names the stack ends with two
                // entries, and two BACK presses return to the first fragment.
                showFragment(name, args, index == 0);
                index++;
            }
        }
    }

    /**
     * The class name becomes an instance by reflection through Fragment.instantiate; a null args
     * becomes an empty Bundle, so the fragment always gets arguments.
     */
    private void showFragment(String fragmentClassName, Bundle args, boolean bFirst) {
        Fragment fragment = Fragment.instantiate(this, fragmentClassName);
        if (args == null)
            args = new Bundle();
        if (bFirst) {
            replace(this, fragment, args, null);
        } else {
            replaceWithBackStack(this, fragment, args, null);
        }
    }

    // launch method : startActivity & startActivityForResult

    public static void startActivity(Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle args) {
        // The request code is not used when forResult is false.
        launchFragmentActivity(null, fragment, fragmentClass, args, false, -2);
    }

    public static void startActivity(FragmentActivity activity, Class<? extends Fragment> fragmentClass, Bundle args) {
        launchFragmentActivity(activity, null, fragmentClass, args, false, -2);
    }

    public static void startActivityForResult(Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle args,
            int requestCode) {
        launchFragmentActivity(null, fragment, fragmentClass, args, true, requestCode);
    }

    public static void startActivityForResult(FragmentActivity activity, Class<? extends Fragment> fragmentClass,
            Bundle args, int requestCode) {
        launchFragmentActivity(activity, null, fragmentClass, args, true, requestCode);
    }

    /**
     * Either activity or fragment is non-null; a fragment caller must be attached, because its
     * activity serves as the Intent's context.
     */
    private static void launchFragmentActivity(FragmentActivity activity, Fragment fragment,
            Class<? extends Fragment> fragmentClass, Bundle args, boolean forResult, int requestCode) {
        FragmentActivity context = activity;
        if (context == null) { // from Fragment
            context = fragment.getActivity();
        }

        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_CLASSNAME", fragmentClass.getName());
        if (args != null) {
            // Keys from args are merged flat into the extras beside the class-name key, and a key
            // of the same name would replace it.
            intent.putExtras(args);
        }

        dispatchIntent(activity, fragment, intent, forResult, requestCode);
    }

    public static void startActivity(Fragment fragment, List<Class<? extends Fragment>> fragmentClassList,
            List<Bundle> argsList) {
        launchFragmentActivities(null, fragment, fragmentClassList, argsList, false, -2);
    }

    public static void startActivity(FragmentActivity activity, List<Class<? extends Fragment>> fragmentClassList,
            List<Bundle> argsList) {
        launchFragmentActivities(activity, null, fragmentClassList, argsList, false, -2);
    }

    public static void startActivityForResult(Fragment fragment, List<Class<? extends Fragment>> fragmentClassList,
            List<Bundle> argsList, int requestCode) {
        launchFragmentActivities(null, fragment, fragmentClassList, argsList, true, requestCode);
    }

    public static void startActivityForResult(FragmentActivity activity,
            List<Class<? extends Fragment>> fragmentClassList, List<Bundle> argsList, int requestCode) {
        launchFragmentActivities(activity, null, fragmentClassList, argsList, true, requestCode);
    }

    /**
     * Builds the list-mode Intent: class names become a String array and bundles become a Bundle
     * array of the same length, which onCreate pairs by index.
     */
    private static void launchFragmentActivities(FragmentActivity activity, Fragment fragment,
            List<Class<? extends Fragment>> fragmentClassList, List<Bundle> argsList, boolean forResult,
            int requestCode) {
        FragmentActivity context = activity;
        if (context == null) { // from Fragment
            context = fragment.getActivity();
        }

        // EXTRA_FRAGMENT_CLASSNAME_LIST
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        int size = fragmentClassList.size();
        String[] fragmentClassNameList = new String[size];
        for (int i = 0; i < size; i++) {
            fragmentClassNameList[i] = fragmentClassList.get(i).getName();
        }
        intent.putExtra("EXTRA_FRAGMENT_CLASSNAME_LIST", fragmentClassNameList);

        // EXTRA_FRAGMENT_ARGUMENTS_LIST
        size = (argsList != null) ? argsList.size() : 0;
        // With a null or empty argsList no arguments array is sent, and onCreate then gives every
        // fragment an empty Bundle.
        if (argsList != null && size > 0) {
            // The array is sized by the class count, not the bundle count: with four classes and
            // two bundles it holds bundle, bundle, null, null, and bundles beyond the class count
            // are dropped.
            Bundle[] fragmentArgumentsList = new Bundle[fragmentClassList.size()];
            for (int i = 0, n = fragmentArgumentsList.length; i < n; i++) {
                fragmentArgumentsList[i] = ((i < size) ? argsList.get(i) : null);
            }
            intent.putExtra("EXTRA_FRAGMENT_ARGUMENTS_LIST", fragmentArgumentsList);
        }

        dispatchIntent(activity, fragment, intent, forResult, requestCode);
    }

    /**
     * When no activity is given, the Intent is started from the fragment, so a result goes to that
     * fragment's onActivityResult.
     */
    private static void dispatchIntent(FragmentActivity activity, Fragment fragment, Intent intent, boolean forResult,
            int requestCode) {
        if (activity == null) { // from Fragment
            if (forResult)
                fragment.startActivityForResult(intent, requestCode);
            else
                fragment.startActivity(intent);
        } else {
            if (forResult)
                activity.startActivityForResult(intent, requestCode);
            else
                activity.startActivity(intent);
        }
    }

    // fragment transaction helpers

    public static int getFragmentContainerId() {
        // Every transaction here uses the activity's content root, so these helpers work on any
        // FragmentActivity, not only this one.
        return android.R.id.content;
    }

    public static void replace(FragmentActivity act, Class<? extends Fragment> fragmentClass, Bundle args, String tag) {
        Fragment fragment = Fragment.instantiate(act, fragmentClass.getName());
        replace(act, fragment, args, tag);
    }

    public static void replaceWithBackStack(FragmentActivity act, Class<? extends Fragment> fragmentClass, Bundle args,
            String tag) {
        Fragment fragment = Fragment.instantiate(act, fragmentClass.getName());
        replaceWithBackStack(act, fragment, args, tag);
    }

    /**
     * Swaps whatever fragments sit in the content root for this one without a back stack entry.
     * executePendingTransactions applies the change before returning, so the fragment is in the
     * manager right after the call. Like any commit, it throws IllegalStateException once the
     * activity's state has been saved.
     */
    public static void replace(FragmentActivity act, Fragment fragment, Bundle args, String tag) {
        if (args != null) {
            fragment.setArguments(args);
        }

        FragmentManager fm = act.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(FragmentContainerActivity.getFragmentContainerId(), fragment, tag);

        ft.commit();
        fm.executePendingTransactions();
    }

    /**
     * Same as replace, but the transaction is recorded, so BACK or popFragment restores the
     * previous fragment.
     */
    public static void replaceWithBackStack(FragmentActivity act, Fragment fragment, Bundle args, String tag) {
        if (args != null) {
            fragment.setArguments(args);
        }

        FragmentManager fm = act.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(FragmentContainerActivity.getFragmentContainerId(), fragment, tag);
        ft.addToBackStack(null);

        ft.commit();
        fm.executePendingTransactions();
    }

    /**
     * popBackStack is asynchronous, so true means a pop was queued, not that it has already run.
     */
    public static boolean popFragment(FragmentActivity act) {
        boolean bRet = false;
        FragmentManager fm = act.getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) { // will not pop the first
            fm.popBackStack();
            bRet = true;
        } else {
            System.err.println("popFragment failed, count : " + count);
        }
        return bRet;
    }

    /**
     * Pops back to the entry at index, counted from the oldest: with three entries and index 1,
     * inclusive pops entries 1 and 2 and leaves one, while non-inclusive pops only entry 2. A
     * negative index returns false without logging.
     */
    public static boolean popFragment(FragmentActivity act, int index, boolean inclusive) {
        boolean bRet = false;
        if (index >= 0) {
            FragmentManager fm = act.getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            if (count > index) {
                int flags = (inclusive ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
                fm.popBackStack(fm.getBackStackEntryAt(index).getId(), flags);
                bRet = true;
            } else {
                System.err.println("popFragment failed, count : " + count + ", index : " + index);
            }
        }
        return bRet;
    }

}
