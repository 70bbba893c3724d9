/*
 * Lets the user search cities by keyword, pick a result, and manage a stored list of past
 * searches. onCreateView finds the views, loads the history from DBOUtil into a list adapter, then
 * attaches the listeners. The search button and a tap on a history row both store the keyword and
 * send the same GET request. On success, that request hides the history list and shows either the
 * result list or the empty-result view. Picking a result saves its city name and id to the
 * "userInfo" preferences, sets RESULT_OK and finishes the activity, while tapping the footer under
 * the history wipes the stored and shown history.
 */
package com.prinotro.qiandan.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.DBOUtil;
import com.prinotro.qiandan.util.JacksonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class SearchLocationFragment extends BaseFragment {

	/**
	 * Footer row under the history list that clears it. It is inflated once in initUi and attached
	 * only while the history is non-empty.
	 */
	private View footView;
	private TextView tips;
	private ImageView back;
	private EditText title;
	private TextView subTitle;
	private static final String TAG=SearchLocationFragment.class.getSimpleName();
	private ListAdapter historyAdapter;
	private ListView SearchCityListView;
	private RelativeLayout noView;
	private DBOUtil dboUtil;
	private ListView locationHistoryListView;
	private List<String> hotSearchList;
	/**
	 * Loaded once in initData. The history click listener treats its size as the footer's
	 * position, so it must match what historyAdapter shows.
	 */
	private List<String> historyList;
	private LocationListAdapter searchCityAdapter;
	/**
	 * Replaced by each successful search response. searchPlaceClickListener indexes into it by row
	 * position, so it has to stay the same list handed to searchCityAdapter.
	 */
	private List<CityDetailEntity> searchCityList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order below matters: initUi finds the views that initData fills, and the click
		// handlers attached by setClick use dboUtil and the adapters created in initData.
		View view = inflater.inflate(
				R.layout.homepage_searchlocationfragment_layout, container, false);
		initUi(view);
		initData();
		setClick();
		return view;
	}
	
	
	private void setClick(){
		locationHistoryListView.setOnItemClickListener(searchhistoryClickListener);
		SearchCityListView.setOnItemClickListener(searchPlaceClickListener);
		subTitle.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// Only the length check can trigger here. An empty field gets a toast and no
				// request or history insert.
				if (title.getText().equals("")||title.getText().length()==0) {
					Toast.makeText(getActivity(), "请输入城市名字或首字母再搜索", Toast.LENGTH_SHORT).show();
				}else {
					// The keyword is stored in history before the request is sent, so it is kept
					// even if the search then fails.
					dboUtil.insertPlace(title.getText().toString());
					RequestParams params = new RequestParams();
					params.put("keyword", title.getText());
					AsyncHttpUtils.get("index.php?r=api/search/searchcity", params,
							new TextHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String response) {
									try {
										// The response can arrive after the fragment has left its
										// activity. Without this check the view updates and Toast
										// context would run with no activity.
										if (getActivity() != null) {
											Log.d(TAG, "json===:" + response);
											JsonNode jsonNode = JacksonUtils
													.createJsonNode(response);
											int code = JacksonUtils.readInt(jsonNode,
													"code");
											// Only code 0 changes the screen. Any other code, an
											// empty onFailure or a logged parse exception
											// leaves the current views as they are.
											if (code == 0) {
												 searchCityList = JacksonUtils.readArray(jsonNode,
														CityDetailEntity.class, "data");
												// A null or empty "data" array shows noView instead
												// of the list. For example, three cities show three
												// rows and hide noView.
												if (searchCityList!=null&&searchCityList.size()!=0) {
													SearchCityListView.setVisibility(View.VISIBLE);
													searchCityAdapter.setListData(searchCityList);
													noView.setVisibility(View.GONE);
												}else {
													noView.setVisibility(View.VISIBLE);	
													SearchCityListView.setVisibility(View.GONE);
												}
												// The tips and the history are hidden on any code-0
												// reply, whether or not it contained cities.
												tips.setVisibility(View.GONE);
												locationHistoryListView.setVisibility(View.GONE);
											}
										}
									} catch (Exception e) {
										Log.e(TAG, "搜索城市异常：" + e, e);
									}
								}
							
								@Override
								public void onFailure(int statusCode,
										Header[] headers, String response,
										Throwable throwable) {

								}
							});
					// Runs as soon as the request is queued, before any reply, so the history
					// disappears even if the request later fails.
					locationHistoryListView.setVisibility(View.GONE);
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}
	
	private void initData() {
		// The result adapter starts empty; rows appear only after setListData is called from a
		// successful search.
		searchCityAdapter = new LocationListAdapter(getActivity());
		SearchCityListView.setAdapter(searchCityAdapter);
		title.setHint("输入城市名、拼音首字母 ");
		dboUtil=new DBOUtil(getActivity());
		historyList = dboUtil.selectPlace();
		historyAdapter=new ListAdapter();
		locationHistoryListView.setAdapter(historyAdapter);
		historyAdapter.setData(historyList);
		Log.d(TAG, "记录"+historyList.size());
		// With no stored history there are no rows to clear, so the footer is not added. A list of
		// two entries gets the footer as row index 2.
		if (historyList.size()!=0) {
			locationHistoryListView.addFooterView(footView);
		}
	}

	private void initUi(View view) {
		View topView = view.findViewById(R.id.searchTop);
		back = (ImageView) topView.findViewById(R.id.back);
		title = (EditText) topView.findViewById(R.id.title);
		subTitle = (TextView) topView.findViewById(R.id.subTitle);
		locationHistoryListView = (ListView) view
				.findViewById(R.id.locationHistoryListView);
		// Inflated without a parent because ListView attaches it itself through addFooterView.
		footView = LayoutInflater.from(getActivity()).inflate(R.layout.location_historybottom_layout, null);
		SearchCityListView = (ListView) view.findViewById(R.id.SearchCityListView);
		tips = (TextView) view.findViewById(R.id.tips);
		noView = (RelativeLayout) view.findViewById(R.id.noView);
	}

	private AdapterView.OnItemClickListener searchhistoryClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
			// the row after the last history entry is the footer that clears the history
			if(position==historyList.size()){
				// The stored history, the in-memory list and the footer are all cleared together,
				// so the next tap cannot land on a stale footer position.
				dboUtil.deletePlace();
				historyList.clear();
				locationHistoryListView.removeFooterView(footView);
				historyAdapter.setData(historyList);
			}else {
				// The tapped history entry is stored and sent as the keyword.
				dboUtil.insertPlace(historyList.get(position));
				RequestParams params = new RequestParams();
				params.put("keyword", historyList.get(position));
				AsyncHttpUtils.get("index.php?r=api/search/searchcity", params,
						new TextHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String response) {
								try {
									if (getActivity() != null) {
										Log.d(TAG, "json===:" + response);
										JsonNode jsonNode = JacksonUtils
												.createJsonNode(response);
										int code = JacksonUtils.readInt(jsonNode,
												"code");
										if (code == 0) {
											 searchCityList = JacksonUtils.readArray(jsonNode,
													CityDetailEntity.class, "data");
											if (searchCityList!=null&&searchCityList.size()!=0) {
												SearchCityListView.setVisibility(View.VISIBLE);
												searchCityAdapter.setListData(searchCityList);
												noView.setVisibility(View.GONE);
											}else {
												noView.setVisibility(View.VISIBLE);	
												SearchCityListView.setVisibility(View.GONE);
											}
											tips.setVisibility(View.GONE);
											locationHistoryListView.setVisibility(View.GONE);
										}
									}
								} catch (Exception e) {
									Log.e(TAG, "搜索城市异常：" + e, e);
								}
							}
						
							@Override
							public void onFailure(int statusCode,
									Header[] headers, String response,
									Throwable throwable) {

							}
						});
			
			}
		}
	};
