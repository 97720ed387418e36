/*
 * Lists the login methods, each pairing a lowercase code with a Chinese description; the code is
 * the constant name in lowercase, so WEIXIN has code "weixin".
 */
package app.enums;

/**
 * 登录方式类型
 */
public enum LoginType {
    WEIXIN("weixin", "微信授权登录"),
    ACCOUNT("account", "账号登录"),
    FACEBOOK("facebook", "Facebook授权登录"),
    LINE("line", "Line授权登录")
    ;

    public String code;
    public String name;

    private LoginType(String code, String name) {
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
