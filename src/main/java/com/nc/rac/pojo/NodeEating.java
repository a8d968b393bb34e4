/*
 * Plain data holder for one meal note's date, amount, company and head count, with no logic beyond
 * its getters and setters.
 */
package com.nc.rac.pojo;

import java.util.Date;

/**
 * A meal note as the server sends it; dates arrive as epoch milliseconds.
 */
public class NodeEating extends BaseNode {
    private Date eatingDate;
    private double money;
    private String company;
    /**
     * Kept as text, not a number, so anything that counts with it must parse it and cope with
     * empty or non-numeric values.
     */
    private String personNum;

    public Date getEatingDate() {
        return eatingDate;
    }

    public void setEatingDate(Date eatingDate) {
        this.eatingDate = eatingDate;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPersonNum() {
        return personNum;
    }

    public void setPersonNum(String personNum) {
        this.personNum = personNum;
    }
}
