/*
 * Carries one order record as a plain Jackson bean, with no ORMLite annotations and no derived
 * values, so each getter returns its field as set. There are no equals or hashCode overrides, so
 * two Order objects are equal only when they are the same instance, unlike the id-based equality
 * of Notification and OrderApp.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Unknown JSON keys are skipped, so extra fields in a response do not fail parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order implements Serializable {

	/**
	 * An explicit serialVersionUID stops Java serialization from deriving one from the class
	 * shape, so adding a field does not by itself make older serialized orders unreadable.
	 */
	private static final long serialVersionUID = 2775691841758695246L;
	/**
	 * BigDecimal keeps the amount exact in decimal, avoiding binary rounding of values such as
	 * 0.1.
	 */
	private BigDecimal amount;
	private String auditStatus;
	private String auditor;
	private Integer channelId;
	/**
	 * How incoming strings or numbers become these three Date values depends on the JSON mapper's
	 * date settings.
	 */
	private Date createdAt;
	/**
	 * Boxed Integer ids stay null when the JSON omits them, where primitives would fall back to 0.
	 */
	private Integer id;
	private String invoicecnt;
	private String invoicetitle;
	private Integer memberId;
	private String memberType;
	/**
	 * Kept as a String, so order numbers with leading zeros or letters pass through untouched.
	 */
	private String orderno;
	private Date paymentAt;
	private String paymentStatus;
	private String paymentway;
	private Integer productId;
	private String productName;
	private String remarks;
	private Date startdate;
	private String status;
	private String type;

	public BigDecimal getAmount() {
		return amount;
	}

	public String getAuditStatus() {
		return auditStatus;
	}

	public String getAuditor() {
		return auditor;
	}

	public Integer getChannelId() {
		return channelId;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public Integer getId() {
		return id;
	}

	public String getInvoicecnt() {
		return invoicecnt;
	}

	public String getInvoicetitle() {
		return invoicetitle;
	}

	public Integer getMemberId() {
		return memberId;
	}

	public String getMemberType() {
		return memberType;
	}

	public String getOrderno() {
		return orderno;
	}

	public Date getPaymentAt() {
		return paymentAt;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public String getPaymentway() {
		return paymentway;
	}

	public Integer getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getRemarks() {
		return remarks;
	}

	public Date getStartdate() {
		return startdate;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setAuditStatus(String auditStatus) {
		this.auditStatus = auditStatus;
	}

	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}

	public void setChannelId(Integer channelId) {
		this.channelId = channelId;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setInvoicecnt(String invoicecnt) {
		this.invoicecnt = invoicecnt;
	}

	public void setInvoicetitle(String invoicetitle) {
		this.invoicetitle = invoicetitle;
	}

	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public void setPaymentAt(Date paymentAt) {
		this.paymentAt = paymentAt;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public void setPaymentway(String paymentway) {
		this.paymentway = paymentway;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public void setStartdate(Date startdate) {
		this.startdate = startdate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}
}
