/*
 * Shows one topic message (msg) and its replies. loadDetail fetches the message by member id and
 * comment id, fills the header views and binds a ReplyAdapter whose list is stretched to full
 * height inside a scroll view. Replying, liking and deleting a reply each post a request and
 * reload through loadDetail on success, while deleting the comment itself closes the screen. The
 * handlers share msg, action, replyId and submitting, so msg must be loaded before most of them do
 * anything. Leaving by the back button or back key broadcasts the current msg so another screen
 * can refresh its copy.
 */
package net.syrivik.mima96.activity.cm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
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
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.EveryDayTopic;
import net.syrivik.mima96.domain.EveryDayTopicMsg;
import net.syrivik.mima96.ui.CustomScrollView;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONObject;

/**
 * Implements CustomScrollView.OnScrollListener only to receive scroll callbacks, which are empty
 * or just log.
 */
public class V9YunshiDetailActivity extends Activity implements CustomScrollView.OnScrollListener {
    public ImageButton backButton;
    public TextView titleView;
    public TextView sendButton;
    public Context context;
    public TextView nameView;
    public TextView contentView;
    public TextView timeView;
    public LinearLayout zanLayout;
    public TextView msgCountView;
    public TextView zanCountView;
    public TextView deleteButton;
    public TextView cancelButton;
    public ImageView zanImage;
    public LinearLayout loadingLayout;
    public RelativeLayout popBox;
    public LinearLayout editLayout;
    public LinearLayout deleteTopLayout;
    public EditText editText;
    public int memberId;
    public int deleteType = 1;
    public AlertDialog dialog;
    public View dialogView;
    /**
     * Stays null until the first successful loadDetail, and is replaced by each later reload;
     * several handlers check it for null before using it.
     */
    public EveryDayTopicMsg msg;
    public RoundHomeImgView avatarImage;
    public List<EveryDayTopicMsg> messages = new ArrayList<>();
    public EveryDayTopic topic;
    public String title;
    public boolean pending;
    /**
     * Guards the send button: set true just before submitReply and cleared on every callback path
     * of that request, so a second tap while a post is in flight is ignored.
     */
    public boolean submitting = false;
    public DisplayImageOptions displayOptions;
    /**
     * Taken from the "item_id" intent extra, or -1 when the extra is absent; it is the last path
     * segment of both the detail GET and the deleteComment URL.
     */
    public int commentId = 0;
    public LayoutInflater inflater;
    public ListView listView;
    public CustomScrollView scrollView;
    public ReplyAdapter replyAdapter;
    /**
     * Remembers the last detected keyboard state, so the layout listener changes the input row
     * only when the state flips, not on every layout pass.
     */
    public boolean keyboardVisible = false;
    /**
     * Set to 1 when the delete box is opened for the comment itself and to 2 when opened for one
     * of the user's own replies; the dialog's delete button branches on whether it equals 1.
     */
    public int action = 0;
    /**
     * Id of the reply last chosen in the list; deleteReply puts it in its URL.
     */
    public int replyId = 0;
    public boolean submittingFlag;
    public int extra = 0;
    /**
     * Builds the GET path from memberId and commentId, so member 12 and comment 345 give
     * ".../msg/get/12/345" with app params appended by UrlBuilder. No method is called on the
     * AuthRequest after it is built; results arrive through the overridden onError and onSuccess.
     * It runs from onCreate and again after a successful reply, like or reply deletion, rebuilding
     * every view and a new adapter each time.
     */
    private void loadDetail() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/msg/get/"+memberId + "/"+commentId);
        Log.i("url=",url);
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "msg_get",false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // On a network error the content is still revealed, so the screen is not left on
                // the loading view, though it stays empty on the first load.
                scrollView.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: "+result);

