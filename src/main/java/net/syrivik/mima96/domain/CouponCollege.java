/*
 * Holds coupon counts (used, unused and expired) for one xy entry and phase, filled from JSON. The
 * @JsonProperty annotations map each snake_case JSON key onto a camelCase field. compareTo orders
 * instances by xyId, and the rest is plain get/set access.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * ignoreUnknown lets JSON with extra keys deserialize without an exception; those keys are simply
 * dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponCollege {

    /**
     * The JSON key is set here and not taken from the field name. Renaming a field keeps the
     * mapping, but changing a value string changes which key is read and written.
     */
    @JsonProperty(value = "expire_count")
    private Integer expireCount;

    @JsonProperty(value = "orderby")
    private Integer orderby;

    @JsonProperty(value = "phase")
    private Integer phase;

    @JsonProperty(value = "phase_name")
    private String phaseName;

    @JsonProperty(value = "unused_count")
    private Integer unusedCount;

    @JsonProperty(value = "used_count")
    private Integer usedCount;

    @JsonProperty(value = "xy_id")
    private Integer xyId; //书院ID

    @JsonProperty(value = "xy_name")
    private String xyName; //书院Name

    @JsonProperty(value = "xy_orderby")
    private Integer xyOrderby; //书院顺序

    /**
     * 按书院ID升序比较
     *
     * @param cc
     * @return
     */
    public int compareTo(CouponCollege cc) {
        // Gets its result by subtracting the ids, so xyId 3 against 7 gives -4 and this instance
        // sorts first. Both xyId values must be non-null, because unboxing a null Integer throws
        // NullPointerException.
        return this.xyId - cc.xyId;
    }


    public Integer getExpireCount() {
        return expireCount;
    }

    public Integer getOrderby() {
        return orderby;
    }

    public Integer getPhase() {
        return phase;
    }

    public String getPhaseName() {
        return phaseName;
    }

    public Integer getUnusedCount() {
        return unusedCount;
    }

    public Integer getUsedCount() {
        return usedCount;
    }

    public Integer getXyId() {
        return xyId;
    }

    public String getXyName() {
        return xyName;
    }

    public Integer getXyOrderby() {
        return xyOrderby;
    }


    public void setExpireCount(Integer expireCount) {
        this.expireCount = expireCount;
    }


    public void setOrderby(Integer orderby) {
        this.orderby = orderby;
    }


    public void setPhase(Integer phase) {
        this.phase = phase;
    }


    public void setPhaseName(String phaseName) {
        this.phaseName = phaseName;
    }


    public void setUnusedCount(Integer unusedCount) {
        this.unusedCount = unusedCount;
    }


    public void setUsedCount(Integer usedCount) {
        this.usedCount = usedCount;
    }


    public void setXyId(Integer xyId) {
        this.xyId = xyId;
    }


    public void setXyName(String xyName) {
        this.xyName = xyName;
    }


    public void setXyOrderby(Integer xyOrderby) {
        this.xyOrderby = xyOrderby;
    }


}
