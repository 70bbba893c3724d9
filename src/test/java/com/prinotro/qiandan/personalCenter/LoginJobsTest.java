/*
 * Covers login, registration and password reset, each reached from MainActivity's login gate and
 * hosted in a FragmentContainerActivity. The tests type into fields and tap buttons. They check
 * toasts and named error dialog fragments, the result returned to the caller, and what is stored
 * in the userInfo preferences. Verification codes come from backend().lastCode(phone).
 * freshPhone() supplies unused numbers, so registration never collides with the seeded account.
 */
package com.prinotro.qiandan.personalCenter;

import static com.prinotro.qiandan.AppTestSupport.backend;
import static com.prinotro.qiandan.AppTestSupport.waitUntil;
import static com.prinotro.qiandan.personalCenter.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.prinotro.qiandan.MainActivity;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.util.FragmentContainerActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5 login, J6 register, J7 forgotten password: reached from the login gate of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() {
        backend();
    }

    @Test
    public void j5_loginChecksFieldsRefusesAWrongPasswordAndStoresTheUser() {
        MainActivity main = start();
        FragmentContainerActivity gate = next(main);
        LoginFragment login = shown(gate);

        tap(login, R.id.login);
        // Fields are checked in order, phone before password, and each gap is reported as a toast.
        assertEquals("请输入手机号", toast());
        type(login, R.id.phoneNoEdit, SEED_PHONE);
        tap(login, R.id.login);
        assertEquals("请输入密码", toast());

        type(login, R.id.pwdEdit, "wrong-pwd");
        tap(login, R.id.login);
        // A wrong password is reported in LoginMisTakeDialogFragment while the gate stays open for
        // another try.
        assertEquals("手机号或密码错误，请重新输入", dialog(gate, "LoginMisTakeDialogFragment"));
        assertFalse(gate.isFinishing());

        type(login, R.id.pwdEdit, PWD);
        tap(login, R.id.login);
        // A successful login finishes the gate with RESULT_OK and stores the user; userLogo is
        // checked only by its path ending.
        waitUntil(gate::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
        SharedPreferences user = prefs("userInfo");
        assertEquals("1", user.getString("userId", ""));
        assertEquals("测试用户", user.getString("userName", ""));
        assertTrue(user.getString("userLogo", "").endsWith("img/avatar_1.png"));
    }

    /** The token's reply lands after the login screen has left its activity. */
    @Test
    public void tokenReplyAfterTheLoginScreenLeftIsDropped() {
        FragmentContainerActivity gate = next(start());
        LoginFragment login = shown(gate);
        // The token request and the fragment's removal run inside inTurn, so the reply is handled
        // only after the fragment has left its activity.
        inTurn(() -> {
            login.getCSRF();
            gate.getSupportFragmentManager().beginTransaction().remove(login).commit();
            gate.getSupportFragmentManager().executePendingTransactions();
        });
        // The test passes as long as handling the late reply throws nothing and the fragment stays
        // detached.
        assertNull(login.getActivity());
    }

    @Test
    public void j6_registerSendsACodeCountsDownShowsTheAgreementAndLogsTheNewUserIn() {
        MainActivity main = start();
        FragmentContainerActivity gate = next(main);
        tap(shown(gate), R.id.regesiter);
        RegesterFragment reg = shown(gate);

        type(reg, R.id.phoneEdit, "13812345678");
        // The second type replaces the first, leaving 10 digits; that length is refused before any
        // code is requested.
        type(reg, R.id.phoneEdit, "1381234567");
        tap(reg, R.id.gainCode);
        assertEquals("手机号码格式不正确，请重新输入", dialog(gate, "UnPhoneDialogFragment"));

        type(reg, R.id.phoneEdit, SEED_PHONE);
        type(reg, R.id.codeEdit, "000000");
        type(reg, R.id.pwdEdit, PWD);
        tap(reg, R.id.regester);
        // The seeded number is refused as already registered, even though the code typed is
        // invented.
        assertEquals("此号码已注册，请前往登录", dialog(gate, "UsedPhoneNoDialogFragment"));

        String phone = freshPhone();
        type(reg, R.id.phoneEdit, phone);
        tap(reg, R.id.gainCode);
        waitUntil(() -> "验证码已发送".equals(toast()));
        // After one second of main-looper time, the countdown label reads 60 and the button stays
        // disabled until it ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新发送(60)", text(reg, R.id.gainCode));
        assertFalse(view(reg, R.id.gainCode).isEnabled());

        tap(reg, R.id.regester);
        // The code field still holds "000000", so the backend rejects it; the expected text keeps
        // its trailing space.
        assertEquals("验证码错误，请重新输入 ", dialog(gate, "IdentifyingCodeDialogFragment"));

        tap(reg, R.id.agreement);
        // The agreement opens in a separate activity started from the gate, whose WebView loads
        // page/agreement.html.
        WebView web = (WebView) view(shown(next(gate)), R.id.web);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("page/agreement.html"));

        type(reg, R.id.codeEdit, backend().lastCode(phone));
        tap(reg, R.id.regester);
        waitUntil(gate::isFinishing);
        // The registered number is returned to the caller as the "userPhone" extra.
        assertEquals(phone, shadowOf(gate).getResultIntent().getStringExtra("userPhone"));
        back(main, gate);
        waitUntil(() -> !prefs("userInfo").getString("userId", "").isEmpty());
        // A new user's default name is "用户" plus the number from index 7, for example 13812345678
        // gives "5678".
        waitUntil(() -> text(drawer(main), R.id.userName).equals("用户" + phone.substring(7)));
    }

    @Test
    public void j7_forgottenPasswordSetsANewOneThatLogsIn() {
        // newUser() creates a separate account, so the reset never changes the seeded user's
        // password.
        String phone = newUser();
        MainActivity main = start();
        FragmentContainerActivity gate = next(main);
        LoginFragment login = shown(gate);
        tap(login, R.id.forgetPwd);
        FragmentContainerActivity forget = next(gate);
        ForgetPasswordFragment f = shown(forget);

        type(f, R.id.phoneEdit, phone);
        tap(f, R.id.gainCode);
        waitUntil(() -> "验证码已发送".equals(toast()));
        type(f, R.id.codeEdit, "000000");
        type(f, R.id.pwdEdit, "abcdef");
        tap(f, R.id.regester);
        assertEquals("验证码错误，请重新输入 ", dialog(forget, "IdentifyingCodeDialogFragment"));
        // A wrong code leaves the reset screen open.
        assertFalse(forget.isFinishing());

        type(f, R.id.codeEdit, backend().lastCode(phone));
        tap(f, R.id.regester);
        waitUntil(forget::isFinishing);
        assertEquals("密码重置成功，请重新登录", toast());

        // The login fragment that was still waiting in the gate must accept the new password.
        type(login, R.id.phoneNoEdit, phone);
        type(login, R.id.pwdEdit, "abcdef");
        tap(login, R.id.login);
        waitUntil(gate::isFinishing);
        assertFalse(prefs("userInfo").getString("userId", "").isEmpty());
    }
}
