/*
 * Holds one guide tag as Jackson binds it from JSON keys such as "is_all" and "is_delete", with
 * each field read and written only through a plain getter and setter and no logic linking them.
 */
package net.syrivik.mima96.domain.guide;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Keys in the incoming JSON that match no property are skipped, so they do not fail the whole
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GuideTag implements Serializable {

    @JsonProperty(value = "id")
    private Integer id;

    /**
     * Bound from "is_all" as a number, while "is_delete" below binds to a Boolean; either one
     * stays null when its key is absent.
     */
    @JsonProperty(value = "is_all")
    private Integer isAll;

    @JsonProperty(value = "is_delete")
    private Boolean isDelete;

    @JsonProperty(value = "orderby")
    private Integer orderby;

    @JsonProperty(value = "photo")
    private String photo;

    @JsonProperty(value = "title")
    private String title;

    public Integer getId() {
        return id;
    }

    public Integer getIsAll() {
        return isAll;
    }

    public Boolean getIsDelete() {
        return isDelete;
    }

    public Integer getOrderby() {
        return orderby;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTitle() {
        return title;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsAll(Integer isAll) {
        this.isAll = isAll;
    }

    public void setIsDelete(Boolean isDelete) {
        this.isDelete = isDelete;
    }

    public void setOrderby(Integer orderby) {
        this.orderby = orderby;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
