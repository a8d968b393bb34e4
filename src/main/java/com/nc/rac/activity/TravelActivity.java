/*
 * Screen for entering a new travel expense note or editing one passed in as JSON under the
 * "modify" extra. onCreate registers with EventBus, builds the views and asks for expense types;
 * the list comes back through onEventMainThread. Seven tool tiles are animated by
 * travel_area_resize and moveTools. The chosen tool's text sets inCity, which picks the location
 * pair that checkData and submit read. A one-shot AMap fix reaches the in-city origin field
 * through mHandler. submit packs every field, including swap state and tag marks, into the request
 * handed to the inherited submit.
 */
package com.nc.rac.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.nc.rac.R;
import com.nc.rac.busizness.Event;
import com.nc.rac.busizness.OpportionEvent;
import com.nc.rac.dao.model.TeamModel;
import com.nc.rac.dao.model.UserTag;
import com.nc.rac.utils.ToastUtil;
import com.nc.rac.view.MoneyEditText;
import com.nc.rac.view.ScalabilityLinearLayout;
import com.nc.rac.view.TextImageView;
import com.nc.rac.view.newtags.TagGroup;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.galnovex.ybz_bd.utils.AMapUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the title, swap, tile and bottom buttons, and as the location
 * listener for the single position fix.
 */
public class TravelActivity extends NotesActivity implements View.OnClickListener,AMapLocationListener{

    private Context mContext = this;

    ScrollView travel_display;
    MoneyEditText travel_money;

    LinearLayout travel_local_area, travel_local_area2;
    TextView travel_from, travel_to;
    ImageView travel_change, travel_change2;
    TextView bottom_line;

    ViewGroup.LayoutParams travel_tools_layout;
    RelativeLayout travel_tools_area;
    TextView travel_tool_selected;

    TextView travel_date;
    EditText travel_from2, travel_to2;

    EditText remarks;
    Intent actionIntent;

    // 出租车、公共交通、其他的编辑框和城内城外布局转换标识
    boolean isChanged = false, isChanged2 = false;
    // 城内城外
    boolean inCity = true;

    /**
     * Tool names from the resource array; index i must line up with tools_id, both image arrays
     * and the tile tag "i". action and oldTravelTools look up a tool's index by its text here.
     */
    String[] tools_text;
    // 【交通】不同工具背景
    int[] tools_img_noselected = new int[]{R.drawable.selector_taxi,
            R.drawable.selector_public_bus, R.drawable.selector_trail,
            R.drawable.selector_plane, R.drawable.selector_bus,
            R.drawable.selector_boat, R.drawable.selctor_other};
    // 工具选定后，所选工具的背景
    int[] tools_img_selected = new int[]{R.drawable.travel_dache_selected,
            R.drawable.travel_gongongjiaotong_selected,
            R.drawable.travel_huoche_selected,
            R.drawable.travel_feiji_selected,
            R.drawable.travel_changtubashi_selected,
            R.drawable.travel_lunchuan_selected,
            R.drawable.travel_qita_selected};
    /**
     * Grid order of the seven tiles. Index i becomes the tile's tag "i", which onClick,
     * travel_area_resize and moveTools compare against.
     */
    int[] tools_id = new int[]{R.id.travel_tool_model1, R.id.travel_tool_model2,
            R.id.travel_tool_model3, R.id.travel_tool_model4,
            R.id.travel_tool_model5, R.id.travel_tool_model6, R.id.travel_tool_model7};

    /**
     * Filled in initView from tools_id, so its length must equal tools_id.length.
     */
    TextImageView[] tools = new TextImageView[7];

    // 【交通】屏幕宽、高
    int dWidth, dHeight;

    // 各 TextView 控件的原位置坐标值
    float resetX[] = new float[7], resetY[] = new float[7];

    // 选定后的显示位置
    float showX, showY;

    // 是否显示
    boolean tools_layout_show = false;

    // Tag
    TagGroup my_layout;
    /**
     * Tags keyed by their text. Insertion order is kept, so the TagGroup and the submitted tag
     * array keep a stable order. The checked flag marks the tag that is chosen.
     */
    private LinkedHashMap<String, UserTag> mMap = new LinkedHashMap<>();
    // Tag end.

    // 费用类型
    LinearLayout expenseTypeArea;
    /**
     * pk_ref of the expense type read from the edited note; onEventMainThread uses it to preselect
     * the matching list item.
     */
    String expensetype;
    // 费用类型 end.

    @Override
    public int layoutResID() {
        return R.layout.activity_travel;
    }

