/*
 * Carries one advertisement entry read from JSON, ignoring unknown keys, and derives a full cover
 * URL from its stored image path.
 */
package net.syrivik.mima96.domain.fm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown=true)
public class FmAds {
    private String ad_name;
    private Integer id;
    private String imageurl;
    private String introduce;
    private String linkurl;
    private String name;
    private String text;

    public String getAd_name() {
        return this.ad_name;
    }

    /**
     * Returns imageurl unchanged when it is null, empty or whitespace, or when it already starts
     * with 'http'. Otherwise the relative path is appended to a fixed static host prefix, so
     * '/a.png' becomes that host followed by '/a.png'.
     */
    public String getCoverpath() {
        if (!StringUtils.isNotBlank(this.imageurl) || this.getImageurl().startsWith("http")) {
            return this.imageurl;
        }
        return "https://static.example"+imageurl;
    }

    public Integer getId() {
        return this.id;
    }

    public String getImageurl() {
        return this.imageurl;
    }

    public String getIntroduce() {
        return this.introduce;
    }

    public String getLinkurl() {
        return this.linkurl;
    }

    public String getName() {
        return this.name;
    }

    public String getText() {
        return this.text;
    }

    public void setAd_name(String aName) {
        this.ad_name = aName;
    }

    public void setId(Integer aId) {
        this.id = aId;
    }

    public void setImageurl(String aImageurl) {
        this.imageurl = aImageurl;
    }

    public void setIntroduce(String aIntroduce) {
        this.introduce = aIntroduce;
    }

    public void setLinkurl(String aLinkurl) {
        this.linkurl = aLinkurl;
    }

    public void setName(String aName) {
        this.name = aName;
    }

    public void setText(String aText) {
        this.text = aText;
    }
}
