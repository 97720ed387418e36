/*
 * Maps snake_case JSON keys onto camelCase fields. It adds an isChecked flag that has no JSON key
 * of its own and is read through a getter that never returns null.
 */
package net.syrivik.mima96.domain.xx;

import com.fasterxml.jackson.annotation.JsonProperty;

public class XxCourseCategory {

	@JsonProperty("act_count")
	private Integer actCount;
	@JsonProperty("dxy_id")
	private Integer dxyId;
	@JsonProperty("xy_id")
	private Integer xyId;
	@JsonProperty("xy_label")
	private String xyLabel;
	@JsonProperty("xy_name")
	private String xyName;
	private Boolean isChecked;

	public Integer getActCount() {
		return actCount;
	}

	public Integer getDxyId() {
		return dxyId;
	}

	public Boolean getIsChecked() {
		// A null here means the flag was never set, and it is reported as false.
		return this.isChecked == null ? false : this.isChecked;
	}

	public Integer getXyId() {
		return xyId;
	}

	public String getXyLabel() {
		return xyLabel;
	}

	public String getXyName() {
		return xyName;
	}

	public void setActCount(Integer actCount) {
		this.actCount = actCount;
	}

	public void setDxyId(Integer dxyId) {
		this.dxyId = dxyId;
	}

	public void setIsChecked(Boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setXyId(Integer xyId) {
		this.xyId = xyId;
	}

	public void setXyLabel(String xyLabel) {
		this.xyLabel = xyLabel;
	}

	public void setXyName(String xyName) {
		this.xyName = xyName;
	}
}
