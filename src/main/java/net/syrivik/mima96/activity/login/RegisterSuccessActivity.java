/*
 * Shows the screen after a member registers: it reads the member's name, title, number, image path
 * and birthday from the launching Intent, writes them into the views and loads the image through
 * the shared ImageLoader. Tapping the report link records a Countly event, then opens one of four
 * report screens chosen by paid status and whether the birthday counts as a child's. After that it
 * compares today's date in UTC+8 with the date stored under "time" in the "task_report"
 * preferences, calls the application's isFinish("report") when they differ, and saves today.
 * Countly session tracking follows onStart and onStop.
 */
package net.syrivik.mima96.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.report.CountReportChildActivity;
import net.syrivik.mima96.activity.report.CountReportChildVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportNVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;
import net.syrivik.mima96.domain.Member;

public class RegisterSuccessActivity extends Activity {

    private ImageButton backButton;
    private TextView nameText, codeText, lookReportButton;
    private ImageView codeImage;
    private RelativeLayout loginLayout;
    private Context context;

    private String name, title, code, imagePath, birthday;

    private Member member;
    private String accountId, accountName;
    private DisplayImageOptions imageOptions;

    /**
     * Sign of the last getResult comparison; getResult writes it and the report click handler
     * reads it to decide whether to call isFinish.
     */
    private int compareResult;
    /**
     * Rebuilt on every getResult call; it holds the parsed first argument, which the click handler
     * passes as today's date, while storedDateCalendar holds the saved date.
     */
    private Calendar birthdayCalendar;
    private Calendar storedDateCalendar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks up views by id, or findViewById finds
        // nothing and setting their text fails.
        setContentView(R.layout.register_success_activity);

