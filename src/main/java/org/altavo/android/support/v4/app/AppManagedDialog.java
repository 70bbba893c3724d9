package org.altavo.android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import java.lang.reflect.Method;

/**
 * Keeps one Dialog per integer id for the host activity from getHostActivity(). A dialog is
 * created on its first show and reused until removeDialog drops it.
 */
public abstract class AppManagedDialog 
{
	/**
	 * Stays null until the first showDialog call, so dismissDialog and removeDialog must handle
	 * null.
	 */
	SparseArray<DialogState> dialogStates; // lazy initialized
	
	/**
	 * This class is used to hold and manage the state of managed Dialogs.
	 * Both dialog instance and it's Bundle are managed.
	 */
	private static final class DialogState
	{
		Dialog dialog;
		Bundle args;
	}
	
	/**
	 * Builds the dialog through onCreateDialog and, when one is returned, runs the dialog's create
	 * step on it. A null from onCreateDialog is passed back unchanged.
	 */
	private Dialog createDialog(Integer dialogId, Bundle args) 
	{
        Dialog dialog = onCreateDialog(dialogId,args);
        if (dialog != null) {
            Bundle dialogState = null;
            try {
            	// Dialog.dispatchOnCreate(Bundle) is hidden, so it is called through reflection
            	Method method = Dialog.class.getDeclaredMethod("dispatchOnCreate", Bundle.class);
            	if(!method.isAccessible()) {
            		method.setAccessible(true);
            	}
            	// The bundle passed here is always null, so the create step runs with no saved
            	// state. Any reflection failure is swallowed and the dialog is still returned.
            	method.invoke(dialog, dialogState);
            } catch (Exception e) {
                // if dispatchOnCreate is not supported, ignore..
            }
        }
        return dialog;
    }

	private static IllegalArgumentException noDialogException(int dialogId) {
		return new IllegalArgumentException(
				"no dialog with id " + dialogId + " was ever shown via Activity#showDialog");
	}
	
	/**
	 * Simple version of {@link #showDialog(int, Bundle)} that does not
	 * take any arguments.  Simply calls {@link #showDialog(int, Bundle)}
	 * with null arguments.
	 */
	public final void showDialog(int dialogId) {
		showDialog(dialogId, null);
	}

	/**
	 * Show a dialog managed by this object.  A call to {@link #onCreateDialog(int, Bundle)}
	 * will be made with the same id the first time this is called for a given id.
	 *
	 * <p>Each time a dialog is shown, {@link #onPrepareDialog(int, Dialog, Bundle)} will
	 * be made to provide an opportunity to do any timely preparation.
	 *
	 * @param id The id of the managed dialog.
	 * @param args Arguments to pass through to the dialog.
	 *
	 * @return Returns true if the dialog was shown; false is returned if
	 * {@link #onCreateDialog(int, Bundle)} returns null or the host activity
	 * is null or finishing.
	 *
	 * @see #onCreateDialog(int, Bundle)
	 * @see #onPrepareDialog(int, Dialog, Bundle)
	 * @see #dismissDialog(int)
	 * @see #removeDialog(int)
	 */
	public final boolean showDialog(int id, Bundle args) {
		
		if (null == dialogStates) {
            dialogStates = new SparseArray<DialogState>();
		}
		
        // Creation happens only the first time an id is seen. Later calls reuse the stored dialog
        // and never call onCreateDialog again.
        DialogState dialogState = dialogStates.get(id);
        if (dialogState == null) {
            dialogState = new DialogState();
            dialogState.dialog = createDialog(Integer.valueOf(id), args);
            // A null dialog is not stored, so the next showDialog with this id tries to create it
            // again.
            if (dialogState.dialog == null) {
                return false;
            }
            dialogStates.put(id, dialogState);
        }
        // Arguments are replaced on every call, including with null, before the prepare hook sees
        // them.
        dialogState.args = args;

        // Preparation runs even when the dialog is then not shown because the activity is missing
        // or finishing.
        onPrepareDialog(id, dialogState.dialog, dialogState.args);
        boolean showed = false;
        
        FragmentActivity activity = getHostActivity();
        if(activity != null && !activity.isFinishing()) {
        	dialogState.dialog.show();
        	showed = true;
        }
        return showed;
	}

