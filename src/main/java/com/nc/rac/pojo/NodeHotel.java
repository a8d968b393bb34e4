/*
 * Plain data holder for one hotel note: the stay's first and last date, amount, hotel and city,
 * with no logic beyond its getters and setters.
 */
package com.nc.rac.pojo;

import java.util.Date;

/**
 * A hotel note as the server sends it; dates arrive as epoch milliseconds.
 */
public class NodeHotel extends BaseNode {
    private Date startDate;
    /**
     * Set on its own; nothing here checks that it falls on or after the start date.
     */
    private Date endDate;
    /**
     * A primitive double, so an unset amount reads as 0.
     */
    private double money;
    private String hotel;
    private String city;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getHotel() {
        return hotel;
    }

    public void setHotel(String hotel) {
        this.hotel = hotel;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
