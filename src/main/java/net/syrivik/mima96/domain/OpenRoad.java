/*
 * Carries one record read from JSON with begin and end times and a happen date, all kept as raw
 * strings that nothing here parses, plus an optional Integer id and a valid flag.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OpenRoad implements Serializable {

    private static final long serialVersionUID = 1L;

    private String beginTime;
    private String endTime;
    private String happenDate;
    private Integer id;
    /**
     * Exposed through isValid, so Jackson reads and writes it under the key valid; an absent key
     * leaves it false.
     */
    private boolean valid;

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getHappenDate() {
        return happenDate;
    }

    public Integer getId() {
        return id;
    }

    public boolean isValid() {
        return valid;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setHappenDate(String happenDate) {
        this.happenDate = happenDate;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

}
