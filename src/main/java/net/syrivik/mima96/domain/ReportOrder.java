/*
 * Holds one order as read from JSON: its orderno, type, product, amount and currency, payment
 * status and creation time, two sets of name, birthday and addressbookId, and the isLunar flag.
 * Jackson fills every field through its setter and skips keys not listed here; missing keys leave
 * the strings and id null, productId 0 and isLunar false.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportOrder implements Serializable {

    private static final long serialVersionUID = 1L;

    private String addressbookId;
    private String addressbookId2;
    /**
     * amount is text as received; nothing here converts it to a number, so arithmetic on it needs
     * parsing by the caller.
     */
    private String amount;
    /**
     * Both birthdays stay as raw strings; isLunar is a single flag stored beside them, and no code
     * here says which of the two it describes.
     */
    private String birthday;
    private String birthday2;
    private String createdAt;
    private String currency;
    private Integer id;
    /**
     * Its accessors are getIsLunar and setIsLunar, so Jackson binds it to the key isLunar; a
     * boolean-style isLunar() getter would expose it as lunar instead.
     */
    private boolean isLunar;
    private String name;
    private String name2;
    /**
     * orderno is a string, so any leading zeros in it are kept.
     */
    private String orderno;
    private String paymentStatus;
    private int productId;
    private String productName;
    private String type;

    public String getAddressbookId() {
        return addressbookId;
    }

    public String getAddressbookId2() {
        return addressbookId2;
    }

    public String getAmount() {
        return amount;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getBirthday2() {
        return birthday2;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCurrency() {
        return currency;
    }

    public Integer getId() {
        return id;
    }

    public boolean getIsLunar() {
        return isLunar;
    }

    public String getName() {
        return name;
    }

    public String getName2() {
        return name2;
    }

    public String getOrderno() {
        return orderno;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getType() {
        return type;
    }

    public void setAddressbookId(String addressbookId) {
        this.addressbookId = addressbookId;
    }

    public void setAddressbookId2(String addressbookId2) {
        this.addressbookId2 = addressbookId2;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBirthday2(String birthday2) {
        this.birthday2 = birthday2;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsLunar(boolean isLunar) {
        this.isLunar = isLunar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setType(String type) {
        this.type = type;
    }

}
