/*
 * Shows one guide's profile page. onCreate binds the views, reads the guide id, company id and
 * title from the launching intent, sizes the video box, and requests the guide record. The success
 * handler then fills in the header, tags, booking tiles, HTML introduction, course covers and
 * video. The handler and the posted layout pass write fields such as guideList, courseItems,
 * teacherUserId and videoHeight, which the listeners from bindEvents and the video callback read
 * later, so those listeners see the field defaults until the data arrives. A like tap records an
 * analytics event and calls the like endpoint, and static helpers blur or load the header
 * background.
 */
package net.syrivik.mima96.activity.company;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter4.TeacherTagAdapter;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bumptech.glide.Glide;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.activity.teacher.TeacherOrderGuideSubmitActivity;
import net.syrivik.mima96.activity.teacher.TeacherTeamActivity;
import net.syrivik.mima96.domain.Guides;
import net.syrivik.mima96.domain.GuidesNew;
import net.syrivik.mima96.ui.RoundHomeImgView;
import net.syrivik.mima96.ui.TagLayout;
import net.syrivik.mima96.ui.videoview.UniversalMediaController;
import net.syrivik.mima96.ui.videoview.UniversalVideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the plain framework Activity; the Countly session is tied to its onStart and onStop, and
 * all page content is built from a single network response.
 */
public class CompanyGuideActivity extends Activity {
    /**
     * Height in pixels of the video box, set to 405/720 of its measured width by the runnable
     * posted in adjustVideoLayout. onScaleChange reuses it when leaving full screen, so it is 0
     * until the first layout pass has run.
     */
    private int videoHeight;
    private RoundHomeImgView guideImage;
    private Context context;
    private String pageTitle;
    /**
     * Stays -1 until a successful load finds a non-null userId. The course summary tap forwards it
     * as it is, so a tap before loading sends -1.
     */
    private int teacherUserId=-1;
    private FrameLayout frameLayout;
    private ImageView headerImage;
    private ScrollView scrollView;
    private ImageView courseImage1;
    private ImageView courseImage2;
    private ImageButton backButton;
    private ImageView shareButton;
    private TextView titleText;
    private TextView likeCountText;
    private TextView nameText;
    private TextView introText;
    private TextView goodAtText;
    private TextView personIntroText;
    private LinearLayout mainCourseLayout;
    private TagLayout tagLayout;
    private LinearLayout bookingLayout;
    private LinearLayout courseLayout;
    private LinearLayout loadingLayout;
    private RelativeLayout courseShortLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout teacherBookingLayout;
    private RelativeLayout tagContainer;
    private WebView introWebView;
    /**
     * Comes from the launching intent's "companyId" extra with default 0, and is only forwarded
     * when a course tag is tapped.
     */
    private int companyId;
    /**
     * Comes from the "id" extra with default 0, and builds both the load URL and the like URL.
     */
    private int guideId;
    private Guides guide;
    /**
     * Filled by the load response. The two cover taps read entries 0 and 1, and the load hides
     * whichever cover has no entry.
     */
    private JSONArray guideList;
    private JSONArray phaseList;
    /**
     * Last full-screen state reported by the video view's onScaleChange.
     */
    private boolean fullScreen = false;
    /**
     * Built in onCreate before the load starts. The avatar and both course covers use the same
     * options: a placeholder while loading and on failure, plus memory and disk caching.
     */
    private DisplayImageOptions imageOptions = null;
    private UniversalVideoView videoView;
    private UniversalMediaController mediaController;
    private RelativeLayout videoLayout;
    private RelativeLayout videoTitleLayout;
    private ImageView blackCover;
    private RelativeLayout.LayoutParams videoLayoutParams;
    /**
     * Holds only the phase entries with a non-empty name, in order, so index i matches the i-th
     * tag shown in tagLayout and the tag tap can look an entry up by its position.
     */
    private ArrayList<JSONObject> courseItems;
    private ListView listView;
    private LinearLayout likeLayout;
    /**
     * Records a TEACHER_ADDLIKE event with the app version and platform before the request object
     * is built, so the event is recorded for every call whatever the server answers. The URL
     * carries the current user id followed by guideId. Network errors and parse failures only
     * print a stack trace and leave the shown count unchanged.
     */
    private void addLike(){
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("TEACHER_ADDLIKE", segmentation, 1);
        String url = "https://api.guide-app.example/apiv3/app/a2i/guide/like/add/" + CrashApplication.getInstance().getUid()+ "/" + guideId;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);

