/*
 * Holds one withdrawal request, with money kept as BigDecimal and the chosen bank account kept
 * both as an id and as a nested UserBank, plus the approval and finance steps that follow. Two
 * getters add computed JSON properties: the net amount after the service charge, and a display
 * label for the approval status looked up in ReviewStatus. The other status names are stored
 * fields filled by the caller, and several string setters trim their input.
 */
package net.syrivik.mima96.domain.finance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;

import enums.ReviewStatus;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserGetmoney implements Serializable {

	/**
	 * A fixed serialization id; it is the same number TWUserGetmoney declares, which Java
	 * serialization allows because the class names differ.
	 */
	private static final long serialVersionUID = -5402984449466007315L;

	private Integer id; // ID

	private Integer userId; // 用户ID

	private Integer userBankId; // 银行账户ID

	private BigDecimal getmoney; // 提现金额

	private BigDecimal chargeConsume; // 服务费用

	/**
	 * A boxed Float, so it can be null; nothing in this class uses it to compute chargeConsume.
	 */
	private Float chargeRate; // 费率

	private String account; // 账户

	private String status; // 状态

	/**
	 * A nested account object kept alongside userBankId and account; this class does not keep the
	 * three in step.
	 */
	private UserBank userBank; // 银行账户

	/**
	 * Set independently of getmoney and chargeConsume, so it may differ from getGetmoneyAfterTax.
	 */
	private BigDecimal paymentAmount; // 付款金额

	private String paymentStatus; // 付款状态

	/**
	 * A stored label, unlike approvalStatusName, which is derived on every read.
	 */
	private String paymentStatusName;

	private Integer approverId; // 审批人

	private String approverName;

	private String approvalOpinion; // 审批意见

	private String approvalStatus; // 审批状态，对应 ReviewStatus

	private Integer financialStaffId; // 财务ID

	private String financialStaffName;

	private String financialRemark; // 财务备注

	private String createdAt; // 创建日期
	
	private String bankOpen;

	private String userName;
	
	public String getBankOpen() {
		return bankOpen;
	}

	public void setBankOpen(String bankOpen) {
		this.bankOpen = bankOpen;
	}

	/**
	 * Stored and returned as set; no code here derives it from status.
	 */
	private String statusName;
	
	/**
	 * A null status falls back to AWAITING's display name. Any other value is upper-cased and must
	 * match an ReviewStatus constant name exactly. Otherwise valueOf throws
	 * IllegalArgumentException, which also makes JSON writing of this object fail. The setter's
	 * trim keeps surrounding spaces from causing that.
	 */
	public String getApprovalStatusName() {
		if(this.approvalStatus!=null) {
			// For example, "awaiting" becomes "AWAITING", matches ReviewStatus.AWAITING and
			// returns its label, the same result as a null status.
			return ReviewStatus.valueOf(this.approvalStatus.toUpperCase()).getLabel();
		}else
		return ReviewStatus.AWAITING.getLabel();
	}

	public Float getChargeRate() {
		return chargeRate;
	}

	public void setChargeRate(Float chargeRate) {
		this.chargeRate = chargeRate;
	}

	/**
	 * Written to JSON as getmoneyAfterTax. It subtracts the charge from the amount, so 100.00 with
	 * a charge of 6.50 gives 93.50. If either value is null it returns null rather than treating
	 * it as zero.
	 */
	public BigDecimal getGetmoneyAfterTax() {
		if (this.getmoney != null && this.chargeConsume != null) {
			return this.getmoney.subtract(this.chargeConsume);
		}
		return null;
	}

	public String getAccount() {
		return account;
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

	public BigDecimal getChargeConsume() {
		return chargeConsume;
	}

	public String getCreatedAt() {
		return createdAt;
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

	public BigDecimal getGetmoney() {
		return getmoney;
	}

	public Integer getId() {
		return id;
	}

	public BigDecimal getPaymentAmount() {
		return paymentAmount;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public String getPaymentStatusName() {
		return paymentStatusName;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusName() {
		return statusName;
	}

	public UserBank getUserBank() {
		return userBank;
	}

	public Integer getUserBankId() {
		return userBankId;
	}

	public Integer getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setApprovalOpinion(String approvalOpinion) {
		// Trimmed, like approverName, financialRemark, financialStaffName and paymentStatus;
		// account, status and the remaining name fields are stored as given.
		this.approvalOpinion = approvalOpinion == null ? null : approvalOpinion.trim();
	}

	public void setApprovalStatus(String approvalStatus) {
		this.approvalStatus = approvalStatus == null ? null : approvalStatus.trim();
	}

	public void setApproverId(Integer approverId) {
		this.approverId = approverId;
	}

	public void setApproverName(String approverName) {
		this.approverName = approverName == null ? null : approverName.trim();
	}

	public void setChargeConsume(BigDecimal chargeConsume) {
		this.chargeConsume = chargeConsume;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setFinancialRemark(String financialRemark) {
		this.financialRemark = financialRemark == null ? null : financialRemark.trim();
	}

	public void setFinancialStaffId(Integer financialStaffId) {
		this.financialStaffId = financialStaffId;
	}

	public void setFinancialStaffName(String financialStaffName) {
		this.financialStaffName = financialStaffName == null ? null : financialStaffName.trim();
	}

	public void setGetmoney(BigDecimal getmoney) {
		this.getmoney = getmoney;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setPaymentAmount(BigDecimal paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus == null ? null : paymentStatus.trim();
	}

	public void setPaymentStatusName(String paymentStatusName) {
		this.paymentStatusName = paymentStatusName;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public void setUserBank(UserBank userBank) {
		this.userBank = userBank;
	}

	public void setUserBankId(Integer userBankId) {
		this.userBankId = userBankId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
