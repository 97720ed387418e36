/*
 * Holds one membership card record as a mutable bean that Jackson fills from JSON and writes back
 * out, with each field bound to its JSON key by a field-level annotation. Every field is a wrapper
 * or reference type, so a key missing from the input leaves null rather than false or 0, and
 * unboxing such a value throws NullPointerException. Accessors only read and write their own
 * field; none checks, converts or links values, so flags, status codes and their display names
 * stay independent of each other.
 */
package net.syrivik.mima96.domain.uc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON keys are skipped instead of failing the read, so the source may add keys freely;
 * the other side of this is that a key renamed at the source, or misspelt in an annotation here,
 * silently leaves its field null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MembershipCard {
    /**
     * This and the other time fields (canceledAt, createdAt, lockedAt, updatedAt) keep the raw
     * text exactly as received; nothing here parses or checks it, so comparing or ordering times
     * needs parsing by the caller.
     */
    @JsonProperty("activatedDate")
    private String activatedDate;
    @JsonProperty("activatedName")
    private String activatedName;
    @JsonProperty("activatedUserid")
    private Integer activatedUserid;
    @JsonProperty("canceledAt")
    private String canceledAt;
    @JsonProperty("canceledReason")
    private String canceledReason;
    @JsonProperty("canceledUserid")
    private Integer canceledUserid;
    @JsonProperty("cardSn")
    private String cardSn;
    /**
     * A Double, while salePrice is an Integer; arithmetic mixing them unboxes both, which throws
     * when either key was absent, and a Double carries the usual binary rounding of decimal
     * amounts.
     */
    @JsonProperty("chargeAmount")
    private Double chargeAmount;
    @JsonProperty("createdAt")
    private String createdAt;
    @JsonProperty("createdUserid")
    private Integer createdUserid;
    @JsonProperty("id")
    private Integer id;
    /**
     * isActivated keeps the is prefix in its getter and setter, so Jackson sees a single property
     * named isActivated; isCharge, isGiftCard, isLocked and isVip618 instead pair with accessors
     * such as getCharge whose bean names drop the prefix, so their JSON keys are bound through
     * these annotated fields rather than through the accessors.
     */
    @JsonProperty("isActivated")
    private Boolean isActivated;
    @JsonProperty("isCharge")
    private Boolean isCharge;
    @JsonProperty("isCjhy")
    private Boolean isCjhy;
    @JsonProperty("isDsb")
    private Boolean isDsb;
    @JsonProperty("isGiftCard")
    private Boolean isGiftCard;
    @JsonProperty("isGjhy")
    private Boolean isGjhy;
    @JsonProperty("isLocked")
    private Boolean isLocked;
    @JsonProperty("isVip618")
    private Boolean isVip618;
    @JsonProperty("isZjhy")
    private Boolean isZjhy;
    /**
     * levelId and levelName are set apart and nothing ties them, so changing one leaves the other
     * stale; status and statusName behave the same way.
     */
    @JsonProperty("levelId")
    private Integer levelId;
    @JsonProperty("levelName")
    private String levelName;
    @JsonProperty("lockedAt")
    private String lockedAt;
    @JsonProperty("lockingForUserid")
    private Integer lockingForUserid;
    @JsonProperty("mcpId")
    private Integer mcpId;
    @JsonProperty("mcpItemId")
    private Integer mcpItemId;
    @JsonProperty("ownerName")
    private String ownerName;
    @JsonProperty("ownerUserId")
    private Integer ownerUserId;
    /**
     * Points to another card by id only; no object link is built, so finding the parent is up to
     * the caller.
     */
    @JsonProperty("parentCardId")
    private Integer parentCardId;
    @JsonProperty("remark")
    private String remark;
    @JsonProperty("salePrice")
    private Integer salePrice;
    /**
     * Typed as Object, so Jackson stores whatever JSON value arrives in its natural Java form,
     * such as a String, an Integer or Long, a Map, a List or null; callers must check the runtime
     * type before casting.
     */
    @JsonProperty("sourceOrderId")
    private Object sourceOrderId;
    @JsonProperty("status")
    private Integer status;
    @JsonProperty("statusName")
    private String statusName;
    /**
     * Kept as one raw String, with no splitting or checking of its content.
     */
    @JsonProperty("suitForPhases")
    private String suitForPhases;
    @JsonProperty("updatedAt")
    private String updatedAt;

    public String getActivatedDate() {
        return this.activatedDate;
    }

    public String getActivatedName() {
        return this.activatedName;
    }

    public Integer getActivatedUserid() {
        return this.activatedUserid;
    }

    public String getCanceledAt() {
        return this.canceledAt;
    }

    public String getCanceledReason() {
        return this.canceledReason;
    }

    public Integer getCanceledUserid() {
        return this.canceledUserid;
    }

    public String getCardSn() {
        return this.cardSn;
    }

    /**
     * Reads isCharge, but the bean name of this getter is charge, so code that finds properties by
     * bean name sees charge rather than isCharge.
     */
    public Boolean getCharge() {
        return this.isCharge;
    }

    public Double getChargeAmount() {
        return this.chargeAmount;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public Integer getCreatedUserid() {
        return this.createdUserid;
    }

    public Boolean getGiftCard() {
        return this.isGiftCard;
    }

    public Integer getId() {
        return this.id;
    }

    /**
     * Keeps the is prefix, unlike getCharge, so its bean name matches the JSON key isActivated.
     */
    public Boolean getIsActivated() {
        return this.isActivated;
    }

    public Boolean getIsCjhy() {
        return this.isCjhy;
    }

    public Boolean getIsDsb() {
        return this.isDsb;
    }

    public Boolean getIsGjhy() {
        return this.isGjhy;
    }

    public Boolean getIsZjhy() {
        return this.isZjhy;
    }

    public Integer getLevelId() {
        return this.levelId;
    }

    public String getLevelName() {
        return this.levelName;
    }

    public Boolean getLocked() {
        return this.isLocked;
    }

    public String getLockedAt() {
        return this.lockedAt;
    }

    public Integer getLockingForUserid() {
        return this.lockingForUserid;
    }

    public Integer getMcpId() {
        return this.mcpId;
    }

    public Integer getMcpItemId() {
        return this.mcpItemId;
    }

    public String getOwnerName() {
        return this.ownerName;
    }

    public Integer getOwnerUserId() {
        return this.ownerUserId;
    }

    public Integer getParentCardId() {
        return this.parentCardId;
    }

    public String getRemark() {
        return this.remark;
    }

    public Integer getSalePrice() {
        return this.salePrice;
    }

    /**
     * Returns the stored reference itself, so a Map or List that Jackson placed here can be
     * changed through the result and the change shows in this object.
     */
    public Object getSourceOrderId() {
        return this.sourceOrderId;
    }

    public Integer getStatus() {
        return this.status;
    }

    public String getStatusName() {
        return this.statusName;
    }

    public String getSuitForPhases() {
        return this.suitForPhases;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    /**
     * Bean name is vip618; the JSON key stays isVip618 through the field annotation.
     */
    public Boolean getVip618() {
        return this.isVip618;
    }

    public void setActivatedDate(String activatedDate) {
        this.activatedDate = activatedDate;
    }

    public void setActivatedName(String activatedName) {
        this.activatedName = activatedName;
    }

    public void setActivatedUserid(Integer activatedUserid) {
        this.activatedUserid = activatedUserid;
    }

    public void setCanceledAt(String canceledAt) {
        this.canceledAt = canceledAt;
    }

    public void setCanceledReason(String canceledReason) {
        this.canceledReason = canceledReason;
    }

    public void setCanceledUserid(Integer canceledUserid) {
        this.canceledUserid = canceledUserid;
    }

    public void setCardSn(String cardSn) {
        this.cardSn = cardSn;
    }

    /**
     * Bean name is charge, so Jackson reading the isCharge key writes the annotated field directly
     * and does not call this setter; logic added here would not run during a JSON read.
     */
    public void setCharge(Boolean isCharge) {
        this.isCharge = isCharge;
    }

    public void setChargeAmount(Double chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedUserid(Integer createdUserid) {
        this.createdUserid = createdUserid;
    }

    public void setGiftCard(Boolean isGiftCard) {
        this.isGiftCard = isGiftCard;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsActivated(Boolean isActivated) {
        this.isActivated = isActivated;
    }

    public void setIsCjhy(Boolean isCjhy) {
        this.isCjhy = isCjhy;
    }

    public void setIsDsb(Boolean isDsb) {
        this.isDsb = isDsb;
    }

    public void setIsGjhy(Boolean isGjhy) {
        this.isGjhy = isGjhy;
    }

    public void setIsZjhy(Boolean isZjhy) {
        this.isZjhy = isZjhy;
    }

    public void setLevelId(Integer levelId) {
        this.levelId = levelId;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    /**
     * Stores the flag only; lockedAt and lockingForUserid are left as they were, so a caller
     * changing the lock state updates them itself.
     */
    public void setLocked(Boolean isLocked) {
        this.isLocked = isLocked;
    }

    public void setLockedAt(String lockedAt) {
        this.lockedAt = lockedAt;
    }

    public void setLockingForUserid(Integer lockingForUserid) {
        this.lockingForUserid = lockingForUserid;
    }

    public void setMcpId(Integer mcpId) {
        this.mcpId = mcpId;
    }

    public void setMcpItemId(Integer mcpItemId) {
        this.mcpItemId = mcpItemId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setOwnerUserId(Integer ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public void setParentCardId(Integer parentCardId) {
        this.parentCardId = parentCardId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSalePrice(Integer salePrice) {
        this.salePrice = salePrice;
    }

    /**
     * Accepts any object; a later Jackson write emits it according to its runtime type, and a type
     * Jackson cannot serialize makes that write fail.
     */
    public void setSourceOrderId(Object sourceOrderId) {
        this.sourceOrderId = sourceOrderId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setSuitForPhases(String suitForPhases) {
        this.suitForPhases = suitForPhases;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * As with setCharge, a JSON read sets the isVip618 field directly instead of calling this.
     */
    public void setVip618(Boolean isVip618) {
        this.isVip618 = isVip618;
    }
}
