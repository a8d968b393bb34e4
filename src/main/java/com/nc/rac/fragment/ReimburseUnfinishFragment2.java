/*
 * Shows unfinished bills like ReimburseUnfinishFragment, but hands fetching and row clicks to a
 * ReimburseEvent created per view. The fragment starts a load, and results come back over EventBus
 * as a ReimburseEvent whose payload is a map keyed by Boolean; the list under key true replaces
 * the adapter's list. A ChangeBillEvent triggers a reload.
 */
package com.nc.rac.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nc.rac.R;
import com.nc.rac.activity.CoreActivity;
import com.nc.rac.adapter.ReimburseAdapter;
import com.nc.rac.busizness.ChangeBillEvent;
import com.nc.rac.busizness.Event;
import com.nc.rac.busizness.ReimburseEvent;
import com.galnovex.ybz_bd.view.list.swipemenulist.PullRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//未完成单据的界面fragment
public class ReimburseUnfinishFragment2 extends Fragment {
    private View view;
    private CoreActivity context;
    private ListView mMenuListView;
    private PullRefreshLayout mLayout;
    private List<ReimburseAdapter.BillItem> listitems;
    ReimburseAdapter reimburseAdapter;
    /**
     * Drives network loads and owns the click listener; it is a different object from the event
     * parameter received in onEventMainThread.
     */
    ReimburseEvent event;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =inflater.inflate(R.layout.activity_reimburselist,null);
        context = (CoreActivity) getActivity();
        event=new ReimburseEvent(context);
        initView();
        return view;
    }

    public void initView(){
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

        listitems=new ArrayList<>();
        reimburseAdapter=new ReimburseAdapter(context);
        reimburseAdapter.setList(listitems);
        mMenuListView.setAdapter(reimburseAdapter);
        // The listener is an inner class of this event object and is bound to this adapter.
        mMenuListView.setOnItemClickListener(event.new ReimburseClicker(reimburseAdapter));
        // The initial load asks for page 0; the data arrives later through onEventMainThread
        // rather than as a return value.
        event.getReimburseData(reimburseAdapter,0);
    }

    //下拉刷新的refreshData
    private void refreshData() {
        // Uses the three-argument variant with false; the spinner is cleared at once because the
        // reply arrives later as an event.
        event.getReimburseData(reimburseAdapter,0,false);
        //设置刷新完毕
        mLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        reimburseAdapter.resetButtonList();
        reimburseAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEventMainThread(Event event) {
        if (event instanceof ReimburseEvent) {
            // Here event is the parameter, not the field. The payload is cast unchecked to
            // HashMap<Boolean, List>, and only the list under key true is applied; a missing true
            // entry leaves the current list in place.
            HashMap<Boolean,List<ReimburseAdapter.BillItem>> map=(HashMap<Boolean, List<ReimburseAdapter.BillItem>>) event.getObject();
            if(map.get(true)!=null){
                listitems=map.get(true);
                reimburseAdapter.resetButtonList();
                reimburseAdapter.setList(listitems);
                reimburseAdapter.notifyDataSetChanged();
            }
        }
        // Checked independently of the branch above; a ChangeBillEvent starts a page-0 reload
        // whose result returns as a ReimburseEvent.
        if (event instanceof ChangeBillEvent) {
            refreshData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView so the fragment stops receiving results once its
        // view is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
