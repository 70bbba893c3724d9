/*
 * Drives the personal-centre screen. It shows login state from the "userInfo" preferences,
 * refreshes the profile from the server, and routes taps to the login, settings, real-name and
 * other screens. initData is the hub: it runs on view creation, on every resume, on a "login"
 * LoginEventBus event and after returning from login. It fills the header and the personalInfo,
 * detailEntity and statge fields that later clicks depend on. The login, logout and profile
 * requests all send the "_csrf" value kept in the "csrfInfo" preferences, and their outcome is
 * announced by posting AppEventBus "login" or "logout".
 */
package com.prinotro.qiandan.personalCenter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.MainActivity;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.customInterface.AppEventBus;
import com.prinotro.qiandan.customInterface.LoginEventBus;
import com.prinotro.qiandan.customView.ContectDialogFragment;
import com.prinotro.qiandan.modle.PersonalDetailEntity;
import com.prinotro.qiandan.modle.PersonalEntity;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.CookieUtil;
import com.prinotro.qiandan.util.FragmentContainerActivity;
import com.prinotro.qiandan.util.JacksonUtils;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import com.prinotro.qiandan.BaseFragment;

/**
 * Acts as its own click listener, so onClick dispatches on view id for the views of both the main
 * layout and the exit dialog.
 */
