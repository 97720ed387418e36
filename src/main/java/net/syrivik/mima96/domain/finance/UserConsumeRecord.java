/*
 * Holds one line of a user's balance history: the kind of movement, whether it adds or subtracts,
 * the amount with the balance before and after, and a link to a source row through recordId and
 * tableName. Two enums give, through their toString, the lowercase strings used for recordType and
 * recordCalc. Four text setters trim their input, and no method checks or computes the amounts.
 */
package net.syrivik.mima96.domain.finance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserConsumeRecord implements Serializable {

    private Integer id; // ID

    private Integer userId; // 用户ID

    private String recordType; // 类型 teacher_fee 老师授课| place_fee 场地费 | withdraw 提现 | reset 重置

    private String recordTypeName; // 类型

    private String recordCalc; // 计算 addition 增加 | subtract 减少

    private Integer recordId; // 关联ID

    private String tableName; // 所属表

    /**
     * All three amounts are BigDecimal and set independently; nothing here checks that afterCost
     * equals beforeCost plus or minus cost.
     */
    private BigDecimal cost; // 本次金额

    private BigDecimal beforeCost; // 用前金额

    private BigDecimal afterCost; // 用后金额

    private String remark; // 备注

    private String likein; // 查询

    private String orderByClause; // 排序

    private Boolean isvalid; // 是否有效 true 有效数据，false 无效或删除数据

    /**
     * A Date, unlike the string timestamps in the other finance classes, so its JSON form depends
     * on how the object mapper writes dates.
     */
    private Date createdAt; // 创建日期

    public static enum Type {
        /**
         * Each constant's toString gives the stored form, so Type.WITHDRAW.toString() equals
         * "withdraw" and can be compared with getRecordType().
         */
        TEACHER_FEE("teacher_fee"), PLACE_FEE("place_fee"), WITHDRAW("withdraw"), RESET("reset");
        private String value;

        private Type(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    public static enum Calc {
        /**
         * Same pattern as Type: Calc.SUBTRACT.toString() gives "subtract", the form kept in
         * recordCalc.
         */
        ADDITION("addition"), SUBTRACT("subtract");
        private String value;

        private Calc(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    public BigDecimal getAfterCost() {
        return afterCost;
    }

    public BigDecimal getBeforeCost() {
        return beforeCost;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getIsvalid() {
        return isvalid;
    }

    public String getLikein() {
        return likein;
    }

    public String getOrderByClause() {
        return orderByClause;
    }

    public String getRecordCalc() {
        return recordCalc;
    }

    public Integer getRecordId() {
        return recordId;
    }

    public String getRecordType() {
        return recordType;
    }

    public String getRecordTypeName() {
        return recordTypeName;
    }

    public String getRemark() {
        return remark;
    }

    public String getTableName() {
        return tableName;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setAfterCost(BigDecimal afterCost) {
        this.afterCost = afterCost;
    }

    public void setBeforeCost(BigDecimal beforeCost) {
        this.beforeCost = beforeCost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsvalid(Boolean isvalid) {
        this.isvalid = isvalid;
    }

    public void setLikein(String likein) {
        this.likein = likein;
    }

    public void setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    public void setRecordCalc(String recordCalc) {
        // Trims before storing, so " subtract " becomes "subtract" and then equals
        // Calc.SUBTRACT.toString(); null stays null.
        this.recordCalc = recordCalc == null ? null : recordCalc.trim();
    }

    public void setRecordId(Integer recordId) {
        this.recordId = recordId;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType == null ? null : recordType.trim();
    }

    public void setRecordTypeName(String recordTypeName) {
        // Not trimmed, unlike recordType, and not derived from it; it holds whatever the caller
        // sets.
        this.recordTypeName = recordTypeName;
    }

    public void setRemark(String remark) {
        this.remark = remark == null ? null : remark.trim();
    }

    public void setTableName(String tableName) {
        this.tableName = tableName == null ? null : tableName.trim();
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
