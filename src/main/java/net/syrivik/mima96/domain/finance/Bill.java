/*
 * Carries one bill entry as a plain bean: a record type with its display name, a color and an
 * amount. It is read from and written to JSON, and unknown JSON keys are skipped on reading.
 */
package net.syrivik.mima96.domain.finance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Bill implements Serializable {

	private String recordType; // 类型

	private String typeName; // 类型名称

	private String color; // 颜色
	/**
	 * Boxed, so it stays null when the source gives no amount.
	 */
	private Double amount; // 金额
	public Double getAmount() {
		return amount;
	}
	public String getColor() {
		return color;
	}
	public String getRecordType() {
		return recordType;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setAmount(Double amount) {
		this.amount = amount;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