        // 初始化imageLoader
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mzy_list_load) // resource or drawable
                .showImageOnFail(R.drawable.mzy_list_load) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();// 创建配置过得DisplayImageOption对象

        // Kept as the Activity so the anonymous click listeners can build Intents with it.
        context = this;

        Intent intent = this.getIntent();

        // 会员名
        name = intent.getStringExtra("name");

        title = intent.getStringExtra("title");

        // 会员编号
        code = intent.getStringExtra("code");

        // 会员图片路径
        imagePath = intent.getStringExtra("path");

        // 生日
        birthday = intent.getStringExtra("birthday");

        // initViews writes the extras read above straight into the views, so it must run after
        // them; setListeners then wires taps on the views it found.
        initViews();
        setListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the Countly onStop call in onStop so the analytics session covers only the
        // time this screen is visible.
        Countly.sharedInstance()
                .onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance()
                .onStop();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        nameText = (TextView) findViewById(R.id.name);
        codeText = (TextView) findViewById(R.id.code);
        codeImage = (ImageView) findViewById(R.id.code_img);
        lookReportButton = (TextView) findViewById(R.id.look_report);
        loginLayout = (RelativeLayout) findViewById(R.id.relativeLayout_login);

        nameText.setText(name);
        // A missing title or code extra shows up as the text "null", because string concatenation
        // turns null into that word.
        codeText.setText("你是" + title + "的" + code + "号人");
        // The same drawable shows while loading and on failure, and the image is cached in memory
        // and on disk so showing it again avoids a new download.
        ImageLoader.getInstance()
                .displayImage(imagePath, codeImage, imageOptions);
    }

    private void setListeners() {

        // 点击返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 查看报告
        lookReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 自定义事件
                Map<String, Object> reportFlagMap = new HashMap<String, Object>();
                // The segmentation marks this entry point with source "reg"; the count 1 records
                // one occurrence per tap.
                reportFlagMap.put("appVersion", "Android" + CrashApplication.version);
                reportFlagMap.put("appPlat", "Android");
                reportFlagMap.put("countlySource", "reg");
                Countly.sharedInstance()
                       .events()
                       .recordEvent("CHECK_PERSONREPORT",
                          reportFlagMap, 1);

                // birthday needs at least three dash-separated numeric parts: "1990-05-12" gives
                // year 1990, month 5 and day 12, with the month kept 1-based as written. A null or
                // shorter value stops the handler here, before any screen opens or any date is
                // saved.
                String[] split = birthday.split("-");
                int year = Integer.parseInt(split[0]);
                int month = Integer.parseInt(split[1]);
                int day = Integer.parseInt(split[2]);

                // Four targets: paid adult, paid child, unpaid adult and unpaid child; the child
                // check uses the year, month and day parsed above.
                if (CrashApplication.isPaidMember()) {
                    if (!CrashApplication.isChild(year, month, day)) {
                        Intent startintent = new Intent();
                        startintent.setClass(context,
                                             V9CountReportVipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("year",
                                      Integer.parseInt(birthday.split("-")[0]));
                        bundle.putInt("month",
                                      Integer.parseInt(birthday.split("-")[1]));
                        bundle.putInt("day",
                                      Integer.parseInt(birthday.split("-")[2]));
                        // The adult screens take a Bundle with control 1, an empty address-book id
                        // and a non-lunar date; the re-split birthday yields the same year, month
                        // and day as above.
                        bundle.putInt("control", 1);
                        bundle.putString("addressbook_id", "");
                        bundle.putBoolean("is_lunar", false);
                        startintent.putExtras(bundle);
                        startActivity(startintent);
                    } else {
                        // The child screens take plain extras with is_save false instead of a
                        // Bundle, and are started from the application context rather than the
                        // Activity.
                        Intent intent = new Intent().setClass(RegisterSuccessActivity.this.getApplicationContext(),
                                                              CountReportChildVipActivity.class);
                        intent.putExtra("year", year);
                        intent.putExtra("month", month);
                        intent.putExtra("name", "");
                        intent.putExtra("day", day);
                        intent.putExtra("is_lunar", false);
                        intent.putExtra("is_save", false);
                        startActivity(intent);
                    }
                } else {
                    if (!CrashApplication.isChild(year, month, day)) {
                        Intent startintent = new Intent();
                        startintent.setClass(context,
                                             V9CountReportNVipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("year",
                                      Integer.parseInt(birthday.split("-")[0]));
                        bundle.putInt("month",
                                      Integer.parseInt(birthday.split("-")[1]));
                        bundle.putInt("day",
                                      Integer.parseInt(birthday.split("-")[2]));
                        bundle.putInt("control", 1);
                        // The unpaid adult screen also gets an empty orderId and name, which the
                        // paid adult screen does not.
                        bundle.putString("orderId", "");
                        bundle.putString("name", "");
                        bundle.putString("addressbook_id", "");
                        bundle.putBoolean("is_lunar", false);
                        startintent.putExtras(bundle);
                        startActivity(startintent);
                    } else {
                        Intent intent = new Intent().setClass(RegisterSuccessActivity.this.getApplicationContext(),
                                                              CountReportChildActivity.class);
                        intent.putExtra("year", year);
                        intent.putExtra("month", month);
                        intent.putExtra("day", day);
                        intent.putExtra("is_lunar", false);
                        intent.putExtra("is_save", false);
                        intent.putExtra("name", "");
                        intent.putExtra("addressbook_id", "");
                        intent.putExtra("orderId", "");
                        startActivity(intent);
                    }
                }

                // Runs after the report screen is started, whatever branch was taken; mode 0 is
                // the private mode.
                SharedPreferences sp = getSharedPreferences("task_report",
                                                            0);
                // Before the first save, the default "0000-00-00" is what gets compared with
                // today.
                String storedTime = sp.getString("time",
                                                 "0000-00-00");

                // 返回的结果：
                // -1表示小于，也就是早
                // 0表示等于
                // 1表示大于，也就是晚
                compareResult = getResult(currentDate(),
                                          storedTime);

                // Fires whenever the stored day is not today; if the stored day is yesterday the
                // result is positive and isFinish runs. Once today is saved below, later taps on
                // the same day give 0 and skip it.
                if (compareResult != 0) {
                    CrashApplication.getInstance()
                                    .isFinish("report");
                }

                // 保存时间
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("time",
                                 currentDate());
                // commit writes synchronously, so the new day is stored before the handler
                // returns.
                editor.commit();
            }
        });

        // Tapping the login area closes this screen, the same as the back button.
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Formats the current instant as yyyy-MM-dd in a fixed UTC+8 zone, so the day changes at
     * midnight UTC+8 whatever the device zone is; at 23:30 UTC the result is already the next day.
     */
    private String currentDate() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        Date currentDate = new Date(System.currentTimeMillis());
        return df.format(currentDate);
    }

    /**
     * Parses both yyyy-MM-dd strings in UTC+8 and returns the sign of the first date compared with
     * the second. The click handler passes today as birthday and the stored date as customTime, so
     * 0 means both fall on the same day. The result is also written to compareResult.
     */
    public int getResult(String birthday, String customTime) {

        final String DATE_FORMAT_1 = "yyyy-MM-dd";

        DateFormat df = new SimpleDateFormat(DATE_FORMAT_1);
        df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        birthdayCalendar = Calendar.getInstance();
        storedDateCalendar = Calendar.getInstance();

        // If a parse fails, the error is only printed and any Calendar not yet set keeps the
        // moment of its getInstance call; a failure on the first string also skips the second, so
        // the comparison then involves the current time rather than a day boundary.
        try {
            birthdayCalendar.setTime(df.parse(birthday));
            storedDateCalendar.setTime(df.parse(customTime));
        } catch (ParseException e) {
            System.err.println("格式不正确");
        }

        //返回的结果：
        // -1表示小于，也就是早
        // 0表示等于
        // 1表示大于，也就是晚
        return compareResult = birthdayCalendar.compareTo(storedDateCalendar);
    }

}
