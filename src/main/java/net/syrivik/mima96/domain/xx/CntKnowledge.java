/*
 * Holds one record read from JSON by Jackson, with each field bound by its @JsonProperty key and
 * unknown keys ignored. Money values arrive as BigDecimal, so a decimal amount such as 19.90 keeps
 * its exact digits with no binary-float rounding. The accessors do no conversion or defaulting, so
 * any absent key reads back as null.
 */
package net.syrivik.mima96.domain.xx;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;

@JsonIgnoreProperties(ignoreUnknown = true)
public class  CntKnowledge implements Serializable {

	/**
	 * amount, originAmount and vipAmount are separate BigDecimal fields. Compare them with
	 * compareTo, because equals also compares scale and treats 1.0 and 1.00 as different.
	 */
	@JsonProperty("amount")
	private BigDecimal amount;
	/**
	 * categoryId and content are Object, so their runtime type follows the JSON. A whole number
	 * becomes Integer, Long or BigInteger by size, and a number with a fraction becomes Double.
	 * Text becomes a String, an object a LinkedHashMap and an array an ArrayList, so check the
	 * type before casting.
	 */
	@JsonProperty("categoryId")
	private Object categoryId;
	@JsonProperty("content")
	private Object content;
	@JsonProperty("createdAt")
	private String createdAt;
	@JsonProperty("currency")
	private String currency;
	@JsonProperty("description")
	private String description;
	/**
	 * hits and orderby are boxed Integers that stay null when the key is missing, so unbox them
	 * only after a null check.
	 */
	@JsonProperty("hits")
	private Integer hits;
	@JsonProperty("id")
	private Integer id;
	@JsonProperty("isDelete")
	private Boolean isDelete;
	@JsonProperty("linkUrl")
	private String linkUrl;
	@JsonProperty("orderby")
	private Integer orderby;
	@JsonProperty("originAmount")
	private BigDecimal originAmount;
	@JsonProperty("photo")
	private String photo;
	@JsonProperty("subTitle")
	private String subTitle;
	@JsonProperty("title")
	private String title;
	@JsonProperty("type")
	private String type;
	@JsonProperty("vipAmount")
	private BigDecimal vipAmount;

	public BigDecimal getAmount() {
		return amount;
	}

	public Object getCategoryId() {
		return categoryId;
	}

	public Object getContent() {
		return content;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getCurrency() {
		return currency;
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

	public Boolean getIsDelete() {
		return isDelete;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public Integer getOrderby() {
		return orderby;
	}

	public BigDecimal getOriginAmount() {
		return originAmount;
	}

	public String getPhoto() {
		return photo;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public BigDecimal getVipAmount() {
		return vipAmount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setCategoryId(Object categoryId) {
		this.categoryId = categoryId;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHits(Integer hits) {
		this.hits = hits;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setIsDelete(Boolean isDelete) {
		this.isDelete = isDelete;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setOrderby(Integer orderby) {
		this.orderby = orderby;
	}

	public void setOriginAmount(BigDecimal originAmount) {
		this.originAmount = originAmount;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVipAmount(BigDecimal vipAmount) {
		this.vipAmount = vipAmount;
	}
}
