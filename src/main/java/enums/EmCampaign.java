/*
 * Names campaign types, each pairing a code with a display label; toString yields the code. There
 * is no fromValue here, but every code equals its constant's name, the lowercase hongbao_repo
 * included, so EmCampaign.valueOf(code) resolves a code exactly, though it is case-sensitive.
 */
package enums;

public enum EmCampaign {
	ACTIVITY("ACTIVITY", "课程"),
	MEMBER_ENROLL("MEMBER_ENROLL", "会员报名"),
	COUNT_REPORT_SHARE("COUNT_REPORT_SHARE", "密码包括分享"),
	POINT("POINT", "积分"),
	FINANCE("FINANCE", "我的钱包"),
	HXBD_ATTEND("HXBD_ATTEND", "初见密码"),
	HXBD_UPGRADE("HXBD_UPGRADE", "升级和谐大使"),
	GUIDE_ORDER("GUIDE_ORDER", "在线咨询"),
	ADDRESSBOOK_INVITE("ADDRESSBOOK_INVITE", "生日邀请"),
	SEND_JPUSH("SEND_JPUSH", "推送"),
	LIVE("LIVE", "直播"),
	FM("FM", "每日播报"),
	MZY("MZY", "密之语"),
	TOPIC("TOPIC", "今日话题"),
	GIFT_VIP("GIFT_VIP", "活动vip"),
	HONGBAO("HONGBAO", "红包"),
	COUPON("COUPON", "课程券"),
	BUYAPP("BUYAPP", "VIP"),
	GOAL("GOAL", "打卡首页"),
	GOAL_DETAIL("GOAL_DETAIL", "打卡"),
	GOAL_CONSUME("GOAL_CONSUME", "保证金返还"),
	hongbao_repo("hongbao_repo", "领券中心首页"),
	REQUIREMENT("REQUIREMENT", "预约上课"),
	INDEX("INDEX", "首页"),
	NEWS("NEWS", "酷宝有约"),
	CP("CP", "测评"),
	VIPCARD("VIPCARD", "礼品卡"),
	FEEDBACK("FEEDBACK", "意见反馈"),
	MYORDER("MYORDER", "我的订单"),
	OHCARD("OHCARD", "OH卡"),
	EBILL_CONFIRM("EBILL_CONFIRM", "缴费单"),
	PARTNER_APPLY("PARTNER_APPLY", "推广者权益确认"),
	LEARNING_FUND("LEARNING_FUND", "我的学习金豆"),
	/**
	 * The constant list ends at the semicolon that follows; a new constant goes before it and must
	 * also be appended to all(), which is kept by hand.
	 */
	EM_2025SPRING("EM_2025SPRING", "2025春节盲盒")
	
	;


	private EmCampaign(String value, String label) {
        this.value = value;
        this.label = label;
    }
	/**
	 * Returns a fresh array with the same 34 constants in the same order as values(), so callers
	 * may change it without affecting later calls.
	 */
	public static EmCampaign[] all() {
		return new EmCampaign[] { ACTIVITY, MEMBER_ENROLL, COUNT_REPORT_SHARE, POINT, FINANCE, HXBD_ATTEND,
				HXBD_UPGRADE, GUIDE_ORDER, ADDRESSBOOK_INVITE, SEND_JPUSH, LIVE, FM, MZY, TOPIC, GIFT_VIP, HONGBAO,
				COUPON, BUYAPP, GOAL, GOAL_DETAIL, GOAL_CONSUME, hongbao_repo, REQUIREMENT, INDEX,NEWS,CP,VIPCARD,FEEDBACK,MYORDER,OHCARD,EBILL_CONFIRM,PARTNER_APPLY,LEARNING_FUND, EM_2025SPRING };
	}
	
    public String value;
    public String label;
    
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
