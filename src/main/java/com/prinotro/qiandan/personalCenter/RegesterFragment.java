/*
 * Drives the registration screen: the user enters a phone number, asks the server for a
 * verification code, then submits number, code and password to create an account. A CSRF token
 * read from shared preferences is sent with both requests. After a code is sent, a Handler-driven
 * countdown disables the send button. The number watcher and the countdown share the count field,
 * so the watcher only re-enables the button while no countdown runs. On success the activity
 * returns a result to its caller and finishes; failures show a toast or one of three dialogs.
 */
package com.prinotro.qiandan.personalCenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.customView.IdentifyingCodeDialogFragment;
import com.prinotro.qiandan.customView.UnPhoneDialogFragment;
import com.prinotro.qiandan.customView.UsedPhoneNoDialogFragment;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.FragmentContainerActivity;
import com.prinotro.qiandan.util.JacksonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

//注册界面
public class RegesterFragment extends BaseFragment {
	private ImageView back;
	private CheckBox agreementCheck;
	private EditText phoneEdit, codeEdit, pwdEdit;
	private TextView regester, gainCode, agreement;
	private static final String TAG = RegesterFragment.class.getSimpleName();
	/**
	 * Created in initData on the thread running onCreateView; the countdown runnable posts itself
	 * through it.
	 */
	private Handler mHandler;
	/**
	 * Seconds left on the resend countdown; set by startCount and lowered by runnable, -1 while no
	 * countdown runs.
	 */
	private int count = -1;
	/**
	 * Sent as _csrf with both the send-code and the register request.
	 */
	private String csfString;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.regesterfragment_layout,
				container, false);
		initUi(view);
		((FragmentContainerActivity) getActivity())
				.setActivityBackPressListener(new FragmentContainerActivity.ActivityBackPressListener() {

					@Override
					public boolean onBackPressed() {
						getActivity().finish();
						return true;
					}
				});
		initData();
		setClick();
		return view;
	}

	private void initData() {
		SharedPreferences sp = getActivity().getSharedPreferences("csrfInfo",
				getActivity().MODE_PRIVATE);
		// The token comes from the private preferences file csrfInfo under key csrf; if none is
		// stored, an empty string is sent.
		csfString = sp.getString("csrf", "");
		// The handler must exist before setClick wires the send button, because a successful send
		// calls startCount, which posts to it.
		mHandler = new Handler();
		// The agreement box starts ticked, so registering needs no extra tap unless the user
		// unticks it.
		agreementCheck.setChecked(true);
	}

	/**
	 * Starts the resend countdown. The first tick runs after 1 s and shows "(60)". Ticks show 60
	 * down to 1, one per second. On the 61st tick, about 61 s after the start, count drops to -1
	 * and the button is re-enabled. A countdown already running is stopped first.
	 */
	private void startCount() {
		count = 60;
		mHandler.removeCallbacks(runnable);
		mHandler.postDelayed(runnable, 1000);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending ticks are dropped so the runnable stops updating the button once the fragment is
		// destroyed.
		mHandler.removeCallbacks(runnable);
	}

	private void setClick() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// The phone field uses watcher2, which controls the send button; the code and password
		// fields use watcher, which only recolours the register button.
		phoneEdit.addTextChangedListener(watcher2);
		codeEdit.addTextChangedListener(watcher);
		pwdEdit.addTextChangedListener(watcher);
		gainCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptiness is decided by the length test; an empty field gets a toast and no
				// request is sent.
				if (phoneEdit.getText().equals("")
						|| phoneEdit.getText().length() == 0) {
					Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT)
							.show();
				} else if (!isMobileNO(phoneEdit.getText().toString().trim())) {
					// A non-empty number that fails isMobileNO opens the invalid-number dialog
					// instead of sending.
					UnPhoneDialogFragment unPhoneDialogFragment = new UnPhoneDialogFragment();
					unPhoneDialogFragment.show(getFragmentManager(),
							"UnPhoneDialogFragment");
				} else {// 开始验证码定时器
					RequestParams params = new RequestParams();
					params.put("_csrf", csfString);
					params.put("mobile", phoneEdit.getText().toString().trim());
					params.put("sendtype", 1);

					final ProgressDialog dialog = new ProgressDialog(
							getActivity());
					dialog.setMessage("正在发送验证码...");
					// The dialog is cancelled on success, on failure and when handling the reply
					// throws.
					dialog.show();
					AsyncHttpUtils.post("index.php?r=api/public/sendwebmobcode",
							params, new TextHttpResponseHandler() {

								@Override
								public void onSuccess(int arg0, Header[] arg1,
										String responseString) {
									try {
										if (getActivity() != null) {
											JsonNode json = JacksonUtils
													.createJsonNode(responseString);
											String msg = JacksonUtils
													.readString(json, "msg");
											// The countdown starts for any reply that parses,
											// whatever its code, and the server's msg is shown as
											// it is.
											startCount();
											Toast.makeText(getActivity(), msg,
													Toast.LENGTH_SHORT).show();
											dialog.cancel();
										}

									} catch (Exception e) {
										Log.e(TAG, "发送验证码异常：" + e, e);
										dialog.cancel();
									}
								}

								@Override
								public void onFailure(int arg0, Header[] arg1,
										String arg2, Throwable throwable) {
									if (getActivity() != null) {
										Toast.makeText(getActivity(),
												"发送失败，请稍后再试",
												Toast.LENGTH_SHORT).show();
										Log.e(TAG, "发送验证码异常：" + throwable, throwable);
										dialog.cancel();
									}
								}
							});

				}
			}
		});
		regester.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order phone, code, password, then the agreement box; the first one
				// that fails gets its own toast and nothing is sent.
				if (phoneEdit.getText().equals("")
						|| phoneEdit.getText().length() == 0) {
					Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT)
							.show();
				} else if (codeEdit.getText().equals("")
						|| codeEdit.getText().length() == 0) {
					Toast.makeText(getActivity(), "请输入验证码",
							Toast.LENGTH_SHORT).show();
				} else if (pwdEdit.getText().equals("")
						|| pwdEdit.getText().length() == 0) {
					Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!agreementCheck.isChecked()) {
						Toast.makeText(getActivity(), "请确认是否同意《千单网服务协议》",
								Toast.LENGTH_SHORT).show();
					} else {
						RequestParams params = new RequestParams();
						params.put("_csrf", csfString);
						// userName is sent empty and deviceType as web; only phone, code and
						// password come from the form.
						params.put("userName", "");
						params.put("userMobile", phoneEdit.getText().toString()
								.trim());
						params.put("validCode", codeEdit.getText().toString()
								.trim());
						params.put("userPassword", pwdEdit.getText().toString()
								.trim());
						params.put("deviceType", "web");

						final ProgressDialog dialog = new ProgressDialog(
								getActivity());
						dialog.setMessage("正在注册，请稍候...");
						dialog.show();
						AsyncHttpUtils.post("index.php?r=api/public/register",
								params, new TextHttpResponseHandler() {

									@Override
									public void onSuccess(int arg0,
											Header[] arg1, String responseString) {
										try {
											if (getActivity() != null) {
												JsonNode json = JacksonUtils
														.createJsonNode(responseString);
												String msg = JacksonUtils
														.readString(json, "msg");
												int code = JacksonUtils
														.readInt(json, "code");
												Log.d(TAG, "注册json:" + responseString);
												// Code 0 means the account was created; any other
												// code is sorted by the exact msg text.
												if (code == 0) {
													dialog.cancel();
													Toast.makeText(
															getActivity(),
															msg,
															Toast.LENGTH_SHORT)
															.show();
													
													Intent data=new Intent();
													data.putExtra("userPhone", phoneEdit.getText().toString()
															.trim());
													data.putExtra("userPwd", pwdEdit.getText().toString()
															.trim());
													// The caller gets the trimmed phone and password
													// under "userPhone" and "userPwd".
													getActivity().setResult(Activity.RESULT_OK, data);
													getActivity().finish();

												} else {
													dialog.cancel();
													// Only this exact message opens the used-number
													// dialog; every other failure message opens the
													// verification-code dialog.
													if (msg.equals("手机号已被注册")) {
														UsedPhoneNoDialogFragment usedPhoneNoDialogFragment = new UsedPhoneNoDialogFragment();
														usedPhoneNoDialogFragment
																.show(getFragmentManager(),
																		"UsedPhoneNoDialogFragment");
													} else {
														IdentifyingCodeDialogFragment identifyingCodeDialogFragment = new IdentifyingCodeDialogFragment();
														identifyingCodeDialogFragment
																.show(getFragmentManager(),
																		"IdentifyingCodeDialogFragment");
													}
												}
											}
										} catch (Exception e) {
											Log.e(TAG, "注册异常：" + e, e);
											dialog.cancel();
										}
									}

									@Override
									public void onFailure(int arg0,
											Header[] arg1, String arg2,
											Throwable throwable) {
										if (getActivity() != null) {
											Log.e(TAG, "注册异常：" + throwable, throwable);
											dialog.cancel();
											Toast.makeText(getActivity(),
													"注册失败，请稍候再试",
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
				}
			}
		});
		
		agreement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the agreement page in a new container activity, passing no arguments.
				FragmentContainerActivity.startActivity(RegesterFragment.this, AgreementFragment.class,null);
			}
		});
	}

	/**
	 * Watches the phone field and only ever enables the send button, never disables it, so editing
	 * a valid number into an invalid one leaves the button as it was.
	 */
	private TextWatcher watcher2 = new TextWatcher() {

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
			// Enables and colours the send button once the number has 11 characters and passes
			// isMobileNO, unless the resend countdown is running.
			if (count < 0 && phoneEdit.getText().length() == 11
					&& isMobileNO(phoneEdit.getText().toString())) {
				gainCode.setText("发送验证码");
				gainCode.setBackgroundColor(Color.parseColor("#308acb"));
				gainCode.setTextColor(Color.parseColor("#ffffff"));
				gainCode.setEnabled(true);
				regester.setTextColor(Color.parseColor("#ffffff"));
			}
		}
	};

	/**
	 * Watches the code and password fields and sets the register button's text colour: white when
	 * any of the three fields has text, the paler colour when all are empty. It changes colour
	 * only; the register click handler still checks each field.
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
			if ((!phoneEdit.getText().equals("")
					&& phoneEdit.getText().length() > 0)
					|| (!codeEdit.getText().equals("")
							&& codeEdit.getText().length() > 0 || (!pwdEdit
							.getText().equals("") && pwdEdit.getText().length() > 0))) {
				regester.setTextColor(Color.parseColor("#ffffff"));
			} else {
				regester.setTextColor(Color.parseColor("#a3c3da"));
			}
		}
	};

	/**
	 * Accepts exactly 11 digits beginning with 13 and any digit, 15 and any digit but 4, or 18 and
	 * 0 or 5 to 9. Example: 13812345678 matches as 13, then 8, then eight more digits; 15412345678
	 * fails on the 4. Spaces make it fail, so the send handler trims before calling it.
	 */
	public boolean isMobileNO(String mobiles) {

		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");

		Matcher m = p.matcher(mobiles);

		return m.matches();

	}

	private void initUi(View view) {
		back = (ImageView) view.findViewById(R.id.back);
		phoneEdit = (EditText) view.findViewById(R.id.phoneEdit);
		codeEdit = (EditText) view.findViewById(R.id.codeEdit);

		pwdEdit = (EditText) view.findViewById(R.id.pwdEdit);

		regester = (TextView) view.findViewById(R.id.regester);
		gainCode = (TextView) view.findViewById(R.id.gainCode);
		agreement=(TextView)view.findViewById(R.id.agreement);
		agreementCheck = (CheckBox) view.findViewById(R.id.agreementCheck);
	}

	/**
	 * One countdown tick: it disables the button, shows the current count in the resend label and
	 * lowers count, then either reposts itself one second later or restores the send label,
	 * colours and enabled state.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			gainCode.setEnabled(false);
			gainCode.setText("重新发送(" + count + ")");
			gainCode.setBackgroundColor(Color.parseColor("#dee1e2"));
			gainCode.setTextColor(Color.parseColor("#727272"));
			count--;
			// Trace from 1: the tick shows (1), count becomes 0 and it reposts; the next tick
			// writes (0), count becomes -1, and the else branch replaces that label in the same
			// run, so (0) never stays on screen.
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
}
