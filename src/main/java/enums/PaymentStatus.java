/*
 * Two payment states, each with a lowercase code and a display label; toString gives the code.
 */
package enums;

/**
 * 付款状态
 *
 */


public enum PaymentStatus {
   UNPAID("unpaid", "未付款"),
    PAID("paid", "已付款");

    public String value;
    public String label;

    PaymentStatus(String value, String label) {
        this.value = value;
        this.label = label;
    }
    /**
     * There is no fromValue here; to map a stored code back, compare it with getValue() of each
     * entry.
     */
    public static PaymentStatus[] all(){
        return new PaymentStatus[] { UNPAID,PAID};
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