public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener{
	private static final String		TAG				= PersonalCenterFragment.class.getSimpleName();
	private TextView				mFocus;
	private TextView				mRealName;
	private TextView				mRecord;
	private TextView				mcontect;
	private TextView				mAbout;
	private TextView				mSetting;
	private TextView				mExit;
	/**
	 * Inflated once in initUi and reused as the content of exitDialog, which is created on the
	 * first exit tap.
	 */
	private View					exitDialogView;
	private Dialog					exitDialog;

	private ImageView				mheadImage;
	private TextView				mUserName;
	private ImageView				mTick;
	private TextView				sure;
	private TextView				cancel;
	private FrameLayout				logoFrame;

	/**
	 * Profile "data" node from the last successful profile request; it is passed to
	 * RealNameFragment unless statge is 3.
	 */
	private PersonalEntity			personalInfo;

	/**
	 * Request codes that tell onActivityResult which flow returned. LOGIN_CODE only refreshes; a
	 * result under SETTING_CODE signs the user out; LOGIN_CODE2 carries credentials that this
	 * fragment posts itself.
	 */
	private static final int		LOGIN_CODE		= 0x0065;
	private static final int		SETTING_CODE	= 0x0066;
	private static final int		LOGIN_CODE2		= 0x0067;

	/**
	 * An empty string means logged out; it is reread from preferences on each initData call and
	 * checked by the click handlers.
	 */
	private String					userId;

	/**
	 * Null until a profile request succeeds; together with userId it gates the screens that need a
	 * signed-in user.
	 */
	private PersonalDetailEntity	detailEntity;

	/**
	 * Status value from the profile: 2 shows the certified badge and stores the real name, and 3
	 * opens the real-name screen without data.
	 */
	private int						statge;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personalcenterfragment_layout, container, false);
		// initUi must run first, because initData and setClick use the views it looks up; it also
		// registers the fragment on EventBus.
		initUi(view);
		initData();
		setClick();
		return view;
	}

	/**
	 * Fills the header from stored preferences alone, with no network call, and does not set the
	 * userName tag that onClick checks.
	 */
	private void initData2() {
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String imgUrl = sp.getString("userLogo", "");
		userId = sp.getString("userId", "");
		if (userId.equals("")) {
			mUserName.setText("登录/注册");
			mUserName.setEnabled(true);
			mExit.setVisibility(View.GONE);
			mheadImage.setImageDrawable(getResources().getDrawable(R.drawable.hk_head2x));
		} else {
			mExit.setVisibility(View.VISIBLE);
			mUserName.setText(sp.getString("userName", ""));
			if (imgUrl.equals("")) {
				mheadImage.setImageDrawable(getResources().getDrawable(R.drawable.hk_head2x));
			} else {
				ImageLoader.getInstance().displayImage(imgUrl, mheadImage);
			}
		}
	}

	/**
	 * EventBus delivery method; any LoginEventBus message other than "login" is ignored.
	 */
	public void onEvent(LoginEventBus event) {
		if (event.getMsg().equals("login")) {
			Log.d(TAG, "event:" + event);
			initData();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the register call in initUi, so the bus stops delivering to a destroyed
		// fragment.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Reads userId from preferences. If it is empty, the logged-out header is shown at once;
	 * otherwise the profile is requested and the header is updated when the answer arrives.
	 */
	private void initData() {
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sp.getString("userLogo", "");
		userId = sp.getString("userId", "");
		if (userId.equals("")) {
			mUserName.setText("登录/注册");
			// The "login" tag makes a tap on the name open the login screen instead of settings.
			mUserName.setTag("login");
			mExit.setVisibility(View.GONE);
			mheadImage.setImageDrawable(getResources().getDrawable(R.drawable.hk_head2x));
		} else {
			mExit.setVisibility(View.VISIBLE);
			SharedPreferences csrfSp = getActivity().getSharedPreferences("csrfInfo", Context.MODE_PRIVATE);
			String csrfString = csrfSp.getString("csrf", "");
			RequestParams params = new RequestParams();
			params.put("_csrf", csrfString);
			AsyncHttpUtils.get("index.php?r=api/user/profile", params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {

					try {
						// The response can arrive after the fragment has left its activity;
						// without this check getActivity() would be null and the view updates
						// would fail.
						if (getActivity() != null) {
							// also hands the stored cookies to CookieUtil
							getCookieText();
							Log.d(TAG, "json=====:" + responseBody);
							JsonNode jsonNode = JacksonUtils.createJsonNode(responseBody);
							int code = JacksonUtils.readInt(jsonNode, "code");
							// Code 0 means a valid session. -2 resets the UI to logged out, and
							// any other code shows the server's msg; both of those post "logout".
							if (code == 0) {
								personalInfo = JacksonUtils.read(jsonNode, PersonalEntity.class, "data");
								String userName = JacksonUtils.readString(jsonNode, "data", "userName");

								mUserName.setText(userName);
								// Any tag other than "login" sends taps on the name to settings
								// with detailEntity.
								mUserName.setTag("allogin");
								SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
								sp.edit().putString("userName", userName).commit();
								String userLogo = JacksonUtils.readString(jsonNode, "data", "userPortrait");
								if (userLogo.equals("")) {
									mheadImage.setImageDrawable(getResources().getDrawable(R.drawable.hk_head2x));
								} else {
									ImageLoader.getInstance().displayImage(userLogo, mheadImage);
								}
								int status = JacksonUtils.readInt(jsonNode, "data", "status");
								statge = status;
								// Stored in "userInfo" as "realNameStage", so it is wiped with the
								// rest of those preferences when logout clears them.
								sp.edit().putInt("realNameStage", statge).commit();
								mTick.setVisibility(View.VISIBLE);
								if (status == 2) {
									mTick.setBackgroundResource(R.drawable.hkcertified);
									String realName = JacksonUtils.readString(jsonNode, "data", "real_name");
									String realNameId = JacksonUtils.readString(jsonNode, "data", "real_id");
									sp.edit().putString("realName", realName).commit();
									sp.edit().putString("realNameId", realNameId).commit();
								} else {
									mTick.setBackgroundResource(R.drawable.hkunauthenticated);
								}
								// Read from the same "data" node as personalInfo, but into a
								// different entity type.
								detailEntity = JacksonUtils.read(jsonNode, PersonalDetailEntity.class, "data");
								mExit.setVisibility(View.VISIBLE);
								// Tells other subscribers that the profile loaded; every failure
								// path below posts "logout" instead.
								EventBus.getDefault().post(new AppEventBus("login"));
							} else if (code == -2) {
								mTick.setVisibility(View.INVISIBLE);
								mUserName.setText("登录/注册");
								mUserName.setTag("login");
								mExit.setVisibility(View.GONE);
								mheadImage.setImageDrawable(getResources().getDrawable(R.drawable.hk_head2x));
								EventBus.getDefault().post(new AppEventBus("logout"));
							} else {
								Toast.makeText(getActivity(), JacksonUtils.readString(jsonNode, "msg"),
										Toast.LENGTH_SHORT).show();
								EventBus.getDefault().post(new AppEventBus("logout"));
							}

						}

					} catch (Exception e) {
						// Parsing or view errors also count as logged out for listeners.
						Log.e(TAG, "个人信息异常：" + e, e);
						mTick.setVisibility(View.INVISIBLE);
						EventBus.getDefault().post(new AppEventBus("logout"));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
					if (getActivity() != null) {
						Log.e(TAG, "个人信息异常：" + throwable, throwable);
						Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
						mTick.setVisibility(View.INVISIBLE);
						EventBus.getDefault().post(new AppEventBus("logout"));
					}
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * Copies the persisted cookie store into CookieUtil and joins the non-empty pairs as
	 * name=value;. For example, cookies a=1, b=(empty) and c=3 give "a=1;c=3;".
	 */
	private String getCookieText() {
		PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
		List<Cookie> cookies = myCookieStore.getCookies();
		Log.d(TAG, "cookies.size() = " + cookies.size());

		CookieUtil.setCookies(cookies);

		for (Cookie cookie : cookies) {
			Log.d(TAG, "cookie: " + cookie.getName());
		}

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
				sb.append(cookieName + "=");
				sb.append(cookieValue + ";");
			}
		}
		return sb.toString();
	}

	/**
	 * Runs when a screen started for a result returns; each request code picks a follow-up.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case LOGIN_CODE :
				// Only refreshes the header from preferences and the server; nothing in the result
				// intent is read for this code.
				initData();
				break;
			case SETTING_CODE :
				// A non-null result from settings is handled as a sign-out: the UI and the
				// "userInfo" preferences are reset, and a login screen with type "other" opens.
				if (data != null) {
					mTick.setVisibility(View.INVISIBLE);
					mUserName.setText("登录/注册");
					mUserName.setTag("login");
					mheadImage.setImageDrawable(getResources().getDrawable(R.drawable.hk_head2x));
					SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					sp.edit().clear().commit();
					mExit.setVisibility(View.GONE);
					Bundle bundle = new Bundle();
					bundle.putString("type", "other");
					FragmentContainerActivity.startActivity(this, LoginFragment.class, bundle);
					((MainActivity) getActivity()).closeMenu();
				}
				break;
			case LOGIN_CODE2 :
				// The login screen started with type "main" returns the phone and password in the
				// result, and this fragment posts them to the login API itself.
				if (data != null) {
					final ProgressDialog progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage("正在登录...");
					progressDialog.show();
					SharedPreferences csrfSp = getActivity().getSharedPreferences("csrfInfo", Context.MODE_PRIVATE);
					String csfString = csrfSp.getString("csrf", "");
					RequestParams params = new RequestParams();
					params.put("_csrf", csfString);
					params.put("userMobile", data.getStringExtra("userPhone"));
					params.put("userPassword", data.getStringExtra("userPwd"));
					AsyncHttpUtils.post("index.php?r=api/public/login", params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseBody) {

							try {
								if (getActivity() != null) {
									Log.d(TAG, "json:" + headers.length);
									JsonNode jsonNode = JacksonUtils.createJsonNode(responseBody);
									int code = JacksonUtils.readInt(jsonNode, "code");
									String msg = JacksonUtils.readString(jsonNode, "msg");
									if (code == 0) {
										Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
										PersonalEntity personalEntity = JacksonUtils.read(jsonNode, PersonalEntity.class, "data");
										SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
										// Saving userId before initData makes initData take the
										// signed-in branch and fetch the full profile.
										sp.edit().putString("userId", personalEntity.getUserId()).commit();
										sp.edit().putString("userName", personalEntity.getUserName()).commit();
										sp.edit().putString("userLogo", personalEntity.getUserPortrait()).commit();
										// Cookies set by the login response are pushed into
										// CookieUtil for later requests.
										PersistentCookieStore cookieStore = new PersistentCookieStore(getActivity());
										List<Cookie> cookies = cookieStore.getCookies();
										CookieUtil.setCookies(cookies);
										initData();

									} else {
										// Any non-zero code is shown as a wrong phone or password
										// message.
										Toast.makeText(getActivity(), "手机号或密码错误，请重新登录", Toast.LENGTH_SHORT).show();
									}
									// The progress dialog is dismissed on every path: success,
									// error code, exception and failure.
									progressDialog.cancel();
								}
							} catch (Exception e) {
								Log.e(TAG, "登录异常：" + e, e);
								progressDialog.cancel();
								Toast.makeText(getActivity(), "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
							if (getActivity() != null) {
								Toast.makeText(getActivity(), "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
								Log.e(TAG, "登录异常：" + throwable, throwable);
								progressDialog.cancel();
							}
						}
					});
				}
				break;

			default :
				break;
		}
	}

	/**
	 * sure and cancel live in exitDialogView, so their listeners are set before the dialog itself
	 * exists.
	 */
	private void setClick() {
		mFocus.setOnClickListener(this);
		mRealName.setOnClickListener(this);
		mRecord.setOnClickListener(this);
		mcontect.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		mExit.setOnClickListener(this);
		mUserName.setOnClickListener(this);
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);
		logoFrame.setOnClickListener(this);
	}

	private void initUi(View view) {
		// Registered here and unregistered in onDestroy; onEvent receives login notices in
		// between.
		EventBus.getDefault().register(this);
		mFocus = (TextView) view.findViewById(R.id.myFocus);
		mRealName = (TextView) view.findViewById(R.id.realname);
		mRecord = (TextView) view.findViewById(R.id.myRecord);
		mcontect = (TextView) view.findViewById(R.id.contect);
		mAbout = (TextView) view.findViewById(R.id.about);
		mSetting = (TextView) view.findViewById(R.id.setting);
		mExit = (TextView) view.findViewById(R.id.exit);
		mheadImage = (ImageView) view.findViewById(R.id.headpoitrait);
		mUserName = (TextView) view.findViewById(R.id.userName);
		mExit = (TextView) view.findViewById(R.id.exit);
		mTick = (ImageView) view.findViewById(R.id.tick);
		// Inflated with no parent because it later becomes the content view of the exit Dialog.
		exitDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.exitdialogfragment_layout, null);

		cancel = (TextView) exitDialogView.findViewById(R.id.cancel);
		sure = (TextView) exitDialogView.findViewById(R.id.sure);
		logoFrame = (FrameLayout) view.findViewById(R.id.logoFrame);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sure :
				// Confirm button of the exit dialog: sends the logout request with the stored csrf
				// value.
				final ProgressDialog progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("正在退出...");
				progressDialog.show();
				SharedPreferences csrfSp = getActivity().getSharedPreferences("csrfInfo", Context.MODE_PRIVATE);
				String csrfString = csrfSp.getString("csrf", "");
				RequestParams params = new RequestParams();
				params.put("_csrf", csrfString);
				AsyncHttpUtils.post("index.php?r=api/user/logout", params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseBody) {

						try {
							if (getActivity() != null) {

								JsonNode jsonNode = JacksonUtils.createJsonNode(responseBody);
								int code = JacksonUtils.readInt(jsonNode, "code");
								// On success the screen, preferences and menu are reset, then
								// login opens with LOGIN_CODE2, so the entered credentials come
								// back to onActivityResult.
								if (code == 0) {
									mTick.setVisibility(View.INVISIBLE);
									mUserName.setText("登录/注册");
									mUserName.setTag("login");
									mheadImage.setImageDrawable(getResources().getDrawable(R.drawable.hk_head2x));
									SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
									sp.edit().clear().commit();
									mExit.setVisibility(View.GONE);
									EventBus.getDefault().post(new AppEventBus("logout"));
									((MainActivity) getActivity()).closeMenu();
									Bundle bundle = new Bundle();
									bundle.putString("type", "main");
									FragmentContainerActivity.startActivityForResult(PersonalCenterFragment.this, LoginFragment.class, bundle, LOGIN_CODE2);
								}
								progressDialog.cancel();
							}
						} catch (Exception e) {
							Log.e(TAG, "退出异常：" + e, e);
							progressDialog.cancel();
							Toast.makeText(getActivity(), "退出失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
						// On network failure only the progress dialog closes; the header and
						// preferences stay as they were.
						progressDialog.cancel();
					}
				});
			// Reached both from cancel and, by fall-through from sure, right after the logout
			// request is sent; either way the exit dialog closes.
			case R.id.cancel :
				exitDialog.cancel();
				break;
			case R.id.logoFrame :
				// Needs both a stored userId and a loaded profile to open settings; otherwise the
				// login screen opens.
				if (!userId.equals("") && (detailEntity != null)) {
					Bundle settingBundle = new Bundle();
					settingBundle.putSerializable("data", detailEntity);
					FragmentContainerActivity.startActivityForResult(this, SettingFragment.class, settingBundle, SETTING_CODE);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("type", "other");
					FragmentContainerActivity.startActivityForResult(this, LoginFragment.class, bundle, LOGIN_CODE);
				}
				break;
			case R.id.userName :
				// Decides by the tag set in initData rather than by userId.
				if ("login".equals(v.getTag())) {
					Bundle bundle = new Bundle();
					bundle.putString("type", "other");
					FragmentContainerActivity.startActivityForResult(this, LoginFragment.class, bundle, LOGIN_CODE);
				} else {
					Bundle settingBundle = new Bundle();
					settingBundle.putSerializable("data", detailEntity);
					FragmentContainerActivity.startActivityForResult(this, SettingFragment.class, settingBundle, SETTING_CODE);
				}
				break;
			case R.id.myFocus :
				if (userId.equals("") || (detailEntity == null)) {
					Bundle bundle = new Bundle();
					bundle.putString("type", "other");
					FragmentContainerActivity.startActivityForResult(this, LoginFragment.class, bundle, LOGIN_CODE);
				} else {
					// Also uses LOGIN_CODE, so returning from this screen reruns initData.
					FragmentContainerActivity.startActivityForResult(this, MyFoucusFragment.class, null, LOGIN_CODE);
				}
				break;
			case R.id.realname :
				// These gated items open login with type "main" and LOGIN_CODE2, unlike myFocus
				// and logoFrame, which use "other" and LOGIN_CODE.
				if (userId.equals("") || (detailEntity == null)) {
					Bundle bundle = new Bundle();
					bundle.putString("type", "main");
					FragmentContainerActivity.startActivityForResult(this, LoginFragment.class, bundle, LOGIN_CODE2);
				} else {
					// Stage 3 opens the real-name screen with no data; any other stage passes
					// personalInfo as "realData".
					if (statge == 3) {
						FragmentContainerActivity.startActivity(this, RealNameFragment.class, null);
					} else {
						Log.d(TAG, "kasfdlkk");
						Bundle realBundle = new Bundle();
						realBundle.putSerializable("realData", personalInfo);
						FragmentContainerActivity.startActivity(this, RealNameFragment.class, realBundle);
					}
				}
				break;
			case R.id.myRecord :
				if (userId.equals("") || (detailEntity == null)) {
					Bundle bundle = new Bundle();
					bundle.putString("type", "main");
					FragmentContainerActivity.startActivityForResult(this, LoginFragment.class, bundle, LOGIN_CODE2);
				} else {
					FragmentContainerActivity.startActivity(this, MyRecordFragment.class, null);
				}
				break;
			case R.id.contect :
				// Opened whether or not the user is signed in.
				ContectDialogFragment dialog = new ContectDialogFragment();
				dialog.show(getFragmentManager(), "ContectDialogFragment");
				break;
			case R.id.about :
				FragmentContainerActivity.startActivity(this, AboutUsFragment.class, null);
				break;
			case R.id.setting :
				if (userId.equals("") || (detailEntity == null)) {
					Bundle bundle = new Bundle();
					bundle.putString("type", "main");
					FragmentContainerActivity.startActivityForResult(this, LoginFragment.class, bundle, LOGIN_CODE2);
				} else {
					Bundle settingBundle = new Bundle();
					settingBundle.putSerializable("data", detailEntity);
					FragmentContainerActivity.startActivityForResult(this, SettingFragment.class, settingBundle, SETTING_CODE);
				}
				break;
			case R.id.exit :
				// The dialog is built once and reused, while its width is set again on each show.
				if (exitDialog == null) {
					exitDialog = new Dialog(getActivity());
					exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					exitDialog.setContentView(exitDialogView);
				}
				WindowManager wm = getActivity().getWindowManager();
				Display display = wm.getDefaultDisplay();
				WindowManager.LayoutParams layoutParams = exitDialog.getWindow().getAttributes();
				// Width is the screen width minus the detailTextwidth2 margin; for example, 1080
				// px minus 120 px gives 960 px.
				layoutParams.width = display.getWidth() - getActivity().getResources().getDimensionPixelOffset(R.dimen.detailTextwidth2);
				exitDialog.getWindow().setAttributes(layoutParams);
				exitDialog.show();
				break;
		}
	}
}
