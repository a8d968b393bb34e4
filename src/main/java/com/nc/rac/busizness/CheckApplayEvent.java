/*
 * Fetches the list of trip applications and broadcasts it over EventBus. An instance built with a
 * Context sends the GET request. On code "0", Gson parses the "information" field into a list of
 * ApplyBillModel and posts it inside a new CheckApplayEvent, whose object subscribers read. Any
 * other code shows the "information" text as a toast.
 */
package com.nc.rac.busizness;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nc.rac.pojo.ApplyBillModel;
import com.nc.rac.utils.T;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.utils.volley.VolleyUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 获取申请单列表
 */
public class CheckApplayEvent extends Event {
    private String TAG = this.getClass().getSimpleName();

    private Context mContext;

    /**
     * Used only for the result event posted to subscribers, whose mContext stays null.
     */
    private CheckApplayEvent(){

    }

    public CheckApplayEvent(Context context){
        mContext = context;
    }

    //获取行程申请单的列表
    public void getBusinessTripNodeList(){

        try{
            VolleyUtil.getInstance().get(mContext, "/nodeBusinessTrip/getBusinessTripNodeList", new JSONObject(), new ResponseJsonListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e(TAG, response.toString());

                    // optString returns an empty string when "code" is missing, so such a response
                    // is handled as a failure.
                    if (response.optString("code").equals("0")){
                        String jsonList = response.optString("information");
                        Gson gson=new Gson();
                        // The TypeToken keeps the generic element type, so the list holds
                        // ApplyBillModel objects instead of plain maps.
                        List<ApplyBillModel> billModels=gson.fromJson(jsonList,new TypeToken<List<ApplyBillModel>>(){}.getType());

                        CheckApplayEvent checkApplayEvent = new CheckApplayEvent();
                        checkApplayEvent.setObject(billModels);
                        EventBus.getDefault().post(checkApplayEvent);
                    }else{
                        T.showShort(mContext, response.optString("information"));
                    }

                }

                // A network error is shown; subscribers get no event.
                @Override
                public void onErrorResponse(VolleyError error) {
                    T.showShort(mContext, "加载失败");
                }
            });
        }catch (Exception e){
            // Only failures while sending the request land here. The callbacks run later and are
            // not covered by this catch.
            e.printStackTrace();
        }

    }


}
