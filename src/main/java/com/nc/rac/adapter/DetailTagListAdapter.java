/*
 * Renders one card per tag, each with its own swipeable nested list of nodes, and routes the
 * card's actions to DetailByTagEvent and BillTypeUtils. Tapping a nested row toggles its check
 * flag. Swiping a row offers delete for that node, or an expense claim with only that node
 * selected. The expense button claims the checked nodes, or all of them when none is checked, and
 * the more menu deletes the checked nodes or the whole tag. Deletions change the local lists only
 * after the request succeeds. The Context must be a CoreActivity, because it is cast to one.
 */
package com.nc.rac.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.nc.rac.R;
import com.nc.rac.activity.CoreActivity;
import com.nc.rac.busizness.DetailByTagEvent;
import com.nc.rac.pojo.BaseNode;
import com.nc.rac.pojo.NodeTag;
import com.nc.rac.utils.BillTypeUtils;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.view.ViewUtils;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenu;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenuCreator;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenuItem;
import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenuListView;
import com.galnovex.ybz_bd.view.popupwindow.MenuPopupWindow2;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailTagListAdapter extends BaseAdapter {

    /**
     * Tag for the log line written when a swipe-menu item is clicked.
     */
    private String TAG = this.getClass().getSimpleName();
    private Context mContext;
    private List<NodeTag> mList;
    /**
     * One event object per adapter, shared by every card; it sends the delete requests and reloads
     * the tag data.
     */
    private DetailByTagEvent mDetailByTagEvent;


    public DetailTagListAdapter(Context context) {
        this.mContext = context;
        mDetailByTagEvent = new DetailByTagEvent((CoreActivity) mContext);
    }

    /**
     * 添加数据
     */

    public void setDataList(List<NodeTag> list) {
        // Keeps the caller's list; the row actions later remove NodeTags from it and edit or
        // remove the BaseNodes inside them in place.
        this.mList = list;
        this.notifyDataSetChanged();

    }


    @Override
    public int getCount() {
        // A null list is replaced by an empty one, so the list shows no cards until setDataList is
        // called.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row has its child views looked up once and stored in its tag; a recycled row reads
        // them back, so the code below must reset every field.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_detailtaglist, null);
            holder.detailtag_tv_title = (TextView) view.findViewById(R.id.detailtag_tv_title);
            holder.detailtag_bt_expense = (TextView) view.findViewById(R.id.detailtag_bt_expense);
            holder.detailtag_bt_more = (TextView) view.findViewById(R.id.detailtag_bt_more);
            holder.detailtag_tv_money = (TextView) view.findViewById(R.id.detailtag_tv_money);
            holder.detailtag_tv_position = (TextView) view.findViewById(R.id.detailtag_tv_position);
            holder.detailTag_position_lin = (LinearLayout) view.findViewById(R.id.detailtag_tv_position_lin);
            holder.detailtag_tv_startdate = (TextView) view.findViewById(R.id.detailtag_tv_startdate);
            holder.detailtag_tv_enddate = (TextView) view.findViewById(R.id.detailtag_tv_enddate);
            holder.detailtag_lv_detail_list = (SwipeMenuListView) view.findViewById(R.id.detailtag_lv_detail_list);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        NodeTag nodeTag = mList.get(position);
        // An empty value empties its field, so a recycled row keeps no text of a previous item.
        if (!TextUtils.isEmpty(nodeTag.getTag())) {
            holder.detailtag_tv_title.setText(nodeTag.getTag());
        } else {
            holder.detailtag_tv_title.setText("");
        }

        // The money text is parsed as a double and shown with exactly two decimals: "12.5" shows
        // as 12.50, "1234.567" as 1234.57, and "0.5" as .50 because the pattern has no required
        // integer digit. Text that is not a number throws NumberFormatException.
        if (!TextUtils.isEmpty(nodeTag.getMoney())) {
            DecimalFormat format = new DecimalFormat("#.00");
            String money = format.format(Double.parseDouble(nodeTag.getMoney()));
            holder.detailtag_tv_money.setText(money);
        } else {
            holder.detailtag_tv_money.setText("");
        }

        // An empty location hides the whole location row instead of blanking its text.
        if (!TextUtils.isEmpty(nodeTag.getLocation())) {
            holder.detailTag_position_lin.setVisibility(View.VISIBLE);
            holder.detailtag_tv_position.setText(nodeTag.getLocation());
        } else {
            holder.detailTag_position_lin.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(nodeTag.getStartDate())) {
            holder.detailtag_tv_startdate.setText(nodeTag.getStartDate());
        } else {
            holder.detailtag_tv_startdate.setText("");
        }

        if (!TextUtils.isEmpty(nodeTag.getEndDate())) {
            holder.detailtag_tv_enddate.setText(nodeTag.getEndDate());
        } else {
            holder.detailtag_tv_enddate.setText("");
        }
        holder.detailtag_lv_detail_list.setPullLoadEnable(false);

        // A new content adapter is built on every getView, including for recycled rows. The
        // listeners below capture this card's node list, adapter and position, so each callback
        // acts on the tag that was shown when the row was bound.
        final List<BaseNode> listBaseNode = nodeTag.getListBaseNode();
        final DetailTagListContentAdapter detailTagListContentAdapter = new DetailTagListContentAdapter(mContext);
        detailTagListContentAdapter.setDataList(nodeTag.getListBaseNode());
        holder.detailtag_lv_detail_list.setAdapter(detailTagListContentAdapter);
        holder.detailtag_lv_detail_list.setMenuCreator(createSwipeMenuCreator());
        holder.detailtag_lv_detail_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the check flag on the shared BaseNode, which the expense button and the
                // more menu read later, then redraws the nested list with the same list.
                BaseNode baseNode = listBaseNode.get(position);
                baseNode.setCheck(!baseNode.isCheck());
                detailTagListContentAdapter.setDataList(listBaseNode);

            }
        });
        //点中左滑菜单触发
        holder.detailtag_lv_detail_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int menuPosition, SwipeMenu menu, int index) {
                Log.e(TAG, menuPosition + " index " + index);
                // The index is the menu item's order in createSwipeMenuCreator: 0 is the first
                // item added (delete) and 1 the second (claim); menuPosition is the swiped node's
                // index in this tag's list.
                switch (index) {
                    //删除
                    case 0:
                        //删除
                        BaseNode tempBaseNode = listBaseNode.get(menuPosition);
                        // The node leaves the local list only after the delete request succeeds;
                        // nothing changes on an error.
                        mDetailByTagEvent.deleteSingleNode(tempBaseNode, new ResponseJsonListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                listBaseNode.remove(menuPosition);

                                // When the deleted node was the tag's last one, the whole card is
                                // removed from the outer list and the outer list is redrawn.
                                if (listBaseNode.size() <= 0) {
                                    mList.remove(position);
                                    notifyDataSetChanged();
                                }

                                detailTagListContentAdapter.setDataList(listBaseNode);
                                // The card's total, dates and places come with the tag's data.
                                mDetailByTagEvent.getDetailTagData();
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        });

                        break;
                    case 1:
                        //报账

                        HashMap<Integer, Integer> isSelectMap = new HashMap<>();
                        NodeTag nodeTag = mList.get(position);
                        List<BaseNode> listBaseNode = nodeTag.getListBaseNode();

                        List<JSONObject> jsonObjects = new ArrayList<>();

                        try {
                            for (int i = 0; i < listBaseNode.size(); i++) {
                                BaseNode baseNode = listBaseNode.get(i);
                                // Each node is serialized with the date-aware Gson below and
                                // parsed again as an org.json object. A parse failure ends the
                                // loop, and the layer is still shown with only the nodes done so
                                // far.
                                String nodeTagJson = getDateJson().toJson(baseNode);
                                JSONObject jsonObject = new JSONObject(nodeTagJson);

                                jsonObjects.add(jsonObject);
                                if (i == menuPosition) {
                                    isSelectMap.put(i, 1);
                                } else {
                                    isSelectMap.put(i, -1);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The map keys are indexes into jsonObjects, because both are filled in
                        // the same loop order.
                        BillTypeUtils.showBillTypeLayer((CoreActivity) mContext, isSelectMap, jsonObjects, new ArrayList<String>(), null, 0, 2, position);

                        break;
                }
            }
        });


        holder.detailtag_bt_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showMorePopupWindow(view, position, detailTagListContentAdapter, holder.detailtag_lv_detail_list);
            }
        });


        holder.detailtag_bt_expense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If any node is checked, checked nodes are marked 1 and the rest -1; if none is
                // checked, every node is marked 1, so a card with nothing checked claims the whole
                // tag. For example, checks on nodes 0 and 2 of three give {0=1, 1=-1, 2=1}, and no
                // checks give all 1s.
                HashMap<Integer, Integer> isSelectMap = new HashMap<>();
                NodeTag nodeTag = mList.get(position);
                List<BaseNode> listBaseNode = nodeTag.getListBaseNode();

                List<JSONObject> jsonObjects = new ArrayList<>();

                boolean isHasSelelct = false;
                try {
                    // This first pass only finds out whether any node is checked, and stops at the
                    // first one.
                    for (int i = 0; i < listBaseNode.size(); i++) {
                        BaseNode baseNode = listBaseNode.get(i);
                        if (baseNode.isCheck()) {
                            isHasSelelct = true;
                            break;
                        }
                    }

                    // Every node's JSON goes into the list whatever its check state; only the map
                    // value tells the layer which nodes are selected.
                    for (int i = 0; i < listBaseNode.size(); i++) {
                        BaseNode baseNode = listBaseNode.get(i);
                        String nodeTagJson = getDateJson().toJson(baseNode);
                        JSONObject jsonObject = new JSONObject(nodeTagJson);

                        if (isHasSelelct) {
                            if (baseNode.isCheck()) {
                                jsonObjects.add(jsonObject);
                                isSelectMap.put(i, 1);
                            } else {
                                jsonObjects.add(jsonObject);
                                isSelectMap.put(i, -1);
                            }
                        } else {
                            jsonObjects.add(jsonObject);
                            isSelectMap.put(i, 1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e("..", isSelectMap.toString() + "   " + jsonObjects.toString());

                BillTypeUtils.showBillTypeLayer((CoreActivity) mContext, isSelectMap, jsonObjects, new ArrayList<String>(), null, 0, 2, position);


            }
        });
        return view;

    }

    /**
     * Built once per row. Items are added delete first and claim second, which fixes the index
     * values 0 and 1 that onMenuItemClick switches on. Both items use ViewUtils.dip2px of 50 for
     * their width and height.
     */
    private SwipeMenuCreator createSwipeMenuCreator() {

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mContext);
                SwipeMenuItem bxItem = new SwipeMenuItem(
                        mContext);
                //设置删除按钮背景颜色
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#e64760")));
                deleteItem.setWidth(ViewUtils.dip2px(mContext, 50));
                deleteItem.setHeight(ViewUtils.dip2px(mContext, 50));
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(13);
                // add to menu
                menu.addMenuItem(deleteItem);
                bxItem.setBackground(new ColorDrawable(Color.parseColor("#47aee6")));
                bxItem.setWidth(ViewUtils.dip2px(mContext, 50));
                bxItem.setHeight(ViewUtils.dip2px(mContext, 50));
                bxItem.setTitleColor(Color.WHITE);
                bxItem.setTitleSize(13);
                bxItem.setTitle("报账");
                menu.addMenuItem(bxItem);
            }
        };

        return creator;
    }

    /**
     * Shows a one-entry menu anchored at the tapped button. Choosing that entry deletes the tag's
     * checked nodes or, when none is checked, every node of the tag; the local lists change only
     * after the request succeeds.
     */
    private void showMorePopupWindow(View view, final int position, final DetailTagListContentAdapter adapter, final SwipeMenuListView detailtag_lv_detail_list) {
        ArrayList<String> list = new ArrayList<>();
        list.add("删除");
        MenuPopupWindow2 menuPopupWindow = new MenuPopupWindow2(mContext, list, 0, 2);

        menuPopupWindow.show(view);
        menuPopupWindow.setPopItemListener(new MenuPopupWindow2.OnPopItemClickListener() {
            @Override
            public void onItemClick(int position2) {
                switch (position2) {
                    case 0:
                        NodeTag nodeTag = mList.get(position);
                        final List<BaseNode> listNode = nodeTag.getListBaseNode();
                        ArrayList<BaseNode> listSelectNode = new ArrayList<BaseNode>();
                        for (BaseNode baseNode : listNode) {
                            if (baseNode.isCheck()) {
                                listSelectNode.add(baseNode);
                            }
                        }

                        // With nothing checked, the tag's whole node list is sent; on success the
                        // card is dropped and tag data is not refetched.
                        if (listSelectNode.size() == 0) {
                            mDetailByTagEvent.deleteNodeByTag(listNode, new ResponseJsonListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    mList.remove(position);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            });
                        } else {

                            mDetailByTagEvent.deleteNodeByTag(listSelectNode, new ResponseJsonListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // Reads the tag again at the captured position and drops the
                                    // checked nodes with an iterator, because removing from a list
                                    // inside a for-each loop would throw
                                    // ConcurrentModificationException.
                                    NodeTag nodeTag = mList.get(position);
                                    List<BaseNode> listNode = nodeTag.getListBaseNode();
                                    Iterator<BaseNode> iterator = listNode.iterator();
                                    while (iterator.hasNext()) {
                                        BaseNode next = iterator.next();
                                        if (next.isCheck()) {
                                            iterator.remove();
                                        }
                                    }
                                    // An emptied tag loses its card; otherwise only the nested
                                    // list is refreshed, and the outer list is redrawn in both
                                    // cases.
                                    if (listNode.size() == 0) {
                                        mList.remove(position);
                                        notifyDataSetChanged();
                                    } else {
                                        adapter.setDataList(listNode);
                                    }
                                    notifyDataSetChanged();
                                    // The card's total, dates and places come with the tag's data.
                                    mDetailByTagEvent.getDetailTagData();
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            });
                        }
                        break;
                }
            }
        });
    }

    /**
     * Builds a new Gson on each call that writes Date fields as epoch-millisecond numbers and
     * reads them back from numbers. A BaseNode's dates therefore reach the JSONObject as longs; a
     * Date one second after the epoch becomes 1000.
     */
    private Gson getDateJson() {

        //序列化
        JsonSerializer<Date> ser = new JsonSerializer<Date>() {
            @Override
            public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {

                return src == null ? null : new JsonPrimitive(src.getTime());
            }
        };
        //反序列化
        JsonDeserializer<Date> deser = new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                return json == null ? null : new Date(json.getAsLong());
            }
        };

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, ser)
                .registerTypeAdapter(Date.class, deser).create();
        return gson;
    }

    /**
     * Holds the card's child views so that recycled rows skip the findViewById calls; the position
     * row is a separate layout so it can be hidden as a whole.
     */
    static class ViewHolder {
        TextView detailtag_tv_title;
        TextView detailtag_bt_expense;
        TextView detailtag_bt_more;
        TextView detailtag_tv_money;
        TextView detailtag_tv_position;
        TextView detailtag_tv_startdate;
        TextView detailtag_tv_enddate;
        SwipeMenuListView detailtag_lv_detail_list;
        LinearLayout detailTag_position_lin;
    }

}
