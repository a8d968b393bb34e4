/*
 * Orders BillItems so that notified ones come first, and within a group with the same flag puts
 * the item with the larger parsed deal date first.
 */
package com.nc.rac.pojo;

import com.nc.rac.adapter.ReimburseAdapter;
import com.nc.rac.utils.DateUtil;

import java.util.Comparator;

public class ReimburseComparator2 implements Comparator<ReimburseAdapter.BillItem> {
    @Override
    public int compare(ReimburseAdapter.BillItem o1, ReimburseAdapter.BillItem o2) {
        boolean notify = o1.isNotify();
        int rst;
        if(notify && !o2.isNotify()){
            rst=-1;
        }else if(!notify && o2.isNotify()){
            rst=1;
        }else{
            // Both deal dates are passed to DateUtil.getTime with this same full pattern string,
            // so the two sides are parsed the same way.
            String data="提交时间：yyyy-MM-dd HH:mm:ss";
            // A larger time for o1 gives -1, so it sorts earlier; a smaller time gives 1, and
            // equal times give 0.
            rst=DateUtil.getTime(o1.getDealdate(),data)>DateUtil.getTime(o2.getDealdate(),data)?-1:DateUtil.getTime(o1.getDealdate(),data)<DateUtil.getTime(o2.getDealdate(),data)?1:0;
        }
        return rst;
    }
}
