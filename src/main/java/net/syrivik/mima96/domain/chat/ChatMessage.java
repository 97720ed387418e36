/*
 * Carries one chat record as a plain Jackson-bound bean, with unknown keys ignored. Each field's
 * JSON name is pinned by @JsonProperty, so renaming a field does not change the wire name. The
 * getters and setters only read and write fields and do no conversion.
 */
package net.syrivik.mima96.domain.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatMessage {

    @JsonProperty("content")
    private String content;

    @JsonProperty("conversationId")
    private String conversationId;

    /**
     * createdAt is kept as the string received and is never parsed, so its format is whatever the
     * sender wrote.
     */
    @JsonProperty("createdAt")
    private String createdAt;

    @JsonProperty("dataFormat")
    private String dataFormat;

    /**
     * The wrapper Integer fields id, inputTokens, outputTokens and userMsgId stay null when their
     * key is absent, so callers must check for null before unboxing. A JSON number beyond the
     * Integer range makes Jackson fail the bind.
     */
    @JsonProperty("id")
    private Integer id;

    @JsonProperty("inputTokens")
    private Integer inputTokens;

    @JsonProperty("modelId")
    private String modelId;

    @JsonProperty("outputTokens")
    private Integer outputTokens;

    @JsonProperty("sender")
    private String sender;

    /**
     * Typed as Object, so Jackson stores whatever arrives in its natural form: a JSON string
     * becomes a String, a number an Integer or Long, an object a Map, and null stays null. Readers
     * have to test the runtime type before using it.
     */
    @JsonProperty("updatedAt")
    private Object updatedAt;

    @JsonProperty("userMsgId")
    private Integer userMsgId;

    @JsonProperty("username")
    private String username;


    public String getContent() {
        return content;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public Integer getId() {
        return id;
    }

    public Integer getInputTokens() {
        return inputTokens;
    }

    public String getModelId() {
        return modelId;
    }

    public Integer getOutputTokens() {
        return outputTokens;
    }

    public String getSender() {
        return sender;
    }

    public Object getUpdatedAt() {
        return updatedAt;
    }

    public Integer getUserMsgId() {
        return userMsgId;
    }

    public String getUsername() {
        return username;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setInputTokens(Integer inputTokens) {
        this.inputTokens = inputTokens;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setOutputTokens(Integer outputTokens) {
        this.outputTokens = outputTokens;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setUpdatedAt(Object updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserMsgId(Integer userMsgId) {
        this.userMsgId = userMsgId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
