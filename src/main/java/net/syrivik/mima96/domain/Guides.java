/*
 * Maps a JSON response about one guide onto a tree of Jackson beans: the root holds a numeric
 * code, one GuideBean and a list of HourListBean days. GuideBean nests a counter block, the
 * guide's user info, a list of ratings and a list of services; each rating has its own nested user
 * info type, and each day holds hour slots. Every class skips unknown JSON properties, so extra
 * payload fields do not fail binding, and absent fields stay at Java defaults (null, 0, false).
 * Apart from two photo getters that turn relative paths into absolute ones, every accessor only
 * stores and returns its field.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Root of the bound response; Jackson fills it through the no-argument constructor and the setters
 * below, and writes it back out through the getters.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Guides implements Serializable {

    /**
     * Only this outer class pins its serialization id; the nested classes implement Serializable
     * without one, so Java serialization computes theirs from each class's shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Kept as the raw number from the payload; nothing in these beans interprets it, and it reads
     * 0 when the property is absent.
     */
    private int code;
    private GuideBean guide;
    /**
     * The JSON property name is taken from the accessor names getHour_list/setHour_list, so it
     * must stay "hour_list" in the payload; the list is null when that property is missing.
     */
    private List<HourListBean> hour_list;

    public int getCode() {
        return code;
    }

    public GuideBean getGuide() {
        return guide;
    }

    public List<HourListBean> getHour_list() {
        return hour_list;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setGuide(GuideBean guide) {
        this.guide = guide;
    }

    public void setHour_list(List<HourListBean> hour_list) {
        this.hour_list = hour_list;
    }

    /**
     * The guide itself. Apart from getPhoto, every getter returns the stored value unchanged, and
     * every nested list or object is null when absent from the JSON.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GuideBean implements Serializable {

        private int channelId;
        private CounterBean counter;
        /**
         * Stored as the raw number from the payload; no unit or time-zone conversion is applied
         * here.
         */
        private long createdAt;
        private String goodAt;
        private String honor;
        private int id;
        private String introduction;
        private String introductionSimple;
        /**
         * Paired with the accessors isIsLms/setIsLms, which Jackson reads as a property named
         * "isLms", so the payload key keeps the "is" prefix.
         */
        private boolean isLms;
        private boolean isMzy;
        private int likedCount;
        private String lmsGrade;
        private String lmsGradeName;
        private String mzyGrade;
        private String mzyGradeName;
        private String name;
        /**
         * Kept as text rather than a number, so leading zeros or non-digit characters in the
         * payload survive binding.
         */
        private String num;
        private int orderby;
        private String photo;
        private String photoGray;
        private String type;
        private int userId;
        /**
         * Resolves to GuideBean.UserInfoBean, whose getPhoto_m prefixes relative paths.
         */
        private UserInfoBean userInfo;
        /**
         * Entries are RateListBean objects; like service_list, the JSON key matches the
         * underscored accessor names.
         */
        private List<RateListBean> rate_list;
        private List<ServiceListBean> service_list;

        public int getChannelId() {
            return channelId;
        }

        public CounterBean getCounter() {
            return counter;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public String getGoodAt() {
            return goodAt;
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

        // Relative photo paths are prefixed with the image host.
        public String getPhoto() {
            // "/a/b.jpg" becomes the host prefix followed by "/a/b.jpg". A value already starting
            // with "http" comes back unchanged, including one this getter produced, since the
            // prefix itself starts with "http". Null, empty or whitespace-only values are returned
            // as stored, because isNotBlank rejects them before startsWith runs.
            if (StringUtils.isNotBlank(photo) && !photo.startsWith("http")) {
                return "https://oss.guide-images.example" + photo;
            }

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

        public String getType() {
            return type;
        }

        public int getUserId() {
            return userId;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        /**
         * The doubled "Is" comes from the field name isLms; renaming this getter would change or
         * split the JSON property name Jackson uses.
         */
        public boolean isIsLms() {
            return isLms;
        }

        public boolean isIsMzy() {
            return isMzy;
        }

        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }

        public void setCounter(CounterBean counter) {
            this.counter = counter;
        }

        public void setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
        }

        public void setGoodAt(String goodAt) {
            this.goodAt = goodAt;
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

        public void setLikedCount(int likedCount) {
            this.likedCount = likedCount;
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

        /**
         * Stores the raw value; the prefix is applied only on read. The field therefore keeps a
         * relative path, while serialization, which goes through getPhoto, emits the absolute one.
         */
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
         * Counter values are stored as given; nothing here derives rate_percent from the two
         * counts or checks them against each other.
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
         * User info attached to the guide. It differs from RateListBean.UserInfoBean only in
         * getPhoto_m, which adds the host prefix here.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class UserInfoBean implements Serializable {

            /**
             * The birth date arrives as three separate ints and is never combined or validated
             * here; each reads 0 when absent.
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

            public String getPhoto_m() {
                // Unlike getPhoto, this tests whether "http" occurs anywhere, not only at the
                // start. "/img/http1.png" contains it and is returned without the prefix, while
                // "/img/a.png" gets the prefix. Null or blank values are returned as stored.
                if (StringUtils.isNotBlank(photo_m) && photo_m.indexOf("http") == -1) {
                    return "https://oss.guide-images.example" + photo_m;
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
                // Stores the raw path; the prefix is added only by getPhoto_m, and Jackson output
                // goes through that getter.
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
         * One service offered by the guide, with the same four properties as the top-level
         * GuideService class, bound independently.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ServiceListBean implements Serializable {
            private String categoryId;
            private String name;
            /**
             * The two prices are independent doubles; nothing here checks which is higher or
             * computes a discount.
             */
            private double orginPrice;
            private double price;

            public String getCategoryId() {
                return categoryId;
            }

            public String getName() {
                return name;
            }

            public double getOrginPrice() {
                return orginPrice;
            }

            public double getPrice() {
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

            public void setPrice(double price) {
                this.price = price;
            }
        }

        /**
         * One rating left for the guide. The userInfo field below binds to the nested
         * RateListBean.UserInfoBean, not to GuideBean.UserInfoBean.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class RateListBean implements Serializable {
            private long createdAt;
            private int guideId;
            private int id;
            /**
             * Kept as a String, not a boolean, so whatever text the payload sends is preserved; no
             * code here acts on it.
             */
            private String ishide;
            private String name;
            private int orderId;
            /**
             * Bound as an int with no range check, so any integer in the payload is accepted.
             */
            private int ratingStar;
            private String ratingTags;
            private String ratingText;
            private String type;
            private int userId;
            /**
             * Within RateListBean the simple name UserInfoBean refers to the innermost nested
             * class, so this field uses the variant whose photo getters do no prefixing.
             */
            private UserInfoBean userInfo;

            public long getCreatedAt() {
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

            public void setCreatedAt(long createdAt) {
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
             * Same ten properties as GuideBean.UserInfoBean, but a separate type, so changes to
             * one are not reflected in the other.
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
                 * Returns the stored value unchanged; a relative path here stays relative, unlike
                 * GuideBean.UserInfoBean.getPhoto_m.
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

    /**
     * One day in the hour_list array, with its hour slots.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class HourListBean implements Serializable {
        /**
         * The date, date_str and weekday values stay as the payload's text; none of them is
         * parsed, and nothing keeps them consistent with each other.
         */
        private String date;
        private String date_str;
        /**
         * Slots for this day in payload order; null when absent, and no sorting or de-duplication
         * is done here.
         */
        private List<HourBean> hour;
        private String weekday;

        public String getDate() {
            return date;
        }

        public String getDate_str() {
            return date_str;
        }

        public List<HourBean> getHour() {
            return hour;
        }

        public String getWeekday() {
            return weekday;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setDate_str(String date_str) {
            this.date_str = date_str;
        }

        public void setHour(List<HourBean> hour) {
            this.hour = hour;
        }

        public void setWeekday(String weekday) {
            this.weekday = weekday;
        }

        /**
         * One time slot within a day.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class HourBean implements Serializable {
            /**
             * Availability is held as text, not a boolean, so any value the payload sends is kept
             * as is.
             */
            private String available;
            /**
             * Snake-case key, unlike ServiceListBean.categoryId; both are plain strings, and
             * nothing here links a slot to a service.
             */
            private String category_id;
            /**
             * The slot time stays as text and is never parsed into a time type here.
             */
            private String time;

            public String getAvailable() {
                return available;
            }

            public String getCategory_id() {
                return category_id;
            }

            public String getTime() {
                return time;
            }

            public void setAvailable(String available) {
                this.available = available;
            }

            public void setCategory_id(String category_id) {
                this.category_id = category_id;
            }

            public void setTime(String time) {
                this.time = time;
            }
        }
    }
}
