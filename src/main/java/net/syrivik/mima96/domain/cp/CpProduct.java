/*
 * Holds one product record for JSON binding by Jackson, skipping unknown keys and tying each field
 * to the JSON key of the same name through @JsonProperty. It has only plain getters and setters
 * and no logic.
 */
package net.syrivik.mima96.domain.cp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CpProduct implements Serializable {

    /**
     * BigDecimal keeps the decimal value Jackson reads from the JSON number without rounding
     * through a double. Compare values with compareTo, because equals also checks scale: 1.0 and
     * 1.00 are not equal.
     */
    @JsonProperty("amount")
    private BigDecimal amount;

    @JsonProperty("hits")
    private Integer hits;

    @JsonProperty("id")
    private Integer id;

    /**
     * Has the same type as amount, so the two can be compared or subtracted without conversion.
     */
    @JsonProperty("originAmount")
    private BigDecimal originAmount;

    @JsonProperty("photo")
    private String photo;

    @JsonProperty("subTitle")
    private String subTitle;

    @JsonProperty("title")
    private String title;

    @JsonProperty("type")
    private String type;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Integer getHits() {
        return hits;
    }

    public void setHits(Integer hits) {
        this.hits = hits;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public BigDecimal getOriginAmount() {
        return originAmount;
    }

    public void setOriginAmount(BigDecimal originAmount) {
        this.originAmount = originAmount;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


}
