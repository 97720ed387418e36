/*
 * Holds one tag record read from JSON by Jackson. Snake_case keys such as is_show and category_id
 * are bound through @JsonProperty, and unknown keys are ignored. Each accessor is a plain field
 * read or write.
 */
package net.syrivik.mima96.domain.xx;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class XxTag implements Serializable {

	@JsonProperty("action")
	private String action;

	/**
	 * Kept as a String, so a numeric category id in the JSON arrives as its text. Parse it before
	 * any numeric comparison.
	 */
	@JsonProperty("category_id")
	private String category_id;

	@JsonProperty("id")
	private Integer id;

	/**
	 * Held as an Integer, not a Boolean like isDelete and isShow, so compare it numerically. It is
	 * null when the key is absent.
	 */
	@JsonProperty("is_all")
	private Integer isAll;

	@JsonProperty("is_delete")
	private Boolean isDelete;

	@JsonProperty("is_show")
	private Boolean isShow;

	@JsonProperty("orderby")
	private Integer orderby;

	@JsonProperty("page")
	private String page;

	@JsonProperty("photo")
	private String photo;

	@JsonProperty("title")
	private String title;

	public String getAction() {
		return action;
	}

	public String getCategory_id() {
		return category_id;
	}

	public Integer getId() {
		return id;
	}

	public Integer getIsAll() {
		return isAll;
	}

	public Boolean getIsDelete() {
		return isDelete;
	}

	public Boolean getIsShow() {
		return isShow;
	}

	public Integer getOrderby() {
		return orderby;
	}

	public String getPage() {
		return page;
	}

	public String getPhoto() {
		return photo;
	}

	public String getTitle() {
		return title;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setIsAll(Integer isAll) {
		this.isAll = isAll;
	}

	public void setIsDelete(Boolean isDelete) {
		this.isDelete = isDelete;
	}

	public void setOrderby(Integer orderby) {
		this.orderby = orderby;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * Sets the isShow field even though the method is named setShow. JSON reads reach isShow
	 * through its annotated field.
	 */
	public void setShow(Boolean isShow) {
		this.isShow = isShow;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
