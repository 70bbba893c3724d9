/*
 * Drives MainActivity's drawer, a PersonalCenterFragment, under Robolectric against the test
 * backend. It covers the header, log out, settings, contact and about entries. Each test starts
 * the app logged out with start() or logged in with loggedIn(), then acts through the Accounts
 * helpers tap, type, next, shown and back. It checks views, the "userInfo" preferences and the
 * intents that were started. Anything that depends on a server reply arrives asynchronously, so it
 * is checked through waitUntil instead of being read at once.
 */
package com.prinotro.qiandan.personalCenter;

import static com.prinotro.qiandan.AppTestSupport.backend;
import static com.prinotro.qiandan.AppTestSupport.context;
import static com.prinotro.qiandan.AppTestSupport.waitUntil;
import static com.prinotro.qiandan.AppTestSupport.requestsDone;
import static com.prinotro.qiandan.personalCenter.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.PersistentCookieStore;
import com.prinotro.qiandan.MainActivity;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.customView.ContectDialogFragment;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.FragmentContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J8 header, J9 log out, J10 settings, J17 contact us, J18 about us: the drawer of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    @Before
    public void setUp() {
        // The test backend is set up before any activity is built, so every request the app sends
        // has somewhere to go.
        backend();
    }

    @Test
    public void j8_headerOffersLoginWhenLoggedOutThenShowsTheProfile() {
        MainActivity main = start();
        // Logged out, MainActivity opens the login gate first; it is taken here so that the later
        // next(main) refers to the screen that the name tap opens.
        next(main); // the login gate, left open
        PersonalCenterFragment pc = drawer(main);
        // While logged out, the name field shows the login/register label and the exit button is
        // GONE rather than merely hidden.
        assertEquals("登录/注册", text(pc, R.id.userName));
        assertEquals(View.GONE, view(pc, R.id.exit).getVisibility());

        tap(pc, R.id.userName);
        FragmentContainerActivity login = next(main);
        // A login opened from the header carries type "other"; the one opened after logging out in
        // j9 carries "main".
        assertEquals("other", login.getIntent().getStringExtra("type"));
        type(shown(login), R.id.phoneNoEdit, SEED_PHONE);
        type(shown(login), R.id.pwdEdit, PWD);
        tap(shown(login), R.id.login);
        // Handing the login result back to main is what makes the drawer request the profile,
        // which then binds asynchronously.
        back(main, login);

        // The tick only turns VISIBLE once the profile reply has been bound, so it is the signal
        // to wait on before reading the name and badge.
        waitUntil(() -> view(pc, R.id.tick).getVisibility() == View.VISIBLE);
        assertEquals("测试用户", text(pc, R.id.userName));
        // The seeded user has realNameStage 0, which shows as the hkunauthenticated badge and is
        // also written to the preferences.
        assertEquals(R.drawable.hkunauthenticated, badge(pc));
        assertEquals(0, prefs("userInfo").getInt("realNameStage", -1));
        assertEquals(View.VISIBLE, view(pc, R.id.exit).getVisibility());
        ImageView avatar = (ImageView) view(pc, R.id.headpoitrait);
        // The avatar starts as the hk_head2x default and is replaced only when the image load
        // completes, hence the wait.
        waitUntil(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.hk_head2x);

        waitUntil(() -> requestsDone()); // no profile reply of the session is still on its way
        new PersistentCookieStore(context()).clear(); // the session ends
        // The userInfo preferences are left untouched here, yet coming back without cookies must
        // still restore the logged-out label and hide the tick.
        comeBack(main);
        waitUntil(() -> "登录/注册".equals(text(pc, R.id.userName)));
        assertEquals(View.INVISIBLE, view(pc, R.id.tick).getVisibility());
    }

    @Test
    public void j9_logOutAsksFirstThenClearsTheUserAndOpensLogin() {
        MainActivity main = loggedIn(SEED_PHONE, PWD);
        PersonalCenterFragment pc = drawer(main);

        tap(pc, R.id.exit);
        // The exit tap does not log out by itself; it only shows a confirmation dialog.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        tap(ask.findViewById(R.id.cancel));
        assertFalse(ask.isShowing());
        // After cancel, userId is still "1", so nothing was cleared.
        assertEquals("1", prefs("userInfo").getString("userId", ""));

        tap(pc, R.id.exit);
        // The sure button is taken from the dialog captured above, which the second exit tap shows
        // again.
        tap(ask.findViewById(R.id.sure));
        assertFalse(ask.isShowing());
        // Removal of userId happens asynchronously, so the header checks wait on it first.
        waitUntil(() -> !prefs("userInfo").contains("userId"));
        assertEquals("登录/注册", text(pc, R.id.userName));
        assertEquals(View.GONE, view(pc, R.id.exit).getVisibility());
        assertEquals(View.INVISIBLE, view(pc, R.id.tick).getVisibility());
        FragmentContainerActivity login = next(main);
        assertTrue(shown(login) instanceof LoginFragment);
        // After logging out, the login screen opens with type "main", not the "other" used by the
        // header.
        assertEquals("main", login.getIntent().getStringExtra("type"));
    }

    @Test
    public void j10_settingsShowTheAccountAndSignOut() {
        MainActivity main = loggedIn(SEED_PHONE, PWD);
        PersonalCenterFragment pc = drawer(main);
        tap(pc, R.id.setting);
        FragmentContainerActivity settings = next(main);
        SettingFragment s = shown(settings);
        assertEquals("设置", text(s, R.id.title));
        // The settings screen shows the logged-in account's nickname and phone number.
        assertEquals("测试用户", text(s, R.id.modifyNickNameShow));
        assertEquals(SEED_PHONE, text(s, R.id.phoneShow));

        tap(s, R.id.exit);
        back(main, settings);
        // Signing out from settings empties the whole userInfo file, not just the userId key.
        assertTrue(prefs("userInfo").getAll().isEmpty());
        assertEquals("登录/注册", text(pc, R.id.userName));
        assertEquals(View.INVISIBLE, view(pc, R.id.tick).getVisibility());
        assertEquals("other", next(main).getIntent().getStringExtra("type"));
    }

    @Test
    public void j17_contactUsShowsTheNumberAndDialsIt() {
        MainActivity main = start();
        next(main);
        tap(drawer(main), R.id.contect);
        // The contact dialog is added under the tag "ContectDialogFragment" after the tap, so the
        // test waits for the tag to appear.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ContectDialogFragment") != null);
        DialogFragment d = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ContectDialogFragment");
        assertEquals(ContectDialogFragment.SERVICE_PHONE, text(d, R.id.phoneNo));

        // Sure both starts an ACTION_CALL to tel:SERVICE_PHONE and removes the dialog fragment;
        // the two asserts below check each.
        tap(d.getView().findViewById(R.id.sure));
        Intent call = started(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + ContectDialogFragment.SERVICE_PHONE, call.getDataString());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ContectDialogFragment"));
    }

    @Test
    public void j18_aboutUsOpensItsQrCode() {
        MainActivity main = start();
        next(main);
        tap(drawer(main), R.id.about);
        FragmentContainerActivity about = next(main);
        assertEquals("关于我们", text(shown(about), R.id.title));

        tap(shown(about), R.id.qrCode);
        // The QR screen is started from the about activity, not from main.
        FragmentContainerActivity qr = next(about);
        assertEquals("二维码", text(shown(qr), R.id.title));
        tap(shown(qr), R.id.back);
        // The back button on the QR screen finishes its own activity.
        assertTrue(qr.isFinishing());
    }

    /** Logged in but the profile failed to load: the name has no tag yet and must still take a tap. */
    @Test
    public void nameTapWithoutALoadedProfileOpensSettingsInsteadOfCrashing() {
        loggedIn(SEED_PHONE, PWD);
        // With the base URL moved under "down/", the second activity's profile request fails,
        // while the login stored by loggedIn remains.
        AsyncHttpUtils.setBaseUrl(backend().baseUrl() + "down/");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(drawer(again), R.id.userName);
        // With no profile bound, the name tap has to open settings rather than the login screen.
        assertTrue(shown(next(again)) instanceof SettingFragment);
    }
}
