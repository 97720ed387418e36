/*
 * Models a message that is both an ORMLite table row and a JSON payload. Fields marked
 * @DatabaseField are the stored columns. The image list, reply list, like list and agreeInfo carry
 * no such mark, so ORMLite does not store them, and because they are transient, Java serialization
 * skips them too. The five counters start at zero. Equality rests on the id, plus the sizes of the
 * reply and like lists when both sides have them loaded, while the hash uses the id alone.
 */
package net.syrivik.mima96.domain.msg;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

import net.syrivik.mima96.domain.MsgImage;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MsgInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient MsgInfo agreeInfo;
    @DatabaseField
    private String audio;
    @DatabaseField
    private String content;
    @DatabaseField
    private String createdAt;
    @DatabaseField
    private Integer createdUserId;
    @DatabaseField
    private String createdUsername;
    /**
     * The table's primary key. With id = true, ORMLite does not generate the value, so it must be
     * set before the row is created.
     */
    @DatabaseField(id = true)
    private Integer id;
    private transient List<MsgImage> imageList;
    @DatabaseField
    private Boolean isTop;
    @DatabaseField
    private Integer msgId;
    /**
     * Holds nested messages. Their count takes part in equals, so replacing or changing this list
     * can change whether two messages compare equal, while hashCode stays the same.
     */
    private transient List<MsgInfo> replyList;
    @DatabaseField
    private String type;
    @DatabaseField
    private Integer userId;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String userPhoto;
    private transient List<MsgInfo> zanList;

    @DatabaseField
    private Integer commentedCount;
    @DatabaseField
    private Integer commentCount;
    @DatabaseField
    private Integer transferCount;
    @DatabaseField
    private Integer transferredCount;
    @DatabaseField
    private Integer agreeCount;
    {
        // Runs in every constructor, so a freshly built object reports 0 rather than null for each
        // counter until a loader or a setter overwrites it.
        commentedCount = 0;
        commentCount = 0;
        transferCount = 0;
        transferredCount = 0;
        agreeCount = 0;
    }

    // Equal when the ids match and, where loaded, the reply and like list sizes match too
    @Override
    public boolean equals(Object obj) {

        if (obj instanceof MsgInfo) {
            MsgInfo other = (MsgInfo) obj;

            // A list's size is compared only when that list is loaded on both objects.
            // Ids are compared as strings, so two null ids count as equal.
            boolean replies = other.getReplyList() != null && this.getReplyList() != null;
            boolean zans = other.getZanList() != null && this.getZanList() != null;
            // Example: two messages with id 5, one holding 3 replies and the other 2, are unequal.
            // If the second one's reply list is null, they are equal, since only the ids and the
            // like lists are then compared.
            return String.valueOf(other.getId()).equals(String.valueOf(this.getId()))
                    && (!replies || other.getReplyList().size() == this.getReplyList().size())
                    && (!zans || other.getZanList().size() == this.getZanList().size());
        }

        // Reached only when obj is not a MsgInfo. Null falls here too, so this returns false.
        return super.equals(obj);
    }

    public Integer getAgreeCount() {
        return agreeCount;
    }

    @JsonIgnore
    public MsgInfo getAgreeInfo() {
        return agreeInfo;
    }

    public String getAudio() {
        return audio;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public Integer getCommentedCount() {
        return commentedCount;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Integer getCreatedUserId() {
        return createdUserId;
    }

    public String getCreatedUsername() {
        return createdUsername;
    }

    public Integer getId() {
        return id;
    }

    public List<MsgImage> getImageList() {
        return imageList;
    }

    public Boolean getIsTop() {
        return isTop;
    }

    @JsonIgnore
    public Integer getMsgId() {
        return msgId;
    }

    public List<MsgInfo> getReplyList() {
        return replyList;
    }

    public Integer getTransferCount() {
        return transferCount;
    }

    public Integer getTransferredCount() {
        return transferredCount;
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

    public String getUserPhoto() {
        return userPhoto;
    }

    public List<MsgInfo> getZanList() {
        return zanList;
    }

    @Override
    public int hashCode() {
        // Uses only id, which keeps it consistent with equals: equal objects have ids with the
        // same string form, so they hold the same Integer value or are both null. For id 7 the
        // result is 31 * 1 + 7 = 38, and a null id gives 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    public void setAgreeCount(Integer agreeCount) {
        this.agreeCount = agreeCount;
    }

    @JsonIgnore
    public void setAgreeInfo(MsgInfo agreeInfo) {
        this.agreeInfo = agreeInfo;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public void setCommentedCount(Integer commentedCount) {
        this.commentedCount = commentedCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedUserId(Integer createdUserId) {
        this.createdUserId = createdUserId;
    }

    public void setCreatedUsername(String createdUsername) {
        this.createdUsername = createdUsername;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImageList(List<MsgImage> imageList) {
        this.imageList = imageList;
    }

    public void setIsTop(Boolean isTop) {
        this.isTop = isTop;
    }

    public void setMsgId(Integer msgId) {
        this.msgId = msgId;
    }

    public void setReplyList(List<MsgInfo> replyList) {
        this.replyList = replyList;
    }

    public void setTransferCount(Integer transferCount) {
        this.transferCount = transferCount;
    }

    public void setTransferredCount(Integer transferredCount) {
        this.transferredCount = transferredCount;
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

    public void setZanList(List<MsgInfo> zanList) {
        this.zanList = zanList;
    }

}
