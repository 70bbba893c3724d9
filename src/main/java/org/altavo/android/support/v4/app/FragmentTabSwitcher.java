/*
 * Shows one fragment at a time in a single container view, keyed by the position at which each
 * fragment was added. Each position has its own transaction operation, stored in
 * transactionOperations. That operation decides how the fragment leaves the container (hide,
 * detach or remove) and how it comes back (show, attach or add). switchFragment builds one
 * transaction that takes the current fragment out and brings the target in. It commits that
 * transaction through FragmentContainerHelper and then updates currentPosition and
 * previousPosition. Fragments must be added before any switch, because switchFragment checks the
 * position against getCount.
 */
package org.altavo.android.support.v4.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseIntArray;

/**
 * Helper for multiple {@link Fragment}s container.
 * 
 * <p>
 * Examples :
 * <blockquote><pre>
 * switcher = new FragmentTabSwitcher(this, this, R.id.content);
 * switcher.addFragment(Tab1.class, FragmentTabSwitcher.TRANSACTION_OPERATION_SHOW_HIDE, null);
 * switcher.addFragment(Tab2.class, FragmentTabSwitcher.TRANSACTION_OPERATION_SHOW_HIDE, null);
 * ...
 * tabHost.setOnTabChangedListener(this);
 * onTabChanged(tabHost.getCurrentTabTag()); // show first tab contents.
 * </pre></blockquote><p>
 * 
 * On tab changed,
 * <blockquote><pre>
 * private void onTabChanged(String tabTag) {
 *     switcher.switchFragment(Integer.parseInt(tabTag), null);
 * }
 * </pre></blockquote><p>
 */
public class FragmentTabSwitcher {
	// /////////////////////////////////////////////
	// static members
	// /////////////////////////////////////////////

	/** For Debug */
	private static final String TAG = FragmentTabSwitcher.class.getSimpleName();

	// /////////////////////////////////////////////
	// static final members
	// /////////////////////////////////////////////

	/**
	 * Show / Hide.
	 */
	public static final int TRANSACTION_OPERATION_SHOW_HIDE = 0x0;

	/**
	 * Attach / Detach.
	 */
	public static final int TRANSACTION_OPERATION_ATTACH_DETACH = 0x1;

	/**
	 * Add / Remove.
	 */
	public static final int TRANSACTION_OPERATION_ADD_REMOVE = 0x2;

	// /////////////////////////////////////////////
	// inner members
	// /////////////////////////////////////////////

	private final FragmentContainerHelper cache;

	/**
	 * Transaction operations.
	 * 
	 * @see #TRANSACTION_OPERATION_SHOW_HIDE
	 * @see #TRANSACTION_OPERATION_ATTACH_DETACH
	 */
	private final SparseIntArray transactionOperations;

	/**
	 * Current fragment position.
	 * 
	 * @see #switchFragment(int)
	 * @see #switchFragment(int, Bundle)
	 */
	private int currentPosition;

	/**
	 * Position that was current before the last switch. It stays -1 until a second switch has
	 * completed, because the first switch copies the initial -1.
	 */
	private int previousPosition;

	// /////////////////////////////////////////////
	// constructors
	// /////////////////////////////////////////////

	/**
	 * Constructor for simply helper by switch fragment.
	 * 
	 * @param fragmentActivity
	 *            container activity
	 * @param parent
	 *            parent fragment
	 * @param containerId
	 *            container view identity ID
	 */
	public FragmentTabSwitcher(FragmentActivity fragmentActivity,
			Fragment parent, int containerId) {
		cache = new FragmentContainerHelper(fragmentActivity, parent,
				containerId);
		this.transactionOperations = new SparseIntArray();

		// -1 marks that no fragment has been shown yet, so the first switchFragment call never
		// takes the same-position path.
		this.currentPosition = -1;
		this.previousPosition = -1;
	}

	// /////////////////////////////////////////////
	// called methods
	// /////////////////////////////////////////////

