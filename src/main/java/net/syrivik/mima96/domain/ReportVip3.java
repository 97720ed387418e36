/*
 * Binds a report payload read from JSON: a birthday string, an integer code and an hf object that
 * carries the report body. The body mixes single-letter text fields, named text fields, lists of
 * names, intro texts and scores, and four further nested types for mood indices, one relationship
 * entry and two kinds of scored list entries. Apart from the relationship's two photo getters,
 * which turn a relative path into an absolute address on read, every accessor just reads or writes
 * its field. All classes implement Serializable, so the whole tree can go through Java
 * serialization together.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Unknown keys are skipped instead of failing the read, but the annotation covers only this
 * class's own keys. Keys inside hf are matched against HfBean and its nested types, which carry no
 * such annotation, so there the mapper's own unknown-property setting decides whether an extra key
 * fails.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportVip3 implements Serializable {

    /**
     * Kept as raw text; nothing here parses it or checks its format, so any string the payload
     * holds, or null, is returned as is.
     */
    private String birthday;
    /**
     * A primitive, so a missing key and an explicit 0 both read back as 0 and cannot be told
     * apart.
     */
    private int code;
    /**
     * Stays null when the payload has no hf object; every report field is reached through it, so
     * callers must check it before going further.
     */
    private HfBean hf;

    public String getBirthday() {
        return birthday;
    }

    public int getCode() {
        return code;
    }

    public HfBean getHf() {
        return hf;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setHf(HfBean hf) {
        this.hf = hf;
    }

    /**
     * Report body. Lists stay null when their key is absent rather than defaulting to empty, and
     * int fields read 0; the class holds no logic of its own and only passes values between the
     * JSON and its callers.
     */
    public static class HfBean implements Serializable {

        /**
         * The single-letter string fields from a to x each map one to one onto a JSON key of the
         * same name, and their accessors add no logic.
         */
        private String a;
        private String b;
        private String baijiaIntro;
        /**
         * Holds BaijiaListBean entries; baijiaName and baijiaIntro sit under their own keys, and
         * no code here links them to this list by position or by name.
         */
        private List<BaijiaListBean> baijiaList;
        private List<String> baijiaName;
        private String c;
        private String codeKeyword;
        private String codeTitle;
        private List<String> communicationIntroList;
        private List<String> communicationName;
        /**
         * A list of boxed Integers, so a JSON null element becomes a null entry that throws if a
         * caller unboxes it into an int.
         */
        private List<Integer> communicationScore;
        private String communicationType;
        private String d;
        private String e;
        private String f;
        private String g;
        private String h;
        private String i;
        private String j;
        private List<String> jiaoyouIntroList;
        /**
         * Same entry shape as baijiaList but a distinct element type, so entries cannot move
         * between the two lists without copying their fields.
         */
        private List<JiaoyouListBean> jiaoyouList;
        private String jiaoyouOneword;
        private String k;
        private String l;
        private String m;
        private MoodStyleIndexBean moodStyleIndex;
        private String n;
        private String o;
        private String p;
        private String q;
        private String r;
        /**
         * A single object rather than a list; its two photo getters are the only accessors in this
         * file that change a value on the way out.
         */
        private RelationshipBean relationship;
        private String s;
        private List<String> socialIntroList;
        private List<String> socialName;
        /**
         * socialRate, socialTotalScore and zhaiRate are primitives, so each reads 0 when missing;
         * no total is worked out from socialScore here.
         */
        private int socialRate;
        private List<Integer> socialScore;
        private List<String> socialSuggestList;
        private int socialTotalScore;
        private String t;
        private String u;
        private String v;
        private String w;
        private String x;
        private String zhaiIntro;
        private int zhaiRate;

        /**
         * Getters return the stored references, so a caller that edits a returned list changes
         * this bean's list too.
         */
        public String getA() {
            return a;
        }

        public String getB() {
            return b;
        }

        public String getBaijiaIntro() {
            return baijiaIntro;
        }

        public List<BaijiaListBean> getBaijiaList() {
            return baijiaList;
        }

        public List<String> getBaijiaName() {
            return baijiaName;
        }

        public String getC() {
            return c;
        }

        public String getCodeKeyword() {
            return codeKeyword;
        }

        public String getCodeTitle() {
            return codeTitle;
        }

        public List<String> getCommunicationIntroList() {
            return communicationIntroList;
        }

        public List<String> getCommunicationName() {
            return communicationName;
        }

        public List<Integer> getCommunicationScore() {
            return communicationScore;
        }

        public String getCommunicationType() {
            return communicationType;
        }

        public String getD() {
            return d;
        }

        public String getE() {
            return e;
        }

        public String getF() {
            return f;
        }

        public String getG() {
            return g;
        }

        public String getH() {
            return h;
        }

        public String getI() {
            return i;
        }

        public String getJ() {
            return j;
        }

        public List<String> getJiaoyouIntroList() {
            return jiaoyouIntroList;
        }

        public List<JiaoyouListBean> getJiaoyouList() {
            return jiaoyouList;
        }

        public String getJiaoyouOneword() {
            return jiaoyouOneword;
        }

        public String getK() {
            return k;
        }

        public String getL() {
            return l;
        }

        public String getM() {
            return m;
        }

        public MoodStyleIndexBean getMoodStyleIndex() {
            return moodStyleIndex;
        }

        public String getN() {
            return n;
        }

        public String getO() {
            return o;
        }

        public String getP() {
            return p;
        }

        public String getQ() {
            return q;
        }

        public String getR() {
            return r;
        }

        public RelationshipBean getRelationship() {
            return relationship;
        }

        public String getS() {
            return s;
        }

        public List<String> getSocialIntroList() {
            return socialIntroList;
        }

        public List<String> getSocialName() {
            return socialName;
        }

        public int getSocialRate() {
            return socialRate;
        }

        public List<Integer> getSocialScore() {
            return socialScore;
        }

        public List<String> getSocialSuggestList() {
            return socialSuggestList;
        }

        public int getSocialTotalScore() {
            return socialTotalScore;
        }

        public String getT() {
            return t;
        }

        public String getU() {
            return u;
        }

        public String getV() {
            return v;
        }

        public String getW() {
            return w;
        }

        public String getX() {
            return x;
        }

        public String getZhaiIntro() {
            return zhaiIntro;
        }

        public int getZhaiRate() {
            return zhaiRate;
        }

        /**
         * Setters keep the list instance they are given instead of copying it, so later edits by
         * the caller show through here.
         */
        public void setA(String a) {
            this.a = a;
        }

        public void setB(String b) {
            this.b = b;
        }

        public void setBaijiaIntro(String baijiaIntro) {
            this.baijiaIntro = baijiaIntro;
        }

        public void setBaijiaList(List<BaijiaListBean> baijiaList) {
            this.baijiaList = baijiaList;
        }

        public void setBaijiaName(List<String> baijiaName) {
            this.baijiaName = baijiaName;
        }

        public void setC(String c) {
            this.c = c;
        }

        public void setCodeKeyword(String codeKeyword) {
            this.codeKeyword = codeKeyword;
        }

        public void setCodeTitle(String codeTitle) {
            this.codeTitle = codeTitle;
        }

        public void setCommunicationIntroList(List<String> communicationIntroList) {
            this.communicationIntroList = communicationIntroList;
        }

        public void setCommunicationName(List<String> communicationName) {
            this.communicationName = communicationName;
        }

        public void setCommunicationScore(List<Integer> communicationScore) {
            this.communicationScore = communicationScore;
        }

        public void setCommunicationType(String communicationType) {
            this.communicationType = communicationType;
        }

        public void setD(String d) {
            this.d = d;
        }

        public void setE(String e) {
            this.e = e;
        }

        public void setF(String f) {
            this.f = f;
        }

        public void setG(String g) {
            this.g = g;
        }

        public void setH(String h) {
            this.h = h;
        }

        public void setI(String i) {
            this.i = i;
        }

        public void setJ(String j) {
            this.j = j;
        }

        public void setJiaoyouIntroList(List<String> jiaoyouIntroList) {
            this.jiaoyouIntroList = jiaoyouIntroList;
        }

        public void setJiaoyouList(List<JiaoyouListBean> jiaoyouList) {
            this.jiaoyouList = jiaoyouList;
        }

        public void setJiaoyouOneword(String jiaoyouOneword) {
            this.jiaoyouOneword = jiaoyouOneword;
        }

        public void setK(String k) {
            this.k = k;
        }

        public void setL(String l) {
            this.l = l;
        }

        public void setM(String m) {
            this.m = m;
        }

        public void setMoodStyleIndex(MoodStyleIndexBean moodStyleIndex) {
            this.moodStyleIndex = moodStyleIndex;
        }

        public void setN(String n) {
            this.n = n;
        }

        public void setO(String o) {
            this.o = o;
        }

        public void setP(String p) {
            this.p = p;
        }

        public void setQ(String q) {
            this.q = q;
        }

        public void setR(String r) {
            this.r = r;
        }

        public void setRelationship(RelationshipBean relationship) {
            this.relationship = relationship;
        }

        public void setS(String s) {
            this.s = s;
        }

        public void setSocialIntroList(List<String> socialIntroList) {
            this.socialIntroList = socialIntroList;
        }

        public void setSocialName(List<String> socialName) {
            this.socialName = socialName;
        }

        public void setSocialRate(int socialRate) {
            this.socialRate = socialRate;
        }

        public void setSocialScore(List<Integer> socialScore) {
            this.socialScore = socialScore;
        }

        public void setSocialSuggestList(List<String> socialSuggestList) {
            this.socialSuggestList = socialSuggestList;
        }

        public void setSocialTotalScore(int socialTotalScore) {
            this.socialTotalScore = socialTotalScore;
        }

        public void setT(String t) {
            this.t = t;
        }

        public void setU(String u) {
            this.u = u;
        }

        public void setV(String v) {
            this.v = v;
        }

        public void setW(String w) {
            this.w = w;
        }

        public void setX(String x) {
            this.x = x;
        }

        public void setZhaiIntro(String zhaiIntro) {
            this.zhaiIntro = zhaiIntro;
        }

        public void setZhaiRate(int zhaiRate) {
            this.zhaiRate = zhaiRate;
        }

        /**
         * Three integer mood indices; each is 0 when its key is missing, and no range or relation
         * among them is enforced.
         */
        public static class MoodStyleIndexBean implements Serializable {

            private int moodDegree;
            private int moodIneffable;
            private int moodViolence;

            public int getMoodDegree() {
                return moodDegree;
            }

            public int getMoodIneffable() {
                return moodIneffable;
            }

            public int getMoodViolence() {
                return moodViolence;
            }

            public void setMoodDegree(int moodDegree) {
                this.moodDegree = moodDegree;
            }

            public void setMoodIneffable(int moodIneffable) {
                this.moodIneffable = moodIneffable;
            }

            public void setMoodViolence(int moodViolence) {
                this.moodViolence = moodViolence;
            }
        }

        /**
         * One relationship entry with text fields, a rate and two image paths. Only the image
         * getters transform data; the fields themselves keep exactly what was set.
         */
        public static class RelationshipBean implements Serializable {

            private String code;
            private String drama;
            private String dramaPhoto;
            private String intro;
            private String name;
            private String photo;
            /**
             * Primitive, so a missing rate reads as 0.
             */
            private int rate;

            public String getCode() {
                return code;
            }

            public String getDrama() {
                return drama;
            }

            /**
             * Turns a stored relative path into an absolute address by putting the fixed static
             * host prefix in front. Example: "/img/1.png" comes back as the prefix followed by
             * "/img/1.png", while a value already beginning with "http", such as an "https"
             * address, is returned unchanged. When the bean is written back to JSON through this
             * getter the output holds the absolute form, and reading that again leaves it alone,
             * so the prefix is not added twice.
             */
            public String getDramaPhoto() {
                // isNotBlank is false for null, empty and whitespace-only text, so those skip the
                // prefix and reach the final return unchanged.
                if (StringUtils.isNotBlank(dramaPhoto)) {
                    if (!dramaPhoto.startsWith("http")) {
                        // No separator is added, so the stored path must supply its own leading
                        // slash; "img/1.png" would be joined straight onto the host part.
                        return "https://static.example" + dramaPhoto;
                    } else {
                        return dramaPhoto;
                    }
                }
                return dramaPhoto;
            }

            public String getIntro() {
                return intro;
            }

            public String getName() {
                return name;
            }

            /**
             * Same rule as getDramaPhoto applied to photo: a non-blank path not starting with
             * "http" gains the static host prefix, anything starting with "http" passes through,
             * and null or blank text comes back as is.
             */
            public String getPhoto() {
                if (StringUtils.isNotBlank(photo)) {
                    if (!photo.startsWith("http")) {
                        return "https://static.example" + photo;
                    } else {
                        return photo;
                    }
                }
                return photo;
            }

            public int getRate() {
                return rate;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public void setDrama(String drama) {
                this.drama = drama;
            }

            /**
             * Stores the raw value; the prefix is applied only on read, so this field and
             * getDramaPhoto can differ.
             */
            public void setDramaPhoto(String dramaPhoto) {
                this.dramaPhoto = dramaPhoto;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }

            public void setName(String name) {
                this.name = name;
            }

            /**
             * Keeps the raw value; getPhoto adds the prefix when it is read.
             */
            public void setPhoto(String photo) {
                this.photo = photo;
            }

            public void setRate(int rate) {
                this.rate = rate;
            }
        }

        /**
         * One scored entry with left, right, overall and star scores, all primitive ints that read
         * 0 when absent; nothing here computes one score from the others or bounds them.
         */
        public static class BaijiaListBean implements Serializable {

            private int leftScore;
            private String name;
            private int rightScore;
            private int score;
            private int starScore;

            public int getLeftScore() {
                return leftScore;
            }

            public String getName() {
                return name;
            }

            public int getRightScore() {
                return rightScore;
            }

            public int getScore() {
                return score;
            }

            public int getStarScore() {
                return starScore;
            }

            public void setLeftScore(int leftScore) {
                this.leftScore = leftScore;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setRightScore(int rightScore) {
                this.rightScore = rightScore;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public void setStarScore(int starScore) {
                this.starScore = starScore;
            }
        }

        /**
         * Field for field the same as BaijiaListBean yet a separate type, so a change to one's
         * shape does not carry over to the other.
         */
        public static class JiaoyouListBean implements Serializable {

            private int leftScore;
            private String name;
            private int rightScore;
            private int score;
            private int starScore;

            public int getLeftScore() {
                return leftScore;
            }

            public String getName() {
                return name;
            }

            public int getRightScore() {
                return rightScore;
            }

            public int getScore() {
                return score;
            }

            public int getStarScore() {
                return starScore;
            }

            public void setLeftScore(int leftScore) {
                this.leftScore = leftScore;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setRightScore(int rightScore) {
                this.rightScore = rightScore;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public void setStarScore(int starScore) {
                this.starScore = starScore;
            }
        }
    }
}
