/*
 * Holds one activity record read from JSON by Jackson. Each field is bound by its @JsonProperty
 * key, and JSON keys the class does not declare are skipped. Every getter and setter only reads or
 * writes its field. Dates are kept as the raw strings received, and nothing here parses or checks
 * them, so callers must convert them themselves.
 */
package net.syrivik.mima96.domain.xx;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * ignoreUnknown lets this class read responses that carry extra keys; under Jackson's default
 * setting those keys would make the read fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class  ActivityLive implements Serializable {

	@JsonProperty("cover")
	private String cover;
	@JsonProperty("createdAt")
	private String createdAt;
	/**
	 * Typed Object, so Jackson stores whatever JSON value arrives: null, a string, a number, or a
	 * Map or List for nested JSON. The same holds for createdUseid, enddateEnd and startdateBegin,
	 * so callers must check the runtime type before casting.
	 */
	@JsonProperty("createdName")
	private Object createdName;
	@JsonProperty("createdUseid")
	private Object createdUseid;
	@JsonProperty("enddate")
	private String enddate;
	@JsonProperty("enddateEnd")
	private Object enddateEnd;
	/**
	 * This boxed Integer stays null when the key is absent.
	 */
	@JsonProperty("id")
	private Integer id;
	/**
	 * Boxed Boolean, so a missing or null key leaves it null rather than false, and the same is
	 * true of isOpen. Test it with Boolean.TRUE.equals before unboxing.
	 */
	@JsonProperty("isDelete")
	private Boolean isDelete;
	@JsonProperty("isOpen")
	private Boolean isOpen;
	@JsonProperty("linkType")
	private String linkType;
	@JsonProperty("linkUrl")
	private String linkUrl;
	@JsonProperty("newCover")
	private String newCover;
	@JsonProperty("startdate")
	private String startdate;
	@JsonProperty("startdateBegin")
	private Object startdateBegin;
	@JsonProperty("title")
	private String title;
	@JsonProperty("updatedAt")
	private String updatedAt;

	public String getCover() {
		return cover;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public Object getCreatedName() {
		return createdName;
	}

	public Object getCreatedUseid() {
		return createdUseid;
	}

	public String getEnddate() {
		return enddate;
	}

	public Object getEnddateEnd() {
		return enddateEnd;
	}

	public Integer getId() {
		return id;
	}

	public Boolean getIsDelete() {
		return isDelete;
	}

	public Boolean getIsOpen() {
		return isOpen;
	}

	public String getLinkType() {
		return linkType;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getNewCover() {
		return newCover;
	}

	public String getStartdate() {
		return startdate;
	}

	public Object getStartdateBegin() {
		return startdateBegin;
	}

	public String getTitle() {
		return title;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setCreatedName(Object createdName) {
		this.createdName = createdName;
	}

	public void setCreatedUseid(Object createdUseid) {
		this.createdUseid = createdUseid;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public void setEnddateEnd(Object enddateEnd) {
		this.enddateEnd = enddateEnd;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setIsDelete(Boolean isDelete) {
		this.isDelete = isDelete;
	}

	public void setIsOpen(Boolean isOpen) {
		this.isOpen = isOpen;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setNewCover(String newCover) {
		this.newCover = newCover;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public void setStartdateBegin(Object startdateBegin) {
		this.startdateBegin = startdateBegin;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
}
