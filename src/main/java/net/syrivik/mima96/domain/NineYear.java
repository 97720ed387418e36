/*
 * ORMLite entity keyed by the int id column, also bound from JSON with unknown keys ignored, with
 * text columns for a number record and an extra orderByClause column. Each field is a persisted
 * column with plain accessors and no derived logic. toString prints id and four of the text
 * columns but leaves out numberTitle and orderByClause, so printed output won't show those two.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;

// 数字数据库表实体类
@JsonIgnoreProperties(ignoreUnknown = true)
public class NineYear {
    /**
     * A primitive int, so an unset id reads as 0 rather than null, unlike the Integer and Long ids
     * of the other entities here.
     */
    @DatabaseField(id = true)
    private int id;
    /**
     * 数字简称
     */
    @DatabaseField
    private String number;
    /**
     * 数字简称含义
     */
    @DatabaseField
    private String numberText;
    /**
     * 数字称呼
     */
    @DatabaseField
    private String numberThree;
    /**
     * 数字称呼含义
     */
    @DatabaseField
    private String numberThreeText;
    /**
     * 数字标题
     */
    @DatabaseField
    private String numberTitle;
    /**
     * Persisted as an ordinary text column like the others; nothing in this class uses it for
     * ordering.
     */
    @DatabaseField
    private String orderByClause;

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getNumberText() {
        return numberText;
    }

    public String getNumberThree() {
        return numberThree;
    }

    public String getNumberThreeText() {
        return numberThreeText;
    }

    public String getNumberTitle() {
        return numberTitle;
    }

    public String getOrderByClause() {
        return orderByClause;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setNumberText(String numberText) {
        this.numberText = numberText;
    }

    public void setNumberThree(String numberThree) {
        this.numberThree = numberThree;
    }

    public void setNumberThreeText(String numberThreeText) {
        this.numberThreeText = numberThreeText;
    }

    public void setNumberTitle(String numberTitle) {
        this.numberTitle = numberTitle;
    }

    public void setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    @Override
    public String toString() {
        return "NineYear [id=" + id + ", number=" + number + ", numberText="
                + numberText + ", numberThree=" + numberThree
                + ", numberThreeText=" + numberThreeText + "]";
    }

}
