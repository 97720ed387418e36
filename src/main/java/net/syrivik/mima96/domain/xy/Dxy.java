/*
 * Holds one record that Jackson reads from JSON: an integer id, a label, a name and a nameSimp
 * string, an icon path, head and intro text, an ordering value, an enrolled count and an enable
 * flag. Each field is bound by the key in its @JsonProperty annotation and has a plain getter and
 * setter, and JSON keys with no matching field are skipped instead of failing the parse.
 */
package net.syrivik.mima96.domain.xy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Dxy {
    @JsonProperty("id")
    private Integer id;

    @JsonProperty("label")
    private String label;

    @JsonProperty("name")
    private String name;

    @JsonProperty("nameSimp")
    private String nameSimp;

    @JsonProperty("iconPath")
    private String iconPath;

    @JsonProperty("head")
    private String head;

    @JsonProperty("intro")
    private String intro;

    /**
     * Stored as a boxed Integer, so it stays null when the key is missing. This class only holds
     * the value and does no sorting with it.
     */
    @JsonProperty("orderby")
    private Integer orderby;

    /**
     * Kept as an Integer here, while XyItem keeps its enrolledCount as a String.
     */
    @JsonProperty("enrolledCount")
    private Integer enrolledCount;

    /**
     * Bound to the JSON key "isEnable", but its accessors are getEnable and setEnable. As a
     * Boolean it can be null, so a caller that unboxes it must check for null first.
     */
    @JsonProperty("isEnable")
    private Boolean isEnable;

    public Boolean getEnable() {
        return isEnable;
    }

    public Integer getEnrolledCount() {
        return enrolledCount;
    }

    public String getHead() {
        return head;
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

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getNameSimp() {
        return nameSimp;
    }

    public Integer getOrderby() {

        return orderby;
    }

    public void setEnable(Boolean enable) {
        isEnable = enable;
    }

    public void setEnrolledCount(Integer enrolledCount) {
        this.enrolledCount = enrolledCount;
    }

    public void setHead(String head) {
        this.head = head;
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

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameSimp(String nameSimp) {
        this.nameSimp = nameSimp;
    }

    public void setOrderby(Integer orderby) {
        this.orderby = orderby;
    }
}
