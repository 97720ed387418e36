/*
 * Shows a preview of a two-person workplace report built from two birthdays and names passed in
 * the launching intent. onCreate reads those extras and registers a refresh receiver, then
 * initViews builds the screen. initViews fills two 24-cell diagrams from BirthNumerology, places
 * the cells by scaled design coordinates, and starts getServerUser, whose response fills the rate
 * texts and photos through applyServerData. If the user is not a paid member, checkIsTrialPeriod
 * may lead to a trial button; that button creates a trial order and opens the report activity
 * chosen by productType. A floating pop menu animates open and closed, and its items lead to
 * saving, sharing or the guide list. The buy texts open PayReportActivity, and a refresh broadcast
 * replaces this screen with V9AssociateJobActivity.
 */
package net.syrivik.mima96.activity.cp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.HologramUrls;
import app.util.LocaleUtils;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.enums.ModuleType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PayReportActivity;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.zx.V9ZxGuideListActivity;
import net.syrivik.mima96.ui.CircleImageView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.DateUtils;

import com.android.volley.Request;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

public class V9AssociateJobSimpleActivity extends Activity implements View.OnClickListener {

    /**
     * Twenty-fourth cell of the first person's diagram. It is bound to cf_x, filled from index 23
     * of the first BirthNumerology values, and placed by layoutDiagramViews at design point (139,
     * 127).
     */
    public TextView cfItemX2;

    public ImageView closePopImage;

    public TextView yearSection1Text;

    public TextView hfItemA;

    public ImageView savePopImage;

    public TextView hfItemB;

    /**
     * State of the floating pop menu, flipped on each close_pop_iv click. While false the menu is
     * collapsed and the next click expands it; while true the next click collapses it.
     */
    public boolean popExpanded;

    public TextView hfItemC;

    /**
     * Second person's birthday from the "two" extra. initViews parses it with the yyyy-MM-dd
     * pattern, and it also goes into the report URL path, the save and trial parameters, and every
     * forwarding intent.
     */
    public String birthday2;

    public TextView hfItemD;

    /**
     * Set to true only when the result for grantRequestCode grants its first permission. A denial
     * opens the settings prompt instead.
     */
    public boolean permissionGranted;

    public TextView hfItemE;

    public TextView hfItemF;

    /**
     * Created lazily by showDialg and then reused. The trial callbacks reach it through
     * getProgressDialog, which returns null until showDialg has run once.
     */
    public ProgressDialog progressDialog;

    /**
     * Save bar at the bottom of the screen. onCreate shows it only when isSave is true,
     * bindClickListeners hides it again when the screen was opened from "list", and clicking it
     * calls saveReport.
     */
    public RelativeLayout commitLayout;

    public TextView hfItemG;

    /**
     * Trial entry button. getTrialReportRight shows it for response code 0 and hides it for other
     * codes, and a successful trial order hides it again.
     */
    public Button trialButton;

    public TextView appTitleText;

    public TextView hfItemH;

    /**
     * Application singleton captured when the activity is constructed. Its uid is the path segment
     * that getServerUser puts into the report URL.
     */
    public final CrashApplication app = CrashApplication.getInstance();

    /**
     * The "hf" object from the report response data. It stays null until a fetch succeeds, and
     * applyServerData reads its relationship.photo for the first avatar.
     */
    public JSONObject relationJson = null;

    /**
     * The "hf2" object from the report response data. applyServerData reads its relationship.photo
     * for the second avatar.
     */
    public JSONObject relation2Json = null;

    /**
     * Nine fixed colours are appended on each successful report fetch. The list is never cleared,
     * so a second successful fetch would hold eighteen entries.
     */
    public ArrayList<Integer> color_list = new ArrayList<>();

    /**
     * Index 0 holds an empty string so that index n points at image n.png for n from 1 to 8.
     * applyServerData appends the entries on every call.
     */
    public List<String> mMoodDegreeImgs = new ArrayList<>();

    /**
     * Shows the first birthday string exactly as received, above the first diagram.
     */
    public TextView yearSectionText;
    /**
     * The cells cfItemA through cfItemW of the first diagram are filled in array order from the
     * first person's BirthNumerology values.
     */
    public TextView cfItemA;
    public TextView cfItemB;
    public TextView cfItemC;
    public TextView cfItemD;
    public TextView cfItemE;
    public TextView cfItemF;
    public TextView cfItemG;
    public TextView cfItemH;
    public TextView cfItemI;
    public TextView cfItemJ;
    public TextView cfItemK;
    public TextView cfItemL;
    public TextView cfItemM;
    public TextView cfItemN;
    public TextView cfItemO;
    public TextView cfItemP;
    public TextView cfItemQ;
    public TextView cfItemR;
    public TextView cfItemS;
    public TextView cfItemT;
    public TextView cfItemU;
    public TextView cfItemV;
    public TextView cfItemW;
    /**
     * The second diagram's cells hfItemI2 through hfItemX2 sit at the same design coordinates as
     * the matching cf cells, and are filled from the second birthday.
     */
    public TextView hfItemI2;
    public TextView hfItemJ2;
    public TextView hfItemK2;
    public TextView hfItemL2;
    public TextView hfItemM2;
    public TextView hfItemN2;
    public TextView hfItemO2;
    public TextView hfItemP2;
    public TextView hfItemQ2;
    public TextView hfItemR2;
    public TextView hfItemS2;
    public TextView hfItemT2;
    public TextView hfItemU2;
    public TextView hfItemV2;
    public TextView hfItemW2;
    public TextView hfItemX2;
    public LinearLayout individualityLayout;
    public LinearLayout friendInteractivityLayout;
    public LinearLayout studyConsumeLayout;
    /**
     * Loading indicator. initViews makes it visible, and only a successful report fetch hides it;
     * when offline, getServerUser returns early and leaves it showing.
     */
    public LinearLayout loadingLayout;
    /**
     * Report body. onResume makes it visible only when isVip is true; otherwise it keeps the
     * visibility given in the layout.
     */
    public LinearLayout contentLayout;
    /**
     * Screen width in pixels, set by getAndroiodScreenProperty before the member boxes are sized.
     * The local variable of the same name in onCreate does not write this field.
     */
    public int screenWidth;
    /**
     * The four member boxes are sized to screenWidth, with heights of 0.9, 0.94, 0.94 and 0.66
     * times that width. Each box's buy text opens the pay flow.
     */
    public RelativeLayout memberBoxLayout;
    public ImageView memberImage;
    public TextView buyReportText;
    public RelativeLayout memberBox2Layout;
    public ImageView memberImage2;
    public TextView buyReport2Text;
    public RelativeLayout memberBox3Layout;
    public ImageView memberImage3;
    public TextView buyReport3Text;
    public RelativeLayout memberBox4Layout;
    public ImageView memberImage4;
    public TextView buyReport4Text;
    /**
     * Share item of the pop menu. Its measured height is the step size for the pop animation
     * offsets.
     */
    public ImageView sharePopImage;
    public ImageView decodePopImage;
    public ImageView downPopImage;
    /**
     * Save-confirm dialog created in dialog(). A new dialog replaces the old one on each call.
     */
    public AlertDialog alertDialog;
    /**
     * Filled with the hecaiRate percentage by applyServerData; rightStarText gets winRate in the
     * same way.
     */
    public TextView leftStarText;
    public TextView rightStarText;
    public TextView decodeText;
    /**
     * Avatars loaded by ImageLoader from the hf and hf2 relationship photos, using imageOptions.
     */
    public CircleImageView photo1Image;
    public CircleImageView photo2Image;
    /**
     * The activity itself, used as the context for requests, toasts, dialogs and intents.
     */
    public Context context = this;

    /**
     * 标签
     */
    public String tag = this.getClass().getSimpleName();

    /**
     * Decode entry. A click on it, or on decodeText, opens V9ZxGuideListActivity, and onResume
     * shows it when isVip is true.
     */
    public RelativeLayout decodeLayout;

    public DisplayMetrics dm;
    public ImageButton backButton;
    /**
     * Watermark overlay, made visible only after a successful report fetch.
     */
    public RelativeLayout watermarkLayout;
    /**
     * First person's name. It is shown under the first diagram, URL-encoded into the report query,
     * and sent in the save, trial and pay requests.
     */
    public String name1;
    public String name2;

