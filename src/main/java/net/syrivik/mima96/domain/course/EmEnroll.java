/*
 * Represents one enrollment order bound by Jackson, with unknown keys ignored. It pairs course and
 * order identity with a set of amounts and with lists of related ids and contacts. Monetary values
 * are Double, and everything is stored as received; no method adds, checks or converts anything,
 * so the relationship between totals, fees and deductions lives outside this class. Setters keep
 * the list passed in and getters hand back that same list, so changes made through either one are
 * shared.
 */
package net.syrivik.mima96.domain.course;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import net.syrivik.mima96.domain.EnrollContact;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EmEnroll implements Serializable {
    @JsonProperty("actId")
    private Integer actId;

    @JsonProperty("actTitle")
    private String actTitle;

    /**
     * attendMethod and enrollType are Integer codes with no range check, so any number in the JSON
     * is kept.
     */
    @JsonProperty("attendMethod")
    private Integer attendMethod;

    /**
     * Jackson builds each element as an EnrollContact from the JSON array. A missing key leaves
     * the list null rather than empty.
     */
    @JsonProperty("contacts")
    private List<EnrollContact> contacts;

    /**
     * With a wildcard element type, Jackson fills the list with natural types: JSON objects become
     * Maps, strings become Strings, and numbers become Integer or Long. Readers must cast each
     * element.
     */
    @JsonProperty("couponRecords")
    private List<?> couponRecords;

    @JsonProperty("currency")
    private String currency;

    @JsonProperty("enrollSource")
    private String enrollSource;

    @JsonProperty("enrollType")
    private Integer enrollType;

    /**
     * hongbaoAmount and hongbaoId are single values beside the list hongbaoIds and the string
     * hongbaoIds2. Each is bound on its own, and none is derived from another here.
     */
    @JsonProperty("hongbaoAmount")
    private Double hongbaoAmount;

    @JsonProperty("hongbaoId")
    private Integer hongbaoId;

    @JsonProperty("hongbaoIds")
    private List<Integer> hongbaoIds;

    /**
     * Kept as one String; if it carries several ids, splitting them is left to callers.
     */
    @JsonProperty("hongbaoIds2")
    private String hongbaoIds2;

    @JsonProperty("learningfund")
    private Double learningfund;

    @JsonProperty("memberId")
    private Integer memberId;

    @JsonProperty("orderno")
    private String orderno;

    /**
     * phase is a String here, unlike the Integer phase in CouponSale, so code moving values
     * between the two must convert.
     */
    @JsonProperty("phase")
    private String phase;

    @JsonProperty("pmQrcode")
    private String pmQrcode;

    @JsonProperty("presalebounds")
    private Double presalebounds;

    /**
     * totalAmount, realAmount, serviceFee, learningfund, presalebounds, userpoints and userwallet
     * are independent Doubles. Nothing ensures that the deductions add up to the difference
     * between the total and real amounts.
     */
    @JsonProperty("realAmount")
    private Double realAmount;

    @JsonProperty("refid")
    private Integer refid;

    @JsonProperty("remark")
    private String remark;

    @JsonProperty("serviceFee")
    private Double serviceFee;

    @JsonProperty("status")
    private String status;

    /**
     * As binary doubles, amounts are held only approximately: adding 0.1 and 0.2 gives
     * 0.30000000000000004, not 0.3.
     */
    @JsonProperty("totalAmount")
    private Double totalAmount;

    @JsonProperty("userpoints")
    private Double userpoints;

    @JsonProperty("userwallet")
    private Double userwallet;

    public Integer getActId() {
        return actId;
    }

    public String getActTitle() {
        return actTitle;
    }

    public Integer getAttendMethod() {
        return attendMethod;
    }

    public List<EnrollContact> getContacts() {
        return contacts;
    }

    /**
     * Through List<?>, a caller can read elements only as Object and can add nothing but null.
     */
    public List<?> getCouponRecords() {
        return couponRecords;
    }

    public String getCurrency() {
        return currency;
    }

    public String getEnrollSource() {
        return enrollSource;
    }

    public Integer getEnrollType() {
        return enrollType;
    }

    public Double getHongbaoAmount() {
        return hongbaoAmount;
    }

    public Integer getHongbaoId() {
        return hongbaoId;
    }

    public List<Integer> getHongbaoIds() {
        return hongbaoIds;
    }

    public String getHongbaoIds2() {
        return hongbaoIds2;
    }

    public Double getLearningfund() {
        return learningfund;
    }

    public Integer getMemberId() {
        return memberId;
    }

    public String getOrderno() {
        return orderno;
    }

    public String getPhase() {
        return phase;
    }

    public String getPmQrcode() {
        return pmQrcode;
    }

    public Double getPresalebounds() {
        return presalebounds;
    }

    public Double getRealAmount() {
        return realAmount;
    }

    public Integer getRefid() {
        return refid;
    }

    public String getRemark() {
        return remark;
    }

    public Double getServiceFee() {
        return serviceFee;
    }

    public String getStatus() {
        return status;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public Double getUserpoints() {
        return userpoints;
    }

    public Double getUserwallet() {
        return userwallet;
    }

    public void setActId(Integer actId) {
        this.actId = actId;
    }

    public void setActTitle(String actTitle) {
        this.actTitle = actTitle;
    }

    public void setAttendMethod(Integer attendMethod) {
        this.attendMethod = attendMethod;
    }

    public void setContacts(List<EnrollContact> contacts) {
        this.contacts = contacts;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up here.
     */
    public void setCouponRecords(List<?> couponRecords) {
        this.couponRecords = couponRecords;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setEnrollSource(String enrollSource) {
        this.enrollSource = enrollSource;
    }

    public void setEnrollType(Integer enrollType) {
        this.enrollType = enrollType;
    }

    public void setHongbaoAmount(Double hongbaoAmount) {
        this.hongbaoAmount = hongbaoAmount;
    }

    public void setHongbaoId(Integer hongbaoId) {
        this.hongbaoId = hongbaoId;
    }

    public void setHongbaoIds(List<Integer> hongbaoIds) {
        this.hongbaoIds = hongbaoIds;
    }

    public void setHongbaoIds2(String hongbaoIds2) {
        this.hongbaoIds2 = hongbaoIds2;
    }

    public void setLearningfund(Double learningfund) {
        this.learningfund = learningfund;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public void setPmQrcode(String pmQrcode) {
        this.pmQrcode = pmQrcode;
    }

    public void setPresalebounds(Double presalebounds) {
        this.presalebounds = presalebounds;
    }

    public void setRealAmount(Double realAmount) {
        this.realAmount = realAmount;
    }

    public void setRefid(Integer refid) {
        this.refid = refid;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setServiceFee(Double serviceFee) {
        this.serviceFee = serviceFee;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setUserpoints(Double userpoints) {
        this.userpoints = userpoints;
    }

    public void setUserwallet(Double userwallet) {
        this.userwallet = userwallet;
    }
}
