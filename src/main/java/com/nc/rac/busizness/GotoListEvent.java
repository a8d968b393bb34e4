/*
 * Event type that can carry a CoreActivity, set only through the second constructor.
 */
package com.nc.rac.busizness;

import com.nc.rac.activity.CoreActivity;

public class GotoListEvent extends Event {

    CoreActivity context;

    public GotoListEvent() {

    }

    public GotoListEvent(CoreActivity context) {
        this.context = context;
    }



}
