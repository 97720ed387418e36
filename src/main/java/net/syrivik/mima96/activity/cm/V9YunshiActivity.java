/*
 * Loads a paged list of messages from the server into a ListView and lets the user like, comment
 * on, copy and share each one. onCreate wires the views, then ajaxLoadList fetches page 1.
 * Scrolling to the footer raises page and fetches the next page, with the loading and noMoreData
 * flags gating those requests. The adapter shares this activity's messages list and writes msgId
 * and clickedPosition when a row's buttons are tapped; submitComment and likeMessage later read
 * those fields. A local broadcast swaps in an updated copy of a message by id, and the static
 * helpers just read or write fields on the given instance.
 */
package net.syrivik.mima96.activity.cm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.enums.ModuleType;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.DialogActivity;
import net.syrivik.mima96.activity.MsgInfoPhotoActivity;
import net.syrivik.mima96.activity.ShareCommonActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.EveryDayTopicMsg;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.MsgImage;
import net.syrivik.mima96.ui.MyGridView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter4.ImageGridAdapter;

// 每日运势
public class V9YunshiActivity extends Activity {
    /**
     * Current user, read from the application in onCreate before initViews passes it to the
     * adapter.
     */
    public Member member;
    public Context context = this;
    //view
    public ListView listView;
    public ProgressDialog submitDialog;
    //数据
    public List<EveryDayTopicMsg> messages = new ArrayList<EveryDayTopicMsg>();
    public YunshiAdapter adapter;
    /**
     * Set in onCreate before initViews, which needs it to inflate the list footer.
     */
    public LayoutInflater inflater = null;

    // init
    public ImageButton backButton;

    public LinearLayout footerView;
    public TextView footerMoreText;
    public ProgressBar footerProgress;

    public LinearLayout editLayout;
    public TextView sendCommentButton;
    public TextView commentEdit;

    /**
     * Id of the message chosen for commenting; 0 means no row's comment button has been tapped,
     * and the send button refuses to submit. A row's comment button sets it, and submitComment
     * sends it as item_id.
     */
    public int msgId;//记录消息id
    /**
     * Index in messages of the row whose like area was tapped last. likeMessage's success handler
     * reads it when the response arrives, not when the request is sent.
     */
    public int clickedPosition = 0;

    /**
     * True while a comment request is in flight. It blocks a second send and is cleared on both
     * success and error.
     */
    public boolean submitting = false;
    /**
     * Set once a later page comes back empty, which stops the scroll listener from requesting more
     * pages.
     */
    public boolean noMoreData = false;
    /**
     * True while a page request is in flight, so one idle scroll at the bottom starts at most one
     * request.
     */
    public boolean loading = false;
    public ProgressBar progressBar;
    public TextView warningText;
    /**
     * One-based page index. It is raised before a request and lowered again if that request fails,
     * so the next scroll retries the same page.
     */
    public int page = 1;//第几页

