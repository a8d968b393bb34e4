/*
 * Carries one reference entry and defines the ref_table schema that TeamDao reads and writes.
 */
package com.nc.rac.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class TeamModel implements BaseColumns, Serializable {
    private String pk_ref;//业务主键

    private String pk_parent;//父节点的主键

    private String code;//code值

    private String refname;//refname值

    private String reftype;//reftype的值
    public static final String TABLE_NAME = "ref_table";
    /**
     * Positions into COLUMN_NAME. TeamDao always goes through these indexes, so the array order
     * and these numbers must change together.
     */
    public static final int ID = 0;
    public static final int PK_REF = 1;
    public static final int PK_PARENT = 2;
    public static final int REFNAME = 3;
    public static final int CODE = 4;
    public static final int REFTYPE = 5;
    public static final int USER_PHONE = 6;
    /**
     * Index USER_PHONE resolves to the column userId, which TeamDao fills with the current user's
     * phone.
     */
    public static final String[] COLUMN_NAME = {_ID, "pk_ref", "pk_parent", "refname", "code", "reftype", "userId"};

    /**
     * Only _ID is a key. Nothing in the schema stops two rows from sharing pk_ref and userId, so
     * uniqueness relies on TeamDao checking before each insert.
     */
    public static final String CREATE_SQL = "CREATE TABLE "
            + TABLE_NAME + "("
            + COLUMN_NAME[ID] + " INTEGER PRIMARY KEY,"
            + COLUMN_NAME[PK_REF] + " TEXT,"
            + COLUMN_NAME[PK_PARENT] + " TEXT,"
            + COLUMN_NAME[REFNAME] + " TEXT,"
            + COLUMN_NAME[CODE] + " TEXT,"
            + COLUMN_NAME[REFTYPE] + " TEXT,"
            + COLUMN_NAME[USER_PHONE] + " TEXT"
            + ");";

    public String getPk_ref() {
        return pk_ref;
    }

    public void setPk_ref(String pk_ref) {
        this.pk_ref = pk_ref;
    }

    public String getPk_parent() {
        return pk_parent;
    }

    public void setPk_parent(String pk_parent) {
        this.pk_parent = pk_parent;
    }

    public String getRefname() {
        return refname;
    }

    public void setRefname(String refname) {
        this.refname = refname;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getReftype() {
        return reftype;
    }

    public void setReftype(String reftype) {
        this.reftype = reftype;
    }
}
