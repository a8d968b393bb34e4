/*
 * Loads one expense claim from the server and opens CheckDetailActivity to show it. The shorter
 * overloads fill in an empty loopTimes and a null listener and then call the four-argument
 * version. That version posts the claim pk and reads the "information" object from the reply. It
 * turns body lines into JSON strings, turns cost shares into OpportionModel objects, and turns
 * account, project, payment item and subsidy into TeamModel values, then passes them all as intent
 * extras. The optional listener is told the request has finished after the activity starts, after
 * a reply that cannot be read, or after a network error.
 */
package com.nc.rac.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.nc.rac.activity.CheckDetailActivity;
import com.nc.rac.activity.CoreActivity;
import com.nc.rac.activity.SuccessActivity;
import com.nc.rac.busizness.ReimburseEvent;
import com.nc.rac.dao.model.TeamModel;
import com.nc.rac.pojo.OpportionModel;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.utils.volley.VolleyUtil;
import com.galnovex.ybz_bd.utils.CalculateUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseUtils {

    public static void queryExpense(String pk, final CoreActivity coreActivity) {
        queryExpense(pk, coreActivity, "");
    }

    public static void queryExpense(String pk, final CoreActivity coreActivity, String loopTimes) {
        queryExpense(pk, coreActivity, loopTimes, null);
    }


    public static void queryExpense(String pk, final CoreActivity coreActivity,final ReimburseEvent.OpenReimburseListener openReimburseListener) {
        queryExpense(pk,coreActivity,"",openReimburseListener);
    }

    /**
     * A successful reply must carry code "0". With any other code, nothing is started and the
     * listener is not called.
     */
    public static void queryExpense(String pk, final CoreActivity coreActivity, final String loopTimes, final ReimburseEvent.OpenReimburseListener openReimburseListener) {
        JSONObject send = new JSONObject();
        try {
            // If building the request body fails, the catch at the end only prints the error. No
            // request is sent and the listener is not called.
            send.put("expensePk", pk);
            VolleyUtil.getInstance().post(coreActivity, "/nodeexpense/queryExpenseInfo",
                    send, new ResponseJsonListener() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                if (jsonObject.optString("code") != null && jsonObject.optString("code").equals("0")) {
                                    // 报销单详情
                                    JSONObject reimburseData = jsonObject
                                            .optJSONObject("information");
                                    // 报销单单据类型名称
                                    String billType = reimburseData
                                            .optString("billtypeName");
                                    // 报销单单据类型pk
                                    String billtypepk = reimburseData.optString("djlxpk");
                                    // 备注
                                    String descript = reimburseData.optString("descript");
                                    // 状态
                                    String billStatus = reimburseData.optString("ybz_bill_status",""+reimburseData.opt("billStatus"));
                                    // Without a default, a missing key here yields an empty
                                    // string, so the later extras may carry "".
                                    String billCategory = reimburseData.optString("djdl");
                                    String checkPatch = reimburseData.optString("billPk", "");
                                    String checkMan = reimburseData.optString("sprshow", "");
                                    String checkManEmail = reimburseData.optString("email", "");

                                    ArrayList<String> checkDatas = new ArrayList<String>();
                                    JSONArray dataList = reimburseData
                                            .optJSONArray("expenseBodyList");
                                    // Each body line is changed in place before it is stored. A
                                    // missing expenseBodyList or expenseCShareList throws inside
                                    // this try and ends in the catch below.
                                    for (int i = 0; i < dataList.length(); i++) {
                                        JSONObject data = dataList.optJSONObject(i);
                                        String dataType = data.optString("type");
                                        if (dataType.equals("travel")) {
                                            // The server's lowercase "travelway" is copied under
                                            // the camel-case key "travelWay", and the original key
                                            // is kept.
                                            data.put("travelWay", data.optString("travelway"));
                                        }
                                        // -1 is the marker for a missing "date". When it is
                                        // present, the value is copied to a key built from the
                                        // type, so type "eating" with date 1000 also gets
                                        // "eatingDate": 1000. Hotel lines also get "startDate".
                                        if (data.optLong("date",-1)!=-1) {
                                            if (dataType.equals("hotel")) {
                                                data.put("startDate", data.optLong("date"));
                                            }
                                            data.put(dataType + "Date", data.optLong("date"));
                                        }
                                        // Lines travel to the next activity as JSON strings inside
                                        // a string list.
                                        checkDatas.add(data.toString());
                                    }

                                    ArrayList<OpportionModel> opportions = new ArrayList<>();
                                    JSONArray shareList = reimburseData.optJSONArray("expenseCShareList");
                                    for (int i=0;i<shareList.length();i++){
                                        JSONObject share = shareList.optJSONObject(i);
                                        if(share!=null){
                                            OpportionModel opportionModel = new OpportionModel();
                                            // The generic "pk" is the starting value. It is
                                            // replaced further down when a usable "cshare_pk"
                                            // exists.
                                            opportionModel.setPk(share.optString("pk"));

                                            TeamModel organizationTeam = new TeamModel();
                                            organizationTeam.setPk_ref(share.optString("assume_pk_org"));
                                            organizationTeam.setRefname(share.optString("assume_org_name"));
                                            // reftype labels the organization entry, and the
                                            // department entry below gets its own label, so the
                                            // two TeamModel values can be told apart.
                                            organizationTeam.setReftype("业务单元");
                                            TeamModel sectionTeam = new TeamModel();
                                            sectionTeam.setPk_ref(share.optString("assume_pk_dept"));
                                            sectionTeam.setRefname(share.optString("assume_dept_name"));
                                            sectionTeam.setReftype("部门");

                                            opportionModel.setOrganizationTeam(organizationTeam);
                                            opportionModel.setSectionTeam(sectionTeam);
                                            // The amount is sent as text. An amount of 120 becomes
                                            // "120.0", and a missing amount becomes "NaN" because
                                            // optDouble returns NaN.
                                            opportionModel.setOpportionMoney("" + share.optDouble("assume_amount"));
                                            String csharePk = share.optString("cshare_pk",null);
                                            // A JSON null can come back as the text "null", so
                                            // that case is excluded as well as an absent key.
                                            if(csharePk!=null&&!csharePk.equalsIgnoreCase("null")){
                                                opportionModel.setPk(csharePk);
                                            }
                                            opportions.add(opportionModel);
                                        }
                                    }

                                    String bankAccountKey = reimburseData.optString("bankAccountKey");
                                    String bankAccount = reimburseData.optString("bankAccount");
                                    TeamModel bankAccountModel = new TeamModel();
                                    // The account number is kept in code, and its key in pk_ref.
                                    bankAccountModel.setCode(bankAccount);
                                    bankAccountModel.setPk_ref(bankAccountKey);

                                    String project = reimburseData.optString("project");
                                    String projectKey = reimburseData.optString("projectKey");
                                    TeamModel projectModel = new TeamModel();
                                    projectModel.setRefname(project);
                                    projectModel.setPk_ref(projectKey);

                                    String balanceProject = reimburseData.optString("szitemValue");
                                    String balanceProjectKey = reimburseData.optString("szitemKey");
                                    TeamModel balanceProjectModel = new TeamModel();
                                    balanceProjectModel.setRefname(balanceProject);
                                    balanceProjectModel.setPk_ref(balanceProjectKey);

                                    JSONObject subsidyObj = reimburseData.optJSONObject("subsidy");
                                    TeamModel subsidy = null;
                                    // The subsidy object is optional. When it is present,
                                    // TeamModel's fields carry other meanings: code holds the
                                    // units (default 60), reftype the days (default 1), pk_ref the
                                    // formatted start date and refname the formatted end date.
                                    if(subsidyObj!=null){
                                        subsidy = new TeamModel();
                                        subsidy.setCode("" + subsidyObj.optDouble("subsidyUnits", 60));
                                        subsidy.setReftype("" + subsidyObj.optDouble("subsidyDays", 1));
                                        // A missing startDate or endDate gives 0 from optLong,
                                        // which is formatted as the epoch.
                                        subsidy.setPk_ref(CalculateUtils.formatDate(new Date(subsidyObj.optLong("startDate"))));
                                        subsidy.setRefname(CalculateUtils.formatDate(new Date(subsidyObj.optLong("endDate"))));
                                    }

                                    Intent intent = new Intent(coreActivity,
                                            CheckDetailActivity.class);
                                    intent.putExtra("billType", billType);
                                    intent.putExtra("billtypepk", billtypepk);
                                    intent.putExtra("descript", descript);
                                    intent.putExtra("billStatus", billStatus);
                                    intent.putExtra("billCategory", billCategory);
                                    intent.putExtra("bankAccount",bankAccountModel);
                                    intent.putExtra("project", projectModel);
                                    intent.putExtra("balanceProject",balanceProjectModel);
                                    if(subsidy!=null){
                                        intent.putExtra("subsidy",subsidy);
                                    }
                                    intent.putExtra("opportion",opportions);
                                    // A billPk that is empty or the text "null" is left out, so
                                    // the receiving screen sees no extra at all.
                                    if (!TextUtils.isEmpty(checkPatch)&&!checkPatch.equalsIgnoreCase("null")) {
                                        intent.putExtra("billPk", checkPatch);
                                    }
                                    if (!TextUtils.isEmpty(checkMan)) {
                                        intent.putExtra("checkMan", checkMan);
                                    }
                                    if (!TextUtils.isEmpty(checkManEmail)) {
                                        intent.putExtra("checkManEmail", checkManEmail);
                                    }
                                    // loopTimes is passed on only when the request comes from
                                    // SuccessActivity. The other callers' value is dropped.
                                    if (coreActivity instanceof SuccessActivity) {
                                        intent.putExtra("loopTimes", loopTimes);
                                    }
                                    intent.putExtra("expensePk", pk);
                                    intent.putStringArrayListExtra("checkDatas",
                                            checkDatas);
                                    // The result comes back through coreActivity's
                                    // onActivityResult with request code 36. The listener is
                                    // called only after the activity has been started.
                                    coreActivity.startActivityForResult(intent, 36);
                                    if (openReimburseListener != null)
                                        openReimburseListener.opened();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A reply that can't be read opens nothing; the caller is released.
                                if (openReimburseListener != null)
                                    openReimburseListener.opened();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A network failure also releases the caller, so a waiting UI does not
                            // stay blocked.
                            if (openReimburseListener != null) {
                                openReimburseListener.opened();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