        new AuthRequest(context, Request.Method.GET, url, "order_detail", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // On code 0, the returned item is mapped to GuidesNew and the count shown is
                    // the server's value, not a local increment. Any other code shows the server's
                    // "message" as a toast.
                    if (code == 0) {
                        ObjectMapper mapper = new ObjectMapper();
                        // Without this, any field in the item that GuidesNew does not declare
                        // would make readValue throw, and the count would not be updated.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        GuidesNew guides = mapper.readValue(jsonObject.getJSONObject("data").getJSONObject("item").toString(), GuidesNew.class);
                        // Concatenating with "" turns the int into text; setText(int) would
                        // instead treat the number as a string resource id.
                        likeCountText.setText(guides.getLikedCount()+"");
                    }else {
                        Toast.makeText(CompanyGuideActivity.this.getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
    /**
     * Returns true only when the Wi-Fi network is connected or connecting. A device on mobile data
     * alone gets false, as does one with no Wi-Fi network info.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        connectivityManager.getActiveNetworkInfo();
        NetworkInfo wifiInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Registered on the video view in onCreate; it takes no action when the media is prepared.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {

        }
    };

    // 等比例缩放
    private Bitmap scaleBitmap(Bitmap origin) {
        // The target width is the default display's width, so the result always spans the full
        // screen width whatever the source size.
        WindowManager windowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int expectWidth = display.getWidth();
        int orignWidth = origin.getWidth();
        int orignHeight = origin.getHeight();
        // The same factor on both axes keeps the aspect ratio. Example: on a 1080-pixel-wide
        // display, a 540x300 bitmap gives ratio 2.0 and a 1080x600 result; a bitmap wider than the
        // display gives a ratio below 1 and shrinks.
        float ratio = (float) expectWidth / orignWidth;
        Matrix matrix = new Matrix();
        //设置缩放比例
        matrix.postScale(ratio, ratio);
        Bitmap newBitmap = Bitmap.createBitmap(origin, 0, 0, orignWidth, orignHeight, matrix, true);
        // Returns an immutable ARGB_4444 copy, which uses 2 bytes per pixel instead of the 4 of
        // ARGB_8888, so the filtered intermediate bitmap is not what the caller receives.
        return newBitmap.copy(Bitmap.Config.ARGB_4444, false);
    }

    /**
     * Blurs a redrawn copy of the bitmap with RenderScript's intrinsic Gaussian blur at radius 10
     * and returns that copy, leaving the input bitmap untouched. The annotation matches API 17,
     * where ScriptIntrinsicBlur is available. Each call creates and destroys its own RenderScript
     * context.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurToBitmap(Bitmap bitmap, Context mContext) {
        final int Width = bitmap.getWidth();
        final int Height = bitmap.getHeight();

        // The source is first drawn into a new ARGB_8888 bitmap of the same size, so the
        // allocation built from it matches the U8_4 element the blur script is created with.
        Bitmap mBitmap = Bitmap.createBitmap(Width, Height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);// 设置抗锯齿和相滤波
        PorterDuffColorFilter filter = new PorterDuffColorFilter(0, PorterDuff.Mode.SRC_ATOP);
        paint.setColorFilter(filter);
        //绘制图像
        canvas.drawBitmap(bitmap, 0, 0, paint);
        RenderScript renderScript = RenderScript.create(mContext.getApplicationContext());
        Allocation overlayAlloc = Allocation.createFromBitmap(renderScript,
                mBitmap, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);
        // The output allocation takes the input's type, so it has the same dimensions and element.
        Allocation outPutAlloc = Allocation.createTyped(renderScript,
                overlayAlloc.getType());
        ScriptIntrinsicBlur blurInstrict = ScriptIntrinsicBlur.create(
                renderScript, Element.U8_4(renderScript));
        blurInstrict.setInput(overlayAlloc);
        // 半径范围是(0,25]，越大越模糊
        blurInstrict.setRadius(10f);
        blurInstrict.forEach(outPutAlloc);
        // The blurred pixels overwrite mBitmap, so the bitmap that fed the input is also the one
        // returned.
        outPutAlloc.copyTo(mBitmap);// 复制到输出位图
        // Releases the RenderScript context; neither allocation is used after this.
        renderScript.destroy();
        return mBitmap;
    }
    /**
     * Does nothing if the context or the view is null. With a null or empty URL it decodes the
     * given drawable and shows a blurred copy. With a URL, Glide loads the remote image into the
     * view without the blur step. initView calls it with null for the blurred default background,
     * and the load handler calls it again with the guide's photo.
     */
    public static void blurBgPic(Context context,ImageView imageView,String imageUrl,int imageResoule){
        if(context==null||imageView==null){

        }else{
            if (TextUtils.isEmpty(imageUrl)) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),imageResoule);
                imageView.setImageBitmap(blurToBitmap(bitmap, context.getApplicationContext()));
            } else {
                Glide.with(context.getApplicationContext())
                        .load(imageUrl).into(imageView);
            }
        }
    }
    /**
     * Requests the guide record for guideId. On a network error it shows a retry toast and arms a
     * one-shot tap on the loading view. That listener clears itself before calling loadGuideData
     * again, so extra taps during a retry start no further requests, and each new error re-arms
     * it. Exceptions thrown while building the page are caught at the outer level and printed,
     * which can leave the page partly filled.
     */
    private void loadGuideData() {
        String url = "https://api.guide-app.example/apiv3/app/a2i/guide/get/" + guideId;
        url = UrlBuilder.appendAppParams(url);
        Log.e("TAG", "requsetData: " + url);
        new AuthRequest(context, Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                Toast.makeText(CompanyGuideActivity.this.getContext(), "加载失败，点击重试", Toast.LENGTH_SHORT).show();
                loadingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingLayout.setOnClickListener(null);
                        loadGuideData();
                    }
                });
            }
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Any other code leaves the loading view showing and the content hidden;
                    // onError shows a toast and lets a tap on the loading view retry.
                    if (code == 0) {
                        // The views switch before any field is read, so a later JSON error still
                        // leaves the content shown with only the parts filled so far.
                        loadingLayout.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        final JSONObject item = dataObject.getJSONObject("item");
                        // org.json stores a JSON null as JSONObject.NULL, whose equals(null) is
                        // true, so a null userId takes the toast branch and teacherUserId stays
                        // -1. A missing key makes get throw, which ends the build.
                        if (!item.get("userId").equals(null)) {
                            teacherUserId = item.getInt("userId");
                        } else {
                            ToastUtil.showCenterToast(getApplicationContext(), "讲师ID为null");
                        }
                        // Both arrays are required; a missing key throws here, after teacherUserId
                        // is set but before anything is displayed.
                        guideList = dataObject.getJSONArray("guide_list");
                        phaseList = dataObject.getJSONArray("phase_list");
                        Log.e("TAG", "onResponse: " + item.toString());
                        //头像显示
                        ImageLoader.getInstance().displayImage(item.getString("photo"), guideImage, imageOptions);
                        // Passing the photo URL makes blurBgPic take its Glide branch, so the
                        // header shows the photo unblurred in place of the blurred default from
                        // initView. An empty photo string falls back to the blurred drawable
                        // again.
                        blurBgPic(CompanyGuideActivity.this.getContext(),headerImage,item.getString("photo"),R.drawable.bg);
                        //老师姓名,简介，点赞数，导课程，
                        titleText.setText(item.getString("name"));
                        nameText.setText(item.getString("name"));
                        introText.setText("" + item.getString("brief"));
                        // getString turns a JSON number into text, and a JSON null into the text
                        // "null".
                        likeCountText.setText("" + item.getString("likedCount"));
                        // Commas become separators, for example "a,b,c" shows as "a | b | c".
                        goodAtText.setText(item.getString("goodAt").replaceAll(",", " | "));
                        //课程类型tag
                        courseItems = new ArrayList<>();
                        // Filled in step with courseItems, so the tag labels and their entries
                        // share indexes.
                        List<String> phaseNames = new ArrayList<>();
                        // optString returns "" for a missing name, so such entries are dropped
                        // from both lists together. Example: names ["A", "", "B"] give tags A and
                        // B, and tapping tag 1 opens the third phase entry.
                        for (int i = 0; i < phaseList.length(); i++) {
                            if (!phaseList.getJSONObject(i).optString("name").isEmpty()) {
                                courseItems.add(phaseList.getJSONObject(i));
                                phaseNames.add(phaseList.getJSONObject(i).getString("name"));
                            }
                        }
                        // Only an empty phase_list hides the tag area. A list whose names are all
                        // empty leaves the area shown with no tags.
                        if(phaseList.length() == 0){
                            tagContainer.setVisibility(View.GONE);
                        }

                        //显示tag
                        final TeacherTagAdapter courseTagsAdapter = new TeacherTagAdapter(CompanyGuideActivity.this.getContext(), phaseNames);
                        tagLayout.setAdapter(courseTagsAdapter);

                        //预约老师
                        WindowManager wm = CompanyGuideActivity.this.getWindowManager();
                        // Each booking tile is a third of the display width, so the up to three
                        // tiles (code, secret, booking) fill one row. For example, on a 1080-pixel
                        // display each tile is 360 wide.
                        final int width = wm.getDefaultDisplay().getWidth();
                        final LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(width / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
                        teacherBookingLayout.setVisibility(View.VISIBLE);
                        // A JSON null isLms skips this tile, and a missing key throws. When shown,
                        // tapping it opens TeacherTeamActivity with teacher "yes" and the userId
                        // as a string.
                        if(!item.get("isLms").equals(null)&&item.getBoolean("isLms")){
                            View s = LayoutInflater.from(getApplicationContext()).inflate(R.layout.guide_order_teacher_item, bookingLayout, false);
                            LinearLayout hehe = (LinearLayout) s.findViewById(R.id.ll_box_guide);
                            ImageView images = (ImageView) s.findViewById(R.id.guide_item_iv);
                            images.setBackground(getResources().getDrawable(R.drawable.icon_code));
                            TextView names = (TextView) s.findViewById(R.id.guide_item_tv);
                            names.setText("论码解析");
                            bookingLayout.addView(s, mParams);
                            //论码讲师
                            hehe.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    try {
                                        Log.e("", "onClick: "+item.getString("userId"));
                                        Intent intent = new Intent(CompanyGuideActivity.this.getContext(), TeacherTeamActivity.class);
                                        intent.putExtra("teacher","yes");
                                        intent.putExtra("userId",item.getString("userId"));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        //密之语讲师
                        if(!item.get("isMzy").equals(null)&&item.getBoolean("isMzy")){
                            View s = LayoutInflater.from(getApplicationContext()).inflate(R.layout.guide_order_teacher_item, bookingLayout, false);
                            LinearLayout hehe = (LinearLayout) s.findViewById(R.id.ll_box_guide);
                            ImageView images = (ImageView) s.findViewById(R.id.guide_item_iv);
                            images.setBackground(getResources().getDrawable(R.drawable.icon_secret));
                            TextView names = (TextView) s.findViewById(R.id.guide_item_tv);
                            names.setText("密之语解析");
                            bookingLayout.addView(s, mParams);
                            hehe.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    try {
                                        Intent intent = new Intent(CompanyGuideActivity.this.getContext(), TeacherTeamActivity.class);
                                        intent.putExtra("teacher","mzy");
                                        intent.putExtra("userId",item.getString("userId"));
                                        startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        //一对一老师
                        View s = LayoutInflater.from(CompanyGuideActivity.this.getContext()).inflate(R.layout.guide_order_teacher_item, bookingLayout, false);
                        // This booking tile is always added, after any optional tiles, so it ends
                        // the row.
                        LinearLayout hehe = (LinearLayout) s.findViewById(R.id.ll_box_guide);
                        ImageView images = (ImageView) s.findViewById(R.id.guide_item_iv);
                        images.setBackground(getResources().getDrawable(R.drawable.icon_class));
                        TextView names = (TextView) s.findViewById(R.id.guide_item_tv);
                        names.setText("预约上课");
                        hehe.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Guests get the login warning and LoginByWxActivity.
                                    // Signed-in users record an ORDER_COURSE event and open
                                    // TeacherOrderGuideSubmitActivity with the userId as an int
                                    // and the guide's name.
                                    if(CrashApplication.isGuester()) {
                                        Toast.makeText(CompanyGuideActivity.this.getContext(),
                                                getResources().getString(R.string.activity_login_warning),
                                                Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(CompanyGuideActivity.this.getContext(), LoginByWxActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Map<String, Object> segmentation = new HashMap<>();
                                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                                        segmentation.put("appPlat", "Android");
                                        Countly.sharedInstance().events().recordEvent("ORDER_COURSE", segmentation, 1);

                                        Intent intent = new Intent(CompanyGuideActivity.this.getContext(), TeacherOrderGuideSubmitActivity.class);
                                        intent.putExtra("id", item.getInt("userId"));
                                        intent.putExtra("name",item.getString("name"));
                                        startActivity(intent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        bookingLayout.addView(s, mParams);

                        //课程介绍,webview填充数据
                        try {
                             // The inline CSS makes images full width and text gray. The regex
                             // renames strong tags, for example "<strong>Hi</strong>" becomes
                             // "<normal>Hi</normal>", an unknown tag that the browser renders
                             // without bold. getStr then strips inline style attributes from img
                             // tags, which would otherwise outrank the stylesheet's width rule.
                             String data = "<html>\n" +
                                     "<head>\n" +
                                     "\t<style>\n" +
                                     "\timg{width:100%}"+"p{color:#666666}p p{color:#666666}span{color:#666666}span span{color:#666666}span span span{color:#666666}" +
                                     "\n\t</style>\n" +
                                     "\t</head>" +
                                     "<body>" +

                                     getStr(item.getString("introduction").replaceAll("(</?)strong\\b","$1normal")) +
                                     "  </body>\n" +
                                     "</html>";
                            // A default WebViewClient keeps link navigation inside this WebView
                            // instead of handing it to another app.
                            introWebView.setWebViewClient(new WebViewClient());
                            introWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                            // A transparent background lets the layout behind show through. With a
                            // null base URL, relative links and image paths have nothing to
                            // resolve against.
                            introWebView.setBackgroundColor(0);
                            introWebView.getBackground().setAlpha(1);
                            introWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                            introWebView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            //课程
                            if (guideList.length() > 0) {
                                // Cover cases: no entries hide the whole course section; one entry
                                // makes the second image INVISIBLE, so it keeps its space; two or
                                // more show the first two and ignore the rest.
                                ImageLoader.getInstance().displayImage(guideList.getJSONObject(0).getString("cover"), courseImage1, imageOptions);
                                if (guideList.length() > 1) {
                                    ImageLoader.getInstance().displayImage(guideList.getJSONObject(1).getString("cover"), courseImage2, imageOptions);
                                }else {
                                    courseImage2.setVisibility(View.INVISIBLE);
                                }
                            }else {
                                courseShortLayout.setVisibility(View.GONE);
                                courseImage1.setVisibility(View.GONE);
                                courseImage2.setVisibility(View.GONE);
                            }
                            Log.e("TAG", "onResponse: " + item.getString("videoUrl"));
                            // getString yields the text "null" for a JSON null, which is why that
                            // literal is compared. An empty or null URL hides both the video title
                            // and the box; otherwise only the path is given to the video view.
                            if(item.getString("videoUrl").isEmpty() || item.getString("videoUrl").equals("null")){
                                videoTitleLayout.setVisibility(View.GONE);
                                videoLayout.setVisibility(View.GONE);
                            }else {
                                videoView.setVideoPath(item.getString("videoUrl"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

    }
    // 去掉每个<img>标签里的style属性
    public static String getStr(String str) {
        // Splitting on "<img" leaves the text before the first image at index 0, which is copied
        // unchanged; each later piece begins inside an img tag. Each such piece must contain ">",
        // otherwise indexOf returns -1 and substring throws.
        String[] imgsrcs = str.split("<img");
        str = "";
        for(int i=0;i<imgsrcs.length;i++) {
            if(i!=0) {
                String imgsrc = imgsrcs[i].substring(0, imgsrcs[i].indexOf(">"));
                // Only the first style=" that occurs before the tag's first ">" is found. The
                // offsets also apply to imgsrcs[i], because imgsrc is its prefix. The cut runs
                // from style=" (7 characters) through the next double quote.
                int styleIndex = imgsrc.indexOf("style=\"");
                String t;
                // Example: the piece ` style="w:1" src="x">` gives styleIndex 1, keeps " " plus `
                // src="x">`, and after the prefix is added back it becomes `<img  src="x">`.
                if (styleIndex != -1)
                    t = imgsrcs[i].substring(0, styleIndex) + imgsrcs[i].substring(styleIndex + 7).substring((imgsrcs[i].substring(styleIndex + 7).indexOf("\"") + 1));
                else
                    t = imgsrcs[i];
                // The "<img" prefix is added back because split removed it.
                imgsrcs[i] = "<img" + t;
                str = str + imgsrcs[i];
            }else {
                str = imgsrcs[0];
            }
        }
        return str;
    }
    /**
     * Posting defers the work until the layout has measured the box, since getWidth returns 0
     * before then. Example: a width of 1080 gives 1080 * 405 / 720 = 607.5, truncated to 607,
     * which is a 16:9 box.
     */
    private void adjustVideoLayout() {
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                int videoLayoutWidth = CompanyGuideActivity.this.getVideoLayout().getWidth();
                videoHeight = (int) (videoLayoutWidth * 405f / 720f);
                ViewGroup.LayoutParams rlParams =
                        CompanyGuideActivity.this.getVideoLayout().getLayoutParams();
                rlParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                //强制高度
                rlParams.height = videoHeight;
                CompanyGuideActivity.this.getVideoLayout().setLayoutParams(rlParams);
            }
        });
    }
    public void setVideoViewLayoutParams(int format) {
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_guide);

        // Must exist before loadGuideData's handler passes it to ImageLoader.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mzy_list_load)
                .showImageOnFail(R.drawable.mzy_list_load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Set before initView and the requests, because getContext and the AuthRequest callbacks
        // read this field.
        this.context = this;
        initView();
        // Loading stays visible until a response with code 0 swaps it for the scroll view.
        loadingLayout.setVisibility(View.VISIBLE);
        // Missing extras default to 0, and guideId 0 is still requested as it is.
        companyId = getIntent().getIntExtra("companyId", 0);

        guideId = getIntent().getIntExtra("id", 0);
        pageTitle = getIntent().getStringExtra("title");
        // The controller's controlLayout field is accessed directly, so this must follow initView.
        mediaController.controlLayout.setVisibility(View.VISIBLE);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(onPreparedListener);
        adjustVideoLayout();
        setVideoViewLayoutParams(1);

        // The request is issued before bindEvents. Listeners read fields that only the response
        // fills, so a tap before it arrives works on the field defaults.
        loadGuideData();
        bindEvents();
    }
    /**
     * Blurs at radius 25, the largest RenderScript accepts, into a new ARGB_8888 bitmap of the
     * same size. The source bitmap feeds the U8_4 script directly, so it needs a matching
     * ARGB_8888 config.
     */
    public Bitmap blur(Bitmap bmp) {
        Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
                Bitmap.Config.ARGB_8888);

        RenderScript rs = RenderScript.create(this);
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs,
                Element.U8_4(rs));

        Allocation input = Allocation.createFromBitmap(rs, bmp);
        Allocation output = Allocation.createFromBitmap(rs, bitmap);

        scriptIntrinsicBlur.setRadius(25f);
        scriptIntrinsicBlur.setInput(input);
        scriptIntrinsicBlur.forEach(output);
        output.copyTo(bitmap);
        rs.destroy();
        return bitmap;
    }
    /**
     * Every listener here reads state at tap time, not at bind time, so data loaded later is
     * picked up. Cover taps open CompanyPhotoTeamActivity with the title and id of entry 0 or 1
     * and type "guide". The course summary opens CompanyPhotoActivity with teacherUserId.
     */
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CompanyFeedBackActivity.class);
                startActivity(intent);
            }
        });

        // Guests get the login warning and LoginByWxActivity; only signed-in users reach addLike.
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CrashApplication.isGuester()) {
                    Toast.makeText(getContext(),
                            getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(), LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    addLike();
                }

            }
        });
        courseImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), CompanyPhotoTeamActivity.class);
                    intent.putExtra("title",guideList.getJSONObject(0).getString("title"));
                    intent.putExtra("id",guideList.getJSONObject(0).getInt("id"));
                    intent.putExtra("type","guide");
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        courseImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), CompanyPhotoTeamActivity.class);
                    intent.putExtra("title",guideList.getJSONObject(1).getString("title"));
                    intent.putExtra("id",guideList.getJSONObject(1).getInt("id"));
                    intent.putExtra("type","guide");
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        courseShortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CompanyPhotoActivity.class);
                intent.putExtra("id",teacherUserId);
                intent.putExtra("type","guide");
                startActivity(intent);
            }
        });
        tagLayout.setItemClickListener(new TagLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes courseItems, which holds only named phase entries in tag
                // order. A bad position or a missing parent_id, teacher_id or ext1 key is caught
                // and printed, and nothing opens.
                JSONObject jsonObject = null;
                try {
                    jsonObject = courseItems.get(position);
                    Log.e("TAG", "itemClick: " + jsonObject.toString());
                    Intent intent = new Intent(getContext(), CompanyActionActivity.class);
                    intent.putExtra("company_id", companyId);
                    // The title appends pageTitle from the launching intent in parentheses; a
                    // missing extra appears as "null".
                    intent.putExtra("title", "社群活动" + "(" + pageTitle + "）");
                    intent.putExtra("course_type", jsonObject.getInt("parent_id"));
                    intent.putExtra("teacher_id", jsonObject.getInt("teacher_id"));
                    intent.putExtra("ext1", jsonObject.getInt("ext1"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        videoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean fullscreen) {
                // Stored so the rest of the activity can tell which mode the player is in.
                fullScreen = fullscreen;
                // Full screen stretches the layout to match_parent and keeps it shown. Leaving full
                // screen restores the 16:9 height from adjustVideoLayout and shows it again.
                ViewGroup.LayoutParams rlParams =
                        CompanyGuideActivity.this.getVideoLayout().getLayoutParams();
                rlParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                //强制高度 (全屏时铺满)
                rlParams.height = fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : videoHeight;
                CompanyGuideActivity.this.getVideoLayout().setLayoutParams(rlParams);
                CompanyGuideActivity.this.getVideoLayout().setVisibility(View.VISIBLE);
            }
            @Override
            public void onStart(MediaPlayer mediaPlayer) {
            }

            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {
                // Hides the black cover one second after buffering ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CompanyGuideActivity.this.getBlackCover().setVisibility(View.GONE);
                    }
                }, 1000);
            }

            @Override
            public void onPause(MediaPlayer mediaPlayer) {
            }

            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) {
            }
        });

    }
    /**
     * Must run after setContentView, since every lookup is by id in that layout. It also shows the
     * blurred default background through blurBgPic with a null URL, which the loaded photo later
     * replaces.
     */
    public void initView() {
        frameLayout = findViewById(R.id.framelayout);
        headerImage = findViewById(R.id.header_img);
        courseImage1 = findViewById(R.id.course_iv1);
        courseImage2 = findViewById(R.id.course_iv2);
        scrollView = findViewById(R.id.scrollView);
        BitmapFactory.decodeResource(getResources(), R.drawable.bg);
        //把图片高斯模糊
        blurBgPic(this,headerImage,null,R.drawable.bg);
        backButton = findViewById(R.id.back);
        shareButton = findViewById(R.id.share_infor);
        titleText = findViewById(R.id.title_guide);
        likeLayout=findViewById(R.id.linearLayout_zan);
        likeCountText = findViewById(R.id.guide_zan);
        nameText = findViewById(R.id.guide_name);
        introText = findViewById(R.id.guide_intro);
        goodAtText = findViewById(R.id.guide_goodAt);
        personIntroText = findViewById(R.id.person_intro);
        introWebView = findViewById(R.id.introduction_tv);
        guideImage = findViewById(R.id.guide_img);
        mainCourseLayout = findViewById(R.id.main_course_linearLayout);
        tagLayout = findViewById(R.id.taglayout_tag);
        bookingLayout = findViewById(R.id.yuyue_guide_linearLayout);
        courseLayout = findViewById(R.id.course_linearLayout);
        loadingLayout = findViewById(R.id.ll_loading);
        courseShortLayout=findViewById(R.id.course_short_relativelayout);
        teacherBookingLayout=findViewById(R.id.rl_yuyue_teacher);
        feedbackLayout=findViewById(R.id.student_feedback_relativelayout);
        tagContainer=findViewById(R.id.rl_zhujiang);
        videoLayout = findViewById(R.id.video_relativeLayout);
        videoTitleLayout = findViewById(R.id.rl_title_video);
        videoView = findViewById(R.id.videoView);
        blackCover = findViewById(R.id.black);
        mediaController = findViewById(R.id.media_controller);
        listView = findViewById(R.id.ListView);
    }
    /**
     * Starts the Countly session when the activity becomes visible; onStop ends it, so the two
     * calls stay paired.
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

    private RelativeLayout getVideoLayout() {
        return videoLayout;
    }

    private ImageView getBlackCover() {
        return blackCover;
    }

    /**
     * Returns the context stored in onCreate, which is null before onCreate runs.
     */
    private Context getContext() {
        return context;
    }
}
