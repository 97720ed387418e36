/*
 * Maps one coupon record from snake_case JSON keys onto camelCase fields, with unknown keys
 * ignored. Values are stored as received: amounts as Integer, flags as Boolean and times as
 * String, and no method derives or checks anything. The flag fields keep an is prefix while their
 * accessors drop it (getCharge, setLock). Their JSON names therefore come from the field
 * annotations, not the accessor names.
 */
package net.syrivik.mima96.domain.coupon;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponSale implements Serializable {
    /**
     * Amounts are whole Integer values. Nothing here relates chargeAmount to payAmount or
     * validates either one.
     */
    @JsonProperty("charge_amount")
    private Integer chargeAmount;

    /**
     * crCm, crCy, crUm and crUy are bound as separate Integers with no range check, so any value
     * the JSON carries, including a negative one, is kept.
     */
    @JsonProperty("cr_cm")
    private Integer crCm;

    @JsonProperty("cr_created_time")
    private String crCreatedTime;

    @JsonProperty("cr_cy")
    private Integer crCy;

    @JsonProperty("cr_id")
    private Integer crId;

    @JsonProperty("cr_um")
    private Integer crUm;

    @JsonProperty("cr_uy")
    private Integer crUy;

    @JsonProperty("ctype")
    private String ctype;

    /**
     * expired_at, transfer_at and used_at are kept as raw, unparsed strings, so any comparison
     * between them needs parsing by the caller. A missing key leaves null.
     */
    @JsonProperty("expired_at")
    private String expiredAt;

    /**
     * As a Boolean wrapper, an absent is_charge leaves null rather than false. A caller testing it
     * directly in an if gets a NullPointerException on unboxing.
     */
    @JsonProperty("is_charge")
    private Boolean isCharge;

    @JsonProperty("is_lock")
    private Boolean isLock;

    @JsonProperty("is_paid")
    private Boolean isPaid;

    @JsonProperty("is_transfer")
    private Boolean isTransfer;

    @JsonProperty("is_za4131")
    private Boolean isZa4131;

    @JsonProperty("name")
    private String name;

    @JsonProperty("pay_amount")
    private Integer payAmount;

    /**
     * phase is an Integer code held beside a separate phaseName string. The class keeps the two
     * independent and derives neither from the other.
     */
    @JsonProperty("phase")
    private Integer phase;

    @JsonProperty("phase_name")
    private String phaseName;

    @JsonProperty("sn")
    private String sn;

    @JsonProperty("status")
    private String status;

    @JsonProperty("target_name")
    private String targetName;

    /**
     * targetUserId and userId are separate ids, and no relation between them is enforced here.
     */
    @JsonProperty("target_user_id")
    private Integer targetUserId;

    @JsonProperty("transfer_at")
    private String transferAt;

    @JsonProperty("used_at")
    private String usedAt;

    @JsonProperty("user_id")
    private Integer userId;

    /**
     * Reads isCharge. The accessor name drops the is prefix, so code looking for getIsCharge will
     * not find it.
     */
    public Boolean getCharge() {
        return isCharge;
    }

    public Integer getChargeAmount() {
        return chargeAmount;
    }

    public Integer getCrCm() {
        return crCm;
    }

    public String getCrCreatedTime() {
        return crCreatedTime;
    }

    public Integer getCrCy() {
        return crCy;
    }

    public Integer getCrId() {
        return crId;
    }

    public Integer getCrUm() {
        return crUm;
    }

    public Integer getCrUy() {
        return crUy;
    }

    public String getCtype() {
        return ctype;
    }

    public String getExpiredAt() {
        return expiredAt;
    }

    public Boolean getLock() {
        return isLock;
    }

    public String getName() {
        return name;
    }

    public Boolean getPaid() {
        return isPaid;
    }

    public Integer getPayAmount() {
        return payAmount;
    }

    public Integer getPhase() {
        return phase;
    }

    public String getPhaseName() {
        return phaseName;
    }

    public String getSn() {
        return sn;
    }

    public String getStatus() {
        return status;
    }

    public String getTargetName() {
        return targetName;
    }

    public Integer getTargetUserId() {
        return targetUserId;
    }

    public Boolean getTransfer() {
        return isTransfer;
    }

    public String getTransferAt() {
        return transferAt;
    }

    public String getUsedAt() {
        return usedAt;
    }

    public Integer getUserId() {
        return userId;
    }

    /**
     * Like the other flag getters, returns the raw Boolean, which can be null.
     */
    public Boolean getZa4131() {
        return isZa4131;
    }

    /**
     * Assigns through the bare field name because the parameter is named charge, not isCharge, so
     * no this. qualifier is needed.
     */
    public void setCharge(Boolean charge) {
        isCharge = charge;
    }

    public void setChargeAmount(Integer chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public void setCrCm(Integer crCm) {
        this.crCm = crCm;
    }

    public void setCrCreatedTime(String crCreatedTime) {
        this.crCreatedTime = crCreatedTime;
    }

    public void setCrCy(Integer crCy) {
        this.crCy = crCy;
    }

    public void setCrId(Integer crId) {
        this.crId = crId;
    }

    public void setCrUm(Integer crUm) {
        this.crUm = crUm;
    }

    public void setCrUy(Integer crUy) {
        this.crUy = crUy;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public void setExpiredAt(String expiredAt) {
        this.expiredAt = expiredAt;
    }

    public void setLock(Boolean lock) {
        isLock = lock;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaid(Boolean paid) {
        isPaid = paid;
    }

    public void setPayAmount(Integer payAmount) {
        this.payAmount = payAmount;
    }

    public void setPhase(Integer phase) {
        this.phase = phase;
    }

    public void setPhaseName(String phaseName) {
        this.phaseName = phaseName;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setTargetUserId(Integer targetUserId) {
        this.targetUserId = targetUserId;
    }

    public void setTransfer(Boolean transfer) {
        isTransfer = transfer;
    }

    public void setTransferAt(String transferAt) {
        this.transferAt = transferAt;
    }

    public void setUsedAt(String usedAt) {
        this.usedAt = usedAt;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setZa4131(Boolean za4131) {
        isZa4131 = za4131;
    }
}
