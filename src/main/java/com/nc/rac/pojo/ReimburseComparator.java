/*
 * Compares two BillItems using only their isNotify flags. Items with equal flags compare as 0, so
 * a stable sort such as List.sort keeps their existing relative order within each group.
 */
package com.nc.rac.pojo;

import com.nc.rac.adapter.ReimburseAdapter;

import java.util.Comparator;

/**
 * Orders bill items so notified ones come first.
 */
public class ReimburseComparator implements Comparator<ReimburseAdapter.BillItem> {
    @Override
    public int compare(ReimburseAdapter.BillItem o1, ReimburseAdapter.BillItem o2) {
        boolean notify = o1.isNotify();
        int rst;
        // For example, (true, false) gives -1 and (false, true) gives 1.
        if(notify && !o2.isNotify()){
            rst=-1;
        }else if(!notify && o2.isNotify()){
            rst=1;
        }else{
            rst=0;
        }
        return rst;
    }
}
