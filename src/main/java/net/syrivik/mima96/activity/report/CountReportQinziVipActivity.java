/*
 * Shows a two-person report for the birthdays passed in the starting Intent, and lets the user
 * save it as an order, share it, open it as a PDF, or view a stitched screenshot of it. onCreate
 * reads the extras. findViews then scales the background images, places keyword labels at scaled
 * design coordinates and fills two diagrams locally from BirthNumerology. fetchJson requests the
 * report, and bindReportData spreads it over the other sections. The fields report, fetchFailed
 * and isSavable are shared by the network callbacks and both back handlers, which use them to
 * decide whether to ask about saving. A floating button fans a row of popup image buttons in and
 * out.
 */
package net.syrivik.mima96.activity.report;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.RadarEntry;

import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.ImageUtil;
import app.util.UrlBuilder;

import app.enums.ModuleType;

import app.imagepreview.ImagePickerParams;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.RadarData;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PDFWebviewActivity;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.teacher.TeacherTeamActivity;
import net.syrivik.mima96.domain.ReportQinzi;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

public class CountReportQinziVipActivity extends Activity {
    /**
     * bindKeywordViews parses both birthday strings as yyyy-MM-dd, and fetchJson puts them into
     * the request path unchanged. createOrder sends productId, both names and both address-book
     * ids. onCreate turns saving off when orderId is non-empty.
     */
    private String birthday, birthday2, reportTitle, productId, fromSource, orderId,personName,partnerName,addressbookIdOne,addressbookIdTwo;
    /**
     * isSavable decides whether leaving the screen first asks to save, and whether the save button
     * joins the popup menu. findViews reads it, so it must be set before findViews runs.
     */
    private boolean isSavable, isVip;

    /**
     * Holds the parsed server report. It stays null until fetchJson gets code 0, and the binding
     * and chart methods read it without a null check, so they may run only after that point.
     */
    private ReportQinzi report;
    /**
     * isLayoutVisible tracks the panel that askTv toggles. Any failed or rejected report fetch
     * sets fetchFailed, and then both back handlers finish at once instead of offering to save a
     * report that never loaded.
     */
    private boolean isLayoutVisible, fetchFailed = false;
    private ScrollView scrollView;
    private ProgressBar loadingBar;
    private ImageButton backBtn;
    private ImageView shareInfoBtn, sharePopBtn, downPopBtn, jiemaPopBtn, savePopBtn, closePopBtn, dialogBg;
    private RelativeLayout jiemaLayout;
    private View dialogView;
    private Context appContext;
    /**
     * True while the popup buttons are fanned out. closePopBtn flips it after starting the
     * matching animation.
     */
    private boolean isPopupOpen = false;
    /**
     * Holds the buttons fanned out by the popup animations, in the order findViews adds them. A
     * button's index sets both its distance from the anchor and the length of its animation.
     */
    private List<ImageView> popupImageViews = new ArrayList<>();

    private LinearLayout reportLayout, bigImageLayout3, bigImageLayout4, personalityParentLayout, personalityChildLayout, talentLayout, studyLayout, renjiLayout,
            effectLayout, effectCommonLayout, effectDiffParentLayout, effectDiffChildLayout, getAlongDoLayout, getAlongDontLayout;
    /**
     * Labels of the two larger keyword diagrams drawn over the full-width picture. The Right set
     * shows the first birthday's numerology values and the Left set shows the second's.
     */
    private TextView askTv, keywordLeftA, keywordLeftB, keywordLeftC, keywordLeftD, keywordLeftE, keywordLeftF,
            keywordLeftG, keywordLeftH, keywordLeftI, keywordLeftJ, keywordLeftK, keywordLeftL, keywordLeftM, keywordLeftN,
            keywordLeftO, keywordLeftP, keywordLeftQ, keywordLeftR, keywordLeftS, keywordLeftT, keywordLeftU, keywordLeftV,
            keywordLeftW, keywordLeftX, keywordRightA, keywordRightB, keywordRightC, keywordRightD, keywordRightE,
            keywordRightF, keywordRightG, keywordRightH, keywordRightI, keywordRightJ, keywordRightK, keywordRightL,
            keywordRightM, keywordRightN, keywordRightO, keywordRightP, keywordRightQ, keywordRightR, keywordRightS,
            keywordRightT, keywordRightU, keywordRightV, keywordRightW, keywordRightX, lookBigTv;
    private TextView keywordA, keywordB, keywordC, keywordD, keywordE, keywordF, keywordG, keywordH, keywordI,
            keywordJ, keywordK, keywordL, keywordM, keywordN, keywordO, keywordP,
            keywordQ, keywordR, keywordS, keywordT, keywordU, keywordV, keywordW, keywordX;
    private TextView keywordSecondA, keywordSecondB, keywordSecondC, keywordSecondD, keywordSecondE, keywordSecondF, keywordSecondG, keywordSecondH, keywordSecondI,
            keywordSecondJ, keywordSecondK, keywordSecondL, keywordSecondM, keywordSecondN, keywordSecondO, keywordSecondP,
            keywordSecondQ, keywordSecondR, keywordSecondS, keywordSecondT, keywordSecondU, keywordSecondV, keywordSecondW, keywordSecondX;
    /**
     * Background images of the keyword diagrams, the two mood pictures and the three section title
     * strips, each filled with a bitmap scaled against the display width.
     */
    private ImageView reportBg, reportBg2, baozaoBg1, baozaoBg2, diffentBg, diffentBg2, diffentBg3;
    private RadarChart radarChartParent, radarChartChild;
    private TextView friendTv1, friendTv2, parentTv1, baozaoTv1, baozaoTv2, studyTv1, studyTv2, extraTv1, extraTv2, extraTv3, warningTv,
            tezhiTv2, tezhiTv4, tezhiTv6, conditionTv1, conditionTv2, effectTv;
    private View moodViolenceBar1, moodViolenceBar2, moodIneffableBar1, moodIneffableBar2;
    /**
     * photoWidth is the width of the first diagram's picture scaled to the full display width (set
     * in onCreate). parentBitmapHeight is the picture's height at half width (set in findViews).
     * designWidth by designHeight is the coordinate space in which the label positions passed to
     * setDiagramView(View,int,int) are written.
     */
    private int photoWidth, parentBitmapHeight, designWidth = 376, designHeight = 351;
    /**
     * The same pairing for the larger diagram: the measured size of the full-width picture against
     * its 608 by 697 design space, used by setDiagramView2(View,int,int).
     */
    private int holoBitmapWidth, holoDesignWidth = 608, holoBitmapHeight, holoDesignHeight = 697;
    /**
     * Parsed birthdays. Each stays null if its string is missing or fails to parse.
     */
    private Date birthDate = null, birthDate2 = null;
    /**
     * Request code that onRequestPermissionsResult matches to send a granted storage permission
     * back to shareReport.
     */
    private int permissionRequestCode = 1;

    /**
     * The save prompt built by dialog. Its button listeners dismiss it through this field, so each
     * new prompt replaces the reference.
     */
    private AlertDialog alertDialog;

    //情绪暴躁程度对应图片
    private int[] moodDrawables = {0, R.drawable.count_report_child_qingxubo1, R.drawable.count_report_child_qingxubo2, R.drawable.count_report_child_qingxubo3,
            R.drawable.count_report_child_qingxubo4, R.drawable.count_report_child_qingxubo5, R.drawable.count_report_child_qingxubo6, R.drawable.count_report_child_qingxubo7,
            R.drawable.count_report_child_qingxubo8
    };
    //情绪暴躁程度对应内容
    private String[] moodTexts = {"", "间隔时间短，持续时间短，暴躁程度低", "间隔时间很短，持续时间短，暴躁程度低", "间隔时间非常短，持续时间短，暴躁程度低",
            "间隔时间长，持续时间长，暴躁程度高", "间隔时间长，持续时间长，暴躁程度很高", "间隔时间长，持续时间长，暴躁程度非常高", "大事不着急，小事易暴躁", "通常比较温和，但地雷不知埋在何处，暴发随机"
    };
    /**
     * saveFile names the last stitched screenshot, which lookBigTv reopens while both halves are
     * cached. imageStream is the file's output stream during saveAndOpenBitmap.
     */
    File saveFile;
    FileOutputStream imageStream;
    /**
     * Captured halves of the big image. When both are non-null the stitched file has been written.
     * The catch in saveAndOpenBitmap clears them so the next tap captures again.
     */
    private Bitmap leftBitmap, rightBitmap;

    /**
     * Reverses openPopupAnimation: each button slides from its fanned offset back to zero while
     * fading out, and the anchor swaps its close image for the navigation background. Offsets are
     * recomputed from the current height of sharePopBtn, so they match the opening offsets only if
     * that height has not changed.
     */
    private void closePopupAnimation(final ImageView hzBtn) {
        int imgbtn = sharePopBtn.getHeight();
        // The image must be cleared because the open state set one, and it would otherwise cover
        // the restored background.
        hzBtn.setImageDrawable(null);
        hzBtn.setBackgroundResource(R.drawable.navigation_icon);
        int length = popupImageViews.size();
        for (int i = 0; i < length; i++) {
            ObjectAnimator translationY = ObjectAnimator.ofFloat(popupImageViews.get(i), "translationY", -(10 * i) - (imgbtn * (i + 1)),
                    0);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(popupImageViews.get(i), "alpha", 1F, 0F);
            // Durations shrink by 40 ms per index: 300, 260, 220 and 180 ms for four buttons. The
            // buttons that travel farthest therefore finish first.
            runAnimatorSet(translationY, alpha, 300 - 40 * i);
        }
    }

    /**
     * Fans the popup buttons upward from the anchor. Button i ends at -(10*i) - h*(i+1) pixels,
     * where h is the height of sharePopBtn. With h = 120 the first three buttons stop at -120,
     * -250 and -380, so the gap grows by 10 px per step. Each button is made visible before it
     * animates so that the fade-in can be seen.
     */
    private void openPopupAnimation(final ImageView hzBtn) {
        hzBtn.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
        // The background is cleared so only the close icon shows; closePopupAnimation restores it.
        hzBtn.setBackgroundResource(0);
        int imgbtn = sharePopBtn.getHeight();
        int length = popupImageViews.size();
        for (int i = 0; i < length; i++) {
            popupImageViews.get(i).setVisibility(View.VISIBLE);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(popupImageViews.get(i), "translationY", 0,
                    -(10 * i) - (imgbtn * (i + 1)));
            ObjectAnimator alpha = ObjectAnimator.ofFloat(popupImageViews.get(i), "alpha", 0F, 1F);
            runAnimatorSet(translationY, alpha, 300 - 40 * i);
        }
    }

