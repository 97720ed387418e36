/*
 * Represents one rating left on an order: the star score, tags, free text, and whether the rater
 * chose to stay anonymous. The rater's profile is nested as UserInfoBean, alongside the rated
 * teacher's name. Jackson binds both levels through their accessors and skips unknown keys. The
 * nested bean turns a relative photoM path into an absolute URL when it is read, so the stored
 * value stays as received while every reader, including JSON output, sees the full address.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Estimate implements Serializable {
    private int id;
    private int userId;  //创建者id
    private int guideId;  //老师id
    private String type;
    private int orderId;
    /**
     * ratingStar is a primitive int, so an unrated or missing value reads 0.
     */
    private int ratingStar;
    private String ratingTags;
    private String ratingText;
    private String createdAt;
    /**
     * Jackson accepts the get prefix for a boolean too, so getIshide and setIshide bind the key
     * ishide; a missing key leaves false.
     */
    private boolean ishide; //是否匿名
    /**
     * This is null when the JSON has no userInfo object, so check it before reading photoM or name
     * from it.
     */
    private UserInfoBean userInfo;//创建者信息
    private String name;   //老师名称

    public String getCreatedAt() {
        return createdAt;
    }

    public int getGuideId() {
        return guideId;
    }

    public int getId() {
        return id;
    }

    public boolean getIshide() {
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

    public void setIshide(boolean ishide) {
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserInfoBean implements Serializable {

        private String name;

        private String username;
        /**
         * The birth date is kept as three separate ints, and a missing part reads 0, which is
         * never a real day or month.
         */
        private int birth_d;
        private int birth_m;
        private int birth_y;
        /**
         * Only photoM goes through host prefixing; photoL and photoS are returned exactly as
         * stored, relative or not.
         */
        private String photoL;
        private String photoS;
        private String photoM;
        private String grade;
        private String remark;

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

        public String getPhotoL() {
            return photoL;
        }

        /**
         * Jackson uses this getter when writing JSON, so serialized output carries the full URL.
         * Reading that JSON back leaves it unchanged, since the value then starts with "http".
         */
        public String getPhotoM() {
            // relative paths are served from the file host
            if(StringUtils.isNotBlank(photoM) && !photoM.startsWith("http")){
                // Example: "/img/a.jpg" becomes the host prefix followed by "/img/a.jpg". A value
                // starting with "http" is returned as stored. Null or blank values pass through.
                return "https://files.example" + photoM;
            }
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

        public void setPhotoL(String photoL) {
            this.photoL = photoL;
        }

        /**
         * This stores the raw value, so for a relative path the prefix is added on every read and
         * never saved back into the field.
         */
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
