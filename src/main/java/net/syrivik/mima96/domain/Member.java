/*
 * Holds one user account's profile as a plain bean that is filled from and written to JSON, with
 * read-only views computed on demand from the stored fields. The birthday string is split on '-'
 * into year, month and day. Those parts feed the formatted birthday, the solar day, month and year
 * getters, and the numerology values built with BirthNumerology. Relative image paths in photo and
 * photoM become absolute URLs at read time by prepending a fixed host, unless they already start
 * with "http". equals and hashCode rest only on id, so two instances with the same id match
 * whatever their other fields hold.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import app.util.BirthNumerology;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * Unknown JSON keys are skipped during deserialization rather than raising an error, so input may
 * carry keys that have no matching setter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Member implements Serializable {
	/**
	 * Java serialization checks this value, so changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String accountType;//账户类型
	private String activate;
	private String activatedAt;//激活时间
	private String address;//地址
	private String androidDeviceId;//Android设备唯一标示
	private String birthday;//生日
	private String birthdayLunar;//农历生日
	private String city;//市id
	private String companyname;//公司
	private Integer county;//县、区id
	private String countyName;// 区或县名
	private String email;//邮箱
	private String endDate;//到期日
	private String fax;//传真
	private String gender;//性别
	private String grade;
	private Integer id;//用户id
	private String idcard;//身份证
	private String industry;//行业
	private Integer industryExt;//行业扩展字段
	private String industryExtName;// 行业扩展字段名称
	private String industryName;// 行业名称
	private String iosDeviceId;//IOS设备唯一标示
	private Boolean isCertification;//是否认证
	private Boolean isLogin;// 是否登录
	private Boolean isLunar;//是否农历
	/**
	 * Starts as false rather than null, so the getter returns false until something stores another
	 * value; the setter still accepts null.
	 */
	private Boolean isMobileValidation = false;//是否验证了手机
	/**
	 * A primitive, so it defaults to false and can never be null, unlike the Boolean flags around
	 * it.
	 */
	private boolean isSubcompanyDeputy;
	private Boolean isVip;//是否为会员
	private Boolean isWxBind;// 是否绑定了微信
	private String levelId;//等级
	private String levelName;//等级名称
	private String mobilephone;//手机
	private String msn;//即时通讯
	private String name;//真实名称
	private String nickname;//昵称
	private String password;//密码
	private String photo;//头像
	private String photoL;//头像-大
	private String photoM;//头像-中
	private String photoS;//头像-小
	private String position;//职位
	private Integer province;//省id
	private String qq;
	private String region;//地区
	private String telephone;
	private String traineeIdcard;//学员身份证
	private String unionid;// 微信开放平台统一标识
	private String username;//账号
	private String weibo;
	private String weixin;
	private String wxnickname;//微信昵称
	private String zipcode;

	@Override
	public boolean equals(Object obj) {
		// Compares the ids as strings via String.valueOf, so two members that both have a null id
		// compare equal, because each renders as "null". This matches hashCode, which maps a null
		// id to 0.
		if (obj instanceof Member) {
			return String.valueOf(((Member) obj).getId()).equals(
					String.valueOf(this.getId()));
		}
		// For any argument that is not a Member, this falls back to Object identity, which can't
		// match because such an argument is never this object.
		return super.equals(obj);
	}

	public String getAccountType() {
		return accountType;
	}

	public String getActivate() {
		return activate;
	}

	public String getActivatedAt() {
		return activatedAt;
	}

	public String getAddress() {
		return address;
	}

	public String getAndroidDeviceId() {
		return androidDeviceId;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getBirthdayLunar() {
		return birthdayLunar;
	}

	@JsonIgnore
	public String getBirthdayName() {
		// Stays empty unless the birthday has exactly three '-' parts, so a null or malformed
		// birthday yields "" rather than null.
		String birthdayName = "";
		// String.split drops trailing empty parts, so "1990-05-" gives two parts and is rejected.
		// "1990-05-12" becomes "1990年05月12日", with any zero padding kept as written.
		if (getBirthday() != null && getBirthday().split("-").length == 3) {
			birthdayName += getBirthday().split("-")[0] + "年";
			birthdayName += getBirthday().split("-")[1] + "月";
			birthdayName += getBirthday().split("-")[2] + "日";
		}

		return birthdayName;
	}

	public String getCity() {
		return city;
	}

	public String getCompanyname() {
		return companyname;
	}

	@JsonIgnore
	public BirthNumerology getComputationalFormula() {
		// The parts are reordered day, month, year, so "1990-05-12" becomes "12051990". Any failure,
		// such as a birthday with fewer than three '-' parts, yields null.
		if (birthday != null) {
			try {
				// Unpadded parts shorten the key: "1990-5-12" yields "1251990", so BirthNumerology
				// receives exactly the digits the stored string has.
				String boy = birthday.split("-")[2] + birthday.split("-")[1]
						+ birthday.split("-")[0];
				return new BirthNumerology(boy);
			} catch (Exception e) {
			}
		}
		return null;
	}

	public Integer getCounty() {
		return county;
	}

	public String getCountyName() {
		return countyName;
	}

	/**
	 * Derived from the medium photo rather than from photo, and kept out of JSON so it isn't
	 * emitted as a separate property.
	 */
	@JsonIgnore
	public String getCoverPath() {
		String coverPath = photoM;
		// Blank or null values are returned unchanged, and values already starting with "http"
		// aren't prefixed again, so applying this to its own output adds nothing.
		if (StringUtils.isNotBlank(photoM) && !photoM.startsWith("http")) {
			coverPath = "https://oss.example" + photoM;
		}
		return coverPath;
	}

	public String getEmail() {
		return email;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getFax() {
		return fax;
	}

	public String getGender() {
		return gender;
	}

	public String getGrade() {
		return grade;
	}

	public Integer getId() {
		return id;
	}

	public String getIdcard() {
		return idcard;
	}

	public String getIndustry() {
		return industry;
	}

	public Integer getIndustryExt() {
		return industryExt;
	}

	public String getIndustryExtName() {
		return industryExtName;
	}

	public String getIndustryName() {
		return industryName;
	}

	public String getIosDeviceId() {
		return iosDeviceId;
	}

	public Boolean getIsCertification() {
		return isCertification;
	}

	public Boolean getIsLogin() {
		// A null flag reads as false, so callers never get null here even though the field may
		// hold it.
		return isLogin == null ? false : isLogin;
	}

	public Boolean getIsLunar() {
		return isLunar;
	}

	public Boolean getIsMobileValidation() {
		return isMobileValidation;
	}

	public boolean getIsSubcompanyDeputy() {
		return isSubcompanyDeputy;
	}

	public Boolean getIsVip() {
		return isVip;
	}

	public Boolean getIsWxBind() {
		return isWxBind;
	}

	public String getLevelId() {
		return levelId;
	}

	public String getLevelName() {
		return levelName;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public String getMsn() {
		return msn;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}
	/**
	 * 得到当前阳历日期的号码
	 * 
	 * @param solarCalendar
	 *            当前阳历日期
	 * @return 当前阳历日期的数字简称
	 */
	@JsonIgnore
	public String getNumber(Date solarCalendar) {
		// The birthday only gates the call. With a three-part birthday, the core number comes from
		// the passed date; otherwise "?" is returned without looking at that date.
		if (getBirthday() != null && getBirthday().split("-").length == 3) {
			return new BirthNumerology(solarCalendar).getCoreNumber();
		}
		return "?";
	}
	/**
	 * 得到根据阳历生日计算的号码
	 * 
	 * @return 阳历生日的数字简称
	 */
	@JsonIgnore
	public String getNumberText() {
		// Uses the same day-month-year concatenation as getComputationalFormula. Any exception,
		// such as an index out of bounds for a birthday with fewer than three parts, is swallowed
		// and "" is returned; a null birthday also yields "".
		if (birthday != null) {
			try {
				String day = birthday.split("-")[2];
				String month = birthday.split("-")[1];
				String year = birthday.split("-")[0];
				return new BirthNumerology(day + month + year).getCoreNumber();
			} catch (Exception e) {
			}
		}

		return "";
	}

	public String getPassword() {
		return password;
	}

	public String getPhoto() {
		// Unlike photoL and photoS, photo is returned as an absolute URL: a relative value gets
		// the fixed host prefix, while blank values and those starting with "http" come back as
		// stored. Because this getter is not ignored, JSON output carries the prefixed form, and
		// reading it back through setPhoto stores a value that won't be prefixed twice.
		String photoUrl = this.photo;
		if (StringUtils.isNotBlank(this.photo) && !this.photo.startsWith("http")) {
			photoUrl = "https://oss.example" + this.photo;
		}
		return photoUrl;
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

	public String getPosition() {
		return position;
	}

	public Integer getProvince() {
		return province;
	}

	public String getQq() {
		return qq;
	}

	public String getRegion() {
		return region;
	}

	/**
	 * Parses the third part as an int and returns null for a missing or malformed birthday. A
	 * non-numeric part such as "1990-05-1x" throws NumberFormatException, since nothing here
	 * catches it.
	 */
	@JsonIgnore
	public Integer getSolarDay() {
		if (getBirthday() != null && getBirthday().split("-").length == 3) {
			return Integer.parseInt(getBirthday().split("-")[2]);
		}

		return null;
	}

	@JsonIgnore
	public Integer getSolarMonth() {
		// Same gate and parse as getSolarDay, but reads the second part, so "1990-05-12" gives 5.
		if (getBirthday() != null && getBirthday().split("-").length == 3) {
			return Integer.parseInt(getBirthday().split("-")[1]);
		}

		return null;
	}

	@JsonIgnore
	public Integer getSolarYear() {
		// Reads the first part, so "1990-05-12" gives 1990; a non-numeric year throws as in
		// getSolarDay.
		if (getBirthday() != null && getBirthday().split("-").length == 3) {
			return Integer.parseInt(getBirthday().split("-")[0]);
		}
		return null;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getTraineeIdcard() {
		return traineeIdcard;
	}

	public String getUnionid() {
		return unionid;
	}

	public String getUsername() {
		return username;
	}

	public String getWeibo() {
		return weibo;
	}

	public String getWeixin() {
		return weixin;
	}

	public String getWxnickname() {
		return wxnickname;
	}

	public String getZipcode() {
		return zipcode;
	}

	@Override
	public int hashCode() {
		// Uses only id, consistent with equals; a null id hashes to 31 * 1 + 0 = 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setActivate(String activate) {
		this.activate = activate;
	}

	public void setActivatedAt(String activatedAt) {
		this.activatedAt = activatedAt;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAndroidDeviceId(String androidDeviceId) {
		this.androidDeviceId = androidDeviceId;
	}

	/**
	 * No validation happens here. Every derived birthday getter expects year, month and day joined
	 * by '-' in that order, and each checks the shape itself on every call.
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setBirthdayLunar(String birthdayLunar) {
		this.birthdayLunar = birthdayLunar;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public void setCounty(Integer county) {
		this.county = county;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public void setIndustryExt(Integer industryExt) {
		this.industryExt = industryExt;
	}

	public void setIndustryExtName(String industryExtName) {
		this.industryExtName = industryExtName;
	}

	public void setIndustryName(String industryName) {
		this.industryName = industryName;
	}

	public void setIosDeviceId(String iosDeviceId) {
		this.iosDeviceId = iosDeviceId;
	}

	public void setIsCertification(Boolean isCertification) {
		this.isCertification = isCertification;
	}

	public void setIsLogin(Boolean isLogin) {
		this.isLogin = isLogin;
	}

	public void setIsLunar(Boolean isLunar) {
		this.isLunar = isLunar;
	}

	public void setIsMobileValidation(Boolean isMobileValidation) {
		this.isMobileValidation = isMobileValidation;
	}

	public void setIsSubcompanyDeputy(boolean isSubcompanyDeputy) {
		this.isSubcompanyDeputy = isSubcompanyDeputy;
	}

	public void setIsVip(Boolean isVip) {
		this.isVip = isVip;
	}

	public void setIsWxBind(Boolean isWxBind) {
		this.isWxBind = isWxBind;
	}

	public void setLevelId(String levelId) {
		this.levelId = levelId;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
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

	public void setPosition(String position) {
		this.position = position;
	}

	public void setProvince(Integer province) {
		this.province = province;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setTraineeIdcard(String traineeIdcard) {
		this.traineeIdcard = traineeIdcard;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public void setWxnickname(String wxnickname) {
		this.wxnickname = wxnickname;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

}
