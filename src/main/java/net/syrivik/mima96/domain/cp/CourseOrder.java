/*
 * Holds one order record that Jackson reads from and writes to JSON, skipping unknown keys. Apart
 * from plain accessors, getCoverpath derives a cover image address from photo. Jackson also writes
 * that value out as a coverpath property, but an incoming coverpath key is skipped because there
 * is no setter for it.
 */
package net.syrivik.mima96.domain.cp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseOrder implements Serializable { 
	/**
	 * The money fields are primitive doubles, so an absent key leaves 0.0. By contrast, hongbaoId,
	 * id, productId and userId are Integer and stay null when absent.
	 */
	private double amount;
	private double balanceAmount;
	private Date createdAt;
	private int guideId;
	private double hongbaoAmount;
	private Integer hongbaoId;
	private Integer id;
	private String likein;
	private String name;
	private String orderByClause;
	private String outTradeNo;
	private double paymentAmount;
	private Date paymentAt;
	private String paymentMethod;
	private String paymentStatus;
	private String photo;
	private Integer productId;
	private String productName;
	private double scoreAmount;
	private String source;
	private String status;
	private Integer userId;
	private String username;

	public double getAmount() {
		return amount;
	}

	public double getBalanceAmount() {
		return balanceAmount;
	}

	// Relative photo paths are prefixed with the storage host; absolute URLs pass through.
	public String getCoverpath() {
		// Example: "/img/a.png" gets the storage host prepended, while a value beginning with http
		// comes back unchanged. A null, empty or all-space photo is returned as is. The http test
		// searches the whole string, not only its start, so a relative path containing http
		// anywhere also passes through unprefixed.
		if (StringUtils.isNotBlank(photo) && photo.indexOf("http")==-1){
			return "https://oss.example"+photo;
		}
		return photo;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public int getGuideId() {
		return guideId;
	}

	public double getHongbaoAmount() {
		return hongbaoAmount;
	}

	public Integer getHongbaoId() {
		return hongbaoId;
	}

	public Integer getId() {
		return id;
	}

	public String getLikein() {
		return likein;
	}

	public String getName() {
		return name;
	}

	public String getOrderByClause() {
		return orderByClause;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public double getPaymentAmount() {
		return paymentAmount;
	}

	public Date getPaymentAt() {
		return paymentAt;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public String getPhoto() {
		return photo;
	}

	public Integer getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public double getScoreAmount() {
		return scoreAmount;
	}

	public String getSource() {
		return source;
	}

	public String getStatus() {
		return status;
	}

	public Integer getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setBalanceAmount(double balanceAmount) {
		this.balanceAmount = balanceAmount;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setGuideId(int guideId) {
		this.guideId = guideId;
	}

	public void setHongbaoAmount(double hongbaoAmount) {
		this.hongbaoAmount = hongbaoAmount;
	}

	public void setHongbaoId(Integer hongbaoId) {
		this.hongbaoId = hongbaoId;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLikein(String likein) {
		this.likein = likein;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public void setPaymentAmount(double paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	public void setPaymentAt(Date paymentAt) {
		this.paymentAt = paymentAt;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setScoreAmount(double scoreAmount) {
		this.scoreAmount = scoreAmount;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The parameter is a primitive int boxed into the Integer field, so a value set through this
	 * setter is never null.
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
