/*
 * Holds one Volley queue for the whole app and builds POST requests whose URL is the server base
 * plus a relative path. getServerUrl reads the base from the asset on first use and caches it.
 * url() appends the path and, for the session-carrying builders only, the phone and token query
 * from VolleyUtil.sessionQuery. The builders only create requests; a caller must pass each one to
 * addRequest before anything is sent.
 */
package com.nc.rac.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nc.rac.utils.volley.VolleyUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The app's one Volley queue, and the requests that screens build and enqueue themselves. Paths
 * are relative: the server comes from the asset "perproty" ({"server":..,"port":..}).
 */
public class VolleyRequest {
    private static VolleyRequest instance;
    private final Context context;
    private final RequestQueue requestQueue;
    private String serverUrl;

    /**
     * Only the application context is kept, so the singleton does not hold on to the activity that
     * first asked for it.
     */
    private VolleyRequest(Context context) {
        this.context = context.getApplicationContext();
        this.requestQueue = Volley.newRequestQueue(this.context);
    }

    /**
     * Only the first caller's context builds the instance; contexts passed later are ignored.
     */
    public static synchronized VolleyRequest getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyRequest(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void addRequest(Request<?> request) {
        requestQueue.add(request);
    }

    public String getServerUrl() {
        if (serverUrl == null) {
            try {
                InputStream in = context.getAssets().open("perproty");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    out.write(b);
                }
                in.close();
                JSONObject perproty = new JSONObject(out.toString("UTF-8"));
                serverUrl = "http://" + perproty.getString("server") + ":" + perproty.getString("port");
            } catch (Exception e) {
                throw new IllegalStateException("asset perproty is missing or unreadable", e);
            }
        }
        return serverUrl;
    }

    /**
     * sessionQuery picks "?" or "&" from whether the path already holds a query, so the result
     * stays a valid URL either way.
     */
    private String url(String path, boolean withSession) {
        return getServerUrl() + path + (withSession ? VolleyUtil.sessionQuery(path) : "");
    }

    /**
     * The fallback error listener only logs under the tag "VolleyRequest", so the caller learns
     * nothing of the failure.
     */
    private static Response.ErrorListener logError(final String path) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w("VolleyRequest", path + ": " + error);
            }
        };
    }

    public JsonObjectRequest setJsonObjectRequest(String path, JSONObject body, Response.Listener<JSONObject> listener) {
        return setJsonObjectRequest(path, body, listener, logError(path));
    }

    /**
     * Adds the session query. A null errorListener is swapped for the logging one, so Volley
     * always gets a listener.
     */
    public JsonObjectRequest setJsonObjectRequest(String path, JSONObject body, Response.Listener<JSONObject> listener,
                                                  Response.ErrorListener errorListener) {
        return new JsonObjectRequest(Request.Method.POST, url(path, true), body, listener,
                errorListener == null ? logError(path) : errorListener);
    }

    /**
     * The path already carries phone and token.
     */
    public JsonObjectRequest setLogoutJsonObjectRequest(String pathWithQuery, JSONObject body, Response.Listener<JSONObject> listener) {
        // No session is appended here, because the caller's query already names the phone and
        // token.
        return new JsonObjectRequest(Request.Method.POST, url(pathWithQuery, false), body, listener, logError(pathWithQuery));
    }

    public JsonObjectRequest setSigninJsonObjectRequest(String path, JSONObject body, Response.Listener<JSONObject> listener) {
        return new JsonObjectRequest(Request.Method.POST, url(path, false), body, listener, logError(path));
    }

    public JsonObjectRequest setLoginJsonObjectRequest(String path, JSONObject body, Response.Listener<JSONObject> listener,
                                                       Response.ErrorListener errorListener) {
        // Unlike the other builders, errorListener is passed on as given, without the logging
        // fallback.
        return new JsonObjectRequest(Request.Method.POST, url(path, false), body, listener, errorListener);
    }

    public JsonArrayRequest setSigninJsonArrayRequest(String path, JSONObject body, Response.Listener<JSONArray> listener) {
        return new JsonArrayRequest(Request.Method.POST, url(path, false), body, listener, logError(path));
    }
}
