/*
 * Shows a travel-application page from the app's bundled assets in a WebView, for the bill item
 * whose key arrives in the "billItemPk" extra. onCreate builds the title bar and a loading
 * fragment, reads the key, then configures the WebView and loads a local URL. That URL's hash
 * carries a URL-encoded JSON request holding the server address, the stored cookie header, the
 * access token, the user's phone and the key. Page and activity talk both ways: back presses go to
 * the page's ANDROID_GO_BACK function, and the page calls closeWindow on the AndroidWindow object
 * to leave. Loading only happens on Android 4.4 and later.
 */
package com.nc.rac.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.nc.rac.R;
import com.nc.rac.application.MobileApplication;
import com.nc.rac.fragment.LoadingFragment;
import com.nc.rac.sp.SpUtils;
import com.nc.rac.utils.ToastUtil;
import com.nc.rac.utils.volley.VolleyUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

public class TravelApplyActivity extends CoreActivity {
    private String TAG = getClass().getSimpleName();
    private Context mContext = this;
    private WebView mWebView;
    /**
     * Starts empty, but initData overwrites it with the extra, which is null when the extra is
     * missing; JSONObject.put with a null value then leaves "pk" out of the request.
     */
    private String mPk = "";
    private LinearLayout mTopSumLin;
    private LoadingFragment mLoadingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_apply);
        initView();
        initData();
    }

    private void initView() {
        initTitlles();
        mWebView = (WebView) findViewById(R.id.travel_apply_webview);
        // The loading fragment is added without a container and is dismissed in onPageFinished;
        // commitAllowingStateLoss lets the add go through even after state has been saved.
        mLoadingFragment = new LoadingFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(mLoadingFragment, "loading");
        ft.commitAllowingStateLoss();
    }

    private void initTitlles() {
        initTitleBar();
        mTopSumLin = getSumLin();
        top_title.setText(R.string.travel_apply);
        top_menu.setVisibility(View.GONE);
        left_menu.setBackgroundResource(R.drawable.title_back);
    }


    private void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            mPk = (String) intent.getSerializableExtra("billItemPk");
        }
        loadUrl();
    }

    @SuppressLint("JavascriptInterface")
    private void loadUrl() {

        WebSettings settings = mWebView.getSettings();
        // 如果访问的页面中有Javascript，则webview必须设置支持Javascript
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        //设置可以支持缩放
        settings.setSupportZoom(true);
        //设置出现缩放工具
        settings.setBuiltInZoomControls(true);
        //扩大比例的缩放
        settings.setUseWideViewPort(true);
        //自适应屏幕
        settings.setLoadWithOverviewMode(true);

        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDefaultTextEncodingName("UTF-8");

        // 设置自定义WebView调用本地Android方法的类
        mWebView.addJavascriptInterface(new AndroidWindow(), "AndroidWindow");

        // 判断当前Android手机是否支持加载本地带有Javascript代码的文件（Android4.4以上）

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 设置可使本地文件支持跨域访问
            settings.setAllowUniversalAccessFromFileURLs(true);
            // getUrl returns an empty string when building the request fails, so that is what gets
            // loaded then.
            mWebView.loadUrl(getUrl());
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs after each finished page: it dismisses the loading fragment only when
                    // it is shown as a dialog, then hides the bar returned by getSumLin.
                    if (mLoadingFragment != null && mLoadingFragment.getShowsDialog()) {
                        mLoadingFragment.dismiss();
                    }
                    mTopSumLin.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // 片段中带有token，不写入日志
                    Log.e(TAG, "onPageStarted" + (url == null ? null : url.split("#")[0]));
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    ToastUtil.showToast(mContext, "加载失败");
                }
            });
        } else {
            // Android4.4以下不支持，提示用户
            ToastUtil.showToast(this, "不支持当前手机系统");
        }
    }


    private String getUrl() {
        try {
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonUrl = new JSONObject();
            String strLoaclUrl = VolleyUtil.getInstance().getServerUrl() + "/";
            jsonUrl.put("url", strLoaclUrl);
            // Cookie and token are read from the in-memory vars first and fall back to values
            // saved through SpUtils, defaulting to "". The cookie must itself be JSON because it
            // becomes the "header" object; an empty or non-JSON cookie makes new JSONObject throw,
            // and getUrl then returns "".
            String cookie = (String) MobileApplication.getIntansce().vars.get("cookie");
            if (TextUtils.isEmpty(cookie)) {
                cookie = (String) SpUtils.get(MobileApplication.getIntansce().getApplicationContext(), "cookie", "");
            }
            JSONObject jsonHeader = new JSONObject(cookie);
            JSONObject jsonBody = new JSONObject();
            String accessToken = (String) MobileApplication.getIntansce().vars.get("accessToken");
            if (TextUtils.isEmpty(accessToken)) {
                accessToken = (String) SpUtils.get(this, "accessToken", "");
            }
            jsonBody.put("token", accessToken);
            // If getCurrentUser returns null, the resulting exception is caught below and an empty
            // URL is returned.
            jsonBody.put("phone", MobileApplication.getCurrentUser().getPhone());

            JSONObject jsonParamter = new JSONObject();
            jsonParamter.put("pk", mPk);

            jsonRequest.put("netWork", jsonUrl);
            jsonRequest.put("header", jsonHeader);
            jsonRequest.put("body", jsonBody);
            jsonRequest.put("parameter", jsonParamter);

            String url = "file:///android_asset/www/index.html";
            url = url + "#/travelApply/";
            url = (url + URLEncoder.encode(jsonRequest.toString().replace("\\", ""), "UTF-8"));

            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Evaluates the page's global ANDROID_GO_BACK function. Leaving the activity is then up to the
     * page, which can call closeWindow.
     */
    public void javaCallJS() {
        mWebView.loadUrl("javascript:ANDROID_GO_BACK()");
    }

    /**
     * Page script calls these methods on the WebView's JavaScript thread, not the UI thread, so
     * closeWindow posts onBackPressed to the UI thread. Calling onBackPressed directly does not
     * pass through onKeyDown, so it is not forwarded back to the page.
     */
    final class AndroidWindow {
        @JavascriptInterface
        public void closeWindow() {
            Log.e(TAG, "closeWindow");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On 4.4 and later the back key is consumed and handed to the page, so the activity closes
        // only when the page calls closeWindow. Below 4.4 any key finishes the activity, since no
        // page was loaded, and the key still reaches the default handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                javaCallJS();
                return true;
            }
        } else {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
