/*
 * Shows the user's real-name verification state and, when allowed, takes a name, ID number and
 * address to submit. onCreateView wires the buttons and starts getStage, whose reply sets the tips
 * text and hides the form for pending or passed states. commit checks the three fields, posts them
 * with the stored CSRF token and, on code 0, finishes the host activity with RESULT_OK. Both
 * network replies check that the fragment is still attached before touching views or toasts.
 */
package com.prinotro.qiandan.personalCenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.Constants;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.FragmentContainerActivity;
import com.prinotro.qiandan.util.JacksonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 实名认证：显示当前认证状态；未认证或未通过时填写姓名、身份证号、地址提交审核
 */
public class RealNameFragment extends BaseFragment implements View.OnClickListener {

	private ImageView back;
	private TextView title, subTitle;
	private TextView tips;
	private View form;
	private EditText idNameEdit, idNoEdit, idAddressEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personalcenter_realnamefragment_layout, container, false);
		View topView = view.findViewById(R.id.realTop);
		back = (ImageView) topView.findViewById(R.id.back);
		title = (TextView) topView.findViewById(R.id.title);
		subTitle = (TextView) topView.findViewById(R.id.subTitle);
		tips = (TextView) view.findViewById(R.id.tips);
		form = view.findViewById(R.id.idCardRelative);
		idNameEdit = (EditText) view.findViewById(R.id.idNameEdit);
		idNoEdit = (EditText) view.findViewById(R.id.idNoEdit);
		idAddressEdit = (EditText) view.findViewById(R.id.idAddressEdit);

		title.setText("实名认证");
		subTitle.setVisibility(View.GONE);
		back.setOnClickListener(this);
		view.findViewById(R.id.xieyi).setOnClickListener(this);
		view.findViewById(R.id.commit).setOnClickListener(this);
		// Until the reply arrives, tips and form keep their layout state, so the form can be used
		// before the status is known.
		getStage();
		return view;
	}

	/**
	 * 查询认证状态：0 未认证、1 审核中、2 已通过、3 未通过；只有 0 和 3 可以提交
	 */
	private void getStage() {
		AsyncHttpUtils.get(Constants.REFIONSTAGE_URL, null, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				JsonNode jsonNode = JacksonUtils.createJsonNode(responseBody);
				Integer code = JacksonUtils.readInt(jsonNode, "code");
				// The reply can come after the fragment is detached, when getActivity is null; a
				// missing or nonzero code also leaves the screen untouched.
				if (getActivity() == null || code == null || code != 0) {
					return;
				}
				Integer status = JacksonUtils.readInt(jsonNode, "data", "status");
				// Only statuses 1 and 2 hide the form; 3, any other value or a missing status keep
				// it visible with a matching tip.
				if (status != null && status == 1) {
					tips.setText("实名认证审核中，请耐心等待");
					form.setVisibility(View.GONE);
				} else if (status != null && status == 2) {
					tips.setText("已通过实名认证：" + JacksonUtils.readString(jsonNode, "data", "real_name") + " "
							+ JacksonUtils.readString(jsonNode, "data", "real_id"));
					form.setVisibility(View.GONE);
				} else if (status != null && status == 3) {
					tips.setText("实名认证未通过，请重新提交");
				} else {
					tips.setText("您还未进行实名认证");
				}
			}

			// A failed request shows nothing; tips and form keep their initial state.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().finish();
			break;
		case R.id.xieyi:
			FragmentContainerActivity.startActivity(this, RealNameAgreementFragment.class, null);
			break;
		case R.id.commit:
			commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Fields are checked in the order name, ID number, address; the first one empty after trimming
	 * gets a toast and nothing is sent. Only emptiness is checked, not format.
	 */
	private void commit() {
		String name = idNameEdit.getText().toString().trim();
		String idNo = idNoEdit.getText().toString().trim();
		String address = idAddressEdit.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(getActivity(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		if (idNo.length() == 0) {
			Toast.makeText(getActivity(), "请输入身份证号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (address.length() == 0) {
			Toast.makeText(getActivity(), "请输入地址", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		// The token is read from CSRF_STRING in the CSRF_INFO prefs; if none is stored, the
		// getString default is sent.
		params.put("_csrf", getActivity().getSharedPreferences(Constants.CSRF_INFO, Context.MODE_PRIVATE).getString(Constants.CSRF_STRING, ""));
		params.put("real_name", name);
		params.put("real_id", idNo);
		params.put("address", address);
		AsyncHttpUtils.post(Constants.REFION_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				JsonNode jsonNode = JacksonUtils.createJsonNode(responseBody);
				Integer code = JacksonUtils.readInt(jsonNode, "code");
				// An unreadable reply or one without a code is ignored silently.
				if (getActivity() == null || code == null) {
					return;
				}
				// The server's msg is shown for every code, success or not; only code 0 closes the
				// screen with RESULT_OK.
				Toast.makeText(getActivity(), JacksonUtils.readString(jsonNode, "msg"), Toast.LENGTH_SHORT).show();
				if (code == 0) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
