/*
 * Looks up reference items of one type and posts the filtered list on the EventBus inside a new
 * OpportionEvent. Subscribers receive null when the server code is not "0". Failures show a toast
 * instead of posting, and requests and toasts need the Context constructor.
 */
package com.nc.rac.busizness;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nc.rac.dao.model.TeamModel;
import com.nc.rac.utils.T;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.utils.volley.VolleyUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class OpportionEvent extends Event {
    private String TAG = getClass().getSimpleName();

    private Context mContext;

    public OpportionEvent() {
    }

    public OpportionEvent(Context context) {
        this.mContext = context;
    }

    /**
     * The reference type names this code asks for. Each name is also the key under which the
     * response nests its reflist.
     */
    public static String[] strReftypeArray = {"业务单元", "部门", "项目", "费用类型", "收支项目"};


    /**
     * @param reftype "业务单元", "部门", "项目", "费用类型", "收支项目"
     * @param query   查询条件
     * @param pk_org  为空时不传
     */
    public void getReft(final String reftype, String query, String pk_org) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("reftype", reftype);
            // pk_org is sent only when non-empty; otherwise the lookup is not scoped to an org.
            if (!TextUtils.isEmpty(pk_org)) {
                jo.put("pk_org", pk_org);
            }
            jo.put("query", query);
            VolleyUtil.getInstance().post(mContext, "/node/queryRefItem", jo, new ResponseJsonListener() {
                @Override
                public void onResponse(JSONObject response) {
                    String strContent = "";
                    try {
                        // information is read first so the catch can show it as the toast. If it
                        // is absent, the toast text stays empty.
                        strContent = response.getString("information");
                        OpportionEvent ope = new OpportionEvent();
                        List<TeamModel> results = null;
                        if (response.getString("code").equals("0")) {
                            JSONObject jsonObject = new JSONObject(strContent);
                            // The information string is itself JSON keyed by the requested
                            // reftype, e.g. reftype "部门" reads information["部门"].reflist.
                            JSONObject jsonContent = jsonObject.getJSONObject(reftype);
                            Gson gson = new Gson();
                             results = gson.fromJson(jsonContent.getString("reflist"), new TypeToken<List<TeamModel>>() {
                            }.getType());
                            if(results != null){
                                for(int i=0; i < results.size(); i++){
                                    TeamModel tm = results.get(i);
                                    if(TextUtils.isEmpty(tm.getPk_ref())){
                                        // Removing an item shifts later items left, so i steps
                                        // back to check the same index again. For example, with
                                        // pk_ref values [a, "", "", b], i=1 drops the first blank,
                                        // i returns to 1 and drops the second, leaving [a, b].
                                        results.remove(i);
                                        i--;
                                    }
                                }
                            }

                        }
                        ope.setObject(results);
                        EventBus.getDefault().post(ope);
                    } catch (Exception e) {
                        e.printStackTrace();
                        T.showShort(mContext, strContent);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                    T.showShort(mContext, "获取信息失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
