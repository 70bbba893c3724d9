package org.altavo.android.support.v4.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages one reusable ProgressDialog for a host activity and numbers each successful show with an
 * increasing id.
 */
public abstract class AppProgressDialog 
{
	private static final String TAG = AppProgressDialog.class.getSimpleName();
	
	/**
	 * The dialog Id at beginning, default value is {@value}.
	 */
	public static final int DIALOG_INITIAL_ID = 0;
	/**
	 * The dialog Id on none.
	 */
	public static final int DIALOG_ID_NONE = -1;
	
	/** 
	 * The log Usage identity. We suggest is ImplClassName.
	 */
	private final String logTagId;
	
	/**
	 * The current dialog Id. Used in operations like dismiss method
	 * which required the Id to show which dialog.
	 */
	private int currentDialogId = DIALOG_INITIAL_ID;
	
    /** 
     * A int type thread safe counter used to generate the AtomicDialogId.
     */
    private final AtomicInteger dialogIdCounter = new AtomicInteger(DIALOG_INITIAL_ID);
	
	private CharSequence message;
	private ProgressDialog progressDialog;
	private DialogInterface.OnCancelListener cancelListener;
	private DialogInterface.OnDismissListener dismissListener;

	/**
	 * Construct a AppProgressDialog with string which identify your usage. We suggest is 
	 * Implement Classname. For example:
	 * <pre>
	 * - DemoAppProgressDialog(this.getClass().getSimpleName();) Each time when you create 
	 *   a AppProgressDialog, you are forced to think about how to provide a Usage identity
	 *   string.
	 * - AppProgressDialog(null); Provide null param is allowed, will use default identity.
	 * - AppProgressDialog(""); In this way, you tell the constructor you have throght about 
	 *   this identity, then a default identity will be used.
	 * - AppProgressDialog("SelecteCameraMode"); In this way, you tell the constructor you 
	 *   have throght about this identity. 
	 * </pre>
	 * @param logTagId a String indicate your usage case of progress dialog.
	 */
	public AppProgressDialog(String logTagId)
	{
		// Null or empty falls back to the runtime class's simple name.
		if(logTagId == null || logTagId.equals("")) {
			logTagId = this.getClass().getSimpleName();
		}
		this.logTagId = logTagId;
	}
	
	public AppProgressDialog() {
		this(null);
	}
	
	/**
	 * Applies the settings in the order given and does not show the dialog.
	 */
	public static ProgressDialog createProgressDialog(Context context, CharSequence title, CharSequence message, 
			boolean indeterminate, boolean cancelable, int progressStyle)
	{
		ProgressDialog progress = new ProgressDialog(context);
		progress.setTitle(title);
		progress.setMessage(message);
		progress.setIndeterminate(indeterminate);
		progress.setCancelable(cancelable);
		progress.setProgressStyle(progressStyle);
		
		return progress;
	}
	
	/**
	 * Each time prepare a progressDialog, you can set the message through
	 * this method and use showProgressDialog(false).
	 * @param message The message be show as progressDialog progress message.
	 */
	public void setProgressDialogMessage(CharSequence message) {
		this.message = message;
	}
	
	/**
	 * Show a progress dialog with message.
	 * @param cancelable
	 * @return progressDialogId (may be {@link #DIALOG_ID_NONE})
	 * 
	 * @see #showProgressDialog(Context, boolean)
	 */
	public final int showProgressDialog(boolean cancelable) 
	{
		FragmentActivity activity = getHostActivity();
		if (activity != null)
			return showProgressDialog(activity, cancelable);
		return DIALOG_ID_NONE;
	}
	
