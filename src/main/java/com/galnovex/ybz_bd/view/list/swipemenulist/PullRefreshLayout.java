package com.galnovex.ybz_bd.view.list.swipemenulist;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around one list: the support library's SwipeRefreshLayout, with the style the
 * callers set (only the default, 0, exists).
 */
public class PullRefreshLayout extends SwipeRefreshLayout {
    private int refreshStyle;

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshStyle(int refreshStyle) {
        this.refreshStyle = refreshStyle;
    }
}
