/*
 * Shows the message push screen with its title set, the right menu button hidden and a left button
 * that closes the screen.
 */
package com.nc.rac.activity;

import android.os.Bundle;
import android.view.View;

import com.nc.rac.R;

public class InfoPushActivity extends CoreActivity implements View.OnClickListener{

	static final String TITLE = "消息推送";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_push);
		
		initView();
		
		initEvent();
	}
	
	private void initView() {
		initTitleBar();
		top_title.setText(TITLE);
		top_menu.setVisibility(View.GONE);
		left_menu.setBackgroundResource(R.drawable.btn_back);
	}
	
	private void initEvent() {
		// The activity itself handles the click, and a click on left_menu finishes it.
		left_menu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_menu:
			finish();
			break;
		default:
			break;
		}
	}

}
