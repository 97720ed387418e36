/*
 * A Jackson bean for one hongbao or coupon record: its time window, inventory, price, conditions,
 * status and the user who holds it. Dates and status stay as the server's text. getCover derives
 * an absolute image URL from photo. getCover is not marked ignored, so serializing an instance
 * also writes a cover key. An incoming cover key has no setter and is dropped, because the class
 * ignores unknown keys.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HongbaoRecord implements Serializable {
	
	/**
	 * A fixed value, so serialized forms stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 5363750632478092139L;

	private int couponId;
	/**
	 * The timestamps createdAt, endAt, grabStartAt, grabEndAt, startAt and usedAt are kept as
	 * received text. Any time comparison must parse them first.
	 */
	private String createdAt;
	private String description;
	private String duration;
	private String endAt;
	private String grabEndAt;
	private String grabStartAt;
	private int id;
	private String imgurl;
	/**
	 * The counts and amounts here are primitives, so a missing key or a JSON null leaves them at
	 * 0.
	 */
	private int initInventory;
	/**
	 * The Boolean isDelete and isTransfer stay null when their key is absent. Their accessors
	 * getIsDelete and getIsTransfer bind the JSON keys isDelete and isTransfer.
	 */
	private Boolean isDelete;
	/**
	 * This field is public, so callers can assign it directly as well as through setIsTransfer.
	 * Both routes write the same value.
	 */
	public Boolean isTransfer;
	private String label;
	private String name;
	private int phase;
	private String photo;
	private int price;
	private int remainInventory;
	private String remark;
	private String scope;
	private String scopeName;
	private String sn;
	private String startAt;
	private String status;
	private int sumCondition;
	private String title;
	private String type;
	private String typeName;
	private String useCondition;
	/**
	 * The is-getter isUseable maps this flag to the JSON key useable.
	 */
	private boolean useable;
	private String usedAt;
	private int userId;
	private String username;
	
	public int getCouponId() {
		return couponId;
	}
	
	/**
	 * The else binds to the inner if. A null photo reaches the last return as null. A path
	 * containing "http" anywhere is returned as is. Any other path gets the host prepended, so
	 * "/coupon/1.png" becomes the host followed by "/coupon/1.png". imgurl is never prefixed this
	 * way.
	 */
	public String getCover() {
		if(getPhoto()!=null)
			if(getPhoto().indexOf("http")==-1)
				return "https://oss.mimaku.cn" + photo;
			else
				return photo;
		return photo;
	}
	
	public String getCreatedAt() {
		return createdAt;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getDuration() {
		return duration;
	}
	
	public String getEndAt() {
		return endAt;
	}
	
	public String getGrabEndAt() {
		return grabEndAt;
	}
	
	public String getGrabStartAt() {
		return grabStartAt;
	}
	
	public int getId() {
		return id;
	}
	
	public String getImgurl() {
		return imgurl;
	}
	
	public int getInitInventory() {
		return initInventory;
	}
	
	public Boolean getIsDelete() {
		return isDelete;
	}
	
	public Boolean getIsTransfer() {
		return isTransfer;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getName() {
		return name;
	}
	
	public int getPhase() {
		return phase;
	}
	
	public String getPhoto() {
		return photo;
	}
	
	public int getPrice() {
		return price;
	}
	
	public int getRemainInventory() {
		return remainInventory;
	}
	
	public String getRemark() {
		return remark;
	}
	
	public String getScope() {
		return scope;
	}
	
	public String getScopeName() {
		return scopeName;
	}
	
	public String getSn() {
		return sn;
	}
	
	public String getStartAt() {
		return startAt;
	}
	
	public String getStatus() {
		return status;
	}
	
	public int getSumCondition() {
		return sumCondition;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getType() {
		return type;
	}
	
	public String getTypeName() {
		return typeName;
	}
	
	public String getUseCondition() {
		return useCondition;
	}
	
	public String getUsedAt() {
		return usedAt;
	}
	
	public int getUserId() {
		return userId;
	}
	
	public String getUsername() {
		return username;
	}
	
	public boolean isUseable() {
		return useable;
	}
	
	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}
	
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public void setEndAt(String endAt) {
		this.endAt = endAt;
	}
	
	public void setGrabEndAt(String grabEndAt) {
		this.grabEndAt = grabEndAt;
	}
	
	public void setGrabStartAt(String grabStartAt) {
		this.grabStartAt = grabStartAt;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	
	public void setInitInventory(int initInventory) {
		this.initInventory = initInventory;
	}
	
	public void setIsDelete(Boolean isDelete) {
		this.isDelete = isDelete;
	}
	
	public void setIsTransfer(Boolean isTransfer) {
		this.isTransfer = isTransfer;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPhase(int phase) {
		this.phase = phase;
	}
	
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	
	public void setPrice(int price) {
		this.price = price;
	}
	
	public void setRemainInventory(int remainInventory) {
		this.remainInventory = remainInventory;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public void setScope(String scope) {
		this.scope = scope;
	}
	
	public void setScopeName(String scopeName) {
		this.scopeName = scopeName;
	}
	
	public void setSn(String sn) {
		this.sn = sn;
	}
	
	public void setStartAt(String startAt) {
		this.startAt = startAt;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setSumCondition(int sumCondition) {
		this.sumCondition = sumCondition;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	
	public void setUseCondition(String useCondition) {
		this.useCondition = useCondition;
	}
	
	/**
	 * Sets the flag that isUseable returns. Nothing here derives it from status, the dates or the
	 * inventory.
	 */
	public void setUseable(boolean useable) {
		this.useable = useable;
	}
	
	public void setUsedAt(String usedAt) {
		this.usedAt = usedAt;
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	
	
	
}
