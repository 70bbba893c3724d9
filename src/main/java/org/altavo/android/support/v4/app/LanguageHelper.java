package org.altavo.android.support.v4.app;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.Locale;

/**
 * Helper for {@link Locale}s on {@link FragmentActivity}.
 */
public class LanguageHelper {
	// //////////////////////////////////////
	// inner class
	// //////////////////////////////////////

	public interface OnLanguageChangedListener {
		void onLanguageChanged();
	}

	// //////////////////////////////////////
	// static members
	// //////////////////////////////////////

	private static Locale cachedLocale;

	/**
	 * Paired with cachedLocale: 0 is English or any non-Chinese locale, 1 zh_CN, 2 zh_HK, 3 zh_TW.
	 * It holds only while cachedLocale equals the current locale.
	 */
	private static int cachedLanguageIndex;

	/**
	 * Fixed locales passed to LocaleHelper.setLocale by the setLanguage methods.
	 */
	private static final Locale localeEnglishUS;
	private static final Locale localeSimplifiedChinese;
	private static final Locale localeTraditionalChineseHK;
	private static final Locale localeTraditionalChineseTW;

	static {
		localeEnglishUS = new Locale("en", "US");
		localeSimplifiedChinese = new Locale("zh", "CN");
		localeTraditionalChineseHK = new Locale("zh", "HK");
		localeTraditionalChineseTW = new Locale("zh", "TW");
	}

	// //////////////////////////////////////
	// constructor
	// //////////////////////////////////////

	private LanguageHelper() {

	}

	// //////////////////////////////////////
	// static methods
	// //////////////////////////////////////

	public static void onCreate(FragmentActivity fragmentActivity) {
		LocaleHelper.onCreate(fragmentActivity);
	}

	public static void onCreate(Fragment fragment) {
		LocaleHelper.onCreate(fragment);
	}

	/**
	 * Use this to swap out locales of the fragments and activities
	 * 
	 * @param fragmentActivity
	 *            Fragment Activity to reload
	 */
	public static boolean onResume(FragmentActivity fragmentActivity) {
		// True only when the app locale differs from the one this activity last recorded. The
		// listener is called only if the activity implements it; the returned flag lets other
		// callers reload on their own.
		boolean languageChanged = LocaleHelper.onResume(fragmentActivity);
		if (languageChanged
				&& fragmentActivity instanceof OnLanguageChangedListener) {
			OnLanguageChangedListener activity = (OnLanguageChangedListener) fragmentActivity;
			activity.onLanguageChanged();
		}
		return languageChanged;
	}

	/**
	 * Use this to swap out locales of the fragments and activities
	 * 
	 * @param fragment
	 *            Fragment to reload
	 */
	public static boolean onResume(Fragment fragment) {
		boolean languageChanged = LocaleHelper.onResume(fragment);
		// Same rule as for activities; a fragment without arguments always yields false.
		if (languageChanged && fragment instanceof OnLanguageChangedListener) {
			OnLanguageChangedListener listener = (OnLanguageChangedListener) fragment;
			listener.onLanguageChanged();
		}
		return languageChanged;
	}

	/**
	 * Locale zh_CN
	 * 
	 * @param fragmentActivity
	 *            Fragment Activity to reload
	 */
	public static void setLanguageSimplifiedChinese(
			FragmentActivity fragmentActivity) {
		LocaleHelper.setLocale(fragmentActivity, localeSimplifiedChinese);
	}

	/**
	 * Locale zh_CN
	 * 
	 * @param fragment
	 *            Fragment
	 */
	public static void setLanguageSimplifiedChinese(Fragment fragment) {
		LocaleHelper.setLocale(fragment, localeSimplifiedChinese);
	}

	/**
	 * Locale zh_HK 香港
	 * 
	 * @param fragmentActivity
	 *            Fragment Activity to reload
	 */
	public static void setLanguageTraditionalChineseHK(
			FragmentActivity fragmentActivity) {
		LocaleHelper.setLocale(fragmentActivity, localeTraditionalChineseHK);
	}

	/**
	 * Locale zh_HK 香港
	 * 
	 * @param fragment
	 *            Fragment
	 */
	public static void setLanguageTraditionalChineseHK(Fragment fragment) {
		LocaleHelper.setLocale(fragment, localeTraditionalChineseHK);
	}

