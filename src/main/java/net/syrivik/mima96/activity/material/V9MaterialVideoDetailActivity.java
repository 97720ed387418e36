/*
 * Plays one video in a VideoView and offers share and poster actions for it. onCreate builds the
 * cover-image options; when NetworkUtils reports a network, it stores the context and user id,
 * then calls initViews, setListeners and initData in that order, because each later step uses
 * views or the video bound by the earlier one. initViews takes the video from the intent and
 * either loads it or, off WiFi, waits for the user in dialog(); the prepared listener then starts
 * playback and hides the cover and spinner. Guests are sent to V9LoginByWxActivity; other users
 * reach sharing through checkSharePermission, onRequestPermissionsResult and openShareDialog.
 * Gesture helpers change the music volume and the window brightness and show the level as a
 * percentage in progressText.
 */
package net.syrivik.mima96.activity.material;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.NetworkUtils;
import app.util.FadeInDisplayListener;
import util.StatusBarHelper;

import app.enums.ModuleType;

import app.ui.pager.SeekBarMediaController;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import androidx.core.app.ActivityCompat;

import ly.count.android.sdk.Countly;

import java.util.HashMap;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.Video;

public class V9MaterialVideoDetailActivity extends Activity {

    /**
     * Set only in onCreate's network branch; the click handlers, checkSharePermission and
     * openShareDialog build their toasts and intents with it.
     */
    public Context context;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener loaderAdapter = new FadeInDisplayListener();
    public ImageButton backButton;
    public TextView titleText;
    public ImageView shareInforButton;
    public TextView shareButton;
    public TextView haibaoButton;
    public Video video;
    public ImageView coverImage;
    public DisplayImageOptions displayOptions;
    /**
     * Uid from CrashApplication, read in onCreate and sent as the refid query value of the share
     * URL.
     */
    public int userId;
    public ProgressBar progressBar;
    public TextView progressText;
    public GestureDetector gestureDetector;
    public int currentVolume;
    public RelativeLayout.LayoutParams videoLayoutParams;
    public VideoView videoView;
    public DisplayMetrics displayMetrics;
    /**
     * Taken from the Video's path when a "video" extra is present, otherwise from the "path"
     * string extra.
     */
    public String videoPath;
    public SeekBarMediaController mediaController;
    public int reserved; //保留
    /**
     * onRequestPermissionsResult compares against this code; a result with any other code goes to
     * super.
     */
    public int permissionRequestCode = 1;

