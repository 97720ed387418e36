/*
 * Models a parent–child report as a tree of plain data holders for JSON binding and Java
 * serialization, with no logic beyond storing and returning values. The top level keeps two
 * profile beans, cf1 and cf2, plus text fields and string lists. Each profile carries strings,
 * string lists, beans of int scores and lists of small text entries. Jackson reads a JSON object
 * key by key, matching each key to a setter name and building nested beans from the declared
 * types; the getters give the same names back when writing. Nothing validates, copies or defaults
 * values, so absent keys leave null objects and zero ints.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/*
系统生成的亲子报告对象
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportQinzi implements Serializable{

    /**
     * Bound to the JSON key cf1 through getCf1 and setCf1. Jackson builds a Cf1Bean from that
     * nested object. The field stays null when the key is missing or holds JSON null, so readers
     * must check it before reading its scores.
     */
    private Cf1Bean cf1;
    /**
     * Holds the second profile. Its members mirror Cf1Bean, but its class and nested bean types
     * are distinct, so a Cf1Bean or any of its inner beans cannot be assigned here. Moving data
     * between the two sides means copying member by member or deserializing again.
     */
    private Cf2Bean cf2;
    /**
     * Jackson derives the key from the accessor name: getConstraint_child loses its get prefix and
     * its leading capital becomes lowercase, giving constraint_child, which matches the JSON key.
     * Renaming either accessor changes the key that is read and written.
     */
    private String constraint_child;
    /*
    矛盾解决方案
     */
    private String constraint_resolve;
    /*
    共同影响
     */
    private List<String> effect_common_num ;

    /**
     * This list and effect_common_num are separate fields with no link in code, so they may differ
     * in length or content. Nothing here keeps them in step or checks that either is present.
     */
    private List<String> effect_common_num_array ;
    /**
     * The child and parent array lists are filled independently, each from its own JSON key. A
     * report may carry one side and leave the other null.
     */
    private List<String> effect_diff_num_array_child ;
    private List<String> effect_diff_num_array_parent ;

    /**
     * Paired with effect_diff_num_parent the same way as the array lists above. These are two
     * independent string lists; each is null when its key is absent and empty when the JSON array
     * is empty.
     */
    private List<String> effect_diff_num_child ;
    private List<String> effect_diff_num_parent ;
    /*
    积极相处做法
     */
    private List<String> getalong_do ;
    /*
   要避免的相处错误
    */
    private List<String> getalong_donot ;




    /**
     * Returns the stored profile object itself rather than a copy, so setting fields on the
     * returned Cf1Bean changes this report directly.
     */
    public Cf1Bean getCf1() {
        return cf1;
    }

    public Cf2Bean getCf2() {
        return cf2;
    }

    public String getConstraint_child() {
        return constraint_child;
    }

    public String getConstraint_resolve() {
        return constraint_resolve;
    }

    /**
     * Returns the list instance held by the report, not a copy. Adding or removing elements
     * through it changes the report and anything else sharing that list, such as the caller that
     * passed it to the setter.
     */
    public List<String> getEffect_common_num() {
        return effect_common_num;
    }

    public List<String> getEffect_common_num_array() {
        return effect_common_num_array;
    }

    public List<String> getEffect_diff_num_array_child() {
        return effect_diff_num_array_child;
    }

    public List<String> getEffect_diff_num_array_parent() {
        return effect_diff_num_array_parent;
    }

    public List<String> getEffect_diff_num_child() {
        return effect_diff_num_child;
    }

    public List<String> getEffect_diff_num_parent() {
        return effect_diff_num_parent;
    }

    /**
     * Jackson strips the get prefix only once, so getGetalong_do maps to the property getalong_do,
     * which matches the field and its JSON key. The second get in the name stays part of the key.
     */
    public List<String> getGetalong_do() {
        return getalong_do;
    }

    /**
     * Follows the same rule as getGetalong_do: the property is getalong_donot, read from and
     * written to the key of that name.
     */
    public List<String> getGetalong_donot() {
        return getalong_donot;
    }

    /**
     * Stores the reference as given, with no null check. Passing null clears the profile, and
     * later edits to the caller's object show up in this report.
     */
    public void setCf1(Cf1Bean cf1) {
        this.cf1 = cf1;
    }

    public void setCf2(Cf2Bean cf2) {
        this.cf2 = cf2;
    }

    public void setConstraint_child(String constraint_child) {
        this.constraint_child = constraint_child;
    }

    public void setConstraint_resolve(String constraint_resolve) {
        this.constraint_resolve = constraint_resolve;
    }

    /**
     * Keeps the caller's list rather than copying it, so the caller and the report share one list
     * afterward. During reading, Jackson passes a list it has just built, which is an ArrayList by
     * default.
     */
    public void setEffect_common_num(List<String> effect_common_num) {
        this.effect_common_num = effect_common_num;
    }

    public void setEffect_common_num_array(List<String> effect_common_num_array) {
        this.effect_common_num_array = effect_common_num_array;
    }

    public void setEffect_diff_num_array_child(List<String> effect_diff_num_array_child) {
        this.effect_diff_num_array_child = effect_diff_num_array_child;
    }

    public void setEffect_diff_num_array_parent(List<String> effect_diff_num_array_parent) {
        this.effect_diff_num_array_parent = effect_diff_num_array_parent;
    }

    public void setEffect_diff_num_child(List<String> effect_diff_num_child) {
        this.effect_diff_num_child = effect_diff_num_child;
    }

    public void setEffect_diff_num_parent(List<String> effect_diff_num_parent) {
        this.effect_diff_num_parent = effect_diff_num_parent;
    }

    public void setGetalong_do(List<String> getalong_do) {
        this.getalong_do = getalong_do;
    }

    /**
     * Like the other top-level setters, it accepts null and any list size. A report with no such
     * items can therefore hold either null or an empty list, and readers must handle both.
     */
    public void setGetalong_donot(List<String> getalong_donot) {
        this.getalong_donot = getalong_donot;
    }

    /**
     * Declared static so Jackson can create it through its implicit public no-argument constructor
     * without an enclosing ReportQinzi instance. It implements Serializable so Java serialization
     * of the report can reach into cf1, and its nested bean types do the same. The ignoreUnknown
     * annotation on ReportQinzi does not reach this class, so unknown keys inside this object
     * follow the mapper's own setting, which by default rejects them.
     */
    public static class Cf1Bean implements Serializable {
        /**
         * Strings are stored exactly as received. An absent key leaves null, and no trimming or
         * format checks are applied.
         */
        private String a;
        /**
         * A plain list of strings with no size or format checks. The same holds for fourNumArray,
         * whose length is whatever the JSON array supplies.
         */
        private List<String> allNumArray;
        private String b;
        private String c;
        /**
         * Mixed-case names keep their inner capitals in the JSON key. getCodeKeyword yields
         * codeKeyword because Jackson lowercases only the leading capital, here a single C.
         */
        private String codeKeyword;
        private String codeTitle;
        private String d;
        private String e;
        /**
         * These two strings sit beside the effectStyle bean, which has its own notice field. The
         * code never compares or syncs effectNotice with that notice.
         */
        private String effect;
        private String effectNotice;
        /**
         * Stays null unless the JSON holds an effectStyle object. When the object is present, its
         * four string fields are filled from its nested keys.
         */
        private EffectStyleBean effectStyle;
        /**
         * Holds nine int scores. If the JSON object exists but omits a score, that score reads as
         * 0, the same as an explicit 0.
         */
        private EffectStyleIndexBean effectStyleIndex;
        private String f;
        private List<String> fourNumArray;
        private String g;
        private String h;
        private String i;
        private String j;
        /**
         * The jiaoyouStyle string, its intro text and the jiaoyouStyleStar scores are three
         * independent properties. Nothing here derives one from another.
         */
        private String jiaoyouStyle;
        private String jiaoyouStyleIntro;
        private JiaoyouStyleStarBean jiaoyouStyleStar;
        private String k;
        private String l;
        private String m;
        /**
         * Mood data comes in two beans, moodStyleIndex and moodStyleStar. Both have a member named
         * moodDegree, but they are separate classes filled from separate keys, so the two
         * moodDegree values may differ.
         */
        private String moodStyle;
        private MoodStyleIndexBean moodStyleIndex;
        private String moodStyleIntro;
        private MoodStyleStarBean moodStyleStar;
        private String n;
        private String o;
        private String p;
        /**
         * Elements are kept in JSON array order, since Jackson appends them as it reads.
         * Duplicates are kept.
         */
        private List<String> personality;
        private String q;
        private String r;
        private String s;
        /**
         * studyStyle is a single string, while studyStyleList holds a list of entries. No code
         * here checks that one appears in the other.
         */
        private String studyStyle;
        private StudyStyleIndexBean studyStyleIndex;
        private String studyStyleIntro;
        private List<StudyStyleListBean> studyStyleList;
        private String t;
        /**
         * talent holds ten int scores, and talentList holds text entries. Nothing ties an entry to
         * a score, so their order and count are independent.
         */
        private TalentBean talent;
        private List<TalentListBean> talentList;
        private String u;
        private String v;
        private String w;
        private String x;

        /**
         * The accessor name yields the JSON key a. Each single-letter getter and setter pair in
         * this class maps to the key of its own lowercase letter in the same way.
         */
        public String getA() {
            return a;
        }

        /**
         * Returns the held list itself, so code that sorts or edits it changes the profile in
         * place.
         */
        public List<String> getAllNumArray() {
            return allNumArray;
        }

        public String getB() {
            return b;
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

        public String getD() {
            return d;
        }

        public String getE() {
            return e;
        }

        public String getEffect() {
            return effect;
        }

        public String getEffectNotice() {
            return effectNotice;
        }

        /**
         * Returns null when the JSON had no effectStyle object, so callers must check before
         * reading its fields.
         */
        public EffectStyleBean getEffectStyle() {
            return effectStyle;
        }

        /**
         * Returns the score bean, or null when the key is absent. Only the bean reference can be
         * null; its int members cannot.
         */
        public EffectStyleIndexBean getEffectStyleIndex() {
            return effectStyleIndex;
        }

        public String getF() {
            return f;
        }

        public List<String> getFourNumArray() {
            return fourNumArray;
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

        public String getJiaoyouStyle() {
            return jiaoyouStyle;
        }

        public String getJiaoyouStyleIntro() {
            return jiaoyouStyleIntro;
        }

        public JiaoyouStyleStarBean getJiaoyouStyleStar() {
            return jiaoyouStyleStar;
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

        public String getMoodStyle() {
            return moodStyle;
        }

        public MoodStyleIndexBean getMoodStyleIndex() {
            return moodStyleIndex;
        }

        public String getMoodStyleIntro() {
            return moodStyleIntro;
        }

        public MoodStyleStarBean getMoodStyleStar() {
            return moodStyleStar;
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

        /**
         * Returns the live personality list, or null if the key was absent. An empty JSON array
         * gives an empty list instead.
         */
        public List<String> getPersonality() {
            return personality;
        }

        public String getQ() {
            return q;
        }

        public String getR() {
            return r;
        }

        public String getS() {
            return s;
        }

        public String getStudyStyle() {
            return studyStyle;
        }

        public StudyStyleIndexBean getStudyStyleIndex() {
            return studyStyleIndex;
        }

        public String getStudyStyleIntro() {
            return studyStyleIntro;
        }

        /**
         * Returns the entries held by this profile. The elements are Cf1Bean's own nested
         * StudyStyleListBean type, not Cf2Bean's.
         */
        public List<StudyStyleListBean> getStudyStyleList() {
            return studyStyleList;
        }

        public String getT() {
            return t;
        }

        /**
         * Returns null when the talent key is missing. When the bean is present, any score it
         * lacked reads as 0.
         */
        public TalentBean getTalent() {
            return talent;
        }

        public List<TalentListBean> getTalentList() {
            return talentList;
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

        /**
         * Setters accept any string, including null. When a JSON object repeats a key, Jackson's
         * default handling keeps the later value, because the setter simply runs again.
         */
        public void setA(String a) {
            this.a = a;
        }

        /**
         * Stores the caller's list reference, so edits the caller makes afterward show here.
         */
        public void setAllNumArray(List<String> allNumArray) {
            this.allNumArray = allNumArray;
        }

        public void setB(String b) {
            this.b = b;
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

        public void setD(String d) {
            this.d = d;
        }

        public void setE(String e) {
            this.e = e;
        }

        public void setEffect(String effect) {
            this.effect = effect;
        }

        public void setEffectNotice(String effectNotice) {
            this.effectNotice = effectNotice;
        }

        /**
         * Takes only a Cf1Bean.EffectStyleBean. A Cf2Bean.EffectStyleBean is a different type and
         * will not compile here.
         */
        public void setEffectStyle(EffectStyleBean effectStyle) {
            this.effectStyle = effectStyle;
        }

        public void setEffectStyleIndex(EffectStyleIndexBean effectStyleIndex) {
            this.effectStyleIndex = effectStyleIndex;
        }

        public void setF(String f) {
            this.f = f;
        }

        public void setFourNumArray(List<String> fourNumArray) {
            this.fourNumArray = fourNumArray;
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

        public void setJiaoyouStyle(String jiaoyouStyle) {
            this.jiaoyouStyle = jiaoyouStyle;
        }

        public void setJiaoyouStyleIntro(String jiaoyouStyleIntro) {
            this.jiaoyouStyleIntro = jiaoyouStyleIntro;
        }

        public void setJiaoyouStyleStar(JiaoyouStyleStarBean jiaoyouStyleStar) {
            this.jiaoyouStyleStar = jiaoyouStyleStar;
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

        public void setMoodStyle(String moodStyle) {
            this.moodStyle = moodStyle;
        }

        public void setMoodStyleIndex(MoodStyleIndexBean moodStyleIndex) {
            this.moodStyleIndex = moodStyleIndex;
        }

        public void setMoodStyleIntro(String moodStyleIntro) {
            this.moodStyleIntro = moodStyleIntro;
        }

        public void setMoodStyleStar(MoodStyleStarBean moodStyleStar) {
            this.moodStyleStar = moodStyleStar;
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

        public void setPersonality(List<String> personality) {
            this.personality = personality;
        }

        public void setQ(String q) {
            this.q = q;
        }

        public void setR(String r) {
            this.r = r;
        }

        public void setS(String s) {
            this.s = s;
        }

        public void setStudyStyle(String studyStyle) {
            this.studyStyle = studyStyle;
        }

        public void setStudyStyleIndex(StudyStyleIndexBean studyStyleIndex) {
            this.studyStyleIndex = studyStyleIndex;
        }

        public void setStudyStyleIntro(String studyStyleIntro) {
            this.studyStyleIntro = studyStyleIntro;
        }

        /**
         * Stores the list as given. During reading, Jackson builds one StudyStyleListBean per JSON
         * array item, in array order.
         */
        public void setStudyStyleList(List<StudyStyleListBean> studyStyleList) {
            this.studyStyleList = studyStyleList;
        }

        public void setT(String t) {
            this.t = t;
        }

        public void setTalent(TalentBean talent) {
            this.talent = talent;
        }

        /**
         * Accepts null or any list; no check ties the list to the talent scores set separately.
         */
        public void setTalentList(List<TalentListBean> talentList) {
            this.talentList = talentList;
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

        /**
         * With this setter, the 24 single-letter keys a through x are all writable. A JSON key
         * outside the declared names falls under the mapper's unknown-property rule.
         */
        public void setX(String x) {
            this.x = x;
        }


        /**
         * Four strings read from the nested effectStyle object. The class has no logic, so an
         * entry missing its type or name simply holds null.
         */
        public static class EffectStyleBean implements Serializable {
            private String intro;
            private String name;
            private String notice;
            /**
             * type is a free string, not an enum, so any value is stored without error.
             */
            private String type;

            public String getIntro() {
                return intro;
            }

            public String getName() {
                return name;
            }

            public String getNotice() {
                return notice;
            }

            public String getType() {
                return type;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setNotice(String notice) {
                this.notice = notice;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

        /**
         * Three int scores. A missing key leaves 0, and under Jackson's default settings a JSON
         * null also becomes 0, so 0 cannot be told apart from absent. A JSON number outside the
         * int range makes the read fail instead of wrapping.
         */
        public static class JiaoyouStyleStarBean implements Serializable {
            private int jiaoyouDegree;
            private int jiaoyouMood;
            private int jiaoyouTime;

            public int getJiaoyouDegree() {
                return jiaoyouDegree;
            }

            public int getJiaoyouMood() {
                return jiaoyouMood;
            }

            public int getJiaoyouTime() {
                return jiaoyouTime;
            }

            /**
             * No range check: negative or very large int values are stored as passed.
             */
            public void setJiaoyouDegree(int jiaoyouDegree) {
                this.jiaoyouDegree = jiaoyouDegree;
            }

            public void setJiaoyouMood(int jiaoyouMood) {
                this.jiaoyouMood = jiaoyouMood;
            }

            public void setJiaoyouTime(int jiaoyouTime) {
                this.jiaoyouTime = jiaoyouTime;
            }
        }

        /**
         * Three int scores filled only from the moodStyleStar object. Its moodDegree is stored
         * apart from the one in MoodStyleIndexBean.
         */
        public static class MoodStyleStarBean implements Serializable {
            private int moodDegree;
            private int moodIrritable;
            private int moodTime;

            /**
             * Returns this bean's own moodDegree, which is distinct from MoodStyleIndexBean's
             * moodDegree even though the names match.
             */
            public int getMoodDegree() {
                return moodDegree;
            }

            public int getMoodIrritable() {
                return moodIrritable;
            }

            public int getMoodTime() {
                return moodTime;
            }

            public void setMoodDegree(int moodDegree) {
                this.moodDegree = moodDegree;
            }

            public void setMoodIrritable(int moodIrritable) {
                this.moodIrritable = moodIrritable;
            }

            public void setMoodTime(int moodTime) {
                this.moodTime = moodTime;
            }
        }

        /**
         * Three int scores filled from the moodStyleIndex object. Absent keys read as 0, and the
         * bean itself is null when the object is missing.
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
         * Nine int scores bound to keys of the same names. Jackson matches by name, not position,
         * so JSON key order does not matter. With default settings, a fractional JSON value such
         * as 3.7 is truncated to 3 when read into these ints.
         */
        public static class EffectStyleIndexBean implements Serializable {
            private int wanmei;
            private int jizao;
            private int zhangkong;
            private int baoli;
            private int laodao;
            private int fangren;
            private int guiju;
            private int qiangpo;
            private int qiangshi;

            public int getWanmei() {
                return wanmei;
            }

            public int getJizao() {
                return jizao;
            }

            public int getZhangkong() {
                return zhangkong;
            }

            public int getBaoli() {
                return baoli;
            }

            public int getLaodao() {
                return laodao;
            }

            public int getFangren() {
                return fangren;
            }

            public int getGuiju() {
                return guiju;
            }

            public int getQiangpo() {
                return qiangpo;
            }

            public int getQiangshi() {
                return qiangshi;
            }

            /**
             * Stores the value as given; nothing in this class limits it to a range or relates it
             * to the other eight scores.
             */
            public void setWanmei(int wanmei) {
                this.wanmei = wanmei;
            }

            public void setJizao(int jizao) {
                this.jizao = jizao;
            }

            public void setZhangkong(int zhangkong) {
                this.zhangkong = zhangkong;
            }

            public void setBaoli(int baoli) {
                this.baoli = baoli;
            }

            public void setLaodao(int laodao) {
                this.laodao = laodao;
            }

            public void setFangren(int fangren) {
                this.fangren = fangren;
            }

            public void setGuiju(int guiju) {
                this.guiju = guiju;
            }

            public void setQiangpo(int qiangpo) {
                this.qiangpo = qiangpo;
            }

            public void setQiangshi(int qiangshi) {
                this.qiangshi = qiangshi;
            }
        }

        /**
         * Nine int scores read from the studyStyleIndex object. As with the other score beans, a
         * missing key and an explicit 0 give the same value.
         */
        public static class StudyStyleIndexBean implements Serializable {
            private int yuedu;
            private int hudong;
            private int dongshou;
            private int tanjiu;
            private int xingqu;
            private int qinggan;
            private int zhihui;
            private int jingzheng;
            private int lizheng;

            public int getYuedu() {
                return yuedu;
            }

            public int getHudong() {
                return hudong;
            }

            public int getDongshou() {
                return dongshou;
            }

            public int getTanjiu() {
                return tanjiu;
            }

            public int getXingqu() {
                return xingqu;
            }

            public int getQinggan() {
                return qinggan;
            }

            public int getZhihui() {
                return zhihui;
            }

            public int getJingzheng() {
                return jingzheng;
            }

            public int getLizheng() {
                return lizheng;
            }

            /**
             * No range check is applied, so any int, including a negative one, is stored.
             */
            public void setYuedu(int yuedu) {
                this.yuedu = yuedu;
            }

            public void setHudong(int hudong) {
                this.hudong = hudong;
            }

            public void setDongshou(int dongshou) {
                this.dongshou = dongshou;
            }

            public void setTanjiu(int tanjiu) {
                this.tanjiu = tanjiu;
            }

            public void setXingqu(int xingqu) {
                this.xingqu = xingqu;
            }

            public void setQinggan(int qinggan) {
                this.qinggan = qinggan;
            }

            public void setZhihui(int zhihui) {
                this.zhihui = zhihui;
            }

            public void setJingzheng(int jingzheng) {
                this.jingzheng = jingzheng;
            }

            public void setLizheng(int lizheng) {
                this.lizheng = lizheng;
            }
        }

        /**
         * Three strings per entry, matching EffectStyleBean's intro, name and type but without
         * notice. It is a separate type, so instances of the two classes cannot be swapped.
         */
        public static class StudyStyleListBean implements Serializable {
            private String intro;
            private String name;
            private String type;

            public String getIntro() {
                return intro;
            }

            public String getName() {
                return name;
            }

            public String getType() {
                return type;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

        /**
         * Ten int scores. An absent talent object leaves the field null, while a present object
         * with some keys missing gives 0 for those keys, so a null check on the bean and a zero
         * check on a score mean different things.
         */
        public static class TalentBean implements Serializable {
            private int meixue;
            private int biaoda;
            private int shuxue;
            private int jiaoyou;
            private int ziwo;
            private int yuyan;
            private int chuangyi;
            private int renzhi;
            private int yinyue;
            private int yundong;

            public int getMeixue() {
                return meixue;
            }

            public int getBiaoda() {
                return biaoda;
            }

            public int getShuxue() {
                return shuxue;
            }

            public int getJiaoyou() {
                return jiaoyou;
            }

            public int getZiwo() {
                return ziwo;
            }

            public int getYuyan() {
                return yuyan;
            }

            public int getChuangyi() {
                return chuangyi;
            }

            public int getRenzhi() {
                return renzhi;
            }

            public int getYinyue() {
                return yinyue;
            }

            public int getYundong() {
                return yundong;
            }

            /**
             * Stores the score as passed; no code here caps it or keeps the ten scores in a shared
             * total.
             */
            public void setMeixue(int meixue) {
                this.meixue = meixue;
            }

            public void setBiaoda(int biaoda) {
                this.biaoda = biaoda;
            }

            public void setShuxue(int shuxue) {
                this.shuxue = shuxue;
            }

            public void setJiaoyou(int jiaoyou) {
                this.jiaoyou = jiaoyou;
            }

            public void setZiwo(int ziwo) {
                this.ziwo = ziwo;
            }

            public void setYuyan(int yuyan) {
                this.yuyan = yuyan;
            }

            public void setChuangyi(int chuangyi) {
                this.chuangyi = chuangyi;
            }

            public void setRenzhi(int renzhi) {
                this.renzhi = renzhi;
            }

            public void setYinyue(int yinyue) {
                this.yinyue = yinyue;
            }

            public void setYundong(int yundong) {
                this.yundong = yundong;
            }
        }

        /**
         * Five strings per talent entry, filled from one JSON object in the talentList array. Any
         * missing key leaves its string null.
         */
        public static class TalentListBean implements Serializable {
            private String famous;
            private String intro;
            private String name;
            private String suggest;
            private String type;

            public String getFamous() {
                return famous;
            }

            public String getIntro() {
                return intro;
            }

            public String getName() {
                return name;
            }

            public String getSuggest() {
                return suggest;
            }

            public String getType() {
                return type;
            }

            /**
             * Stores the string as given, including null, without trimming.
             */
            public void setFamous(String famous) {
                this.famous = famous;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setSuggest(String suggest) {
                this.suggest = suggest;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }

    /**
     * Declares the same members, keys and nested bean shapes as Cf1Bean, but as separate classes,
     * so the two JSON objects are read by parallel code. A key added to one class is not read for
     * the other until it is added there too. Like Cf1Bean, it is static, Serializable and outside
     * the reach of ReportQinzi's ignoreUnknown annotation.
     */
    public static class Cf2Bean implements Serializable {
        private String a;
        private List<String> allNumArray;
        private String b;
        private String c;
        private String codeKeyword;
        private String codeTitle;
        private String d;
        private String e;
        private String effect;
        private String effectNotice;
        /**
         * Resolves to Cf2Bean.EffectStyleBean, the nested class of this bean, not to Cf1Bean's
         * class of the same simple name.
         */
        private EffectStyleBean effectStyle;
        private EffectStyleIndexBean effectStyleIndex;
        private String f;
        private List<String> fourNumArray;
        private String g;
        private String h;
        private String i;
        private String j;
        private String jiaoyouStyle;
        private String jiaoyouStyleIntro;
        private JiaoyouStyleStarBean jiaoyouStyleStar;
        private String k;
        private String l;
        private String m;
        private String moodStyle;
        private MoodStyleIndexBean moodStyleIndex;
        private String moodStyleIntro;
        private MoodStyleStarBean moodStyleStar;
        private String n;
        private String o;
        private String p;
        private List<String> personality;
        private String q;
        private String r;
        private String s;
        private String studyStyle;
        private StudyStyleIndexBean studyStyleIndex;
        private String studyStyleIntro;
        private List<StudyStyleListBean> studyStyleList;
        private String t;
        private TalentBean talent;
        /**
         * Holds Cf2Bean.TalentListBean entries. A list of Cf1Bean entries does not type-check
         * here.
         */
        private List<TalentListBean> talentList;
        private String u;
        private String v;
        private String w;
        private String x;

        /**
         * Maps to the JSON key a inside the cf2 object, by the same naming rule as in Cf1Bean.
         */
        public String getA() {
            return a;
        }

        /**
         * Returns the held list itself, so edits through it change this profile.
         */
        public List<String> getAllNumArray() {
            return allNumArray;
        }

        public String getB() {
            return b;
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

        public String getD() {
            return d;
        }

        public String getE() {
            return e;
        }

        public String getEffect() {
            return effect;
        }

        public String getEffectNotice() {
            return effectNotice;
        }

        /**
         * Returns null when the cf2 object had no effectStyle key.
         */
        public EffectStyleBean getEffectStyle() {
            return effectStyle;
        }

        public EffectStyleIndexBean getEffectStyleIndex() {
            return effectStyleIndex;
        }

        public String getF() {
            return f;
        }

        public List<String> getFourNumArray() {
            return fourNumArray;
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

        public String getJiaoyouStyle() {
            return jiaoyouStyle;
        }

        public String getJiaoyouStyleIntro() {
            return jiaoyouStyleIntro;
        }

        public JiaoyouStyleStarBean getJiaoyouStyleStar() {
            return jiaoyouStyleStar;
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

        public String getMoodStyle() {
            return moodStyle;
        }

        public MoodStyleIndexBean getMoodStyleIndex() {
            return moodStyleIndex;
        }

        public String getMoodStyleIntro() {
            return moodStyleIntro;
        }

        public MoodStyleStarBean getMoodStyleStar() {
            return moodStyleStar;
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

        /**
         * Returns the live list, or null when the key was absent.
         */
        public List<String> getPersonality() {
            return personality;
        }

        public String getQ() {
            return q;
        }

        public String getR() {
            return r;
        }

        public String getS() {
            return s;
        }

        public String getStudyStyle() {
            return studyStyle;
        }

        public StudyStyleIndexBean getStudyStyleIndex() {
            return studyStyleIndex;
        }

        public String getStudyStyleIntro() {
            return studyStyleIntro;
        }

        public List<StudyStyleListBean> getStudyStyleList() {
            return studyStyleList;
        }

        public String getT() {
            return t;
        }

        public TalentBean getTalent() {
            return talent;
        }

        public List<TalentListBean> getTalentList() {
            return talentList;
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

        /**
         * Stores any string as given, including null.
         */
        public void setA(String a) {
            this.a = a;
        }

        public void setAllNumArray(List<String> allNumArray) {
            this.allNumArray = allNumArray;
        }

        public void setB(String b) {
            this.b = b;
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

        public void setD(String d) {
            this.d = d;
        }

        public void setE(String e) {
            this.e = e;
        }

        public void setEffect(String effect) {
            this.effect = effect;
        }

        public void setEffectNotice(String effectNotice) {
            this.effectNotice = effectNotice;
        }

        /**
         * Accepts only this class's nested EffectStyleBean, not the one declared in Cf1Bean.
         */
        public void setEffectStyle(EffectStyleBean effectStyle) {
            this.effectStyle = effectStyle;
        }

        public void setEffectStyleIndex(EffectStyleIndexBean effectStyleIndex) {
            this.effectStyleIndex = effectStyleIndex;
        }

        public void setF(String f) {
            this.f = f;
        }

        public void setFourNumArray(List<String> fourNumArray) {
            this.fourNumArray = fourNumArray;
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

        public void setJiaoyouStyle(String jiaoyouStyle) {
            this.jiaoyouStyle = jiaoyouStyle;
        }

        public void setJiaoyouStyleIntro(String jiaoyouStyleIntro) {
            this.jiaoyouStyleIntro = jiaoyouStyleIntro;
        }

        public void setJiaoyouStyleStar(JiaoyouStyleStarBean jiaoyouStyleStar) {
            this.jiaoyouStyleStar = jiaoyouStyleStar;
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

        public void setMoodStyle(String moodStyle) {
            this.moodStyle = moodStyle;
        }

        public void setMoodStyleIndex(MoodStyleIndexBean moodStyleIndex) {
            this.moodStyleIndex = moodStyleIndex;
        }

        public void setMoodStyleIntro(String moodStyleIntro) {
            this.moodStyleIntro = moodStyleIntro;
        }

        public void setMoodStyleStar(MoodStyleStarBean moodStyleStar) {
            this.moodStyleStar = moodStyleStar;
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

        public void setPersonality(List<String> personality) {
            this.personality = personality;
        }

        public void setQ(String q) {
            this.q = q;
        }

        public void setR(String r) {
            this.r = r;
        }

        public void setS(String s) {
            this.s = s;
        }

        public void setStudyStyle(String studyStyle) {
            this.studyStyle = studyStyle;
        }

        public void setStudyStyleIndex(StudyStyleIndexBean studyStyleIndex) {
            this.studyStyleIndex = studyStyleIndex;
        }

        public void setStudyStyleIntro(String studyStyleIntro) {
            this.studyStyleIntro = studyStyleIntro;
        }

        /**
         * Stores the caller's list without copying, so later changes to that list show in this
         * profile.
         */
        public void setStudyStyleList(List<StudyStyleListBean> studyStyleList) {
            this.studyStyleList = studyStyleList;
        }

        public void setT(String t) {
            this.t = t;
        }

        public void setTalent(TalentBean talent) {
            this.talent = talent;
        }

        public void setTalentList(List<TalentListBean> talentList) {
            this.talentList = talentList;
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

        /**
         * Same four strings as Cf1Bean's effect style entry, held in a distinct class. Changes to
         * one are not mirrored in the other.
         */
        public static class EffectStyleBean implements Serializable {
            private String intro;
            private String name;
            private String notice;
            private String type;

            public String getIntro() {
                return intro;
            }

            public String getName() {
                return name;
            }

            public String getNotice() {
                return notice;
            }

            public String getType() {
                return type;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setNotice(String notice) {
                this.notice = notice;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

        /**
         * Three int scores. Absent keys and JSON nulls read as 0 under Jackson's default settings.
         */
        public static class JiaoyouStyleStarBean implements Serializable {
            private int jiaoyouDegree;
            private int jiaoyouMood;
            private int jiaoyouTime;

            public int getJiaoyouDegree() {
                return jiaoyouDegree;
            }

            public int getJiaoyouMood() {
                return jiaoyouMood;
            }

            public int getJiaoyouTime() {
                return jiaoyouTime;
            }

            /**
             * No range check is applied to the stored value.
             */
            public void setJiaoyouDegree(int jiaoyouDegree) {
                this.jiaoyouDegree = jiaoyouDegree;
            }

            public void setJiaoyouMood(int jiaoyouMood) {
                this.jiaoyouMood = jiaoyouMood;
            }

            public void setJiaoyouTime(int jiaoyouTime) {
                this.jiaoyouTime = jiaoyouTime;
            }
        }

        /**
         * Separate from MoodStyleIndexBean below, even though both have a moodDegree member.
         */
        public static class MoodStyleStarBean implements Serializable {
            private int moodDegree;
            private int moodIrritable;
            private int moodTime;

            public int getMoodDegree() {
                return moodDegree;
            }

            public int getMoodIrritable() {
                return moodIrritable;
            }

            public int getMoodTime() {
                return moodTime;
            }

            public void setMoodDegree(int moodDegree) {
                this.moodDegree = moodDegree;
            }

            public void setMoodIrritable(int moodIrritable) {
                this.moodIrritable = moodIrritable;
            }

            public void setMoodTime(int moodTime) {
                this.moodTime = moodTime;
            }
        }

        /**
         * Three int scores from the cf2 moodStyleIndex object. The bean is null when that object
         * is missing.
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
         * Nine int scores matched by key name. A missing key reads as 0.
         */
        public static class EffectStyleIndexBean implements Serializable {
            private int wanmei;
            private int jizao;
            private int zhangkong;
            private int baoli;
            private int laodao;
            private int fangren;
            private int guiju;
            private int qiangpo;
            private int qiangshi;

            public int getWanmei() {
                return wanmei;
            }

            public int getJizao() {
                return jizao;
            }

            public int getZhangkong() {
                return zhangkong;
            }

            public int getBaoli() {
                return baoli;
            }

            public int getLaodao() {
                return laodao;
            }

            public int getFangren() {
                return fangren;
            }

            public int getGuiju() {
                return guiju;
            }

            public int getQiangpo() {
                return qiangpo;
            }

            public int getQiangshi() {
                return qiangshi;
            }

            /**
             * Stores the value as passed, with no limits.
             */
            public void setWanmei(int wanmei) {
                this.wanmei = wanmei;
            }

            public void setJizao(int jizao) {
                this.jizao = jizao;
            }

            public void setZhangkong(int zhangkong) {
                this.zhangkong = zhangkong;
            }

            public void setBaoli(int baoli) {
                this.baoli = baoli;
            }

            public void setLaodao(int laodao) {
                this.laodao = laodao;
            }

            public void setFangren(int fangren) {
                this.fangren = fangren;
            }

            public void setGuiju(int guiju) {
                this.guiju = guiju;
            }

            public void setQiangpo(int qiangpo) {
                this.qiangpo = qiangpo;
            }

            public void setQiangshi(int qiangshi) {
                this.qiangshi = qiangshi;
            }
        }

        /**
         * Nine int scores read from the cf2 studyStyleIndex object. A missing key gives 0, the
         * same as an explicit 0.
         */
        public static class StudyStyleIndexBean implements Serializable {
            private int yuedu;
            private int hudong;
            private int dongshou;
            private int tanjiu;
            private int xingqu;
            private int qinggan;
            private int zhihui;
            private int jingzheng;
            private int lizheng;

            public int getYuedu() {
                return yuedu;
            }

            public int getHudong() {
                return hudong;
            }

            public int getDongshou() {
                return dongshou;
            }

            public int getTanjiu() {
                return tanjiu;
            }

            public int getXingqu() {
                return xingqu;
            }

            public int getQinggan() {
                return qinggan;
            }

            public int getZhihui() {
                return zhihui;
            }

            public int getJingzheng() {
                return jingzheng;
            }

            public int getLizheng() {
                return lizheng;
            }

            /**
             * Any int, including a negative one, is stored unchanged.
             */
            public void setYuedu(int yuedu) {
                this.yuedu = yuedu;
            }

            public void setHudong(int hudong) {
                this.hudong = hudong;
            }

            public void setDongshou(int dongshou) {
                this.dongshou = dongshou;
            }

            public void setTanjiu(int tanjiu) {
                this.tanjiu = tanjiu;
            }

            public void setXingqu(int xingqu) {
                this.xingqu = xingqu;
            }

            public void setQinggan(int qinggan) {
                this.qinggan = qinggan;
            }

            public void setZhihui(int zhihui) {
                this.zhihui = zhihui;
            }

            public void setJingzheng(int jingzheng) {
                this.jingzheng = jingzheng;
            }

            public void setLizheng(int lizheng) {
                this.lizheng = lizheng;
            }
        }

        /**
         * One entry per item of the cf2 studyStyleList array, kept in array order.
         */
        public static class StudyStyleListBean implements Serializable {
            private String intro;
            private String name;
            private String type;

            public String getIntro() {
                return intro;
            }

            public String getName() {
                return name;
            }

            public String getType() {
                return type;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

        /**
         * Ten int scores. A null bean means the object was absent, while 0 in a score may mean
         * absent or zero.
         */
        public static class TalentBean implements Serializable {
            private int meixue;
            private int biaoda;
            private int shuxue;
            private int jiaoyou;
            private int ziwo;
            private int yuyan;
            private int chuangyi;
            private int renzhi;
            private int yinyue;
            private int yundong;

            public int getMeixue() {
                return meixue;
            }

            public int getBiaoda() {
                return biaoda;
            }

            public int getShuxue() {
                return shuxue;
            }

            public int getJiaoyou() {
                return jiaoyou;
            }

            public int getZiwo() {
                return ziwo;
            }

            public int getYuyan() {
                return yuyan;
            }

            public int getChuangyi() {
                return chuangyi;
            }

            public int getRenzhi() {
                return renzhi;
            }

            public int getYinyue() {
                return yinyue;
            }

            public int getYundong() {
                return yundong;
            }

            /**
             * Stores the score as passed, with no cap or total kept across the scores.
             */
            public void setMeixue(int meixue) {
                this.meixue = meixue;
            }

            public void setBiaoda(int biaoda) {
                this.biaoda = biaoda;
            }

            public void setShuxue(int shuxue) {
                this.shuxue = shuxue;
            }

            public void setJiaoyou(int jiaoyou) {
                this.jiaoyou = jiaoyou;
            }

            public void setZiwo(int ziwo) {
                this.ziwo = ziwo;
            }

            public void setYuyan(int yuyan) {
                this.yuyan = yuyan;
            }

            public void setChuangyi(int chuangyi) {
                this.chuangyi = chuangyi;
            }

            public void setRenzhi(int renzhi) {
                this.renzhi = renzhi;
            }

            public void setYinyue(int yinyue) {
                this.yinyue = yinyue;
            }

            public void setYundong(int yundong) {
                this.yundong = yundong;
            }
        }

        /**
         * Five strings per entry from the cf2 talentList array. Missing keys leave null.
         */
        public static class TalentListBean implements Serializable {
            private String famous;
            private String intro;
            private String name;
            private String suggest;
            private String type;

            public String getFamous() {
                return famous;
            }

            public String getIntro() {
                return intro;
            }

            public String getName() {
                return name;
            }

            public String getSuggest() {
                return suggest;
            }

            public String getType() {
                return type;
            }

            public void setFamous(String famous) {
                this.famous = famous;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setSuggest(String suggest) {
                this.suggest = suggest;
            }

            /**
             * Accepts any string, so an unexpected type value is stored without error.
             */
            public void setType(String type) {
                this.type = type;
            }
        }
    }
}
