/*
 * Reads the verified phone from the intent, checks that the trimmed password is 6 to 16 characters
 * and that both entries match, then posts the phone and an RSA-encrypted, Base64 password to
 * /user/register. On code "0" it logs in through LoginEvent with the plain password. The activity
 * is registered on EventBus from onCreate. When a LoginEvent arrives, it unregisters, opens
 * HomeActivity in a cleared task and finishes. onDestroy unregisters if that has not happened yet.
 */
package com.nc.rac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.nc.rac.R;
import com.nc.rac.busizness.Event;
import com.nc.rac.busizness.LoginEvent;
import com.nc.rac.utils.RSAEncryptor;
import com.nc.rac.utils.T;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.utils.volley.VolleyUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;


/**
 * Registration's second step: the verified phone ("phone") gets a password, the account is
 * created (/user/register), and the user is logged in.
 */
public class SignInNextActivity extends CoreActivity {
    String phone;
    EditText password;
    EditText passwordAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_next);
        initTitleBar();
        top_title.setText("设置密码");
        phone = getIntent().getStringExtra("phone");
        password = (EditText) findViewById(R.id.signin_next_password);
        passwordAgain = (EditText) findViewById(R.id.signin_next_password_again);
        findViewById(R.id.signin_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        EventBus.getDefault().register(this);
    }

    private void register() {
        final String text = password.getText().toString().trim();
        // Length is checked after trimming. "abc12" (5) is refused, and "  abcdef  " becomes
        // "abcdef" (6) and passes. The message's wording comes from the password_restriction_hint
        // resource.
        if (text.length() < 6 || text.length() > 16) {
            T.showShort(this, "密码必须为" + getString(R.string.password_restriction_hint));
            return;
        }
        // Both entries are trimmed before they are compared, so surrounding spaces do not cause a
        // mismatch.
        if (!text.equals(passwordAgain.getText().toString().trim())) {
            T.showShort(this, "两次输入的密码不一致");
            return;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("phone", phone);
            // Only the encrypted form goes to the server here. An encryption or JSON failure lands
            // in the outer catch and shows the failure toast.
            request.put("password", RSAEncryptor.getSharedInstance(this).encryptWithBase64(text));
            VolleyUtil.getInstance().post(this, "/user/register", request, new ResponseJsonListener() {
                @Override
                public void onResponse(JSONObject response) {
                    if ("0".equals(response.optString("code"))) {
                        // Login receives the trimmed plain text, which is the same password that
                        // was just registered.
                        new LoginEvent(SignInNextActivity.this).login(phone, text);
                    } else {
                        // Any other code shows the server's information text.
                        T.showShort(SignInNextActivity.this, response.optString("information"));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    T.showShort(SignInNextActivity.this, "注册失败");
                }
            });
        } catch (Exception e) {
            T.showShort(this, "注册失败");
        }
    }

    @Subscribe
    public void onEventMainThread(Event event) {
        // Any Event can arrive here. Only a LoginEvent moves on to the home screen.
        if (event instanceof LoginEvent) {
            EventBus.getDefault().unregister(this);
            // NEW_TASK together with CLEAR_TASK empties the task, so Back from home does not
            // return to registration.
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The check skips a second unregister when the LoginEvent handler has already done it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
