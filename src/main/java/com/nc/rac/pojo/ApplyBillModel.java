/*
 * A Serializable bean for one requisition, so it can be passed whole in an Intent or Bundle. Every
 * field has a plain getter and setter and there is no other logic.
 */
package com.nc.rac.pojo;

import java.io.Serializable;

/**
 * A travel requisition that a travel bill may refer to; dates are epoch milliseconds.
 */
public class ApplyBillModel implements Serializable {
    private String pk;
    private String zdyhead;
    private String descript;
    /**
     * The amount is kept as text, so any arithmetic on it must parse it first.
     */
    private String money;
    private String city;
    /**
     * The start and end dates are 0 until they are set.
     */
    private long startDate;
    private long endDate;
    /**
     * The selected flag is false until a setter changes it.
     */
    private boolean selected;

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getZdyhead() {
        return zdyhead;
    }

    public void setZdyhead(String zdyhead) {
        this.zdyhead = zdyhead;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
