/*
 * Holds one package order bound from JSON by Jackson: identifiers, several monetary amounts,
 * payment details and timestamps, each copied in and out unchanged through getters and setters.
 * The one computed accessor, getStatusName, turns the status code into a display label. Because
 * Jackson serializes public getters, that label is written out as an extra statusName key. When
 * the JSON is read back, that key is dropped by ignoreUnknown because it has no setter.
 */
package net.syrivik.mima96.domain.fm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

/**
 * Unrecognised keys are skipped instead of failing, which also lets JSON produced by this class,
 * with its statusName key, be read back.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FmPackageOrder
    {
    @JsonProperty("activityId")
    private Integer activityId;

    /**
     * Money values use BigDecimal so decimal amounts such as 0.10 keep their exact digits instead
     * of picking up binary floating-point rounding; the same holds for every other amount field
     * here.
     */
    @JsonProperty("amount")
    private BigDecimal amount;

    @JsonProperty("balanceAmount")
    private BigDecimal balanceAmount;

    /**
     * Timestamps stay as the strings received; nothing here parses or validates them, so any
     * format survives a round trip unchanged.
     */
    @JsonProperty("createdAt")
    private String createdAt;

    @JsonProperty("currency")
    private String currency;

    @JsonProperty("expireDate")
    private String expireDate;

    @JsonProperty("fundAmount")
    private BigDecimal fundAmount;

    @JsonProperty("hongbaoAmount")
    private BigDecimal hongbaoAmount;

    /**
     * Integer ids stay null when absent, so compare them with equals, not ==, because boxed values
     * outside the small cached range are distinct objects.
     */
    @JsonProperty("hongbaoId")
    private Integer hongbaoId;

    @JsonProperty("id")
    private Integer id;

    @JsonProperty("isVip")
    private Boolean isVip;

    @JsonProperty("itemId")
    private Integer itemId;

    @JsonProperty("orderAppId")
    private Integer orderAppId;

    @JsonProperty("outTradeNo")
    private String outTradeNo;

    @JsonProperty("packageId")
    private Integer packageId;

    @JsonProperty("packageTitle")
    private String packageTitle;

    @JsonProperty("paymentAmount")
    private BigDecimal paymentAmount;

    @JsonProperty("paymentAt")
    private String paymentAt;

    @JsonProperty("paymentMethod")
    private String paymentMethod;

    /**
     * Separate from status below; getStatusName reads only status, so this value never affects the
     * label.
     */
    @JsonProperty("paymentStatus")
    private String paymentStatus;

    @JsonProperty("prepaymentId")
    private Integer prepaymentId;

    @JsonProperty("scoreAmount")
    private BigDecimal scoreAmount;

    @JsonProperty("source")
    private String source;

    /**
     * Codes are held as strings; Jackson reads a numeric 0 in the JSON as the text "0", which
     * still matches in getStatusName.
     */
    @JsonProperty("status")
    private String status;

    @JsonProperty("updatedAt")
    private String updatedAt;

    @JsonProperty("userId")
    private Integer userId;

    public Integer getActivityId()
        {
        return activityId;
        }

    public BigDecimal getAmount()
        {
        return amount;
        }

    public BigDecimal getBalanceAmount()
        {
        return balanceAmount;
        }

    public String getCreatedAt()
        {
        return createdAt;
        }

    public String getCurrency()
        {
        return currency;
        }

    public String getExpireDate()
        {
        return expireDate;
        }

    public BigDecimal getFundAmount()
        {
        return fundAmount;
        }

    public BigDecimal getHongbaoAmount()
        {
        return hongbaoAmount;
        }

    public Integer getHongbaoId()
        {
        return hongbaoId;
        }

    public Integer getId()
        {
        return id;
        }

    public Integer getItemId()
        {
        return itemId;
        }

    public Integer getOrderAppId()
        {
        return orderAppId;
        }

    public String getOutTradeNo()
        {
        return outTradeNo;
        }

    public Integer getPackageId()
        {
        return packageId;
        }

    public String getPackageTitle()
        {
        return packageTitle;
        }

    public BigDecimal getPaymentAmount()
        {
        return paymentAmount;
        }

    public String getPaymentAt()
        {
        return paymentAt;
        }

    public String getPaymentMethod()
        {
        return paymentMethod;
        }

    public String getPaymentStatus()
        {
        return paymentStatus;
        }

    public Integer getPrepaymentId()
        {
        return prepaymentId;
        }

    public BigDecimal getScoreAmount()
        {
        return scoreAmount;
        }

    public String getSource()
        {
        return source;
        }

    public String getStatus()
        {
        return status;
        }

    /**
     * Derives a label from status by exact string match: "0" gives 待支付 and "1" gives 已支付. Any
     * other value, including null, an empty string, or " 1" with a space, falls through to the
     * empty string, so callers get "" rather than null for unknown codes.
     */
    public String getStatusName()
        {
        // The literal is the receiver of equals, so a null status yields false here instead of a
        // NullPointerException.
        if ("0".equals(status))
            {
            return "待支付";
            }

        if ("1".equals(status))
            {
            return "已支付";
            }

        // Unknown codes such as "2" end here; unlike the FmTrack status label, the raw code is not
        // returned.
        return "";
        }

    public String getUpdatedAt()
        {
        return updatedAt;
        }

    public Integer getUserId()
        {
        return userId;
        }

    /**
     * Returns the raw Boolean, which is null when the value was never set; unlike FmTrack.getVip,
     * no default of false is applied.
     */
    public Boolean getVip()
        {
        return isVip;
        }

    public void setActivityId(Integer activityId)
        {
        this.activityId = activityId;
        }

    public void setAmount(BigDecimal amount)
        {
        this.amount = amount;
        }

    public void setBalanceAmount(BigDecimal balanceAmount)
        {
        this.balanceAmount = balanceAmount;
        }

    public void setCreatedAt(String createdAt)
        {
        this.createdAt = createdAt;
        }

    public void setCurrency(String currency)
        {
        this.currency = currency;
        }

    public void setExpireDate(String expireDate)
        {
        this.expireDate = expireDate;
        }

    public void setFundAmount(BigDecimal fundAmount)
        {
        this.fundAmount = fundAmount;
        }

    public void setHongbaoAmount(BigDecimal hongbaoAmount)
        {
        this.hongbaoAmount = hongbaoAmount;
        }

    public void setHongbaoId(Integer hongbaoId)
        {
        this.hongbaoId = hongbaoId;
        }

    public void setId(Integer id)
        {
        this.id = id;
        }

    public void setItemId(Integer itemId)
        {
        this.itemId = itemId;
        }

    public void setOrderAppId(Integer orderAppId)
        {
        this.orderAppId = orderAppId;
        }

    public void setOutTradeNo(String outTradeNo)
        {
        this.outTradeNo = outTradeNo;
        }

    public void setPackageId(Integer packageId)
        {
        this.packageId = packageId;
        }

    public void setPackageTitle(String packageTitle)
        {
        this.packageTitle = packageTitle;
        }

    public void setPaymentAmount(BigDecimal paymentAmount)
        {
        this.paymentAmount = paymentAmount;
        }

    public void setPaymentAt(String paymentAt)
        {
        this.paymentAt = paymentAt;
        }

    public void setPaymentMethod(String paymentMethod)
        {
        this.paymentMethod = paymentMethod;
        }

    public void setPaymentStatus(String paymentStatus)
        {
        this.paymentStatus = paymentStatus;
        }

    public void setPrepaymentId(Integer prepaymentId)
        {
        this.prepaymentId = prepaymentId;
        }

    public void setScoreAmount(BigDecimal scoreAmount)
        {
        this.scoreAmount = scoreAmount;
        }

    public void setSource(String source)
        {
        this.source = source;
        }

    public void setStatus(String status)
        {
        this.status = status;
        }

    public void setUpdatedAt(String updatedAt)
        {
        this.updatedAt = updatedAt;
        }

    public void setUserId(Integer userId)
        {
        this.userId = userId;
        }

    public void setVip(Boolean isVip)
        {
        this.isVip = isVip;
        }

    }
