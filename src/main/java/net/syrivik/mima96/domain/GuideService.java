/*
 * Holds one priced service entry bound from JSON by Jackson: a category id, a name and two prices.
 * Unknown JSON properties are skipped. It carries the same four properties as
 * Guides.GuideBean.ServiceListBean, but the two are separate types.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GuideService implements Serializable {
    private String categoryId;
    private String name;
    /**
     * Both prices are plain doubles stored as given; nothing here compares, rounds or validates
     * them.
     */
    private double orginPrice;
    private double price;

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public double getOrginPrice() {
        return orginPrice;
    }

    public double getPrice() {
        return price;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrginPrice(double orginPrice) {
        this.orginPrice = orginPrice;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
