/*
 * Holds one withdrawal row as a flat bean of approval, payment, bank account and user details,
 * filled from JSON where unknown keys are skipped. Approval and finance fields sit side by side:
 * who approved and when, who paid and when, with an opinion and a remark for each step. Every date
 * is kept as a raw string. No method parses, checks or derives anything, so the getters return
 * exactly what was set.
 */
package net.syrivik.mima96.domain.finance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TWUserGetmoney implements Serializable {

	/**
	 * A fixed value, so Java serialization compares this number rather than one computed from the
	 * class shape, and adding fields does not alter it.
	 */
	private static final long serialVersionUID = -5402984449466007315L;

	/**
	 * Boxed, so a missing approver reads as null, unlike the int ids below, which fall back to 0.
	 */
	private Integer approverId; // 审批人id

	private String createdAt; // 创建时间

	private String approverName; // 审批人姓名

	private String approvalOpinion; // 审批内容

	/**
	 * Money fields in this class are ints: an absent JSON value leaves 0, and only whole numbers
	 * can be stored.
	 */
	private int getmoney; // 提现金额

	private String approvalStatus; // 审批状态
	private String withdrawType;

	public String getWithdrawType() {
		return withdrawType;
	}

	public void setWithdrawType(String withdrawType) {
		this.withdrawType = withdrawType;
	}

	/** 提现状态 */
	public String getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	private String paymentStatus;

	private String bankName; // 银行名称

	private String account; // 提现账户

	/**
	 * Stored as an int beside chargeRate. No method here computes it from getmoney and chargeRate,
	 * so any relation between them is kept by whoever fills the object.
	 */
	private int chargeConsume; // 手续费

	private String paymentDate; // 付款日期

	/**
	 * Primitive, so an unset id reads as 0 rather than null, and a 0 here cannot be told apart
	 * from a missing id.
	 */
	private int id; // id

	private int userBankId; // 用户银行id

	private int userId; // 用户id

	private String financialRemark; // 财务备注

	private String bankOpen; // 银行开户行

	private int chargeRate; // 手续费率

	/**
	 * Typed Object, so Jackson binds whatever JSON value arrives: a string, a number, a map for an
	 * object or a list for an array. Callers must check its type before use.
	 */
	private Object bankBranch; // 支行

	/**
	 * Kept separately from getmoney and chargeConsume; nothing in this class derives it from them.
	 */
	private int paymentAmount; // 最后转账金额

	private String accountType; // 账户类型

	private String financialStaffName; // 财务姓名

	private String mobilephone; // 手机号

	private String createdAtName;

	private String idcard;

	private String financialOperatedAt; // 财务转账时间

	/**
	 * Boxed like approverId, so null means no finance staff was recorded.
	 */
	private Integer financialStaffId; // 财务id

	/**
	 * A raw string like the other timestamps; it pairs with financialOperatedAt for the two steps.
	 */
	private String approvalOperatedAt;

	private String userName;

	public String getAccount() {
		return account;
	}

	public String getAccountType() {
		return accountType;
	}

	public String getApprovalOperatedAt() {
		return approvalOperatedAt;
	}

	public String getApprovalOpinion() {
		return approvalOpinion;
	}

	public String getApprovalStatus() {
		return approvalStatus;
	}

	public Integer getApproverId() {
		return approverId;
	}

	public String getApproverName() {
		return approverName;
	}

	public Object getBankBranch() {
		return bankBranch;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankOpen() {
		return bankOpen;
	}

	public int getChargeConsume() {
		return chargeConsume;
	}

	public int getChargeRate() {
		return chargeRate;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getCreatedAtName() {
		return createdAtName;
	}

	public String getFinancialOperatedAt() {
		return financialOperatedAt;
	}

	public String getFinancialRemark() {
		return financialRemark;
	}

	public Integer getFinancialStaffId() {
		return financialStaffId;
	}

	public String getFinancialStaffName() {
		return financialStaffName;
	}

	public int getGetmoney() {
		return getmoney;
	}

	public int getId() {
		return id;
	}

	public String getIdcard() {
		return idcard;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public int getPaymentAmount() {
		return paymentAmount;
	}

	public String getPaymentDate() {
		return paymentDate;
	}

	public int getUserBankId() {
		return userBankId;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setApprovalOperatedAt(String approvalOperatedAt) {
		this.approvalOperatedAt = approvalOperatedAt;
	}

	public void setApprovalOpinion(String approvalOpinion) {
		this.approvalOpinion = approvalOpinion;
	}

	public void setApprovalStatus(String approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public void setApproverId(Integer approverId) {
		this.approverId = approverId;
	}

	public void setApproverName(String approverName) {
		this.approverName = approverName;
	}

	public void setBankBranch(Object bankBranch) {
		this.bankBranch = bankBranch;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBankOpen(String bankOpen) {
		this.bankOpen = bankOpen;
	}

	public void setChargeConsume(int chargeConsume) {
		this.chargeConsume = chargeConsume;
	}

	public void setChargeRate(int chargeRate) {
		this.chargeRate = chargeRate;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setCreatedAtName(String createdAtName) {
		this.createdAtName = createdAtName;
	}

	public void setFinancialOperatedAt(String financialOperatedAt) {
		this.financialOperatedAt = financialOperatedAt;
	}

	public void setFinancialRemark(String financialRemark) {
		this.financialRemark = financialRemark;
	}

	public void setFinancialStaffId(Integer financialStaffId) {
		this.financialStaffId = financialStaffId;
	}

	public void setFinancialStaffName(String financialStaffName) {
		this.financialStaffName = financialStaffName;
	}

	public void setGetmoney(int getmoney) {
		this.getmoney = getmoney;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public void setPaymentAmount(int paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	public void setPaymentDate(String paymentDate) {
		this.paymentDate = paymentDate;
	}

	public void setUserBankId(int userBankId) {
		this.userBankId = userBankId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
