/*
 * Shows a company's introduction page in a WebView, with the company name as the title. Both the
 * URL and the name come from the host activity's intent extras under DATA_EXTRA and
 * COMPANYNAME_EXTRA, which CompanydetailFragment fills.
 */
package com.prinotro.qiandan.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;

/**
 * 公司详情简介
 * 
 */
public class CompanySummryFragment extends BaseFragment {
	private static final String TAG = CompanySummryFragment.class.getSimpleName();
	public static final String DATA_EXTRA = "data";
	/**
	 * Extra key for the company name shown as the title. DATA_EXTRA above holds the page URL.
	 */
	public static final String COMPANYNAME_EXTRA = "company";

	private ImageView back;
	private TextView title;
	private TextView subTitle;
	private WebView contentWeb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.homepage_companysummryfragment_layout, container,
				false);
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
		subTitle.setVisibility(View.GONE);
		// Without extras the title stays as laid out and nothing is loaded.
		final Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null) {
			title.setText(bundle.getString(COMPANYNAME_EXTRA));
			// JavaScript is switched on before loadUrl, so scripts on the page run from the first
			// load.
			contentWeb.getSettings().setJavaScriptEnabled(true);
			contentWeb.loadUrl(bundle.getString(DATA_EXTRA));
		}
	}

	private void initUi(View view) {
		View top = view.findViewById(R.id.cSummryTop);
		back = (ImageView) top.findViewById(R.id.back);
		title = (TextView) top.findViewById(R.id.title);
		subTitle = (TextView) top.findViewById(R.id.subTitle);
		// The WebView sits outside the shared top bar, so it is looked up in the root view.
		contentWeb = (WebView) view.findViewById(R.id.contentWeb);
	}
}
