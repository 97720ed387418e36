/*
 * Describes one points task read from JSON, with its text, score, thumbnail and link, a finished
 * flag and a task number. Jackson fills it through the setters; unknown keys are dropped and
 * absent ones keep Java defaults, so score stays null while tastNumber stays 0.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * type names the task, e.g. "evaluate", "bind_phone" or "info".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointsType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String description;
    /**
     * The accessors are getIsFinish and setIsFinish rather than isFinish, so Jackson binds this
     * field to the JSON key isFinish; switching to a boolean-style isFinish() getter would expose
     * it under the key finish instead.
     */
    private boolean isFinish;
    private Integer score;
    private int tastNumber;
    private String thumb;
    private String title;
    private String type;
    private String url;

    public String getDescription() {
        return description;
    }

    public boolean getIsFinish() {
        return isFinish;
    }

    public Integer getScore() {
        return score;
    }

    public int getTastNumber() {
        return tastNumber;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setTastNumber(int tastNumber) {
        this.tastNumber = tastNumber;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
