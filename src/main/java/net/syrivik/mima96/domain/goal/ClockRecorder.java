/*
 * Carries one record entry read from JSON, skipping unknown keys. Everything is plain get/set
 * except getCoverpath, which prefixes a relative photo path with a fixed https address and leaves
 * null, blank or http-starting values alone.
 */
package net.syrivik.mima96.domain.goal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClockRecorder implements Serializable {
    private String createdAtName;
    private Boolean isShow;
    private String nickname;
    /**
     * number is held as a String, unlike the int field of the same name in ClockRank, so no
     * numeric default of 0 applies when it is absent.
     */
    private String number;
    private String photo;
    private String remark;
    private String title;

    public String getCoverpath() {
        if (StringUtils.isNotBlank(photo) && !photo.startsWith("http"))
            return "https://files.example" + photo;
        return photo;
    }

    public String getCreatedAtName() {
        return createdAtName;
    }

    public Boolean getIsShow() {
        return isShow;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Returns photo as stored; getCoverpath gives the absolute form.
     */
    public String getPhoto() {
        return photo;
    }

    public String getRemark() {
        return remark;
    }

    public String getTitle() {
        return title;
    }

    public void setCreatedAtName(String createdAtName) {
        this.createdAtName = createdAtName;
    }

    public void setIsShow(Boolean show) {
        isShow = show;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
