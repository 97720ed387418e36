/*
 * Shows one entry picked by the "label" and "name" intent extras. onCreate sets the layout, finds
 * the views, wires the buttons and pull-to-refresh, then sends one authenticated GET. Its JSON
 * response fills the header (icon, name, intro), the RecyclerView list, a row of latest courses
 * and a row of other banners. After the header text is set, onSuccess posts a message to the
 * handler, which recomputes the list block's top margin from measured heights. Banner rows open
 * this same activity for another label, and course rows open V9ActivityDetailActivity with the
 * course id. All of this shares the view fields, so findViews runs before ajaxLoadList to set
 * every view the callbacks touch.
 */
package net.syrivik.mima96.activity.xy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.LocaleUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.domain.xy.Dxy;
import net.syrivik.mima96.domain.xy.DxyBanner;
import net.syrivik.mima96.domain.xy.XyItem;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import xylist.XyItemAdapter;

/**
 * V10 学院详情
 */
public class V10XyDetailActivity extends Activity {

    /**
     * Holds the activity itself, so inner anonymous classes can use it as the Context for
     * inflaters, Glide and intents.
     */
    public Context context = this;
    /**
     * Comes from the "label" extra. It becomes the last path segment of the request URL and picks
     * the header background in applyTopBackground.
     */
    public String label;
    /**
     * Shown as the title until a successful response replaces it with the parsed name.
     */
    public String name;
    public Dxy dxy;
    public RecyclerView recyclerView;
    public XyItemAdapter adapter;
    public ImageButton backButton;
    public TextView activityButton;
    /**
     * The same list object is handed to the adapter. parseXyItems clears and refills it in place,
     * and onSuccess then calls notifyDataSetChanged.
     */
    public List<XyItem> items = new ArrayList<>();
    public ScrollView scrollView;
    public RelativeLayout xyLayout;
    public RelativeLayout topLayout;

