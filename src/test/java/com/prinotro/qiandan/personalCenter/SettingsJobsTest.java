/*
 * Runs the screens behind settings for an account created by newUser(). setUp logs that account in
 * and opens settings from the drawer before each test. Each test opens one sub-screen and triggers
 * its local or server-side validation. It then confirms the change through what settings, the
 * drawer, the toasts or a fresh Session login observe.
 */
package com.prinotro.qiandan.personalCenter;

import static com.prinotro.qiandan.AppTestSupport.backend;
import static com.prinotro.qiandan.AppTestSupport.waitUntil;
import static com.prinotro.qiandan.personalCenter.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.prinotro.qiandan.MainActivity;
import com.prinotro.qiandan.R;
import com.prinotro.qiandan.util.FragmentContainerActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11 nickname, J12 password, J13 new phone: the screens behind the drawer's settings, for a new user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * A new phone, main activity and settings activity are made for each test, so the tests do not
     * share changed credentials.
     */
    private String phone;
    private MainActivity main;
    private FragmentContainerActivity settings;

    @Before
    public void setUp() {
        backend();
        // A fresh account keeps nickname, password and phone changes away from the seeded user.
        phone = newUser();
        main = loggedIn(phone, PWD);
        tap(drawer(main), R.id.setting);
        settings = next(main);
    }

    @Test
    public void j11_newNicknameComesBackAndShows() {
        tap(shown(settings), R.id.modifyNickName);
        FragmentContainerActivity nick = next(settings);
        ModifyNickNameFragment n = shown(nick);
        // The hint shows the current name, the default "用户" plus the phone's last four digits.
        assertEquals("用户" + phone.substring(7), ((EditText) view(n, R.id.nickEdit)).getHint().toString());
        tap(n, R.id.subTitle);
        // An empty nickname is refused locally with a toast.
        assertEquals("请填写昵称", toast());

        type(n, R.id.nickEdit, "小明同学");
        tap(n, R.id.subTitle);
        // Going back hands the new name to settings, which shows it and stores it as userName.
        back(settings, nick);
        assertEquals("小明同学", text(shown(settings), R.id.modifyNickNameShow));
        assertEquals("小明同学", prefs("userInfo").getString("userName", ""));

        tap(shown(settings), R.id.back);
        back(main, settings);
        // The drawer only picks up the new name once settings has been closed.
        waitUntil(() -> "小明同学".equals(text(drawer(main), R.id.userName)));
    }

    @Test
    public void j12_passwordChangeNeedsTheOldOneAndTwoEqualNewOnes() {
        tap(shown(settings), R.id.modifyPwd);
        FragmentContainerActivity pwd = next(settings);
        ModifyPassWordFragment p = shown(pwd);
        type(p, R.id.oldPwdEdit, PWD);
        type(p, R.id.newPwdEdit, "654321");
        type(p, R.id.newTPwdEdit, "654320");
        tap(p, R.id.commit);
        // A mismatch between the two new passwords is caught locally, before anything reaches the
        // server.
        assertEquals("两次密码输入不一致，请重新输入 ", dialog(pwd, "PwdDifferentDialogFragment"));

        type(p, R.id.oldPwdEdit, "000000");
        type(p, R.id.newTPwdEdit, "654321");
        tap(p, R.id.commit);
        // The wrong old password is refused by the server, so the toast arrives asynchronously.
        waitUntil(() -> "原密码错误".equals(toast()));
        assertFalse(pwd.isFinishing());

        type(p, R.id.oldPwdEdit, PWD);
        tap(p, R.id.commit);
        waitUntil(pwd::isFinishing);
        assertEquals("密码修改成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
        // Logging in with the new password through a separate Session is the final check.
        new Session().login(phone, "654321");
    }

    @Test
    public void j13_newPhoneGetsACodeAndIsBound() {
        tap(shown(settings), R.id.phone);
        FragmentContainerActivity ph = next(settings);
        ModifyPhoneFragment m = shown(ph);
        assertEquals("修改手机号", text(m, R.id.title));
        // The code button starts disabled, before any number has been typed.
        assertFalse(view(m, R.id.gainCode).isEnabled());

        String newPhone = freshPhone();
        type(m, R.id.phoneEdit, newPhone);
        tap(m, R.id.gainCode);
        waitUntil(() -> "验证码已发送".equals(toast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新发送(60)", text(m, R.id.gainCode));
        assertFalse(view(m, R.id.gainCode).isEnabled());

        type(m, R.id.codeEdit, "000000");
        tap(m, R.id.commit);
        // A wrong code keeps the phone unbound and is reported as a toast.
        waitUntil(() -> "验证码错误".equals(toast()));

        type(m, R.id.codeEdit, backend().lastCode(newPhone));
        tap(m, R.id.commit);
        waitUntil(() -> "手机号绑定成功".equals(toast()));
        // The account now logs in with the new number and its unchanged password.
        new Session().login(newPhone, PWD);
    }
}
