/*
 * Carries a decoded child report: the top level holds a birthday, a name, a pinyinStr text, an int
 * code and one HfBean, and HfBean in turn holds many text fields, string lists and small nested
 * beans. No method computes anything; Jackson fills the whole graph by matching each JSON key to
 * the setter of the same bean name (setCodeTitle takes "codeTitle", setA takes "a") and reads it
 * back through the getters. Every class is Serializable, so the graph can also go through Java
 * serialization, which needs every nested bean and every list instance to be serializable too.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Only this outer class ignores unknown keys; a class-level annotation does not carry over to the
 * nested beans, so unless the mapper is configured otherwise, an unexpected key inside hf or any
 * of its children fails the whole read instead of being skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportChild implements Serializable {
    /**
     * No serialVersionUID is declared here or in any nested class, so Java derives one from each
     * class's members; adding, removing or retyping a field changes that value, and streams
     * written before the change no longer read back.
     */
    private String birthday;
    /**
     * Under Jackson's defaults both a missing key and a JSON null leave this at 0, so a 0 cannot
     * be told apart from an absent code.
     */
    private int code;
    /**
     * Null whenever the key is absent, so callers must check it before reaching any value nested
     * inside it.
     */
    private HfBean hf;
    private String name;
    private String pinyinStr;

    public String getBirthday() {
        return birthday;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the held instance itself, so changes made through it alter this report.
     */
    public HfBean getHf() {
        return hf;
    }

    public String getName() {
        return name;
    }

    public String getPinyinStr() {
        return pinyinStr;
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

    public void setName(String name) {
        this.name = name;
    }

    public void setPinyinStr(String pinyinStr) {
        this.pinyinStr = pinyinStr;
    }

    /**
     * Declared static so Jackson can build it on its own through the implicit no-argument
     * constructor; an inner class that is not static would need an enclosing ReportChild instance
     * to exist.
     */
    public static class HfBean implements Serializable {
        /**
         * The single-letter fields a through x each bind to the JSON key of the same letter and
         * are kept as received, as plain strings.
         */
        private String a;
        /**
         * Elements are held as strings even when the JSON array holds numbers, since Jackson's
         * string reader accepts a scalar number and keeps its text.
         */
        private List<String> allNumArray;
        private String b;
        private String c;
        private String codeKeyword;
        private String codeSimpleName;
        private String codeTitle;
        private String d;
        private String e;
        private String f;
        private String famousPerson;
        /**
         * Nothing here checks the list's length; it holds however many entries the JSON supplies,
         * or stays null when the key is absent.
         */
        private List<String> fourNumArray;
        private String g;
        private String h;
        private String i;
        private List<String> introduceList;
        private String j;
        private String jiaoyouStyle;
        private String jiaoyouStyleIntro;
        private JiaoyouStyleStarBean jiaoyouStyleStar;
        private String k;
        private String l;
        private String m;
        /**
         * This text moodDegree is separate from the int moodDegree fields in MoodStyleStarBean and
         * MoodStyleIndexBean; each binds to its own key at its own nesting level, and nothing
         * keeps the three in step.
         */
        private String moodDegree;
        private String moodStyle;
        private MoodStyleIndexBean moodStyleIndex;
        private MoodStyleStarBean moodStyleStar;
        private String n;
        private String o;
        private String p;
        private String personality;
        /**
         * Jackson creates one PersonalityDimensionBean per array element and keeps array order;
         * for Java serialization the list instance itself must also be serializable, which
         * Jackson's default ArrayList is, while a list handed in through the setter may not be.
         */
        private List<PersonalityDimensionBean> personalityDimension;
        private List<String> personalityList;
        private List<String> personalityOtherList;
        private String q;
        private String r;
        private String s;
        private String studyStyle;
        /**
         * studyStyleIndex is a single object of nine ints, while studyStyleList below receives one
         * StudyStyleListBean per element of a JSON array.
         */
        private StudyStyleIndexBean studyStyleIndex;
        private String studyStyleIntro;
        private List<StudyStyleListBean> studyStyleList;
        private String t;
        /**
         * talent, talentList and talentName are three independent keys: Jackson fills each on its
         * own, and nothing here checks that the list entries agree with the ints in TalentBean or
         * the names in TalentNameBean.
         */
        private TalentBean talent;
        private List<TalentListBean> talentList;
        private TalentNameBean talentName;
        /**
         * The trainingDirection fields bind by exact name, so renaming one of these setters
         * changes the key it expects; the key already in the JSON would then be unknown here and,
         * with default settings, fail the read.
         */
        private String trainingDirectionAttention;
        private String trainingDirectionCaree;
        private String trainingDirectionCareeSample;
        private String trainingDirectionCareeSecond;
        private String trainingDirectionProblem;
        private String u;
        private String v;
        private String w;
        private String x;

        public String getA() {
            return a;
        }

        /**
         * Hands out the held list itself, not a copy, so a caller that adds or removes entries
         * changes this bean's state.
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

        public String getCodeSimpleName() {
            return codeSimpleName;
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

        public String getF() {
            return f;
        }

        public String getFamousPerson() {
            return famousPerson;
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

        public List<String> getIntroduceList() {
            return introduceList;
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

        public String getMoodDegree() {
            return moodDegree;
        }

        public String getMoodStyle() {
            return moodStyle;
        }

        public MoodStyleIndexBean getMoodStyleIndex() {
            return moodStyleIndex;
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

        public String getPersonality() {
            return personality;
        }

        public List<PersonalityDimensionBean> getPersonalityDimension() {
            return personalityDimension;
        }

        public List<String> getPersonalityList() {
            return personalityList;
        }

        public List<String> getPersonalityOtherList() {
            return personalityOtherList;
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

        public TalentNameBean getTalentName() {
            return talentName;
        }

        public String getTrainingDirectionAttention() {
            return trainingDirectionAttention;
        }

        public String getTrainingDirectionCaree() {
            return trainingDirectionCaree;
        }

        public String getTrainingDirectionCareeSample() {
            return trainingDirectionCareeSample;
        }

        public String getTrainingDirectionCareeSecond() {
            return trainingDirectionCareeSecond;
        }

        public String getTrainingDirectionProblem() {
            return trainingDirectionProblem;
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

        public void setA(String a) {
            this.a = a;
        }

        /**
         * Stores the given reference without copying, so later changes to the caller's list show
         * through this bean.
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

        public void setCodeSimpleName(String codeSimpleName) {
            this.codeSimpleName = codeSimpleName;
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

        public void setF(String f) {
            this.f = f;
        }

        public void setFamousPerson(String famousPerson) {
            this.famousPerson = famousPerson;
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

        public void setIntroduceList(List<String> introduceList) {
            this.introduceList = introduceList;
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

        /**
         * Replaces the whole nested bean at once; the three ints in the old instance are not
         * merged into the new one.
         */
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

        public void setMoodDegree(String moodDegree) {
            this.moodDegree = moodDegree;
        }

        public void setMoodStyle(String moodStyle) {
            this.moodStyle = moodStyle;
        }

        public void setMoodStyleIndex(MoodStyleIndexBean moodStyleIndex) {
            this.moodStyleIndex = moodStyleIndex;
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

        public void setPersonality(String personality) {
            this.personality = personality;
        }

        public void setPersonalityDimension(List<PersonalityDimensionBean> personalityDimension) {
            this.personalityDimension = personalityDimension;
        }

        public void setPersonalityList(List<String> personalityList) {
            this.personalityList = personalityList;
        }

        public void setPersonalityOtherList(List<String> personalityOtherList) {
            this.personalityOtherList = personalityOtherList;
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

        public void setStudyStyleList(List<StudyStyleListBean> studyStyleList) {
            this.studyStyleList = studyStyleList;
        }

        public void setT(String t) {
            this.t = t;
        }

        /**
         * A null argument clears the nested bean, and getTalent then returns null rather than an
         * empty TalentBean.
         */
        public void setTalent(TalentBean talent) {
            this.talent = talent;
        }

        public void setTalentList(List<TalentListBean> talentList) {
            this.talentList = talentList;
        }

        public void setTalentName(TalentNameBean talentName) {
            this.talentName = talentName;
        }

        public void setTrainingDirectionAttention(String trainingDirectionAttention) {
            this.trainingDirectionAttention = trainingDirectionAttention;
        }

        public void setTrainingDirectionCaree(String trainingDirectionCaree) {
            this.trainingDirectionCaree = trainingDirectionCaree;
        }

        public void setTrainingDirectionCareeSample(String trainingDirectionCareeSample) {
            this.trainingDirectionCareeSample = trainingDirectionCareeSample;
        }

        public void setTrainingDirectionCareeSecond(String trainingDirectionCareeSecond) {
            this.trainingDirectionCareeSecond = trainingDirectionCareeSecond;
        }

        public void setTrainingDirectionProblem(String trainingDirectionProblem) {
            this.trainingDirectionProblem = trainingDirectionProblem;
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
         * Three int values read from one JSON object; each reads as 0 when its key is missing or
         * null, and no range is enforced.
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
         * Same shape as MoodStyleStarBean but bound to different key names: three ints that
         * default to 0 and are stored exactly as parsed.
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
         * Nine int values, each bound to its own key; nothing here totals them, ranks them or
         * limits their range, so any int the JSON carries is accepted as is.
         */
        public static class TalentBean implements Serializable {
            private int chuangyi;
            private int jiaoyou;
            private int meixue;
            private int renzhi;
            private int shuxue;
            private int yinyue;
            private int yundong;
            private int yuyan;
            private int ziwo;

            public int getChuangyi() {
                return chuangyi;
            }

            public int getJiaoyou() {
                return jiaoyou;
            }

            public int getMeixue() {
                return meixue;
            }

            public int getRenzhi() {
                return renzhi;
            }

            public int getShuxue() {
                return shuxue;
            }

            public int getYinyue() {
                return yinyue;
            }

            public int getYundong() {
                return yundong;
            }

            public int getYuyan() {
                return yuyan;
            }

            public int getZiwo() {
                return ziwo;
            }

            public void setChuangyi(int chuangyi) {
                this.chuangyi = chuangyi;
            }

            public void setJiaoyou(int jiaoyou) {
                this.jiaoyou = jiaoyou;
            }

            public void setMeixue(int meixue) {
                this.meixue = meixue;
            }

            public void setRenzhi(int renzhi) {
                this.renzhi = renzhi;
            }

            public void setShuxue(int shuxue) {
                this.shuxue = shuxue;
            }

            public void setYinyue(int yinyue) {
                this.yinyue = yinyue;
            }

            public void setYundong(int yundong) {
                this.yundong = yundong;
            }

            public void setYuyan(int yuyan) {
                this.yuyan = yuyan;
            }

            public void setZiwo(int ziwo) {
                this.ziwo = ziwo;
            }
        }

        /**
         * Also nine ints with their own key names, read from the object under studyStyleIndex; a
         * missing key leaves its field at 0.
         */
        public static class StudyStyleIndexBean implements Serializable {
            private int dongshou;
            private int hudong;
            private int jingzheng;
            private int lizheng;
            private int qinggan;
            private int tanjiu;
            private int xingqu;
            private int yuedu;
            private int zhihui;

            public int getDongshou() {
                return dongshou;
            }

            public int getHudong() {
                return hudong;
            }

            public int getJingzheng() {
                return jingzheng;
            }

            public int getLizheng() {
                return lizheng;
            }

            public int getQinggan() {
                return qinggan;
            }

            public int getTanjiu() {
                return tanjiu;
            }

            public int getXingqu() {
                return xingqu;
            }

            public int getYuedu() {
                return yuedu;
            }

            public int getZhihui() {
                return zhihui;
            }

            public void setDongshou(int dongshou) {
                this.dongshou = dongshou;
            }

            public void setHudong(int hudong) {
                this.hudong = hudong;
            }

            public void setJingzheng(int jingzheng) {
                this.jingzheng = jingzheng;
            }

            public void setLizheng(int lizheng) {
                this.lizheng = lizheng;
            }

            public void setQinggan(int qinggan) {
                this.qinggan = qinggan;
            }

            public void setTanjiu(int tanjiu) {
                this.tanjiu = tanjiu;
            }

            public void setXingqu(int xingqu) {
                this.xingqu = xingqu;
            }

            public void setYuedu(int yuedu) {
                this.yuedu = yuedu;
            }

            public void setZhihui(int zhihui) {
                this.zhihui = zhihui;
            }
        }

        /**
         * Holds exactly four name and count pairs numbered 2 through 5 as separate fields rather
         * than as a list; there is no pair numbered 1, and each name is matched to its count only
         * by the shared number in the field names.
         */
        public static class TalentNameBean implements Serializable {
            private String talentName2;
            /**
             * An int, so it reads as 0 when absent, while its paired name stays null in that case;
             * checking the name tells an empty pair from a real count of 0.
             */
            private int talentName2Count;
            private String talentName3;
            private int talentName3Count;
            private String talentName4;
            private int talentName4Count;
            private String talentName5;
            private int talentName5Count;

            public String getTalentName2() {
                return talentName2;
            }

            public int getTalentName2Count() {
                return talentName2Count;
            }

            public String getTalentName3() {
                return talentName3;
            }

            public int getTalentName3Count() {
                return talentName3Count;
            }

            public String getTalentName4() {
                return talentName4;
            }

            public int getTalentName4Count() {
                return talentName4Count;
            }

            public String getTalentName5() {
                return talentName5;
            }

            public int getTalentName5Count() {
                return talentName5Count;
            }

            public void setTalentName2(String talentName2) {
                this.talentName2 = talentName2;
            }

            public void setTalentName2Count(int talentName2Count) {
                this.talentName2Count = talentName2Count;
            }

            public void setTalentName3(String talentName3) {
                this.talentName3 = talentName3;
            }

            public void setTalentName3Count(int talentName3Count) {
                this.talentName3Count = talentName3Count;
            }

            public void setTalentName4(String talentName4) {
                this.talentName4 = talentName4;
            }

            public void setTalentName4Count(int talentName4Count) {
                this.talentName4Count = talentName4Count;
            }

            public void setTalentName5(String talentName5) {
                this.talentName5 = talentName5;
            }

            public void setTalentName5Count(int talentName5Count) {
                this.talentName5Count = talentName5Count;
            }
        }

        /**
         * Mixes three ints with one text field; its moodDegree shares a name with the one in
         * MoodStyleStarBean, yet the two are filled from different JSON objects.
         */
        public static class MoodStyleIndexBean implements Serializable {
            private int moodDegree;
            private String moodDegreeIntro;
            private int moodIneffable;
            private int moodViolence;

            public int getMoodDegree() {
                return moodDegree;
            }

            public String getMoodDegreeIntro() {
                return moodDegreeIntro;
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

            public void setMoodDegreeIntro(String moodDegreeIntro) {
                this.moodDegreeIntro = moodDegreeIntro;
            }

            public void setMoodIneffable(int moodIneffable) {
                this.moodIneffable = moodIneffable;
            }

            public void setMoodViolence(int moodViolence) {
                this.moodViolence = moodViolence;
            }
        }

        /**
         * One entry of talentList; every field is text, including the score.
         */
        public static class TalentListBean implements Serializable {
            private String famous;
            private String intro;
            private String name;
            /**
             * Held as text, so ordering entries by it compares characters, not values: "9" sorts
             * after "10". Parse it to a number before comparing or summing.
             */
            private String score;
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

            public String getScore() {
                return score;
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

            public void setScore(String score) {
                this.score = score;
            }

            public void setSuggest(String suggest) {
                this.suggest = suggest;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

        /**
         * Each entry carries two title and score pairs side by side; the scores are ints that
         * default to 0, the titles strings that default to null.
         */
        public static class PersonalityDimensionBean implements Serializable {
            private int score;
            private int score2;
            private String title;
            private String title2;

            public int getScore() {
                return score;
            }

            public int getScore2() {
                return score2;
            }

            public String getTitle() {
                return title;
            }

            public String getTitle2() {
                return title2;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public void setScore2(int score2) {
                this.score2 = score2;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setTitle2(String title2) {
                this.title2 = title2;
            }
        }

        /**
         * One element of studyStyleList, made of three text fields taken from the matching keys of
         * each array entry, in array order.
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
    }
}
