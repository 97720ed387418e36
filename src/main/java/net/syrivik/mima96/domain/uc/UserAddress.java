/*
 * Holds one delivery address of a user as a Serializable bean that Jackson maps to and from JSON
 * by field annotations while skipping unknown keys. Every field is a wrapper or reference type, so
 * a key absent from the input stays null. The accessors do no checks, so nothing here keeps
 * isDefault or isDelete consistent across a user's addresses or ties userId to an existing user.
 */
package net.syrivik.mima96.domain.uc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 用户地址信息。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserAddress implements Serializable {
    /**
     * No serialVersionUID is declared, so Java serialization derives one from the class shape and
     * changing the members makes older serialized forms unreadable; the Object fields
     * addressExtra, deliveryPostalCode and tag must also hold Serializable values or writing this
     * object fails with NotSerializableException.
     */
    @JsonProperty("addressExtra")
    private Object addressExtra;
    @JsonProperty("createdAt")
    private String createdAt;
    @JsonProperty("deliveryAddress")
    private String deliveryAddress;
    @JsonProperty("deliveryCity")
    private String deliveryCity;
    @JsonProperty("deliveryDistrict")
    private String deliveryDistrict;
    /**
     * Typed as Object, so a code sent as a JSON number arrives as an Integer or Long and one sent
     * as text as a String; callers must not assume either.
     */
    @JsonProperty("deliveryPostalCode")
    private Object deliveryPostalCode;
    @JsonProperty("deliveryProvince")
    private String deliveryProvince;
    @JsonProperty("id")
    private Integer id;
    /**
     * isDefault keeps the is prefix in its accessors, so Jackson sees one property; isDelete pairs
     * with getDelete and setDelete, whose bean name is delete, so its key binds through the field.
     */
    @JsonProperty("isDefault")
    private Boolean isDefault;
    @JsonProperty("isDelete")
    private Boolean isDelete;
    @JsonProperty("receiverName")
    private String receiverName;
    @JsonProperty("receiverTel")
    private String receiverTel;
    /**
     * Held apart from receiverTel; nothing here joins or checks the two.
     */
    @JsonProperty("receiverTelCode")
    private String receiverTelCode;
    @JsonProperty("tag")
    private Object tag;
    @JsonProperty("updatedAt")
    private String updatedAt;
    @JsonProperty("userId")
    private Integer userId;



    public Object getAddressExtra() {
        return this.addressExtra;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    /**
     * Bean name is delete, while the field and JSON key are isDelete.
     */
    public Boolean getDelete() {
        return this.isDelete;
    }

    public String getDeliveryAddress() {
        return this.deliveryAddress;
    }

    public String getDeliveryCity() {
        return this.deliveryCity;
    }

    public String getDeliveryDistrict() {
        return this.deliveryDistrict;
    }

    public Object getDeliveryPostalCode() {
        return this.deliveryPostalCode;
    }

    public String getDeliveryProvince() {
        return this.deliveryProvince;
    }

    public Integer getId() {
        return this.id;
    }

    public Boolean getIsDefault() {
        return this.isDefault;
    }

    public String getReceiverName() {
        return this.receiverName;
    }

    public String getReceiverTel() {
        return this.receiverTel;
    }

    public String getReceiverTelCode() {
        return this.receiverTelCode;
    }

    public Object getTag() {
        return this.tag;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public Integer getUserId() {
        return this.userId;
    }

    public void setAddressExtra(Object addressExtra) {
        this.addressExtra = addressExtra;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDelete(Boolean isDelete) {
        this.isDelete = isDelete;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public void setDeliveryCity(String deliveryCity) {
        this.deliveryCity = deliveryCity;
    }

    public void setDeliveryDistrict(String deliveryDistrict) {
        this.deliveryDistrict = deliveryDistrict;
    }

    public void setDeliveryPostalCode(Object deliveryPostalCode) {
        this.deliveryPostalCode = deliveryPostalCode;
    }

    public void setDeliveryProvince(String deliveryProvince) {
        this.deliveryProvince = deliveryProvince;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setReceiverTel(String receiverTel) {
        this.receiverTel = receiverTel;
    }

    public void setReceiverTelCode(String receiverTelCode) {
        this.receiverTelCode = receiverTelCode;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
