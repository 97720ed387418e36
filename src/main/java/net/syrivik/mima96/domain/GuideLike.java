/*
 * Serializable record tying a user id to a guide id, with the creation time kept as a String and
 * two nullable Boolean flags.
 */
package net.syrivik.mima96.domain;

import java.io.Serializable;

public class GuideLike implements Serializable {
	private static final long serialVersionUID = 1L;

	private String createAt;

	private int guideId;

	private int id;

	/**
	 * isDelete and isValid are boxed, so each can be true, false or null when unset.
	 */
	private Boolean isDelete;

	private int userId;

	private Boolean isValid;

    public String getCreateAt() {
        return createAt;
    }

    /**
     * The accessor pairs getDelete/setDelete and getValid/setValid make bean tools see properties
     * named delete and valid, not the field names.
     */
    public Boolean getDelete() {
        return isDelete;
    }

    public int getGuideId() {
        return guideId;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public Boolean getValid() {
        return isValid;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setDelete(Boolean aDelete) {
        isDelete = aDelete;
    }

    public void setGuideId(int guideId) {
        this.guideId = guideId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setValid(Boolean valid) {
        isValid = valid;
    }

  
}
