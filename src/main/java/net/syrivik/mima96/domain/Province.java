/*
 * Holds one region record with parent links, pinyin and simplified title, as a plain serializable
 * bean with no logic of its own.
 */
package net.syrivik.mima96.domain;

import java.io.Serializable;

/**
 * Unlike Notification or Order it has no ignoreUnknown annotation, so whether extra JSON keys fail
 * parsing depends on the mapper's own setting.
 */
public class Province implements Serializable {

	private static final long serialVersionUID = 1L;

	private String areaApi;
	/**
	 * id and parentId are boxed, so a missing value stays null rather than 0.
	 */
	private Integer id;
	/**
	 * orderByClause and areaApi are plain strings; nothing in this class applies or checks them.
	 */
	private String orderByClause;
	private Integer parentId;
	private String parentTitle;
	private String pinyin;
	private String status;
	private String title;
	private String titleSimp;

	public String getAreaApi() {
		return areaApi;
	}

	public Integer getId() {
		return id;
	}

	public String getOrderByClause() {
		return orderByClause;
	}

	public Integer getParentId() {
		return parentId;
	}

	public String getParentTitle() {
		return parentTitle;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleSimp() {
		return titleSimp;
	}

	public void setAreaApi(String areaApi) {
		this.areaApi = areaApi;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public void setParentTitle(String parentTitle) {
		this.parentTitle = parentTitle;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSimp(String titleSimp) {
		this.titleSimp = titleSimp;
	}

}
