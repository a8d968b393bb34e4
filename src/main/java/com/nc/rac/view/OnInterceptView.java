/*
 * A LinearLayout that either lets touches through to its children or takes all of them, as set by
 * setInterceptTouchEvent.
 */
package com.nc.rac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class OnInterceptView  extends LinearLayout {

    private boolean isIntercept;

    public OnInterceptView(Context context) {
        super(context);
    }

    public OnInterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnInterceptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 截取是否点击
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        // Returning true takes the whole gesture from its first down event, so children get none;
        // false, the default, passes touches on.
        return isIntercept;
    }

    /**
     * 设置是否点击
     */
    public void setInterceptTouchEvent(boolean b){
        isIntercept = b;
    }

}
