/*
 * Holds one income row for JSON exchange, with unknown keys skipped; the inline notes show the
 * sample key each field lines up with. Every amount is kept as a String, and no method parses or
 * computes anything, so callers convert values before doing arithmetic.
 */
package net.syrivik.mima96.domain.finance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInCome implements Serializable {

	private Integer id; // "id" : 1,
	private Integer userId; // "user_id" : 9,
	/**
	 * A String although the sample value is a number; Jackson's default coercion turns a JSON
	 * number such as 40 into "40".
	 */
	private String cost; // "cost" : 40,
	private String recordCalc; // "record_calc": "addition",
	private String createdAt; // "created_at"
	private String income; // "income" : 50,
	private String amount; // "amount" : 50,
	private String itemName; // "item_name" : "办公室租金"
	private String fromUserName;
	private String levelName; // "level_name" : "一年"
	private String groupName; // "GROUP_NAME" : "12年7班",
	private String ym ; //"ym"
	/**
	 * The underscore name is kept as is, so by default it binds to a JSON key ym_name.
	 */
	private String ym_name;
	private String name; 

	public String getName() {
		return name;
	}
	public String getYm() {
		return ym;
	}
	public String getYm_name() {
		return ym_name;
	}
	public String getAmount() {
		return amount;
	}

	public String getCost() {
		return cost;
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
 
	/**
	 * A second group field next to groupName, with its own accessors. Under default naming, a JSON
	 * key group_name fills this one and groupName fills the other, and neither is copied into the
	 * other.
	 */
	private String group_name ;
	
	
	public String getGroup_name() {
		return group_name;
	}

	public Integer getId() {
		return id;
	}

	public String getIncome() {
		return income;
	}

	public String getItemName() {
		return itemName;
	}

	public String getLevelName() {
		return levelName;
	}

	public String getRecordCalc() {
		return recordCalc;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCost(String cost) {
		this.cost = cost;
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

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setRecordCalc(String recordCalc) {
		this.recordCalc = recordCalc;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setYm(String ym) {
		this.ym = ym;
	}
	public void setYm_name(String ym_name) {
		this.ym_name = ym_name;
	}
  
}
