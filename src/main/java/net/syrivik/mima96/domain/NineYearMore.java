/*
 * Holds one nineyear record read from JSON: a nested cf object of type CfBean plus plain text and
 * number fields, filled by Jackson through the setters and read back through the getters. Keys
 * with no setter here are skipped instead of failing the read, and a missing key leaves its field
 * at the Java default, which is null for the strings and cf and 0 for nineyear_age.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NineYearMore implements Serializable {

    private static final long serialVersionUID = 1L;

    private CfBean cf;
    private String nineyear;
    /**
     * Bound to the JSON key nineyear_age because Jackson takes the property name from
     * getNineyear_age and setNineyear_age; renaming the accessors changes the key.
     */
    private int nineyear_age;
    private String nineyear_keyword;
    private String nineyear_number;
    private String numberText;
    private String numberThreeText;

    public CfBean getCf() {
        return cf;
    }

    public String getNineyear() {
        return nineyear;
    }

    public int getNineyear_age() {
        return nineyear_age;
    }

    public String getNineyear_keyword() {
        return nineyear_keyword;
    }

    public String getNineyear_number() {
        return nineyear_number;
    }

    public String getNumberText() {
        return numberText;
    }

    public String getNumberThreeText() {
        return numberThreeText;
    }

    public void setCf(CfBean cf) {
        this.cf = cf;
    }

    public void setNineyear(String nineyear) {
        this.nineyear = nineyear;
    }

    public void setNineyear_age(int nineyear_age) {
        this.nineyear_age = nineyear_age;
    }

    public void setNineyear_keyword(String nineyear_keyword) {
        this.nineyear_keyword = nineyear_keyword;
    }

    public void setNineyear_number(String nineyear_number) {
        this.nineyear_number = nineyear_number;
    }

    public void setNumberText(String numberText) {
        this.numberText = numberText;
    }

    public void setNumberThreeText(String numberThreeText) {
        this.numberThreeText = numberThreeText;
    }

}
