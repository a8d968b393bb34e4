/*
 * Screen for entering or editing one hotel-stay expense record: amount, hotel, city, check-in and
 * check-out dates, invoice type with VAT fields, remarks and tags. onCreate reads an optional
 * "modify" JSON extra before initView binds the views; when the extra holds data, action fills the
 * form from it and keeps the record's pk in modifyPk, otherwise the keyboard opens on the amount.
 * initEvent wires the listeners: amount and tax-rate edits recompute the tax split in
 * showTaxField, the calendar's accept button sets and orders the dates and recounts nights, and
 * tag taps edit the checked flags in mMap. Both submit buttons run checkData, build a JSON request
 * whose URL is save or update depending on modifyPk, and hand it to the inherited submit.
 */
package com.nc.rac.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.rac.R;
import com.nc.rac.adapter.InvoiceTypeAdapter;
import com.nc.rac.dao.model.UserTag;
import com.nc.rac.utils.BillTypeUtils;
import com.nc.rac.utils.MyUtils;
import com.nc.rac.utils.T;
import com.nc.rac.utils.ToastUtil;
import com.nc.rac.view.MoneyEditText;
import com.nc.rac.view.UltraAnimationEditText;
import com.nc.rac.view.newtags.TagGroup;
import com.galnovex.ybz_bd.utils.CalculateUtils;

import java.text.ParseException;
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
 * 住宿界面
 */
public class HotelActivity extends NotesActivity implements View.OnClickListener {
	
	public static final String TAG = "住宿";
	
	/**单据主键**/
	public static final String NODEPK = "nodeHotelPk";
	/**单据类型**/
	public static final String NODETYPE = "hotel";
	
	/**当前屏幕宽高 **/
	int dWidth, dHeight;
	
	/** 主节点界面滚动面板 **/
	ScrollView hotel_display;
	
	/** 住宿费用 **/
	MoneyEditText hotel_money;

	/** 酒店名称 **/
	UltraAnimationEditText hotel_name;
	
	/** 住宿城市 **/
	TextView hotel_city;
	
	/** 当前日历关联的日期控件 **/
	TextView hotel_date;
	
	/** 住宿开始时间 **/
	TextView hotel_date_start;
	
	/** 住宿结束时间  **/
	TextView hotel_date_end;
	
	/** 住宿晚数 **/
	TextView hotel_nights;

	/** 发票类型 **/
	GridView invoiceType;
	/** 发票类型适配器 **/
	InvoiceTypeAdapter typeAdapter;
	
	/** 增值税填写区域 **/
	LinearLayout vatArea;
	
	/** 税率 **/
	UltraAnimationEditText taxrate;
	
	/** 含税税费区域 **/
	LinearLayout includtaxArea;
	
	/** 含税税费 **/
	EditText includtax;
	
	/** 去税税费区域 **/
	LinearLayout nottaxArea;
	
	/** 去税税费 **/
	EditText nottax;
	
	/** 发票号 **/
	UltraAnimationEditText invoicenum;
	
	/**备注**/
	EditText remarks;
	
	/** 标签区域 **/
	TagGroup my_layout;
	
	/**
	 * Tags keyed by their text, each carrying a checked flag; the LinkedHashMap keeps insertion
	 * order, so TagGroup displays and submit sends tags in the same order.
	 */
	private LinkedHashMap<String, UserTag> mMap = new LinkedHashMap<String, UserTag>();
	
	/**
	 * Index into typeStrs, set directly from the grid position: 0 is an ordinary invoice, 1 a VAT
	 * invoice. Only 1 shows vatArea, adds tax-rate and invoice-number checks, and sends those
	 * fields; the value goes to the server as "demo1".
	 */
	int invoiceChoose = 0;
	// 发票类型名称
	ArrayList<String> typeStrs = new ArrayList<String>();
	
	Intent actionIntent;
	/**
	 * Record JSON passed in the "modify" extra; null, empty or the literal text "null" all mean a
	 * new record.
	 */
	String jsonData=null;
	
