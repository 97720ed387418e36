/*
 * Holds one state entry of an order as read from JSON: a createdAt time kept as an unparsed
 * string, a title and a remark; any key other than these three is skipped, and a missing one stays
 * null.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderState implements Serializable {

    private static final long serialVersionUID = 1L;

    private String createdAt;
    private String remark;
    private String title;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getRemark() {
        return remark;
    }

    public String getTitle() {
        return title;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
