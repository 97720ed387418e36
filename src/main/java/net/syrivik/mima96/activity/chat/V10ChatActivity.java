/*
 * Runs a chat screen that shows typed text in a RecyclerView and sends it as a prompt to a
 * server-sent-events endpoint, then appends the streamed JSON answer chunks to the list as they
 * arrive. A send click goes through bindClickListeners, which posts the text via sendMsg and
 * starts streamChatAnswer. The event listener parses each chunk on an OkHttp thread and hands it
 * to messageHandler on the main thread, which either extends the last message or inserts a new
 * one. conversationId is shared state: every chunk overwrites it and the next request sends it
 * back. onDestroy cancels the stream and drops queued chunks.
 */
package net.syrivik.mima96.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import util.StatusBarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.chat.ChatMsg;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.sse.RealEventSource;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter5.ChatMsgAdapter;

import app.util.UrlBuilder;
public class V10ChatActivity  extends Activity {
    public DisplayImageOptions displayOptions;
    public EditText inputText;
    public Button sendButton;
    public ImageButton backButton;
    public RecyclerView messageList;
    /**
     * The adapter is built on this same list object, so every add or content change must be
     * followed by a notify call at the matching index.
     */
    public List<ChatMsg> messages = new ArrayList<>();
    public ChatMsgAdapter adapter;
    public Member currentUser;
    public ProgressBar progressBar;
    public String userAvatar;
    public String botAvatar;
    /**
     * Starts empty, so the first request sends an empty conversationId parameter. After that it
     * holds whatever value the server sent in the most recent chunk.
     */
    public String conversationId = "";
    public RelativeLayout step1Layout;
    public RelativeLayout step2Layout;
    public Context context;
    public String tag = getClass().getSimpleName();
    /**
     * Holds only the most recent stream, which each send replaces, so onDestroy can cancel it.
     */
    private EventSource eventSource;

