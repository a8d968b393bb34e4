/*
 * Implements the purchase-note entry screen, with fields for material, unit price, quantity, tax
 * rate, invoice number, supplier, date, remarks and tags. onCreate injects the views, reads the
 * "modify" JSON and other extras from the intent, then sets up the fields and their listeners. The
 * screen either fills every field from that JSON for editing or opens the keyboard on the material
 * field for a new note. One shared text watcher recomputes the amount as price times quantity, and
 * then the tax from that amount and the rate, whenever price, quantity or rate changes. Tags live
 * in mMap, and submit validates the fields, serialises them with per-tag operations and passes the
 * request to the inherited submit overload.
 */
package com.nc.rac.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nc.rac.R;
import com.nc.rac.dao.model.UserTag;
import com.nc.rac.utils.InjectView;
import com.nc.rac.utils.Injector;
import com.nc.rac.utils.MoneyFormatUtils;
import com.nc.rac.utils.MyUtils;
import com.nc.rac.view.UltraAnimationEditText;
import com.nc.rac.view.newtags.TagGroup;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采购notes
 *
 */
public class GatherActivity extends NotesActivity implements View.OnClickListener
{
	public static final String TAG = "采购";
	public static final String NODEPK = "nodeGatherPk";
	/**
	 * Node type passed both to actionData when loading an existing attachment and to the inherited
	 * submit call.
	 */
	public static final String NODETYPE = "gather";

	@InjectView(id = R.id.date)
	private TextView mDate;// 日期

	@InjectView(id = R.id.tags_area)
	private TagGroup mTags;

	@InjectView(id = R.id.tax_rate)
	private UltraAnimationEditText mTaxrateView;// 税率

	@InjectView(id = R.id.shui_area)
	private LinearLayout mShuiArea;// 税布局

	@InjectView(id = R.id.shui_line)
	private View mShuiLine;

	@InjectView(id = R.id.jin_area)
	private LinearLayout mJinArea;//金额布局

	@InjectView(id = R.id.jin_line)
	private View mJinLine;

	@InjectView(id = R.id.shui)
	private EditText mShuiView;// 税金

	@InjectView(id = R.id.cargo)
	private UltraAnimationEditText mCargoView;// 物料

	@InjectView(id = R.id.price)
	private UltraAnimationEditText mPriceView;// 单价
	@InjectView(id = R.id.bill_num)
	private UltraAnimationEditText mBillView;// 发票号

	@InjectView(id = R.id.jin)
	private EditText mJinView;//金额

	@InjectView(id = R.id.number)
	private UltraAnimationEditText mNumView;// 数量

	@InjectView(id = R.id.customer)
	private UltraAnimationEditText mCustomView;// 供货商

	@InjectView(id = R.id.remarks)
	private EditText mRemark;// 备注

	@InjectView(id = R.id.gather_display)
	private ScrollView mScrolView;

	/**
	 * Tags keyed by their text in insertion order; it feeds TagGroup display and the tags array in
	 * submit, and an entry put with existing text replaces the old one.
	 */
	private LinkedHashMap<String, UserTag> mMap = new LinkedHashMap<String, UserTag>();

	/**
	 * Set in action to the first tag of the loaded tagContent; submit reads it only to choose
	 * tagops "2" or "0" for unchecked tags when editing.
	 */
	String modifyTag;// 修改tag的原始值

	@Override
	public int layoutResID()
	{
		return R.layout.activity_gather;
	}

	Intent actionIntent;
	/**
	 * Edit mode is used only when this "modify" extra is non-empty and not the literal text
	 * "null".
	 */
	String jsonData = null;

	String billtypepk;

	@Override
	public void onCreate()
	{
		// Must run before the keyboard listener and initView, because both read injected fields
		// that stay null until injection.
		Injector.getInstance().injectView(this);
		// Hides the bottom button bar while the soft keyboard is up, so it does not sit above the
		// keyboard.
		listenerSoftInput(R.id.gather_root, new SoftKeyBoardListener()
		{

			@Override
			public void onKeyBoardShow()
			{
				findViewById(R.id.note_button_area).setVisibility(View.GONE);
			}

			@Override
			public void onKeyBoardHide()
			{
				findViewById(R.id.note_button_area).setVisibility(View.VISIBLE);
			}
		});

		actionIntent = getIntent();
		jsonData = actionIntent.getStringExtra("modify");

		billtypepk = actionIntent.getStringExtra("billtypepk");

		initView();
		initEvent();
	}

