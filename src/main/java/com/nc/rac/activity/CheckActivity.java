/*
 * Confirms an expense bill built from the detail records the caller passes in, lets the user
 * change which records it includes, and saves, updates, recovers or deletes it on the server.
 * onCreate only reads intent extras. setDatas then turns the detail JSON into per-type model
 * lists, a header-grouped row list in modifyDatas, the pk/type list idsData, tags, the date span
 * and the money total. The edit popup keeps a per-row selection in checkedTemp and datasGroup, and
 * confirming it makes setDatasAfter rebuild those results from the selected rows alone. Submitting
 * first fetches an expense key, then posts either the full id list or, for an existing bill, a
 * per-type diff against idsDataOld; changeStatus then sets the visible actions for the bill state.
 */
package com.nc.rac.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nc.rac.R;
import com.nc.rac.busizness.ChangeBillEvent;
import com.nc.rac.dao.model.TeamModel;
import com.nc.rac.dao.model.UserTag;
import com.nc.rac.fragment.LoadingFragment;
import com.nc.rac.pojo.ApplyBillModel;
import com.nc.rac.pojo.NodeBuy;
import com.nc.rac.pojo.NodeCommunicate;
import com.nc.rac.pojo.NodeEating;
import com.nc.rac.pojo.NodeGather;
import com.nc.rac.pojo.NodeHotel;
import com.nc.rac.pojo.NodeOther;
import com.nc.rac.pojo.NodePay;
import com.nc.rac.pojo.NodeSale;
import com.nc.rac.pojo.NodeTravel;
import com.nc.rac.pojo.OpportionModel;
import com.nc.rac.utils.DataTypeConvertTools;
import com.nc.rac.utils.MoneyFormatUtils;
import com.nc.rac.utils.NodesUtils;
import com.nc.rac.utils.T;
import com.nc.rac.utils.ToastUtil;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.utils.volley.VolleyUtil;
import com.nc.rac.view.layout.DetailStatisticLayout;
import com.galnovex.ybz_bd.utils.CalculateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckActivity extends CoreActivity implements View.OnClickListener {

    /**
     * Holds the activity for use inside anonymous listeners, where this would refer to the
     * listener instead.
     */
    private CoreActivity mContext = this;
    private String TAG = getClass().getSimpleName();

    /**
     * The launching intent: onCreate reads extras from it, and setBackResult and cancel later
     * reuse it as the result intent, so extras put on it go back to the caller.
     */
    Intent backIntent;

    EditText check_supplier;
    View check_supplier_area;
    View check_supplier_line;
    EditText check_info;
    View check_info_area;
    View check_info_line;
    EditText check_bank;
    View check_bank_area;
    View check_bank_line;
    EditText check_balance;
    LinearLayout checkBalanceArea;
    TextView nextStep;
    TextView detailEdit;
    TextView reimburseBtn;
    TextView deleteBtn;
    TextView recycleBtn;

    EditText detail_subsidy;
    EditText detail_subsidy_money;
    EditText check_money;

    TextView detail_count;
    TextView startEndDate;
    TextView totalSubsidy;

    /**
     * Each entry is one detail record as a JSON string. setDatas iterates it without a null check,
     * so callers must pass the checkDatas extra.
     */
    ArrayList<String> checkDatas;
    ModifyListAdapter modify_list_adapter;

    String title_str;
    /**
     * Used when initTitle_Bar gets an empty title; whichever title is chosen is also sent as
     * djlxmc on submit.
     */
    String default_title = "确认报账单";
    /**
     * Result code that cancel hands back: 0 until a new bill is saved, then 26.
     */
    int reimburseFinish = 0;
    private LoadingFragment mDialog;

    /**
     * djdl is a bill category code taken from the first detail record in setDatas; delete and
     * recycle send it only when no billCategory extra was given.
     */
    String expenseKey, djdl;
    String billDescript, billType, billStatus, billPk, expensePk, loopTimes, billtypepk,
            billCategory;
    /**
     * editStatus mirrors billStatus as 0 to 5 through initBillData and drives changeStatus;
     * fromDetail keeps the caller's fragment index, or -1 when none was passed.
     */
    int editStatus = 0, fromActivity = 0, fromDetail = -1;
    boolean subsidyShow = false;
    /**
     * Kept as text because it goes into requests verbatim; submit recomputes it from billStatus
     * for existing bills.
     */
    String updateFlag = "false";
    String result;
    String checkMan, checkManEmail;

    ArrayList<String> type_list = new ArrayList<String>();
    /**
     * Maps each of the nine type names to its list below. setDatas and setDatasAfter index it by
     * type string, so every type they accept needs a key here.
     */
    HashMap<String, ArrayList<Object>> dataList_set = new HashMap<String, ArrayList<Object>>();
    ArrayList<Object> travelData = new ArrayList<Object>();
    ArrayList<Object> eatingData = new ArrayList<Object>();
    ArrayList<Object> hotelData = new ArrayList<Object>();
    ArrayList<Object> gatherData = new ArrayList<Object>();
    ArrayList<Object> payData = new ArrayList<Object>();
    ArrayList<Object> buyData = new ArrayList<Object>();
    ArrayList<Object> communicateData = new ArrayList<Object>();
    ArrayList<Object> saleData = new ArrayList<Object>();
    ArrayList<Object> otherData = new ArrayList<Object>();

    TeamModel project, subsidy, balanceProject, bankAccount;
    /**
     * Extra request fields. submit copies every pair into the request before it sets item, so an
     * item entry stored here is always replaced by the detail list.
     */
    HashMap<String, String> value_set = new HashMap<String, String>();

    ArrayList<DetailStatisticLayout> leftSwitch = new ArrayList<DetailStatisticLayout>();

    /**
     * Extreme sentinel values, so the first dated detail sets both bounds; both are reset to these
     * values before each recount.
     */
    long firstDate = Long.MAX_VALUE;
    long latestDate = Long.MIN_VALUE;
    /**
     * Whole days between the earliest and latest detail, plus half a day, shown as the subsidy day
     * count.
     */
    float days = 0.5f;
    /**
     * One {pk, type} object per included detail, where type is the numeric data type written as
     * text; submit sends this list or diffs it.
     */
    JSONArray idsData = new JSONArray();
    /**
     * The detail ids the bill already held when it was opened for editing. The same object
     * instances also sit in idsData, which lets submit match them by identity.
     */
    List<JSONObject> idsDataOld = new ArrayList<JSONObject>();
    String url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only extras and the type lists are handled here; no view is touched, so getBA,
        // changeStatus and the data methods act on views that exist only once the layout is set
        // up.
        super.onCreate(savedInstanceState);
        backIntent = getIntent();
        // Required extra: setDatas relies on it being present.
        checkDatas = backIntent.getStringArrayListExtra("checkDatas");
        if (backIntent.hasExtra("billType"))
            billType = backIntent.getStringExtra("billType");
        if (backIntent.hasExtra("billtypepk"))
            billtypepk = backIntent.getStringExtra("billtypepk");
        if (backIntent.hasExtra("descript"))
            billDescript = backIntent.getStringExtra("descript");
        if (backIntent.hasExtra("billStatus")) {
            billStatus = backIntent.getStringExtra("billStatus");
            // The try covers a billStatus extra that is present but null. updateFlag becomes true
            // only when the extra exists and equals 0; a missing extra just defaults billStatus to
            // 0.
            try {
                if (billStatus.equals("0"))
                    updateFlag = "true";
            } catch (Exception e) {
            }
        } else {
            billStatus = "0";
        }
        if (backIntent.hasExtra("billCategory"))
            billCategory = backIntent.getStringExtra("billCategory");
        if (backIntent.hasExtra("checkMan"))
            checkMan = backIntent.getStringExtra("checkMan");
        if (backIntent.hasExtra("checkManEmail"))
            checkManEmail = backIntent.getStringExtra("checkManEmail");
        // A fragment extra takes precedence over an activity extra, and fromDetail is later echoed
        // back by setBackResult.
        if (backIntent.hasExtra("fragment")) {
            fromActivity = 0;
            fromDetail = backIntent.getIntExtra("fragment", -1);
        } else if (backIntent.hasExtra("activity")) {
            // When this ends up as 1, cancel finishes without setting a result.
            fromActivity = backIntent.getIntExtra("activity", 1);
        }
        if (backIntent.hasExtra("billPk")) {
            billPk = backIntent.getStringExtra("billPk");
            // A caller sending the literal text null is treated as passing no bill pk.
            if (billPk.equalsIgnoreCase("null"))
                billPk = null;
        } else if (backIntent.hasExtra("pk")) {
            billPk = backIntent.getStringExtra("pk");
        }

        if (backIntent.hasExtra("expensePk"))
            expensePk = backIntent.getStringExtra("expensePk");

        if (backIntent.hasExtra("project")) {
            project = (TeamModel) backIntent.getSerializableExtra("project");
            // Project keys go into value_set only when the project has a name; once there, they
            // are sent with every submit.
            if (!TextUtils.isEmpty(project.getRefname())) {
                value_set.put("projectKey", project.getPk_ref());
                value_set.put("project", project.getRefname());
            }
        }

        if (backIntent.hasExtra("balanceProject")) {
            balanceProject = (TeamModel) backIntent.getSerializableExtra("balanceProject");
            if (value_set.containsKey("item")) {
                value_set.put("szitemKey", balanceProject.getPk_ref());
                value_set.put("szitemValue", balanceProject.getRefname());
            }
        }

        if (backIntent.hasExtra("opportion"))
            mOpportionList = (ArrayList<OpportionModel>) backIntent.getSerializableExtra("opportion");

        if (backIntent.hasExtra("subsidyShow"))
            subsidyShow = backIntent.getBooleanExtra("subsidyShow", false);

        // A non-null subsidy forces the subsidy section on, even if subsidyShow was passed as
        // false.
        if (backIntent.hasExtra("subsidy")) {
            subsidy = (TeamModel) backIntent.getSerializableExtra("subsidy");
            if (subsidy != null)
                subsidyShow = true;
        }

        if (backIntent.hasExtra("bankAccount")) {
            bankAccount = (TeamModel) backIntent.getSerializableExtra("bankAccount");
        }
        // A loopTimes of 1 makes changeStatus hide every action, whatever the status.
        if (backIntent.hasExtra("loopTimes"))
            loopTimes = backIntent.getStringExtra("loopTimes");

        // All nine lists are registered before any record is parsed, because setDatas adds to them
        // by type name.
        dataList_set.put("travel", travelData);
        dataList_set.put("eating", eatingData);
        dataList_set.put("hotel", hotelData);
        dataList_set.put("gather", gatherData);
        dataList_set.put("pay", payData);
        dataList_set.put("buy", buyData);
        dataList_set.put("communicate", communicateData);
        dataList_set.put("sale", saleData);
        dataList_set.put("other", otherData);
    }

    /**
     * Falls back to the current user's account when no bankAccount extra was given. A missing code
     * stores a notice in value_set but leaves check_bank empty, so checkInputs refuses to submit.
     * A missing pk_ref sends an empty bankAccountKey.
     */
    protected void getBA() {
        if (bankAccount == null) {
            bankAccount = appContext.getCurrentUser().getBankAccount();
        }
        if (bankAccount != null) {
            if (bankAccount.getCode() != null) {
                value_set.put("bankAccount", bankAccount.getCode());
                check_bank.setText(bankAccount.getCode());
            } else {
                value_set.put("bankAccount", "无银行账号，请联系管理员");
            }
            if (bankAccount.getPk_ref() != null) {
                value_set.put("bankAccountKey", bankAccount.getPk_ref());
                check_bank.setTag(bankAccount.getPk_ref());
            } else {
                value_set.put("bankAccountKey", "");
            }
        }
    }

    /**
     * Turns the left menu into a back button routed to onClick, hides and disables the top menu,
     * and fixes title_str, which submit later sends as djlxmc.
     */
    protected void initTitle_Bar(String title) {
        title_str = title;
        left_menu.setBackgroundResource(R.drawable.title_back);
        left_menu.setOnClickListener(this);
        top_menu.setVisibility(View.INVISIBLE);
        top_menu.setClickable(false);
        if (TextUtils.isEmpty(title_str))
            title_str = default_title;
        top_title.setText(title_str);
    }

    /**
     * All five action buttons share this activity's onClick, which tells them apart by view id.
     */
    protected void initEvent() {
        nextStep.setOnClickListener(this);
        detailEdit.setOnClickListener(this);
        recycleBtn.setOnClickListener(this);
        reimburseBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
    }

    /**
     * Rebuilds state from checkDatas. Each record with a pk adds a {pk, type} entry to idsData,
     * plus its tags and date. Records whose type is in type_list also become models in modifyDatas
     * and in their type list, set customer, item and djdl, and add to money. An error inside one
     * record only skips the rest of that record.
     */
    protected void setDatas() {
        for (Map.Entry<String, ArrayList<Object>> pair : dataList_set.entrySet()) {
            pair.getValue().clear();
        }
        tagsString = "";
        tagsPkString = "";
        idsDataOld.clear();
        money = 0.0;
        // The list is replaced rather than cleared, so a ModifyListAdapter still bound to the
        // previous list keeps it. Index 0 then always holds the header string that the selection
        // grouping relies on.
        if (modifyDatas.size() > 0)
            modifyDatas = new ArrayList<Object>();
        modifyDatas.add("当前单据明细");
        if (firstDate != Long.MAX_VALUE)
            firstDate = Long.MAX_VALUE;
        if (latestDate != Long.MIN_VALUE)
            latestDate = Long.MIN_VALUE;
        for (int i = 0; i < checkDatas.size(); i++) {
            try {
                JSONObject data = new JSONObject(checkDatas.get(i));
                // datatype is preferred; type is only the fallback key.
                String type = data.optString("datatype", data.optString("type"));
                // A record with no pk, or an empty one, adds no id, tags or date, but it can still
                // be listed and totalled below.
                if (!data.isNull("pk") && !TextUtils.isEmpty(data.optString("pk"))) {
                    try {
                        int typeId = DataTypeConvertTools.getIntDataType(type);
                        // The type is stored as its numeric id in text form; setDatasAfter and
                        // submit compare it in that same form.
                        JSONObject idData = new JSONObject().put("pk", data.get("pk")).put("type", typeId + "");
                        idsData.put(idData);
                        // The same idData object goes into both lists when editing an existing
                        // bill, which is what lets submit treat it as a detail the bill already
                        // had.
                        if (!TextUtils.isEmpty(expensePk))
                            idsDataOld.add(idData);
                        if (type.equals("travel"))
                            expenseTypeString += data.optString("expensetype", "");
                        if (!data.isNull("tags")) {
                            JSONArray tags = data.getJSONArray("tags");
                            if (tags != null && tags.length() > 0)
                                for (int x = 0; x < tags.length(); x++) {
                                    JSONObject tempJsonObject = tags.getJSONObject(x);
                                    Log.e("tempJsonTag", tempJsonObject.toString());
                                    // Only tags with tagops 1 count. A tag whose pk already
                                    // appears in the space-separated tagsPkString is skipped, and
                                    // that check is a substring match on the string.
                                    if (tempJsonObject.optString("tagops").equals("1")
                                            && !tagsPkString.contains(tempJsonObject.optString("pk"))) {
                                        tagsPkString += tempJsonObject.optString("pk") + " ";
                                        String tag = tempJsonObject.optString("tag");
                                        tagsString = tagsString + tag + " ";
                                    }
                                }
                        } else {
                            // Records without a tags array contribute their single tagContent,
                            // once per distinct text.
                            if (!data.isNull("tagContent")) {
                                String tagContent = data.getString("tagContent");
                                if (!tagsString.contains(tagContent + " ")) {
                                    tagsString = tagsString + tagContent + " ";
                                }
                            }
                        }

                        // The date key is the type name plus Date, except for hotel, which uses
                        // startDate; for a travel record the key is travelDate. A plain date field
                        // wins over both, and 0 is used when neither exists.
                        String dateKey = type + "Date";
                        if (type.equals("hotel"))
                            dateKey = "startDate";
                        long temp = data.optLong("date", data.optLong(dateKey, 0));
                        if (latestDate < temp)
                            latestDate = temp;
                        if (firstDate > temp)
                            firstDate = temp;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Records of types outside type_list still count in idsData above, but they are
                // not listed or totalled.
                if (!type_list.contains(type))
                    continue;
                Object o = DataTypeConvertTools.generateModel(data);
                // Skips a model that modifyDatas already contains by equals, which keeps a
                // duplicate out of the lists; its money below is still added.
                if (!modifyDatas.contains(o)) {
                    modifyDatas.add(o);
                    dataList_set.get(type).add(o);
                }
                if (type.equals("gather")) {
                    value_set.put("customer", data.optString("payee"));
                    // Only the first record sets djdl: gather, sale, pay and buy give their own
                    // codes, and any other type takes the fallback below, which also sets item and
                    // clears bank. Later records leave djdl unchanged.
                    if (TextUtils.isEmpty(djdl))
                        djdl = "yf";
                }
                if (type.equals("sale")) {
                    value_set.put("customer", data.optString("costomer"));
                    if (TextUtils.isEmpty(djdl))
                        djdl = "ys";
                }
                if (type.equals("pay")) {
                    value_set.put("item", data.optString("item"));
                    if (TextUtils.isEmpty(djdl))
                        djdl = "fk";
                }
                if (type.equals("buy")) {
                    value_set.put("item", data.optString("item"));
                    if (TextUtils.isEmpty(djdl))
                        djdl = "sk";
                }
                if (TextUtils.isEmpty(djdl)) {
                    djdl = "bx";
                    value_set.put("item", "报账项目");
                    value_set.put("bank", "");
                }
                // The currency sign is stripped before parsing. An unparsable money string throws
                // into the catch below, so that record adds nothing to the total.
                money += Double.parseDouble(data.getString("money").replaceAll("￥", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                // Recomputed after every record, so the last pass uses the full span. Integer
                // division truncates: details 36 hours apart give 1 day plus 0.5, which is 1.5,
                // and details at the same instant give 0.5.
                days = (int) (((latestDate - firstDate) / 1000 / 60 / 60 / 24)) + 0.5f;
            } catch (Exception e) {
                days = 0.5f;
            }
        }
        // Counts models across all nine type lists, which leaves out records outside type_list and
        // duplicates skipped above.
        detail_count
                .setText("明细"
                        + (dataList_set.get("travel").size()
                                + dataList_set.get("eating").size()
                                + dataList_set.get("hotel").size()
                                + dataList_set.get("communicate").size()
                                + dataList_set.get("other").size()
                                + dataList_set.get("pay").size()
                                + dataList_set.get("buy").size()
                                + dataList_set.get("gather").size()
                                + dataList_set.get("sale").size()) + "条");
    }

    /**
     * Empty here; the edit popup's done button calls it right after setDatasAfter.
     */
    protected void setDetail() {

    }

    /**
     * Recomputes idsData, tags, date span, money and the type lists from the rows selected in
     * checkedTemp, whose keys are modifyDatas indices. Unlike setDatas it reads models rather than
     * JSON, and it reuses idsDataOld objects so that submit can tell kept details from new ones.
     */
    protected void setDatasAfter() {
        tagsString = "";
        expenseTypeString = "";
        idsData = new JSONArray();
        this.money = 0.0;
        for (String key : dataList_set.keySet()) {
            dataList_set.get(key).clear();
        }

        if (firstDate != Long.MAX_VALUE)
            firstDate = Long.MAX_VALUE;
        if (latestDate != Long.MIN_VALUE)
            latestDate = Long.MIN_VALUE;
        // checkedTemp holds 1 for a selected row and -1 for an unselected one; header strings are
        // skipped even when marked.
        for (int i = 0; i < checkedTemp.size(); i++) {
            if (checkedTemp.get(i) == 1) {
                Object o = modifyDatas.get(i);
                if (o instanceof String)
                    continue;

                // Rows can still be raw JSON; if conversion fails, that row is dropped.
                if (o instanceof JSONObject) {
                    try {
                        o = DataTypeConvertTools.generateModel((JSONObject) o);
                    } catch (Exception e1) {
                        continue;
                    }
                }

                if (o instanceof NodeTravel)
                    expenseTypeString += ((NodeTravel) o).getExpensetype();

                // The type comes from the model's type field, so a model without one, or with a
                // type outside type_list, is skipped.
                String type = (String) NodesUtils.getField(o, "type");
                if (type == null || !type_list.contains(type))
                    continue;
                // A model already in its type list is not added to idsData or the tags again, but
                // its date and money below still count.
                if (!dataList_set.get(type).contains(o)) {
                    dataList_set.get(type).add(o);

                    try {
                        // Searches idsDataOld for an entry with the same numeric type and pk.
                        // idData is reset to null on every mismatch and the loop breaks on a
                        // match, so it is non-null afterwards only when a match was found.
                        // Example: old entries p1 and p2 of type t and a selected model p2 of type
                        // t reuse the second object.
                        if (idsDataOld != null) {
                            JSONObject idData = null;
                            for (int oldi = 0; oldi < idsDataOld.size(); oldi++) {
                                idData = idsDataOld.get(oldi);
                                if (idData.optString("type").equals(
                                        DataTypeConvertTools.getIntDataType(type) + "")) {
                                    if (idData.optString("pk").equals(
                                            NodesUtils.getField(o, "pk").toString()))
                                        break;
                                    else
                                        idData = null;
                                } else
                                    idData = null;
                            }
                            if (idData == null)
                                idsData.put(new JSONObject().put("pk",
                                        NodesUtils.getField(o, "pk").toString()).put("type",
                                                DataTypeConvertTools.getIntDataType(type) + ""));
                            else
                                idsData.put(idData);
                        } else {
                            idsData.put(new JSONObject().put("pk",
                                    NodesUtils.getField(o, "pk").toString()).put("type",
                                            DataTypeConvertTools.getIntDataType(type) + ""));
                        }
                        List<UserTag> userTags = null;
                        // A model with a tag list adds each tagops 1 tag whose pk is not yet in
                        // tagsPkString. Otherwise the model's tagContent is added, or an empty
                        // string when it has none.
                        if ((userTags = (List<UserTag>) NodesUtils.getField(o, "tag")) != null) {
                            for (int x = 0; x < userTags.size(); x++) {
                                UserTag tempJsonObject = userTags.get(x);
                                if (tempJsonObject.getTagops() == 1) {
                                    String tag = tempJsonObject.getTag();
                                    if (!tagsPkString.contains(userTags.get(x).getPk())) {
                                        tagsPkString += userTags.get(x).getPk() + " ";
                                        tagsString = tagsString + tag + " ";
                                    }
                                }
                            }
                        } else {
                            String s = NodesUtils.getField(o, "tagContent") == null ? "" : NodesUtils
                                    .getField(o, "tagContent").toString();
                            if (!tagsString.contains(s + " "))
                                tagsString = tagsString + s + " ";
                        }

                    } catch (Exception e) {
                        // A failure while building the id or tags also skips this row's date and
                        // money.
                        continue;
                    }
                }
                try {
                    // A row whose date field is missing or not a Date only logs, and the current
                    // span stays as it is.
                    long temp = ((Date) NodesUtils.getField(o, "date")).getTime();
                    if (latestDate < temp)
                        latestDate = temp;
                    if (firstDate > temp)
                        firstDate = temp;
                } catch (Exception e) {
                    Log.i("TimeCastError", "事件转化有错误，可能是特殊数据");
                }
                // The money field is read and unboxed as a Double outside any try, so every
                // selected model must carry one.
                money += ((Double) NodesUtils.getField(o, "money")).doubleValue();
            }
        }
        try {
            days = (int) (((latestDate - firstDate) / 1000 / 60 / 60 / 24)) + 0.5f;
        } catch (Exception e) {
            days = 0.5f;
        }
        detail_count
                .setText("明细"
                        + (dataList_set.get("travel").size()
                                + dataList_set.get("eating").size()
                                + dataList_set.get("hotel").size()
                                + dataList_set.get("communicate").size() + dataList_set
                                .get("other").size()
                                + dataList_set.get("pay").size()
                                + dataList_set.get("buy").size()
                                + dataList_set.get("gather").size()
                                + dataList_set.get("sale").size()) + "条");
        // Unlike setDatas, this also writes the day count into the subsidy field.
        detail_subsidy.setText(days + "");
    }

    /**
     * Fetches the template's other details and appends to modifyDatas, under date headers, any
     * whose pk is not listed yet. It also records each fetched record's raw JSON by pk in
     * trueData. A network error leaves both unchanged.
     */
    protected void getModifyDatas(String billtypepk) {


        JSONObject request = new JSONObject();
        try {
            request.put("templatePk", billtypepk);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        VolleyUtil.getInstance().post(mContext, "/node/getNodesByDateWithTemplatePk", request, new ResponseJsonListener() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    // content is parsed into a flat list that can mix header strings, models and
                    // raw JSON objects.
                    List<Object> temp = DataTypeConvertTools.generateModels(json.optJSONObject("content"));
                    // 判断是否重复
                    for (int i = 0; i < temp.size(); i++) {
                        if (temp.get(i) instanceof String) {
                            temp.remove(i);
                            i--;
                            continue;
                        }
                        for (int ii = 0; ii < modifyDatas.size(); ii++) {
                            String tempPk;
                            // A fetched entry without a pk breaks out of the inner loop and is
                            // kept.
                            if (temp.get(i) instanceof JSONObject) {
                                tempPk = ((JSONObject) temp.get(i)).optString("pk");
                                if (TextUtils.isEmpty(tempPk)) {
                                    break;
                                }
                            }
                            else {
                                try {
                                    tempPk = (String) NodesUtils.getField(temp.get(i), "pk");
                                    if (TextUtils.isEmpty(tempPk)) {
                                        break;
                                    }
                                } catch (Exception e) {
                                    break;
                                }
                            }
                            String pk;
                            // Header strings in modifyDatas fail the field read and are passed
                            // over by continue.
                            if (modifyDatas.get(ii) instanceof JSONObject)
                                pk = ((JSONObject) modifyDatas.get(ii)).optString("pk");
                            else
                                try {
                                    pk = (String) NodesUtils.getField(modifyDatas.get(ii), "pk");
                                    if (TextUtils.isEmpty(pk)) {
                                        continue;
                                    }
                                } catch (Exception e) {
                                    continue;
                                }
                            // A matching pk removes the fetched entry, and i steps back because
                            // the list has shifted.
                            if (tempPk.equals(pk)) {
                                temp.remove(i);
                                i--;
                                break;
                            }
                        }
                    }
                    // New details are sorted and grouped under a date header string whenever the
                    // formatted date changes.
                    if (temp.size() > 0) {
                        // A phone-bill note comes as its JSON; as a model it sorts and has a date
                        // like the others.
                        for (int k = 0; k < temp.size(); k++) {
                            if (temp.get(k) instanceof JSONObject)
                                temp.set(k, DataTypeConvertTools.generateModel((JSONObject) temp.get(k)));
                        }
                        Collections.sort(temp, new NodesUtils.CompareNodes());
                        String title = null;
                        ArrayList<Object> temp2 = new ArrayList<Object>();
                        for (int k = 0; k < temp.size(); k++) {
                            Object tempK = temp.get(k);
                            // The header text is the date formatted with dateFormat. A new header
                            // is added only when it differs from the previous one, so the list
                            // must be sorted first. Example: three details on two dates give
                            // header, detail, detail, header, detail.
                            String dateStr = dateFormat.format((Date) NodesUtils.getField(tempK, "date"));
                            if (title == null || !title.equals(dateStr)) {
                                title = dateStr;
                                temp2.add(title);
                            }
                            temp2.add(tempK);
                        }

                        // Rows are appended after the existing ones, so indices already in
                        // checkedTemp keep pointing at the same rows. The size mismatch makes
                        // resetModifyCheckTemp rebuild the selection when the popup next opens.
                        modifyDatas.addAll(temp2);
                    }

                    // sort the array list
                    JSONObject jsonD = json.optJSONObject("content");

                    if (jsonD != null) {
                        Iterator<String> keys = jsonD.keys();
                        ArrayList<String> sortKeys = new ArrayList<String>();
                        if (keys != null)
                            while (keys.hasNext()) {
                                sortKeys.add(keys.next());
                            }
                        // Keys are sorted ascending and walked from the end, so later keys are
                        // read first. Because an existing trueData entry is never replaced, the
                        // latest key wins when one pk appears under several keys.
                        Collections.sort(sortKeys);
                        for (int j = sortKeys.size() - 1; j >= 0; j--) {
                            String key = sortKeys.get(j);
                            JSONArray contentArray = jsonD.optJSONArray(key);
                            if (contentArray != null) {
                                Log.e("一天", contentArray.toString());
                                int length = contentArray.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject item = contentArray.optJSONObject(i);
                                    String type = item.optString("type");
                                    // Entries without a type are not recorded.
                                    if (TextUtils.isEmpty(type) || trueData.containsKey(item.optString("pk"))) {
                                        continue;
                                    } else {
                                        trueData.put(item.optString("pk"), item.toString());
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError e) {
            }
        });
    }

    /**
     * Shows the loading fragment, then fetches an expense key and calls submit once the key
     * arrives. On a network error only the loading fragment is dismissed here; the failure toast
     * comes from getExpenseKey.
     */
    protected void getKeyAndSubmit() {
        mDialog = new LoadingFragment();
        FragmentTransaction transaction = mContext.getSupportFragmentManager().beginTransaction();
        transaction.add(mDialog, "loading");
        // commitAllowingStateLoss lets the fragment be added even after the activity state has
        // been saved.
        transaction.commitAllowingStateLoss();

        getExpenseKey(new ResponseJsonListener() {
            @Override
            public void onResponse(JSONObject json) {
                submit();
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                if (mDialog != null && mDialog.getShowsDialog())
                    mDialog.dismiss();
            }
        });
    }

    /**
     * Asks the server to recover a submitted bill. Code 0 turns it back into an editable draft
     * through changeStatus(0); any other code shows the server's information text.
     */
    protected void recycle() {
        try {
            JSONObject request = new JSONObject();
            // A billCategory extra overrides the djdl derived from the details.
            if (TextUtils.isEmpty(billCategory)) {
                request.put("djdl", djdl);
            } else {
                request.put("djdl", billCategory);
            }
            request.put("expensePk", expensePk);

            String url = "/nodeexpense/recoveryExpenseBill";
            VolleyUtil.getInstance().post(mContext, url, request, new ResponseJsonListener() {
                @Override
                public void onResponse(JSONObject json) {
                    Log.e("----------------", json.toString());
                    try {
                        if (json.getString("code").equals("0")) {
                            updateFlag = "true";
                            editStatus = 0;
                            changeStatus(editStatus);
                        } else {
                            T.showShort(mContext, json.getString("information"));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError e) {
                    T.showShort(mContext, R.string.submit_fail);
                }
            });
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Builds the request from the form fields, value_set and idsData, and posts it to the save
     * endpoint for a new bill or to the update endpoint when expensePk is set. It expects
     * expenseKey to be filled in already and the loading fragment to be showing; it dismisses that
     * fragment when a reply or error arrives.
     */
    protected void submit() {
        try {
            JSONObject request = new JSONObject();
            request.put("descript", check_info.getText().toString());
            request.put("djlxmc", title_str);
            request.put("djlxpk", billtypepk);
            request.put("expenseKey", expenseKey);

            // A linked application bill adds its pk and head text, and the cost-sharing array is
            // sent as it is, each only when set.
            if (mApplyBillModel != null) {
                request.put("requisitionKey", mApplyBillModel.getPk());
                request.put("requisition", mApplyBillModel.getZdyhead());
            }

            if (mOpportionParam != null) {
                request.put("cshare_item", mOpportionParam);
            }

            // Subsidy days and unit price are sent as the fields' text. The date range is split on
            // 至 from startEndDate: text A至B gives A and B. Without the separator, reading the
            // second part throws, and the formatted earliest and latest detail dates are used
            // instead.
            if (subsidyShow) {
                JSONObject subsidyJson = new JSONObject();
                try {
                    subsidyJson.put("subsidyDays", detail_subsidy.getText());
                    subsidyJson.put("subsidyUnits", detail_subsidy_money.getText());
                    try {
                        subsidyJson.put("startDate", startEndDate.getText().toString().split("至")[0]);
                        subsidyJson.put("endDate", startEndDate.getText().toString().split("至")[1]);
                    } catch (Exception e) {
                        subsidyJson.put("startDate", dateFormat.format(new Date(firstDate)));
                        subsidyJson.put("endDate", dateFormat.format(new Date(latestDate)));

                    }
                } catch (Exception e) {
                }

                request.put("subsidy", subsidyJson);
            }
            // These pairs are copied before item is set below, so item always ends up as the
            // detail list or diff.
            for (String key : value_set.keySet()) {
                request.put(key, value_set.get(key));
            }
            // result keeps idsData as text, as it stood when the request was built.
            result = idsData.toString();
            String url = "/node/saveNodeExpense";
            if (!TextUtils.isEmpty(expensePk)) {
                url = "/nodeexpense/updateExpenseInfo";
                request.put("expensepk", expensePk);
                if (!TextUtils.isEmpty(billStatus)) {
                    // updateFlag is false only for bill status 2 and true for any other status.
                    updateFlag = (billStatus.equals("2")) ? "false" : "true";
                    request.put("updateFlag", updateFlag);
                }
                double moneyTemp = 0;
                try {
                    // The displayed total is parsed back; a parse failure sends 0.
                    moneyTemp = MoneyFormatUtils.parseMoney(check_money.getText().toString());
                } catch (Exception e) {
                }
                request.put("money", moneyTemp);


                // The diff groups pks by type name: unchanged ones under the type key, new ones
                // under the type plus Add, and dropped ones under the type plus Remove. Example:
                // old p1 and p2 and new p1 and p3, all of type t, give t: [p1], tAdd: [p3] and
                // tRemove: [p2].
                JSONObject updateIdsData = new JSONObject();
                Map<String, ArrayList<String>> addMap = new HashMap<String, ArrayList<String>>();
                Map<String, ArrayList<String>> beforeMap = new HashMap<String, ArrayList<String>>();
                Map<String, ArrayList<String>> removeMap = new HashMap<String, ArrayList<String>>();
                ArrayList<JSONObject> tempIds = new ArrayList<JSONObject>();

                tempIds.addAll(idsDataOld);
                for (int i = 0; i < idsData.length(); i++) {
                    JSONObject idData = idsData.optJSONObject(i);
                    // contains and remove match by object identity, because org.json JSONObject
                    // does not override equals. Only entries reused from idsDataOld by setDatas or
                    // setDatasAfter count as existing.
                    if (tempIds.contains(idData)) {
                        ArrayList<String> al = beforeMap.get(DataTypeConvertTools.getStrDataType(Integer.valueOf(idData.optString("type"))));
                        if(al==null){
                            al=new ArrayList<String>();
                        }else if(al.contains(idData.optString("pk"))){
                            al.remove(idData.optString("pk"));
                        }
                        al.add(idData.optString("pk"));
                        beforeMap.put(DataTypeConvertTools.getStrDataType(Integer.valueOf(idData.optString("type"))), al);
                        tempIds.remove(idData);
                    } else {
                        ArrayList<String> al = addMap.get(DataTypeConvertTools.getStrDataType(Integer.valueOf(idData.optString("type"))));
                        if(al==null){
                            al=new ArrayList<String>();
                        }else if(al.contains(idData.optString("pk"))){
                            al.remove(idData.optString("pk"));
                        }
                        al.add(idData.optString("pk"));
                        addMap.put(DataTypeConvertTools.getStrDataType(Integer.valueOf(idData.optString("type"))), al);
                    }
                }

                // Whatever is left in tempIds was in the bill before but is not selected now.
                for (int i = 0; i < tempIds.size(); i++) {
                    JSONObject idData = tempIds.get(i);
                    ArrayList<String> al = removeMap.get(DataTypeConvertTools.getStrDataType(Integer.valueOf(idData.optString("type"))));
                    if(al==null){
                        al=new ArrayList<String>();
                    }else if(al.contains(idData.optString("pk"))){
                        al.remove(idData.optString("pk"));
                    }
                    al.add(idData.optString("pk"));
                    removeMap.put(DataTypeConvertTools.getStrDataType(Integer.valueOf(idData.optString("type"))), al);
                }
                // Each map becomes one JSON array per type key; a type with no additions or
                // removals gets no Add or Remove key at all.
                for (Map.Entry<String, ArrayList<String>> addData : addMap.entrySet()) {
                    JSONArray addArray = new JSONArray();
                    ArrayList<String> notePks = addData.getValue();
                    for (String notePk : notePks) {
                        addArray.put(notePk);
                    }
                    updateIdsData.put(addData.getKey() + "Add", addArray);
                }
                for (Map.Entry<String, ArrayList<String>> beforeData : beforeMap.entrySet()) {
                    JSONArray beforeArray = new JSONArray();
                    ArrayList<String> notePks = beforeData.getValue();
                    for (String notePk : notePks) {
                        beforeArray.put(notePk);
                    }
                    updateIdsData.put(beforeData.getKey(), beforeArray);
                }
                for (Map.Entry<String, ArrayList<String>> removeData : removeMap.entrySet()) {
                    JSONArray removeArray = new JSONArray();
                    ArrayList<String> notePks = removeData.getValue();
                    for (String notePk : notePks) {
                        removeArray.put(notePk);
                    }
                    updateIdsData.put(removeData.getKey() + "Remove", removeArray);
                }

                request.put("item", updateIdsData);
            }
            else {
                // A new bill sends the id array itself, which setBackResult later reads back as a
                // JSONArray.
                request.put("item", idsData);
            }
            VolleyUtil.getInstance().post(mContext, false,
                    url, request,
                    new ResponseJsonListener() {

                        @Override
                        public void onResponse(JSONObject json) {
                            Log.e("----------------", json.toString());
                            try {
                                if (mDialog != null && mDialog.getShowsDialog())
                                    mDialog.dismiss();
                                if (json.getString("code").equals("0")) {
                                    // Only the first save of a draft hands its id list back to the
                                    // caller.
                                    if (editStatus == 0 && TextUtils.isEmpty(expensePk))
                                        setBackResult(request);
                                    if (TextUtils.isEmpty(expensePk)) {
                                        // Storing the new bill's pk from the reply turns later
                                        // submits into updates, and reimburseFinish 26 becomes the
                                        // result code that cancel reports.
                                        expensePk = json.optString("expensePk");
                                        reimburseFinish = 26;
                                    }
                                    T.showLong(mContext, "单据提交中...");
                                    // Every successful save locks the screen as status 1 and posts
                                    // ChangeBillEvent on the default EventBus.
                                    changeStatus(1);
                                    EventBus.getDefault().post(new ChangeBillEvent());
                                } else if (json.getString("code").equals("3000")) {
                                    T.showShort(mContext, "表单提交超时，请重新提交");
                                } else {
                                    T.showShort(mContext, json.getString("information"));
                                }
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (mDialog != null && mDialog.getShowsDialog())
                                mDialog.dismiss();
                            T.showShort(mContext, R.string.submit_fail);
                        }
                    });


        } catch (JSONException e3) {
            e3.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: submit runs only when checkInputs passes, and delete asks for
        // confirmation first.
        switch (v.getId()) {
            case R.id.check_next_button:
                if (checkInputs())
                    getKeyAndSubmit();
                break;
            case R.id.detail_edit:
                showModifyLayer();
                break;
            case R.id.check_delete:
                new AlertDialog.Builder(this).setTitle("是否删除当前单据?")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delete();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
            case R.id.check_recycle_button:
                recycle();
                break;
            case R.id.check_reimburse:
                // Without a reviewer email only a notice is shown. With one, a confirmation sends
                // the reminder request to /user/pushonmail, and its reply is not handled.
                if (TextUtils.isEmpty(checkManEmail)) {
                    new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
                            .setMessage("系统中没有该人员的邮箱！").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    break;
                }
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
                        .setMessage("是否再次发送邮件催审？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                JSONObject request = new JSONObject();
                                try {
                                    request.put("tomail", checkManEmail);
                                    request.put("username", checkMan);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                JsonObjectRequest jsonObjectRequest = volleyRequest
                                        .setJsonObjectRequest("/user/pushonmail", request, null, null);
                                volleyRequest.addRequest(jsonObjectRequest);
                            }

                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.left_menu:
                cancel();
                break;
            default:
                break;
        }
    }

    /**
     * Deletes the bill by expensePk. Code 0 posts ChangeBillEvent and closes the screen without
     * setting a result; any other code shows the server's text.
     */
    private void delete() {
        try {
            JSONObject request = new JSONObject();
            request.put("expensePk", expensePk);
            if (TextUtils.isEmpty(billCategory)) {
                request.put("djdl", djdl);
            } else {
                request.put("djdl", billCategory);
            }
            String url = "/nodeexpense/deleteExpenseInfo";
            VolleyUtil.getInstance().post(mContext, url, request, new ResponseJsonListener() {
                @Override
                public void onResponse(JSONObject json) {
                    Log.e("----------------", json.toString());
                    try {
                        if (json.getString("code").equals("0")) {
                            EventBus eventBus = EventBus.getDefault();
                            eventBus.post(new ChangeBillEvent());
                            finish();
                        } else {
                            T.showShort(mContext, json.getString("information"));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError e) {
                    ToastUtil.showToast(mContext, R.string.submit_fail);
                }
            });
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Checks, in order, the reason text, the project, the balance item when its area is visible,
     * the bank account, and that idsData is non-empty. The first check that fails shows its toast
     * and returns false.
     */
    private boolean checkInputs() {
        boolean res = false;
        if (TextUtils.isEmpty(check_info.getText().toString().trim())) {
            ToastUtil.showToast(mContext, "您还没有输入报账事由");
        } else if (TextUtils.isEmpty(check_supplier.getText())) {
            ToastUtil.showToast(mContext, "您还没有选择项目");
        } else if (checkBalanceArea.getVisibility() == View.VISIBLE &&
                TextUtils.isEmpty(check_balance.getText())) {
            ToastUtil.showToast(mContext, "您还没有填入收支项目");
        } else if (TextUtils.isEmpty(check_bank.getText())
                || TextUtils.isEmpty(check_bank.getText().toString().trim())
                || check_bank.getText().equals("无银行账号，请联系管理员")) {
            ToastUtil.showToast(mContext, "您的账号未提供有效的个人银行账户，请联系管理员为您处理。");
        } else if (idsData.length() == 0) {
            ToastUtil.showToast(mContext, "您还没有选择任何记事信息");
        } else {
            res = true;
        }
        return res;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // Back is always consumed and routed through cancel, so the result code is set before the
        // activity finishes.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            cancel();
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    /**
     * Opens the popup list for choosing which details the bill includes. It first makes the
     * selection match modifyDatas, then takes a snapshot so that the back button can undo every
     * change made in the popup; the done button applies the selection instead.
     */
    public void showModifyLayer() {
        resetModifyCheckTemp();
        // The copies are shallow: the group index lists stay shared with datasGroup, and the
        // popup's clicks change only checkedTemp.
        checkedTempReset = new HashMap<Integer, Integer>();
        checkedTempReset.putAll(checkedTemp);
        datasGroupReset = new HashMap<Integer, ArrayList<Integer>>();
        datasGroupReset.putAll(datasGroup);

        final PopupWindow editList = new PopupWindow(
                getLayoutInflater().inflate(R.layout.popupwindow_billmodify, null),
                CalculateUtils.getDeviceWidth(this), ViewGroup.LayoutParams.MATCH_PARENT);
        editList.setFocusable(true);
        editList.setBackgroundDrawable(new ColorDrawable(0x33333333));
        // Anchored below the submit area and shifted up by 42dp, with full device width and full
        // height.
        editList.showAsDropDown(findViewById(R.id.detail_submit_area), 0, -CalculateUtils.dp2px(this, 42));
        ListView list = (ListView) editList.getContentView().findViewById(R.id.content);
        ((TextView) editList.getContentView().findViewById(R.id.top_title)).setText("单据编辑");
        ImageButton left = (ImageButton) editList.getContentView().findViewById(R.id.left_menu);
        TextView right = (TextView) editList.getContentView().findViewById(R.id.top_text_menu);

        left.setBackgroundResource(R.drawable.title_back);
        right.setVisibility(View.VISIBLE);
        right.setText("完成");

        View.OnClickListener layerClicker = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.left_menu:
                        resetCheckTemp();
                        editList.dismiss();
                        break;
                    case R.id.top_text_menu:
                    case R.id.right_top_menu:
                        // Done applies the selection: lists and totals are recomputed from
                        // checkedTemp, then the two hook methods run and the money field is
                        // refreshed.
                        setDatasAfter();
                        setDetail();
                        setOpportionCallBack();
                        setMoney(days);
                        editList.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        left.setOnClickListener(layerClicker);
        right.setOnClickListener(layerClicker);

        modify_list_adapter = new ModifyListAdapter();
        // The adapter gets modifyDatas itself, so its rows are the same objects setDatasAfter
        // reads by index.
        modify_list_adapter.setDatas(modifyDatas);

        list.setAdapter(modify_list_adapter);

    }

    /**
     * selectSameType reads the pk of the entry at a row's index here, to find that row's raw JSON
     * in trueData.
     */
    public ArrayList<JSONObject> datas = new ArrayList<JSONObject>();
    /**
     * Maps a header's index in modifyDatas to the indices of the detail rows under it; it is
     * rebuilt together with checkedTemp.
     */
    HashMap<Integer, ArrayList<Integer>> datasGroup = new HashMap<Integer, ArrayList<Integer>>();
    HashMap<Integer, ArrayList<Integer>> datasGroupReset = null;
    /**
     * Maps a pk to the raw record JSON; getModifyDatas fills it and selectSameType reads it.
     */
    HashMap<String, String> trueData = new HashMap<String, String>();
    /**
     * Rows of the edit list: header strings, each followed by the detail models or JSON under it.
     * Index 0 is the header for the current bill's details.
     */
    ArrayList<Object> modifyDatas = new ArrayList<Object>();
    /**
     * Maps a modifyDatas index to 1 when selected or -1 when not, for headers and details alike.
     */
    public HashMap<Integer, Integer> checkedTemp = new HashMap<Integer, Integer>();
    public HashMap<Integer, Integer> checkedTempReset = null;
    /**
     * Maps a bill kind label to the number of selected details of that kind; it is used to warn
     * when a choice spans several kinds.
     */
    HashMap<String, Integer> bill_type_selected = new HashMap<String, Integer>();
    /**
     * Space-separated tag texts and tag pks collected from the included details.
     */
    String tagsString = "";
    String expenseTypeString = "";
    String tagsPkString = "";

    /**
     * Restores the snapshot taken by showModifyLayer when one exists and then drops it, so a later
     * call rebuilds instead. Without a snapshot, the selection is rebuilt from modifyDatas as in
     * resetModifyCheckTemp.
     */
    protected void resetCheckTemp() {
        if (checkedTempReset != null && datasGroup != null) {
            checkedTemp = checkedTempReset;
            datasGroup = datasGroupReset;
            checkedTempReset = null;
            datasGroupReset = null;
        } else {

            checkedTemp.clear();
            datasGroup.clear();
            ArrayList<Integer> temp = null;
            int strObj = -1;
            for (int i = 0; i < modifyDatas.size(); i++) {
                if (modifyDatas.get(i) instanceof String) {
                    // An empty header directly followed by another header is dropped from
                    // modifyDatas and both maps, and i steps back to the current header's new
                    // index. An empty header at the very end stays.
                    if (strObj != -1 && datasGroup.get(strObj).size() == 0 && i - strObj == 1) {
                        datasGroup.remove(strObj);
                        modifyDatas.remove(strObj);
                        checkedTemp.remove(strObj);
                        i--;
                    }
                    temp = new ArrayList<Integer>();
                    strObj = i;
                    datasGroup.put(i, temp);
                } else {
                    // temp stays null until the first header, so modifyDatas must start with a
                    // header string, which setDatas ensures.
                    temp.add(i);
                }
                // strObj is the latest header index, so rows under the header at index 0 start
                // selected and rows under any later header start unselected. Example: [H, a, b,
                // H2, c] gives 1, 1, 1, -1, -1 and the groups {0: [1, 2], 3: [4]}.
                checkedTemp.put(i, strObj > 0 ? -1 : 1);
            }

        }
    }

    /**
     * Rebuilds the selection only when its size no longer matches modifyDatas, such as after
     * getModifyDatas appended rows; otherwise the current choices are kept. A rebuild follows the
     * same rules as resetCheckTemp, so earlier choices are lost.
     */
    protected void resetModifyCheckTemp() {
        if (checkedTemp.size() != modifyDatas.size()) {
            checkedTemp.clear();
            datasGroup.clear();
            ArrayList<Integer> temp = null;
            int strObj = -1;
            for (int i = 0; i < modifyDatas.size(); i++) {
                if (modifyDatas.get(i) instanceof String) {
                    if (strObj != -1 && datasGroup.get(strObj).size() == 0 && i - strObj == 1) {
                        datasGroup.remove(strObj);
                        modifyDatas.remove(strObj);
                        checkedTemp.remove(strObj);
                        i--;
                    }
                    temp = new ArrayList<Integer>();
                    strObj = i;
                    datasGroup.put(i, temp);
                } else {
                    temp.add(i);
                }
                checkedTemp.put(i, strObj > 0 ? -1 : 1);
            }
        }
    }

    /**
     * Maps billStatus text 0 to 6 onto editStatus. Case 5 falls through into 6, so both become 5,
     * and any other text leaves editStatus unchanged. An empty status counts as 0.
     */
    public void initBillData() {
        if (TextUtils.isEmpty(billStatus))
            billStatus = "0";
        switch (billStatus) {
            case "0":
                editStatus = 0;
                break;
            case "1":
                editStatus = 1;
                break;
            case "2":
                editStatus = 2;
                break;
            case "3":
                editStatus = 3;
                break;
            case "4":
                editStatus = 4;
                break;
            case "5":
                editStatus = 5;
            case "6":
                editStatus = 5;
                break;

            default:
                break;
        }

    }

    /**
     * Puts the sent id list under success, echoes the caller's fragment index as text (plus
     * tagIndex as text for fragment 2), then sets result code 0 on the same intent. data must
     * carry item as a JSONArray, which a new bill's request does.
     */
    public void setBackResult(JSONObject data) {
        backIntent.putExtra("success", data.optJSONArray("item").toString());
        if (fromDetail != -1) {
            backIntent.putExtra("fragment", fromDetail + "");
            if (fromDetail == 2) {
                backIntent.putExtra("tagIndex", backIntent.getIntExtra("tagIndex", 0) + "");
            }
        }
        setResult(0, backIntent);
    }

    /**
     * With enable true, the project and balance fields become clickable but not focusable, so taps
     * reach their click listeners without opening a keyboard; with false, they become focusable
     * for typing.
     */
    protected void setItemRefEvent(boolean enable) {

        check_supplier.setClickable(enable);
        check_supplier.setFocusable(!enable);
        check_supplier.setFocusableInTouchMode(!enable);
        check_balance.setClickable(enable);
        check_balance.setFocusable(!enable);
        check_balance.setFocusableInTouchMode(!enable);

    }

    /**
     * Shows the actions that fit the bill state and locks or unlocks the form. loopTimes 1
     * overrides every state and hides all actions. States 0 and 2 allow edit and submit; 1 and 5
     * hide everything; 3 offers recycle; 3 and 4 offer the reminder only when a reviewer email is
     * known. The money field stays disabled in every state.
     */
    public void changeStatus(int status) {

        if (!TextUtils.isEmpty(loopTimes) && loopTimes.equals("1")) {
            detailEdit.setVisibility(View.GONE);
            nextStep.setVisibility(View.GONE);
            recycleBtn.setVisibility(View.GONE);
            reimburseBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
            check_money.setEnabled(false);
            setEditable(false);
            return;
        }
        switch (status) {
            case 0:
                detailEdit.setVisibility(View.VISIBLE);
                nextStep.setVisibility(View.VISIBLE);
                recycleBtn.setVisibility(View.GONE);
                reimburseBtn.setVisibility(View.GONE);
                // An unsaved draft has no pk on the server, so delete appears only once expensePk
                // is set.
                if (TextUtils.isEmpty(expensePk))
                    deleteBtn.setVisibility(View.GONE);
                else
                    deleteBtn.setVisibility(View.VISIBLE);
                check_money.setEnabled(false);
                setEditable(true);
                break;
            case 5:
            case 1:
                detailEdit.setVisibility(View.GONE);
                nextStep.setVisibility(View.GONE);
                recycleBtn.setVisibility(View.GONE);
                reimburseBtn.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.GONE);
                check_money.setEnabled(false);
                setEditable(false);
                break;
            case 2:
                detailEdit.setVisibility(View.VISIBLE);
                nextStep.setVisibility(View.VISIBLE);
                recycleBtn.setVisibility(View.GONE);
                reimburseBtn.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.VISIBLE);
                check_money.setEnabled(false);
                setEditable(true);
                break;
            case 3:
                detailEdit.setVisibility(View.GONE);
                nextStep.setVisibility(View.GONE);
                recycleBtn.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(checkManEmail))
                    reimburseBtn.setVisibility(View.GONE);
                else
                    reimburseBtn.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.GONE);
                check_money.setEnabled(false);
                setEditable(false);
                break;
            case 4:
                detailEdit.setVisibility(View.GONE);
                nextStep.setVisibility(View.GONE);
                recycleBtn.setVisibility(View.GONE);
                if (TextUtils.isEmpty(checkManEmail))
                    reimburseBtn.setVisibility(View.GONE);
                else
                    reimburseBtn.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.GONE);
                check_money.setEnabled(false);
                setEditable(false);
                break;
            default:
                break;

        }
    }

    /**
     * Applies the lock to the reason field, the click listeners of the two picker fields, the
     * subsidy fields when they are shown, the cost-sharing field, and the slide action of every
     * statistic row. When value_set holds an item, setItemRefEvent(true) runs whatever enable is.
     */
    protected void setEditable(boolean enable) {
        check_info.setEnabled(enable);
        if (value_set.containsKey("item")) {
            setItemRefEvent(true);
        }
        if (enable) {
            check_supplier.setOnClickListener(refClicker);
            check_balance.setOnClickListener(refBalanceClicker);
        } else {
            check_supplier.setOnClickListener(null);
            check_balance.setOnClickListener(null);
        }
        if (subsidyShow) {
            detail_subsidy.setEnabled(enable);
            detail_subsidy_money.setEnabled(enable);
        }
        if (enable) {
            mTvOpportion.setOnClickListener(mTvOpportionListener);
        } else {
            mTvOpportion.setOnClickListener(null);
        }
        // Each statistic row's slide action follows the lock.
        for (DetailStatisticLayout dsl : leftSwitch) {
            dsl.setSlideable(enable);
        }
    }

    public void cancel() {
        // Only callers other than activity 1 receive the result code, with the data that a save
        // put on the result intent.
        if (fromActivity != 1) {
            setResult(reimburseFinish, backIntent);
        }
        finish();

    }

    /**
     * Binds modifyDatas to the edit list. Strings render as section headers, and everything else
     * renders as a detail row with a label, date text, summary, amount, and either the selected
     * mark or a type icon. Tapping a row's icon toggles it through checkDetailItem.
     */
    class ModifyListAdapter extends BaseAdapter {
        ArrayList<Object> datas;

        /**
         * Stores the list reference, so later changes to that list appear after
         * notifyDataSetChanged.
         */
        public void setDatas(ArrayList<Object> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Header rows report view type 1 and detail rows report 0; both use the same inflated
            // layout below.
            Object obj = datas.get(position);
            try {
                if (obj instanceof String)
                    return 1;
            } catch (Exception e) {
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View listItem = convertView;
            try {
                Object obj = datas.get(position);
                ViewHolder holder;
                if (listItem == null) {
                    holder = new ViewHolder();
                    // One layout holds both a section part and a normal part. Each bind shows one
                    // and hides the other, so a recycled view can serve either kind of row.
                    listItem = getLayoutInflater().inflate(R.layout.item_detaillist_919, null);
                    holder.section = (LinearLayout) listItem.findViewById(R.id.item_detaillist_section);
                    holder.normal = (RelativeLayout) listItem.findViewById(R.id.item_detaillist_normal);
                    holder.section_text = (TextView) listItem.findViewById(R.id.item_detaillist_section_text);
                    holder.normal_name = (TextView) listItem.findViewById(R.id.item_detaillist_normal_name);
                    holder.normal_tag = (TextView) listItem.findViewById(R.id.item_detaillist_normal_tag);
                    holder.normal_info = (TextView) listItem.findViewById(R.id.item_detaillist_normal_info);
                    holder.normal_money = (TextView) listItem.findViewById(R.id.item_detaillist_normal_money);
                    holder.section_img = (ImageView) listItem.findViewById(R.id.item_detaillist_section_img);
                    holder.normal_img = (ImageView) listItem.findViewById(R.id.item_detaillist_normal_img);
                    holder.normal_attachments = (ImageView) listItem.findViewById(R.id.item_detaillist_normal_attachments);

                    listItem.setTag(holder);
                } else {
                    holder = (ViewHolder) listItem.getTag();
                }
                if (obj instanceof String) {
                    holder.section.setVisibility(View.VISIBLE);
                    holder.normal.setVisibility(View.GONE);
                    holder.section_text.setText(obj.toString());
                } else {

                    if (obj instanceof JSONObject) {
                        // Raw JSON rows are converted for display only; the list itself keeps the
                        // JSON object.
                        obj = DataTypeConvertTools.generateModel((JSONObject) obj);
                    }

                    holder.section.setVisibility(View.GONE);
                    holder.normal.setVisibility(View.VISIBLE);
                    String type = "";
                    String name = "";
                    String info = "";
                    String target = "";
                    String money = "";

                    boolean hasAttachments = false;
                    // A non-empty filepath field marks the row as having attachments; a model
                    // without the field throws here, which keeps hasAttachments false.
                    try {
                        if (!TextUtils.isEmpty(NodesUtils.getField(obj, "filepath").toString()))
                            hasAttachments = true;
                        else
                            hasAttachments = false;
                    } catch (Exception e) {
                    }
                    // Each model type supplies the label, date text, summary and amount; a hotel
                    // shows its start and end dates joined by a dash.
                    if (obj instanceof NodeTravel) {
                        NodeTravel nodeTravel = (NodeTravel) obj;
                        if (TextUtils.isEmpty(nodeTravel.getTravelWay()))
                            name = "";
                        else
                            name = nodeTravel.getTravelWay();
                        target = dateFormat.format(nodeTravel.getTravelDate());
                        info = nodeTravel.getFromCity() + "-" + nodeTravel.getToCity();
                        money = MoneyFormatUtils.formatNumber(nodeTravel.getMoney());
                        type = "travel";
                    } else if (obj instanceof NodeHotel) {
                        NodeHotel nodeHotel = (NodeHotel) obj;
                        name = "住宿";
                        target = dateFormat.format(nodeHotel.getStartDate()) + "-"
                                + dateFormat.format(nodeHotel.getEndDate());
                        info = nodeHotel.getHotel() + "-" + nodeHotel.getCity();
                        money = MoneyFormatUtils.formatNumber(nodeHotel.getMoney());
                        type = "hotel";
                    } else if (obj instanceof NodeEating) {
                        NodeEating nodeEating = (NodeEating) obj;
                        name = "餐饮";
                        target = dateFormat.format(nodeEating.getEatingDate());
                        info = nodeEating.getCompany() + "-" + nodeEating.getPersonNum() + "人";
                        money = MoneyFormatUtils.formatNumber(nodeEating.getMoney());
                        type = "eating";
                    } else if (obj instanceof NodeBuy) {
                        NodeBuy nodeBuy = (NodeBuy) obj;
                        name = "收款";
                        target = dateFormat.format(nodeBuy.getBuyDate());
                        info = nodeBuy.getBuyee() + "-" + nodeBuy.getBuyWay();
                        money = MoneyFormatUtils.formatNumber(nodeBuy.getMoney());
                        type = "buy";
                    } else if (obj instanceof NodePay) {
                        NodePay nodePay = (NodePay) obj;
                        name = "付款";
                        target = dateFormat.format(nodePay.getPayDate());
                        info = nodePay.getPayee() + "-" + nodePay.getPayWay();
                        money = MoneyFormatUtils.formatNumber(nodePay.getMoney());
                        type = "pay";
                    } else if (obj instanceof NodeCommunicate) {
                        NodeCommunicate nodeCommunicate = (NodeCommunicate) obj;
                        name = "通信";
                        target = dateFormat.format(nodeCommunicate.getCommunicateDate());
                        info = nodeCommunicate.getPhoneNumber() + "-" + nodeCommunicate.getCommunicateType();
                        money = MoneyFormatUtils.formatNumber(nodeCommunicate.getMoney());
                        type = "communicate";
                    } else if (obj instanceof NodeGather) {
                        NodeGather nodeGather = (NodeGather) obj;
                        name = "采购";
                        target = dateFormat.format(nodeGather.getGatherDate());
                        info = nodeGather.getPayee() + "-" + nodeGather.getMateriel();
                        money = MoneyFormatUtils.formatNumber(nodeGather.getMoney());
                        type = "gather";
                    } else if (obj instanceof NodeSale) {
                        NodeSale nodeSale = (NodeSale) obj;
                        name = "销售";
                        target = dateFormat.format(nodeSale.getSaleDate());
                        info = nodeSale.getCostomer() + "-" + nodeSale.getMateriel();
                        money = MoneyFormatUtils.formatNumber(nodeSale.getMoney());
                        type = "sale";
                    } else if (obj instanceof NodeOther) {
                        NodeOther nodeOther = (NodeOther) obj;
                        name = "其他";
                        target = dateFormat.format(nodeOther.getOtherDate());
                        info = nodeOther.getNote();
                        money = MoneyFormatUtils.formatNumber(nodeOther.getMoney());
                        type = "other";
                    }
                    holder.normal_name.setText(name);
                    holder.normal_tag.setText(target);
                    holder.normal_info.setText(info);
                    holder.normal_money.setText(money);
                    if (hasAttachments)
                        holder.normal_attachments.setImageResource(R.drawable.detail_attachments);
                    int iconId = R.drawable.detail_timeline_noselected;
                    // Travel rows pick their icon from the travel way text and fall back to the
                    // generic travel icon. Rows of no known type keep the unselected timeline
                    // icon.
                    switch (type) {
                        case "buy":
                            iconId = R.drawable.type_icon_buy;
                            break;
                        case "sale":
                            iconId = R.drawable.type_icon_sale;
                            break;
                        case "gather":
                            iconId = R.drawable.type_icon_gather;
                            break;
                        case "pay":
                            iconId = R.drawable.type_icon_pay;
                            break;
                        case "communicate":
                            iconId = R.drawable.type_icon_communicate;
                            break;
                        case "eating":
                            iconId = R.drawable.type_icon_eating;
                            break;
                        case "hotel":
                            iconId = R.drawable.type_icon_hotel;
                            break;
                        case "travel":
                            NodeTravel jObj = ((NodeTravel) obj);
                            switch (jObj.getTravelWay()) {
                                case "出租车":
                                    iconId = R.drawable.travel_dache;
                                    break;
                                case "公共交通":
                                    iconId = R.drawable.travel_gongongjiaotong;
                                    break;
                                case "其他":
                                    iconId = R.drawable.travel_qita;
                                    break;
                                case "火车":
                                    iconId = R.drawable.travel_huoche;
                                    break;
                                case "飞机":
                                    iconId = R.drawable.travel_feiji;
                                    break;
                                case "长途巴士":
                                    iconId = R.drawable.travel_changtubashi;
                                    break;
                                case "轮船":
                                    iconId = R.drawable.travel_lunchuan;
                                    break;
                                default:
                                    iconId = R.drawable.type_icon_travel;
                            }
                            break;
                        case "other":
                            iconId = R.drawable.type_icon_other;
                            break;
                    }

                    // A selected row shows the selected mark in place of its type icon.
                    // checkedTemp must hold this position, or the unboxing throws into the catch
                    // below.
                    if (checkedTemp.get(position) == 1) {
                        holder.normal_img.setImageResource(R.drawable.detail_selected);
                    } else
                        holder.normal_img.setImageResource(iconId);

                    holder.normal_img.setClickable(true);
                    // A new listener is attached on every bind, so the captured position matches
                    // the row currently shown.
                    holder.normal_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkDetailItem(position);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return listItem;
        }

        class ViewHolder {
            LinearLayout section;
            RelativeLayout normal;
            TextView section_text;
            TextView normal_name;
            TextView normal_tag;
            TextView normal_info;
            TextView normal_money;
            ImageView section_img;
            ImageView normal_img;
            ImageView normal_attachments;
        }

    }

    /**
     * Toggles a whole group: if every row in it is selected, the header and rows become
     * unselected; otherwise they all become selected. Example: rows {4: 1, 5: -1} are not all
     * selected, so the header and both rows become 1. The method then refreshes the list and warns
     * if the selection spans several bill kinds.
     */
    public void checkDetailGroup(int position) {
        ArrayList<Integer> group = datasGroup.get(position);
        boolean b = true;
        for (int i = 0; i < group.size(); i++) {
            if (b && checkedTemp.get(group.get(i)) == 1)
                b = true;
            else
                b = false;
        }
        checkedTemp.put(position, b ? -1 : 1);
        for (int i = 0; i < group.size(); i++) {
            checkedTemp.put(group.get(i), b ? -1 : 1);
            // 类型选择提示
            selectSameType(group.get(i), b);
        }
        modify_list_adapter.notifyDataSetChanged();
        checkBillTypeSize();
    }

    /**
     * Flips one row and updates the kind count. It then marks the row's group header selected only
     * if every row in that group is now selected, refreshes the list, and checks for mixed kinds.
     */
    public void checkDetailItem(int position) {
        boolean b;
        if (checkedTemp.get(position) == 1)
            b = true;
        else
            b = false;
        if (b)
            checkedTemp.put(position, -1);
        else
            checkedTemp.put(position, 1);

        // 类型选择提示
        selectSameType(position, b);

        // containPosition returns a single-entry map from the group's header index to 1 or -1.
        HashMap<Integer, Integer> res = containPosition(position, datasGroup);
        if (res.get(res.keySet().toArray()[0]) == -1) {
            checkedTemp.put((Integer) res.keySet().toArray()[0], -1);
        } else {
            checkedTemp.put((Integer) res.keySet().toArray()[0], 1);
        }
        modify_list_adapter.notifyDataSetChanged();
        checkBillTypeSize();
    }

    /**
     * Finds the group whose row list contains position and reports whether all its rows are
     * selected. Example: group {3: [4, 5]} with rows 4 and 5 both at 1 gives {3: 1}; if either is
     * -1 it gives {3: -1}. A position in no group gives {-1: -1}.
     */
    public HashMap<Integer, Integer> containPosition(int position, HashMap<Integer, ArrayList<Integer>> dataGroupMap) {
        HashMap<Integer, Integer> res = new HashMap<Integer, Integer>();
        Set<Integer> dataSet = dataGroupMap.keySet();
        int groupPosition = -1, resInt = -1;
        for (Integer i : dataSet) {
            ArrayList<Integer> data = dataGroupMap.get(i);
            if (data.contains(position)) {
                groupPosition = i;
                int size = 0;
                for (int ii = 0; ii < data.size(); ii++) {
                    if (checkedTemp.get(data.get(ii)) == 1)
                        size++;
                }
                if (size == data.size() && size > 0)
                    resInt = 1;
            }
        }
        res.put(groupPosition, resInt);
        return res;
    }

    /**
     * Counts selected details per bill kind. The row's type comes from the raw JSON that trueData
     * holds under the pk of datas at the same index, and it maps to one of five kind labels. b
     * true means the row was just deselected, so the count drops, and the kind is removed when it
     * reaches zero; a kind not yet counted starts at 1. Any failed lookup leaves the counts
     * unchanged.
     */
    public void selectSameType(int itemIndex, boolean b) {
        try {
            String dataType = new JSONObject(trueData.get(datas.get(itemIndex).optString("pk"))).optString(
                    "type");
            String billTpye = "报账单";
            switch (dataType) {
                case "travel":
                case "eating":
                case "hotel":
                case "other":
                case "communicate":
                    billTpye = "报账单";
                    break;
                case "gather":
                    billTpye = "应付单";
                    break;
                case "sale":
                    billTpye = "应收单";
                    break;
                case "pay":
                    billTpye = "付款单";
                    break;
                case "buy":
                    billTpye = "收款单";
                    break;
            }
            if (bill_type_selected.containsKey(billTpye)) {
                bill_type_selected.put(billTpye, bill_type_selected.get(billTpye) + (b ? -1 : 1));
                if (bill_type_selected.get(billTpye) <= 0)
                    bill_type_selected.remove(billTpye);
            } else
                bill_type_selected.put(billTpye, 1);
        } catch (Exception e) {
        }

    }

    /**
     * Returns the number of distinct kinds selected, and when there is more than one, shows a long
     * toast saying that many separate bills will be generated.
     */
    public int checkBillTypeSize() {
        int size = 0;
        try {
            size = bill_type_selected.keySet().size();
        } catch (Exception e) {
        }
        if (size > 1)
            Toast.makeText(this, "您选择的记事种类将生成" + size + "种不同单据", Toast.LENGTH_LONG).show();
        return size;
    }

    /**
     * Application bill and cost-sharing state that submit sends when set; mOpportionList comes
     * from the opportion extra.
     */
    protected ApplyBillModel mApplyBillModel;
    List<OpportionModel> mOpportionList;
    JSONArray mOpportionParam;
    TextView mTvOpportion;
    /**
     * Empty here; it runs after setDatasAfter when the edit popup is confirmed.
     */
    protected void setOpportionCallBack() {

    }

    View.OnClickListener mTvOpportionListener;
    View.OnClickListener refClicker;
    View.OnClickListener refBalanceClicker;

    /**
     * Running total of the included details, rebuilt by setDatas and setDatasAfter.
     */
    double money = 0,opportionMoney=0;
    /**
     * Only the money total is formatted into the field.
     */
    protected void setMoney(float days) {
        check_money.setText(MoneyFormatUtils.formatMoney(money));
    }

    /**
     * Fetches a fresh expense key. Code 0 stores the information field as expenseKey, and the
     * caller's onResponse runs for every reply that has a code field, whatever its value; a reply
     * without one only prints its stack trace. On a network error the caller's error handler runs
     * first, then the failure toast is shown.
     */
    protected void getExpenseKey(final ResponseJsonListener listener) {
        VolleyUtil.getInstance().get(this, false, "/node/getSaveExpenseKey", new JSONObject(), new ResponseJsonListener() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    if (json.getString("code").equals("0")) {
                        expenseKey = json.optString("information", "");
                    }
                    listener.onResponse(json);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                listener.onErrorResponse(e);
                T.showShort(mContext, R.string.submit_fail);
            }
        });
    }

}
