/*
 * Records one day's activity counts for a user: travelNum, houseNum, eatNum, buyNum, payNum,
 * gatherNum, communicateNum and otherNum, together with totalCount, insertType, logDate and ts.
 * Only setUserid trims its input; every other setter stores the value as given.
 */
package com.nc.rac.pojo;

import java.util.Date;

public class NodeDateLog {
    private Integer id;

    /**
     * setUserid trims both ends and keeps null, so " u01 " is stored as "u01".
     */
    private String userid;

    private Date logDate;

    /**
     * The counts are boxed Integers and stay null until set. A reader that unboxes one without a
     * null check gets a NullPointerException.
     */
    private Integer travelNum;

    private Integer houseNum;

    private Integer eatNum;

    private Integer buyNum;

    private Integer payNum;

    private Integer gatherNum;

    private Date ts;

    /**
     * insertType is stored as given; this class neither defines nor checks its allowed values.
     */
    private Integer insertType;

    /**
     * totalCount is a field of its own. Nothing here adds the per-category counts into it, so it
     * holds whatever setTotalCount last stored and can differ from their sum.
     */
    private Integer totalCount;

    private Integer communicateNum;

    private Integer otherNum;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid == null ? null : userid.trim();
    }

    public Date getLogDate() {
        return logDate;
    }

    public void setLogDate(Date logDate) {
        this.logDate = logDate;
    }

    public Integer getTravelNum() {
        return travelNum;
    }

    public void setTravelNum(Integer travelNum) {
        this.travelNum = travelNum;
    }

    public Integer getHouseNum() {
        return houseNum;
    }

    public void setHouseNum(Integer houseNum) {
        this.houseNum = houseNum;
    }

    public Integer getEatNum() {
        return eatNum;
    }

    public void setEatNum(Integer eatNum) {
        this.eatNum = eatNum;
    }

    public Integer getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(Integer buyNum) {
        this.buyNum = buyNum;
    }

    public Integer getPayNum() {
        return payNum;
    }

    public void setPayNum(Integer payNum) {
        this.payNum = payNum;
    }

    public Integer getGatherNum() {
        return gatherNum;
    }

    public void setGatherNum(Integer gatherNum) {
        this.gatherNum = gatherNum;
    }

    public Date getTs() {
        return ts;
    }

    public void setTs(Date ts) {
        this.ts = ts;
    }

    public Integer getInsertType() {
        return insertType;
    }

    public void setInsertType(Integer insertType) {
        this.insertType = insertType;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public Integer getCommunicateNum() {
        return communicateNum;
    }

    public void setCommunicateNum(Integer communicateNum) {
        this.communicateNum = communicateNum;
    }

    public Integer getOtherNum() {
        return otherNum;
    }

    public void setOtherNum(Integer otherNum) {
        this.otherNum = otherNum;
    }
}
