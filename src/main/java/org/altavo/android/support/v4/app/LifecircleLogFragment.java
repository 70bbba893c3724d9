/*
 * Fragment base class that writes one log line per lifecycle callback to a single TAG, always
 * after calling the super implementation. A subclass gets a trace of attach, create, view, start,
 * resume, pause, stop, destroy and detach just by extending it. Each line starts with a name from
 * getLogName, built once from the class name and the fragment's tag and then reused. Callbacks log
 * at info, debug or warning level depending on which one fires.
 */
package org.altavo.android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment support log.
 * 
 */
public class LifecircleLogFragment extends Fragment {
	// ///////////////////////////////////////////
	// static members
	// ///////////////////////////////////////////

	private static final String TAG = LifecircleLogFragment.class
			.getSimpleName();

	// ///////////////////////////////////////////
	// inner members
	// ///////////////////////////////////////////

	private String cachedName;

	// ///////////////////////////////////////////
	// private methods
	// ///////////////////////////////////////////

	private String getLogName() {
		// The name is computed on the first call and cached, so a tag changed later is not
		// reflected. With no tag, the simple class name is used; a tag that already contains the
		// class name is used as is; otherwise both are joined. For example, class TabFragment with
		// tag "home" gives "TabFragment-home".
		String logName;
		if (cachedName != null) {
			logName = cachedName;
		} else {
			if (getTag() == null) {
				cachedName = getClass().getSimpleName();
			} else if (getTag().contains(getClass().getSimpleName())) {
				cachedName = getTag();
			} else {
				cachedName = getClass().getSimpleName() + "-" + getTag();
			}
			logName = cachedName;
		}
		return logName;
	}

	// ///////////////////////////////////////////
	// fragment lifecircle callback methods
	// ///////////////////////////////////////////

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, getLogName() + " onAttach()");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved-state bundle is printed in full; null means a fresh creation rather than a
		// restore.
		Log.i(TAG, new StringBuilder(getLogName()).append(" onCreate() : ").append(
				savedInstanceState).toString());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, getLogName() + " onCreateView()");
		// The base Fragment returns null here, so a subclass that needs a view overrides this
		// method, and this line is logged only if it calls super.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, getLogName() + " onViewCreated()");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, new StringBuilder(getLogName()).append(" onActivityCreated()").toString());
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Logged at warning level, as onDestroy is; the other callbacks use info or debug.
		Log.w(TAG, getLogName() + " onViewStateRestored()");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Logs the request code, result code and returned Intent after the base class has handled
		// the result.
		Log.i(TAG, new StringBuilder(getLogName()).append(
				" onActivityResult(").append(requestCode).append(", ")
				.append(resultCode).append(", ").append(data).append(").")
				.toString());
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, new StringBuilder(getLogName()).append(" onStart()").toString());
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, new StringBuilder(getLogName()).append(" onResume()").toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, new StringBuilder(getLogName()).append(" onPause()").toString());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The bundle is logged after super returns, so it shows what the bundle holds at that
		// point.
		Log.d(TAG, getLogName() + " onSaveInstanceState() : " + outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, new StringBuilder(getLogName()).append(" onStop()").toString());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, getLogName() + " onDestroyView()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(TAG, new StringBuilder(getLogName()).append(" onDestroy()").toString());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(TAG, getLogName() + " onDetach()");
	}
}
