/*
 * Pairs each agreement category with a stored code and a display label; fromValue maps a code back
 * to its constant, and toString gives the code, not the label.
 */
package enums;

public enum AgreementType {

    SSED("SSED", "天赋优势心理学·个人成长篇"),
    SSJD("SSJD", "天赋优势心理学·家庭教育篇"),
    SSSD("SSSD", "天赋优势心理学·愿景领导篇"),
    OHCARD("OHCARD", "OH卡心理执行师"),
    
    NLSP("NLSP", "沙盘游戏咨询师"),
    XDLSP("XDLSP", "心动力.沙盘"),
    QXSZ("QXSZ", "全息·数字统筹学"),
    QXXX("QXXX", "全息·社会关系学"),
    QXQS("QXQS", "全息企商"),
    
    
    OTHER("OTHER", "其他");


    public String value;
    public String label;

    AgreementType(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public static AgreementType[] all(){
        return  new AgreementType[] { SSED,SSJD,SSSD, OHCARD,  NLSP,XDLSP,QXSZ,QXXX,QXQS,OTHER};
    }

    /**
     * Matches case-insensitively in declaration order, so "ssjd" yields SSJD; null or an unknown
     * code falls through to null rather than OTHER.
     */
    public static AgreementType fromValue(String value){
        for ( AgreementType agreementType : values()  ){
            if( agreementType.getValue().equalsIgnoreCase( value ) ) return agreementType;
        }
        return null;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return value;
    }
}
