/*
 * Asks the server to sync data and shows the result in one centered long toast. It needs the
 * CoreActivity constructor, because the toast and the request both use mContext.
 */
package com.nc.rac.busizness;

import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nc.rac.activity.CoreActivity;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.utils.volley.VolleyUtil;

import org.json.JSONObject;

public class HomeActivityEvent extends Event{

    private CoreActivity mContext;

    public HomeActivityEvent() {
    }

    public HomeActivityEvent(CoreActivity context) {
        this.mContext = context;
    }

    public void synchronizedData() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The toast is built before the request with empty text, so every outcome only swaps
            // in its own text and shows the same toast.
            final Toast toast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            VolleyUtil.getInstance().get(mContext, "/node/syncData", jsonObject, new ResponseJsonListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("TAG","synchronizedData()"+response.toString());
                    try {
                        // Code "0" shows a fixed success text, and other codes show the server's
                        // "information" message. A response without code or information throws and
                        // falls through to the failure text.
                        if (response.getString("code").equals("0")) {
                            toast.setText("同步成功");
                        } else {
                            String information = response.getString("information");
                            toast.setText(information);
                        }
                        toast.show( );
                    } catch (Exception e) {
                        e.printStackTrace();
                        toast.setText("同步失败");
                        toast.show( );
                    }

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    toast.setText("同步失败");
                    toast.show( );
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
