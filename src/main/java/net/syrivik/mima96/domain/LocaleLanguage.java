package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * tag is the locale code saved when the language is chosen; value is its label.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocaleLanguage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tag;
    private String value;

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
