/*
 * Shows a free two-person report for two birthdays and can save it as an order, pass the user to
 * payment, or share it. onCreate reads the intent extras into fields, registers a refresh
 * receiver, and calls bindViews, which fills both 24-cell number diagrams from BirthNumerology and
 * starts the report request. A successful response stores hf and hf2 and then calls showReport.
 * isSaveEnabled, set in onCreate, decides whether the commit button and save icon appear and
 * whether back asks to save. bindViews must run before bindClickListeners, because it assigns the
 * views that method uses.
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
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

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
import net.syrivik.mima96.activity.teacher.TeacherTeamActivity;
import net.syrivik.mima96.ui.CircleImageView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.DateUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;

import androidx.core.app.ActivityCompat;

import com.android.volley.toolbox.ImageRequest;

public class AssociateFriendSimpleActivity extends Activity implements View.OnClickListener {

    public static final int COUNTREPORT_KEYWORD_A_TV = R.id.countreport_keyword_a_tv;
    /**
     * Log tag used by the Log.e calls in onClick and onCreate.
     */
    public String tag = getClass().getSimpleName();
    public ImageButton backBtn;
    public TextView yearSectionText, yearSection1Text;
    /**
     * Cells of the first person's diagram, filled in order A to X from index 0 to 23 of
     * leftNumerology.getAllValues() and placed by layoutDiagramViews.
     */
    public TextView cfTextA, cfTextB, cfTextC, cfTextD, cfTextE, cfTextF, cfTextG, cfTextH, cfTextI, cfTextJ, cfTextK, cfTextL, cfTextM, cfTextN, cfTextO, cfTextP, cfTextQ, cfTextR, cfTextS, cfTextT, cfTextU, cfTextV, cfTextW, cfTextX;
    /**
     * Cells of the second person's diagram, filled and placed the same way from rightNumerology,
     * using the same coordinates as the cf cells.
     */
    public TextView hfTextA, hfTextB, hfTextC, hfTextD, hfTextE, hfTextF, hfTextG, hfTextH, hfTextI, hfTextJ, hfTextK, hfTextL, hfTextM, hfTextN, hfTextO, hfTextP, hfTextQ, hfTextR, hfTextS, hfTextT, hfTextU, hfTextV, hfTextW, hfTextX;
    public LinearLayout loadingLayout, individualityLayout, studyConsumeLayout, studyGrowLayout, interactivityLayout;
    /**
     * mDate holds birthday parsed as yyyy-MM-dd. bdDate stays null when birthday2 is null or fails
     * to parse, and both are then handed to BirthNumerology as they are.
     */
    public Date mDate = null, bdDate = null;
    public LinearLayout interactionLayout;
    public TextView helpRateText, mindRateText;
    /**
     * The activity itself, used as the context for dialogs, requests, toasts and created views,
     * including inside anonymous classes.
     */
    public Context context = this;
    /**
     * birthday and birthday2 come from the extras "one" and "two". They are sent unchanged in the
     * report URL path, the order and the share parameters.
     */
    public String birthday, birthday2, name1, name2;
    /**
     * Epoch milliseconds produced by DateUtils.parseToEpochMillis from the two birthday strings in
     * onCreate.
     */
    public Long birthdayLong, birthdayLong2; // 生日转成Long
    public ProgressBar helpRateBar, mindRateBar;
    public LinearLayout ll_feature1;
    public TextView appTitleTxt;
    public TextView leftNameText, rightNameText;
    /**
     * Comes from the "isSave" extra. It is forced to false when an order id arrives, and cleared
     * by the refresh receiver before the full report opens.
     */
    public boolean isSaveEnabled;
    public AlertDialog alertDialog;
    public View dialogView;
    /**
     * Comes from the "vip" extra. The refresh receiver sets it to true before it switches screens.
     */
    public boolean isVip = false;
    /**
     * Width and height of the quan_associate drawable after getScaledBitmap scales it to screen
     * width. setDiagramView uses them as the scale for diagram positions.
     */
    public int quanWidth, quanHeight;
    public ImageView image1, image2, image3, image4, image5, image6, image7;
    /**
     * Seven purchase buttons. All of them are routed to the same case in onClick, which opens
     * PayReportActivity.
     */
    public TextView buy_report_1, buy_report_2, buy_report_3, buy_report_4, buy_report_5, buy_report_6, buy_report_7;
    public CircleImageView photo1, photo2;
    /**
     * Product type from the "type" extra, kept as a string. onClick parses it with
     * Integer.parseInt, and saveOrder sends it unchanged as product_id.
     */
    public String productType;
    /**
     * Each id defaults to "" when the extra is missing. saveOrder sends an id only when it is not
     * blank.
     */
    public String addressbookId1, addressbookId2;
    /**
     * An empty string means there is no existing order. A non-empty id disables saving in onCreate
     * and makes PayReportActivity receive "from" = "order".
     */
    public String orderId = "";
    /**
     * Value of the "from" extra. "list" hides the commit layout in bindClickListeners.
     */
    public String source;

    /**
     * Filled by showReport with an empty entry at index 0, so indexes 1 to 8 line up with the
     * numbered image names.
     */
    public List<String> images = new ArrayList<String>();
    public RelativeLayout watermarkLayout;
    public ImageView sharePopImage, downPopImage, decodePopImage, savePopImage, closePopImage;
    /**
     * Icons animated by the close button. bindViews adds them in the order decode, save (only when
     * saving is enabled), share, and each icon's index sets its travel distance and animation
     * time.
     */
    public List<ImageView> popImages = new ArrayList<>();
    /**
     * True while the pop icons are expanded. It is flipped at the end of every close_pop_iv click.
     */
    public boolean popExpanded;
    /**
     * Request code for the storage permission asked before sharing. A grant under this code goes
     * on to shareReport.
     */
    public int storagePermissionRequestCode = 1;

    /**
     * Set to true only when a request under storagePermissionRequestCodeAlt is granted.
     */
    public boolean hasPermission;

    /**
     * Second request code. On a grant, onRequestPermissionsResult only records hasPermission and
     * does not share.
     */
    public int storagePermissionRequestCodeAlt = 2;

    //获得屏幕宽度
    public int screenWidth;
    /**
     * Bound late in bindViews. onCreate and bindClickListeners set its visibility afterwards, and
     * it starts saveOrder when clicked.
     */
    public RelativeLayout commitLayout;//提交订单
    public RelativeLayout box1, box2, box3, box4, box5, box6, box7;
    public RelativeLayout decodeLayout;
    public DisplayImageOptions options;
    public DisplayMetrics displayMetrics;
    public PieChart pieChart;

    /**
     * The "hf" and "hf2" objects from the report response. Both must be set before showReport
     * runs, because it reads relationship.photo from each.
     */
    public JSONObject hf = null, hf2 = null;

    /**
     * Reference width and height that the coordinates in layoutDiagramViews are written in.
     * setDiagramView resets both on every call, depending on quanWidth.
     */
    public int diagramWidthBase = 471;
    public int diagramHeightBase = 445;

    /**
     * Application instance captured when the activity is constructed. getServerUser reads the user
     * id from it.
     */
    public final CrashApplication crashApp = CrashApplication.getInstance();

    /**
     * The static helpers below only read or write fields of the given activity or call one of its
     * methods. The anonymous listener and request classes in this class go through them.
     */
    public static AlertDialog getAlertDialog(AssociateFriendSimpleActivity activity) {
        return activity.alertDialog;
    }

    public static boolean isSaveEnabled(AssociateFriendSimpleActivity activity) {
        return activity.isSaveEnabled;
    }

    public static String getName1(AssociateFriendSimpleActivity activity) {
        return activity.name1;
    }

    public static String getName2(AssociateFriendSimpleActivity activity) {
        return activity.name2;
    }

    /**
     * 将dp转换成px
     */
    public static int dip2px(Context context, float dpValue) {
        // Scales by the display density and adds 0.5 so the cast rounds to nearest. For example,
        // 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getOrderId(AssociateFriendSimpleActivity activity) {
        return activity.orderId;
    }

    public static RelativeLayout getWatermarkLayout(AssociateFriendSimpleActivity activity) {
        return activity.watermarkLayout;
    }

    public static void setHf(AssociateFriendSimpleActivity activity, JSONObject report) {
        activity.hf = report;
    }

    public static void setHf2(AssociateFriendSimpleActivity activity, JSONObject report) {
        activity.hf2 = report;
    }

    public static void setSaveEnabled(AssociateFriendSimpleActivity activity, boolean enabled) {
        activity.isSaveEnabled = enabled;
    }

    public static void setVipMode(AssociateFriendSimpleActivity activity, boolean vip) {
        activity.isVip = vip;
    }

    /**
     * Shows the load-failure dialog, whose OK button finishes the activity.
     */
    public static void showLoadFailure(AssociateFriendSimpleActivity activity) {
        activity.showDialog();
    }

    /**
     * Posts the current report as an order through saveOrder.
     */
    public static void triggerSaveOrder(AssociateFriendSimpleActivity activity) {
        activity.saveOrder();
    }

    /**
     * Renders the response data. hf and hf2 must already be set.
     */
    public static void applyReportData(AssociateFriendSimpleActivity activity, JSONObject data) {
        activity.showReport(data);
    }

    /**
     * 报告刷新后跳转到完整报告页
     */
    public BroadcastReceiver report_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("report_list2_refresh") || action.equals("report_refresh")) {
                setVipMode(AssociateFriendSimpleActivity.this, true);
                // Clearing the flag first means the "isSave" extra below is always false, so the
                // full report does not offer to save again.
                setSaveEnabled(AssociateFriendSimpleActivity.this, false);
                Intent reportIntent = new Intent(AssociateFriendSimpleActivity.this.context, AssociateFriendActivity.class);
                reportIntent.putExtra("vip", true);
                reportIntent.putExtra("one", birthday);
                reportIntent.putExtra("two", birthday2);
                reportIntent.putExtra("addressbookId1", addressbookId1);
                reportIntent.putExtra("addressbookId2", addressbookId2);
                // The full report is opened with type "6", whatever type this screen received.
                reportIntent.putExtra("type", "6");
                reportIntent.putExtra("isSave", isSaveEnabled(AssociateFriendSimpleActivity.this));
                reportIntent.putExtra("orderId", getOrderId(AssociateFriendSimpleActivity.this));
                reportIntent.putExtra("name1", getName1(AssociateFriendSimpleActivity.this));
                reportIntent.putExtra("name2", getName2(AssociateFriendSimpleActivity.this));
                startActivity(reportIntent);
                finish();
            }
        }
    };

    /**
     * Builds the save prompt shown on back when saving is enabled, reusing the layout's delete
     * button as a Save button. Cancel closes the dialog and the screen without saving. Save closes
     * the dialog and calls saveOrder, which finishes the screen only when the server reports
     * success.
     */
    public void dialog() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_delete_dialog, null);
        TextView save = dialogView.findViewById(R.id.delete);
        TextView cancel = dialogView.findViewById(R.id.cancel);//取消
        TextView title1 = dialogView.findViewById(R.id.title1);//说明1
        TextView title2 = dialogView.findViewById(R.id.title2);//说明2
        TextView title3 = dialogView.findViewById(R.id.title3);//说明3
        save.setText(getString(R.string.save));
        save.setTextColor(getResources().getColor(R.color.blue));
        cancel.setTextColor(getResources().getColor(R.color.colorTextG4));
        title1.setText(getString(R.string.cp_save_report));
        title2.setVisibility(View.GONE);
        title3.setVisibility(View.GONE);

        // 取消按钮点击监听
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // alertDialog is assigned further down in this method, before either button can be
                // clicked.
                getAlertDialog(AssociateFriendSimpleActivity.this).dismiss();
                finish();

            }
        });

        //保存按钮点击监听
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAlertDialog(AssociateFriendSimpleActivity.this).dismiss();
                triggerSaveOrder(AssociateFriendSimpleActivity.this);
            }
        });

        // A new dialog is built on every call, and alertDialog always refers to the newest one.
        alertDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        // 显示Dialog
        alertDialog.show();
        // The custom view is set after show(), so it replaces the layout AlertDialog installs when
        // it is first shown.
        alertDialog.setContentView(dialogView);
    }

    //获取手机屏幕尺寸
    public void getAndroiodScreenProperty() {
        // Stores the default display's width in pixels in screenWidth. bindViews calls this before
        // it sizes the seven image panels.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null && resources.getConfiguration() != null
                && resources.getConfiguration().fontScale != 1) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1;// 设置默认
            DisplayMetrics metrics = resources.getDisplayMetrics();
            resources.updateConfiguration(configuration, metrics);
        }
        return resources;
    }

    /**
     * 从服务器获取用户信息
     */
    public void getServerUser() {
        // With no network the method returns at once: no request is made and the loading layout
        // stays visible.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        // 获取服务器用户信息
        String url;
        try {
            // The path holds the user id and both birthdays, and the query holds both names
            // encoded as UTF-8.
            url = UrlBuilder.appendAppParams("https://api.reportapp.example/apiv3/app/a2i/cp/relation/report_friend/" + crashApp.getUid() + "/" + birthday + "/" + birthday2
                    + "?name=" + URLEncoder.encode(name1, "utf-8") + "&name2=" + URLEncoder.encode(name2, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }

        // The request object is not kept. Its callbacks alone update the screen.
        new AuthRequest(context, Request.Method.GET, url, "cp_report_friend", false) {

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = jsonObject.getInt("code");
                    // Only code 0 changes the screen. Any other code leaves the loading layout
                    // visible with no message.
                    if (code == 0) {
                        AssociateFriendSimpleActivity.this.loadingLayout.setVisibility(View.GONE);
                        getWatermarkLayout(AssociateFriendSimpleActivity.this).setVisibility(View.VISIBLE);
                        // hf and hf2 are stored before applyReportData, because showReport reads
                        // them straight away.
                        setHf(AssociateFriendSimpleActivity.this, jsonObject.getJSONObject("data").getJSONObject("hf"));
                        setHf2(AssociateFriendSimpleActivity.this, jsonObject.getJSONObject("data").getJSONObject("hf2"));
                        applyReportData(AssociateFriendSimpleActivity.this, jsonObject.getJSONObject("data"));
                    }
                } catch (Exception e) {
                    showLoadFailure(AssociateFriendSimpleActivity.this);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network or HTTP failure also shows the failure dialog, which finishes the
                // screen on OK.
                showLoadFailure(AssociateFriendSimpleActivity.this);
                error.printStackTrace();
            }
        };
    }

    /**
     * Downloads an image with Volley and fits it to the screen width, keeping the aspect ratio.
     */
    public void loadImageFromNetwork(String imageUrl, final ImageView imageView) {
        Request<Bitmap> imageRequest = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                try {
                    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    int screenWidth = wm.getDefaultDisplay().getWidth();
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    // 计算缩放比例
                    float scaleWidth = ((float) screenWidth) / w;
                    // 取得想要缩放的matrix参数
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleWidth);
                    Bitmap map = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                    imageView.setImageBitmap(map);
                } catch (Exception e) {
                    Bitmap launcherIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    imageView.setImageBitmap(launcherIcon);
                }
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Bitmap launcherIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                imageView.setImageBitmap(launcherIcon);
            }
        });
        // Sets a 60000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry keeps
        // the same timeout.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // 将请求加入到全局的请求队列中
        CrashApplication.getHttpQueue().add(imageRequest);
    }

    /**
     * Colors the characters from start up to, but not including, end. An invalid color code or
     * range is caught and printed, and the text comes back uncolored.
     */
    public final SpannableString createColoredSpan(String text, String colorCode, int start, int end) {
        SpannableString spannable = new SpannableString(text);
        try {
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor(colorCode)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannable;
    }

    /**
     * Non-cancelable dialog whose only button opens this app's system settings page, built from a
     * "package" URI, so the user can grant the permission there.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.permisson_request));
        dialog.setMessage(getString(R.string.permisson_intro));
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.buy_report_1:
            case R.id.buy_report_2:
            case R.id.buy_report_3:
            case R.id.buy_report_4:
            case R.id.buy_report_5:
            case R.id.buy_report_6:
            case R.id.buy_report_7:

                Map<String, Object> buySegmentation = new HashMap<>();
                buySegmentation.put("appVersion", "Android" + CrashApplication.version);
                buySegmentation.put("appPlat", "Android");
                buySegmentation.put("countlySource", "combine");
                buySegmentation.put("type", "Combine");
                buySegmentation.put("paid", "false");
                // Analytics event for a purchase tap. paid is always "false" on this screen.
                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_BUY", buySegmentation, 1);

                Intent it = new Intent(getApplicationContext(), PayReportActivity.class);
                it.putExtra("name", name1);
                it.putExtra("name2", name2);
                // Fails with NumberFormatException if the "type" extra was not numeric. For
                // example, "6" is passed on as the integer 6.
                it.putExtra("product_id", Integer.parseInt(productType));
                it.putExtra("addressbook_id", addressbookId1);
                it.putExtra("addressbook_id2", addressbookId2);
                it.putExtra("orderId", orderId); // 订单id
                it.putExtra("birthday", birthday);
                it.putExtra("birthday2", birthday2);
                // "from" tells the payment screen whether an existing order id is being paid.
                if ("".equals(orderId)) {
                    it.putExtra("from", "");
                } else {
                    it.putExtra("from", "order");
                }
                it.putExtra("type", 2);
                startActivity(it);
                break;
            // The download icon only writes a log entry.
            case R.id.down_pop_iv:
                Log.e(tag, "onClick: 下载");
                break;
            // Does the same as the decodeLayout listener in bindClickListeners: records
            // TO_DECODE_TEACHER_LIST and opens TeacherTeamActivity with type "one".
            case R.id.jiema_pop_iv:
                Log.e(tag, "onClick: 解密");   //进入陪伴老师页面
                Map<String, Object> decodeSegmentation = new HashMap<>();
                decodeSegmentation.put("appVersion", "Android" + CrashApplication.version);
                decodeSegmentation.put("appPlat", "Android");
                decodeSegmentation.put("countlySource", "combine");
                Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", decodeSegmentation, 1);

                Intent intent = new Intent(getApplicationContext(), TeacherTeamActivity.class);
                intent.putExtra("type", "one");
                startActivity(intent);
                break;
            case R.id.save_pop_iv:
                Log.e(tag, "onClick: 保存");
                // The save icon posts the order straight away, with no confirmation dialog.
                saveOrder();
                break;
            case R.id.share_pop_iv:
                Log.e(tag, "onClick: 分享");
                // Only on API 32 and below is WRITE_EXTERNAL_STORAGE checked. When it is missing,
                // the request is made and sharing continues from onRequestPermissionsResult with
                // code 1.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // 权限未授予，请求权限
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                        return;
                    }
                }
                shareReport();
                break;
            case R.id.close_pop_iv:
                //popExpanded为True时弹出的图标已展开，此时做相反动作
                if (!popExpanded) {
                    closePopImage.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
                    closePopImage.setBackgroundResource(0);
                    // Uses the share icon's measured height for all icons, so every icon is
                    // assumed to be the same height.
                    int lineHeight = sharePopImage.getHeight();   //图标高度
                    int lineSpacing = 10;       //展示时图标间距

                    for (int i = 0; i < popImages.size(); i++) {
                        popImages.get(i).setVisibility(View.VISIBLE);        //将所有子图标设为可见
                        ObjectAnimator translationY = ObjectAnimator.ofFloat(popImages.get(i), "translationY", 0, -(lineHeight * (i + 1) + i * lineSpacing));
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(popImages.get(i), "alpha", 0f, 1f);

                        playPopAnimation(translationY, alpha, 300 - i * 40);
                    }
                } else {
                    // 关闭逻辑
                    int lineHeight = sharePopImage.getHeight();

                    // Clearing the drawable and restoring navigation_icon as the background undoes
                    // the icon swap made when expanding.
                    closePopImage.setImageDrawable(null);
                    closePopImage.setBackgroundResource(R.drawable.navigation_icon);

                    for (int i = 0; i < popImages.size(); i++) {
                        // Closing plays the same offsets in reverse, back to 0, while alpha goes
                        // from 1 to 0. The icons keep VISIBLE and end fully transparent.
                        ObjectAnimator translationY = ObjectAnimator.ofFloat(popImages.get(i), "translationY", -(lineHeight * (i + 1) + i * 10), 0);
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(popImages.get(i), "alpha", 1f, 0f);
                        playPopAnimation(translationY, alpha, 300 - i * 40);
                    }
                }
                // The flag is flipped after either branch, so the next click runs the opposite
                // animation.
                popExpanded = !popExpanded;
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mima_associate_4_new_simple);
        // Display options for the photo loads in showReport: a loading image while fetching, a
        // placeholder on failure or an empty URI, with memory and disk caching.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading) // 加载中的图片
                .showImageOnFail(R.drawable.placeholder) // 加载失败时的图片
                .showImageForEmptyUri(R.drawable.placeholder) // 资源为空时的图片
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            birthday = bundle.getString("one");
            // Reads from the same extras bundle as the other fields.
            birthday2 = intent.getExtras().getString("two");
            birthdayLong = DateUtils.parseToEpochMillis(birthday);
            birthdayLong2 = DateUtils.parseToEpochMillis(birthday2);
            addressbookId1 = bundle.getString("addressbookId1");
            // Missing ids become "" so that later blank checks and string comparisons never see
            // null.
            if (addressbookId1 == null) {
                addressbookId1 = "";
            }
            addressbookId2 = bundle.getString("addressbookId2");
            if (addressbookId2 == null) {
                addressbookId2 = "";
            }
            orderId = bundle.getString("orderId");
            if (orderId == null) {
                orderId = "";
            }

            isVip = bundle.getBoolean("vip");
            productType = bundle.getString("type");
            source = bundle.getString("from");
            isSaveEnabled = bundle.getBoolean("isSave");
            name1 = bundle.getString("name1");
            name2 = bundle.getString("name2");

            // An existing order turns saving off. The commit layout is then hidden, the save icon
            // is left out of the pop menu, and back finishes without asking.
            if (!"".equals(orderId)) {
                isSaveEnabled = false;
            }

        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("report_list2_refresh");
        intentFilter.addAction("report_refresh");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver. onDestroy
        // unregisters it.
        registerReceiver(report_receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        Log.e(tag, "onCreate: ==========" + isSaveEnabled);
        // bindViews must come before the visibility change and bindClickListeners, because it
        // assigns commitLayout, backBtn and decodeLayout.
        bindViews();
        if (isSaveEnabled) {//是否保存
            commitLayout.setVisibility(View.VISIBLE);
        } else {//分享
            commitLayout.setVisibility(View.GONE);
        }

        displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        bindClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate for the lifetime of the activity.
        unregisterReceiver(report_receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, so a held key does not open the save prompt again
        // and again.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (isSaveEnabled) {
                //弹出问保存的弹窗
                dialog();
            } else {
                finish();
            }
        }
        // Returns false for every key, including back, so the event is never reported as consumed.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For the share request, a grant continues with shareReport. A denial shows the settings
        // dialog and a toast. An empty result array, as from an interrupted request, counts as a
        // denial.
        if (requestCode == storagePermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareReport();
                return;
            }
            showPermissionDialog();
            Toast.makeText(this, "权限申请已被拒绝", Toast.LENGTH_SHORT).show();
            return;
        }
        // For the second code, a grant only sets hasPermission, and a denial shows the settings
        // dialog without a toast.
        if (requestCode == storagePermissionRequestCodeAlt) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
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

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking begins here and is paired with onStop below.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Load-failure dialog whose OK button finishes the activity.
     */
    public final void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(getResources().getString(R.string.dialog_hint_));
        builder.setMessage(getResources().getString(
                R.string.mimaku_load_fail));
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // The dialog is built only when CrashApplication reports the app in the foreground.
        // Otherwise nothing is shown and the activity stays open.
        if (CrashApplication.isForeground(this)) {
            builder.show();
        }
    }

    /**
     * Decodes a drawable and scales it uniformly so its width is about the screen width, then
     * returns an immutable ARGB_4444 copy.
     */
    public final Bitmap getScaledBitmap(int drawableId) {
        // 获取屏幕的宽
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();

        Bitmap quan = BitmapFactory.decodeResource(getResources(), drawableId);
        int w = quan.getWidth();
        int h = quan.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) screenWidth) / w;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        // 得到新的图片
        Bitmap newbmp = Bitmap.createBitmap(quan, 0, 0, w, h, matrix, true);
        return newbmp.copy(Bitmap.Config.ARGB_4444, false);
    }


    /**
     * Attaches the listeners that bindViews does not set. It must run after bindViews, because
     * backBtn, commitLayout and decodeLayout are assigned there.
     */
    public final void bindClickListeners() {

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button behaves like the back key in onKeyDown: it asks to save when
                // saving is enabled and otherwise finishes.
                if (isSaveEnabled(AssociateFriendSimpleActivity.this)) {
                    //弹出保存弹窗
                    dialog();
                } else {

                    finish();
                }
            }
        });
        // Runs after onCreate has already set the commit layout's visibility, so a "list" source
        // hides it even when saving is enabled.
        if (StringUtils.isNotBlank(source) && source.equals("list")) {
            commitLayout.setVisibility(View.GONE);
        }
        commitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The commit layout saves with no confirmation, just like the save pop icon.
                triggerSaveOrder(AssociateFriendSimpleActivity.this);
            }
        });
        decodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //进入陪伴老师页面
                Map<String, Object> segmentation = new HashMap<>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "combine");
                Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segmentation, 1);

                Intent intent = new Intent(getApplicationContext(), TeacherTeamActivity.class);
                intent.putExtra("type", "one");
                startActivity(intent);
            }
        });
    }

    /**
     * Binds views, fills both number diagrams, starts the report request, sizes the seven image
     * panels, builds the pop icon list, and finally places the diagram cells.
     */
    public final void bindViews() {
        ll_feature1 = (LinearLayout) findViewById(R.id.linearLayout);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        yearSectionText = (TextView) this.findViewById(R.id.yearSection);
        cfTextA = (TextView) this.findViewById(R.id.cf_a);
        cfTextB = (TextView) this.findViewById(R.id.cf_b);
        cfTextC = (TextView) this.findViewById(R.id.cf_c);
        cfTextD = (TextView) this.findViewById(R.id.cf_d);
        cfTextE = (TextView) this.findViewById(R.id.cf_e);
        cfTextF = (TextView) this.findViewById(R.id.cf_f);
        cfTextG = (TextView) this.findViewById(R.id.cf_g);
        cfTextH = (TextView) this.findViewById(R.id.cf_h);
        cfTextI = (TextView) this.findViewById(R.id.cf_i);
        cfTextJ = (TextView) this.findViewById(R.id.cf_j);
        cfTextK = (TextView) this.findViewById(R.id.cf_k);
        cfTextL = (TextView) this.findViewById(R.id.cf_l);
        cfTextM = (TextView) this.findViewById(R.id.cf_m);
        cfTextN = (TextView) this.findViewById(R.id.cf_n);
        cfTextO = (TextView) this.findViewById(R.id.cf_o);
        cfTextP = (TextView) this.findViewById(R.id.cf_p);
        cfTextQ = (TextView) this.findViewById(R.id.cf_q);
        cfTextR = (TextView) this.findViewById(R.id.cf_r);
        cfTextS = (TextView) this.findViewById(R.id.cf_s);
        cfTextT = (TextView) this.findViewById(R.id.cf_t);
        cfTextU = (TextView) this.findViewById(R.id.cf_u);
        cfTextV = (TextView) this.findViewById(R.id.cf_v);
        cfTextW = (TextView) this.findViewById(R.id.cf_w);
        cfTextX = (TextView) this.findViewById(R.id.cf_x);
        yearSection1Text = (TextView) this.findViewById(R.id.yearSection1);
        hfTextA = (TextView) this.findViewById(R.id.hf_a);
        hfTextB = (TextView) this.findViewById(R.id.hf_b);
        hfTextC = (TextView) this.findViewById(R.id.hf_c);
        hfTextD = (TextView) this.findViewById(R.id.hf_d);
        hfTextE = (TextView) this.findViewById(R.id.hf_e);
        hfTextF = (TextView) this.findViewById(R.id.hf_f);
        hfTextG = (TextView) this.findViewById(R.id.hf_g);
        hfTextH = (TextView) this.findViewById(R.id.hf_h);
        hfTextI = (TextView) this.findViewById(R.id.hf_i);
        hfTextJ = (TextView) this.findViewById(R.id.hf_j);
        hfTextK = (TextView) this.findViewById(R.id.hf_k);
        hfTextL = (TextView) this.findViewById(R.id.hf_l);
        hfTextM = (TextView) this.findViewById(R.id.hf_m);
        hfTextN = (TextView) this.findViewById(R.id.hf_n);
        hfTextO = (TextView) this.findViewById(R.id.hf_o);
        hfTextP = (TextView) this.findViewById(R.id.hf_p);
        hfTextQ = (TextView) this.findViewById(R.id.hf_q);
        hfTextR = (TextView) this.findViewById(R.id.hf_r);
        hfTextS = (TextView) this.findViewById(R.id.hf_s);
        hfTextT = (TextView) this.findViewById(R.id.hf_t);
        hfTextU = (TextView) this.findViewById(R.id.hf_u);
        hfTextV = (TextView) this.findViewById(R.id.hf_v);
        hfTextW = (TextView) this.findViewById(R.id.hf_w);
        hfTextX = (TextView) this.findViewById(R.id.hf_x);
        individualityLayout = (LinearLayout) this.findViewById(R.id.individuality_ll); // 个性
        interactivityLayout = (LinearLayout) this.findViewById(R.id.friend_interactivity_ll);
        studyConsumeLayout = (LinearLayout) this.findViewById(R.id.study_consume_ll);
        loadingLayout = (LinearLayout) this.findViewById(R.id.ll_loading); // loading界面
        // The loading layout stays visible until getServerUser gets a response with code 0.
        loadingLayout.setVisibility(View.VISIBLE);
        studyGrowLayout = (LinearLayout) this.findViewById(R.id.study_grow_ll);
        decodeLayout = (RelativeLayout) this.findViewById(R.id.counterport_jiema);
        watermarkLayout = (RelativeLayout) this.findViewById(R.id.watermark_rl);
        pieChart = (PieChart) this.findViewById(R.id.associate_pie_chart2);
        helpRateBar = (ProgressBar) this.findViewById(R.id.helpRate);
        helpRateText = (TextView) this.findViewById(R.id.helpRate_tv);
        mindRateBar = (ProgressBar) this.findViewById(R.id.mindRate);
        mindRateText = (TextView) this.findViewById(R.id.mindRate_tv);
        interactionLayout = (LinearLayout) this.findViewById(R.id.interaction_tv);
        // Both values come from the scaled quan_associate drawable. They must be set before
        // layoutDiagramViews runs at the end of this method.
        quanWidth = getScaledBitmap(R.drawable.quan_associate).getWidth();
        quanHeight = getScaledBitmap(R.drawable.quan_associate).getHeight();
        photo1 = findViewById(R.id.photo1);
        photo2 = findViewById(R.id.photo2);
        // The arrays follow the A to X order, so cell i shows value i. Both loops below expect
        // getAllValues() to return at least 24 entries.
        final TextView[] cfIds = {cfTextA, cfTextB, cfTextC, cfTextD, cfTextE, cfTextF, cfTextG, cfTextH,
                cfTextI, cfTextJ, cfTextK, cfTextL, cfTextM, cfTextN, cfTextO, cfTextP, cfTextQ, cfTextR,
                cfTextS, cfTextT, cfTextU, cfTextV, cfTextW, cfTextX};

        final TextView[] hfIds = {hfTextA, hfTextB, hfTextC, hfTextD, hfTextE, hfTextF, hfTextG, hfTextH,
                hfTextI, hfTextJ, hfTextK, hfTextL, hfTextM, hfTextN, hfTextO, hfTextP, hfTextQ, hfTextR,
                hfTextS, hfTextT, hfTextU, hfTextV, hfTextW, hfTextX};
        // Birthdays are expected in the form yyyy-MM-dd, for example "1990-05-17". On a parse
        // failure the stack trace is printed and the date keeps its previous value, null here.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // 格式化生日
        yearSectionText.setText(birthday);
        yearSection1Text.setText(birthday2);
        try {
            mDate = sdf.parse(birthday);
            if (birthday2 != null) {
                bdDate = sdf.parse(birthday2);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        BirthNumerology leftNumerology = new BirthNumerology(mDate);
        BirthNumerology rightNumerology = new BirthNumerology(bdDate);
        // 设置数字
        for (int i = 0; i < 24; i++) {
            cfIds[i].setText(leftNumerology.getAllValues()[i]);
        }

        for (int i = 0; i < 24; i++) {
            hfIds[i].setText(rightNumerology.getAllValues()[i]);
        }

        // The request starts here. Its success callback uses loadingLayout and watermarkLayout,
        // which are already bound above.
        getServerUser();

        Integer.parseInt(leftNumerology.getCoreNumber());
        Integer.parseInt(rightNumerology.getCoreNumber());


        // Bound here so that onCreate can set its visibility once bindViews returns.
        commitLayout = (RelativeLayout) this.findViewById(R.id.commit); //提交订单的按钮布局

        //版块1
        box1 = (RelativeLayout) this.findViewById(R.id.rl_mb_1_box);
        image1 = (ImageView) this.findViewById(R.id.iv_mb_1);
        buy_report_1 = (TextView) this.findViewById(R.id.buy_report_1);
        buy_report_1.setOnClickListener(this);


        //版块2

        box2 = (RelativeLayout) this.findViewById(R.id.rl_mb_2_box);
        image2 = (ImageView) this.findViewById(R.id.iv_mb_2);
        buy_report_2 = (TextView) this.findViewById(R.id.buy_report_2);
        buy_report_2.setOnClickListener(this);

        //版块3
        box3 = (RelativeLayout) this.findViewById(R.id.rl_mb_box_3);
        image3 = (ImageView) this.findViewById(R.id.iv_mb_3);
        buy_report_3 = (TextView) this.findViewById(R.id.buy_report_3);
        buy_report_3.setOnClickListener(this);

        //版块4
        box4 = (RelativeLayout) this.findViewById(R.id.rl_mb_box_4);
        image4 = (ImageView) this.findViewById(R.id.iv_mb_4);
        buy_report_4 = (TextView) this.findViewById(R.id.buy_report_4);
        buy_report_4.setOnClickListener(this);

        //版块5
        box5 = (RelativeLayout) this.findViewById(R.id.rl_mb_box_5);
        image5 = (ImageView) this.findViewById(R.id.iv_mb_5);
        buy_report_5 = (TextView) this.findViewById(R.id.buy_report_5);
        buy_report_5.setOnClickListener(this);

        //版块6
        box6 = (RelativeLayout) this.findViewById(R.id.rl_mb_box_6);
        image6 = (ImageView) this.findViewById(R.id.iv_mb_6);
        buy_report_6 = (TextView) this.findViewById(R.id.buy_report_6);
        buy_report_6.setOnClickListener(this);

        //版块7
        box7 = (RelativeLayout) this.findViewById(R.id.rl_mb_box_7);
        image7 = (ImageView) this.findViewById(R.id.iv_mb_7);
        buy_report_7 = (TextView) this.findViewById(R.id.buy_report_7);
        buy_report_7.setOnClickListener(this);

        appTitleTxt = (TextView) this.findViewById(R.id.codeTxtAppTitle);

        leftNameText = (TextView) findViewById(R.id.left_name);
        rightNameText = (TextView) findViewById(R.id.right_name);
        leftNameText.setText(name1);
        rightNameText.setText(name2);

        // screenWidth must be measured before the panel sizing below.
        getAndroiodScreenProperty();
        //设置布局宽高


        LinearLayout.LayoutParams box1Params = (LinearLayout.LayoutParams) box1.getLayoutParams();
        box1Params.width = screenWidth;
        box1Params.height = (int) (screenWidth * 0.81);
        box1.setLayoutParams(box1Params);

        RelativeLayout.LayoutParams image1Params = (RelativeLayout.LayoutParams) image1.getLayoutParams();
        image1Params.width = screenWidth;
        image1Params.height = (int) (screenWidth * 0.81);
        image1.setLayoutParams(image1Params);

        LinearLayout.LayoutParams box2Params = (LinearLayout.LayoutParams) box2.getLayoutParams();
        box2Params.width = screenWidth;
        box2Params.height = (int) (screenWidth * 0.98);
        box2.setLayoutParams(box2Params);

        RelativeLayout.LayoutParams image2Params = (RelativeLayout.LayoutParams) image2.getLayoutParams();
        image2Params.width = screenWidth;
        image2Params.height = (int) (screenWidth * 0.98);
        image2.setLayoutParams(image2Params);

        LinearLayout.LayoutParams box3Params = (LinearLayout.LayoutParams) box3.getLayoutParams();
        box3Params.width = screenWidth;
        box3Params.height = (int) (screenWidth * 0.76);
        box3.setLayoutParams(box3Params);

        RelativeLayout.LayoutParams image3Params = (RelativeLayout.LayoutParams) image3.getLayoutParams();
        image3Params.width = screenWidth;
        image3Params.height = (int) (screenWidth * 0.76);
        image3.setLayoutParams(image3Params);

        LinearLayout.LayoutParams box4Params = (LinearLayout.LayoutParams) box4.getLayoutParams();
        box4Params.width = screenWidth;
        box4Params.height = (int) (screenWidth * 0.75);
        box4.setLayoutParams(box4Params);

        RelativeLayout.LayoutParams image4Params = (RelativeLayout.LayoutParams) image4.getLayoutParams();
        image4Params.width = screenWidth;
        image4Params.height = (int) (screenWidth * 0.75);
        image4.setLayoutParams(image4Params);

        LinearLayout.LayoutParams box5Params = (LinearLayout.LayoutParams) box5.getLayoutParams();
        box5Params.width = screenWidth;
        box5Params.height = (int) (screenWidth * 0.83);
        box5.setLayoutParams(box5Params);

        RelativeLayout.LayoutParams image5Params = (RelativeLayout.LayoutParams) image5.getLayoutParams();
        image5Params.width = screenWidth;
        image5Params.height = (int) (screenWidth * 0.83);
        image5.setLayoutParams(image5Params);

        // Panel 6 is the only one taller than it is wide: 1.11 times the width, which is 1198 px
        // on a 1080 px screen.
        LinearLayout.LayoutParams box6Params = (LinearLayout.LayoutParams) box6.getLayoutParams();
        box6Params.width = screenWidth;
        box6Params.height = (int) (screenWidth * 1.11);
        box6.setLayoutParams(box6Params);

        RelativeLayout.LayoutParams image6Params = (RelativeLayout.LayoutParams) image6.getLayoutParams();
        image6Params.width = screenWidth;
        image6Params.height = (int) (screenWidth * 1.11);
        image6.setLayoutParams(image6Params);

        LinearLayout.LayoutParams box7Params = (LinearLayout.LayoutParams) box7.getLayoutParams();
        box7Params.width = screenWidth;
        box7Params.height = (int) (screenWidth * 0.96);
        box7.setLayoutParams(box7Params);

        RelativeLayout.LayoutParams image7Params = (RelativeLayout.LayoutParams) image7.getLayoutParams();
        image7Params.width = screenWidth;
        image7Params.height = (int) (screenWidth * 0.96);
        image7.setLayoutParams(image7Params);


        sharePopImage = findViewById(R.id.share_pop_iv);
        sharePopImage.setOnClickListener(this);
        downPopImage = findViewById(R.id.down_pop_iv);
        downPopImage.setOnClickListener(this);
        decodePopImage = findViewById(R.id.jiema_pop_iv);
        decodePopImage.setOnClickListener(this);
        closePopImage = findViewById(R.id.close_pop_iv);
        closePopImage.setOnClickListener(this);

        // Decode is always first, so it travels the shortest distance. Save is added only when
        // saving is enabled, and share is always last.
        popImages.add(decodePopImage);
        if (isSaveEnabled) {    //是否能保存
            savePopImage = findViewById(R.id.save_pop_iv);
            savePopImage.setOnClickListener(this);
            popImages.add(savePopImage);
        }
        popImages.add(sharePopImage);

        // Runs last, after quanWidth and quanHeight are known.
        layoutDiagramViews();
    }

    /**
     * Converts a point (x, y) in the base space into top and left margins, scaling by quanWidth
     * and quanHeight. A quanWidth of exactly 1440 uses a slightly smaller base of 463 by 437.
     */
    public void setDiagramView(View view, int x, int y) {
        if (quanWidth == 1440) {
            diagramWidthBase = 463;
            diagramHeightBase = 437;
        } else {
            diagramWidthBase = 471;
            diagramHeightBase = 445;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Multiplying before dividing keeps precision with integer math. For example, quanWidth
        // 1080 and x = 141 give 152280 / 471 = 323, and quanHeight 1020 and y = 265 give 270300 /
        // 445 = 607.
        layoutParams.setMargins((x * quanWidth / diagramWidthBase), (y * quanHeight / diagramHeightBase), 0, 0);
        view.setLayoutParams(layoutParams);
    }

    public final void layoutDiagramViews() { // 这里使用绝对定位
        setDiagramView(cfTextA, 141, 265);
        setDiagramView(cfTextB, 153, 265);
        setDiagramView(cfTextC, 176, 265);
        setDiagramView(cfTextD, 188, 265);
        setDiagramView(cfTextE, 223, 265);
        setDiagramView(cfTextF, 235, 265);
        setDiagramView(cfTextG, 258, 265);
        setDiagramView(cfTextH, 270, 265);
        setDiagramView(cfTextI, 149, 240);
        setDiagramView(cfTextJ, 181, 240);
        setDiagramView(cfTextK, 231, 240);
        setDiagramView(cfTextL, 267, 240);
        setDiagramView(cfTextM, 165, 198);
        setDiagramView(cfTextN, 249, 198);
        setDiagramView(cfTextO, 204, 146);
        setDiagramView(cfTextP, 224, 92);
        setDiagramView(cfTextQ, 180, 92);
        setDiagramView(cfTextR, 203, 60);
        setDiagramView(cfTextS, 105, 122);
        setDiagramView(cfTextT, 300, 122);
        setDiagramView(cfTextW, 161, 122);
        setDiagramView(cfTextV, 240, 122);
        setDiagramView(cfTextU, 266, 122);
        setDiagramView(cfTextX, 139, 122);

        setDiagramView(hfTextA, 141, 265);
        setDiagramView(hfTextB, 153, 265);
        setDiagramView(hfTextC, 176, 265);
        setDiagramView(hfTextD, 188, 265);
        setDiagramView(hfTextE, 223, 265);
        setDiagramView(hfTextF, 235, 265);
        setDiagramView(hfTextG, 258, 265);
        setDiagramView(hfTextH, 270, 265);
        setDiagramView(hfTextI, 149, 240);
        setDiagramView(hfTextJ, 181, 240);
        setDiagramView(hfTextK, 231, 240);
        setDiagramView(hfTextL, 267, 240);
        setDiagramView(hfTextM, 165, 198);
        setDiagramView(hfTextN, 249, 198);
        setDiagramView(hfTextO, 204, 146);
        setDiagramView(hfTextP, 224, 92);
        setDiagramView(hfTextQ, 180, 92);
        setDiagramView(hfTextR, 203, 60);
        setDiagramView(hfTextS, 105, 122);
        setDiagramView(hfTextT, 300, 122);
        setDiagramView(hfTextW, 161, 122);
        setDiagramView(hfTextV, 240, 122);
        setDiagramView(hfTextU, 266, 122);
        setDiagramView(hfTextX, 139, 122);
    }

    /**
     * Records a save event and posts a new order for both people. Success finishes the screen.
     */
    public final void saveOrder() {

        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "combine");
        segmentation.put("type", "Combine");
        segmentation.put("paid", "false");
        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SAVE", segmentation, 1);

        // The order is posted to order/add.
        String url = UrlBuilder.appendAppParams("https://api.reportapp.example/apiv3/app/a2i/cp/order/add");
        CrashApplication crashApp = CrashApplication.getInstance();
        // type is always "2" and source is always "Android". The address-book ids are added only
        // when they are not blank.
        Map<String, String> myParams = new HashMap<>();
        myParams.put("user_id", "" + crashApp.getUid());
        myParams.put("birthday", birthday);
        myParams.put("birthday2", birthday2);
        myParams.put("product_id", productType);
        myParams.put("name", name1);
        myParams.put("name2", name2);
        myParams.put("type", "2");
        myParams.put("source", "Android");
        if (StringUtils.isNotBlank(addressbookId1)) {
            myParams.put("addressbook_id", addressbookId1);

        }
        if (StringUtils.isNotBlank(addressbookId2)) {
            myParams.put("addressbook_id2", addressbookId2);
        }
        new AuthRequest(context, Request.Method.POST, url, "cp_relation_create", myParams, "", false) {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Only a server "success" closes the screen. A false result shows the server
                    // message, and a network error shows a short message, so in both cases the user
                    // stays on the report.
                    if (json.getBoolean("success")) {
                        AssociateFriendSimpleActivity.this.finish();
                    } else {
                        Toast.makeText(AssociateFriendSimpleActivity.this.context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(AssociateFriendSimpleActivity.this.context, R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }
        };

    }

    /*
     * 展示内容
     * */
    public final void showReport(JSONObject data) {
        // Index 0 is empty, so the eight numbered URLs sit at indexes 1 to 8.
        images.add("");
        images.add("https://cdn.reportapp.example/upload/hologram/mooddegree/1.png"); //1
        images.add("https://cdn.reportapp.example/upload/hologram/mooddegree/2.png"); //2
        images.add("https://cdn.reportapp.example/upload/hologram/mooddegree/3.png");//3
        images.add("https://cdn.reportapp.example/upload/hologram/mooddegree/4.png"); //4
        images.add("https://cdn.reportapp.example/upload/hologram/mooddegree/5.png");//5
        images.add("https://cdn.reportapp.example/upload/hologram/mooddegree/6.png");//6
        images.add("https://cdn.reportapp.example/upload/hologram/mooddegree/7.png");//7
        images.add("https://cdn.reportapp.example/upload/hologram/mooddegree/8.png");//8

        try {
            // Each photo URL is read from the "relationship" object of hf or hf2 and loaded with
            // the options built in onCreate.
            ImageLoader.getInstance().displayImage(hf.getJSONObject("relationship").getString("photo"), photo1, options);
            ImageLoader.getInstance().displayImage(hf2.getJSONObject("relationship").getString("photo"), photo2, options);

            // The same integer is used as bar progress and as label text. For example, 72 shows
            // "72%", and ProgressBar keeps the progress within its own range.
            mindRateBar.setProgress(data.getInt("mindRate"));
            helpRateBar.setProgress(data.getInt("helpRate"));
            mindRateText.setText(data.getInt("mindRate") + "%");
            helpRateText.setText(data.getInt("helpRate") + "%");

            data.getInt("helpRate");
            // A single params object is shared by every added text view. styleInteractionText sets
            // its margins again on each pass.
            LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            //互动
            interactionLayout.removeAllViews();
            for (int i = 0; i < data.getJSONArray("hudongIntroList").length(); i++) {
                TextView textView = new TextView(context);

                // Only the last entry gets the suffix. Its final 7 characters, exactly the length
                // of the added suffix, are colored #999999. For example, a 20-character entry
                // becomes 27 characters with a span from 20 to 27. An empty list adds no views.
                if (data.getJSONArray("hudongIntroList").length() - 1 == i) {
                    // 最后一条末尾追加来源说明并置灰
                    String connectNames = data.getJSONArray("hudongIntroList").getString(i) + "(来源星辰数)";
                    textView.setText(createColoredSpan(connectNames, "#999999", connectNames.length() - 7, connectNames.length()));
                } else {
                    textView.setText(data.getJSONArray("hudongIntroList").getString(i));
                }

                styleInteractionText(tParams, textView);
                interactionLayout.addView(textView, tParams);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies 0.1 em letter spacing, a 1.5 line-spacing multiplier, and 16 sp text. The 15 is in
     * raw pixels, not dp. Because getResources forces the font scale to 1, the 16 sp matches 16
     * dp.
     */
    public final void styleInteractionText(LinearLayout.LayoutParams tParams, TextView textView) {
        textView.setLetterSpacing(0.1f);
        textView.setLineSpacing(0.f, 1.5f);
        tParams.setMargins(0, 15, 0, 0);
        textView.setTextColor(getResources().getColor(R.color.colorTextG4));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /**
     * Records a share event, saves the share details to SharedPreferences, and opens
     * ShareDialogActivity with the same link, title and body.
     */
    public final void shareReport() {

        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "combine");
        segmentation.put("type", "Combine");
        segmentation.put("paid", "false");
        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SHARE", segmentation, 1);

        // The link always uses product 6 and carries the current user id as refid.
        String shareUrl = "https://wx.reportapp.example/cp/product/" + 6 + "?refid=" + CrashApplication.getInstance().getUid();
        SharedPreferences settings = getSharedPreferences("SHARE_WEIXI", Context.MODE_PRIVATE);
        SharedPreferences.Editor shareEditor = settings.edit();
        shareEditor.putInt("userId", CrashApplication.getInstance().getUid());
        shareEditor.putBoolean("isShare", true);
        // The stored name and solar date come from the app's current user, not from either person
        // in this report.
        shareEditor.putString("name", CrashApplication.getInstance().getCurrentUser().getName());
        shareEditor.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
        shareEditor.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
        shareEditor.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
        shareEditor.putString("title", "看看你们是不是“老铁”");
        shareEditor.putString("body", "是友谊的小船还是巨轮");
        shareEditor.putString("url", shareUrl);
        // commit() writes synchronously, so the stored values are saved before the share screen
        // starts.
        shareEditor.commit();


        // The product, user, both birthdays and both names travel to the share screen as one JSON
        // string in "param_str".
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("product_id", "6");
        stringMap.put("user_id", CrashApplication.getInstance().getUid() + "");
        stringMap.put("birthday", birthday);
        stringMap.put("name", name1);
        stringMap.put("birthday2", birthday2);
        stringMap.put("name2", name2);
        stringMap.put("source", "Android");


        Intent shareIntent = new Intent(this, ShareDialogActivity.class);
        shareIntent.putExtra("share_img", "https://oss.reportapp.example/upload/cp/img/icon_" + 6 + ".png");  //微信分享预览图
        shareIntent.putExtra("share_url", shareUrl); //分享微信链接
        shareIntent.putExtra("share_title", "看看你们是不是“老铁”");
        shareIntent.putExtra("share_body", "是友谊的小船还是巨轮");
        // record_id carries the first birthday and record_id2 the user id.
        shareIntent.putExtra("record_id", birthday);
        shareIntent.putExtra("record_id2", CrashApplication.getInstance().getUid());
        shareIntent.putExtra("type", ModuleType.REPORT.getCode());
        shareIntent.putExtra("param_str", new JSONObject(stringMap).toString());
        startActivity(shareIntent);
    }

    /**
     * Plays the move and the fade together over the same duration. Each call starts its own
     * AnimatorSet, so every icon in the loop animates at once, and higher indexes finish sooner
     * while moving farther.
     */
    public final void playPopAnimation(ObjectAnimator translationY, ObjectAnimator alpha, int duration) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationY).with(alpha);
        animatorSet.setDuration(duration);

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
}
