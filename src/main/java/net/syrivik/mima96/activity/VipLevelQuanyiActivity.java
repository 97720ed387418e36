/*
 * Shows a VIP benefits page: a rounded image banner, a title and a buy button, with the content
 * picked by the "type" intent extra. A type of "course" or "privilege" selects that list of image
 * URLs and title string, and any other value, including a missing extra, falls back to the free
 * list. onCreate reads the extras, binds the views, attaches listeners, sets the title, fills the
 * three URL lists in initPage and only then hands the selected list to the banner, so initPage
 * must stay ahead of setupBanner. Countly session tracking is started and stopped with the
 * activity's visible lifetime.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.lzj.gallery.library.views.BannerViewPagerNew;

import app.util.FadeInDisplayListener;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Ad;
import net.syrivik.mima96.domain.fm.FmAlbum;

import app.common.ImageRecycler;

import cache.CacheManager;

/**
 * VIP等级权益展示页
 */
public class VipLevelQuanyiActivity extends Activity {

    public Context appContext;
    public RelativeLayout rootLayout;
    public Context activityContext;
    public ImageButton backButton;
    public ImageView imageView;
    public TextView titleView; // 标题栏的文字
    public TextView buyButton; // 购买按钮
    public TextView subtitleView;

    public BannerViewPagerNew bannerPager; // 图片播放的对象

    /**
     * Holds the value most recently returned by getResult.
     */
    public int compareResult;

    public FmAlbum album; // 数据对象

    public Runnable pendingRunnable;

    public long autoPlayDelay = 1500;

    public Ad ad; // 广告加载的数据对象
    public CacheManager adLoader;
    public FrameLayout adContainer; // 广告容器
    public Boolean trueFlag = true;

    public Handler handler = new Handler();
    public byte fourByte = 4;
    public SharedPreferences preferences;
    public boolean flagP, flagL, flagK;
    public String stringV, stringO;

    public ImageLoader settings = ImageLoader.getInstance(); // 图片加载工具对象
    public DisplayImageOptions productHolder; // 图片展示的对象
    public ImageLoadingListener pageLoader = new FadeInDisplayListener();

    public Calendar endCalendar, startCalendar;

    /**
     * Filled once by initPage and read by setupBanner and the banner click listener; each list
     * stays empty until initPage runs.
     */
    public List<String> freeImageUrls = new ArrayList<>();
    public List<String> courseImageUrls = new ArrayList<>();
    public List<String> privilegeImageUrls = new ArrayList<>();

    /**
     * Replaced in onCreate by the "type" extra, which is null when the extra is absent; every
     * comparison puts the constant first, so a null type takes the free branch instead of
     * throwing.
     */
    public String type = "";
    public String typeName = "";
    public Integer num = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 页面相关配置项
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView, because the window rejects
        // feature requests once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vip_level_quanyi);

        // 获取传过来的数据
        type = getIntent().getStringExtra("type");
        // The "num" extra defaults to 0 and is passed unchanged as the third argument of
        // initBanner.
        typeName = getIntent().getStringExtra("typeName");
        num = getIntent().getIntExtra("num", 0);