	/**修改前的标签**/
	String modifyTag;

	@Override
	public int layoutResID() {
		return R.layout.activity_hotel;
	}

	@Override
	public void onCreate() {
		// 设置软键盘监听事件
		listenerSoftInput(R.id.hotel_root, new SoftKeyBoardListener() {
			@Override
			public void onKeyBoardShow() {
				// The bottom button bar is hidden while the soft keyboard is up and shown again
				// when it closes.
				findViewById(R.id.note_button_area).setVisibility(View.GONE);
			}
			@Override
			public void onKeyBoardHide() {
				findViewById(R.id.note_button_area).setVisibility(View.VISIBLE);
			}
		});
		actionIntent =  getIntent();
		jsonData = actionIntent.getStringExtra("modify");
		// jsonData must already be read here, because initView chooses between edit mode and new
		// mode from it.
		initView();
		initEvent();
	}

	/**
	 * 界面初始化相关设置
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		// 当前界面屏幕宽度 高度确认
		dWidth = deviceWidth;
		dHeight = deviceHeight;
		initTitleBar();
		top_title.setText("住宿");
		top_menu.setVisibility(View.INVISIBLE);
		top_menu.setClickable(false);
		left_menu.setBackgroundResource(R.drawable.title_left_cancel);
		
		hotel_display = (ScrollView) findViewById(R.id.hotel_display);
		hotel_money = (MoneyEditText) findViewById(R.id.hotel_money);
		hotel_money.setHint("0.00");
		focusedViews.put("money", hotel_money);
		
		hotel_name = (UltraAnimationEditText) findViewById(R.id.hotel_name);
		hotel_name.setAttrbute(dWidth, R.drawable.type_icon_hotel, "入住酒店", "", dp2px(10), dp2px(20));
		focusedViews.put("hotel", hotel_name);
		
		hotel_city = (TextView) findViewById(R.id.hotel_city);
		
		hotel_date_start = (TextView) findViewById(R.id.hotel_date_start);
		hotel_date_end = (TextView) findViewById(R.id.hotel_date_end);
		hotel_nights = (TextView) findViewById(R.id.hotel_nights);
		
		hotel_date_start.setText(today);
		hotel_date_end.setText(tomorrow);
		
		// The calendar starts out bound to the check-in view; the rejection path in onClick
		// rebinds it the same way before reopening the popup.
		hotel_date = hotel_date_start;
		initCalendar(hotel_date,hotel_display);
		
		invoiceType = (GridView) findViewById(R.id.invoice_type_area);
		typeStrs.add("普通发票");
		typeStrs.add("增值税发票");
		typeAdapter = new InvoiceTypeAdapter(this, typeStrs);
		invoiceType.setAdapter(typeAdapter);
		setGridViewHeight(invoiceType, null, 2, CalculateUtils.dp2px(this, 15));
		typeAdapter.setChoose(invoiceChoose);
		typeAdapter.notifyDataSetChanged();
		
		vatArea = (LinearLayout) findViewById(R.id.vat_area);
		// invoiceChoose is still 0 at this point, so the VAT area starts hidden; action or a grid
		// tap may show it later.
		if (invoiceChoose == 1) {
			vatArea.setVisibility(View.VISIBLE);
		} else {
			vatArea.setVisibility(View.GONE);
		}
		
		taxrate = (UltraAnimationEditText) findViewById(R.id.taxrate);
		taxrate.setAttrbute(deviceWidth - dp2px(20), R.drawable.icon_tax_rate, "税率", "", dp2px(10), dp2px(20));
		taxrate.setTextDecimal();
		
		includtaxArea = (LinearLayout) findViewById(R.id.includtax_area);
		includtax = (EditText) findViewById(R.id.includtax);
		
		nottaxArea = (LinearLayout) findViewById(R.id.nottax_area);
		nottax = (EditText) findViewById(R.id.nottax);
		
		invoicenum = (UltraAnimationEditText) findViewById(R.id.invoicenum);
		invoicenum.setAttrbute(deviceWidth, R.drawable.icon_invoice, "请输入发票号码", "", dp2px(10), dp2px(20));
		
		my_layout = (TagGroup) findViewById(R.id.tags_area);
		// Saved user tags are loaded before action runs, so a loaded record's tags can uncheck
		// them and merge into the same map.
		mMap.putAll(getValidUserTag());
		my_layout.setTags(mMap);
		
		// 获取当前用户已经拥有的标签数目
		userTagSize = appContext.vars.get("userTagsSize") == null ? 0 : (Integer)appContext.vars.get("userTagsSize");
		// At 20 or more existing tags the add entry is disabled; the add listener enforces the
		// same 20 limit, also counting tags added on this screen.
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
		// Edit mode keeps the keyboard closed; new mode opens it and focuses the amount field.
		if (!TextUtils.isEmpty(jsonData)&&!jsonData.equals("null")) {
			action(jsonData);
			setSoftInputState(false);
		}
		else
		{
			setSoftInputState(true);
			setFocus("money");
		}
		
	}
	
	/**
	 * Fills the form from a saved record. getString throws JSONException when a key is missing;
	 * the outer catch then silently stops, leaving every later field at its default, so the order
	 * of steps decides what still gets filled.
	 */
	private void action(String json)
	{
		JSONObject actionData;
		try {
			actionData = new JSONObject(json);
			
			hotel_money.setText(actionData.getString("money"));
			
			modifyPk = actionData.getString("pk");
			
			
			// Dates arrive as epoch milliseconds and are shown through dateFormat; both must be
			// set before countNights reads them back.
			hotel_date_start.setText(dateFormat.format(new Date(actionData.getLong("startDate"))));
			hotel_date_end.setText(dateFormat.format(new Date(actionData.getLong("endDate"))));
			
			countNights();
			
			hotel_name.setText(actionData.getString("hotel"));
			
			// 发票有如下可能：未填、增值税、普通发票
			String invoiceChooseStr = actionData.optString("demo1");
			
			try {
				// optString gives "" for a missing key, so parseInt throws before invoiceChoose is
				// assigned; it keeps its earlier value while the catch below shows the
				// ordinary-invoice state and clears the VAT fields.
				invoiceChoose = Integer.parseInt(invoiceChooseStr);
				
				typeAdapter.setChoose(invoiceChoose);
				typeAdapter.notifyDataSetChanged();
				
				if (invoiceChoose == 1) { // 显示增值税发票的填写区域
					vatArea.setVisibility(View.VISIBLE);
					
					// The rate is stored as a fraction and shown as a percent, e.g. 0.5 becomes
					// "50.0".
					taxrate.setText(actionData.optDouble("taxrate") * 100 + "");
					includtax.setText(actionData.optString("includtax"));
					nottax.setText(actionData.optString("nottax"));
					invoicenum.setText(actionData.optString("invoicenum"));
				} else {
					vatArea.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				typeAdapter.setChoose(0);
				typeAdapter.notifyDataSetChanged();
				
				vatArea.setVisibility(View.GONE);
				taxrate.clearText();
				includtax.setText("");
				nottax.setText("");
				invoicenum.clearText();
			}
			
			hotel_city.setText(actionData.getString("city"));
			
			remarks.setText(actionData.getString("note"));
			
			String tagContent = actionData.getString("tagContent");
			if (!TextUtils.isEmpty(tagContent)) {
				// tagContent is a backtick-separated list, e.g. "a`b" yields tags a and b. All
				// existing tags are unchecked first; then each listed tag is put as a new checked
				// UserTag, replacing any entry with the same text, so only the record's tags end
				// up selected.
				List<String> tags =  Arrays.asList(tagContent.split("`"));
				
				for (String key : mMap.keySet()) {
					UserTag userTag = mMap.get(key);
					userTag.setChecked(false);
				}
				
				for (int i = 0; i < tags.size(); i++) {
					UserTag newTag = new UserTag();
					newTag.setChecked(true);
					newTag.setTag(tags.get(i));
					mMap.put(tags.get(i), newTag);
					
					// Only the record's first tag is remembered; submit later reports it with its
					// own code if the user unchecks it.
					if (modifyTag == null) {
						modifyTag = newTag.getTag();
					}
				}
				my_layout.setTags(mMap);
			}
			
			// isNull is true both for a missing key and a JSON null, so the attachment is loaded
			// only when a path is present.
			if (!actionData.isNull("filepath"))
			{
				String filePath = actionData.optString("filepath","");

				actionData(filePath,NODETYPE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 界面相关事件设置
	 */
	private void initEvent() {
		left_menu.setOnClickListener(this);
		hotel_city.setOnClickListener(cityClicker);
		note_button_reimburse.setOnClickListener(this);
		note_button_camera.setOnClickListener(this);
		note_button_submit.setOnClickListener(this);
		
		hotel_date_start.setOnClickListener(this);
		hotel_date_end.setOnClickListener(this);
		// Binds both date views to the shared calendar popup; the popup's accept button is handled
		// in onClick.
		initCalendarEvent(hotel_date_start,hotel_date_end,hotel_display);
		dateAccept.setOnClickListener(this);
		
		// Tax fields are recomputed on every rate keystroke and focus change, and likewise for the
		// amount below, so the split always matches both inputs.
		taxrate.addTextWatcher(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showTaxField();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		taxrate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				showTaxField();
			}
		});
		
		hotel_money.setFocusListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				showTaxField();
			}
		});
		
		hotel_money.setTextWatcher(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showTaxField();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// 发票类型监听
		invoiceType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position maps directly onto invoiceChoose, so the order of typeStrs
				// must stay ordinary first, VAT second.
				invoiceChoose = position;
				typeAdapter.setChoose(invoiceChoose);
				typeAdapter.notifyDataSetChanged();
				
				if(invoiceChoose == 1) { // 显示增值税发票的填写区域
					vatArea.setVisibility(View.VISIBLE);
				} else {
					vatArea.setVisibility(View.GONE);
				}
			}
		});
		
		/**
		 * 标签状态的变动情况为: b发生点击事件时
		 *  1.标签处于未选中状态，点击后，该标签变成选中状态，其它标签全部为未选中状态
		 *  2.标签处于选中状态，点击后，该标签变成未选中状态
		 * **/
		my_layout.setOnTagClickListener(new TagGroup.OnTagClickListener() {
			@Override
			public void onTagClick(String tag, int position) {
				
				// Tapping a checked tag unchecks it. Tapping any other tag checks it and unchecks
				// all the others; mMap.get(tag) is reached only when a key equals tag, so a null
				// entry never gets dereferenced there.
				UserTag clickTag = mMap.get(tag);
				
				if (clickTag != null && clickTag.isChecked()) { // 已经处于选中状态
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
				// userTagSize is the count at screen load and tempTagSize counts tags added here,
				// so together they cap the total at 20. On success every tag is unchecked, the new
				// tag is added checked, counted and saved through mTagDao.
				if (userTagSize + tempTagSize < 20) {
					UserTag newTag = new UserTag();
					newTag.setTag(tag);
					newTag.setChecked(true);
					addUserTag(newTag,new AddTagSuccessListener() {
						
						@Override
						public void addTagSuccess(UserTag userTag) {
							for (String key : mMap.keySet()) {
								mMap.get(key).setChecked(false);
							}
							
							mMap.put(userTag.getTag(), userTag);
							tempTagSize ++;
							my_layout.setTags(mMap);
							
							mTagDao.addModel(userTag);
						}
							
					});
				} else {
					Toast.makeText(HotelActivity.this, "您已经拥有20个标签，如需新增请先从标签管理界面删除部分旧标签。", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	/**
	 * The included and excluded tax rows show only when both amount and rate are filled. Tax
	 * inside a gross amount is money / (1 + rate) * rate: amount 106 with rate "6" gives 0.06, so
	 * included tax is 6.00 and the excluded part is 100.00.
	 */
	private void showTaxField(){
		if (TextUtils.isEmpty(hotel_money.getText())) {
			includtaxArea.setVisibility(View.GONE);
			findViewById(R.id.includtaxline).setVisibility(View.GONE);
			
			nottaxArea.setVisibility(View.GONE);
			findViewById(R.id.nottaxline).setVisibility(View.GONE);
		} else {
			if (MyUtils.isNullOrEmpty(taxrate.getText())) {
				includtaxArea.setVisibility(View.GONE);
				findViewById(R.id.includtaxline).setVisibility(View.GONE);
				
				nottaxArea.setVisibility(View.GONE);
				findViewById(R.id.nottaxline).setVisibility(View.GONE);
			} else {
				includtaxArea.setVisibility(View.VISIBLE);
				findViewById(R.id.includtaxline).setVisibility(View.VISIBLE);
				
				nottaxArea.setVisibility(View.VISIBLE);
				findViewById(R.id.nottaxline).setVisibility(View.VISIBLE);
				
				double money;
				double tax;
				try {
					money = Double.valueOf(hotel_money.getMoney());
					// The rate is typed as a percent and converted to a fraction here.
					tax = Double.valueOf(taxrate.getText()) / 100d;
				} catch (NumberFormatException e) {
					// A rate still being typed, such as ".", is not a number yet.
					return;
				}
				
				// A rate of 100% or more only shows a toast; the two tax fields keep their
				// previous values.
				if (tax >= 1d) { // 税率不应该大于默认的百分百
					T.showShort(this, "税率不能超过100%");
				} else {
					double includeTaxValue = (money / (1 + tax)) * tax;
					
					includtax.setText(decimalFormat.format(includeTaxValue));
					nottax.setText(decimalFormat.format(money - includeTaxValue));
				}
			}
		}
	}
	
	/**
	 * 计算住宿夜晚
	 */
	private void countNights()
	{
		try {
			long start = dateFormat.parse(hotel_date_start.getText().toString().trim()).getTime();
			long end = dateFormat.parse(hotel_date_end.getText().toString().trim()).getTime();
			// Nights are whole days between the two dates by integer division of milliseconds,
			// e.g. check-in on the 1st and check-out on the 3rd gives 2. Font size shrinks with
			// the digit count: 12 for one digit, 11 for two, 10 for three, 9 beyond that.
			int i = (int)((end-start)/1000/60/60/24);
			hotel_nights.setText((i)+"晚");
			
			if (i < 10) {
				hotel_nights.setTextSize(12f);
			} else if (i > 9 && i < 100) {
				hotel_nights.setTextSize(11f);
			} else if (i > 99 && i < 1000) {
				hotel_nights.setTextSize(10f);
			} else {
				hotel_nights.setTextSize(9f);
			}
		} catch (Exception e) {
			// An unparseable date falls back to showing one night.
			hotel_nights.setText("1晚");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_menu:
			finish();
			break;
		case R.id.note_button_reimburse:
			submit(true);
			break;
		case R.id.note_button_camera:
			upload();
			break;
		case R.id.note_button_submit:
			submit(false);
			break;
		case R.id.hotel_date_start:
		case R.id.hotel_date_end:
			// Both date views open the same popup.
			calendarPop.showAtLocation(v, Gravity.CENTER, 0, 100);
			break;
		case R.id.date_accept:
			if(TextUtils.isEmpty(multiDate))
			{
				ToastUtil.showToast(mContext,"请选择入住时间和离店时间");
			}
			else
			{
				// multiDate holds "start~end". Equal dates push the end to the next day
				// (+86,400,000 ms); if parsing fails, both times stay 0, no swap happens and the
				// raw strings are used.
				String[] dateStrs = multiDate.split("~");
				long dateTime0 =0;
				long dateTime1 =0;
				try {
					
					dateTime0 = dateFormat.parse(dateStrs[0]).getTime();
					dateTime1 = dateFormat.parse(dateStrs[1]).getTime();
					// 开始日期=结束日期，则结束日期自动赋值为开始日期的下一天
					if(dateTime0 == dateTime1)
					{
						dateStrs[1] = dateFormat.format((new Date(dateTime1+86400*1000L)));
					} 
				} catch (Exception e) {
				}
				
				// A reversed selection is swapped, so check-in always gets the earlier date.
				if (dateTime0 > dateTime1) {
					hotel_date_start.setText(dateStrs[1]);
					hotel_date_end.setText(dateStrs[0]);
				} else {
					hotel_date_start.setText(dateStrs[0]);
					hotel_date_end.setText(dateStrs[1]);
				}
				
				calendarPop.dismiss();
				// 入住时间晚于离店时间时提示并重新选择
				if(!TextUtils.isEmpty(hotel_date_start.getText())&&!TextUtils.isEmpty(hotel_date_end.getText())&&!hotel_date_start.getText().toString().equals(today))
				{
					try {
						Date start = dateFormat.parse(hotel_date_start.getText().toString());
						Date end = dateFormat.parse(hotel_date_end.getText().toString());
						if (start.getTime() > end.getTime()) {
							Toast.makeText(this, "入住时间不应该晚于离店时间，请重新输入", Toast.LENGTH_SHORT).show();
							hotel_date_start.setText(hotel_date_end.getText());
							
							hotel_date = hotel_date_start;
							calendarPop.showAtLocation(hotel_display, Gravity.CENTER, 0, 100);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// Nights are recounted only after the dates are final, including after a rejected
				// range.
				countNights();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 前端检验，金额必输，金额必须大于0，城市必输，酒店必输
	 */
	private boolean checkData() {
		// Checks run in order and stop at the first failure, each with its own toast. The zero
		// test matches only the exact string "0".
		boolean result = false;

		if (TextUtils.isEmpty(hotel_money.getMoney())) {
			T.showShort(this, "金额是必填项目，请输入正确金额。");
		} else if("0".equals(hotel_money.getMoney())) {
			T.showShort(this, "金额不能为0，请输入正确金额。");
		} else if(TextUtils.isEmpty(hotel_city.getText())) {
			T.showShort(this, "城市是必填项目");
		} else if(TextUtils.isEmpty(hotel_name.getText())) {
			T.showShort(this, "酒店是必填项目，请输入酒店。");
		} else {
			result = true;
		}
		
		if (result) {
			if (invoiceChoose == 1) { // 如果用户选择了增值税发票，增加相应的校验
				// The pattern accepts "6", "6.", "6.5" and ".5" but rejects empty, "." and signed
				// text, so Double.valueOf in submit cannot fail for a VAT invoice.
				if (!taxrate.getText().matches("\\d+(\\.\\d*)?|\\.\\d+")) {
					T.showShort(this, "税率是必填项目，请输入税率。");
					result = false;
				} else if (TextUtils.isEmpty(invoicenum.getText())) {
					T.showShort(this, "发票号是必填项目，请输入发票号。");
					result = false;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 提交住宿单据
	 * @param isReimburse 是否同时报销
	 */
	private void submit(boolean isReimburse) {
		if (checkData()) {
			JSONObject request = new JSONObject();
			String url = "/nodeHotel/saveHotelNode";
			try {
				// A known pk switches the request from save to update and sends the pk with it.
				if (!TextUtils.isEmpty(modifyPk)) {
					request.put("pk", modifyPk);
					url = "/nodeHotel/updateHotelNode";
				}
				
				request.put("money", hotel_money.getMoney());
				request.put("demo1", invoiceChoose + "");
				// A VAT invoice sends the rate back as a fraction ("6" becomes 0.06) plus the
				// invoice number; an ordinary invoice sends rate 0.0.
				if (invoiceChoose == 1) {
					request.put("taxrate", Double.valueOf(taxrate.getText()) / 100d);
					request.put("invoicenum", invoicenum.getText());
				} else if (invoiceChoose == 0) {
					request.put("taxrate", 0.0d);
				}
				
				request.put("hotel", hotel_name.getText());
				request.put("city", hotel_city.getText());
				// Dates go out as formatted text, while action reads them back as epoch
				// milliseconds.
				request.put("startDate", hotel_date_start.getText().toString());
				request.put("endDate", hotel_date_end.getText().toString());
				request.put("note", remarks.getText().toString());
				
				JSONArray tags = new JSONArray();
				Set<String> mSet = mMap.keySet();
				
				// Every tag in mMap is sent, not only the checked ones. A new record sends "1" for
				// checked and "2" for unchecked. An edited record with an original tag sends "1"
				// for checked, "2" for that original tag when unchecked, and "0" for the other
				// unchecked tags.
				for (String key : mSet) {
					UserTag selectedTag = mMap.get(key);
					JSONObject tag = new JSONObject();
					tag.put("tag", selectedTag.getTag());
					if (modifyPk == null) { // 新建单据
						tag.put("tagops", selectedTag.isChecked() ? "1" : "2");
					} else { // 修改单据
						if (modifyTag != null) {
							tag.put("tagops", selectedTag.isChecked() ? "1" : (selectedTag.getTag().equals(modifyTag) ? "2" : "0"));
						} else { 
							tag.put("tagops", selectedTag.isChecked() ? "1" : "2");
						}
					}
					tags.put(tag);
				}
				request.put("tags", tags);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// If the check-in text can't be parsed, the record date falls back to the current
			// time.
			Date noteDate = new Date();
			try {
				noteDate = dateFormat.parse(hotel_date_start.getText().toString());
			} catch (Exception e) {
				
			}
			submit(url, request, isReimburse, NODETYPE,noteDate);
		}
	}

	/**
	 * 清除界面数据
	 */
	@Override
	public void clearData() {
		// Resets every field to the new-record defaults, including the default city and the
		// ordinary invoice type, then lets the parent class clear its own state last.
		hotel_money.setText("");
		hotel_name.clearText();
		hotel_city.setText("北京市");
		hotel_date_start.setText(today);
		hotel_date_end.setText(tomorrow);
		
		countNights();
		vatArea.setVisibility(View.GONE);
		invoiceChoose = 0;
		typeAdapter.setChoose(0);
		typeAdapter.notifyDataSetChanged();
		
		taxrate.clearText();
		includtax.setText("");
		nottax.setText("");
		invoicenum.clearText();
		
		remarks.setText("");
		super.clearData();
	}

	/**
	 * 报销功能，弹出费用类型选择
	 * @param json
	 */
	@SuppressWarnings("serial")
	private void reimburse(JSONObject json) {
		// Builds the reimbursement entry from the "hotel" object of a save response. A new record
		// takes its pk from that response, while an edited record reuses modifyPk; an empty note
		// becomes a placeholder description.
		final JSONObject request = new JSONObject();
		try {
			JSONObject node = json.getJSONObject("hotel");
			if (TextUtils.isEmpty(modifyPk)) {
				request.put("pk", node.getString("pk"));
			} else {
				request.put("pk", modifyPk);
			}
			request.put("money", node.getString("money"));
			request.put("datatype", "hotel");
			request.put("name", "住宿");
			request.put("date", node.getString("startDate"));
			request.put("info", TextUtils.isEmpty(node.getString("note")) ? "无描述内容" : node.getString("note"));
			request.put("target", node.getString("city") + " - " + node.getString("hotel"));
			
			// The single request is wrapped in a one-item list, with a one-entry map alongside,
			// before both go to BillTypeUtils.showBillTypeLayer.
			BillTypeUtils.showBillTypeLayer(this, new HashMap<Integer, Integer>() {{
					put(0, 1);
			}}, new ArrayList<JSONObject>() {{ add(request); }}, 
					new ArrayList<String>(), null, 1, 0, 0);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
