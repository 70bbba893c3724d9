/*
 * Tests three drawer entries for a newly registered user: real-name certification, the follows
 * list and the records list. setUp registers a fresh phone, so each test starts with no
 * certification, follows or records. Any data a test needs beforehand is made with direct Session
 * calls to the stub server, and the app is then entered by logging in through loggedIn. A screen
 * opened from another is built with next, and its result is handed back with back only after it
 * finishes, so the drawer can refresh.
 */
package com.prinotro.qiandan.personalCenter;

import static com.prinotro.qiandan.AppTestSupport.backend;
import static com.prinotro.qiandan.AppTestSupport.context;
import static com.prinotro.qiandan.AppTestSupport.texts;
import static com.prinotro.qiandan.AppTestSupport.waitUntil;
import static com.prinotro.qiandan.personalCenter.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.PersistentCookieStore;
import com.prinotro.qiandan.MainActivity;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.home.CompanydetailFragment;
import com.prinotro.qiandan.util.FragmentContainerActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14 real-name check, J15 my follows, J16 my records: drawer entries of a new user. */
@RunWith(RobolectricTestRunner.class)
public class CentreListsJobsTest {
    /**
     * The company the follows test expects first in the list once it is followed.
     */
    private static final String ANXIN = "北京安信保险代理有限公司";

    private String phone;

    @Before
    public void setUp() {
        backend();
        // A new phone per test keeps users and their data from carrying over between tests.
        phone = newUser();
    }

    @Test
    public void j14_realNameRefusesAnInvalidIdThenCertifies() {
        MainActivity main = loggedIn(phone, PWD);
        PersonalCenterFragment pc = drawer(main);
        // A new user starts with the unauthenticated badge image.
        assertEquals(R.drawable.hkunauthenticated, badge(pc));
        tap(pc, R.id.realname);
        FragmentContainerActivity rn = next(main);
        RealNameFragment r = shown(rn);
        // The tips text is set only once the status reply arrives, so the test waits for it.
        waitUntil(() -> "您还未进行实名认证".equals(text(r, R.id.tips)));

        tap(r, R.id.xieyi);
        RealNameAgreementFragment agreement = shown(next(rn));
        assertEquals("服务协议", text(agreement, R.id.title));
        WebView web = (WebView) view(agreement, R.id.web);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("page/realname_agreement.html"));

        // With no name entered the commit is refused at once with a toast, without a wait.
        tap(r, R.id.commit);
        assertEquals("请输入真实姓名", toast());
        type(r, R.id.idNameEdit, "李四");
        // This number differs from ID_NO only in its last, check, character.
        type(r, R.id.idNoEdit, "110101199003071234");
        type(r, R.id.idAddressEdit, "北京市东城区东四北大街2号");
        tap(r, R.id.commit);
        waitUntil(() -> "身份证号码不正确，实名认证未通过".equals(toast()));
        // A refused number keeps the screen open so the user can correct it.
        assertFalse(rn.isFinishing());

