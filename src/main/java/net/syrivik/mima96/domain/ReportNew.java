/*
 * Models a newer report response: an int code and an hf object carrying the report's content as
 * strings, lists of strings and scores, and a list of personality dimensions. Jackson reads the hf
 * key into the nested HfBean and each element of its personalityDimension array into a
 * PersonalityDimensionBean, all through setters. Each of the three classes skips JSON keys it does
 * not know, and missing keys leave fields null or, for the int fields, 0.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportNew implements Serializable {

    /**
     * Changing this value makes instances written by Java serialization under the old value fail
     * to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Sits beside hf at the top level; an absent code key leaves it at 0.
     */
    private int code;
    /**
     * Null when the response has no hf key, in which case none of the report content below is
     * available.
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
     * Holds the report content; every field maps to the JSON key of the same name, taken from its
     * getter and setter.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class HfBean implements Serializable {

        /**
         * a through x are 24 single-letter string fields, each bound to the JSON key of the same
         * letter; they are set and returned as given, with no check on content.
         */
        private String a;
        private String animalIntro;
        /**
         * animalNameList and animalScoreList are separate lists that no code here keeps in step,
         * so reading them by a shared index needs both to come from the JSON with equal lengths.
         */
        private List<String> animalNameList;
        private List<Integer> animalScoreList;
        private String b;
        private String beself;
        private String blind;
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
        private String lifetopic;
        private String m;
        private String n;
        private String o;
        private List<String> otherside;
        private String p;
        /**
         * Jackson binds each array element to a PersonalityDimensionBean, reading the element type
         * from the generic parameter of the setter.
         */
        private List<PersonalityDimensionBean> personalityDimension;
        private String q;
        private String r;
        private List<String> reason;
        private String s;
        private String superpowerIntro;
        /**
         * superpowerName and superpowerScore form another name and score pair held apart, like the
         * animal lists above.
         */
        private List<String> superpowerName;
        private List<Integer> superpowerScore;
        private List<String> surface;
        private String t;
        private List<String> todo;
        private String u;
        private String unlike;
        private String v;
        private String w;
        private String x;

        public String getA() {
            return a;
        }

        public String getAnimalIntro() {
            return animalIntro;
        }

        public List<String> getAnimalNameList() {
            // Returns the stored list itself, not a copy, so a caller that changes it changes this
            // bean.
            return animalNameList;
        }

        public List<Integer> getAnimalScoreList() {
            return animalScoreList;
        }

        public String getB() {
            return b;
        }

        public String getBeself() {
            return beself;
        }

        public String getBlind() {
            return blind;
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

        public String getLifetopic() {
            return lifetopic;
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

        public List<String> getOtherside() {
            return otherside;
        }

        public String getP() {
            return p;
        }

        public List<PersonalityDimensionBean> getPersonalityDimension() {
            return personalityDimension;
        }

        public String getQ() {
            return q;
        }

        public String getR() {
            return r;
        }

        public List<String> getReason() {
            return reason;
        }

        public String getS() {
            return s;
        }

        public String getSuperpowerIntro() {
            return superpowerIntro;
        }

        public List<String> getSuperpowerName() {
            return superpowerName;
        }

        public List<Integer> getSuperpowerScore() {
            return superpowerScore;
        }

        public List<String> getSurface() {
            return surface;
        }

        public String getT() {
            return t;
        }

        public List<String> getTodo() {
            return todo;
        }

        public String getU() {
            return u;
        }

        public String getUnlike() {
            return unlike;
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

        public void setAnimalIntro(String animalIntro) {
            this.animalIntro = animalIntro;
        }

        public void setAnimalNameList(List<String> animalNameList) {
            // Keeps the list it is given; later changes to that list by the caller show through
            // here.
            this.animalNameList = animalNameList;
        }

        public void setAnimalScoreList(List<Integer> animalScoreList) {
            this.animalScoreList = animalScoreList;
        }

        public void setB(String b) {
            this.b = b;
        }

        public void setBeself(String beself) {
            this.beself = beself;
        }

        public void setBlind(String blind) {
            this.blind = blind;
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

        public void setLifetopic(String lifetopic) {
            this.lifetopic = lifetopic;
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

        public void setOtherside(List<String> otherside) {
            this.otherside = otherside;
        }

        public void setP(String p) {
            this.p = p;
        }

        public void setPersonalityDimension(List<PersonalityDimensionBean> personalityDimension) {
            // Replaces the whole list; Jackson builds the full array first and calls this once
            // when the key is present.
            this.personalityDimension = personalityDimension;
        }

        public void setQ(String q) {
            this.q = q;
        }

        public void setR(String r) {
            this.r = r;
        }

        public void setReason(List<String> reason) {
            this.reason = reason;
        }

        public void setS(String s) {
            this.s = s;
        }

        public void setSuperpowerIntro(String superpowerIntro) {
            this.superpowerIntro = superpowerIntro;
        }

        public void setSuperpowerName(List<String> superpowerName) {
            this.superpowerName = superpowerName;
        }

        public void setSuperpowerScore(List<Integer> superpowerScore) {
            // Accepts a list that may hold null elements if the JSON array has nulls, since the
            // element type is Integer.
            this.superpowerScore = superpowerScore;
        }

        public void setSurface(List<String> surface) {
            this.surface = surface;
        }

        public void setT(String t) {
            this.t = t;
        }

        public void setTodo(List<String> todo) {
            this.todo = todo;
        }

        public void setU(String u) {
            this.u = u;
        }

        public void setUnlike(String unlike) {
            this.unlike = unlike;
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
     * One scored dimension of the personality result, read from each element of the
     * personalityDimension array.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PersonalityDimensionBean implements Serializable {

        /**
         * An absent score reads as 0, and so does a JSON null with Jackson's default settings.
         */
        private int score;
        private String title;
        /**
         * title2 is a second title string bound to the key title2; it is independent of title and
         * may be null while title is set.
         */
        private String title2;

        public int getScore() {
            return score;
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

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitle2(String title2) {
            this.title2 = title2;
        }
    }

}
