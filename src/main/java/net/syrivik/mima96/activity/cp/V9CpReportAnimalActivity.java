/*
 * Shows an animal-themed report for one birth date and name. onCreate reads the date, the lunar
 * flag, the save-mode flag and the name from the launching intent, builds the views, then starts
 * two requests: one for the report and one for a home list of knowledge items. When the report
 * arrives, Jackson maps it into ReportAnimal, and bindReportData uses the report code to pick
 * background images and an accent colour, then fills the texts, the radar chart and the study bars
 * and prepares a QR code. Sharing captures the scroll view after briefly swapping the knowledge
 * list for the QR code and logo; leaving in save mode may offer to store the person in the address
 * book. The request callbacks and the back handling share the fields loadFailed, report and
 * ajaxRetryCount.
 */
package net.syrivik.mima96.activity.cp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.KnowledgeAdapter;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.RadarEntry;

import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.LocaleUtils;
import app.util.MediaSaver;
import app.util.LunarDate;
import util.StatusBarHelper;
import app.util.ToastUtil;

import app.enums.ModuleType;

import qrcode.QrCodeUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

import ly.count.android.sdk.Countly;

import app.common.AppConfig;
import app.common.DateUtils;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareCommonImgActivity;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.ab.V9AddressBookAddActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.ReportAnimal;
import net.syrivik.mima96.domain.xx.CntKnowledge;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

/**
 * Keeps all of its state in public fields; the static accessors at the end read and write these
 * same fields for the anonymous request callbacks.
 */
public class V9CpReportAnimalActivity extends Activity {
    /**
     * Tag used when saveBitmapToGallery logs a failure.
     */
    public String logTag = getClass().getSimpleName();
    /**
     * year, month and day come from intent extras and default to 0; month is taken as 1-based,
     * because saveChildProfile pads it for display and toAddressBook subtracts one before building
     * a LunarDate.
     */
    public int year;
    public int month;
    public int day;
    public boolean isLunar;
    /**
     * Defaults to true when the extra is absent; decides whether back opens the save prompt or
     * just closes.
     */
    public boolean isSaveMode;
    /**
     * Never null after onCreate, because a blank or missing extra is replaced with an empty
     * string.
     */
    public String name;

    /**
     * Set to true by fetchJson on a network error, a non-zero response code or any exception while
     * parsing or binding; in save mode it makes back close the screen without the prompt.
     */
    public boolean loadFailed = false;
    /**
     * Null until fetchJson succeeds; bindReportData, setupRadarChart, setChartData2 and
     * shareReport all dereference it, so none of them may run before a successful load.
     */
    public ReportAnimal report;

    public ImageButton backButton;
    public ImageView shareInfoView;
    public FrameLayout reportFrame;
    public ImageView animalBgImage;
    public TextView keywordText;
    public RelativeLayout radarBgLayout;
    public ImageView zhuyiBgImage;
    public TextView abilityText;
    public LinearLayout studyContainer;
    public RelativeLayout studyLayout;
    public RelativeLayout reportBgLayout;
    public RadarChart radarChart;
    public ScrollView scrollView;
    public boolean hasPermission;
    public TextView nameText;
    public Context context;
    /**
     * Request code matched in onRequestPermissionsResult; any other code goes to the superclass.
     */
    public int permissionRequestCode = 1;
    public List<ImageView> imageViews = new ArrayList<>();
    /**
     * Nine backgrounds indexed by report code minus one, so bindReportData expects codes 1 through
     * 9.
     */
    public int[] animalBgIds = {
            R.mipmap.cp_ainmal_1_bg,
            R.mipmap.cp_ainmal_2_bg,
            R.mipmap.cp_ainmal_3_bg,
            R.mipmap.cp_ainmal_4_bg,
            R.mipmap.cp_ainmal_5_bg,
            R.mipmap.cp_ainmal_6_bg,
            R.mipmap.cp_ainmal_7_bg,
            R.mipmap.cp_ainmal_8_bg,
            R.mipmap.cp_ainmal_9_bg
    };
    /**
     * This and the following background arrays hold three entries in the same purple, green,
     * orange order and are indexed by getBgIndex.
     */
    public int[] keywordBgIds = {
            R.mipmap.cp_animal_keyword_bg_purple,
            R.mipmap.cp_animal_keyword_bg_green,
            R.mipmap.cp_animal_keyword_bg_orange
    };
    public int[] radarBgIds = {
            R.mipmap.cp_animal_radar_bg_purple,
            R.mipmap.cp_animal_radar_bg_green,
            R.mipmap.cp_animal_radar_bg_orange
    };
    public int[] zhuyiBgIds = {
            R.mipmap.cp_animal_zhuyi_bg_purple,
            R.mipmap.cp_animal_zhuyi_bg_green,
            R.mipmap.cp_animal_zhuyi_bg_orange
    };
    public int[] titleBgIds = {
            R.mipmap.cp_animal_title_bg_purple,
            R.mipmap.cp_animal_title_bg_green,
            R.mipmap.cp_animal_title_bg_orange
    };
    public int[] studyBgIds = {
            R.mipmap.cp_animal_study_bg_purple,
            R.mipmap.cp_animal_study_bg_green,
            R.mipmap.cp_animal_study_bg_orange
    };
    /**
     * Accent colours parallel to the three-entry background arrays, indexed by getBgIndex and
     * parsed with Color.parseColor for the chart and the score bars.
     */
    public String[] colorHexes = {
            "#843CA4",
            "#5FCF7D",
            "#FF9961"
    };
    public TextView cpMoreText;
    public RecyclerView cpRecyclerView;
    public KnowledgeAdapter cpAdapter;
    /**
     * The adapter receives this exact list, so it must be changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    public List<CntKnowledge> cpList = new ArrayList<>();
    /**
     * Deduplicated and shuffled results of the latest parse; cleared at the start of each
     * updateCpList.
     */
    public List<CntKnowledge> cpCandidates = new ArrayList<>();


