/*
 * Confirmation screen: titles the shared content layout and adds one TextView with the submitted
 * message to content_area. It has no actions of its own.
 */
package com.nc.rac.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nc.rac.R;

/**
 * Says that the bill was submitted.
 */
public class SuccessActivity extends CoreActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        initTitleBar();
        top_title.setText("提交成功");
        TextView text = new TextView(this);
        text.setText("单据已提交，请等待审批。");
        ((LinearLayout) findViewById(R.id.content_area)).addView(text);
    }
}
