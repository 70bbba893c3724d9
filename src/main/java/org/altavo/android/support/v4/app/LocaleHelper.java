/*
 * Keeps the app's chosen locale in a static field backed by three keys in the default
 * SharedPreferences, and applies it through Locale.setDefault and the resources configuration.
 * Each activity stores the locale it was created with as an intent extra, and each fragment stores
 * it in its arguments. onCreate must run before onResume for the same screen, because onResume
 * reads that stored value and compares it with getLocale. A mismatch means the locale changed
 * while the screen was away, so onResume refreshes the stored value and returns true. setLocale
 * persists the new locale and updates the stored value only for the caller, so the caller's next
 * onResume returns false while other screens return true.
 */
package org.altavo.android.support.v4.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.Locale;

/**
 * Persists the app locale and applies it to activities and fragments.
 */
public class LocaleHelper {
	private static final String TAG = LocaleHelper.class.getSimpleName();

	private static final String LOCALE_PREFERENCE_LANGUAGE = "app_locale_language";
	private static final String LOCALE_PREFERENCE_COUNTRY = "app_locale_COUNTRY";
	private static final String LOCALE_PREFERENCE_VARIANT = "app_locale_VARIANT";

	private static final String LOCALE_INSTANCE_STATE = "app_locale";

	/**
	 * Filled on first use by getLocale and replaced by persistLocale; it is static, so every
	 * activity and fragment in the process shares it.
	 */
	private static Locale currentLocale;

	private LocaleHelper() {

	}

	public static void onCreate(FragmentActivity fragmentActivity) {
		Locale appLocale = getLocale(fragmentActivity);
		// Only the activity path applies the locale to the resources; the fragment overload just
		// records it.
		updateConfigurationLocale(fragmentActivity, appLocale);
		fragmentActivity.getIntent().putExtra(LOCALE_INSTANCE_STATE, appLocale);
	}

	public static void onCreate(Fragment fragment) {
		// A fragment without an arguments bundle has nowhere to store its locale, so it is
		// skipped, and its onResume later reports no change.
		if (hasNoArguments(fragment))
			return;

		Locale appLocale = getLocale(fragment.getActivity());
		fragment.getArguments().putSerializable(LOCALE_INSTANCE_STATE,
				appLocale);
	}

	public static boolean onResume(FragmentActivity fragmentActivity) {
		Locale selfLocale = (Locale) fragmentActivity.getIntent()
				.getSerializableExtra(LOCALE_INSTANCE_STATE);
		Locale appLocale = getLocale(fragmentActivity);
		Log.d(TAG, "onResume selfLocale=" + selfLocale + ", appLocale="
				+ appLocale);
		// Example: an activity created under en_US resumes after another screen called setLocale
		// with zh_TW. The stored en_US differs, so zh_TW is stored and true is returned; a second
		// onResume then returns false.
		if (!selfLocale.equals(appLocale)) {
			fragmentActivity.getIntent().putExtra(LOCALE_INSTANCE_STATE,
					appLocale);
			return true;
		}
		return false;
	}

	public static boolean onResume(Fragment fragment) {
		if (hasNoArguments(fragment))
			return false;

		Locale selfLocale = (Locale) fragment.getArguments().getSerializable(
				LOCALE_INSTANCE_STATE);
		Locale appLocale = getLocale(fragment.getActivity());
		Log.d(TAG, "onResume selfLocale=" + selfLocale + ", appLocale="
				+ appLocale);
		if (!selfLocale.equals(appLocale)) {
			fragment.getArguments().putSerializable(LOCALE_INSTANCE_STATE,
					appLocale);
			return true;
		}
		return false;
	}

	public static void setLocale(FragmentActivity fragmentActivity,
			Locale locale) {
		// persistLocale already applies the configuration change; the extra is updated afterwards
		// so this activity's own onResume sees no change.
		persistLocale(fragmentActivity, locale);
		fragmentActivity.getIntent().putExtra(LOCALE_INSTANCE_STATE, locale);
	}

	public static void setLocale(Fragment fragment, Locale locale) {
		// The locale is persisted even when the fragment has no arguments; only the update of its
		// stored value is skipped.
		persistLocale(fragment.getActivity(), locale);

		if (hasNoArguments(fragment))
			return;

		fragment.getArguments().putSerializable(LOCALE_INSTANCE_STATE, locale);
	}

	public static Locale getLocale(Context context) {
		if (currentLocale == null) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);

			String language = preferences.getString(
					LOCALE_PREFERENCE_LANGUAGE, "app_locale_no_language");
			String country = preferences.getString(
					LOCALE_PREFERENCE_COUNTRY, "app_locale_NO_COUNTRY");
			String variant = preferences.getString(
					LOCALE_PREFERENCE_VARIANT, "app_locale_NO_VARIANT");

			// persistLocale always writes all three keys together, so they are either all present
			// or all absent. An empty variant is stored as "" and still passes this check. If
			// nothing was saved, the JVM default locale is used and cached.
			if (!language.equals("app_locale_no_language")
					&& !country.equals("app_locale_NO_COUNTRY")
					&& !variant.equals("app_locale_NO_VARIANT")) {
				currentLocale = new Locale(language, country, variant);
			} else
				currentLocale = Locale.getDefault();
		}
		return currentLocale;
	}

	private static void persistLocale(Context context, Locale locale) {
		// Setting the locale already in use writes nothing and leaves the configuration alone.
		if (locale.equals(currentLocale))
			return;

		currentLocale = locale;

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString(LOCALE_PREFERENCE_LANGUAGE, locale.getLanguage());
		editor.putString(LOCALE_PREFERENCE_COUNTRY, locale.getCountry());
		editor.putString(LOCALE_PREFERENCE_VARIANT, locale.getVariant());

		// commit writes synchronously, so the preferences are saved before the configuration is
		// updated.
		editor.commit();
		updateConfigurationLocale(context, locale);
	}

	private static boolean hasNoArguments(final Fragment fragment) {
		if (fragment.getArguments() == null) {
			Log.w(TAG,
					"Fragment.getArguments() should NOT be null if you need locale switching function.");
			return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	private static void updateConfigurationLocale(Context context, Locale locale) {
		// The JVM default is set on every call, but the resources are updated only when their
		// configuration locale differs. The Configuration returned by getConfiguration is changed
		// in place and then passed back to updateConfiguration.
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		if (!configuration.locale.equals(locale)) {
			Log.w(TAG, "updateLocale from " + configuration.locale + " to "
					+ locale);
			configuration.locale = locale;
			resources.updateConfiguration(configuration,
					resources.getDisplayMetrics());
		}
	}
}
