package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.common.AppConfig;
import app.util.AuthRequest;
import app.util.LocaleUtils;
import app.util.UrlBuilder;

import cn.jpush.android.api.JPushInterface;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.CountlyConfig;

import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;

/**
 * The application: holds the current user, the login flag, a small persisted property store and
 * the shared Volley queue, and sets up the SDKs the screens use without initialising them.
 */
public class CrashApplication extends Application {
    private static final String TAG = "CrashApplication";
    /**
     * A birthday less than this many full years ago opens the child report. The tree does not
     * name the age; 12 is the value chosen here.
     */
    private static final int CHILD_AGE = 12;

    private static CrashApplication instance;
    private static RequestQueue httpQueue;
    private static WeakReference<Activity> resumedActivity = new WeakReference<Activity>(null);

    public static String version;
    public static String language;

    /** image paths chosen in the picker */
    public List<String> checkedList = new ArrayList<String>();
    /** coupon ids that have a local reminder */
    public List<Integer> couponIdList = new ArrayList<Integer>();
    /** the most images the picker takes */
    public int default_checked_counts = 9;

    private Member currentUser;
    private View view;
    private SharedPreferences properties;

    public static CrashApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        properties = getSharedPreferences("app_properties", Context.MODE_PRIVATE);
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        language = LocaleUtils.getLocaleCode(this);
        AppConfig.LANGUAGE_TAG = language;
        restoreLogin();
        setRegionProperties();
        registerActivityLifecycleCallbacks(new ForegroundTracker());
        // one queue for this application's life, made on its main thread
        httpQueue = Volley.newRequestQueue(this, new HurlStack(UrlBuilder::backendUrl));

        // images come from the app's hosts, or from the backend stand-in when the setting is given
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new BaseImageDownloader(this) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        return super.getStreamFromNetwork(UrlBuilder.backendUrl(imageUri), extra);
                    }
                })
                .build());
        Glide.get(this).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new StreamModelLoader<GlideUrl>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
                        return new HttpUrlFetcher(new GlideUrl(UrlBuilder.backendUrl(model.toStringUrl())));
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
        Countly.sharedInstance().init(new CountlyConfig(this, "YOUR_COUNTLY_APP_KEY",
                UrlBuilder.backendUrl("https://countly.service.example")));
        JPushInterface.init(this);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true).registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * The user stored under LOCAL_USER_INFOS and the token the login stored in "login_token" come
     * back; with no stored user the guest (id -1) is current.
     */
    private void restoreLogin() {
        String userInfos = getProperty("LOCAL_USER_INFOS");
        if (StringUtils.isNotBlank(userInfos)) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                currentUser = mapper.readValue(userInfos, Member.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (currentUser == null) {
            currentUser = new Member();
            currentUser.setId(-1);
            currentUser.setName("游客");
            currentUser.setUsername("游客");
        }
        SharedPreferences token = getSharedPreferences("login_token", Context.MODE_PRIVATE);
        AppConfig.accessToken = token.getString("token", "");
        AppConfig.refreshToken = token.getString("refresh_token", "");
        AppConfig.tokenTime = token.getString("token_time", "");
        AppConfig.lastTime = token.getString("last_time", "");
    }

    /**
     * TwIP and isOverseaIp come from the country of the mobile network, or of the device locale
     * when there is none.
     */
    private void setRegionProperties() {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getNetworkCountryIso();
        }
        if (StringUtils.isBlank(country)) {
            country = Locale.getDefault().getCountry();
        }
        country = country.toUpperCase(Locale.US);
        setProperty("TwIP", String.valueOf("TW".equals(country)));
        setProperty("isOverseaIp", String.valueOf(!"CN".equals(country)));
    }

    public static RequestQueue getHttpQueue() {
        return httpQueue;
    }

    public void setProperty(String key, String value) {
        properties.edit().putString(key, value).commit();
    }

    public String getProperty(String key) {
        return properties.getString(key, null);
    }

    public Member getCurrentUser() {
        return currentUser;
    }

    /**
     * A member with a real id (from a login, a registration or a profile refresh) leaves the app
     * logged in; the guest (id -1) leaves it logged out.
     */
    public void setCurrentUser(Member user) {
        currentUser = user;
        setLogin(user != null && user.getId() != null && user.getId() > 0);
    }

    public int getUid() {
        if (currentUser == null || currentUser.getId() == null) {
            return -1;
        }
        return currentUser.getId();
    }

    public int getMemberId() {
        return getUid();
    }

    public boolean isLogin() {
        return properties.getBoolean("isLogin", false);
    }

    public void setLogin(boolean login) {
        properties.edit().putBoolean("isLogin", login).commit();
    }

    public static boolean isGuester() {
        return instance.getUid() <= 0;
    }

    /**
     * What the backend said in the member's isVip; null counts as not paid.
     */
    public static boolean isPaidMember() {
        Member user = instance.getCurrentUser();
        return user != null && Boolean.TRUE.equals(user.getIsVip());
    }

    /**
     * "1" for a member the backend reports as paid, "2" for one whose membership has an end date
     * but is no longer paid, "0" for one who never bought.
     */
    public static String userBuyStatus() {
        Member user = instance.getCurrentUser();
        if (isPaidMember()) {
            return "1";
        }
        if (user != null && StringUtils.isNotBlank(user.getEndDate())) {
            return "2";
        }
        return "0";
    }

    /**
     * month is 1-based. True while the person is younger than CHILD_AGE full years today.
     */
    public static boolean isChild(int year, int month, int day) {
        Calendar birthday = Calendar.getInstance();
        birthday.clear();
        birthday.set(year, month - 1, day);
        birthday.add(Calendar.YEAR, CHILD_AGE);
        return birthday.getTime().after(new Date());
    }

    /**
     * True while the given activity is the resumed one.
     */
    public static boolean isForeground(Activity activity) {
        return activity != null && resumedActivity.get() == activity;
    }

    /**
     * Reports a task-centre task (bind_weixin, info, report, mzy, bind_phone, sign) as done.
     */
    public void isFinish(String taskType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + getUid());
        params.put("type", taskType);
        params.put("source", "android");
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/task/finish");
        new AuthRequest(this, Request.Method.POST, url, "task_finish", params, "", false) {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "task finish: " + response);
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        };
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void setDefault_checked_counts(int counts) {
        default_checked_counts = counts;
    }

    public boolean isCheckedMax() {
        return checkedList.size() >= default_checked_counts;
    }

    private static class ForegroundTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (resumedActivity.get() == activity) {
                resumedActivity = new WeakReference<Activity>(null);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
