/*
 * Runs a form for entering or editing a communication expense note: phone number, an amount picked
 * from a grid or typed, a type picked from a grid, a date, a start/end period, remarks and one
 * selected tag. onCreate reads an optional "modify" JSON extra. When it is present, action() fills
 * the form and sets modifyPk; otherwise defaults are shown. The grid click, focus and text
 * listeners all write the shared fields communicate_money and communicate_type. checkData()
 * validates those fields and submit() packs them into a JSON request for a save path, or an update
 * path when modifyPk is set.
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
import android.widget.RelativeLayout;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on NotesActivity, which supplies appContext, today, dateFormat, modifyPk, focusedViews,
 * the title bar, the calendar and tag helpers and the request-sending submit and upload; their
 * behavior is defined there.
 */
public class CommunicateActivity2 extends NotesActivity implements
        View.OnClickListener {

    TagGroup my_layout;

    UltraAnimationEditText communicate_number; // 手机号码
    /**
     * Selected amount, either a grid label such as "50元" or a typed number with or without the "元"
     * suffix. It is written by grid clicks, MoneyChange, GetFocus, action() and clearData(), and
     * is read by checkData() and submit().
     */
    String communicate_money; // 钱
    /**
     * Selected type text, set from typeStrs by a grid click or from the stored note in action();
     * null or empty makes checkData() refuse the submit.
     */
    String communicate_type; // 类型

    TextView communicate_date; // 日期
    ScrollView communicate_display;
    GridView communicate_type_area;
    GridView communicate_money_area;
    CommunicateAdapter typeAdapter, moneyAdapter;

    EditText remarks; // 备注

    /**
     * Kept as the launching intent; its "modify" extra decides between a new and an edited note.
     */
    Intent actionIntent; // 用于判断是否修改

    public static final String TAG = "通讯";

    public static final String NODETYPE = "communicate";

    public static final String NODEPK = "nodeCommunicatePk";

    /**
     * Amount grid labels; each ends in "元", which action() appends to a stored amount so it can
     * match one of these. For example, a stored "100" becomes "100元" and matches index 2.
     */
    ArrayList<String> moneyStrs = new ArrayList<String>() {
        {
            add("30元");
            add("50元");
            add("100元");
            add("200元");
            add("300元");
        }
    };

    HashMap<Integer, View> otherMoneys = new HashMap<Integer, View>();

    ArrayList<String> typeStrs = new ArrayList<String>() {
        {
            add("移动电话");
            add("移动上网");
        }
    };
    HashMap<Integer, View> otherTypes = new HashMap<Integer, View>();
    EditText costomer_money;

    private LinearLayout mLinTime;
    private TextView mTvStartTime;
    private TextView mTvEndTime;

    /**
     * Both default to now. action() replaces them with the stored period, and initWheelData()
     * turns them into the period labels; submit() sends the label text, not these fields.
     */
    Date mStartDate = new Date();
    Date mEndDate = new Date();

    /**
     * Tag text mapped to its UserTag. The insertion order keeps display order and request order
     * the same, and the click handlers leave at most one tag checked.
     */
    private LinkedHashMap<String, UserTag> mMap = new LinkedHashMap<String, UserTag>();

    @Override
    public int layoutResID() {
        return R.layout.activity_communicate2;
    }

    /**
     * The "modify" extra; null, empty or the literal text "null" all mean a new note.
     */
    String jsonData = null;

    @Override
    public void onCreate() {
        // Hides the bottom button bar while the soft keyboard is up so it does not sit above the
        // keyboard, and shows it again when the keyboard closes.
        listenerSoftInput(R.id.communicate_root,
                new NotesActivity.SoftKeyBoardListener() {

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

        // initView must run before initEvent because the listeners are attached to views that
        // initView looks up.
        initView();
        initEvent();
    }

    private void initView() {
        initTitleBar();
        top_title.setText(getString(R.string.communicate));
        top_menu.setVisibility(View.INVISIBLE);
        top_menu.setClickable(false);
        left_menu.setBackgroundResource(R.drawable.title_left_cancel);

        mTvStartTime = (TextView) findViewById(R.id.conmmunicate_start_time);
        mTvEndTime = (TextView) findViewById(R.id.conmmunicate_end_time);
        mLinTime = (LinearLayout) findViewById(R.id.conmmunicate_time_lin);

        mLinTime.setOnClickListener(this);

        communicate_number = (UltraAnimationEditText) findViewById(R.id.communicate_number);
        communicate_number.setAttrbute(deviceWidth,
                R.drawable.icon_phone_number, "通讯号码", "", dp2px(10), dp2px(20));
        communicate_number.setTextNum();
        // The phone field defaults to the phone value stored in appContext.vars. clearData()
        // restores the same value. An edited note sets its own in action(): a set made while this
        // one slides in would be lost.
        String phoneStr = appContext.vars.get("phone").toString();

        // Only a new note gets the default phone; for an edited note action() sets the stored
        // number later in initView.
        if (TextUtils.isEmpty(jsonData) || jsonData.equals("null")) {
            communicate_number.setText(phoneStr);
        }

        // Registered under "phone" so setFocus("phone") below can put the cursor here for a new
        // note.
        focusedViews.put("phone", communicate_number);

        costomer_money = (EditText) findViewById(R.id.communicate_money_other);

        //通过代码动态计算宽度和高度
        RelativeLayout.LayoutParams layoutParams_money = (RelativeLayout.LayoutParams) costomer_money
                .getLayoutParams();
        // The custom amount field gets one third of the width left after 60dp, matching the cell
        // width that CommunicateAdapter.getView uses. For example, 1080px wide at a density of 3
        // gives (1080 - 180) / 3 = 300px.
        layoutParams_money.width = (CalculateUtils
                .getDeviceWidth(CommunicateActivity2.this) - CalculateUtils
                .dp2px(CommunicateActivity2.this, 60)) / 3;
        layoutParams_money.height = CalculateUtils.dp2px(
                CommunicateActivity2.this, 30);
        layoutParams_money.setMargins(
                0,
                CalculateUtils.dp2px(CommunicateActivity2.this, 40),
                CalculateUtils.dp2px(CommunicateActivity2.this, 5), 0);
        costomer_money.setLayoutParams(layoutParams_money);

        communicate_money_area = (GridView) findViewById(R.id.communicate_money_area);
        moneyAdapter = new CommunicateAdapter(moneyStrs);
        communicate_money_area.setAdapter(moneyAdapter);
        // Sizes each grid for 3 columns with 10dp and 15dp spacing so the grids show all of their
        // items inside the ScrollView.
        setGridViewHeight(communicate_money_area, null, 3,
                CalculateUtils.dp2px(CommunicateActivity2.this, 10));
        moneyAdapter.notifyDataSetChanged();
        communicate_type_area = (GridView) findViewById(R.id.communicate_type_area);
        typeAdapter = new CommunicateAdapter(typeStrs);
        communicate_type_area.setAdapter(typeAdapter);
        setGridViewHeight(communicate_type_area, null, 3,
                CalculateUtils.dp2px(CommunicateActivity2.this, 15));
        typeAdapter.notifyDataSetChanged();

        communicate_date = (TextView) findViewById(R.id.date);
        communicate_date.setText(today);

        communicate_display = (ScrollView) findViewById(R.id.communicate_display);

        initCalendar(communicate_date, communicate_display);

        my_layout = (TagGroup) findViewById(R.id.tags_area);
        // The map is filled before setTags, so the group starts with every valid user tag, and
        // action() may later mark some of them checked.
        mMap.putAll(getValidUserTag());
        my_layout.setTags(mMap);
        // A missing count is treated as 0; at 20 or more saved tags the group no longer offers to
        // add one.
        userTagSize = appContext.vars.get("userTagsSize") == null ? 0
                : (Integer) appContext.vars.get("userTagsSize");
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

        // For an edited note, action() fills the fields and sets modifyPk before the keyboard is
        // kept hidden; a new note opens the keyboard on the phone field.
        if (TextUtils.isEmpty(jsonData) || jsonData.equals("null")) {
            setSoftInputState(true);
            setFocus("phone");
        } else {
            action(jsonData);
            setSoftInputState(false);
        }

        // Runs last so it sees the modifyPk and dates that action() may have set.
        initWheelData();
    }

    private void initEvent() {

        left_menu.setOnClickListener(this);
        initCalendarEvent(communicate_date, communicate_display);

        note_button_reimburse.setOnClickListener(this);
        note_button_camera.setOnClickListener(this);
        note_button_submit.setOnClickListener(this);

        // The money grid gets the custom field so its clicks set communicate_money. The type grid
        // has none, so its clicks set communicate_type instead.
        communicate_money_area
                .setOnItemClickListener(new CommunicateGirdClicker(
                        moneyAdapter, costomer_money));
        communicate_type_area
                .setOnItemClickListener(new CommunicateGirdClicker(typeAdapter));

        costomer_money.addTextChangedListener(new MoneyChange(moneyAdapter,
                costomer_money));

        costomer_money.setOnFocusChangeListener(new GetFocus(moneyAdapter,
                costomer_money));

        // Touching the page or the type grid clears focus from the custom amount field, which runs
        // GetFocus's leave branch to restore the placeholder or append "元".
        communicate_display.setOnTouchListener(new ClearEditFocusListener(
                costomer_money));
        communicate_type_area.setOnTouchListener(new ClearEditFocusListener(
                costomer_money));

        // Single-select toggle: clicking a checked tag unchecks it, and clicking any other tag
        // checks it and unchecks the rest. For example, with A checked, clicking B leaves only B
        // checked, and clicking B again leaves none.
        my_layout.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag, int position) {
                UserTag clickTag = mMap.get(tag);
                if (clickTag != null && clickTag.isChecked()) {
                    clickTag.setChecked(false);
                    my_layout.setTags(mMap);
                } else {
                    // Only the key equal to the clicked tag is checked. If the clicked text is not
                    // in the map, every tag ends up unchecked and mMap.get(tag) is never called.
                    Iterator<String> tagIt = mMap.keySet().iterator();
                    String key = null;
                    while (tagIt.hasNext()) {
                        key = tagIt.next();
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
                // 先判断是否超出20个
                if (userTagSize + tempTagSize < 20) {
                    UserTag newTag = new UserTag();
                    newTag.setTag(tag);
                    newTag.setChecked(true);

                    // On success, the new tag becomes the only checked one. It is put into mMap,
                    // counted in tempTagSize, shown, and stored through mTagDao; an existing key
                    // keeps its position and gets the new UserTag.
                    addUserTag(newTag, new AddTagSuccessListener() {
                        @Override
                        public void addTagSuccess(UserTag userTag) {
                            Iterator<String> tagIt = mMap.keySet().iterator();
                            String key = null;
                            // 首先清所有选中
                            while (tagIt.hasNext()) {
                                key = tagIt.next();
                                mMap.get(key).setChecked(false);

                            }

                            mMap.put(userTag.getTag(), userTag);
                            tempTagSize++;
                            my_layout.setTags(mMap);

                            mTagDao.addModel(userTag);
                        }
                    });

                } else {
                    Toast.makeText(CommunicateActivity2.this,
                            "您已经拥有20个标签，如需新增请先从标签管理界面删除部分旧标签。",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * First tag of the edited note. submit() uses it to mark that tag as removed when the user
     * leaves it unchecked.
     */
    String modifyTag;

    /**
     * Fills the form from the stored note JSON. getString and getLong throw when a key is missing,
     * and the catch below then skips every later step, so fields set before the missing key keep
     * their new values.
     */
    private void action(String json) {
        try {
            JSONObject actionData = new JSONObject(json);

            String tempPhone = actionData.getString("phoneNumber");

            if (!TextUtils.isEmpty(tempPhone)) {
                communicate_number.setText(tempPhone);
            }

            // For example, a stored "50" becomes "50元", which matches grid index 1 and is
            // highlighted. "75元" matches nothing and is shown in the custom field instead.
            String moneyStr = actionData.getString("money") + "元";
            communicate_money = moneyStr;
            communicate_type = actionData.getString("communicateType");
            modifyPk = actionData.getString("pk");

            // The stored date is epoch milliseconds, shown through the inherited dateFormat.
            communicate_date.setText(dateFormat.format(new Date(actionData
                    .getLong("communicateDate"))));

            mStartDate = new Date(actionData.getLong("communicateStart"));
            mEndDate = new Date(actionData.getLong("communicateEnd"));

            int money_index = getChildIndex(moneyStrs, moneyStr);

            if (money_index != -1 && otherMoneys != null) {
                // setFirst sets both choose and lastChoose, so GetFocus can bring this choice back
                // if the custom field is later left empty.
                moneyAdapter.setFirst(money_index);
                moneyAdapter.notifyDataSetChanged();
            } else {
                costomer_money.setText(communicate_money);
                costomer_money.setBackgroundResource(R.drawable.tag_normal_bg);
            }

            int type_index = getChildIndex(typeStrs, communicate_type);
            if (type_index != -1 && otherTypes != null) {
                typeAdapter.setFirst(type_index);
                typeAdapter.notifyDataSetChanged();
            }

            remarks.setText(actionData.getString("note"));

            // Tags are joined with a backtick. Each one becomes a checked UserTag that replaces
            // any map entry with the same text, after all existing tags are unchecked, so only the
            // note's tags are checked.
            String tagContent = actionData.getString("tagContent");

            if (!TextUtils.isEmpty(tagContent)) {

                List<String> tags = Arrays.asList(tagContent.split("`"));

                Iterator<String> tagIt = mMap.keySet().iterator();
                String key = null;
                // 首先清所有选中
                while (tagIt.hasNext()) {
                    key = tagIt.next();
                    mMap.get(key).setChecked(false);
                }

                for (int i = 0; i < tags.size(); i++) {
                    UserTag newTag = new UserTag();
                    newTag.setChecked(true);
                    newTag.setTag(tags.get(i));
                    mMap.put(tags.get(i), newTag);
                    // 用于传修改标签的操作
                    if (modifyTag == null) {
                        modifyTag = newTag.getTag();
                    }
                }
                my_layout.setTags(mMap);
            }

            // A non-null filepath is handed to actionData together with this screen's node type.
            if (!actionData.isNull("filepath")) {
                String filePath = actionData.optString("filepath", "");
                actionData(filePath, NODETYPE);
            }

        } catch (Exception e) {
            Log.e("action.exception", e.toString() + ":"
                    + e.getStackTrace().toString());
        }
    }

    @Override
    public void onClick(View v) {
        // The reimburse and submit buttons both go through submit(); only the flag passed differs.
        switch (v.getId()) {
            case R.id.conmmunicate_time_lin:
                showWheelDialog();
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

            case R.id.left_menu:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Fills the period labels that submit() sends; the dialog confirm below also writes to them
     * directly.
     */
    private void initWheelData() {
        try {
            // A new note shows the month's first and last day, an edited one its stored range.
            if (TextUtils.isEmpty(modifyPk)) {
                mTvStartTime.setText(DateUtil.getFirstDay(mStartDate));
                mTvEndTime.setText(DateUtil.getLastDay(mEndDate));
            } else {
                mTvStartTime.setText(DateUtil.getStringByFormat(mStartDate.getTime(), "yyyy-MM-dd"));
                mTvEndTime.setText(DateUtil.getStringByFormat(mEndDate.getTime(), "yyyy-MM-dd"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示弹出框
     */
    private void showWheelDialog() {
        // The keyboard is closed first so it does not cover the wheel dialog.
        MyUtils.closeSoftInput(this);
        WheelDateDialog dateDialog = new WheelDateDialog(this);
        dateDialog.show();
        // A confirm only rewrites the two labels as yyyy-MM-dd; mStartDate and mEndDate stay
        // unchanged.
        dateDialog
                .setOnConfirmClickListener(new WheelDateDialog.OnConfirmClickListener() {

                    @Override
                    public void onConfrim(Date startDate, Date endDate) {
                        try {
                            mTvStartTime
                                    .setText(DateUtil
                                            .getStringByFormat(startDate.getTime(), "yyyy-MM-dd"));
                            mTvEndTime
                                    .setText(DateUtil
                                            .getStringByFormat(endDate.getTime(), "yyyy-MM-dd"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Checks run in order and the first failure shows its toast and returns false. "30元" becomes
     * 30.0 and passes the zero check, while "0" or "0." is refused as a zero amount.
     */
    private boolean checkData() {
        if (TextUtils.isEmpty(communicate_number.getText().toString())) {
            ToastUtil.showToast(this, "您还没有填写手机号");
            return false;
        } else if (!RegexUtils.isMobileNumber(communicate_number.getText()
                .toString())) {
            ToastUtil.showToast(this, "您手机号不规范");
            return false;
        } else if (TextUtils.isEmpty(communicate_money)) {
            ToastUtil.showToast(this, "您还没有选择或填写金额");
            return false;
        } else if (communicate_money != null
                && Double.valueOf(communicate_money.replaceAll("元", "")) == 0) {
            ToastUtil.showToast(this, "金额不能为0");
            return false;
        } else if (TextUtils.isEmpty(communicate_type)) {
            ToastUtil.showToast(this, "您还没有选择通讯类型");
            return false;
        }
        return true;
    }


    private void submit(boolean isReimburse) {
        if (checkData()) {
            JSONObject request = new JSONObject();
            // Defaults to the save path. A set modifyPk switches to the update path and adds "pk"
            // so the existing note is targeted.
            String url = "/nodeCommunicate/saveCommunicateNode";

            try {
                if (!TextUtils.isEmpty(modifyPk)) {
                    request.put("pk", modifyPk);
                    url = "/nodeCommunicate/updateCommunicateNode";
                }
                // The suffix is stripped so both "100元" and "100" are sent as "100".
                request.put("money",
                        communicate_money.replaceAll("元", ""));
                request.put("phoneNumber", communicate_number.getText());
                request.put("communicateType", communicate_type);

                // The period goes as the labels' yyyy-MM-dd text.
                request.put("communicateStart", mTvStartTime.getText()
                        .toString());
                request.put("communicateEnd", mTvEndTime.getText().toString());

                request.put("communicateDate",
                        communicate_date.getText().toString());

                request.put("note", remarks.getText().toString());

                // Every tag in mMap is sent, not only the checked one. For a new note, checked is
                // "1" and unchecked is "2". For an edited note with modifyTag, checked is "1", the
                // unchecked original tag is "2", and any other unchecked tag is "0"; for example,
                // if original A is replaced by B, A gets "2", B gets "1" and C gets "0".
                JSONArray tags = new JSONArray();

                Set<String> mSet = mMap.keySet();

                Iterator<String> it = mSet.iterator();

                String key = null;
                JSONObject tag = null;

                while (it.hasNext()) {
                    key = it.next();
                    UserTag selectedTag = mMap.get(key);

                    tag = new JSONObject();
                    tag.put("tag", selectedTag.getTag());
                    if (modifyPk == null) {
                        tag.put("tagops", selectedTag.isChecked() ? "1" : "2");
                    } else if (modifyTag != null) {
                        tag.put("tagops", selectedTag.isChecked() ? "1"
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
            // If the date text cannot be parsed, the note date stays at the current time.
            Date noteDate = new Date();
            try {
                noteDate = dateFormat.parse(communicate_date.getText()
                        .toString());
            } catch (Exception e) {
            }
            submit(url, request, isReimburse, NODETYPE, noteDate);
        }
    }

    /**
     * Resets the form to a new-note state. The grids lose their highlight through setChoose(-1),
     * which leaves lastChoose unchanged, and the custom field goes back to its placeholder before
     * the parent clears its own state.
     */
    @Override
    public void clearData() {
        communicate_number.setText(appContext.vars.get("phone").toString());
        communicate_money = "";
        communicate_date.setText(today);
        moneyAdapter.setChoose(-1);
        moneyAdapter.notifyDataSetChanged();
        typeAdapter.setChoose(-1);
        typeAdapter.notifyDataSetChanged();
        communicate_type = null;
        remarks.setText("");
        costomer_money.setText("其他金额");
        costomer_money.setBackgroundResource(R.drawable.tag_normal_bg);
        costomer_money.clearFocus();
        super.clearData();
    }

    /**
     * Grid adapter for both grids. choose is the highlighted position, and lastChoose is the last
     * non-negative choice, which GetFocus restores; -1 means none.
     */
    private class CommunicateAdapter extends BaseAdapter {

        ArrayList<String> datas;
        int choose = -1;
        int lastChoose = -1;
        CommunicateAdapter adapter;

        public CommunicateAdapter(ArrayList<String> datas) {
            if (datas != null) {
                this.datas = datas;
            } else {
                this.datas = new ArrayList<String>();
            }
        }

        /**
         * Clearing with -1 keeps lastChoose; for example, setChoose(2) then setChoose(-1) leaves
         * choose -1 and lastChoose 2.
         */
        public void setChoose(int i) {
            if (i != -1) {
                lastChoose = i;
            }
            this.choose = i;
        }

        public void setFirst(int i) {
            lastChoose = i;
            choose = i;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position yields null instead of throwing.
            Object o = null;
            try {
                o = datas.get(position);
            } catch (Exception e) {
                o = null;
            }
            return o;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh cell on every call and sizes it like the custom amount field, so
            // the background always reflects the current choose.
            View listItem = getLayoutInflater().inflate(
                    R.layout.item_communicate_text, null);
            ((TextView) listItem).setText(datas.get(position));

            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    (CalculateUtils
                            .getDeviceWidth(CommunicateActivity2.this) - CalculateUtils
                            .dp2px(CommunicateActivity2.this, 60)) / 3,
                    CalculateUtils.dp2px(CommunicateActivity2.this, 30));
            listItem.setLayoutParams(layoutParams);

            listItem.setBackgroundResource(position != choose ? R.drawable.tag_normal_bg
                    : R.drawable.tag_choose_bg);
            return listItem;
        }

    }

    // =====================
    // // Listener
    // =====================

    class CommunicateGirdClicker implements AdapterView.OnItemClickListener {

        CommunicateAdapter adapter;
        EditText editText;

        public CommunicateGirdClicker() {
        }

        public CommunicateGirdClicker(CommunicateAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        public CommunicateGirdClicker(CommunicateAdapter adapter, EditText editText) {
            super();
            this.adapter = adapter;
            this.editText = editText;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Shared by both grids: the presence of editText marks the money grid.
            adapter.setChoose(position);
            adapter.notifyDataSetChanged();

            if (editText != null) {
                // The amount becomes the clicked label, such as "50元". If the custom field has
                // focus, clearing it runs GetFocus's leave branch, which formats or restores that
                // field.
                communicate_money = (String) adapter.getItem(position);
                if (!editText.hasFocus()) {
                    editText.setBackgroundResource(R.drawable.tag_normal_bg);
                } else {
                    editText.clearFocus();
                }
            } else {
                communicate_type = (String) adapter.getItem(position);
            }
        }

    }

    /**
     * Watches the custom amount field, but only when its input type equals 8194. It turns empty
     * text into "0", drops leading zeros, caps the integer part at 7 digits and the decimals at 2,
     * then stores a numeric result in communicate_money.
     */
    class MoneyChange implements TextWatcher {

        EditText editText;
        private CharSequence temp;
        private int editStart;
        private int editEnd;
        boolean formatted = false;
        int len = 0;

        CommunicateAdapter adapter;

        public MoneyChange() {
            super();
        }

        public MoneyChange(CommunicateAdapter adapter, EditText editText) {
            super();
            this.adapter = adapter;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
            // The length before the change lets afterTextChanged tell a deletion apart (len
            // greater than the new length).
            temp = s;
            len = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            editStart = editText.getSelectionStart();
            editEnd = editText.getSelectionEnd();
            if (editText.getInputType() == 8194) {

                String text = s.toString();

                // Deleting the last digit leaves "0" instead of an empty field. setText re-runs
                // this watcher on the new text.
                if (s.length() == 0) {
                    s.append("0");
                    formatted = true;
                    if (editText.hasFocus() && formatted) {
                        editText.setText(s.toString());
                        editText.setSelection(editText.length());
                        formatted = false;
                    }
                }

                // "05" becomes "5". After a deletion turns "0.5" into "0.", the dot is removed,
                // leaving "0".
                if (s.length() > 1) {
                    if (s.toString().startsWith("0")
                            && !s.toString().contains(".")) {
                        s.delete(0, 1);
                        formatted = true;
                    } else if (s.toString().equals("0.")
                            && len > s.length()) {
                        s.delete(1, 2);
                        formatted = true;
                    }
                    if (editText.hasFocus() && formatted) {
                        editText.setText(s.toString());
                        editText.setSelection(editText.length());
                        formatted = false;
                    }
                }

                // With no dot, more than 7 digits is too many, so the character before the cursor
                // is removed; for example, "12345678" with the cursor at 8 becomes "1234567". With
                // the selection at 0, the last character is removed instead.
                if (text != null && !text.contains(".") && text.length() > 7) {
                    if (editStart != 0 && editEnd != 0) {
                        s.delete(editStart - 1, editEnd);
                    } else {
                        s.delete(text.length() - 1, text.length());
                    }

                    text = s.toString();
                    ToastUtil.showToast(context, "输入的金额超过限制，请不要输入过大的金额。");

                    editText.setText(text);
                    editText.setSelection(editText.length());
                } else if (text != null && text.contains(".")) {

                    // The text is split at the last dot, and temp2 keeps the dot. A temp2 longer
                    // than 3 means more than two decimals, so "12.345" becomes "12.34".
                    String temp1 = text.substring(0, text.lastIndexOf("."));
                    String temp2 = text.substring(text.lastIndexOf("."));

                    // A dot after index 7 means more than 7 digits come before it, so the last
                    // typed character is removed.
                    if (text.indexOf(".") > 7) {
                        s.delete(editStart - 1, editEnd);
                        text = s.toString();
                        ToastUtil.showToast(context, "输入的金额超过限制，请不要输入过大的金额。");

                        editText.setText(text);
                        editText.setSelection(editText.length());

                    }
                    if (temp2.length() > 3) {
                        temp2 = temp2.substring(0, 3);
                        text = temp1 + temp2;

                        editText.setText(text);
                        editText.setSelection(editText.length());
                    }
                }

                // The typed value has no "元". submit() strips that suffix anyway, so grid values
                // ("30元") and typed values both work; the "其他金额" placeholder is no amount.
                String typed = editText.getText().toString();
                if (typed.replaceAll("元", "").matches("\\d+(\\.\\d*)?")) {
                    communicate_money = typed;
                }

            }
        }
    }

    /**
     * 查找值在列表中的位置，找不到时返回-1
     */
    private int getChildIndex(ArrayList<String> datas, String value) {
        // A null list or an empty value gives -1. Otherwise it returns the index of the first
        // exact match, or -1 when there is none.
        if (datas == null || TextUtils.isEmpty(value)) {
            return -1;
        } else {
            for (int i = 0; i < datas.size(); i++) {
                Log.e(value, datas.get(i));
                if (datas.get(i).equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Entering the custom field clears the grid highlight, marks the field as chosen and strips
     * the placeholder or "元". Leaving with an empty field or "0" restores the placeholder and the
     * previous grid choice; leaving with any other value appends "元".
     */
    class GetFocus implements View.OnFocusChangeListener {

        boolean normalClear = true;
        EditText editText;
        CommunicateAdapter adapter;

        public GetFocus() {
            super();
        }

        public GetFocus(CommunicateAdapter adapter, EditText editText) {
            super();
            this.adapter = adapter;
            this.editText = editText;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                adapter.setChoose(-1); // 清除网格中被选中的项
                adapter.notifyDataSetChanged(); // 通知适配器状态发生了改变
                editText.setBackgroundResource(R.drawable.tag_choose_bg);
                if (editText.getText().toString().equals("其他金额")) {
                    editText.setText("");
                } else {
                    editText.setText(editText.getText().toString()
                            .replaceAll("元", ""));
                    editText.setSelection(editText.getText().length());
                }
            } else {
                if (editText.getText().toString().equals("")
                        || editText.getText().toString().equals("0")) {
                    editText.setText("其他金额");
                    adapter.setChoose(adapter.lastChoose); // 恢复上次被选中的项
                    adapter.notifyDataSetChanged(); // 通知适配器状态发生了改变
                    // The amount falls back to the restored grid label, such as "50元" for
                    // lastChoose 1, or to empty when no grid item was ever chosen.
                    communicate_money = adapter.lastChoose == -1 ? "" : (String) adapter
                            .getItem(adapter.lastChoose);
                    editText.setBackgroundResource(R.drawable.tag_normal_bg);
                } else {

                    editText.setText(editText.getText() + "元");

                    // The field keeps its chosen background unless a grid item is highlighted.
                    editText.setBackgroundResource(adapter.choose != -1 ? R.drawable.tag_normal_bg
                            : R.drawable.tag_choose_bg);
                }
            }
        }

    }

    /**
     * Clears the given field's focus on any touch and returns false, so the view still handles the
     * touch itself, such as scrolling or item clicks.
     */
    private class ClearEditFocusListener implements View.OnTouchListener {

        EditText et = null;

        public ClearEditFocusListener() {
            super();
        }

        public ClearEditFocusListener(EditText et) {
            super();
            this.et = et;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (et != null) {
                et.clearFocus();
            }
            return false;
        }
    }

}
