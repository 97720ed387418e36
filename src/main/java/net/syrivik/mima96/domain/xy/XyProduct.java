/*
 * Carries the same six strings as XyItemTag but has no @JsonProperty annotations and does not
 * implement Serializable.
 */
package net.syrivik.mima96.domain.xy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class XyProduct {
    /**
     * Without annotations, Jackson takes the JSON key names from the getter and setter names,
     * which match the field names here.
     */
    private String mainTitle;

    private String lineTitle;

    private String subTitle;

    private String tag;

    private String icon;

    private String title;

    public String getIcon() {
        return icon;
    }

    public String getLineTitle() {
        return lineTitle;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLineTitle(String lineTitle) {
        this.lineTitle = lineTitle;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
