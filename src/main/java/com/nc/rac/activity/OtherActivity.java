/*
 * Activity screen for entering or editing an "other" expense: amount, date, remarks, one selected
 * user tag and optional invoice details. onCreate reads a "modify" JSON extra. When that extra
 * holds data, action fills the form from it and keeps the record's pk, which makes submit use the
 * update endpoint. Listeners on the amount and tax-rate fields call showTaxField to recompute two
 * derived tax amounts. Submit checks the input with checkData, builds a JSON request with an
 * operation code for each tag, and hands it with the parsed date to the inherited submit. The
 * checked state of each tag lives in mMapTag, which the tag click, tag add, load and submit paths
 * all read and change.
 */
package com.nc.rac.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.nc.rac.utils.MyUtils;
import com.nc.rac.utils.T;
import com.nc.rac.view.MoneyEditText;
import com.nc.rac.view.UltraAnimationEditText;
import com.nc.rac.view.newtags.TagGroup;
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

/**
 * 其他
 */
public class OtherActivity extends NotesActivity implements View.OnClickListener {

    public static final String TAG = "其他";
    /**
     * Record type passed both to actionData when loading attachments and to the inherited submit.
     */
    public static final String NODETYPE = "other";
    ScrollView other_display;
    /**
     * 金额
     */
    MoneyEditText other_money;
    /**
     * 费用发生时间
     */
    TextView other_date;
    /**
     * 用户自定义标签
     */
    private TagGroup my_layout;
    /**
     * 备注
     */
    private EditText remarks;
    /**
     * 用户点击TAG的集合
     */
    private LinkedHashMap<String, UserTag> mMapTag = new LinkedHashMap<String, UserTag>();
    /**
     * Kept from onCreate; its "modify" extra decides whether the screen creates a record or edits
     * one.
     */
    Intent actionIntent;
    /**
     * Name of the first tag listed in the loaded record's tagContent; submit uses it to pick tag
     * operation codes while editing.
     */
    String modifyTag;
    GridView invoiceType;
    LinearLayout vatArea, includtaxArea, nottaxArea;
    EditText includtax, nottax;
    UltraAnimationEditText taxrate, invoicenum;
    InvoiceTypeAdapter typeAdapter;
    /**
     * Index into typeStrs of the selected invoice type; 1 is the second entry and is the only
     * value that shows vatArea and sends a tax rate.
     */
    int invoiceChoose = 0;
    ArrayList<String> typeStrs = new ArrayList<String>();
    /**
     * Raw "modify" extra; null, empty or the literal text "null" all mean a new record.
     */
    String jsonData = null;

    @Override
    public int layoutResID() {
        return R.layout.activity_other;
    }

