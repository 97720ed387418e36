/*
 * A news item bound by Jackson, with plain fields, getters and setters; unknown keys are skipped.
 * id is an Integer as well, so callers unboxing id or hits into an int must check for null first.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * hits stays null when the key is absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class News implements Serializable {

    private static final long serialVersionUID = 1L;

    private String categoryName;
    private String content;
    /**
     * The key is spelled "createtime", all lower case, unlike MessageBoard's "createdAt"; it is
     * kept as the raw string.
     */
    private String createtime;
    private Integer hits;
    private Integer id;
    /**
     * photo and photo2 are separate keys returned as given, with no host prefixed as
     * Company.getCoverPath does.
     */
    private String photo;
    private String photo2;
    private String title;

    public String getCategoryName() {
        return categoryName;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public Integer getHits() {
        return hits;
    }

    public Integer getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhoto2() {
        return photo2;
    }

    public String getTitle() {
        return title;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setHits(Integer hits) {
        this.hits = hits;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPhoto2(String photo2) {
        this.photo2 = photo2;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
