package org.altavo.android.support.v4.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

/**
 * Activity base that wires language handling, a lazily created message handler, toast shortcuts
 * and one progress dialog tied to this activity.
 */
public class BaseFragmentActivity extends LifecircleLogFragmentActivity 
	implements LanguageHelper.OnLanguageChangedListener
{
	private static final String TAG = BaseFragmentActivity.class.getSimpleName();
	
	/**
	 * Tagged with the concrete activity's simple name so logs show which subclass owns it. The
	 * host is always this activity, so showProgressDialog(boolean) uses the activity as its
	 * context.
	 */
	private AppProgressDialog progressDialog = new AppProgressDialog(this.getClass().getSimpleName())
	{
		@Override
		public FragmentActivity getHostActivity() {
			return BaseFragmentActivity.this;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		LanguageHelper.onCreate(this);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		LanguageHelper.onResume(this);
	}
	
	@Override
	public void onLanguageChanged() {
		
	}
	
	@Override
	protected void onDestroy() 
	{
		// Teardown runs after the superclass's onDestroy. Its failures are logged so they cannot
		// escape onDestroy.
		super.onDestroy();
		try {
			progressDialog.destroyProgressDialog();
		} catch (Exception e) {
			Log.e(TAG, "destroy dialog failed : " + e, e);
		}
	}
	
	// ############################ Handler Helper ############################ 
    /**
     * The {@link WeakHandler} for {@link BaseFragmentActivity}.
     * <p>
     * When host activity handler want to override handleWeakHandlerMessage,
     * here is a good position to do that.
     */
	private static final class ActivityHandler extends WeakHandler
    {
		/**
		 * The cast assumes the reference is the BaseFragmentActivity passed to the constructor.
		 */
		@Override
		public void handleWeakHandlerMessage(Object reference, Message msg)
		{
			((BaseFragmentActivity)reference).handleHandlerMessage(msg);
		}
		
		/**
		 * The class is static, so it holds no implicit reference to the outer activity. The
		 * activity reaches the handler only through the super constructor.
		 */
		public ActivityHandler(BaseFragmentActivity activity)
		{
			super(activity);
		}
    }
	
	private ActivityHandler handler;
	/**
	 * Lazy create the WeakHandler instance.  
	 * @return the BaseHandler
	 */
    public Handler getHandlerInstance()
    {
        // Created on first request and then reused. This is not synchronized, so first access
        // should come from a single thread.
        if (handler == null) {
            handler = new ActivityHandler(this);
        }
        return handler;
    }
    
    /**
     * The Handler Helper method, called by the handler returned from
     * {@link #getHandlerInstance()} for each message it receives.
     * @param msg
     */
    public void handleHandlerMessage(Message msg) 
    {
    	
	}
	
    // ############################ Toast Helper ############################ 
	public void toast(String text, boolean shortDuration) {
		// shortDuration true selects LENGTH_SHORT, false selects LENGTH_LONG.
		Toast.makeText(this, text, shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}
	public void toast(int stringId, boolean shortDuration) {
		// The id is resolved against this activity's resources. An unknown id makes getString
		// throw Resources.NotFoundException.
		Toast.makeText(this, getResources().getString(stringId), shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}
	
    // ############################ ProgressDialog Helper ############################
	
	/**
	 * Each time prepare a progressDialog, you can set the message through
	 * this method and use showProgressDialog(false).
	 * @param message The message be show as progressDialog progress message.
	 */
	public void setProgressDialogMessage(CharSequence message) {
		this.progressDialog.setProgressDialogMessage(message);
	}
	
	/**
	 * Show a progress dialog with message.
	 * @param cancelable
	 * @return progressDialogId (may be {@link AppProgressDialog#DIALOG_ID_NONE})
	 * 
	 * @see #showProgressDialog(Context, boolean)
	 */
	public final int showProgressDialog(boolean cancelable) 
	{
		return progressDialog.showProgressDialog(cancelable);
	}
	
	/**
	 * Show a progress dialog with message and important, return the dialog identityId.
	 * The progress dialog can be dismissed through method {@link #dismissProgressDialog()}.
	 * 
	 * <p><b>Important:</b>
	 * <ul>
	 * <li>If this activity is finishing, the method will do nothing and 
	 * return {@link AppProgressDialog#DIALOG_ID_NONE} with warning log.</li>
	 * <li>Only one progress dialog is allowed once. If more than one, pay attention
	 * to Log.d information, or use method {@link #getCurrentDialogId()} to get the 
	 * currently showed progress dialog identity.</li>
	 * <li>If the dialog is successfully showed, the dialog id counter is increased.</li>
	 * 
	 * @param context
	 * @param cancelable
	 * @return progressDialogId (may be {@link AppProgressDialog#DIALOG_ID_NONE})
	 * 
	 * @see #showProgressDialog(boolean)
	 */
	public final int showProgressDialog(Context context, boolean cancelable)
	{
		return progressDialog.showProgressDialog(context, cancelable);
	}
	
	/**
	 * Dismiss the currently show progress.
	 */
	public final void dismissProgressDialog()
	{
		progressDialog.dismissProgressDialog();
	}
	
	/**
	 * Forwards to the helper's hook, which is empty by default. The dialog's listeners call the
	 * helper's hook directly, not this method.
	 */
	public void onProgressDialogCancel(DialogInterface dialog) {
		progressDialog.onProgressDialogCancel(dialog);
	}
	public void onProgressDialogDismiss(DialogInterface dialog) {
		progressDialog.onProgressDialogDismiss(dialog);
	}

	/**
	 * Get the current show progress dialog.
	 * @return currentDialogId (-1 means current progressDialog not showing or 
	 * exception occurs or activity isFinishing)
	 */
	public final int getCurrentDialogId() {
		// Returns -1 after a refused show or a cancel, and the last id after a plain dismiss.
		return progressDialog.getCurrentDialogId();
	}
}
