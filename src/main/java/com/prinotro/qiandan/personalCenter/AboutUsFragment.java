/*
 * Shows the about-us screen. It inflates the layout, binds the views, sets the top bar's title,
 * hides its subtitle and wires two taps. Back closes the hosting activity, and the qrCode text
 * opens QrCodeFragment in a FragmentContainerActivity with no arguments.
 */
package com.prinotro.qiandan.personalCenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.util.FragmentContainerActivity;

public class AboutUsFragment extends BaseFragment {

	private ImageView back;
	private TextView title;
	private TextView subTitle;
	private TextView qrCode;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.personalcenter_aboutus_layout, container, false);
		// initUi must run first, because initData and setClick use the fields it assigns.
		initUi(v);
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
		qrCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    FragmentContainerActivity.startActivity(AboutUsFragment.this, QrCodeFragment.class, null);
			}
		});
	}

	private void initData() {
		title.setText("关于我们");
		subTitle.setVisibility(View.GONE);
	}

	private void initUi(View v) {
		// back, title and subTitle are searched only inside the top bar view, while qrCode is
		// searched in the whole layout.
		View topView = v.findViewById(R.id.aboutTop);
		back = (ImageView) topView.findViewById(R.id.back);
		title = (TextView) topView.findViewById(R.id.title);
		subTitle = (TextView) topView.findViewById(R.id.subTitle);
		qrCode = (TextView) v.findViewById(R.id.qrCode);
	}

}
