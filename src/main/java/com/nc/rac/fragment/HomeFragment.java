/*
 * Builds the home tab as four icon grids: a nine-entry main grid, a four-entry subset, a single
 * travel-apply entry and a two-entry purchase/sale grid. Each grid is filled from a pair of
 * parallel arrays, one title and one drawable per index, bound to item_deletablegrid cells through
 * SimpleAdapter. A tap's position selects a target activity. Most entries pass a new Intent and a
 * type key to the host's getRefInfo; the travel-apply entry starts its activity directly. initView
 * caches the host as a HomeActivity before any grid is built, because the click handlers call it.
 */
package com.nc.rac.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.galnovex.ybz_bd.utils.CalculateUtils;
import com.nc.rac.R;
import com.nc.rac.activity.BuyActivity;
import com.nc.rac.activity.CommunicateActivity2;
import com.nc.rac.activity.EatingActivity;
import com.nc.rac.activity.GatherActivity;
import com.nc.rac.activity.HomeActivity;
import com.nc.rac.activity.HotelActivity;
import com.nc.rac.activity.OtherActivity;
import com.nc.rac.activity.PayActivity;
import com.nc.rac.activity.SaleActivity;
import com.nc.rac.activity.TravelActivity;
import com.nc.rac.activity.TravelApplyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends Fragment {

    /**
     * Set in initView; every getRefInfo call in the click handlers goes through this reference.
     */
    private HomeActivity mContext;

    private String TAG = getClass().getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with no parent, so the returned view is unattached; the fragment manager adds
        // it to the container.
        View view = inflater.inflate(R.layout.fragment_home, null);
        initView(view);
        return view;
    }

    public void initView(View v) {
        // The host must be a HomeActivity, or this cast fails before any grid is built.
        mContext = (HomeActivity) getActivity();
        initGridView(v);
        initSelfGridView(v);
        initApplyGridView(v);
        initPublicGridView(v);
        // Called after all four grids have been set up.
        mContext.getRefs();
    }

    //初始化自定义模块
    private void initGridView(View view) {
        GridView mContentGridView = (GridView) view.findViewById(R.id.contentListView);
        List<HashMap<String, Object>> dataSourceList = new ArrayList<HashMap<String, Object>>();

        // dataTitles and dataImages are parallel: index i of both forms one cell. The loop is
        // bounded by dataImages.length, so both arrays must keep the same length and order.
        String[] dataTitles = new String[]{
                getString(R.string.travel),
                getString(R.string.hotel),
                getString(R.string.restaurant),
                getString(R.string.shopping),
                getString(R.string.pay),
                getString(R.string.collection),
                getString(R.string.communicate),
                getString(R.string.sale),
                getString(R.string.other)};

        int[] dataImages = new int[]{
                R.drawable.selector_home_jiaotong,
                R.drawable.selector_home_zhusu,
                R.drawable.selector_home_canfei,
                R.drawable.selector_home_caigou,
                R.drawable.selector_home_fukuan,
                R.drawable.selector_home_shoukuan,
                R.drawable.selector_home_communicate,
                R.drawable.selector_home_sale,
                R.drawable.selector_home_other};

        // Each cell becomes one map whose keys match the from array passed to the adapter.
        for (int i = 0; i < dataImages.length; i++) {
            HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
            itemHashMap.put("item_image", dataImages[i]);
            itemHashMap.put("item_text", dataTitles[i]);
            dataSourceList.add(itemHashMap);
        }

        // SimpleAdapter puts each item_image resource id into R.id.img and each item_text string
        // into R.id.name_tv, in list order.
        SimpleAdapter mGridAdapter = new SimpleAdapter(
                getActivity(), dataSourceList,
                R.layout.item_deletablegrid,
                new String[]{"item_image", "item_text"},
                new int[]{R.id.img, R.id.name_tv});


        mContentGridView.setAdapter(mGridAdapter);
        // Sizes the grid from its adapter with CalculateUtils. Among the four grids in this
        // fragment, only this one gets the call.
        CalculateUtils.calculateAbsListViewHeight(mContentGridView, 3, getActivity(), 10);

        mContentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the array order above. For example, a tap on the third cell
                // gives position 2, which builds an EatingActivity intent and hands it to
                // getRefInfo with the key eating.
                switch (position) {
                    case 0:
                        Intent intent0 = new Intent(getActivity(), TravelActivity.class);
                        mContext.getRefInfo("travel",intent0);
                        break;
                    case 1:
                        Intent intent1 = new Intent(getActivity(), HotelActivity.class);
                        mContext.getRefInfo("hotel",intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(getActivity(), EatingActivity.class);
                        mContext.getRefInfo("eating",intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent(getActivity(), GatherActivity.class);//GatherActivity 采购报账
                        mContext.getRefInfo("gather",intent3);
                        break;
                    case 4:
                        Intent intent4 = new Intent(getActivity(), PayActivity.class);
                        mContext.getRefInfo("pay",intent4);
                        break;
                    // The shopping cell (index 3) leads to GatherActivity with key gather, and the
                    // collection cell (index 5) leads to BuyActivity with key buy.
                    case 5:
                        Intent intent5 = new Intent(getActivity(), BuyActivity.class);
                        mContext.getRefInfo("buy",intent5);
                        break;
                    case 6:
                        Intent intent6 = new Intent(getActivity(), CommunicateActivity2.class);
                        mContext.getRefInfo("communicate",intent6);
                        break;
                    case 7:
                        Intent intent7 = new Intent(getActivity(), SaleActivity.class);
                        mContext.getRefInfo("sale",intent7);
                        break;
                    case 8:
                        Intent intent8 = new Intent(getActivity(), OtherActivity.class);
                        mContext.getRefInfo("other",intent8);
                        break;
                }
            }
        });
    }

    //初始化自定义模块
    private void initSelfGridView(View view) {
        GridView mContentGridView = (GridView) view.findViewById(R.id.self_grid_view);
        List<HashMap<String, Object>> dataSourceList = new ArrayList<HashMap<String, Object>>();

        // Reuses four of the main grid's titles and icons. Positions are counted from zero again,
        // so communicate is 3 here but 6 in the main grid.
        String[] dataTitles = new String[]{
                getString(R.string.travel),
                getString(R.string.hotel),
                getString(R.string.restaurant),
                getString(R.string.communicate)};

        int[] dataImages = new int[]{
                R.drawable.selector_home_jiaotong,
                R.drawable.selector_home_zhusu,
                R.drawable.selector_home_canfei,
                R.drawable.selector_home_communicate};

        for (int i = 0; i < dataImages.length; i++) {
            HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
            itemHashMap.put("item_image", dataImages[i]);
            itemHashMap.put("item_text", dataTitles[i]);
            dataSourceList.add(itemHashMap);
        }

        SimpleAdapter mGridAdapter = new SimpleAdapter(
                getActivity(), dataSourceList,
                R.layout.item_deletablegrid,
                new String[]{"item_image", "item_text"},
                new int[]{R.id.img, R.id.name_tv});


        // This grid keeps its layout-defined height, since no height calculation is done here.
        mContentGridView.setAdapter(mGridAdapter);

        mContentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The keys and target classes match the main grid's travel, hotel, eating and
                // communicate cases, so either grid opens the same screen for the same entry.
                switch (position) {
                    case 0:
                        Intent intent0 = new Intent(getActivity(), TravelActivity.class);
                        mContext.getRefInfo("travel",intent0);
                        break;
                    case 1:
                        Intent intent1 = new Intent(getActivity(), HotelActivity.class);
                        mContext.getRefInfo("hotel",intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(getActivity(), EatingActivity.class);
                        mContext.getRefInfo("eating",intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent(getActivity(), CommunicateActivity2.class);
                        mContext.getRefInfo("communicate",intent3);
                        break;
                }
            }
        });
    }

    //初始化自定义模块
    private void initApplyGridView(View view) {
        GridView mContentGridView = (GridView) view.findViewById(R.id.apply_grid_view);
        List<HashMap<String, Object>> dataSourceList = new ArrayList<HashMap<String, Object>>();

        // This grid has a single entry, so only position 0 can occur.
        String[] dataTitles = new String[]{
                getString(R.string.travel_apply)};

        int[] dataImages = new int[]{
                R.drawable.selector_home_travel_apply};

        for (int i = 0; i < dataImages.length; i++) {
            HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
            itemHashMap.put("item_image", dataImages[i]);
            itemHashMap.put("item_text", dataTitles[i]);
            dataSourceList.add(itemHashMap);
        }

        SimpleAdapter mGridAdapter = new SimpleAdapter(
                getActivity(), dataSourceList,
                R.layout.item_deletablegrid,
                new String[]{"item_image", "item_text"},
                new int[]{R.id.img, R.id.name_tv});


        mContentGridView.setAdapter(mGridAdapter);

        mContentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the other grids, this entry starts TravelApplyActivity directly and skips
                // getRefInfo.
                switch (position) {
                    case 0:
                        Intent intent0 = new Intent(getActivity(), TravelApplyActivity.class);
                        startActivity(intent0);
                        break;
                }
            }
        });
    }

    //初始化自定义模块
    private void initPublicGridView(View view) {
        GridView mContentGridView = (GridView) view.findViewById(R.id.public_grid_view);
        List<HashMap<String, Object>> dataSourceList = new ArrayList<HashMap<String, Object>>();

        // These titles are literal strings rather than string resources; each must stay paired
        // with the drawable at the same index below.
        String[] dataTitles = new String[]{
                "进货采购",
                "销售货物"};

        int[] dataImages = new int[]{
                R.drawable.selector_home_caigou,
                R.drawable.selector_home_sale};

        for (int i = 0; i < dataImages.length; i++) {
            HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
            itemHashMap.put("item_image", dataImages[i]);
            itemHashMap.put("item_text", dataTitles[i]);
            dataSourceList.add(itemHashMap);
        }

        SimpleAdapter mGridAdapter = new SimpleAdapter(
                getActivity(), dataSourceList,
                R.layout.item_deletablegrid,
                new String[]{"item_image", "item_text"},
                new int[]{R.id.img, R.id.name_tv});


        mContentGridView.setAdapter(mGridAdapter);

        mContentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 uses the gather key and position 1 uses the sale key, the same as
                // main grid indices 3 and 7.
                switch (position) {
                    case 0:
                        Intent intent0 = new Intent(getActivity(), GatherActivity.class);
                        mContext.getRefInfo("gather",intent0);
                        break;
                    case 1:
                        Intent intent1 = new Intent(getActivity(), SaleActivity.class);
                        mContext.getRefInfo("sale",intent1);
                        break;
                }
            }
        });
    }

}
