/*
 * Lists the supported currencies, each pairing a three-letter currency code with a Chinese display
 * name.
 */
package app.enums;

/**
 * 币种类型
 */
public enum CurrencyType {

    CNY("CNY", "人民币"),
    TWD("TWD", "新台币"),
    SGD("SGD", "新加坡元"),
    USD("USD", "美元"),
    EUR("EUR", "欧元"),
    GBP("GBP", "英镑"),
    DEM("DEM", "德国马克"),
    HKD("HKD", "港币"),
    MYR("MYR", "林吉特"),
    JPY("JPY", "日元"),
    ;

    public String code;

    public String name;

    private CurrencyType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the display name rather than the constant name, so printing CNY yields its Chinese
     * label instead of "CNY".
     */
    @Override
    public String toString() {
        return name;
    }
}
