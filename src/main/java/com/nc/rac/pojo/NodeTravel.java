/*
 * Plain data holder for one transport note: date, amount, from and to city, way of travel and
 * expense type, with no logic beyond its getters and setters.
 */
package com.nc.rac.pojo;

import java.util.Date;

/**
 * A transport note as the server sends it; dates arrive as epoch milliseconds.
 */
public class NodeTravel extends BaseNode {
    private Date travelDate;
    /**
     * A primitive double, so an unset amount reads as 0.
     */
    private double money;
    private String fromCity;
    private String toCity;
    private String travelWay;
    /**
     * Kept as free text; nothing here limits it to a fixed set of values.
     */
    private String expensetype;

    public Date getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(Date travelDate) {
        this.travelDate = travelDate;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getFromCity() {
        return fromCity;
    }

    public void setFromCity(String fromCity) {
        this.fromCity = fromCity;
    }

    public String getToCity() {
        return toCity;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    public String getTravelWay() {
        return travelWay;
    }

    public void setTravelWay(String travelWay) {
        this.travelWay = travelWay;
    }

    public String getExpensetype() {
        return expensetype;
    }

    public void setExpensetype(String expensetype) {
        this.expensetype = expensetype;
    }
}
