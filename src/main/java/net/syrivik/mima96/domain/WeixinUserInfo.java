/*
 * Binds the user profile JSON into nine plain fields through Jackson. Keys without a matching
 * setter are skipped instead of failing the parse.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The WeChat sns/userinfo answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WeixinUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String city;
    private String country;
    private String headimgurl;
    /**
     * id is an int, so it reads 0 when the JSON has no id key. That 0 cannot be told apart from a
     * real id of 0.
     */
    private int id;
    private String nickname;
    private String openid;
    private String province;
    /**
     * sex is kept as a String, so comparisons must use the exact text the JSON sends.
     */
    private String sex;
    /**
     * openid and unionid are separate strings. Nothing here links them or checks that either one
     * is present.
     */
    private String unionid;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public String getProvince() {
        return province;
    }

    public String getSex() {
        return sex;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

}
