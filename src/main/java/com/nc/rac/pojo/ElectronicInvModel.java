/*
 * Holds one electronic invoice entry as mutable state: its number, code, type, source, amount,
 * date and two display flags. Every setter stores its value exactly as given, with no trimming,
 * parsing or null checks, so the getters return whatever a caller last set, including null.
 */
package com.nc.rac.pojo;

/**
 * Desc:电子发票
 **/
public class ElectronicInvModel {

    /**
     * pk has no initializer, so it stays null until setPk is called.
     */
    private String pk;

    //发票号
    private String invoiceNumber;

    //发票代码
    private String invoiceCode;

    //获取电子发票类型
    private String einvoiceType;

    //获取来源
    private String communicateType;

    //获取金额
    private String money;

    //获取时间
    private String communicateDate;

    //是否选择
    private boolean isSelected = false;

    //是否可见
    private boolean isVisiable = true;

    public String getEinvoiceType() {
        return einvoiceType;
    }

    public void setEinvoiceType(String einvoiceType) {
        this.einvoiceType = einvoiceType;
    }

    public String getCommunicateType() {
        return communicateType;
    }

    public void setCommunicateType(String communicateType) {
        this.communicateType = communicateType;
    }

    /**
     * The amount is kept as text, so any numeric parsing, rounding or formatting is left to the
     * code that reads it.
     */
    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCommunicateDate() {
        return communicateDate;
    }

    public void setCommunicateDate(String communicateDate) {
        this.communicateDate = communicateDate;
    }

    /**
     * Starts false, so a new instance reads as unselected until setSelected(true) is called.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Starts true, so a new instance reads as visible until setVisiable(false) hides it.
     */
    public boolean isVisiable() {
        return isVisiable;
    }

    public void setVisiable(boolean visiable) {
        isVisiable = visiable;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }
}
