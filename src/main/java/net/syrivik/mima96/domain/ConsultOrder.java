/*
 * Holds one consultation order read from JSON, with a nested UserInfoBean for the ordering user;
 * unknown keys are ignored at both levels. Compared with ClientOrder, it adds paymentAmount and
 * rateStatus and has no birthday field, while the remaining fields and accessors match. Only
 * getGender and UserInfoBean.getPhotoM compute anything: the first maps a stored code to a display
 * label, and the second widens a relative image path into a URL. Jackson writes JSON through these
 * getters, so serialized output carries the label and the widened URL, not what was read in.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConsultOrder implements Serializable {

    /**
     * amount and paymentAmount are independent doubles, each 0.0 if missing. No method here
     * derives one from the other or checks that they agree. Because they are binary floating
     * point, a value such as 0.1 is not held exactly.
     */
    private double amount;
    private String createdAt;
    private String gender;
    /**
     * guideId, id and userId are primitive ints, so a missing key leaves 0, which cannot be told
     * apart from a real 0.
     */
    private int guideId;
    private int id;
    private String mobilephone;
    private String name;
    private String orderno;
    private double paymentAmount;
    private String paymentStatus;
    private String paymentStatusName;
    private String paymentway;
    private String paymentwayName;
    private String rateStatus;
    private String remark;
    private String serviceCategory;
    private String serviceName;
    private String source;
    private String status;
    private String statusName;
    private String timeCategory;
    private String type;
    private int userId;
    /**
     * Null when the JSON carries no userInfo object, so guard it before reaching into its getters.
     */
    private UserInfoBean userInfo;
    private String yuyueDate;
    private String yuyueDatetime;
    private String yuyueTime;

    public double getAmount() {
        return amount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * A case-sensitive match on the single code "M" returns 男. Anything else, null included, falls
     * to the else branch and returns 女, so a stored "m" and a stored "F" both read as 女.
     */
    public String getGender() {
        if ("M".equals(gender)) {
            return "男";
        } else {
            return "女";
        }
    }

    public int getGuideId() {
        return guideId;
    }

    public int getId() {
        return id;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getName() {
        return name;
    }

    public String getOrderno() {
        return orderno;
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

    public int getUserId() {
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

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Keeps the raw code; only getGender translates it.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGuideId(int guideId) {
        this.guideId = guideId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setPaymentStatusName(String paymentStatusName) {
        this.paymentStatusName = paymentStatusName;
    }

    public void setPaymentway(String paymentway) {
        this.paymentway = paymentway;
    }

    public void setPaymentwayName(String paymentwayName) {
        this.paymentwayName = paymentwayName;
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
        this.status = status;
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

    public void setUserId(int userId) {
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
     * Has the same fields and behaviour as ClientOrder.UserInfoBean but is a distinct type, so
     * values must be copied field by field to move between the two.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserInfoBean implements Serializable {

        /**
         * Birth date parts are separate ints, each 0 when absent; no range or calendar check is
         * made.
         */
        private int birth_d;
        private int birth_m;
        private int birth_y;
        private String grade;
        private String name;
        private String photoL;
        private String photoM;
        private String photoS;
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

        public String getPhotoL() {
            return photoL;
        }

        public String getPhotoM() {
            if (StringUtils.isNotBlank(photoM) && !photoM.startsWith("http")) {
                return "https://oss.example" + photoM;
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
         * The raw value is stored; prefixing happens only when getPhotoM is called.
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
