/*
 * Carries a trimmed score entry with the same finishedAt, learningScore, title and type fields
 * found on the course record. All four are nullable and copied through plain getters and setters,
 * and unknown JSON keys are ignored on read.
 */
package net.syrivik.mima96.domain.dxs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DxsScore implements Serializable {
    private String finishedAt;
    /**
     * Kept as received; no range or null check is applied.
     */
    private Integer learningScore;
    private String title;
    private String type;

    public String getFinishedAt() {
        return finishedAt;
    }

    public Integer getLearningScore() {
        return learningScore;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setFinishedAt(String finishedAt) {
        this.finishedAt = finishedAt;
    }

    public void setLearningScore(Integer learningScore) {
        this.learningScore = learningScore;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
