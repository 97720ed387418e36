/*
 * Shows a two-person friendship report. It reads both birthdays and names from the launching
 * intent and fills two 24-cell number diagrams locally with BirthNumerology. It then fetches the
 * combined report from the server and draws its bars, pie chart and text sections. getServerUser
 * stores the response's two person objects in firstReport and secondReport, and bindReportData and
 * every render method read those fields, so the assignment must come first. A floating pop menu
 * and the header buttons lead to sharing, PDF download, saving an order, the teacher list and
 * purchase, while isSaveEnabled and isVip decide what leaving and the paid sections do.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import app.common.DateUtils;
import app.enums.ModuleType;
import app.imagepreview.ImagePickerParams;
import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.ImageUtil;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import ly.count.android.sdk.Countly;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.teacher.TeacherTeamActivity;
import net.syrivik.mima96.ui.CircleImageView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.github.mikephil.charting.formatter.PercentFormatter;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

/**
 * Acts as the click listener for the pop-menu icons, which initViews registers with this activity.
 */
public class AssociateFriendActivity extends Activity implements View.OnClickListener {
    public static final int COUNTREPORT_KEYWORD_A_TV = R.id.countreport_keyword_a_tv;
    //成员信息
    public String firstBirthday;
    public String secondBirthday;
    public String firstName;
    public String secondName;
    /**
     * Intent extra "type". The purchase button parses it with Integer.parseInt, so it must hold
     * digits there, and submitReport sends it as product_id.
     */
    public String productType;
    /**
     * Intent extra "from". The value "list" hides the save layout in bindHeaderListeners.
     */
    public String sourceFrom;
    /**
     * True while the screen can still save the report as an order. Back and the back button then
     * prompt through dialog() instead of finishing, and initViews adds the save icon to the pop
     * menu. onCreate forces it false when an orderId was passed, and the refresh receiver clears
     * it.
     */
    public boolean isSaveEnabled;
    /**
     * Parsed birthdays, reassigned by both initViews and bindCountReport. They stay null when
     * parsing fails or secondBirthday is absent.
     */
    public Date firstDate = null, secondDate = null;
    public ImageView shareInfoImage;
    public ImageView buyBackground;
    public LinearLayout vipLayout;
    public ImageView goBuyImage;
    public LinearLayout bigImageLayout3, bigImageLayout4;
    /**
     * Snapshots of the two large-image layouts. They are kept after the first successful view so a
     * later tap reopens the saved file instead of capturing again, and saveBitmapToFile resets
     * them to null when saving fails.
     */
    public Bitmap firstBitmap, secondBitmap;
    public TextView lookBigText;
    public ImageButton backButton;
    /**
     * First person's birthday label and 24 diagram cells. initViews fills cell i from
     * BirthNumerology.getAllValues()[i], and layoutDiagramCells positions them.
     */
    public TextView primaryYearText;
    public TextView primaryCell1;
    public TextView primaryCell2;
    public TextView primaryCell3;
    public TextView primaryCell4;
    public TextView primaryCell5;
    public TextView primaryCell6;
    public TextView primaryCell7;
    public TextView primaryCell8;
    public TextView primaryCell9;
    public TextView primaryCell10;
    public TextView primaryCell11;
    public TextView primaryCell12;
    public TextView primaryCell13;
    public TextView primaryCell14;
    public TextView primaryCell15;
    public TextView primaryCell16;
    public TextView primaryCell17;
    public TextView primaryCell18;
    public TextView primaryCell19;
    public TextView primaryCell20;
    public TextView primaryCell21;
    public TextView primaryCell22;
    public TextView primaryCell23;
    public TextView primaryCell24;
    /**
     * Second person's label and 24 cells, filled the same way and placed at the same coordinates
     * as the primary cells.
     */
    public TextView secondaryYearText;
    public TextView secondaryCell1;
    public TextView secondaryCell2;
    public TextView secondaryCell3;
    public TextView secondaryCell4;
    public TextView secondaryCell5;
    public TextView secondaryCell6;
    public TextView secondaryCell7;
    public TextView secondaryCell8;
    public TextView secondaryCell9;
    public TextView secondaryCell10;
    public TextView secondaryCell11;
    public TextView secondaryCell12;
    public TextView secondaryCell13;
    public TextView secondaryCell14;
    public TextView secondaryCell15;
    public TextView secondaryCell16;
    public TextView secondaryCell17;
    public TextView secondaryCell18;
    public TextView secondaryCell19;
    public TextView secondaryCell20;
    public TextView secondaryCell21;
    public TextView secondaryCell22;
    public TextView secondaryCell23;
    public TextView secondaryCell24;
    /**
     * Keyword cells of the count report, filled with the first person's values. The shadow cells
     * below get the second person's values and identical positions.
     */
    public TextView keywordCell1;
    public TextView keywordCell2;
    public TextView keywordCell3;
    public TextView keywordCell4;
    public TextView keywordCell5;
    public TextView keywordCell6;
    public TextView keywordCell7;
    public TextView keywordCell8;
    public TextView keywordCell9;
    public TextView keywordCell10;
    public TextView keywordCell11;
    public TextView keywordCell12;
    public TextView keywordCell13;
    public TextView keywordCell14;
    public TextView keywordCell15;
    public TextView keywordCell16;
    public TextView keywordCell17;
    public TextView keywordCell18;
    public TextView keywordCell19;
    public TextView keywordCell20;
    public TextView keywordCell21;
    public TextView keywordCell22;
    public TextView keywordCell23;
    public TextView keywordCell24;
    public TextView keywordShadowCell1;
    public TextView keywordShadowCell2;
    public TextView keywordShadowCell3;
    public TextView keywordShadowCell4;
    public TextView keywordShadowCell5;
    public TextView keywordShadowCell6;
    public TextView keywordShadowCell7;
    public TextView keywordShadowCell8;
    public TextView keywordShadowCell9;
    public TextView keywordShadowCell10;
    public TextView keywordShadowCell11;
    public TextView keywordShadowCell12;
    public TextView keywordShadowCell13;
    public TextView keywordShadowCell14;
    public TextView keywordShadowCell15;
    public TextView keywordShadowCell16;
    public TextView keywordShadowCell17;
    public TextView keywordShadowCell18;
    public TextView keywordShadowCell19;
    public TextView keywordShadowCell20;
    public TextView keywordShadowCell21;
    public TextView keywordShadowCell22;
    public TextView keywordShadowCell23;
    public TextView keywordShadowCell24;
    public LinearLayout personalityLayout;
    public LinearLayout friendLayout;
    public LinearLayout consumeLayout;
    public LinearLayout loadingLayout;
    public LinearLayout studyLayout;
    public RelativeLayout watermarkLayout;
    public PieChart pieChart;
    public ProgressBar helpRateBar;
    public TextView helpRateText;
    public ProgressBar mindRateBar;
    public TextView mindRateText;
    public ProgressBar violenceLeftBar;
    public ProgressBar violenceRightBar;
    public ProgressBar moodLeftBar;
    public ProgressBar moodRightBar;
    public LinearLayout interactionLayout;
    public LinearLayout personalityTextLayout;
    public LinearLayout makeFriendsLayout;
    public TextView interpretationText;
    public LinearLayout growthLayout;
    public LinearLayout consumeTextLayout;
    public TextView violenceText;
    public TextView moodText;
    public ImageView moodDegreeLeftImage;
    public ImageView moodDegreeRightImage;
    /**
     * Pixel size of the quan_associate drawable after loadScaledBitmap has scaled it to the screen
     * width. setDiagramView converts cell coordinates with it, and a width of exactly 1440 selects
     * a smaller reference circle.
     */
    public int quanWidth;
    public int quanHeight;
    public CircleImageView photoLeft;
    public CircleImageView photoRight;
    /**
     * The "hf" and "hf2" objects of the last successful response. They are null until then, and
     * bindReportData and every render method read them.
     */
    public JSONObject firstReport = null;
    public JSONObject secondReport = null;
    /**
     * Image URLs indexed by the server's moodDegree value. Index 0 is an empty string and indices
     * 1 to 8 are the mood-degree images, so a degree outside 0 to 8 makes get throw.
     */
    public List<String> moodImageUrls = new ArrayList<>();

    /**
     * Containers for the getalongIntroList rows: getAlongLayout shows the second person's list and
     * getAlong2Layout the first person's.
     */
    public LinearLayout getAlongLayout;
    public LinearLayout getAlong2Layout;
    //小箭头图片
    public ImageView sharePopImage;
    public ImageView downloadPopImage;
    public ImageView decodePopImage;
    public ImageView closePopImage;
    public ImageView savePopImage;
    /**
     * Pop-menu icons in fan-out order: decode, download, save when enabled, then share. An icon's
     * index sets its travel distance and animation duration in onClick.
     */
    public List<ImageView> popImages = new ArrayList<>();
    /**
     * Whether the pop menu is open. It flips on every tap of the close icon.
     */
    public boolean popExpanded;
    public RelativeLayout commitLayout;//保存
    /**
     * Empty when no order id was passed. A non-empty value disables saving and makes the purchase
     * screen's "from" extra "order".
     */
    public String orderId = "";
    public TextView titleText;
    /**
     * Address book ids from the extras. onCreate turns null into an empty string, so submitReport
     * can skip them with isNotBlank.
     */
    public String addressBookId1, addressBookId2;
    public Long firstBirthdayMillis, secondBirthdayMillis;

    /**
     * Request code for the storage permission asked before sharing. onRequestPermissionsResult
     * calls shareReport when a request with this code comes back granted.
     */
    public int storageRequestCode = 1;
    /**
     * A result with this code only records a grant in secondPermissionGranted or shows the
     * settings dialog.
     */
    public int extraRequestCode = 2;
    public boolean secondPermissionGranted;

