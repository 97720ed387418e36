/*
 * Holds one survey question with its text, image, sort position and flags, plus the list of
 * WjOptionInfo choices and the WjAnswerOptionRelation records for it; it is serializable and read
 * from JSON with unknown keys ignored.
 */
package net.syrivik.mima96.domain.wj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 问题信息 </p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WjQuestionInfo implements Serializable {
    private Integer id;
    private Integer surveyId;
    private String questionType;
    private String questionDescription;
    private String questionImg;
    private String questionName;
    /**
     * Null when unset, so callers checking whether a question must be answered need to treat null
     * explicitly.
     */
    private Boolean requiredFlag;
    private Integer questionSort;
    private Boolean isDelete;
    /**
     * Both lists start empty rather than null, so callers can iterate them for a question with no
     * options or answers; a setter given null undoes that.
     */
    private List<WjOptionInfo> optionInfoList = new ArrayList<>();
    private List<WjAnswerOptionRelation> answerInfoList = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so adding or removing entries through it changes this
     * question.
     */
    public List<WjAnswerOptionRelation> getAnswerInfoList() {
        return answerInfoList;
    }

    /**
     * Boxed and null when unset; the accessor names drop the is prefix of the field.
     */
    public Boolean getDelete() {
        return isDelete;
    }

    public Integer getId() {
        return id;
    }

    public List<WjOptionInfo> getOptionInfoList() {
        return optionInfoList;
    }

    public String getQuestionDescription() {
        return questionDescription;
    }

    public String getQuestionImg() {
        return questionImg;
    }

    public String getQuestionName() {
        return questionName;
    }

    public Integer getQuestionSort() {
        return questionSort;
    }

    public String getQuestionType() {
        return questionType;
    }

    public Boolean getRequiredFlag() {
        return requiredFlag;
    }

    public Integer getSurveyId() {
        return surveyId;
    }

    /**
     * Stores the caller's list reference as is, so later changes the caller makes to that list
     * show up here.
     */
    public void setAnswerInfoList(List<WjAnswerOptionRelation> answerInfoList) {
        this.answerInfoList = answerInfoList;
    }

    public void setDelete(Boolean delete) {
        isDelete = delete;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOptionInfoList(List<WjOptionInfo> optionInfoList) {
        this.optionInfoList = optionInfoList;
    }

    public void setQuestionDescription(String questionDescription) {
        this.questionDescription = questionDescription;
    }

    public void setQuestionImg(String questionImg) {
        this.questionImg = questionImg;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public void setQuestionSort(Integer questionSort) {
        this.questionSort = questionSort;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setRequiredFlag(Boolean requiredFlag) {
        this.requiredFlag = requiredFlag;
    }

    public void setSurveyId(Integer surveyId) {
        this.surveyId = surveyId;
    }
}
