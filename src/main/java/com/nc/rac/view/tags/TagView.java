package com.nc.rac.view.tags;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One tag (or the entry field) of TagsView, holding the record number TagsView gives it.
 */
public class TagView extends LinearLayout {
    private int record;

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public int getRecord() {
        return record;
    }
}
