/*
 * Holds five Integer values bound from JSON, with unknown keys ignored. It builds one combined
 * text label from y and m through getYm.
 */
package net.syrivik.mima96.domain.coupon;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponInCome implements Serializable {
    private Integer m;
    private Integer purchaseCount;
    private Integer saleCount;
    private Integer useCount;
    private Integer y;

    public Integer getM() {
        return m;
    }

    public Integer getPurchaseCount() {
        return purchaseCount;
    }

    public Integer getSaleCount() {
        return saleCount;
    }

    public Integer getUseCount() {
        return useCount;
    }

    public Integer getY() {
        return y;
    }

    /**
     * Joins y and m with a slash by string concatenation: y 12 and m 4 give "12/4", and a null
     * part prints as the text null, as in "null/4". Being a public getter, it is also written as a
     * ym property when Jackson serializes the object.
     */
    public String getYm() {
        return y+"/"+m;
    }

    public void setM(Integer m) {
        this.m = m;
    }

    public void setPurchaseCount(Integer purchaseCount) {
        this.purchaseCount = purchaseCount;
    }

    public void setSaleCount(Integer saleCount) {
        this.saleCount = saleCount;
    }

    public void setUseCount(Integer useCount) {
        this.useCount = useCount;
    }

    public void setY(Integer y) {
        this.y = y;
    }
}
