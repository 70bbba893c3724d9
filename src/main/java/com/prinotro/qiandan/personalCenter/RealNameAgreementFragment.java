/*
 * Shows the service agreement page: it titles the header, hides the subtitle, asks the server for
 * the agreement's address and loads that address into the WebView with JavaScript turned on. The
 * back arrow finishes the hosting activity. A failed request, or an exception while handling the
 * reply, is logged and reported with a short toast. A reply whose code is not 0 leaves the WebView
 * blank.
 */
package com.prinotro.qiandan.personalCenter;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.JacksonUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class RealNameAgreementFragment extends BaseFragment{
	private static final String TAG=RealNameAgreementFragment.class.getSimpleName();
	private ImageView back;
	private TextView title,subTitle;
	private WebView web;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.personalcenter_agreementfragment_layout, container,false);
		// initUi must run first, because initData and setClick both use the view fields it
		// assigns.
		initUi(view);
		initData();
		setClick();
		return view;
	}

	private void setClick() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	private void initData() {
		title.setText("服务协议");
		subTitle.setVisibility(View.GONE);
		AsyncHttpUtils.get("index.php?r=api/article/validate", null, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseString) {
				try {
					// The reply can arrive after the fragment has been detached, so the page is
					// only loaded while an activity is still attached.
					if (getActivity()!=null) {
						JsonNode json=JacksonUtils.createJsonNode(responseString);
						int code=JacksonUtils.readInt(json, "code");
						if (code==0) {
							// The address is read from the nested path data.article_url of the
							// reply.
							String url=JacksonUtils.readString(json, "data","article_url");
							web.getSettings().setJavaScriptEnabled(true);
							web.loadUrl(url);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "协议异常："+e, e);
					Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable throwable) {
				if (getActivity()!=null) {
					Log.e(TAG, "协议异常："+throwable, throwable);
					Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initUi(View view) {
		View top=view.findViewById(R.id.agreeTop);
		back=(ImageView)top.findViewById(R.id.back);
		title=(TextView)top.findViewById(R.id.title);
		subTitle=(TextView)top.findViewById(R.id.subTitle);
		web=(WebView)view.findViewById(R.id.web);
	}

}