    /**
     * Created during activity construction, so it is bound to the main looper, and handleMessage
     * may touch the list and the views.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ( msg.what == 1){
                Map<String, String> map = new HashMap();
                map = (Map<String, String>) msg.obj;
                String sb = String.valueOf(map.get("sb"));
                String messageId = String.valueOf(map.get("messageId"));
                Log.i("messageId", messageId);
                // Chunks are merged by messageId. For example, "Hel" with id m1 inserts a new
                // item, and a following "lo" with id m1 finds that item last and makes it "Hello".
                // Any other id, or an empty list, inserts a new item.
                ChatMsg lastMsg = messages.isEmpty() ? null : messages.get(messages.size() - 1);
                if (lastMsg != null && messageId.equals(lastMsg.getMessageId())) {
                    lastMsg.setContent(lastMsg.getContent() + sb);
                    Log.i("notifyItemChanged", sb);
                    adapter.notifyItemChanged(messages.size()-1);
                }else{
                    Log.i("notifyItemInsert", sb);
                    // A new answer item is type 0 with userAvatar and stores the messageId, so
                    // later chunks with the same id can find it as the last item.
                    ChatMsg chatMsg = new ChatMsg(sb, 0);
                    chatMsg.setAvatar(userAvatar);
                    chatMsg.setMessageId(messageId);
                    messages.add(chatMsg);
                    adapter.notifyItemInserted(messages.size() - 1);
                    messageList.scrollToPosition(messages.size() - 1);
                }
            }
        }
    };

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            // Pins the font scale to 1.0 whenever it differs, so text in this activity ignores the
            // system font-size setting.
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    public final void streamChatAnswer(String content) {
        // Each value is passed through Uri.encode so that spaces or '&' in the prompt cannot break
        // the query. For example, "a&b" is sent as "a%26b".
        String url = "http://203.0.113.29:8045/chat/stream_?username="+Uri.encode(CrashApplication.getInstance().getCurrentUser().getUsername())+"&prompt="+Uri.encode(content)+"&conversationId="+Uri.encode(conversationId);
        Log.i("url=", url);
        // A new client is built for each send. The 10-minute read timeout lets a long answer
        // stream sit idle between chunks before it fails.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.MINUTES)
                .build();
        // The Accept header asks the server for a text/event-stream response, which the event
        // source needs.
        Request request = new Request.Builder()
                .url(UrlBuilder.backendUrl(url))
                .addHeader("Accept", "text/event-stream")
                .build();

        EventSourceListener listener = new EventSourceListener() {
            @Override
            public void onClosed(EventSource eventSource) {
                Log.i("OnClose========== {}", "连接sse关闭");
            }

            @Override
            public void onEvent(EventSource eventSource, String id, String type, String data) {
                // 处理接收到的数据
                System.out.println("Received data: " + data);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                    // This runs before the blank check, so even empty chunks update
                    // conversationId. If the key is missing, getString throws, the chunk is
                    // dropped and the previous id is kept.
                    conversationId = jsonObject.getString("conversationId");
                    String answer = jsonObject.getString("answer");
                    // Blank or whitespace-only answers add nothing to the list.
                    if(StringUtils.isNotBlank(answer)){
                        String messageId = jsonObject.getString("messageId");
                        Log.i("OnEvent answer:{}", answer);
                        Map<String, String> map = new HashMap<>();  // 创建一个HashMap来存储字符串值
                        map.put("sb", answer);  // 添加一个字符串值
                        map.put("messageId", messageId);  // 添加一个字符串值
                        Message msg = new Message();// 创建一个Message对象
                        msg.what = 1;  // 设置what为1
                        msg.obj = map;  // 设置obj为HashMap
                        // Hands the chunk to the main thread, because this callback runs off it.
                        messageHandler.sendMessage(msg);// 发送Message
                    }

                } catch (JSONException e) {
                    // A malformed chunk is only logged and skipped. The stream keeps running.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(EventSource eventSource, Throwable t, Response response) {
                Log.i("onFailure========== {}", "连接sse失败");
            }

            @Override
            public void onOpen(EventSource eventSource, Response response) {
                Log.i("OnOpen============={}", "建立sse连接");
            }

        };
        // connect enqueues the call on the given client and returns at once. The listener
        // callbacks then fire as the stream opens, delivers events, closes or fails.
        RealEventSource realEventSource = new RealEventSource(request, listener);
        realEventSource.connect(client);
        eventSource = realEventSource;
    }

    public final void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sendMsg = inputText.getText().toString();
                Log.i(tag, "content:" + sendMsg);
                // Blank input, including whitespace only, shows a toast and sends nothing.
                if (StringUtils.isBlank(sendMsg)) {
                    Toast.makeText(context, getString(R.string.ohcard_send_tip), Toast.LENGTH_SHORT).show();
                } else {
                    // The first send swaps step1Layout for step2Layout. Later sends repeat this
                    // with no further change.
                    step1Layout.setVisibility(View.GONE);
                    step2Layout.setVisibility(View.VISIBLE);
                    hideKeyboard(V10ChatActivity.this);
                    // The typed text is posted as type 1 after the default 500 ms delay, while the
                    // request on the next lines starts at once.
                    sendMsg(1, sendMsg);
                    // The text was already read into sendMsg, so clearing the field here does not
                    // affect the request.
                    inputText.setText("");
                    requestAnswer(sendMsg);
                }
            }
        });
    }

    private void requestAnswer(String sendMsg){
        streamChatAnswer(sendMsg);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null if the window has no decor yet; in that case no keyboard is
        // hidden.
        View decorView = activity.getWindow().peekDecorView();
        if (decorView != null) {
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    public final void initViews() {
        backButton = (ImageButton)findViewById(R.id.back_btn);
        progressBar = (ProgressBar)findViewById(R.id.body_progressBar);
        step1Layout = (RelativeLayout) findViewById(R.id.step1_ll);
        step2Layout = (RelativeLayout) findViewById(R.id.step2_ll);
        inputText = (EditText)findViewById(R.id.input_text);
        sendButton = (Button)findViewById(R.id.send);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, or its findViewById calls return null.
        setContentView(R.layout.v10_chat_index);
        StatusBarHelper.setStatusBar(this, true);
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        context = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        currentUser = CrashApplication.getInstance().getCurrentUser();
        // This needs a non-null current user. Its cover path becomes the avatar for type 1
        // messages.
        botAvatar = currentUser.getCoverPath();
        // initViews must come before bindClickListeners, which attaches listeners to the buttons
        // it finds.
        this.initViews();
        this.bindClickListeners();

        messageList = (RecyclerView) findViewById(R.id.msg_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        messageList.setLayoutManager(linearLayoutManager);
        // The adapter shares the messages list rather than a copy of it.
        adapter = new ChatMsgAdapter(context, messages);
        messageList.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        // Clears any fixed orientation before the activity restarts.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly sessions are started here and stopped in onStop, paired with the visible
        // lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onDestroy() {
        if (eventSource != null) {
            eventSource.cancel();
        }
        // A null token removes every pending message on messageHandler, so no queued chunk reaches
        // the adapter after destruction.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    public void sendMsg(final int type, final String content) {
        sendMsg(type, content, 500);
    }

    /**
     * The Handler binds to the calling thread's looper, and the message appears after delay
     * milliseconds. Type 0 gets userAvatar, type 1 gets botAvatar, and any other type gets no
     * avatar.
     */
    public void sendMsg(final int type, final String content, final int delay) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ChatMsg chatMsg = new ChatMsg(content, type);
                if(type == 0){
                    chatMsg.setAvatar(userAvatar);
                }else if(type == 1){
                    chatMsg.setAvatar(botAvatar);
                }
                messages.add(chatMsg);
                adapter.notifyItemInserted(messages.size() - 1);
                messageList.scrollToPosition(messages.size() - 1);
            }
        }, delay);
    }

}
