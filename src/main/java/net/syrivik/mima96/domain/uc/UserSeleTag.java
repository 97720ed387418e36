/*
 * Carries three tag ids as a plain Serializable bean with no JSON annotations of its own.
 */
package net.syrivik.mima96.domain.uc;

import java.io.Serializable;

/**
 * 用户选择标签信息。
 */
public class UserSeleTag implements Serializable {

    private Integer tagId;
    /**
     * A primitive starting at 0, unlike the two Integer ids that start as null, so an unset value
     * here reads as 0 and cannot be told apart from an explicit 0.
     */
    private int     tagId2 = 0;
    private Integer tagTypeId;

    public Integer getTagId() {
        return tagId;
    }

    public int getTagId2() {
        return tagId2;
    }


    public Integer getTagTypeId() {
        return tagTypeId;
    }

    public void setTagId(Integer tagId) {
        this.tagId = tagId;
    }

    public void setTagId2(int tagId2) {
        this.tagId2 = tagId2;
    }

    public void setTagTypeId(Integer tagTypeId) {
        this.tagTypeId = tagTypeId;
    }
}
