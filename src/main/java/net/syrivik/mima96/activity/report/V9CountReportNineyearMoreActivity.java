/*
 * Shows a detail page for a nine-year report: a background report image scaled to the screen
 * width, 24 text cells placed over it, and a few text fields. onCreate reads year, month and day
 * from the intent, measures the scaled image, positions the cells in initView, wires the back
 * button and starts fetchJson. The Volley reply is parsed with Jackson into NineYearMore, and
 * fillTextViews copies it into the views. The progress bar shows until the reply arrives, and the
 * content layout becomes visible only after a successful fill. The activity also asks for external
 * storage write permission on older Android versions and reports start and stop to Countly.
 */
package net.syrivik.mima96.activity.report;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.UrlBuilder;
import app.util.FadeInDisplayListener;
import util.StatusBarHelper;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.NineYearMore;

import app.common.ImageRecycler;

import com.android.volley.Request;
import com.android.volley.Response;

import androidx.core.app.ActivityCompat;

import com.android.volley.toolbox.StringRequest;

public class V9CountReportNineyearMoreActivity extends Activity{
    private TextView oldView;
    private TextView nineyearView;
    private TextView codeView;
    private TextView keywordView;
    private TextView numberTextView;
    private TextView numberThreeTextView;
    private TextView itemAView;
    private TextView itemBView;
    private TextView itemCView;
    private TextView itemDView;
    private TextView itemEView;
    private TextView itemFView;
    private TextView itemGView;
    private TextView itemHView;
    private TextView itemIView;
    private TextView itemJView;
    private TextView itemKView;
    private TextView itemLView;
    private TextView itemMView;
    private TextView itemNView;
    private TextView itemOView;
    private TextView itemPView;
    private TextView itemQView;
    private TextView itemRView;
    private TextView itemSView;
    private TextView itemTView;
    private TextView itemUView;
    private TextView itemVView;
    private TextView itemWView;
    private TextView itemXView;
    /**
     * Despite its name, once initView has run this holds the height of the scaled report image;
     * setDiagramView scales y offsets by it.
     */
    private int screenHeight;
    /**
     * Width of the report image after it is scaled to the display width. It is set in onCreate
     * before initView, because setDiagramView scales x offsets by it.
     */
    private int picWidth;
    /**
     * Reference size of the report image; the offsets passed to setDiagramView are given in this
     * frame. An offset is scaled by picWidth/DesignWidth horizontally and by
     * screenHeight/DesignHeight vertically.
     */
    private final int DesignWidth = 637;
    private int DesignHeight = 573;
    /**
     * year, month and day come from the intent extras and are 0 when a key is missing; all four
     * values go into the fetch URL path.
     */
    private int year,month,day,cardType;
    /**
     * Starts as an empty object and is replaced by the parsed reply through setNineYearData.
     */
    private NineYearMore nineYearData= new NineYearMore();
    private Context activityContext = this;
    private ImageButton backButton;
    private ProgressBar progressBar;
    private LinearLayout contentLayout;
    private FileOutputStream fos;
    private File imgFile;
    /**
     * The tag is the simple class name, so it is the same for every instance of this activity, and
     * cancelAll in fetchJson drops any pending request that carries it.
     */
    private String tag = getClass().getSimpleName(); // 用这个tag来隔离请求
    private ImageView prediction_total_bg;
    private ProgressDialog mProgressDialog;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private ImageLoadingListener requestLoader = new FadeInDisplayListener();
    private boolean mPermissionGranted;

    /**
     * Request code that links the permission request in onCreate to onRequestPermissionsResult.
     */
    private int mPermissionRequestCode = 2;

    /**
     * 数据写入
     */
    public static void setNineYearData(V9CountReportNineyearMoreActivity v9CountReportNineyearMoreActivity, NineYearMore nineYearData)
    {
        v9CountReportNineyearMoreActivity.nineYearData = nineYearData;
    }

    /**
     * 获得内容主体
     */
    public static LinearLayout getContentLayout(V9CountReportNineyearMoreActivity v9CountReportNineyearMoreActivity)
    {
        return v9CountReportNineyearMoreActivity.contentLayout;
    }

    /**
     * 获得进度条
     */
    public static ProgressBar getProgressBar(V9CountReportNineyearMoreActivity v9CountReportNineyearMoreActivity)
    {
        return v9CountReportNineyearMoreActivity.progressBar;
    }

    /**
     * 填充界面数据
     */
    public static void refreshViews(V9CountReportNineyearMoreActivity v9CountReportNineyearMoreActivity)
    {
        // Static wrapper used by the Volley listener; it must run after initView, because
        // fillTextViews writes into the views found there.
        v9CountReportNineyearMoreActivity.fillTextViews();
    }

