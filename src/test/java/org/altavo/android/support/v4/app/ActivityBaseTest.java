/*
 * Tests the base activity library. This covers BaseFragmentActivity's handler, toasts and progress
 * dialog, AppManagedDialog, LanguageHelper, ExitAppToastValidator, SharedPreferencesHelper,
 * StaticValueHolder and VersionNumber. The Host subclass records handler messages and
 * language-change callbacks so the tests can observe them. The last exit attempt is a static field
 * and the chosen locale is stored in preferences. For that reason the exit test resets the field
 * and the language test restores English in finally.
 */
package org.altavo.android.support.v4.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.altavo.android.app.StaticValueHolder;
import org.altavo.android.app.VersionNumber;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** L3 activity base, L4 language and locale, L5 exit validator, preferences, value holder, versions. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBaseTest {

    /**
     * Host keeps the codes of handled messages in arrival order and counts onLanguageChanged
     * calls.
     */
    public static class Host extends BaseFragmentActivity {
        final List<Integer> handled = new ArrayList<Integer>();
        int languageChanges;

        @Override
        public void handleHandlerMessage(Message msg) {
            handled.add(msg.what);
        }

        @Override
        public void onLanguageChanged() {
            languageChanges++;
        }
    }

    @Test
    public void jobL3_handlerToastProgressAndManagedDialogs() {
        final Host host = Robolectric.setupActivity(Host.class);
        // The handler is created once and returned again on every call.
        assertSame(host.getHandlerInstance(), host.getHandlerInstance());
        host.getHandlerInstance().sendEmptyMessage(1);
        host.getHandlerInstance().sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Both messages are handled only after the main looper is idled, and in the order they
        // were sent.
        assertEquals(Arrays.asList(1, 2), host.handled);

        host.toast("已保存", true);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        assertEquals(0, host.showProgressDialog(true));
        // A second show while the dialog is up returns the same id 0; only after a dismiss does
        // the next show return 1.
        assertEquals(0, host.showProgressDialog(false));
        host.dismissProgressDialog();
        assertEquals(1, host.showProgressDialog(true));
        host.dismissProgressDialog();

        final int[] created = new int[1];
        AppManagedDialog dialogs = new AppManagedDialog() {
            @Override
            protected Dialog onCreateDialog(int dialogId) {
                created[0]++;
                return new Dialog(host);
            }

            @Override
            public FragmentActivity getHostActivity() {
                return host;
            }
        };
        assertTrue(dialogs.showDialog(1, null));
        assertTrue(dialogs.showDialog(2, null));
        dialogs.dismissDialog(1);
        assertTrue(dialogs.showDialog(1, null));
        // Dialog 1 is shown again after its dismiss without being built again, so only two dialogs
        // are created.
        assertEquals(2, created[0]);
        // Dismissing an id that was never shown throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> dialogs.dismissDialog(3));

        host.finish();
        // A finished activity gets DIALOG_ID_NONE instead of a dialog.
        assertEquals(AppProgressDialog.DIALOG_ID_NONE, host.showProgressDialog(true));
    }

    @Test
    public void progressMessageSetBeforeEachShowIsTheOneShown() {
        Host host = Robolectric.setupActivity(Host.class);
        host.setProgressDialogMessage("登录中...");
        host.showProgressDialog(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录中...", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        host.dismissProgressDialog();

        host.setProgressDialogMessage("提交中...");
        host.showProgressDialog(true);
        // The second show reuses the same Dialog and replaces its message.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("提交中...", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void jobL4_languageSwitchIsPersistedAndReportedOncePerScreen() {
        Host other = Robolectric.setupActivity(Host.class);
        Host chooser = Robolectric.setupActivity(Host.class);
        try {
            LanguageHelper.setLanguageTraditionalChineseHK(chooser);
            assertEquals("zh_HK", LanguageHelper.getLanguage(chooser));
            assertTrue(LanguageHelper.isZh(chooser));
            assertEquals("繁體", LanguageHelper.getString(chooser, "简体", "繁體", "English"));
            // The stored preference keeps only the "zh" part of "zh_HK".
            assertEquals("zh", SharedPreferencesHelper.getDefaultSharedPreferences(chooser)
                    .getString("app_locale_language", null));

            // onResume reports a change only to a screen that has not yet seen it, and only once;
            // the chooser already applied it.
            assertFalse(LanguageHelper.onResume(chooser));
            assertTrue(LanguageHelper.onResume(other));
            assertFalse(LanguageHelper.onResume(other));
            assertEquals(1, other.languageChanges);

            assertEquals("签单", LanguageHelper.getString(chooser, "app_name"));
            // A resource name that does not exist gives null rather than an exception.
            assertNull(LanguageHelper.getString(chooser, "no_such_string"));
        } finally {
            // Switching back to English in finally keeps the locale from leaking into other tests.
            LanguageHelper.setLanguageEnglishUS(chooser);
        }
        assertEquals("English", LanguageHelper.getString(chooser, "简体", "繁體", "English"));
    }

    @Test
    public void jobL5_exitPreferencesValuesAndVersions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field last = ExitAppToastValidator.class.getDeclaredField("lastExitAttemptTime");
        last.setAccessible(true);
        last.setLong(null, 0L); // another test may have pressed back moments ago
        // The first press only shows the toast; a second press soon after is allowed to exit.
        assertFalse(ExitAppToastValidator.canExit(app));
        assertEquals("press again to exit 签单", ShadowToast.getTextOfLatestToast());
        assertTrue(ExitAppToastValidator.canExit(app));

        SharedPreferences prefs = SharedPreferencesHelper.getSharedPreferences(app, "settings", Context.MODE_PRIVATE);
        prefs.edit().putString("phone", "13800000000").putBoolean("push", true).commit();
        SharedPreferences again = SharedPreferencesHelper.getSharedPreferences(app, "settings", Context.MODE_PRIVATE);
        assertEquals("13800000000", again.getString("phone", null));
        assertTrue(again.getBoolean("push", false));
        // The helper's path for "settings.xml" points to the file these writes produced.
        assertTrue(new File(SharedPreferencesHelper.getSharedPreferencesFilePath(app, "settings.xml")).isFile());
        assertThrows(PackageManager.NameNotFoundException.class,
                () -> SharedPreferencesHelper.getSharedPreferences(app, "com.example.missing", "settings", 0));

        StaticValueHolder.putInt("page", 3);
        StaticValueHolder.putString("city", "上海");
        assertEquals(3, StaticValueHolder.getInt("page"));
        assertEquals("上海", StaticValueHolder.getString("city", "北京"));
        assertEquals(9L, StaticValueHolder.getLong("page", 9L)); // an Integer is not read back as a Long
        StaticValueHolder.removeValue("page");
        // After removal, the given default comes back.
        assertEquals(-1, StaticValueHolder.getInt("page", -1));

        List<VersionNumber> versions = new ArrayList<VersionNumber>(Arrays.asList(
                new VersionNumber("1.10"), new VersionNumber("1.2.1"), new VersionNumber("1.2")));
        Collections.sort(versions);
        assertEquals("1.2", versions.get(0).getVersionNumber());
        assertEquals("1.2.1", versions.get(1).getVersionNumber());
        // Parts compare as numbers, so 1.10 sorts after 1.2.1, because 10 is greater than 2.
        assertEquals("1.10", versions.get(2).getVersionNumber());
        // A non-numeric part does not make the comparison fail; "1.a" compares equal to new
        // VersionNumber(1, 0).
        assertEquals(0, new VersionNumber("1.a").compareTo(new VersionNumber(1, 0)));
    }
}
