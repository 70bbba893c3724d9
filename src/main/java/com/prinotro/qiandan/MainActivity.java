/*
 * Runs the main screen: a DrawerLayout whose left drawer holds a personal-center fragment, and a
 * radio-group tab bar that swaps three content fragments into one container. onCreate first checks
 * for a stored user id and, if none, opens the login screen for a result; it then builds the UI
 * and starts an asynchronous CSRF token fetch. When the login screen returns a phone and password,
 * onActivityResult posts them with the stored token. On success it saves the user id, name,
 * portrait and cookies and posts a LoginEventBus. On any failure it posts a logout AppEventBus and
 * reopens login. initUI must run before initSwitcher, because initSwitcher checks the home button,
 * which fires the listener that initUI installs.
 */
package com.prinotro.qiandan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prinotro.qiandan.customInterface.AppEventBus;
import com.prinotro.qiandan.customInterface.LoginEventBus;
import com.prinotro.qiandan.home.HomeFragment;
import com.prinotro.qiandan.modle.PersonalEntity;
import com.prinotro.qiandan.navigationMessage.NavigationMessageFragment;
import com.prinotro.qiandan.navigationNews.NavigationNewsFragment2;
import com.prinotro.qiandan.personalCenter.LoginFragment;
import com.prinotro.qiandan.personalCenter.PersonalCenterFragment;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.prinotro.qiandan.util.CookieUtil;
import com.prinotro.qiandan.util.FragmentContainerActivity;
import com.prinotro.qiandan.util.JacksonUtils;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.altavo.android.support.v4.app.FragmentHelper;
import org.altavo.android.support.v4.app.FragmentTabSwitcher;

public class MainActivity extends BaseActivity {

    /**
     * Intent extra keys under which the login screen returns the entered phone number and password
     * to onActivityResult.
     */
    public static final String USER_PHONE = "userPhone";
    public static final String USER_PWD = "userPwd";

    private static final String TAG = "MainActivity";

    /**
     * Request code that links initLogin's launch to the branch in onActivityResult that handles
     * it.
     */
    private static final int LOGIN_CODE = 101;

    private DrawerLayout mSlidingLayout;
    private FragmentTabSwitcher mSwitcher;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast.
     */
    private long lastTime;
    /**
     * Created fresh on a first start, or found again by its "PersonalCenterFragment" tag after the
     * activity is recreated.
     */
    private PersonalCenterFragment fragment;//个人信息中心
    private FragmentManager fragmentManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initLogin();
        initUI();
        initSwitcher(savedInstanceState);

