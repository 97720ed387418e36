/*
 * Holds a record of a drawn card, bound from JSON. It keeps the card's id, path and title as flat
 * fields rather than a nested OhCard, along with the record's own id and three step texts.
 */
package net.syrivik.mima96.domain.ohcard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * id stays null when no card was drawn today.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OhCardRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * cardId belongs to the card and id belongs to the record, so the two are separate values.
     * Both are Integer, so either can be null, and unboxing a null one throws.
     */
    private Integer cardId;
    private String cardPath;
    private String cardTitle;
    private Integer id;
    /**
     * step1 to step3 are three separate strings, not a list. Each is null when its key is absent.
     */
    private String step1;
    private String step2;
    private String step3;

    public Integer getCardId() {
        return cardId;
    }

    public String getCardPath() {
        return cardPath;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public Integer getId() {
        return id;
    }

    public String getStep1() {
        return step1;
    }

    public String getStep2() {
        return step2;
    }

    public String getStep3() {
        return step3;
    }

    public void setCardId(Integer cardId) {
        this.cardId = cardId;
    }

    public void setCardPath(String cardPath) {
        this.cardPath = cardPath;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setStep1(String step1) {
        this.step1 = step1;
    }

    public void setStep2(String step2) {
        this.step2 = step2;
    }

    public void setStep3(String step3) {
        this.step3 = step3;
    }

}
