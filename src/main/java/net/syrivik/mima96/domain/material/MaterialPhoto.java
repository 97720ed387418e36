/*
 * Carries one material entry and its nested items as Jackson binds them from JSON with camelCase
 * keys. Most fields are plain strings or boxed numbers, stored exactly as received with no parsing
 * of dates or status values. The items list is bound element by element into MaterialPhotoItem
 * objects. Keys not declared here are ignored, and any declared key missing from the input leaves
 * its field null.
 */
package net.syrivik.mima96.domain.material;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MaterialPhoto implements Serializable {

    @JsonProperty(value = "childCategory")
    private String childCategory;

    @JsonProperty(value = "companyName")
    private String companyName;

    @JsonProperty(value = "cover")
    private String cover;

    /**
     * createdAt and publicDate stay raw strings, so no date format is enforced when binding.
     */
    @JsonProperty(value = "createdAt")
    private String createdAt;

    @JsonProperty(value = "hits")
    private Integer hits;

    /**
     * The identifier is a String here, unlike the Integer userId, so a non-numeric id binds
     * without error.
     */
    @JsonProperty(value = "id")
    private String id;

    @JsonProperty(value = "indexPhoto")
    private String indexPhoto;

    @JsonProperty(value = "isDelete")
    private Boolean isDelete;

    @JsonProperty(value = "isopen")
    private Boolean isopen;

    /**
     * Each JSON array element becomes a MaterialPhotoItem; a missing or null "items" key leaves
     * the list null, not empty.
     */
    @JsonProperty(value = "items")
    private List<MaterialPhotoItem> items;

    /**
     * Typed as Object, so Jackson keeps whatever JSON value arrives (a number, string, map, list
     * or null), and callers must check its runtime type before using it.
     */
    @JsonProperty(value = "number")
    private Object number;

    @JsonProperty(value = "openObj")
    private String openObj;

    @JsonProperty(value = "parentCategory")
    private String parentCategory;

    /**
     * Also an untyped Object bound the same way as number, so its shape depends entirely on the
     * payload.
     */
    @JsonProperty(value = "phase")

    private Object phase;

    @JsonProperty(value = "publicDate")
    private String publicDate;

    @JsonProperty(value = "status")
    private String status;

    @JsonProperty(value = "synopsis")
    private String synopsis;

    @JsonProperty(value = "title")
    private String title;

    /**
     * userId is an Integer, so a non-numeric JSON value under this key fails binding rather than
     * being kept as text.
     */
    @JsonProperty(value = "userId")
    private Integer userId;

    @JsonProperty(value = "userName")
    private String userName;

    @JsonProperty(value = "userType")
    private String userType;

    public String getChildCategory() {
        return childCategory;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCover() {
        return cover;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * The accessors for isDelete are named getDelete and setDelete, not after the field, so
     * callers must use those names.
     */
    public Boolean getDelete() {
        return isDelete;
    }

    public Integer getHits() {
        return hits;
    }

    public String getId() {
        return id;
    }

    public String getIndexPhoto() {
        return indexPhoto;
    }

    public Boolean getIsopen() {
        return isopen;
    }

    /**
     * Returns the stored list reference itself, so changes the caller makes to it show up in this
     * object.
     */
    public List<MaterialPhotoItem> getItems() {
        return items;
    }

    public Object getNumber() {
        return number;
    }

    public String getOpenObj() {
        return openObj;
    }

    public String getParentCategory() {
        return parentCategory;
    }

    public Object getPhase() {
        return phase;
    }

    public String getPublicDate() {
        return publicDate;
    }

    public String getStatus() {
        return status;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getTitle() {
        return title;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    public void setChildCategory(String childCategory) {
        this.childCategory = childCategory;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDelete(Boolean delete) {
        isDelete = delete;
    }

    public void setHits(Integer hits) {
        this.hits = hits;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndexPhoto(String indexPhoto) {
        this.indexPhoto = indexPhoto;
    }

    public void setIsopen(Boolean isopen) {
        this.isopen = isopen;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setItems(List<MaterialPhotoItem> items) {
        this.items = items;
    }

    public void setNumber(Object number) {
        this.number = number;
    }

    public void setOpenObj(String openObj) {
        this.openObj = openObj;
    }

    public void setParentCategory(String parentCategory) {
        this.parentCategory = parentCategory;
    }

    public void setPhase(Object phase) {
        this.phase = phase;
    }

    public void setPublicDate(String publicDate) {
        this.publicDate = publicDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
