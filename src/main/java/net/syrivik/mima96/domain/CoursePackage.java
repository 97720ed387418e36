/*
 * Holds one course package record as plain properties, serializable and mapped to and from JSON
 * with unknown input properties skipped. Most getters return their field unchanged. A few compute
 * display text instead: getCategoryName maps the category code, getPrice_s formats the price, and
 * getCompanyname and getStar return fixed text. The name, description and items setters trim their
 * input before storing it.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 课程SKU
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CoursePackage implements Serializable {

	/**
	 * Fixed version number for Java serialization; changing it makes previously serialized
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = 4432163004405082543L;

	private Date activatedAt;

	private String category;

	private String categoryName;

	private int comments;

	private String companyname;

	private Date createdAt;

	private String description;

	private Date endDate;

	private Integer hits;

	private Integer id;

	private String items;

	private int learners;

	private String likein;

	private String name;

	private String nameEn;

	private String orderByClause;

	private String photo;

	private BigDecimal price;

	private Boolean purchased;

	private String star;

	private Date startDate;

	private String type;

	private Date updatedAt;

	private String userid;

	private Date validity;

	public Date getActivatedAt() {
		return activatedAt;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * The label comes from category, not from the categoryName field. "1" and "2" each get their
	 * own label, and any other value, null included, falls through to the last label.
	 */
	public String getCategoryName() {
		if ("1".equals(category)) {
			return "行业学习卡";
		} else if ("2".equals(category)) {
			return "生命密码学习卡";
		}
		return "岗位提升卡";
	}

	public int getComments() {
		return comments;
	}

	/**
	 * Returns a fixed name; the value stored by setCompanyname is not read here.
	 */
	public String getCompanyname() {
		return "示例课堂";
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public String getDescription() {
		return description;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Integer getHits() {
		return hits;
	}

	public Integer getId() {
		return id;
	}

	public String getItems() {
		return items;
	}

	public int getLearners() {
		return learners;
	}

	public String getLikein() {
		return likein;
	}

	public String getName() {
		return name;
	}

	public String getNameEn() {
		return nameEn;
	}

	public String getOrderByClause() {
		return orderByClause;
	}

	public String getPhoto() {
		return photo;
	}

	public BigDecimal getPrice() {
		return price;
	}

	/**
	 * Jackson exposes this as the property price_s. BigDecimal.compareTo returns 1 only when price
	 * is greater than zero, so 12.50 gives "¥12.50", while 0, 0.00 or a negative price gives "免费".
	 * price must be set first, because compareTo on a null price throws NullPointerException.
	 */
	public String getPrice_s() {
		if (price.compareTo(new BigDecimal("0.0")) == 1) {
			return "¥" + price;
		}
		return "免费";
	}

	public Boolean getPurchased() {
		return purchased;
	}

	/**
	 * Returns "5" whatever setStar stored.
	 */
	public String getStar() {
		return "5";
	}

	public Date getStartDate() {
		return startDate;
	}
	public String getType() {
		return type;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public String getUserid() {
		return userid;
	}

	public Date getValidity() {
		return validity;
	}

	public void setActivatedAt(Date activatedAt) {
		this.activatedAt = activatedAt;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * Leading and trailing whitespace is trimmed, so " Intro " is stored as "Intro"; null stays
	 * null. setItems and setName follow the same rule.
	 */
	public void setDescription(String description) {
		this.description = description == null ? null : description.trim();
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setHits(Integer hits) {
		this.hits = hits;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setItems(String items) {
		this.items = items == null ? null : items.trim();
	}

	public void setLearners(int learners) {
		this.learners = learners;
	}

	public void setLikein(String likein) {
		this.likein = likein;
	}

	public void setName(String name) {
		this.name = name == null ? null : name.trim();
	}

	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}

	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public void setPurchased(Boolean purchased) {
		this.purchased = purchased;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setValidity(Date validity) {
		this.validity = validity;
	}

}
