/*
 * Models one invoice record read from JSON, with each field bound to a key of the same name by an
 * explicit annotation and unknown keys ignored. Most values pass through plain getters and setters
 * with no checks or conversions, and timestamps stay as the strings received. Two Boolean fields,
 * isEnterprise and isVatSpecial, keep the is prefix in the field and key but drop it in their
 * accessor names. Four fields are typed Object, so their contents take whatever shape Jackson
 * builds from the input.
 */
package net.syrivik.mima96.domain.ebill;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EbillInvoice implements Serializable {
    /**
     * Typed Object, as are cancelledAt, fcUserid and invoiceTax. A JSON null stays null, a string
     * becomes a String, a number becomes a numeric wrapper, and an object or array becomes a map
     * or list, so callers must test the runtime type before casting.
     */
    @JsonProperty(value = "cancelReason")
    private Object cancelReason;
    @JsonProperty(value = "cancelledAt")
    private Object cancelledAt;
    @JsonProperty(value = "createdAt")
    private String createdAt;
    @JsonProperty(value = "ebillId")
    private Integer ebillId;
    @JsonProperty(value = "ebillNo")
    private String ebillNo;
    @JsonProperty(value = "email")
    private String email;
    @JsonProperty(value = "fcUserid")
    private Object fcUserid;
    @JsonProperty(value = "id")
    private Integer id;
    /**
     * Held as an Integer, so a whole-number amount such as 100 binds directly; the class applies
     * no currency scale or range check to it.
     */
    @JsonProperty(value = "invoiceAmount")
    private Integer invoiceAmount;
    @JsonProperty(value = "invoiceContent")
    private String invoiceContent;
    @JsonProperty(value = "invoiceNo")
    private String invoiceNo;
    @JsonProperty(value = "invoicePdf")
    private String invoicePdf;
    @JsonProperty(value = "invoiceTax")
    private Object invoiceTax;
    @JsonProperty(value = "invoiceTaxNo")
    private String invoiceTaxNo;
    @JsonProperty(value = "invoiceTitle")
    private String invoiceTitle;
    @JsonProperty(value = "invoiceType")
    private String invoiceType;
    /**
     * The key isEnterprise is bound on the field itself, while code reads and writes it through
     * getEnterprise and setEnterprise.
     */
    @JsonProperty(value = "isEnterprise")
    private Boolean isEnterprise;
    /**
     * Follows the same pattern as isEnterprise: the field and key keep the is prefix, and the
     * accessors are getVatSpecial and setVatSpecial.
     */
    @JsonProperty(value = "isVatSpecial")
    private Boolean isVatSpecial;
    @JsonProperty(value = "remark")
    private String remark;
    @JsonProperty(value = "status")
    private String status;
    @JsonProperty(value = "updatedAt")
    private String updatedAt;
    @JsonProperty(value = "userId")
    private Integer userId;
    /**
     * These vat fields hold the bank, address, company and phone details. The class does not tie
     * them to isVatSpecial, so they can be filled or empty whatever that flag says.
     */
    @JsonProperty(value = "vatBankAccount")
    private String vatBankAccount;
    @JsonProperty(value = "vatBankName")
    private String vatBankName;
    @JsonProperty(value = "vatCompanyAddress")
    private String vatCompanyAddress;
    @JsonProperty(value = "vatCompanyName")
    private String vatCompanyName;
    @JsonProperty(value = "vatTelephone")
    private String vatTelephone;

    public Object getCancelReason() {
        return cancelReason;
    }

    public Object getCancelledAt() {
        return cancelledAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Integer getEbillId() {
        return ebillId;
    }

    public String getEbillNo() {
        return ebillNo;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the raw wrapper, so it is null when the input omits isEnterprise; unboxing it into a
     * boolean in that case throws a NullPointerException.
     */
    public Boolean getEnterprise() {
        return isEnterprise;
    }

    public Object getFcUserid() {
        return fcUserid;
    }

    public Integer getId() {
        return id;
    }

    public Integer getInvoiceAmount() {
        return invoiceAmount;
    }

    public String getInvoiceContent() {
        return invoiceContent;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getInvoicePdf() {
        return invoicePdf;
    }

    public Object getInvoiceTax() {
        return invoiceTax;
    }

    public String getInvoiceTaxNo() {
        return invoiceTaxNo;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public String getRemark() {
        return remark;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getVatBankAccount() {
        return vatBankAccount;
    }

    public String getVatBankName() {
        return vatBankName;
    }

    public String getVatCompanyAddress() {
        return vatCompanyAddress;
    }

    public String getVatCompanyName() {
        return vatCompanyName;
    }

    /**
     * Like getEnterprise, this may return null, and no default is applied here.
     */
    public Boolean getVatSpecial() {
        return isVatSpecial;
    }

    public String getVatTelephone() {
        return vatTelephone;
    }

    public void setCancelReason(Object cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setCancelledAt(Object cancelledAt) {
        this.cancelledAt = cancelledAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setEbillId(Integer ebillId) {
        this.ebillId = ebillId;
    }

    public void setEbillNo(String ebillNo) {
        this.ebillNo = ebillNo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Assigns the field directly; null is accepted and stored.
     */
    public void setEnterprise(Boolean enterprise) {
        isEnterprise = enterprise;
    }

    public void setFcUserid(Object fcUserid) {
        this.fcUserid = fcUserid;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setInvoiceAmount(Integer invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public void setInvoiceContent(String invoiceContent) {
        this.invoiceContent = invoiceContent;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setInvoicePdf(String invoicePdf) {
        this.invoicePdf = invoicePdf;
    }

    public void setInvoiceTax(Object invoiceTax) {
        this.invoiceTax = invoiceTax;
    }

    public void setInvoiceTaxNo(String invoiceTaxNo) {
        this.invoiceTaxNo = invoiceTaxNo;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setVatBankAccount(String vatBankAccount) {
        this.vatBankAccount = vatBankAccount;
    }

    public void setVatBankName(String vatBankName) {
        this.vatBankName = vatBankName;
    }

    public void setVatCompanyAddress(String vatCompanyAddress) {
        this.vatCompanyAddress = vatCompanyAddress;
    }

    public void setVatCompanyName(String vatCompanyName) {
        this.vatCompanyName = vatCompanyName;
    }

    /**
     * Accepts null as well; nothing inside the class derives from this flag.
     */
    public void setVatSpecial(Boolean vatSpecial) {
        isVatSpecial = vatSpecial;
    }

    public void setVatTelephone(String vatTelephone) {
        this.vatTelephone = vatTelephone;
    }
}
