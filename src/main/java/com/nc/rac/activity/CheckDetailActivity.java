/*
 * Edits one expense bill: it groups the bill's detail rows by type, derives the bill total from
 * the detail money plus an optional daily allowance, and splits that total over a list of
 * cost-sharing entries that is also serialized to JSON. onCreate loads bill data when billStatus
 * is set, then initView wires the widgets and runs setOtherInfo and setMoney, which writes the
 * total into check_money. setMoney, setOpportionCallBack and initOpportionView share money, days,
 * subsidy_standard and mOpportionList: amounts are split by each entry's percentum, and
 * percentages are derived again from amounts. Deleting a detail by swipe and editing the allowance
 * fields both lead back to setMoney, while picker screens report through onActivityResult.
 */
package com.nc.rac.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nc.rac.R;
import com.nc.rac.application.MobileApplication;
import com.nc.rac.busizness.OpportionEvent;
import com.nc.rac.dao.model.TeamModel;
import com.nc.rac.pojo.ApplyBillModel;
import com.nc.rac.pojo.OpportionModel;
import com.nc.rac.utils.DataTypeConvertTools;
import com.nc.rac.utils.MoneyFormatUtils;
import com.nc.rac.utils.NodesUtils;
import com.nc.rac.view.layout.DetailStatisticLayout;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenu;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenuListView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckDetailActivity extends CheckActivity {

    //项目选择requestcode
    static final int REQUEST_CODE_OPPOR = 1;

    //申请单选择requestcode
    static final int REQUEST_CODE_APPLY = 2;

    private String TAG = getClass().getSimpleName();

    /**
     * Held so the anonymous click listeners below can pass the activity as the Intent context,
     * where a bare this would be the listener itself.
     */
    private Context mContexct = this;

    TextView check_date;

    /**
     * ll hosts the per-type detail groups that setDetail clears and rebuilds; detail_subsidy_area
     * is the allowance block that setMoney shows only while subsidyShow is set.
     */
    LinearLayout detail_subsidy_area, ll;

    /**
     * Per-day allowance amount. setMoney reads it again from detail_subsidy_money on every call
     * and falls back to 60.0 when that text cannot be parsed or is negative; setOtherInfo replaces
     * it with a loaded subsidy's code.
     */
    double subsidy_standard = 60.0d;

    //参照类型,用于项目/余额选择
    private int mReftType = 2;

    //申请单区域和项目men区域
    private LinearLayout mLinApply, mLinOpportion;

    //申请单名称
    private TextView mApplyTvTitle;

    /**
     * initBillData runs only when billStatus is set, a new bill having none, and it runs ahead of
     * initView, whose setOtherInfo and setMoney read bill fields such as project, subsidy and
     * billDescript.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //账单编辑界面
        setContentView(R.layout.activity_detailcheck);

        //软键盘弹出时平移界面,默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //修改打开详情界面,或者是新建账单,所以billStatus可能是null,因为新建账单没有
        if (billStatus != null) {

            //修改界面需要使用extrasBundle
            initBillData();

        }
        //billType用于detail界面标题

        //这个地方由于修改了修改界面和保存界面的tyep,所以这个名称有点乱了
        default_title = "报账单";

        // The nine type keys in the order setDetail draws their groups; dataList_set must hold a
        // list under each of them, since setDetail and the delete handler call size() on every
        // one.
        type_list.add("travel");//出行
        type_list.add("eating");//餐饮
        type_list.add("hotel");//住宿
        type_list.add("communicate");//通信
        type_list.add("other");//其他
        type_list.add("pay");//付款
        type_list.add("buy");//收款
        type_list.add("gather");//采购
        type_list.add("sale");//销售

        initView();
        initEvent();

        //修改界面数据初始化

        getModifyDatas(billtypepk);

    }

    /**
     * Looks up the widgets, picks which optional rows the bill type shows, fills fields from the
     * loaded bill, computes the first total and, for bx bills, seeds the cost-sharing list.
     */
    private void initView() {
        initTitleBar();

        initTitle_Bar(billType);

        mLinApply = (LinearLayout) findViewById(R.id.apply_sum_lin);
        mApplyTvTitle = (TextView) findViewById(R.id.apply_sum_tv_titile);
        mLinOpportion = (LinearLayout) findViewById(R.id.check_detail_opportion_lin);
        mTvOpportion = (TextView) findViewById(R.id.check_detail_opportion_tv);

        ll = (LinearLayout) findViewById(R.id.detail_group);

        detail_subsidy_area = (LinearLayout) findViewById(R.id.detail_subsidy_area);
        nextStep = ((TextView) findViewById(R.id.check_next_button));
        recycleBtn = ((TextView) findViewById(R.id.check_recycle_button));
        reimburseBtn = ((TextView) findViewById(R.id.check_reimburse));
        deleteBtn = ((TextView) findViewById(R.id.check_delete));
        detailEdit = ((TextView) findViewById(R.id.detail_edit));
        detail_count = ((TextView) findViewById(R.id.detail_count));
        detail_subsidy = (EditText) findViewById(R.id.detail_subsidy);
        check_date = (TextView) findViewById(R.id.check_date);
        check_money = (EditText) findViewById(R.id.check_money);
        check_money.setTextSize(20);
        check_supplier = (EditText) findViewById(R.id.check_supplier);
        check_supplier_area = findViewById(R.id.check_supplier_area);
        check_supplier_line = findViewById(R.id.check_supplier_line);
        check_supplier.setTextSize(20);
        check_balance = (EditText) findViewById(R.id.check_balance);
        check_balance.setTextSize(20);
        checkBalanceArea = (LinearLayout) findViewById(R.id.check_balance_area);

        // The balance reference row belongs only to the 其他费用报账 bill type and the application-bill
        // picker below only to 差旅报账; any other type hides both.
        if (billType.equals("其他费用报账")) {
            checkBalanceArea.setVisibility(View.VISIBLE);
        } else {
            checkBalanceArea.setVisibility(View.GONE);
        }

        if (billType.equals("差旅报账")) {
            mLinApply.setVisibility(View.VISIBLE);
        } else {
            mLinApply.setVisibility(View.GONE);
        }

        // Both reference listeners share startOpportionActivity and differ only in mReftType: 2
        // here for the project field, 4 below for the balance field. The value must be set before
        // the picker opens, since onActivityResult reads it to decide which field the result
        // fills.
        refClicker = new View.OnClickListener() {
            public void onClick(View view) {

                //tag赋值
                mReftType = 2;
                startOpportionActivity();
            }
        };

        refBalanceClicker = new View.OnClickListener() {
            public void onClick(View view) {

                //tag赋值
                mReftType = 4;
                startOpportionActivity();
            }
        };

        check_bank = (EditText) findViewById(R.id.check_bank);
        check_bank_area = findViewById(R.id.check_bank_area);
        check_bank_line = findViewById(R.id.check_bank_line);
        check_bank.setTextSize(20);
        check_bank.setHint("个人银行账户");
        // The bank field is read-only; setMoney fills it from value_set's bank entry while it is
        // empty.
        check_bank.setEnabled(false);
        detail_subsidy_money = (EditText) findViewById(R.id.detail_subsidy_money);
        check_info = (EditText) findViewById(R.id.check_info);
        check_info.setTextSize(20);
        setDatas();
        // The allowance's fields show what it is computed from; a loaded subsidy replaces both.
        detail_subsidy.setText(days + "");
        detail_subsidy_money.setText(MoneyFormatUtils.formatMoney(subsidy_standard));
        setDetail();
        check_date.setText(dateFormat.format(new Date(firstDate)));
        // Both views are looked up here, ahead of setOtherInfo and setMoney, which write the
        // allowance dates and the allowance sum into them.
        startEndDate = (TextView) findViewById(R.id.start_end_date);
        totalSubsidy = (TextView) findViewById(R.id.total_subsidy);

        setOtherInfo();
        // First computation of the bill total from money and the days value known so far.
        setMoney(days);

        //跳转数据到项目men项选择界面
        mTvOpportionListener = new View.OnClickListener() {
            // Opens the cost-sharing editor with the current bill total, or 0 when check_money
            // cannot be parsed, and the current entries; the edited list returns under
            // REQUEST_CODE_OPPOR.
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContexct,
                        OpportionActivity.class);

                double moneyTemp = 0;

                try {
                    moneyTemp = MoneyFormatUtils
                            .parseMoney(check_money.getText().toString());
                } catch (Exception e) {
                    //do nothing
                }

                intent.putExtra("money", moneyTemp);

                intent.putExtra("opportion", (Serializable) mOpportionList);
                startActivityForResult(intent, REQUEST_CODE_OPPOR);

            }
        };

        // The picked application bill returns under REQUEST_CODE_APPLY; only its header text is
        // shown, and the model is kept in mApplyBillModel.
        mLinApply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContexct,
                        CheckApplyActivity.class);

                startActivityForResult(intent, REQUEST_CODE_APPLY);

            }
        });

        //用于设置编辑/非编辑模式
        changeStatus(editStatus);

        getBA();

        // 初始化项目men

        if ((!TextUtils.isEmpty(billCategory) && billCategory
                .equals("bx"))

                || (TextUtils.isEmpty(billCategory) && djdl != null && djdl
                .equals("bx"))) {

            // 判断是否有项目men信息,无则默认
            if (mOpportionList == null || mOpportionList.size() == 0) {

                // A bx bill (billCategory bx, or no category and djdl bx) with no shares yet
                // starts with the current user's default entry, which takes the whole bill total;
                // if the user has no default the list stays empty.
                mOpportionList = new ArrayList<OpportionModel>();

                OpportionModel model = MobileApplication.getIntansce()
                        .getCurrentUser().getOpportionModel();
                if (model != null) {

                    double moneyTemp = 0;

                    // 设置金额
                    try {
                        moneyTemp = MoneyFormatUtils
                                .parseMoney(check_money.getText().toString());
                    } catch (Exception e) {
                        // do nothing
                    }

                    // Stored as text, e.g. a total of 150 gives "150.0"; listToJsonPararm and
                    // initOpportionView parse it back.
                    model.setOpportionMoney(moneyTemp + "");

                    mOpportionList.add(model);
                }
            }

            setOpportion();
        } else {
            // Other bill categories hide this area and set up no shares here.
            findViewById(R.id.detail_dpr).setVisibility(View.GONE);
        }

    }

    /**
     * Opens the reference search with an empty TeamModel and the reftype string at index mReftType
     * of OpportionEvent.strReftypeArray, 2 or 4 as set by the listeners; the pick comes back under
     * request code 250.
     */
    private void startOpportionActivity() {

        Intent intent = new Intent(this, OpportionSearchActivity.class);

        TeamModel teamModel = new TeamModel();

        intent.putExtra("reftModel", teamModel);
        intent.putExtra("reftype", OpportionEvent.strReftypeArray[mReftType]);

        startActivityForResult(intent, 250);
    }

    /*
	 * 初始化其余数据人情况
	 */

    private void setOtherInfo() {

        // 项目men
        if (project != null) {
            // The text shows the reference name and the tag keeps its pk.
            check_supplier.setText(project.getRefname());
            check_supplier.setTag(project.getPk_ref());
        }

        // 余额men
        if (balanceProject != null) {
            check_balance.setText(balanceProject.getRefname());
        }

        // 摘要

        if (!TextUtils.isEmpty(billDescript)) {
            check_info.setText(billDescript);
        }

        // 天数

        if (subsidy != null) {
            // A loaded subsidy turns the allowance block on and carries its values in reference
            // fields: code is the per-day amount, reftype the day count, pk_ref and refname the
            // start and end dates. The text watchers are attached only in onResume, so these
            // setText calls do not recompute the total; initView calls setMoney afterwards.
            subsidyShow = true;

            subsidy_standard = Double.valueOf(subsidy.getCode());
            detail_subsidy_money.setText(MoneyFormatUtils
                    .formatMoney(subsidy_standard));

            days = Float.valueOf(subsidy.getReftype());

            detail_subsidy.setText(days + "");

            startEndDate.setText(subsidy.getPk_ref() + "至"
                    + subsidy.getRefname());
        }
    }

    /**
     * Splits the total again over the shares by their stored percentum and redraws them. It is
     * reached from setMoney when the shares stop matching the total and from the swipe delete
     * handler.
     */
    @Override
    protected void setOpportionCallBack() {

        // The total that setMoney shows for the details (and allowance) now on the bill, so the
        // shares follow a change of details before the total field is updated.
        double sumMoney = money + (subsidyShow ? days * subsidy_standard : 0);

        // 单人的和
        double tmpMoney = 0;

        if (mOpportionList != null) {
            // With three entries at 33.33, 33.33 and 33.34 on a total of 100.00 the first two get
            // 33.33 each and the last gets 100 − 66.66 = 33.34; the last entry's own percentum is
            // not read, and a single entry takes the whole total.
            for (int i = 0; i < mOpportionList.size(); i++) {

                OpportionModel model = mOpportionList.get(i);

                if (i != mOpportionList.size() - 1) {

                    double percentum = model.getPercentum();

                    // 份额: percentum is on a 0 to 100 scale (initOpportionView), so 33.33 on
                    // 100.00 gives 33.33, rounded half-up to two decimals.
                    double singleMoney = new BigDecimal(percentum * sumMoney / 100)
                            .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tmpMoney += singleMoney;
                    model.setOpportionMoney(String.valueOf(singleMoney));
                } else {
                    // The last entry takes whatever is left of the total so the shares add up to
                    // the full amount and rounding drift lands on one line.
                    model.setOpportionMoney(String.valueOf(new BigDecimal(sumMoney - tmpMoney)
                            .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
                }

            }
        }

        setOpportion();

    }

    /**
     * Redraws the share rows, which also derives each percentum again from the amounts, and
     * rebuilds the JSON parameter; a null list leaves both as they were.
     */
    private void setOpportion() {

        if (mOpportionList != null) {
            initOpportionView(mOpportionList);

            listToJsonPararm(mOpportionList);
        }

    }

    /**
     * 删除被移除明细对应的数据，扣减金额并更新checkDatas和idsData
     *
     * @param type
     */
    private void resetDatas(String type, String pk) {

        // Called after the row has already left dataList_set; here its money is taken off the
        // running sum and its entries in the edit data are dropped.
        resetModifyCheckTemp();

        // The first row of the edit list whose "pk" matches, a detail the bill opened with or one
        // added there, is taken out of the money sum and unchecked. The break means only one match
        // is removed even if pks repeat.
        for (int i = 0; i < modifyDatas.size(); i++) {
            // String rows carry no pk or money and are passed over.
            Object row = modifyDatas.get(i);
            if (row instanceof String) {
                continue;
            }
            // Rows that are not JSONObjects are read through NodesUtils.getField; a row whose
            // fields cannot be read or cast is skipped by the empty catch.
            try {
                JSONObject json = row instanceof JSONObject ? (JSONObject) row : null;
                String rowPk = json != null ? json.optString("pk") : String.valueOf(NodesUtils.getField(row, "pk"));
                if (rowPk.equals(pk)) {
                    // 被删除项融数额
                    double deleteMoney = json != null ? json.optDouble("money") : (Double) NodesUtils.getField(row, "money");
                    money -= deleteMoney;

                    // 改变该数据挂viewTemp
                    checkedTemp.put(i, -1);
                    break;
                }
            } catch (Exception e) {

            }
        }

        // Unlike the loop above, this one drops every idsData entry whose pk matches and whose
        // type equals the numeric type code as a string. After a removal i steps back so the entry
        // that shifted into slot i is checked too: matches at 0 and 1 are both removed at i = 0.
        for (int i = 0; i < idsData.length(); i++) {
            JSONObject idData = idsData.optJSONObject(i);
            try {

                if (idData.optString("pk").equals(pk)
                        && idData.optString("type").equals(
                        DataTypeConvertTools.getIntDataType(type) + "")) {
                    idsData.remove(i);
                    i--;
                }
            } catch (Exception e) {
            }

        }
    }

    // 重新排布ListView的数据
    @Override
    protected void setDetail() {
        // Rebuilds all groups from scratch: only non-empty types get a group, in the fixed order
        // of type_list, and leftSwitch is cleared first so it holds exactly the layouts now on
        // screen.
        ll.removeAllViews();

        leftSwitch.clear();

        //每次都全部删除掉再重新生成
        if (dataList_set.get("travel").size() > 0) {
            leftSwitch.add(setDetailLayout(ll, "travel",
                    "出行"));
        }

        if (dataList_set.get("eating").size() > 0) {
            leftSwitch
                    .add(setDetailLayout(ll, "eating", "餐饮"));
        }

        if (dataList_set.get("hotel").size() > 0) {
            leftSwitch
                    .add(setDetailLayout(ll, "hotel", "住宿"));

        }

        if (dataList_set.get("communicate").size() > 0) {
            leftSwitch.add(setDetailLayout(ll,
                    "communicate", "通信"));

        }

        if (dataList_set.get("other").size() > 0) {
            leftSwitch
                    .add(setDetailLayout(ll, "other", "其他"));

        }

        if (dataList_set.get("pay").size() > 0) {
            leftSwitch.add(setDetailLayout(ll, "pay", "付款"));
        }

        if (dataList_set.get("buy").size() > 0) {
            leftSwitch.add(setDetailLayout(ll, "buy", "收款"));

        }
        if (dataList_set.get("gather").size() > 0) {
            leftSwitch
                    .add(setDetailLayout(ll, "gather", "采购"));

        }
        if (dataList_set.get("sale").size() > 0) {
            leftSwitch.add(setDetailLayout(ll, "sale", "销售"));
        }

    }

    /**
     * Builds one group card titled with the label and the row count, e.g. 餐饮3次, at the device
     * width less 40 dp, and attaches the swipe-menu handler that deletes a row.
     */
    private DetailStatisticLayout setDetailLayout(LinearLayout root,
                                                  final String type, String name) {
        DetailStatisticLayout dsl = new DetailStatisticLayout(this, root,
                dataList_set.get(type), name
                + dataList_set.get(type).size() + "次",
                R.drawable.round_rect_detail, deviceWidth - dp2px(40),
                R.layout.part_detailcheck_detailshow_travel);
        SwipeMenuListView.OnMenuItemClickListener menuItemClicker = new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu swipeMenu,
                                        int locindex) {

                //先删除掉Model,再重新生成明细

                Object o = dataList_set.get(type).get(position);

                // The model was read before this removal so its pk can still be passed to
                // resetDatas.
                dataList_set.get(type).remove(position);

                resetDatas(type, (String) NodesUtils.getField(o, "pk"));


                // resetDatas has already lowered money, so setMoney shows the reduced total;
                // setDetail then redraws without the row and setOpportionCallBack splits the new
                // total over the shares.
                setMoney(days);//重新设置报账金额

                // 重绘
                setDetail();

                //重新分摊项目men金额
                setOpportionCallBack();

                // The count label sums the rows of all nine types, e.g. 2 travel rows and 1 hotel
                // row give 明细3条.
                detail_count
                        .setText("明细"
                                + (dataList_set.get("travel")
                                .size()
                                + dataList_set.get("eating")
                                .size()
                                + dataList_set
                                .get("hotel")
                                .size()
                                + dataList_set
                                .get("communicate")
                                .size()
                                + dataList_set
                                .get("other")
                                .size()
                                + dataList_set.get("pay")
                                .size()
                                + dataList_set.get("buy")
                                .size()
                                + dataList_set
                                .get("gather")
                                .size() + dataList_set
                                .get("sale").size()) + "条");
            }
        };
        dsl.setMenuItemClicker(menuItemClicker);

        return dsl;
    }

    /**
     * Writes the bill total into check_money. With the allowance shown it is money plus days times
     * the per-day amount, e.g. 200 + 2.5 × 60 = 350; otherwise it is money alone. It then fills
     * the summary, supplier and bank rows and splits the shares again when they no longer match
     * the new total.
     */
    @Override
    protected void setMoney(float days) {
        if (subsidyShow) {
            detail_subsidy_area.setVisibility(View.VISIBLE);
            // Negative days count as 0, and the clamped value is kept in the field so
            // setOpportionCallBack uses the same days.
            if (days < 0) {
                days = 0;
            }

            this.days = days;

            try {
                // -1 marks a failed parse, so both an unparseable and a negative entry fall back
                // to 60.0.
                subsidy_standard = -1;

                try {
                    subsidy_standard = MoneyFormatUtils.parseMoney(detail_subsidy_money.getText().toString());
                } catch (Exception e) {
                }

                if (subsidy_standard < 0) {
                    subsidy_standard = 60.0d;
                }
            } catch (Exception e) {
                subsidy_standard = 60.0d;
            }

            check_money.setText(MoneyFormatUtils.formatMoney(money
                    + this.days * subsidy_standard));

            // 补贴开始时间,结束时间

            try {

                // A loaded subsidy keeps the dates setOtherInfo wrote; otherwise the range spans
                // firstDate to latestDate.
                if (subsidy == null) {
                    startEndDate.setText(dateFormat.format(new Date(firstDate))
                            + "至" + dateFormat.format(new Date(latestDate)));
                }

                totalSubsidy.setText("￥"
                        + MoneyFormatUtils.formatMoney(this.days
                        * subsidy_standard));
            } catch (Exception e) {
            }

        } else {
            detail_subsidy_area.setVisibility(View.GONE);
            check_money.setText(MoneyFormatUtils.formatMoney(money));
        }

        // 标签
        try {

            // The summary is filled only while empty, preferring a non-blank value_set tag over
            // tagsString.
            if (TextUtils.isEmpty(check_info.getText())) {

                if (value_set.containsKey("tag")
                        && !TextUtils.isEmpty(value_set.get("tag").trim())) {
                    check_info.setText(value_set.get("tag"));
                } else if (!TextUtils.isEmpty(tagsString.trim())) {
                    check_info.setText(tagsString.trim());
                }

            }

            // With no project chosen the supplier row depends on value_set: an item key makes it
            // an empty, clickable reference picker, a customer key shows the customer with no
            // click, and neither key hides the row.
            if (project == null) {

                String special = "";

                if (value_set.containsKey("item")) {
                    //资金项目

                    special = "";

                    setItemRefEvent(true);
                    check_supplier.setOnClickListener(refClicker);
                } else if (value_set.containsKey("customer")) {

                    special = value_set.get("customer");

                    setItemRefEvent(false);
                    check_supplier.setOnClickListener(null);

                } else {
                    check_supplier_area.setVisibility(View.GONE);

                    check_supplier_line.setVisibility(View.GONE);

                }

                check_supplier.setText(special);
            }

            // The bank row appears only with a bank key, and an account text already present is
            // not overwritten.
            if (value_set.containsKey("bank")) {

                check_bank_area.setVisibility(View.VISIBLE);
                check_bank_line.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(check_bank.getText())) {
                    check_bank.setText(value_set.get("bank"));
                }

            } else {

                check_bank_area.setVisibility(View.GONE);
                check_bank_line.setVisibility(View.GONE);

            }
        } catch (Exception e) {
        }

        if (mOpportionList != null && mOpportionList.size() != 0) {

            // Shares whose amount cannot be parsed add nothing to this sum.
            double moneyTemp = 0;

            for (OpportionModel model : mOpportionList) {

                if (model != null) {

                    try {
                        moneyTemp += MoneyFormatUtils.parseMoney(model
                                .getOpportionMoney());
                    } catch (Exception e) {

                    }
                }

            }

            try {
                double moneyNow = MoneyFormatUtils.parseMoney(check_money.getText().toString());

                // If the shares no longer add up to the bill total, they are split again by their
                // percentages. For example, shares of 60% and 40% of 150 become 60 and 40 of 100.
                if (moneyTemp != moneyNow) {
                    setOpportionCallBack();
                }

            } catch (Exception e) {
            }

        }

        //如果有差异,修改第一个人的份额
        setOpportion();

    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    /**
     * Adds one shared watcher to the day and per-day fields, so editing either parses the days
     * again and reruns setMoney, which reads the per-day amount itself.
     */
    @Override
    protected void onResume() {
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    EditText e = (EditText) v;

                    if (!hasFocus) {
                        float value = Float.valueOf(e.getText().toString());
                        if (value == 0f) {
                            e.setText(value + "");

                            // 天数为0时
                        }
                    }
                } catch (Exception e) {
                }
            }
        };

        // detail_subsidy金额变化监听
        TextWatcher calculateSubsidyWatcher = new TextWatcher() {
            // formatted marks that the Editable was rewritten and must be copied back into
            // whichever of the two fields has focus; len is the length before the edit, used to
            // tell a deletion from a typed character.
            boolean formatted = false;
            int len = 0;

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

                len = s.length();
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {

                // =0时
                if (s.length() == 0) {
                    // An emptied field becomes 0, so the parse below sees a number.
                    s.append("0");
                    formatted = true;

                    if (detail_subsidy.hasFocus() && formatted) {
                        detail_subsidy.setText(s.toString());
                        detail_subsidy.setSelection(detail_subsidy.length());
                        formatted = false;
                    }

                    if (detail_subsidy_money.hasFocus() && formatted) {
                        detail_subsidy_money.setText(s.toString());
                        detail_subsidy_money.setSelection(detail_subsidy_money
                                .length());
                        formatted = false;
                    }

                }

                // 可以输入"0"和"."

                if (s.length() > 1) {
                    // 不是小数

                    if (s.toString().startsWith("0")
                            && !s.toString().contains(".")) {
                        // A leading zero is dropped when no decimal point follows, e.g. 05 becomes
                        // 5.
                        s.delete(0, 1);
                        formatted = true;

                    } else if (s.toString().equals("0.")) {
                        // Reaching 0. by deleting, e.g. from 0.5 with len 3 against 2 now, also
                        // drops the point to leave 0, while typing 0. after 0 keeps it.
                        if (len > s.length()) {
                            s.delete(1, 2);
                            formatted = true;
                        }
                    }

                    if (detail_subsidy.hasFocus() && formatted) {
                        detail_subsidy.setText(s.toString());
                        detail_subsidy.setSelection(detail_subsidy.length());
                        formatted = false;
                    }

                    if (detail_subsidy_money.hasFocus() && formatted) {
                        detail_subsidy_money.setText(s.toString());
                        detail_subsidy_money.setSelection(detail_subsidy_money
                                .length());
                        formatted = false;
                    }
                }

                try {
                    // An unparseable days text is retried with its points removed, e.g. 1.2.3
                    // becomes 123; if that also fails the days fall back to 0.5.
                    days = Float.valueOf(detail_subsidy.getText().toString());
                } catch (Exception e2) {

                    try {
                        days = Float.valueOf(detail_subsidy.getText().toString().replace
                                (".", ""));
                    } catch (Exception e) {
                        days = 0.5f;
                    }

                }

                setMoney(days);

                // 光标移动到最后

                if (detail_subsidy.hasFocus()) {
                    detail_subsidy.setSelection(detail_subsidy.length());
                }

                if (detail_subsidy_money.hasFocus()) {
                    detail_subsidy_money
                            .setSelection(detail_subsidy_money.length());
                }
            }
        };

        // Both fields share one watcher instance, so its len and formatted state belong to
        // whichever field changed last.
        detail_subsidy.addTextChangedListener(calculateSubsidyWatcher);
        detail_subsidy_money.addTextChangedListener(calculateSubsidyWatcher);

        super.onResume();
    }

    /**
     * Redraws one row per share with its team name, amount and percentage of the bill total. Each
     * share but the last gets amount / total × 100 truncated to two decimals, and the last gets
     * 100 minus their sum, e.g. 100, 100 and 100 of 300 give 33.33, 33.33 and 33.34. The percentum
     * stored here is what setOpportionCallBack splits by; a zero total or empty amount leaves a
     * row without a rate.
     */
    private void initOpportionView(List<OpportionModel> list) {

        mLinOpportion.removeAllViews();

        OpportionModel model;

        double percent = 0;

        for (int i = 0; i < list.size(); i++) {

            model = list.get(i);

            View view = LayoutInflater.from(this).inflate(
                    R.layout.activity_detailcheck_opportion, null);

            TextView tvTitle = (TextView) view
                    .findViewById(R.id.check_detail_opportion_item_title);
            TextView tvMoney = (TextView) view
                    .findViewById(R.id.check_detail_opportion_item_money);
            TextView tvRate = (TextView) view
                    .findViewById(R.id.check_detail_opportion_item_rate);

            if (!TextUtils.isEmpty(model.getSectionTeam().getRefname())) {
                tvTitle.setText(model.getSectionTeam().getRefname());
            }

            String opportionMoney = model.getOpportionMoney();

            tvMoney.setText("¥"
                    + MoneyFormatUtils.formatMoney(Double.valueOf(opportionMoney)));

            double sumMoney = 0;

            try {
                sumMoney = MoneyFormatUtils
                        .parseMoney(check_money.getText().toString());
            } catch (Exception e) {
            }

            if (sumMoney != 0 && !TextUtils.isEmpty(opportionMoney)) {
                if (i != list.size() - 1) {

                    double tempPercent = (new BigDecimal(opportionMoney)
                            .doubleValue() / sumMoney * 100);

                    tempPercent = new BigDecimal(tempPercent).setScale(2,
                            BigDecimal.ROUND_DOWN).doubleValue();

                    percent += tempPercent;

                    tvRate.setText(tempPercent + "%");

                    model.setPercentum(tempPercent);

                } else {
                    double lastPercentum = 100 - percent;

                    lastPercentum = new BigDecimal(lastPercentum).setScale(2,
                            BigDecimal.ROUND_DOWN).doubleValue();

                    tvRate.setText(lastPercentum + "%");

                    model.setPercentum(lastPercentum);
                }

            }

            mLinOpportion.addView(view);
        }

    }

    /**
     * Only RESULT_OK results are handled. A new share list is drawn and serialized as returned,
     * without a new split, and request code 250 fills the project or balance field according to
     * mReftType.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_OPPOR) {

                List<OpportionModel> list = (List<OpportionModel>) data
                        .getSerializableExtra("result");

                mOpportionList = list;

                initOpportionView(list);

                listToJsonPararm(list);

            } else if (requestCode == REQUEST_CODE_APPLY) {

                mApplyBillModel = (ApplyBillModel) data
                        .getSerializableExtra("result");

                if (mApplyBillModel != null) {
                    mApplyTvTitle.setText(mApplyBillModel.getZdyhead());
                }

            } else if (requestCode == 250) {

                if (mReftType == 4) {//余额men
                    balanceProject = (TeamModel) data.getSerializableExtra("result");

                } else if (mReftType == 2) {//项目men
                    project = (TeamModel) data.getSerializableExtra("result");
                }

                // The screen and value_set change only for a non-empty name; a balance pick is
                // copied into value_set only on bills with an item key, while a project pick sets
                // projectKey and project in any case.
                if (balanceProject != null && !TextUtils.isEmpty(balanceProject.getRefname()) && mReftType == 4) {

                    check_balance.setText(balanceProject.getRefname());

                    if (value_set.containsKey("item")) {
                        value_set.put("szitemKey", balanceProject.getPk_ref());
                        value_set.put("szitemValue", balanceProject.getRefname());
                    }
                }

                if (project != null && !TextUtils.isEmpty(project.getRefname()) && mReftType == 2) {
                    check_supplier.setText(project.getRefname());

                    value_set.put("projectKey", project.getPk_ref());
                    value_set.put("project", project.getRefname());

                }

            }

        }

    }

    /**
     * Serializes each share as an object with its amount and the organization and department pks
     * and names, and totals the amounts into opportionMoney. With an empty list opportionMoney is
     * 0 and mOpportionParam keeps its previous array.
     */
    private void listToJsonPararm(List<OpportionModel> list) {

        opportionMoney = 0d;

        JSONArray jsonArray = new JSONArray();

        for (OpportionModel model : list) {

            JSONObject jsonObject = new JSONObject();

            TeamModel teamOrganization = model.getOrganizationTeam();
            TeamModel teamSection = model.getSectionTeam();

            try {
                jsonObject.put("assume_amount", model.getOpportionMoney() + "");
                opportionMoney += Double.valueOf(model.getOpportionMoney());
                jsonObject.put("assume_pk_org", teamOrganization.getPk_ref());
                jsonObject.put("assume_pk_dept", teamSection.getPk_ref());

                jsonObject.put("assume_org_name", teamOrganization.getRefname());
                jsonObject.put("assume_dept_name", teamSection.getRefname());

                try {
                    // cshare_pk is added only for shares whose pk is set.
                    if (model.getPk() != null) {
                        jsonObject.put("cshare_pk", model.getPk());
                    }
                } catch (Exception e) {
                }

                jsonArray.put(jsonObject);

                mOpportionParam = jsonArray;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
