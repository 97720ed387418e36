/*
 * Holds one bank, payment or wallet account owned by a user, along with identity details, file
 * paths and list-query helpers, read from and written to JSON with unknown keys skipped. The
 * accountType field is a plain string, and the nested AccountType enum supplies three lowercase
 * strings through toString. Several setters trim text, so values stored through them carry no
 * surrounding spaces.
 */
package net.syrivik.mima96.domain.finance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserBank implements Serializable {

	private Integer id;

	private Integer userId;

	private String accountType; // 账户类型

	private String bankName; // 银行名
	private String bankOpen; // 开户行
	private String bankBranch; // 支行名

	private String account; // 账户

	private String idcard; // 身份证号

	private String signType; // 标记

	private String likein; // 查询
	private String orderByClause; // 排序

	/**
	 * Boxed, so besides true and false it can also be null when never set.
	 */
	private Boolean isvalid; // 是否有效 true 有效数据，false 无效或删除数据

	private String createdAt; // 创建日期

	private String mobilephone;

	private String idcardPath;

	private String businessPath;

	private String accountPath;

	private String signTypeName;

	/**
	 * Jackson maps isDefault() and setDefault() to a JSON property named default, not isDefault.
	 */
	private boolean isDefault;

	public enum AccountType {

		/**
		 * toString returns the lowercase value, so BANK gives "bank", while name() still gives
		 * "BANK"; pick whichever matches the stored string.
		 */
		BANK("bank"), WEIXIN("weixin"), ALIPAY("alipay");

		private String value;

		private AccountType(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return this.value;
		}
	}

	public String getAccount() {
		return account;
	}

	public String getAccountPath() {
		return accountPath;
	}

	public String getAccountType() {
		return accountType;
	}

	public String getBankBranch() {
		return bankBranch;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankOpen() {
		return bankOpen;
	}

	public String getBusinessPath() {
		return businessPath;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public Integer getId() {
		return id;
	}

	public String getIdcard() {
		return idcard;
	}

	public String getIdcardPath() {
		return idcardPath;
	}

	public Boolean getIsvalid() {
		return isvalid;
	}

	public String getLikein() {
		return likein;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public String getOrderByClause() {
		return orderByClause;
	}

	public String getSignType() {
		return signType;
	}

	public String getSignTypeName() {
		return signTypeName;
	}

	public Integer getUserId() {
		return userId;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setAccount(String account) {
		// Trims so a value such as "  abc  " is stored as "abc". bankName, bankOpen, bankBranch,
		// idcard and mobilephone do the same, while accountType and the path fields are kept as
		// given.
		this.account = account == null ? null : account.trim();
	}

	public void setAccountPath(String accountPath) {
		this.accountPath = accountPath;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setBankBranch(String bankBranch) {
		this.bankBranch = bankBranch == null ? null : bankBranch.trim();
	}

	public void setBankName(String bankName) {
		this.bankName = bankName == null ? null : bankName.trim();
	}

	public void setBankOpen(String bankOpen) {
		this.bankOpen = bankOpen == null ? null : bankOpen.trim();
	}

	public void setBusinessPath(String businessPath) {
		this.businessPath = businessPath;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * Named setDefault rather than setIsDefault, which pairs it with isDefault() as one property.
	 */
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard == null ? null : idcard.trim();
	}

	public void setIdcardPath(String idcardPath) {
		this.idcardPath = idcardPath;
	}

	public void setIsvalid(Boolean isvalid) {
		this.isvalid = isvalid;
	}

	public void setLikein(String likein) {
		this.likein = likein;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone == null ? null : mobilephone.trim();
	}

	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public void setSignTypeName(String signTypeName) {
		this.signTypeName = signTypeName;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}
}
