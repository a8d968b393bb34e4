/*
 * Shows a two-tab document screen whose tab fragments share one container and are switched by
 * hiding both, then showing or adding the chosen one. The two title buttons call setChooseFragment
 * with 1 or 2, and chooseNumber records the tab in view. The chosen tab's button turns blue with
 * white text and becomes unclickable, so pressing it again does nothing. The activity also
 * receives the call and SMS permission results, then dials or texts ReimburseAdapter.phoneNumber.
 */
package com.nc.rac.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nc.rac.R;
import com.nc.rac.adapter.ReimburseAdapter;
import com.nc.rac.fragment.ReimburseFragment2;
import com.nc.rac.fragment.ReimburseUnfinishFragment2;
import com.nc.rac.utils.ToastUtil;

public class ReimburseActivity2 extends CoreActivity implements View.OnClickListener {
	TextView btnUnfinish;
	TextView btnFinish;
	/**
	 * Fragment for tab 1, kept under tag "1"; its declared type is ReimburseUnfinishFragment2.
	 */
	ReimburseUnfinishFragment2 reimburseFragment;
	/**
	 * Fragment for tab 2, kept under tag "2"; its declared type is ReimburseFragment2.
	 */
	ReimburseFragment2 reimburseUnfinishFragment;
	FragmentManager fragmentManager;
	String phoneNumber;
	/**
	 * Tells the two permission results apart: 250 is for the call permission and 251 for SMS. Each
	 * must equal the code used when that permission was requested.
	 */
	final int REQUESTCODE = 250;// 判断的请求码
	final int REQUESTCODE_SMS = 251;
	/**
	 * The activity itself, passed as the Context to ReimburseAdapter.
	 */
	ReimburseActivity2 context;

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
		// Tabs that the system restored after a recreation are found again by their tags.
		reimburseFragment = (ReimburseUnfinishFragment2) fragmentManager.findFragmentByTag("1");
		reimburseUnfinishFragment = (ReimburseFragment2) fragmentManager.findFragmentByTag("2");
		top_title = (TextView) findViewById(R.id.top_title);
		left_menu = (ImageButton) findViewById(R.id.left_menu);
		top_menu = (ImageButton) findViewById(R.id.right_top_menu);
		top_title.setText("我的单据"); // 设置标题
		top_menu.setVisibility(View.INVISIBLE); // 隐藏右上角的菜单
		left_menu.setBackgroundResource(R.drawable.title_back);
		left_menu.setVisibility(View.VISIBLE);
		// 设置监听
		left_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnUnfinish = (TextView) findViewById(R.id.unfinish);
		btnFinish = (TextView) findViewById(R.id.finished);
		// 这块需要注意，初始化的时候为 true 也就是等待处理的内容
		btnUnfinish.setClickable(false);
		btnFinish.setClickable(true);
		// 初始化设置页面显示
		setChooseFragment(chooseNumber);
	}

	/**
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作事务
	 */

	private void hideFragments(FragmentTransaction transaction) {
		// A null field means that tab was never added, so there is nothing to hide.
		if (reimburseFragment != null) {
			transaction.hide(reimburseFragment);
		}
		if (reimburseUnfinishFragment != null) {
			transaction.hide(reimburseUnfinishFragment);
		}
	}

	int chooseNumber = 1;

	/**
	 * Builds one transaction that hides both tabs, then shows the chosen fragment, or on first use
	 * creates it and adds it with its tag. Example: the first press of the second button adds a
	 * new ReimburseFragment2 as tag "2"; later presses only show it again, so its state survives
	 * switching.
	 */
	protected void setChooseFragment(int choose) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (choose) {
		case 2:
			chooseNumber = 2;
			btnUnfinish.setBackgroundResource(R.drawable.btn_bg_left_corners_white);
			btnUnfinish.setClickable(true);
			btnUnfinish.setTextColor(getResources().getColor(R.color.blue));
			btnFinish.setBackgroundResource(R.drawable.btn_bg_right_corners_blue);
			btnFinish.setClickable(false);
			btnFinish.setTextColor(getResources().getColor(R.color.white));
			if (null == reimburseUnfinishFragment) {
				reimburseUnfinishFragment = new ReimburseFragment2();
				transaction.add(R.id.right_fragment_content, reimburseUnfinishFragment, "2");
			} else {
				transaction.show(reimburseUnfinishFragment);
			}
			break;
		case 1:
			chooseNumber = 1;
			btnUnfinish.setBackgroundResource(R.drawable.btn_bg_left_corners_blue);
			btnUnfinish.setClickable(false);
			btnUnfinish.setTextColor(getResources().getColor(R.color.white));
			btnFinish.setBackgroundResource(R.drawable.btn_bg_right_corners_white);
			btnFinish.setClickable(true);
			btnFinish.setTextColor(getResources().getColor(R.color.blue));
			if (null == reimburseFragment) {
				reimburseFragment = new ReimburseUnfinishFragment2();
				transaction.add(R.id.right_fragment_content, reimburseFragment, "1");
			} else {
				transaction.show(reimburseFragment);
			}
			break;
		// Any other value switches to tab 1 through a nested call, which commits its own
		// transaction before this one commits.
		default:
			chooseNumber = 1;
			setChooseFragment(chooseNumber);
			break;
		}
		/*
		 * 使用commitAllowingStateLoss()代替commit()，即使Activity的状态已被保存也允许提交，
		 * 避免抛出IllegalStateException。
		 */
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unfinish:
			chooseNumber = 1;
			setChooseFragment(chooseNumber);
			break;
		case R.id.finished:
			chooseNumber = 2;
			setChooseFragment(chooseNumber);
			break;
		}
	}

	/**
	 * Dials or texts the number the list's row asked for (ReimburseAdapter.phoneNumber);
	 * grantResults can be empty when the request is cancelled, hence the length check.
	 */
	@Override
	public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		switch (permsRequestCode) {
		case REQUESTCODE:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ReimburseAdapter.call(ReimburseAdapter.phoneNumber, context);
			} else {
				ToastUtil.showToast(ReimburseActivity2.this, "抱歉，您没有授权拨打电话");
			}
			break;
		case REQUESTCODE_SMS:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ReimburseAdapter.sendSMS(ReimburseAdapter.phoneNumber, context);
			} else {
				ToastUtil.showToast(ReimburseActivity2.this, "抱歉，您没有授权发送短信");
			}
			break;
		}
	}
}
