/*
 * Lists payment channels with numeric codes 1 to 6 and labels, and builds a list of code/text maps
 * for them once, when the class loads.
 */
package app.enums;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付渠道
 */
public enum PayChannel {

    ALIPAY(1, "支付宝支付"),
    WXPAY(2, "微信支付"),
    ECPAY(3, "绿界支付"),
    PAYUNI(4, "统一金流"),
    BANK(5, "银行卡转账"),
    STRIPE(6, "Stripe"),
    ;

    /**
     * Holds one map per channel, in declaration order, filled by the static block below.
     */
    public static final List<Map<Object, Object>> payOptions = new ArrayList<>();

    public int code;
    public String label;

    private PayChannel(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public Integer getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    static {
        for (PayChannel payChannel : EnumSet.allOf(PayChannel.class)) {
            Map<Object, Object> payOption = new HashMap<>();
            // The code is stored as a String, so ALIPAY yields the entries code="1" and text set
            // to its label.
            payOption.put("code", payChannel.getCode().toString());
            payOption.put("text", payChannel.getLabel());
            payOptions.add(payOption);
        }
    }

}
