/*
 * Holds six text fields read from JSON by Jackson: mainTitle, lineTitle, subTitle, tag, icon and
 * title. Unknown keys are ignored. It implements Serializable, and XyTag keeps a list of these in
 * its kcList field.
 */
package net.syrivik.mima96.domain.xy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class XyItemTag implements Serializable {
    @JsonProperty("mainTitle")
    private String mainTitle;

    @JsonProperty("lineTitle")
    private String lineTitle;

    @JsonProperty("subTitle")
    private String subTitle;

    /**
     * This is this entry's own tag string, separate from the tag field on the enclosing XyTag.
     */
    @JsonProperty("tag")
    private String tag;

    @JsonProperty("icon")
    private String icon;

    @JsonProperty("title")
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
