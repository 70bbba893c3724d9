/*
 * Lets the user change their password by entering the old one and the new one twice. A shared
 * watcher restyles the commit button as the fields change, and the click handler checks the fields
 * in order before posting only the old and new passwords with the stored csrf token. Every parsed
 * reply shows the server's message; a zero code finishes the activity with RESULT_OK, and the
 * progress dialog is cancelled on each reply path.
 */
package com.prinotro.qiandan.personalCenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.customView.PwdDifferentDialogFragment;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.JacksonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class ModifyPassWordFragment extends BaseFragment implements
		View.OnClickListener {
	private ImageView back;
	private TextView title, subTitle;
	private TextView commit;
	private EditText newPwdEdit, newTPwdEdit, oldPwdEdit;

	private final static String TAG=ModifyPassWordFragment.class.getSimpleName();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.personalcenter_modifypasswordfragment_layout,
				container, false);
		initUi(view);
		initData();
		setClick();
		return view;
	}

	private void setClick() {
		back.setOnClickListener(this);
		oldPwdEdit.addTextChangedListener(watcher);
		newPwdEdit.addTextChangedListener(watcher);
		newTPwdEdit.addTextChangedListener(watcher);
		commit.setOnClickListener(this);
	}

	/**
	 * One watcher is attached to all three fields, so editing any of them restyles the commit
	 * button.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d(TAG, "oldPwdEdit:"+oldPwdEdit.getText().toString().trim().length());
			// The grey style is kept only while all three trimmed fields are empty; a single
			// non-blank character in any field switches to the blue style, while whitespace-only
			// input still counts as empty here.
			if ((oldPwdEdit.getText().toString().trim().length() == 0)
					&& (newPwdEdit.getText().toString().trim().length() == 0)
					&& (newTPwdEdit.getText().toString().trim().length() == 0)) {
				commit.setBackgroundColor(Color.parseColor("#cccccc"));
				commit.setTextColor(Color.parseColor("#999999"));
			} else {
				commit.setBackgroundColor(Color.parseColor("#308acb"));
				commit.setTextColor(Color.parseColor("#ffffff"));
			}
		}
	};

	private void initUi(View view) {
		View topView = view.findViewById(R.id.pwdTop);
		back = (ImageView) topView.findViewById(R.id.back);
		title = (TextView) topView.findViewById(R.id.title);
		subTitle = (TextView) topView.findViewById(R.id.subTitle);
		commit = (TextView) view.findViewById(R.id.commit);
		oldPwdEdit = (EditText) view.findViewById(R.id.oldPwdEdit);
		newPwdEdit = (EditText) view.findViewById(R.id.newPwdEdit);
		newTPwdEdit = (EditText) view.findViewById(R.id.newTPwdEdit);
	}

	private void initData() {
		title.setText("修改密码");
		// The header subtitle is hidden because the separate commit button submits this form.
		subTitle.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().finish();
			break;
		case R.id.commit:
			// The empty checks use the raw length, so a field holding only spaces passes them,
			// while the match check and the request use trimmed values; for example, new "abc "
			// and repeat "abc" match and "abc" is sent.
			if (oldPwdEdit.getText().length() == 0) {
				Toast.makeText(getActivity(), "请填写旧密码", Toast.LENGTH_SHORT).show();
			}else if (newPwdEdit.getText().length() == 0) {
				Toast.makeText(getActivity(), "请填写新密码", Toast.LENGTH_SHORT).show();
			}else if (newTPwdEdit.getText().length() == 0) {
				Toast.makeText(getActivity(), "请再次填写新密码", Toast.LENGTH_SHORT).show();
			}else if (!newTPwdEdit.getText().toString().trim().equals(newPwdEdit.getText().toString().trim())) {
				// Mismatched new passwords show a dialog and send no request.
				PwdDifferentDialogFragment dDialog=new PwdDifferentDialogFragment();
        			dDialog.show(getFragmentManager(), "PwdDifferentDialogFragment");
			}else {
				final ProgressDialog dialog = new ProgressDialog(getActivity());
				dialog.setMessage("请稍等...");
				dialog.show();

				RequestParams params = new RequestParams();
				params.put("_csrf",
						getActivity().getSharedPreferences("csrfInfo", Context.MODE_PRIVATE)
								.getString("csrf", ""));
				// The repeated password is never sent; it serves only the local match check.
				params.put("userOldPassword", oldPwdEdit.getText().toString()
						.trim());
				params.put("userNewPassword", newPwdEdit.getText().toString()
						.trim());
				AsyncHttpUtils.post(
						"index.php?r=api/user/changepassword",
						params, new TextHttpResponseHandler() {
							
							@Override
							public void onSuccess(int arg0, Header[] arg1, String responseString) {
							    try {
							        if(getActivity() != null){
                                                                Log.d(TAG, "修改密码结果：" + responseString);
                                                                JsonNode node = JacksonUtils.createJsonNode(responseString);
                                                                int code = JacksonUtils.readInt(node, "code");
                                                                
                                                                // The server's message is shown whatever the code,
                                                                // so the user also sees the reason for a rejected
                                                                // change.
                                                                Toast.makeText(
                                                                                getActivity(),
                                                                                JacksonUtils.readString(node, "msg"), Toast.LENGTH_SHORT).show();
                                                                if(code==0){//表示修改成功
                                                                    // The result intent carries a fixed "info" extra
                                                                    // along with RESULT_OK.
                                                                    Intent intent=new Intent();
                                                                    intent.putExtra("info","然并卵");
                                                                    getActivity().setResult(Activity.RESULT_OK,intent);
                                                                    getActivity().finish();
                                                                }
                                                                // Cancelled for both codes; on a nonzero code the
                                                                // screen stays open with its fields filled.
                                                                dialog.cancel();
                                                                }
                                                        } catch (Exception e) {
                                                                // A parse error only logs and dismisses the dialog;
                                                                // no toast is shown on this path.
                                                                Log.e(TAG, "修改密码异常："+e,e);
                                                                dialog.cancel();
                                                        }
							}
							
							@Override
							public void onFailure(int arg0, Header[] arg1, String arg2,
									Throwable throwable) {
							        // A failed request shows a retry toast, logs the error and
							        // dismisses the dialog, all only while the fragment is still
							        // attached.
							        if (getActivity() != null) {
							                Toast.makeText(
							                		getActivity(), "操作失败，请稍后再试", Toast.LENGTH_SHORT)
							                		.show();
                                                                Log.e(TAG, "修改密码异常："+throwable,throwable);
                                                                dialog.cancel();
							        }
							}
						});
			}
			break;
		default:
			break;
		}
	}
}
