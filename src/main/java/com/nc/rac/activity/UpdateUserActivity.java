/*
 * Lets the user change one profile field, chosen by the display label in the "flag" extra, and
 * saves it on the server. The label sets the title, the hint and the layout: the phone label swaps
 * in a phone area with a verification-code button, and the other labels use the single text field.
 * Saving posts the new value to "/user/updateInfo" under the key from fieldKeys. On success it
 * writes the same value into the locally stored user info before closing.
 */
package com.nc.rac.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nc.rac.R;
import com.nc.rac.busizness.LoginEvent;
import com.nc.rac.busizness.ResetPasswordEvent;
import com.nc.rac.sp.SpUtils;
import com.nc.rac.utils.T;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.utils.volley.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserActivity extends CoreActivity implements View.OnClickListener {
    private String TAG = getClass().getSimpleName();
    private Context mContext = this;

    View updateArea;
    TextView submitBtn;
    EditText simpleField;
    EditText verificationField;
    TextView verification;
    String flag;

    /**
     * Maps each display label, which is also the flag extra's value, to the JSON key used both in
     * the update request and in the stored user info. For a label missing here the key is null,
     * put throws, and nothing is sent.
     */
    Map<String, String> fieldKeys = new HashMap<String, String>() {
        {
            put("邮箱", "email");
            put("手机", "phone");
            put("公司名称", "company");
            put("用户名", "userName");
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user);

        // The flag extra must be present: updateType switches on it, and a switch on a null string
        // throws.
        flag = getIntent().getStringExtra("flag");

        initView();
        initEvent();

    }

    private void initView() {
        initTitleBar();
        updateArea = findViewById(R.id.simple_update_area);
        simpleField = (EditText) findViewById(R.id.simple_update_field);
        submitBtn = (TextView) findViewById(R.id.save_btn);

        top_title.setText("修改" + flag);
        left_menu.setBackgroundResource(R.drawable.title_back);
        top_menu.setVisibility(View.INVISIBLE);
        //根据flag的值，初始化不同字段的输入区域样式
        updateType(flag);
        simpleField.setHint("请输入新的" + flag);
    }

    private void initEvent() {
        submitBtn.setOnClickListener(this);
        left_menu.setOnClickListener(this);

        if (verification != null) {
            verification.setOnClickListener(this);
        }
    }

    /**
     * Only the phone label has a case. It hides the default area and rebinds simpleField to the
     * phone input, so the hint and onClick read the phone field. Other labels keep the default
     * area, and verification stays null, so initEvent attaches no listener to it.
     */
    private void updateType(String flag) {
        switch (flag) {
            case "手机":
                updateArea.setVisibility(View.GONE);
                updateArea = findViewById(R.id.phone_update_area);
                updateArea.setVisibility(View.VISIBLE);
                simpleField = (EditText) findViewById(R.id.phone_update_field);
                verification = (TextView) findViewById(R.id.phone_verification);
                verificationField = (EditText) findViewById(R.id.phone_verification_field);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_btn:
                updateData(flag, simpleField.getText().toString());
                break;
            case R.id.left_menu:
                finish();
                break;
            case R.id.phone_verification:
                // Sends a verification code through ResetPasswordEvent to the number currently
                // typed in the phone field.
                new ResetPasswordEvent(this).sendMsg(simpleField.getText().toString());
                break;
        }
    }

    private void updateData(final String flag, final String newData) {
        JSONObject request = new JSONObject();
        try {
            request.put(fieldKeys.get(flag), newData);
            VolleyUtil
                    .getInstance()
                    .post(this, "/user/updateInfo", request, new ResponseJsonListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A missing code defaults to "-1", so only an explicit "0" counts as
                        // success.
                        if (response.optString("code", "-1").equals("0")) {

                            // Keeps the locally stored user info in step with the server, using
                            // the same key and value. If no info is stored, parsing "" throws; the
                            // exception is only printed and the activity stays open.
                            String strUserInfo = (String) SpUtils.get(appContext, "userInfo", "");
                            JSONObject userInfo = new JSONObject(strUserInfo);
                            userInfo.put(fieldKeys.get(flag), newData);
                            LoginEvent.saveUserInfo(userInfo);
                            finish();
                        } else {
                            // getString throws when "information" is absent, and then no message
                            // is shown.
                            T.showShort(mContext, response.getString("information"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError e) {
                    // Network or server errors show a fixed toast and leave the input as typed, so
                    // the user can retry.
                    T.showShort(mContext, "加载失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
