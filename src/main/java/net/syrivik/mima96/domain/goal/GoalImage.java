/*
 * Holds one image entry read from JSON, with unknown keys skipped. getPath and getThumb both
 * return absolute addresses, adding a fixed https prefix to non-blank values that don't start with
 * http, while the setters keep what they are given.
 */
package net.syrivik.mima96.domain.goal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoalImage implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable after recompiling, as long
     * as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String createdAt;
    private Integer id;
    private Integer msgId;
    private String path;
    private String thumb;

    public String getCreatedAt() {
        return createdAt;
    }

    public Integer getId() {
        return id;
    }

    public Integer getMsgId() {
        return msgId;
    }

    /**
     * Because this getter returns the prefixed form, writing its result back through setPath
     * stores an absolute value; a second pass leaves it as is.
     */
    public String getPath() {
        if (StringUtils.isNotBlank(path) && !path.startsWith("http"))
            return "https://files.example" + path;
        return path;
    }

    public String getThumb() {
        if (StringUtils.isNotBlank(thumb) && !thumb.startsWith("http"))
            return "https://files.example" + thumb;
        return thumb;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMsgId(Integer msgId) {
        this.msgId = msgId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
