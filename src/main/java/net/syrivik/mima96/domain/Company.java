/*
 * A company record bound by Jackson with plain accessors and one derived value: getCoverPath turns
 * a relative cover path into a full link. Unknown keys are skipped. Absent ints stay 0 and absent
 * strings stay null.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Company implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The underscore is kept because the accessor names getActivity_count and setActivity_count
     * fix the key "activity_count".
     */
    private int activity_count;
    private String address;
    private String cityName;
    private String contact;
    private String cover;
    private int id;
    private String introduction;
    private String introductionSimple;
    private String mobilephone;
    private String name;

    public int getActivity_count() {
        return activity_count;
    }

    public String getAddress() {
        return address;
    }

    public String getCityName() {
        return cityName;
    }

    public String getContact() {
        return contact;
    }

    public String getCover() {
        return cover;
    }

    public int getId() {
        return id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getIntroductionSimple() {
        return introductionSimple;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getName() {
        return name;
    }

    @JsonIgnore
    public String getCoverPath() {
        // A null cover gives null rather than the bare host prefix.
        if (getCover() == null) {
            return null;
        }
        // A cover containing "http" anywhere is returned as it is. Otherwise the stored value is
        // appended unchanged to the fixed host prefix, so "/a.jpg" becomes the prefix followed by
        // "/a.jpg".
        if (-1 == getCover().indexOf("http")) {
            return "https://oss.example" + cover;
        }
        return cover;
    }

    public void setActivity_count(int activity_count) {
        this.activity_count = activity_count;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setIntroductionSimple(String introductionSimple) {
        this.introductionSimple = introductionSimple;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public void setName(String name) {
        this.name = name;
    }

}
