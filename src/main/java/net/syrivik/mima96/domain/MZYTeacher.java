/*
 * Jackson-mapped bean of a profile record with two nested beans: CounterBean holds rating and
 * count figures, and UserInfoBean holds account details and photo paths. Jackson builds the nested
 * objects from JSON sub-objects and attaches them through setCounter and setUserInfo. Every
 * accessor stores or returns its field unchanged except UserInfoBean.getPhoto_m, which turns a
 * relative path into a full URL on the image host.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * Unknown keys are skipped here and in both nested beans, each of which carries its own annotation
 * because a class-level annotation does not reach nested classes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MZYTeacher implements Serializable {

    /**
     * Null when the JSON has no counter object, so callers reaching into getCounter() must check
     * for null first.
     */
    private CounterBean counter;
    private int likedCount;
    private int id;
    private String introductionSimple;
    /**
     * createdAt is a long, so large numeric values fit without overflowing an int.
     */
    private long createdAt;
    private String num;
    private int userId;
    private int channelId;
    private String name;
    private String photo;
    private String type;
    private String honor;
    private String goodAt;
    private String introduction;
    private String photoGray;
    /**
     * With accessors isIsMzy and setIsMzy, Jackson names this property isMzy; renaming the getter
     * to isMzy() would change the JSON key to mzy.
     */
    private boolean isMzy;
    private String mzyGradeName;
    private boolean isLms;
    private String lmsGradeName;
    private String lmsGrade;
    /**
     * orderby is an int that defaults to 0 when absent; nothing in this class sorts by it.
     */
    private int orderby;

    /**
     * Null when the JSON has no userInfo object; a caller chaining getUserInfo().getPhoto_m() gets
     * a NullPointerException in that case.
     */
    private UserInfoBean userInfo;
    private String mzyGrade;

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

    public String getPhoto() {
        return photo;
    }

    public String getPhotoGray() {
        return photoGray;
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

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPhotoGray(String photoGray) {
        this.photoGray = photoGray;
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
     * Static nested, so Jackson can create it without an enclosing MZYTeacher instance.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CounterBean implements Serializable {
        /**
         * good_ratenum : 1
         * rate_percent : 33.33
         * ratenum : 5
         * zixunnum : 8
         */

        private int good_ratenum;
        /**
         * rate_percent is a double, while the other counter fields are ints that default to 0 when
         * absent.
         */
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
     * Also static for Jackson; it is filled from the userInfo sub-object.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserInfoBean implements Serializable {
        private String photo_s;
        private String grade;
        private String remark;
        private String name;
        private String photo_l;
        private String photo_m;
        private String username;
        /**
         * The birth date arrives as three separate ints; each is 0 when its key is missing, and no
         * check keeps the month or day in range.
         */
        private int birth_y;
        private int birth_m;
        private int birth_d;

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

        // Relative photo paths are prefixed with the image host
        public String getPhoto_m() {
            // Unlike LunMa.getCoverPath, isNotBlank also leaves empty and whitespace-only values
            // as they are. The prefix is added only when "http" appears nowhere in the path, and
            // no slash is inserted, so the stored path must supply its own leading slash.
            if (StringUtils.isNotBlank(photo_m) && photo_m.indexOf("http") == -1) {
                return "https://oss.files.example" + photo_m;
            }
            // Jackson serializes through this getter, so output JSON holds the full URL; reading
            // that JSON back stores the URL, which already contains http and so is not prefixed a
            // second time.
            return photo_m;
        }

        /**
         * photo_s and photo_l get no prefix, so they may hold relative paths while photo_m comes
         * back absolute.
         */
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
