/*
 * Shows a two-person compatibility report: it reads two birthdays, two names and order details
 * from the launching Intent, and fills two 24-label number charts from BirthNumerology. bindViews
 * does the setup, and the actions it triggers are chart layout, sizing of four promotional image
 * boxes and a GET to the server whose reply hides the loading view and sets the intro text. A
 * floating icon menu, driven by popAnim and onClick, leads to sharing, the teacher list and saving
 * the report. isSave and orderId, both fixed in onCreate, decide whether leaving the screen asks
 * to save and whether the commit button shows. A local broadcast reopens the data as the full
 * report.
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
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import app.enums.ModuleType;

import app.common.DateUtils;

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

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;

import androidx.core.app.ActivityCompat;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.Response;

/**
 * Serves as the click listener for the four buy buttons and the floating menu icons. The back
 * button, commit layout and teacher entry use their own anonymous listeners.
 */
public class AssociateIntimacySimpleActivity extends Activity implements View.OnClickListener {
    public RelativeLayout mbBox1Layout;
    public ImageView mbImage1;
    public TextView buyReport1Button;
    public RelativeLayout mbBox2Layout;
    public ImageView mbImage2;
    public TextView buyReport2Button;
    public RelativeLayout mbBox3Layout;
    public ImageView mbImage3;
    public TextView buyReport3Button;
    public RelativeLayout mbBox4Layout;
    public ImageView mbImage4;
    public TextView buyReport4Button;

    /**
     * The floating menu icons. The close icon toggles the menu, and the others animate up from it
     * in the order held by popIcons.
     */
    public ImageView sharePopIcon;
    public ImageView downPopIcon;
    public ImageView jiemaPopIcon;
    public ImageView closePopIcon;
    public ImageView savePopIcon;

    /**
     * Menu icons in animation order, filled once in bindViews: jiema first, then save only when
     * isSave is true, then share. Each icon's index sets how far it travels and how long it takes.
     */
    public List<ImageView> popIcons = new ArrayList<>();
    /**
     * Request codes that onRequestPermissionsResult checks. Code 1 is sent by the share click, and
     * a grant leads straight to shareReport.
     */
    public int storageRequestCode = 1;
    public int otherRequestCode = 2;
    /**
     * Set only when a request with otherRequestCode is granted.
     */
    public boolean permissionGranted;
    /**
     * False while the menu is collapsed. popAnim reads it before onClick flips it, so the value
     * describes the state before the animation.
     */
    public boolean popOpen;

    /**
     * Assigned at construction. It is the activity itself, used for dialogs, toasts and the
     * network requests.
     */
    public Context context = this;
    public String logTag = this.getClass().getSimpleName();

    /**
     * Parsed from the birthday strings in bindViews. A date stays null if its string is null or
     * fails to parse.
     */
    public Date birthDate = null;
    public Date birthDate2 = null;


    public String birthday;
    public String birthday2;

    public Long birthdayMillis;
    public Long birthday2Millis;

    public LinearLayout mainLayout;
    public RelativeLayout watermarkLayout;
    public RelativeLayout counterJiemaLayout;
    public ImageButton backButton;
    public TextView appTitleText;

    public TextView yearSectionText;
    public TextView yearSection1Text;

    //2运程的分类
    public TextView cfTextA;
    public TextView cfTextB;
    public TextView cfTextC;
    public TextView cfTextD;
    public TextView cfTextE;
    public TextView cfTextF;
    public TextView cfTextG;
    public TextView cfTextH;
    public TextView cfTextI;
    public TextView cfTextJ;
    public TextView cfTextK;
    public TextView cfTextL;
    public TextView cfTextM;
    public TextView cfTextN;
    public TextView cfTextO;
    public TextView cfTextP;
    public TextView cfTextQ;
    public TextView cfTextR;
    public TextView cfTextS;
    public TextView cfTextT;
    public TextView cfTextU;
    public TextView cfTextV;
    public TextView cfTextW;
    public TextView cfTextX;

    public TextView hfTextA;
    public TextView hfTextB;
    public TextView hfTextC;
    public TextView hfTextD;
    public TextView hfTextE;
    public TextView hfTextF;
    public TextView hfTextG;
    public TextView hfTextH;
    public TextView hfTextI;
    public TextView hfTextJ;
    public TextView hfTextK;
    public TextView hfTextL;
    public TextView hfTextM;
    public TextView hfTextN;
    public TextView hfTextO;
    public TextView hfTextP;
    public TextView hfTextQ;
    public TextView hfTextR;
    public TextView hfTextS;
    public TextView hfTextT;
    public TextView hfTextU;
    public TextView hfTextV;
    public TextView hfTextW;
    public TextView hfTextX;

    public RelativeLayout commitLayout;
    /**
     * True when this report can still be saved. It shows the commit button and the save menu icon,
     * and makes back or the back button open the save dialog instead of just finishing.
     */
    public boolean isSave;
    //商品id
    public String productId;
    //订单id
    public String orderId = "";
    //名字
    public String name1;
    //名字2
    public String name2;
    public String title;
    public String from;
    public DisplayMetrics dm;

    //2运程的6个模块
    public LinearLayout leftStarLayout;
    public LinearLayout rightStarLayout;
    public LinearLayout encryptLayout;
    public LinearLayout decisionLayout;
    public LinearLayout studyConsumeLayout;
    public TextView interactionText;

    public LinearLayout loadingLayout;

    /**
     * Screen-scaled sizes of two chart drawables. setDiagramView divides by them, so both must be
     * set before layoutDiagramViews runs.
     */
    public int picWidth;
    public int picHeight;
    public int screenWidth;

    /**
     * Size of the design canvas that chart label coordinates are given in. setDiagramView changes
     * it to 463×437 when picWidth is exactly 1440.
     */
    public int designWidth = 471;
    public int designHeight = 445;

    /* 保存提示对话框 */
    public View dialogView;
    public AlertDialog alertDialog;

    public String addressbookId1;
    public String addressbookId2;
    /**
     * Read from the Intent. It is forced to true in the Intent that the broadcast receiver starts.
     */
    public boolean vip = false;

