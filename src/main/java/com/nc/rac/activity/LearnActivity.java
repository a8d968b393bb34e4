/*
 * Shows the tutorial text with a start button. Every way out, the button or Back, goes through
 * finish, which saves "learning" as "1" before closing.
 */
package com.nc.rac.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nc.rac.R;
import com.nc.rac.sp.SpUtils;

/**
 * The first-start tutorial, shown until it has been left once ("learning" = "1").
 */
public class LearnActivity extends CoreActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        initTitleBar();
        top_title.setText("使用指南");
        LinearLayout content = (LinearLayout) findViewById(R.id.content_area);
        TextView text = new TextView(this);
        text.setText("1. 在首页选择记账类型，记下每一笔费用。\n\n"
                + "2. 在明细中按日期或标签查看记录，左滑可删除或报账。\n\n"
                + "3. 选中记录后报账，选择单据类型生成报销单并提交审批。\n\n"
                + "4. 在“我的”中查看单据、消费分析和发票。");
        content.addView(text);
        Button start = new Button(this);
        start.setText("开始使用");
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden finish, so the flag is saved.
                finish();
            }
        });
        content.addView(start);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen the same way, also saving the flag.
        finish();
    }

    @Override
    public void finish() {
        // Saved before the screen closes, on every call to finish.
        SpUtils.put(this, "learning", "1");
        super.finish();
    }
}
