/*
 * Runs phone-number sign-up by SMS code. The code button asks the SMS SDK to send a code to an
 * 11-character number and starts a 60-second countdown that locks the button. The next button
 * submits phone and code for checking. The SDK answers through the EventHandler registered in init
 * and unregistered in onDestroy, and a completed submit calls afterVerifyCode. If the launching
 * intent carries a "platform" extra, afterVerifyCode binds the phone to the third-party account
 * through /user/updateUserPhone, logs in through /user/loginNormally and opens HomeActivity;
 * otherwise it opens SignInNextActivity with the phone.
 */
package com.nc.rac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nc.rac.R;
import com.nc.rac.busizness.LoginEvent;
import com.nc.rac.utils.RSAEncryptor;
import com.nc.rac.utils.VolleyRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 *
 */
public class SignInActivity extends CoreActivity implements View.OnClickListener {
    private String TAG = getClass().getSimpleName();

    private EditText phoneNumber;// 手机号编辑框
    private EditText verification;// 验证码编辑框
    private TextView getCheckCode;//获取验证码按钮
    private TextView nextButton;//下一步按钮
    private TextView returnLogin;//返回登录
    private ImageView weibo;//微博登录
    private ImageView wechat;// 微信登录
    private ImageView qq;// QQ登录
    /**
     * Countdown that locks the code button; built in init as 60000 ms with 1000 ms ticks.
     */
    private TimeCount time;

