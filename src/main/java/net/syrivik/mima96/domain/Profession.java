/*
 * Holds one profession entry read from JSON, linked to a parent entry by parentId and parentTitle,
 * with a pinyin field alongside the title. It has no equals override, so matching two entries has
 * to compare fields such as idStr.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Profession implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * idStr holds an Integer and stays null when absent.
     */
    private Integer idStr;

    private Integer parentId;

    private String parentTitle;

    private String pinyin;

    private String title;

    public Integer getIdStr() {
        return this.idStr;
    }

    public Integer getParentId() {
        return this.parentId;
    }

    public String getParentTitle() {
        return this.parentTitle;
    }

    public String getPinyin() {
        return this.pinyin;
    }

    public String getTitle() {
        return this.title;
    }

    public void setIdStr(Integer idStr) {
        this.idStr = idStr;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
