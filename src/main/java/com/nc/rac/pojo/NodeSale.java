/*
 * Plain data holder for one sale note: its date and total, the customer (field costomer), and the
 * invoice line (material, unit price, quantity, tax, tax rate, invoice number), with no logic
 * beyond its getters and setters.
 */
package com.nc.rac.pojo;

import java.util.Date;

/**
 * A sale note as the server sends it; dates arrive as epoch milliseconds.
 */
public class NodeSale extends BaseNode {
    private Date saleDate;
    /**
     * A boxed Double, so an unset total stays null; unboxing it into a double throws a
     * NullPointerException.
     */
    private Double money;
    private String costomer;
    private String materiel;
    /**
     * Unit price, quantity, tax and tax rate are kept as text, not numbers; anything that computes
     * with them must parse them and handle empty or malformed values.
     */
    private String unitprice;
    private String number;
    private String tax;
    private String taxrate;
    /**
     * Free text; no format is checked.
     */
    private String invoiceNumber;

    public Date getSaleDate() {
        return saleDate;
    }

    public void setSaleDate(Date saleDate) {
        this.saleDate = saleDate;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public String getCostomer() {
        return costomer;
    }

    public void setCostomer(String costomer) {
        this.costomer = costomer;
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

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }
}
