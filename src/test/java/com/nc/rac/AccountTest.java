/*
 * Robolectric tests walk through the account screens the way a user would: login, restoring a
 * saved login, registering by phone, QQ login, resetting a forgotten password, editing a profile
 * field and logging out. Each test types into views and clicks them through Backend, then checks
 * three things: the intent of the next started screen, the application's vars map and current
 * user, and often the record stored by the local backend server. The app answers asynchronously,
 * so every check runs through Backend.waitFor or Backend.next, which idle the main looper until
 * the condition holds or ten seconds pass. The server is started once and keeps its users across
 * tests. Tests clear app.vars and set the user to null to simulate a fresh start.
 */
package com.nc.rac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.nc.rac.activity.AccountActivity;
import com.nc.rac.activity.HomeActivity;
import com.nc.rac.activity.LoginActivity;
import com.nc.rac.activity.ResetPasswordActivitiy;
import com.nc.rac.activity.ResetPasswordIdentfyActivity;
import com.nc.rac.activity.ResetPwSuccessActivity;
import com.nc.rac.activity.SetActivity;
import com.nc.rac.activity.SignInActivity;
import com.nc.rac.activity.SignInNextActivity;
import com.nc.rac.activity.UpdateUserActivity;
import com.nc.rac.application.MobileApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.smssdk.SMSSDK;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The application Robolectric creates for the test, cast to the app's class so that vars and
     * the current user can be read.
     */
    private final MobileApplication app = (MobileApplication) RuntimeEnvironment.getApplication();

    @Test
    public void launcherLogsInAndRefusesAWrongPassword() throws Exception {
        // Starts the server before any screen calls it, and resets the event bus and animations
        // left over from earlier tests.
        Backend.get();
        // Built from the package's launch intent, as a tap on the launcher icon would give it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.nc.rac");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        Backend.type(login, R.id.login_phone, Backend.PHONE);
        Backend.type(login, R.id.login_password, "wrong-pass");
        login.findViewById(R.id.login_button).performClick();
        // The toast only appears once the server has answered, so the test idles the looper until
        // a toast exists.
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("不正确"));
        // A refused login must start no screen.
        assertNull(shadowOf(login).peekNextStartedActivity());

        // Retrying on the same screen with the right password checks that the screen recovers
        // after the failure.
        Backend.type(login, R.id.login_password, Backend.PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        Intent next = Backend.next(login);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Backend.PHONE, app.vars.get("phone"));
        assertEquals("张三", MobileApplication.getCurrentUser().getUserName());
        // The bank account comes in after home has opened, so it is waited for separately from the
        // user name.
        Backend.waitFor(() -> MobileApplication.getCurrentUser().getBankAccount() != null);
        assertEquals("6225880000000001", MobileApplication.getCurrentUser().getBankAccount().getCode());
    }

    @Test
    public void aSavedLoginIsRestoredOnTheNextStart() throws Exception {
        // A real login first, so that a token is saved; the next two lines then wipe the in-memory
        // state, as a restart of the app would.
        Backend.login();
        String token = (String) app.vars.get("accessToken");
        app.vars.clear();
        MobileApplication.setUser(null);
        // Started without typing anything: with a saved login, the screen must go straight to home
        // on its own.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = Backend.next(login);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The same token coming back shows that it was restored, not fetched anew.
        assertEquals(token, app.vars.get("accessToken"));
        assertEquals("张三", MobileApplication.getCurrentUser().getUserName());
        Backend.waitFor(() -> MobileApplication.getCurrentUser().getBankAccount() != null);
        assertEquals("6225880000000001", MobileApplication.getCurrentUser().getBankAccount().getCode());
    }

    @Test
    public void registersByPhoneAndIsLoggedIn() throws Exception {
        BackendServer server = Backend.get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        // A registration left through 返回登录 must not answer a later one's code check.
        org.robolectric.android.controller.ActivityController<SignInActivity> left =
                Robolectric.buildActivity(SignInActivity.class, Backend.next(login)).setup();
        Backend.type(left.get(), R.id.et_signin_phone, "15099990000");
        left.get().findViewById(R.id.tv_signin_login).performClick();
        // The back-to-login link closes the screen instead of starting a new login screen.
        assertTrue(left.get().isFinishing());
        // Taken through its full lifecycle to the end, so the screen is gone before the second
        // registration starts.
        left.pause().stop().destroy();
        login.findViewById(R.id.login_register).performClick();
        SignInActivity signIn = Backend.open(Backend.next(login));
        Backend.type(signIn, R.id.et_signin_phone, "13900000009");
        signIn.findViewById(R.id.getCheckCode).performClick();
        // The code is taken from the SMS SDK for country 86 and this number once it has been sent,
        // then typed back as a user would.
        Backend.waitFor(() -> SMSSDK.lastCode("86", "13900000009") != null);
        Backend.type(signIn, R.id.et_signin_verification, SMSSDK.lastCode("86", "13900000009"));
        signIn.findViewById(R.id.tv_signin_button).performClick();
        SignInNextActivity next = Backend.open(Backend.next(signIn));
        // The destroyed first registration must not have reacted to the second one's code check.
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        Backend.type(next, R.id.signin_next_password, "abc12345");
        Backend.type(next, R.id.signin_next_password_again, "abc12345");
        next.findViewById(R.id.signin_next_button).performClick();
        Intent home = Backend.next(next);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The server now holds a user under the new phone.
        assertNotNull(server.user("13900000009"));
        assertEquals("13900000009", app.vars.get("phone"));
    }

    @Test
    public void thirdPartyLoginBindsANewUserAndLogsInAKnownOne() throws Exception {
        BackendServer server = Backend.get();
        Map<String, String> profile = new HashMap<>();
        profile.put("nickname", "小王");
        // Registers the QQ account qq-42, with a nickname, so that the QQ button signs in as this
        // account.
        ShareSDK.setAccount(QQ.NAME, "qq-42", profile);
        MobileApplication.setUser(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_qq).performClick();
        Intent bind = Backend.next(login);
        // An unknown QQ account is sent to the sign-in screen, with platform "third", to bind a
        // phone first.
        assertEquals(SignInActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("third", bind.getStringExtra("platform"));
        SignInActivity signIn = Backend.open(bind);
        Backend.type(signIn, R.id.et_signin_phone, "13700000007");
        signIn.findViewById(R.id.getCheckCode).performClick();
        Backend.waitFor(() -> SMSSDK.lastCode("86", "13700000007") != null);
        Backend.type(signIn, R.id.et_signin_verification, SMSSDK.lastCode("86", "13700000007"));
        signIn.findViewById(R.id.tv_signin_button).performClick();
        assertEquals(HomeActivity.class.getName(), Backend.next(signIn).getComponent().getClassName());
        // Binding stored the QQ id on the server user under that phone.
        assertEquals("qq-42", server.user("13700000007").get("qqId").getAsString());
        Backend.waitFor(() -> "13700000007".equals(MobileApplication.getCurrentUser().getPhone()));

        // Second round with a cleared state: the now-known QQ id must go straight to home with no
        // binding step.
        app.vars.clear();
        MobileApplication.setUser(null);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.login_qq).performClick();
        assertEquals(HomeActivity.class.getName(), Backend.next(again).getComponent().getClassName());
        assertEquals("13700000007", app.vars.get("phone"));
        // Login also fills imageSystemType, not just the phone and token.
        assertNotNull(app.vars.get("imageSystemType"));
        Backend.waitFor(() -> "13700000007".equals(MobileApplication.getCurrentUser().getPhone())
                && MobileApplication.getCurrentUser().getBankAccount() != null);
    }

    @Test
    public void resetsAForgottenPasswordThenLogsInWithIt() throws Exception {
        BackendServer server = Backend.get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget).performClick();
        ResetPasswordIdentfyActivity identify = Backend.open(Backend.next(login));
        // The phone returned by RecordsTest.newUser is typed here, while the later steps use
        // 13800000009 directly, so they rely on both being the same number.
        Backend.type(identify, R.id.et_signin_phone, RecordsTest.newUser("13800000009"));
        identify.findViewById(R.id.getCheckCode).performClick();
        Backend.waitFor(() -> server.lastLog("sms to 13800000009") != null);
        String line = server.lastLog("sms to 13800000009");
        // Here the code is read from the server's log line instead: its last six characters are
        // the code, so a line ending in 123456 gives 123456.
        Backend.type(identify, R.id.et_signin_verification, line.substring(line.length() - 6));
        identify.findViewById(R.id.tv_signin_button).performClick();
        ResetPasswordActivitiy reset = Backend.open(Backend.next(identify));
        Backend.type(reset, R.id.reset_ed_input, "new12345");
        Backend.type(reset, R.id.reset_edit_input_again, "new12345");
        reset.findViewById(R.id.reset_btn_commit).performClick();
        ResetPwSuccessActivity success = Backend.open(Backend.next(reset));
        success.findViewById(R.id.reset_success_btn).performClick();
        // Confirming the success screen leads back to login.
        assertEquals(LoginActivity.class.getName(), Backend.next(success).getComponent().getClassName());

        // Backend.login only returns once home has opened, so this proves the new password works;
        // a refused login would time out instead.
        assertNotNull(Backend.login("13800000009", "new12345"));
    }

    @Test
    public void editsAProfileFieldFromTheAccountPage() throws Exception {
        BackendServer server = Backend.get();
        Backend.login();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Profile rows are found by a tag equal to their label, here the email row.
        account.findViewById(android.R.id.content).findViewWithTag("邮箱").performClick();
        UpdateUserActivity update = Backend.open(Backend.next(account));
        ((EditText) update.findViewById(R.id.simple_update_field)).setText("new@example.com");
        update.findViewById(R.id.save_btn).performClick();
        // The edit screen closes itself once the save has been answered.
        Backend.waitFor(update::isFinishing);
        assertEquals("new@example.com", server.user(Backend.PHONE).get("email").getAsString());
        // Both the server record and the in-memory user carry the new value.
        assertEquals("new@example.com", MobileApplication.getCurrentUser().getEmail());
    }

    @Test
    public void logsOutFromSettingsToAFreshLoginScreen() throws Exception {
        Backend.login();
        final String token = (String) app.vars.get("accessToken");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.set_logout).performClick();
        // The logout button asks for confirmation first; the positive button confirms it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = Backend.next(set);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK drops the logged-in screens, so back cannot return to them.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(app.vars.containsKey("accessToken"));
        // The old token must now be refused: the server answers userInfo with code "-1". The test
        // waits, since that refusal can lag behind the screen change.
        Backend.waitFor(() -> "-1".equals(Backend.post("/user/userInfo?token=" + token, "{}").get("code").getAsString()));
    }
}
