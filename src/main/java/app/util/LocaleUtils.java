/*
 * Maps saved language codes "0" to "3" (Simplified Chinese, Traditional Chinese, English,
 * Japanese) to Locale objects and pushes the chosen locale into the app's Resources configuration.
 * The code is stored through a PrefsManager built with "locale", under key "value":
 * changeAppLanguage writes it, and applySavedLanguage, getSavedLocale and applySavedLocale read it
 * back. Before calling updateConfiguration, the update path asks needsLocaleUpdate, which compares
 * against getCurrentLocale. A language change then restarts the launcher activity, while
 * applyLocale recreates the given activity. getSystemLanguageCode and getLanguageTag read the JVM
 * default locale instead of the saved code.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.MainActivityV9;

import org.apache.commons.lang.StringUtils;

import androidx.core.app.ActivityCompat;

public class LocaleUtils {


    /**
     * Reads the saved code and switches the resources to its locale. A code outside "0" to "3"
     * leaves newLocale at the configuration's current locale, so normally nothing is changed.
     */
    public static void applySavedLanguage(final Context context) {
        Log.i("changeLanguage_1", "start");
        if(context!=null){


            // lan must be non-null from here on, since lan.equals below and a switch on a null
            // String both throw NullPointerException.
            String lan  = new PrefsManager(context, "locale").getString("value");


            Log.i("changeLanguage_langnull", String.valueOf(lan==null));
            Log.i("changeLanguage_111", "111");
            Log.i("changeLanguage_lan", String.valueOf(lan));
            Log.i("changeLanguage_lan2", String.valueOf(lan==null));
            Log.i("changeLanguage_lan3", String.valueOf(StringUtils.isBlank(lan)));
            Log.i("changeLanguage_lan4", String.valueOf(lan.equals("")));

            Log.i("changeLanguage_222", "222");
            Locale newLocale = context.getResources().getConfiguration().locale; // Default locale

            switch (lan){

                case "1":
                    newLocale = Locale.TRADITIONAL_CHINESE;
                    break;

                case "2":
                    newLocale = Locale.ENGLISH;
                    break;

                case "3":
                    newLocale = Locale.JAPANESE;
                    break;
                case "0":
                    newLocale = Locale.SIMPLIFIED_CHINESE;
                    break;

            }

            if (needsLocaleUpdate(context, newLocale)) {
                Log.i("changeLanguage_need", "needUpdateLocale");
                updateLocale(context, newLocale);
            }
        }
    }

    /**
     * Saves type before applying it, so getSavedLocale and applySavedLanguage see the new code
     * after the restart. type must not be null, because the switch throws on null. An unknown code
     * is still saved as given, but it is applied as Simplified Chinese.
     */
    public static void changeAppLanguage( final Context context, String type) {
        Log.i("changeAppLanguage_2", String.valueOf(type));

        if (context == null) {
            return;
        }

        new PrefsManager(context, "locale").putString("value", type);


        Locale newLocale = Locale.SIMPLIFIED_CHINESE; // Default locale

        switch (type){
            case "0":
                newLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "1":
                newLocale = Locale.TRADITIONAL_CHINESE;
                break;

            case "2":
                newLocale = Locale.ENGLISH;
                break;

            case "3":
                newLocale =Locale.JAPANESE;
                break;


        }

        // Apply the new locale if needed
        if (needsLocaleUpdate(context, newLocale)) {
            updateLocale(context, newLocale);
        }

        // The toast text comes from the context's resources, which updateLocale may have just
        // switched. restartLauncher then clears the task, so every screen is rebuilt in the new
        // language.
        Toast.makeText(context, context.getString(R.string.setting_su), Toast.LENGTH_SHORT).show();
        LocaleUtils.restartLauncher(context);

    }

    /**
     * Turns the saved locale into an underscore code. Example: saved "1" gives
     * Locale.TRADITIONAL_CHINESE with tag "zh-TW", which contains "tw" once lowercased, so the
     * result is "zh_TW". Saved "0" gives tag "zh-CN" and ends at "zh_CN".
     */
    public static String getLocaleCode(final Context context) {
        Locale locale = getSavedLocale(context);
        String localeCode;
        Log.i("locale.lang", String.valueOf(locale.getLanguage()));


        boolean isChinese = locale.getLanguage().equals("zh");
        if (isChinese) {
            Log.i("locale.langtag", String.valueOf(locale.toLanguageTag()));

            // Traditional Chinese
            if (locale.toLanguageTag().contains("zh-Hant") || locale.toLanguageTag().toLowerCase().contains("tw")) {
                localeCode = "zh_TW";
            } else {
                // Chinese Simplified
                localeCode = "zh_CN";
            }
        } else if (locale.getLanguage().contains("US")||locale.getLanguage().contains("en")) {
            // English
            localeCode = "en_US";
        } else if (locale.getLanguage().contains("ja")||
                locale.getLanguage().contains("jp")) {
            // Japanese
            localeCode = "ja_JP";
        }  else {
            localeCode = "zh_CN";
        }
        Log.i("locale.language",   localeCode);

        return localeCode;
    }

    /**
     * Returns the locale for the saved code, and Simplified Chinese for any code other than "0" to
     * "3". The "name" entry is read only for logging. value must be non-null, because the switch
     * throws on null.
     */
    public static Locale getSavedLocale(final Context context) {
        PrefsManager prefsManager = new PrefsManager(context, "locale");
        String value = prefsManager.getString("value");
        String name = prefsManager.getString("name");
        Log.i("getAppLanguage.value", String.valueOf(value));
        Log.i("getAppLanguage.name", String.valueOf(name));
        Locale myLocale = Locale.SIMPLIFIED_CHINESE;

        switch (value){
            case "0":
                myLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "1":
                myLocale = Locale.TRADITIONAL_CHINESE;
                break;
            case "2":
                myLocale = Locale.ENGLISH;
                break;
            case "3":
                myLocale = Locale.JAPANESE;
                break;

        }
        Log.i("getAppLanguage.myLocale", String.valueOf(myLocale.getLanguage()));
        return myLocale;

    }

    /**
     * getLocales().get(0) is the top-priority user locale from API 24 (N) on; older releases offer
     * only the single locale field.
     */
    public static Locale getCurrentLocale(final Context context) {
        // Return current device language in correct way based on Android version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    /**
     * A null locale never needs an update. Otherwise any difference counts, including the country:
     * current en-US against Locale.ENGLISH ("en") is unequal, so it returns true.
     */
    public static boolean needsLocaleUpdate(final Context context, final Locale locale) {
        // Update is needed if a locale is given and it differs from the current one
        final Locale currentLocale = getCurrentLocale(context);
        return (locale != null && !currentLocale.equals(locale));
    }

    /**
     * Sets newLocale on the Resources' configuration and pushes it back with updateConfiguration.
     * This affects only that Resources object, so views that already exist keep their text until
     * they are recreated.
     */
    public static void updateLocale(final Context context, final Locale newLocale) {

        final Handler handler = new Handler();
        Log.i("changeLanguage_update", newLocale.getLanguage());

        Log.i("changeLanguage_update2", newLocale.toLanguageTag());
        Log.i("changeLanguage_update3", String.valueOf(LocaleUtils.needsLocaleUpdate(context, newLocale)));

        if (LocaleUtils.needsLocaleUpdate(context, newLocale)) {
            final Resources resources = context.getResources();
            final Configuration configuration = resources.getConfiguration();
            final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            configuration.setLocale(newLocale);
            Log.i("changeLanguage_update4", "success");

            context.getResources().updateConfiguration(configuration, displayMetrics);
        }
    }


    /**
     * Starts the main activity as a launcher entry. FLAG_ACTIVITY_NEW_TASK lets a non-activity
     * context start it. FLAG_ACTIVITY_CLEAR_TASK, which works only together with NEW_TASK, first
     * finishes the existing task, so no screen keeps the old language.
     */
    public static void restartLauncher(final Context context) {
        Intent intent = new Intent(context, MainActivityV9.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );

        context.startActivity(intent);



    }

    /**
     * Reads the saved code again and hands it to applyLocale, so context must be an Activity, and
     * that activity is recreated.
     */
    public static void applySavedLocale(final Context context, final Configuration newConfig) {

        Context mContext = context.getApplicationContext();

        String saved_lan
                = new PrefsManager(context, "locale").getString("value");

        applyLocale(saved_lan, context);

    }
    /**
     * contextPassed must be an Activity, or the cast before refresh throws. A null key applies the
     * default locale. The key is a saved language code, mapped as in changeAppLanguage; codes other
     * than "0" to "3" leave the locale unchanged, but the configuration is still pushed.
     */
    public static void applyLocale(final String applyKey, final Context contextPassed) {
        Log.i("locale", String.valueOf(applyKey));
        final Resources resources = contextPassed.getResources();
        final Configuration conf = resources.getConfiguration();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        if (applyKey == null) {
            conf.setLocale(Locale.getDefault());
        } else {
            if (applyKey.equals("2")) {
                conf.setLocale(Locale.ENGLISH);
            } else if (applyKey.equals("0")) {
                conf.setLocale(Locale.SIMPLIFIED_CHINESE);
            } else if (applyKey.equals("1")) {
                conf.setLocale(Locale.TRADITIONAL_CHINESE);
            } else if (applyKey.equals("3")) {
                conf.setLocale(Locale.JAPANESE);
            }
        }
        resources.updateConfiguration(conf, dm);

        // Must come after updateConfiguration: recreate rebuilds the activity, so its views
        // inflate again from the updated resources.
        ActivityCompat.recreate((Activity) contextPassed);


    }
    /**
     * Maps the JVM default locale to a saved-language code. A Chinese tag with the Hant script, or
     * containing tw, hk or mo (for example "zh-HK"), gives "1"; other Chinese tags give "0". A
     * language other than zh, en or ja also gives "1", not the "0" the variable starts with.
     */
    public static  String getSystemLanguageCode() {


        Locale systemLocale  = Locale.getDefault();


        String language = systemLocale.getLanguage();
        String languageTag = systemLocale.toLanguageTag();
        String lanCode ="0" ;
        switch (language){
            case "zh":

                if (languageTag.contains("Hant")||
                        languageTag.toLowerCase().contains("tw")||
                        languageTag.toLowerCase().contains("hk")||
                        languageTag.toLowerCase().contains("mo")

                ) {
                    lanCode ="1" ;
                }else{
                    lanCode ="0" ;
                }
                break;
            case "en":

                lanCode ="2" ;
                break;

            case "ja":
                lanCode ="3" ;
                break;

            default:
                lanCode ="1" ;
                break;

        }
        return  lanCode;
    }
    /**
     * Derives a resource-name suffix from the configuration locale. Locale.SIMPLIFIED_CHINESE has
     * tag "zh-CN", which matches neither Chinese branch, so it keeps "" just like "zh-Hans". A
     * non-Chinese tag takes "_ja" if it contains "ja", otherwise "_en" if it contains "en".
     */
    public static String getLanguageSuffix(final Context contextPassed) {
        final Resources resources = contextPassed.getResources();
        final Configuration config = resources.getConfiguration();
        final Locale alocale = config.locale;

        String suffix = "";

        if (alocale.getLanguage().equals("zh")) {
            if (alocale.toLanguageTag().contains("zh-Hans")) {
                // Simplified Chinese keeps the empty suffix
            } else if (
                    alocale.toLanguageTag().contains("zh-Hant") || alocale.toLanguageTag().equals("zh-TW")
            ) {
                suffix = "_tw";
            }

        }else{
            if (alocale.toLanguageTag().contains("ja")) {
                suffix = "_ja";
            } else if (alocale.toLanguageTag().contains("en")) {
                suffix = "_en";

            }

        }





        return suffix;
    }
    /**
     * Converts the system code into a script or language tag. Example: system locale "zh-HK" gives
     * code "1", and that gives "zh-Hant".
     */
    public static String getLanguageTag() {

        String lan =   LocaleUtils.getSystemLanguageCode();
        String languageTag  = "";
        switch (lan){


            case "0":
                languageTag = "zh-Hans";

                break;
            case "1":
                languageTag = "zh-Hant";

                break;

            case "2":

                languageTag = "en";
                break;

            case "3":
                languageTag = "ja";
                break;

            default:
                languageTag = "zh-Hant";
                break;

        }
        return languageTag;
    }


}
