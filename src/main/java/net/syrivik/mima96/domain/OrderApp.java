/*
 * Holds one app-side order that Jackson reads and ORMLite stores with id as primary key. Equality
 * and hashing use only id, so a parsed copy and a stored row with the same id match in sets and
 * maps; two orders with null ids also compare equal because both ids render as "null".
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderApp implements Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean equals(Object object) {
		if (object instanceof OrderApp) {
			OrderApp other = (OrderApp) object;
			return String.valueOf(other.getId()).equals(String.valueOf(getId()));
		} else {
			return super.equals(object);
		}
	}

	/**
	 * amount has no DatabaseField annotation, so ORMLite neither stores nor reloads it; an
	 * OrderApp read back from the database has amount 0.0 until set again. It still travels
	 * through JSON and Java serialization.
	 */
	private double amount;

	/**
	 * Dates are kept as raw strings, so no parsing or time-zone handling happens here and any
	 * ordering on them is by text, not by time.
	 */
	@DatabaseField
	private String buyDate;
	@DatabaseField
	private Long child_id;
	@DatabaseField
	private String currency;
	@DatabaseField
	private String endDate;
	/**
	 * id = true makes this the table's primary key, so ORMLite finds, updates and deletes rows by
	 * it.
	 */
	@DatabaseField(id = true)
	private Long id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String orderByClause;
	/**
	 * price is a String held alongside the numeric amount; this class does not keep the two in
	 * step.
	 */
	@DatabaseField
	private String price;
	@DatabaseField
	private String productName;
	@DatabaseField
	private String product_id;
	@DatabaseField
	private String remark;
	@DatabaseField
	private String source;
	@DatabaseField
	private String username;
	@DatabaseField
	private String validate_code;

	public double getAmount() {
		return amount;
	}

	public String getBuyDate() {
		return buyDate;
	}

	public Long getChild_id() {
		return child_id;
	}

	public String getCurrency() {
		return currency;
	}

	public String getEndDate() {
		return endDate;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getOrderByClause() {
		return orderByClause;
	}

	public String getPrice() {
		return price;
	}

	public String getProductName() {
		return productName;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getRemark() {
		return remark;
	}

	public String getSource() {
		return source;
	}

	public String getUsername() {
		return username;
	}

	public String getValidate_code() {
		return validate_code;
	}

	@Override
	public int hashCode() {
		return 31 + (id == null ? 0 : id.hashCode());
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setBuyDate(String buyDate) {
		this.buyDate = buyDate;
	}

	public void setChild_id(Long child_id) {
		this.child_id = child_id;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setValidate_code(String validate_code) {
		this.validate_code = validate_code;
	}

}
