/*
 * Holds one card record tied to a user, with the card's title and image paths, creation time
 * strings, and the user's name and avatar. The two card image getters rewrite relative paths into
 * absolute URLs on a fixed storage host while the setters keep the raw value, so JSON output
 * carries what those getters return rather than what is stored.
 */
package net.syrivik.mima96.domain.mimasaying;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MzyCardRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cardId;
    private String cardPath;
    private String cardThumb;
    private String cardTitle;
    private String createdAt;
    private String createdDate;
    private Integer id;
    private String likein;
    private Integer userId;
    private String userName;
    private String userThumb;

    public Integer getCardId() {
        return cardId;
    }

    // Relative paths are resolved against the storage host
    public String getCardPath() {
        // Only a non-blank value not starting with "http" is prefixed, and no slash is added. For
        // example, "/c/1.png" becomes the host followed by "/c/1.png". Null, empty and spaces-only
        // values come back unchanged, as does any http or https URL, so passing an output back
        // through the setter does not prefix it twice.
        if (StringUtils.isNotBlank(cardPath) && !cardPath.startsWith("http")) {
            return "https://oss.storage.example" + cardPath;
        }
        return cardPath;
    }

    public String getCardThumb() {
        // Follows the same rewrite rule and example as getCardPath.
        if (StringUtils.isNotBlank(cardThumb) && !cardThumb.startsWith("http")) {
            return "https://oss.storage.example" + cardThumb;
        }
        return cardThumb;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Ignoring the getter drops the whole likein property in Jackson, so it is neither written to
     * nor read from JSON.
     */
    @JsonIgnore
    public String getLikein() {
        return likein;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Unlike the card images, the user avatar is returned as stored, with no host added.
     */
    public String getUserThumb() {
        return userThumb;
    }

    public void setCardId(Integer cardId) {
        this.cardId = cardId;
    }

    public void setCardPath(String cardPath) {
        this.cardPath = cardPath;
    }

    public void setCardThumb(String cardThumb) {
        this.cardThumb = cardThumb;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLikein(String likein) {
        this.likein = likein;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserThumb(String userThumb) {
        this.userThumb = userThumb;
    }

}
