/*
 * Android screen for recording a phone or mobile-data spending note, or editing one, with a phone
 * number, an amount, a type, a note date, a period, remarks and tags. onCreate runs initView
 * before initEvent, because the listeners are attached to views that initView looks up. When the
 * "modify" extra holds JSON, action() copies it into the views and sets modifyPk and modifyTag,
 * which later switch submit to the update URL and change how each tag is flagged. The two grids
 * are backed by moneyStrs and typeStrs, and the selection is held in the adapters, the amount
 * field and communicate_type. submit checks these values, builds a JSON request and passes it to
 * the inherited submit together with the parsed note date.
 */
package com.nc.rac.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.rac.R;
import com.nc.rac.dao.model.UserTag;
import com.nc.rac.utils.DateUtil;
import com.nc.rac.utils.MyUtils;
import com.nc.rac.utils.RegexUtils;
import com.nc.rac.utils.ToastUtil;
import com.nc.rac.view.UltraAnimationEditText;
import com.nc.rac.view.newtags.TagGroup;
import com.nc.rac.view.wheel.WheelDateDialog;
import com.galnovex.ybz_bd.utils.CalculateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicateActivity extends NotesActivity implements View.OnClickListener {

	ScrollView communicate_display;
	TextView communicate_date;
	EditText communicate_money;
	
	UltraAnimationEditText communicate_number;
	GridView communicate_money_area;
	CommunicateAdapter moneyAdapter;
	/**
	 * Backs the amount grid; the sixth entry starts as the "其他金额" placeholder and is overwritten
	 * with a typed or loaded custom amount, so its text can change at run time.
	 */
	ArrayList<String> moneyStrs = new ArrayList<String>();
	EditText costomer_money;
	
	GridView communicate_type_area;
	CommunicateAdapter typeAdapter;
	ArrayList<String> typeStrs = new ArrayList<String>();
	/**
	 * Set only by a click on the type grid or by action(); clearData resets it to null and
	 * checkData rejects a submit while it is empty.
	 */
	String communicate_type;
	
	TagGroup my_layout;			//标签选择
	EditText remarks;
	
	Intent actionIntent;
	Date mStartDate = new Date();//开始时间
	Date mEndDate = new Date();//结束时间
	
	  
	/**
	 * Insertion-ordered tags keyed by tag text; every entry is sent in submit, and its checked
	 * flag decides the "tagops" value.
	 */
	private LinkedHashMap<String, UserTag> mMap = new LinkedHashMap<String, UserTag>();
	String jsonData = null;
	/**
	 * First tag name read from an edited record's tagContent; stays null for new notes and picks
	 * the tagops rule in submit.
	 */
	String modifyTag;
	private LinearLayout mLinTime;
	private TextView mTvStartTime;
	private TextView mTvEndTime;
	
	public static final String TAG = "通讯";
	public static final String NODETYPE = "communicate";
	public static final String NODEPK = "nodeCommunicatePk";
	
	@Override
	public int layoutResID() {
		return R.layout.activity_communicate;
	}

	@Override
	public void onCreate() {
		// Hides the bottom button area while the soft keyboard is up and shows it again when the
		// keyboard closes.
		listenerSoftInput(R.id.communicate_root, new SoftKeyBoardListener() {
			
			@Override
			public void onKeyBoardShow() {
				CommunicateActivity.this.findViewById(R.id.note_button_area).setVisibility(View.GONE);
			}
			
			@Override
			public void onKeyBoardHide() {
				CommunicateActivity.this.findViewById(R.id.note_button_area).setVisibility(View.VISIBLE);
			}
		});
		actionIntent = this.getIntent();
		jsonData = actionIntent.getStringExtra("modify");
		// Must exist before the grids draw their cells, because getView hands each focused
		// custom-amount cell to this listener.
		clearEditFocusListener = new ClearEditFocusListener();
		initView();
		initEvent();
	}
	
	private void initView(){
		initTitleBar();
		top_title.setText(getString(R.string.communicate));
		top_menu.setVisibility(View.INVISIBLE);
		top_menu.setClickable(false);
		left_menu.setBackgroundResource(R.drawable.title_left_cancel);
		mTvStartTime= ((TextView) findViewById(R.id.conmmunicate_start_time));
		mTvEndTime= ((TextView) findViewById(R.id.conmmunicate_end_time));
		mLinTime = (LinearLayout) findViewById(R.id.conmmunicate_time_lin);
		mLinTime.setOnClickListener(this);
		communicate_number = (UltraAnimationEditText) findViewById(R.id.communicate_number);
		communicate_number.setAttrbute(deviceWidth, R.drawable.icon_phone_number, "通讯号码", "", dp2px(10), dp2px(20));
		communicate_number.setTextNum();
		// Starts with the phone number held in the shared app vars; clearData restores the same
		// value.
		String phoneStr = appContext.vars.get("phone").toString();
		communicate_number.setText(phoneStr);
		focusedViews.put("phone", communicate_number);	//设置获取焦点
		
		communicate_money = (EditText) findViewById(R.id.communicate_customer);
		communicate_money_area = (GridView) findViewById(R.id.communicate_money_area);
		
		moneyStrs.add("30元");
		moneyStrs.add("50元");
		moneyStrs.add("100元");
		moneyStrs.add("200元");
		moneyStrs.add("300元");
		// Must stay at index 5: getView builds the editable cell only for position 5, and the
		// click listener skips copying text for that position.
		moneyStrs.add("其他金额");
		moneyAdapter = new CommunicateAdapter(moneyStrs);
		communicate_money_area.setAdapter(moneyAdapter);
		// Sizes the grid for three columns with 10dp spacing, so that all six amount cells show
		// without the grid scrolling.
		setGridViewHeight(communicate_money_area, null, 3, CalculateUtils.dp2px(this, 10));
		moneyAdapter.notifyDataSetChanged();
		
		communicate_type_area = (GridView) findViewById(R.id.communicate_type_area);
		typeStrs.add("移动电话");
		typeStrs.add("移动上网");
		typeAdapter = new CommunicateAdapter(typeStrs);
		communicate_type_area.setAdapter(typeAdapter);
		setGridViewHeight(communicate_type_area, null, 3, CalculateUtils.dp2px(this, 15));
		typeAdapter.notifyDataSetChanged();
		
		communicate_date = (TextView) findViewById(R.id.date);
		communicate_date.setText(today);
		
		communicate_display = (ScrollView) findViewById(R.id.communicate_display);
		initCalendar(communicate_date, communicate_display);
		
		my_layout = (TagGroup) findViewById(R.id.tags_area);
		mMap.putAll(getValidUserTag());
		my_layout.setTags(mMap);
		/**
		 * 这里控制标签是否可以添加
		 */
		userTagSize = appContext.vars.get("userTagsSize") == null ? 0 : (Integer) appContext.vars.get("userTagsSize");
		// At most 20 user tags; when 20 are already stored, the add control is hidden.
		if(userTagSize < 20){
			my_layout.setCanAppend(true);
		}else{
			my_layout.setCanAppend(false);
		}
		
		remarks = (EditText) findViewById(R.id.remarks);
		focusedViews.put("remarks", remarks);	//设置获取焦点
		
		//按钮区域
		note_button_reimburse = (TextView) findViewById(R.id.note_button_reimburse);
		note_button_camera = (ImageButton) findViewById(R.id.note_button_camera);
		note_button_submit = (TextView) findViewById(R.id.note_button_submit);
		
		// An empty extra or the literal text "null" means a new note, which gets the keyboard on
		// the phone field; otherwise the saved record is loaded and the keyboard stays closed.
		if(TextUtils.isEmpty(jsonData) || jsonData.equals("null")){
			setSoftInputState(true);
			setFocus("phone");
		}
		else {
			action(jsonData);
			setSoftInputState(false);
		}
		/**
		 * 初始化滚轮的数据
		 */
		initWheelData();
	}
	
	private void initEvent(){
		left_menu.setOnClickListener(this);
		initCalendarEvent(communicate_date, communicate_display);
		note_button_reimburse.setOnClickListener(this);
		note_button_camera.setOnClickListener(this);
		note_button_submit.setOnClickListener(this);
		
		communicate_money_area.setOnItemClickListener(new OnGridViewItemClickListener(communicate_money));
		communicate_type_area.setOnItemClickListener(new OnGridViewItemClickListener(null));
		
		my_layout.setOnTagClickListener(new TagGroup.OnTagClickListener() {
			
			@Override
			public void onTagClick(String tag, int position) {
				// Single selection: clicking the checked tag unchecks it, leaving none selected;
				// clicking any other tag checks it and unchecks every other entry.
				UserTag clickTag = mMap.get(tag);
				if (clickTag != null && clickTag.isChecked()) {// 之前选中的标签进行排斥性选择控制
					clickTag.setChecked(false);// 点击后的选中状态结果
					my_layout.setTags(mMap);
				} else {
					for (String key : mMap.keySet()) {
						if (key.equals(tag)) {// 唯一性选中的标签
							mMap.get(tag).setChecked(true);
						} else {// 多余选中标签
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
				// Counts tags already stored plus tags added on this screen, e.g. 18 stored + 2
				// added = 20 blocks a third addition.
				if (userTagSize + tempTagSize < 20) {// 当添加按钮点击后,概述解释标签已达20个则不再添加新的标签
					UserTag newTag = new UserTag();
					newTag.setTag(tag);
					newTag.setChecked(true);
					addUserTag(newTag, new AddTagSuccessListener() {
						
						@Override
						public void addTagSuccess(UserTag userTag) {
							// The new tag becomes the only checked one and is saved to the local
							// tag table after the remote add succeeds.
							for (String key : mMap.keySet()) {
								mMap.get(key).setChecked(false);
							}
							mMap.put(userTag.getTag(), userTag);
							++tempTagSize;
							my_layout.setTags(mMap);
							mTagDao.addModel(userTag);
						}
					});

				} else {
					Toast.makeText(CommunicateActivity.this, "您已经拥有20个标签，如需新增请先从标签管理界面删除部分旧标签。", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 通过modify处理进来的
	 * @param json
	 */
	private void action(String json){
		 
		// getString and getLong throw when a key is missing, and the catch below only logs, so
		// fields before the missing key stay filled and later ones keep their defaults.
		try {
			JSONObject actionData = new JSONObject(json);
			
			//获取到jsonobject值的处理
			String tempPhone = actionData.getString("phoneNumber");
			if(!TextUtils.isEmpty(tempPhone)){//获取到的phone不为空
				communicate_number.setText(tempPhone);
			}
			// Stored amounts carry no unit, so "元" is appended to match the grid text: "50"
			// becomes "50元", which is index 1.
			String moneyStr = actionData.getString("money")+"元";
			communicate_money.setText(moneyStr);
			communicate_type = actionData.getString("communicateType");
			modifyPk = actionData.getString("pk");
			communicate_date.setText(dateFormat.format(new Date(actionData.getLong("communicateDate"))));
			// These are read by initWheelData, which runs after action() in initView, so the
			// period labels show the saved range.
			mStartDate = new Date(actionData.getLong("communicateStart"));
			mEndDate = new Date(actionData.getLong("communicateEnd"));
			//修改后money来处理
			int money_index = getChildIndex(moneyStrs, moneyStr);
			// A value not among the presets, e.g. "75元", replaces the placeholder inside
			// getChildIndex and gives index 5.
			if(money_index!=-1 && moneyAdapter!=null){
				moneyAdapter.setChoose(money_index);
				moneyAdapter.notifyDataSetChanged();
			}
			//设置类型
			int type_index = getChildIndex(typeStrs, communicate_type);
			if(type_index!=-1 && typeAdapter!=null){
				typeAdapter.setChoose(type_index);
				typeAdapter.notifyDataSetChanged();
			}
			//设置备注
			remarks.setText(actionData.getString("note"));
			
			//设置标签
			String tagContent = actionData.getString("tagContent");
			if (!TextUtils.isEmpty(tagContent)) {
				// Tags are joined with a backtick; each one is put in checked, replacing any entry
				// with the same name, after every existing tag has been unchecked.
				List<String> tags = Arrays.asList(tagContent.split("`"));
				for (String key : mMap.keySet()) {
					mMap.get(key).setChecked(false);
				}
				for (int i = 0; i < tags.size(); i++) {
					UserTag newTag = new UserTag();
					newTag.setChecked(true);
					newTag.setTag(tags.get(i));
					mMap.put(tags.get(i), newTag);
					if(modifyTag==null){
						modifyTag = newTag.getTag();
					}
				}
				my_layout.setTags(mMap);
			}
			
			//加上照片
			if(!actionData.isNull("filepath")){
				// The photo path goes to the inherited handler under this screen's node type.
				String filePath  = actionData.optString("filepath","");
				actionData(filePath,"communicate");
			}
			
		} catch (Exception e) {
			Log.e("action.exception", e.toString()+":"+e.getStackTrace().toString());
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.conmmunicate_time_lin://点击时间区间
			showWheelDialog();
			break;
		case R.id.note_button_reimburse:
			submit(true);
			
			break;
		case R.id.note_button_camera: upload(); break;
		case R.id.note_button_submit:
			submit(false); break;
		case R.id.left_menu:finish();break;
		}
	}
	
	/**
	 * 初始化滚轮的数据
	 */
	private void initWheelData() {
		// Fills both period labels from the two Date fields through DateUtil; submit sends these
		// label texts, not the Date fields.
		try {
			mTvStartTime.setText(DateUtil.getFirstDay(mStartDate));
			mTvEndTime.setText(DateUtil.getLastDay(mEndDate));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 显示滚轮
	 */
	private void showWheelDialog() {
		// Closes the keyboard first so it does not cover the wheel dialog.
		MyUtils.closeSoftInput(this);
		WheelDateDialog dateDialog = new WheelDateDialog(this);
		dateDialog.show();
		dateDialog.setOnConfirmClickListener(new WheelDateDialog.OnConfirmClickListener() {

			@Override
			public void onConfrim(Date startDate, Date endDate) {
				try {
					// Only the labels change; mStartDate and mEndDate keep their old values.
					mTvStartTime.setText(DateUtil.getStringByFormat(startDate.getTime(), "yyyy-MM-dd"));
					mTvEndTime.setText(DateUtil.getStringByFormat(endDate.getTime(), "yyyy-MM-dd"));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}
	 
	/**
	 * Tests run in order, and only the first failure shows a toast; true is returned only when the
	 * amount, type and a valid mobile number are all present.
	 */
	private boolean checkData() {
		if(TextUtils.isEmpty(communicate_money.getText().toString())){
			ToastUtil.showToast(this, "您还没有选择或填写金额");
		}
		else if(TextUtils.isEmpty(communicate_type)){
			ToastUtil.showToast(this, "您还没有选择通讯类型");
		}			
		else if (TextUtils.isEmpty(communicate_number.getText().toString())) {
			ToastUtil.showToast(this, "您还没有填写手机号");
		} else if (!RegexUtils.isMobileNumber(communicate_number.getText().toString())) {
			ToastUtil.showToast(this, "您手机号不规范");
		} else {
			return true;
		}
		return false;
	}
	
	private void submit(boolean isReimburse) {
		if (checkData()) {
			// Save endpoint for new notes; a non-empty modifyPk adds the pk and switches to the
			// update endpoint.
			String url = "/nodeCommunicate/saveCommunicateNode";
			JSONObject request = new JSONObject();
			try {
				if(!TextUtils.isEmpty(modifyPk)){
					request.put("pk", modifyPk);
					url = "/nodeCommunicate/updateCommunicateNode";
				}
				// Strips the unit from the grid text: "200元" is sent as "200".
				request.put("money", communicate_money.getText().toString().replaceAll("元", ""));
				request.put("phoneNumber", communicate_number.getText());
				request.put("communicateType", communicate_type);
				request.put("communicateStart", mTvStartTime.getText().toString());
				request.put("communicateEnd", mTvEndTime.getText().toString());
				request.put("communicateDate", communicate_date.getText().toString());
				request.put("note", remarks.getText().toString());
				JSONArray tags = new JSONArray();
				Set<String> mSet = mMap.keySet();
				for (String key : mSet) {
					UserTag selectedTag = mMap.get(key);
					JSONObject tag = new JSONObject();
					tag.put("tag", selectedTag.getTag());
					// Checked tags are always sent as "1". When editing with an original tag, an
					// unchecked tag is "2" if it is that original and "0" otherwise; e.g. original
					// A, user picks B: A→"2", B→"1", C→"0".
					if (modifyPk == null) {// 添加新的消费
						tag.put("tagops", selectedTag.isChecked() ? "1" : "2");
					} else if (modifyTag != null) {// 修改消费中修改了标签
						tag.put("tagops", selectedTag.isChecked() ? "1" : (selectedTag.getTag().equals(modifyTag) ? "2" : "0"));
					} else {// 修改的消费未修改标签,重新加入消费及概述视为新标签
						tag.put("tagops", selectedTag.isChecked() ? "1" : "2");
					}
					tags.put(tag);
				}
				request.put("tags", tags);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Date noteDate = new Date();
			// If the date label cannot be parsed, noteDate stays as the current time.
			try {
				noteDate = dateFormat.parse(communicate_date.getText().toString());
			} catch (Exception e) {
			}
			submit(url, request, isReimburse, NODETYPE, noteDate);
		}
	}
	
	@Override
	public void clearData(){
		communicate_number.setText(appContext.vars.get("phone").toString());
		communicate_money.setText("");
		communicate_date.setText(today);
		moneyAdapter.setChoose(-1);
		moneyAdapter.notifyDataSetChanged();
		typeAdapter.setChoose(-1);
		typeAdapter.notifyDataSetChanged();
		communicate_type = null;
		remarks.setText("");
		super.clearData();
	}
	
	/**
	 * choose is the highlighted position (-1 for none) and lastChoose the one before it; showEdit
	 * is true while the custom amount cell has focus and makes item clicks be ignored.
	 */
	private class CommunicateAdapter extends BaseAdapter{
		ArrayList<String> datas = null;
		int choose = -1;
		int lastChoose = -1;
		boolean showEdit = false;
		CommunicateAdapter adapter;
		ArrayList<View> otherMoneys = new ArrayList<View>();
		public CommunicateAdapter(ArrayList<String> datas){
			if(datas!=null)
				this.datas = datas;
			else
				this.datas = new ArrayList<String>();
			this.adapter = this;
		}
		/**
		 * Ends with lastChoose holding the previous choose: choosing 1 and then 3 leaves
		 * lastChoose 1, choose 3.
		 */
		public void setChoose(int choose){
			//记录下上次选择的item
			if(lastChoose!=this.choose)
				lastChoose = this.choose;
			this.choose = choose;
		}
		public void setShowEdit(boolean showEdit){
			this.showEdit = showEdit;
		}
		/**
		 * Restores the previous selection unless there was none.
		 */
		public void setLastChoose(){
			if(lastChoose!=-1)
				this.choose = lastChoose;
		}
		@Override
		public int getCount() {
			return datas.size();
		}
		@Override
		public Object getItem(int index) {
			Object o = null;
			// An index out of range returns null instead of throwing.
			try{
				o = datas.get(index);
			}catch(Exception e){}
			return o;
		}
		@Override
		public long getItemId(int index) {
			return index;
		}
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// convertView is ignored, so every redraw inflates a new view, and for position 5 a
			// new EditText with fresh listeners.
			View listItem = getLayoutInflater().inflate(R.layout.item_communicate_text, null);
			if(index == 5){
				listItem = getLayoutInflater().inflate(R.layout.item_communicate_edit, null);
				
				listItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// On focus: block grid clicks, make touches on the scroll view or either
						// grid clear this cell's focus, and turn "其他金额" into empty text or "88元"
						// into "88" for editing.
						EditText et = (EditText) v;
						if (hasFocus) {
							adapter.setShowEdit(true);
							
							// The focused edit cell is the one to clear; each inflation of
							// position 5 makes a new EditText.
							clearEditFocusListener.setEt(et);
							
							communicate_display.setOnTouchListener(clearEditFocusListener);
							communicate_money_area.setOnTouchListener(clearEditFocusListener);
							communicate_type_area.setOnTouchListener(clearEditFocusListener);
							
							if (et.getText().toString().equals("其他金额")) {
								et.setText("");
							} else {
								et.setText(et.getText().toString().replaceAll("元", ""));
								et.setSelection(et.getText().length());
							}
						} else {
							// On blur: empty text restores the placeholder and clears the amount;
							// otherwise "88" becomes "88元", is copied to the amount field,
							// replaces the last moneyStrs entry and selects position 5.
							adapter.setShowEdit(false);
							if (et.getText().toString().equals("")) {
								et.setText("其他金额");
								communicate_money.setText("");
							} else {
								et.setText(et.getText() + "元");
								communicate_money.setText(et.getText());
								moneyStrs.remove(moneyStrs.size() - 1);
								moneyStrs.add("" + et.getText());
								adapter.setChoose(5);
								
							}
							adapter.notifyDataSetChanged();
						}
					}
				});
				costomer_money = (EditText) listItem;
				costomer_money.addTextChangedListener(new TextWatcher() {
					private CharSequence temp; // 监听前的文本
					private int editStart; // 光标开始位置
					private int editEnd; // 光标结束位置	
					@Override
					public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

						temp = s;
					}

					@Override
					public void afterTextChanged(Editable s) {
						editStart = costomer_money.getSelectionStart();
						editEnd = costomer_money.getSelectionEnd();
						// 数字加小数的输入类型
						if(costomer_money.getInputType() == 8194){
							String text = s.toString();
							// With no dot, more than seven digits is refused: the character before
							// the cursor is removed (the last one when the cursor is at 0), e.g.
							// "12345678" → "1234567". setText triggers this watcher again.
							if(text != null && !text.contains(".") && text.length() > 7){
								if (editStart != 0 && editEnd != 0) {
									s.delete(editStart - 1, editEnd);
								}else{
									s.delete(text.length() - 1, text.length());
								}
								text = s.toString();
								ToastUtil.showToast(context, "输入的金额超过限制，请不要输入过大的金额。");
								costomer_money.setText(text);
								costomer_money.setSelection(costomer_money.length());
							}else if(text != null && text.contains(".")){
								// The dot may sit at index 7 at most, and at most two decimals are
								// kept: "12.345" gives temp2 ".345", cut to ".34", giving "12.34".
								String temp1 = text.substring(0, text.lastIndexOf("."));
								String temp2 = text.substring(text.lastIndexOf("."));
								if(text.indexOf(".") > 7){									
									s.delete(editStart - 1, editEnd);
									text = s.toString();
									ToastUtil.showToast(context, "输入的金额超过限制，请不要输入过大的金额。");
									costomer_money.setText(text);
									costomer_money.setSelection(costomer_money.length());
								}
								if(temp2.length() > 3){
									temp2 = temp2.substring(0, 3);
									text = temp1 + temp2;
									costomer_money.setText(text);
									costomer_money.setSelection(costomer_money.length());
								}
							}
						}
					}

					@Override
					public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
						
					}
				});
			}
			((TextView)listItem).setText(datas.get(index));
			
			//决定了要显示多少个一行。
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams((CalculateUtils.getDeviceWidth(CommunicateActivity.this)- CalculateUtils.dp2px(CommunicateActivity.this, 60))/3,CalculateUtils.dp2px(CommunicateActivity.this, 30));
			// Width is (screen width - 60dp) / 3 and height 30dp, so each row holds three cells.
			listItem.setLayoutParams(layoutParams);
			listItem.setBackgroundResource((choose==index)?R.drawable.tag_choose_bg:R.drawable.tag_normal_bg);
			// Collects cell views only until the list is as long as the data.
			if(otherMoneys.size()!=datas.size())
				otherMoneys.add(listItem);
			
			return listItem;
		}
	}
	ClearEditFocusListener clearEditFocusListener;
	/**
	 * Used as a touch listener on the scroll view and both grids: it clears focus on the stored
	 * cell, which fires the blur handling in getView, and returns false so the touch still reaches
	 * its view.
	 */
	private class ClearEditFocusListener implements View.OnTouchListener{
		EditText et;
		
		public ClearEditFocusListener(){
		}
		
		public void setEt(EditText et){
			
			this.et = et;
			
		}
		
		public EditText getEt(){
			return this.et;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(et!=null)
				et.clearFocus();
			return false;
		}
	}
	
	/**
	 * With a target view it serves the amount grid and copies the clicked text into the amount
	 * field; with null it serves the type grid and stores the text in communicate_type.
	 */
	private class OnGridViewItemClickListener implements AdapterView.OnItemClickListener {
		TextView showView;

		OnGridViewItemClickListener(TextView textView){
			showView = textView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				CommunicateAdapter communicateAdapter = (CommunicateAdapter) parent.getAdapter();
				// Clicks are ignored while the custom amount cell is being edited, so selection
				// and text do not change under the keyboard.
				if(!communicateAdapter.showEdit){
					communicateAdapter.setChoose(position);
					communicateAdapter.notifyDataSetChanged();
					
					if(showView!=null){
						// Position 5 is skipped, because its own blur handler writes the amount.
						if(position != 5)
							showView.setText(((TextView)view).getText());
					}else
						communicate_type = ((TextView)view).getText().toString();
				}
			}catch(NullPointerException e) {
				Log.e("多次点击就会崩溃", e.toString());
			}
		}
	}
	
	/**
	 * 获取到值所在的position,
	 * @param datas 字符串数组
	 * @param value 找到的值
	 * @return 所在位置，找不到时为-1
	 */
	private int getChildIndex(ArrayList<String> datas, String value) {
		//判断是否为空
		if (datas == null || TextUtils.isEmpty(value))
			return -1;
		//检查是否相等
		for (int i = 0; i < datas.size(); i++) {
			Log.e(value, datas.get(i));
			// An exact match returns its index. Reaching "其他金额" first swaps it for the value at
			// the end of the list and returns the placeholder's index, e.g. "75元" leaves moneyStrs
			// ending in "75元" and returns 5; this only works while the placeholder is the last
			// entry.
			if (datas.get(i).equals(value))
				return i;
			//判断是否为其他金额
			//当为其他金额的时候，把找到的value添加在list的后面，返回其他金额的位置.
			else if(datas.get(i).equals("其他金额")){
				if(!value.equals("其他金额")){
					datas.remove(i);
					datas.add(value);
				}
				return i;
			}
		}
		return -1;
	}
}
