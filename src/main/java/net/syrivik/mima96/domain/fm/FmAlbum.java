/*
 * Represents an audio album as exchanged in JSON, with unknown keys ignored, plus a few values
 * derived when read. Identity rests on the id alone: equals and hashCode both use only it, so sets
 * and maps treat albums with the same id as one entry. Display helpers turn relative image and
 * cover paths into full URLs, status codes into Chinese labels and the five tag fields into one
 * space-separated string, and they report null purchase flags as false. The setters for image,
 * intro and title trim their input; the others store values as given.
 */
package net.syrivik.mima96.domain.fm;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FmAlbum implements Serializable {

    private Integer categoryId;
    private String categoryName;
    private String cover;
    private String createdAt;
    private Integer createdUserid;
    private Boolean free;
    private Integer id;
    private Boolean isDelete;
    private Boolean isPaid;
    private Boolean isPublic;
    private Boolean isRecordsDesc;
    private BigDecimal price;
    private String remark;
    private String status;
    private String tag1;
    private String tag2;
    private String tag3;
    private String tag4;
    private String tag5;
    private String title;
    private FmUserInfo userInfo;
    private String userSource;
    private Boolean vip;
    private BigDecimal vipPrice;
    private Integer subscribe_count;

    private Integer hits;
    private String image;
    private String intro;
    /**
     * playtimes and tracks start at 0 rather than null, so a JSON document that lacks those keys
     * still reports zero.
     */
    private Integer playtimes = 0;
    private Boolean isBuy;
    private Integer category_id2;
    private String currency;
    private int goalId;
    private int goalEnrollStatus;

    /**
     * subscribeCount and subscribe_count are separate fields bound to separate JSON keys, and
     * neither is copied into the other.
     */
    @JsonProperty("subscribeCount")
    private Integer subscribeCount;
    @JsonProperty("guideName")
    private String guideName;
    private Integer tracks = 0;

    private List<FmTrack> trackList;

    /**
     * Compares ids through String.valueOf, so ids 7 and 7 match, and two albums whose ids are both
     * null also match, because each side becomes the text 'null'. Any argument that is not an
     * album falls back to Object's identity comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FmAlbum) {
            FmAlbum theOne = (FmAlbum) obj;
            return String.valueOf(theOne.getId()).equals(String.valueOf(getId()));
        } else {
            return super.equals(obj);
        }
    }

    public Integer getCategoryId() {
        return this.categoryId;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public Integer getCategory_id2() {
        return this.category_id2;
    }

    public String getCover() {
        return this.cover;
    }

    public String getCoverpath() {
        // Built from image, while getPhotoPath applies the same rule to cover. Both return null,
        // blank or 'http'-prefixed values untouched and put the static host in front of anything
        // else.
        if (!StringUtils.isNotBlank(this.image) || this.image.startsWith("http")) {
            return this.image;
        }
        return "https://static.example"+image;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public Integer getCreatedUserid() {
        return this.createdUserid;
    }

    public String getCurrency() {
        return this.currency;
    }

    public Boolean getFree() {
        return this.free;
    }

    public int getGoalEnrollStatus() {
        return this.goalEnrollStatus;
    }

    public int getGoalId() {
        return this.goalId;
    }

    public String getGuideName() {
        return this.guideName;
    }

    public Integer getHits() {
        return this.hits;
    }

    public Integer getId() {
        return this.id;
    }

    public String getImage() {
        return this.image;
    }

    public String getIntro() {
        return this.intro;
    }

    /**
     * A missing isBuy reads as false, so callers never get null here; getIsPaid applies the same
     * rule to isPaid.
     */
    public Boolean getIsBuy() {
        if (this.isBuy == null) {
            return Boolean.FALSE;
        }
        return this.isBuy;
    }

    @JsonIgnore
    public Boolean getIsDelete() {
        return this.isDelete;
    }

    /**
     * True when price is set and not above zero. compareTo returns 1 only when price is larger, so
     * 0.00 and negative prices count as free, 9.90 does not, and a null price gives false. The
     * free field is not consulted.
     */
    public boolean getIsFree() {
        return this.price != null && this.price.compareTo(new BigDecimal("0.0")) != 1;
    }

    public Boolean getIsPaid() {
        if (this.isPaid == null) {
            return Boolean.FALSE;
        }
        return this.isPaid;
    }

    public Boolean getIsPublic() {
        return this.isPublic;
    }

    public Boolean getIsRecordsDesc() {
        return this.isRecordsDesc;
    }

    public String getPhotoPath() {
        if (!StringUtils.isNotBlank(this.cover) || this.cover.startsWith("http")) {
            return this.cover;
        }
        return "https://static.example"+cover;
    }

    public Integer getPlaytimes() {
        return this.playtimes;
    }

    public BigDecimal getPrice() {
        return this.price;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Mapping: null, blank or '0' gives 待审核 (awaiting review), '-1' gives 草稿 (draft), '1' gives
     * 已审核 (reviewed) and '2' gives 审核未通过 (review failed). Any other code is returned as its raw
     * text.
     */
    public String getStatusName() {
        if (!StringUtils.isBlank(this.status) && !"0".equals(this.status)) {
            if ("-1".equals(this.status)) {
                return "草稿";
            } else if ("1".equals(this.status)) {
                return "已审核";
            } else {
                return "2".equals(this.status) ? "审核未通过" : this.status;
            }
        } else {
            return "待审核";
        }
    }

    public Integer getSubscribeCount() {
        return this.subscribeCount;
    }

    public Integer getSubscribe_count() {
        return this.subscribe_count;
    }

    public String getTag1() {
        return this.tag1;
    }

    public String getTag2() {
        return this.tag2;
    }

    public String getTag3() {
        return this.tag3;
    }

    public String getTag4() {
        return this.tag4;
    }

    public String getTag5() {
        return this.tag5;
    }

    /**
     * Joins the non-null tags in order with single spaces. The final trim removes the leading
     * space left when tag1 is null, so tags null, 'a', 'b' yield 'a b'. Empty-string tags still
     * add their separator.
     */
    public String getTags() {
        StringBuffer sb = new StringBuffer();
        if (this.tag1 != null) {
            sb.append(this.tag1);
        }

        if (this.tag2 != null) {
            sb.append(" ").append(this.tag2);
        }

        if (this.tag3 != null) {
            sb.append(" ").append(this.tag3);
        }

        if (this.tag4 != null) {
            sb.append(" ").append(this.tag4);
        }

        if (this.tag5 != null) {
            sb.append(" ").append(this.tag5);
        }

        return sb.toString().trim();
    }

    public String getTitle() {
        return this.title;
    }

    public List<FmTrack> getTrackList() {
        return this.trackList;
    }

    public Integer getTracks() {
        return this.tracks;
    }

    public FmUserInfo getUserInfo() {
        return this.userInfo;
    }

    public String getUserSource() {
        return this.userSource;
    }

    public Boolean getVip() {
        return this.vip;
    }

    public BigDecimal getVipPrice() {
        return this.vipPrice;
    }

    @Override
    public int hashCode() {
        int result = 1;
        int result1 = 31 * result + (this.id == null ? 0 : this.id.hashCode());

        return result1;
    }

    public void setCategoryId(Integer aCategoryId) {
        this.categoryId = aCategoryId;
    }

    public void setCategoryName(String aCategoryName) {
        this.categoryName = aCategoryName;
    }

    public void setCategory_id2(Integer aCategory_id2) {
        this.category_id2 = aCategory_id2;
    }

    public void setCover(String aCover) {
        this.cover = aCover;
    }

    public void setCreatedAt(String aCreatedAt) {
        this.createdAt = aCreatedAt;
    }

    public void setCreatedUserid(Integer aCreatedUserid) {
        this.createdUserid = aCreatedUserid;
    }

    public void setCurrency(String aCurrency) {
        this.currency = aCurrency;
    }

    public void setFree(Boolean aFree) {
        this.free = aFree;
    }

    public void setGoalEnrollStatus(int aGoalEnrollStatus) {
        this.goalEnrollStatus = aGoalEnrollStatus;
    }

    public void setGoalId(int aGoalId) {
        this.goalId = aGoalId;
    }

    public void setGuideName(String aGuideName) {
        this.guideName = aGuideName;
    }

    public void setHits(Integer aHits) {
        this.hits = aHits;
    }

    public void setId(Integer aId) {
        this.id = aId;
    }

    public void setImage(String image) {
        // Trimming here stores a value such as ' /img/a.png ' without its surrounding spaces,
        // before getCoverpath tests its start.
        this.image = image == null ? null : image.trim();
    }

    public void setIntro(String intro) {
        this.intro = intro == null ? null : intro.trim();
    }

    public void setIsBuy(Boolean aIsBuy) {
        this.isBuy = aIsBuy;
    }

    public void setIsDelete(Boolean aIsDelete) {
        this.isDelete = aIsDelete;
    }

    public void setIsPaid(Boolean aIsPaid) {
        this.isPaid = aIsPaid;
    }

    public void setIsPublic(Boolean aIsPublic) {
        this.isPublic = aIsPublic;
    }

    public void setIsRecordsDesc(Boolean aIsRecordsDesc) {
        this.isRecordsDesc = aIsRecordsDesc;
    }

    public void setPlaytimes(Integer aPlaytimes) {
        this.playtimes = aPlaytimes;
    }

    public void setPrice(BigDecimal aPrice) {
        this.price = aPrice;
    }

    public void setRemark(String aRemark) {
        this.remark = aRemark;
    }

    public void setStatus(String aStatus) {
        this.status = aStatus;
    }

    public void setSubscribeCount(Integer aSubscribeCount) {
        this.subscribeCount = aSubscribeCount;
    }

    public void setSubscribe_count(Integer aSubscribe_count) {
        this.subscribe_count = aSubscribe_count;
    }

    public void setTag1(String aTag1) {
        this.tag1 = aTag1;
    }

    public void setTag2(String aTag2) {
        this.tag2 = aTag2;
    }

    public void setTag3(String aTag3) {
        this.tag3 = aTag3;
    }

    public void setTag4(String aTag4) {
        this.tag4 = aTag4;
    }

    public void setTag5(String aTag5) {
        this.tag5 = aTag5;
    }

    public void setTitle(String title) {
        this.title = title == null ? null : title.trim();
    }

    public void setTrackList(List<FmTrack> aTrackList) {
        this.trackList = aTrackList;
    }

    public void setTracks(Integer aTracks) {
        this.tracks = aTracks;
    }

    public void setUserInfo(FmUserInfo aUserInfo) {
        this.userInfo = aUserInfo;
    }

    public void setUserSource(String aUserSource) {
        this.userSource = aUserSource;
    }

    public void setVip(Boolean aVip) {
        this.vip = aVip;
    }

    public void setVipPrice(BigDecimal aVipPrice) {
        this.vipPrice = aVipPrice;
    }
}
