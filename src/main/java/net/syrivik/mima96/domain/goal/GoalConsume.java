/*
 * Holds one cost record bound from JSON: a cost, a remark and a return time, all kept as Strings.
 */
package net.syrivik.mima96.domain.goal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoalConsume implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * cost is text, not a number, so sums or comparisons need parsing first. A missing key gives
     * null rather than zero.
     */
    private String cost;
    private String remark;
    private String returnAt;

    public String getCost() {
        return cost;
    }

    public String getRemark() {
        return remark;
    }

    public String getReturnAt() {
        return returnAt;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReturnAt(String returnAt) {
        this.returnAt = returnAt;
    }

}
