/*
 * Records a sale note. The user enters materiel, unit price, quantity, tax rate, invoice,
 * customer, date, remarks and one tag; the screen either starts empty or is prefilled from a JSON
 * "modify" extra. As price, quantity or rate change, a shared text watcher fills in the amount and
 * the tax-included share of it. Submitting checks the required fields, builds a JSON request with
 * per-tag operation codes, and passes it to the inherited submit under the save or update URL.
 * initView, which runs any prefill, finishes before initEvent attaches the watchers, so loaded
 * amount and tax are kept as stored.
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
import com.nc.rac.utils.T;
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
 * 
 * @ClassName: SaleActivity
 * @Description: 销售
 * 
 */
public class SaleActivity extends NotesActivity implements View.OnClickListener {

	public static final String TAG = "销售";
	@InjectView(id = R.id.cargo)
	private UltraAnimationEditText mCargoView;
	@InjectView(id = R.id.price)
	private UltraAnimationEditText mPriceView;
	@InjectView(id = R.id.number)
	private UltraAnimationEditText mNumView;
	@InjectView(id = R.id.tax_rate)
	private UltraAnimationEditText mTaxrateView;
	@InjectView(id = R.id.jin_line)
	private View mJinLine;
	@InjectView(id = R.id.jin)
	private EditText mJinView;
	@InjectView(id = R.id.shui_line)
	private View mShuiLine;
	@InjectView(id = R.id.shui)
	private EditText mShuiView;
	@InjectView(id = R.id.bill_num)
	private UltraAnimationEditText mBillView;
	@InjectView(id = R.id.customer)
	private UltraAnimationEditText mCustomView;
	@InjectView(id = R.id.sale_date)
	private TextView mDate;
	@InjectView(id = R.id.remarks)
	private EditText mRemark;
	@InjectView(id = R.id.tags_area)
	private TagGroup mTags;
	@InjectView(id = R.id.sale_display)
	private ScrollView mScrolView;
	@InjectView(id = R.id.jin_area)
	private LinearLayout mJinArea;
	@InjectView(id = R.id.shui_area)
	private LinearLayout mShuiArea;

	String billtypepk;
	Intent actionIntent;

	/**
	 * Keyed by tag text and kept in insertion order, so the tag group and the submitted tag array
	 * list tags in the same order. The click and add handlers leave at most one tag checked, but a
	 * prefill with several stored tags checks all of them.
	 */
	private LinkedHashMap<String, UserTag> mMap = new LinkedHashMap<String, UserTag>();

	@Override
	public int layoutResID() {
		return R.layout.activity_sale;
	}

	/**
	 * Raw JSON of the note being edited; empty or the literal "null" means a new note.
	 */
	String jsonData = null;

	/**
	 * 节点标志
	 */
	public static final String NODETYPE = "sale";

	/**
	 * 节点pk
	 */
	public static final String NODEPK = "nodeSalePk";

	/**
	 * 节点修改时需要修改的标签;
	 */
	String modifyTag;

