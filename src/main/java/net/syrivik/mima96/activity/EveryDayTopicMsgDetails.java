/*
 * Shows one message and its replies, lets a signed-in member like it, reply to it and copy its
 * text, and lets its owner delete it or their own replies. The message id comes from the launching
 * intent. onCreate binds views, wires listeners and calls loadMessage. Each successful like, reply
 * or reply deletion calls loadMessage again, which replaces currentMsg, builds a new adapter over
 * its reply list and stretches the list to full height inside the scroll view. currentMsg is
 * shared by the adapter, the handlers and the exit broadcast, and stays null until the first load
 * succeeds. Deletion goes through a bottom menu and a confirm dialog, with deleteType choosing
 * what is removed.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.EveryDayTopic;
import net.syrivik.mima96.domain.EveryDayTopicMsg;
import net.syrivik.mima96.ui.CustomScrollView;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONObject;

/**
 * Listens to its own CustomScrollView, registered in bindViews. Of the three scroll callbacks,
 * only onScrollToEnd does anything, and it only logs.
 */
public class EveryDayTopicMsgDetails extends Activity implements CustomScrollView.OnScrollListener {
    private EveryDayTopic topic;
    private LayoutInflater inflater;
    private TextView codeTxtAppTitle, content1, time1, msg_len, zan_len, name1, send_comment, delete_tv, cancel_tv;
    private ListView listView;
    CustomScrollView sv_scroll;
    private LinearLayout ll_zan, ll_loading, et_edit, ll_box_delete_top;
    private EditText tetv_edit;
    private ImageView zan_img;
    ImageButton back_btn;
    private IntelligentListViewAdapter adapter;
    private DisplayImageOptions options;
    private String topicText;
    /**
     * Member id of the current user, read once in onCreate. It is placed in every request and
     * compared with creator ids to decide which delete menus may open.
     */
    private int userId;
    /**
     * Message id from the intent extra "item_id". It is -1 when the extra is absent, and -1 is
     * then sent to the server unchanged.
     */
    private int msgId;
    private boolean isLoading;
    private int pageIndex = 1;
    private List<EveryDayTopicMsg> replies = new ArrayList<>();
    RoundHomeImgView iv_image1;
    private boolean msgZan;
    private EveryDayTopicMsg currentMsg;
    private Context context;
    RelativeLayout rl_pop_box;
    private int deleteType = 0;             // 1-话题 2-回复
    /**
     * Set only by a list item click on a reply the current user created. deleteReply reads it
     * after the confirm dialog.
     */
    private int selectedReplyId = 0;         //   回复id
    private View view;
    public AlertDialog dialog;
    /**
     * Remembers the last keyboard state seen by the global layout listener. Layout changes are
     * applied only when the state flips, not on every layout pass.
     */
    boolean isKeyboardShown = false;
    /**
     * Blocks a second addReply while one is in flight. It is set in the send handler and cleared
     * in every outcome of submitReply: error, success, non-success and a parse exception.
     */
    private boolean isSbmitting = false;

    @Override
    public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {

    }

    @Override
    public void onScrollToStart() {

    }

    @Override
    public void onScrollToEnd() {
        Log.e("TAG", "onScrollToEnd: ====================out" );
    }


    private void initExtraViews() {
    }

