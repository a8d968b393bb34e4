/*
 * Shows the bill list through ReimburseEvent, which loads the data and posts the result over
 * EventBus instead of returning it. initView registers the fragment before asking for data so the
 * reply event can reach onEventMainThread, and onDestroyView unregisters it. Each delivered list
 * replaces the adapter's contents, and row taps are handled by the event object's
 * ReimburseClicker.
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
import com.nc.rac.busizness.Event;
import com.nc.rac.busizness.ReimburseEvent;
import com.galnovex.ybz_bd.view.list.swipemenulist.PullRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ReimburseFragment2 extends Fragment {

    private View view;

    private PullRefreshLayout mLayout;

    private ListView mMenuListView;

    private List<com.nc.rac.adapter.ReimburseAdapter.BillItem> listitems;

    private CoreActivity context;

    ReimburseAdapter reimburseAdapter;

    ReimburseEvent event;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_reimburselist, null);
        // The host must be a CoreActivity, or this cast throws; it is passed to ReimburseEvent.
        context = (CoreActivity) getActivity();
        event = new ReimburseEvent(context);
        initView();
        return view;
    }

    public void initView() {
        // Registration comes before the first request so a quick reply is not missed.
        EventBus.getDefault().register(this);
        mLayout = view.findViewById(R.id.pullrefreshlayout);
        mLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.RED, Color.BLUE);
        mLayout.setRefreshStyle(0);
        mLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        mMenuListView = view.findViewById(R.id.reimburse_list);
        listitems = new ArrayList<com.nc.rac.adapter.ReimburseAdapter.BillItem>();
        reimburseAdapter = new ReimburseAdapter(context);
        reimburseAdapter.setList(listitems);
        mMenuListView.setAdapter(reimburseAdapter);
        mMenuListView.setOnItemClickListener(event.new ReimburseClicker(reimburseAdapter));
        // Initial load. Refreshes call the three-argument overload with false.
        event.getReimburseData(reimburseAdapter, 1);
    }

    private void refreshData() {
        event.getReimburseData(reimburseAdapter, 1, false);
        // The spinner is turned off right after the request starts, not when the result event
        // arrives.
        mLayout.setRefreshing(false);
    }

    @Subscribe
    public void onEventMainThread(Event event) {
        if (event instanceof ReimburseEvent) {
            // The payload is cast unchecked to a map keyed by Boolean. Only the false entry is
            // read, and if it is missing the list stays as it was.
            HashMap<Boolean, List<com.nc.rac.adapter.ReimburseAdapter.BillItem>> map = (HashMap<Boolean, List<ReimburseAdapter.BillItem>>) event.getObject();
            if (map.get(false) != null) {
                listitems = map.get(false);
                // Button state is reset before the new list is set and redrawn.
                reimburseAdapter.resetButtonList();
                reimburseAdapter.setList(listitems);
                reimburseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the registration in initView.
        EventBus.getDefault().unregister(this);
    }

}