    /**
     * First birthday from the "one" extra. initViews parses it as yyyy-MM-dd in GMT+08:00; if
     * parsing fails, birthDate stays null.
     */
    public String birthday;

    public Date birthDate = null;

    public Date birthDate2 = null;

    /**
     * Empty unless the launching intent supplies an order. A non-empty value turns off isSave in
     * onCreate and makes the buy flow send "from" as "order".
     */
    public String orderId = "";

    /**
     * Product code string. The values "6" to "9" choose the trial productLabel and the target
     * activity in toCpReport. The buy flow parses it as an int, so it must be numeric there.
     */
    public String productType;

    /**
     * Items animated by the pop menu, in order: decode, then save only when isSave is true, then
     * share. The list index sets each item's offset and duration.
     */
    public List<ImageView> popImages = new ArrayList<>();

    /**
     * Request codes told apart in onRequestPermissionsResult. Code 1 leads to sharing on grant,
     * and code 2 sets permissionGranted.
     */
    public int shareRequestCode = 1;

    public int grantRequestCode = 2;

    /**
     * Address book ids become "" when the extra is missing. saveReport sends each one only when it
     * is not blank.
     */
    public String addressbookId;
    public String addressbookId2Value;

    /**
     * On either refresh action, marks the screen as vip and clears isSave, then opens
     * V9AssociateJobActivity with the same people and type "8", and finishes this screen.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("report_list2_refresh") || intent.getAction().equals("report_refresh")) {

                setVip(V9AssociateJobSimpleActivity.this, true);
                // isSave is cleared before the intent is built, so the "isSave" extra it forwards
                // is false.
                setIsSave(V9AssociateJobSimpleActivity.this, false);
                Intent fullReportIntent;

                fullReportIntent = new Intent(V9AssociateJobSimpleActivity.this.context, V9AssociateJobActivity.class);
                fullReportIntent.putExtra("vip", true);
                fullReportIntent.putExtra("one", V9AssociateJobSimpleActivity.this.birthday);
                fullReportIntent.putExtra("two", V9AssociateJobSimpleActivity.this.birthday2);
                fullReportIntent.putExtra("addressbookId1", V9AssociateJobSimpleActivity.this.addressbookId);
                fullReportIntent.putExtra("addressbookId2",V9AssociateJobSimpleActivity.this.addressbookId2Value);
                fullReportIntent.putExtra("type", "8");
                fullReportIntent.putExtra("isSave", V9AssociateJobSimpleActivity.this.isSave);
                fullReportIntent.putExtra("orderId", V9AssociateJobSimpleActivity.this.orderId);
                fullReportIntent.putExtra("name1", V9AssociateJobSimpleActivity.this.name1);
                fullReportIntent.putExtra("name2", V9AssociateJobSimpleActivity.this.name2);
                V9AssociateJobSimpleActivity.this.startActivity(fullReportIntent);
                V9AssociateJobSimpleActivity.this.finish();
            }
        }
    };
    /**
     * Design size of the diagram background in the same units as the coordinates in
     * layoutDiagramViews. setDiagramView overwrites both values on every call, based on
     * backgroundWidth.
     */
    public int designWidth = 471;
    public int designHeight = 445;

    /**
     * When true, the save bar and the save pop item are present, and back goes through the
     * save-confirm dialog instead of closing at once.
     */
    public boolean isSave;
    public boolean isVip = false;