    /**
     * Created with the activity, so afterEvent can post its toast onto the thread that created
     * this activity instead of showing it from the SDK callback directly.
     */
    Handler mHandler = new Handler();
    /**
     * The intent that started this screen; afterVerifyCode reads its "platform" and "accessToken"
     * extras to choose between binding a phone and ordinary sign-up.
     */
    private Intent preIntent;
    /**
     * SMS SDK callback; the same instance must be passed to unregisterEventHandler in onDestroy.
     */
    private EventHandler eh;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        init();

    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the SDK stops delivering results to a finished
        // activity.
        SMSSDK.unregisterEventHandler(eh);
        super.onDestroy();
    }

    // 初始化标题栏
    private void initTitlles() {
        initTitleBar();
        top_title.setText("注册");
        top_menu.setVisibility(View.GONE);
        left_menu.setBackgroundResource(R.drawable.title_back);
    }

    // 初始化
    private void init() {
        initTitlles();

        phoneNumber = (EditText) findViewById(R.id.et_signin_phone);
        verification = (EditText) findViewById(R.id.et_signin_verification);
        getCheckCode = (TextView) findViewById(R.id.getCheckCode);
        nextButton = (TextView) findViewById(R.id.tv_signin_button);
        returnLogin = (TextView) findViewById(R.id.tv_signin_login);

        weibo = (ImageView) findViewById(R.id.iv_signin_weibo);
        wechat = (ImageView) findViewById(R.id.iv_signin_wechat);
        qq = (ImageView) findViewById(R.id.iv_signin_qq);
        // 60000 ms in total with a tick every 1000 ms, so the button label counts down in whole
        // seconds until onFinish restores it.
        time = new TimeCount(60000, 1000);
        preIntent = getIntent();

        eh = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {
                // Only a completed EVENT_SUBMIT_VERIFICATION_CODE leads anywhere; completed
                // results for other events do nothing. Any non-complete result, for whichever
                // event, shows the wrong-code toast and treats data as a Throwable.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    //回调完成
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        //提交验证码成功，服务器验证
                        afterVerifyCode(true);
                    }
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SignInActivity.this, "用户提交校验的验证码错误", Toast.LENGTH_SHORT).show();

                        }
                    });
                    ((Throwable) data).printStackTrace();
                }
            }
        };
        // No SMS results reach this activity until this registration.
        SMSSDK.registerEventHandler(eh);

        //获取验证码
        getCheckCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断电话号是否为空
                String phoneString = phoneNumber.getText().toString();
                // Only the length is checked: any 11 characters pass, while a 10-character entry
                // such as "1380013800" gets the re-enter toast and sends nothing.
                if (phoneString != null && phoneString.length() == 11) {
                    //发送验证码
                    SMSSDK.getSupportedCountries();
                    // "86" is passed as the country-code argument together with the typed number.
                    SMSSDK.getVerificationCode("86", phoneString);
                    // The timer starts as soon as the request is issued, without waiting for the
                    // SDK to report whether sending worked.
                    time.start();
                } else {
                    Toast toast = Toast.makeText(SignInActivity.this, "请正确输入手机号码", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        //注册button可用状态监视器
        TextChanged tc = new TextChanged();
        // One watcher on both fields, so an edit to either one re-evaluates whether nextButton is
        // enabled.
        phoneNumber.addTextChangedListener(tc);
        verification.addTextChangedListener(tc);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneString = phoneNumber.getText().toString();
                String codeString = verification.getText().toString();

                // Both fields are checked again on click. The verification result is not returned
                // here but arrives later in eh.afterEvent.
                if (TextUtils.isEmpty(phoneString) || TextUtils.isEmpty(codeString)) {
                    Toast.makeText(SignInActivity.this, "请输入信息", Toast.LENGTH_SHORT).show();
                } else {
                    //验证短信验证码
                    SMSSDK.submitVerificationCode("86", phoneString, codeString);
                }
            }
        });

        returnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        weibo.setOnClickListener(this);
        wechat.setOnClickListener(this);
        qq.setOnClickListener(this);
    }

    /**
     * 提交验证码成功，服务器验证
     *
     * @param toSignin 非第三方登录时，为true则跳转到下一步注册界面
     */
    private void afterVerifyCode(boolean toSignin) {
        // The third-party branch ignores toSignin. The phone is taken from the field again here,
        // after verification succeeded.
        if (preIntent != null && preIntent.hasExtra("platform")) { // 如果是第三方登录跳转的注册界面，则直接进行用户信息更新的发送
            String token = preIntent.getStringExtra("accessToken");
            final String phone = phoneNumber.getText().toString();
            JSONObject json = new JSONObject();
            try {
                json.put("token", token);
                json.put("phone", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request is built by the inherited volleyRequest helper and queued on mQueue
            // below. No error listener is passed here.
            JsonObjectRequest updateUserPhone = volleyRequest.setSigninJsonObjectRequest("/user/updateUserPhone", json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String code = response.optString("code");
                    String information = response.optString("information");
                    String accessToken = response.optString("accessToken");
                    // The server's information text is shown whatever the code; only "0" goes on
                    // to log in.
                    Toast.makeText(SignInActivity.this, information, Toast.LENGTH_LONG).show();
                    if ("0".equals(code)) {
                        StringBuffer urlPath = new StringBuffer();
                        JSONObject json = new JSONObject();
                        RSAEncryptor.getSharedInstance(SignInActivity.this);
                        try {
                            json.put("phone", phone);
                            // The accessToken returned by the phone update is sent as the password
                            // for the normal login.
                            String password = accessToken;
                            json.put("password", password);
                            urlPath.append("/user/loginNormally");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        JsonObjectRequest loginRequest = VolleyRequest.getInstance(SignInActivity.this).setLoginJsonObjectRequest(urlPath.toString(), json, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                JSONObject json = jsonObject;
                                try {
                                    // getString throws if "code" is missing; that exception is
                                    // only printed, and nothing else happens.
                                    if (json.getString("code").equals("0")) {
                                        // Login data is stored before user info is fetched.
                                        // Finishing after starting HomeActivity keeps back from
                                        // returning to sign-up.
                                        LoginEvent.saveLoginData(phone, jsonObject);
                                        new LoginEvent(SignInActivity.this).getUserInfo(null);
                                        startActivity(new Intent(SignInActivity.this, HomeActivity.class));
                                        finish();
                                    } else {
                                        Toast.makeText(SignInActivity.this, "对不起，您的用户名或密码不正确，用户名支持唯一标识为手机号码", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                            }
                        });
                        mQueue.add(loginRequest);
                    }
                }
            });
            mQueue.add(updateUserPhone);
        } else if (toSignin) { // 如果参数为true，则跳转到下一步注册界面
            // Ordinary sign-up: the verified phone goes to the next step as the "phone" extra.
            Intent intent = new Intent(SignInActivity.this, SignInNextActivity.class);
            intent.putExtra("phone", phoneNumber.getText().toString());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    //计时器
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the label and makes the button clickable again when the 60 seconds run out.
            getCheckCode.setText("获取验证码");
            getCheckCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickable is turned off on every tick, so the button stays locked for the whole
            // countdown.
            getCheckCode.setClickable(false);
            // Whole seconds left: for example, 45300 ms remaining gives 45300 / 1000 = 45, shown
            // as "45秒".
            getCheckCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    //输入框监视器，监视是否有未输入的项目
    class TextChanged implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields are read directly rather than through s, so the result does not depend
            // on which field changed; nextButton is enabled only when both are non-empty.
            boolean Sign1 = phoneNumber.getText().length() > 0;
            boolean Sign2 = verification.getText().length() > 0;
            if (Sign1 & Sign2) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }
}
