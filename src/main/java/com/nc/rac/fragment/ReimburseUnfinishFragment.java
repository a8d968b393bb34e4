/*
 * Shows the user's unfinished reimbursement bills in a pull-to-refresh list. onCreateView sets a
 * cutoff date 30 days back, then initView wires the refresh layout, adapter, click handling and
 * EventBus, and starts the first fetch. getReimburseData posts flag 0 with that cutoff, rebuilds
 * the adapter's list from the reply, and through notifyIntent flags and re-sorts the bill named by
 * a JPush extra on the hosting activity's intent. numLoadMore is raised by onLoadMore and lowered
 * when a fetch fails. The EventBus registration made in initView is released in onDestroyView.
 */
package com.nc.rac.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.nc.rac.R;
import com.nc.rac.activity.ReimburseActivity;
import com.nc.rac.activity.TravelApplyActivity;
import com.nc.rac.adapter.ReimburseAdapter;
import com.nc.rac.busizness.Event;
import com.nc.rac.busizness.ReimburseEvent;
import com.nc.rac.pojo.ReimburseComparator;
import com.nc.rac.utils.ReimburseUtils;
import com.nc.rac.utils.T;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.utils.volley.VolleyUtil;
import com.galnovex.ybz_bd.view.list.swipemenulist.PullRefreshLayout;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenu;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenuCreator;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenuItem;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//未完成单据的界面fragment
public class ReimburseUnfinishFragment extends Fragment implements SwipeMenuListView.XOnRefreshListener {
    private View view;
    /**
     * Cast so the activity's dateFormat and dp2px can be used; the hosting activity must be a
     * ReimburseActivity or this cast throws.
     */
    private ReimburseActivity context;
    private ListView mMenuListView;
    private PullRefreshLayout mLayout;
    SwipeMenuCreator creator;
    /**
     * Screen width and height in pixels, filled in initView.
     */
    int dWidth,dHeight;
    /**
     * Counts load-more requests: onLoadMore adds one, a full refresh resets it to 0, and each
     * failure path takes one back without going below 0.
     */
    private int numLoadMore = 0;
    /**
     * Cutoff date text sent as "endDate" with every fetch; it is computed once per view creation
     * and not recomputed on refresh.
     */
    String endDate;
    /**
     * Current bill list; after a successful fetch it is the same object the adapter holds, so
     * notifyIntent's in-place sort changes what is displayed.
     */
    private List<ReimburseAdapter.BillItem> listitems;
    ReimburseAdapter reimburseListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =inflater.inflate(R.layout.activity_reimburselist,null);
        context = (ReimburseActivity) getActivity();
        Date today=new Date();
        // 2592000000 ms equals 30 × 24 × 3600 × 1000, so the date is moved back exactly 30 days.
        today.setTime(today.getTime()-2592000000L);
        endDate=context.dateFormat.format(today);
        initView(inflater);
        return view;
    }

    public void initView(LayoutInflater inflater){
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm=new DisplayMetrics();
        display.getMetrics(dm);
        dWidth=dm.widthPixels;
        dHeight=dm.heightPixels;
        // Registered here on each view creation and unregistered in onDestroyView; EventBus
        // rejects a second registration, so the two calls must stay paired.
        EventBus.getDefault().register(this);
        mLayout = (PullRefreshLayout)view.findViewById(R.id.pullrefreshlayout);
        mLayout.setColorSchemeColors(new int[] { Color.RED, Color.BLUE,
                Color.RED, Color.BLUE });
        mLayout.setRefreshStyle(0);
        mLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        mMenuListView = (ListView) view.findViewById(R.id.reimburse_list);
        List<BillItem> listtest=new ArrayList<>();
        BillItem item=new BillItem();
        item.setType(0);
        listtest.add(item);
        item=new BillItem();
        item.setType(0);
        listtest.add(item);
        item=new BillItem();
        item.setType(1);
        listtest.add(item);
        item=new BillItem();
        item.setType(0);
        listtest.add(item);
        item=new BillItem();
        item.setType(1);
        listtest.add(item);
        // The adapter starts with an empty list and stays empty until the first successful
        // response replaces it.
        listitems=new ArrayList<>();
        reimburseListAdapter=new ReimburseAdapter(context);
        reimburseListAdapter.setList(listitems);
        mMenuListView.setAdapter(reimburseListAdapter);

        // create a MenuCreator
        creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                int itemtype=menu.getViewType();
                switch (itemtype){
                    case 1:
                        createMenu(menu);
                        break;
                }
            }

            private void createMenu(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(context.getApplicationContext());
                SwipeMenuItem item2 = new SwipeMenuItem(context.getApplicationContext());
                item1.setBackground(new ColorDrawable(Color.LTGRAY));
                item1.setWidth(context.dp2px(60));
                item1.setTitle("转账");
                item1.setTitleColor(Color.WHITE);
                item1.setTitleSize(20);
                menu.addMenuItem(item1);
                item2.setBackground(new ColorDrawable(Color.DKGRAY));
                item2.setWidth(context.dp2px(60));
                item2.setTitle("抵账");
                item2.setTitleColor(Color.WHITE);
                item2.setTitleSize(20);
                menu.addMenuItem(item2);
            }
        };
        mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 ReimburseAdapter.BillItem billItem = (ReimburseAdapter.BillItem) reimburseListAdapter.getItem(position);
                 // mark comes from optString, so a bill without "mark" holds "" rather than null
                 // and takes the else branch; "1" opens the travel application screen with the
                 // bill's pk.
                 if(billItem.getMark().equals("1")){
                     Intent intent = new Intent(getActivity(),TravelApplyActivity.class);
                     intent.putExtra("billItemPk",billItem.getPk());
                     startActivity(intent);
                 }else{
                     // Any other mark is handed to ReimburseUtils.queryExpense with the bill's pk
                     // and the activity.
                     ReimburseUtils.queryExpense(((ReimburseAdapter.BillItem) reimburseListAdapter.getItem(position)).getPk(),context);
                 }
             }
         });
        // Starting from 0 ensures the first fetch counts as a fresh load, not a load-more.
        numLoadMore=0;
        getReimburseData();
    }

    //下拉刷新的refreshData
    private void refreshData() {
        numLoadMore=0;
        // The Volley post is asynchronous, so the spinner below is cleared as soon as the request
        // is queued, before any reply arrives.
        getReimburseData();
        //设置刷新完毕
        mLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Button state kept by the adapter is cleared each time the fragment returns to the
        // foreground, and the list is redrawn.
        reimburseListAdapter.resetButtonList();
        reimburseListAdapter.notifyDataSetChanged();
    }

    //单据的网络请求
    private void getReimburseData() {
        // The body carries only flag 0 (unfinished bills) and endDate; numLoadMore is not sent.
        JSONObject request = new JSONObject();
        try {
            // 获取未完成单据
            request.put("flag", 0);
            request.put("endDate", endDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "/node/lodeTotalBill";
        VolleyUtil.getInstance().post(getActivity(), url, request,
                new ResponseJsonListener() {
                    @Override
                    public void onResponse(JSONObject jsonObj) {
                        Log.e("----------------", jsonObj.toString());
                        List<ReimburseAdapter.BillItem> listTmp=new ArrayList<>();
                        try {
                            // getInt throws when "code" is missing, and the outer catch then
                            // handles it; any code other than 0 shows the no-bills toast and
                            // leaves the list unchanged.
                            if(jsonObj.getInt("code")==0) {
                                // optJSONArray returns null when "information" is absent or not an
                                // array; retArr.length() then throws into the outer catch, and the
                                // list is not replaced.
                                JSONArray retArr = jsonObj
                                        .optJSONArray("information");
                                for (int i = 0; i < retArr.length(); i++) {
                                    JSONObject jsonObject = retArr.optJSONObject(i);
                                    // Array entries that are not JSON objects are skipped.
                                    if (jsonObject != null) {
                                        String pk = jsonObject.optString("pk");
                                        String billStatus = jsonObject.optString("ybz_bill_status");
                                        String amount = jsonObject
                                                .optString("total");
                                        String descript = jsonObject
                                                .optString("descript");
                                        String djlxbm = jsonObject
                                                .optString("djlxbm");
                                        String djlxmc = jsonObject
                                                .optString("djlxmc");
                                        // Field names do not match keys one to one: "senddate"
                                        // goes into dealdate and "time" goes into senddate.
                                        String djrq = jsonObject.optString("senddate");
                                        String curcheckman = jsonObject.optString("sprshow");
                                        String senddate = jsonObject.optString("time");
                                        String telno = jsonObject.optString("telno");
                                        String email = jsonObject.optString("email");
                                        jsonObject.optString("spzt");
                                        String spztshow=jsonObject.optString("spztshow");
                                        String funcode=jsonObject.optString("funcode");
                                        jsonObject.optString("zy");
                                        String errMsg=jsonObject.optString("errorMsg");
                                        String icon=jsonObject.optString("icon");
                                        String mark=jsonObject.optString("mark");
                                        // BillItem is an inner class of ReimburseAdapter, so an
                                        // adapter instance is needed to create it.
                                        ReimburseAdapter.BillItem billItem = reimburseListAdapter.new BillItem();
                                        billItem.setPk(pk);
                                        billItem.setAmount(amount);
                                        billItem.setDescript(descript);
                                        billItem.setDjlxbm(djlxbm);
                                        billItem.setDjlxmc(djlxmc);
                                        billItem.setIcon(icon);
                                        billItem.setMark(mark);
                                        try {
                                            // The row type is the numeric status: "2" gives 2,
                                            // while a missing key (optString gives "") or text
                                            // such as "abc" throws and falls back to 1.
                                            billItem.setType(Integer.valueOf(billStatus));
                                        } catch (Exception e) {
                                            billItem.setType(1);
                                        }
                                        billItem.setDealdate(djrq);
                                        billItem.setCurcheckman(curcheckman);
                                        billItem.setSenddate(senddate);
                                        billItem.setTelno(telno);
                                        billItem.setEmail(email);
                                        billItem.setSpztshow(spztshow);


                                        // The error message is kept only for bills shown as "提交失败"
                                        // whose errorMsg is non-empty and not the text "null" in
                                        // any letter case; other bills keep errMsg unset.
                                        if (!TextUtils.isEmpty(spztshow)&&spztshow.equals("提交失败")
                                                &&!TextUtils.isEmpty(errMsg)&&!errMsg.equalsIgnoreCase("null")) {
                                            billItem.setErrMsg(errMsg);
                                        }

                                        billItem.setFuncode(funcode);
                                        listTmp.add(billItem);
                                    }
                                }

                                // listitems and listTmp are the same object, so notifyIntent must
                                // run before setList for its reordering to reach the adapter.
                                listitems = listTmp;
                                notifyIntent();
                                reimburseListAdapter.resetButtonList();
                                reimburseListAdapter.setList(listTmp);
                                reimburseListAdapter.notifyDataSetChanged();
                            }else{
                                // Reached on a non-zero code: one pending load-more is taken back,
                                // never below 0.
                                if(numLoadMore!=0) {
                                    numLoadMore--;
                                }
                                T.showShort(context,"对不起，没有可显示的账单信息。");
                            }
                        }catch(Exception e){
                            // A parse failure also takes back one load-more; the list shown stays
                            // as it was.
                            if(numLoadMore>0) {
                                numLoadMore--;
                            }
                            // getMessage may be null, which Log.e refuses; it is logged as "null".
                            Log.e("......",String.valueOf(e.getMessage()));
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network or HTTP failure takes back a load-more in the same way and
                        // leaves the list untouched.
                        if(numLoadMore>0) {
                            numLoadMore--;
                        }
                        Log.e("----------------", volleyError.getMessage(),
                                volleyError);
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Each load-more repeats the full unfinished-bill request with the same body.
        numLoadMore++;
        getReimburseData();
    }

    //标记推送消息对应的单据
    private void notifyIntent(){
        // Reads the hosting activity's launch intent, so a push that opened the activity keeps
        // flagging its bill on every later refresh.
        Intent intent=getActivity().getIntent();
        if(intent!=null) {
            try {
                Bundle bundle = intent.getExtras();
                // A bundle without push extras leaves the list as it is.
                if(bundle!=null && bundle.getString(JPushInterface.EXTRA_EXTRA)!=null){
                    // The JPush extra is a JSON text; malformed text throws JSONException, which
                    // is caught below and leaves the order as the server sent it.
                    String extras=bundle.getString(JPushInterface.EXTRA_EXTRA);
                    JSONObject extraJson=new JSONObject(extras);
                    if(extraJson!=null && extraJson.length()>0){
                        // getString throws if "nodepk" is absent, and then no item is flagged or
                        // sorted.
                        String pk=extraJson.getString("nodepk");
                        // Every item is reset, so only bills whose pk equals nodepk end up
                        // flagged; for example, with nodepk "A" and pks A, B, A, the first and
                        // third are flagged.
                        for(ReimburseAdapter.BillItem billItem:listitems){
                            if(pk.equals(billItem.getPk())){
                                billItem.setNotify(true);
                            }else{
                                billItem.setNotify(false);
                            }
                        }
                        // Sorts listitems in place with ReimburseComparator, which sees the notify
                        // flags set just above.
                        Collections.sort(listitems,new ReimburseComparator());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(Event event) {
        // Any ReimburseEvent, whatever it carries, triggers a full refresh that resets
        // numLoadMore.
        if (event instanceof ReimburseEvent) {
            refreshData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in initView, so no events reach a fragment whose view is
        // gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Plain getter/setter holder; in this file it is only created for the local listtest list in
     * initView, while the adapter uses ReimburseAdapter.BillItem.
     */
    class BillItem{
        private String pkbx;
        // 单据类型标识 自定义
        private int type;
        private String amount;
        private String djlxbm;
        private String telno;
        private String email;
        private String senddate;
        private String dealdate;
        private String descript;
        private String curcheckman;
        private String djlxmc;
        private String funcode;
        private String spztshow;

        public String getSpztshow() {
            return spztshow;
        }

        public void setSpztshow(String spztshow) {
            this.spztshow = spztshow;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getDjlxbm() {
            return djlxbm;
        }

        public void setDjlxbm(String djlxbm) {
            this.djlxbm = djlxbm;
        }

        public String getPkbx() {
            return pkbx;
        }

        public void setPkbx(String pkbx) {
            this.pkbx = pkbx;
        }

        public String getTelno() {
            return telno;
        }

        public void setTelno(String telno) {
            this.telno = telno;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getSenddate() {
            return senddate;
        }

        public void setSenddate(String senddate) {
            this.senddate = senddate;
        }

        public String getDealdate() {
            return dealdate;
        }

        public void setDealdate(String dealdate) {
            this.dealdate = dealdate;
        }

        public String getDescript() {
            return descript;
        }

        public void setDescript(String descript) {
            this.descript = descript;
        }

        public String getCurcheckman() {
            return curcheckman;
        }

        public void setCurcheckman(String curcheckman) {
            this.curcheckman = curcheckman;
        }

        public String getDjlxmc() {
            return djlxmc;
        }

        public void setDjlxmc(String djlxmc) {
            this.djlxmc = djlxmc;
        }

        public String getFuncode() {
            return funcode;
        }

        public void setFuncode(String funcode) {
            this.funcode = funcode;
        }

    }

}
