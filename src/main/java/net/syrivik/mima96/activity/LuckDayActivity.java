/*
 * Shows a paged list of messages from the yunshi list endpoint and lets the user like, comment on,
 * copy and share each one. onCreate sets up the views and listeners, loads page 1 and registers a
 * receiver for "refresh_pl2" that swaps an updated message into the list by id. Scrolling to the
 * bottom raises currentPage and calls ajaxLoadList again, with the loading and noMoreData flags
 * deciding whether a request may start. The activity and its inner LuckDayAdapter share one msgs
 * list and the fields itemId, clickedPosition and context, so a tap in a row sets state that a
 * later request reads. Sharing may pause for a storage permission request, and
 * onRequestPermissionsResult then resumes it through adapter.shareCurrentMsg.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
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
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.enums.ModuleType;

import app.adapter4.ImageGridAdapter;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.EveryDayTopicMsg;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.MsgImage;
import net.syrivik.mima96.ui.MyGridView;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

public class LuckDayActivity extends Activity{
    private ImageButton backButton;
    private EditText commentEdit;
    private LuckDayAdapter adapter;
    private ListView msgsListView;
    private TextView footerMoreText;
    private ProgressBar footerProgressBar;
    private LinearLayout editLayout;
    /**
     * Starts at 1, and a page-1 response clears msgs before appending. Each error or parse failure
     * on a later page steps it back by one, so the next scroll asks for the same page again.
     */
    private int currentPage = 1;
    /**
     * Set to true before each ajaxLoadList started from scrolling or from the retry warning, and
     * cleared on every error, success and parse-failure path of that request, so two page loads
     * never run at once from those triggers.
     */
    private boolean loading;
    /**
     * Set to true only when a page after the first comes back empty. Nothing in this class resets
     * it, so once set, scrolling never requests another page while the activity lives.
     */
    private boolean noMoreData;
    /**
     * Assigned in onCreate before initViews, because the LuckDayAdapter constructor returns
     * without setting anything when it receives a null context.
     */
    public Context context;
    private LayoutInflater inflater;
    private LinearLayout footerView;
    private TextView send_comment;
    private ProgressBar progressBar;
    private TextView warning;
    /**
     * This same list instance is handed to LuckDayAdapter, so adding, removing or replacing
     * entries here is exactly what the rows show after notifyDataSetChanged.
     */
    private List<EveryDayTopicMsg> msgs = new ArrayList<EveryDayTopicMsg>();
    private int offset = 0;
    private Member currentUser;

    /**
     * Replaces the list entry that has the same id as the "goalmsg" extra, then redraws the rows.
     * It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver refreshReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive (Context context,Intent intent) {
            if ("refresh_pl2".equals(intent.getAction())) {
                //得到广播传来的更新后的数据
                EveryDayTopicMsg msg = (EveryDayTopicMsg) intent.getSerializableExtra("goalmsg");
                // With no message in the extra, the list and the rows are left as they are.
                if (msg == null) {
                    return;
                }
                Log.i("zan=",msg.getAgreeCount()+"");
                //更新UI
                for (int i = 0; i < msgs.size(); i++) {
                    // Remove followed by add at the same index keeps order and size: ids [5, 8, 9]
                    // and a broadcast for id 8 still give three entries, with the new object at
                    // index 1. The loop does not stop at the first match, so every entry with that
                    // id is replaced.
                    if (msg.getId() == msgs.get(i).getId()) {
                        msgs.remove(i);
                        msgs.add(i, msg);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    };
    /*添加 评论*/
    private boolean isKeyboardShow = false;
    /**
     * Stays true while an addComment request is pending, so repeated taps on send start no second
     * request. Both the success and the error callback set it back to false.
     */
    private boolean isSubmit = false;
    /**
     * Id of the message whose content or comment button was tapped last, set in
     * createDetailClickListener. While it is still 0 the send button refuses to submit and shows a
     * toast instead.
     */
    private int itemId;
    /**
     * Holds the row of the most recent like tap. submitLike takes the message at this index when
     * the request starts, and its response writes the new like list and isZan into that message.
     */
    private int clickedPosition = 0;//给点赞中传值
    /**
     * Needs initViews to have run first, since each listener is attached to a view field that
     * initViews fills.
     */
    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        msgsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state does anything, so a page load is checked once when scrolling
                // stops and not on every scroll frame.
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() >= 10) {
                            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                                if (!loading && !noMoreData) {
                                    // The page number moves forward before the request, and the
                                    // error and parse-failure paths in ajaxLoadList move it back.
                                    currentPage++;
                                    loading = true;
                                    footerMoreText.setText(getString(R.string.jmui_loading));
                                    footerProgressBar.setVisibility(View.VISIBLE);
                                    ajaxLoadList();
                                }
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        /*添加 评论*/
        send_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When CrashApplication.isGuester() is true the comment is not sent; a toast is
                // shown and the WeChat login screen opens instead.
                if (CrashApplication.isGuester()){
                    Toast.makeText(LuckDayActivity.this.getApplicationContext(), getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(LuckDayActivity.this.getApplicationContext(), LoginByWxActivity.class);
                    startActivity(intent);
                }else {
                    String comment = commentEdit.getText().toString();
                    Log.e("TAG", "onClick: " + comment);
                    // Text made of spaces only counts as empty and is rejected with a toast.
                    if (!comment.trim().equals("")) {//非空验证
                        if (itemId == 0) {
                            ToastUtil.showCenterToast(getApplicationContext(), "请先选择要评论的消息！");
                        } else if (!isSubmit) {
                            // The keyboard is hidden before isSubmit is set, and the layout
                            // listener in initViews then hides the send button again.
                            hideSoftKeyboard();
                            isSubmit = true;
                            //提交评论
                            sendComment();
                        }
                    } else {
                        ToastUtil.showCenterToast(getApplicationContext(), "请输入内容！");
                    }

                }
            }
        });

    }
    /**
     * Gives msgsListView a fixed height equal to the sum of its rows. Each row comes fresh from
     * the adapter and is measured at most the screen width minus 40 dp. For three rows of 100 px
     * with a 2 px divider the height becomes 300 + 2 × 2 = 304 px.
     */
    private void fitListViewHeight(ListView listview) {
        Adapter listAdapter = listview.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int device_width = getResources().getDisplayMetrics().widthPixels-dip2px(this,40);
        int deviceWidth = View.MeasureSpec.makeMeasureSpec(device_width, View.MeasureSpec.AT_MOST);
        for (int i=0; i<listAdapter.getCount();i++){
            View item = listAdapter.getView(i, null, listview);
            // An UNSPECIFIED height spec lets each row report its full natural height.
            item.measure(deviceWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }
        // There is one divider fewer than there are rows, so only count − 1 divider heights are
        // added.
        totalHeight = totalHeight + (listview.getDividerHeight() * (listAdapter.getCount() - 1));
        ViewGroup.LayoutParams params = msgsListView.getLayoutParams();
        params.height = totalHeight;
        msgsListView.setLayoutParams(params);
    }

    /*#添加隐藏底部加载中的提示*/
    private void hideFooterViews() {
        footerProgressBar.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.GONE);
    }

    /**
     * Does nothing unless the input method is active and some view has focus with a window token,
     * so calling it with the keyboard already closed is harmless.
     */
    private void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Reads context, inflater and currentUser, so onCreate must assign them before calling this.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_imgBtn);
        msgsListView = (ListView) findViewById(R.id.listView);
        adapter = new LuckDayAdapter(context,msgs, currentUser);
        msgsListView.setAdapter(adapter);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        warning = (TextView) findViewById(R.id.warning);
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        // The footer holds the "loading" and "no more data" text and the bottom spinner that
        // ajaxLoadList and the scroll listener switch on and off.
        msgsListView.addFooterView(footerView);
        //初始化界面
        editLayout = (LinearLayout) findViewById(R.id.et_edit);
        send_comment = (TextView)findViewById(R.id.send_comment);
        commentEdit = (EditText) findViewById(R.id.tetv_edit);
        // Runs after every layout pass of the window and decides whether the soft keyboard is open
        // by how much of the root view the visible frame leaves uncovered.
        editLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r将获取矩形窗体的尺寸
                editLayout.getWindowVisibleDisplayFrame(r);
                //获取根布局视图
                View rootview = editLayout.getRootView();
                //获取根布局的长度
                int heightDiff = rootview.getHeight() - r.bottom;
                //判断软键盘是否弹出，200像素是判断的阀值
                if (heightDiff > 200) {
                    // The flag makes the layout change happen only when the state switches. The
                    // listener fires on every layout, and setLayoutParams itself causes another
                    // layout pass.
                    if (!isKeyboardShow) {
                        isKeyboardShow = true;
                        send_comment.setVisibility(View.VISIBLE);
                        // Weight 9 with no right margin leaves room for
                        // the now visible send button. The hidden branch goes back to weight 1
                        // with a 40 px margin on both sides.
                        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,9);
                        editTextParams.setMargins(40, 20, 0, 20);
                        commentEdit.setLayoutParams(editTextParams);
                        Log.e("TAG", "onGlobalLayout: 软键盘显示");
                    }
                } else {
                    //如果键盘被隐藏
                    if (isKeyboardShow) {
                        isKeyboardShow = false;
                        send_comment.setVisibility(View.GONE);
                        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,1);
                        editTextParams.setMargins(40, 20, 40, 20);
                        commentEdit.setLayoutParams(editTextParams);
                        Log.e("TAG", "onGlobalLayout: 软键盘隐藏");
                    }
                }
            }
        });
    }
    /**
     * Records a TOPIC_COMMENT event in Countly, then builds a POST to addComment carrying the
     * member id, item_id taken from itemId and the text of the input box. On code 0 it clears the
     * input, shows a toast and redraws the list. The caller has already set isSubmit, and both
     * callbacks clear it.
     */
    private void sendComment() {
        HashMap<String,Object> resultMap = new HashMap<>();
        resultMap.put("appVersion", "Android" + CrashApplication.version);
        resultMap.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("TOPIC_COMMENT", resultMap, 1);
        String cmt_url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/msg/addComment");
        Map<String,String> params = new HashMap<>();
        params.put("uid", String.valueOf(CrashApplication.getInstance().getMemberId()));
        params.put("product", "9");
        // itemId holds whichever message last had its content or comment button tapped, so the
        // comment goes to that message and not to the row nearest the input box.
        params.put("item_id", itemId+"");
        params.put("content", commentEdit.getText().toString());
        params.put("source", "Android");
        Log.e("TAG", "submitComment: " + params);
        AuthRequest authRequest = new AuthRequest(context,Request.Method.POST, cmt_url,
                "msg_addComment", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                isSubmit = false;
                Toast.makeText(LuckDayActivity.this.getApplicationContext(), getString(R.string.input_submit_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String responseString) {
                Log.i("result", responseString);
                try {
                    // Cleared before parsing, so a response that fails to parse still lets the
                    // user send again.
                    isSubmit = false;
                    JSONObject jsonObject = new JSONObject(responseString);
                    int resultCode = jsonObject.getInt("code");
                    // A code other than 0 shows nothing and keeps the typed text in the input box.
                    if (resultCode == 0) {
                        commentEdit.setText("");
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        Toast.makeText(LuckDayActivity.this.getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
                        adapter.notifyDataSetChanged();
                        fitListViewHeight(msgsListView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LuckDayActivity.this.getApplicationContext(),getString(R.string.input_submit_failed),Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Posts a like for message msgId, owned by MsgCreatedUserId. On success it rebuilds the
     * message's like list from the response, updates the tapped row's icon and count, and redraws
     * the list. On failure or a parse error it only prints the stack trace.
     */
    private void submitLike(int MsgCreatedUserId,int msgId,ImageView zan_img,TextView zan_len) {
        String addlike_url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/msg/addLike");
        // Taken when the request starts, so the response updates the message that was tapped even
        // if clickedPosition changes before the answer arrives.
        final EveryDayTopicMsg clickedMsg = msgs.get(clickedPosition);
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(CrashApplication.getInstance().getMemberId()));//自己的id
        params.put("msgid",String.valueOf(msgId));//动态id
        params.put("msguid",String.valueOf(MsgCreatedUserId));//动态发布者id
        params.put("source", "Android");
        Log.e("TAG", "submitComment: " + params);
        AuthRequest authRequest =
                new AuthRequest(context,Request.Method.POST, addlike_url, "yunshi_addlike", params, "", false) {
                    @Override
                    public void onError(VolleyError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String responseString) {
                        Log.i("result",responseString);
                        try {
                            JSONObject object = new JSONObject(responseString);
                            boolean success = object.getBoolean("success");
                            if (success){
                                JSONArray jsonArray = object.getJSONObject("data").getJSONArray("list");
                                ObjectMapper mapper = new ObjectMapper();
                                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
                                List<EveryDayTopicMsg.ZanListBean> list = new ArrayList<>();
                                // The message's like list is emptied first, and the list built
                                // from the response then takes its place through setZanList.
                                clickedMsg.getZanList().clear();
                                for (int i = 0;i<object.getJSONObject("data").getJSONArray("list").length();i++){
                                    EveryDayTopicMsg.ZanListBean zan = mapper.readValue(object.getJSONObject("data").getJSONArray("list").getJSONObject(i).toString(),EveryDayTopicMsg.ZanListBean.class);
                                    if (!msgs.contains(zan)){
                                        list.add(zan);
                                    }
                                }
                               // The icon turns topic_zan_t as soon as one entry's createdUserId
                               // equals getUid() and stays gray otherwise. For a list of three
                               // where the second entry matches, the first pass sets gray, the
                               // second sets topic_zan_t and the loop stops.
                               for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getCreatedUserId() == CrashApplication.getInstance().getUid()) {
                                        zan_img.setBackgroundResource(R.drawable.topic_zan_t);
                                        break;
                                    } else {
                                        zan_img.setBackgroundResource(R.drawable.topic_zan_gray);
                                    }
                                }
                                // An empty list skips the loop, so the gray icon has to be set
                                // here.
                                if (list.size() == 0) {
                                    zan_img.setBackgroundResource(R.drawable.topic_zan_gray);
                                }
                               zan_len.setText(String.valueOf(list.size()));
                               // isZan on the message changes only when the response carries a
                               // non-null value. Otherwise the earlier value stays.
                               if (!object.getJSONObject("data").isNull("isZan")){
                                        boolean isZan = object.getJSONObject("data").getBoolean("isZan");
                                        clickedMsg.setIsZan(isZan);
                                }
                                clickedMsg.setZanList(list);
                                // getView then redraws each visible row from the model, taking the
                                // icon from isIsZan and the count from the like list size.
                                adapter.notifyDataSetChanged();
                            }else {
                                // When success is false, the server's message text is shown and
                                // the message object is left unchanged.
                                Toast.makeText(LuckDayActivity.this.context,object.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };
    }
    /*今日运势列表*/
    public void ajaxLoadList() {
        // The path ends with the user id and the page, so user 42 on page 3 asks
        // ".../yunshi/list/42/3" with the app parameters appended.
        final String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/yunshi/list/" + CrashApplication.getInstance().getUid() + "/" + currentPage);
        Log.i("url=",url);
        AuthRequest authRequest = new AuthRequest(context, Request.Method.GET, url, "yunshi_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                hideFooterViews();
                loading = false;
                progressBar.setVisibility(View.GONE);
                // Only a failed first page with nothing already shown turns the warning into a
                // tap-to-retry message. Later pages just hide the footer.
                if (currentPage == 1 && msgs.isEmpty()) {
                    warning.setText(getString(R.string.load_fail));
                    warning.setVisibility(View.VISIBLE);
                    warning.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry runs only if no load is in flight and the list is still on
                            // page 1, so repeated taps start one request.
                            if (!loading && currentPage == 1) {
                                loading = true;
                                warning.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);
                                ajaxLoadList();
                            }
                        }
                    });
                }
                // Undoes the increment made by the scroll listener. A scroll that moved to page 3
                // and failed goes back to 2, and the next scroll asks for 3 again.
                if (currentPage > 1) {
                    currentPage--;
                }
            }

            @Override
            public void onSuccess(String responseString) {
                Log.i("response=",responseString);
                progressBar.setVisibility(View.GONE);
                // The first page replaces everything. The list is cleared before parsing, so a
                // page-1 response that fails to parse leaves the list empty.
                if (currentPage == 1) {
                    msgs.clear();
                }
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            EveryDayTopicMsg msg = mapper.readValue(jsonArray.getJSONObject(i).toString(), EveryDayTopicMsg.class);
                            msgs.add(msg);
                        }
                        warning.setVisibility(View.GONE);
                        footerMoreText.setVisibility(View.GONE);
                        footerProgressBar.setVisibility(View.GONE);
                    } else {
                        // An empty first page shows the "no data" warning. An empty later page
                        // sets noMoreData and shows "no more data" in the footer, which stops
                        // further paging.
                        if (currentPage == 1 && jsonArray.length() == 0) {
                            hideFooterViews();
                            warning.setText(getString(R.string.no_data));
                            warning.setVisibility(View.VISIBLE);
                        } else {
                            warning.setVisibility(View.GONE);
                            noMoreData = true;
                            footerMoreText.setVisibility(View.VISIBLE);
                            footerProgressBar.setVisibility(View.GONE);
                            footerMoreText.setText(getString(R.string.message_board_no_more_data));
                        }
                    }
                    loading = false;
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideFooterViews();
                    loading = false;
                    if (currentPage > 1) {
                        currentPage--;
                    }
                }
            }
        };
    }

    /**
     * Scales dp by the screen density and adds 0.5 before truncating, so the result rounds half
     * up. At density 1.5, 15 dp gives 22.5 + 0.5 = 23 px.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The order matters: context and inflater must exist before initViews, the views before
     * setupListeners, and the adapter before ajaxLoadList fills the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.luckday);
        context = LuckDayActivity.this;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentUser = CrashApplication.getInstance().getCurrentUser();
        initViews();
        setupListeners();
        ajaxLoadList();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_pl2");
        // Registered as not exported, so broadcasts sent by other apps do not reach this receiver.
        registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(refreshReceiver);
    }

    /*聚合统计*/
    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for the adapter's request code resumes the pending share. A denial or an
        // empty result does nothing, and the user has to tap share again.
        if (requestCode == adapter.requestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            adapter.shareCurrentMsg();
        }
    }
    /*添加图片九宫格和微信分享*/
    public class LuckDayAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater layoutInflater;
        private List<EveryDayTopicMsg> msgs;
        private EveryDayTopicMsg currentMsg;
        ImageLoader imageLoader = ImageLoader.getInstance();
        /**
         * While loading, a row shows the stub drawable, the icon drawable when the URI is empty
         * and the error drawable on failure. Images are cached in memory and on disk.
         */
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.icon)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        ImageLoadingListener imageCache = new FadeInDisplayListener();
        private Integer memberId;
        private IWXAPI wxApi;
        private LayoutInflater inflater;
        private PopupWindow popup;
        private ViewFlipper flipper = null;
        private EditText editText;
        /**
         * Request code for the storage permission, which onRequestPermissionsResult compares to
         * decide whether to call shareCurrentMsg.
         */
        private int requestCode = 1;


        /**
         * With a null context it returns before setting any field, so msgs stays null and getCount
         * reports 0 rows.
         */
        public LuckDayAdapter(Context context, List<EveryDayTopicMsg> msgs, Member currentUser) {
            if (context == null){
                return;
            }
            this.context = context;
            this.msgs = msgs;
            try {
                layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            } catch (NullPointerException e) {
                Log.e("System.out", "捕获到异常");
            }
            // Creates the WeChat API handle and registers the app id with it when the adapter is
            // built.
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
            wxApi.registerApp("YOUR_WX_APP_ID");
            memberId = CrashApplication.getInstance().getMemberId();
        }

        @Override
        public int getCount() {
            // A null list counts as an empty one, giving zero rows.
            if (msgs != null) {
                return msgs.size();
            }
            return 0;
        }
        @Override
        public EveryDayTopicMsg getItem(int position) {
            return msgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids change when rows are inserted or removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final EveryDayTopicMsg item = getItem(position);
            final ViewHolder viewHolder;
            // A fresh row is inflated and its child views are looked up once and kept in a
            // ViewHolder tag. A recycled row reuses them, so every field and listener below has to
            // be set again on each call.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_home_item, parent, false);
                // 加载控件
                viewHolder = new ViewHolder();
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.msg_photo);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.msg_name);
                viewHolder.dateText = (TextView) convertView.findViewById(R.id.msg_date);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.msg_content);
                viewHolder.zanCount = (TextView) convertView.findViewById(R.id.zan_len);
                viewHolder.zanIcon = (ImageView) convertView.findViewById(R.id.zan_img);
                viewHolder.shareButton = (Button) convertView.findViewById(R.id.msg_share);
                viewHolder.copyButton = (Button) convertView.findViewById(R.id.msg_copy);
                viewHolder.commentButton = (Button) convertView.findViewById(R.id.msg_comment);
                viewHolder.zanLayout = (LinearLayout) convertView.findViewById(R.id.ll_zan);
                viewHolder.imageGrid = (MyGridView) convertView.findViewById(R.id.noScrollgridview);/*图片九宫*/
                viewHolder.photoLayout = (LinearLayout)convertView.findViewById(R.id.content_photo_layout);
                viewHolder.contentPhoto = (ImageView)convertView.findViewById(R.id.content_photo);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (item != null) {
                viewHolder.userName.setText(item.getUserName());//用户名
                viewHolder.dateText.setText(item.getCreatedAt());//时间
                viewHolder.contentText.setText(item.getContent());//内容
                // Tapping the content opens the detail screen and also sets itemId, which decides
                // the target of the next comment.
                viewHolder.contentText.setOnClickListener(createDetailClickListener(item));
                //加载头像
                imageLoader.displayImage(item.getUserPhoto(), viewHolder.avatar, displayOptions, imageCache);
                // The count and icon come from the model's like list and isIsZan, which submitLike
                // and the refresh receiver update before redrawing.
                viewHolder.zanCount.setText(String.valueOf(this.msgs.get(position).getZanList().size()));
                if (this.msgs.get(position).isIsZan()) {
                    viewHolder.zanIcon.setBackgroundResource(R.drawable.topic_zan_t);
                } else {
                    viewHolder.zanIcon.setBackgroundResource(R.drawable.topic_zan_gray);
                }

                /*点赞*/
                viewHolder.zanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Has to be set before submitLike, because submitLike reads the
                            // message at clickedPosition to know which model object to update.
                            clickedPosition = position;
                            submitLike(msgs.get(position).getCreatedUserId(),msgs.get(position).getId(),viewHolder.zanIcon,viewHolder.zanCount);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                /*微信分享*/
                viewHolder.shareButton.setOnClickListener(createShareClickListener(item));
                /*评论按钮*/
                viewHolder.commentButton.setText(item.getCommentCount()+"");
                viewHolder.commentButton.setOnClickListener(createDetailClickListener(item));
                // 复制内容到粘贴板
                viewHolder.copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the old android.text clipboard API, whose setText replaces the
                        // clipboard contents with the message text.
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(item.getContent());
                        Toast.makeText(context, "文案已复制到粘贴板", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Runs after the text binding for every row, so image views left over from a recycled
            // row are reset.
            bindImages(viewHolder, item);
            return convertView;
        }

        /**
         * Both image areas are hidden first, because a recycled row may still show another
         * message's images. One image shows a single photo, and tapping it starts the share flow.
         * More than one fills the grid, and tapping a cell opens the photo viewer. A null or empty
         * list shows neither.
         */
        private void bindImages(ViewHolder viewHolder, EveryDayTopicMsg item) {
            /*图片加载*/
            viewHolder.imageGrid.setVisibility(View.GONE);
            viewHolder.photoLayout.setVisibility(View.GONE);
            List<MsgImage> images = item.getImageList();
            List<String> image_url = new ArrayList<String>();
            /**
             * 有图片时进行加载
             * 显示多张图片
             */
            if (images != null && images.size() == 1) {
                viewHolder.photoLayout.setVisibility(View.VISIBLE);
                imageLoader.displayImage(images.get(0).getPath(), viewHolder.contentPhoto, displayOptions, imageCache);
                viewHolder.contentPhoto.setOnClickListener(createShareClickListener(item));
            }
            else if (images != null && images.size() > 1) {
                // Only images with a non-null path go into the list handed to the photo viewer,
                // while the grid adapter gets the full image list.
                for (MsgImage img : images) {
                    if (img.getPath() != null) {
                        image_url.add(img.getPath());
                    }
                }
                viewHolder.imageGrid.setVisibility(View.VISIBLE);
                viewHolder.imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
                ImageGridAdapter adapter = new ImageGridAdapter(context, images);
                viewHolder.imageGrid.setAdapter(adapter);
                viewHolder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Without a network the viewer is not opened and a toast is shown instead.
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            Toast.makeText(context, context.getString(R.string.mimaku_load_fail), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(context, MsgInfoPhotoActivity.class);
                        intent.putStringArrayListExtra("imageList", (ArrayList<String>) image_url);
                        intent.putExtra("ID", position);
                        context.startActivity(intent);
                    }
                });
            }
        }

        private View.OnClickListener createDetailClickListener(final EveryDayTopicMsg item) {
            return new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // The id is kept in the activity field so the send button can post a comment
                    // for this message after returning from the detail screen.
                    itemId = item.getId();
                    Intent intent = new Intent(LuckDayActivity.this.getApplicationContext(), EveryDayTopicMsgDetails.class);
                    intent.putExtra("item_id",itemId);
                    startActivity(intent);
                }
            };
        }
        private View.OnClickListener createUrlClickListener(final String url) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        Intent intent = new Intent(context, DialogActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            };
        }
        /**
         * Stores the message as currentMsg before anything else, so if a permission request
         * interrupts the share, shareCurrentMsg can still find the message afterwards.
         */
        private View.OnClickListener createShareClickListener(final EveryDayTopicMsg item) {
            return new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    currentMsg = item;
                    //Android 12L及以下需要动态申请存储权限
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {//当前系统版本
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {//是否有权限 如果没有权限
                            ActivityCompat.requestPermissions((LuckDayActivity)context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                            return;
                        }
                    }
                    // When CrashApplication.isGuester() is true, the share is replaced by a toast
                    // and the login screen.
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, LoginByWxActivity.class);
                        context.startActivity(intent);
                        return;
                    }
                    shareMsg(item);
                }
            };
        }
        /**
         * Called from onRequestPermissionsResult after a grant. It repeats the guest check that
         * the share listener skipped by returning early, then shares the message saved in
         * currentMsg.
         */
        public void shareCurrentMsg(){
            if (CrashApplication.isGuester()){
                Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, LoginByWxActivity.class);
                context.startActivity(intent);
            } else {
                shareMsg(currentMsg);
            }
        }

        /**
         * @param msg 要分享的消息
         */
        public void shareMsg(EveryDayTopicMsg msg) {
            // The share image is the path of the message's first image, or empty when it has none,
            // and "record_id" carries the message id as text.
            String words = msg.getContent();
            // Sends the share text, title and image to ShareCommonActivity, tagged with the MRYS
            // module code and the message id.
            Intent intent = new Intent(context, ShareCommonActivity.class);
            intent.putExtra("share_url", "");
            intent.putExtra("share_title", "示例应用—APP,27秒揭开您生命的秘密");
            intent.putExtra("share_body", words);
            List<MsgImage> shareImages = msg.getImageList();
            intent.putExtra("share_img", shareImages != null && !shareImages.isEmpty() ? shareImages.get(0).getPath() : "");
            intent.putExtra("record_id", ""+msg.getId());
            // The second record id is always -1 and is passed as an int, unlike record_id, which
            // is text.
            intent.putExtra("record_id2", -1);
            intent.putExtra("show_content", msg.getContent());
            intent.putExtra("type", ModuleType.MRYS.getCode());
            context.startActivity(intent);
        }
    }
    /**
     * One instance per inflated row, stored as the row's tag in getView, so recycled rows reuse
     * these lookups instead of calling findViewById again.
     */
    public class ViewHolder {
        public ImageView avatar;
        public TextView dateText;
        public TextView userName;
        public TextView contentText;
        public TextView zanCount;
        public ImageView zanIcon;
        public LinearLayout zanLayout;
        public Button shareButton;
        public Button copyButton;
        public Button commentButton;
        public Button extraButton;
        public LinearLayout photoLayout;
        public ImageView contentPhoto;
        public MyGridView imageGrid;
    }
}
