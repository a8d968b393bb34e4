/*
 * Base activity for the screens below. On create it makes the status bar transparent, registers
 * the activity in the MobileApplication list, locks portrait, hides the soft keyboard, fetches the
 * VolleyRequest helper and its queue, and records the screen size. Subclasses call initTitleBar or
 * the title getters after setContentView to reach the shared title-bar views, and use getPerproty
 * or getServerUrl to find the server from an asset JSON file. When the last registered activity is
 * destroyed, it sends a logout request that clears the stored token. It also has helpers for dp
 * conversion, sizing a GridView or ListView to its content, and loading the cached avatar.
 */
package com.nc.rac.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nc.rac.R;
import com.nc.rac.application.MobileApplication;
import com.nc.rac.pojo.User;
import com.nc.rac.utils.ToastUtil;
import com.nc.rac.utils.VolleyRequest;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreActivity extends AppCompatActivity
{
    @Override protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        translucentStatusBar();//沉浸式状态栏

        appContext = MobileApplication.getIntansce();
        // Pairs with removeActivity in onDestroy; the size of this list decides whether destroying
        // an activity logs the user out.
        appContext.addActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // volleyRequest and mQueue are ready for subclasses once super.onCreate returns.
        volleyRequest = VolleyRequest.getInstance(this);
        mQueue = volleyRequest.getRequestQueue();
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Raw pixel size of the default display at creation time; it is not updated afterwards.
        deviceWidth = dm.widthPixels;
        deviceHeight = dm.heightPixels;
    }

    /**
     * Android 4.4及以上才支持沉浸式
     */
    private void translucentStatusBar()
    {
        // From Lollipop on, content is laid out under the status bar, which is painted
        // transparent. KitKat only gets the translucent flag, and older versions are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            //透明状态栏
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            // The flag is OR-ed in so the window's existing flags are kept.
            localLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags;
        }
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        // Checked before removeActivity, so a size of 1 means this is the last registered
        // activity, and only then is logout sent.
        if (appContext.getActivityListSize() == 1)
        {
            Log.e("退出", "登出");
            logout();
        }
        appContext.removeActivity(this);

    }

    public VolleyRequest volleyRequest;
    public RequestQueue mQueue;

    boolean ifClickBackGoBack = true;

    public void setIfClickBackGoBack(boolean ifClickBackGoBack)
    {
        this.ifClickBackGoBack = ifClickBackGoBack;
    }

    public MobileApplication appContext;
    TextView top_title;
    ImageButton left_menu;
    ImageButton top_menu;
    LinearLayout topSumLin;
    TextView topTvRight;
    TextView topTvLeft;

    /**
     * Looks the view up again on every call; if the current content view lacks R.id.top_title,
     * this returns null.
     */
    public TextView getTop_title()
    {
        top_title = (TextView) findViewById(R.id.top_title);
        return top_title;
    }

    public ImageButton getLeft_menu()
    {
        left_menu = (ImageButton) findViewById(R.id.left_menu);
        return left_menu;
    }

    /**
     * Also forces the view visible, so fetching it is enough to show it; getLeftTv does the same
     * for the left text.
     */
    public TextView getRightTv()
    {
        topTvRight = (TextView) findViewById(R.id.top_text_menu);
        topTvRight.setVisibility(View.VISIBLE);
        return topTvRight;
    }

    public TextView getLeftTv()
    {
        topTvLeft = (TextView) findViewById(R.id.top_text_left);
        topTvLeft.setVisibility(View.VISIBLE);
        return topTvLeft;
    }

    /**
     * Returns only what initTitleBar stored, and is null until that has run; getSumLin behaves the
     * same.
     */
    public ImageButton getTop_menu()
    {return top_menu;}

    public LinearLayout getSumLin()
    {return topSumLin;}


    /**
     * Caches the title-bar views and makes left_menu finish the activity. If the layout has no
     * left_menu, the listener call throws; the exception is caught and logged, and views found
     * before that stay cached. topTvLeft is not set here.
     */
    public void initTitleBar()
    {
        try
        {
            top_title = (TextView) findViewById(R.id.top_title);
            left_menu = (ImageButton) findViewById(R.id.left_menu);
            top_menu = (ImageButton) findViewById(R.id.right_top_menu);
            topTvRight = (TextView) findViewById(R.id.top_text_menu);
            topSumLin = (LinearLayout) findViewById(R.id.top_bar_sum_lin);
            left_menu.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    finish();
                }
            });
        }
        catch (Exception e)
        {
            Log.e("" + String.valueOf(this.getClass()), "noTitleBar or " + e.toString());
        }
    }


    /**
     * Same lookups as initTitleBar(), but left_menu gets the caller's listener instead of finish.
     */
    public void initTitleBar(View.OnClickListener leftClicker)
    {
        try
        {
            top_title = (TextView) findViewById(R.id.top_title);
            left_menu = (ImageButton) findViewById(R.id.left_menu);
            top_menu = (ImageButton) findViewById(R.id.right_top_menu);
            topTvRight = (TextView) findViewById(R.id.top_text_menu);
            topSumLin = (LinearLayout) findViewById(R.id.top_bar_sum_lin);
            left_menu.setOnClickListener(leftClicker);
        }
        catch (Exception e)
        {
            Log.e("" + String.valueOf(this.getClass()), "noTitleBar or " + e.toString());
        }
    }


    /**
     * Reads the asset named perproty one byte at a time, and each byte becomes one char, so only
     * single-byte text comes through intact. Returns null if the asset is missing or is not valid
     * JSON, so callers must cope with null.
     */
    public JSONObject getPerproty()
    {
        AssetManager am = getResources().getAssets();
        StringBuffer sb = new StringBuffer();
        JSONObject object = null;
        try
        {
            InputStream is = am.open("perproty");
            int tempbyte;
            while ((tempbyte = is.read()) != -1)
            {
                sb.append((char) tempbyte);
            }
            is.close();
            object = new JSONObject(sb.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return object;
    }

    public void logout()
    {
        // Token and phone live in the private login preferences, and they are cleared only after
        // the server answers.
        final SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        String token = sp.getString("accessToken", "");
        String phone = sp.getString("phone", "");
        StringBuffer url = new StringBuffer();
        url.append("/user/logout");
        // Unless both token and phone are stored, nothing is sent and nothing is cleared.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(phone))
        {
            url.append("?phone=").append(phone).append("&token=").append(token);
            JsonObjectRequest jsonObjectRequest;
            jsonObjectRequest = volleyRequest.setLogoutJsonObjectRequest(url.toString(), null, new Response.Listener<JSONObject>()
            {
                @Override public void onResponse(JSONObject response)
                {
                    try
                    {
                        // A non-zero code only adds a failure toast, and the stored credentials
                        // are cleared either way. If the response has no code, getString throws
                        // and the credentials stay.
                        if (!response.getString("code").equals("0"))
                        {
                            Toast.makeText(CoreActivity.this, "登出失败", Toast.LENGTH_LONG).show();
                        }
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("accessToken", "");
                        editor.putString("phone", "");
                        editor.commit();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            volleyRequest.addRequest(jsonObjectRequest);
        }
    }


    /**
     * Builds a query suffix from the in-memory vars, and a missing entry is appended as the text
     * null. Example: phone 123 and token abc give ?phone=123&token=abc.
     */
    protected String getLoginParams()
    {
        StringBuffer param = new StringBuffer();
        param.append("?phone=").append(appContext.vars.get("phone")).append("&token=")
                .append(appContext.vars.get("accessToken"));
        return param.toString();
    }

    protected String getServerUrl()
    {
        String url = "http://10.1.76.87:8080";
        try
        {
            url = "http://" + getPerproty().get("server").toString() + ":" + getPerproty().get("port").toString();
        }
        catch (JSONException e)
        {
        }
        return url;
    }


    public int deviceWidth;
    public int deviceHeight;

    /**
     * Converts dp to pixels with the current density and truncates; at density 1.5, 5 dp is 7.5
     * and becomes 7.
     */
    public int dp2px(int value)
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics);
    }

    public void setGridViewHeight(GridView gridView, ListView listView, int col)
    {
        setGridViewHeight(gridView, listView, col, 0);
    }


    /**
     * Pass a gridView, or null with a listView. col must be at least 1 or the loop never advances,
     * and a ListView should use col 1 so that every item is measured. plus is added to the summed
     * height.
     */
    public void setGridViewHeight(GridView gridView, ListView listView, int col, int plus)
    {
        ListAdapter adapter;
        boolean isGridView = false;
        if (gridView != null)
        {
            adapter = gridView.getAdapter();
            isGridView = true;
        }
        else
        {
            adapter = listView.getAdapter();
        }
        int totalHeight = 0;
        View listItem;
        // Steps one row at a time and measures only the first item of each row, so each row counts
        // as that item's height. Example: 7 items with col 3 measure items 0, 3 and 6, and spacing
        // is added twice.
        for (int i = 0; i < adapter.getCount(); i += col)
        {
            listItem = adapter.getView(i, null, isGridView ? gridView : listView);
            // measure(0, 0) uses unspecified specs, so each item reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();

            // getVerticalSpacing needs API 16. Spacing is added for every row except the first.
            if (isGridView && i > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                totalHeight += dp2px(gridView.getVerticalSpacing());
            }
        }
        ViewGroup.LayoutParams params = isGridView ? gridView.getLayoutParams() : listView.getLayoutParams();
        params.height = totalHeight + plus;

        // The cast throws ClassCastException if the view's layout params are not margin params.
        // The margins then become 10 px on every side, replacing any set in the layout.
        ViewGroup.MarginLayoutParams mp1 = (ViewGroup.MarginLayoutParams) params;
        mp1.setMargins(10, 10, 10, 10);//left top right bottom
        if (isGridView) gridView.setLayoutParams(params);
        else listView.setLayoutParams(params);
    }


    /**
     * Pattern year-month-day. SimpleDateFormat is not thread-safe, so use this instance from one
     * thread only.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public Drawable getLocalAvater()
    {//根据本地文件获取缓存头像
        User user = MobileApplication.getCurrentUser();
        // The avatar is cached as filesDir/avater/userid.png, and the bundled default drawable is
        // used when that file is absent. A current user is needed because its id builds the path.
        String path = this.getFilesDir().getAbsolutePath() + "/avater/" + user.getUserid() + ".png";//获取本地头像缓存
        File f = new File(path);
        //没有本地缓存则使用默认头像
        Drawable local = f.exists() ? Drawable.createFromPath(f.getAbsolutePath()) : getResources()
                .getDrawable(R.drawable.default_avater);
        return local;
    }

    long exitTime = 0;

    @Override protected void onResume()
    {
        super.onResume();
        ToastUtil.cancleToast();
    }
}
