/*
 * Base activity for sign-in screens. onCreate replaces the action bar with a custom layout whose
 * views are exposed to subclasses, initialises ShareSDK and SMSSDK, and builds listenerPlatform;
 * onDestroy stops ShareSDK. Each signinBy* method gets its platform from ShareSDK. If
 * authorization is still valid it reads the name and location from the platform's stored data;
 * otherwise it authorizes and does the same in onComplete. Either way signInByPlatforms posts the
 * data to /user/registerOrLogin, and listenerPlatform handles the reply, so these methods must run
 * after onCreate. onKeyDown can require a second back press within 2 seconds.
 */
package com.nc.rac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.SMSSDK;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.nc.rac.R;
import com.nc.rac.busizness.LoginEvent;
import com.nc.rac.application.MobileApplication;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是一个父类的Activity，默认的去掉了系统自带的标题栏
 */
public class SignInCommonActivity extends CoreActivity {
    /**
     * When false, onKeyDown intercepts the back key and asks for a second press; subclasses change
     * it through setIfClickBackGoBack.
     */
    private boolean ifClickBackGoBack = true;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast.
     */
    private long exitTime = 0;

    // 通过以下标识，当前Activity就替换子类中的标题
    protected TextView titleView = null;
    /**
     * These views are only assigned when an action bar exists; otherwise they and their getters
     * stay null.
     */
    protected FrameLayout backButton = null;
    protected TextView rightButton = null;
    protected ImageView actionbar_backiamge = null;
    protected TextView actionbar_backtext = null;
    protected ImageView actionbar_spinner = null;

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightButton() {
        return rightButton;
    }

    public ImageView getActionbar_spinner() {
        return actionbar_spinner;
    }

    /**
     * 覆盖了父类的，目的就是改变窗口状态，使他没有标题栏
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(this.getClass().getName(), "activity on create");
        super.onCreate(savedInstanceState);
        // With no support action bar the custom title setup is skipped, but the SDK setup and
        // listener below still run.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Log.d(this.getClass().getName(), "初始化标题栏");
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setCustomView(R.layout.actionbar_custom_signin);

            // The views are looked up after setCustomView so that they exist in the window by the
            // time findViewById runs.
            titleView = ((TextView) findViewById(R.id.actionbar_title));
            backButton = ((FrameLayout) findViewById(R.id.actionbar_back));
            rightButton = ((TextView) findViewById(R.id.actionbar_right));
            actionbar_backiamge = ((ImageView) findViewById(R.id.actionbar_backiamge));
            actionbar_backtext = ((TextView) findViewById(R.id.actionbar_backtext));
            actionbar_spinner = ((ImageView) findViewById(R.id.actionbar_spinner));
            // The spinner and right button start hidden; subclasses reach them through the getters
            // to show them.
            actionbar_spinner.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 在这里，本Activity的子类，如果想再重新此父Activity中的方法，则所有逻辑将按照子类的来进行
                    SignInCommonActivity.this.finish();
                }
            });
        }

        // 这个部分主要是增加第三方公共接口的使用
        ShareSDK.initSDK(this);
        // 初始化Mob公共接口
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");

        // 第三方登录结果：0为登录成功，-2为需要绑定手机号
        listenerPlatform = new Response.Listener<JSONArray>() {
            // Only the first element of the reply array is read. Its code decides the path; "0"
            // and "-2" both finish this activity after starting the next one.
            @Override
            public void onResponse(JSONArray response) {
                JSONObject jsonObject = response.optJSONObject(0);
                String code = jsonObject.optString("code");
                String information = jsonObject.optString("information");
                String accessToken = jsonObject.optString("accessToken");
                if ("0".equals(code)) {
                    // The phone stored with the login data comes from the server reply, not from
                    // anything typed here.
                    LoginEvent.saveLoginData(jsonObject.optString("phone"), jsonObject);
                    new LoginEvent(SignInCommonActivity.this).getUserInfo(null);
                    Toast.makeText(SignInCommonActivity.this, information, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(SignInCommonActivity.this, HomeActivity.class));
                    finish();
                } else if ("-2".equals(code)) {
                    Toast.makeText(SignInCommonActivity.this, information, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(SignInCommonActivity.this, SignInActivity.class);
                    intent.putExtra("platform", "third");
                    intent.putExtra("accessToken", accessToken);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(SignInCommonActivity.this, "返回code错误", Toast.LENGTH_SHORT).show();
                }
            }
        };

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ShareSDK is stopped after the superclass teardown, pairing with initSDK in onCreate.
        ShareSDK.stopSDK();
    }

    /**
     * Assigned at the end of onCreate and passed to every signInByPlatforms call; null before
     * onCreate runs.
     */
    Response.Listener<JSONArray> listenerPlatform;

