/*
 * Builds a two-tab article screen with an auto-rotating ad banner on top. onCreateView binds
 * views, sizes the tab indicator line, builds the two list pages and then starts three network
 * calls in initData. The profile call sets the avatar, the ad call fills the banner through
 * reFreshUI, and the article call fills both lists. The banner advances every three seconds on a
 * background executor that posts to a main-thread Handler, and onStop and onStart pause and resume
 * it. EventBus login and logout events and the location picker's result refresh the avatar and the
 * subtitle.
 */
package com.prinotro.qiandan.navigationMessage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.MainActivity;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.customInterface.AppEventBus;
import com.prinotro.qiandan.home.ADDetailFragment;
import com.prinotro.qiandan.home.CompanydetailFragment;
import com.prinotro.qiandan.home.LocationFragment;
import com.prinotro.qiandan.home.SearchFragment;
import com.prinotro.qiandan.modle.AdEntity;
import com.prinotro.qiandan.modle.ArticalEntity;
import com.prinotro.qiandan.modle.CompanyDetailEntity;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.FragmentContainerActivity;
import com.prinotro.qiandan.util.JacksonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.altavo.android.support.v4.ui.BannerPagerAdapter;
import org.altavo.android.support.v4.ui.PageIndexer;

/**
 * Handles page changes for the two content tabs and clicks on the header and tab labels. The
 * banner pager has its own anonymous listeners, set up in reFreshUI.
 */
public class NavigationMessageFragment extends BaseFragment implements ViewPager.OnPageChangeListener,View.OnClickListener {

    private final static String TAG = NavigationMessageFragment.class.getSimpleName();

    private TextView hy;
    private ViewPager  contentViewPager;
    private PullToRefreshListView hyListView;
    private PullToRefreshListView newsListView;
    private ImageView line;

    /**
     * Request code for the location picker opened from the subtitle. onActivityResult matches on
     * it.
     */
    private final static int LOCATION_CODE=101;

