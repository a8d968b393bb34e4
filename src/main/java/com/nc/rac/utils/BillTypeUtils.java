/*
 * Keeps the bill types in one static list, filled when the /node/getBillTypes request succeeds,
 * and uses it to look up a type's pk and to fill the type picker. showBillTypeLayer first turns
 * the checked rows into JSON strings, then shows a bottom popup of the types; picking one starts
 * CheckDetailActivity with the type, the notes and where the user came from, then runs the
 * callback. getBillType must have finished first: until then, or after a failed load, the list is
 * null and the picker only shows a message.
 */
package com.nc.rac.utils;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nc.rac.R;
import com.nc.rac.activity.CheckDetailActivity;
import com.nc.rac.activity.CoreActivity;
import com.nc.rac.adapter.BillTypePopupWindowAdapter;
import com.nc.rac.application.MobileApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bill types (name, pk, icon key) fetched at home start, and the popup that turns chosen notes
 * into a new bill of the picked type.
 */
public class BillTypeUtils {
    /**
     * Shared by every caller; replaced only by a successful getBillType, never cleared.
     */
    private static List<JSONObject> billtypeLists;

    /**
     * Fetches the bill types from /node/getBillTypes and keeps them.
     */
    public static void getBillType(MobileApplication app, VolleyRequest volleyRequest) {
        // Posts an empty JSON object as the body; the reply is handled asynchronously on the
        // listeners below.
        JsonObjectRequest request = volleyRequest.setJsonObjectRequest("/node/getBillTypes", new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray list = response.optJSONArray("information");
                        // Only a reply with code "0" and an "information" array counts; otherwise
                        // any earlier list is kept as it was.
                        if (!"0".equals(response.optString("code")) || list == null) {
                            return;
                        }
                        // Built in a fresh list and swapped in at the end, so readers never see a
                        // half-filled list.
                        List<JSONObject> types = new ArrayList<JSONObject>();
                        for (int i = 0; i < list.length(); i++) {
                            types.add(list.optJSONObject(i));
                        }
                        billtypeLists = types;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged; the list stays as it was, which is null if no
                        // earlier load succeeded.
                        Log.w("BillTypeUtils", "bill types not loaded: " + error);
                    }
                });
        volleyRequest.addRequest(request);
    }

    /**
     * Returns the shared list itself, or null before a successful load.
     */
    public static List<JSONObject> getBilltypeLists() {
        return billtypeLists;
    }

    /**
     * The pk of the bill type with this name, or null.
     */
    public static String getBillTypePk(MobileApplication app, String billTypeName) {
        // Null until the types are loaded, in which case the answer is null.
        if (billtypeLists != null) {
            for (JSONObject type : billtypeLists) {
                // The name must not be null, since equals is called on it; with duplicate names
                // the first match wins.
                if (billTypeName.equals(type.optString("billtype"))) {
                    // optString gives "" when the type has no "pk".
                    return type.optString("pk");
                }
            }
        }
        return null;
    }

    /**
     * The drawable of a bill type's icon key.
     */
    public static int getBillTypeIcon(String icon) {
        // An unknown or null key gives null here, so it falls back to the default receipt icon.
        Integer id = ICONS.get(icon);
        return id == null ? R.drawable.pop_receipt_default : id;
    }

    /**
     * Declared before the static block below because static initializers run in textual order; if
     * the block came first it would put into a null map.
     */
    private static final Map<String, Integer> ICONS = new HashMap<String, Integer>();

    static {
        ICONS.put("receipt_fukuandan", R.drawable.pop_pay_icon);
        ICONS.put("receipt_shoukuandan", R.drawable.pop_collection_icon);
        ICONS.put("receipt_yingfudan", R.drawable.pop_dealwith_icon);
        ICONS.put("receipt_yingshoudan", R.drawable.pop_receivable_icon);
        ICONS.put("receipt_tongxunfeibaoxiao", R.drawable.pop_tel_icon);
        ICONS.put("receipt_jiaotongfeibaoxiao", R.drawable.pop_traffic_icon);
        ICONS.put("receipt_chailvbaoxiao", R.drawable.pop_travel_icon);
        ICONS.put("receipt_zhaodaifeibaoxiao", R.drawable.pop_zhaodai_icon);
        ICONS.put("receipt_qitafeiyongbaoxiao", R.drawable.pop_other_icon);
    }

    /**
     * Collects the chosen notes (checked positions of datas, header rows of type "1" left out)
     * into checkedDatas and shows the bill types; a pick opens the bill screen for a new bill of
     * that type with those notes, then calls back.
     */
    public static PopupWindow showBillTypeLayer(final CoreActivity act, HashMap<Integer, Integer> checked,
                                                List<JSONObject> datas, final ArrayList<String> checkedDatas,
                                                final CallbackDialog callback, final int activity, final int fragment,
                                                final int tagIndex) {
        // Reuses the caller's list, so anything left in it from an earlier call is dropped first.
        checkedDatas.clear();
        for (Map.Entry<Integer, Integer> entry : checked.entrySet()) {
            // A null or -1 value marks an unchecked row, and a position past the end of datas is
            // skipped so a shorter list doesn't throw; rows come in the map's iteration order, not
            // necessarily by position.
            if (entry.getValue() != null && entry.getValue() != -1 && entry.getKey() < datas.size()) {
                JSONObject data = datas.get(entry.getKey());
                if (!"1".equals(data.optString("type"))) {
                    // Each note goes on as its JSON text, which CheckDetailActivity receives as
                    // the checkDatas list.
                    checkedDatas.add(data.toString());
                }
            }
        }
        // The notes are collected before this check, so checkedDatas is filled even when no popup
        // is shown and null is returned.
        if (billtypeLists == null || billtypeLists.isEmpty()) {
            T.showShort(act, "没有可用的单据类型");
            return null;
        }
        LinearLayout content = new LinearLayout(act);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        TextView title = new TextView(act);
        title.setText("选择单据类型");
        title.setGravity(Gravity.CENTER);
        // 12dp of padding on every side of the title.
        int pad = act.dp2px(12);
        title.setPadding(pad, pad, pad, pad);
        content.addView(title);
        ListView list = new ListView(act);
        final BillTypePopupWindowAdapter adapter = new BillTypePopupWindowAdapter(act);
        adapter.setDataList(billtypeLists);
        list.setAdapter(adapter);
        content.addView(list);
        // Focusable, so the popup takes touches and the back key while it is open.
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set, transparent here, so that touches outside can close the
        // popup on older Android versions.
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popup.setOutsideTouchable(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on the adapter returning the entries of billtypeLists as JSONObjects.
                JSONObject type = (JSONObject) adapter.getItem(position);
                // Closed before the bill screen starts so it doesn't remain over the activity on
                // return.
                popup.dismiss();
                Intent intent = new Intent(act, CheckDetailActivity.class);
                intent.putExtra("billType", type.optString("billtype"));
                intent.putExtra("billtypepk", type.optString("pk"));
                // Bill types with an allowance (差旅) come marked in the backend's list.
                intent.putExtra("subsidyShow", type.optBoolean("subsidyShow"));
                // A copy, so clearing checkedDatas on a later call cannot change what this intent
                // carries.
                intent.putStringArrayListExtra("checkDatas", new ArrayList<String>(checkedDatas));
                // A non-zero activity code wins and fragment and tagIndex are then not sent; with
                // activity 0, fragment 2 and tagIndex 1, the intent carries fragment 2 and
                // tagIndex 1 only.
                if (activity != 0) {
                    intent.putExtra("activity", activity);
                } else {
                    intent.putExtra("fragment", fragment);
                    intent.putExtra("tagIndex", tagIndex);
                }
                act.startActivity(intent);
                // Runs only after the bill screen has been started; a null callback is allowed.
                if (callback != null) {
                    callback.doCallBack();
                }
            }
        });
        // Pinned to the bottom of the activity's whole window rather than to a view.
        popup.showAtLocation(act.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Returned so the caller can dismiss it itself.
        return popup;
    }

    /**
     * Invoked once per pick, after the bill screen has been launched.
     */
    public interface CallbackDialog {
        void doCallBack();
    }
}
