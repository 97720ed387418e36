/*
 * Holds one report answer that Jackson binds from JSON. The outer object carries an int code and
 * an hf object. HfBean holds the report's text and list fields and the nested liunianFly,
 * liunianHologram and liunianRelationList parts. Jackson finds each property through its setter
 * name, so a JSON key binds only when it matches that name after "set", with the first letter
 * lowered. For example, setLiunianEnergytime takes the key liunianEnergytime, and a key spelled
 * liunianEnergyTime is dropped without error because of the ignoreUnknown flag on each class. Keys
 * missing from the JSON leave ints at 0 and every other field null.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * The yearly-fortune (liunian) section. liunianFly has the direction keys of Fly, liunianHologram the keys a to x of CfBean.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportVip4 implements Serializable {

    /**
     * The serial version is fixed, so adding a field does not by itself stop an older serialized
     * ReportVip4 from being read, as a computed version would.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Status value from the answer. It reads 0 both when the JSON sends 0 and when the key is
     * missing, so this field cannot tell those two cases apart.
     */
    private int code;
    /**
     * The report body. It is null when the answer has no hf key or sends null for it, so check it
     * before reading any HfBean field.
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
     * Plain holder filled field by field from the hf object. It does no checks or conversion, so
     * each value is exactly what the JSON carried, or null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class HfBean implements Serializable {

        /**
         * The fields a to l here and m to x further down are plain strings that Jackson fills from
         * JSON keys with the same single letters.
         */
        private String a;
        private String b;
        private String c;
        private String d;
        private String e;
        private String f;
        private String g;
        private String h;
        private String i;
        private String j;
        private String k;
        private String l;
        /**
         * List fields such as this one take a JSON array of strings and keep its order. A missing
         * key leaves null rather than an empty list, so loops over these fields need a null check
         * first.
         */
        private List<String> liunianCareer;
        private String liunianCode;
        private List<String> liunianColor;
        private String liunianConstraint;
        private String liunianConstraintKeyword;
        private List<String> liunianConstraintResolve;
        private List<String> liunianDirection;
        private List<String> liunianEmotion;
        private String liunianEnergyIntro;
        private List<String> liunianEnergytime;
        /**
         * Jackson binds the whole nested object into Fly's own properties. The field is null when
         * the key is absent.
         */
        private Fly liunianFly;
        private String liunianHealthy;
        /**
         * Bound into CfBean in the same way. An absent key leaves null rather than an empty
         * CfBean.
         */
        private CfBean liunianHologram;
        private String liunianIntro;
        private String liunianName;
        private String liunianRelationIntro;
        /**
         * Each array element becomes one LiunianRelationListBean, in the order the JSON gives.
         */
        private List<LiunianRelationListBean> liunianRelationList;
        private List<String> liunianSummary;
        private String liunianTimelineIntro;
        private String liunianWealth;
        private String m;
        private String n;
        private String o;
        private String p;
        private String q;
        private String r;
        private String s;
        private String t;
        private String u;
        private String v;
        private String w;
        private String x;

        public String getA() {
            return a;
        }

        public String getB() {
            return b;
        }

        public String getC() {
            return c;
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

        public String getK() {
            return k;
        }

        public String getL() {
            return l;
        }

        /**
         * Getters such as this one return the stored list itself, so changes a caller makes to it
         * also show in this object.
         */
        public List<String> getLiunianCareer() {
            return liunianCareer;
        }

        public String getLiunianCode() {
            return liunianCode;
        }

        public List<String> getLiunianColor() {
            return liunianColor;
        }

        public String getLiunianConstraint() {
            return liunianConstraint;
        }

        public String getLiunianConstraintKeyword() {
            return liunianConstraintKeyword;
        }

        public List<String> getLiunianConstraintResolve() {
            return liunianConstraintResolve;
        }

        public List<String> getLiunianDirection() {
            return liunianDirection;
        }

        public List<String> getLiunianEmotion() {
            return liunianEmotion;
        }

        public String getLiunianEnergyIntro() {
            return liunianEnergyIntro;
        }

        public List<String> getLiunianEnergytime() {
            return liunianEnergytime;
        }

        public Fly getLiunianFly() {
            return liunianFly;
        }

        public String getLiunianHealthy() {
            return liunianHealthy;
        }

        public CfBean getLiunianHologram() {
            return liunianHologram;
        }

        public String getLiunianIntro() {
            return liunianIntro;
        }

        public String getLiunianName() {
            return liunianName;
        }

        public String getLiunianRelationIntro() {
            return liunianRelationIntro;
        }

        public List<LiunianRelationListBean> getLiunianRelationList() {
            return liunianRelationList;
        }

        public List<String> getLiunianSummary() {
            return liunianSummary;
        }

        public String getLiunianTimelineIntro() {
            return liunianTimelineIntro;
        }

        public String getLiunianWealth() {
            return liunianWealth;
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

        public void setA(String a) {
            this.a = a;
        }

        public void setB(String b) {
            this.b = b;
        }

        public void setC(String c) {
            this.c = c;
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

        public void setK(String k) {
            this.k = k;
        }

        public void setL(String l) {
            this.l = l;
        }

        /**
         * Setters such as this one store the given list reference as it is, with no copy and no
         * null check.
         */
        public void setLiunianCareer(List<String> liunianCareer) {
            this.liunianCareer = liunianCareer;
        }

        public void setLiunianCode(String liunianCode) {
            this.liunianCode = liunianCode;
        }

        public void setLiunianColor(List<String> liunianColor) {
            this.liunianColor = liunianColor;
        }

        public void setLiunianConstraint(String liunianConstraint) {
            this.liunianConstraint = liunianConstraint;
        }

        public void setLiunianConstraintKeyword(String liunianConstraintKeyword) {
            this.liunianConstraintKeyword = liunianConstraintKeyword;
        }

        public void setLiunianConstraintResolve(List<String> liunianConstraintResolve) {
            this.liunianConstraintResolve = liunianConstraintResolve;
        }

        public void setLiunianDirection(List<String> liunianDirection) {
            this.liunianDirection = liunianDirection;
        }

        public void setLiunianEmotion(List<String> liunianEmotion) {
            this.liunianEmotion = liunianEmotion;
        }

        public void setLiunianEnergyIntro(String liunianEnergyIntro) {
            this.liunianEnergyIntro = liunianEnergyIntro;
        }

        public void setLiunianEnergytime(List<String> liunianEnergytime) {
            this.liunianEnergytime = liunianEnergytime;
        }

        public void setLiunianFly(Fly liunianFly) {
            this.liunianFly = liunianFly;
        }

        public void setLiunianHealthy(String liunianHealthy) {
            this.liunianHealthy = liunianHealthy;
        }

        public void setLiunianHologram(CfBean liunianHologram) {
            this.liunianHologram = liunianHologram;
        }

        public void setLiunianIntro(String liunianIntro) {
            this.liunianIntro = liunianIntro;
        }

        public void setLiunianName(String liunianName) {
            this.liunianName = liunianName;
        }

        public void setLiunianRelationIntro(String liunianRelationIntro) {
            this.liunianRelationIntro = liunianRelationIntro;
        }

        public void setLiunianRelationList(List<LiunianRelationListBean> liunianRelationList) {
            this.liunianRelationList = liunianRelationList;
        }

        public void setLiunianSummary(List<String> liunianSummary) {
            this.liunianSummary = liunianSummary;
        }

        public void setLiunianTimelineIntro(String liunianTimelineIntro) {
            this.liunianTimelineIntro = liunianTimelineIntro;
        }

        public void setLiunianWealth(String liunianWealth) {
            this.liunianWealth = liunianWealth;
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
    }

    /**
     * One entry of liunianRelationList: a name string paired with an int rate. For example,
     * {"name":"…","rate":80} gives rate 80.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LiunianRelationListBean implements Serializable {

        private String name;
        /**
         * Because rate is an int, a missing rate key reads as 0, which cannot be told apart from a
         * real rate of 0.
         */
        private int rate;

        public String getName() {
            return name;
        }

        public int getRate() {
            return rate;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }
    }

}
