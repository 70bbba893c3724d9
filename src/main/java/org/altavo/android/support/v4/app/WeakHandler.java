package org.altavo.android.support.v4.app;

import java.lang.ref.WeakReference;

import android.os.Handler;
import android.os.Message;

/**
 * A Handler that holds only a weak reference to its owner, so a pending message keeps no
 * activity alive. Messages that arrive after the owner is gone are dropped.
 */
public abstract class WeakHandler extends Handler
{
	private final WeakReference<Object> reference;

	public WeakHandler(Object reference)
	{
		this.reference = new WeakReference<Object>(reference);
	}

	@Override
	public final void handleMessage(Message msg)
	{
		Object object = reference.get();
		if (object != null) {
			handleWeakHandlerMessage(object, msg);
		}
	}

	/**
	 * Called for each message while the object given to the constructor lives.
	 */
	public abstract void handleWeakHandlerMessage(Object reference, Message msg);
}
