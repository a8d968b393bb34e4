/*
 * Event subclass that holds an optional Context, which the no-argument constructor leaves null.
 */
package com.nc.rac.busizness;

import android.content.Context;

/**
 * 根据时间显示报销详情
 */

public class DetailByDateEvent extends Event {

    private Context mContext;

    public DetailByDateEvent(){

    }

    public DetailByDateEvent(Context context){

        mContext = context;
    }
}
