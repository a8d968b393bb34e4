/*
 * Lets the user split an amount passed in as the "money" extra across several department rows,
 * optionally seeded from a serialized "opportion" list, and return the rows as the "result" extra.
 * The adapter reports edited totals through showMoney, which displays what is still unallocated.
 * Organization and section pickers report back through onActivityResult with a row position, and
 * the chosen TeamModel replaces that row's team. Adding rows raises moreSection, which makes back
 * and the left title button ask before leaving. Confirming only finishes once every row is filled
 * and the sum equals the total to the cent.
 */
package com.nc.rac.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nc.rac.R;
import com.nc.rac.adapter.OpportionAdapter;
import com.nc.rac.dao.model.TeamModel;
import com.nc.rac.pojo.OpportionModel;
import com.nc.rac.utils.MoneyFormatUtils;
import com.nc.rac.utils.MyUtils;
import com.nc.rac.utils.T;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OpportionActivity extends CoreActivity implements View.OnClickListener {
	private String TAG = getClass().getSimpleName();

	// 查询组织
	public static final int QUQUEST_ORGANIZATION = 10;
	// 查询部门
	public static final int QUQUEST_SECTION = 11;

	private LinearLayout mLinAdd;
	private OpportionAdapter mAdapter;
	private ListView mListView;
	/**
	 * Replaced by the incoming list when one is supplied; the same instance is shared with the
	 * adapter and returned as the result, so edits made through the adapter land here.
	 */
	private List<OpportionModel> mList = new ArrayList<OpportionModel>();

	private TextView mTvMoney;

	/**
	 * Total to be split; it falls back to 0 when the caller sends no "money" extra.
	 */
	private double mMoney;

	/**
	 * Raised on every add tap, even when validation then rejects it, and cleared only by a
	 * successful confirm or the discard button; any positive value makes leaving go through
	 * unSave.
	 */
	private int moreSection = 0;// 拆分的部门数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opportion);
		initView();
		initData();
	}

	private void initTitlles() {
		initTitleBar(this);
		top_title.setText(R.string.opportion);
		top_menu.setVisibility(View.GONE);
		topTvRight.setVisibility(View.VISIBLE);
		topTvRight.setText("确定");
		left_menu.setBackgroundResource(R.drawable.title_back);
	}

	private void initView() {
		initTitlles();
		mListView = (ListView) findViewById(R.id.opportion_lv);
		mLinAdd = (LinearLayout) findViewById(R.id.opportion_bottom_lin);
		mLinAdd.setOnClickListener(this);
		topTvRight.setOnClickListener(this);
		mTvMoney = (TextView) findViewById(R.id.opportion_tv_money);
	}

	private void initData() {

		Intent intent = getIntent();
		mMoney = intent.getDoubleExtra("money", 0);

		mTvMoney.setText("待分摊:" + MoneyFormatUtils.formatMoney(mMoney));

		// When no list is passed, the activity starts with the empty list created at the field.
		List<OpportionModel> intentList = (List<OpportionModel>) intent.getSerializableExtra("opportion");
		mAdapter = new OpportionAdapter(OpportionActivity.this);
		if (intentList != null) {
			mList = intentList;
		}
		mAdapter.setDataList(mList);

		mListView.setAdapter(mAdapter);

		// 监听编辑框变化，计算分摊金额
		mAdapter.setOnEditTextChangeListener(new OpportionAdapter.OnEditTextChangeListener() {
			@Override
			public void onChanged(double money) {
				showMoney(money);
			}
		});

	}

	/**
	 * The argument is taken as the amount already allocated; for example a total of 100 with 120
	 * allocated turns the label red and shows -20 left, while 80 allocated keeps it blue and shows
	 * 20.
	 */
	private void showMoney(double money) {
		if (mMoney >= money) {
			mTvMoney.setTextColor(getResources().getColor(R.color.title_blue));
		} else {
			mTvMoney.setTextColor(getResources().getColor(R.color.red));
		}
		mTvMoney.setText("待分摊:" + MyUtils.separatorMoney(new BigDecimal(mMoney - money).doubleValue()));
	}

	@Override
	public void onClick(View v) {
		// The left button and the confirm text route here as well as the add bar; the left button
		// only finishes directly when no rows were added in this session.
		switch (v.getId()) {
		case R.id.opportion_bottom_lin:
			addSection();
			break;
		case R.id.left_menu:
			if (moreSection > 0) {
				unSave();
			} else {
				finish();
			}
			break;
		case R.id.top_text_menu:
			btnConfirm();
			break;
		}
	}

	/**
	 * 确定按钮
	 */
	private void btnConfirm() {
		// Rows are checked in order and the first row with no section, empty amount or zero amount
		// stops the confirm with its own message.
		double sumMoney = 0;

		for (OpportionModel model : mList) {
			if (TextUtils.isEmpty(model.getSectionTeam().getRefname())) {
				T.showShort(this, "您还有没选择的部门");
				return;
			} else if (TextUtils.isEmpty(model.getOpportionMoney())) {
				T.showShort(this, "请输入金额");
				return;
			} else if (Double.parseDouble(model.getOpportionMoney()) == 0) {
				T.showShort(this, "金额不能为0");
				return;
			}
			sumMoney += Double.parseDouble(model.getOpportionMoney());
		}
		// Only an exact match returns the list; less or more just shows a message and stays. The
		// sums are compared in whole cents, so shares like 0.1 and 0.2 match 0.3.
		if (Math.round(sumMoney * 100) < Math.round(mMoney * 100)) {
			T.showShort(this, "你输入的金额小于分摊金额");
		} else if (Math.round(sumMoney * 100) > Math.round(mMoney * 100)) {
			T.showShort(this, "你输入的金额超过了分摊金额");
		} else {
			MyUtils.closeSoftInput(this);
			Intent intent = new Intent();
			intent.putExtra("result", (Serializable) mList);
			setResult(RESULT_OK, intent);
			moreSection = 0;
			finish();
		}
	}

	/**
	 * 添加部门，在开始下一个部门拆分之前，判断上一个是否输入完整
	 */
	private void addSection() {
		// Counted before validation, so a rejected add still makes back ask before leaving.
		moreSection++;

		// A new row is appended only when every existing row already has a section and a non-zero
		// amount.
		for (OpportionModel model : mList) {
			if (TextUtils.isEmpty(model.getSectionTeam().getRefname())) {
				T.showShort(this, "您还有没选择的部门");
				return;
			}
			if (TextUtils.isEmpty(model.getOpportionMoney())) {
				T.showShort(this, "您还有没输入的金额");
				return;
			} else if (Double.parseDouble(model.getOpportionMoney()) == 0) {
				T.showShort(this, "您还有没输入的金额");
				return;
			}
		}
		addEmptyModel();

		// Posting delays the scroll until the list has taken the new row, so setSelection can
		// reach the last index.
		mListView.clearFocus();
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.requestFocusFromTouch();
				mListView.setSelection(mAdapter.getCount() - 1);
				mListView.requestFocus();// 获取焦点
			}
		});
	}

	/**
	 * Empty TeamModels keep getSectionTeam() non-null, which the validations in btnConfirm and
	 * addSection call on every row.
	 */
	private void addEmptyModel() {
		OpportionModel model = new OpportionModel();
		model.setOrganizationTeam(new TeamModel());
		model.setSectionTeam(new TeamModel());
		mList.add(model);
		mAdapter.setDataList(mList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers change nothing; a missing "position" extra targets row 0.
		if (resultCode == RESULT_OK) {
			int position = data.getIntExtra("position", 0);
			TeamModel tempModel = (TeamModel) data.getSerializableExtra("result");

			if (requestCode == QUQUEST_ORGANIZATION) {
				mList.get(position).setOrganizationTeam(tempModel);
				// Picking an organization clears that row's section so it has to be chosen again.
				mList.get(position).setSectionTeam(new TeamModel());
			} else if (requestCode == QUQUEST_SECTION) {
				// Every row, the edited one included, is compared by pk_ref; a duplicate leaves
				// the row unchanged.
				for (OpportionModel model : mList) {
					if (tempModel.getPk_ref().equals(model.getSectionTeam().getPk_ref())) {
						T.showShort(this, "已经添加了相同的部门");
						return;
					}
				}
				mList.get(position).setSectionTeam(tempModel);
			}

			mAdapter.setDataList(mList);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is replaced by the unsaved-changes dialog only on key down after rows were added;
		// otherwise normal handling applies.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (moreSection > 0) {
				unSave();
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * Exit discards the changes and finishes; save runs btnConfirm, which only leaves when its
	 * checks pass and otherwise keeps the activity open with a message.
	 */
	private void unSave() {
		new AlertDialog.Builder(this).setTitle("您有未保存的分摊部门，是否退出？")
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						moreSection = 0;
						dialog.dismiss();
						finish();
					}
				}).setPositiveButton("保存", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						btnConfirm();
					}
				}).show();
	}
}
