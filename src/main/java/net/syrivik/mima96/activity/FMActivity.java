/*
 * Plays one audio album on screen. It fetches the album, its guide and all of its tracks page by
 * page, settles on a current track, and then drives MusicService through intents that carry an
 * integer control code, the track index, the progress and the whole track list. The service
 * answers through broadcasts that ProgressReceiver applies to the seek bar, the time labels, the
 * title and the play button, and to the shared fields isPlaying, currentIndex and currentProgress
 * that every later intent reads. Each start first runs the album's paid, free-for-member, bought
 * and per-track paid checks, and shows a purchase dialog when none of them allows playback; on
 * mobile data a prompt appears until AppConfig.flagS is set. A video tab loads the current track's
 * video into UniversalVideoView and keeps seekPosition across tab switches and pause and start,
 * while a comment panel shows the track's first messages and lets the user post and like them.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.adapter4.FmTrackAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.common.AppConfig;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.clock.ClockActivity;
import net.syrivik.mima96.activity.clock.ClockEnrollActivity;
import net.syrivik.mima96.common.MusicService;
import net.syrivik.mima96.domain.EveryDayTopicMsg;
import net.syrivik.mima96.domain.Guide;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.domain.fm.FmTrack;
import net.syrivik.mima96.ui.RoundHomeImgView;
import net.syrivik.mima96.ui.videoview.UniversalMediaController;
import net.syrivik.mima96.ui.videoview.UniversalVideoView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.ScreenUtils;
import app.util.TextFormat;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import androidx.core.app.ActivityCompat;

public class FMActivity extends Activity implements View.OnClickListener {
    public static final String CURRENT_MUSIC = "net.syrivik.mima96.activity.FMActivity.CURRENT_MUSIC";
    public static final String CURRENT_POSITION = "net.syrivik.mima96.activity.FMActivity.CURRENT_POSITION";
    public static final String MUSIC_LENGTH = "net.syrivik.mima96.activity.FMActivity.MUSIC_LENGTH";
    /**
     * Return values of getNetworkState. A result of 0, which has no constant, means that neither
     * wifi nor mobile is connected or connecting. Callers treat the four mobile codes alike and
     * send every other result down the wifi path.
     */
    public static final int NETWORN_2G = 2;
    public static final int NETWORN_3G = 3;
    public static final int NETWORN_4G = 4;
    public static final int NETWORN_MOBILE = 5;
    public static final int NETWORN_WIFI = 1;
    /**
     * Static reference set to the activity in onCreate and set to null in onDestroy, so it is
     * non-null only between those two calls.
     */
    public static FMActivity instance;

    private ImageView commentLayout;
    private ImageView listButton;
    private ImageView playStopButton;
    /**
     * Last positive playback position reported by the UPDATE_PROGRESS broadcast. Every service
     * intent passes it back as currentProgress. It is kept in the service's units, and the seek
     * bar works in those units divided by 1000, so a position of 95000 appears as seek bar
     * progress 95.
     */
    private int currentProgress;
    private ProgressReceiver progressReceiver;
    private EditText commentEdit;
    private InputStream is;
    private TextView send_comment;
    private FileOutputStream fos;
    /**
     * Target file for the local copy of the cover, named after the album id with .jpg and set by
     * initData and setData. downloadBitmap writes into it, so it has to be assigned before a
     * BitmapLoadTask runs, as initData does just before it starts one.
     */
    private File imageFile;
    private ScrollView scrollView;
    private TextView noCommentView;
    private ProgressBar progressBar;
    private RelativeLayout popupLayout;
    /**
     * Assigned only in initView, where it is 0. It fills the start time label and sets the initial
     * seek bar maximum until an UPDATE_DURATION broadcast replaces that maximum.
     */
    private int startPosition;
    private TextView title;
    /**
     * Mirrors the service's state through the ISPLAYING broadcast. playTrack, the start/stop
     * button, the mobile data prompt and both back paths read it to choose between pausing and
     * starting, and dialogVip forces it to false locally.
     */
    private boolean isPlaying = false;
    private ListView fm_play_list2;
    private ProgressDialog loadingDialog;
    private TextView close;
    private ProgressBar bgProgressBar;
    private WebView webView;
    /**
     * Mode taken from the caller's flag extra, 0 when absent. A value of 2 makes startPlayback
     * restart from position 0, and 3, 4 and 10 change what leaving the screen does, both in
     * onBackPressed and in the back button's listener.
     */
    private int flag;
    private TextView introTab;
    private ImageView shareButton;
    private TextView commentTab;
    /**
     * Request code for the storage permission requested before sharing. onRequestPermissionsResult
     * handles only results that carry this value and passes all others to the superclass.
     */
    private int requestCode = 1;
    private LinearLayout contentLayout;
    private LinearLayout commentPage;
    /**
     * 1-based page of the album detail request. ajaxLoadList advances it each time a page holds
     * exactly 10 tracks, and the fm_list_refresh broadcast resets it to 1 before reloading.
     */
    public int trackPage = 1;
    private TextView clock;
    /**
     * 1-based page of the message list. Page 1 makes parseTopicMessages clear both message lists
     * before it adds anything; later pages add to what is already held.
     */
    private int messagePage = 1;
    /**
     * Height in pixels last computed by fitVideoAreaToScreen or setVideoAreaSize. Leaving
     * fullscreen restores the video area to this value, and initView's call to
     * fitVideoAreaToScreen sets it on the first layout pass.
     */
    private int videoHeight;
    private TextView lookCommentView;
    private boolean fullscreen = false;
    /**
     * Rows shown by TopicMessageAdapter. When more than two messages are loaded, only the first
     * two are copied here. A posted comment is inserted at index 0, and a like reply or a
     * refresh_pl2 broadcast edits entries in place.
     */
    private List<EveryDayTopicMsg> topicMessagesList = new ArrayList<>();
    private ImageView blackCover;
    /**
     * Every distinct message parsed since the last page 1, in arrival order. Duplicates are
     * skipped with contains, so they are matched by EveryDayTopicMsg.equals. topicMessagesList is
     * filled from the head of this list.
     */
    private List<EveryDayTopicMsg> topicMsgs = new ArrayList<>();
    private TextView musicTab;
    private ListView commentList;
    private TextView videoTab;
    private TopicMessageAdapter topicMessageAdapter;
    /**
     * Active tab: 1 for audio, 2 for video. The tab listeners act only on a real switch, and
     * onPause and onStart pause or resume the video only while this is 2.
     */
    private int viewMode = 1;
    private LayoutInflater layoutInflater;
    private LinearLayout musicLayout;
    private ListView fm_play_list;
    /**
     * Path last handed to the video view. Comparing it with selectedVideoPath avoids reloading,
     * and resetting seekPosition for, a video that is already loaded. It starts empty, so the
     * first non-blank path always differs and gets loaded.
     */
    private String currentVideoPath = "";
    /**
     * Simple class name, used as the log tag and as the tag cancelled in the HTTP queue when the
     * screen is left.
     */
    private String logTag = getClass().getSimpleName();
    private String selectedVideoPath = "";
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private View musicIndicator;
    private ImageLoadingListener displayListener = new FadeInDisplayListener();
    private View videoIndicator;
    public DisplayImageOptions imageOptions;
    private LinearLayout contentWrapper;
    private RelativeLayout recommendLayout;
    public View videoAreaLayout;
    public SeekBar fm_play_seekBar;
    private ImageButton backButton;
    private LinearLayout editLayout;
    private UniversalVideoView universalVideoView;
    private ImageView fm_author_photo;
    private UniversalMediaController mediaController;
    private TextView fm_start_tv;
    private Boolean isPortrait = false;
    private TextView fm_end_tv;
    private LinearLayout listLayout;
    private RelativeLayout.LayoutParams videoLayoutParams;
    /**
     * This activity, used by the inner classes as the Context for intents, dialogs and network
     * checks.
     */
    public Context context = this;
    /**
     * Current member id, read in onCreate before any request is built. It is a part of every
     * album, message, comment and like request, and it is compared with the author of each like.
     */
    private int memberId;
    /**
     * Video position saved when the video is paused by onPause or by switching to the audio tab. A
     * value of 0 means start over: onStart and the video tab seek and restart only when it is
     * non-zero, and loading a new path resets it to 0.
     */
    private int seekPosition = 0;
    private View backgroundView;
    private boolean initialLoading = true;
    private TextView soundTitle;
    private boolean commentsEmpty = false;
    /**
     * All tracks of the album, gathered across pages without duplicates and in server order. Every
     * service intent sends this whole list as fmAlbum, and currentMusic and currentIndex are
     * indexes into it, so any reordering would change which track an index names.
     */
    private List<FmTrack> trackList = new ArrayList<>();
    /**
     * Set by the send button before submitComment and cleared by both of its callbacks, so a
     * second tap while a post is still in flight is ignored.
     */
    private boolean commentSubmitting = false;
    /**
     * Track whose title, intro, cover and video the screen shows. ajaxLoadList and the playlist
     * tap set it, and the video tab, the completion listener and initData read its video path.
     */
    public FmTrack currentTrack;
    /**
     * Row index of the message being liked. The adapter sets it just before it calls likeMessage,
     * which reads it at once to capture the message to update.
     */
    private int selectedCommentIndex = 0;
    private JSONArray trackArray;
    /**
     * Album from the albumId extra, -1 when absent. Every album detail page after the first is
     * fetched for this field.
     */
    public int albumId;
    private String text;
    /**
     * Track to show, from the trackId extra, -2 when absent. A value of 0 makes ajaxLoadList adopt
     * the first track's id. It also goes into the message list URL and into the comment's item_id,
     * and the playlist moves it to the chosen track.
     */
    public int trackId;
    /**
     * Replaced from every album detail page. Its paid, free, bought and goal fields drive every
     * access check and the clock control, and it is sent in each service intent.
     */
    private FmAlbum album;
    private Guide guide;
    private AlertDialog alertDialog;
    /**
     * Index of the current track in trackList. ajaxLoadList sets it from trackId, and the
     * UPDATE_CURRENT_MUSIC broadcast moves it. Next, previous, start and seek intents send it as
     * currentMusic.
     */
    private int currentIndex = 0;
    private ImageView nextButton;
    private ImageView prevButton;
    /**
     * Last keyboard state seen by the global layout listener in initView, so the comment row is
     * relaid out only when the keyboard opens or closes, not on every layout pass.
     */
    private boolean keyboardShown = false;
    /**
     * Messages requested per page, sent as a path segment of the message list URL.
     */
    public int pageSize = 6;

    /**
     * Shows a Bitmap passed in msg.obj on the author photo and falls back to the screen-width
     * placeholder when obj is null. Built without a Looper argument, it binds to the looper of the
     * thread that constructs the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap authorImage = (Bitmap) msg.obj;
            if (authorImage == null) {
                fm_author_photo.setImageBitmap(createPlaceholderBitmap());
            } else {
                fm_author_photo.setImageBitmap(authorImage);
            }
        }
    };

    /**
     * Handles the four actions registered in onCreate. The branches touch the adapter and views,
     * which exist by then, because onCreate registers this receiver last, after initView.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("fm_list_refresh")) {
                // Only the page counter is reset. trackList keeps its entries, and re-fetched
                // tracks that equal existing ones are skipped, so a refresh adds new tracks rather
                // than rebuilding the list.
                trackPage = 1;
                ajaxLoadList(albumId);

            } else if (action.equals("refresh_fm_msg")) {

                loadMessageList();
            } else if (action.equals("refresh_pl2")) {
                EveryDayTopicMsg goalMsg = (EveryDayTopicMsg) intent.getSerializableExtra("goalmsg");

                Log.i("zan=", goalMsg.getAgreeCount() + "");
                // Replaces every row whose id equals the updated message's id. Removing and
                // re-adding at the same index keeps the row in place, so a change made on another
                // screen shows in the same position. topicMsgs is not changed.
                for (int i = 0; i < topicMessagesList.size(); i++) {
                    if (goalMsg.getId() == topicMessagesList.get(i).getId()) {

                        topicMessagesList.remove(i);
                        topicMessagesList.add(i, goalMsg);

                    }
                }
                topicMessageAdapter.notifyDataSetChanged();
            } else if (action.equals("setImageBg")) {
                // The image at the path extra is loaded by BitmapLoadTask into both the author
                // photo and the black cover, the same way initData loads the track cover. Failures
                // inside the task show the placeholder there; this catch covers only errors raised
                // while starting the task.
                String realPath = intent.getStringExtra("path");

                String[] args = new String[1];

                args[0] = realPath;
                try {
                    new BitmapLoadTask().execute(args);

                } catch (Exception e) {

                    e.printStackTrace();

                    fm_author_photo.setBackgroundResource(R.drawable.placeholder);
                    blackCover.setBackgroundResource(R.drawable.placeholder);

                }
            }
        }
    };

    /**
     * Passed to the video view in initView; its callback body is empty.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
        }
    };

    /**
     * Classifies the current connection: 1 wifi, 2/3/4 for 2G/3G/4G mobile, 5 other mobile, 0 none.
     */
    public static int getNetworkState(Context context) {
        // Wifi is checked first, so a device with wifi connected or connecting returns
        // NETWORN_WIFI even when mobile data is also up.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null) {
            NetworkInfo.State state = wifi.getState();
            if (state != null && (state == NetworkInfo.State.CONNECTED
                    || state == NetworkInfo.State.CONNECTING)) {
                return NETWORN_WIFI;
            }
        }
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null) {
            NetworkInfo.State state = mobile.getState();
            String subtypeName = mobile.getSubtypeName();
            if (state != null && (state == NetworkInfo.State.CONNECTED
                    || state == NetworkInfo.State.CONNECTING)) {
                // For a connected or connecting mobile network, the generation comes from the
                // active network's subtype. Example: subtype 13 returns NETWORN_4G, subtype 5
                // returns NETWORN_3G and subtype 7 returns NETWORN_2G.
                switch (activeNetworkInfo.getSubtype()) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        return NETWORN_2G;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        return NETWORN_3G;
                    case 13:
                        return NETWORN_4G;
                    default:
                        // Unlisted subtypes fall back on the mobile network's subtype name,
                        // compared without case, so a name of wcdma still counts as 3G. Any other
                        // name gives NETWORN_MOBILE.
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA")
                                || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            return NETWORN_3G;
                        }
                        return NETWORN_MOBILE;
                }
            }
        }
        // Reached when neither network is connected or connecting, and also when there is no
        // mobile network info at all.
        return 0;
    }

    private void loadMessageList() {
        // The path segments are member id, page size, track id and page, in that order; with
        // pageSize 6 and messagePage 2 the second group of six is requested. trackId is read at
        // call time, and onCreate calls this right after starting ajaxLoadList, before that reply
        // can change it.
        String url = "https://api.audio-app.example/apiv3/app/a2i/msg/list/" + memberId + "/" + pageSize + "/" + trackId + "/" + messagePage;
        url = UrlBuilder.appendAppParams(url);

        // The outcome arrives only through the onError and onSuccess overrides of this anonymous
        // AuthRequest, and no reference to it is kept.
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "msg_list", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // A failed request clears initialLoading and steps messagePage back by one, never
                // below 1.
                initialLoading = false;
                if (messagePage > 1) {
                    messagePage = messagePage - 1;
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.i("response=", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a code of 0 updates the lists, but the adapter refresh and the height
                    // recalculation below run for any reply that parses.
                    if (jsonObject.getInt("code") == 0) {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONArray messageArray = jsonObject.getJSONObject("data").getJSONArray("list");

                        // parseTopicMessages catches its own exceptions, so a message that fails
                        // to map does not reach the catch below, and messagePage is not stepped
                        // back for it.
                        parseTopicMessages(messageArray);
                    }

                    topicMessageAdapter.notifyDataSetChanged();
                    // Every row is measured again after the data change, so the list grows to show
                    // all of them.
                    adjustListHeight(commentList);
                } catch (Exception e) {
                    e.printStackTrace();
                    initialLoading = false;
                    if (messagePage > 1) {
                        messagePage = messagePage - 1;
                    }

                }
            }
        };

    }

    /**
     * Wifi that is connected or connecting counts as available. Only the video completion listener
     * calls this, to choose between reloading the video and showing the mobile data prompt.
     */
    private boolean isWifiAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.getActiveNetworkInfo();
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null) {
            NetworkInfo.State state = wifi.getState();
            if (state != null && (state == NetworkInfo.State.CONNECTED
                    || state == NetworkInfo.State.CONNECTING)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the comment list's height to the sum of its rows, so every row is laid out at full
     * height. Each row is measured at most the screen width minus 40dp wide, with a height spec of
     * 0, which places no limit on height. One divider is then added between each pair of rows.
     */
    private void adjustListHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels - dip2px(this, 40), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < listAdapter.getCount(); i++) {

            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(desiredWidth, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // Example: three rows of 120, 150 and 90 pixels with a 2 pixel divider give 360 + 2 × 2 =
        // 364.
        totalHeight = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        // The height is applied to commentList rather than to the listView argument; every caller
        // passes commentList.
        ViewGroup.LayoutParams params = commentList.getLayoutParams();
        params.height = totalHeight;

        commentList.setLayoutParams(params);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active and a focused view with a
        // window token exists; in every other case this does nothing.
        if (imm.isActive() && FMActivity.this.getCurrentFocus() != null) {
            if (FMActivity.this.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(FMActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Scales the placeholder drawable by one factor, so its width matches the screen and its
     * height keeps the ratio: a 540 × 300 image on a 1080 pixel wide screen gets scale 2.0 and
     * becomes 1080 × 600.
     */
    private Bitmap createPlaceholderBitmap() {
        int widthOfScreen = ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
        int widthOrg = placeholder.getWidth();
        int heightOrg = placeholder.getHeight();
        float scale = (float) widthOfScreen / widthOrg;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(placeholder, 0, 0, widthOrg, heightOrg, matrix, true);
    }

    private void registerProgressReceiver() {
        // The receiver is created and stored before registration, so the null check in onResume
        // skips any later registration and onDestroy can unregister this same object.
        progressReceiver = new ProgressReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.syrivik.mima96.common.UPDATE_PROGRESS");
        filter.addAction("net.syrivik.mima96.common.UPDATE_DURATION");
        filter.addAction("net.syrivik.mima96.common.UPDATE_CURRENT_MUSIC");
        filter.addAction("net.syrivik.mima96.common.UPDATE_PLAYSTATUS");
        filter.addAction("net.syrivik.mima96.common.ISPLAYING");
        filter.addAction("net.syrivik.mima96.common.PAUSE");
        filter.addAction("net.syrivik.mima96.common.CONTINUE");
        filter.addAction("net.syrivik.mima96.common.XUNHUAN");

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. The eight actions above are
        // exactly the ones ProgressReceiver handles.
        registerReceiver(progressReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private Bitmap downloadBitmap(String path) {
        // Same directory that initData and setData build imageFile in; creating it first lets the
        // copy below open its file.
        File dir = new File("/sdcard/mima96/images/");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        Bitmap bitmap = null;
        try {
            // The first stream is only decoded. If decodeStream returns null, createBitmap throws,
            // the outer catch logs the error, and null is returned, which BitmapLoadTask turns
            // into the placeholder.
            try (InputStream decodeStream = new URL(UrlBuilder.backendUrl(path)).openStream()) {
                bitmap = Bitmap.createBitmap(BitmapFactory.decodeStream(decodeStream));
            }
            // keep a copy of the cover in the local image directory
            is = new URL(UrlBuilder.backendUrl(path)).openStream();
            // The cover is fetched a second time for the copy. Because bitmap is already set by
            // now, a failure while opening or writing the copy, such as imageFile still being
            // null, is caught below and the decoded bitmap is still returned.
            try {
                fos = new FileOutputStream(imageFile);
                try {
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Copies in 1024 byte chunks until read returns -1; a 2500 byte cover takes
                    // three writes of 1024, 1024 and 452 bytes, each one flushed.
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        fos.flush();
                    }
                } finally {
                    // Closed even when a write fails, and before the input stream is closed by the
                    // outer finally.
                    fos.close();
                }
            } finally {
                is.close();
            }

            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;

    }

    private void parseTopicMessages(JSONArray array) {
        try {
            // Page 1 replaces everything, so a fresh first page does not mix with rows from an
            // earlier load, while later pages add to what is already there.
            if (messagePage == 1) {
                topicMessagesList.clear();
                topicMsgs.clear();
            }

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int len = array.length();

            // Example: a first page of 5 new messages makes topicMsgs hold 5, and since that is
            // more than 2, topicMessagesList receives only messages 0 and 1 and the link to the
            // full list is shown.
            if (array.length() > 0) {
                for (int i = 0; i < len; i++) {
                    EveryDayTopicMsg m = mapper.readValue(array.getJSONObject(i).toString(), EveryDayTopicMsg.class);
                    // contains relies on EveryDayTopicMsg.equals, so a message that equals one
                    // already held, for example from a re-fetched page, is dropped.
                    if (!topicMsgs.contains(m)) {
                        topicMsgs.add(m);
                    }
                }
                // only the first two messages are shown here
                if (topicMsgs.size() > 2) {
                    lookCommentView.setVisibility(View.VISIBLE);
                    for (int i = 0; i < 2; i++) {
                        if (!topicMessagesList.contains(topicMsgs.get(i))) {
                            topicMessagesList.add(topicMsgs.get(i));
                        }
                    }
                } else {
                    // Two or fewer messages are copied whole, again skipping any row already
                    // shown, so a comment inserted by submitComment is not shown twice when it
                    // equals a fetched one.
                    for (int i = 0; i < topicMsgs.size(); i++) {
                        if (!topicMessagesList.contains(topicMsgs.get(i))) {
                            topicMessagesList.add(topicMsgs.get(i));
                        }
                    }
                }
                noCommentView.setVisibility(View.GONE);
            } else {
                // An empty page: the no-comment label appears only on page 1, and commentsEmpty is
                // set in either case.
                if (messagePage == 1 && array.length() == 0) {
                    noCommentView.setVisibility(View.VISIBLE);
                    commentsEmpty = true;
                } else {
                    noCommentView.setVisibility(View.GONE);
                    commentsEmpty = true;
                }
            }
            // Reached only when parsing finished without an exception.
            initialLoading = false;

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Toggles playback of the track at index through the service: when isPlaying it sends control
     * 10 and shows play_start, otherwise control 9 and play_stop. Every branch that allows
     * playback first refreshes the intro and the video for that index. The checks run in order: no
     * paid flag, paid but free for a paid member, paid track in a bought album, unpaid track; a
     * paid track in an unbought paid album shows dialogVip instead. Any exception, such as an
     * index past the list reaching a track lookup, is logged.
     */
    private void playTrack(int index, int trigger) {
        try {
            // A null paid flag means the album has no paid state, so it plays with no further
            // checks.
            if (album.getIsPaid() == null) {
                Log.i(logTag, "play ==================");
                if (trackList.size() > 0 && index < trackList.size()) {
                    setWebview(trackList.get(index).getIntro());
                    if (StringUtils.isNotBlank(trackList.get(index).getVideoPath())) {
                        videoTab.setVisibility(View.VISIBLE);
                        selectedVideoPath = trackList.get(index).getVideoPath();
                        if (!currentVideoPath.equals(selectedVideoPath)) {
                            seekPosition = 0;
                            universalVideoView.setVideoPath(trackList.get(index).getVideoPath());
                            currentVideoPath = trackList.get(index).getVideoPath();
                        }
                    } else {
                        videoTab.setVisibility(View.GONE);
                    }
                }
                Intent intent = new Intent(context, MusicService.class);
                intent.putExtra("currentMusic", index);
                intent.putExtra("currentProgress", currentProgress);
                intent.putExtra("fmAlbum", (Serializable) trackList);
                intent.putExtra("album", album);
                if (isPlaying) {
                    intent.putExtra("control", 10);
                    bgProgressBar.setVisibility(View.INVISIBLE);
                    playStopButton.setBackgroundResource(R.drawable.play_start);
                } else {
                    intent.putExtra("control", 9);
                    playStopButton.setBackgroundResource(R.drawable.play_stop);
                    bgProgressBar.setVisibility(View.INVISIBLE);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                return;
            }
            // Paid album: a paid member plays it outright when the album is also marked free;
            // otherwise the track's own paid flag decides.
            if (album.getIsPaid()) {
                if (CrashApplication.isPaidMember() && album.getIsFree()) {
                    if (trackList.size() > 0 && index < trackList.size()) {
                        setWebview(trackList.get(index).getIntro());
                        if (StringUtils.isNotBlank(trackList.get(index).getVideoPath())) {
                            videoTab.setVisibility(View.VISIBLE);
                            selectedVideoPath = trackList.get(index).getVideoPath();
                            if (!currentVideoPath.equals(selectedVideoPath)) {
                                seekPosition = 0;
                                universalVideoView.setVideoPath(trackList.get(index).getVideoPath());
                                currentVideoPath = trackList.get(index).getVideoPath();
                            }
                        } else {
                            videoTab.setVisibility(View.GONE);
                        }
                    }
                    Log.i(logTag, "play ==================");
                    Intent intent = new Intent(context, MusicService.class);
                    intent.putExtra("currentMusic", index);
                    intent.putExtra("currentProgress", currentProgress);
                    intent.putExtra("fmAlbum", (Serializable) trackList);
                    intent.putExtra("album", album);
                    if (isPlaying) {
                        intent.putExtra("control", 10);
                        bgProgressBar.setVisibility(View.INVISIBLE);
                        playStopButton.setBackgroundResource(R.drawable.play_start);
                    } else {
                        intent.putExtra("control", 9);
                        playStopButton.setBackgroundResource(R.drawable.play_stop);
                        bgProgressBar.setVisibility(View.INVISIBLE);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                    return;
                }
                // A paid track plays only when the album has been bought; otherwise dialogVip is
                // shown and nothing is sent to the service.
                if (trackList.get(index).getIsPaid()) {
                    if (album.getIsBuy()) {
                        if (trackList.size() > 0 && index < trackList.size()) {
                            setWebview(trackList.get(index).getIntro());
                            if (StringUtils.isNotBlank(trackList.get(index).getVideoPath())) {
                                videoTab.setVisibility(View.VISIBLE);
                                selectedVideoPath = trackList.get(index).getVideoPath();
                                if (!currentVideoPath.equals(selectedVideoPath)) {
                                    seekPosition = 0;
                                    universalVideoView.setVideoPath(trackList.get(index).getVideoPath());
                                    currentVideoPath = trackList.get(index).getVideoPath();
                                }
                            } else {
                                videoTab.setVisibility(View.GONE);
                            }
                        }
                        Intent intent = new Intent(context, MusicService.class);
                        intent.putExtra("currentMusic", index);
                        intent.putExtra("currentProgress", currentProgress);
                        intent.putExtra("fmAlbum", (Serializable) trackList);
                        intent.putExtra("album", album);
                        if (isPlaying) {
                            intent.putExtra("control", 10);
                            bgProgressBar.setVisibility(View.INVISIBLE);
                            playStopButton.setBackgroundResource(R.drawable.play_start);
                        } else {
                            intent.putExtra("control", 9);
                            playStopButton.setBackgroundResource(R.drawable.play_stop);
                            bgProgressBar.setVisibility(View.INVISIBLE);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(intent);
                        } else {
                            startService(intent);
                        }
                        return;
                    }
                    if (trackList.get(index).getIsPaid()) {
                        dialogVip();
                        return;
                    }
                    if (trackList.size() > 0 && index < trackList.size()) {
                        setWebview(trackList.get(index).getIntro());
                        if (StringUtils.isNotBlank(trackList.get(index).getVideoPath())) {
                            videoTab.setVisibility(View.VISIBLE);
                            selectedVideoPath = trackList.get(index).getVideoPath();
                            if (!currentVideoPath.equals(selectedVideoPath)) {
                                seekPosition = 0;
                                universalVideoView.setVideoPath(trackList.get(index).getVideoPath());
                                currentVideoPath = trackList.get(index).getVideoPath();
                            }
                        } else {
                            videoTab.setVisibility(View.GONE);
                        }
                    }
                    Intent intent = new Intent(context, MusicService.class);
                    intent.putExtra("currentMusic", index);
                    intent.putExtra("currentProgress", currentProgress);
                    intent.putExtra("fmAlbum", (Serializable) trackList);
                    intent.putExtra("album", album);
                    if (isPlaying) {
                        intent.putExtra("control", 10);
                        bgProgressBar.setVisibility(View.INVISIBLE);
                        playStopButton.setBackgroundResource(R.drawable.play_start);
                    } else {
                        intent.putExtra("control", 9);
                        playStopButton.setBackgroundResource(R.drawable.play_stop);
                        bgProgressBar.setVisibility(View.INVISIBLE);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                    return;
                }
                // An unpaid track in a paid album plays without further checks.
                if (trackList.size() > 0 && index < trackList.size()) {
                    setWebview(trackList.get(index).getIntro());
                    if (StringUtils.isNotBlank(trackList.get(index).getVideoPath())) {
                        videoTab.setVisibility(View.VISIBLE);
                        selectedVideoPath = trackList.get(index).getVideoPath();
                        if (!currentVideoPath.equals(selectedVideoPath)) {
                            seekPosition = 0;
                            universalVideoView.setVideoPath(trackList.get(index).getVideoPath());
                            currentVideoPath = trackList.get(index).getVideoPath();
                        }
                    } else {
                        videoTab.setVisibility(View.GONE);
                    }
                }
                Intent intent = new Intent(context, MusicService.class);
                intent.putExtra("currentMusic", index);
                intent.putExtra("currentProgress", currentProgress);
                intent.putExtra("fmAlbum", (Serializable) trackList);
                intent.putExtra("album", album);
                if (isPlaying) {
                    intent.putExtra("control", 10);
                    bgProgressBar.setVisibility(View.INVISIBLE);
                    playStopButton.setBackgroundResource(R.drawable.play_start);
                } else {
                    intent.putExtra("control", 9);
                    playStopButton.setBackgroundResource(R.drawable.play_stop);
                    bgProgressBar.setVisibility(View.INVISIBLE);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                return;
            }
            // Reached when the paid flag is false: the album is open, so the track plays.
            if (trackList.size() > 0 && index < trackList.size()) {
                setWebview(trackList.get(index).getIntro());
                if (StringUtils.isNotBlank(trackList.get(index).getVideoPath())) {
                    videoTab.setVisibility(View.VISIBLE);
                    selectedVideoPath = trackList.get(index).getVideoPath();
                    if (!currentVideoPath.equals(selectedVideoPath)) {
                        seekPosition = 0;
                        universalVideoView.setVideoPath(trackList.get(index).getVideoPath());
                        currentVideoPath = trackList.get(index).getVideoPath();
                    }
                } else {
                    videoTab.setVisibility(View.GONE);
                }
            }
            Log.i(logTag, "play ==================");
            Intent intent = new Intent(context, MusicService.class);
            intent.putExtra("currentMusic", index);
            intent.putExtra("currentProgress", currentProgress);
            intent.putExtra("fmAlbum", (Serializable) trackList);
            intent.putExtra("album", album);
            if (isPlaying) {
                intent.putExtra("control", 10);
                bgProgressBar.setVisibility(View.INVISIBLE);
                playStopButton.setBackgroundResource(R.drawable.play_start);
            } else {
                intent.putExtra("control", 9);
                playStopButton.setBackgroundResource(R.drawable.play_stop);
                bgProgressBar.setVisibility(View.INVISIBLE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the track at index with control 11, then shows the buffering bar and play_stop; only
     * ajaxLoadList calls it, when the network is not mobile. Unlike playTrack, the intro and video
     * are refreshed before the access checks, so they change even when dialogVip ends the call,
     * and a bought album plays before the track's paid flag is read.
     */
    private void startPlayback(int index, int trigger) {
        if (trackList.size() > 0 && index < trackList.size()) {
            setWebview(trackList.get(index).getIntro());
            if (StringUtils.isNotBlank(trackList.get(index).getVideoPath())) {
                videoTab.setVisibility(View.VISIBLE);
                selectedVideoPath = trackList.get(index).getVideoPath();
                if (!currentVideoPath.equals(selectedVideoPath)) {
                    seekPosition = 0;
                    universalVideoView.setVideoPath(trackList.get(index).getVideoPath());
                    currentVideoPath = trackList.get(index).getVideoPath();
                }
            } else {
                videoTab.setVisibility(View.GONE);
            }
        }
        // Flag 2 always starts from the beginning, discarding any progress received so far.
        if (flag == 2) {
            currentProgress = 0;
        }
        if (album.getIsPaid() == null) {
            Intent intent = new Intent(context, MusicService.class);
            intent.putExtra("control", 11);
            intent.putExtra("currentMusic", index);
            intent.putExtra("fmAlbum", (Serializable) trackList);
            intent.putExtra("album", album);
            intent.putExtra("currentProgress", currentProgress);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            bgProgressBar.setVisibility(View.VISIBLE);
            playStopButton.setBackgroundResource(R.drawable.play_stop);
            return;
        }
        // Paid album: paid members play albums that are also marked free, a bought album plays,
        // and otherwise only an unpaid track plays, while a paid track shows dialogVip.
        if (album.getIsPaid()) {
            if (CrashApplication.isPaidMember() && album.getIsFree()) {
                Intent intent = new Intent(context, MusicService.class);
                intent.putExtra("control", 11);
                intent.putExtra("currentMusic", index);
                intent.putExtra("fmAlbum", (Serializable) trackList);
                intent.putExtra("album", album);
                intent.putExtra("currentProgress", currentProgress);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                bgProgressBar.setVisibility(View.VISIBLE);
                playStopButton.setBackgroundResource(R.drawable.play_stop);
                return;
            }
            if (album.getIsBuy()) {
                Intent intent = new Intent(context, MusicService.class);
                intent.putExtra("control", 11);
                intent.putExtra("currentMusic", index);
                intent.putExtra("fmAlbum", (Serializable) trackList);
                intent.putExtra("album", album);
                intent.putExtra("currentProgress", currentProgress);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                bgProgressBar.setVisibility(View.VISIBLE);
                playStopButton.setBackgroundResource(R.drawable.play_stop);
                return;
            }
            if (trackList.get(index).getIsPaid()) {
                dialogVip();
                return;
            }
            Intent intent = new Intent(context, MusicService.class);
            intent.putExtra("control", 11);
            intent.putExtra("currentMusic", index);
            intent.putExtra("fmAlbum", (Serializable) trackList);
            intent.putExtra("album", album);
            intent.putExtra("currentProgress", currentProgress);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            bgProgressBar.setVisibility(View.VISIBLE);
            playStopButton.setBackgroundResource(R.drawable.play_stop);
            return;
        }
        // Paid flag false: the track plays without further checks.
        Intent intent = new Intent(context, MusicService.class);
        intent.putExtra("control", 11);
        intent.putExtra("currentMusic", index);
        intent.putExtra("fmAlbum", (Serializable) trackList);
        intent.putExtra("album", album);
        intent.putExtra("currentProgress", currentProgress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        bgProgressBar.setVisibility(View.VISIBLE);
        playStopButton.setBackgroundResource(R.drawable.play_stop);
    }

    /**
     * Sizes the video area for a 720 by 405 frame at the view's width: 1080 pixels wide gives
     * (int)(405 × 1080 / 720) = 607 high. A portrait track gets a square area, as high as it is
     * wide. Posting waits for layout, and a width that is still 0 falls back to the screen width.
     */
    private void fitVideoAreaToScreen() {
        videoAreaLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = videoAreaLayout.getWidth();
                if (width == 0) {
                    width = ScreenUtils.getScreenWidth(context);
                }
                videoHeight = (int) (405 * (float) width / 720);
                ViewGroup.LayoutParams layoutParams = videoAreaLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                if (isPortrait) {
                    videoHeight = (int) ((float) width * 720 / 720);
                }
                layoutParams.height = videoHeight;
                Log.i("setVideoAreaSize", "cachedHeight" + String.valueOf(videoHeight));
                Log.i("videoview_width", String.valueOf(width));
                Log.i("videoview_height", String.valueOf(videoHeight));

                videoAreaLayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Same sizing as fitVideoAreaToScreen for landscape, (int)(width × 405 / 720), but a portrait
     * track takes the full screen height instead of a square. The result is also cached in
     * videoHeight, which the fullscreen exit restores.
     */
    private void setVideoAreaSize() {
        videoAreaLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = videoAreaLayout.getWidth();
                if (width == 0) {
                    width = ScreenUtils.getScreenWidth(context);
                }
                videoHeight = (int) ((float) width * 405 / 720);
                ViewGroup.LayoutParams layoutParams = videoAreaLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                if (isPortrait) {
                    videoHeight = ScreenUtils.getScreenHeight(context);
                }
                layoutParams.height = videoHeight;
                Log.i("setVideoAreaSize", "cachedHeight" + String.valueOf(videoHeight));
                Log.i("videoview_width", String.valueOf(width));
                Log.i("videoview_height", String.valueOf(videoHeight));

                videoAreaLayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Builds the share link from the current track's id, with the member id as refid, signed by
     * UrlBuilder. It is passed to ShareDialogActivity with the track title, a body of guide name
     * and album title separated by two spaces, and the album cover. trackList, guide and album
     * must be loaded and currentIndex must be in range.
     */
    private void shareTrack() {
        String url = UrlBuilder.appendSignedParams("https://h5.audio-app.example/fm/sound/" + trackList.get(currentIndex).getId() + "?refid=" + memberId);
        String title = trackList.get(currentIndex).getSoundTitle();
        String text = guide.getName() + "  " + album.getTitle();
        Intent intent = new Intent(context, ShareDialogActivity.class);
        intent.putExtra("share_url", url);
        intent.putExtra("share_title", title);
        intent.putExtra("share_body", text);
        intent.putExtra("share_img", album.getCoverpath());
        intent.putExtra("record_id", "" + trackList.get(currentIndex).getId());
        intent.putExtra("record_id2", -1);
        intent.putExtra("type", "fm_track");
        startActivity(intent);
    }

    /**
     * Posts the comment box text as a new message on the current track. On success the server's
     * stored item is shown at the top of the list without a reload. The caller sets
     * commentSubmitting first, and both callbacks clear it.
     */
    private void submitComment() {
        String url = "https://api.audio-app.example/apiv3/app/a2i/msg/addComment";

        url = UrlBuilder.appendAppParams(url);
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(memberId));
        params.put("product", "6");
        params.put("item_id", String.valueOf(trackId));
        params.put("content", commentEdit.getText().toString());
        params.put("source", "Android");
        Log.e("TAG", "submitComment: " + params);
        new AuthRequest(context, Request.Method.POST, url, "msg_addComment", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                commentSubmitting = false;

                // A failed post leaves the text in the box, so it can be sent again.
                Toast.makeText(getApplicationContext(), getString(R.string.input_submit_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result", response);
                try {
                    // Cleared before parsing, so even a reply that fails to parse lets the user
                    // send again.
                    commentSubmitting = false;

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 0) {
                        commentEdit.setText("");
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();

                        // The reply's data.item is the stored message. When it carries no user
                        // photo, the current user's cover path is used, so the new row still has
                        // an avatar.
                        EveryDayTopicMsg topMsg = mapper.readValue(jsonObject.getJSONObject("data").getJSONObject("item").toString(), EveryDayTopicMsg.class);
                        if (!StringUtils.isNotBlank(topMsg.getUserPhoto())) {
                            topMsg.setUserPhoto(CrashApplication.getInstance().getCurrentUser().getCoverPath());
                        }

                        // Inserted only into the displayed list. topicMsgs does not receive it, so
                        // the next page-1 load rebuilds the rows from the server.
                        topicMessagesList.add(0, topMsg);
                        topicMessageAdapter.notifyDataSetChanged();
                        adjustListHeight(commentList);

                        noCommentView.setVisibility(View.GONE);
                        // When the new row makes more than one row, the link to the full comment
                        // list is shown.
                        if (topicMessagesList.size() > 1) {
                            lookCommentView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Sends a like for message id, written by user selectedId, then redraws the like icon and
     * count in the given row from the full like list the server returns. The reply is applied to
     * the message at selectedCommentIndex when the like is sent, so the caller must set
     * selectedCommentIndex to the clicked row first, as the adapter does.
     */
    private void likeMessage(int selectedId, int id, final ImageView imageView, final TextView textView) {
        String url = "https://api.audio-app.example/apiv3/app/a2i/msg/addLike";

        url = UrlBuilder.appendAppParams(url);
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(memberId));
        params.put("msgid", String.valueOf(id));
        params.put("msguid", String.valueOf(selectedId));
        params.put("source", "android");
        // Captured before sending, so the reply updates this message even if selectedCommentIndex
        // changes before it arrives. An index outside the list throws here, and the adapter's
        // click handler logs it.
        final EveryDayTopicMsg likedMsg = topicMessagesList.get(selectedCommentIndex);

        Log.e("TAG", "submitComment: " + params);
        new AuthRequest(context, Request.Method.POST, url, "msg_addLike", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();

                // A failed request leaves the row's icon, count and like list unchanged.
                Toast.makeText(getApplicationContext(), getString(R.string.input_submit_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On code 0 the like list is rebuilt from data.list. The icon is highlighted
                    // when any entry's createdUserId equals memberId and grey otherwise, and the
                    // count shows the list size: three likes including one by this member give the
                    // highlighted icon and 3.
                    if (jsonObject.getInt("code") == 0) {

                        jsonObject.getJSONObject("data").getJSONArray("list");
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        List<EveryDayTopicMsg.ZanListBean> zanLists = new ArrayList<>();
                        // Cleared before parsing; if parsing then fails, the message keeps an
                        // empty like list until its row is next loaded from the server.
                        likedMsg.getZanList().clear();
                        for (int i = 0; i < jsonObject.getJSONObject("data").getJSONArray("list").length(); i++) {
                            EveryDayTopicMsg.ZanListBean topMsg = mapper.readValue(jsonObject.getJSONObject("data").getJSONArray("list").getJSONObject(i).toString(), EveryDayTopicMsg.ZanListBean.class);

                            if (!topicMessagesList.contains(topMsg)) {
                                zanLists.add(topMsg);
                            }
                        }
                        for (int i = 0; i < zanLists.size(); i++) {
                            if (zanLists.get(i).getCreatedUserId() == memberId) {
                                imageView.setBackgroundResource(R.drawable.topic_zan_t);
                                break;
                            } else {
                                imageView.setBackgroundResource(R.drawable.topic_zan_gray);
                            }
                        }
                        if (zanLists.size() == 0) {

                            imageView.setBackgroundResource(R.drawable.topic_zan_gray);
                        }

                        textView.setText(String.valueOf(zanLists.size()));
                        // isZan is copied only when present and not null. notifyDataSetChanged
                        // then redraws every row, and getView picks the icon from isIsZan, so that
                        // flag, not the loop above, decides which icon stays visible.
                        if (!jsonObject.getJSONObject("data").isNull("isZan")) {
                            boolean isZan = jsonObject.getJSONObject("data").getBoolean("isZan");
                            likedMsg.setIsZan(isZan);
                        }

                        likedMsg.setZanList(zanLists);
                        topicMessageAdapter.notifyDataSetChanged();
                    }
                    Log.e("TAG", "onResponse: " + likedMsg.getZanList().size());

                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.jmui_sdk_87x_871104), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Fetches one page of album detail for the id and, through onSuccess, keeps asking for the
     * next page until a page returns fewer than 10 tracks. Only then is the current track chosen,
     * playback started or prompted, and initData run. guide and album are replaced from every
     * page, so the last page's copies are kept.
     */
    public void ajaxLoadList(int id) {
        String url = "https://api.audio-app.example/apiv3/app/a2i/cm/fm/album/detail/" + id + "/" + memberId + "/" + trackPage;
        url = UrlBuilder.appendAppParams(url);
        Log.i(logTag, url);

        new AuthRequest(context, Request.Method.GET, url, "fm_activity", false) {

            @Override
            public void onError(VolleyError error) {
                // A failed page only dismisses the spinner. Tracks from earlier pages stay in the
                // list, and no track is chosen or played, since that happens only in onSuccess.
                if ((loadingDialog != null) && (loadingDialog.isShowing())) {
                    loadingDialog.dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject data = new JSONObject(response).getJSONObject("data");

                    JSONObject guideJson = data.getJSONObject("guide");
                    guide = mapper.readValue(guideJson.toString(), Guide.class);

                    JSONObject albumJson = data.getJSONObject("album");
                    album = mapper.readValue(albumJson.toString(), FmAlbum.class);

                    JSONArray trackArray = data.getJSONArray("tracks");
                    // a full page of tracks: load the next page before continuing
                    if (trackArray.length() == 10) {
                        trackPage++;

                        for (int i = 0; i < trackArray.length(); i++) {
                            FmTrack track = mapper.readValue(trackArray.getJSONObject(i).toString(), FmTrack.class);
                            if (!trackList.contains(track)) {
                                trackList.add(track);
                            }
                        }
                        // The follow-up request uses the albumId field rather than the id
                        // argument, and trackPage has already been advanced. Example: 23 tracks
                        // take pages 1, 2 and 3 with 10, 10 and 3 tracks, and only the third reply
                        // reaches the code below; 20 tracks need a third, empty page.
                        ajaxLoadList(albumId);
                        return;
                    }
                    for (int i = 0; i < trackArray.length(); i++) {
                        FmTrack track = mapper.readValue(trackArray.getJSONObject(i).toString(), FmTrack.class);
                        if (!trackList.contains(track)) {
                            trackList.add(track);
                        }
                    }

                    // Picks the track whose id equals trackId, comparing the Integer id by value.
                    // A trackId of 0 first becomes the first track's id. If several entries match,
                    // the last one wins; if none does, currentTrack and currentIndex keep their
                    // old values.
                    for (int i = 0; i < trackList.size(); i++) {
                        FmTrack track = trackList.get(i);
                        if (trackId == 0 && i == 0) {
                            trackId = track.getId();
                        }
                        if (trackId == track.getId().intValue()) {
                            currentTrack = track;
                            currentIndex = i;
                        }
                    }

                    // Content replaces the loading spinner only once the whole track list is in.
                    scrollView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    Log.i(logTag, "isPlaying:" + String.valueOf(isPlaying));

                    if (NetworkUtils.isNetworkAvailable(FMActivity.this.context)) {
                        // Any state other than the four mobile codes, so wifi or 0, starts
                        // playback at once with startPlayback. On mobile data, a playing service
                        // is sent control 1 and the prompt is shown, a stopped one only gets the
                        // prompt, and once AppConfig.flagS is set the access checks run and
                        // control 2 is sent.
                        if (getNetworkState(FMActivity.this.context) != NETWORN_2G && getNetworkState(FMActivity.this.context) != NETWORN_3G
                                && getNetworkState(FMActivity.this.context) != NETWORN_4G && getNetworkState(FMActivity.this.context) != NETWORN_MOBILE) {
                            startPlayback(currentIndex, R.id.btnStartStop);
                        } else if (isPlaying && !AppConfig.flagS) {
                            Intent intent = new Intent(FMActivity.this.context, MusicService.class);
                            intent.putExtra("control", 1);
                            intent.putExtra("currentMusic", currentIndex);
                            intent.putExtra("currentProgress", currentProgress);
                            intent.putExtra("fmAlbum", (Serializable) trackList);
                            intent.putExtra("album", album);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(intent);
                            } else {
                                startService(intent);
                            }
                            // The button shows play_start before the prompt opens, so the track
                            // appears paused while the user decides.
                            playStopButton.setBackgroundResource(R.drawable.play_start);
                            dialog();
                        } else if (!AppConfig.flagS) {
                            // Not playing and mobile play not yet allowed: only the dialog is
                            // shown. Its OK button sets AppConfig.flagS, so this
                            // branch is skipped afterwards.
                            dialog();
                        } else if (album.getIsPaid() == null) {
                            Intent intent = new Intent(FMActivity.this.context, MusicService.class);
                            intent.putExtra("control", 2);
                            intent.putExtra("currentMusic", currentIndex);
                            intent.putExtra("fmAlbum", (Serializable) trackList);
                            intent.putExtra("album", album);
                            intent.putExtra("currentProgress", currentProgress);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(intent);
                            } else {
                                startService(intent);
                            }
                            bgProgressBar.setVisibility(View.VISIBLE);
                            playStopButton.setBackgroundResource(R.drawable.play_stop);
                        } else if (album.getIsPaid()) {
                            if (CrashApplication.isPaidMember() && album.getIsFree()) {
                                Intent intent = new Intent(FMActivity.this.context, MusicService.class);
                                intent.putExtra("control", 2);
                                intent.putExtra("currentMusic", currentIndex);
                                intent.putExtra("fmAlbum", (Serializable) trackList);
                                intent.putExtra("album", album);
                                intent.putExtra("currentProgress", currentProgress);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(intent);
                                } else {
                                    startService(intent);
                                }
                                bgProgressBar.setVisibility(View.VISIBLE);
                                playStopButton.setBackgroundResource(R.drawable.play_stop);
                            } else if (album.getIsBuy()) {
                                Intent intent = new Intent(FMActivity.this.context, MusicService.class);
                                intent.putExtra("control", 2);
                                intent.putExtra("currentMusic", currentIndex);
                                intent.putExtra("fmAlbum", (Serializable) trackList);
                                intent.putExtra("album", album);
                                intent.putExtra("currentProgress", currentProgress);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(intent);
                                } else {
                                    startService(intent);
                                }
                                bgProgressBar.setVisibility(View.VISIBLE);
                                playStopButton.setBackgroundResource(R.drawable.play_stop);
                            } else if (trackList.get(currentIndex).getIsPaid()) {
                                dialogVip();
                            } else {
                                Intent intent = new Intent(FMActivity.this.context, MusicService.class);
                                intent.putExtra("control", 2);
                                intent.putExtra("currentMusic", currentIndex);
                                intent.putExtra("fmAlbum", (Serializable) trackList);
                                intent.putExtra("album", album);
                                intent.putExtra("currentProgress", currentProgress);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(intent);
                                } else {
                                    startService(intent);
                                }
                                bgProgressBar.setVisibility(View.VISIBLE);
                                playStopButton.setBackgroundResource(R.drawable.play_stop);
                            }
                        } else {
                            Intent intent = new Intent(FMActivity.this.context, MusicService.class);
                            intent.putExtra("control", 2);
                            intent.putExtra("currentMusic", currentIndex);
                            intent.putExtra("fmAlbum", (Serializable) trackList);
                            intent.putExtra("album", album);
                            intent.putExtra("currentProgress", currentProgress);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(intent);
                            } else {
                                startService(intent);
                            }
                            bgProgressBar.setVisibility(View.VISIBLE);
                            playStopButton.setBackgroundResource(R.drawable.play_stop);
                        }
                    }

                    // Runs whether or not playback was started, and even when NetworkUtils reports
                    // no network, so the title, cover, clock and video tab always follow
                    // currentTrack.
                    initData();

                    // loadingDialog is the spinner created by showDialog, which onCreate calls
                    // before this request starts.
                    if ((loadingDialog.isShowing()) && (loadingDialog != null)) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if ((loadingDialog != null) && (loadingDialog.isShowing())) {
                        loadingDialog.dismiss();
                    }
                }
            }
        };
    }

    /**
     * Attaches listeners to the views found by initView, so it must run after it. The listeners
     * read album, currentTrack and trackList, which are filled only once the album reply has
     * arrived.
     */
    public void bindEvents() {
        musicTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when leaving the video tab. The video position is saved before
                // pausing, so returning to the video tab can resume from it.
                if (viewMode == 2) {
                    viewMode = 1;
                    musicTab.setTextColor(Color.parseColor("#A900F5"));
                    musicIndicator.setBackgroundColor(Color.parseColor("#A900F5"));
                    musicLayout.setVisibility(View.VISIBLE);
                    videoTab.setTextColor(Color.parseColor("#333333"));
                    videoIndicator.setVisibility(View.INVISIBLE);
                    videoAreaLayout.setVisibility(View.GONE);
                    if (universalVideoView != null && universalVideoView.isPlaying()) {
                        seekPosition = universalVideoView.getCurrentPosition();
                        universalVideoView.pause();
                    }
                }
            }
        });
        videoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("video_tv:select", String.valueOf(viewMode));
                // Acts only when leaving the audio tab.
                if (viewMode == 1) {
                    viewMode = 2;
                    musicTab.setTextColor(Color.parseColor("#333333"));
                    musicIndicator.setVisibility(View.INVISIBLE);
                    musicLayout.setVisibility(View.GONE);
                    videoTab.setTextColor(Color.parseColor("#A900F5"));
                    videoIndicator.setBackgroundColor(Color.parseColor("#A900F5"));
                    videoAreaLayout.setVisibility(View.VISIBLE);
                    // pause the audio while the video tab is shown
                    if (isPlaying) {
                        Intent intent = new Intent(context, MusicService.class);
                        intent.putExtra("currentMusic", currentIndex);
                        intent.putExtra("currentProgress", currentProgress);
                        intent.putExtra("fmAlbum", (Serializable) trackList);
                        intent.putExtra("album", album);
                        intent.putExtra("control", 10);
                        bgProgressBar.setVisibility(View.INVISIBLE);
                        playStopButton.setBackgroundResource(R.drawable.play_start);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(intent);
                        } else {
                            startService(intent);
                        }
                    }
                    // For a track with a video, the portrait flag is applied with auto rotation
                    // off. A different path is loaded with seekPosition reset, and the listener
                    // returns without starting; the same path with a saved position seeks there
                    // and starts; the same path at position 0 is left as it is. A track without a
                    // video hides the tab.
                    if (StringUtils.isNotBlank(currentTrack.getVideoPath())) {
                        videoTab.setVisibility(View.VISIBLE);
                        selectedVideoPath = currentTrack.getVideoPath();
                        isPortrait = currentTrack.getIsPortrait();
                        universalVideoView.setAutoRotation(false);
                        universalVideoView.setPortrait(isPortrait);
                        Log.i("uvv.fm.isPortrait", String.valueOf(isPortrait));
                        if (!currentVideoPath.equals(selectedVideoPath)) {
                            seekPosition = 0;
                            universalVideoView.setVideoPath(currentTrack.getVideoPath());
                            currentVideoPath = currentTrack.getVideoPath();
                            return;
                        }
                        if (seekPosition != 0) {
                            universalVideoView.seekTo(seekPosition);
                            universalVideoView.requestFocus();
                            Log.i("uvv.fm.start", "开始播放");
                            universalVideoView.start();
                        }
                    } else {
                        videoTab.setVisibility(View.GONE);
                    }
                }
            }
        });
        clock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An enroll status of 0 opens the enrollment screen and any other status opens the
                // clock screen; both get the album's goal id. initData hides this control when the
                // goal id is -1.
                if (album.getGoalEnrollStatus() == 0) {
                    Intent intent = new Intent(context, ClockEnrollActivity.class);
                    intent.putExtra("id", album.getGoalId());
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(context, ClockActivity.class);
                intent.putExtra("id", album.getGoalId());
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same leaving steps as onBackPressed: flag 3 stores isPlaying under trackinfo,
                // flag 4 opens MainActivity, and flag 10 sends the service an intent that carries
                // control 10 only while playing. Requests tagged with logTag are then cancelled
                // and the screen closes.
                if (flag == 3) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("trackinfo", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("isPlaying", isPlaying);
                    editor.commit();
                } else if (flag == 4) {
                    Intent intent = new Intent().setClass(context, MainActivity.class);
                    startActivity(intent);
                } else if (flag == 10) {
                    Intent intent = new Intent(context, MusicService.class);
                    intent.putExtra("currentMusic", currentIndex);
                    intent.putExtra("currentProgress", currentProgress);
                    intent.putExtra("fmAlbum", (Serializable) trackList);
                    intent.putExtra("album", album);
                    if (isPlaying) {
                        intent.putExtra("control", 10);
                        bgProgressBar.setVisibility(View.INVISIBLE);
                        playStopButton.setBackgroundResource(R.drawable.play_start);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                }
                CrashApplication.getHttpQueue().cancelAll(logTag);
                finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up to Android 12L the storage permission has to be granted first; a result of 0
                // is PERMISSION_GRANTED. When it is missing, the request is made, and sharing
                // continues in onRequestPermissionsResult once it is granted.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(FMActivity.this,
                        "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                    ActivityCompat.requestPermissions(FMActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
                    return;
                }
                shareTrack();
            }
        });
        fm_play_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user send control 6. The receiver's setProgress calls report
                // fromUser as false, so progress updates do not loop back to the service. The
                // value sent is the seek bar's own progress, on the scale of the reported position
                // divided by 1000.
                if (fromUser) {
                    Intent intent = new Intent(context, MusicService.class);
                    intent.putExtra("control", 6);
                    intent.putExtra("currentMusic", currentIndex);
                    intent.putExtra("currentProgress", progress);
                    intent.putExtra("fmAlbum", (Serializable) trackList);
                    intent.putExtra("album", album);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        lookCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full comment list for the current track, passing the track, album and
                // guide.
                Intent intent = new Intent(context, CommentActivity.class);
                intent.putExtra("track", (Serializable) trackList.get(currentIndex));
                intent.putExtra("album", album);
                intent.putExtra("guide", guide);
                startActivity(intent);
            }
        });
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the row count is skipped; any other row opens the message's
                // detail screen by id, and an error while building the intent is only logged.
                if (position != topicMessagesList.size()) {
                    try {
                        Intent intent = new Intent(getApplicationContext(), EveryDayTopicMsgDetails.class);
                        intent.putExtra("item_id", topicMessagesList.get(position).getId());
                        startActivity(intent);
                        Log.e("TAG", "onItemClick: " + topicMessagesList.get(position).getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        send_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = commentEdit.getText().toString();
                Log.e("TAG", "onClick: " + content);
                // Blank text after trimming shows a prompt. Non-blank text is sent only when no
                // post is in flight: the keyboard is closed, commentSubmitting is set, and the
                // request goes out.
                if (!content.trim().equals("")) {
                    if (!commentSubmitting) {
                        hideKeyboard();
                        commentSubmitting = true;
                        submitComment();
                    }
                    return;
                }
                ToastUtil.showCenterToast(getApplicationContext(), getResources().getString(R.string.enter_content));
            }
        });
        introTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit row is shown only with the comment page, so the intro tab hides it
                // again.
                commentPage.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
                introTab.setTextColor(Color.parseColor("#9000EB"));
                commentTab.setTextColor(Color.parseColor("#333333"));
            }
        });
        commentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentPage.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
                introTab.setTextColor(Color.parseColor("#333333"));
                commentTab.setTextColor(Color.parseColor("#9000EB"));
            }
        });
        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the popup's backdrop or the close text hides the track list.
                popupLayout.setVisibility(View.GONE);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupLayout.setVisibility(View.GONE);
            }
        });
        // When a video ends, it is reloaded and restarted from the beginning, subject to the same
        // album access rules as audio and to wifi. Without wifi the mobile-data dialog is shown. A
        // track without a video shows the error layout and a toast. A null paid flag is treated
        // as an open album.
        universalVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (album.getIsPaid() != null && album.getIsPaid()) {
                    if (CrashApplication.isPaidMember() && album.getIsFree()) {
                        if (isWifiAvailable()) {
                            if (StringUtils.isNotBlank(currentTrack.getVideoPath())) {
                                // The center play button is hidden and the loading layout shown
                                // while the same path is loaded again and started from the
                                // beginning.
                                if (mediaController.centerPlayButton.getVisibility() == View.VISIBLE) {
                                    mediaController.centerPlayButton.setVisibility(View.GONE);
                                }
                                mediaController.setTitle(currentTrack.getSoundTitle());
                                mediaController.loadingLayout.setVisibility(View.VISIBLE);
                                universalVideoView.setVideoPath(currentTrack.getVideoPath());
                                universalVideoView.requestFocus();
                                universalVideoView.start();
                                return;
                            }
                            mediaController.errorLayout.setVisibility(View.VISIBLE);
                            mediaController.loadingLayout.setVisibility(View.GONE);
                            ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.college_ip_error));
                            return;
                        }
                        dialog();
                        return;
                    }
                    // Here the album is paid and not free for a paid member: an unbought album
                    // stops at dialogVip without reading the track's own paid flag.
                    if (!album.getIsBuy()) {
                        dialogVip();
                        return;
                    }
                    if (isWifiAvailable()) {
                        if (StringUtils.isNotBlank(currentTrack.getVideoPath())) {
                            if (mediaController.centerPlayButton.getVisibility() == View.VISIBLE) {
                                mediaController.centerPlayButton.setVisibility(View.GONE);
                            }
                            mediaController.setTitle(currentTrack.getSoundTitle());
                            mediaController.loadingLayout.setVisibility(View.VISIBLE);
                            universalVideoView.setVideoPath(currentTrack.getVideoPath());
                            universalVideoView.requestFocus();
                            universalVideoView.start();
                            return;
                        }
                        mediaController.errorLayout.setVisibility(View.VISIBLE);
                        mediaController.loadingLayout.setVisibility(View.GONE);
                        ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.college_ip_error));
                        return;
                    }
                    dialog();
                    return;
                }
                if (isWifiAvailable()) {
                    if (StringUtils.isNotBlank(currentTrack.getVideoPath())) {
                        if (mediaController.centerPlayButton.getVisibility() == View.VISIBLE) {
                            mediaController.centerPlayButton.setVisibility(View.GONE);
                        }
                        mediaController.setTitle(currentTrack.getSoundTitle());
                        mediaController.loadingLayout.setVisibility(View.VISIBLE);
                        universalVideoView.setVideoPath(currentTrack.getVideoPath());
                        universalVideoView.requestFocus();
                        universalVideoView.start();
                        return;
                    }
                    mediaController.errorLayout.setVisibility(View.VISIBLE);
                    mediaController.loadingLayout.setVisibility(View.GONE);
                    ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.college_ip_error));
                    return;
                }
                dialog();
            }
        });
        universalVideoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {
                // Stores the state for onBackPressed. On entering fullscreen, a portrait video
                // takes the screen height, while a landscape one swaps the screen dimensions: on a
                // 1080 × 2340 screen the area becomes 2340 wide and 1080 high. All other content
                // is hidden.
                fullscreen = isFullscreen;
                Log.i("videoview.isFullscreen", String.valueOf(isFullscreen));
                if (isFullscreen) {
                    ViewGroup.LayoutParams lp2 = videoAreaLayout.getLayoutParams();
                    lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp2.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    if (isPortrait) {
                        lp2.height = ScreenUtils.getScreenHeight(context);
                    } else {
                        lp2.width = ScreenUtils.getScreenHeight(context);
                        lp2.height = ScreenUtils.getScreenWidth(context);
                    }
                    Log.i("videoview", "width-1-" + String.valueOf(lp2.width));
                    Log.i("videoview", "height-1-" + String.valueOf(lp2.height));
                    videoAreaLayout.setLayoutParams(lp2);

                    recommendLayout.setVisibility(View.GONE);
                    soundTitle.setVisibility(View.GONE);
                    editLayout.setVisibility(View.GONE);
                    contentWrapper.setVisibility(View.GONE);
                    return;
                }
                // Leaving fullscreen restores the cached videoHeight and shows the hidden sections
                // again.
                ViewGroup.LayoutParams lp2 = videoAreaLayout.getLayoutParams();
                lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp2.height = videoHeight;
                Log.i("videoview", "width-2-" + String.valueOf(lp2.width));
                Log.i("videoview", "height-2-" + String.valueOf(lp2.height));
                videoAreaLayout.setLayoutParams(lp2);
                recommendLayout.setVisibility(View.VISIBLE);
                soundTitle.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.VISIBLE);
                contentWrapper.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPause(MediaPlayer player) {
            }

            @Override
            public void onStart(MediaPlayer player) {
                // hide the black cover once the video has started
                Handler h = new Handler();
                // The one second delay keeps the black cover over the video after it starts; the
                // Handler is bound to the thread running this callback.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        blackCover.setVisibility(View.GONE);
                    }
                }, 1000L);
            }

            @Override
            public void onBufferingStart(MediaPlayer player) {
            }

            @Override
            public void onBufferingEnd(MediaPlayer player) {
            }
        });
    }

    /**
     * Mobile data prompt for the video: OK loads and starts the current track's video, or shows
     * the error layout and a toast when it has no path, and Cancel closes the whole screen.
     */
    public void dialog(int i2, int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.fm_network);
        builder.setTitle(R.string.fm_dialog_title);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (currentTrack.getVideoPath() != null) {
                            mediaController.loadingLayout.setVisibility(View.VISIBLE);
                            universalVideoView.setVideoPath(currentTrack.getVideoPath());
                            universalVideoView.requestFocus();
                            universalVideoView.start();
                        } else {
                            mediaController.errorLayout.setVisibility(View.VISIBLE);
                            mediaController.loadingLayout.setVisibility(View.GONE);
                            ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.college_ip_error));
                        }
                    }
                }
        );
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                }
        );

        builder.create().show();
    }

    /**
     * Non-cancelable purchase prompt used by the playlist popup. OK records an ATVOICE_BUYVIEW
     * event with app version and platform, clears the loading spinner and buffering bar, and opens
     * FMVipOrderActivity with the album; Cancel only clears those indicators. Unlike dialogVip, it
     * leaves isPlaying and the play button alone.
     */
    public void dialogFee() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.fm_fufei_item));

        builder.setTitle(R.string.warm_prompt);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, Object> eventSegmentation = new HashMap<>();
                        eventSegmentation.put("appVersion", "Android" + CrashApplication.version);
                        eventSegmentation.put("appPlat", "Android");

                        Countly.sharedInstance().events().recordEvent("ATVOICE_BUYVIEW", eventSegmentation, 1);
                        Intent intent = new Intent(context, FMVipOrderActivity.class);

                        if ((loadingDialog.isShowing()) && (loadingDialog != null)) {
                            loadingDialog.dismiss();
                        }
                        if ((bgProgressBar.isShown()) && (bgProgressBar != null)) {
                            bgProgressBar.setVisibility(View.GONE);
                        }

                        intent.putExtra("album", album);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }
        );
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ((loadingDialog.isShowing()) && (loadingDialog != null)) {
                            loadingDialog.dismiss();
                        }

                        if ((bgProgressBar.isShown()) && (bgProgressBar != null)) {
                            bgProgressBar.setVisibility(View.GONE);
                        }

                        dialog.dismiss();
                    }
                }
        );
        AlertDialog listDialog = builder.create();
        listDialog.setCancelable(false);
        listDialog.show();
    }

    /**
     * Non-cancelable purchase prompt used by the start paths, the video completion listener and
     * the XUNHUAN broadcast. Both buttons set isPlaying to false and show play_start locally
     * before they hide the indicators; the service is not told, so the next ISPLAYING broadcast
     * sets isPlaying again. OK also records ATVOICE_BUYVIEW and opens FMVipOrderActivity with the
     * album.
     */
    public void dialogVip() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.fm_fufei_item));

        builder.setTitle(R.string.warm_prompt);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        playStopButton.setBackgroundResource(R.drawable.play_start);
                        isPlaying = false;
                        if ((loadingDialog.isShowing()) && (loadingDialog != null)) {
                            loadingDialog.dismiss();
                        }
                        if ((bgProgressBar.isShown()) && (bgProgressBar != null)) {
                            bgProgressBar.setVisibility(View.GONE);
                        }
                        Map<String, Object> eventSegmentation = new HashMap<>();
                        eventSegmentation.put("appVersion", "Android" + CrashApplication.version);
                        eventSegmentation.put("appPlat", "Android");

                        Countly.sharedInstance().events().recordEvent("ATVOICE_BUYVIEW", eventSegmentation, 1);
                        Intent intent = new Intent(context, FMVipOrderActivity.class);

                        intent.putExtra("album", album);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }
        );
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        playStopButton.setBackgroundResource(R.drawable.play_start);
                        isPlaying = false;
                        if ((loadingDialog.isShowing()) && (loadingDialog != null)) {
                            loadingDialog.dismiss();
                        }
                        if ((bgProgressBar.isShown()) && (bgProgressBar != null)) {
                            bgProgressBar.setVisibility(View.GONE);
                        }
                        dialog.dismiss();
                    }
                }
        );
        AlertDialog listDialog = builder.create();
        listDialog.setCancelable(false);
        listDialog.show();
    }

    /**
     * Converts density-independent pixels to pixels, adding 0.5 so the cast rounds to the nearest
     * pixel: 15dp at density 2.625 is 39.375, plus 0.5 gives 39.875, cast to 39.
     */
    public int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Fills the screen from currentTrack and album once ajaxLoadList has the full track list, so
     * currentTrack must be set by then. It also loads the cover into the author photo and the
     * black cover through BitmapLoadTask.
     */
    public void initData() {
        // Set before the task starts, because downloadBitmap writes its copy to this file.
        imageFile = new File("/sdcard/mima96/images/" + album.getId() + ".jpg");
        soundTitle.setText(currentTrack.getSoundTitle());

        try {
            BitmapLoadTask bitmapLoadTask = new BitmapLoadTask();
            bitmapLoadTask.execute(new String[]{currentTrack.getCoverpath()});

        } catch (Exception e) {
            e.printStackTrace();

            fm_author_photo.setBackgroundResource(R.drawable.placeholder);
            blackCover.setBackgroundResource(R.drawable.placeholder);
        }

        if (album.getGoalId() == -1) {

            clock.setVisibility(View.GONE);

        } else {
            clock.setVisibility(View.VISIBLE);
        }
        // A track with a video shows the tab and loads its path right away. currentVideoPath is
        // set, so selecting the same track later does not load it again.
        if (StringUtils.isNotBlank(currentTrack.getVideoPath())) {

            videoTab.setVisibility(View.VISIBLE);
            currentVideoPath = currentTrack.getVideoPath();

            universalVideoView.setVideoPath(currentVideoPath);

        } else {
            videoTab.setVisibility(View.GONE);
        }
    }

    /**
     * Finds and prepares every view field. It must run right after setContentView and before
     * bindEvents, the network callbacks or any broadcast touches the views.
     */
    public void initView() {
        progressBar = (ProgressBar) findViewById(R.id.fm_progressBar);
        scrollView = (ScrollView) findViewById(R.id.fm_scrollview);

        startPosition = 0;
        currentIndex = 0;

        // Each of flags 1 to 4 starts at position 0; for any other flag the field keeps its
        // initial 0 on a fresh activity.
        if (flag == 1) {
            currentProgress = 0;

        } else if (flag == 2) {
            currentProgress = 0;

        } else if (flag == 3) {
            currentProgress = 0;

        } else if (flag == 4) {
            currentProgress = 0;
        }
        shareButton = (ImageView) findViewById(R.id.share_infor);

        recommendLayout = (RelativeLayout) findViewById(R.id.rl_recommend);

        soundTitle = (TextView) findViewById(R.id.txtCountResultTitle);
        backButton = (ImageButton) findViewById(R.id.back_btn);

        fm_author_photo = (ImageView) findViewById(R.id.fm_author_photo_img);

        bgProgressBar = (ProgressBar) findViewById(R.id.fm_bg_progressBar);
        fm_start_tv = (TextView) findViewById(R.id.fm_start_tv);

        fm_start_tv.setText(TextFormat.formatTime(startPosition));
        fm_end_tv = (TextView) findViewById(R.id.fm_end_tv);

        fm_end_tv.setText(TextFormat.formatTime(currentProgress));
        fm_play_seekBar = (SeekBar) findViewById(R.id.fm_play_seekBar);
        // With startPosition 0 the maximum is 0 until UPDATE_DURATION sets it from the track
        // length.
        fm_play_seekBar.setMax(startPosition / 1000);
        fm_play_seekBar.setProgress(currentProgress / 1000);
        listLayout = (LinearLayout) findViewById(R.id.fm_list_linearlayout);

        playStopButton = (ImageView) findViewById(R.id.btnStartStop);
        nextButton = (ImageView) findViewById(R.id.btnNext);
        prevButton = (ImageView) findViewById(R.id.btnPrevious);
        commentLayout = (ImageView) findViewById(R.id.btnMode);
        listButton = (ImageView) findViewById(R.id.btnList);

        // These five controls go through the activity's onClick switch by view id; the other
        // listeners are added in bindEvents.
        commentLayout.setOnClickListener(this);
        listButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playStopButton.setOnClickListener(this);
        introTab = (TextView) findViewById(R.id.intro_tv);
        commentTab = (TextView) findViewById(R.id.comment_tv);
        // setFlags replaces all paint flags, which clears anti-aliasing, so it is switched back on
        // right after the underline is set.
        introTab.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        introTab.getPaint().setAntiAlias(true);
        commentTab.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        commentTab.getPaint().setAntiAlias(true);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout_intro);
        commentPage = (LinearLayout) findViewById(R.id.linearLayout_comment);
        webView = (WebView) findViewById(R.id.webview);
        commentList = (ListView) findViewById(R.id.listView);
        topicMessageAdapter = new TopicMessageAdapter();
        commentList.setAdapter(topicMessageAdapter);
        lookCommentView = (TextView) findViewById(R.id.look_comment);
        noCommentView = (TextView) findViewById(R.id.no_comment);

        editLayout = (LinearLayout) findViewById(R.id.linearLayout_edit);
        commentEdit = (EditText) findViewById(R.id.edit_comment);
        send_comment = (TextView) findViewById(R.id.send_comment);
        commentPage.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        // toggles the send button when the soft keyboard opens or closes
        editLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // heightDiff is the part of the root view below the visible frame, and more than
                // 200 pixels counts as an open keyboard: root 2340 with bottom 1500 gives 840,
                // open; a bottom of 2300 gives 40, closed. On opening, the send button appears and
                // the edit box gets weight 9 with no right margin; on closing, the button goes and
                // the weight is 1.
                Rect r = new Rect();
                editLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = editLayout.getRootView().getHeight();
                int heightDiff = screenHeight - r.bottom;

                if (heightDiff > 200) {
                    if (!keyboardShown) {
                        keyboardShown = true;

                        send_comment.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 9.0f);
                        layoutParams.setMargins(40, 20, 0, 20);

                        commentEdit.setLayoutParams(layoutParams);

                        Log.e("TAG", "onGlobalLayout: 软键盘显示");

                    }
                } else {
                    if (keyboardShown) {
                        keyboardShown = false;

                        send_comment.setVisibility(View.GONE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                        layoutParams.setMargins(40, 20, 40, 20);

                        commentEdit.setLayoutParams(layoutParams);
                        Log.e("TAG", "onGlobalLayout: 软键盘隐藏");
                    }
                }
            }
        });

        popupLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        title = (TextView) findViewById(R.id.title);
        fm_play_list = (ListView) findViewById(R.id.fm_play_list);
        close = (TextView) findViewById(R.id.close);
        clock = (TextView) findViewById(R.id.clcok);
        musicLayout = (LinearLayout) findViewById(R.id.music_linearlayout);
        musicTab = (TextView) findViewById(R.id.music_tv);
        musicIndicator = findViewById(R.id.music_view);

        videoTab = (TextView) findViewById(R.id.video_tv);
        videoIndicator = findViewById(R.id.video_view);

        // Tab styling follows the initial viewMode, which is 1 on a new activity, so the audio tab
        // starts highlighted.
        if (viewMode == 1) {
            musicTab.setTextColor(Color.parseColor("#A900F5"));
            musicIndicator.setBackgroundColor(Color.parseColor("#A900F5"));
            videoTab.setTextColor(Color.parseColor("#333333"));
            videoIndicator.setVisibility(View.INVISIBLE);
        } else {
            videoTab.setTextColor(Color.parseColor("#A900F5"));
            videoIndicator.setBackgroundColor(Color.parseColor("#A900F5"));
            musicTab.setTextColor(Color.parseColor("#333333"));
            musicIndicator.setVisibility(View.INVISIBLE);
        }

        videoAreaLayout = findViewById(R.id.video_layout);
        universalVideoView = (UniversalVideoView) findViewById(R.id.videoView);
        mediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        blackCover = (ImageView) findViewById(R.id.black);

        // The controller's loading layout starts visible. fitVideoAreaToScreen posts its sizing,
        // so the height is set after the first layout pass.
        mediaController.loadingLayout.setVisibility(View.VISIBLE);
        mediaController.setFullscreenEnabled(true);
        universalVideoView.setMediaController(mediaController);
        universalVideoView.setOnPreparedListener(mOnPreparedListener);
        fitVideoAreaToScreen();
        contentWrapper = (LinearLayout) findViewById(R.id.content_ll);
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back only leaves fullscreen. Otherwise super.onBackPressed runs first,
        // and the flag handling that follows mirrors the back button before the screen is
        // finished; mode 0 for trackinfo is MODE_PRIVATE.
        if (fullscreen) {
            universalVideoView.setFullscreen(false);
            return;
        } else {

            super.onBackPressed();
        }
        if (flag == 3) {
            SharedPreferences sp = context.getSharedPreferences(
                    "trackinfo", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isPlaying", isPlaying);
            editor.commit();

        } else if (flag == 4) {
            Intent intent = new Intent().setClass(context,
                    MainActivity.class);
            startActivity(intent);

        } else if (flag == 10) {
            Intent intent = new Intent(context, MusicService.class);
            intent.putExtra("currentMusic", currentIndex);
            intent.putExtra("currentProgress", currentProgress);
            intent.putExtra("fmAlbum", (Serializable) trackList);
            intent.putExtra("album", album);
            if (isPlaying) {
                intent.putExtra("control", 10);

                bgProgressBar.setVisibility(View.INVISIBLE);

                playStopButton.setBackgroundResource(R.drawable.play_start);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
        CrashApplication.getHttpQueue().cancelAll(logTag);
        FMActivity.this.finish();

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {

            // btnList opens the track popup built by show.
            case R.id.btnList:
                show();
                break;

            case R.id.btnMode:
                // btnMode sends control 5 and hands the button view itself to the application
                // object.
                intent = new Intent(this, MusicService.class);
                intent.putExtra("control", 5);
                intent.putExtra("currentMusic", currentIndex);
                intent.putExtra("fmAlbum", (Serializable) trackList);
                intent.putExtra("album", album);
                intent.putExtra("currentProgress", currentProgress);

                ((CrashApplication) getApplication()).setView(commentLayout);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }

                break;

            case R.id.btnNext:

                // Next and previous send control 3 and 4 with the current index and show the
                // buffering bar; currentIndex itself changes only when an UPDATE_CURRENT_MUSIC
                // broadcast arrives. Without a network only a toast is shown.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    bgProgressBar.setVisibility(View.VISIBLE);
                    intent = new Intent(this, MusicService.class);
                    intent.putExtra("control", 3);
                    intent.putExtra("currentMusic", currentIndex);
                    intent.putExtra("fmAlbum", (Serializable) trackList);
                    intent.putExtra("album", album);
                    intent.putExtra("currentProgress", currentProgress);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                } else {
                    Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();

                }

                break;

            case R.id.btnPrevious:
                if (NetworkUtils.isNetworkAvailable(context)) {
                    bgProgressBar.setVisibility(View.VISIBLE);
                    intent = new Intent(this, MusicService.class);
                    intent.putExtra("control", 4);
                    intent.putExtra("currentMusic", currentIndex);
                    intent.putExtra("fmAlbum", (Serializable) trackList);
                    intent.putExtra("album", album);
                    intent.putExtra("currentProgress", currentProgress);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                } else {
                    Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();

                }

                break;

            case R.id.btnStartStop:

                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Network other than the four mobile codes: a playing track has its intro and
                    // video refreshed and is sent control 1, with play_start shown; a stopped one
                    // goes through playTrack, which sends control 9 after the access checks.
                    if (getNetworkState(context) != NETWORN_2G && getNetworkState(context) != NETWORN_3G && getNetworkState(context) != NETWORN_4G && getNetworkState(context) != NETWORN_MOBILE) {
                        if (isPlaying) {

                            if (trackList.size() > 0 && currentIndex < trackList.size()) {
                                setWebview(trackList.get(currentIndex).getIntro());
                                if (StringUtils.isNotBlank(trackList.get(currentIndex).getVideoPath())) {
                                    videoTab.setVisibility(View.VISIBLE);
                                    selectedVideoPath = trackList.get(currentIndex).getVideoPath();

                                    if (!currentVideoPath.equals(selectedVideoPath)) {

                                        seekPosition = 0;
                                        universalVideoView.setVideoPath(trackList.get(currentIndex).getVideoPath());
                                        currentVideoPath = trackList.get(currentIndex).getVideoPath();
                                    }

                                } else {
                                    videoTab.setVisibility(View.GONE);
                                }
                            }

                            intent = new Intent(this, MusicService.class);
                            intent.putExtra("control", 1);
                            intent.putExtra("currentMusic", currentIndex);
                            intent.putExtra("currentProgress", currentProgress);
                            intent.putExtra("fmAlbum", (Serializable) trackList);
                            intent.putExtra("album", album);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(intent);
                            } else {
                                startService(intent);
                            }

                            bgProgressBar.setVisibility(View.INVISIBLE);

                            playStopButton.setBackgroundResource(R.drawable.play_start);

                        } else {
                            playTrack(currentIndex, R.id.btnStartStop);
                        }
                    } else {

                        // On mobile data, pausing works the same way. Starting needs
                        // AppConfig.flagS, which the prompt's OK sets; then an ATVOICE_PLAY event
                        // is recorded and control 2 is sent after the same access checks as
                        // playTrack, or dialogVip is shown for a paid track in an unbought paid
                        // album.
                        if (isPlaying) {
                            if (trackList.size() > 0 && currentIndex < trackList.size()) {
                                setWebview(trackList.get(currentIndex).getIntro());
                                if (StringUtils.isNotBlank(trackList.get(currentIndex).getVideoPath())) {
                                    videoTab.setVisibility(View.VISIBLE);
                                    selectedVideoPath = trackList.get(currentIndex).getVideoPath();

                                    if (!currentVideoPath.equals(selectedVideoPath)) {

                                        seekPosition = 0;
                                        universalVideoView.setVideoPath(trackList.get(currentIndex).getVideoPath());
                                        currentVideoPath = trackList.get(currentIndex).getVideoPath();
                                    }

                                } else {
                                    videoTab.setVisibility(View.GONE);
                                }
                            }

                            intent = new Intent(this, MusicService.class);
                            intent.putExtra("control", 1);
                            intent.putExtra("currentMusic", currentIndex);
                            intent.putExtra("currentProgress", currentProgress);

                            intent.putExtra("fmAlbum", (Serializable) trackList);
                            intent.putExtra("album", album);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(intent);
                            } else {
                                startService(intent);
                            }

                            bgProgressBar.setVisibility(View.INVISIBLE);
                            playStopButton.setBackgroundResource(R.drawable.play_start);

                        } else {

                            if (!AppConfig.flagS) {
                                dialog();
                            } else {

                                // The event is recorded before the access checks, so it also
                                // counts taps that end at dialogVip.
                                Map<String, Object> eventSegmentation = new HashMap<>();
                                eventSegmentation.put("appVersion", "Android" + CrashApplication.version);
                                eventSegmentation.put("appPlat", "Android");

                                Countly.sharedInstance().events().recordEvent("ATVOICE_PLAY", eventSegmentation, 1);
                                if (album.getIsPaid() == null) {
                                    if (trackList.size() > 0 && currentIndex < trackList.size()) {
                                        setWebview(trackList.get(currentIndex).getIntro());
                                        if (StringUtils.isNotBlank(trackList.get(currentIndex).getVideoPath())) {
                                            videoTab.setVisibility(View.VISIBLE);
                                            selectedVideoPath = trackList.get(currentIndex).getVideoPath();
                                            if (!currentVideoPath.equals(selectedVideoPath)) {

                                                seekPosition = 0;
                                                universalVideoView.setVideoPath(trackList.get(currentIndex).getVideoPath());
                                                currentVideoPath = trackList.get(currentIndex).getVideoPath();
                                            }

                                        } else {
                                            videoTab.setVisibility(View.GONE);
                                        }
                                    }
                                    bgProgressBar.setVisibility(View.VISIBLE);

                                    intent = new Intent(this, MusicService.class);
                                    intent.putExtra("control", 2);
                                    intent.putExtra("currentMusic", currentIndex);
                                    intent.putExtra("fmAlbum", (Serializable) trackList);
                                    intent.putExtra("album", album);
                                    intent.putExtra("currentProgress", currentProgress);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        startForegroundService(intent);
                                    } else {
                                        startService(intent);
                                    }
                                } else {
                                    if (album.getIsPaid()) {
                                        if (CrashApplication.isPaidMember() && album.getIsFree()) {
                                            if (trackList.size() > 0 && currentIndex < trackList.size()) {
                                                setWebview(trackList.get(currentIndex).getIntro());
                                                if (StringUtils.isNotBlank(trackList.get(currentIndex).getVideoPath())) {
                                                    videoTab.setVisibility(View.VISIBLE);
                                                    selectedVideoPath = trackList.get(currentIndex).getVideoPath();

                                                    if (!currentVideoPath.equals(selectedVideoPath)) {

                                                        seekPosition = 0;
                                                        universalVideoView.setVideoPath(trackList.get(currentIndex).getVideoPath());
                                                        currentVideoPath = trackList.get(currentIndex).getVideoPath();
                                                    }

                                                } else {
                                                    videoTab.setVisibility(View.GONE);
                                                }
                                            }
                                            bgProgressBar.setVisibility(View.VISIBLE);

                                            intent = new Intent(this, MusicService.class);
                                            intent.putExtra("control", 2);
                                            intent.putExtra("currentMusic", currentIndex);
                                            intent.putExtra("fmAlbum", (Serializable) trackList);
                                            intent.putExtra("album", album);
                                            intent.putExtra("currentProgress", currentProgress);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                startForegroundService(intent);
                                            } else {
                                                startService(intent);
                                            }
                                        } else {

                                            if (album.getIsBuy()) {
                                                if (trackList.size() > 0 && currentIndex < trackList.size()) {
                                                    setWebview(trackList.get(currentIndex).getIntro());
                                                    if (StringUtils.isNotBlank(trackList.get(currentIndex).getVideoPath())) {
                                                        videoTab.setVisibility(View.VISIBLE);
                                                        selectedVideoPath = trackList.get(currentIndex).getVideoPath();

                                                        if (!currentVideoPath.equals(selectedVideoPath)) {

                                                            seekPosition = 0;
                                                            universalVideoView.setVideoPath(trackList.get(currentIndex).getVideoPath());
                                                            currentVideoPath = trackList.get(currentIndex).getVideoPath();
                                                        }

                                                    } else {
                                                        videoTab.setVisibility(View.GONE);
                                                    }
                                                }
                                                bgProgressBar.setVisibility(View.VISIBLE);

                                                intent = new Intent(this, MusicService.class);
                                                intent.putExtra("control", 2);
                                                intent.putExtra("currentMusic", currentIndex);
                                                intent.putExtra("fmAlbum", (Serializable) trackList);
                                                intent.putExtra("album", album);
                                                intent.putExtra("currentProgress", currentProgress);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    startForegroundService(intent);
                                                } else {
                                                    startService(intent);
                                                }
                                            } else {
                                                if (trackList.get(currentIndex).getIsPaid()) {
                                                    dialogVip();
                                                } else {
                                                    if (trackList.size() > 0 && currentIndex < trackList.size()) {
                                                        setWebview(trackList.get(currentIndex).getIntro());
                                                        if (StringUtils.isNotBlank(trackList.get(currentIndex).getVideoPath())) {
                                                            videoTab.setVisibility(View.VISIBLE);
                                                            selectedVideoPath = trackList.get(currentIndex).getVideoPath();

                                                            if (!currentVideoPath.equals(selectedVideoPath)) {

                                                                seekPosition = 0;
                                                                universalVideoView.setVideoPath(trackList.get(currentIndex).getVideoPath());
                                                                currentVideoPath = trackList.get(currentIndex).getVideoPath();
                                                            }

                                                        } else {
                                                            videoTab.setVisibility(View.GONE);
                                                        }
                                                    }
                                                    bgProgressBar.setVisibility(View.VISIBLE);

                                                    intent = new Intent(this, MusicService.class);
                                                    intent.putExtra("control", 2);
                                                    intent.putExtra("currentMusic", currentIndex);
                                                    intent.putExtra("fmAlbum", (Serializable) trackList);
                                                    intent.putExtra("album", album);
                                                    intent.putExtra("currentProgress", currentProgress);
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                        startForegroundService(intent);
                                                    } else {
                                                        startService(intent);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        if (trackList.size() > 0 && currentIndex < trackList.size()) {
                                            setWebview(trackList.get(currentIndex).getIntro());
                                            if (StringUtils.isNotBlank(trackList.get(currentIndex).getVideoPath())) {
                                                videoTab.setVisibility(View.VISIBLE);
                                                selectedVideoPath = trackList.get(currentIndex).getVideoPath();

                                                if (!currentVideoPath.equals(selectedVideoPath)) {

                                                    seekPosition = 0;
                                                    universalVideoView.setVideoPath(trackList.get(currentIndex).getVideoPath());
                                                    currentVideoPath = trackList.get(currentIndex).getVideoPath();
                                                }

                                            } else {
                                                videoTab.setVisibility(View.GONE);
                                            }
                                        }
                                        bgProgressBar.setVisibility(View.VISIBLE);
                                        intent = new Intent(this, MusicService.class);
                                        intent.putExtra("control", 2);
                                        intent.putExtra("currentMusic", currentIndex);
                                        intent.putExtra("fmAlbum", (Serializable) trackList);
                                        intent.putExtra("album", album);
                                        intent.putExtra("currentProgress", currentProgress);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            startForegroundService(intent);
                                        } else {
                                            startService(intent);
                                        }
                                    }
                                }
                            }

                        }
                    }

                } else {

                    // No network at all: only a toast is shown and nothing is sent.
                    Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();

                }

                break;

            default:
                break;
        }

    }

    /**
     * Order matters: the layout is set before initView looks up views, memberId is read before any
     * URL is built, and showDialog creates the spinner that the album reply dismisses. Missing
     * extras give albumId -1, trackId -2 and flag 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(logTag, "onCreate");
        instance = this;

        setContentView(R.layout.fm_activity);
        layoutInflater = getLayoutInflater();
        memberId = CrashApplication.getInstance().getMemberId();
        // display options for the comment avatars
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        albumId = getIntent().getIntExtra("albumId", -1);
        trackId = getIntent().getIntExtra("trackId", -2);
        flag = getIntent().getIntExtra("flag", 0);
        Log.i("trackid=", trackId + "");

        initView();
        showDialog();
        ajaxLoadList(albumId);
        loadMessageList();
        bindEvents();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("fm_list_refresh");
        intentFilter.addAction("refresh_fm_msg");
        intentFilter.addAction("refresh_pl2");
        intentFilter.addAction("setImageBg");
        // Registered last, once the adapter and views exist, and not exported, so only this app's
        // broadcasts trigger these reloads; onDestroy unregisters it.
        registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        // Drops the dialog references and the static instance, then unregisters both receivers; an
        // error while unregistering is logged.
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog = null;
        }
        if (instance != null) {
            instance = null;
        }
        try {
            if (refreshReceiver != null) {
                unregisterReceiver(refreshReceiver);
            }
            if (progressReceiver != null) {
                unregisterReceiver(progressReceiver);
            }
        } catch (Exception e) {
            unregisterReceiver(progressReceiver);
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only replaces the stored intent. albumId, trackId and flag are read in onCreate, so a
        // new intent does not reload the album by itself.
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(logTag, "onPause ");
        // In video mode a playing video is paused and its position kept in seekPosition, which
        // onStart uses to resume.
        if (viewMode == 2) {
            if (universalVideoView != null && universalVideoView.isPlaying()) {
                seekPosition = universalVideoView.getCurrentPosition();
                Log.i(logTag, "onPause mSeekPosition=" + seekPosition);
                universalVideoView.pause();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A first grant result of 0, PERMISSION_GRANTED, shares at once; a denial or an empty
        // result shows a toast.
        if (requestCode == this.requestCode) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                shareTrack();
                return;
            }
            Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(logTag, "onResume");
        try {
            Log.i(logTag, "onResume_progressReceiver：" + progressReceiver);
            // Registers the progress receiver once per activity. Because it is removed only in
            // onDestroy, progress broadcasts keep updating the fields while the screen is in the
            // background.
            if (progressReceiver == null) {
                registerProgressReceiver();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(logTag, "onStart");
        // Countly's onStart here pairs with its onStop below. In video mode, a saved non-zero
        // position is restored and the video starts again.
        Countly.sharedInstance().onStart(this);

        if (viewMode == 2) {
            if (seekPosition != 0) {
                universalVideoView.seekTo(seekPosition);
                universalVideoView.requestFocus();
                universalVideoView.start();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Applies a track chosen in the playlist: title, cover file name and video tab. A new video
     * path is loaded and seekPosition reset, while the same path keeps its position. The intro and
     * the cover image itself are not changed here.
     */
    public void setData(FmTrack fmTrack) {
        soundTitle.setText(fmTrack.getSoundTitle());

        imageFile = new File("/sdcard/mima96/images/" + album.getId() + ".jpg");
        if (StringUtils.isNotBlank(fmTrack.getVideoPath())) {

            videoTab.setVisibility(View.VISIBLE);
            selectedVideoPath = fmTrack.getVideoPath();
            if (!currentVideoPath.equals(selectedVideoPath)) {

                seekPosition = 0;
                universalVideoView.setVideoPath(fmTrack.getVideoPath());
                currentVideoPath = fmTrack.getVideoPath();
            }

        } else {
            videoTab.setVisibility(View.GONE);
        }
    }

    /**
     * Only mode 1 changes anything: the video area then fills its parent and is aligned to all
     * four parent edges. Any other mode leaves the layout as it is.
     */
    public void setVideoViewLayoutParams(int mode) {
        if (1 == mode) {
            videoLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoAreaLayout.setLayoutParams(videoLayoutParams);
        }
    }

    public void setWebview(String path) {
        // path is inserted as HTML into the body of a page whose style makes every image 100%
        // wide, so pictures in the intro fit the screen width.
        String data = "<html>\n" +
                "<head>\n" +
                "\t<style>\n" +
                "\timg{width:100%}" +
                "\t</style>\n" +
                "\t</head><body>" + path + "  " +
                "</body>\n" +
                "</html>";

        // With a WebViewClient set, link loads stay inside this WebView; a null base URL is
        // treated as about:blank.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    /**
     * Opens the track list popup. trackId is first moved to the current track, so the adapter is
     * built with it, the list and the album; a new adapter and a new click listener are made on
     * every open.
     */
    public void show() {
        popupLayout.setVisibility(View.VISIBLE);
        trackId = trackList.get(currentIndex).getId();
        FmTrackAdapter fmTrackAdapter = new FmTrackAdapter(context, trackList, trackId, album);
        fm_play_list.setAdapter(fmTrackAdapter);
        fm_play_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap hides the popup and makes the tapped track currentTrack before the access
                // checks. Allowed choices send control 7 with the tapped position and progress 0,
                // and show the buffering bar and play_stop. currentIndex is not changed here; it
                // is left for the UPDATE_CURRENT_MUSIC handler to move.
                popupLayout.setVisibility(View.GONE);

                try {
                    currentTrack = trackList.get(position);
                    if (album.getIsPaid() == null) {

                        setWebview(currentTrack.getIntro());
                        trackId = currentTrack.getId();
                        Log.i(logTag, "track==" + trackId);
                        setData(currentTrack);
                        Intent intent = new Intent(context, MusicService.class);

                        intent.putExtra("control", 7);
                        intent.putExtra("currentMusic", position);
                        intent.putExtra("currentProgress", 0);
                        intent.putExtra("fmAlbum", (Serializable) trackList);

                        intent.putExtra("album", album);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(intent);
                        } else {
                            startService(intent);
                        }
                        bgProgressBar.setVisibility(View.VISIBLE);
                        playStopButton.setBackgroundResource(R.drawable.play_stop);

                    } else {
                        if (album.getIsPaid()) {
                            if (CrashApplication.isPaidMember() && album.getIsFree()) {
                                trackId = currentTrack.getId();
                                Log.i(logTag, "track==" + trackId);
                                setData(currentTrack);
                                setWebview(currentTrack.getIntro());
                                Intent intent = new Intent(context, MusicService.class);

                                intent.putExtra("control", 7);
                                intent.putExtra("currentMusic", position);
                                intent.putExtra("currentProgress", 0);
                                intent.putExtra("fmAlbum", (Serializable) trackList);

                                intent.putExtra("album", album);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(intent);
                                } else {
                                    startService(intent);
                                }
                                bgProgressBar.setVisibility(View.VISIBLE);
                                playStopButton.setBackgroundResource(R.drawable.play_stop);
                            } else {

                                // In a paid album without member access, a track whose paid flag
                                // is explicitly false plays. Otherwise a bought album plays, and
                                // an unbought one shows dialogFee for a paid track.
                                if ((currentTrack.getIsPaid() != null) && !currentTrack.getIsPaid()) {

                                    trackId = currentTrack.getId();
                                    Log.i(logTag, "track==" + trackId);
                                    setData(currentTrack);
                                    setWebview(currentTrack.getIntro());
                                    Intent intent = new Intent(context, MusicService.class);

                                    intent.putExtra("control", 7);
                                    intent.putExtra("currentMusic", position);
                                    intent.putExtra("currentProgress", 0);
                                    intent.putExtra("fmAlbum", (Serializable) trackList);

                                    intent.putExtra("album", album);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        startForegroundService(intent);
                                    } else {
                                        startService(intent);
                                    }
                                    bgProgressBar.setVisibility(View.VISIBLE);
                                    playStopButton.setBackgroundResource(R.drawable.play_stop);

                                } else {
                                    if (album.getIsBuy()) {
                                        setWebview(currentTrack.getIntro());

                                        trackId = currentTrack.getId();
                                        Log.i(logTag, "track==" + trackId);
                                        setData(currentTrack);

                                        Intent intent = new Intent(context, MusicService.class);

                                        intent.putExtra("control", 7);
                                        intent.putExtra("currentMusic", position);
                                        intent.putExtra("currentProgress", 0);
                                        intent.putExtra("fmAlbum", (Serializable) trackList);

                                        intent.putExtra("album", album);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            startForegroundService(intent);
                                        } else {
                                            startService(intent);
                                        }
                                        bgProgressBar.setVisibility(View.VISIBLE);
                                        playStopButton.setBackgroundResource(R.drawable.play_stop);
                                    } else {
                                        if (trackList.get(position).getIsPaid()) {
                                            dialogFee();
                                        } else {

                                            setWebview(currentTrack.getIntro());
                                            setData(currentTrack);
                                            Intent intent = new Intent(context, MusicService.class);

                                            intent.putExtra("control", 7);
                                            intent.putExtra("currentMusic", position);
                                            intent.putExtra("currentProgress", 0);
                                            intent.putExtra("fmAlbum", (Serializable) trackList);

                                            intent.putExtra("album", album);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                startForegroundService(intent);
                                            } else {
                                                startService(intent);
                                            }
                                            bgProgressBar.setVisibility(View.VISIBLE);
                                            playStopButton.setBackgroundResource(R.drawable.play_stop);

                                        }

                                    }

                                }
                            }
                        } else {
                            trackId = currentTrack.getId();
                            Log.i(logTag, "track==" + trackId);
                            setData(currentTrack);
                            setWebview(currentTrack.getIntro());
                            Intent intent = new Intent(context, MusicService.class);

                            intent.putExtra("control", 7);
                            intent.putExtra("currentMusic", position);
                            intent.putExtra("currentProgress", 0);
                            intent.putExtra("fmAlbum", (Serializable) trackList);

                            intent.putExtra("album", album);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(intent);
                            } else {
                                startService(intent);
                            }
                            bgProgressBar.setVisibility(View.VISIBLE);
                            playStopButton.setBackgroundResource(R.drawable.play_stop);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Non-cancelable spinner shown from onCreate until the album request ends; the album
     * callbacks, dialogFee and dialogVip dismiss it.
     */
    public void showDialog() {
        loadingDialog = new ProgressDialog(FMActivity.this);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.address_book_loading_pleas_wait));
        loadingDialog.show();
    }

    /**
     * Mobile-data prompt. OK sets AppConfig.flagS, a static flag, so later starts on
     * mobile data skip the prompt. While playing, OK sends control 8; otherwise it starts through
     * playTrack. Cancel sends control 6 with the current progress while playing and shows
     * play_start.
     */
    public void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.fm_network);
        builder.setTitle(R.string.fm_dialog_title);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(FMActivity.this, R.string.fm_startplay, Toast.LENGTH_SHORT).show();
                        // OK first refreshes the intro and video for the current index, and on
                        // both paths AppConfig.flagS is set only after the service has been
                        // called.
                        if (trackList.size() > 0 && currentIndex < trackList.size()) {
                            setWebview(trackList.get(currentIndex).getIntro());
                            if (StringUtils.isNotBlank(trackList.get(currentIndex).getVideoPath())) {
                                videoTab.setVisibility(View.VISIBLE);
                                selectedVideoPath = trackList.get(currentIndex).getVideoPath();
                                if (!currentVideoPath.equals(selectedVideoPath)) {
                                    seekPosition = 0;
                                    universalVideoView.setVideoPath(trackList.get(currentIndex).getVideoPath());
                                    currentVideoPath = trackList.get(currentIndex).getVideoPath();
                                }
                            } else {
                                videoTab.setVisibility(View.GONE);
                            }
                        }
                        if (isPlaying) {
                            Intent intent = new Intent(context, MusicService.class);
                            intent.putExtra("control", 8);
                            intent.putExtra("fmAlbum", (Serializable) trackList);
                            intent.putExtra("album", album);
                            intent.putExtra("currentMusic", currentIndex);
                            intent.putExtra("currentProgress", currentProgress);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(intent);
                            } else {
                                startService(intent);
                            }
                            bgProgressBar.setVisibility(View.VISIBLE);
                            playStopButton.setBackgroundResource(R.drawable.play_stop);
                            AppConfig.flagS = true;
                            return;
                        }
                        playTrack(currentIndex, R.id.btnStartStop);
                        Log.i(logTag, "" + currentIndex);
                        AppConfig.flagS = true;
                    }
                }
        );
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel refreshes the same way. When nothing is playing it only
                        // dismisses, and AppConfig.flagS stays unset, so the next start on mobile
                        // data asks again.
                        if (trackList.size() > 0 && currentIndex < trackList.size()) {
                            setWebview(trackList.get(currentIndex).getIntro());
                            if (StringUtils.isNotBlank(trackList.get(currentIndex).getVideoPath())) {
                                videoTab.setVisibility(View.VISIBLE);
                                selectedVideoPath = trackList.get(currentIndex).getVideoPath();
                                if (!currentVideoPath.equals(selectedVideoPath)) {
                                    seekPosition = 0;
                                    universalVideoView.setVideoPath(trackList.get(currentIndex).getVideoPath());
                                    currentVideoPath = trackList.get(currentIndex).getVideoPath();
                                }
                            } else {
                                videoTab.setVisibility(View.GONE);
                            }
                        }
                        if (isPlaying) {
                            Intent intent = new Intent(context, MusicService.class);
                            intent.putExtra("control", 6);
                            intent.putExtra("currentMusic", currentIndex);
                            intent.putExtra("fmAlbum", (Serializable) trackList);
                            intent.putExtra("album", album);
                            intent.putExtra("currentProgress", currentProgress);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(intent);
                            } else {
                                startService(intent);
                            }
                            playStopButton.setBackgroundResource(R.drawable.play_start);
                        }
                        dialog.dismiss();
                    }
                }
        );

        builder.create().show();
    }

    /**
     * Applies the service's broadcasts to the shared fields and controls. Registered without a
     * Handler, it runs on the main thread, so it can update views directly.
     */
    public class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("net.syrivik.mima96.common.UPDATE_PROGRESS".equals(action)) {
                // The current value is the default, so a broadcast without the extra changes
                // nothing, and only positive positions are applied. Example: 95000 sets the start
                // label from 95000 and the seek bar to 95, and the same update hides the buffering
                // bar.
                int progress = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_PROGRESS", currentProgress);
                if (progress > 0) {
                    currentProgress = progress;
                    fm_start_tv.setText(TextFormat.formatTime(progress));
                    fm_play_seekBar.setProgress(progress / 1000);
                    bgProgressBar.setVisibility(View.INVISIBLE);
                }
            } else if ("net.syrivik.mima96.common.UPDATE_CURRENT_MUSIC".equals(action)) {
                // A missing extra selects index 0. The title is updated only when trackList has
                // entries.
                currentIndex = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_CURRENT_MUSIC", 0);
                if (trackList.size() > 0) {
                    soundTitle.setText(trackList.get(currentIndex).getSoundTitle());
                }
            } else if ("net.syrivik.mima96.common.UPDATE_DURATION".equals(action)) {
                // Example: a duration of 180000 sets the end label and a seek bar maximum of 180,
                // matching the progress scale above.
                int duration = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_DURATION", 0);

                fm_end_tv.setText(TextFormat.formatTime(duration));
                fm_play_seekBar.setMax(duration / 1000);

            } else if ("net.syrivik.mima96.common.UPDATE_PLAYSTATUS".equals(action)) {

                int playStatus = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_PLAYSTATUS", 0);
                // Only status 0 changes the icon, to play_stop; other values leave it as it is.
                if (playStatus == 0) {
                    playStopButton.setBackgroundResource(R.drawable.play_stop);
                }

            } else if ("net.syrivik.mima96.common.CONTINUE".equals(action)) {

                int count = intent.getIntExtra("net.syrivik.mima96.common.CONTINUE", 0);

                // A count of 0, which is also the default, runs playTrack, which sends control 9
                // or 10 by isPlaying if access allows; play_stop then replaces whatever icon
                // playTrack chose.
                if (count == 0) {
                    playTrack(currentIndex, currentProgress);
                    playStopButton.setBackgroundResource(R.drawable.play_stop);
                }
            } else if ("net.syrivik.mima96.common.PAUSE".equals(action)) {

                int count = intent.getIntExtra("net.syrivik.mima96.common.PAUSE", 0);
                // Same as CONTINUE, but play_start replaces the icon playTrack chose.
                if (count == 0) {
                    playTrack(currentIndex, currentProgress);
                    playStopButton.setBackgroundResource(R.drawable.play_start);
                }
            } else if ("net.syrivik.mima96.common.ISPLAYING".equals(action)) {

                // The service's play state replaces isPlaying and sets the icon; a missing extra
                // reads as not playing.
                isPlaying = intent.getBooleanExtra("net.syrivik.mima96.common.ISPLAYING", false);

                if (isPlaying) {
                    playStopButton.setBackgroundResource(R.drawable.play_stop);
                } else {
                    playStopButton.setBackgroundResource(R.drawable.play_start);
                }
                Log.i(logTag, "MusicService.ACTION_ISPLAYING:" + String.valueOf(isPlaying));
            } else if ("net.syrivik.mima96.common.XUNHUAN".equals(action)) {

                // The count is read under the CONTINUE extra name; 0, including a missing extra,
                // shows dialogVip.
                int count = intent.getIntExtra("net.syrivik.mima96.common.CONTINUE", 0);
                if (count == 0) {
                    dialogVip();
                }
            }
        }
    }

    /**
     * Adapter over topicMessagesList. Besides normal display, adjustListHeight calls getView for
     * every row to measure it.
     */
    public class TopicMessageAdapter extends BaseAdapter {

        /**
         * Builds a SpannableString with colored text.
         *
         * @param text  The input text.
         * @param color The color value (in string format).
         * @param start The starting index of the text to be colored.
         * @param end   The ending index of the text to be colored.
         * @return A SpannableString with colored text.
         */
        public final SpannableString buildColoredText(String text, String color, int start, int end) {
            SpannableString spannableString = new SpannableString(text);
            // Span errors are caught: an end past the text length or a color string parseColor
            // rejects leaves the text uncolored instead of throwing.
            try {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return spannableString;
        }

        @Override
        public int getCount() {
            return topicMessagesList.size();
        }

        @Override
        public Object getItem(int position) {
            return topicMessagesList.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TopicViewHolder viewHolder;
            // A row is inflated once and its child views are cached in a TopicViewHolder tag,
            // which recycled rows reuse.
            if (null == convertView) {

                convertView = layoutInflater.inflate(R.layout.topic_msg_item, parent, false);

                viewHolder = new TopicViewHolder();

                viewHolder.rl = (LinearLayout) convertView.findViewById(R.id.ll_content);
                viewHolder.zan_rl = (LinearLayout) convertView.findViewById(R.id.ll_zan);

                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);

                viewHolder.msg_len = (TextView) convertView.findViewById(R.id.msg_len);
                viewHolder.zan_len = (TextView) convertView.findViewById(R.id.zan_len);

                viewHolder.content = (TextView) convertView.findViewById(R.id.content);
                viewHolder.zan_img = (ImageView) convertView.findViewById(R.id.zan_img);
                viewHolder.content_in_1 = (TextView) convertView.findViewById(R.id.content_in_1);
                viewHolder.content_in_2 = (TextView) convertView.findViewById(R.id.content_in_2);
                viewHolder.content_in_3 = (TextView) convertView.findViewById(R.id.content_in_3);

                viewHolder.imageView = (RoundHomeImgView) convertView.findViewById(R.id.iv_image);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TopicViewHolder) convertView.getTag();

            }

            try {
                viewHolder.name.setText(topicMessagesList.get(position).getUserName());

                viewHolder.time.setText(topicMessagesList.get(position).getCreatedAt());
                Log.e("TAG", "getView: " + topicMessagesList.get(position));
                viewHolder.zan_len.setText(String.valueOf(topicMessagesList.get(position).getZanList().size()));
                viewHolder.msg_len.setText(String.valueOf(topicMessagesList.get(position).getCommentCount()));
                // Two or more replies show the first two, each as name, full-width colon and
                // content, with the name and colon in grey, plus a third line with the total
                // count. Example: a name ab gives ab：content, coloured from 0 up to 3, which
                // covers the name and the colon.
                if (topicMessagesList.get(position).getReplyList().size() >= 2) {
                    viewHolder.content_in_1.setVisibility(View.VISIBLE);
                    viewHolder.content_in_2.setVisibility(View.VISIBLE);
                    viewHolder.content_in_3.setVisibility(View.VISIBLE);
                    String replyListUserName1 = topicMessagesList.get(position).getReplyList().get(0).getUserName();
                    String replyListUserName1Content = topicMessagesList.get(position).getReplyList().get(0).getContent();
                    String totalText1 = replyListUserName1 + "：" + replyListUserName1Content;
                    SpannableString spannableString1 = buildColoredText(totalText1, "#999998", 0, replyListUserName1.length() + 1);
                    viewHolder.content_in_1.setText(spannableString1);

                    String replyListUserName2 = topicMessagesList.get(position).getReplyList().get(1).getUserName();
                    String replyListUserName1Content2 = topicMessagesList.get(position).getReplyList().get(1).getContent();
                    String totalText2 = replyListUserName2 + "：" + replyListUserName1Content2;
                    SpannableString spannableString2 = buildColoredText(totalText2, "#999998", 0, replyListUserName2.length() + 1);
                    viewHolder.content_in_2.setText(spannableString2);

                    viewHolder.content_in_3.setText("共" + String.valueOf(topicMessagesList.get(position).getReplyList().size()) + "条评论>");

                } else if (topicMessagesList.get(position).getReplyList().size() == 1) {
                    viewHolder.content_in_1.setVisibility(View.VISIBLE);
                    viewHolder.content_in_2.setVisibility(View.GONE);
                    viewHolder.content_in_3.setVisibility(View.GONE);

                    String replyListUserName1 = topicMessagesList.get(position).getReplyList().get(0).getUserName();
                    String replyListUserName1Content = topicMessagesList.get(position).getReplyList().get(0).getContent();
                    String totalText1 = replyListUserName1 + "：" + replyListUserName1Content;
                    SpannableString spannableString1 = buildColoredText(totalText1, "#999998", 0, replyListUserName1.length() + 1);
                    viewHolder.content_in_1.setText(spannableString1);

                } else {
                    viewHolder.content_in_1.setVisibility(View.GONE);
                    viewHolder.content_in_2.setVisibility(View.GONE);
                    viewHolder.content_in_3.setVisibility(View.GONE);
                }

                // The avatar loads through the shared ImageLoader with the imageOptions set in
                // onCreate, so a blank URI or a failed load shows the placeholder.
                viewHolder.content.setText(topicMessagesList.get(position).getContent());
                ImageLoader.getInstance().displayImage(topicMessagesList.get(position).getUserPhoto(), viewHolder.imageView, imageOptions);

                // The like icon comes from isIsZan, not from the like list, so after a refresh
                // likeMessage's isZan update decides it.
                if (topicMessagesList.get(position).isIsZan()) {
                    viewHolder.zan_img.setBackgroundResource(R.drawable.topic_zan_t);

                } else {
                    viewHolder.zan_img.setBackgroundResource(R.drawable.topic_zan_gray);

                }

                final TopicViewHolder finalViewHolder = viewHolder;

                // The listener is replaced on every bind, so a recycled row likes the message at
                // its current position. selectedCommentIndex is set before likeMessage, which
                // reads it at once.
                viewHolder.zan_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("TAG", "getView: " + topicMessagesList.get(position));
                        try {
                            selectedCommentIndex = position;
                            likeMessage(topicMessagesList.get(position).getCreatedUserId(), topicMessagesList.get(position).getId(), finalViewHolder.zan_img, finalViewHolder.zan_len);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they shift when a comment is inserted at the top.
            return position;
        }
    }

    /**
     * Loads a cover on a worker thread through downloadBitmap and applies it on the main thread to
     * both the author photo and the black cover.
     */
    public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(final String... args) {

            return downloadBitmap(args[0]);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            try {
                if (bitmap == null) {
                    fm_author_photo.setImageBitmap(createPlaceholderBitmap());
                    blackCover.setImageBitmap(createPlaceholderBitmap());

                } else {

                    // Scales the cover to screen width and keeps the ratio: 750 × 422 on a 1080
                    // pixel screen gets scale 1.44 and comes out about 1080 × 608. A null bitmap,
                    // or any error while scaling, puts the placeholder on both views.
                    int widthOfScreen = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                    int widthOrg = bitmap.getWidth();
                    int heightOrg = bitmap.getHeight();
                    float scale = (float) widthOfScreen / widthOrg;

                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);

                    Bitmap cover = Bitmap.createBitmap(bitmap, 0, 0, widthOrg, heightOrg, matrix, true);
                    fm_author_photo.setImageBitmap(cover);
                    blackCover.setImageBitmap(cover);
                }
            } catch (Exception e) {
                fm_author_photo.setImageBitmap(createPlaceholderBitmap());
                blackCover.setImageBitmap(createPlaceholderBitmap());
                e.printStackTrace();
            }
        }
    }

    /**
     * View references for one comment row, filled once by getView and stored as the row's tag.
     */
    public static class TopicViewHolder {
        public LinearLayout rl;
        public LinearLayout zan_rl;

        public TextView time;
        public TextView name;

        public TextView msg_len;
        public TextView zan_len;

        public TextView content;
        public ImageView zan_img;
        public TextView content_in_1;
        public TextView content_in_2;
        public TextView content_in_3;

        public RoundHomeImgView imageView;
    }
}
