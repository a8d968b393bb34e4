/*
 * Plain data holder for one payment note's date, amount, payee, way of paying and item, with no
 * logic beyond its getters and setters.
 */
package com.nc.rac.pojo;

import java.util.Date;

/**
 * A payment note as the server sends it; dates arrive as epoch milliseconds.
 */
public class NodePay extends BaseNode {
    private Date payDate;
    /**
     * A primitive double, so a note with no amount set reads as 0, not null.
     */
    private double money;
    private String payee;
    private String payWay;
    private String item;

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }
}
