/*
 * Records a meal expense (amount, catering company, number of diners, date, tags and a note) and
 * sends it to the server as a new or updated record. onCreate hides the bottom button area while
 * the soft keyboard is open and reads the "modify" extra; initView then builds the fields and, in
 * edit mode, fills them through action before initEvent attaches the handlers. mMap holds the
 * user's tags in insertion order, each with a checked flag, and is shared by action, the tag click
 * and tag add handlers, and submit. submit runs checkData first, then builds the JSON request and
 * hands it to the inherited submit with a save or update URL.
 */
package com.nc.rac.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.rac.R;
import com.nc.rac.dao.model.UserTag;
import com.nc.rac.utils.T;
import com.nc.rac.view.MoneyEditText;
import com.nc.rac.view.UltraAnimationEditText;
import com.nc.rac.view.newtags.TagGroup;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 餐饮
 *
 */
public class EatingActivity extends NotesActivity implements View.OnClickListener {
	public static final String NODEPK = "nodeEatingPk";// 消息单实体
	/**
	 * Passed to the inherited submit as the record type.
	 */
	public static final String NODETYPE = "eating";// 消息类型
	public static final String TAG = "餐饮";

	ScrollView eating_display;// 容器
	MoneyEditText eating_money;// 餐饮金额
	UltraAnimationEditText catering;// 餐饮公司
	UltraAnimationEditText person;// 用餐人数

	TextView eating_date;// 日期

	TagGroup my_layout;// 标签

	EditText remarks;// 备注

	Intent actionIntent;
	// 保存当前选择的标签
	private LinkedHashMap<String, UserTag> mMap = new LinkedHashMap<String, UserTag>();

	/**
	 * Copied from deviceWidth and passed to each UltraAnimationEditText as its width.
	 */
	int dWidth;
	int dHeight;

	/**
	 * First tag of the record being edited; submit uses it to send a delete operation when that
	 * tag ends up unchecked.
	 */
	String modifyTag;
	String jsonData = null;
	
	@Override
	public int layoutResID() {
		return R.layout.activity_eating;
	}

	@Override
	public void onCreate() {
		listenerSoftInput(R.id.eating_root,
				new SoftKeyBoardListener() {
					@Override
					public void onKeyBoardShow() {
						findViewById(R.id.note_button_area).setVisibility(
								View.GONE);
					}

					@Override
					public void onKeyBoardHide() {
						findViewById(R.id.note_button_area).setVisibility(
								View.VISIBLE);
					}
				});
		actionIntent = getIntent();
		// A missing extra, an empty one or the literal text "null" means a new record; anything
		// else is parsed as the record to edit.
		jsonData = actionIntent.getStringExtra("modify");
		initView();
		initEvent();
	}

	public void initView() {
		this.dWidth = deviceWidth;
		this.dHeight = deviceHeight;
		// 初始化titleBar
		initTitleBar();
		// 标题
		top_title.setText("餐饮");
		// 右边按钮
		top_menu.setVisibility(View.INVISIBLE);
		top_menu.setClickable(false);
		// 返回图标
		left_menu.setBackgroundResource(R.drawable.title_left_cancel);

		// 餐饮金额
		eating_money = (MoneyEditText) findViewById(R.id.eating_money);
		// Uses the default locale's currency symbol, so under a US locale the hint reads "$ 0.00".
		eating_money.setHint(NumberFormat.getCurrencyInstance().getCurrency()
				.getSymbol()
				+ " 0.00");
		// The keys given to focusedViews are the names passed to setFocus, as with "money" below.
		focusedViews.put("money", eating_money);
		// 餐饮公司
		catering = (UltraAnimationEditText) findViewById(R.id.catering_edit);
		catering.setAttrbute(dWidth, R.drawable.icon_eating, "餐饮公司", "",
				dp2px(10), dp2px(20));
		focusedViews.put("company",catering);
		// 用餐人数
		person = (UltraAnimationEditText) findViewById(R.id.person_edit);
		person.setAttrbute(dWidth, R.drawable.icon_person_number, "用餐人数", "",
				dp2px(10), dp2px(20));
		person.setTextNum();
		focusedViews.put("num",person);
		
		// 选择日期
		eating_date = (TextView) findViewById(R.id.date);
		eating_date.setText(today);
		eating_display = (ScrollView) findViewById(R.id.eating_display);

		eating_display.setVerticalScrollBarEnabled(false);

		initCalendar(eating_date, eating_display);

		// 标签
		my_layout = (TagGroup) findViewById(R.id.tags_area);
		mMap.putAll(getValidUserTag());
		my_layout.setTags(mMap);

		// Defaults to 0 when the shared vars hold no tag count.
		userTagSize = appContext.vars.get("userTagsSize") == null ? 0
				: (Integer) appContext.vars.get("userTagsSize");

		// New tags can be typed only while the user has fewer than 20; the add listener checks
		// again with tags added on this screen included.
		if (userTagSize < 20) {
			my_layout.setCanAppend(true);
		} else {
			my_layout.setCanAppend(false);
		}
		// 备注
		remarks = (EditText) findViewById(R.id.remarks);

		focusedViews.put("remarks", remarks);
		
		// 底部按钮
		note_button_reimburse = (TextView) findViewById(R.id.note_button_reimburse);
		note_button_camera = (ImageButton) findViewById(R.id.note_button_camera);
		note_button_submit = (TextView) findViewById(R.id.note_button_submit);

		if(!TextUtils.isEmpty(jsonData)&&!jsonData.equals("null")){//如果是编辑
			action(jsonData);
			setSoftInputState(false);//设置软键盘关闭
		}else{//如果不是编辑
			setSoftInputState(true);//设置软键盘打开
			setFocus("money");
		}
		
	}

