/*
 * Holds one achievement row linking a group, its leader, a payer and a student. Jackson binds it
 * from snake_case keys onto camelCase fields, with unknown keys ignored. Every value is stored
 * exactly as received and no method computes or validates anything, so any totals or award
 * arithmetic happen in callers. Ids and their matching names travel as separate fields.
 */
package net.syrivik.mima96.domain.course;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseGroupAchievement implements Serializable {
    /**
     * achievement and amount are Integer, so under Jackson's default settings a fractional JSON
     * number is truncated toward zero, for instance 12.7 becomes 12. leader_award is a Double and
     * keeps its fraction.
     */
    @JsonProperty("achievement")
    private Integer achievement;
    @JsonProperty("act_id")
    private Integer actId;
    /**
     * act_info is a single string, and any structure inside it is not parsed here.
     */
    @JsonProperty("act_info")
    private String actInfo;
    @JsonProperty("amount")
    private Integer amount;
    @JsonProperty("created_at")
    private String createdAt;
    @JsonProperty("created_name")
    private String createdName;
    @JsonProperty("created_userid")
    private Integer createdUserid;
    /**
     * groupId, groupName and groupNo each repeat the group's identity, and nothing checks that
     * they agree with one another.
     */
    @JsonProperty("group_id")
    private Integer groupId;
    @JsonProperty("group_name")
    private String groupName;
    @JsonProperty("group_no")
    private String groupNo;
    /**
     * An absent leader_award reads back as null rather than 0.0, so summing awards needs a null
     * check before unboxing.
     */
    @JsonProperty("leader_award")
    private Double leaderAward;
    @JsonProperty("leader_id")
    private Integer leaderId;
    @JsonProperty("leader_name")
    private String leaderName;
    /**
     * payerId and stuUserid are separate person ids, and the class allows them to be equal or
     * different.
     */
    @JsonProperty("payer_id")
    private Integer payerId;
    @JsonProperty("payer_name")
    private String payerName;
    @JsonProperty("stu_name")
    private String stuName;
    @JsonProperty("stu_userid")
    private Integer stuUserid;
    /**
     * As a Boolean wrapper, an absent use_coupon stays null, which is distinct from an explicit
     * false.
     */
    @JsonProperty("use_coupon")
    private Boolean useCoupon;

    public Integer getAchievement() {
        return achievement;
    }

    public Integer getActId() {
        return actId;
    }

    public String getActInfo() {
        return actInfo;
    }

    public Integer getAmount() {
        return amount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedName() {
        return createdName;
    }

    public Integer getCreatedUserid() {
        return createdUserid;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupNo() {
        return groupNo;
    }

    public Double getLeaderAward() {
        return leaderAward;
    }

    public Integer getLeaderId() {
        return leaderId;
    }

    public String getLeaderName() {
        return leaderName;
    }

    public Integer getPayerId() {
        return payerId;
    }

    public String getPayerName() {
        return payerName;
    }

    public String getStuName() {
        return stuName;
    }

    public Integer getStuUserid() {
        return stuUserid;
    }

    /**
     * Returns the raw wrapper, so if (getUseCoupon()) throws NullPointerException when the key was
     * absent.
     */
    public Boolean getUseCoupon() {
        return useCoupon;
    }

    public void setAchievement(Integer achievement) {
        this.achievement = achievement;
    }

    public void setActId(Integer actId) {
        this.actId = actId;
    }

    public void setActInfo(String actInfo) {
        this.actInfo = actInfo;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedName(String createdName) {
        this.createdName = createdName;
    }

    public void setCreatedUserid(Integer createdUserid) {
        this.createdUserid = createdUserid;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupNo(String groupNo) {
        this.groupNo = groupNo;
    }

    public void setLeaderAward(Double leaderAward) {
        this.leaderAward = leaderAward;
    }

    public void setLeaderId(Integer leaderId) {
        this.leaderId = leaderId;
    }

    public void setLeaderName(String leaderName) {
        this.leaderName = leaderName;
    }

    public void setPayerId(Integer payerId) {
        this.payerId = payerId;
    }

    public void setPayerName(String payerName) {
        this.payerName = payerName;
    }

    public void setStuName(String stuName) {
        this.stuName = stuName;
    }

    public void setStuUserid(Integer stuUserid) {
        this.stuUserid = stuUserid;
    }

    public void setUseCoupon(Boolean useCoupon) {
        this.useCoupon = useCoupon;
    }
}
