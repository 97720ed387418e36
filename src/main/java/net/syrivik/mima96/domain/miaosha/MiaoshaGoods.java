/*
 * Carries one item of a timed sale as a plain data holder: the item's identity and display text, a
 * regular price and a sale price, a start and end date, and a stock count. It has no logic, since
 * every getter returns its field as stored and every setter overwrites it, and Jackson skips any
 * JSON key that has no matching property.
 */
package net.syrivik.mima96.domain.miaosha;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 秒杀商品
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MiaoshaGoods {

    private static final long serialVersionUID = 1L;

    private String cover;

    private Date createdAt;

    /**
     * A Boolean object, so it has three states: true, false, and null when never set. Jackson
     * names this property "delete", taken from getDelete and setDelete rather than from the field
     * name.
     */
    private Boolean isDelete;

    /**
     * Nothing here checks that endDate falls after startDate, or that either date is set.
     */
    private Date endDate;

    private Long goodsId;

    private String goodsName;

    private String goodsType;

    private Long id;

    private String intro;

    /**
     * BigDecimal keeps decimal amounts exact, and nothing compares this sale price with price.
     */
    private BigDecimal miaoshaPrice;

    private BigDecimal price;

    private Date startDate;

    /**
     * Null until set, and neither null nor negative values are rejected.
     */
    private Integer stockCount;

    private Date updatedAt;

    public String getCover() {
        return cover;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Boolean getDelete() {
        return isDelete;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public Long getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public BigDecimal getMiaoshaPrice() {
        return miaoshaPrice;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Integer getStockCount() {
        return stockCount;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDelete(Boolean isDelete) {
        this.isDelete = isDelete;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setMiaoshaPrice(BigDecimal miaoshaPrice) {
        this.miaoshaPrice = miaoshaPrice;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setStockCount(Integer stockCount) {
        this.stockCount = stockCount;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

}
