/*
 * Lists the app's content modules, each pairing a lowercase code with a Chinese label.
 */
package app.enums;

/**
 * 模块类型
 */
public enum ModuleType {
    MZY("mzy", "密之语"),
    TOPIC("topic", "话题"),
    WISH("wish", "生日祝福"),
    FM("fm", "AT之声"),
    MRYS("mrys", "每日运势"),
    LIUNIAN("liunian", "流年"),
    REPORT("report", "测评报告"),
    OHCARD("ohcard", "每日OH卡"),
    NEWS("news", "文章"),
    VIDEO("video", "视频"),
    VIP("vip", "VIP"),
    ASKBIRTHDAY("askbirthday", "问生日"),
    ADDRESSINVITE("addressinvite", "族谱好友邀请");

    public String code;
    /**
     * Called label here, unlike the name field in the other enums; getLabel reads it, while the
     * enum's own name() still returns the constant name.
     */
    public String label;

    private ModuleType(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

}
