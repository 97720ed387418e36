/*
 * Shows a carousel of benefit images for one of three categories chosen by the "type" extra, with
 * a matching title and a button that opens the VIP purchase screen. onCreate reads "type",
 * "typeName" and "num" from the intent, binds views and click handlers, sets the title, fills
 * three fixed URL lists and then builds the banner from the list that matches type. initPage must
 * run before setupBanner, because the banner is given the list as it stands at that moment. Banner
 * clicks only log the URL of the tapped image.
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

import cache.CacheManager;

import com.lzj.gallery.library.views.BannerViewPagerNew;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Ad;
import net.syrivik.mima96.domain.fm.FmAlbum;

import app.common.ImageRecycler;

import app.util.FadeInDisplayListener;
import util.StatusBarHelper;

public class V9VipLevelQuanyiActivity extends Activity {
    public Context appContext;
    public String cacheKey;
    public Context activityContext;
    public FrameLayout adContainer;
    public RelativeLayout rootLayout;
    public boolean flagL, flagP, flagK;
    public Handler handler = new Handler();
    public SharedPreferences prefs;
    public Runnable callback;
    public byte defaultLevel = 4;
    public List<String> freeImageUrls = new ArrayList<String>();
    public List<String> courseImageUrls = new ArrayList<String>();
    public List<String> privilegeImageUrls = new ArrayList<String>();
    public ImageView imageView;
    public TextView hintText;
    public String type = "";
    public String typeName = "";
    /**
     * Start page index handed to initBanner; defaults to 0 when the intent has no "num" extra.
     */
    public Integer num = 0;
    public ImageLoader dataManager = ImageLoader.getInstance();
    public DisplayImageOptions helper;
    public ImageLoadingListener adDataSource = new FadeInDisplayListener();
    public CacheManager m_cacheManager;

    public int compareResult;
    public FmAlbum album;
    public String tag;
    public Ad ad;
    public long duration = 1500;
    public Boolean isStop = true;
    public Calendar c1;
    public Calendar c2;

    public ImageButton backButton;
    public TextView titleText;
    public TextView buyButton;

    public BannerViewPagerNew bannerView;
    /**
     * Picks the list by the same rule as setupBanner, so position indexes the images actually
     * shown; an out-of-range position is caught and only printed.
     */
    public BannerViewPagerNew.OnClickBannerListener mStatusViewListener = new BannerViewPagerNew.OnClickBannerListener() {
        @Override
        public void onBannerClick(int position) {
            try {
                Log.i("quanyi url", ("course".equals(type) ? courseImageUrls
                        : "privilege".equals(type) ? privilegeImageUrls : freeImageUrls).get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Must run after setContentView, since findViewById needs the inflated layout and the later
     * setup methods use these fields.
     */
    public final void initViews() {
        appContext = getApplicationContext();
        activityContext = this;

        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.txtAppTitle);
        bannerView = (BannerViewPagerNew) findViewById(R.id.banner);
        adContainer = (FrameLayout) findViewById(R.id.fl_ad);
        buyButton = (TextView) findViewById(R.id.buyBtn);
    }

    public final void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), V9BuyVipActivity.class);
                // Opens the purchase screen with the productType extra set to "level".
                intent.putExtra("productType", "level");
                startActivity(intent);
            }
        });
    }

    public final void setupBanner() {
        List<String> imageList = new ArrayList<>();

        // "course" and "privilege" select their own lists, and any other value, including null
        // when the extra is absent, falls back to the free list; putting the literal first keeps
        // equals from throwing on null.
        if ("course".equals(type)) {
            imageList = courseImageUrls;
        } else if ("privilege".equals(type)) {
            imageList = privilegeImageUrls;
        } else {
            imageList = freeImageUrls;
        }

        // Looping is turned on only when there is more than one image, and num picks the page
        // shown first.
        bannerView.initBanner ( imageList, imageList.size() > 1, num )
                .addPageMargin ( 5, 45 )
                .addStartTimer ( 10 )
                .addPoint ( 6 )
                .addPointBottom ( 7 )
                .addRoundCorners ( 12 )
                .finishConfig()
                .addBannerListener ( mStatusViewListener );
    }
    /**
     * Uses the same three-way choice as setupBanner, so the title always matches the images shown.
     */
    public final void setupTitle() {
        if ("course".equals(type)) {
            titleText.setText ( getString ( R.string.vip_level_app_title2 ) );
        } else if ("privilege".equals(type)) {
            titleText.setText ( getString ( R.string.vip_level_app_title3 ) );
        } else {
            titleText.setText ( getString ( R.string.vip_level_app_title1 ) );
        }
    }

    /**
     * Parses both strings as yyyy-MM-dd and returns Calendar.compareTo: negative when time1 is the
     * earlier day, 0 for the same day and positive when it is later. A string that fails to parse
     * leaves its calendar at the current time, and the result is also stored in compareResult.
     */
    public int getResult(String time1, String time2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        c1 = Calendar.getInstance();
        c2 = Calendar.getInstance();
        try {
            c1.setTime(df.parse(time1));
            c2.setTime(df.parse(time2));
        } catch (ParseException e) {
            System.err.println("格式不正确");
        }
        compareResult = c1.compareTo(c2);
        return compareResult;
    }

    /**
     * Appends on every call, so it must run only once per activity: 9 free, 3 course and 6
     * privilege image URLs.
     */
    public void initPage() {
        freeImageUrls.add("https://oss.sample-host.example/upload/app/level/vip_level_quanyi_free_1.png");
        freeImageUrls.add("https://oss.sample-host.example/upload/app/level/vip_level_quanyi_free_2.png");
        freeImageUrls.add("https://oss.sample-host.example/upload/app/level/vip_level_quanyi_free_3.png");
        freeImageUrls.add("https://oss.sample-host.example/upload/app/level/vip_level_quanyi_free_4.png");
        freeImageUrls.add("https://oss.sample-host.example/upload/app/level/vip_level_quanyi_free_5.png");
        freeImageUrls.add("https://oss.sample-host.example/upload/app/level/vip_level_quanyi_free_6.png");
        freeImageUrls.add("https://oss.sample-host.example/upload/app/level/vip_level_quanyi_free_7.png");
        freeImageUrls.add("https://oss.sample-host.example/upload/app/level/vip_level_quanyi_free_8.png");
        freeImageUrls.add("https://oss.sample-host.example/upload/app/level/vip_level_quanyi_free_9.png");

        courseImageUrls.add("https://oss.sample-host.example/upload/app/level/vip_level_quanyi_course_1.png");
        courseImageUrls.add("https://oss.sample-host.example/upload/app/level/vip_level_quanyi_course_2.png");
        courseImageUrls.add("https://oss.sample-host.example/upload/app/level/vip_level_quanyi_course_3.png");

        privilegeImageUrls.add("https://oss.sample-host.example/upload/app/level/vip_level_quanyi_privilege_1.png");
        privilegeImageUrls.add("https://oss.sample-host.example/upload/app/level/vip_level_quanyi_privilege_2.png");
        privilegeImageUrls.add("https://oss.sample-host.example/upload/app/level/vip_level_quanyi_privilege_3.png");
        privilegeImageUrls.add("https://oss.sample-host.example/upload/app/level/vip_level_quanyi_privilege_4.png");
        privilegeImageUrls.add("https://oss.sample-host.example/upload/app/level/vip_level_quanyi_privilege_5.png");
        privilegeImageUrls.add("https://oss.sample-host.example/upload/app/level/vip_level_quanyi_privilege_6.png");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate ( savedInstanceState );
        // requestWindowFeature must come before setContentView, or Android throws, so the
        // fullscreen and no-title setup stays ahead of the layout.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );
        this.requestWindowFeature ( Window.FEATURE_NO_TITLE );
        setContentView ( R.layout.v9_vip_level_quanyi );

        StatusBarHelper.setStatusBar(this, true);

        // type may be null when the extra is missing; setupTitle and setupBanner both handle null
        // by falling back to the free category.
        this.type = getIntent ().getStringExtra ( "type" );
        this.typeName = getIntent ().getStringExtra ( "typeName" );
        this.num = getIntent ().getIntExtra ( "num", 0 );

        initViews();
        bindEvents();
        setupTitle();
        initPage();
        setupBanner ();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImageRecycler.recycle(imageView);

        // Clears the runnable reference once the activity is destroyed.
        callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's session start here is paired with its stop in onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
