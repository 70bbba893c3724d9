/*
 * Shows the QR code page inside its host activity: the shared top bar gets the QR code title, its
 * subtitle is hidden, and back finishes the activity.
 */
package com.prinotro.qiandan.personalCenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;

/**
 * 二维码页面
 *
 */
public class QrCodeFragment extends BaseFragment {
	private static final String	TAG			= QrCodeFragment.class.getSimpleName();
	private ImageView			back;
	private TextView			title;
	private TextView			subTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personalce_aboutus_qrcodefragment_layout, container, false);
		initUi(view);
		initData();
		setClick();
		return view;
	}

	private void setClick() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});
	}

	private void initData() {
		title.setText("二维码");
		subTitle.setVisibility(View.GONE);
	}

	private void initUi(View view) {
		// topView
		View topView = view.findViewById(R.id.qrCodeTop);
		// The three views are looked up inside the qrCodeTop bar, not the root layout.
		back = (ImageView) topView.findViewById(R.id.back);
		title = (TextView) topView.findViewById(R.id.title);
		subTitle = (TextView) topView.findViewById(R.id.subTitle);
	}
}