	private void initView()
	{
		initTitleBar();
		top_title.setText(getString(R.string.shopping));
		top_menu.setVisibility(View.INVISIBLE);
		top_menu.setClickable(false);
		left_menu.setBackgroundResource(R.drawable.title_left_cancel);

		// Each field is registered in focusedViews under a key; setFocus("cargo") below relies on
		// the "cargo" key existing.
		mCargoView.setAttrbute(deviceWidth, R.drawable.icon_cargo, "请输入财务物料", "", dp2px(10), dp2px(20));
		focusedViews.put("cargo", mCargoView.getTxtView());

		mPriceView.setAttrbute(deviceWidth, R.drawable.icon_unit_price, "请输入单价", "", dp2px(10), dp2px(20));
		mPriceView.setTextDecimal();
		focusedViews.put("price", mPriceView.getTxtView());

		mNumView.setAttrbute(deviceWidth, R.drawable.icon_number, "请输入数量", "", dp2px(10), dp2px(20));
		mNumView.setNumDigits();
		focusedViews.put("num", mNumView.getTxtView());

		// The tax-rate field is 20dp narrower than the others, which use the full deviceWidth.
		mTaxrateView.setAttrbute(deviceWidth - dp2px(20), R.drawable.icon_tax_rate, "税率", "", dp2px(10), dp2px(20));
		mTaxrateView.setTextDecimal();
		focusedViews.put("rate", mTaxrateView.getTxtView());

		mBillView.setAttrbute(deviceWidth, R.drawable.icon_invoice, "请输入发票号", "", dp2px(10), dp2px(20));
		mBillView.setNubAndLetterDigits();
		focusedViews.put("invoice", mBillView.getTxtView());

		mCustomView.setAttrbute(deviceWidth, R.drawable.icon_buy, "请输入收款单位", "", dp2px(10), dp2px(20));
		focusedViews.put("customer", mCustomView.getTxtView());

		mDate.setText(today);
		initCalendar(mDate, mScrolView);

		focusedViews.put("remarks", mRemark);
		// 初始化标签
		mMap.putAll(getValidUserTag());
		mTags.setTags(mMap);
		// 查询标签总数
		userTagSize = appContext.vars.get("userTagsSize") == null ? 0 : (Integer) appContext.vars.get("userTagsSize");
		// The limit of 20 matches the check in onTagAddClick; a missing userTagsSize count is
		// treated as 0, so the add button shows.
		if (userTagSize < 20)
			// 给标签增加添加按钮
			mTags.setCanAppend(true);
		else
			mTags.setCanAppend(false);
		note_button_reimburse = (TextView) findViewById(R.id.note_button_reimburse);
		note_button_camera = (ImageButton) findViewById(R.id.note_button_camera);
		note_button_submit = (TextView) findViewById(R.id.note_button_submit);

		// Editing fills the fields from JSON and keeps the keyboard closed; a new note opens the
		// keyboard on the material field.
		if(!TextUtils.isEmpty(jsonData) && !jsonData.equals("null")){
			// 修改时   
			action(jsonData);
			setSoftInputState(false);
		}else{
			//新建时
			setSoftInputState(true);
			setFocus("cargo");
		}
	}

