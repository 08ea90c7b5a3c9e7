/*
 * Robolectric tests of the account flows, driven through the real screens against the test server
 * that AppHost routes HTTP to: registration, login, password recovery, password change and logout.
 * Each test gets a fresh phone from newPhone or logIn, types into fields, clicks, and then waits
 * for the toast or text a screen shows once the server answers. Local login state is the Token and
 * User_id preferences, and storedLoginWorks checks it by calling the server with them rather than
 * trusting the stored values.
 */
package com.example.administrator.xingruitong;

import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.administrator.xingruitong.Activity.Accout_Activity;
import com.example.administrator.xingruitong.Activity.Home_Activity;
import com.example.administrator.xingruitong.Activity.Login_Activity;
import com.example.administrator.xingruitong.Activity.Oblivion_Activity;
import com.example.administrator.xingruitong.Activity.Register_Activity;
import com.example.administrator.xingruitong.Activity.UpdatePassWord_Activity;
import com.example.administrator.xingruitong.Activity.WebView_Activity;
import com.example.administrator.xingruitong.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends AppHost {

    /**
     * Reads a stored string; an absent key gives "", so comparing with "" tests for removal.
     */
    private static String pref(String key) {
        return "" + SharedPreferencesUtils.getParam(App.getInstance(), key, "");
    }

    /** Whether the stored Token/User_id is a live login at the server. */
    private static boolean storedLoginWorks() throws Exception {
        // couponList serves only as a call that needs a valid login; code 200 means the server
        // accepted this uid and token.
        return post("couponList", pref("User_id"), pref("Token")).getIntValue("code") == 200;
    }

    @Test
    public void registerSendsACodeThenLogsTheNewUserIn() throws Exception {
        Login_Activity login = start(Login_Activity.class);
        click(login, R.id.login_register);
        Register_Activity register = follow(login, Register_Activity.class);
        String phone = newPhone();
        type(register, R.id.register_iphone, phone);
        click(register, R.id.register_yanzhenma_btn);
        waitForToast("短信已发生请注意查收！");
        TextView codeButton = (TextView) register.findViewById(R.id.register_yanzhenma_btn);
        // After sending, the button shows a countdown text such as 59秒后重新发送 and stops accepting
        // clicks.
        assertTrue(codeButton.getText().toString().matches("\\d+秒后重新发送"));
        assertFalse(codeButton.isClickable());

        // The server is asked for the code it generated for this phone, so the test needs no real
        // SMS.
        type(register, R.id.register_yzm, server.lastSmsCode(phone));
        type(register, R.id.register_password, "pass01");
        type(register, R.id.register_password_two, "pass01");
        type(register, R.id.register_yaoqingren, "13900009999");
        click(register, R.id.register_btn);
        waitForToast("注册成功！自动登录");
        // A successful registration finishes the screen and leaves a login the server accepts.
        assertTrue(register.isFinishing());
        assertTrue(storedLoginWorks());

        // The agreement link is clicked on the finishing activity; follow only reads the intent
        // that activity started.
        click(register, R.id.register_shiyongxieyi);
        WebView_Activity agreement = follow(register, WebView_Activity.class);
        assertEquals("注册协议", ((TextView) agreement.findViewById(R.id.title_include_c_name)).getText().toString());
        assertEquals("file:///android_asset/zcxy.html",
                shadowOf((WebView) agreement.findViewById(R.id.webview_web)).getLastLoadedUrl());
    }

    @Test
    public void registerRefusesMissingFieldsDifferentPasswordsAWrongCodeAndATakenPhone() throws Exception {
        // Each step corrects one field so that the next check in the screen's order is reached:
        // missing code, then different passwords, then wrong code, then a registered phone.
        Register_Activity register = start(Register_Activity.class);
        type(register, R.id.register_iphone, newPhone());
        type(register, R.id.register_password, "pass01");
        type(register, R.id.register_password_two, "pass01");
        click(register, R.id.register_btn);
        waitForToast("您的信息尚未填完整");

        // No code was requested for this phone, so any code is wrong here.
        type(register, R.id.register_yzm, "123456");
        type(register, R.id.register_password_two, "pass02");
        click(register, R.id.register_btn);
        waitForToast("您输入的两次密码不一致");

        type(register, R.id.register_password_two, "pass01");
        click(register, R.id.register_btn);
        waitForToast("验证码错误");

        // logIn registers a new phone, which gives a number the server already has.
        type(register, R.id.register_iphone, logIn()[0]);
        click(register, R.id.register_btn);
        waitForToast("该手机号已注册");
        assertFalse(register.isFinishing());
    }

    @Test
    public void loginFromHomeStoresTheLoginAndHomeShowsTheUsersFigures() throws Exception {
        // user holds phone, uid and token, in the order logIn returns them.
        String[] user = logIn();
        // One more piece of info at the server makes the count shown after login 1/5.
        post("postOtherInfo", user[1], user[2], "qq", "123456");
        // Removing both keys makes the app treat itself as logged out, while the server session
        // still exists.
        SharedPreferencesUtils.remove(App.getInstance(), "Token");
        SharedPreferencesUtils.remove(App.getInstance(), "User_id");

        Home_Activity home = start(Home_Activity.class);
        waitForText(home, R.id.home_renzheng, "认证0/5");
        click(home, R.id.home_me);
        Login_Activity login = follow(home, Login_Activity.class);
        type(login, R.id.login_iphone, user[0]);
        type(login, R.id.login_password, "wrong1");
        click(login, R.id.login_btn);
        waitForToast("密码错误");
        assertFalse(login.isFinishing());

        // abc123 is the password logIn registers with.
        type(login, R.id.login_password, "abc123");
        click(login, R.id.login_btn);
        waitForToast("登录成功");
        assertTrue(login.isFinishing());
        // A successful login also stores the phone under the iphone key.
        assertEquals(user[0], pref("iphone"));
        assertEquals(user[1], pref("User_id"));
        assertTrue(storedLoginWorks());

        // A new Home activity loads with the stored login and shows the user's own count.
        Home_Activity loggedIn = start(Home_Activity.class);
        waitForText(loggedIn, R.id.home_renzheng, "认证1/5");
    }

    @Test
    public void forgottenPasswordSetsANewOneThatLogsInWhereTheOldNoLongerDoes() throws Exception {
        String phone = logIn()[0];
        Login_Activity login = start(Login_Activity.class);
        click(login, R.id.login_wanjimima);
        Oblivion_Activity oblivion = follow(login, Oblivion_Activity.class);
        type(oblivion, R.id.register_iphone, phone);
        click(oblivion, R.id.register_yanzhenma_btn);
        waitForToast("已发送验证码！");
        type(oblivion, R.id.register_yzm, server.lastSmsCode(phone));
        type(oblivion, R.id.register_password, "newpw9");
        type(oblivion, R.id.register_password_two, "newpw9");
        click(oblivion, R.id.register_btn);
        waitForToast("密码找回成功，请重新登录");
        // Recovery clears the stored Token, so the app is logged out and the user must log in
        // again.
        assertEquals("", pref("Token"));

        Login_Activity again = follow(oblivion, Login_Activity.class);
        type(again, R.id.login_iphone, phone);
        type(again, R.id.login_password, "abc123");
        click(again, R.id.login_btn);
        // The old password no longer works after recovery.
        waitForToast("密码错误");
        type(again, R.id.login_password, "newpw9");
        click(again, R.id.login_btn);
        waitForToast("登录成功");
    }

    @Test
    public void logOutFromTheDrawersAvatarEndsTheLogin() throws Exception {
        // The login is stored before Home starts, so home_me opens the drawer instead of the login
        // screen.
        logIn();
        Home_Activity home = start(Home_Activity.class);
        click(home, R.id.home_me);
        ((NavigationView) home.findViewById(R.id.navigation)).getHeaderView(0)
                .findViewById(R.id.nav_header_touxiang).performClick();
        Accout_Activity account = follow(home, Accout_Activity.class);
        click(account, R.id.accout_btn);
        waitForToast("退出成功");
        assertTrue(account.isFinishing());
        // storedLoginWorks is false whether logout removed the stored keys or ended the session at
        // the server.
        assertFalse(storedLoginWorks());
    }

    @Test
    public void changePasswordNeedsTheOldOneThenReturnsToLogin() throws Exception {
        String phone = logIn()[0];
        Accout_Activity account = start(Accout_Activity.class);
        click(account, R.id.accout_updaterpassword);
        UpdatePassWord_Activity update = follow(account, UpdatePassWord_Activity.class);
        type(update, R.id.updatepasswrod_iphone, phone);
        type(update, R.id.updatepasswrod_password, "newpw9");
        type(update, R.id.updatepasswrod_password2, "newpw9");
        click(update, R.id.updatepasswrod_btn);
        // The blank old password is refused before any server call, so the toast is read at once
        // without waiting.
        assertEquals("您的信息尚未填完整", ShadowToast.getTextOfLatestToast());
        type(update, R.id.updatepasswrod_yuanpassword, "wrong1");
        click(update, R.id.updatepasswrod_btn);
        waitForToast("原密码错误");

        type(update, R.id.updatepasswrod_yuanpassword, "abc123");
        click(update, R.id.updatepasswrod_btn);
        waitForToast("密码修改成功,请重新登录");
        // A successful change clears the stored Token, which forces a new login.
        assertEquals("", pref("Token"));
        Login_Activity login = follow(update, Login_Activity.class);
        type(login, R.id.login_iphone, phone);
        type(login, R.id.login_password, "newpw9");
        click(login, R.id.login_btn);
        waitForToast("登录成功");
    }
}
