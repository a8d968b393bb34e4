/*
 * Shows the selectable reference values passed in through the "ref" string-list extra, with their
 * keys in the matching "pk" extra. Both lists are handed to a ReferenceLayout, which is added
 * under the inflated root view. The title bar's left button closes the screen.
 */
package com.nc.rac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.nc.rac.R;
import com.nc.rac.view.ReferenceLayout;

import java.util.ArrayList;
import java.util.List;

/*
 * 参照
 */

public class ReferenceActivity extends CoreActivity implements View.OnClickListener {

	// 基本参数
	View v;
	Intent refIntent;
	// 参照Layout
	ReferenceLayout refLayout;
	BaseAdapter adapter;

	// 参照可选项
	List<String> datas;
	List<String> datasPk;

	// 参照要素
	// 搜索框
	EditText searchInput;
	// 取消按钮
	TextView cancelBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The inflated root is kept in v so initView can add refLayout to it; the cast there
		// requires the layout root to be a ViewGroup.
		v = getLayoutInflater().inflate(R.layout.activity_reference, null);
		setContentView(v);

		refIntent = getIntent();
		initView();
		initEvent();

	}

	private void initView() {
		// getStringArrayListExtra returns null for a missing extra, so a null list can reach
		// ReferenceLayout. Empty lists are used only when there is no intent at all.
		if (refIntent != null) {
			datas = refIntent.getStringArrayListExtra("ref");
			datasPk = refIntent.getStringArrayListExtra("pk");
		} else {
			datas = new ArrayList<>();
			datasPk = new ArrayList<>();
		}

		refLayout = new ReferenceLayout(this, adapter, datas, datasPk);
		((ViewGroup) v).addView(refLayout);

		searchInput = refLayout.getSearchInput();
		cancelBtn = refLayout.getCancelBtn();

		initTitleBar();
		top_title.setText("可选信息");
		top_menu.setVisibility(View.GONE);
		left_menu.setBackgroundResource(R.drawable.title_left_cancel);
	}

	private void initEvent() {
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
