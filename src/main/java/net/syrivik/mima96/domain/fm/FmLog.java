/*
 * Holds one change-log entry that ties an event type and remark to a table name, a record id and a
 * user; it is read from JSON with unknown keys ignored.
 */
package net.syrivik.mima96.domain.fm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FmLog implements Serializable {

    /**
     * Unlike the text timestamps elsewhere in this package, created_at is a Date, so Jackson must
     * convert the JSON value into a Date when reading.
     */
    private Date created_at;
    private String event_type;
    private Integer id;
    private Integer record_id;
    private String remark;
    private String table_name;
    private Integer userid;

    public Date getCreated_at() {
        return this.created_at;
    }

    public String getEvent_type() {
        return this.event_type;
    }

    public Integer getId() {
        return this.id;
    }

    public Integer getRecord_id() {
        return this.record_id;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getTable_name() {
        return this.table_name;
    }

    public Integer getUserid() {
        return this.userid;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    /**
     * event_type, remark and table_name are trimmed on assignment, and null passes through, so
     * stored text never has surrounding whitespace. The other setters store their arguments
     * unchanged.
     */
    public void setEvent_type(String event_type) {
        this.event_type = event_type == null ? null : event_type.trim();
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setRecord_id(Integer record_id) {
        this.record_id = record_id;
    }

    public void setRemark(String remark) {
        this.remark = remark == null ? null : remark.trim();
    }

    public void setTable_name(String table_name) {
        this.table_name = table_name == null ? null : table_name.trim();
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }
}
