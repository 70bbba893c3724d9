/*
 * Shows the user's nickname and phone from the "data" argument and opens screens to change the
 * nickname, password or phone, or to log out. The nickname screen is started for a result, and
 * onActivityResult writes the returned name to the label and to the USER_INFO prefs. logout posts
 * the CSRF token and finishes the host activity only when the server answers code 0.
 */
package com.prinotro.qiandan.personalCenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.Constants;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.modle.PersonalDetailEntity;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.FragmentContainerActivity;
import com.prinotro.qiandan.util.JacksonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 设置：修改昵称、密码、手机号，退出登录。退出成功后以非空的 Intent 返回，个人中心据此清除登录状态
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The request code that onActivityResult matches to tell the nickname result apart.
	 */
	private static final int NICKNAME_CODE = 1;

	private ImageView back;
	private TextView title, subTitle;
	private TextView modifyNickNameShow, phoneShow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personalcenter_settingfragmnet_layout, container, false);
		View topView = view.findViewById(R.id.settingTop);
		back = (ImageView) topView.findViewById(R.id.back);
		title = (TextView) topView.findViewById(R.id.title);
		subTitle = (TextView) topView.findViewById(R.id.subTitle);
		modifyNickNameShow = (TextView) view.findViewById(R.id.modifyNickNameShow);
		phoneShow = (TextView) view.findViewById(R.id.phoneShow);

		title.setText("设置");
		subTitle.setVisibility(View.GONE);
		// getArguments must be non-null here; a missing "data" entry only leaves both labels with
		// their layout text.
		PersonalDetailEntity detailEntity = (PersonalDetailEntity) getArguments().getSerializable("data");
		if (detailEntity != null) {
			modifyNickNameShow.setText(detailEntity.getUserName());
			phoneShow.setText(detailEntity.getUserMobile());
		}

		back.setOnClickListener(this);
		view.findViewById(R.id.modifyNickName).setOnClickListener(this);
		view.findViewById(R.id.modifyPwd).setOnClickListener(this);
		view.findViewById(R.id.phone).setOnClickListener(this);
		view.findViewById(R.id.exit).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().finish();
			break;
		case R.id.modifyNickName:
			Bundle bundle = new Bundle();
			// The nickname screen starts from the name currently shown, which may already be an
			// edited one.
			bundle.putString(ModifyNickNameFragment.NAME_EXTRA, modifyNickNameShow.getText().toString());
			FragmentContainerActivity.startActivityForResult(this, ModifyNickNameFragment.class, bundle, NICKNAME_CODE);
			break;
		case R.id.modifyPwd:
			FragmentContainerActivity.startActivity(this, ModifyPassWordFragment.class, null);
			break;
		case R.id.phone:
			FragmentContainerActivity.startActivity(this, ModifyPhoneFragment.class, null);
			break;
		case R.id.exit:
			logout();
			break;
		default:
			break;
		}
	}

	private void logout() {
		RequestParams params = new RequestParams();
		// Same CSRF token lookup as RealNameFragment; the getString default goes out when no token
		// is stored.
		params.put("_csrf", getActivity().getSharedPreferences(Constants.CSRF_INFO, Context.MODE_PRIVATE).getString(Constants.CSRF_STRING, ""));
		AsyncHttpUtils.post(Constants.LOGOUT_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				// Skipped when the reply arrives after detach, since there is no activity to
				// finish.
				if (getActivity() != null) {
					JsonNode jsonNode = JacksonUtils.createJsonNode(responseBody);
					Integer code = JacksonUtils.readInt(jsonNode, "code");
					// Any other code, an unreadable reply or a failed request leaves the user on
					// this screen with no message.
					if (code != null && code == 0) {
						getActivity().setResult(Activity.RESULT_OK, new Intent());
						getActivity().finish();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful nickname result with data is used; other requests or a cancel leave
		// the label and prefs unchanged.
		if (requestCode == NICKNAME_CODE && resultCode == Activity.RESULT_OK && data != null) {
			String name = data.getStringExtra(ModifyNickNameFragment.NAME_EXTRA);
			modifyNickNameShow.setText(name);
			// commit writes synchronously, so the new name is on disk before this returns.
			getActivity().getSharedPreferences(Constants.USER_INFO, Context.MODE_PRIVATE).edit().putString(Constants.USER_NAME, name).commit();
		}
	}
}
