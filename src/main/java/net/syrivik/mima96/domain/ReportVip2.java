/*
 * Models a report response: an int code beside an hf object that carries the report as text, name
 * and score lists, and four lists of small detail objects. Jackson reads hf into HfBean and the
 * elements of its abilityList, dakaList, talentList and thinkingList arrays into AbilityListBean,
 * DakaListBean, TalentListBean and ThinkingListBean, using each setter's generic element type.
 * Every class here skips unknown keys, and absent keys leave fields null, or 0 for the int fields.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportVip2 implements Serializable {

    /**
     * Java deserialization of objects written under a different value fails, so this only changes
     * when old serialized forms may be dropped.
     */
    private static final long serialVersionUID = 1L;

    /**
     * An absent code key leaves 0, the same as in ReportNew and ReportAnimal, whose code and hf
     * shape this class repeats.
     */
    private int code;
    /**
     * Null when the response lacks hf; every getter below then has to be reached through a null
     * check.
     */
    private HfBean hf;

    public int getCode() {
        return code;
    }

    public HfBean getHf() {
        return hf;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setHf(HfBean hf) {
        this.hf = hf;
    }

    /**
     * Report body; each field binds to the JSON key that matches its getter and setter names.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class HfBean implements Serializable {

        /**
         * a through x are 24 single-letter string fields bound to keys of the same letter and
         * stored exactly as received.
         */
        private String a;
        /**
         * Detail entries read from the abilityList array, one AbilityListBean per element; kept
         * separate from the abilityName and abilityScore lists, which nothing here derives from or
         * checks against it.
         */
        private List<AbilityListBean> abilityList;
        /**
         * abilityName and abilityScore are parallel only by how the JSON fills them: each setter
         * stores its list alone, so lengths may differ and index reads must check both sizes.
         */
        private List<String> abilityName;
        private List<Integer> abilityScore;
        private String b;
        private String c;
        /**
         * careerBlind, careerDirection and careerTodo are single strings, not lists, unlike the
         * name and score fields.
         */
        private String careerBlind;
        private String careerDirection;
        private String careerTodo;
        private String d;
        /**
         * dakaIntro is one string that sits beside dakaList; nothing links it to any entry of the
         * list.
         */
        private String dakaIntro;
        /**
         * Each element becomes a DakaListBean holding an ability, a name and an int rate.
         */
        private List<DakaListBean> dakaList;
        private String e;
        private String f;
        private String g;
        private String h;
        private String i;
        private String j;
        private String k;
        private String l;
        private String m;
        private String n;
        private String o;
        private String p;
        private String q;
        private String r;
        private String s;
        private String studyIntro;
        /**
         * studyName and studyScore, like the talent and thinking name and score pairs, are held as
         * separate lists with no length check.
         */
        private List<String> studyName;
        private List<Integer> studyScore;
        private String t;
        /**
         * talentColor is a third list that no code here ties to talentName or talentScore.
         */
        private List<String> talentColor;
        /**
         * The element type TalentListBean comes from the setter's generic parameter, so changing
         * that parameter changes how each array element is read.
         */
        private List<TalentListBean> talentList;
        private List<String> talentName;
        /**
         * Integer elements, so a null inside the JSON array gives a null element, and unboxing
         * that into int throws a NullPointerException.
         */
        private List<Integer> talentScore;
        /**
         * Each element becomes a ThinkingListBean with intro and name strings, the same shape as
         * AbilityListBean.
         */
        private List<ThinkingListBean> thinkingList;
        private List<String> thinkingName;
        private List<Integer> thinkingScore;
        private String u;
        private String v;
        private String w;
        private String x;

        public String getA() {
            return a;
        }

        public List<AbilityListBean> getAbilityList() {
            // Returns the stored list itself, not a copy; changes made through it alter this bean.
            return abilityList;
        }

        public List<String> getAbilityName() {
            return abilityName;
        }

        public List<Integer> getAbilityScore() {
            return abilityScore;
        }

        public String getB() {
            return b;
        }

        public String getC() {
            return c;
        }

        public String getCareerBlind() {
            return careerBlind;
        }

        public String getCareerDirection() {
            return careerDirection;
        }

        public String getCareerTodo() {
            return careerTodo;
        }

        public String getD() {
            return d;
        }

        public String getDakaIntro() {
            return dakaIntro;
        }

        public List<DakaListBean> getDakaList() {
            return dakaList;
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

        public String getK() {
            return k;
        }

        public String getL() {
            return l;
        }

        public String getM() {
            return m;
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

        public String getS() {
            return s;
        }

        public String getStudyIntro() {
            return studyIntro;
        }

        public List<String> getStudyName() {
            return studyName;
        }

        public List<Integer> getStudyScore() {
            return studyScore;
        }

        public String getT() {
            return t;
        }

        public List<String> getTalentColor() {
            return talentColor;
        }

        public List<TalentListBean> getTalentList() {
            return talentList;
        }

        public List<String> getTalentName() {
            return talentName;
        }

        public List<Integer> getTalentScore() {
            return talentScore;
        }

        public List<ThinkingListBean> getThinkingList() {
            return thinkingList;
        }

        public List<String> getThinkingName() {
            return thinkingName;
        }

        public List<Integer> getThinkingScore() {
            return thinkingScore;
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

        public void setAbilityList(List<AbilityListBean> abilityList) {
            // Stores the given list without copying; Jackson passes in the list it built from the
            // whole array.
            this.abilityList = abilityList;
        }

        public void setAbilityName(List<String> abilityName) {
            this.abilityName = abilityName;
        }

        public void setAbilityScore(List<Integer> abilityScore) {
            this.abilityScore = abilityScore;
        }

        public void setB(String b) {
            this.b = b;
        }

        public void setC(String c) {
            this.c = c;
        }

        public void setCareerBlind(String careerBlind) {
            this.careerBlind = careerBlind;
        }

        public void setCareerDirection(String careerDirection) {
            this.careerDirection = careerDirection;
        }

        public void setCareerTodo(String careerTodo) {
            this.careerTodo = careerTodo;
        }

        public void setD(String d) {
            this.d = d;
        }

        public void setDakaIntro(String dakaIntro) {
            this.dakaIntro = dakaIntro;
        }

        public void setDakaList(List<DakaListBean> dakaList) {
            this.dakaList = dakaList;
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

        public void setK(String k) {
            this.k = k;
        }

        public void setL(String l) {
            this.l = l;
        }

        public void setM(String m) {
            this.m = m;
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

        public void setS(String s) {
            this.s = s;
        }

        public void setStudyIntro(String studyIntro) {
            this.studyIntro = studyIntro;
        }

        public void setStudyName(List<String> studyName) {
            this.studyName = studyName;
        }

        public void setStudyScore(List<Integer> studyScore) {
            this.studyScore = studyScore;
        }

        public void setT(String t) {
            this.t = t;
        }

        public void setTalentColor(List<String> talentColor) {
            this.talentColor = talentColor;
        }

        public void setTalentList(List<TalentListBean> talentList) {
            this.talentList = talentList;
        }

        public void setTalentName(List<String> talentName) {
            this.talentName = talentName;
        }

        public void setTalentScore(List<Integer> talentScore) {
            this.talentScore = talentScore;
        }

        public void setThinkingList(List<ThinkingListBean> thinkingList) {
            this.thinkingList = thinkingList;
        }

        public void setThinkingName(List<String> thinkingName) {
            this.thinkingName = thinkingName;
        }

        public void setThinkingScore(List<Integer> thinkingScore) {
            // Replaces any earlier list wholesale; nothing is merged with the previous content.
            this.thinkingScore = thinkingScore;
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
    }

    /**
     * One entry of abilityList: a name and an intro, both strings, null when the element omits
     * them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AbilityListBean implements Serializable {

        private String intro;
        private String name;

        public String getIntro() {
            return intro;
        }

        public String getName() {
            return name;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * One entry of dakaList; rate is an int, so an element with no rate key reads as 0.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DakaListBean implements Serializable {

        private String ability;
        private String name;
        /**
         * With Jackson's default settings a JSON null here also becomes 0, so 0 cannot tell a
         * missing rate from a zero one.
         */
        private int rate;

        public String getAbility() {
            return ability;
        }

        public String getName() {
            return name;
        }

        public int getRate() {
            return rate;
        }

        public void setAbility(String ability) {
            this.ability = ability;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRate(int rate) {
            // Accepts any int, including negatives; no range is enforced here.
            this.rate = rate;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TalentListBean implements Serializable {

        private String direction;
        private String intro;
        private String name;

        public String getDirection() {
            return direction;
        }

        public String getIntro() {
            return intro;
        }

        public String getName() {
            return name;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * One entry of thinkingList; it has the same two keys as AbilityListBean but is a separate
     * type, so a change to one does not carry over to the other.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ThinkingListBean implements Serializable {

        /**
         * intro and name stay null for an element that omits them.
         */
        private String intro;
        private String name;

        public String getIntro() {
            return intro;
        }

        public String getName() {
            return name;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
