/*
 * Keeps an ordered registry of fragment classes and argument bundles for one container view and
 * resolves their consecutive integer ids to fragments. Each id maps to a tag made from the owner's
 * simple class name, the container id, the index and the fragment's simple class name. getFragment
 * looks the tag up in the proper FragmentManager first, then falls back to a local cache filled by
 * instantiateFragment and the Fragment-taking addFragment. A class must be registered before its
 * tag or instance is requested.
 */
package org.altavo.android.support.v4.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;

import org.altavo.java.certificate.Certificate;

class FragmentContainerHelper {
	final FragmentActivity activity;
	final int containerId;
	final SparseArray<Class<? extends Fragment>> fragmentClasses;
	private static final String TAG = FragmentContainerHelper.class
			.getSimpleName();
	private final Fragment parentFragment;
	private final SparseArray<Bundle> fragmentArguments;
	private final SparseArray<Fragment> fragmentCache;
	private final String tagPrefix;

	public FragmentContainerHelper(FragmentActivity activity,
			Fragment parentFragment, int containerId) {
		Certificate.check(activity);
		if (activity == null) {
			throw new IllegalArgumentException(TAG
					+ " FragmentActivity can NOT be null.");
		}
		if (containerId == 0) {
			throw new IllegalArgumentException(TAG
					+ " containerId can NOT be 0.");
		}
		this.activity = activity;
		this.parentFragment = parentFragment;
		this.containerId = containerId;

		fragmentClasses = new SparseArray<Class<? extends Fragment>>();
		fragmentArguments = new SparseArray<Bundle>();
		fragmentCache = new SparseArray<Fragment>();
		// The owner is the parent fragment when one is given, else the activity; e.g. MainActivity
		// with container 5 gives prefix "MainActivity-5".
		String tagPrefixOwner = parentFragment == null ? activity.getClass()
				.getSimpleName() : parentFragment.getClass().getSimpleName();
		tagPrefix = tagPrefixOwner + "-" + this.containerId;
	}

	public final void addFragment(Class<? extends Fragment> fragmentClass,
			Bundle arguments) {
		if (fragmentClass == null) {
			throw new IllegalArgumentException(TAG
					+ " addFragment failed : fragmentClass can NOT be null.");
		}
		// Ids come from the current size, so they run 0, 1, 2 in registration order. Null
		// arguments are kept, and instantiateFragment then supplies an empty Bundle.
		int id = fragmentClasses.size();
		fragmentClasses.put(id, fragmentClass);
		fragmentArguments.put(id, arguments);
	}

	/**
	 * Registers the class of the given {@link Fragment} and keeps the
	 * instance in the cache under the id the class was given.
	 * */
	public final void addFragment(Fragment fragment, Bundle arguments) {
		if (fragment == null) {
			throw new IllegalArgumentException(TAG
					+ " addFragment failed : fragment can NOT be null.");
		}
		if (fragment.getArguments() == null) {
			fragment.setArguments(new Bundle());
		}
		addFragment(fragment.getClass(), arguments);
		// The class was just stored at size minus one, so the instance is cached under the same
		// id; its own arguments stay as they were, not replaced by the bundle passed in.
		fragmentCache.put(fragmentClasses.size() - 1, fragment);
	}

	public static void commitAndExecute(FragmentTransaction transaction,
			FragmentManager fragmentManager) {
		transaction.commit();
		// Executing pending transactions right after commit lets a following findFragmentByTag see
		// the change at once.
		fragmentManager.executePendingTransactions();
	}

	public final Fragment getFragmentFromManager(int index) {
		if (index < 0) {
			return null;
		}
		return getFragmentManager().findFragmentByTag(getFragmentTag(index));
	}

	public final Fragment getFragmentFromCache(int index) {
		if (index < 0) {
			return null;
		}
		return fragmentCache.get(index);
	}

	public final FragmentManager getFragmentManager() {
		// FragmentActivity must be set.
		FragmentManager fragmentManager;
		// Get the proper fragment manager.
		if (parentFragment == null) {
			fragmentManager = activity.getSupportFragmentManager();
		} else {
			// A parent that is not added only triggers a warning; its child manager is still
			// returned.
			if (!parentFragment.isAdded()) {
				Log.w(TAG, TAG
						+ " getChildFragmentManager with a never-added or removed parent fragment.");
			}
			fragmentManager = parentFragment.getChildFragmentManager();
		}
		return fragmentManager;
	}

	/**
	 * The tag of the target fragment.
	 * */
	public final String getFragmentTag(int index) {
		if (index < 0) {
			return null;
		}
		// The index must be registered: for an unknown non-negative index get returns null and
		// getSimpleName throws. Example: index 0 with HomeFragment gives
		// "MainActivity-5-0-HomeFragment".
		String simpleClassName = fragmentClasses.get(index).getSimpleName();
		return tagPrefix + "-" + index + "-" + simpleClassName;
	}

	/**
	 * Creates a new instance of the fragment class registered at the index,
	 * sets its arguments and caches it. The fragment is not added to any
	 * {@link FragmentTransaction} here.
	 * */
	public final Fragment instantiateFragment(int index, String tag) {
		// The tag argument is used only for logging here.
		Fragment fragment = Fragment.instantiate(activity, fragmentClasses.get(
				index).getName());
		// Prepare the arguments
		if (fragmentArguments.get(index) != null) {
			fragment.setArguments(fragmentArguments.get(index));
		} else {
			fragment.setArguments(new Bundle());
		}
		// Replaces any instance cached earlier for this index.
		fragmentCache.put(index, fragment);// Cache the fragment.
		Log.i(TAG, TAG + " instantiateFragment fragment : " + tag);
		return fragment;
	}

	/**
	 * Get {@link Fragment} object of the target index.
	 * */
	public final Fragment getFragment(int index) {
		// A fragment the manager holds under the tag takes precedence over the cached one; a
		// negative index yields null from both lookups.
		Fragment fragment = getFragmentFromManager(index);
		if (fragment == null) {
			fragment = getFragmentFromCache(index);
		}
		return fragment;
	}
}