	public void addFragment(Class<? extends Fragment> claz,
			int transactionOperation, Bundle args) {
		// Accepts only 0 to 2, the three TRANSACTION_OPERATION_ constants. Any other value throws
		// before anything is registered.
		if (transactionOperation < TRANSACTION_OPERATION_SHOW_HIDE || transactionOperation > TRANSACTION_OPERATION_ADD_REMOVE) {
			throw new IllegalArgumentException(TAG
					+ " addFragment failed : Transaction operation out of bounds.");
		}

		this.cache.addFragment(claz, args);

		// The key is the table size before insertion, so keys run 0, 1, 2 in call order. Position
		// n therefore gets the operation passed on the (n+1)th add call; for example, after three
		// calls the table holds keys 0, 1 and 2.
		transactionOperations
				.put(transactionOperations.size(), transactionOperation);
	}

	/**
	 * Registers an existing instance instead of a class; the operation is validated and recorded
	 * the same way as in the class-based overload.
	 */
	public void addFragment(Fragment fragment, int transactionOperation,
			Bundle args) {
		if (transactionOperation < TRANSACTION_OPERATION_SHOW_HIDE || transactionOperation > TRANSACTION_OPERATION_ADD_REMOVE) {
			throw new IllegalArgumentException(TAG
					+ " addFragment failed : Transaction operation out of bounds.");
		}

		this.cache.addFragment(fragment, args);

		transactionOperations
				.put(transactionOperations.size(), transactionOperation);
	}

	/**
	 * Switches without extra arguments, so the target fragment's existing arguments are left as
	 * they are.
	 */
	public final void switchFragment(int position) {
		switchFragment(position, null);
	}

	public final void switchFragment(int position, Bundle args) {
		// A bad position throws before any transaction begins, leaving all state unchanged. Asking
		// for the current position again only logs a warning and still runs the transaction below.
		if (position >= getCount() || position < 0) {
			throw new ArrayIndexOutOfBoundsException(TAG
					+ " switchFragment failed with out of bounds position : "
					+ position);
		} else if (position == currentPosition) {
			Log.w(TAG, TAG + " switchFragment same position " + position);
		} else {
			Log.i(TAG, TAG + " switchFragment from " + currentPosition + " to "
					+ position);
		}

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		// The outgoing fragment is looked up before anything changes; on the very first switch
		// currentPosition is still -1.
		String currentFragmentTag = getFragmentTag(currentPosition);
		Fragment currentFragment = cache.getFragment(currentPosition);
		// Re-selecting the visible position skips the exit step and only re-applies the entry
		// operation, which merges any new args and shows or attaches the fragment again if needed.
		if (position == currentPosition && currentFragment != null
				&& currentPosition != -1) {
			applyOperation(fragmentTransaction, currentFragment,
					currentFragmentTag, position, args);

			FragmentContainerHelper.commitAndExecute(fragmentTransaction,
					fragmentManager);
		} else {
			// Remove or hide last fragment
			if (currentFragment != null) {
				// SparseIntArray returns 0 for a missing key, so a position with no recorded
				// operation is treated as show/hide. Each branch checks isAdded, so a fragment
				// that is not in the manager is not hidden, detached or removed.
				switch (transactionOperations.get(currentPosition)) {
				case TRANSACTION_OPERATION_SHOW_HIDE:
					if (currentFragment.isAdded()) {
						fragmentTransaction.hide(currentFragment);
					}
					break;
				case TRANSACTION_OPERATION_ATTACH_DETACH:
					if (currentFragment.isAdded()) {
						fragmentTransaction.detach(currentFragment);
					}
					break;
				case TRANSACTION_OPERATION_ADD_REMOVE:
					if (currentFragment.isAdded()) {
						fragmentTransaction.remove(currentFragment);
					}
					break;
				default:
					break;
				}
			}

			// Add or show next fragment
			String nextFragmentTag = getFragmentTag(position);
			// A null result here makes applyOperation create the fragment through the cache under
			// nextFragmentTag.
			Fragment nextFragment = cache.getFragment(position);

			// Example: position 0 uses show/hide and position 1 uses attach/detach. Switching from
			// 0 to 1 hides 0 and adds 1; going back to 0 detaches 1 and shows 0; going to 1 again
			// attaches the detached 1.
			applyOperation(fragmentTransaction, nextFragment, nextFragmentTag,
					position, args);

			// The exit and entry steps share one transaction, so both changes are committed
			// together.
			FragmentContainerHelper.commitAndExecute(fragmentTransaction,
					fragmentManager);
		}

		// Positions are updated only after the commit call returns, so an exception thrown earlier
		// leaves them as they were.
		this.previousPosition = currentPosition;
		this.currentPosition = position;
	}