    @Override
    public void onCreate() {
        // Hides the bottom button bar while the soft keyboard is up and restores it when the
        // keyboard closes.
        listenerSoftInput(R.id.other_root, new SoftKeyBoardListener() {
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
        // Must be read before initView, because initView chooses between the new and edit paths
        // from jsonData.
        jsonData = actionIntent.getStringExtra("modify");
        initView();
        initEvent();
    }

    /**
     * 初始化title
     */
    private void initTitlles() {
        initTitleBar();
        top_title.setText("其他");
        top_menu.setVisibility(View.GONE);
        left_menu.setBackgroundResource(R.drawable.title_left_cancel);
    }

    private void initTax() {
        invoiceType = (GridView) this.findViewById(R.id.invoice_type_area);
        typeStrs.add("普通发票");
        typeStrs.add("增值税发票");
        typeAdapter = new InvoiceTypeAdapter(this, typeStrs);
        invoiceType.setAdapter(typeAdapter);
        setGridViewHeight(invoiceType, null, 2, CalculateUtils.dp2px(this, 15));
        // invoiceChoose is still 0 here, so the first type is selected and vatArea is hidden;
        // action can change both later.
        typeAdapter.setChoose(invoiceChoose);
        typeAdapter.notifyDataSetChanged();
        vatArea = (LinearLayout) this.findViewById(R.id.vat_area);
        if (invoiceChoose == 1) {
            vatArea.setVisibility(View.VISIBLE);
        } else {
            vatArea.setVisibility(View.GONE);
        }
        taxrate = (UltraAnimationEditText) this.findViewById(R.id.taxrate);
        taxrate.setAttrbute(deviceWidth - dp2px(20), R.drawable.icon_tax_rate, "税率", "", dp2px(10), dp2px(20));
        taxrate.setTextDecimal();
        includtaxArea = (LinearLayout) this.findViewById(R.id.includtax_area);
        includtax = (EditText) this.findViewById(R.id.includtax);
        nottaxArea = (LinearLayout) this.findViewById(R.id.nottax_area);
        nottax = (EditText) this.findViewById(R.id.nottax);
        invoicenum = (UltraAnimationEditText) this.findViewById(R.id.invoicenum);
        invoicenum.setAttrbute(deviceWidth, R.drawable.icon_invoice, "请输入发票号码", "", dp2px(10), dp2px(20));
    }

    /**
     * 初始化组件
     */
    public void initView() {
        initTitlles();
        initTax();
        other_money = (MoneyEditText) this.findViewById(R.id.other_money);
        // Registered under the key "money" so that setFocus("money") below can find this field.
        focusedViews.put("money", other_money);
        other_date = (TextView) this.findViewById(R.id.date);
        other_date.setText(today);
        other_display = (ScrollView) this.findViewById(R.id.other_display);
        initCalendar(other_date, other_display);
        my_layout = (TagGroup) this.findViewById(R.id.tags_area);

        // The LinkedHashMap keeps insertion order, so the tags appear in the order getValidUserTag
        // returns them, and any tags added later go at the end.
        mMapTag.putAll(getValidUserTag());
        my_layout.setTags(mMapTag);
        // A missing "userTagsSize" counts as 0; from 20 stored tags upward the tag group offers no
        // append control.
        userTagSize = (appContext.vars.get("userTagsSize") == null ? 0 : (Integer) appContext.vars.get("userTagsSize"));
        if (userTagSize < 20) {
            my_layout.setCanAppend(true);
        } else {
            my_layout.setCanAppend(false);
        }
        remarks = (EditText) this.findViewById(R.id.remarks);
        focusedViews.put("remarks", remarks);
        note_button_reimburse = (TextView) this.findViewById(R.id.note_button_reimburse);
        note_button_camera = (ImageButton) this.findViewById(R.id.note_button_camera);
        note_button_submit = (TextView) this.findViewById(R.id.note_button_submit);
        if (TextUtils.isEmpty(jsonData) || jsonData.equals("null")) {
            setSoftInputState(true);
            setFocus("money");
        } else {
            // action runs before the keyboard is turned off, so an edit opens with the loaded
            // values and no keyboard, while a new record opens focused on the amount.
            action(jsonData);
            setSoftInputState(false);
        }
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        left_menu.setOnClickListener(this);
        initCalendarEvent(other_date, other_display);
        note_button_reimburse.setOnClickListener(this);
        note_button_camera.setOnClickListener(this);
        note_button_submit.setOnClickListener(this);
        my_layout.setOnTagClickListener(new TagGroup.OnTagClickListener() {

            @Override
            public void onTagClick(String tag, int position) {
                // At most one tag is checked at a time. Clicking a checked tag unchecks it.
                // Clicking any other tag checks it and unchecks all the rest; a name not in the
                // map leaves every tag unchecked.
                UserTag clickTag = mMapTag.get(tag);
                if (clickTag != null && clickTag.isChecked()) {
                    clickTag.setChecked(false);
                    my_layout.setTags(mMapTag);
                } else {
                    for (String key : mMapTag.keySet()) {
                        if (key.equals(tag)) {
                            mMapTag.get(tag).setChecked(true);
                        } else {
                            mMapTag.get(key).setChecked(false);
                        }
                    }
                    my_layout.setTags(mMapTag);
                }
            }
        });
        my_layout.setOnTagAddListener(new TagGroup.OnTagAddClickListener() {
            @Override
            public void onTagAddClick(String tag) {
                // The limit counts stored tags plus tags added on this screen (tempTagSize), so
                // repeated adds still stop at 20.
                if (userTagSize + tempTagSize < 20) {
                    UserTag newTag = new UserTag();
                    newTag.setTag(tag);
                    newTag.setChecked(true);
                    OtherActivity.this.addUserTag(newTag, new AddTagSuccessListener() {

                        @Override
                        public void addTagSuccess(UserTag userTag) {
                            // All existing tags are cleared first, so the new tag, created as
                            // checked, becomes the only selection. It is then redrawn and saved
                            // through mTagDao.
                            for (String key : mMapTag.keySet()) {
                                mMapTag.get(key).setChecked(false);
                            }
                            mMapTag.put(userTag.getTag(), userTag);
                            tempTagSize++;
                            my_layout.setTags(mMapTag);
                            mTagDao.addModel(userTag);
                        }
                    });
                } else {
                    Toast.makeText(OtherActivity.this, "您已经拥有20个标签，如需新增请先从标签管理界面删除部分旧标签。",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The amount and rate fields both call showTaxField on every text change and every focus
        // change, so the derived tax rows always follow the latest input.
        taxrate.addTextWatcher(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showTaxField();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        taxrate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showTaxField();
            }

        });
        other_money.setFocusListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showTaxField();

            }

        });
        other_money.setTextWatcher(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showTaxField();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        invoiceType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 shows the VAT area and other positions hide it; values typed there
                // stay in the fields and are not cleared.
                invoiceChoose = position;
                typeAdapter.setChoose(invoiceChoose);
                typeAdapter.notifyDataSetChanged();
                if (invoiceChoose == 1) {
                    vatArea.setVisibility(View.VISIBLE);
                } else {
                    vatArea.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * 用待修改的记录填充界面
     */
    private void action(String json) {
        try {
            // getString and getLong throw if pk, otherDate, note or tagContent is missing. The
            // outer catch then swallows the error and leaves the form only partly filled.
            JSONObject actionData = new JSONObject(json);
            other_money.setText(actionData.optString("money"));
            modifyPk = actionData.getString("pk");
            other_date.setText(dateFormat.format(new Date(actionData.getLong("otherDate"))));
            remarks.setText(actionData.getString("note"));
            // A missing invoicetype gives "" and parseInt throws, so the inner catch falls back to
            // the first type and empties every tax field.
            String invoiceChooseStr = actionData.optString("invoicetype");
            try {
                invoiceChoose = Integer.parseInt(invoiceChooseStr);
                typeAdapter.setChoose(invoiceChoose);
                typeAdapter.notifyDataSetChanged();
                if (invoiceChoose == 1) {
                    vatArea.setVisibility(View.VISIBLE);
                    // Submit sends the typed rate divided by 100, so the stored value goes through
                    // percent before it is shown here.
                    taxrate.setText(percent(actionData.optDouble("taxrate")));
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
            String tagContent = actionData.getString("tagContent");
            if (!TextUtils.isEmpty(tagContent)) {
                // tagContent is split on backticks. For example, "a`b" first unchecks every tag,
                // then puts a and b checked, replacing entries with the same name or appending new
                // ones; modifyTag becomes "a".
                List<String> tags = Arrays.asList(tagContent.split("`"));
                for (String key : mMapTag.keySet()) {
                    mMapTag.get(key).setChecked(false);
                }
                for (int i = 0; i < tags.size(); i++) {
                    UserTag newTag = new UserTag();
                    newTag.setChecked(true);
                    newTag.setTag(tags.get(i));
                    mMapTag.put(tags.get(i), newTag);
                    if (modifyTag == null) {
                        modifyTag = newTag.getTag();
                    }
                }
                my_layout.setTags(mMapTag);
            }
            // A JSON null filepath skips loading attachments; an absent key also counts as null
            // for isNull.
            if (!actionData.isNull("filepath")) {
                String filePath = actionData.optString("filepath", "");
                actionData(filePath, NODETYPE);
            }
        } catch (Exception e) {

        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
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
                break;
            default:
                break;
        }
    }

    /**
     * 对填写数据进行检查
     *
     * @return
     */
    private boolean checkData() {
        boolean flag = false;
        if (TextUtils.isEmpty(other_money.getMoney())) {
            T.showLong(this, "金额是必填项目，请输入正确金额。");
        } else if ("0".equals(other_money.getMoney())) {
            T.showLong(this, "金额不能为0，请输入正确金额。");
        } else {
            flag = true;
            if (invoiceChoose == 1) {
                // Accepts digits with an optional fraction, or a fraction with a leading dot: "6",
                // "6.", "6.5" and ".5" pass, while "", "-1" and "6%" are rejected.
                if (!taxrate.getText().matches("\\d+(\\.\\d*)?|\\.\\d+")) {
                    flag = false;
                    T.showShort(this, "税率是必填项目，请输入税率。");
                } else if (TextUtils.isEmpty(invoicenum.getText())) {
                    flag = false;
                    T.showShort(this, "发票号是必填项目，请输入发票号。");
                }
            }

        }
        return flag;

    }

    /**
     * 提交数据
     **/
    private void submit(boolean isReimburse) {
        if (checkData()) {
            JSONObject request = new JSONObject();
            String url = "/nodeOther/saveOtherNode";
            try {
                // A non-empty pk from a loaded record both adds the pk and switches the request to
                // the update endpoint.
                if (!TextUtils.isEmpty(modifyPk)) {
                    request.put("pk", modifyPk);
                    url = "/nodeOther/updateOtherNode";
                }
                request.put("money", other_money.getMoney());
                // The date is sent as the displayed text; the Date parsed further down is passed
                // separately.
                request.put("otherDate", other_date.getText().toString());
                request.put("note", remarks.getText().toString());
                request.put("invoicetype", "" + invoiceChoose);
                // Type 1 sends the rate as a fraction (a typed "6" becomes 0.06) and the invoice
                // number; type 0 sends 0.0. Neither sends includtax or nottax.
                if (invoiceChoose == 1) {
                    request.put("taxrate", Double.valueOf(taxrate.getText()) / 100);
                    request.put("invoicenum", invoicenum.getText());
                } else if(invoiceChoose == 0){
                    request.put("taxrate", 0.0d);
                }
                JSONArray tags = new JSONArray();
                Set<String> mSet = mMapTag.keySet();
                for (String key : mSet) {
                    UserTag selectedTag = mMapTag.get(key);
                    JSONObject tag = new JSONObject();
                    tag.put("tag", selectedTag.getTag());
                    // Checked tags get "1". For a new record, unchecked tags get "2". When editing
                    // with a loaded tag, only that tag gets "2" if unchecked and the others get
                    // "0". Example: the record had "a" and the user picks "b", so a is "2", b is
                    // "1" and all others are "0".
                    if (modifyPk == null) {
                        tag.put("tagops", selectedTag.isChecked() ? "1" : "2");
                    } else {
                        if (modifyTag != null) {
                            tag.put("tagops",
                                    selectedTag.isChecked() ? "1" : selectedTag.getTag().equals(modifyTag) ? "2" : "0");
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

            // If the displayed date cannot be parsed, the current time is used instead.
            Date noteDate = new Date();
            try {
                noteDate = dateFormat.parse(other_date.getText().toString());
            } catch (Exception e) {
            }
            submit(url, request, isReimburse, NODETYPE, noteDate);
        }
    }

    /**
     * 清除数据
     */
    @Override
    public void clearData() {
        // Resets every field, including the invoice type back to 0 with vatArea hidden, before the
        // parent clears its own state.
        other_money.setText("");
        other_date.setText(today);
        remarks.setText("");
        // setText("") on the rate fires its watcher, which calls showTaxField and hides the
        // derived tax rows.
        taxrate.setText("");
        includtax.setText("");
        nottax.setText("");
        invoicenum.clearText();
        invoiceChoose = 0;
        typeAdapter.setChoose(invoiceChoose);
        typeAdapter.notifyDataSetChanged();
        vatArea.setVisibility(View.GONE);
        super.clearData();
    }

    private void showTaxField() {
        // The tax rows show only when both the amount and the rate are non-empty; otherwise all
        // four views are hidden.
        if (!TextUtils.isEmpty(other_money.getText())) {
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
                    // The amount comes from getMoney, while the emptiness check above uses
                    // getText.
                    money = Double.valueOf(other_money.getMoney());
                    tax = Double.valueOf(taxrate.getText()) / 100;
                } catch (NumberFormatException e) {
                    // A rate still being typed, such as "." or "-", is not a number yet.
                    return;
                }
                // A rate of 100 or more shows a warning and leaves the previous derived values
                // unchanged.
                if (tax >= 1) {
                    T.showShort(this, "税率不能超过100%");
                } else {
                    // Treats the amount as including tax. Example: amount 106 at rate 6 gives tax
                    // 0.06, so includtax is 106/1.06×0.06 = 6 and nottax is 106−6 = 100.
                    double includeTaxValue = (money / (1 + tax)) * tax;
                    includtax.setText(decimalFormat.format(includeTaxValue));
                    nottax.setText(decimalFormat.format(money - includeTaxValue));
                }
            }
        } else {
            includtaxArea.setVisibility(View.GONE);
            findViewById(R.id.includtaxline).setVisibility(View.GONE);
            nottaxArea.setVisibility(View.GONE);
            findViewById(R.id.nottaxline).setVisibility(View.GONE);
        }

    }

}
