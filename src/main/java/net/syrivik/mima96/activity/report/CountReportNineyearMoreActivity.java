/*
 * Shows a report screen with a background picture scaled to the display width, 24 letter labels
 * placed over it, and a few summary labels below. The label positions are given in the picture's
 * own 637x573 coordinate space. onCreate reads year, month and day from the intent extras and, on
 * older Android versions, asks for external storage write permission. It then measures the scaled
 * picture and calls initView, bundleEvent and fetchJson in that order. fetchJson loads JSON for
 * countType and the date through the app's shared Volley queue, and on success parses it into
 * nineYearMore. refreshTexts copies those values into the labels before the content layout is made
 * visible.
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

import app.util.FadeInDisplayListener;
import util.StatusBarHelper;
import app.util.UrlBuilder;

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

public class CountReportNineyearMoreActivity extends Activity {
    /**
     * Starts as an empty instance so the field is never null before a response arrives; fetchJson
     * replaces it with the parsed object.
     */
    public NineYearMore nineYearMore = new NineYearMore();
    public LinearLayout contentLayout;
    public ProgressBar progressBar;

    public ImageButton backButton;

    public ProgressDialog loadingDialog;
    public FileOutputStream fout;//存储图片文件
    /**
     * Set in onCreate to report.png inside the images directory that onCreate creates; saveBitmap
     * writes to it and deletes it if writing throws.
     */
    public File f;//存储图片文件
    /**
     * The 24 letter labels; each one shows the same-lettered field of nineYearMore.getCf() and is
     * placed over the picture by setDiagramView in initView.
     */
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
    public TextView cfTextV;
    public TextView cfTextU;
    public TextView cfTextW;
    public TextView cfTextX;
    public ImageView photoView;
    public Context context = this;
    public String className = this.getClass().getSimpleName();
    /**
     * Width of the report picture after loadScaledBitmap, so it matches the display width up to
     * rounding; setDiagramView scales left offsets by it.
     */
    public int screenWidth;
    /**
     * onCreate first stores the display height here, but initView overwrites it with the scaled
     * picture's height before any setDiagramView call, so top offsets scale with the picture
     * rather than the screen.
     */
    public int screenHeight;
    /**
     * Size of the coordinate space used by the setDiagramView calls; a point (left, top) in this
     * space is mapped proportionally onto the displayed picture.
     */
    public int picWidth = 637;
    public int picHeight = 573;
    public TextView ageText;
    public TextView nineyearText;
    public TextView codeText;
    public TextView keywordText;
    public TextView numberText;
    public TextView numberThreeText;
    public ImageLoader appSettings = ImageLoader.getInstance();

    public ImageLoadingListener dataMapper = new FadeInDisplayListener();
    /**
     * True on API levels above S_V2 without asking, or once the request is granted; it stays false
     * after a denial followed by Cancel in the dialog.
     */
    public boolean hasStoragePermission;
    /**
     * Must match the check in onRequestPermissionsResult, which otherwise passes the result to the
     * superclass.
     */
    public int permissionRequestCode = 2;
    public DisplayImageOptions statsHelper;
    /**
     * year, month and day come from the intent extras, and Bundle.getInt gives 0 for a missing
     * key; countType is not read from the intent, so it keeps the int default 0.
     */
    public int countType, year, month, day;


    /**
     * Must run after initView, because backButton is null until then; the button only finishes the
     * activity and sets no result.
     */
    public void bundleEvent() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. OK opens this app's details
     * page in the system settings. Cancel only dismisses it, and hasStoragePermission stays false.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permisson_request));
        builder.setMessage(getString(R.string.permisson_intro));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package scheme with this app's own package name makes the settings
                        // screen open on this app's entry, where the user can grant the permission
                        // by hand.
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        CountReportNineyearMoreActivity.this.startActivity(intent);
                    }
                }
        );
        builder.setNegativeButton(getString(R.string.jmui_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        builder.create().show();
    }

    /**
     * Decodes the drawable and scales both axes by the same factor so that the width equals the
     * display width and the aspect ratio is kept. For example, on a 1080-wide display a 637x573
     * decoded bitmap gets factor 1080/637 ≈ 1.695 and becomes about 1080x971.
     */
    public final Bitmap loadScaledBitmap(int resId) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int screenW = wm.getDefaultDisplay().getWidth();

        Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);
        int imageW = bm.getWidth();
        int imageH = bm.getHeight();
        float scaleW = ((float) screenW) / imageW;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleW);
        Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, imageW, imageH, matrix, true);

        // The copy is immutable and uses 2 bytes per pixel instead of the 4 of ARGB_8888, which
        // saves memory at lower colour precision.
        return newBm.copy(Bitmap.Config.ARGB_4444, false);
    }

    /**
     * On success the response is parsed into nineYearMore and the labels are filled. On error the
     * progress bar is hidden and a short message is shown.
     */
    public void fetchJson() {
        // The parts are joined without padding, so countType 0 and 1990/5/3 give the path ending
        // /0/1990/5/3.
        String url = "https://api.numbers.example/api/v5/count/get_nineyear_json/" + countType + "/" + year + "/" + month + "/" + day;
        Request<String> jsObjRequest = new StringRequest(UrlBuilder.buildSignedUrl(url, false),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("result:", response);
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            // Unknown JSON properties are ignored, so extra server fields do not
                            // make parsing fail; properties that are absent keep the defaults of
                            // NineYearMore.
                            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            nineYearMore = mapper.readValue(response.toString(), NineYearMore.class);

                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            // Texts are filled before the layout becomes visible, so it never
                            // shows empty labels. Any exception here, or in parsing, hides the
                            // progress bar, shows a message and the content layout stays hidden.
                            refreshTexts();
                            contentLayout.setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, getString(R.string.load_fail), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the content layout stays hidden and no retry is made.
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, getString(R.string.load_fail), Toast.LENGTH_LONG).show();

            }
        });
        // Cancels any pending request with this class's name as its tag before adding the new one,
        // so only the latest request for this screen stays queued.
        CrashApplication.getHttpQueue().cancelAll(className);
        jsObjRequest.setTag(className);
        // 将请求加入全局队列中
        CrashApplication.getHttpQueue().add(jsObjRequest);
    }

    /**
     * PNG is lossless, so the quality argument 100 has no effect on the output. If any step
     * throws, the partial file is deleted. The finally block flushes and closes once more, and
     * anything it throws is only printed.
     */
    public final void saveBitmap(Bitmap mBitmap) {
        try {
            fout = new FileOutputStream(f);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
            f.delete();
        } finally {
            try {
                fout.flush();
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs getCf() to be non-null and the nineyear number to have at least two characters;
     * anything thrown here is caught in fetchJson's listener, which shows the load-failure
     * message.
     */
    public final void refreshTexts() {
        cfTextA.setText(nineYearMore.getCf().getA());
        cfTextB.setText(nineYearMore.getCf().getB());
        cfTextC.setText(nineYearMore.getCf().getC());
        cfTextD.setText(nineYearMore.getCf().getD());
        cfTextE.setText(nineYearMore.getCf().getE());
        cfTextF.setText(nineYearMore.getCf().getF());
        cfTextG.setText(nineYearMore.getCf().getG());
        cfTextH.setText(nineYearMore.getCf().getH());
        cfTextI.setText(nineYearMore.getCf().getI());
        cfTextJ.setText(nineYearMore.getCf().getJ());
        cfTextK.setText(nineYearMore.getCf().getK());
        cfTextL.setText(nineYearMore.getCf().getL());
        cfTextM.setText(nineYearMore.getCf().getM());
        cfTextN.setText(nineYearMore.getCf().getN());
        cfTextO.setText(nineYearMore.getCf().getO());
        cfTextP.setText(nineYearMore.getCf().getP());
        cfTextQ.setText(nineYearMore.getCf().getQ());
        cfTextR.setText(nineYearMore.getCf().getR());
        cfTextS.setText(nineYearMore.getCf().getS());
        cfTextT.setText(nineYearMore.getCf().getT());
        cfTextU.setText(nineYearMore.getCf().getU());
        cfTextV.setText(nineYearMore.getCf().getV());
        cfTextW.setText(nineYearMore.getCf().getW());
        cfTextX.setText(nineYearMore.getCf().getX());
        nineyearText.setText(nineYearMore.getNineyear());
        // String.valueOf turns the age into text; passing an int to setText directly would look it
        // up as a string resource id.
        ageText.setText(String.valueOf(nineYearMore.getNineyear_age()));
        // Drops the first two characters, so a number "1234" shows "34" here, while the keyword
        // label below shows "(1234:" plus the keyword and ")".
        codeText.setText(nineYearMore.getNineyear_number().substring(2));
        keywordText.setText("(" + nineYearMore.getNineyear_number() + ":" + nineYearMore.getNineyear_keyword() + ")");
        numberText.setText(nineYearMore.getNumberText());
        numberThreeText.setText(nineYearMore.getNumberThreeText());
    }


    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout. It also needs screenWidth to be set first, since setDiagramView reads it.
     */
    public void initView() {
        contentLayout = (LinearLayout) findViewById(R.id.countreport_nineyear_ll);
        progressBar = (ProgressBar) findViewById(R.id.countreport_nineyear_progressBar);
        progressBar.setVisibility(View.VISIBLE);
        backButton = (ImageButton) findViewById(R.id.countreport_nineyear_more_back_btn);
        photoView = (ImageView) findViewById(R.id.countreport_photo_img);

        cfTextA = (TextView) findViewById(R.id.countreport_nineyear_more_a_tv);
        cfTextB = (TextView) findViewById(R.id.countreport_nineyear_more_b_tv);
        cfTextC = (TextView) findViewById(R.id.countreport_nineyear_more_c_tv);
        cfTextD = (TextView) findViewById(R.id.countreport_nineyear_more_d_tv);
        cfTextE = (TextView) findViewById(R.id.countreport_nineyear_more_e_tv);
        cfTextF = (TextView) findViewById(R.id.countreport_nineyear_more_f_tv);
        cfTextG = (TextView) findViewById(R.id.countreport_nineyear_more_g_tv);
        cfTextH = (TextView) findViewById(R.id.countreport_nineyear_more_h_tv);
        cfTextI = (TextView) findViewById(R.id.countreport_nineyear_more_i_tv);
        cfTextJ = (TextView) findViewById(R.id.countreport_nineyear_more_j_tv);
        cfTextK = (TextView) findViewById(R.id.countreport_nineyear_more_k_tv);
        cfTextL = (TextView) findViewById(R.id.countreport_nineyear_more_l_tv);
        cfTextM = (TextView) findViewById(R.id.countreport_nineyear_more_m_tv);
        cfTextN = (TextView) findViewById(R.id.countreport_nineyear_more_n_tv);
        cfTextO = (TextView) findViewById(R.id.countreport_nineyear_more_o_tv);
        cfTextP = (TextView) findViewById(R.id.countreport_nineyear_more_p_tv);
        cfTextQ = (TextView) findViewById(R.id.countreport_nineyear_more_q_tv);
        cfTextR = (TextView) findViewById(R.id.countreport_nineyear_more_r_tv);
        cfTextS = (TextView) findViewById(R.id.countreport_nineyear_more_s_tv);
        cfTextT = (TextView) findViewById(R.id.countreport_nineyear_more_t_tv);
        cfTextU = (TextView) findViewById(R.id.countreport_nineyear_more_u_tv);
        cfTextV = (TextView) findViewById(R.id.countreport_nineyear_more_v_tv);
        cfTextW = (TextView) findViewById(R.id.countreport_nineyear_more_w_tv);
        cfTextX = (TextView) findViewById(R.id.countreport_nineyear_more_x_tv);
        // This bitmap is decoded only to read its height; the one shown in photoView is decoded
        // again at the end of this method.
        Bitmap bit = loadScaledBitmap(R.drawable.report);
        screenHeight = bit.getHeight();
        Log.i(className, "countreport_photo_img.getHeight() " + String.valueOf(screenHeight));

        setDiagramView(cfTextA, 225, 378);
        setDiagramView(cfTextB, 245, 378);
        setDiagramView(cfTextC, 265, 378);
        setDiagramView(cfTextD, 280, 378);
        setDiagramView(cfTextE, 330, 378);
        setDiagramView(cfTextF, 355, 378);
        setDiagramView(cfTextG, 383, 378);
        setDiagramView(cfTextH, 397, 378);

        setDiagramView(cfTextI, 236, 342);
        setDiagramView(cfTextJ, 273, 342);
        setDiagramView(cfTextK, 348, 342);
        setDiagramView(cfTextL, 389, 342);

        setDiagramView(cfTextM, 273, 290);
        setDiagramView(cfTextN, 348, 290);

        setDiagramView(cfTextO, 308, 225);

        setDiagramView(cfTextP, 343, 155);
        setDiagramView(cfTextQ, 273, 155);

        setDiagramView(cfTextR, 308, 120);
        setDiagramView(cfTextS, 160, 195);
        setDiagramView(cfTextT, 450, 195);
        setDiagramView(cfTextU, 355, 195);
        setDiagramView(cfTextV, 400, 195);
        setDiagramView(cfTextW, 250, 195);
        setDiagramView(cfTextX, 215, 195);

        ageText = (TextView) findViewById(R.id.countreport_nineyear_more_old_tv);
        nineyearText = (TextView) findViewById(R.id.countreport_nineyear_more_nineyear_tv);
        codeText = (TextView) findViewById(R.id.countreport_nineyear_more_code_tv);
        keywordText = (TextView) findViewById(R.id.countreport_nineyear_more_keyword_tv);
        numberText = (TextView) findViewById(R.id.countreport_nineyear_more_numbertext_tv);
        numberThreeText = (TextView) findViewById(R.id.countreport_nineyear_more_numberthreetext_tv);

        photoView.setImageBitmap(loadScaledBitmap(R.drawable.report));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.countreport_nineyear_more);
        StatusBarHelper.setStatusBar(this, true);

        // mkdirs also creates any missing parent directories, so report.png below has a directory
        // to be written into.
        File file = new File("/sdcard/mima96/images/");
        //如果文件目录不存在就创建该目录
        if (!file.exists()) {
            file.mkdirs();
        }
        f = new File("/sdcard/mima96/images/report.png");

        // WRITE_EXTERNAL_STORAGE is asked for only up to API level S_V2. The request is
        // asynchronous, so onCreate goes on at once and the answer arrives later in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode
                );
            } else {
                hasStoragePermission = true;
            }
        } else {
            hasStoragePermission = true;
        }
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                year = bundle.getInt("year");
                month = bundle.getInt("month");
                day = bundle.getInt("day");
            }
        }
        WindowManager wm = this.getWindowManager();

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The scaled picture's width is used instead of the display metrics so that label offsets
        // match the drawn picture, which loadScaledBitmap sizes by the same rule.
        Bitmap bm = loadScaledBitmap(R.drawable.report);
        screenWidth = bm.getWidth();

        // Temporary value only; initView overwrites it with the scaled picture's height.
        screenHeight = dm.heightPixels;

        Log.i(className, "width:" + String.valueOf(screenWidth));
        Log.i(className, "height:" + String.valueOf(screenHeight));

        // The order matters: initView needs the sizes above, bundleEvent needs backButton from
        // initView, and fetchJson runs last because its callbacks use the views.
        initView();
        bundleEvent();
        fetchJson();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImageRecycler.recycle(photoView);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // grantResults can be empty when the request is interrupted, so the length check comes
            // before reading the first element; a denial shows the settings dialog each time.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasStoragePermission = true;
            } else {
                showPermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the start and stop of this activity to the Countly SDK, so onStart and onStop
        // must stay paired.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();

    }

    /**
     * Replaces the view's layout params with new wrap-content FrameLayout params whose left and
     * top margins are the given picture coordinates, scaled. The multiplication is done before the
     * integer division so precision is not lost: 225*1080/637 gives 381, while (225/637)*1080
     * would give 0.
     */
    public void setDiagramView(View v, int left, int top) {
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int l = left * screenWidth / picWidth;
        int t = top * screenHeight / picHeight;
        Log.i(className, "left * screenWidth/picWidth " + String.valueOf(screenWidth * l / picWidth));
        Log.i(className, "top * screenHeight/picHeight " + String.valueOf(screenHeight * t / picHeight));
        params.setMargins(l, t, 0, 0);
        v.setLayoutParams(params);
    }
}
