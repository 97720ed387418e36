/*
 * Wraps an animal report as read from JSON: an int code beside an hf object whose lists and texts
 * describe ability and study results. Jackson builds the nested HfBean from the hf key through its
 * setters, and both levels skip unknown keys, so extra fields in the response do not break the
 * read.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * code is the animal, 1-based.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportAnimal implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An absent code key leaves this at 0, so a 0 here cannot be told apart from a zero that was
     * actually sent.
     */
    private int code;
    /**
     * Null when the JSON lacks hf, so readers check it before calling its getters.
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class HfBean implements Serializable {

        private String abilityIntro;
        /**
         * abilityName and abilityScore arrive as two separate lists; neither setter checks the
         * other, so any pairing by index relies on the JSON giving them in matching order and
         * length.
         */
        private List<String> abilityName;
        private List<Integer> abilityScore;
        private String abilityTitle;
        private String animalKeyword;
        private List<String> studyName;
        private List<Integer> studyScore;

        public String getAbilityIntro() {
            return abilityIntro;
        }

        public List<String> getAbilityName() {
            return abilityName;
        }

        public List<Integer> getAbilityScore() {
            return abilityScore;
        }

        public String getAbilityTitle() {
            return abilityTitle;
        }

        public String getAnimalKeyword() {
            return animalKeyword;
        }

        public List<String> getStudyName() {
            return studyName;
        }

        public List<Integer> getStudyScore() {
            return studyScore;
        }

        public void setAbilityIntro(String abilityIntro) {
            this.abilityIntro = abilityIntro;
        }

        public void setAbilityName(List<String> abilityName) {
            this.abilityName = abilityName;
        }

        public void setAbilityScore(List<Integer> abilityScore) {
            this.abilityScore = abilityScore;
        }

        public void setAbilityTitle(String abilityTitle) {
            this.abilityTitle = abilityTitle;
        }

        public void setAnimalKeyword(String animalKeyword) {
            this.animalKeyword = animalKeyword;
        }

        public void setStudyName(List<String> studyName) {
            this.studyName = studyName;
        }

        public void setStudyScore(List<Integer> studyScore) {
            this.studyScore = studyScore;
        }
    }

}
