/*
 * Holds one enrollment order: who enrolled, what they enrolled in (activity, album or goal), what
 * was charged, which deductions, coupons and hongbao ids were applied, and the statuses shown for
 * it. It is a Serializable bean filled from JSON, with unknown properties skipped. Most accessors
 * pass values through unchanged. getCoverpath, getGenderName, getIntakeName and getTypeName
 * instead turn stored values into a full URL or display text, and getTypeName needs an Android
 * Context to read string resources.
 */
package net.syrivik.mima96.domain;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;

import net.syrivik.mima96.R;

import org.apache.commons.lang.StringUtils;

/**
 *  活动报名的对象
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Enroll implements Serializable {

    /**
     * Fixed serialization version; changing it breaks reading previously serialized Enroll
     * objects.
     */
    private static final long serialVersionUID = -7448878137837515069L;

    /**
     * 如果是直播，播放列表则是专辑id
     */
    private int albumId;

    /**
     * Kept apart from albumId; both are primitive ints and default to 0 when absent.
     */
    private int playbackAlbumId;

    /**
     * BigDecimal and null until set, unlike paymentamount and activityAmount, which are doubles.
     */
    private BigDecimal amount;

    /**
     * 主键
     */
    private Long id;

    /**
     * This is the code that getTypeName reads; see that method for the values it recognises.
     */
    private String type;

    private String enrollType;

    /**
     * 保存用户名称
     */
    private String name;

    /**
     * 移动电话
     */
    private String mobilephone;

    private String mainOrderno;

    /**
     * 用户身份证号
     */
    private String idcard;

    /**
     * 用户备注信息
     */
    private String message;

    /**
     * 用户性别
     */
    private String gender;

    /**
     * 用户 订单ID
     */
    private String voucherno;

    /**
     * 订单状态码
     */
    private String paymentstatus;


    /**
     * 订单状态
     */
    private String paymentstatusName;


    /**
     * 订单支付金额
     */
    private double paymentamount;

    /**
     * 订单 展示状态
     */
    private String status;
    /**
     * 订单 展示状态 名称
     */
    private String statusName;


    /**
     * Defaults to 0 when not set, because it is a primitive int.
     */
    private int goalId;

    private String goalStatus;

    /**
     * 如果保存的是活动，则保存报名时的活动Id
     */
    private Long activityId;

    /**
     * Primitive int, so it is 0 when absent.
     */
    private int enrollPhase;
    /**
     * 报名活动  的标题
     */
    private String activityTitle;

    /**
     * 活动  城市  如“深圳”、“广州”
     */
    private String cityName;

    /**
     * 活动 所属城市
     */
    private String activity_cityName;


    /**
     * 报名活动   价格
     */
    private BigDecimal actAmount;

    /**
     * The double counterpart of actAmount; the two are stored separately and this class never
     * syncs them.
     */
    private double activityAmount;


    /**
     * 活动 开始的时间
     */
    private String actStartdate;

    /**
     * 活动 结束时间
     */
    private String actEnddate;

    /**
     * 活动  时间 段 （封面上显示的时间）
     */
    private String actDateBetween;

    /**
     * 报名活动  的封面
     */
    private String coverpath;

    /**
     * 公司名称
     */
    private String companyname;

    /**
     * 报名时间
     */
    private String createdAt;

    /**
     * 行家主讲
     */
    private String teacherName;

    /**
     * 使用鸿愿ID
     */
    private String hongbaoIds;

    /**
     * Integer wrapper, so it is null when absent. Jackson uses the name graduation_num from its
     * accessors.
     */
    private Integer graduation_num;

    private String enrollTypeName;
    /**
     * 住宿方式：0-> 不住，1-> 自住大床房，2-> 自住标间，3-> 拼房
     **/
    private String intake;
    /**
     * 小鹅通的URL
     */
    private String xiaoeAddress;

    /**
     * 使用系统赠送金额
     */
    private Double deductibleUserwallet;
    /**
     * 使用积分
     */
    private int deductibleUserpoints;
    /**
     * 使用预售奖金
     */
    private Double deductiblePresalebouns;
    /**
     * 使用学习金
     */
    private Double deductibleLearningfund;
    /**
     * 使用鸿愿
     */
    private Double deductibleHongbao;

    /**
     * A single int id, separate from the hongbaoIds text; setting one does not change the other.
     */
    private int hongbaoId;

    /**
     * Mapped as the JSON property coupon_sn, taken from the accessor names.
     */
    private String coupon_sn;

    /**
     * Double wrapper, so it is null rather than 0 when absent.
     */
    private Double totalAmount;

    /**
     * 是否使用了直播权益
     */
    private Boolean isWebcast;

    /**
     * 币种
     */
    private String currency;


    /**
     * May be null, so callers doing arithmetic must check it first, unlike activityAmount, which
     * defaults to 0.0.
     */
    public BigDecimal getActAmount() {
        return actAmount;
    }

    public String getActDateBetween() {
        return actDateBetween;
    }

    public String getActEnddate() {
        return actEnddate;
    }

    public String getActStartdate() {
        return actStartdate;
    }

    public double getActivityAmount() {
        return activityAmount;
    }

    public Long getActivityId() {
        return activityId;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public String getActivity_cityName() {
        return activity_cityName;
    }

    public int getAlbumId() {
        return albumId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCompanyname() {
        return companyname;
    }

    public String getCoupon_sn() {
        return coupon_sn;
    }

    /**
     * Relative paths get the fixed storage host prepended, so "/img/a.jpg" becomes that host
     * followed by "/img/a.jpg". Values that begin with "http" (which also covers "https") are
     * returned unchanged, as are null and blank values. The stored field is never modified.
     */
    public String getCoverpath() {
        if(StringUtils.isNotBlank(coverpath)&&!coverpath.startsWith("http"))
            return "https://oss.example"+coverpath;
        return coverpath;
    }


    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * 获取 currency
     *
     * @return currency
     */
    public String getCurrency() {
        return currency;
    }

    public Double getDeductibleHongbao() {
        return deductibleHongbao;
    }

    public Double getDeductibleLearningfund() {
        return deductibleLearningfund;
    }

    public Double getDeductiblePresalebouns() {
        return deductiblePresalebouns;
    }

    /**
     * Points are a primitive int and default to 0, while the other deductible amounts are Double
     * and stay null when unset.
     */
    public int getDeductibleUserpoints() {
        return deductibleUserpoints;
    }

    public Double getDeductibleUserwallet() {
        return deductibleUserwallet;
    }

    public int getEnrollPhase() {
        return enrollPhase;
    }

    public String getEnrollType() {
        return enrollType;
    }

    /**
     * Stored text, not derived from enrollType, unlike getTypeName, which derives its result from
     * type.
     */
    public String getEnrollTypeName() {
        return enrollTypeName;
    }

    public String getGender() {
        return gender;
    }

    /**
     * There is no backing field; the label is derived from gender on each call. null gives "", "M"
     * and "F" get their labels, and any other code such as "U" is returned as is.
     */
    public String getGenderName() {
        if (gender == null)
            return "";
        if ("M".equals(gender))
            return "男";
        if ("F".equals(gender))
            return "女";
        return gender;
    }

    public int getGoalId() {
        return goalId;
    }

    public String getGoalStatus() {
        return goalStatus;
    }

    public Integer getGraduation_num() {
        return graduation_num;
    }

    public int getHongbaoId() {
        return hongbaoId;
    }

    /**
     * Returned as one string; this class does not split it into separate ids.
     */
    public String getHongbaoIds() {
        return hongbaoIds;
    }

    public Long getId() {
        return id;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getIntake() {
        return intake;
    }

    /**
     * A null, empty or whitespace-only intake gives "", as does any code outside 0 to 3, such as
     * "4".
     */
    public String getIntakeName() {
        if (StringUtils.isBlank(intake)) {
            return "";
        }
        if ("0".equals(intake)) {
            return "不住 ";
        }
        if ("1".equals(intake)) {
            return "自住大床房";
        }
        if ("2".equals(intake)) {
            return "自住标间 ";
        }
        if ("3".equals(intake)) {
            return "拼房";
        }
        return "";
    }

    /**
     * Boolean wrapper, so null means not set, which is distinct from false. Jackson names the
     * property isWebcast after this getter.
     */
    public Boolean getIsWebcast() {
        return isWebcast;
    }

    public String getMainOrderno() {
        return mainOrderno;
    }

    public String getMessage() {
        return message;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getName() {
        return name;
    }

    /**
     * Primitive double, so it is 0.0 when the order carried no amount.
     */
    public double getPaymentamount() {
        return paymentamount;
    }

    public String getPaymentstatus() {
        return paymentstatus;
    }

    /**
     * Returns the stored name as given; it is not computed from paymentstatus.
     */
    public String getPaymentstatusName() {
        return paymentstatusName;
    }

    public int getPlaybackAlbumId() {
        return playbackAlbumId;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Stored separately from status, so setting status does not update it.
     */
    public String getStatusName() {
        return statusName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public String getType() {
        return type;
    }

    /**
     * Unlike the other getters, this one writes to the object: a null type is replaced by "" in
     * the field, so getType returns "" afterwards instead of null. Codes "0", "1", "2" and "51"
     * map to string resources through the given context, and anything else yields "". context must
     * not be null when one of those codes matches.
     */
    public String getTypeName(Context context) {
        if (type == null)
            type = "";
        if ("0".equals(type))
            return context.getResources().getString(R.string.enroll_type_name0);
        else if ("1".equals(type))
            return context.getResources().getString(R.string.enroll_type_name1);
        else if ("2".equals(type))
            return context.getResources().getString(R.string.enroll_type_name2);
        else if ("51".equals(type))
            return context.getResources().getString(R.string.enroll_type_name51);
        else
            return "";
    }

    public String getVoucherno() {
        return voucherno;
    }


    public void setActAmount(BigDecimal actAmount) {
        this.actAmount = actAmount;
    }

    public void setActDateBetween(String actDateBetween) {
        this.actDateBetween = actDateBetween;
    }

    public void setActEnddate(String actEnddate) {
        this.actEnddate = actEnddate;
    }

    public void setActStartdate(String actStartdate) {
        this.actStartdate = actStartdate;
    }

    public void setActivityAmount(double activityAmount) {
        this.activityAmount = activityAmount;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public void setActivity_cityName(String activity_cityName) {
        this.activity_cityName = activity_cityName;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public void setCoupon_sn(String coupon_sn) {
        this.coupon_sn = coupon_sn;
    }

    /**
     * Stores the path as given; the host prefix is added only when getCoverpath reads it.
     */
    public void setCoverpath(String coverpath) {
        this.coverpath = coverpath;
    }


    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }


    /**
     * 设置 currency
     *
     * @param currency currency
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDeductibleHongbao(Double deductibleHongbao) {
        this.deductibleHongbao = deductibleHongbao;
    }

    public void setDeductibleLearningfund(Double deductibleLearningfund) {
        this.deductibleLearningfund = deductibleLearningfund;
    }

    public void setDeductiblePresalebouns(Double deductiblePresalebouns) {
        this.deductiblePresalebouns = deductiblePresalebouns;
    }

    public void setDeductibleUserpoints(int deductibleUserpoints) {
        this.deductibleUserpoints = deductibleUserpoints;
    }

    public void setDeductibleUserwallet(Double deductibleUserwallet) {
        this.deductibleUserwallet = deductibleUserwallet;
    }

    public void setEnrollPhase(int enrollPhase) {
        this.enrollPhase = enrollPhase;
    }

    public void setEnrollType(String enrollType) {
        this.enrollType = enrollType;
    }

    public void setEnrollTypeName(String enrollTypeName) {
        this.enrollTypeName = enrollTypeName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGoalId(int goalId) {
        this.goalId = goalId;
    }

    public void setGoalStatus(String goalStatus) {
        this.goalStatus = goalStatus;
    }

    public void setGraduation_num(Integer graduation_num) {
        this.graduation_num = graduation_num;
    }

    public void setHongbaoId(int hongbaoId) {
        this.hongbaoId = hongbaoId;
    }

    public void setHongbaoIds(String hongbaoIds) {
        this.hongbaoIds = hongbaoIds;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    /**
     * Any text is accepted here; codes outside 0 to 3 simply show up as "" in getIntakeName.
     */
    public void setIntake(String intake) {
        this.intake = intake;
    }

    public void setIsWebcast(Boolean isWebcast) {
        this.isWebcast = isWebcast;
    }

    public void setMainOrderno(String mainOrderno) {
        this.mainOrderno = mainOrderno;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaymentamount(double paymentamount) {
        this.paymentamount = paymentamount;
    }

    public void setPaymentstatus(String paymentstatus) {
        this.paymentstatus = paymentstatus;
    }

    public void setPaymentstatusName(String paymentstatusName) {
        this.paymentstatusName = paymentstatusName;
    }

    public void setPlaybackAlbumId(int playbackAlbumId) {
        this.playbackAlbumId = playbackAlbumId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Accepts null; getTypeName later replaces a null with "".
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setVoucherno(String voucherno) {
        this.voucherno = voucherno;
    }

    public String getXiaoeAddress() {
        return xiaoeAddress;
    }

    /**
     * Stored unchanged; no accessor rewrites it, unlike the cover path.
     */
    public void setXiaoeAddress(String xiaoeAddress) {
        this.xiaoeAddress = xiaoeAddress;
    }
}
