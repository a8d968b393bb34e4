/*
 * Sends GET and POST JSON requests through the shared VolleyRequest queue and hands each reply or
 * error to a ResponseJsonListener. send builds the URL from the server base, the path, the session
 * query and any extra query fields. It optionally adds a LoadingFragment to the calling activity
 * and removes it again in both the success and the error callback. The session comes from
 * MobileApplication's vars, so requests made before login go out without it.
 */
package com.nc.rac.utils.volley;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nc.rac.application.MobileApplication;
import com.nc.rac.fragment.LoadingFragment;
import com.nc.rac.utils.VolleyRequest;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Sends the app's JSON requests to the server named by the asset "perproty", with the session
 * (phone and token, as CoreActivity.getLoginParams forms it) in the query once logged in. Replies come
 * back on the main thread; isShow puts up LoadingFragment while the request runs.
 */
public class VolleyUtil {
    private static VolleyUtil instance;

    /**
     * The class keeps no per-call state, so one shared instance serves every caller.
     */
    public static synchronized VolleyUtil getInstance() {
        if (instance == null) {
            instance = new VolleyUtil();
        }
        return instance;
    }

    /**
     * "http://server:port", without a trailing slash.
     */
    public String getServerUrl() {
        // Throws IllegalStateException when the server asset can't be read.
        return VolleyRequest.getInstance(MobileApplication.getIntansce()).getServerUrl();
    }

    public void post(Context context, String path, JSONObject body, ResponseJsonListener listener) {
        post(context, true, path, body, listener);
    }

    public void post(Context context, boolean isShow, String path, JSONObject body, ResponseJsonListener listener) {
        send(context, isShow, Request.Method.POST, path, null, body, listener);
    }

    /**
     * Adds queryParams to the URL and sends body as JSON, with the loading indicator shown.
     */
    public void post(Context context, String path, JSONObject queryParams, JSONObject body, ResponseJsonListener listener) {
        send(context, true, Request.Method.POST, path, queryParams, body, listener);
    }

    /**
     * Shows the loading indicator; params go in the URL and no body is sent.
     */
    public void get(Context context, String path, JSONObject params, ResponseJsonListener listener) {
        get(context, true, path, params, listener);
    }

    public void get(Context context, boolean isShow, String path, JSONObject params, ResponseJsonListener listener) {
        send(context, isShow, Request.Method.GET, path, params, null, listener);
    }

    private void send(Context context, boolean isShow, int method, String path, JSONObject query, JSONObject body,
                      final ResponseJsonListener listener) {
        final LoadingFragment loading = isShow ? showLoading(context) : null;
        // sessionQuery opens with "?" or "&", but toQuery always opens with "&". So when there is
        // no session and the path has no "?", the first "&" must become "?". For example, path
        // "/a" with query {k:v} gives "&k=v", which becomes "?k=v". With a session, extra already
        // starts with "?" and is kept as it is.
        String extra = sessionQuery(path) + toQuery(query);
        if (extra.startsWith("&") && !path.contains("?")) {
            extra = "?" + extra.substring(1);
        }
        String url = getServerUrl() + path + extra;
        // Both callbacks remove the indicator before the caller's listener runs, so it goes away
        // on success and on failure.
        JsonObjectRequest request = new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismiss(loading);
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismiss(loading);
                listener.onErrorResponse(error);
            }
        });
        VolleyRequest.getInstance(MobileApplication.getIntansce()).addRequest(request);
    }

    /**
     * "?phone=..&token=.." while a session is held, else nothing.
     */
    public static String sessionQuery(String path) {
        MobileApplication app = MobileApplication.getIntansce();
        Object phone = app.vars.get("phone");
        Object token = app.vars.get("accessToken");
        // A phone with a null or empty token counts as logged out and gives "", while an empty
        // phone with a token is still sent.
        if (phone == null || token == null || token.toString().isEmpty()) {
            return "";
        }
        return (path.contains("?") ? "&" : "?") + "phone=" + encode(phone.toString()) + "&token=" + encode(token.toString());
    }

    private static String toQuery(JSONObject params) {
        if (params == null || params.length() == 0) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every pair is prefixed with "&", and keys come in the JSONObject's iteration order.
            // optString turns numbers and booleans into their text.
            query.append('&').append(encode(key)).append('=').append(encode(params.optString(key)));
        }
        return query.toString();
    }

    /**
     * UTF-8 is always supported, so the raw-value fallback is not expected to run.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static LoadingFragment showLoading(Context context) {
        // Contexts that are not a FragmentActivity, or an activity that is finishing, get no
        // indicator and a null fragment; dismiss accepts that null.
        if (!(context instanceof FragmentActivity) || ((FragmentActivity) context).isFinishing()) {
            return null;
        }
        LoadingFragment loading = new LoadingFragment();
        FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        transaction.add(loading, "loading");
        // Allowing state loss stops the commit from throwing when the request starts after the
        // activity has saved its state.
        transaction.commitAllowingStateLoss();
        return loading;
    }

    private static void dismiss(LoadingFragment loading) {
        // Only a fragment that is still attached is dismissed, so a reply that arrives after the
        // activity went away does nothing here.
        if (loading != null && loading.isAdded()) {
            loading.dismissAllowingStateLoss();
        }
    }
}