    /**
     * Must run after setContentView and after context is assigned, because the layout manager and
     * the adapter are built with context.
     */
    public final void initViews() {
        backButton = findViewById(R.id.back_btn);
        scrollView = findViewById(R.id.scrollView);
        progressBar = findViewById(R.id.progressBar);
        shareInfoView = findViewById(R.id.share_infor);

        animalBgImage = findViewById(R.id.animal_bg_iv);
        keywordText = findViewById(R.id.keyword_tv);
        radarBgLayout = findViewById(R.id.radar_bg_ll);
        zhuyiBgImage = findViewById(R.id.zhuyi_bg_iv);
        abilityText = findViewById(R.id.ability_tv);
        infoText = findViewById(R.id.info_tv);
        studyLayout = findViewById(R.id.study_ll);
        reportBgLayout = findViewById(R.id.report_bg_rl);
        reportFrame = findViewById(R.id.report_frameLayout);
        nameText = findViewById(R.id.name_tv);
        radarChart = findViewById(R.id.radar_chart);
        studyContainer = findViewById(R.id.linearLayout_study);

        cpLayout = findViewById(R.id.cp_ll);
        cpMoreText = findViewById(R.id.cp_more_click);
        cpRecyclerView = findViewById(R.id.cp_recycler_view);
        // Vertical list with nested scrolling turned off, so it scrolls as part of the outer
        // ScrollView instead of on its own.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        cpRecyclerView.setLayoutManager(layoutManager);
        cpRecyclerView.setNestedScrollingEnabled(false);
        cpAdapter = new KnowledgeAdapter(context, cpList);
        cpRecyclerView.setAdapter(cpAdapter);
        qrcodeImage = findViewById(R.id.qrcode_img);
        logoImage = findViewById(R.id.logo_iv);
        logoLayout = findViewById(R.id.logo_rl);
    }

