package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One filter entry (city, month, teacher, type) with the number of courses under it.
 * total_type names the filter the id belongs to, e.g. "startdate_ym" or "city_id".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer count;
    private String id;
    private String name;
    private Integer orderby;
    private String total_type;

    public Integer getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getOrderby() {
        return orderby;
    }

    public String getTotal_type() {
        return total_type;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderby(Integer orderby) {
        this.orderby = orderby;
    }

    public void setTotal_type(String total_type) {
        this.total_type = total_type;
    }

}
