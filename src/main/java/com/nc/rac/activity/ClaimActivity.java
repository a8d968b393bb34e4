package com.nc.rac.activity;

import com.nc.rac.adapter.ReimburseAdapter;

/**
 * Payment claims: the user's finished receipt bills (收款单), the money that came in; a tap opens
 * the bill.
 */
public class ClaimActivity extends ApproveActivity {
    @Override
    String title() {
        return "收款认领";
    }

    @Override
    int flag() {
        return 1;
    }

    @Override
    boolean shows(ReimburseAdapter.BillItem item) {
        return item.getDjlxmc() != null && item.getDjlxmc().contains("收款");
    }
}