	/**
	 * getString throws when a key is absent, and the catch below then ends the fill, so fields
	 * after the missing key keep their defaults; the order of these steps decides which fields
	 * still get filled.
	 */
	public void action(String json) {
		try {
			JSONObject actionData = new JSONObject(json);
			eating_money.setText(actionData.getString("money"));
			modifyPk = actionData.getString("pk");
			eating_date.setText(dateFormat
					.format(new Date(actionData.getLong("eatingDate"))));
			// A JSON null or an all-blank company leaves the company field untouched.
			String companyStr = actionData.isNull("company")?"":(actionData.optString("company", "")).trim();
		
			if(!TextUtils.isEmpty(companyStr)){
				catering.setText(companyStr);
			}
			person.setText(actionData.getString("personNum"));
			remarks.setText(actionData.getString("note"));
			String tagContent = actionData.getString("tagContent");
			if (!TextUtils.isEmpty(tagContent)) {
				// Tags are separated by a backtick, so "lunch`team" gives two tags, both checked,
				// while every tag already in the map is unchecked first; putting an existing key
				// replaces its UserTag but keeps its place in the LinkedHashMap.
				List<String> tags = Arrays.asList(tagContent.split("`"));
				for (String key : mMap.keySet()) {
					mMap.get(key).setChecked(false);
				}
				for (int i = 0; i < tags.size(); i++) {
					UserTag newTag = new UserTag();
					newTag.setChecked(true);
					newTag.setTag(tags.get(i));
					mMap.put(tags.get(i), newTag);
					// Only the first tag in tagContent is kept as modifyTag.
					if (modifyTag == null) {
						modifyTag = newTag.getTag();
					}
				}
				my_layout.setTags(mMap);
			}
			// A record with an attached file hands its path to the inherited actionData along with
			// the record type.
			if (!actionData.isNull("filepath")) {
				String filePath = actionData.optString("filepath", "");
				actionData(filePath,"eating");
			}
		} catch (Exception e) {
			
	}
	}