    /**
     * Wires every button that findViews looked up, so it must run after findViews. Several
     * handlers read state that onCreate and fetchJson set, such as isSavable, fetchFailed, the
     * names and the birthdays.
     */
    private void setClickListeners() {
        //返回键
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same decision as onKeyDown. A savable report that loaded asks through dialog(1),
                // whose cancel button also closes the screen. A failed fetch or an unsavable
                // report closes at once.
                if (isSavable) {
                    if (fetchFailed) {
                        finish();
                    } else {
                        dialog(1);
                    }
                } else {
                    finish();
                }
            }
        });
        //share
        shareInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up to API 32 the storage permission is checked at run time. When it is missing,
                // the share waits for onRequestPermissionsResult, which calls shareReport only if
                // the permission is granted. From API 33 the share runs directly.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (ContextCompat.checkSelfPermission(CountReportQinziVipActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CountReportQinziVipActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                    } else {
                        shareReport();
                    }
                } else {
                    shareReport();
                }
            }
        });

        //查看大图
        lookBigTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When both halves are cached, a file was already written, so the same saveFile is
                // opened again instead of capturing the layouts anew.
                if (leftBitmap != null && rightBitmap != null) {
                    ImagePickerParams param = new ImagePickerParams();
                    param.setPosition(0);
                    param.setFlag(true);
                    Log.i("path=", saveFile.getPath());
                    List<String> paths = new ArrayList<>();
                    paths.add("file://" + saveFile.getPath());
                    param.setPaths(paths);
                    ImageUtil.startImagePager(appContext, param);
                } else {
                    // Captures the two big-image layouts as they are drawn now. getBitmap yields
                    // null for a layout without a drawing cache, and mergeBitmap then returns null
                    // as well.
                    leftBitmap = getBitmap(bigImageLayout3);
                    rightBitmap = getBitmap(bigImageLayout4);
                    // false selects the smaller of the two heights, but the halves are still
                    // placed side by side. A null result fails inside saveAndOpenBitmap, whose
                    // catch clears both halves so the next tap tries again.
                    Bitmap whole = mergeBitmap(leftBitmap, rightBitmap, false);
                    saveAndOpenBitmap(whole);
                }
            }
        });
        //分享
        sharePopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same permission rule as shareInfoBtn, written with an early return.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
                        && ContextCompat.checkSelfPermission(appContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(CountReportQinziVipActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                    return;
                }
                shareReport();
            }
        });
        askTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the report panel. The flag and the visibility change together in both
                // branches, so they stay in step.
                if (isLayoutVisible) {
                    reportLayout.setVisibility(View.GONE);
                    isLayoutVisible = !isLayoutVisible;
                } else {
                    isLayoutVisible = !isLayoutVisible;
                    reportLayout.setVisibility(View.VISIBLE);
                }

            }
        });
        closePopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPopupOpen) {
                    closePopupAnimation(closePopBtn);
                } else {
                    openPopupAnimation(closePopBtn);
                }
                // The flip comes after the animation call, so each branch sees the state from
                // before the tap.
                isPopupOpen = !isPopupOpen;
            }
        });
        //解码按钮
        jiemaPopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a Countly event with the app version and platform before opening the
                // list screen.
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "combine");
                Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segmentation, 1);
                Intent intent = new Intent(getApplicationContext(), TeacherTeamActivity.class);
                intent.putExtra("type", "one");
                startActivity(intent);
            }
        });
        //下载按钮
        downPopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(getClass().getSimpleName(), "onClick: 下载");
                String firstName = personName;
                String secondName = partnerName;
                String url;
                // The URL carries the user id, both names URI-encoded so spaces and non-ASCII
                // characters survive, both birthdays unencoded, and a fixed report kind.
                // UrlBuilder then appends the app parameters.
                if("true".equals(CrashApplication.getInstance().getProperty("TwIP")))
                    url = UrlBuilder.appendAppParams(
                            "https://api.reportapp.example/n/app/api/um/PrintPDFReport?id="+CrashApplication.getInstance().getUid()+"&name=" + Uri.encode(firstName) +
                                    "&name2=" + Uri.encode(secondName)+"&birthday="+birthday+"&birthday2="+birthday2+"&from=qinzi");
                else
                    url = UrlBuilder.appendAppParams(
                            "https://api.reportapp.example/n/app/api/um/PrintPDFReport?id="+CrashApplication.getInstance().getUid()+"&name=" + Uri.encode(firstName) +
                                    "&name2=" + Uri.encode(secondName)+"&birthday="+birthday+"&birthday2="+birthday2+"&from=qinzi");
                // The viewer receives the names, the first birthday and the report type as extras
                // next to the URL. The second birthday travels only inside the URL.
                Intent intent = new Intent(getApplicationContext(), PDFWebviewActivity.class);
                intent.putExtra("name", firstName);
                intent.putExtra("name2", secondName);
                intent.putExtra("birthday", birthday);
                intent.putExtra("reportType", "qinzi");
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        //保存按钮
        savePopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index 2 means cancelling this prompt only closes it, unlike the prompt opened by
                // the back key.
                dialog(2);
            }
        });
    }


    /**
     * Sets full on the text view with characters [start, end) coloured. Style 2 also makes that
     * range bold at 16 sp; any other style only colours it. end must not exceed the length of
     * full, or setSpan throws IndexOutOfBoundsException. Callers pass 3, 5 or 7 to cover a prefix
     * taken from a string resource.
     */
    private void setStyledText(TextView textView, int start, int end, String full, int color, int style) {
        SpannableString spannableString = new SpannableString(full);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (style == 2) {
            //加粗
            StyleSpan style1 = new StyleSpan(Typeface.BOLD);
            AbsoluteSizeSpan fontSizeSpan = new AbsoluteSizeSpan(16, true);
            spannableString.setSpan(style1, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(fontSizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        } else if (style == 1) {
            textView.setText(spannableString);
        } else {
            textView.setText(spannableString);
        }
    }

    /**
     * Not cancelable. The only button opens this app's page in the system settings.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CountReportQinziVipActivity.this);
        builder.setTitle(getString(R.string.permisson_request));
        builder.setMessage(getString(R.string.permisson_intro));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's detail page in the system settings, identified by a package
                // URI, so the user can grant the storage permission there.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        builder.show();
    }

    //设置图片尺寸
    private Bitmap loadScreenWidthBitmap(int drawableID) {
        // Scales the drawable uniformly so its width equals the display width; a 750 px wide image
        // on a 1080 px display is scaled by 1.44 in both directions. The result is copied to
        // ARGB_4444, which takes half the memory of ARGB_8888 at a lower colour depth, and the
        // copy is immutable.
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        Bitmap photoBitmap = BitmapFactory.decodeResource(getResources(), drawableID);
        int bitmapWidth = photoBitmap.getWidth();
        int bitmapHeight = photoBitmap.getHeight();
        float scaleWidth = ((float) width / bitmapWidth);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        Bitmap scaledBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix,
                true);
        return scaledBitmap.copy(Bitmap.Config.ARGB_4444, false);
    }

    //设置图片尺寸
    private Bitmap loadScaledBitmap(int drawableID, float dpValue, int offset) {
        // Resource id 0 (the empty slot at mood degree 0) has no picture, so there is no bitmap.
        if (drawableID == 0) {
            return null;
        }
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The target width is the display width minus dpValue converted to pixels, halved when
        // offset is 2; any other offset keeps the full width. On a 1080 px display at density 3,
        // dpValue 20 with offset 2 gives (1080 - 60) / 2 = 510 px. The height follows the image's
        // aspect ratio.
        int width = wm.getDefaultDisplay().getWidth() - dip2px(appContext, dpValue);
        if (offset == 2)
            width /= 2;
        Bitmap photoBitmap = BitmapFactory.decodeResource(getResources(), drawableID);
        int bitmapWidth = photoBitmap.getWidth();
        int bitmapHeight = photoBitmap.getHeight();
        float scaleWidth = ((float) width / bitmapWidth);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        Bitmap scaledBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix,
                true);
        return scaledBitmap.copy(Bitmap.Config.ARGB_4444, false);
    }

    //设置图片尺寸
    private Bitmap loadDipWidthBitmap(int drawableID, float dpValue) {
        // Scales the drawable to exactly dpValue dp wide, converted through dip2px, keeping the
        // aspect ratio and using the same ARGB_4444 copy as the other loaders.
        int width = dip2px(appContext, dpValue);
        Bitmap photoBitmap = BitmapFactory.decodeResource(getResources(), drawableID);
        int bitmapWidth = photoBitmap.getWidth();
        int bitmapHeight = photoBitmap.getHeight();
        float scaleWidth = ((float) width / bitmapWidth);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        Bitmap scaledBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix,
                true);
        return scaledBitmap.copy(Bitmap.Config.ARGB_4444, false);
    }

    /**
     * Converts dp to pixels with the screen density, rounding half up: 10 dp at density 2.75 gives
     * 27.5, plus 0.5, truncated to 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    //=================================== 初始化 开始===================================

    private void findViews() {
        // Runs from onCreate after photoWidth and the extras are set, because label positions
        // depend on photoWidth and isSavable decides which popup buttons are added.
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        shareInfoBtn = (ImageView) findViewById(R.id.share_infor);
        bigImageLayout3 = (LinearLayout) findViewById(R.id.linearLayout_bigImg3);
        bigImageLayout4 = (LinearLayout) findViewById(R.id.linearLayout_bigImg4);
        lookBigTv = (TextView) findViewById(R.id.look_big_tv);

        dialogBg = (ImageView) findViewById(R.id.dialog_bg);
        // The dialog background is scaled to the display width minus 20 dp.
        dialogBg.setImageBitmap(loadScaledBitmap(R.drawable.count_report_qinzi_dialog, 20, 1));
        askTv = (TextView) findViewById(R.id.ask_tv);
        reportLayout = (LinearLayout) findViewById(R.id.linearLayout_report);

        reportBg = (ImageView) findViewById(R.id.report_bg);
        // Half-width picture for the first small diagram; the labels below are placed relative to
        // it.
        reportBg.setImageBitmap(loadScaledBitmap(R.drawable.count_report_qinzi_parents, 20, 2));
        keywordA = (TextView) findViewById(R.id.countreport_keyword_a_tv);
        keywordB = (TextView) findViewById(R.id.countreport_keyword_b_tv);
        keywordC = (TextView) findViewById(R.id.countreport_keyword_c_tv);
        keywordD = (TextView) findViewById(R.id.countreport_keyword_d_tv);
        keywordE = (TextView) findViewById(R.id.countreport_keyword_e_tv);
        keywordF = (TextView) findViewById(R.id.countreport_keyword_f_tv);
        keywordG = (TextView) findViewById(R.id.countreport_keyword_g_tv);
        keywordH = (TextView) findViewById(R.id.countreport_keyword_h_tv);
        keywordI = (TextView) findViewById(R.id.countreport_keyword_i_tv);
        keywordJ = (TextView) findViewById(R.id.countreport_keyword_j_tv);
        keywordK = (TextView) findViewById(R.id.countreport_keyword_k_tv);
        keywordL = (TextView) findViewById(R.id.countreport_keyword_l_tv);
        keywordM = (TextView) findViewById(R.id.countreport_keyword_m_tv);
        keywordN = (TextView) findViewById(R.id.countreport_keyword_n_tv);
        keywordO = (TextView) findViewById(R.id.countreport_keyword_o_tv);
        keywordP = (TextView) findViewById(R.id.countreport_keyword_p_tv);
        keywordQ = (TextView) findViewById(R.id.countreport_keyword_q_tv);
        keywordR = (TextView) findViewById(R.id.countreport_keyword_r_tv);
        keywordS = (TextView) findViewById(R.id.countreport_keyword_s_tv);
        keywordT = (TextView) findViewById(R.id.countreport_keyword_t_tv);
        keywordU = (TextView) findViewById(R.id.countreport_keyword_u_tv);
        keywordV = (TextView) findViewById(R.id.countreport_keyword_v_tv);
        keywordW = (TextView) findViewById(R.id.countreport_keyword_w_tv);
        keywordX = (TextView) findViewById(R.id.countreport_keyword_x_tv);
        // The height of that half-width picture is measured before any setDiagramView call because
        // each top margin is scaled by it. If it were computed later it would still be 0, and
        // every label would get a top margin of 0.
        parentBitmapHeight = loadScaledBitmap(R.drawable.count_report_qinzi_parents, 20, 2).getHeight();
        // Positions use the 376 by 351 design space: left = x * photoWidth / 376 and top = y *
        // parentBitmapHeight / 351, in integer math. With photoWidth 1080 and a picture height of
        // 480, keywordA at (40, 285) gets a left margin of 114 and a top margin of 389.
        setDiagramView(keywordA, 40, 285);
        setDiagramView(keywordB, 50, 285);
        setDiagramView(keywordC, 60, 285);
        setDiagramView(keywordD, 70, 285);
        setDiagramView(keywordE, 90, 285);
        setDiagramView(keywordF, 100, 285);
        setDiagramView(keywordG, 110, 285);
        setDiagramView(keywordH, 120, 285);
        setDiagramView(keywordI, 45, 230);
        setDiagramView(keywordJ, 65, 230);
        setDiagramView(keywordK, 95, 230);
        setDiagramView(keywordL, 115, 230);
        setDiagramView(keywordM, 65, 165);
        setDiagramView(keywordN, 95, 165);
        setDiagramView(keywordO, 80, 100);
        setDiagramView(keywordP, 95, 30);
        setDiagramView(keywordQ, 65, 30);
        setDiagramView(keywordR, 80, 0);
        setDiagramView(keywordS, 10, 85);
        setDiagramView(keywordT, 155, 85);
        setDiagramView(keywordU, 125, 85);
        setDiagramView(keywordV, 135, 85);
        setDiagramView(keywordW, 40, 85);
        setDiagramView(keywordX, 30, 85);
        reportBg2 = (ImageView) findViewById(R.id.report_bg2);
        reportBg2.setImageBitmap(loadScaledBitmap(R.drawable.count_report_qinzi_child, 20, 2));
        keywordSecondA = (TextView) findViewById(R.id.countreport_keyword_a_tv2);
        keywordSecondB = (TextView) findViewById(R.id.countreport_keyword_b_tv2);
        keywordSecondC = (TextView) findViewById(R.id.countreport_keyword_c_tv2);
        keywordSecondD = (TextView) findViewById(R.id.countreport_keyword_d_tv2);
        keywordSecondE = (TextView) findViewById(R.id.countreport_keyword_e_tv2);
        keywordSecondF = (TextView) findViewById(R.id.countreport_keyword_f_tv2);
        keywordSecondG = (TextView) findViewById(R.id.countreport_keyword_g_tv2);
        keywordSecondH = (TextView) findViewById(R.id.countreport_keyword_h_tv2);
        keywordSecondI = (TextView) findViewById(R.id.countreport_keyword_i_tv2);
        keywordSecondJ = (TextView) findViewById(R.id.countreport_keyword_j_tv2);
        keywordSecondK = (TextView) findViewById(R.id.countreport_keyword_k_tv2);
        keywordSecondL = (TextView) findViewById(R.id.countreport_keyword_l_tv2);
        keywordSecondM = (TextView) findViewById(R.id.countreport_keyword_m_tv2);
        keywordSecondN = (TextView) findViewById(R.id.countreport_keyword_n_tv2);
        keywordSecondO = (TextView) findViewById(R.id.countreport_keyword_o_tv2);
        keywordSecondP = (TextView) findViewById(R.id.countreport_keyword_p_tv2);
        keywordSecondQ = (TextView) findViewById(R.id.countreport_keyword_q_tv2);
        keywordSecondR = (TextView) findViewById(R.id.countreport_keyword_r_tv2);
        keywordSecondS = (TextView) findViewById(R.id.countreport_keyword_s_tv2);
        keywordSecondT = (TextView) findViewById(R.id.countreport_keyword_t_tv2);
        keywordSecondU = (TextView) findViewById(R.id.countreport_keyword_u_tv2);
        keywordSecondV = (TextView) findViewById(R.id.countreport_keyword_v_tv2);
        keywordSecondW = (TextView) findViewById(R.id.countreport_keyword_w_tv2);
        keywordSecondX = (TextView) findViewById(R.id.countreport_keyword_x_tv2);
        // The second diagram reuses the same design coordinates and scale factors, so its labels
        // sit in the same places as the first diagram's.
        setDiagramView(keywordSecondA, 40, 285);
        setDiagramView(keywordSecondB, 50, 285);
        setDiagramView(keywordSecondC, 60, 285);
        setDiagramView(keywordSecondD, 70, 285);
        setDiagramView(keywordSecondE, 90, 285);
        setDiagramView(keywordSecondF, 100, 285);
        setDiagramView(keywordSecondG, 110, 285);
        setDiagramView(keywordSecondH, 120, 285);
        setDiagramView(keywordSecondI, 45, 230);
        setDiagramView(keywordSecondJ, 65, 230);
        setDiagramView(keywordSecondK, 95, 230);
        setDiagramView(keywordSecondL, 115, 230);
        setDiagramView(keywordSecondM, 65, 165);
        setDiagramView(keywordSecondN, 95, 165);
        setDiagramView(keywordSecondO, 80, 100);
        setDiagramView(keywordSecondP, 95, 30);
        setDiagramView(keywordSecondQ, 65, 30);
        setDiagramView(keywordSecondR, 80, 0);
        setDiagramView(keywordSecondS, 10, 85);
        setDiagramView(keywordSecondT, 155, 85);
        setDiagramView(keywordSecondU, 125, 85);
        setDiagramView(keywordSecondV, 135, 85);
        setDiagramView(keywordSecondW, 40, 85);
        setDiagramView(keywordSecondX, 30, 85);

        diffentBg = (ImageView) findViewById(R.id.diffent_bg);
        diffentBg2 = (ImageView) findViewById(R.id.diffent_bg2);
        diffentBg3 = (ImageView) findViewById(R.id.diffent_bg3);
        personalityParentLayout = (LinearLayout) findViewById(R.id.linearLayout_parent);
        personalityChildLayout = (LinearLayout) findViewById(R.id.linearLayout_child);
        radarChartParent = (RadarChart) findViewById(R.id.radar_chart);
        radarChartChild = (RadarChart) findViewById(R.id.radar_chart2);
        talentLayout = (LinearLayout) findViewById(R.id.linearLayout_tianfu);
        studyLayout = (LinearLayout) findViewById(R.id.linearLayout_study);
        studyTv1 = (TextView) findViewById(R.id.study_tv1);
        studyTv2 = (TextView) findViewById(R.id.study_tv2);
        renjiLayout = (LinearLayout) findViewById(R.id.linearLayout_renji);
        friendTv1 = (TextView) findViewById(R.id.friend_tv1);
        friendTv2 = (TextView) findViewById(R.id.friend_tv2);
        moodViolenceBar1 = (View) findViewById(R.id.view1);
        moodViolenceBar2 = (View) findViewById(R.id.view2);
        baozaoTv1 = (TextView) findViewById(R.id.baozao_tv1);
        baozaoTv2 = (TextView) findViewById(R.id.baozao_tv2);
        baozaoBg1 = (ImageView) findViewById(R.id.baozao_bg1);
        baozaoBg2 = (ImageView) findViewById(R.id.baozao_bg2);
        moodIneffableBar1 = (View) findViewById(R.id.view3);
        moodIneffableBar2 = (View) findViewById(R.id.view4);
        effectLayout = (LinearLayout) findViewById(R.id.linearLayout_effect);
        effectTv = (TextView) findViewById(R.id.effect_tv);
        parentTv1 = (TextView) findViewById(R.id.parent_tv1);
        warningTv = (TextView) findViewById(R.id.warning_tv);
        effectCommonLayout = (LinearLayout) findViewById(R.id.tezhi_linearLayout);
        tezhiTv2 = (TextView) findViewById(R.id.tezhi_tv2);
        effectDiffParentLayout = (LinearLayout) findViewById(R.id.tezhi_linearLayout3);
        tezhiTv4 = (TextView) findViewById(R.id.tezhi_tv4);
        effectDiffChildLayout = (LinearLayout) findViewById(R.id.tezhi_linearLayout5);
        tezhiTv6 = (TextView) findViewById(R.id.tezhi_tv6);
        conditionTv1 = (TextView) findViewById(R.id.condition_tv1);
        conditionTv2 = (TextView) findViewById(R.id.condition_tv2);
        getAlongDoLayout = (LinearLayout) findViewById(R.id.linearLayout_yes);
        getAlongDontLayout = (LinearLayout) findViewById(R.id.linearLayout_no);
        jiemaLayout = (RelativeLayout) findViewById(R.id.relativeLayout_jiema);
        sharePopBtn = (ImageView) findViewById(R.id.share_pop_iv);
        downPopBtn = (ImageView) findViewById(R.id.down_pop_iv);
        jiemaPopBtn = (ImageView) findViewById(R.id.jiema_pop_iv);
        closePopBtn = (ImageView) findViewById(R.id.close_pop_iv);
        savePopBtn = (ImageView) findViewById(R.id.save_pop_iv);
        // The order here is the popup's stacking order from the anchor outward: download, decode,
        // save when savable, then share. Without save, share takes index 2 and rises only to the
        // third slot.
        popupImageViews.add(downPopBtn);
        popupImageViews.add(jiemaPopBtn);
        if (isSavable) {
            popupImageViews.add(savePopBtn);
        }
        popupImageViews.add(sharePopBtn);

        // Binding the larger diagrams needs the birthdays, which onCreate reads before it calls
        // findViews.
        bindKeywordViews();
    }

    /**
     * Fills the two larger keyword diagrams without contacting the server. Both pictures are
     * scaled to the display width and the 48 labels are placed by setDiagramView2. Each birthday
     * is parsed and passed to BirthNumerology, whose first 24 values become the label texts. The
     * first birthday fills the Right set and the second fills the Left set.
     */
    private void bindKeywordViews() {
        ImageView countreportPhotoImg = findViewById(R.id.countreport_photo_img);
        ImageView countreportPhotoImg1 = findViewById(R.id.countreport_photo_img1);
        // Both large diagrams use the same picture scaled to the display width.
        countreportPhotoImg.setImageBitmap(loadScreenWidthBitmap(R.drawable.holographic_energy_pic));
        countreportPhotoImg1.setImageBitmap(loadScreenWidthBitmap(R.drawable.holographic_energy_pic));
        keywordLeftA = (TextView) findViewById(R.id.countreport_keyword_a_tv4);
        keywordLeftB = (TextView) findViewById(R.id.countreport_keyword_b_tv4);
        keywordLeftC = (TextView) findViewById(R.id.countreport_keyword_c_tv4);
        keywordLeftD = (TextView) findViewById(R.id.countreport_keyword_d_tv4);
        keywordLeftE = (TextView) findViewById(R.id.countreport_keyword_e_tv4);
        keywordLeftF = (TextView) findViewById(R.id.countreport_keyword_f_tv4);
        keywordLeftG = (TextView) findViewById(R.id.countreport_keyword_g_tv4);
        keywordLeftH = (TextView) findViewById(R.id.countreport_keyword_h_tv4);
        keywordLeftI = (TextView) findViewById(R.id.countreport_keyword_i_tv4);
        keywordLeftJ = (TextView) findViewById(R.id.countreport_keyword_j_tv4);
        keywordLeftK = (TextView) findViewById(R.id.countreport_keyword_k_tv4);
        keywordLeftL = (TextView) findViewById(R.id.countreport_keyword_l_tv4);
        keywordLeftM = (TextView) findViewById(R.id.countreport_keyword_m_tv4);
        keywordLeftN = (TextView) findViewById(R.id.countreport_keyword_n_tv4);
        keywordLeftO = (TextView) findViewById(R.id.countreport_keyword_o_tv4);
        keywordLeftP = (TextView) findViewById(R.id.countreport_keyword_p_tv4);
        keywordLeftQ = (TextView) findViewById(R.id.countreport_keyword_q_tv4);
        keywordLeftR = (TextView) findViewById(R.id.countreport_keyword_r_tv4);
        keywordLeftS = (TextView) findViewById(R.id.countreport_keyword_s_tv4);
        keywordLeftT = (TextView) findViewById(R.id.countreport_keyword_t_tv4);
        keywordLeftU = (TextView) findViewById(R.id.countreport_keyword_u_tv4);
        keywordLeftV = (TextView) findViewById(R.id.countreport_keyword_v_tv4);
        keywordLeftW = (TextView) findViewById(R.id.countreport_keyword_w_tv4);
        keywordLeftX = (TextView) findViewById(R.id.countreport_keyword_x_tv4);

        keywordRightA = (TextView) findViewById(R.id.countreport_keyword_a_tv1);
        keywordRightB = (TextView) findViewById(R.id.countreport_keyword_b_tv1);
        keywordRightC = (TextView) findViewById(R.id.countreport_keyword_c_tv1);
        keywordRightD = (TextView) findViewById(R.id.countreport_keyword_d_tv1);
        keywordRightE = (TextView) findViewById(R.id.countreport_keyword_e_tv1);
        keywordRightF = (TextView) findViewById(R.id.countreport_keyword_f_tv1);
        keywordRightG = (TextView) findViewById(R.id.countreport_keyword_g_tv1);
        keywordRightH = (TextView) findViewById(R.id.countreport_keyword_h_tv1);
        keywordRightI = (TextView) findViewById(R.id.countreport_keyword_i_tv1);
        keywordRightJ = (TextView) findViewById(R.id.countreport_keyword_j_tv1);
        keywordRightK = (TextView) findViewById(R.id.countreport_keyword_k_tv1);
        keywordRightL = (TextView) findViewById(R.id.countreport_keyword_l_tv1);
        keywordRightM = (TextView) findViewById(R.id.countreport_keyword_m_tv1);
        keywordRightN = (TextView) findViewById(R.id.countreport_keyword_n_tv1);
        keywordRightO = (TextView) findViewById(R.id.countreport_keyword_o_tv1);
        keywordRightP = (TextView) findViewById(R.id.countreport_keyword_p_tv1);
        keywordRightQ = (TextView) findViewById(R.id.countreport_keyword_q_tv1);
        keywordRightR = (TextView) findViewById(R.id.countreport_keyword_r_tv1);
        keywordRightS = (TextView) findViewById(R.id.countreport_keyword_s_tv1);
        keywordRightT = (TextView) findViewById(R.id.countreport_keyword_t_tv1);
        keywordRightU = (TextView) findViewById(R.id.countreport_keyword_u_tv1);
        keywordRightV = (TextView) findViewById(R.id.countreport_keyword_v_tv1);
        keywordRightW = (TextView) findViewById(R.id.countreport_keyword_w_tv1);
        keywordRightX = (TextView) findViewById(R.id.countreport_keyword_x_tv1);
        // Measured before the setDiagramView2 calls because those margins are scaled by these two
        // values. The height follows the image's aspect ratio at full display width.
        holoBitmapWidth = loadScreenWidthBitmap(R.drawable.holographic_energy_pic).getWidth();
        holoBitmapHeight = loadScreenWidthBitmap(R.drawable.holographic_energy_pic).getHeight();
        // left = x * holoBitmapWidth / 608 and top = y * holoBitmapHeight / 697. On a 1080 px wide
        // display, keywordLeftT at x 510 gets a left margin of 550800 / 608 = 905 px.
        setDiagramView2(keywordLeftA, 100, 580);
        setDiagramView2(keywordLeftB, 140, 580);
        setDiagramView2(keywordLeftC, 190, 580);
        setDiagramView2(keywordLeftD, 230, 580);
        setDiagramView2(keywordLeftE, 315, 580);
        setDiagramView2(keywordLeftF, 355, 580);
        setDiagramView2(keywordLeftG, 410, 580);
        setDiagramView2(keywordLeftH, 440, 580);
        setDiagramView2(keywordLeftI, 129, 490);
        setDiagramView2(keywordLeftJ, 200, 490);
        setDiagramView2(keywordLeftK, 328, 490);
        setDiagramView2(keywordLeftL, 428, 490);
        setDiagramView2(keywordLeftM, 168, 380);
        setDiagramView2(keywordLeftN, 368, 380);
        setDiagramView2(keywordLeftO, 255, 255);
        setDiagramView2(keywordLeftP, 295, 100);
        setDiagramView2(keywordLeftQ, 208, 100);
        setDiagramView2(keywordLeftR, 250, 35);
        setDiagramView2(keywordLeftS, 0, 200);
        setDiagramView2(keywordLeftT, 510, 200);
        setDiagramView2(keywordLeftU, 350, 200);
        setDiagramView2(keywordLeftV, 408, 200);
        setDiagramView2(keywordLeftW, 148, 200);
        setDiagramView2(keywordLeftX, 98, 200);
        setDiagramView2(keywordRightA, 100, 580);
        setDiagramView2(keywordRightB, 140, 580);
        setDiagramView2(keywordRightC, 190, 580);
        setDiagramView2(keywordRightD, 230, 580);
        setDiagramView2(keywordRightE, 315, 580);
        setDiagramView2(keywordRightF, 355, 580);
        setDiagramView2(keywordRightG, 410, 580);
        setDiagramView2(keywordRightH, 440, 580);
        setDiagramView2(keywordRightI, 129, 490);
        setDiagramView2(keywordRightJ, 200, 490);
        setDiagramView2(keywordRightK, 328, 490);
        setDiagramView2(keywordRightL, 428, 490);
        setDiagramView2(keywordRightM, 168, 380);
        setDiagramView2(keywordRightN, 368, 380);
        setDiagramView2(keywordRightO, 255, 255);
        setDiagramView2(keywordRightP, 295, 100);
        setDiagramView2(keywordRightQ, 208, 100);
        setDiagramView2(keywordRightR, 250, 35);
        setDiagramView2(keywordRightS, 0, 200);
        setDiagramView2(keywordRightT, 510, 200);
        setDiagramView2(keywordRightU, 350, 200);
        setDiagramView2(keywordRightV, 408, 200);
        setDiagramView2(keywordRightW, 148, 200);
        setDiagramView2(keywordRightX, 98, 200);
        // Index i of each array receives value i of getAllValues, so the A to X order of the
        // arrays is the mapping.
        TextView[] leftKeywordViews = {keywordLeftA, keywordLeftB, keywordLeftC, keywordLeftD, keywordLeftE, keywordLeftF, keywordLeftG,
                keywordLeftH, keywordLeftI, keywordLeftJ, keywordLeftK, keywordLeftL, keywordLeftM, keywordLeftN, keywordLeftO,
                keywordLeftP, keywordLeftQ, keywordLeftR, keywordLeftS, keywordLeftT, keywordLeftU, keywordLeftV, keywordLeftW,
                keywordLeftX};
        TextView[] rightKeywordViews = {keywordRightA, keywordRightB, keywordRightC, keywordRightD, keywordRightE, keywordRightF, keywordRightG,
                keywordRightH, keywordRightI, keywordRightJ, keywordRightK, keywordRightL, keywordRightM, keywordRightN, keywordRightO,
                keywordRightP, keywordRightQ, keywordRightR, keywordRightS, keywordRightT, keywordRightU, keywordRightV, keywordRightW,
                keywordRightX};
        // Birthdays are read in the GMT+08:00 zone, so each parsed instant is midnight of that
        // calendar day in that zone. birthday must be non-null, because parse throws
        // NullPointerException on null and the ParseException catch does not handle it.
        SimpleDateFormat birthFormat = new SimpleDateFormat("yyyy-MM-dd");
        birthFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        try {
            birthDate = birthFormat.parse(birthday);
            // A missing second birthday leaves birthDate2 null. A malformed first birthday throws
            // before the second is parsed, so both keep their earlier values (null on the first
            // run).
            if (birthday2 != null)
                birthDate2 = birthFormat.parse(birthday2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Both numerology objects are built even when a date stayed null.
        BirthNumerology firstNumerology = new BirthNumerology(birthDate);
        BirthNumerology secondNumerology = new BirthNumerology(birthDate2);
        // Exactly 24 labels per side. getAllValues must return at least 24 entries, or the loop
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 24; i++) {
            rightKeywordViews[i].setText(firstNumerology.getAllValues()[i]);
        }
        for (int i = 0; i < 24; i++) {
            leftKeywordViews[i].setText(secondNumerology.getAllValues()[i]);
        }

    }

    /**
     * Configures a radar chart as a static picture: legend, description and touch are off, web
     * lines have zero width, and LabelFormatter maps nine axis labels from string resources. The
     * value axis is fixed to 0..5 with its labels hidden. The method ends by loading the data set
     * chosen by num, so it must run after report is set.
     */
    private void setupRadarChart(RadarChart chart, int num) {
        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setXEntrySpace(0f);
        l.setEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(false);
        List<String> temp = new ArrayList<>();
        temp.add(getResources().getString(R.string.qinzi_report_title28));
        temp.add(getResources().getString(R.string.qinzi_report_title29));
        temp.add(getResources().getString(R.string.qinzi_report_title30));
        temp.add(getResources().getString(R.string.qinzi_report_title31));
        temp.add(getResources().getString(R.string.qinzi_report_title32));
        temp.add(getResources().getString(R.string.qinzi_report_title33));
        temp.add(getResources().getString(R.string.qinzi_report_title34));
        temp.add(getResources().getString(R.string.qinzi_report_title35));
        temp.add(getResources().getString(R.string.qinzi_report_title36));
        l.setTextColor(Color.parseColor("#333333"));
        XAxis xAxisChart = chart.getXAxis();
        // A radar chart's x axis indexes the entries 0 to 8. LabelFormatter turns each index into
        // the title at that position in temp, which has the same order as the entries in
        // setChartData.
        xAxisChart.setValueFormatter(new LabelFormatter(temp));
        xAxisChart.setGridColor(Color.parseColor("#FB7828"));
        xAxisChart.setDrawGridLines(false);
        xAxisChart.setAxisLineWidth(0f);
        chart.setWebLineWidth(0f);
        xAxisChart.setTextSize(12f);
        xAxisChart.setTextColor(Color.parseColor("#333333"));
        YAxis left = chart.getYAxis();
        left.setGridColor(Color.parseColor("#FB7828"));
        // Six forced labels over the fixed 0 to 5 range put a step at every whole score. A score
        // above 5 reaches past the fixed maximum.
        left.setLabelCount(6, true);
        left.setAxisMaximum(5f);
        left.setAxisMinimum(0f);
        left.setDrawAxisLine(false);
        left.setDrawGridLines(false);
        left.setTextSize(15f);
        left.setStartAtZero(true);
        left.setDrawLabels(false);

        setChartData(chart, num);
    }

    /**
     * Builds one filled data set from the nine talent scores of cf1 (num 1, blue) or cf2 (num 2,
     * orange), in the same order as the axis labels. Any other num adds no entries and gets the
     * orange colours. Values are not drawn on the chart, and invalidate forces a redraw with the
     * new data.
     */
    public void setChartData(RadarChart chart, int num) {
        ArrayList<RadarEntry> entries = new ArrayList<>();
        //设置数据
        if (num == 1) {
            entries.add(new RadarEntry(report.getCf1().getTalent().getYuyan(), getResources().getString(R.string.qinzi_report_title28)));
            entries.add(new RadarEntry(report.getCf1().getTalent().getYinyue(), getResources().getString(R.string.qinzi_report_title29)));
            entries.add(new RadarEntry(report.getCf1().getTalent().getShuxue(), getResources().getString(R.string.qinzi_report_title30)));
            entries.add(new RadarEntry(report.getCf1().getTalent().getChuangyi(), getResources().getString(R.string.qinzi_report_title31)));
            entries.add(new RadarEntry(report.getCf1().getTalent().getMeixue(), getResources().getString(R.string.qinzi_report_title32)));
            entries.add(new RadarEntry(report.getCf1().getTalent().getYundong(), getResources().getString(R.string.qinzi_report_title33)));
            entries.add(new RadarEntry(report.getCf1().getTalent().getZiwo(), getResources().getString(R.string.qinzi_report_title34)));
            entries.add(new RadarEntry(report.getCf1().getTalent().getJiaoyou(), getResources().getString(R.string.qinzi_report_title35)));
            entries.add(new RadarEntry(report.getCf1().getTalent().getRenzhi(), getResources().getString(R.string.qinzi_report_title36)));
        }
        if (num == 2) {
            entries.add(new RadarEntry(report.getCf2().getTalent().getYuyan(), getResources().getString(R.string.qinzi_report_title28)));
            entries.add(new RadarEntry(report.getCf2().getTalent().getYinyue(), getResources().getString(R.string.qinzi_report_title29)));
            entries.add(new RadarEntry(report.getCf2().getTalent().getShuxue(), getResources().getString(R.string.qinzi_report_title30)));
            entries.add(new RadarEntry(report.getCf2().getTalent().getChuangyi(), getResources().getString(R.string.qinzi_report_title31)));
            entries.add(new RadarEntry(report.getCf2().getTalent().getMeixue(), getResources().getString(R.string.qinzi_report_title32)));
            entries.add(new RadarEntry(report.getCf2().getTalent().getYundong(), getResources().getString(R.string.qinzi_report_title33)));
            entries.add(new RadarEntry(report.getCf2().getTalent().getZiwo(), getResources().getString(R.string.qinzi_report_title34)));
            entries.add(new RadarEntry(report.getCf2().getTalent().getJiaoyou(), getResources().getString(R.string.qinzi_report_title35)));
            entries.add(new RadarEntry(report.getCf2().getTalent().getRenzhi(), getResources().getString(R.string.qinzi_report_title36)));
        }
        com.github.mikephil.charting.data.RadarDataSet set = new com.github.mikephil.charting.data.RadarDataSet(entries, "Set 1");
        if (num == 1) {
            set.setColor(Color.parseColor("#318FFA"));
        } else {
            set.setColor(Color.parseColor("#FB7828"));
        }
        set.setDrawFilled(true);
        set.setLineWidth(1f);
        if (num == 1) {
            set.setFillColor(Color.parseColor("#318FFA"));
        } else {
            set.setFillColor(Color.parseColor("#FB7828"));
        }
        set.setDrawFilled(true);

        ArrayList<com.github.mikephil.charting.interfaces.datasets.IRadarDataSet> sets = new ArrayList<com.github.mikephil.charting.interfaces.datasets.IRadarDataSet>();
        sets.add(set);
        com.github.mikephil.charting.data.ChartData<com.github.mikephil.charting.interfaces.datasets.IRadarDataSet> data = new RadarData(sets);
        data.setValueTextSize(8f);
        data.setDrawValues(false);
        chart.setData(data);
        chart.setTouchEnabled(false);
        chart.invalidate();

    }


    /**
     * Maps an axis value to a label by truncating it to an index into the list given at
     * construction. Values outside 0..size-1, such as -1 or 9 when there are nine labels, get an
     * empty string, so no label is drawn there.
     */
    private class LabelFormatter implements com.github.mikephil.charting.formatter.IAxisValueFormatter {

        List<String> mValue;

        public LabelFormatter(List<String> value) {
            this.mValue = value;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            int index = (int) value;
            if (index >= 0 && index < mValue.size()) {
                return mValue.get(index);
            } else {
                return "";
            }
        }
    }


    /**
     * Places a label by giving it FrameLayout margins scaled from design coordinates; because the
     * layout params are replaced, the view must sit inside a FrameLayout. Multiplying before
     * dividing keeps integer precision: x 100 with photoWidth 540 gives 54000 / 376 = 143, whereas
     * 540 / 376 * 100 would give 100.
     */
    public void setDiagramView(View view, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(width * photoWidth / designWidth, height * parentBitmapHeight / designHeight, 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * The same placement for the larger diagram, in its 608 by 697 design space, using the
     * measured size of the full-width picture.
     */
    public void setDiagramView2(View view, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(width * holoBitmapWidth / holoDesignWidth, height * holoBitmapHeight / holoDesignHeight, 0, 0);
        view.setLayoutParams(params);
    }

    //竖条高度按分值计算
    public void setDiagramView(View view, int score) {
        // Bar height grows by 20 dp per score point at a fixed 10 dp width, so score 3 gives 60 dp
        // and score 0 gives a zero-height bar. The view must already carry RelativeLayout params,
        // since they are cast and edited in place.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = dip2px(appContext, 10);
        params.height = dip2px(appContext, score * 20);
        view.setLayoutParams(params);
    }

    //横条宽度按百分比计算
    public void setDiagramView2(View view, int percent) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int barWidth = wm.getDefaultDisplay().getWidth() - dip2px(appContext, 20);
        Log.i("TAG", "" + barWidth / 100);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Bar width is a percentage of the display width minus 20 dp. At 1080 px and density 3 the
        // full bar is 1020 px, so 45 percent gives 459 px. Multiplying before dividing keeps
        // whole-pixel precision.
        params.width = percent * barWidth / 100;
        params.height = dip2px(appContext, 10);
        view.setLayoutParams(params);
    }

    /**
     * Draws a horizontal bar 10 dp tall and width * 10 dp wide. Callers pass raw study scores or
     * doubled friendship and influence scores, so a doubled score of 3 becomes 60 dp.
     */
    public void setDiagramView3(View view, int width) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = dip2px(appContext, width * 10);
        params.height = dip2px(appContext, 10);
        view.setLayoutParams(params);
    }

    //=================================== 初始化 结束===================================

    //保存后打开查看大图
    private void saveAndOpenBitmap(Bitmap bitmap) {
        // The timestamp gives each capture a new file name under the default pictures path.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formatStr = sdf.format(new Date(System.currentTimeMillis()));
        saveFile = new File(ImageUtil.getDefaultPicturesPath() + "morereport" + formatStr + ".jpg");
        try {
            imageStream = new FileOutputStream(saveFile);
            // PNG ignores the quality argument, so the image is stored losslessly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, imageStream);
            imageStream.flush();
            imageStream.close();
            ImagePickerParams param = new ImagePickerParams();
            param.setPosition(0);
            param.setFlag(true);
            Log.i("path=", saveFile.getPath());
            List<String> paths = new ArrayList<>();
            paths.add("file://" + saveFile.getPath());
            param.setPaths(paths);
            ImageUtil.startImagePager(appContext, param);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null bitmap from mergeBitmap, removes the partial file and
            // clears both halves. The next tap on lookBigTv then captures again instead of
            // reopening a file that is not there.
            saveFile.delete();
            leftBitmap = null;
            rightBitmap = null;
            Toast.makeText(appContext, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                imageStream.flush();
                imageStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(appContext, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Saves the report as an order. The user, both birthdays, both names and product id are sent.
     * On success the message is shown and the screen closes; a failure message leaves it open; a
     * network error shows a short message.
     */
    private void createOrder() {
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "combine");
        segmentation.put("type", "QinziReport");
        segmentation.put("paid", "true");
        // Countly event marking a save of this report type, recorded before the request object is
        // created.
        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SAVE", segmentation, 1);
        String url = UrlBuilder
                .appendAppParams("https://api.reportapp.example/apiv3/app/a2i/cp/order/add");
        CrashApplication app = CrashApplication.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + app.getUid());
        params.put("birthday", birthday);
        params.put("birthday2", birthday2);
        params.put("product_id", productId);
        params.put("name", personName);
        params.put("name2", partnerName);
        // type is the fixed value 2 and source is the platform name. The birthdays and names are
        // sent exactly as received from the extras.
        params.put("type", "2");
        params.put("source", "Android");
        // onCreate turns missing address-book ids into empty strings, so these keys are sent only
        // when an id was actually passed.
        if (StringUtils.isNotBlank(addressbookIdOne)) {
            params.put("addressbook_id", addressbookIdOne);
        }
        if (StringUtils.isNotBlank(addressbookIdTwo)) {
            params.put("addressbook_id2", addressbookIdTwo);
        }

        // The anonymous request is not stored anywhere; only its two overrides act on the outcome.
        new AuthRequest(appContext, Request.Method.POST, url, "cp_relation_create", params,
                "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(appContext, R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String responseString) {
                try {
                    Log.i("TAG", responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    // A response without success or message throws into the catch, which only
                    // logs. The screen then stays open and shows no message.
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        Toast.makeText(appContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        CountReportQinziVipActivity.this.finish();
                    } else {
                        Toast.makeText(appContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Shows the save prompt with a custom layout. index 1 comes from leaving the screen, and
     * cancelling then finishes the activity. index 2 comes from the save button, and cancelling
     * only closes the prompt. In both cases confirming closes the prompt and calls createOrder,
     * which finishes the screen only when the server reports success.
     */
    public void dialog(final int index) {
        LayoutInflater inflater = LayoutInflater.from(appContext);
        dialogView = inflater.inflate(R.layout.count_vip_delete_dialog, null);
        TextView delete = (TextView) dialogView.findViewById(R.id.delete);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
        TextView title2 = (TextView) dialogView.findViewById(R.id.title2);
        TextView title3 = (TextView) dialogView.findViewById(R.id.title3);
        // The layout's delete button is relabelled as save in blue and the two lower titles are
        // hidden, so the layout serves as a one-line confirmation.
        delete.setText(getString(R.string.save));
        delete.setTextColor(getResources().getColor(R.color.blue));
        cancel.setTextColor(getResources().getColor(R.color.colorTextG4));
        title1.setText(getString(R.string.cp_save_report));
        title2.setVisibility(View.GONE);
        title3.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (index == 1) {
                    finish();
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.dismiss();
                createOrder();
            }
        });
        // The custom view is set after show(), so it replaces the content the dialog sets up when
        // it is shown.
        alertDialog = new AlertDialog.Builder(appContext, R.style.home_dialog).create();
        alertDialog.show();
        alertDialog.setContentView(dialogView);
    }

    /**
     * Requests the report for the signed-in user and both birthdays, which go into the URL path as
     * given. On code 0 it shows the content, maps data into ReportQinzi and binds it. Any other
     * code, a network error or an exception sets fetchFailed, which lets the back handlers close
     * without asking to save. The loading bar is hidden on every outcome.
     */
    public void fetchJson() {
        String url = "https://api.reportapp.example/apiv3/app/a2i/cp/relation/report_qinzi/" + CrashApplication.getInstance().getUid()
                + "/" + birthday + "/" + birthday2;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url", url);
        new AuthRequest(appContext, Request.Method.GET, url, "report_qinzi", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Setting the failure flag lets back close without a save prompt; the content
                // views stay hidden.
                fetchFailed = true;
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String responseString) {
                Log.i("TAG", "onMySuccess: " + responseString);
                loadingBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Unknown JSON fields are ignored, so extra fields from the server do not fail
                    // the mapping.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // The views are shown before binding. An exception thrown inside
                        // bindReportData therefore leaves them visible with only the sections
                        // bound so far, while the catch sets fetchFailed.
                        scrollView.setVisibility(View.VISIBLE);
                        shareInfoBtn.setVisibility(View.VISIBLE);
                        jiemaLayout.setVisibility(View.VISIBLE);
                        JSONObject reportObject = jsonObject.getJSONObject("data");
                        report = objectMapper.readValue(reportObject.toString(), ReportQinzi.class);
                        bindReportData();
                    } else {
                        // A non-zero code shows the server's message and keeps the content hidden.
                        fetchFailed = true;
                        Toast.makeText(appContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fetchFailed = true;
                }
            }
        };
    }

    /**
     * Spreads the fetched report over the screen in page order: keyword texts, title strips,
     * personality lists, talent bars and radar charts, study and friendship bars with their
     * intros, mood bars and pictures, influence bars and texts, shared and separate traits,
     * constraints, and the do and don't lists. Each list section empties its layout and is
     * rebuilt, and is skipped when its guarding value is null, which keeps the layout's earlier
     * content. Runtime exceptions propagate to the catch in fetchJson.
     */
    private void bindReportData() {
        // cf1 fills the first small diagram and cf2 the second, label by label from A to X.
        keywordA.setText(report.getCf1().getA());
        keywordB.setText(report.getCf1().getB());
        keywordC.setText(report.getCf1().getC());
        keywordD.setText(report.getCf1().getD());
        keywordE.setText(report.getCf1().getE());
        keywordF.setText(report.getCf1().getF());
        keywordG.setText(report.getCf1().getG());
        keywordH.setText(report.getCf1().getH());
        keywordI.setText(report.getCf1().getI());
        keywordJ.setText(report.getCf1().getJ());
        keywordK.setText(report.getCf1().getK());
        keywordL.setText(report.getCf1().getL());
        keywordM.setText(report.getCf1().getM());
        keywordN.setText(report.getCf1().getN());
        keywordO.setText(report.getCf1().getO());
        keywordP.setText(report.getCf1().getP());
        keywordQ.setText(report.getCf1().getQ());
        keywordR.setText(report.getCf1().getR());
        keywordS.setText(report.getCf1().getS());
        keywordT.setText(report.getCf1().getT());
        keywordU.setText(report.getCf1().getU());
        keywordV.setText(report.getCf1().getV());
        keywordW.setText(report.getCf1().getW());
        keywordX.setText(report.getCf1().getX());
        keywordSecondA.setText(report.getCf2().getA());
        keywordSecondB.setText(report.getCf2().getB());
        keywordSecondC.setText(report.getCf2().getC());
        keywordSecondD.setText(report.getCf2().getD());
        keywordSecondE.setText(report.getCf2().getE());
        keywordSecondF.setText(report.getCf2().getF());
        keywordSecondG.setText(report.getCf2().getG());
        keywordSecondH.setText(report.getCf2().getH());
        keywordSecondI.setText(report.getCf2().getI());
        keywordSecondJ.setText(report.getCf2().getJ());
        keywordSecondK.setText(report.getCf2().getK());
        keywordSecondL.setText(report.getCf2().getL());
        keywordSecondM.setText(report.getCf2().getM());
        keywordSecondN.setText(report.getCf2().getN());
        keywordSecondO.setText(report.getCf2().getO());
        keywordSecondP.setText(report.getCf2().getP());
        keywordSecondQ.setText(report.getCf2().getQ());
        keywordSecondR.setText(report.getCf2().getR());
        keywordSecondS.setText(report.getCf2().getS());
        keywordSecondT.setText(report.getCf2().getT());
        keywordSecondU.setText(report.getCf2().getU());
        keywordSecondV.setText(report.getCf2().getV());
        keywordSecondW.setText(report.getCf2().getW());
        keywordSecondX.setText(report.getCf2().getX());
        // Each title strip is 60 dp narrower than the display.
        diffentBg.setImageBitmap(loadScaledBitmap(R.drawable.count_report_qinzi_title_bg1, 60, 1));
        diffentBg2.setImageBitmap(loadScaledBitmap(R.drawable.count_report_qinzi_title_bg1, 60, 1));
        diffentBg3.setImageBitmap(loadScaledBitmap(R.drawable.count_report_qinzi_title_bg1, 60, 1));
        //父母性格
        if (report.getCf1().getPersonality() != null) {
            // Removing the old rows first keeps a repeated bind from stacking duplicate rows.
            personalityParentLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            // A 20 px top margin (pixels, not dp) separates the rows. The same params object is
            // shared by every row this loop adds.
            params.setMargins(0, 20, 0, 0);
            for (int i = 0; i < report.getCf1().getPersonality().size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_report_qinzi_parent, personalityParentLayout, false);
                ItemHolder holder = new ItemHolder();
                holder.titleText = (TextView) view.findViewById(R.id.title);
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                view.setTag(holder);
                holder.imageView.setBackgroundResource(R.drawable.count_report_qinzi_point1);
                // Items are cast to CharSequence, so each list element must be a string-like value
                // or the cast throws ClassCastException.
                holder.titleText.setText((CharSequence) report.getCf1().getPersonality().get(i));
                personalityParentLayout.addView(view, params);
            }
        }
        //孩子性格
        if (report.getCf2().getPersonality() != null) {
            personalityChildLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(0, 20, 0, 0);
            for (int i = 0; i < report.getCf2().getPersonality().size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_report_qinzi_parent, personalityChildLayout, false);
                ItemHolder holder = new ItemHolder();
                holder.titleText = (TextView) view.findViewById(R.id.title);
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                view.setTag(holder);
                holder.imageView.setBackgroundResource(R.drawable.count_report_qinzi_point2);
                holder.titleText.setText((CharSequence) report.getCf2().getPersonality().get(i));
                personalityChildLayout.addView(view, params);
            }
        }
        //天赋柱状图
        if (report.getCf1().getTalent() != null) {
            // The block reads both talent objects, so cf2's talent is required whenever cf1's is
            // non-null.
            talentLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            List<String> titles = new ArrayList<>();
            titles.add(getResources().getString(R.string.qinzi_report_title28));
            titles.add(getResources().getString(R.string.qinzi_report_title29));
            titles.add(getResources().getString(R.string.qinzi_report_title30));
            titles.add(getResources().getString(R.string.qinzi_report_title31));
            titles.add(getResources().getString(R.string.qinzi_report_title32));
            titles.add(getResources().getString(R.string.qinzi_report_title33));
            titles.add(getResources().getString(R.string.qinzi_report_title34));
            titles.add(getResources().getString(R.string.qinzi_report_title35));
            titles.add(getResources().getString(R.string.qinzi_report_title36));
            List<Integer> scores1 = new ArrayList<>();
            scores1.add(report.getCf1().getTalent().getYuyan());
            scores1.add(report.getCf1().getTalent().getYinyue());
            scores1.add(report.getCf1().getTalent().getShuxue());
            scores1.add(report.getCf1().getTalent().getChuangyi());
            scores1.add(report.getCf1().getTalent().getMeixue());
            scores1.add(report.getCf1().getTalent().getYundong());
            scores1.add(report.getCf1().getTalent().getZiwo());
            scores1.add(report.getCf1().getTalent().getJiaoyou());
            scores1.add(report.getCf1().getTalent().getRenzhi());
            List<Integer> scores2 = new ArrayList<>();
            scores2.add(report.getCf2().getTalent().getYuyan());
            scores2.add(report.getCf2().getTalent().getYinyue());
            scores2.add(report.getCf2().getTalent().getShuxue());
            scores2.add(report.getCf2().getTalent().getChuangyi());
            scores2.add(report.getCf2().getTalent().getMeixue());
            scores2.add(report.getCf2().getTalent().getYundong());
            scores2.add(report.getCf2().getTalent().getZiwo());
            scores2.add(report.getCf2().getTalent().getJiaoyou());
            scores2.add(report.getCf2().getTalent().getRenzhi());
            // Inflates nine columns, one per talent. scores1 and scores2 stand side by side in
            // blue and orange, each bar 20 dp taller per point, above the title at the same index.
            for (int i = 0; i < scores1.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.associate_pillars, talentLayout, false);
                ItemHolder holder = new ItemHolder();
                holder.titleText = (TextView) view.findViewById(R.id.title);
                holder.scoreBar1 = view.findViewById(R.id.score1);
                holder.scoreBar2 = view.findViewById(R.id.score2);
                view.setTag(holder);
                setDiagramView(holder.scoreBar1, scores1.get(i).intValue());
                setDiagramView(holder.scoreBar2, scores2.get(i).intValue());
                holder.scoreBar1.setBackgroundColor(Color.parseColor("#3399FF"));
                holder.scoreBar2.setBackgroundColor(Color.parseColor("#F78F33"));
                holder.titleText.setText(titles.get(i));
                talentLayout.addView(view, params);
            }
        }
        //学习风格
        if (report.getCf1().getStudyStyleIndex() != null) {
            // Nine study-style rows with fixed titles. Like the talent block, it reads cf2's study
            // index whenever cf1's exists.
            studyLayout.removeAllViews();
            List<String> titles = new ArrayList<>();
            titles.add("竞争\n体验型");
            titles.add("互动\n交流型");
            titles.add("动手\n表演型");
            titles.add("阅读\n思考性");
            titles.add("情感\n驱动型");
            titles.add("智慧\n方法型");
            titles.add("探究\n沉思型");
            titles.add("力争\n上游型");
            titles.add("兴趣\n广泛型");
            List<Integer> scores1 = new ArrayList<>();
            scores1.add(report.getCf1().getStudyStyleIndex().getJingzheng());
            scores1.add(report.getCf1().getStudyStyleIndex().getHudong());
            scores1.add(report.getCf1().getStudyStyleIndex().getDongshou());
            scores1.add(report.getCf1().getStudyStyleIndex().getYuedu());
            scores1.add(report.getCf1().getStudyStyleIndex().getQinggan());
            scores1.add(report.getCf1().getStudyStyleIndex().getZhihui());
            scores1.add(report.getCf1().getStudyStyleIndex().getTanjiu());
            scores1.add(report.getCf1().getStudyStyleIndex().getLizheng());
            scores1.add(report.getCf1().getStudyStyleIndex().getXingqu());
            List<Integer> scores2 = new ArrayList<>();
            scores2.add(report.getCf2().getStudyStyleIndex().getJingzheng());
            scores2.add(report.getCf2().getStudyStyleIndex().getHudong());
            scores2.add(report.getCf2().getStudyStyleIndex().getDongshou());
            scores2.add(report.getCf2().getStudyStyleIndex().getYuedu());
            scores2.add(report.getCf2().getStudyStyleIndex().getQinggan());
            scores2.add(report.getCf2().getStudyStyleIndex().getZhihui());
            scores2.add(report.getCf2().getStudyStyleIndex().getTanjiu());
            scores2.add(report.getCf2().getStudyStyleIndex().getLizheng());
            scores2.add(report.getCf2().getStudyStyleIndex().getXingqu());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            for (int i = 0; i < scores1.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_report_qinzi_study, studyLayout, false);
                ItemHolder holder = new ItemHolder();
                holder.scoreBar1 = view.findViewById(R.id.score1);
                holder.scoreBar2 = view.findViewById(R.id.score2);
                holder.titleText = (TextView) view.findViewById(R.id.title);
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                view.setTag(holder);
                holder.titleText.setText(titles.get(i));
                holder.titleText.setTextColor(Color.parseColor("#333333"));
                // Bars are score * 10 dp wide, so a study score of 4 gives 40 dp.
                setDiagramView3(holder.scoreBar1, scores1.get(i));
                setDiagramView3(holder.scoreBar2, scores2.get(i));
                // The row images form one continuous frame: a top cap on the first row, a bottom
                // cap on the last, and middle pieces between them.
                if (i == 0) {
                    holder.imageView.setBackgroundResource(R.drawable.count_report_qinzi_listview_top);
                } else if (i == scores1.size() - 1) {
                    holder.imageView.setBackgroundResource(R.drawable.count_report_qinzi_listview_bottom);
                } else {
                    holder.imageView.setBackgroundResource(R.drawable.count_report_qinzi_listview_middle);
                }
                studyLayout.addView(view, params);
            }
        }
        // The radar charts are set up after the bars and read both talent objects without a null
        // check, so both must be present here.
        setupRadarChart(radarChartParent, 1);
        setupRadarChart(radarChartChild, 2);
        // The first 7 characters, taken from the resource prefix, are drawn bold at 16 sp, and the
        // intro follows unstyled. The combined text must be at least 7 characters long.
        setStyledText(studyTv1, 0, 7,
                getResources().getString(R.string.qinzi_report_title26) + report.getCf1().getStudyStyleIntro(),
                Color.parseColor("#333333"), 2);
        setStyledText(studyTv2, 0, 7,
                getResources().getString(R.string.qinzi_report_title27) + report.getCf2().getStudyStyleIntro(),
                Color.parseColor("#333333"), 2);
        //交友风格
        if (report.getCf1().getJiaoyouStyleStar() != null) {
            // Three friendship rows with doubled scores, so 1 point becomes 20 dp. These rows use
            // the #E4AB66 title colour and the circle-line image instead of the study-row styling.
            renjiLayout.removeAllViews();
            List<String> titles = new ArrayList<>();
            titles.add(getResources().getString(R.string.qinzi_report_title49));
            titles.add(getResources().getString(R.string.qinzi_report_title50));
            titles.add(getResources().getString(R.string.qinzi_report_title51));
            List<Integer> scores1 = new ArrayList<>();
            scores1.add(report.getCf1().getJiaoyouStyleStar().getJiaoyouDegree());
            scores1.add(report.getCf1().getJiaoyouStyleStar().getJiaoyouTime());
            scores1.add(report.getCf1().getJiaoyouStyleStar().getJiaoyouMood());
            List<Integer> scores2 = new ArrayList<>();
            scores2.add(report.getCf2().getJiaoyouStyleStar().getJiaoyouDegree());
            scores2.add(report.getCf2().getJiaoyouStyleStar().getJiaoyouTime());
            scores2.add(report.getCf2().getJiaoyouStyleStar().getJiaoyouMood());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            for (int i = 0; i < scores1.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_report_qinzi_study2, renjiLayout, false);
                ItemHolder holder = new ItemHolder();
                holder.scoreBar1 = view.findViewById(R.id.score1);
                holder.scoreBar2 = view.findViewById(R.id.score2);
                holder.titleText = (TextView) view.findViewById(R.id.title);
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                view.setTag(holder);
                holder.titleText.setText(titles.get(i));
                holder.titleText.setTextColor(Color.parseColor("#E4AB66"));
                setDiagramView3(holder.scoreBar1, scores1.get(i) * 2);
                setDiagramView3(holder.scoreBar2, scores2.get(i) * 2);
                holder.imageView.setBackgroundResource(R.drawable.count_report_qinzi_circl_line);
                renjiLayout.addView(view, params);
            }
        }
        setStyledText(friendTv1, 0, 7,
                getResources().getString(R.string.qinzi_report_title46) + report.getCf1().getJiaoyouStyleIntro(),
                Color.parseColor("#333333"), 2);
        setStyledText(friendTv2, 0, 7,
                getResources().getString(R.string.qinzi_report_title47) + report.getCf2().getJiaoyouStyleIntro(),
                Color.parseColor("#333333"), 2);
        //情绪
        setDiagramView2(moodViolenceBar1, report.getCf1().getMoodStyleIndex().getMoodViolence());
        // Violence and ineffable values are percentages of the bar's full width, which is the
        // display width minus 20 dp.
        setDiagramView2(moodViolenceBar2, report.getCf2().getMoodStyleIndex().getMoodViolence());
        // moodDegree indexes both mood tables, which are valid from 0 to 8. Degree 0 gives an
        // empty text and resource id 0, for which loadScaledBitmap returns null and the image is
        // cleared. A degree outside that range throws ArrayIndexOutOfBoundsException into the
        // catch in fetchJson.
        baozaoTv1.setText(moodTexts[report.getCf1().getMoodStyleIndex().getMoodDegree()]);
        baozaoTv2.setText(moodTexts[report.getCf2().getMoodStyleIndex().getMoodDegree()]);
        // Mood pictures are 40 dp narrower than the display.
        baozaoBg1.setImageBitmap(loadScaledBitmap(moodDrawables[report.getCf1().getMoodStyleIndex().getMoodDegree()], 40, 1));
        baozaoBg2.setImageBitmap(loadScaledBitmap(moodDrawables[report.getCf2().getMoodStyleIndex().getMoodDegree()], 40, 1));
        setDiagramView2(moodIneffableBar1, report.getCf1().getMoodStyleIndex().getMoodIneffable());
        setDiagramView2(moodIneffableBar2, report.getCf2().getMoodStyleIndex().getMoodIneffable());
        //影响风格
        if (report.getCf1().getEffectStyleIndex() != null) {
            // Influence-style rows show only the first person's nine scores: one orange bar per
            // row, score * 20 dp wide, with the right title hidden and the separator drawn white.
            effectLayout.removeAllViews();
            List<String> titles = new ArrayList<>();
            titles.add(getResources().getString(R.string.qinzi_report_title37));
            titles.add(getResources().getString(R.string.qinzi_report_title38));
            titles.add(getResources().getString(R.string.qinzi_report_title39));
            titles.add(getResources().getString(R.string.qinzi_report_title40));
            titles.add(getResources().getString(R.string.qinzi_report_title41));
            titles.add(getResources().getString(R.string.qinzi_report_title42));
            titles.add(getResources().getString(R.string.qinzi_report_title43));
            titles.add(getResources().getString(R.string.qinzi_report_title44));
            titles.add(getResources().getString(R.string.qinzi_report_title45));
            List<Integer> scores1 = new ArrayList<>();
            scores1.add(report.getCf1().getEffectStyleIndex().getQiangshi());
            scores1.add(report.getCf1().getEffectStyleIndex().getLaodao());
            scores1.add(report.getCf1().getEffectStyleIndex().getJizao());
            scores1.add(report.getCf1().getEffectStyleIndex().getGuiju());
            scores1.add(report.getCf1().getEffectStyleIndex().getQiangpo());
            scores1.add(report.getCf1().getEffectStyleIndex().getWanmei());
            scores1.add(report.getCf1().getEffectStyleIndex().getBaoli());
            scores1.add(report.getCf1().getEffectStyleIndex().getZhangkong());
            scores1.add(report.getCf1().getEffectStyleIndex().getFangren());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            for (int i = 0; i < scores1.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_hz_chart, effectLayout, false);
                ItemHolder holder = new ItemHolder();
                holder.titleLeft = (TextView) view.findViewById(R.id.title1);
                holder.titleRight = (TextView) view.findViewById(R.id.title2);
                holder.itemLinearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
                holder.scoreBar = view.findViewById(R.id.score);
                holder.hzView = view.findViewById(R.id.view_hz);
                view.setTag(holder);
                holder.titleLeft.setText(titles.get(i));
                holder.scoreBar.setBackgroundColor(Color.parseColor("#FC7929"));
                holder.titleRight.setVisibility(View.GONE);
                holder.hzView.setBackgroundColor(Color.parseColor("#ffffff"));
                setDiagramView3(holder.scoreBar, scores1.get(i) * 2);
                effectLayout.addView(view, params);
            }
        }
        // The influence style's name, intro and notice come from cf1 only, so getEffectStyle must
        // be non-null here.
        effectTv.setText(getResources().getString(R.string.qinzi_report_title11) + report.getCf1().getEffectStyle().getName());
        parentTv1.setText(report.getCf1().getEffectStyle().getIntro());
        warningTv.setText(report.getCf1().getEffectStyle().getNotice());
        //共同特质
        if (report.getEffect_common_num() != null) {
            // The shared, first-only and second-only trait lists reuse the personality row layout
            // and differ only in their point images. The caption after each list colours its first
            // three characters #ff4d2b.
            effectCommonLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(0, 20, 0, 0);
            for (int i = 0; i < report.getEffect_common_num().size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_report_qinzi_parent, effectCommonLayout, false);
                ItemHolder holder = new ItemHolder();
                holder.titleText = (TextView) view.findViewById(R.id.title);
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                view.setTag(holder);
                holder.imageView.setBackgroundResource(R.drawable.count_report_qinzi_point3);
                holder.titleText.setText((CharSequence) report.getEffect_common_num().get(i));
                effectCommonLayout.addView(view, params);
            }
        }
        // style 1 only colours the range. The caption comes entirely from a string resource, which
        // must be at least 3 characters long.
        setStyledText(tezhiTv2, 0, 3, getResources().getString(R.string.qinzi_report_title23),
                Color.parseColor("#ff4d2b"), 1);
        //父母独有特质
        if (report.getEffect_diff_num_parent() != null) {
            effectDiffParentLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(0, 20, 0, 0);
            for (int i = 0; i < report.getEffect_diff_num_parent().size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_report_qinzi_parent, effectDiffParentLayout, false);
                ItemHolder holder = new ItemHolder();
                holder.titleText = (TextView) view.findViewById(R.id.title);
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                view.setTag(holder);
                holder.imageView.setBackgroundResource(R.drawable.count_report_qinzi_point4);
                holder.titleText.setText((CharSequence) report.getEffect_diff_num_parent().get(i));
                effectDiffParentLayout.addView(view, params);
            }
        }
        setStyledText(tezhiTv4, 0, 3, getResources().getString(R.string.qinzi_report_title24),
                Color.parseColor("#ff4d2b"), 1);
        //孩子独有特质
        if (report.getEffect_diff_num_child() != null) {
            effectDiffChildLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(0, 20, 0, 0);
            for (int i = 0; i < report.getEffect_diff_num_child().size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_report_qinzi_parent, effectDiffChildLayout, false);
                ItemHolder holder = new ItemHolder();
                holder.titleText = (TextView) view.findViewById(R.id.title);
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                view.setTag(holder);
                holder.imageView.setBackgroundResource(R.drawable.count_report_qinzi_point3);
                holder.titleText.setText((CharSequence) report.getEffect_diff_num_child().get(i));
                effectDiffChildLayout.addView(view, params);
            }
        }
        setStyledText(tezhiTv6, 0, 3, getResources().getString(R.string.qinzi_report_title25),
                Color.parseColor("#ff4d2b"), 1);
        // constraint_child is shown as is; the resolution below gets a styled 5-character prefix.
        conditionTv1.setText(report.getConstraint_child());
        setStyledText(conditionTv2, 0, 5,
                getResources().getString(R.string.qinzi_report_title48) + report.getConstraint_resolve(),
                Color.parseColor("#ff4d2b"), 2);
        //相处宜
        if (report.getGetalong_do() != null) {
            // Only the first three rows get a point image, chosen by position. Rows from the
            // fourth on keep whatever background their layout defines.
            getAlongDoLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(0, 20, 0, 0);
            for (int i = 0; i < report.getGetalong_do().size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_report_qinzi_parent, getAlongDoLayout, false);
                ItemHolder holder = new ItemHolder();
                holder.titleText = (TextView) view.findViewById(R.id.title);
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                view.setTag(holder);
                holder.titleText.setText((CharSequence) report.getGetalong_do().get(i));
                if (i == 0) {
                    holder.imageView.setBackgroundResource(R.drawable.count_report_qinzi_text_point1);
                } else if (i == 1) {
                    holder.imageView.setBackgroundResource(R.drawable.count_report_qinzi_text_point2);
                } else if (i == 2) {
                    holder.imageView.setBackgroundResource(R.drawable.count_report_qinzi_text_point3);
                }
                getAlongDoLayout.addView(view, params);
            }
        }
        //相处忌
        if (report.getGetalong_donot() != null) {
            // The don't list follows the same three-image rule as the do list.
            getAlongDontLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(0, 20, 0, 0);
            for (int i = 0; i < report.getGetalong_donot().size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_report_qinzi_parent, getAlongDontLayout, false);
                ItemHolder holder = new ItemHolder();
                holder.titleText = (TextView) view.findViewById(R.id.title);
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                view.setTag(holder);
                holder.titleText.setText((CharSequence) report.getGetalong_donot().get(i));
                if (i == 0) {
                    holder.imageView.setBackgroundResource(R.drawable.count_report_qinzi_text_point1);
                } else if (i == 1) {
                    holder.imageView.setBackgroundResource(R.drawable.count_report_qinzi_text_point2);
                } else if (i == 2) {
                    holder.imageView.setBackgroundResource(R.drawable.count_report_qinzi_text_point3);
                }
                getAlongDontLayout.addView(view, params);
            }
        }
    }

    /**
     * Records a Countly share event and stores the share text, the link and the current user's
     * profile in the SHARE_WEIXI preferences. It then opens ShareDialogActivity with the same
     * link, title and body, plus a JSON string of the report parameters. The product id here is
     * the fixed "9", not the productId extra that createOrder sends.
     */
    private void shareReport() {
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "combine");
        segmentation.put("type", "Combine");
        segmentation.put("paid", "true");
        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SHARE", segmentation, 1);
        //分享标题、内容等
        String share_title = getResources().getString(R.string.share_qinzi_report_title);
        String share_body = getResources().getString(R.string.share_qinzi_report_content);
        // The share link appends the user id as refid.
        String url = "https://wx.reportapp.example/cp/product/9" + "?refid=" + CrashApplication.getInstance().getUid();
        // The nickname and solar birth date are read from CrashApplication's current user, so a
        // signed-in user is expected here.
        SharedPreferences shardPref = getSharedPreferences("SHARE_WEIXI", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shardPref.edit();
        editor.putInt("userId", CrashApplication.getInstance().getUid());
        editor.putBoolean("isShare", true);
        editor.putString("name", CrashApplication.getInstance().getCurrentUser().getNickname());
        editor.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
        editor.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
        editor.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
        editor.putString("title", share_title);
        editor.putString("body", share_body);
        editor.putString("url", url);
        // commit writes synchronously, so the values are on disk before the share screen is
        // started.
        editor.commit();
        Properties props = new Properties();
        props.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0");
        props.setProperty("buystatus", CrashApplication.userBuyStatus());

        // JSONObject serialises this map into the param_str extra. The map holds only strings, so
        // every JSON value is a string.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product_id", "9");
        params.put("user_id", "" + CrashApplication.getInstance().getUid());
        params.put("birthday", birthday);
        params.put("name", personName);
        params.put("birthday2", birthday2);
        params.put("name2", partnerName);
        params.put("source", "Android");

        Intent intent = new Intent(this, ShareDialogActivity.class);
        intent.putExtra("share_img", "https://oss.reportapp.example/upload/cp/img/icon_9.png");
        intent.putExtra("share_url", url);
        intent.putExtra("share_title", share_title);
        intent.putExtra("share_body", share_body);
        // record_id carries the first birthday and record_id2 carries the user id.
        intent.putExtra("record_id", birthday);
        intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
        intent.putExtra("type", ModuleType.REPORT.getCode());
        intent.putExtra("param_str", new JSONObject(params).toString());
        startActivity(intent);
    }

    /**
     * The order of steps matters. appContext must be set before any scaled bitmap loads, because
     * dip2px reads it. photoWidth and the extras must be set before findViews, which uses
     * photoWidth, isSavable and the birthdays. setClickListeners must run after findViews.
     * fetchJson runs last and fills the report when its response arrives.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.count_report_qinzivip_activity);
        // appContext is the activity itself; the bitmap loaders read it through dip2px.
        appContext = this;
        // With dpValue 0 and offset 1 this bitmap is exactly the display width wide, so photoWidth
        // equals the display width; only the width is kept.
        final Bitmap bitmap = loadScaledBitmap(R.drawable.count_report_qinzi_parents, 0, 1);
        photoWidth = bitmap.getWidth();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras every field keeps its default, including a null birthday, which
        // bindKeywordViews requires to be non-null.
        if (extras != null) {
            birthday = extras.getString("one");
            birthday2 = intent.getExtras().getString("two");
            Log.i("TAG", birthday + "==" + birthday2);
            addressbookIdOne = extras.getString("addressbookId1");
            // Missing address-book ids become empty strings, so the isNotBlank checks in
            // createOrder leave them out.
            if (addressbookIdOne == null) {
                addressbookIdOne = "";
            }
            addressbookIdTwo = extras.getString("addressbookId2");
            if (addressbookIdTwo == null) {
                addressbookIdTwo = "";
            }
            productId = extras.getString("type");
            reportTitle = extras.getString("title");
            fromSource = extras.getString("from");
            // getBoolean defaults to false when the key is absent, so the report is unsavable
            // unless isSave is passed as true.
            isSavable = extras.getBoolean("isSave");
            personName = extras.getString("name1");
            partnerName = extras.getString("name2");
            orderId = extras.getString("orderId");
            if (orderId == null) {
                orderId = "";
            }
            isVip = extras.getBoolean("vip");
            // Any non-empty order id turns saving off regardless of isSave. Back then closes
            // directly and the save button is left out of the popup.
            if (!"".equals(orderId)) {
                isSavable = false;
            }
        }
        findViews();
        setClickListeners();
        fetchJson();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts once per press and ignores auto-repeat, using the same save-prompt rule as the back
        // button. Returning false reports the key as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isSavable) {
                if (fetchFailed) {
                    finish();
                } else {
                    dialog(1);
                }
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // An empty results array, as when the request is interrupted, counts as a refusal. The
            // settings dialog opens and a short toast reports the refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareReport();
            } else {
                showPermissionDialog();
                Toast.makeText(this, "权限申请已被拒绝", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Holds the child views of one inflated report row. Each row gets its own holder, attached
     * with setTag, and the binding loops fill it right after inflation.
     */
    private static class ItemHolder {
        ImageView imageView;
        LinearLayout itemLinearLayout;
        TextView titleLeft, titleRight, titleText;
        View scoreBar, scoreBar1, scoreBar2, spareView1, spareView2, hzView;

    }

    /**
     * Places two bitmaps side by side in a new RGB_565 bitmap, which has no alpha channel. Both
     * are brought to one height: the larger when isHorizontal is true, the smaller otherwise.
     * Because h always equals one of the two heights, at most one bitmap is rescaled, and its
     * aspect ratio is kept. Returns null if either input is null or recycled.
     */
    public static Bitmap mergeBitmap(Bitmap bitmap1, Bitmap bitmap2, boolean isHorizontal) {
        if (bitmap1 == null || bitmap1.isRecycled() || bitmap2 == null || bitmap2.isRecycled()) {
            return null;
        }
        int w = 0;
        int h = 0;
        if (isHorizontal) {//取较大高度
            h = bitmap1.getHeight() > bitmap2.getHeight() ? bitmap1.getHeight() : bitmap2.getHeight();
        } else {//取较小高度
            h = bitmap1.getHeight() < bitmap2.getHeight() ? bitmap1.getHeight() : bitmap2.getHeight();
        }
        // Example: 1080x2000 and 1080x1800 with isHorizontal false give h = 1800. The first bitmap
        // is rescaled by its ratio 0.54 to 972x1800, and the result is 2052x1800.
        if (bitmap1.getHeight() != h) {
            float rate = 1.0f * bitmap1.getWidth() / bitmap1.getHeight();
            Bitmap bitmap = Bitmap.createScaledBitmap(bitmap1, (int) (h * rate), h, false);
            bitmap1 = bitmap;
        } else if (bitmap2.getHeight() != h) {
            float rate = 1.0f * bitmap2.getWidth() / bitmap2.getHeight();
            Bitmap bitmap = Bitmap.createScaledBitmap(bitmap2, (int) (h * rate), h, false);
            bitmap2 = bitmap;
        }
        w = bitmap1.getWidth() + bitmap2.getWidth();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        Rect rect1 = new Rect(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
        Rect rect2 = new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
        // The second bitmap is drawn at x equal to the first bitmap's width, at full height h.
        // Source and destination rectangles have the same size, so nothing is stretched.
        Rect rect3 = new Rect(bitmap1.getWidth(), 0, bitmap2.getWidth() + bitmap1.getWidth(), h);
        canvas.drawBitmap(bitmap1, rect1, rect1, null);
        canvas.drawBitmap(bitmap2, rect2, rect3, null);
        return result;
    }

    /**
     * 获取布局的截图
     *
     * @return 返回生成Bitmap
     */
    public Bitmap getBitmap(LinearLayout layout) {
        Bitmap bitmap;
        // Enabling the drawing cache lets getDrawingCache render the layout now. It can return
        // null, for example when the layout has no size yet.
        layout.setDrawingCacheEnabled(true);
        Bitmap cache = layout.getDrawingCache();
        // The cache is copied before it is disabled, because turning the cache off releases the
        // cached bitmap.
        bitmap = cache == null ? null : Bitmap.createBitmap(cache);   //生成截图
        layout.setDrawingCacheEnabled(false);   //关闭DrawingCache
        return bitmap;
    }

    /**
     * 执行动画集
     *
     * @param animator  执行的ObjectAnimator
     * @param animator2 执行的ObjectAnimator
     */
    private void runAnimatorSet(ObjectAnimator animator, ObjectAnimator animator2, int time) {
        AnimatorSet set = new AnimatorSet();
        // Both animators start together and share the set's duration, which overrides their own
        // durations.
        set.play(animator).with(animator2);
        set.setDuration(time);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        set.start();
    }


}
