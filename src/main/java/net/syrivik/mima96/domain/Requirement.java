/*
 * Carries one requirement record as read from or written to JSON: who posted it and how to reach
 * them, where and when, how many, and the reply it received. Every field is a boxed type or a
 * String, so an absent key leaves null rather than a zero or false, and callers must check before
 * unboxing. Dates and times stay strings with no parsing or checks here. Accessors only read and
 * write fields, and unknown keys are skipped on read.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Requirement implements Serializable {

    /**
     * A String, unlike the Integer ids below, so comparing it with a numeric id needs a conversion
     * first.
     */
    private String categoryId;
    /**
     * Spelled citiyId, so that is the bean property and JSON key; a key spelled any other way is
     * dropped by ignoreUnknown and leaves this null.
     */
    private Integer citiyId;
    private String city;
    private String companyname;
    /**
     * The date and time fields are raw strings; nothing checks their format or that startdate
     * comes before enddate.
     */
    private String createdAt;
    private String duration;
    private String enddate;
    private Integer guideId;
    private String guideName;
    private Integer id;
    /**
     * Boxed, so it can hold true, false or null.
     */
    private Boolean isDelete;
    private String mobilephone;
    private String name;
    private Integer num;
    private String province;
    private Integer provinceId;
    private String remark;
    private String replyAt;
    private String replyContent;
    private String replyStatus;
    /**
     * The id of whoever replied, kept apart from userId; both are null until set.
     */
    private Integer replyUserid;
    private String startdate;
    private String target;
    private String title;
    private Integer userId;

    public String getCategoryId() {
        return categoryId;
    }

    public Integer getCitiyId() {
        return citiyId;
    }

    public String getCity() {
        return city;
    }

    public String getCompanyname() {
        return companyname;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * The getter and setter names make the bean property "delete", not "isDelete", so that is the
     * key bean-based JSON mapping reads and writes.
     */
    public Boolean getDelete() {
        return isDelete;
    }

    public String getDuration() {
        return duration;
    }

    public String getEnddate() {
        return enddate;
    }

    public Integer getGuideId() {
        return guideId;
    }

    public String getGuideName() {
        return guideName;
    }

    public Integer getId() {
        return id;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getName() {
        return name;
    }

    public Integer getNum() {
        return num;
    }

    public String getProvince() {
        return province;
    }

    public Integer getProvinceId() {
        return provinceId;
    }

    public String getRemark() {
        return remark;
    }

    public String getReplyAt() {
        return replyAt;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getReplyStatus() {
        return replyStatus;
    }

    public Integer getReplyUserid() {
        return replyUserid;
    }

    public String getStartdate() {
        return startdate;
    }

    public String getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCitiyId(Integer citiyId) {
        this.citiyId = citiyId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Takes a Boolean, so null is kept and reads back as null; unboxing it into a boolean would
     * throw.
     */
    public void setDelete(Boolean delete) {
        isDelete = delete;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public void setGuideId(Integer guideId) {
        this.guideId = guideId;
    }

    public void setGuideName(String guideName) {
        this.guideName = guideName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setProvinceId(Integer provinceId) {
        this.provinceId = provinceId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReplyAt(String replyAt) {
        this.replyAt = replyAt;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public void setReplyStatus(String replyStatus) {
        this.replyStatus = replyStatus;
    }

    public void setReplyUserid(Integer replyUserid) {
        this.replyUserid = replyUserid;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
