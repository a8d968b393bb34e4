/*
 * Holds what one tag's card shows: the tag, its date range, total and places as ready-made text,
 * plus the notes filed under it, with no logic beyond its getters and setters.
 */
package com.nc.rac.pojo;

import java.util.List;

/**
 * One tag's card on the records-by-tag screen: its notes, total, places and date range.
 */
public class NodeTag {
    private String tag;
    /**
     * The dates and money are Strings, so they are shown as given and never parsed or totalled
     * here.
     */
    private String startDate;
    private String endDate;
    private String money;
    private String location;
    /**
     * Typed as BaseNode so notes of any kind can sit in one list; the setter keeps the caller's
     * list itself, so later changes to that list show here.
     */
    private List<BaseNode> listBaseNode;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<BaseNode> getListBaseNode() {
        return listBaseNode;
    }

    public void setListBaseNode(List<BaseNode> listBaseNode) {
        this.listBaseNode = listBaseNode;
    }
}
