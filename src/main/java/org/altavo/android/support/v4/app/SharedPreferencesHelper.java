package org.altavo.android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

/**
 * {@link SharedPreferences} helper.
 */
public class SharedPreferencesHelper {
	private SharedPreferencesHelper() {

	}

	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static SharedPreferences getSharedPreferences(Context context,
			String name, int mode) {
		return context.getSharedPreferences(name, mode);
	}

	/**
	 * Per-activity preferences, stored in a file named after the activity class.
	 */
	public static SharedPreferences getPreferences(Activity act, int mode) {
		return act.getPreferences(mode);
	}

	public static SharedPreferences getPreferences(FragmentActivity act,
			int mode) {
		return act.getPreferences(mode);
	}

	/**
	 * Get other package's shared preferences.
	 * 
	 * @throws PackageManager.NameNotFoundException
	 * 
	 * @see {@link Context#createPackageContext(String, int)}.
	 * @see {@link Context#getSharedPreferences(String, int)}.
	 */
	public static SharedPreferences getSharedPreferences(Context context,
			String packagename, String filename, int mode)
			throws PackageManager.NameNotFoundException {
		// Throws NameNotFoundException when no package with that name is installed.
		return context.createPackageContext(packagename,
				Context.CONTEXT_IGNORE_SECURITY).getSharedPreferences(filename,
				mode);
	}

	/**
	 * Get {@link Context#getSharedPreferences(String, int)} xml absolute path.
	 * 
	 * @return the file path.
	 */
	public static String getSharedPreferencesFilePath(Context context,
			String filename) {
		// The path lies in the app's own data folder, which differs per user and profile. The
		// filename must include the .xml extension, which getSharedPreferences names omit. For
		// example, "settings.xml" gives /data/data/com.example.app/shared_prefs/settings.xml for
		// the first user of "com.example.app".
		return String.format("%s/shared_prefs/%s",
				context.getApplicationInfo().dataDir, filename);
	}
}