	// /////////////////////////////////////////////
	// getter/setter
	// /////////////////////////////////////////////

	public final int getCurrentPosition() {
		return currentPosition;
	}

	public final int getPreviousPosition() {
		return previousPosition;
	}

	public final FragmentActivity getFragmentActivity() {
		return cache.activity;
	}

	/**
	 * Current fragment instance.
	 */
	public final Fragment getCurrentFragmentFromManager() {
		// Uses the current position, which is -1 before any switch.
		return cache.getFragmentFromManager(getCurrentPosition());
	}

	public final Fragment getCurrentFragmentFromCache() {
		return cache.getFragmentFromCache(getCurrentPosition());
	}

	public final Fragment getFragmentFromManager(int position) {
		return cache.getFragmentFromManager(position);
	}

	public final Fragment getFragmentFromCache(int position) {
		return cache.getFragmentFromCache(position);
	}

	public final FragmentManager getFragmentManager() {
		return cache.getFragmentManager();
	}

	public final int getContainerId() {
		return cache.containerId;
	}

	public final int getCount() {
		// The count comes from the cache's registered classes, not from transactionOperations.
		return this.cache.fragmentClasses.size();
	}

	public final String getFragmentTag(int position) {
		return cache.getFragmentTag(position);
	}

	// /////////////////////////////////////////////
	// protected / private methods
	// /////////////////////////////////////////////

	private void applyOperation(FragmentTransaction fragmentTransaction,
			Fragment existingFragment, String fragmentTag, int position,
			Bundle args) {
		// An existing fragment is reused; otherwise the cache instantiates one for this position
		// and tag, and that new instance is added below.
		Fragment fragment = existingFragment != null ? existingFragment
				: cache.instantiateFragment(position, fragmentTag);

		// Arguments are merged into the fragment's own bundle: keys in args overwrite keys with
		// the same name, and other keys stay.
		if (args != null && !args.isEmpty()) {
			fragment.getArguments().putAll(args);
		}

		switch (transactionOperations.get(position)) {
		case TRANSACTION_OPERATION_SHOW_HIDE:
			if (fragment.isAdded()) {
				fragmentTransaction.show(fragment);
			} else {
				fragmentTransaction.add(getContainerId(), fragment,
						fragmentTag);
			}
			break;
		case TRANSACTION_OPERATION_ATTACH_DETACH:
			// A detached fragment is reattached, one that was never added is added with its tag,
			// and one that is already attached is left alone.
			if (fragment.isDetached()) {
				fragmentTransaction.attach(fragment);
			} else if (!fragment.isAdded()) {
				fragmentTransaction.add(getContainerId(), fragment,
						fragmentTag);
			}
			break;
		case TRANSACTION_OPERATION_ADD_REMOVE:
			// With add/remove the fragment was removed on exit, so it is added again unless it is
			// still present.
			if (!fragment.isAdded()) {
				fragmentTransaction.add(getContainerId(), fragment,
						fragmentTag);
			}
			break;
		default:
			break;
		}
	}
}
