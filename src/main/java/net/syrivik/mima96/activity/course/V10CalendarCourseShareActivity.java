/*
 * Builds a shareable course calendar card and hands it to ShareCommonImgActivity. The course list
 * from the launching intent fills a RecyclerView, and a QR code for a referral link carrying the
 * user's uid is drawn beside it. The card view is then drawn into a bitmap, saved through
 * MediaSaver, and the saved file's path is passed on. onCreate reads the extras, then runs
 * initView, bindEvents and initData in that order, because the later steps use views and the
 * context that earlier steps set. Every capture goes from onStoragePermissionGranted to a worker
 * thread running saveTask, then getBitmap posts shareImage to the UI thread; shareAction, type and
 * filePath carry state between these steps.
 */
package net.syrivik.mima96.activity.course;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.course.adapter.CalendarCourseAdapter;
import app.util.LocaleUtils;
import app.util.MediaSaver;
import app.util.FadeInDisplayListener;
import util.StatusBarHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import qrcode.QrCodeUtil;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareCommonImgActivity;
import net.syrivik.mima96.domain.Course;

import org.json.JSONObject;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class V10CalendarCourseShareActivity extends AppCompatActivity {
    public int offsetY;
    public int offsetZ;
    public String className;
    public List<JSONObject> jsonList;
    public ImageLoader config;
    public DisplayImageOptions statsConfig;
    public ImageLoadingListener provider;
    /**
     * Raw "data" string extra from the launching intent; it is only stored.
     */
    public String dataExtra;
    /**
     * Caption from the "share_title" extra, which initData puts into shareMonthText.
     */
    public String shareTitle;

    public File cacheFile;
    public File outputFile;

    /**
     * Holds "share" or "save". onStoragePermissionGranted shows a loading toast for anything other
     * than "share", including the initial null.
     */
    public String shareAction = null;

    /**
     * Starts as the intent's "type" extra and becomes "invite" once the share button is tapped;
     * the save button leaves it unchanged.
     */
    public String type;
    public Context context;

    public String pendingValue = null;

    public int columnCount = 2;

    /**
     * initData replaces the 163 default with 600 before generating the QR code, so the code is 600
     * by 600 pixels.
     */
    public int qrSize = 163;

    public int screenWidth;

    public LinearLayout linearLayout;

    public RecyclerView courseRecyclerView;

    public ScrollView scrollView;

    /**
     * The card that gets captured. shareImage sizes its bitmap from this view's measured width and
     * height and draws the view into it.
     */
    public RelativeLayout captureLayout;

    public RelativeLayout secondLayout;
    public Bitmap shareBitmap;

    public ImageView imageView;
    public ImageView reportImage;
    public ImageView qrcodeImage;
    public ImageView deleteImage;
    public ImageView closeButton;

    public TextView firstText;
    public TextView secondText;
    public TextView shareMonthText;

    public RelativeLayout reportLayout;

    public RelativeLayout qrcodeLayout;

    public RelativeLayout textLayout;

    public LinearLayout contentLayout;
    public LinearLayout shareLayout;

    public LinearLayout saveLayout;
    public File imageFile;
    public String pendingKey = null;
    public String lineType = null;

    public Bitmap cachedBitmap;
    public boolean flag;
    /**
     * Path from the latest MediaSaver save. saveShareImage writes it just before shareImage reads
     * it into the intent.
     */
    public String filePath;
    public CalendarCourseAdapter adapter;
    /**
     * onCreate replaces this with the "courseList" extra, and initView copies it into the
     * adapter's list.
     */
    public List<Course> courses = new ArrayList<Course>();

    /**
     * Runs before onCreate, so it sets up only state that needs no views or intent: the class
     * name, an empty JSON list, the shared ImageLoader instance and a fade-in listener.
     */
    public V10CalendarCourseShareActivity() {
        className = getClass().getSimpleName();
        jsonList = new ArrayList<JSONObject>();
        config = ImageLoader.getInstance();
        provider = new FadeInDisplayListener();
    }

    /**
     * Needs setContentView to have run, because both top bars are looked up by id; adjustTopMargin
     * skips either one if it is missing from the layout.
     */
    private void initSystemBar() {
        StatusBarHelper.setStatusBar(this, false);
        adjustTopMargin(findViewById(R.id.sss));
        adjustTopMargin(findViewById(R.id.finish));
    }

    /**
     * Reads the layout margin once, outside the listener, so each inset dispatch sets base plus
     * inset instead of adding to the previous result. With a 16 px margin and a 48 px status bar,
     * the margin stays 64 px however often insets arrive. The casts require MarginLayoutParams,
     * and returning the insets unconsumed lets other views receive them.
     */
    public final void adjustTopMargin(View topBar) {
        if (topBar == null) return;
        final int topMargin = ((ViewGroup.MarginLayoutParams) topBar.getLayoutParams()).topMargin;
        ViewCompat.setOnApplyWindowInsetsListener(topBar, (view, windowInsetsCompat) -> {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.topMargin = topMargin + windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).top;
            view.setLayoutParams(params);
            return windowInsetsCompat;
        });
    }

    public static void  setShareAction(V10CalendarCourseShareActivity share,String sha){
        share.shareAction=sha;
    }

    public static void  setShareType(V10CalendarCourseShareActivity share,String t){
        share.type=t;
    }

    /**
     * Must run on the UI thread after captureLayout is laid out, because createBitmap throws on a
     * zero width or height. The save finishes before the intent is built, so filePath already
     * holds the new path when it goes into the extra.
     */
    public final void shareImage(){
        shareBitmap = Bitmap.createBitmap(captureLayout.getWidth(), captureLayout.getHeight(), Bitmap.Config.ARGB_8888);
        // 利用bitmap生成画布
        Canvas canvas = new Canvas(shareBitmap);
        // 把布局绘制到画布中
        captureLayout.draw(canvas);

        Log.i("filepath","savePicture");

        saveShareImage(shareBitmap);

        Log.i("filepath2",String.valueOf(filePath));


        // The target receives the type "calendar" and the file path; the bitmap itself is not
        // passed.
        Intent intent = new Intent(context, ShareCommonImgActivity.class);
        intent.putExtra("type","calendar");
        intent.putExtra("filePath", filePath);
        startActivity(intent);
    }

    /**
     * The name is the prefix followed by the current time in milliseconds, so captures made in
     * different milliseconds get distinct names.
     */
    private void saveShareImage(Bitmap bitmap){
        // 首先保存图片
        MediaSaver mediaSaver = new MediaSaver(this);
        filePath = mediaSaver.saveBitmap(bitmap, "share_invite_"  + System.currentTimeMillis());
        Log.i("filepath", String.valueOf(filePath));
    }

    private void saveCourseImage(Bitmap bitmap){
        // 首先保存图片
        MediaSaver mediaSaver = new MediaSaver(this);
        filePath = mediaSaver.saveBitmap(bitmap,  "course_" + System.currentTimeMillis());
    }

    /**
     * Requires initView first, because all three views are dereferenced here. Close ends the
     * activity. Share and save both set shareAction and start a capture, but only share also sets
     * type.
     */
    public void bindEvents(){
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                finish();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                setShareAction(V10CalendarCourseShareActivity.this,"share");
                setShareType(V10CalendarCourseShareActivity.this,"invite");
                onStoragePermissionGranted();
            }
        });

        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                setShareAction(V10CalendarCourseShareActivity.this,"save");
                onStoragePermissionGranted();
            }
        });

    }


    /**
     * Can be called from the worker thread, because post only queues shareImage on captureLayout's
     * UI-thread queue. As a result, this log prints before the capture runs.
     */
    public void getBitmap(){
        captureLayout.post(()-> shareImage());
        Log.i("filepath","savePicture2");
    }

    /**
     * Forces fontScale to 1.0 whenever the system scale differs, so text keeps the same size, and
     * so does the captured card. A system scale of 1.3 becomes 1.0 here; a default scale skips the
     * update.
     */
    @Override
    public Resources getResources() {// 禁止APP字体大小跟随系统字体大小调节
        Resources resources = super.getResources();
        if (resources != null && resources.getConfiguration() != null
                && resources.getConfiguration().fontScale != 1.0f) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration,
                    resources.getDisplayMetrics());
        }
        return resources;
    }

    public void initData(){

        // Any exception from building the QR code is printed and swallowed, so the automatic
        // capture below still starts, just without the code.
        try {
            qrSize=600;
            String url = "https://share.example/vip/?refid="+CrashApplication.getInstance().getUid();
            Bitmap qrBitmap = QrCodeUtil.createQrCode(context,
                    url, qrSize, qrSize, null);
            qrcodeImage.setImageBitmap(qrBitmap);

        } catch (Exception e2) {
            e2.printStackTrace();

        }

        // Opening the activity captures and shares the card at once, with no tap needed.
        // shareImage runs on the UI thread only after onCreate returns, so the caption set next is
        // already in place when the card is drawn.
        shareAction = "share";
        onStoragePermissionGranted();

        //显示邀请月份
        shareMonthText.setText(shareTitle);
    }

    /**
     * Requires context and courses from onCreate: the layout manager and adapter need the context,
     * and the loop reads courses.
     */
    public void initView(){
        closeButton = (ImageView)findViewById(R.id.finish);
        shareMonthText = (TextView)findViewById(R.id.share_month_tv);

        shareLayout = (LinearLayout)findViewById(R.id.share_ll);
        saveLayout = (LinearLayout)findViewById(R.id.save_ll);

        reportImage = (ImageView)findViewById(R.id.report);
        deleteImage = (ImageView)findViewById(R.id.delete);
        firstText = (TextView)findViewById(R.id.text1);
        secondText = (TextView)findViewById(R.id.text2);
        qrcodeImage = (ImageView)findViewById(R.id.qrcode_img);

        scrollView = (ScrollView)findViewById(R.id.scrollView);
        captureLayout = (RelativeLayout) findViewById(R.id.rl);
        secondLayout = (RelativeLayout) findViewById(R.id.rl1);
        qrcodeLayout = (RelativeLayout) findViewById(R.id.qrcode_rl);
        reportLayout = (RelativeLayout)findViewById(R.id.report_rl);
        textLayout = (RelativeLayout)findViewById(R.id.text_rl);


        courseRecyclerView = findViewById(R.id.course_recycler_view);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);

        courseRecyclerView.setLayoutManager(layoutManager);
        courseRecyclerView.setNestedScrollingEnabled(false);

        // Builds a separate list for the adapter, so reassigning courses later does not change
        // what the list shows.
        final List<Course> courseListItems = new ArrayList<>();
        for (Course course :courses) {
            courseListItems.add(course);
        }
        adapter = new CalendarCourseAdapter(context,courseListItems);
        courseRecyclerView.setAdapter(adapter);

    }

    /**
     * Multiplies each value by 1.25, truncates it, and sets the results as the left, top and right
     * margins in that order; w=40, h=10, top=8 give 50, 12 and 10.
     */
    public void setDiagramView(View view,int w,int h,int top){
        RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgparams.setMargins((int)(1.25*w),(int)(1.25*h),(int)(1.25*top),0);
        view.setLayoutParams(imgparams);
    }

    /**
     * Sets a fixed size, with both values scaled by 1.25 and truncated; w=100 and left=60 give 125
     * by 75 pixels.
     */
    public void setDiagramView2(View view,int w,int left){
        RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(
                (int)(1.25*w),(int)(1.25*left));
        view.setLayoutParams(imgparams);
    }

    /**
     * Sets only the right margin, scaled by 1.25; right=10 gives 12.
     */
    public void setDiagramView3(View view,int right){
        RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgparams.setMargins(0,0,(int)(1.25*right),0);
        view.setLayoutParams(imgparams);
    }

    /**
     * Scales top and right by 1.25 and uses them as the top and right margins; top=20 and right=6
     * give 25 and 7.
     */
    public void setDiagramView4(View view,int top,int right){
        RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgparams.setMargins(0,(int)(1.25*top),(int)(1.25*right),0);
        view.setLayoutParams(imgparams);
    }

    /**
     * Uses w and left unscaled as width and height, while top, scaled by 1.25, becomes both the
     * left and right margins; top=8 gives 10 on each side.
     */
    public void setDiagramView5(View view,int w,int left,int top){
        RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(
                w,left);
        imgparams.setMargins((int)(1.25*top),0,(int)(1.25*top),0);
        view.setLayoutParams(imgparams);
    }

    /**
     * Putting the literal first lets equals handle a null shareAction. Both branches start the
     * same capture, which ends in the share screen; save only adds the loading toast first.
     */
    public void onStoragePermissionGranted(){

        if (("share").equals(shareAction) ) {
            new Thread(saveTask).start();
        }else{
            Toast.makeText(getApplicationContext(), getString(R.string.save_photo_loading), Toast.LENGTH_SHORT).show();
            new Thread(saveTask).start();
        }
    }

    /**
     * One Runnable instance is reused; each call above wraps it in a new Thread.
     */
    public Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            // getBitmap only posts the capture to the UI thread, so the worker needs no Looper
            // and ends when it returns.
            try {
                getBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * A resultCode of 0 is Activity.RESULT_CANCELED, and other codes are ignored. The image path
     * comes from the "result" extra; a missing extra or an undecodable file throws inside the try
     * and leaves reportImage as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 0) {
            if (null == data) {
                return;
            }
            try {
               Bitmap bitmap = BitmapFactory.decodeFile(data.getExtras()
                        .getString("result"));
                Bitmap bb = Bitmap.createBitmap(bitmap);
                reportImage.setImageBitmap(bb);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must exist before initSystemBar and initView look them up.
        setContentView(R.layout.v10_calendar_course_share);
        initSystemBar();

        LocaleUtils.applySavedLanguage(this);

        WindowManager wm = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;

        dataExtra= this.getIntent().getStringExtra("data");

        type = this.getIntent().getStringExtra("type");

        //课程日历分享文案
        shareTitle = this.getIntent().getStringExtra("share_title");
        //课程列表
        courses = (List<Course>) this.getIntent().getSerializableExtra("courseList");
        Log.i("courseList",String.valueOf(courses.size()));

        lineType = "line";

        // Set before initView, which passes it to the layout manager, the adapter and, through
        // initData, the QR builder.
        context = this;

        initView();
        bindEvents();
        initData();


    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the Countly session here and stops it in onStop, so the two calls stay paired
        // with the activity's visible lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
