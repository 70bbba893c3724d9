/*
 * Drives MainActivity under Robolectric against the stub backend that setUp starts through
 * backend(), building a fresh activity before each test and destroying it after. The login test
 * waits for the csrf token in the csrfInfo preferences, then takes the login request that was
 * started for result with code 101. It feeds credentials back through receiveResult, as if the
 * login screen had returned them, while a LoginEvents subscriber records what the EventBus
 * delivers. The tab, drawer and back tests act on the same activity through clicks and
 * onBackPressed, idling the main looper so posted work runs before each check.
 */
package com.prinotro.qiandan;

import static com.prinotro.qiandan.AppTestSupport.backend;
import static com.prinotro.qiandan.AppTestSupport.context;
import static com.prinotro.qiandan.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.RadioButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prinotro.qiandan.customInterface.LoginEventBus;
import com.prinotro.qiandan.home.HomeFragment;
import com.prinotro.qiandan.navigationMessage.NavigationMessageFragment;
import com.prinotro.qiandan.navigationNews.NavigationNewsFragment2;
import com.prinotro.qiandan.personalCenter.LoginFragment;
import com.prinotro.qiandan.personalCenter.PersonalCenterFragment;
import com.prinotro.qiandan.util.FragmentContainerActivity;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The shell: start and login gate (J1), bottom tabs (J2), drawer (J3), back twice (J4). */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * Kept so tearDown can walk this same activity through pause, stop and destroy; main is only
     * its get() result.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Receives the login event MainActivity posts. */
    public static class LoginEvents {
        /**
         * Filled by onEvent; j1 expects exactly one entry, the login message, after the successful
         * login.
         */
        public final List<String> seen = new ArrayList<String>();

        /**
         * Public and named onEvent so the greenrobot EventBus, which finds subscriber methods by
         * that name, delivers LoginEventBus posts here once the object is registered.
         */
        public void onEvent(LoginEventBus event) {
            seen.add(event.getMsg());
        }
    }

    @Before
    public void setUp() {
        // Runs before the activity is built, so the base URL and the location properties already
        // point at the stub when onCreate starts its requests.
        backend();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Empty until the app has stored the token from its start reply, which j1 waits for.
     */
    static String csrf() {
        return context().getSharedPreferences("csrfInfo", 0).getString("csrf", "");
    }

    /**
     * The result intent a login screen would hand back, keyed by MainActivity's phone and password
     * extras.
     */
    static Intent credentials(String phone, String pwd) {
        return new Intent().putExtra(MainActivity.USER_PHONE, phone).putExtra(MainActivity.USER_PWD, pwd);
    }

    @Test
    public void j1_startFetchesCsrfGatesOnLoginAndLogsInAfterRegistration() {
        assertTrue(context() instanceof QianDanApplication);
        assertTrue(ImageLoader.getInstance().isInited());
        waitUntil(() -> !csrf().isEmpty());
        ShadowActivity shadow = shadowOf(main);
        // Takes the login request out of the queue, so the later calls only see requests started
        // after this point.
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(101, login.requestCode);
        assertEquals(FragmentContainerActivity.class.getName(), login.intent.getComponent().getClassName());
        // The host is built from that same intent only to check that its container shows
        // LoginFragment; logging in goes through receiveResult below.
        Activity host = Robolectric.buildActivity(FragmentContainerActivity.class, login.intent).setup().get();
        Fragment shown = ((FragmentContainerActivity) host).getSupportFragmentManager()
                .findFragmentById(FragmentContainerActivity.getFragmentContainerId());
        assertTrue(shown instanceof LoginFragment);

        LoginEvents events = new LoginEvents();
        EventBus.getDefault().register(events);
        try {
            // a wrong password: told so, still logged out, the login screen again
            shadow.receiveResult(login.intent, Activity.RESULT_OK, credentials("13800138000", "654321"));
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("手机号或密码错误，请重新登录", ShadowToast.getTextOfLatestToast());
            SharedPreferences user = context().getSharedPreferences("userInfo", 0);
            assertEquals("", user.getString("userId", ""));
            // A failed login starts the login screen again for result, with the same request code.
            assertEquals(101, shadow.getNextStartedActivityForResult().requestCode);

            // Same phone with the right password; userId turns non-empty once the stub's reply has
            // been handled on the looper.
            shadow.receiveResult(login.intent, Activity.RESULT_OK, credentials("13800138000", "123456"));
            waitUntil(() -> !user.getString("userId", "").isEmpty());
            assertEquals("1", user.getString("userId", ""));
            assertEquals("测试用户", user.getString("userName", ""));
            assertTrue(user.getString("userLogo", "").endsWith("img/avatar_1.png"));
            // Exactly one event, carrying the message login, reached the subscriber.
            assertEquals(List.of("login"), events.seen);
            // After success no further login request is queued.
            assertNull(shadow.getNextStartedActivityForResult());
        } finally {
            // In finally so the subscriber leaves the default bus, which outlives this test, even
            // when an assertion fails.
            EventBus.getDefault().unregister(events);
        }
    }

    /**
     * Clicks a bottom tab, idles the looper so the fragment transaction commits, and returns
     * whatever fragment then sits in the main container.
     */
    private Fragment tab(int id) {
        ((RadioButton) main.findViewById(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_activity_fragment_container);
    }

    @Test
    public void j2_tabsPutTheirScreensInTheContainer() {
        assertTrue(tab(R.id.navigation_message) instanceof NavigationMessageFragment);
        assertTrue(tab(R.id.navigation_news) instanceof NavigationNewsFragment2);
        // Home is clicked last, so the switch back from another tab is checked too.
        assertTrue(tab(R.id.navigation_tab_home) instanceof HomeFragment);
    }

    /** Lets the drawer's slide run: it moves on draw passes, which Robolectric makes only when asked. */
    private void settle() {
        // Draws the whole decor view onto a bitmap of its own size, 30 times with 20 ms of looper
        // time each, about 600 ms in all.
        View root = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(canvas);
        }
    }

    @Test
    public void j3_headAndBackIconsOfHomeAndArticlesOpenTheDrawerWithThePersonalCentre() {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.sliding_layout);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.sliding_layout_0) instanceof PersonalCenterFragment);
        // For the home and message tabs, each of the head and back icons must open the start
        // drawer; closeMenu and settle shut it again, so the next icon starts from closed.
        for (int tabId : new int[] {R.id.navigation_tab_home, R.id.navigation_message}) {
            View top = tab(tabId).getView();
            for (int icon : new int[] {R.id.head, R.id.back}) {
                assertFalse(drawer.isDrawerOpen(GravityCompat.START));
                top.findViewById(icon).performClick();
                settle();
                assertTrue(drawer.isDrawerOpen(GravityCompat.START));
                main.closeMenu();
                settle();
            }
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void j4_backTwiceWithinTwoSecondsExits() throws InterruptedException {
        // The first press only warns with a toast and keeps the activity.
        main.onBackPressed();
        assertEquals("再按一次将退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(2100); // the app reads the wall clock: a second press too late only warns again
        main.onBackPressed();
        // The late press counts as a first press again: a second toast, and the activity still
        // stays.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // Pressed straight after the previous one, well inside two seconds, so the activity
        // finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
