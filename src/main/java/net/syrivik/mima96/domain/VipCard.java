/*
 * Holds one VIP card record as a serializable bean: the card's identity and secret, the batch and
 * agents it belongs to, its activation and receipt details, and usage counts. Every field is
 * reached only through a matching getter and setter with no checks or conversion, so values are
 * stored exactly as given. Most numeric and flag fields are boxed types, so null marks a value
 * that was never set rather than zero or false.
 */
package net.syrivik.mima96.domain;

import java.io.Serializable;

public class VipCard implements Serializable {
	/**
	 * The two agent levels are kept as separate ids, but only the first level also carries a name,
	 * in agentName1.
	 */
	private Integer agentId1; // 代理商

	private Integer agentId2; // 二级代理商

	private String agentName1; // 代理商名称

	private Integer batchId; // 批次号

	private String cardNumber; // VIP卡密码

	private Integer channelId; // 渠道ID

	private String content; // VIP卡说明

	/**
	 * This date and those in exchangeDate, expireDate and receiveAt are kept as text. Nothing in
	 * this class parses or checks their format, so callers must agree on one.
	 */
	private String createdAt; // 创建日期

	private String exchangeDate; // 激活时间

	private String exchangeStatus; // 激活状态

	private String expireDate; // 有效期

	private Integer giftDays; // 送的VIP天数

	private Integer id; // ID

	/**
	 * This is a boxed Boolean, so besides true and false it can be null when the restriction was
	 * never supplied.
	 */
	private Boolean onlyNonVip; // 仅限于非VIP用户

	private String phase; // 批次名称

	private String receiveAt; // 领卡日期

	private String receiveMobilephone; // 领卡人手机号码

	private Integer recommendId; // 推广ID

	private String shortTitle; // VIP卡简称

	private String sn; // VIP卡号码

	private String status; // 状态

	private Integer subcompanyId; // 所属分公司ID

	private String title; // VIP卡标题

	/**
	 * It is exposed through getTransfer and setTransfer, so bean tools see a property named
	 * transfer rather than isTransfer.
	 */
	private Boolean isTransfer; // 是否以转让的卡

	private String userName; // 用户名

	private Integer userId; // 用户ID

	/**
	 * The underscores carry through to getUnuse_count and getUse_count, so bean-based mappings
	 * address these two properties with the underscores in their names.
	 */
	private Integer unuse_count; // 未使用的VIP卡数量

	private Integer use_count; // 已使用的VIP卡数量

	public Integer getAgentId1() {
		return agentId1;
	}

	public Integer getAgentId2() {
		return agentId2;
	}

	public String getAgentName1() {
		return agentName1;
	}

	public Integer getBatchId() {
		return batchId;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public Integer getChannelId() {
		return channelId;
	}

	public String getContent() {
		return content;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getExchangeDate() {
		return exchangeDate;
	}

	public String getExchangeStatus() {
		return exchangeStatus;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public Integer getGiftDays() {
		return giftDays;
	}

	public Integer getId() {
		return id;
	}

	public Boolean getOnlyNonVip() {
		return onlyNonVip;
	}

	public String getPhase() {
		return phase;
	}

	public String getReceiveAt() {
		return receiveAt;
	}

	public String getReceiveMobilephone() {
		return receiveMobilephone;
	}

	public Integer getRecommendId() {
		return recommendId;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public String getSn() {
		return sn;
	}

	public String getStatus() {
		return status;
	}

	public Integer getSubcompanyId() {
		return subcompanyId;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the boxed flag as it is, so unboxing the result to boolean while it is unset throws
	 * a NullPointerException.
	 */
	public Boolean getTransfer() {
		return isTransfer;
	}

	public Integer getUnuse_count() {
		return unuse_count;
	}

	public Integer getUse_count() {
		return use_count;
	}

	public Integer getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setAgentId1(Integer agentId1) {
		this.agentId1 = agentId1;
	}

	public void setAgentId2(Integer agentId2) {
		this.agentId2 = agentId2;
	}

	public void setAgentName1(String agentName1) {
		this.agentName1 = agentName1;
	}

	public void setBatchId(Integer batchId) {
		this.batchId = batchId;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setChannelId(Integer channelId) {
		this.channelId = channelId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setExchangeDate(String exchangeDate) {
		this.exchangeDate = exchangeDate;
	}

	public void setExchangeStatus(String exchangeStatus) {
		this.exchangeStatus = exchangeStatus;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public void setGiftDays(Integer giftDays) {
		this.giftDays = giftDays;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setOnlyNonVip(Boolean onlyNonVip) {
		this.onlyNonVip = onlyNonVip;
	}

	public void setPhase(String phase) {
		this.phase = phase;
	}

	public void setReceiveAt(String receiveAt) {
		this.receiveAt = receiveAt;
	}

	public void setReceiveMobilephone(String receiveMobilephone) {
		this.receiveMobilephone = receiveMobilephone;
	}

	public void setRecommendId(Integer recommendId) {
		this.recommendId = recommendId;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSubcompanyId(Integer subcompanyId) {
		this.subcompanyId = subcompanyId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTransfer(Boolean isTransfer) {
		this.isTransfer = isTransfer;
	}

	public void setUnuse_count(Integer unuse_count) {
		this.unuse_count = unuse_count;
	}

	public void setUse_count(Integer use_count) {
		this.use_count = use_count;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
