/*
 * Shows the service agreement in a WebView under a shared top bar. onCreateView inflates the
 * layout, binds the views, sets the title, hides the subtitle and starts a GET for the agreement.
 * The response handler reads a page address from data.article_url and loads it, provided the
 * server code is 0 and the fragment is still attached. Back finishes the hosting activity.
 */
package com.prinotro.qiandan.personalCenter;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class AgreementFragment extends BaseFragment {

	private static final String TAG = AgreementFragment.class.getSimpleName();

	private ImageView back;
	private TextView title;
	private TextView subTitle;
	private WebView web;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.personalcenter_agreementfragment_layout, container, false);
		initUi(v);
		// initData starts the request, so initUi must already have bound web for the callback to
		// use it.
		initData();
		setClick();
		return v;
	}

	private void setClick() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	private void initData() {
		title.setText("千单服务协议");
		subTitle.setVisibility(View.GONE);
		
		// The page address comes from the server, and the WebView stays empty until a successful
		// response arrives. A network failure, a non-zero code or a parse error also leaves it
		// empty; a failure or a parse error shows a retry toast.
		AsyncHttpUtils.get("index.php?r=api/article/agreement", null, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseString) {
				try {
					// The response can arrive after the fragment has left its activity. In that
					// case nothing is loaded and no toast is shown.
					if (getActivity() != null) {
						JsonNode node = JacksonUtils.createJsonNode(responseString);
						int errorCode = JacksonUtils.readInt(node, "code");
						if (errorCode == 0) {
							String url = JacksonUtils.readString(node, "data", "article_url");
							// JavaScript is enabled only on this path, just before the returned
							// address is loaded.
							web.getSettings().setJavaScriptEnabled(true);
							web.loadUrl(url);
						}
					}
				} catch (Exception ex) {
					// Parsing the body, reading the code or the address, or loading it can throw
					// here. The error is logged and a retry toast is shown.
					Log.e(TAG, "协议异常：" + ex, ex);
					Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable throwable) {
				// Both the log and the toast are skipped when the fragment is detached, because
				// getActivity() would then return null.
				if (getActivity() != null) {
					Log.e(TAG, "协议异常：" + throwable, throwable);
					Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initUi(View v) {
		View topView = v.findViewById(R.id.agreeTop);
		back = (ImageView) topView.findViewById(R.id.back);
		title = (TextView) topView.findViewById(R.id.title);
		subTitle = (TextView) topView.findViewById(R.id.subTitle);
		web = (WebView) v.findViewById(R.id.web);
	}

}
