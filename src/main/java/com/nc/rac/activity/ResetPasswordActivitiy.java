/*
 * Lets the user enter and confirm a new password and checks it locally. When the check passes, the
 * password goes to ResetPasswordEvent.reNewPassword together with the phone, randomValue and title
 * extras. ResetPasswordIdentfyActivity puts those extras in after the SMS code is accepted.
 */
package com.nc.rac.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nc.rac.R;
import com.nc.rac.busizness.ResetPasswordEvent;
import com.nc.rac.utils.T;
import com.nc.rac.view.DeletableEditText;

public class ResetPasswordActivitiy extends CoreActivity {

	private Context mContext;
	private DeletableEditText mEditInputFirst;
	private DeletableEditText mEditInputAgain;
	private Button mBtnCommint;
	private String title;

	public ResetPasswordActivitiy() {
		// The activity itself serves as the Context for the toasts.
		mContext = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initView();
	}

	private void initView() {
		initTitlles();
		mEditInputFirst = (DeletableEditText) findViewById(R.id.reset_ed_input);
		mEditInputAgain = (DeletableEditText) findViewById(R.id.reset_edit_input_again);
		mBtnCommint = (Button) findViewById(R.id.reset_btn_commit);

		mBtnCommint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBtnSubmit();
			}
		});

	}

	private void initTitlles() {
		initTitleBar();
		// The title extra is shown in the bar and also passed on to reNewPassword.
		title = getIntent().getStringExtra("title");
		top_title.setText(title); // 设置标题
		top_menu.setVisibility(View.GONE); // 隐藏右上角的菜单
		left_menu.setBackgroundResource(R.drawable.title_back);
	}

	private void onBtnSubmit() {
		if (checkValue() == true) {
			// 提交数据
			Intent intent = getIntent();
			String phone = intent.getStringExtra("phone");
			String randomValue = intent.getStringExtra("randomValue");
			// Only the first field is sent; checkValue has already made sure the trimmed second
			// entry matches it.
			String userPassword = mEditInputFirst.getText().toString().trim();
			ResetPasswordEvent updatePassFactory = new ResetPasswordEvent(this);
			updatePassFactory.reNewPassword(phone, randomValue, userPassword, title);
		}
	}

	/**
	 * Returns true only when the trimmed password is 6 to 16 characters and equals the trimmed
	 * second entry. It must also not consist solely of digits, solely of letters or solely of the
	 * symbols !@#$%^&*. Each failure shows a toast. Example: "123456" is refused as digits only,
	 * while "abc123" typed twice passes.
	 */
	private boolean checkValue() {
		boolean result = false;
		String userPassword = mEditInputFirst.getText().toString().trim();
		String userPasswordAgain = mEditInputAgain.getText().toString().trim();
		if ((userPassword.length() < 6) || (userPassword.length() > 16)) {
			T.showShort(mContext, "登录密码必须为" + (getResources().getString(R.string.password_restriction_hint)));
			result = false;
		} else {
			if (userPassword.matches("^(?:\\d+|[a-zA-Z]+)$") || userPassword.matches("^(?:\\d+||[!@#$%^&*]+)$")
					|| userPassword.matches("^(?:[!@#$%^&*]+|[a-zA-Z]+)$")) {
				T.showShort(mContext, "登录密码必须为" + (getResources().getString(R.string.password_restriction_hint)));
			} else {
				if (userPassword.equals(userPasswordAgain)) {
					result = true;
				} else {
					T.showShort(mContext, "两次密码不一致");
					result = false;
				}
			}
		}
		return result;
	}
}
