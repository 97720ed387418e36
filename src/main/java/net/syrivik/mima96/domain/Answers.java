/*
 * Holds one answer to a question as a row persisted by ORMLite and an object read from JSON by
 * Jackson, with vote counts, author details, photo paths and the author's birthday. Unknown JSON
 * properties are ignored, and the two derived getters are marked @JsonIgnore so Jackson does not
 * write them out. Identity rests on id alone, since equals and hashCode both look only at that
 * field.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import app.util.BirthNumerology;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Answers implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Primary key, and the only field that equals and hashCode consult.
	 */
	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField
	private String content;
	@DatabaseField
	private int vote_up;
	@DatabaseField
	private int vote_down;
	@DatabaseField
	private int createdUserId;
	/**
	 * Stored as epoch milliseconds in a long column rather than as date text.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date created_at;
	@DatabaseField
	private int questionId;
	@DatabaseField
	private String username;
	@DatabaseField
	private String photoS;
	@DatabaseField
	private String photoL;
	@DatabaseField
	private String photoM;
	/**
	 * Kept as raw text; getNumber expects it in year-month-day form with dashes.
	 */
	@DatabaseField
	private String userBirthday;
	public String getContent() {
		return content;
	}
	public int getCreatedUserId() {
		return createdUserId;
	}
	public Date getCreated_at() {
		return created_at;
	}
	/**
	 * Returns BirthNumerology's core number for the birthday, or "?" when the birthday is null,
	 * does not split into exactly three dash-separated parts, or fails to parse. For example
	 * "1990-05-17" passes the split check and is parsed with the yyyy-MM-dd pattern before being
	 * handed to BirthNumerology.
	 */
	@JsonIgnore
	public String getNumber(){
		if(getUserBirthday() == null || getUserBirthday().split("-").length != 3){
			return  "?";
		}
		// A new formatter is built on each call; SimpleDateFormat is lenient by default, so a
		// value such as "2020-13-40" rolls over into a later date instead of failing.
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date= formater.parse(getUserBirthday());
			BirthNumerology numerology = new BirthNumerology(date);
			return numerology.getCoreNumber();
		} catch (ParseException e) {
			// The stack trace is printed and the same "?" fallback is returned, so the exception
			// never reaches the caller.
			e.printStackTrace();
			return  "?";
		}

	}
	public Integer getId() {
		return id;
	}
	public String getPhotoL() {
		return photoL;
	}
	public String getPhotoM() {
		return photoM;
	}
	/**
	 * Builds a full address by putting a fixed host string in front of photoL; returns null when
	 * photoL is null, empty or only whitespace. photoS and photoM play no part here.
	 */
	@JsonIgnore
	public String getPhotoPath() {
		if (StringUtils.isNotBlank(photoL)) {
			return "http://www.mima96.com" + photoL;
		} else
			return null;
	}
	public String getPhotoS() {
		return photoS;
	}
	public int getQuestionId() {
		return questionId;
	}
	public String getUserBirthday(){
		return userBirthday;
	}
	public String getUsername() {
		return username;
	}
	public int getVote_down() {
		return vote_down;
	}
	public int getVote_up() {
		return vote_up;
	}
	@Override
    public int hashCode() {
        // The hash depends only on id, matching equals; a null id gives 31 * 1 + 0 = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreatedUserId(int createdUserId) {
		this.createdUserId = createdUserId;
	}
	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setPhotoL(String photoL) {
		this.photoL = photoL;
	}
	public void setPhotoM(String photoM) {
		this.photoM = photoM;
	}
	public void setPhotoS(String photoS) {
		this.photoS = photoS;
	}
	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}
	public void setUserBirthday(String userBirthday) { this.userBirthday = userBirthday; }
	public void setUsername(String username) {
		this.username = username;
	}
	public void setVote_down(int vote_down) {
		this.vote_down = vote_down;
	}
	public void setVote_up(int vote_up) {
		this.vote_up = vote_up;
	}
	@Override
	public String toString() {
		return "Answers [id=" + id + ", content=" + content + ", vote_up=" + vote_up + ", vote_down=" + vote_down
				+ ", createdUserId=" + createdUserId + ", created_at=" + created_at + ", questionId=" + questionId
				+ ", username=" + username + ", photoS=" + photoS + ", photoL=" + photoL + ", photoM=" + photoM
				+ ", userBirthday=" + userBirthday + "]";
	}

	@Override
	public boolean equals(Object o) {
		// Ids are compared as strings, so two answers whose ids are both null count as equal
		// ("null" equals "null"); an argument of any other type falls back to Object's identity
		// check.
		if(o instanceof Answers){
			return String.valueOf(((Answers) o).getId()).equals(String.valueOf(this.getId()));
		}

		return super.equals(o);
	}
}
