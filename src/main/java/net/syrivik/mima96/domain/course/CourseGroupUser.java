/*
 * Holds one course group member as bound from JSON: a name, a nickname, a photo, a gender code and
 * a creation time. Each is a String, and each is null when its key is absent.
 */
package net.syrivik.mima96.domain.course;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * gender is "M" or "F".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseGroupUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * createdAt stays the raw text from the JSON. Nothing here parses it, so sorting by it or
     * doing date math needs a parse first.
     */
    private String createdAt;
    private String gender;
    /**
     * name and nickname are separate fields, and this class never falls back from one to the
     * other.
     */
    private String name;
    private String nickname;
    private String photo;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

}