	/**
	 * Create a dialog with the given id.  This is only called the first time
	 * the dialog is needed.
	 *
	 * @param id The id of the dialog; this matches the id previously supplied in {@link #showDialog(int)}.
	 * @param args The optional arguments supplied to {@link #showDialog(int)}.
	 *
	 * @return Return a new Dialog instance to be displayed.
	 *
	 * @see #onPrepareDialog(int, Dialog, Bundle)
	 */
	protected Dialog onCreateDialog(int dialogId, Bundle args) {
		// The default bridges to the one-argument form, so subclasses may override either.
		return onCreateDialog(dialogId);
	}

	/**
	 * Create a dialog with the given id.
	 * Derive from this method to provide any dialog.
	 * @param dialogId
	 * @return the dialog, or null by default
	 */
	protected Dialog onCreateDialog(int dialogId) {
		return null;
	};


	/**
	 * Provides an opportunity to prepare a managed dialog before it is being
	 * shown.  The default implementation sets the host activity as the dialog
	 * owner activity if the host activity is not null.
	 *
	 * @param id The id of the managed dialog.
	 * @param dialog The dialog.
	 *
	 * @see #showDialog(int)
	 * @see #onCreateDialog(int)
	 * @see #onPrepareDialog(int, Dialog, Bundle)
	 */
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		// With no host activity the owner is left as it was.
		FragmentActivity activity = getHostActivity();
		if(activity != null)
			dialog.setOwnerActivity(activity);
	}

	/**
	 * Provides an opportunity to prepare a managed dialog before it is being
	 * shown.  The default implementation calls {@link #onPrepareDialog(int, Dialog)}.
	 *
	 * @param id The id of the managed dialog.
	 * @param dialog The dialog.
	 * @param args The dialog arguments provided to {@link #showDialog(int, Bundle)}.
	 *
	 * @see #showDialog(int, Bundle)
	 * @see #onCreateDialog(int, Bundle)
	 */
	protected void onPrepareDialog(int dialogId, Dialog dialog, Bundle args) {
		onPrepareDialog(dialogId, dialog);
	}

	/**
	 * Dismiss a managed dialog.  The dialog instance is kept and reused
	 * the next time it is shown.
	 *
	 * @param id The managed dialog to be dismissed.
	 * @throws IllegalArgumentException if no dialog with this id was ever shown.
	 *
	 * @see #showDialog(int)
	 * @see #removeDialog(int)
	 */
	public final void dismissDialog(int id) {
        // Reached when called before any showDialog, so nothing was ever stored.
        if (dialogStates == null) {
            throw noDialogException(id);
        }

        DialogState dialogState = dialogStates.get(id);
        if (dialogState == null) {
            // Also thrown once removeDialog has dropped this id.
            throw noDialogException(id);
        }

        // The instance stays stored, so the next showDialog reuses it without calling
        // onCreateDialog.
        dialogState.dialog.dismiss();
	}

	/**
	 * Remove any internal references to a managed dialog.
	 * The dialog is dismissed as part of the clean-up.
	 * This can be useful if you know you will not be using a dialog in the future.
	 *
	 * @param id The managed dialog to be removed.
	 *
	 * @see #showDialog(int)
	 * @see #dismissDialog(int)
	 */
	public final void removeDialog(int id) {
        // Unlike dismissDialog, an unknown id is silently ignored.
        if (dialogStates != null) {
            final DialogState dialogState = dialogStates.get(id);
            if (dialogState != null) {
                dialogState.dialog.dismiss();
                // After removal, the next showDialog for this id creates a fresh dialog.
                dialogStates.remove(id);
            }
        }
	}
	
	/**
	 * Get the FragmentActivity which host this AppManaged.
	 */
	public abstract FragmentActivity getHostActivity();
}
