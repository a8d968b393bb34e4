/*
 * Loads all node references in one request and groups them by type in refMap. Nothing is posted or
 * returned, so callers read refMap from this instance after the response arrives.
 */
package com.nc.rac.busizness;

import android.content.Context;

import com.android.volley.VolleyError;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.utils.volley.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferEvent extends Event {
    private Context mContext;

    public ReferEvent(Context mContext) {
        this.mContext = mContext;
    }

    Map<String, Map<String, List<String>>> refContents = new HashMap<>();


    /**
     * Maps a reference type to its entries, each stored as "item@pk@reftypename". For example,
     * item X, pk 1 and name Y under type T give refMap[T] = ["X@1@Y"].
     */
    HashMap<String, List<String>> refMap = new HashMap<>();

    public void getRefs() {
        // refMap is not reset here, so calling again appends each returned entry to the lists
        // gathered by earlier calls.
        VolleyUtil.getInstance().post(mContext,  false, "/node/getNodeRefs", new JSONObject(), new ResponseJsonListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.optString("code").equals("0")) {
                        JSONArray obj = response.optJSONArray("information");
                        for (int i = 0; i < obj.length(); i++) {
                            JSONObject jo = obj.optJSONObject(i);
                            String type = jo.optString("type");
                            String item = jo.optString("item");
                            String pk = jo.optString("pk");
                            String reftypename = jo.optString("reftypename");
                            // A known type appends to its existing list, while the first entry of
                            // a type creates the list and puts it in the map.
                            if (refMap.containsKey(type)) {
                                List<String> strings = refMap.get(type);
                                if (strings == null) {
                                    strings = new ArrayList<>();
                                }
                                strings.add( item + "@" + pk + "@" + reftypename);
                            } else {
                                ArrayList<String> strings = new ArrayList<>();
                                strings.add( item + "@" + pk + "@" + reftypename);
                                refMap.put(type, strings);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network errors are dropped, leaving refMap unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

}
