/*
 * Collects and submits a payment note: amount, payee, project item, date, remarks, one of three
 * pay ways and a set of tags. onCreate reads the optional "modify" JSON extra before initView, and
 * initView uses it to decide between edit mode (action fills the form) and a blank form focused on
 * the amount. The pay-way rows are toggled through selectPayWay, which calls moveTools and
 * doAnimator to collapse the rows not chosen and later grow them back. Tag state lives in mMap,
 * which action, the tag listeners and submit all read and change. submit validates with checkData,
 * builds a JSON body and passes it to the inherited submit, using a save or an update URL
 * depending on modifyPk.
 */
package com.nc.rac.activity;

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
import com.nc.rac.utils.T;
import com.nc.rac.utils.VolleyRequest;
import com.nc.rac.view.MoneyEditText;
import com.nc.rac.view.UltraAnimationEditText;
import com.nc.rac.view.newtags.TagGroup;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends NotesActivity implements View.OnClickListener {

    /**
     * Also shown as the screen title in initView.
     */
    public static final String TAG = "付款";
    public static final String NODETYPE = "pay";
    public static final String NODEPK = "nodePayPk";

    UltraAnimationEditText payee;
    MoneyEditText pay_money;

    LinearLayout transfer_ll;
    ImageView transfer_ll_btn;

    LinearLayout cash_ll;
    ImageView cash_ll_btn;

    LinearLayout draft_ll;
    ImageView draft_ll_btn;

    LinearLayout pay_tools_area;

    TextView pay_date;
    UltraAnimationEditText item;

    EditText remarks;

    TagGroup my_layout;

    ScrollView pay_display;

    /**
     * Keyed by tag text; the insertion order fixes the order in which submit sends tags. Each
     * UserTag's checked flag is the selection state: the click handlers leave at most one tag
     * checked, while the edit-mode restore in action can check several.
     */
    private LinkedHashMap<String, UserTag> mMap = new LinkedHashMap<String, UserTag>();

    int dWidth, dHeight;
    int selectNum = -1;// 选中的付款方式，现金0，转账1，汇票2，未选-1
    /**
     * Full height of a pay-way row, measured when a way is chosen and reused to grow the hidden
     * rows back on deselect.
     */
    private int sourceHeight = 0;
    /**
     * Pay way restored from edit data (0, cash, unless action sets another); clearData selects it
     * again when nothing is chosen.
     */
    private int gotoSelect = 0;
    Intent actionIntent;
    /**
     * Raw "modify" extra; initView treats a non-empty value other than the literal text "null" as
     * edit mode.
     */
    String jsonData = null;
    /**
     * First tag restored from edit data; submit reports it with tagops "2" if it ends up
     * unchecked.
     */
    String modifyTag;
    String billtypepk;
    /**
     * Time of the last accepted pay-way tap, used for the 500 ms debounce in onClick.
     */
    private long clickTime = 0;

    @Override
    public int layoutResID() {
        return R.layout.activity_pay;
    }

    @Override
    public void onCreate() {
        // Hides the bottom button bar while the soft keyboard is up, so it does not sit above the
        // keyboard.
        listenerSoftInput(R.id.pay_root, new SoftKeyBoardListener() {
            @Override
            public void onKeyBoardShow() {
                findViewById(R.id.note_button_area).setVisibility(View.GONE);
            }

            @Override
            public void onKeyBoardHide() {
                findViewById(R.id.note_button_area).setVisibility(View.VISIBLE);
            }
        });
        volleyRequest = VolleyRequest.getInstance(this);
        actionIntent = this.getIntent();
        // jsonData must be read before initView, which uses it to choose edit mode; getRefInfo
        // runs after initView because it configures the item field.
        jsonData = actionIntent.getStringExtra("modify");
        initView();
        initEvent();
        getRefInfo();
    }

    /**
     * Each "type" extra entry is split on "@" into a type, a ref pk and a ref type name. For
     * example, "item@p1@proj" turns the item field into a reference picker that opens
     * OpportionSearchActivity with an empty TeamModel and reftype "proj". An entry with fewer than
     * three parts throws, and the catch skips just that entry.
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
                        Intent intent = new Intent(this, OpportionSearchActivity.class);
                        TeamModel teamModel = new TeamModel();
                        intent.putExtra("reftModel", teamModel);
                        intent.putExtra("reftype", reftypename);
                        item.setRef(true, intent);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 250:// 项目参照 弹窗返回
                    TeamModel model = (TeamModel) data.getSerializableExtra("result");
                    // Name and pk are each applied only when non-empty, so a blank result keeps
                    // the previous text or tag.
                    if (!TextUtils.isEmpty(model.getRefname())) {
                        item.setText(model.getRefname());
                    }
                    if (!TextUtils.isEmpty(model.getPk_ref())) {
                        item.setTag(model.getPk_ref());
                    }
                    break;
            }
        }
    }

    public void initView() {
        dWidth = deviceWidth;
        dHeight = deviceHeight;

        initTitleBar();
        top_title.setText(TAG);
        top_menu.setVisibility(View.INVISIBLE);
        top_menu.setClickable(false);
        left_menu.setBackgroundResource(R.drawable.title_left_cancel);

        pay_money = (MoneyEditText) findViewById(R.id.pay_money);
        // Uses the default locale's currency symbol, e.g. "$ 0.00" under a US locale.
        pay_money.setHint(NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + " 0.00");
        // These keys are the names setFocus looks up, e.g. setFocus("money") below.
        focusedViews.put("money", pay_money);

        payee = (UltraAnimationEditText) findViewById(R.id.payee_edit);
        payee.setAttrbute(dWidth, R.drawable.icon_buy, "收款单位", "", dp2px(10), dp2px(20));
        focusedViews.put("company", payee);

        item = (UltraAnimationEditText) findViewById(R.id.item_edit);
        item.setAttrbute(dWidth, R.drawable.icon_item, "项目", "", dp2px(10), dp2px(20));
        focusedViews.put("item", item);

        pay_date = (TextView) findViewById(R.id.date);
        pay_date.setText(today);

        pay_display = (ScrollView) findViewById(R.id.pay_display);

        initCalendar(pay_date, pay_display);

        my_layout = (TagGroup) findViewById(R.id.tags_area);
        // Tags are copied into mMap so that clicks can change their checked state without touching
        // the source map.
        mMap.putAll(getValidUserTag());
        my_layout.setTags(mMap);

        // A missing "userTagsSize" counts as 0. Adding tags is allowed below 20, so 19 stored tags
        // allow it and 20 do not.
        userTagSize = appContext.vars.get("userTagsSize") == null ? 0 : (Integer) appContext.vars.get("userTagsSize");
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

        pay_tools_area = (LinearLayout) findViewById(R.id.pay_tools_area);
        cash_ll = (LinearLayout) findViewById(R.id.cash_ll);
        cash_ll_btn = (ImageView) findViewById(R.id.cash_ll_btn);

        transfer_ll = (LinearLayout) findViewById(R.id.transfer_ll);
        transfer_ll_btn = (ImageView) findViewById(R.id.transfer_ll_btn);

        draft_ll = (LinearLayout) findViewById(R.id.draft_ll);
        draft_ll_btn = (ImageView) findViewById(R.id.draft_ll_btn);

        // In edit mode the keyboard stays closed so the restored values can be seen; otherwise it
        // opens on the amount field.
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

    /**
     * 初始化编辑气泡数据
     */
    public void action(String json) {
        // Any missing key makes getString throw. The catch then stops the restore, so fields set
        // before that key stay filled and the rest stay at their defaults. payDate is read as
        // epoch milliseconds.
        try {
            JSONObject actionData = new JSONObject(json);
            pay_money.setText(actionData.getString("money"));
            modifyPk = actionData.getString("pk");
            pay_date.setText(dateFormat.format(new Date(actionData.getLong("payDate"))));
            payee.setText(actionData.getString("payee"));
            item.setText(actionData.getString("item"));
            remarks.setText(actionData.getString("note"));
            String payWay = actionData.getString("payWay");
            // An unrecognised pay way leaves gotoSelect at its current value, 0 (cash) on a fresh
            // screen.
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
            // selectNum is still -1 here on a fresh screen, so this toggle selects rather than
            // deselects.
            selectPayWay(gotoSelect);
            // 初始化标签选中状态
            String tagContent = actionData.getString("tagContent");
            if (!TextUtils.isEmpty(tagContent)) {
                // Tags are separated by "`". For "food`taxi", every existing tag is unchecked,
                // then "food" and "taxi" are put in checked, replacing entries with the same key
                // or appended at the end, and modifyTag becomes "food".
                List<String> tags = Arrays.asList(tagContent.split("`"));
                for (String key : mMap.keySet()) {
                    UserTag userTag = mMap.get(key);
                    userTag.setChecked(false);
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
            // Attachments are restored only when the key exists and is not JSON null.
            if (!actionData.isNull("filepath")) {
                String filePath = actionData.optString("filepath", "");
                actionData(filePath, "pay");
            }
        } catch (Exception e) {

        }
    }

    public void initEvent() {
        left_menu.setOnClickListener(this);

        initCalendarEvent(pay_date, pay_display);

        // Each pay-way row and its icon share one onClick case, so tapping either has the same
        // effect.
        cash_ll.setOnClickListener(this);
        cash_ll_btn.setOnClickListener(this);
        transfer_ll.setOnClickListener(this);
        transfer_ll_btn.setOnClickListener(this);
        draft_ll.setOnClickListener(this);
        draft_ll_btn.setOnClickListener(this);

        note_button_reimburse.setOnClickListener(this);
        note_button_camera.setOnClickListener(this);
        note_button_submit.setOnClickListener(this);

        my_layout.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag, int position) {
                // Tapping a checked tag unchecks it. Any other tap checks that tag and unchecks
                // the rest, giving single selection. A tag missing from mMap leaves everything
                // unchecked.
                UserTag clickTag = mMap.get(tag);
                if (clickTag != null) {
                    if (clickTag.isChecked()) {// 点击取消选中
                        clickTag.setChecked(false);
                        my_layout.setTags(mMap);
                        return;
                    }
                }
                for (String key : mMap.keySet()) {
                    if (key.equals(tag)) {
                        mMap.get(tag).setChecked(true);
                    } else {
                        UserTag userTag = mMap.get(key);
                        userTag.setChecked(false);
                    }
                }
                my_layout.setTags(mMap);
            }
        });

        my_layout.setOnTagAddListener(new TagGroup.OnTagAddClickListener() {

            @Override
            public void onTagAddClick(String tag) {
                // The limit counts stored tags plus the tags added on this screen, e.g. 18 + 2 =
                // 20 shows the toast. On success the new tag becomes the only checked one, is
                // added to mMap, is counted and is saved through mTagDao.
                if ((userTagSize + tempTagSize) < 20) {
                    UserTag newTag = new UserTag();
                    newTag.setTag(tag);
                    newTag.setChecked(true);
                    addUserTag(newTag, new AddTagSuccessListener() {
                        @Override
                        public void addTagSuccess(UserTag userTag) {
                            for (String key : mMap.keySet()) {
                                UserTag userTag1 = mMap.get(key);
                                userTag1.setChecked(false);
                            }
                            mMap.put(userTag.getTag(), userTag);
                            tempTagSize++;
                            my_layout.setTags(mMap);
                            mTagDao.addModel(userTag);
                        }
                    });
                } else {
                    Toast.makeText(PayActivity.this, "您已经拥有20个标签，如需新增请先从标签管理界面删除部分旧标签。", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cash_ll:
            case R.id.cash_ll_btn:
                // selectPayWay starts 500 ms animations, so a tap on any pay-way row within 500 ms
                // of the last accepted tap is ignored. The three rows share one clickTime.
                if (System.currentTimeMillis() - clickTime >= 500) {
                    clickTime = System.currentTimeMillis();
                    selectPayWay(0);
                }
                break;

            case R.id.transfer_ll:
            case R.id.transfer_ll_btn:
                if (System.currentTimeMillis() - clickTime >= 500) {
                    clickTime = System.currentTimeMillis();
                    selectPayWay(1);
                }
                break;

            case R.id.draft_ll:
            case R.id.draft_ll_btn:
                if (System.currentTimeMillis() - clickTime >= 500) {
                    clickTime = System.currentTimeMillis();
                    selectPayWay(2);
                }
                break;

            case R.id.note_button_reimburse:
                // The reimburse and submit buttons go through the same path and differ only in the
                // isReimburse flag.
                submit(true);
                break;

            case R.id.note_button_camera:
                upload();
                break;

            case R.id.note_button_submit:
                submit(false);
                break;

            case R.id.left_menu:// 返回
                finish();
                break;

        }
    }

    /**
     * Toggles the selection. With nothing chosen, `way` is selected and the other rows collapse;
     * with any way chosen, a tap on any row clears the choice and expands all rows. Switching from
     * cash to transfer therefore takes two taps. moveTools runs before selectNum changes because
     * its hide branch needs the old value.
     */
    private void selectPayWay(int way) {
        if (selectNum == -1) {
            cash_ll.setBackgroundResource(R.drawable.style_ll_bottom_onclick);
            transfer_ll.setBackgroundResource(R.drawable.style_ll_bottom_onclick);
            draft_ll.setBackgroundResource(R.drawable.style_ll_bottom_onclick);
            moveTools(true, way);
            selectNum = way;
        } else {
            cash_ll.setBackgroundResource(R.drawable.style_ll_bottom);
            transfer_ll.setBackgroundResource(R.drawable.style_ll_bottom);
            draft_ll.setBackgroundResource(R.drawable.style_ll_bottom);
            moveTools(false, -1);
            selectNum = -1;
        }
    }

    /**
     * Animates the view's layout height over 500 ms by writing each frame's value into its
     * LayoutParams. Equal start and end values keep the view at that height.
     */
    public void doAnimator(final View view, int orignHeight, int destHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(orignHeight, destHeight);
        animator.setDuration(500);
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

    /**
     * The show branch measures cash_ll as the height of every row, resets all icons, shrinks the
     * two unchosen rows to 0 and marks the chosen icon. An id outside 0–2 only resets the icons.
     */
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
            // selectNum still holds the way being cleared, which tells this branch which rows
            // start from 0.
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

    /**
     * 获取付款方式
     */
    public String getPayWay() {
        // Returns an empty string when no way is chosen. checkData does not require a pay way, so
        // submit can send that.
        String payWay = "";
        switch (selectNum) {
            case 0:
                payWay = "现金支付";
                break;
            case 1:
                payWay = "转账";
                break;
            case 2:
                payWay = "汇票";
                break;

        }
        return payWay;
    }

    /**
     * 本地检验
     * true通过
     */
    private boolean checkData() {
        // Checks run in order, and the first failure shows its message and returns false. Amount
        // must be non-empty and not "0", then payee, then item. Pay way, date and remarks are not
        // checked.
        boolean ret = false;
        if (TextUtils.isEmpty(pay_money.getMoney())) {
            T.showLong(this, "金额是必填项目，请输入正确金额。");
        } else if ("0".equals(pay_money.getMoney())) {
            T.showLong(this, "金额不能为0，请输入正确金额。");
        } else if (TextUtils.isEmpty(payee.getText())) {
            Toast.makeText(this, "付款单位是必填项目，请完整填写。", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(item.getText())) {
            Toast.makeText(this, "项目是必填项目，请完整填写。", Toast.LENGTH_LONG).show();
        } else {
            ret = true;
        }
        return ret;
    }

    private void submit(boolean isReimburse) {
        if (checkData()) {
            JSONObject request = new JSONObject();
            // A new note goes to savePayNode. When modifyPk is set in edit mode, the body also
            // carries pk and goes to updatePayNode.
            String url = "/nodePay/savePayNode";
            try {
                if (!TextUtils.isEmpty(modifyPk)) {
                    request.put("pk", modifyPk);
                    url = "/nodePay/updatePayNode";
                }
                request.put("money", pay_money.getMoney());
                request.put("payee", payee.getText());
                request.put("payWay", getPayWay());
                request.put("item", item.getText());
                request.put("payDate", pay_date.getText().toString());
                request.put("note", remarks.getText().toString());
                JSONArray tags = new JSONArray();
                Set<String> mSet = mMap.keySet();
                // Every tag in mMap is sent, not only the checked ones. For a new note tagops is
                // "1" if checked, else "2". When editing with a restored tag, an unchecked
                // modifyTag gets "2" and other unchecked tags get "0". For example, with modifyTag
                // "food" and nothing checked, food is "2" and taxi is "0".
                for (String key : mSet) {
                    UserTag selectedTag = mMap.get(key);
                    JSONObject tag = new JSONObject();
                    tag.put("tag", selectedTag.getTag());
                    if (modifyPk == null) {// 新建节点
                        tag.put("tagops", selectedTag.isChecked() ? "1" : "2");
                    } else {
                        if (modifyTag != null) {
                            tag.put("tagops", selectedTag.isChecked() ? "1" : selectedTag.getTag().equals(modifyTag) ? "2" : "0");
                        } else {
                            tag.put("tagops", selectedTag.isChecked() ? "1" : "2");
                        }
                    }
                    tags.put(tag);
                }
                request.put("tags", tags);

            } catch (JSONException e) {
                // Only the stack trace is printed; the request still goes out with the fields
                // added before the failure.
                e.printStackTrace();
            }
            // Falls back to the current time when the date text cannot be parsed with dateFormat.
            Date noteDate = new Date();
            try {
                noteDate = dateFormat.parse(pay_date.getText().toString());
            } catch (Exception e) {
            }
            // Hands off to the inherited submit with node type "pay" and the parsed note date.
            submit(url, request, isReimburse, "pay", noteDate);
        }
    }

    @Override
    public void clearData() {
        pay_money.setText("");
        payee.clearText();
        item.clearText();
        pay_date.setText(today);
        remarks.setText("");
        // The last chosen pay way stays; with none chosen, the one restored in edit mode, or
        // cash otherwise, is chosen (selectPayWay toggles).
        if (selectNum == -1) {
            selectPayWay(gotoSelect);
        }
        super.clearData();
    }
}
