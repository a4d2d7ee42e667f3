/*
 * Robolectric tests that drive the app's update check, its login, bind, register, password and
 * settings screens through their widgets. Afterwards they check the stored preferences, the user
 * records on the fake server, dialogs, toasts and started intents. Helpers inherited from
 * AppTestCase do the driving: start, click, type, waitUntil, top, follow, clickDialog and others.
 * The private helpers here bundle steps that several tests repeat. Error cases put an endpoint
 * path and a status into server.failing before the action, then remove or clear it, so later steps
 * in the same test reach the server normally again.
 */
package com.pelvevik.app.gaoshifu;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.pelvevik.app.gaoshifu.activity.LoginActivity;
import com.pelvevik.app.gaoshifu.activity.MainActivity;
import com.pelvevik.app.gaoshifu.activity.ResetPwdActivity;
import com.pelvevik.app.gaoshifu.activity.SettingActivity;
import com.pelvevik.app.gaoshifu.activity.WebActivity;
import com.pelvevik.app.gaoshifu.service.UpdateVersionService;
import com.pelvevik.app.gaoshifu.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3-9: update, the ways to log in, register, retrieve and change the password, settings. */
public class AccountJobsTest extends AppTestCase {

    /**
     * An account the server already knows, with password 123456. login(PHONE, "123456") succeeds
     * with it, and the retrieve test expects this password to stay unchanged.
     */
    private static final String PHONE = "13800000001";
    /**
     * A phone with no account. Logging in with it gets 账号不存在, and a refused registration leaves
     * server.user(NEW_PHONE) null.
     */
    private static final String NEW_PHONE = "13900000009";

    /**
     * This is the preferences file, opened with mode 0 (MODE_PRIVATE), in which the app keeps
     * is_login, user_login_info, user_info, login_platform and guide_switch.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("gaoshifu", 0);
    }

    /**
     * Goes through the app's own reading of the stored user instead of the raw preference string.
     */
    private static String phoneOfUserInfo() {
        return Utils.getUserInfo(RuntimeEnvironment.getApplication()).getTelephone();
    }

    /**
     * Index 3 of the bottom bar is the tab that holds tv_resetPwd and tv_setting, which the
     * callers tap next.
     */
    private static MainActivity mineTab() {
        MainActivity main = start(MainActivity.class);
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        waitForReplies();
        return main;
    }

    /** Taps the confirm button of the latest SweetAlertDialog (its title may show the same text). */
    private static void confirmDialog() {
        // Matched by id instead of clickDialog's text match. waitForReplies then lets any request
        // started by the confirm be answered.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitForReplies();
    }

