/*
 * Shows a free, reduced friend-relationship report for two people. Each birth date is turned
 * locally into 24 numerology values, which are placed on a scaled circle diagram, while a server
 * call supplies photos, two rate percentages and interaction texts. onCreate copies the intent
 * extras (dates, names, address-book ids, product type, order id, save flag) into fields that
 * every later request and outgoing intent reuses. It then runs initViews, which binds and sizes
 * views and starts the report request, and only after that bindClickListeners, whose listeners
 * read those views. From here the user can buy, save, share, open a decode guide list, or, as a
 * non-paid member in a trial period, create a trial order that opens the full report; a report
 * refresh broadcast replaces the screen with the full friend report.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.PieChart;

import app.util.NetworkUtils;
import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.LocaleUtils;
import app.util.BirthNumerology;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.HologramUrls;

import app.enums.ModuleType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

/**
 * Implements View.OnClickListener so the seven buy links and the floating popup buttons,
 * registered with this in initViews, all route into the single onClick switch keyed on view id.
 */
public class V9AssociateFriendSimpleActivity extends Activity implements View.OnClickListener {

    public static final int COUNTREPORT_KEYWORD_A_TV = R.id.countreport_keyword_a_tv;
    /**
     * Labels for the second birth date's 24 numerology values; initViews binds them to hf_a..hf_x,
     * fills them from partnerNumerology in index order A to X, and layoutDiagramViews positions
     * them.
     */
    public TextView hfLabelA;
    public TextView hfLabelB;
    public TextView hfLabelC;
    public TextView hfLabelD;
    public TextView hfLabelE;
    public TextView hfLabelF;
    public TextView hfLabelG;
    public TextView hfLabelH;
    public TextView hfLabelI;
    public TextView hfLabelJ;
    public TextView hfLabelK;
    public TextView hfLabelL;
    public TextView hfLabelM;
    public TextView hfLabelN;
    public TextView hfLabelO;
    public TextView hfLabelP;
    public TextView hfLabelQ;
    public TextView hfLabelR;
    public TextView hfLabelS;
    public TextView hfLabelT;
    public TextView hfLabelU;
    public TextView hfLabelV;
    public TextView hfLabelW;
    public TextView hfLabelX;

    /**
     * Labels for the first birth date's 24 numerology values; index 0 is A and index 23 is X,
     * matching the order of BirthNumerology.getAllValues() used in initViews.
     */
    public TextView cfLabelA;
    public TextView cfLabelB;
    public TextView cfLabelC;
    public TextView cfLabelD;
    public TextView cfLabelE;
    public TextView cfLabelF;
    public TextView cfLabelG;
    public TextView cfLabelH;
    public TextView cfLabelI;
    public TextView cfLabelJ;
    public TextView cfLabelK;
    public TextView cfLabelL;
    public TextView cfLabelM;
    public TextView cfLabelN;
    public TextView cfLabelO;
    public TextView cfLabelP;
    public TextView cfLabelQ;
    public TextView cfLabelR;
    public TextView cfLabelS;
    public TextView cfLabelT;
    public TextView cfLabelU;
    public TextView cfLabelV;
    public TextView cfLabelW;
    public TextView cfLabelX;

    /**
     * Save bar: onCreate makes it visible only in save mode, and bindClickListeners hides it again
     * when the screen was opened with from equal to "list"; tapping it calls saveOrder.
     */
    public RelativeLayout commitLayout;
    /**
     * Progress bars and percentage texts for the two rates are filled from the report response's
     * mindRate and helpRate integers in populateRelationInfo.
     */
    public ProgressBar helpRateBar;
    public TextView helpRateText;
    public ProgressBar mindRateBar;
    public TextView mindRateText;

    public CircleImageView photoView1;
    public CircleImageView photoView2;

    /**
     * Floating popup buttons; closePopImage is the toggle, the others slide up above it when the
     * popup opens.
     */
    public ImageView sharePopImage;
    public ImageView downPopImage;
    public ImageView decodePopImage;
    public ImageView closePopImage;
    public ImageView savePopImage;

    /**
     * Ordered list of popup buttons that animate; the list index sets each button's slide distance
     * and duration in onClick, so the first entry lands closest to the toggle and moves slowest.
     */
    public List<ImageView> popImages =new ArrayList<ImageView>();
    /**
     * False while the popup is collapsed; flipped after every tap on the toggle, so it always
     * names the state the last animation moved to.
     */
    public boolean popupOpen;
    public ImageButton backButton;
    public LinearLayout loadingLayout;
    public TextView appTitleText;
    public ImageView mbImage1;
    public RelativeLayout mbBox1Layout;
    public ImageView mbImage2;
    public RelativeLayout mbBox2Layout;
    public RelativeLayout mbBox3Layout;
    public ImageView mbImage3;
    public ImageView mbImage4;
    public RelativeLayout mbBox4Layout;
    public ImageView mbImage5;
    public LinearLayout interactionLayout;
    public TextView leftNameText;
    public TextView rightNameText;
    public LinearLayout rootLayout;
    public RelativeLayout mbBox5Layout;
    public ImageView mbImage6;
    public RelativeLayout mbBox6Layout;
    public ImageView mbImage7;
    public RelativeLayout mbBox7Layout;
    public RelativeLayout decodeLayout;
    public LinearLayout individualityLayout;
    public LinearLayout friendInteractivityLayout;
    public LinearLayout studyConsumeLayout;
    public LinearLayout studyGrowLayout;
    public RelativeLayout watermarkLayout;

    /**
     * Taken from the vip extra and set to true by the refresh receiver before relaunching as the
     * full report.
     */
    public boolean isVip = false;
    /**
     * Empty string means no existing order; onCreate turns a missing extra into "", a non-empty
     * value switches save mode off and makes the buy flow pass from="order" to PayReportActivity.
     */
    public String orderId = "";
    /**
     * Value of the from extra; only "list" has an effect, hiding the save bar in
     * bindClickListeners.
     */
    public String fromSource;
    /**
     * Taken from the isSave extra but forced false when an order id is present; it decides whether
     * the save bar, the save popup button and the back-confirm dialog appear.
     */
    public boolean isSaveMode;
    public String firstPersonName;
    public String secondPersonName;
    public TextView buyReport1View;
    public TextView buyReport2View;
    public TextView buyReport3View;
    public TextView buyReport4View;
    public TextView buyReport5View;
    public TextView buyReport6View;
    public TextView buyReport7View;
    /**
     * Product code string from the type extra; "6" to "9" select the trial label and the target
     * report screen, any other value gives an empty label and no navigation in toCpReport.
     */
    public String productType;
    /**
     * Epoch milliseconds of the second birth date, computed in onCreate from birthday2.
     */
    public Long birthday2Timestamp;
    /**
     * First birth date text from the one extra; initViews parses it as yyyy-MM-dd, and it is also
     * sent verbatim as a URL path segment and in every request body.
     */
    public String birthday;
    public Long birthdayTimestamp;
    public String birthday2;
    public String addressbookId1;
    public String addressbookId2;
    /**
     * Log tag built from the runtime class's simple name.
     */
    public String tag = this.getClass().getSimpleName();
    public DisplayMetrics displayMetrics;
    /**
     * Display width in pixels, written by getAndroiodScreenProperty inside initViews before the
     * seven content boxes are sized from it.
     */
    public int screenWidth;
    /**
     * Trial button, bound at the end of initViews; the trial-right check shows it on code 0 and
     * hides it otherwise, and a successful trial order hides it.
     */
    public Button trialButton;
    /**
     * Pie chart bound in initViews.
     */
    public PieChart pieChart;


    /**
     * Parsed first birth date; stays null until initViews parses birthday and stays null if
     * parsing throws.
     */
    public Date birthdayDate = null;


