/*
 * Stores one entry with a title, an int id and three text fields, read from JSON with unknown keys
 * skipped. It does not implement Serializable, so Java serialization of an object holding one
 * fails.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UnionmimaBean {

    private String title;
    private String likein;
    /**
     * Primitive, so a missing key reads as 0.
     */
    private int id;
    private String introduction;
    private String explication;

    public String getTitle() {
        return title;
    }

    public String getLikein() {
        return likein;
    }

    public int getId() {
        return id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getExplication() {
        return explication;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLikein(String likein) {
        this.likein = likein;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setExplication(String explication) {
        this.explication = explication;
    }

}
