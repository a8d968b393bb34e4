/*
 * Shows the app's name and its installed version name as text in the shared content layout.
 */
package com.nc.rac.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nc.rac.R;

/**
 * About: the app's name and version.
 */
public class AboutActivity extends CoreActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        initTitleBar();
        top_title.setText("关于");
        // Stays empty if the package lookup fails, so the text then ends after the label.
        String version = "";
        try {
            // The version name from this app's own package info.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView text = new TextView(this);
        text.setText(getString(R.string.app_name) + "\n版本 " + version);
        ((LinearLayout) findViewById(R.id.content_area)).addView(text);
    }
}
