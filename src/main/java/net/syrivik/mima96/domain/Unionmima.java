/*
 * Holds a birthday string and a cf object read from JSON, with unknown keys skipped.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Unionmima {

    private String birthday;
    private CfBean cf;
    private UnionmimaBean unionmima_list;

    public String getBirthday() {
        return birthday;
    }

    public CfBean getCf() {
        return cf;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCf(CfBean cf) {
        this.cf = cf;
    }

}
