/*
 * An ImageView subclass with no behaviour of its own; each of its three constructors only passes
 * its arguments to the matching ImageView constructor.
 */
package com.nc.rac.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of one page of MyViewPager.
 */
public class MyImageView extends ImageView {
    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
