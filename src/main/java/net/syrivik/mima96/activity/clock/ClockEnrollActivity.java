/*
 * Shows one clock-in challenge. A detail request fills the header, fee and rule texts, the enroll
 * button state and an eight-slot avatar row. A paged list request fills a ListView of check-in
 * posts with reply previews, like buttons and image grids. Both requests run from onCreate and
 * again when one of three local broadcasts arrives. The scroll listener, requestMessageList and
 * appendMessages share page, loading and noMoreData to load further pages and to roll back a page
 * that fails. members and messages back the avatar row and the adapter, and the code redraws them
 * with renderMembers or notifyDataSetChanged after changing them.
 */
package net.syrivik.mima96.activity.clock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.ImageUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.imagepreview.ImagePickerParams;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.goal.Clock;
import net.syrivik.mima96.domain.goal.ClockMember;
import net.syrivik.mima96.domain.goal.GoalImage;
import net.syrivik.mima96.domain.goal.GoalMsg;
import net.syrivik.mima96.ui.BottomScrollView;
import net.syrivik.mima96.ui.MyGridView;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.DateUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.ImageRequest;

/**
 * All fields are public. The views stay null until initView runs from onCreate.
 */
public class ClockEnrollActivity extends Activity {
    public ListView listView;
    public CommentAdapter adapter;
    public Context context;
    public BottomScrollView scrollView;
    public TextView activityTime, activityFee, activityTime2;
    public TextView enrollType1, requirement, timeRequire, peopleNum, enrollButton;
    public TextView peopleNum2, activityTime3, activityTime3Tv, enrollType2, enrollType2Tv, rules;
    public TextView titleView, describe, money;
    public ImageView image;
    /**
     * Read from the intent extra "id", with 0 when it is missing, and placed in both the detail
     * URL and the message-list URL.
     */
    public int clockId;
    public ImageButton backButton;
    /**
     * Null until the first successful detail response. After that it holds the last parsed Clock,
     * which the enroll button hands to ClockDialogActivity.
     */
    public Clock clock;
    /**
     * Holds the parsed members and also the placeholder entries with id -1 that renderMembers
     * appends to fill eight slots.
     */
    public List<ClockMember> members = new ArrayList<>();
    public LinearLayout linearLayout;
    public TextView enrollFirst;
    public RelativeLayout relativeLayout;
    public ProgressBar progressBar;
    public LinearLayout linearLayout0, linearLayout1;
    /**
     * Static pointer to the live activity. onCreate sets it, and onDestroy clears it only while it
     * still points to that activity.
     */
    public static ClockEnrollActivity instance;
    public TextView clockAction;
    public LinearLayout footer;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Passed as the loading listener for the avatar-row images and the grid thumbnails. The post
     * avatars in getView load without it.
     */
    public ImageLoadingListener imageCache = new FadeInDisplayListener();
    public DisplayImageOptions displayOptions;
    /**
     * One-based page of the message list. The scroll listener increments it before a load, and
     * each failure path decrements it again.
     */
    public int page = 1;
    /**
     * True while a next-page load is pending. While it is set, the scroll listener does not fire
     * another request.
     */
    public boolean loading;
    /**
     * Set when a later page comes back empty. Only the refresh_pl broadcast clears it again.
     */
    public boolean noMoreData;
    public ProgressBar footerProgress;
    public TextView footerMore;
    public List<GoalMsg> messages = new ArrayList<>();
    /**
     * Handles the three actions registered in onCreate. It runs on the main thread, so it can
     * touch the lists and views directly.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // refresh_pl restarts paging at page 1 so that the next appendMessages clears
            // messages. It also clears the end marker so that scrolling can load more again. It
            // then reloads both the posts and the detail.
            if (action.equals("refresh_pl")) {
                page = 1;
                noMoreData = false;
                requestMessageList();
                getProductDetail();
            } else if (action.equals("refresh_pl3")) {
                // refresh_pl3 swaps in the updated post carried by the intent at the same index.
                // Every entry with a matching id is replaced, and the order is kept. Ids are
                // compared with intValue(), so a null id on either side throws here.
                GoalMsg topicMsg = (GoalMsg) intent.getSerializableExtra("goalmsg");
                for (int i = 0; i < messages.size(); i++) {
                    if (topicMsg.getId().intValue() == messages.get(i).getId().intValue()) {
                        messages.remove(i);
                        messages.add(i, topicMsg);
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (action.equals("refresh_clock")) {
                // refresh_clock reloads only the detail section. The post list is left as it is.
                getProductDetail();
            }
        }
    };

    /**
     * Hides both children of the list footer. The footer view itself stays attached to the list.
     */
    public final void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerMore.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the avatar row in linearLayout as exactly eight views inflated from clock_item.
     * When there are eight or fewer members, it first appends placeholder ClockMember objects with
     * id -1 to members itself. This is why getProductDetail strips the id -1 entries before
     * merging a new user list.
     */
    public final void renderMembers() {
        // With no members at all, nothing is removed or added, so the row keeps whatever views it
        // had before.
        if (members.size() > 0) {
            linearLayout.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            //设置每个View之间的间隔
            layoutParams.setMargins(0, 0, 0, 0);
            // Worked case: with 3 members the loop runs i = 2 to 7 and adds 6 placeholders.
            // members then holds 9 entries, and the loop below reads indexes 0 to 7. With 8
            // members one placeholder is added. With more than 8 nothing is added, and only the
            // first eight are drawn.
            if (members.size() <= 8) {
                if (members.size() - 1 < 8) {
                    for (int i = members.size() - 1; i < 8; i++) {
                        ClockMember clockMember = new ClockMember();
                        clockMember.setId(-1);
                        members.add(clockMember);
                    }
                }
            }
            for (int index = 0; index < 8; index++) {
                View view = LayoutInflater.from(this).inflate(R.layout.clock_item, linearLayout, false); // 加载单个View
                ClockItemHolder holder = new ClockItemHolder();
                holder.image = view.findViewById(R.id.image);
                view.setTag(holder);
                // Placeholders are hidden with INVISIBLE rather than GONE, so they still take up
                // their slot's space in the row.
                if (members.get(index).getId() == -1) {
                    holder.image.setVisibility(View.INVISIBLE);
                } else {
                    holder.image.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(members.get(index).getPhoto(), holder.image, displayOptions, imageCache);
                }
                linearLayout.addView(view, layoutParams);
            }
        }
    }