        // Runs asynchronously, so the login request later reads whatever token has been stored by
        // then, or "" if none has.
        getCSRF();
    }

    /**
     * Called from onCreate and again from every failure path, so the login screen keeps coming
     * back until a login succeeds. The "type" value "main" is passed to LoginFragment in its
     * arguments.
     */
    private void initLogin() {
        // 验证用户登录状态
        final SharedPreferences userSp = getSharedPreferences(Constants.USER_INFO, MODE_PRIVATE);
        String userId = userSp.getString(Constants.USER_ID, "");
        if (userId.equals("")) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "main");
            FragmentContainerActivity.startActivityForResult(this, LoginFragment.class, bundle, LOGIN_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOGIN_CODE: {
                // A null result means the login screen closed without returning credentials; the
                // else branch reopens it.
                if (data != null) {
                    final ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("正在登录...");
                    progressDialog.show();
                    // Reads the stored token, defaulting to "" if getCSRF has not saved one yet.
                    String csrf = getSharedPreferences(Constants.CSRF_INFO, MODE_PRIVATE).getString(
                            Constants.CSRF_STRING, "");
                    RequestParams params = new RequestParams();
                    params.put("_csrf", csrf);
                    params.put("userMobile", data.getStringExtra(USER_PHONE));
                    params.put("userPassword", data.getStringExtra(USER_PWD));
                    AsyncHttpUtils.post(Constants.LOGIN_URL, params, new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseStr) {
                            try {
                                if (MainActivity.this != null) {
                                    Log.d(TAG, "json:" + headers.length);
                                    final JsonNode json = JacksonUtils.createJsonNode(responseStr);
                                    // Only code 0 counts as success; any other code is treated as
                                    // wrong phone or password.
                                    int code = JacksonUtils.readInt(json, "code");
                                    String msg = JacksonUtils.readString(json, "msg");
                                    if (code == 0) {
                                        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        // Builds the user from the reply's "data" field. If it is
                                        // missing or malformed, the resulting exception goes to
                                        // the catch block, which posts logout and reopens login.
                                        PersonalEntity personalEntity = JacksonUtils.read(json, PersonalEntity.class,
                                                "data");
                                        // 登录成功，记录用户ID、用户头像等数据
                                        SharedPreferences sp = getSharedPreferences(Constants.USER_INFO,
                                                MODE_PRIVATE);
                                        // Three separate edits, each committed synchronously. An
                                        // exception after the first commit would leave only part
                                        // of the user data stored.
                                        sp.edit()
                                                .putString(Constants.USER_ID, personalEntity.getUserId())
                                                .commit();
                                        sp.edit().putString(Constants.USER_NAME, personalEntity.getUserName())
                                                .commit();
                                        sp.edit().putString(Constants.USER_IMG, personalEntity.getUserPortrait())
                                                .commit();

                                        // 登录成功后，记住Cookies
                                        PersistentCookieStore cookieStore = new PersistentCookieStore(
                                                MainActivity.this);
                                        // A new PersistentCookieStore built on this activity loads
                                        // the cookies persisted for the app, and that list is
                                        // handed to CookieUtil.
                                        List<Cookie> cookies = cookieStore.getCookies();
                                        CookieUtil.setCookies(cookies);

                                        // 发送登录成功事件
                                        EventBus.getDefault().post(new LoginEventBus("login"));
                                    } else {
                                        Toast.makeText(MainActivity.this, "手机号或密码错误，请重新登录", Toast.LENGTH_SHORT)
                                                .show();
                                        // 登录失败，重新启动登录界面
                                        initLogin();
                                        // Posts a logout event so that listeners clear any
                                        // logged-in state, then reopens login just above.
                                        EventBus.getDefault().post(new AppEventBus("logout"));
                                    }
                                    // Runs on both the success and the wrong-credentials branches,
                                    // so the dialog is dismissed whichever way the code went.
                                    progressDialog.cancel();
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "登录异常：" + e, e);
                                progressDialog.cancel();
                                EventBus.getDefault().post(new AppEventBus("logout"));
                                initLogin();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            if (MainActivity.this != null) {
                                Toast.makeText(MainActivity.this, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
                                Log.e(TAG, "登录异常：" + throwable, throwable);
                                progressDialog.cancel();
                                EventBus.getDefault().post(new AppEventBus("logout"));
                                initLogin();
                            }
                        }
                    });
                } else {
                    // 登录失败，继续启动登录界面
                    initLogin();
                }
                break;
            }
            default:
                break;
        }
    }

    public void getCSRF() {
        AsyncHttpUtils.get(Constants.CSRF_URL, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "csrf received");
                // Reads the top-level "_csrf" field. Only a non-empty token is stored, so a bad
                // reply leaves any earlier token in place.
                String csrf = JacksonUtils.read(responseString, String.class, "_csrf");
                if (csrf != null && !csrf.equals("")) {
                    SharedPreferences sp = getSharedPreferences(Constants.CSRF_INFO, MODE_PRIVATE);
                    sp.edit().putString(Constants.CSRF_STRING, csrf).commit();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    private void initUI() {
        RadioGroup tabBarGroup = (RadioGroup) this.findViewById(R.id.navigation_tabbar);
        // Each selection replaces the container with a new fragment instance, so the previous
        // tab's fragment and its state are discarded.
        tabBarGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.navigation_tab_home: {
                        setInterceptTouchEventEnabled(true);
                        fragmentManager.beginTransaction()
                                .replace(R.id.main_activity_fragment_container, new HomeFragment()).commit();
                        break;
                    }
                    case R.id.navigation_message:{
                        fragmentManager.beginTransaction().replace(R.id.main_activity_fragment_container,new NavigationMessageFragment()).commit();
                        setInterceptTouchEventEnabled(false);
                        break;
                    }
                    case R.id.navigation_news:{
                        fragmentManager.beginTransaction().replace(R.id.main_activity_fragment_container,new NavigationNewsFragment2()).commit();
                        setInterceptTouchEventEnabled(false);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        mSlidingLayout = (DrawerLayout) this.findViewById(R.id.sliding_layout);// 侧滑菜单布局
    }

    /**
     * Maps positions 0, 1 and 2 to the home, message and news buttons; checking a button fires the
     * tab listener, which swaps the fragment. Any other position does nothing.
     */
    public void switchTab(int position) {
        switch (position) {
            case 0:
                RadioButton button = (RadioButton) findViewById(R.id.navigation_tab_home);
                button.setChecked(true);
                break;
            case 1:
                RadioButton button1 = (RadioButton) findViewById(R.id.navigation_message);
                button1.setChecked(true);
                break;
            case 2:
                RadioButton button2 = (RadioButton) findViewById(R.id.navigation_news);
                button2.setChecked(true);
                break;
        }
    }


    /**
     * fragmentManager is assigned first because checking the home button calls the tab listener
     * right away, and that listener uses it. On a restore, the FragmentManager brings back the
     * drawer fragment itself, so it is only looked up by tag.
     */
    public void initSwitcher(Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            RadioButton button = (RadioButton) this.findViewById(R.id.navigation_tab_home);
            button.setChecked(true);
            fragment = new PersonalCenterFragment();
            FragmentHelper.replace(this, fragment, R.id.sliding_layout_0, "PersonalCenterFragment");
        } else {
            fragment = (PersonalCenterFragment) getSupportFragmentManager().findFragmentByTag("PersonalCenterFragment");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Exits only on two presses within 2000 ms. For example, with lastTime at 0, a press at 10000
     * shows the toast (10000 > 2000) and sets lastTime to 10000. A press at 11500 exits (1500 ≤
     * 2000), while a press at 13000 would show the toast again.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - lastTime > 2000) {
            lastTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次将退出应用", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the left drawer; isSlidingShow and closeMenu below query and close the same drawer.
     */
    public void openMenu() {
        mSlidingLayout.openDrawer(Gravity.LEFT);
    }

    public void openMenu(int duration) {
    }

    public boolean isSlidingShow() {
        return mSlidingLayout.isDrawerOpen(Gravity.LEFT);
    }

    public void closeMenu(int duration) {

    }

    public void closeMenu() {
        mSlidingLayout.closeDrawer(Gravity.LEFT);
    }

    public void setInterceptTouchEventEnabled(boolean enabled) {
    }
}
