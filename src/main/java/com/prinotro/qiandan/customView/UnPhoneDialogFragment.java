/*
 * Shows a title-less dialog that spans the screen width, is centred, and says the phone number
 * format is invalid; tapping its confirm view closes it. onCreateView removes the title, inflates
 * the shared tips layout, sets the message and attaches the dismiss listener, and onResume then
 * sizes and centres the window.
 */
package com.prinotro.qiandan.customView;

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

public class UnPhoneDialogFragment extends DialogFragment {

	private TextView tips, sure;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requested before the returned view is attached to the dialog, because a window feature
		// cannot be added after its content is set.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(
				R.layout.modifypasswordsuccessdialogfragment_layout, container,
				false);
		initUi(view);
		setClick();

		return view;
	}

	private void setClick() {
		sure.setOnClickListener(new OnClickListener() {

			
			@Override
			public void onClick(View arg0) {
				dismiss();
				
			}
		});

		
		
	}

	private void initUi(View view) {
		tips = (TextView) view.findViewById(R.id.tips);
		sure = (TextView) view.findViewById(R.id.sure);
		
		tips.setText("手机号码格式不正确，请重新输入");
	}

	@Override
	public void onResume() {
		super.onResume();

		// The dialog window exists by onResume, so its width and gravity are applied here on every
		// resume.
		Window window = getDialog().getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);

	}
}
