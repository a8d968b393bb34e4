/*
 * Lists the current user's profile fields as tappable rows. The rows are rebuilt on each resume,
 * so edits made in UpdateUserActivity show on return. Each row opens that screen with its label as
 * the "flag" extra.
 */
package com.nc.rac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nc.rac.R;
import com.nc.rac.application.MobileApplication;
import com.nc.rac.pojo.User;

/**
 * The account page: the user's profile rows; each opens UpdateUserActivity for that field.
 */
public class AccountActivity extends CoreActivity {
    /**
     * Order must match the values array in onResume. Each label is also the "flag" extra that
     * UpdateUserActivity receives.
     */
    static final String[] FLAGS = {"用户名", "手机", "邮箱", "公司名称"};
    LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        initTitleBar();
        top_title.setText("账户信息");
        content = (LinearLayout) findViewById(R.id.content_area);
    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = MobileApplication.getCurrentUser();
        String[] values = {user.getUserName(), user.getPhone(), user.getEmail(), user.getCompany()};
        // Clears the previous rows so that repeated resumes do not duplicate them.
        content.removeAllViews();
        for (int i = 0; i < FLAGS.length; i++) {
            final String flag = FLAGS[i];
            TextView row = new TextView(this);
            row.setPadding(0, dp2px(12), 0, dp2px(12));
            // A null field shows as an empty value.
            row.setText(flag + "：" + (values[i] == null ? "" : values[i]));
            // The row's tag holds the same label that its click sends.
            row.setTag(flag);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AccountActivity.this, UpdateUserActivity.class).putExtra("flag", flag));
                }
            });
            content.addView(row);
        }
    }
}
