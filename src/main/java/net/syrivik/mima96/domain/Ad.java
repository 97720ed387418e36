/*
 * Advertisement record with name, expiry date, link, image, display name and placement, stored by
 * ORMLite with the integer id as primary key and every other field as text.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Unknown JSON properties are skipped, so extra fields in the input do not make deserialization
 * fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ad implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * 广告的id
	 */
	@DatabaseField(id = true)
	private Integer id;
	
	/**
	 * 广告的名称
	 */
	@DatabaseField
	private String name;
	
	/**
	 * 广告的 到期时间
	 */
	@DatabaseField
	private String todate;
	
	/**
	 * 广告的 链接网址
	 */
	@DatabaseField
	private String linkurl;
	
	/**
	 * 广告的 图片
	 */
	@DatabaseField
	private String imageurl;

	/**
	 *广告的显示名称
	 */
	@DatabaseField
	private String ad_name;

	/**广告的显示位置 **/
	@DatabaseField
	private String place_id;


	public String getAd_name() {
		return ad_name;
	}

	public void setAd_name(String ad_name) {
		this.ad_name = ad_name;
	}

	public String getPlace_id() {
		return place_id;
	}

	public void setPlace_id(String place_id) {
		this.place_id = place_id;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The expiry is kept as plain text, and nothing here parses or checks it.
	 */
	public String getTodate() {
		return todate;
	}

	public void setTodate(String todate) {
		this.todate = todate;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

}