    @Override
    public void onCreate() {
        // Loaded before initView because action, called from initView in edit mode, matches
        // travelWay against these names.
        tools_text = context.getResources().getStringArray(R.array.tools_text);

        // Hides the bottom button row while the soft keyboard is up, so it does not ride above the
        // keyboard.
        listenerSoftInput(R.id.travel_root, new SoftKeyBoardListener() {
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
        // A non-empty value other than "null" switches initView into edit mode.
        jsonData = actionIntent.getStringExtra("modify");
        // Registered before getExpenseType so onEventMainThread is already subscribed for the
        // OpportionEvent it handles.
        EventBus.getDefault().register(this);
        initView();
        getExpenseType();
        initEvent();
    }

    /**
     * Each "type" extra entry has the form "type@code@reftypename". The first entry whose type is
     * "expensetype" starts a lookup with its third part, and the loop stops there. For example,
     * "expensetype@A@B" calls getReft("B", "", ""). An entry with fewer than three parts throws
     * ArrayIndexOutOfBoundsException, which the empty catch swallows before the next entry is
     * tried. A missing list does nothing.
     */
    private void getExpenseType() {
        List<String> typeList = actionIntent.getStringArrayListExtra("type");
        if (typeList != null) {
            for (int i = 0; i < typeList.size(); i++) {
                try {
                    String res[] = typeList.get(i).split("@");
                    String type = res[0];
                    String code = res[1];
                    String reftypename = res[2];

                    if (type.equals("expensetype")) {
                        new OpportionEvent(TravelActivity.this).getReft(reftypename, "", "");
                        break;
                    }
                } catch (Exception e) {

                }
            }
        }
    }


    // 初始化布局
    public void initView() {
        // Screen width from the parent class, used below to place the tile columns.
        dWidth = deviceWidth;
        dHeight = deviceHeight;

        initTitleBar();
        top_title.setText("出行");
        top_menu.setVisibility(View.INVISIBLE);
        top_menu.setClickable(false);
        left_menu.setBackgroundResource(R.drawable.title_left_cancel);

        // 金额选项
        travel_money = (MoneyEditText) findViewById(R.id.travel_money);
        travel_money.setHint(NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + " 0.00");
        focusedViews.put("money", travel_money);

        // 出发地、目的地选项
        travel_local_area = (LinearLayout) findViewById(R.id.travel_local_area);
        travel_local_area.setVisibility(View.GONE);
        travel_from = (TextView) findViewById(R.id.travel_from);
        focusedViews.put("from", travel_from);
        travel_to = (TextView) findViewById(R.id.travel_to);
        focusedViews.put("to", travel_to);
        travel_change = (ImageView) findViewById(R.id.travel_change);

        // 出发地、目的地选项2 - 出租车、公共交通、交通工具为其他
        travel_local_area2 = (LinearLayout) findViewById(R.id.travel_local_area2);
        travel_from2 = (EditText) findViewById(R.id.travel_from2);
        focusedViews.put("from2", travel_from2);
        travel_to2 = (EditText) findViewById(R.id.travel_to2);
        focusedViews.put("to2", travel_to2);
        travel_change2 = (ImageView) findViewById(R.id.travel_change2);
        bottom_line = (TextView) findViewById(R.id.bottom_line);

        // 【交通】
        travel_tools_area = (RelativeLayout) findViewById(R.id.travel_tools_area);

        // Each tile is 75dp wide and 94dp tall. The column comes from i % 3 and the row from i /
        // 3. For example, i = 4 is column 1, row 1, so left = (width − 95dp) / 2 and top = 12dp +
        // 94dp = 106dp. i = 6 is column 0, row 2, so left = 20dp and top = 200dp. Rows 0 and 1
        // hold three tiles each, and row 2 holds one.
        for (int i = 0; i < tools_id.length; i++) {
            tools[i] = (TextImageView) findViewById(tools_id[i]);
            int left = 0, right = 0, top = 0, bottom = 0;

            if (i % 3 == 0)
                left = dp2px(20);
            else if (i % 3 == 1) {
                left = (dWidth - dp2px(75) - dp2px(20)) / 2;
            } else {
                left = dWidth - dp2px(40) - dp2px(75);
            }

            if (i / 3 == 0)
                top = dp2px(12);
            else if (i / 3 == 1)
                top = dp2px(12) + dp2px(94);
            else
                top = dp2px(12) + dp2px(94) + dp2px(94);
            right = left + dp2px(75);
            bottom = top + dp2px(94);
            tools[i].layout(left, top, right, bottom);
            // The layout pass keeps the place only through the margins. The negative bottom margin
            // keeps the folded area from cutting the height of a tool placed below its one row.
            ((ViewGroup.MarginLayoutParams) tools[i].getLayoutParams()).setMargins(left, top, 0, -top);
            // Home position read right after layout. moveTools animates each tile back to these
            // values when the grid is restored.
            resetX[i] = tools[i].getX();
            resetY[i] = tools[i].getY();

            // Tile 1's box becomes the display spot that every tile flies to on collapse. Tile 0
            // is then given that same box, after its own home coordinates were already stored in
            // resetX[0] and resetY[0].
            if (i == 1) {
                showX = tools[i].getX();
                showY = tools[i].getY();

                tools[0].layout(left, top, right, bottom);
                ((ViewGroup.MarginLayoutParams) tools[0].getLayoutParams()).setMargins(left, top, 0, -top);
            }
            // The string index is the only link from a clicked view back to its tool; onClick
            // passes it to travel_area_resize.
            tools[i].setTag("" + i);
        }

        // Kept so the height animator in travel_area_resize can rewrite it on every frame.
        travel_tools_layout = travel_tools_area.getLayoutParams();

        travel_tool_selected = (TextView) findViewById(R.id.travel_tool_selected);
        // 系统当前时间
        travel_date = (TextView) findViewById(R.id.travel_date);
        travel_date.setText(today);

        travel_display = (ScrollView) findViewById(R.id.travel_display);
        travel_display.setVerticalScrollBarEnabled(false);
        initCalendar(travel_date, travel_display);

        // 费用类型
        expenseTypeArea = (LinearLayout) findViewById(R.id.expense_type_area);
        // 费用类型 end.

        // Tag
        my_layout = (TagGroup) findViewById(R.id.tags_area);

        // getValidUserTag is inherited. The map starts from those tags, and action may later add
        // or re-check entries in edit mode.
        mMap.putAll(getValidUserTag());

        my_layout.setTags(mMap);

        // The tag count stored app-wide; a missing value counts as 0. Adding is offered only below
        // 20, and the add listener also counts tempTagSize against that limit.
        userTagSize = appContext.vars.get("userTagsSize") == null ? 0 : (int) appContext.vars.get("userTagsSize");

        if (userTagSize < 20) my_layout.setCanAppend(true);
        else my_layout.setCanAppend(false);
        // Tag end.

        // 备注内容
        remarks = (EditText) findViewById(R.id.remarks);
        focusedViews.put("remarks", remarks);

        note_button_reimburse = (TextView) findViewById(R.id.note_button_reimburse);

        note_button_camera = (ImageButton) findViewById(R.id.note_button_camera);

        note_button_submit = (TextView) findViewById(R.id.note_button_submit);

        // 单次定位，获取当前地址
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationListener(this);
        locationOption.setOnceLocation(true);
        initOption();
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
        // Queued rather than run at once. By the time the handler processes it, action has already
        // filled the fields in edit mode, so the handler finds text and leaves the field alone.
        mHandler.sendEmptyMessage(0);

        // A new note opens with the keyboard up and focus on the amount. An edited note is
        // refilled first and the keyboard stays down.
        if (jsonData == null || jsonData.equals("null") || jsonData.equals("")) {

            setSoftInputState(true);
            setFocus("money");
        } else {
            action(jsonData);
            setSoftInputState(false);
        }
    }

    /**
     * Only the in-city origin field is touched; the location result handler calls this with true.
     */
    private void setViewEnable(boolean isEnable) {
        travel_from2.setEnabled(isEnable);
    }

    // 修改action
    public void action(String json) {
        try {
            JSONObject actionData = new JSONObject(json);
            Log.e("travelAction", json);
            travel_money.setText(actionData.getString("money"));
            modifyPk = actionData.getString("pk");
            // The first name equal to travelWay wins. With no match, no tile is selected and
            // neither location pair is filled.
            for (int i = 0; i < tools_text.length; i++) {
                if (actionData.getString("travelWay").equals(tools_text[i])) {
                    resetTravelTools(i);

                    // 不同交通方式，数据刷入
                    switch (i) {
                        case 0://"出租车":
                        case 1://"公共交通":

                            // 费用类型
                            expensetype = actionData.optString("expensetype");
                            // 费用类型 end.

                            travel_from2.setText(actionData.getString("fromCity"));
                            travel_to2.setText(actionData.getString("toCity"));
                            break;
                        case 2://"火车":
                        case 3://"飞机":
                        case 4://"长途巴士":
                        case 5://"轮船":

                            // 费用类型
                            expenseTypeArea.setVisibility(View.GONE);
                            // 费用类型 end.

                            travel_from.setText(actionData.getString("fromCity"));
                            travel_to.setText(actionData.getString("toCity"));
                            break;
                        case 6://"其他":

                            // 费用类型
                            expenseTypeArea.setVisibility(View.GONE);
                            // 费用类型 end.

                            travel_from2.setText(actionData.getString("fromCity"));
                            travel_to2.setText(actionData.getString("toCity"));
                            break;
                        default:
                            break;
                    }
                    break;
                }
            }
            // travelDate is stored as epoch milliseconds and shown through the inherited
            // dateFormat, the same format submit parses back.
            travel_date.setText(dateFormat.format(new Date(actionData.getLong("travelDate"))));
            remarks.setText(actionData.isNull("note") ? "" : actionData.getString("note"));

            // Tag
            String tagContent = actionData.getString("tagContent");
            if (!TextUtils.isEmpty(tagContent)) {
                List<String> tags = Arrays.asList(tagContent.split("`"));

                for (String key : mMap.keySet()) {
                    mMap.get(key).setChecked(false);
                }
                // 设置新标签
                for (int i = 0; i < tags.size(); i++) {
                    UserTag newTag = new UserTag();
                    newTag.setChecked(true);
                    newTag.setTag(tags.get(i));
                    mMap.put(tags.get(i), newTag);

                    if (modifyTag == null) modifyTag = newTag.getTag();
                }
                my_layout.setTags(mMap);
            }
            // Tag end.

            if (!actionData.isNull("filepath")) {
                String filePath = actionData.optString("filepath","");
                actionData(filePath, "travel");
            }
        } catch (Exception e) {
        }
    }


    // 事件
    public void initEvent() {
        left_menu.setOnClickListener(this);
        travel_change.setOnClickListener(this);
        travel_change2.setOnClickListener(this);

        // 【交通】
        for (int i = 0; i < tools.length; i++) {
            tools[i].setOnClickListener(this);
        }

        initCalendarEvent(travel_date, travel_display);
        // Only the out-of-city TextViews open the city picker; the in-city pair are EditTexts that
        // take typed text.
        travel_from.setOnClickListener(cityClicker);
        travel_to.setOnClickListener(cityClicker);

        // 报销按钮
        note_button_reimburse.setOnClickListener(this);
        // 图片添加
        note_button_camera.setOnClickListener(this);
        // 提交
        note_button_submit.setOnClickListener(this);

        // Tag
        my_layout.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String oldValue, int i) {

                UserTag clickTag = mMap.get(oldValue);

                if (clickTag != null && clickTag.isChecked()) {
                    clickTag.setChecked(false);
                    my_layout.setTags(mMap);
                } else {
                    for (String key : mMap.keySet()) {

                        if (key.equals(oldValue))
                            mMap.get(oldValue).setChecked(true);
                        else
                            mMap.get(key).setChecked(false);
                    }
                    my_layout.setTags(mMap);
                }

            }
        });

