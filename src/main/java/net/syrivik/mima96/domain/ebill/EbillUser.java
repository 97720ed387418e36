/*
 * Holds one user record bound from JSON by Jackson, with each field tied to its key and unknown
 * keys skipped on read. Besides plain accessors, it exposes a masked form of the mobile number,
 * computed on each call from the stored number.
 */
package net.syrivik.mima96.domain.ebill;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.util.PhoneMasker;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EbillUser implements Serializable {
    
    @JsonProperty("agentId1")
    private Integer agentId1;
    @JsonProperty("agentName1")
    private String agentName1;
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("idcard")
    private String idcard;
    /**
     * This key alone is snake_case, and the annotation maps it onto the camelCase field, so
     * renaming the field does not change the JSON key. It is held as an Integer, not a date type.
     */
    @JsonProperty("last_logon_time")
    private Integer lastLogonTime;
    /**
     * Stored in full; getMobilephone still returns every digit, and only getMobilephoneSimp hands
     * out the masked form.
     */
    @JsonProperty("mobilephone")
    private String mobilephone;
    @JsonProperty("name")
    private String name;
    @JsonProperty("nickname")
    private String nickname;
    @JsonProperty("subcompanyId")
    private Integer subcompanyId;
    @JsonProperty("username")
    private String username;
    
    public Integer getAgentId1() {
        return agentId1;
    }
    
    public String getAgentName1() {
        return agentName1;
    }
    
    public Integer getId() {
        return id;
    }
    
    public String getIdcard() {
        return idcard;
    }
    
    public Integer getLastLogonTime() {
        return lastLogonTime;
    }
    
    public String getMobilephone() {
        return mobilephone;
    }
    
    /**
     * Derived from the stored number by PhoneMasker.mask, with no backing field. Serialization
     * writes it as "mobilephoneSimp", and on input that key is ignored.
     */
    public String getMobilephoneSimp() {
        // Nothing is cached: the mask is recomputed from the current field on each call, so it
        // follows the latest setMobilephone.
        return PhoneMasker.mask(mobilephone);
    }
    
    public String getName() {
        return name;
    }
    
    public String getNickname() {
        return nickname;
    }
    
    public Integer getSubcompanyId() {
        return subcompanyId;
    }
    
    public String getUsername() {
        return username;
    }
    
    public void setAgentId1(Integer agentId1) {
        this.agentId1 = agentId1;
    }
    
    public void setAgentName1(String agentName1) {
        this.agentName1 = agentName1;
    }
    
    public void setId(Integer id) {
        this.id = id;
    }
    
    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }
    
    public void setLastLogonTime(Integer lastLogonTime) {
        this.lastLogonTime = lastLogonTime;
    }
    
    /**
     * Also changes what getMobilephoneSimp returns, since that value is derived from this field.
     */
    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    
    public void setSubcompanyId(Integer subcompanyId) {
        this.subcompanyId = subcompanyId;
    }
    
    public void setUsername(String username) {
        this.username = username;
    }
}
