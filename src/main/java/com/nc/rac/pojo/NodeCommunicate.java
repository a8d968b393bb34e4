/*
 * Plain data holder for one phone bill note's date, amount, number and kind of call, with no logic
 * beyond its getters and setters.
 */
package com.nc.rac.pojo;

import java.util.Date;

/**
 * A phone bill note as the server sends it; dates arrive as epoch milliseconds.
 */
public class NodeCommunicate extends BaseNode {
    private Date communicateDate;
    /**
     * A boxed Double, so an unset amount stays null; code that unboxes it into a double throws a
     * NullPointerException for such a note.
     */
    private Double money;
    private String phoneNumber;
    private String communicateType;

    public Date getCommunicateDate() {
        return communicateDate;
    }

    public void setCommunicateDate(Date communicateDate) {
        this.communicateDate = communicateDate;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCommunicateType() {
        return communicateType;
    }

    public void setCommunicateType(String communicateType) {
        this.communicateType = communicateType;
    }
}
