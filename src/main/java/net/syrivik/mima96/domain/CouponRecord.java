/*
 * Carries one coupon record as a serializable bean that is read from and written to JSON, with
 * unknown keys ignored on read. Most accessors return their field unchanged, but a few derive
 * display values. getCover prefixes relative photo paths with a fixed host, getDurations joins the
 * activation and expiry strings, and getIdcard masks the stored number. getPrice turns null into
 * zero, and getTypeName maps a type code to a label. childrenList nests further records of the
 * same class, so records can form a tree.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 优惠券记录
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponRecord implements Serializable {
	/**
	 * Fixed stream version id. Changing it makes instances serialized before the change fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 5363750632478092139L;
	private String activatedAt;
	private Barcode barcode;
	
	private Integer channelId; // 渠道Id

	private BigDecimal chargeAmount;
	private boolean isChargeShare;
	private boolean isCharge;

	/**
	 * Child records of this same class. Serializing a record therefore also writes every nested
	 * child it holds.
	 */
	private List<CouponRecord> childrenList;

	private Integer couponId; // 优惠券Id
	private String createdAt; // 创建时间

	private String description; // 描述
	private String duration;

	private String expiredAt;// 过期时间
	/** 唯一Id */
	private Integer id;
	/** 用户身份证号 */
	public String idcard;
	private String imgurl;

	private boolean isPaid; //是否已支付
	private boolean isTransfer; //是否转交

	private String likein;

	private String newCover; //新封面

	private String orderByClause;

	private int phase;
	private String phaseName; // 期名称

	private String photo; // 封面

	private int prepaymentId;

	private Double price; // 价格，为空时按0返回

	private Integer recommendId;
	private String sn;
	private String status;

	public String statusName;

	/**
	 * 优惠券Tag
	 */
	private String tag;

	private String title;
	private String type; // 优惠券种类

	private String typeName;

	private boolean useable;

	private String usedAt;

	private Integer userId;

	public String getActivatedAt() {
		return activatedAt;
	}

	public Barcode getBarcode() {
		return barcode;
	}

	public Integer getChannelId() {
		return channelId;
	}

	public BigDecimal getChargeAmount() {
		return chargeAmount;
	}

	public List<CouponRecord> getChildrenList() {
		return childrenList;
	}

	public Integer getCouponId() {
		return couponId;
	}

	public String getCover() {
		// A photo that is non-null and contains no "http" anywhere is treated as a relative path,
		// so "/img/a.jpg" becomes the host prefix plus "/img/a.jpg". Null, or any string
		// containing "http" even in mid-path, is returned unchanged.
		if (this.getPhoto() != null && this.getPhoto().indexOf("http") == -1) {
			return "https://oss.media.example" + photo;
		}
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

	public String getDurations() {
		// Both ends must be set: activatedAt "A" and expiredAt "B" give "A - B". If either is null
		// the empty string is returned, never null.
		if (activatedAt != null && expiredAt != null) {
			return activatedAt + " - " + expiredAt;
		}
		return "";
	}

	public String getExpiredAt() {
		return expiredAt;
	}

	public Integer getId() {
		return id;
	}

	// 身份证号脱敏显示
	public String getIdcard() {
		// Only values longer than 6 characters are masked. The first 3 and last 4 characters are
		// kept with four asterisks between, so "ABCDEFGHIJ" gives "ABC****GHIJ". Null and values
		// of 6 or fewer characters come back unchanged.
		if (idcard != null && idcard.length() > 6) {
			String head = idcard.substring(0, 3);
			String tail = idcard.substring(idcard.length() - 4, idcard.length());
			return head + "****" + tail;
		}
		return idcard;
	}

	public String getImgurl() {
		return imgurl;
	}

	/**
	 * Jackson leaves this property out of JSON output. The same applies to getOrderByClause below.
	 */
	@JsonIgnore
	public String getLikein() {
		return likein;
	}
	public String getNewCover() {
		return newCover;
	}


	@JsonIgnore
	public String getOrderByClause() {
		return orderByClause;
	}

	public int getPhase() {
		return phase;
	}

	public String getPhaseName() {
		return phaseName;
	}

	public String getPhoto() {
		return photo;
	}

	public int getPrepaymentId() {
		return prepaymentId;
	}

	public Double getPrice() {
		// The stored value is unboxed to double, so a null field reads back as 0.0 in a Double
		// rather than as null.
		return price == null ? 0 : price;
	}

	public Integer getRecommendId() {
		return recommendId;
	}

	public String getSn() {
		return sn;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusName() {
		return statusName;
	}

	public String getTag() {
		return tag;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getTypeName() {
		// Only type "1" has a label; every other code, including null, yields null. The typeName
		// field is not read here, so the serialized typeName always comes from this mapping.
		if ("1".equals(type)) {
			return "和谐宝典";
		}
		return null;
	}

	public String getUsedAt() {
		return usedAt;
	}

	public Integer getUserId() {
		return userId;
	}

	public boolean isChargeShare() {
		return isChargeShare;
	}

	public boolean isIsCharge() {
		return isCharge;
	}

	public boolean isIsPaid() {
		return isPaid;
	}

	public boolean isIsTransfer() {
		return isTransfer;
	}

	public boolean isUseable() {
		return useable;
	}

	public void setActivatedAt(String activatedAt) {
		this.activatedAt = activatedAt;
	}

	public void setBarcode(Barcode barcode) {
		this.barcode = barcode;
	}

	public void setChannelId(Integer channelId) {
		this.channelId = channelId;
	}

	public void setCharge(boolean isCharge) {
		this.isCharge = isCharge;
	}

	public void setChargeAmount(BigDecimal chargeAmount) {
		this.chargeAmount = chargeAmount;
	}

	public void setChargeShare(boolean isChargeShare) {
		this.isChargeShare = isChargeShare;
	}

	public void setChildrenList(List<CouponRecord> childrenList) {
		this.childrenList = childrenList;
	}

	public void setCouponId(Integer couponId) {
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

	public void setExpiredAt(String expiredAt) {
		this.expiredAt = expiredAt;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setIsPaid(boolean isPaid) {
		this.isPaid = isPaid;
	}

	public void setIsTransfer(boolean isTransfer) {
		this.isTransfer = isTransfer;
	}

	public void setLikein(String likein) {
		this.likein = likein;
	}
	public void setNewCover(String newCover) {
		this.newCover = newCover;
	}


	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public void setPhaseName(String phaseName) {
		this.phaseName = phaseName;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setPrepaymentId(int prepaymentId) {
		this.prepaymentId = prepaymentId;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setRecommendId(Integer recommendId) {
		this.recommendId = recommendId;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUseable(boolean useable) {
		this.useable = useable;
	}

	public void setUsedAt(String usedAt) {
		this.usedAt = usedAt;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	/**
	 * Static accessor for the serialization constant, so Jackson does not treat it as an instance
	 * property.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
