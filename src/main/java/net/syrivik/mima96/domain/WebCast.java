/*
 * Describes one webcast session, with its schedule, speaker, pricing and access flags. It serves
 * both as a JSON-mapped bean and as an ORMLite table row whose primary key is id. Equality and
 * hashing depend only on id, so two instances with the same id count as the same session in sets,
 * maps and list lookups, whatever their other fields hold.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WebCast implements Serializable {

	/**
	 * The version is pinned explicitly so Java serialization does not derive one from the shape of
	 * the class.
	 */
	private static final long serialVersionUID = 1L;

	@DatabaseField
	private String category;
	@DatabaseField
	private String channelType;
	@DatabaseField
	private String content;
	@DatabaseField
	private Date createdAt;
	/**
	 * Primitive int and boolean columns, such as this one, hits, price, loginRequired and opened,
	 * read as 0 or false when never set.
	 */
	@DatabaseField
	private int createdId;
	@DatabaseField
	private String createdName;
	@DatabaseField
	private String description;
	@DatabaseField
	private Date endDate;
	@DatabaseField
	private int hits;
	@DatabaseField
	private String icon;
	/**
	 * Because of id = true, ORMLite uses this column as the primary key for lookups, updates and
	 * deletes by id.
	 */
	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField
	private String infoUrl;
	@DatabaseField
	private boolean loginRequired;
	@DatabaseField
	private boolean opened;
	@DatabaseField
	private String plan;
	@DatabaseField
	private int price;
	@DatabaseField
	private String reviewUrl;
	@DatabaseField
	private String speakerGeneralization;
	@DatabaseField
	private String speakerInfo;
	@DatabaseField
	private String speakerName;
	@DatabaseField
	private String speakerPic;
	@DatabaseField
	private Date startDate;
	@DatabaseField
	private String subject;

	@Override
	public boolean equals(Object o) {
		// Ids are compared as text through String.valueOf. For example, ids 5 and 5 both give "5"
		// and are equal, and two null ids both become "null" and also count as equal. Any other
		// kind of object goes to Object.equals, which returns false here.
		if (o instanceof WebCast)
			return String.valueOf(((WebCast) o).getId()).equals(
					String.valueOf(getId()));
		else
			return super.equals(o);
	}

	public String getCategory() {
		return category;
	}

	public String getChannelType() {
		return channelType;
	}

	public String getContent() {
		return content;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public int getCreatedId() {
		return createdId;
	}

	public String getCreatedName() {
		return createdName;
	}

	public String getDescription() {
		return description;
	}

	public Date getEndDate() {
		return endDate;
	}

	public int getHits() {
		return hits;
	}

	public String getIcon() {
		return icon;
	}

	public Integer getId() {
		return id;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public String getPlan() {
		return plan;
	}

	public int getPrice() {
		return price;
	}

	public String getReviewUrl() {
		return reviewUrl;
	}

	public String getSpeakerGeneralization() {
		return speakerGeneralization;
	}

	public String getSpeakerInfo() {
		return speakerInfo;
	}

	public String getSpeakerName() {
		return speakerName;
	}

	public String getSpeakerPic() {
		return speakerPic;
	}

	public Date getStartDate() {
		return startDate;
	}

	public String getSubject() {
		return subject;
	}

	@Override
	public int hashCode() {
		// Hashes only id, so the result agrees with equals. An id of 5 gives 31 * 1 + 5 = 36, and
		// a null id gives 31, which fits the case where two null ids are equal.
		int prime = 31;
		int result = 1;
		result = prime * result + (id == null ? 0 : id.hashCode());
		return result;
	}

	/**
	 * These boolean getters use the is prefix, so bean tools see properties named loginRequired
	 * and opened.
	 */
	public boolean isLoginRequired() {
		return loginRequired;
	}

	public boolean isOpened() {
		return opened;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setCreatedId(int createdId) {
		this.createdId = createdId;
	}

	public void setCreatedName(String createdName) {
		this.createdName = createdName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}

	public void setLoginRequired(boolean loginRequired) {
		this.loginRequired = loginRequired;
	}

	public void setOpened(boolean opened) {
		this.opened = opened;
	}

	public void setOrderby(int i) {

	}

	public void setPlan(String plan) {
		this.plan = plan;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setReviewUrl(String reviewUrl) {
		this.reviewUrl = reviewUrl;
	}

	public void setSpeakerGeneralization(String speakerGeneralization) {
		this.speakerGeneralization = speakerGeneralization;
	}

	public void setSpeakerInfo(String speakerInfo) {
		this.speakerInfo = speakerInfo;
	}

	public void setSpeakerName(String speakerName) {
		this.speakerName = speakerName;
	}

	public void setSpeakerPic(String speakerPic) {
		this.speakerPic = speakerPic;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
