/*
 * Holds one JSON record read by Jackson: its own id, an integer dxyId, two name strings, an icon
 * path, intro text, an xyLabel and an enrolled count. Every field is bound by its @JsonProperty
 * key and exposed through a getter and setter, and unknown keys are ignored.
 */
package net.syrivik.mima96.domain.xy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class XyItem {
    @JsonProperty("id")
    private Integer id;

    /**
     * Holds a second integer id from the JSON key "dxyId", next to this record's own id. The class
     * does no lookups with it.
     */
    @JsonProperty("dxyId")
    private Integer dxyId;

    @JsonProperty("name")
    private String name;

    @JsonProperty("nameSimp")
    private String nameSimp;

    @JsonProperty("iconPath")
    private String iconPath;

    @JsonProperty("intro")
    private String intro;

    @JsonProperty("xyLabel")
    private String xyLabel;

    /**
     * Unlike Dxy.enrolledCount, this is a String. Jackson's default coercion lets a JSON number or
     * a JSON string fill it, so callers parse the value themselves if they need a number.
     */
    @JsonProperty("enrolledCount")
    private String enrolledCount;


    public Integer getDxyId() {
        return dxyId;
    }

    public String getEnrolledCount() {
        return enrolledCount;
    }

    public String getIconPath() {
        return iconPath;
    }

    public Integer getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }

    public String getNameSimp() {
        return nameSimp;
    }

    public String getXyLabel() {
        return xyLabel;
    }

    public void setDxyId(Integer dxyId) {
        this.dxyId = dxyId;
    }

    public void setEnrolledCount(String enrolledCount) {
        this.enrolledCount = enrolledCount;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameSimp(String nameSimp) {
        this.nameSimp = nameSimp;
    }

    public void setXyLabel(String xyLabel) {
        this.xyLabel = xyLabel;
    }
}
