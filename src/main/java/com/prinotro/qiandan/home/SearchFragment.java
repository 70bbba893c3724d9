/*
 * Runs a company keyword search screen with three sources: a grid of hot keywords fetched from the
 * server, a list of past keywords read from a local database, and a pull-to-refresh list of paged
 * company results. onCreateView binds the views, then initData creates the adapters and starts the
 * hot-keyword request, then setClick attaches the listeners. The search button, a hot keyword, a
 * history row and pulling down all set page to 1 and call getSearchResult with isPull true, so
 * results replace the list; pulling up keeps page and appends. The request callback, the result
 * adapter and the company click listener share searchCompanyList and page, and the click listener
 * opens a detail screen after a second request.
 */
package com.prinotro.qiandan.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.modle.CompanyDetailEntity;
import com.prinotro.qiandan.modle.MyFoucusEntity2;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.DBOUtil;
import com.prinotro.qiandan.util.FragmentContainerActivity;
import com.prinotro.qiandan.util.JacksonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

import org.apache.http.Header;

public class SearchFragment extends BaseFragment {

	private static final String TAG = SearchFragment.class.getSimpleName();
	private ImageView back;
	private TextView subTitle;
	private EditText title;
	private GridView searchGrid;
	private PullToRefreshListView searchCompanyListView;
	private ListView searchHistoryListView;
	private SearchListAdapter searchCompanyAdapter;
	private ListAdapter searchHistoryAdapter;
	private SearchGridAdapter gridAdapter;
	private View footView;
	private DBOUtil dboUtil;
	/**
	 * The history adapter holds this same list instance, so clearing it in place and then calling
	 * setData empties the visible history; with no header rows, the footer row's position equals
	 * its size.
	 */
	private List<String> searchHistotryList;
	private List<String> hotSearchList;
	/**
	 * Rows that the company click listener indexes; after each response it points at the adapter's
	 * list, so click positions match the rows on screen.
	 */
	private List<MyFoucusEntity2> searchCompanyList;
	private RelativeLayout noView;
	private RelativeLayout yesView;
	private TextView tips;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.homepage_searchfragment_layout,
				container, false);
		initUi(view);//初始化
		initData();//加载数据
		setClick();
		return view;
	}

	/**
	 * Requests one page of companies for searchContent, using the page field; isPull true replaces
	 * the shown rows and false appends them. An empty keyword only shows a toast and ends any
	 * running refresh animation, so the list is not left spinning.
	 */
	private void getSearchResult(final String searchContent,
			final boolean isPull) {
		if (!searchContent.equals("") && searchContent.length() != 0) {

			final ProgressDialog progressDialog = new ProgressDialog(
					getActivity());
			progressDialog.setMessage("正在搜索...");
			progressDialog.show();

			SharedPreferences sp = getActivity().getSharedPreferences(
					"userInfo", Context.MODE_PRIVATE);
			// The trimmed typed text goes to the history database before the request is sent,
			// whatever the request's outcome.
			dboUtil.insertSearch(title.getText().toString().trim());
			RequestParams params = new RequestParams();
			Log.d(TAG, "cityId:" + sp.getString("cId", ""));
			// City and coordinates come from the userInfo preferences; a missing key is sent as an
			// empty string.
			params.put("city_id", sp.getString("cId", ""));
			params.put("keyword", searchContent);
			params.put("sort", 0);
			params.put("page", page);
			params.put("longitude", sp.getString("longtitude", "")); // 经度
			params.put("latitude", sp.getString("latitude", "")); // 纬度
			AsyncHttpUtils.get("index.php?r=api/search/search-company", params,
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							try {
								// The callback can arrive after the fragment has left its
								// activity; in that case no view is touched.
								if (getActivity() != null) {
									Log.d(TAG, "json===:" + content);
									JsonNode jsonNode = JacksonUtils
											.createJsonNode(content);
									int code = JacksonUtils.readInt(jsonNode,
											"code");

									if (code == 0) {

										// Reads the array at data.companies; any code other than 0
										// leaves the list and the view visibility as they were.
										searchCompanyList = JacksonUtils
												.readArray(jsonNode,
														MyFoucusEntity2.class,
														"data", "companies");
										Log.d(TAG, "searchCompanyList===:"
												+ String
														.valueOf(searchCompanyList));
										if (searchCompanyList == null
												|| searchCompanyList.size() == 0) {
											// Page is still 1 only while this search has shown no
											// rows. An empty later page leaves the rows loaded on
											// screen rather than switching to the no-results view.
											if (page == 1) {
												noView.setVisibility(View.VISIBLE);
												searchCompanyListView
														.setVisibility(View.INVISIBLE);
											}
											// Clicks index the rows the adapter still shows.
											searchCompanyList = searchCompanyAdapter.mList;
										} else {
											searchCompanyListView
													.setVisibility(View.VISIBLE);
											noView.setVisibility(View.GONE);
											searchHistoryListView
													.setVisibility(View.GONE);

											if (searchCompanyList != null
													&& searchCompanyList.size() != 0) {
												// Advances only after a non-empty page, so a pull-up
												// that returns nothing asks for the same page again
												// next time. Example: a new search loads page 1 and
												// page becomes 2; a pull-up then requests 2, appends
												// it, and page becomes 3.
												page++;
											}
											searchCompanyAdapter
													.setData(searchCompanyList,
															isPull);
										}

										yesView.setVisibility(View.GONE);
										tips.setVisibility(View.GONE);
										searchHistoryListView
												.setVisibility(View.GONE);
									}
									// Ends the pull-to-refresh animation on every path that
									// reaches here, including non-zero codes.
									searchCompanyListView.onRefreshComplete();
									progressDialog.cancel();
								}
							} catch (Exception e) {
								Log.e(TAG, "搜索公司异常：" + e, e);
								progressDialog.cancel();
								searchCompanyListView.onRefreshComplete();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							progressDialog.cancel();
							searchCompanyListView.onRefreshComplete();

						}
					});
		} else {
			Toast.makeText(getActivity(), "请输入关键字再搜索", Toast.LENGTH_SHORT)
					.show();
			searchCompanyListView.onRefreshComplete();
		}

	}

	private void setClick() {
		searchCompanyListView
				.setOnItemClickListener(companyDetailClickListener);
		searchGrid.setOnItemClickListener(gridItemClickListener);

		subTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Starts a fresh search from page 1 with the trimmed text, replacing any rows
				// shown.
				if (!title.getText().equals("")
						&& title.getText().length() != 0) {
					page = 1;
					getSearchResult(title.getText().toString().trim(), true);
				} else {
					Toast.makeText(getActivity(), "请输入关键字再搜索",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();

			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		searchCompanyListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling down restarts at page 1 and replaces the rows.
						page = 1;
						getSearchResult(title.getText().toString().trim(), true);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling up sends the current page value, which the last non-empty
						// response already advanced, and appends the result.
						getSearchResult(title.getText().toString().trim(), false);
					}
				});

		searchHistoryListView.setOnItemClickListener(historyItemClickListener);
	}

	/**
	 * Uses the views bound in initUi, so it must run after it; it also creates dboUtil, which
	 * getSearchResult and the history listener depend on.
	 */
	private void initData() {
		searchCompanyAdapter = new SearchListAdapter();
		searchHistoryAdapter = new ListAdapter();
		searchCompanyListView.setAdapter(searchCompanyAdapter);
		searchHistoryListView.setAdapter(searchHistoryAdapter);
		dboUtil = new DBOUtil(getActivity());
		gridAdapter = new SearchGridAdapter();
		searchGrid.setAdapter(gridAdapter);

		searchCompanyListView.setMode(PullToRefreshBase.Mode.BOTH);
		// getLoadingLayoutProxy(false, true) addresses only the end (pull-up) loading layout, so
		// these labels apply to loading more while the top keeps the library defaults.
		searchCompanyListView
				.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("放开以刷新");
		searchCompanyListView
				.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载更多");

		// Hot keywords are requested once per view creation; on failure the grid stays empty,
		// because getCount returns 0 while its list is null.
		AsyncHttpUtils.get("index.php?r=api/search/get-hotkeyword", null,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						try {
							if (null != getActivity()) {
								Log.d(TAG, "json:" + content);
								JsonNode jsonNode = JacksonUtils
										.createJsonNode(content);
								int code = JacksonUtils.readInt(jsonNode,
										"code");

								if (code == 0) {
									hotSearchList = JacksonUtils.readArray(
											jsonNode, String.class, "data",
											"hot_keyword");
									Log.d(TAG,
											"hotSearchList:"
													+ String.valueOf(hotSearchList));

									gridAdapter.setData(hotSearchList);
								}
							}

						} catch (Exception e) {
							Log.e(TAG, "热门搜索异常：" + e, e);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}
				});

		// History is read from the local database on this thread; the clear-all footer is added
		// only when there is at least one entry.
		searchHistotryList = dboUtil.selectCompanyName();

		if (searchHistotryList != null && searchHistotryList.size() != 0) {
			searchHistoryAdapter.setData(searchHistotryList);
			searchHistoryListView.addFooterView(footView);

		}
		Log.d(TAG, "history:" + searchHistotryList.size());
	}

	private void initUi(View view) {
		View topView = view.findViewById(R.id.searchTop);
		back = (ImageView) topView.findViewById(R.id.back);
		title = (EditText) topView.findViewById(R.id.title);
		subTitle = (TextView) topView.findViewById(R.id.subTitle);
		searchGrid = (GridView) view.findViewById(R.id.searchGrid);
		searchCompanyListView = (PullToRefreshListView) view
				.findViewById(R.id.searchCompanyListView);
		searchHistoryListView = (ListView) view
				.findViewById(R.id.searchHistoryListView);
		footView = LayoutInflater.from(getActivity()).inflate(
				R.layout.location_historybottom_layout, null);
		noView = (RelativeLayout) view.findViewById(R.id.noView);
		yesView = (RelativeLayout) view.findViewById(R.id.yesView);
		tips = (TextView) view.findViewById(R.id.tips);
	}

	/**
	 * Shows hot keywords as text cells; getItem returns null, so the grid click listener reads
	 * hotSearchList by position instead.
	 */
	private class SearchGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<String> mList;

		public SearchGridAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		public void setData(List<String> list) {
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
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
			String content = mList.get(position);
			HolderView holderView;
			if (convertView == null) {
				holderView = new HolderView();
				convertView = inflater.inflate(
						R.layout.homepage_searchfragment_griditemlayout, null);
				holderView.gridText = (TextView) convertView
						.findViewById(R.id.gridText);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			// Gives each cell a third of the grid's measured width after subtracting three
			// offsets. Example: a 720 px grid with a 12 px offset gives (720 - 36) / 3 = 228 px.
			int wide = (searchGrid.getMeasuredWidth() - getActivity()
					.getResources().getDimensionPixelOffset(
							R.dimen.gridWideXoff) * 3) / 3;
			int heigth = getActivity().getResources().getDimensionPixelSize(
					R.dimen.gridItemHeigth);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					wide, heigth);
			holderView.gridText.setLayoutParams(params);// 使设置好的布局参数应用到控件gridText

			holderView.gridText.setText(content);
			return convertView;
		}
	}

	private static class HolderView {
		private TextView gridText;
		private TextView sContent;
		private TextView sNum;
	}

	/**
	 * Company result rows; the company click listener reads searchCompanyList by position, because
	 * getItem returns null.
	 */
	private class SearchListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<MyFoucusEntity2> mList;

		public SearchListAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		/**
		 * isPull swaps in the new list; otherwise the new page is added to the existing list in
		 * place, so the first list received is the one later pages grow. The fragment's
		 * searchCompanyList is then pointed at that same list, so clicks index exactly the rows
		 * shown.
		 */
		public void setData(List<MyFoucusEntity2> list, boolean isPull) {
			if (isPull) {
				mList = list;
			} else {
				if (mList == null) {
					mList = list;
				} else {
					mList.addAll(list);
				}
			}
			searchCompanyList = mList;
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
			MyFoucusEntity2 entity = mList.get(position);

			HolderView3 holderView;
			if (convertView == null) {
				holderView = new HolderView3();
				convertView = inflater
						.inflate(
								R.layout.personalcenter_myfoucus_alfoucusitem_layout,
								null);

				holderView.logo = (ImageView) convertView
						.findViewById(R.id.logo);
				holderView.company = (TextView) convertView
						.findViewById(R.id.company);
				holderView.address = (TextView) convertView
						.findViewById(R.id.address);
				holderView.distance = (TextView) convertView
						.findViewById(R.id.distance);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView3) convertView.getTag();
			}
			// The logo loads asynchronously through the ImageLoader singleton.
			ImageLoader.getInstance().displayImage(entity.getS_logo(),
					holderView.logo);
			holderView.company.setText(entity.getS_company());
			holderView.address.setText(entity.getAddress());
			// Distance is rounded to a whole number but stays a double, so 1234.5 is shown as
			// 1235.0.
			holderView.distance.setText(roundHalfUp(entity.getDistance()) + "");
			return convertView;
		}

	}

	/**
	 * Rounds to zero decimal places, with halves going up: 2.5 gives 3.0 and 2.4 gives 2.0. The
	 * BigDecimal holds the exact binary value of the double, so input just under a half, such as
	 * 2.4999, rounds down.
	 */
	private double roundHalfUp(double number) {
		BigDecimal b = new BigDecimal(number);

		return b.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private static class HolderView3 {
		private ImageView logo;
		private TextView company;
		private TextView address;
		private TextView distance;
	}

	/**
	 * Past-keyword rows, one text line per entry in the shared history list.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<String> mList;

		public ListAdapter() {
			mInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		public void setData(List<String> list) {
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reports a position equal to the list size as disabled; every position from 0 to size - 1
		 * stays enabled.
		 */
		@Override
		public boolean isEnabled(int position) {
			return position != mList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView2 holder;
			if (convertView == null) {
				holder = new HolderView2();
				convertView = mInflater.inflate(
						R.layout.location_listview_content_layout, null);
				holder.contentTextView = (TextView) convertView
						.findViewById(R.id.lContent);

				convertView.setTag(holder);
			} else {
				holder = (HolderView2) convertView.getTag();
			}
			holder.contentTextView.setText(mList.get(position));

			return convertView;
		}
	}

	private static class HolderView2 {
		private TextView contentTextView;
	}

	/**
	 * Fetches the tapped company's detail by shop id and opens it in a detail screen.
	 */
	private AdapterView.OnItemClickListener companyDetailClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			RequestParams params = new RequestParams();
			final ProgressDialog progressDialog = new ProgressDialog(
					getActivity());
			progressDialog.show();
			// Subtracts one because the pull-to-refresh list puts its loading header before the
			// first data row, so position 1 is the first company.
			params.put("company_id", searchCompanyList.get(position - 1)
					.getShop_id());
			AsyncHttpUtils.get("index.php?r=api/global/company-detail", params,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							try {
								if (getActivity() != null) {

									JsonNode jsonNode = JacksonUtils
											.createJsonNode(content);
									int code = JacksonUtils.readInt(jsonNode,
											"code");
									Log.d(TAG, "公司详情：" + content);
									String msg = JacksonUtils.readString(
											jsonNode, "msg");

									// Reads data.company_detail and data.collect_status; the
									// status is copied into the entity before it is handed on
									// under the dataExtra key.
									CompanyDetailEntity detailEntity = JacksonUtils
											.read(jsonNode,
													CompanyDetailEntity.class,
													"data", "company_detail");
									int status = JacksonUtils.readInt(jsonNode,
											"data", "collect_status");

									// A non-zero code or a missing detail object shows the
									// server's msg as a toast instead of navigating.
									if (code == 0 && detailEntity != null) {

										Bundle bundle = new Bundle();
										detailEntity.setCollect_status(status);
										bundle.putSerializable("dataExtra",
												detailEntity);
										FragmentContainerActivity
												.startActivity(
														SearchFragment.this,
														CompanydetailFragment.class,
														bundle);
									} else {
										Toast.makeText(getActivity(), msg,
												Toast.LENGTH_SHORT).show();
									}

									progressDialog.cancel();
								}
							} catch (Exception e) {
								progressDialog.cancel();
								Log.e(TAG, "公司详情异常：" + e, e);
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							progressDialog.cancel();
							Log.e(TAG, "公司详情异常：" + throwable, throwable);
							if (getActivity() != null)
								;
						}
					});
		}
	};

	/**
	 * The footer sits at a position equal to the entry count, and tapping it clears the database
	 * history, the in-memory list and the footer itself. Any other row copies its keyword into the
	 * search box and searches from page 1.
	 */
	private AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == searchHistotryList.size()) {
				dboUtil.deleteCompany();
				searchHistotryList.clear();
				searchHistoryListView.removeFooterView(footView);
				searchHistoryAdapter.setData(searchHistotryList);
			} else {
				title.setText(searchHistotryList.get(position));
				page = 1;
				getSearchResult(searchHistotryList.get(position), true);
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == searchHistotryList.size()) {
				dboUtil.deleteCompany();
				searchHistotryList.clear();
				searchHistoryListView.removeFooterView(footView);
				searchHistoryAdapter.setData(searchHistotryList);
			}
		}
	};

	// 热门搜索表格的点击事件
	private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// hotSearchList is the list the grid adapter shows, so the tapped position maps
			// straight to its keyword.
			title.setText(hotSearchList.get(position));
			page = 1;
			getSearchResult(hotSearchList.get(position), true);
		}
	};
	/**
	 * The 1-based page number sent with the next search request; each new search resets it to 1,
	 * and each non-empty result advances it.
	 */
	private int page = 1;
}
