/*
 * Holds a user's balance figures (total, available and frozen) plus list-query helpers, for JSON
 * exchange with unknown keys skipped. The three balance getters never return null: they give zero
 * in place of an unset field. The charge rate is a fixed value with no field behind it.
 */
package net.syrivik.mima96.domain.finance;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserConsume implements Serializable {

	private Integer id; // ID

	private Integer userId; // 用户ID

	private BigDecimal totalAmount; // 总收入

	private BigDecimal remainAmount; // 可用余额

	private BigDecimal freezeAmount; // 冻结余额

	private String signType; // 标记

	private String likein; // 查询
	private String orderByClause; // 排序

	private Boolean isvalid; // 是否有效 true 有效数据，false 无效或删除数据
	private BigDecimal maxWithdrawalAmount; // 最大可提现金额
	
	private String userName;
	
	private boolean isDefault;
	
	public BigDecimal getFreezeAmount() {
		// Returns zero when unset, so sums and comparisons need no null check. The field itself
		// stays null, so after a setter call with null this getter still reports zero.
		if(this.freezeAmount==null) return BigDecimal.valueOf(0L);
		return freezeAmount;
	}

	public Integer getId() {
		return id;
	}

	public Boolean getIsvalid() {
		return isvalid;
	}

	/**
	 * Kept out of written JSON; orderByClause below is treated the same way.
	 */
	@JsonIgnore 
	public String getLikein() {
		return likein;
	}

	/**
	 * Unlike the balance getters, this one has no zero fallback and can return null.
	 */
	public BigDecimal getMaxWithdrawalAmount() {
		return maxWithdrawalAmount;
	}

   	@JsonIgnore 
	public String getOrderByClause() {
		return orderByClause;
	}

	public BigDecimal getRemainAmount() {
		if(this.remainAmount==null) return BigDecimal.valueOf(0L);
		return remainAmount;
	}

	public String getSignType() {
		return signType;
	}

	public BigDecimal getTotalAmount() {
		if(this.totalAmount==null) return BigDecimal.valueOf(0L);
		return totalAmount;
	}

	public Integer getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public void setFreezeAmount(BigDecimal freezeAmount) {
		this.freezeAmount = freezeAmount;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setIsvalid(Boolean isvalid) {
		this.isvalid = isvalid;
	}

	public void setLikein(String likein) {
		this.likein = likein;
	}

	public void setMaxWithdrawalAmount(BigDecimal maxWithdrawalAmount) {
		this.maxWithdrawalAmount = maxWithdrawalAmount;
	}

	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
	}

	public void setRemainAmount(BigDecimal remainAmount) {
		this.remainAmount = remainAmount;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * Always returns 6 whatever the state. With no field or setter, Jackson writes it as
	 * chargeRate on output, and since unknown keys are skipped, an incoming value is dropped.
	 */
	public float getChargeRate() { // 费率
		return 6;
	}
 
}
