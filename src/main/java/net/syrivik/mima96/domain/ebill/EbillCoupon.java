/*
 * Models a coupon entry read from JSON, with each field bound to an explicit key; some keys are
 * snake_case, like is_paid and user_id, while the Java names are camelCase. The isCharge flag
 * steers two derived values: the charge amount is reported only when the flag is true, and a fixed
 * label is chosen from it. Both derivations treat a null flag like false, and neither changes the
 * stored amount.
 */
package net.syrivik.mima96.domain.ebill;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EbillCoupon implements Serializable {
    @JsonProperty(value = "chargeAmount")
    private BigDecimal chargeAmount;
    @JsonProperty(value = "couponCount")
    private Integer couponCount;
    @JsonProperty(value = "duration")
    private String duration;
    /**
     * Declared as Object, so Jackson stores whatever JSON shape arrives here, such as a list, a
     * map, a number or a string, and callers must check the type before use.
     */
    @JsonProperty(value = "includePhases")
    private Object includePhases;
    @JsonProperty(value = "isCharge")
    private Boolean isCharge;
    @JsonProperty(value = "isMulti")
    private Boolean isMulti;
    @JsonProperty(value = "is_paid")
    private Boolean isPaid;
    @JsonProperty(value = "k1")
    private String k1;
    @JsonProperty(value = "name")
    private String name;
    @JsonProperty(value = "nameSimp")
    private String nameSimp;
    @JsonProperty(value = "originalPrice")
    private BigDecimal originalPrice;
    @JsonProperty(value = "owner")
    private String owner;
    @JsonProperty(value = "phase")
    private Integer phase;
    @JsonProperty(value = "sale_orderby")
    private Integer saleOrderby;
    @JsonProperty(value = "user_id")
    private Integer userId;

    /**
     * This getter belongs to the chargeAmount property, so Jackson also uses it when writing JSON.
     * The written amount is gated the same way: isCharge=false with a stored 30 gives 0. A null
     * isCharge is treated as false.
     */
    public BigDecimal getChargeAmount() {
        if (Boolean.TRUE.equals(isCharge)) {
            return chargeAmount;
        } else {
            // BigDecimal.ZERO has scale 0, so compare results with compareTo, since equals treats
            // 0 and 0.00 as different values.
            return BigDecimal.ZERO;
        }
    }

    /**
     * Not backed by a field: returns the first label only when isCharge is TRUE, and the second
     * for false or null. As a public getter it is also written out by Jackson as an extra
     * chargeType property. On read, any such key is dropped because unknown keys are ignored.
     */
    public String getChargeType() {
        if (Boolean.TRUE.equals(isCharge)) {
            return "赠送";
        } else {
            return "囤课";
        }
    }

    public Integer getCouponCount() {
        return couponCount;
    }

    public String getDuration() {
        return duration;
    }

    public Object getIncludePhases() {
        return includePhases;
    }

    public Boolean getIsCharge() {
        return isCharge;
    }

    public Boolean getIsMulti() {
        return isMulti;
    }

    public Boolean getIsPaid() {
        return isPaid;
    }

    public String getK1() {
        return k1;
    }

    public String getName() {
        return name;
    }

    public String getNameSimp() {
        return nameSimp;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public String getOwner() {
        return owner;
    }

    public Integer getPhase() {
        return phase;
    }

    public Integer getSaleOrderby() {
        return saleOrderby;
    }

    public Integer getUserId() {
        return userId;
    }

    /**
     * Stores the amount even when isCharge is false; getChargeAmount hides it until isCharge
     * becomes TRUE, at which point the earlier amount shows.
     */
    public void setChargeAmount(BigDecimal chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public void setCouponCount(Integer couponCount) {
        this.couponCount = couponCount;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setIncludePhases(Object includePhases) {
        this.includePhases = includePhases;
    }

    public void setIsCharge(Boolean isCharge) {
        this.isCharge = isCharge;
    }

    public void setIsMulti(Boolean isMulti) {
        this.isMulti = isMulti;
    }

    public void setIsPaid(Boolean isPaid) {
        this.isPaid = isPaid;
    }

    public void setK1(String k1) {
        this.k1 = k1;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameSimp(String nameSimp) {
        this.nameSimp = nameSimp;
    }

    public void setOriginalPrice(BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPhase(Integer phase) {
        this.phase = phase;
    }

    public void setSaleOrderby(Integer saleOrderby) {
        this.saleOrderby = saleOrderby;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

}
