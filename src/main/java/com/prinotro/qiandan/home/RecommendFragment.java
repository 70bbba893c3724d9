/*
 * Shows a list of recommended companies fetched from the server and, when a row is tapped, fetches
 * that company's detail and opens a detail screen. onCreateView binds the views in initUi, then
 * initData sets the header, attaches an empty adapter and requests page 1 of the list using the
 * coordinates stored in preferences. A successful response is parsed into reList and handed to
 * RecommendAdapter. The click listener reads the same reList by row position to find the company
 * id, so the adapter and the listener share one list.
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

public class RecommendFragment extends BaseFragment{
    
    private static final String TAG = RecommendFragment.class.getSimpleName();

    private ImageView back;
    private TextView title;
    private TextView subTitle;
    private ListView reListView;
    /**
     * Null until the first list response with code 0 arrives. The adapter holds this same list, so
     * a ListView position is also an index here.
     */
    private List<MyFoucusEntity2> reList;
    private RecommendAdapter adapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.homepage_recommendfragment_layout, container, false);
        // Must run before initData and setClick, which use the view fields it assigns.
        initUi(view);
        initData();
        setClick();
        return view;
    }

    private void setClick() {
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Closes the whole hosting activity instead of popping a fragment.
                getActivity().finish();
            }
        });
        
        reListView.setOnItemClickListener(itemClickListener);
    }

    private void initData() {
        title.setText("企业推荐");
        subTitle.setVisibility(View.GONE);
        // The adapter is attached before the request, so the list shows zero rows until a response
        // fills it.
        adapter = new RecommendAdapter();
        reListView.setAdapter(adapter);
        // Coordinates come from the private "userInfo" preferences. A missing value is sent as an
        // empty string. The longitude key is read as "longtitude".
        SharedPreferences preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        RequestParams params = new RequestParams();
        params.put("type_id", 1);
        params.put("longitude", preferences.getString("longtitude", ""));
        params.put("latitude", preferences.getString("latitude", ""));
        params.put("page", 1);
        AsyncHttpUtils.get("index.php?r=api/global/companylist", params,
                new TextHttpResponseHandler() {
                    
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String responseString) {
                        try {
                            // The response can arrive after the fragment has left its activity; in
                            // that case nothing is parsed or shown.
                            if (getActivity() != null) {
                                JsonNode jsonNode = JacksonUtils.createJsonNode(responseString);
                                int code = JacksonUtils.readInt(jsonNode, "code");
                                Log.d(TAG, "推荐企业："+responseString);
                                // Only code 0 replaces the list. Any other code leaves the
                                // previous rows in place, and the response is logged either way.
                                if (code==0) {
                                    reList = JacksonUtils.readArray(jsonNode, MyFoucusEntity2.class, "data");
                                    adapter.setData(reList);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "推荐企业异常：" + e, e);
                        }
                    }
                    
                    // A failed request is ignored, so the list stays as it was (empty on first
                    // load).
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                    }
                    
                });
    }

    private void initUi(View view) {
        View topView = view.findViewById(R.id.recommendTop);
        back = (ImageView) topView.findViewById(R.id.back);
        title = (TextView) topView.findViewById(R.id.title);
        subTitle = (TextView) topView.findViewById(R.id.subTitle);
        reListView = (ListView) view.findViewById(R.id.reListView);
    }
    
    /**
     * Loads the detail of the tapped company and opens its detail screen, with a progress dialog
     * covering the request.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            RequestParams params = new RequestParams();
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            // The dialog is cancelled on request failure, on a parsing exception, and after an
            // attached success response has been handled.
            progressDialog.show();
            // The position indexes reList directly, which matches the rows because the adapter
            // draws from that same list.
            params.put("company_id", reList.get(position).getShop_id());
            AsyncHttpUtils.get("index.php?r=api/global/company-detail", params,
                    new TextHttpResponseHandler() {
                        
                        @SuppressWarnings("unused")
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String responseString) {
                            try {
                                if (getActivity() != null) {
                                    JsonNode jsonNode = JacksonUtils
                                            .createJsonNode(responseString);
                                    int code = JacksonUtils.readInt(jsonNode, "code");
                                    Log.d(TAG, "公司详情："+responseString);
                                    String msg = JacksonUtils.readString(jsonNode, "msg");
                                    // The detail object sits under data.company_detail, while
                                    // collect_status sits beside it under data. The status is
                                    // copied onto the entity before it is passed on.
                                    CompanyDetailEntity detailEntity = JacksonUtils.read(jsonNode, CompanyDetailEntity.class, "data", "company_detail");
                                    int status = JacksonUtils.readInt(jsonNode,
                                            "data", "collect_status");
                                    // A non-zero code or a missing detail object shows the
                                    // server's msg as a toast instead of navigating.
                                    if (code == 0 && detailEntity != null) {
                                        Bundle bundle = new Bundle();
                                        detailEntity.setCollect_status(status);
                                        bundle.putSerializable("dataExtra", detailEntity);
                                        // The detail fragment is launched inside
                                        // FragmentContainerActivity and receives the entity under
                                        // the "dataExtra" key.
                                        FragmentContainerActivity.startActivity(RecommendFragment.this, CompanydetailFragment.class, bundle);
                                    }else {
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
                            if (getActivity() != null) {
                            }
                        }
                    });
        }
    };

    /**
     * Renders one row per company, with its logo, name, address and rounded distance.
     */
    private class RecommendAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<MyFoucusEntity2> mList;
        
        public RecommendAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }
        
        /**
         * Stores the caller's list reference rather than a copy, then asks the ListView to redraw.
         */
        public void setData(List<MyFoucusEntity2> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A list that has not been set yet counts as zero rows, so getView is not called
            // before setData.
            return mList!=null?mList.size():0;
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
            HolderView holder;
            // mList is non-null here because getView is only called for positions below getCount.
            MyFoucusEntity2 entity = mList.get(position);
            // A recycled row reuses the child views cached in its tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView==null) {
                holder = new HolderView();
                convertView = inflater.inflate(R.layout.personalcenter_myfoucus_alfoucusitem_layout, null);
                holder.logo = (ImageView) convertView.findViewById(R.id.logo);
                holder.company = (TextView) convertView.findViewById(R.id.company);
                holder.address = (TextView) convertView.findViewById(R.id.address);
                holder.distance = (TextView) convertView.findViewById(R.id.distance);
                convertView.setTag(holder);
            }else {
                holder = (HolderView) convertView.getTag();
            }
            ImageLoader.getInstance().displayImage(entity.getS_logo(), holder.logo);
            holder.company.setText(entity.getS_company());
            holder.address.setText(entity.getAddress());
            // The rounded double is turned into text by concatenation, so a distance of 2.5
            // becomes 3.0 and is shown as "3.0".
            holder.distance.setText(roundHalfUp(entity.getDistance())+"");
            return convertView;
        }
        
    }
    
    /**
     * Caches a row's child views in the row's tag, so a recycled row is refilled without looking
     * them up again.
     */
    private static class HolderView {
        ImageView logo;
        TextView company, address, distance;
    }
    
    // Rounds the distance to a whole number (half up)
    private double roundHalfUp(double value){
        // new BigDecimal(double) uses the exact binary value, and HALF_UP rounds ties away from
        // zero: 2.5 gives 3.0, 1.49 gives 1.0 and -2.5 gives -3.0. The result comes back as a
        // double with no fractional part.
        return  new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
