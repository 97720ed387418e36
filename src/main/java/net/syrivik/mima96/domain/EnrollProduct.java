/*
 * Models one enrollment order as a Jackson-mapped bean: the order number, its status and activity,
 * the list of EnrollContact people it covers, and its price breakdown. The amount fields here are
 * boxed Double, so unlike the int amounts on each contact they stay null when the JSON omits them.
 * Unknown JSON keys are ignored.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EnrollProduct implements Serializable {

    private String act_title;
    private String status;
    private String remark;
    private int act_id;
    private String orderno;
    /**
     * Jackson builds each element as an EnrollContact from the declared generic type. The list
     * stays null if the key is absent, so callers iterating it must check first.
     */
    private List<EnrollContact> contacts;
    private int enroll_type;
    private int member_id;
    /**
     * Boxed Double: auto-unboxing a null into double, for example in getReal_amount() + 1, throws
     * NullPointerException, so check for null before arithmetic.
     */
    private Double real_amount;
    private String phase;
    private Double total_amount;
    /**
     * With an unbounded wildcard Jackson has no element type, so each coupon record arrives as a
     * generic value, such as a LinkedHashMap for a JSON object.
     */
    private List<?> couponRecords;
    private Double learningfund;
    private Double presalebounds;
    private Double hongbao_amount;
    private Double userwallet;
    /**
     * userpoints is a primitive int, unlike the other totals here, so it reads 0 rather than null
     * when absent.
     */
    private int userpoints;
    /**
     * The explicit 0 matches the int default; getHongbao_id returns it when the JSON has no
     * hongbao_id.
     */
    private int hongbao_id = 0;

    public int getAct_id() {
        return act_id;
    }

    public String getAct_title() {
        return act_title;
    }

    public List<EnrollContact> getContacts() {
        return contacts;
    }

    public List<?> getCouponRecords() {
        return couponRecords;
    }

    public int getEnroll_type() {
        return enroll_type;
    }

    public Double getHongbao_amount() {
        return hongbao_amount;
    }

    public int getHongbao_id() {
        return hongbao_id;
    }

    public Double getLearningfund() {
        return learningfund;
    }

    public int getMember_id() {
        return member_id;
    }

    public String getOrderno() {
        return orderno;
    }

    public String getPhase() {
        return phase;
    }

    public Double getPresalebounds() {
        return presalebounds;
    }

    public Double getReal_amount() {
        return real_amount;
    }

    public String getRemark() {
        return remark;
    }

    public String getStatus() {
        return status;
    }

    public Double getTotal_amount() {
        return total_amount;
    }

    public int getUserpoints() {
        return userpoints;
    }

    public Double getUserwallet() {
        return userwallet;
    }

    public void setAct_id(int act_id) {
        this.act_id = act_id;
    }

    public void setAct_title(String act_title) {
        this.act_title = act_title;
    }

    public void setContacts(List<EnrollContact> contacts) {
        this.contacts = contacts;
    }

    public void setCouponRecords(List<?> couponRecords) {
        this.couponRecords = couponRecords;
    }

    public void setEnroll_type(int enroll_type) {
        this.enroll_type = enroll_type;
    }

    public void setHongbao_amount(Double hongbao_amount) {
        this.hongbao_amount = hongbao_amount;
    }

    public void setHongbao_id(int hongbao_id) {
        this.hongbao_id = hongbao_id;
    }

    public void setLearningfund(Double learningfund) {
        this.learningfund = learningfund;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public void setPresalebounds(Double presalebounds) {
        this.presalebounds = presalebounds;
    }

    public void setReal_amount(Double real_amount) {
        this.real_amount = real_amount;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotal_amount(Double total_amount) {
        this.total_amount = total_amount;
    }

    public void setUserpoints(int userpoints) {
        this.userpoints = userpoints;
    }

    public void setUserwallet(Double userwallet) {
        this.userwallet = userwallet;
    }
}