        initViews(); // 初始化视图
        initListeners(); // 初始化监听
        setupTitle();
        initPage();
        setupBanner(); // 播放设置
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImageRecycler.recycle(imageView);
        // Drops the reference to the pending task when the page is destroyed.
        pendingRunnable = null;
    }

    /**
     * Countly 会话统计开始
     */
    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    /**
     * Countly 会话统计结束
     */
    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化视图
     */
    public final void initViews() {

        this.appContext = getApplicationContext();
        this.activityContext = this;
        this.backButton = (ImageButton) findViewById(R.id.backBtn); // 返回按钮
        this.titleView = (TextView) findViewById(R.id.txtAppTitle); // 标题文字
        this.bannerPager = (BannerViewPagerNew) findViewById(R.id.banner); // 图片轮播图
        this.adContainer = (FrameLayout) findViewById(R.id.fl_ad); // 广告容器
        this.buyButton = (TextView) findViewById(R.id.buyBtn); // 购买按钮

    }

    /**
     * 轮播图监听事件
     */
    public BannerViewPagerNew.OnClickBannerListener bannerListener = new BannerViewPagerNew.OnClickBannerListener() {

        @Override
        public void onBannerClick(int pos) {
            try {

                String logUrl = "quanyi url";
                // This reads the list for the type shown; a pos past that list's size throws and
                // is only printed by the catch below.
                List shownUrls = "course".equals(type) ? courseImageUrls
                        : "privilege".equals(type) ? privilegeImageUrls : getImageUrls(VipLevelQuanyiActivity.this);
                Log.i(logUrl, (String) shownUrls.get(pos));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    // 获取轮播图地址list
    public static List getImageUrls(VipLevelQuanyiActivity activity) {
        // Returns the activity's own free list field, so any change the caller makes to it also
        // changes the list this page holds.
        return activity.freeImageUrls;
    }

    /**
     * 初始化监听
     */
    public final void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击返回按钮
                VipLevelQuanyiActivity.this.finish();
            }
        });

        /**
         * 购买 跳转
         */
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only productType "level" is sent; type and num are not passed on to the purchase
                // page.
                Intent courseDetailIntent = new Intent(VipLevelQuanyiActivity.this.getApplicationContext(), BuyOrSubscriptionActivity.class);
                courseDetailIntent.putExtra("productType", "level");
                VipLevelQuanyiActivity.this.startActivity(courseDetailIntent);
            }
        });
    }

    /**
     * 启动图片轮播器<br>
     * 初始化图片轮播图
     */
    public final void setupBanner() {

        List<String> imageUrls = new ArrayList<>();

        // Same three-way choice as setupTitle and the click listener; the empty list created above
        // is replaced in every branch.
        if ("course".equals(type)) {

            imageUrls = courseImageUrls;

        } else if ("privilege".equals(type)) {

            imageUrls = privilegeImageUrls;

        } else {
            imageUrls = freeImageUrls;

        }


        // The second argument is true for each of the three lists as initPage fills them, since
        // they hold 3, 6 and 9 URLs. The listener is added last, after finishConfig, at the end of
        // the chain.
        this.bannerPager
                .initBanner(imageUrls, imageUrls
                        .size() > 1, this.num)
                .addPageMargin(5, 45)
                .addStartTimer(10)
                .addPoint(6)
                .addPointBottom(7)
                .addRoundCorners(12)
                .finishConfig()
                .addBannerListener(this.bannerListener);
    }

    /**
     * 填充VIP标题
     */
    public final void setupTitle() {

        // A type of "course" gets title2, "privilege" gets title3, and anything else, null
        // included, gets title1.
        if ("course".equals(type)) {

            titleView.setText(getString(R.string.vip_level_app_title2));

        } else if ("privilege".equals(type)) {

            titleView.setText(getString(R.string.vip_level_app_title3));

        } else {
            titleView.setText(getString(R.string.vip_level_app_title1));

        }

    }

    // 比较两个日期的先后(本方法要求两个参数的格式必须为yyyy-MM-dd)
    public int getResult(String time1, String time2) {

        // Compares two dates written in yyyy-MM-dd form. It returns -1 when the first is earlier,
        // 0 when both fall on the same day and 1 when the first is later, and it stores that value
        // in compareResult as well.
        int i;
        // 定义计算规则格式

        DateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");

        // 日历对象

        startCalendar = Calendar.getInstance();

        endCalendar = Calendar.getInstance();

        // Both calendars start at the current time. If time1 fails to parse, time2 is never
        // parsed, so the result compares two near-identical current times. If only time2 fails, a
        // parsed time1 is compared with the current time.
        try {
            // 转换时间格式
            startCalendar.setTime(myFormatter.parse(time1));
            endCalendar.setTime(myFormatter.parse(time2));

        } catch (ParseException e) {
            System.err.println("格式不正确");
        }
        // Calendar.compareTo looks only at the millisecond instant. Two dates parsed from the same
        // day both land on midnight in the default time zone, so they compare equal and give 0.
        i = startCalendar.compareTo(endCalendar);
        compareResult = i;

        return compareResult;
    }

    /**
     * Appends fixed URLs to the three lists: 9 free, 3 course and 6 privilege. The lists are never
     * cleared, so a second call would add each URL again and double every list.
     */
    public void initPage() {

        freeImageUrls.add("https://oss.vendor.example/upload/app/level/vip_level_quanyi_free_1.png");
        freeImageUrls.add("https://oss.vendor.example/upload/app/level/vip_level_quanyi_free_2.png");
        freeImageUrls.add("https://oss.vendor.example/upload/app/level/vip_level_quanyi_free_3.png");
        freeImageUrls.add("https://oss.vendor.example/upload/app/level/vip_level_quanyi_free_4.png");
        freeImageUrls.add("https://oss.vendor.example/upload/app/level/vip_level_quanyi_free_5.png");
        freeImageUrls.add("https://oss.vendor.example/upload/app/level/vip_level_quanyi_free_6.png");
        freeImageUrls.add("https://oss.vendor.example/upload/app/level/vip_level_quanyi_free_7.png");
        freeImageUrls.add("https://oss.vendor.example/upload/app/level/vip_level_quanyi_free_8.png");

        // Free entry 9 is kept apart from the eight above but goes into the same list, so the free
        // banner has nine pages.
        freeImageUrls.add("https://oss.vendor.example/upload/app/level/vip_level_quanyi_free_9.png");

        courseImageUrls.add("https://oss.vendor.example/upload/app/level/vip_level_quanyi_course_1.png");
        courseImageUrls.add("https://oss.vendor.example/upload/app/level/vip_level_quanyi_course_2.png");
        courseImageUrls.add("https://oss.vendor.example/upload/app/level/vip_level_quanyi_course_3.png");

        privilegeImageUrls.add("https://oss.vendor.example/upload/app/level/vip_level_quanyi_privilege_1.png");
        privilegeImageUrls.add("https://oss.vendor.example/upload/app/level/vip_level_quanyi_privilege_2.png");
        privilegeImageUrls.add("https://oss.vendor.example/upload/app/level/vip_level_quanyi_privilege_3.png");
        privilegeImageUrls.add("https://oss.vendor.example/upload/app/level/vip_level_quanyi_privilege_4.png");
        privilegeImageUrls.add("https://oss.vendor.example/upload/app/level/vip_level_quanyi_privilege_5.png");
        privilegeImageUrls.add("https://oss.vendor.example/upload/app/level/vip_level_quanyi_privilege_6.png");

    }

}
