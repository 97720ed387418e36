/*
 * One message posted to the board, with its reply, as read by Jackson. Unknown keys are ignored
 * and missing ones stay null. The three photos are separate keys, "photo", "photo2" and "photo3",
 * and each is a plain string with no host added, unlike Company's cover.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * replyContent stays null until the message is answered.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageBoard implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    /**
     * Kept as the raw JSON string; nothing in this class parses or formats it.
     */
    private String createdAt;
    private String photo;
    private String photo2;
    private String photo3;
    private String replyContent;

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhoto2() {
        return photo2;
    }

    public String getPhoto3() {
        return photo3;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPhoto2(String photo2) {
        this.photo2 = photo2;
    }

    public void setPhoto3(String photo3) {
        this.photo3 = photo3;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

}