	public void initEvent() {
		left_menu.setOnClickListener(this);
		initCalendarEvent(eating_date, eating_display);
		note_button_reimburse.setOnClickListener(this);
		note_button_camera.setOnClickListener(this);
		note_button_submit.setOnClickListener(this);
		my_layout.setOnTagClickListener(new TagGroup.OnTagClickListener() {
			@Override
			public void onTagClick(String tag, int position) {
				// 得到点击的标签
				UserTag clickTag = mMap.get(tag);

				// Clicking a checked tag unchecks it; clicking any other tag checks it and
				// unchecks all the rest, so a click leaves at most one tag checked.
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
				// 处理增加标签事件

				if (userTagSize + tempTagSize < 20) {
					UserTag newTag = new UserTag();
					newTag.setTag(tag);
					newTag.setChecked(true);

					// The map changes only in the success callback: all tags are unchecked, the
					// new tag is appended as the checked one, the session count goes up and the
					// tag is stored through mTagDao.
					addUserTag(newTag, new AddTagSuccessListener() {

						@Override
						public void addTagSuccess(UserTag userTag) {
							for (String key : mMap.keySet()) {
								mMap.get(key).setChecked(false);
							}
							mMap.put(userTag.getTag(), userTag);
							tempTagSize++;
							my_layout.setTags(mMap);
							mTagDao.addModel(userTag);
						}
					});
				} else {
					Toast.makeText(EatingActivity.this,
							"您已经拥有20个标签，如需新增请先从标签管理界面删除部分旧标签。",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both buttons run the same submit; the reimburse button passes true and the submit button
		// passes false.
		switch (v.getId()) {
		case R.id.note_button_reimburse:
			submit(true);
			break;
		case R.id.note_button_camera:
			upload();
			break;
		case R.id.note_button_submit:
			submit(false);
			break;
		case R.id.left_menu:
			finish();
		default:
			break;
		}
	}

	/**
	 * 校验输入数据，金额或用餐人数不合法时返回false
	 * @return
	 */
	private boolean checkData() {
		boolean isOK = true;
		// The checks run in order and only the first failure shows a message: amount present,
		// amount not "0", then diners. Each diners failure resets the field to "1"; for example
		// "0" fails the <= 0 test and "abc" throws NumberFormatException, and both end with "1"
		// and a false result.
		if (TextUtils.isEmpty(eating_money.getMoney())) {
			T.showLong(this, "金额是必填项目，请输入正确金额。");
			isOK =  false;
		} else if ("0".equals(eating_money.getMoney())) {
			T.showLong(this, "金额不能为0，请输入正确金额。");
			isOK =  false;
		} else if (TextUtils.isEmpty(person.getText())) {
			person.setText("1");
			T.showLong(this, "用餐人数至少为1，请输入正确用餐人数。");
			isOK =  false;
		} else {
			try {
				if (Integer.valueOf(person.getText()) <= 0) {
					person.setText("1");
					isOK =  false;
					T.showLong(this, "用餐人数至少为1，请输入正确用餐人数。");
				}
			} catch (Exception e) {
				person.setText("1");
				T.showLong(this, "用餐人数至少为1，请输入正确用餐人数。");
				isOK =  false;
			}
		}
		
		return isOK;
	}

	/**
	 * 保存数据
	 */
	private void submit(boolean isReimburse) {
		if (checkData()) {
			JSONObject request = new JSONObject();
			// Switches to the update URL and sends the pk whenever an existing record is being
			// edited.
			String url = "/nodeEating/saveEatingNode";
			try {
				if (!TextUtils.isEmpty(modifyPk)) {
					request.put("pk",modifyPk);
					url = "/nodeEating/updateEatingNode";
				}
				request.put("money", eating_money.getMoney());
				request.put("company", catering.getText());
				request.put("personNum", person.getText());
				// The date is sent as the text shown in the date field.
				request.put("eatingDate", eating_date.getText().toString());
				request.put("note", remarks.getText().toString());
				JSONArray tags = new JSONArray();

				Set<String> mSet = mMap.keySet();
				UserTag selectedTag;
				JSONObject tag;
				// Every tag in the map is sent with an operation. For a new record, checked is "1"
				// and unchecked is "2". When editing with modifyTag set, checked is "1", the
				// original tag when unchecked is "2" and any other unchecked tag is "0"; editing a
				// record tagged "lunch" and picking "team" sends team "1", lunch "2" and the rest
				// "0".
				for (String key : mSet) {
					selectedTag = mMap.get(key);
					tag = new JSONObject();
					tag.put("tag", selectedTag.getTag());
					if (modifyPk == null) {
						// 添加动作 1：添加 ；2：删除
						tag.put("tagops", selectedTag.isChecked() ? "1" : "2");
					} else {
						if (modifyTag != null) {
							tag.put("tagops", selectedTag.isChecked() ? "1"
									: (selectedTag.getTag().equals(modifyTag) ? "2"
											: "0"));
						} else {
							// 添加动作 1：添加 ；2：删除
							tag.put("tagops", selectedTag.isChecked() ? "1"
									: "2");
						}
					}
					tags.put(tag);
				}

				request.put("tags", tags);
			} catch (JSONException e) {
				// The request is still sent with the fields put before the exception.
				e.printStackTrace();
			}
			// Falls back to the current time when the date text cannot be parsed.
			Date noteDate = new Date();
			try {
				noteDate = dateFormat.parse(eating_date.getText().toString());
			} catch (Exception e) {
			}
			submit(url, request, isReimburse, NODETYPE,noteDate);
		}
	}

	/**
	 * Resets each field, the date back to today, before the inherited clearData runs.
	 */
	@Override
	public void clearData() {
		
		eating_money.setText("");// 餐饮金额
		catering.clearText();// 餐饮公司
		person.clearText();// 用餐人数
		eating_date.setText(today);// 用餐日期
		remarks.setText("");// 备注
		
		super.clearData();
	}
}
