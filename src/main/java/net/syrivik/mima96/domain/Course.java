/*
 * Describes one course or activity as a serializable bean. It is read from JSON with unknown keys
 * ignored and partly mapped to a database table through ORMLite. Only the fields marked
 * @DatabaseField are columns, with id as the primary key. equals and hashCode both depend only on
 * id, so hashed sets and maps treat courses with the same id as one entry. getCoverPath prefixes
 * relative cover paths with a fixed host, and getVolunteerEnroll defaults blank input; the other
 * accessors are plain.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Course implements Serializable {
	/**
	 * Fixed at 1. Serialized courses stay readable only while this value is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String address;

	/**
	 * ORMLite persists marked fields as table columns. Unmarked fields, such as address above,
	 * live only in memory and in JSON.
	 */
	@DatabaseField
	private Integer amount;

	private Integer amountGohome;

	private Integer amountReview;

	private String cityName;

	private String cityNameSimp;

	@DatabaseField
	private String content;

	@DatabaseField
	private String cover;

	private String currency;

	private String dateBetween;

	private String enddate;

	private Boolean enrollStatus;

	private String enrollmentAddress;

	private String enrollmentEnddate;

	private BigDecimal fee;

	private BigDecimal feeGohome;

	private BigDecimal feeReview;

	private int hits;

	/**
	 * Primary key column for ORMLite. equals and hashCode also use it, so changing the id of an
	 * object held in a hashed collection changes its identity there.
	 */
	@DatabaseField(id = true)
	private Integer id;

	private Boolean isFirstDay;

	// 活动是否开启回头客
	private Boolean isGohome;

	private Boolean isOrder;

	private Boolean isReview;

	private Boolean isVolunteer;

	private String is_webcast;

	@DatabaseField
	private String keyword;

	@DatabaseField
	private String newCover;

	@DatabaseField
	private String num;

	/**
	 * Stored here as a String column, unlike the int phase in CouponRecord.
	 */
	@DatabaseField
	private String phase;

	private String placeName;

	/**
	 * 省
	 */
	private String provice;

	private String startdate;

	@DatabaseField
	private String subTitle;

	/**
	 * 老师
	 */
	@DatabaseField
	private String teacher;

	private String teacherName;

	@DatabaseField
	private String title;

	@DatabaseField
	private String type;

	// 是否志愿，为空时按"0"返回
	private String volunteerEnroll;

	@DatabaseField
	private Boolean volunteering;

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Course) {
			// Ids are compared as strings via String.valueOf. Two courses with null ids both
			// become "null" and are equal. Ids of 5 match even when held in separate Integer
			// objects.
			return String.valueOf(((Course) obj).getId()).equals(String.valueOf(this.getId()));
		}
		// Any non-Course argument, including null, reaches Object.equals and compares unequal.
		return super.equals(obj);

	}

	public String getAddress() {
		return address;
	}

	public Integer getAmount() {
		return amount;
	}

	public Integer getAmountGohome() {
		return amountGohome;
	}

	public Integer getAmountReview() {
		return amountReview;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityNameSimp() {
		return cityNameSimp;
	}

	public String getContent() {
		return content;
	}

	public String getCover() {
		return cover;
	}

	@JsonIgnore
	public String getCoverPath() {
		if (this.getCover() != null && this.getCover().indexOf("http") == -1) {
			return "https://oss.media.example" + cover;
		}
		return cover;
	}

	public String getCurrency() {
		return currency;
	}

	public String getDateBetween() {
		return dateBetween;
	}

	public String getEnddate() {
		return enddate;
	}

	public Boolean getEnrollStatus() {
		return enrollStatus;
	}

	public String getEnrollmentAddress() {
		return enrollmentAddress;
	}

	public String getEnrollmentEnddate() {
		return enrollmentEnddate;
	}

	public BigDecimal getFee() {
		return fee;
	}

	public BigDecimal getFeeGohome() {
		return feeGohome;
	}

	public BigDecimal getFeeReview() {
		return feeReview;
	}

	public int getHits() {
		return hits;
	}

	public Integer getId() {
		return id;
	}

	public Boolean getIsFirstDay() {
		return isFirstDay;
	}

	public Boolean getIsGohome() {
		return isGohome;
	}

	public Boolean getIsOrder() {
		return isOrder;
	}

	public Boolean getIsReview() {
		return isReview;
	}

	public Boolean getIsVolunteer() {
		return isVolunteer;
	}

	public String getIs_webcast() {
		return is_webcast;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getNewCover() {
		return newCover;
	}

	public String getNum() {
		return num;
	}

	public String getPhase() {
		return phase;
	}

	public String getPlaceName() {
		return placeName;
	}

	public String getProvice() {
		return provice;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getTeacher() {
		return teacher;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getVolunteerEnroll() {
		// StringUtils.isBlank treats null, "" and whitespace-only strings such as "  " alike, so
		// all of them read back as "0". Any other value, such as "1", is returned as stored.
		if (StringUtils.isBlank(volunteerEnroll)) {
			return "0";
		}
		return volunteerEnroll;
	}

	public Boolean getVolunteering() {
		return volunteering;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Mixes in only id, which matches equals. Id 5 gives 31 * 1 + 5 = 36 and a null id gives
		// 31, so two courses that are equal by id share a hash code.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public void setAmountGohome(Integer amountGohome) {
		this.amountGohome = amountGohome;
	}

	public void setAmountReview(Integer amountReview) {
		this.amountReview = amountReview;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCityNameSimp(String cityNameSimp) {
		this.cityNameSimp = cityNameSimp;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDateBetween(String dateBetween) {
		this.dateBetween = dateBetween;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public void setEnrollStatus(Boolean enrollStatus) {
		this.enrollStatus = enrollStatus;
	}

	public void setEnrollmentAddress(String enrollmentAddress) {
		this.enrollmentAddress = enrollmentAddress;
	}

	public void setEnrollmentEnddate(String enrollmentEnddate) {
		this.enrollmentEnddate = enrollmentEnddate;
	}

	public void setFee(BigDecimal fee) {
		this.fee = fee;
	}

	public void setFeeGohome(BigDecimal feeGohome) {
		this.feeGohome = feeGohome;
	}

	public void setFeeReview(BigDecimal feeReview) {
		this.feeReview = feeReview;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setIsFirstDay(Boolean isFirstDay) {
		this.isFirstDay = isFirstDay;
	}

	public void setIsGohome(Boolean isGohome) {
		this.isGohome = isGohome;
	}

	public void setIsOrder(Boolean isOrder) {
		this.isOrder = isOrder;
	}

	public void setIsReview(Boolean isReview) {
		this.isReview = isReview;
	}

	public void setIsVolunteer(Boolean isVolunteer) {
		this.isVolunteer = isVolunteer;
	}

	public void setIs_webcast(String is_webcast) {
		this.is_webcast = is_webcast;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setNewCover(String newCover) {
		this.newCover = newCover;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setPhase(String phase) {
		this.phase = phase;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public void setProvice(String provice) {
		this.provice = provice;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVolunteerEnroll(String volunteerEnroll) {
		this.volunteerEnroll = volunteerEnroll;
	}

	public void setVolunteering(Boolean volunteering) {
		this.volunteering = volunteering;
	}

}