	/**
	 * Show a progress dialog with message and important, return the dialog identityId.
	 * The progress dialog can be dismissed through method {@link #dismissProgressDialog()}.
	 * 
	 * <p><b>Important:</b>
	 * <ul>
	 * <li>If the host activity is null or finishing, the method will do nothing and 
	 * return {@link #DIALOG_ID_NONE} with warning log.</li>
	 * <li>Only one progress dialog is allowed once. If more than one, pay attention
	 * to Log.d information, or use method {@link #getCurrentDialogId()} to get the 
	 * currently showed progress dialog identity.</li>
	 * <li>If the dialog is successfully showed, will rise the {@link #dialogIdCounter}.</li>
	 * 
	 * @param context
	 * @param cancelable
	 * @return progressDialogId (may be {@link #DIALOG_ID_NONE})
	 * 
	 * @see #showProgressDialog(boolean)
	 */
	public final int showProgressDialog(Context context, boolean cancelable)
	{
		// Listeners are created once and kept, so every dialog this object builds shares them.
		if (cancelListener == null)
		{
			cancelListener = new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// The hook runs before the id is reset, so it still sees the id of the
					// cancelled dialog.
					Log.i(TAG, logTagId + " cancel ProgressDialog " + currentDialogId);
					onProgressDialogCancel(dialog);
					// Only cancel resets the id. A plain dismiss leaves the last id in place.
					currentDialogId = DIALOG_ID_NONE;
				}
			};
		}
		
		if (dismissListener == null)
		{
			dismissListener = new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					Log.d(TAG, logTagId + " ProgressDialog is onDismiss()");
					onProgressDialogDismiss(dialog);
				}
			};
		}
		
		// While a dialog is showing, a second request returns the existing id and does not advance
		// the counter.
		if (progressDialog != null && progressDialog.isShowing())
		{
			Log.d(TAG, logTagId + " ProgressDialog isShowing. Can NOT show more one.");
			return currentDialogId;
		}
		
		FragmentActivity activity = getHostActivity();
		if (activity != null && !activity.isFinishing()) 
		{
			// The default message is computed once and stored, so later shows reuse it unless
			// setProgressDialogMessage replaces it. Traditional Chinese text is chosen for zh_TW
			// and zh_HK, simplified for other zh locales, and English otherwise.
			if(message == null) {
				Locale locale = Locale.getDefault();
				String curLang = locale.getLanguage();
				String curCountry = locale.getCountry();
				System.out.println("Default locale is " + curLang + "_" + curCountry);
				message = curLang.equals("zh") ? (curCountry.equals("TW") || curCountry.equals("HK")) ? "加載中..." : "加载中..." : "Loading...";
			}
			
			// The context, title and style are applied only when the dialog is built here. Later
			// shows reuse this instance until destroyProgressDialog clears it.
			if (progressDialog == null) 
			{
				progressDialog = createProgressDialog(context, null, message, true, cancelable, ProgressDialog.STYLE_SPINNER);
				progressDialog.setOnCancelListener(cancelListener); 
				progressDialog.setOnDismissListener(dismissListener);
			
				Log.i(TAG, logTagId + " create ProgressDialog " + progressDialog);
			}
			
			// Cancelability and message can differ between shows, so they are reapplied every
			// time rather than only at creation.
			progressDialog.setCancelable(cancelable);
			progressDialog.setMessage(message);
			progressDialog.show();
			// The first successful show gets 0, then 1, 2 and so on. The id is assigned only after
			// show() returns.
			currentDialogId = dialogIdCounter.getAndIncrement();
			
			Log.d(TAG, logTagId + " show ProgressDialog " + currentDialogId);
		} else {
			// A refused show records DIALOG_ID_NONE, so getCurrentDialogId then reports -1.
			currentDialogId = DIALOG_ID_NONE;
			Log.w(TAG, logTagId + " show ProgressDialog on activity null or activity isFinishing.");
		}
		return currentDialogId;
	}
	
	/**
	 * Dismiss the currently show progress.
	 */
	public final void dismissProgressDialog()
	{
		FragmentActivity activity = getHostActivity();
		
		// Requires a host activity. Without one, the dialog is left up.
		if (progressDialog != null && progressDialog.isShowing() && activity != null) {
			try {
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				Log.w(TAG, logTagId + " dismissProgressDialog() failed : " + e);
			}
		}
	}
	
	public void onProgressDialogCancel(DialogInterface dialog) {}
	public void onProgressDialogDismiss(DialogInterface dialog) {}

	/**
	 * Get the current show progress dialog.
	 * @return currentDialogId (-1 means current progressDialog not showing or 
	 * exception occurs or activity isFinishing)
	 */
	public final int getCurrentDialogId() {
		// Before any show this returns DIALOG_INITIAL_ID (0).
		return currentDialogId;
	}
	
	/**
	 * Package-private teardown used by the host on destroy. Dropping the reference makes the next
	 * show build a new dialog. Failures are logged, not rethrown.
	 */
	final void destroyProgressDialog()
	{
		try {
			if (progressDialog != null)
			{
				Log.d(TAG, logTagId + " destroyProgressDialog().");
				
				dismissProgressDialog();
				progressDialog = null;
			}
		} catch (Exception e) {
			Log.e(TAG, logTagId + " destroyProgressDialog() failed.", e);
		}
	}
	
	// ======================= abstract method ===========================
	/**
	 * Get the FragmentActivity which host this AppProgressDialog.
	 */
	public abstract FragmentActivity getHostActivity();
}
