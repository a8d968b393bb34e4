/*
 * Shows fixed help text on recording expenses, viewing details, bills and tags in the shared
 * content layout.
 */
package com.nc.rac.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nc.rac.R;

/**
 * Help: a short text on using the app.
 */
public class HelpActivity extends CoreActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        initTitleBar();
        top_title.setText("帮助");
        TextView text = new TextView(this);
        // One TextView with paragraphs separated by blank lines.
        text.setText("记账：在首页点选费用类型，填写金额、日期等后保存；“保存并报销”会直接生成报销单。\n\n"
                + "明细：按日期或按标签查看记录；左滑记录可删除或报账，长按可多选后一起报账。\n\n"
                + "单据：在“我的单据”中查看未完成和已完成的单据，可撤回、删除或催审。\n\n"
                + "标签：在设置的标签管理中添加、删除标签，或设为常用标签。");
        ((LinearLayout) findViewById(R.id.content_area)).addView(text);
    }
}