    /** Types each (id, text) pair into the form, taps the button and expects the app's toast. */
    private static void expectToast(View form, int button, String toast, Object... idsAndTexts) {
        // Steps by two: even slots are view ids, odd slots the text. Fields not named keep what
        // earlier calls typed, and callers rely on this. For example, the second call in
        // loginChecksInputAndShowsTheServersRefusals changes only et_account, to "2380000000", and
        // keeps password 123456. An odd-length list throws, and a swapped pair fails the cast.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            type(form, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
        }
        click(form, button);
        // The toast is read right after the click without waiting, which suits checks the app
        // makes before sending any request.
        assertEquals(toast, toast());
    }

    /** Taps the button and waits for the dialog that shows the server's (or the app's) message. */
    private static void expectDialog(View form, int button, String message) {
        click(form, button);
        // Waits instead of asserting at once, because the message may only arrive with a server
        // reply. contains also matches when a title and a message are read together.
        waitUntil(() -> dialogText().contains(message));
    }

    /** Taps the send-code button of the form and types the code the server sent. */
    private void typeSmsCode(View form, String phone) {
        // Typing waits for the sent dialog, so the code is read from server.smsCode only after the
        // send request has been answered.
        click(form, R.id.btn_sendVeriyCode);
        waitUntil(() -> dialogText().contains("验证码已发送"));
        type(form, R.id.et_veriyCode, server.smsCode(phone));
    }

    /** Presses Back as often as given, each time letting the form be popped. */
    private static void back(LoginActivity login, int times) {
        // idle() after each press lets the fragment pop run before the next press or check. In
        // job5ServerErrorsWhileBindingShowAnError, back(login, 2) climbs from the register form
        // past the bind form to the login buttons.
        for (int i = 0; i < times; i++) {
            login.onBackPressed();
            idle();
        }
    }

    /** Signs in with the platform's button and enters a new phone: the register-and-bind form. */
    private static View bindUserForm(LoginActivity login, int button, String phone) {
        // Two forms are pushed. The platform button opens the bind form, recognised by tv_binding.
        // Committing a phone there opens the register form, recognised by btn_sendVeriyCode. A
        // registered phone shows the continue-with-password dialog instead, as in
        // job5WechatBindsARegisteredPhoneThenLogsInStraightAway, so callers pass unregistered
        // numbers.
        click(login, button);
        waitUntil(() -> top(login).findViewById(R.id.tv_binding) != null);
        type(top(login), R.id.et_account, phone);
        click(top(login), R.id.tv_commit);
        waitUntil(() -> top(login).findViewById(R.id.btn_sendVeriyCode) != null);
        return top(login);
    }

    @Test
    public void job3NewVersionIsDownloadedAndHandedToTheInstaller() {
        // Raising the server's version makes MainActivity offer an update as soon as it starts.
        server.config().addProperty("version", 59);
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> dialogText().contains("发现新版本"));
        confirmDialog();

        // Robolectric only records started services, so the test builds and runs
        // UpdateVersionService itself with the recorded intent.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals("http://download.app.example/app/sf/app-release.apk", service.getStringExtra("downLoadUrl"));
        // startCommand(0, 1) means no flags and start id 1. The installer intent is then looked up
        // on the application's shadow, not the activity's.
        Robolectric.buildService(UpdateVersionService.class, service).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Only a downloaded file that exists and is not empty gives a length above 0.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void job3FailedVersionCheckInSettingsShowsAnError() {
        server.failing.put("version.html", 500);
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.ll_version);
        waitUntil(() -> dialogText().contains("网络异常,请稍后重试"));
        // With the version check answering 500, no loading dialog may be left showing behind the
        // error.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("加载中"));
        }
    }

    @Test
    public void job4PasswordLoginStoresTheUserAndMainLogsInAgain() {
        login(PHONE, "123456");
        assertTrue(prefs().getBoolean("is_login", false));
        assertEquals(PHONE, phoneOfUserInfo());

        // Changing the nickname on the server and waiting for it in user_login_info shows that
        // MainActivity logs in again on start and stores the fresh user.
        server.user(PHONE).addProperty("nick_name", "改过的昵称");
        start(MainActivity.class);
        waitUntil(() -> prefs().getString("user_login_info", "").contains("改过的昵称"));
        assertTrue(prefs().getBoolean("is_login", false));
    }

    @Test
    public void job4LoginScreenLogsInAgainWithTheSavedAccount() {
        login(PHONE, "123456");
        // With a saved account, LoginActivity logs in by itself and finishes without any tap.
        LoginActivity again = start(LoginActivity.class);
        waitUntil(again::isFinishing);
    }

    @Test
    public void job4ServerErrorsShowAnErrorOnLoginAndKeepMainRunning() {
        LoginActivity login = start(LoginActivity.class);
        View form = top(login);
        type(form, R.id.et_account, PHONE);
        type(form, R.id.et_pwd, "123456");
        // Three failures in turn. A failing UserLogin gives the login error. With UserLogin back
        // but GetUsersInfo failing, the invalid-login message appears. A failing UserLoginByAuthor
        // on the WeChat button gives the login error again, while GetUsersInfo is still failing.
        // No form gets pushed throughout.
        server.failing.put("LogToRegisterHandler/UserLogin", 500);
        expectDialog(form, R.id.btn_login, "登录失败,请稍后重试");
        server.failing.remove("LogToRegisterHandler/UserLogin");
        server.failing.put("UsersHandler/GetUsersInfo", 500);
        expectDialog(form, R.id.btn_login, "登录信息已失效,请重新登录");
        server.failing.put("LogToRegisterHandler/UserLoginByAuthor", 500);
        expectDialog(form, R.id.btn_loginWX, "登录失败,请稍后重试");
        assertEquals(form, top(login));

        // Failed requests at start must not count as a refused login. is_login stays true and
        // MainActivity keeps running; compare mainLogsOutWhenTheSilentLoginIsRefused.
        server.failing.put("LogToRegisterHandler/UserLogin", 500);
        server.failing.put("UsersHandler/GetMailCount", 500);
        MainActivity main = start(MainActivity.class);
        waitForReplies();
        assertTrue(prefs().getBoolean("is_login", false));
        assertFalse(main.isFinishing());
    }

    @Test
    public void mainAsksBeforeExitingAndKeepsOneHomeTabWhenRecreated() {
        // setup() runs create, start and resume. The same controller later recreates the activity
        // as a configuration change would.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Down and up together make one full back press, however MainActivity handles it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialogText().contains("确定要退出高师傅吗?"));
        clickDialog("继续使用");
        assertFalse(main.isFinishing());

        waitForReplies();
        main = controller.recreate().get();
        waitForReplies();
        // Counts the fragments placed in fl_content after recreation. A restored home fragment
        // plus a newly added one would count 2.
        int tabs = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            tabs += fragment.getId() == R.id.fl_content ? 1 : 0;
        }
        assertEquals(1, tabs);
    }

    @Test
    public void job5WechatBindsARegisteredPhoneThenLogsInStraightAway() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_loginWX);
        waitUntil(() -> top(login).findViewById(R.id.tv_binding) != null);
        View bind = top(login);
        type(bind, R.id.et_account, PHONE);
        click(bind, R.id.tv_commit);
        // A registered phone asks for its password on the same bind form instead of opening the
        // register form.
        waitUntil(() -> dialogText().contains("请继续输入密码完成绑定"));
        clickDialog("继续");
        type(bind, R.id.et_password, "123456");
        click(bind, R.id.tv_binding);
        waitUntil(login::isFinishing);

        // Binding stores the WeChat user id as openid2 on the account and WeChat as the login
        // platform.
        String openid = ShareSDK.getPlatform(Wechat.NAME).getDb().getUserId();
        assertEquals(openid, server.user(PHONE).get("openid2").getAsString());
        assertEquals(Wechat.NAME, prefs().getString("login_platform", ""));
        assertEquals(PHONE, phoneOfUserInfo());

        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.tv_logout);
        clickDialog("确定");
        // Logging out removes the WeChat authorisation. Yet a fresh WeChat sign-in then finds the
        // bound account and logs in without the bind form.
        assertFalse(ShareSDK.getPlatform(Wechat.NAME).isAuthValid());
        LoginActivity again = follow(settings, LoginActivity.class);
        click(again, R.id.btn_loginWX);
        waitUntil(again::isFinishing);
        assertEquals(PHONE, phoneOfUserInfo());
    }

    @Test
    public void job5QqWithANewPhoneRegistersWithAnSmsCode() {
        LoginActivity login = start(LoginActivity.class);
        View form = bindUserForm(login, R.id.btn_loginQQ, NEW_PHONE);
        // The register form for a new phone starts with an empty password field.
        assertEquals("", ((TextView) form.findViewById(R.id.et_pwd)).getText().toString());
        typeSmsCode(form, NEW_PHONE);
        type(form, R.id.et_pwd, "abc123");
        click(form, R.id.tv_commit);
        waitUntil(() -> dialogText().contains("注册成功"));
        clickDialog("OK");
        assertTrue(login.isFinishing());

        // The QQ user id is kept as openid1, and the password typed on the register form becomes
        // the account's password.
        String openid = ShareSDK.getPlatform(QQ.NAME).getDb().getUserId();
        assertEquals(openid, server.user(NEW_PHONE).get("openid1").getAsString());
        assertEquals("abc123", server.user(NEW_PHONE).get("password").getAsString());
        assertEquals(NEW_PHONE, phoneOfUserInfo());
    }

    @Test
    public void job5ServerErrorsWhileBindingShowAnError() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_loginWX);
        waitUntil(() -> top(login).findViewById(R.id.tv_binding) != null);
        View form = top(login);
        type(form, R.id.et_account, PHONE);
        click(form, R.id.tv_commit);
        clickDialog("继续");
        type(form, R.id.et_password, "123456");
        // A failing BindAccount gives the login error. The failure is cleared before the next
        // platform sign-in.
        server.failing.put("LogToRegisterHandler/BindAccount", 500);
        expectDialog(form, R.id.tv_binding, "登录失败,请稍后重试");
        server.failing.clear();
        back(login, 1);

        form = bindUserForm(login, R.id.btn_loginQQ, NEW_PHONE);
        typeSmsCode(form, NEW_PHONE);
        type(form, R.id.et_pwd, "abc123");
        server.failing.put("LogToRegisterHandler/UserLoginByAuthor", 500);
        expectDialog(form, R.id.tv_commit, "登录失败,请稍后重试");
        server.failing.clear();
        back(login, 2);

        // This is a third number because the QQ part above may have registered NEW_PHONE before
        // its login failed. A registered phone would not reach the register form.
        form = bindUserForm(login, R.id.btn_loginWX, "13900000008");
        typeSmsCode(form, "13900000008");
        type(form, R.id.et_pwd, "abc123");
        server.failing.put("UsersHandler/GetUsersInfo", 500);
        expectDialog(form, R.id.tv_commit, "登录信息已失效,请重新登录");
        assertFalse(login.isFinishing());
    }

    @Test
    public void job6RegisterWithAnSmsCodeLogsIn() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_fastRegister);
        View form = top(login);
        type(form, R.id.et_account, NEW_PHONE);
        typeSmsCode(form, NEW_PHONE);
        type(form, R.id.et_pwd, "abc123");
        click(form, R.id.tv_commit);
        // Registering from tv_fastRegister logs in straight away, and OK finishes the screen.
        waitUntil(() -> dialogText().contains("登录成功"));
        clickDialog("OK");
        assertTrue(login.isFinishing());

        assertEquals("abc123", server.user(NEW_PHONE).get("password").getAsString());
        assertEquals(NEW_PHONE, phoneOfUserInfo());
    }

    @Test
    public void job6LoginErrorAfterRegisteringShowsAnError() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_fastRegister);
        View form = top(login);
        type(form, R.id.et_account, NEW_PHONE);
        typeSmsCode(form, NEW_PHONE);
        type(form, R.id.et_pwd, "abc123");
        server.failing.put("LogToRegisterHandler/UserLogin", 500);
        expectDialog(form, R.id.tv_commit, "登录信息已失效,请重新登录");
        // The default of true makes the check fail if the key is missing. It passes only if
        // is_login was written as false.
        assertFalse(prefs().getBoolean("is_login", true));
    }

    /** Back pops the pushed form, then closes the screen, as iv_back does. */
    @Test
    public void backPopsTheFormThenClosesTheScreen() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_retrievePwd);
        // The first press pops the retrieve form back to the login form (btn_login). The second
        // press, with nothing left to pop, finishes the activity.
        login.onBackPressed();
        idle();
        assertTrue(top(login).findViewById(R.id.btn_login) != null);
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void job7RetrievedPasswordReplacesTheOldOne() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_retrievePwd);
        View form = top(login);
        type(form, R.id.et_account, PHONE);
        typeSmsCode(form, PHONE);
        type(form, R.id.et_pwd, "654321");
        click(form, R.id.tv_commit);
        waitUntil(() -> "修改成功".equals(toast()));

        // After success the screen is back on the login form, where the old password is refused
        // and the new one logs in.
        View loginForm = top(login);
        type(loginForm, R.id.et_account, PHONE);
        type(loginForm, R.id.et_pwd, "123456");
        click(loginForm, R.id.btn_login);
        waitUntil(() -> dialogText().contains("密码错误"));
        type(loginForm, R.id.et_pwd, "654321");
        click(loginForm, R.id.btn_login);
        waitUntil(login::isFinishing);
    }

    @Test
    public void job7LeavingWhileTheCodeIsOnItsWayKeepsTheLoginScreen() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_retrievePwd);
        View form = top(login);
        type(form, R.id.et_account, PHONE);
        // The code request is left unanswered while its dialog is dismissed and the form is
        // popped. executePendingTransactions makes the pop happen before the reply is handled, and
        // the login form must still be on top afterwards.
        form.findViewById(R.id.btn_sendVeriyCode).performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        login.onBackPressed();
        login.getSupportFragmentManager().executePendingTransactions();
        waitForReplies();
        assertTrue(top(login).findViewById(R.id.btn_login) != null);
    }

    @Test
    public void job8ChangedPasswordLogsOutAndLogsInAgain() {
        login(PHONE, "123456");
        MainActivity main = mineTab();
        click(main, R.id.tv_resetPwd);
        ResetPwdActivity reset = follow(main, ResetPwdActivity.class);
        type(reset, R.id.et_oldPwd, "123456");
        type(reset, R.id.et_newPwd, "654321");
        type(reset, R.id.et_confirmPwd, "654321");
        click(reset, R.id.tv_commit);
        waitUntil(() -> dialogText().contains("密码修改成功"));
        clickDialog("确定");
        // Confirming the success dialog logs out. The login screen that follows has the phone
        // filled in.
        assertFalse(prefs().getBoolean("is_login", true));

        LoginActivity login = follow(reset, LoginActivity.class);
        assertEquals(PHONE, text(login, R.id.et_account));
        type(login, R.id.et_pwd, "654321");
        click(login, R.id.btn_login);
        waitUntil(login::isFinishing);
    }

    @Test
    public void job8ServerErrorShowsAnErrorAndKeepsTheLogin() {
        login(PHONE, "123456");
        ResetPwdActivity reset = start(ResetPwdActivity.class);
        type(reset, R.id.et_oldPwd, "123456");
        type(reset, R.id.et_newPwd, "654321");
        type(reset, R.id.et_confirmPwd, "654321");
        // A failing UpdatePassword shows the network message and keeps is_login.
        server.failing.put("UsersHandler/UpdatePassword", 500);
        click(reset, R.id.tv_commit);
        waitUntil(() -> dialogText().contains("网络异常,请检查网络"));
        assertTrue(prefs().getBoolean("is_login", false));
    }

    @Test
    public void job9SettingsStoreGuideOpenAboutShareAndLogOut() {
        login(PHONE, "123456");
        MainActivity main = mineTab();
        click(main, R.id.tv_setting);
        SettingActivity settings = follow(main, SettingActivity.class);

        click(settings, R.id.switch_wel);
        assertTrue(prefs().getBoolean("guide_switch", false));

        click(settings, R.id.ll_about);
        WebActivity about = follow(settings, WebActivity.class);
        WebView web = (WebView) about.findViewById(R.id.wv_web);
        assertEquals("http://www.company.example/wap/contactus.aspx", shadowOf(web).getLastLoadedUrl());

        click(settings, R.id.ll_share);
        // Sharing goes through a chooser, and the actual send intent travels as its EXTRA_INTENT.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://download.vendor.example/app/sf/download.html", share.getStringExtra(Intent.EXTRA_TEXT));

        click(settings, R.id.tv_logout);
        clickDialog("确定");
        assertFalse(prefs().getBoolean("is_login", true));
        // Both reads default to "x", so only two present, empty strings give "". Removed keys
        // would give "xx".
        assertEquals("", prefs().getString("user_login_info", "x") + prefs().getString("user_info", "x"));
        follow(settings, LoginActivity.class);
    }

    // --- rules and error paths

    @Test
    public void loginChecksInputAndShowsTheServersRefusals() {
        LoginActivity login = start(LoginActivity.class);
        View form = top(login);
        // Ten digits ("2380000000") and five characters ("12345") are refused locally by toast. A
        // wrong password for PHONE and an unknown NEW_PHONE are refused by the server in a dialog.
        expectToast(form, R.id.btn_login, "请输入手机号码", R.id.et_account, "", R.id.et_pwd, "123456");
        expectToast(form, R.id.btn_login, "请输入正确的手机号码", R.id.et_account, "2380000000");
        expectToast(form, R.id.btn_login, "请输入密码", R.id.et_account, PHONE, R.id.et_pwd, "");
        expectToast(form, R.id.btn_login, "密码不能少于6位", R.id.et_pwd, "12345");
        type(form, R.id.et_pwd, "654321");
        expectDialog(form, R.id.btn_login, "密码错误");
        type(form, R.id.et_account, NEW_PHONE);
        expectDialog(form, R.id.btn_login, "账号不存在");
        assertFalse(prefs().getBoolean("is_login", false));
    }

    @Test
    public void mainLogsOutWhenTheSilentLoginIsRefused() {
        login(PHONE, "123456");
        // A changed password on the server makes MainActivity's silent login get a refusal, not an
        // error. The app then logs out and clears user_login_info before asking to log in again.
        server.user(PHONE).addProperty("password", "654321");
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> dialogText().contains("登录信息已失效"));
        assertFalse(prefs().getBoolean("is_login", true));
        assertEquals("", prefs().getString("user_login_info", "x"));
        confirmDialog();
        follow(main, LoginActivity.class);
    }

    @Test
    public void bindPhoneChecksThePhoneAndThePassword() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_loginWX);
        waitUntil(() -> top(login).findViewById(R.id.tv_binding) != null);
        View bind = top(login);
        type(bind, R.id.et_account, "1380000000");
        // On the bind form the ten-digit phone is refused in a dialog rather than a toast.
        expectDialog(bind, R.id.tv_commit, "请输入有效的手机号码");
        type(bind, R.id.et_account, PHONE);
        expectDialog(bind, R.id.tv_commit, "请继续输入密码完成绑定");
        clickDialog("继续");
        expectToast(bind, R.id.tv_binding, "请输入密码");
        expectToast(bind, R.id.tv_binding, "密码不能少于6位", R.id.et_password, "12345");
        type(bind, R.id.et_password, "654321");
        expectDialog(bind, R.id.tv_binding, "密码错误");
        // A refused password leaves the account's openid2 empty.
        assertEquals("", server.user(PHONE).get("openid2").getAsString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerRefusesBadInputAWrongCodeAndATakenPhone() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_fastRegister);
        View form = top(login);
        // Sending a code checks the phone locally first, then the server refuses a taken one. On
        // commit the missing code is caught before the short password. The code "0", never sent,
        // is refused by the server, and the taken PHONE is refused again at commit.
        expectToast(form, R.id.btn_sendVeriyCode, "请输入正确的手机号码", R.id.et_account, "1390000000");
        type(form, R.id.et_account, PHONE);
        expectDialog(form, R.id.btn_sendVeriyCode, "该手机号已注册");
        expectToast(form, R.id.tv_commit, "请输入验证码", R.id.et_account, NEW_PHONE);
        expectToast(form, R.id.tv_commit, "密码不能少于6位", R.id.et_veriyCode, "0", R.id.et_pwd, "12345");
        type(form, R.id.et_pwd, "123456");
        expectDialog(form, R.id.tv_commit, "验证码错误");
        type(form, R.id.et_account, PHONE);
        expectDialog(form, R.id.tv_commit, "该手机号已注册");
        assertEquals(null, server.user(NEW_PHONE));
        assertFalse(prefs().getBoolean("is_login", false));
    }

    @Test
    public void retrieveRefusesAnUnknownPhoneAndAWrongCode() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_retrievePwd);
        View form = top(login);
        type(form, R.id.et_account, NEW_PHONE);
        expectDialog(form, R.id.btn_sendVeriyCode, "该手机号未注册");
        expectToast(form, R.id.tv_commit, "请输入验证码", R.id.et_account, PHONE);
        expectToast(form, R.id.tv_commit, "密码不能少于6位", R.id.et_veriyCode, "0", R.id.et_pwd, "12345");
        type(form, R.id.et_pwd, "654321");
        expectDialog(form, R.id.tv_commit, "验证码错误");
        assertEquals("123456", server.user(PHONE).get("password").getAsString());
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheOldPassword() {
        login(PHONE, "123456");
        ResetPwdActivity reset = start(ResetPwdActivity.class);
        // The activity's content view serves as the form for the typing helpers.
        View form = reset.findViewById(android.R.id.content);
        expectToast(form, R.id.tv_commit, "请输入原密码");
        // The checks come in order: old, new, new length, confirmation, match. The old password
        // "1234567" passes locally and is refused only by the server.
        expectToast(form, R.id.tv_commit, "请输入新密码", R.id.et_oldPwd, "1234567");
        expectToast(form, R.id.tv_commit, "密码不能少于6位", R.id.et_newPwd, "12345");
        expectToast(form, R.id.tv_commit, "请再次输入新密码", R.id.et_newPwd, "654321");
        expectToast(form, R.id.tv_commit, "两次输入的密码不一致", R.id.et_confirmPwd, "654320");
        type(form, R.id.et_confirmPwd, "654321");
        expectDialog(form, R.id.tv_commit, "原密码错误");
        assertEquals("123456", server.user(PHONE).get("password").getAsString());
        assertTrue(prefs().getBoolean("is_login", false));
    }

    @Test
    public void settingsChecksTheVersionAndSendsALoggedOutUserToLogin() {
        SettingActivity settings = start(SettingActivity.class);
        // The first check runs with the server's default version and finds nothing newer than
        // 1.5.8.
        assertEquals("1.5.8", text(settings, R.id.tv_version));
        click(settings, R.id.ll_version);
        waitUntil(() -> dialogText().contains("当前已是最新版本"));
        server.config().addProperty("version", 59);
        click(settings, R.id.ll_version);
        waitUntil(() -> dialogText().contains("发现新版本"));
        confirmDialog();
        Intent service = shadowOf(settings).getNextStartedService();
        assertEquals("http://download.app.example/app/sf/app-release.apk", service.getStringExtra("downLoadUrl"));

        click(settings, R.id.tv_logout);
        // Logging out when nobody is logged in asks to log in first, and 确定 leads to
        // LoginActivity.
        assertTrue(dialogText().contains("请先登录"));
        clickDialog("确定");
        follow(settings, LoginActivity.class);
    }
}
