/*
 * Builds and shows a birthday-based report screen. onCreate reads the birth date and display mode
 * from the launching Intent and computes a core code locally. initViews binds every view and
 * positions overlay labels by scaling reference coordinates to the current image size, then
 * initListeners wires the buttons. fetchJson downloads the report JSON and passes it to
 * fillReport, which fills every section. Public fields carry state between these steps: the parsed
 * CountReport, the famous-person list, the image size used for scaling, and controlType, which
 * chooses the labels and targets of the two action buttons. Detail buttons open follow-up screens
 * for paid members and the purchase screen for everyone else.
 */
package net.syrivik.mima96.activity.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.BirthNumerology;
import app.util.FadeInDisplayListener;
import app.util.LunarDate;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import app.common.AppConfig;
import app.common.DateUtils;
import app.common.ImageRecycler;

import app.enums.ModuleType;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ActivityListActivity;
import net.syrivik.mima96.activity.AddressBookAddActivity;
import net.syrivik.mima96.activity.AssociateRecordActivity;
import net.syrivik.mima96.activity.BuyOrSubscriptionActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.FamousPersonDetailActivity;
import net.syrivik.mima96.activity.MyInfoEditNewActivity;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.teacher.TeacherTeamActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.CountReport;
import net.syrivik.mima96.domain.FamousPerson;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import ly.count.android.sdk.Countly;

import com.android.volley.Request;
import com.android.volley.Response;

import androidx.core.app.ActivityCompat;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;

/**
 * Implements OnTouchListener so that touchLayout can be dragged around the screen and tapped;
 * onTouch handles both gestures for that one view.
 */
public class CountReportTestActivity extends Activity implements View.OnTouchListener {
    /**
     * Container of the paid-only diagram section; initViews hides it when isPaidMember is false,
     * so fillReport still fills its labels but they stay hidden.
     */
    public LinearLayout diagramLayout;
    public ImageView diagramImage;
    public LinearLayout inbornNumberSection;
    public LinearLayout lackNumberLayout;
    public LinearLayout unionmimaLayout;
    public RelativeLayout unionmimaMoreLayout;
    public LinearLayout inbornNumberLayout;
    public LinearLayout contentLayout;
    public LinearLayout nineyearLayout;
    public RelativeLayout nineyearMoreLayout;
    public LinearLayout yearlyFortuneLayout;
    public RelativeLayout yearlyFortuneMoreLayout;
    public LinearLayout famousPersonLayout;
    public RelativeLayout famousPersonMoreLayout;
    public RelativeLayout keywordMoreLayout;
    public RelativeLayout inbornNumberMoreLayout;
    public RelativeLayout diagramMoreLayout;
    public RelativeLayout saveLayout;
    public RelativeLayout touchLayout;
    public RelativeLayout shareLayout;
    public RelativeLayout historyLayout;
    public LinearLayout spareLayout;

    /**
     * The 24 labels keywordA to keywordX are laid over the photo image by setDiagramView, and
     * fillReport fills them in order from the report's cf values A to X.
     */
    public TextView keywordA;
    public TextView keywordB;
    public TextView keywordC;
    public TextView keywordD;
    public TextView keywordE;
    public TextView keywordF;
    public TextView keywordG;
    public TextView nineyearKeywordText;
    public TextView nineyearCodeText;
    public TextView yearlyFortuneText;
    public TextView inbornNumberMoreText;
    /**
     * A second set of 24 labels that reuse the keyword coordinates and the same cf values, laid
     * over the diagram section's image.
     */
    public TextView diagramAText;
    public TextView diagramBText;
    public TextView diagramCText;
    public TextView diagramDText;
    public TextView diagramEText;
    public TextView diagramFText;
    public TextView diagramGText;
    public TextView diagramHText;
    public TextView diagramIText;
    public TextView diagramMoreText;
    public TextView saveText;
    public TextView shareText;
    public TextView famousPersonMoreText;
    public TextView diagramJText;
    public TextView diagramKText;
    public TextView diagramLText;
    public TextView diagramMText;
    public TextView diagramNText;
    public TextView diagramOText;
    public TextView diagramPText;
    public TextView diagramQText;
    public TextView diagramRText;
    public TextView diagramSText;
    public TextView diagramTText;
    /**
     * Filled by fillReport from getUnionmima() indices 0 to 11 in order, so the server list must
     * hold at least twelve entries or the fill throws.
     */
    public Button unionmimaButton1;
    public Button unionmimaButton2;
    public Button unionmimaButton3;
    public Button unionmimaButton4;
    public Button unionmimaButton5;
    public Button unionmimaButton6;
    public Button unionmimaButton7;
    public Button unionmimaButton8;
    public Button unionmimaButton9;
    public Button unionmimaButton10;
    public Button unionmimaButton11;
    public Button unionmimaButton12;
    public TextView unionmimaMoreText;
    public TextView nineyearMoreText;
    public TextView keywordH;
    public TextView keywordI;
    public TextView keywordJ;
    public TextView keywordK;
    public TextView keywordL;
    public TextView keywordM;
    public TextView keywordN;
    public TextView keywordO;
    public TextView keywordP;
    public TextView titleText;
    public TextView keywordMoreText;
    public TextView keywordQ;
    public TextView keywordR;
    public TextView keywordS;
    public TextView keywordT;
    public TextView keywordU;
    public TextView keywordV;
    public TextView keywordW;
    public TextView keywordX;
    /**
     * keywordText1 shows the report keyword; keywordText2 gets the styled birthday sentence built
     * in fillReport.
     */
    public TextView keywordText1;
    public TextView keywordText2;
    public TextView diagramUText;
    public TextView diagramVText;
    public TextView diagramWText;
    public TextView diagramXText;
    /**
     * Left column of nine labels on the second diagram, filled from getPb() indices 0 to 8 and
     * placed at reference x 310 by setDiagramSecondView2.
     */
    public TextView leftLabel1;
    public TextView leftLabel2;
    public TextView leftLabel3;
    public TextView leftLabel4;
    public TextView leftLabel5;
    public TextView leftLabel6;
    public TextView leftLabel7;
    public TextView leftLabel8;
    public TextView leftLabel9;
    /**
     * Right column of nine labels, filled from getNb() indices 0 to 8 and placed at reference x
     * 525.
     */
    public TextView rightLabel1;
    public TextView rightLabel2;
    public TextView rightLabel3;
    public TextView rightLabel4;
    public TextView rightLabel5;
    public TextView rightLabel6;
    public TextView rightLabel7;
    public TextView rightLabel8;
    public TextView rightLabel9;
    /**
     * The text of both action labels depends on controlType; initViews sets them, and the matching
     * click targets are saveLayout and historyLayout.
     */
    public TextView actionText1;
    public TextView actionText2;
    public TextView reportNumberText;
    public Button reportMoreButton;

    /**
     * Each of these image views except the action icons and shareImage is handed to ImageRecycler
     * in onDestroy.
     */
    public ImageView unionmimaImage;
    public ImageView nineyearImage;
    public ImageView diagramImages;
    public ImageView actionIcon1;
    public ImageView actionIcon2;
    public ImageView contentImage;
    public ImageView photoImage;
    public ImageView yearlyFortuneImage;
    public ImageView famousPersonImage;
    public ImageView inbornNumberImage;
    public ImageView shareImage;
    public ImageView reportImage;
    public ImageView photoImages;
    public WebView webView;
    public ScrollView scrollView;

    /**
     * 是否加载失败
     */
    public boolean loadFailed = false;
    /**
     * 密码数字背景图及报告图片对应的资源ID
     */
    public int[] backgroundResIds = {R.drawable.bg_num_big_01, R.drawable.bg_num_big_02,
            R.drawable.bg_num_big_03, R.drawable.bg_num_big_04,
            R.drawable.bg_num_big_05, R.drawable.bg_num_big_06,
            R.drawable.bg_num_big_07, R.drawable.bg_num_big_08,
            R.drawable.bg_num_big_09, R.drawable.report,
            R.drawable.countreport_diagram, R.drawable.reportbgtop};
    /**
     * 参考图片尺寸
     */
    public int referenceWidth = 637;
    /**
     * Together with referenceWidth, this is the coordinate space of the overlay positions passed
     * to setDiagramView: a label at (220, 375) is placed at that fraction of the real image's
     * width and height.
     */
    public int referenceHeight = 573;

    /**
     * 返回按钮
     */
    public ImageButton backButton;
    /**
     * 第二张参考图片尺寸
     */
    public int secondReferenceWidth = 570;
    /**
     * setDiagramSecondView2 scales both axes against this 570 by 265 space, and
     * setDiagramSecondView uses it only for the vertical axis.
     */
    public int secondReferenceHeight = 265;
    /**
     * 根据生日计算出的密码代码
     */
    public String birthCode;

