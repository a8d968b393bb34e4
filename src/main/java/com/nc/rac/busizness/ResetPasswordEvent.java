/*
 * Wraps the password-reset requests to the user service: sending an SMS code to a phone, checking
 * that code, and setting a new password. Each method builds a JSON body and posts it through
 * VolleyUtil, using the context given at construction. The methods are independent, and none
 * checks that another ran first. Only reNewPassword acts on success itself, by saving the phone,
 * clearing stored login data and opening the success screen.
 */
package com.nc.rac.busizness;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.nc.rac.activity.CoreActivity;
import com.nc.rac.activity.ResetPwSuccessActivity;
import com.nc.rac.sp.SpUtils;
import com.nc.rac.utils.T;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.utils.volley.VolleyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordEvent  extends Event{
    private String TAG = getClass().getSimpleName();
    private CoreActivity mContext;
    private JSONObject reftype;

    public ResetPasswordEvent(CoreActivity context) {
        mContext=context;
    }

    /**
     * Leaves mContext null, so the request methods need the context constructor.
     */
    public  ResetPasswordEvent(){}




	/**
	 * Shows the server's information text whatever the response code, so both success and failure
	 * messages come from the server; network errors produce no message.
	 */
	public  void sendMsg(String phone){
		try {
            // 参数
            JSONObject request = new JSONObject();
            request.put("phone", phone);

            VolleyUtil.getInstance().post(mContext,
                    "/user/sendMsg",
                    request, new ResponseJsonListener() {
                        @Override
                        public void onResponse(JSONObject json) {
                            String code = json.optString("code");
                            String information = json.optString("information");
                            T.showShort(mContext, information);
                        }

                        @Override
                        public void onErrorResponse(VolleyError e) {

                        }
                    });
        } catch (Exception e) {
			e.printStackTrace();
        }
	}

	/**
	 * Success and error handling are left entirely to the caller's listener; the entered code is
	 * sent in the message field.
	 */
	public void validMsgCode(String phone,String verify ,ResponseJsonListener listener){

		try {
            // 参数
            JSONObject request = new JSONObject();
            request.put("phone", phone);
			request.put("message", verify);

            VolleyUtil.getInstance().post(mContext,
                    "/user/validMsgCode",
                    request, listener);
           } catch (Exception e) {
			e.printStackTrace();
        }
	}


	/**
	 * The SMS code is sent as randomValue and the new password as userPassword; title is passed on
	 * as the title extra of ResetPwSuccessActivity. Network errors produce no message.
	 */
	public void reNewPassword(final String phone, String verify , String NewPassword, final String title){


		try {
            // 参数
            JSONObject request = new JSONObject();
            request.put("phone", phone);
            request.put("randomValue", verify);
            request.put("userPassword", NewPassword);

            VolleyUtil.getInstance().post(mContext,
                    "/user/reNewPassword",
                    request, new ResponseJsonListener() {
                        @Override
                        public void onResponse(JSONObject json) {
                            try {
                                String code = json.optString("code");
                                // Only code 0 counts as success. The phone is then saved to
                                // SpUtils under the key phone, and the current login data is
                                // cleared before the success screen opens.
                                if (code.equals("0")) {
                                    SpUtils.put(mContext,"phone",phone);
                                    new LoginEvent(mContext).clearLoginData();
                                    Intent intent = new Intent(mContext, ResetPwSuccessActivity.class);
                                    intent.putExtra("title",title);
                                    mContext.startActivity(intent);
                                }else {
                                    // If information is missing, getString throws, and the catch
                                    // only prints the error, so no message is shown.
                                    String information = json.getString("information");
                                    T.showShort(mContext,information);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError e) {

                        }
                    });
        } catch (Exception e) {
			e.printStackTrace();
        }
	}
}
