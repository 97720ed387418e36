/*
 * Holds one card bound from JSON: an Integer id, a path, a thumb and a title.
 */
package net.syrivik.mima96.domain.ohcard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OhCard implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Integer rather than int, so an absent id key leaves null, and unboxing it then throws.
     */
    private Integer id;
    private String path;
    private String thumb;
    private String title;

    public Integer getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // Prints id, title and path only, leaving thumb out. A null field prints as the word null.
        return "OhCard{id=" + id + ", title=" + title + ", path=" + path + "}";
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