                try {

                    // The content is revealed before parsing, so the loading view is hidden even
                    // when the code is nonzero or parsing throws.
                    scrollView.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");

                    // A code of 0 means success, and the message is read from data.item.
                    if (code==0) {
                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown JSON fields are ignored so extra server fields do not make
                        // Jackson throw.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        msg = mapper.readValue(obj.getJSONObject("data").getJSONObject("item").toString(), EveryDayTopicMsg.class);
                        ImageLoader.getInstance().displayImage(msg.getUserPhoto(), avatarImage, displayOptions);
                        nameView.setText(msg.getUserName());


                        contentView.setText(msg.getContent());
                        timeView.setText(msg.getCreatedAt());

                        msgCountView.setText(String.valueOf(msg.getCommentCount()));
                        zanCountView.setText(String.valueOf(msg.getAgreeCount()));

                        // The like icon follows the isIsZan flag from the server, not any local
                        // state.
                        if(msg.isIsZan()){
                            zanImage.setBackgroundResource(R.mipmap.yunshi_icon_zan_on);
                        }else {
                            zanImage.setBackgroundResource(R.mipmap.yunshi_icon_zan);
                        }
                        // A new adapter per load reads msg through getters at bind time, so it
                        // always shows the msg set just above.
                        replyAdapter = new ReplyAdapter();

                        // The title uses the server's commentCount, which need not equal the
                        // number of replies returned in the list.
                        titleView.setText(String.valueOf(msg.getCommentCount())+"条回复");
                        listView.setAdapter(replyAdapter);

                        // Must run after setAdapter, because fitListViewHeight reads the adapter
                        // back from the list.
                        fitListViewHeight(listView);


                    } else {
                        // A nonzero code shows the server's message and leaves the previous
                        // content in place.
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Any parse failure, missing field or null value lands here and shows a
                    // generic string resource.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.jmui_sdk_87x_871104), Toast.LENGTH_SHORT).show();
                }

            }

        };
    }
    /**
     * Backs the list directly with msg.getReplyList(), so list positions index straight into that
     * list and msg must be non-null while the list is drawn.
     */
    public class ReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return msg.getReplyList().size();
        }

        @Override
        public Object getItem(int position) {
            return msg.getReplyList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, since replies carry no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates only when no recycled row is given; the ViewHolder stored as the tag spares
            // repeated findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.topic_msg_item_gray, parent,
                        false);

                holder = new ViewHolder();
                // Every row gets the same transparent gray background.
                convertView.setBackgroundColor(getResources().getColor(R.color.colorTransparentGray));

                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);

                holder.contentView  = (TextView) convertView.findViewById(R.id.content);
                holder.avatarImage = (RoundHomeImgView) convertView.findViewById(R.id.iv_image);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Any exception while binding is printed and the row is returned partly filled instead
            // of crashing the list.
            try {

                holder.nameView.setText(msg.getReplyList().get(position).getUserName());
                holder.timeView.setText(msg.getReplyList().get(position).getCreatedAt());

                holder.contentView.setText(msg.getReplyList().get(position).getContent());
                ImageLoader.getInstance().displayImage(msg.getReplyList().get(position).getUserPhoto(), holder.avatarImage, displayOptions);


                // The long-click listener is set again on every bind, so a recycled row copies the
                // reply at its current position, not the one it first showed.
                holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        // Gets a handle to the clipboard service.
                        ClipboardManager clipboard = (ClipboardManager)
                                context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(msg.getReplyList().get(position).getContent());
                        Toast.makeText(context, "文案已复制到粘贴板", Toast.LENGTH_SHORT).show();
                        // Returning false reports the long click as not consumed.
                        return false;
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

    }

    /**
     * Holds the four views of one reply row; kept as the row's tag for reuse.
     */
    public static class ViewHolder {
        public TextView timeView;
        public TextView nameView;
        public TextView contentView;
        public RoundHomeImgView avatarImage;
    }

    private void initState() {

    }

    /**
     * Wires all click handlers, so it must run after initViews has found the views. popBox and
     * editLayout are shown in turn: opening the delete box hides the input row and each way of
     * closing it brings the row back.
     */
    private void setListeners() {

        popBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBox.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Guests get a warning toast and the login screen in place of the action; the like
                // and send handlers follow the same rule.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(i);
                } else {

                    // Only shows the confirmation; the delete request is sent from the dialog's
                    // delete button, which uses the action chosen earlier.
                    dialog();
                    popBox.setVisibility(View.GONE);
                    editLayout.setVisibility(View.VISIBLE);

                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBox.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
            }
        });
        // A tap on the main content copies its text to the clipboard.
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Gets a handle to the clipboard service.
                ClipboardManager clipboard = (ClipboardManager)
                        context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(msg.getContent());
                Toast.makeText(context, "文案已复制到粘贴板", Toast.LENGTH_SHORT).show();

            }
        });
        zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(i);
                } else {
                    addLike();
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(i);
                } else {


                    String content = "";
                    content = editText.getText().toString();
                    Log.e("TAG", "onClick: "+content );
                    // Empty or whitespace-only input is rejected with a centered toast and nothing
                    // is sent.
                    if(content.trim().equals("")){
                        ToastUtil.showCenterToast(getApplicationContext(), "请输入内容！");
                        return ;
                    }
                    // A reply needs msg for its ids, and the submitting flag blocks duplicate
                    // posts until the current one returns.
                    if (!submitting && msg != null) {
                        hideKeyboard();
                        submitting = true;
                        submitReply(content);
                    }

                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // The broadcast uses action "refresh_pl2" with msg in the "goalmsg" extra, so
                    // a receiver gets the latest counts; nothing is sent when msg never loaded.
                    if(msg!=null){
                        Log.i("zan=", String.valueOf(msg.getAgreeCount()));
                        Intent intent = new Intent();
                        intent.putExtra("goalmsg", msg);
                        intent.setAction("refresh_pl2");
                        sendBroadcast(intent);
                    }
                    finish();
            }
        });
        // Only a reply written by the current member (createdUserId equal to memberId) opens the
        // delete box, recording action 2 and that reply's id; taps on other replies are only
        // logged.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try{
                            if (msg.getReplyList().get(position).getCreatedUserId() == memberId) {
                                popBox.setVisibility(View.VISIBLE);
                                editLayout.setVisibility(View.GONE);
                                action = 2;
                                replyId = msg.getReplyList().get(position).getId();
                            }
                            Log.e("TAG", "onItemClick: " + msg.getReplyList().get(position).getCreatedUserId());
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
        });
    }
    /**
     * Posts an empty form to ".../deleteReply/" followed by memberId and replyId; a code of 0
     * reloads the detail so the list and counts drop the reply.
     */
    private void deleteReply() {
        String url =  UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/msg/deleteReply/" + memberId+"/"+replyId);

        HashMap<String, String> params = new HashMap<>();

        new AuthRequest(context, Request.Method.POST, url, "msg_deleteReply",params, "",false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                try {
                    JSONObject response = new JSONObject(result);
                        if (response.getInt("code")==0) {
                            loadDetail();
                        } else {
                            Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

    }

    /**
     * Same request shape as deleteReply but with commentId in the path; on success it shows the
     * server message and finishes without sending the refresh broadcast.
     */
    private void deleteComment() {
        String url =  UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/msg/deleteComment/" + memberId+"/"+commentId);

        HashMap<String, String> params = new HashMap<>();

        new AuthRequest(context, Request.Method.POST, url, "msg_deleteReply",params, "",false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.getInt("code")==0) {
                        Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

    }


    /**
     * The list sits inside a scroll view, so its height is set to the sum of all row heights plus
     * dividers, letting every row show without the list scrolling on its own. For 3 rows of 120px
     * and a 2px divider the height becomes 360 + 2 * 2 = 364.
     */
    private void fitListViewHeight(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // no data to be displayed.
            return;
        }
        // Update height according to height of each item in listview.
        int totalViewHeight = 0;
        // Get maximum possible width for list item views.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // Rows are measured up to the screen width minus 16dp; at density 3 on a 1080px screen
        // that is 1080 - 48 = 1032px.
        int listViewWidth = screenWidth - dip2px(this, 16);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listViewWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.UNSPECIFIED;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing null as convertView inflates a fresh row for each measurement, so rows on
            // screen are not touched.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(widthMeasureSpec, heightMeasureSpec);
            totalViewHeight += listItem.getMeasuredHeight();
        }

        // Set list view height in order to show all list view items.
        ViewGroup.LayoutParams params = this.listView.getLayoutParams();
        totalViewHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1);
        params.height = totalViewHeight;
        this.listView.setLayoutParams(params);
    }
    /**
     * Hides the keyboard only when the input method is active and a focused view with a window
     * token exists; otherwise it does nothing.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void initExtras() {


    }

    /**
     * Finds every view and starts in the loading state, with the scroll view hidden and the
     * loading layout shown until a loadDetail callback reverses them.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        scrollView = (CustomScrollView) findViewById(R.id.sv_scroll);
        scrollView.setOnScrollChangeListener(this);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.txtAppTitle);
        sendButton = (TextView) findViewById(R.id.send_comment);
        nameView = (TextView) findViewById(R.id.name1);

        contentView = (TextView) findViewById(R.id.content1);
        timeView = (TextView) findViewById(R.id.time1);

        zanLayout = (LinearLayout) findViewById(R.id.ll_zan);
        msgCountView = (TextView) findViewById(R.id.msg_len);
        zanCountView = (TextView) findViewById(R.id.zan_len);
        deleteButton = (TextView) findViewById(R.id.delete_tv);
        cancelButton = (TextView) findViewById(R.id.cancel_tv);
        zanImage = (ImageView) findViewById(R.id.zan_img);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        popBox = (RelativeLayout) findViewById(R.id.rl_pop_box);
        editLayout = (LinearLayout) findViewById(R.id.et_edit);
        deleteTopLayout = (LinearLayout) findViewById(R.id.ll_box_delete_top);
        scrollView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        editText = (EditText)findViewById(R.id.tetv_edit);
        avatarImage = (RoundHomeImgView) findViewById(R.id.iv_image1);
        // The top delete layout opens the delete box for the comment, with action 1.
        deleteTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the comment's author can open the delete box, once msg has loaded.
                if (msg != null && memberId == msg.getCreatedUserId()) {
                    action = 1;
                    popBox.setVisibility(View.VISIBLE);
                    editLayout.setVisibility(View.GONE);
                }
            }
        });

        // Detects the soft keyboard by how far the visible frame's bottom sits above the root
        // view's height; a root of 2000px with a visible bottom of 1300px gives 700, above the
        // 200px threshold, so the keyboard counts as shown.
        final ViewTreeObserver rootViewTreeObserver = editLayout.getViewTreeObserver();
        rootViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                editLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = editLayout.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom);
                if (heightDifference > 200) {
                    // show soft Keyboard
                    if(!keyboardVisible){
                        // When the keyboard appears the send button is shown and the input takes
                        // weight 9 with no right margin, leaving room beside it for the button.
                        keyboardVisible=true;
                        sendButton.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,9);
                        ll.setMargins(40, 20, 0, 20);
                        editText.setLayoutParams(ll);
                        Log.e("TAG", "onGlobalLayout: 软键盘显示" );
                    }

                } else {
                    if(keyboardVisible){
                        // When the keyboard goes away the send button is hidden and the input goes
                        // back to weight 1 with a 40px right margin; margins here are raw pixels,
                        // not dp.
                        keyboardVisible=false;
                        sendButton.setVisibility(View.GONE);
                        LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
                        ll.setMargins(40, 20, 40, 20);
                        editText.setLayoutParams(ll);

                        Log.e("TAG", "onGlobalLayout: 软键盘隐藏" );
                    }
                    // keyboard probably just became hidden
                }

            }
        });


    }

    /**
     * Records a Countly "TOPIC_REPLY" event with version and platform, then posts uid, msgid,
     * msguid, content and source. Success is judged by the "success" boolean rather than the
     * "code" field used elsewhere; it clears the input and reloads the detail.
     */
    private void submitReply(String content) {
        Map<String, Object> segmentation=new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("TOPIC_REPLY", segmentation, 1);

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/msg/addReply");
        Map<String, String> values = new HashMap<String, String>();
        values.put("uid", String.valueOf(memberId));
        values.put("msgid", String.valueOf(msg.getId()));
        values.put("msguid", String.valueOf(msg.getCreatedUserId()));
        values.put("content", content);
        values.put("source", "android");

        Log.e("TAG", "submitComment: "+values );

        new AuthRequest(context, Request.Method.POST, url, "msg_addreply", values,"",false) {

            @Override
            public void onError(VolleyError error) {
                // Clears the flag so the user can retry; no message is shown on this path.
                submitting = false;
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                try {
                    // The flag is cleared before parsing, and again in the catch, so it never
                    // stays set after a response.
                    submitting = false;
                    JSONObject response = new JSONObject(result);
                    if (response.getBoolean("success")) {
                        editText.setText("");
                        loadDetail();

                    } else {
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    submitting = false;
                }
            }

        };

    }
    /**
     * Returns early while msg is null, since the click handler does not check it. Each tap records
     * a "TOPIC_ZAN" event and posts one request; the icon and count change only after the reload
     * that follows a code of 0.
     */
    private void addLike() {
        if (msg == null) {
            return;
        }
        Map<String, Object> segmentation=new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("TOPIC_ZAN", segmentation, 1);
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/msg/addLike");
        Map<String, String> values = new HashMap<String, String>();
        values.put("uid", String.valueOf(memberId));
        values.put("msgid", String.valueOf(msg.getId()));
        values.put("msguid", String.valueOf(msg.getCreatedUserId()));
        values.put("source", "Android");
        Log.e("TAG", "submitComment: "+values );
        new AuthRequest(context,Request.Method.POST, url, "msg_addlike",  values,"",false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.getInt("code")==0) {
                        loadDetail();
                    } else {
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.jmui_sdk_87x_871104), Toast.LENGTH_SHORT).show();
                }
            }

        };

    }

    /**
     * Builds a delete confirmation from a shared dialog layout, showing only the first title line.
     * Each call replaces the dialog field, and both buttons dismiss that current dialog.
     */
    public void dialog(){
        dialogView = LayoutInflater.from(this).inflate(R.layout.count_vip_delete_dialog,null);
        TextView delete = (TextView) dialogView.findViewById(R.id.delete);
        TextView cancel =(TextView) dialogView.findViewById(R.id.cancel);
        TextView title1 = (TextView)dialogView.findViewById(R.id.title1);
        TextView title2 = (TextView)dialogView.findViewById(R.id.title2);
        TextView title3 = (TextView)dialogView.findViewById(R.id.title3);
        delete.setText("删除");
        delete.setTextColor(getResources().getColor(R.color.blue));
        cancel.setTextColor(getResources().getColor(R.color.colorTextG4));
        title1.setText("确定删除评论吗？");
        title2.setVisibility(View.GONE);
        title3.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1: delete the comment itself, otherwise the selected reply
                if (action == 1) {
                    deleteComment();
                } else {
                    deleteReply();
                }
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(this,R.style.home_dialog).create();
        dialog.show();
        // Content is set after show() because an AlertDialog installs its own layout when first
        // shown, which would replace content set before.
        dialog.setContentView(dialogView);
    }
    /**
     * Converts dp to pixels rounded to the nearest whole pixel: 16dp at density 2.75 gives 44 +
     * 0.5 + 0.5 = 45.0, so 45.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Pins fontScale to 1.0 so the system font-size setting does not resize text here; the
     * configuration is updated only when it differs. dip2px and fitListViewHeight go through this
     * method as well.
     */
    @Override
    public Resources getResources() {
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
    /**
     * Sets memberId, image options and commentId before initViews and loadDetail, and sets context
     * before setListeners, since the handlers and callbacks read these fields. Images show a
     * placeholder while loading and on failure, and are cached in memory and on disk.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_yunshi_detail);
        StatusBarHelper.setStatusBar(this,true);
        memberId = CrashApplication.getInstance().getMemberId();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mzy_list_load)
                .showImageOnFail(R.drawable.mzy_list_load)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();

        inflater = getLayoutInflater();
        commentId = getIntent().getIntExtra("item_id", -1);

        context = this;
        initViews();
        initExtras();
        loadDetail();
        setListeners();
        initState();

    }
    /**
     * A first back press (repeat count 0) sends the same broadcast as the back button and
     * finishes; held repeats do nothing. Returns false for every key without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    if(msg!=null){
                        Intent intent = new Intent();
                        intent.putExtra("goalmsg", msg);
                        intent.setAction("refresh_pl2");
                        sendBroadcast(intent);
                    }
                    finish();
                }
                break;

        }

        return false;
    }

    @Override
    public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
    }

    @Override
    public void onScrollToStart() {

    }

    /**
     * Reaching the end of the scroll view only logs.
     */
    @Override
    public void onScrollToEnd() {
        Log.e("TAG", "onScrollToEnd: ====================out" );
    }

    /**
     * Countly's onStart and onStop are paired with this activity's start and stop.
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
}