	@Override
	public void onCreate() {
		// Views must be injected first, because initView and initEvent use the annotated fields at
		// once.
		Injector.getInstance().injectView(this);

		// The bottom button row is hidden while the soft keyboard is up and restored when it
		// closes.
		listenerSoftInput(R.id.sale_root, new SoftKeyBoardListener() {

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
	}

	private void initView() {

		initTitleBar();

		top_title.setText("销售");

		top_menu.setVisibility(View.GONE);

		left_menu.setBackgroundResource(R.drawable.title_left_cancel);

		mCargoView.setAttrbute(deviceWidth, R.drawable.icon_cargo, "请输入财务物料", "",
				dp2px(10), dp2px(20));

		// The focusedViews keys are the names passed to setFocus, as setFocus("cargo") does below.
		focusedViews.put("cargo", mCargoView);

		mPriceView.setAttrbute(deviceWidth, R.drawable.icon_unit_price, "请输入单价",
				"", dp2px(10), dp2px(20));
		mPriceView.setTextDecimal();

		focusedViews.put("price", mPriceView);

		mNumView.setAttrbute(deviceWidth, R.drawable.icon_number, "请输入数量", "",
				dp2px(10), dp2px(20));
		mNumView.setTextNum();

		focusedViews.put("num", mNumView);

		mTaxrateView.setAttrbute(deviceWidth - dp2px(20),
				R.drawable.icon_tax_rate, "税率", "", dp2px(10),
				dp2px(20));

		mTaxrateView.setTextDecimal();

		focusedViews.put("rate", mTaxrateView);

		focusedViews.put("money", mJinView);

		focusedViews.put("tax", mShuiView);

		mBillView.setAttrbute(deviceWidth, R.drawable.icon_invoice, "请输入发票号",
				"", dp2px(10), dp2px(20));
		mBillView.setNubAndLetterDigits();

		focusedViews.put("invoice", mBillView);

		mCustomView.setAttrbute(deviceWidth, R.drawable.icon_customer, "客户",
				"", dp2px(10), dp2px(20));

		focusedViews.put("customer", mCustomView);

		note_button_reimburse = (TextView) findViewById(R.id.note_button_reimburse);
		note_button_camera = (ImageButton) findViewById(R.id.note_button_camera);
		note_button_submit = (TextView) findViewById(R.id.note_button_submit);

		mDate.setText(today);

		initCalendar(mDate, mScrolView);

		focusedViews.put("remarks", mRemark);

		// 需要对标签做唯一标签p过滤
		mMap.putAll(getValidUserTag());
		// 初始化标签设置
		mTags.setTags(mMap);

		// A missing "userTagsSize" counts as 0, so tag adding stays open until the stored count
		// reaches 20.
		userTagSize = appContext
				.vars
				.get("userTagsSize") == null ? 0 : (Integer) appContext
				.vars.get("userTagsSize");

		if (userTagSize < 20) {
			mTags.setCanAppend(true);
		} else {
			mTags.setCanAppend(false);
		}

		if (TextUtils.isEmpty(jsonData) || jsonData.equals("null")) {

			setSoftInputState(true);
			setFocus("cargo");

		} else {
			// Prefill runs before initEvent adds the watchers, so setting price and number here
			// does not recompute money or tax.
			action(jsonData);
			setSoftInputState(false);
		}
	}

	private void action(String json) {
		try {
			JSONObject actionData = new JSONObject(json);

			// getString throws on a missing key, and the empty catch then stops the prefill at
			// that field, leaving later fields as they were.
			mJinView.setText(actionData.getString("money"));
			modifyPk = actionData.getString("pk");
			mDate.setText(dateFormat.format(new Date(actionData
					.getLong("saleDate"))));
			mRemark.setText(actionData.getString("note"));
			mCargoView.setText(actionData.getString("materiel"));
			mShuiView.setText(actionData.getString("tax"));
			mBillView.setText(actionData.getString("invoiceNumber"));
			mCustomView.setText(actionData.getString("costomer"));
			// The stored rate is a fraction; the field holds a percentage, as submit divides it
			// by 100.
			mTaxrateView.setText(percent(actionData.getDouble("taxrate")));
			mPriceView.setText(actionData.getString("unitprice"));
			mNumView.setText(actionData.getString("number"));

			String tagContent = actionData.getString("tagContent");

			if (!TextUtils.isEmpty(tagContent)) {
				// Stored tags are joined by backticks, e.g. "a`b" gives two tags, each added as
				// checked; modifyTag keeps the first one for the tagops codes in submit.
				List<String> tags = Arrays.asList(tagContent.split("`"));

				// 因为只有一个标签可以被选中，需要对标签Map做遍历，选中一个标签。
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

				// 渲染标签
				mTags.setTags(mMap);
			}

			// The path is read only when the key is present and not JSON null, then handed to
			// actionData with this screen's node type.
			if (!actionData.isNull("filepath")) {
				String filePath = actionData.optString("filepath", "");
				actionData(filePath, "sale");
			}

		} catch (Exception e) {

		}

	}

	private void initEvent() {
		left_menu.setOnClickListener(this);

		initCalendarEvent(mDate, mScrolView);

		TextWatcherImp myTextWatcher = new TextWatcherImp();

		mPriceView.addTextChangedListener(myTextWatcher);
		mPriceView.addFocusChangedListener(MoneyFormatUtils.moneyInputListener);

		mNumView.addTextChangedListener(myTextWatcher);
		mNumView.addFocusChangedListener(MoneyFormatUtils.numberInputListener);

		// The tax-rate field takes the watcher through addTextWatcher rather than
		// addTextChangedListener; all three inputs share one watcher instance.
		mTaxrateView.addTextWatcher(myTextWatcher);

		// The amount field gets only the money focus formatter, so typing in it directly does not
		// recompute the tax.
		mJinView.setOnFocusChangeListener(MoneyFormatUtils.moneyInputListener);

		note_button_reimburse.setOnClickListener(this);
		note_button_camera.setOnClickListener(this);
		note_button_submit.setOnClickListener(this);

		mTags.setOnTagClickListener(new TagGroup.OnTagClickListener() {

			@Override
			public void onTagClick(final String tag, int position) {
				// Clicking the checked tag unchecks it and leaves no tag selected; clicking any
				// other tag checks it alone.
				UserTag clickTag = mMap.get(tag);
				if (clickTag != null && clickTag.isChecked()) {
					clickTag.setChecked(false);
					mTags.setTags(mMap);
				} else {
					for (String key : mMap.keySet()) {
						if (key.equals(tag)) {
							mMap.get(tag).setChecked(true);
						} else {
							mMap.get(key).setChecked(false);
						}
					}
					// 重新渲染TAG
					mTags.setTags(mMap);
				}

			}
		});

		mTags.setOnTagAddListener(new TagGroup.OnTagAddClickListener() {

			@Override
			public void onTagAddClick(String tag) {

				// tempTagSize counts tags added on this screen, so together with the stored count
				// the limit of 20 holds before the stored count is refreshed.
				if ((userTagSize + tempTagSize) < 20) {
					UserTag newTag = new UserTag();
					newTag.setTag(tag);
					newTag.setChecked(true);

					// Only after the add succeeds is the map changed: every tag is unchecked, the
					// new one (already checked) is put in, the count rises, the group is redrawn
					// and the tag is saved through mTagDao.
					addUserTag(newTag, new AddTagSuccessListener() {

						@Override
						public void addTagSuccess(UserTag userTag) {
							// 因为只有一个标签可以被选中，需要对标签Map做遍历，选中一个标签。
							for (String key : mMap.keySet()) {
								mMap.get(key).setChecked(false);
							}

							mMap.put(userTag.getTag(), userTag);

							tempTagSize++;
							// 渲染标签
							mTags.setTags(mMap);

							// 添加到标签数据库中
							mTagDao.addModel(userTag);
						}
					});
				} else {
					Toast.makeText(
							SaleActivity.this,
							"您已经拥有20个标签，如需新增请先从标签管理界面删除部分旧标签。",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.note_button_reimburse:
			// Reimburse and plain submit differ only in the flag handed on to the inherited
			// submit.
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
			break;
		default:
			break;
		}
	}

	private void submit(boolean isReimburse) {
		// 检测数据合法性
		if (checkData()) {

			JSONObject request = new JSONObject();
			String url = "/nodeSale/saveSaleNode";

			try {
				// A pk from the prefill turns the save into an update of that note.
				if (!TextUtils.isEmpty(modifyPk)) {
					request.put("pk", modifyPk);
					url = "/nodeSale/updateSaleNode";
				}
				// The yuan sign that the money formatter may add is stripped before sending.
				request.put("money", mJinView.getText().toString()
						.replaceAll("￥", ""));
				request.put("materiel", mCargoView.getText());
				request.put("tax", mShuiView.getText());
				// The field holds a percentage, e.g. "13" is sent as "0.13"; an unparsable rate is
				// sent as "0.0".
				request.put("taxrate", "" + getDoubleValueByView(mTaxrateView.getText().toString()) / 100);
				request.put("unitprice", mPriceView.getText());
				request.put("number", mNumView.getText());
				request.put("costomer", mCustomView.getText());

				// An empty invoice number is sent as "1".
				request.put(
						"invoiceNumber",
						TextUtils.isEmpty(mBillView.getText()) ? "1"
								: mBillView.getText());

				request.put("saleDate", mDate.getText().toString());

				request.put("note", mRemark.getText().toString());

				JSONArray tags = new JSONArray();
				// 遍历所有标签
				Set<String> mSet = mMap.keySet();

				for (String key : mSet) {
					UserTag selectedTag = mMap.get(key);
					JSONObject tag = new JSONObject();

					tag.put("tag", selectedTag.getTag());

					// Codes: a checked tag is "1"; for a new note, or an edit whose stored note
					// had no tags, every unchecked tag is "2". When editing a tagged note, only
					// the unchecked original tag is "2" and other unchecked tags are "0": with
					// original "a", unchecked "a" is "2" and unchecked "b" is "0".
					if (modifyPk == null) {
						tag.put("tagops", selectedTag.isChecked() ? "1" : "2");
					} else {
						// 如果是修改界面，需要判断标签是否被修改过。
						if (modifyTag != null) {
							tag.put("tagops",
									selectedTag.isChecked() ? "1"
											: (selectedTag.getTag()
													.equals(modifyTag) ? "2"
													: "0"));
						} else {
							tag.put("tagops", selectedTag.isChecked() ? "1"
									: "2");
						}
					}

					tags.put(tag);
				}
				request.put("tags", tags);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// If the date text fails to parse, the note date falls back to the current time.
			Date noteDate = new Date();
			try {
				noteDate = dateFormat.parse(mDate.getText().toString());
			} catch (Exception e) {

			}

			submit(url, request, isReimburse, NODETYPE, noteDate);
		}
	}

	private boolean checkData() {
		boolean isValid = false;
		// The do/while(false) lets each failed check show its own message and break out, so only
		// the first missing field is reported, in the order listed.
		do {
			if (TextUtils.isEmpty(mJinView.getText())) {
				T.showLong(SaleActivity.this, "金额是必填项目，请输入正确金额。");
				break;
			}

			// Only the exact text "0.00" counts as a zero amount.
			if ("0.00".equals(mJinView.getText().toString())) {
				T.showLong(SaleActivity.this, "金额不能为0，请输入正确金额。");
				break;
			}

			if (MyUtils.isNullOrEmpty(mCargoView.getText())) {
				T.showLong(SaleActivity.this, "物料是必填项目，请输入物料。");
				break;
			}

			if (MyUtils.isNullOrEmpty(mPriceView.getText())) {

				T.showLong(SaleActivity.this, "单价是必填项目，请输入单价。");
				break;
			}

			if (MyUtils.isNullOrEmpty(mNumView.getText())) {

				T.showLong(SaleActivity.this, "数量是必填项目，请输入数量。");
				break;
			}

			if (MyUtils.isNullOrEmpty(mTaxrateView.getText())) {

				T.showLong(SaleActivity.this, "税率是必填项目，请输入税率。");
				break;
			}

			if (MyUtils.isNullOrEmpty(mBillView.getText())) {
				T.showLong(SaleActivity.this, "发票是必填项目，请输入发票。");
				break;
			}

			if (MyUtils.isNullOrEmpty(mCustomView.getText())) {
				T.showLong(SaleActivity.this, "客户是必填项目，请输入客户。");

				break;
			}

			isValid = true;

		} while (false);

		return isValid;
	}

	/**
	 * True when both price and quantity have text, which is what the amount needs.
	 */
	private boolean generalTotalPrice() {

		return !MyUtils.isNullOrEmpty(mPriceView.getText())
				&& !MyUtils.isNullOrEmpty(mNumView.getText());
	}

	/**
	 * Tax additionally needs the rate text, on top of the amount's inputs.
	 */
	private boolean generalTax() {

		return !MyUtils.isNullOrEmpty(mPriceView.getText())
				&& !MyUtils.isNullOrEmpty(mNumView.getText())
				&& !MyUtils.isNullOrEmpty(mTaxrateView.getText());

	}

	/**
	 * Recomputes the derived rows on every edit of price, quantity or rate, hiding a row when its
	 * inputs are incomplete.
	 */
	private class TextWatcherImp implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				// The amount comes first, so the tax below is worked out from the amount of this
				// edit.
				if (generalTotalPrice() && !MyUtils.isNullOrEmpty(mPriceView.getText())
						&& !MyUtils.isNullOrEmpty(mNumView.getText())) {
					
					// An unparsable price falls back to 0, whereas an unparsable quantity throws
					// into the outer catch, which also skips the tax step below.
					double price = 0;
					try {
						price =  Double
								.valueOf(MoneyFormatUtils.parseMoney(mPriceView
										.getText()));
					} catch (Exception e) {
						
					}
					
					// E.g. price 10.5 and quantity 3 give 31.5 before decimalFormat formats it.
					double jin = price
							* Double.valueOf(mNumView.getText());

					mJinView.setText(decimalFormat.format(jin));
					mJinArea.setVisibility(View.VISIBLE);
					mJinLine.setVisibility(View.VISIBLE);
				} else if (!generalTotalPrice()) {
					mJinArea.setVisibility(View.GONE);
					mJinLine.setVisibility(View.GONE);
				}

				if (generalTax()) {

					// The tax is derived from the amount field, so nothing is computed until an
					// amount exists.
					if (MyUtils.isNullOrEmpty(mTaxrateView.getText())
							|| MyUtils.isNullOrEmpty(mJinView.getText()
									.toString()))
						return;

					double rate = Double
							.valueOf(mTaxrateView.getText()) / 100;

					// A rate field of 100 or more is refused with a toast, and the last shown tax
					// stays unchanged.
					if (rate >= 1) {
						Toast.makeText(SaleActivity.this, "税率不能超过100%", Toast.LENGTH_SHORT)
								.show();
					} else {
						double jin = 0;
						try {
							jin = MoneyFormatUtils.parseMoney(mJinView.getText().toString());
						} catch (Exception e) {
							
						}
						// Tax is the part already included in the amount: amount 113 at rate 13
						// gives 113 / 1.13 × 0.13 = 13.
						double tax = jin / (1 + rate)
								* rate;

						mShuiView.setText(decimalFormat.format(tax));
						mShuiArea.setVisibility(View.VISIBLE);
						mShuiLine.setVisibility(View.VISIBLE);

					}
				} else {
					mShuiArea.setVisibility(View.GONE);
					mShuiLine.setVisibility(View.GONE);
				}
			} catch (Exception e) {

			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * Returns 0 for any text Double.parseDouble cannot read, null included.
	 */
	public double getDoubleValueByView(String res) {
		double dRes = 0;
		try {
			dRes = Double.parseDouble(res);
		} catch (Exception e) {

		}
		return dRes;
	}

	/**
	 * Resets every input, sets the date back to today, and then lets the parent clear its own
	 * state.
	 */
	@Override
	public void clearData() {

		mJinView.setText("");
		mCargoView.clearText();
		mShuiView.setText("");
		mBillView.clearText();
		mCustomView.clearText();
		mTaxrateView.setText("");
		mPriceView.setText("");
		mNumView.setText("");
		mDate.setText(today);
		mRemark.setText("");
		super.clearData();
	}
}
