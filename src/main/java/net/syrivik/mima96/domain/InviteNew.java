/*
 * Plain mutable bean of strings and ints that Jackson fills from JSON and writes back out through
 * its getter and setter pairs. No method validates, converts or computes anything: each setter
 * stores its argument and each getter returns the field as it is. Any parsing of the string-typed
 * amounts and times is therefore left to callers. Instances share no state and need no particular
 * call order.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Unknown JSON keys are skipped instead of making deserialization fail, so extra fields in the
 * source payload do not break reads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteNew implements Serializable {

    /**
     * The int fields default to 0 when their key is absent, so a stored 0 cannot be told apart
     * from a missing value.
     */
    private int dev_count;//直属伙伴
    private int refid;//外键
    private String mobilephone;//手机号
    private String name;//用户名
    private String photo;//头像
    /**
     * Amounts are kept as String, so their format is exactly what the source sent, and any sum or
     * comparison needs the caller to parse them first.
     */
    private String cost;//分成第一级
    private String cost2;//分成第二级
    private String lastlogontime;//最后登录
    /**
     * Times such as payTime and lastlogontime are Strings too; no date parsing happens here, so
     * their format is whatever the JSON carried.
     */
    private String payTime;//支付时间
    private String type;
    private String type2;
    /**
     * Nothing here limits this to 0 or 1; any int is stored as given.
     */
    private int isvip;//0是普通用户，1是vip
    private String payStatus;//付款状态
    private String createdAt;
    private String payStatusName;//付款状态
    private String productPhoto;//产品图片
    private String registertime;//注册时间
    private String typeName;
    private String payAmount;//贡献金额
    private int userId;//用户ID
    private int id;
    private int agent_id1;
    private String enddateofvip;
    private String outTradeNo;
    private String username;

    /**
     * Jackson derives JSON names from these accessor names, so getAgent_id1 maps to the key
     * agent_id1 and getDev_count to dev_count; renaming an accessor renames the JSON key.
     */
    public int getAgent_id1() {
        return agent_id1;
    }

    public String getCost() {
        return cost;
    }

    public String getCost2() {
        return cost2;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getDev_count() {
        return dev_count;
    }

    public String getEnddateofvip() {
        return enddateofvip;
    }

    public int getId() {
        return id;
    }

    public int getIsvip() {
        return isvip;
    }

    public String getLastlogontime() {
        return lastlogontime;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getName() {
        return name;
    }

    /**
     * Typed Object, so Jackson fills it with whatever JSON shape arrives (map, list, string or
     * number), and because the getter is public it is written back out on serialization.
     */
    public Object getOrderByClause() {
        return orderByClause;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getPayStatusName() {
        return payStatusName;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getPhoto() {
        return photo;
    }

    public String getProductPhoto() {
        return productPhoto;
    }

    public int getRefid() {
        return refid;
    }

    public String getRegistertime() {
        return registertime;
    }

    public String getType() {
        return type;
    }

    public String getType2() {
        return type2;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public void setAgent_id1(int agent_id1) {
        this.agent_id1 = agent_id1;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setCost2(String cost2) {
        this.cost2 = cost2;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDev_count(int dev_count) {
        this.dev_count = dev_count;
    }

    public void setEnddateofvip(String enddateofvip) {
        this.enddateofvip = enddateofvip;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsvip(int isvip) {
        this.isvip = isvip;
    }

    public void setLastlogontime(String lastlogontime) {
        this.lastlogontime = lastlogontime;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderByClause(Object orderByClause) {
        this.orderByClause = orderByClause;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public void setPayStatusName(String payStatusName) {
        this.payStatusName = payStatusName;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setProductPhoto(String productPhoto) {
        this.productPhoto = productPhoto;
    }

    public void setRefid(int refid) {
        this.refid = refid;
    }

    public void setRegistertime(String registertime) {
        this.registertime = registertime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    private Object orderByClause;


}