    /**
     * Parses every element into CntKnowledge, skips repeats, shuffles, then appends at most three
     * items to cpList. Example: five distinct items give three random ones, two give both. An
     * empty array returns before the adapter is touched. A parse exception is only printed, and
     * because parsing finishes before anything is appended, cpList stays unchanged in that case.
     */
    public final void updateCpList(JSONArray jxList) {
        cpCandidates.clear();
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int jxListLength = jxList.length();
            if (!(jxListLength == 0)) {
                // 将json数组变为实体类
                for (int i = 0; i < jxListLength; i++) {
                    JSONObject jx = jxList.getJSONObject(i);
                    CntKnowledge ckl = mapper.readValue(jx.toString(), CntKnowledge.class);
                    // Whether duplicates are detected depends on CntKnowledge's equals, which
                    // contains uses.
                    if (!cpCandidates.contains(ckl)) {
                        cpCandidates.add(ckl);
                    }
                }
                Collections.shuffle(cpCandidates);
                int listSize = Math.min(3, cpCandidates.size());
                // subList is a view of cpCandidates; the loop copies its elements into cpList, and
                // the candidates list is not cleared again until the next call.
                List<CntKnowledge> subList = cpCandidates.subList(0, listSize);
                for (CntKnowledge ckl : subList) {
                    Log.i("cp_list.CntKnowledge", ckl.getTitle());
                    cpList.add(ckl);
                }
                cpAdapter.notifyDataSetChanged();
            }else {
                return;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Inserts the bitmap into the media store, resolves the returned content URI to a file path
     * for savedFile, broadcasts a media scan, then restores the list and hides the QR code and
     * logo, which is the reverse of the share click's swap. Any exception, including a failed path
     * lookup, ends in the failure toast.
     */
    public final void saveBitmapToGallery(Bitmap bitmap) {
        Log.i("bitmap == null", String.valueOf(bitmap == null));
        try {
            String pathUrl = MediaStore.Images.Media.insertImage(
                    getContentResolver(), bitmap,
                    "share_invite_" + System.currentTimeMillis() + ".jpg",
                    "reportapp"
            );
            String imagePath = getRealPathFromURI(Uri.parse(pathUrl));
            savedFile = new File(imagePath);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(pathUrl));
            context.sendBroadcast(intent);
            ToastUtil.showCenterToast(context, getString(R.string.save_photo_success));
            cpLayout.setVisibility(View.VISIBLE);
            qrcodeImage.setVisibility(View.GONE);
            logoImage.setVisibility(View.GONE);
            logoLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e(logTag, "saveBitmapFile Exception:" + e.getMessage().toString());
            e.printStackTrace();
            ToastUtil.showCenterToast(context, getString(R.string.save_photo_fail));
        }
    }

    /**
     * Records an analytics event, then posts a profile built from the stored date and the text in
     * nameEdit. It therefore needs editName to have created the dialog first; that dialog's
     * confirm click is what calls it here.
     */
    public final void saveChildProfile() {
        String paid = "true";
        String type = "Intimacy";
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "combine");
        segmentation.put("type", type);
        segmentation.put("paid", paid);
        Countly.sharedInstance()
                .events()
                .recordEvent("COMBINEREPORT_SAVE", segmentation, 1);


        String apiEntry = "https://api.reportapp.example/apiv3/app/cp/order/v11/add";
        String url = UrlBuilder.appendAppParams(apiEntry);
        Log.i("url", url);
        CrashApplication crashApplication = CrashApplication.getInstance();
        String uid = crashApplication.getUid() + "";
        // Pads month and day to two digits, so year 2015, month 3 and day 7 become "2015-03-07".
        String monthStr = "" + month;
        if (month < 10) {
            monthStr = "0" + month;
        }
        String dayStr = "" + day;
        if (day < 10) {
            dayStr = "0" + day;
        }
        Map<String, String> param = new HashMap<>();
        param.put("user_id", uid);
        param.put("birthday", year + "-" + monthStr + "-" + dayStr);
        param.put("birthday2", "");
        param.put("product_id", "12");
        param.put("name", nameEdit.getText().toString());
        param.put("name2", "");
        param.put("type", "1");
        param.put("source", "Android");
        AuthRequest authRequest = new AuthRequest(context, Request.Method.POST, url, "cp_child_create", param, "" , false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getAppContext(V9CpReportAnimalActivity.this), V9CpReportAnimalActivity.this.getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
            }

            // On success it shows a toast and closes the activity; when success is false, the
            // server's message is shown and the screen stays.
            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                try {
                    JSONObject root = new JSONObject(result);
                    boolean success = root.getBoolean("success");
                    if (success) {
                        Toast.makeText(getAppContext(V9CpReportAnimalActivity.this), V9CpReportAnimalActivity.this.getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                        V9CpReportAnimalActivity.this.finish();
                    } else {
                        Toast.makeText(getAppContext(V9CpReportAnimalActivity.this), root.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        };
    }

    /**
     * Requires report to be non-null with a code from 1 to 9. Example: code 4 selects
     * animalBgIds[3], and getBgIndex(4) is 0, so it also uses the purple keyword, radar, caution,
     * title and study backgrounds and the first accent colour.
     */
    public final void bindReportData() {
        animalBgImage.setImageResource(animalBgIds[report.getCode()-1]);
        keywordText.setBackgroundResource(keywordBgIds[getBgIndex(report.getCode())]);
        radarBgLayout.setBackgroundResource(radarBgIds[getBgIndex(report.getCode())]);
        zhuyiBgImage.setImageResource(zhuyiBgIds[getBgIndex(report.getCode())]);
        abilityText.setBackgroundResource(titleBgIds[getBgIndex(report.getCode())]);
        studyLayout.setBackgroundResource(studyBgIds[getBgIndex(report.getCode())]);
        nameText.setText(name);
        keywordText.setText(report.getHf().getAnimalKeyword());
        abilityText.setText(report.getHf().getAbilityTitle());
        infoText.setText(report.getHf().getAbilityIntro());
        setupRadarChart();

        // The study section is built only when names are present. Rows are counted from the score
        // list and names are read at the same index, so there must be at least as many names as
        // scores.
        if (report.getHf().getStudyName() != null) {
            // Clears earlier rows so a second bind does not duplicate them.
            studyContainer.removeAllViews();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            List<String> studyNames = new ArrayList<>();
            for (String s : report.getHf().getStudyName()) {
                studyNames.add(s);
            }
            List<Integer> studyScores = new ArrayList<>();
            for (int s : report.getHf().getStudyScore()) {
                studyScores.add(s);
            }
            for (int i = 0; i < studyScores.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.count_child_chart, studyContainer,
                        false);
                StudyItemHolder holder = new StudyItemHolder();
                holder.titleView = view.findViewById(R.id.title);
                holder.barView = view.findViewById(R.id.view_zhaijia);
                holder.scoreView = view.findViewById(R.id.score);
                holder.scoreView.setBackgroundColor(Color.parseColor(colorHexes[getBgIndex(report.getCode())]));
                view.setTag(holder);


                holder.titleView.setText(studyNames.get(i));
                // The background bar is fixed at length 10 (200 dp) and the score bar is score ×
                // 20 dp tall, so a score of 6 gives 120 dp and a score of 10 fills the bar.
                setDiagramView(holder.barView, 10);
                setDiagramView(holder.scoreView, studyScores.get(i));
                studyContainer.addView(view, lp);
            }

        }

        // The QR side is 80/750 of the scaled image width, and loadScaledBitmap scales that image
        // to the screen width. On a 1080 px screen this gives 1080 / 750 × 80 = 115.2, truncated
        // to 115 px.
        int qrcodeSize = (int) (loadScaledBitmap(R.mipmap.cp_ainmal_1_bg).getWidth() * 1.0f / 750 * 80);
        // The encoded text carries the current user id as its refid parameter.
        String content = "https://wx.reportapp.example/vip/?refid=" + CrashApplication.getInstance().getUid();
        // First tries to draw the launcher icon in the centre of the QR code; if anything throws,
        // the code is generated again without a logo.
        try {
            Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher, null);
            Bitmap qrcodeBitmap = QrCodeUtil.createQrCode(context, content, qrcodeSize, qrcodeSize, logoBitmap);
            qrcodeImage.setImageBitmap(qrcodeBitmap);
        } catch (Exception e) {
            Bitmap qrcodeBitmap = QrCodeUtil.createQrCode(context, content, qrcodeSize, qrcodeSize, null);
            qrcodeImage.setImageBitmap(qrcodeBitmap);
        }
    }

    /**
     * Per-row view references stored as the inflated row's tag while bindReportData builds the
     * study bars.
     */
    public static class StudyItemHolder {
        public TextView titleView;
        public View barView;
        public View scoreView;
    }

    /**
     * Records an analytics event, then opens ShareDialogActivity with the share image, the target
     * address, the title, the body and the request parameters. Here the date is written unpadded,
     * for example "2015-3-7", unlike saveChildProfile. It is invoked when the permission request
     * is granted.
     */
    public final void shareReport() {
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "home");
        Countly.sharedInstance()
                .events()
                .recordEvent("PERSONALREPORT_SHARE", segmentation, 1);

        Properties properties = new Properties();
        properties.setProperty("code", "" + report.getCode());
        properties.setProperty("from", "count");
        properties.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0");
        properties.setProperty("buystatus", CrashApplication.userBuyStatus());

        Map<String, String> param = new HashMap<>();
        param.put("product_id", "12");
        param.put("user_id", CrashApplication.getInstance().getUid() + "");
        param.put("birthday", year + "-" +  month + "-" + day);
        param.put("name", "");
        param.put("source", "Android");
        String url = "https://wx.reportapp.example/cp/product/12" + "?refid=" + CrashApplication.getInstance().getUid();
        Log.i("url=", url);

        String title = getResources().getString(R.string.share_childvip_report_title);
        String body = getResources().getString(R.string.share_childvip_report_content);

        Intent intent = new Intent(context, ShareDialogActivity.class);
        intent.putExtra("share_img", "https://oss.reportapp.example/upload/cp/img/icon_10.png");
        intent.putExtra("share_url", url);
        intent.putExtra("share_title", title);
        intent.putExtra("share_body", body);
        intent.putExtra("record_id", year + "-" +  month + "-" + day);
        intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
        intent.putExtra("type", ModuleType.REPORT.getCode());
        // Sends the parameter map to the share screen as one JSON string.
        intent.putExtra("param_str", new JSONObject(param).toString());
        startActivity(intent);
    }

