/*
 * Serializable record of an order: the amount as BigDecimal, ids as boxed Integer, and times,
 * statuses and labels as strings, plus an embedded UserInfoBean. Most setters store their argument
 * unchanged, but three of them trim surrounding whitespace. Jackson leaves likein and
 * orderByClause out of JSON output. The nested bean derives a full photo URL from its stored path.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

public class GuideOrder implements Serializable {
	/**
	 * Constant version number for Java serialization; changing it makes previously serialized
	 * orders unreadable by this class.
	 */
	private static final long serialVersionUID = 4432163004405082543L;

	/**
	 * Money is a BigDecimal so decimal amounts keep their exact scale; null means no amount has
	 * been set.
	 */
	private BigDecimal amount;
	private String birthday;
	/**
	 * All dates and times, including createdAt, paymentAt and the yuyue fields, are plain strings
	 * with no parsing or format check here.
	 */
	private String createdAt;
	private String gender;
	/**
	 * Ids are boxed Integer, so an unset id is null and unboxing it would throw a
	 * NullPointerException.
	 */
	private Integer guideId;
	private Integer id;
	private String likein;
	private String mobilephone;
	private String name;
	private String orderByClause;
	private String orderno;
	private String paymentAt;
	private String paymentStatus;
	private String paymentStatusName;
	private String paymentway;
	private String paymentwayName;
	private String questionType;
	private String rateStatus;
	private String remark;
	private String serviceCategory;
	private String serviceName;
	private String source;
	private String status;
	private String statusName;
	private String timeCategory;
	private String type;
	private Integer userId;
	private UserInfoBean userInfo;
	private String yuyueDate;
	private String yuyueDatetime;
	private String yuyueTime;

	public BigDecimal getAmount() {
		return amount;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getGender() {
		return gender;
	}

	public Integer getGuideId() {
		return guideId;
	}

	public Integer getId() {
		return id;
	}

	/**
	 * Jackson treats the ignore as applying to the whole likein property, so it is left out of
	 * output and, by default, not filled from input either; Java code can still set it.
	 */
	@JsonIgnore
	public String getLikein() {
		return likein;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public String getName() {
		return name;
	}

	/**
	 * The same rule holds for orderByClause: it is reachable from Java through the accessor pair
	 * but kept out of JSON.
	 */
	@JsonIgnore
	public String getOrderByClause() {
		return orderByClause;
	}

	public String getOrderno() {
		return orderno;
	}

	public String getPaymentAt() {
		return paymentAt;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public String getPaymentStatusName() {
		return paymentStatusName;
	}

	public String getPaymentway() {
		return paymentway;
	}

	public String getPaymentwayName() {
		return paymentwayName;
	}

	public String getQuestionType() {
		return questionType;
	}

	public String getRateStatus() {
		return rateStatus;
	}

	public String getRemark() {
		return remark;
	}

	public String getServiceCategory() {
		return serviceCategory;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getSource() {
		return source;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusName() {
		return statusName;
	}

	public String getTimeCategory() {
		return timeCategory;
	}

	public String getType() {
		return type;
	}

	public Integer getUserId() {
		return userId;
	}

	public UserInfoBean getUserInfo() {
		return userInfo;
	}

	public String getYuyueDate() {
		return yuyueDate;
	}

	public String getYuyueDatetime() {
		return yuyueDatetime;
	}

	public String getYuyueTime() {
		return yuyueTime;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setGuideId(Integer guideId) {
		this.guideId = guideId;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLikein(String likein) {
		this.likein = likein;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
	}

	public void setOrderno(String orderno) {
		// Trims surrounding whitespace and passes null through: " A1 " is stored as "A1", while an
		// all-space value becomes an empty string, not null.
		this.orderno = orderno == null ? null : orderno.trim();
	}

	public void setPaymentAt(String paymentAt) {
		this.paymentAt = paymentAt;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public void setPaymentStatusName(String paymentStatusName) {
		this.paymentStatusName = paymentStatusName;
	}

	public void setPaymentway(String paymentway) {
		// Trimmed like orderno, but paymentwayName is not, so a code and its label may differ in
		// padding.
		this.paymentway = paymentway == null ? null : paymentway.trim();
	}

	public void setPaymentwayName(String paymentwayName) {
		this.paymentwayName = paymentwayName;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	public void setRateStatus(String rateStatus) {
		this.rateStatus = rateStatus;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setServiceCategory(String serviceCategory) {
		this.serviceCategory = serviceCategory;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setStatus(String status) {
		// status is trimmed too, so comparisons against it see no padding; statusName is stored
		// unchanged.
		this.status = status == null ? null : status.trim();
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public void setTimeCategory(String timeCategory) {
		this.timeCategory = timeCategory;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}

	public void setYuyueDate(String yuyueDate) {
		this.yuyueDate = yuyueDate;
	}

	public void setYuyueDatetime(String yuyueDatetime) {
		this.yuyueDatetime = yuyueDatetime;
	}

	public void setYuyueTime(String yuyueTime) {
		this.yuyueTime = yuyueTime;
	}

	/**
	 * Static accessor for the serialization constant; because it is static, it is not part of any
	 * instance's state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Unknown keys inside the user object are skipped when Jackson reads it. This also lets a
	 * coverPath key be read back without error, even though that key is produced by getCoverPath
	 * and has no setter.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class UserInfoBean implements Serializable {
		/**
		 * Birth year, month and day are separate primitive ints, so a missing part reads as 0.
		 */
		private int birthD;
		private int birthM;
		private int birthY;
		private String grade;
		private String name;
		/**
		 * Only photoM feeds getCoverPath; photoL and photoS are returned exactly as stored.
		 */
		private String photoL;
		private String photoM;
		private String photoS;
		private String remark;
		private String username;

		public int getBirthD() {
			return birthD;
		}

		public int getBirthM() {
			return birthM;
		}

		public int getBirthY() {
			return birthY;
		}

		// Relative photo paths are prefixed with the storage host
		public String getCoverPath() {
			// The http prefix check also lets https values through unchanged. The prefix is joined
			// with no separator, so a relative photoM must start with a slash: "/a/b.jpg" yields
			// the prefix followed by "/a/b.jpg". A null, empty or blank photoM is returned as is.
			if (StringUtils.isNotBlank(photoM) && !photoM.startsWith("http")) {
				return "https://oss.photos.example" + photoM;
			}
			return photoM;
		}

		public String getGrade() {
			return grade;
		}

		public String getName() {
			return name;
		}

		public String getPhotoL() {
			return photoL;
		}

		public String getPhotoM() {
			return photoM;
		}

		public String getPhotoS() {
			return photoS;
		}

		public String getRemark() {
			return remark;
		}

		public String getUsername() {
			return username;
		}

		public void setBirthD(int birthD) {
			this.birthD = birthD;
		}

		public void setBirthM(int birthM) {
			this.birthM = birthM;
		}

		public void setBirthY(int birthY) {
			this.birthY = birthY;
		}

		public void setGrade(String grade) {
			this.grade = grade;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPhotoL(String photoL) {
			this.photoL = photoL;
		}

		public void setPhotoM(String photoM) {
			this.photoM = photoM;
		}

		public void setPhotoS(String photoS) {
			this.photoS = photoS;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public void setUsername(String username) {
			this.username = username;
		}

	}
}
