/*
 * Shows one goal message with its author, text, images and replies, and lets the user like it,
 * reply to it, copy its text and delete their own replies. onCreate binds the views and starts
 * loadMsgDetail, which fills goalMsg; both adapters and most click handlers read that shared
 * field, and submitReply and submitLike return early while it is still null. Each successful write
 * (reply, like, reply deletion) reloads the whole detail rather than patching local state, and
 * deleting the comment closes the page. A global layout listener tracks the soft keyboard to show
 * or hide the send button. Leaving through the back button or back key broadcasts the latest
 * goalMsg under the action refresh_pl3.
 */
package net.syrivik.mima96.activity.clock;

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
import android.view.WindowManager;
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
import app.util.FadeInDisplayListener;
import app.util.ImageUtil;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.imagepreview.ImagePickerParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.EveryDayTopic;
import net.syrivik.mima96.domain.EveryDayTopicMsg;
import net.syrivik.mima96.domain.goal.GoalImage;
import net.syrivik.mima96.domain.goal.GoalMsg;
import net.syrivik.mima96.ui.CustomScrollView;
import net.syrivik.mima96.ui.MyGridView;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONObject;

import app.common.JsonRequest;

import com.android.volley.Response;

public class ClockPLMsgDetails extends Activity implements CustomScrollView.OnScrollListener {

    private DisplayImageOptions imageOptions;

    private EveryDayTopic topic;

    private MyGridView imageGrid;

    private CustomScrollView scrollView;

    private TextView titleText;

    private TextView sendCommentText;

    private ReplyAdapter replyAdapter;

    private ImageButton backButton;

    private int pageNumber = 1;

    private TextView userNameText;

    private TextView contentText;

    private TextView timeText;

    private LinearLayout zanLayout;

    private TextView commentCountText;

    private TextView zanCountText;

    private ImageView zanImage;

    private EditText commentEdit;

    private boolean isLoadingZan;

    private String topicTitle;

    private Context context;

    private ImageGridAdapter imageAdapter;


    private List<EveryDayTopicMsg> topicMsgs = new ArrayList<>();

    /**
     * Id of the message to show, taken from the item_id extra; it is -1 when the extra is absent,
     * and it is sent as-is in the detail and delete-comment URLs.
     */
    private int itemId = 0;

    private LayoutInflater inflater;

    private View dialogView;

    private AlertDialog dialog;

    private ListView replyList;

    /**
     * Current user's id, read once in onCreate; it is compared with reply authors to decide
     * whether the delete popup may open.
     */
    private int memberId;

    /**
     * Last successfully parsed message; stays null until the first load returns code 0 with a
     * parsable item, and is replaced on every later successful reload.
     */
    private GoalMsg goalMsg;
    private LinearLayout loadingLayout;

    private RoundHomeImgView avatarImage;
    private RelativeLayout popBox;
    private LinearLayout editLayout;
    private LinearLayout deleteTopLayout;
    private boolean isZanPending;
    /**
     * Remembers the last keyboard state seen by the layout listener, so the edit field's layout
     * params are rebuilt only when the state flips and not on every layout pass.
     */
    private boolean keyboardVisible = false;
    private TextView cancelText;
    private TextView deleteText;
    private int deleteMode = 0;  //删除模式  0未进入 1删除评论 2删除二级评论
    /**
     * Id of the reply picked in the list, set when the user taps one of their own replies and used
     * by deleteReply to build its URL.
     */
    private int replyId = 0;
    /**
     * Blocks a second reply request while one is in flight; set by the send button and cleared on
     * success, on error, or when submitReply finds no message.
     */
    private boolean isSubmittingFlag = false;