    /**
     * Replaces each list entry whose id matches the broadcast message with the broadcast copy,
     * keeping its position. If messages holds ids 5, 8, 9 and the extra has id 8, index 1 is
     * swapped and the size stays 3.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered for this one action only, so the check mirrors the filter
            // set up in onCreate.
            if (intent.getAction().equals("refresh_pl2")) {
                EveryDayTopicMsg msg = (EveryDayTopicMsg) intent.getSerializableExtra("goalmsg");
                Log.i("zan=", msg.getAgreeCount() + "");
                for (int i = 0; i < messages.size(); i++) {
                    if (msg.getId() == messages.get(i).getId()) {
                        // Removing and re-adding at the same index keeps the list size unchanged,
                        // so the loop bound and later indexes stay valid.
                        messages.remove(i);
                        messages.add(i, msg);
                    }
                }
                // Rebinds the visible rows so the replaced message's like count and icon show.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 设置监听事件
     */
    public final void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //底部上拉感应事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // The footer counts as a row, so getCount is messages plus one and the last
                // position is the footer. With 20 messages the count is 21, and an idle stop with
                // position 20 visible loads more. The >= 10 check means at least 10 messages plus
                // the footer must be on the list before paging starts.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && absListView.getLastVisiblePosition() >= 10
                        && absListView.getLastVisiblePosition() == absListView.getCount() - 1
                        && !isLoading(V9YunshiActivity.this)
                        && !isNoMoreData(V9YunshiActivity.this)
                        ) {
                    // 如果滚动到最后一行,加载更多数据
                    page++;
                    setLoading(V9YunshiActivity.this, true);
                    footerMoreText.setText(getString(R.string.jmui_loading));
                    footerProgress.setVisibility(View.VISIBLE);
                    ajaxLoadList();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        sendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests cannot comment; they get a warning and are sent to the login screen
                // instead.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), V9LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    String content = commentEdit.getText().toString();
                    Log.e("TAG", "onClick: " + content);
                    // Text made only of whitespace counts as empty.
                    if (!content.trim().equals("")) {
                        if (msgId == 0) {
                            ToastUtil.showCenterToast(getApplicationContext(), "请先选择要评论的消息！");
                        } else if (!isSubmitting(V9YunshiActivity.this)) {
                            hideKeyboard(V9YunshiActivity.this);
                            setSubmitting(V9YunshiActivity.this, true);
                            submitComment(V9YunshiActivity.this);
                        }
                    } else {
                        ToastUtil.showCenterToast(getApplicationContext(), "请输入内容！");
                    }
                }
            }
        });

    }

    /**
     * Last keyboard state seen by the layout listener, so the edit box layout changes only when
     * that state flips.
     */
    public boolean keyboardShown = false;

    /**
     * Builds the adapter over the shared messages list, adds the loading footer with its text
     * hidden, and installs a layout listener that resizes the comment box when the soft keyboard
     * opens or closes.
     */
    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new YunshiAdapter(context, messages, member);
        listView.setAdapter(adapter);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);//显示加载大圈圈
        warningText = (TextView) findViewById(R.id.warning);//显示加载项没取到text
        // Inflated without a parent because addFooterView below attaches it to the list.
        footerView = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        listView.addFooterView(footerView);
        footerMoreText.setVisibility(View.GONE);
        editLayout = (LinearLayout) findViewById(R.id.et_edit);
        sendCommentButton = (TextView) findViewById(R.id.send_comment);
        commentEdit = (EditText) findViewById(R.id.tetv_edit);

        // Runs on every layout pass of the window. It estimates the keyboard height as the root
        // view height minus the bottom of the visible frame.
        editLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                editLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = editLayout.getRootView().getHeight();
                // For example, a root height of 2000 px and a visible bottom of 1200 px gives 800
                // px, above the threshold, so the keyboard counts as shown.
                int keypadHeight = screenHeight - r.bottom;

                // 当软键盘高度超过一定值时，认为软键盘显示
                if (keypadHeight > 200) { // 这里设置阈值根据实际情况调整
                    // 软键盘显示
                    if (!isKeyboardShown(V9YunshiActivity.this)) {
                        setKeyboardShown(V9YunshiActivity.this, true);
                        // 执行软键盘显示后的操作
                        getSendCommentButton(V9YunshiActivity.this).setVisibility(View.VISIBLE);
                        // While the keyboard is up, the send button is shown and the edit box
                        // takes weight 9 with no right margin, leaving room for the button beside
                        // it.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT, 9);
                        layoutParams.setMargins(40, 20, 0, 20);
                        getCommentEdit(V9YunshiActivity.this).setLayoutParams(layoutParams); // 根据实际情况调整margin
                        Log.e("TAG", "onGlobalLayout: " + "软键盘显示");
                    }
                } else {
                    // 软键盘隐藏
                    if (isKeyboardShown(V9YunshiActivity.this)) {
                        setKeyboardShown(V9YunshiActivity.this, false);
                        // 执行软键盘隐藏后的操作
                        getSendCommentButton(V9YunshiActivity.this).setVisibility(View.GONE);
                        // When the keyboard hides, the send button is removed and the edit box
                        // returns to weight 1 with equal side margins.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        layoutParams.setMargins(40, 20, 40, 20);
                        getCommentEdit(V9YunshiActivity.this).setLayoutParams(layoutParams); // 根据实际情况调整margin
                        Log.e("TAG", "onGlobalLayout: " + "软键盘隐藏");
                    }
                }
            }
        });
    }

    /**
     * Static accessors like this one are how the listeners and the adapter reach the activity's
     * fields through an explicit instance.
     */
    public static LinearLayout getEditLayout(V9YunshiActivity v9YunshiActivity) {
        return v9YunshiActivity.editLayout;
    }

    public static boolean isKeyboardShown(V9YunshiActivity v9YunshiActivity) {
        return v9YunshiActivity.keyboardShown;
    }

    public static void setKeyboardShown(V9YunshiActivity v9YunshiActivity, boolean flag) {
        v9YunshiActivity.keyboardShown = flag;
    }

    public static TextView getSendCommentButton(V9YunshiActivity v9YunshiActivity) {
        return v9YunshiActivity.sendCommentButton;
    }

    public static TextView getCommentEdit(V9YunshiActivity v9YunshiActivity) {
        return v9YunshiActivity.commentEdit;
    }

    public static void hideKeyboard(V9YunshiActivity v9YunshiActivity) {
        v9YunshiActivity.hideSoftInput();
    }

    public static boolean isSubmitting(V9YunshiActivity v9YunshiActivity) {
        return v9YunshiActivity.submitting;
    }

    public static void setSubmitting(V9YunshiActivity v9YunshiActivity, boolean flag) {
        v9YunshiActivity.submitting = flag;
    }

    public static void submitComment(V9YunshiActivity v9YunshiActivity) {
        v9YunshiActivity.submitComment();
    }

    //提交评论
    public final void submitComment() {
        // 发送评论
        // 统计互动次数
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("TOPIC_COMMENT", segmentation, 1);
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/msg/addComment");
        Map<String, String> params = new HashMap<>();
        // The uid sent here comes from getMemberId; the list URL uses getUid instead.
        params.put("uid", String.valueOf(CrashApplication.getInstance().getMemberId()));
        params.put("product", "9");
        params.put("item_id", String.valueOf(msgId));//消息id
        params.put("content", commentEdit.getText().toString());//评论内容
        params.put("source", "Android");
        Log.e("TAG", "submitComment: " + params);
        new AuthRequest(context, Request.Method.POST, url, "msg_addComment", params, "", false) {

            @Override
            public void onSuccess(String response) {
                Log.i("result", response);
                try {
                    // Cleared before parsing, so sending is enabled again even when the response
                    // cannot be parsed.
                    setSubmitting(V9YunshiActivity.this, false);
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Any other code ends the request with no message to the user.
                    if (code == 0) {
                        commentEdit.setText("");
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
                        adapter.notifyDataSetChanged();
                        // Recomputes the ListView height from its rows, since a new comment can
                        // change row sizes.
                        updateListViewHeight(V9YunshiActivity.this,getListView(V9YunshiActivity.this));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.input_submit_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                setSubmitting(V9YunshiActivity.this, false);
                Toast.makeText(getApplicationContext(), getString(R.string.input_submit_failed), Toast.LENGTH_SHORT).show();
            }
        };
    }

    public static ListView getListView(V9YunshiActivity v9YunshiActivity) {
        return v9YunshiActivity.listView;
    }

    public static void updateListViewHeight(V9YunshiActivity v9YunshiActivity, ListView listView) {
        v9YunshiActivity.adjustListViewHeight(listView);
    }

    public static List<EveryDayTopicMsg> getMessages(V9YunshiActivity v9YunshiActivity) {
        return v9YunshiActivity.messages;
    }

    public static boolean isLoading(V9YunshiActivity activity) {
        return activity.loading;
    }

    public static boolean isNoMoreData(V9YunshiActivity activity) {
        return activity.noMoreData;
    }

    public static TextView getFooterMoreText(V9YunshiActivity v9YunshiActivity) {
        return v9YunshiActivity.footerMoreText;
    }

    public static ProgressBar getFooterProgress(V9YunshiActivity v9YunshiActivity) {
        return v9YunshiActivity.footerProgress;
    }

    public static TextView getWarningText(V9YunshiActivity activity) {
        return activity.warningText;
    }

    //请求网络
    public void ajaxLoadList() {
        String url = "https://api.service.example/apiv3/app/yunshi/v11/list/" + CrashApplication.getInstance().getUid() + "/" + page;//uid 是用户id，page=当前页数
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        // The callbacks below run when the request finishes; this method returns right away.
        new AuthRequest(context, Request.Method.GET, url, "yunshi_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                hideFooter(V9YunshiActivity.this);
                setLoading(V9YunshiActivity.this, false);
                // Page 1 is never lowered, so a failed first load stays at page 1.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.i("response=", response);
                // The full-screen spinner is hidden on any reply, even one that fails to parse.
                getProgressBar(V9YunshiActivity.this).setVisibility(View.GONE);
                if (page == 1) {
                    // Cleared before parsing, so a page 1 reload replaces the old entries rather
                    // than adding duplicates.
                    getMessages(V9YunshiActivity.this).clear();
                }
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                    // Each entry is mapped with Jackson, which skips fields the model class lacks,
                    // and appended in server order.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            EveryDayTopicMsg everyDayTopicMsg = objectMapper.readValue(jsonArray.getJSONObject(i).toString(), EveryDayTopicMsg.class);
                            getMessages(V9YunshiActivity.this).add(everyDayTopicMsg);
                        }

                        getWarningText(V9YunshiActivity.this).setVisibility(View.GONE);
                        getFooterMoreText(V9YunshiActivity.this).setVisibility(View.GONE);
                        getFooterProgress(V9YunshiActivity.this).setVisibility(View.GONE);
                    } else {
                        // Only reached with an empty array, so just the page number decides
                        // between the two messages.
                        if (page == 1 && jsonArray.length() == 0) {//第一页都没有数据的加载时候不展示 footer
                            hideFooter(V9YunshiActivity.this);
                            getWarningText(V9YunshiActivity.this).setText(getString(R.string.no_data));
                            getWarningText(V9YunshiActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            //没有更多数据，展示footer
                            getWarningText(V9YunshiActivity.this).setVisibility(View.GONE);
                            // A later page with no items stops further paging, and the footer
                            // switches to the no-more-data text.
                            noMoreData = true;
                            getFooterMoreText(V9YunshiActivity.this).setVisibility(View.VISIBLE);
                            getFooterProgress(V9YunshiActivity.this).setVisibility(View.GONE);
                            getFooterMoreText(V9YunshiActivity.this).setText(getString(R.string.message_board_no_more_data));
                        }
                    }
                    // Cleared in both branches, so a later idle scroll can load again unless
                    // noMoreData was set.
                    setLoading(V9YunshiActivity.this, false);//初始化完成 footer 还可以上拉刷新
                    adapter.notifyDataSetChanged();//刷新adapter
                } catch (Exception e) {
                    // Thrown for a reply missing data or list, or an entry Jackson cannot map.
                    // Entries added before the failure stay in messages.
                    e.printStackTrace();
                    hideFooter(V9YunshiActivity.this);
                    setLoading(V9YunshiActivity.this, false);
                    if (page > 1) {
                        page--;
                    }
                }
            }
        };
    }

    public static void hideFooter(V9YunshiActivity v9YunshiActivity) {
        v9YunshiActivity.hideLoadingFooter();
    }

    //隐藏加载 footer
    public final void hideLoadingFooter() {
        footerProgress.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.GONE);
    }

    public final void hideSoftInput() {
        // Hides the keyboard only when the input method is active and the focused view has a
        // window token; otherwise it does nothing.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void setLoading(V9YunshiActivity v9YunshiActivity, boolean flag) {
        v9YunshiActivity.loading = flag;
    }

    public static ProgressBar getProgressBar(V9YunshiActivity v9YunshiActivity) {
        return v9YunshiActivity.progressBar;
    }

    public static void setNoMoreData(V9YunshiActivity v9YunshiActivity, boolean flag) {
        v9YunshiActivity.noMoreData = flag;
    }

    public static void setClickedPosition(V9YunshiActivity v9YunshiActivity, int position) {
        v9YunshiActivity.clickedPosition = position;
    }

    public static int getClickedPosition(V9YunshiActivity activity) {
        return activity.clickedPosition;
    }

    //点赞
    public static void likeMessage(V9YunshiActivity v9YunshiActivity, int msgUid, int msgId, ImageView zanIcon, TextView zanCount) {
        v9YunshiActivity.likeMessage(msgUid, msgId, zanIcon, zanCount);
    }

    /**
     * Posts a like for one message and rebuilds that message's like list from the server's reply.
     * The message is the one at clickedPosition, and the row's icon and count are passed in so
     * they can be updated directly. A network error only prints the stack trace, so the row keeps
     * its old state.
     */
    public final void likeMessage(int msgUid, int msgId, ImageView zanIcon, TextView zanCount) {
        String url = "https://api.service.example/apiv3/app/a2i/msg/addLike";
        url = UrlBuilder.appendAppParams(url);
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(CrashApplication.getInstance().getMemberId()));
        params.put("msgid", String.valueOf(msgId));
        params.put("msguid", String.valueOf(msgUid));
        params.put("source", "Android");
        Log.e("TAG", "submitComment: " + params);
        new AuthRequest(context, Request.Method.POST, url, "yunshi_addlike", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    //将数据取出存储起来
                    if (success) {
                        jsonObject.getJSONObject("data").getJSONArray("list");
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        List<EveryDayTopicMsg.ZanListBean> newList = new ArrayList<EveryDayTopicMsg.ZanListBean>();
                        //清空List
                        getMessages(V9YunshiActivity.this).get(getClickedPosition(V9YunshiActivity.this)).getZanList().clear();
                        for (int i = 0; i < jsonObject.getJSONObject("data").getJSONArray("list").length(); i++) {
                            EveryDayTopicMsg.ZanListBean everyDayTopicMsg = objectMapper.readValue(jsonObject.getJSONObject("data").getJSONArray("list").getJSONObject(i).toString(), EveryDayTopicMsg.ZanListBean.class);
                            if (!getMessages(V9YunshiActivity.this).contains(everyDayTopicMsg)) {
                                //将数据添加到List中
                                newList.add(everyDayTopicMsg);
                            }
                        }
                        // 根据点赞列表设置点赞图标
                        for (int i = 0; i < newList.size(); i++) {
                            if (newList.get(i).getCreatedUserId() == CrashApplication.getInstance().getUid()) {
                                zanIcon.setBackgroundResource(R.mipmap.yunshi_icon_zan_on);
                                break;
                            } else {
                                zanIcon.setBackgroundResource(R.mipmap.yunshi_icon_zan);
                            }
                        }
                        //当newList.size()为0时显示展示未点赞图标
                        if (newList.size() == 0) {
                            zanIcon.setBackgroundResource(R.mipmap.yunshi_icon_zan);
                        }
                        zanCount.setText(String.valueOf(newList.size()));
                        //点赞成功修改状态
                        if (!jsonObject.getJSONObject("data").isNull("isZan")) {
                            boolean isZan = jsonObject.getJSONObject("data").getBoolean("isZan");
                            getMessages(V9YunshiActivity.this).get(getClickedPosition(V9YunshiActivity.this)).setIsZan(isZan);
                        }
                        getMessages(V9YunshiActivity.this).get(getClickedPosition(V9YunshiActivity.this)).setZanList(newList);
                        // The rebind sets the icon from isZan and the count from the stored list,
                        // so those values decide what the row finally shows.
                        adapter.notifyDataSetChanged();
                    } else {
                        //获取消息失败提示
                        Toast.makeText(V9YunshiActivity.this.context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        };
    }

    public static YunshiAdapter getAdapter(V9YunshiActivity activity) {
        return activity.adapter;
    }

    /**
     * Sizes the ListView to the full height of its rows. It measures each adapter row at up to the
     * screen width minus 40 dp, sums the heights, and adds one divider between each pair. Three
     * rows of 200 px with 1 px dividers give 602 px. The adapter comes from the parameter, but the
     * height is set on this activity's listView.
     */
    public final void adjustListViewHeight(ListView listView) {
        Adapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        // 计算屏幕宽度，用于设置view的MeasureSpec
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                getResources().getDisplayMetrics().widthPixels - dip2px(this, 40),
                View.MeasureSpec.AT_MOST);
        // A value of 0 is an UNSPECIFIED spec, so each row reports its natural height.
        int heightMeasureSpec = 0;

        int totalHeight = 0;
        // getAdapter returns the wrapping adapter once a footer is added, so the footer row is
        // measured and counted too.
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // 设置view的宽度和高度
            listItem.measure(widthMeasureSpec, heightMeasureSpec);
            totalHeight += listItem.getMeasuredHeight();
        }

        // 设置ListView的实际高度
        ViewGroup.LayoutParams params = this.listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        this.listView.setLayoutParams(params);
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel. For example, 17 dp at density
     * 2.625 is 44.625, plus 0.5 is 45.125, which gives 45.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Binds each message to a row with name, date, text, avatar, like state, comment count and
     * images, and attaches the row's click handlers. As an inner class it writes the activity's
     * msgId and clickedPosition and calls its likeMessage.
     */
    public class YunshiAdapter extends BaseAdapter {
        public List<EveryDayTopicMsg> messages;
        public Context context;
        public LayoutInflater layoutInflater;
        public LayoutInflater extraInflater;
        public IWXAPI wxApi;
        public ImageLoader imageLoader = ImageLoader.getInstance();
        /**
         * Shows a stub while loading, a fallback icon for an empty URI and an error image on
         * failure, caching both in memory and on disk.
         */
        public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.icon)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisc(true).build();
        public ImageLoadingListener imageCache = new FadeInDisplayListener();
        public Integer memberId;

        public EditText editText;
        public ViewFlipper viewFlipper = null;
        public int index = 1;
        public PopupWindow popupWindow;
        /**
         * Message last chosen through a share listener; shareCurrentMsg shares it.
         */
        public EveryDayTopicMsg currentMsg;

        public YunshiAdapter(Context context, List<EveryDayTopicMsg> messages, Member member) {
            // With a null context every field stays unset and getCount returns 0, so the list
            // shows nothing.
            if (context == null) return;
            this.context = context;
            this.messages = messages;
            // If the inflater cannot be obtained the error is only logged, and getView would then
            // have no inflater to use.
            try {
                layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (NullPointerException err) {
                Log.e("System.out", "捕获到异常");
            }
            // Each adapter instance creates its own WeChat API handle and registers the app id
            // with it.
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            memberId = CrashApplication.getInstance().getMemberId();
        }

        /**
         * Gives a view a click handler that does nothing; attaching any click listener also makes
         * the view clickable.
         */
        public final View.OnClickListener makeEmptyClickListener(final EveryDayTopicMsg msg) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };
        }

        /**
         * Remembers the message first, then sends guests to login and shares for everyone else.
         */
        public View.OnClickListener makeShareClickListener(final EveryDayTopicMsg msg) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentMsg(YunshiAdapter.this, msg);
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(getContext(YunshiAdapter.this), getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getContext(YunshiAdapter.this), V9LoginByWxActivity.class);
                        getContext(YunshiAdapter.this).startActivity(intent);
                    } else {
                        shareMessage(msg);
                    }
                }
            };
        }

        public static void setCurrentMsg(YunshiAdapter yunshiAdapter, EveryDayTopicMsg msg) {
            yunshiAdapter.currentMsg = msg;
        }

        public static List<EveryDayTopicMsg> getMessageList(YunshiAdapter yunshiAdapter) {
            return yunshiAdapter.messages;
        }

        /**
         * Opens the URL in DialogActivity when the network is available, and shows a no-network
         * toast otherwise.
         */
        public final View.OnClickListener makeUrlClickListener(String url) {

            final String s = url;
            return new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(getContext(YunshiAdapter.this))) {

                        Intent intent = new Intent(getContext(YunshiAdapter.this),
                                DialogActivity.class);
                        // Starts the activity in a new task, which is required when the context
                        // used is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url", s);
                        getContext(YunshiAdapter.this).startActivity(intent);
                    } else {
                        Toast.makeText(getContext(YunshiAdapter.this),
                                getContext(YunshiAdapter.this).getString(R.string.no_network), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            };
        }

        public static Context getContext(YunshiAdapter yunshiAdapter) {
            return yunshiAdapter.context;
        }

        @Override
        public int getCount() {
            // A null list, as left by a null context, counts as empty.
            if (messages != null) {
                return messages.size();
            }
            return 0;
        }

        @Override
        public EveryDayTopicMsg getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the recycled row's holder when one exists. Every handler is set again on each
         * bind, because a recycled row still carries listeners that point at its old message.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            EveryDayTopicMsg currentMsg = getItem(position);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.v9_yunshi_item, parent, false);
                holder = new ViewHolder();
                holder.photoView = (ImageView) convertView.findViewById(R.id.msg_photo);
                holder.userName = (TextView) convertView.findViewById(R.id.msg_name);
                holder.date = (TextView) convertView.findViewById(R.id.msg_date);
                holder.content = (TextView) convertView.findViewById(R.id.msg_content);
                holder.zanCount = (TextView) convertView.findViewById(R.id.zan_len);
                holder.zanIcon = (ImageView) convertView.findViewById(R.id.zan_img);
                holder.shareButton = (Button) convertView.findViewById(R.id.msg_share);
                holder.copyButton = (Button) convertView.findViewById(R.id.msg_copy);
                holder.commentButton = (Button) convertView.findViewById(R.id.msg_comment);
                holder.zanLayout = (LinearLayout) convertView.findViewById(R.id.ll_zan);
                holder.imageGrid = (MyGridView) convertView.findViewById(R.id.noScrollgridview);
                holder.contentPhotoLayout = (LinearLayout) convertView.findViewById(R.id.content_photo_layout);
                holder.contentPhoto = (ImageView) convertView.findViewById(R.id.content_photo);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (currentMsg != null) {
                holder.userName.setText(currentMsg.getUserName());
                // Keeps only the text before the first space of the creation time; a value with no
                // space is shown whole.
                holder.date.setText(currentMsg.getCreatedAt().split(" ")[0]);
                holder.content.setText(currentMsg.getContent());
                holder.content.setOnClickListener(makeEmptyClickListener(currentMsg));

                // 加载用户头像
                imageLoader.displayImage(currentMsg.getUserPhoto(), holder.photoView, displayOptions, imageCache);
                // 设置点赞数
                holder.zanCount.setText(String.valueOf(messages.get(position).getZanList().size()));
                // 判断当前条目为我点赞的设置点赞icon图标
                if (messages.get(position).isIsZan()) {
                    holder.zanIcon.setBackgroundResource(R.mipmap.yunshi_icon_zan_on);
                } else {
                    holder.zanIcon.setBackgroundResource(R.mipmap.yunshi_icon_zan);
                }
                ViewHolder finalHolder = holder;
                holder.zanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The position is stored before the request so the reply updates the
                            // message this row showed when it was tapped.
                            setClickedPosition(V9YunshiActivity.this, position);
                            likeMessage(V9YunshiActivity.this, messages.get(position).getCreatedUserId(), messages.get(position).getId(), finalHolder.zanIcon, finalHolder.zanCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.shareButton.setOnClickListener(makeShareClickListener(currentMsg));
                // Concatenated into a String, because setText with a bare int would treat it as a
                // resource id.
                holder.commentButton.setText("" + currentMsg.getCommentCount());
                holder.commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Marks this message as the comment target for the activity's send button.
                        msgId = currentMsg.getId();
                    }
                });
                holder.copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the legacy text clipboard API, which stores plain text only.
                        android.text.ClipboardManager clip = (android.text.ClipboardManager) getContext(YunshiAdapter.this).getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(currentMsg.getContent());
                        Toast.makeText(getContext(YunshiAdapter.this), "文案已复制到粘贴板", Toast.LENGTH_SHORT).show();
                    }
                });


            }

            bindImages(holder, currentMsg);

            return convertView;
        }

        /**
         * Hides both image areas first, because a recycled row may still show the previous
         * message's images. A message with one image gets the single photo view, and tapping it
         * shares the message. A message with more images gets the grid, and tapping an item opens
         * the photo viewer. A null or empty list leaves both areas hidden.
         */
        public final void bindImages(ViewHolder holder, EveryDayTopicMsg msg) {
            holder.imageGrid.setVisibility(View.GONE);
            holder.contentPhotoLayout.setVisibility(View.GONE);
            List<MsgImage> imageList = msg.getImageList();
            //记录链接路径的List
            ArrayList<String> imageUrl = new ArrayList<String>();
            if (imageList != null && imageList.size() == 1) {
                holder.contentPhotoLayout.setVisibility(View.VISIBLE);
                imageLoader.displayImage(imageList.get(0).getPath(), holder.contentPhoto, displayOptions, imageCache);
                holder.contentPhoto.setOnClickListener(makeShareClickListener(msg));
            } else if (imageList != null && imageList.size() > 1) {
                // Only non-null paths go into the URL list given to the photo viewer.
                for (MsgImage msgImage : imageList) {
                    if (msgImage.getPath() != null) {
                        imageUrl.add(msgImage.getPath());
                    }
                }
                holder.imageGrid.setVisibility(View.VISIBLE);
                // 背景变透明
                holder.imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
                //自定义适配器
                ImageGridAdapter imageGridAdapter = new ImageGridAdapter(context, imageList);
                holder.imageGrid.setAdapter(imageGridAdapter);
                //图片监听事件
                holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (!NetworkUtils.isNetworkAvailable(getContext(YunshiAdapter.this))) {
                            Toast.makeText(getContext(YunshiAdapter.this), getContext(YunshiAdapter.this).getString(R.string.mimaku_load_fail),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(getContext(YunshiAdapter.this), MsgInfoPhotoActivity.class);
                            intent.putStringArrayListExtra("imageList", imageUrl);
                            // The grid position tapped tells the viewer which image to open first.
                            intent.putExtra("ID", position);
                            getContext(YunshiAdapter.this).startActivity(intent);
                        }
                    }

                });
            }
        }

        /**
         * Shares the message last stored in currentMsg, or sends guests to the login screen.
         */
        public void shareCurrentMsg() {
            if (CrashApplication.isGuester()) {
                Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, V9LoginByWxActivity.class);
                context.startActivity(intent);
            } else {
                shareMessage(currentMsg);
            }
        }

        /**
         * Sends the message text, the first image path (or an empty string when there are none)
         * and the message id as a string to the share screen, tagged with this module's type code.
         */
        public void shareMessage(EveryDayTopicMsg msg) {
            String shareContent = msg.getContent();
            Intent intent = new Intent(context, ShareCommonActivity.class);
            intent.putExtra("share_url", "");
            intent.putExtra("share_title", "星语—APP,27秒揭开您生命的秘密");
            intent.putExtra("share_body", shareContent);
            List<MsgImage> imageList = msg.getImageList();
            intent.putExtra("share_img", imageList != null && !imageList.isEmpty() ? imageList.get(0).getPath() : "");
            intent.putExtra("record_id", "" + msg.getId());
            intent.putExtra("record_id2", -1);
            intent.putExtra("show_content", msg.getContent());
            intent.putExtra("type", ModuleType.MRYS.getCode());
            context.startActivity(intent);
        }

    }

    /**
     * Caches a row's subviews in the row's tag so getView skips findViewById on recycled rows.
     */
    public class ViewHolder {
        public ImageView photoView;
        public ImageView zanIcon;
        public TextView zanCount;
        public TextView userName;
        public TextView date;
        public TextView content;
        public ImageView contentPhoto;
        public Button extraButton;
        public Button shareButton;
        public Button copyButton;
        public Button commentButton;
        public MyGridView imageGrid;
        public LinearLayout contentPhotoLayout;
        public LinearLayout zanLayout;
    }

    /**
     * Request code that onRequestPermissionsResult handles itself; any other code goes to the
     * superclass.
     */
    public int permissionRequestCode2 = 2;

    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, true);
    }

    /**
     * Order matters here: the inflater must exist before initViews, the views before setListeners,
     * and both before the first load. The receiver is registered here and unregistered in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_yunshi);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        member = CrashApplication.getInstance().getCurrentUser();
        initViews();
        setListeners();
        //开始加载数据
        ajaxLoadList();
        //刷新点赞列表的广播注册
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_pl2");
        // Registered as not exported, so broadcasts from other apps cannot reach it.
        registerReceiver(refreshReceiver, filter, RECEIVER_NOT_EXPORTED);
        initSystemBar();
        // On API 32 and below, permissionGranted is set only if write storage is already granted,
        // and the method returns early otherwise without asking. On newer versions it is set with
        // no check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {//android12及以下检查读写存储权限
            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // 没有权限
                return;
            }
        }
        // 有权限
        permissionGranted = true;
    }

    /**
     * True once storage access is known to be granted.
     */
    public boolean permissionGranted;

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode2) {
            // Only the first result is checked; an empty result array counts as a denial and shows
            // the dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            } else {
                showPermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows a dialog that cannot be dismissed by tapping outside it. OK opens the system
     * application settings list, and Cancel only closes the dialog.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permisson_request));
        builder.setMessage(getString(R.string.permisson_intro));
        //点击对话框以外的区域是否让对话框消失
        builder.setCancelable(false);
        //设置正面按钮
        builder.setPositiveButton(getString(R.string.ok), new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                startActivity(intent);
            }
        });
        //设置反面按钮
        builder.setNegativeButton(getString(R.string.cancel), new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        //显示对话框
        builder.create().show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets the analytics SDK track this activity's visible session.
        Countly.sharedInstance().onStart(V9YunshiActivity.this);
    }

    /**
     * Creates one progress dialog and reuses it. It does nothing while the activity is finishing,
     * since a dialog cannot be shown on a window being torn down.
     */
    public void showDialg() {
        if (!isFinishing()) {
            if (submitDialog == null) {
                submitDialog = new ProgressDialog(this);
            }
            submitDialog.setCanceledOnTouchOutside(false);
            submitDialog.setMessage(getString(R.string.input_submiting));
            submitDialog.show();
        }
    }

    /**
     * The OK button opens this app's own details page in system settings, found through a package
     * URI built from the app's package name.
     */
    public void showWaringDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(getString(R.string.warm_prompt))
                .setMessage(getString(R.string.permission_storage_tip))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
        builder.show();
    }
}
