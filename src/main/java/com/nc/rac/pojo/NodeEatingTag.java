/*
 * Maps one row that ties an eating entry, nodeEatingId, to up to ten user tag ids, with a numeric
 * id, a string pk, a validity flag and a timestamp. Unlike NodeBuyTag, NodeHotelTag and the other
 * tag classes shown, none of its setters trim. A value such as " t1 " keeps its spaces, so equals
 * checks against trimmed ids return false.
 */
package com.nc.rac.pojo;

import java.util.Date;

public class NodeEatingTag {
    /**
     * Boxed Integer, null until setId runs.
     */
    private Integer id;

    private String nodeEatingId;

    /**
     * The ten tag fields are filled independently. Any of them may be null, and no order among
     * them is enforced.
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
     * Three-valued: true, false, or null when unset. Unboxing null into a boolean throws
     * NullPointerException.
     */
    private Boolean valid;

    private String pk;

    private Date ts;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNodeEatingId() {
        return nodeEatingId;
    }

    /**
     * Stored exactly as passed, including surrounding whitespace and null.
     */
    public void setNodeEatingId(String nodeEatingId) {
        this.nodeEatingId = nodeEatingId;
    }

    public String getUserTagId1() {
        return userTagId1;
    }

    public void setUserTagId1(String userTagId1) {
        this.userTagId1 = userTagId1;
    }

    public String getUserTagId2() {
        return userTagId2;
    }

    public void setUserTagId2(String userTagId2) {
        this.userTagId2 = userTagId2;
    }

    public String getUserTagId3() {
        return userTagId3;
    }

    public void setUserTagId3(String userTagId3) {
        this.userTagId3 = userTagId3;
    }

    public String getUserTagId4() {
        return userTagId4;
    }

    public void setUserTagId4(String userTagId4) {
        this.userTagId4 = userTagId4;
    }

    public String getUserTagId5() {
        return userTagId5;
    }

    public void setUserTagId5(String userTagId5) {
        this.userTagId5 = userTagId5;
    }

    public String getUserTagId6() {
        return userTagId6;
    }

    public void setUserTagId6(String userTagId6) {
        this.userTagId6 = userTagId6;
    }

    public String getUserTagId7() {
        return userTagId7;
    }

    public void setUserTagId7(String userTagId7) {
        this.userTagId7 = userTagId7;
    }

    public String getUserTagId8() {
        return userTagId8;
    }

    public void setUserTagId8(String userTagId8) {
        this.userTagId8 = userTagId8;
    }

    public String getUserTagId9() {
        return userTagId9;
    }

    public void setUserTagId9(String userTagId9) {
        this.userTagId9 = userTagId9;
    }

    public String getUserTagId10() {
        return userTagId10;
    }

    public void setUserTagId10(String userTagId10) {
        this.userTagId10 = userTagId10;
    }

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public Date getTs() {
        return ts;
    }

    /**
     * Keeps the caller's Date object rather than a copy, so changes made to it elsewhere show
     * through here.
     */
    public void setTs(Date ts) {
        this.ts = ts;
    }
}
