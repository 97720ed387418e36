/*
 * Holds one package entry bound from JSON by Jackson, with twelve annotated fields plus an
 * isSelected flag, each read and written through plain getters and setters. No method computes or
 * checks anything, so every wrapper field stays null until JSON or a caller fills it, and callers
 * must handle null before unboxing counts, prices or flags.
 */
package net.syrivik.mima96.domain.fm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Keys in the incoming JSON with no matching property are skipped instead of making
 * deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FmPackage implements Serializable
    {
    @JsonProperty("albumCount")
    private Integer albumCount;

    @JsonProperty("content")
    private String content;

    @JsonProperty("cover")
    private String cover;

    @JsonProperty("currency")
    private String currency;

    @JsonProperty("id")
    private Integer id;

    /**
     * Bound from the JSON key isOrder through this annotation; its setter below is named setOrder
     * rather than setIsOrder, so look for that name when changing how it is set.
     */
    @JsonProperty("isOrder")
    private Boolean isOrder;

    /**
     * Carries no annotation, but Jackson still reads and writes it under the name isSelected
     * through getIsSelected and setIsSelected, so it appears in output JSON like the other fields.
     */
    private Boolean isSelected;

    /**
     * Kept as Integer next to price; neither is checked or compared here, so either can be null.
     */
    @JsonProperty("linePrice")
    private Integer linePrice;

    @JsonProperty("price")
    private Integer price;

    @JsonProperty("subTitle")
    private String subTitle;

    @JsonProperty("subscribeCount")
    private Integer subscribeCount;

    @JsonProperty("title")
    private String title;

    @JsonProperty("trackCount")
    private Integer trackCount;

    public Integer getAlbumCount()
        {
        return albumCount;
        }

    public String getContent()
        {
        return content;
        }

    public String getCover()
        {
        return cover;
        }

    public String getCurrency()
        {
        return currency;
        }

    public Integer getId()
        {
        return id;
        }

    public Boolean getIsOrder()
        {
        return isOrder;
        }

    public Boolean getIsSelected()
        {
        return isSelected;
        }

    public Integer getLinePrice()
        {
        return linePrice;
        }

    public Integer getPrice()
        {
        return price;
        }

    public String getSubTitle()
        {
        return subTitle;
        }

    public Integer getSubscribeCount()
        {
        return subscribeCount;
        }

    public String getTitle()
        {
        return title;
        }

    public Integer getTrackCount()
        {
        return trackCount;
        }

    public void setAlbumCount(Integer albumCount)
        {
        this.albumCount = albumCount;
        }

    public void setContent(String content)
        {
        this.content = content;
        }

    public void setCover(String cover)
        {
        this.cover = cover;
        }

    public void setCurrency(String currency)
        {
        this.currency = currency;
        }

    public void setId(Integer id)
        {
        this.id = id;
        }

    public void setIsSelected(Boolean isSelected)
        {
        this.isSelected = isSelected;
        }

    public void setLinePrice(Integer linePrice)
        {
        this.linePrice = linePrice;
        }

    public void setOrder(Boolean isOrder)
        {
        this.isOrder = isOrder;
        }

    public void setPrice(Integer price)
        {
        this.price = price;
        }

    public void setSubTitle(String subTitle)
        {
        this.subTitle = subTitle;
        }

    public void setSubscribeCount(Integer subscribeCount)
        {
        this.subscribeCount = subscribeCount;
        }

    public void setTitle(String title)
        {
        this.title = title;
        }

    public void setTrackCount(Integer trackCount)
        {
        this.trackCount = trackCount;
        }

    }
