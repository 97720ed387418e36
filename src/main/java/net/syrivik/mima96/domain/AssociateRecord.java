/*
 * Holds one saved pairing of two people, each with an address book id, a name and a birthday, plus
 * a type code, an owner user id, a delete flag and timestamps. Birthdays are kept as epoch
 * milliseconds and formatted for display through DateUtils, while getTypeName maps the type code
 * to a label. Several setters trim text on the way in, and identity rests on id alone.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Calendar;
import java.util.Date;

import app.common.DateUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssociateRecord {
    private Integer id;

    private String addressbookId1;

    private String addressbookId2;

    /**
     * Epoch milliseconds; getBirthday1Name needs it to be non-null.
     */
    private Long birthday1;

    private Long birthday2;

    private String name1;

    private String name2;

    private String type;

    /**
     * Carried as plain text next to the data; nothing in this class reads it.
     */
    private String orderByClause;

    private Integer userid;

    private Boolean is_delete;

    private Date createdAt;

    private Date updatedAt;

    private String birthday1Lunar;

    private String birthday2Luanr;

    private static final long serialVersionUID = 1L;

    public Integer getId() {
        return id;
    }

    public String getAddressbookId1() {
        return addressbookId1;
    }

    public String getAddressbookId2() {
        return addressbookId2;
    }

    public Long getBirthday1() {
        return birthday1;
    }

    public Long getBirthday2() {
        return birthday2;
    }

    public String getName1() {
        return name1;
    }

    public String getName2() {
        return name2;
    }

    public String getType() {
        return type;
    }

    /**
     * Maps the codes "0" through "4" to five fixed labels and returns an empty string for any
     * other value. A null type is first replaced with "" in the field itself, so after this call
     * getType returns "" instead of null.
     */
    public String getTypeName() {
        if(type==null) type="";
        if(type.equals("0")){
            return "合财对碰";
        }else if(type.equals("1")){
            return "夫妻论码";
        }else if(type.equals("2")){
            return "家人论码";
        }else if(type.equals("3")){
            return "同事论码";
        }else if(type.equals("4")){
            return "朋友论码";
        }
        return "";
    }

    public String getOrderByClause() {
        return orderByClause;
    }

    public Integer getUserid() {
        return userid;
    }

    public Boolean getIs_delete() {
        return is_delete;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getBirthday1Lunar() {
        return birthday1Lunar;
    }

    public String getBirthday2Luanr() {
        return birthday2Luanr;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setAddressbookId1(String addressbookId1) {
        // Trimming here keeps leading and trailing spaces out of the stored id; null passes
        // through as null.
        this.addressbookId1 = addressbookId1 == null ? null : addressbookId1.trim();
    }

    public void setAddressbookId2(String addressbookId2) {
        this.addressbookId2 = addressbookId2 == null ? null : addressbookId2.trim();
    }

    public void setBirthday1(Long birthday1) {
        this.birthday1 = birthday1;
    }

    public void setBirthday2(Long birthday2) {
        this.birthday2 = birthday2;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public void setType(String type) {
        // Trimmed on the way in, so a code given as " 1 " still matches "1" in getTypeName.
        this.type = type == null ? null : type.trim();
    }

    public void setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public void setIs_delete(Boolean is_delete) {
        this.is_delete = is_delete;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setBirthday1Lunar(String birthday1Lunar) {
        this.birthday1Lunar = birthday1Lunar == null ? null : birthday1Lunar.trim();
    }

    public void setBirthday2Luanr(String birthday2Luanr) {
        this.birthday2Luanr = birthday2Luanr == null ? null : birthday2Luanr.trim();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only id feeds the hash, consistent with equals; a null id gives 31.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }


    /**
     * Formats birthday1 in the default time zone as year/month/day with no zero padding, for
     * example 2001/3/7. birthday1 must be set, because unboxing a null Long into setTimeInMillis
     * throws NullPointerException.
     */
    public String getBirthday1Name() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(birthday1);
        return DateUtils.formatWithPattern(cal.getTime(), "yyyy/M/d");
    }

    /**
     * Works the same way as getBirthday1Name but for birthday2, with the same requirement that it
     * be non-null.
     */
    public String getBirthday2Name() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(birthday2);
        return DateUtils.formatWithPattern(cal.getTime(), "yyyy/M/d");
    }



    @Override
    public boolean equals(Object o) {
        // Ids are compared as strings, so two records that both lack an id are equal; arguments of
        // other types fall back to identity.
        if(o instanceof AssociateRecord){
            return String.valueOf(((AssociateRecord) o).getId()).equals(String.valueOf(this.getId()));
        }

        return super.equals(o);
    }
}
