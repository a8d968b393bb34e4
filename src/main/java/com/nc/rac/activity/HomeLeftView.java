/*
 * Builds a full-size vertical side menu from the menu_content layout and sends each entry's tap to
 * its screen or action through one click handler. The constructor sets the layout params, keeps
 * the hosting CoreActivity and inflates and wires the entries before setting the background.
 * Logout asks for confirmation first and calls LoginEvent.logout only after the user confirms.
 */
package com.nc.rac.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nc.rac.R;
import com.nc.rac.busizness.HomeActivityEvent;
import com.nc.rac.busizness.LoginEvent;
import com.nc.rac.utils.T;
import com.galnovex.ma.platform.modul.feedback.MaFeedbackAgent;

public class HomeLeftView extends LinearLayout implements View.OnClickListener {
	/**
	 * Used as the context for starting screens, building the logout dialog and creating the sync
	 * and login event objects.
	 */
	private CoreActivity mContext;

	private LinearLayout mMenuAbout;
	private LinearLayout mMenuHelp;
	private LinearLayout mMenuFeedback;
	private LinearLayout mMenuTagManager;
	private LinearLayout mMenuSynchronizaton;
	private LinearLayout mMenuLogout;
	private LinearLayout mMenuChangePassword;

	public HomeLeftView(CoreActivity context) {
		super(context);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		this.setOrientation(VERTICAL);
		mContext = context;
		initView();
		this.setBackgroundColor(getResources().getColor(
				R.color.home_fragment_bg));
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.menu_content,
				null);
		addView(view);
		// Has to run after addView: four of the lookups search this view's own tree, which
		// contains the menu only once it has been added.
		findViewById(view);
	}

	private void findViewById(View view) {
		LinearLayout mContentBg = (LinearLayout) view
				.findViewById(R.id.left_menu_layout);
		// The cast holds only while left_menu_layout sits directly inside a FrameLayout in
		// menu_content; another parent type makes it throw ClassCastException.
		FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) mContentBg
				.getLayoutParams(); // 取控件mContentBg当前的布局参数
		linearParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
		linearParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
		mContentBg.setLayoutParams(linearParams);

		mMenuAbout = (LinearLayout) view.findViewById(R.id.set_about);
		mMenuHelp = (LinearLayout) view.findViewById(R.id.set_help);
		mMenuFeedback = (LinearLayout) view.findViewById(R.id.set_feedback);
		mMenuTagManager = (LinearLayout) this.findViewById(R.id.set_tagmanager);
		mMenuSynchronizaton = (LinearLayout) this
				.findViewById(R.id.set_synchronization);
		mMenuLogout = (LinearLayout) this.findViewById(R.id.set_logout);
		mMenuChangePassword = (LinearLayout) this
				.findViewById(R.id.set_change_password);
		mMenuAbout.setOnClickListener(this);
		mMenuHelp.setOnClickListener(this);
		mMenuFeedback.setOnClickListener(this);
		mMenuTagManager.setOnClickListener(this);
		mMenuSynchronizaton.setOnClickListener(this);
		mMenuLogout.setOnClickListener(this);
		mMenuChangePassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each registered entry maps to one screen or action by view id; no entry changes state
		// held here.
		switch (v.getId()) {
		case R.id.left_menu_head:
			mContext.startActivity(new Intent(mContext, AccountActivity.class));
			break;
		case R.id.set_about:
			mContext.startActivity(new Intent(mContext, AboutActivity.class));
			break;
		case R.id.set_help:
			mContext.startActivity(new Intent(mContext, HelpActivity.class));
			break;
		case R.id.set_feedback:
			MaFeedbackAgent.openFeedbackListActivity(mContext, true);
			break;
		case R.id.set_tagmanager:
			mContext.startActivity(new Intent(mContext,
					TagManagerActivity.class));
			break;
		case R.id.set_synchronization:
			// Each tap creates a new HomeActivityEvent to run the sync.
			new HomeActivityEvent(mContext).synchronizedData();
			break;
		case R.id.set_change_password:
			Intent intent = new Intent(mContext,
					ResetPasswordIdentfyActivity.class);
			// The password screen gets its title through the "title" extra.
			intent.putExtra("title", "修改密码");
			mContext.startActivity(intent);
			break;
		case R.id.set_logout:
			// Nothing is logged out until the positive button is pressed; the negative button only
			// dismisses the dialog.
			AlertDialog ad = new AlertDialog.Builder(mContext)
					.setTitle("您是否要注销当前账户")
					.setPositiveButton("注销", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							LoginEvent loginEvent = new LoginEvent(mContext);
							loginEvent.logout();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).create();
			ad.show();
			break;

		}
	}

}
