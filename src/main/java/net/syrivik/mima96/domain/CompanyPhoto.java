/*
 * Holds one photo record read from JSON, with getCoverPath deriving a full cover URL from the
 * stored cover value.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CompanyPhoto implements Serializable {
	private String cover;
	private String createdAt;
	private String description;
	private int id;
	private Boolean isDelete;
	private Boolean isOpen;
	private int subcompanyId;
	private String title;

	public String getCover() {
		return cover;
	}

	@JsonIgnore
	public String getCoverPath() {
		if (getCover() == null) {
			return null;
		}
		if (-1 == getCover().indexOf("http")) {
			return "https://oss.example" + cover;
		}
		return cover;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	/**
	 * Jackson takes the property name "delete" from this getter and setter pair, as it takes
	 * "open" from getOpen/setOpen. The boxed Boolean is null when the key is absent.
	 */
	public Boolean getDelete() {
		return isDelete;
	}

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public Boolean getOpen() {
		return isOpen;
	}

	public int getSubcompanyId() {
		return subcompanyId;
	}

	public String getTitle() {
		return title;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setDelete(Boolean delete) {
		isDelete = delete;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOpen(Boolean open) {
		isOpen = open;
	}

	public void setSubcompanyId(int subcompanyId) {
		this.subcompanyId = subcompanyId;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
