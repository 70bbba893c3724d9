package com.prinotro.qiandan.home;

import static com.prinotro.qiandan.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prinotro.qiandan.MainActivity;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.modle.CompanyDetailEntity;
import com.prinotro.qiandan.util.FragmentContainerActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Small helpers for the home tests: opening screens the way the app does, pulling lists, cleaning up. */
final class HomeTestSupport {

    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
    ActivityController<MainActivity> mainController;
    /** The login screen that MainActivity opens at start when nobody is logged in. */
    private Intent loginIntent;

    /** MainActivity with its CSRF token and the home content loaded. */
    MainActivity main() {
        mainController = track(Robolectric.buildActivity(MainActivity.class).setup());
        final MainActivity main = mainController.get();
        loginIntent = shadowOf(main).getNextStartedActivity();
        waitUntil(() -> !prefs(main, "csrfInfo").getString("csrf", "").isEmpty()
                && home(main).getView() != null
                && list(home(main).getView(), R.id.hotListview).getAdapter().getCount() > 0);
        return main;
    }

    /**
     * Logs in on the login screen MainActivity opened at start, hands its result back and resumes
     * MainActivity, whose drawer then reloads the profile (and the real-name stage).
     */
    void login(String mobile, String password) {
        final MainActivity main = mainController.get();
        final FragmentContainerActivity login = track(
                Robolectric.buildActivity(FragmentContainerActivity.class, loginIntent).setup()).get();
        ((EditText) login.findViewById(R.id.phoneNoEdit)).setText(mobile);
        ((EditText) login.findViewById(R.id.pwdEdit)).setText(password);
        login.findViewById(R.id.login).performClick();
        waitUntil(login::isFinishing);
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        mainController.pause().resume();
        waitUntil(() -> prefs(main, "userInfo").contains("realNameStage"));
    }

    static HomeFragment home(FragmentActivity main) {
        return (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_activity_fragment_container);
    }

    /** Builds the FragmentContainerActivity that the given activity asked to start last. */
    FragmentContainerActivity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return track(Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup()).get();
    }

    /** Waits for an activity start by the given activity and builds it. */
    FragmentContainerActivity openWhenStarted(final Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return open(from);
    }

    static String startedFragment(Intent intent) {
        return intent.getStringExtra("EXTRA_FRAGMENT_CLASSNAME");
    }

    static Fragment fragment(FragmentActivity host) {
        return host.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static ListView list(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    static void type(Activity host, int topId, String text) {
        ((EditText) host.findViewById(topId).findViewById(R.id.title)).setText(text);
    }

    static android.content.SharedPreferences prefs(Context c, String name) {
        return c.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** What the list does when the user pulls it far enough and lets go (down = from the top). */
    @SuppressWarnings("unchecked")
    static void pull(PullToRefreshListView ptr, boolean down) {
        try {
            ptr.setRefreshing(false);
            Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            f.setAccessible(true);
            PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr);
            if (down) {
                l.onPullDownToRefresh(ptr);
            } else {
                l.onPullUpToRefresh(ptr);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The title of a company detail screen, after checking it is one. */
    static String detailTitle(FragmentContainerActivity d) {
        assertTrue(fragment(d) instanceof CompanydetailFragment);
        CompanyDetailEntity e = (CompanyDetailEntity) d.getIntent().getSerializableExtra("dataExtra");
        assertEquals(e.getS_company(), text(d.findViewById(R.id.cDetailTop), R.id.title));
        return e.getS_company();
    }

    static int rows(PullToRefreshListView ptr) {
        return ((HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    /** Waits until the list holds n rows and neither its spinner nor a progress dialog is showing. */
    static void waitRows(final PullToRefreshListView ptr, final int n) {
        waitUntil(() -> rows(ptr) == n && !ptr.isRefreshing()
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
    }

    /** The company of the first row, as the adapter shows it. */
    static String first(PullToRefreshListView ptr) {
        ListView lv = ptr.getRefreshableView();
        if (rows(ptr) == 0) {
            return null;
        }
        View row = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv);
        return ((TextView) row.findViewById(R.id.company)).getText().toString();
    }

    /** Lets a frame pass so that views changed since the last layout are laid out again. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A finger's tap on the middle of the view, sent through its window as the screen gets it. */
    static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = v.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    <T extends Activity> ActivityController<T> track(ActivityController<T> c) {
        controllers.add(c);
        return c;
    }

    /** Ends every activity the test built, so nothing stays registered with EventBus or the locator. */
    void finish() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished or destroyed by the app
            }
        }
        controllers.clear();
    }
}
