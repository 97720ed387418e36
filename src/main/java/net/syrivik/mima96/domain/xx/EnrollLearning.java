/*
 * Holds one record read from JSON by Jackson: activity fields, two cover strings, a learningAt
 * string kept unparsed, and three xiaoe-prefixed fields. Keys are matched by @JsonProperty and
 * unknown keys are skipped. Every accessor is a plain field read or write with no defaulting.
 */
package net.syrivik.mima96.domain.xx;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class  EnrollLearning implements Serializable {

	/**
	 * activityId and id are boxed Integers, so either one is null when its key is absent. Unbox
	 * them only after a null check.
	 */
	@JsonProperty("activityId")
	private Integer activityId;
	@JsonProperty("activityTitle")
	private String activityTitle;
	@JsonProperty("coverpath")
	private String coverpath;
	@JsonProperty("id")
	private Integer id;
	@JsonProperty("learningAt")
	private String learningAt;
	@JsonProperty("newCover")
	private String newCover;
	@JsonProperty("xiaoeAddress")
	private String xiaoeAddress;
	/**
	 * xiaoeGoodsId, xiaoeOrderId and xiaoeResourceType are Object, so each holds whatever JSON
	 * type arrives. For example, 42 becomes an Integer while "42" becomes a String, so compare or
	 * cast only after checking the type.
	 */
	@JsonProperty("xiaoeGoodsId")
	private Object xiaoeGoodsId;
	@JsonProperty("xiaoeOrderId")
	private Object xiaoeOrderId;
	@JsonProperty("xiaoeResourceType")
	private Object xiaoeResourceType;

	public Integer getActivityId() {
		return activityId;
	}

	public String getActivityTitle() {
		return activityTitle;
	}

	public String getCoverpath() {
		return coverpath;
	}

	public Integer getId() {
		return id;
	}

	public String getLearningAt() {
		return learningAt;
	}

	public String getNewCover() {
		return newCover;
	}

	public String getXiaoeAddress() {
		return xiaoeAddress;
	}

	public Object getXiaoeGoodsId() {
		return xiaoeGoodsId;
	}

	public Object getXiaoeOrderId() {
		return xiaoeOrderId;
	}

	public Object getXiaoeResourceType() {
		return xiaoeResourceType;
	}

	public void setActivityId(Integer activityId) {
		this.activityId = activityId;
	}

	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}

	public void setCoverpath(String coverpath) {
		this.coverpath = coverpath;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLearningAt(String learningAt) {
		this.learningAt = learningAt;
	}

	public void setNewCover(String newCover) {
		this.newCover = newCover;
	}

	public void setXiaoeAddress(String xiaoeAddress) {
		this.xiaoeAddress = xiaoeAddress;
	}

	public void setXiaoeGoodsId(Object xiaoeGoodsId) {
		this.xiaoeGoodsId = xiaoeGoodsId;
	}

	public void setXiaoeOrderId(Object xiaoeOrderId) {
		this.xiaoeOrderId = xiaoeOrderId;
	}

	public void setXiaoeResourceType(Object xiaoeResourceType) {
		this.xiaoeResourceType = xiaoeResourceType;
	}
}