	private void initEvent()
	{
		left_menu.setOnClickListener(this);
		initCalendarEvent(mDate, mScrolView);

		// 联动
		TextWatcherImp myTextWatcher = new TextWatcherImp();
		mPriceView.addTextChangedListener(myTextWatcher);
		mPriceView.addFocusChangedListener(MoneyFormatUtils.moneyInputListener);
		mNumView.addTextChangedListener(myTextWatcher);
		mNumView.addFocusChangedListener(MoneyFormatUtils.numberInputListener);
		mTaxrateView.addTextWatcher(myTextWatcher);
		mJinView.setOnFocusChangeListener(MoneyFormatUtils.moneyInputListener);

		note_button_reimburse.setOnClickListener(this);
		note_button_camera.setOnClickListener(this);
		note_button_submit.setOnClickListener(this);

		mTags.setOnTagClickListener(new TagGroup.OnTagClickListener()
		{
			@Override
			public void onTagClick(String tag, int position)
			{
				// Clicking a checked tag unchecks it and leaves none selected; any other click
				// checks only the clicked key and unchecks the rest. For example, with A checked,
				// clicking B gives A off and B on, and clicking B again leaves none checked.
				UserTag clickTag = mMap.get(tag);
				if (clickTag != null && clickTag.isChecked())
				{
					clickTag.setChecked(false);
					mTags.setTags(mMap);
				}
				else
				{
					for (String key : mMap.keySet())
					{
						if (key.equals(tag))
							mMap.get(tag).setChecked(true);
						else
							mMap.get(key).setChecked(false);
					}
					mTags.setTags(mMap);
				}
			}
		});

		mTags.setOnTagAddListener(new TagGroup.OnTagAddClickListener()
		{
			@Override
			public void onTagAddClick(String tag)
			{
				// tempTagSize counts tags added on this screen. For example, with userTagSize 18
				// and two tags added here the sum is 20, so the next add only shows the toast.
				if (userTagSize + tempTagSize < 20)
				{
					// 增加标签
					final UserTag newTag = new UserTag();
					newTag.setTag(tag);
					newTag.setChecked(true);
					addUserTag(newTag, new AddTagSuccessListener()
					{

						@Override
						public void addTagSuccess(UserTag userTag)
						{
							// The newly added tag becomes the only checked tag and is also stored
							// through mTagDao.
							for (String key : mMap.keySet())
							{
								mMap.get(key).setChecked(false);
							}
							mMap.put(userTag.getTag(), userTag);
							tempTagSize++;
							mTags.setTags(mMap);
							// 增加缓存
							mTagDao.addModel(userTag);
						}
					});
				}
				else
				{
					Toast.makeText(GatherActivity.this, "您已经拥有20个标签，如需新增请先从标签管理界面删除部分旧标签。", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Every getString, getLong and getDouble throws when its key is absent, and the empty catch
	 * swallows it, so fields after the first missing key keep their defaults.
	 */
	private void action(String json)
	{
		try
		{
			JSONObject actionData = new JSONObject(json);
			mJinView.setText(actionData.getString("money"));
			modifyPk = actionData.getString("pk");
			// gatherDate is read as epoch milliseconds and shown through dateFormat.
			mDate.setText(dateFormat.format(new Date(actionData.getLong("gatherDate"))));
			mRemark.setText(actionData.getString("note"));

			mCargoView.setText(actionData.getString("materiel"));
			mShuiView.setText(actionData.getString("tax"));
			mBillView.setText(actionData.getString("invoiceNumber"));
			mCustomView.setText(actionData.getString("payee"));
			// submit sends the typed rate divided by 100, so the stored value goes through percent
			// before it is displayed.
			mTaxrateView.setText(percent(actionData.getDouble("taxrate")));
			mPriceView.setText(actionData.getString("unitprice"));
			mNumView.setText(actionData.getString("number"));

			String tagContent = actionData.getString("tagContent");
			if (!TextUtils.isEmpty(tagContent))
			{
				// Tags are separated by backticks. All current tags are unchecked first, then each
				// loaded tag is put as a new checked entry, replacing any entry with the same
				// text.
				List<String> tags = Arrays.asList(tagContent.split("`"));
				// 先取消所有标签的选中
				for (String key : mMap.keySet())
				{
					mMap.get(key).setChecked(false);
				}
				
				for (int i = 0; i < tags.size(); i++)
				{
					UserTag newTag = new UserTag();
					newTag.setChecked(true);
					newTag.setTag(tags.get(i));
					mMap.put(tags.get(i), newTag);
					if (modifyTag == null)
						modifyTag = newTag.getTag();
				}
				mTags.setTags(mMap);
			}
			
			// An attachment is loaded only when "filepath" exists and is not JSON null.
			if (!actionData.isNull("filepath"))
			{
				String  filePath = actionData.optString("filepath", "");
				actionData(filePath, NODETYPE);
			}
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.note_button_reimburse:
			// 提交并报销
			submit(true);
			break;
		// 拍照
		case R.id.note_button_camera:
			upload();
			break;
		case R.id.note_button_submit:
			submit(false);
			break;
			//取消
		case R.id.left_menu:
			finish();
			break;

		default:
			break;
		}
	}

	/** 提交数据*/
	private void submit(boolean isReimburse)
	{
		if (checkData())
		{
			JSONObject request = new JSONObject();

			String url = "/nodeGather/saveGatherNode";
			try
			{
				// modifyPk, set by action when editing, switches the request to the update
				// endpoint and adds the pk.
				if (!TextUtils.isEmpty(modifyPk))
				{
					request.put("pk", modifyPk);
					url = "/nodeGather/updateGatherNode";
				}
				// Removes any ￥ character from the displayed amount before sending.
				request.put("money", mJinView.getText().toString().replaceAll("￥", ""));
				request.put("materiel", mCargoView.getText());
				request.put("tax", mShuiView.getText());
				// The typed percentage is sent as a fraction string, so typing 13 sends "0.13";
				// unparsable text becomes 0.0.
				request.put("taxrate", getDoubleValueByView(mTaxrateView.getText()) / 100 + "");
				request.put("unitprice", mPriceView.getText());
				request.put("unit", "个");
				request.put("number", mNumView.getText());
				request.put("payee", mCustomView.getText());
				// An empty invoice number is sent as "1".
				request.put("invoiceNumber", TextUtils.isEmpty(mBillView.getText()) ? "1" : mBillView.getText());
				request.put("gatherDate", mDate.getText().toString());
				request.put("note", mRemark.getText().toString());

				// Every tag in mMap is sent, not only the checked ones. For a new note, tagops is
				// "1" for checked and "2" for unchecked. When editing with modifyTag "A" and the
				// map A off, B on, C off, this gives A "2", B "1" and C "0".
				JSONArray tags = new JSONArray();
				Set<String> mSet = mMap.keySet();
				for (String key : mSet)
				{
					UserTag selectedTag = mMap.get(key);
					JSONObject tag = new JSONObject();
					tag.put("tag", selectedTag.getTag());
					if (modifyPk == null)
						tag.put("tagops", selectedTag.isChecked() ? "1" : "2");
					else
					{
						if (modifyTag != null)
							tag.put("tagops", selectedTag.isChecked() ? "1" : (selectedTag.getTag().equals(modifyTag) ? "2" : "0"));
						else
							tag.put("tagops", selectedTag.isChecked() ? "1" : "2");
					}
					tags.put(tag);
				}

				request.put("tags", tags);

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			// Falls back to the current time when the date text cannot be parsed by dateFormat.
			java.util.Date noteDate = new java.util.Date();
			try
			{
				noteDate = dateFormat.parse(mDate.getText().toString());
			}
			catch (Exception e)
			{

			}

			submit(url, request, isReimburse, NODETYPE, noteDate);
		}
	}

	@Override
	public void clearData()
	{
		// 供其他场景清除数据
		mCargoView.clearText();
		mPriceView.clearText();
		mJinView.setText("");
		mShuiView.setText("");
		mNumView.clearText();
		mTaxrateView.clearText();
		mBillView.clearText();
		mCustomView.setText("");
		mDate.setText(today);
		mRemark.setText("");
		super.clearData();
	}

	/** 校验输入数据是否规则*/
	private boolean checkData()
	{
		boolean bln = false;
		if (TextUtils.isEmpty(mJinView.getText()))
		{
			com.nc.rac.utils.T.showLong(GatherActivity.this, "金额是必填项目，请输入正确金额。");
		}
		else if ("0.00".equals(mJinView.getText().toString()))
		{
			com.nc.rac.utils.T.showLong(GatherActivity.this, "金额不能为0，请输入正确金额。");
		}
		else if (MyUtils.isNullOrEmpty(mCargoView.getText()))
		{
			com.nc.rac.utils.T.showLong(GatherActivity.this, "物料是必填项目，请输入物料。");
		}
		else if (MyUtils.isNullOrEmpty(mPriceView.getText()))
		{
			com.nc.rac.utils.T.showLong(GatherActivity.this, "单价是必填项目，请输入单价。");
		}
		else if (MyUtils.isNullOrEmpty(mNumView.getText()))
		{
			com.nc.rac.utils.T.showLong(GatherActivity.this, "数量是必填项目，请输入数量。");
		}
		else if (MyUtils.isNullOrEmpty(mTaxrateView.getText()))
		{
			com.nc.rac.utils.T.showLong(GatherActivity.this, "税率是必填项目，请输入税率。");
		}
		else if (MyUtils.isNullOrEmpty(mBillView.getText()))
		{
			com.nc.rac.utils.T.showLong(GatherActivity.this, "发票是必填项目，请输入发票。");
		}
		else if (MyUtils.isNullOrEmpty(mCustomView.getText()))
		{
			com.nc.rac.utils.T.showLong(GatherActivity.this, "供货商是必填项目，请输入供货商。");
		}
		else
		{
			bln = true;
		}
		return bln;
	}


	private View.OnFocusChangeListener calculateListener;

	/**
	 * Shared by price, quantity and tax rate; all work happens in onTextChanged, and any exception
	 * is swallowed so typing never throws.
	 */
	private class TextWatcherImp implements TextWatcher
	{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			try
			{
				// The amount comes first, so the tax below is worked out from the amount of this
				// edit; an empty price or quantity leaves the amount unchanged.
				if (generalTotalPrice() && !MyUtils.isNullOrEmpty(mPriceView.getText()) && !MyUtils.isNullOrEmpty(mNumView.getText())) // 重新计算总价
				{
					double price = 0;
					try
					{
						price = Double.valueOf(MoneyFormatUtils.parseMoney(mPriceView.getText()));
					}
					catch (Exception e)
					{
					}
					// For example, price 12.5 and quantity 4 give an amount of 50, which is
					// written back through decimalFormat.
					double jin = price * Double.valueOf(mNumView.getText());
					mJinView.setText(decimalFormat.format(jin));
					mJinArea.setVisibility(View.VISIBLE);
					mJinLine.setVisibility(View.VISIBLE);
				}
				else if (!generalTotalPrice())
				{
					mJinArea.setVisibility(View.GONE);
					mJinLine.setVisibility(View.GONE);
				}
				if (generalTax()) // 重新计算税金 
				{
					if (MyUtils.isNullOrEmpty(mTaxrateView.getText()) || MyUtils.isNullOrEmpty(mJinView.getText().toString()))
						return;

					// The rate is typed as a percentage; 100 or more shows a toast and leaves the
					// tax unchanged.
					double rate = Double.valueOf(mTaxrateView.getText()) / 100;
					if (rate >= 1)
						com.nc.rac.utils.T.showShort(GatherActivity.this, "税率不能超过100%");
					else
					{
						double jin = 0;
						try
						{
							jin = MoneyFormatUtils.parseMoney(mJinView.getText().toString());
						}
						catch (Exception e)
						{
						}

						// Treats the amount as tax-inclusive: amount 113 at rate 0.13 gives 113 /
						// 1.13 × 0.13 = 13.
						double tax = (jin) / (1 + rate) * rate;
						mShuiView.setText(decimalFormat.format(tax));
						mShuiArea.setVisibility(View.VISIBLE);
						mShuiLine.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					mShuiArea.setVisibility(View.GONE);
					mShuiLine.setVisibility(View.GONE);
				}
			}
			catch (Exception e)
			{

			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	}

	private boolean generalTotalPrice()
	{
		return !MyUtils.isNullOrEmpty(mPriceView.getText()) && !MyUtils.isNullOrEmpty(mNumView.getText());
	}

	/**
	 * Also requires price and quantity, so tax is computed only when an amount can be computed
	 * from them.
	 */
	private boolean generalTax()
	{
		return !MyUtils.isNullOrEmpty(mPriceView.getText()) && !MyUtils.isNullOrEmpty(mNumView.getText()) && !MyUtils.isNullOrEmpty(mTaxrateView.getText());

	}
	/**
	 * Returns 0 for null or unparsable text, since parseDouble throws in both cases and the
	 * exception is caught.
	 */
	public double getDoubleValueByView(String res)
	{
		double dRes = 0d;
		try
		{
			dRes = Double.parseDouble(res);
		}
		catch (Exception e)
		{
		}
		return dRes;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Sets the inherited onFocusChange flag to true every time the screen resumes.
		onFocusChange = true;
	}

}