private AdapterView.OnItemClickListener searchPlaceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// A row position maps directly onto searchCityList, which holds the list from the last
			// successful search.
			SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			// commit writes synchronously, so the name and cId are saved before the activity
			// finishes below.
			sp.edit().putString("name",searchCityList.get(position).getCity()).putString("cId", searchCityList.get(position).getId()).commit();
			Intent intent = new Intent();
			intent.putExtra("info", "unuseless");
			// The caller learns of the pick only through RESULT_OK. The chosen city itself is
			// passed through the "userInfo" preferences, not the intent.
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	};
	/**
	 * Shows the history strings, one text row per entry. Rows are found by position in the shared
	 * list, not through getItem or getItemId.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<String> mList;

		public ListAdapter() {
			this.mInflater = LayoutInflater.from(getActivity());

		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the ListView can be attached before setData is
			// called.
			return  mList ==null?0: mList.size();
		}
		public void setData(List<String> list) {
			// Keeps the caller's list itself, so clearing historyList and calling setData again
			// refreshes the view with zero rows.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			// A recycled row already has its HolderView stored as the tag, so findViewById runs
			// only when a row is first inflated.
			if (null == convertView) {
				holderView = new HolderView();
				convertView = mInflater.inflate(
						R.layout.location_listview_content_layout, null);
				holderView.contentTextView = (TextView) convertView
						.findViewById(R.id.lContent);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			holderView.contentTextView.setText( mList.get(position));
			return convertView;
		}
	}

	private static class HolderView {
		private TextView contentTextView;
	}
}
