/*
 * Holds one guide record as Jackson decodes it from JSON, with nested beans for its counters, its
 * user profile, its service list and its ratings. Each class here ignores unknown JSON keys, so
 * extra fields from the server are dropped instead of failing the read, and keys that are missing
 * leave fields at null, 0 or false. Apart from the plain accessors, only getCoverPath and the
 * outer UserInfoBean.getPhoto_m compute anything: both turn a relative image path into an absolute
 * URL by putting a fixed host in front. Each type shown implements Serializable, which Java
 * serialization needs from every nested bean an instance holds.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**  
* @Title: GuidesNew.java
* @Package net.syrivik.mima96.domain
* @Description: 顾问的实体
*/
@JsonIgnoreProperties(ignoreUnknown = true)
public class GuidesNew implements Serializable {
	
	/**
	 * Fixed at 1, so serialized forms stay compatible across builds while the fields stay the
	 * same. The nested classes declare none, so the runtime computes one for each from its class
	 * structure, and it changes when that structure changes.
	 */
	private static final long serialVersionUID = 1L;

	private String brief;
	private int channelId;
	private String companyName;
	/**
	 * Nested counters object. It stays null when the JSON has no such key, so callers must check
	 * it before reading its numbers.
	 */
	private CounterBean counter;
	private String createdAt;
	private String gender;
	private String goodAt;
	private int hits;
	private String honor;
	private int id;
	private String introduction;
	private String introductionSimple;
	/**
	 * The accessors are isIsLms and setIsLms, so Jackson strips the is prefix and maps this flag
	 * to the JSON key isLms. The same holds for isMzy and isTeacher. Renaming those accessors
	 * would change the keys that are read and written.
	 */
	private boolean isLms;
	private boolean isMzy;
	private boolean isTeacher;
	private int likedCount;
	/**
	 * Its elements are GuideService, a type separate from the ServiceListBean used by
	 * service_list. Both lists stay null when their key is absent.
	 */
	private List<GuideService> list;
	private String lmsGrade;
	private String lmsGradeName;
	private String mzyGrade;
	private String mzyGradeName;
	private String name;
	private String num;
	private int orderby;
	private int personCount;
	private String photo;
	private String photoGray;
	/**
	 * The underscores are kept because Jackson takes the JSON key from the accessor name:
	 * getRate_list and setRate_list bind the key rate_list, and likewise service_list. Renaming
	 * these methods changes the keys.
	 */
	private List<RateListBean> rate_list;
	private List<ServiceListBean> service_list;
	private int subcompanyId;
	private String type;
	private int userId;
	/**
	 * This is the outer UserInfoBean, whose getPhoto_m adds the host prefix. It is not the class
	 * of the same name nested in RateListBean.
	 */
	private UserInfoBean userInfo;
	
	public String getBrief() {
		return brief;
	}
	
	public int getChannelId() {
		return channelId;
	}
	
	public String getCompanyName() {
		return companyName;
	}
	
	public CounterBean getCounter() {
		return counter;
	}
	
	/**
	 * Marked ignored so Jackson never writes this derived value out and never looks for a
	 * coverPath key on input.
	 */
	@JsonIgnore
	public String getCoverPath() {
		// A blank value is null, empty or whitespace only. It skips the prefixing and comes back
		// unchanged, so null stays null.
		if(org.apache.commons.lang.StringUtils.isNotBlank(photo)){
			if(!photo.startsWith("http")){
				return "https://oss.mimaku.cn" + photo;
			}
		}
		return photo;
	}
	
	public String getCreatedAt() {
		return createdAt;
	}
	
	public String getGender() {
		return gender;
	}
	
	public String getGoodAt() {
		return goodAt;
	}
	
	public int getHits() {
		return hits;
	}
	
	public String getHonor() {
		return honor;
	}
	
	public int getId() {
		return id;
	}
	
	public String getIntroduction() {
		return introduction;
	}
	
	public String getIntroductionSimple() {
		return introductionSimple;
	}
	
	public int getLikedCount() {
		return likedCount;
	}
	
	public List<GuideService> getList() {
		return list;
	}
	
	public String getLmsGrade() {
		return lmsGrade;
	}
	
	public String getLmsGradeName() {
		return lmsGradeName;
	}
	
	public String getMzyGrade() {
		return mzyGrade;
	}
	
	public String getMzyGradeName() {
		return mzyGradeName;
	}
	
	public String getName() {
		return name;
	}
	
	public String getNum() {
		return num;
	}
	
	public int getOrderby() {
		return orderby;
	}
	
	public int getPersonCount() {
		return personCount;
	}
	
	public String getPhoto() {
		return photo;
	}
	
	public String getPhotoGray() {
		return photoGray;
	}
	
	public List<RateListBean> getRate_list() {
		return rate_list;
	}
	
	public List<ServiceListBean> getService_list() {
		return service_list;
	}
	
	public int getSubcompanyId() {
		return subcompanyId;
	}
	
	public String getType() {
		return type;
	}
	
