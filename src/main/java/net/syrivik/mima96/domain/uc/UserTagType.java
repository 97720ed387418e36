/*
 * Holds one tag type with its tags and selected tags as lists of UserTag, bound to JSON by field
 * annotations. The accessors only store and return references, so nothing keeps seleTags a subset
 * of tags or enforces requiredFlag or selectType.
 */
package net.syrivik.mima96.domain.uc;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * 用户标签类型信息。
 */
public class UserTagType implements Serializable {
    @JsonProperty("cateId")
    private String cateId;
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("name")
    private String name;
    /**
     * With no name given, the annotation uses the field name positionSet as the key. The raw Set
     * gives Jackson no element type, so elements arrive in their natural JSON-to-Java forms, and
     * the set built drops duplicates and does not keep input order.
     */
    @JsonProperty
    private Set positionSet;
    @JsonProperty("requiredFlag")
    private Boolean requiredFlag;
    @JsonProperty("seleTags")
    private List<UserTag> seleTags;
    @JsonProperty("selectType")
    private String selectType;
    @JsonProperty("tags")
    private List<UserTag> tags;

    public String getCateId() {
        return this.cateId;
    }

    public Integer getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public Set getPositionSet() {
        return this.positionSet;
    }

    public Boolean getRequiredFlag() {
        return this.requiredFlag;
    }

    public List<UserTag> getSeleTags() {
        return this.seleTags;
    }

    public String getSelectType() {
        return this.selectType;
    }

    public List<UserTag> getTags() {
        return this.tags;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPositionSet(Set positionSet) {
        this.positionSet = positionSet;
    }

    public void setRequiredFlag(Boolean requiredFlag) {
        this.requiredFlag = requiredFlag;
    }

    public void setSeleTags(List<UserTag> seleTags) {
        this.seleTags = seleTags;
    }

    public void setSelectType(String selectType) {
        this.selectType = selectType;
    }

    public void setTags(List<UserTag> tags) {
        this.tags = tags;
    }
}
