/*
 * Describes a scanned code: the event it triggers, its value, title and target url, whether login
 * is required, and how far processing has got. Each of the two nested enums stores a string
 * identical to its constant's name and returns it from both toString and value().
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Barcode implements Serializable {

	private static final long serialVersionUID = -3630022312538998256L;

	private EventType eventType;
	private String val;
	private String title;
	private String url;
	/**
	 * A primitive boolean, so it reads as false until it is set.
	 */
	private boolean requireLogin;
	private ProcessStatus processStatus;
	public EventType getEventType() {
		return eventType;
	}

	public ProcessStatus getProcessStatus() {
		return processStatus;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getVal() {
		return val;
	}

	public boolean isRequireLogin() {
		return requireLogin;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public void setProcessStatus(ProcessStatus processStatus) {
		this.processStatus = processStatus;
	}


	public void setRequireLogin(boolean requireLogin) {
		this.requireLogin = requireLogin;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVal(String val) {
		this.val = val;
	}

	/**
	 * The kinds of action a scan can trigger, as the inline notes describe; toString is overridden
	 * to return the stored string, and for each constant here that string matches name().
	 */
	public enum EventType {
		LOGIN("LOGIN"), COUPON_BAODIAN("COUPON_BAODIAN") /* 优惠券 */, EVIDENCE(
				"EVIDENCE"), ACT_SIGN("ACT_SIGN") /* 活动签到 */, ACT_CODE(
				"ACT_CODE") /* 活动激活码 */, REVIEW_DIFF_PRICE(
				"REVIEW_DIFF_PRICE") /* 补差价申请 */, ACT("ACT") /* 活动 */;

		private String value;

		private EventType(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return this.value;
		}

		public String value() {
			return this.value;
		}
	}

	/**
	 * Processing stages, running from waiting through scanned to success or failure; each constant
	 * carries a string equal to its name.
	 */
	public enum ProcessStatus {
		WAITING("WAITING") /* 等待 */, SCANNED("SCANNED") /* 已经扫描 */, SUCCESS(
				"SUCCESS") /* 成功 */, FAILURE("FAILURE") /* 失败 */;

		private String value;

		private ProcessStatus(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return this.value;
		}

		public String value() {
			return this.value;
		}
	}
}