	/**
	 * Locale zh_TW 台灣
	 * 
	 * @param fragmentActivity
	 *            Fragment Activity to reload
	 */
	public static void setLanguageTraditionalChineseTW(
			FragmentActivity fragmentActivity) {
		LocaleHelper.setLocale(fragmentActivity, localeTraditionalChineseTW);
	}

	/**
	 * Locale zh_TW 台灣
	 * 
	 * @param fragment
	 *            Fragment
	 */
	public static void setLanguageTraditionalChineseTW(Fragment fragment) {
		LocaleHelper.setLocale(fragment, localeTraditionalChineseTW);
	}

	/**
	 * Activity Locale en_US
	 * 
	 * @param fragmentActivity
	 *            Fragment Activity to reload
	 */
	public static void setLanguageEnglishUS(FragmentActivity fragmentActivity) {
		LocaleHelper.setLocale(fragmentActivity, localeEnglishUS);
	}

	/**
	 * Fragment Locale en_US
	 * 
	 * @param fragment
	 *            Fragment
	 */
	public static void setLanguageEnglishUS(Fragment fragment) {
		LocaleHelper.setLocale(fragment, localeEnglishUS);
	}

	public static boolean isEn(Context context) {
		// Uses contains, not equals, on the language code.
		return LocaleHelper.getLocale(context).getLanguage().contains("en");
	}

	public static boolean isZh(Context context) {
		return LocaleHelper.getLocale(context).getLanguage().contains("zh");
	}

	/**
	 * @param context
	 * @return String "en_US" or "zh_CN" or "zh_HK" or "zh_TW"
	 */
	public static String getLanguage(Context context) {
		String language;
		int languageIndex = getLanguageIndex(context);
		// Any unexpected index falls back to en_US, the same as 0.
		switch (languageIndex) {
		case 0:
			language = "en_US";
			break;
		case 1:
			language = "zh_CN";
			break;
		case 2:
			language = "zh_HK";
			break;
		case 3:
			language = "zh_TW";
			break;
		default:
			language = "en_US";
			break;
		}
		return language;
	}

	/**
	 * @param context
	 * @param simplifiedCh
	 *            zh_CN
	 * @param traditionalCh
	 *            zh_TW and zh_HK
	 * @param otherLanguage
	 *            any other locale
	 * @return the string matching the current locale
	 */
	public static String getString(Context context, String simplifiedCh,
			String traditionalCh, String otherLanguage) {
		String result;
		// Hong Kong and Taiwan share the traditional string, and every non-Chinese locale gets
		// otherLanguage.
		switch (getLanguageIndex(context)) {
		case 0:
			result = otherLanguage;
			break;
		case 1:
			result = simplifiedCh;
			break;
		case 2:
		case 3:
			result = traditionalCh;
			break;
		default:
			result = otherLanguage;
			break;
		}
		return result;
	}

	/**
	 * @param context
	 * @param stringName
	 *            The name of string. eg. res/values/[strings.xml]
	 * @return The string of specified 'stringName' which is current language
	 */
	public static String getString(Context context, String stringName) {
		String string;
		try {
			// An unknown name makes getIdentifier return 0 and getString throw. That is caught and
			// null is returned, so callers must handle null.
			int id = context.getResources().getIdentifier(stringName, "string",
					context.getPackageName());
			string = context.getString(id);
		} catch (Exception e) {
			e.printStackTrace();
			string = null;
		}
		return string;
	}

	private static int getLanguageIndex(Context context) {
		Locale currentLocale = LocaleHelper.getLocale(context);
		int index;
		// Locale.equals(null) is false, so the first call always computes the index. The cache is
		// static and shared by every context.
		if (currentLocale.equals(cachedLocale)) {
			index = cachedLanguageIndex;
		} else {
			cachedLocale = currentLocale;
			String language = currentLocale.getLanguage();
			String country = currentLocale.getCountry();
			// Any zh locale whose country is neither TW nor HK counts as simplified Chinese; for
			// example, zh_SG gives 1.
			if (language.contains("zh")) {
				if (country.contains("TW")) {
					cachedLanguageIndex = 3;
				} else if (country.contains("HK")) {
					cachedLanguageIndex = 2;
				} else {
					cachedLanguageIndex = 1;
				}
			} else {
				cachedLanguageIndex = 0;
			}
			index = cachedLanguageIndex;
		}
		return index;
	}
}
