/*
 * Shows a pull-to-refresh list of companies for the city, industry and location passed in the
 * hosting activity's intent extras, ordered by a sort code that two drop-down popups set.
 * onCreateView finds the views, reads the extras and starts the first load, then builds the popups
 * and attaches listeners. getUrlData fetches one page and keeps the next page number and the last
 * successfully loaded sort in page and sortNum. IndustryAdapter replaces or appends the rows and
 * writes the combined list back to dataList. Tapping a row fetches that company's details and
 * opens CompanydetailFragment with them.
 */
package com.prinotro.qiandan.home;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.modle.CompanyDetailEntity;
import com.prinotro.qiandan.modle.MyFoucusEntity2;
import com.prinotro.qiandan.util.AsyncHttpUtils;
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

/**
 * 金融保险
 * 
 */
public class FinacialFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = FinacialFragment.class.getSimpleName();
	/**
	 * Read once from the intent extras in initData and resent unchanged with every list request.
	 */
	private String cityId;

	private String latitude;
	private String longtitude;
	/** 行业id **/
	private String industryId;
	/**
	 * initData reads these same literal keys, "cId" and "iId", from the extras.
	 */
	public static final String CITYID_EXTRA = "cId";
	public static final String INDUSTRYID_EXTRA = "iId";
	/** 标题 **/
	public static final String TITLE_EXTRA = "title";
	/**
	 * After each successful load, setData points this at the adapter's full row list, so row
	 * clicks can index it. Between parsing a response and calling setData, it briefly holds only
	 * the newly received page.
	 */
	private List<MyFoucusEntity2> dataList;
	/** 返回键 **/
	private ImageView back;
	/** 放大镜 **/
	private ImageView search;
	/** 标题 **/
	private TextView title;
	/** 距离 **/
	private TextView distance;
	/** 销售额 **/
	private TextView sales;
	/** 距离弹出窗 **/
	private PopupWindow distanceWindow;
	/** 更近 **/
	private TextView closer;
	/** 更远 **/
	private TextView farer;
	/** 更近check **/
	private CheckBox closerCheck;
	/** 更远check **/
	private CheckBox farerCheck;
	/** 当前排序方式 **/
	private String sortNum = "0";

	/** 销售额 **/
	private PopupWindow salesWindow;
	/** 更多 **/
	private TextView more;
	/** 更少 **/
	private TextView less;
	/** 更多check **/
	private CheckBox moreCheck;
	/** 更少check **/
	private CheckBox lessCheck;

	/** 点击事件的监听 **/
	@Override
	public void onClick(View v) {
		// One listener serves the back and search buttons, the two sort headers and the four popup
		// options. Each option dismisses its popup, moves the check mark within its pair and
		// reloads from page 1 with sort code 1, 2, 3 or 4.
		switch (v.getId()) {
		// 返回
		case R.id.back:
			getActivity().finish();
			break;
		case R.id.search:
			FragmentContainerActivity.startActivity(this, SearchFragment.class,
					null);
			break;
		case R.id.distance:
			// A background drawable together with focusability lets the popup close on an outside
			// touch or a back press. yoff comes from a dimension resource, so the window opens a
			// fixed distance below the tapped header.
			distanceWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			int yoff = getActivity().getResources().getDimensionPixelSize(
					R.dimen.finacilwindowyoff);
			distanceWindow.setFocusable(true);
			distanceWindow.showAsDropDown(v, 0, yoff);
			break;
		case R.id.sales:
			salesWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			int salesYoff = getActivity().getResources().getDimensionPixelSize(
					R.dimen.finacilwindowyoff);
			salesWindow.setFocusable(true);
			salesWindow.showAsDropDown(v, 0, salesYoff);
			break;
		case R.id.closer:// 更近
			distanceWindow.dismiss();
			closerCheck.setChecked(true);
			farerCheck.setChecked(false);
			getUrlData("1", true);
			break;
		case R.id.farer:// 更远
			distanceWindow.dismiss();
			closerCheck.setChecked(false);
			farerCheck.setChecked(true);
			getUrlData("2", true);
			break;
		case R.id.more:// 更多
			salesWindow.dismiss();
			moreCheck.setChecked(true);
			lessCheck.setChecked(false);
			getUrlData("3", true);
			break;
		case R.id.less:// 更少
			salesWindow.dismiss();
			moreCheck.setChecked(false);
			lessCheck.setChecked(true);
			getUrlData("4", true);
			break;
		default:
			break;
		}
	}

	/** 金融保险列表 **/
	private PullToRefreshListView finacialListView;
	private IndustryAdapter adapter;
	/** listView的点击监听事件 **/
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		// A progress dialog covers the detail request and is cancelled on every path handled while
		// the fragment is attached.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			RequestParams params = new RequestParams();
			final ProgressDialog progressDialog = new ProgressDialog(
					getActivity());
			progressDialog.show();
			// The pull-to-refresh list counts its header row as position 0, so the first company
			// is at position 1. Subtracting one maps the tap onto dataList.
			params.put("company_id", dataList.get(position - 1).getShop_id());
			AsyncHttpUtils.get("index.php?r=api/global/company-detail",
					params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							try {
								// Skips all UI work when the response arrives after the fragment
								// has left its activity.
								if (getActivity() != null) {
									JsonNode jsonNode = JacksonUtils
											.createJsonNode(responseString);
									int code = JacksonUtils.readInt(jsonNode,
											"code");
									Log.d(TAG, "公司详情：" + responseString);
									String msg = JacksonUtils.readString(
											jsonNode, "msg");
									// data.company_detail becomes the entity, and
									// data.collect_status is copied onto it before it is passed on
									// as the serializable dataExtra.
									CompanyDetailEntity entity = JacksonUtils
											.read(jsonNode,
													CompanyDetailEntity.class,
													"data", "company_detail");
									int status = JacksonUtils.readInt(jsonNode,
											"data", "collect_status");
									// A non-zero code or a missing detail shows the server's msg
									// as a toast instead of opening the detail page.
									if (code == 0 && entity != null) {
										Bundle bundle = new Bundle();
										entity.setCollect_status(status);
										bundle.putSerializable("dataExtra",
												entity);
										FragmentContainerActivity.startActivity(
												FinacialFragment.this,
												CompanydetailFragment.class,
												bundle);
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
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							progressDialog.cancel();
							Log.e(TAG, "公司详情异常：" + throwable, throwable);
							if (getActivity() == null) {

							}
						}
					});
		}
	};
	/** 控制页数 **/
	private int page = 1;

	/**
	 * initUi must run first because initData and setClick use the views it finds. initPopuwindow
	 * must create closer, farer, more and less before setClick attaches listeners to them.
	 * initData already sends the first request, and its answer arrives asynchronously.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.homepage_finacialfragment_layout,
				container, false);
		initUi(view);
		initData();
		initPopuwindow();
		setClick();
		return view;
	}

	/** 初始化popuwindow **/
	private void initPopuwindow() {
		// 距离弹出窗
		View distanceView = LayoutInflater.from(getActivity()).inflate(
				R.layout.homepage_finanicel_distance_layout, null);
		// MATCH_PARENT width makes each drop-down as wide as the window, with height fitted to its
		// two options.
		distanceWindow = new PopupWindow(distanceView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		closer = (TextView) distanceView.findViewById(R.id.closer);
		farer = (TextView) distanceView.findViewById(R.id.farer);
		closerCheck = (CheckBox) distanceView.findViewById(R.id.closerCheck);
		farerCheck = (CheckBox) distanceView.findViewById(R.id.farerCheck);
		// The popups start with "closer" and "more" checked. These marks are only visual; request
		// building never reads them.
		closerCheck.setChecked(true);
		// 销售弹出窗
		View salesView = LayoutInflater.from(getActivity()).inflate(
				R.layout.homepage_finanicel_sales_layout, null);
		salesWindow = new PopupWindow(salesView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		more = (TextView) salesView.findViewById(R.id.more);
		less = (TextView) salesView.findViewById(R.id.less);
		moreCheck = (CheckBox) salesView.findViewById(R.id.moreCheck);
		lessCheck = (CheckBox) salesView.findViewById(R.id.lessCheck);
		moreCheck.setChecked(true);
	}

	/** 给各项设置点击事件 **/
	private void setClick() {
		distance.setOnClickListener(this);
		closer.setOnClickListener(this);
		farer.setOnClickListener(this);
		sales.setOnClickListener(this);
		more.setOnClickListener(this);
		less.setOnClickListener(this);
		back.setOnClickListener(this);
		finacialListView.setOnItemClickListener(itemClickListener);
		search.setOnClickListener(this);
		// Pull-down restarts from page 1. Pull-up asks for the next page with the last
		// successfully loaded sort and appends the result.
		finacialListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 1;
						getUrlData(sortNum, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getUrlData(sortNum, false);

					}
				});

	}

	/** 初始化数据 **/
	private void initData() {

		adapter = new IndustryAdapter();
		finacialListView.setAdapter(adapter);

		// The hosting activity must be started with extras. Without them, getExtras returns null
		// and the next line throws.
		Bundle bundle = getActivity().getIntent().getExtras();
		title.setText(bundle.getString(TITLE_EXTRA));
		cityId = bundle.getString("cId");
		latitude = bundle.getString("latitude");
		longtitude = bundle.getString("longtitude");
		industryId = bundle.getString("iId");

		// BOTH enables pulling down and pulling up. getLoadingLayoutProxy(false, true) relabels
		// only the bottom, pull-up loading layout.
		finacialListView.setMode(PullToRefreshBase.Mode.BOTH);
		finacialListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"放开以刷新");
		finacialListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开以加载更多");
		// Sort 0 is the starting order, used until the user picks an option in a popup.
		getUrlData("0", true);
	}

	/**
	 * Loads one page of companies for the given sort code. When isPull is true the list is
	 * replaced; when false the page is appended. page goes back to 1 whenever the list is replaced
	 * or sort differs from the last sort that loaded successfully.
	 */
	private void getUrlData(final String sort, final boolean isPull) {
		// Example: after page 1 of sort 1 returns ten companies, page is 2 and sortNum is "1". A
		// pull-up with sort 1 then asks for page 2, while any call with isPull true or with
		// another sort asks for page 1 again.
		if (isPull || !sortNum.equals(sort)) {
			page = 1;
		}

		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在加载...");
		dialog.show();

		RequestParams params = new RequestParams();
		Log.d(TAG, "cid:" + cityId + ";iid:" + industryId);
		params.put("city_id", cityId);
		params.put("industry_id", industryId);
		params.put("longitude", longtitude);
		params.put("latitude", latitude);

		params.put("sort", sort);
		params.put("page", page);
		AsyncHttpUtils.get("index.php?r=api/search/search-company",
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							if (getActivity() != null) {
								JsonNode jsonNode = JacksonUtils
										.createJsonNode(responseString);
								int code = JacksonUtils.readInt(jsonNode,
										"code");
								Log.d(TAG, "行业公司列表：" + responseString);
								// Only a zero code changes the rows, the page counter and sortNum.
								// Other codes and failures just end the refresh and close the
								// dialog, keeping the old rows and page.
								if (code == 0) {
									dataList = JacksonUtils.readArra(jsonNode,
											MyFoucusEntity2.class, "data",
											"companies");
									if (dataList != null
											&& dataList.size() != 0) {
										// page advances only when rows arrive, so an empty page
										// makes the next pull-up request the same page again.
										page++;
									}
									// isPull chooses between replacing and appending; setData then
									// writes the resulting list back to dataList.
									adapter.setData(dataList, isPull);
									sortNum = sort;

								}
								// Every handled outcome ends the list's refreshing state so the
								// pull indicator stops, and closes the loading dialog.
								finacialListView.onRefreshComplete();
								dialog.cancel();
							}
						} catch (Exception e) {
							Log.e(TAG, "企业列表异常：" + e, e);
							finacialListView.onRefreshComplete();
							dialog.cancel();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						finacialListView.onRefreshComplete();
						dialog.cancel();
					}
				});

	}

	/** 初始化界面UI控件 **/
	private void initUi(View view) {
		back = (ImageView) view.findViewById(R.id.back);
		search = (ImageView) view.findViewById(R.id.search);
		distance = (TextView) view.findViewById(R.id.distance);
		title = (TextView) view.findViewById(R.id.title);
		sales = (TextView) view.findViewById(R.id.sales);
		finacialListView = (PullToRefreshListView) view
				.findViewById(R.id.finacialListView);

	}

	/** adapter **/
	private class IndustryAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * Holds either the list from the latest replacing load or that list with later pages added
		 * to it, so it grows across pull-ups.
		 */
		private List<MyFoucusEntity2> mList;

		public IndustryAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		/** 刷新 **/
		public void setData(List<MyFoucusEntity2> list, final boolean isPull) {
			// With isPull the new list replaces the rows. Otherwise it is appended, or adopted as
			// is if nothing is shown yet.
			if (isPull) {
				mList = list;
			} else {
				if (mList == null) {
					mList = list;
				} else {
					mList.addAll(list);
				}
			}
			dataList = mList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Before the first successful load mList is null, and the list shows no rows.
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Row clicks read from dataList by position instead of going through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyFoucusEntity2 entity = mList.get(position);
			HolderView holderView;
			// Reuses a recycled row when the list offers one. The HolderView stored in its tag
			// avoids repeating findViewById.
			if (convertView == null) {
				holderView = new HolderView();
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
				holderView = (HolderView) convertView.getTag();
			}

			ImageLoader.getInstance().displayImage(entity.getS_logo(),
					holderView.logo);
			holderView.company.setText(entity.getS_company());
			holderView.address.setText(entity.getAddress());
			// 距离取整
			holderView.distance.setText(roundHalfUp(entity.getDistance()) + "");
			return convertView;
		}
	}

	/**
	 * Rounds to a whole number with halves going up and returns it as a double: 2.5 becomes 3.0
	 * and 2.49 becomes 2.0. new BigDecimal(double) works on the exact binary value and throws
	 * NumberFormatException for NaN or infinity.
	 */
	private double roundHalfUp(double num) {
		BigDecimal bg = new BigDecimal(num);
		return bg.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Child views of one row, cached in the row's tag by getView.
	 */
	private static class HolderView {
		private TextView company;
		private TextView address;
		private TextView distance;
		private ImageView logo;
	}
}
