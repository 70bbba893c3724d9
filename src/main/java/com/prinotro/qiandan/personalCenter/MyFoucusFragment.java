/*
 * Shows the signed-in user's followed companies, then a title row, then companies not yet
 * followed, all loaded from one POST request that carries the stored CSRF token and coordinates.
 * Every row lives in dataList with a tag: "1" for followed, "2" for the title, "3" for unfollowed.
 * FoucusAdapter turns each tag into one of three view types. Tapping a company fetches its detail
 * and opens the detail screen for a result, which then retags that row. The follow button on an
 * unfollowed row posts to the collect endpoint, and on success the row is retagged and regrouped
 * the same way.
 */
package com.prinotro.qiandan.personalCenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.home.CompanydetailFragment;
import com.prinotro.qiandan.modle.CompanyDetailEntity;
import com.prinotro.qiandan.modle.MyFoucusEntity2;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.FragmentContainerActivity;
import com.prinotro.qiandan.util.JacksonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyFoucusFragment extends BaseFragment {
	private static final int LOGIN_CODE=101;//已登录之后到此界面
	private static final int FOUCUS_CODE=102;//从“公司详情”界面返回到此的requestCode
    private static final String TAG = MyFoucusFragment.class.getSimpleName();
	public static final String FOUCUS_STAGE="stage";
	private ImageView back;
	private TextView title;
	private TextView subTitle;
	/**
	 * Stays null until the first successful list response, and is then shared by the adapter, the
	 * result handler and both click listeners. The adapter receives this same list object, so
	 * reordering it in place and calling setData redraws the new order.
	 */
	private List<MyFoucusEntity2> dataList;
	private View toastView;
	private ListView focusList;
	private FoucusAdapter adapter;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.personalcenter_myfoucusfragment_layout, container,false);
		
		initUi(view);
		initData();
		setClick();
		
		return view;
	}

	/**
	 * Only page "1" is requested. Longitude is read from the "longtitude" key as spelled, and both
	 * coordinates default to an empty string when absent.
	 */
	public void getData() {
		SharedPreferences csSp=getActivity().getSharedPreferences("csrfInfo", Context.MODE_PRIVATE);
		SharedPreferences spLocation = getActivity().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		RequestParams params=new RequestParams();
		Log.d(TAG, "long:"+spLocation.getString("longtitude", ""));
		Log.d(TAG, "lat:"+spLocation.getString("latitude", ""));
		params.put("_csrf", csSp.getString("csrf", ""));
		params.put("longitude", spLocation.getString("longtitude", ""));
		params.put("latitude", spLocation.getString("latitude", ""));
		params.put("page", "1");

	
		AsyncHttpUtils.post("index.php?r=api/user/companycollection", params, new TextHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				if(getActivity()!=null){
					Toast.makeText(getActivity(), "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					if(getActivity()==null){
						return;
					}
                    Log.d(TAG, "json:"+responseString);
					JsonNode rootNode=JacksonUtils.createJsonNode(responseString);
					int code=JacksonUtils.readInt(rootNode, "code");
					// Any code other than 0 or -2 leaves the current rows unchanged and shows
					// nothing.
					if(code==0){
						List<MyFoucusEntity2> collectList=JacksonUtils.readArray(rootNode, MyFoucusEntity2.class, "data","collectionList");
						List<MyFoucusEntity2> companyList=JacksonUtils.readArray(rootNode, MyFoucusEntity2.class, "data","company");
						
						// The list is rebuilt in the order followed, title, unfollowed. That
						// grouping is the order later regrouping restores. The title row is added
						// even when both server lists are empty.
						dataList=new ArrayList<MyFoucusEntity2>();
						for(MyFoucusEntity2 collectEntity:collectList){
							collectEntity.setTag("1");//1表示已关注
							dataList.add(collectEntity);
						}
						
						MyFoucusEntity2 titleEntity=new MyFoucusEntity2();
						titleEntity.setTag("2");//2表示是“未关注标题”标识
						dataList.add(titleEntity);
						
						for(MyFoucusEntity2 companyEntity:companyList){
							companyEntity.setTag("3");//3表示未关注的公司
							dataList.add(companyEntity);
				
						}
						adapter.setData(dataList);
					}else if(code==-2){//未登录
						Bundle bundle=new Bundle();
						bundle.putString("type", "other");
						LoginFragment loginFrgament=new LoginFragment();
						loginFrgament.setArguments(bundle);
						FragmentContainerActivity.replaceWithBackStack(getActivity(), loginFrgament, null);
					}
					
				} catch (Exception e) {
					Log.e(TAG, "我的关注异常："+e,e);
				}
				
			}
			
		});
		
	}
	/**
	 * 从公司详情页面返回到此界面
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only LOGIN_CODE and FOUCUS_CODE are handled, and resultCode is not checked for either
		// one.
		switch(requestCode){
		case LOGIN_CODE://未登录状态登录成功后会到此页面
			getData();
			break;
		case FOUCUS_CODE:
			if(data!=null){
				// The position is the one sent with the detail request. A result without it (-1)
				// changes nothing.
				int position=data.getIntExtra("position", -1);
				boolean isFoucus=data.getExtras().getBoolean(FOUCUS_STAGE);
				if(position!=-1){
					if(isFoucus){
						// The two id fields are copied toward each other so the id the click
						// listener reads for the new tag is set. A row tagged "1" is opened by
						// sId, and a row tagged "3" by shop_id.
						dataList.get(position).setTag("1");
						dataList.get(position).setsId(dataList.get(position).getShop_id());
					}else{
						dataList.get(position).setTag("3");
						dataList.get(position).setShop_id(dataList.get(position).getsId());
					}
	                //设置完之后，需要重新排序
					List<MyFoucusEntity2> temp1 = new ArrayList<MyFoucusEntity2>();
					// The regrouping is stable: rows keep their relative order inside each group.
					// For example, [A1, T2, B3, C3] with C set to "1" becomes [A, C, T, B].
					List<MyFoucusEntity2> temp2 = new ArrayList<MyFoucusEntity2>();
					List<MyFoucusEntity2> temp3 = new ArrayList<MyFoucusEntity2>();
					int sizeLength=dataList.size();
					for(int i=0;i<sizeLength;i++){
						if(dataList.get(i).getTag().equals("1")){
							temp1.add(dataList.get(i));
						}else if(dataList.get(i).getTag().equals("2")){
							temp2.add(dataList.get(i));
						}else{
							temp3.add(dataList.get(i));
						}
					}
					dataList.clear();
					dataList.addAll(temp1);
					dataList.addAll(temp2);
					dataList.addAll(temp3);
					adapter.setData(dataList);
				}
			}
			break;
		}
	}

	private void setClick() {
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			    getActivity().finish();
				
			}
			
		});
		focusList.setOnItemClickListener(itemClickListener);
	}
	

	/**
	 * Each tap builds the detail request from the row's current tag, so followed and unfollowed
	 * rows open by different id fields.
	 */
	private OnItemClickListener itemClickListener=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
			RequestParams params=new RequestParams();
			String cId="";
			// The dialog is shown before the tag check, so tapping the title row briefly creates
			// it and cancels it at once.
			final ProgressDialog progressDialog=new ProgressDialog(getActivity());
			progressDialog.show();
			if(dataList.get(position).getTag().equals("1")){
				cId=dataList.get(position).getsId();
			}else if(dataList.get(position).getTag().equals("3")){
				cId=dataList.get(position).getShop_id();
			}else{
				progressDialog.cancel();
				return;
			}
			params.put("company_id", cId);
			Log.d(TAG, "cid:"+cId);
			AsyncHttpUtils.get("index.php?r=api/global/company-detail", params, new TextHttpResponseHandler(){

				@Override
				public void onFailure(int code, Header[] head, String body,
						Throwable throwable) {
					progressDialog.cancel();
					Log.e(TAG, "公司详情异常："+throwable,throwable);
					if(getActivity()!=null){
						Toast.makeText(getActivity(), "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(int code, Header[] head, String body) {
					try {
						if(getActivity()==null){
							return;
						}
						JsonNode rootNode=JacksonUtils.createJsonNode(body);
						int resultCode=JacksonUtils.readInt(rootNode, "code");
						Log.d(TAG, "公司详情："+body);
						String msg =JacksonUtils.readString(rootNode, "msg");
						CompanyDetailEntity detailEntity=JacksonUtils.read(rootNode,CompanyDetailEntity.class, "data","company_detail");
						// The follow state comes from data.collect_status, outside company_detail,
						// and is copied into the entity before it is passed on.
						int foucusStage=JacksonUtils.readInt(rootNode, "data", "collect_status");
						// Both a zero code and a parsed company_detail are needed. Otherwise the
						// server's msg text is shown as a toast.
						if(resultCode==0&&detailEntity!=null){
                           Bundle bundle = new Bundle();
						   detailEntity.setCollect_status(foucusStage);
						   bundle.putSerializable("dataExtra", detailEntity);
						   bundle.putInt("position", position);
						   // The position is sent so the result can update this row.
						   FragmentContainerActivity.startActivityForResult(MyFoucusFragment.this, CompanydetailFragment.class, bundle,FOUCUS_CODE);
						}else{
							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
						}
						progressDialog.cancel();
					} catch (Exception e) {
						progressDialog.cancel();
						Log.e(TAG, "公司详情异常："+e,e);
						Toast.makeText(getActivity(), "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}
				
			});
		}
		
	};

	private void initData() {
		title.setText("我的关注");
		subTitle.setVisibility(View.GONE);
		adapter=new FoucusAdapter();
		focusList.setAdapter(adapter);
		getData();
		
	}
 

	private void initUi(View view) {
		View topView=view.findViewById(R.id.focusTop);
		back=(ImageView) topView.findViewById(R.id.back);
		title=(TextView) topView.findViewById(R.id.title);
		subTitle=(TextView) topView.findViewById(R.id.subTitle);
		focusList=(ListView) view.findViewById(R.id.focusList);
		// Inflated once and reused as the custom view of every success toast raised by the follow
		// button.
		toastView=LayoutInflater.from(getActivity()).inflate(R.layout.toast_view_layout, null);
		
	}
	private class FoucusAdapter extends BaseAdapter{
		/**
		 * The inflater is captured when the adapter is created in initData, which runs from
		 * onCreateView while the fragment is attached.
		 */
		private LayoutInflater inflater=LayoutInflater.from(getActivity());
		private List<MyFoucusEntity2> mList;
		public void setData(List<MyFoucusEntity2> list){
			mList=list;
			notifyDataSetChanged();
		}
		private static final int ALFOUCUS_TYPE=0;
		private static final int NOFOUCUS_TYPE=1;
		private static final int TITLE_TYPE=2;
		private static final int TYPE_COUNT=3;
		@Override
		public int getItemViewType(int position) {
			// Any tag other than "1" or "2", including "3", maps to the unfollowed layout.
			return mList.get(position).getTag().equals("1")?ALFOUCUS_TYPE:mList.get(position).getTag().equals("2")?TITLE_TYPE:NOFOUCUS_TYPE;
		}
		
		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}
		
		@Override
		public int getCount() {
			// Returning 0 while mList is null keeps the ListView from calling getItemViewType or
			// getView before the first response.
			return mList!=null?mList.size():0;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders. Clicks index dataList by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int type=getItemViewType(position);
			HolderView holderView;
			final MyFoucusEntity2 entity=mList.get(position);
			// Recycled views are requested per view type (TYPE_COUNT = 3), so a reused convertView
			// always has the same layout and holder fields as its type.
			if(convertView==null){
				holderView=new HolderView();
				switch(type){
				case ALFOUCUS_TYPE:
					
					convertView=inflater.inflate(R.layout.personalcenter_myfoucus_alfoucusitem_layout, null);
					holderView.logo=(ImageView) convertView.findViewById(R.id.logo);
					holderView.company=(TextView) convertView.findViewById(R.id.company);
					holderView.address=(TextView) convertView.findViewById(R.id.address);
					holderView.distance=(TextView) convertView.findViewById(R.id.distance);
					convertView.setTag(holderView);
					break;
				case NOFOUCUS_TYPE:
					convertView=inflater.inflate(R.layout.personalcenter_myfoucus_nofoucusitem_layout, null);
					holderView.noLogo=(ImageView) convertView.findViewById(R.id.noLogo);
					holderView.noCompany=(TextView) convertView.findViewById(R.id.noCompany);
					holderView.foucus=(TextView) convertView.findViewById(R.id.foucus);
					convertView.setTag(holderView);
					break;
				case TITLE_TYPE:
					convertView=inflater.inflate(R.layout.personalcenter_myfoucus_titleitem_layout, null);
					// The title row is disabled, yet it still receives a HolderView tag so the
					// recycle branch can cast it. None of its fields are ever filled.
					convertView.setEnabled(false);
					break;
				}
				convertView.setTag(holderView);
				
			}else{
				holderView=(HolderView) convertView.getTag();
			}
			
			// Title rows need no binding: their layout is static text.
			switch(type){
			case ALFOUCUS_TYPE:
				ImageLoader.getInstance().displayImage(entity.getS_logo(),holderView.logo);
				holderView.company.setText(entity.getS_company());
				holderView.address.setText(entity.getAddress());
				holderView.distance.setText(roundHalfUp(entity.getDistance())+"");//设置商铺距离，需格式化
				break;
			case NOFOUCUS_TYPE:
				ImageLoader.getInstance().displayImage(entity.getS_logo(),holderView.noLogo);
				holderView.noCompany.setText(entity.getS_company());
				// One shared listener serves every row. The row-specific data travels in the view
				// tag as "shopId;position".
				holderView.foucus.setOnClickListener(foucusClickListener);
				holderView.foucus.setTag(entity.getShop_id()+";"+position);//设置sid，用于操作关注
				break;
			}

			return convertView;
		}
		
	}

	/**
	 * One holder class covers both company layouts. Only the three or four fields of the inflated
	 * type are set, and the rest stay null.
	 */
	private static class HolderView{
		//已关注界面控件
		private ImageView logo;
		private TextView company;
		private TextView address;
		private TextView distance;
		//未关注界面控件
		private ImageView noLogo;
		private TextView noCompany;
		private TextView foucus;

	}
	
	/**
	 * The request sends the shop id from the tag as sId, along with the stored CSRF token.
	 */
	private OnClickListener foucusClickListener=new OnClickListener(){

		@Override
		public void onClick(View v) {
			String tag=v.getTag().toString();
			final String []arrrayStr=tag.split(";");
			// The row is taken now: a reply to another follow may reorder dataList first.
			final MyFoucusEntity2 entity=dataList.get(Integer.parseInt(arrrayStr[1]));
			RequestParams params=new RequestParams();
			SharedPreferences sp=getActivity().getSharedPreferences("csrfInfo", Context.MODE_PRIVATE);
			params.put("_csrf", sp.getString("csrf", ""));
			params.put("sId", arrrayStr[0]);
            Log.d(TAG, "sid:"+arrrayStr[0]);
			AsyncHttpUtils.post("index.php?r=api/collect/company", params, new TextHttpResponseHandler(){

				@Override
				public void onFailure(int code, Header[] head, String body,
						Throwable throwable) {
					if(getActivity()!=null){
						Toast.makeText(getActivity(), "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccess(int code, Header[] head, String body) {
					try {
						if(getActivity()==null){
							return;
						}
						JsonNode rootNode=JacksonUtils.createJsonNode(body);
						int resultCode=JacksonUtils.readInt(rootNode, "code");
						Log.d(TAG, "关注结果："+body);
						if(resultCode==0){
							Toast toast=new Toast(getActivity());
							toast.setGravity(Gravity.CENTER, 0, -getActivity().getResources().getDimensionPixelOffset(R.dimen.toastTipseYOffset));
							toast.setDuration(Toast.LENGTH_SHORT);
							toast.setView(toastView);
							toast.show();
							//关注成功后需改变tag和sid，并重新移动位置
							entity.setTag("1");
							entity.setsId(arrrayStr[0]);
							List<MyFoucusEntity2> temp1=new ArrayList<MyFoucusEntity2>();
							List<MyFoucusEntity2> temp2=new ArrayList<MyFoucusEntity2>();
							List<MyFoucusEntity2> temp3=new ArrayList<MyFoucusEntity2>();
							int sizeLength=dataList.size();
							for(int i=0;i<sizeLength;i++){
								if(dataList.get(i).getTag().equals("1")){
									temp1.add(dataList.get(i));
								}else if(dataList.get(i).getTag().equals("2")){
									temp2.add(dataList.get(i));
								}else{
									temp3.add(dataList.get(i));
								}
							}
							dataList.clear();
							dataList.addAll(temp1);
							dataList.addAll(temp2);
							dataList.addAll(temp3);
							adapter.setData(dataList);
						}else{
							// A non-zero code shows the server's msg, and the row stays
							// unfollowed.
							Toast.makeText(getActivity(), JacksonUtils.readString(rootNode, "msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.e(TAG, "关注异常："+e,e);
					}
					
				}
				
			});
			
		}
		
	};
	/**
	 * new BigDecimal(double) uses the exact binary value, which is then rounded to a whole number
	 * with halves going up. For example, 2.5 becomes 3.0, 2.49 becomes 2.0, and the caller
	 * displays it as "3.0".
	 */
	private double roundHalfUp(double distance) {
		BigDecimal value=new BigDecimal(distance);
		value=value.setScale(0,BigDecimal.ROUND_HALF_UP);
		return value.doubleValue();
	}

}
