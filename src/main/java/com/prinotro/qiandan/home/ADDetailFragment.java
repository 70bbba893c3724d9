/*
 * Shows a detail page titled 详情 with the header's subtitle hidden. It loads the "adurl" argument
 * in a WebView with JavaScript on, and back closes the host activity.
 */
package com.prinotro.qiandan.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;

/**
 * 广告详情：在 WebView 中打开参数 "adurl" 的页面
 */
public class ADDetailFragment extends BaseFragment {

	private ImageView back;
	private TextView title;
	private TextView subTitle;
	private WebView web;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.addetailfragment_layout, container, false);
		View topView = v.findViewById(R.id.adTop);
		back = (ImageView) topView.findViewById(R.id.back);
		title = (TextView) topView.findViewById(R.id.title);
		subTitle = (TextView) topView.findViewById(R.id.subTitle);
		web = (WebView) v.findViewById(R.id.web);

		title.setText("详情");
		subTitle.setVisibility(View.GONE);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// No arguments or no "adurl" key gives null; null or empty leaves the WebView blank.
		String url = getArguments() != null ? getArguments().getString("adurl") : null;
		if (url != null && !url.equals("")) {
			// With a client set, links followed on the page load in this WebView instead of going
			// to a browser app.
			web.setWebViewClient(new WebViewClient());
			web.getSettings().setJavaScriptEnabled(true);
			web.loadUrl(url);
		}
		return v;
	}
}
