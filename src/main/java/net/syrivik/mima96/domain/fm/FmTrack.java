/*
 * Holds one track with sound and video sources, bound from JSON by Jackson through its getters and
 * setters, since no field carries an annotation. Counters start at zero and several setters trim
 * text. A few getters derive values instead of returning fields: relative media and cover paths
 * gain a storage prefix, stream paths prefer the m3u8 value, and status and tags become display
 * strings. Because Jackson serializes every public getter, the derived coverpath, musicPath,
 * statusName and tags appear as extra output keys. On input they are dropped by ignoreUnknown
 * because they have no setters.
 */
package net.syrivik.mima96.domain.fm;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FmTrack implements Serializable
    {
    /**
     * Underscore names map as written: Jackson derives the key activity_id from getActivity_id,
     * and the same holds for created_userid and the sound_ fields.
     */
    private Integer activity_id;

    private Integer albumId;

    private FmAlbum albumInfo;

    private String albumName;

    private String createdAt;

    private Integer created_userid;

    private Integer id;

    private String image1;

    private String image2;

    private String image3;

    private String image4;

    private String intro;

    private Boolean isDelete;

    private Boolean isPaid;

    // 是否纵屏
    private Boolean isPortrait;

    private String soundM3u8;

    private String soundPath;

    private String soundTitle;

    private String sound_announcer;

    private String sound_author;

    private String sound_lyric;

    private String startAt;

    private String status;

    private String tag1;

    private String tag2;

    private String tag3;

    private String tag4;

    private String tag5;

    private FmUserInfo userInfo;

    private String videoM3u8;

    private String videoPath;

    private Boolean vip;

    /**
     * Declared together; the constructor sets each to 0, but their setters accept null, so a JSON
     * null or an explicit call can still leave one null.
     */
    private Integer hits, likes, playtimes, comments, shares, rewards;

    /**
     * Zeroing the counters here means a track built in code, or read from JSON that lacks these
     * keys, reports 0 rather than null for hits, likes, playtimes, comments, shares and rewards.
     */
    public FmTrack()
        {
        this.hits = 0;
        this.likes = 0;
        this.playtimes = 0;
        this.comments = 0;
        this.shares = 0;
        this.rewards = 0;
        }

    public Integer getActivity_id()
        {
        return activity_id;
        }

    public Integer getAlbumId()
        {
        return albumId;
        }

    public FmAlbum getAlbumInfo()
        {
        return albumInfo;
        }

    public String getAlbumName()
        {
        return albumName;
        }

    public Integer getComments()
        {
        return comments;
        }

    public String getCoverpath()
        {
        if (StringUtils.isNotBlank(image1) && !image1.startsWith("http"))
            {
            return "https://oss.example" + image1;
            }
        return image1;
        }

    public String getCreatedAt()
        {
        return createdAt;
        }

    public Integer getCreated_userid()
        {
        return created_userid;
        }

    public Integer getHits()
        {
        return hits;
        }

    public Integer getId()
        {
        return id;
        }

    public String getImage1()
        {
        return image1;
        }

    public String getImage2()
        {
        return image2;
        }

    public String getImage3()
        {
        return image3;
        }

    public String getImage4()
        {
        return image4;
        }

    public String getIntro()
        {
        return intro;
        }

    /**
     * Jackson applies this ignore to the whole isDelete property, so the flag is neither written
     * to JSON nor bound from it; only setIsDelete sets it.
     */
    @JsonIgnore
    public Boolean getIsDelete()
        {
        return isDelete;
        }

    public Boolean getIsPaid()
        {
        // A missing flag reads as false, so the serialized isPaid is never null and callers can
        // unbox it directly.
        return isPaid == null ? false : isPaid;
        }

    public Boolean getIsPortrait()
        {
        return isPortrait;
        }

    public Integer getLikes()
        {
        return likes;
        }

    /**
     * Applies the same prefix rule as getCoverpath to the soundPath field directly, so it ignores
     * soundM3u8 even when that is set, unlike getSoundPath.
     */
    public String getMusicPath()
        {
        if (StringUtils.isNotBlank(soundPath) && !soundPath.startsWith("http"))
            {
            return "https://oss.example" + soundPath;
            }
        return soundPath;
        }

    public Integer getPlaytimes()
        {
        return playtimes;
        }

    public Integer getRewards()
        {
        return rewards;
        }

    public Integer getShares()
        {
        return shares;
        }

    public String getSoundM3u8()
        {
        return soundM3u8;
        }

    public String getSoundPath()
        {
        // A non-blank m3u8 value wins over the stored path. JSON output's soundPath therefore
        // carries the m3u8 address when one exists, and reading that JSON back stores it into
        // soundPath.
        if (StringUtils.isNotBlank(soundM3u8))
            {
            return soundM3u8;
            }

        return soundPath;
        }

    public String getSoundTitle()
        {
        return soundTitle;
        }

    public String getSound_announcer()
        {
        return sound_announcer;
        }

    public String getSound_author()
        {
        return sound_author;
        }

    public String getSound_lyric()
        {
        return sound_lyric;
        }

    public String getStartAt()
        {
        return startAt;
        }

    public String getStatus()
        {
        return status;
        }

    /**
     * Maps the review code to a label: null, blank and "0" give 待审核, "-1" gives 草稿, "1" gives 已审核
     * and "2" gives 审核未通过. Any other code, such as "7", is returned unchanged rather than mapped.
     */
    public String getStatusName()
        {
        if (StringUtils.isBlank(status) || "0".equals(status))
            {
            return "待审核";
            }
        else if ("-1".equals(status))
            {
            return "草稿";
            }
        else if ("1".equals(status))
            {
            return "已审核";
            }
        else if ("2".equals(status))
            {
            return "审核未通过";
            }

        return status;
        }

    public String getTag1()
        {
        return tag1;
        }

    public String getTag2()
        {
        return tag2;
        }

    public String getTag3()
        {
        return tag3;
        }

    public String getTag4()
        {
        return tag4;
        }

    public String getTag5()
        {
        return tag5;
        }

    public String getTags()
        {
        // Joins the non-null tags, putting a space before each one after the first slot; if tag1
        // is null the buffer starts with a space, which the final trim removes.
        StringBuffer tags = new StringBuffer();
        if (tag1 != null)
            {
            tags.append(tag1);
            }

        if (tag2 != null)
            {
            tags.append(" ");
            tags.append(tag2);
            }

        if (tag3 != null)
            {

            tags.append(" ");
            tags.append(tag3);
            }

        if (tag4 != null)
            {
            tags.append(" ");
            tags.append(tag4);
            }

        if (tag5 != null)
            {

            tags.append(" ");
            tags.append(tag5);
            }

        // Trim removes only the ends. With tag1 "a", tag2 "" and tag3 "b" the result is "a  b"
        // with two spaces, since an empty tag is not null. If all five are null the result is "".
        return tags.toString().trim();
        }

    public FmUserInfo getUserInfo()
        {
        return userInfo;
        }

    public String getVideoM3u8()
        {
        return videoM3u8;
        }

    public String getVideoPath()
        {
        // Same preference as getSoundPath: a non-blank videoM3u8 replaces videoPath in the result
        // and in serialized output.
        if (StringUtils.isNotBlank(videoM3u8))
            {
            return videoM3u8;
            }

        return videoPath;
        }

    public Boolean getVip()
        {
        return vip == null ? false : vip;
        }

    public void setActivity_id(Integer activity_id)
        {
        this.activity_id = activity_id;
        }

    public void setAlbumId(Integer albumId)
        {
        this.albumId = albumId;
        }

    public void setAlbumInfo(FmAlbum albumInfo)
        {
        this.albumInfo = albumInfo;
        }

    public void setAlbumName(String albumName)
        {
        this.albumName = albumName;
        }

    public void setComments(Integer comments)
        {
        this.comments = comments;
        }

    public void setCreatedAt(String createdAt)
        {
        this.createdAt = createdAt;
        }

    public void setCreated_userid(Integer created_userid)
        {
        this.created_userid = created_userid;
        }

    public void setHits(Integer hits)
        {
        this.hits = hits;
        }

    public void setId(Integer id)
        {
        this.id = id;
        }

    public void setImage1(String image1)
        {
        // Trimming here keeps stored image paths free of surrounding spaces, so the http prefix
        // check in getCoverpath sees the real first character; soundPath and videoPath are stored
        // untrimmed.
        this.image1 = image1 == null ? null : image1.trim();
        }

    public void setImage2(String image2)
        {
        this.image2 = image2 == null ? null : image2.trim();
        }

    public void setImage3(String image3)
        {
        this.image3 = image3 == null ? null : image3.trim();
        }

    public void setImage4(String image4)
        {
        this.image4 = image4 == null ? null : image4.trim();
        }

    public void setIntro(String intro)
        {
        this.intro = intro == null ? null : intro.trim();
        }

    public void setIsDelete(Boolean isDelete)
        {
        this.isDelete = isDelete;
        }

    public void setIsPaid(Boolean isPaid)
        {
        this.isPaid = isPaid;
        }

    public void setIsPortrait(Boolean isPortrait)
        {
        this.isPortrait = isPortrait;
        }

    public void setLikes(Integer likes)
        {
        this.likes = likes;
        }

    public void setPlaytimes(Integer playtimes)
        {
        this.playtimes = playtimes;
        }

    public void setRewards(Integer rewards)
        {
        this.rewards = rewards;
        }

    public void setShares(Integer shares)
        {
        this.shares = shares;
        }

    public void setSoundM3u8(String soundM3u8)
        {
        this.soundM3u8 = soundM3u8;
        }

    public void setSoundPath(String soundPath)
        {
        this.soundPath = soundPath;
        }

    public void setSoundTitle(String soundTitle)
        {
        this.soundTitle = soundTitle;
        }

    public void setSound_announcer(String sound_announcer)
        {
        this.sound_announcer = sound_announcer == null ? null : sound_announcer.trim();
        }

    public void setSound_author(String sound_author)
        {
        this.sound_author = sound_author == null ? null : sound_author.trim();
        }

    public void setSound_lyric(String sound_lyric)
        {
        this.sound_lyric = sound_lyric == null ? null : sound_lyric.trim();
        }

    public void setStartAt(String startAt)
        {
        this.startAt = startAt;
        }

    public void setStatus(String status)
        {
        this.status = status;
        }

    public void setTag1(String tag1)
        {
        // Tags are trimmed but a blank tag is not turned into null, so a whitespace-only tag is
        // stored as "" and still adds a space in getTags.
        this.tag1 = tag1 == null ? null : tag1.trim();
        }

    public void setTag2(String tag2)
        {
        this.tag2 = tag2 == null ? null : tag2.trim();
        }

    public void setTag3(String tag3)
        {
        this.tag3 = tag3 == null ? null : tag3.trim();
        }

    public void setTag4(String tag4)
        {
        this.tag4 = tag4 == null ? null : tag4.trim();
        }

    public void setTag5(String tag5)
        {
        this.tag5 = tag5 == null ? null : tag5.trim();
        }

    public void setUserInfo(FmUserInfo userInfo)
        {
        this.userInfo = userInfo;
        }

    public void setVideoM3u8(String videoM3u8)
        {
        this.videoM3u8 = videoM3u8;
        }

    public void setVideoPath(String videoPath)
        {
        this.videoPath = videoPath;
        }

    public void setVip(Boolean vip)
        {
        this.vip = vip;
        }

    }
