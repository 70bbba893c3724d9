/*
 * Checks the app's utilities under Robolectric. These are the search and place history in DBOUtil,
 * AsyncHttpUtils and JacksonUtils against a local HttpServer, ListViewLoadMoreHelper,
 * BaiduOneshotLocator and FragmentContainerActivity. For HTTP, the app's base URL is pointed at a
 * JDK HttpServer on a free loopback port. The server records each request together with its Cookie
 * header and always answers with one fixed JSON body. Replies are captured by into() and collected
 * by await(), which pumps the main looper so callbacks posted to it can run. Other tests share the
 * locator's system properties and the fragment host's back stack, so both are restored or checked
 * inside the test.
 */
package com.prinotro.qiandan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prinotro.qiandan.modle.IndustryEntity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** L13 history store, L14 HTTP and JSON helpers, L8 ListViewLoadMoreHelper, the app's fragment host. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Fragments are re-created by class after recreate(), so this one must be public, static and
     * keep its no-argument constructor.
     */
    public static class DetailFragment extends Fragment {
    }

    @Test
    public void jobL13_historyKeepsTheNewestFiveWithoutDuplicatesUntilCleared() {
        DBOUtil db = new DBOUtil(RuntimeEnvironment.getApplication());
        // Of seven inserts, "招商" appears twice and "平安" is the oldest.
        for (String name : new String[] { "平安", "招商", "建设", "招商", "工商", "农业", "中信" }) {
            db.insertSearch(name);
        }
        // The result keeps the newest five, newest first: "平安" falls out, and the repeated "招商"
        // keeps the place of its first insert behind "建设".
        assertEquals(Arrays.asList("中信", "农业", "工商", "建设", "招商"), db.selectCompanyName());
        db.insertPlace("北京");
        db.insertPlace("上海");
        db.insertPlace("北京");
        // Places follow the same rule: the second "北京" neither duplicates it nor moves it ahead of
        // "上海".
        assertEquals(Arrays.asList("上海", "北京"), db.selectPlace());

        db.deleteCompany();
        assertTrue(db.selectCompanyName().isEmpty());
        // Clearing companies leaves both stored places.
        assertEquals(2, db.selectPlace().size());
        db.deletePlace();
        assertTrue(db.selectPlace().isEmpty());
    }

    /** Answers every request with the JSON the app expects, echoing the request and the cookie. */
    private static HttpServer startServer(final List<String> seen) throws IOException {
        // Port 0 lets the system choose a free port, which is read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String query = ex.getRequestURI().getRawQuery();
                // The query and the form body are joined and decoded, so a GET and a POST can be
                // compared as one string; getFirst gives null when no cookie was sent.
                seen.add(ex.getRequestMethod() + " " + URLDecoder.decode(query + (body.isEmpty() ? "" : "&" + body), "UTF-8")
                        + " cookie=" + ex.getRequestHeaders().getFirst("Cookie"));
                // Each reply sets a session cookie, so a client that keeps cookies sends
                // PHPSESSID=s1 on its next request.
                ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=s1; Path=/");
                // The body starts with a byte-order mark and has an extra field on the second
                // item, so parsing must cope with both.
                byte[] reply = ("\ufeff{\"code\":0,\"msg\":\"成功\",\"data\":[{\"iId\":\"1\",\"iName\":\"金融\"},"
                        + "{\"iId\":\"2\",\"iName\":\"保险\",\"extra\":true}]}").getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                // The declared length is the UTF-8 byte count, not the string's character count.
                ex.sendResponseHeaders(200, reply.length);
                OutputStream os = ex.getResponseBody();
                os.write(reply);
                os.close();
            }
        });
        server.start();
        return server;
    }

    private static String await(final String[] reply) throws InterruptedException {
        // Polls for up to ten seconds, idling the main looper every 10 ms, and fails with "no
        // reply" if the slot stays empty.
        long end = System.currentTimeMillis() + 10000;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no reply", reply[0]);
        return reply[0];
    }

    private static TextHttpResponseHandler into(final String[] reply) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                reply[0] = responseString;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure is stored as text too, so await returns and the assertions below show
                // the status and the exception.
                reply[0] = "failed " + statusCode + " " + throwable;
            }
        };
    }

    @Test
    public void jobL14_requestsReachTheBaseUrlKeepTheSessionAndRepliesBind() throws Exception {
        List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = startServer(seen);
        try {
            AsyncHttpUtils.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            AsyncHttpUtils.setBaseUrl(""); // ignored: the previous base stays
            String[] first = new String[1];
            AsyncHttpUtils.get("index.php?r=api/industry/list", new RequestParams("city", "北京"), into(first));
            JsonNode node = JacksonUtils.createJsonNode(await(first));
            assertEquals(Integer.valueOf(0), JacksonUtils.readInt(node, "code"));
            assertEquals("成功", JacksonUtils.readString(node, "msg"));
            // The "data" array binds to two IndustryEntity objects; the one carrying the extra
            // field still binds.
            List<IndustryEntity> industries = JacksonUtils.readArray(node, IndustryEntity.class, "data");
            assertEquals(2, industries.size());
            assertEquals("保险", industries.get(1).getiName());

            RequestParams form = new RequestParams();
            form.put("name", "张三");
            form.put("phone", "13800000000");
            String[] second = new String[1];
            AsyncHttpUtils.post("index.php?r=api/client/add", form, into(second));
            await(second);
            // The first request carries no cookie, so the header is logged as null.
            assertEquals("GET r=api/industry/list&city=北京 cookie=null", seen.get(0));
            assertTrue(seen.get(1), seen.get(1).startsWith("POST r=api/client/add&"));
            assertTrue(seen.get(1), seen.get(1).contains("name=张三") && seen.get(1).contains("phone=13800000000"));
            // The POST sends back the cookie set by the first reply, which shows the session is
            // kept across requests.
            assertTrue(seen.get(1), seen.get(1).endsWith("cookie=PHPSESSID=s1"));
        } finally {
            server.stop(0);
        }
        // This runs after the server stops; read returns null for truncated JSON instead of
        // throwing.
        assertNull(JacksonUtils.read("{\"iId\":", IndustryEntity.class)); // malformed reply
        // An unknown field is ignored and the known ones still bind.
        IndustryEntity entity = JacksonUtils.read("{\"iId\":\"9\",\"iName\":\"证券\",\"unknown\":1}", IndustryEntity.class);
        assertEquals("证券", entity.getiName());
    }

    @Test
    public void loadMoreFooterFollowsTheSwitchAndLoadsWhenStoppedAtTheEnd() {
        Activity act = Robolectric.setupActivity(Activity.class);
        ListView list = new ListView(act);
        ListViewLoadMoreHelper helper = new ListViewLoadMoreHelper(list);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < 40; i++) {
            items.add("公司" + i);
        }
        list.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, items));
        act.setContentView(list);
        final int[] loads = new int[1];
        helper.setOnLoadMoreListener(new ListViewLoadMoreHelper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        helper.setLoadMoreEnabled(true);
        // Enabling twice must not add a second footer, as the count of 1 below confirms.
        helper.setLoadMoreEnabled(true);
        assertEquals(1, list.getFooterViewsCount());
        shadowOf(Looper.getMainLooper()).idle();

        // Selecting past the last row and then flinging, with two idle seconds to let scrolling
        // stop, triggers exactly one load.
        list.setSelection(40);
        shadowOf(Looper.getMainLooper()).idle();
        list.fling(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, loads[0]);

        helper.setLoadMoreEnabled(false);
        // Disabling removes the footer, and the next fling adds no load.
        assertEquals(0, list.getFooterViewsCount());
        list.fling(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, loads[0]);

        ListView late = new ListView(act);
        late.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, items));
        // The helper must be created before an adapter is set; a list that already has one is
        // refused with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new ListViewLoadMoreHelper(late));
    }

    /** The location helper hands a failed fix on but does not cache it: the next request locates again. */
    @Test
    public void locatorCachesOnlyARealFix() {
        final List<BDLocation> got = new ArrayList<BDLocation>();
        BDLocationListener listener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Every delivered location is recorded, failed fixes included.
                got.add(location);
            }
        };
        BaiduOneshotLocator.init(RuntimeEnvironment.getApplication());
        BaiduOneshotLocator.registerLocationListener(listener);
        BaiduOneshotLocator.requestLocation(listener, 30 * 1000L); // no position given: a failed fix
        shadowOf(Looper.getMainLooper()).idle();
        // These properties supply the position for the second request only.
        System.setProperty(LocationClient.LATITUDE, "39.9042");
        System.setProperty(LocationClient.LONGITUDE, "116.4074");
        try {
            BaiduOneshotLocator.requestLocation(listener, 30 * 1000L);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // They are cleared in finally, so later tests see no position.
            System.clearProperty(LocationClient.LATITUDE);
            System.clearProperty(LocationClient.LONGITUDE);
        }
        assertEquals(2, got.size());
        // The first call reports a criteria exception and the second a GPS fix, showing that the
        // failed fix was not reused.
        assertEquals(BDLocation.TypeCriteriaException, got.get(0).getLocType());
        assertEquals(BDLocation.TypeGpsLocation, got.get(1).getLocType());
        assertEquals(39.9042, got.get(1).getLatitude(), 1e-9);
    }

    @Test
    public void appFragmentHostPassesArgumentsAndAsksTheListenerAboutBack() {
        FragmentActivity from = Robolectric.setupActivity(FragmentActivity.class);
        Bundle args = new Bundle();
        args.putString("companyId", "7");
        // The arguments and the true flag go through the start intent, which is then used to build
        // the host.
        FragmentContainerActivity.startActivity(from, DetailFragment.class, args, true);
        ActivityController<FragmentContainerActivity> controller = Robolectric
                .buildActivity(FragmentContainerActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        controller.recreate(); // as after a rotation: the restored fragment stays, with its one entry
        FragmentContainerActivity host = controller.get();
        FragmentManager fm = host.getSupportFragmentManager();
        Fragment shown = fm.findFragmentById(FragmentContainerActivity.getFragmentContainerId());
        assertEquals("7", shown.getArguments().getString("companyId"));
        // After recreation there is still exactly one back-stack entry, carrying its companyId
        // "7".
        assertEquals(1, fm.getBackStackEntryCount());

        final boolean[] consume = { true };
        host.setActivityBackPressListener(new FragmentContainerActivity.ActivityBackPressListener() {
            @Override
            public boolean onBackPressed() {
                return consume[0];
            }
        });
        host.onBackPressed();
        // While the listener returns true, back is consumed and the stack is untouched.
        assertEquals(1, fm.getBackStackEntryCount());
        consume[0] = false;
        host.onBackPressed();
        // Once the listener returns false, back pops the only entry.
        assertEquals(0, fm.getBackStackEntryCount());
        assertNull(fm.findFragmentById(android.R.id.content));
        FragmentContainerActivity.popFragment(host); // empty stack: nothing happens
        // Popping an empty stack does not finish the host.
        assertFalse(host.isFinishing());
    }
}
