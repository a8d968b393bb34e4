/*
 * Holds one tag for a user along with per-category counts and a UI selection flag, and supplies
 * the CREATE_SQL for the tags table that DaoFactory lists. The table this SQL creates has only
 * _id, pk and tag columns, so the counts, timestamp and flags have no column there.
 */
package com.nc.rac.dao.model;

import android.provider.BaseColumns;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

public class UserTag implements BaseColumns, Serializable {
    /**
     * Boxed Integer and Boolean fields stay null until set, so a caller that unboxes them must
     * check for null first.
     */
    private Integer id;

    private String userid;

    private String tag;

    private Boolean valid;

    private Integer travelNum;

    private Integer houseNum;

    private Integer eatNum;

    private Integer buyNum;

    private Integer payNum;

    private Integer gatherNum;
    private Integer communicateNum;
    private Integer otherNum;

    private Integer totalCount;

    /**
     * Primitive ints default to 0 rather than null.
     */
    private int insertType;
    private int tagops;

    private String isCommonTag;

    private Date ts;
    private String pk;
    /**
     * Defaults to false and has no column in the tags table.
     */
    private boolean isChecked;
    public static final String TABLE_NAME = "tags";
    public static final int ID = 0;
    public static final int PK = 1;
    public static final int TAG = 2;

    /**
     * Six names are declared, but only indexes ID, PK and TAG have constants and appear in
     * CREATE_SQL.
     */
    public static final String[] COLUMN_NAME = {_ID, "pk", "tag", "refname", "code", "reftype"};
    public static final String CREATE_SQL = "CREATE TABLE "
            + TABLE_NAME + "("
            + COLUMN_NAME[ID] + " INTEGER PRIMARY KEY,"
            + COLUMN_NAME[PK] + " TEXT,"
            + COLUMN_NAME[TAG] + " TEXT"
            + ");";

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    /**
     * Trims surrounding whitespace; null stays null.
     */
    public void setUserid(String userid) {
        this.userid = userid == null ? null : userid.trim();
    }

    public String getTag() {
        return tag;
    }

    /**
     * Trims like setUserid, so a tag stored through this setter never keeps leading or trailing
     * spaces.
     */
    public void setTag(String tag) {
        this.tag = tag == null ? null : tag.trim();
    }

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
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

    public int getTagops() {
        return tagops;
    }

    public void setTagops(int tagops) {
        this.tagops = tagops;
    }

    public int getInsertType() {
        return insertType;
    }

    public void setInsertType(int insertType) {
        this.insertType = insertType;
    }

    public Date getTs() {
        return ts;
    }

    public void setTs(Date ts) {
        this.ts = ts;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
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

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getIsCommonTag() {
        // Replaces a null or empty value with "0" and stores it. After the first read the field
        // itself holds "0", so setIsCommonTag(null) or ("") reads back as "0".
        if(TextUtils.isEmpty(isCommonTag)) {
            isCommonTag = "0";
        }
        return isCommonTag;
    }

    public void setIsCommonTag(String isCommonTag) {
        this.isCommonTag = isCommonTag;
    }
}
