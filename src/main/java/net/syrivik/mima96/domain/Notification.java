/*
 * Holds one notification that Jackson reads and ORMLite stores keyed by id, and derives display
 * strings from its icon and creation date. Equality and hashing use only the id.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification implements Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean equals(Object object) {
		// Ids compare as strings, so two notifications whose ids are both null are equal, matching
		// the hash of 31 for a null id.
		if (object instanceof Notification) {
			Notification other = (Notification) object;
			return String.valueOf(other.getId()).equals(String.valueOf(getId()));
		} else {
			return super.equals(object);
		}

	}

	@DatabaseField
	private String icon;
	@DatabaseField
	private String uri;
	@DatabaseField
	private String title;

	/**
	 * Stored by ORMLite as a long millisecond count.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date createdDate;

	@DatabaseField
	private String message;

	@DatabaseField(id = true)
	private Long id;

	/**
	 * Kept out of JSON. A null icon returns null, an icon containing "http" anywhere returns
	 * unchanged, and anything else, such as "/img/a.png", gets the fixed static host prefixed.
	 */
	@JsonIgnore
	public String getCoverPath() {
		if(getIcon()==null){
			return  icon;
		}
		return (getIcon().indexOf("http") == -1) ? "https://static.example"+icon : icon;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	/**
	 * A null date gives "" rather than null; 5 March gives "03/05" in the default time zone.
	 */
	public CharSequence getCreatedDateShort() {
		return null == getCreatedDate() ? "" : new SimpleDateFormat("MM/dd")
				.format(getCreatedDate());
	}

	public CharSequence getCreatedDateString() {
		return null == getCreatedDate() ? "" : new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(getCreatedDate());
	}

	public String getIcon() {
		return icon;
	}

	public Long getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}

	public String getUri() {
		return uri;
	}

	@Override
	public int hashCode() {
		return 31 + (id == null ? 0 : id.hashCode());
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

}
