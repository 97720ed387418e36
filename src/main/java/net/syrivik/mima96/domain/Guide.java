/*
 * Serializable holder of profile text fields and boxed Integer ids; the only logic is in
 * getGoodAt, which chooses between two stored values.
 */
package net.syrivik.mima96.domain;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class Guide implements Serializable {
	private static final long serialVersionUID = 1L;

	private String brief;

	private String gender;

	/**
	 * goodAt and gootAt are stored independently; each has its own setter, and only the getter for
	 * goodAt looks at both.
	 */
	private String goodAt;
	
	private String gootAt;

	private String honor;

	/**
	 * id and userId are boxed, so an unset value is null rather than 0.
	 */
	private Integer id;

	private String name;

	private String photo;

	
	private String photoThumb;
	private Integer userId;

	public String getBrief() {
		return brief;
	}

	public String getGender() {
		return gender;
	}

	// Falls back to the misspelled gootAt field when goodAt is blank
	public String getGoodAt() {
		// isNotBlank rejects null, empty and whitespace-only text, so goodAt of "  " with gootAt
		// of "X" returns "X"; if both are blank, gootAt is returned as is, possibly null.
		if (StringUtils.isNotBlank(goodAt)) return goodAt;
		return gootAt;
	}

	public String getGootAt() {
		return gootAt;
	}

	public String getHonor() {
		return honor;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getPhotoThumb() {
		return photoThumb;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setGoodAt(String goodAt) {
		this.goodAt = goodAt;
	}

	public void setGootAt(String gootAt) {
		this.gootAt = gootAt;
	}

	public void setHonor(String honor) {
		this.honor = honor;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setPhotoThumb(String photoThumb) {
		this.photoThumb = photoThumb;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	
}
