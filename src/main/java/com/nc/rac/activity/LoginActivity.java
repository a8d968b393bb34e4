/*
 * The login screen. A login by phone and password is first checked locally and then passed to
 * LoginEvent. A saved session is rebuilt in restoreLogin with the same keys a new login stores.
 * Either path ends in a LoginEvent on EventBus, and the first one opens HomeActivity and finishes
 * this screen. Registration happens in onCreate before restoreLogin, so events from a restored
 * login are received.
 */
package com.nc.rac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.nc.rac.R;
import com.nc.rac.busizness.Event;
import com.nc.rac.busizness.LoginEvent;
import com.nc.rac.sp.SpUtils;
import com.nc.rac.utils.T;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first screen: log in with phone and password (or through QQ, WeChat or Weibo), or go on to
 * registration or a forgotten password. A saved login is restored; once the user's information
 * is loaded (LoginEvent), the home screen opens.
 */
public class LoginActivity extends SignInCommonActivity implements View.OnClickListener {
    EditText phone;
    EditText password;
    /**
     * Set on the first LoginEvent so that later events do not open a second home screen.
     */
    private boolean homeOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setIfClickBackGoBack(false);
        phone = (EditText) findViewById(R.id.login_phone);
        password = (EditText) findViewById(R.id.login_password);
        // The last saved phone number is filled in.
        phone.setText((String) SpUtils.get(this, "phone", ""));
        for (int id : new int[]{R.id.login_button, R.id.login_register, R.id.login_forget, R.id.login_qq,
                R.id.login_wechat, R.id.login_weibo}) {
            findViewById(id).setOnClickListener(this);
        }
        // Registered before restoreLogin runs, so that its events reach this screen.
        EventBus.getDefault().register(this);
        restoreLogin();
    }

    /**
     * Puts a saved session back the way LoginEvent.saveLoginData stores a new one, reloads the
     * saved user and asks for its bank account, as a login does.
     */
    private void restoreLogin() {
        // An empty token means there is no session to restore.
        String token = (String) SpUtils.get(this, "accessToken", "");
        // Restores only when the login flag is true and a token exists.
        if (!(Boolean) SpUtils.get(this, "is_login", false) || TextUtils.isEmpty(token)) {
            return;
        }
        try {
            // Rebuilds an object with the accessToken and cookie keys that saveLoginData reads,
            // using the saved values.
            JSONObject saved = new JSONObject();
            saved.put("accessToken", token);
            saved.put("cookie", SpUtils.get(this, "cookie", ""));
            LoginEvent.saveLoginData((String) SpUtils.get(this, "phone", ""), saved);
        } catch (JSONException e) {
            // If the object cannot be built, nothing is restored and the login form stays.
            return;
        }
        // Reloads the saved user and then requests the bank account, the same steps that follow a
        // login.
        LoginEvent.getUserFromLocal();
        new LoginEvent(this).getBankAccount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                login();
                break;
            case R.id.login_register:
                startActivity(new Intent(this, SignInActivity.class));
                break;
            case R.id.login_forget:
                startActivity(new Intent(this, ResetPasswordIdentfyActivity.class).putExtra("title", "找回密码"));
                break;
            case R.id.login_qq:
                signinByqq();
                break;
            case R.id.login_wechat:
                signinBywechat();
                break;
            case R.id.login_weibo:
                signinByweibo();
                break;
            default:
                break;
        }
    }

    private void login() {
        String phoneText = phone.getText().toString().trim();
        String passwordText = password.getText().toString().trim();
        // Requires exactly 11 characters after trimming; it does not check that they are digits.
        if (phoneText.length() != 11) {
            T.showShort(this, "请输入11位手机号码");
        } else if (passwordText.length() < 6 || passwordText.length() > 16) {
            T.showShort(this, "登录密码必须为" + getString(R.string.password_restriction_hint));
        } else {
            new LoginEvent(this).login(phoneText, passwordText);
        }
    }

    @Subscribe
    public void onEventMainThread(Event event) {
        // Any LoginEvent counts, whether it comes from a typed login or a restored one.
        if (event instanceof LoginEvent && !homeOpened) {
            homeOpened = true;
            startActivity(new Intent(this, HomeActivity.class));
            // Finishing keeps Back on the home screen from returning here.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
