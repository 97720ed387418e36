/*
 * A plain data holder filled by Jackson. Each private field is reached only through its public
 * getter and setter, and the accessor names fix the JSON keys: setThreeCharacterPrimer reads
 * "threeCharacterPrimer" and setA reads "a". Unknown keys are skipped. Every field is a String
 * with no default, so any absent key leaves its field null. The class has no logic and shares no
 * state with other types; Serializable lets it be written with Java serialization.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The "cf" block of a code report: the keyword of each position a to x and the personality texts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CfBean implements Serializable {

    /**
     * Fixed at 1 so serialized copies stay readable when fields are added; changing a field's type
     * still breaks them.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Fields follow alphabetical order of their keys, so the descriptive texts sit among the
     * single-letter entries.
     */
    private String a;
    /**
     * The key is "advantageDesc". Its pair below keeps a capital A in "disAdvantageDesc", and a
     * JSON key spelled "disadvantageDesc" would be skipped as unknown.
     */
    private String advantageDesc;
    private String b;
    private String c;
    private String d;
    private String disAdvantageDesc;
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
    private String negativeDesc;
    private String o;
    private String p;
    private String personalityDesc;
    private String positiveDesc;
    private String q;
    private String r;
    private String s;
    private String t;
    /**
     * The key is "threeCharacterPrimer", matched case by case through the setter name.
     */
    private String threeCharacterPrimer;
    private String tryingToChangeDesc;
    private String u;
    private String v;
    private String w;
    private String x;

    /**
     * Renaming any accessor changes or drops the JSON key it binds, because the fields are private
     * and Jackson finds the properties through these public methods.
     */
    public String getA() {
        return a;
    }

    public String getAdvantageDesc() {
        return advantageDesc;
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

    public String getDisAdvantageDesc() {
        return disAdvantageDesc;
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

    public String getNegativeDesc() {
        return negativeDesc;
    }

    public String getO() {
        return o;
    }

    public String getP() {
        return p;
    }

    public String getPersonalityDesc() {
        return personalityDesc;
    }

    public String getPositiveDesc() {
        return positiveDesc;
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

    public String getThreeCharacterPrimer() {
        return threeCharacterPrimer;
    }

    public String getTryingToChangeDesc() {
        return tryingToChangeDesc;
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
     * Jackson calls each setter for its matching key; an explicit JSON null sets the field to null
     * just as an absent key leaves it.
     */
    public void setA(String a) {
        this.a = a;
    }

    public void setAdvantageDesc(String advantageDesc) {
        this.advantageDesc = advantageDesc;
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

    public void setDisAdvantageDesc(String disAdvantageDesc) {
        this.disAdvantageDesc = disAdvantageDesc;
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

    public void setNegativeDesc(String negativeDesc) {
        this.negativeDesc = negativeDesc;
    }

    public void setO(String o) {
        this.o = o;
    }

    public void setP(String p) {
        this.p = p;
    }

    public void setPersonalityDesc(String personalityDesc) {
        this.personalityDesc = personalityDesc;
    }

    public void setPositiveDesc(String positiveDesc) {
        this.positiveDesc = positiveDesc;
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

    public void setThreeCharacterPrimer(String threeCharacterPrimer) {
        this.threeCharacterPrimer = threeCharacterPrimer;
    }

    public void setTryingToChangeDesc(String tryingToChangeDesc) {
        this.tryingToChangeDesc = tryingToChangeDesc;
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
