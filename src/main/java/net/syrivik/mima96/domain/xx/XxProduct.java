/*
 * Holds one product record read from JSON by Jackson, with unknown keys ignored. Two getters
 * derive values instead of returning a field. getIsFree works out whether the product is free from
 * price and does not read the free field, and getVipPrice turns a missing VIP price into zero.
 */
package net.syrivik.mima96.domain.xx;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;

@JsonIgnoreProperties(ignoreUnknown = true)
public class  XxProduct implements Serializable {

	@JsonProperty("cover")
	private String cover;
	@JsonProperty("free")
	private Boolean free;
	@JsonProperty("id")
	private Integer id;
	@JsonProperty("image")
	private String image;
	@JsonProperty("isOrder")
	private Boolean isOrder;
	@JsonProperty("isPaid")
	private Boolean isPaid;
	@JsonProperty("price")
	private BigDecimal price;
	@JsonProperty("subscribeCount")
	private Integer subscribeCount;
	@JsonProperty("title")
	private String title;
	@JsonProperty("vip")
	private Boolean vip;
	@JsonProperty("vipPrice")
	private BigDecimal vipPrice;

	public String getCover() {
		return cover;
	}

	public Boolean getFree() {
		return free;
	}

	public Integer getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Returns true when price is set and not above zero, since compareTo returns 1 only when price
	 * is greater. A price of 0.00 gives 0 and so true, 9.90 gives 1 and so false, and a null price
	 * gives false. Jackson also writes this getter out as an isFree property.
	 */
	public boolean getIsFree() {
		return this.price != null
				&& this.price.compareTo(new BigDecimal("0.0")) != 1;
	}

	public Boolean getIsOrder() {
		return isOrder;
	}

	public Boolean getIsPaid() {
		return isPaid;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public Integer getSubscribeCount() {
		return subscribeCount;
	}

	public String getTitle() {
		return title;
	}

	public Boolean getVip() {
		return vip;
	}

	public BigDecimal getVipPrice() {
		// Null becomes BigDecimal.ZERO, so callers can do arithmetic without a null check.
		return this.vipPrice == null ? BigDecimal.ZERO : this.vipPrice;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setFree(Boolean free) {
		this.free = free;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setIsOrder(Boolean isOrder) {
		this.isOrder = isOrder;
	}

	public void setIsPaid(Boolean isPaid) {
		this.isPaid = isPaid;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public void setSubscribeCount(Integer subscribeCount) {
		this.subscribeCount = subscribeCount;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVip(Boolean vip) {
		this.vip = vip;
	}

	public void setVipPrice(BigDecimal vipPrice) {
		this.vipPrice = vipPrice;
	}
}
