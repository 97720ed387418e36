/*
 * Holds one course record for a user as read from JSON. Jackson fills the fields through the
 * public setters and reads them back through the getters. Every field is a nullable wrapper or
 * String, so a key missing from the input leaves its field null. Timestamps and stay time are kept
 * as the raw strings received rather than parsed. The only getter that changes a value on the way
 * out is the one for enableView, which maps null to false.
 */
package net.syrivik.mima96.domain.dxs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Keys in the input that match no property are skipped instead of failing the read, so the source
 * can add fields without breaking deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DxsCourse implements Serializable {
    private String createdAt;
    private String createdName;
    /**
     * The field, getter and setter all use the spelling createdUseid, so the JSON key Jackson
     * binds is createdUseid as well.
     */
    private Integer createdUseid;
    private Integer dxsActivityPackageId;
    /**
     * Stored as given, including null; callers that need a definite flag should read it through
     * getEnableView rather than the field.
     */
    private Boolean enableView;
    private String finishedAt;
    private Integer id;
    private Boolean isDelete;
    private Boolean isFinish;
    private Boolean isOpen;
    private String lastLearnTime;
    /**
     * No range is checked on this or on learningScore; whatever integer the input carries is kept
     * as is.
     */
    private Integer learnProgress;
    private Integer learningScore;
    private String linkUrl;
    private String newCover;
    private String stayTime;
    private String title;
    private String type;
    private String updatedAt;
    private Integer userId;
    private String xiaoeResourceId;
    private String xiaoeResourceType;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedName() {
        return createdName;
    }

    public Integer getCreatedUseid() {
        return createdUseid;
    }

    public Integer getDxsActivityPackageId() {
        return dxsActivityPackageId;
    }

    /**
     * Returns false when no value was set, so a course whose input omits enableView reads as not
     * viewable, while true and false pass through unchanged. Because Jackson writes through this
     * getter, a null field is also written out as false.
     */
    public Boolean getEnableView() {
        return enableView == null ? Boolean.FALSE : enableView;
    }

    public String getFinishedAt() {
        return finishedAt;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getIsDelete() {
        return isDelete;
    }

    public Boolean getIsFinish() {
        return isFinish;
    }

    public Boolean getIsOpen() {
        return isOpen;
    }

    public String getLastLearnTime() {
        return lastLearnTime;
    }

    public Integer getLearnProgress() {
        return learnProgress;
    }

    public Integer getLearningScore() {
        return learningScore;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getNewCover() {
        return newCover;
    }

    public String getStayTime() {
        return stayTime;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getXiaoeResourceId() {
        return xiaoeResourceId;
    }

    public String getXiaoeResourceType() {
        return xiaoeResourceType;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedName(String createdName) {
        this.createdName = createdName;
    }

    public void setCreatedUseid(Integer createdUseid) {
        this.createdUseid = createdUseid;
    }

    public void setDxsActivityPackageId(Integer dxsActivityPackageId) {
        this.dxsActivityPackageId = dxsActivityPackageId;
    }

    /**
     * Accepts null, which getEnableView then reports as false.
     */
    public void setEnableView(Boolean enableView) {
        this.enableView = enableView;
    }

    public void setFinishedAt(String finishedAt) {
        this.finishedAt = finishedAt;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsDelete(Boolean isDelete) {
        this.isDelete = isDelete;
    }

    public void setIsFinish(Boolean isFinish) {
        this.isFinish = isFinish;
    }

    public void setIsOpen(Boolean isOpen) {
        this.isOpen = isOpen;
    }

    public void setLastLearnTime(String lastLearnTime) {
        this.lastLearnTime = lastLearnTime;
    }

    public void setLearnProgress(Integer learnProgress) {
        this.learnProgress = learnProgress;
    }

    public void setLearningScore(Integer learningScore) {
        this.learningScore = learningScore;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setNewCover(String newCover) {
        this.newCover = newCover;
    }

    public void setStayTime(String stayTime) {
        this.stayTime = stayTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setXiaoeResourceId(String xiaoeResourceId) {
        this.xiaoeResourceId = xiaoeResourceId;
    }

    public void setXiaoeResourceType(String xiaoeResourceType) {
        this.xiaoeResourceType = xiaoeResourceType;
    }
}
