package net.syrivik.mima96.activity.cp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import app.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.report.CountReportTestActivity;
import net.syrivik.mima96.activity.zx.V9ZxGuideListActivity;
import net.syrivik.mima96.domain.Fly;
import net.syrivik.mima96.ui.ObservableScrollView;
import app.common.AppConfig;
import permission.PermissionHelper;

public class V9CountReportVipActivity extends Activity implements View.OnClickListener  {

    public String className = this.getClass().getSimpleName();
    public ImageButton backButton;


    /**
     * Year, month and day are forwarded unchanged to the test, nine-year and fly screens. The
     * nine-year screen gets them as a formatted string.
     */
    public int year;
    public int month;
    public int day;
    public boolean enabled;
    /**
     * A source of "AddressBook" changes both the back-button exit path and the countlySource value
     * sent with events. Any other value, null included, gets the default path.
     */
    public String source;

    public int mode;

    public String label;

    public int number;
    public Button testButton;
    public Button quanxiButton;
    public TextView dateText;


    public String content;


    public LinearLayout firstTab;



    public FrameLayout flyLayout;




    public TextView titleText;
    public TextView subtitleText;
    public TextView summaryText;



    public ImageView shareIcon;

    public TextView guideText4;
    public TextView relationText4;
    public TextView addressBookText4;
    public TextView addressBookText3;
    public TextView relationText3;
    public TextView guideText3;
    public TextView guideText2;
    public TextView relationText2;
    public TextView addressBookText2;
    public TextView guideText1;
    public TextView relationText1;
    public TextView addressBookText1;

    public ImageView headerIcon;

    public LinearLayout secondTab;

    public TextView noteText;



    public LinearLayout thirdTab;
    public TextView nameText;


    public LinearLayout fourthTab;
    public TextView labelText;
    public TextView valueText;


    public LinearLayout contentLayout;
    public TextView descText;
    public View topView;
    public int status;

    public ImageView iconImage;
    public ImageView badgeImage;


    public TextView saveText;

    public ImageView coverImage;

    public TextView nineYearText;

    public ProgressBar progressBar;



    public ObservableScrollView scrollView;




