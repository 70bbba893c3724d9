/*
 * Shows the service number in a title-less dialog; confirm places a call to it at once and closes,
 * cancel only closes. onCreateView fills in the number and wires both buttons to onClick, and
 * onResume then sizes the window.
 */
package com.prinotro.qiandan.customView;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.prinotro.qiandan.R;

/**
 * 联系我们：显示客服电话，确定后直接拨打
 */
public class ContectDialogFragment extends DialogFragment implements OnClickListener {

	/** 客服电话 */
	public static final String SERVICE_PHONE = "400-000-0000";

	private TextView phoneNo, cancel, sure;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This must happen before the dialog gets its content, which DialogFragment sets after
		// onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.contectdialogfragment_layout, container, false);
		phoneNo = (TextView) view.findViewById(R.id.phoneNo);
		cancel = (TextView) view.findViewById(R.id.cancel);
		sure = (TextView) view.findViewById(R.id.sure);
		phoneNo.setText(SERVICE_PHONE);
		cancel.setOnClickListener(this);
		sure.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			// 拨打客服电话，需要 CALL_PHONE 权限
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// The number is read back from the label, which onCreateView set to SERVICE_PHONE.
			callIntent.setData(Uri.parse("tel:" + phoneNo.getText()));
			startActivity(callIntent);
			dismiss();
			break;
		case R.id.cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// By onResume the dialog is shown, so this full-width, content-height, centered layout
		// overrides the size the theme gave it.
		Window window = getDialog().getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}
}
