/*
 * Holds one row that links a gather entry, nodeGatherId, to up to ten user tag ids, together with
 * a numeric id, a string pk, a validity flag and a timestamp. Each String setter trims leading and
 * trailing whitespace and lets null pass through, while id, valid and ts go in untouched. Apart
 * from the linked id field, it has the same shape as NodeBuyTag.
 */
package com.nc.rac.pojo;

import java.util.Date;

public class NodeGatherTag {
    /**
     * Boxed, so it reads null until setId assigns it.
     */
    private Integer id;

    private String pk;

    private String nodeGatherId;

    /**
     * No rule here links the ten tag slots to each other. Callers may leave gaps, such as setting
     * slot 3 while slot 1 stays null.
     */
    private String userTagId1;

    private String userTagId2;

    private String userTagId3;

    private String userTagId4;

    private String userTagId5;

    private String userTagId6;

    private String userTagId7;

    private String userTagId8;

    private String userTagId9;

    private String userTagId10;

    /**
     * Can be null as well as true or false, so any read that unboxes it needs a null check first.
     */
    private Boolean valid;

    private Date ts;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk == null ? null : pk.trim();
    }

    public String getNodeGatherId() {
        return nodeGatherId;
    }

    public void setNodeGatherId(String nodeGatherId) {
        // Null stays null; any other value is trimmed, so "\tg7 " is stored as "g7".
        this.nodeGatherId = nodeGatherId == null ? null : nodeGatherId.trim();
    }

    public String getUserTagId1() {
        return userTagId1;
    }

    public void setUserTagId1(String userTagId1) {
        this.userTagId1 = userTagId1 == null ? null : userTagId1.trim();
    }

    public String getUserTagId2() {
        return userTagId2;
    }

    public void setUserTagId2(String userTagId2) {
        this.userTagId2 = userTagId2 == null ? null : userTagId2.trim();
    }

    public String getUserTagId3() {
        return userTagId3;
    }

    public void setUserTagId3(String userTagId3) {
        this.userTagId3 = userTagId3 == null ? null : userTagId3.trim();
    }

    public String getUserTagId4() {
        return userTagId4;
    }

    public void setUserTagId4(String userTagId4) {
        this.userTagId4 = userTagId4 == null ? null : userTagId4.trim();
    }

    public String getUserTagId5() {
        return userTagId5;
    }

    public void setUserTagId5(String userTagId5) {
        this.userTagId5 = userTagId5 == null ? null : userTagId5.trim();
    }

    public String getUserTagId6() {
        return userTagId6;
    }

    public void setUserTagId6(String userTagId6) {
        this.userTagId6 = userTagId6 == null ? null : userTagId6.trim();
    }

    public String getUserTagId7() {
        return userTagId7;
    }

    public void setUserTagId7(String userTagId7) {
        this.userTagId7 = userTagId7 == null ? null : userTagId7.trim();
    }

    public String getUserTagId8() {
        return userTagId8;
    }

    public void setUserTagId8(String userTagId8) {
        this.userTagId8 = userTagId8 == null ? null : userTagId8.trim();
    }

    public String getUserTagId9() {
        return userTagId9;
    }

    public void setUserTagId9(String userTagId9) {
        this.userTagId9 = userTagId9 == null ? null : userTagId9.trim();
    }

    public String getUserTagId10() {
        return userTagId10;
    }

    public void setUserTagId10(String userTagId10) {
        this.userTagId10 = userTagId10 == null ? null : userTagId10.trim();
    }

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public Date getTs() {
        return ts;
    }

    /**
     * Stores a reference to the caller's Date, so later changes to that object are visible here.
     */
    public void setTs(Date ts) {
        this.ts = ts;
    }
}
