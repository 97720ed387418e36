/*
 * Holds one city entry as a Serializable bean bound to JSON by field annotations; pid1 and pid2
 * are plain integers, so no link to other entries is built or checked here.
 */
package net.syrivik.mima96.domain.uc;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Unlike UserAddress, this class does not ignore unknown keys, so under Jackson's default settings
 * a JSON object with any extra key fails to read instead of being skipped.
 */
public class UserCity implements Serializable {
    @JsonProperty("grade")
    private Integer grade;
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("initial")
    private String initial;
    @JsonProperty("pid1")
    private Integer pid1;
    @JsonProperty("pid2")
    private Integer pid2;
    @JsonProperty("thumb")
    private String thumb;
    @JsonProperty("title")
    private String title;

    public Integer getGrade() {
        return this.grade;
    }

    public Integer getId() {
        return this.id;
    }

    public String getInitial() {
        return this.initial;
    }

    public Integer getPid1() {
        return this.pid1;
    }

    public Integer getPid2() {
        return this.pid2;
    }

    public String getThumb() {
        return this.thumb;
    }

    public String getTitle() {
        return this.title;
    }

    public void setGrade(Integer grade) {
        this.grade = grade;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public void setPid1(Integer pid1) {
        this.pid1 = pid1;
    }

    public void setPid2(Integer pid2) {
        this.pid2 = pid2;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
