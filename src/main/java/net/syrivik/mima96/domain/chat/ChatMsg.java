/*
 * Represents one message line with a direction flag. The direction is fixed by the constructors
 * because type has no setter, while avatar, messageId and dataFormat can be filled in afterwards.
 */
package net.syrivik.mima96.domain.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatMsg {

    /**
     * Named values for the type field, matching the numbers noted beside it.
     */
    public static final int TYPE_RECEIVED = 0;
    public static final int TYPE_SENT = 1;

    private String avatar; //消息对象头像

    private String messageId;

    private String content;  //消息内容

    private int type; //0-消息接收 ；1-消息发送

    private String dataFormat; //消息内容格式

    /**
     * Leaves dataFormat, avatar and messageId null. Any int is accepted for type, and nothing
     * limits it to TYPE_RECEIVED or TYPE_SENT.
     */
    public ChatMsg(String content, int type) {
        this.content = content;
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public String getMessageId() {
        return messageId;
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

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public ChatMsg(String content, int type, String dataFormat) {
        this.content = content;
        this.type = type;
        this.dataFormat = dataFormat;
    }
}
