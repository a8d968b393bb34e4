/*
 * Shows the user's bills as two tabs, unfinished and finished, and handles the outcome of the call
 * and SMS permission requests. onCreate binds the views and click listeners, then shows the
 * unfinished tab. Each button click routes through setChooseFragment, which hides both fragments,
 * then adds or shows the chosen one and restyles the two buttons. The permission results reuse the
 * phone number stored in ReimburseAdapter's static field to place the call or send the SMS.
 */
package com.nc.rac.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.nc.rac.R;
import com.nc.rac.adapter.ReimburseAdapter;
import com.nc.rac.fragment.ReimburseFragment;
import com.nc.rac.fragment.ReimburseUnfinishFragment;
import com.nc.rac.utils.BillTypeUtils;
import com.nc.rac.utils.MoneyFormatUtils;
import com.nc.rac.utils.T;
import com.nc.rac.utils.ToastUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseActivity extends CoreActivity implements View.OnClickListener {

    /**
     * Right-hand toggle button; selecting it shows the finished tab (choice 2).
     */
    TextView btnFinish;

    /**
     * Left-hand toggle button; selecting it shows the unfinished tab (choice 1).
     */
    TextView btnUnfinish;

    /**
     * Taken in initView; setChooseFragment needs it set before it is first called.
     */
    FragmentManager fragmentManager;

    // 已完成
    ReimburseFragment reimburseUnfinishFragment;

    // 未完成
    ReimburseUnfinishFragment reimburseFragment;

    // 选择哪个
    int chooseNumber = 1;

    ReimburseActivity context;

    /**
     * Permission request codes matched in onRequestPermissionsResult; the permission requests must
     * use the same values for their results to be handled here.
     */
    final int REQUESTCODE = 250;
    final int REQUESTCODE_SMS = 251;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimburse);
        context = this;
        initView();
        initEvent();
    }


    private void initEvent() {
        btnFinish.setOnClickListener(this);
        btnUnfinish.setOnClickListener(this);
    }


    private void initView() {
        fragmentManager = getSupportFragmentManager();
        top_title = (TextView) findViewById(R.id.top_title);
        left_menu = (ImageButton) findViewById(R.id.left_menu);
        top_menu = (ImageButton) findViewById(R.id.right_top_menu);
        top_title.setText("我的单据");
        top_menu.setVisibility(View.INVISIBLE);

        left_menu.setBackgroundResource(R.drawable.title_back);
        left_menu.setVisibility(View.VISIBLE);
        left_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReimburseActivity.this.finish();
            }
        });
        btnUnfinish = (TextView) findViewById(R.id.unfinish);
        btnFinish = (TextView) findViewById(R.id.finished);

        // Makes the already selected unfinished tab unclickable, so it cannot be chosen again;
        // setChooseFragment applies the same state on the next line.
        btnUnfinish.setClickable(false);
        btnFinish.setClickable(true);

        setChooseFragment(chooseNumber);
    }

    /**
     * Hides whichever fragments already exist; a null field means that tab has not been opened
     * yet, so there is nothing to hide.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (reimburseFragment != null) {
            transaction.hide(reimburseFragment);
        }

        if (reimburseUnfinishFragment != null) {
            transaction.hide(reimburseUnfinishFragment);
        }

    }


    /**
     * 切换显示的Fragment
     *
     * @param which
     */
    protected void setChooseFragment(int which) {
        // Both fragments are hidden before the chosen one is shown, so only one is visible in
        // right_fragment_content at a time.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        // 1 selects the unfinished tab (reimburseFragment, a ReimburseUnfinishFragment) and 2
        // selects the finished tab (reimburseUnfinishFragment, a ReimburseFragment).
        switch (which) {
            case 1:
                chooseNumber = 1;
                btnUnfinish.setBackgroundResource(R.drawable.btn_bg_left_corners_blue);
                btnUnfinish.setClickable(false);
                btnUnfinish.setTextColor(getResources().getColor(R.color.white));
                btnFinish.setBackgroundResource(R.drawable.btn_bg_right_corners_white);
                btnFinish.setClickable(true);
                btnFinish.setTextColor(getResources().getColor(R.color.blue));
                // Each fragment is created and added only on its first selection, then only shown
                // or hidden, so switching tabs keeps its instance and views.
                if (reimburseFragment == null) {
                    reimburseFragment = new ReimburseUnfinishFragment();
                    transaction.add(R.id.right_fragment_content, reimburseFragment);
                } else {
                    transaction.show(reimburseFragment);
                }
                break;
            case 2:
                chooseNumber = 2;
                btnUnfinish.setBackgroundResource(R.drawable.btn_bg_left_corners_white);
                btnUnfinish.setClickable(true);
                btnUnfinish.setTextColor(getResources().getColor(R.color.blue));
                btnFinish.setBackgroundResource(R.drawable.btn_bg_right_corners_blue);
                btnFinish.setClickable(false);
                btnFinish.setTextColor(getResources().getColor(R.color.white));
                if (reimburseUnfinishFragment == null) {
                    reimburseUnfinishFragment = new ReimburseFragment();
                    transaction.add(R.id.right_fragment_content, reimburseUnfinishFragment);
                } else {
                    transaction.show(reimburseUnfinishFragment);
                }
                break;
            // Any other value falls back to tab 1 through a recursive call that opens and commits
            // its own transaction.
            default:
                chooseNumber = 1;
                setChooseFragment(chooseNumber);
                break;
        }
        // Unlike commit, commitAllowingStateLoss does not throw if the activity state was already
        // saved, but then the change may be lost when the state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // The active tab's button is set unclickable, so a click here always asks to switch to the
        // other tab.
        switch (v.getId()) {
            case R.id.unfinish:
                chooseNumber = 1;
                setChooseFragment(chooseNumber);
                break;
            case R.id.finished:
                chooseNumber = 2;
                setChooseFragment(chooseNumber);
                break;
            default:
                break;
        }
    }


//    ****************拨打电话 发送短信权限申请 开始*****************

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // -999 stands for an empty result array, which happens when the request is interrupted,
        // and it falls into the denied branch; only the first permission's result is checked.
        int grantResult = -999;
        if (grantResults.length > 0)
            grantResult = grantResults[0];
        // Both branches read ReimburseAdapter.phoneNumber, so that field must hold the number
        // before the result arrives; for example, a granted REQUESTCODE (250) places the call with
        // it, and a denial shows a toast instead.
        switch (requestCode) {
            case REQUESTCODE://拨打电话权限申请
                if (grantResult == PackageManager.PERMISSION_GRANTED)//允许
                    ReimburseAdapter.call(ReimburseAdapter.phoneNumber, this);
                else
                    ToastUtil.showToast(this, "抱歉，您没有授权拨打电话");
                break;
            case REQUESTCODE_SMS://发送短信权限申请
                if (grantResult == PackageManager.PERMISSION_GRANTED)//允许
                    ReimburseAdapter.sendSMS(ReimburseAdapter.phoneNumber, this);
                else
                    ToastUtil.showToast(this, "抱歉，您没有授权发送短信");
                break;
        }
    }

//    ****************拨打电话 发送短信权限申请 结束*****************
}
