/*
 * Holds one user-linked record with a measured amount, a count, a group and photo links, mapped
 * from JSON with unknown properties ignored. Its only derived value is the cover path, which turns
 * a stored photo path into a full link.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WH implements Serializable {

	/**
	 * This is a primitive double, so a record built without this value reads as 0.0, not null. The
	 * same holds for count and user_id, which are int.
	 */
	private double amount; // 体重

	private String birthday; // 出生年月日

	private String comment; // 备注

	private int count; // 次数

	private String created_at; // 创建日期

	private String group_name; // 分组名称

	private String name; // 身高

	private String photo_m; // 宝宝图片url中号

	private String thumb;

	private String thumb_def; // 媒体（即图片）缩略图的URL

	private int user_id; // 用户ID

	private String user_name; // 用户名

	public double getAmount() {
		return amount;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getComment() {
		return comment;
	}

	public int getCount() {
		return count;
	}

	// Relative photo paths are prefixed with the image host
	public String getCoverPath() {
		// Any occurrence of http counts as an absolute link, not only one at the start. A value
		// like /a/b.jpg gets the host prefix, a value starting with http is returned unchanged,
		// and a null photo falls to the else branch and returns null.
		if (getPhoto_m() != null && getPhoto_m().indexOf("http") == -1)
			return "https://oss.images.example" + photo_m;
		else
			return photo_m;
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

	public String getPhoto_m() {
		return photo_m;
	}

	public String getThumb() {
		return thumb;
	}

	public String getThumb_def() {
		return thumb_def;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCount(int count) {
		this.count = count;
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

	public void setPhoto_m(String photo_m) {
		this.photo_m = photo_m;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setThumb_def(String thumb_def) {
		this.thumb_def = thumb_def;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
}
