/*
 * Maps one expense record: a numeric id, the string keys expenseInfoPk, expensePk and pkBx, the
 * code djlxbm, and two dates, dealdate and ts. Each String setter trims both ends and passes null
 * through unchanged, while id and the two dates are stored as given.
 */
package com.nc.rac.pojo;

import java.util.Date;

public class NodeExpenseInfo {
    private Integer id;

    private String expenseInfoPk;

    private String expensePk;

    private String pkBx;

    private String djlxbm;

    private Date dealdate;

    private Date ts;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getExpenseInfoPk() {
        return expenseInfoPk;
    }

    public void setExpenseInfoPk(String expenseInfoPk) {
        // Trim example: " E100 " becomes "E100", and an all-blank value becomes the empty string,
        // not null.
        this.expenseInfoPk = expenseInfoPk == null ? null : expenseInfoPk.trim();
    }

    public String getExpensePk() {
        return expensePk;
    }

    public void setExpensePk(String expensePk) {
        this.expensePk = expensePk == null ? null : expensePk.trim();
    }

    public String getPkBx() {
        return pkBx;
    }

    public void setPkBx(String pkBx) {
        this.pkBx = pkBx == null ? null : pkBx.trim();
    }

    public String getDjlxbm() {
        return djlxbm;
    }

    public void setDjlxbm(String djlxbm) {
        this.djlxbm = djlxbm == null ? null : djlxbm.trim();
    }

    public Date getDealdate() {
        return dealdate;
    }

    /**
     * Holds the passed Date by reference.
     */
    public void setDealdate(Date dealdate) {
        this.dealdate = dealdate;
    }

    public Date getTs() {
        return ts;
    }

    public void setTs(Date ts) {
        this.ts = ts;
    }
}
