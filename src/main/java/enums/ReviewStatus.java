/*
 * Three review states, each with a lowercase code and a display label, printed as the code by
 * toString.
 */
package enums;

/**
 * 审核状态
 *
 */


public enum ReviewStatus {
    //awaiting、passed、failed
    AWAITING("awaiting", "待审核"),
    PASSED("passed", "审核已通过"),
    FAILED("failed", "审核未通过");

    public String value;
    public String label;

    ReviewStatus(String value, String label) {
        this.value = value;
        this.label = label;
    }
    /**
     * Returns a new array in declaration order; with no fromValue, looking up a code means
     * scanning this by getValue().
     */
    public static ReviewStatus[] all(){
        return new ReviewStatus[] { AWAITING,PASSED,FAILED};
    }
    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return value;
    }
}
