/*
 * Holds one record that links a nodePayId to up to ten user tag ids, with a pk, a valid flag and a
 * ts timestamp. Each String setter trims its input and keeps null as null, so " 7 " is stored as
 * "7". Integer, Boolean and Date values are stored untouched. The class does no validation, so any
 * mix of the fields may be set or left null, and the order of the setter calls does not matter.
 */
package com.nc.rac.pojo;

import java.util.Date;

public class NodePayTag {
    /**
     * Boxed type, so an unset id is null instead of 0.
     */
    private Integer id;

    private String nodePayId;

    private String pk;

    /**
     * Stored by reference with no defensive copy, so later changes to the caller's Date show up
     * here.
     */
    private Date ts;

    /**
     * Slots 1 to 10 carry no ordering rule; slot 10 is declared second but is accessed like the
     * others.
     */
    private String userTagId1;

    private String userTagId10;

    private String userTagId2;

    private String userTagId3;

    private String userTagId4;

    private String userTagId5;

    private String userTagId6;

    private String userTagId7;

    private String userTagId8;

    private String userTagId9;

    /**
     * Null is possible alongside true and false, so callers reading it should not unbox it
     * blindly.
     */
    private Boolean valid;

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
        // An input of only whitespace trims to an empty string; only a null input stays null.
        this.pk = pk == null ? null : pk.trim();
    }

    public String getNodePayId() {
        return nodePayId;
    }

    public void setNodePayId(String nodePayId) {
        // For example, "  N-1 " becomes "N-1"; no other normalisation, such as case folding, is
        // applied.
        this.nodePayId = nodePayId == null ? null : nodePayId.trim();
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

    public void setTs(Date ts) {
        this.ts = ts;
    }
}
