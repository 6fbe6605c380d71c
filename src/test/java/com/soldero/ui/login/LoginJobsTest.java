/*
 * Walks the login flows end to end against the inherited backend. It covers privacy consent before
 * the push and map SDKs start, login routing by role, SMS confirmation of an unknown device,
 * registration and password reset. It also checks the refusals for bad input. The SDK classes'
 * static initialized flags show whether consent led to initialisation. register and logIn are
 * public static, so AccountJobsTest uses them to create and sign in fresh users.
 */
package com.soldero.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.baidu.mapapi.SDKInitializer;
import com.soldero.AppTest;
import com.soldero.R;
import com.soldero.ui.admin.HomeAdminActivity;
import com.soldero.ui.driver.HomeDriverActivity;
import com.soldero.ui.normal.HomeNormalActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.common.PhoneUtils;
import app.common.PrefsUtils;
import cn.jpush.android.api.JPushInterface;

/** Privacy consent, login, SMS check, register, reset password. */
public class LoginJobsTest extends AppTest {

    @Test
    public void privacyConsentOnFirstStart() {
        // Clearing both flags lets the test see whether this start initialises the SDKs.
        JPushInterface.initialized = false;
        SDKInitializer.initialized = false;
        LoginActivity login = start(LoginActivity.class, new Intent());
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_privacy).getVisibility());
        click(login, R.id.tv_privacy_cancel);
        // Refusing consent finishes the activity and leaves both SDKs uninitialised.
        button(DialogInterface.BUTTON_NEGATIVE, "拒绝离开");
        assertTrue(login.isFinishing());
        assertFalse(JPushInterface.initialized || SDKInitializer.initialized);

        // A new start shows the consent panel again, because a refusal stores nothing.
        login = start(LoginActivity.class, new Intent());
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_privacy).getVisibility());
        click(login, R.id.tv_privacy_cancel);
        // Agreeing hides the panel, stores isPrivacyReady, and initialises both SDKs, including
        // the map SDK's privacy agreement.
        button(DialogInterface.BUTTON_POSITIVE, "同意授权");
        assertEquals(View.GONE, login.findViewById(R.id.layout_privacy).getVisibility());
        assertTrue(PrefsUtils.getBoolean(login, "isPrivacyReady"));
        assertTrue(JPushInterface.initialized && SDKInitializer.initialized && SDKInitializer.agreePrivacy);

        // Once consent is stored, a later start skips the panel and still initialises push.
        JPushInterface.initialized = false;
        login = start(LoginActivity.class, new Intent());
        assertEquals(View.GONE, login.findViewById(R.id.layout_privacy).getVisibility());
        assertTrue(JPushInterface.initialized);
    }

    @Test
    public void loginRoutesEachRoleAndRefillsTheForm() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // The login button is enabled only once both username and password hold text.
        assertFalse(login.loginButton.isEnabled());
        type(login, R.id.et_username, "admin@example.com");
        assertFalse(login.loginButton.isEnabled());
        type(login, R.id.et_password, "bad-password");
        assertTrue(login.loginButton.isEnabled());
        // A wrong password gives the error toast and the login screen stays open.
        click(login, R.id.btn_login);
        waitForToast("账号或密码错误");
        assertFalse(login.isFinishing());

        // Each role is routed to its own home activity.
        login("normal@example.com", HomeNormalActivity.class);
        login("driver@example.com", HomeDriverActivity.class);
        // A driver login sets the push alias to "Driver_" plus its backend id.
        assertEquals("Driver_" + backend.user("driver@example.com").id, JPushInterface.alias);
        login("admin@example.com", HomeAdminActivity.class);
        // An admin login records the app's version name on the backend user.
        assertEquals(PhoneUtils.getVersionName(login), backend.user("admin@example.com").lastVersion);

        // A new login screen is refilled with the last account's username and password, so one
        // click logs in again.
        login = start(LoginActivity.class, new Intent());
        assertEquals("admin@example.com", login.usernameEdit.getText().toString());
        assertEquals("123456", login.passwordEdit.getText().toString());
        assertTrue(login.loginButton.isEnabled());
        click(login, R.id.btn_login);
        next(login, HomeAdminActivity.class);
    }

    @Test
    public void smsCheckConfirmsTheMachine() {
        // With no machines recorded, this device is unknown, so the login is routed to SmsActivity
        // and the login screen stays open underneath.
        backend.user("sms@example.com").machines.clear();
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.et_username, "sms@example.com");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        SmsActivity sms = next(login, SmsActivity.class);
        assertFalse(login.isFinishing());

        // A ten-digit number leaves the send button disabled; eleven digits enable it.
        type(sms, R.id.et_mobile, "1380000000");
        assertFalse(sms.smsButton.isEnabled());
        type(sms, R.id.et_mobile, "13800000006");
        assertTrue(sms.smsButton.isEnabled());
        // After sending, the button counts down and is disabled. Idling 61 seconds ends the
        // countdown and enables it again.
        click(sms, R.id.btn_sms);
        waitForToast("验证码已发送，请注意查收");
        assertTrue(sms.smsButton.getText().toString().endsWith("秒后可发送"));
        assertFalse(sms.smsButton.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取验证码", sms.smsButton.getText().toString());
        assertTrue(sms.smsButton.isEnabled());

        // Chooses a code that always differs from the real one: 111111 when the real code is
        // 000000, otherwise 000000.
        String code = backend.smsCode("13800000006");
        type(sms, R.id.et_smscode, code.equals("000000") ? "111111" : "000000");
        click(sms, R.id.btn_resetpwd);
        waitForToast("验证码错误");
        assertFalse(sms.isFinishing());
        type(sms, R.id.et_smscode, code);
        // The right code finishes the screen and stores this device's machine info, so the next
        // login goes straight to home.
        click(sms, R.id.btn_resetpwd);
        waitForToast("短信验证成功，请重新登录！");
        assertTrue(sms.isFinishing());
        assertTrue(backend.user("sms@example.com").machines.contains(PhoneUtils.getMachineInfo()));
        next(sms, LoginActivity.class);
        logIn("sms@example.com", "123456", HomeNormalActivity.class);
    }

    @Test
    public void registerThenLogIn() {
        String email = "reg" + System.nanoTime() + "@example.com";
        String mobile = register(email, "abcdef");
        // The new user is Normal and carries the generated mobile.
        assertEquals("Normal", backend.user(email).role);
        assertEquals(mobile, backend.user(email).mobile);
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.et_username, email);
        type(login, R.id.et_password, "abcdef");
        click(login, R.id.btn_login);
        // The new user has no recorded machine, so the first click goes to SMS. After anyMachine
        // is set, a second click on the same screen reaches home.
        next(login, SmsActivity.class);
        backend.user(email).anyMachine = true;
        click(login, R.id.btn_login);
        next(login, HomeNormalActivity.class);
    }

    @Test
    public void resetPasswordFromLoginAndFromMyTab() {
        String email = "reset" + System.nanoTime() + "@example.com";
        String mobile = register(email, "abcdef");
        backend.user(email).anyMachine = true;

        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.tv_resetpwd);
        // First reset, started from the login screen.
        resetPassword(next(login, ResetPwdActivity.class), mobile, "pwd111");
        assertEquals("pwd111", backend.user(email).password);

        HomeNormalActivity home = logIn(email, "pwd111", HomeNormalActivity.class);
        // Second reset, from the My tab. It finishes home, clears the token and lands on login.
        home.myFragment.getView().findViewById(R.id.btn_resetpwd).performClick();
        ResetPwdActivity reset = next(home, ResetPwdActivity.class);
        login = resetPassword(reset, mobile, "pwd222");
        assertTrue(home.isFinishing());
        assertEquals("", PrefsUtils.getString(home, "user_token", ""));
        // The old password must now be refused and the new one accepted.
        type(login, R.id.et_username, email);
        type(login, R.id.et_password, "pwd111");
        click(login, R.id.btn_login);
        waitForToast("账号或密码错误");
        logIn(email, "pwd222", HomeNormalActivity.class);
    }

    @Test
    public void registerAndResetRefuseBadInput() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.tv_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.et_email, "normal@example.com");
        type(register, R.id.et_name, "重复");
        type(register, R.id.et_mobile, "13912345678");
        type(register, R.id.et_password, "abcdef");
        // Registering with no company chosen is refused before the email is checked.
        click(register, R.id.btn_register);
        waitForToast("请先选择公司");
        // The company sheet can be opened only after the list has loaded.
        waitFor(() -> register.companies != null);
        click(register, R.id.tv_company);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // List position 1 is the company with id 2.
        assertEquals(2, register.company.getId());
        click(register, R.id.btn_register);
        // A duplicate email is refused and the register screen stays open.
        waitForToast("该邮箱已注册");
        assertFalse(register.isFinishing());

        click(login, R.id.tv_resetpwd);
        ResetPwdActivity reset = next(login, ResetPwdActivity.class);
        // Reset without a code is refused, and so is a wrong code. The manager account's password
        // must stay 123456.
        type(reset, R.id.et_mobile, "13800000005");
        type(reset, R.id.et_password, "newpwd");
        click(reset, R.id.btn_resetpwd);
        waitForToast("请输入验证码");
        click(reset, R.id.btn_sms);
        waitForToast("验证码已发送，请注意查收");
        type(reset, R.id.et_smscode, "1");
        click(reset, R.id.btn_resetpwd);
        waitForToast("验证码错误");
        assertEquals("123456", backend.user("manager@example.com").password);
        assertFalse(reset.isFinishing());
    }

    /** Registers a Normal user of the first company through the register screen; returns its mobile. */
    public static String register(String email, String password) {
        // "139" plus 8 zero-padded digits taken from microseconds mod 100000000 gives 11 digits,
        // the length the SMS screen accepts. For example, nanoTime 12345678901234 becomes
        // 12345678901, mod gives 45678901, and the mobile is 13945678901.
        String mobile = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.tv_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.et_email, email);
        type(register, R.id.et_name, "新用户");
        type(register, R.id.et_mobile, mobile);
        type(register, R.id.et_password, password);
        // The company list must be loaded before the sheet opens. Picking position 0 chooses the
        // first company, whose name is then shown.
        waitFor(() -> register.companies != null);
        click(register, R.id.tv_company);
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        sheet.getListView().performItemClick(null, 0, 0);
        assertEquals("示例能源有限公司", register.tvCompany.getText().toString());
        click(register, R.id.btn_register);
        // The success toast is expected and the register screen must finish.
        waitForToast("注册成功，请登录");
        assertTrue(register.isFinishing());
        assertNotNull(backend.user(email));
        return mobile;
    }

    /**
     * Starts a fresh login screen, submits the given pair, and returns the activity of the given
     * class that it starts next.
     */
    public static <T extends Activity> T logIn(String email, String password, Class<T> home) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.et_username, email);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return next(login, home);
    }

    /**
     * Sends an SMS to the mobile and reads the code the backend issued for it. It then sets the
     * password and returns the login screen the reset opens.
     */
    private static LoginActivity resetPassword(ResetPwdActivity reset, String mobile, String password) {
        type(reset, R.id.et_mobile, mobile);
        click(reset, R.id.btn_sms);
        waitForToast("验证码已发送，请注意查收");
        type(reset, R.id.et_smscode, backend.smsCode(mobile));
        type(reset, R.id.et_password, password);
        click(reset, R.id.btn_resetpwd);
        waitForToast("密码已重置，请使用新密码登录");
        return next(reset, LoginActivity.class);
    }

    /**
     * Asserts the label before clicking, then idles the main looper so the click's posted work has
     * run.
     */
    private static void button(int which, String text) {
        AlertDialog dialog = latestAlert();
        assertEquals(text, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
