/*
 * Android screen for entering a new receipt record, or editing one passed in as JSON, with amount,
 * payer, project, date, remark, payment method and tags. Startup reads the intent extras, builds
 * and fills the views, wires the listeners, and then applies any project reference entries. The
 * payment method is held in selectNum: choosing one shrinks the other two rows to zero height, and
 * a second click on any row restores them. On submit, the fields and every tag with its tagops
 * code are packed into a JSON request and handed to the inherited submit, which saves a new record
 * or updates an existing one.
 */
package com.nc.rac.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.rac.R;
import com.nc.rac.dao.model.TeamModel;
import com.nc.rac.dao.model.UserTag;
import com.nc.rac.utils.BillTypeUtils;
import com.nc.rac.view.MoneyEditText;
import com.nc.rac.view.UltraAnimationEditText;
import com.nc.rac.view.newtags.TagGroup;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receipt entry screen; the "modify" extra switches it into edit mode.
 */
public class BuyActivity extends NotesActivity implements
		View.OnClickListener {
	public static final String NODEPK = "nodeBuyPk";
	public static final String NODETYPE = "buy";
	public static final String TAG = "收款";
	Intent actionIntent;
	TextView buy_date;
	MoneyEditText buy_money;
	ScrollView buy_display;
	UltraAnimationEditText buyee, item;
	EditText remarks;
	// 收款方式工具栏
	LinearLayout buy_tools_area;// 收款方式预留
	// 现金支付 转账支付 汇票支付
	LinearLayout draft_ll, transfer_ll, cash_ll;
	ImageView cash_ll_btn, transfer_ll_btn, draft_ll_btn;
	// 标签布局
	TagGroup my_layout;
	/**
	 * Copied from the inherited device size; the width is passed into the animated inputs.
	 */
	int dWidth, dHeight;
	String billtypepk;
	/**
	 * All known tags keyed by tag text, in insertion order; each UserTag's checked flag is the
	 * selection state sent on submit.
	 */
	private LinkedHashMap<String, UserTag> mMap = new LinkedHashMap<>();
	// 修改时需要默认选中的收款方式
	private int gotoSelect = 0;

	@Override
	public int layoutResID() {
		return R.layout.activity_buy;
	}

	@Override
	public void onCreate() {
		listenerSoftInput(R.id.buy_root, new SoftKeyBoardListener() {

			@Override
			public void onKeyBoardShow() {
				findViewById(R.id.note_button_area).setVisibility(View.GONE);
			}

			@Override
			public void onKeyBoardHide() {
				findViewById(R.id.note_button_area).setVisibility(View.VISIBLE);
			}
		});
		actionIntent = getIntent();
		jsonData = actionIntent.getStringExtra("modify");
		billtypepk = actionIntent.getStringExtra("billtypepk");
		initView();
		initEvent();
		getRefInfo();
	}

	/**
	 * Each "type" entry has the form type@refPk@reftypename. For example "item@p1@proj" makes the
	 * item field open OpportionSearchActivity with a TeamModel whose pk_ref is "p1". An entry with
	 * fewer than three parts throws on indexing and is skipped by the empty catch.
	 */
	private void getRefInfo() {
		List<String> typeList = actionIntent.getStringArrayListExtra("type");
		if (typeList != null) {
			Log.e("typeList", typeList.toString());
			for (int i = 0; i < typeList.size(); i++) {
				try {
					String[] res = typeList.get(i).split("@");
					String type = res[0];
					String refPk = res[1];
					String reftypename = res[2];
					if (type.equals("item")) {
						Intent intent = new Intent(this,
								OpportionSearchActivity.class);
						TeamModel teamModel = new TeamModel();
						teamModel.setPk_ref(refPk);
						intent.putExtra("reftModel", teamModel);
						intent.putExtra("reftype", reftypename);
						item.setRef(true, intent);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	public void initView() {
		dWidth = deviceWidth;
		dHeight = deviceHeight;
		initTitleBar();
		top_title.setText("收款");
		top_menu.setVisibility(View.INVISIBLE);
		top_menu.setClickable(false);
		left_menu.setBackgroundResource(R.drawable.title_left_cancel);
		// 金额输入框
		buy_money = (MoneyEditText) findViewById(R.id.buy_money);
		// 获取货币代码符
		buy_money.setHint(NumberFormat.getCurrencyInstance().getCurrency()
				.getSymbol()
				+ " 0.00");
		focusedViews.put("money", buy_money);
		// 页面动画edittext
		buyee = (UltraAnimationEditText) findViewById(R.id.buyee_edit);
		buyee.setAttrbute(dWidth, R.drawable.icon_pay, "付款单位", "", dp2px(10),
				dp2px(20));
		focusedViews.put("company", buyee);
		// 页面动画edittext
		item = (UltraAnimationEditText) findViewById(R.id.item_edit);
		item.setAttrbute(dWidth, R.drawable.icon_item, "项目", "", dp2px(10),
				dp2px(20));
		focusedViews.put("item", item);
		// 获取时间
		buy_date = (TextView) findViewById(R.id.date);
		buy_date.setText(today);
		buy_display = (ScrollView) findViewById(R.id.buy_display);
		// 初始化当前日历
		initCalendar(buy_date, buy_display);
		my_layout = (TagGroup) findViewById(R.id.tags_area);
		mMap.putAll(getValidUserTag());
		my_layout.setTags(mMap);
		// 用户总已有标签个数
		userTagSize = (appContext.vars
				.get("userTagsSize") == null) ? 0
				: (int) appContext.vars
						.get("userTagsSize");
		if (userTagSize < 20) {
			my_layout.setCanAppend(true);
		} else {
			my_layout.setCanAppend(false);
		}
		remarks = (EditText) findViewById(R.id.remarks);
		focusedViews.put("remarks", remarks);
		note_button_reimburse = (TextView) findViewById(R.id.note_button_reimburse);
		note_button_camera = (ImageButton) findViewById(R.id.note_button_camera);
		note_button_submit = (TextView) findViewById(R.id.note_button_submit);
		buy_tools_area = (LinearLayout) findViewById(R.id.buy_tools_area);

		// 现金支付 转账支付 汇票支付
		cash_ll = (LinearLayout) findViewById(R.id.cash_ll);
		cash_ll_btn = (ImageView) findViewById(R.id.cash_ll_btn);

		transfer_ll = (LinearLayout) findViewById(R.id.transfer_ll);
		transfer_ll_btn = (ImageView) findViewById(R.id.transfer_ll_btn);

		draft_ll = (LinearLayout) findViewById(R.id.draft_ll);
		draft_ll_btn = (ImageView) findViewById(R.id.draft_ll_btn);

		// The literal text "null" also counts as no data. Edit mode fills the fields and keeps the
		// keyboard closed; new mode opens it on the amount field.
		if (!TextUtils.isEmpty(jsonData) && !jsonData.equals("null")) {
			action(jsonData);
			setSoftInputState(false);
		} else {
			setSoftInputState(true);
			setFocus("money");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/***
	 * 用待修改单据的数据填充页面
	 * 
	 * @param json
	 */
	public void action(final String json) {
		try {
			JSONObject actionData = new JSONObject(json);
			buy_money.setText(actionData.getString("money"));
			modifyPk = actionData.getString("pk");
			buy_date.setText(dateFormat.format(new Date(actionData
					.getLong("buyDate"))));
			buyee.setText(actionData.getString("buyee"));
			item.setText(actionData.getString("item"));
			remarks.setText(actionData.getString("note"));
			String tagContent = actionData.getString("tagContent");
			String payWay = actionData.getString("buyWay");
			// An unrecognised method keeps gotoSelect at 0, so cash is preselected. clearData
			// later reuses gotoSelect as the default.
			switch (payWay) {
			case "现金支付":
				gotoSelect = 0;
				break;
			case "转账":
				gotoSelect = 1;
				break;
			case "汇票":
				gotoSelect = 2;
				break;

			}
			selectBuyWay(gotoSelect);
			// Existing tags are all unchecked first; then each backtick-separated tag is put as
			// checked, replacing any entry with the same text. modifyTag remembers the first one
			// for the tagops rules in submit.
			if (!TextUtils.isEmpty(tagContent)) {
				List<String> tags = Arrays.asList(tagContent.split("`"));
				for (String key : mMap.keySet()) {
					mMap.get(key).setChecked(false);
				}
				for (int i = 0; i < tags.size(); i++) {
					UserTag newTag = new UserTag();
					newTag.setChecked(true);
					newTag.setTag(tags.get(i));
					mMap.put(tags.get(i), newTag);
					if (modifyTag == null) {
						modifyTag = newTag.getTag();
					}
				}
				my_layout.setTags(mMap);
			}
			// Attached files are loaded only when the filepath key is present and not JSON null.
			if (!actionData.isNull("filepath")) {
				String filePath = actionData.optString("filepath", "");
				actionData(filePath, "buy");
			}
		} catch (Exception e) {
		}
	}

	public void initEvent() {
		left_menu.setOnClickListener(this);
		// 日历事件初始化
		initCalendarEvent(buy_date, buy_display);
		// 工具栏事件注册
		// 现金支付 转账支付 汇票支付
		cash_ll.setOnClickListener(this);
		cash_ll_btn.setOnClickListener(this);

		transfer_ll.setOnClickListener(this);
		transfer_ll_btn.setOnClickListener(this);

		draft_ll.setOnClickListener(this);
		draft_ll_btn.setOnClickListener(this);
		// 底部按钮事件注册
		note_button_reimburse.setOnClickListener(this);
		note_button_camera.setOnClickListener(this);
		// 提交
		note_button_submit.setOnClickListener(this);
		// Tags behave as single selection: clicking a checked tag only unchecks it, and clicking
		// any other tag checks it and unchecks the rest. The group is redrawn from mMap after each
		// change.
		my_layout.setOnTagClickListener(new TagGroup.OnTagClickListener() {

			@Override
			public void onTagClick(String tag, int position) {
				UserTag clickTag = mMap.get(tag);
				if (clickTag != null && clickTag.isChecked()) {
					clickTag.setChecked(false);
					my_layout.setTags(mMap);
				} else {
					for (String key : mMap.keySet()) {
						if (key.equals(tag)) {
							mMap.get(tag).setChecked(true);
						} else {
							mMap.get(key).setChecked(false);
						}
					}
					my_layout.setTags(mMap);
				}
			}
		});
		my_layout.setOnTagAddListener(new TagGroup.OnTagAddClickListener() {
			@Override
			public void onTagAddClick(String tag) {
				// The limit of 20 counts both stored tags and tags added on this screen. On
				// success the new tag becomes the only checked one, the local counter grows, and
				// the tag is saved through mTagDao.
				if (userTagSize + tempTagSize < 20) {
					UserTag newTag = new UserTag();
					newTag.setTag(tag);
					newTag.setChecked(true);
					addUserTag(newTag, new AddTagSuccessListener() {
						@Override
						public void addTagSuccess(UserTag userTag) {
							for (String key : mMap.keySet()) {
								// 已使用标签置灰
								mMap.get(key).setChecked(false);
							}
							mMap.put(userTag.getTag(), userTag);
							// 添加成功程序自动刷新标签数
							tempTagSize = tempTagSize + 1;
							// 刷新
							my_layout.setTags(mMap);
							mTagDao.addModel(userTag);
						}
					});
				} else {
					Toast.makeText(BuyActivity.this,
							"您已经拥有20个标签，如需新增请先从标签管理界面删除部分旧标签。",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each payment method responds to both its row and its button. Reimburse and submit share
		// one path, differing only in the needRfb flag.
		switch (v.getId()) {
		case R.id.cash_ll:
		case R.id.cash_ll_btn:
			selectBuyWay(0);
			break;
		case R.id.transfer_ll:
		case R.id.transfer_ll_btn:
			selectBuyWay(1);
			break;
		case R.id.draft_ll:
		case R.id.draft_ll_btn:
			selectBuyWay(2);
			break;
		case R.id.note_button_reimburse:
			submit(true);
			break;
		case R.id.note_button_camera:
			// 图片上传功能
			upload();
			break;
		case R.id.note_button_submit:
			submit(false);
			break;
		case R.id.left_menu:
			finish();
			break;
		}
	}

	/**
	 * -1 means no method chosen; 0 is cash, 1 is transfer, 2 is draft.
	 */
	private int selectNum = -1;
	// 工具栏打开前高度
	private int sourceHeight = 0;

	// 控制工具的开启与关闭
	private void selectBuyWay(int way) {
		if (selectNum == -1) {
			cash_ll.setBackgroundResource(R.drawable.style_ll_bottom_onclick);
			transfer_ll
					.setBackgroundResource(R.drawable.style_ll_bottom_onclick);
			draft_ll.setBackgroundResource(R.drawable.style_ll_bottom_onclick);
			moveTools(true, way);
			selectNum = way;
		} else {
			cash_ll.setBackgroundResource(R.drawable.style_ll_bottom);
			transfer_ll.setBackgroundResource(R.drawable.style_ll_bottom);
			draft_ll.setBackgroundResource(R.drawable.style_ll_bottom);
			// moveTools reads selectNum to know which row stayed open, so it must be reset to -1
			// only after this call.
			moveTools(false, -1);
			selectNum = -1;
		}
	}

	/***
	 * 以动画改变控件高度（收款方式的展开与收起）
	 */
	public void doAnimator(final View view, int orignHeight, int destHeight) {
		ValueAnimator animator = null;
		// 启动动画
		animator = ValueAnimator.ofInt(orignHeight, destHeight);
		animator.setDuration(500);
		// 获取当前需要改变高度的控件布局参数用于重新设定大小
		final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int curValue = (Integer) animation.getAnimatedValue();
				layoutParams.height = curValue;
				view.setLayoutParams(layoutParams);
			}

		});
		animator.start();
	}

	// 显示或者隐藏收款方式工具栏
	public void moveTools(boolean isShow, int id) {
		if (isShow) {
			sourceHeight = cash_ll.getHeight();
			cash_ll_btn.setImageResource(R.drawable.noselect_ib_payway);
			transfer_ll_btn.setImageResource(R.drawable.noselect_ib_payway);
			draft_ll_btn.setImageResource(R.drawable.noselect_ib_payway);
			if (id == 0) {
				doAnimator(cash_ll, sourceHeight, sourceHeight);
				doAnimator(transfer_ll, sourceHeight, 0);
				doAnimator(draft_ll, sourceHeight, 0);
				cash_ll_btn.setImageResource(R.drawable.selected_ib_payway);
			} else if (id == 1) {
				doAnimator(cash_ll, sourceHeight, 0);
				doAnimator(transfer_ll, sourceHeight, sourceHeight);
				doAnimator(draft_ll, sourceHeight, 0);
				transfer_ll_btn.setImageResource(R.drawable.selected_ib_payway);
			} else if (id == 2) {
				doAnimator(cash_ll, sourceHeight, 0);
				doAnimator(transfer_ll, sourceHeight, 0);
				doAnimator(draft_ll, sourceHeight, sourceHeight);
				draft_ll_btn.setImageResource(R.drawable.selected_ib_payway);
			}
		} else {
			if (selectNum == 0) {
				doAnimator(cash_ll, sourceHeight, sourceHeight);
				doAnimator(transfer_ll, 0, sourceHeight);
				doAnimator(draft_ll, 0, sourceHeight);
			} else if (selectNum == 1) {
				doAnimator(cash_ll, 0, sourceHeight);
				doAnimator(transfer_ll, sourceHeight, sourceHeight);
				doAnimator(draft_ll, 0, sourceHeight);
			} else if (selectNum == 2) {
				doAnimator(cash_ll, 0, sourceHeight);
				doAnimator(transfer_ll, 0, sourceHeight);
				doAnimator(draft_ll, sourceHeight, sourceHeight);
			}
		}
	}

	/** 支付方式信息 **/
	private String getBuyWay() {
		// Returns the same labels that action() maps back to indices, or an empty string when
		// nothing is chosen.
		String s = "";
		switch (selectNum) {
		case 0:
			s = "现金支付";
			break;
		case 1:
			s = "转账";
			break;
		case 2:
			s = "汇票";
			break;
		}
		return s;
	}

	/***
	 * 数据合法性判断
	 * 
	 * @return 合法返回true 非法返回false
	 */
	private boolean checkData() {
		// Checks run in order and only the first failure is shown. For example, an empty amount
		// reports the amount even when the payer is also empty.
		boolean flag = false;
		// 付款金额
		String moneyContent = buy_money.getMoney();
		String buyTarget = buyee.getText();
		// 项目
		String item_id = item.getText();
		if (TextUtils.isEmpty(moneyContent)) {
			com.nc.rac.utils.T.showLong(BuyActivity.this, "金额是必填项目，请输入正确金额。");
		} else if ("0".equals(moneyContent)) {
			com.nc.rac.utils.T.showLong(BuyActivity.this, "金额不能为0，请输入正确金额。");
		} else if (TextUtils.isEmpty(buyTarget)) {
			com.nc.rac.utils.T.showLong(BuyActivity.this, "收款单位是必填项目，请完整填写。");
		} else if (TextUtils.isEmpty(item_id)) {
			com.nc.rac.utils.T.showLong(BuyActivity.this, "项目是必填项目，请完整填写。");
		} else {
			flag = true;
		}
		return flag;
	}

	private void submit(boolean needRfb) {
		// A payment method is checked before field validation. The request goes to the update URL
		// with pk only when modifyPk is set.
		if (selectNum == -1) {
			Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
		} else if (checkData()) {
			JSONObject request = new JSONObject();
			String url = "/nodeBuy/saveBuyNode";
			try {
				if (!TextUtils.isEmpty(modifyPk)) {
					request.put("pk", modifyPk);
					url = "/nodeBuy/updateBuyNode";
				}
				request.put("money", buy_money.getMoney());
				// 收款单位
				request.put("buyee", buyee.getText());
				// 支付方式
				request.put("buyWay", getBuyWay());
				// 项目
				request.put("item", item.getText());
				// 日期
				request.put("buyDate", buy_date.getText().toString());
				// 备注
				request.put("note", remarks.getText().toString());
				// 标签
				JSONArray tags = new JSONArray();
				Set<String> mSet = mMap.keySet();
				for (String key : mSet) {
					UserTag selectedTag = mMap.get(key);
					JSONObject tag = new JSONObject();
					tag.put("tag", selectedTag.getTag());
					// New records send "1" for a checked tag and "2" for an unchecked one. When
					// editing with a remembered modifyTag, an unchecked tag sends "2" only if it
					// is that original tag, otherwise "0".
					if (modifyPk == null) {
						tag.put("tagops", selectedTag.isChecked() ? "1" : "2");
					} else if (modifyTag != null) {
						// 当标签取消的时候将tagops状态置为2（取消状态）
						tag.put("tagops",
								selectedTag.isChecked() ? "1"
										: selectedTag.getTag().equals(modifyTag) ? "2"
												: "0");
					} else {
						tag.put("tagops", selectedTag.isChecked() ? "1" : "2");
					}
					tags.put(tag);
				}
				request.put("tags", tags);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 处理报销信息
			Date noteDate = new Date();
			try {
				noteDate = dateFormat.parse(buy_date.getText().toString());
			} catch (Exception e) {
			}
			submit(url, request, needRfb, NODETYPE, noteDate);
		}
	}

	@Override
	public void clearData() {
		buy_money.setText("");
		buyee.clearText();
		item.clearText();
		buy_date.setText(today);
		// 支付方式根据上次选择给出默认
		if (selectNum == -1) {
			selectBuyWay(gotoSelect);
		}
		remarks.setText("");
		super.clearData();
	}

	String modifyTag;
	String jsonData = null;

	// 报销
	private void reimburse(JSONObject json) {
		JSONObject request = new JSONObject();
		try {
			JSONObject node = json.getJSONObject(NODETYPE);
			if (TextUtils.isEmpty(modifyPk)) {
				request.put("pk", node.getString("pk"));
			} else {
				request.put("pk", modifyPk);
			}
			request.put("money", node.getString("money"));
			request.put("datatype", NODETYPE);
			request.put("name", "餐饮");
			request.put("date", node.getString("buyDate"));
			request.put(
					"info",
					TextUtils.isEmpty(node.getString("note"))?"无描述内容":node.getString("note"));
			request.put("target", node.getString("buyee"));
			BillTypeUtils.showBillTypeLayer(this, new HashMap<Integer, Integer>() {
				{
					put(0, 1);
				}
			}, new ArrayList<JSONObject>() {
				{
					add(request);
				}
			}, new ArrayList<String>(), null, 1, 0, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with request code 250 are handled. The returned TeamModel fills the item
		// text and stores its pk in the view tag, and each value is applied only when it is
		// non-empty.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 250) {
			// 获取对应的名称和主键
			TeamModel model = (TeamModel) data
					.getSerializableExtra("result");
			// 调用方法进行数据字段的赋值
			if (!TextUtils.isEmpty(model.getRefname())) {
				item.setText(model.getRefname());
			}
			if (!TextUtils.isEmpty(model.getPk_ref())) {

				item.setTag(model.getPk_ref());
			}
		}
	}

}
