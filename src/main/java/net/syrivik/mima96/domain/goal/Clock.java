/*
 * Holds one record read from JSON and written back out, with unknown JSON keys skipped. Every
 * field is set and read through plain accessors except the image paths. getPhoto and getCoverpath
 * turn a relative path into an absolute https address by putting a fixed prefix in front, while
 * getThumb returns thumb untouched, so the output carries the raw thumb and its prefixed form side
 * by side. No method checks field values against each other.
 */
package net.syrivik.mima96.domain.goal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * ignoreUnknown makes Jackson drop JSON keys that match no setter, so extra server fields don't
 * fail parsing; it also lets a key that has only a getter here, such as coverpath, be read back in
 * without error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Clock implements Serializable {

    private int id;
    private int categoryId;
    private String categoryName;
    private String title;

    /**
     * days, joinNum and the boolean flags are primitives, so a key missing from the JSON leaves
     * them at 0 or false; totalAmount and amount are Integer and stay null instead.
     */
    private int days;
    private String createdAt;
    private int joinNum;
    private String status;
    private String startdate;
    private String enddate;
    private String description;
    private String thumb;
    private String photo;
    private String content;
    private String freq;
    private String requirement;
    private String rule;
    private String freqName;
    private Integer totalAmount;
    private Integer amount;
    private String checkTime;
    private String recordStatus;
    /**
     * The other is-prefixed booleans pair with getIs/setIs accessors, which Jackson maps to the
     * keys isFree, isJoin and isAttend; isDelete uses isDelete() and setDelete, so its key is
     * delete.
     */
    private boolean isDelete;
    private boolean isFree;
    private boolean isJoin;
    private boolean isAttend;


    public Integer getAmount() {
        return amount;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getContent() {
        return content;
    }

    /**
     * Builds the full cover address from thumb. A non-blank value that doesn't start with http,
     * e.g. /a/b.png, gets the fixed prefix added in front, while null, blank or already absolute
     * values come back as stored. Passing the result through again changes nothing, since it then
     * starts with https.
     */
    public String getCoverpath() {
        if (StringUtils.isNotBlank(thumb) && !thumb.startsWith("http"))
            return "https://files.example" + thumb;
        return thumb;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getDays() {
        return days;
    }

    public String getDescription() {
        return description;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getFreq() {
        return freq;
    }

    public String getFreqName() {
        return freqName;
    }

    public int getId() {
        return id;
    }

    public boolean getIsAttend() {
        return isAttend;
    }

    public boolean getIsFree() {
        return isFree;
    }

    public boolean getIsJoin() {
        return isJoin;
    }

    public int getJoinNum() {
        return joinNum;
    }

    /**
     * Same rule as getCoverpath, applied to photo; setPhoto keeps the raw value, so the field and
     * this getter can differ.
     */
    public String getPhoto() {
        if (StringUtils.isNotBlank(photo) && !photo.startsWith("http"))
            return "https://files.example" + photo;
        return photo;
    }

    public String getRecordStatus() {
        return recordStatus;
    }

    public String getRequirement() {
        return requirement;
    }

    public String getRule() {
        return rule;
    }

    public String getStartdate() {
        return startdate;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns thumb with no prefix, unlike getCoverpath.
     */
    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public Integer getTotalAmount() {
        return totalAmount;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public void setFreq(String freq) {
        this.freq = freq;
    }

    public void setFreqName(String freqName) {
        this.freqName = freqName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsAttend(boolean attend) {
        isAttend = attend;
    }

    public void setIsFree(boolean free) {
        isFree = free;
    }

    public void setIsJoin(boolean join) {
        isJoin = join;
    }

    public void setJoinNum(int joinNum) {
        this.joinNum = joinNum;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setRecordStatus(String recordStatus) {
        this.recordStatus = recordStatus;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalAmount(Integer totalAmount) {
        this.totalAmount = totalAmount;
    }
}
