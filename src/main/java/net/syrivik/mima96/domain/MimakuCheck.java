/*
 * JSON bean whose snake_case property names come from its getters and setters, so keys such as
 * activated_at and group_name bind directly. Only thumb is resolved to an absolute URL at read
 * time; thumb_def and the other fields are returned as stored.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MimakuCheck implements Serializable {

	private String activated_at;
	// 到期时间
	private String enddate;
	private String group_name;
	private String mobilephone;
	private String name;
	private String thumb;
	private String thumb_def;
	private String username;

	public String getActivated_at() {
		return activated_at;
	}

	public String getEnddate() {
		return enddate;
	}

	public String getGroup_name() {
		return group_name;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public String getName() {
		return name;
	}

	public String getThumb() {
		String thumbUrl = thumb;
		// Blank or null thumbs come back unchanged, and a value already starting with "http" is
		// not prefixed again. This keeps the value stable when the prefixed output is serialized
		// and read back through setThumb.
		if (StringUtils.isNotBlank(thumb) && !thumb.startsWith("http")) {
			thumbUrl = "https://oss.example" + thumb;
		}
		return thumbUrl;
	}

	public String getThumb_def() {
		return thumb_def;
	}

	public String getUsername() {
		return username;
	}

	public void setActivated_at(String activated_at) {
		this.activated_at = activated_at;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setThumb_def(String thumb_def) {
		this.thumb_def = thumb_def;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
