/*
 * Shows the detail page for one teacher, identified by the "id" and "type" extras. onCreate reads
 * the extras, then calls initView, bindEvents, loadGuideDetail and initStatusBar in that order.
 * initView finds the views and builds three RecyclerView adapters over the album, course and live
 * lists that this class owns. The detail request fills the guide field and the header, and each of
 * the last three tabs starts a request that refills its own list in place. Click handlers and the
 * list loaders all read guide, so they rely on a detail response having set it.
 */
package net.syrivik.mima96.activity.zx;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AuthRequest;
import app.util.LocaleUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import adapter3.AlbumListAdapter;
import adapter3.TeacherCourseAdapter;
import adapter3.TeacherLiveAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.company.CompanyGuideActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.teacher.TeacherOrderActivity;
import net.syrivik.mima96.activity.teacher.TeacherOrderGuideRateActivity;
import net.syrivik.mima96.activity.teacher.TeacherOrderGuideSubmitActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.GuidesNew;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.domain.xx.ActivityLive;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * An Activity whose fields hold views, list data and the loaded guide, shared between the view
 * setup, the click handlers and the asynchronous request callbacks.
 */
public class V9TeacherDetailActivity extends Activity {

    /**
     * Taken from the "id" extra in onCreate, defaulting to 0, and used only to build the detail
     * URL.
     */
    public int guideId;
    /**
     * Null until loadGuideDetail gets a code 0 response; it is read by bindGuideInfo, the click
     * handlers and the three list loaders.
     */
    public GuidesNew guide;
    /**
     * Taken from the "type" extra; the value "1" hides the price rows, selects the course-order
     * path on the buy button and is sent in the detail URL.
     */
    public String guideType;
    public RelativeLayout rateLayout,priceLayout,price2Layout;
    public TextView titleText, nameText, briefText, personCountText, goodAtText, introText, warningText
            ,evaluateText,priceText,originalPriceText,subtitleText,moreText;
    public DisplayImageOptions imageOptions;
    public ImageView pictureView,coverImage, shareButton;
    public ListView listView;
    public RoundHomeImgView avatarView;
    public TextView guideIntroText;
    public Button buyButton;
    /**
     * True gives the intro block a wrap_content height, and false gives it a fixed 100dp height;
     * both use a layout weight of 1 and 20dp side margins.
     */
    public boolean compactIntro = true;
    public ProgressBar progressBar;
    /**
     * Set to this in onCreate before initView, because the adapters, layout managers and requests
     * all take it.
     */
    public Context context;
    public ImageButton backButton;
    public LinearLayout contentLayout,introLayout;
    public WebView introWebView;

    public View underlineView1,underlineView2,underlineView3,underlineView4;
    public TextView tabTitle1,tabTitle2,tabTitle3,tabTitle4;
    public RecyclerView onlineRecyclerView;
    public AlbumListAdapter onlineAdapter;
    /**
     * Handed to onlineAdapter in initView; loadOnline clears and refills this same list and then
     * notifies the adapter, so the reference must not be replaced.
     */
    public List<FmAlbum> albumList = new ArrayList<>();

    public RecyclerView courseRecyclerView;
    public TeacherCourseAdapter courseAdapter;
    /**
     * Backs courseAdapter the same way albumList backs onlineAdapter; loadCourses refills it in
     * place.
     */
    public List<Course> courseList = new ArrayList<>();

    public RecyclerView liveRecyclerView;
    public TeacherLiveAdapter liveAdapter;
    /**
     * Backs liveAdapter; loadLives refills it in place and the grid shows it in two columns.
     */
    public List<ActivityLive> liveList = new ArrayList<>();

    /**
     * Only one of the four content areas, or the no-data area, is meant to be visible at a time;
     * the tab handlers hide all of them first and then show one.
     */
    public LinearLayout onlineLayout,courseLayout,noDataLayout,liveLayout,teacherIntroLayout;

