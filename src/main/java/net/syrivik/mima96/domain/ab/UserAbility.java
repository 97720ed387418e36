/*
 * Holds one person's ability record, bound by Jackson from JSON with unknown keys skipped. The
 * selection flag is the only value the class changes on its own: it becomes true the first time it
 * is read.
 */
package net.syrivik.mima96.domain.ab;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserAbility {
    @JsonProperty("abilityScore")
    private List<Integer> abilityScore;

    @JsonProperty("birthday")
    private String birthday;

    private Boolean isSelected;

    @JsonProperty("name")
    private String name;

    public List<Integer> getAbilityScore() {
        return abilityScore;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * A null flag, whether never set or set to null, is replaced by true and stored. After that,
     * later reads and Jackson's serialization of the isSelected property both see true rather than
     * null.
     */
    public Boolean getIsSelected() {
        if(isSelected == null) isSelected = true;
        return isSelected;
    }

    public String getName() {
        return name;
    }

    public void setAbilityScore(List<Integer> abilityScore) {
        this.abilityScore = abilityScore;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setName(String name) {
        this.name = name;
    }
}