    /**
     * 播放动画
     *
     * @param x
     * @param y
     * @param duration
     */
    public final void playAnimatorSet(ObjectAnimator x, ObjectAnimator y, int duration) {
        AnimatorSet set = new AnimatorSet();
        set.play(x).with(y);
        set.setDuration(duration);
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

    /**
     * 获取按屏幕宽度缩放后的图片
     *
     * @param resId
     * @return
     */
    public final Bitmap loadScaledBitmap(int resId) {
        //获取默认的Display对象
        WindowManager windowManager = (WindowManager) getApplicationContext()
                .getSystemService(WINDOW_SERVICE);
        Display displayMetrics=windowManager.getDefaultDisplay();
        int width = displayMetrics.getWidth();

        Bitmap bitmapOrg =BitmapFactory.decodeResource(getResources(), resId);
        //获取资源图片宽度
        int srcWidth = bitmapOrg.getWidth();

        //获取资源图片高度
        int srcHeight = bitmapOrg.getHeight();
        //newWidth是新的图片的宽
        float newWidth = (float) width ;
        //计算缩放比例
        float sca = newWidth/srcWidth;
        //获取宽高缩放比例
        float scaleWidth = sca;
        float scaleHeight = sca;

        //创建操作图片用的matrix对象
        Matrix matrix=new Matrix();
        //缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        //缩放图片
        Bitmap bitmap=Bitmap.createBitmap(bitmapOrg, 0, 0, srcWidth, srcHeight, matrix, true);
        // The copy in ARGB_4444 uses half the memory of ARGB_8888 at a lower colour depth; the
        // scaled intermediate is discarded.
        Bitmap.Config config = Bitmap.Config.ARGB_4444;
        bitmap = bitmap.copy(config, false);
        return bitmap;
    }


    /**
     * Loads the home data and passes its jxcpList array to updateCpList through loadCpList. A
     * network error or any exception in parsing causes a retry only while ajaxRetryCount is below
     * 3, and the count is raised after each failure. Counts 0, 1 and 2 each retry, so there are at
     * most four requests in total. A non-zero code shows the server message and does not retry.
     */
    public void ajaxLoadList() {
        String apiEntry = "https://api.reportapp.example/apiv3/app/cp/index/v11/home/" + CrashApplication.getInstance().getUid() ;
        String url = UrlBuilder.appendAppParams(apiEntry);
        Log.i("url=", url);

        AuthRequest authRequest = new AuthRequest(context, Request.Method.GET, url, "index_home", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                if(getAjaxRetryCount(V9CpReportAnimalActivity.this) < 3) {
                    V9CpReportAnimalActivity.this.ajaxLoadList();
                }
                setAjaxRetryCount(V9CpReportAnimalActivity.this, getAjaxRetryCount(V9CpReportAnimalActivity.this) + 1);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);

                try {
                    JSONObject root = new JSONObject(result);
                    if (root.getInt("code") == 0) {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject data = root.getJSONObject("data");
                        JSONArray jxList = data.getJSONArray("jxcpList");
                        Log.i("cpList", jxList.toString());
                        loadCpList(V9CpReportAnimalActivity.this, jxList);
                    } else {
                        Toast.makeText(getAppContext(V9CpReportAnimalActivity.this), root.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // This path shares the counter with onError; once the limit is reached, it
                    // shows the connection-failed toast instead of retrying.
                    if(getAjaxRetryCount(V9CpReportAnimalActivity.this) < 3) {
                        V9CpReportAnimalActivity.this.ajaxLoadList();
                    } else {
                        Toast.makeText(getAppContext(V9CpReportAnimalActivity.this), V9CpReportAnimalActivity.this.getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                    }
                    setAjaxRetryCount(V9CpReportAnimalActivity.this, getAjaxRetryCount(V9CpReportAnimalActivity.this) + 1);
                    e.printStackTrace();
                    return;
                }
            }
        };
    }



    /**
     * 将view转为bitmap对象
     *
     * @param view
     * @return
     */
    public Bitmap convertViewToBitmap(View view){
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        // 释放资源
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_cp_report_animal);
        StatusBarHelper.setStatusBar(this, true);
        LocaleUtils.applySavedLanguage(this);
        context = this;

        year = getIntent().getIntExtra("year", 0);
        month = getIntent().getIntExtra("month", 0);
        day = getIntent().getIntExtra("day", 0);
        isLunar = getIntent().getBooleanExtra("is_lunar", false);
        isSaveMode = getIntent().getBooleanExtra("is_save", true);
        name = getIntent().getStringExtra("name");
        addressBookId = getIntent().getStringExtra("addressbook_id");
        // Null, empty and whitespace-only names all become an empty string.
        if (!StringUtils.isNotBlank(name)) {
            name = "";
        }

        initViews();
        setupListeners();
        fetchJson();
        ajaxLoadList();
    }

    /**
     * Wires the back button, the share button and the more-knowledge link; the back decision
     * matches onKeyDown.
     */
    public final void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same decision as onKeyDown. Outside save mode, after a failed load, or with
                // flagI set, the activity closes; otherwise the save prompt opens.
                if (isSaveMode) {
                    if (loadFailed) {
                        finish();
                        return;
                    }
                    if (AppConfig.flagI) {
                        finish();
                    } else {
                        dialog2(1);
                    }
                } else {
                    finish();
                }
            }
        });

        shareInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Swaps the knowledge list for the QR code and logo, so the captured image carries
                // the referral code instead of the list.
                cpLayout.setVisibility(View.GONE);
                qrcodeImage.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.VISIBLE);
                logoLayout.setVisibility(View.VISIBLE);
                // 等待二维码和logo显示后再截图分享
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The capture happens before the views are restored, which is why the
                        // restore lines come after getBitmap.
                        Bitmap shareBitmap = getBitmap();
                        cpLayout.setVisibility(View.VISIBLE);
                        qrcodeImage.setVisibility(View.GONE);
                        logoImage.setVisibility(View.GONE);
                        logoLayout.setVisibility(View.GONE);

                        // The saved file's path, as returned by MediaSaver, is the only thing
                        // handed to the share-image screen.
                        MediaSaver mediaSaver = new MediaSaver(getAppContext(V9CpReportAnimalActivity.this));
                        String filePath = mediaSaver.saveBitmap(shareBitmap, "animal"+"_" + System.currentTimeMillis());

                        Intent intent = new Intent(getAppContext(V9CpReportAnimalActivity.this), ShareCommonImgActivity.class);
                        intent.putExtra("type", "cp_animal");
                        intent.putExtra("filePath", filePath);
                        startActivity(intent);
                    }
                }, 500);
            }
        });

        cpMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the knowledge index screen; this screen stays on the back stack.
                Intent intent = new Intent(getAppContext(V9CpReportAnimalActivity.this), V9CpIndexActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Colours two half-open ranges, [bg, s) and [s2, e2), in the same highlight colour. All
     * indices must lie within content, or setSpan throws IndexOutOfBoundsException.
     */
    public final void highlightTwoRanges(TextView text, int bg, int s, int s2, int e2, String content) {
        SpannableString spanText = new SpannableString(content);
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#7099FF")), bg, s, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#7099FF")), s2, e2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(spanText);
    }


    /**
     * Flag 2 gives the range a different colour and bold style; any other flag gives only the
     * standard highlight colour. Example: content "abcdef" with bg 1 and s 3 colours "bc".
     */
    public final void highlightRange(TextView textView, int bg, int s, String content, int flag) {
        SpannableString spanString = new SpannableString(content);
        // 设置字体颜色
        if(flag == 2) {
            spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#CE7D28")), bg, s, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), bg, s, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spanString);
            return;
        }
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#7099FF")), bg, s, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanString);
    }

    /**
     * The dialog cannot be cancelled; its only button opens the system application settings so the
     * user can grant the permission there.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder builder =new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permisson_request));
        builder.setMessage(getString(R.string.permisson_intro));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent("android.settings.APPLICATION_SETTINGS");
                startActivity(intent);
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == permissionRequestCode)
        {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                shareReport();
                return;
            }
            showPermissionDialog();

            Toast.makeText(this, "权限申请已被拒绝", Toast.LENGTH_SHORT).show();
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Turns radar axis positions into ability names by truncating the value to an index; 2.0 gives
     * labels[2], and anything below 0 or at or beyond the list size gives an empty label.
     */
    public class AbilityAxisLabelFormatter implements com.github.mikephil.charting.formatter.IAxisValueFormatter {

        public List<String> labels;

        public AbilityAxisLabelFormatter(List<String> labels) {
            this.labels = labels;
        }

        @Override
        public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
            int index = (int) value;
            if(index >= 0 && index < labels.size()) {
                return labels.get(index);
            }
            return "";
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(isSaveMode) {
                if(loadFailed) {
                    finish();
                    return false;
                }
                if (AppConfig.flagI) {
                    finish();
                } else {
                    dialog2(1);
                }
            }else {
                finish();
            }


        }
        return false;
    }

    /**
     * Shared by dialog2 and editName; click listeners dismiss whichever dialog was assigned last.
     */
    public AlertDialog dialog;
    public android.view.View dialogView;

    /**
     * Maps the code onto three colour themes: 1, 4 and 7 give 0; 2, 5 and 8 give 1; 3, 6 and 9
     * give 2. For positive codes the result is always between 0 and 2.
     */
    public int getBgIndex(int code) {
        int tempLifeNumber = code % 3;
        if (tempLifeNumber == 0) {
            tempLifeNumber = 2;
        } else {
            tempLifeNumber--;
        }
        return tempLifeNumber;
    }

    /**
     * Builds the save prompt. The view held in later shows the save-now text and opens the
     * address-book form; the one held in save shows save-later, closes the prompt and, when flag
     * is 1, closes the activity.
     */
    public void dialog2(final int flag) {

        dialogView = LayoutInflater.from(this).inflate(R.layout.count_vip_delete_dialog, null);
        TextView later = dialogView.findViewById(R.id.delete);
        TextView save = dialogView.findViewById(R.id.cancel);
        TextView title1 = dialogView.findViewById(R.id.title1);
        TextView title2 = dialogView.findViewById(R.id.title2);
        TextView title3 = dialogView.findViewById(R.id.title3);

        later.setText(getResources().getString(R.string.save_now));
        later.setTextColor(getResources().getColor(R.color.blue));

        save.setText(getResources().getString(R.string.save_later));
        save.setTextColor(getResources().getColor(R.color.colorTextG4));

        title1.setText(getResources().getString(R.string.save_countReport_toAddressbook));
        title2.setVisibility(View.GONE);
        title3.setVisibility(View.GONE);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (flag == 1) {
                    finish();
                }
            }
        });

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();


                toAddressBook();
            }
        });
        // The custom view is set after show, so the dialog's own content, installed when it is
        // first shown, does not replace it.
        dialog = new AlertDialog.Builder(this, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Divides with BigDecimal, rounding half up to scale decimal places; div(2, 3, 2) gives 0.67.
     * A zero divisor throws ArithmeticException, and a negative scale is rejected before any
     * division.
     */
    public double div(int v1, int v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(String.valueOf(v1));
        BigDecimal b2 = new BigDecimal(String.valueOf(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Assigned only in editName and read by saveChildProfile.
     */
    public EditText nameEdit;
    public TextView nameTextView;
    public AlertDialog promptDialog;
    public RelativeLayout bannerLayout;
    public TextView titleText;
    public TextView subtitleText;
    public ImageView arrowImage;
    public ImageView headerImage;
    public ImageView iconImage;
    public ImageView titleImage;
    public LinearLayout cpLayout;
    public ImageView qrcodeImage;
    public ImageView logoImage;
    public RelativeLayout logoLayout;
    public LinearLayout cardLayout;
    public TextView infoText;
    public View contentView;
    /**
     * Set by saveBitmapToGallery to the file path resolved from the media store.
     */
    public File savedFile;
    public ProgressBar progressBar;
    public ImageView cardImage;
    public String addressBookId;
    public LinearLayout rootLayout;

    /**
     * Records an analytics event and opens the address-book form prefilled with this date and
     * name. LunarDate receives month - 1, while AddressBook keeps the month as received. The lunar
     * birthday string is filled only when isLunar is set.
     */
    public void toAddressBook() {
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "home");
        Countly.sharedInstance()
                .events()
                .recordEvent("PERSONALREPORT_SAVE", segmentation, 1);

        LunarDate lunarDate = new LunarDate(year, month - 1, day);
        AddressBook ab = new AddressBook();
        ab.name = name;
        ab.isLunar = isLunar;
        ab.year = year;
        ab.month = month;
        ab.day = day;
        ab.birthday = DateUtils.formatDate(lunarDate.getTime());
        if (isLunar) {
            ab.lunarbirthday = lunarDate.toLunarString();
        }
        Intent intent = new Intent(this, V9AddressBookAddActivity.class);
        // A second Intent carries the extras; putExtras(Intent) copies all of them into the one
        // that is started.
        Intent bundle = new Intent();
        bundle.putExtra("from", "suanyixia");
        bundle.putExtra("from_count_dialog", "true");
        bundle.putExtra("addressBook", ab);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Looks up the file path column for a media URI. A null cursor, a missing column or an empty
     * result all end in an exception and return null. The cursor is closed in every case.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Bitmap getBitmap() {
        return getScrollViewBitmap(scrollView);
    }

    /**
     * The height comes from the first child only, so the bitmap covers the whole scroll content
     * rather than just the visible area. A child height of 0 makes createBitmap throw.
     */
    public Bitmap getScrollViewBitmap(ScrollView scrollView) {
        int h = 0;
        Bitmap bitmap = null;
        // 获取ScrollView内容实际高度
        for (int i = 0; i < 1; i++) {
            h += scrollView.getChildAt(i).getHeight();
        }

        // 创建对应大小的bitmap
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * Shows a dialog, then inflates a second copy of the same layout and makes it the window
     * content; all listeners are wired on that second copy, which is the one the user sees.
     */
    public void editName() {
        dialog = new AlertDialog.Builder(this, R.style.home_dialog).create();
        dialog.setView(LayoutInflater.from(this).inflate(R.layout.count_vip_edit_dialog, null));
        dialog.show();

        dialogView = LayoutInflater.from(this).inflate(R.layout.count_vip_edit_dialog, null);
        // nameTextView is looked up before the watcher is attached, because afterTextChanged
        // touches it as soon as setText(name) runs.
        nameTextView = dialogView.findViewById(R.id.name_tv);
        TextView save = dialogView.findViewById(R.id.save);
        ImageView cancel = dialogView.findViewById(R.id.finish);

        nameEdit = dialogView.findViewById(R.id.name_edit);
        // Attached before setText(name), so the initial name also passes through the length check
        // and the hint-visibility logic.
        nameEdit.addTextChangedListener(watcher);
        nameEdit.setText(name);
        save.setText(getString(R.string.save));
        RelativeLayout rl = dialogView.findViewById(R.id.relativeLayout);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A name that is empty after trimming only shows a toast; any other name closes the dialog
        // and posts the profile.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(getAppContext(V9CpReportAnimalActivity.this), "请输入正确的名字", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    dialog.dismiss();
                    saveChildProfile();
                    return;
                }
            }
        });

        Window window = dialog.getWindow();
        window.setContentView(dialogView);
    }

    /**
     * Rejects multi-character insertions, such as pastes, that contain invalid characters, and
     * caps the name at 18 characters. suppressChange keeps the watcher from reacting to its own
     * restoring setText.
     */
    public TextWatcher watcher = new TextWatcher() {

        public int editStart;
        public int editEnd;
        public boolean suppressChange;
        public String beforeChange;
        public int editLength;

        @Override
        public void beforeTextChanged(final CharSequence theText, final int start, final int count, final int before) {
            // Snapshots the text and selection end before each user edit, so an invalid paste can
            // be rolled back.
            if (!suppressChange) {
                editLength = nameEdit.getSelectionEnd();
                beforeChange = theText.toString();
            }
         }

        @Override
        public void onTextChanged(final CharSequence theText, final int start, final int before, final int count) {
            if (!suppressChange) {
            // 一次输入两个及以上字符且含非法字符时，恢复为修改前的文本
            if (count >= 2) {
                    // Only insertions of two or more characters are checked; single typed
                    // characters are never scanned here.
                    if (containsInvalidChar(theText.toString())) {
                        suppressChange = true;
                        Toast.makeText(getAppContext(V9CpReportAnimalActivity.this), getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        nameEdit.setText(beforeChange);
                        Editable editable1 = nameEdit.getText();
                        if(Objects.nonNull(editable1)){
                            Selection.setSelection(editable1, editable1.length());
                        }
                    }
                }
            } else {
                // The restoring setText re-enters the watcher; this branch absorbs that change and
                // clears the flag for the next edit.
                suppressChange = false;
            }
        }


        public boolean containsInvalidChar(String cs) {
            final int len = cs.length();
            for (int i = 0; i < len; i++) {
                if (!isValidChar(cs.charAt(i))) return true;
            }
            return false;
        }

        /**
         * 判断字符是否合法
         */
        public final boolean isValidChar(char c) {
            int charCode = (int) c;
            return (
                    (charCode == 0x0) ||
                            (charCode == 0x9) ||
                            (charCode == 0xA) ||
                            (charCode == 0xD) ||
                            ((charCode >= 0x20) && (charCode <= 0xD7FF)) ||
                            ((charCode >= 0xE000) && (charCode <= 0xFFFD)) ||
                            ((charCode >= 0x10000) && (charCode <= 0x10FFFF))
            );
        }

        @Override
        public void afterTextChanged(final Editable editable) {
                // Saves the selection so the character just before the caret can be removed when
                // the limit is exceeded.
                editStart = nameEdit.getSelectionStart();
                editEnd = nameEdit.getSelectionEnd();

                // Above 18 characters, it deletes from one position before the selection start
                // through the selection end, writes the text back and puts the caret at the old
                // selection start. Otherwise the hint is shown only while the field is empty.
                if (editable.length() > 18) {
                    Toast.makeText(getAppContext(V9CpReportAnimalActivity.this), getString(R.string.tag_edit_size), Toast.LENGTH_SHORT).show();
                    editable.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    nameEdit.setText(editable);
                    nameEdit.setSelection(tempSelection);
                } else {
                    if (editable.length() == 0) {
                        nameTextView.setVisibility(View.VISIBLE);
                    } else
                        nameTextView.setVisibility(View.INVISIBLE);
                }
        }
    };

    /**
     * Retry counter for ajaxLoadList only; it starts at 0 and is raised by both failure paths.
     */
    public int ajaxRetryCount = 0;

    /**
     * Requests the report for this user, date and name, with the name encoded as UTF-8. The scroll
     * view and the share button become visible only when the code is 0. Any network error,
     * non-zero code, parse failure or exception while binding sets loadFailed.
     */
    public void fetchJson() {
        String url;
        try {
            String apiEntry = "https://api.reportapp.example/apiv3/app/a2i/cp/report/report_animal/" + CrashApplication.getInstance().getUid() + "/" + year + "/" + month + "/" + day
                    + "?name=" + URLEncoder.encode(name, "utf-8");
            url = UrlBuilder.appendAppParams(apiEntry);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }
        Log.i("url", url);
        AuthRequest authRequest = new AuthRequest(context, Request.Method.GET, url, "child_report", false) {
            @Override
            public void onError(VolleyError error) {
                // On a network error only the progress bar is hidden; the report views stay
                // invisible.
                error.printStackTrace();
                loadFailed = true;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                progressBar.setVisibility(View.GONE);

                try {
                    JSONObject root = new JSONObject(result);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    if (root.getInt("code") == 0) {
                        scrollView.setVisibility(View.VISIBLE);
                        shareInfoView.setVisibility(View.VISIBLE);
                        JSONObject data = root.getJSONObject("data");
                        report = mapper.readValue(data.toString(), ReportAnimal.class);

                        bindReportData();
                    } else {
                        loadFailed = true;
                        Toast.makeText(getAppContext(V9CpReportAnimalActivity.this), root.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFailed = true;
                    return;
                }
            }
        };
    }

    /**
     * Disables the legend, the description and touch, labels the axes with the ability names, and
     * fixes the value axis from 0 to 20 so every score is drawn against the same maximum. It then
     * hands off to setChartData2.
     */
    public final void setupRadarChart() {
        com.github.mikephil.charting.components.Legend l = radarChart.getLegend();
        l.setPosition(com.github.mikephil.charting.components.Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setXEntrySpace(0f);
        l.setEnabled(false);

        radarChart.getDescription().setEnabled(false);

        radarChart.setTouchEnabled(false);


        List<String> abilities = new ArrayList<>();
        for (String s : report.getHf().getAbilityName()) {
            abilities.add(s);
        }
        l.setTextColor(android.graphics.Color.parseColor("#000000"));

        final com.github.mikephil.charting.components.XAxis xAxis = radarChart.getXAxis();
        xAxis.setValueFormatter(new AbilityAxisLabelFormatter(abilities));
        xAxis.setGridColor(android.graphics.Color.parseColor(colorHexes[getBgIndex(report.getCode())]));
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(0f);
        radarChart.setWebLineWidth(0f);
        xAxis.setTextSize(12f);
        xAxis.setTextColor(android.graphics.Color.parseColor("#000000"));


        com.github.mikephil.charting.components.YAxis yAxis = radarChart.getYAxis();
        yAxis.setGridColor(android.graphics.Color.parseColor(colorHexes[getBgIndex(report.getCode())]));
        // Forcing six labels over 0 to 20 gives steps of 4, although the labels themselves are
        // hidden further down.
        yAxis.setLabelCount(6, true);
        yAxis.setAxisMaximum(20f);
        yAxis.setAxisMinimum(0f);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        yAxis.setTextSize(15f);
        yAxis.setStartAtZero(true);
        yAxis.setDrawLabels(false);

        setChartData2();
    }

    /**
     * Pairs each ability name with the score at the same index, so the score list must be at least
     * as long as the name list. The single data set is outlined and filled in the accent colour,
     * with value labels hidden.
     */
    public void setChartData2() {

        ArrayList<RadarEntry> dataVals = new ArrayList<>();
        int count = 0;

        for (String abilityName: report.getHf().getAbilityName()) {
            RadarEntry entry = new RadarEntry(report.getHf().getAbilityScore().get(count), abilityName);
            count++;
            dataVals.add(entry);
        }

        RadarDataSet set1 = new RadarDataSet(dataVals, "Set 1");
        set1.setColor(android.graphics.Color.parseColor(colorHexes[getBgIndex(report.getCode())]));
        set1.setDrawFilled(true);
        set1.setLineWidth(1.0f);
        set1.setFillColor(android.graphics.Color.parseColor(colorHexes[getBgIndex(report.getCode())]));
        set1.setDrawFilled(true);

        ArrayList<IRadarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        ChartData<IRadarDataSet> data = new RadarData(dataSets);
        data.setValueTextSize(8f);
        data.setDrawValues(false);

        radarChart.setData(data);
        radarChart.setTouchEnabled(false);
        // invalidate redraws the chart with the new data.
        radarChart.invalidate();
    }

    /**
     * Fixes the width at 10 dp and sets the height to length × 20 dp, so length 7 gives 140 dp.
     * The view's layout params must be RelativeLayout params, or the cast throws.
     */
    public void setDiagramView(View view, int length) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                .getLayoutParams();
        layoutParams.width = dip2px(context, 10); // 宽度
        layoutParams.height = dip2px(context, length * 20); // 高度
        view.setLayoutParams(layoutParams);
    }





    /**
     * Static accessors and delegates that take the activity as an argument; the request callbacks
     * above use getAjaxRetryCount, setAjaxRetryCount, loadCpList and getAppContext.
     */
    public static int getAjaxRetryCount(V9CpReportAnimalActivity v9CpReportActivity) {
        return v9CpReportActivity.ajaxRetryCount;
    }

    public static void setAjaxRetryCount(V9CpReportAnimalActivity v9CpReportActivity, int i) {
        v9CpReportActivity.ajaxRetryCount = i;
    }

    public static void setLoadFailed(V9CpReportAnimalActivity v9CpReportActivity, boolean b) {
        v9CpReportActivity.loadFailed = b;
    }

    public static boolean isLoadFailed(V9CpReportAnimalActivity v9CpReportActivity) {
        return v9CpReportActivity.loadFailed;
    }

    public static void setReport(V9CpReportAnimalActivity v9CpReportActivity, ReportAnimal report) {
        v9CpReportActivity.report = report;
    }

    public static boolean isSaveMode(V9CpReportAnimalActivity v9CpReportActivity) {
        return v9CpReportActivity.isSaveMode;
    }

    public static void loadCpList(V9CpReportAnimalActivity v9CpReportActivity, JSONArray cpArray) {
        v9CpReportActivity.updateCpList(cpArray);
    }


    public static AlertDialog getDialog(V9CpReportAnimalActivity v9CpReportActivity) {
        return v9CpReportActivity.dialog;
    }

    public static ImageView getLogoImage(V9CpReportAnimalActivity v9CpReportActivity) {
        return v9CpReportActivity.logoImage;
    }

    public static RelativeLayout getLogoLayout(V9CpReportAnimalActivity v9CpReportActivity) {
        return v9CpReportActivity.logoLayout;
    }

    public static LinearLayout getCpLayout(V9CpReportAnimalActivity v9CpReportActivity) {
        return v9CpReportActivity.cpLayout;
    }

    public static ImageView getQrcodeImage(V9CpReportAnimalActivity v9CpReportActivity) {
        return v9CpReportActivity.qrcodeImage;
    }

    public static void bindReportData(V9CpReportAnimalActivity v9CpReportActivity) {
        v9CpReportActivity.bindReportData();
    }

    public static void saveChildProfile(V9CpReportAnimalActivity v9CpReportActivity) {
        v9CpReportActivity.saveChildProfile();
    }

    public static EditText getNameEdit(V9CpReportAnimalActivity v9CpReportActivity) {
        return v9CpReportActivity.nameEdit;
    }

    public static TextView getNameTextView(V9CpReportAnimalActivity v9CpReportActivity) {
        return v9CpReportActivity.nameTextView;
    }

    public static ImageView getShareInfoView(V9CpReportAnimalActivity v9CpReportActivity) {
        return v9CpReportActivity.shareInfoView;
    }

    public static ProgressBar getProgressBar(V9CpReportAnimalActivity v9CpReportActivity) {
        return v9CpReportActivity.progressBar;
    }

    public static ScrollView getScrollView(V9CpReportAnimalActivity v9CpReportActivity) {
        return v9CpReportActivity.scrollView;
    }

    /**
     * Returns the context field, which onCreate sets to the activity itself, so toasts shown
     * through it use the activity as their context.
     */
    public static Context getAppContext(V9CpReportAnimalActivity v9CpReportActivity) {
        return v9CpReportActivity.context;
    }

}
