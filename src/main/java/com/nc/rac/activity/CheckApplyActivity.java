/*
 * Shows a pull-to-refresh list of apply bills fetched through a CheckApplayEvent, lets the user
 * mark exactly one, and hands the marked bill back to the calling activity. onCreate builds the
 * views, then registers on the default EventBus and fires the first fetch. The fetched list
 * arrives as a CheckApplayEvent on the bus and replaces mList, which the adapter, the click
 * handler and onBtnFinish all read. The right title text confirms the choice with RESULT_OK and a
 * "result" extra, and the left one just closes.
 */
package com.nc.rac.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nc.rac.R;
import com.nc.rac.adapter.CheckApplyRecyclerViewAdapter;
import com.nc.rac.adapter.RecycleViewDivider;
import com.nc.rac.busizness.CheckApplayEvent;
import com.nc.rac.busizness.Event;
import com.nc.rac.pojo.ApplyBillModel;
import com.galnovex.ybz_bd.view.list.swipemenulist.PullRefreshLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 选择审批单据
 *
 */

public class CheckApplyActivity extends CoreActivity implements View.OnClickListener
{

    private String TAG = getClass().getSimpleName();
    private Context mContext = this;

    private PullRefreshLayout mPullRefreshLayout;
    private RecyclerView mRecyclerView;
    private CheckApplyRecyclerViewAdapter mAdapter;
    /**
     * The event handler swaps in a new list object, and each swap is followed by setData so the
     * adapter keeps reading the same list the click logic uses.
     */
    private ArrayList<ApplyBillModel> mList;
    private CheckApplayEvent mCheckApplyEvent;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_apply);
        initView();
        // Must follow initView, which creates mCheckApplyEvent before the first fetch uses it.
        intData();
    }

    private void initView()
    {
        initTitle();
    }

    private void initTitle()
    {
        getTop_title().setText(R.string.apply);
        getLeft_menu().setVisibility(View.GONE);
        getLeftTv().setOnClickListener(this);
        getRightTv().setOnClickListener(this);
        // Created here so it exists before the refresh listener or intData can call
        // getBusinessTripNodeList on it.
        mCheckApplyEvent = new CheckApplayEvent(this);
        mPullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullrefreshlayout);
        mPullRefreshLayout.setColorSchemeColors(new int[]{ 0xFFFF0000, 0xFF0000FF, 0xFFFF0000, 0xFF0000FF });
        mPullRefreshLayout.setRefreshStyle(0);
        mPullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener()
        {
            @Override public void onRefresh()
            {
                // A pull only starts a new fetch; the spinner is stopped later in
                // onEventMainThread when the result event arrives.
                mCheckApplyEvent.getBusinessTripNodeList();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.check_applay_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(
                new RecycleViewDivider(mContext, LinearLayoutManager.HORIZONTAL, 20,
                        getResources().getColor(R.color.transparent)));
        mAdapter = new CheckApplyRecyclerViewAdapter(this);
        mList = new ArrayList<>();
        mAdapter.setData(mList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickLitener(new CheckApplyRecyclerViewAdapter.OnItemClickLitener()
        {
            @Override public void onItemClick(View view, int position)
            {
                // Single selection: every flag is cleared, then the tapped row is marked, so at
                // most one bill is selected when onBtnFinish scans the list.
                for (ApplyBillModel m : mList)
                {
                    m.setSelected(false);
                }
                mList.get(position).setSelected(true);
                mAdapter.setData(mList);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void intData()
    {
        // Registered before the first fetch so the result event is not missed; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        mCheckApplyEvent.getBusinessTripNodeList();
    }

    @Subscribe public void onEventMainThread(Event event)
    {
        // Other Event types delivered here are ignored.
        if (event instanceof CheckApplayEvent)
        {
            mList.clear();
            // The event object is cast unchecked to a list of ApplyBillModel. Any earlier
            // selection is lost because the new list replaces the old one.
            mList = (ArrayList<ApplyBillModel>) event.getObject();
            mAdapter.setData(mList);
            mAdapter.notifyDataSetChanged();
            mPullRefreshLayout.setRefreshing(false);
        }
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.top_text_left:
                finish();
                break;
            case R.id.top_text_menu:
                onBtnFinish();
                break;

        }
    }

    private void onBtnFinish()
    {
        ApplyBillModel tempModel = null;
        // Takes the first selected bill, and the click handler keeps at most one.
        for (ApplyBillModel m : mList)
        {
            if (m.isSelected())
            {
                tempModel = m;
                break;
            }
        }

        // Nothing selected: a toast is shown and the screen stays open.
        if (null == tempModel)
        {
            com.nc.rac.utils.T.showShort(mContext, "您还没有选择单据");
            return;
        }

        Intent intent = new Intent();
        // Returned under key "result" together with RESULT_OK.
        intent.putExtra("result", tempModel);
        setResult(RESULT_OK, intent);
        finish();
    }
}
