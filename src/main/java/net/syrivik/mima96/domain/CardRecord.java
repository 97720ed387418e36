/*
 * Serializable record linking a user to a card, copying the card's title and path and the user's
 * name and thumbnail, along with the creation time and likein text. It overrides neither equals
 * nor hashCode, so two records compare by identity even when they share an id.
 */
package net.syrivik.mima96.domain;

import java.io.Serializable;
import java.util.Date;

public class CardRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;

    /**
     * userId and cardId are boxed, so they stay null until set.
     */
    private Integer userId;

    private Integer cardId;

    private String cardTitle;

    private String cardPath;

    private String userName;

    private Date createdAt;

    private String likein;

    private String userThumb;

    public Integer getId() {
        return id;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getCardId() {
        return cardId;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public String getCardPath() {
        return cardPath;
    }

    public String getUserName() {
        return userName;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getLikein() {
        return likein;
    }

    public String getUserThumb() {
        return userThumb;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setCardId(Integer cardId) {
        this.cardId = cardId;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public void setCardPath(String cardPath) {
        this.cardPath = cardPath;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setLikein(String likein) {
        this.likein = likein;
    }

    public void setUserThumb(String userThumb) {
        this.userThumb = userThumb;
    }
}
