/*
 * Holds one course package record that Jackson reads from and writes to JSON, skipping unknown
 * keys. Beyond plain accessors it does three things. The is_buy and is_paid getters turn null into
 * false. The setters for description, name and title trim surrounding whitespace. Four properties
 * are kept out of JSON by @JsonIgnore on their getters.
 */
package net.syrivik.mima96.domain.cp;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CollegeCoursePackage implements Serializable {

	private static final long serialVersionUID = 4432163004405082543L;

	private String category;

	private Date createdAt;

	private String description;

	private Integer hits;

	private Integer id;

	private Boolean is_buy;

	private Boolean is_paid;

	private String likein;

	private String name;

	private String orderByClause;

	private String photo;

	private Double price;

	private String title;

	private Date updatedAt;

	private Date validity;

	public String getCategory() {
		return category;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public String getDescription() {
		return description;
	}

	public Integer getHits() {
		return hits;
	}

	public Integer getId() {
		return id;
	}

	public Boolean getIs_buy() {
		// Returns false rather than null when the flag was never set, so JSON output always
		// carries true or false; getIs_paid works the same way.
		return is_buy == null ? false : is_buy;
	}

	public Boolean getIs_paid() {
		return is_paid == null ? false : is_paid;
	}

	@JsonIgnore
	public String getLikein() {
		return likein;
	}

	public String getName() {
		return name;
	}

	@JsonIgnore
	public String getOrderByClause() {
		return orderByClause;
	}

	public String getPhoto() {
		return photo;
	}

	public Double getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	@JsonIgnore
	public Date getUpdatedAt() {
		return updatedAt;
	}

	@JsonIgnore
	public Date getValidity() {
		return validity;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setDescription(String description) {
		// Null stays null; otherwise leading and trailing whitespace is cut, e.g. "  Intro "
		// becomes "Intro". The name and title setters use the same rule.
		this.description = description == null ? null : description.trim();
	}

	public void setHits(Integer hits) {
		this.hits = hits;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setIs_buy(Boolean is_buy) {
		this.is_buy = is_buy;
	}

	public void setIs_paid(Boolean is_paid) {
		this.is_paid = is_paid;
	}

	public void setLikein(String likein) {
		this.likein = likein;
	}

	public void setName(String name) {
		this.name = name == null ? null : name.trim();
	}

	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setTitle(String title) {
		this.title = title == null ? null : title.trim();
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setValidity(Date validity) {
		this.validity = validity;
	}

}