    public void signinByqq() {
        Platform plat = ShareSDK.getPlatform(QQ.NAME);
        // A still-valid QQ authorization skips the login UI and uses the user id and profile
        // already stored by ShareSDK.
        if (plat.isValid()) { // 验证授权是否过期，未授权为false
            Log.e("验证", plat.getDb().getUserId());
            JSONObject userjson = new JSONObject();
            try {
                String nickname = plat.getDb().get("nickname");
                if (TextUtils.isEmpty(nickname)) {
                    nickname = "unknow_user";
                }
                userjson.put("userName", nickname);

                String privence = plat.getDb().get("province");
                String city = plat.getDb().get("city");
                // Province and city are joined with no separator. "unknow" is used only when the
                // joined text is empty, for example when province and city are both "".
                String location = new StringBuffer().append(privence).append(city).toString();
                if (TextUtils.isEmpty(location)) {
                    location = "unknow";
                }
                userjson.put("location", location);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            signInByPlatforms("qq", plat.getDb().getUserId(), userjson, listenerPlatform);
        } else { // 授权过期重新验证
            // The listener is set before authorize, because the authorization result is delivered
            // only through it; onError and onCancel only log.
            plat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    Log.e("成功", platform.getDb().getUserId());
                    JSONObject userjson = new JSONObject();
                    try {
                        String nickname = platform.getDb().get("nickname");
                        if (TextUtils.isEmpty(nickname)) {
                            nickname = "unknow_user";
                        }
                        userjson.put("userName", nickname);
                        String privence = platform.getDb().get("province");
                        String city = platform.getDb().get("city");
                        String location = new StringBuffer().append(privence).append(city).toString();
                        if (TextUtils.isEmpty(location)) {
                            location = "unknow";
                        }
                        userjson.put("location", location);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    signInByPlatforms("qq", platform.getDb().getUserId(), userjson, listenerPlatform);
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    Log.e("失败", throwable.toString());
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    Log.e("取消", "");
                }
            });
            // Starts authorization; the backend request happens later in onComplete.
            plat.authorize();
        }
    }


    public void signinBywechat() {
        Log.e("第三方登陆","wechat");
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        if (plat.isValid()) {
            Log.e("验证","");
            JSONObject userjson = new JSONObject();
            try {
                String nickname = plat.getDb().get("nickname");
                if (TextUtils.isEmpty(nickname)) {
                    nickname = "unknow_user";
                }
                userjson.put("userName", nickname);
                String provence = plat.getDb().get("province");
                String city = plat.getDb().get("city");
                String country = plat.getDb().get("country");
                String location = null;
                // Country is appended after a dot when present. For example, province "Guangdong",
                // city "Shenzhen" and country "CN" give "GuangdongShenzhen.CN"; without a country
                // the result is "GuangdongShenzhen".
                if (TextUtils.isEmpty(country)) {
                    location = new StringBuffer().append(provence).append(city).toString();
                } else {
                    location = new StringBuffer().append(provence).append(city).append(".").append(country).toString();
                }
                if (TextUtils.isEmpty(location)) {
                    location = "unknow";
                }
                userjson.put("location", location);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            signInByPlatforms("wechat", plat.getDb().getUserId(), userjson, listenerPlatform);
        } else {
            plat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    Log.e("成功", platform.getDb().getUserId());
                    JSONObject userjson = new JSONObject();
                    try {
                        String nickname = platform.getDb().get("nickname");
                        if (TextUtils.isEmpty(nickname)) {
                            nickname = "unknow_user";
                        }
                        userjson.put("userName", nickname);
                        String provence = platform.getDb().get("province");
                        String city = platform.getDb().get("city");
                        String country = platform.getDb().get("country");
                        String location = null;
                        if (TextUtils.isEmpty(country)) {
                            location = new StringBuffer().append(provence).append(city).toString();
                        } else {
                            location = new StringBuffer().append(provence).append(city).append(".").append(country).toString();
                        }
                        if (TextUtils.isEmpty(location)) {
                            location = "unknow";
                        }
                        userjson.put("location", location);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    signInByPlatforms("wechat", platform.getDb().getUserId(), userjson, listenerPlatform);
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    Log.e("失败", throwable.toString());
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    Log.e("取消", "");
                }
            });
            plat.authorize();
        }
    }

    public void signinByweibo() {
        Log.e("第三方登陆","weibo");
        Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
        if (plat.isValid()) {
            Log.e("验证", plat.getDb().getUserId());
            JSONObject userJsonObject = new JSONObject();
            try {
                // Weibo stores the display name under "screen_name" and gives location as a single
                // field, unlike the QQ and WeChat paths.
                String nickname = plat.getDb().get("screen_name");
                if (TextUtils.isEmpty(nickname)) {
                    nickname = "unknow_user";
                }
                userJsonObject.put("userName", nickname);
                String location = plat.getDb().get("location");
                if (TextUtils.isEmpty(location)) {
                    location = "unknow";
                }
                userJsonObject.put("location", location);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The platform is sent to the backend as "sina", not "weibo".
            signInByPlatforms("sina", plat.getDb().getUserId(), userJsonObject, listenerPlatform);
        } else {
            plat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    Log.e("成功", platform.getDb().getUserId());
                    JSONObject userjson = new JSONObject();
                    try {
                        String nickname = platform.getDb().get("screen_name");
                        if (TextUtils.isEmpty(nickname)) {
                            nickname = "unknow_user";
                        }
                        userjson.put("userName", nickname);
                        String location = platform.getDb().get("location");
                        if (TextUtils.isEmpty(location)) {
                            location = "unknow";
                        }
                        userjson.put("location", location);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    signInByPlatforms("sina", platform.getDb().getUserId(), userjson, listenerPlatform);
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    Log.e("失败", throwable.toString());
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    Log.e("取消", "");
                }
            });
            plat.authorize();

        }
    }

    /**
     * Builds {"user": profile, "platform": name, "platUserid": id} and queues it on the inherited
     * mQueue. The JSON-array reply goes to the given listener, which here is listenerPlatform.
     */
    private void signInByPlatforms(String platafoem, String platUserid, JSONObject userjson, Response.Listener<JSONArray> listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("user", userjson);
            json.put("platform", platafoem);
            json.put("platUserid", platUserid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonArrayRequest jsonArrayRequest = volleyRequest.setSigninJsonArrayRequest("/user/registerOrLogin", json, listener);
        mQueue.add(jsonArrayRequest);
    }

    @Override
    public void setIfClickBackGoBack(boolean ifClickBackGoBack) {
        this.ifClickBackGoBack = ifClickBackGoBack;
    }

    /**
     * 监听手机按钮中的返回键，假如需要在点击返回时不返回上一个Activity，就要设置ifClickBackGoBack的值
     * 在onCreate中设置
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With ifClickBackGoBack true, every key goes straight to the default handling.
        if (!ifClickBackGoBack) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                // 如果监听到的是返回键，则根据条件不进行界面跳转，但可以执行你的代码
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序",
                            Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
                // Returning true consumes the back press, so super.onKeyDown never gets to close
                // the activity itself.
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }
}