    /**
     * Reads rows straight from currentMsg's reply list on every call rather than from a copy. A
     * reload that swaps currentMsg is therefore seen by the new adapter that loadMessage installs
     * right after.
     */
    private class IntelligentListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The adapter is only created after currentMsg has been parsed, so currentMsg is
            // non-null whenever the list queries the count.
            return currentMsg.getReplyList().size();
        }

        @Override
        public Object getItem(int position) {
            return currentMsg.getReplyList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.topic_msg_item_gray, parent, false);
                holder = new ViewHolder();
                // getResources here is the font-scale-pinning override below, so reply rows are
                // drawn with the fixed scale too.
                convertView.setBackgroundColor(getResources().getColor(R.color.colorTransparentGray));
                holder.time1 = (TextView) convertView.findViewById(R.id.time);
                holder.name1 = (TextView) convertView.findViewById(R.id.name);
                holder.content1 = (TextView) convertView.findViewById(R.id.content);
                holder.iv_image1 = (RoundHomeImgView) convertView.findViewById(R.id.iv_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Any failure while filling a row is printed and the row is still returned, possibly
            // showing a recycled row's old text.
            try {
                holder.name1.setText(currentMsg.getReplyList().get(position).getUserName());
                holder.time1.setText(currentMsg.getReplyList().get(position).getCreatedAt());
                holder.content1.setText(currentMsg.getReplyList().get(position).getContent());
                ImageLoader.getInstance().displayImage(currentMsg.getReplyList().get(position).getUserPhoto(), holder.iv_image1, options);
                // A new listener is attached on every bind, so a recycled view always copies the
                // reply at its current position, not the one it was first created for.
                holder.content1.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(currentMsg.getReplyList().get(position).getContent()); // 设置内容到剪切板
                        Toast.makeText(context, "文案已复制到粘贴板", Toast.LENGTH_SHORT).show();                    //提示
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    // 忽略系统字体缩放
    @Override
    public Resources getResources() {
        // Every resource lookup in this activity goes through here. If the system font scale is
        // anything but 1.0, for example 1.3, it is reset to 1.0 and the configuration is pushed
        // back, so text sizes ignore the user's font setting.
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.every_topic_msg_detail_activity);
        // The member id must be read before loadMessage, because it is part of the load URL.
        userId = CrashApplication.getInstance().getMemberId();
        // Shared by the header avatar and every reply avatar. The same placeholder shows while
        // loading and on failure, and images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mzy_list_load)
                .showImageOnFail(R.drawable.mzy_list_load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        inflater = getLayoutInflater();
        msgId = getIntent().getIntExtra("item_id", -1);
        //  初始化context
        context = this;
        // Order matters here. bindViews must run first because loadMessage's callbacks and
        // setClickListeners both dereference the views it looks up. initExtraViews and initData
        // have empty bodies.
        bindViews();
        initExtraViews();
        loadMessage();
        setClickListeners();
        initData();
    }

    // 加载数据
    private void loadMessage() {
        // The path carries the user id and the message id. UrlBuilder then appends the app
        // parameters.
        String url = "https://api.service.example/apiv3/app/a2i/msg/get/" + userId + "/" + msgId;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        // No call follows the construction. The result arrives only through the two overridden
        // callbacks.
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "msg_get", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // On failure the loading indicator is swapped for the content, so the user sees
                // the empty or stale page with a timeout toast rather than a spinner forever.
                sv_scroll.setVisibility(View.VISIBLE);
                ll_loading.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String content) {
                Log.i("TAG", "onMySuccess: " + content);
                try {
                    sv_scroll.setVisibility(View.VISIBLE);
                    ll_loading.setVisibility(View.GONE);
                    JSONObject response = new JSONObject(content);
                    // A code of 0 means success for this endpoint. Any other code shows the
                    // server's message and leaves currentMsg as it was.
                    if (response.getInt("code") == 0) {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        // Unknown JSON fields are ignored so that server additions do not break
                        // parsing. The item object under data becomes the new currentMsg,
                        // replacing any earlier one.
                        currentMsg = mapper.readValue(response.getJSONObject("data").getJSONObject("item").toString(), EveryDayTopicMsg.class);
                        ImageLoader.getInstance().displayImage(currentMsg.getUserPhoto(), iv_image1, options);         //  加载用户图片
                        name1.setText(currentMsg.getUserName());                                 //  加载用户名称
                        content1.setText(currentMsg.getContent());                               //  加载用户内容
                        time1.setText(currentMsg.getCreatedAt());
                        msg_len.setText(String.valueOf(currentMsg.getCommentCount()));
                        zan_len.setText(String.valueOf(currentMsg.getAgreeCount()));
                        // The like icon reflects the server's view of whether this user has liked
                        // the message. The UI keeps no local toggle and changes only after a
                        // reload.
                        if (currentMsg.isIsZan()) {
                            zan_img.setBackgroundResource(R.drawable.topic_zan_t);
                        } else {
                            zan_img.setBackgroundResource(R.drawable.topic_zan_gray);
                        }
                        // A fresh adapter is built on every load. The list height must then be
                        // recomputed because the reply count may have changed.
                        adapter = new IntelligentListViewAdapter();
                        codeTxtAppTitle.setText(String.valueOf(currentMsg.getCommentCount()) + "条回复");
                        listView.setAdapter(adapter);
                        // Must run after setAdapter, because fitListHeight reads the adapter back
                        // from the list.
                        fitListHeight(listView);
                    } else {
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.jmui_sdk_87x_871104), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * All listeners are wired here once, after bindViews, and before any data exists. Handlers
     * that touch currentMsg either null-check it or can only be reached after a load.
     */
    private void setClickListeners() {

//        添加事件
        rl_pop_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//            关闭话题菜单
                rl_pop_box.setVisibility(View.GONE);                  //关闭菜单
                et_edit.setVisibility(View.VISIBLE);
            }
        });
        // Guests are sent to the WeChat login screen instead of the confirm dialog. Otherwise the
        // menu closes and the input bar returns while the dialog stays up.
        delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
//                    登录微信
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                dialog();
                rl_pop_box.setVisibility(View.GONE);                  //关闭菜单
                et_edit.setVisibility(View.VISIBLE);
            }
        });
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//            关闭按钮
                rl_pop_box.setVisibility(View.GONE);                  //关闭菜单
                et_edit.setVisibility(View.VISIBLE);
            }
        });
        // A single tap copies the main message text. This handler does not null-check currentMsg,
        // so it assumes the load has finished.
        content1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(currentMsg.getContent()); // 设置内容到剪切板
                Toast.makeText(context, "文案已复制到粘贴板", Toast.LENGTH_SHORT).show();                    //提示
            }
        });
