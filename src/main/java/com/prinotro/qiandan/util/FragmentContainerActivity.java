/*
 * Hosts any Fragment inside a bare activity. Callers use the static startActivity or
 * startActivityForResult overloads, which put the fragment's class name, a back-stack flag and the
 * caller's arguments into one Intent. onCreate instantiates that class by name and gives it all
 * intent extras as its arguments. It then places the fragment in the content frame, with or
 * without a back-stack entry. A hosted fragment can claim the back key through
 * setActivityBackPressListener, and the static replace and pop helpers work on any
 * FragmentActivity's support fragment manager.
 */
package com.prinotro.qiandan.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.prinotro.qiandan.BaseActivity;

public class FragmentContainerActivity extends BaseActivity {
	/**
	 * These extras keys travel in the same Intent as the caller's arguments, so the fragment also
	 * sees them in its arguments bundle.
	 */
	private static final String EXTRA_FRAGMENT_CLASSNAME = "EXTRA_FRAGMENT_CLASSNAME";
	private static final String EXTRA_ADD_TO_BACK_STACK = "EXTRA_ADD_TO_BACK_STACK";

	/**
	 * Only one listener is held: setting a new one replaces the old, and null sends back presses
	 * straight to the default handling.
	 */
	private ActivityBackPressListener mActivityBackPressListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation super.onCreate has already restored the fragment and its back stack entry.
		if (savedInstanceState != null) {
			return;
		}
		// 我们传递过来的要启动的Fragment的完整类名
		final String fragmentClassName = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASSNAME);
		// Fragment.instantiate builds the class by name through its public no-argument
		// constructor, so the hosted fragment needs one.
		Fragment fragment = Fragment.instantiate(this, fragmentClassName);

		// 将bundle中的参数取出来传递给fragment初始化
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			fragment.setArguments(bundle);
		} else {
			fragment.setArguments(new Bundle());
		}
		// The flag defaults to false when the extra is absent.
		setContentView(fragment, getIntent().getBooleanExtra(EXTRA_ADD_TO_BACK_STACK, false));
	}

	private void setContentView(Fragment fragment, boolean addToBackStack) {

		// 这里只使用了FrameLayout作为容器
		FrameLayout contentView = new FrameLayout(this);
		// The fresh FrameLayout sits inside android.R.id.content, the container id that replace
		// and replaceWithBackStack target.
		setContentView(contentView);
		// With a back-stack entry, the first unhandled back press pops the fragment and leaves the
		// activity empty. Without one, that press finishes the activity.
		if (addToBackStack)
			replaceWithBackStack(this, fragment, null);
		else
			replace(this, fragment, null);

	}

	public interface ActivityBackPressListener {
		boolean onBackPressed();
	}

	@Override
	public
	void onBackPressed() {
		// A listener returning true consumes the press; otherwise the default handling pops the
		// back stack or finishes the activity.
		boolean handled = false;
		if (mActivityBackPressListener != null) {
			handled = mActivityBackPressListener.onBackPressed();
		}
		if(handled)
			System.out.println("FragmentContainerActivity handled onBackPressed() on fragment.");
		else super.onBackPressed();
	}
	
	public static void startActivity(Fragment fromFragment, Class<? extends Fragment> toFragmentClass, Bundle fragmentArguments) {
		startActivity(null, fromFragment, false, toFragmentClass, fragmentArguments, 0,false);
	}
	
	public static void startActivity(Fragment fromFragment, Class<? extends Fragment> toFragmentClass, Bundle fragmentArguments, boolean addToBackStack) {
		startActivity(null, fromFragment, false, toFragmentClass, fragmentArguments, 0,addToBackStack);
	}
	
	public static void startActivity(FragmentActivity fromActivity, Class<? extends Fragment> toFragmentClass, Bundle fragmentArguments) {
		startActivity(fromActivity, null, false, toFragmentClass, fragmentArguments, 0,false);
	}
	
	public static void startActivity(FragmentActivity fromActivity, Class<? extends Fragment> toFragmentClass, Bundle fragmentArguments, boolean addToBackStack) {
		startActivity(fromActivity, null, false, toFragmentClass, fragmentArguments, 0,addToBackStack);
	}
	
	public static void startActivityForResult(Fragment fromFragment, Class<? extends Fragment> toFragmentClass, Bundle fragmentArguments, int requestCode) {
		startActivity(null, fromFragment, true, toFragmentClass, fragmentArguments, requestCode,false);
	}

	public void setActivityBackPressListener(ActivityBackPressListener listener) {
		mActivityBackPressListener = listener;
	}
	
	public static void startActivityForResult(Fragment fromFragment, Class<? extends Fragment> toFragmentClass, Bundle fragmentArguments, int requestCode, boolean addToBackStack) {
		startActivity(null, fromFragment, true, toFragmentClass, fragmentArguments, requestCode,addToBackStack);
	}
	
	public static void startActivityForResult(FragmentActivity fromActivity, Class<? extends Fragment> toFragmentClass, Bundle fragmentArguments, int requestCode) {
		startActivity(fromActivity, null, true, toFragmentClass, fragmentArguments, requestCode,false);
	}
	
	public static void startActivityForResult(FragmentActivity fromActivity, Class<? extends Fragment> toFragmentClass, Bundle fragmentArguments, int requestCode, boolean addToBackStack) {
		startActivity(fromActivity, null, true, toFragmentClass, fragmentArguments, requestCode,addToBackStack);
	}
	 
	private static void startActivity(FragmentActivity fromActivity, Fragment fromFragment, boolean forResult, Class<? extends Fragment> toFragmentClass, Bundle fragmentArguments, int requestCode, boolean addToBackStack) {
		Context ctx;
		// fromFragment is read only when fromActivity is null, so exactly one of the two must be
		// supplied, and a fragment must be attached to give a context.
		if( fromActivity != null) ctx = fromActivity; else ctx = fromFragment.getActivity();
		Intent intent = new Intent(ctx, FragmentContainerActivity.class);
		intent.putExtra(EXTRA_FRAGMENT_CLASSNAME, toFragmentClass.getName());
		intent.putExtra(EXTRA_ADD_TO_BACK_STACK, addToBackStack);
		// Arguments are added after the two control keys, so a same-named key in fragmentArguments
		// overwrites them.
		if (fragmentArguments != null)
			intent.putExtras(fragmentArguments);
		// Starting from a fragment routes the result back to that fragment's onActivityResult;
		// starting from an activity delivers it to the activity.
		if( fromActivity != null)
			if(forResult)fromActivity.startActivityForResult(intent, requestCode);
			else fromActivity.startActivity(intent);
		else if(forResult)fromFragment.startActivityForResult(intent, requestCode);
		else fromFragment.startActivity(intent);
	}

	/**
	 * 主容器的id
	 * 
	 * @return
	 */
	public static int getFragmentContainerId() {
		return android.R.id.content;
	}

	/**
	 * 替换Fragment
	 * 
	 * @param act
	 * @param fragment
	 * @param tag
	 *            tag在以后findFragmentByTag中用得到
	 */
	public static void replace(FragmentActivity act, Fragment fragment, String tag) {
		FragmentManager fm = act.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(getFragmentContainerId(), fragment, tag);
		ft.commit();
		// executePendingTransactions runs the commit immediately, so the fragment is attached by
		// the time this method returns.
		fm.executePendingTransactions();
	}

	/**
	 * 放入容器
	 * 
	 * @param act
	 * @param fragment
	 *            要放入的fragment
	 * @param tag
	 *            标识
	 */
	public static void replaceWithBackStack(FragmentActivity act, Fragment fragment, String tag) {
		FragmentManager fm = act.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(getFragmentContainerId(), fragment, tag);
		// The entry has no name, so it can only be popped by position or by its id.
		ft.addToBackStack(null);
		ft.commit();
		fm.executePendingTransactions();
	}

	/**
	 * 把当前的fragment从容器中弹出去
	 * 
	 * @param act
	 */
	public static void popFragment(FragmentActivity act) {
		FragmentManager fm = act.getSupportFragmentManager();
		// Does nothing when the back stack is empty.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		}
	}

	/**
	 * popToRoot
	 * 
	 * @param act
	 */
	public static void popToRootFragment(FragmentActivity act) {
		FragmentManager fm = act.getSupportFragmentManager();
		int backStackEntryCount = fm.getBackStackEntryCount();
		// Pops every entry above the first one. With entries 0 to 3, popping entry 1 inclusive
		// removes 1, 2 and 3 and keeps 0. With one entry or none, nothing happens.
		if (backStackEntryCount > 1) {
			fm.popBackStack(fm.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

}
