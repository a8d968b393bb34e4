/*
 * Plain data holder for one purchase note: its date and total, the payee, and the invoice line
 * (material, unit price, quantity, tax, tax rate, unit, invoice number), with no logic beyond its
 * getters and setters.
 */
package com.nc.rac.pojo;

import java.util.Date;

/**
 * A purchase note as the server sends it; dates arrive as epoch milliseconds.
 */
public class NodeGather extends BaseNode {
    private Date gatherDate;
    /**
     * A boxed Double, so an unset total stays null instead of 0; unboxing it for arithmetic then
     * throws a NullPointerException.
     */
    private Double money;
    private String payee;
    private String materiel;
    /**
     * The price, quantity, tax and rate fields are Strings that hold the text as given, so any sum
     * or check must parse them first and handle empty or non-numeric text.
     */
    private String unitprice;
    private String number;
    private String tax;
    private String taxrate;
    private String unit;
    /**
     * Free text; nothing here checks its format.
     */
    private String invoiceNumber;

    public Date getGatherDate() {
        return gatherDate;
    }

    public void setGatherDate(Date gatherDate) {
        this.gatherDate = gatherDate;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getMateriel() {
        return materiel;
    }

    public void setMateriel(String materiel) {
        this.materiel = materiel;
    }

    public String getUnitprice() {
        return unitprice;
    }

    public void setUnitprice(String unitprice) {
        this.unitprice = unitprice;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getTaxrate() {
        return taxrate;
    }

    public void setTaxrate(String taxrate) {
        this.taxrate = taxrate;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }
}