//                点赞
        ll_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same guest check as delete and send: show a warning, open the login activity
                // and stop.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
//                    登录微信
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
//                点赞
                submitLike();
            }
        });
//                评论
        send_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
//                    登录微信
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                // The raw text is sent, including surrounding spaces. Only the emptiness test uses
                // the trimmed text, so "   " is rejected but " hi " is sent as typed.
                String comment = tetv_edit.getText().toString();
                Log.e("TAG", "onClick: " + comment);
                if (!comment.trim().equals("")) {
                    // A tap while a reply is in flight, or before the message has loaded, is
                    // silently ignored.
                    if (!isSbmitting && currentMsg != null) {
//                        隐藏键盘
                        hideKeyboard();
                        // The flag is raised before the request is built, so a rapid second tap
                        // cannot start a duplicate.
                        isSbmitting = true;
                        submitReply(comment);
                    }

                } else {
                    ToastUtil.showCenterToast(EveryDayTopicMsgDetails.this.getApplicationContext(), "请输入内容！");
                }
            }
        });
//        返回按钮
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                发送评论广播
                if (EveryDayTopicMsgDetails.this.currentMsg != null) {
                    Log.i("zan=", currentMsg.getAgreeCount() + "");
                    Intent intent = new Intent();
                    intent.putExtra("goalmsg", (Serializable) currentMsg);
                    intent.setAction("refresh_pl2");
                    sendBroadcast(intent);
                }
                EveryDayTopicMsgDetails.this.finish();
            }
        });

        // Only replies created by the current user open the delete menu. Tapping someone else's
        // reply just logs its creator id.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
