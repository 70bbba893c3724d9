/*
 * Builds the home screen from the server's index-content response: a top and a bottom ad carousel,
 * two small ads, an industry grid, and hot and recommended company lists. onCreateView finds the
 * views, attaches empty adapters, registers with EventBus and asks BaiduOneshotLocator for one
 * location fix. MyLocationListener saves the fix to the "userInfo" preferences, requests
 * index-content with it, and hands the parsed lists to the adapters, reFreshUI and
 * reFreshBottomUI. Tapping a company row, or an ad with link type "1", loads company-detail and
 * opens CompanydetailFragment; other ads open ADDetailFragment with the ad link. A single-thread
 * scheduled executor advances the shared page indices every four seconds, and two Handlers move
 * the ViewPagers to them.
 */
package com.prinotro.qiandan.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.MainActivity;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.customInterface.AppEventBus;
import com.prinotro.qiandan.modle.AdEntity;
import com.prinotro.qiandan.modle.CompanyDetailEntity;
import com.prinotro.qiandan.modle.IndustryEntity;
import com.prinotro.qiandan.modle.MyFoucusEntity;
import com.prinotro.qiandan.modle.PositionEntity;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.BaiduOneshotLocator;
import com.prinotro.qiandan.util.FragmentContainerActivity;
import com.prinotro.qiandan.util.JacksonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.altavo.android.support.v4.ui.BannerPagerAdapter;
import org.altavo.android.support.v4.ui.PageIndexer;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = HomeFragment.class.getSimpleName();

	private static final String PREFERENCES_LATIUDE = "preferences_latitude";
	private static final String PREFERENCES_LONGITUDE = "preferences_longitude";

	private TextView search;

	/**
	 * Holds the last fix from MyLocationListener. The same values are written to "userInfo" as
	 * strings under "longtitude" and "latitude", and getHomePageData and the industry click read
	 * them back from there.
	 */
	private double myLattitude;
	private double myLontitude;
	private ImageView head;
	private ImageView back;
	private TextView subTitle;

	/**
	 * Request code used when opening LocationFragment; onActivityResult acts only on this code.
	 */
	private final static int LOCATION_CODE = 101;

	private ViewPager imgViewPager;
	private GridView industryGrid;
	private PageIndexer indexer;
	/**
	 * Index of the top banner page. onPageSelected and SlideShowThread both write it, handler
	 * moves the pager to it, and the banner click listener uses it to pick the tapped ad. So a tap
	 * acts on the page last selected or scheduled.
	 */
	private int currentItem;
	/**
	 * Set true by SCROLL_STATE_SETTLING and false by SCROLL_STATE_DRAGGING. The IDLE case wraps
	 * the pager from one end to the other only while it is false.
	 */
	private boolean isAutoPlay = false;
	/**
	 * Large ads from data.adver.app_home_page_advert_big. It stays null until an index-content
	 * response with code 0 arrives, and reFreshUI, SlideShowThread and the banner clicks all index
	 * into it.
	 */
	private List<AdEntity> topImageList;

	private int[] drawStrings;
	private String[] nameStrings;

	private TextView hotMore, finacial,recommendMore;
	/**
	 * Created fresh by each startImagesPlay call, and runs both slide tasks on one thread. onStop
	 * shuts it down, and onStart builds a new one when it finds it shut down.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * One listener instance serves both the registration and the request in showLocation.
	 */
	private MyLocationListener locationListener = new MyLocationListener();

	private ListView hotListview, recommendListview;
	private IndustryGridAdapter gridAdapter;
	private List<IndustryEntity> industryList;
	private List<MyFoucusEntity> hotList;
	private List<MyFoucusEntity> recommendList;
	/**
	 * Row adapters for the two company lists. The index-content handlers call their setData after
	 * setting the list heights.
	 */
	private ListViewAdapter reAdapter, hotAdapter;

	private ViewPager bottomViewPager;
	private PageIndexer bottomIndexer;
	/**
	 * Bottom counterpart of currentItem. The bottom onPageSelected and SlideBottomShowThread write
	 * it, and bottomHandler and the bottom banner click listener read it.
	 */
	private int bottomCurrentItem;
	/**
	 * Counterpart of isAutoPlay for the bottom pager, set by the bottom pager's scroll states.
	 */
	private boolean isBottomAutoPlay = false;
	/**
	 * Bottom ads from data.adver.app_home_page_adevert_bottom. startImagesPlay schedules the
	 * bottom slide only when this list has entries.
	 */
	private List<AdEntity> bottomImagList;

	private ImageView ad1, ad2;
	/**
	 * Small ads from data.adver.app_home_page_advert_small. Entries 0 and 1 fill ad1 and ad2, and
	 * middleAdClickListener picks an entry by the clicked view's tag.
	 */
	private List<AdEntity> midImagList;

	private ScheduledExecutorService bottomExecutorService;

	private static final String P_NAME = "positionName";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.homepagefragment_layout, container, false);
		// The locator is set up with the application context before showLocation uses it. initView
		// must run before initData and setClick, because both dereference the view fields it
		// fills.
		BaiduOneshotLocator.init(getActivity().getApplicationContext());
		initView(view);
		initData();
        showLocation();
		setClick();
		return view;
	}


    private void setClick() {
        recommendMore.setOnClickListener(this);
        hotMore.setOnClickListener(this);
        search.setOnClickListener(this);
        head.setOnClickListener(this);
        back.setOnClickListener(this);
        subTitle.setOnClickListener(this);
        // The hot list gets its item listener here, while the recommended list gets its listener
        // in initData; both start a company-detail request.
        industryGrid.setOnItemClickListener(industryItemClickListener);
        hotListview.setOnItemClickListener(hotItemClickListener);
        // Both small ads share one listener. It tells them apart by parsing each view's tag as an
        // int and using that as the index into midImagList, so each tag must hold such an integer.
        ad1.setOnClickListener(middleAdClickListener);
        ad2.setOnClickListener(middleAdClickListener);


    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile request repeats on every resume, so the avatar reflects logins or logouts
        // done on other screens. The CSRF token comes from the "csrfInfo" preferences and is an
        // empty string when none was saved.
        SharedPreferences csrfSp = getActivity().getSharedPreferences("csrfInfo", Context.MODE_PRIVATE);
        RequestParams params = new RequestParams();
        params.put("_csrf", csrfSp.getString("csrf", ""));
        AsyncHttpUtils.post("index.php?r=api/user/profile",
                         params,
                         new TextHttpResponseHandler() {
                             @Override
                             public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                 try {
                                     // The response can arrive after the fragment has left its
                                     // activity. Then getActivity() is null and the reply is
                                     // ignored, since getResources and Toast need the activity.
                                     if (getActivity() != null) {
                                         Log.d(TAG, "json:" + responseString);
                                         JsonNode jsonNode = JacksonUtils.createJsonNode(responseString);
                                         int code = JacksonUtils.readInt(jsonNode, "code");
                                         if (code == 0) {
                                             // Code 0 carries data.userPortrait. An empty string
                                             // there shows the default avatar instead of loading
                                             // an image.
                                             String userLogo = JacksonUtils.readString(jsonNode, "data", "userPortrait");
                                             if (userLogo.equals("")) {
                                                 head.setImageDrawable(getResources().getDrawable(R.drawable.hk_head2x));
                                             } else {
                                                 ImageLoader.getInstance().displayImage(userLogo, head);
                                             }
                                         } else if (code == -2) {
                                             head.setImageDrawable(getResources().getDrawable(R.drawable.hk_head2x));
                                         } else {
                                             Toast.makeText(getActivity(), JacksonUtils.readString(jsonNode, "msg"), Toast.LENGTH_SHORT).show();
                                         }
                                     }
                                 } catch (Exception e) {
                                     Log.e(TAG, "个人信息异常：" + e, e);
                                 }
                             }

                             @Override
                             public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                 if (getActivity() != null) {
                                     Log.e(TAG, "个人信息异常：" + throwable, throwable);
                                     Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
                                 }
                             }
                         }

                        );
    }

    /**
     * EventBus calls this for each posted AppEventBus while the fragment is registered. A "logout"
     * message resets the avatar. Any other message reloads the avatar from the "userLogo" entry in
     * "userInfo", or shows the default image when that entry is empty.
     */
    public void onEvent(AppEventBus event) {
        Log.d(TAG, "event:" + event);
        if (event.getMsg().equals("logout")) {
            head.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hk_head2x));//恢复默认图片
        }else{
            SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            if (sp != null && !sp.getString("userLogo", "").equals("")) {
                ImageLoader.getInstance().displayImage(sp.getString("userLogo", ""), head);
            } else {
                head.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hk_head2x));//恢复默认图片
            }
        }
    }

    private void initData() {
        // Registered here, from onCreateView, and unregistered in onDestroyView.
        EventBus.getDefault().register(this);

        // The adapters are attached empty, so the grid and lists show nothing until their
        // responses arrive. IndustryGridAdapter reports a count of 0 while its list is null.
        gridAdapter = new IndustryGridAdapter();
        industryGrid.setAdapter(gridAdapter);
        reAdapter = new ListViewAdapter(getActivity());
        hotAdapter = new ListViewAdapter(getActivity());
        hotListview.setAdapter(hotAdapter);
        recommendListview.setAdapter(reAdapter);
        // Recommended rows go to itemClickListener, which indexes recommendList by the clicked
        // position.
        recommendListview.setOnItemClickListener(itemClickListener);
        // The grid fills only when this response has code 0. Other codes leave it empty, and
        // parse errors and failures are logged.
        AsyncHttpUtils.get("index.php?r=api/global/industrylist", null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "json==========" + responseString);
                try {
                    if (getActivity() != null) {
                        JsonNode jsonNode = JacksonUtils.createJsonNode(responseString);
                        int code = JacksonUtils.readInt(jsonNode, "code");
                        if (code == 0) {
                            //解析list
                            industryList = JacksonUtils.readArray(jsonNode, IndustryEntity.class, "data");
                            gridAdapter.setData(industryList);
                        }

                    }
                } catch (Exception e) {
                    Log.e(TAG, "行业分类异常：" + e, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "行业分类异常：" + throwable, throwable);
            }
        });

        //设置GridView水平间距
        int horizontalSpacing = (industryGrid.getMeasuredWidth()-getActivity().getResources().getDimensionPixelOffset(R.dimen.industryGridItemWidth)*4)/3;
        industryGrid.setHorizontalSpacing(horizontalSpacing);
    }

	private void initView(View view) {
		indexer = (PageIndexer) view.findViewById(R.id.pageIndexer);
		imgViewPager = (ViewPager) view.findViewById(R.id.imgViewPager);
		bottomIndexer = (PageIndexer) view.findViewById(R.id.bottompageIndexer);
		bottomViewPager = (ViewPager) view.findViewById(R.id.bottomViewPager);

		recommendMore = (TextView) view.findViewById(R.id.recommendMore);
		hotMore = (TextView) view.findViewById(R.id.hotMore);

		ad1 = (ImageView) view.findViewById(R.id.ad1);
		ad2 = (ImageView) view.findViewById(R.id.ad2);

		hotListview = (ListView) view.findViewById(R.id.hotListview);
		recommendListview = (ListView) view.findViewById(R.id.recommendListview);
		// The title bar controls are looked up inside the mainTop container rather than in the
		// whole layout.
		View topView = view.findViewById(R.id.mainTop);
		subTitle = (TextView) topView.findViewById(R.id.subTitle);
		search = (TextView) topView.findViewById(R.id.title);
		head = (ImageView) topView.findViewById(R.id.head);
		back = (ImageView) topView.findViewById(R.id.back);

		industryGrid = (GridView) view.findViewById(R.id.industryGrid);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title:
			FragmentContainerActivity.startActivity(this, SearchFragment.class, null);
			break;
		case R.id.back:
		// Back and the avatar both open the side menu. The cast means the host activity must be a
		// MainActivity.
		case R.id.head:
			((MainActivity) getActivity()).openMenu();
			break;
		case R.id.subTitle:
			// Started for a result so that onActivityResult can refresh the title after the user
			// chooses a location.
			FragmentContainerActivity.startActivityForResult(this, LocationFragment.class, null, LOCATION_CODE);
			break;
		case R.id.recommendMore:
			FragmentContainerActivity.startActivity(this, RecommendFragment.class, null);
			break;
		case R.id.hotMore:
			FragmentContainerActivity.startActivity(this, HotFragment.class, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case LOCATION_CODE:
			// Only checks that a result Intent exists. The city name itself is read from the
			// "name" entry in "userInfo", and an empty name leaves the title unchanged.
			if (data != null) {
                SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                if (!sp.getString("name", "").equals("")) {
					subTitle.setText(sp.getString("name", ""));
				}
            }
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Balances the register call in initData, so each onCreateView and onDestroyView pair
		// registers and unregisters once.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 刷新ui
	 */
	private void reFreshUI() {
		// Builds the top carousel from topImageList. It must be called only after topImageList is
		// set, because the list's size is read right away.
		if (getActivity() != null) {

			// Captured once, so the adapter callback below can tell the empty case apart without
			// reading the list again.
			final int count = topImageList.size();

			View.OnClickListener ontopImageItemClick = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // One listener serves every banner image, so the ad is chosen by currentItem
                    // (the page last selected) rather than by the clicked view.
                    String linkType = topImageList.get(currentItem).getLink_type();

                    // Link type "1" means the ad points at a company, whose detail is fetched and
                    // shown in CompanydetailFragment. Any other value, including null, opens
                    // ADDetailFragment with the ad's link.
                    if ("1".equals(linkType)) {
                        RequestParams params = new RequestParams();
                        // The dialog stays up while the request runs. It is cancelled on the
                        // success path, the parse-error path and the failure path.
                        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                        progressDialog.show();

                        params.put("company_id", topImageList.get(currentItem).getCompany_id());

                        AsyncHttpUtils.get("index.php?r=api/global/company-detail",
                                params,
                                new TextHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int i, Header[] headers, String responseString) {
                                        try {
                                            if (getActivity() != null) {
                                                JsonNode jsonNode = JacksonUtils.createJsonNode(responseString);
                                                int code = JacksonUtils.readInt(jsonNode, "code");
                                                Log.d(TAG, "公司详情：" + responseString);
                                                String msg = JacksonUtils.readString(jsonNode, "msg");
                                                // The detail object and collect_status sit side by
                                                // side under data. The status is copied into the
                                                // object before it goes into the bundle under
                                                // "dataExtra", so the detail screen gets both in one
                                                // Serializable.
                                                CompanyDetailEntity detailEntity = JacksonUtils.read(jsonNode, CompanyDetailEntity.class, "data", "company_detail");
                                                int status = JacksonUtils.readInt(jsonNode, "data", "collect_status");
                                                // Code 0 with no company_detail node is handled like
                                                // an error and shows the server's msg.
                                                if (code == 0 && detailEntity != null) {
                                                    Bundle bundle = new Bundle();
                                                    detailEntity.setCollect_status(status);
                                                    bundle.putSerializable("dataExtra", detailEntity);

                                                    FragmentContainerActivity.startActivity(HomeFragment.this, CompanydetailFragment.class, bundle);
                                                } else {
                                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                                }
                                                progressDialog.cancel();
                                            }
                                        } catch (Exception e) {
                                            progressDialog.cancel();
                                            Log.e(TAG, "公司详情异常：" + e, e);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                        progressDialog.cancel();
                                        Log.e(TAG, "公司详情异常：" + throwable, throwable);
                                        if (getActivity() != null) {
                                        }
                                    }
                                }
                        );
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("adurl", topImageList.get(currentItem).getaLink());
                        FragmentContainerActivity.startActivity(HomeFragment.this, ADDetailFragment.class, bundle);
                    }
                }
            };





			// onBannerReady binds each page's ImageView, using position directly as the index into
			// topImageList.
			BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(getActivity()) {
				@Override
				public void onBannerReady(int position, ImageView img) {
					// With no ads, the single placeholder page shows the launcher icon and gets no
					// click listener.
					if (count > 0) {
						String url = topImageList.get(position).getaCode();
						ImageLoader.getInstance().displayImage(url, img);
						img.setOnClickListener(ontopImageItemClick);
					} else {
						img.setBackgroundResource(R.drawable.ic_launcher);
					}
				}
			};

			int paddingHorizontal = dp2px(9.0f);
			// An empty ad list still yields one page and one indicator dot, so the pager and
			// indexer are never empty. For example, 3 ads give 3 dots and 0 ads give 1.
			if (count > 0) {
				indexer.generateViews(count, R.drawable.index_round, paddingHorizontal, 0, paddingHorizontal, 0);
				pagerAdapter.setCount(count, false);
			} else {
				indexer.generateViews(1, R.drawable.index_round, paddingHorizontal, 0, paddingHorizontal, 0);
				pagerAdapter.setCount(1, false);
			}
			pagerAdapter.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

			// Keeps the indicator dot and currentItem in step with whichever page becomes
			// selected, whether by swipe, dot tap or the slideshow.
			imgViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					indexer.updateSelected(position);
					currentItem = position;
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {
					switch (state) {
					// At rest, a pager on its last page jumps to page 0, and one on page 0 jumps
					// to the last page. This happens only when the last state before IDLE was
					// DRAGGING rather than SETTLING. With a single page, index 0 is also the last
					// index, so setCurrentItem(0) leaves the pager where it is.
					case ViewPager.SCROLL_STATE_IDLE:// 什么都没做就停了
					// 设置图片滚动状态
						if (imgViewPager.getCurrentItem() == imgViewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
							imgViewPager.setCurrentItem(0);
						} else if (imgViewPager.getCurrentItem() == 0 && !isAutoPlay) {
							imgViewPager.setCurrentItem(imgViewPager.getAdapter().getCount() - 1);
						}
						break;
					case ViewPager.SCROLL_STATE_DRAGGING:// 正在滚动
						isAutoPlay = false;
						break;
					case ViewPager.SCROLL_STATE_SETTLING:// 滑动结束，即自动播放
						isAutoPlay = true;
						break;
					default:
						break;
					}
				}
			});

			// Tapping an indicator dot moves the pager to that page, which in turn fires
			// onPageSelected.
			indexer.setPageClickListener(new PageIndexer.PageClickListener() {
				@Override
				public void onPageClick(int pageIndex) {
					imgViewPager.setCurrentItem(pageIndex);
				}
			});

			// The adapter is set last, after its count, its scale type and the listeners are in
			// place.
			imgViewPager.setAdapter(pagerAdapter);
		}
	}

	/**
	 * 获取首页数据
	 */
	private void getHomePageData() {

		// Sends the coordinates that MyLocationListener saved under "longtitude" and "latitude".
		// Both are empty strings if no fix has been stored yet.
		SharedPreferences preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		RequestParams params = new RequestParams();

		params.put("longitude", preferences.getString("longtitude", ""));
		params.put("latitude", preferences.getString("latitude", ""));

		AsyncHttpUtils.get("index.php?r=api/global/index-content", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					if (getActivity() != null) {
						Log.d(TAG, "json:" + responseString);
						JsonNode jsonNode = JacksonUtils.createJsonNode(responseString);
						int code = JacksonUtils.readInt(jsonNode, "code");
						String msg = JacksonUtils.readString(jsonNode, "msg");
						if (code == 0) {
							// 解析出对象
							PositionEntity positionEntity = JacksonUtils.read(jsonNode, PositionEntity.class, "data", "position");
                            // 未选城市时标题显示定位城市
							if (preferences.getString("name", "").equals("")) {
								subTitle.setText(positionEntity.getCity());
							} else {
								subTitle.setText(preferences.getString("name", ""));
							}
								
							// 解析list
							recommendList = JacksonUtils.readArray(jsonNode, MyFoucusEntity.class, "data", "recommend_companys");
							// Sets the list height to one ItemHeigth per row, so every row is laid
							// out at once. For example, 4 companies with an 80 px item height give
							// 320 px, and an empty list gets height 0.
							int recommendListsize = recommendList.size();
							// 设置listview的高度
							ViewGroup.LayoutParams recommendListsizeparams = recommendListview.getLayoutParams();
							recommendListsizeparams.height = getActivity().getResources().getDimensionPixelOffset(
									R.dimen.ItemHeigth)
									* recommendListsize;
							recommendListview.setLayoutParams(recommendListsizeparams);
							reAdapter.setData(recommendList);
							// 热点listview
							hotList = JacksonUtils.readArray(jsonNode, MyFoucusEntity.class, "data", "hot_companys");
							int hotListsize = hotList.size();
							// 设置listview的高度
							ViewGroup.LayoutParams params = hotListview.getLayoutParams();
							params.height = getActivity().getResources().getDimensionPixelOffset(R.dimen.ItemHeigth)
									* hotListsize;
							hotListview.setLayoutParams(params);
							hotAdapter.setData(hotList);

							// 设置上部ViewPager
							topImageList = JacksonUtils.readArray(jsonNode, AdEntity.class, "data", "adver", "app_home_page_advert_big");
							bottomImagList = JacksonUtils.readArray(jsonNode, AdEntity.class, "data", "adver", "app_home_page_adevert_bottom");
							// Both banner lists are read before either refresh. Then
							// reFreshBottomUI starts the slideshow, which needs bottomImagList to
							// decide whether to schedule the bottom slide.
							reFreshUI();
							reFreshBottomUI();
							// 设置前两个小图广告
							midImagList = JacksonUtils.readArray(jsonNode, AdEntity.class, "data", "adver", "app_home_page_advert_small");
							// The two small images are set only when the response carries at least
							// two small ads; with fewer, ad1 and ad2 keep what the layout gives
							// them.
							if (midImagList != null && midImagList.size() > 1) {
								ImageLoader.getInstance().displayImage(midImagList.get(0).getaCode(), ad1);
								ImageLoader.getInstance().displayImage(midImagList.get(1).getaCode(), ad2);
							}

						}
						Log.d(TAG, "json:" + responseString);
					} 
				} catch (Exception e) {
					Log.e(TAG, "异常：" + e, e);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (getActivity() != null) {
					Log.e(TAG, "异常：" + throwable, throwable);
					Toast.makeText(getActivity(), "数据加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	private View.OnClickListener middleAdClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The tag says which small ad was tapped. midImagList is null until a code-0 response
			// arrives, and a tap before then does nothing.
			int position = Integer.parseInt(v.getTag().toString());
			Log.d(TAG, "position:" + position);
			if (midImagList != null) {
				String linkType = midImagList.get(position).getLink_type();
				// Same split as the banners: link type "1" fetches company-detail and opens
				// CompanydetailFragment, and anything else opens ADDetailFragment with the ad
				// link.
				if ("1".equals(linkType)) {
                    RequestParams params = new RequestParams();
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("正在加载...");
                    progressDialog.show();

                    params.put("company_id", midImagList.get(position).getCompany_id());

					AsyncHttpUtils.get("index.php?r=api/global/company-detail",
                                     params,
                                     new TextHttpResponseHandler() {
                                         @Override
                                         public void onSuccess(int i, Header[] headers, String responseString) {
                                             try {
                                                 if (getActivity() != null) {
                                                     JsonNode jsonNode = JacksonUtils.createJsonNode(responseString);
                                                     int code = JacksonUtils.readInt(jsonNode, "code");
                                                     Log.d(TAG, "公司详情：" + responseString);
                                                     String msg = JacksonUtils.readString(jsonNode, "msg");
                                                     CompanyDetailEntity detailEntity = JacksonUtils.read(jsonNode, CompanyDetailEntity.class, "data", "company_detail");
                                                     int status = JacksonUtils.readInt(jsonNode, "data", "collect_status");
                                                     if (code == 0 && detailEntity != null) {
                                                         Bundle bundle = new Bundle();
                                                         detailEntity.setCollect_status(status);
                                                         bundle.putSerializable("dataExtra", detailEntity);

                                                         FragmentContainerActivity.startActivity(HomeFragment.this, CompanydetailFragment.class, bundle);
                                                     } else {
                                                         Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                                     }
                                                     progressDialog.cancel();
                                                 }
                                             } catch (Exception e) {
                                                 progressDialog.cancel();
                                                 Log.e(TAG, "公司详情异常：" + e, e);
                                             }
                                         }

                                         @Override
                                         public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                             progressDialog.cancel();
                                             Log.e(TAG, "公司详情异常：" + throwable, throwable);
                                             if (getActivity() != null) {
                                             }
                                         }
                                     }

                                    );
				} else {
					Log.d(TAG, "midAdUrl:" + midImagList.get(position).getaLink());
					Bundle bundle = new Bundle();
					bundle.putString("adurl", midImagList.get(position).getaLink());
					FragmentContainerActivity.startActivity(HomeFragment.this, ADDetailFragment.class, bundle);
				}
			}
		}
	};

	/**
	 * 设置热门item点击
	 */
	private AdapterView.OnItemClickListener hotItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // position is the clicked row and indexes hotList directly, the same list the latest
            // index-content response gave to hotAdapter.
            RequestParams params = new RequestParams();

            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("正在加载...");
            progressDialog.show();
            params.put("company_id", hotList.get(position).getCompany_id());

            AsyncHttpUtils.get("index.php?r=api/global/company-detail",
                               params,
                               new TextHttpResponseHandler() {
                                   @Override
                                   public void onSuccess(int i, Header[] headers, String responseString) {
                                       try {
                                           if (getActivity() != null) {
                                               JsonNode jsonNode = JacksonUtils.createJsonNode(responseString);
                                               int code = JacksonUtils.readInt(jsonNode, "code");
                                               Log.d(TAG, "公司详情：" + responseString);
                                               String msg = JacksonUtils.readString(jsonNode, "msg");
                                               CompanyDetailEntity detailEntity = JacksonUtils.read(jsonNode, CompanyDetailEntity.class, "data", "company_detail");
                                               int status = JacksonUtils.readInt(jsonNode, "data", "collect_status");
                                               if (code == 0 && detailEntity != null) {
                                                   Bundle bundle = new Bundle();
                                                   detailEntity.setCollect_status(status);
                                                   bundle.putSerializable("dataExtra", detailEntity);

                                                   FragmentContainerActivity.startActivity(HomeFragment.this, CompanydetailFragment.class, bundle);
                                               } else {
                                                   Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                               }
                                               progressDialog.cancel();
                                           }
                                       } catch (Exception e) {
                                           progressDialog.cancel();
                                           Log.e(TAG, "公司详情异常：" + e, e);
                                       }
                                   }

                                   @Override
                                   public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                       progressDialog.cancel();
                                       Log.e(TAG, "公司详情异常：" + throwable, throwable);
                                       if (getActivity() != null) {
                                       }
                                   }
                               }

                              );
		}
	};

	/**
	 * 设置行业分类item点击
	 */
	private AdapterView.OnItemClickListener industryItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The finance screen gets the industry's name as its title and the industry's id, plus
			// the saved city id and coordinates from "userInfo". The keys "longtitude" and
			// "latitude" match how MyLocationListener wrote them.
			Bundle bundle = new Bundle();

            SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);

			bundle.putString("title", industryList.get(position).getiName());
            bundle.putString("cId", sp.getString("cId", ""));
			bundle.putString("iId", industryList.get(position).getiId());
            bundle.putString("longtitude", sp.getString("longtitude", ""));
            bundle.putString("latitude", sp.getString("latitude", ""));

			FragmentContainerActivity.startActivity(HomeFragment.this, FinacialFragment.class, bundle);
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Same company-detail flow as the hot list, but it indexes recommendList with the
            // clicked position.
            RequestParams params = new RequestParams();

            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("正在加载...");
            progressDialog.show();

            params.put("company_id", recommendList.get(position).getCompany_id());

            AsyncHttpUtils.get("index.php?r=api/global/company-detail",
                             params,
                             new TextHttpResponseHandler() {
                                 @Override
                                 public void onSuccess(int i, Header[] headers, String responseString) {
                                     try {
                                         if (getActivity() != null) {
                                             JsonNode jsonNode = JacksonUtils.createJsonNode(responseString);
                                             int code = JacksonUtils.readInt(jsonNode, "code");
                                             Log.d(TAG, "公司详情：" + responseString);
                                             String msg = JacksonUtils.readString(jsonNode, "msg");
                                             CompanyDetailEntity detailEntity = JacksonUtils.read(jsonNode, CompanyDetailEntity.class, "data", "company_detail");
                                             int status = JacksonUtils.readInt(jsonNode, "data", "collect_status");
                                             if (code == 0 && detailEntity != null) {
                                                 Bundle bundle = new Bundle();
                                                 detailEntity.setCollect_status(status);
                                                 bundle.putSerializable("dataExtra", detailEntity);

                                                 FragmentContainerActivity.startActivity(HomeFragment.this, CompanydetailFragment.class, bundle);
                                             } else {
                                                 Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                             }
                                             progressDialog.cancel();
                                         }
                                     } catch (Exception e) {
                                         progressDialog.cancel();
                                         Log.e(TAG, "公司详情异常：" + e, e);
                                     }
                                 }

                                 @Override
                                 public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                     progressDialog.cancel();
                                     Log.e(TAG, "公司详情异常：" + throwable, throwable);
                                     if (getActivity() != null) {
                                     }
                                 }
                             }

                            );
		}
	};

	/**
	 * Caches a grid cell's two child views in the cell's tag, so a recycled cell is rebound
	 * without searching its view tree again.
	 */
	class HolderView {

		private ImageView gridImage;
		private TextView gridContent;
	}

	/**
	 * 行业分类适配器
	 */
	private class IndustryGridAdapter extends BaseAdapter {
		/**
		 * Holds the list last passed to setData. It is the same list as industryList, which
		 * industryItemClickListener indexes by position.
		 */
		private List<IndustryEntity> mList;
		/**
		 * Created when the adapter is constructed, which happens in initData while the fragment
		 * has an activity.
		 */
		private LayoutInflater inflater = LayoutInflater.from(getActivity());
		private Bitmap bm;

		public IndustryGridAdapter() {
		}

		public void setData(List<IndustryEntity> list) {
			mList = list;
			// Replacing the list and notifying makes the grid rebuild its cells from the new
			// entries.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are not exposed through the adapter; click handling reads industryList
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			// A new cell and holder are created only when no recycled view is offered. Otherwise
			// the holder comes from the tag set here.
			if (convertView == null) {
				holderView = new HolderView();
				convertView = inflater.inflate(R.layout.homepage_industry_griditemlayout, null);
				holderView.gridImage = (ImageView) convertView.findViewById(R.id.gridImage);
				holderView.gridContent = (TextView) convertView.findViewById(R.id.gridContent);
				convertView.setTag(holderView);

			} else {
				holderView = (HolderView) convertView.getTag();
			}

			holderView.gridImage.setTag(position);
			holderView.gridContent.setText(mList.get(position).getiName());

			// The logo is requested on every bind, so a recycled cell gets the image for its new
			// position.
			ImageLoader.getInstance().displayImage(mList.get(position).getiLogo(), holderView.gridImage);

			return convertView;
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// 当Activity不可见的时候停止切换
		try {
			// Stops both slide tasks while the fragment is not visible. If no slideshow has
			// started yet, the field is null and the resulting exception is caught by the empty
			// catch.
			scheduledExecutorService.shutdown();
			if(bottomExecutorService!=null){
				bottomExecutorService.shutdown();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts the slideshow again that onStop shut down.
		if (scheduledExecutorService != null && scheduledExecutorService.isShutdown()) {
			startImagesPlay();
		}
	}

	/**
	 * 轮播切换图片
	 */
	private void startImagesPlay() {
		// Each call makes a new single-thread executor, so the top and bottom slide tasks take
		// turns on the same background thread.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 每四秒钟切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowThread(), 0, 4, TimeUnit.SECONDS);
		// The bottom task is scheduled only for a non-empty list, since SlideBottomShowThread
		// divides by its size.
		if(bottomImagList!=null&&bottomImagList.size()>0){
			scheduledExecutorService.scheduleAtFixedRate(new SlideBottomShowThread(), 0, 4, TimeUnit.SECONDS);
		}
	}

	/**
	 * 切换图片线程
	 * 
	 */
	private class SlideShowThread implements Runnable {

		@Override
		public void run() {
			// Advances the index on the executor thread and wraps at the end; with 3 ads, 2
			// becomes (2 + 1) % 3 = 0. The page change itself is left to handler, because the
			// ViewPager has to be changed on the thread that owns it.
			currentItem = (currentItem + 1) % topImageList.size();
			handler.obtainMessage().sendToTarget(); // 通过Handler切换图片

		}
	}

	/**
	 * 切换图片线程
	 * 
	 */
	private class SlideBottomShowThread implements Runnable {

		@Override
		public void run() {
			// Works like the top slide on the bottom list; with 2 ads the index goes 0, 1, 0.
			bottomCurrentItem = (bottomCurrentItem + 1) % bottomImagList.size();
			bottomHandler.obtainMessage().sendToTarget(); // 通过Handler切换图片
		}
	}
	
	/**
	 * Ignores the message's contents. Each message moves bottomViewPager to bottomCurrentItem as
	 * it stands when handled, on the looper of the thread that constructed the fragment.
	 */
	private Handler bottomHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			bottomViewPager.setCurrentItem(bottomCurrentItem);
		}
	};

	/**
	 * Top counterpart of bottomHandler: each message sets imgViewPager to the current value of
	 * currentItem.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			imgViewPager.setCurrentItem(currentItem);
		}
	};

	private int dp2px(float dpValue) {
		// Multiplies by the display density and adds 0.5 before truncating, which rounds to the
		// nearest pixel. For 9 dp, density 1.5 gives 13.5 + 0.5 = 14 px, and density 3.0 gives
		// 27.5, truncated to 27.
		final float scale = this.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 获取当前地址监听
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// A null fix only shows a toast; nothing is saved and no index-content request is
			// made.
			if (bdLocation == null) {
				Toast.makeText(getActivity(), "定位失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				myLontitude = bdLocation.getLongitude();
				myLattitude = bdLocation.getLatitude();
				if (getActivity() != null) {
                    SharedPreferences preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					// The doubles are turned into strings by concatenation before storing, since
					// the readers use getString. The request below sends the numeric values
					// directly.
					preferences.edit().putString("longtitude", myLontitude + "").putString("latitude", myLattitude + "").commit();

                    RequestParams params = new RequestParams();

                    params.put("longitude", bdLocation.getLongitude());
                    params.put("latitude", bdLocation.getLatitude());

					AsyncHttpUtils.get("index.php?r=api/global/index-content", params, new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							try {
								if (getActivity() != null) {

									Log.d(TAG, "json:" + responseString);
									JsonNode jsonNode = JacksonUtils.createJsonNode(responseString);
									int code = JacksonUtils.readInt(jsonNode, "code");

									String msg = JacksonUtils.readString(jsonNode, "msg");
									if (code == 0) {
										// 解析出对象
										PositionEntity positionEntity = JacksonUtils.read(jsonNode, PositionEntity.class,
												"data", "position");

                                        // The located city id becomes "cId" only when none is
                                        // stored yet, while "myLocation" and "myLocationID" are
                                        // overwritten with every fix.
                                        if (preferences.getString("cId", "").equals("")) {
                                            preferences.edit().putString("cId", positionEntity.getCity_id()).commit();
                                        }
                                        preferences.edit().putString("myLocation", positionEntity.getCity()).commit();
                                        preferences.edit().putString("myLocationID", positionEntity.getCity_id()).commit();
                                        // When no city name is stored, the located city is shown
                                        // and also saved as "name", so later reads of "name" in
                                        // onActivityResult and getHomePageData find it set.
                                        if (preferences.getString("name", "").equals("")) {
											subTitle.setText(positionEntity.getCity());
                                            preferences.edit().putString("name", positionEntity.getCity()).commit();
                                        } else {
											subTitle.setText(preferences.getString("name", ""));
                                        }

										// 解析list
										recommendList = JacksonUtils.readArray(jsonNode, MyFoucusEntity.class, "data",
												"recommend_companys");
										// Same per-row height rule as in getHomePageData, applied
										// before the adapter receives the list.
										int recommendListsize = recommendList.size();
										// 设置listview的高度
										ViewGroup.LayoutParams recommendListsizeparams = recommendListview
												.getLayoutParams();
										recommendListsizeparams.height = getActivity().getResources()
												.getDimensionPixelOffset(R.dimen.ItemHeigth)
												* recommendListsize;
										recommendListview.setLayoutParams(recommendListsizeparams);
										reAdapter.setData(recommendList);
										// 热点listview
										hotList = JacksonUtils.readArray(jsonNode, MyFoucusEntity.class, "data",
												"hot_companys");
										int hotListsize = hotList.size();
										// 设置listview的高度
										ViewGroup.LayoutParams params = hotListview.getLayoutParams();
										params.height = getActivity().getResources().getDimensionPixelOffset(
												R.dimen.ItemHeigth)
												* hotListsize;
										hotListview.setLayoutParams(params);
										hotAdapter.setData(hotList);

										// 设置前两个小图广告
										midImagList = JacksonUtils.readArray(jsonNode, AdEntity.class, "data",
												"adver", "app_home_page_advert_small");
										Log.d(TAG, "small===============" + String.valueOf(midImagList));
										if (midImagList != null && midImagList.size() > 1) {
											ImageLoader.getInstance().displayImage(midImagList.get(0).getaCode(), ad1);
											ImageLoader.getInstance().displayImage(midImagList.get(1).getaCode(), ad2);
										}

										// 设置上部ViewPager
										topImageList = JacksonUtils.readArray(jsonNode, AdEntity.class, "data",
												"adver", "app_home_page_advert_big");
										// Here the top carousel is rebuilt before the bottom list
										// is parsed. reFreshBottomUI then rebuilds the bottom
										// carousel and starts the slideshow with both lists in
										// place.
										reFreshUI();
										// 底部轮播
										bottomImagList = JacksonUtils.readArray(jsonNode, AdEntity.class, "data",
												"adver", "app_home_page_adevert_bottom");
										reFreshBottomUI();

									}
									Log.d(TAG, "json:" + responseString);
								}
							} catch (Exception e) {
								Log.e(TAG, "异常：" + e, e);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            if (getActivity() != null) {
								Log.e(TAG, "异常：" + throwable, throwable);
								Toast.makeText(getActivity(), "数据加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
							}

						}
					});
				}
			}
		}
	}

	private void showLocation() {
        // Registers the listener, then requests a single fix, passing 30 * 1000L (30,000 ms). The
        // result arrives in MyLocationListener.onReceiveLocation.
        BaiduOneshotLocator.registerLocationListener(locationListener);
        BaiduOneshotLocator.requestLocation(locationListener, 30 * 1000L);
	}

	private void reFreshBottomUI() {
		// Bottom counterpart of reFreshUI, built the same way from bottomImagList with
		// bottomIndexer and bottomViewPager. It must run after bottomImagList is set.
		if (getActivity() != null) {

			final int count = bottomImagList.size();

			View.OnClickListener onbottomImageItemClick = new View.OnClickListener() {

				@Override
                public void onClick(View v) {

                    // As with the top banner, the shared listener picks the ad by
                    // bottomCurrentItem (the page last selected), not by the clicked view.
                    String linkType = bottomImagList.get(bottomCurrentItem).getLink_type();

                    if ("1".equals(linkType)) {
                        RequestParams params = new RequestParams();
                        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                        progressDialog.show();

                        params.put("company_id", bottomImagList.get(bottomCurrentItem).getCompany_id());

                        AsyncHttpUtils.get("index.php?r=api/global/company-detail",
                                params,
                                new TextHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int i, Header[] headers, String responseString) {
                                        try {
                                            if (getActivity() != null) {
                                                JsonNode jsonNode = JacksonUtils.createJsonNode(responseString);
                                                int code = JacksonUtils.readInt(jsonNode, "code");
                                                Log.d(TAG, "公司详情：" + responseString);
                                                String msg = JacksonUtils.readString(jsonNode, "msg");
                                                CompanyDetailEntity detailEntity = JacksonUtils.read(jsonNode, CompanyDetailEntity.class, "data", "company_detail");
                                                int status = JacksonUtils.readInt(jsonNode, "data", "collect_status");
                                                if (code == 0 && detailEntity != null) {
                                                    Bundle bundle = new Bundle();
                                                    detailEntity.setCollect_status(status);
                                                    bundle.putSerializable("dataExtra", detailEntity);

                                                    FragmentContainerActivity.startActivity(HomeFragment.this, CompanydetailFragment.class, bundle);
                                                } else {
                                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                                }
                                                progressDialog.cancel();
                                            }
                                        } catch (Exception e) {
                                            progressDialog.cancel();
                                            Log.e(TAG, "公司详情异常：" + e, e);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                        progressDialog.cancel();
                                        Log.e(TAG, "公司详情异常：" + throwable, throwable);
                                        if (getActivity() != null) {
                                        }
                                    }
                                }

                                );
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("adurl", bottomImagList.get(bottomCurrentItem).getaLink());
                        FragmentContainerActivity.startActivity(HomeFragment.this, ADDetailFragment.class, bundle);
                    }
                }
			};
			
			BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(getActivity()) {

                @Override
                public void onBannerReady(int position, ImageView img) {
                    if (count > 0) {
                        String url = bottomImagList.get(position).getaCode();
                        ImageLoader.getInstance().displayImage(url, img);
                        img.setOnClickListener(onbottomImageItemClick);
                    } else {
                        img.setBackgroundResource(R.drawable.ic_launcher);
                    }
                }
			};

			int paddingHorizontal = dp2px(9.0f);
			// Same rule as the top carousel: an empty list still yields one placeholder page and
			// one dot.
			if (count > 0) {
				bottomIndexer.generateViews(count, R.drawable.index_round, paddingHorizontal, 0, paddingHorizontal, 0);
				pagerAdapter.setCount(count, false);
			} else {
				bottomIndexer.generateViews(1, R.drawable.index_round, paddingHorizontal, 0, paddingHorizontal, 0);
				pagerAdapter.setCount(1, false);
			}
			pagerAdapter.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

			bottomViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					bottomIndexer.updateSelected(position);
					bottomCurrentItem=position;
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {
					switch (state) {
					// Same wrap-around as the top pager, gated by isBottomAutoPlay.
					case ViewPager.SCROLL_STATE_IDLE:// 什么都没做就停了
					// 设置图片滚动状态
						if (bottomViewPager.getCurrentItem() == bottomViewPager.getAdapter().getCount() - 1 && !isBottomAutoPlay) {
							bottomViewPager.setCurrentItem(0);
						} else if (bottomViewPager.getCurrentItem() == 0 && !isBottomAutoPlay) {
							bottomViewPager.setCurrentItem(bottomViewPager.getAdapter().getCount() - 1);
						}
						break;
					case ViewPager.SCROLL_STATE_DRAGGING:// 正在滚动
						isBottomAutoPlay = false;
						break;
					case ViewPager.SCROLL_STATE_SETTLING:// 滑动结束，即自动播放
						isBottomAutoPlay = true;
						break;
					default:
						break;
					}
				}
			});
			
			bottomIndexer.setPageClickListener(new PageIndexer.PageClickListener() {
				@Override
				public void onPageClick(int pageIndex) {
					bottomViewPager.setCurrentItem(pageIndex);
				}
			});
			

			bottomViewPager.setAdapter(pagerAdapter);
			// Starting the slideshow here means auto-advance begins only after a code-0
			// index-content response has built the bottom carousel. The top carousel is refreshed
			// earlier in the same handler, so both pagers have adapters by then.
			startImagesPlay();
		}
	}
}
