/*
 * Shows the comments on one audio track and lets the user page through them, like them, post a new
 * one and share the track. onCreate reads the track and guide from the intent, then runs initView,
 * bindEvents, initData and loadComments in that order, since listeners and data binding need the
 * views and adapter that initView creates. loadComments passes each page to appendMessages, which
 * fills the shared messages list. The adapter is then refreshed, and measureListHeight sizes the
 * ListView to its full content height. The fields page, loading and noMoreData control paging,
 * submitting blocks duplicate posts, and clickedPosition links a tapped row to the message that
 * likeMessage updates.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.EveryDayTopicMsg;
import net.syrivik.mima96.domain.Guide;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.domain.fm.FmTrack;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

/**
 * Launching intents must carry serializable "track" and "guide" extras, because initView reads
 * from both without checking for null.
 */
public class CommentActivity extends Activity {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    ImageLoadingListener requestHelper = new FadeInDisplayListener();

    /**
     * Built in onCreate before initView, which uses it for the track cover; getView reuses it for
     * avatars. It shows a loading drawable while fetching, shows a placeholder for empty or failed
     * URIs, and caches images in memory and on disk.
     */
    DisplayImageOptions displayOptions;

    private ImageButton backButton;
    private ImageView shareButton;
    private ImageView newImage,hotImage;
    private TextView newsTab,hotTab;
    private TextView titleView;
    private TextView albumTitleView;
    private TextView albumTeacherView;
    private RoundHomeImgView albumImage;
    private LinearLayout editLayout;
    private RelativeLayout hotLayout,newLayout;
    private LayoutInflater inflater;
    private LinearLayout footerView;
    private TextView footerText;
    private ProgressBar footerProgress;
    /**
     * Starts true so the scroll listener cannot start a second page before the first loadComments
     * finishes. It is cleared by appendMessages or by any failure path in loadComments.
     */
    private boolean loading=true;
    private Context context;
    /**
     * Set by appendMessages when a page comes back empty. Nothing shown resets it, so once set,
     * scroll paging stays off for the life of this activity.
     */
    private boolean noMoreData;
    /**
     * Set by the send button before submitComment and cleared in both of its callbacks, so taps
     * while a post is in flight are ignored.
     */
    private boolean submitting = false;
    /**
     * Row index of the like that was tapped last. likeMessage reads messages at this index right
     * away, while it builds the request, not when the response arrives.
     */
    private int clickedPosition=0;

    private EditText commentEdit;
    private TextView sendButton;
    /**
     * Last keyboard state the layout listener saw, so the edit field's layout params are rebuilt
     * only when the state changes, not on every layout pass.
     */
    private boolean keyboardShown=false;
    /**
     * 0 highlights the hot tab and 1 highlights the new tab. initData is the only reader.
     */
    private int sortType=0;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to tell this
     * request apart from others.
     */
    private int permissionRequestCode=1;

