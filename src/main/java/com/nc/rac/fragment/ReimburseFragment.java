/*
 * Shows the user's bills in a pull-to-refresh swipe list, filled by posting {"flag":1,"endDate":…}
 * to "/node/lodeTotalBill" and appending each returned record to listitems. onCreateView fixes
 * endDate at 30 days before now and must set context before initView, which reads it for screen
 * metrics, dp2px and the adapter. listitems is the list handed to the adapter and the one every
 * callback clears, appends to and indexes, so each change is followed by notifyDataSetChanged.
 * numLoadMore counts load-more requests: it goes up in onLoadMore and back down when a response
 * fails, errors or cannot be parsed.
 */
package com.nc.rac.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.nc.rac.R;
import com.nc.rac.activity.ReimburseActivity;
import com.nc.rac.adapter.ReimburseAdapter.BillItem;
import com.nc.rac.adapter.ReimburseAdapter;
import com.nc.rac.activity.TravelApplyActivity;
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
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseFragment extends Fragment implements
        SwipeMenuListView.XOnRefreshListener {

    private View view;

    private PullRefreshLayout mLayout;

    private SwipeMenuListView mMenuListView;

    private List<BillItem> listitems;

    private ReimburseActivity context;

    private Handler mHandler;

    private int numLoadMore = 0;

    String endDate;

    ReimburseAdapter reimburseListAdapter;

    SwipeMenuCreator creator;

    int dWidth;

    int dHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_reimburselist, null);
        // The host must be a ReimburseActivity, or this cast throws; the fragment uses its
        // dateFormat and dp2px.
        context = (ReimburseActivity) getActivity();
        Date firstMonth = new Date();
        // 2592000000 ms is 30 × 24 × 60 × 60 × 1000, that is 30 days; the long suffix is required
        // because the value is larger than Integer.MAX_VALUE (2147483647).
        firstMonth.setTime(firstMonth.getTime() - 2592000000l);
        // endDate is only computed here, so refreshes and load-more requests keep sending the date
        // taken when the view was created.
        endDate = context.dateFormat.format(firstMonth);
        initView(inflater);
        return view;
    }

    public void initView(LayoutInflater inflater) {

        // Screen size is stored in dWidth and dHeight at the moment the view is built.
        Display mDisplay = context.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        DisplayMetrics dm = new DisplayMetrics();
        mDisplay.getMetrics(dm);
        dWidth = dm.widthPixels;
        dHeight = dm.heightPixels;
        // The Handler is bound to the thread that runs initView, which for fragment view creation
        // is the main thread.
        mHandler = new Handler();
        mLayout = view.findViewById(R.id.pullrefreshlayout);
        mLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.RED, Color.BLUE);
        mLayout.setRefreshStyle(0);
        mLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh resets the counter and empties the list, then notifies, so the old
                // rows disappear before the new request goes out.
                numLoadMore = 0;
                listitems.clear();
                reimburseListAdapter.notifyDataSetChanged();
                getReimburseData();
                // The request is asynchronous, so the spinner stops right away rather than when
                // the response arrives.
                mLayout.setRefreshing(false);
            }
        });
        mMenuListView = (SwipeMenuListView) view.findViewById(R.id.reimburse_list);
        reimburseListAdapter = new ReimburseAdapter(context);
        List<BillItem> listtest = new ArrayList<>();
        BillItem item = reimburseListAdapter.new BillItem();
        item.setType(0);
        listtest.add(item);
        BillItem item3 = reimburseListAdapter.new BillItem();
        item3.setType(0);
        listtest.add(item3);
        BillItem item4 = reimburseListAdapter.new BillItem();
        item4.setType(1);
        listtest.add(item4);
        BillItem item5 = reimburseListAdapter.new BillItem();
        item5.setType(0);
        listtest.add(item5);
        BillItem item6 = reimburseListAdapter.new BillItem();
        item6.setType(1);
        listtest.add(item6);
        listitems = new ArrayList<>();
        // The callbacks below clear, append to and index this same listitems field and then call
        // notifyDataSetChanged.
        reimburseListAdapter.setList(listitems);
        mMenuListView.setAdapter(reimburseListAdapter);
        mMenuListView.setPullLoadEnable(false);
        // The fragment itself receives the list's load-more callback, handled by onLoadMore.
        mMenuListView.setXOnRefreshListener(this);

        creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Only rows whose view type is 1 get swipe buttons; every other type falls through
                // the switch with an empty menu.
                switch (menu.getViewType()) {
                    case 1:
                        createMenu(menu);
                        break;

                }
            }

            // Adds two buttons 60dp wide, light gray then dark gray, with white 20-size titles;
            // their order gives the click marks 0 and 1.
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

        mMenuListView.setMenuCreator(creator);
        mMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu swipeMenu, int mark) {
                // menu actions are not handled yet
                switch (swipeMenu.getViewType()) {
                    case 1:
                        switch (mark) {
                            case 0:
                                break;
                            case 1:
                                break;
                        }
                        break;
                }
            }
        });


        mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // position indexes listitems directly. For server-loaded items getMark() is not
                // null, since optString returns a default string when the key is absent.
                BillItem bi = listitems.get(position);
                // Mark "1" opens TravelApplyActivity with the bill's pk; any other mark passes the
                // pk to ReimburseUtils.queryExpense.
                if (bi.getMark().equals("1")) {
                    Intent intent = new Intent(getActivity(), TravelApplyActivity.class);
                    intent.putExtra("billItemPk", bi.getPk());
                    startActivity(intent);
                } else {
                    ReimburseUtils.queryExpense(listitems.get(position).getPk(), context);
                }
            }
        });

        // Initial load with the counter at zero, after the adapter and listeners are in place.
        numLoadMore = 0;
        getReimburseData();
    }

    /**
     * Builds the request body, posts it, and on success appends one BillItem per non-null record
     * to listitems. numLoadMore is not part of the request, so every call sends the same body.
     */
    private void getReimburseData() {
        //getdata

        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("flag", 1);
            requestJson.put("endDate", endDate);
            VolleyUtil.getInstance().post(getActivity(), "/node/lodeTotalBill", requestJson, new ResponseJsonListener() {

                @Override
                public void onResponse(JSONObject jsonObj) {
                    Log.e("----------------", jsonObj.toString());
                    // The load-more footer is stopped before parsing, so it also stops when
                    // parsing throws.
                    mMenuListView.stopLoadMore();
                    try {
                        // Code 0 means "information" holds the record array. Any other code means
                        // it holds a message string, which is shown as a toast.
                        if (jsonObj.getInt("code") == 0) {
                            JSONArray retArr = jsonObj.optJSONArray("information");
                            // If "information" is not an array, retArr is null and length()
                            // throws; the outer catch then treats it as a failed load.
                            for (int i = 0; i < retArr.length(); i++) {
                                JSONObject jsonObject = retArr.optJSONObject(i);
                                Log.e("checkData", jsonObject.toString());
                                if (jsonObject != null) {
                                    String pk = jsonObject.optString("pk");
                                    String billStatus = jsonObject.optString("ybz_bill_status");
                                    String amount = jsonObject.optString("total");
                                    String descript = jsonObject.optString("descript");
                                    String djlxbm = jsonObject.optString("djlxbm");
                                    String djlxmc = jsonObject.optString("djlxmc");
                                    String djrq = jsonObject.optString("djrq");
                                    String curcheckman = jsonObject.optString("sprshow");
                                    String senddate = jsonObject.optString("time");
                                    String telno = jsonObject.optString("telno");
                                    String email = jsonObject.optString("email");
                                    String spzt = jsonObject.optString("spzt");
                                    String spztshow = jsonObject.optString("spztshow");
                                    String funcode = jsonObject.optString("funcode");
                                    String zy = jsonObject.optString("zy");
                                    String mark = jsonObject.optString("mark");
                                    BillItem item4 = reimburseListAdapter.new BillItem();
                                    item4.setPk(pk);
                                    item4.setAmount(amount);
                                    item4.setDescript(descript);
                                    item4.setDjlxbm(djlxbm);
                                    item4.setDjlxmc(djlxmc);
                                    item4.setMark(mark);
                                    // ybz_bill_status becomes the row type, which decides the
                                    // swipe menu: "1" gives type 1 with two buttons, while an
                                    // empty or non-numeric status such as "abc" makes valueOf
                                    // throw and falls back to 0.
                                    try {
                                        item4.setType(Integer.valueOf(billStatus));
                                    } catch (Exception e) {
                                        item4.setType(0);
                                    }
                                    item4.setDealdate(djrq);
                                    item4.setCurcheckman(curcheckman);
                                    item4.setSenddate(senddate);
                                    item4.setTelno(telno);
                                    item4.setEmail(email);
                                    item4.setSpztshow(spztshow);
                                    item4.setFuncode(funcode);
                                    listitems.add(item4);
                                }
                            }
                            // A single notify after the loop redraws once for the whole batch.
                            reimburseListAdapter.notifyDataSetChanged();
                        } else {
                            // A rejected request undoes the increment made by onLoadMore, so the
                            // counter is back where it was before the failed load.
                            if (numLoadMore != 0) {
                                numLoadMore--;
                            }
                            T.showShort(context, jsonObj.getString("information"));
                        }
                    } catch (Exception e) {
                        // Parse or runtime errors also roll the counter back; the message is only
                        // logged.
                        if (numLoadMore > 0) {
                            numLoadMore--;
                        }
                        Log.e("......", e.getMessage());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    mMenuListView.stopLoadMore();
                    // A network error rolls the counter back as well, without a message to the
                    // user.
                    if (numLoadMore > 0) {
                        numLoadMore--;
                    }
                }
            });
        } catch (JSONException e) {
            // The only checked exception here comes from put on the request body, in which case
            // nothing is sent.
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        // The counter goes up first, then the same request runs and its records are appended after
        // the existing ones.
        numLoadMore++;
        getReimburseData();
    }

}
