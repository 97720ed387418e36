/*
 * Holds one tag node, bound to JSON by field annotations, whose children list holds more UserTag
 * objects and so forms a tree of any depth. hasChildren, parentId and the children list are stored
 * separately, and nothing here keeps them in agreement.
 */
package net.syrivik.mima96.domain.uc;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class UserTag implements Serializable {
    /**
     * Jackson writes this list by walking it recursively, so placing a tag among its own
     * descendants makes serialization recurse until the stack overflows; null and an empty list
     * are both possible and are written differently.
     */
    @JsonProperty("children")
    private List<UserTag> children;
    @JsonProperty("hasChildren")
    private Boolean       hasChildren;
    @JsonProperty("id")
    private Integer       id;

    /**
     * Has no annotation, but the public getIsSelected and setIsSelected give Jackson the bean name
     * isSelected, so the key is still read and written; tagName is handled the same way through
     * its accessors.
     */
    private Boolean       isSelected;
    @JsonProperty("name")
    private String        name;
    @JsonProperty("parentId")
    private Integer       parentId;

    /**
     * Kept apart from name; no method copies one into the other.
     */
    private String        tagName;
    @JsonProperty("tagTypeId")
    private Integer       tagTypeId;

    public List<UserTag> getChildren() {
        return this.children;
    }

    public Boolean getHasChildren() {
        return this.hasChildren;
    }

    public Integer getId() {
        return this.id;
    }

    public Boolean getIsSelected() {
        return this.isSelected;
    }

    public String getName() {
        return this.name;
    }

    public Integer getParentId() {
        return this.parentId;
    }

    public String getTagName() {
        return this.tagName;
    }

    public Integer getTagTypeId() {
        return this.tagTypeId;
    }

    public void setChildren(List<UserTag> children) {
        this.children = children;
    }

    public void setHasChildren(Boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setTagTypeId(Integer tagTypeId) {
        this.tagTypeId = tagTypeId;
    }
}