    /**
     * Taken from the application object. It is sent as uid in every request and is compared with
     * like authors to decide whether the current user has liked a message.
     */
    private int memberId;
    private FmAlbum album;
    private FmTrack track;
    private Guide guide;
    /**
     * One-based page number placed in the list URL. The scroll listener increments it before a
     * load, and failure paths decrement it again so the next scroll fetches the same page.
     */
    private int page=1;
    private CommentAdapter adapter;
    /**
     * Backing list for the adapter, item clicks and likes. It holds server order for loaded pages,
     * and newly posted comments are inserted at index 0.
     */
    private List<EveryDayTopicMsg> messages=new ArrayList<>();
    private ListView listView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_activity);

        context = this;
        inflater = getLayoutInflater();
        memberId = CrashApplication.getInstance().getMemberId();
        album=(FmAlbum) getIntent().getSerializableExtra("album");
        track=(FmTrack) getIntent().getSerializableExtra("track");
        guide=(Guide) getIntent().getSerializableExtra("guide");
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // initView must come first because bindEvents and initData touch views it looks up.
        // loadComments runs last so its callbacks find the adapter and footer already in place.
        this.initView();
        this.bindEvents();
        this.initData();
        loadComments();
    }

    /**
     * Finds the views, fills the header from track and guide, attaches the adapter and the loading
     * footer, and installs the keyboard detector that resizes the comment field.
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);
        albumTitleView=(TextView) findViewById(R.id.album_title);
        albumTitleView.setText(track.getSoundTitle());
        albumTeacherView=(TextView) findViewById(R.id.album_teacher);
        albumTeacherView.setText(guide.getName());
        newsTab=(TextView)findViewById(R.id.news);
        hotTab=(TextView)findViewById(R.id.hot);
        shareButton=(ImageView) findViewById(R.id.share_infor);

        hotImage=(ImageView) findViewById(R.id.hot_img);
        newImage=(ImageView) findViewById(R.id.new_img);
        albumImage = (RoundHomeImgView) findViewById(R.id.album_img);
        ImageLoader.getInstance().displayImage(track.getCoverpath(),albumImage, displayOptions);

        newLayout=(RelativeLayout) findViewById(R.id.relativeLayout_new);
        hotLayout=(RelativeLayout) findViewById(R.id.relativeLayout_hot);
        editLayout=(LinearLayout) findViewById(R.id.linearLayout_edit);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
        footerView = (LinearLayout)inflater.inflate(R.layout.listview_footer, null, false);
        footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress=(ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        // The footer takes list position messages.size(). onItemClick skips that position, and the
        // scroll listener's getCount includes it.
        listView.addFooterView(footerView);

        commentEdit = (EditText) findViewById(R.id.edit_comment);
        sendButton= (TextView) findViewById(R.id.send_comment);
        //监听软键盘接口
        editLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //随意定义的一个距离
                int distance = 200;
                // Worked example: with a root height of 2000px and a visible frame ending at
                // 1200px, the gap is 800, which is above 200, so the keyboard is treated as shown.
                // With the keyboard closed the gap is near zero, so it is treated as hidden.
                Rect r = new Rect();
                editLayout.getWindowVisibleDisplayFrame(r); //获取整个布局的显示范围
                int screenHeight = editLayout.getRootView().getHeight(); //获取根布局的高
                if ((screenHeight - r.bottom) > distance) {
                    //如果差值大于200就认为是显示软键盘
                    if (!keyboardShown) {
                        ViewGroup.MarginLayoutParams params;
                        keyboardShown = true;
                        sendButton.setVisibility(View.VISIBLE);
                        // A weight of 9 with no right margin lets the field share the row with the
                        // send button, which has just been made visible.
                        params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                9.0f);//创建LayoutParams对象
                        params.setMargins(40,20,0,20);//设置位置
                        commentEdit.setLayoutParams(params); //使设置好的布局参数应用到输入框
                        Log.e("TAG", "onGlobalLayout: 软键盘显示");
                    }
                } else {
                    //如果小于或等于则认为软键盘已经隐藏
                    if (keyboardShown) {
                        keyboardShown = false;
                        sendButton.setVisibility(View.GONE);
                        ViewGroup.MarginLayoutParams params;
                        // The send button is gone again, so weight 1 and a restored right margin
                        // let the field span the row as before.
                        params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                1.0f);             //创建LayoutParams对象
                        params.setMargins(40,20,40,20);//设置位置
                        commentEdit.setLayoutParams(params); //使设置好的布局参数应用到输入框
                        Log.e("TAG", "onGlobalLayout: 软键盘隐藏");
                    }
                }
            }
        });
    }

    /**
     * Restyles the two sort tabs from sortType. It runs once from onCreate and again on each tab
     * click. Only colors and icons change here; messages and page are left as they are.
     */
    public void initData() {
        if (sortType == 0) {
            hotTab.setTextColor(Color.parseColor("#A900F5"));
            hotImage.setBackgroundResource(R.drawable.sort_on);
            newsTab.setTextColor(Color.parseColor("#000000"));
            newImage.setBackgroundResource(R.drawable.sort_out);
        } else {
            newsTab.setTextColor(Color.parseColor("#A900F5"));
            newImage.setBackgroundResource(R.drawable.sort_on);
            hotTab.setTextColor(Color.parseColor("#000000"));
            hotImage.setBackgroundResource(R.drawable.sort_out);
        }
    }

    /**
     * Called from a successful loadComments. A first page replaces the list, and later pages
     * append to it. Each JSON object is turned back into a string and parsed by Jackson, ignoring
     * unknown fields. Entries that equals already finds in messages are skipped.
     */
    private void appendMessages(JSONArray list){
        try{
            // Page 1 clears the list first, so a fresh first load replaces the old rows instead of
            // piling on top of them.
            if(page==1){
                messages.clear();
            }

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int newNum = list.length();
            if (list.length() > 0) {
                for (int i=0; i<newNum; i++) {
                    EveryDayTopicMsg msg = mapper.readValue(list.getJSONObject(i).toString(), EveryDayTopicMsg.class);
                    if (!messages.contains(msg)) {
                        messages.add(msg);
                    }
                }
            } else if (page == 1 && list.length() == 0) {
                noMoreData = true;
            }else{
                noMoreData=true;
                footerText.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
                footerText.setText(getString(R.string.message_board_no_more_data));
            }
            // Reached only if parsing never throws. If one item fails, the messages parsed before
            // it stay in the list and loading keeps its true value.
            loading=false;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the outer messages list directly, so any code that changes that list must call
     * notifyDataSetChanged afterwards. Item ids are simply positions.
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
            ViewHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.topic_msg_item, parent, false);
                vh = new ViewHolder();
                vh.contentLayout=(LinearLayout) convertView.findViewById(R.id.ll_content);
                vh.zanLayout=(LinearLayout) convertView.findViewById(R.id.ll_zan);
                vh.timeView=(TextView) convertView.findViewById(R.id.time);
                vh.nameView=(TextView) convertView.findViewById(R.id.name);
                vh.msgCountView=(TextView) convertView.findViewById(R.id.msg_len);
                vh.zanCountView=(TextView) convertView.findViewById(R.id.zan_len);
                vh.contentView=(TextView) convertView.findViewById(R.id.content);
                vh.zanImage=(ImageView) convertView.findViewById(R.id.zan_img);
                vh.replyView1=(TextView) convertView.findViewById(R.id.content_in_1);
                vh.replyView2=(TextView) convertView.findViewById(R.id.content_in_2);
                vh.replyMoreView=(TextView) convertView.findViewById(R.id.content_in_3);
                vh.photoView=(RoundHomeImgView) convertView.findViewById(R.id.iv_image);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Any exception while binding, such as a null reply list, is printed, and the row is
            // returned with whatever was set before the throw.
            try {
                vh.nameView.setText(messages.get(position).getUserName());
                vh.timeView.setText(messages.get(position).getCreatedAt());
                Log.e("TAG", "getView: "+messages.get(position));
                vh.zanCountView.setText(String.valueOf(messages.get(position).getZanList().size()));
                vh.msgCountView.setText(String.valueOf(messages.get(position).getReplyList().size()));
                // With two or more replies, the first two are previewed and a total line is added.
                // For example, 5 replies gives two previews plus "共5条评论>". The span ends at name
                // length plus 1, so for the name "Ann" it covers indexes 0 to 4 and grays "Ann：".
                if (messages.get(position).getReplyList().size()>=2){
                    vh.replyView1.setVisibility(View.VISIBLE);
                    vh.replyView2.setVisibility(View.VISIBLE);
                    vh.replyMoreView.setVisibility(View.VISIBLE);
                    String contentStr1=messages.get(position).getReplyList().get(0).getUserName()+"："+messages.get(position).getReplyList().get(0).getContent();
                    SpannableString sp1=buildColoredText(contentStr1,"#999998",0,messages.get(position).getReplyList().get(0).getUserName().length()+1);
                    vh.replyView1.setText(sp1);
                    String contentStr2=messages.get(position).getReplyList().get(1).getUserName()+"："+messages.get(position).getReplyList().get(1).getContent();
                    SpannableString sp2=buildColoredText(contentStr2,"#999998",0,messages.get(position).getReplyList().get(1).getUserName().length()+1);
                    vh.replyView2.setText(sp2);
                    vh.replyMoreView.setText("共"+String.valueOf(messages.get(position).getReplyList().size())+"条评论>");
                }else if (messages.get(position).getReplyList().size()==1){
                    vh.replyView1.setVisibility(View.VISIBLE);
                    vh.replyView2.setVisibility(View.GONE);
                    vh.replyMoreView.setVisibility(View.GONE);
                    String contentStr1=messages.get(position).getReplyList().get(0).getUserName()+"："+messages.get(position).getReplyList().get(0).getContent();
                    SpannableString sp1=buildColoredText(contentStr1,"#999998",0,messages.get(position).getReplyList().get(0).getUserName().length()+1);
                    vh.replyView1.setText(sp1);
                }else {
                    vh.replyView1.setVisibility(View.GONE);
                    vh.replyView2.setVisibility(View.GONE);
                    vh.replyMoreView.setVisibility(View.GONE);
                }
                vh.contentView.setText(messages.get(position).getContent());
                ImageLoader.getInstance().displayImage(messages.get(position).getUserPhoto(), vh.photoView, displayOptions);
                // Picks the filled or gray like icon on every bind, so a recycled row never keeps
                // another message's like state.
                if (messages.get(position).isIsZan()){
                    vh.zanImage.setBackgroundResource(R.drawable.topic_zan_t);
                }else{
                    vh.zanImage.setBackgroundResource(R.drawable.topic_zan_gray);
                }
                // Each bind installs a new listener in place of the old one. It captures this
                // position and this holder's icon and count views, so likeMessage updates the
                // views that showed the message at tap time.
                vh.zanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("TAG", "getView: "+messages.get(position));
                        try{
                            // The like response is written back into the message that was at
                            // clickedPosition when the request was sent.
                            clickedPosition=position;
                            likeMessage(messages.get(position).getCreatedUserId(),messages.get(position).getId(),vh.zanImage,vh.zanCountView);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
             return convertView;
        }

        /**
         * Applies one foreground color span over the half-open range from start to end. If the
         * color fails to parse or the range is invalid, the exception is caught and the text is
         * returned uncolored.
         */
        private SpannableString buildColoredText(String text, String hex, int start, int end) {
            SpannableString sp = new SpannableString(text);
            try {
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(hex));
                sp.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sp;
        }
    }
    /**
     * Holds the child views looked up once per inflated row. It is stored as the row's tag and
     * read back when the row is recycled.
     */
    static class ViewHolder {
            LinearLayout contentLayout;
            LinearLayout zanLayout;
            TextView timeView;
            TextView nameView;
            TextView msgCountView;
            TextView zanCountView;
            TextView contentView;
            ImageView zanImage;
            TextView replyView1;
            TextView replyView2;
            TextView replyMoreView;
            RoundHomeImgView photoView;
        }

    /**
     * Posts the text in the comment field, untrimmed, with the member id, the track id, the
     * product field and the source field. On success with code 0, the server's returned item is
     * inserted at the top of the list and the list height is measured again.
     */
    private void submitComment(){
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/msg/addComment");
        Map<String, String> events = new HashMap<>();
        events.put("uid", String.valueOf(memberId));
        events.put("product","6");
        events.put("item_id", String.valueOf(track.getId()));
        events.put("content", commentEdit.getText().toString());
        events.put("source","android");
        Log.e("TAG", "submitComment: "+events);
        new AuthRequest(context, Request.Method.POST, url,"msg_addComment",events,"",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Cleared on failure so the user can press send again.
                submitting=false;
                Toast.makeText(getApplicationContext(),getString(R.string.input_submit_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result",result);
                try {
                    // Cleared before parsing, so submitting is reset even if the JSON is malformed
                    // or the code is not 0. A non-zero code shows no message to the user.
                    submitting=false;
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 0) {
                        commentEdit.setText("");
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        Toast.makeText(getApplicationContext(),"评论成功",Toast.LENGTH_SHORT).show();
                        EveryDayTopicMsg msg = mapper.readValue(json.getJSONObject("data").getJSONObject("item").toString(), EveryDayTopicMsg.class);
                        messages.add(0,msg);
                        adapter.notifyDataSetChanged();
                        measureListHeight(listView);

                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"评论失败",Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Sends a like for one message. The response carries that message's full like list, which
     * replaces the stored list and drives the icon and count in the row that was tapped.
     */
    private void likeMessage(int createdUserId,int msgId, final ImageView zanImage,final TextView zanCountView){
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/msg/addLike");
        Map<String, String> events = new HashMap<>();
        events.put("uid", String.valueOf(memberId));
        events.put("msgid", String.valueOf(msgId));
        events.put("msguid", String.valueOf(createdUserId));
        // The message object is captured now, by reference, so the response updates the message
        // that was tapped even if the list is refreshed while the request is in flight.
        final EveryDayTopicMsg likedMsg = messages.get(clickedPosition);
        events.put("source","android");
        Log.e("TAG", "submitComment: "+events);
        new AuthRequest(context, Request.Method.POST, url,"msg_addLike",events,"",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(),getString(R.string.input_submit_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result",result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 0) {
                        JSONArray list = json.getJSONObject("data").getJSONArray("list");
                        final ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        List<EveryDayTopicMsg.ZanListBean> zanNewList=new ArrayList<>();
                        likedMsg.getZanList().clear();
                        for (int i=0; i<json.getJSONObject("data").getJSONArray("list").length(); i++) {
                            EveryDayTopicMsg.ZanListBean zan = mapper.readValue(json.getJSONObject("data").getJSONArray("list").getJSONObject(i).toString(), EveryDayTopicMsg.ZanListBean.class);
                            if (!messages.contains(zan)) {
                                zanNewList.add(zan);
                            }
                        }
                        // The icon ends filled if any like was made by memberId. For example, with
                        // authors [7, 12] and memberId 12, the first pass sets gray, the second
                        // sets filled and breaks.
                        for(int i=0;i<zanNewList.size();i++){
                            if (zanNewList.get(i).getCreatedUserId()==memberId){
                                zanImage.setBackgroundResource(R.drawable.topic_zan_t);
                                break;
                            }else{
                                zanImage.setBackgroundResource(R.drawable.topic_zan_gray);
                            }
                        }
                        // The loop above never runs for an empty list, so this sets the gray icon
                        // explicitly.
                        if (zanNewList.size()==0){
                            zanImage.setBackgroundResource(R.drawable.topic_zan_gray);
                        }
                        // The count shows the size of the rebuilt list, which is then stored as
                        // the message's like list so later binds of this row agree with it.
                        zanCountView.setText(String.valueOf(zanNewList.size()));
                        likedMsg.setZanList(zanNewList);


                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),getString(R.string.jmui_sdk_87x_871104), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * 加载消息列表
     */
    private void loadComments() {
        // The URL path carries the member id, a fixed product segment, the track id and the
        // current page. A page that fails is rolled back by one, but never below 1, so the next
        // scroll asks for the same page again.
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/msg/list/"+memberId+"/"+6+"/"+track.getId()+"/"+page);
        new AuthRequest(getApplicationContext(),Request.Method.GET, url, "msg_list",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loading = false;
                if (page > 1) {
                    page--;
                }
            }
            @Override
            public void onSuccess(String s) {
                Log.i("response=", s);
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.getInt("code") == 0) {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONArray list = json.getJSONObject("data").getJSONArray("list");
                        // appendMessages decides between replacing and appending by reading page,
                        // so page must already hold the number of the page being loaded.
                        appendMessages(list);
                    } else {
                        loading = false;
                        if (page > 1) {
                            page--;
                        }
                    }
                    // Runs after both a code-0 and a non-zero response, but not after an
                    // exception, which only rolls the state back.
                    adapter.notifyDataSetChanged();
                    measureListHeight(listView);
                } catch (Exception e) {
                    e.printStackTrace();
                    loading = false;
                    if (page > 1) {
                        page--;
                    }
                }
            }
        };
    }

    /**
     * 判断有几条数据,并设置ListView高度
     */
    private void measureListHeight(ListView listView){
        // getAdapter returns the adapter as ListView wraps it once a footer is added, so the count
        // and the measured views include the footer row.
        Adapter listAdapter = listView.getAdapter();
        if(listAdapter==null){
            return;
        }
        int totalHeight = 0;
        int adapterCount = listAdapter.getCount();

        // Rows are measured at most the screen width minus 40dp. For example, 1080px at density 3
        // gives 1080 - 120 = 960px.
        int mAdapterWidth = getResources().getDisplayMetrics().widthPixels - dip2px(this,40);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mAdapterWidth, View.MeasureSpec.AT_MOST);
        for(int i=0; i<adapterCount;i++){
            View adapterItem = listAdapter.getView(i,null,listView);
            // An UNSPECIFIED height spec lets each row report its full natural height.
            adapterItem.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += adapterItem.getMeasuredHeight();
        }
        //计算高度
        totalHeight=totalHeight+listView.getDividerHeight() * (listAdapter.getCount() - 1);
        ViewGroup.LayoutParams params = this.listView.getLayoutParams();
        params.height = totalHeight;
        this.listView.setLayoutParams(params);
    }
    /**
     * Converts dp to pixels, rounding to the nearest pixel. For example, 40dp at density 2.625
     * gives 105 + 0.5, which truncates to 105.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Opens ShareDialogActivity with a signed share link built from the track id and the current
     * user's uid as referrer. The sound title is sent as both the title and the body, and the
     * cover path as the image.
     */
    private void shareTrack() {
        String shareUrl = UrlBuilder.appendSignedParams("https://h5.app.example/fm/album/"+track.getId() + "?refid=" + CrashApplication.getInstance().getUid());
        String shareTitle=track.getSoundTitle();
        String shareBody= track.getSoundTitle();
        String imgUrl=track.getCoverpath();
        Intent i = new Intent(context, ShareDialogActivity.class);
        i.putExtra("share_url", shareUrl);
        i.putExtra("share_title", shareTitle);
        i.putExtra("share_body", shareBody);
        i.putExtra("share_img", imgUrl);
        i.putExtra("record_id",""+track.getId());
        i.putExtra("record_id2",-1);
        i.putExtra("type","fm");
        startActivity(i);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); //获取系统的输入法管理器
        boolean isOpen = imm.isActive();  //判断是否开启了输入法界面
        if (isOpen && this.getCurrentFocus()!=null) {
            if (this.getCurrentFocus().getWindowToken() != null) {
                //调用隐藏输入法的功能
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void bindEvents() {
        // Sends the "refresh_fm_msg" broadcast before finishing, exactly as onKeyDown does for the
        // hardware back key, so the receivers for that action run on either exit path.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setAction("refresh_fm_msg");
                CommentActivity.this.sendBroadcast(intent);
                CommentActivity.this.finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up to Android 12L, sharing first asks for the write-storage permission and then
                // continues in onRequestPermissionsResult. Newer versions share right away.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    boolean hasWriteStoragePermission = ContextCompat.checkSelfPermission(CommentActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    if (!hasWriteStoragePermission) {
                        ActivityCompat.requestPermissions(CommentActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                    } else {
                        shareTrack();
                    }
                } else {
                    shareTrack();
                }
            }
        });
        // Both tab handlers only set sortType and restyle the tabs through initData.
        newLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sortType = 1;
                CommentActivity.this.initData();
            }
        });
        hotLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sortType = 0;
                CommentActivity.this.initData();
            }
        });
        // Position messages.size() is the footer row, so a tap there is ignored instead of
        // indexing past the end of the list.
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                try{
                    if(position!=messages.size()){
                        Intent intent=new Intent(getApplicationContext(),EveryDayTopicMsgDetails.class);
                        intent.putExtra("item_id",messages.get(position).getId());
                        startActivity(intent);
                        Log.e("TAG", "onItemClick: "+messages.get(position).getId());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        listView.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // Loads the next page only when scrolling has stopped, the last visible position
                // is at least 10 and is the last row, and no load is running or finished. For
                // example, 20 messages plus the footer give 21 rows, so stopping at position 20
                // triggers page 2. With 9 messages the last position is 9, so no load is
                // triggered.
                if (scrollState == 0 && absListView.getLastVisiblePosition()>=10 && absListView.getLastVisiblePosition() == absListView.getCount() - 1 && !loading && !noMoreData) {
                    // loading is set before the request starts so another idle event cannot fire a
                    // duplicate load for the same page.
                    loading = true;
                    page++;
                    footerText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);
                    loadComments();
                    footerText.setText(getString(R.string.address_book_loading));
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Text that is blank after trimming is rejected with a centered toast. Otherwise the
        // keyboard is hidden and the post is sent, unless one is already in flight.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = commentEdit.getText().toString();
                Log.e("TAG", "onClick: "+txt);
                if (txt.trim().equals("")) {
                    ToastUtil.showCenterToast(getApplicationContext(), getResources().getString(R.string.enter_content));
                } else {
                    if (!submitting) {
                        hideKeyboard();
                        submitting = true;
                        submitComment();
                    }
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.setAction("refresh_fm_msg");
            CommentActivity.this.sendBroadcast(intent);
            CommentActivity.this.finish();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareTrack();
            } else {
                Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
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
}
