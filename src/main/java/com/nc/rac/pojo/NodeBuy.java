/*
 * Plain data holder for one receipt note's date, amount, counterparty, way of paying and item,
 * with no logic beyond its getters and setters.
 */
package com.nc.rac.pojo;

import java.util.Date;

/**
 * A receipt note as the server sends it; dates arrive as epoch milliseconds.
 */
public class NodeBuy extends BaseNode {
    private Date buyDate;
    /**
     * A primitive double, so a note that never had an amount set reads as 0 rather than null.
     */
    private double money;
    private String buyee;
    private String buyWay;
    private String item;

    public Date getBuyDate() {
        return buyDate;
    }

    public void setBuyDate(Date buyDate) {
        this.buyDate = buyDate;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getBuyee() {
        return buyee;
    }

    public void setBuyee(String buyee) {
        this.buyee = buyee;
    }

    public String getBuyWay() {
        return buyWay;
    }

    public void setBuyWay(String buyWay) {
        this.buyWay = buyWay;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }
}
