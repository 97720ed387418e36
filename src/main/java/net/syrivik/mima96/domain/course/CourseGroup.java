/*
 * Describes one group as bound by Jackson, with unknown keys ignored. JSON names are fixed by
 * @JsonProperty, so renaming a field does not change the wire name. Values are only stored and
 * returned; nothing is computed or validated.
 */
package net.syrivik.mima96.domain.course;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseGroup implements Serializable {
    /**
     * actId and actTitle are held side by side, and nothing here ensures the title belongs to that
     * id.
     */
    @JsonProperty("actId")
    private Integer actId;
    @JsonProperty("actTitle")
    private String actTitle;
    @JsonProperty("address")
    private String address;
    @JsonProperty("createdAt")
    private String createdAt;
    @JsonProperty("createdName")
    private String createdName;
    /**
     * createdUserid and createdName are likewise independent copies of the creator's data.
     */
    @JsonProperty("createdUserid")
    private Integer createdUserid;
    /**
     * enddate and startdate are kept as strings; nothing parses them or checks that the start
     * comes before the end.
     */
    @JsonProperty("enddate")
    private String enddate;
    @JsonProperty("groupName")
    private String groupName;
    @JsonProperty("groupNo")
    private String groupNo;
    @JsonProperty("id")
    private Integer id;
    /**
     * As a Boolean wrapper, a missing isDelete key leaves null, which is neither true nor false,
     * so callers must treat null as a case of its own.
     */
    @JsonProperty("isDelete")
    private Boolean isDelete;
    @JsonProperty("startdate")
    private String startdate;

    public Integer getActId() {
        return actId;
    }

    public String getActTitle() {
        return actTitle;
    }

    public String getAddress() {
        return address;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedName() {
        return createdName;
    }

    public Integer getCreatedUserid() {
        return createdUserid;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupNo() {
        return groupNo;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Jackson's default naming maps getIsDelete and setIsDelete to isDelete, the same name as the
     * field annotation, so the property appears once in the JSON.
     */
    public Boolean getIsDelete() {
        return isDelete;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setActId(Integer actId) {
        this.actId = actId;
    }

    public void setActTitle(String actTitle) {
        this.actTitle = actTitle;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedName(String createdName) {
        this.createdName = createdName;
    }

    public void setCreatedUserid(Integer createdUserid) {
        this.createdUserid = createdUserid;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupNo(String groupNo) {
        this.groupNo = groupNo;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsDelete(Boolean isDelete) {
        this.isDelete = isDelete;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }
}
