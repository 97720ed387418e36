/*
 * Enumerates the content formats TEXT, MARKDOWN, JSON and UNKNOWN, each carrying a code and a name
 * that both equal its constant name.
 */
package app.enums;

/**
 * 内容格式类型
 */
public enum ContentFormat {
    TEXT("TEXT", "TEXT"),
    MARKDOWN("MARKDOWN", "MARKDOWN"),
    JSON("JSON", "JSON"),
    UNKNOWN("UNKNOWN", "UNKNOWN");

    public String code;
    public String name;

    private ContentFormat(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

}