    /**
     * 图片加载配置
     */
    public DisplayImageOptions imageOptions;
    /**
     * ImageLoader is a process-wide singleton, so the memory and disk caches cleared in onDestroy
     * are shared with every other user of getInstance().
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Used both as the log tag and as the Volley request tag set in fetchJson.
     */
    public String tag = getClass().getSimpleName();
    /**
     * Written only by the fetchJson success callback and read by fillReport; it is cleared at the
     * start of each fetch so a reload does not append to the previous list.
     */
    public List<FamousPerson> famousPersons = new ArrayList<>();
    public ImageLoadingListener imageLoadingListener = new FadeInDisplayListener();
    public Handler handler;
    public final CrashApplication app = CrashApplication.getInstance();
    /**
     * Holds the activity itself and is used for toasts, intents, dialogs and network checks;
     * assigning it at construction is fine because the reference is not used until onCreate.
     */
    public Context context = this;
    public Member currentMember;
    /**
     * Starts as an empty CountReport and is replaced by the parsed one on success, so click
     * handlers and shareReport that run before loading finishes read the empty object.
     */
    public CountReport countReport = new CountReport();
    public List<CountReport> reports = new ArrayList<>();
    public List<HashMap> hashMapList = null;
    public String title;
    public String url;
    /**
     * Set once in onCreate to the width of the report drawable scaled to the screen, which is
     * about the screen width, and used as the horizontal scale for every overlay margin.
     */
    public int imageWidth;
    /**
     * Reassigned in initViews before each group of overlay placements; each setDiagramView or
     * setDiagramSecondView2 call reads the value current at that moment.
     */
    public int imageHeight;
    /**
     * Assigned in onCreate before the touch listener is attached, because onTouch reads its width
     * and height on every event.
     */
    public DisplayMetrics displayMetrics;
    /**
     * Read from the is_lunar extra (false when absent) and passed on to the address book entry
     * built in toAddressBook.
     */
    public boolean isLunar;
    public String from;
    public int memberId;
    /**
     * A boxed Boolean read with auto-unboxing in the click handlers and in initViews, and set once
     * in onCreate.
     */
    public Boolean isPaidMember;
    /**
     * year, month and day hold the birth date as plain ints with a 1-based month; Calendar calls
     * subtract one from month.
     */
    public int year;
    public int month;
    public int day;
    /**
     * Request code for the storage permission asked before sharing; onRequestPermissionsResult
     * calls shareReport when it is granted.
     */
    public int sharePermissionRequestCode = 1;
    /**
     * Request code whose grant sets storagePermissionGranted, which enables the on-disk image
     * cache in showCodeImage and initViews.
     */
    public int imagePermissionRequestCode = 2;

    /**
     * 上次触碰的X坐标
     */
    public int touchStartX;
    /**
     * 上次触碰的Y坐标
     */
    public int touchStartY;
    /**
     * 按下时间
     */
    public long lastTouchTime = 0L;
    /**
     * 进度条
     */
    public ProgressBar progressBar;
    /**
     * 加载对话框
     */
    public ProgressDialog progressDialog;
    /**
     * 是否授权存储权限
     */
    public boolean storagePermissionGranted;

    /**
     * 缓存图片文件
     */
    public File imageFile;
    /**
     * 输出流
     */
    public FileOutputStream outputStream;
    /**
     * 控制类型，由Intent传入
     */
    public int controlType;

