/*
 * Holds one report read from JSON, mixing plain strings, string lists and nested bean objects,
 * with unknown keys ignored. It adds no derived values; its one piece of logic is clone, which
 * lets a caller take a copy before editing a report. Field names keep the snake_case of the JSON.
 * Because Jackson derives property names from the accessors, setters such as setNineyear_cf map
 * the key "nineyear_cf" directly.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 查询报告bean
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CountReport implements Serializable, Cloneable {

    private String birthday;
    private CfBean cf;
    private String code;
    private String code_bgimg;
    private String code_title;
    private List<FamousPerson> famousPersonList;
    private FamousPersonListBean famous_person_list;
    /**
     * Each List field is null, not empty, when its key is missing, so callers must check it before
     * iterating.
     */
    private List<String> inbornNumber;
    private String intro;
    private String introduce;
    private String keyword;
    private List<String> lackNumber;
    private List<String> nb;
    private String nineyear;
    /**
     * This is a primitive int, so an absent nineyear_age reads as 0.
     */
    private int nineyear_age;
    private NineYearCfBean nineyear_cf;
    private String nineyear_keyword;
    private String nineyear_number;
    private String numberText;
    private String numberThreeText;
    private List<String> pb;
    private List<String> unionmima;
    private String yearly_horoscope;

    /**
     * Object.clone makes a shallow copy. The strings are immutable, but every List and nested bean
     * is shared, so adding to the clone's pb list or editing its cf object also changes the
     * original. Replace such fields on the copy rather than mutating them.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getBirthday() {
        return birthday;
    }

    public CfBean getCf() {
        return cf;
    }

    public String getCode() {
        return code;
    }

    public String getCode_bgimg() {
        return code_bgimg;
    }

    public String getCode_title() {
        return code_title;
    }

    /**
     * Returns the nested bean read from the "famous_person_list" key, or null when that key is
     * absent.
     */
    public FamousPersonListBean getFamous_person_list() {
        return famous_person_list;
    }

    public List<String> getInbornNumber() {
        return inbornNumber;
    }

    public String getIntro() {
        return intro;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getKeyword() {
        return keyword;
    }

    public List<String> getLackNumber() {
        return lackNumber;
    }

    public List<String> getNb() {
        return nb;
    }

    public String getNineyear() {
        return nineyear;
    }

    public int getNineyear_age() {
        return nineyear_age;
    }

    public NineYearCfBean getNineyear_cf() {
        return nineyear_cf;
    }

    public String getNineyear_keyword() {
        return nineyear_keyword;
    }

    public String getNineyear_number() {
        return nineyear_number;
    }

    public String getNumberText() {
        return numberText;
    }

    public String getNumberThreeText() {
        return numberThreeText;
    }

    public List<String> getPb() {
        return pb;
    }

    public List<String> getUnionmima() {
        return unionmima;
    }

    public String getYearly_horoscope() {
        return yearly_horoscope;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCf(CfBean cf) {
        this.cf = cf;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCode_bgimg(String code_bgimg) {
        this.code_bgimg = code_bgimg;
    }

    public void setCode_title(String code_title) {
        this.code_title = code_title;
    }

    public void setFamous_person_list(FamousPersonListBean famous_person_list) {
        this.famous_person_list = famous_person_list;
    }

    public void setInbornNumber(List<String> inbornNumber) {
        this.inbornNumber = inbornNumber;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLackNumber(List<String> lackNumber) {
        this.lackNumber = lackNumber;
    }

    public void setNb(List<String> nb) {
        this.nb = nb;
    }

    public void setNineyear(String nineyear) {
        this.nineyear = nineyear;
    }

    public void setNineyear_age(int nineyear_age) {
        this.nineyear_age = nineyear_age;
    }

    public void setNineyear_cf(NineYearCfBean nineyear_cf) {
        this.nineyear_cf = nineyear_cf;
    }

    public void setNineyear_keyword(String nineyear_keyword) {
        this.nineyear_keyword = nineyear_keyword;
    }

    public void setNineyear_number(String nineyear_number) {
        this.nineyear_number = nineyear_number;
    }

    public void setNumberText(String numberText) {
        this.numberText = numberText;
    }

    public void setNumberThreeText(String numberThreeText) {
        this.numberThreeText = numberThreeText;
    }

    public void setPb(List<String> pb) {
        this.pb = pb;
    }

    public void setUnionmima(List<String> unionmima) {
        this.unionmima = unionmima;
    }

    public void setYearly_horoscope(String yearly_horoscope) {
        this.yearly_horoscope = yearly_horoscope;
    }

}
