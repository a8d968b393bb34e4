/*
 * Settings screen: sets its layout, configures the shared title bar with the settings title, a
 * back icon and no top menu, and fills the container with a HomeLeftView as its content.
 */
package com.nc.rac.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.nc.rac.R;

public class SetActivity extends CoreActivity {

	//初始化控件--界面相关
	private LinearLayout mLinSum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_set);
		
		initView();
		initData();
	}
	
	private void initView()
	{
		//调用公共TitleBar
		initTitlles();
		
		mLinSum = (LinearLayout)findViewById(R.id.lin_activity_set);
		
		// The view is built with this activity as context and appended to the container.
		HomeLeftView leftView = new HomeLeftView(this);
		
		mLinSum.addView(leftView);
	}
	
	//初始化――标题――方法
	private void initTitlles()
	{
		this.initTitleBar();

		this.top_title.setText(R.string.set);
		top_menu.setVisibility(View.GONE);

		left_menu.setBackgroundResource(R.drawable.title_back);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData()
	{
		
	}

}
