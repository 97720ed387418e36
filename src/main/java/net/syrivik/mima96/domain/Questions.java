/*
 * Holds one question row that ORMLite stores and Jackson binds to and from JSON, with counters,
 * poster image paths, tag data and per-user flags. Identity rests on the id alone: equals and
 * hashCode read nothing else, so copies with the same id but different text count as one question
 * in sets and maps.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Questions implements Serializable {

	/**
	 * Fixed at 1, so Java serialization keeps accepting streams written before compatible field
	 * changes instead of deriving a new value from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * With id = true instead of a generated id, ORMLite takes this value as the primary key, so it
	 * must be set before saving.
	 */
	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField
	private String title;
	@DatabaseField
	private String content;
	@DatabaseField
	private String userPathL;
	@DatabaseField
	private String userPathM;
	@DatabaseField
	private String userPathS;
	@DatabaseField
	private int votes;
	@DatabaseField
	private int answers;
	@DatabaseField
	private int views;
	@DatabaseField
	private int favorites;
	@DatabaseField
	private int createdUserId;
	@DatabaseField
	private String tagIds;
	/**
	 * Carries no column annotation, so ORMLite neither stores nor loads it; after a query it is
	 * null until setTagList is called.
	 */
	private List<QuestionTag> tagList;
	/**
	 * DATE_LONG keeps the date as its millisecond count in a numeric column.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date created_at;
	@DatabaseField
	private int vote_up;
	@DatabaseField
	private Boolean is_answer;
	@DatabaseField
	private Boolean is_favorite;
	@DatabaseField
	private String userBirthday;
	@DatabaseField
	private int answerId;

	@Override
	public boolean equals(Object o) {
		// Ids are compared as text via String.valueOf, so a null id becomes "null": two questions
		// with null ids are equal, and ids 5 and 5 give "5" equals "5".
		if (o instanceof Questions) {
			String objectId = String.valueOf(((Questions) o).getId());
			String thisObjectId = String.valueOf(getId());
			return objectId.equals(thisObjectId);
		}

		return super.equals(o);
	}

	public int getAnswerId() {
		return answerId;
	}

	public int getAnswers() {
		return answers;
	}

	public String getContent() {
		return content;
	}

	public int getCreatedUserId() {
		return createdUserId;
	}

	public Date getCreated_at() {
		return created_at;
	}

	public int getFavorites() {
		return favorites;
	}

	public Integer getId() {
		return id;
	}

	public Boolean getIs_answer() {
		return is_answer;
	}

	public Boolean getIs_favorite() {
		return is_favorite;
	}

	/**
	 * Left out of JSON output; returns the fixed host prefix followed by userPathL, so a null path
	 * gives the prefix plus the text "null".
	 */
	@JsonIgnore
	public String getPhotoPath() {
		return "http://www.photos.example" + userPathL;
	}

	public String getTagIds() {
		return tagIds;
	}

	public List<QuestionTag> getTagList() {
		return tagList;
	}

	public String getTitle() {
		return title;
	}

	public String getUserBirthday() {
		return userBirthday;
	}

	public String getUserPathL() {
		return userPathL;
	}

	public String getUserPathM() {
		return userPathM;
	}

	public String getUserPathS() {
		return userPathS;
	}

	public int getViews() {
		return views;
	}

	public int getVote_up() {
		return vote_up;
	}

	public int getVotes() {
		return votes;
	}

	@Override
	public int hashCode() {
		// Hashes only the id to match equals: id 7 gives 31*1+7 = 38, and a null id gives 31, as
		// two null ids are equal.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	public void setAnswerId(int answerId) {
		this.answerId = answerId;
	}

	public void setAnswers(int answers) {
		this.answers = answers;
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

	public void setFavorites(int favorites) {
		this.favorites = favorites;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setIs_answer(Boolean is_answer) {
		this.is_answer = is_answer;
	}

	public void setIs_favorite(Boolean is_favorite) {
		this.is_favorite = is_favorite;
	}

	public void setTagIds(String tagIds) {
		this.tagIds = tagIds;
	}

	public void setTagList(List<QuestionTag> tagList) {
		this.tagList = tagList;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserBirthday(String userBirthDay) {
		this.userBirthday = userBirthDay;
	}

	public void setUserPathL(String userPathL) {
		this.userPathL = userPathL;
	}

	public void setUserPathM(String userPathM) {
		this.userPathM = userPathM;
	}

	public void setUserPathS(String userPathS) {
		this.userPathS = userPathS;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public void setVote_up(int vote_up) {
		this.vote_up = vote_up;
	}

	public void setVotes(int votes) {
		this.votes = votes;
	}

	@Override
	public String toString() {
		return "Questions [id=" + id + ", title=" + title + ", content="
				+ content + ", userPathL=" + userPathL + ", userPathM="
				+ userPathM + ", userPathS=" + userPathS + ", votes=" + votes
				+ ", answers=" + answers + ", views=" + views + ", favorites="
				+ favorites + ", createdUserId=" + createdUserId + ", tagIds="
				+ tagIds + ", tagList=" + tagList + ", created_at="
				+ created_at + ", vote_up=" + vote_up + ", is_answer="
				+ is_answer + ", is_favorite=" + is_favorite + ", userBirthday="
				+ userBirthday + ", answerId=" + answerId + "]";
	}
}
