/*
 * Shows the user's expense and business notes as a list of date header rows, each followed by its
 * records. The list is loaded page by page from the server, and the user can edit, delete,
 * multi-select and submit records for reimbursement. getDetailData fills parallel index-based
 * structures that the rest of the class relies on: datas holds display rows, datasForReimburse
 * holds header objects and full records at the same indices, checkedTemp holds a selection flag
 * per index, datasGroup maps header index to record indices, and trueData maps pk to each full
 * record. Selection runs through checkDetailItem or checkDetailGroup, which then call
 * setCheckedMode to show or reset the submit bar. A calendar popup requests older data by date,
 * and an EventBus subscription reloads the list or highlights calendar days.
 */
package com.nc.rac.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nc.rac.R;
import com.nc.rac.activity.BuyActivity;
import com.nc.rac.activity.CommunicateActivity2;
import com.nc.rac.activity.CoreActivity;
import com.nc.rac.activity.EatingActivity;
import com.nc.rac.activity.GatherActivity;
import com.nc.rac.activity.HomeActivity;
import com.nc.rac.activity.HotelActivity;
import com.nc.rac.activity.OtherActivity;
import com.nc.rac.activity.PayActivity;
import com.nc.rac.activity.SaleActivity;
import com.nc.rac.activity.TravelActivity;
import com.nc.rac.application.MobileApplication;
import com.nc.rac.busizness.ChangeBillEvent;
import com.nc.rac.busizness.DetailByTagEvent;
import com.nc.rac.busizness.Event;
import com.nc.rac.busizness.TagManagerEvent;
import com.nc.rac.utils.BillTypeUtils;
import com.nc.rac.utils.MoneyFormatUtils;
import com.nc.rac.utils.NodesUtils;
import com.nc.rac.utils.PopupWindowManger;
import com.nc.rac.utils.ToastUtil;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.utils.volley.VolleyUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DefaultDayViewAdapter;
import com.galnovex.ybz_bd.utils.CalculateUtils;
import com.galnovex.ybz_bd.view.list.swipemenulist.PullRefreshLayout;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenu;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenuCreator;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenuItem;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenuListView;
import com.galnovex.ybz_bd.view.popupwindow.MenuPopupWindow2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 财务助手-》主界面
 *
 */
public class DetailFragment extends YbzBaseFragment implements SwipeMenuListView.XOnRefreshListener {
    /**
     * One row per list position: header rows carry type "1" and a date, record rows carry type "2"
     * plus the display fields built in getDetailData. The adapter, checkedTemp and datasGroup all
     * use positions in this list.
     */
    public ArrayList<JSONObject> datas = new ArrayList<JSONObject>();//主界面所有显示数据
    /**
     * Kept index-aligned with datas: at a header position it holds the same header object, and at
     * a record position it holds the full server record rather than the display row. Every add or
     * remove on datas is mirrored here.
     */
    public ArrayList<JSONObject> datasForReimburse = new ArrayList<JSONObject>();//报账的时候使用的数据
    /**
     * Maps each header row's position to the positions of the records listed under it. containsKey
     * on this map is how click handlers tell a header from a record.
     */
    HashMap<Integer, ArrayList<Integer>> datasGroup = new HashMap<Integer, ArrayList<Integer>>();//分组数据
    /**
     * Maps a record's pk to the full server record serialized as a string. The adapter,
     * modifyNote, delete and selectSameType parse it back to reach fields the display row does not
     * hold.
     */
    HashMap<String, String> trueData = new HashMap<String, String>();//记录真实的数据
    /**
     * True while the list is in multi-select mode. It is written only by setCheckedMode, which
     * also toggles swiping and the submit bar.
     */
    public boolean checkedMode = false;//判断是否是选中状态
    /**
     * Selection flag per datas position: 1 means selected and -1 means not. Header positions get
     * an entry too, marking whether their whole group is selected.
     */
    public HashMap<Integer, Integer> checkedTemp = new HashMap<Integer, Integer>();//记录选中数据
    String bill_type = "报账单";//提交时的单据类型名字
    /**
     * Count of selected records per bill kind name, as maintained by selectSameType. The number of
     * keys tells how many different bills a submission would produce.
     */
    HashMap<String, Integer> bill_type_selected = new HashMap<String, Integer>();//选中的记事种类
    String billtypepk = "";//提交时的单据类型
    public LinearLayout submit_area;//提交区域
    TextView submit_info;//已选择条数，总金额
    TextView submit_button;//提交按钮
    public SwipeMenuListView mMenuListView;//主界面列表
    SwipeMenuCreator creator;//编辑
    public String firstDate;
    /**
     * Paging cursor: the oldest date key taken from the last accepted response, which the next
     * load-more request sends. null means the next request is a fresh first page.
     */
    public String lastDate;//下拉加载的日期
    /**
     * The yyyy-MM-dd pattern, used both for server date keys and for calendar dates; because of
     * it, comparing these strings as text follows chronological order.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");
    private PullRefreshLayout mLayout;
    private Handler mHandler;
    private View view;
    CalendarPickerView mCalendar;
    DetailListAdapter detail_list_adapter;
    private HomeActivity context;
    PopupWindow calendarPop;//日历弹出框
    View calendarOutside;//日历外部
    Button date_accept;//日历确认按钮
    String today;
    /**
     * The date last picked in the calendar. It stays empty until a single date is selected, and it
     * is kept across openings of the popup.
     */
    String currentDate = "";


    @Override
    public int layoutResID() {
        return R.layout.fragment_detail;
    }

    /**
     * Entry point from the base fragment once the layout is inflated. initView() must run before
     * initEvent(), because initEvent attaches listeners to mMenuListView and starts the first
     * load, which needs the adapter and refresh layout to exist.
     */
    @Override
    public void initView(View m) {
        view = m;
        getTitleText().setText(R.string.home_note);
        context = (HomeActivity) getActivity();
        initView();
        initEvent();
    }

