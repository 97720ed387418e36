/*
 * Carries one daily topic item for display: title, content, images, an ordering value, a view
 * count and an optional live link, with the guide's id and a small nested profile. Jackson binds
 * the fields through the accessors and skips unknown top-level keys. The class is Serializable
 * with a fixed version id.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class EveryDayTopic  implements Serializable  {
    /**
     * Fixing serialVersionUID keeps Java serialization compatible across recompiles as long as
     * field changes stay compatible; changing it makes previously serialized objects unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * hits is a boxed Integer that starts null, but setHits takes an int, so once the setter runs
     * it can no longer be null. A fresh object still returns null from getHits.
     */
    private Integer hits;
    private String  path;
    private String  photo2;
    private String  photo;
    private String  title;
    private String  content;
    private int     guideId;
    private String  parentName;
    private String  parentId;
    private String  liveName;
    private String  liveUrl;
    /**
     * orderby is an int, so it reads 0 when absent, the same as a real 0.
     */
    private int     orderby;
    private String  createdAt;
    private int     id;
    private UserInfoBean userInfo;

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getGuideId() {
        return guideId;
    }

    public Integer getHits() {
        return hits;
    }

    public int getId() {
        return id;
    }

    public String getLiveName() {
        return liveName;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public int getOrderby() {
        return orderby;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public String getPath() {
        return path;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhoto2() {
        return photo2;
    }

    public String getTitle() {
        return title;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setGuideId(int guideId) {
        this.guideId = guideId;
    }

    /**
     * The int parameter is autoboxed into hits, and under its default handling of primitives
     * Jackson passes 0 here for a JSON null.
     */
    public void setHits(int hits) {
        this.hits = hits;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLiveName(String liveName) {
        this.liveName = liveName;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public void setOrderby(int orderby) {
        this.orderby = orderby;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPhoto2(String photo2) {
        this.photo2 = photo2;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * The ignoreUnknown annotation on the outer class does not apply to this nested type, so
     * whether unknown keys inside userInfo are tolerated depends on the ObjectMapper's settings.
     * Because the class is static, Jackson can build it with the implicit no-argument constructor.
     */
    public static class UserInfoBean implements Serializable {

        private String name;
        private String username;
        /**
         * The birth date arrives as three ints, and each reads 0 when the JSON omits it.
         */
        private int birth_d;
        private int birth_m;
        private int birth_y;

        private String grade;
        private String remark;

        public int getBirth_d() {
            return birth_d;
        }

        public int getBirth_m() {
            return birth_m;
        }

        public int getBirth_y() {
            return birth_y;
        }

        public String getGrade() {
            return grade;
        }

        public String getName() {
            return name;
        }


        public String getRemark() {
            return remark;
        }

        public String getUsername() {
            return username;
        }

        public void setBirth_d(int birth_d) {
            this.birth_d = birth_d;
        }

        public void setBirth_m(int birth_m) {
            this.birth_m = birth_m;
        }

        public void setBirth_y(int birth_y) {
            this.birth_y = birth_y;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