    public LinearLayout footerLayout;
    public List<FmAlbum> albums = new ArrayList<>();
    public boolean loading = false;
    public ProgressBar progressBar;
    /**
     * Holds the last URL built by ajaxLoadList, with the app parameters appended.
     */
    public String requestUrl;
    public LinearLayout latestCourseLayout;
    public LinearLayout adLayout;
    public LinearLayout latestCourseNoDataLayout;
    public LinearLayout otherDxyLayout;
    public LinearLayout otherDxyBannerLayout;
    public RelativeLayout relativeTop;
    public ImageView photoView;
    public TextView titleView;
    public TextView introView;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity.
     * handleMessage therefore runs on the UI thread and may change layout params.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only message 1 is handled. onSuccess queues it after setting the intro text, so this
            // resize runs after that callback has returned.
            if (msg.what == 1) {

                Log.i("intro_tv.getHeight()", String.valueOf(introView.getHeight()));
                Log.i("top_rl", String.valueOf(topLayout.getHeight()));
                Log.i("relativeLayout_top", String.valueOf(relativeTop.getHeight()));
                // The list block is pushed down by how much relativeTop is taller than topLayout,
                // plus 50 px. For example, heights of 900 and 600 give a top margin of 350.
                int marginTop = (relativeTop.getHeight() - topLayout.getHeight()) + 50;

                // The cast requires xyLayout's parent to be a LinearLayout; in any other parent
                // this line throws ClassCastException.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) xyLayout.getLayoutParams();
                layoutParams.topMargin = marginTop;
                xyLayout.setLayoutParams(layoutParams);
            }
        }
    };
    /**
     * Holds the title, image and clickable area of one inflated row. Both row layouts used by
     * initData and initDataCourse are searched for the same three ids.
     */
    public static class ViewHolder {
        public View itemView;
        public TextView titleView;
        public ImageView photoView;
        public LinearLayout toDetailView;


        public ViewHolder(View itemView) {
            this.itemView = itemView;

            this.titleView = itemView.findViewById(R.id.title_tv);
            this.photoView = itemView.findViewById(R.id.photo_iv);
            this.toDetailView = itemView.findViewById(R.id.toDetail);
        }
    }

    /**
     * Builds the URL from label and the current user id, appends the app parameters, and sends a
     * GET through AuthRequest; results come back to onSuccess or onError. It runs from onCreate
     * and on every pull-to-refresh, and each successful call rebuilds the lists from the response.
     */
    public void ajaxLoadList() {
        String url = "https://api.app.example/apiv3/app/atxy/v11/dxy/"
                + label
                + "?userId="
                + CrashApplication.getInstance().getUid();
        requestUrl = UrlBuilder.appendAppParams(url);
        Log.i("tag", requestUrl);
        new AuthRequest(this.context,
                Request.Method.GET, requestUrl, "famousPerson_list", false) {
            @Override
            public void onSuccess(String obj) {
                // The spinner is stopped before parsing starts, so it stops even if the body is
                // malformed or code is non-zero.
                swipeRefresh.setRefreshing(false);
                loading = false;
                Log.i("res=", obj);
                JSONObject res;
                try {
                    res = new JSONObject(obj);
                    // Unknown JSON fields are ignored, so extra server fields do not make
                    // readValue fail.
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    // For any code other than 0 nothing on screen changes: the progress bar stays
                    // visible and the lists keep their previous contents.
                    if (res.getInt("code") == 0) {
                        JSONObject data = res.getJSONObject("data");
                        JSONObject dxyObject = data.getJSONObject("dxy");
                        // getJSONObject throws JSONException when a key is missing. The catch
                        // below then skips every later step, and whatever was already updated
                        // stays applied.
                        dxy = mapper.readValue(dxyObject.toString(), Dxy.class);
                        Glide.with(context)
                                .load(dxy.getIconPath())
                                .into(photoView);
                        titleView.setText(dxy.getName());
                        introView.setText(dxy.getIntro());
                        relativeTop.getHeight();
                        // The true payload is not read by handleMessage, which looks only at what.
                        // The message is queued, so the margin is computed after this callback
                        // finishes.
                        Message message = handler.obtainMessage(1, true);
                        handler.sendMessage(message);



                        JSONArray xyList = data.getJSONArray("xyList");
                        // parseXyItems refills items and hides the progress bar.
                        // notifyDataSetChanged then redraws the RecyclerView from that refilled
                        // list.
                        parseXyItems(xyList);
                        progressBar.setVisibility(View.GONE);
                        // 刷新产品
                        adapter.notifyDataSetChanged();

                        // 显示广告区和其他学院推荐区
                        adLayout.setVisibility(View.VISIBLE);
                        otherDxyBannerLayout.setVisibility(View.VISIBLE);


                        List<Course> latestCourseList = new ArrayList<>();
                        // A missing key throws here, after the header and the main list have
                        // already been updated.
                        JSONArray latestActList = data.getJSONArray("latestActList");
                        // With an empty list the course container is cleared and the
                        // no-data view is shown instead.
                        if (latestActList.length() > 0) {
                            latestCourseNoDataLayout.setVisibility(View.GONE);
                            for (int i = 0; i < latestActList.length(); i++) {
                                JSONObject item = latestActList.getJSONObject(i);
                                Course course = mapper.readValue(item.toString(), Course.class);
                                latestCourseList.add(course);
                            }
                            // For three entries, the old rows are removed and three course rows
                            // are inflated into latestCourseLayout.
                            initDataCourse(latestCourseLayout, latestCourseList);
                        } else {
                            latestCourseLayout.removeAllViews();
                            latestCourseNoDataLayout.setVisibility(View.VISIBLE);
                        }


                        // There is no empty branch here, unlike the course list. initData still
                        // clears the old rows, so an empty array leaves the row blank while
                        // otherDxyBannerLayout stays visible.
                        List<DxyBanner> otherDxyBannerList = new ArrayList<>();
                        JSONArray otherDxyBannerListJsonArray = data.getJSONArray("otherDxyBannerList");
                        for (int i = 0; i < otherDxyBannerListJsonArray.length(); i++) {
                            JSONObject item = otherDxyBannerListJsonArray.getJSONObject(i);
                            DxyBanner dxyBanner = mapper.readValue(item.toString(), DxyBanner.class);
                            otherDxyBannerList.add(dxyBanner);

                        }


                        initData(otherDxyLayout, otherDxyBannerList);
                    }
                } catch (Exception e) {
                    // Any JSON or mapping error lands here and is only logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                swipeRefresh.setRefreshing(false);
                loading = false;
                progressBar.setVisibility(View.GONE);
            }
        };

    }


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

    /**
     * Rebuilds the container from scratch: it removes the old rows, then inflates one
     * v10_xy_other_dxy_item per banner with its image and name. An empty list leaves the container
     * empty.
     */
    public void initData(LinearLayout linearLayout, List<DxyBanner> list) {

        linearLayout.removeAllViews();
        if (list.size() > 0) {
            // Width is MATCH_PARENT with weight 1. This one params object is passed to every
            // addView in the loop.
            LinearLayout.LayoutParams Params
                    = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            for (int i = 0; i < list.size(); i++) {
                // 处理每一个数据
                final View view = LayoutInflater.from(context).inflate(R.layout.v10_xy_other_dxy_item, linearLayout, false);

                ViewHolder holder = new ViewHolder(view);
                view.setTag(holder);
                final DxyBanner banner = list.get(i);
                // 首图
                Glide.with(context)
                        .load(banner.getImg())
                        .into(holder.photoView);
                holder.titleView.setText(banner.getName());
                // 监听
                holder.toDetailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts a new instance of this activity with the banner's label and name
                        // rather than reloading this one, so Back returns to the current entry.
                        Intent intent = new Intent(V10XyDetailActivity.this.context, V10XyDetailActivity.class);
                        intent.putExtra("label", banner.getLabel());
                        intent.putExtra("name", banner.getName());
                        startActivity(intent);

                    }
                });

                linearLayout.addView(view, Params);
            }
        }
    }




    /**
     * Does the same rebuild as initData but with v10_xy_latest_course_item rows. Only the cover
     * image is bound, and a click opens V9ActivityDetailActivity.
     */
    public void initDataCourse(LinearLayout linearLayout, List<Course> list) {

        linearLayout.removeAllViews();
        if (list.size() > 0) {
            LinearLayout.LayoutParams Params
                    = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            for (int i = 0; i < list.size(); i++) {
                // 处理每一个数据
                final View view = LayoutInflater.from(context).inflate(R.layout.v10_xy_latest_course_item, linearLayout, false);

                ViewHolder holder = new ViewHolder(view);
                view.setTag(holder);
                final Course course = list.get(i);
                // 首图
                Glide.with(context)
                        .load(course.getCover())
                        .into(holder.photoView);
                // 监听
                holder.toDetailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // course.getId() returns an Integer, which Java matches to putExtra's
                        // Serializable overload, so it is stored boxed under "activityId".
                        Integer id = course.getId();

                        Intent intent = new Intent(V10XyDetailActivity.this.context, V9ActivityDetailActivity.class);
                        intent.putExtra("activityId", id);
                        startActivity(intent);
                    }
                });

                linearLayout.addView(view, Params);
            }
        }
    }

    /**
     * Clears items, then maps each array entry to an XyItem with a mapper set up like the one in
     * onSuccess. An entry is skipped when items already contains an equal one, judged by
     * XyItem.equals: for an array [a, b, a] whose two a's are equal, items becomes [a, b].
     */
    public final void parseXyItems(JSONArray jsonArray) {

        try {
            this.items.clear();
            // 逐条解析
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = jsonArray.length();
            // 逐条解析
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                XyItem xyItem = mapper.readValue(item.toString(), XyItem.class);
                // contains scans the whole list, so each entry is compared with every item added
                // before it.
                if (!this.items.contains(xyItem)) {
                    this.items.add(xyItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.loading = false;
        }
        // Runs after the try/catch, so the progress bar is hidden even after a parse error.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v10_xy_detail);
        LocaleUtils.applySavedLanguage(this);
        Intent intent = getIntent();
        // Either extra may be null when the intent lacks it. A null label is concatenated into the
        // URL as "null" and falls to applyTopBackground's else branch.
        label = intent.getStringExtra("label");
        name = intent.getStringExtra("name");


        // 找到控件
        findViews();
        // 绑定监听器
        bindClickListeners();
        // 获取产品数据
        ajaxLoadList();
        applyTopBackground();
        initSystemBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly onStart and onStop are paired with this activity's onStart and onStop.
        Countly.sharedInstance().onStart(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * 绑定监听器
     */
    public final void bindClickListeners() {

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V10XyDetailActivity.this.finish();
            }
        });

        this.activityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // post queues the calculation behind work already waiting on the UI thread, so the
                // heights are read afterwards rather than at tap time.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // 计算要滚动到的位置
                        int distanceY = scrollView.getScrollY()+ topLayout.getHeight() + xyLayout.getHeight() +adLayout.getHeight() + otherDxyLayout.getHeight() ;
                        //滚动指定的距离 distanceY 即可
                        scrollView.smoothScrollTo(0, distanceY);

                    }
                });

            }
        });
    }

    /**
     * 找到View组件
     */
    public final void findViews() {
        // Called after setContentView. Every later method dereferences the fields assigned here.
        this.backButton = this.findViewById(R.id.back_btn);
        this.activityButton = this.findViewById(R.id.activity_btn);


        this.scrollView = findViewById(R.id.scrollView);
        this.progressBar = findViewById(R.id.famoysPersonList_progressBar);
        // Stays visible until a successful parse or a request error hides it.
        progressBar.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);
        this.footerLayout = (LinearLayout) inflater.inflate(R.layout.listview_footer,
                null, false);

        topLayout = findViewById(R.id.top_rl);
        relativeTop = findViewById(R.id.relativeLayout_top);

        photoView = findViewById(R.id.photo_iv);
        titleView = findViewById(R.id.title_tv);
        introView = findViewById(R.id.intro_tv);
        this.xyLayout = findViewById(R.id.xy_ll);
        this.recyclerView = findViewById(R.id.product_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context,
                LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling turned off, the RecyclerView moves together with the outer
        // ScrollView instead of scrolling on its own.
        this.recyclerView.setNestedScrollingEnabled(false);

        // 设置适配器
        this.adapter = new XyItemAdapter(this.context, this.items);

        this.recyclerView.setAdapter(adapter);

        adLayout = findViewById(R.id.fl_ad);
        latestCourseLayout = findViewById(R.id.latest_course_ll);
        latestCourseNoDataLayout = findViewById(R.id.latest_course_nodata_ll);
        otherDxyLayout = findViewById(R.id.other_dxy_banner_ll);
        otherDxyBannerLayout = findViewById(R.id.otherDxyBanner_ll);
        // Both blocks stay hidden until a response with code 0 makes them visible.
        adLayout.setVisibility(View.GONE);
        otherDxyBannerLayout.setVisibility(View.GONE);

        // Placeholder title from the intent, replaced by the parsed name in onSuccess.
        titleView.setText(name);

        this.swipeRefresh = findViewById(R.id.swipe_refresh_layout_home);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Each pull calls ajaxLoadList again, and both onSuccess and onError stop the spinner.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ajaxLoadList();
            }
        });


    }

    /**
     * Maps label to a header background by exact, case-sensitive string match. Any other label,
     * including null, gets the same image as "TFXY".
     */
    public final void applyTopBackground() {
        if ("TFXY".equals(label)) {
            topLayout.setBackground(getDrawable(R.mipmap.v10_xy_tfxy_top_bg));
        } else if ("QXXY".equals(label)) {
            topLayout.setBackground(getDrawable(R.mipmap.v10_xy_qxxy_top_bg));
        } else if ("XSXY".equals(label)) {
            topLayout.setBackground(getDrawable(R.mipmap.v10_xy_xsxy_top_bg));
        } else if ("YYXY".equals(label)) {
            topLayout.setBackground(getDrawable(R.mipmap.v10_xy_yyxy_top_bg));
        } else if ("XSYXY".equals(label)) {
            topLayout.setBackground(getDrawable(R.mipmap.v10_xy_xsyxy_top_bg));
        } else if ("QSNXY".equals(label)) {
            topLayout.setBackground(getDrawable(R.mipmap.v10_xy_qsnxy_top_bg));
        } else if ("FMXY".equals(label)) {
            topLayout.setBackground(getDrawable(R.mipmap.v10_xy_fmxy_top_bg));
        } else if ("GLXY".equals(label)) {
            topLayout.setBackground(getDrawable(R.mipmap.v10_xy_glxy_top_bg));
        } else if ("CYXY".equals(label)) {
            topLayout.setBackground(getDrawable(R.mipmap.v10_xy_cyxy_top_bg));
        } else if ("AQXY".equals(label)) {
            topLayout.setBackground(getDrawable(R.mipmap.v10_xy_aqxy_top_bg));
        } else if ("JKXY".equals(label)) {
            topLayout.setBackground(getDrawable(R.mipmap.v10_xy_jkxy_top_bg));
        } else if ("YMXY".equals(label)) {
            topLayout.setBackground(getDrawable(R.mipmap.v10_xy_ymxy_top_bg));
        } else {
            topLayout.setBackground(getDrawable(R.mipmap.v10_xy_tfxy_top_bg));
        }
    }

    /**
     * Sets the status bar through StatusBarHelper. If rl_recommend exists, its top margin is kept
     * equal to the system bars' top inset, so a 72 px status bar gives a 72 px margin. The insets
     * are returned so other views still receive them.
     */
    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, true);

        View bottomBar = findViewById(R.id.rl_recommend);
        if (bottomBar != null) {
            ViewCompat.setOnApplyWindowInsetsListener(bottomBar, (v, insets) -> {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                lp.topMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                v.setLayoutParams(lp);
                return insets;
            });
        }
    }

}
