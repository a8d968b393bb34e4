/*
 * First step of resetting or changing a password: the user enters an 11-digit phone number,
 * requests an SMS code and types the 6-digit code. Requesting calls ResetPasswordEvent.sendMsg and
 * starts a 60-second TimeCount that disables the request link. The next button sends phone and
 * code to validMsgCode. When the reply's code is "0", its randomValue, the phone and the title go
 * to ResetPasswordActivitiy.
 */
package com.nc.rac.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nc.rac.R;
import com.nc.rac.application.MobileApplication;
import com.nc.rac.busizness.ResetPasswordEvent;
import com.nc.rac.utils.T;
import com.nc.rac.utils.volley.ResponseJsonListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordIdentfyActivity extends CoreActivity implements View.OnClickListener {

	private String TAG = this.getClass().getSimpleName();
	private EditText phoneNumber;
	private EditText verification;
	private Button nextButton;
	private TextView tvGetCheckCode;
	private Context mContext;
	private TimeCount mTimeCount;
	private ResetPasswordEvent mResetPwEvent;
	private String title = "";

	public ResetPasswordIdentfyActivity() {
		mContext = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password_identy_activitiy);
		initView();
		initData();

	}

	private void initView() {
		phoneNumber = (EditText) findViewById(R.id.et_signin_phone);
		verification = (EditText) findViewById(R.id.et_signin_verification);
		nextButton = (Button) findViewById(R.id.tv_signin_button);
		tvGetCheckCode = (TextView) findViewById(R.id.getCheckCode);

		initTitlles();

		nextButton.setOnClickListener(this);
		tvGetCheckCode.setOnClickListener(this);

	}

	private void initTitlles() {
		initTitleBar();
		title = getIntent().getStringExtra("title");
		top_title.setText(title); // 设置标题
		top_menu.setVisibility(View.GONE); // 隐藏右上角的菜单
		left_menu.setBackgroundResource(R.drawable.title_back);
		// For the change-password title, the logged-in user's phone is filled in and the field is
		// made unfocusable, so only that number is used.
		if (title.equals("修改密码")) {
			phoneNumber.setText(MobileApplication.getCurrentUser().getPhone());
			phoneNumber.setFocusable(false);
		}
	}

	private void initData() {
		// 60 000 ms in 1 000 ms steps, giving about one tick per second for a minute.
		mTimeCount = new TimeCount(60 * 1000, 1000);
		mResetPwEvent = new ResetPasswordEvent(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getCheckCode:
			getCheckCode();
			break;
		case R.id.tv_signin_button:
			onNextButton();
			break;
		default:
			break;
		}
	}

	private void getCheckCode() {
		String phone = phoneNumber.getText().toString().toString().trim();
		// Only emptiness and an exact length of 11 are checked here.
		if (TextUtils.isEmpty(phone) || phone.length() != 11) {
			T.showShort(mContext, "请正确输入手机号码");
			return;
		}

		mResetPwEvent.sendMsg(phone);
		// The countdown starts as soon as the request is made, without waiting for its result.
		mTimeCount.start();
	}

	private void onNextButton() {
		// Declared final so the response callback can put it into the Intent.
		final String phone = phoneNumber.getText().toString().toString().trim();
		String code = verification.getText().toString().toString().trim();
		if (TextUtils.isEmpty(phone) || phone.length() != 11) {
			T.showShort(mContext, "请正确输入手机号码");
			return;
		}
		if (TextUtils.isEmpty(code) || code.length() != 6) {
			T.showShort(mContext, "请正确输入验证码");
			return;
		}
		mResetPwEvent.validMsgCode(phone, code, new ResponseJsonListener() {

			@Override
			public void onResponse(JSONObject response) {

				try {
					String code = response.optString("code");
					String information = response.optString("information");
					// On success, information is itself a JSON string, parsed again to reach
					// randomValue; any other code shows information as the message.
					if (code.equals("0")) {
						JSONObject os = new JSONObject(information);
						String randomValue = os.optString("randomValue");
						Intent intent = new Intent(mContext, ResetPasswordActivitiy.class);
						intent.putExtra("phone", phone);
						intent.putExtra("randomValue", randomValue);
						intent.putExtra("title", title);
						mContext.startActivity(intent);
					} else {
						T.showShort(mContext, information);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or server failure only shows the generic submit-failed message,
				// leaving the user on this screen.
				T.showShort(mContext, R.string.submit_fail);
			}

		});
	}

	/* 定义一个倒计时的内部类 */
	private class TimeCount extends CountDownTimer {
		/**
		 * Each tick shows the whole seconds left by integer division, so 45 800 ms shows 45.
		 * onFinish restores the link text and makes the link clickable again.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tvGetCheckCode.setText("获取验证码");
			tvGetCheckCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tvGetCheckCode.setClickable(false);
			tvGetCheckCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
