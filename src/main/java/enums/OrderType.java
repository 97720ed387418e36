/*
 * Maps each order kind to a lowercase code and a display label; fromValue turns a stored code back
 * into a constant and toString turns a constant into its code. Because no two codes match even
 * ignoring case, fromValue(c.toString()) returns c for every constant.
 */
package enums;

/**
 * 订单类型枚举
 *
 */

public enum OrderType {

    /**
     * Codes differ from constant names here, e.g. MMK_RECHARGE is stored as vip_orders, so lookups
     * by code must go through fromValue, not valueOf.
     */
    MMK_RECHARGE("vip_orders", "密码酷VIP"),

    VIP100("vip100", "VIP一年特惠"),

    ENROLL_PAY("enrollment", "报名付款中心"),

    GUIDE_PAY("guide_orders", "在线咨询"),

    FM_PAY("fm_orders", "AT之声专辑付费"),

    FM_REWARD_PAY("fm_logs", "AT之声打赏"),

    WC_PAY("wc_order", "温暖童行"),

    COURSE_PAY("course_orders", "商务课程"),

    LIVE_PAY("live_orders", "直播充值"),

    WX96SHOP("96shop", "96商城"),

    WX_COUNT_PAY("wxmmk_count_record", "单次报告"),

    WX_COUNT_ORDER("wxmmk_count_order", "报告打赏"),

    REPORT_ORDER("report_orders", "论码报告"),

    CP_COURSE_ORDER("cp_course_orders", "论码报告-课程"),

    COUPON_ORDERS("coupon_orders","VIP礼品卡"),

    COUPON_COURSE_ORDERS("coupon_course_orders","199抢购"),

    RECHARGE_ORDERS("recharge_orders","充值余额"),

    GOAL_ORDERS("goal_orders","打卡"),

    COUPON_RECORD("coupon_record","课程券付费"),

    ACTIVITY_PHASE_SALE_ORDER("activity_phase_sale_order","缴费单"),

    ENROLLMENT_REVIEW_FEE("enrollment_review_fee","复习生补差价"),

    FM_PACKAGE_ORDER("fm_package_order","专栏"),

    /**
     * OTHER is matched only by the code other; fromValue returns null for unknown codes instead of
     * falling back to it.
     */
    OTHER("other", "其他");
    

    public String value;
    public String label;

    OrderType(String value, String label) {
        this.value = value;
        this.label = label;
    }
    /**
     * Keep this hand-written list in step with the declarations; it holds all 23 constants in
     * declaration order.
     */
    public static OrderType[] all(){
        return new OrderType[] {MMK_RECHARGE,VIP100,ENROLL_PAY,GUIDE_PAY,FM_PAY,FM_REWARD_PAY,WC_PAY,COURSE_PAY,LIVE_PAY,WX96SHOP,WX_COUNT_PAY,WX_COUNT_ORDER,REPORT_ORDER,CP_COURSE_ORDER,COUPON_ORDERS,COUPON_COURSE_ORDERS,RECHARGE_ORDERS,GOAL_ORDERS,COUPON_RECORD,ACTIVITY_PHASE_SALE_ORDER,ENROLLMENT_REVIEW_FEE,FM_PACKAGE_ORDER,OTHER};
    }
    public static OrderType fromValue(String value) {
    	for(OrderType orderType : values()){
    		if(orderType.getValue().equalsIgnoreCase(value)) return orderType;
    	}
        return null;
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
