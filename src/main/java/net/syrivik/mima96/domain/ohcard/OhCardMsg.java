/*
 * One chat line of text marked as received or sent. Content and type are fixed by the constructor,
 * while the avatar and the click flag can be set later.
 */
package net.syrivik.mima96.domain.ohcard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OhCardMsg {
    /**
     * The constructor does not check type against these two values.
     */
    public static final int TYPE_RECEIVED = 0;
    public static final int TYPE_SENT = 1;

    private String avatar;
    private String content;
    /**
     * Null until setIsClick is called.
     */
    private Boolean isClick;
    private int type;

    public OhCardMsg(String content, int type) {
        this.content = content;
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public Boolean getIsClick() {
        return isClick;
    }

    public int getType() {
        return type;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setIsClick(Boolean isClick) {
        this.isClick = isClick;
    }
}
