/*
 * Event type that holds an optional CoreActivity, which the no-argument constructor leaves null.
 */
package com.nc.rac.busizness;

import com.nc.rac.activity.CoreActivity;

public class ChangeBillEvent extends Event {


    CoreActivity mContext;

    public ChangeBillEvent(CoreActivity context){

        mContext = context;
    }

    public ChangeBillEvent(){


    }


}
