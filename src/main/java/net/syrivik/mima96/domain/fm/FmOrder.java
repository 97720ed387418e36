/*
 * Carries one purchase order, with its amounts, payment details, product and buyer fields, as
 * exchanged in JSON with unknown keys ignored. Apart from getCoverpath, which derives a full image
 * URL from photo, every accessor only reads or writes a field. No amounts are computed or checked
 * here, and timestamps stay as the strings received.
 */
package net.syrivik.mima96.domain.fm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

/**
 * Extra keys in incoming JSON are skipped instead of failing deserialization. The public getters,
 * including getCoverpath, define the keys that are written.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class FmOrder implements Serializable {

    /**
     * The fixed serialization version keeps serialized instances readable across recompiles as
     * long as the field layout stays compatible.
     */
    private static final long serialVersionUID = -7191600208122453147L;
    private Integer activityId;
    private Integer albumId;
    /**
     * All money values are BigDecimal and are stored as given. This class does no arithmetic
     * between amount, paymentAmount, balanceAmount, hongbaoAmount and scoreAmount.
     */
    private BigDecimal amount;
    private BigDecimal balanceAmount;
    /**
     * createdAt and paymentAt are kept as text, so no date parsing or time-zone handling happens
     * here.
     */
    private String createdAt;
    private String currency;
    private Integer guideId;
    private BigDecimal hongbaoAmount;
    private Integer hongbaoId;
    private Integer id;
    private Integer itemId;
    private String name;
    private String outTradeNo;
    private BigDecimal paymentAmount;
    private String paymentAt;
    private String paymentMethod;
    private String paymentStatus;
    private String photo;
    private Integer prepaymentId;
    private String productName;
    private BigDecimal scoreAmount;
    private String source;
    private String status;
    /**
     * statusName is an ordinary stored field filled from input; nothing in this class derives it
     * from status.
     */
    private String statusName;
    private Integer userId;
    private String username;

    public Integer getActivityId() {
        return this.activityId;
    }

    public Integer getAlbumId() {
        return this.albumId;
    }

    public BigDecimal getAmount() {
        return this.amount;
    }

    public BigDecimal getBalanceAmount() {
        return this.balanceAmount;
    }

    /**
     * Uses the same test as the play-history cover: a non-blank photo with no 'http' anywhere in
     * it gets the static host prefix, so '/o/1.jpg' becomes the host followed by '/o/1.jpg'. Null,
     * blank values and values containing 'http' are returned unchanged.
     */
    public String getCoverpath() {
        if(StringUtils.isNotBlank(this.photo)&&this.photo.indexOf("http")==-1) {
            return "https://static.example"+this.photo;
        }
        return this.photo;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public String getCurrency() {
        return this.currency;
    }

    public Integer getGuideId() {
        return this.guideId;
    }

    public BigDecimal getHongbaoAmount() {
        return this.hongbaoAmount;
    }

    public Integer getHongbaoId() {
        return this.hongbaoId;
    }

    public Integer getId() {
        return this.id;
    }

    public Integer getItemId() {
        return this.itemId;
    }

    public String getName() {
        return this.name;
    }

    public String getOutTradeNo() {
        return this.outTradeNo;
    }

    public BigDecimal getPaymentAmount() {
        return this.paymentAmount;
    }

    public String getPaymentAt() {
        return this.paymentAt;
    }

    public String getPaymentMethod() {
        return this.paymentMethod;
    }

    public String getPaymentStatus() {
        return this.paymentStatus;
    }

    public String getPhoto() {
        return this.photo;
    }

    public Integer getPrepaymentId() {
        return this.prepaymentId;
    }

    public String getProductName() {
        return this.productName;
    }

    public BigDecimal getScoreAmount() {
        return this.scoreAmount;
    }

    public String getSource() {
        return this.source;
    }

    public String getStatus() {
        return this.status;
    }

    public String getStatusName() {
        return this.statusName;
    }

    public Integer getUserId() {
        return this.userId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setActivityId(Integer activityId) {
        this.activityId = activityId;
    }

    public void setAlbumId(Integer albumId) {
        this.albumId = albumId;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setBalanceAmount(BigDecimal balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setGuideId(Integer guideId) {
        this.guideId = guideId;
    }

    public void setHongbaoAmount(BigDecimal hongbaoAmount) {
        this.hongbaoAmount = hongbaoAmount;
    }

    public void setHongbaoId(Integer hongbaoId) {
        this.hongbaoId = hongbaoId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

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

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPrepaymentId(Integer prepaymentId) {
        this.prepaymentId = prepaymentId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setScoreAmount(BigDecimal scoreAmount) {
        this.scoreAmount = scoreAmount;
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

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
