/*
 * A Jackson bean for one money record: an amount with its creation time, the source user's name,
 * and group, item and level names. The camelCase accessors map to camelCase JSON keys, and unknown
 * keys are ignored.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * It is Serializable but declares no serialVersionUID, so the runtime computes one from the class
 * structure.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteMoney implements Serializable {
	/**
	 * Stays 0 when the key is missing.
	 */
	private double amount;
	/**
	 * Kept as the server's text with no parsing.
	 */
	private String createdAt;
	private String fromUserName;
	private String groupName;
	private String itemName;
	private String levelName;
	
	public double getAmount() {
		return amount;
	}
	
	public String getCreatedAt() {
		return createdAt;
	}
	
	public String getFromUserName() {
		return fromUserName;
	}
	
	public String getGroupName() {
		return groupName;
	}
	
	public String getItemName() {
		return itemName;
	}
	
	public String getLevelName() {
		return levelName;
	}
	
	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	
	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	
}
