/*
 * Shows a pull-to-refresh list of NodeTag items that a DetailByTagEvent fetches and returns over
 * the default EventBus. initData creates the event helper, registers this fragment, attaches the
 * adapter and asks for the first load. onEventMainThread receives the reply, gives its list to the
 * adapter and stops the refresh spinner. A pull gesture repeats the same request, and
 * onDestroyView ends the bus registration.
 */
package com.nc.rac.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.nc.rac.R;
import com.nc.rac.activity.HomeActivity;
import com.nc.rac.adapter.DetailTagListAdapter;
import com.nc.rac.busizness.DetailByTagEvent;
import com.nc.rac.busizness.Event;
import com.nc.rac.pojo.NodeTag;
import com.galnovex.ybz_bd.view.list.swipemenulist.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DetailByTagFragment extends YbzBaseFragment {

    private DetailTagListAdapter mDetailTagListAdapter;

    private List<NodeTag> mList = new ArrayList<NodeTag>();

    private ListView mDetailTagListView;

    private DetailByTagEvent mDetailByTagEvent;

    private PullRefreshLayout mPullRefreshLayout;

    @Override
    public int layoutResID() {
        return R.layout.fragment_detail_by_tag;
    }

    @Override
    public void initView(View view) {
        getTitleText().setText(R.string.home_note);
        // The left title button switches the host to item 1 through setChioceItem, so the host
        // must be a HomeActivity for this cast.
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).setChioceItem(1);
            }
        });

        mDetailTagListView = (ListView) view.findViewById(R.id.detail_tag_parent_lv);

        mPullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.pullrefreshlayout);
        mPullRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.RED, Color.BLUE);
        mPullRefreshLayout.setRefreshStyle(0);
        mPullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Repeats the request from initData; the spinner stays visible until the reply
                // reaches onEventMainThread.
                mDetailByTagEvent.getDetailTagData();
            }
        });

    }

    @Override
    public void initData() {
        mDetailByTagEvent = new DetailByTagEvent((HomeActivity) getActivity());
        // Registration happens before getDetailTagData so that a reply posted during or after the
        // request reaches this fragment.
        EventBus.getDefault().register(this);
        mDetailTagListAdapter = new DetailTagListAdapter(getActivity());
        // Uses mDetailTagListView, so initView must have run before initData.
        mDetailTagListView.setAdapter(mDetailTagListAdapter);
        mDetailByTagEvent.getDetailTagData();
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Subscribe
    public void onEventMainThread(Event event) {
        if (event instanceof DetailByTagEvent) {
            // Only DetailByTagEvent payloads are taken; the payload replaces mList instead of
            // being merged into it.
            mList = (List<NodeTag>) event.getObject();
            mDetailTagListAdapter.setDataList(mList);
            mPullRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
    }
}
