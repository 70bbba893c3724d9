/*
 * FragmentActivity base class that logs its lifecycle callbacks, key events, options-menu
 * preparation and window-focus queries to one TAG, delegating each to the super implementation.
 * Most lines use getClass().getSimpleName(), so a subclass's own name appears in the log.
 */
package org.altavo.android.support.v4.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

public class LifecircleLogFragmentActivity extends FragmentActivity {
	private static final String TAG = LifecircleLogFragmentActivity.class
			.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved state is printed; null means a fresh start rather than a recreation.
		Log.i(TAG, getClass().getSimpleName() + " onCreate() : "
				+ savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG,
				new StringBuilder(getClass().getSimpleName()).append(
						" onActivityResult(").append(requestCode)
						.append(", ").append(resultCode).append(", ")
						.append(data).append(").").toString());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, getClass().getSimpleName() + " onRestart().");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, getClass().getSimpleName() + " onStart().");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Logs the fully qualified class name, unlike the other callbacks, which use the simple
		// name.
		Log.w(TAG, getClass().getName() + " onRestoreInstanceState().");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, getClass().getSimpleName() + " onResume().");
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d(TAG, getClass().getSimpleName() + " onAttachedToWindow().");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, getClass().getSimpleName() + " onNewIntent().");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, getClass().getSimpleName() + " onPause().");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, getClass().getSimpleName() + " onSaveInstanceState() : "
				+ outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, getClass().getSimpleName() + " onStop().");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.w(TAG, getClass().getSimpleName() + " onDestroy().");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Logged before delegation, so each key event shows dispatchKeyEvent first, then onKeyDown
		// or onKeyUp if the super dispatch routes the event there.
		Log.d(TAG, getClass().getSimpleName() + " dispatchKeyEvent().");
		// The super result is returned unchanged, so logging does not alter which events count as
		// consumed.
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, getClass().getSimpleName() + " onKeyDown().");
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d(TAG, getClass().getSimpleName() + " onKeyUp().");
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.i(TAG, getClass().getSimpleName() + " onPrepareOptionsMenu().");
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean hasWindowFocus() {
		// The super value is read first so that the logged focus state is the one returned; a line
		// is logged on every call.
		boolean hasfocus = super.hasWindowFocus();
		Log.d(TAG, getClass().getSimpleName() + " hasWindowFocus : "
				+ hasfocus);
		return hasfocus;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog callbacks pass straight through without logging.
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
}
