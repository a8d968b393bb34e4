/*
 * Builds the "mine" tab: a header with the current user's avatar, name, phone and email, and three
 * icon grids whose taps launch activities. initView caches the host, sets up the title bar, finds
 * the header views, fills each grid from parallel icon and name arrays, then shows the user.
 * onResume refreshes the header again. The third grid drops its last entry unless the host's
 * imageSystemType var equals siit, ignoring case. Its scan entry starts a capture activity for a
 * result under SCANNIN_GREQUEST_CODE.
 */
package com.nc.rac.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nc.rac.R;
import com.nc.rac.activity.AccountActivity;
import com.nc.rac.activity.AnalyzeActivity;
import com.nc.rac.activity.ApproveActivity;
import com.nc.rac.activity.ClaimActivity;
import com.nc.rac.activity.CoreActivity;
import com.nc.rac.activity.ElectronicInvoiceActivity;
import com.nc.rac.activity.HomeActivity;
import com.nc.rac.activity.MipcaActivityCapture;
import com.nc.rac.activity.ReimburseActivity2;
import com.nc.rac.activity.SetActivity;
import com.nc.rac.activity.XieChenActivity;
import com.nc.rac.application.MobileApplication;
import com.nc.rac.pojo.User;
import com.nc.rac.view.CircleImageView;
import com.sdu.didi.openapi.DiDiWebActivity;
import com.galnovex.ybz_bd.utils.CalculateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFragment extends YbzBaseFragment {

    /**
     * The request code 128 is passed to startActivityForResult from this fragment, so the result
     * returns to this fragment tagged with it.
     */
    public final static int SCANNIN_GREQUEST_CODE = 128;
    private CircleImageView left_menu_icon;
    private TextView left_menu_name;
    private TextView left_menu_phone;
    private TextView left_menu_email;
    private LinearLayout mLinAccount;

    /**
     * Set in initView. initOtherGridView reads appContext.vars through it and also uses it as the
     * Context for the height calculation and the scan intent.
     */
    CoreActivity mContext;

    /**
     * Icon and name arrays are parallel: baseIcon[i] pairs with baseName[i], and each grid's
     * switch relies on this order.
     */
    private int[] baseIcon = {R.drawable.wodezhangben, R.drawable.xiaofeifenxi};
    private String[] baseName = {"我的单据","消费分析"};
    private int[] applyIcon = {R.drawable.wodeshenpi, R.drawable.claim, R.drawable.wodefapiao};
    private String[] applyName = {"我的审批","收款认领","发票"};
    /**
     * Index 3, the scan entry, is the one initOtherGridView may filter out.
     */
    private int[] otherIcon = {R.drawable.didichuxing, R.drawable.ctrip_hotel, R.drawable.ctrip_flight,R.drawable.scan};
    private String[] otherName = {"滴滴出行","携程酒店","携程机票","扫描条码"};

    @Override
    public int layoutResID() {
        return R.layout.fragment_setting;
    }

    @Override
    public void initView(View view) {
        // Must be assigned before initOtherGridView runs, since that method reads
        // mContext.appContext.
        mContext = (CoreActivity)getActivity();
        initTitleView();
        left_menu_icon = (CircleImageView) view.findViewById(R.id.left_menu_icon);
        left_menu_name = (TextView) view.findViewById(R.id.left_menu_name);
        left_menu_phone = (TextView) view.findViewById(R.id.left_menu_phone);
        left_menu_email = (TextView) view.findViewById(R.id.left_menu_email);
        mLinAccount = (LinearLayout) view.findViewById(R.id.lin_account);
        initBaseGridView(view);
        initApplyGridView(view);
        initOtherGridView(view);
        // First fill of the header; onResume repeats it.
        showUserInfo();

        mLinAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AccountActivity.class));
            }
        });
    }

    private void initTitleView(){
        getTitleText().setText(R.string.home_mine);
        ImageButton leftButton = getLeftButton();
        leftButton.setBackgroundResource(R.drawable.home_title_set);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SetActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the current user on every resume, so the header follows changes made while the
        // fragment was in the background.
        showUserInfo();
    }

    public void showUserInfo() {
        // A null user leaves every header view unchanged.
        User user = MobileApplication.getIntansce().getCurrentUser();
        if (user != null) {
            //头像
            String path = user.getAvatar();
            // This local shadows the field and casts the host to HomeActivity, so the host must
            // pass both this cast and the CoreActivity cast in initView.
            HomeActivity mContext = (HomeActivity) getActivity();
            // The local avatar serves both as the placeholder while Glide loads and as the image
            // shown if the load fails.
            Drawable avaterDrawable = mContext.getLocalAvater();
            // An empty or null path skips Glide entirely, and the icon keeps whatever image it
            // had.
            if (!TextUtils.isEmpty(path)) {
                if (path.startsWith("http")) {
                    Glide.with(mContext).load(path).asBitmap().placeholder(avaterDrawable).error(avaterDrawable).into(left_menu_icon);
                } else {
                    Glide.with(mContext).load("http://" + path).asBitmap().placeholder(avaterDrawable).error(avaterDrawable).into(left_menu_icon);
                }
            }

            //电话号码
            if (!TextUtils.isEmpty(user.getPhone())) {
                // Each field is written only when non-empty, so an empty value leaves the previous
                // text in place instead of clearing it.
                left_menu_phone.setText(user.getPhone());
            }
            //邮箱
            if (!TextUtils.isEmpty(user.getEmail())) {
                left_menu_email.setText(user.getEmail());
            }
            //姓名
            if (!TextUtils.isEmpty(user.getUserName())) {
                left_menu_name.setText(user.getUserName());
            }
        }
    }

    private void initBaseGridView(View view){
        GridView baseGview = (GridView) view.findViewById(R.id.grid_view);
        List<Map<String, Object>> mData_list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < baseIcon.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", baseIcon[i]);
            map.put("text", baseName[i]);
            mData_list.add(map);
        }
        String[] from = {"image", "text"};
        // The from keys image and text bind to R.id.image and R.id.text in each
        // fragment_my_gridview cell.
        SimpleAdapter baseAdapter = new SimpleAdapter(getActivity(), mData_list,R.layout.fragment_my_gridview, from, new int[]{R.id.image, R.id.text});
        baseGview.setAdapter(baseAdapter);
        baseGview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens ReimburseActivity2 and position 1 opens AnalyzeActivity,
                // matching baseName order.
                switch (position){
                    case 0:
                        startActivity(new Intent(getActivity(),ReimburseActivity2.class));
                        break;
                    case 1:
                        startActivity(new Intent(getActivity(),AnalyzeActivity.class));
                        break;

                }
            }
        });
    }

    private void initApplyGridView(View view){
        GridView baseGview = (GridView) view.findViewById(R.id.apply_server_grid_view);
        List<Map<String, Object>> mData_list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < applyIcon.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", applyIcon[i]);
            map.put("text", applyName[i]);
            mData_list.add(map);
        }
        String[] from = {"image", "text"};
        SimpleAdapter baseAdapter = new SimpleAdapter(getActivity(), mData_list,R.layout.fragment_my_gridview, from, new int[]{R.id.image, R.id.text});
        baseGview.setAdapter(baseAdapter);
        baseGview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 2 follow applyName order and open ApproveActivity, ClaimActivity
                // and ElectronicInvoiceActivity.
                switch (position){
                    case 0:
                        startActivity(new Intent(getActivity(),ApproveActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(getActivity(),ClaimActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(),ElectronicInvoiceActivity.class));
                        break;

                }
            }
        });
    }

    private void initOtherGridView(View view){
        GridView baseGview = (GridView) view.findViewById(R.id.other_server_grid_view);
        List<Map<String, Object>> mData_list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < otherIcon.length; i++) {
            //最后一项（扫描条码）仅在 siit 影像系统下显示
            if(!((String) mContext.appContext.vars.get("imageSystemType")).equalsIgnoreCase("siit") && i == otherIcon.length - 1){
                continue;
            }else {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("image", otherIcon[i]);
                map.put("text", otherName[i]);
                mData_list.add(map);
            }
        }
        String[] from = {"image", "text"};
        SimpleAdapter baseAdapter = new SimpleAdapter(getActivity(), mData_list,R.layout.fragment_my_gridview, from, new int[]{R.id.image, R.id.text});
        baseGview.setAdapter(baseAdapter);
        // Runs after the adapter is set, so the height is computed from the filtered cell count.
        CalculateUtils.calculateAbsListViewHeight(baseGview,3,mContext,10);
        baseGview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last entry can be removed, so positions 0 to 2 mean the same either
                // way; case 3 is reachable only when the scan cell is shown.
                switch (position){
                    case 0:
                        // Opens DiDiWebActivity's page with an empty parameter map.
                        DiDiWebActivity.showDDPage(getActivity(), new HashMap<String,String>());
                        break;
                    case 1:
                        Intent ctripHotel = new Intent(getActivity(),XieChenActivity.class);
                        // The hotel and flight entries start the same XieChenActivity and differ
                        // only in the ctripType and ctripTitle extras.
                        ctripHotel.putExtra("ctripType","HotelSearch");
                        ctripHotel.putExtra("ctripTitle","携程酒店");
                        startActivity(ctripHotel);
                        break;
                    case 2:
                        Intent ctripFlight = new Intent(getActivity(),XieChenActivity.class);
                        ctripFlight.putExtra("ctripType","FlightSearch");
                        ctripFlight.putExtra("ctripTitle","携程机票");
                        startActivity(ctripFlight);
                        break;
                    case 3:
                        Intent intent = new Intent(mContext, MipcaActivityCapture.class);
                        // FLAG_ACTIVITY_CLEAR_TOP makes an existing MipcaActivityCapture instance
                        // in the task come to the front, and the activities above it are finished.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Calling the fragment's own startActivityForResult routes the result back
                        // to this fragment rather than only to the host.
                        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                        break;


                }
            }
        });
    }

}