    /**
     * Loads the report for memberId and the current year, month and day, which go into the signed
     * URL as path segments such as 7/1990/1/5. Volley calls one of the two listeners on the main
     * thread, and both end by hiding the progress bar and showing either the content or a toast.
     */
    public void fetchJson() {
        // Cleared before the request is sent, so a second call from onActivityResult replaces the
        // famous-person list instead of adding to it.
        List<FamousPerson> list = famousPersons;
        if (list != null) {
            list.clear();
        }
        String requestUrl = UrlBuilder.buildSignedUrl("https://api.report.example/api/v5/count/get_report_json/" + memberId
                + "/" + year + "/" + month + "/" + day, false);
        Request<String> request = new StringRequest(requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("result:", response);
                // Hidden before parsing so the spinner goes away whether the parse succeeds or
                // fails.
                progressBar.setVisibility(View.GONE);
                try {
                    scrollView.setVisibility(View.VISIBLE);
                    loadFailed = false;
                    ObjectMapper mapper = new ObjectMapper();
                    // Turning off FAIL_ON_UNKNOWN_PROPERTIES lets the server send fields
                    // CountReport does not declare without the whole mapping failing.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    countReport = mapper.readValue(response.toString(), CountReport.class);
                    // The famous-person list is parsed separately from the same body with
                    // org.json, and each element is serialised again and mapped by Jackson; a
                    // missing famous_person_list or result key throws and sends the whole report
                    // to the catch branch.
                    JSONArray jsonArray = new JSONObject(response).getJSONObject("famous_person_list")
                            .getJSONArray("result");
                    Log.i("famousPersonList.size", String.valueOf(jsonArray.length()));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        FamousPerson person = mapper.readValue(jsonArray.getJSONObject(i).toString(),
                                FamousPerson.class);
                        famousPersons.add(person);
                    }
                    // fillReport runs inside this try, so a short list, a null field or a span
                    // offset out of range while filling also ends in the catch branch, which hides
                    // the content.
                    fillReport();
                    // The raw JSON is stored as an application property only after the fill
                    // succeeds, and both failure paths store an empty string instead.
                    CrashApplication.getInstance().setProperty("Countreport_bean", response);
                    contentLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // Any parse or fill failure counts as a server problem: the content and scroll
                    // view are hidden and loadFailed is set, while the progress bar is already
                    // gone.
                    Toast.makeText(context, getString(R.string.server_abnormal_toast), Toast.LENGTH_SHORT).show();
                    CrashApplication.getInstance().setProperty("Countreport_bean", "");
                    contentLayout.setVisibility(View.GONE);
                    loadFailed = true;
                    scrollView.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure: the same hiding as the parse-failure branch, with a
                // connection toast, and the progress bar hidden here because onResponse never ran.
                Toast.makeText(context, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                loadFailed = true;
                scrollView.setVisibility(View.GONE);
                error.printStackTrace();
                CrashApplication.getInstance().setProperty("Countreport_bean", "");
                contentLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        });
        // Tagging lets the shared queue cancel this request by tag.
        request.setTag(tag);
        // Timeout 60000 ms with one retry; Volley grows the timeout by timeout times the
        // multiplier, so the retry waits 120000 ms and the error listener can fire about three
        // minutes after the first attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        // The request goes into the application-wide queue, not one owned by this activity.
        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * 固定字体缩放比例，不随系统设置变化
     */
    @Override
    public Resources getResources() {
        // Every resource lookup in this activity passes through here; the font scale is forced
        // back to 1.0 so sp text keeps its design size whatever the system font setting, and the
        // configuration is updated only when it differs, which avoids reconfiguring on every call.
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.fontScale != 1.0F) {
                configuration.fontScale = 1.0F;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    /**
     * Must run after initViews, since every listener below is attached to a view found there. Most
     * detail buttons follow one pattern: with no network they show a toast; with a network, paid
     * members open the detail screen and others go to toBuy.
     */
    public final void initListeners() {
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls the report to its bottom.
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
        reportMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (isPaidMember) {
                        Intent intent = new Intent(CountReportTestActivity.this, CountReportTopMoreActivity.class);
                        // Passes the cf object, the code and the code title of whatever
                        // countReport currently holds; before loading finishes this is the empty
                        // initial report.
                        intent.putExtra("top", countReport.getCf());
                        intent.putExtra("img", countReport.getCode());
                        intent.putExtra("title", countReport.getCode_title());
                        startActivity(intent);
                        return;
                    }
                    toBuy();
                    return;
                }
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        });
        keywordMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (isPaidMember) {
                        Intent intent = new Intent(CountReportTestActivity.this, CountReportKeyWordMoreActivity.class);
                        intent.putExtra("introduce", countReport.getIntroduce());
                        startActivity(intent);
                        return;
                    }
                    toBuy();
                    return;
                }
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        });
        // Always goes to the purchase flow with no paid check; toBuy does its own network check,
        // and initViews hides this section for paid members.
        yearlyFortuneMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toBuy();
            }
        });
        famousPersonMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (isPaidMember) {
                        Intent intent = new Intent(CountReportTestActivity.this,
                                CountReportFamousPersonMoreActivity.class);
                        // Sends the locally computed birthCode rather than the code returned by
                        // the server.
                        intent.putExtra("code", birthCode);
                        startActivity(intent);
                        return;
                    }
                    toBuy();
                    return;
                }
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        });
        inbornNumberMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (isPaidMember) {
                        Intent intent = new Intent(CountReportTestActivity.this,
                                CountReportInbornNumberMoreActivity.class);
                        // Copied into new ArrayLists because putStringArrayListExtra accepts only
                        // an ArrayList, whatever List type the report returns.
                        ArrayList<String> inbornList = new ArrayList<>();
                        ArrayList<String> lackList = new ArrayList<>();
                        inbornList.addAll(countReport.getInbornNumber());
                        lackList.addAll(countReport.getLackNumber());
                        intent.putStringArrayListExtra("inbornnumber", inbornList);
                        intent.putStringArrayListExtra("lacknumber", lackList);
                        startActivity(intent);
                        return;
                    }
                    toBuy();
                    return;
                }
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        });
        unionmimaMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (isPaidMember) {
                        Intent intent = new Intent(CountReportTestActivity.this, CountReportUnionmimaMoreActivity.class);
                        // The union, nine-year and diagram detail screens get only the raw birth
                        // date ints, not data from the loaded report.
                        intent.putExtra("year", year);
                        intent.putExtra("month", month);
                        intent.putExtra("day", day);
                        startActivity(intent);
                        return;
                    }
                    toBuy();
                    return;
                }
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        });
        nineyearMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (isPaidMember) {
                        Intent intent = new Intent(CountReportTestActivity.this, CountReportNineyearMoreActivity.class);
                        intent.putExtra("year", year);
                        intent.putExtra("month", month);
                        intent.putExtra("day", day);
                        startActivity(intent);
                        return;
                    }
                    toBuy();
                    return;
                }
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        });
        diagramMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (isPaidMember) {
                        Intent intent = new Intent(CountReportTestActivity.this, CountReportDiagramMoreActivity.class);
                        intent.putExtra("year", year);
                        intent.putExtra("month", month);
                        intent.putExtra("day", day);
                        startActivity(intent);
                        return;
                    }
                    toBuy();
                    return;
                }
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In mode 1 the save button adds the date to the address book, and in mode 2 it
                // opens the profile editor; mode 3 hides this button in initViews, and any other
                // mode ignores the click.
                if (controlType == 1) {
                    toAddressBook();
                    return;
                }
                if (controlType == 2) {
                    Intent intent = new Intent(context, MyInfoEditNewActivity.class);
                    // Started with request code 1, but onActivityResult checks only for resultCode
                    // 1 before reloading the birthday.
                    startActivityForResult(intent, 1);
                }
            }
        });
        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In mode 2 the second action opens the activity list with fixed series and id
                // extras; modes 1 and 3 open the associate record screen; any other mode does
                // nothing.
                if (controlType == 2) {
                    Intent intent = new Intent(context, ActivityListActivity.class);
                    intent.putExtra("series", "series=-1");
                    intent.putExtra("title", getString(R.string.college_college));
                    intent.putExtra("sid", -1);
                    intent.putExtra("id", 0);
                    startActivity(intent);
                    return;
                }
                if (controlType != 1 && controlType != 3) {
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), AssociateRecordActivity.class);
                startActivity(intent);
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The storage check applies only up to API 32 (S_V2); on newer versions
                // shareReport runs at once with no permission request.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(CountReportTestActivity.this,
                        "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    // The result arrives in onRequestPermissionsResult under
                    // sharePermissionRequestCode, which shares on a grant and shows the settings
                    // dialog on a denial.
                    ActivityCompat.requestPermissions(CountReportTestActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                            sharePermissionRequestCode);
                    return;
                }
                shareReport();
            }
        });
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike saveLayout, this text always opens the address book, whatever controlType
                // is.
                toAddressBook();
            }
        });
    }

    /**
     * 当前日期不晚于20180301时返回1，否则返回0
     */
    public final int checkBeforeDeadline() {
        // Today is formatted as yyyyMMdd and parsed to a long; because that format orders digits
        // as year, month, day, comparing the numbers gives the same result as comparing the dates,
        // and the constant day itself still returns 1.
        if (Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()))) - 20180301L
                <= 0L) {
            return 1;
        }
        return 0;
    }

    /**
     * 将图片资源按屏幕宽度等比缩放
     */
    public final Bitmap scaleToScreenWidth(int resId) {
        // getDefaultDisplay().getWidth() gives the current width in pixels, so the result follows
        // the orientation at the time of the call.
        int screenWidth = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        // Decodes the resource at its density-scaled size; for example a 540 by 486 bitmap on a
        // 1080-pixel-wide screen gets scale 2.0 and becomes 1080 by 972, with filtering on.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = (float) screenWidth / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The scaled bitmap is copied to ARGB_4444, which uses two bytes per pixel, so 1080 by 972
        // takes about 2.1 MB instead of 4.2 MB. Each call decodes the resource again, including
        // the calls in initViews that only read the width or height.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true).copy(Bitmap.Config.ARGB_4444, false);
    }

    /**
     * 根据密码数字显示对应的背景图，有存储权限时先缓存到本地再加载
     */
    public final void showCodeImage() {
        // Code values "1" to "9" map to backgroundResIds[code minus 1] and to a cache file
        // countreport<code>.png; for example "4" uses index 3 and countreport4.png. Any other code
        // leaves reportImage unchanged.
        String code = countReport.getCode();
        switch (code) {
            case "1":
                // Each case has three branches: the file is missing, exists with content, or
                // exists but is empty. With storage permission it writes the cache if needed and
                // loads it through ImageLoader; without it, it sets the scaled bitmap directly.
                try {
                    imageFile = new File("/sdcard/mima96/images/countreport1.png");
                    // storagePermissionGranted stays false until onRequestPermissionsResult grants
                    // imagePermissionRequestCode, so until then this path neither writes nor reads
                    // the cache file.
                    if (!imageFile.exists()) {
                        Log.i("TAG", "!file.exists");
                        if (storagePermissionGranted) {
                            saveBitmap(scaleToScreenWidth(backgroundResIds[0]), 1);
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                            return;
                        }
                        reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[0]));
                        return;
                    }
                    // A zero-length file, such as one left by an interrupted write, is treated
                    // like a missing one and is written again.
                    if (imageFile.length() > 0L) {
                        if (storagePermissionGranted) {
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                        } else {
                            reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[0]));
                        }
                    } else {
                        Log.i("TAG", "file.exists_length=0");
                        if (storagePermissionGranted) {
                            saveBitmap(scaleToScreenWidth(backgroundResIds[0]), 1);
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                        } else {
                            reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[0]));
                        }
                    }
                    // Logged only on the existing-file paths; the missing-file path has already
                    // returned.
                    Log.i("TAG", imageFile.getAbsolutePath());
                    return;
                } catch (Exception e) {
                    reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[0]));
                    e.printStackTrace();
                }
                break;
            // Same three-branch handling for code "2", using index 1 and countreport2.png.
            case "2":
                try {
                    imageFile = new File("/sdcard/mima96/images/countreport2.png");
                    if (!imageFile.exists()) {
                        Log.i("TAG", "!file.exists");
                        if (storagePermissionGranted) {
                            saveBitmap(scaleToScreenWidth(backgroundResIds[1]), 2);
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                            return;
                        }
                        reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[1]));
                        return;
                    }
                    if (imageFile.length() > 0L) {
                        if (storagePermissionGranted) {
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                        } else {
                            reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[1]));
                        }
                    } else {
                        Log.i("TAG", "file.exists_length=0");
                        if (storagePermissionGranted) {
                            saveBitmap(scaleToScreenWidth(backgroundResIds[1]), 2);
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                        } else {
                            reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[1]));
                        }
                    }
                    Log.i("TAG", imageFile.getAbsolutePath());
                    return;
                } catch (Exception e) {
                    reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[1]));
                    e.printStackTrace();
                }
                break;
            // Code "3" uses index 2 and countreport3.png.
            case "3":
                try {
                    imageFile = new File("/sdcard/mima96/images/countreport3.png");
                    if (!imageFile.exists()) {
                        Log.i("TAG", "!file.exists");
                        if (storagePermissionGranted) {
                            saveBitmap(scaleToScreenWidth(backgroundResIds[2]), 3);
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                            return;
                        }
                        reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[2]));
                        return;
                    }
                    if (imageFile.length() > 0L) {
                        if (storagePermissionGranted) {
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                        } else {
                            reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[2]));
                        }
                    } else {
                        Log.i("TAG", "file.exists_length=0");
                        if (storagePermissionGranted) {
                            saveBitmap(scaleToScreenWidth(backgroundResIds[2]), 3);
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                        } else {
                            reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[2]));
                        }
                    }
                    Log.i("TAG", imageFile.getAbsolutePath());
                    return;
                } catch (Exception e) {
                    reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[2]));
                    e.printStackTrace();
                }
                break;
            // Code "4" uses index 3 and countreport4.png.
            case "4":
                try {
                    imageFile = new File("/sdcard/mima96/images/countreport4.png");
                    if (!imageFile.exists()) {
                        Log.i("TAG", "!file.exists");
                        if (storagePermissionGranted) {
                            saveBitmap(scaleToScreenWidth(backgroundResIds[3]), 4);
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                            return;
                        }
                        reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[3]));
                        return;
                    }
                    if (imageFile.length() > 0L) {
                        if (storagePermissionGranted) {
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                        } else {
                            reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[3]));
                        }
                    } else {
                        Log.i("TAG", "file.exists_length=0");
                        if (storagePermissionGranted) {
                            saveBitmap(scaleToScreenWidth(backgroundResIds[3]), 4);
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                        } else {
                            reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[3]));
                        }
                    }
                    Log.i("TAG", imageFile.getAbsolutePath());
                    return;
                } catch (Exception e) {
                    reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[3]));
                    e.printStackTrace();
                }
                break;
            // Code "5" uses index 4 and countreport5.png.
            case "5":
                try {
                    imageFile = new File("/sdcard/mima96/images/countreport5.png");
                    if (!imageFile.exists()) {
                        Log.i("TAG", "!file.exists");
                        if (storagePermissionGranted) {
                            saveBitmap(scaleToScreenWidth(backgroundResIds[4]), 5);
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                            return;
                        }
                        reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[4]));
                        return;
                    }
                    if (imageFile.length() > 0L) {
                        if (storagePermissionGranted) {
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                        } else {
                            reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[4]));
                        }
                    } else {
                        Log.i("TAG", "file.exists_length=0");
                        if (storagePermissionGranted) {
                            saveBitmap(scaleToScreenWidth(backgroundResIds[4]), 5);
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                        } else {
                            reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[4]));
                        }
                    }
                    Log.i("TAG", imageFile.getAbsolutePath());
                    return;
                } catch (Exception e) {
                    reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[4]));
                    e.printStackTrace();
                }
                break;
            // Code "6" uses index 5 and countreport6.png.
            case "6":
                try {
                    imageFile = new File("/sdcard/mima96/images/countreport6.png");
                    if (!imageFile.exists()) {
                        Log.i("TAG", "!file.exists");
                        if (storagePermissionGranted) {
                            saveBitmap(scaleToScreenWidth(backgroundResIds[5]), 6);
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                            return;
                        }
                        reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[5]));
                        return;
                    }
                    // In this case, unlike the other codes, an existing non-empty file is written
                    // again from the resource before it is loaded when permission is granted.
                    if (imageFile.length() > 0L) {
                        if (storagePermissionGranted) {
                            saveBitmap(scaleToScreenWidth(backgroundResIds[5]), 6);
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                        } else {
                            reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[5]));
                        }
                    } else {
                        Log.i("TAG", "file.exists_length=0");
                        if (storagePermissionGranted) {
                            saveBitmap(scaleToScreenWidth(backgroundResIds[5]), 6);
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                        } else {
                            reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[5]));
                        }
                    }
                    Log.i("TAG", imageFile.getAbsolutePath());
                    return;
                } catch (Exception e) {
                    reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[5]));
                    e.printStackTrace();
                }
                break;
            // Code "7" uses index 6 and countreport7.png.
            case "7":
                try {
                    imageFile = new File("/sdcard/mima96/images/countreport7.png");
                    if (!imageFile.exists()) {
                        Log.i("TAG", "!file.exists");
                        if (storagePermissionGranted) {
                            saveBitmap(scaleToScreenWidth(backgroundResIds[6]), 7);
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                            return;
                        }
                        reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[6]));
                        return;
                    }
                    if (imageFile.length() > 0L) {
                        if (storagePermissionGranted) {
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                        } else {
                            reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[6]));
                        }
                    } else {
                        Log.i("TAG", "file.exists_length=0");
                        if (storagePermissionGranted) {
                            saveBitmap(scaleToScreenWidth(backgroundResIds[6]), 7);
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                        } else {
                            reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[6]));
                        }
                    }
                    Log.i("TAG", imageFile.getAbsolutePath());
                    return;
                } catch (Exception e) {
                    reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[6]));
                    e.printStackTrace();
                }
                break;
            // Code "8" uses index 7 and countreport8.png.
            case "8":
                try {
                    imageFile = new File("/sdcard/mima96/images/countreport8.png");
                    if (!imageFile.exists()) {
                        Log.i("TAG", "!file.exists");
                        if (storagePermissionGranted) {
                            saveBitmap(scaleToScreenWidth(backgroundResIds[7]), 8);
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                            return;
                        }
                        reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[7]));
                        return;
                    }
                    if (imageFile.length() > 0L) {
                        if (storagePermissionGranted) {
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                        } else {
                            reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[7]));
                        }
                    } else {
                        Log.i("TAG", "file.exists_length=0");
                        if (storagePermissionGranted) {
                            saveBitmap(scaleToScreenWidth(backgroundResIds[7]), 8);
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                        } else {
                            reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[7]));
                        }
                    }
                    Log.i("TAG", imageFile.getAbsolutePath());
                    return;
                } catch (Exception e) {
                    reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[7]));
                    e.printStackTrace();
                }
                break;
            // Code "9" uses index 8 and countreport9.png, the last code background in the array.
            case "9":
                try {
                    imageFile = new File("/sdcard/mima96/images/countreport9.png");
                    if (!imageFile.exists()) {
                        Log.i("TAG", "!file.exists");
                        if (storagePermissionGranted) {
                            saveBitmap(scaleToScreenWidth(backgroundResIds[8]), 9);
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                            return;
                        }
                        reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[8]));
                        return;
                    }
                    if (imageFile.length() > 0L) {
                        if (storagePermissionGranted) {
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                        } else {
                            reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[8]));
                        }
                    } else {
                        Log.i("TAG", "file.exists_length=0");
                        if (storagePermissionGranted) {
                            saveBitmap(scaleToScreenWidth(backgroundResIds[8]), 9);
                            imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), reportImage);
                        } else {
                            reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[8]));
                        }
                    }
                    Log.i("TAG", imageFile.getAbsolutePath());
                    return;
                } catch (Exception e) {
                    reportImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[8]));
                    e.printStackTrace();
                }
                break;
            // Codes outside "1" to "9" set no image.
            default:
                break;
        }
    }

    /**
     * Reacts to resultCode 1 from any request, in practice the profile editor started by
     * saveLayout, by reloading the current user's birthday and fetching the report again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            currentMember = CrashApplication.getInstance().getCurrentUser();
            // The split result is computed up front but used only if the fixed-position parse
            // below fails.
            String[] parts = currentMember.getBirthday().split("-");
            try {
                // Fixed substrings expect a zero-padded yyyy-MM-dd: "1990-01-05" gives 1990, 1, 5.
                // For "1990-1-5" substring(5, 7) is "1-", parseInt throws, and the catch takes
                // 1990, 1, 5 from the split instead.
                year = Integer.parseInt(currentMember.getBirthday().substring(0, 4).toString());
                month = Integer.parseInt(currentMember.getBirthday().substring(5, 7).toString());
                day = Integer.parseInt(currentMember.getBirthday().substring(8).toString());
            } catch (Exception e) {
                year = Integer.parseInt(parts[0]);
                month = Integer.parseInt(parts[1]);
                day = Integer.parseInt(parts[2]);
                e.printStackTrace();
            }
            // Reloads the report with the new birth date; the success callback clears the previous
            // state and fills the views again.
            fetchJson();
        }
    }

    /**
     * The steps run in a fixed order: bind views, wire listeners, set displayMetrics, attach the
     * touch listener and only then fetch, because the fetch callbacks and onTouch use the fields
     * set by the earlier steps.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.countreport);
        StatusBarHelper.setStatusBar(this, true);
        memberId = CrashApplication.getInstance().getMemberId();
        isPaidMember = CrashApplication.isPaidMember();
        // Creates the cache directory before any saveBitmap call writes into it.
        File dir = new File("/sdcard/mima96/images/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = getIntent();
        // The screen needs extras for the birth date; without them it shows a toast and finishes.
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras() != null) {
                Bundle extras = intent.getExtras();
                isLunar = extras.getBoolean("is_lunar");
                year = extras.getInt("year");
                month = extras.getInt("month");
                day = extras.getInt("day");
                from = extras.getString("from");
                title = extras.getString("title");
                url = extras.getString("url");
                // Bundle.getInt returns 0 when control is absent, which matches none of modes 1 to
                // 3, so the save and history actions then do nothing.
                controlType = extras.getInt("control");
            }
            Log.i(tag, "" + controlType);
            // A title from the extras is set here, but initViews later replaces it in modes 1, 2
            // and 3.
            if (title != null) {
                ((TextView) findViewById(R.id.txtCountResultTitle)).setText(title);
            }
            currentMember = CrashApplication.getInstance().getCurrentUser();
            Calendar calendar = Calendar.getInstance();
            // Calendar months are 0-based, so month 5 is set as 4; the time of day stays that of
            // the current moment.
            calendar.set(year, month - 1, day);
            // birthCode is computed locally from the date and later used for the famous-person
            // detail screen, the share image name and the share properties.
            birthCode = new BirthNumerology(calendar.getTime()).getCoreNumber();
            AppConfig.flagI = false;
            Calendar birthCalendar = Calendar.getInstance();
            birthCalendar.set(year, month - 1, day);
            AddressBook book = new AddressBook();
            book.isLunar = isLunar;
            book.year = year;
            book.month = month;
            book.day = day;
            book.birthday = DateUtils.formatDate(birthCalendar.getTime());
            if (isLunar) {
                LunarDate lunarDate = new LunarDate(true, year, month, day);
                lunarDate.get(1);
                book.lunarbirthday = lunarDate.toLunarString();
                Log.i(tag, "lunarbirthday:" + lunarDate.toLunarString());
            }
            // These options apply to the famous-person photos in fillReport: a loading drawable
            // while fetching, a placeholder for an empty URI or a failed load, and caching in
            // memory and on disk.
            imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder)
                    .showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisc(true).build();
            WindowManager windowManager = getWindowManager();
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // imageWidth comes from the report drawable scaled to the screen width; imageHeight
            // from the screen metrics is replaced in initViews before any overlay uses it.
            imageWidth = scaleToScreenWidth(R.drawable.report).getWidth();
            imageHeight = metrics.heightPixels;
            // initViews must come before initListeners because every listener is attached to a
            // field that initViews assigns.
            initViews();
            initListeners();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            displayMetrics = dm;
            int widthPixels = dm.widthPixels;
            int heightPixels = dm.heightPixels;
            // Attached only after displayMetrics is set, since the first touch reads it.
            touchLayout.setOnTouchListener(this);
            // Fetch last, so its callbacks find progressBar, scrollView and contentLayout already
            // bound.
            fetchJson();
            return;
        }
        // Reached only when the Intent or its extras are null.
        Toast.makeText(getApplicationContext(), getString(R.string.address_book_parameter), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Frees what this screen holds: the famous-person list, the bitmaps in its image views through
     * ImageRecycler, the shared ImageLoader memory and disk caches, and the resource array and
     * member reference.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        famousPersons.clear();
        ImageRecycler.recycle(reportImage);
        ImageRecycler.recycle(diagramImages);
        ImageRecycler.recycle(diagramImage);
        ImageRecycler.recycle(contentImage);
        ImageRecycler.recycle(yearlyFortuneImage);
        ImageRecycler.recycle(famousPersonImage);
        ImageRecycler.recycle(inbornNumberImage);
        ImageRecycler.recycle(unionmimaImage);
        ImageRecycler.recycle(nineyearImage);
        ImageRecycler.recycle(photoImages);
        ImageRecycler.recycle(photoImage);
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
        backgroundResIds = null;
        currentMember = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Dispatches on request code; a denial, or an empty grantResults from an interrupted request,
     * shows the dialog that points the user to app settings, and other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == sharePermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareReport();
                return;
            }
            showPermissionDialog();
            return;
        }
        if (requestCode == imagePermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Enables the on-disk image cache for later showCodeImage calls; images already
                // shown are not reloaded.
                storagePermissionGranted = true;
                return;
            }
            showPermissionDialog();
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The Countly session calls are paired with the activity's start and stop.
     */
    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * 可拖动的解码按钮，短按时跳转到老师团队页面
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Acts only on the touchLayout view and returns true for every event, so the view receives
        // the whole gesture after ACTION_DOWN.
        int action = event.getAction();
        DisplayMetrics metrics = displayMetrics;
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        if (view.getId() == R.id.counterport_jiema) {
            if (action == MotionEvent.ACTION_DOWN) {
                // Raw coordinates are relative to the screen, so the deltas are not affected by
                // the view moving under the finger.
                touchStartX = (int) event.getRawX();
                touchStartY = (int) event.getRawY();
                Log.e(tag, "onTouch: ACTION_DOWN");
                lastTouchTime = System.currentTimeMillis();
            } else if (action == MotionEvent.ACTION_UP) {
                // A release within 100 ms of the press counts as a tap whatever the movement and
                // opens the teacher team screen after setting AppConfig.counterK to 2; a slower
                // press only drags.
                if (lastTouchTime + 100L > System.currentTimeMillis()) {
                    AppConfig.counterK = 2;
                    Intent intent = new Intent(getApplicationContext(), TeacherTeamActivity.class);
                    intent.putExtra("type", "one");
                    startActivity(intent);
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Shifts all four edges by the finger movement since the previous event.
                int dx = (int) event.getRawX() - touchStartX;
                int dy = (int) event.getRawY() - touchStartY;
                int left = view.getLeft() + dx;
                int bottom = view.getBottom() + dy;
                int right = view.getRight() + dx;
                int top = view.getTop() + dy;
                // Keeps the view on screen at the top and left edges while keeping its size: a
                // negative left becomes 0 and the right edge becomes the view's width.
                if (left < 0) {
                    right = view.getWidth();
                    left = 0;
                }
                if (top < 0) {
                    bottom = view.getHeight();
                    top = 0;
                }
                // widthPixels and heightPixels end up holding the right and bottom edges passed to
                // layout. For example, on a 1080-pixel screen a 200-wide view at left 850 moved by
                // +100 has right 1150, so left becomes 880 and right stays 1080.
                if (right > widthPixels) {
                    left = widthPixels - view.getWidth();
                } else {
                    widthPixels = right;
                }
                if (bottom > heightPixels) {
                    top = heightPixels - view.getHeight();
                } else {
                    heightPixels = bottom;
                }
                // The new position is applied with layout() rather than through LayoutParams, so
                // it lasts until the parent next lays out its children.
                view.layout(left, top, widthPixels, heightPixels);
                // The reference point moves to the current position, so each MOVE applies only the
                // movement since the last one.
                touchStartX = (int) event.getRawX();
                touchStartY = (int) event.getRawY();
                view.postInvalidate();
            }
        }
        return true;
    }

    /**
     * Binds views, sets decorative backgrounds, hides sections by membership, places the overlay
     * labels and sets the action labels for controlType. isPaidMember, controlType and imageWidth
     * must already be set by onCreate.
     */
    public final void initViews() {
        if (this.controlType == 1) {
            String fromValue = from;
            // In mode 1, when opened from the address book, the add button is made INVISIBLE, so
            // it keeps its space in the layout.
            if (fromValue != null && "AddressBook".equals(fromValue)) {
                findViewById(R.id.addressbook_add_btn).setVisibility(View.INVISIBLE);
            }
        }
        progressBar = (ProgressBar) findViewById(R.id.countreport_progressBar);
        contentLayout = (LinearLayout) findViewById(R.id.countreport_ll);
        titleText = (TextView) findViewById(R.id.txtCountResultTitle);
        // The content stays hidden until fetchJson succeeds.
        contentLayout.setVisibility(View.GONE);
        backButton = (ImageButton) findViewById(R.id.countreport_back_btn);
        saveText = (TextView) findViewById(R.id.countreport_save_tv);
        reportMoreButton = (Button) findViewById(R.id.countreport_report_more);
        reportNumberText = (TextView) findViewById(R.id.countreport_reportnumber_tv);
        // reportImage gets its picture later from showCodeImage; the decorative images below use
        // index 11 (top background) or index 9 (report).
        reportImage = (ImageView) findViewById(R.id.countreport_report_img);
        (contentImage = (ImageView) findViewById(R.id.countreport_content_img))
                .setImageBitmap(scaleToScreenWidth(backgroundResIds[11]));
        keywordText1 = (TextView) findViewById(R.id.countreport_keyword1_tv);
        keywordText2 = (TextView) findViewById(R.id.countreport_keyword2_tv);
        keywordMoreLayout = (RelativeLayout) findViewById(R.id.countreport_keyword_more);
        (photoImage = (ImageView) findViewById(R.id.countreport_photo_img))
                .setImageBitmap(scaleToScreenWidth(backgroundResIds[9]));
        keywordMoreText = (TextView) findViewById(R.id.keyword_more);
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
        // imageHeight becomes the height of the report drawable scaled to the screen, and the
        // keyword overlays just below are placed against it.
        imageHeight = scaleToScreenWidth(backgroundResIds[9]).getHeight();
        Log.i(tag, "countreport_photo_img.getHeight() " + imageHeight);
        // setDiagramView scales each reference point; with imageWidth 1080 and imageHeight 972,
        // (220, 375) becomes margins 372 and 636.
        setDiagramView(keywordA, 220, 375);
        setDiagramView(keywordB, 240, 375);
        setDiagramView(keywordC, 260, 375);
        setDiagramView(keywordD, 275, 375);
        setDiagramView(keywordE, 315, 375);
        setDiagramView(keywordF, 340, 375);
        setDiagramView(keywordG, 360, 375);
        setDiagramView(keywordH, 380, 375);
        setDiagramView(keywordI, 229, 342);
        setDiagramView(keywordJ, 266, 342);
        setDiagramView(keywordK, 328, 342);
        setDiagramView(keywordL, 368, 342);
        setDiagramView(keywordM, 266, 290);
        setDiagramView(keywordN, 328, 290);
        setDiagramView(keywordO, 297, 225);
        setDiagramView(keywordP, 328, 155);
        setDiagramView(keywordQ, 266, 155);
        setDiagramView(keywordR, 297, 120);
        setDiagramView(keywordS, 160, 195);
        setDiagramView(keywordT, 440, 195);
        setDiagramView(keywordU, 350, 195);
        setDiagramView(keywordV, 390, 195);
        setDiagramView(keywordW, 240, 195);
        setDiagramView(keywordX, 210, 195);
        // The yearly fortune section is hidden for paid members, the opposite of the sections that
        // follow.
        yearlyFortuneMoreLayout = (RelativeLayout) findViewById(R.id.countreport_nianduyunshi_more);
        yearlyFortuneText = (TextView) findViewById(R.id.countreport_nianduyunshi_introduce_tv);
        yearlyFortuneLayout = (LinearLayout) findViewById(R.id.countreport_nianduyunshi_ll);
        if (isPaidMember) {
            yearlyFortuneLayout.setVisibility(View.GONE);
        }
        (yearlyFortuneImage = (ImageView) findViewById(R.id.countreport_nianduyunshi_img))
                .setImageBitmap(scaleToScreenWidth(backgroundResIds[11]));
        famousPersonLayout = (LinearLayout) findViewById(R.id.countreport_famous_person_ll);
        (famousPersonImage = (ImageView) findViewById(R.id.countreport_famousperson_img))
                .setImageBitmap(scaleToScreenWidth(backgroundResIds[11]));
        famousPersonMoreLayout = (RelativeLayout) findViewById(R.id.countreport_famousperson_more);
        famousPersonMoreText = (TextView) findViewById(R.id.famousperson_more);
        inbornNumberSection = (LinearLayout) findViewById(R.id.countreport_inbornumber_ll);
        inbornNumberMoreText = (TextView) findViewById(R.id.inbornnumber_more);
        lackNumberLayout = (LinearLayout) findViewById(R.id.countreport_lacknumber_ll);
        inbornNumberLayout = (LinearLayout) findViewById(R.id.countreport_inbornnumber_ll);
        inbornNumberMoreLayout = (RelativeLayout) findViewById(R.id.countreport_inbornnumber_more);
        // The inborn and lacking number section is shown only to paid members.
        if (!isPaidMember) {
            inbornNumberSection.setVisibility(View.GONE);
        }
        (inbornNumberImage = (ImageView) findViewById(R.id.countreport_inbornumber_img))
                .setImageBitmap(scaleToScreenWidth(backgroundResIds[11]));
        unionmimaMoreText = (TextView) findViewById(R.id.unionmima_more);
        unionmimaLayout = (LinearLayout) findViewById(R.id.countreport_unionmima_ll);
        unionmimaButton1 = (Button) findViewById(R.id.countreport_unionmima1_btn);
        unionmimaButton2 = (Button) findViewById(R.id.countreport_unionmima2_btn);
        unionmimaButton3 = (Button) findViewById(R.id.countreport_unionmima3_btn);
        unionmimaButton4 = (Button) findViewById(R.id.countreport_unionmima4_btn);
        unionmimaButton5 = (Button) findViewById(R.id.countreport_unionmima5_btn);
        unionmimaButton6 = (Button) findViewById(R.id.countreport_unionmima6_btn);
        unionmimaButton7 = (Button) findViewById(R.id.countreport_unionmima7_btn);
        unionmimaButton8 = (Button) findViewById(R.id.countreport_unionmima8_btn);
        unionmimaButton9 = (Button) findViewById(R.id.countreport_unionmima9_btn);
        unionmimaButton10 = (Button) findViewById(R.id.countreport_unionmima10_btn);
        unionmimaButton11 = (Button) findViewById(R.id.countreport_unionmima11_btn);
        unionmimaButton12 = (Button) findViewById(R.id.countreport_unionmima12_btn);
        unionmimaMoreLayout = (RelativeLayout) findViewById(R.id.countreport_unionmima_more);
        (unionmimaImage = (ImageView) findViewById(R.id.countreport_unionmima_img))
                .setImageBitmap(scaleToScreenWidth(backgroundResIds[11]));
        // The union section is shown only to paid members.
        if (!isPaidMember) {
            unionmimaLayout.setVisibility(View.GONE);
        }
        nineyearMoreText = (TextView) findViewById(R.id.nineyear_more);
        nineyearLayout = (LinearLayout) findViewById(R.id.countreport_nineyear_ll);
        nineyearKeywordText = (TextView) findViewById(R.id.countreport_nineyear_keyword_tv);
        nineyearCodeText = (TextView) findViewById(R.id.countreport_nineyear_code_tv);
        nineyearMoreLayout = (RelativeLayout) findViewById(R.id.countreport_nineyear_more);
        // The nine-year section is shown only to paid members.
        if (!isPaidMember) {
            nineyearLayout.setVisibility(View.GONE);
        }
        (nineyearImage = (ImageView) findViewById(R.id.countreport_nineyear_img))
                .setImageBitmap(scaleToScreenWidth(backgroundResIds[11]));
        (diagramImages = (ImageView) findViewById(R.id.countreport_diagram_imgs))
                .setImageBitmap(scaleToScreenWidth(backgroundResIds[11]));
        (photoImages = (ImageView) findViewById(R.id.countreport_photo_imgs))
                .setImageBitmap(scaleToScreenWidth(backgroundResIds[9]));
        diagramMoreText = (TextView) findViewById(R.id.diagram_more);
        diagramLayout = (LinearLayout) findViewById(R.id.countreport_diagram_ll);
        diagramAText = (TextView) findViewById(R.id.countreport_diagram_a_tv);
        diagramBText = (TextView) findViewById(R.id.countreport_diagram_b_tv);
        diagramCText = (TextView) findViewById(R.id.countreport_diagram_c_tv);
        diagramDText = (TextView) findViewById(R.id.countreport_diagram_d_tv);
        diagramEText = (TextView) findViewById(R.id.countreport_diagram_e_tv);
        diagramFText = (TextView) findViewById(R.id.countreport_diagram_f_tv);
        diagramGText = (TextView) findViewById(R.id.countreport_diagram_g_tv);
        diagramHText = (TextView) findViewById(R.id.countreport_diagram_h_tv);
        diagramIText = (TextView) findViewById(R.id.countreport_diagram_i_tv);
        diagramJText = (TextView) findViewById(R.id.countreport_diagram_j_tv);
        diagramKText = (TextView) findViewById(R.id.countreport_diagram_k_tv);
        diagramLText = (TextView) findViewById(R.id.countreport_diagram_l_tv);
        diagramMText = (TextView) findViewById(R.id.countreport_diagram_m_tv);
        diagramNText = (TextView) findViewById(R.id.countreport_diagram_n_tv);
        diagramOText = (TextView) findViewById(R.id.countreport_diagram_o_tv);
        diagramPText = (TextView) findViewById(R.id.countreport_diagram_p_tv);
        diagramQText = (TextView) findViewById(R.id.countreport_diagram_q_tv);
        diagramRText = (TextView) findViewById(R.id.countreport_diagram_r_tv);
        diagramSText = (TextView) findViewById(R.id.countreport_diagram_s_tv);
        diagramTText = (TextView) findViewById(R.id.countreport_diagram_t_tv);
        diagramUText = (TextView) findViewById(R.id.countreport_diagram_u_tv);
        diagramVText = (TextView) findViewById(R.id.countreport_diagram_v_tv);
        diagramWText = (TextView) findViewById(R.id.countreport_diagram_w_tv);
        diagramXText = (TextView) findViewById(R.id.countreport_diagram_x_tv);
        // The diagram section is shown only to paid members.
        if (!isPaidMember) {
            diagramLayout.setVisibility(View.GONE);
        }
        // R.drawable.report is the same resource as backgroundResIds[9], so imageHeight gets the
        // same value as before the keyword placement.
        imageHeight = scaleToScreenWidth(R.drawable.report).getHeight();
        // Uses the same 24 coordinates as the keyword labels, so both sets sit at identical spots
        // on their images.
        setDiagramView(diagramAText, 220, 375);
        setDiagramView(diagramBText, 240, 375);
        setDiagramView(diagramCText, 260, 375);
        setDiagramView(diagramDText, 275, 375);
        setDiagramView(diagramEText, 315, 375);
        setDiagramView(diagramFText, 340, 375);
        setDiagramView(diagramGText, 360, 375);
        setDiagramView(diagramHText, 380, 375);
        setDiagramView(diagramIText, 229, 342);
        setDiagramView(diagramJText, 266, 342);
        setDiagramView(diagramKText, 328, 342);
        setDiagramView(diagramLText, 368, 342);
        setDiagramView(diagramMText, 266, 290);
        setDiagramView(diagramNText, 328, 290);
        setDiagramView(diagramOText, 297, 225);
        setDiagramView(diagramPText, 328, 155);
        setDiagramView(diagramQText, 266, 155);
        setDiagramView(diagramRText, 297, 120);
        setDiagramView(diagramSText, 160, 195);
        setDiagramView(diagramTText, 440, 195);
        setDiagramView(diagramUText, 350, 195);
        setDiagramView(diagramVText, 390, 195);
        setDiagramView(diagramWText, 240, 195);
        setDiagramView(diagramXText, 210, 195);
        diagramImage = (ImageView) findViewById(R.id.countreport_diagram_img);
        leftLabel1 = (TextView) findViewById(R.id.countreport_diagram_left1_tv);
        leftLabel2 = (TextView) findViewById(R.id.countreport_diagram_left2_tv);
        leftLabel3 = (TextView) findViewById(R.id.countreport_diagram_left3_tv);
        leftLabel4 = (TextView) findViewById(R.id.countreport_diagram_left4_tv);
        leftLabel5 = (TextView) findViewById(R.id.countreport_diagram_left5_tv);
        leftLabel6 = (TextView) findViewById(R.id.countreport_diagram_left6_tv);
        leftLabel7 = (TextView) findViewById(R.id.countreport_diagram_left7_tv);
        leftLabel8 = (TextView) findViewById(R.id.countreport_diagram_left8_tv);
        leftLabel9 = (TextView) findViewById(R.id.countreport_diagram_left9_tv);
        rightLabel1 = (TextView) findViewById(R.id.countreport_diagram_right1_tv);
        rightLabel2 = (TextView) findViewById(R.id.countreport_diagram_right2_tv);
        rightLabel3 = (TextView) findViewById(R.id.countreport_diagram_right3_tv);
        rightLabel4 = (TextView) findViewById(R.id.countreport_diagram_right4_tv);
        rightLabel5 = (TextView) findViewById(R.id.countreport_diagram_right5_tv);
        rightLabel6 = (TextView) findViewById(R.id.countreport_diagram_right6_tv);
        rightLabel7 = (TextView) findViewById(R.id.countreport_diagram_right7_tv);
        rightLabel8 = (TextView) findViewById(R.id.countreport_diagram_right8_tv);
        rightLabel9 = (TextView) findViewById(R.id.countreport_diagram_right9_tv);
        // The remaining bindings are for initListeners, which needs saveLayout, shareLayout,
        // historyLayout, touchLayout and scrollView to be non-null.
        diagramMoreLayout = (RelativeLayout) findViewById(R.id.countreport_diagram_more);
        saveLayout = (RelativeLayout) findViewById(R.id.countreport_save_rl);
        touchLayout = (RelativeLayout) findViewById(R.id.counterport_jiema);
        shareLayout = (RelativeLayout) findViewById(R.id.countreport_share_rl);
        shareText = (TextView) findViewById(R.id.share_txt);
        shareImage = (ImageView) findViewById(R.id.share_img);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        shareImage.setImageBitmap(scaleToScreenWidth(R.drawable.share_report));
        shareText.setText(getString(R.string.share_title));
        shareText.setTextColor(getResources().getColor(R.color.red));
        historyLayout = (RelativeLayout) findViewById(R.id.countreport_history_rl);
        actionText1 = (TextView) findViewById(R.id.text1);
        actionText2 = (TextView) findViewById(R.id.text2);
        actionIcon1 = (ImageView) findViewById(R.id.imageview1);
        actionIcon2 = (ImageView) findViewById(R.id.imageview2);
        // The diagram image follows the same missing, non-empty or empty cache logic as
        // showCodeImage, using index 10 and countreport11.png; number 11 lies outside codes 1 to
        // 9, so this file never overwrites a code image.
        File file = imageFile = new File("/sdcard/mima96/images/countreport11.png");
        try {
            if (!file.exists()) {
                Log.i("TAG", "!file.exists");
                if (storagePermissionGranted) {
                    saveBitmap(scaleToScreenWidth(backgroundResIds[10]), 11);
                    imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), diagramImage);
                } else {
                    diagramImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[10]));
                }
            } else {
                if (imageFile.length() > 0L) {
                    if (storagePermissionGranted) {
                        imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), diagramImage);
                    } else {
                        diagramImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[10]));
                    }
                } else {
                    Log.i("TAG", "file.exists_length=0");
                    if (storagePermissionGranted) {
                        saveBitmap(scaleToScreenWidth(backgroundResIds[10]), 11);
                        imageLoader.displayImage("file://" + imageFile.getAbsolutePath(), diagramImage);
                    } else {
                        diagramImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[10]));
                    }
                }
                Log.i("TAG", imageFile.getAbsolutePath());
            }
        } catch (Exception e) {
            diagramImage.setImageBitmap(scaleToScreenWidth(backgroundResIds[10]));
            e.printStackTrace();
        }
        // imageHeight now switches to the scaled diagram height, and this must happen before the
        // label placement below, which scales against it.
        imageHeight = scaleToScreenWidth(backgroundResIds[10]).getHeight();
        // setDiagramSecondView2 scales against 570 by 265; on a 1080 by 502 diagram, (310, 228)
        // becomes margins 587 and 431.
        setDiagramSecondView2(leftLabel1, 310, 30);
        setDiagramSecondView2(leftLabel2, 310, 50);
        setDiagramSecondView2(leftLabel3, 310, 75);
        setDiagramSecondView2(leftLabel4, 310, 103);
        setDiagramSecondView2(leftLabel5, 310, 128);
        setDiagramSecondView2(leftLabel6, 310, 155);
        setDiagramSecondView2(leftLabel7, 310, 178);
        setDiagramSecondView2(leftLabel8, 310, 203);
        setDiagramSecondView2(leftLabel9, 310, 228);
        // The right column uses x 525, which is 994 on a 1080-wide image, with the same row
        // heights as the left column.
        setDiagramSecondView2(rightLabel1, 525, 30);
        setDiagramSecondView2(rightLabel2, 525, 50);
        setDiagramSecondView2(rightLabel3, 525, 75);
        setDiagramSecondView2(rightLabel4, 525, 103);
        setDiagramSecondView2(rightLabel5, 525, 128);
        setDiagramSecondView2(rightLabel6, 525, 155);
        setDiagramSecondView2(rightLabel7, 525, 178);
        setDiagramSecondView2(rightLabel8, 525, 203);
        setDiagramSecondView2(rightLabel9, 525, 228);
        // Mode 1 labels the actions save and associate record; mode 2 switches to update birthday
        // and activities with other icons; mode 3 hides save. Other modes keep the layout's
        // defaults and the title from the extras.
        int control = this.controlType;
        if (control == 1) {
            actionText1.setText(getString(R.string.save_mima));
            actionText2.setText(getString(R.string.menu_associate_record));
            titleText.setText(getString(R.string.main_count_report));
        } else if (control == 2) {
            actionText1.setText(getString(R.string.update_birthday));
            actionText2.setText(getString(R.string.activty_down));
            actionIcon1.setImageResource(R.drawable.icon_report1);
            actionIcon2.setImageResource(R.drawable.icon_report3);
            titleText.setText(getString(R.string.main_my_result));
        } else if (control == 3) {
            actionText2.setText(getString(R.string.menu_associate_record));
            titleText.setText(getString(R.string.menu_mima_report));
            saveLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 将图片保存为本地PNG缓存文件
     */
    public final void saveBitmap(Bitmap bitmap, int index) {
        // Also sets imageFile to the written path, which is the same path the callers set just
        // before and pass to ImageLoader afterwards. PNG is lossless, so the quality 100 has no
        // effect. On failure the partial file is deleted so the next existence check writes it
        // again.
        try {
            imageFile = new File("/sdcard/mima96/images/countreport" + index + ".png");
            FileOutputStream stream = outputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            imageFile.delete();
        } finally {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called only from the fetchJson success callback once countReport and famousPersons are set;
     * every list index and offset here must hold, or the exception goes to fetchJson's catch and
     * the content is hidden.
     */
    public final void fillReport() {
        showCodeImage();
        // Header text is the code, the people string, two spaces and the code title.
        reportNumberText.setText(countReport.getCode() + getString(R.string.people) + "  " + countReport.getCode_title());
        keywordText1.setText(countReport.getKeyword());
        int length = countReport.getBirthday().length();
        String text = getString(R.string.countreport_birthday) + countReport.getBirthday()
                + getString(R.string.countreport_sy1)
                + getString(R.string.countreport_sy2) + countReport.getCode()
                + getString(R.string.people) + "\u3002" + countReport.getIntro();
        SpannableString string = new SpannableString(text);
        // 突出显示生日和密码数字
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(17, true);
        // The highlights assume the birthday starts at character 7 and the one-character code
        // starts 14 characters after the birthday. For "1990-01-05" (length 10) they cover 7 to 17
        // and 31 to 32; text shorter than length + 22 makes setSpan throw.
        int birthdayEnd = length + 7;
        string.setSpan(span, 7, birthdayEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both ranges get the same three styles: 17 dip size, the purple colour and bold.
        AbsoluteSizeSpan codeSpan = new AbsoluteSizeSpan(17, true);
        int codeStart = length + 21;
        int codeEnd = length + 22;
        string.setSpan(codeSpan, codeStart, codeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.purple)), 7, birthdayEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.purple)), codeStart, codeEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new StyleSpan(Typeface.BOLD), 7, birthdayEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new StyleSpan(Typeface.BOLD), codeStart, codeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        keywordText2.setText(string);
        // The 24 cf values A to X go into the photo overlay here and into the diagram overlay
        // further down.
        keywordA.setText(countReport.getCf().getA());
        keywordB.setText(countReport.getCf().getB());
        keywordC.setText(countReport.getCf().getC());
        keywordD.setText(countReport.getCf().getD());
        keywordE.setText(countReport.getCf().getE());
        keywordF.setText(countReport.getCf().getF());
        keywordG.setText(countReport.getCf().getG());
        keywordH.setText(countReport.getCf().getH());
        keywordI.setText(countReport.getCf().getI());
        keywordJ.setText(countReport.getCf().getJ());
        keywordK.setText(countReport.getCf().getK());
        keywordL.setText(countReport.getCf().getL());
        keywordM.setText(countReport.getCf().getM());
        keywordN.setText(countReport.getCf().getN());
        keywordO.setText(countReport.getCf().getO());
        keywordP.setText(countReport.getCf().getP());
        keywordQ.setText(countReport.getCf().getQ());
        keywordR.setText(countReport.getCf().getR());
        keywordS.setText(countReport.getCf().getS());
        keywordT.setText(countReport.getCf().getT());
        keywordU.setText(countReport.getCf().getU());
        keywordV.setText(countReport.getCf().getV());
        keywordW.setText(countReport.getCf().getW());
        keywordX.setText(countReport.getCf().getX());
        // removeAllViews makes a reload replace the previous items. Each item has width 0 and
        // weight 1, so three people each get a third of the row.
        if (famousPersons != null) {
            famousPersonLayout.removeAllViews();
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            for (int i = 0; i < famousPersons.size(); i++) {
                FamousPerson person = famousPersons.get(i);
                View view = LayoutInflater.from(this)
                        .inflate(R.layout.countreport_famousperson_item, famousPersonLayout, false);
                // The holder is attached with setTag so the item's views are kept with the view.
                FamousPersonViewHolder holder = new FamousPersonViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.famousPersonName);
                holder.categoryButton = (Button) view.findViewById(R.id.famousPersonCategory);
                holder.photoImage = (ImageView) view.findViewById(R.id.famous_headpho);
                holder.detailLayout = (RelativeLayout) view.findViewById(R.id.toFamousDetail);
                view.setTag(holder);
                holder.nameText.setText(person.getName());
                // A blank or missing category shows the fallback string instead.
                if (StringUtils.isNotBlank(person.getCategory_name())) {
                    holder.categoryButton.setText(person.getCategory_name());
                } else {
                    holder.categoryButton.setText(getString(R.string.countreport_que));
                }
                // Photos load asynchronously with the shared options and a fade-in listener; the
                // click opens that person's detail screen.
                imageLoader.displayImage(person.getPhoto_s(), holder.photoImage, imageOptions, imageLoadingListener);
                holder.detailLayout.setOnClickListener(createFamousPersonListener(person, "person"));
                famousPersonLayout.addView(view, itemParams);
            }
        }
        yearlyFortuneText.setText(countReport.getYearly_horoscope());
        // One LayoutParams with 5-pixel margins on every side is shared by all the inborn and
        // lacking number buttons.
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);
        inbornNumberLayout.removeAllViews();
        for (int i = 0; i < countReport.getInbornNumber().size(); i++) {
            Button button = new Button(this);
            button.setText((CharSequence) countReport.getInbornNumber().get(i));
            // Inborn buttons get ids 0 to n-1 in list order; the lacking number buttons get no id.
            button.setId(i);
            button.setTextColor(Color.WHITE);
            button.setTextSize(16.0F);
            button.setBackgroundResource(R.drawable.inbornnumber_shape);
            button.setLayoutParams(params);
            inbornNumberLayout.addView(button);
        }
        lackNumberLayout.removeAllViews();
        for (int i = 0; i < countReport.getLackNumber().size(); i++) {
            Button button = new Button(this);
            button.setText((CharSequence) countReport.getLackNumber().get(i));
            button.setTextColor(Color.WHITE);
            button.setTextSize(16.0F);
            button.setBackgroundResource(R.drawable.lacknumber_shape);
            button.setLayoutParams(params);
            lackNumberLayout.addView(button);
        }
        // Twelve fixed buttons read indices 0 to 11, so a shorter list throws
        // IndexOutOfBoundsException.
        unionmimaButton1.setText((CharSequence) countReport.getUnionmima().get(0));
        unionmimaButton2.setText((CharSequence) countReport.getUnionmima().get(1));
        unionmimaButton3.setText((CharSequence) countReport.getUnionmima().get(2));
        unionmimaButton4.setText((CharSequence) countReport.getUnionmima().get(3));
        unionmimaButton5.setText((CharSequence) countReport.getUnionmima().get(4));
        unionmimaButton6.setText((CharSequence) countReport.getUnionmima().get(5));
        unionmimaButton7.setText((CharSequence) countReport.getUnionmima().get(6));
        unionmimaButton8.setText((CharSequence) countReport.getUnionmima().get(7));
        unionmimaButton9.setText((CharSequence) countReport.getUnionmima().get(8));
        unionmimaButton10.setText((CharSequence) countReport.getUnionmima().get(9));
        unionmimaButton11.setText((CharSequence) countReport.getUnionmima().get(10));
        unionmimaButton12.setText((CharSequence) countReport.getUnionmima().get(11));
        // substring(2) drops the first two characters, so "xy5" shows "5"; a value shorter than
        // two characters throws.
        nineyearCodeText.setText(countReport.getNineyear_number().substring(2));
        nineyearKeywordText.setText("(" + countReport.getNineyear_number() + ":" + countReport.getNineyear_keyword() + ")");
        diagramAText.setText(countReport.getCf().getA());
        diagramBText.setText(countReport.getCf().getB());
        diagramCText.setText(countReport.getCf().getC());
        diagramDText.setText(countReport.getCf().getD());
        diagramEText.setText(countReport.getCf().getE());
        diagramFText.setText(countReport.getCf().getF());
        diagramGText.setText(countReport.getCf().getG());
        diagramHText.setText(countReport.getCf().getH());
        diagramIText.setText(countReport.getCf().getI());
        diagramJText.setText(countReport.getCf().getJ());
        diagramKText.setText(countReport.getCf().getK());
        diagramLText.setText(countReport.getCf().getL());
        diagramMText.setText(countReport.getCf().getM());
        diagramNText.setText(countReport.getCf().getN());
        diagramOText.setText(countReport.getCf().getO());
        diagramPText.setText(countReport.getCf().getP());
        diagramQText.setText(countReport.getCf().getQ());
        diagramRText.setText(countReport.getCf().getR());
        diagramSText.setText(countReport.getCf().getS());
        diagramTText.setText(countReport.getCf().getT());
        diagramUText.setText(countReport.getCf().getU());
        diagramVText.setText(countReport.getCf().getV());
        diagramWText.setText(countReport.getCf().getW());
        diagramXText.setText(countReport.getCf().getX());
        // getPb() fills the left column and getNb() the right column; each needs at least nine
        // entries.
        leftLabel1.setText((CharSequence) countReport.getPb().get(0));
        leftLabel2.setText((CharSequence) countReport.getPb().get(1));
        leftLabel3.setText((CharSequence) countReport.getPb().get(2));
        leftLabel4.setText((CharSequence) countReport.getPb().get(3));
        leftLabel5.setText((CharSequence) countReport.getPb().get(4));
        leftLabel6.setText((CharSequence) countReport.getPb().get(5));
        leftLabel7.setText((CharSequence) countReport.getPb().get(6));
        leftLabel8.setText((CharSequence) countReport.getPb().get(7));
        leftLabel9.setText((CharSequence) countReport.getPb().get(8));
        rightLabel1.setText((CharSequence) countReport.getNb().get(0));
        rightLabel2.setText((CharSequence) countReport.getNb().get(1));
        rightLabel3.setText((CharSequence) countReport.getNb().get(2));
        rightLabel4.setText((CharSequence) countReport.getNb().get(3));
        rightLabel5.setText((CharSequence) countReport.getNb().get(4));
        rightLabel6.setText((CharSequence) countReport.getNb().get(5));
        rightLabel7.setText((CharSequence) countReport.getNb().get(6));
        rightLabel8.setText((CharSequence) countReport.getNb().get(7));
        rightLabel9.setText((CharSequence) countReport.getNb().get(8));
    }

    /**
     * Offers to save the report: "save now" opens the address book entry form, and "save later"
     * finishes this screen.
     */
    public final void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.info);
        builder.setTitle(getResources().getString(R.string.confirm_hint));
        builder.setMessage(getResources().getString(R.string.save_countReport_toAddressbook));
        builder.setPositiveButton(R.string.save_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toAddressBook();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.save_later),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Scales left against referenceWidth (637) but top against secondReferenceHeight (265): with
     * imageWidth 1080 and imageHeight 502, (310, 228) becomes margins 525 and 431.
     */
    public void setDiagramSecondView(View view, int left, int top) {
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        int marginLeft = left * imageWidth / referenceWidth;
        int marginTop = top * imageHeight / secondReferenceHeight;
        Log.i(tag, "left * screenWidth/picWidth " + imageWidth * marginLeft / referenceWidth);
        Log.i(tag, "top * screenHeight/picHeight2 " + imageHeight * marginTop / secondReferenceHeight);
        params.setMargins(marginLeft, marginTop, 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * Multiplying before dividing keeps precision, and integer division truncates, so each margin
     * rounds down by at most one pixel.
     */
    public void setDiagramSecondView2(View view, int left, int top) {
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(left * imageWidth / secondReferenceWidth, top * imageHeight / secondReferenceHeight, 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * 按参考图片尺寸换算控件在图片上的位置
     */
    public void setDiagramView(View view, int left, int top) {
        // Margins are the reference point scaled by imageWidth/637 and imageHeight/573 and set on
        // FrameLayout params with wrap-content size, so only the top-left corner is placed, not
        // the size.
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        int marginLeft = left * imageWidth / referenceWidth;
        int marginTop = top * imageHeight / referenceHeight;
        Log.i(tag, "left * screenWidth/picWidth " + imageWidth * marginLeft / referenceWidth);
        Log.i(tag, "top * screenHeight/picHeight " + imageHeight * marginTop / referenceHeight);
        params.setMargins(marginLeft, marginTop, 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * Reuses one ProgressDialog across calls, resetting its message before showing it.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.requiring_data));
        progressDialog.show();
    }

    /**
     * Builds the share text and links from the current report and birthCode and opens
     * ShareDialogActivity; the permission check, where one is needed, is done by the caller.
     */
    public final void shareReport() {
        String shareUrl = UrlBuilder.buildSignedUrl("https://share.report.example/count/report/share/"
                + CrashApplication.getInstance().getUid() + "/" + year + "/" + month + "/" + day, false);
        Log.i("url=", shareUrl);
        // The title joins a prefix, the code title, a connecting character, the code and the
        // people string; before loading finishes the empty report adds no text.
        String shareTitle = getString(R.string.new_share_title) + countReport.getCode_title() + "\u7684"
                + countReport.getCode() + getString(R.string.people);
        // Full-width full stops in the title resource are replaced with spaces before the keyword
        // and a suffix are added.
        String shareBody = getString(R.string.count_report_title).replace("\u3002", " ") + countReport.getKeyword()
                + getString(R.string.count_report_title2);
        Intent intent = new Intent(context, ShareDialogActivity.class);
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_body", shareBody);
        // The share image name ends with birthCode, so each core code maps to its own image.
        intent.putExtra("share_img", "https://cdn.report.example/mobile/wx/mmk_share_" + birthCode + ".png");
        // The record id is the unpadded birth date, for example "1990-1-5", and record_id2 is the
        // user's uid.
        intent.putExtra("record_id", year + "-" + month + "-" + day);
        intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
        intent.putExtra("type", ModuleType.REPORT.getCode());
        startActivity(intent);
        Properties properties = new Properties();
        properties.setProperty("code", birthCode);
        properties.setProperty("from", "count");
        properties.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0");
        properties.setProperty("buystatus", CrashApplication.userBuyStatus());
    }

    /**
     * Builds an AddressBook entry from the current date and lunar flag and opens the add screen
     * with it.
     */
    public void toAddressBook() {
        Properties properties = new Properties();
        properties.setProperty("source", "Android");
        properties.setProperty("is_lunar", isLunar ? "1" : "0");
        properties.setProperty("from", "count");
        // LunarDate gets a 0-based month here, while onCreate's four-argument call passes the
        // 1-based month; the stored birthday is formatted from this object's time.
        LunarDate lunarDate = new LunarDate(year, month - 1, day);
        AddressBook book = new AddressBook();
        book.isLunar = isLunar;
        book.year = year;
        book.month = month;
        book.day = day;
        book.birthday = DateUtils.formatDate(lunarDate.getTime());
        if (isLunar) {
            book.lunarbirthday = lunarDate.toLunarString();
        }
        Intent intent = new Intent(this, AddressBookAddActivity.class);
        // The extras are collected in a separate Intent and copied with putExtras, so the add
        // screen reads them as ordinary extras.
        Intent extras = new Intent();
        extras.putExtra("from", "suanyixia");
        extras.putExtra("from_count_dialog", "true");
        extras.putExtra("addressBook", book);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Records a TO_APP_RECHARGE analytics event with version, platform and source, then opens the
     * purchase screen; with no network it only shows a toast.
     */
    public void toBuy() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            Map<String, Object> map = new HashMap<>();
            map.put("appVersion", "Android" + CrashApplication.version);
            map.put("appPlat", "Android");
            map.put("countlySource", "home");
            Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", map, 1);
            Intent intent = new Intent(context, BuyOrSubscriptionActivity.class);
            intent.putExtra("productType", "home");
            startActivity(intent);
            return;
        }
        Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
    }

    /**
     * 提示用户到设置页面开启存储权限
     */
    public final void showPermissionDialog() {
        // The only button opens this app's system details page through a package URI, where the
        // user can grant storage access; the dialog has no negative button.
        new AlertDialog.Builder(context).setTitle(getString(R.string.warm_prompt))
                .setMessage(getString(R.string.permission_storage_tip))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        }).show();
    }

    /**
     * Asks for a transient gain of focus on the music stream with no listener, so no callback
     * arrives when focus is lost.
     */
    public final void requestAudioFocus() {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * Each listener captures its own person, so every item opens its own detail screen; the person
     * is passed as the famous extra.
     */
    public final View.OnClickListener createFamousPersonListener(FamousPerson person, String type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent().setClass(context, FamousPersonDetailActivity.class);
                intent.putExtra("famous", person);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
    }

    /**
     * Holds the views of one famous-person item built in fillReport.
     */
    public static class FamousPersonViewHolder {
        public TextView nameText;
        public Button categoryButton;
        public ImageView photoImage;
        public RelativeLayout detailLayout;
    }
}
