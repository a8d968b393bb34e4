package com.nc.rac.pojo;

import java.util.Date;

/**
 * An other-expense note as the server sends it; dates arrive as epoch milliseconds.
 */
public class NodeOther extends BaseNode {
    private Date otherDate;
    private double money;

    public Date getOtherDate() {
        return otherDate;
    }

    public void setOtherDate(Date otherDate) {
        this.otherDate = otherDate;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}
