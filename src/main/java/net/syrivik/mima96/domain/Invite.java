/*
 * A Jackson bean for one entry of an invite list. Its snake_case accessor names set the JSON keys,
 * so getCreated_at binds created_at, and unknown keys are ignored. Unlike the neighbouring beans
 * it does not implement Serializable.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 佣金使用的分享列表 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Invite {
	private String created_at;
	/**
	 * cost and score stay 0 when their keys are missing, the same as an explicit 0.
	 */
	private double cost;
	private double score;
	private String record_calc;
	private String name;
	/**
	 * thumb and thumb_def are stored as received, and no host prefix is added here.
	 */
	private String thumb;
	private String thumb_def;
	private String group_name;

	public double getCost() {
		return cost;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getGroup_name() {
		return group_name;
	}

	public String getName() {
		return name;
	}

	public String getRecord_calc() {
		return record_calc;
	}

	public double getScore() {
		return score;
	}

	public String getThumb() {
		return thumb;
	}

	public String getThumb_def() {
		return thumb_def;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRecord_calc(String record_calc) {
		this.record_calc = record_calc;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setThumb_def(String thumb_def) {
		this.thumb_def = thumb_def;
	}

}
