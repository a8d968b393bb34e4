package com.nc.rac.utils.volley;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The answer to one VolleyUtil call: the reply's JSON object, or the network or parse error.
 */
public interface ResponseJsonListener extends Response.Listener<JSONObject>, Response.ErrorListener {
}
