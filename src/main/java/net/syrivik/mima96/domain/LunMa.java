/*
 * Jackson-mapped bean of per-user counts, amounts and a photo path, with one derived value:
 * getCoverPath turns a relative photo path into a full URL on the image host. All other accessors
 * store or return their fields unchanged.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LunMa implements Serializable {

    /**
     * attend_count and tipping_amount are double, so fractional values from the JSON are kept,
     * subject to floating-point rounding.
     */
    private double attend_count;
    private String birthday;
    private int day;
    private String name;
    private String photo_m;
    private int share_count;
    private double tipping_amount;
    private int tipping_count;
    private int user_id;
    private String user_name;

    public double getAttend_count() {
        return attend_count;
    }

    public String getBirthday() {
        return birthday;
    }

    // Relative photo paths are prefixed with the image host
    public String getCoverPath() {
        // Tests for "http" anywhere in the path, not only as a prefix, and adds no slash, so
        // /img/a.jpg becomes the host followed by /img/a.jpg, while a null path skips the branch
        // and comes back null.
        if (getPhoto_m() != null && getPhoto_m().indexOf("http") == -1) {
            return "https://oss.files.example" + photo_m;
        }
        // As a public getter this also puts a coverPath key into serialized JSON; reading such
        // JSON back skips that key, since there is no setter for it.
        return photo_m;
    }

    public int getDay() {
        return day;
    }

    public String getName() {
        return name;
    }

    public String getPhoto_m() {
        return photo_m;
    }

    public int getShare_count() {
        return share_count;
    }

    public double getTipping_amount() {
        return tipping_amount;
    }

    public int getTipping_count() {
        return tipping_count;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setAttend_count(double attend_count) {
        this.attend_count = attend_count;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto_m(String photo_m) {
        this.photo_m = photo_m;
    }

    public void setShare_count(int share_count) {
        this.share_count = share_count;
    }

    public void setTipping_amount(double tipping_amount) {
        this.tipping_amount = tipping_amount;
    }

    public void setTipping_count(int tipping_count) {
        this.tipping_count = tipping_count;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
