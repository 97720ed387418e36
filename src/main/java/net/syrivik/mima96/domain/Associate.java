/*
 * Plain holder, bound from JSON, that pairs two numbers with match and unmatch text under a type;
 * Jackson ignores unknown properties when reading it.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Associate {
    /**
     * The numeric fields are boxed Integers, so id, number1 and number2 stay null when the JSON
     * leaves them out.
     */
    private Integer id;

    private Integer number1;

    private Integer number2;

    private String match;

    private String unmatch;

    private String type;

    public Integer getId() {
        return id;
    }

    public String getMatch() {
        return match;
    }

    public Integer getNumber1() {
        return number1;
    }

    public Integer getNumber2() {
        return number2;
    }

    public String getType() {
        return type;
    }

    public String getUnmatch() {
        return unmatch;
    }

    public void setId(Integer id) {
        this.id = id;
    }
    public void setMatch(String match) {
        this.match = match;
    }

    public void setNumber1(Integer number1) {
        this.number1 = number1;
    }

    public void setNumber2(Integer number2) {
        this.number2 = number2;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnmatch(String unmatch) {
        this.unmatch = unmatch;
    }
}
