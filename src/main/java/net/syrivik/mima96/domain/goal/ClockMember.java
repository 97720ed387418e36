/*
 * Holds one check-in member as an int id and a photo string bound from JSON.
 */
package net.syrivik.mima96.domain.goal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * id -1 marks the placeholder cell the check-in screens add after the members.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClockMember implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An absent id key leaves 0 here. That is different from the -1 placeholder value, so code
     * checking for the placeholder must compare against -1, not 0.
     */
    private int id;
    private String photo;

    public int getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

}
