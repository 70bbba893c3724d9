package com.prinotro.qiandan.personalCenter;

import static com.prinotro.qiandan.AppTestSupport.backend;
import static com.prinotro.qiandan.AppTestSupport.context;
import static com.prinotro.qiandan.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prinotro.qiandan.MainActivity;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.FragmentContainerActivity;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The account tests' way through the app (the main screen, its login gate and drawer, the screens
 * FragmentContainerActivity opens) and, for setting up data only, direct calls to the stub server.
 */
final class Accounts {
    static final String SEED_PHONE = "13800138000";
    static final String PWD = "123456";
    /** Valid 18-character ID number (check character included). */
    static final String ID_NO = "110101199003071233";

    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 900000));
    /** Request codes and controllers of the activities built here. */
    private static final Map<Activity, Integer> REQUESTS = new WeakHashMap<>();
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    private Accounts() {
    }

    /** A phone number no one holds yet, of the 13x kind the app accepts. */
    static String freshPhone() {
        return String.format("1376%07d", NEXT.incrementAndGet() % 10000000);
    }

    static SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, 0);
    }

    /** MainActivity as launched, once it has its CSRF token. */
    static MainActivity start() {
        backend();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CONTROLLERS.put(main.get(), main);
        waitUntil(() -> !prefs("csrfInfo").getString("csrf", "").isEmpty());
        return main.get();
    }

    /** What the activity started next (in the order they were started), with its request code. */
    private static ShadowActivity.IntentForResult nextStarted(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        return shadowOf(from).getNextStartedActivityForResult();
    }

    static Intent started(Activity from) {
        return nextStarted(from).intent;
    }

    /** The screen the activity started next, built from its Intent. */
    static FragmentContainerActivity next(Activity from) {
        ShadowActivity.IntentForResult started = nextStarted(from);
        ActivityController<FragmentContainerActivity> screen = Robolectric.buildActivity(FragmentContainerActivity.class,
                started.intent).setup();
        REQUESTS.put(screen.get(), started.requestCode);
        CONTROLLERS.put(screen.get(), screen);
        return screen.get();
    }

    /** Hands a finished screen's result back to the one that opened it, which then resumes. */
    static void back(Activity to, Activity child) {
        waitUntil(child::isFinishing);
        ActivityController<?> parent = CONTROLLERS.get(to);
        parent.pause();
        if (REQUESTS.get(child) >= 0) {
            shadowOf(to).callOnActivityResult(REQUESTS.get(child), shadowOf(child).getResultCode(),
                    shadowOf(child).getResultIntent());
        }
        parent.resume();
        waitUntil(() -> true);
    }

    /** The user leaves the screen and comes back to it. */
    static void comeBack(Activity a) {
        CONTROLLERS.get(a).pause().resume();
        waitUntil(() -> true);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static PersonalCenterFragment drawer(FragmentActivity main) {
        return (PersonalCenterFragment) main.getSupportFragmentManager().findFragmentByTag("PersonalCenterFragment");
    }

    /** The image the real-name badge was made from. */
    static int badge(PersonalCenterFragment pc) {
        return shadowOf(view(pc, R.id.tick).getBackground()).getCreatedFromResId();
    }

    static View view(Fragment f, int id) {
        View v = f.getView().findViewById(id);
        assertNotNull(v);
        return v;
    }

    static String text(Fragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    static void type(Fragment f, int id, String s) {
        ((TextView) view(f, id)).setText(s);
    }

    /** A tap: only an enabled view takes it. */
    static void tap(View v) {
        assertTrue("not enabled", v.isEnabled());
        v.performClick();
        waitUntil(() -> true);
    }

    static void tap(Fragment f, int id) {
        tap(view(f, id));
    }

    /**
     * The app's requests sent while the steps run go one at a time, in the order sent; then waits
     * until all of them are answered and their replies handled.
     */
    static void inTurn(Runnable steps) {
        ExecutorService shared = AsyncHttpUtils.getClient().getThreadPool();
        ExecutorService one = Executors.newFixedThreadPool(1);
        AsyncHttpUtils.getClient().setThreadPool(one);
        try {
            steps.run();
            one.submit(() -> { }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            AsyncHttpUtils.getClient().setThreadPool(shared);
            one.shutdown();
        }
        waitUntil(() -> true);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the tip dialog with this tag and returns its message. */
    static String dialog(FragmentActivity a, String tag) {
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return ((TextView) d.getView().findViewById(R.id.tips)).getText().toString();
    }

    /** Logs in through the login gate of a fresh MainActivity, which then shows the profile. */
    static MainActivity loggedIn(String phone, String pwd) {
        MainActivity main = start();
        FragmentContainerActivity gate = next(main);
        LoginFragment login = shown(gate);
        type(login, R.id.phoneNoEdit, phone);
        type(login, R.id.pwdEdit, pwd);
        tap(login, R.id.login);
        back(main, gate);
        waitUntil(() -> view(drawer(main), R.id.tick).getVisibility() == View.VISIBLE);
        return main;
    }

    // ---- set-up calls straight to the stub server ----

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final ObjectMapper JSON = new ObjectMapper();

    /** A session of its own on the stub server, for setting up data. */
    static final class Session {
        private String cookie;
        private final String csrf;

        Session() {
            csrf = call("api/global/csrf").path("_csrf").asText();
        }

        private JsonNode call(String route, String... kv) {
            StringBuilder form = new StringBuilder("_csrf=").append(csrf == null ? "" : csrf);
            for (int i = 0; i < kv.length; i += 2) {
                form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
            }
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(backend().baseUrl() + "index.php?r=" + route))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(form.toString()));
            if (cookie != null) {
                request.header("Cookie", cookie);
            }
            try {
                HttpResponse<String> r = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
                r.headers().firstValue("Set-Cookie").ifPresent(c -> cookie = c.split(";")[0]);
                return JSON.readTree(r.body());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /** Calls a route that must succeed. */
        JsonNode ok(String route, String... kv) {
            JsonNode reply = call(route, kv);
            assertEquals(reply.toString(), 0, reply.path("code").asInt());
            return reply;
        }

        Session login(String phone, String pwd) {
            ok("api/public/login", "userMobile", phone, "userPassword", pwd);
            return this;
        }
    }

    /** Registers a new user with password PWD and returns the phone. */
    static String newUser() {
        String phone = freshPhone();
        Session s = new Session();
        s.ok("api/public/sendwebmobcode", "mobile", phone, "sendtype", "1");
        s.ok("api/public/register", "userMobile", phone, "userPassword", PWD, "validCode", backend().lastCode(phone));
        return phone;
    }
}
