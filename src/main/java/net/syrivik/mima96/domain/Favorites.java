/*
 * Serializable record that pairs a question id with the id of the user who created the entry, plus
 * the creation time as a Date; setters store values unchanged and nothing checks the ids or the
 * date.
 */
package net.syrivik.mima96.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 收藏
 */
public class Favorites implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int question_id;
	private int created_user_id;
	private Date created_at;

	public Date getCreated_at() {
		return created_at;
	}

	public int getCreated_user_id() {
		return created_user_id;
	}

	public int getId() {
		return id;
	}

	public int getQuestion_id() {
		return question_id;
	}

	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public void setCreated_user_id(int created_user_id) {
		this.created_user_id = created_user_id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setQuestion_id(int question_id) {
		this.question_id = question_id;
	}

	/**
	 * Prints all four fields; created_at goes through Date.toString, or prints null when unset.
	 */
	@Override
	public String toString() {
		return "Favorites [id=" + id + ", question_id=" + question_id + ", created_user_id=" + created_user_id
				+ ", created_at=" + created_at + "]";
	}

	
}