    /**
     * Converts dp to pixels and rounds to the nearest pixel for positive input. For example, 10 dp
     * at density 2.75 gives 27.5 + 0.5 = 28.0, which is cast to 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public String fromSource;

    public Long birthTimestamp;
    public Long birthTimestamp2;
    /**
     * Width of quan_associate after loadScaledBitmap, so close to the screen width.
     * backgroundHeight is the scaled height of the report drawable. setDiagramView scales
     * coordinates by both.
     */
    public int backgroundWidth;
    public int backgroundHeight;
    /**
     * Shows the loading drawable while fetching, shows the placeholder for an empty URI or a
     * failure, and caches in memory and on disc.
     */
    public DisplayImageOptions imageOptions;
    public String title;
    /**
     * Base path from HologramUrls, used as the prefix of the mooddegree image paths in
     * applyServerData.
     */
    public String cacheDir;
    public View dialogView;

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == shareRequestCode) {
            // 检查权限请求结果
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 所有权限请求已被授予
                shareReport();
            } else {
                // 权限请求被拒绝
                showPermissionDialog();
                Toast.makeText(this, "权限申请已被拒绝", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == grantRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            } else {
                showPermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The prompt cannot be cancelled and has only a positive button. That button opens the system
     * application settings screen, where the user can grant the permission by hand.
     */
    public void showPermissionDialog() {
        // 权限请求失败后，提示用户获取权限
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permisson_request));
        builder.setMessage(getString(R.string.permisson_intro));
        builder.setCancelable(false);
        builder.setPositiveButton((getString(R.string.ok)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //  弹出设置权限窗口
                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                V9AssociateJobSimpleActivity.this.startActivity(intent);
            }
        });
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v9_cp_relation_4_job_simple);

        StatusBarHelper.setStatusBar(V9AssociateJobSimpleActivity.this, true);

        LocaleUtils.applySavedLanguage(this);

        this.cacheDir = HologramUrls.getHologramUrl(this);

        // image display options: loading and placeholder drawables, caching enabled
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras every field keeps its default, so birthday and the names stay null.
        if (extras != null) {
            birthday = extras.getString("one");
            birthday2 = intent.getExtras().getString("two");

            birthTimestamp = DateUtils.parseToEpochMillis(birthday);
            birthTimestamp2 =  DateUtils.parseToEpochMillis(birthday2);
            addressbookId = extras.getString("addressbookId1");
            // Missing ids become empty strings, so later null checks are not needed and saveReport
            // can test them with isNotBlank.
            if(addressbookId == null){
                addressbookId = "";
            }
            addressbookId2Value = extras.getString("addressbookId2");
            if(addressbookId2Value == null){
                addressbookId2Value = "";
            }
            productType = extras.getString("type");
            title = extras.getString("title");
            fromSource = extras.getString("from");
            isSave = extras.getBoolean("isSave");
            name1 = extras.getString("name1");
            name2 = extras.getString("name2");

            orderId = extras.getString("orderId");
            if(orderId == null){
                orderId = "";
            }
            isVip = extras.getBoolean("vip");
            // A non-empty orderId overrides the isSave extra, which turns off the save bar, the
            // save pop item and the back-key prompt.
            if (!"".equals(orderId)) {
                isSave = false;
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("report_list2_refresh");
        filter.addAction("report_refresh");

        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions. onDestroy
        // unregisters the receiver, which balances this single registration.
        this.registerReceiver(refreshReceiver, filter, RECEIVER_NOT_EXPORTED);
        // commitLayout is assigned inside initViews, so its visibility can only be set after this
        // call.
        initViews();
        if (isSave) {
            commitLayout.setVisibility(View.VISIBLE);
        } else {
            commitLayout.setVisibility(View.GONE);
        }

        // dm holds the resource display metrics; the widths used for layout come from
        // getAndroiodScreenProperty instead.
        dm = getResources().getDisplayMetrics();

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Runs after initViews because it binds backButton and commitLayout. It may hide the save
        // bar again when fromSource is "list".
        this.bindClickListeners();

        // Paid members skip the trial flow, so for them the trial button keeps its layout default.
        if (!CrashApplication.isPaidMember()) {
            checkIsTrialPeriod();
        }

    }

    /**
     * GETs the trial-period flag for the current uid, and code 0 moves on to getTrialReportRight.
     * Network errors are only logged, and any parse failure is swallowed, so the button stays as
     * the layout left it.
     */
    public void checkIsTrialPeriod() {
        String url = "https://api.report-service.example/apiv3/app/em/newUser/trial/v9/isTrialPeriod?userId=" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);

        new AuthRequest(context, Request.Method.GET, url, "checkIsTrialPeriod", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if (code == 0) {
                        V9AssociateJobSimpleActivity.this.getTrialReportRight();
                    }
                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * Shows the progress dialog, then asks whether this product's trial is still available.
     * Product codes 6 to 9 map to fixed labels, and any other code sends an empty label. The
     * dialog is dismissed on success, on error and on a parse failure.
     */
    public void getTrialReportRight() {
        showDialg();
        String productLabel = "";
        if ("6".equals(productType)) {
            productLabel = "friend";
        } else if ("7".equals(productType)) {
            productLabel = "qinmi";
        } else if ("8".equals(productType)) {
            productLabel = "workplace";
        } else if ("9".equals(productType)) {
            productLabel = "qinzi";
        }
        String url = UrlBuilder.appendAppParams("https://api.report-service.example/apiv3/app/em/newUser/trial/v9/getTrialReportRight?userId="
                + CrashApplication.getInstance().getUid() + "&productLabel=" + productLabel);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "getTrailReportRight", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                if (getProgressDialog(V9AssociateJobSimpleActivity.this).isShowing()) {
                    getProgressDialog(V9AssociateJobSimpleActivity.this).dismiss();
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 0) {
                        getTrialButton(V9AssociateJobSimpleActivity.this).setVisibility(View.VISIBLE);
                    } else {
                        getTrialButton(V9AssociateJobSimpleActivity.this).setVisibility(View.GONE);
                        "该类型报告已经试用过了".equals(object.getString("message"));
                    }
                    if (getProgressDialog(V9AssociateJobSimpleActivity.this).isShowing()) {
                        getProgressDialog(V9AssociateJobSimpleActivity.this).dismiss();
                    }
                } catch (Exception e) {
                    if (getProgressDialog(V9AssociateJobSimpleActivity.this).isShowing()) {
                        getProgressDialog(V9AssociateJobSimpleActivity.this).dismiss();
                    }
                }
            }
        };
    }

    /**
     * POSTs both people's data to create a trial order. Code 0 hides the trial button and opens
     * the matching report through toCpReport; any other code shows the server message. The
     * progress dialog is dismissed on every path.
     */
    public void createTrialReportOrder() {
        showDialg();
        String url = "https://api.report-service.example/apiv3/app/em/newUser/trial/v9/createTrialReportOrder?userId=" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        String productLabel = "";
        if ("6".equals(productType)) {
            productLabel = "friend";
        } else if ("7".equals(productType)) {
            productLabel = "qinmi";
        } else if ("8".equals(productType)) {
            productLabel = "workplace";
        } else if ("9".equals(productType)) {
            productLabel = "qinzi";
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + CrashApplication.getInstance().getUid());
        params.put("birthday", birthday);
        params.put("birthday2", birthday2);
        params.put("productLabel", productLabel);
        params.put("name", name1);
        params.put("name2", name2);
        params.put("source", "Android");

        // Local copies are captured by the callback below and are passed to toCpReport when the
        // order succeeds.
        String firstName = name1;
        String secondName = name2;
        new AuthRequest(context, Request.Method.POST, url, "createTrialReportOrder", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();

                if (getProgressDialog(V9AssociateJobSimpleActivity.this).isShowing()) {
                    getProgressDialog(V9AssociateJobSimpleActivity.this).dismiss();
                }
                ToastUtil.showCenterToast(V9AssociateJobSimpleActivity.this.context,
                        V9AssociateJobSimpleActivity.this.getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if (code == 0) {
                        getTrialButton(V9AssociateJobSimpleActivity.this).setVisibility(View.GONE);
                        V9AssociateJobSimpleActivity.this.toCpReport(firstName, secondName);
                    } else {
                        ToastUtil.showCenterToast(V9AssociateJobSimpleActivity.this.context, object.getString("message"));
                    }

                    if (getProgressDialog(V9AssociateJobSimpleActivity.this).isShowing()) {
                        getProgressDialog(V9AssociateJobSimpleActivity.this).dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    if (getProgressDialog(V9AssociateJobSimpleActivity.this).isShowing()) {
                        getProgressDialog(V9AssociateJobSimpleActivity.this).dismiss();
                    }
                    ToastUtil.showCenterToast(V9AssociateJobSimpleActivity.this.context,
                            V9AssociateJobSimpleActivity.this.getString(R.string.input_submit_failed));
                }
            }
        };
    }


    /**
     * Records a share event, stores the share card and the current user's birth date in
     * SHARE_WEIXI preferences, then opens ShareDialogActivity with the same card. The product id
     * is fixed at 8 here, whatever productType holds.
     */
    public final void shareReport() {
        Map<String, Object> segment = new HashMap<String, Object>();
        segment.put("appVersion", "Android" + CrashApplication.version);
        segment.put("appPlat", "Android");
        segment.put("countlySource", "combine");
        segment.put("type","WorkReport");
        segment.put("paid", "false");
        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SHARE", segment, 1);
        String url = "https://wx.report-service.example/cp/product/8?refid=" + CrashApplication.getInstance().getUid();
        SharedPreferences mSharePreferences = getSharedPreferences("SHARE_WEIXI", Context.MODE_PRIVATE);
        SharedPreferences.Editor mInfoEditor = mSharePreferences.edit();
        mInfoEditor.putInt("userId", CrashApplication.getInstance().getUid());
        mInfoEditor.putBoolean("isShare", true);
        mInfoEditor.putString("name", CrashApplication.getInstance().getCurrentUser().getNickname());
        mInfoEditor.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
        mInfoEditor.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
        mInfoEditor.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
        mInfoEditor.putString("title", "职场升职攻略");
        mInfoEditor.putString("body", "升职加薪，当上总经理，全在这里了！");
        mInfoEditor.putString("url", url);
        // commit writes the preferences synchronously, so they are stored before the share screen
        // is started below.
        mInfoEditor.commit();
        Map<String, String> params = new HashMap<>();
        params.put("product_id", "8");
        params.put("user_id", "" + CrashApplication.getInstance().getUid());
        params.put("birthday", birthday);
        params.put("name", name1);
        params.put("birthday2", birthday2);
        params.put("name2", name2);
        params.put("source", "Android");

        Intent myIntent = new Intent(this, ShareDialogActivity.class);
        myIntent.putExtra("share_img", "https://oss.report-service.example/upload/cp/img/icon_8.png");
        myIntent.putExtra("share_url", url);
        myIntent.putExtra("share_title", "职场升职攻略");
        myIntent.putExtra("share_body", "升职加薪，当上总经理，全在这里了！");
        myIntent.putExtra("record_id", birthday);
        myIntent.putExtra("record_id2", CrashApplication.getInstance().getUid());
        myIntent.putExtra("type", ModuleType.REPORT.getCode());
        // The parameter map becomes one JSON string extra, param_str, which carries both people's
        // data to the share screen.
        JSONObject jsonObject = new JSONObject(params);
        myIntent.putExtra("param_str", jsonObject.toString());

        startActivity(myIntent);
    }

    /**
     * Reuses the count_vip_delete_dialog layout with its first button relabelled as Save and the
     * second and third titles hidden. Cancel closes the screen without saving. Save calls
     * saveReport, which finishes the screen only when the server reports success.
     */
    public void dialog() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_delete_dialog, null);
        TextView delete = dialogView.findViewById(R.id.delete);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        TextView title1 = dialogView.findViewById(R.id.title1);
        TextView title2 = dialogView.findViewById(R.id.title2);
        TextView title3 = dialogView.findViewById(R.id.title3);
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
                V9AssociateJobSimpleActivity.this.finish();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                saveReport();
            }
        });
        // The custom view is set after show, which replaces the default alert content of the
        // window that show created.
        alertDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        alertDialog.show();
        alertDialog.setContentView(dialogView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(refreshReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (isSave) {
                dialog();
            } else {
                finish();
            }
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVip) {
            contentLayout.setVisibility(View.VISIBLE);
            decodeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Fetches the workplace report for the two birthdays. Both birthdays go in the URL path and
     * both names are UTF-8 URL-encoded in the query. With no network the method returns at once
     * and the loading view stays visible; a request error shows the load-failure dialog.
     */
    public void getServerUser() {

        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        String url;
        try {
            url = UrlBuilder.appendAppParams("https://api.report-service.example/apiv3/app/a2i/cp/relation/report_workplace/" + this.app.getUid() + "/" + this.birthday + "/" + this.birthday2 + "?name=" + URLEncoder.encode(name1, "utf-8") + "&name2=" + URLEncoder.encode(name2, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }
        new AuthRequest(context, Request.Method.GET, url, "cp_report_workplace", false) {
            @Override
            public void onError(VolleyError error) {
                callShowLoadFailDialog(V9AssociateJobSimpleActivity.this);
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    int code = jsonObject.getInt("code");
                    // A non-zero code, or a missing "data", "hf" or "hf2", ends in the load-failure
                    // dialog, which finishes the screen.
                    if (code == 0) {
                        V9AssociateJobSimpleActivity.this.loadingLayout.setVisibility(View.GONE);
                        getWatermarkLayout(V9AssociateJobSimpleActivity.this).setVisibility(View.VISIBLE);
                        // Nine fixed colours are appended on each successful response; the list is
                        // not cleared first.
                        V9AssociateJobSimpleActivity.this.color_list.add(Color.parseColor("#fed966"));
                        V9AssociateJobSimpleActivity.this.color_list.add(Color.parseColor("#bdd7ee"));
                        V9AssociateJobSimpleActivity.this.color_list.add(Color.parseColor("#b4c7e7"));
                        V9AssociateJobSimpleActivity.this.color_list.add(Color.parseColor("#d6bbe8"));
                        V9AssociateJobSimpleActivity.this.color_list.add(Color.parseColor("#c1eecf"));
                        V9AssociateJobSimpleActivity.this.color_list.add(Color.parseColor("#a6937c"));
                        V9AssociateJobSimpleActivity.this.color_list.add(Color.parseColor("#a5ce88"));
                        V9AssociateJobSimpleActivity.this.color_list.add(Color.parseColor("#f5ba92"));
                        V9AssociateJobSimpleActivity.this.color_list.add(Color.parseColor("#fb97a2"));
                        // Both relation objects must be stored before applyServerData runs,
                        // because it reads their photos.
                        setRelationJson(V9AssociateJobSimpleActivity.this, jsonObject.getJSONObject("data").getJSONObject("hf"));
                        setRelation2Json(V9AssociateJobSimpleActivity.this, jsonObject.getJSONObject("data").getJSONObject("hf2"));
                        // 应用服务器数据
                        callApplyServerData(V9AssociateJobSimpleActivity.this, jsonObject.getJSONObject("data"));
                    } else {
                        callShowLoadFailDialog(V9AssociateJobSimpleActivity.this);
                    }

                } catch (Exception e) {
                    callShowLoadFailDialog(V9AssociateJobSimpleActivity.this);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Static helpers take the activity explicitly. The anonymous request callbacks and the
     * receiver use them to read and set fields and to call methods of the enclosing instance.
     */
    public static AlertDialog getAlertDialog(V9AssociateJobSimpleActivity v9AssociateJobSimpleActivity) {
        return v9AssociateJobSimpleActivity.alertDialog;
    }

    public static boolean isSave(V9AssociateJobSimpleActivity v9AssociateJobSimpleActivity) {
        return v9AssociateJobSimpleActivity.isSave;
    }

    /**
     * The refresh receiver calls this before building its intent, so the forwarded "isSave" extra
     * is false.
     */
    public static void setIsSave(V9AssociateJobSimpleActivity activity, boolean isSave) {
        activity.isSave = isSave;
    }

    public static String getName1(V9AssociateJobSimpleActivity v9AssociateJobSimpleActivity) {
        return v9AssociateJobSimpleActivity.name1;
    }

    public static String getName2(V9AssociateJobSimpleActivity v9AssociateJobSimpleActivity) {
        return v9AssociateJobSimpleActivity.name2;
    }

    public static void callShowLoadFailDialog(V9AssociateJobSimpleActivity v9AssociateJobSimpleActivity) {
        v9AssociateJobSimpleActivity.showLoadFailDialog();
    }

    public static void callSaveReport(V9AssociateJobSimpleActivity v9AssociateJobSimpleActivity) {
        v9AssociateJobSimpleActivity.saveReport();
    }

    public static void callApplyServerData(V9AssociateJobSimpleActivity v9AssociateJobSimpleActivity, JSONObject data) {
        v9AssociateJobSimpleActivity.applyServerData(data);
    }

    public static String getOrderId(V9AssociateJobSimpleActivity v9AssociateJobSimpleActivity) {
        return v9AssociateJobSimpleActivity.orderId;
    }

    /**
     * Returns null until showDialg has created the dialog. The trial callbacks call it only after
     * showDialg has run.
     */
    public static ProgressDialog getProgressDialog(V9AssociateJobSimpleActivity v9AssociateJobSimpleActivity) {
        return v9AssociateJobSimpleActivity.progressDialog;
    }

    public static Button getTrialButton(V9AssociateJobSimpleActivity v9AssociateJobSimpleActivity) {
        return v9AssociateJobSimpleActivity.trialButton;
    }

    public static RelativeLayout getWatermarkLayout(V9AssociateJobSimpleActivity v9AssociateJobSimpleActivity) {
        return v9AssociateJobSimpleActivity.watermarkLayout;
    }

    public static void setRelationJson(V9AssociateJobSimpleActivity v9AssociateJobSimpleActivity, JSONObject json) {
        v9AssociateJobSimpleActivity.relationJson = json;
    }

    public static void setRelation2Json(V9AssociateJobSimpleActivity v9AssociateJobSimpleActivity, JSONObject json) {
        v9AssociateJobSimpleActivity.relation2Json = json;
    }

    /**
     * Set to true by the refresh receiver; onResume reads the value to show the content.
     */
    public static void setVip(V9AssociateJobSimpleActivity v9AssociateJobSimpleActivity, boolean vip) {
        v9AssociateJobSimpleActivity.isVip = vip;
    }

    /**
     * The first two characters get ForegroundColorSpan(0), which is the fully transparent colour,
     * so they are not visible. The range from start to end gets the parsed colour and a 45-pixel
     * size. For example, with text "AB85%", start 2 and end 5, "85%" is coloured and enlarged. The
     * text must be at least two characters long and end must not exceed its length.
     */
    public final SpannableString buildHighlightSpan(String text, String color, int start, int end) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(0), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(45), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Hides only the first two characters with the transparent colour, so text shorter than two
     * characters cannot be used.
     */
    public final SpannableString buildFirstCharsSpan(String text) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(0), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Colours and enlarges start to end like buildHighlightSpan but leaves the first characters
     * visible. AbsoluteSizeSpan(45) is measured in pixels, not dp.
     */
    public final SpannableString buildSizedSpan(String text, String color, int start, int end) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(45), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Sets letter spacing to 0.1 em, line spacing to 1.5 times, and colour and size to 16sp. The
     * 15-pixel top margin only changes params, so the caller must apply params to the view.
     */
    public final void styleReportText(LinearLayout.LayoutParams params, TextView target) {
        target.setLetterSpacing(0.1f);
        //设置倍数（1.5倍）
        target.setLineSpacing(0, 1.5f);
        params.setMargins(0, 15, 0, 0);
        target.setTextColor(getResources().getColor(R.color.v9_cp_textG4));
        target.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
    }

    /**
     * Fills the mood image list, then the two rate texts, then both avatars. A JSONException stops
     * the remaining steps: a missing winRate, for example, leaves the right text and both photos
     * unset, and the exception is only logged.
     */
    public final void applyServerData(JSONObject data) {
        mMoodDegreeImgs.add("");
        mMoodDegreeImgs.add(cacheDir + "/mooddegree/1.png");
        mMoodDegreeImgs.add(cacheDir + "/mooddegree/2.png");
        mMoodDegreeImgs.add(cacheDir + "/mooddegree/3.png");
        mMoodDegreeImgs.add(cacheDir + "/mooddegree/4.png");
        mMoodDegreeImgs.add(cacheDir + "/mooddegree/5.png");
        mMoodDegreeImgs.add(cacheDir + "/mooddegree/6.png");
        mMoodDegreeImgs.add(cacheDir + "/mooddegree/7.png");
        mMoodDegreeImgs.add(cacheDir + "/mooddegree/8.png");

        try {
            leftStarText.setText(this.getString(R.string.cp_workplace_hecai_index) + data.getInt("hecaiRate") + "%");
            rightStarText.setText(this.getString(R.string.cp_workplace_win_index) + data.getInt("winRate") + "%");
            ImageLoader.getInstance().displayImage(relationJson.getJSONObject("relationship").getString("photo"), photo1Image, imageOptions);
            ImageLoader.getInstance().displayImage(relation2Json.getJSONObject("relationship").getString("photo"), photo2Image, imageOptions);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The back button follows the same rule as onKeyDown. isNotBlank guards the "list" test
     * against a null fromSource.
     */
    public final void bindClickListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSave) {
                    dialog();
                } else {
                    finish();
                }
            }
        });
        if (StringUtils.isNotBlank(this.fromSource) && this.fromSource.equals("list")) {
            this.commitLayout.setVisibility(View.GONE);
        }
        this.commitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveReport();
            }
        });
    }

    /**
     * Binds and fills the views in an order the later steps depend on. The diagrams are filled
     * from the birthdays, the report fetch starts, the background sizes are measured, the member
     * boxes are sized, and then the pop menu and the diagram positions are set.
     */
    public final void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        yearSectionText = (TextView) findViewById(R.id.yearSection);
        TextView leftNameText = (TextView) findViewById(R.id.left_name);
        TextView rightNameText = (TextView) findViewById(R.id.right_name);
        leftNameText.setText(name1);
        rightNameText.setText(name2);
        cfItemA = (TextView) findViewById(R.id.cf_a);
        cfItemB = (TextView) findViewById(R.id.cf_b);
        cfItemC = (TextView) findViewById(R.id.cf_c);
        cfItemD = (TextView) findViewById(R.id.cf_d);
        cfItemE = (TextView) findViewById(R.id.cf_e);
        cfItemF = (TextView) findViewById(R.id.cf_f);
        cfItemG = (TextView) findViewById(R.id.cf_g);
        cfItemH = (TextView) findViewById(R.id.cf_h);
        cfItemI = (TextView) findViewById(R.id.cf_i);
        cfItemJ = (TextView) findViewById(R.id.cf_j);
        cfItemK = (TextView) findViewById(R.id.cf_k);
        cfItemL = (TextView) findViewById(R.id.cf_l);
        cfItemM = (TextView) findViewById(R.id.cf_m);
        cfItemN = (TextView) findViewById(R.id.cf_n);
        cfItemO = (TextView) findViewById(R.id.cf_o);
        cfItemP = (TextView) findViewById(R.id.cf_p);
        cfItemQ = (TextView) findViewById(R.id.cf_q);
        cfItemR = (TextView) findViewById(R.id.cf_r);
        cfItemS = (TextView) findViewById(R.id.cf_s);
        cfItemT = (TextView) findViewById(R.id.cf_t);
        cfItemU = (TextView) findViewById(R.id.cf_u);
        cfItemV = (TextView) findViewById(R.id.cf_v);
        cfItemW = (TextView) findViewById(R.id.cf_w);
        cfItemX2 = (TextView) findViewById(R.id.cf_x);
        yearSection1Text = (TextView) findViewById(R.id.yearSection1);
        hfItemA = (TextView) findViewById(R.id.hf_a);
        hfItemB = (TextView) findViewById(R.id.hf_b);
        hfItemC = (TextView) findViewById(R.id.hf_c);
        hfItemD = (TextView) findViewById(R.id.hf_d);
        hfItemE = (TextView) findViewById(R.id.hf_e);
        hfItemF = (TextView) findViewById(R.id.hf_f);
        hfItemG = (TextView) findViewById(R.id.hf_g);
        hfItemH = (TextView) findViewById(R.id.hf_h);
        hfItemI2 = (TextView) findViewById(R.id.hf_i);
        hfItemJ2 = (TextView) findViewById(R.id.hf_j);
        hfItemK2 = (TextView) findViewById(R.id.hf_k);
        hfItemL2 = (TextView) findViewById(R.id.hf_l);
        hfItemM2 = (TextView) findViewById(R.id.hf_m);
        hfItemN2 = (TextView) findViewById(R.id.hf_n);
        hfItemO2 = (TextView) findViewById(R.id.hf_o);
        hfItemP2 = (TextView) findViewById(R.id.hf_p);
        hfItemQ2 = (TextView) findViewById(R.id.hf_q);
        hfItemR2 = (TextView) findViewById(R.id.hf_r);
        hfItemS2 = (TextView) findViewById(R.id.hf_s);
        hfItemT2 = (TextView) findViewById(R.id.hf_t);
        hfItemU2 = (TextView) findViewById(R.id.hf_u);
        hfItemV2 = (TextView) findViewById(R.id.hf_v);
        hfItemW2 = (TextView) findViewById(R.id.hf_w);
        hfItemX2 = (TextView) findViewById(R.id.hf_x);
        individualityLayout = (LinearLayout) findViewById(R.id.individuality_ll);
        friendInteractivityLayout = (LinearLayout) findViewById(R.id.friend_interactivity_ll);
        studyConsumeLayout = (LinearLayout) findViewById(R.id.study_consume_ll);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        // Stays visible until getServerUser succeeds.
        loadingLayout.setVisibility(View.VISIBLE);

        //解密
        decodeLayout = (RelativeLayout) findViewById(R.id.counterport_jiema);
        decodeLayout.setOnClickListener(this);
        watermarkLayout = (RelativeLayout) findViewById(R.id.watermark_rl);
        leftStarText = (TextView) findViewById(R.id.left_star_ll);
        rightStarText = (TextView) findViewById(R.id.right_star_ll);
        decodeText = (TextView) findViewById(R.id.counterport_jiema1);
        decodeText.setOnClickListener(this);
        photo1Image = (CircleImageView) findViewById(R.id.photo1);
        photo2Image = (CircleImageView) findViewById(R.id.photo2);

        // Array position equals the index in getAllValues: index 0 goes to cf_a and index 23 to
        // cf_x. The hf array below pairs with the second birthday in the same way.
        TextView[] cfEntries = {cfItemA, cfItemB, cfItemC, cfItemD, cfItemE, cfItemF,
                cfItemG, cfItemH, cfItemI, cfItemJ, cfItemK, cfItemL,
                cfItemM, cfItemN, cfItemO, cfItemP, cfItemQ, cfItemR,
                cfItemS, cfItemT, cfItemU, cfItemV, cfItemW, cfItemX2};

        TextView[] hfEntries = {hfItemA, hfItemB, hfItemC, hfItemD, hfItemE, hfItemF,
                hfItemG, hfItemH, hfItemI2, hfItemJ2, hfItemK2, hfItemL2,
                hfItemM2, hfItemN2, hfItemO2, hfItemP2, hfItemQ2, hfItemR2,
                hfItemS2, hfItemT2, hfItemU2, hfItemV2, hfItemW2, hfItemX2};

        // Both dates are parsed as midnight in GMT+08:00, whatever the device time zone. A
        // ParseException stops the block, so a bad first birthday also leaves birthDate2 unparsed.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        yearSectionText.setText(birthday);
        yearSection1Text.setText(birthday2);
        try {
            birthDate = formatter.parse(birthday);
            // When no second birthday was passed, birthDate2 stays null.
            if (birthday2 != null) {
                birthDate2 = formatter.parse(birthday2);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        BirthNumerology birthNumerology = new BirthNumerology(birthDate);
        BirthNumerology birthNumerology2 = new BirthNumerology(birthDate2);
        // Both loops read 24 entries, so getAllValues must return at least 24 values.
        for (int i = 0; i < 24; i++) {
            cfEntries[i].setText(birthNumerology.getAllValues()[i]);
        }
        for (int i = 0; i < 24; i++) {
            hfEntries[i].setText(birthNumerology2.getAllValues()[i]);
        }
        // Everything the fetch callbacks touch has been bound above this call: the loading and
        // watermark views, the rate texts and the photos.
        getServerUser();
        // the core numbers must be numeric; the parsed values are not used
        Integer.parseInt(birthNumerology.getCoreNumber());
        Integer.parseInt(birthNumerology2.getCoreNumber());
        commitLayout = (RelativeLayout) findViewById(R.id.commit);
        appTitleText = (TextView) findViewById(R.id.codeTxtAppTitle);
        // Decoded only for its size. The bitmap is scaled to the screen width, so backgroundWidth
        // is close to the screen width in pixels.
        Bitmap backgroundBack = loadScaledBitmap(R.drawable.quan_associate);
        // 获取背景图的高度和宽度
        backgroundWidth = backgroundBack.getWidth();
        // Height of the report drawable scaled to the screen width. setDiagramView divides the
        // vertical coordinates by this height.
        Bitmap backgroundM = loadScaledBitmap(R.drawable.report);
        backgroundHeight = backgroundM.getHeight();
        // Sets the screenWidth field that the box sizing below reads.
        getAndroiodScreenProperty();
        memberBoxLayout = (RelativeLayout) findViewById(R.id.rl_mb_box_1);
        memberImage = (ImageView) findViewById(R.id.iv_mb_1);
        buyReportText = (TextView) findViewById(R.id.buy_report_1);
        buyReportText.setOnClickListener(this);
        memberBox2Layout = (RelativeLayout) findViewById(R.id.rl_mb_box_2);
        memberImage2 = (ImageView) findViewById(R.id.iv_mb_2);
        buyReport2Text = (TextView) findViewById(R.id.buy_report_2);
        buyReport2Text.setOnClickListener(this);
        memberBox3Layout = (RelativeLayout) findViewById(R.id.rl_mb_box_3);
        memberImage3 = (ImageView) findViewById(R.id.iv_mb_3);
        buyReport3Text = (TextView) findViewById(R.id.buy_report_3);
        buyReport3Text.setOnClickListener(this);
        memberBox4Layout = (RelativeLayout) findViewById(R.id.rl_mb_box_4);
        memberImage4 = (ImageView) findViewById(R.id.iv_mb_4);
        buyReport4Text = (TextView) findViewById(R.id.buy_report_4);
        buyReport4Text.setOnClickListener(this);

        // The heights are truncated, not rounded. At a width of 1080, box 1 is 972 pixels high,
        // boxes 2 and 3 are 1015 (from 1015.2), and box 4 is 712 (from 712.8).
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) memberBoxLayout.getLayoutParams();

        layoutParams.width = screenWidth;
        layoutParams.height = (int) ((float) screenWidth * 0.9);
        memberBoxLayout.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams memberImageParams = (RelativeLayout.LayoutParams) memberImage.getLayoutParams();
        memberImageParams.width = screenWidth;
        memberImageParams.height = (int) ((float) screenWidth * 0.9);
        memberImage.setLayoutParams(memberImageParams);

        LinearLayout.LayoutParams memberBox2Params = (LinearLayout.LayoutParams) memberBox2Layout.getLayoutParams();
        memberBox2Params.width = screenWidth;
        memberBox2Params.height = (int) ((float) screenWidth * 0.94);
        memberBox2Layout.setLayoutParams(memberBox2Params);
        RelativeLayout.LayoutParams memberImage2Params = (RelativeLayout.LayoutParams) memberImage2.getLayoutParams();
        memberImage2Params.width = screenWidth;
        memberImage2Params.height = (int) ((float) screenWidth * 0.94);
        memberImage2.setLayoutParams(memberImage2Params);

        LinearLayout.LayoutParams memberBox3Params = (LinearLayout.LayoutParams) memberBox3Layout.getLayoutParams();
        memberBox3Params.width = screenWidth;
        memberBox3Params.height = (int) ((float) screenWidth * 0.94);
        memberBox3Layout.setLayoutParams(memberBox3Params);
        RelativeLayout.LayoutParams memberImage3Params = (RelativeLayout.LayoutParams) memberImage3.getLayoutParams();
        memberImage3Params.width = screenWidth;
        memberImage3Params.height = (int) ((float) screenWidth * 0.94);
        memberImage3.setLayoutParams(memberImage3Params);

        LinearLayout.LayoutParams memberBox4Params = (LinearLayout.LayoutParams) memberBox4Layout.getLayoutParams();
        memberBox4Params.width = screenWidth;
        memberBox4Params.height = (int) ((float) screenWidth * 0.66);
        memberBox4Layout.setLayoutParams(memberBox4Params);
        RelativeLayout.LayoutParams memberImage4Params = (RelativeLayout.LayoutParams) memberImage4.getLayoutParams();
        memberImage4Params.width = screenWidth;
        memberImage4Params.height = (int) ((float) screenWidth * 0.66);
        memberImage4.setLayoutParams(memberImage4Params);

        sharePopImage = (ImageView) findViewById(R.id.share_pop_iv);
        //分享
        sharePopImage.setOnClickListener(this);
        downPopImage = (ImageView) findViewById(R.id.down_pop_iv);
        downPopImage.setOnClickListener(this);
        decodePopImage = (ImageView) findViewById(R.id.jiema_pop_iv);
        decodePopImage.setOnClickListener(this);
        closePopImage = (ImageView) findViewById(R.id.close_pop_iv);
        closePopImage.setOnClickListener(this);
        // Decode comes first, save is added only when isSave is true, and share comes last. The
        // close and download items are not animated.
        popImages.add(decodePopImage);
        if (isSave) {
            savePopImage = (ImageView) findViewById(R.id.save_pop_iv);
            savePopImage.setOnClickListener(this);
            popImages.add(savePopImage);
        }

        popImages.add(sharePopImage);
        // Must run after backgroundWidth and backgroundHeight are set above, because every
        // position is scaled by them.
        layoutDiagramViews();
        //点击是触发的方法
        trialButton = (Button) findViewById(R.id.trial_btn);
        // Creates a trial order for the current pair; the button is shown only after
        // getTrialReportRight succeeds.
        trialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createTrialReportOrder();
            }
        });
    }

    /**
     * Both diagrams use the same design coordinates, so the two persons' cells line up the same
     * way over each background. Each cell's parent must be a FrameLayout, because setDiagramView
     * gives the cell FrameLayout parameters.
     */
    public final void layoutDiagramViews() {
        setDiagramView(cfItemA, 141, 278);
        setDiagramView(cfItemB, 153, 278);
        setDiagramView(cfItemC, 176, 278);
        setDiagramView(cfItemD, 188, 278);
        setDiagramView(cfItemE, 223, 278);
        setDiagramView(cfItemF, 235, 278);
        setDiagramView(cfItemG, 258, 278);
        setDiagramView(cfItemH, 270, 278);
        setDiagramView(cfItemI, 149, 253);
        setDiagramView(cfItemJ, 181, 253);
        setDiagramView(cfItemK, 231, 253);
        setDiagramView(cfItemL, 267, 253);
        setDiagramView(cfItemM, 165, 207);
        setDiagramView(cfItemN, 249, 207);
        setDiagramView(cfItemO, 204, 151);
        setDiagramView(cfItemP, 224, 97);
        setDiagramView(cfItemQ, 180, 97);
        setDiagramView(cfItemR, 203, 65);
        setDiagramView(cfItemS, 105, 127);
        setDiagramView(cfItemT, 300, 127);
        setDiagramView(cfItemW, 161, 127);
        setDiagramView(cfItemV, 240, 127);
        setDiagramView(cfItemU, 266, 127);
        setDiagramView(cfItemX2, 139, 127);

        setDiagramView(hfItemA, 141, 278);
        setDiagramView(hfItemB, 153, 278);
        setDiagramView(hfItemC, 176, 278);
        setDiagramView(hfItemD, 188, 278);
        setDiagramView(hfItemE, 223, 278);
        setDiagramView(hfItemF, 235, 278);
        setDiagramView(hfItemG, 258, 278);
        setDiagramView(hfItemH, 270, 278);
        setDiagramView(hfItemI2, 149, 253);
        setDiagramView(hfItemJ2, 181, 253);
        setDiagramView(hfItemK2, 231, 253);
        setDiagramView(hfItemL2, 267, 253);
        setDiagramView(hfItemM2, 165, 207);
        setDiagramView(hfItemN2, 249, 207);
        setDiagramView(hfItemO2, 204, 151);
        setDiagramView(hfItemP2, 224, 97);
        setDiagramView(hfItemQ2, 180, 97);
        setDiagramView(hfItemR2, 203, 65);
        setDiagramView(hfItemS2, 105, 127);
        setDiagramView(hfItemT2, 300, 127);
        setDiagramView(hfItemW2, 161, 127);
        setDiagramView(hfItemV2, 240, 127);
        setDiagramView(hfItemU2, 266, 127);
        setDiagramView(hfItemX2, 139, 127);
    }

    /**
     * Chooses the design size from backgroundWidth, then scales the point into pixels, multiplying
     * before dividing. For example, with background 1080 by 1020 and point (141, 278): 141 × 1080
     * / 471 = 323, and 278 × 1020 / 445 = 637.
     */
    public void setDiagramView(View view, int left, int top) {
        // 判断背景图片的宽度是否为1440
        if (backgroundWidth == 1440) {
            designWidth = 463;
            designHeight = 437;
        } else {
            designWidth = 471;
            designHeight = 445;
        }
        FrameLayout.LayoutParams fLax = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fLax.setMargins(left * backgroundWidth / designWidth, top * backgroundHeight / designHeight, 0, 0);
        view.setLayoutParams(fLax);
    }

    /**
     * Fixed width of 10 dp and a height of power × 7 dp; power 3 gives 21 dp. The view's parent
     * must be a RelativeLayout.
     */
    public void setDiagramView10(View view, int power) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = dip2px(context, 10);
        layoutParams.height = dip2px(context, power * 7);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Same as the bar above but with 17 dp per unit of power, so power 2 gives a height of 34 dp.
     */
    public void setDiagramView17(View view, int power) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = dip2px(context, 10);
        layoutParams.height = dip2px(context, power * 17);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Same sizing as setDiagramView10: width 10 dp and height power × 7 dp.
     */
    public void setDiagramView20(View view, int power) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = dip2px(context, 10);
        layoutParams.height = dip2px(context, power * 7);
        view.setLayoutParams(layoutParams);
    }


    /**
     * Horizontal bar with a height of 10 dp and a width of power × 7 dp; power 4 gives 28 dp.
     */
    public void setDiagramViewLR(View view, int power) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = dip2px(context, power * 7);
        layoutParams.height = dip2px(context, 10);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Horizontal bar with 25 dp of width per unit of power, so power 2 gives 50 dp.
     */
    public void setDiagramViewR(View view, int power) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = dip2px(context, power * 25);
        layoutParams.height = dip2px(context, 10);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Horizontal bar with 16 dp of width per unit of power, so power 3 gives 48 dp.
     */
    public void setDiagramViewR16(View view, int power) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = dip2px(context, power * 16);
        layoutParams.height = dip2px(context, 10);
        view.setLayoutParams(layoutParams);
    }

    /**
     * One dialog is created and then reused. The isShowing check stops a second show when two
     * flows overlap.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("跳转中...");
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Confirming finishes the screen. The dialog keeps the default cancelable setting, so back
     * dismisses it without finishing.
     */
    public final void showLoadFailDialog() {
        // 创建对话框构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置图标
        builder.setIcon(R.drawable.icon);
        //为对话框设置标题
        builder.setTitle(getResources().getString(R.string.dialog_hint_));
        //为对话框设置内容
        builder.setMessage(getResources().getString(R.string.mimaku_load_fail));
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {//添加确定按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {//确定按钮点击事件
                V9AssociateJobSimpleActivity.this.finish();
            }
        });
        builder.show();
    }

    /**
     * For product codes 6 to 9, records a paid check event and opens the matching report activity
     * with vip and isSave set, an empty orderId, and the given names. Other codes do nothing, and
     * this screen stays open.
     */
    public void toCpReport(String firstName, String secondName) {
        Intent reportIntent;
        if ("6".equals(productType)) {
            Map<String, Object> segment = new HashMap<String, Object>();
            segment.put("appVersion", "Android" + CrashApplication.version);
            segment.put("appPlat", "Android");
            segment.put("countlySource", "combine");
            segment.put("type", "Combine");
            segment.put("paid", "true");
            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segment, 1);
            reportIntent = new Intent(context, V9AssociateFriendActivity.class);
            reportIntent.putExtra("vip", true);
            reportIntent.putExtra("one", birthday);
            reportIntent.putExtra("two", birthday2);
            reportIntent.putExtra("addressbookId1", addressbookId);
            reportIntent.putExtra("addressbookId2",addressbookId2Value);
            reportIntent.putExtra("type", "6");
            reportIntent.putExtra("isSave", true);
            reportIntent.putExtra("orderId", "");
            reportIntent.putExtra("name1", firstName);
            reportIntent.putExtra("name2", secondName);
            startActivity(reportIntent);
        } else if ("7".equals(productType)) {
            Map<String, Object> segment = new HashMap<String, Object>();
            segment.put("appVersion", "Android" + CrashApplication.version);
            segment.put("appPlat", "Android");
            segment.put("countlySource", "combine");
            segment.put("type", "Intimacy");
            segment.put("paid", "true");
            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segment, 1);

            reportIntent = new Intent(context, V9AssociateQinmiActivity.class);
            reportIntent.putExtra("vip", true);
            reportIntent.putExtra("one", birthday);
            reportIntent.putExtra("two", birthday2);
            reportIntent.putExtra("addressbookId1", addressbookId);
            reportIntent.putExtra("addressbookId2",addressbookId2Value);
            reportIntent.putExtra("type", "7");
            reportIntent.putExtra("orderId", "");
            reportIntent.putExtra("isSave", true);
            reportIntent.putExtra("name1", firstName);
            reportIntent.putExtra("name2", secondName);
            startActivity(reportIntent);
        } else if ("8".equals(productType)) {
            Map<String, Object> segment = new HashMap<String, Object>();
            segment.put("appVersion", "Android" + CrashApplication.version);
            segment.put("appPlat", "Android");
            segment.put("countlySource", "combine");
            segment.put("type", "WorkReport");
            segment.put("paid", "true");
            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segment, 1);

            reportIntent = new Intent(context, V9AssociateJobActivity.class);
            reportIntent.putExtra("vip", true);
            reportIntent.putExtra("one", birthday);
            reportIntent.putExtra("two", birthday2);
            reportIntent.putExtra("addressbookId1", addressbookId);
            reportIntent.putExtra("addressbookId2",addressbookId2Value);
            reportIntent.putExtra("type", "8");
            reportIntent.putExtra("isSave", true);
            reportIntent.putExtra("orderId", "");
            reportIntent.putExtra("name1", firstName);
            reportIntent.putExtra("name2", secondName);
            startActivity(reportIntent);
        } else if ("9".equals(productType)) {
            Map<String, Object> segment = new HashMap<String, Object>();
            segment.put("appVersion", "Android" + CrashApplication.version);
            segment.put("appPlat", "Android");
            segment.put("countlySource", "combine");
            segment.put("type", "QinziReport");
            segment.put("paid", "true");
            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segment, 1);
            reportIntent = new Intent(context, V9CountReportQinziVipActivity.class);
            reportIntent.putExtra("vip", true);
            reportIntent.putExtra("one", birthday);
            reportIntent.putExtra("two", birthday2);
            reportIntent.putExtra("addressbookId1",addressbookId);
            reportIntent.putExtra("addressbookId2",addressbookId2Value);
            reportIntent.putExtra("type", "9");
            reportIntent.putExtra("isSave", true);
            reportIntent.putExtra("orderId", "");
            reportIntent.putExtra("name1", firstName);
            reportIntent.putExtra("name2", secondName);
            startActivity(reportIntent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jiema_pop_iv:
                Log.e(tag, "onClick: 解密");
                Map<String, Object> segment = new HashMap<String, Object>();
                segment.put("appVersion", "Android" + CrashApplication.version);
                segment.put("appPlat", "Android");
                segment.put("countlySource", "combine");
                Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segment, 1);
                Intent intent = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
                intent.putExtra("type", "one");
                startActivity(intent);
                break;
            case R.id.save_pop_iv:
                Log.e(tag, "onClick: 保存");
                saveReport();
                break;
            case R.id.share_pop_iv:
                Log.e(tag, "onClick: 分享");
                shareReport();
                break;
            case R.id.counterport_jiema1:
            case R.id.counterport_jiema:
                Map<String, Object> decodeSegment = new HashMap<String, Object>();
                decodeSegment.put("appVersion", "Android" + CrashApplication.version);
                decodeSegment.put("appPlat", "Android");
                decodeSegment.put("countlySource", "combine");
                Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", decodeSegment, 1);
                Intent guideIntent = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
                guideIntent.putExtra("type", "one");
                startActivity(guideIntent);
                break;
            case R.id.down_pop_iv:
                Log.e(tag, "onClick: 下载");

                break;
            case R.id.close_pop_iv:

                // Each item slides up by its own offset while fading in. For example, with a share
                // height of 120, items 0, 1 and 2 move to -120, -250 and -380, with durations of
                // 300, 260 and 220 ms.
                if (!popExpanded) {
                    closePopImage.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
                    closePopImage.setBackgroundResource(0);
                    int imagesHeight = sharePopImage.getHeight();
                    for (int befIndex = 0; befIndex < popImages.size(); befIndex++) {

                        popImages.get(befIndex).setVisibility(View.VISIBLE);
                        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(popImages.get(befIndex), "translationY", 0,
                                -((imagesHeight * (befIndex + 1)) + (befIndex * 10)));
                        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(popImages.get(befIndex), "alpha", 0f, 1.0f);
                        playPopAnimation(translateAnim, alphaAnim, 300 - (befIndex * 40));
                    }
                } else {

                    // Reverses the same offsets and fades to zero. The items stay visible in the
                    // layout, at full transparency, at their original position.
                    int imagesHeight = sharePopImage.getHeight();
                    closePopImage.setImageDrawable(null);
                    closePopImage.setBackgroundResource(R.drawable.navigation_icon);
                    for (int befIndex = 0; befIndex < popImages.size(); befIndex++) {
                        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(popImages.get(befIndex), "translationY",
                                -((imagesHeight * (befIndex + 1)) + (befIndex * 10)), 0);
                        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(popImages.get(befIndex), "alpha", 1.0f, 0);
                        playPopAnimation(translateAnim, alphaAnim, 300 - (befIndex * 40));
                    }
                }
                // Flipped after either branch, so the next click runs the opposite animation.
                popExpanded = !popExpanded;
                break;
            case R.id.buy_report_1:
            case R.id.buy_report_2:
            case R.id.buy_report_3:
            case R.id.buy_report_4:
                Map<String, Object> buySegment = new HashMap<String, Object>();
                buySegment.put("appVersion", "Android" + CrashApplication.version);
                buySegment.put("appPlat", "Android");
                buySegment.put("countlySource", "combine");
                buySegment.put("type", "WorkReport");
                buySegment.put("paid", "false");
                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_BUY", buySegment, 1);
                Intent payIntent = new Intent(getApplicationContext(), PayReportActivity.class);
                payIntent.putExtra("name", name1);
                payIntent.putExtra("name2", name2);
                // productType must be a decimal string here, or parseInt throws
                // NumberFormatException.
                payIntent.putExtra("product_id", Integer.parseInt(productType));
                payIntent.putExtra("addressbook_id", addressbookId);
                payIntent.putExtra("addressbook_id2",addressbookId2Value);
                payIntent.putExtra("orderId", orderId);
                payIntent.putExtra("birthday", birthday);
                payIntent.putExtra("birthday2", birthday2);
                // An empty orderId means a new purchase, and any other value continues an existing
                // order.
                if ("".equals(orderId)) {
                    payIntent.putExtra("from", "");
                } else {
                    payIntent.putExtra("from", "order");
                }
                payIntent.putExtra("type", 2);
                startActivity(payIntent);
                break;
            default:
        }
    }

    /**
     * Runs the translation and the alpha fade together in one AnimatorSet. setDuration applies the
     * same duration to both children.
     */
    public final void playPopAnimation(ObjectAnimator transAnim, ObjectAnimator alphaAnim, int duration) {

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(transAnim).with(alphaAnim);
        animSet.setDuration(duration);
        animSet.start();
        animSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Countly onStart here pairs with onStop below, which keeps session tracking tied to
        // the activity's visible lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Plain holder of three text references and three view references.
     */
    public static class ViewHolder {
        public TextView firstText;
        public TextView secondText;
        public TextView thirdText;
        public View firstView;
        public View secondView;
        public View thirdView;
    }

    /**
     * Records a save event, then POSTs the order with type "2"; address book ids are sent only
     * when not blank. Unlike the other calls, success is read from the boolean "success" field. A
     * missing field lands in the catch and shows the generic failure toast, and only success
     * finishes the screen.
     */
    public final void saveReport() {
        Map<String, Object> segment = new HashMap<String, Object>();
        segment.put("appVersion", "Android" + CrashApplication.version);
        segment.put("appPlat", "Android");
        segment.put("countlySource", "combine");
        segment.put("type", "WorkReport");
        segment.put("paid", "false");
        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SAVE", segment, 1);
        String url = UrlBuilder.appendAppParams("https://api.report-service.example/apiv3/app/cp/order/v11/add");
        CrashApplication instance = CrashApplication.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + instance.getUid());
        params.put("birthday", birthday);
        params.put("birthday2", birthday2);
        params.put("product_id", productType);
        params.put("name", name1);
        params.put("name2", name2);
        params.put("type", "2");
        params.put("source", "Android");
        if(StringUtils.isNotBlank(addressbookId)) {
            params.put("addressbook_id", addressbookId);
        }
        if(StringUtils.isNotBlank(addressbookId2Value)) {
            params.put("addressbook_id2", addressbookId2Value);
        }

        new AuthRequest(context, Request.Method.POST, url, "cp_relation_create", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(V9AssociateJobSimpleActivity.this.context, R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        V9AssociateJobSimpleActivity activity = V9AssociateJobSimpleActivity.this;
                        Toast.makeText(activity.context, activity.getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                        V9AssociateJobSimpleActivity.this.finish();
                    } else {
                        Toast.makeText(V9AssociateJobSimpleActivity.this.context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(V9AssociateJobSimpleActivity.this.context, R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
                }
            }
        };

    }

    /**
     * Reads the real display width in pixels into the screenWidth field. Its local dm does not
     * change the dm field.
     */
    public void getAndroiodScreenProperty() {
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels; // 屏幕宽度（像素）
    }

    /**
     * Scales a drawable uniformly to the screen width, then copies it to an immutable ARGB_4444
     * bitmap. For example, a 720 × 680 image on a 1080-pixel screen gets a scale of 1.5 and
     * becomes 1080 × 1020.
     */
    public final Bitmap loadScaledBitmap(int draw) {

        // 获取设备的屏幕宽度
        int screenWidth = ((WindowManager) this.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), draw);
        // 获取图片的宽度
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        float scale = (float) screenWidth / imageWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // 创建缩放后的图片
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight, matrix, true);
        scaledBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_4444, false);
        return scaledBitmap;
    }

    /**
     * Fetches an image with Volley, decoded as RGB_565 with no size limit (0, 0), and scales it to
     * the screen width before showing it. Any exception while scaling, and any request error,
     * shows ic_launcher instead.
     */
    public void loadImageFromNetwork(String imageUrl, final ImageView imageView) {
        Request<Bitmap> imageRequest = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                try {
                    // 获取设备的屏幕宽度
                    int screenWidth = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay().getWidth();

                    // 获取图片的宽度
                    int imageWidth = response.getWidth();
                    int imageHeight = response.getHeight();
                    float scale = (float) screenWidth / imageWidth;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);

                    // 创建缩放后的图片
                    Bitmap scaledBitmap = Bitmap.createBitmap(response, 0, 0, imageWidth, imageHeight, matrix, true);

                    // 最后将该Bitmap设置到ImageView中
                    imageView.setImageBitmap(scaledBitmap);
                } catch (Exception e) {
                    Bitmap error = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    imageView.setImageBitmap(error);
                }
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Bitmap oom = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                imageView.setImageBitmap(oom);
            }
        });
        // 60000 ms timeout, one retry, and a backoff multiplier of 1, so the retry keeps the same
        // timeout.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        CrashApplication.getHttpQueue().add(imageRequest);

    }


}
