/*
 * Models one entry in a survey chat log: content text plus an int type code taken from the
 * constants below, optionally tied to a question ID, an option ID and a WjOptionInfo.
 */
package net.syrivik.mima96.domain.wj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 问卷聊天记录对象
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WjMsg {
    /**
     * Type codes are plain ints, so nothing limits the field to 0, 1, 2, 3 or 8.
     */
    public static final int TYPE_RECEIVED = 0;
    public static final int TYPE_SENT = 1;
    public static final int TYPE_SENT_EDITVIEW = 2;
    public static final int TYPE_SENT_NEXT_BTN = 3;
    public static final int TYPE_RECEIVED_IMG = 8;
    private Integer optionId;
    private Integer questionId;
    private String content  ;
    private String avatar;
    private Boolean isClick;
    private Boolean isChecked;
    private Boolean isClickable;
    private WjOptionInfo optionInfo;
    /**
     * Set only by the constructor and has no setter, so a message's type is fixed once built;
     * every other field starts null until its setter is called.
     */
    private int type;

    public WjMsg(String content, int type) {
        this.content = content;
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    /**
     * Treats an unset flag as false, so a fresh message reads as unchecked.
     */
    public Boolean getIsChecked() {
        return isChecked == null ? false : isChecked;
    }

    /**
     * Returns the raw value, which is null until set, unlike the two defaulting getters beside it.
     */
    public Boolean getIsClick() {
        return isClick;
    }

    /**
     * Treats an unset flag as true, the opposite default to getIsChecked.
     */
    public Boolean getIsClickable() {
        return isClickable == null ? true : isClickable;
    }

    public Integer getOptionId() {
        return optionId;
    }

    public WjOptionInfo getOptionInfo() {
        return optionInfo;
    }

    public Integer getQuestionId() {
        return questionId;
    }

    public int getType() {
        return type;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIsChecked(Boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setIsClick(Boolean isClick) {
        this.isClick = isClick;
    }

    public void setIsClickable(Boolean isClickable) {
        this.isClickable = isClickable;
    }

    public void setOptionId(Integer optionId) {
        this.optionId = optionId;
    }

    public void setOptionInfo(WjOptionInfo optionInfo) {
        this.optionInfo = optionInfo;
    }

    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }
}
