/*
 * Records one link between a user's answer and a chosen option, tagged with the survey and
 * question it belongs to; it is a plain serializable holder read from JSON with unknown keys
 * ignored.
 */
package net.syrivik.mima96.domain.wj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * <p>Description: 答案 选项之间的关系表 </p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WjAnswerOptionRelation implements Serializable {
    /**
     * All IDs are boxed Integers with no defaults, so any of them may be null when the input omits
     * the key; nothing here checks that surveyId, questionId and optionId refer to the same
     * survey.
     */
    private Integer id;
    private Integer surveyId;
    private Integer userId;
    private Integer questionId;
    private Integer answerId;
    private Integer optionId;
    /**
     * Stored separately from optionId, so the text is available without looking up the option
     * record.
     */
    private String optionContent;

    /**
     * 返回答案信息表ID
     */
    public Integer getAnswerId() {
        return answerId;
    }

    public Integer getId() {
        return id;
    }

    public String getOptionContent() {
        return optionContent;
    }

    /**
     * 返回选项信息表id
     */
    public Integer getOptionId() {
        return optionId;
    }

    /**
     * 返回问题id
     */
    public Integer getQuestionId() {
        return questionId;
    }

    /**
     * 返回问卷id
     */
    public Integer getSurveyId() {
        return surveyId;
    }

    /**
     * 返回用户id
     */
    public Integer getUserId() {
        return userId;
    }

    public void setAnswerId(Integer answerId) {
        this.answerId = answerId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOptionContent(String optionContent) {
        this.optionContent = optionContent;
    }

    public void setOptionId(Integer optionId) {
        this.optionId = optionId;
    }

    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }

    public void setSurveyId(Integer surveyId) {
        this.surveyId = surveyId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
