/*
 * Confirms a finished password reset or change. It shows the title extra in the bar and, when that
 * title is not empty, the title followed by the success word as the message. The success button,
 * the back arrow and the device back key all start LoginActivity.
 */
package com.nc.rac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nc.rac.R;

public class ResetPwSuccessActivity extends CoreActivity {

	private TextView mTvContent;
	private Button mBtnSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pw_success);
		initView();
	}

	private void initView() {
		mBtnSuccess = (Button) findViewById(R.id.reset_success_btn);
		mTvContent = (TextView) findViewById(R.id.reset_pw_content);

		initTitlles();
		mBtnSuccess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startLoginActivity();
			}
		});
	}

	private void initTitlles() {
		initTitleBar();
		String title = getIntent().getStringExtra("title");
		top_title.setText(title); // 设置标题
		top_menu.setVisibility(View.GONE); // 隐藏右上角的菜单
		left_menu.setBackgroundResource(R.drawable.title_back);
		left_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startLoginActivity();
			}
		});

		// Reads the same title extra again; with no title the content text stays as the layout
		// sets it.
		String strContent = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(strContent)) {
			mTvContent.setText(strContent + "成功");

		}
	}

	private void startLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		this.startActivity(intent);
	}

	// 按返回键时跳转到登录页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Login is started first, and the default back handling still runs because the super
		// result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startLoginActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

}
