/*
 * Groups a list of XyItemTag entries under an icon, a tagIcon, an xyTitle and a tag, all read from
 * JSON by Jackson with unknown keys ignored.
 */
package net.syrivik.mima96.domain.xy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class XyTag implements Serializable {
    @JsonProperty("icon")
    private String icon;

    private List<XyItemTag> kcList;

    @JsonProperty("tagIcon")
    private String tagIcon;

    @JsonProperty("xyTitle")
    private String xyTitle;

    @JsonProperty("tag")
    private String tag;

    public String getIcon() {
        return icon;
    }

    public List<XyItemTag> getKcList() {
        return kcList;
    }

    public String getTag() {
        return tag;
    }

    public String getTagIcon() {
        return tagIcon;
    }

    public String getXyTitle() {
        return xyTitle;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setKcList(List<XyItemTag> kcList) {
        this.kcList = kcList;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTagIcon(String tagIcon) {
        this.tagIcon = tagIcon;
    }

    public void setXyTitle(String xyTitle) {
        this.xyTitle = xyTitle;
    }
}
