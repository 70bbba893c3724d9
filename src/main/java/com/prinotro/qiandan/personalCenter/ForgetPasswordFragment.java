/*
 * Resets a password by phone number in two server calls. initData reads the stored CSRF token from
 * the csrfInfo preferences and creates the Handler. The send-code button posts the phone number
 * with that token; any reply that parses starts a 60-second countdown that keeps the button
 * disabled. The submit button checks phone, code and password in turn, then posts them with the
 * token behind a progress dialog, and it finishes the activity when the server answers code 0. Two
 * text watchers recolour the submit button and toggle the send-code button as the fields change.
 */
package com.prinotro.qiandan.personalCenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.customView.IdentifyingCodeDialogFragment;
import com.prinotro.qiandan.customView.UnPhoneDialogFragment;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.JacksonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class ForgetPasswordFragment extends BaseFragment {

	private ImageView back;
	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText pwdEdit;
	private TextView regester;
	private TextView gainCode;//获取验证码
	
	/**
	 * This is the CSRF token read once in initData and sent as _csrf with both requests. It is an
	 * empty string when none was stored.
	 */
	private String csfString;
	/**
	 * Seconds left before another code can be requested. The runnable below counts it down; -1
	 * while no countdown runs.
	 */
	private int count = -1;

	/**
	 * Created in initData on the thread that runs onCreateView, so runnable runs there and can
	 * update the views. It is used by startCount, runnable and onDestroy.
	 */
	private Handler mHandler;
	private static final String TAG = ForgetPasswordFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personalcenter_forgetpwdfragment_layout, container, false);
		initUi(view);
		initData();
		// setClick must follow initData, because the click handlers send csfString and the
		// countdown needs mHandler.
		setClick();
		return view;
	}
	
	private void initData() {
		SharedPreferences sp = getActivity().getSharedPreferences("csrfInfo", Context.MODE_PRIVATE);
		csfString = sp.getString("csrf", "");
		
		mHandler = new Handler();
	}

	/**
	 * Accepts 13 followed by any digit, 15 followed by any digit but 4, or 18 followed by 0 or 5
	 * to 9, then exactly eight more digits. For example, 13812345678 matches, but 15412345678,
	 * 18112345678 and 1381234567 do not.
	 */
	public boolean isMobileNO(String mobiles) {
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
	
	/**
	 * Each call (re)starts the one chain of ticks one second apart, beginning with the value 60.
	 */
	private void startCount() {
		count = 60;
		// Without this removal, a repeated start would leave two chains running, each decrementing
		// count.
		mHandler.removeCallbacks(runnable);
		mHandler.postDelayed(runnable, 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending tick, so runnable stops running and touching the views once the
		// fragment is destroyed.
		mHandler.removeCallbacks(runnable);
	}
	
	private void setClick() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		// Phone edits go to watcher, which also decides whether the send-code button is enabled.
		// Code and password edits go to watcher2, which only recolours the submit button.
		phoneEdit.addTextChangedListener(watcher);
		codeEdit.addTextChangedListener(watcher2);
		pwdEdit.addTextChangedListener(watcher2);
		
		gainCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (phoneEdit.getText().equals("") || phoneEdit.getText().length() == 0) {
					Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
				} else {
					// A phone number that fails isMobileNO gets the UnPhoneDialogFragment, and no
					// request is sent.
					if (isMobileNO(phoneEdit.getText().toString().trim()) == false) {
						UnPhoneDialogFragment un = new UnPhoneDialogFragment();
						un.show(getFragmentManager(), "UnPhoneDialogFragment");
					} else {
						RequestParams params = new RequestParams();
						params.put("_csrf", csfString);
						params.put("mobile", phoneEdit.getText().toString().trim());
						params.put("sendtype", 2);
						
						AsyncHttpUtils.post("index.php?r=api/public/sendwebmobcode", params, new TextHttpResponseHandler() {
							
							@Override
							public void onSuccess(int arg0, Header[] arg1, String responseString) {
								try {
									if (getActivity() != null) {
										JsonNode node = JacksonUtils.createJsonNode(responseString);
										String msg = JacksonUtils.readString(node, "msg");
										// The countdown starts on any reply that parses without
										// throwing, whatever its code, and the server msg becomes
										// the toast text.
										startCount();
										Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception ex) {
									Log.e(TAG, "发送验证码异常：" + ex, ex);
								}
							}
							
							@Override
							public void onFailure(int arg0, Header[] arg1, String arg2,
											Throwable throwable) {
								// When the fragment is detached, neither the toast nor the log
								// happens.
								if(getActivity() != null) {
									Toast.makeText(getActivity(), "发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
									Log.e(TAG, "发送验证码异常：" + throwable, throwable);
								}
								
							}
						});
					}
				}
			}
		});
		
		regester.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in this order: phone present, phone at least 11 characters, code
				// present, password present. The first check that fails shows its toast and
				// nothing is sent. This path checks only length, not isMobileNO.
				if (phoneEdit.getText().equals("") || phoneEdit.getText().length() == 0) {
					Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
				} else if (phoneEdit.getText().length() < 11) {
					Toast.makeText(getActivity(), "请输入正确手机号", Toast.LENGTH_SHORT).show();
				} else {
					if (codeEdit.getText().equals("") || codeEdit.getText().length() == 0) {
						Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
					} else {
						if (pwdEdit.getText().equals("") || pwdEdit.getText().length() == 0) {
							Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
						} else {
							RequestParams params = new RequestParams();
							params.put("_csrf", csfString);
							params.put("mobile", phoneEdit.getText().toString().trim());
							params.put("validCode", codeEdit.getText().toString().trim());
							// All three values are trimmed before sending, so leading and trailing
							// spaces in the password are dropped too.
							params.put("password", pwdEdit.getText().toString().trim());
							params.put("deviceType", "web");

							// The dialog is shown before the request and cancelled in the success,
							// server-error, parse-error and failure paths.
							final ProgressDialog dialog = new ProgressDialog(getActivity());
							dialog.setMessage("正在提交，请稍候...");
							dialog.show();
							
							AsyncHttpUtils.post("index.php?r=api/public/passwordsetting", params, new TextHttpResponseHandler() {

								@Override
								public void onSuccess(int arg0, Header[] arg1,
											String responseString) {
									try {
										if (getActivity() != null) {
											JsonNode node = JacksonUtils.createJsonNode(responseString);
											String msg = JacksonUtils.readString(node, "msg");
											int errorCode = JacksonUtils.readInt(node, "code");
											Log.d(TAG, "json:" + responseString);
											// Code 0 means success: the server msg is shown as a
											// toast and the activity is finished.
											if (errorCode == 0) {
												Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
												getActivity().finish();
											} else {
												// One specific server message opens the
												// IdentifyingCodeDialogFragment instead of a toast.
												// Any other message with a nonzero code is shown as
												// a toast.
												if (msg.equals("验证码错误")) {
													IdentifyingCodeDialogFragment fragment = new IdentifyingCodeDialogFragment();
													fragment.show(getFragmentManager(), "IdentifyingCodeDialogFragment");
												} else {
													Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
												}
												
											}
											dialog.cancel();
										}
										
									} catch (Exception ex) {
										Log.e(TAG, "找回密码异常：" + ex, ex);
										dialog.cancel();
									}
								}
								
									@Override
									public void onFailure(int arg0, Header[] arg1, String arg2,
													Throwable throwable) {
										if(getActivity() != null) {
											Log.e(TAG, "找回密码异常：" + throwable, throwable);
											dialog.cancel();
											Toast.makeText(getActivity(), "找回密码失败，请稍候再试", Toast.LENGTH_SHORT).show();
										}
									}
							});
						}
					}
				}
			}
			
		});
	}
	
	/**
	 * Each tick shows count on the disabled send-code button, then decrements it. Starting from
	 * 60, the button shows 60, 59 and so on down to 0. After 0 is shown, count becomes -1 and no
	 * further tick is posted. The button then gets back its normal text and colours and is
	 * enabled, and count < 0 lets watcher enable it again.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			gainCode.setEnabled(false);
			gainCode.setText("重新发送(" + count + ")");
			gainCode.setBackgroundColor(Color.parseColor("#dee1e2"));
			gainCode.setTextColor(Color.parseColor("#727272"));
			count--;
			if (count >= 0) {
				mHandler.postDelayed(runnable, 1000);
			} else {
				gainCode.setText("发送验证码");
				gainCode.setBackgroundColor(Color.parseColor("#308acb"));
				gainCode.setTextColor(Color.parseColor("#ffffff"));
				gainCode.setEnabled(true);
			}
		}
	};
	
	/**
	 * Runs on code and password edits. The submit button takes one colour while both fields are
	 * empty and the other colour once either has text; the phone field is not consulted here.
	 */
	private TextWatcher watcher2 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
						int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			if ((codeEdit.getText().equals("") || codeEdit.getText().length() <= 0)
							&& (pwdEdit.getText().equals("") || pwdEdit.getText().length() <= 0)) {
				regester.setTextColor(Color.parseColor("#a3c3da"));
				
			} else {
				regester.setTextColor(Color.parseColor("#ffffff"));
			}
		}
	};
	
	/**
	 * Runs on phone edits. The submit button takes the empty-state colour only when all three
	 * fields are empty, so its colour can differ from what watcher2 last set.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
						int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			if ((phoneEdit.getText().equals("") || phoneEdit.getText().length() <= 0)
							&& (codeEdit.getText().equals("") || codeEdit.getText().length() <= 0)
							&& (pwdEdit.getText().equals("") || pwdEdit.getText().length() <= 0)) {
				regester.setTextColor(Color.parseColor("#a3c3da"));
				
			} else {
				regester.setTextColor(Color.parseColor("#ffffff"));
			}
			// This runs on every phone edit. A valid number enables the button, except
			// while the countdown runs.
			if (count < 0 && isMobileNO(phoneEdit.getText().toString()) == true) {
				 gainCode.setBackgroundColor(Color.parseColor("#308acb"));
				 gainCode.setTextColor(Color.parseColor("#ffffff"));
				 gainCode.setEnabled(true);
				 
			} else {
				gainCode.setBackgroundColor(Color.parseColor("#dee1e2"));
				 gainCode.setTextColor(Color.parseColor("#727272"));
				 gainCode.setEnabled(false);
			}
		}
	};

	/**
	 * All six views are looked up directly in the inflated layout; there is no separate top-bar
	 * view as on the other two screens.
	 */
	private void initUi(View view) {
		back = (ImageView) view.findViewById(R.id.back);
		phoneEdit = (EditText) view.findViewById(R.id.phoneEdit);
		codeEdit = (EditText) view.findViewById(R.id.codeEdit);
		pwdEdit = (EditText) view.findViewById(R.id.pwdEdit);
		regester = (TextView) view.findViewById(R.id.regester);
		gainCode = (TextView) view.findViewById(R.id.gainCode);
	}

}
