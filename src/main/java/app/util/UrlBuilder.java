package app.util;

import android.util.Log;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.common.AppConfig;
import app.common.DateUtils;
import net.syrivik.mima96.activity.CrashApplication;

public class UrlBuilder {
    public static String appendAppParams(String url) {
        if (url.indexOf("?") > 0) {
            return (new StringBuilder())
                    .append(url)
                    .append("&token=")
                    .append(AppConfig.accessToken)
                    .append("&APPKEY_VERSION=")
                    .append(CrashApplication.version)
                    .append("&APPKEY_SOURCE=Android")
                    .append("&lang=")
                    .append(AppConfig.LANGUAGE_TAG)
                    .toString();
        } else {
            return (new StringBuilder())
                    .append(url)
                    .append("?token=")
                    .append(AppConfig.accessToken)
                    .append("&APPKEY_VERSION=")
                    .append(CrashApplication.version)
                    .append("&APPKEY_SOURCE=Android")
                    .append("&lang=")
                    .append(AppConfig.LANGUAGE_TAG)
                    .toString();
        }
    }

    public static String appendSignedParams(String url) {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date_str = format.format(date);
        Log.i("TAG", date_str);
        if (url.indexOf("?") > 0) {
            return (new StringBuilder())
                    .append(url)
                    .append("&APPKEY=YOUR_APP_KEY")
                    .append("&APPKEY_SECRET=YOUR_APP_SECRET")
                    .append("&RequestDate=")
                    .append(date_str)
                    .append("&APPKEY_USERID=")
                    .append(CrashApplication.getInstance().getUid())
                    .append("&APPKEY_PAID=")
                    .append(getPaidFlag())
                    .append("&APPKEY_VERSION=")
                    .append(CrashApplication.version)
                    .append("&APPKEY_SOURCE=android")
                    .append("&EncryptKey=")
                    .append(Md5Utils.md5((new StringBuilder()).append("YOUR_APP_KEY")
                            .append("YOUR_APP_SECRET")
                            .append(date_str).toString())).append("&lang=")
                    .append(CrashApplication.language).toString();
        } else {
            return (new StringBuilder()).append(url).append("?APPKEY=YOUR_APP_KEY")
                    .append("&APPKEY_SECRET=YOUR_APP_SECRET")
                    .append("&RequestDate=")
                    .append(date_str)
                    .append("&APPKEY_USERID=")
                    .append(CrashApplication.getInstance().getUid())
                    .append("&APPKEY_PAID=")
                    .append(getPaidFlag())
                    .append("&APPKEY_VERSION=")
                    .append(CrashApplication.version)
                    .append("&APPKEY_SOURCE=android")
                    .append("&EncryptKey=")
                    .append(Md5Utils.md5((new StringBuilder()).append("YOUR_APP_KEY")
                            .append("YOUR_APP_SECRET")
                            .append(date_str).toString())).append("&lang=")
                    .append(CrashApplication.language).toString();
        }
    }


    public static String buildSignedUrl(String url, boolean userOriginTime) {
        if (userOriginTime) {
            return appendSignedParams(url);
        } else {
            String date_str = DateUtils.todayDate();
            if (url.indexOf("?") > 0) {
                return (new StringBuilder()).append(url).append("&APPKEY=YOUR_APP_KEY")
                        .append("&APPKEY_SECRET=YOUR_APP_SECRET")
                        .append("&RequestDate=")
                        .append(date_str)
                        .append("&APPKEY_USERID=")
                        .append(CrashApplication.getInstance().getUid())
                        .append("&APPKEY_PAID=")
                        .append(getPaidFlag())
                        .append("&APPKEY_VERSION=")
                        .append(CrashApplication.version)
                        .append("&APPKEY_SOURCE=android")
                        .append("&EncryptKey=")
                        .append(Md5Utils.md5((new StringBuilder()).append("YOUR_APP_KEY")
                                .append("YOUR_APP_SECRET")
                                .append(date_str).toString()))
                        .append("&lang=")
                        .append(CrashApplication.language).toString();
            } else {
                return (new StringBuilder()).append(url).append("?APPKEY=YOUR_APP_KEY")
                        .append("&APPKEY_SECRET=YOUR_APP_SECRET")
                        .append("&RequestDate=")
                        .append(date_str)
                        .append("&APPKEY_USERID=")
                        .append(CrashApplication.getInstance().getUid())
                        .append("&APPKEY_PAID=")
                        .append(getPaidFlag())
                        .append("&APPKEY_VERSION=")
                        .append(CrashApplication.version)
                        .append("&APPKEY_SOURCE=android")
                        .append("&EncryptKey=")
                        .append(Md5Utils.md5((new StringBuilder()).append("YOUR_APP_KEY")
                                .append("YOUR_APP_SECRET")
                                .append(date_str).toString())).append("&lang=")
                        .append(CrashApplication.language).toString();
            }
        }
    }

    public static String getPaidFlag() {
        return CrashApplication.isPaidMember() ? "1" : "0";
    }


    public static String appendSignedParamsEncoded(String url) {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date_str = format.format(date);
        Log.i("TAG", date_str);
        if (url.indexOf("?") > 0) {
            return (new StringBuilder())
                    .append(url)
                    .append("&appID=YOUR_APP_KEY")
                    .append("&requestDate=")
                    .append(URLEncoder.encode(date_str))
                    .append("&uid=")
                    .append(CrashApplication.getInstance().getUid())
                    .append("&appVersion=")
                    .append(CrashApplication.version)
                    .append("&encryptKey=")
                    .append(Md5Utils.md5((new StringBuilder()).append("YOUR_APP_KEY")
                            .append("YOUR_APP_SECRET")
                            .append(date_str).toString())).append("&lang=")
                    .append(CrashApplication.language).toString();
        } else {
            return (new StringBuilder()).append(url).append("?appID=YOUR_APP_KEY")
                    .append("&requestDate=")
                    .append(URLEncoder.encode(date_str))
                    .append("&uid=")
                    .append(CrashApplication.getInstance().getUid())
                    .append("&appVersion=")
                    .append(CrashApplication.version)
                    .append("&encryptKey=")
                    .append(Md5Utils.md5((new StringBuilder()).append("YOUR_APP_KEY")
                            .append("YOUR_APP_SECRET")
                            .append(date_str).toString())).append("&lang=")
                    .append(CrashApplication.language).toString();
        }
    }


}
