/*
 * Models one message read from JSON, skipping unknown keys, and nests further messages in
 * replyList and zanList plus image entries in imageList, so one parse can yield a tree of GoalMsg
 * objects. Only getUserPhoto reshapes data, adding a fixed https prefix to a relative photo path;
 * every other accessor stores or returns the field directly. The list getters hand back the held
 * list itself, so changes made through them alter this message.
 */
package net.syrivik.mima96.domain.goal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoalMsg implements Serializable {
    private String audio;
    private String content;
    private String createdAt;
    private String diff;
    private Integer id;
    private List<GoalImage> imageList;
    /**
     * isDelete, isPrivacy and isZan are Boolean, so each can be null as well as true or false;
     * isDelete is reached through getDelete and setDelete, giving the JSON key delete.
     */
    private Boolean isDelete;
    private Boolean isPrivacy;
    private Boolean isZan;
    private Integer itemId;
    private Integer productId;
    private Integer recordId;
    private Integer userId;
    private String userName;
    /**
     * A reply may itself carry replies, to whatever depth the JSON has; either list stays null
     * when its key is absent.
     */
    private List<GoalMsg> replyList;
    private String type;
    private String userPhoto;
    private List<GoalMsg> zanList;
    /**
     * Both counts start at 0, so a message without these keys reports zero, but an explicit null
     * in the JSON or passed to the setter replaces that default with null.
     */
    private Integer agreeCount = 0;
    private Integer commentCount = 0;

    public Integer getAgreeCount() {
        return agreeCount;
    }

    public String getAudio() {
        return audio;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Boolean getDelete() {
        return isDelete;
    }

    public String getDiff() {
        return diff;
    }

    public Integer getId() {
        return id;
    }

    public List<GoalImage> getImageList() {
        return imageList;
    }

    public Boolean getIsPrivacy() {
        return isPrivacy;
    }

    public Boolean getIsZan() {
        return isZan;
    }

    public Integer getItemId() {
        return itemId;
    }

    public Integer getProductId() {
        return productId;
    }

    public Integer getRecordId() {
        return recordId;
    }

    public List<GoalMsg> getReplyList() {
        return replyList;
    }

    public String getType() {
        return type;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * A relative value such as /p/9.png gains the prefix; null, blank and http-starting values are
     * returned as stored.
     */
    public String getUserPhoto() {
        if (StringUtils.isNotBlank(userPhoto) && !userPhoto.startsWith("http"))
            return "https://files.example" + userPhoto;
        return userPhoto;
    }

    public List<GoalMsg> getZanList() {
        return zanList;
    }

    public void setAgreeCount(Integer agreeCount) {
        this.agreeCount = agreeCount;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDelete(Boolean aDelete) {
        isDelete = aDelete;
    }

    public void setDiff(String diff) {
        this.diff = diff;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImageList(List<GoalImage> imageList) {
        this.imageList = imageList;
    }

    public void setIsPrivacy(Boolean privacy) {
        isPrivacy = privacy;
    }

    public void setIsZan(Boolean zan) {
        isZan = zan;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public void setRecordId(Integer recordId) {
        this.recordId = recordId;
    }

    public void setReplyList(List<GoalMsg> replyList) {
        this.replyList = replyList;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public void setZanList(List<GoalMsg> zanList) {
        this.zanList = zanList;
    }
}
