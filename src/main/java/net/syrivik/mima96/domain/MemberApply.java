/*
 * Carries one grade application, with audit status and applicant details in public fields, and
 * turns coded values into display text. getGradeName rebuilds a code-to-name map, splits the
 * comma-separated grades into a list, then walks the map through getView and appends the name of
 * each code the list contains. The map, list and gradeName are instance fields reused across
 * calls, so getGradeName clears and resets them before each run.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberApply implements Serializable {
    public Integer auditStatus;//审核状态 0-待审核 1-通过 2-不通过
    public Integer city;//所在市ID
    public String createdAt;//申请时间
    public String grade;
    public String grades;//申请封号
    public String idcard;//身份证号
    public Integer memberId;//会员ID
    public String name;//申请人姓名
    public Integer number;
    public Integer phase;//所在期
    public Integer province;//所在省ID
    Map<String, String> map = new HashMap<String, String>();
    ArrayList<String> list = new ArrayList<String>();
    String gradeName = "";
    /**
     * Walks the map rather than the list, so names follow HashMap iteration order, not the order
     * in grades, and unknown codes are skipped. The separator depends on the list size, not on how
     * many codes matched, so with two or more list entries every name ends in ",". Each entry is
     * also printed to standard output.
     */
    private void getView(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            System.out.println("key= " + entry.getKey() + " and value= " + entry.getValue());
            if (list.contains(entry.getKey())){
                if (list.size()==1){
                    gradeName += entry.getValue();
                }else if (list.size()>1){
                    gradeName+=entry.getValue()+",";
                }
            }
        }
    }
    /**
     * Only 0, 1 and 2 map to labels; null and any other value give "".
     */
    public String auditStatusName() {
        if (auditStatus != null) {
            if (auditStatus == 0)
                return "待审核";
            else if (auditStatus == 1)
                return "审核通过";
            else if (auditStatus == 2)
                return "审核未通过";

        }
        return "";
    }

    @JsonIgnore
    public String getGradeName() {
        list.clear();
        gradeName = "";
        map.put("200001", "族人");
        map.put("200002", "护法");
        map.put("200003", "长老");
        map.put("200004", "疗愈师");
        map.put("200005", "传承师");
        map.put("200006", "精灵");
        map.put("200007", "和谐大使");
        map.put("200008", "宣扬大使");
        //判断是否逗号分割
        if (StringUtils.isNotBlank(grades)) {
            // split drops a trailing empty part, so "200002," yields a single entry and its name
            // is appended without a comma.
            if (grades.contains(",")) {
                String[] strings = grades.split(",");
                for (int i = 0; i < strings.length; i++) {
                    list.add(strings[i]);
                }
            } else {
                list.add(grades);
            }
        }
        /* 获取封号value */
        getView(map);
        return gradeName;
    }

    public String getGrades() {
        return grades;
    }

    public void setGrades(String grades) {
        this.grades = grades;
    }

}
