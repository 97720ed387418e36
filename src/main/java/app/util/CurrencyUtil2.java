/*
 * Maps the device locale, or a currency code, to a currency code or a display symbol taken from
 * string resources. Locale matching is exact on the code from LocaleUtils.getLocaleCode: zh_TW,
 * ja_JP and en_US get TWD, JPY and USD and their symbols. Any other locale falls back to CNY and
 * the default currency_symbol resource. getRegion reads a stored preference instead of the locale.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import app.enums.CurrencyType;
import net.syrivik.mima96.R;

/**
 * 外文版获取货币币种及符号
 */
public class CurrencyUtil2 {
  public static String getCurrencyCode(Context context) {
    String language = LocaleUtils.getLocaleCode(context);
    Log.i("CurrencyUtil.language", String.valueOf(language));
    // Only the three exact codes below switch away from CNY, so en_GB or zh_CN, for example, stay
    // on CNY.
    String currency = "CNY";
    if (language.equals("zh_TW")) {
      // 台湾-新台币
      currency = "TWD";
    } else if (language.equals("ja_JP")) {
      // 日元
      currency = "JPY";
    } else if (language.equals("en_US")) {
      // 美国-美元
      currency = "USD";
    }
    Log.i("CurrencyUtil.currency", currency);
    return currency;
  }

  public static String getCurrencySymbol(Context context) {
    String language = LocaleUtils.getLocaleCode(context);
    String currency_symbol = context.getString(R.string.currency_symbol);
    if (language.equals("zh_TW")) {
      // 台湾-新台币
      currency_symbol = context.getString(R.string.currency_symbol_tw);
    } else if (language.equals("ja_JP")) {
      // 日元
      currency_symbol = context.getString(R.string.currency_symbol_jp);
    } else if (language.equals("en_US")) {
      // 美国-美元
      currency_symbol = context.getString(R.string.currency_symbol_us);
    }
    return currency_symbol;
  }

  /**
   * The region code the server last reported (RegionUtil.saveRegion), "" before it has.
   */
  public static String getRegion(Context context) {
    return new PrefsManager(context, "region").getString("value");
  }

  /**
   * 根据货币代码得到货币符号
   */
  public static String getCurrencySymbolFor(Context context, String code) {
    // CNY and any code not matched below, including null, get this default symbol. A null code
    // cannot throw here because code is always the argument of equals.
    String currency_symbol = context.getString(R.string.currency_symbol);

    if (CurrencyType.TWD.getCode().equals(code)) {
      currency_symbol = context.getString(R.string.currency_symbol_tw);
    } else if (CurrencyType.JPY.getCode().equals(code)) {
      currency_symbol = context.getString(R.string.currency_symbol_jp);
    } else if (CurrencyType.USD.getCode().equals(code)) {
      // 美国-美元
      currency_symbol = context.getString(R.string.currency_symbol_us);
    } else if (CurrencyType.CNY.getCode().equals(code)) {
      // CNY-人民币
      currency_symbol = context.getString(R.string.currency_symbol);
    }

    return currency_symbol;
  }
}