    /**
     * Forces the font scale back to 1.0 on every call, so text sizes ignore the system font-size
     * setting; updateConfiguration runs only when the scale differs, so later calls just return
     * the already fixed resources.
     */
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.every_topic_msg_detail_activity);
        // Read before initViews and setListeners so the reply-click check and every request below
        // share the same user id.
        memberId = CrashApplication.getInstance().getMemberId();
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_fail)
                .showImageOnFail(R.drawable.load_fail)
                .showImageForEmptyUri(R.drawable.load_fail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();


        context = this;
        inflater = getLayoutInflater();

        // Must run before loadMsgDetail, which puts this id into the request URL.
        itemId = getIntent().getIntExtra("item_id", -1);
        // Views must exist before loadMsgDetail and setListeners run, because both use the view
        // fields directly.
        initViews();
        loadMsgDetail();
        setListeners();
        setupPlaceholder();
    }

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

    private void setupPlaceholder() {

    }

    /**
     * Fetches the message with a GET request to a path ending in memberId/itemId, for example
     * member 12 and item 345 give ".../get/12/345". On success it shows the content, hides the
     * spinner, parses data.item into goalMsg, and then binds the header, the like icon, the reply
     * list and the image grid. Submitting a reply, a like, or deleting a reply all call this
     * method again to refresh.
     */
    private void loadMsgDetail() {
        String param = CrashApplication.getInstance().getMemberId() + "/" + itemId;

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/goal/msg/get/" + param);

        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "msg", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(ClockPLMsgDetails.this.context, ClockPLMsgDetails.this.getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject =  new JSONObject(response);

                    // The scroll view is revealed and the spinner hidden before the code is
                    // checked, so even a non-zero code or a later parse failure leaves the spinner
                    // off.
                    scrollView.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                        if(jsonObject.getInt("code") == 0) {
                            ObjectMapper mapper = new ObjectMapper();
                            // Ignoring unknown JSON properties lets the server add fields to the
                            // item without breaking the mapping into GoalMsg.
                            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            goalMsg = mapper.readValue(jsonObject.getJSONObject("data").getJSONObject("item").toString(), GoalMsg.class);
                        }

                            // When the code is not 0, goalMsg is not reassigned, so after an
                            // earlier successful load the old message is shown again; only with no
                            // earlier message does this toast and stop.
                            if(goalMsg == null) {
                                Toast.makeText(ClockPLMsgDetails.this.context, ClockPLMsgDetails.this.getString(R.string.jmui_sdk_87x_871104), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            ImageLoader.getInstance().displayImage(goalMsg.getUserPhoto(), avatarImage, imageOptions);
                            userNameText.setText(goalMsg.getUserName());
                            contentText.setText(goalMsg.getContent());
                            timeText.setText(goalMsg.getCreatedAt());
                            commentCountText.setText(String.valueOf(goalMsg.getCommentCount()));
                            zanCountText.setText(String.valueOf(goalMsg.getAgreeCount()));
                            if(goalMsg.getIsZan()) {
                                zanImage.setBackgroundResource(R.drawable.topic_zan_t);
                            } else {
                                zanImage.setBackgroundResource(R.drawable.topic_zan_gray);
                            }
                            // The reply adapter is created once and reused; because it reads
                            // goalMsg on every call, notifyDataSetChanged alone is enough to show
                            // the reply list of the newly parsed object.
                            if(replyAdapter != null) {
                                replyAdapter.notifyDataSetChanged();
                            } else {
                                replyAdapter = new ReplyAdapter();
                                replyList.setAdapter(replyAdapter);
                            }
                            // The image adapter is rebuilt on each load because it holds its own
                            // reference to the image list it was given.
                            imageAdapter = new ImageGridAdapter(ClockPLMsgDetails.this.context, goalMsg.getImageList());
                            imageGrid.setAdapter(imageAdapter);

                            titleText.setText(goalMsg.getCommentCount() + "条回复");
                            // Runs after the adapter is set, since measureListHeight returns
                            // without change when the list has no adapter.
                            measureListHeight(replyList);
                } catch (Exception ex) {
                    ex.printStackTrace();

                }

            }

        };


    }

    /**
     * Wires every click and long-click handler; it runs after initViews and loadMsgDetail, so
     * handlers that read goalMsg may fire before the first load finishes.
     */
    private void setListeners() {
        // Tapping the popup backdrop, its cancel text, or its delete text each hides the popup and
        // restores the comment input bar, undoing what the reply item click did.
        popBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBox.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirmation dialog first; the actual request is sent only from the
                // dialog's delete button.
                dialog();
                popBox.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBox.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
            }
        });
        contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The system service is the newer clipboard class, which extends the legacy
                // android.text class, so this cast works.
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                //将内容放入剪贴板
                cmb.setText(goalMsg.getContent());
                Toast.makeText(context,"文案已复制到粘贴板",Toast.LENGTH_SHORT).show();

                // Returning false leaves the long click unconsumed, so other long-click handling
                // on the view can still run.
                return false;

            }
        });

        zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitLike();

            }
        });


        sendCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String commentText = commentEdit.getText().toString();
                Log.e("TAG", "onClick: " + commentText);
                // Text made only of whitespace is rejected before any request is built.
                if (commentText.trim().equals("")) {
                    ToastUtil.showCenterToast(getApplicationContext(),"请输入内容！");
                    return;
                }else{
                    if(!isSubmittingFlag){
                        // The keyboard is hidden and the flag set before the request starts, so
                        // repeated taps while the request is pending are ignored.
                        hideKeyboard();
                        isSubmittingFlag = true ;
                        submitReply(commentText);
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is added as an intent extra, so its type must be Serializable or
                // Parcelable; the broadcast is skipped when no message has loaded yet.
                if(goalMsg!=null){
                    Intent intent=new Intent();
                    intent.putExtra("goalmsg",goalMsg);
                    intent.setAction("refresh_pl3");
                    ClockPLMsgDetails.this.sendBroadcast(intent);
                }
                finish();
            }
        });

        replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
            try {

                    // Only the author of a reply gets the delete popup; deleteMode 2 and replyId
                    // record which reply the dialog will delete.
                    if( goalMsg.getReplyList().get(position).getUserId() == memberId){
                        popBox.setVisibility(View.VISIBLE);
                        editLayout.setVisibility(View.GONE);
                        deleteMode = 2;
                        replyId = goalMsg.getReplyList().get(position).getId();
                    }

                Log.e("TAG", "onItemClick: " +  goalMsg.getReplyList().get(position).getUserId());
            }catch(Exception ex){
                ex.printStackTrace();
            }

            }
        });
    }



    /**
     * Posts to deleteReply with memberId and the chosen replyId in the path and an empty form map.
     * On code 0 it reloads the detail so the removed reply disappears from the list and the counts
     * update.
     */
    private void deleteReply(){
        final String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/goal/msg/deleteReply/" + memberId + "/" + replyId);
        HashMap<String, String> map = new HashMap<String, String>();
        JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("TAG", "onResponse: " + response);
                            int code = response.getInt("code");
                            if(code == 0) {
                                loadMsgDetail();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached only when the response has no readable code; a non-zero code
                            // shows nothing.
                            Toast.makeText(getApplicationContext(), getString(R.string.jmui_sdk_87x_871104), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
            }
        }, map);

        CrashApplication.getHttpQueue().add(jsonRequest);
    }

    /**
     * Posts to deleteComment with memberId and itemId in the path. On code 0 it toasts the
     * server's message and closes the activity, since the message being shown no longer exists.
     */
    private void deleteComment(){
        final String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/goal/msg/deleteComment/" + memberId + "/" + itemId);
        HashMap<String, String> map = new HashMap<String, String>();
        JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("TAG", "onResponse: " + response);
                            int code = response.getInt("code");
                            if(code == 0) {
                                Toast.makeText(getApplicationContext(),response.getString("message"),Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.jmui_sdk_87x_871104), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
            }
        }, map);

        CrashApplication.getHttpQueue().add(jsonRequest);

    }


    /**
     * Sets the list's height to the sum of all row heights plus the dividers between rows. Each
     * row is built fresh through the adapter and measured with at most the screen width minus
     * 16dp, and with a height spec of 0, which is the unspecified mode. For example, three rows of
     * 100px with a 2px divider give 300 + 2 * 2 = 304px.
     */
    private void measureListHeight(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int width = getResources().getDisplayMetrics().widthPixels - dip2px(this, 16);

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            int widthMS = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
            listItem.measure(widthMS,0);
            totalHeight += listItem.getMeasuredHeight();
        }

        // Dividers sit only between rows, hence count minus one; Math.max keeps an empty list at 0
        // instead of one negative divider.
        totalHeight +=  (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));

        // Uses the replyList field rather than the listView argument, so the result always lands
        // on the reply list.
        ViewGroup.LayoutParams params = replyList.getLayoutParams();
        params.height = totalHeight;
        replyList.setLayoutParams(params);
    }

    @Override
    public void onScrollToEnd() {
        Log.e("TAG", "onScrollToEnd: ===================="+"out");
    }

    @Override
    public void onScrollToStart() {

    }

    @Override
    public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldX, int oldY) {
    }

    private int height;

    /**
     * Binds rows straight from goalMsg's reply list, so it must only be attached after goalMsg is
     * set; loadMsgDetail creates it only after its null check.
     */
    public class ReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return goalMsg.getReplyList().size();
        }

        @Override
        public Object getItem(int i) {
            return goalMsg.getReplyList().get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ReplyViewHolder holder;
            // A recycled row reuses its holder from the tag; the background colour is set only
            // when a row is first inflated, because recycled rows already have it.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.topic_msg_item_gray,viewGroup,false);
                holder = new ReplyViewHolder();
                convertView.setBackgroundColor(getResources().getColor(R.color.colorTransparentGray));
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.contentText = (TextView) convertView.findViewById(R.id.content);
                holder.avatarImage = (RoundHomeImgView) convertView.findViewById(R.id.iv_image);
                convertView.setTag(holder);
            } else {
                holder = (ReplyViewHolder) convertView.getTag();
            }
            try {
                holder.nameText.setText(goalMsg.getReplyList().get(position).getUserName());
                holder.timeText.setText(goalMsg.getReplyList().get(position).getCreatedAt());
                holder.contentText.setText(goalMsg.getReplyList().get(position).getContent());
                ImageLoader.getInstance().displayImage(goalMsg.getReplyList().get(position).getUserPhoto(), holder.avatarImage, imageOptions);
                Log.i("size=",""+  goalMsg.getReplyList().get(position).getUserPhoto());
                // The listener is replaced on each bind so it captures the current position; a
                // recycled row would otherwise copy the text of the row it held before.
                holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        //将内容放入剪贴板
                        cmb.setText(goalMsg.getReplyList().get(position).getContent());
                        Toast.makeText(context,"文案已复制到粘贴板",Toast.LENGTH_SHORT).show();

                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    private void initViews() {
        replyList = (ListView) findViewById(R.id.listView);
        scrollView = (CustomScrollView) findViewById(R.id.sv_scroll);
        scrollView.setOnScrollChangeListener(this);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.codeTxtAppTitle);
        sendCommentText = (TextView) findViewById(R.id.send_comment);
        userNameText = (TextView) findViewById(R.id.name1);
        contentText = (TextView) findViewById(R.id.content1);
        timeText = (TextView) findViewById(R.id.time1);
        zanLayout = (LinearLayout) findViewById(R.id.ll_zan);
        commentCountText = (TextView) findViewById(R.id.msg_len);
        zanCountText = (TextView) findViewById(R.id.zan_len);
        deleteText = (TextView) findViewById(R.id.delete_tv);
        cancelText = (TextView) findViewById(R.id.cancel_tv);
        zanImage = (ImageView) findViewById(R.id.zan_img);
        loadingLayout = (LinearLayout)findViewById(R.id.ll_loading);
        popBox = (RelativeLayout)findViewById(R.id.rl_pop_box);
        editLayout = (LinearLayout)findViewById(R.id.et_edit);
        imageGrid = (MyGridView)findViewById(R.id.gridview);
        deleteTopLayout = (LinearLayout)findViewById(R.id.ll_box_delete_top);

        scrollView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        commentEdit = (EditText) findViewById(R.id.tetv_edit);
        avatarImage = (RoundHomeImgView) findViewById(R.id.iv_image1);

        deleteTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goalMsg.getUserId().equals(memberId);
            }
        });

        // Treats the window as showing the soft keyboard when the root view is more than 200px
        // taller than the visible frame's bottom. For example, a root of 1920px with r.bottom at
        // 1100 gives 820 > 200, so the keyboard counts as shown; with r.bottom at 1900 the gap of
        // 20 counts as hidden.
        editLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        editLayout.getWindowVisibleDisplayFrame(r);
                        int screenHeight = editLayout.getRootView().getHeight();
                        int heightDifference = screenHeight - (r.bottom);
                        if (heightDifference > 200) {
                            if (!keyboardVisible) {
                                keyboardVisible = true;
                                sendCommentText.setVisibility(View.VISIBLE);
                                // With the keyboard up, the edit field takes weight 9 and loses
                                // its right margin so the now visible send button fits beside it;
                                // the hidden branch restores weight 1 and a 40px right margin.
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT,9);
                                layoutParams.setMargins(40, 20, 0, 20);
                                commentEdit.setLayoutParams(layoutParams);
                                Log.e("TAG", "onGlobalLayout: " + "软键盘显示");
                            }
                        } else {
                            if (keyboardVisible) {
                                keyboardVisible = false;
                                sendCommentText.setVisibility(View.GONE);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.MATCH_PARENT, 1);
                                layoutParams.setMargins(40, 20, 40, 20);
                                commentEdit.setLayoutParams(layoutParams);
                                Log.e("TAG", "onGlobalLayout: " + "软键盘隐藏");
                            }
                        }
                    }
                });
    }







    /**
     * Posts the reply as form fields: the current user, the message id, the message author's id,
     * the text and a fixed source value. On any server response the input is cleared and the
     * submit flag reset, and on code 0 the detail is reloaded so the new reply appears.
     */
    private void submitReply(String text) {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/goal/msg/addReply");
        Map<String, String> postParams = new HashMap<String, String>();
        // The flag set by the send button must be cleared here as well, or no later reply could be
        // sent.
        if (this.goalMsg == null) {
            isSubmittingFlag = false;
            return;
        }
        postParams.put("uid", String.valueOf(memberId));
        postParams.put("msgid", String.valueOf(this.goalMsg.getId()));
        postParams.put("msguid", String.valueOf(this.goalMsg.getUserId()));
        postParams.put("content", text);
        postParams.put("source", "android");
        Log.e("TAG", "submitComment: " + postParams);
        JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        isSubmittingFlag = false;
                        commentEdit.setText("");
                        Log.e("TAG", "onResponsessss: " + response);
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                loadMsgDetail();
                            }
                        } catch(Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.jmui_sdk_87x_871104), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isSubmittingFlag = false;
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
            }
        }, postParams);
        CrashApplication.getHttpQueue().add(jsonRequest);
    }



    /**
     * Posts a like with the same ids as a reply but without content; on code 0 the detail is
     * reloaded, which redraws the like count and picks the coloured or grey icon from the server's
     * flag. There is no in-flight guard, so each tap sends its own request.
     */
    private void submitLike() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/goal/msg/addLike");
        Map<String, String> postParams = new HashMap<String, String>();
        if (this.goalMsg == null) {
            return;
        }
        postParams.put("uid", String.valueOf(memberId));
        postParams.put("msgid", String.valueOf(this.goalMsg.getId()));
        postParams.put("msguid", String.valueOf(this.goalMsg.getUserId()));
        postParams.put("source", "android");
        Log.e("TAG", "submitComment: " + postParams);
        new AuthRequest(context, Request.Method.POST, url, "addlike",postParams, "", false) {


            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(ClockPLMsgDetails.this.context, "操作失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(String content) {

                 try {
                    // Parse errors and non-zero codes are silent here; only a network error shows
                    // a toast.
                    JSONObject jsonObject = new JSONObject(content);
                    int code = jsonObject.getInt("code");
                    if(code == 0) {
                        loadMsgDetail();

                    }
                 }catch (Exception ex) {
                     ex.printStackTrace();
                 }



            }
        };

    }

    /**
     * Holds a reply row's child views so a recycled row skips the findViewById lookups.
     */
    public static class ReplyViewHolder {
        public TextView nameText;

        public TextView contentText;

        public TextView timeText;

        public RoundHomeImgView avatarImage;
    }

    /**
     * Lays out the message's images as square thumbnails; tapping one opens the image pager with
     * every image's full path, starting at the tapped position.
     */
    public class ImageGridAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private List<GoalImage> images;

        private ImageLoader imageLoader = ImageLoader.getInstance();

        private ImageLoadingListener imageCache = new FadeInDisplayListener();

        private Context context;

        private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_fail)
                .showImageOnFail(R.drawable.load_fail)
                .showImageForEmptyUri(R.drawable.load_fail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();



        public ImageGridAdapter(Context context, List<GoalImage> data) {
            this.context = context;
            this.images = data;
            this.inflater = LayoutInflater.from(context);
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
            // A new row is inflated on every call and convertView is never reused, so each call
            // pays for a fresh inflation.
            convertView = inflater.inflate(R.layout.grid_item, parent, false);

            ImageView imageView = (ImageView)convertView.findViewById(R.id.pic_iv);
            int   width = getScreenWidth((this.context));
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Splits the screen width, less four gaps of the dimension and 45px more, into three
            // equal squares; for example, 1080px with a 10px dimension gives (1080 - 40 - 45) / 3
            // = 331px per side.
            layoutParams.width = (int)((float)(width) - this.context.getResources().getDimension(R.dimen.top_bar_progressbar_width) * 4 - 45 ) / 3;
            layoutParams.height = (int)((float)(width) - this.context.getResources().getDimension(R.dimen.top_bar_progressbar_width) * 4 - 45 ) / 3;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);


            if(images.size()>0){
                // The grid shows the thumbnail, while the pager opened on tap gets each image's
                // path value instead.
                imageLoader.displayImage(images.get(position).getThumb(), imageView, displayOptions, imageCache);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImagePickerParams params = new ImagePickerParams();
                        params.setPosition(position);
                        params.setFlag(Boolean.TRUE);
                        List<String> imgPath = new ArrayList<>();
                        for(GoalImage img : images){
                            imgPath.add(img.getPath());
                        }
                        params.setPaths(imgPath);
                        ImageUtil.startImagePager(context, params);
                    }
                });

            }
            return convertView;
        }

    }
    private int getScreenWidth(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Hides the keyboard only if the input method manager is active and a focused view with a
     * window token exists, so it does nothing when no view holds focus.
     */
    private  void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager.isActive()) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 按返回键时通知列表刷新并关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first key-down of a held back key; like the back
        // button, it broadcasts the current message before finishing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    if(goalMsg!=null){
                        Intent intent=new Intent();
                        intent.putExtra("goalmsg",goalMsg);
                        intent.setAction("refresh_pl3");
                        this.sendBroadcast(intent);
                    }
                    this.finish();
                }
                break;
        }
        return false;
    }

    /**
     * Builds the delete confirmation from a custom layout: one title line is shown and the other
     * two are hidden. The delete button sends the comment deletion when deleteMode is 1 and the
     * reply deletion in any other mode, then closes the dialog.
     */
    public void dialog(){
        dialogView= LayoutInflater.from(this).inflate(R.layout.count_vip_delete_dialog, null);
        TextView deleteText = (TextView) dialogView.findViewById(R.id.delete);
        TextView cancelText = (TextView) dialogView.findViewById(R.id.cancel);
        TextView title1Text = (TextView) dialogView.findViewById(R.id.title1);
        TextView title2Text = (TextView) dialogView.findViewById(R.id.title2);
        TextView title3Text = (TextView) dialogView.findViewById(R.id.title3);

        deleteText.setText("删除");
        deleteText.setTextColor(getResources().getColor(R.color.blue));
        cancelText.setTextColor(getResources().getColor(R.color.colorTextG4));
        title1Text.setText("确定删除评论吗？");
        title2Text.setVisibility(View.GONE);
        title3Text.setVisibility(View.GONE);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deleteMode == 1) {
                    deleteComment();
                } else {
                    deleteReply();
                }
                dialog.dismiss();
            }
        });

        // setContentView is called after show(), so the custom view replaces the dialog's default
        // content once the window exists.
        dialog = new AlertDialog.Builder(this,R.style.home_dialog).create();  //创建对话框
        dialog.show();
        dialog.setContentView(dialogView);
    }
    /**
     * Converts dp to whole pixels, rounding half up; at density 3.0, 16dp gives 16 * 3 + 0.5 =
     * 48.5, which truncates to 48px.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
