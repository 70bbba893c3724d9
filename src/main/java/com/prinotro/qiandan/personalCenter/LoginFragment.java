/*
 * Shows a phone-and-password login screen inside a FragmentContainerActivity and posts the
 * credentials to the login endpoint. onCreateView inflates the layout, binds the views in initUI,
 * replaces the host activity's back handling and then wires the listeners in setClick, so the
 * fields are bound before any listener can fire. The request carries the token kept under
 * csrfInfo/csrf in SharedPreferences, which getCSRF fetches and writes. A successful reply stores
 * the user's id, name and portrait under userInfo, hands the persisted cookies to CookieUtil and
 * finishes the activity with RESULT_OK. The register and forgot-password links open other screens.
 */
package com.prinotro.qiandan.personalCenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.BaseFragment;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.customView.LoginMisTakeDialogFragment;
import com.prinotro.qiandan.modle.PersonalEntity;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.CookieUtil;
import com.prinotro.qiandan.util.FragmentContainerActivity;
import com.prinotro.qiandan.util.JacksonUtils;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

        /**
         * Argument key and the two values that decide how the register screen opens; the
         * fragment's arguments must contain TYPE_EXTRA when the register link is clicked, because
         * onClick calls equals on the value it reads.
         */
        public final static String TYPE_EXTRA="type";
        public final static String MAIN_EXTRA="main";
        public final static String OHTER_EXTRA="other";
        
	private static final String TAG = LoginFragment.class.getSimpleName();
	private TextView regesiter, login, forgetPwd;
	private EditText phoneNoEdit, pwdEdit;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.loginfragment_layout, container,
				false);
		// Views are bound first because the back listener setup and setClick below use these
		// fields.
		initUI(view);
		((FragmentContainerActivity)getActivity()).setActivityBackPressListener(new FragmentContainerActivity.ActivityBackPressListener() {
                    
                    @Override
                    public boolean onBackPressed() {
                        // Returning the result of moveTaskToBack(true) sends the whole task to the
                        // background instead of closing this screen, so back never drops past the
                        // login page; the cast above requires the host to be a
                        // FragmentContainerActivity.
                        return getActivity().moveTaskToBack(true);
                    }
                });
		setClick();
		return view;
	}

	private void setClick() {
		regesiter.setOnClickListener(this);
		phoneNoEdit.addTextChangedListener(watcher);
		pwdEdit.addTextChangedListener(watcher);
		login.setOnClickListener(this);
		forgetPwd.setOnClickListener(this);
	}

	/**
	 * One watcher is shared by both fields and recolors the login text after every edit in either
	 * of them.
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
			// The login text is dimmed only while both fields are empty; text in either field
			// turns it white, so phone "138" with an empty password gives white. The click handler
			// still checks each field on its own.
			if ((phoneNoEdit.getText().equals("") || phoneNoEdit.getText()
					.length() <= 0)
					&& (pwdEdit.getText().equals("") || pwdEdit.getText()
							.length() <= 0)) {
				login.setTextColor(Color.parseColor("#a3c3da"));
				// 空
			} else {
				login.setTextColor(Color.parseColor("#ffffff"));
				// 不空
			}

		}
	};

	private void initUI(View view) {
		regesiter = (TextView) view.findViewById(R.id.regesiter);
		login = (TextView) view.findViewById(R.id.login);
		phoneNoEdit = (EditText) view.findViewById(R.id.phoneNoEdit);
		pwdEdit = (EditText) view.findViewById(R.id.pwdEdit);
		forgetPwd = (TextView) view.findViewById(R.id.forgetPwd);
	}

	/**
	 * Requests a fresh token from the global csrf endpoint and stores the reply's "_csrf" field
	 * under csrfInfo/csrf, the same key that the login, nickname and password requests read.
	 */
	public void getCSRF() {
		AsyncHttpUtils.get("index.php?r=api/global/csrf", null,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String responseString) {
						Log.d(TAG, "csrf response received");
						String csrf = JacksonUtils.read(responseString, String.class,
								"_csrf");
						// An empty token is not written, so the previously stored token stays in
						// place. A reply that arrives after the fragment has left its activity is
						// dropped.
						if (!csrf.equals("") && getActivity() != null) {
							SharedPreferences sp = getActivity()
									.getSharedPreferences("csrfInfo", Context.MODE_PRIVATE);
							sp.edit().putString("csrf", csrf).commit();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						// On failure only a toast is shown, while the fragment is attached, and
						// the stored token is left unchanged.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regesiter:
		    // In the main flow the register screen replaces this one in the same container and
		    // adds a back-stack entry, so back returns here; any other type value opens it in a
		    // new container activity instead.
		    if(getArguments().getString(TYPE_EXTRA).equals(MAIN_EXTRA)){
		        FragmentContainerActivity.replaceWithBackStack(getActivity(), new RegesterFragment(), "RegesterFragment");
		    }else{
		        FragmentContainerActivity.startActivity(this, RegesterFragment.class, null);
		    }
			break;
		case R.id.login:
			// The phone is checked before the password, so with both fields empty only the phone
			// prompt is shown and no request is sent.
			if (phoneNoEdit.getText().equals("")
					|| phoneNoEdit.getText().length() == 0) {
				Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (pwdEdit.getText().equals("")
					|| pwdEdit.getText().length() == 0) {
				Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				// The dialog is cancelled on every reply path that runs while the fragment is
				// attached: a zero code, a nonzero code, a parse exception and a request failure.
				final ProgressDialog progressDialog = new ProgressDialog(
						getActivity());
				progressDialog.setMessage("正在登录...");
				progressDialog.show();
				// Falls back to an empty token when getCSRF has never stored one.
				String csfString = getActivity().getSharedPreferences(
						"csrfInfo", Context.MODE_PRIVATE).getString("csrf", "");
				RequestParams params = new RequestParams();
				params.put("_csrf", csfString);
				// Both the phone and the password are trimmed before sending, so surrounding
				// spaces are not part of the credentials.
				params.put("userMobile", phoneNoEdit.getText().toString()
						.trim());
				params.put("userPassword", pwdEdit.getText().toString().trim());
				AsyncHttpUtils.post("index.php?r=api/public/login", params,
						new TextHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] headers,
									String responseString) {
								try {
                                                                        if (getActivity() != null) {
                                                                                // Only the number of response headers is logged, not
                                                                                // the body.
                                                                                Log.d(TAG, "json:" + headers.length);
                                                                                JsonNode node = JacksonUtils.createJsonNode(responseString);
                                                                                int code = JacksonUtils.readInt(node, "code");
                                                                                String msg = JacksonUtils.readString(node, "msg");
                                                                                // The server's msg is shown only on success; a
                                                                                // nonzero code shows a dialog instead.
                                                                                if (code == 0) {// 表示登录成功
                                                                                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                                                                        PersonalEntity personalEntity = JacksonUtils.read(node, PersonalEntity.class, "data");
                                                                                        // Each of the three values gets its own synchronous
                                                                                        // commit; the portrait is stored under the userLogo
                                                                                        // key.
                                                                                        SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                                                                                        sp.edit().putString("userId", personalEntity.getUserId()).commit();
                                                                                        sp.edit().putString("userName", personalEntity.getUserName()).commit();
                                                                                        sp.edit().putString("userLogo", personalEntity.getUserPortrait()).commit();

                                                                                        // Reads the cookies persisted for this context and
                                                                                        // passes the list to CookieUtil before the screen
                                                                                        // closes.
                                                                                        PersistentCookieStore cookieStore = new PersistentCookieStore(getActivity());
                                                                                        List<Cookie> cookies = cookieStore.getCookies();
                                                                                        CookieUtil.setCookies(cookies);
                                                                                        // RESULT_OK tells the starting screen that login
                                                                                        // succeeded, and finish returns to it.
                                                                                        getActivity().setResult(Activity.RESULT_OK);
                                                                                        getActivity().finish();
                                                                                } else {
                                                                                        // A rejected login keeps this screen open so the
                                                                                        // user can retry, and the typed values stay in the
                                                                                        // fields.
                                                                                        LoginMisTakeDialogFragment d = new LoginMisTakeDialogFragment();
                                                                                        d.show(getFragmentManager(), "LoginMisTakeDialogFragment");
                                                                                }
                                                                                progressDialog.cancel();
                                                                        }
								} catch (Exception e) {
									// A parse error or missing user data is logged, the dialog is
									// dismissed and a retry toast is shown.
									Log.e(TAG, "登录异常：" + e, e);
									progressDialog.cancel();
									Toast.makeText(getActivity(), "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
								}
								
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									String arg2, Throwable throwable) {
							        if (getActivity() != null) {
                                                                        Toast.makeText(getActivity(), "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
                                                                        Log.e(TAG, "登录异常：" + throwable, throwable);
                                                                        progressDialog.cancel();
							        }
							}
						});
			}
			break;
		case R.id.forgetPwd:
			// Forgot-password always opens in a new container activity, whatever the TYPE_EXTRA
			// argument holds.
			FragmentContainerActivity.startActivity(this,
					ForgetPasswordFragment.class, null);
			break;
		default:
			break;
		}
	}
}
