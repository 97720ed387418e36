/*
 * Collects what a purchase needs: item text, prices, currency, order ids and the Activity to
 * return to. Fields are public and also have getters and setters, so both routes reach the same
 * values; the class adds no logic, checks or equality of its own.
 */
package net.syrivik.mima96.domain;

import android.app.Activity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Product implements Serializable {

	/**
	 * Prices and ids are all Strings, so amounts like "188" reach callers as text and must be
	 * parsed wherever arithmetic is needed; source starts as "Android" until a setter replaces it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 商品描述
	 */
	public String body;

	/**
	 * 具体的商品Id
	 */
	public String id;

	/**
	 * 商品价格
	 */
	public String price;

	/**
	 * 商品名称
	 */
	public String subject;

	/**
	 * 平台标识
	 */
	public String source = "Android";

	/**
	 * 优惠价格
	 */
	public String favorablePrice;

	/**
	 * 订单号
	 */
	public String orderId;

	/**
	 * orderType and type are independent strings; nothing here derives one from the other.
	 */
	public String orderType;

	public String type;

	/**
	 * 货币编码
	 */
	public String currency;

	/**
	 * 货币标志
	 */
	public String currencySymbol;

	/**
	 * 对应dd_id
	 */
	public String ddId;

	/**
	 * android.app.Activity is not Serializable, so this is left out of Java serialization of a
	 * Product.
	 */
	public transient Activity callbackActivity;
	/**
	 * orderApp订单的id
	 */
	public String orderAppId;
	/**
	 * 商品原始价格
	 */
	public String orginPrice;

	/**
	 *	年产品的年数
	 */
	public int year;

	public String getBody() {
		return body;
	}

	/**
	 * After Java deserialization this returns null, because the transient field is not restored.
	 */
	public Activity getCallbackActivity() {
		return callbackActivity;
	}



	public String getCurrency() {
		return currency;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public String getDdId() {
		return ddId;
	}

	public String getFavorablePrice() {
		return favorablePrice;
	}

	public String getId() {
		return id;
	}

	public String getOrderAppId() {
		return orderAppId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getOrginPrice() {
		return orginPrice;
	}

	public String getPrice() {
		return price;
	}

	public String getSource() {
		return source;
	}

	public String getSubject() {
		return subject;
	}

	public String getType() {
		return type;
	}

	/**
	 * year is a primitive int, so a product never given a year reports 0.
	 */
	public int getYear() {
		return year;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * The Product keeps a strong reference to the Activity for as long as the Product lives, so
	 * holding a Product beyond that screen keeps the Activity reachable.
	 */
	public void setCallbackActivity(Activity callbackActivity) {
		this.callbackActivity = callbackActivity;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	public void setDdId(String ddId) {
		this.ddId = ddId;
	}

	public void setFavorablePrice(String favorablePrice) {
		this.favorablePrice = favorablePrice;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOrderAppId(String orderAppId) {
		this.orderAppId = orderAppId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public void setOrginPrice(String orginPrice) {
		this.orginPrice = orginPrice;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setYear(int year) {
		this.year = year;
	}

}
