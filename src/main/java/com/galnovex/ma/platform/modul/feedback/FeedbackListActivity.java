/*
 * Lists the user's threads, with a button for a new one, all built in code. onResume reloads the
 * threads from MaFeedbackAgent each time the screen comes back, so a thread written or answered
 * elsewhere appears without a restart. Each row is text built from one thread, and the feedbacks
 * list keeps the same order, so a row's position picks its thread.
 */
package com.galnovex.ma.platform.modul.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.ma.platform.model.Feedback;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's feedback threads, newest last; a tap opens the thread, "新建反馈" writes a new one.
 * With "isJump" and no thread yet, the new-feedback screen opens at once.
 */
public class FeedbackListActivity extends Activity {
    private ArrayAdapter<String> adapter;
    /**
     * Must stay parallel to the adapter's rows; onResume refills both together.
     */
    private List<Feedback> feedbacks = new ArrayList<Feedback>();
    private TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button create = new Button(this);
        create.setText("新建反馈");
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaFeedbackAgent.openFeedbackSaveActivity(FeedbackListActivity.this);
            }
        });
        root.addView(create);
        empty = new TextView(this);
        empty.setText("还没有反馈");
        root.addView(empty);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes feedbacks directly. This holds because both lists were filled
                // from the same list in the same order.
                MaFeedbackAgent.openFeedbackDetailActivity(FeedbackListActivity.this, feedbacks.get(position).fbid);
            }
        });
        root.addView(list);
        setContentView(root);
        // Checked in onCreate, so the jump happens when the screen is created, not on every return
        // to it.
        if (getIntent().getBooleanExtra("isJump", false) && MaFeedbackAgent.getFeedbackList(this).isEmpty()) {
            MaFeedbackAgent.openFeedbackSaveActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        feedbacks = MaFeedbackAgent.getFeedbackList(this);
        adapter.clear();
        for (Feedback f : feedbacks) {
            adapter.add(f.fbtime + "\n" + f.content);
        }
        // The placeholder shows only when there is no thread. Otherwise it is hidden and takes no
        // space.
        empty.setVisibility(feedbacks.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
