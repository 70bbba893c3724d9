/*
 * Checks the articles tab of MainActivity end to end under Robolectric, against the stub server
 * that backend() sets up. setUp builds the main activity and waits for the CSRF token to be
 * stored. It then answers the login screen that was started with a phone and password, and waits
 * for a user id, so the test runs as a logged-in user. The single test works through the tab in
 * order: banner, the two article lists, search entry and city chooser. It reads each opened screen
 * from the shadow activity's queue of started intents. Helpers unwrap a pull-to-refresh list into
 * its inner ListView and count or read its data rows apart from header and footer rows.
 */
package com.prinotro.qiandan.navigationMessage;

import static com.prinotro.qiandan.AppTestSupport.backend;
import static com.prinotro.qiandan.AppTestSupport.context;
import static com.prinotro.qiandan.AppTestSupport.texts;
import static com.prinotro.qiandan.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.prinotro.qiandan.MainActivity;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.home.ADDetailFragment;
import com.prinotro.qiandan.home.CompanydetailFragment;
import com.prinotro.qiandan.home.LocationFragment;
import com.prinotro.qiandan.home.SearchFragment;
import com.prinotro.qiandan.modle.CompanyDetailEntity;
import com.prinotro.qiandan.util.FragmentContainerActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** J28: the articles tab (NavigationMessageFragment) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTabTest {

    /**
     * Kept so tearDown can drive the activity through pause, stop and destroy after the test.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Gives access to the queue of started intents and lets results be delivered back to the main
     * activity.
     */
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        backend();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadow = shadowOf(main);
        // log in as the start does after a registration: the login screen's result carries the phone and password
        waitUntil(() -> !context().getSharedPreferences("csrfInfo", 0).getString("csrf", "").isEmpty());
        // The first screen started for a result is the login screen; its intent is the key that
        // receiveResult needs to route the reply.
        Intent login = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(login, Activity.RESULT_OK, new Intent()
                .putExtra(MainActivity.USER_PHONE, "13800138000").putExtra(MainActivity.USER_PWD, "123456"));
        // A stored user id shows the login reply has been handled, so no test step runs before the
        // session exists.
        waitUntil(() -> !context().getSharedPreferences("userInfo", 0).getString("userId", "").isEmpty());
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Every screen checked here is a fragment hosted by FragmentContainerActivity, so this extra's
     * class name tells which screen an intent opens.
     */
    private static String fragmentOf(Intent intent) {
        return intent.getStringExtra("EXTRA_FRAGMENT_CLASSNAME");
    }

    private static ListView list(View page) {
        return ((PullToRefreshListView) page.findViewById(R.id.listView)).getRefreshableView();
    }

    /** The texts of data row i of a pull-to-refresh list (its header row comes first). */
    private static List<String> row(ListView lv, int i) {
        // Position i + 1 skips the header, so row(hy, 0) reads adapter position 1.
        return texts(lv.getAdapter().getView(i + 1, null, lv));
    }

    private static int rows(ListView lv) {
        // Only data rows are counted, e.g. 9 items with one header and one footer give 7.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    @Test
    public void j28_bannerArticleListsSearchAndCity() {
        ((RadioButton) main.findViewById(R.id.navigation_message)).performClick();
        // Runs the fragment transaction posted by the click before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.main_activity_fragment_container).getView();
        ImageView head = (ImageView) tab.findViewById(R.id.head);
        // The image loader sets a rounded drawable only once it has displayed the head image, so
        // this wait lets the tab's asynchronous loading get under way.
        waitUntil(() -> head.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

        // banner: three ads of app_article_page_advert_banner, one dot each
        ViewPager banner = (ViewPager) tab.findViewById(R.id.imgViewPager);
        // The banner gets an adapter only after its ads arrive, so its count can't be read
        // earlier.
        waitUntil(() -> banner.getAdapter() != null);
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) tab.findViewById(R.id.pageIndexer)).getChildCount());

        // the slideshow stops when the screen is left and stays stopped on return, so taps hit a known ad
        controller.pause().stop().start().resume();
        // Lets the callbacks posted by the lifecycle changes run before the banner is touched.
        shadowOf(Looper.getMainLooper()).idle();
        banner.setCurrentItem(0);
        banner.getChildAt(0).performClick();
        Intent ad = shadow.getNextStartedActivity();
        assertEquals(ADDetailFragment.class.getName(), fragmentOf(ad));
        assertTrue(ad.getStringExtra("adurl").endsWith("page/ad_8.html"));
        // Each call removes one started intent and returns null once the queue is empty, so the
        // loop leaves the company screen as the next one read.
        while (shadow.getNextStartedActivity() != null) {
            // the login gate's screen is still listed as started: only the company is wanted next
        }
        banner.setCurrentItem(1);
        banner.getChildAt(0).performClick();
        // The company screen is started after an asynchronous step, so the test waits for it to be
        // queued instead of reading at once.
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent company = shadow.getNextStartedActivity();
        assertEquals(CompanydetailFragment.class.getName(), fragmentOf(company));
        // The company travels as a serialized CompanyDetailEntity under "dataExtra".
        assertEquals("北京中瑞金融服务有限公司", ((CompanyDetailEntity) company.getSerializableExtra("dataExtra")).getS_company());

        // the two lists: 行业资讯 ("5") and 企业资讯 ("1"), newest first; a row opens the article
        ViewPager pages = (ViewPager) tab.findViewById(R.id.contentViewPager);
        ListView hy = list(pages.getChildAt(0));
        ListView news = list(pages.getChildAt(1));
        waitUntil(() -> rows(hy) == 7);
        assertEquals(List.of("保险代理行业新规解读", "保险代理行业新规解读，点击查看详情。", "2024-05-28 09:30"), row(hy, 0));
        // Position 2 counts the header, so it opens data row 1, the second newest, which is why
        // its title differs from row 0.
        hy.performItemClick(null, 2, 0);
        Intent article = shadow.getNextStartedActivity();
        assertEquals(MessageDetailFragment.class.getName(), fragmentOf(article));
        assertEquals("二手房交易流程全攻略", article.getStringExtra("title"));
        assertEquals("2024-05-25 10:30", article.getStringExtra("time"));
        assertTrue(article.getStringExtra("url").endsWith("page/article_2.html"));
        // Builds the detail screen from the started intent to check that it shows the title it was
        // given.
        Activity detail = Robolectric.buildActivity(FragmentContainerActivity.class, article).setup().get();
        assertEquals("二手房交易流程全攻略", ((TextView) detail.findViewById(R.id.adTitle)).getText().toString());

        // The second list stays empty until its own tab is chosen.
        assertEquals(0, rows(news));
        tab.findViewById(R.id.news).performClick();
        assertEquals(1, pages.getCurrentItem());
        assertEquals(6, rows(news));
        // Position 1 is the first data row, the newest article of this list.
        news.performItemClick(null, 1, 0);
        assertEquals("安信保险荣获年度服务奖", shadow.getNextStartedActivity().getStringExtra("title"));
        pages.setCurrentItem(0);
        // Going back to the first page keeps its seven rows.
        assertEquals(7, rows(hy));
        tab.findViewById(R.id.hy).performClick();
        assertEquals(0, pages.getCurrentItem());

        // the title searches; the city opens LocationFragment, whose choice comes back into the title
        tab.findViewById(R.id.title).performClick();
        assertEquals(SearchFragment.class.getName(), fragmentOf(shadow.getNextStartedActivity()));
        TextView city = (TextView) tab.findViewById(R.id.subTitle);
        // Remembered so a cancelled choice can be shown to leave the city as it was.
        String before = city.getText().toString();
        city.performClick();
        // The chooser is started for a result; its intent keys the result delivered back below.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(LocationFragment.class.getName(), fragmentOf(pick));
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null); // left with back: no change
        assertEquals(before, city.getText().toString());
        city.performClick();
        pick = shadow.getNextStartedActivityForResult().intent;
        // The chooser is built from the real intent so its own result code and intent can be fed
        // back to the main activity.
        ActivityController<FragmentContainerActivity> chooser = Robolectric.buildActivity(FragmentContainerActivity.class, pick).setup();
        Activity location = chooser.get();
        GridView hot = (GridView) location.findViewById(R.id.hotCityGrid);
        waitUntil(() -> hot.getAdapter().getCount() == 7); // 北京 成都 广州 杭州 上海 深圳 其他
        // Position 4 is the fifth hot city in the listed order, 上海.
        hot.performItemClick(null, 4, 0);
        assertTrue(location.isFinishing());
        // Forwards the chooser's result, as the system would on its finish, so the tab can update
        // its city text.
        shadow.receiveResult(pick, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        assertEquals("上海", city.getText().toString());
        // Releases the chooser activity, which tearDown does not cover.
        chooser.pause().stop().destroy();
    }
}