//                    弹出菜单
                    if (currentMsg.getReplyList().get(position).getCreatedUserId() == userId) {
                        EveryDayTopicMsgDetails.this.rl_pop_box.setVisibility(View.VISIBLE);  //显示菜单
                        et_edit.setVisibility(View.GONE);
                        deleteType = 2;
//                        删除回复
                        selectedReplyId = currentMsg.getReplyList().get(position).getId();          //选中的回复
                    }
                    Log.e("TAG", "onItemClick: " + currentMsg.getReplyList().get(position).getCreatedUserId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    private void initData() {
    }

    /*---------------------------------------------------------------------------------------------
    * 删除回复
    * */
    private void deleteReply() {
        // Deletes by selectedReplyId, not msgId. On success the whole message is reloaded so the
        // reply list and counts update.
        String url = "https://api.service.example/apiv3/app/a2i/msg/deleteReply/" + userId + "/" + selectedReplyId;
        url = UrlBuilder.appendAppParams(url);
        Map<String, String> params = new HashMap<>();
        new AuthRequest(context, Request.Method.POST, url, "msg_deleteReply", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String content) {
                Log.i("result", content);
                try {
                    JSONObject response = new JSONObject(content);
                    if (response.getInt("code") == 0) {
                        loadMessage();   // 刷新数据
                    } else {
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    //    删除话题
    private void deleteComment() {
        // Removes the whole message by msgId. On success the activity finishes after toasting the
        // server's message, and no refresh broadcast is sent.
        String url = "https://api.service.example/apiv3/app/a2i/msg/deleteComment/" + userId + "/" + msgId;
        url = UrlBuilder.appendAppParams(url);
        Map<String, String> params = new HashMap<>();
        new AuthRequest(context, Request.Method.POST, url, "msg_deleteReply", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String content) {
                Log.i("result", content);
                try {
                    JSONObject response = new JSONObject(content);
                    if (response.getInt("code") == 0) {
                        Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                        EveryDayTopicMsgDetails.this.finish();
                    } else {
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /*
     * 发送评论
     * */
    private void submitReply(String comment_string) {

        // Records an analytics event before the request, so the count includes attempts that later
        // fail.
        Map<String, Object> segmentation1 = new HashMap<>();
        segmentation1.put("appVersion", "Android" + CrashApplication.version);
        segmentation1.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("TOPIC_REPLY", segmentation1, 1); // Increment by 1 each time
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/msg/addReply");
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(userId));
        // The server receives both the message id and its creator's id alongside the replier's id.
        params.put("msgid", String.valueOf(currentMsg.getId()));
        params.put("msguid", String.valueOf(currentMsg.getCreatedUserId()));
        params.put("content", comment_string);
        params.put("source", "android");
        Log.e("TAG", "submitComment: " + params);
        new AuthRequest(context, Request.Method.POST, url, "msg_addreply", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                // Clearing the flag on error lets the user retry. The typed text is kept because
                // the field is cleared only on success.
                isSbmitting = false;
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String content) {
                Log.i("result", content);
                try {
                    isSbmitting = false;
                    JSONObject response = new JSONObject(content);
                    // This endpoint is judged by a boolean "success" field, unlike the others
                    // which check "code" equal to 0.
                    if (response.getBoolean("success")) {
                        tetv_edit.setText("");
                        loadMessage(); // 提交成功后刷新
                    } else {
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isSbmitting = false;
                }
            }
        };
    }
    // 提交 addLike

    private void submitLike() {
        // A like before the first load does nothing.
        if (currentMsg == null) {
            return;
        }
        Map<String, Object> segmentation1 = new HashMap<>();
        segmentation1.put("appVersion", "Android" + CrashApplication.version);
        segmentation1.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("TOPIC_ZAN", segmentation1, 1); // Increment by 1 each time
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/msg/addLike");
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(userId));
        params.put("msgid", String.valueOf(currentMsg.getId()));
        params.put("msguid", String.valueOf(currentMsg.getCreatedUserId()));
        params.put("source", "Android");
        Log.e("TAG", "submitComment: " + params);
        new AuthRequest(context, Request.Method.POST, url, "msg_addlike", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String content) {
                Log.i("result", content);
                try {
                    JSONObject response = new JSONObject(content);
                    // The new like count and icon come from the reload, not from changing the
                    // views here.
                    if (response.getInt("code") == 0) {
                        loadMessage();   // 刷新数据
                    } else {
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.jmui_sdk_87x_871104), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    ;


    /**
     * Holds a reply row's child views so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        RoundHomeImgView iv_image1;
        TextView time1, content1, name1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first press of back, not auto-repeats, and sends the same refresh
        // broadcast as the back button before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (currentMsg != null) {
//            发送评论广播
                Intent intent = new Intent();
                intent.putExtra("goalmsg", (Serializable) currentMsg);
                intent.setAction("refresh_pl2");
                sendBroadcast(intent);
            }
            finish();
        }
        // Always returns false, including for keys other than back, so the event is reported as
        // not handled.
        return false;

    }

    /**
     * 根据各项的高度设置ListView的高度
     */
    @SuppressWarnings("deprecation")
    private void fitListHeight(ListView listView) {
        // 首先得到listview对应的adapter
        Adapter adapter = listView.getAdapter();
        // Without an adapter there is nothing to measure and the height is left as is.
        if (adapter == null) {
            return;
        }
        // 一定要在给listview设置adapter后调用
        int width = getResources().getDisplayMetrics().widthPixels;
        // Rows are measured against the screen width minus 16 dp. With density 3.0 that is 48 px,
        // so a 1080 px screen measures rows at most 1032 px wide.
        int widthWithPadding = width - dip2px(this, 16);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(widthWithPadding,
                View.MeasureSpec.AT_MOST);
        int height = 0;// 初始数值0
        // Each row is inflated fresh and measured, so the ListView gets its full height inside the
        // scroll view instead of scrolling by itself. An UNSPECIFIED height spec lets
        // each row take its natural height.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        // 计算最终的高度
        height += listView.getDividerHeight() * (adapter.getCount() - 1);
        // The divider term added above is dividerHeight * (count - 1), e.g. 5 rows with 2 px
        // dividers add 8 px.
        ViewGroup.LayoutParams params = this.listView.getLayoutParams();
        // The computed pixel height replaces the list's layout height, so the enclosing scroll
        // view does all the scrolling.
        params.height = height;
        this.listView.setLayoutParams(params);

    }

    public int dip2px(Context context, float dpValue) {
        // Converts dp to px with round-half-up. For example, 15 dp at density 1.5 gives 22.5 + 0.5
        // = 23 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void dialog() {
        // The dialog layout is inflated fresh each time and kept in the view field. Its two unused
        // title lines are hidden.
        view = LayoutInflater.from(EveryDayTopicMsgDetails.this).inflate(R.layout.count_vip_delete_dialog, null);
        TextView delete = (TextView) view.findViewById(R.id.delete);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView title1 = (TextView) view.findViewById(R.id.title1);
        TextView title2 = (TextView) view.findViewById(R.id.title2);
        TextView title3 = (TextView) view.findViewById(R.id.title3);

        delete.setText("删除");
//        delete
        delete.setTextColor(getResources().getColor(R.color.blue));
//        cancel
        cancel.setTextColor(getResources().getColor(R.color.colorTextG4));

        title1.setText("确定删除评论吗？");
        title2.setVisibility(View.GONE);
        title3.setVisibility(View.GONE);


        /*------------------------- 设置按钮事件--------------------------*/
//        取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
//        删除
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteType is 1 only after the message menu was opened by its owner. Any other
                // value, including the initial 0, deletes the selected reply.
                if (deleteType == 1) {
//                删除话题
                    deleteComment();
                } else {
//                删除回复
                    deleteReply();
                }

                dialog.dismiss();
            }
        });
        // The dialog field is assigned before show, so both button handlers dismiss the dialog
        // currently on screen.
        dialog = new AlertDialog.Builder(this, R.style.home_dialog).create();

        dialog.show();
        // The custom view is set after show, replacing the dialog's default content.
        dialog.setContentView(view);

    }

    private void bindViews() {
        listView = (ListView) findViewById(R.id.listView);
        sv_scroll = (CustomScrollView) findViewById(R.id.sv_scroll);
        // Registers this activity as the scroll listener, which is why it implements
        // CustomScrollView.OnScrollListener.
        sv_scroll.setOnScrollChangeListener(this);
        back_btn = findViewById(R.id.back_btn);
        codeTxtAppTitle = findViewById(R.id.codeTxtAppTitle);
        send_comment = findViewById(R.id.send_comment);
        name1 = findViewById(R.id.name1);
        content1 = findViewById(R.id.content1);
        time1 = findViewById(R.id.time1);
        ll_zan = findViewById(R.id.ll_zan);
        msg_len = findViewById(R.id.msg_len);
        zan_len = findViewById(R.id.zan_len);
        delete_tv = findViewById(R.id.delete_tv);
        cancel_tv = findViewById(R.id.cancel_tv);
        zan_img = findViewById(R.id.zan_img);
        ll_loading = findViewById(R.id.ll_loading);
        rl_pop_box = findViewById(R.id.rl_pop_box);
        et_edit = findViewById(R.id.et_edit);
        ll_box_delete_top = findViewById(R.id.ll_box_delete_top);

        // The content stays hidden behind the loading view until loadMessage reports success or
        // failure.
        sv_scroll.setVisibility(View.GONE);
        ll_loading.setVisibility(View.VISIBLE);
        tetv_edit = findViewById(R.id.tetv_edit);
        iv_image1 = findViewById(R.id.iv_image1);
        ll_box_delete_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                删除话题
                if (currentMsg == null || userId != currentMsg.getCreatedUserId()) {
                    return;
                } else {
                    deleteType = 1;
                    rl_pop_box.setVisibility(View.VISIBLE);
                    et_edit.setVisibility(View.GONE);
                }
            }
        });
        /*  软键盘是否打开监听 */

        et_edit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Detects the soft keyboard by comparing the root view height with the bottom of
                // the visible window frame. For example, a root height of 2000 and a frame bottom
                // of 1200 give a difference of 800.
                Rect rect = new Rect();
                et_edit.getWindowVisibleDisplayFrame(rect);
                int screenHeight = et_edit.getRootView().getHeight();
                int heightDifference = screenHeight - rect.bottom;

                // 根据高度差判断键盘是否弹出
                if (heightDifference > 200) {
                    if (!isKeyboardShown) {
                        isKeyboardShown = true;
                        // 键盘弹出，显示发送按钮
                        send_comment.setVisibility(View.VISIBLE);

                        // While the keyboard is shown, the send button appears and the input gets
                        // weight 9 with no right margin, so the button fits beside it.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT, 9.0f);
                        params.setMargins(40, 20, 0, 20);
                        tetv_edit.setLayoutParams(params);
                        Log.e("TAG", "onGlobalLayout: 软键盘显示");
                    }
                } else {
                    if (isKeyboardShown) {
                        isKeyboardShown = false;
                        // 键盘隐藏，隐藏发送按钮
                        send_comment.setVisibility(View.GONE);
                        // When the keyboard hides, the send button goes away and the input goes
                        // back to weight 1 with equal 40 px side margins.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                        params.setMargins(40, 20, 40, 20);
                        tetv_edit.setLayoutParams(params);
                        Log.e("TAG", "onGlobalLayout: 软键盘隐藏");
                    }
                }
            }
        });
    }

    // 隐藏键盘
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The focused view and its window token are both checked, because hiding needs a token and
        // there may be no focused view.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    @Override
    public void onStart() {
        // The Countly session starts here and is paired with the stop call in onStop.
        super.onStart();
        //countly
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the Countly session started in onStart.
        Countly.sharedInstance().onStop();
    }
}
