/*
 * Summarises one report entry as read from JSON, with two name and birthday pairs, two int codes,
 * the product it belongs to, and its status and payment status. Jackson fills it through the
 * setters and skips unknown keys; a missing key leaves the strings and id null and the int fields
 * 0.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportMore implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Birthdays are kept as the raw strings from the JSON; nothing here parses them or checks
     * their format.
     */
    private String birthday;
    private String birthday2;
    /**
     * With Jackson's default settings a JSON null for code, code2 or productId also ends up as 0,
     * the same as a missing key.
     */
    private int code;
    private int code2;
    /**
     * Integer rather than int, so a missing id stays null and can be told apart from 0.
     */
    private Integer id;
    private String name;
    private String name2;
    private String paymentStatus;
    private int productId;
    private String productName;
    private String status;

    public String getBirthday() {
        return birthday;
    }

    public String getBirthday2() {
        return birthday2;
    }

    public int getCode() {
        return code;
    }

    public int getCode2() {
        return code2;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getName2() {
        return name2;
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

    public String getStatus() {
        return status;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBirthday2(String birthday2) {
        this.birthday2 = birthday2;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCode2(int code2) {
        this.code2 = code2;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName2(String name2) {
        this.name2 = name2;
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

    public void setStatus(String status) {
        this.status = status;
    }

}
