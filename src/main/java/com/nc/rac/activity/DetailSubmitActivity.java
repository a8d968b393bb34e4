/*
 * Confirmation screen for an expense submission. It reads a JSON string from the "commit" extra,
 * shows its money, info, date and id count, and builds the request body from info and ids. The
 * commit button adds the access token and posts the body to /node/saveNodeExpense on the server
 * named in the perproty asset. On code 0 it finishes with the submitted ids in the result, and on
 * code -1 it shows the server's message.
 */
package com.nc.rac.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nc.rac.R;
import com.nc.rac.application.MobileApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailSubmitActivity extends CoreActivity implements View.OnClickListener {

    TextView commitMoney, commitInfo, commitDate, commitDetailCount, commitButton;
    /**
     * Hides CoreActivity's mQueue field; initView fills this one.
     */
    RequestQueue mQueue;
    /**
     * Created in initView with descript and item, and submit adds accessToken before sending.
     */
    JSONObject request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailsubmit);
        initView();
        initEvent();
    }

    /**
     * Relies on the fields that initTitleBar has just cached; if called before it, left_menu and
     * top_menu would be null.
     */
    private void initTitle_Bar() {
        left_menu.setBackgroundResource(R.drawable.title_back);
        // Replaces the finish listener that initTitleBar set, so back clicks now go through the
        // left_menu case in onClick.
        left_menu.setOnClickListener(this);
        top_menu.setVisibility(View.INVISIBLE);
        top_menu.setClickable(false);
        top_title.setText("报账");
    }

    private void initView() {
        initTitleBar();
        initTitle_Bar();
        // The app-wide queue that CoreActivity set up; a queue of its own would leave threads running.
        mQueue = volleyRequest.getRequestQueue();
        commitMoney = ((TextView) findViewById(R.id.commit_money));
        commitInfo = ((TextView) findViewById(R.id.commit_info));
        commitDate = ((TextView) findViewById(R.id.commit_date));
        commitDetailCount = ((TextView) findViewById(R.id.commit_detail_count));
        commitButton = ((TextView) findViewById(R.id.commit_button));
        // Expected keys are money, info, date and an ids array. A missing key throws
        // JSONException, which is logged and leaves the later views and request fields unset.
        String commitData = getIntent().getStringExtra("commit");
        try {
            JSONObject data = new JSONObject(commitData);
            request = new JSONObject();
            commitMoney.setText(data.getString("money"));
            commitInfo.setText(data.getString("info"));
            commitDate.setText(data.getString("date"));
            // Example: three ids show 明细3条.
            commitDetailCount.setText("明细" + data.getJSONArray("ids").length() + "条");
            request.put("descript", data.getString("info"));
            request.put("item", data.getJSONArray("ids"));
            Log.e("commit", data.getJSONArray("ids").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initEvent() {
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_button:
                submit();
                break;
            case R.id.left_menu:
                finish();
                break;
        }
    }

    private void submit() {
        String url = "http://10.1.76.22:8080";
        try {
            // Same lookup as getServerUrl, with its own fallback that a missing key leaves in
            // place.
            url = "http://" + getPerproty().get("server").toString() + ":" + getPerproty().get("port").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("accessToken", MobileApplication.getIntansce().vars.get("accessToken").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("commit", request.toString());
        // Volley sends this as a POST because a JSON body is given.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url + "/node/saveNodeExpense", request, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("code").equals("0")) {
                        // Result code 0 is the value of RESULT_CANCELED. putExtra adds to the
                        // launching intent and returns it, so the result still holds the "commit"
                        // extra alongside "success" (the item array as text) and "fragment" "1".
                        setResult(0, getIntent().putExtra("success", request.getJSONArray("item").toString()).putExtra("fragment",
                                "1"));
                        Toast.makeText(DetailSubmitActivity.this, "您已成功提交报账单", Toast.LENGTH_LONG).show();
                        finish();
                    } else if (response.getString("code").equals("-1")) {
                        Toast.makeText(DetailSubmitActivity.this, response.getString("information"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("----------------", response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and parse failures are only logged; the user sees no message and stays
                // on this screen.
                Log.e("----------------", error.getMessage(), error);
            }
        });
        mQueue.add(jsonObjectRequest);
    }

}