    /**
     * This method dereferences every view field immediately, so it must run only after all of them
     * have been assigned, or the first null field throws. The same applies to the scrollView
     * listener and to the per-tab getters used inside the handlers.
     */
    @TargetApi(23)
    public final void setListeners() {
        //返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only when getCount is 1 can an exit dialog appear, and even then it is skipped
                // if AppConfig.skipExitDialog is set or the screen was opened with source
                // "AddressBook". Every other count finishes directly.
                if (getCount(V9CountReportVipActivity.this) == 1){
                    // Putting the constant first makes a null source compare false instead of
                    // throwing, so a missing source behaves like a non-"AddressBook" source.
                    if(AppConfig.skipExitDialog || "AddressBook".equals(source)){
                        finish();
                    }else{
                        dialog();
                    }
                }else {
                    finish();
                }
            }
        });
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getBitmap();
            }
        });


        guideText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While isLoaded is true, the tap only shows the demo tip, and no event is
                // recorded or screen opened. The same guard protects the guide, relation and share
                // handlers.
                if (isLoaded(V9CountReportVipActivity.this)) {
                    Toast.makeText(getContext(V9CountReportVipActivity.this), getString(net.syrivik.mima96.R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                } else {
                    // The countlySource value is "contacts" for source "AddressBook" and "home"
                    // otherwise, null included. The four guide handlers are identical, so a change
                    // to the event or extras has to be made in all four.
                    Map<String, Object> segment = new HashMap<>();
                    segment.put("appVersion", "Android2131951883");
                    segment.put("appPlat", "Android");
                    if ("AddressBook".equals(source) ){
                        segment.put("countlySource", "contacts");
                    }else{
                        segment.put("countlySource", "home");

                    }
                    Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segment, 1);
                    Intent intent1 = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
                    intent1.putExtra("type", "one");
                    startActivity(intent1);

                }
            }
        });

        guideText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isLoaded(V9CountReportVipActivity.this)) {
                    Toast.makeText(getContext(V9CountReportVipActivity.this), getString(net.syrivik.mima96.R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                } else {

                    Map<String, Object> segment = new HashMap<>();
                    segment.put("appVersion", "Android2131951883");
                    segment.put("appPlat", "Android");
                    if ("AddressBook".equals(source) ){
                        segment.put("countlySource", "contacts");
                    }else{
                        segment.put("countlySource", "home");

                    }

                    Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segment, 1);
                    Intent intent1 = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
                    intent1.putExtra("type", "one");
                    startActivity(intent1);

                }
            }
        });

        guideText3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isLoaded(V9CountReportVipActivity.this)) {
                    Toast.makeText(getContext(V9CountReportVipActivity.this), getString(net.syrivik.mima96.R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                } else {

                    Map<String, Object> segment = new HashMap<>();
                    segment.put("appVersion", "Android2131951883");
                    segment.put("appPlat", "Android");
                    if ("AddressBook".equals(source) ){
                        segment.put("countlySource", "contacts");
                    }else{
                        segment.put("countlySource", "home");

                    }

                    Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segment, 1);
                    Intent intent1 = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
                    intent1.putExtra("type", "one");
                    startActivity(intent1);

                }
            }
        });

        guideText4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isLoaded(V9CountReportVipActivity.this)) {
                    Toast.makeText(getContext(V9CountReportVipActivity.this), getString(net.syrivik.mima96.R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                } else {

                    Map<String, Object> segment = new HashMap<>();
                    segment.put("appVersion", "Android2131951883");
                    segment.put("appPlat", "Android");
                    if ("AddressBook".equals(source) ){
                        segment.put("countlySource", "contacts");
                    }else{
                        segment.put("countlySource", "home");

                    }

                    Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segment, 1);
                    Intent intent1 = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
                    intent1.putExtra("type", "one");
                    startActivity(intent1);

                }
            }
        });

        relationText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isLoaded(V9CountReportVipActivity.this)) {
                    Toast.makeText(getContext(V9CountReportVipActivity.this), getString(net.syrivik.mima96.R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                } else {

                    Map<String, Object> segment = new HashMap<>();
                    segment.put("appVersion", "Android2131951883");
                    segment.put("appPlat", "Android");
                    if ("AddressBook".equals(source) ){
                        segment.put("countlySource", "contacts");
                    }else{
                        // The relation handlers fall back to "personReport", not "home", and
                        // record a different event from the guide handlers. All four relation
                        // handlers must change together.
                        segment.put("countlySource", "personReport");

                    }

                    Countly.sharedInstance().events().recordEvent("HOME_COMBINEREPORT_TOCHOOSETYPE", segment, 1);
                    Intent intent1 = new Intent(getApplicationContext(), V9CpRelationIndexActivity.class);
                    startActivity(intent1);
                }
            }
        });

        relationText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isLoaded(V9CountReportVipActivity.this)) {
                    Toast.makeText(getContext(V9CountReportVipActivity.this), getString(net.syrivik.mima96.R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                } else {

                    Map<String, Object> segment = new HashMap<>();
                    segment.put("appVersion", "Android2131951883");
                    segment.put("appPlat", "Android");
                    if ("AddressBook".equals(source) ){
                        segment.put("countlySource", "contacts");
                    }else{
                        segment.put("countlySource", "personReport");

                    }

                    Countly.sharedInstance().events().recordEvent("HOME_COMBINEREPORT_TOCHOOSETYPE", segment, 1);
                    Intent intent1 = new Intent(getApplicationContext(), V9CpRelationIndexActivity.class);
                    startActivity(intent1);
                }
            }
        });

        relationText3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isLoaded(V9CountReportVipActivity.this)) {
                    Toast.makeText(getContext(V9CountReportVipActivity.this), getString(net.syrivik.mima96.R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                } else {

                    Map<String, Object> segment = new HashMap<>();
                    segment.put("appVersion", "Android2131951883");
                    segment.put("appPlat", "Android");
                    if ("AddressBook".equals(source) ){
                        segment.put("countlySource", "contacts");
                    }else{
                        segment.put("countlySource", "personReport");

                    }

                    Countly.sharedInstance().events().recordEvent("HOME_COMBINEREPORT_TOCHOOSETYPE", segment, 1);
                    Intent intent1 = new Intent(getApplicationContext(), V9CpRelationIndexActivity.class);
                    startActivity(intent1);
                }
            }
        });

        relationText4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isLoaded(V9CountReportVipActivity.this)) {
                    Toast.makeText(getContext(V9CountReportVipActivity.this), getString(net.syrivik.mima96.R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                } else {

                    Map<String, Object> segment = new HashMap<>();
                    segment.put("appVersion", "Android2131951883");
                    segment.put("appPlat", "Android");
                    if ("AddressBook".equals(source) ){
                        segment.put("countlySource", "contacts");
                    }else{
                        segment.put("countlySource", "personReport");

                    }

                    Countly.sharedInstance().events().recordEvent("HOME_COMBINEREPORT_TOCHOOSETYPE", segment, 1);
                    Intent intent1 = new Intent(getApplicationContext(), V9CpRelationIndexActivity.class);
                    startActivity(intent1);
                }
            }
        });

        // All four address-book entries share toAddressBook and have no isLoaded guard, unlike the
        // guide and relation entries.
        addressBookText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAddressBook();


            }
        });

        addressBookText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAddressBook();


            }
        });

        addressBookText3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAddressBook();

            }
        });

        addressBookText4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAddressBook();


            }
        });


        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoaded(V9CountReportVipActivity.this)) {
                    Toast.makeText(getContext(V9CountReportVipActivity.this), getString(net.syrivik.mima96.R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                } else {

                    // WRITE_EXTERNAL_STORAGE is checked only on API 32 and below; on newer
                    // versions the share runs at once. When the permission is missing, this tap
                    // only issues the request with getPageIndex as the request code, and nothing
                    // is shared from this handler.
                    if (Build.VERSION.SDK_INT <= 32) {
                        int cameraPermiss = ContextCompat.checkSelfPermission(V9CountReportVipActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (cameraPermiss != PackageManager.PERMISSION_GRANTED) {
                            PermissionHelper.requestPermissions(V9CountReportVipActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    getPageIndex(V9CountReportVipActivity.this));
                        } else {
                            shareImage(V9CountReportVipActivity.this);
                        }
                    } else {
                        shareImage(V9CountReportVipActivity.this);
                    }

                }
            }
        });

        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent().setClass(getContext(V9CountReportVipActivity.this), CountReportTestActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("year", year);
                bundle.putInt("month", month);
                bundle.putInt("day", day);
                // The "control" extra carries the same getCount value that decides the back-button
                // behaviour here.
                bundle.putInt("control",getCount(V9CountReportVipActivity.this));
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        quanxiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = NetworkUtils.isNetworkAvailable(getContext(V9CountReportVipActivity.this));
                // Network availability is checked before membership, so without a network even a
                // paid member only gets the no_network toast.
                if (flag) {
                if (CrashApplication.isPaidMember()) {

                    Log.i("qxreport.idcard",String.valueOf(getIdCardEdit(V9CountReportVipActivity.this)));
                    Log.i("qxreport.mobilephone",String.valueOf(getMobileEdit(V9CountReportVipActivity.this)));
                    Intent intent1 = new Intent(getContext(V9CountReportVipActivity.this), V9CpQuanxiActivity.class);
                    intent1.putExtra("from","cpinfo");
                    startActivity(intent1);
                } else {

                    // Non-members reach dialogBuy instead of the quanxi screen. This branch is
                    // only reached when the network check passed.
                    dialogBuy();
                }


                } else {

                    Toast.makeText(getContext(V9CountReportVipActivity.this), net.syrivik.mima96.R.string.no_network,
                            Toast.LENGTH_SHORT).show();

                }
            }
        });

        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换pageroot
                getViewPager(V9CountReportVipActivity.this).setCurrentItem(0);
                getViewPager(V9CountReportVipActivity.this).updatePage(0);
                // Each tab loads its own report lazily, only while that report is still null, so
                // returning to a tab does not refetch it. Switching the page happens before the
                // fetch is started.
                if (getReportNew(V9CountReportVipActivity.this) == null){
                    fetchJson();
                }
                // scroll so the tab bar sits just below the header
                getScrollView(V9CountReportVipActivity.this).scrollTo(0, getHeaderHeight(V9CountReportVipActivity.this) + getTopHeight(V9CountReportVipActivity.this) + 201);
                // The tapped tab gets its accent colour and the other three are reset to #333333.
                // A new tab needs both its own colour and a reset in every other handler.
                getTitleView(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#6888F7"));
                getSecondTabText(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
                getThirdTabText(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
                getFourthTabText(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));

            }
        });

        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换pageroot
                getViewPager(V9CountReportVipActivity.this).setCurrentItem(1);
                getViewPager(V9CountReportVipActivity.this).updatePage(1);
                if (getReportVip2(V9CountReportVipActivity.this) == null){
                    fetchJson2();
                }
                getScrollView(V9CountReportVipActivity.this).scrollTo(0, getHeaderHeight(V9CountReportVipActivity.this) + getTopHeight(V9CountReportVipActivity.this) + 201);
                getTitleView(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
                getSecondTabText(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#FB762B"));
                getThirdTabText(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
                getFourthTabText(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));

            }
        });

        thirdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换pageroot
                getViewPager(V9CountReportVipActivity.this).setCurrentItem(2);
                getViewPager(V9CountReportVipActivity.this).updatePage(2);
                if (getReportVip3(V9CountReportVipActivity.this) == null){
                    fetchJson3();
                }
                getScrollView(V9CountReportVipActivity.this).scrollTo(0, getHeaderHeight(V9CountReportVipActivity.this) + getTopHeight(V9CountReportVipActivity.this) + 201);
                getTitleView(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
                getSecondTabText(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
                getThirdTabText(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#B979D8"));
                getFourthTabText(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
            }
        });

        fourthTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换pageroot
                getViewPager(V9CountReportVipActivity.this).setCurrentItem(3);
                getViewPager(V9CountReportVipActivity.this).updatePage(3);
                if (getReportVip4(V9CountReportVipActivity.this) == null){
                    fetchJson4();
                }
                getScrollView(V9CountReportVipActivity.this).scrollTo(0, getHeaderHeight(V9CountReportVipActivity.this) + getTopHeight(V9CountReportVipActivity.this) + 201);
                getTitleView(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
                getSecondTabText(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
                getThirdTabText(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
                getFourthTabText(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#249566"));

            }
        });

        // This listener decides which of the root layout and the container is shown for every
        // scroll position. The tab handlers rely on it after their programmatic scrollTo, instead
        // of toggling visibility themselves.
        scrollView.setOnScollChangedListener(new ObservableScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                Log.i("y=", "" + y);
                // Past this offset the root layout is hidden and the container is shown; at or
                // above it they swap back. The four tab handlers scroll to the same sum plus 201,
                // one pixel past this strict bound, so a tab tap always leaves the container
                // visible. Keep the constants in step.
                if (y > getHeaderHeight(V9CountReportVipActivity.this) + getTopHeight(V9CountReportVipActivity.this) + 200) {
                    getRootLayout(V9CountReportVipActivity.this).setVisibility(View.GONE);
                    getContainer(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);
                } else {
                    getRootLayout(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);
                    getContainer(V9CountReportVipActivity.this).setVisibility(View.GONE);
                }
            }
        });

        nineYearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = NetworkUtils.isNetworkAvailable(getContext(V9CountReportVipActivity.this));
                // Without a network the screen is not opened and the handler returns early, using
                // a different string resource from the quanxi button.
                if (!flag) {
                    Toast.makeText(getContext(V9CountReportVipActivity.this), getString(net.syrivik.mima96.R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Month and day are zero-padded to two digits; the year is used as is. For
                // example, year 1990, month 3, day 7 gives "1990-03-07", and month 11, day 25
                // gives "1990-11-25".
                String birthday = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);

                Intent intent = new Intent(getContext(V9CountReportVipActivity.this), V9NineYearActivity.class);
                intent.putExtra("birthday", birthday);
                startActivity(intent);
            }
        });

        flyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fly data is read from the fourth-tab report, which is fetched only when
                // fourthTab is tapped and the report is still null. This handler needs
                // getReportVip4 to return a report whose hf and liunianFly are set.
                Fly fly = new Fly();
                fly.setE(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getE());
                fly.setN(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getN());
                fly.setNe1(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getNe1());
                fly.setNe2(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getNe2());
                fly.setNw1(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getNw1());
                fly.setNw2(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getNw2());
                fly.setS(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getS());
                fly.setSe1(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getSe1());
                fly.setSe2(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getSe2());
                fly.setSw1(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getSw1());
                fly.setSw2(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getSw2());
                fly.setW(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getW());
                fly.setX(getReportVip4(V9CountReportVipActivity.this).getHf().getLiunianFly().getX());
                Intent intent = new Intent(getContext(V9CountReportVipActivity.this), V9FlyActivity.class);
                // The Fly instance goes in as a single extra, and year, month and day are sent as
                // separate ints beside it.
                intent.putExtra("json",fly);
                intent.putExtra("year", year);
                intent.putExtra("month", month);
                intent.putExtra("day", day);
                startActivity(intent);
            }
        });

    }



}