    /**
     * Parses one page of posts with Jackson, which skips unknown fields, and updates the footer
     * state. It does not redraw the list, so requestMessageList calls notifyDataSetChanged
     * afterwards. A post is added only when messages does not already contain an equal GoalMsg, so
     * overlapping pages do not add entries twice.
     */
    public final void appendMessages(JSONArray array) {
        try {
            // Page 1 means a fresh load, either the first open or a refresh_pl broadcast. The old
            // posts are therefore dropped before the new ones are added.
            if (page == 1) {
                messages.clear();
            }
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int len = array.length();
            if (array.length() > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject object = array.getJSONObject(i);
                    GoalMsg goalMsg = mapper.readValue(object.toString(), GoalMsg.class);
                    if (!messages.contains(goalMsg)) {
                        messages.add(goalMsg);
                    }
                }
            } else {
                // An empty page 1 means there are no posts at all, so the footer is just hidden.
                // An empty later page marks the end: noMoreData stops the scroll listener, and the
                // footer shows the no-more-data text.
                if (page == 1 && array.length() == 0) {
                    hideFooter();
                } else {
                    noMoreData = true;
                    footerMore.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);
                    footerMore.setText(getString(R.string.message_board_no_more_data));
                }
            }
            loading = false;
        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
            if (page > 1) {
                page--;
            }
        }
    }

    /**
     * Sends a like request with the current uid, the message id and the message author's id. On
     * code 0 it rebuilds clickedMsg's liker list from data.list and sets the given row's heart
     * icon and count. It copies data.isZan into the message when that field is present, then
     * redraws the list. On a network error only a toast is shown. A non-zero code leaves the
     * message and the row unchanged.
     */
    public final void updateZan(final GoalMsg clickedMsg, ImageView zanImage, TextView zanLenView) {
        // 构建请求的URL和参数
        String url = UrlBuilder.appendAppParams("https://api.goalclock.example/apiv3/app/a2i/goal/msg/addLike");
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(CrashApplication.getInstance().getUid()));
        // intValue() keeps a missing id failing before any request is sent, rather than sending
        // "null".
        params.put("msgid", String.valueOf(clickedMsg.getId().intValue()));
        params.put("msguid", String.valueOf(clickedMsg.getUserId().intValue()));
        params.put("source", "android");
        Log.e("TAG", "submitComment: " + params);
        // The request object is created but not kept. Its two callbacks below handle the response.
        new AuthRequest(context, Request.Method.POST, url, "", params, "", false) {
            @Override
            public void onError(final VolleyError error) {
                error.printStackTrace();
                Toast.makeText(ClockEnrollActivity.this.context, "操作失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final String json) {

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("code") == 0) {
                        JSONArray array = jsonObject.getJSONObject("data")
                                .getJSONArray("list");

                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        int len = 0;
                        List<GoalMsg> zanList = new ArrayList<>();
                        // The liker list of the clicked message is rebuilt from the response.
                        // The message is taken when the request is sent, not when the response
                        // arrives.
                        clickedMsg.getZanList().clear();
                        len = jsonObject.getJSONObject("data").getJSONArray("list").length();
                        for (int i = 0; i < len; i++) {
                            GoalMsg goalMsg = mapper.readValue(jsonObject.getJSONObject("data").getJSONArray("list").getJSONObject(i).toString(), GoalMsg.class);
                            if (!zanList.contains(goalMsg)) {
                                zanList.add(goalMsg);
                            }
                        }

                        // The icon turns red when any liker's userId matches the signed-in member
                        // id, and gray otherwise. The empty-list check below covers the case where
                        // this loop never runs, which would otherwise leave the old icon in place.
                        for (int j = 0; j < zanList.size(); j++) {
                            if (zanList.get(j).getUserId() == CrashApplication.getInstance().getMemberId()) {
                                zanImage.setBackgroundResource(R.drawable.topic_zan_t);
                                break;
                            } else {
                                zanImage.setBackgroundResource(R.drawable.topic_zan_gray);
                            }
                        }
                        if (zanList.size() == 0) {
                            zanImage.setBackgroundResource(R.drawable.topic_zan_gray);
                        }

                        // isNull is also true when isZan is missing. In that case the message
                        // keeps its previous flag, and getView draws the icon from that flag on
                        // the next redraw.
                        if (!jsonObject.getJSONObject("data").isNull("isZan")) {
                            boolean isZan = jsonObject.getJSONObject("data").getBoolean("isZan");
                            clickedMsg.setIsZan(isZan);//点赞
                        }
                        zanLenView.setText(String.valueOf(zanList.size()));
                        clickedMsg.setZanList(zanList);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Converts dp to pixels using the display density and adds 0.5 before the int cast so the
     * value rounds to nearest. At density 2.75, 10dp gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns the full display width in pixels. ImageGridAdapter sizes its square cells from it.
     */
    public final int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Fetches the current page of posts for this member and clock; the URL path carries member id,
     * clockId and page, in that order. Callers set page and loading beforehand: the scroll
     * listener bumps page first, and each failure path here rolls it back so the same page is
     * retried.
     */
    public final void requestMessageList() {
        Log.i("page=", page + "");
        String url = UrlBuilder.appendAppParams("https://api.goalclock.example/apiv3/app/a2i/goal/msg/list/" + CrashApplication.getInstance().getMemberId() + "/" + clockId + "/" + page);
        Log.i("url=", url);

        new AuthRequest(context, Request.Method.GET, url, "msg", false) {
            @Override
            public void onError(final VolleyError error) {
                error.printStackTrace();
                listView.setVisibility(View.VISIBLE);
                hideFooter();
                loading = false;
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onSuccess(final String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("code") == 0) {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray array = data.getJSONArray("list");
                        // appendMessages updates messages and the footer. When data.pagination is
                        // present, its total goes into the section header after the 打卡动态· label.
                        appendMessages(array);
                        //获取总数total
                        if (!data.isNull("pagination")) {
                            JSONObject obj = data.getJSONObject("pagination");
                            clockAction.setText("打卡动态·" + obj.getInt("total"));
                        }
                    } else {
                        // A non-zero code is handled like a network error, except that the list's
                        // visibility is not changed.
                        hideFooter();
                        loading = false;
                        if (page > 1) {
                            page--;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideFooter();
                    loading = false;
                    if (page > 1) {
                        page--;
                    }
                }
            }
        };
    }

    /**
     * The order of steps matters. displayOptions must exist before any image is bound. context is
     * set before initView uses it to inflate the footer. Views are looked up in initView before
     * bindEvents attaches listeners to them. The detail and the first page of posts are then
     * requested together, and the footer stays hidden until a scroll starts a next-page load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_enroll_activity);
        // The same icon is used for loading, failure and an empty URL. Images are cached in both
        // memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon)
                .showImageOnFail(R.drawable.icon)
                .showImageForEmptyUri(R.drawable.icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        clockId = getIntent().getIntExtra("id", 0);
        context = this;
        instance = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_pl");
        intentFilter.addAction("refresh_pl3");
        intentFilter.addAction("refresh_clock");
        // RECEIVER_NOT_EXPORTED keeps other apps from sending these three actions to the receiver.
        // onDestroy unregisters it.
        this.registerReceiver(receiver, intentFilter, RECEIVER_NOT_EXPORTED);
        initView();
        bindEvents();
        getProductDetail();
        requestMessageList();
        hideFooter();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(receiver);
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onStart() {
        // Countly session tracking starts and stops in step with the activity's visible lifetime.
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Attaches the back, enroll and scroll-to-bottom listeners. It needs initView to have run
     * first, because all three views are read from fields.
     */
    public void bindEvents() {
        //返回键
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //报名
        enrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getProductDetail enables this button only when clock.getIsAttend() is true and
                // isJoin is false.
                Intent intent = new Intent(context, ClockDialogActivity.class);
                intent.putExtra("clock", clock);
                startActivity(intent);
            }
        });

        scrollView.setOnScrollToBottomLintener(new BottomScrollView.ScrollToBottomListener() {
            @Override
            public void onScrolledToBottom(boolean scrolledToBottom, int y) { //滑动至最底部 y为滑上去的距离
                Log.i("y==", String.valueOf(scrolledToBottom) + y);
                // A next page is requested only when the view has reached the bottom, the list
                // holds at least 10 items, no load is running and the end has not been reached.
                // page and loading are set before the request, so later scroll events during the
                // load are ignored until appendMessages or a failure path clears loading.
                if (scrolledToBottom && listView.getCount() >= 10 && !loading && !noMoreData) {
                    page++;
                    loading = true;
                    footerMore.setText(getString(R.string.jmui_loading));
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMore.setVisibility(View.VISIBLE);
                    requestMessageList();
                }
            }
        });
    }


    /**
     * Loads the clock detail and its member list, then sets the header texts, the enroll button's
     * text, enabled state and color, section visibility and the avatar row. The layout is chosen
     * first by isFree and then by status "0", "1" or "2". Any other status leaves the state-driven
     * views as they were.
     */
    public void getProductDetail() {
        String url = "https://api.goalclock.example/apiv3/app/a2i/goal/product/detail/" + CrashApplication.getInstance().getMemberId() + "/" + clockId;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "enroll_detail", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                linearLayout0.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String json) {
                Log.i("TAG", "onMySuccess: " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The spinner is hidden as soon as the response parses as JSON, whatever the
                    // code.
                    progressBar.setVisibility(View.GONE);
                    if (jsonObject.getInt("code") == 0) {
                        linearLayout0.setVisibility(View.VISIBLE);
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject item = jsonObject.getJSONObject("data").getJSONObject("item");
                        JSONArray userList = jsonObject.getJSONObject("data").getJSONArray("userList");
                        // getInt and getBoolean throw when totalAmount, isJoin or userCount is
                        // missing. That sends the whole response to the catch block, which hides
                        // the content.
                        int myamount = jsonObject.getJSONObject("data").getInt("totalAmount");
                        boolean isJoin = jsonObject.getJSONObject("data").getBoolean("isJoin");
                        int userCount = jsonObject.getJSONObject("data").getInt("userCount");
                        // Placeholders with id -1 left by the previous renderMembers are removed
                        // first. The walk goes backward so each removal does not shift indexes
                        // that are still to be visited. Real members are kept, and new ones are
                        // added only if not already contained, so the list is merged rather than
                        // replaced.
                        for (int i = members.size() - 1; i >= 0; i--) {
                            if (members.get(i).getId() == -1) {
                                members.remove(i);
                            }
                        }
                        clock = mapper.readValue(item.toString(), Clock.class);
                        int len = 0;
                        if (userList.length() > 0) {
                            len = userList.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject jsonObject1 = userList.getJSONObject(i);
                                ClockMember clockMember = mapper.readValue(jsonObject1.toString(), ClockMember.class);
                                if (!members.contains(clockMember)) {
                                    members.add(clockMember);
                                }
                            }
                        }
                        //标题
                        titleView.setText(clock.getTitle());
                        //描述
                        describe.setText(clock.getDescription());
                        //活动时间
                        activityTime2.setText(DateUtils.formatVersionDate(clock.getStartdate(), 1) + "至" + DateUtils.formatVersionDate(clock.getEnddate(), 1));
                        // For a free clock the fee labels read free, the active time shows
                        // clock.getDays() followed by 天, and the money line shows totalAmount from
                        // data.
                        if (clock.getIsFree()) {
                            enrollType1.setText(getResources().getString(R.string.enroll_record_free));
                            money.setText(getResources().getString(R.string.clock_end) + myamount);
                            activityFee.setText("报名费");//设置为报名费了
                            activityTime3Tv.setText(getResources().getString(R.string.clock_active_time));
                            activityTime3.setText(clock.getDays() + "天");
                            enrollType2Tv.setText(getResources().getString(R.string.clock_enroll_money));
                            enrollType2.setText(getResources().getString(R.string.enroll_record_free));
                            // Status "0" or "1" shows the pre-start layout: the post list and its
                            // header are hidden and linearLayout1 is shown. The prompt to enroll
                            // first appears only when there are no members.
                            if ("0".equals(clock.getStatus()) || "1".equals(clock.getStatus())) {
                                listView.setVisibility(View.GONE);
                                clockAction.setVisibility(View.GONE);
                                linearLayout1.setVisibility(View.VISIBLE);
                                if (members.size() == 0) {
                                    relativeLayout.setVisibility(View.GONE);
                                    enrollFirst.setVisibility(View.VISIBLE);
                                } else {
                                    relativeLayout.setVisibility(View.VISIBLE);
                                    enrollFirst.setVisibility(View.GONE);
                                }
                                activityTime.setText(getResources().getString(R.string.clock_activie_time2) + "·" + app.util.DateUtils.dayLabel(DateUtils.parseDateOnly(clock.getStartdate())) + "开始");
                                // Button states: attend allowed and joined gives the success text
                                // plus not started, disabled. Attend allowed and not joined gives
                                // free enroll, enabled and green. Not allowed and joined gives the
                                // success text, disabled. Not allowed and not joined gives
                                // enrollment ended, disabled.
                                if (clock.getIsAttend()) {
                                    if (isJoin) {
                                        enrollButton.setText(getResources().getString(R.string.mima_baoming_success) + "," + getResources().getString(R.string.clock_active_not_start));
                                        enrollButton.setEnabled(false);
                                        enrollButton.setBackgroundResource(R.drawable.clock_gray_shape);
                                    } else {
                                        enrollButton.setText(getResources().getString(R.string.clock_enroll_free));
                                        enrollButton.setEnabled(true);
                                        enrollButton.setBackgroundResource(R.drawable.clock_green_shape);
                                    }
                                } else {
                                    if (isJoin) {
                                        enrollButton.setText(getResources().getString(R.string.mima_baoming_success));
                                        enrollButton.setEnabled(false);
                                        enrollButton.setBackgroundResource(R.drawable.clock_gray_shape);
                                    } else {
                                        enrollButton.setText(getResources().getString(R.string.clock_enroll_end));
                                        enrollButton.setEnabled(false);
                                        enrollButton.setBackgroundResource(R.drawable.clock_gray_shape);
                                    }
                                }

                            } else if ("2".equals(clock.getStatus())) {
                                // Status "2" is the ended state in both the free and the paid
                                // branch. Posts are shown, the pre-start block is hidden, and the
                                // button is disabled with the ended text.
                                listView.setVisibility(View.VISIBLE);
                                clockAction.setVisibility(View.VISIBLE);
                                linearLayout1.setVisibility(View.GONE);
                                if (members.size() == 0) {
                                    relativeLayout.setVisibility(View.GONE);
                                    enrollFirst.setVisibility(View.GONE);
                                } else {
                                    relativeLayout.setVisibility(View.VISIBLE);
                                    enrollFirst.setVisibility(View.GONE);
                                }
                                activityTime.setText(getResources().getString(R.string.clock_activie_time2) + "·已结束");
                                enrollButton.setText(getResources().getString(R.string.clock_active_end));
                                enrollButton.setEnabled(false);
                                enrollButton.setBackgroundResource(R.drawable.clock_gray_shape);
                            }
                        } else {
                            if ("0".equals(clock.getStatus())) {

                                // Paid status "0" mirrors the free pre-start layout, except that a
                                // joined user sees only the not-started text, with no success
                                // text.
                                listView.setVisibility(View.GONE);
                                clockAction.setVisibility(View.GONE);
                                linearLayout1.setVisibility(View.VISIBLE);
                                activityTime.setText(getResources().getString(R.string.clock_activie_time2) + "·" + app.util.DateUtils.dayLabel(DateUtils.parseDateOnly(clock.getStartdate())) + "开始");

                                if (members.size() == 0) {
                                    relativeLayout.setVisibility(View.GONE);
                                    enrollFirst.setVisibility(View.VISIBLE);
                                } else {
                                    relativeLayout.setVisibility(View.VISIBLE);
                                    enrollFirst.setVisibility(View.GONE);
                                }
                                if (clock.getIsAttend()) {
                                    if (isJoin) {
                                        enrollButton.setText(getResources().getString(R.string.clock_active_not_start));
                                        enrollButton.setEnabled(false);
                                        enrollButton.setBackgroundResource(R.drawable.clock_gray_shape);
                                    } else {
                                        enrollButton.setText(getResources().getString(R.string.clock_enroll_join));
                                        enrollButton.setEnabled(true);
                                        enrollButton.setBackgroundResource(R.drawable.clock_green_shape);
                                    }
                                } else {
                                    if (isJoin) {
                                        enrollButton.setText(getResources().getString(R.string.clock_active_not_start));
                                        enrollButton.setEnabled(false);
                                        enrollButton.setBackgroundResource(R.drawable.clock_gray_shape);
                                    } else {
                                        enrollButton.setText(getResources().getString(R.string.clock_enroll_end));
                                        enrollButton.setEnabled(false);
                                        enrollButton.setBackgroundResource(R.drawable.clock_gray_shape);
                                    }
                                }
                            } else if ("1".equals(clock.getStatus())) {
                                // Paid status "1" sets only the avatar row, the start label and a
                                // disabled enrollment-ended button. listView, clockAction and
                                // linearLayout1 keep their previous visibility.
                                if (members.size() == 0) {
                                    relativeLayout.setVisibility(View.GONE);
                                    enrollFirst.setVisibility(View.GONE);
                                } else {
                                    relativeLayout.setVisibility(View.VISIBLE);
                                    enrollFirst.setVisibility(View.GONE);
                                }
                                activityTime.setText(getResources().getString(R.string.clock_activie_time2) + "·" + app.util.DateUtils.dayLabel(DateUtils.parseDateOnly(clock.getStartdate())) + "开始");
                                enrollButton.setText(getResources().getString(R.string.clock_enroll_end));
                                enrollButton.setEnabled(false);
                                enrollButton.setBackgroundResource(R.drawable.clock_gray_shape);

                            } else if ("2".equals(clock.getStatus())) {
                                listView.setVisibility(View.VISIBLE);
                                clockAction.setVisibility(View.VISIBLE);
                                linearLayout1.setVisibility(View.GONE);

                                if (members.size() == 0) {
                                    relativeLayout.setVisibility(View.GONE);
                                    enrollFirst.setVisibility(View.GONE);
                                } else {
                                    relativeLayout.setVisibility(View.VISIBLE);
                                    enrollFirst.setVisibility(View.GONE);
                                }

                                activityTime.setText(getResources().getString(R.string.clock_activie_time2) + "·已结束");
                                enrollButton.setText(getResources().getString(R.string.clock_active_end));
                                enrollButton.setEnabled(false);
                                enrollButton.setBackgroundResource(R.drawable.clock_gray_shape);
                            }

                            // These fee labels for paid clocks are set after every status branch,
                            // including unknown statuses.
                            activityTime3Tv.setText(getResources().getString(R.string.clock_total_money));
                            enrollType2Tv.setText("每人" + getString(R.string.clock_every_post));
                            // A null or zero amount prints ¥0. A freq other than day or week
                            // leaves activityFee unchanged. For example, amount 5 with freq week
                            // shows ¥5/周.
                            if (clock.getAmount() != null && clock.getAmount() != 0) {
                                //每人每天实际交的
                                if ("day".equals(clock.getFreq())) {
                                    activityFee.setText("¥" + clock.getAmount() + "/天");
                                } else if ("week".equals(clock.getFreq())) {
                                    activityFee.setText("¥" + clock.getAmount() + "/周");
                                }
                            } else {
                                if ("day".equals(clock.getFreq())) {
                                    activityFee.setText("¥0/天");
                                } else if ("week".equals(clock.getFreq())) {
                                    activityFee.setText("¥0/周");
                                }
                            }
                            //每人交的总数
                            if (clock.getTotalAmount() == null || clock.getTotalAmount() == 0) {
                                // With no per-person total, three amount labels show ¥0 while
                                // money still shows totalAmount from data. Otherwise activityTime3
                                // shows data's totalAmount, and both enroll labels show
                                // clock.getTotalAmount().
                                enrollType1.setText("¥0");
                                money.setText(getResources().getString(R.string.clock_end) + myamount);
                                activityTime3.setText("¥0");
                                enrollType2.setText("¥0");
                            } else {
                                enrollType1.setText("¥" + clock.getTotalAmount());
                                enrollType2.setText("¥" + clock.getTotalAmount());
                                money.setText(getResources().getString(R.string.clock_end) + myamount);
                                activityTime3.setText("¥" + myamount);
                            }
                        }

                        // These lines run for every successful parse, whatever isFree or status
                        // is. They end with the cover image and the avatar row, which reads the
                        // members merged above.
                        requirement.setText(clock.getRequirement());
                        timeRequire.setText(clock.getFreqName());
                        peopleNum.setText(userCount + "人参与");
                        peopleNum2.setText(userCount + "");
                        rules.setText(clock.getRule());
                        loadImageFromNetwork(clock.getPhoto(), image);
                        renderMembers();

                    } else {
                        // A non-zero code hides the content and shows the server's message as a
                        // toast. A missing message field throws into the catch below.
                        linearLayout0.setVisibility(View.GONE);
                        Toast.makeText(ClockEnrollActivity.this.context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A parse failure anywhere above hides both the spinner and the content, so
                    // any views set before the failure are not shown.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    linearLayout0.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Looks up every view in clock_enroll_activity and creates the adapter over messages. It must
     * run after setContentView and after context is assigned.
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        image = (ImageView) findViewById(R.id.image);
        //滑动监听
        scrollView = (BottomScrollView) findViewById(R.id.scrollView);

        titleView = (TextView) findViewById(R.id.title);
        describe = (TextView) findViewById(R.id.describe);

        activityTime = (TextView) findViewById(R.id.activity_time);
        activityFee = (TextView) findViewById(R.id.activity_fee);
        activityTime2 = (TextView) findViewById(R.id.activity_time2);
        enrollType1 = (TextView) findViewById(R.id.enroll_type1);

        requirement = (TextView) findViewById(R.id.require);
        timeRequire = (TextView) findViewById(R.id.time_require);
        peopleNum = (TextView) findViewById(R.id.people_num);

        money = (TextView) findViewById(R.id.money);
        enrollButton = (TextView) findViewById(R.id.enroll_btn);

        peopleNum2 = (TextView) findViewById(R.id.people_num2);
        activityTime3 = (TextView) findViewById(R.id.activity_time3);
        activityTime3Tv = (TextView) findViewById(R.id.activity_time3_tv);
        enrollType2 = (TextView) findViewById(R.id.enroll_type2);
        enrollType2Tv = (TextView) findViewById(R.id.enroll_type2_tv);
        rules = (TextView) findViewById(R.id.rules);

        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        enrollFirst = (TextView) findViewById(R.id.enroll_first);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //整体
        linearLayout0 = (LinearLayout) findViewById(R.id.linearLayout0);

        linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        clockAction = (TextView) findViewById(R.id.clock_action);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
        // The footer is inflated without a parent and attached with addFooterView, so it sits
        // below the last post. hideFooter and the scroll listener only toggle its two children.
        footer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
        footerMore = footer.findViewById(R.id.tvFooterMore);
        footerProgress = footer.findViewById(R.id.list_footer_progress);
        listView.addFooterView(footer);
    }

    /**
     * Downloads the cover image with Volley into an RGB_565 bitmap and scales it to the display
     * width, keeping its proportions. A request error or a scaling failure shows ic_launcher
     * instead.
     */
    public void loadImageFromNetwork(String url, final ImageView imageView) {
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Bitmap img = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_launcher);
                imageView.setImageBitmap(img);
            }
        };

        Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                try {
                    WindowManager wm = (WindowManager) getApplicationContext()
                            .getSystemService(Context.WINDOW_SERVICE);
                    int width = wm.getDefaultDisplay().getWidth();
                    int widthorg = bitmap.getWidth();
                    int heightorg = bitmap.getHeight();

                    // One scale factor for both axes keeps the proportions. A 1080-pixel-wide
                    // display and a 720x480 bitmap give a scale of 1.5 and a 1080x720 result.
                    float scale = (float) width / widthorg;
                    //取得想要缩放的matrix参数
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);// 长和宽放大缩小的比例
                    //得到新的图片
                    Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0,
                            widthorg, heightorg, matrix, true);
                    imageView.setImageBitmap(newbm);
                } catch (Exception e) {
                    Bitmap rbm = BitmapFactory.decodeResource(
                            getResources(), R.drawable.ic_launcher);
                    imageView.setImageBitmap(rbm);
                }
            }
        };

        // A maximum width and height of 0 tell Volley not to downscale while decoding, so the
        // full-size bitmap reaches the scaling step above.
        Request<Bitmap> imageRequest = new ImageRequest(url, listener, 0, 0, Bitmap.Config.RGB_565, errorListener);
        // The first timeout is 60 seconds, with one retry. Volley grows the timeout by the timeout
        // times the multiplier, so the retry waits up to 120 seconds.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        CrashApplication.getHttpQueue().add(imageRequest);

    }

    /**
     * Set as the tag of each avatar slot. renderMembers rebuilds all slots on every call, so the
     * tag is never read back here.
     */
    public static class ClockItemHolder {
        public RoundHomeImgView image;
    }

    /**
     * Adapter over the activity's messages list, so every change to messages needs
     * notifyDataSetChanged to show. Item ids are just positions.
     */
    public class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CommentViewHolder holder;
            // A row is inflated, and its views cached in a CommentViewHolder tag, only when no
            // convertView is supplied. Otherwise the cached holder is reused, so every field below
            // must be set on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.clock_pinglun_item, parent, false);
                holder = new CommentViewHolder();
                holder.contentLayout = convertView.findViewById(R.id.ll_content);
                holder.commentLayout = convertView.findViewById(R.id.linearLayout);
                holder.zanLayout = convertView.findViewById(R.id.ll_zan);
                holder.timeView = convertView.findViewById(R.id.time);
                holder.nameView = convertView.findViewById(R.id.name);
                holder.msgLenView = convertView.findViewById(R.id.msg_len);
                holder.zanLenView = convertView.findViewById(R.id.zan_len);
                holder.contentView = convertView.findViewById(R.id.content);
                holder.zanImage = convertView.findViewById(R.id.zan_img);

                holder.replyView1 = convertView.findViewById(R.id.content_in_1);
                holder.replyView2 = convertView.findViewById(R.id.content_in_2);
                holder.replyView3 = convertView.findViewById(R.id.content_in_3);
                holder.avatar = convertView.findViewById(R.id.iv_image);
                holder.grid = convertView.findViewById(R.id.gridview);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            try {
                holder.nameView.setText(messages.get(position).getUserName());
                holder.timeView.setText(messages.get(position).getCreatedAt());
                holder.zanLenView.setText(String.valueOf(messages.get(position).getAgreeCount()));
                holder.msgLenView.setText(String.valueOf(messages.get(position).getCommentCount()));

                // Two or more replies show the first two plus a link with the comment total. One
                // reply shows only the first. None hides all three lines. All three visibilities
                // are set in each case because the row may be recycled.
                if (messages.get(position).getReplyList().size() >= 2) {
                    holder.replyView1.setVisibility(View.VISIBLE);
                    holder.replyView2.setVisibility(View.VISIBLE);
                    holder.replyView3.setVisibility(View.VISIBLE);
                    String content_in_1 = messages.get(position).getReplyList().get(0).getUserName() + "：" + messages.get(position).getReplyList().get(0).getContent();
                    // The colored span covers the name plus the full-width colon. For the name
                    // Ann, the text is Ann：hi, and end = 3 + 1 = 4 colors Ann：.
                    holder.replyView1.setText(highlightText(content_in_1, "#999998", 0, messages.get(position).getReplyList().get(0).getUserName().length() + 1));
                    String content_in_2 = messages.get(position).getReplyList().get(1).getUserName() + "：" + messages.get(position).getReplyList().get(1).getContent();
                    holder.replyView2.setText(highlightText(content_in_2, "#999998", 0, messages.get(position).getReplyList().get(1).getUserName().length() + 1));
                    holder.replyView3.setText("共" + messages.get(position).getCommentCount() + "条评论>");

                } else if (messages.get(position).getReplyList().size() == 1) {
                    holder.replyView1.setVisibility(View.VISIBLE);
                    holder.replyView2.setVisibility(View.GONE);
                    holder.replyView3.setVisibility(View.GONE);
                    String content_in_1 = messages.get(position).getReplyList().get(0).getUserName() + "：" + messages.get(position).getReplyList().get(0).getContent();
                    holder.replyView1.setText(highlightText(content_in_1, "#999998", 0, messages.get(position).getReplyList().get(0).getUserName().length() + 1));
                } else {
                    holder.replyView1.setVisibility(View.GONE);
                    holder.replyView2.setVisibility(View.GONE);
                    holder.replyView3.setVisibility(View.GONE);
                }
                holder.contentView.setText(messages.get(position).getContent());

                ImageLoader.getInstance().displayImage(messages.get(position).getUserPhoto(), holder.avatar,
                        displayOptions);
                if (messages.get(position).getIsZan()) {
                    holder.zanImage.setBackgroundResource(R.drawable.topic_zan_t);
                } else {
                    holder.zanImage.setBackgroundResource(R.drawable.topic_zan_gray);
                }
                // Each bind builds a fresh grid adapter over this post's images, so a recycled row
                // shows only the current post's pictures.
                ImageGridAdapter imageAdapter = new ImageGridAdapter(context, messages.get(position).getImageList());
                holder.grid.setAdapter(imageAdapter);

                // Listeners are set again on every bind so a recycled row acts on its current
                // position. updateZan updates the message passed to it.
                holder.zanLayout.setOnClickListener(new View.OnClickListener() {
                    // The click reads messages at position when it fires, not the post that was
                    // bound. updateZan also receives this row's icon and count views and updates
                    // them directly.
                    public void onClick(View view) {
                        Log.e("TAG", "getView: " + String.valueOf(messages.get(position)));
                        try {
                            updateZan(messages.get(position), holder.zanImage, holder.zanLenView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Opens ClockPLMsgDetails for this post, passing its id as item_id.
                        Intent intent = new Intent(getApplicationContext(),
                                ClockPLMsgDetails.class);
                        intent.putExtra("item_id", messages.get(position).getId());
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Returns the text with one foreground color span from start to end. An invalid color
         * string or an end past the text length is caught, and the text comes back uncolored.
         */
        public final SpannableString highlightText(String text, String startHex, int start, int end) {
            SpannableString spannable = new SpannableString(text);
            try {
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor(startHex)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return spannable;
        }
    }

    /**
     * Caches the views of one post row. getView sets it as the row's tag.
     */
    public static class CommentViewHolder {
        public TextView nameView, contentView, timeView, zanLenView, msgLenView, replyView1, replyView2, replyView3;
        public LinearLayout contentLayout, commentLayout, zanLayout;
        public ImageView zanImage;
        public RoundHomeImgView avatar;
        public MyGridView grid;
    }

    /**
     * Adapter for one post's image grid. Clicking a cell opens the image pager over this post's
     * images, starting at that cell.
     */
    public class ImageGridAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public List<GoalImage> images;
        public Context context;

        public ImageGridAdapter(Context c, List<GoalImage> images) {
            context = c;
            this.images = images;
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new cell and ignores convertView, so the size and the listener
            // are always set on a fresh view.
            convertView = inflater.inflate(R.layout.grid_item, parent, false);
            ImageView view = convertView.findViewById(R.id.pic_iv);
            int width = getScreenWidth(context);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Three columns with four gaps of top_bar_progressbar_width. A 1080-pixel screen with
            // a 12-pixel gap gives (1080 - 48) / 3 = 344-pixel square cells. The LayoutParams
            // object is changed in place before the cell is laid out.
            params.width = (int) (width - 4 * context.getResources().getDimension(R.dimen.top_bar_progressbar_width)) / 3;
            params.height = (int) (width - 4 * context.getResources().getDimension(R.dimen.top_bar_progressbar_width)) / 3;
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (images.size() > 0) {
                imageLoader.displayImage(images.get(position).getThumb(), view, displayOptions, imageCache);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The grid shows thumbnails, but the pager gets each image's path, with
                        // the clicked position selected and the flag set to TRUE.
                        ImagePickerParams params = new ImagePickerParams();
                        params.setPosition(position);
                        params.setFlag(Boolean.TRUE);
                        List<String> paths = new ArrayList<>();
                        for (GoalImage goalImage : images) {
                            paths.add(goalImage.getPath());
                        }
                        params.setPaths(paths);
                        ImageUtil.startImagePager(context, params);
                    }
                });
            }
            return convertView;
        }
    }
}
