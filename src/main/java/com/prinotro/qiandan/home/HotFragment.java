/*
 * Shows one page of companies from the companylist endpoint with type_id 2, near the location
 * saved in the userInfo preferences. Tapping a row opens that company's detail page. onCreateView
 * finds the views, fills the header and starts the load, then attaches the back and row listeners.
 * The loaded rows are kept in hotList and handed to HotAdapter. The row listener indexes hotList
 * to fetch company-detail and start CompanydetailFragment.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.modle.CompanyDetailEntity;
import com.prinotro.qiandan.modle.MyFoucusEntity2;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.FragmentContainerActivity;
import com.prinotro.qiandan.util.JacksonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

import org.apache.http.Header;
import com.prinotro.qiandan.BaseFragment;

/** 热门企业 **/
public class HotFragment extends BaseFragment {

	private static final String TAG = HotFragment.class.getSimpleName();
	/** 返回键 **/
	private ImageView back;
	/** 字符串的标题 **/
	private TextView title;
	/** 副标题 **/
	private TextView subTitle;
	/** 热门列表 **/
	private ListView hotListView;

	/**
	 * Rows from the last successful load, null until one arrives; row clicks index it directly.
	 */
	private List<MyFoucusEntity2> hotList;
	private HotAdapter adapter;
	/** 热门企业的监听 **/
	private AdapterView.OnItemClickListener hotItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			RequestParams params = new RequestParams();
			final ProgressDialog progressDialog = new ProgressDialog(
					getActivity());
			progressDialog.show();
			// This plain ListView has no header row, so position indexes hotList directly.
			params.put("company_id", hotList.get(position).getShop_id());
			AsyncHttpUtils.get("index.php?r=api/global/company-detail", params,
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							try {
								// Response handling runs only while the fragment is still attached
								// to an activity.
								if (getActivity() != null) {
									JsonNode jsonNode = JacksonUtils
											.createJsonNode(responseString);
									int code = JacksonUtils.readInt(jsonNode,
											"code");
									Log.d(TAG, "公司详情：" + responseString);
									String msg = JacksonUtils.readString(
											jsonNode, "msg");
									// data.company_detail becomes the entity, and
									// data.collect_status is copied onto it before it is passed as
									// dataExtra.
									CompanyDetailEntity entity = JacksonUtils
											.read(jsonNode,
													CompanyDetailEntity.class,
													"data", "company_detail");
									int status = JacksonUtils.readInt(jsonNode,
											"data", "collect_status");
									// A non-zero code or a missing detail shows the server's msg
									// as a toast instead.
									if (code == 0 && entity != null) {
										Bundle bundle = new Bundle();
										entity.setCollect_status(status);
										bundle.putSerializable("dataExtra",
												entity);
										FragmentContainerActivity.startActivity(
												HotFragment.this,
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

	/**
	 * initUi must run first because initData and setClick use the fields it sets. The list request
	 * starts inside initData and answers asynchronously.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.homepage_hotfragment_layout,
				container, false);
		initUi(view);
		initData();
		setClick();
		return view;
	}

	/** 设置点击事件的监听 **/
	private void setClick() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();

			}
		});

		hotListView.setOnItemClickListener(hotItemClickListener);

	}

	/** 初始化数据 **/
	private void initData() {
		// The shared top bar is reused with a fixed title and with its subtitle hidden.
		title.setText("热门企业");
		subTitle.setVisibility(View.GONE);
		adapter = new HotAdapter();
		hotListView.setAdapter(adapter);
		// The location is read from the userInfo preferences under the key "longtitude" as
		// spelled. A missing value is sent as an empty string.
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("type_id", 2);
		params.put("longitude", preferences.getString("longtitude", ""));
		params.put("latitude", preferences.getString("latitude", ""));
		// Only page 1 is ever requested, and the list has no paging.
		params.put("page", 1);
		AsyncHttpUtils.get("index.php?r=api/global/companylist", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// Parse errors are logged, and failures below do nothing, so the list
						// simply stays empty. No progress dialog is shown for this load.
						try {
							if (getActivity() != null) {
								JsonNode jsonNode = JacksonUtils
										.createJsonNode(responseString);
								int code = JacksonUtils.readInt(jsonNode,
										"code");
								Log.d(TAG, "热门企业：" + responseString);
								if (code == 0) {
									// In this response the companies are an array directly under
									// data, not under a nested key.
									hotList = JacksonUtils.readArray(jsonNode,
											MyFoucusEntity2.class, "data");
									adapter.setData(hotList);
								}
							}
						} catch (Exception e) {
							Log.e(TAG, "热门企业异常：" + e, e);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}
				});

	}

	/** 初始化界面ui控件 **/
	private void initUi(View view) {
		View topView = view.findViewById(R.id.hotTop);
		back = (ImageView) topView.findViewById(R.id.back);
		title = (TextView) topView.findViewById(R.id.title);
		subTitle = (TextView) topView.findViewById(R.id.subTitle);
		hotListView = (ListView) view.findViewById(R.id.hotListView);
	}

	/** 热门企业adapter **/
	private class HotAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * setData replaces this wholesale, so each load shows only its own rows.
		 */
		private List<MyFoucusEntity2> mList;

		public HotAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		/** 刷新 **/
		public void setData(List<MyFoucusEntity2> list) {
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Before the first successful load mList is null, and the list shows no rows.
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
			HolderView holderView;
			// Reuses a recycled row when offered. Its HolderView, kept in the tag, spares repeated
			// findViewById calls.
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
	 * Rounds half up to a whole number returned as a double: 2.5 becomes 3.0 and 2.49 becomes 2.0.
	 * BigDecimal throws NumberFormatException for NaN or infinity.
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
