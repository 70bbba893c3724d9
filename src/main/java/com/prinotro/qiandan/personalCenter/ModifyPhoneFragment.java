/*
 * Lets the user change the bound mobile number. onCreateView looks up the widgets, reads the
 * stored csrf token, creates the Handler and then wires the click handlers and one shared text
 * watcher. Tapping the code button checks the number and posts it with the token; a successful
 * response starts a countdown runnable that keeps that button disabled while it ticks. The commit
 * button posts the number, code and token to the bind endpoint and toasts the server's msg. The
 * count field is shared by the runnable and the watcher, and the watcher re-enables the code
 * button only while count is below zero.
 */
package com.prinotro.qiandan.personalCenter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.prinotro.qiandan.customView.UnPhoneDialogFragment;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.JacksonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 修改手机号
 */
public class ModifyPhoneFragment extends BaseFragment implements
		View.OnClickListener {

	private static final String TAG = ModifyPhoneFragment.class.getSimpleName();
	private ImageView back;
	private TextView title;// 标题
	private TextView subTitle;// 第二标题
	private TextView gainCode;// 获取验证码
	private TextView commit;// 提交
	private EditText phoneEdit;// 手机号输入框
	private EditText codeEdit;// 验证码输入框
	/**
	 * Read once in initData and sent as _csrf with both requests.
	 */
	private String csfString;// csrf
	private int count = -1;// 倒计时剩余秒数，-1 表示未在倒计时
	private Handler mHandler;

	private void startCount() {

		// The runnable shows count before decrementing it, so a countdown starting at 60 runs
		// through "(60)" to "(0)".
		count = 60;
		// Removing pending callbacks first means a second successful send restarts from 60 instead
		// of leaving two chains that would each decrement count every second.
		mHandler.removeCallbacks(runnable);
		mHandler.postDelayed(runnable, 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any pending tick, so the runnable does not keep updating gainCode after the
		// fragment is destroyed.
		mHandler.removeCallbacks(runnable);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.personalcenter_modifyphonefragment_layout, container,
				false);
		// initUi must run first because initData and setClick use the view fields, and initData
		// creates the mHandler that startCount and onDestroy rely on.
		initUi(view);
		initData();
		setClick();
		return view;
	}

	/**
	 * 绑定事件
	 */
	private void setClick() {

		back.setOnClickListener(this);
		commit.setOnClickListener(this);
		gainCode.setOnClickListener(this);
		phoneEdit.addTextChangedListener(watcher);
		codeEdit.addTextChangedListener(watcher);
	}

	/**
	 * 验证手机号
	 */
	public boolean isMobileNO(String mobiles) {

		// Accepts exactly eleven characters: a prefix such as 13 plus any digit, 15 plus any digit
		// but 4, or one of the listed 18 forms, then eight digits; 13812345678 matches,
		// 15412345678 does not.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 初始化View
	 * 
	 * @param view
	 */
	private void initUi(View view) {

		// Every widget is looked up inside the phoneTop container, not directly in the inflated
		// root.
		View topView = view.findViewById(R.id.phoneTop);
		back = (ImageView) topView.findViewById(R.id.back);
		title = (TextView) topView.findViewById(R.id.title);
		subTitle = (TextView) topView.findViewById(R.id.subTitle);
		gainCode = (TextView) topView.findViewById(R.id.gainCode);
		phoneEdit = (EditText) topView.findViewById(R.id.phoneEdit);
		codeEdit = (EditText) topView.findViewById(R.id.codeEdit);
		commit = (TextView) topView.findViewById(R.id.commit);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		title.setText("修改手机号");
		subTitle.setVisibility(View.GONE);
		// The token comes from the csrfInfo preferences, with an empty string if none is stored.
		csfString = getActivity().getSharedPreferences("csrfInfo",
				Context.MODE_PRIVATE).getString("csrf", "");
		mHandler = new Handler();
	}

	/**
	 * 监听输入的变化
	 */
	private TextWatcher watcher = new TextWatcher() {

		// 输入时的操作
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		// 输入之前的操作
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// 输入完成后的操作

		@Override
		public void afterTextChanged(Editable s) {

			// 如果有任意一个框有内容，提交按钮的颜色就改变
			if (phoneEdit.getText().equals("")
					|| phoneEdit.getText().length() <= 0) {
				// The commit text turns white when either box has text and stays light only when
				// both are empty; a blank phone with code 1234 still gives white.
				if (codeEdit.getText().equals("")
						|| codeEdit.getText().length() <= 0) {
					commit.setTextColor(Color.parseColor("#a3c3da"));
				} else {
					commit.setTextColor(Color.parseColor("#ffffff"));
				}
			} else {
				commit.setTextColor(Color.parseColor("#ffffff"));
			}

			// 如果手机号码位数等于11位且格式正确，获取验证码按钮就可用（倒计时中除外）
			if (count < 0 && phoneEdit.getText().length() == 11
					&& isMobileNO(phoneEdit.getText().toString()) == true) {

				// Reached only when no countdown is running and the number has eleven characters
				// that pass isMobileNO.
				gainCode.setText("发送验证码");
				gainCode.setBackgroundColor(Color.parseColor("#308acb"));
				gainCode.setTextColor(Color.parseColor("#ffffff"));
				gainCode.setEnabled(true);

			}
		}
	};
	/**
	 * 重新获取验证码的方法
	 */
	private Runnable runnable = new Runnable() {

		// 每隔1秒就会执行一次
		@Override
		public void run() {

			gainCode.setEnabled(false);
			gainCode.setText("重新发送" + "(" + count + ")");
			gainCode.setBackgroundColor(Color.parseColor("#dee1e2"));
			gainCode.setTextColor(Color.parseColor("#727272"));
			// Tracing from 60: each tick shows the value then decrements, so the "(0)" tick leaves
			// count at -1 and the else branch restores the button.
			count--;
			if (count >= 0) {
				// The runnable reposts itself each second; startCount clears older posts so only
				// one chain runs.
				mHandler.postDelayed(runnable, 1000);
			} else {
				gainCode.setText("发送验证码");
				gainCode.setBackgroundColor(Color.parseColor("#308acb"));
				gainCode.setTextColor(Color.parseColor("#ffffff"));
				gainCode.setEnabled(true);
			}

		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			getActivity().finish();
			break;
		case R.id.gainCode:
			if (phoneEdit.getText().equals("")
					|| phoneEdit.getText().length() == 0) {
				Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The empty check above uses the raw length, but the format check and the request
				// use the trimmed text.
				if (isMobileNO(phoneEdit.getText().toString().trim()) == true) {
					RequestParams params = new RequestParams();
					params.put("_csrf", csfString);
					params.put("mobile", phoneEdit.getText().toString().trim());
					AsyncHttpUtils.post("index.php?r=api/public/sendwebmobcode",
							params, new TextHttpResponseHandler() {

								@Override
								public void onSuccess(int arg0, Header[] arg1,
										String responseString) {

									try {
										// The response may arrive after the fragment is detached,
										// when getActivity is null and the Toast has no context,
										// so it returns early.
										if (getActivity() == null) {
											return;
										}
										JsonNode rootNode = JacksonUtils.createJsonNode(responseString);
										String msg = JacksonUtils.readString(rootNode, "msg");
										// The countdown starts on any successful HTTP response,
										// whatever msg says, but only if parsing succeeds; a parse
										// exception skips it and is only logged.
										startCount();
										Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										Log.e(TAG, "发送验证码异常："+e, e);
									}
								}

								@Override
								public void onFailure(int arg0, Header[] arg1,
										String arg2, Throwable throwable) {

									if(getActivity()==null){
										return;
									}
									Toast.makeText(getActivity(), "发送失败，请稍后再试",
											Toast.LENGTH_SHORT).show();
									Log.e(TAG,"发送验证码异常："+throwable, throwable);
								}
							});
				} else {

					// A number that fails isMobileNO opens this dialog and no request is sent.
					UnPhoneDialogFragment un = new UnPhoneDialogFragment();
					un.show(getFragmentManager(), "UnPhoneDialogFragment");
				}
			}
			break;
		case R.id.commit:
			// Commit only checks that both fields are non-empty; the phone format is not checked
			// again here.
			if (phoneEdit.getText().length() != 0) {
				if (codeEdit.getText().length() != 0) {
					RequestParams params = new RequestParams();
					params.put("_csrf", csfString);
					params.put("mobile", phoneEdit.getText().toString().trim());
					params.put("validCode", codeEdit.getText().toString().trim());
					params.put("deviceType", "web");
					AsyncHttpUtils.post("index.php?r=api/user/bindmobile", params, new TextHttpResponseHandler() {
						
						@Override
						public void onSuccess(int arg0, Header[] arg1, String responseString) {
							
							try {
								if(getActivity()==null){
									return;
								}
								JsonNode rootNode = JacksonUtils.createJsonNode(responseString);
								String msg = JacksonUtils.readString(rootNode, "msg");
								// The server's msg is shown as given, and the fragment stays open
								// afterwards.
								Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								Log.e(TAG, "修改手机异常："+e, e);
							}
						}
						
						@Override
						public void onFailure(int arg0, Header[] arg1, String arg2, Throwable throwable) {
							
							if(getActivity()==null){
								return;
							}
							Log.e(TAG, "修改手机异常："+throwable, throwable);
							// Transport failures get a generic toast; the server gives no message
							// here.
							Toast.makeText(getActivity(), "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					Toast.makeText(getActivity(), "请填写验证码", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getActivity(), "请填写手机号码", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}
}
