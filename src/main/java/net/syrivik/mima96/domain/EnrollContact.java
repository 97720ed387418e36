/*
 * Holds one enrolled person's record as a Jackson-mapped bean. JSON keys are bound through the
 * getters and setters, and keys with no matching setter are skipped instead of failing the read.
 * Money-like and point values are primitive ints, so an absent key leaves 0, which cannot be told
 * apart from a real zero. EnrollProduct carries a list of these in its contacts field.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * ignoreUnknown lets a payload carry extra server fields, such as a key added upstream, without
 * Jackson throwing during deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnrollContact implements Serializable {

    private int id;
    /**
     * userId is a primitive int, so a JSON null for it becomes 0 under Jackson's default handling
     * of primitives.
     */
    private int userId;
    private String sn;
    private String name;
    private String company;
    private String mobilephone;
    private String gender;
    private String idcard;
    private String createdAt;
    private String updatedAt;
    /**
     * likein and orderByClause are typed as Object, so Jackson fills them with whatever the JSON
     * holds: a Map for an object, a List for an array, or a String or number.
     */
    private Object likein;
    private int userwallet;
    private int total_amount;
    private int presalebounds;
    private int learningfund;
    private int real_amount;
    private boolean ismyself;
    private int userpoints;
    private Object orderByClause;
    private boolean intake;
    private boolean isDelete;

    public String getCompany() {
        return company;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public String getIdcard() {
        return idcard;
    }


    public int getLearningfund() {
        return learningfund;
    }

    public Object getLikein() {
        return likein;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getName() {
        return name;
    }

    public Object getOrderByClause() {
        return orderByClause;
    }

    public int getPresalebounds() {
        return presalebounds;
    }

    /**
     * Jackson names the property from the accessor, so getReal_amount and setReal_amount bind the
     * JSON key real_amount, and renaming the method renames the key.
     */
    public int getReal_amount() {
        return real_amount;
    }

    public Object getSn() {
        return sn;
    }

    public int getTotal_amount() {
        return total_amount;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserpoints() {
        return userpoints;
    }

    public int getUserwallet() {
        return userwallet;
    }

    public boolean isIntake() {
        return intake;
    }

    /**
     * Jackson strips the is prefix once, so isIsDelete and setIsDelete both map to the key
     * isDelete; isIsmyself likewise maps to ismyself.
     */
    public boolean isIsDelete() {
        return isDelete;
    }

    public boolean isIsmyself() {
        return ismyself;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setIntake(boolean intake) {
        this.intake = intake;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public void setIsmyself(boolean ismyself) {
        this.ismyself = ismyself;
    }

    public void setLearningfund(int learningfund) {
        this.learningfund = learningfund;
    }

    public void setLikein(Object likein) {
        this.likein = likein;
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

    public void setPresalebounds(int presalebounds) {
        this.presalebounds = presalebounds;
    }

    public void setReal_amount(int real_amount) {
        this.real_amount = real_amount;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTotal_amount(int total_amount) {
        this.total_amount = total_amount;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserpoints(int userpoints) {
        this.userpoints = userpoints;
    }

    public void setUserwallet(int userwallet) {
        this.userwallet = userwallet;
    }
}
