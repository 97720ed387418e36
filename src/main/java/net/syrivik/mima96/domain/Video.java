/*
 * Holds one video entry bound from JSON by Jackson: three image strings (cover, image, photo), a
 * hit count, an id, a keyword, a title and the path. Unknown keys are skipped, and absent ones
 * leave null.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * path is the play URL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Video implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cover;
    /**
     * hits and id are Integer, not int, so an absent key leaves them null. Unboxing either one
     * into an int then throws NullPointerException, so check for null first.
     */
    private Integer hits;
    private Integer id;
    private String image;
    private String keyword;
    private String path;
    private String photo;
    private String title;

    public String getCover() {
        return cover;
    }

    public Integer getHits() {
        return hits;
    }

    public Integer getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getPath() {
        return path;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTitle() {
        return title;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setHits(Integer hits) {
        this.hits = hits;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
