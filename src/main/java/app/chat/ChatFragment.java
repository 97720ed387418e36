/*
 * Runs a chat screen that sends the user's question to a server and shows the answer piece by
 * piece in a RecyclerView as server-sent events arrive. The send button adds the user bubble and
 * calls streamChat. The event callbacks run off the main thread, so they hand each parsed chunk to
 * uiHandler, which appends it to the last message with the same message id or adds a new entry.
 * msgList is the same list object the adapter displays, so each change to it is followed by a
 * notify call. The flags sending and streamDone gate new requests and late chunks, conversationId
 * links follow-up questions, and on resume an empty list makes a signed-in user's history load.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter5.ChatMsgAdapter;
import app.enums.ContentFormat;
import app.home3.BaseFragment;
import app.util.AnalyticsEventUtil;
import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import enums.PageSource;
import enums.TrackEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.chat.ChatMessage;
import net.syrivik.mima96.domain.chat.ChatMsg;
import net.syrivik.mima96.widget.MyFragmentTabHost;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.sse.RealEventSource;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Views are looked up in onCreateView, so every view field is null until that has run, and the
 * handler, watcher and listeners below assume it has.
 */
public class ChatFragment extends BaseFragment {

  public String tag = this.getClass().getSimpleName();
  public View rootView;
  public Context context;
  public FragmentManager fragmentManager;
  public androidx.fragment.app.FragmentTransaction transaction;
  public boolean loaded = false;
  public MyFragmentTabHost tabHost;
  public ImageButton backButton;
  public ImageView moreButton;
  public PopupWindow popupMenu;
  public View menuView;
  public TextView newChatTv;
  public TextView clearTv;
  public TextView privacyTv;
  public DisplayImageOptions displayOptions;
  public RelativeLayout stepOneLayout;
  public RelativeLayout stepTwoLayout;
  public RelativeLayout stepThreeLayout;
  /**
   * Keyboard state last applied to the input bar. It stays null until the first layout pass.
   */
  public Boolean inputBarKeyboard;
  public EditText inputText;
  public Button sendButton;
  public RecyclerView msgRecyclerView;
  public ChatMsgAdapter chatAdapter;
  public ImageView loadingImage;
  public Member currentUser;
  public String aiAvatar;
  public String coverPath;
  public ProgressBar progressBar;
  public GestureDetector gestureDetector;
  /**
   * Sent with every stream request. Each received event overwrites it with the server's
   * conversationId, and the new-chat menu item resets it to empty.
   */
  public String conversationId = "";

  /**
   * Same list object that ChatMsgAdapter displays, so any add or clear here must be followed by a
   * notify call on the adapter.
   */
  public List<ChatMsg> msgList = new ArrayList<>();

  /**
   * True from streamChat until the event source closes or fails. While it is true, streamChat
   * returns at once and the send button ignores non-blank input.
   */
  public Boolean sending = Boolean.FALSE;
  /**
   * Kept so onDestroy can cancel a stream that is still running.
   */
  private EventSource activeEventSource;

