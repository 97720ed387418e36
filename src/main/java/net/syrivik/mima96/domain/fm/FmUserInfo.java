/*
 * Holds a user profile bound from JSON by Jackson through its getters and setters. The one derived
 * getter, getCoverpath, turns the medium photo into a full URL, and as a public getter its result
 * is also serialized as a coverpath key.
 */
package net.syrivik.mima96.domain.fm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FmUserInfo implements Serializable
    {
    /**
     * Birth parts and userid are primitive ints, so a missing key leaves 0 rather than null and
     * callers cannot tell an absent value from zero.
     */
    private int birth_d;
    private int birth_m;
    private int birth_y;
    private String grade;
    private String name;
    private String photo_l;
    private String photo_m;
    private String photo_s;
    private String remark;
    private int userid;
    private String username;

    public FmUserInfo()
        {
        }

    public int getBirth_d()
        {
        return birth_d;
        }

    public int getBirth_m()
        {
        return birth_m;
        }

    public int getBirth_y()
        {
        return birth_y;
        }

    public String getCoverpath()
        {
        if (StringUtils.isNotBlank(photo_m) && photo_m.indexOf("http") == -1)
            {
            return "https://oss.example" + photo_m;
            }
        return photo_m;
        }

    public String getGrade()
        {
        return grade;
        }

    public String getName()
        {
        return name;
        }

    public String getPhoto_l()
        {
        return photo_l;
        }

    public String getPhoto_m()
        {
        return photo_m;
        }

    public String getPhoto_s()
        {
        return photo_s;
        }

    public String getRemark()
        {
        return remark;
        }

    public int getUserid()
        {
        return userid;
        }

    public String getUsername()
        {
        return username;
        }

    public void setBirth_d(int birth_d)
        {
        this.birth_d = birth_d;
        }

    public void setBirth_m(int birth_m)
        {
        this.birth_m = birth_m;
        }

    public void setBirth_y(int birth_y)
        {
        this.birth_y = birth_y;
        }

    public void setGrade(String grade)
        {
        this.grade = grade;
        }

    public void setName(String name)
        {
        this.name = name;
        }

    public void setPhoto_l(String photo_l)
        {
        this.photo_l = photo_l;
        }

    /**
     * Stored without trimming, unlike the FmTrack image setters, so leading spaces reach the check
     * in getCoverpath.
     */
    public void setPhoto_m(String photo_m)
        {
        this.photo_m = photo_m;
        }

    public void setPhoto_s(String photo_s)
        {
        this.photo_s = photo_s;
        }

    public void setRemark(String remark)
        {
        this.remark = remark;
        }

    public void setUserid(int userid)
        {
        this.userid = userid;
        }

    public void setUsername(String username)
        {
        this.username = username;
        }

    }
