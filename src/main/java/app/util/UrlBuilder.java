/*
 * Builds request URLs by appending query parameters. appendAppParams adds a token, version, source
 * and language. The signed builders add an app key, a request date, a user id, version and
 * language, plus an MD5 EncryptKey over key, secret and that same date string; most also add a
 * paid flag and a source. Each builder continues the query with '&' when '?' appears after the
 * first character, and otherwise starts it with '?'. backendUrl separately redirects absolute http
 * and https URLs to a host taken from the mima96.backend system property; FileDownloadTask and
 * ImageLoader send their URLs through it.
 */
package app.util;

import android.util.Log;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.common.AppConfig;
import app.common.DateUtils;
import net.syrivik.mima96.activity.CrashApplication;

public class UrlBuilder {
    /**
     * Values are appended without URL encoding, e.g. list?page=2 becomes
     * list?page=2&token=...&APPKEY_VERSION=...&APPKEY_SOURCE=Android&lang=....
     */
    public static String appendAppParams(String url) {
        // indexOf > 0 means a '?' found at index 0 does not count, so such a URL gets a second
        // '?'.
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
        // The date is formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone, and is
        // appended to the query without encoding.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date_str = format.format(date);
        Log.i("TAG", date_str);
        if (url.indexOf("?") > 0) {
            // One date_str feeds both RequestDate and the MD5 input, so the hash always matches
            // the date that is sent; only the separator differs between the two branches.
            return (new StringBuilder())
                    .append(url)
                    .append("&APPKEY=YOUR_APP_KEY")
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


    /**
     * With userOriginTime true this is exactly appendSignedParams, using the current time;
     * otherwise the date comes from DateUtils.todayDate().
     */
    public static String buildSignedUrl(String url, boolean userOriginTime) {
        if (userOriginTime) {
            return appendSignedParams(url);
        } else {
            // This string takes the place of the timestamp both in RequestDate and in the
            // EncryptKey hash, so the two still agree.
            String date_str = DateUtils.todayDate();
            if (url.indexOf("?") > 0) {
                return (new StringBuilder()).append(url).append("&APPKEY=YOUR_APP_KEY")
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

    /**
     * With the system property mima96.backend set (e.g. http://127.0.0.1:8765), https://host/path
     * and http://host/path become backend/host/path, so every call goes to the backend stand-in
     * (stubs/backend); without it the url is returned unchanged.
     */
    public static String backendUrl(String url) {
        // Without this property, or with an empty one or a null url, the URL is returned
        // unchanged.
        String backend = System.getProperty("mima96.backend");
        if (backend == null || backend.length() == 0 || url == null) {
            return url;
        }
        if (backend.endsWith("/")) {
            backend = backend.substring(0, backend.length() - 1);
        }
        // URLs already under the backend are returned as they are, so calling this twice changes
        // nothing more.
        if (url.startsWith(backend + "/")) {
            return url;
        }
        if (url.startsWith("https://")) {
            return backend + "/" + url.substring("https://".length());
        }
        if (url.startsWith("http://")) {
            return backend + "/" + url.substring("http://".length());
        }
        // Relative URLs and other schemes pass through unchanged.
        return url;
    }

    public static String getPaidFlag() {
        // Gives "1" for a paid member and "0" otherwise, appended as APPKEY_PAID.
        return CrashApplication.isPaidMember() ? "1" : "0";
    }


    /**
     * Uses camelCase names (appID, requestDate, uid, appVersion, encryptKey) and adds no paid flag
     * or source. Only requestDate is URL-encoded, so its space becomes '+', while the MD5 input
     * still uses the unencoded date.
     */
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
