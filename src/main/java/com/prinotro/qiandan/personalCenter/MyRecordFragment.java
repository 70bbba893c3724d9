/*
 * Fragment that shows the user's submitted records as a paged list loaded from an HTTP API, with
 * pull-to-refresh at both ends. onCreateView binds the views, sets up the adapter and requests the
 * first page. Pulling down resets the page counter and replaces the list, and pulling up requests
 * the next page and appends it. The page counter and the data field are shared by the gesture
 * listener, the response handler and the adapter.
 */
package com.prinotro.qiandan.personalCenter;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.modle.MyRecordEntity;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.JacksonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class MyRecordFragment extends BaseFragment {

	private static final String TAG = MyRecordFragment.class.getSimpleName();
	private ImageView back;
	private TextView title, subTitle;
	private PullToRefreshListView recordListView;
	private RecordAdapter adapter;
	private List<MyRecordEntity> data;
	/**
	 * Next page number to request: it starts at 1, is reset to 1 on pull-down, and advances only
	 * after a non-empty page arrives.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.personalcenter_myrecordfragment_layout, container, false);
		initUi(v);
		// initData needs the views bound by initUi, so the call order matters; it also sends the
		// first request.
		initData();
		setClick();
		return v;
	}

	private void setClick() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		recordListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Resetting the counter before the request makes a pull-down fetch the first page
            	// again.
            	page = 1;
            	getRecordData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// The counter is not touched here, so if the last response was empty, another
            	// pull-up asks for that same page again.
            	getRecordData(false);
            }
        });
	}

	private void initData() {
		title.setText("我的记录");
		subTitle.setVisibility(View.GONE);
		adapter = new RecordAdapter();
		recordListView.setAdapter(adapter);
		recordListView.setMode(PullToRefreshBase.Mode.BOTH);
		// getLoadingLayoutProxy(false, true) picks only the end (pull-up) loading layout, so these
		// labels apply only to loading more.
		recordListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("放开以刷新");
		recordListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载更多");
		getRecordData(true);
	}

	private void initUi(View v) {
		View top = v.findViewById(R.id.recordTop);
		back = (ImageView) top.findViewById(R.id.back);
		title = (TextView) top.findViewById(R.id.title);
		subTitle = (TextView) top.findViewById(R.id.subTitle);
		recordListView = (PullToRefreshListView) v.findViewById(R.id.recordListView);
	}
	
	private class RecordAdapter extends BaseAdapter {

		private List<MyRecordEntity> mList;
		private LayoutInflater inflater;

		public RecordAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		// Pull-down replaces the list, pull-up appends the next page
		public void setData(List<MyRecordEntity> list, boolean isPull) {
			if (isPull) {
				// A pull-down keeps the new list itself rather than a copy. An empty result clears
				// the rows.
				mList = list;
			} else {
				if (null == mList) {
					mList = list;
				} else {
					mList.addAll(list);
				}
			}
			// After this, the fragment's data field and mList point at the same list.
			data = mList;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// Before the first response mList is null, so the list shows zero rows. getView relies
			// on this.
			return null != mList ? mList.size() : 0;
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
			Holder hold;
			MyRecordEntity entity = mList.get(position);
			// New rows store their Holder as the view's tag, so recycled rows skip findViewById.
			if (convertView == null) {
				hold = new Holder();
				convertView = inflater.inflate(R.layout.personalcenter_myrecorditem_layout, null);
				hold.recordContent = (TextView) convertView.findViewById(R.id.recordContent);
				convertView.setTag(hold);
			} else {
				hold = (Holder) convertView.getTag();
			}
			hold.recordContent.setText(entity.getCreate_time() + "," + "我为" + entity.getCompany_name() + " 联系电话" + "(" + entity.getCompany_link() + ")" + "提交了一个客户信息." +
					"客户手机尾号末四位是" + entity.getTelephone() + "," + "客户需求是" + entity.getRequirement());

			return convertView;
		}
	}
	
	public static class Holder {
		TextView recordContent;
	}
	
	private void getRecordData(final boolean isPull) {
		RequestParams rp = new RequestParams();
		rp.put("page", page);
		AsyncHttpUtils.get("index.php?r=api/user/record", rp, new TextHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					if(getActivity() != null) {
						JsonNode rootNode = JacksonUtils.createJsonNode(responseString);
						Log.d(TAG, "我的记录data===" + responseString);
						int code = JacksonUtils.readInt(rootNode, "code");
						String msg = JacksonUtils.readString(rootNode, "msg");
						if (code == 0) {
							data = JacksonUtils.readArray(rootNode, MyRecordEntity.class, "data");
							// For example, with page at 2, a page of 10 records moves the counter
							// to 3, while an empty page leaves it at 2.
							if(null != data && data.size() != 0) {
								page++;
							}
							
							adapter.setData(data, isPull);
							recordListView.onRefreshComplete();
						} else {
							// A nonzero code shows the server's message and leaves the rows and
							// the page counter as they were.
							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
							recordListView.onRefreshComplete();
						}
					}
				} catch (Exception e) {
					// Parsing errors are only logged, and the refresh indicator is still stopped
					// so the list does not stay in its loading state.
					Log.d(TAG, "记录异常：" + e, e);
					recordListView.onRefreshComplete();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.d(TAG, "记录异常：" + throwable, throwable);
				// On a network failure the rows and the page counter stay unchanged, so the same
				// page can be asked for again.
				recordListView.onRefreshComplete();
			}
			
		});
	}
	
}
