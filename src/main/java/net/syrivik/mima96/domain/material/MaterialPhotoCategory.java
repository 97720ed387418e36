/*
 * Holds one photo category as an id and a title, both Strings bound from JSON.
 */
package net.syrivik.mima96.domain.material;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The "all" entry has the id "".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MaterialPhotoCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id is a String, not a number, so category ids are compared as text.
     */
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
