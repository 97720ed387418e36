/*
 * Jackson-mapped bean of a user's profile with two reward amounts and two counts, where fixed
 * @JsonProperty names tie each field to its JSON key. Getters for the counts, rewards and vipDays
 * turn a missing value into zero, so callers and serialized output see 0 instead of null. The
 * other getters return null when their field is unset.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteUser implements Serializable {


    /**
     * These annotations pin the JSON key to the field, so renaming a field in Java keeps the wire
     * name unchanged.
     */
    @JsonProperty("userId")
    private Integer userId;
    @JsonProperty("name")
    private String  name;
    @JsonProperty("nickname")
    private String nickname;
    @JsonProperty("mobilephone")
    private String  mobilephone;
    @JsonProperty("photo")
    private String  photo;
    /**
     * BigDecimal keeps decimal amounts exact, without the rounding a double would add.
     */
    @JsonProperty("reward1")
    private BigDecimal reward1;
    @JsonProperty("reward2")
    private BigDecimal reward2;
    @JsonProperty("count1")
    private Integer count1;
    @JsonProperty("count2")
    private Integer count2;
    @JsonProperty("loginAt")
    private String  loginAt;
    /**
     * Boolean rather than boolean, so it stays null when the key is absent; a caller that unboxes
     * getIsVip() to boolean then gets a NullPointerException.
     */
    @JsonProperty("isVip")
    private Boolean isVip;
    @JsonProperty("endDate")
    private String  endDate;
    @JsonProperty("vipDays")
    private Integer vipDays;

    /**
     * Example: JSON without count1 leaves the field null, this returns 0, and serializing the bean
     * writes count1 as 0 rather than null.
     */
    public Integer getCount1() {
        return count1 == null ? 0 : count1;
    }

    public Integer getCount2() {
        return count2 == null ? 0 : count2;
    }

    public String getEndDate() {
        return endDate;
    }

    public Boolean getIsVip() {
        return isVip;
    }

    public String getLoginAt() {
        return loginAt;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * Returns BigDecimal.ZERO for an unset reward, so sums over several users need no null checks.
     */
    public BigDecimal getReward1() {
        return reward1 == null ? BigDecimal.ZERO : reward1;
    }

    public BigDecimal getReward2() {
        return reward2 == null ? BigDecimal.ZERO : reward2;
    }

    /**
     * No default here: an unset userId stays null.
     */
    public Integer getUserId() {
        return userId;
    }

    public Integer getVipDays() {
        return vipDays == null ? 0 : vipDays;
    }

    public void setCount1(Integer count1) {
        this.count1 = count1;
    }

    public void setCount2(Integer count2) {
        this.count2 = count2;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setIsVip(Boolean isVip) {
        this.isVip = isVip;
    }

    public void setLoginAt(String loginAt) {
        this.loginAt = loginAt;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setReward1(BigDecimal reward1) {
        this.reward1 = reward1;
    }

    public void setReward2(BigDecimal reward2) {
        this.reward2 = reward2;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setVipDays(Integer vipDays) {
        this.vipDays = vipDays;
    }
}