	public int getUserId() {
		return userId;
	}
	
	public UserInfoBean getUserInfo() {
		return userInfo;
	}
	
	public boolean isIsLms() {
		return isLms;
	}
	
	public boolean isIsMzy() {
		return isMzy;
	}
	
	public boolean isIsTeacher() {
		return isTeacher;
	}
	
	public void setBrief(String brief) {
		this.brief = brief;
	}
	
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	
	public void setCounter(CounterBean counter) {
		this.counter = counter;
	}
	
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public void setGoodAt(String goodAt) {
		this.goodAt = goodAt;
	}
	
	public void setHits(int hits) {
		this.hits = hits;
	}
	
	public void setHonor(String honor) {
		this.honor = honor;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	
	public void setIntroductionSimple(String introductionSimple) {
		this.introductionSimple = introductionSimple;
	}
	
	public void setIsLms(boolean isLms) {
		this.isLms = isLms;
	}
	
	public void setIsMzy(boolean isMzy) {
		this.isMzy = isMzy;
	}
	
	public void setIsTeacher(boolean isTeacher) {
		this.isTeacher = isTeacher;
	}
	
	public void setLikedCount(int likedCount) {
		this.likedCount = likedCount;
	}
	
	public void setList(List<GuideService> list) {
		this.list = list;
	}
	
	public void setLmsGrade(String lmsGrade) {
		this.lmsGrade = lmsGrade;
	}
	
	public void setLmsGradeName(String lmsGradeName) {
		this.lmsGradeName = lmsGradeName;
	}
	
	public void setMzyGrade(String mzyGrade) {
		this.mzyGrade = mzyGrade;
	}
	
	public void setMzyGradeName(String mzyGradeName) {
		this.mzyGradeName = mzyGradeName;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setNum(String num) {
		this.num = num;
	}
	
	public void setOrderby(int orderby) {
		this.orderby = orderby;
	}
	
	public void setPersonCount(int personCount) {
		this.personCount = personCount;
	}
	
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	
	public void setPhotoGray(String photoGray) {
		this.photoGray = photoGray;
	}
	
	public void setRate_list(List<RateListBean> rate_list) {
		this.rate_list = rate_list;
	}
	
	public void setService_list(List<ServiceListBean> service_list) {
		this.service_list = service_list;
	}
	
	public void setSubcompanyId(int subcompanyId) {
		this.subcompanyId = subcompanyId;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}


	/**
	 * Four numeric counters of the guide. Each primitive stays 0 when its key is missing, and
	 * rate_percent is the only fractional one.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class CounterBean implements Serializable {

		private int good_ratenum;
		private double rate_percent;
		private int ratenum;
		private int zixunnum;

		public int getGood_ratenum() {
			return good_ratenum;
		}

		public double getRate_percent() {
			return rate_percent;
		}

		public int getRatenum() {
			return ratenum;
		}

		public int getZixunnum() {
			return zixunnum;
		}

		public void setGood_ratenum(int good_ratenum) {
			this.good_ratenum = good_ratenum;
		}

		public void setRate_percent(double rate_percent) {
			this.rate_percent = rate_percent;
		}

		public void setRatenum(int ratenum) {
			this.ratenum = ratenum;
		}

		public void setZixunnum(int zixunnum) {
			this.zixunnum = zixunnum;
		}
	}

	/**
	 * Profile bean used by GuidesNew.userInfo. Its only derived getter is getPhoto_m; photo_l and
	 * photo_s are returned exactly as stored.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class UserInfoBean implements Serializable {

		/**
		 * The birth date is stored as three separate ints. Each is 0 when its key is missing,
		 * which looks the same as an explicit 0.
		 */
		private int birth_d;
		private int birth_m;
		private int birth_y;
		private String grade;
		private String name;
		private String photo_l;
		private String photo_m;
		private String photo_s;
		private String remark;
		private String username;

		public int getBirth_d() {
			return birth_d;
		}

		public int getBirth_m() {
			return birth_m;
		}

		public int getBirth_y() {
			return birth_y;
		}

		public String getGrade() {
			return grade;
		}

		public String getName() {
			return name;
		}

		public String getPhoto_l() {
			return photo_l;
		}

		// relative paths are prefixed with the image host
		public String getPhoto_m() {
			// Unlike getCoverPath, this is a substring test, so a value containing "http" anywhere
			// is left alone. A value of null or only whitespace also passes through unchanged.
			if(StringUtils.isNotBlank(photo_m) && photo_m.indexOf("http")==-1){
				return "https://oss.mimaku.cn" + photo_m;
			}
			return photo_m;
		}

		public String getPhoto_s() {
			return photo_s;
		}

		public String getRemark() {
			return remark;
		}

		public String getUsername() {
			return username;
		}

		public void setBirth_d(int birth_d) {
			this.birth_d = birth_d;
		}

		public void setBirth_m(int birth_m) {
			this.birth_m = birth_m;
		}

		public void setBirth_y(int birth_y) {
			this.birth_y = birth_y;
		}

		public void setGrade(String grade) {
			this.grade = grade;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPhoto_l(String photo_l) {
			this.photo_l = photo_l;
		}

		public void setPhoto_m(String photo_m) {
			this.photo_m = photo_m;
		}

		public void setPhoto_s(String photo_s) {
			this.photo_s = photo_s;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public void setUsername(String username) {
			this.username = username;
		}
	}

	/**
	 * One service entry. categoryId and price are kept as text, while orginPrice is a double.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ServiceListBean implements Serializable {

		private String categoryId;
		private String name;
		/**
		 * This field is numeric, but price holds the raw JSON text, so price must be parsed before
		 * any arithmetic with orginPrice.
		 */
		private double orginPrice;
		private String price;

		public String getCategoryId() {
			return categoryId;
		}

		public String getName() {
			return name;
		}

		public double getOrginPrice() {
			return orginPrice;
		}

		public String getPrice() {
			return price;
		}

		public void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setOrginPrice(double orginPrice) {
			this.orginPrice = orginPrice;
		}

		public void setPrice(String price) {
			this.price = price;
		}
	}

	/**
	 * One rating on the guide. Its userInfo field resolves to the UserInfoBean nested inside this
	 * class, because a member type shadows the outer class of the same name.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RateListBean implements Serializable {

		private String createdAt;
		private int guideId;
		private int id;
		/**
		 * This flag is kept as a String rather than a boolean, so callers compare it as text.
		 */
		private String ishide;
		private String name;
		private int orderId;
		private int ratingStar;
		private String ratingTags;
		private String ratingText;
		private String type;
		private int userId;
		/**
		 * This is RateListBean.UserInfoBean, not GuidesNew.UserInfoBean. Jackson therefore builds
		 * the nested class here, and its photo getters add no host prefix.
		 */
		private UserInfoBean userInfo;

		public String getCreatedAt() {
			return createdAt;
		}

		public int getGuideId() {
			return guideId;
		}

		public int getId() {
			return id;
		}

		public String getIshide() {
			return ishide;
		}

		public String getName() {
			return name;
		}

		public int getOrderId() {
			return orderId;
		}

		public int getRatingStar() {
			return ratingStar;
		}

		public String getRatingTags() {
			return ratingTags;
		}

		public String getRatingText() {
			return ratingText;
		}

		public String getType() {
			return type;
		}

		public int getUserId() {
			return userId;
		}

		public UserInfoBean getUserInfo() {
			return userInfo;
		}

		public void setCreatedAt(String createdAt) {
			this.createdAt = createdAt;
		}

		public void setGuideId(int guideId) {
			this.guideId = guideId;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setIshide(String ishide) {
			this.ishide = ishide;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setOrderId(int orderId) {
			this.orderId = orderId;
		}

		public void setRatingStar(int ratingStar) {
			this.ratingStar = ratingStar;
		}

		public void setRatingTags(String ratingTags) {
			this.ratingTags = ratingTags;
		}

		public void setRatingText(String ratingText) {
			this.ratingText = ratingText;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setUserId(int userId) {
			this.userId = userId;
		}

		public void setUserInfo(UserInfoBean userInfo) {
			this.userInfo = userInfo;
		}

		/**
		 * It has the same fields as the outer UserInfoBean but only plain accessors. Any image URL
		 * built from a rating author's photo needs its prefix added elsewhere.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class UserInfoBean implements Serializable {

			private int birth_d;
			private int birth_m;
			private int birth_y;
			private String grade;
			private String name;
			private String photo_l;
			private String photo_m;
			private String photo_s;
			private String remark;
			private String username;

			public int getBirth_d() {
				return birth_d;
			}

			public int getBirth_m() {
				return birth_m;
			}

			public int getBirth_y() {
				return birth_y;
			}

			public String getGrade() {
				return grade;
			}

			public String getName() {
				return name;
			}

			public String getPhoto_l() {
				return photo_l;
			}

			/**
			 * Returns the stored value without the host prefix that the outer class's getPhoto_m
			 * adds.
			 */
			public String getPhoto_m() {
				return photo_m;
			}

			public String getPhoto_s() {
				return photo_s;
			}

			public String getRemark() {
				return remark;
			}

			public String getUsername() {
				return username;
			}

			public void setBirth_d(int birth_d) {
				this.birth_d = birth_d;
			}

			public void setBirth_m(int birth_m) {
				this.birth_m = birth_m;
			}

			public void setBirth_y(int birth_y) {
				this.birth_y = birth_y;
			}

			public void setGrade(String grade) {
				this.grade = grade;
			}

			public void setName(String name) {
				this.name = name;
			}

			public void setPhoto_l(String photo_l) {
				this.photo_l = photo_l;
			}

			public void setPhoto_m(String photo_m) {
				this.photo_m = photo_m;
			}

			public void setPhoto_s(String photo_s) {
				this.photo_s = photo_s;
			}

			public void setRemark(String remark) {
				this.remark = remark;
			}

			public void setUsername(String username) {
				this.username = username;
			}
		}
	}


}
