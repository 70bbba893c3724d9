/*
 * Tests a company's detail page and the client form behind it, each test logged in through
 * HomeTestSupport as one of two seed users against the stub backend. The detail page is reached
 * from the first recommended row, or, for company 101, from the first banner page; each later
 * screen opens in a new FragmentContainerActivity through s.open. Follow state decides what the
 * page allows: contacting and submitting are refused until the user follows, and submitting also
 * needs the passed real-name check. The last test points the client at another base URL so a
 * submit fails after its screen is destroyed, then resets it with backend().
 */
package com.prinotro.qiandan.home;

import static com.prinotro.qiandan.AppTestSupport.backend;
import static com.prinotro.qiandan.AppTestSupport.waitUntil;
import static com.prinotro.qiandan.home.HomeTestSupport.detailTitle;
import static com.prinotro.qiandan.home.HomeTestSupport.fragment;
import static com.prinotro.qiandan.home.HomeTestSupport.home;
import static com.prinotro.qiandan.home.HomeTestSupport.list;
import static com.prinotro.qiandan.home.HomeTestSupport.rows;
import static com.prinotro.qiandan.home.HomeTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prinotro.qiandan.AppTestSupport;
import com.prinotro.qiandan.MainActivity;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.FragmentContainerActivity;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J26 and J27: a company's detail page and submitting a client to it, logged in. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    /** Seed user whose real-name check has passed; follows company 101. */
    private static final String VERIFIED = "13900139000";
    /** Seed user without the real-name check; follows nobody. */
    private static final String UNVERIFIED = "13800138000";

    private final HomeTestSupport s = new HomeTestSupport();
    private MainActivity main;

    @Before
    public void setUp() {
        backend();
        main = s.main();
    }

    @After
    public void tearDown() {
        s.finish();
    }

    @Test
    public void j26_companyDetailFollowsShowsSummaryAndImagesAndCalls() {
        // The first recommended company starts unfollowed for this user, as the follow button's
        // text below shows.
        s.login(VERIFIED, "123456");
        list(home(main).getView(), R.id.recommendListview).performItemClick(null, 0, 0);
        FragmentContainerActivity d = s.openWhenStarted(main);
        assertEquals("北京恒泰保险经纪有限公司", detailTitle(d));
        View page = d.getWindow().getDecorView();
        assertEquals("金融保险", text(page, R.id.tradeShow));
        // Four images, which matches the grid count checked further down.
        assertEquals("共4张", text(page, R.id.cImgTextShow));
        final TextView follow = (TextView) d.findViewById(R.id.rnFoucus);
        assertEquals("立即关注", follow.getText().toString());
        d.findViewById(R.id.cContect).performClick();
        // Contact is refused with a toast until the user follows.
        assertEquals("请先关注", ShadowToast.getTextOfLatestToast());

        follow.performClick();
        // Following goes through the backend; the button text flips only once the reply has been
        // handled.
        waitUntil(() -> "取消关注".equals(follow.getText().toString()));
        // This confirmation comes as the app's own toast view, read through its content field, not
        // as plain toast text.
        assertEquals("关注成功", customToast());
        // The commission line is visible only while followed, and is hidden again after
        // unfollowing at the end.
        assertEquals(View.VISIBLE, d.findViewById(R.id.deductShow).getVisibility());
        assertEquals("每成交一单返佣保费的8%", text(page, R.id.deductShow));

        // contact: the dialog with the company's number, then the call
        d.findViewById(R.id.cContect).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("010-65023757", ((TextView) dialog.findViewById(R.id.phoneNo)).getText().toString());
        dialog.findViewById(R.id.sure).performClick();
        // The dialog's confirm starts a call intent for the number it shows.
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-65023757", call.getDataString());

        d.findViewById(R.id.cSummary).performClick();
        FragmentContainerActivity summary = s.open(d);
        assertTrue(fragment(summary) instanceof CompanySummryFragment);
        assertEquals("北京恒泰保险经纪有限公司", text(summary.findViewById(R.id.cSummryTop), R.id.title));
        String url = shadowOf((WebView) summary.findViewById(R.id.contentWeb)).getLastLoadedUrl();
        // The summary is a web page from the backend; only the end of its URL is checked.
        assertTrue(url, url.endsWith("page/company_103.html"));

        d.findViewById(R.id.cImgShow).performClick();
        FragmentContainerActivity images = s.open(d);
        GridView grid = (GridView) images.findViewById(R.id.photoGrid);
        assertEquals(4, grid.getAdapter().getCount());
        // Position 2 opens the viewer on the same index, paging over all four images.
        grid.performItemClick(null, 2, 0);
        FragmentContainerActivity show = s.open(images);
        assertTrue(fragment(show) instanceof CompanyImageShowFragment);
        ViewPager pager = (ViewPager) show.findViewById(R.id.imgPage);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        // Unfollowing returns this seed user to its starting state, since the backend is shared by
        // the whole run.
        follow.performClick();
        waitUntil(() -> "立即关注".equals(follow.getText().toString()));
        assertEquals("已取消关注", customToast());
        assertEquals(View.GONE, d.findViewById(R.id.deductShow).getVisibility());
    }

    @Test
    public void j27_submitAClientAndFindItInMyRecords() {
        s.login(VERIFIED, "123456");
        FragmentContainerActivity d = openCompany101();
        // The verified user already follows 101, so the form opens at once.
        assertEquals("取消关注", text(d.getWindow().getDecorView(), R.id.rnFoucus));
        d.findViewById(R.id.cmClient).performClick();
        // The company's id reaches the form as the id extra.
        assertEquals("101", shadowOf(d).peekNextStartedActivity().getStringExtra("id"));
        final FragmentContainerActivity c = s.open(d);
        assertEquals("北京安信保险代理有限公司", text(c.findViewById(R.id.cClientTop), R.id.title));

        // the four checks, in order
        submitExpecting(c, "请填写客户名称");
        field(c, R.id.clientNameEdit, "王五");
        // The checks stop at the first missing field, and the length of the last four is checked
        // only after the need: 123 passes the emptiness check but fails later.
        submitExpecting(c, "请填写手机后四位");
        field(c, R.id.lastFourEdit, "123");
        submitExpecting(c, "请填写需求");
        field(c, R.id.needEdit, "购买车险");
        submitExpecting(c, "请完善手机信息");
        field(c, R.id.lastFourEdit, "1234");
        c.findViewById(R.id.cCommit).performClick();
        // With all fields valid a confirm dialog sums up the submit with the user's name and id
        // card; only its tail is compared.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        String tips = ((TextView) confirm.findViewById(R.id.tips)).getText().toString();
        assertTrue(tips, tips.endsWith("张三(身份证号码110101199003071233)提交一个客户信息给北京安信保险代理有限公司（客户手机末四位1234)"));
        confirm.findViewById(R.id.sure).performClick();
        // The form finishes once the submit reply has been handled.
        waitUntil(c::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // My records, from the drawer, lists it first
        View center = main.getSupportFragmentManager().findFragmentByTag("PersonalCenterFragment").getView();
        center.findViewById(R.id.myRecord).performClick();
        FragmentContainerActivity records = s.open(main);
        final PullToRefreshListView recordList = (PullToRefreshListView) records.findViewById(R.id.recordListView);
        // Waits until the pull-to-refresh list has been filled from the backend.
        waitUntil(() -> rows(recordList) > 0);
        ListView lv = recordList.getRefreshableView();
        // Row 0 is the newest record, read from the wrapped adapter so the list's header rows are
        // skipped.
        View row = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv);
        String record = ((TextView) row.findViewById(R.id.recordContent)).getText().toString();
        assertTrue(record, record.contains("我为北京安信保险代理有限公司 联系电话(010-65007919)提交了一个客户信息."
                + "客户手机尾号末四位是1234,客户需求是购买车险"));
    }

    @Test
    public void j27_onlyAFollowerWithThePassedRealNameCheckMaySubmit() {
        // Unverified seed user who follows nobody.
        s.login(UNVERIFIED, "123456");
        FragmentContainerActivity d = openCompany101();
        final TextView follow = (TextView) d.findViewById(R.id.rnFoucus);
        assertEquals("立即关注", follow.getText().toString());
        d.findViewById(R.id.cmClient).performClick();
        assertEquals("请先关注", ShadowToast.getTextOfLatestToast());
        follow.performClick();
        waitUntil(() -> "取消关注".equals(follow.getText().toString()));
        d.findViewById(R.id.cmClient).performClick();
        // Once following, the real-name check refuses and no form activity is started.
        assertEquals("通过实名认证才可提交", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(d).peekNextStartedActivity());
        // Unfollows so the shared seed state is as it was.
        follow.performClick();
        waitUntil(() -> "立即关注".equals(follow.getText().toString()));
    }

    @Test
    public void j27_aSubmitFailingAfterTheScreenIsLeftIsDropped() {
        s.login(VERIFIED, "123456");
        FragmentContainerActivity d = openCompany101();
        d.findViewById(R.id.cmClient).performClick();
        // Handed to s.track and kept as a controller so the test can destroy the form while its
        // request is still out.
        ActivityController<FragmentContainerActivity> c = s.track(Robolectric.buildActivity(
                FragmentContainerActivity.class, shadowOf(d).getNextStartedActivity()).setup());
        field(c.get(), R.id.clientNameEdit, "王五");
        field(c.get(), R.id.lastFourEdit, "1234");
        field(c.get(), R.id.needEdit, "购买车险");
        c.get().findViewById(R.id.cCommit).performClick();
        // The pool's task counts show when the request has run, even though no reply reaches the
        // destroyed screen.
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncHttpUtils.getClient().getThreadPool();
        // Lets earlier requests end first, so sent is a steady baseline.
        waitUntil(AppTestSupport::requestsDone);
        final long sent = pool.getCompletedTaskCount();
        // Every later request goes under gone/, so the submit fails.
        AsyncHttpUtils.setBaseUrl(backend().baseUrl() + "gone/");
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        // back closes the progress dialog, back again the screen; then the failure arrives
        ShadowDialog.getLatestDialog().cancel();
        // The form is destroyed before the failure arrives; the test then only needs that failure
        // to be handled without throwing.
        c.pause().stop().destroy();
        // A completed count above sent means the failing submit has finished.
        waitUntil(() -> pool.getCompletedTaskCount() > sent);
        // Points the client back at the stub's own base URL for later tests.
        backend();
    }

    // ---- helpers ----

    /** Company 101 is behind the first page of the top banner. */
    private FragmentContainerActivity openCompany101() {
        View v = home(main).getView();
        ((ViewGroup) v.findViewById(R.id.pageIndexer)).getChildAt(0).performClick();
        ((ViewGroup) v.findViewById(R.id.imgViewPager)).getChildAt(0).performClick();
        FragmentContainerActivity d = s.openWhenStarted(main);
        assertEquals("北京安信保险代理有限公司", detailTitle(d));
        return d;
    }

    /** The text of the latest toast shown with the app's own toast view. */
    private static String customToast() {
        // The custom toast carries a view, and its content TextView holds the text.
        return text(ShadowToast.getLatestToast().getView(), R.id.content);
    }

    private static void field(FragmentContainerActivity c, int id, String value) {
        ((EditText) c.findViewById(id)).setText(value);
    }

    private static void submitExpecting(FragmentContainerActivity c, String toast) {
        // Each failing check only shows a toast and leaves the form open for the next field.
        c.findViewById(R.id.cCommit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
