/*
 * Describes one selectable option of a survey question, with its display name and sort position,
 * read from JSON with unknown keys ignored; WjQuestionInfo keeps a list of these and WjMsg can
 * point to one.
 */
package net.syrivik.mima96.domain.wj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WjOptionInfo implements Serializable {
    private Integer id;
    private Integer questionId;
    private Integer surveyId;
    private String optionName;
    /**
     * Held on the option itself, so it can be read without the parent WjQuestionInfo; nothing here
     * keeps the two in step.
     */
    private String questionType;
    /**
     * Boxed and never defaulted, so sorting options by this field must handle null values.
     */
    private Integer optionSort;

    public Integer getId() {
        return id;
    }

    public String getOptionName() {
        return optionName;
    }

    public Integer getOptionSort() {
        return optionSort;
    }

    public Integer getQuestionId() {
        return questionId;
    }

    public String getQuestionType() {
        return questionType;
    }

    /**
     * 返回当前选项所属问题的问卷 id
     */
    public Integer getSurveyId() {
        return surveyId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public void setOptionSort(Integer optionSort) {
        this.optionSort = optionSort;
    }

    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setSurveyId(Integer surveyId) {
        this.surveyId = surveyId;
    }
}
