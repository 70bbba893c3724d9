/*
 * Shows two paged message lists, system messages and company messages, as the two pages of a
 * ViewPager under a pair of tab labels and an indicator image. onCreateView binds the views, sizes
 * the indicator, builds the pager with one PullToRefreshListView per page, and then loads page 1
 * of system messages. Company messages load only when the pager's second page is selected. Each
 * list has its own page counter and its own adapter: a pull down resets the counter and replaces
 * the adapter's list, while a pull up appends the next page. The fields hyList and qyList are kept
 * pointing at the adapters' lists, so that an item click can open the tapped entry's content in
 * SystemDetailMessge.
 */
package com.prinotro.qiandan.navigationNews;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.modle.nevigationNewsEntity;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.FragmentContainerActivity;
import com.prinotro.qiandan.util.JacksonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NavigationNewsFragment2 extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = NavigationNewsFragment2.class.getSimpleName();
    private static final int FOUCUS_CODE = 0x66;
    private ImageView line;

    private TextView subTitle, title, hy, news;
    private ImageView back;

    private ViewPager contentViewPager;
    private PullToRefreshListView hyListView, newsListView;
    private NevigetionNewsAdapter hyAdapter;
    private NevigetionNewsAdapter2 newsAdapter;
    /**
     * Mirror the adapters' current lists, since each setData call reassigns them. The item click
     * listeners read them to find the tapped entry.
     */
    private List<nevigationNewsEntity> hyList, qyList;
    /**
     * Indicator geometry set by InitImageView: offSet is the margin that centers the image in half
     * the screen, wide is the image's pixel width, and one is the pixel step between tab
     * positions.
     */
    private int offSet, wide, one;

    /**
     * Next page to request from the system-message endpoint. It starts at 1 and goes back to 1 on
     * pull down. It advances only after a non-empty page arrives, so an empty result makes the
     * next pull up ask for the same page again.
     */
    private int page = 1;
    /**
     * Same rule as page, for the company-message endpoint.
     */
    private int newsPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigationnews2fragment_layout, container, false);
        // initView must run first because every later step uses the fields it binds. initViewPager
        // must come before initData and setClick, which use the list views and adapters it
        // creates.
        initView(view);
        InitImageView();
        initViewPager();
        initData();
        setClick();
        return view;
    }

    private void setClick() {
        hyListView.setOnItemClickListener(itemClickListener);
        newsListView.setOnItemClickListener(newsItemClickListener);
        back.setOnClickListener(this);

        subTitle.setOnClickListener(this);
        hy.setOnClickListener(this);
        news.setOnClickListener(this);
        // Pull down resets the counter and replaces the list with page 1. Pull up keeps the
        // counter and appends the next page.
        hyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getSysApiData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getSysApiData(false);
            }
        });
        newsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                newsPage = 1;
                getNewsApiData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getNewsApiData(false);
            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "position:" + (position));
            Bundle bundle = new Bundle();
            // Position counts the pull-to-refresh header row that PullToRefreshListView places
            // first in its ListView, so the entry index is position - 1. hyList is the same list
            // the adapter shows, so that index lines up with the tapped row.
            bundle.putString(SystemDetailMessge.CONTENT_EXTRA, hyList.get(position - 1).getContent());
            FragmentContainerActivity.startActivity(NavigationNewsFragment2.this, SystemDetailMessge.class, bundle);
        }
    };

    private AdapterView.OnItemClickListener newsItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            // Same one-row offset as the system list, but read from qyList.
            bundle.putString(SystemDetailMessge.CONTENT_EXTRA, qyList.get(position - 1).getContent());
            FragmentContainerActivity.startActivity(NavigationNewsFragment2.this, SystemDetailMessge.class, bundle);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        title.setText("消息");
        subTitle.setVisibility(View.GONE);
        back.setVisibility(View.GONE);

        // BOTH enables pull down and pull up. The proxy obtained with (false, true) changes only
        // the labels of the bottom, load-more layout.
        hyListView.setMode(PullToRefreshBase.Mode.BOTH);
        hyListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("放开以刷新");
        hyListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载更多");
        newsListView.setMode(PullToRefreshBase.Mode.BOTH);
        newsListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("放开以刷新");
        newsListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载更多");
        // Only the system list loads here. The company list first loads when the pager's second
        // page is selected.
        getSysApiData(true);
    }

    /**
     * Requests page newsPage of company messages and passes the result to newsAdapter, which
     * replaces its list when isPull is true and appends otherwise. Success, a server error code, a
     * parse exception and a network failure all end the list's refresh animation, except when the
     * fragment is no longer attached.
     */
    private void getNewsApiData(final boolean isPull) {
        RequestParams cparams = new RequestParams();
        cparams.put("page", newsPage);
        AsyncHttpUtils.get("index.php?r=api/global/company-message", cparams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.d(TAG, "消息异常：" + throwable, throwable);
                newsListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String responseString) {
                try {
                    // The response can arrive after the fragment has left its activity; in that
                    // case nothing is touched, not even the refresh state.
                    if (getActivity() == null) {
                        return;
                    }
                    JsonNode jsonNode = JacksonUtils.createJsonNode(responseString);
                    Log.d(TAG, "data2===" + responseString);
                    int code = JacksonUtils.readInt(jsonNode, "code");
                    String msg = JacksonUtils.readString(jsonNode, "msg");
                    // A code of 0 means success; any other code shows the server's msg as a toast.
                    if (code == 0) {
                        // qyList briefly holds only the new page; setData then points it back at
                        // the adapter's full list.
                        qyList = JacksonUtils.readArray(jsonNode, nevigationNewsEntity.class, "data");
                        if (qyList != null && qyList.size() != 0) {
                            newsPage++;
                        }
                        Log.d(TAG, "qylist:" + qyList.size());
                        newsAdapter.setData(qyList, isPull);
                    } else {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                    newsListView.onRefreshComplete();
                } catch (Exception e) {
                    Log.d(TAG, "消息异常：" + e, e);
                    newsListView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Same flow as getNewsApiData, but for system messages, using page and hyAdapter. A non-zero
     * code only stops the refresh and shows no message.
     */
    private void getSysApiData(final boolean isPull) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        Log.d(TAG, "page:" + page);
        AsyncHttpUtils.get("index.php?r=api/global/system-message", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.d(TAG, "消息异常：" + throwable, throwable);
                hyListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String responseString) {
                try {
                    if (getActivity() == null) {
                        return;
                    }
                    JsonNode jsonNode = JacksonUtils.createJsonNode(responseString);
                    Log.d(TAG, "data===" + responseString);
                    int code = JacksonUtils.readInt(jsonNode, "code");
                    if (code == 0) {
                        hyList = JacksonUtils.readArray(jsonNode, nevigationNewsEntity.class, "data");
                        if (hyList != null && hyList.size() != 0) {
                            page++;
                        }
                        hyAdapter.setData(hyList, isPull);
                        Log.d(TAG, "hylist:" + hyList.size());
                    }
                    hyListView.onRefreshComplete();
                } catch (Exception e) {
                    Log.d(TAG, "消息异常：" + e, e);
                    hyListView.onRefreshComplete();
                }
            }
        });
    }

    private void initView(View view) {
        line = (ImageView) view.findViewById(R.id.line);
        contentViewPager = (ViewPager) view.findViewById(R.id.contentViewPager);
        // Title, subtitle and back sit inside the top bar view, so they are looked up from that
        // view. The tab labels are looked up from the root.
        View topView = view.findViewById(R.id.nacigationNewsTop);
        subTitle = (TextView) topView.findViewById(R.id.subTitle);
        title = (TextView) topView.findViewById(R.id.title);
        back = (ImageView) topView.findViewById(R.id.back);

        hy = (TextView) view.findViewById(R.id.hy);

        news = (TextView) view.findViewById(R.id.news);

    }

    private void initViewPager() {
        /**
         * 新建一个view的集合，把要滑动的view添加到集合里面
         */
        List<View> views = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent; MyViewPageradapter attaches each one when the pager asks for
        // that page.
        View lay0 = inflater.inflate(R.layout.listview_layout, null);
        View lay1 = inflater.inflate(R.layout.listview_layout, null);
        views.add(lay0);
        views.add(lay1);
        // Both pages inflate the same layout, so each list is looked up inside its own page view
        // and not from the fragment's view.
        hyListView = (PullToRefreshListView) lay0.findViewById(R.id.listView);
        newsListView = (PullToRefreshListView) lay1.findViewById(R.id.listView);
        hyAdapter = new NevigetionNewsAdapter();
        newsAdapter = new NevigetionNewsAdapter2();
        hyListView.setAdapter(hyAdapter);
        newsListView.setAdapter(newsAdapter);
        MyViewPageradapter adapter = new MyViewPageradapter(views);
        // With only two pages, a limit of 2 keeps both pages and their list views alive, so
        // switching tabs never destroys a list.
        contentViewPager.setOffscreenPageLimit(2);// 设置预加载数目至少为两个界面
        contentViewPager.setAdapter(adapter);
        contentViewPager.setOnPageChangeListener(this);
        contentViewPager.setCurrentItem(0);
    }

    /**
     * 初始化滑动图标的位置和大小
     */
    private void InitImageView() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // The indicator's view spans half the screen, which is one tab's width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenW / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        line.setLayoutParams(params);
        line.setBackgroundResource(R.drawable.hkarticle);
        wide = BitmapFactory.decodeResource(getResources(), R.drawable.hkarticle).getWidth();
        // Example: a 1080 px screen and a 100 px image give offSet = (540 - 100) / 2 = 220, which
        // centers the image in its half.
        offSet = (screenW / 2 - wide) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offSet, 0);
        line.setImageMatrix(matrix);
        // In that example one = 2 * 220 + 100 = 540, which is half the screen. When screenW / 2 -
        // wide is odd, integer division drops a pixel and one comes out one less.
        one = offSet * 2 + wide;// 这个是一个单位（管子占的宽度和两边空白的宽度）
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onClick(View v) {
        // back and subTitle also use this listener but match no case, so tapping them does
        // nothing.
        switch (v.getId()) {
            case R.id.hy:
                contentViewPager.setCurrentItem(0);
                break;
            case R.id.news:
                contentViewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Start and end are both one * position, so the indicator jumps to the tab position rather
        // than sliding. setFillAfter keeps it there once the animation ends. With one = 540, page
        // 1 puts it 540 px to the right.
        Animation animation = new TranslateAnimation(
            one * position, one * position, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(3000);
        line.startAnimation(animation);
        // Returning to page 0 only rebinds the cached system list, with no request. Selecting page
        // 1 always resets newsPage and reloads company messages from page 1, replacing that list.
        if (position == 0) {
            hyAdapter.setData(hyList, true);
        } else {
            contentViewPager.setCurrentItem(1);
            newsPage = 1;
            getNewsApiData(true);
        }
    }

    /**
     * Serves the two pre-inflated page views. instantiateItem adds the view at position to the
     * pager and returns that same view as the page key, so isViewFromObject is an identity check.
     * destroyItem detaches the view, but the list keeps it for reuse.
     */
    private class MyViewPageradapter extends PagerAdapter {

        private List<View> list;

        public MyViewPageradapter(List<View> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(list.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(list.get(position));
            return list.get(position);
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Adapter for the system list. setData replaces the held list when isPull is true; otherwise
     * it appends to the held list, or adopts the new one if none is held yet. It then copies the
     * reference into hyList and refreshes the rows. getCount treats a null list as empty.
     */
    public class NevigetionNewsAdapter extends BaseAdapter {

        private List<nevigationNewsEntity> mList;
        /**
         * Created when the adapter is constructed, so the fragment must already be attached to an
         * activity at that point.
         */
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        public NevigetionNewsAdapter() {

        }

        public void setData(List<nevigationNewsEntity> list, boolean isPull) {
            if (isPull) {
                this.mList = list;
            } else {
                if (mList == null) {
                    mList = list;
                } else {
                    // Appends into the list object kept from an earlier call, so that list grows
                    // in place.
                    mList.addAll(list);
                }
            }
            hyList = mList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            nevigationNewsEntity entity = mList.get(position);
            Holder holder;
            // A recycled row already carries its Holder in its tag, which skips the view lookups.
            // A new row is inflated and its Holder is stored in the tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.navigationmessage_listviewitem_layout, null);
                holder.mainImg = (ImageView) convertView.findViewById(R.id.mainImg);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            ImageLoader.getInstance().displayImage(entity.getShop_logo(), holder.mainImg);
            holder.title.setText(entity.getCompany_name());
            holder.time.setText(entity.getDate());
            holder.content.setText(entity.getContent());
            return convertView;
        }

    }

    /**
     * Behaves like NevigetionNewsAdapter, except that setData keeps qyList in step instead of
     * hyList.
     */
    public class NevigetionNewsAdapter2 extends BaseAdapter {

        private List<nevigationNewsEntity> mList;
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        public NevigetionNewsAdapter2() {

        }

        public void setData(List<nevigationNewsEntity> list, boolean isPull) {
            if (isPull) {
                this.mList = list;
            } else {
                if (mList == null) {
                    mList = list;
                } else {
                    mList.addAll(list);
                }
            }
            qyList = mList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            nevigationNewsEntity entity = mList.get(position);
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.navigationmessage_listviewitem_layout, null);
                holder.mainImg = (ImageView) convertView.findViewById(R.id.mainImg);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            ImageLoader.getInstance().displayImage(entity.getShop_logo(), holder.mainImg);
            holder.title.setText(entity.getCompany_name());
            holder.time.setText(entity.getDate());
            holder.content.setText(entity.getContent());
            return convertView;
        }

    }

    /**
     * Caches one row's child views. Both adapters store it in the row's tag.
     */
    public static class Holder {
        ImageView mainImg;
        TextView title;
        TextView time;
        TextView content;
    }
}
