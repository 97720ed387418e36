/*
 * Carries one user's sign-in record as a plain bean that Jackson reads and writes, and the JSON
 * mapping skips unknown properties instead of failing on them.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSign {
    /**
     * This is a boxed Integer, so a count that was never set stays null rather than zero.
     */
    private Integer days;

    private Integer id;

    private String orderByClause;

    private Integer score;

    private Date signdate;

    private Integer userId;

    public Integer getDays() {
        return days;
    }

    public Integer getId() {
        return id;
    }

    @JsonIgnore
    public String getOrderByClause() {
        return orderByClause;
    }

    public Integer getScore() {
        return score;
    }

    public Date getSigndate() {
        return signdate;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setDays(Integer days) {
        this.days = days;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setSigndate(Date signdate) {
        this.signdate = signdate;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
