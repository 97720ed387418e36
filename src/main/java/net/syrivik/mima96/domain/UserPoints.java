/*
 * Holds a user's points total together with its own id and the user id, all boxed so absent values
 * stay null. It carries no ignoreUnknown annotation, so how unknown JSON keys are handled is left
 * to the mapper's own setting.
 */
package net.syrivik.mima96.domain;

import java.io.Serializable;

public class UserPoints implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private Integer score;

	private Integer userId;

	public Integer getId() {
		return id;
	}

	public Integer getScore() {
		return score;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

}
