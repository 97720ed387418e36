/*
 * Carries one VIP order record between JSON and Java, with each field bound by @JsonProperty to a
 * key of the same name and exposed through plain getters and setters that neither validate nor
 * convert. Money values are BigDecimal, identifiers Integer, and timestamps, statuses and codes
 * plain String, so any field may be null when its key is absent. No constructor is declared, so
 * the implicit no-arg one lets Jackson build an instance and then fill it.
 */
package net.syrivik.mima96.domain.vip;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

public class VipOrder {
    /**
     * Keys are given explicitly, so renaming a field or accessor does not change the JSON name;
     * only changing an annotation value does.
     */
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("ddid")
    private String ddid;
    @JsonProperty("refid")
    private Integer refid;
    @JsonProperty("endStringofvip")
    private String endStringofvip;
    @JsonProperty("hongbaoId")
    private Integer hongbaoId;
    @JsonProperty("userId")
    private Integer userId;
    /**
     * The amount fields are kept independently; nothing here sums them or checks that they agree,
     * and BigDecimal keeps the exact decimal scale received, so 10.50 stays 10.50 rather than
     * becoming 10.5.
     */
    @JsonProperty("paymentAmount")
    private BigDecimal paymentAmount;
    @JsonProperty("status")
    private String status;
    @JsonProperty("remark")
    private String remark;
    /**
     * The JSON key stays isDeleted through this annotation even though the accessors are named
     * getDeleted and setDeleted.
     */
    @JsonProperty("isDeleted")
    private Boolean isDeleted;
    /**
     * Held as raw text with no parsing, so any format in the input passes through unchanged, and
     * comparing two values compares strings, not instants.
     */
    @JsonProperty("createdAt")
    private String createdAt;
    @JsonProperty("upStringdAt")
    private String upStringdAt;
    @JsonProperty("balanceAmount")
    private BigDecimal balanceAmount;
    @JsonProperty("scoreAmount")
    private BigDecimal scoreAmount;
    @JsonProperty("hongbaoAmount")
    private BigDecimal hongbaoAmount;
    @JsonProperty("amount")
    private BigDecimal amount;
    @JsonProperty("source")
    private String source;
    @JsonProperty("createdUserid")
    private Integer createdUserid;
    @JsonProperty("amountNtd")
    private BigDecimal amountNtd;
    @JsonProperty("fundAmount")
    private BigDecimal fundAmount;
    @JsonProperty("prepaymentId")
    private Integer prepaymentId;
    /**
     * Stored as an opaque string, so leading zeros or long digit runs survive because it is never
     * converted to a number.
     */
    @JsonProperty("outTradeNo")
    private String outTradeNo;
    @JsonProperty("paymentStatus")
    private String paymentStatus;
    @JsonProperty("paymentAt")
    private String paymentAt;
    @JsonProperty("appVersion")
    private String appVersion;
    @JsonProperty("opm")
    private String opm;
    @JsonProperty("currency")
    private String currency;

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getAmountNtd() {
        return amountNtd;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public BigDecimal getBalanceAmount() {
        return balanceAmount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Integer getCreatedUserid() {
        return createdUserid;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDdid() {
        return ddid;
    }

    /**
     * Returns the boxed value as is, so null means the key was absent or null, and callers must
     * not unbox it without a check.
     */
    public Boolean getDeleted() {
        return isDeleted;
    }

    public String getEndStringofvip() {
        return endStringofvip;
    }

    public BigDecimal getFundAmount() {
        return fundAmount;
    }

    public BigDecimal getHongbaoAmount() {
        return hongbaoAmount;
    }

    public Integer getHongbaoId() {
        return hongbaoId;
    }

    public Integer getId() {
        return id;
    }

    public String getOpm() {
        return opm;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public BigDecimal getPaymentAmount() {
        return paymentAmount;
    }

    public String getPaymentAt() {
        return paymentAt;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public Integer getPrepaymentId() {
        return prepaymentId;
    }

    public Integer getRefid() {
        return refid;
    }

    public String getRemark() {
        return remark;
    }

    public BigDecimal getScoreAmount() {
        return scoreAmount;
    }

    public String getSource() {
        return source;
    }

    public String getStatus() {
        return status;
    }

    public String getUpStringdAt() {
        return upStringdAt;
    }

    public Integer getUserId() {
        return userId;
    }

    /**
     * Setters store the argument directly with no null or range checks, so a negative or null
     * amount is accepted as given.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setAmountNtd(BigDecimal amountNtd) {
        this.amountNtd = amountNtd;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBalanceAmount(BigDecimal balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedUserid(Integer createdUserid) {
        this.createdUserid = createdUserid;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDdid(String ddid) {
        this.ddid = ddid;
    }

    /**
     * Writes the isDeleted field; the parameter name differs from the field, so no this prefix is
     * needed.
     */
    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    public void setEndStringofvip(String endStringofvip) {
        this.endStringofvip = endStringofvip;
    }

    public void setFundAmount(BigDecimal fundAmount) {
        this.fundAmount = fundAmount;
    }

    public void setHongbaoAmount(BigDecimal hongbaoAmount) {
        this.hongbaoAmount = hongbaoAmount;
    }

    public void setHongbaoId(Integer hongbaoId) {
        this.hongbaoId = hongbaoId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOpm(String opm) {
        this.opm = opm;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void setPaymentAmount(BigDecimal paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public void setPaymentAt(String paymentAt) {
        this.paymentAt = paymentAt;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setPrepaymentId(Integer prepaymentId) {
        this.prepaymentId = prepaymentId;
    }

    public void setRefid(Integer refid) {
        this.refid = refid;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setScoreAmount(BigDecimal scoreAmount) {
        this.scoreAmount = scoreAmount;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpStringdAt(String upStringdAt) {
        this.upStringdAt = upStringdAt;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
