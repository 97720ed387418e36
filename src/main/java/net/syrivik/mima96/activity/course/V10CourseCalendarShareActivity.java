/*
 * Turns the courses passed in by the caller into a calendar card image and opens
 * ShareCommonImgActivity with the saved file. onCreate collects the caption and course list from
 * the intent, initView attaches them to the views, bindEvents wires the close, share and save
 * buttons, and initData draws a referral QR code and starts the first capture right away. A
 * capture starts a thread with saveTask, whose getBitmap posts shareImage onto the UI thread.
 * shareImage draws captureLayout into a bitmap, stores it through MediaSaver, and passes the
 * resulting filePath on. shareAction and type are the state the buttons change before each
 * capture.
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

public class V10CourseCalendarShareActivity extends AppCompatActivity {
    public int offsetY;
    public int offsetZ;
    public String className;
    public List<JSONObject> jsonList;
    public ImageLoader config;
    public DisplayImageOptions statsConfig;
    public ImageLoadingListener provider;
    public String dataExtra;
    /**
     * Text from the "share_title" extra, shown in shareMonthText.
     */
    public String shareTitle;

    public File cacheFile;
    public File outputFile;

    /**
     * Overwritten by every capture with a new bitmap the size of captureLayout.
     */
    public Bitmap shareBitmap;
    /**
     * "share" or "save". Any other value, including the starting null, makes
     * onStoragePermissionGranted show a loading toast before capturing.
     */
    public String shareAction = null;

    /**
     * Read from the intent's "type" extra; tapping share overwrites it with "invite".
     */
    public String type;
    public Context context;

    public String pendingValue = null;

    public int columnCount = 2;

    /**
     * Only the value set in initData, 600, reaches the QR builder.
     */
    public int qrSize = 163;

    public int screenWidth;

    public LinearLayout linearLayout;

    public RecyclerView courseRecyclerView;

    public ScrollView scrollView;

    /**
     * Its laid-out size fixes the captured bitmap's size, and its drawing becomes the image
     * content.
     */
    public RelativeLayout captureLayout;

    public RelativeLayout secondLayout;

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
     * Set by saveShareImage and read by shareImage in the same UI-thread call, so the intent
     * always carries the newest path.
     */
    public String filePath;

    public CalendarCourseAdapter adapter;
    /**
     * Swapped for the intent's "courseList" in onCreate before initView reads it.
     */
    public List<Course> courses = new ArrayList<Course>();

    /**
     * Runs before any view or intent is available, so it touches neither and only prepares plain
     * state and the ImageLoader singleton.
     */
    public V10CourseCalendarShareActivity() {
        className = getClass().getSimpleName();
        jsonList = new ArrayList<JSONObject>();
        config = ImageLoader.getInstance();
        provider = new FadeInDisplayListener();
    }

    /**
     * Depends on the content view already being set; each top bar missing from the layout is
     * ignored by adjustTopMargin.
     */
    private void initSystemBar() {
        StatusBarHelper.setStatusBar(this, false);
        adjustTopMargin(findViewById(R.id.sss));
        adjustTopMargin(findViewById(R.id.finish));
    }

    public static void  setShareAction(V10CourseCalendarShareActivity share,String sha){
        share.shareAction=sha;
    }

    public static void  setShareType(V10CourseCalendarShareActivity share,String t){
        share.type=t;
    }

    /**
     * Captures the layout's top margin once, then on each insets pass sets it to that base plus
     * the system-bar top inset. A 12 px margin with a 40 px inset becomes 52 px, and stays 52 on
     * later passes instead of growing. The insets are returned so they keep propagating.
     */
    private void adjustTopMargin(View topBar) {
        if (topBar == null) {
            return;
        }
        final int topMargin = ((ViewGroup.MarginLayoutParams) topBar.getLayoutParams()).topMargin;
        ViewCompat.setOnApplyWindowInsetsListener(topBar, (view, windowInsetsCompat) -> {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.topMargin = topMargin + windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).top;
            view.setLayoutParams(params);
            return windowInsetsCompat;
        });
    }

    /**
     * Relies on running after layout, on the UI thread, because createBitmap rejects a zero width
     * or height. Saving happens synchronously before the intent is created, so filePath is current
     * when it is put in.
     */
    private void shareImage(){
        shareBitmap = Bitmap.createBitmap(captureLayout.getWidth(), captureLayout.getHeight(), Bitmap.Config.ARGB_8888);
        // 利用bitmap生成画布
        Canvas canvas = new Canvas(shareBitmap);
        // 把布局绘制到画布中
        captureLayout.draw(canvas);

        Log.i("filepath","savePicture");

        saveShareImage(shareBitmap);

        Log.i("filepath2",String.valueOf(filePath));

        // Only the path and the "calendar" type travel to the next activity, not the bitmap.
        Intent intent = new Intent(context, ShareCommonImgActivity.class);
        intent.putExtra("type","calendar");
        intent.putExtra("filePath", filePath);
        startActivity(intent);
    }

    /**
     * Appends the current milliseconds to the prefix, so two captures taken at different times get
     * different names.
     */
    private void saveShareImage(Bitmap bitmap){
        // 首先保存图片
        MediaSaver mediaSaver = new MediaSaver(this);
        filePath = mediaSaver.saveBitmap(bitmap, "share_invite_" + System.currentTimeMillis());
        Log.i("filepath", String.valueOf(filePath));
    }

    private void saveCourseImage(Bitmap bitmap){
        // 首先保存图片
        MediaSaver mediaSaver = new MediaSaver(this);
        filePath = mediaSaver.saveBitmap(bitmap, "course_" + System.currentTimeMillis());
    }

    /**
     * Must follow initView, whose views are used here. Share sets both shareAction and type; save
     * changes only shareAction.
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
                setShareAction(V10CourseCalendarShareActivity.this,"share");
                setShareType(V10CourseCalendarShareActivity.this,"invite");
                onStoragePermissionGranted();
            }
        });

        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                setShareAction(V10CourseCalendarShareActivity.this,"save");
                onStoragePermissionGranted();
            }
        });

    }

    /**
     * Can run on the worker thread because post just queues shareImage for captureLayout's UI
     * thread. The log line therefore runs first.
     */
    public void getBitmap(){
        captureLayout.post(()-> shareImage());
        Log.i("filepath","savePicture2");
    }

    /**
     * Resets any non-default fontScale to 1.0 before returning, so the card's text size ignores
     * the system font setting. For example, 1.15 becomes 1.0; with the default 1.0 nothing is
     * updated.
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
        // A QR failure is printed and ignored, so the code below still starts the capture, only
        // without a code image.
        try {
            qrSize=600;
            String url = "https://share.example/vip/?refid="+ CrashApplication.getInstance().getUid();
            Bitmap qrBitmap = QrCodeUtil.createQrCode(context,
                    url, qrSize, qrSize, null);
            qrcodeImage.setImageBitmap(qrBitmap);

        } catch (Exception e2) {
            e2.printStackTrace();

        }

        // Starts a capture as soon as the activity opens. Because shareImage waits in the UI queue
        // until onCreate returns, the caption set below is already shown when the card is drawn.
        shareAction = "share";
        onStoragePermissionGranted();
        //显示邀请月份
        shareMonthText.setText(shareTitle);
    }

    /**
     * Depends on onCreate having set context and courses; the layout manager and adapter take the
     * context, and the loop reads courses.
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
        // Disabled so the list does not take part in nested scrolling on its own inside the page.
        courseRecyclerView.setNestedScrollingEnabled(false);

        // Gives the adapter its own list, so reassigning courses later does not change the
        // displayed items.
        final List<Course> courseListItems = new ArrayList<>();
        for (Course course :courses) {
            courseListItems.add(course);
        }
        adapter = new CalendarCourseAdapter(context,courseListItems);
        courseRecyclerView.setAdapter(adapter);

    }

    /**
     * Scales w, h and top by 1.25 and truncates them into the left, top and right margins; 20, 8
     * and 4 become 25, 10 and 5.
     */
    public void setDiagramView(View view,int w,int h,int top){
        RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgparams.setMargins((int)(1.25*w),(int)(1.25*h),(int)(1.25*top),0);
        view.setLayoutParams(imgparams);
    }

    /**
     * Fixed width and height after scaling by 1.25; 80 and 40 give 100 by 50 pixels.
     */
    public void setDiagramView2(View view,int w,int left){
        RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(
                (int)(1.25*w),(int)(1.25*left));
        view.setLayoutParams(imgparams);
    }

    /**
     * Scales right by 1.25 into the only margin set; 16 becomes 20.
     */
    public void setDiagramView3(View view,int right){
        RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgparams.setMargins(0,0,(int)(1.25*right),0);
        view.setLayoutParams(imgparams);
    }

    /**
     * Scales top and right by 1.25 into the top and right margins; 12 and 3 become 15 and 3.
     */
    public void setDiagramView4(View view,int top,int right){
        RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgparams.setMargins(0,(int)(1.25*top),(int)(1.25*right),0);
        view.setLayoutParams(imgparams);
    }

    /**
     * Width w and height left are used as given. top, scaled by 1.25, is applied to both the left
     * and right margins; 4 becomes 5 on each side.
     */
    public void setDiagramView5(View view,int w,int left,int top){
        RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(
                w,left);
        imgparams.setMargins((int)(1.25*top),0,(int)(1.25*top),0);
        view.setLayoutParams(imgparams);
    }

    /**
     * The literal-first comparison tolerates a null shareAction. Either branch launches the same
     * capture and share path, and the save branch only adds a toast before it.
     */
    public void onStoragePermissionGranted() {
        if (("share").equals(shareAction)) {
            new Thread(saveTask).start();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.save_photo_loading), Toast.LENGTH_SHORT).show();
            new Thread(saveTask).start();
        }
    }

    /**
     * A single Runnable shared by every capture, each run on its own new Thread.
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
     * Acts only on resultCode 0, which is Activity.RESULT_CANCELED. It decodes the file named by
     * the "result" extra into reportImage; any exception along the way is caught, and the image
     * stays unchanged.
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

        // Assigned before initView and initData, which pass it to the layout manager, adapter and
        // QR builder.
        context = this;

        initView();
        bindEvents();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's session is started here and stopped in onStop, so tracking follows the
        // activity's visible lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
