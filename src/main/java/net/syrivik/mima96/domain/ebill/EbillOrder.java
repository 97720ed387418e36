/*
 * Holds one order record bound from JSON by Jackson: each field carries the key it is read from
 * and written to, and keys with no matching field are skipped instead of failing the read. Besides
 * plain accessors, two getters derive display labels. getStatusName turns the status code into a
 * Chinese label, and getConfirmName does the same for the isConfirm flag. No setter checks or
 * updates another field, so amounts, fees and ids stay exactly as set.
 */
package net.syrivik.mima96.domain.ebill;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 订单 POJO
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EbillOrder implements Serializable {
    
    @JsonProperty("actInfo")
    private String actInfo;
    /**
     * Money values use BigDecimal, so a JSON number such as 199.90 keeps its decimal digits
     * exactly instead of passing through double. This holds for every *Fee field and for the
     * amount, balanceAmount, hongbaoAmount and paymentAmount fields; scoreAmount is an Integer.
     */
    @JsonProperty("amount")
    private BigDecimal amount;
    /**
     * Timestamps such as approvalAt are kept as the raw strings received. Nothing here parses or
     * compares them, so their format is whatever the source sends.
     */
    @JsonProperty("approvalAt")
    private String approvalAt;
    @JsonProperty("approvalName")
    private String approvalName;
    @JsonProperty("approvalOpinion")
    private String approvalOpinion;
    @JsonProperty("approvalStatus")
    private String approvalStatus;
    @JsonProperty("approvalUserid")
    private Integer approvalUserid;
    @JsonProperty("assistantFee")
    private BigDecimal assistantFee;
    @JsonProperty("assistantId")
    private String assistantId;
    @JsonProperty("assistantMmk")
    private String assistantMmk;
    @JsonProperty("assistantName")
    private String assistantName;
    /**
     * Typed as Object, unlike the Integer rates for hhr, qz, sz and tz. Jackson therefore binds
     * whatever JSON shape arrives: a number, a string, or a Map or List for an object or array.
     * Callers must check the runtime type before using it.
     */
    @JsonProperty("assistantRate")
    private Object assistantRate;
    @JsonProperty("balanceAmount")
    private BigDecimal balanceAmount;
    @JsonProperty("cancelAt")
    private String cancelAt;
    @JsonProperty("cancelName")
    private String cancelName;
    @JsonProperty("cancelReason")
    private String cancelReason;
    @JsonProperty("cancelUserid")
    private Integer cancelUserid;
    @JsonProperty("couponFee")
    private BigDecimal couponFee;
    @JsonProperty("couponUsergrade")
    private String couponUsergrade;
    @JsonProperty("couponUserid")
    private Integer couponUserid;
    @JsonProperty("coursescenceActid")
    private Integer coursescenceActid;
    @JsonProperty("createdAt")
    private String createdAt;
    @JsonProperty("createdName")
    private String createdName;
    @JsonProperty("createdSource")
    private String createdSource;
    @JsonProperty("createdUserid")
    private Integer createdUserid;
    /**
     * Also untyped: under Jackson's default untyped binding, a JSON array here becomes a
     * java.util.List and a JSON object a java.util.Map. The getter hands back that same instance.
     */
    @JsonProperty("hhrCoupons")
    private Object hhrCoupons;
    @JsonProperty("hhrFee")
    private BigDecimal hhrFee;
    @JsonProperty("hhrId")
    private Integer hhrId;
    @JsonProperty("hhrMmk")
    private String hhrMmk;
    @JsonProperty("hhrName")
    private String hhrName;
    @JsonProperty("hhrRate")
    private Integer hhrRate;
    @JsonProperty("hongbaoAmount")
    private BigDecimal hongbaoAmount;
    @JsonProperty("hongbaoId")
    private Integer hongbaoId;
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("isChannelCashier")
    private Boolean isChannelCashier;
    /**
     * isConfirm is the only flag whose accessors keep the prefix (getIsConfirm, setIsConfirm).
     * getConfirmName treats a null value as false.
     */
    @JsonProperty("isConfirm")
    private Boolean isConfirm;
    @JsonProperty("isCoursesceneTrans")
    private Boolean isCoursesceneTrans;
    @JsonProperty("isDelete")
    private Boolean isDelete;
    @JsonProperty("isHhrOrder")
    private Boolean isHhrOrder;
    @JsonProperty("isHybOrder")
    private Boolean isHybOrder;
    @JsonProperty("isOpenRight")
    private Boolean isOpenRight;
    /**
     * Order lines arrive untyped, and nothing in this class inspects them, so their structure is
     * set entirely by the JSON source.
     */
    @JsonProperty("items")
    private Object items;
    @JsonProperty("orderAchievement")
    private Integer orderAchievement;
    @JsonProperty("outTradeNo")
    private String outTradeNo;
    /**
     * Payer and student details are separate payer* and stu* fields. Nothing here copies one to
     * the other, so either may be null while the other is set.
     */
    @JsonProperty("payerId")
    private Integer payerId;
    @JsonProperty("payerMmk")
    private String payerMmk;
    /**
     * Stored as given; unlike EbillUser, this class offers no masked variant of its phone numbers.
     */
    @JsonProperty("payerMobilephone")
    private String payerMobilephone;
    @JsonProperty("payerName")
    private String payerName;
    @JsonProperty("paymentAmount")
    private BigDecimal paymentAmount;
    @JsonProperty("paymentAt")
    private String paymentAt;
    @JsonProperty("paymentMethod")
    private String paymentMethod;
    /**
     * Stored separately from status. getStatusName reads only status, so its label never reflects
     * this field.
     */
    @JsonProperty("paymentStatus")
    private String paymentStatus;
    /**
     * psId and assistantId are typed String, unlike the Integer ids, so code matching them must
     * use string equality.
     */
    @JsonProperty("psId")
    private String psId;
    @JsonProperty("qzFee")
    private BigDecimal qzFee;
    @JsonProperty("qzId")
    private Integer qzId;
    @JsonProperty("qzMmk")
    private String qzMmk;
    @JsonProperty("qzName")
    private String qzName;
    /**
     * The rates held as Integer carry no fractional part; assistantRate alone is untyped.
     */
    @JsonProperty("qzRate")
    private Integer qzRate;
    @JsonProperty("refName")
    private String refName;
    @JsonProperty("refid")
    private Integer refid;
    @JsonProperty("remark")
    private String remark;
    @JsonProperty("saleLevel")
    private String saleLevel;
    /**
     * Held as Object, so an id given as a number or as a string is accepted without a type error.
     */
    @JsonProperty("scid")
    private Object scid;
    @JsonProperty("scoreAmount")
    private Integer scoreAmount;
    @JsonProperty("source")
    private String source;
    /**
     * Status code as a string; getStatusName recognises only "0", "1" and "2".
     */
    @JsonProperty("status")
    private String status;
    @JsonProperty("stuMmk")
    private String stuMmk;
    @JsonProperty("stuMobilephone")
    private String stuMobilephone;
    @JsonProperty("stuName")
    private String stuName;
    @JsonProperty("subcompanyId")
    private Integer subcompanyId;
    @JsonProperty("szFee")
    private BigDecimal szFee;
    @JsonProperty("szId")
    private Integer szId;
    @JsonProperty("szMmk")
    private String szMmk;
    @JsonProperty("szName")
    private String szName;
    @JsonProperty("szRate")
    private Integer szRate;
    @JsonProperty("tzFee")
    private BigDecimal tzFee;
    @JsonProperty("tzId")
    private Integer tzId;
    @JsonProperty("tzMmk")
    private String tzMmk;
    @JsonProperty("tzName")
    private String tzName;
    @JsonProperty("tzRate")
    private Integer tzRate;
    @JsonProperty("updatedAt")
    private String updatedAt;
    /**
     * A Boolean wrapper: when the key is absent it stays null rather than false, so callers must
     * tell the two apart.
     */
    @JsonProperty("useCoupon")
    private Boolean useCoupon;
    @JsonProperty("userId")
    private Integer userId;
    
    /**
     * Every plain getter returns the field itself. A null comes back unchanged, and a mutable Map
     * or List held in an Object field is shared with the caller.
     */
    public String getActInfo() {
        return actInfo;
    }
    
    public BigDecimal getAmount() {
        return amount;
    }
    
    public String getApprovalAt() {
        return approvalAt;
    }
    
    public String getApprovalName() {
        return approvalName;
    }
    
    public String getApprovalOpinion() {
        return approvalOpinion;
    }
    
    public String getApprovalStatus() {
        return approvalStatus;
    }
    
    public Integer getApprovalUserid() {
        return approvalUserid;
    }
    
    public BigDecimal getAssistantFee() {
        return assistantFee;
    }
    
    public String getAssistantId() {
        return assistantId;
    }
    
    public String getAssistantMmk() {
        return assistantMmk;
    }
    
    public String getAssistantName() {
        return assistantName;
    }
    
    /**
     * Returns the untyped value as bound, for example an Integer for 5, a Double for 0.5 or a
     * String for "5", so callers must cast accordingly.
     */
    public Object getAssistantRate() {
        return assistantRate;
    }
    
    public BigDecimal getBalanceAmount() {
        return balanceAmount;
    }
    
    public String getCancelAt() {
        return cancelAt;
    }
    
    public String getCancelName() {
        return cancelName;
    }
    
    public String getCancelReason() {
        return cancelReason;
    }
    
    public Integer getCancelUserid() {
        return cancelUserid;
    }
    
    /**
     * Returns the isChannelCashier flag, possibly null. The is prefix is dropped from the name
     * here, as it is for getCoursesceneTrans, getDelete, getHhrOrder, getHybOrder and
     * getOpenRight.
     */
    public Boolean getChannelCashier() {
        return isChannelCashier;
    }
    
    /**
     * Maps the confirmation flag to a label: true gives "已激活" (activated), false gives "待激活"
     * (pending activation). A null isConfirm is treated as false and gives "待激活". As a public
     * getter it is also written out as "confirmName" when the order is serialized.
     */
    public String getConfirmName() {
        // Boolean.TRUE.equals avoids unboxing isConfirm, which would throw NullPointerException on
        // null; a null simply falls to the else branch.
        if (Boolean.TRUE.equals(isConfirm)) {
            return "已激活";
        } else {
            return "待激活";
        }
    }
    
    public BigDecimal getCouponFee() {
        return couponFee;
    }
    
    public String getCouponUsergrade() {
        return couponUsergrade;
    }
    
    public Integer getCouponUserid() {
        return couponUserid;
    }
    
    public Integer getCoursescenceActid() {
        return coursescenceActid;
    }
    
    public Boolean getCoursesceneTrans() {
        return isCoursesceneTrans;
    }
    
    public String getCreatedAt() {
        return createdAt;
    }
    
    public String getCreatedName() {
        return createdName;
    }
    
    public String getCreatedSource() {
        return createdSource;
    }
    
    public Integer getCreatedUserid() {
        return createdUserid;
    }
    
    public Boolean getDelete() {
        return isDelete;
    }
    
    public Object getHhrCoupons() {
        return hhrCoupons;
    }
    
    public BigDecimal getHhrFee() {
        return hhrFee;
    }
    
    public Integer getHhrId() {
        return hhrId;
    }
    
    public String getHhrMmk() {
        return hhrMmk;
    }
    
    public String getHhrName() {
        return hhrName;
    }
    
    public Boolean getHhrOrder() {
        return isHhrOrder;
    }
    
    public Integer getHhrRate() {
        return hhrRate;
    }
    
    public BigDecimal getHongbaoAmount() {
        return hongbaoAmount;
    }
    
    public Integer getHongbaoId() {
        return hongbaoId;
    }
    
    public Boolean getHybOrder() {
        return isHybOrder;
    }
    
    public Integer getId() {
        return id;
    }
    
    /**
     * Returns the raw flag, null included, whereas getConfirmName collapses null into the pending
     * label.
     */
    public Boolean getIsConfirm() {
        return isConfirm;
    }
    
    public Object getItems() {
        return items;
    }
    
    public Boolean getOpenRight() {
        return isOpenRight;
    }
    
    public Integer getOrderAchievement() {
        return orderAchievement;
    }
    
    public String getOutTradeNo() {
        return outTradeNo;
    }
    
    public Integer getPayerId() {
        return payerId;
    }
    
    public String getPayerMmk() {
        return payerMmk;
    }
    
    public String getPayerMobilephone() {
        return payerMobilephone;
    }
    
    public String getPayerName() {
        return payerName;
    }
    
    /**
     * Returns the BigDecimal as received. Compare amounts with compareTo, since equals also weighs
     * scale and treats 10.0 and 10.00 as different.
     */
    public BigDecimal getPaymentAmount() {
        return paymentAmount;
    }
    
    public String getPaymentAt() {
        return paymentAt;
    }
    
    public String getPaymentMethod() {
        return paymentMethod;
    }
    
    public String getPaymentStatus() {
        return paymentStatus;
    }
    
    public String getPsId() {
        return psId;
    }
    
    public BigDecimal getQzFee() {
        return qzFee;
    }
    
    public Integer getQzId() {
        return qzId;
    }
    
    public String getQzMmk() {
        return qzMmk;
    }
    
    public String getQzName() {
        return qzName;
    }
    
    public Integer getQzRate() {
        return qzRate;
    }
    
    public String getRefName() {
        return refName;
    }
    
    public Integer getRefid() {
        return refid;
    }
    
    public String getRemark() {
        return remark;
    }
    
    public String getSaleLevel() {
        return saleLevel;
    }
    
    public Object getScid() {
        return scid;
    }
    
    /**
     * An Integer, not a BigDecimal. It returns null when the key was absent, so unboxing it to int
     * without a check throws.
     */
    public Integer getScoreAmount() {
        return scoreAmount;
    }
    
    public String getSource() {
        return source;
    }
    
    public String getStatus() {
        return status;
    }
    
    /**
     * Maps the status code to a display label: "1" gives "已支付" (paid), "2" gives "已取消" (cancelled)
     * and "0" gives "待支付" (awaiting payment). Any other value, null included, gives the empty
     * string. Like getConfirmName it has no backing field and is written out as "statusName" on
     * serialization; ignoreUnknown lets that key be skipped when the JSON is read back.
     */
    public String getStatusName() {
        // Calling equals on the literal keeps a null status from throwing. For example, status =
        // null fails all three tests and reaches the empty-string return.
        if ("1".equals(status)) {
            return "已支付";
        } else if ("2".equals(status)) {
            return "已取消";
        } else if ("0".equals(status)) {
            return "待支付";
        }
        // Codes outside the three known ones, such as "3" or " 1" with a leading space, are
        // neither trimmed nor parsed and fall through to here.
        return "";
    }
    
    public String getStuMmk() {
        return stuMmk;
    }
    
    public String getStuMobilephone() {
        return stuMobilephone;
    }
    
    public String getStuName() {
        return stuName;
    }
    
    public Integer getSubcompanyId() {
        return subcompanyId;
    }
    
    public BigDecimal getSzFee() {
        return szFee;
    }
    
    public Integer getSzId() {
        return szId;
    }
    
    public String getSzMmk() {
        return szMmk;
    }
    
    public String getSzName() {
        return szName;
    }
    
    public Integer getSzRate() {
        return szRate;
    }
    
    public BigDecimal getTzFee() {
        return tzFee;
    }
    
    public Integer getTzId() {
        return tzId;
    }
    
    public String getTzMmk() {
        return tzMmk;
    }
    
    public String getTzName() {
        return tzName;
    }
    
    public Integer getTzRate() {
        return tzRate;
    }
    
    public String getUpdatedAt() {
        return updatedAt;
    }
    
    public Boolean getUseCoupon() {
        return useCoupon;
    }
    
    public Integer getUserId() {
        return userId;
    }
    
    /**
     * Setters store the argument as given, with no validation or copy; passing null clears the
     * field.
     */
    public void setActInfo(String actInfo) {
        this.actInfo = actInfo;
    }
    
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
    
    public void setApprovalAt(String approvalAt) {
        this.approvalAt = approvalAt;
    }
    
    public void setApprovalName(String approvalName) {
        this.approvalName = approvalName;
    }
    
    public void setApprovalOpinion(String approvalOpinion) {
        this.approvalOpinion = approvalOpinion;
    }
    
    public void setApprovalStatus(String approvalStatus) {
        this.approvalStatus = approvalStatus;
    }
    
    public void setApprovalUserid(Integer approvalUserid) {
        this.approvalUserid = approvalUserid;
    }
    
    public void setAssistantFee(BigDecimal assistantFee) {
        this.assistantFee = assistantFee;
    }
    
    public void setAssistantId(String assistantId) {
        this.assistantId = assistantId;
    }
    
    public void setAssistantMmk(String assistantMmk) {
        this.assistantMmk = assistantMmk;
    }
    
    public void setAssistantName(String assistantName) {
        this.assistantName = assistantName;
    }
    
    /**
     * Accepts any object, since nothing restricts it to numbers. A later cast in a caller is the
     * first place a wrong type shows up.
     */
    public void setAssistantRate(Object assistantRate) {
        this.assistantRate = assistantRate;
    }
    
    public void setBalanceAmount(BigDecimal balanceAmount) {
        this.balanceAmount = balanceAmount;
    }
    
    public void setCancelAt(String cancelAt) {
        this.cancelAt = cancelAt;
    }
    
    public void setCancelName(String cancelName) {
        this.cancelName = cancelName;
    }
    
    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }
    
    public void setCancelUserid(Integer cancelUserid) {
        this.cancelUserid = cancelUserid;
    }
    
    /**
     * Assigns the is-prefixed field without this., because the parameter name channelCashier does
     * not shadow it.
     */
    public void setChannelCashier(Boolean channelCashier) {
        isChannelCashier = channelCashier;
    }
    
    public void setCouponFee(BigDecimal couponFee) {
        this.couponFee = couponFee;
    }
    
    public void setCouponUsergrade(String couponUsergrade) {
        this.couponUsergrade = couponUsergrade;
    }
    
    public void setCouponUserid(Integer couponUserid) {
        this.couponUserid = couponUserid;
    }
    
    public void setCoursescenceActid(Integer coursescenceActid) {
        this.coursescenceActid = coursescenceActid;
    }
    
    public void setCoursesceneTrans(Boolean coursesceneTrans) {
        isCoursesceneTrans = coursesceneTrans;
    }
    
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
    
    public void setCreatedName(String createdName) {
        this.createdName = createdName;
    }
    
    public void setCreatedSource(String createdSource) {
        this.createdSource = createdSource;
    }
    
    public void setCreatedUserid(Integer createdUserid) {
        this.createdUserid = createdUserid;
    }
    
    /**
     * Writes isDelete. The flag only records what was set; nothing in this class filters or hides
     * an order because of it.
     */
    public void setDelete(Boolean delete) {
        isDelete = delete;
    }
    
    public void setHhrCoupons(Object hhrCoupons) {
        this.hhrCoupons = hhrCoupons;
    }
    
    public void setHhrFee(BigDecimal hhrFee) {
        this.hhrFee = hhrFee;
    }
    
    public void setHhrId(Integer hhrId) {
        this.hhrId = hhrId;
    }
    
    public void setHhrMmk(String hhrMmk) {
        this.hhrMmk = hhrMmk;
    }
    
    public void setHhrName(String hhrName) {
        this.hhrName = hhrName;
    }
    
    public void setHhrOrder(Boolean hhrOrder) {
        isHhrOrder = hhrOrder;
    }
    
    public void setHhrRate(Integer hhrRate) {
        this.hhrRate = hhrRate;
    }
    
    public void setHongbaoAmount(BigDecimal hongbaoAmount) {
        this.hongbaoAmount = hongbaoAmount;
    }
    
    public void setHongbaoId(Integer hongbaoId) {
        this.hongbaoId = hongbaoId;
    }
    
    public void setHybOrder(Boolean hybOrder) {
        isHybOrder = hybOrder;
    }
    
    public void setId(Integer id) {
        this.id = id;
    }
    
    /**
     * Changes what getConfirmName returns: setIsConfirm(true) switches the label to "已激活", while
     * false or null gives "待激活".
     */
    public void setIsConfirm(Boolean confirm) {
        isConfirm = confirm;
    }
    
    public void setItems(Object items) {
        this.items = items;
    }
    
    public void setOpenRight(Boolean openRight) {
        isOpenRight = openRight;
    }
    
    public void setOrderAchievement(Integer orderAchievement) {
        this.orderAchievement = orderAchievement;
    }
    
    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
    
    public void setPayerId(Integer payerId) {
        this.payerId = payerId;
    }
    
    public void setPayerMmk(String payerMmk) {
        this.payerMmk = payerMmk;
    }
    
    public void setPayerMobilephone(String payerMobilephone) {
        this.payerMobilephone = payerMobilephone;
    }
    
    public void setPayerName(String payerName) {
        this.payerName = payerName;
    }
    
    /**
     * Set independently of amount, balanceAmount, couponFee and hongbaoAmount. No method here
     * derives one from the others or checks that they add up.
     */
    public void setPaymentAmount(BigDecimal paymentAmount) {
        this.paymentAmount = paymentAmount;
    }
    
    public void setPaymentAt(String paymentAt) {
        this.paymentAt = paymentAt;
    }
    
    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
    
    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }
    
    public void setPsId(String psId) {
        this.psId = psId;
    }
    
    public void setQzFee(BigDecimal qzFee) {
        this.qzFee = qzFee;
    }
    
    public void setQzId(Integer qzId) {
        this.qzId = qzId;
    }
    
    public void setQzMmk(String qzMmk) {
        this.qzMmk = qzMmk;
    }
    
    public void setQzName(String qzName) {
        this.qzName = qzName;
    }
    
    public void setQzRate(Integer qzRate) {
        this.qzRate = qzRate;
    }
    
    public void setRefName(String refName) {
        this.refName = refName;
    }
    
    public void setRefid(Integer refid) {
        this.refid = refid;
    }
    
    public void setRemark(String remark) {
        this.remark = remark;
    }
    
    public void setSaleLevel(String saleLevel) {
        this.saleLevel = saleLevel;
    }
    
    public void setScid(Object scid) {
        this.scid = scid;
    }
    
    public void setScoreAmount(Integer scoreAmount) {
        this.scoreAmount = scoreAmount;
    }
    
    public void setSource(String source) {
        this.source = source;
    }
    
    /**
     * Drives getStatusName: after setStatus("2") the label is "已取消", and after setStatus("9") it
     * is the empty string.
     */
    public void setStatus(String status) {
        this.status = status;
    }
    
    public void setStuMmk(String stuMmk) {
        this.stuMmk = stuMmk;
    }
    
    public void setStuMobilephone(String stuMobilephone) {
        this.stuMobilephone = stuMobilephone;
    }
    
    public void setStuName(String stuName) {
        this.stuName = stuName;
    }
    
    public void setSubcompanyId(Integer subcompanyId) {
        this.subcompanyId = subcompanyId;
    }
    
    public void setSzFee(BigDecimal szFee) {
        this.szFee = szFee;
    }
    
    public void setSzId(Integer szId) {
        this.szId = szId;
    }
    
    public void setSzMmk(String szMmk) {
        this.szMmk = szMmk;
    }
    
    public void setSzName(String szName) {
        this.szName = szName;
    }
    
    public void setSzRate(Integer szRate) {
        this.szRate = szRate;
    }
    
    public void setTzFee(BigDecimal tzFee) {
        this.tzFee = tzFee;
    }
    
    public void setTzId(Integer tzId) {
        this.tzId = tzId;
    }
    
    public void setTzMmk(String tzMmk) {
        this.tzMmk = tzMmk;
    }
    
    public void setTzName(String tzName) {
        this.tzName = tzName;
    }
    
    public void setTzRate(Integer tzRate) {
        this.tzRate = tzRate;
    }
    
    /**
     * Stored as a plain string; nothing here updates it when other setters run.
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
    
    public void setUseCoupon(Boolean useCoupon) {
        this.useCoupon = useCoupon;
    }
    
    /**
     * Each id field, such as userId, payerId, couponUserid and createdUserid, is set on its own;
     * no setter links them or fills one from another.
     */
    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