    /**
     * Returns a new ARGB_8888 bitmap of the same size with a radius 10 blur, and leaves the input
     * bitmap untouched. The source is first drawn into the output bitmap, then blurred through
     * RenderScript and written back over it. ARGB_8888 is used because it matches the U8_4 element
     * the blur script is created with.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
        // The output bitmap copies these dimensions, so a 200x100 source gives a 200x100 result.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 用需要创建高斯模糊bitmap创建一个空的bitmap
        Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // 初始化Canvas给包含刚才创建bitmap的context
        Canvas canvas = new Canvas(outBitmap);
        // 画笔
        Paint paint  = new Paint();
        // 标志
        paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // 设置颜色过滤器
        paint.setColorFilter(new PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP));
        // 将原图绘制到新bitmap上
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // 创建RenderScript内核对象
        RenderScript rs = RenderScript.create(context.getApplicationContext());
        // 创建一个模糊效果的RenderScript的工具对象
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // 由于RenderScript并没有使用VM来分配内存,所以需要使用Allocation类来创建和分配内存空间。
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, outBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // A separate allocation of the same type receives the blur, and copyTo then overwrites
        // outBitmap with it.
        Allocation outAlloc = Allocation.createTyped(rs, overlayAlloc.getType());
        // 设置blurScript对象的输入内存
        blurScript.setInput(overlayAlloc);

        // 设置渲染的模糊程度, 25f是最大模糊度
        blurScript.setRadius(10f);
        // 执行模糊并输出到outAlloc
        blurScript.forEach(outAlloc);
        // 将结果复制回bitmap
        outAlloc.copyTo(outBitmap);

        // 释放RenderScript资源
        rs.destroy();
        // rs has been destroyed by this point, but outBitmap keeps the copied pixels.
        return outBitmap;

    }

    /**
     * 为背景图片加载图片,地址为空时显示模糊处理后的默认图片
     * @param imgUrl 图片地址
     * @param defaultImgId 图片地址为空时显示的默认图片资源
     */
    public static void blurBgPic(final Context context, final ImageView bgPic, String imgUrl, int defaultImgId) {
        // With a null context or a null target view the call does nothing.
        if (context == null || bgPic == null) {
            return;
        }

        // Only the local fallback image is blurred; an image loaded from a URL is shown as
        // fetched. TextUtils.isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(imgUrl)) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), defaultImgId);
            bgPic.setImageBitmap(blurBitmap(bitmap, context.getApplicationContext()));
        } else {
            // The request goes through the application context, so Glide ties it to the
            // application lifetime rather than to this Activity.
            Glide.with(context.getApplicationContext()).load(imgUrl).into(bgPic);
        }
    }

    /**
     * Removes the first style attribute from each img tag and keeps all other text. For a<img
     * style="w:1" src="a">b, splitting on <img gives "a" and the rest; the style attribute is cut
     * out, and the result is a<img  src="a">b, with two spaces where the attribute was.
     */
    public static String getStr(String str) {
        //去掉富文本中图片的样式设置
        String newStr = "";
        String img = "";
        String a = "";
        String b = "";
        // Every piece after index 0 began with <img, and the split removed that text, so it is
        // added back below. Text before the first tag stays in piece 0 unchanged.
        String[] tempStr = str.split("<img");
        for (int i = 0; i < tempStr.length; i++) {
            if (i != 0) {
                // The tag ends at the first > in the piece; a piece with no > makes substring
                // throw StringIndexOutOfBoundsException.
                int tagEnd = tempStr[i].indexOf(">");
                String tag = tempStr[i].substring(0, tagEnd);
                // Searching only inside the tag means style=" appearing in the text after the tag
                // is left alone.
                int styleIndex = tag.indexOf("style=\"");
                if (styleIndex != -1) {
                    a = tempStr[i].substring(0, styleIndex);
                    // 7 is the length of style=" so b starts at the attribute value. In the
                    // example b is w:1" src="a"> and quoteIndex is 3, so b becomes  src="a">.
                    b = tempStr[i].substring(styleIndex + 7);
                    // The first quote in b closes the attribute value, so everything after it,
                    // starting with the rest of the tag, is kept.
                    int quoteIndex = b.indexOf("\"");
                    b = b.substring(quoteIndex + 1);
                    img = a + b;
                    tempStr[i] = "<img" + img;
                } else {
                    // Tags without a style attribute are rebuilt unchanged.
                    tempStr[i] = "<img" + tempStr[i];
                }
                newStr += tempStr[i];
            } else {
                newStr = tempStr[0];
            }
        }
        return newStr;
    }

    public final void loadCourses(){
        // The current user's uid goes in the path and the guide's user id goes in the query, so
        // guide must already be loaded.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/zx/teacher/v11/course/list/" + CrashApplication.getInstance().getUid() + "?teacherUserid="+guide.getUserId());
        Log.i("url==", url);

        new AuthRequest(context, Request.Method.GET, url, "zx_course", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response){
                Log.i("TAG", "onMySuccess: "+ response);
                try {
                    // A response without a code key, or with non-JSON text, throws here and ends
                    // in the catch, where it is only printed.
                    JSONObject result = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);  //忽略在json字符串中存在，但在java对象中不存在对应属性的情况！！！

                    if (result.getInt("code") == 0) {
                        JSONArray jsonList = result.getJSONObject("data").getJSONArray("list");

                        // Clearing first means that tapping the tab again replaces the list
                        // instead of appending to it.
                        courseList.clear();

                        for (int i = 0; i < jsonList.length(); i++) {
                            // Each element is turned back into a JSON string and mapped
                            // separately. An element that fails to map jumps to the catch, which
                            // leaves the items read so far in the list without a notify.
                            Course course = mapper.readValue(jsonList.getJSONObject(i).toString(), Course.class);
                            courseList.add(course);
                        }

                        // The adapter is notified before the tab check, so the list is current
                        // even if the user has already left this tab.
                        courseAdapter.notifyDataSetChanged();

                        // Visibility is set when the response arrives, and only while the course
                        // tab is still the one on screen.
                        if (underlineView3.getVisibility() != View.VISIBLE) return;
                        onlineLayout.setVisibility(View.GONE);
                        // An empty list shows noDataLayout instead of the course list.
                        if(courseList.size() > 0){
                            courseLayout.setVisibility(View.VISIBLE);
                        }else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public final void loadLives(){
        // Same shape as loadCourses, but this request uses the live list endpoint and fills
        // liveList.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/zx/teacher/v11/live/list/" + CrashApplication.getInstance().getUid() + "?teacherUserid="+guide.getUserId());
        Log.i("url==", url);

        new AuthRequest(context, Request.Method.GET, url, "zx_course", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response){
                Log.i("TAG", "onMySuccess: "+ response);
                try {
                    JSONObject result = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);  //忽略在json字符串中存在，但在java对象中不存在对应属性的情况！！！

                    if (result.getInt("code") == 0) {
                        JSONArray jsonList = result.getJSONObject("data").getJSONArray("list");

                        liveList.clear();

                        for (int i = 0; i < jsonList.length(); i++) {
                            ActivityLive live = mapper.readValue(jsonList.getJSONObject(i).toString(), ActivityLive.class);
                            liveList.add(live);
                        }

                        liveAdapter.notifyDataSetChanged();

                        // Only liveLayout or noDataLayout is changed here; the tab handler has
                        // already hidden the others.
                        if (underlineView4.getVisibility() != View.VISIBLE) return;
                        if(liveList.size() > 0){
                            liveLayout.setVisibility(View.VISIBLE);
                        }else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public final void loadOnline() {
        // Fetches the online albums for this teacher; as with the other loaders, guide must
        // already be set.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/zx/teacher/v11/online/list/" + CrashApplication.getInstance().getUid()+ "?teacherUserid="+guide.getUserId());
        Log.i("url=", url);

        new AuthRequest(context, Request.Method.GET, url, "index_sqhd", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response){
                Log.i("TAG", "onMySuccess: "+ response);
                try {
                    JSONObject result = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);  //忽略在json字符串中存在，但在java对象中不存在对应属性的情况！！！

                    if (result.getInt("code") == 0) {
                        JSONArray jsonList = result.getJSONObject("data").getJSONArray("list");

                        albumList.clear();

                        for (int i = 0; i < jsonList.length(); i++) {
                            FmAlbum album = mapper.readValue(jsonList.getJSONObject(i).toString(), FmAlbum.class);
                            albumList.add(album);
                        }

                        onlineAdapter.notifyDataSetChanged();

                        // The result is shown only if the online tab is still selected;
                        // courseLayout is hidden in case it became visible in the meantime.
                        if (underlineView2.getVisibility() != View.VISIBLE) return;
                        courseLayout.setVisibility(View.GONE);
                        if(albumList.size() > 0){
                            onlineLayout.setVisibility(View.VISIBLE);
                        }else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public final void loadGuideDetail() {
        // guideType is added as plain text, so a missing type extra becomes the word null in the
        // path.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/guide/v11/detail/" + guideId+"/"+guideType);
        Log.e("TAG", "requsetData: "+url);

        new AuthRequest(context, Request.Method.GET, url, "guide_detail_intro", false) {
            @Override
            public void onError(VolleyError error) {
                // A network error replaces the content with a fixed message and stops the progress
                // bar.
                contentLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                warningText.setVisibility(View.VISIBLE);
                warningText.setText("加载失败");
            }

            @Override
            public void onSuccess(String response){
                Log.i("TAG", "onMySuccess: "+ response);
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getInt("code") == 0) {
                        JSONObject jsonObject = new JSONObject(response);
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);  //忽略在json字符串中存在，但在java对象中不存在对应属性的情况！！！
                        // The guide object is read from data.item; unknown JSON fields are ignored
                        // by the mapper settings.
                        guide = mapper.readValue(jsonObject.getJSONObject("data").getJSONObject("item").toString(), GuidesNew.class);
                        titleText.setText(guide.getName());
                        // The buy button is shown only once a guide has loaded, because its
                        // handler reads guide.
                        buyButton.setVisibility(View.VISIBLE);
                        // The intro HTML is wrapped in a page whose CSS sets images to full width,
                        // so inline images fit the WebView width.
                        String data =  "<html>\n" +
                                "<head>\n" +
                                "\t<style>\n" +
                                "\timg{width:100%}"+
                                "\t</style>\n" +
                                "\t</head>"+
                                "<body>"+
                                guide.getIntroduction() +"  </body>\n" +
                                "</html>";
                        // Setting a WebViewClient makes link clicks load inside this WebView
                        // instead of being passed to another app.
                        introWebView.setWebViewClient(new WebViewClient());
                        introWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                        // With a null base URL, relative links in the intro have no server to
                        // resolve against.
                        introWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                        if (compactIntro) {
                            // With a density of 2.0, dip2px turns the 20dp margins into 40px on
                            // each side.
                            LinearLayout.LayoutParams lj = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
                            lj.setMargins(dip2px(context,20), 0, dip2px(context,20), 0);
                            introLayout.setLayoutParams(lj);
                        } else {
                            LinearLayout.LayoutParams lj = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,dip2px(context,100),1);
                            lj.setMargins(dip2px(context,20), 0, dip2px(context,20), 0);
                            introLayout.setLayoutParams(lj);
                        }
                        contentLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        warningText.setVisibility(View.GONE);
                        // This runs inside the try, so an exception thrown while binding, such as
                        // a null goodAt, falls into the catch and hides the content shown just
                        // above.
                        bindGuideInfo();
                    } else {
                        // On a non-zero code the server message is shown as a toast and in the
                        // warning text, and the content area stays hidden.
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                        contentLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        warningText.setVisibility(View.VISIBLE);
                        warningText.setText(result.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure hides both the content and the progress bar and shows the
                    // load failure message.
                    contentLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    warningText.setVisibility(View.VISIBLE);
                    warningText.setText(R.string.load_fail);
                }
            }
        };
    }

    public final void bindGuideInfo() {
        // Glide is given the Activity context here, so the load follows this Activity's lifecycle.
        Glide.with(context).load(guide.getCoverPath()).into(coverImage);
        nameText.setText(guide.getName());
        briefText.setText(guide.getBrief());
        // Commas in the goodAt text become middle-dot separators, so "a,b" is shown as "a · b".
        goodAtText.setText(guide.getGoodAt().replaceAll(","," · "));

        // Both branches set the same text: the person count followed by the teacher_detail_zx
        // string.
        if("1".equals(guideType)){
            personCountText.setText(guide.getPersonCount()+getString(R.string.teacher_detail_zx));
        }else{
            personCountText.setText(guide.getPersonCount()+getString(R.string.teacher_detail_zx));
        }
    }




    /**
     * Attaches click handlers to views found by initView, so it must run after initView; most of
     * the handlers read guide when clicked.
     */
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
            }
        });

        guideIntroText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                // Opens the company guide page with the guide's id, subcompany id and company
                // name.
                Intent intent = new Intent(context,CompanyGuideActivity.class);
                intent.putExtra("id",guide.getId());
                intent.putExtra("companyId",guide.getSubcompanyId());
                intent.putExtra("title",guide.getCompanyName());
                startActivity(intent);
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                // The rating page receives the teacher's user id and the type string.
                Intent intent = new Intent(context,TeacherOrderGuideRateActivity.class);
                intent.putExtra("id",guide.getUserId());
                intent.putExtra("type",guideType);
                startActivity(intent);
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest users are sent to the login screen with a toast and no order is started.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intentToLogin = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intentToLogin);
                } else {
                    // Type "1" records an ORDER_COURSE analytics event and opens the guide order
                    // form. Any other type records ORDER_CONSULT and opens the order page, which
                    // receives the user id under "userId" instead of "id".
                    if("1".equals(guideType)){

                        Map<String, Object> segment = new HashMap<>();
                        segment.put("appVersion", "Android" + CrashApplication.version);
                        segment.put("appPlat", "Android");
                        Countly.sharedInstance().events().recordEvent("ORDER_COURSE", segment, 1);

                        Intent intent = new Intent(context, TeacherOrderGuideSubmitActivity.class);
                        intent.putExtra("id",guide.getUserId());
                        intent.putExtra("name",guide.getName());
                        startActivity(intent);
                    }else{
                        Map<String, Object> segment = new HashMap<>();
                        segment.put("appVersion", "Android" + CrashApplication.version);
                        segment.put("appPlat", "Android");
                        Countly.sharedInstance().events().recordEvent("ORDER_CONSULT", segment, 1);

                        Intent intent = new Intent(context, TeacherOrderActivity.class);
                        intent.putExtra("userId",guide.getUserId());
                        intent.putExtra("type",guideType);
                        startActivity(intent);
                    }
                }
            }
        });

        tabTitle1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                // The intro tab sends no request; it only shows the intro section and marks its
                // title and underline as selected.
                teacherIntroLayout.setVisibility(View.VISIBLE);
                onlineLayout.setVisibility(View.GONE);
                courseLayout.setVisibility(View.GONE);
                liveLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                underlineView1.setVisibility(View.VISIBLE);
                underlineView2.setVisibility(View.INVISIBLE);
                underlineView3.setVisibility(View.INVISIBLE);
                underlineView4.setVisibility(View.INVISIBLE);
                tabTitle1.setTextColor(context.getResources().getColor(R.color.v9_default_purple));
                tabTitle2.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
                tabTitle3.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
                tabTitle4.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            }
        });

        tabTitle2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                teacherIntroLayout.setVisibility(View.GONE);
                onlineLayout.setVisibility(View.VISIBLE);
                courseLayout.setVisibility(View.GONE);
                liveLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                // The loader's callback checks underlineView2, which is set a few lines below, to
                // decide whether it may change visibility.
                loadOnline();
                underlineView1.setVisibility(View.INVISIBLE);
                underlineView2.setVisibility(View.VISIBLE);
                underlineView3.setVisibility(View.INVISIBLE);
                underlineView4.setVisibility(View.INVISIBLE);
                tabTitle1.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
                tabTitle2.setTextColor(context.getResources().getColor(R.color.v9_default_purple));
                tabTitle3.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
                tabTitle4.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            }
        });

        tabTitle3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                teacherIntroLayout.setVisibility(View.GONE);
                onlineLayout.setVisibility(View.GONE);
                courseLayout.setVisibility(View.GONE);
                liveLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                // Every layout is hidden before the request starts, so nothing shows in this area
                // until the course response arrives.
                loadCourses();
                underlineView1.setVisibility(View.INVISIBLE);
                underlineView2.setVisibility(View.INVISIBLE);
                underlineView3.setVisibility(View.VISIBLE);
                underlineView4.setVisibility(View.INVISIBLE);
                tabTitle1.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
                tabTitle2.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
                tabTitle3.setTextColor(context.getResources().getColor(R.color.v9_default_purple));
                tabTitle4.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            }
        });

        tabTitle4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                teacherIntroLayout.setVisibility(View.GONE);
                onlineLayout.setVisibility(View.GONE);
                courseLayout.setVisibility(View.GONE);
                liveLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                // On a failed request the area stays empty, because loadLives only logs the error.
                loadLives();
                underlineView1.setVisibility(View.INVISIBLE);
                underlineView2.setVisibility(View.INVISIBLE);
                underlineView3.setVisibility(View.INVISIBLE);
                underlineView4.setVisibility(View.VISIBLE);
                tabTitle1.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
                tabTitle2.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
                tabTitle3.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
                tabTitle4.setTextColor(context.getResources().getColor(R.color.v9_default_purple));
            }
        });


    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 15dp at a density of 1.5 is 22.5,
     * which becomes 23.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void initStatusBar() {
        // The second argument is passed as false to the helper.
        StatusBarHelper.setStatusBar(this, false);
        View view = findViewById(R.id.rl_recommend);
        if (view != null) {
            // 顶部外边距留出状态栏高度
            ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
                // The cast assumes the parent layout gives this view margin parameters; any other
                // kind throws ClassCastException.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                params.topMargin = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                v.setLayoutParams(params);
                return insets;
            });
        }
    }

    public void initView() {
        backButton = findViewById(R.id.back_btn);
        titleText = findViewById(R.id.txtAppTitle);
        shareButton = findViewById(R.id.share_infor);
        coverImage = findViewById(R.id.fm_photo_iv);
        nameText = findViewById(R.id.fm_package_title_tv);
        briefText = findViewById(R.id.fm_package_intro_tv);
        guideIntroText = findViewById(R.id.guide_intros);
        personCountText = findViewById(R.id.person_count);
        goodAtText = findViewById(R.id.goodAt);
        priceText = findViewById(R.id.price);
        originalPriceText = findViewById(R.id.original_price);
        introWebView = findViewById(R.id.webView);
        introLayout = findViewById(R.id.linearLayout);
        moreText = findViewById(R.id.more);

        buyButton = findViewById(R.id.buy_btn);
        evaluateText = findViewById(R.id.evaluate);
        progressBar = findViewById(R.id.progressBar);
        warningText = findViewById(R.id.warning);
        contentLayout = findViewById(R.id.content_ll);
        rateLayout = findViewById(R.id.relativeLayout);
        priceLayout = findViewById(R.id.relativeLayout_price);
        price2Layout = findViewById(R.id.relativeLayout_price2);

        // guideType must already be read at this point, which is why onCreate reads the extras
        // before calling initView.
        if("1".equals(guideType)){
            priceLayout.setVisibility(View.GONE);
            price2Layout.setVisibility(View.GONE);
        }

        /* 标签title */
        tabTitle1 = findViewById(R.id.tabTitle1);
        tabTitle2 = findViewById(R.id.tabTitle2);
        tabTitle3 = findViewById(R.id.tabTitle3);
        tabTitle4 = findViewById(R.id.tabTitle4);

        /* 底部线条：TAB指示器 */
        underlineView1 = findViewById(R.id.underlineView1);
        underlineView2 = findViewById(R.id.underlineView2);
        underlineView3 = findViewById(R.id.underlineView3);
        underlineView4 = findViewById(R.id.underlineView4);


        /* 在线 */
        onlineLayout = findViewById(R.id.online_ll);
        onlineRecyclerView = findViewById(R.id.online_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false); // 设置列表显示方式,线性排列
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // 设置recyclerview的布局管理器
        onlineRecyclerView.setLayoutManager(manager);
        // 关闭嵌套滚动
        onlineRecyclerView.setNestedScrollingEnabled(false);
        // The adapter is built over albumList itself, so the loaders must change that list in
        // place.
        onlineAdapter = new AlbumListAdapter(context,albumList);
        onlineRecyclerView.setAdapter(onlineAdapter);

        /* 课程 */
        courseLayout = findViewById(R.id.course_ll);
        courseRecyclerView = findViewById(R.id.course_recycler_view);
        LinearLayoutManager manager1 = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false); // 设置列表显示方式,线性排列
        // 设置recyclerview的布局管理器
        courseRecyclerView.setLayoutManager(manager1);
        // 关闭嵌套滚动
        courseRecyclerView.setNestedScrollingEnabled(false);
        courseAdapter = new TeacherCourseAdapter(context,courseList);
        courseRecyclerView.setAdapter(courseAdapter);

        /* 直播 */
        liveLayout = findViewById(R.id.live_ll);
        liveRecyclerView = findViewById(R.id.live_recycler_view);
        // Live items are laid out in a vertical grid with two columns.
        GridLayoutManager manager2 = new GridLayoutManager(context, 2); // 设置列表显示方式,两列网格排列
        manager2.setOrientation(LinearLayoutManager.VERTICAL);
        // 设置recyclerview的布局管理器
        liveRecyclerView.setLayoutManager(manager2);
        // 关闭嵌套滚动
        liveRecyclerView.setNestedScrollingEnabled(false);
        // 创建适配器
        liveAdapter = new TeacherLiveAdapter(context,liveList);
        // 设置适配器
        liveRecyclerView.setAdapter(liveAdapter);

        /* 教师介绍 */
        teacherIntroLayout = findViewById(R.id.teacher_intro_ll);

        /*暂无数据*/
        noDataLayout = findViewById(R.id.nodata_ll);


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView looks up its views.
        setContentView(R.layout.v9_teacher_detail);
        LocaleUtils.applySavedLanguage(this);
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mzy_list_load)
                .showImageOnFail(R.drawable.mzy_list_load).cacheInMemory(true).cacheOnDisk(true).build();
        // context and guideType are set before initView because the adapters and the price-row
        // check read them.
        context = this;
        // A missing "id" extra becomes 0.
        guideId = getIntent().getIntExtra("id", 0);
        guideType = getIntent().getStringExtra("type");

        initView();

        bindEvents();

        // Started only after the views exist and the handlers are attached, because its callbacks
        // update those views.
        loadGuideDetail();

        initStatusBar();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's onStart and onStop calls are paired with this Activity's visible lifetime for
        // analytics session tracking.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

}
