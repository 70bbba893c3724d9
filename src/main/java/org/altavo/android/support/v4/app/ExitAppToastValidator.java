/*
 * Implements a press-twice-to-exit check: the first canExit call shows a short toast naming the
 * app and returns false, and another call within two seconds returns true. The app name comes from
 * the package label, or from the "app_name" lookup in LanguageHelper if the package is not found.
 */
package org.altavo.android.support.v4.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class ExitAppToastValidator {

	/**
	 * Static, so one timestamp is shared by every caller; starting at 0 makes the first call count
	 * as not recent.
	 */
	private static long lastExitAttemptTime = 0;

	private ExitAppToastValidator() {

	}

	static private String getExitToastMessage(final Context context) {

		String appNameString = "";

		final String packageName = context.getPackageName();
		final PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

			appNameString = packageInfo.applicationInfo.loadLabel(pm).toString();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

			String resName = "app_name";
			appNameString = LanguageHelper.getString(context, resName);

			if (appNameString == null) {
				appNameString = "";
			}
		}

		String exitString = LanguageHelper.getString(context, "再按一次退出", "再按一次退出", "press again to exit ");

		exitString += appNameString;
		return exitString;
	}

	static public boolean canExit(final Context context) {

		// Example: a toast at 1000 ms, then a call at 2500 ms gives 1500 <= 2000 and returns true.
		// A true result leaves the timestamp unchanged, so a third press inside the window also
		// returns true.
		final boolean hasTriedExitRecently = System.currentTimeMillis() - lastExitAttemptTime <= 2000;

		if (!hasTriedExitRecently) {
			lastExitAttemptTime = System.currentTimeMillis();
			Toast.makeText(context, getExitToastMessage(context), Toast.LENGTH_SHORT).show();

			return false;
		}

		return true;
	}
}