    /**
     * Parsed second birth date; left null when birthday2 is null or fails to parse.
     */
    public Date birthday2Date = null;
    /**
     * The Activity itself, used as the Context for requests, toasts, dialogs and created
     * TextViews.
     */
    public Context context = this;


    /**
     * Request code that onRequestPermissionsResult maps to retrying shareReport.
     */
    public int sharePermissionCode = 1;

    /**
     * Set to true only when the request with otherPermissionCode is granted.
     */
    public boolean otherPermissionGranted;
    public int otherPermissionCode = 2;

    /**
     * Base URL returned by HologramUrls, prefix for the mood-degree image paths.
     */
    public String moodBasePath;
    public TextView birthdayText;
    public TextView birthday2Text;


    /**
     * Mood image URLs; index 0 holds "" so that indices 1 to 8 line up with the image numbers
     * 1.png to 8.png appended in populateRelationInfo.
     */
    public List<String> moodImagePaths=new ArrayList<String>();

    /**
     * Pixel size of the circle diagram bitmap after scaling to screen width; setDiagramView scales
     * design coordinates by these.
     */
    public int quanWidth;
    public int quanHeight;
    /**
     * Reference size of the diagram's design coordinates; setDiagramView overwrites both on each
     * call depending on quanWidth.
     */
    public int designWidth = 471;
    public int designHeight = 445;

    /**
     * Application singleton captured at construction; supplies the user id for the report URL.
     */
    public final CrashApplication crashApplication = CrashApplication.getInstance();
    /**
     * Created lazily by showDialg and reused; every network callback that follows a showDialg call
     * dismisses it if still showing.
     */
    public ProgressDialog progressDialog;

    /**
     * Handles the two report refresh actions registered in onCreate: it marks the user as VIP,
     * leaves save mode, opens V9AssociateFriendActivity with the same dates, ids, names and order
     * id, and closes this screen.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver()

    {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The IntentFilter from onCreate admits only these two actions, so every delivered
            // broadcast passes this check.
            if (action.equals("report_list2_refresh") || action.equals("report_refresh")) {
                isVip = true;
                // Cleared before it is copied into the isSave extra, so the full report opens with
                // save mode off.
                isSaveMode = false;

                Intent reportIntent = new Intent(V9AssociateFriendSimpleActivity.this.context, V9AssociateFriendActivity.class);
                reportIntent.putExtra("vip", true);
                reportIntent.putExtra("one", birthday);
                reportIntent.putExtra("two", birthday2);
                reportIntent.putExtra("addressbookId1", addressbookId1);
                reportIntent.putExtra("addressbookId2", addressbookId2);
                // Type is fixed to "6" here regardless of productType, so the friend report is
                // always opened.
                reportIntent.putExtra("type", "6");
                reportIntent.putExtra("isSave", isSaveMode);
                reportIntent.putExtra("orderId", orderId);
                reportIntent.putExtra("name1", firstPersonName);
                reportIntent.putExtra("name2", secondPersonName);
                startActivity(reportIntent);
                // Finishing removes the simple report from the back stack, so back from the full
                // report does not return here.
                finish();

            }
        }
    };
    /**
     * The hf and hf2 objects from the report response's data; getServerUser stores them before
     * calling populateRelationInfo, which reads relationship.photo from each.
     */
    public JSONObject hfJson1 =null;
    public JSONObject hfJson2 =null;


    /**
     * Converts density-independent pixels to pixels; adding 0.5 before the int cast rounds
     * positive values to the nearest pixel, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so
     * 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Plays the two animators together for i milliseconds; the listener's overrides only call the
     * superclass.
     */
    public final void playPopAnimation(ObjectAnimator oa, ObjectAnimator oaobj, int i) {


        AnimatorSet set = new AnimatorSet();
        set.play(oa).with(oaobj);
        set.setDuration(i);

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
     * 检查是否处于试用期
     */
    public void checkIsTrialPeriod() {
        // Trial-period check for the current user id; on code 0 it goes on to getTrialReportRight,
        // any other code or a parse failure leaves the trial button as it is, and network errors
        // are only printed.
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/em/newUser/trial/v9/isTrialPeriod?userId=" + CrashApplication.getInstance().getUid());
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
                    JSONObject jsonOb = new JSONObject(response);
                    int code = jsonOb.getInt("code");
                    if (code == 0) {
                        getTrialReportRight();
                    }
                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * Creates a trial order for the two people: shows the progress dialog, posts names, dates and
     * product label, and on code 0 hides the trial button and opens the full report via
     * toCpReport; any other code shows the server message.
     */
    public void createTrialReportOrder() {
        showDialg();

        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/em/newUser/trial/v9/createTrialReportOrder?userId=" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        // Stays empty when productType is not 6 to 9, and the empty label is still sent to the
        // server.
        String productLabel = "";
        //朋友：6   亲密：7  职场：8  亲子：9
        if ("6".equals(productType)) {
            productLabel = "friend";//朋友
        } else if ("7".equals(productType)) {
            productLabel = "qinmi";//亲密
        } else if ("8".equals(productType)) {
            productLabel = "workplace";//职场
        } else if ("9".equals(productType)) {
            productLabel = "qinzi";//亲子
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
        params.put("birthday", birthday);
        params.put("birthday2", birthday2);
        params.put("productLabel", productLabel);
        params.put("name", firstPersonName);
        params.put("name2", secondPersonName);
        params.put("source", "Android");


        // No JSON body is given; the order data travels only in the params map.
        final String jsonParams = "";
        // Final copies hold the names as they were when the request was made, and these are passed
        // to toCpReport.
        final String finalFirstPersonName = firstPersonName;
        final String finalSecondPersonName = secondPersonName;
        new AuthRequest(context, Request.Method.POST, url, "createTrialReportOrder", params, jsonParams, false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // progressDialog is non-null here because showDialg ran at the top of this method.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonOb = new JSONObject(response);
                    int code = jsonOb.getInt("code");
                    if (code == 0) {
                        trialButton.setVisibility(View.GONE);
                        toCpReport(finalFirstPersonName, finalSecondPersonName);
                    } else {
                        ToastUtil.showCenterToast(context, jsonOb.getString("message"));
                    }
                    // Dismissed on both code branches, and in the parse-failure branch below, so
                    // the dialog never stays up after a response.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
                }
            }
        };

    }

    public AlertDialog alertDialog;
    public View dialogView;

    /**
     * Back-confirm dialog reusing the delete-dialog layout: the delete button is relabelled Save
     * and calls saveOrder, cancel closes the screen without saving, and both dismiss the dialog
     * first.
     */
    public void dialog() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_delete_dialog, null);
        TextView delete = (TextView) dialogView.findViewById(R.id.delete);
        TextView cancelText = (TextView) dialogView.findViewById(R.id.cancel);
        TextView title1TxtView = (TextView) dialogView.findViewById(R.id.title1);
        TextView title2TxtView = (TextView) dialogView.findViewById(R.id.title2);
        TextView title3TxtView = (TextView) dialogView.findViewById(R.id.title3);

        delete.setText(getString(R.string.save));
        delete.setTextColor(getResources().getColor(R.color.blue));
        cancelText.setTextColor(getResources().getColor(R.color.colorTextG4));
        title1TxtView.setText(getString(R.string.cp_save_report));
        title2TxtView.setVisibility(View.GONE);
        title3TxtView.setVisibility(View.GONE);

