/*
 * Carries report values as plain text and code strings that Jackson fills from JSON, skipping
 * unknown properties. Every getter and setter stores or returns its field unchanged, with no
 * validation and no derived values. Unlike the other domain objects here, it does not implement
 * Serializable, so it cannot be passed through Java serialization.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 *   数字磁场多报告
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Diagrammore {
    /**
     * This field is camel-cased, so its JSON property is otherHeart. The code fields below use
     * snake case, such as heart_code, so input keys must match each spelling exactly.
     */
    private String otherHeart;

    private String consort;

    private String subconscious;

    private String old;

    private String family;

    private String heart_code;

    /**
     * code has no prefix, unlike the other code fields, and is mapped under the plain JSON name
     * code.
     */
    private String code;

    private String family_code;

    private String other_code;

    private String subconscious_code;

    /**
     * old has three numbered code fields, old_code1 to old_code3, each with its own getter and
     * setter.
     */
    private String old_code1;

    private String old_code2;

    private String old_code3;

    /**
     * heart and otherHeart are separate fields; setting one leaves the other unchanged.
     */
    private String heart;

    public String getOtherHeart() {
        return otherHeart;
    }

    public String getConsort() {
        return consort;
    }

    public String getSubconscious() {
        return subconscious;
    }

    public String getOld() {
        return old;
    }

    public String getFamily() {
        return family;
    }

    public String getHeart_code() {
        return heart_code;
    }

    public String getCode() {
        return code;
    }

    public String getFamily_code() {
        return family_code;
    }

    public String getOther_code() {
        return other_code;
    }

    public String getSubconscious_code() {
        return subconscious_code;
    }

    public String getOld_code1() {
        return old_code1;
    }

    public String getOld_code2() {
        return old_code2;
    }

    public String getOld_code3() {
        return old_code3;
    }

    public String getHeart() {
        return heart;
    }

    public void setOtherHeart(String otherHeart) {
        this.otherHeart = otherHeart;
    }

    public void setConsort(String consort) {
        this.consort = consort;
    }

    public void setSubconscious(String subconscious) {
        this.subconscious = subconscious;
    }

    public void setOld(String old) {
        this.old = old;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public void setHeart_code(String heart_code) {
        this.heart_code = heart_code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFamily_code(String family_code) {
        this.family_code = family_code;
    }

    public void setOther_code(String other_code) {
        this.other_code = other_code;
    }

    public void setSubconscious_code(String subconscious_code) {
        this.subconscious_code = subconscious_code;
    }

    public void setOld_code1(String old_code1) {
        this.old_code1 = old_code1;
    }

    public void setOld_code2(String old_code2) {
        this.old_code2 = old_code2;
    }

    public void setOld_code3(String old_code3) {
        this.old_code3 = old_code3;
    }

    public void setHeart(String heart) {
        this.heart = heart;
    }
}