    //自定义内容
    public JSONObject hfData = null;
    public JSONObject hfData2 = null;

    /**
     * The application singleton, whose getUid supplies the user id placed in the report URL.
     */
    public final CrashApplication app = CrashApplication.getInstance();

    /**
     * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before truncating. For
     * example, 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        int pxValue = (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
        return pxValue;
    }

    /**
     * Stores the default display's width in pixels in screenWidth. bindViews uses it to size the
     * four image boxes.
     */
    public void getAndroiodScreenProperty() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);


        screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）

    }

    /**
     * Pins fontScale to 1.0 every time resources are fetched, so a large system font setting does
     * not enlarge sp text. Without this, text would grow while the chart labels keep the pixel
     * margins set in setDiagramView.
     */
    @Override
    public Resources getResources() {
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

    // 收到刷新广播后打开完整报告页
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Both refresh actions run the same steps. Each opens the full report with vip forced
            // to true and type "7", passes on the same people, order and names, and then finishes
            // this screen.
            if (action.equals("report_list2_refresh")) {

                isSave = false;

                Intent reportIntent = new Intent(AssociateIntimacySimpleActivity.this.context, AssociateIntimacyActivity.class);

                reportIntent.putExtra("vip", true);
                reportIntent.putExtra("one", birthday);
                reportIntent.putExtra("two", birthday2);
                reportIntent.putExtra("addressbookId1", addressbookId1);
                reportIntent.putExtra("addressbookId2", addressbookId2);
                reportIntent.putExtra("type", "7");
                reportIntent.putExtra("isSave", isSave);
                reportIntent.putExtra("orderId", orderId);
                reportIntent.putExtra("name1", name1);
                reportIntent.putExtra("name2", name2);

                AssociateIntimacySimpleActivity.this.startActivity(reportIntent);
                // Finishing removes this preview from the back stack, so back from the full report
                // does not return here.
                AssociateIntimacySimpleActivity.this.finish();
            }
            if (action.equals("report_refresh")) {

                isSave = false;

                Intent reportIntent = new Intent(AssociateIntimacySimpleActivity.this.context, AssociateIntimacyActivity.class);

                reportIntent.putExtra("vip", true);
                reportIntent.putExtra("one", birthday);
                reportIntent.putExtra("two", birthday2);
                reportIntent.putExtra("addressbookId1", addressbookId1);
                reportIntent.putExtra("addressbookId2", addressbookId2);
                reportIntent.putExtra("type", "7");
                reportIntent.putExtra("isSave", isSave);
                reportIntent.putExtra("orderId", orderId);
                reportIntent.putExtra("name1", name1);
                reportIntent.putExtra("name2", name2);

                AssociateIntimacySimpleActivity.this.startActivity(reportIntent);
                AssociateIntimacySimpleActivity.this.finish();
            }
        }
    };

    // 对话框
    public void dialog() {
                    /* 构造对话窗口 */
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Reuses a delete-confirmation layout and relabels it below: the "delete" button becomes
        // Save, and the second and third title lines are hidden.
        dialogView = inflater.inflate(R.layout.count_vip_delete_dialog, null);// 获取自定义布局

        TextView delete = (TextView) dialogView.findViewById(R.id.delete);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
        TextView title2 = (TextView) dialogView.findViewById(R.id.title2);
        TextView title3 = (TextView) dialogView.findViewById(R.id.title3);

        // 修改取消按钮的文字和事件和颜色
        delete.setText(getString(R.string.save));
        delete.setTextColor(getResources().getColor(R.color.blue));
        cancel.setTextColor(getResources().getColor(R.color.colorTextG4));
        title1.setText(getString(R.string.cp_save_report));
        title2.setVisibility(View.GONE);
        title3.setVisibility(View.GONE);
        // Cancel leaves the screen without saving.
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });

        // Save dismisses the dialog first. saveOrder then finishes the activity only if the server
        // reports success, so a failure leaves the user on this screen with a toast.
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                saveOrder();
            }
        });

        AlertDialog.Builder builder;

        // The custom view is set after show(), so it replaces the dialog's default content.
        alertDialog = (builder = new AlertDialog.Builder(this.context, R.style.home_dialog)).create();
        alertDialog.show();

        alertDialog.setContentView(dialogView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every field below stays at its default when the Intent has no extras, and then bindViews
        // runs with null birthdays and names.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mima_associate_4_intimacy_simple);

        Intent intent = getIntent();

        Bundle bd = intent.getExtras();
        if (bd != null) {
            birthday = bd.getString("one");
            birthday2 = intent.getExtras().getString("two");
            // Epoch-millisecond forms of the birthday strings, computed by DateUtils.
            this.birthdayMillis = DateUtils.parseToEpochMillis(birthday);
            this.birthday2Millis = DateUtils.parseToEpochMillis(birthday2);
            addressbookId1 = bd.getString("addressbookId1");
            if (addressbookId1 == null)
                addressbookId1 = "";

            addressbookId2 = bd.getString("addressbookId2");
            if (addressbookId2 == null)
                addressbookId2 = "";

            productId = bd.getString("type");
            title = bd.getString("title");
            from = bd.getString("from");
            // isSave from the Intent can be overridden: a non-empty orderId below forces it to
            // false.
            isSave = (boolean) bd.getBoolean("isSave");

            name1 = bd.getString("name1");
            name2 = bd.getString("name2");

            orderId = bd.getString("orderId");
            if (orderId == null)
                orderId = "";

            vip = bd.getBoolean("vip");

            //如果是创建的测算，不显示保存按钮
            if (!"".equals(orderId)) {
                // A report that already has an order is treated as saved, so neither the commit
                // button nor the save icon appears.
                isSave = false;
            }
        }

        // Listens for the two refresh actions. The receiver is registered as not exported, so only
        // broadcasts from this app arrive. onDestroy must unregister it because it holds a
        // reference to the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("report_list2_refresh");
        filter.addAction("report_refresh");
        //注册广播接收者
        this.registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // bindViews must run before the commit layout's visibility is set, because it looks up
        // commitLayout; bindClickListeners may hide the button again.
        bindViews();
        if (isSave) {
            commitLayout.setVisibility(View.VISIBLE);
        } else {
            commitLayout.setVisibility(View.GONE);
        }

        // These metrics come through the overridden getResources, so they are read after fontScale
        // has been reset to 1.0.
        dm = getResources().getDisplayMetrics();

        // bindClickListeners runs after the visibility choice above, so from="list" hides the
        // commit button even when isSave is true.
        bindClickListeners();
    }

    @Override
    public void onDestroy() {
        // Unregistration pairs with the registration in onCreate.
        super.onDestroy();
        //解除注册广播接收者
        this.unregisterReceiver(refreshReceiver);
    }

    /**
     * Only the first back press (repeat count 0) is handled: it opens the save dialog when isSave
     * is true and finishes otherwise. Repeated and other keys get no action here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 这里重写返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

            if (isSave) {
                dialog();
            } else {
                finish();
            }
        }

        // Returns false for every key, including the handled back press.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, because each request here asks for a single
        // permission.
        if (requestCode == storageRequestCode) {
            // A storage grant resumes the share that was waiting for it. A denial shows both the
            // settings dialog and a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已被授予，执行相应操作
                shareReport();
            } else {
                // 权限被拒绝，给出提示或者采取其他措施
                showPermissionDialog();
                Toast.makeText(this, "权限申请已被拒绝", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == otherRequestCode) {
            // For the other request code, a grant only records the flag and a denial opens the
            // settings dialog without a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已被授予，设置 permissionGranted 为 true
                permissionGranted = true;
            } else {
                // 权限被拒绝，给出提示或者采取其他措施
                showPermissionDialog();
            }
        } else {
            // Unknown request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Explains the permission need, and its OK button opens this app's system settings page so the
     * user can grant the permission by hand.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.permisson_request));
        alert.setMessage(getString(R.string.permisson_intro));
        // Cannot be cancelled, so the only way out is OK, which leaves for settings.
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转到系统设置
                Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(localIntent);
            }
        });
        alert.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-shows both layouts each time the activity comes to the foreground.
        mainLayout.setVisibility(View.VISIBLE);
        counterJiemaLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        // Countly page tracking: onStart here pairs with onStop below.
        super.onStart();

        // Countly 统计：页面开始
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Countly 统计：页面结束
        Countly.sharedInstance().onStop();
    }

    /**
     * Order matters here. Names and birthdays are shown, both charts are filled, the report
     * request starts, drawable sizes are measured, the image boxes are sized, the menu is wired,
     * and last the chart labels are positioned using picWidth and picHeight.
     */
    public final void bindViews() {
        mainLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);

        yearSectionText = (TextView) findViewById(R.id.yearSection);

        TextView leftNameView = (TextView) findViewById(R.id.left_name);
        TextView rightNameView = (TextView) findViewById(R.id.right_name);

        // Names set directly from the Intent extras; a null name gives an empty label.
        leftNameView.setText(name1);
        rightNameView.setText(name2);

        //对应的字母
        //一
        cfTextA = (TextView) findViewById(R.id.cf_a);
        cfTextB = (TextView) findViewById(R.id.cf_b);
        cfTextC = (TextView) findViewById(R.id.cf_c);
        cfTextD = (TextView) findViewById(R.id.cf_d);
        cfTextE = (TextView) findViewById(R.id.cf_e);
        cfTextF = (TextView) findViewById(R.id.cf_f);
        cfTextG = (TextView) findViewById(R.id.cf_g);
        cfTextH = (TextView) findViewById(R.id.cf_h);
        //二
        cfTextI = (TextView) findViewById(R.id.cf_i);
        cfTextJ = (TextView) findViewById(R.id.cf_j);
        cfTextK = (TextView) findViewById(R.id.cf_k);
        cfTextL = (TextView) findViewById(R.id.cf_l);
        //三
        cfTextM = (TextView) findViewById(R.id.cf_m);
        cfTextN = (TextView) findViewById(R.id.cf_n);
        //四
        cfTextO = (TextView) findViewById(R.id.cf_o);
        //五
        cfTextP = (TextView) findViewById(R.id.cf_p);
        cfTextQ = (TextView) findViewById(R.id.cf_q);
        //六
        cfTextR = (TextView) findViewById(R.id.cf_r);
        //七
        cfTextS = (TextView) findViewById(R.id.cf_s);
        cfTextT = (TextView) findViewById(R.id.cf_t);
        cfTextW = (TextView) findViewById(R.id.cf_w);
        cfTextV = (TextView) findViewById(R.id.cf_v);
        cfTextU = (TextView) findViewById(R.id.cf_u);
        cfTextX = (TextView) findViewById(R.id.cf_x);

        yearSection1Text = (TextView) findViewById(R.id.yearSection1);

        //对应的HF字母
        //一
        hfTextA = (TextView) findViewById(R.id.hf_a);
        hfTextB = (TextView) findViewById(R.id.hf_b);
        hfTextC = (TextView) findViewById(R.id.hf_c);
        hfTextD = (TextView) findViewById(R.id.hf_d);
        hfTextE = (TextView) findViewById(R.id.hf_e);
        hfTextF = (TextView) findViewById(R.id.hf_f);
        hfTextG = (TextView) findViewById(R.id.hf_g);
        hfTextH = (TextView) findViewById(R.id.hf_h);
        //二
        hfTextI = (TextView) findViewById(R.id.hf_i);
        hfTextJ = (TextView) findViewById(R.id.hf_j);
        hfTextK = (TextView) findViewById(R.id.hf_k);
        hfTextL = (TextView) findViewById(R.id.hf_l);
        //三
        hfTextM = (TextView) findViewById(R.id.hf_m);
        hfTextN = (TextView) findViewById(R.id.hf_n);
        //四
        hfTextO = (TextView) findViewById(R.id.hf_o);
        //五
        hfTextP = (TextView) findViewById(R.id.hf_p);
        hfTextQ = (TextView) findViewById(R.id.hf_q);
        //六
        hfTextR = (TextView) findViewById(R.id.hf_r);
        //七
        hfTextS = (TextView) findViewById(R.id.hf_s);
        hfTextT = (TextView) findViewById(R.id.hf_t);
        hfTextW = (TextView) findViewById(R.id.hf_w);
        hfTextV = (TextView) findViewById(R.id.hf_v);
        hfTextU = (TextView) findViewById(R.id.hf_u);
        hfTextX = (TextView) findViewById(R.id.hf_x);

        //二
        leftStarLayout = (LinearLayout) findViewById(R.id.left_star_ll);
        rightStarLayout = (LinearLayout) findViewById(R.id.right_star_ll);
        encryptLayout = (LinearLayout) findViewById(R.id.intimacy_jiami_ll);
        decisionLayout = (LinearLayout) findViewById(R.id.intimacy_jueding_ll);
        studyConsumeLayout = (LinearLayout) findViewById(R.id.study_consume_ll);
        counterJiemaLayout = (RelativeLayout) findViewById(R.id.counterport_jiema);
        watermarkLayout = (RelativeLayout) findViewById(R.id.watermark_rl);

        interactionText = (TextView) findViewById(R.id.interaction_tv);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);

        loadingLayout.setVisibility(View.VISIBLE);


        // Arrays ordered A to X, so index j pairs with element j of getAllValues. Index 20 is U
        // and 23 is X, even though the lookups above find W, V and U in a different order.
        TextView[] one = new TextView[]{cfTextA, cfTextB, cfTextC, cfTextD, cfTextE,
                cfTextF, cfTextG, cfTextH, cfTextI, cfTextJ,
                cfTextK, cfTextL, cfTextM, cfTextN, cfTextO,
                cfTextP, cfTextQ, cfTextR, cfTextS, cfTextT,
                cfTextU, cfTextV, cfTextW, cfTextX};

        TextView[] two = new TextView[]{hfTextA, hfTextB, hfTextC, hfTextD, hfTextE,
                hfTextF, hfTextG, hfTextH, hfTextI, hfTextJ,
                hfTextK, hfTextL, hfTextM, hfTextN, hfTextO,
                hfTextP, hfTextQ, hfTextR, hfTextS, hfTextT,
                hfTextU, hfTextV, hfTextW, hfTextX};

        // Birthdays are parsed as yyyy-MM-dd in the GMT+08:00 zone, so a string like 1990-05-20
        // maps to midnight of that day in that zone.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT+08:00"));

        yearSectionText.setText(birthday);
        yearSection1Text.setText(birthday2);

        // A ParseException is only printed. The date it was meant for stays null and is still
        // passed to BirthNumerology.
        try {
            birthDate = format.parse(birthday);

            if (birthday2 != null) {
                birthDate2 = format.parse(birthday2);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Each chart takes exactly 24 values from getAllValues, one per label.
        BirthNumerology numerology = new BirthNumerology(birthDate);
        BirthNumerology numerology2 = new BirthNumerology(birthDate2);

        for (int j = 0; j < 24; j++) {
            one[j].setText(numerology.getAllValues()[j]);
        }

        for (int j = 0; j < 24; j++) {
            two[j].setText(numerology2.getAllValues()[j]);
        }

        // Started before the remaining views are looked up. The reply arrives asynchronously
        // through onSuccess or onError, by which time loadingLayout and the other views it touches
        // are already bound.
        getServerUser();

        //核心数
        Integer.parseInt(numerology.getCoreNumber());
        Integer.parseInt(numerology2.getCoreNumber());

        commitLayout = (RelativeLayout) findViewById(R.id.commit);
        appTitleText = (TextView) findViewById(R.id.codeTxtAppTitle);

        // Width and height come from two different drawables, each scaled to the screen width by
        // loadScaledBitmap. picWidth therefore equals the display width, up to rounding.
        picWidth = loadScaledBitmap(R.drawable.quan_associate).getWidth();
        picHeight = loadScaledBitmap(R.drawable.report).getHeight();

        mbBox1Layout = (RelativeLayout) findViewById(R.id.rl_mb_box_1);
        mbImage1 = (ImageView) findViewById(R.id.iv_mb_1);
        buyReport1Button = (TextView) findViewById(R.id.buy_report_1);
        buyReport1Button.setOnClickListener(this);

        mbBox2Layout = (RelativeLayout) findViewById(R.id.rl_mb_box_2);
        mbImage2 = (ImageView) findViewById(R.id.iv_mb_2);
        buyReport2Button = (TextView) findViewById(R.id.buy_report_2);
        buyReport2Button.setOnClickListener(this);

        mbBox3Layout = (RelativeLayout) findViewById(R.id.rl_mb_box_3);
        mbImage3 = (ImageView) findViewById(R.id.iv_mb_3);
        buyReport3Button = (TextView) findViewById(R.id.buy_report_3);
        buyReport3Button.setOnClickListener(this);

        mbBox4Layout = (RelativeLayout) findViewById(R.id.rl_mb_box_4);
        mbImage4 = (ImageView) findViewById(R.id.iv_mb_4);
        buyReport4Button = (TextView) findViewById(R.id.buy_report_4);
        buyReport4Button.setOnClickListener(this);

        getAndroiodScreenProperty();

        // Each box and its image keep the screen width and a fixed aspect ratio. On a 1080 px
        // screen the heights are 1080×0.7 = 756, 1080×0.92 = 993.6 → 993, 1080×1.27 = 1371.6 →
        // 1371 and 1080×0.77 = 831.6 → 831.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mbBox1Layout.getLayoutParams();
        params.width = screenWidth;
        params.height = (int) (screenWidth * 0.7);
        mbBox1Layout.setLayoutParams(params);

        RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) mbImage1.getLayoutParams();
        p1.width = screenWidth;
        p1.height = (int) (screenWidth * 0.7);
        mbImage1.setLayoutParams(p1);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mbBox2Layout.getLayoutParams();
        params2.width = screenWidth;
        params2.height = (int) (screenWidth * 0.92);
        mbBox2Layout.setLayoutParams(params2);

        RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) mbImage2.getLayoutParams();
        p2.width = screenWidth;
        p2.height = (int) (screenWidth * 0.92);
        mbImage2.setLayoutParams(p2);

        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) mbBox3Layout.getLayoutParams();
        params3.width = screenWidth;
        params3.height = (int) (screenWidth * 1.27);
        mbBox3Layout.setLayoutParams(params3);

        RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) mbImage3.getLayoutParams();
        p3.width = screenWidth;
        p3.height = (int) (screenWidth * 1.27);
        mbImage3.setLayoutParams(p3);

        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) mbBox4Layout.getLayoutParams();
        params4.width = screenWidth;
        params4.height = (int) (screenWidth * 0.77);
        mbBox4Layout.setLayoutParams(params4);

        RelativeLayout.LayoutParams p4 = (RelativeLayout.LayoutParams) mbImage4.getLayoutParams();
        p4.width = screenWidth;
        p4.height = (int) (screenWidth * 0.77);
        mbImage4.setLayoutParams(p4);

        sharePopIcon = findViewById(R.id.share_pop_iv);
        sharePopIcon.setOnClickListener(this);
        downPopIcon = findViewById(R.id.down_pop_iv);
        downPopIcon.setOnClickListener(this);
        jiemaPopIcon = findViewById(R.id.jiema_pop_iv);
        jiemaPopIcon.setOnClickListener(this);
        closePopIcon = findViewById(R.id.close_pop_iv);
        closePopIcon.setOnClickListener(this);

        // List order sets the stacking in popAnim: jiema sits nearest the close icon, then save
        // when present, then share.
        popIcons.add(jiemaPopIcon);
        // The save icon is only looked up and wired when saving is possible. When isSave is false,
        // savePopIcon stays null and share takes index 1.
        if (isSave) {
            savePopIcon = findViewById(R.id.save_pop_iv);
            savePopIcon.setOnClickListener(this);
            popIcons.add(savePopIcon);
        }
        popIcons.add(sharePopIcon);

        // Must come after picWidth and picHeight are measured, since each placement divides by
        // them.
        layoutDiagramViews();
    }

    /**
     * Places every chart label by its coordinates on the design canvas. Both charts use identical
     * coordinates, so a label at a given letter sits at the same spot in each person's chart.
     */
    public final void layoutDiagramViews() {
        setDiagramView(cfTextA, 141, 278);
        setDiagramView(cfTextB, 153, 278);
        setDiagramView(cfTextC, 176, 278);
        setDiagramView(cfTextD, 188, 278);
        setDiagramView(cfTextE, 223, 278);
        setDiagramView(cfTextF, 235, 278);
        setDiagramView(cfTextG, 258, 278);
        setDiagramView(cfTextH, 270, 278);

        setDiagramView(cfTextI, 149, 253);
        setDiagramView(cfTextJ, 181, 253);
        setDiagramView(cfTextK, 231, 253);
        setDiagramView(cfTextL, 267, 253);

        setDiagramView(cfTextM, 165, 207);
        setDiagramView(cfTextN, 249, 207);

        setDiagramView(cfTextO, 204, 151);

        setDiagramView(cfTextP, 224, 97);
        setDiagramView(cfTextQ, 180, 97);

        setDiagramView(cfTextR, 203, 65);

        setDiagramView(cfTextS, 105, 127);
        setDiagramView(cfTextT, 300, 127);
        setDiagramView(cfTextW, 161, 127);
        setDiagramView(cfTextV, 240, 127);
        setDiagramView(cfTextU, 266, 127);
        setDiagramView(cfTextX, 139, 127);


        // The second chart repeats the first chart's coordinates exactly. A change to one table
        // needs the same change in the other to keep the two charts aligned.
        setDiagramView(hfTextA, 141, 278);
        setDiagramView(hfTextB, 153, 278);
        setDiagramView(hfTextC, 176, 278);
        setDiagramView(hfTextD, 188, 278);
        setDiagramView(hfTextE, 223, 278);
        setDiagramView(hfTextF, 235, 278);
        setDiagramView(hfTextG, 258, 278);
        setDiagramView(hfTextH, 270, 278);

        setDiagramView(hfTextI, 149, 253);
        setDiagramView(hfTextJ, 181, 253);
        setDiagramView(hfTextK, 231, 253);
        setDiagramView(hfTextL, 267, 253);

        setDiagramView(hfTextM, 165, 207);
        setDiagramView(hfTextN, 249, 207);

        setDiagramView(hfTextO, 204, 151);

        setDiagramView(hfTextP, 224, 97);
        setDiagramView(hfTextQ, 180, 97);

        setDiagramView(hfTextR, 203, 65);

        setDiagramView(hfTextS, 105, 127);
        setDiagramView(hfTextT, 300, 127);
        setDiagramView(hfTextW, 161, 127);
        setDiagramView(hfTextV, 240, 127);
        setDiagramView(hfTextU, 266, 127);
        setDiagramView(hfTextX, 139, 127);
    }

    /**
     * Wires the back button with the same save-or-finish rule as the hardware back key, plus the
     * commit button and the teacher-team entry.
     */
    public final void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSave) {
                    dialog();
                } else {
                    finish();
                }
            }
        });

        // When opened from the list, the commit button is hidden no matter what isSave was.
        if (StringUtils.isNotBlank(from) && from.equals("list")) {
            commitLayout.setVisibility(View.GONE);
        }
        // The commit button saves without the confirmation dialog.
        commitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOrder();
            }
        });

        // Opens the teacher team list with type "one", the same target as the jiema menu icon but
        // without recording a Countly event.
        counterJiemaLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TeacherTeamActivity.class);
                intent.putExtra("type", "one");
                startActivity(intent);
            }
        });

    }

    /**
     * With no network it returns before any request, so the loading view set visible in bindViews
     * stays up.
     */
    public void getServerUser() {
        //如果网络没连接，不访问数据
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }

        // If encoding throws UnsupportedEncodingException, url stays null and the request below is
        // still built with it.
        String url = null;

        try {
            // Both birthdays go raw into the URL path after the user id. Only the two names are
            // URL-encoded, as the name and name2 query parameters.
            url = UrlBuilder.appendAppParams("https://api.reportapp.example/apiv3/app/a2i/cp/relation/report_family/"
                    + app.getUid() + "/" +
                    birthday
                    + "/" + birthday2 + "?name=" + URLEncoder.encode(name1, "utf-8") + "&name2=" + URLEncoder.encode(name2, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Logs the full request URL at error level.
        Log.e(logTag, "getServerUser: " + url);

        // 0 为 GET 请求
        new AuthRequest(context, Request.Method.GET, url, "cp_report_family", false) {

            @Override
            public void onError(VolleyError error) {
                // Any network failure shows the load-fail dialog, whose only button closes this
                // screen.
                showLoadFailDialog();
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                JSONObject json = null;

                try {
                    json = new JSONObject(response);
                    ObjectMapper om = new ObjectMapper();
                    om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    // Only code 0 changes the UI. Any other code leaves the loading view showing
                    // and does not show the fail dialog.
                    int code = json.getInt("code");
                    if (code == 0) {

                        // Hides the loading view and shows the watermark.
                        loadingLayout.setVisibility(View.GONE);
                        watermarkLayout.setVisibility(View.VISIBLE);

                        // getJSONObject throws when "data", "hf" or "hf2" is missing. The catch
                        // below turns that into the load-fail dialog.
                        hfData = json.getJSONObject("data").getJSONObject("hf");
                        hfData2 = json.getJSONObject("data").getJSONObject("hf2");

                        // The intro text is built from a string resource and a fixed suffix, not
                        // from the fields of data.
                        showIntroText(json.getJSONObject("data"));
                    }

                } catch (Exception e) {
                    // Any JSON parsing error lands here as well, so a malformed body also closes
                    // the screen through the dialog.
                    showLoadFailDialog();
                    e.printStackTrace();
                }

            }
        };

    }

    /**
     * Informs the user that loading failed. Its button finishes the activity, so every path that
     * calls it ends this screen.
     */
    public final void showLoadFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(getResources().getString(R.string.dialog_hint_));
        builder.setMessage(getResources().getString(R.string.mimaku_load_fail));
        // The dialog is cancellable, so dismissing it without the button keeps the screen open.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });

        builder.show();
    }

    /**
     * Loads an image with Volley, scales it to the display width keeping its aspect ratio, and
     * falls back to the launcher icon on a request error or any scaling exception.
     */
    public void loadImageFromNetwork(String pictureUrl, ImageView imageView) {
        ImageRequest imageRequest = new ImageRequest(pictureUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                try {
                    WindowManager wm = (WindowManager) getApplicationContext()
                            .getSystemService(Context.WINDOW_SERVICE);

                    // The same factor is used for both axes. A 540×300 bitmap on a 1080 px display
                    // gets factor 2.0 and becomes 1080×600.
                    int width = wm.getDefaultDisplay().getWidth();
                    int bitmapWidth = bitmap.getWidth();

                    Bitmap scaledBitmap = null;

                    int height = bitmap.getHeight();

                    float scaleWidth = ((float) width / bitmapWidth);
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleWidth);

                    // Scaling is done here after decoding. The 0, 0 size limits passed to
                    // ImageRequest let Volley decode the image at full size.
                    scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, height, matrix, true);

                    imageView.setImageBitmap(scaledBitmap);
                } catch (Exception e) {
                    // Any failure while scaling shows the launcher icon instead of leaving the
                    // view empty.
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

        // Timeout is 60 000 ms, with one retry and a backoff multiplier of 1, so the retry waits
        // as long as the first try did.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        CrashApplication.getHttpQueue().add(imageRequest);
    }

    /**
     * Decodes a drawable and scales it uniformly to the display width. For example, a 720×500
     * resource on a 1080 px screen gets factor 1.5 and becomes 1080×750.
     */
    public final Bitmap loadScaledBitmap(int resId) {
        final WindowManager windowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        final int width = windowManager.getDefaultDisplay().getWidth();
        final Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), resId);
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();

        float scaleWidth = ((float) width / bitmapWidth);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);

        final Bitmap round = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        // Returns an immutable ARGB_4444 copy of the scaled bitmap. Callers in bindViews only read
        // its width or height.
        Bitmap newBitmap = round.copy(Bitmap.Config.ARGB_4444, false);

        return newBitmap;
    }

    /**
     * Turns design-canvas coordinates into pixel margins, separately for each axis. For example,
     * with picWidth 1080 and designWidth 471, left 141 gives 141×1080/471 = 323 px after integer
     * division.
     */
    public void setDiagramView(View view, int left, int top) {
        // The design canvas is set on every call, so it always follows the current picWidth. For
        // example, at 1440 px, left 141 maps to 141×1440/463 = 438.
        if (picWidth == 1440) {
            designWidth = 463;
            designHeight = 437;
        } else {
            designWidth = 471;
            designHeight = 445;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Multiplication comes before division, so integer truncation happens only once. Dividing
        // first would reduce 141/471 to 0.
        int leftMargin = left * picWidth / designWidth;
        int topMargin = top * picHeight / designHeight;

        Log.i(logTag, "left * screenWidth/picWidth " + leftMargin * picWidth / designWidth);
        Log.i(logTag, "top * screenHeight/picHeight " + topMargin * picHeight / designHeight);

        // Only the left and top margins are set, and the label wraps its text from that point.
        params.setMargins(leftMargin, topMargin, 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * Handles the buy buttons and the floating menu icons that bindViews registered.
     */
    @Override
    public void onClick(View view) {
        Map<String, Object> mapSegmentation;
        // The four buy buttons share one branch, so they all open the same payment screen with the
        // same extras.
        switch (view.getId()) {
            case R.id.buy_report_1:
            case R.id.buy_report_2:
            case R.id.buy_report_3:
            case R.id.buy_report_4:

                mapSegmentation = new HashMap<>();
                mapSegmentation.put("appVersion", "Android" + CrashApplication.version);
                mapSegmentation.put("appPlat", "Android");
                mapSegmentation.put("countlySource", "combine");
                mapSegmentation.put("type", "Intimacy");
                mapSegmentation.put("paid", "false");

                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_BUY", mapSegmentation, 1);

                Intent payIntent = new Intent(getApplicationContext(), PayReportActivity.class);
                payIntent.putExtra("name", name1);
                payIntent.putExtra("name2", name2);

                // productId comes from the "type" extra and must parse as an integer here; a
                // non-numeric value throws NumberFormatException.
                payIntent.putExtra("product_id", Integer.parseInt(productId));
                payIntent.putExtra("addressbook_id", addressbookId1);
                payIntent.putExtra("addressbook_id2", addressbookId2);

                payIntent.putExtra("orderId", orderId);
                payIntent.putExtra("birthday", birthday);
                payIntent.putExtra("birthday2", birthday2);

                // A report without an order id opens payment with from="" and one with an order
                // uses from="order".
                if ("".equals(orderId)) {
                    payIntent.putExtra("from", "");
                } else {
                    payIntent.putExtra("from", "order");
                }

                payIntent.putExtra("type", 2);
                startActivity(payIntent);
                break;
            case R.id.share_pop_iv:
                Log.e(logTag, "onClick: 分享");
                // Storage permission is requested only on API 32 and below. On newer versions
                // sharing goes straight ahead.
                if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
                        return; // 尚未获得权限，先不分享
                    }
                }
                // Reached when permission is already held or not needed. Otherwise the share is
                // resumed from onRequestPermissionsResult.
                shareReport();
                break;
            case R.id.down_pop_iv:
                Log.e(logTag, "onClick: 下载");
                break;
            case R.id.jiema_pop_iv:
                Log.e(logTag, "onClick: 解密");
                // Records the decode event, then opens the same teacher team list as
                // counterJiemaLayout.
                mapSegmentation = new HashMap<>();
                mapSegmentation.put("appVersion", "Android" + CrashApplication.version);
                mapSegmentation.put("appPlat", "Android");
                mapSegmentation.put("countlySource", "Intimacy");
                Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", mapSegmentation, 1);
                Intent intent = new Intent(getApplicationContext(), TeacherTeamActivity.class);
                intent.putExtra("type", "one");
                startActivity(intent);
                break;
            case R.id.close_pop_iv:
                // popAnim must run before the flag flips, because it picks the open or close
                // branch from the current value.
                popAnim();
                popOpen = !popOpen;
                break;
            // Only reachable when isSave was true in bindViews, since the icon is wired only then.
            case R.id.save_pop_iv:
                Log.e(logTag, "onClick: 保存");
                saveOrder();
                break;
        }
    }

    /**
     * Opens or closes the menu by animating each icon in popIcons between its resting spot and a
     * stacked position above the close icon, while fading it in or out.
     */
    private void popAnim() {
        // The share icon's current height is the step size, so the icons must have been laid out
        // before the first click.
        int moveHight = sharePopIcon.getHeight();
        ObjectAnimator translationY;
        ObjectAnimator alpha;

        // Opening switches the close icon to its close image and drops its background, and closing
        // restores the navigation background. Icons are set visible when opening but are only
        // faded out, not hidden, when closing.
        if (!popOpen) {
            closePopIcon.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
            closePopIcon.setBackgroundResource(0);
            for (int i = 0; i < popIcons.size(); i++) {
                popIcons.get(i).setVisibility(View.VISIBLE);
                // Offset for index i is -(h×(i+1) + 10×i). With h = 150 the three icons rise 150,
                // 310 and 470 px.
                translationY = ObjectAnimator.ofFloat(popIcons.get(i), "translationY", 0.0f, -(moveHight * (i + 1))-(10*i));
                alpha = ObjectAnimator.ofFloat(popIcons.get(i), "alpha", 0f, 1f);
                // Duration falls by 40 ms per index: 300, 260 and 220 ms. Higher icons travel
                // farther yet arrive sooner.
                playPopAnimation(translationY, alpha, 300 - (i * 40));
            }
        } else {
            moveHight = sharePopIcon.getHeight();
            closePopIcon.setImageDrawable(null);
            closePopIcon.setBackgroundResource(R.drawable.navigation_icon);
            for (int i = 0; i < popIcons.size(); i++) {
                // Closing reverses the same offsets and fades, so each icon returns from exactly
                // where opening left it.
                translationY = ObjectAnimator.ofFloat(popIcons.get(i), "translationY", -(moveHight * (i + 1))-(10*i), 0.0f);
                alpha = ObjectAnimator.ofFloat(popIcons.get(i), "alpha", 1, 0f);
                playPopAnimation(translationY, alpha, 300 - (i * 40));

            }
        }

    }

    // 保存报告订单
    public final void saveOrder() {
        // Records a Countly save event before the request is sent, so the event counts attempts
        // whether or not the save succeeds.
        Map<String, Object> mapSegmentation = new HashMap<>();
        mapSegmentation.put("appVersion", "Android" + CrashApplication.version);
        mapSegmentation.put("appPlat", "Android");
        mapSegmentation.put("countlySource", "combine");
        mapSegmentation.put("type", "Intimacy");
        mapSegmentation.put("paid", "false");
        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SAVE", mapSegmentation, 1);

        String url = UrlBuilder.appendAppParams("https://api.reportapp.example/apiv3/app/a2i/cp/order/add");

        CrashApplication app = CrashApplication.getInstance();

        // Both birthdays, productId and both names are sent as form fields, with type fixed to "2"
        // and source "Android".
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", app.getUid() + "");
        params.put("birthday", birthday);
        params.put("birthday2", birthday2);
        params.put("product_id", productId);
        params.put("name", name1);
        params.put("name2", name2);
        params.put("type", "2");
        params.put("source", "Android");
        // onCreate turns missing address-book ids into "", and blank ids are left out of the
        // request entirely.
        if (StringUtils.isNotBlank(addressbookId1)) {
            params.put("addressbook_id", addressbookId1);
        }
        if (StringUtils.isNotBlank(addressbookId2)) {
            params.put("addressbook_id2", addressbookId2);
        }

        // 1 为 POST 请求
        new AuthRequest(context, Request.Method.POST, url, "cp_relation_create", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                // A network failure only shows a toast, so the user stays on this screen and can
                // try again.
                Toast.makeText(AssociateIntimacySimpleActivity.this.context, R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject responseObject = new JSONObject(response);
                    // getBoolean throws when "success" is missing, and the catch only prints the
                    // error, so the user sees no message in that case.
                    Boolean success = responseObject.getBoolean("success");

                    // Success finishes the activity. This is how a save from the dialog or the
                    // commit button ends the screen.
                    if (success) {
                        finish();
                    } else {
                        // Otherwise the server's "message" text is shown as the toast.
                        Toast.makeText(AssociateIntimacySimpleActivity.this.context, responseObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Applies text styling: 0.1 em letter spacing, a 1.5 line-spacing multiplier, a 16sp size and
     * a 15 px top margin. The margin goes into the params passed in, so the caller must apply them
     * to the view.
     */
    public final void styleLargeText(LinearLayout.LayoutParams layoutParams, TextView div) {
        div.setLetterSpacing(0.1f);
        div.setLineSpacing(0, 1.5f);
        // setMargins takes pixels, so the 15 does not scale with screen density.
        layoutParams.setMargins(0, 15, 0, 0);
        div.setTextColor(getResources().getColor(R.color.colorTextG4));
        div.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /**
     * Same as styleLargeText but with single line spacing and no size change, so the text keeps
     * its layout size.
     */
    public final void styleSmallText(LinearLayout.LayoutParams layoutParams, TextView div) {
        div.setLetterSpacing(0.1f);
        div.setLineSpacing(0, 1.0f);
        layoutParams.setMargins(0, 15, 0, 0);
        div.setTextColor(getResources().getColor(R.color.colorTextG4));
    }

    /**
     * 设置互动介绍文字，末尾来源部分置灰
     */
    public final void showIntroText(JSONObject data) {
        // Any failure building the text is caught and printed, which leaves interactionText
        // unchanged.
        try {
            // The appended suffix, including both parentheses, is exactly 7 characters long, which
            // matches the text.length() - 7 start index below.
            String text = getString(R.string.cp_qinmi_happiness_intro) + "(来源示例网)";
            // The range length-7 to length covers only the suffix, so that part turns #999999 and
            // the resource text keeps its normal style.
            interactionText.setText(createColoredText(text, "#999999", text.length() - 7, text.length()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a foreground color and a fixed size to characters start to end of text, end
     * exclusive. start and end must fall within the text, and color must be a format
     * Color.parseColor accepts.
     */
    public final SpannableString createColoredText(String text, String color, int start, int end) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // AbsoluteSizeSpan(45) is in pixels, not sp, so the styled part stays 45 px at any density
        // or font setting.
        spannableString.setSpan(new AbsoluteSizeSpan(45), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Records a Countly share event, stores share details in a private preferences file, and opens
     * the share dialog activity with the same title, body, link and report parameters.
     */
    public final void shareReport() {
        Map<String, Object> mapSegmentation = new HashMap<>();
        mapSegmentation.put("appVersion", "Android" + CrashApplication.version);
        mapSegmentation.put("appPlat", "Android");
        mapSegmentation.put("countlySource", "combine");
        mapSegmentation.put("type", "Intimacy");
        mapSegmentation.put("paid", "false");

        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SHARE", mapSegmentation, 1);

        // The link carries product 7 and the current user id as refid.
        String shareUrl = "https://wx.reportapp.example/cp/product/7?refid=" + CrashApplication.getInstance().getUid();

        // Stores the current user's name and solar birth date, not the people in this report,
        // along with the share title, body and link.
        SharedPreferences.Editor editor = getSharedPreferences("SHARE_WEIXI", Context.MODE_PRIVATE).edit();
        editor.putInt("userId", CrashApplication.getInstance().getUid());
        editor.putBoolean("isShare", true);
        editor.putString("name", CrashApplication.getInstance().getCurrentUser().getName());
        editor.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
        editor.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
        editor.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
        editor.putString("title", "你和TA的爱情运势");
        editor.putString("body", "你们的“三生三世，十里桃花”");
        editor.putString("url", shareUrl);

        // commit writes synchronously, so the values are saved before the share activity starts
        // below.
        editor.commit();
        // These parameters describe this report's two people and are passed as a JSON string in
        // param_str.
        Map<String, String> params = new HashMap<String, String>();
        params.put("product_id", "7");
        params.put("user_id", CrashApplication.getInstance().getUid() + "");
        params.put("birthday", birthday);
        params.put("name", name1);
        params.put("birthday2", birthday2);
        params.put("name2", name2);
        params.put("source", "Android");

        Intent intent = new Intent(this, ShareDialogActivity.class);
        intent.putExtra("share_img", "https://oss.reportapp.example/upload/cp/img/icon_7" + ".png");
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("share_title", "你和TA的爱情运势");
        intent.putExtra("share_body", "你们的“三生三世，十里桃花”");
        // record_id is the first person's birthday string, and record_id2 is the current user's
        // id.
        intent.putExtra("record_id", birthday);
        intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
        intent.putExtra("type", ModuleType.REPORT.getCode());
        intent.putExtra("param_str", new JSONObject(params).toString());
        startActivity(intent);
    }

    /**
     * Runs the translation and fade together with one shared duration, so each icon finishes
     * moving and fading at the same moment.
     */
    public final void playPopAnimation(ObjectAnimator translationAnimator, ObjectAnimator alphaAnimator, int duration) {
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(translationAnimator).with(alphaAnimator);
        animSet.setDuration(duration);
        // The listener is attached after start(). It still receives onAnimationEnd, because the
        // set ends later than this call.
        animSet.start();
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
    }
}