        cancelText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                saveOrder();
            }
        });

        // show() runs before setContentView, so the custom view replaces the content that
        // AlertDialog installs when it is first shown.
        alertDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        alertDialog.show();
        alertDialog.setContentView(dialogView);
    }


    /**
     * Reads the default display metrics and stores widthPixels in the screenWidth field; the local
     * variable of the same name only carries the value across.
     */
    public void getAndroiodScreenProperty() {

        WindowManager wm = (WindowManager) this

                .getSystemService(Context.WINDOW_SERVICE);



        DisplayMetrics dm = new DisplayMetrics();



        wm.getDefaultDisplay().getMetrics(dm);



        int screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
        this.screenWidth = screenWidth;



    }


    /**
     * Resets any non-1.0 fontScale to 1.0 on each access, so sp sizes ignore the system setting:
     * with a system scale of 1.3, the 16 sp text in styleTextView still renders at 16 times the
     * density in pixels.
     */
    @Override
    public Resources getResources() {
        // Fixed fontScale, to ignore the effects of system font size
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }


    /**
     * Fetches the friend relation data for this user and both birth dates. Without network it
     * returns at once, leaving the loading layout visible. On code 0 it hides loading, shows the
     * watermark, stores hf and hf2 and fills the view; a non-zero code changes nothing, and a
     * request error or exception shows the load-fail dialog.
     */
    public void getServerUser() {
        if (!NetworkUtils.isNetworkAvailable(context)) {

            return;
        }
        final String base = "https://api.app.example/apiv3/app/a2i/cp/relation/report_friend/";
        String reportUrl;
        try {
            // Names go in the query string URL-encoded as UTF-8, while uid and both dates are
            // placed raw as path segments.
            reportUrl = UrlBuilder.appendAppParams(base + crashApplication.getUid() + "/" + birthday + "/" + birthday2
                    + "?name=" + URLEncoder.encode(firstPersonName, "utf-8")
                    + "&name2=" + URLEncoder.encode(secondPersonName, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            reportUrl = null;
        }
        new AuthRequest(context, Request.Method.GET, reportUrl, "cp_report_friend", false) {
            @Override
            public void onError(VolleyError error) {
                showLoadFailDialog();
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String json) {
                Log.i("TAG", "onMySuccess: " + json);
                try {
                    JSONObject jsonOb = new JSONObject(json);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Only code 0 leads to populating; any other code keeps the loading layout on
                    // screen without a dialog.
                    if (jsonOb.getInt("code") == 0) {
                        loadingLayout.setVisibility(View.GONE);
                        watermarkLayout.setVisibility(View.VISIBLE);

                       // Both objects are stored before populateRelationInfo, which reads their
                       // photos; a missing key throws into the catch below and shows the load-fail
                       // dialog.
                       hfJson1 = jsonOb.getJSONObject("data").getJSONObject("hf");
                       hfJson2 = jsonOb.getJSONObject("data").getJSONObject("hf2");
                        populateRelationInfo(jsonOb.getJSONObject("data"));


                    }
                } catch (Exception ex) {

                    showLoadFailDialog();
                    ex.printStackTrace();
                }

            }
        };
    }

    /**
     * Asks whether the user may try this product type, with productLabel derived as in
     * createTrialReportOrder; code 0 shows the trial button, any other code hides it, and the
     * progress dialog is dismissed on every path, including errors.
     */
    public void getTrialReportRight() {
        showDialg();
        String productLabel = "";
        //朋友：6   亲密：7  职场：8  亲子：9
        if ("6".equals(productType)) {
            productLabel = "friend";//朋友
        } else if ("7".equals(productType)) {
            productLabel = "qinmi";//亲密
        } else if ("8".equals(productType)) {
            productLabel = "workplace";//职场
        } else if ("9".equals(productType)) {
            productLabel = "qinzi";//亲子
        }
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/em/newUser/trial/v9/getTrialReportRight?userId=" + CrashApplication.getInstance().getUid() + "&productLabel=" + productLabel);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "getTrailReportRight", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonOb = new JSONObject(response);
                    int code = jsonOb.getInt("code");
                    if (code == 0) {
                        //显示试用按钮
                        trialButton.setVisibility(View.VISIBLE);
                    } else {
                        trialButton.setVisibility(View.GONE);
                        if("该类型报告已经试用过了".equals(jsonOb.getString("message"))){

                        }
                    }
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        };

    }


    /**
     * Downloads an image with Volley as RGB_565 with no size limit (max width and height 0), then
     * scales it to the screen width keeping the aspect ratio; any failure, in download or scaling,
     * shows the launcher icon instead.
     */
    public void loadImageFromNetwork(String url, final ImageView imageView) {
        Request<Bitmap> imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                Bitmap scaledBitmap = null;
                try {
                    WindowManager wm = (WindowManager) getApplicationContext()
                            .getSystemService(Context.WINDOW_SERVICE);
                    int screenWidth = wm.getDefaultDisplay().getWidth();
                    int bitmapOriginalWidth = response.getWidth();
                    int bitmapOriginalHeight = response.getHeight();
                    // Same factor on both axes keeps proportions: a 540 x 300 bitmap on a 1080 px
                    // wide screen gets factor 2.0 and becomes 1080 x 600.
                    float factor = (float) screenWidth / bitmapOriginalWidth;
                    Matrix matrix = new Matrix();
                    matrix.postScale(factor, factor);
                    scaledBitmap = Bitmap.createBitmap(response, 0, 0,
                            bitmapOriginalWidth, bitmapOriginalHeight, matrix, true);
                    imageView.setImageBitmap(scaledBitmap);
                } catch (Exception e) {
                    scaledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    imageView.setImageBitmap(scaledBitmap);
                }

            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Bitmap fallbackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                imageView.setImageBitmap(fallbackBitmap);
            }
        });
        // Timeout of 60 seconds, one retry, and a backoff multiplier of 1.0 so the retry keeps the
        // same 60 second timeout.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(imageRequest);

    }

    /**
     * Single dispatcher for the popup buttons and the buy links, keyed on the clicked view's id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_pop_iv:
                Log.e(tag, "onClick: 分享");

                shareReport();
                break;
            case R.id.down_pop_iv:
                Log.e(tag, "onClick: 下载");

                break;
            case R.id.jiema_pop_iv:
                Log.e(tag, "onClick: 解密");
                // Records the decode analytics event and opens the guide list with type "one", the
                // same steps as the decodeLayout listener in bindClickListeners.
                Map<String,Object> segment=new HashMap<String,Object>();
                segment.put("appVersion", "Android" + CrashApplication.version);
                segment.put("appPlat", "Android");
                segment.put("countlySource", "combine");
                Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST",segment, 1);
                Intent guideIntent = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
                guideIntent.putExtra("type", "one");
                startActivity(guideIntent);
                break;
            case R.id.save_pop_iv:
                Log.e(tag, "onClick: 保存");

                saveOrder();
                break;
            // Toggles the popup. Opening makes each button visible and slides it from 0 up to
            // -(height*(i+1) + i*10) while fading in over 300 - 40*i ms; with height 120 and three
            // buttons the offsets are -120, -250 and -380 and the durations 300, 260 and 220 ms.
            // Closing runs the same paths in reverse.
            case R.id.close_pop_iv:
                if (!popupOpen) {
                    closePopImage.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
                    closePopImage.setBackgroundResource(0);
                    // Every button is spaced by the share button's height, so all popup buttons
                    // are laid out as if that size.
                    int height = sharePopImage.getHeight();
                    for (int i = 0; i < popImages.size(); i++) {

                        popImages.get(i).setVisibility(View.VISIBLE);
                        ObjectAnimator oa = ObjectAnimator.ofFloat(popImages.get(i)

                                , "translationY",

                                0, -(height * (i + 1) + i * 10));

                        ObjectAnimator oaobj = ObjectAnimator.ofFloat(popImages.get(i)

                                , "alpha",

                                0, 1);
                        playPopAnimation(oa, oaobj, 300 - i * 40);
                    }
                } else {
                    int height = sharePopImage.getHeight();
                    closePopImage.setImageDrawable(null);
                    closePopImage.setBackgroundResource(R.drawable.navigation_icon);
                    for (int i = 0; i < popImages.size(); i++) {

                        ObjectAnimator oa = ObjectAnimator.ofFloat(popImages.get(i)

                                , "translationY",


                                -(height * (i + 1) + i * 10), 0);

                        ObjectAnimator oaobj = ObjectAnimator.ofFloat(popImages.get(i)

                                , "alpha",

                                1, 0);

                        playPopAnimation(oa, oaobj, 300 - i * 40);
                    }
                }
                // Flipped after both branches, so the next tap runs the opposite animation.
                popupOpen = !popupOpen;
                break;
            // All seven buy links share one path: an analytics event, then PayReportActivity with
            // both names, dates, address-book ids and the order id.
            case R.id.buy_report_1:
            case R.id.buy_report_2:
            case R.id.buy_report_3:
            case R.id.buy_report_4:
            case R.id.buy_report_5:
            case R.id.buy_report_6:
            case R.id.buy_report_7:

                Map<String,Object> map=new HashMap<String,Object>();
                map.put("appVersion", "Android" + CrashApplication.version);
                map.put("appPlat", "Android");
                map.put("countlySource", "combine");
                map.put("type", "Combine");
                map.put("paid", "false");
                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_BUY",map, 1);

                Intent intent = new Intent(getApplicationContext(), PayReportActivity.class);
                intent.putExtra("name", firstPersonName);
                intent.putExtra("name2", secondPersonName);
                // productType must be a numeric string here, otherwise Integer.parseInt throws.
                intent.putExtra("product_id", Integer.parseInt(productType));
                intent.putExtra("addressbook_id", addressbookId1);
                intent.putExtra("addressbook_id2", addressbookId2);
                intent.putExtra("orderId", orderId);
                intent.putExtra("birthday", birthday);
                intent.putExtra("birthday2", birthday2);

                // An empty orderId sends from as "", any existing order sends "order".
                if ("".equals(orderId)) {
                    intent.putExtra("from", "");
                } else {
                    intent.putExtra("from", "order");
                }

                intent.putExtra("type", 2);
                startActivity(intent);
                break;
        }

    }


    /**
     * Order matters: extras are read first because initViews uses the dates and names, initViews
     * binds the views that the commitLayout visibility and bindClickListeners use, and the trial
     * check comes last so trialButton is already bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_cp_relation_4_friend_simple);
        StatusBarHelper.setStatusBar(this, true);
        LocaleUtils.applySavedLanguage(this);

        moodBasePath=HologramUrls.getHologramUrl(this);


        // Image options for the two profile photos: loading and placeholder drawables, cached in
        // memory and on disk; built before initViews starts the request that ends up using them.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras every text field stays null and the defaults for orderId and the flags
        // apply.
        if (bundle != null) {
            this.birthday = bundle.getString("one");
            // Reads the same extras bundle as bundle, fetched a second time.
            this.birthday2 = intent.getExtras().getString("two");
            this.birthdayTimestamp = DateUtils.parseToEpochMillis(this.birthday);
            this.birthday2Timestamp = DateUtils.parseToEpochMillis(this.birthday2);
            this.addressbookId1 = bundle.getString("addressbookId1");
            this.addressbookId2 = bundle.getString("addressbookId2");
            // Missing address-book ids become "" so intents carry an empty string and saveOrder's
            // isNotBlank checks leave them out.
            if (this.addressbookId1 == null) {
                this.addressbookId1 = "";
            }
            if (this.addressbookId2 == null) {
                this.addressbookId2 = "";
            }
            this.orderId = bundle.getString("orderId");
            if (this.orderId == null) {
                this.orderId = "";
            }
            this.isVip = bundle.getBoolean("vip");
            this.productType = bundle.getString("type");
            this.fromSource = bundle.getString("from");
            isSaveMode = bundle.getBoolean("isSave");
            firstPersonName = bundle.getString("name1");
            secondPersonName = bundle.getString("name2");
            // Any existing order id switches save mode off, whatever the isSave extra said.
            if(!"".equals(orderId)){
                isSaveMode=false;
            }

        }

        IntentFilter report = new IntentFilter();
        report.addAction("report_list2_refresh");
        report.addAction("report_refresh");
        // RECEIVER_NOT_EXPORTED keeps the receiver from being reached by broadcasts from other
        // apps; it is matched by the unregisterReceiver call in onDestroy.
        registerReceiver(refreshReceiver, report, Context.RECEIVER_NOT_EXPORTED);

        Log.e(tag,"onCreate: =========="+isSaveMode);

        initViews();
        if (isSaveMode) {
            commitLayout.setVisibility(View.VISIBLE);
        } else {
            commitLayout.setVisibility(View.GONE);
        }


        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.displayMetrics = dm;
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;

        bindClickListeners();

        // Only non-paid members are checked for a trial period; members never see the trial button
        // change.
        if(!CrashApplication.isPaidMember()){
            //查看是否是试用期
            checkIsTrialPeriod();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver in onCreate.
        unregisterReceiver(refreshReceiver);
    }

    /**
     * On the first back press (repeat count 0) it asks to save in save mode or closes the screen
     * otherwise; it returns false for every key, reporting the event as not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if (isSaveMode) {
                dialog();
            } else {
                finish();
            }

        }

        return false;

    }
    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Share permission granted retries shareReport, denied shows the settings dialog plus a toast;
     * the other code only records the grant; unknown codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == sharePermissionCode) {
            // An empty results array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareReport();
            } else {
                showPermissionDialog();
                Toast.makeText(this, "权限申请已被拒绝", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == otherPermissionCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                otherPermissionGranted = true;
            } else {
                showPermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session start and stop are paired with this Activity's onStart and onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();

    }


    /**
     * Returns content with characters from start up to but not including end colored hexColor; an
     * invalid color or out-of-range indices throw inside the try and the plain string is returned
     * instead, e.g. start -3 on a 4-character string.
     */
    public final SpannableString colorSubstring(String content, String hexColor, int start, int end) {
        SpannableString spannableString = new SpannableString(content);
        try {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(hexColor));
            spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    /**
     * Non-cancelable dialog whose only button opens the system application settings list; it is
     * shown after any permission denial.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getString(R.string.permisson_request));
        alertBuilder.setMessage(getString(R.string.permisson_intro));
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                startActivity(intent); // Take the User to Settings
            }
        });
        alertBuilder.show();

    }

    /**
     * Load-fail dialog whose OK button finishes the screen; it is shown only while
     * CrashApplication reports this Activity in the foreground, otherwise nothing is shown and the
     * screen stays as it is.
     */
    public final void showLoadFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(getResources().getString(R.string.dialog_hint_));
        builder.setMessage(getResources().getString(R.string.mimaku_load_fail));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                finish();
            }
        });


        if (CrashApplication.isForeground(this)) {
            builder.show();
        }
    }

    /**
     * Decodes a drawable, scales it to the screen width keeping the aspect ratio, and returns an
     * ARGB_4444 copy; a 471 x 445 drawable on a 1080 px screen gets factor about 2.293 and becomes
     * 1080 x 1020.
     */
    public final Bitmap loadScaledBitmap(int drawableId) {
        WindowManager wm = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        int bitmapOriginalWidth = bitmap.getWidth();
        int bitmapOriginalHeight = bitmap.getHeight();
        float factor = (float) screenWidth / (float) bitmapOriginalWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(factor, factor);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmapOriginalWidth, bitmapOriginalHeight, matrix, true);
        newBitmap = newBitmap.copy(Bitmap.Config.ARGB_4444, false);
        return newBitmap;
    }

    // 按圆图实际尺寸与设计尺寸的比例放置标签
    public void setDiagramView(View view, int left, int top) {
        if (quanWidth == 1440) {
            designWidth = 463;
            designHeight = 437;
        } else {
            designWidth = 471;
            designHeight = 445;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Margins are applied as left and top inside a FrameLayout.LayoutParams, so each label
        // must sit in a FrameLayout for them to take effect.
        layoutParams.setMargins(left * quanWidth / designWidth, top * quanHeight / designHeight, 0, 0);
        view.setLayoutParams(layoutParams);
    }


    /**
     * Lazily creates the progress dialog, sets its message on each call and shows it only if
     * hidden, so repeated calls never stack dialogs; callers must dismiss it in their callbacks.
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
     * Wires the back button, save bar, decode area and trial button; it must run after initViews
     * because every view it touches is bound there.
     */
    public final void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same choice as onKeyDown: confirm saving in save mode, otherwise close.
                if (isSaveMode) {
                    dialog();
                } else {
                    finish();
                }

            }
        });

        // isNotBlank guards against a null fromSource before equals is called.
        if (StringUtils.isNotBlank(fromSource) && fromSource.equals("list")) {
            commitLayout.setVisibility(View.GONE);
        }
        commitLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveOrder();

            }
        });

        decodeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Map<String,Object> segment=new HashMap<String,Object>();
                segment.put("appVersion", "Android" + CrashApplication.version);
                segment.put("appPlat", "Android");
                segment.put("countlySource", "combine");
                Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST",segment, 1);
                Intent guideIntent = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
                guideIntent.putExtra("type", "one");
                startActivity(guideIntent);

            }
        });
        // A tap creates the trial order; the button only becomes visible after getTrialReportRight
        // returns code 0.
        trialButton.setOnClickListener(new View.OnClickListener() {
            public  void onClick(View view) {
                createTrialReportOrder();
            }
        });
    }

    /**
     * Opens the full report matching productType (6 friend, 7 intimacy, 8 job, 9 parent-child),
     * recording a paid check event with a type name per product; every branch passes vip true,
     * isSave true and an empty order id. An unknown type does nothing, and this screen is not
     * finished.
     */
    public void toCpReport(String name1, String name2) {
        if ("6".equals(productType)) {
            Map<String,Object> segment=new HashMap<String,Object>();
            segment.put("appVersion", "Android" + CrashApplication.version);
            segment.put("appPlat", "Android");
            segment.put("countlySource", "combine");
            segment.put("type", "Combine");
            segment.put("paid", "true");
            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK",segment, 1);
            Intent reportIntent = new Intent(context, V9AssociateFriendActivity.class);
            reportIntent.putExtra("vip", true);
            reportIntent.putExtra("one", this.birthday);
            reportIntent.putExtra("two", this.birthday2);
            reportIntent.putExtra("addressbookId1", this.addressbookId1);
            reportIntent.putExtra("addressbookId2", this.addressbookId2);
            reportIntent.putExtra("type", "6");
            reportIntent.putExtra("isSave", true);
            reportIntent.putExtra("orderId", "");
            reportIntent.putExtra("name1", name1);
            reportIntent.putExtra("name2", name2);
            startActivity(reportIntent);
        } else if ("7".equals(productType)) {
            Map<String,Object> map=new HashMap<String,Object>();
            map.put("appVersion", "Android" + CrashApplication.version);
            map.put("appPlat", "Android");
            map.put("countlySource", "combine");
            map.put("type", "Intimacy");
            map.put("paid", "true");
            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK",map, 1);
            Intent reportIntent = new Intent(context, V9AssociateQinmiActivity.class);
            reportIntent.putExtra("vip", true);
            reportIntent.putExtra("one", this.birthday);
            reportIntent.putExtra("two", this.birthday2);
            reportIntent.putExtra("addressbookId1", this.addressbookId1);
            reportIntent.putExtra("addressbookId2", this.addressbookId2);
            reportIntent.putExtra("type", "7");
            reportIntent.putExtra("orderId", "");
            reportIntent.putExtra("isSave", true);
            reportIntent.putExtra("name1", name1);
            reportIntent.putExtra("name2", name2);
            startActivity(reportIntent);
        } else if ("8".equals(productType)) {
            Map<String,Object> map=new HashMap<String,Object>();
            map.put("appVersion", "Android" + CrashApplication.version);
            map.put("appPlat", "Android");
            map.put("countlySource", "combine");
            map.put("type", "WorkReport");
            map.put("paid", "true");
            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK",map, 1);
            Intent reportIntent = new Intent(context, V9AssociateJobActivity.class);
            reportIntent.putExtra("vip", true);
            reportIntent.putExtra("one", this.birthday);
            reportIntent.putExtra("two", this.birthday2);
            reportIntent.putExtra("addressbookId1", this.addressbookId1);
            reportIntent.putExtra("addressbookId2", this.addressbookId2);
            reportIntent.putExtra("type", "8");
            reportIntent.putExtra("isSave", true);
            reportIntent.putExtra("orderId", "");
            reportIntent.putExtra("name1", name1);
            reportIntent.putExtra("name2", name2);
            startActivity(reportIntent);
        } else if ("9".equals(productType)) {
            Map<String,Object> map=new HashMap<String,Object>();
            map.put("appVersion", "Android" + CrashApplication.version);
            map.put("appPlat", "Android");
            map.put("countlySource", "combine");
            map.put("type", "QinziReport");
            map.put("paid", "true");
            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK",map, 1);
            Intent reportIntent = new Intent(context, V9CountReportQinziVipActivity.class);
            reportIntent.putExtra("vip", true);
            reportIntent.putExtra("one", this.birthday);
            reportIntent.putExtra("two", this.birthday2);
            reportIntent.putExtra("addressbookId1", this.addressbookId1);
            reportIntent.putExtra("addressbookId2", this.addressbookId2);
            reportIntent.putExtra("type", "9");
            reportIntent.putExtra("isSave", true);
            reportIntent.putExtra("orderId", "");
            reportIntent.putExtra("name1", name1);
            reportIntent.putExtra("name2", name2);
            startActivity(reportIntent);
        }
    }

    /**
     * Binds views and fills them in a fixed order: labels first, then dates and numerology values,
     * then the async report request, then the save bar, buy links and box sizes, then the popup
     * list, diagram positions and finally the trial button.
     */
    public final void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        birthdayText = (TextView) findViewById(R.id.yearSection);
        cfLabelA = (TextView) findViewById(R.id.cf_a);
        cfLabelB = (TextView) findViewById(R.id.cf_b);
        cfLabelC = (TextView) findViewById(R.id.cf_c);
        cfLabelD = (TextView) findViewById(R.id.cf_d);
        cfLabelE = (TextView) findViewById(R.id.cf_e);
        cfLabelF = (TextView) findViewById(R.id.cf_f);
        cfLabelG = (TextView) findViewById(R.id.cf_g);
        cfLabelH = (TextView) findViewById(R.id.cf_h);
        cfLabelI = (TextView) findViewById(R.id.cf_i);
        cfLabelJ = (TextView) findViewById(R.id.cf_j);
        cfLabelK = (TextView) findViewById(R.id.cf_k);
        cfLabelL = (TextView) findViewById(R.id.cf_l);
        cfLabelM = (TextView) findViewById(R.id.cf_m);
        cfLabelN = (TextView) findViewById(R.id.cf_n);
        cfLabelO = (TextView) findViewById(R.id.cf_o);
        cfLabelP = (TextView) findViewById(R.id.cf_p);
        cfLabelQ = (TextView) findViewById(R.id.cf_q);
        cfLabelR = (TextView) findViewById(R.id.cf_r);
        cfLabelS = (TextView) findViewById(R.id.cf_s);
        cfLabelT = (TextView) findViewById(R.id.cf_t);
        cfLabelU = (TextView) findViewById(R.id.cf_u);
        cfLabelV = (TextView) findViewById(R.id.cf_v);
        cfLabelW = (TextView) findViewById(R.id.cf_w);
        cfLabelX = (TextView) findViewById(R.id.cf_x);
        birthday2Text = (TextView) findViewById(R.id.yearSection1);
        hfLabelA = (TextView) findViewById(R.id.hf_a);
        hfLabelB = (TextView) findViewById(R.id.hf_b);
        hfLabelC = (TextView) findViewById(R.id.hf_c);
        hfLabelD = (TextView) findViewById(R.id.hf_d);
        hfLabelE = (TextView) findViewById(R.id.hf_e);
        hfLabelF = (TextView) findViewById(R.id.hf_f);
        hfLabelG = (TextView) findViewById(R.id.hf_g);
        hfLabelH = (TextView) findViewById(R.id.hf_h);
        hfLabelI = (TextView) findViewById(R.id.hf_i);
        hfLabelJ = (TextView) findViewById(R.id.hf_j);
        hfLabelK = (TextView) findViewById(R.id.hf_k);
        hfLabelL = (TextView) findViewById(R.id.hf_l);
        hfLabelM = (TextView) findViewById(R.id.hf_m);
        hfLabelN = (TextView) findViewById(R.id.hf_n);
        hfLabelO = (TextView) findViewById(R.id.hf_o);
        hfLabelP = (TextView) findViewById(R.id.hf_p);
        hfLabelQ = (TextView) findViewById(R.id.hf_q);
        hfLabelR = (TextView) findViewById(R.id.hf_r);
        hfLabelS = (TextView) findViewById(R.id.hf_s);
        hfLabelT = (TextView) findViewById(R.id.hf_t);
        hfLabelU = (TextView) findViewById(R.id.hf_u);
        hfLabelV = (TextView) findViewById(R.id.hf_v);
        hfLabelW = (TextView) findViewById(R.id.hf_w);
        hfLabelX = (TextView) findViewById(R.id.hf_x);
        individualityLayout = (LinearLayout) findViewById(R.id.individuality_ll);
        friendInteractivityLayout = (LinearLayout) findViewById(R.id.friend_interactivity_ll);
        studyConsumeLayout = (LinearLayout) findViewById(R.id.study_consume_ll);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        // Loading is shown until getServerUser receives code 0 and hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        studyGrowLayout = (LinearLayout) findViewById(R.id.study_grow_ll);
        decodeLayout = (RelativeLayout) findViewById(R.id.counterport_jiema);
        watermarkLayout = (RelativeLayout) findViewById(R.id.watermark_rl);
        pieChart = (PieChart) findViewById(R.id.associate_pie_chart2);
        helpRateBar = (ProgressBar) findViewById(R.id.helpRate);
        helpRateText = (TextView) findViewById(R.id.helpRate_tv);
        mindRateBar = (ProgressBar) findViewById(R.id.mindRate);
        mindRateText = (TextView) findViewById(R.id.mindRate_tv);
        interactionLayout = (LinearLayout) findViewById(R.id.interaction_tv);
        // Both dimensions come from the screen-width-scaled diagram bitmap, which is decoded once
        // for each call; they must be set before layoutDiagramViews.
        quanWidth = loadScaledBitmap(R.drawable.quan_associate).getWidth();
        quanHeight = loadScaledBitmap(R.drawable.quan_associate).getHeight();

        photoView1 = (CircleImageView) findViewById(R.id.photo1);
        photoView2 = (CircleImageView) findViewById(R.id.photo2);


        TextView[] cfLabel = {cfLabelA, cfLabelB, cfLabelC, cfLabelD, cfLabelE, cfLabelF, cfLabelG,
                cfLabelH, cfLabelI, cfLabelJ, cfLabelK, cfLabelL, cfLabelM, cfLabelN,
                cfLabelO, cfLabelP, cfLabelQ, cfLabelR, cfLabelS, cfLabelT, cfLabelU, cfLabelV, cfLabelW, cfLabelX};
        TextView[] hfLabel = {hfLabelA, hfLabelB, hfLabelC, hfLabelD, hfLabelE, hfLabelF, hfLabelG,
                hfLabelH, hfLabelI, hfLabelJ, hfLabelK, hfLabelL, hfLabelM, hfLabelN,
                hfLabelO, hfLabelP, hfLabelQ, hfLabelR, hfLabelS, hfLabelT, hfLabelU, hfLabelV, hfLabelW, hfLabelX};
        // Dates must be yyyy-MM-dd; a parse failure is printed and leaves the matching Date null.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        birthdayText.setText(birthday);
        birthday2Text.setText(birthday2);
        try {
            birthdayDate = format.parse(birthday);
            if (birthday2 != null) {
                birthday2Date = format.parse(birthday2);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        BirthNumerology numerology = new BirthNumerology(birthdayDate);
        BirthNumerology partnerNumerology = new BirthNumerology(birthday2Date);
        // getAllValues() must hold at least 24 entries, index i going to the label with the i-th
        // letter.
        for (int i = 0; i < 24; i++)
            cfLabel[i].setText(numerology.getAllValues()[i]);
        for (int i = 0; i < 24; i++)
            hfLabel[i].setText(partnerNumerology.getAllValues()[i]);

        // Started mid-method; Volley delivers the response on the main thread later, after
        // initViews has returned, so views bound below are ready when populateRelationInfo runs.
        getServerUser();



        int coreNumber1 = Integer.parseInt(numerology.getCoreNumber());
        int coreNumber2 = Integer.parseInt(partnerNumerology.getCoreNumber());







        commitLayout = (RelativeLayout) findViewById(R.id.commit);



        mbBox1Layout = (RelativeLayout) findViewById(R.id.rl_mb_1_box);
        mbImage1 = (ImageView) findViewById(R.id.iv_mb_1);
        buyReport1View = (TextView) findViewById(R.id.buy_report_1);
        // Each buy link goes to onClick with the Activity as listener.
        buyReport1View.setOnClickListener(this);
        mbBox2Layout = (RelativeLayout) findViewById(R.id.rl_mb_2_box);
        mbImage2 = (ImageView) findViewById(R.id.iv_mb_2);
        buyReport2View = (TextView) findViewById(R.id.buy_report_2);
        buyReport2View.setOnClickListener(this);
        mbBox3Layout = (RelativeLayout) findViewById(R.id.rl_mb_box_3);
        mbImage3 = (ImageView) findViewById(R.id.iv_mb_3);
        buyReport3View = (TextView) findViewById(R.id.buy_report_3);
        buyReport3View.setOnClickListener(this);
        mbBox4Layout = (RelativeLayout) findViewById(R.id.rl_mb_box_4);
        mbImage4 = (ImageView) findViewById(R.id.iv_mb_4);
        buyReport4View = (TextView) findViewById(R.id.buy_report_4);
        buyReport4View.setOnClickListener(this);
        mbBox5Layout = (RelativeLayout) findViewById(R.id.rl_mb_box_5);
        mbImage5 = (ImageView) findViewById(R.id.iv_mb_5);
        buyReport5View = (TextView) findViewById(R.id.buy_report_5);
        buyReport5View.setOnClickListener(this);
        mbBox6Layout = (RelativeLayout) findViewById(R.id.rl_mb_box_6);
        mbImage6 = (ImageView) findViewById(R.id.iv_mb_6);
        buyReport6View = (TextView) findViewById(R.id.buy_report_6);
        buyReport6View.setOnClickListener(this);
        mbBox7Layout = (RelativeLayout) findViewById(R.id.rl_mb_box_7);
        mbImage7 = (ImageView) findViewById(R.id.iv_mb_7);
        buyReport7View = (TextView) findViewById(R.id.buy_report_7);
        buyReport7View.setOnClickListener(this);



        appTitleText = (TextView) findViewById(R.id.codeTxtAppTitle);
        leftNameText = (TextView) findViewById(R.id.left_name);
        rightNameText = (TextView) findViewById(R.id.right_name);

        leftNameText.setText(firstPersonName);
        rightNameText.setText(secondPersonName);
        getAndroiodScreenProperty();
        int width = screenWidth;
        // Each box and its image get the screen width and a fixed share of it as height, truncated
        // by the int cast: on a 1080 px screen this box becomes 1080 x 874 (1080 * 0.81 = 874.8).
        int box1Height = (int) (width * 0.81);
        // The box's parent must be a LinearLayout and the image's parent a RelativeLayout, or
        // these casts throw ClassCastException.
        LinearLayout.LayoutParams box1Params = (LinearLayout.LayoutParams) mbBox1Layout.getLayoutParams();
        box1Params.width = width;
        box1Params.height = box1Height;
        mbBox1Layout.setLayoutParams(box1Params);

        RelativeLayout.LayoutParams image1Params = (RelativeLayout.LayoutParams) mbImage1.getLayoutParams();
        image1Params.width = width;
        image1Params.height = box1Height;
        mbImage1.setLayoutParams(image1Params);

        int width2 = screenWidth;
        int box2Height = (int) (width2 * 0.98);

        LinearLayout.LayoutParams box2Params = (LinearLayout.LayoutParams) mbBox2Layout.getLayoutParams();
        box2Params.width = width2;
        box2Params.height = box2Height;
        mbBox2Layout.setLayoutParams(box2Params);

        RelativeLayout.LayoutParams image2Params = (RelativeLayout.LayoutParams) mbImage2.getLayoutParams();
        image2Params.width = width2;
        image2Params.height = box2Height;
        mbImage2.setLayoutParams(image2Params);



        int width3 = screenWidth;
        int box3Height = (int) (width3 * 0.76);

        LinearLayout.LayoutParams box3Params = (LinearLayout.LayoutParams) mbBox3Layout.getLayoutParams();
        box3Params.width = width3;
        box3Params.height = box3Height;
        mbBox3Layout.setLayoutParams(box3Params);

        RelativeLayout.LayoutParams image3Params = (RelativeLayout.LayoutParams) mbImage3.getLayoutParams();
        image3Params.width = width3;
        image3Params.height = box3Height;
        mbImage3.setLayoutParams(image3Params);


        int width4 = screenWidth;
        int box4Height = (int) (width4 * 0.75);

        LinearLayout.LayoutParams box4Params = (LinearLayout.LayoutParams) mbBox4Layout.getLayoutParams();
        box4Params.width = width4;
        box4Params.height = box4Height;
        mbBox4Layout.setLayoutParams(box4Params);

        RelativeLayout.LayoutParams image4Params = (RelativeLayout.LayoutParams) mbImage4.getLayoutParams();
        image4Params.width = width4;
        image4Params.height = box4Height;
        mbImage4.setLayoutParams(image4Params);


        int width5 = screenWidth;
        int box5Height = (int) (width5 * 0.83);

        LinearLayout.LayoutParams box5Params = (LinearLayout.LayoutParams) mbBox5Layout.getLayoutParams();
        box5Params.width = width5;
        box5Params.height = box5Height;
        mbBox5Layout.setLayoutParams(box5Params);

        RelativeLayout.LayoutParams image5Params = (RelativeLayout.LayoutParams) mbImage5.getLayoutParams();
        image5Params.width = width5;
        image5Params.height = box5Height;
        mbImage5.setLayoutParams(image5Params);





        int width6 = screenWidth;
        // A factor above 1 makes this box taller than wide: 1080 px wide gives 1198 px high.
        int box6Height = (int) (width6 * 1.11);

        LinearLayout.LayoutParams box6Params = (LinearLayout.LayoutParams) mbBox6Layout.getLayoutParams();
        box6Params.width = width6;
        box6Params.height = box6Height;
        mbBox6Layout.setLayoutParams(box6Params);

        RelativeLayout.LayoutParams image6Params = (RelativeLayout.LayoutParams) mbImage6.getLayoutParams();
        image6Params.width = width6;
        image6Params.height = box6Height;
        mbImage6.setLayoutParams(image6Params);


        int width7 = screenWidth;
        int box7Height = (int) (width7 * 0.96);

        LinearLayout.LayoutParams box7Params = (LinearLayout.LayoutParams) mbBox7Layout.getLayoutParams();
        box7Params.width = width7;
        box7Params.height = box7Height;
        mbBox7Layout.setLayoutParams(box7Params);

        RelativeLayout.LayoutParams image7Params = (RelativeLayout.LayoutParams) mbImage7.getLayoutParams();
        image7Params.width = width7;
        image7Params.height = box7Height;
        mbImage7.setLayoutParams(image7Params);



        sharePopImage = (ImageView) findViewById(R.id.share_pop_iv);
        sharePopImage.setOnClickListener(this);
        downPopImage = (ImageView) findViewById(R.id.down_pop_iv);
        downPopImage.setOnClickListener(this);
        decodePopImage = (ImageView) findViewById(R.id.jiema_pop_iv);
        decodePopImage.setOnClickListener(this);
        closePopImage = (ImageView) findViewById(R.id.close_pop_iv);
        closePopImage.setOnClickListener(this);
        // Popup order sets slide distance: decode is index 0 nearest the toggle, save is added
        // only in save mode, and share is always last and farthest.
        popImages.add(decodePopImage);
        if (isSaveMode) {
            savePopImage = (ImageView) findViewById(R.id.save_pop_iv);
            savePopImage.setOnClickListener(this);
            popImages.add(savePopImage);
        }
        popImages.add(sharePopImage);
        // Runs after quanWidth and quanHeight are known, since setDiagramView scales by them.
        layoutDiagramViews();
         trialButton = (Button) findViewById(R.id.trial_btn);



    }

    /**
     * Places all 48 labels by design coordinates; both sets use identical coordinates, so the
     * second diagram mirrors the first's layout.
     */
    public final void layoutDiagramViews() {
        setDiagramView(cfLabelA, 141, 265);
        setDiagramView(cfLabelB, 153, 265);
        setDiagramView(cfLabelC, 176, 265);
        setDiagramView(cfLabelD, 188, 265);
        setDiagramView(cfLabelE, 223, 265);
        setDiagramView(cfLabelF, 235, 265);
        setDiagramView(cfLabelG, 258, 265);
        setDiagramView(cfLabelH, 270, 265);
        setDiagramView(cfLabelI, 149, 240);
        setDiagramView(cfLabelJ, 181, 240);
        setDiagramView(cfLabelK, 231, 240);
        setDiagramView(cfLabelL, 267, 240);
        setDiagramView(cfLabelM, 165, 198);
        setDiagramView(cfLabelN, 249, 198);
        setDiagramView(cfLabelO, 204, 146);
        setDiagramView(cfLabelP, 224, 92);
        setDiagramView(cfLabelQ, 180, 92);
        setDiagramView(cfLabelR, 203, 60);
        setDiagramView(cfLabelS, 105, 122);
        setDiagramView(cfLabelT, 300, 122);
        setDiagramView(cfLabelW, 161, 122);
        setDiagramView(cfLabelV, 240, 122);
        setDiagramView(cfLabelU, 266, 122);
        setDiagramView(cfLabelX, 139, 122);

        setDiagramView(hfLabelA, 141, 265);
        setDiagramView(hfLabelB, 153, 265);
        setDiagramView(hfLabelC, 176, 265);
        setDiagramView(hfLabelD, 188, 265);
        setDiagramView(hfLabelE, 223, 265);
        setDiagramView(hfLabelF, 235, 265);
        setDiagramView(hfLabelG, 258, 265);
        setDiagramView(hfLabelH, 270, 265);
        setDiagramView(hfLabelI, 149, 240);
        setDiagramView(hfLabelJ, 181, 240);
        setDiagramView(hfLabelK, 231, 240);
        setDiagramView(hfLabelL, 267, 240);
        setDiagramView(hfLabelM, 165, 198);
        setDiagramView(hfLabelN, 249, 198);
        setDiagramView(hfLabelO, 204, 146);
        setDiagramView(hfLabelP, 224, 92);
        setDiagramView(hfLabelQ, 180, 92);
        setDiagramView(hfLabelR, 203, 60);
        setDiagramView(hfLabelS, 105, 122);
        setDiagramView(hfLabelT, 300, 122);
        setDiagramView(hfLabelW, 161, 122);
        setDiagramView(hfLabelV, 240, 122);
        setDiagramView(hfLabelU, 266, 122);
        setDiagramView(hfLabelX, 139, 122);
    }

    /**
     * 保存当前关系报告
     */
    public final void saveOrder() {
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("appVersion", "Android" + CrashApplication.version);
        map.put("appPlat", "Android");
        map.put("countlySource", "combine");
        map.put("type", "Combine");
        map.put("paid", "false");
        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SAVE",map, 1);

        String path = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/cp/order/v11/add");
        CrashApplication application = CrashApplication.getInstance();

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + application.getUid());
        params.put("birthday", birthday);
        params.put("birthday2", birthday2);
        params.put("product_id", productType);
        params.put("name", firstPersonName);
        params.put("name2", secondPersonName);
        params.put("type", "2");
        params.put("source", "Android");

        if (StringUtils.isNotBlank(addressbookId1)) {
            params.put("addressbook_id", addressbookId1);
        }
        if (StringUtils.isNotBlank(addressbookId2)) {
            params.put("addressbook_id2", addressbookId2);
        }

        new AuthRequest(context, Request.Method.POST, path, "cp_relation_create", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // This endpoint is judged by the boolean success field, unlike the other
                    // requests here, which check code 0.
                    if (json.getBoolean("success")) {
                        Toast.makeText(context, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * Options for the profile photo loads, built in onCreate.
     */
    public DisplayImageOptions imageOptions;

    /**
     * Fills the relation section from the report's data object: both photos from hf and hf2, the
     * mind and help rates as progress and percentage text, and one TextView per hudongIntroList
     * entry; a JSONException stops filling at the failing step and is only printed.
     */
    public final void populateRelationInfo(JSONObject json) {


        // Nine paths are appended on every call, keeping index n pointing at n.png.
        moodImagePaths.add("");
        moodImagePaths.add(moodBasePath+"/mooddegree/1.png");
        moodImagePaths.add(moodBasePath+"/mooddegree/2.png");
        moodImagePaths.add(moodBasePath+"/mooddegree/3.png");
        moodImagePaths.add(moodBasePath+"/mooddegree/4.png");
        moodImagePaths.add(moodBasePath+"/mooddegree/5.png");
        moodImagePaths.add(moodBasePath+"/mooddegree/6.png");
        moodImagePaths.add(moodBasePath+"/mooddegree/7.png");
        moodImagePaths.add(moodBasePath+"/mooddegree/8.png");

        try {
            ImageLoader.getInstance().displayImage(hfJson1.getJSONObject("relationship").getString("photo"), photoView1, imageOptions);
            ImageLoader.getInstance().displayImage(hfJson2.getJSONObject("relationship").getString("photo"), photoView2, imageOptions);
            mindRateBar.setProgress(json.getInt("mindRate"));
            helpRateBar.setProgress(json.getInt("helpRate"));
            mindRateText.setText(json.getInt("mindRate") + "%");
            helpRateText.setText(json.getInt("helpRate") + "%");
            int mood_degree = json.getInt("helpRate");


            // One LayoutParams instance with weight 1 is shared by every interaction TextView;
            // styleTextView sets its top margin on each pass.
            LinearLayout.LayoutParams textT=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1);
            // Cleared first so a repeated response does not duplicate the interaction texts.
            interactionLayout.removeAllViews();
            for(int s=0;s<json.getJSONArray("hudongIntroList").length();s++){
                TextView textView=new TextView(context);
                // Only the last entry gets the appended resource string and a grey span over its
                // final 7 characters; for a combined length of 30 the span covers indexes 23 to
                // 30, and a combined text shorter than 7 is left uncolored by colorSubstring's
                // catch.
                if(json.getJSONArray("hudongIntroList").length()-1==s){
                    String builder = json.getJSONArray("hudongIntroList").getString(s)+getString(R.string.from_mmk);
                     textView.setText(colorSubstring(builder, "#999999", builder.length() - 7, builder.length()));
                }else{
                    textView.setText(json.getJSONArray("hudongIntroList").getString(s));
                }
                styleTextView(textT, textView);
                interactionLayout.addView(textView,textT);
            }





        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Styles an interaction line: 0.1 em letter spacing, 1.5 line-height multiplier, a raw 15 px
     * top margin on the shared params, and 16 sp text in the report grey.
     */
    public final void styleTextView(LinearLayout.LayoutParams textT, TextView textView) {
        textView.setLetterSpacing(0.1f);
        textView.setLineSpacing(0.0f, 1.5f);
        textT.setMargins(0, 15, 0, 0);
        textView.setTextColor(getResources().getColor(R.color.v9_cp_textG4));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }


    /**
     * Records the share event, stores the share title, body, URL and the current user's name and
     * solar birth date in the SHARE_WEIXI preferences, then opens ShareDialogActivity with the
     * same content and a JSON string of this pair's data.
     */
    public final void shareReport() {
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("appVersion", "Android" + CrashApplication.version);
        map.put("appPlat", "Android");
        map.put("countlySource", "combine");
        map.put("type", "Combine");
        map.put("paid", "false");
        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SHARE",map, 1);
        // Product 6 is hard-coded into the share URL and icon regardless of productType; refid
        // carries the current user id.
        String shareUrl = "https://wx.app.example/cp/product/" + 6 + "?refid=" + CrashApplication.getInstance().getUid();
        //微信分享
        SharedPreferences systemParams = getSharedPreferences("SHARE_WEIXI", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = systemParams.edit();
        editor.putInt("userId", CrashApplication.getInstance().getUid());
        editor.putBoolean("isShare", true);
        editor.putString("name", CrashApplication.getInstance().getCurrentUser().getNickname());
        editor.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
        editor.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
        editor.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
        editor.putString("title", "看看你们是不是“老铁”");
        editor.putString("body", "是友谊的小船还是巨轮");
        editor.putString("url", shareUrl);
        // commit() writes synchronously, so the stored values are in place before the share screen
        // is launched.
        editor.commit();


        Map<String, String> paramsc = new HashMap<String, String>();
        paramsc.put("product_id", "6");
        paramsc.put("user_id", CrashApplication.getInstance().getUid() + "");
        paramsc.put("birthday", birthday);
        paramsc.put("name", firstPersonName);
        paramsc.put("birthday2", birthday2);
        paramsc.put("name2", secondPersonName);
        paramsc.put("source", "Android");
        Intent intent = new Intent(this, ShareDialogActivity.class);
        intent.putExtra("share_img", "https://oss.app.example/upload/cp/img/icon_" + 6 + ".png");
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("share_title", "看看你们是不是“老铁”");
        intent.putExtra("share_body", "是友谊的小船还是巨轮");

        // record_id carries the first birth date string and record_id2 the user id as an int.
        intent.putExtra("record_id", birthday);
        intent.putExtra("record_id2", CrashApplication.getInstance().getUid());


        intent.putExtra("type", ModuleType.REPORT.getCode());
        // The pair's product id, user id, dates, names and source are serialized into one JSON
        // string for the param_str extra.
        intent.putExtra("param_str", new JSONObject(paramsc).toString());
        this.startActivity(intent);
    }
}
