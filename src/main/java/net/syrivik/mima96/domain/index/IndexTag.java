/*
 * Carries one index-page tag that Jackson deserializes, mapping JSON keys such as "is_show" and
 * "orderby" onto fields that are read and written only through plain accessors.
 */
package net.syrivik.mima96.domain.index;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Unrecognised JSON keys are dropped, so extra fields in a payload do not break binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IndexTag implements Serializable {

    @JsonProperty(value = "action")
    private String action;

    @JsonProperty(value = "id")
    private Integer id;

    /**
     * Kept as a String, so whatever text the payload sends under "is_show" is stored unchanged;
     * the underscore name carries into getIs_show and setIs_show.
     */
    @JsonProperty(value = "is_show")
    private String is_show;

    @JsonProperty(value = "orderby")
    private Integer orderby;

    @JsonProperty(value = "photo")
    private String photo;

    @JsonProperty(value = "title")
    private String title;


    public String getAction() {
        return action;
    }

    public Integer getId() {
        return id;
    }

    public String getIs_show() {
        return is_show;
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

    public void setAction(String action) {
        this.action = action;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIs_show(String is_show) {
        this.is_show = is_show;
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
