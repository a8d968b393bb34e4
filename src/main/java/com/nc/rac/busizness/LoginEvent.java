/*
 * Drives sign-in, the user profile and sign-out. login shows a loading fragment and posts the
 * phone and an RSA-encrypted password. On success it stores the token and cookie through
 * saveLoginData and then calls getUserInfo, whose response closes the loading fragment. The
 * profile is saved as JSON in SpUtils and rebuilt into a User by getUserFromLocal, which sets it
 * on MobileApplication and posts an empty LoginEvent on the EventBus as the signal that the user
 * is ready. logout clears the stored login state and restarts at LoginActivity.
 */
package com.nc.rac.busizness;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nc.rac.R;
import com.nc.rac.activity.CoreActivity;
import com.nc.rac.activity.LoginActivity;
import com.nc.rac.application.MobileApplication;
import com.nc.rac.dao.model.TeamModel;
import com.nc.rac.fragment.LoadingFragment;
import com.nc.rac.pojo.OpportionModel;
import com.nc.rac.pojo.User;
import com.nc.rac.sp.SpUtils;
import com.nc.rac.utils.BillTypeUtils;
import com.nc.rac.utils.RSAEncryptor;
import com.nc.rac.utils.T;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.utils.volley.VolleyUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginEvent extends Event {
    private String TAG = getClass().getSimpleName();

    private CoreActivity mContext;
    /**
     * Loading fragment shown by login. It stays null when getUserInfo is called without a login,
     * and fragmentDismiss then does nothing.
     */
    private LoadingFragment mDialog;


    public LoginEvent() {
    }


    public LoginEvent(CoreActivity context) {
        this.mContext = context;
    }

    public void login(final String phone, final String password) {
        mDialog = new LoadingFragment();
        FragmentTransaction fragmentTransaction = mContext.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(mDialog, "loading");
        // Committing with state loss lets the fragment be added even after the activity has saved
        // its state.
        fragmentTransaction.commitAllowingStateLoss();

        JSONObject jsonObject = new JSONObject();
        RSAEncryptor encryptor = RSAEncryptor.getSharedInstance(mContext);
        try {
            jsonObject.put("phone", phone);
            // The password is sent only as the RSA-encrypted Base64 string; the phone is sent as
            // typed.
            jsonObject.put("password", encryptor.encryptWithBase64(password));
            String path = "/user/loginNormally";
            VolleyUtil.getInstance().post(mContext,  false, path, jsonObject, new ResponseJsonListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getString("code").equals("0")) {
                            saveLoginData(phone, response);
                            // The loading fragment stays open here and is closed when the profile
                            // request answers, so it covers both requests.
                            getUserInfo(null);
                        } else {
                            fragmentDismiss();
                            T.showShort(mContext, response.optString("information"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        T.showShort(mContext, R.string.login_error);
                        fragmentDismiss();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    fragmentDismiss();
                    T.showShort(mContext, R.string.login_error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存登陆成功后的返回的用户信息
     *
     * @param response
     */
    public static void saveLoginData(String phoneNum, JSONObject response) {
        try {
            MobileApplication instance = MobileApplication.getIntansce();
            final String accessToken = response.getString("accessToken");
            SpUtils.put(instance, "is_login", true);
            SpUtils.put(instance, "accessToken", accessToken);
            SpUtils.put(instance, "phone", phoneNum);
            String cookie = response.optString("cookie");
            SpUtils.put(instance, "cookie", cookie);
            String imageSystemType = "default";
            try {
                // The cookie string may itself be JSON holding imageSystemType. If it does not
                // parse, the value stays "default"; if it parses without that key, optString gives
                // an empty string.
                JSONObject objCookie = new JSONObject(cookie);
                imageSystemType = objCookie.optString("imageSystemType");
            } catch (JSONException e) {
            }

            instance.vars.put("accessToken", accessToken);
            instance.vars.put("phone", phoneNum);
            instance.vars.put("cookie", response.optString("cookie"));
            instance.vars.put("imageSystemType", imageSystemType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 获取到用户信息存到本地
     *
     * @param userInfo
     */
    public static void saveUserInfo(JSONObject userInfo) {
        MobileApplication instance = MobileApplication.getIntansce();
        SpUtils.put(instance, "is_get_user", true);
        SpUtils.put(instance, "userInfo", userInfo.toString());
        // Reloading right away turns the just-saved JSON into the active User and fires the ready
        // event.
        getUserFromLocal();
    }

    /**
     * 从sp中读取保存的user并设置到MobileApplication
     */
    public static User getUserFromLocal() {
        try {
            // With no saved profile, the default empty string fails to parse, so the method
            // returns null and leaves the current user as it was.
            String str = (String) SpUtils.get(MobileApplication.getIntansce(), "userInfo", "");
            JSONObject jo = new JSONObject(str);
            Gson gson = new Gson();
            User user = gson.fromJson(jo.toString(), User.class);
            String strExtraInfo = jo.optString("extraInfo");
            // getUserInfo copies extraInfo into the profile as text, which can be empty or the
            // literal "null"; both skip this block. When present, it must hold org, org_name, dept
            // and dept_name, since getString throws on any missing key and the whole method then
            // returns null without setting the user.
            if(!TextUtils.isEmpty(strExtraInfo) && !strExtraInfo.equalsIgnoreCase("null")){
                JSONObject joExtarInfo = new JSONObject(jo.optString("extraInfo"));
                OpportionModel opportionModel = new OpportionModel();
                TeamModel organizationTeam = new TeamModel();
                organizationTeam.setPk_ref(joExtarInfo.getString("org")) ;
                organizationTeam.setRefname(joExtarInfo.getString("org_name")) ;
                TeamModel sectionTeam = new TeamModel();
                sectionTeam.setPk_ref(joExtarInfo.getString("dept")) ;
                sectionTeam.setRefname(joExtarInfo.getString("dept_name")) ;
                opportionModel.setOrganizationTeam(organizationTeam);
                opportionModel.setSectionTeam(sectionTeam);
                user.setOpportionModel(opportionModel);
            }
            MobileApplication.setUser(user);
            // Subscribers tell this signal apart by its type; the posted instance carries no
            // context or data.
            EventBus.getDefault().post(new LoginEvent());
            return user;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(final Response.Listener listerner) {
        try {
            String path = "/user/userInfo";

            // Sends this device's JPush registration ID and the platform along with the profile
            // request.
            String registrationID = JPushInterface.getRegistrationID(mContext);
            JSONObject jo = new JSONObject();
            jo.put("deviceToken", registrationID);
            jo.put("deviceType", "android");
            VolleyUtil.getInstance().get(mContext,  false, path, jo, new ResponseJsonListener() {
                @Override
                public void onResponse(JSONObject response) {
                    // Closed on every outcome before the code is checked, ending the spinner that
                    // login started.
                    fragmentDismiss();
                    if (response.optInt("code", -1) == 0) {
                        try {
                            JSONObject obj = response.optJSONObject("information");
                            String extraInfo = response.optString("extraInfo");
                            // extraInfo arrives beside "information", not inside it, so it is
                            // copied in before saving. If "information" is absent, obj is null,
                            // the put throws and the failure toast shows.
                            obj.put("extraInfo", extraInfo);
                            saveUserInfo(obj);
                            // The bank account lookup starts only after the user is set, because
                            // its response writes into MobileApplication.getCurrentUser().
                            getBankAccount() ;
                            if (listerner != null) {
                                listerner.onResponse(response);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            T.showShort(mContext, "获取用户信息失败");
                        }
                    } else {
                        T.showShort(mContext, "获取用户信息失败");
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    fragmentDismiss();
                    T.showShort(mContext, "获取用户信息失败");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fragmentDismiss() {
        // Dismisses only while the dialog is actually showing, so it can be called from every
        // outcome path, including when no login created a fragment.
        if (mDialog != null && mDialog.getDialog() != null && mDialog.getShowsDialog()) {
            mDialog.dismiss();
        }
    }


    /**
     * 退出当前 清空数据
     */

    public void logout() {
        StringBuffer url = new StringBuffer();
        url.append("/user/logout");
        // The server is told of the sign-out without waiting, and its answer, success or error, is
        // ignored.
        VolleyUtil.getInstance().post(mContext,  false, url.toString(), new JSONObject(), new ResponseJsonListener() {
            @Override
            public void onResponse(JSONObject response) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 延迟跳转登录界面并关闭当前界面
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clearLoginData();
                mContext.startActivity(new Intent(mContext, LoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                mContext.finish();
            }
        }, 1);
    }


    /**
     * 用户退出登录 清除登录状态数据和用户数据
     */
    public void clearLoginData() {
        SpUtils.put(mContext, "accessToken", "");
        SpUtils.put(mContext, "is_login", false);
        SpUtils.put(mContext, "cookie", "");
        MobileApplication.getIntansce().vars.clear();
        MobileApplication.setUser(null);
        if (BillTypeUtils.getBilltypeLists() != null) {
            BillTypeUtils.getBilltypeLists().clear();
        }
    }


    /**
     * 查询银行账户
     */
    public TeamModel getBankAccount(){
        final TeamModel team = new TeamModel();
        JSONObject jsonObject = new JSONObject() ;
        try {
            jsonObject.put("reftype", "个人银行账户") ;
        } catch (Exception e) {

        }

        VolleyUtil.getInstance().post(mContext, false, "/node/queryRefItem", jsonObject, new ResponseJsonListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response!=null){
                        if(response.optString("code").equals("0")){
                            JSONObject obj = new JSONObject(response.optString("information"));
                            JSONArray reflist = obj.optJSONObject("个人银行账户").optJSONArray("reflist");
                            // Takes the first entry whose pk_ref is non-empty and stops. With no
                            // such entry, or a code other than "0", the empty model is still set
                            // on the user.
                            for (int i = 0; i < reflist.length(); i++) {
                                JSONObject jo = reflist.optJSONObject(i);
                                if (!TextUtils.isEmpty(jo.optString("pk_ref"))) {
                                    team.setRefname(jo.optString("refname"));
                                    team.setPk_ref(jo.optString("pk_ref"));
                                    team.setCode(jo.optString("code"));
                                    team.setReftype("个人银行账户");
                                    break;
                                }
                            }
                        }
                    }
                    MobileApplication.getCurrentUser().setBankAccount(team);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("refError", error.toString());
            }
        });
        return team;
    }

}
