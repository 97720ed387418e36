/*
 * Builds two locale-dependent locations: the upload address for hologram code images and the asset
 * path of an intro HTML page. Both methods test the LocaleUtils code by substring in the same
 * order, TW/tw, then US/en, then ja/jp, and the first match wins.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import app.common.AppConfig;

public class HologramUrls {

  /**
   * 获取防伪码图片上传地址
   */
  public static String getHologramUrl(Context context) {
    String language = LocaleUtils.getLocaleCode(context);
    String url;
    if (language.contains("TW") || language.contains("tw")) {
      url = AppConfig.HOLOGRAM_UPLOAD_URL + "tw";
    } else if (language.contains("US") || language.contains("en")) {
      url = AppConfig.HOLOGRAM_UPLOAD_URL + "en";
    } else if (language.contains("ja") || language.contains("jp")) {
      url = AppConfig.HOLOGRAM_UPLOAD_URL + "ja";
    } else {
      // An unmatched locale gets a fixed address instead of a suffix on
      // AppConfig.HOLOGRAM_UPLOAD_URL.
      url = "https://oss.app-service.example/upload/hologram";
    }
    return url;
  }

  /**
   * 获取引导页所在路径
   */
  public static String getIntroPagePath(Context context, Integer scanType) {
    String language = LocaleUtils.getLocaleCode(context);
    Log.i("cp.local", String.valueOf(language));
    String url = "file:///android_asset/cp/";
    if (language.contains("TW") || language.contains("tw")) {
      url = url + "cp_tw";
    } else if (language.contains("US") || language.contains("en")) {
      url = url + "cp_en";
    } else if (language.contains("ja") || language.contains("jp")) {
      url = url + "cp_ja";
    } else {
      url = url + "cp_cn";
    }
    // For example, zh_TW with scanType 2 gives cp_tw/2.html under the cp assets folder. A null
    // scanType is concatenated as the text null.
    url = url + "/" + scanType + ".html";
    Log.i("cp.intropath", url);
    return url;
  }
}
