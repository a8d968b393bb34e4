/*
 * Lists bills from ReimburseEvent that pass shows() and belong to the list that flag() picks.
 * title, flag and shows are overridden by ClaimActivity for the claims list. Data is requested on
 * each resume and arrives as an EventBus event that fills the adapter. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.nc.rac.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nc.rac.R;
import com.nc.rac.adapter.ReimburseAdapter;
import com.nc.rac.busizness.Event;
import com.nc.rac.busizness.ReimburseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * My approvals: the user's bills that are with an approver (types 3 and 4 of the bill list), with
 * the approver's mail, phone and text-message buttons; a tap opens the bill.
 */
public class ApproveActivity extends CoreActivity {
    ReimburseAdapter adapter;
    ReimburseEvent reimburseEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        initTitleBar();
        top_title.setText(title());
        ListView list = new ListView(this);
        adapter = new ReimburseAdapter(this);
        list.setAdapter(adapter);
        reimburseEvent = new ReimburseEvent(this);
        // A tap is handled by ReimburseEvent's inner clicker, which reads the tapped bill from the
        // same adapter.
        list.setOnItemClickListener(reimburseEvent.new ReimburseClicker(adapter));
        ((LinearLayout) findViewById(R.id.content_area)).addView(list);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is fetched again on each return to the screen, so the list follows changes made
        // elsewhere.
        reimburseEvent.getReimburseData(adapter, flag());
    }

    String title() {
        return "我的审批";
    }

    /** The bill list asked for: 0 open bills, 1 closed ones. */
    int flag() {
        return 0;
    }

    boolean shows(ReimburseAdapter.BillItem item) {
        // Approval bills are those of type 3 or 4.
        return item.getType() == 3 || item.getType() == 4;
    }

    @Subscribe
    public void onEventMainThread(Event event) {
        // Other event types on the bus are ignored.
        if (!(event instanceof ReimburseEvent)) {
            return;
        }
        @SuppressWarnings("unchecked")
        Map<Boolean, List<ReimburseAdapter.BillItem>> map = (Map<Boolean, List<ReimburseAdapter.BillItem>>) event.getObject();
        List<ReimburseAdapter.BillItem> shown = new ArrayList<ReimburseAdapter.BillItem>();
        // The map is keyed by whether the list is of open bills: flag 0 reads the true entry, flag
        // 1 the false one.
        List<ReimburseAdapter.BillItem> items = map.get(flag() == 0);
        // A missing list gives an empty screen.
        if (items != null) {
            for (ReimburseAdapter.BillItem item : items) {
                if (shows(item)) {
                    shown.add(item);
                }
            }
        }
        // The adapter's buttons are reset before the new rows are set, and the list is then
        // redrawn.
        adapter.resetButtonList();
        adapter.setList(shown);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
