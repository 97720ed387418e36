/*
 * Serializable record of a rating: a star count, tags and text, reply text with its own time, ids
 * linking it to a guide, an order and a user, and an embedded UserInfoBean. All outer accessors
 * store and return values unchanged. The only logic is getCoverPath in the nested bean, which
 * turns a relative photo path into a full URL.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

//注意createdAt 取的值是  String 类型  
public class GuideRate implements Serializable {
	
	private String createdAt;
	private Integer guideId;
	private Integer id;
	/**
	 * ishide is a boxed Boolean, so it can be null as well as true or false; callers that unbox it
	 * must handle null.
	 */
	private Boolean ishide;
	private String name;
	private Integer orderId;
	/**
	 * ratingStar is stored without any range check, so any Integer, or null, passes through.
	 */
	private Integer ratingStar;
	/**
	 * ratingTags is held as one string; this class does not split it.
	 */
	private String ratingTags;
	private String ratingText;
	/**
	 * replyAt and replyText are independent; nothing requires one to be set together with the
	 * other.
	 */
	private String replyAt;
	private String replyText;
	private String type;
	private Integer userId;
	/**
	 * This UserInfoBean is the nested GuideRate.UserInfoBean. It is a separate type from
	 * GuideOrder.UserInfoBean even though the two declare the same fields, so an instance of one
	 * cannot be assigned to the other.
	 */
	private UserInfoBean userInfo;

    public String getCreatedAt() {
        return createdAt;
    }

    public Integer getGuideId() {
        return guideId;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getIshide() {
        return ishide;
    }

    public String getName() {
        return name;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public Integer getRatingStar() {
        return ratingStar;
    }

    public String getRatingTags() {
        return ratingTags;
    }

    public String getRatingText() {
        return ratingText;
    }

    public String getReplyAt() {
        return replyAt;
    }

    public String getReplyText() {
        return replyText;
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

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setGuideId(Integer guideId) {
        this.guideId = guideId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIshide(Boolean ishide) {
        this.ishide = ishide;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public void setRatingStar(Integer ratingStar) {
        this.ratingStar = ratingStar;
    }

    public void setRatingTags(String ratingTags) {
        this.ratingTags = ratingTags;
    }

    public void setRatingText(String ratingText) {
        this.ratingText = ratingText;
    }

    public void setReplyAt(String replyAt) {
        this.replyAt = replyAt;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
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

    /**
     * Jackson skips unknown keys inside the user object. This also lets a coverPath key be read
     * back without failing, even though that key is written out from getCoverPath and has no
     * setter.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserInfoBean implements Serializable {


        /**
         * Birth date parts are primitive ints, so each missing part reads as 0.
         */
        private int birthD;
        private int birthM;
        private int birthY;
        private String grade;
        private String name;
        /**
         * Only photoM is used by getCoverPath; photoL and photoS come back as stored.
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
            // A photoM already starting with http, including https, is returned unchanged.
            // Otherwise the prefix is joined with no separator, so "/x.jpg" becomes the prefix
            // followed by "/x.jpg". A null, empty or blank photoM is returned as is.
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