    private ViewPager imgViewPager;
    /**
     * Set true while the banner is settling and false while it is being dragged. The idle handler
     * reads it to decide whether to wrap around at either end.
     */
    private boolean isAutoPlay = false;
    /**
     * Index of the banner page currently shown. The slideshow thread writes it, the banner page
     * listener writes it, and the banner click handler reads it to pick the ad.
     */
    private int currentItem = 0;
    /**
     * Created only by startImagesPlay, once banner data has arrived, so it stays null until then.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private PageIndexer indexer;
    private List<ArticalEntity> hyList;
    /**
     * Banner ads from the ad list call. It stays null until that call succeeds, and reFreshUI and
     * the slideshow read it.
     */
    private List<AdEntity> topImageList;
    private List<ArticalEntity> qyList;
    private ListViewAdapter hyAdapter;
    private ListViewAdapter newsAdapter;
    private ImageView head;
    private ImageView back;
    private TextView news;
    private int wide; //横线宽度
    private int offSet; //抵消
    private int one;    //偏移量
    private TextView subTitle;
    private TextView search;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initView must run first because the next steps use the views it binds. initViewPager
        // creates hyListView and the adapters that initData and setClick then use.
        View view =inflater.inflate(R.layout.navigationmessagefragment_layout, container,false);
        initView(view);
        InitImageView();
        initViewPager();
        initData();
        setClick();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the location picker started with LOCATION_CODE is handled. The subtitle is updated
        // only when data came back and the stored name is not empty.
        switch (requestCode){//判断请求码是否为LOCATION_CODE
            case LOCATION_CODE:
                if(data!=null){
                    SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    if(!sp.getString("name","").equals("")){
                        subTitle.setText(sp.getString("name",""));
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * List rows are read as position - 1, so position 1 maps to hyList index 0. The tapped
     * article's time, title and URL open the detail screen.
     */
    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle=new Bundle();
            bundle.putString("time",hyList.get(position-1).getUpdate_time());
            bundle.putString("title",hyList.get(position-1).getTitle());
            bundle.putString("url",hyList.get(position-1).getArticle_url());
            FragmentContainerActivity.startActivity(NavigationMessageFragment.this, MessageDetailFragment.class,bundle);
        }
    };

    /**
     * Same as itemClickListener but for the second tab, reading from qyList.
     */
    private AdapterView.OnItemClickListener newsItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle=new Bundle();
            bundle.putString("time",qyList.get(position-1).getUpdate_time());
            bundle.putString("title",qyList.get(position-1).getTitle());
            bundle.putString("url",qyList.get(position-1).getArticle_url());
            FragmentContainerActivity.startActivity(NavigationMessageFragment.this, MessageDetailFragment.class,bundle);
        }
    };

    private void setClick(){
        hyListView.setOnItemClickListener(itemClickListener);
        newsListView.setOnItemClickListener(newsItemClickListener);
        head.setOnClickListener(this);
        back.setOnClickListener(this);
        search.setOnClickListener(this);
        subTitle.setOnClickListener(this);
        hy.setOnClickListener(this);
        news.setOnClickListener(this);
    }

    /**
     * Called by the greenrobot EventBus for posted AppEventBus events while the fragment is
     * registered (registered in initData, unregistered in onDestroy). A "logout" message restores
     * the default avatar. Any other message loads userLogo from the userInfo prefs, or falls back
     * to the default when it is empty.
     */
    public void onEvent(AppEventBus event){
        Log.d(TAG, "event:" + event);
        if(event.getMsg().equals("logout")){
            head.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hk_head2x));
        }else{
            SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            if(sp!=null&&!sp.getString("userLogo", "").equals("")){
                ImageLoader.getInstance().displayImage(sp.getString("userLogo", ""), head);
            }else{
                head.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hk_head2x));
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in initData.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts three independent requests whose callbacks update the UI when they return. It also
     * sets the subtitle and registers for events.
     */
    private void initData() {
        SharedPreferences csrfSp = getActivity().getSharedPreferences("csrfInfo", Context.MODE_PRIVATE);
        RequestParams params = new RequestParams();
        // The profile request sends the stored csrf token. An empty string is sent when none is
        // stored.
        params.put("_csrf",csrfSp.getString("csrf",""));
        AsyncHttpUtils.post("index.php?r=api/user/profile", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try{
                    // The response can arrive after the fragment has left its activity, so the UI
                    // is touched only while getActivity() is non-null.
                    if(getActivity()!=null){
                        Log.d(TAG,"json:"+responseString);
                        JsonNode jsonNode = JacksonUtils.createJsonNode(responseString);
                        int code = JacksonUtils.readInt(jsonNode, "code");
                        // Code 0 shows the portrait, or the default image when it is empty. Code
                        // -2 also shows the default. Any other code shows the server's msg as a
                        // toast.
                        if(code == 0){
                            String userLogo = JacksonUtils.readString(jsonNode, "data", "userPortrait");
                            if(userLogo.equals("")){
                                head.setImageDrawable(getResources().getDrawable(R.drawable.hk_head2x));
                            }else{
                                ImageLoader.getInstance().displayImage(userLogo,head);
                            }

                        }else if(code == -2){
                            head.setImageDrawable(getResources().getDrawable(R.drawable.hk_head2x));
                        }else{
                            Toast.makeText(getActivity(), JacksonUtils.readString(jsonNode, "msg"), Toast.LENGTH_SHORT).show();

                        }
                    }
                }catch(Exception e){
                    Log.e(TAG, "个人信息异常："+e ,e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(getActivity()!=null){
                    Log.e(TAG, "个人信息异常："+throwable ,throwable);
                    Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Shows the stored place name right away. onActivityResult replaces it after a new pick.
        SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        subTitle.setText(sp.getString("name",""));
        Log.d(TAG, "pname:" + sp.getString("name",""));
        EventBus.getDefault().register(this);
        // Only the first tab's list has pull-to-refresh turned off.
        hyListView.setMode(PullToRefreshBase.Mode.DISABLED);
        RequestParams adParams =new RequestParams();
        adParams.put("positionName", "app_article_page_advert_banner");
        AsyncHttpUtils.get("index.php?r=api/global/advertlist", adParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.d(TAG,"咨询ad"+responseString);
                    JsonNode jsonNode = JacksonUtils.createJsonNode(responseString);
                    int code = JacksonUtils.readInt(jsonNode,"code");
                    if(code==0){
                        // The banner is built only on code 0. On failure or an error code,
                        // topImageList stays null and reFreshUI never runs.
                        topImageList = JacksonUtils.readArray(jsonNode, AdEntity.class, "data");
                        reFreshUI();
                    }

                } catch (Exception e) {
                    Log.e(TAG,"咨询ad异常"+e,e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
        AsyncHttpUtils.get("index.php?r=api/article/get-article", null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.d(TAG,"json:"+responseString);
                    JsonNode jsonNode = JacksonUtils.createJsonNode(responseString);
                    int code = JacksonUtils.readInt(jsonNode, "code");
                    if(code == 0){
                        // The response's data object holds one array per key. Key "5" feeds the
                        // first tab and key "1" the second.
                        hyList = JacksonUtils.readArray(jsonNode, ArticalEntity.class,"data","5");
                        qyList= JacksonUtils.readArray(jsonNode, ArticalEntity.class,"data","1");
                        // Only the first tab's adapter is filled here. The second tab's adapter
                        // gets qyList when page 1 is first selected in onPageSelected.
                        hyAdapter.setData(hyList);

                    }
                    } catch (Exception e) {
                    Log.e(TAG,"文章异常"+e,e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }
       /**
        * Title, subtitle, head and back are looked up inside the included navigationTop view, not
        * in the fragment's root.
        */
       private void initView(View view){
           indexer = (PageIndexer) view.findViewById(R.id.pageIndexer);
           line = (ImageView) view.findViewById(R.id.line);
           imgViewPager=(ViewPager)view.findViewById(R.id.imgViewPager);
           contentViewPager=(ViewPager)view.findViewById(R.id.contentViewPager);
           View topView = view.findViewById(R.id.navigationTop);
           subTitle = (TextView) topView.findViewById(R.id.subTitle);
           search = (TextView) topView.findViewById(R.id.title);
           head = (ImageView) topView.findViewById(R.id.head);
           back = (ImageView) topView.findViewById(R.id.back);
           hy = (TextView) view.findViewById(R.id.hy);
           news = (TextView)view.findViewById(R.id.news);
       }
       /**
        * Each tab page inflates the same list layout, so each page's list is found by the same id
        * inside its own page view.
        */
       private void initViewPager(){
           //初始化ViewPager
            List<View> viewList=new ArrayList<View>();//把要滑动的页面View对象添加到这个数组中
            LayoutInflater inflater=LayoutInflater.from(getActivity());
            View hyView=inflater.inflate(R.layout.listview_layout, null);
            View newsView=inflater.inflate(R.layout.listview_layout, null);
            viewList.add(hyView);
            viewList.add(newsView);
        //new 一个自定义adapter
           hyListView=(PullToRefreshListView)hyView.findViewById(R.id.listView);
           newsListView=(PullToRefreshListView)newsView.findViewById(R.id.listView);
           hyAdapter=new ListViewAdapter();
           newsAdapter=new ListViewAdapter();
           hyListView.setAdapter(hyAdapter);
           newsListView.setAdapter(newsAdapter);
        //new一个custome的适配器
        MyViewPageradapter pageAdapter=new MyViewPageradapter(viewList);
        // With two pages, a limit of 2 keeps both list pages attached at all times, so neither
        // page is ever destroyed.
        contentViewPager.setOffscreenPageLimit(2);
        contentViewPager.setAdapter(pageAdapter);
        contentViewPager.setOnPageChangeListener(this);
        contentViewPager.setCurrentItem(0);
       }
    /**
     * Makes the indicator line half the screen wide and centres the bitmap in it. For example,
     * screenW 1080 and wide 200 give offSet (540 - 200) / 2 = 170 and one = 170 * 2 + 200 = 540,
     * which is exactly one tab's width.
     */
    private void InitImageView() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // LayoutParams:布局参数的内部类。
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                screenW / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        line.setLayoutParams(layoutParams);
        line.setBackgroundResource(R.drawable.hkarticle);
        // Decodes the drawable only to measure its pixel width.
        wide = BitmapFactory.decodeResource(getResources(), R.drawable.hkarticle).getWidth();
        offSet = (screenW / 2 - wide) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offSet, 0);
        line.setImageMatrix(matrix);
        one = offSet * 2 + wide;//一个页卡的总宽度

    }

    //固定用法的自定义Adapter
    private class MyViewPageradapter extends PagerAdapter {
        /**
         * The page views are built once in initViewPager. The adapter only attaches and detaches
         * those same views and never inflates new ones.
         */
        private List<View> list;

        public MyViewPageradapter(List<View> views) {
            this.list = views;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public void destroyItem(View container, int position,
                                Object object) {
            ((ViewPager)container).removeView(list.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return (view==object);
        }

        @Override
        public  Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(list.get(position));
            return list.get(position);
        }

    }
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onClick(View v) {
        // The title view acts as the search entry. Back and head both cast the host to
        // MainActivity to open the menu. The subtitle opens the location picker for a result, and
        // the two tab labels switch the content pager.
        switch(v.getId()){
            case R.id.title:
                FragmentContainerActivity.startActivity(this, SearchFragment.class,null);
                break;
            case R.id.back:
                ((MainActivity)getActivity()).openMenu();
                break;
            case R.id.head:
                ((MainActivity)getActivity()).openMenu();
                break;
            case R.id.subTitle:
                FragmentContainerActivity.startActivityForResult(this, LocationFragment.class,null,LOCATION_CODE);
                break;
            case R.id.hy:
                contentViewPager.setCurrentItem(0);
                break;
            case R.id.news:
                contentViewPager.setCurrentItem(1);
                break;
            default:
                break;

        }

    }


    /**
     * A row adapter for one tab. The list is replaced as a whole through setData, which refreshes
     * the view.
     */
    private class ListViewAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private List<ArticalEntity> mList;

        public void setData(List<ArticalEntity> list) {
            mList=list;
            notifyDataSetChanged();
        }
        public ListViewAdapter(){
            // getActivity() must be non-null here, which holds because the adapters are created in
            // onCreateView.
            inflater = LayoutInflater.from(getActivity());

        }
        @Override
        public int getCount() {
            // A null list counts as empty. This covers the time before the article call returns,
            // and the second tab until it is selected.
            return mList==null?0:mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every row. Row clicks read from hyList and qyList directly instead
            // of using getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // The entity is read before the view is recycled, and every field is set again on each
            // call, so reused rows never show stale data.
            ArticalEntity entity=mList.get(position);
            if(convertView == null){
                holder = new Holder();
                convertView = inflater.inflate(R.layout.navigationmessage_listviewitem_layout , null);
                holder.mainImg = (ImageView) convertView.findViewById(R.id.mainImg);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }
            // A reused row's image view gets the new URL. ImageLoader then shows the image for
            // this entity rather than the row's old one.
            ImageLoader.getInstance().displayImage(entity.getLogo(),holder.mainImg);
            holder.title.setText(entity.getTitle());
            holder.time.setText(entity.getUpdate_time());
            holder.content.setText(entity.getDescription());
            return convertView;
        }

    }

    /**
     * Caches the four child views of a row in the row's tag, so findViewById runs only when a row
     * is first inflated.
     */
    public static class  Holder{
       ImageView  mainImg;
       TextView  title;
       TextView  time;
       TextView  content;
    }

    @Override
    public void onPageSelected(int position) {
        // The start and end x are both one * position, so with fillAfter the line jumps to the
        // selected tab and stays there. For example, position 1 with one = 540 places it 540 px
        // right.
        Animation animation=new TranslateAnimation(one*position,one*position, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(3000);
        line.startAnimation(animation);
        // Each selection hands that tab's list to its adapter. For tab 1, this is where qyList
        // first reaches the list.
        if(position==0){
           hyAdapter.setData(hyList);
        }else{
            newsAdapter.setData(qyList);
        }
    }
    /**
     * Builds the banner from topImageList and starts the slideshow. It does nothing once the
     * fragment has left its activity.
     */
    private void reFreshUI() {
        if(getActivity()!=null){
            final int count=topImageList.size();
            View.OnClickListener onImageItemClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ad is chosen by currentItem, not by the clicked view, so it depends on
                    // currentItem tracking the visible page.
                    String linkType=topImageList.get(currentItem).getLink_type();
                    // Link type "1" fetches the company details and opens the company screen. Any
                    // other type opens the ad's link in the ad detail screen.
                    if("1".equals(linkType)){
                        RequestParams params =new RequestParams();
                        // The dialog is cancelled on failure, on a parse error, and on success
                        // while the activity still exists.
                        final ProgressDialog  progressDialog= new ProgressDialog(getActivity());
                        progressDialog.show();
                        params.put("company_id",topImageList.get(currentItem).getCompany_id());
                        AsyncHttpUtils.get("index.php?r=api/global/company-detail",params, new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                try{
                                    if(getActivity()!=null){
                                        JsonNode jsonNode = JacksonUtils.createJsonNode(responseString);
                                        int code = JacksonUtils.readInt(jsonNode, "code");
                                        Log.d(TAG, "公司详情："+responseString);
                                        String msg = JacksonUtils.readString(jsonNode, "msg");
                                        CompanyDetailEntity detailEntity = JacksonUtils.read(jsonNode, CompanyDetailEntity.class, "data", "company_detail");
                                        // The collect status is read beside company_detail and
                                        // copied into the entity before it is passed on as a
                                        // serializable extra.
                                        int status = JacksonUtils.readInt(jsonNode, "data", "collect_status");
                                        if(code == 0&&detailEntity!=null){
                                            Bundle bundle=new Bundle();
                                            detailEntity.setCollect_status(status);
                                            bundle.putSerializable("dataExtra", detailEntity);
                                            FragmentContainerActivity.startActivity(NavigationMessageFragment.this, CompanydetailFragment.class,bundle);
                                        }else{
                                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                        }
                                        progressDialog.cancel();
                                    }
                                }catch (Exception e){
                                    progressDialog.cancel();
                                    Log.e(TAG,"公司详情异常："+e , e);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                progressDialog.cancel();
                                Log.e(TAG,"公司详情异常："+throwable , throwable);
                                if(getActivity()!=null){

                                }
                            }
                        });
                    }else{
                        Bundle bundle=new Bundle();
                        bundle.putString("adurl", topImageList.get(currentItem).getaLink());
                        FragmentContainerActivity.startActivity(NavigationMessageFragment.this, ADDetailFragment.class,bundle);
                    }
                }
            };
            final BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(getActivity()){

                @Override
                public void onBannerReady(int position, ImageView img) {
                    // With no ads, the pager still gets one page, and that page shows the launcher
                    // icon instead of an ad image.
                    if(count>0){
                        String url = topImageList.get(position).getaCode();
                        ImageLoader.getInstance().displayImage(url, img);
                        img.setOnClickListener(onImageItemClick);
                    }else{
                        img.setBackgroundResource(R.drawable.ic_launcher);
                    }

                }
            };
            // Dot spacing of 9 dp converted to pixels. For example, at density 2.0 it is 9 * 2 +
            // 0.5 = 18.5, truncated to 18 px.
            int paddingHorizontal = dp2px(9);
            // The indexer's dot count matches the adapter's page count: count when ads exist,
            // otherwise 1 for the placeholder.
            if(count>0){
                indexer.generateViews(count,R.drawable.index_round,paddingHorizontal,0,paddingHorizontal,0);
                pagerAdapter.setCount(count,false);
            }else{
                indexer.generateViews(1,R.drawable.index_round,paddingHorizontal,0,paddingHorizontal,0);
                pagerAdapter.setCount(1,false);
            }


            pagerAdapter.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            imgViewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Turns off the activity's touch interception while a finger is on the banner
                    // and restores it on up or cancel. It returns false so the pager still
                    // receives every event.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((MainActivity)getActivity()).setInterceptTouchEventEnabled(false);
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            ((MainActivity)getActivity()).setInterceptTouchEventEnabled(true);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            imgViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Keeps the dots and currentItem in step with manual swipes and slideshow
                    // moves alike.
                    indexer.updateSelected(position);
                    currentItem = position;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // A drag sets isAutoPlay false and settling sets it true. A drag that reaches
                    // idle without settling, such as pulling past the first or last page,
                    // therefore wraps to the other end.
                    switch (state) {
                        // Wrap-around happens only at idle while isAutoPlay is false.
                        case ViewPager.SCROLL_STATE_IDLE:
                            // 手动滑到头尾时循环切换
                            if (imgViewPager.getCurrentItem() == imgViewPager
                                    .getAdapter().getCount() - 1 && !isAutoPlay) {
                                imgViewPager.setCurrentItem(0);
                            } else if (imgViewPager.getCurrentItem() == 0 && !isAutoPlay) {
                                imgViewPager.setCurrentItem(imgViewPager.getAdapter()
                                        .getCount() - 1);
                            }
                            break;

                        case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
                            isAutoPlay = false;
                            break;

                        case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
                            isAutoPlay = true;
                            break;
                        default:
                            break;
                    }
                }
            });
            indexer.setPageClickListener(new PageIndexer.PageClickListener() {

                @Override
                public void onPageClick(int pageIndex) {
                    // Tapping a dot jumps the banner to that page. The page listener then updates
                    // currentItem and the dots.
                    imgViewPager.setCurrentItem(pageIndex);
                }
            });

            imgViewPager.setAdapter(pagerAdapter);
            // Called after the adapter is set, so the first tick finds pages to move to.
            startImagesPlay();
        }

    }

    /**
     * Each call creates a new executor and replaces the field. The first tick runs at once, and
     * later ticks run every 3 seconds.
     */
    private void startImagesPlay() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowThread(), 0, 3, TimeUnit.SECONDS);
    }

    /**
     * Runs on the executor's thread. It only advances the index and posts a message, because the
     * pager must be moved on the Handler's thread.
     */
    private class SlideShowThread implements Runnable {

        @Override
        public void run() {
            // Advances with wrap-around. For example, with 3 ads, currentItem 2 becomes (2 + 1) %
            // 3 = 0.
            currentItem = (currentItem + 1) % topImageList.size();
            handler.obtainMessage().sendToTarget();
        }
    }
    /**
     * Created without a looper, so it uses the looper of the thread that constructs the fragment.
     * Each message moves the banner to the latest currentItem.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            imgViewPager.setCurrentItem(currentItem);
        }
    };

    /**
     * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating.
     */
    private int dp2px(float dpValue) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 重新可见时恢复切换
        if (scheduledExecutorService != null && scheduledExecutorService.isShutdown()) {
            startImagesPlay();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // 当Activity不可见的时候停止切换
        if (scheduledExecutorService != null) {
            // Stops the slideshow. onStart starts it again once banner data has started it.
            scheduledExecutorService.shutdown();
        }
    }
}
