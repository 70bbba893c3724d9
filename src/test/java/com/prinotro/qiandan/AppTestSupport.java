package com.prinotro.qiandan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.prinotro.qiandan.util.AsyncHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Shared by the app's tests: one stub backend for the whole run, the app pointed at it, a position
 * for the location stand-in, and waiting on the main looper for loopj's replies.
 */
public final class AppTestSupport {

    /** 北京 in the seed data. */
    public static final double LATITUDE = 39.9042;
    public static final double LONGITUDE = 116.4074;

    private static StubServer server;

    private AppTestSupport() {
    }

    /** Starts the backend once, points the app at it and gives the location stand-in a position. */
    public static synchronized StubServer backend() {
        if (server == null) {
            server = new StubServer();
            server.start(0);
        }
        AsyncHttpUtils.setBaseUrl(server.baseUrl());
        System.setProperty(LocationClient.LATITUDE, String.valueOf(LATITUDE));
        System.setProperty(LocationClient.LONGITUDE, String.valueOf(LONGITUDE));
        return server;
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True once no request of the app is still running (replies may still wait on the looper). */
    public static boolean requestsDone() {
        return ((ThreadPoolExecutor) AsyncHttpUtils.getClient().getThreadPool()).getActiveCount() == 0;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** All texts shown under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
