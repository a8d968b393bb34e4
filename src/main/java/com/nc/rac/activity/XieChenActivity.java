/*
 * Opens a booking page in a WebView by POSTing form data to the app server, and can close through
 * an error dialog the page reports. The initial page and the title come from the "ctripType" and
 * "ctripTitle" extras, with defaults when they are missing. The POST needs a stored cookie, parsed
 * into NodeCookie for its tenant id; without one only a toast appears. After each finished page,
 * injected script sends the page markup back through the local_obj bridge, where it is parsed as
 * XML on the UI thread. The text of any pre element is read as JSON, and a non-empty
 * Response.ErrorMsg is shown in a confirm-only dialog that finishes the activity.
 */
package com.nc.rac.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.nc.rac.R;
import com.nc.rac.application.MobileApplication;
import com.nc.rac.fragment.LoadingFragment;
import com.nc.rac.pojo.NodeCookie;
import com.nc.rac.sp.SpUtils;
import com.nc.rac.utils.T;
import com.nc.rac.utils.volley.VolleyUtil;
import com.nc.rac.view.MyCommonDialog;

import java.io.ByteArrayInputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class XieChenActivity extends CoreActivity {
    private String TAG = getClass().getSimpleName();
    private Context mContext = this;
    private WebView mWebView = null;
    private String ctripType;
    private String ctripTitle;
    /**
     * Built once when the activity object is created, from the server address VolleyUtil holds at
     * that moment.
     */
    private String postUrl = VolleyUtil.getInstance().getServerUrl() + "/ctrip/ssomobilectrip";
    private LoadingFragment mLoadingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xie_chen);
        initView();
    }

    private void initView() {
        initType();
        initTitleBar();
        top_title.setText(ctripTitle);
        left_menu.setBackgroundResource(R.drawable.title_back);
        top_menu.setVisibility(View.INVISIBLE);


        mWebView = (WebView) findViewById(R.id.xie_chen_webView);

        webViewPost();
    }

    private void initType() {
        Intent ctrip = getIntent();
        // A missing extra falls back to "HotelSearch" as the initial page and a fixed default
        // title.
        if (ctrip.hasExtra("ctripType")) {
            ctripType = ctrip.getStringExtra("ctripType");
        } else {
            ctripType = "HotelSearch";
        }

        if (ctrip.hasExtra("ctripTitle")) {
            ctripTitle = ctrip.getStringExtra("ctripTitle");
        } else {
            ctripTitle = "携程酒店";
        }
    }

    private void webViewPost() {
        Gson gson = new Gson();
        // Only the cookie saved through SpUtils is checked here, not the in-memory vars. An empty
        // value skips loading entirely, leaving a blank WebView and a toast.
        String cookie = (String) SpUtils.get(this, "cookie", "");
        if (!TextUtils.isEmpty(cookie)) {
            mLoadingFragment = new LoadingFragment();
            // Gson maps the cookie JSON onto NodeCookie, and only its tenant id is used, as the
            // tenantId form field.
            NodeCookie cookieModel = gson.fromJson(cookie, NodeCookie.class);
            FragmentTransaction ft = ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction();
            ft.add(mLoadingFragment, "loading");
            ft.commitAllowingStateLoss();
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

            // Builds a form body such as "phone=...&tenantId=...&initPage=HotelSearch". The phone
            // comes from the in-memory vars and the values are joined as they are.
            String url = "phone="
                    + MobileApplication.getIntansce().vars.get("phone")
                    + "&tenantId="
                    + cookieModel.getTenantid()
                    + "&initPage="
                    + ctripType;
            // WebView.postUrl sends these UTF-8 bytes as the body of a POST to postUrl.
            mWebView.postUrl(postUrl, EncodingUtils.getBytes(url, "utf-8"));
            // 设置自定义WebView调用本地Android方法的类，用于取回页面源码
            mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (mLoadingFragment != null && mLoadingFragment.getShowsDialog()) {
                        mLoadingFragment.dismiss();
                    }
                    // Wrapping innerHTML in one <head> element gives the markup a single root,
                    // which the XML pull parser in parserXml needs. This runs after every finished
                    // page, so each page the WebView reaches is scanned.
                    view.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
            });
        } else {
            T.showShort(this, "加载失败");
        }
    }

    /**
     * Exposed to page script as window.local_obj, and onPageFinished's injected call passes the
     * whole page markup to showSource.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(final String html) {
            Log.e(TAG, "====>html=" + html);
            // Called on the WebView's bridge thread; the dialog needs the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parserXml(html);
                }
            });
        }
    }

    private void parserXml(String html) {
        try {
            // Null or blank markup is ignored. Markup that is not well-formed XML makes the parser
            // throw; the exception is only printed, so no pre element after that point is read.
            if (html != null && !html.trim().equals("")) {
                ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(html.getBytes());
                XmlPullParser pullParser = Xml.newPullParser();
                pullParser.setInput(tInputStringStream, "UTF-8");
                int event = pullParser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            // Each pre element's text goes to showDialog, so a page with several
                            // pre elements can open several dialogs. nextText throws if the
                            // element holds anything but text, which also ends parsing.
                            if ("pre".equals(pullParser.getName())) {
                                String result = pullParser.nextText();
                                showDialog(result);
                            }
                            break;
                    }
                    event = pullParser.next();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDialog(String result) {
        try {
            // Expects text like {"Response":{"ErrorMsg":"..."}}. getJSONObject throws when
            // Response is missing or is not an object, and text that is not JSON throws as well;
            // both are caught below without a dialog.
            JSONObject errorJsonObject = new JSONObject(result).getJSONObject("Response");
            String errorMsg = null;
            if (errorJsonObject != null) {
                errorMsg = errorJsonObject.optString("ErrorMsg");
            }
            // optString returns "" for a missing ErrorMsg, so only a non-empty message opens the
            // dialog.
            if (!TextUtils.isEmpty(errorMsg)) {
                // The message becomes the dialog title with only a confirm button. Confirming
                // finishes the activity, and the cancel callback does nothing.
                MyCommonDialog dialog = new MyCommonDialog(XieChenActivity.this);
                dialog.setTitle(errorMsg);
                dialog.setOnlyConfirmBtn();
                dialog.show();
                dialog.setOnDialogClick(new MyCommonDialog.DialogInterface() {

                    @Override
                    public void onConfirm() {
                        finish();
                    }

                    @Override
                    public void onCancle() {

                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
