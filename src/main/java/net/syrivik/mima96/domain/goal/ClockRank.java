/*
 * Holds one ranked entry read from JSON, with unknown keys skipped. Its field names keep
 * underscores, so accessors such as getAgree_count map straight to snake_case keys like
 * agree_count. getCoverpath adds a fixed https prefix to a relative photo path, while getPhoto
 * returns the stored value.
 */
package net.syrivik.mima96.domain.goal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClockRank implements Serializable {
    private int agree_count;
    private String created_at;
    /**
     * isShow and user_id are wrapper types and stay null when their key is absent; the counts and
     * number fall back to 0.
     */
    private Boolean isShow;
    private String nickname;
    private int number;
    private String photo;
    private String remark;
    private int sign_count;
    private Integer user_id;

    public int getAgree_count() {
        return agree_count;
    }

    /**
     * For example, /u/1.jpg gains the prefix, while null, blank or http-starting photos are
     * returned unchanged.
     */
    public String getCoverpath() {
        if (StringUtils.isNotBlank(photo) && !photo.startsWith("http"))
            return "https://files.example" + photo;
        return photo;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Boolean getIsShow() {
        return isShow;
    }

    public String getNickname() {
        return nickname;
    }

    public int getNumber() {
        return number;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRemark() {
        return remark;
    }

    public int getSign_count() {
        return sign_count;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setAgree_count(int agree_count) {
        this.agree_count = agree_count;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setIsShow(Boolean show) {
        isShow = show;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSign_count(int sign_count) {
        this.sign_count = sign_count;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }
}