    // 定义一个用于更新UI的Handler
    public Handler uiHandler = new Handler() {
        // Runs on the main thread. what 1 is a text chunk to merge into the last message, what 2
        // is a JSON-format message added as its own entry after 1000 ms, and 101 resets the send
        // icon once a stream ends. Map values pass through String.valueOf, so a null dataFormat
        // arrives as the text "null".
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Map<String, String> hashMap = new HashMap();
                hashMap = (Map<String, String>) msg.obj;
                String content=String.valueOf(hashMap.get("sb"));
                String messageId = String.valueOf(hashMap.get("messageId"));
                String dataFormat = String.valueOf(hashMap.get("dataFormat"));
                Log.i("messageId",messageId);
                // A chunk continues the last entry in the list. When the list is empty, for example
                // after a clear, a non-blank chunk starts a new AI message.
                if (chatAdapter.getItemCount() == 0) {
                    if(StringUtils.isNotBlank(content)){
                        addMessage(0,content,messageId,dataFormat,0);
                    }
                    return;
                }
                // Example: the last entry has id 7 and text "Hel". A chunk "lo" with id 7 turns it
                // into "Hello" in place, while a chunk with id 8 adds a new entry.
                ChatMsg chatMsg=msgList.get(chatAdapter.getItemCount()-1);
                Log.i("chatMsg.getContent()",String.valueOf(chatMsg.getContent()));
                Log.i("chatMsg.getMessageId",String.valueOf(chatMsg.getMessageId()));
                Log.i("msgId.equals",String.valueOf(messageId.equals(chatMsg.getMessageId())));
                if(messageId.equals(chatMsg.getMessageId())){
                    Log.i("notifyItemChanged",content);
                    chatMsg.setContent(chatMsg.getContent()+content);
                    chatAdapter.notifyItemChanged(chatAdapter.getItemCount()-1);
                    msgRecyclerView.smoothScrollToPosition(chatAdapter.getItemCount()-1);
                } else {
                    Log.i("notifyItemInsert",content);
                    // Blank chunks, such as the empty end marker sent under message id 0, never
                    // open a new entry.
                    if(StringUtils.isNotBlank(content)){
                        addMessage(0,content.toString(),messageId,dataFormat,0);
                    }
                }
            } else if(msg.what == 2) {
                Map<String, String> hashMap = new HashMap();
                hashMap = (Map<String, String>) msg.obj;
                String content=String.valueOf(hashMap.get("sb"));
                String messageId = String.valueOf(hashMap.get("messageId"));
                String dataFormat = String.valueOf(hashMap.get("dataFormat"));
                Log.i("messageId",messageId);
                // Added even when blank, after the 1000 ms delay, so the entry shows after any
                // text already queued.
                addMessage(0,content.toString(),messageId,dataFormat,1000);
            } else if(msg.what == 101) {
                sendButton.setBackground(context.getDrawable(R.mipmap.chat_send_default_btn));
            }
        }
    };

  public boolean waiting = false;
  /**
   * Set when a [DONE] answer arrives, so later chunks are dropped until onOpen of the next stream
   * resets it.
   */
  public Boolean streamDone = false;

  public TextWatcher inputWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      // Switches the send icon between active and default as the field gains or loses non-blank
      // text. Clearing the field after a send fires this as well.
      String kw = charSequence.toString();
      if(StringUtils.isNotBlank(kw)){
        sendButton.setBackground(context.getDrawable(R.mipmap.chat_send_btn));
      }else{
        sendButton.setBackground(context.getDrawable(R.mipmap.chat_send_default_btn));
      }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
  };


  /**
   * Converts density-independent pixels using the display density. For example, 100 dp at density
   * 3.0 gives 300 px, truncated to an int.
   */
  private int dpToPx(float dp) {
    Resources resources = getResources();
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
  }

  public static void hideKeyboard(Activity activity) {
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    //获取当前窗口的DecorView，用它的token隐藏软键盘
    View v = activity.getWindow().peekDecorView();
    // peekDecorView returns null before the window has a decor view, and in that case the keyboard
    // is left as it is.
    if(null!=v){
      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
  }

  /**
   * Parsed history entries, used to skip duplicates within one history batch. It is cleared at the
   * start of each parse, while msgList is not.
   */
  public List<ChatMessage> chatMessages = new ArrayList<>();

  /**
   * Maps each JSON entry to ChatMessage, ignoring unknown fields, and mirrors each new one into
   * msgList as a ChatMsg. The server id becomes the message id, so a later stream chunk carrying
   * the same id appends to that entry. Duplicates are judged by ChatMessage.equals. Any parse
   * failure ends the loop in the catch, and entries already added stay shown.
   */
  public final void parseHistory(JSONArray listJson){
    try {
      chatMessages.clear();
      ObjectMapper objectMapper = new ObjectMapper();
      objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
      int count = listJson.length();
      if (count != 0) {

        for (int i = 0; i < count; i++) {
          JSONObject json = listJson.getJSONObject(i);
          ChatMessage msg = objectMapper.readValue(json.toString(),ChatMessage.class);
          if(!chatMessages.contains(msg)){
            Log.i("listJson",msg.getContent());
            chatMessages.add(msg);
            ChatMsg chatMsg;
            // 1: 用户发送的消息, 0: AI回复的消息
            if("USER".equals(msg.getSender())){
              chatMsg=new ChatMsg(msg.getContent(), 1,msg.getDataFormat());
            }else{
              chatMsg=new ChatMsg(msg.getContent(), 0, msg.getDataFormat());
            }
            chatMsg.setMessageId(String.valueOf(msg.getId()));
            msgList.add(chatMsg);
            Log.i("chatMsg.content",chatMsg.getContent());
            // Any parsed entry switches from the welcome layout to the conversation layout.
            stepOneLayout.setVisibility(View.GONE);
            stepTwoLayout.setVisibility(View.VISIBLE);
            chatAdapter.notifyItemInserted(chatAdapter.getItemCount()-1);

            // Jumps without animation, so a long history lands on its newest message.
            msgRecyclerView.scrollToPosition(chatAdapter.getItemCount()-1);

          }
        }
      }
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Loads the current user's stored messages, with the username URI-encoded into the query. A
   * reply with code 0 passes data.list to parseHistory, and any other code shows the server's
   * message as a toast. Only onResume calls this, and only when msgList is empty and the user is
   * not a guest.
   */
  public void fetchHistory() {
    String url = UrlBuilder.appendAppParams("https://api.service.example/ai/api/v1/messages?username="+Uri.encode(CrashApplication.getInstance().getCurrentUser().getUsername()));
    Log.i("url=", url);
    new AuthRequest(context, com.android.volley.Request.Method.GET, url, "recharge", false) {
      @Override
      public void onError(VolleyError error) {
        // Network errors are only logged, and the welcome layout stays.
        error.printStackTrace();
      }

      @Override
      public void onSuccess(String result) {
        Log.i("result=", result);
        try {
          JSONObject reply = new JSONObject(result);
          int errcode = reply.getInt("code");
          if (errcode == 0) {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
            JSONObject data = reply.getJSONObject("data");
            JSONArray listJson =data.getJSONArray("list");
            Log.i("listJson.size",String.valueOf(listJson.length()));

            parseHistory(listJson);
          } else {
            Toast.makeText(ChatFragment.getContext(ChatFragment.this), reply.getString("message"), Toast.LENGTH_SHORT).show();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
  }

  /**
   * Pins the input bar to the bottom with a fixed 100 dp height. The bottom margin is applied only
   * while the keyboard is shown. The bar is only set again when the keyboard state changes: setting
   * it relayouts the window, which calls the global-layout listener again.
   */
  public final void applyInputMargin(boolean keyboardVisible, int bottomMargin) {
    // Boolean.valueOf(...).equals(null) is false, so while inputBarKeyboard is still null the
    // first call always applies its state.
    if (Boolean.valueOf(keyboardVisible).equals(inputBarKeyboard)) return;
    inputBarKeyboard = keyboardVisible;
    if (keyboardVisible) {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT,
              dpToPx(100)
      );
      // bottomMargin is in pixels. The layout listener always passes 640.
      params.setMargins(0, 0, 0, bottomMargin);
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      stepThreeLayout.setLayoutParams(params);
    }else {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT,
              dpToPx(100)
      );
      params.setMargins(0, 0, 0, 0);
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      stepThreeLayout.setLayoutParams(params);
    }
  }

  /**
   * Opens one server-sent-event stream per question. While a stream is active it returns at once.
   * Otherwise it shows the loading image, sets sending and the pause icon, then connects. The
   * question is stripped of surrounding whitespace and URL-encoded as UTF-8, so spaces become "+",
   * while username and conversationId are URI-encoded. The callbacks run on OkHttp threads and
   * reach the views only through uiHandler.
   */
  public final void streamChat(String question) {
    if(sending) return;
    loadingImage.setVisibility(View.VISIBLE); // 允许发新消息，将 loading 重置为可见
    String sendQuestion = StringUtils.strip(question);

    // Set before connecting, so another tap while the request is being set up is ignored.
    sending = Boolean.TRUE;
    sendButton.setBackground(context.getDrawable(R.mipmap.chat_pause_btn));

    String encodedQuestion;
    try {
      encodedQuestion = URLEncoder.encode(sendQuestion, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      encodedQuestion = sendQuestion;
    }

    String url = UrlBuilder.appendAppParams("https://api.service.example/ai/api/v1/chat/stream?username="+Uri.encode(CrashApplication.getInstance().getCurrentUser().getUsername())+"&prompt="+encodedQuestion+"&conversationId="+Uri.encode(conversationId));
    Log.i("url=", url);
      // The read timeout applies between reads, so the stream may sit idle up to five minutes
      // between events before it fails.
      OkHttpClient sseClient = new OkHttpClient.Builder()
              .retryOnConnectionFailure(true).connectTimeout(60L, TimeUnit.SECONDS).readTimeout(5L, TimeUnit.MINUTES)
              .build();
      Request request = new Request.Builder().url(UrlBuilder.backendUrl(url)).build();
      RealEventSource eventSource = new RealEventSource(request, new EventSourceListener() {
        @Override
        public void onOpen(EventSource eventSource, Response response) {
          Log.i("OnOpen============={}", "建立sse连接");
          logEvent("onOpen");
          // Reset for each new stream, so chunks are accepted again after the previous stream's
          // [DONE].
          setStreamDone(ChatFragment.this, Boolean.FALSE);
          // Hides the loading image on the main thread as soon as the connection opens, before any
          // chunk arrives.
          uiHandler.post(() -> getLoadingImage(ChatFragment.this).setVisibility(View.GONE));
        }

        @Override
        public void onFailure(EventSource eventSource, Throwable t, Response response) {
          Log.i("onFailure========== {}", "连接sse失败");
          logEvent("onFailure");
          // Failure and close both clear sending and post what 101, so the next question can be
          // sent and the icon returns to default.
          setSending(ChatFragment.this, Boolean.FALSE);
          Message msg = new Message();
          msg.what = 101;
          uiHandler.sendMessage(msg);
        }

        @Override
        public void onClosed(EventSource eventSource) {
          Log.i("OnClose========== {}", "连接sse关闭");
          logEvent("onClosed");
          setSending(ChatFragment.this, Boolean.FALSE);
          Message msg = new Message();
          msg.what = 101;
          uiHandler.sendMessage(msg);
        }

        // callStartNanos stays 0 unless "callStart" is logged. None of these callbacks pass that
        // text, so the printed times count from the origin of System.nanoTime.
        public long callStartNanos;
        public final void logEvent(String msg) {
          long now = System.nanoTime();
          if (msg.equals("callStart")) {
            callStartNanos = now;
          }
          long elapsedNanos = now - callStartNanos;
          // Prints elapsed seconds with three decimals. For example, 1,500,000,000 ns prints as
          // 1.500.
          System.out.printf("=====> %.3f %s%n", elapsedNanos/1000000000d, msg);
        }

        @Override
        public void onEvent(EventSource eventSource, String id, String type, String data) {

          System.out.println("Received data: " + data);
          logEvent("onEvent");
          try {
            JSONObject jsonObject = new JSONObject(data);
            setConversationId(ChatFragment.this, jsonObject.getString("conversationId"));
            String messageId = jsonObject.getString("messageId");
            String sb = jsonObject.getString("answer");
            String dataFormat = null;
            if(jsonObject.has("dataFormat")){
              dataFormat=jsonObject.getString("dataFormat");
            }
            int what = 1;
            // Under message id 0, nothing is sent once the stream is done. A [DONE] marks it done
            // and sends an empty chunk, which adds nothing visible.
            if ("0".equals(messageId)) {
              if(isStreamDone(ChatFragment.this)) return;
              if ("[DONE]".equals(sb) && !isStreamDone(ChatFragment.this)) {
                setStreamDone(ChatFragment.this, Boolean.TRUE);
                sb = "";
              }
            } else {
              // JSON-format answers skip the done checks and go out as what 2, which makes a
              // separate delayed entry.
              if (ContentFormat.JSON.getCode().equals(dataFormat)) {
                what = 2;
              } else {
                if(isStreamDone(ChatFragment.this)) return;
                // For text answers, [DONE] marks the stream done and is replaced by the fixed
                // disclaimer text. The handler then appends that text to the last message with the
                // same id.
                if ("[DONE]".equals(sb) && !isStreamDone(ChatFragment.this)) {
                  setStreamDone(ChatFragment.this, Boolean.TRUE);
                  sb = "\n\nAI生成仅供参考";
                }
                StringUtils.isNotBlank(sb);
              }
            }
            Map<String, String> hashMap = new HashMap();
            hashMap.put("sb", sb);
            hashMap.put("messageId", messageId);
            hashMap.put("dataFormat",dataFormat);
            Message msg = new Message();
            msg.what = what;
            msg.obj = hashMap;
            uiHandler.sendMessage(msg);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      });

      // connect starts the request on OkHttp's threads and returns at once. The source is stored
      // afterwards for onDestroy.
      eventSource.connect(sseClient);
      activeEventSource = eventSource;
  }

  @Override
  public void onDestroy() {
    // Cancels the running stream's call. Removing every message and callback queued on uiHandler
    // then drops chunks already posted, so none of them reaches the views after destroy.
    if (activeEventSource != null) {
      activeEventSource.cancel();
    }
    uiHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override
	public void bindViews(View paramView) {
    progressBar = paramView.findViewById(R.id.body_progressBar);
    backButton = paramView.findViewById(R.id.back_btn);
    moreButton = paramView.findViewById(R.id.more_btn);
    stepOneLayout = paramView.findViewById(R.id.step1_ll);
    stepTwoLayout = paramView.findViewById(R.id.step2_ll);
    stepThreeLayout = paramView.findViewById(R.id.step3_ll);
    loadingImage = paramView.findViewById(R.id.loading_iv);

    inputText = paramView.findViewById(R.id.input_text);
    // From here on, each edit to the field updates the send icon through inputWatcher.
    inputText.addTextChangedListener(inputWatcher);
    sendButton = paramView.findViewById(R.id.send);
    msgRecyclerView = paramView.findViewById(R.id.msg_recycler_view);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    msgRecyclerView.setLayoutManager(layoutManager);
    chatAdapter = new ChatMsgAdapter(context, msgList);
    msgRecyclerView.setAdapter(chatAdapter);

    showLoadingGif();
	}


  public void showLoadingGif(){
    // rootView must already be inflated. onCreateView assigns it before bindViews runs.
    ImageView imageView = rootView.findViewById(R.id.loading_iv);
    // Glide loads the animated GIF from app assets into the loading image, which streamChat shows
    // and onOpen hides.
    com.bumptech.glide.Glide.with(context).load("file:///android_asset/img/chat_loading.gif").into(imageView);
  }

  /**
   * sendType 0 takes the AI avatar and 1 the user's cover image, and any other value leaves the
   * avatar unset. The given message id is what lets later chunks find and extend this entry.
   */
  public void addMessage(int sendType,String content,String messageId,String dataFormat,int delayTime){
    Runnable add = new Runnable() {
      @Override
      public void run() {

      ChatMsg msg1;
      msg1=new ChatMsg(content,sendType,dataFormat);
      if(sendType==0){
        msg1.setAvatar(getAiAvatar(ChatFragment.this));
      }else if(sendType==1){
        msg1.setAvatar(getCoverPath(ChatFragment.this));
      }
        msg1.setMessageId(messageId);
        Log.i("msg1.getMessageId()",String.valueOf(msg1.getMessageId()));
      msgList.add(msg1);
      chatAdapter.notifyItemInserted(chatAdapter.getItemCount()-1);

      msgRecyclerView.scrollToPosition(chatAdapter.getItemCount()-1);
      }};
    // Without a delay the message is added at once, so the next chunk of its stream finds it last.
    if (delayTime > 0) new Handler().postDelayed(add, delayTime); else add.run();
  }

  /**
   * Always posted through a new Handler, even with delay 0, so the bubble is added after the
   * current click handler returns. This constructor takes no format, and no message id is set.
   */
  public void addUserMessage(int sendType,String content,int delayTime){
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {

        ChatMsg msg1;
        msg1=new ChatMsg(content,sendType);
        if(sendType==0){
          msg1.setAvatar(getAiAvatar(ChatFragment.this));
        }else if(sendType==1){
          msg1.setAvatar(getCoverPath(ChatFragment.this));
        }
        msgList.add(msg1);
        chatAdapter.notifyItemInserted(chatAdapter.getItemCount()-1);

        msgRecyclerView.scrollToPosition(chatAdapter.getItemCount()-1);
      }},delayTime);
  }


  /**
   * Shows the login warning and opens the login screen, without waiting for a result.
   */
  public void promptLogin(){
    Toast.makeText(context, getResources().getString(R.string.activity_login_warning),Toast.LENGTH_SHORT).show();
    Intent i = new Intent(context, V9LoginByWxActivity.class);
    startActivity(i);
  }

  public void setupListeners(){
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Back switches the host to its first tab rather than leaving the activity.
        getTabHost(ChatFragment.this).setCurrentTab(0);

      }
    });

    moreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The popup and its items are built on the first tap and reused afterwards. setupMenu
        // needs the three text views assigned before it runs.
        if(null == getPopupMenu(ChatFragment.this)){
          LayoutInflater inflater =(LayoutInflater) getContext(ChatFragment.this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          setMenuView(ChatFragment.this, inflater.inflate(R.layout.v10_chat_header_menu, null));
          setNewChatTv(ChatFragment.this, getMenuView(ChatFragment.this).findViewById(R.id.chat_new_tv));
          setClearTv(ChatFragment.this, getMenuView(ChatFragment.this).findViewById(R.id.chat_clear_tv));
          setPrivacyTv(ChatFragment.this, getMenuView(ChatFragment.this).findViewById(R.id.chat_privacy_tv));
          setupMenu();

          setPopupMenu(ChatFragment.this, new PopupWindow(getMenuView(ChatFragment.this), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true));
          getPopupMenu(ChatFragment.this).setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
          getPopupMenu(ChatFragment.this).setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        }

        getPopupMenu(ChatFragment.this).setFocusable(true);
        getPopupMenu(ChatFragment.this).setOutsideTouchable(true);
        getPopupMenu(ChatFragment.this).setTouchable(true);

        // Giving the popup a background drawable lets it close on touches outside it.
        getPopupMenu(ChatFragment.this).setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // Offsets are in pixels, and with TOP|RIGHT gravity x is measured from the right edge. For
        // example, a button at screen y 150 that is 60 px tall gives y = 230, just below it.
        int xOffset = 20;
        int yOffset = location[1] + v.getHeight() + 20;

        getPopupMenu(ChatFragment.this).showAtLocation(v, Gravity.TOP|Gravity.RIGHT, xOffset, yOffset);
      }
    });

    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Guests are sent to login, and nothing is sent.
        if(CrashApplication.isGuester()){
          promptLogin();
          return;
        }
        String content = getInputText(ChatFragment.this).getText().toString();
        Log.i(getTag(ChatFragment.this),"content:"+content);
        // The tip toast shows for blank input even while a stream is running.
        if(StringUtils.isBlank(content))
            Toast.makeText(getContext(ChatFragment.this), getString(R.string.chat_send_tip), Toast.LENGTH_SHORT).show();
        if (StringUtils.isNotBlank(content) && !sending) {
          getStepOneLayout(ChatFragment.this).setVisibility(View.GONE);
          getStepTwoLayout(ChatFragment.this).setVisibility(View.VISIBLE);
          hideKeyboard(getActivity());
          addUserMessage(1, content,0);
          // Clearing the field fires the text watcher, which sets the default icon. streamChat
          // runs after it and sets the pause icon, so this order leaves the pause icon showing.
          getInputText(ChatFragment.this).setText("");
          streamChat(content);
        }
      }
    });

    // Runs on every layout pass of the window, so applyInputMargin's state check keeps it from
    // setting the bar repeatedly.
    inputText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        Rect r = new Rect();
        getInputText(ChatFragment.this).getWindowVisibleDisplayFrame(r);
        int screenHeight = getInputText(ChatFragment.this).getRootView().getHeight();
        // 判断键盘是否弹出
        if (screenHeight - r.bottom > screenHeight * 0.15) {
          applyKeyboardLayout(ChatFragment.this, true,640);
        } else {
          applyKeyboardLayout(ChatFragment.this, false,640);
        }
      }
    });
  }

  /**
   * Wires the popup's three items, which must already be assigned from the inflated menu view.
   */
  public void setupMenu(){
    newChatTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsEventUtil.sendCountlyEvent( TrackEvent.AT_SCANQRCODE, PageSource.V9_HOME);
        // With an empty id the next request carries no conversation, and the first event of that
        // stream stores the id it returns. The shown messages stay in place.
        setConversationId(ChatFragment.this, "");
        ToastUtil.showBottomToast(getContext(ChatFragment.this),getString(R.string.chat_has_new));
        if(getPopupMenu(ChatFragment.this)!=null)
        getPopupMenu(ChatFragment.this).dismiss();
      }
    });

    clearTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsEventUtil.sendCountlyEvent( TrackEvent.SIGNIN, PageSource.V9_HOME);
        // clearChat dismisses the popup itself once the server replies.
        clearChat();
      }
    });

    privacyTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(getPopupMenu(ChatFragment.this)!=null)
          getPopupMenu(ChatFragment.this).dismiss();
        Intent intent = new Intent(getContext(ChatFragment.this), V9TravelWebViewActivity.class);
        // The web view activity gets the page address and a title through extras.
        intent.putExtra("url", "https://oss.service.example/upload220/app/ai-rules.html");
        intent.putExtra("title", getString(R.string.chat_menu_privacy));
        getContext(ChatFragment.this).startActivity(intent);
      }
    });
  }

  /**
   * Deletes all stored messages for the user on the server. On code 0 both local lists are cleared
   * and the welcome layout returns, and any other code toasts the server's message. The popup is
   * dismissed after any reply that parses, but stays open on a network error.
   */
  public void clearChat(){
    String url = UrlBuilder.appendAppParams("https://api.service.example/ai/api/v1/deleteAllMessages?username="+Uri.encode(CrashApplication.getInstance().getCurrentUser().getUsername()));
    Log.i("url=", url);
    new AuthRequest(context, com.android.volley.Request.Method.DELETE, url, "deleteAllMessages", false) {
      @Override
      public void onError(VolleyError error) {
        error.printStackTrace();
      }

      @Override
      public void onSuccess(String result) {
        Log.i("result=", result);
        try {
          JSONObject reply = new JSONObject(result);
          int errcode = reply.getInt("code");
          if (errcode == 0) {
            getChatMessages(ChatFragment.this).clear();
            msgList.clear();

            // A full refresh is used because every item was removed at once.
            chatAdapter.notifyDataSetChanged();

            stepOneLayout.setVisibility(View.VISIBLE);
            stepTwoLayout.setVisibility(View.GONE);
            ToastUtil.showBottomToast(ChatFragment.getContext(ChatFragment.this),ChatFragment.this.getString(R.string.chat_has_clear));

          } else {
            Toast.makeText(ChatFragment.getContext(ChatFragment.this), reply.getString("message"), Toast.LENGTH_SHORT).show();
          }

          if(getPopupMenu(ChatFragment.this)!=null){
            getPopupMenu(ChatFragment.this).dismiss();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  public JSONObject userInfo;
  public void refreshUserState(){

  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
    // Inflated without a parent, so the root's own XML layout params are not applied.
    rootView = paramLayoutInflater.inflate(R.layout.v10_chat_index, null);
    // The static getContext(ChatFragment) returns this field, which the listeners use for toasts
    // and inflation.
    context = getActivity();
    tabHost = (MyFragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
    String property = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
    Log.i("onCreateView_user",property);
    try{
      if(StringUtils.isNotBlank(property)){
      JSONObject jsonObject = new JSONObject(property);
      ObjectMapper objectMapper = new ObjectMapper();
      objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
      currentUser = objectMapper.readValue(jsonObject.toString(),Member.class);
      }

    }catch (Exception e){
      e.printStackTrace();
    }
    currentUser=CrashApplication.getInstance().getCurrentUser();
    coverPath=currentUser.getCoverPath();
    // Pushes this view down by the status bar height each time insets are applied.
    ViewCompat.setOnApplyWindowInsetsListener(rootView.findViewById(R.id.rl_recommend),(v, insets) -> {
      ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
      mp.topMargin = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
      v.setLayoutParams(mp);
      return insets;
    });
    // Views must be bound before setupListeners attaches to them.
    bindViews(rootView);
    setupListeners();
    fragmentManager = getActivity().getSupportFragmentManager();
    transaction = fragmentManager.beginTransaction();
    // 软键盘弹出时平移窗口
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    return rootView;
  }



  /**
   * Reads the stored user info, and refreshUserState runs on every branch, including a parse
   * failure. A non-empty msgList keeps the conversation layout. An empty one shows the welcome
   * layout and, for signed-in users, reloads history, which swaps the layouts again once any entry
   * is parsed.
   */
  @Override
  public void onResume() {
    super.onResume();
    Log.i("my_onResume", "onResume1");
    Log.i("msgList",String.valueOf(msgList.size()));
    try {
      String localStr = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
      if (StringUtils.isNotBlank(localStr)) {
        userInfo = new JSONObject(localStr);
        Log.i("my_onResume", "onResume2");
        refreshUserState();
      } else {
        Log.i("my_onResume", "onResume3");
        refreshUserState();
      }
    } catch (Exception e) {
      refreshUserState();
    }
    if (msgList.size() > 0) {
      stepOneLayout.setVisibility(View.GONE);
      stepTwoLayout.setVisibility(View.VISIBLE);
    } else {
      stepOneLayout.setVisibility(View.VISIBLE);
      stepTwoLayout.setVisibility(View.GONE);
      if(!CrashApplication.isGuester()){
        fetchHistory();
      }
    }
  }


  /**
   * Static accessors give the anonymous listeners field access through ChatFragment.this.
   * getContext(ChatFragment) and getTag(ChatFragment) are static overloads returning this class's
   * own fields, separate from the Fragment methods of the same names.
   */
  public static View getMenuView(ChatFragment instance) {
    return instance.menuView;
  }

  public static PopupWindow getPopupMenu(ChatFragment instance) {
    return instance.popupMenu;
  }

  public static String getCoverPath(ChatFragment instance) {
    return instance.coverPath;
  }

  public static Button getSendButton(ChatFragment instance) {
    return instance.sendButton;
  }

  public static RelativeLayout getStepOneLayout(ChatFragment instance) {
    return instance.stepOneLayout;
  }

  public static RelativeLayout getStepTwoLayout(ChatFragment instance) {
    return instance.stepTwoLayout;
  }

  public static void setClearTv(ChatFragment instance, TextView view) {
    instance.clearTv = view;
  }

  public static void setNewChatTv(ChatFragment instance, TextView view) {
    instance.newChatTv = view;
  }

  public static void setPrivacyTv(ChatFragment instance, TextView view) {
    instance.privacyTv = view;
  }

  public static void setConversationId(ChatFragment instance, String id) {
    instance.conversationId = id;
  }

  public static void setStreamDone(ChatFragment instance, Boolean isDone) {
    instance.streamDone = isDone;
  }

  /**
   * Called from stream callbacks off the main thread. The send button reads the flag on the main
   * thread.
   */
  public static void setSending(ChatFragment instance, Boolean isSending) {
    instance.sending = isSending;
  }

  public static void setMenuView(ChatFragment instance, View view) {
    instance.menuView = view;
  }

  public static void setPopupMenu(ChatFragment instance, PopupWindow menu) {
    instance.popupMenu = menu;
  }

  public static void sendStreamChat(ChatFragment instance, String question) {
    instance.streamChat(question);
  }

  /**
   * Forwards to applyInputMargin, so the keyboard state check applies here too.
   */
  public static void applyKeyboardLayout(ChatFragment instance, boolean visible, int margin) {
    instance.applyInputMargin(visible, margin);
  }

  public static void applyHistory(ChatFragment instance, JSONArray history) {
    instance.parseHistory(history);
  }

  public static String getTag(ChatFragment instance) {
    return instance.tag;
  }

  public static ChatMsgAdapter getChatAdapter(ChatFragment instance) {
    return instance.chatAdapter;
  }

  public static List getChatMessages(ChatFragment instance) {
    return instance.chatMessages;
  }

  public static Context getContext(ChatFragment instance) {
    return instance.context;
  }

  public static EditText getInputText(ChatFragment instance) {
    return instance.inputText;
  }

  /**
   * Returns the boxed flag, which callers unbox in conditions. The shown setters only store TRUE
   * or FALSE.
   */
  public static Boolean isStreamDone(ChatFragment instance) {
    return instance.streamDone;
  }

  public static String getAiAvatar(ChatFragment instance) {
    return instance.aiAvatar;
  }

  public static ImageView getLoadingImage(ChatFragment instance) {
    return instance.loadingImage;
  }

  public static MyFragmentTabHost getTabHost(ChatFragment instance) {
    return instance.tabHost;
  }

  /**
   * Returns the same list the adapter displays, not a copy.
   */
  public static List getChatMsgs(ChatFragment instance) {
    return instance.msgList;
  }

  public static RecyclerView getMessageRecyclerView(ChatFragment instance) {
    return instance.msgRecyclerView;
  }
}