    public void bundleEvent()
    {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void fetchJson() {
        //获取排盘信息
        String url = UrlBuilder.buildSignedUrl("https://api.report-app.example/api/v5/count/get_nineyear_json/" + cardType + "/" + year + "/" + month + "/" + day, false);
        // Volley's two-listener StringRequest constructor sends a GET, and Volley delivers both
        // listeners on the main thread, so they can update views directly.
        Request<String> request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Log.i("result:", result);
                try {

                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Unknown JSON properties are ignored because of the setting above; a
                    // malformed body throws and leads to showLoadError.
                    NineYearMore nineyearContents = mapper.readValue(result.toString(), NineYearMore.class);
                    setNineYearData(V9CountReportNineyearMoreActivity.this, nineyearContents);

                    // Any exception in parsing or filling is caught below. In that case the
                    // progress bar is hidden, a message is shown and the content stays hidden.
                    if (getProgressBar(V9CountReportNineyearMoreActivity.this) != null) {
                        getProgressBar(V9CountReportNineyearMoreActivity.this).setVisibility(View.GONE);
                    }
                    refreshViews(V9CountReportNineyearMoreActivity.this);

                    getContentLayout(V9CountReportNineyearMoreActivity.this).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    showLoadError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                showLoadError();
            }
        });

        // Cancelling by tag before adding means a newer fetch replaces an older one still in
        // flight, so only one reply fills the views.
        CrashApplication.getHttpQueue().cancelAll(tag);
        request.setTag(tag);
        CrashApplication.getHttpQueue().add(request);

    }

    /**
     * Shared by network errors and by parse or fill failures; contentLayout is not made visible
     * here, so a half-filled page stays hidden.
     */
    private void showLoadError() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
    }

    private void fillTextViews() {

        // Every getter on getCf() is read without a null check; a reply without the cf object
        // throws NullPointerException, which fetchJson catches.
        itemAView.setText(nineYearData.getCf().getA());
        itemBView.setText(nineYearData.getCf().getB());
        itemCView.setText(nineYearData.getCf().getC());
        itemDView.setText(nineYearData.getCf().getD());
        itemEView.setText(nineYearData.getCf().getE());
        itemFView.setText(nineYearData.getCf().getF());
        itemGView.setText(nineYearData.getCf().getG());
        itemHView.setText(nineYearData.getCf().getH());
        itemIView.setText(nineYearData.getCf().getI());
        itemJView.setText(nineYearData.getCf().getJ());
        itemKView.setText(nineYearData.getCf().getK());
        itemLView.setText(nineYearData.getCf().getL());
        itemMView.setText(nineYearData.getCf().getM());
        itemNView.setText(nineYearData.getCf().getN());
        itemOView.setText(nineYearData.getCf().getO());
        itemPView.setText(nineYearData.getCf().getP());
        itemQView.setText(nineYearData.getCf().getQ());
        itemRView.setText(nineYearData.getCf().getR());
        itemSView.setText(nineYearData.getCf().getS());
        itemTView.setText(nineYearData.getCf().getT());
        itemUView.setText(nineYearData.getCf().getU());
        itemVView.setText(nineYearData.getCf().getV());
        itemWView.setText(nineYearData.getCf().getW());
        itemXView.setText(nineYearData.getCf().getX());

        nineyearView.setText(nineYearData.getNineyear());
        oldView.setText(String.valueOf(nineYearData.getNineyear_age()));
        //去掉前两个字符
        codeView.setText(nineYearData.getNineyear_number().substring(2));

        // Joins the full number and the keyword with a full-width colon.
        keywordView.setText(nineYearData.getNineyear_number() + "：" + nineYearData.getNineyear_keyword());

        numberTextView.setText(nineYearData.getNumberText());
        numberThreeTextView.setText(nineYearData.getNumberThreeText());
    }

    /**
     * 初始化界面
     */
    public void initView()
    {
        contentLayout = (LinearLayout) findViewById(R.id.countreport_nineyear_ll);
        progressBar = (ProgressBar) findViewById(R.id.countreport_nineyear_progressBar);
        // Shown here so it stays visible until fetchJson's reply or error hides it.
        progressBar.setVisibility(View.VISIBLE);

        backButton = (ImageButton) findViewById(R.id.back_btn);
        prediction_total_bg = (ImageView) findViewById(R.id.countreport_photo_img);

        itemAView = (TextView) findViewById(R.id.countreport_nineyear_more_a_tv);
        itemBView = (TextView) findViewById(R.id.countreport_nineyear_more_b_tv);
        itemCView = (TextView) findViewById(R.id.countreport_nineyear_more_c_tv);
        itemDView = (TextView) findViewById(R.id.countreport_nineyear_more_d_tv);
        itemEView = (TextView) findViewById(R.id.countreport_nineyear_more_e_tv);
        itemFView = (TextView) findViewById(R.id.countreport_nineyear_more_f_tv);
        itemGView = (TextView) findViewById(R.id.countreport_nineyear_more_g_tv);
        itemHView = (TextView) findViewById(R.id.countreport_nineyear_more_h_tv);
        itemIView = (TextView) findViewById(R.id.countreport_nineyear_more_i_tv);
        itemJView = (TextView) findViewById(R.id.countreport_nineyear_more_j_tv);
        itemKView = (TextView) findViewById(R.id.countreport_nineyear_more_k_tv);
        itemLView = (TextView) findViewById(R.id.countreport_nineyear_more_l_tv);
        itemMView = (TextView) findViewById(R.id.countreport_nineyear_more_m_tv);
        itemNView = (TextView) findViewById(R.id.countreport_nineyear_more_n_tv);
        itemOView = (TextView) findViewById(R.id.countreport_nineyear_more_o_tv);
        itemPView = (TextView) findViewById(R.id.countreport_nineyear_more_p_tv);
        itemQView = (TextView) findViewById(R.id.countreport_nineyear_more_q_tv);
        itemRView = (TextView) findViewById(R.id.countreport_nineyear_more_r_tv);
        itemSView = (TextView) findViewById(R.id.countreport_nineyear_more_s_tv);
        itemTView = (TextView) findViewById(R.id.countreport_nineyear_more_t_tv);
        itemUView = (TextView) findViewById(R.id.countreport_nineyear_more_u_tv);
        itemVView = (TextView) findViewById(R.id.countreport_nineyear_more_v_tv);
        itemWView = (TextView) findViewById(R.id.countreport_nineyear_more_w_tv);
        itemXView = (TextView) findViewById(R.id.countreport_nineyear_more_x_tv);

        //计算图片缩放后的实际高度
        Bitmap mBitmap = loadScaledBitmap(R.drawable.report);
        // Replaces the display height set in onCreate, so y offsets are scaled against the image's
        // on-screen height and the cells stay over the image on any display height.
        screenHeight = mBitmap.getHeight();
        Log.i(tag, "countreport_photo_img.getHeight() " + screenHeight);
        int orginHeight; //求此view在原图的中的位置y，以报告原图为基准
        orginHeight = 378;
        // Each call places one cell at (left, top) in the 637 by 573 reference frame; the eight
        // cells of this first row share y 378 and differ only in x.
        setDiagramView(itemAView, 225, orginHeight);
        setDiagramView(itemBView, 245, orginHeight);
        setDiagramView(itemCView, 265, orginHeight);
        setDiagramView(itemDView, 280, orginHeight);
        setDiagramView(itemEView, 330, orginHeight);


        setDiagramView(itemFView, 355, orginHeight);
        setDiagramView(itemGView, 383, orginHeight);
        setDiagramView(itemHView, 397, orginHeight);
        //第2行
        orginHeight = 342;
        setDiagramView(itemIView, 236, orginHeight);
        setDiagramView(itemJView, 273, orginHeight);
        setDiagramView(itemKView, 348, orginHeight);
        setDiagramView(itemLView, 389, orginHeight);
        //第3行
        orginHeight = 290;
        setDiagramView(itemMView, 273, orginHeight);
        setDiagramView(itemNView, 348, orginHeight);
        // From here up to y 120 each row holds one or two cells, and the last group at y 195 holds
        // six cells.
        orginHeight = 225;
        setDiagramView(itemOView, 308, orginHeight);

        orginHeight = 155;
        setDiagramView(itemPView, 343, orginHeight);
        setDiagramView(itemQView, 273, orginHeight);
        orginHeight = 120;
        setDiagramView(itemRView, 308, orginHeight);

        orginHeight = 195;
        setDiagramView(itemSView, 160, orginHeight);
        setDiagramView(itemTView, 450, orginHeight);
        setDiagramView(itemUView, 355, orginHeight);

        setDiagramView(itemVView, 400, orginHeight);
        setDiagramView(itemWView, 250, orginHeight);
        setDiagramView(itemXView, 215, orginHeight);

        // These text views are looked up after the cells are placed and are not passed to
        // setDiagramView, so they are never moved by the scaling.
        oldView = (TextView) findViewById(R.id.countreport_nineyear_more_old_tv);
        nineyearView = (TextView) findViewById(R.id.countreport_nineyear_more_nineyear_tv);
        codeView = (TextView) findViewById(R.id.countreport_nineyear_more_code_tv);
        keywordView = (TextView) findViewById(R.id.countreport_nineyear_more_keyword_tv);
        numberTextView = (TextView) findViewById(R.id.countreport_nineyear_more_numbertext_tv);
        numberThreeTextView = (TextView) findViewById(R.id.countreport_nineyear_more_numberthreetext_tv);

        // This is the third decode and scale of the same resource in one onCreate, and the only
        // one whose bitmap is displayed, here as the background.
        prediction_total_bg.setImageBitmap(loadScaledBitmap(R.drawable.report));
    }

    /**
     * 初始化窗口的系统栏
     */
    public void initSystemBar() {
        StatusBarHelper.setStatusBar(V9CountReportNineyearMoreActivity.this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_countreport_nineyear_more);

        File destDir = new File("/sdcard/mima96/images/");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        // Target file for saveBitmap, inside the directory created just above.
        imgFile = new File("/sdcard/mima96/images/report.png");

        // On API levels above S_V2 (33 and up), the write permission is treated as granted without
        // asking. On lower levels an existing grant is checked, and otherwise the permission is
        // requested, with the answer arriving in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            mPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(V9CountReportNineyearMoreActivity.this,
                      new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    mPermissionRequestCode);
        }

        Intent intent = getIntent();
        // Without extras, year, month and day stay 0 and the fetch still runs with those values.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            year = bundle.getInt("year");
            month = bundle.getInt("month");
            day = bundle.getInt("day");
        }
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // picWidth must be known before initView positions the cells; because of the scaling it is
        // close to the display width.
        picWidth = loadScaledBitmap(R.drawable.report).getWidth();
        // This value lasts only until initView replaces it with the scaled image height.
        screenHeight = dm.heightPixels;
        Log.i(tag, "width:" + String.valueOf(picWidth));
        Log.i(tag, "height:" + String.valueOf(screenHeight));
        // Order matters: the views must exist before bundleEvent sets the click listener and
        // before the fetch reply fills them.
        initView();
        bundleEvent();
        fetchJson();
        initSystemBar();
    }

    // 缩放对应相应屏幕的图片
    private Bitmap loadScaledBitmap(int id) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int w = wm.getDefaultDisplay().getWidth();
        Bitmap orig = BitmapFactory.decodeResource(getResources(), id);
        int width = orig.getWidth();
        int height = orig.getHeight();
        // The scale makes the width match the display and is applied to both axes: a
        // 540-pixel-wide original on a 1080-pixel display gets scale 2.0, so its height doubles
        // too and the aspect ratio is kept.
        float scale = (float) w / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The result is copied into ARGB_4444, which uses 2 bytes per pixel instead of the 4 of
        // ARGB_8888 at the cost of colour depth; the copy is immutable.
        return Bitmap.createBitmap(orig, 0, 0, width, height, matrix, true).copy(Bitmap.Config.ARGB_4444, false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageRecycler.recycle(prediction_total_bg);
    }

    private void saveBitmap(Bitmap bmp) {
        try {

            fos = new FileOutputStream(imgFile);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
            // A failed write deletes the file, so no partial image is left behind.
            imgFile.delete();

        } finally {
            try {
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == mPermissionRequestCode) {

            // Android delivers an empty result array when the request is interrupted; that case is
            // handled like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPermissionGranted = true;
            } else {
                // A denial does not end the activity; it only offers the settings dialog.
                showPermissionDialog();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // 提示用户去开启权限
    public void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permisson_request));
        builder.setMessage(getString(R.string.permisson_intro));
        // Not cancelable, so the user must pick a button. The positive button opens this app's
        // page in the system settings.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.jmui_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the onStop call below, so the Countly SDK can track the time this activity
        // is visible.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    //top为原图片基准的,left为原图片基准
    public void setDiagramView(View view, int left, int top) {
        ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Multiplying before the integer division keeps precision. With picWidth 1080, left 225
        // becomes 225 * 1080 / 637 = 381 after truncation; with a scaled image height of 972, top
        // 378 becomes 378 * 972 / 573 = 641.
        left = left * picWidth / DesignWidth;
        top = top * screenHeight / DesignHeight;

        Log.i(tag, "left * screenWidth/picWidth " + left * picWidth / DesignWidth);
        Log.i(tag, "top * screenHeight/picHeight " + top * screenHeight / DesignHeight);
        // The margins put the cell's top-left corner at the scaled point, while its size still
        // wraps its text.
        layoutParams.setMargins(left, top, 0, 0);
        view.setLayoutParams(layoutParams);
    }

}