    /**
     * Sets up the title bar: the right text jumps to the tag screen via setChioceItem(2), and the
     * left button opens the calendar. The calendar popup is built before the click listener can
     * fire.
     */
    private void initTitle() {
        getTitleText().setText(R.string.home_note);
        TextView rightTv = getTopTvRight();
        rightTv.setText(R.string.tag);
        rightTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //跳转到标签管理页面
                ((HomeActivity) getActivity()).setChioceItem(2);
            }
        });

        ImageButton leftButton = getLeftButton();
        initCalendar();
        leftButton.setBackgroundResource(R.drawable.title_calendar);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCalendar(v);
            }
        });

        // Requests the dates that have records. The answer comes back as a TagManagerEvent with id
        // 5, which onEventMainThread uses to highlight those days.
        new TagManagerEvent().getValidDate();
    }

    /**
     * 添加日历
     */
    private void initCalendar() {
        // Builds the calendar popup once per view. It is sized to the device width and the device
        // height plus 42 dp, and it can be touched outside.
        CoreActivity coreActivity = (CoreActivity) getActivity();
        MobileApplication.getIntansce();
        today = dateFormat.format(new Date());
        // The content view is inflated with a null parent, so the popup's own width and height
        // arguments decide its size.
        calendarPop = new PopupWindow(LayoutInflater.from(coreActivity).inflate(
                R.layout.popupwindow_calendar, null), coreActivity.deviceWidth,
                coreActivity.deviceHeight + dp2px(42));
        calendarPop.setOutsideTouchable(true);
        mCalendar = (CalendarPickerView) calendarPop.getContentView().findViewById(R.id.datepicker);
        mCalendar.setCustomDayView(new DefaultDayViewAdapter());
        mCalendar.setDecorators(Collections.<CalendarCellDecorator>emptyList());
        // Ready before /node/getValidDate answers; its answer adds the highlighted days.
        Calendar firstDay = Calendar.getInstance();
        firstDay.add(Calendar.YEAR, -10);
        Calendar lastDay = Calendar.getInstance();
        lastDay.add(Calendar.YEAR, 10);
        mCalendar.init(firstDay.getTime(), lastDay.getTime()).withSelectedDate(new Date());
        date_accept = (Button) calendarPop.getContentView().findViewById(R.id.date_accept);
        //添加点击外部事件

        calendarPop.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE is delivered because of setOutsideTouchable(true) above.
                // Returning true here consumes the touch after dismissing the popup.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    calendarPop.dismiss();
                    return true;
                }
                return false;
            }
        });

        mCalendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                List<Date> selectDates = mCalendar.getSelectedDates();
                // In the default single-selection mode only one date is selected, so currentDate
                // is set only in that case. A selection of zero or more dates leaves the previous
                // value in place.
                if (selectDates.size() == 1) {
                    currentDate = dateFormat.format(selectDates.get(0));
                } else if (selectDates.size() > 1) {
                }
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });
        // The accept button and the outside area share calendarClicker, which branches on the
        // clicked view's id.
        date_accept.setOnClickListener(calendarClicker);

    }

    /**
     * 日历按钮事件
     */
    View.OnClickListener calendarClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For the outside area it only dismisses the popup. For the accept button it parses
            // currentDate back into a Date and passes it to getDataByDate, closing the popup only
            // when a date was chosen.
            switch (v.getId()) {
                case R.id.calendar_outside:
                    if (calendarPop.isShowing()) {
                        calendarPop.dismiss();
                    }
                    break;
                case R.id.date_accept:
                    try {
                        String selectDate = currentDate;
                        // An empty currentDate means no date was picked since the view was
                        // created, so the user is asked to pick one and the popup stays open.
                        if (!TextUtils.isEmpty(selectDate)) {
                            Date d = dateFormat.parse(selectDate);
                            getDataByDate(d);
                            calendarPop.dismiss();
                        } else {
                            ToastUtil.showToast(getActivity(), "您还没有选择日期");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }

    };

    /**
     * 显示日历
     *
     * @param v
     */
    private void showCalendar(View v) {
        // Does nothing while the popup is already visible.
        if (!calendarPop.isShowing()) {
            calendarPop.showAtLocation(mMenuListView, Gravity.CENTER, 0, 100);
            calendarPop.showAsDropDown(v, 0, -dp2px(42));
            // The calendar_outside view lives inside the popup content. Its listener is attached
            // on the first show only, and the null check keeps it from being reattached.
            if (calendarOutside == null) {
                calendarOutside = calendarPop.getContentView().findViewById(R.id.calendar_outside);
                calendarOutside.setOnClickListener(calendarClicker);
            }
        }
    }

    /**
     * 显示出右上方menu
     *
     * @param v
     */
    private void showDetailMenu(View v) {
        // Opens the right-hand popup menu. Item 0 switches the home screen to choice 1 and item 1
        // to choice 2; any other position does nothing.
        final HomeActivity homeActivity = (HomeActivity) getActivity();
        PopupWindowManger.showDetailRightMenu(homeActivity, v, new MenuPopupWindow2.OnPopItemClickListener() {

            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        homeActivity.setChioceItem(1);
                        break;
                    case 1:
                        homeActivity.setChioceItem(2);
                        break;
                }
            }
        });
    }

    /**
     * 控件相关
     */

    public void initView() {
        // Wires the title bar, the submit bar, pull-to-refresh, the list with its swipe menus, and
        // the animation layer. initTitle runs first so the calendar popup exists before any click
        // can reach it.
        initTitle();
        submit_area = (LinearLayout) view.findViewById(R.id.detail_submit_area);
        submit_info = (TextView) view.findViewById(R.id.detail_selected_info);
        submit_button = (TextView) view.findViewById(R.id.detail_submit_button);
        submit_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submits whatever is marked 1 in checkedTemp. reimburse itself skips header rows.
                reimburse(checkedTemp);
            }
        });

        mHandler = new Handler();
        // PullRefreshLayout 生成
        mLayout = (PullRefreshLayout) view.findViewById(R.id.pullrefreshlayout);
        mLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.RED,
                Color.BLUE);
        mLayout.setRefreshStyle(0);
        // 设置监听
        mLayout.setOnRefreshListener(
                new PullRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull-to-refresh restarts paging: load-more is enabled again, and
                        // lastDate is set to null so getDetailData treats the response as a fresh
                        // first page that clears all parallel collections. It also leaves
                        // selection mode.
                        mMenuListView.setPullLoadEnable(true);
                        lastDate = null;
                        getDetailData(null);
                        setCheckedMode(false);
                    }
                });
        // 展示列表
        mMenuListView = (SwipeMenuListView) view
                .findViewById(R.id.detail_list);
        detail_list_adapter = new DetailListAdapter();
        mMenuListView.setAdapter(detail_list_adapter);
        mMenuListView.setPullLoadEnable(true);
        mMenuListView.setXOnRefreshListener(this);
        // step 1. create a MenuCreator
        creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Create different menus depending on the view type
                switch (menu.getViewType()) {
                    case 0:
                        createMenu(menu);
                        break;
                    case 1:
                        createMenu(menu);
                        break;
                }
            }

            private void createMenu(SwipeMenu menu) {
                // Record rows get two 60 dp buttons, delete at menu index 0 and reimburse at index
                // 1. The click listener below relies on that order.
                if (menu.getViewType() == 0) {
                    SwipeMenuItem item1 = new SwipeMenuItem(
                            context.getApplicationContext());
                    SwipeMenuItem item2 = new SwipeMenuItem(
                            context.getApplicationContext());
                    // set item background
                    item1.setBackground(new ColorDrawable(Color.parseColor("#e64760")));
                    // set item width
                    item1.setWidth(CalculateUtils.dp2px(context, 60));
                    // set item height
                    item1.setHeight(CalculateUtils.dp2px(context, 60));
                    // set item title
                    item1.setTitle("删除");
                    // set item title font color
                    item1.setTitleColor(Color.WHITE);
                    // set item title font size
                    item1.setTitleSize(15);
                    // add to menu
                    menu.addMenuItem(item1);

                    // set item background
                    item2.setBackground(new ColorDrawable(Color.parseColor("#47aee6")));
                    // set item width
                    item2.setWidth(CalculateUtils.dp2px(context, 60));
                    // set item height
                    item2.setHeight(CalculateUtils.dp2px(context, 60));
                    // set item title font color
                    item2.setTitleColor(Color.WHITE);
                    // set item title font size
                    item2.setTitleSize(15);
                    // set item title
                    item2.setTitle("报账");
                    // add to menu
                    menu.addMenuItem(item2);
                } else {
                    // 日期分组行只放一个零宽的占位项
                    SwipeMenuItem item = new SwipeMenuItem(
                            context.getApplicationContext());
                    // set item width
                    item.setWidth(CalculateUtils.dp2px(context, 0));
                    // set item height
                    item.setHeight(CalculateUtils.dp2px(context, 30));
                    // add to menu
                    menu.addMenuItem(item);
                }

            }
        };
        // set creator
        mMenuListView.setMenuCreator(creator);
        // step 2. listener item click event
        mMenuListView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(final int position, SwipeMenu swipeMenu,
                                                int index) {

                        // Only record rows react; the header rows' placeholder item never reaches
                        // either case.
                        if (swipeMenu.getViewType() == 0) {
                            switch (index) {
                                case 0:
                                    new AlertDialog.Builder(context)
                                            .setTitle("是否删除这条记录?")
                                            .setPositiveButton("删除",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            // The delete itself is posted to the handler and
                                                            // runs after the dialog click returns. delete
                                                            // removes the row only after the server confirms.
                                                            mHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    delete(position);// 删除操作
                                                                    mMenuListView.smoothOpenOrCloseMenu(position);// 关闭选项
                                                                }
                                                            });
                                                        }
                                                    })
                                            .setNegativeButton("取消",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            dialog.dismiss();

                                                        }
                                                    })
                                            .create().show();
                                    break;
                                case 1:
                                    // Reuses reimburse for a single row by building a full
                                    // selection map in which only this position is 1. For example,
                                    // with 5 rows and position 3 the map is {0:-1, 1:-1, 2:-1,
                                    // 3:1, 4:-1}.
                                    HashMap<Integer, Integer> reimburseMap = new HashMap<Integer, Integer>();
                                    for (int i = 0; i < datas.size(); i++) {// 指定的单个数据报账
                                        if (i != position) {
                                            reimburseMap.put(i, -1);
                                        } else {
                                            reimburseMap.put(i, 1);
                                        }
                                    }
                                    reimburse(reimburseMap);
                                    break;
                            }
                        }
                    }
                });
        // animBg is the layer that selectAnim adds flying icons to, and animFinish is their target
        // point in createAnim.
        animBg = (RelativeLayout) view.findViewById(R.id.anim_bg);
        animFinish = view.findViewById(R.id.anim_finish);
    }

    /**
     * 修改消费记录的备注信息
     *
     * @param position
     */
    private void modifyNote(int position) {
        // Opens the edit screen matching the record's kind. Header rows carry type "1", which
        // matches no case, so tapping a date row opens nothing.
        JSONObject actionDetail;
        actionDetail = datas.get(position);
        Intent actionIntent = null;
        String type = "";
        try {
            // Display rows carry datatype. The fallback to type covers objects without it.
            type = actionDetail.optString("datatype", actionDetail.optString("type", ""));
            switch (type) {
                case "travel":
                    actionIntent = new Intent(context, TravelActivity.class);
                    break;
                case "eating":
                    actionIntent = new Intent(context, EatingActivity.class);
                    break;
                case "hotel":
                    actionIntent = new Intent(context, HotelActivity.class);
                    break;
                case "gather":
                    actionIntent = new Intent(context, GatherActivity.class);
                    break;
                case "other":
                    actionIntent = new Intent(context, OtherActivity.class);
                    break;
                case "pay":
                    actionIntent = new Intent(context, PayActivity.class);
                    break;
                case "buy":
                    actionIntent = new Intent(context, BuyActivity.class);
                    break;
                case "communicate":
                    actionIntent = new Intent(context, CommunicateActivity2.class);
                    break;
                case "sale":
                    actionIntent = new Intent(context, SaleActivity.class);
                    break;
            }
        } catch (Exception e) {

        }
        if (actionIntent != null) {
            // The edit screen receives mode "modify" and the full stored record looked up by pk
            // from trueData. A row without a pk makes getString throw JSONException, which shows
            // the data error toast.
            actionIntent.putExtra("type", "modify");
            try {
                actionIntent.putExtra("modify", trueData.get(actionDetail
                        .getString("pk")));
                if (!TextUtils.isEmpty(type)) {
                    // When a kind was matched, launching is handed to the activity's getRefInfo
                    // together with the prepared intent.
                    context.getRefInfo(type, actionIntent);
                } else {
                    startActivityForResult(actionIntent, 10);
                }
            } catch (JSONException e) {
                //数据有异常
                Toast.makeText(context, "数据异常", Toast.LENGTH_LONG).show();
            } catch (Exception e) {

            }

        }
    }

    /**
     * 监听相关
     */

    public void initEvent() {
        // Registers for ChangeBillEvent and TagManagerEvent. onDestroyView unregisters, so each
        // created view registers exactly once.
        EventBus.getDefault().register(this);
        // check mode
        mMenuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Header rows are keys of datasGroup and are excluded, so a long press only ever
                // selects a record. Returning true consumes the press, so no item click follows
                // it.
                if (!datasGroup.containsKey(position)) {//如果不是日期，其他条目全部情况下都可以选中
                    selectAnim(view.findViewById(R.id.item_detaillist_normal_img), position);
                    checkDetailItem(position);
                }
                return true;
            }
        });

        mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Outside selection mode a tap closes any open swipe menu and opens the editor.
                // Inside selection mode it toggles the record's selection, the same way a long
                // press does.
                if (!checkedMode) {
                    mMenuListView.smoothCloseMenu(position);
                    modifyNote(position);
                } else {
                    if (!datasGroup.containsKey(position)) {
                        selectAnim(view.findViewById(R.id.item_detaillist_normal_img), position);
                        checkDetailItem(position);
                    }
                }

            }
        });

        // Loads the first page; lastDate is still null at this point.
        getDetailData(null);// 初始化数据


    }

    /**
     * 选中的集合可以直接提交
     *
     * @param checkedTemp
     */

    public void reimburse(final HashMap<Integer, Integer> checkedTemp) {
        // Walks the marked positions in ascending order and skips header rows. The datatype of the
        // first selected record picks bill_type and billtypepk for the whole submission: gather,
        // pay and buy each map to their own bill, while sale and other kinds leave the previous
        // values.
        if (datas != null && datas.size() > 0) {
            String dataType = null;
            ArrayList<String> checkedDatas = new ArrayList<String>();
            Object[] keyset = checkedTemp.keySet().toArray();
            // Arrays.sort on the Integer keys gives ascending positions, so "first selected" means
            // the topmost record in the list.
            Arrays.sort(keyset);
            for (int i = 0; i < keyset.length; i++) {
                if (checkedTemp.get(keyset[i]) != -1) {
                    JSONObject jsonObj = datas.get((Integer) keyset[i]);
                    if (!jsonObj.optString("type").equals("1")) {
                        try {
                            if (dataType == null) {
                                dataType = jsonObj.optString("datatype");
                            }
                            // Writes the row's list position into the display row itself, which
                            // changes the object held in datas.
                            jsonObj.put("index", keyset[i]);
                            // Parses the stored full record. A missing or malformed entry throws
                            // here before bill_type is chosen, and the row is still added to
                            // checkedDatas afterwards.
                            new JSONObject(trueData.get(jsonObj.getString("pk")));
                            switch (dataType) {
                                case "gather":
                                    bill_type = "应付报账单";
                                    billtypepk = BillTypeUtils.getBillTypePk(context.appContext, "应付单");
                                    break;
                                case "pay":
                                    bill_type = "付款单";
                                    billtypepk = BillTypeUtils.getBillTypePk(context.appContext, bill_type);
                                    break;
                                case "buy":
                                    bill_type = "收款单";
                                    billtypepk = BillTypeUtils.getBillTypePk(context.appContext, bill_type);
                                    break;
                                case "sale":
                                    break;
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        checkedDatas.add(jsonObj.toString());
                    }
                }
            }
            // 选择单据类型
            context.billType = BillTypeUtils.showBillTypeLayer(context, checkedTemp, datasForReimburse, context.checkedDatas, new BillTypeUtils.CallbackDialog() {
                @Override
                public void doCallBack() {
                    setCheckedMode(false);
                }

            }, 0, 1, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 0 carries, under "success", a JSON array of the records already submitted.
        // They are removed locally without reloading. Result code 1 triggers a full reload from
        // the first page. A screen left with Back also returns 0, without data, and changes nothing.
        if (resultCode == 0 && data != null && data.hasExtra("success")) {
            try {
                // 标识为已经被报销删除
                JSONArray jsonArray = new JSONArray(data.getStringExtra("success"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = (JSONObject) jsonArray.get(i);
                    for (int j = 0; j < datas.size(); j++) {
                        JSONObject removeData = datas.get(j);
                        // A row without type is counted as a header. When two headers sit next to
                        // each other, the earlier one has no records left and is removed from both
                        // lists; j is stepped back so that the loop's increment lands on the next
                        // row after the removed header.
                        if (removeData.optString("type", "1").equals("1")) {
                            if (j > 0 && datas.get(j - 1).optString("type", "1").equals("1")) {
                                datas.remove(j - 1);
                                datasForReimburse.remove(j - 1);
                                j--;
                            }
                            continue;
                        }

                        // Example with rows [H1, r1, H2, r2] and success [r1, r2]. The first pass
                        // removes r1, leaving [H1, H2, r2]. The second pass drops the now empty H1
                        // when it reaches H2, then removes r2, leaving [H2].
                        if (removeData.optString("pk").equals(json.optString("pk"))) {//移除已报账的数据
                            datas.remove(j);
                            datasForReimburse.remove(j);
                            break;
                        }
                    }
                }
                // Positions shifted during the removals, so groups and selection flags are rebuilt
                // from the remaining rows.
                resetDatas(datas);
                setCheckedMode(false);// 刷新界面
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (resultCode == 1) {
            // Result code 1 starts over: with lastDate null, the next response clears and refills
            // every collection.
            datas.clear();
            clearChecked();
            lastDate = null;
            getDetailData(null);
            submit_area.setVisibility(View.GONE);
        }
    }

    /**
     * 根据列表重建分组和选中记录
     */
    private void resetDatas(ArrayList<JSONObject> list) {
        // Rebuilds datasGroup by walking rows in order: each header opens a new group and each
        // following record joins it. It also marks every position, headers included, as unselected
        // and empties the bill kind counts. Records that appear before any header go into a list
        // that no key refers to.
        datasGroup.clear();
        checkedTemp.clear();
        ArrayList<Integer> group = new ArrayList<Integer>();//组
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            checkedTemp.put(i, -1);
            if (list.get(i).optString("type", "").equals("1")) {
                index = i;
                group = new ArrayList<Integer>();
                datasGroup.put(index, group);
            } else {
                group.add(i);
            }
        }
        bill_type_selected.clear();
    }

    /**
     * 删除操作
     *
     * @param position
     */
    private void delete(final int position) {
        // Asks the server to delete one record. The parameter key and the endpoint both depend on
        // the record's datatype, and the category is sent along with them. Nothing changes locally
        // until the server answers with code "0".
        JSONObject request = new JSONObject();
        String url = null;
        try {
            String dataType = datas.get(position).getString("datatype");
            request.put(NodesUtils.getDeleteParamKeyByType(dataType),
                    datas.get(position).getString("pk"));

            request.put("category", datas.get(position).getString("category"));

            url = NodesUtils.getDeleteActionByType(dataType);
            VolleyUtil.getInstance().post(getActivity(), url, request,
                    new ResponseJsonListener() {

                        @Override
                        public void onResponse(JSONObject json) {
                            try {
                                if (json.getString("code").equals("0")) {
                                    // The record row is removed from both parallel lists first,
                                    // using the position captured when the delete was started.
                                    // removeDataGroup may then remove its header as well.
                                    JSONObject removed = datas.remove(position);
                                    datasForReimburse.remove(position);
                                    removeDataGroup(position);
                                    removeCheckedTemp(position);
                                    com.nc.rac.utils.T.showShort(getActivity(), "删除成功");
                                    // 删除对应的影像条码
                                    // The display row holds neither field; the whole record does.
                                    JSONObject record = new JSONObject(trueData.get(removed.optString("pk")));
                                    if (record.optString("imageSystemType").equalsIgnoreCase("siit")) {
                                        DetailByTagEvent tagevent = new DetailByTagEvent((CoreActivity) getActivity());
                                        tagevent.deleteSiitBarcode(record.optString("filepath"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onErrorResponse(VolleyError e) {
                            com.nc.rac.utils.T.showShort(getActivity(), "删除失败");

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从选择列表中移除
     *
     * @param position
     */
    private void removeCheckedTemp(int position) {
        // Resets the selection map for the current size of datas with every position unselected.
        // That reset turns the selection-mode check on the last line into a switch back to normal
        // mode.
        checkedTemp.clear();
        for (int i = 0; i < datas.size(); i++) {
            checkedTemp.put(i, -1);
        }
        setCheckedMode(checkedTemp.containsValue(1));
    }

    /**
     * 从分组中移除，分组为空时连同日期行一起移除
     *
     * @param position
     */
    private void removeDataGroup(Integer position) {
        // Finds the group whose record list contains the position and shrinks that list by one
        // entry. When the list becomes empty, the header row above it is removed from both
        // parallel lists and its key is dropped from datasGroup.
        Set<Integer> set = datasGroup.keySet();
        int removeKey = -1;
        for (Integer i : set) {
            ArrayList<Integer> al = datasGroup.get(i);
            if (al != null && al.size() > 0 && al.contains(position)) {
                // Removes the list's last entry rather than the deleted position, so only the
                // list's size follows the number of records still under the date.
                al.remove(al.size() - 1);
                if (al.size() == 0) {
                    datas.remove((int) i);
                    datasForReimburse.remove((int) i);
                    removeCheckedTemp(i);
                    setCheckedMode(checkedTemp.containsValue(1));
                    removeKey = i;
                }
                // One group holds the position; the calls above may rebuild datasGroup.
                break;
            }

        }
        // removeKey stays -1 when no group became empty, and removing key -1 then changes nothing.
        datasGroup.remove(removeKey);
    }

    /**
     * 获取所有消费记事信息
     *
     * @param selectDate
     */
    public void getDetailData(String selectDate) {
        // Shows the progress indicator by default. With a null selectDate this loads the page
        // after lastDate, or the first page when lastDate is null.
        getDetailData(selectDate, true);
    }


    /**
     * Without selectDate it posts to getNodesByDate, sending date = lastDate only when a cursor
     * exists. With selectDate it posts to getNodesBetweenDate, sending presentDate = lastDate and
     * selectDate, to fetch the range down to the picked day. The response fills all parallel
     * collections and moves lastDate to the oldest date key it contains.
     */
    public void getDetailData(String selectDate, boolean isShow) {
        // The page this request asks for: null is a fresh first page.
        final String requestDate = lastDate;
        JSONObject request = new JSONObject();
        String url = "/node/getNodesByDate";
        try {
            if (TextUtils.isEmpty(selectDate)) {//获取单据全部数据
                if (!TextUtils.isEmpty(lastDate)) {
                    request.put("date", lastDate);
                }
            } else {//获取当前日期和选中日期之间的数据
                request.put("presentDate", lastDate);
                request.put("selectDate", selectDate);
                url = "/node/getNodesBetweenDate";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyUtil.getInstance().post(getActivity(), isShow, url, request,
                new ResponseJsonListener() {

                    @Override
                    public void onResponse(JSONObject json) {
                        Log.e("by date result", json.toString());
                        // Both the pull-refresh spinner and the load-more footer are stopped for
                        // every response, whether or not it is accepted.
                        mLayout.setRefreshing(false);
                        mMenuListView.stopLoadMore();
                        if (datas == null) {
                            datas = new ArrayList<JSONObject>();
                        }
                        try {
                            String code = json.getString("code");
                            // A page asked for before a reload or another page came in is
                            // already outdated.
                            if (code.equals("0") && (requestDate == null || requestDate.equals(lastDate))) {
                                // A fresh first page clears all parallel collections together. A
                                // load-more response instead appends to what is already there.
                                if (requestDate == null) {
                                    datas.clear();
                                    checkedTemp.clear();
                                    datasGroup.clear();
                                    datasForReimburse.clear();
                                    trueData.clear();
                                }
                                JSONObject jsonObj = json.getJSONObject("content");
                                // An empty content object means there is nothing older, so
                                // load-more is switched off. A fresh first page with no content
                                // also leaves the cleared lists without a notifyDataSetChanged
                                // call.
                                if (jsonObj.length() == 0) {
                                    mMenuListView.setPullLoadEnable(false);
                                } else {
                                    Iterator<String> resKeys = jsonObj.keys();
                                    ArrayList<String> resKeysOrder = new ArrayList<String>();
                                    while (resKeys.hasNext()) {
                                        resKeysOrder.add(resKeys.next());
                                    }
                                    // Keys are yyyy-MM-dd strings, so sorting them as text puts
                                    // them in chronological order. The loop below walks from the
                                    // end to list the newest day first.
                                    Collections.sort(resKeysOrder);
                                    // New rows are appended after the existing ones, so index
                                    // starts at the current size and follows every add: a header
                                    // at index n, then its records at n+1, n+2 and so on.
                                    int index = datas.size();
                                    // 按日期从新到旧添加
                                    for (int i = resKeysOrder.size() - 1; i >= 0; i--) {
                                        // lastDate is set before the empty-day check, so after the
                                        // loop it holds the oldest key even if that day had no
                                        // records. For keys D1 < D2 < D3, the loop visits D3, D2,
                                        // D1 and leaves lastDate = D1 for the next page.
                                        lastDate = resKeysOrder.get(i);
                                        JSONArray res = jsonObj.getJSONArray(lastDate);
                                        if (res.length() == 0) {
                                            continue;
                                        }
                                        // Header row. The same object goes into both parallel
                                        // lists.
                                        JSONObject data = new JSONObject();
                                        data.put("date", lastDate);
                                        data.put("type", "1");
                                        datas.add(data);//记录显示
                                        datasForReimburse.add(data);//记录报账
                                        checkedTemp.put(datas.size() - 1, -1);
                                        ArrayList<Integer> group = new ArrayList<Integer>();//组
                                        datasGroup.put(index, group);
                                        index++;
                                        for (int i1 = 0; i1 < res.length(); i1++) {
                                            JSONObject resJson = res.getJSONObject(i1);
                                            data = new JSONObject();
                                            data.put("type", "2");
                                            data.put("pk", resJson.getString("pk").toString());
                                            data.put("category", resJson.optString("category").toString());
                                            // Normalizes filepath to a string, so a JSON null or
                                            // missing value becomes "". The adapter's attachment
                                            // icon and delete both read this field.
                                            resJson.put("filepath", resJson.isNull("filepath") ? "" : resJson.optString("filepath", ""));
                                            // The full record gets datatype and a common date
                                            // field before it is stored in trueData, so later
                                            // readers do not need each kind's own date key.
                                            resJson.put("datatype", resJson.get("type").toString());
                                            trueData.put(resJson.getString("pk"),
                                                    resJson.toString());
                                            data.put("datatype", resJson.get("type").toString());
                                            data.put("info", resJson.optString("tagContent", ""));//标签
                                            // Builds display fields for each kind: name is the
                                            // label shown, target the second line, dateStr a
                                            // kind-specific detail, and money the amount. Kinds
                                            // outside this switch get only the common fields, and
                                            // the adapter's read of target then throws, which
                                            // stops that row's drawing.
                                            switch (resJson.optString("type")) {
                                                case "travel":
                                                    data.put("name", resJson.optString("travelWay"));
                                                    data.put("travelWay", resJson.optString("travelWay"));
                                                    data.put("date", resJson.optString("travelDate"));
                                                    resJson.put("date", resJson.get("travelDate").toString());
                                                    data.put("dateStr", resJson.optString("travelDate"));
                                                    data.put("target", resJson
                                                            .optString("fromCity")
                                                            + " - "
                                                            + resJson
                                                            .optString("toCity"));
                                                    data.put("money", resJson.optString("money"));
                                                    break;
                                                case "eating":
                                                    data.put("name", "餐饮");
                                                    data.put("date", resJson.get("eatingDate").toString());
                                                    resJson.put("date", resJson.get("eatingDate").toString());
                                                    data.put("dateStr", resJson.get("eatingDate").toString());
                                                    data.put("target",
                                                            (TextUtils.isEmpty(resJson
                                                                    .get("company")
                                                                    .toString())) ? "无描述内容"
                                                                    : resJson.get("company")
                                                                    .toString());
                                                    data.put("money", resJson.get("money"));
                                                    break;
                                                case "gather":
                                                    data.put("name", "采购");
                                                    data.put("date", resJson.get("gatherDate").toString());
                                                    resJson.put("date", resJson.get("gatherDate").toString());
                                                    // For gather and sale, dateStr shows price per
                                                    // quantity and unit. optDouble turns numbers into
                                                    // doubles, so unitprice 12.5 and number 2 with no
                                                    // unit give "12.5 / 2.0 个".
                                                    data.put("dateStr", resJson.optDouble("unitprice", 0)
                                                            + " / "
                                                            + resJson
                                                            .optDouble("number", 1)
                                                            + " "
                                                            + resJson.optString(
                                                            "unit", "个"));
                                                    data.put("target", resJson.getString("materiel"));
                                                    data.put("money", resJson.get("money"));
                                                    data.put("payee", resJson.optString("payee", "供应商"));
                                                    data.put("remark", resJson.optDouble("tax", 0));
                                                    break;
                                                case "hotel":
                                                    data.put("name", "住宿");
                                                    data.put("date", resJson.get("startDate").toString());
                                                    resJson.put("date", resJson.get("startDate").toString());
                                                    data.put("dateStr", resJson.get("startDate").toString());
                                                    data.put("target", resJson.getString("city")
                                                            + " - "
                                                            + resJson.getString("hotel"));
                                                    data.put("money", resJson.get("money"));
                                                    break;
                                                case "other":
                                                    data.put("name", "其他");
                                                    data.put("date", resJson.get("otherDate").toString());
                                                    resJson.put("date", resJson.get("otherDate").toString());
                                                    data.put("dateStr", resJson.get("otherDate").toString());
                                                    data.put("target", "");
                                                    data.put("money", resJson.get("money"));
                                                    break;
                                                case "buy":
                                                    data.put("name", "收款");
                                                    data.put("date", resJson.get("buyDate").toString());
                                                    resJson.put("date", resJson.get("buyDate").toString());
                                                    data.put("dateStr", resJson.get("buyDate").toString());
                                                    data.put("target", resJson.getString("buyWay")
                                                            + " - "
                                                            + resJson.getString("buyee"));
                                                    data.put("money", resJson.get("money"));
                                                    data.put("buyee", resJson.optString("buyee", "付款人"));
                                                    break;
                                                case "pay":
                                                    data.put("name", "付款");
                                                    data.put("date", resJson.get("payDate").toString());
                                                    resJson.put("date", resJson.get("payDate").toString());
                                                    data.put("dateStr", resJson.get("payDate").toString());
                                                    data.put("target", resJson.getString("payWay")
                                                            + " - "
                                                            + resJson.getString("payee"));
                                                    data.put("money", resJson.get("money"));
                                                    data.put("payee", resJson.optString("payee", "收款人"));
                                                    break;
                                                case "communicate":
                                                    data.put("name", "通讯");
                                                    data.put("date", resJson.get("communicateDate").toString());
                                                    resJson.put("date", resJson.get("communicateDate").toString());
                                                    data.put("dateStr", resJson.get("communicateDate").toString());
                                                    data.put("target", resJson.getString("phoneNumber"));
                                                    data.put("money", resJson.get("money"));
                                                    break;
                                                case "sale":
                                                    data.put("name", "销售");
                                                    data.put("date", resJson.get("saleDate").toString());
                                                    resJson.put("date", resJson.get("saleDate").toString());
                                                    data.put("dateStr", resJson.optDouble("unitprice", 0)
                                                            + " / "
                                                            + resJson
                                                            .optDouble("number", 1)
                                                            + " "
                                                            + resJson.optString(
                                                            "unit", "个"));
                                                    data.put("target", resJson.getString("materiel"));
                                                    data.put("money", resJson.get("money"));
                                                    data.put("costomer", resJson.optString("costomer", "客户"));
                                                    data.put("remark", resJson.optDouble("tax", 0));
                                                    break;
                                            }
                                            // The full record goes into datasForReimburse and the
                                            // display row into datas at the same index. The
                                            // record's position joins its header's group.
                                            datasForReimburse.add(resJson);
                                            datas.add(data);// 用于展示的数据
                                            checkedTemp.put(datas.size() - 1, -1);
                                            group.add(index);// 用于展示的数据组
                                            index++;
                                        }
                                    }
                                    detail_list_adapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // On a failed request the spinners stop and lastDate is left untouched, so
                        // a retry asks for the same page.
                        mLayout.setRefreshing(false);
                        mMenuListView.stopLoadMore();
                        Toast.makeText(context, "加载失败", Toast.LENGTH_LONG).show();

                    }
                });
    }

    /**
     * Draws both row kinds from datas with a single item layout, switching sections on and off. It
     * also remembers each position's icon view in list, and getItem returns that view rather than
     * the data.
     */
    class DetailListAdapter extends BaseAdapter {
        Map<Integer, ImageView> list = new HashMap<Integer, ImageView>();

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getViewTypeCount() {

            // Two view types: 0 for records and 1 for date headers. The swipe menu creator in
            // initView picks its menu by this type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            JSONObject json = null;
            int viewType = 0;
            json = datas.get(position);
            try {
                // A row without type makes get throw, which is caught, and the row is then treated
                // as a record.
                if (json.get("type").toString().equals("1")) {
                    viewType = 1;
                }
            } catch (JSONException e) {

            }

            return viewType;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses convertView through its ViewHolder tag. Because one layout serves both types,
            // every bind explicitly sets which section is visible.
            View listItem = convertView;
            try {
                JSONObject json = datas.get(position);
                ViewHolder holder = null;
                if (listItem == null) {
                    holder = new ViewHolder();
                    listItem = getLayoutInflater(null).inflate(
                            R.layout.item_detaillist_919, null);
                    holder.section = (LinearLayout) listItem
                            .findViewById(R.id.item_detaillist_section);
                    holder.normal = (RelativeLayout) listItem
                            .findViewById(R.id.item_detaillist_normal);
                    holder.section_text = (TextView) listItem
                            .findViewById(R.id.item_detaillist_section_text);

                    holder.normal_name = (TextView) listItem
                            .findViewById(R.id.item_detaillist_normal_name);
                    holder.normal_tag = (TextView) listItem
                            .findViewById(R.id.item_detaillist_normal_tag);
                    holder.normal_info = (TextView) listItem
                            .findViewById(R.id.item_detaillist_normal_info);
                    holder.normal_money = (TextView) listItem
                            .findViewById(R.id.item_detaillist_normal_money);
                    holder.section_img = (ImageView) listItem
                            .findViewById(R.id.item_detaillist_section_img);
                    holder.normal_img = (ImageView) listItem
                            .findViewById(R.id.item_detaillist_normal_img);
                    holder.normal_attachments = (ImageView) listItem
                            .findViewById(R.id.item_detaillist_normal_attachments);
                    listItem.setTag(holder);
                } else {
                    holder = (ViewHolder) listItem.getTag();
                }
                if (json.get("type").toString().equals("1")) {
                    holder.section.setVisibility(View.VISIBLE);
                    holder.normal.setVisibility(View.GONE);
                    String strDate = json.get("date").toString();

                    try {
                        // Adds the weekday name to the header date. If the date cannot be parsed,
                        // the plain date is shown.
                        strDate += " " + getWeekOfDate(strDate);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    holder.section_text.setText(strDate);
                } else {
                    holder.section.setVisibility(View.GONE);
                    holder.normal.setVisibility(View.VISIBLE);
                    holder.normal_name.setText(json.get("name").toString());

                    // Shows the tag text on a blue background only when info is non-empty.
                    // Otherwise the tag area is cleared and made transparent, so a reused view
                    // does not keep an old tag.
                    if (TextUtils.isEmpty((json.optString("info", "")))
                            || json.isNull("info")) {
                        holder.normal_tag.setText("");
                        holder.normal_tag.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        holder.normal_tag.setText(json.optString("info"));
                        holder.normal_tag.setBackgroundResource(R.drawable.tag_normal_blue);
                    }

                    //有图片的显示附件图标标识

                    JSONObject jObj = new JSONObject(trueData.get(json.optString("pk")));
                    if (jObj.isNull("filepath") || TextUtils.isEmpty(jObj.optString("filepath", ""))) {
                        holder.normal_attachments.setVisibility(View.INVISIBLE);
                    } else {
                        holder.normal_attachments.setVisibility(View.VISIBLE);
                        holder.normal_attachments.setImageResource(R.drawable.detail_attachments);
                    }


                    holder.normal_info.setText(json.get("target").toString());

                    holder.normal_money.setText(MoneyFormatUtils.formatMoney(json.optDouble("money")));

                    int iconId = getIconId(jObj);

                    // In selection mode, selected records show the selected mark in place of their
                    // kind icon. Outside it, the kind icon is always shown.
                    if (checkedMode) {
                        if (checkedTemp.get(position) == 1) {
                            holder.normal_img.setImageResource(R.drawable.detail_selected);
                        } else {
                            holder.normal_img.setImageResource(iconId);
                        }
                    } else {
                        holder.normal_img.setImageResource(iconId);
                    }
                    holder.normal_img.setClickable(true);
                    // Tapping the icon toggles selection directly, even outside selection mode,
                    // the same way a long press does.
                    holder.normal_img.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            selectAnim(v, position);
                            checkDetailItem(position);
                        }
                    });
                }
                // Remembers the icon view for this position, which getItem returns. For header
                // rows it stores the hidden icon view of the reused layout.
                list.put(position, holder.normal_img);
            } catch (JSONException e) {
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
     * Single switch for selection mode. Entering it disables swiping and shows the submit bar with
     * fresh totals. Leaving it hides the bar and calls resetDatas, which clears every selection
     * and bill kind count. The list is redrawn in both cases.
     */
    public void setCheckedMode(boolean b) {
        mMenuListView.setEnableSwipe(!b);
        if (b) {//显示提交区域
            submit_area.setVisibility(View.VISIBLE);
            setSubmitInfo();
        } else {
            submit_area.setVisibility(View.GONE);
            resetDatas(datas);
        }
        this.checkedMode = b;
        detail_list_adapter.notifyDataSetChanged();
    }

    /**
     * 更新已选择条数和总金额
     */
    private void setSubmitInfo() {
        // Counts selected record rows and adds up their money. optDouble reads numeric or
        // numeric-string values, and the string fallback is parsed first as the default. For rows
        // with money 12.5 and "30", the bar reads 2 items and 42.5 after formatting.
        int num = 0;
        double money = 0;
        if (checkedTemp != null) {
            for (Map.Entry<Integer, Integer> entry : checkedTemp.entrySet()) {
                JSONObject json = datas.get(entry.getKey());
                if (!json.optString("type").equals("1") && entry.getValue() == 1) {
                    num++;
                    money += json.optDouble("money", Double.valueOf(json.optString("money", "0")));
                }
            }
        }
        submit_info.setText("已选择" + num + "条　总金额：" + MoneyFormatUtils.formatMoney(money));
    }

    /**
     * Marks everything unselected, then leaves selection mode; setCheckedMode(false) rebuilds the
     * flags through resetDatas as well.
     */
    public void clearChecked() {
        if (checkedTemp != null) {
            Set<Integer> set = checkedTemp.keySet();
            for (Integer i : set) {
                checkedTemp.put(i, -1);
            }
        }
        setCheckedMode(false);
    }

    /**
     * Load-more passes no selectDate, so the request continues from lastDate, the oldest day
     * already shown.
     */
    @Override
    public void onLoadMore() {
        getDetailData(null);
    }

    /**
     * Toggles a whole date group at once. b ends up true only when every record in the group is
     * selected, which is also the case for an empty group. In that case all records are
     * deselected; otherwise all of them are selected. Example: group [5, 6] with only 5 selected
     * gives b false, so the header and both records become 1.
     */
    public void checkDetailGroup(int position) {
        ArrayList<Integer> group = datasGroup.get(position);
        boolean b = true;
        for (int i = 0; i < group.size(); i++) {
            if (b && checkedTemp.get(group.get(i)) == 1) {
                b = true;
            } else {
                b = false;
            }
        }

        checkedTemp.put(position, b ? -1 : 1);
        for (int i = 0; i < group.size(); i++) {
            checkedTemp.put(group.get(i), b ? -1 : 1);
            // Passes b so each record's bill kind count goes down when deselecting and up when
            // selecting.
            selectSameType(group.get(i), b);
        }

        setCheckedMode(checkedTemp.containsValue(1));
        // Warns when the selection now spans more than one bill kind.
        checkBillTypeSize();
    }

    public void checkDetailItem(int position) {
        // b is the state before the toggle, so true means this tap deselects the record.
        // selectSameType receives it to decrease or increase that record's bill kind count.
        boolean b = checkedTemp.get(position) == 1;
        if (b) {
            checkedTemp.put(position, -1);
        } else {
            checkedTemp.put(position, 1);
        }
        selectSameType(position, b);

        // Finds the header above this record and whether all of its records are now selected. The
        // header's flag follows that result, so a group becomes fully checked once its last record
        // is picked.
        HashMap<Integer, Integer> res = containPosition(position, datasGroup);
        if (res.get(res.keySet().toArray()[0]) == -1) {
            checkedTemp.put((Integer) res.keySet().toArray()[0], -1);
            // Both branches enter selection mode so the submit totals are refreshed. The check
            // below then leaves the mode again when nothing at all is selected.
            setCheckedMode(true);
        } else {
            checkedTemp.put((Integer) res.keySet().toArray()[0], 1);
            setCheckedMode(true);
        }

        if (checkedTemp.containsValue(1) && !checkedMode) {
            setCheckedMode(true);
        } else if (!checkedTemp.containsValue(1) && checkedMode) {
            setCheckedMode(false);
        }
        checkBillTypeSize();
    }

    /**
     * 统计选中记事对应的单据种类
     *
     * @param b 为true时表示取消选中
     */
    public void selectSameType(int i, boolean b) {
        // Maps the record's stored kind to the bill it would produce: gather, pay, buy and sale
        // each get their own bill name, and every other kind falls under 报账单. It then adjusts the
        // count for that bill name.
        try {
            JSONObject obj = new JSONObject(
                    trueData.get(datas.get(i).optString("pk")));
            String dataType = obj.optString("type");
            String billTpye = "报账单";
            switch (dataType) {
                case "gather":
                    billTpye = "应付单";
                    break;
                case "pay":
                    billTpye = "付款单";
                    break;
                case "buy":
                    billTpye = "收款单";
                    break;
                case "sale":
                    billTpye = "应收单";
                    break;
                default:
                    billTpye = "报账单";
                    break;
            }
            // A count that falls to zero or below removes the key, so the key set lists only bill
            // kinds that still have selected records. A kind not yet present always starts at 1,
            // whatever b is.
            if (bill_type_selected.containsKey(billTpye)) {
                bill_type_selected.put(billTpye,
                        bill_type_selected.get(billTpye) + (b ? -1 : 1));
                if (bill_type_selected.get(billTpye) <= 0) {
                    bill_type_selected.remove(billTpye);
                }
            } else {
                bill_type_selected.put(billTpye, 1);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns how many different bill kinds are selected and shows a toast when there is more than
     * one. For example, one eating and one pay record selected gives 报账单 and 付款单, so size 2 and a
     * warning.
     */
    public int checkBillTypeSize() {
        int size = 0;
        try {
            size = bill_type_selected.keySet().size();
        } catch (Exception e) {

        }
        if (size > 1) {
            Toast.makeText(context, "您选择的记事种类将生成" + size + "种不同单据",
                    Toast.LENGTH_LONG).show();
        }
        return size;
    }

    /**
     * Returns a one-entry map from the header position of the group that contains the position to
     * 1 when every record in that group is selected, or -1 otherwise. When no group contains the
     * position, the key is -1.
     */
    public HashMap<Integer, Integer> containPosition(int position, HashMap<Integer, ArrayList<Integer>> datasGroup) {
        HashMap<Integer, Integer> resMap = new HashMap<Integer, Integer>();
        Set<Integer> dataSet = datasGroup.keySet();
        int groupPosition = -1;
        int res = -1;
        for (Integer i : dataSet) {
            ArrayList<Integer> data = datasGroup.get(i);
            if (data.contains(position)) {
                groupPosition = i;
                int size = 0;
                for (int ii = 0; ii < data.size(); ii++) {
                    if (checkedTemp.get(data.get(ii)) == 1) {
                        size++;
                    }
                }
                // The size > 0 test keeps an empty group from counting as fully selected.
                if (size == data.size() && size > 0) {
                    res = 1;
                }
            }
        }

        resMap.put(groupPosition, res);

        return resMap;
    }

    /**
     * 时间筛选
     *
     * @param d
     */

    public void getDataByDate(Date d) {
        // Compares the picked date with lastDate, the oldest day already loaded. An older date
        // leaves selection mode and fetches the range between them. A date inside the loaded range
        // only gets a toast, saying whether the app-wide "events" map lists that day as having
        // records.
        try {
            if (d.getTime() < context.dateFormat.parse(lastDate).getTime()) {
                setCheckedMode(false);
                getDetailData(context.dateFormat.format(d));//获取指定时间前的所有单据
            } else {//最近时期中单据
                Iterator<Date> it;
                HashMap<String, Date> events = (HashMap<String, Date>) context.appContext.vars.get("events");
                boolean b = false;
                if (events != null) {
                    Collection<Date> values = events.values();
                    it = values.iterator();
                    while (it.hasNext()) {
                        try {
                            // Compares formatted yyyy-MM-dd strings, so the time of day in the
                            // stored dates does not matter.
                            if (dateFormat.format(it.next()).equals(dateFormat.format(d))) {
                                b = true;
                            }
                        } catch (Exception e) {
                            if (!b) {
                                b = false;
                            }
                        }
                    }
                }
                if (b) {
                    ToastUtil.showToast(getActivity(), "您选择的日期已经在列表中");
                } else {
                    ToastUtil.showToast(getActivity(), "您选择的日期没有记账记录");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and subtracting 1 indexes
     * weekDays directly. A Saturday gives 7 - 1 = 6, which is 星期六.
     */
    private String getWeekOfDate(String strDate) throws ParseException {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date date = df.parse(strDate);

        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
                "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;

        return weekDays[w];
    }

    /**
     * @param event
     */
    @Subscribe
    public void onEventMainThread(Event event) {
        // A bill change reloads the first page without the progress indicator: load-more is
        // re-enabled and the cursor is reset, as in pull-to-refresh.
        if (event instanceof ChangeBillEvent) {//切换事件
            mMenuListView.setPullLoadEnable(true);
            lastDate = null;
            getDetailData(null, false);
        }
        if (event instanceof TagManagerEvent) {//日历标签
            int id = event.getId();
            TagManagerEvent event1 = (TagManagerEvent) event;
            // Id 5 carries a map whose values are the dates that have records. The calendar is
            // re-initialized over the same ten-years-back to ten-years-ahead range as
            // initCalendar, with today selected, those days highlighted and single selection.
            if (id == 5) {
                try {
                    if (mCalendar != null) {
                        HashMap<String, Date> dateEvents = (HashMap<String, Date>) event.getObject();
                        final Calendar nextYear = Calendar.getInstance();
                        nextYear.add(Calendar.YEAR, 10);

                        final Calendar lastYear = Calendar.getInstance();
                        lastYear.add(Calendar.YEAR, -10);

                        final Calendar today = Calendar.getInstance();
                        today.add(Calendar.DAY_OF_MONTH, 3);
                        today.add(Calendar.DAY_OF_MONTH, 5);

                        mCalendar.init(lastYear.getTime(),
                                nextYear.getTime())
                                .withSelectedDate(new Date())
                                .withHighlightedDates(dateEvents.values())
                                .inMode(CalendarPickerView.SelectionMode.SINGLE);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Back closes an open calendar first; otherwise, in selection mode, it clears the selection.
     * Returns false when the key was handled here and true when the fragment did nothing with it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (calendarPop != null && calendarPop.isShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
            calendarPop.dismiss();
        } else if (checkedMode && keyCode == KeyEvent.KEYCODE_BACK) {
            clearChecked();
            submit_area.setVisibility(View.GONE);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 动画
     */

    RelativeLayout animBg;
    /**
     * Target view whose position marks where flying icons end.
     */
    View animFinish;

    /**
     * Moves the icon copy from its current spot to animFinish along the curve from BezierEvaluator
     * while fading it out. Both animations run together for 300 ms, and at the end the copy is
     * hidden and removed from animBg.
     */
    public void createAnim(final ImageView animView) {
        PointF startPointF = new PointF();
        startPointF.x = animView.getX();
        startPointF.y = animView.getY();

        PointF endPointF = new PointF();
        endPointF.x = animFinish.getX();
        endPointF.y = animFinish.getY();

        ValueAnimator valueAnimator = ValueAnimator.ofObject(
                new BezierEvaluator(), startPointF, endPointF);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(animView,
                "alpha", 1.0f, 0.0f);

        valueAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        PointF pointF = (PointF) animation.getAnimatedValue();
                        animView.setX(pointF.x);
                        animView.setY(pointF.y);
                    }
                });

        AnimatorSet animation = new AnimatorSet();
        animation.playTogether(valueAnimator, alphaAnimator);
        animation.setDuration(300);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animView.setVisibility(View.GONE);
                animBg.removeView(animView);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animation.start();
    }


    /**
     * Runs only when the row is currently unselected, and callers invoke it before checkDetailItem
     * toggles the row, so the icon flies only when a record is being selected. A 36 dp copy of the
     * kind icon starts at the tapped view's screen position, raised by 44 dp.
     */
    public void selectAnim(View v, final int position) {

        if (checkedTemp.get(position) == -1) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);

            final ImageView animView = new ImageView(context);
            animBg.addView(animView);

            ViewGroup.LayoutParams layoutParams = animView.getLayoutParams();
            layoutParams.width = CalculateUtils.dp2px(context, 36);
            layoutParams.height = CalculateUtils.dp2px(context, 36);
            animView.setLayoutParams(layoutParams);
            animView.setX(location[0]);
            animView.setY(location[1]
                    - CalculateUtils.dp2px(context, 44));

            // Uses the display row, which holds datatype and, for travel, travelWay, so getIconId
            // can choose the transport icon.
            int iconId = getIconId(datas.get(position));

            animView.setImageResource(iconId);
            createAnim(animView);
        }
    }

    /**
     * 根据不同类型获取对应图标
     *
     * @param value
     * @return
     */
    private int getIconId(JSONObject value) {
        // Chooses the icon by datatype, falling back to type. Travel rows are further split by
        // travel mode, with a generic travel icon for any other mode. A kind outside the list
        // returns 0.
        int iconId = 0;
        switch (value.optString("datatype", value.optString("type", ""))) {
            case "travel":
                switch (value.optString("travelWay")) {
                    case "飞机":
                        iconId = R.drawable.travel_feiji;
                        break;
                    case "轮船":
                        iconId = R.drawable.travel_lunchuan;
                        break;
                    case "火车":
                        iconId = R.drawable.travel_huoche;
                        break;

                    case "长途巴士":
                        iconId = R.drawable.travel_changtubashi;
                        break;

                    case "公共交通":
                        iconId = R.drawable.travel_gongongjiaotong;
                        break;

                    case "出租车":
                        iconId = R.drawable.travel_dache;
                        break;

                    case "其他":
                        iconId = R.drawable.travel_qita;
                        break;

                    default:
                        iconId = R.drawable.type_icon_travel;
                        break;
                }
                break;
            case "eating":
                iconId = R.drawable.type_icon_eating;
                break;
            case "hotel":
                iconId = R.drawable.type_icon_hotel;
                break;
            case "gather":
                iconId = R.drawable.type_icon_gather;
                break;
            case "pay":
                iconId = R.drawable.type_icon_pay;
                break;
            case "buy":
                iconId = R.drawable.type_icon_buy;
                break;
            case "sale":
                iconId = R.drawable.type_icon_sale;
                break;
            case "communicate":
                iconId = R.drawable.type_icon_communicate;
                break;
            case "other":
                iconId = R.drawable.type_icon_other;
                break;
        }
        return iconId;
    }

    /**
     * Cubic Bezier from start to end. The two control points are the differences (end.x - start.x,
     * 0) and (0, end.y - start.y), not absolute points. For example, start (100, 400) and end
     * (300, 0) give control points (200, 0) and (0, -400). At fraction 0.5 the weights are 0.125,
     * 0.375, 0.375 and 0.125, which yields (125, -100). Fraction 0 returns the start and 1 the
     * end.
     */
    class BezierEvaluator implements TypeEvaluator<PointF> {
        @Override
        public PointF evaluate(float fraction, PointF startValue,
                               PointF endValue) {
            float t = fraction;
            float oneMinusT = 1.0f - t;
            PointF point = new PointF();
            PointF p0 = startValue;
            PointF p1 = new PointF();
            p1.set(endValue.x - startValue.x, 0);
            PointF p2 = new PointF();
            p2.set(0, endValue.y - startValue.y);
            PointF p3 = endValue;

            point.x = oneMinusT * oneMinusT * oneMinusT * (p0.x) + 3
                    * oneMinusT * oneMinusT * t * (p1.x) + 3 * oneMinusT * t
                    * t * (p2.x) + t * t * t * (p3.x);
            point.y = oneMinusT * oneMinusT * oneMinusT * (p0.y) + 3
                    * oneMinusT * oneMinusT * t * (p1.y) + 3 * oneMinusT * t
                    * t * (p2.y) + t * t * t * (p3.y);
            return point;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in initEvent, so a recreated view can register again without a
        // duplicate subscription.
        EventBus.getDefault().unregister(this);
    }
}
