/*
 * Holds one coupon's pricing as read from JSON, with unknown keys ignored. All numeric fields are
 * ints that default to 0 when missing. The class only stores values. Nothing computes amount from
 * unitprice times unitnum, or originalamount from originalunitprice, and nothing checks that these
 * pairs agree, so unitprice 30 with unitnum 2 may arrive alongside any amount.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Coupon implements Serializable {
    private int amount;
    private int originalamount;
    private int originalunitprice;
    private int phase;
    private String title;
    private int unitnum;
    private int unitprice;

    public int getAmount() {
        return amount;
    }

    public int getOriginalamount() {
        return originalamount;
    }

    public int getOriginalunitprice() {
        return originalunitprice;
    }

    public int getPhase() {
        return phase;
    }

    public String getTitle() {
        return title;
    }

    public int getUnitnum() {
        return unitnum;
    }

    public int getUnitprice() {
        return unitprice;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setOriginalamount(int originalamount) {
        this.originalamount = originalamount;
    }

    public void setOriginalunitprice(int originalunitprice) {
        this.originalunitprice = originalunitprice;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnitnum(int unitnum) {
        this.unitnum = unitnum;
    }

    public void setUnitprice(int unitprice) {
        this.unitprice = unitprice;
    }

}