        type(r, R.id.idNoEdit, ID_NO);
        tap(r, R.id.commit);
        // Success finishes the screen, and its toast is shown by then.
        waitUntil(rn::isFinishing);
        assertEquals("实名认证已通过", toast());
        // The result goes back to the main activity, which then refreshes the badge.
        back(main, rn);
        waitUntil(() -> badge(pc) == R.drawable.hkcertified);
        assertEquals(2, prefs("userInfo").getInt("realNameStage", -1));
        assertEquals("李四", prefs("userInfo").getString("realName", ""));
        assertEquals(ID_NO, prefs("userInfo").getString("realNameId", ""));
    }

    private static List<String> row(ListView list, int position) {
        // Unlike the pull-to-refresh lists, this list has no header, so position is used as it
        // stands.
        return texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void j15_followsListTheFollowedThenTheOthersFollowAndOpenACompany() {
        // A separate session follows company 101 on the server before the app logs in; the test
        // expects it listed first, as ANXIN.
        new Session().login(phone, PWD).ok("api/collect/company", "sId", "101");
        MainActivity main = loggedIn(phone, PWD);
        tap(drawer(main), R.id.myFocus);
        FragmentContainerActivity follows = next(main);
        MyFoucusFragment f = shown(follows);
        assertEquals("我的关注", text(f, R.id.title));
        ListView list = (ListView) view(f, R.id.focusList);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // Twelve rows: the followed company, the 推荐关注 title row, then ten others to follow.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(ANXIN, row(list, 0).get(0));
        assertEquals(List.of("推荐关注"), row(list, 1));
        String other = row(list, 2).get(0);
        assertEquals(List.of(other, "+关注"), row(list, 2));

        // Tapping the follow button of the first unfollowed company.
        tap(list.getAdapter().getView(2, null, list).findViewById(R.id.foucus));
        // A followed company moves above the title row, so it becomes row 1 and the title row 2.
        waitUntil(() -> row(list, 1).get(0).equals(other));
        assertEquals(ANXIN, row(list, 0).get(0));
        assertEquals(List.of("推荐关注"), row(list, 2));

        list.performItemClick(null, 2, 0); // the title row opens nothing
        waitUntil(() -> true);
        assertNull(shadowOf(follows).peekNextStartedActivityForResult());
        // Position 1 is the newly followed company, whose detail screen shows its name as title.
        list.performItemClick(null, 1, 0);
        FragmentContainerActivity detail = next(follows);
        assertTrue(shown(detail) instanceof CompanydetailFragment);
        assertEquals(other, text(shown(detail), R.id.title));

        new PersistentCookieStore(context()).clear(); // the session ends
        tap(drawer(main), R.id.myFocus);
        FragmentContainerActivity again = next(main);
        // With the session cleared the entry opens the login screen instead of the list.
        waitUntil(() -> shown(again) instanceof LoginFragment);
        assertEquals("other", shown(again).getArguments().getString("type"));
    }

    /** Two follows tapped before the first reply: each reply marks its own company. */
    @Test
    public void twoFollowsTappedAtOnceMarkTheirOwnCompanies() {
        MainActivity main = loggedIn(phone, PWD);
        tap(drawer(main), R.id.myFocus);
        ListView list = (ListView) view(shown(next(main)), R.id.focusList);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // With nothing followed, row 0 is the title row, so rows 1 and 2 are the first two
        // companies.
        String first = row(list, 1).get(0);
        String second = row(list, 2).get(0);
        // Both buttons are taken before any tap, as the rows move once a reply is handled.
        View followSecond = list.getAdapter().getView(2, null, list).findViewById(R.id.foucus);
        View followFirst = list.getAdapter().getView(1, null, list).findViewById(R.id.foucus);
        // The second company's follow is sent first, and the two requests are answered one at a
        // time in that order.
        inTurn(() -> {
            followSecond.performClick();
            followFirst.performClick();
        });
        // Each reply moved its own company: second above first, both above the title row.
        assertEquals(second, row(list, 0).get(0));
        assertEquals(first, row(list, 1).get(0));
        assertEquals(List.of("推荐关注"), row(list, 2));
    }

    private static ListAdapter rows(PullToRefreshListView list) {
        // The wrapped adapter leaves out header and footer, so its positions are data rows.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** A finger drag over the list, from y0 to y1. */
    private static void drag(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        // Ten moves 10 ms apart, then the release at 120 ms.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y1, 0));
        waitUntil(() -> true);
    }

    @Test
    public void j16_recordsListTheSubmittedClientsAndPageByPulling() {
        Session s = new Session().login(phone, PWD);
        // The user is certified on the server before any client is submitted.
        s.ok("api/user/validate", "real_name", "王五", "real_id", ID_NO, "address", "北京市");
        for (int i = 1; i <= 7; i++) {
            // 122 has the most clients of its city and industry, so more keep every order by clients
            s.ok("api/user/applytrade", "company_id", "122", "userName", "客户" + i, "telephone", "000" + i,
                    "requirement", "需求" + i, "sex_id", "1", "userType", "1");
        }
        MainActivity main = loggedIn(phone, PWD);
        tap(drawer(main), R.id.myRecord);
        MyRecordFragment r = shown(next(main));
        assertEquals("我的记录", text(r, R.id.title));
        PullToRefreshListView list = (PullToRefreshListView) view(r, R.id.recordListView);
        // The first page holds five of the seven records, newest first: client 7, phone ending
        // 0007.
        waitUntil(() -> rows(list).getCount() == 5);
        String first = texts(rows(list).getView(0, null, list)).get(0);
        assertTrue(first, first.contains("我为北京悦行国际旅行社有限公司 联系电话(010-65174218)提交了一个客户信息.客户手机尾号末四位是0007,客户需求是需求7"));

        // Dragging up from the bottom edge loads the next page, bringing the count to seven.
        drag(list, list.getHeight() - 10, 10);
        waitUntil(() -> rows(list).getCount() == 7);
        // The last row is client 1, the oldest record.
        assertTrue(texts(rows(list).getView(6, null, list)).get(0).endsWith("需求1"));
        // Dragging down from the top starts over with the first page of five.
        drag(list, 10, list.getHeight() - 10);
        waitUntil(() -> rows(list).getCount() == 5);
    }
}