    /**
     * Wires the back button, the save layout and the decode layout. It must run after initViews,
     * which looks up commitLayout and decodeReportLayout.
     */
    public final void bindHeaderListeners() {
        getResources().getDrawable(R.drawable.icon_marry);
        if ("1".equals(productType) || "2".equals(productType)) {

        } else if ("3".equals(productType)) {

        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With saving still possible, the user is asked whether to save first; otherwise
                // the screen closes at once.
                if (isSaveEnabled) {
                    dialog();
                } else {
                    finish();
                }
            }
        });
        // This runs after onCreate has set the save layout's visibility from isSaveEnabled, so
        // arriving from the list hides it even when saving is enabled.
        if (StringUtils.isNotBlank(sourceFrom) && sourceFrom.equals("list")) {
            commitLayout.setVisibility(View.GONE);
        }
        commitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
            }
        });

        decodeReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records an analytics event with app version, platform and source, then opens the
                // teacher list with type "one". The pop menu's decode icon does the same.
                Map<String, Object> mapTeam1 = new HashMap<>();
                mapTeam1.put("appVersion", "Android" + CrashApplication.version);
                mapTeam1.put("appPlat", "Android");
                mapTeam1.put("countlySource", "combine");
                Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", mapTeam1, 1);
                Intent intent = new Intent(getApplicationContext(), TeacherTeamActivity.class);
                intent.putExtra("type", "one");
                startActivity(intent);
            }
        });

    }

    /**
     * Application singleton, read for the user id that goes into the report URL.
     */
    public final CrashApplication crashApp = CrashApplication.getInstance();

    /**
     * Save prompt built by dialog(). Its buttons dismiss it through this field.
     */
    public AlertDialog confirmDialog;
    public View dialogView;

    /**
     * Fetches the combined report for both people and fills every server-driven section. Without a
     * network it returns at once: the loading layout stays visible and no dialog appears.
     * initViews calls it, and so does the refresh receiver; each section clears its container
     * before adding rows, so a repeat call replaces the rows rather than duplicating them.
     */
    public void getServerUser() {

        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            return;
        }
        String req = null;
        try {
            // The user id and both birthdays go into the path unencoded, while the names are
            // URL-encoded as UTF-8 query parameters. UrlBuilder then appends the app's common
            // parameters.
            req = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/cp/relation/report_friend/" + crashApp.getUid() + "/" + firstBirthday + "/" + secondBirthday + "?name=" + URLEncoder.encode(firstName, "utf-8") + "&name2=" + URLEncoder.encode(secondName, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        new AuthRequest(appContext, Request.Method.GET, req, "cp_report_friend", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Only code 0 is rendered. Any other code leaves the loading layout in place
                    // and shows no message.
                    if (jsonObject.getInt("code") == 0) {
                        // The share icon and the watermark appear only after a successful load.
                        shareInfoImage.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        watermarkLayout.setVisibility(View.VISIBLE);
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Both person objects must be stored before bindReportData and the render
                        // methods run, because those methods read the fields rather than taking
                        // arguments.
                        firstReport = data.getJSONObject("hf");
                        secondReport = data.getJSONObject("hf2");
                        // Each of these catches JSONException itself, so a key missing inside a
                        // section is only logged. Other runtime exceptions, such as an index out
                        // of range, reach the catch below.
                        bindReportData(data);
                        renderPersonality();
                        renderFriends();
                        renderPieChart();
                        renderStudy();
                        renderConsume();
                    }
                } catch (Exception e) {
                    // A missing data, hf or hf2 key, or any uncaught failure while rendering, ends
                    // in the load-fail dialog, whose button closes the screen.
                    showLoadFailDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure shows the same dialog.
                showLoadFailDialog();
                error.printStackTrace();
            }
        };

    }

    /**
     * Notice dialog whose confirm button finishes the activity. Dismissing it with back leaves the
     * screen open, because cancelable keeps its default.
     */
    public final void showLoadFailDialog() {
        AlertDialog.Builder adialog = new AlertDialog.Builder(AssociateFriendActivity.this);
        adialog.setIcon(R.drawable.icon);
        adialog.setTitle(getResources().getString(R.string.dialog_hint_));
        adialog.setMessage(getResources().getString(R.string.mimaku_load_fail));
        adialog.setPositiveButton("确定", (dialog, which) -> {
            AssociateFriendActivity.this.finish();
        });
        adialog.show();
    }

    /**
     * Wraps the text in one foreground-color span from start up to end. Callers pass length - 7
     * and length, so the last seven characters turn grey. Example: a 20-character string gets the
     * span over indices 13 to 20. A string shorter than seven characters gives a negative start,
     * which setSpan rejects with an exception.
     */
    public final SpannableString makeColoredText(String text, String color, int start, int end) {
        SpannableString styledText = new SpannableString(text);
        styledText.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return styledText;
    }

    /**
     * Fills the photos, rate bars, mood indicators and all text sections from the response.
     * Everything runs inside one try, so the first JSONException stops the remaining sections
     * while those already filled stay on screen.
     */
    public final void bindReportData(JSONObject data) {
        // The empty first entry lets moodDegree values 1 to 8 index the list directly.
        moodImageUrls.add("");
        moodImageUrls.add("https://cdn.service.example/upload/hologram/mooddegree/1.png");
        moodImageUrls.add("https://cdn.service.example/upload/hologram/mooddegree/2.png");
        moodImageUrls.add("https://cdn.service.example/upload/hologram/mooddegree/3.png");
        moodImageUrls.add("https://cdn.service.example/upload/hologram/mooddegree/4.png");
        moodImageUrls.add("https://cdn.service.example/upload/hologram/mooddegree/5.png");
        moodImageUrls.add("https://cdn.service.example/upload/hologram/mooddegree/6.png");
        moodImageUrls.add("https://cdn.service.example/upload/hologram/mooddegree/7.png");
        moodImageUrls.add("https://cdn.service.example/upload/hologram/mooddegree/8.png");
        try {
            //双方头像
            ImageLoader.getInstance().displayImage(firstReport.getJSONObject("relationship").getString("photo"), photoLeft, imageOptions);
            ImageLoader.getInstance().displayImage(secondReport.getJSONObject("relationship").getString("photo"), photoRight, imageOptions);
            //通过率左右
            mindRateBar.setProgress(data.getInt("mindRate"));
            helpRateBar.setProgress(data.getInt("helpRate"));
            mindRateText.setText(data.getInt("mindRate") + "%");
            helpRateText.setText(data.getInt("helpRate") + "%");
            //情绪烈度左右
            violenceLeftBar.setProgress(firstReport.getJSONObject("moodStyleIndex").getInt("moodViolence"));
            violenceRightBar.setProgress(secondReport.getJSONObject("moodStyleIndex").getInt("moodViolence"));
            //情绪程度左右
            loadImageFromNetwork(moodImageUrls.get(firstReport.getJSONObject("moodStyleIndex").getInt("moodDegree")), moodDegreeLeftImage);
            loadImageFromNetwork(moodImageUrls.get(secondReport.getJSONObject("moodStyleIndex").getInt("moodDegree")), moodDegreeRightImage);
            //不可言说的
            moodLeftBar.setProgress(firstReport.getJSONObject("moodStyleIndex").getInt("moodIneffable"));
            moodRightBar.setProgress(secondReport.getJSONObject("moodStyleIndex").getInt("moodIneffable"));

            data.getInt("helpRate");
            // Suffix appended to the last row of each list. The grey span covers only the final
            // seven characters of the combined text.
            final String fromMmk = getString(R.string.from_mmk);
            // Every row added below shares this single LayoutParams instance. styleTextView sets
            // the same margins on it each time.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            interactionLayout.removeAllViews();
            // Only the last element gets the suffix and the grey span; the others are plain. For a
            // three-item list, items 0 and 1 are plain and item 2 ends with fromMmk.
            for (int i = 0; i < data.getJSONArray("hudongIntroList").length(); i++) {
                TextView price = new TextView(appContext);
                if (data.getJSONArray("hudongIntroList").length() - 1 == i) {
                    String changeTxt1 = data.getJSONArray("hudongIntroList").getString(i) + fromMmk;
                    SpannableString styledText =
                            makeColoredText(changeTxt1, "#999999",
                                    changeTxt1.length() - 7, changeTxt1.length());
                    price.setText(styledText);
                } else {
                    price.setText(data.getJSONArray("hudongIntroList").getString(i));
                }
                styleTextView(params, price);
                interactionLayout.addView(price, params);
            }
            personalityTextLayout.removeAllViews();
            for (int i = 0; i < data.getJSONArray("personalityIntroList").length(); i++) {
                TextView price = new TextView(appContext);
                if (data.getJSONArray("personalityIntroList").length() - 1 == i) {
                    String changeTxt1 = data.getJSONArray("personalityIntroList").getString(i) + fromMmk;
                    SpannableString styledText =
                            makeColoredText(changeTxt1, "#999999",
                                    changeTxt1.length() - 7, changeTxt1.length());
                    price.setText(styledText);
                } else {
                    price.setText(data.getJSONArray("personalityIntroList").getString(i));
                }
                styleTextView(params, price);
                personalityTextLayout.addView(price, params);
            }
            makeFriendsLayout.removeAllViews();
            for (int i = 0; i < data.getJSONArray("jiaoyouIntroList").length(); i++) {
                TextView price = new TextView(appContext);
                if (data.getJSONArray("jiaoyouIntroList").length() - 1 == i) {
                    String changeTxt1 = data.getJSONArray("jiaoyouIntroList").getString(i) + fromMmk;
                    SpannableString styledText =
                            makeColoredText(changeTxt1, "#999999",
                                    changeTxt1.length() - 7, changeTxt1.length());
                    price.setText(styledText);
                } else {
                    price.setText(data.getJSONArray("jiaoyouIntroList").getString(i));
                }
                styleTextView(params, price);
                makeFriendsLayout.addView(price, params);
            }
            // Single-text sections get the same suffix and grey tail.
            String changeTxt2 = data.getString("communicationIntro") + fromMmk;
            SpannableString styledText1 = makeColoredText(changeTxt2, "#999999", changeTxt2.length() - 7, changeTxt2.length());
            interpretationText.setText(styledText1);

            growthLayout.removeAllViews();
            for (int i = 0; i < data.getJSONArray("studyIntroList").length(); i++) {
                TextView price = new TextView(appContext);
                if (data.getJSONArray("studyIntroList").length() - 1 == i) {
                    String changeTxt1 = data.getJSONArray("studyIntroList").getString(i) + fromMmk;
                    SpannableString styledText =
                            makeColoredText(changeTxt1, "#999999",
                                    changeTxt1.length() - 7, changeTxt1.length());
                    price.setText(styledText);
                } else {
                    price.setText(data.getJSONArray("studyIntroList").getString(i));
                }
                styleTextView(params, price);
                growthLayout.addView(price, params);
            }
            consumeTextLayout.removeAllViews();

            for (int i = 0; i < data.getJSONArray("baijiaIntroList").length(); i++) {
                TextView price = new TextView(appContext);
                if (data.getJSONArray("baijiaIntroList").length() - 1 == i) {
                    String changeTxt1 = data.getJSONArray("baijiaIntroList").getString(i) + fromMmk;
                    SpannableString styledText =
                            makeColoredText(changeTxt1, "#999999",
                                    changeTxt1.length() - 7, changeTxt1.length());
                    price.setText(styledText);
                } else {
                    price.setText(data.getJSONArray("baijiaIntroList").getString(i));
                }
                styleTextView(params, price);
                consumeTextLayout.addView(price, params);
            }
            String changeTxt1 = data.getString("moodViolenceIntro") + fromMmk;
            SpannableString styledText2 = makeColoredText(changeTxt1, "#999999", changeTxt1.length() - 7, changeTxt1.length());
            violenceText.setText(styledText2);

            String changeTxt3 = data.getString("moodIneffableIntro") + fromMmk;
            SpannableString styledText4 = makeColoredText(changeTxt3, "#999999", changeTxt3.length() - 7, changeTxt3.length());
            moodText.setText(styledText4);
            getAlongLayout.removeAllViews();
            // The second person's get-along tips are numbered from 1, as "1)", "2)" and so on, and
            // none of them gets the suffix.
            for (int i = 0; i < secondReport.getJSONArray("getalongIntroList").length(); i++) {
                TextView price = new TextView(appContext);
                price.setText((i + 1) + ")" + secondReport.getJSONArray("getalongIntroList").getString(i));
                styleTextView(params, price);
                getAlongLayout.addView(price, params);
            }
            getAlong2Layout.removeAllViews();
            // The first person's tips use the same numbering, and the last one also gets the
            // suffix after its number and text.
            for (int i = 0; i < firstReport.getJSONArray("getalongIntroList").length(); i++) {
                TextView price = new TextView(appContext);
                if (firstReport.getJSONArray("getalongIntroList").length() - 1 == i) {
                    String changeTxt4 = (i + 1) + ")" + firstReport.getJSONArray("getalongIntroList").getString(i) + fromMmk;
                    SpannableString styledText5 =
                            makeColoredText(changeTxt4, "#999999",
                                    changeTxt4.length() - 7, changeTxt4.length());
                    price.setText(styledText5);
                } else {
                    price.setText((i + 1) + ")" + firstReport.getJSONArray("getalongIntroList").getString(i));
                }
                styleTextView(params, price);
                getAlong2Layout.addView(price, params);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives a generated row 0.1em letter spacing, 1.5x line height, the G4 text color and 16sp
     * text. It also sets a 15-pixel top margin on the shared params, in raw pixels rather than dp.
     * Because getResources pins fontScale to 1, the 16sp size does not follow the system font
     * setting.
     */
    public final void styleTextView(LinearLayout.LayoutParams params, TextView price) {
        price.setLetterSpacing(0.1F);
        price.setLineSpacing(0F, 1.5F);
        params.setMargins(0, 15, 0, 0);
        price.setTextColor(getResources().getColor(R.color.colorTextG4));
        price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
    }

    /**
     * Records a share event and stores the sharing details in the SHARE_WEIXI preferences. It then
     * opens ShareDialogActivity with the same title, body and URL, plus a JSON param_str that
     * describes both people.
     */
    public final void shareReport() {

        Map<String, Object> mapTeam2 = new HashMap<>();
        mapTeam2.put("appVersion", "Android" + CrashApplication.version);
        mapTeam2.put("appPlat", "Android");
        mapTeam2.put("countlySource", "combine");
        mapTeam2.put("type", "Combine");
        mapTeam2.put("paid", "true");
        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SHARE", mapTeam2, 1);

        String title = getResources().getString(R.string.share_friend_report_title);
        String content = getResources().getString(R.string.share_friend_report_content);
        // The share link uses the fixed product id 6 and puts the current user id in the refid
        // parameter.
        String url = "https://wx.service.example/cp/product/" + 6 + "?refid=" + CrashApplication.getInstance().getUid();
        // commit writes synchronously, so the values are stored before the share screen starts.
        // getCurrentUser must return a user here.
        SharedPreferences sp = getSharedPreferences("SHARE_WEIXI", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("userId", CrashApplication.getInstance().getUid());
        edit.putBoolean("isShare", true);
        edit.putString("name", CrashApplication.getInstance().getCurrentUser().getName());
        edit.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
        edit.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
        edit.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
        edit.putString("title", title);
        edit.putString("body", content);
        edit.putString("url", url);
        edit.commit();

        Properties properties = new Properties();
        properties.setProperty("isvip", (CrashApplication.isPaidMember()?"1":"0"));
        properties.setProperty("buystatus", CrashApplication.userBuyStatus());

        Map<String, Object> params = new HashMap<>();
        params.put("product_id", "6");
        params.put("user_id", "" + CrashApplication.getInstance().getUid());
        params.put("birthday", firstBirthday);
        params.put("name", firstName);
        params.put("birthday2", secondBirthday);
        params.put("name2", secondName);
        params.put("source", "Android");

        Intent intent = new Intent(this, ShareDialogActivity.class);
        intent.putExtra("share_img", "https://oss.service.example/upload/cp/img/icon_6.png");
        intent.putExtra("share_url", url);
        intent.putExtra("share_title", title);
        intent.putExtra("share_body", content);
        intent.putExtra("record_id", firstBirthday);
        intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
        intent.putExtra("type", ModuleType.REPORT.getCode());
        // param_str carries the product, the user, both names and birthdays, and the source,
        // serialized from the params map.
        JSONObject data = new JSONObject(params);
        intent.putExtra("param_str", data.toString());
        startActivity(intent);
    }

    /**
     * Converts dp to pixels, rounding positive values to the nearest pixel by adding 0.5 before
     * truncating. Example: 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, returned as 26.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);

    }

    /**
     * Looks up all views, writes the names and the locally computed diagram values, starts the
     * report request and prepares the pop menu. The birthdays and names must already be set,
     * because they are parsed here and encoded in getServerUser. The request starts before
     * onCreate wires the listeners, but Volley delivers its response later on the main thread,
     * after onCreate returns.
     */
    public final void initViews() {
        shareInfoImage = findViewById(R.id.share_infor);
        buyBackground = findViewById(R.id.buy_bg);
        goBuyImage = findViewById(R.id.go_buy);
        bigImageLayout3 = findViewById(R.id.linearLayout_bigImg3);
        bigImageLayout4 = findViewById(R.id.linearLayout_bigImg4);
        lookBigText = findViewById(R.id.look_big_tv);
        vipLayout = findViewById(R.id.linearLayout);
        backButton = findViewById(R.id.back_btn);
        primaryYearText = findViewById(R.id.yearSection);
        // The same two names fill nine left/right label pairs across the report sections.
        TextView name1 = findViewById(R.id.left_name);
        name1.setText(firstName);
        TextView name2 = findViewById(R.id.right_name);
        name2.setText(secondName);
        TextView name3 = findViewById(R.id.left_name1);
        name3.setText(firstName);
        TextView name4 = findViewById(R.id.right_name1);
        name4.setText(secondName);
        TextView nameH = findViewById(R.id.left_name2);
        nameH.setText(firstName);
        TextView nameHR = findViewById(R.id.right_name2);
        nameHR.setText(secondName);
        TextView nameI = findViewById(R.id.left_name3);
        nameI.setText(firstName);
        TextView nameIR = findViewById(R.id.right_name3);
        nameIR.setText(secondName);
        TextView nameJ = findViewById(R.id.left_name4);
        nameJ.setText(firstName);
        TextView nameJR = findViewById(R.id.right_name4);
        nameJR.setText(secondName);
        TextView nameK = findViewById(R.id.left_name5);
        nameK.setText(firstName);
        TextView nameKR = findViewById(R.id.right_name5);
        nameKR.setText(secondName);
        TextView nameL = findViewById(R.id.left_name6);
        nameL.setText(firstName);
        TextView nameLR = findViewById(R.id.right_name6);
        nameLR.setText(secondName);
        TextView nameM = findViewById(R.id.left_name7);
        nameM.setText(firstName);
        TextView nameMR = findViewById(R.id.right_name7);
        nameMR.setText(secondName);
        TextView nameN = findViewById(R.id.left_name8);
        nameN.setText(firstName);
        TextView nameNR = findViewById(R.id.right_name8);
        nameNR.setText(secondName);
        TextView abName = findViewById(R.id.ab_tv);
        // The suggestion string is formatted twice with the names swapped, once for each
        // direction.
        abName.setText(getString(R.string.cp_friend_suggest_for_ab, firstName, secondName));
        TextView baName = findViewById(R.id.ba_tv);
        baName.setText(getString(R.string.cp_friend_suggest_for_ab, secondName, firstName));
        primaryCell1 = findViewById(R.id.cf_a);
        primaryCell2 = findViewById(R.id.cf_b);
        primaryCell3 = findViewById(R.id.cf_c);
        primaryCell4 = findViewById(R.id.cf_d);
        primaryCell5 = findViewById(R.id.cf_e);
        primaryCell6 = findViewById(R.id.cf_f);
        primaryCell7 = findViewById(R.id.cf_g);
        primaryCell8 = findViewById(R.id.cf_h);
        primaryCell9 = findViewById(R.id.cf_i);
        primaryCell10 = findViewById(R.id.cf_j);
        primaryCell11 = findViewById(R.id.cf_k);
        primaryCell12 = findViewById(R.id.cf_l);
        primaryCell13 = findViewById(R.id.cf_m);
        primaryCell14 = findViewById(R.id.cf_n);
        primaryCell15 = findViewById(R.id.cf_o);
        primaryCell16 = findViewById(R.id.cf_p);
        primaryCell17 = findViewById(R.id.cf_q);
        primaryCell18 = findViewById(R.id.cf_r);
        primaryCell19 = findViewById(R.id.cf_s);
        primaryCell20 = findViewById(R.id.cf_t);
        primaryCell21 = findViewById(R.id.cf_u);
        primaryCell22 = findViewById(R.id.cf_v);
        primaryCell23 = findViewById(R.id.cf_w);
        primaryCell24 = findViewById(R.id.cf_x);
        secondaryYearText = findViewById(R.id.yearSection1);
        secondaryCell1 = findViewById(R.id.hf_a);
        secondaryCell2 = findViewById(R.id.hf_b);
        secondaryCell3 = findViewById(R.id.hf_c);
        secondaryCell4 = findViewById(R.id.hf_d);
        secondaryCell5 = findViewById(R.id.hf_e);
        secondaryCell6 = findViewById(R.id.hf_f);
        secondaryCell7 = findViewById(R.id.hf_g);
        secondaryCell8 = findViewById(R.id.hf_h);
        secondaryCell9 = findViewById(R.id.hf_i);
        secondaryCell10 = findViewById(R.id.hf_j);
        secondaryCell11 = findViewById(R.id.hf_k);
        secondaryCell12 = findViewById(R.id.hf_l);
        secondaryCell13 = findViewById(R.id.hf_m);
        secondaryCell14 = findViewById(R.id.hf_n);
        secondaryCell15 = findViewById(R.id.hf_o);
        secondaryCell16 = findViewById(R.id.hf_p);
        secondaryCell17 = findViewById(R.id.hf_q);
        secondaryCell18 = findViewById(R.id.hf_r);
        secondaryCell19 = findViewById(R.id.hf_s);
        secondaryCell20 = findViewById(R.id.hf_t);
        secondaryCell21 = findViewById(R.id.hf_u);
        secondaryCell22 = findViewById(R.id.hf_v);
        secondaryCell23 = findViewById(R.id.hf_w);
        secondaryCell24 = findViewById(R.id.hf_x);
        personalityLayout = findViewById(R.id.individuality_ll);
        friendLayout = findViewById(R.id.friend_interactivity_ll);
        consumeLayout = findViewById(R.id.study_consume_ll);
        loadingLayout = findViewById(R.id.ll_loading);
        // The loading layout stays visible until a successful response hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        studyLayout = findViewById(R.id.study_grow_ll);
        decodeReportLayout = findViewById(R.id.counterport_jiema);
        watermarkLayout = findViewById(R.id.watermark_rl);
        pieChart = findViewById(R.id.associate_pie_chart2);
        helpRateBar = findViewById(R.id.helpRate);
        helpRateText = findViewById(R.id.helpRate_tv);
        mindRateBar = findViewById(R.id.mindRate);
        mindRateText = findViewById(R.id.mindRate_tv);
        violenceLeftBar = findViewById(R.id.violence_progb_l);
        violenceRightBar = findViewById(R.id.violence_progb_r);
        moodLeftBar = findViewById(R.id.moodineffable_progb_l);
        moodRightBar = findViewById(R.id.moodineffable_progb_r);
        interactionLayout = findViewById(R.id.interaction_tv);
        personalityTextLayout = findViewById(R.id.personality_tv);
        makeFriendsLayout = findViewById(R.id.makefriends_tv);
        interpretationText = findViewById(R.id.interpretation_tv);
        growthLayout = findViewById(R.id.growup_tv);
        consumeTextLayout = findViewById(R.id.consume_tv);
        violenceText = findViewById(R.id.violence_tv);
        moodText = findViewById(R.id.moodineffable_tv);
        getAlongLayout = findViewById(R.id.getalong_tv);
        getAlong2Layout = findViewById(R.id.getalong_tv1);
        moodDegreeLeftImage = findViewById(R.id.mooddegree_tv_l);
        moodDegreeRightImage = findViewById(R.id.mooddegree_tv_r);
        // The scaled bitmap is kept only for its dimensions, which setDiagramView reads.
        Bitmap quanCertain = loadScaledBitmap(R.drawable.quan_associate);
        quanWidth = quanCertain.getWidth();
        quanHeight = quanCertain.getHeight();
        photoLeft = findViewById(R.id.photo1);
        photoRight = findViewById(R.id.photo2);

        TextView primaryCells[] = {primaryCell1, primaryCell2, primaryCell3, primaryCell4, primaryCell5, primaryCell6, primaryCell7, primaryCell8,
                primaryCell9, primaryCell10, primaryCell11, primaryCell12, primaryCell13, primaryCell14, primaryCell15, primaryCell16, primaryCell17,
                primaryCell18, primaryCell19, primaryCell20, primaryCell21, primaryCell22, primaryCell23, primaryCell24};

        TextView secondaryCells[] = {secondaryCell1, secondaryCell2, secondaryCell3, secondaryCell4, secondaryCell5, secondaryCell6, secondaryCell7,
                secondaryCell8, secondaryCell9, secondaryCell10, secondaryCell11, secondaryCell12, secondaryCell13, secondaryCell14,
                secondaryCell15, secondaryCell16, secondaryCell17, secondaryCell18, secondaryCell19, secondaryCell20, secondaryCell21,
                secondaryCell22, secondaryCell23, secondaryCell24};


        // Birthdays are parsed as midnight in GMT+08:00, so the resulting Date does not depend on
        // the device time zone. A ParseException is only logged and leaves the date null.
        SimpleDateFormat birthfds = new SimpleDateFormat("yyyy-MM-dd");
        birthfds.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        primaryYearText.setText(firstBirthday);
        secondaryYearText.setText(secondBirthday);
        try {
            firstDate = birthfds.parse(firstBirthday);
            // A missing second birthday leaves secondDate null.
            if (secondBirthday != null) {
                secondDate = birthfds.parse(secondBirthday);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        BirthNumerology firstNumber = new BirthNumerology(firstDate);
        BirthNumerology secondNumber = new BirthNumerology(secondDate);
        // Cells are filled in array order, so cell i shows getAllValues()[i]. The array must hold
        // at least 24 values.
        for (int i = 0; i < primaryCells.length; i++) {
            primaryCells[i].setText(firstNumber.getAllValues()[i]);
        }
        for (int i = 0; i < secondaryCells.length; i++) {
            secondaryCells[i].setText(secondNumber.getAllValues()[i]);
        }


        // Starts the asynchronous report request.
        getServerUser();

        Integer.parseInt(firstNumber.getCoreNumber());
        Integer.parseInt(secondNumber.getCoreNumber());
        commitLayout = findViewById(R.id.commit);
        titleText = findViewById(R.id.codeTxtAppTitle);
        sharePopImage = findViewById(R.id.share_pop_iv);
        sharePopImage.setOnClickListener(this);
        downloadPopImage = findViewById(R.id.down_pop_iv);
        downloadPopImage.setOnClickListener(this);
        decodePopImage = findViewById(R.id.jiema_pop_iv);
        decodePopImage.setOnClickListener(this);
        closePopImage = findViewById(R.id.close_pop_iv);
        closePopImage.setOnClickListener(this);
        // Icons are added in fan-out order. The save icon joins only if saving is enabled at this
        // point, and it then sits between download and share.
        popImages.add(decodePopImage);
        popImages.add(downloadPopImage);

        if (isSaveEnabled) {
            savePopImage = findViewById(R.id.save_pop_iv);
            savePopImage.setOnClickListener(this);
            popImages.add(savePopImage);
        }
        popImages.add(sharePopImage);

        // Cell positions depend on quanWidth and quanHeight, which must already be set above.
        layoutDiagramCells();
        bindCountReport();
    }

    /**
     * Places both 24-cell diagrams at the same coordinates. The coordinates are in the frame of
     * the quan image's circle (quanActualWidth by quanActualHeight), and setDiagramView scales
     * them. Example with quanWidth 1080: cell 1 at x 141 gets a left margin of 141 * 1080 / 471 =
     * 323 pixels.
     */
    public final void layoutDiagramCells() {
        setDiagramView(primaryCell1, 141, 265);
        setDiagramView(primaryCell2, 153, 265);
        setDiagramView(primaryCell3, 176, 265);
        setDiagramView(primaryCell4, 188, 265);
        setDiagramView(primaryCell5, 223, 265);
        setDiagramView(primaryCell6, 235, 265);
        setDiagramView(primaryCell7, 258, 265);
        setDiagramView(primaryCell8, 270, 265);
        setDiagramView(primaryCell9, 149, 240);
        setDiagramView(primaryCell10, 181, 240);
        setDiagramView(primaryCell11, 231, 240);
        setDiagramView(primaryCell12, 267, 240);
        setDiagramView(primaryCell13, 165, 198);
        setDiagramView(primaryCell14, 249, 198);
        setDiagramView(primaryCell15, 204, 146);
        setDiagramView(primaryCell16, 224, 92);
        setDiagramView(primaryCell17, 180, 92);
        setDiagramView(primaryCell18, 203, 60);
        setDiagramView(primaryCell19, 105, 122);
        setDiagramView(primaryCell20, 300, 122);
        setDiagramView(primaryCell23, 161, 122);
        setDiagramView(primaryCell22, 240, 122);
        setDiagramView(primaryCell21, 266, 122);
        setDiagramView(primaryCell24, 139, 122);
        setDiagramView(secondaryCell1, 141, 265);
        setDiagramView(secondaryCell2, 153, 265);
        setDiagramView(secondaryCell3, 176, 265);
        setDiagramView(secondaryCell4, 188, 265);
        setDiagramView(secondaryCell5, 223, 265);
        setDiagramView(secondaryCell6, 235, 265);
        setDiagramView(secondaryCell7, 258, 265);
        setDiagramView(secondaryCell8, 270, 265);
        setDiagramView(secondaryCell9, 149, 240);
        setDiagramView(secondaryCell10, 181, 240);
        setDiagramView(secondaryCell11, 231, 240);
        setDiagramView(secondaryCell12, 267, 240);
        setDiagramView(secondaryCell13, 165, 198);
        setDiagramView(secondaryCell14, 249, 198);
        setDiagramView(secondaryCell15, 204, 146);
        setDiagramView(secondaryCell16, 224, 92);
        setDiagramView(secondaryCell17, 180, 92);
        setDiagramView(secondaryCell18, 203, 60);
        setDiagramView(secondaryCell19, 105, 122);
        setDiagramView(secondaryCell20, 300, 122);
        setDiagramView(secondaryCell23, 161, 122);
        setDiagramView(secondaryCell22, 240, 122);
        setDiagramView(secondaryCell21, 266, 122);
        setDiagramView(secondaryCell24, 139, 122);
    }

    /**
     * Built in onCreate before initViews can trigger any photo load. It shows the loading drawable
     * while fetching and the placeholder for an empty URI or a failure, and it caches images in
     * memory and on disk.
     */
    public DisplayImageOptions imageOptions;

    /**
     * Places two bitmaps side by side, topBitmap on the left, after scaling one so both have the
     * same height. The height is the larger of the two when isBaseMax is true, otherwise the
     * smaller, and the result is null if either input is null or recycled. Example: 1080x2000 and
     * 1080x1500 with isBaseMax false give height 1500, the left image scaled to 810x1500, and a
     * 1890x1500 result.
     */
    public static Bitmap mergeBitmap(Bitmap topBitmap, Bitmap bottomBitmap, boolean isBaseMax) {
        if (topBitmap == null || topBitmap.isRecycled() || bottomBitmap == null || bottomBitmap.isRecycled()) {
            return null;
        }
        int width = 0;
        int height = 0;
        if (isBaseMax) {
            //将宽或长取大者
            if (topBitmap.getHeight() > bottomBitmap.getHeight()) {
                height = topBitmap.getHeight();
            } else {
                height = bottomBitmap.getHeight();
            }
        } else {
            //取小者
            if (topBitmap.getHeight() < bottomBitmap.getHeight()) {
                height = topBitmap.getHeight();
            } else {
                height = bottomBitmap.getHeight();
            }
        }
        // 按选定的高度等比缩放
        if (topBitmap.getHeight() != height) {
            topBitmap = Bitmap.createScaledBitmap(topBitmap, (int) (topBitmap.getWidth() * 1.0f / topBitmap.getHeight() * height), height, false);
        } else if (bottomBitmap.getHeight() != height) {
            bottomBitmap = Bitmap.createScaledBitmap(bottomBitmap, (int) (bottomBitmap.getWidth() * 1.0f / bottomBitmap.getHeight() * height), height, false);
        }
        width = topBitmap.getWidth() + bottomBitmap.getWidth(); // 已经保证两者等高了
        // RGB_565 stores no alpha channel and uses half the memory of ARGB_8888.
        Bitmap comBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas cv = new Canvas(comBitmap);
        //左右放置
        Rect topRect = new Rect(0, 0, topBitmap.getWidth(), topBitmap.getHeight());
        Rect bottomSrc = new Rect(0, 0, bottomBitmap.getWidth(), bottomBitmap.getHeight());
        // The right image is drawn at its own size: its source and destination rectangles have
        // equal dimensions, so nothing is stretched.
        Rect bottomDst = new Rect(topBitmap.getWidth(), 0, width, height);
        cv.drawBitmap(topBitmap, topRect, topRect, null);
        cv.drawBitmap(bottomBitmap, bottomSrc, bottomDst, null);
        return comBitmap;
    }

    /**
     * Wires the share icon, the purchase button and the large-image link. All three are looked up
     * in initViews, which must run first.
     */
    public final void bindClickListeners() {
        shareInfoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permission is requested only on API 32 and below. A grant then continues
                // in onRequestPermissionsResult, which calls shareReport.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (ContextCompat.checkSelfPermission(AssociateFriendActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AssociateFriendActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
                    } else {
                        shareReport();
                    }
                } else {
                    shareReport();
                }

            }
        });

        goBuyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // productType must be numeric here, or parseInt throws NumberFormatException.
                Intent intent = new Intent(getApplicationContext(), PayReportActivity.class);
                intent.putExtra("name", firstName);
                intent.putExtra("name2", secondName);
                intent.putExtra("product_id", Integer.parseInt(productType));
                intent.putExtra("addressbook_id", addressBookId1);
                intent.putExtra("addressbook_id2", addressBookId2);
                intent.putExtra("orderId", orderId);
                intent.putExtra("birthday", firstBirthday);
                intent.putExtra("birthday2", secondBirthday);
                // An empty orderId sends an empty source; any other value passes "order".
                if ("".equals(orderId)) {
                    intent.putExtra("from", "");
                } else {
                    intent.putExtra("from", "order");
                }
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });


        lookBigText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With both snapshots cached, the previously saved file is reopened in the pager
                // without capturing again.
                if (firstBitmap != null && secondBitmap != null) {
                    ImagePickerParams repagerParams = new ImagePickerParams();
                    repagerParams.setPosition(0);
                    repagerParams.setFlag(Boolean.TRUE);
                    Log.i("path=", shareFile.getPath());
                    List<String> list = new ArrayList<String>();
                    list.add("file://" + shareFile.getPath());
                    repagerParams.setPaths(list);
                    ImageUtil.startImagePager(appContext, repagerParams);
                    return;
                }
                // The layouts are captured as currently drawn and merged at the smaller of their
                // two heights, then saved and shown.
                firstBitmap = getBitmap(bigImageLayout3);
                secondBitmap = getBitmap(bigImageLayout4);
                Bitmap mergedBitmap = mergeBitmap(firstBitmap, secondBitmap, false);
                saveBitmapToFile(mergedBitmap);
                return;
            }
        });

    }


    /**
     * The most recent merged image, written by saveBitmapToFile and reopened by the large-image
     * link.
     */
    public File shareFile;
    public FileOutputStream out;
    public RelativeLayout decodeReportLayout;

    /**
     * Writes the bitmap to the default pictures path under a name stamped with the current date
     * and time, then opens it in the image pager. On any failure the file is deleted, both cached
     * snapshots are cleared so the next tap captures again, and a short failure toast appears.
     */
    public final void saveBitmapToFile(Bitmap bitmap) {

        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String imagePath = simpleDateFormat.format(date);
        String fileName = "morereport" + imagePath + ".jpg";
        shareFile = new File(ImageUtil.getDefaultPicturesPath() + fileName);
        try {
            out = new FileOutputStream(shareFile);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            ImagePickerParams repagerParams = new ImagePickerParams();
            repagerParams.setPosition(0);
            repagerParams.setFlag(Boolean.TRUE);
            Log.i("path=", shareFile.getPath());
            List<String> list = new ArrayList<String>();
            list.add("file://" + shareFile.getPath());
            repagerParams.setPaths(list);
            ImageUtil.startImagePager(appContext, repagerParams);
        } catch (Exception e) {
            e.printStackTrace();
            shareFile.delete();
            firstBitmap = null;
            secondBitmap = null;
            Toast.makeText(appContext, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(appContext, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Builds the count-report diagram. Both photo views get the same scaled background, and the 24
     * keyword cells and 24 shadow cells are placed at identical coordinates. The keyword cells
     * show the first person's values and the shadow cells the second person's. pictureWidth and
     * pictureHeight must be set before the setDiagramView2 calls, since every margin is scaled by
     * them.
     */
    public final void bindCountReport() {

        ImageView iv1 = (ImageView) findViewById(R.id.countreport_photo_img);
        ImageView iv2 = (ImageView) findViewById(R.id.countreport_photo_img1);
        iv1.setImageBitmap(loadScaledBitmap(R.drawable.holographic_energy_pic));
        iv2.setImageBitmap(loadScaledBitmap(R.drawable.holographic_energy_pic));
        keywordCell1 = (TextView) findViewById(R.id.countreport_keyword_a_tv);
        keywordCell2 = (TextView) findViewById(R.id.countreport_keyword_b_tv);
        keywordCell3 = (TextView) findViewById(R.id.countreport_keyword_c_tv);
        keywordCell4 = (TextView) findViewById(R.id.countreport_keyword_d_tv);
        keywordCell5 = (TextView) findViewById(R.id.countreport_keyword_e_tv);
        keywordCell6 = (TextView) findViewById(R.id.countreport_keyword_f_tv);
        keywordCell7 = (TextView) findViewById(R.id.countreport_keyword_g_tv);
        keywordCell8 = (TextView) findViewById(R.id.countreport_keyword_h_tv);
        keywordCell9 = (TextView) findViewById(R.id.countreport_keyword_i_tv);
        keywordCell10 = (TextView) findViewById(R.id.countreport_keyword_j_tv);
        keywordCell11 = (TextView) findViewById(R.id.countreport_keyword_k_tv);
        keywordCell12 = (TextView) findViewById(R.id.countreport_keyword_l_tv);
        keywordCell13 = (TextView) findViewById(R.id.countreport_keyword_m_tv);
        keywordCell14 = (TextView) findViewById(R.id.countreport_keyword_n_tv);
        keywordCell15 = (TextView) findViewById(R.id.countreport_keyword_o_tv);
        keywordCell16 = (TextView) findViewById(R.id.countreport_keyword_p_tv);
        keywordCell17 = (TextView) findViewById(R.id.countreport_keyword_q_tv);
        keywordCell18 = (TextView) findViewById(R.id.countreport_keyword_r_tv);
        keywordCell19 = (TextView) findViewById(R.id.countreport_keyword_s_tv);
        keywordCell20 = (TextView) findViewById(R.id.countreport_keyword_t_tv);
        keywordCell21 = (TextView) findViewById(R.id.countreport_keyword_u_tv);
        keywordCell22 = (TextView) findViewById(R.id.countreport_keyword_v_tv);
        keywordCell23 = (TextView) findViewById(R.id.countreport_keyword_w_tv);
        keywordCell24 = (TextView) findViewById(R.id.countreport_keyword_x_tv);

        keywordShadowCell1 = (TextView) findViewById(R.id.countreport_keyword_a_tv1);
        keywordShadowCell2 = (TextView) findViewById(R.id.countreport_keyword_b_tv1);
        keywordShadowCell3 = (TextView) findViewById(R.id.countreport_keyword_c_tv1);
        keywordShadowCell4 = (TextView) findViewById(R.id.countreport_keyword_d_tv1);
        keywordShadowCell5 = (TextView) findViewById(R.id.countreport_keyword_e_tv1);
        keywordShadowCell6 = (TextView) findViewById(R.id.countreport_keyword_f_tv1);
        keywordShadowCell7 = (TextView) findViewById(R.id.countreport_keyword_g_tv1);
        keywordShadowCell8 = (TextView) findViewById(R.id.countreport_keyword_h_tv1);
        keywordShadowCell9 = (TextView) findViewById(R.id.countreport_keyword_i_tv1);
        keywordShadowCell10 = (TextView) findViewById(R.id.countreport_keyword_j_tv1);
        keywordShadowCell11 = (TextView) findViewById(R.id.countreport_keyword_k_tv1);
        keywordShadowCell12 = (TextView) findViewById(R.id.countreport_keyword_l_tv1);
        keywordShadowCell13 = (TextView) findViewById(R.id.countreport_keyword_m_tv1);
        keywordShadowCell14 = (TextView) findViewById(R.id.countreport_keyword_n_tv1);
        keywordShadowCell15 = (TextView) findViewById(R.id.countreport_keyword_o_tv1);
        keywordShadowCell16 = (TextView) findViewById(R.id.countreport_keyword_p_tv1);
        keywordShadowCell17 = (TextView) findViewById(R.id.countreport_keyword_q_tv1);
        keywordShadowCell18 = (TextView) findViewById(R.id.countreport_keyword_r_tv1);
        keywordShadowCell19 = (TextView) findViewById(R.id.countreport_keyword_s_tv1);
        keywordShadowCell20 = (TextView) findViewById(R.id.countreport_keyword_t_tv1);
        keywordShadowCell21 = (TextView) findViewById(R.id.countreport_keyword_u_tv1);
        keywordShadowCell22 = (TextView) findViewById(R.id.countreport_keyword_v_tv1);
        keywordShadowCell23 = (TextView) findViewById(R.id.countreport_keyword_w_tv1);
        keywordShadowCell24 = (TextView) findViewById(R.id.countreport_keyword_x_tv1);


        // This bitmap's size becomes the target frame for setDiagramView2's scaling.
        Bitmap quan = loadScaledBitmap(R.drawable.holographic_energy_pic);
        pictureWidth = quan.getWidth();
        pictureHeight = quan.getHeight();


        // These coordinates are in the 608 by 697 reference frame that setDiagramView2 scales
        // from.
        setDiagramView2(keywordCell1, 100, 580);
        setDiagramView2(keywordCell2, 140, 580);
        setDiagramView2(keywordCell3, 190, 580);
        setDiagramView2(keywordCell4, 230, 580);
        setDiagramView2(keywordCell5, 315, 580);
        setDiagramView2(keywordCell6, 355, 580);
        setDiagramView2(keywordCell7, 410, 580);
        setDiagramView2(keywordCell8, 440, 580);
        setDiagramView2(keywordCell9, 129, 490);
        setDiagramView2(keywordCell10, 200, 490);
        setDiagramView2(keywordCell11, 328, 490);
        setDiagramView2(keywordCell12, 428, 490);
        setDiagramView2(keywordCell13, 168, 380);
        setDiagramView2(keywordCell14, 368, 380);
        setDiagramView2(keywordCell15, 255, 255);
        setDiagramView2(keywordCell16, 295, 100);
        setDiagramView2(keywordCell17, 208, 100);
        setDiagramView2(keywordCell18, 250, 35);
        setDiagramView2(keywordCell19, 0, 200);
        setDiagramView2(keywordCell20, 510, 200);
        setDiagramView2(keywordCell21, 350, 200);
        setDiagramView2(keywordCell22, 408, 200);
        setDiagramView2(keywordCell23, 148, 200);
        setDiagramView2(keywordCell24, 98, 200);

        setDiagramView2(keywordShadowCell1, 100, 580);
        setDiagramView2(keywordShadowCell2, 140, 580);
        setDiagramView2(keywordShadowCell3, 190, 580);
        setDiagramView2(keywordShadowCell4, 230, 580);
        setDiagramView2(keywordShadowCell5, 315, 580);
        setDiagramView2(keywordShadowCell6, 355, 580);
        setDiagramView2(keywordShadowCell7, 410, 580);
        setDiagramView2(keywordShadowCell8, 440, 580);
        setDiagramView2(keywordShadowCell9, 129, 490);
        setDiagramView2(keywordShadowCell10, 200, 490);
        setDiagramView2(keywordShadowCell11, 328, 490);
        setDiagramView2(keywordShadowCell12, 428, 490);
        setDiagramView2(keywordShadowCell13, 168, 380);
        setDiagramView2(keywordShadowCell14, 368, 380);
        setDiagramView2(keywordShadowCell15, 255, 255);
        setDiagramView2(keywordShadowCell16, 295, 100);
        setDiagramView2(keywordShadowCell17, 208, 100);
        setDiagramView2(keywordShadowCell18, 250, 35);
        setDiagramView2(keywordShadowCell19, 0, 200);
        setDiagramView2(keywordShadowCell20, 510, 200);
        setDiagramView2(keywordShadowCell21, 350, 200);
        setDiagramView2(keywordShadowCell22, 408, 200);
        setDiagramView2(keywordShadowCell23, 148, 200);
        setDiagramView2(keywordShadowCell24, 98, 200);


        TextView primaryCells[] = {keywordCell1, keywordCell2, keywordCell3, keywordCell4, keywordCell5, keywordCell6, keywordCell7, keywordCell8,
                keywordCell9, keywordCell10, keywordCell11, keywordCell12, keywordCell13, keywordCell14, keywordCell15, keywordCell16, keywordCell17,
                keywordCell18, keywordCell19, keywordCell20, keywordCell21, keywordCell22, keywordCell23, keywordCell24};

        TextView secondaryCells[] = {keywordShadowCell1, keywordShadowCell2, keywordShadowCell3, keywordShadowCell4, keywordShadowCell5,
                keywordShadowCell6, keywordShadowCell7, keywordShadowCell8, keywordShadowCell9, keywordShadowCell10, keywordShadowCell11,
                keywordShadowCell12, keywordShadowCell13, keywordShadowCell14,
                keywordShadowCell15, keywordShadowCell16, keywordShadowCell17, keywordShadowCell18, keywordShadowCell19, keywordShadowCell20, keywordShadowCell21,
                keywordShadowCell22, keywordShadowCell23, keywordShadowCell24};


        // The birthdays are parsed again with the same pattern and zone, overwriting firstDate and
        // secondDate.
        SimpleDateFormat birthfds = new SimpleDateFormat("yyyy-MM-dd");
        birthfds.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        try {
            firstDate = birthfds.parse(firstBirthday);
            if (secondBirthday != null) {
                secondDate = birthfds.parse(secondBirthday);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        BirthNumerology firstNumber = new BirthNumerology(firstDate);
        BirthNumerology secondNumber = new BirthNumerology(secondDate);
        // Both loops use a fixed count of 24, matching the length of both arrays.
        for (int i = 0; i < 24; i++) {
            primaryCells[i].setText(firstNumber.getAllValues()[i]);
        }

        for (int i = 0; i < 24; i++) {
            secondaryCells[i].setText(secondNumber.getAllValues()[i]);
        }

    }

    /**
     * Positions a view inside a FrameLayout by scaling its margins from the 608 by 697 reference
     * frame to the scaled picture size. Example: pictureWidth 1080 and left 100 give 100 * 1080 /
     * 608 = 177 pixels. Multiplying before dividing leaves the truncation to the final step.
     */
    public void setDiagramView2(View view, int left, int top) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        int leftMargin = left * pictureWidth / referenceWidth;
        int topMargin = top * pictureHeight / referenceHeight;
        layoutParams.setMargins(leftMargin, topMargin, 0, 0);
        Log.i(tag, "left * screenWidth/picWidth " + pictureWidth * leftMargin / referenceWidth);
        Log.i(tag, "top * screenHeight/picHeight " + pictureHeight * topMargin / referenceHeight);

        view.setLayoutParams(layoutParams);
    }

    /**
     * Row subviews kept on each inflated row through setTag. Which fields are filled depends on
     * the row layout: the study, consume and personality rows use titleText, the friend rows the
     * left and right titles.
     */
    public static class ItemHolder {
        public TextView titleText;
        public TextView leftTitleText;
        public TextView rightTitleText;
        public View extraView;
        public View leftScoreView;
        public View rightScoreView;
    }

    /**
     * Log tag, set to the class's simple name.
     */
    public String tag = getClass().getSimpleName();

    /**
     * Draws a two-slice pie from both people's communicationScore. The first entry and first color
     * belong to the second person, and the second entry and color to the first person. Slices
     * carry empty labels, the legend and description are off, and touch is disabled.
     */
    public final void renderPieChart() {
        //圆心是否为镂空
        pieChart.setDrawHoleEnabled(false);
        //图表上的描述。取消可以删掉
        pieChart.getDescription().setEnabled(false);
        pieChart.setEntryLabelColor(Color.parseColor("#333333"));
        pieChart.getLegend().setEnabled(false);

        List<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#a5e5fe"));
        colors.add(Color.parseColor("#fbc4eb"));

        PieEntry entry1 = null;
        PieEntry entry2 = null;
        try {
            entry1 = new PieEntry(secondReport.getInt("communicationScore"), "");
            entry2 = new PieEntry(firstReport.getInt("communicationScore"), "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        entries.add(entry1);
        entries.add(entry2);
        //设置显示图表
        PieDataSet pieDataSet = new PieDataSet(entries, "");
        pieDataSet.setSliceSpace(0f);
        pieDataSet.setSelectionShift(1f);
        pieDataSet.setColors(colors);
        ChartData<IPieDataSet> pieDatas = new PieData(pieDataSet);
        // Values are drawn in white at text size 0 through PercentFormatter.
        pieDatas.setDrawValues(true);
        pieDatas.setValueTextColor(Color.parseColor("#ffffff"));
        pieDatas.setValueTextSize(0f);

        pieDatas.setValueFormatter(new PercentFormatter());
        pieChart.setData(pieDatas);

        pieChart.setTouchEnabled(false);
        pieChart.highlightValues(null);
        // invalidate redraws the chart with the data just set.
        pieChart.invalidate();
    }

    /**
     * Adds one row per entry of the first person's baijiaList, showing that entry's name and two
     * horizontal bars at 16 dp per score point. The left bar is the first person's score and the
     * right bar the second person's entry at the same index. The second list must be at least as
     * long; otherwise the JSONException ends the loop and the rows added so far stay.
     */
    public final void renderConsume() {
        consumeLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);

        try {
            for (int i = 0; i < firstReport.getJSONArray("baijiaList").length(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.associate_study_growup, consumeLayout, false);
                final ItemHolder holder = new ItemHolder();
                holder.titleText = (TextView) view.findViewById(R.id.title);
                holder.leftScoreView = view.findViewById(R.id.score1);
                holder.rightScoreView = view.findViewById(R.id.score2);
                view.setTag(holder);
                holder.titleText.setText(firstReport.getJSONArray("baijiaList").getJSONObject(i).getString("name"));
                setDiagramViewR16(holder.leftScoreView, firstReport.getJSONArray("baijiaList").getJSONObject(i).getInt("score"));
                setDiagramViewR16(holder.rightScoreView, secondReport.getJSONArray("baijiaList").getJSONObject(i).getInt("score"));
                consumeLayout.addView(view, params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Titles come from the first person's studyName array, and bar widths from both studyScore
     * arrays at the same index, at 25 dp per point. A score of 3 gives a 75 dp bar.
     */
    public final void renderStudy() {
        studyLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);

        try {
            for (int i = 0; i < firstReport.getJSONArray("studyName").length(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.associate_study_growup, studyLayout, false);
                final ItemHolder holder = new ItemHolder();
                holder.titleText = (TextView) view.findViewById(R.id.title);
                holder.leftScoreView = view.findViewById(R.id.score1);
                holder.rightScoreView = view.findViewById(R.id.score2);
                view.setTag(holder);
                holder.titleText.setText(firstReport.getJSONArray("studyName").getString(i));
                setDiagramViewR(holder.leftScoreView, firstReport.getJSONArray("studyScore").getInt(i));
                setDiagramViewR(holder.rightScoreView, secondReport.getJSONArray("studyScore").getInt(i));
                studyLayout.addView(view, params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches an image through the shared Volley queue, decoded as RGB_565 with no size limit (max
     * width and height 0). It then scales the image to the screen width, keeping the aspect ratio.
     * Example: a 300x200 image on a 1080-pixel screen scales by 3.6 to 1080x720.
     */
    public void loadImageFromNetwork(String url, ImageView imageView) {

        Request<Bitmap> imageRequest = new ImageRequest(url,
                new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap response) {
                        try {
                            int widthScreen = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                            int widthPic = response.getWidth();
                            int heightPic = response.getHeight();
                            // 使图片的大小缩放到手机的可视宽度
                            float wscale = (float) (widthScreen) / (float) widthPic; // 得到宽的缩放比例
                            Matrix matrix = new Matrix();
                            matrix.postScale(wscale, wscale);
                            Bitmap scaled = Bitmap.createBitmap(response, 0, 0, widthPic, heightPic,
                                    matrix, true);
                            imageView.setImageBitmap(scaled);
                        } catch (Exception e) {
                            // Any exception while scaling shows the launcher icon instead.
                            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                        }
                    }
                }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error also falls back to the launcher icon.
                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
            }
        });

        /** 设置重试策略 */
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));
        // The request is queued with the retry policy set above: 60 seconds for the first attempt
        // and one retry. With a backoff multiplier of 1.0, Volley doubles the timeout for the
        // retry to 120 seconds.
        CrashApplication.getHttpQueue().add(imageRequest);
    }

    /**
     * The activity itself, used as the Context for requests, toasts, inflation and the image
     * pager.
     */
    public Context appContext = this;

    /**
     * Shows the save prompt, reusing the delete-dialog layout with its action relabelled as a blue
     * save button and the extra titles hidden. Cancel dismisses the prompt and finishes without
     * saving. Save dismisses it and calls submitReport, which finishes the screen only if the
     * server reports success.
     */
    public void dialog() {
        dialogView = LayoutInflater.from(appContext).inflate(R.layout.count_vip_delete_dialog, null);
        //实例化各个控件
        TextView delete = (TextView) dialogView.findViewById(R.id.delete);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
        TextView title2 = (TextView) dialogView.findViewById(R.id.title2);
        TextView title3 = (TextView) dialogView.findViewById(R.id.title3);
        delete.setText(getString(R.string.save));
        delete.setTextColor(getResources().getColor(R.color.blue));
        cancel.setTextColor(getResources().getColor(R.color.colorTextG4));
        title1.setText(getString(R.string.cp_save_report));
        title2.setVisibility(View.GONE);
        title3.setVisibility(View.GONE);
        //放弃保存
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                finish();
            }
        });
        //去保存
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                submitReport();
            }
        });
        // setContentView follows show() because an AlertDialog installs its own content when it is
        // first shown, which would replace a view set earlier.
        confirmDialog = new AlertDialog.Builder(appContext, R.style.home_dialog).create();
        confirmDialog.show();
        confirmDialog.setContentView(dialogView);
    }

    /**
     * Records a save event and posts the report as an order with both names and birthdays, the
     * product type and type "2". A success flag of true finishes the screen; false shows the
     * server's message and keeps the screen open.
     */
    public final void submitReport() {

        Map<String, Object> mapTeam2 = new HashMap<>();
        mapTeam2.put("appVersion", "Android" + CrashApplication.version);
        mapTeam2.put("appPlat", "Android");
        mapTeam2.put("countlySource", "combine");
        mapTeam2.put("type", "Combine");
        mapTeam2.put("paid", "true");
        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SAVE", mapTeam2, 1);

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/cp/order/add");
        CrashApplication application = CrashApplication.getInstance();
        Map params = new HashMap<>();
        params.put("user_id", "" + application.getUid());
        params.put("birthday", firstBirthday);
        params.put("birthday2", secondBirthday);
        params.put("product_id", productType);
        params.put("name", firstName);
        params.put("name2", secondName);
        params.put("type", "2");
        params.put("source", "Android");
        // Address book ids are sent only when present. onCreate turns missing ones into empty
        // strings, which isNotBlank skips.
        if (StringUtils.isNotBlank(addressBookId1)) {
            params.put("addressbook_id", addressBookId1);
        }
        if (StringUtils.isNotBlank(addressBookId2)) {
            params.put("addressbook_id2", addressBookId2);
        }
        new AuthRequest(appContext, Request.Method.POST, url, "cp_relation_create", params, "", false) {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A response without a boolean success field throws here. The exception is
                    // only logged, so the screen stays open without a message.
                    boolean isSuccess = json.getBoolean("success");
                    if (isSuccess) {

                        finish();
                    } else {
                        String message = json.getString("message");
                        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network error shows a short message and the user stays on the screen.
                error.printStackTrace();
                Toast.makeText(appContext, R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Reference frame for the holographic_energy_pic coordinates used by setDiagramView2.
     */
    public int referenceWidth = 608;//参考宽度，以实际图片真实宽度为准
    public int referenceHeight = 697;//参考高度，以实际图片真实高度为准
    public int pictureWidth;
    public int pictureHeight;
    public DisplayMetrics displayMetrics;
    /**
     * Circle size that layoutDiagramCells' coordinates refer to. setDiagramView switches it to 463
     * by 437 when quanWidth is 1440 and back otherwise.
     */
    public int quanActualWidth = 471;//图片圆圈实际宽度（去掉内部空白部分）
    public int quanActualHeight = 445;//图片圆圈实际高度（去掉内部空白部分）

    /**
     * Positions a cell inside its FrameLayout by scaling its coordinates from the circle frame to
     * the scaled quan bitmap. Example: quanWidth 1440 and left 141 use width 463 and give 141 *
     * 1440 / 463 = 438 pixels.
     */
    public void setDiagramView(View view, int left, int top) {
        if (quanWidth == 1440) {
            quanActualWidth = 463;
            quanActualHeight = 437;
        } else {
            quanActualWidth = 471;
            quanActualHeight = 445;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(left * quanWidth / quanActualWidth, top * quanHeight / quanActualHeight, 0, 0);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Sizes a vertical bar: 10 dp wide and 20 dp per score point tall, so a score of 3 gives 60
     * dp. The view must sit in a RelativeLayout, or the cast of its layout params throws.
     */
    public void setDiagramView32(View view, int k) {
        RelativeLayout.LayoutParams rpl = (RelativeLayout.LayoutParams) view.getLayoutParams();
        rpl.width = dip2px(appContext, 10);
        rpl.height = dip2px(appContext, k * 20);
        view.setLayoutParams(rpl);
    }

    /**
     * Sizes a horizontal bar at 7 dp per score point wide and 10 dp tall; a score of 5 gives 35
     * dp. The same RelativeLayout requirement applies.
     */
    public void setDiagramViewLR(View view, int h) {
        //相对布局 左和右宽度占
        RelativeLayout.LayoutParams rpl = (RelativeLayout.LayoutParams) view.getLayoutParams();
        rpl.width = dip2px(appContext, h * 7);
        rpl.height = dip2px(appContext, 10);
        view.setLayoutParams(rpl);
    }

    /**
     * Gives study bars 25 dp of width per score point and a 10 dp height.
     */
    public void setDiagramViewR(View view, int h) {
        //相对布局 宽度占
        RelativeLayout.LayoutParams rpl = (RelativeLayout.LayoutParams) view.getLayoutParams();
        rpl.width = dip2px(appContext, h * 25);
        rpl.height = dip2px(appContext, 10);
        view.setLayoutParams(rpl);

    }

    /**
     * Gives consume bars 16 dp of width per score point; a score of 4 gives 64 dp.
     */
    public void setDiagramViewR16(View view, int h) {
        //相对布局 宽度占
        RelativeLayout.LayoutParams rpl = (RelativeLayout.LayoutParams) view.getLayoutParams();
        rpl.width = dip2px(appContext, h * 16);
        rpl.height = dip2px(appContext, 10);
        view.setLayoutParams(rpl);
    }

    /**
     * Adds one pillar pair per entry of the first person's personalityDimension, titled from that
     * entry. The bar heights come from both people's scores at the same index through
     * setDiagramView32.
     */
    public final void renderPersonality() {
        personalityLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);

        try {
            for (int i = 0; i < firstReport.getJSONArray("personalityDimension").length(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.associate_pillars, personalityLayout, false);
                final ItemHolder holder = new ItemHolder();
                holder.titleText = (TextView) view.findViewById(R.id.title);
                holder.leftScoreView = view.findViewById(R.id.score1);
                holder.rightScoreView = view.findViewById(R.id.score2);
                view.setTag(holder);
                holder.titleText.setText(firstReport.getJSONArray("personalityDimension").getJSONObject(i).getString("title"));
                setDiagramView32(holder.leftScoreView, firstReport.getJSONArray("personalityDimension").getJSONObject(i).getInt("score"));
                setDiagramView32(holder.rightScoreView, secondReport.getJSONArray("personalityDimension").getJSONObject(i).getInt("score"));
                personalityLayout.addView(view, params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds one row per jiaoyouList entry. The entry name is split after its second character into
     * a left and a right title, so a four-character name shows two characters on each side. A name
     * shorter than two characters throws StringIndexOutOfBoundsException, which this catch does
     * not handle, so it reaches getServerUser's handler and the load-fail dialog.
     */
    public final void renderFriends() {
        friendLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        try {
            for (int i = 0; i < firstReport.getJSONArray("jiaoyouList").length(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.associate_friend_intervtvt, friendLayout, false);
                final ItemHolder holder = new ItemHolder();
                holder.leftTitleText = (TextView) view.findViewById(R.id.titleL);
                holder.rightTitleText = (TextView) view.findViewById(R.id.titleR);
                holder.leftScoreView = view.findViewById(R.id.score1);
                holder.rightScoreView = view.findViewById(R.id.score2);
                view.setTag(holder);
                holder.leftTitleText.setText(firstReport.getJSONArray("jiaoyouList").getJSONObject(i).getString("name").substring(0, 2));
                holder.rightTitleText.setText(firstReport.getJSONArray("jiaoyouList").getJSONObject(i).getString("name").substring(2, firstReport.getJSONArray("jiaoyouList").getJSONObject(i).getString("name").length()));
                setDiagramViewLR(holder.leftScoreView, firstReport.getJSONArray("jiaoyouList").getJSONObject(i).getInt("score"));
                setDiagramViewLR(holder.rightScoreView, secondReport.getJSONArray("jiaoyouList").getJSONObject(i).getInt("score"));
                friendLayout.addView(view, params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a drawable and scales it to the screen width, keeping its aspect ratio, then returns
     * an immutable ARGB_4444 copy. Example: a 720x830 decode on a 1080-pixel screen scales by 1.5
     * to 1080x1245. Callers use the result's size for diagram scaling and as the count-report
     * background.
     */
    public final Bitmap loadScaledBitmap(int backgroundResId) {
        int widthScreen = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(),
                backgroundResId);
        int widthPic = sourceBitmap.getWidth();
        int heightPic = sourceBitmap.getHeight();
        // 使图片的大小缩放到手机的可视宽度
        float wscale = (float) (widthScreen) / (float) widthPic; // 得到宽的缩放比例
        Matrix matrix = new Matrix();
        matrix.postScale(wscale, wscale);
        Bitmap backBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, widthPic, heightPic,
                matrix, true).copy(Bitmap.Config.ARGB_4444, false);
        return backBitmap;
    }

    /**
     * Reapplies the paid or unpaid layout from isVip every time the screen resumes, for example
     * after the purchase screen. Within this class, only this method toggles the decode layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isVip) {
            buyBackground.setVisibility(View.GONE);
            goBuyImage.setVisibility(View.GONE);
            vipLayout.setVisibility(View.VISIBLE);
            decodeReportLayout.setVisibility(View.VISIBLE);
        } else {
            buyBackground.setVisibility(View.VISIBLE);
            goBuyImage.setVisibility(View.VISIBLE);
            vipLayout.setVisibility(View.GONE);
            decodeReportLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Countly session tracking follows the activity's visible lifetime through onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered.
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Read from the "vip" extra, and set true by the refresh receiver.
     */
    public boolean isVip = false;

    /**
     * Copies the layout's drawing cache into a new bitmap, taking the copy before the cache is
     * disabled because disabling releases it. The layout must already be laid out and drawn for
     * the cache to exist.
     */
    public Bitmap getBitmap(LinearLayout relativeLayout) {
        // 获取控件的Bitmap
        Bitmap bitmap = null;
        relativeLayout.setDrawingCacheEnabled(true);
        bitmap = Bitmap.createBitmap(relativeLayout.getDrawingCache());
        relativeLayout.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Reads the launch extras, registers the refresh receiver, builds the views and then wires the
     * listeners. The extras must supply the birthdays and names, since initViews parses and sends
     * them immediately.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mima_associate_4_new);
        // The image options are built before initViews, which can trigger photo loads.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)

                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Both birthdays come from the same extras bundle, under "one" and "two".
            firstBirthday = extras.getString("one");
            secondBirthday = intent.getExtras().getString("two");
            firstBirthdayMillis = DateUtils.parseToEpochMillis(firstBirthday);
            secondBirthdayMillis = DateUtils.parseToEpochMillis(secondBirthday);
            addressBookId1 = extras.getString("addressbookId1");
            if (addressBookId1 == null) {
                addressBookId1 = "";
            }
            addressBookId2 = extras.getString("addressbookId2");
            if (addressBookId2 == null) {
                addressBookId2 = "";
            }
            orderId = extras.getString("orderId");
            if (orderId == null) {
                orderId = "";
            }
            isVip = extras.getBoolean("vip");
            productType = extras.getString("type");
            sourceFrom = extras.getString("from");
            isSaveEnabled = extras.getBoolean("isSave");
            firstName = extras.getString("name1");
            secondName = extras.getString("name2");
            // A passed orderId turns saving off before initViews decides whether to include the
            // save icon.
            if (!"".equals(orderId)) {
                isSaveEnabled = false;
            }
        }
        //购买监听器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("report_list2_refresh");
        intentFilter.addAction("report_refresh");
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from this app and the system.
        registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        Log.e(tag, "onCreate: ==========" + isSaveEnabled);
        initViews();
        if (isSaveEnabled) {
            commitLayout.setVisibility(View.VISIBLE);
        } else {
            commitLayout.setVisibility(View.GONE);
        }
        //获取分辨率与密度
        displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // bindHeaderListeners runs after the visibility choice above, so its "list" check takes
        // precedence.
        bindHeaderListeners();
        bindClickListeners();
    }

    /**
     * On either refresh action, the screen switches to the paid layout, stops prompting to save on
     * exit and fetches the report again so the sections are rebuilt. The decode layout is not
     * touched here; onResume shows it when the screen next resumes.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                case "report_list2_refresh":
                case "report_refresh":
                    isVip = true;
                    isSaveEnabled = false;
                    if (isVip) {
                        buyBackground.setVisibility(View.GONE);
                        goBuyImage.setVisibility(View.GONE);
                        vipLayout.setVisibility(View.VISIBLE);
                    } else {
                        buyBackground.setVisibility(View.VISIBLE);
                        goBuyImage.setVisibility(View.VISIBLE);
                        vipLayout.setVisibility(View.GONE);
                    }
                    getServerUser();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled and repeats are ignored. It mirrors the back
        // button: prompt to save, or finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isSaveEnabled) {
                dialog();
            } else {
                finish();
            }
        }
        return false;
    }

    // 动画组合
    public final void playPairAnimation(ObjectAnimator translationObjectAnimator, ObjectAnimator alphaObjetAnimator, int delay) {
        // Runs the translation and the fade together; the delay parameter is used as the duration
        // of both.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationObjectAnimator).with(alphaObjetAnimator);
        animatorSet.setDuration(delay);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        animatorSet.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_pop_iv:
                //分享
                Log.e(tag, "onClick: 分享");
                // Follows the same permission path as the share icon: ask on API 32 and below,
                // otherwise share at once.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
                    } else {
                        shareReport();
                    }
                } else {
                    shareReport();
                }


                break;
            case R.id.down_pop_iv:
                Log.e(tag, "onClick: 下载");

                String firstName = this.firstName;
                String secondName = this.secondName;
                String url = null;
                if ("true".equals(CrashApplication.getInstance().getProperty("TwIP"))) {
                    url = ("https://api.service.example/n/app/api/um/PrintPDFReport?id=" + CrashApplication.getInstance().getUid() +
                            "&name=" + Uri.encode(firstName) + "&name2=" + Uri.encode(secondName) + "&birthday=" + firstBirthday + "&birthday2=" + secondBirthday + "&from=" + "friend");

                } else {
                    url = ("https://api.service.example/n/app/api/um/PrintPDFReport?id=" + CrashApplication.getInstance().getUid() +
                            "&name=" + Uri.encode(firstName) + "&name2=" + Uri.encode(secondName) + "&birthday=" + firstBirthday + "&birthday2=" + secondBirthday + "&from=" + "friend");
                }
                // The PDF screen gets encoded names and raw birthdays as query parameters, with the
                // app parameters appended.
                url = UrlBuilder.appendAppParams(url);
                // The PDF screen also receives the names, the first birthday and the report type
                // alongside the finished URL.
                Intent intent = new Intent(getApplicationContext(), PDFWebviewActivity.class);
                intent.putExtra("name", firstName);
                intent.putExtra("name2", secondName);
                intent.putExtra("birthday", firstBirthday);
                intent.putExtra("reportType", "friend");
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.jiema_pop_iv:
                Log.e(tag, "onClick: 解密");

                Map<String, Object> mapTeam = new HashMap<>();
                mapTeam.put("appVersion", "Android" + CrashApplication.version);
                mapTeam.put("appPlat", "Android");
                mapTeam.put("countlySource", "combine");
                Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", mapTeam, 1);
                Intent teacherIntent = new Intent(getApplicationContext(), TeacherTeamActivity.class);
                teacherIntent.putExtra("type", "one");
                startActivity(teacherIntent);

                break;
            case R.id.save_pop_iv:
                Log.e(tag, "onClick: 保存");

                // Saving from the pop menu skips the confirmation dialog.
                submitReport();
                break;
            case R.id.close_pop_iv:
                // Opening shows every icon and moves icon i up by height * (i + 1) + 10 * i pixels
                // over 300 - 40 * i ms. Example with 120-pixel icons and four of them: offsets
                // 120, 250, 380 and 510, with durations 300, 260, 220 and 180 ms.
                if (!popExpanded) {
                    closePopImage.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
                    closePopImage.setBackgroundResource(0);
                    //将小箭头显示
                    int height = sharePopImage.getHeight();
                    for (int i = 0; i < popImages.size(); i++) {
                        //打开闭合
                        popImages.get(i).setVisibility(View.VISIBLE);
                        ObjectAnimator translationObjectAnimator = ObjectAnimator.ofFloat(popImages.get(i), "translationY", 0, -(height * (i + 1) + i * 10));
                        ObjectAnimator alphaObjetAnimator = ObjectAnimator.ofFloat(popImages.get(i), "alpha", 0, 1);
                        playPairAnimation(translationObjectAnimator, alphaObjetAnimator, 300 - i * 40);
                    }
                } else {
                    // Closing runs the same animations in reverse, back to offset 0 and alpha 0,
                    // and leaves the icons' visibility as it was.
                    int height = sharePopImage.getHeight();
                    closePopImage.setImageDrawable(null);
                    closePopImage.setBackgroundResource(R.drawable.navigation_icon);
                    // 将小箭头收起
                    for (int i = 0; i < popImages.size(); i++) {
                        ObjectAnimator translationObjectAnimator = ObjectAnimator.ofFloat(popImages.get(i), "translationY", -(height * (i + 1) + i * 10), 0);
                        ObjectAnimator alphaObjetAnimator = ObjectAnimator.ofFloat(popImages.get(i), "alpha", 1, 0);
                        playPairAnimation(translationObjectAnimator, alphaObjetAnimator, 300 - i * 40);
                    }
                }
                // The state flips right after the animations start, so the next tap takes the
                // other branch.
                popExpanded = !popExpanded;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 shares on a grant. A refusal opens the settings dialog and shows a toast.
        if (requestCode == storageRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareReport();
            } else {
                showPermissionDialog();
                Toast.makeText(this, "权限申请已被拒绝", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == extraRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                secondPermissionGranted = true; // 权限已授予
            } else {
                showPermissionDialog();
            }
        } else {
            // Codes other than the two used here go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Non-cancelable dialog whose button opens this app's system settings page, so the permission
     * can be granted there.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permisson_request));
        builder.setMessage(getString(R.string.permisson_intro));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(settingsIntent);
            }
        });
        builder.show();
    }

    /**
     * Pins fontScale to 1.0 on every call, so text sized in sp, including styleTextView's 16sp
     * rows, ignores the system font size. The configuration is updated only when its scale differs
     * from 1.0.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                if (configuration.fontScale != 1.0f) { // 非默认值
                    configuration.fontScale = 1.0f;
                    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                }
            }
        }
        return resources;
    }


}
