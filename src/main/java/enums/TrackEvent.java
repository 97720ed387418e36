/*
 * Lists event types, each with a code and a display label; fromValue resolves a code to its
 * constant and toString gives the code back. Every code equals its constant's name except OTHER,
 * whose code is lowercase other.
 */
package enums;

public enum TrackEvent {

	SIGNIN("SIGNIN", "签到"),
	AT_NOTIFYCENTRE("AT_NOTIFYCENTRE", "通知中心"),
	AT_SCANQRCODE("AT_SCANQRCODE", "扫描二维码"),
	AT_SEARCHCENTRE("AT_SEARCHCENTRE", "搜索中心"),
	
	AT_ONLINECOURSE("AT_ONLINECOURSE", "线上课"),
	AT_ONLINECOURSEDETAIL("AT_ONLINECOURSEDETAIL", "线上课程详情（原AT之声详情）"),
	ATVOICE("ATVOICE", "天赋学堂（原AT之声首页）"),
	ATVOICE_PLAY("ATVOICE_PLAY", "AT之声播放"),
	AT_OFFLINECOURSE("AT_OFFLINECOURSE", "线下课"),
	AT_OFFLINECOURSEDETAIL("AT_OFFLINECOURSEDETAIL", "线下课程详情"),
	COURSE_LIST("COURSE_LIST", "课程中心"),
	COURSECALENDAR("COURSECALENDAR", "课程日历"),
	AT_VIPSYSTEM("AT_VIPSYSTEM", "会员体系"),
	AT_CPHOME("AT_CPHOME", "测评"),
	AT_CPSIMPLE("AT_CPSIMPLE", "简版测评"),
	AT_CONSULTHOME("AT_CONSULTHOME", "咨询"),
	AT_OHCARD("AT_OHCARD", "OH卡"),
	AT_MIMASAYING("AT_MIMASAYING", "抽一张密之语"),
	AT_MATREIALHOME("AT_MATREIALHOME", "素材中心"),
	DAILYFORTUNE("DAILYFORTUNE", "每日运势"),
	AT_VIPUP("AT_VIPUP", "升级VIP"),
	TO_APP_RECHARGE("TO_APP_RECHARGE", "开通密码酷VIP"),
	TOINVITEVIEW("TOINVITEVIEW", "邀请好友"),
	AT_COUPONCENTER("AT_COUPONCENTER", "领劵中心"),
	AT_MISSIONCENTER("AT_MISSIONCENTER", "任务中心"),
	AT_VERSIONSWITCH("AT_VERSIONSWITCH", "版本切换"),
	/**
	 * Because fromValue ignores case, both "other" and "OTHER" resolve here, even though this code
	 * differs in case from the name.
	 */
	OTHER("other", "其他");

	public String value;
	public String label;

	TrackEvent(String value, String label) {
		this.value = value;
		this.label = label;
	}

	/**
	 * A fresh array of all 27 constants in declaration order; a new constant must be added to this
	 * list by hand as well.
	 */
	public static TrackEvent[] all() {
		return new TrackEvent[] { SIGNIN, AT_NOTIFYCENTRE, AT_SCANQRCODE, AT_SEARCHCENTRE,AT_ONLINECOURSE,AT_ONLINECOURSEDETAIL,ATVOICE,ATVOICE_PLAY,AT_OFFLINECOURSE,AT_OFFLINECOURSEDETAIL,COURSE_LIST,COURSECALENDAR,AT_VIPSYSTEM,AT_CPHOME,AT_CPSIMPLE,AT_CONSULTHOME,AT_OHCARD,AT_MIMASAYING,AT_MATREIALHOME,DAILYFORTUNE,AT_VIPUP,TO_APP_RECHARGE,TOINVITEVIEW,AT_COUPONCENTER,AT_MISSIONCENTER,
				AT_VERSIONSWITCH, OTHER };
	}

	/**
	 * Scans values() in order and compares case-insensitively, so "signin" returns SIGNIN; null or
	 * an unknown code yields null.
	 */
	public static TrackEvent fromValue(String value) {
		for (TrackEvent orderType : values()) {
			if (orderType.getValue().equalsIgnoreCase(value))
				return orderType;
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