        my_layout.setOnTagAddListener(new TagGroup.OnTagAddClickListener() {
            @Override
            public void onTagAddClick(String value) {

                // The limit counts the stored tags plus those added on this screen. On success,
                // every tag is unchecked, the new one is put, the count grows by one, the group is
                // redrawn and the tag is saved through mTagDao.
                if (userTagSize + tempTagSize < 20) {
                    UserTag newTag = new UserTag();
                    newTag.setTag(value);
                    newTag.setChecked(true);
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
                }
                else Toast.makeText(TravelActivity.this, "您已经拥有20个标签，如需新增请先从标签管理界面删除部分旧标签。", Toast.LENGTH_SHORT).show();
            }
        });

        // Tag end.

    }

    @Override
    public void onClick(View v) {
        // Every view with its own id case is handled above; any other clicked view reaches the
        // default branch, which is meant for the seven tiles.
        switch (v.getId()) {
            case R.id.left_menu:// 点击左上角 -> 关闭页面
                finish();
                break;
            case R.id.travel_change:
            case R.id.travel_change2:// 出发地、目的地互换
                changeLocal(inCity);
                break;

            // 提交费用
            case R.id.note_button_submit:
                submit(false);
                break;

            // 提交报销
            case R.id.note_button_reimburse:
                submit(true);
                break;

            // 图片选择
            case R.id.note_button_camera:
                upload();
                break;

            // 【交通】
            default:
                // The flag's current value is passed as isShow and then flipped. Clicks therefore
                // alternate between the collapsing path (true) and the restoring path (false), and
                // on a fresh screen the first click takes the restoring path.
                travel_area_resize(tools_layout_show, String.valueOf(v.getTag()));
                tools_layout_show = tools_layout_show ? false : true;
                break;
        }
    }

    /**
     * Runs only when checkData passes. With modifyPk set, the pk is sent and the update URL
     * replaces the save URL.
     */
    private void submit(boolean isReimburse) {
        if (checkData()) {
            JSONObject request = new JSONObject();

            String url = "/nodeTravel/saveTravelNode";

            try {
                if (!TextUtils.isEmpty(modifyPk)) {
                    request.put("pk", modifyPk);
                    // 修改费用节点接口
                    url = "/nodeTravel/updateTravelNode";
                }
                request.put("money", travel_money.getMoney());
                if (!inCity) {
                    // The swap moves the views, not their text. Suppose A is typed in the from
                    // field, B in the to field, and the user swaps. isChanged is now true, so
                    // fromCity reads travel_to, which now sits in the origin spot, and gets B.
                    request.put("fromCity", isChanged ? travel_to.getText().toString() : travel_from.getText().toString());
                    request.put("toCity", isChanged ? travel_from.getText().toString() : travel_to.getText().toString());
                } else {
                    request.put("fromCity", isChanged2 ? travel_to2.getText().toString() : travel_from2.getText().toString());
                    request.put("toCity", isChanged2 ? travel_from2.getText().toString() : travel_to2.getText().toString());
                }
                // Sent as the displayed text, in the inherited dateFormat.
                request.put("travelDate", travel_date.getText().toString());
                request.put("travelWay", travel_tool_selected.getText().toString());
                request.put("note", remarks.getText().toString());

                // 费用类型
                if (expenseTypeArea.getVisibility() == View.VISIBLE && expenseTypeLayout != null
                        && expenseTypeLayout.getChooseItem().contains("@")) {
                    request.put("expensetype", expenseTypeLayout.getChooseItem().split("@")[1]);
                }
                // 费用类型 end.
                // Tag
                JSONArray tags = new JSONArray();
                // Every tag in the map is sent, and checked tags get "1". For a new note, or an
                // edited note with no stored tags, unchecked tags get "2". When editing a note
                // that had tags, the unchecked original tag gets "2" and other unchecked tags get
                // "0".
                Set<String> mSet = mMap.keySet();
                for (String key : mSet) {

                    UserTag selectedTag = mMap.get(key);
                    JSONObject tag = new JSONObject();
                    tag.put("tag", selectedTag.getTag());
                    if (modifyPk == null)
                        tag.put("tagops", selectedTag.isChecked() ? "1" : "2");
                    else if (modifyTag != null)
                        tag.put("tagops", selectedTag.isChecked() ? "1" :
                                selectedTag.getTag().equals(modifyTag)? "2" : "0");
                    else
                        tag.put("tagops", selectedTag.isChecked() ? "1" : "2");
                    tags.put(tag);
                }
                request.put("tags", tags);
                // Tag end.

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Falls back to the current time when the shown date cannot be parsed.
            Date noteDate = new Date();
            try {
                noteDate = dateFormat.parse(travel_date.getText().toString());
            } catch (Exception e) {
            }
            submit(url, request, isReimburse, "travel",noteDate);
        }
    }



    // 清空数据
    @Override
    public void clearData() {
        // Clears the text fields and attachments and resets the date to today. The tool selection
        // and swap flags are not changed here.
        travel_money.setText("");
        travel_from.setText("");
        travel_from2.setText("");
        travel_to.setText("");
        travel_to2.setText("");
        travel_date.setText(today);
        remarks.setText("");
        attachments.clear();
        webAttachments.clear();
        note_button_camera.setBackgroundResource(R.drawable.xiangji);
        // Resets the stored index, and the shown list when it is visible, to the first expense
        // type.
        expenseTypeChoose = 0;
        if (expenseTypeArea.getVisibility() == View.VISIBLE && expenseTypeLayout != null) {
            expenseTypeLayout.selectSubItem(0, true);
        }
        super.clearData();
    }


    /**
     * Leaves tile i selected and the flag false on both paths. When the flag is true, tile i is
     * collapsed directly. Otherwise the tile for the current tool text (index "0" when none) is
     * restored first, and then tile i is collapsed.
     */
    private void resetTravelTools(int i) {
        if (tools_layout_show) {
            travel_area_resize(tools_layout_show, i + "");
            tools_layout_show = tools_layout_show ? false : true;
        } else {
            travel_area_resize(tools_layout_show, oldTravelTools(travel_tool_selected.getText().toString()));
            tools_layout_show = tools_layout_show ? false : true;
            travel_area_resize(tools_layout_show, i + "");
            tools_layout_show = tools_layout_show ? false : true;
        }
    }


    /**
     * Checks run in order and the first failure shows its message. The location check uses the
     * pair chosen by inCity, so the hidden pair may stay empty. An amount counts as zero only when
     * getMoney returns exactly "0".
     */
    private boolean checkData() {
        boolean valid = false;
        if (TextUtils.isEmpty(travel_money.getMoney())) {
            com.nc.rac.utils.T.showLong(TravelActivity.this, "金额是必填项目，请输入正确金额。");
        } else if ("0".equals(travel_money.getMoney())) {
            com.nc.rac.utils.T.showLong(TravelActivity.this, "金额不能为0，请输入正确金额。");
        } else if ((TextUtils.isEmpty(travel_from.getText()) || TextUtils.isEmpty(travel_to.getText()))
                && !inCity
                || (TextUtils.isEmpty(travel_from2.getText()) || TextUtils.isEmpty(travel_to2.getText()))
                && inCity) {
            com.nc.rac.utils.T.showLong(TravelActivity.this, "出发地或目的地是必填项目，请完整填写。");
        } else if (TextUtils.isEmpty(travel_tool_selected.getText())) {
            com.nc.rac.utils.T.showLong(TravelActivity.this, "请选择交通工具。");
        } else {
            valid = true;
        }
        return valid;
    }


    // Tag id 对应选定交通工具
    public String oldTravelTools(String text) {
        String res = "0";
        for (int i = 0; i < tools_text.length; i++) {
            String tool = tools_text[i];
            if (text.equals(tool)) {
                res = "" + i;
                break;
            }
        }
        return res;
    }


    // isShow: 是否收起为选定的交通工具
    // viewTag: 所选交通工具控件的 tag
    public void travel_area_resize(final boolean isShow, String viewTag) {
        for (int i = 0; i < travel_tools_area.getChildCount(); i++) {
            View temp = travel_tools_area.getChildAt(i);
            if (temp.getId() == R.id.travel_tool_selected)
                break;
            if (temp.getTag().equals(viewTag)) {
                if (isShow) travel_tool_selected.setText(((TextImageView) temp).getText());
                else travel_tool_selected.setText("");
            }

            moveTools(temp, isShow, i, viewTag);

        }

        ValueAnimator animator;
        if (isShow) {
            // 294dp is 12dp plus three 94dp rows, the full grid. 106dp is 12dp plus one row,
            // enough for the single chosen tile.
            animator = ValueAnimator.ofInt(dp2px(294), dp2px(106));
        } else {
            animator = ValueAnimator.ofInt(dp2px(106), dp2px(294));
        }
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = (int) animation.getAnimatedValue();
                travel_tools_layout.height = curValue;
                travel_tools_area.setLayoutParams(travel_tools_layout);
            }
        });

        // 根据选定交通工具控制界面的变化
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Reads the name set by the loop above. Taxi, public transport and other use the
                // stacked in-city pair, and the long-distance tools use the side-by-side pair. An
                // empty name, as after a restore, leaves inCity and both areas unchanged.
                switch (travel_tool_selected.getText().toString()) {
                    // 城内
                    case "出租车":
                    case "公共交通":
                    case "其他":
                        travel_local_area2.setVisibility(View.VISIBLE);

                        bottom_line.setVisibility(View.VISIBLE);

                        travel_local_area.setVisibility(View.GONE);
                        inCity = true;
                        break;
                    case "火车":
                    case "飞机":
                    case "长途巴士":
                    case "轮船":
                        travel_local_area2.setVisibility(View.GONE);

                        bottom_line.setVisibility(View.GONE);

                        travel_local_area.setVisibility(View.VISIBLE);
                        inCity = false;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }


    // 移动对应的 TextImageView（tools_text[]），并在结束后调整
    public void moveTools(final View v, final boolean isShow, final int index, final String tag) {
        ValueAnimator animX, animY, animA;
        // 当前点击的 textImageView 控件，需要移动至显示位置，然后消失。
        if (isShow) {
            animX = ObjectAnimator.ofFloat(v, "x", new float[]{resetX[index], showX}).setDuration(500);
            animY = ObjectAnimator.ofFloat(v, "y", new float[]{resetY[index], showY}).setDuration(500);
            animA = ObjectAnimator.ofFloat(v, "alpha", new float[]{1, 0}).setDuration(500);
        } else {// 控件回位
            animX = ObjectAnimator.ofFloat(v, "x", new float[]{showX, resetX[index]}).setDuration(500);
            animY = ObjectAnimator.ofFloat(v, "y", new float[]{showY, resetY[index]}).setDuration(500);
            if (!v.getTag().equals(tag))
                animA = ObjectAnimator.ofFloat(v, "alpha", new float[]{0, 1}).setDuration(500);
            else
                animA = ObjectAnimator.ofFloat(v, "alpha", new float[]{1, 1}).setDuration(500);
        }

        AnimatorSet animation = new AnimatorSet();
        animation.playTogether(animX, animY, animA);

        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // At start, every tile stops taking clicks and the tile named by tag drops its
                // selected look. On restore, all tiles are made visible again.
                for (int i = 0; i < travel_tools_area.getChildCount() - 1; i++) {

                    TextImageView temp = (TextImageView) travel_tools_area.getChildAt(i);
                    temp.setClickable(false);

                    if (temp.getId() == R.id.travel_tool_selected)
                        break;
                    else if (tag.equals("" + i)) {
                        temp.setTextColor(Color.parseColor("#333333"));
                        temp.setBackgroundResource(tools_img_noselected[i]);
                        temp.setTextBackground(0);
                    }
                    if (!isShow) {
                        temp.setVisibility(View.VISIBLE);//回位时需要出现
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                for (int i = 0; i < travel_tools_area.getChildCount() - 1; i++) {
                    TextImageView temp = (TextImageView) travel_tools_area.getChildAt(i);
                    if (temp.getId() == R.id.travel_tool_selected)
                        break;
                    // On collapse, only the chosen tile becomes clickable and opaque and takes the
                    // selected look. On restore, every tile is clickable again with the unselected
                    // look.
                    if (isShow) {
                        if (tag.equals("" + i)) {//选中的交通工具，背景切换
                            temp.setClickable(true);
                            temp.setAlpha(1);
                            temp.setTextColor(Color.parseColor("#47aee6"));
                            temp.setBackgroundResource(tools_img_selected[i]);
                            temp.setTextBackground(R.drawable.biaoqian);
                        }
                    } else {//回位
                        temp.setClickable(true);
                        temp.setBackgroundResource(tools_img_noselected[i]);
                        temp.setTextColor(Color.parseColor("#333333"));
                        temp.setTextBackground(0);
                    }
                }

                // 费用类型
                String travelWay = travel_tool_selected.getText().toString();
                // Shown only after a collapse onto taxi or public transport and hidden after a
                // collapse onto any other tool. A restore leaves the area as it is.
                if (isShow && (travelWay.equals("出租车") || travelWay.equals("公共交通"))) {
                    expenseTypeArea.setVisibility(View.VISIBLE);
                } else if (isShow) {
                    expenseTypeArea.setVisibility(View.GONE);
                }
                // 费用类型 end.
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animation.start();
    }


    // 改变出发地、目的地的编辑框位置
    public void changeLocal(boolean inCity) {

        // A swap with both fields of the active pair empty does nothing.
        if (inCity) {
            if (TextUtils.isEmpty(travel_from2.getText().toString()) && TextUtils.isEmpty(travel_to2.getText().toString()))
                return;
        } else {
            if (TextUtils.isEmpty(travel_from.getText().toString()) && TextUtils.isEmpty(travel_to.getText().toString()))
                return;
        }

        // While a swap runs, a tap does not toggle anything, so isChanged and isChanged2 stay in
        // step with what the fields show. Each swap gets a set of its own, with only its two
        // animators and its listener.
        if (mChangeCityanimation == null || !mChangeCityanimation.isRunning()) {
            mChangeCityanimation = new AnimatorSet();
            ValueAnimator animFrom, animTo;
            // The out-of-city pair sits side by side, so the views trade x; the in-city pair is
            // stacked, so they trade y. The flag flips before the 800ms animation, and submit
            // reads it to undo the visual swap.
            if (!inCity) {
                isChanged = !isChanged;
                animFrom = ObjectAnimator.ofFloat(travel_from, "x", new float[]{travel_from.getX(), travel_to.getX()}).setDuration(800);
                animTo = ObjectAnimator.ofFloat(travel_to, "x", new float[]{travel_to.getX(), travel_from.getX()}).setDuration(800);
            } else {
                isChanged2 = !isChanged2;
                animFrom = ObjectAnimator.ofFloat(travel_from2, "y", new float[]{travel_from2.getY(), travel_to2.getY()}).setDuration(800);
                animTo = ObjectAnimator.ofFloat(travel_to2, "y", new float[]{travel_to2.getY(), travel_from2.getY()}).setDuration(800);
            }

            mChangeCityanimation.playTogether(animFrom, animTo);
            mChangeCityanimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    localEnable(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Relabels the hints so the view now in the origin spot reads "from" and the
                    // one in the destination spot reads "to".
                    localEnable(true);
                    if (inCity) {
                        if (isChanged2) {
                            travel_from2.setHint(getResources().getText(R.string.in_city_to));
                            travel_to2.setHint(getResources().getText(R.string.in_city_from));
                        } else {
                            travel_from2.setHint(getResources().getText(R.string.in_city_from));
                            travel_to2.setHint(getResources().getText(R.string.in_city_to));
                        }
                    } else {
                        if (isChanged) {
                            travel_from.setHint(getResources().getText(R.string.out_city_to));
                            travel_to.setHint(getResources().getText(R.string.out_city_from));
                        } else {
                            travel_from.setHint(getResources().getText(R.string.out_city_from));
                            travel_to.setHint(getResources().getText(R.string.out_city_to));
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    localEnable(true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mChangeCityanimation.start();
        }
    }

    /**
     * Holds the last swap set so changeLocal can tell whether one is still running.
     */
    private AnimatorSet mChangeCityanimation;

    // { 动画执行过程不可触发 交换事件
    private void localEnable(boolean b) {
        travel_change.setClickable(b);
        travel_change2.setClickable(b);

        travel_from.setFocusable(b);
        travel_from.setFocusableInTouchMode(b);
        travel_from.setClickable(b);
        travel_from.setLongClickable(b);

        travel_to.setFocusable(b);
        travel_to.setFocusableInTouchMode(b);
        travel_to.setClickable(b);
        travel_to.setLongClickable(b);

        travel_from2.setFocusable(b);
        travel_from2.setFocusableInTouchMode(b);
        travel_from2.setClickable(b);
        travel_from2.setLongClickable(b);

        travel_to2.setFocusable(b);
        travel_to2.setFocusableInTouchMode(b);
        travel_to2.setClickable(b);
        travel_to2.setLongClickable(b);
    }

    // } 动画执行过程不可触发 交换事件

    String modifyTag;

    // 以下为地图定位功能，用于自动获取当前地址。
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Target of the location result: the in-city field currently in the origin spot.
     */
    EditText editLocalResult;
    // 是否开启定位缓存机制
    boolean locCacheable = true;
    // 是否需要返回地址描述
    boolean locNeedAddr = true;
    // 是否优先返回 gps 定位结果
    boolean locGPSFirst = false;
    // 最小时间间隔
    long intervalTime = 60000;

    /**
     * Picks the in-city field in the origin spot; after a swap, that is travel_to2. A field that
     * already has text is never overwritten. Message 0 sets the "locating" hint and creates the
     * watcher. Message 1 attaches the watcher before the text is set, then shows the address or
     * the failure hint, and re-enables travel_from2.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (isChanged2)
                editLocalResult = travel_to2;
            else
                editLocalResult = travel_from2;

            if (locationEdit != null)
                editLocalResult.addTextChangedListener(locationEdit);

            if (editLocalResult == null || !TextUtils.isEmpty(editLocalResult.getText()))
                return;
            switch (msg.what) {
                case 0:
                    // 若当前城市名称为空，编辑框加入定位中提示
                    editLocalResult.setHint(getResources().getText(R.string.msg_location_start));
                    if (locationEdit == null)
                        locationEdit = new LocationEdit(editLocalResult);
                    break;
                case 1:
                    // 定位结果返回，显示地址或失败提示
                    AMapLocation loc = (AMapLocation) msg.obj;
                    String result = AMapUtils.getLocationPoi(loc);
                    // The helper returns the failure text itself when no address is found, so the
                    // two are compared as strings.
                    if (result.equals(getResources().getText(R.string.msg_location_fail))) {
                        ToastUtil.showToast(TravelActivity.this, result);
                        editLocalResult.setHint(getResources().getText(R.string.msg_location_fail_result));
                    } else {
                        editLocalResult.setText(result);
                    }
                    setViewEnable(true);
                    break;
                default:
                    break;
            }
        }
    };

    LocationEdit locationEdit;

    // 定位返回地址监听
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (null != aMapLocation) {
            Message msg = mHandler.obtainMessage();
            msg.obj = aMapLocation;
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Records the old length before each change. After the first change made while the field
     * already had text, the hint becomes the in-city origin label, and only once. When the located
     * address is set into an empty field, textLen stays 0, so that change alone does not relabel.
     */
    class LocationEdit implements TextWatcher {

        EditText editText;
        int textLen = 0;
        boolean needHint = true;

        public LocationEdit() {

        }

        public LocationEdit(EditText editor) {
            editText = editor;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!TextUtils.isEmpty(s))
                textLen = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (textLen > 0 && needHint) {
                editText.setHint(getResources().getText(R.string.in_city_from));
                needHint = false;
            }
        }
    }

    /**
     * 定位设置项加载
     */
    private void initOption() {
        locationOption.setNeedAddress(locNeedAddr);
        locationOption.setGpsFirst(locGPSFirst);
        locationOption.setLocationCacheEnable(locCacheable);
        locationOption.setInterval(intervalTime);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. The client is destroyed and both references are
        // cleared, so the block runs only once.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(null !=locationClient){
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 费用类型
    // 选中 选项
    int expenseTypeChoose = 0;
    // 数据
    ArrayList<String> expenseDatas = new ArrayList<>();
    // 布局
    ScalabilityLinearLayout expenseTypeLayout;

    public static final String NODEPK = "nodeTravelPk";
    public static final String NODETYPE = "travel";
    public static final String TAG = "出行";

    /**
     * Each reference becomes "refname@pk_ref", appended to the list. The choice is the last index
     * whose pk_ref equals expensetype. For instance, refs (Fuel, p1) and (Parking, p2) with
     * expensetype "p2" give "Fuel@p1" and "Parking@p2" and select index 1; submit then sends "p2".
     * A null list hides the area.
     */
    @Subscribe
    public void onEventMainThread(Event event) {
        if (event instanceof OpportionEvent) {
            List<TeamModel> teamModels = (List<TeamModel>) event.getObject();
            if (teamModels == null || teamModels.size() < 0) {
                expenseTypeArea.setVisibility(View.GONE);
            } else {
                expenseTypeArea.setVisibility(View.VISIBLE);

                for (int i = 0; i < teamModels.size(); i++) {
                    TeamModel expenseType = teamModels.get(i);
                    expenseDatas.add(expenseType.getRefname() + "@" + expenseType.getPk_ref());

                    if (!TextUtils.isEmpty(expensetype) && expenseType.getPk_ref().equals(expensetype)) {
                        expenseTypeChoose = i;
                    }
                }

                // Shared app-wide under "expenseDatas" before the layout is filled and the chosen
                // item selected.
                appContext.vars.put("expenseDatas", expenseDatas);
                // 费用类型
                expenseTypeLayout = (ScalabilityLinearLayout) findViewById(R.id.layout_expense_type);
                expenseTypeLayout.setItemDatas(expenseDatas);
                expenseTypeLayout.selectSubItem(expenseTypeChoose, true);
                // 费用类型 end.
            }
        }
    }
}