    /**
     * Used when initViews finds no WiFi, so nothing is loaded into videoView until the user
     * answers.
     */
    public void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.fm_network);
        builder.setTitle(R.string.fm_dialog_title);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Setting the path here starts preparation; the prepared listener
                        // registered in setListeners then starts playback and hides the cover, so
                        // the explicit start only repeats that.
                        videoView.setVideoPath(videoPath);
                        videoView.start();
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        finish();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Must run after initViews, because every handler here dereferences views bound there, and
     * videoView would still be null before it.
     */
    public final void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A guest gets the login warning toast and is sent to V9LoginByWxActivity instead of
        // sharing; checkSharePermission repeats the same test for its other callers.
        shareInforButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, V9MaterialVideoDetailActivity.this.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                //判断权限
                checkSharePermission();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, V9MaterialVideoDetailActivity.this.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                checkSharePermission();
            }
        });

        // Opens MaterialHaibaoActivity with an empty URL, title and body, only the video's image,
        // record_id "-1" as a String, record_id2 -1 as an int, and type "sign".
        haibaoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, V9MaterialVideoDetailActivity.this.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), MaterialHaibaoActivity.class);
                intent.putExtra("share_url", "");
                intent.putExtra("share_title", "");
                intent.putExtra("share_body", "");
                intent.putExtra("share_img", video.getImage());
                intent.putExtra("record_id", "-1");
                intent.putExtra("record_id2", -1);
                intent.putExtra("type", "sign");
                startActivity(intent);
            }
        });

        // Restarting on completion makes the video loop.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i("videoView", "setOnCompletionListener");
                videoView.start();
            }
        });
        // Returning false leaves the error unhandled, so VideoView's own error handling runs, and
        // under the MediaPlayer contract the completion listener is then called.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i("videoView", "setOnErrorListener");
                return false;
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.i("videoView", "setOnInfoListener");
                return false;
            }
        });
        // Called once the path set in initViews or dialog() is ready; the progress bar is hidden
        // only if it still exists and is showing, because onKeyDown may have cleared it.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i("videoView", "setOnPreparedListener");
                //当加载成功，隐藏进度条
                if (progressBar != null && progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
                if (videoView != null) {
                    videoView.start();
                }
                coverImage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Needs initViews first: coverImage is bound at the end of initViews, and video is set there;
     * displayOptions shows the loading drawable until the image arrives and the edit_photo
     * drawable for an empty or failed URI.
     */
    public void initData() {
        ImageLoader.getInstance().displayImage(video.getImage(), coverImage, displayOptions);
    }

    /**
     * Looks only at the WiFi network: it returns true when that network is CONNECTED or
     * CONNECTING, so a device on mobile data alone returns false and initViews shows the dialog.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        connectivity.getActiveNetworkInfo();
        // 获取WiFi网络信息
        NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null) {
            NetworkInfo.State state = info.getState();
            if (state != null) {

                if (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Binds the views, reads the intent and prepares the player before the listeners are set, so
     * the prepared listener is registered only after setVideoPath has been called.
     */
    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.txtAppTitle);
        shareInforButton = (ImageView) findViewById(R.id.share_infor);
        shareButton = (TextView) findViewById(R.id.share);
        haibaoButton = (TextView) findViewById(R.id.haibao);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressText = (TextView) findViewById(R.id.tv_pb);
        if (this.getIntent().getSerializableExtra("video") != null) {
            video = (Video) this.getIntent().getSerializableExtra("video");
            videoPath = video.getPath();
        } else {
            videoPath = getIntent().getStringExtra("path");
        }
        videoView = (VideoView) findViewById(R.id.videoView);
        // The controller is attached before any path is set, so its seek bar follows whichever
        // source is loaded later.
        mediaController = new SeekBarMediaController(this);
        videoView.setMediaController(mediaController); //关联VideView控制控件
        // On a non-WiFi connection playback waits for the user. OK sets the path and starts
        // playback, and Cancel closes the activity.
        if (!isNetworkAvailable()) {
            dialog();
        } else {
            videoView.setVideoPath(videoPath);
        }
        // The title is read from video, which is set only from the "video" extra.
        titleText.setText(video.getTitle());
        // coverImage is bound last; setListeners and initData, which use it, run after this method
        // returns.
        coverImage = (ImageView) findViewById(R.id.video_iv);
    }

    /**
     * On API levels up to S_V2 (32) without WRITE_EXTERNAL_STORAGE, the share dialog waits for the
     * permission result; on 33 and later, or once granted, it opens at once.
     */
    public final void checkSharePermission() {
        if (CrashApplication.isGuester()) {
            Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, V9LoginByWxActivity.class);
            startActivity(intent);
            return;
        }

        // Android 13 之前的版本检查存储权限
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        } else {
            openShareDialog();
        }
    }

    /**
     * Records one VIDEO_SHARE Countly event with version and platform segmentation, then starts
     * ShareDialogActivity; the share URL ends in the video id with refid set to userId, so id 42
     * and user 7 give "/video/42?refid=7".
     */
    public final void openShareDialog() {
        Map<String, Object> countlySegmentation = new HashMap<String, Object>();
        countlySegmentation.put("appVersion", "Android" + CrashApplication.version);
        countlySegmentation.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("VIDEO_SHARE", countlySegmentation, 1);
        Intent intent = new Intent(context, ShareDialogActivity.class);
        intent.putExtra("share_url", "https://h5.app.example/video/" + video.getId() + "?refid=" + userId);
        intent.putExtra("share_title", video.getTitle());
        intent.putExtra("share_body", video.getKeyword());
        intent.putExtra("share_img", video.getImage());
        // The id goes in record_id as a String, with record_id2 fixed at -1 and type taken from
        // ModuleType.VIDEO's code.
        intent.putExtra("record_id", video.getId() + "");
        intent.putExtra("record_id2", -1);
        intent.putExtra("type", ModuleType.VIDEO.getCode());
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_material_video_detail);

        StatusBarHelper.setStatusBar(this, true);

        // Built before the network check and used only by initData for the cover image, with both
        // memory and disk caching.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.edit_photo)
                .showImageOnFail(R.drawable.edit_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Without a network only a toast is shown, so the views stay unbound and no listeners are
        // registered.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            context = this;
            userId = CrashApplication.getInstance().getUid();
            initViews();
            setListeners();
            initData();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * After this, the prepared listener skips its start call, since it checks videoView for null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView = null;
    }

    /**
     * Only the first back press, with repeat count 0, clears the player and view references and
     * finishes; held-key repeats go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            videoView = null;
            mediaController = null;
            videoLayoutParams = null;
            progressBar = null;
            displayMetrics = null;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only the first grant result is checked, since checkSharePermission requests a single
     * permission; a denial shows a toast and no dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // 如果请求被取消，grantResults会为空数组
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被授予，执行相应的操作
                openShareDialog();
            } else {
                // 权限被拒绝，提示用户
                Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Lifting the finger hides the percentage text; until setGestureDetector has been called,
     * every touch is consumed here without further handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && progressText != null) { //当手指离开屏幕时
            progressText.setVisibility(View.GONE);
        }
        if (gestureDetector == null) {
            return true;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Reads the current music volume and adds delta, and applies the sum only when it stays within
     * 0..max; at 15 of 15, delta 1 gives 16, so neither the volume nor the text changes, though
     * currentVolume keeps 16 until the next call reads the volume again.
     */
    public void setAudio(int delta) {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);//当前音量
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Log.i("==d==", maxVolume + "");
        Log.i("==d==", currentVolume + "");
        currentVolume = currentVolume + delta;
        if (currentVolume >= 0 && currentVolume <= maxVolume) {
            // The percentage is taken against maxVolume. For example, volume 6 of 15 shows as 40%.
            double percentage = 100.0 * currentVolume / maxVolume;
            progressText.setText((int) percentage + "%");
            // FLAG_PLAY_SOUND plays the system volume-change tone at the new level.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Creates the detector that onTouchEvent forwards to; of its callbacks only onScroll acts, and
     * the others return false or do nothing.
     */
    public void setGestureDetector() {
        gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                // Upward drags need more than 1 px of upward movement since the previous event.
                // Drags that start right of x = 500 px change brightness, and those on the left
                // change volume.
                if (distanceY > 1) {
                    if (e1.getX() > 500) {
                        setLightness(30);//上滑增加亮度
                    } else {
                        setAudio(1); //上滑增加音量
                    }
                }
                // A movement of at most 1 px matches neither branch, so nothing changes but the
                // percentage text is still shown.
                if (distanceY < -1) {
                    // Logs the starting y of the downward drag.
                    Log.i("==g==", e1.getY() + "");
                    if (e1.getX() > 500) {
                        setLightness(-30);//下滑降低亮度
                    } else {
                        setAudio(-1);//下滑降低音量
                    }
                }
                // Shown on every scroll event; onTouchEvent hides it again when the finger lifts.
                progressText.setVisibility(View.VISIBLE);  //显示百分比
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }
        });
    }

    /**
     * 屏幕亮度
     */
    public void setLightness(float delta) {
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        // While no brightness override is set the value is negative, so the first step starts
        // from the system brightness. Each step of 30 moves it by about 0.118, so 0.5 becomes
        // 0.618 and shows as 61%.
        if (localLayoutParams.screenBrightness < 0) {
            localLayoutParams.screenBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0) / 255f;
        }
        localLayoutParams.screenBrightness = localLayoutParams.screenBrightness + (delta / 255.0f);
        // The result is clamped to 0.2..1.0, so a downward drag never dims the window below 20%:
        // 0.25 minus about 0.118 gives 0.132, which becomes 0.2.
        if (localLayoutParams.screenBrightness > 1.0f) {
            localLayoutParams.screenBrightness = 1.0f;
        } else {
            if (localLayoutParams.screenBrightness < 0.2d) {
                localLayoutParams.screenBrightness = 0.2f;
            }
        }
        int percentage = (int) (100 * localLayoutParams.screenBrightness);
        progressText.setText(percentage + "%");
        // The brightness goes into this window's attributes only; the system brightness setting is
        // read but never written.
        getWindow().setAttributes(localLayoutParams);
    }

    /**
     * 设置VideoView的布局参数
     */
    public void setVideoViewLayoutParams(int typeFlag) {
        if (1 == typeFlag) {
            //铺满父布局
            videoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoView.setLayoutParams(videoLayoutParams);
        } else {
            //按屏幕尺寸缩小
            displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // For a 1080 x 1920 px display this gives a view of 1030 x 1870 px.
            int height = displayMetrics.heightPixels - 50;
            int width = displayMetrics.widthPixels - 50;
            videoLayoutParams = new RelativeLayout.LayoutParams(width, height); //控制VideoView的宽高
            videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);  //设置VideoView在布局中的位置为居中
            videoView.setLayoutParams(videoLayoutParams);
        }
    }
}
