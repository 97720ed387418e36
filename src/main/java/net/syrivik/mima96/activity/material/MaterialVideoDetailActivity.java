/*
 * Plays one video in a VideoView, with a cover image and progress bar that stay up until the
 * player is prepared, and offers share and poster actions. onCreate stops early when there is no
 * network; otherwise it calls initViews, initListeners and initData in that order, because the
 * listeners and the cover load use views and the Video that initViews binds. When Wi-Fi is down,
 * playback waits for the user to confirm a dialog. Playback loops by restarting on completion.
 * Share and poster taps send guests to login, and sharing may first ask for storage permission.
 * Vertical scrolls handled by a GestureDetector change volume or brightness and show the level in
 * a shared percent label.
 */
package net.syrivik.mima96.activity.material;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import app.enums.ModuleType;

import app.ui.pager.SeekBarMediaController;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import androidx.core.app.ActivityCompat;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.Video;

public class MaterialVideoDetailActivity extends Activity {

    public VideoView videoView;
    public ImageButton backButton;
    public SeekBarMediaController mediaController;
    public TextView titleText;
    public TextView shareView;
    public TextView shareInfoView;
    public TextView haibaoView;

    public RelativeLayout.LayoutParams layoutParams;
    public DisplayMetrics displayMetrics;
    /**
     * Comes from the Video extra when there is one, otherwise from the "path" string extra.
     */
    public String videoPath;
    public Video video;
    public Context context;
    /**
     * Put into the share link as the refid query value.
     */
    public int userId;
    public int position;
    /**
     * Overwritten by each setAudio call with the stream volume plus the step.
     */
    public int currentVolume;

    /**
     * Stays null until setGestureDetector builds it; while null, onTouchEvent consumes touches
     * without any gesture handling.
     */
    public GestureDetector gestureDetector;
    public ProgressBar  progressBar;
    /**
     * One label serves both setAudio and setLightness, so it shows whichever level changed last.
     * onTouchEvent hides it on finger up.
     */
    public TextView percentText;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageCache = new FadeInDisplayListener();
    public ImageView coverImage;
    /**
     * Built in onCreate before the network check, so it exists even when initialization stops
     * early.
     */
    public DisplayImageOptions displayOptions;

    // 权限请求码
    public int permissionRequestCode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_video_detail);
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.edit_photo)
                .showImageOnFail(R.drawable.edit_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // 无网络时提示并中止初始化
        if (! NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // Returning here leaves every view field and context null and attaches no listeners,
            // so the screen shows the layout only.
            Toast.makeText(getApplicationContext(), getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
            return;
        }
        context = this;

        // Read once here and reused for the share link's refid.
        userId = CrashApplication.getInstance().getUid();

        initViews();
        initListeners();
        initData();

    }

    /**
     * 获取wifi连接状态
     */
    public final boolean isNetworkAvailable() {
        // The result depends only on the Wi-Fi NetworkInfo. The active network is fetched but does
        // not affect the return value, so a phone on mobile data alone gets false and sees the
        // dialog.
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        NetworkInfo wifiInfo = cm
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifi = null;
        if (wifiInfo != null) {
            wifi = wifiInfo.getState();
        }
        // A null Wi-Fi info or any state other than CONNECTED or CONNECTING gives false.
        if (!(wifi != null && (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING))) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /** 初始化控件 */
    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.txtCountResultTitle);
        shareInfoView = (TextView) findViewById(R.id.share_infor);
        shareView = (TextView) findViewById(R.id.share);
        haibaoView = (TextView) findViewById(R.id.haibao);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        percentText = (TextView)findViewById(R.id.tv_pb);

        if (getIntent().getSerializableExtra("video") != null) {
            // When a Video extra is present it wins over any "path" extra.
            video = (Video) getIntent().getSerializableExtra("video");
            videoPath = video.getPath();
        } else {
            videoPath = getIntent().getStringExtra("path");
        }
        videoView = (VideoView) findViewById(R.id.videoView);
        mediaController = new SeekBarMediaController(this);
        videoView.setMediaController(mediaController);
        // 如果没有wifi连接，给出提示框

        if (!isNetworkAvailable()) {
            // In this branch no path is set, so nothing loads until the dialog's positive button
            // sets it.
            dialog();
        } else {
            // 设置路径
            videoView.setVideoPath(videoPath);
        }
        // Reads the title from video even when the path came from the string extra.
        titleText.setText(video.getTitle());
        coverImage = (ImageView) findViewById(R.id.video_iv);

    }


    /** 网络状态提示框 */
    public void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.fm_network);
        builder.setTitle(R.string.fm_dialog_title);
        builder.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    // Sets the path and starts playback.
                    public void onClick(DialogInterface dialog, int which) {
                        videoView.setVideoPath(videoPath);
                        videoView.start();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing the activity drops the unconfirmed video without ever setting
                        // a path. The dismiss that follows only closes the dialog itself.
                        finish();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public final void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three share-type buttons repeat the same guest check. A guest is sent to the
                // WeChat login screen and the action stops there.
                if(CrashApplication.isGuester()){
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }

                checkPermissionAndShare();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CrashApplication.isGuester()){
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }

                checkPermissionAndShare();
            }
        });
        haibaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CrashApplication.isGuester()){
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }

                // Opens the poster screen with empty url, title and body. Only the cover image
                // carries data about this video.
                Intent intent = new Intent(getApplicationContext(), MaterialHaibaoActivity.class);
                intent.putExtra("share_url", "");
                intent.putExtra("share_title", "");
                intent.putExtra("share_body", "");
                intent.putExtra("share_img", video.getImage());
                // record_id is passed as the string "-1" and record_id2 as the int -1, so the
                // receiver must read them with the matching types.
                intent.putExtra("record_id", "-1");
                intent.putExtra("record_id2", -1);
                intent.putExtra("type", "sign");
                startActivity(intent);
            }
        });

        // Restarting on completion makes playback loop forever until the activity ends.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i("videoView","setOnCompletionListener");
                videoView.start();
            }
        });
        // Returning false leaves the error to VideoView's default handling.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i("videoView","setOnErrorListener");
                return false;
            }
        });
        // Returning false marks info events as unhandled, and they are only logged.
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.i("videoView","setOnInfoListener");
                return false;
            }
        });
        // Preparation is the point where the placeholders give way to the video: the progress bar
        // and cover are hidden and playback starts.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i("videoView","setOnPreparedListener");
                // The null check matters because a back press sets progressBar to null.
                if (null != progressBar && progressBar.isShown() ) {
                    progressBar.setVisibility( View.GONE );
                }
                if (videoView != null) {
                    videoView.start();
                }
                coverImage.setVisibility(View.GONE);
            }
        });

    }

    /** 加载视频封面图 */
    public void initData() {
        // The image is loaded with displayOptions, so it shows a loading drawable while fetching
        // and a fallback drawable for an empty or failed URI, and is cached in memory and on disk.
        ImageLoader.getInstance().displayImage(video.getImage(), coverImage, displayOptions);
    }

    /** 返回键事件 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here. Held-key repeats with a repeat count above
        // zero fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // These fields are cleared before finishing. Listeners that fire later must cope with
            // null, as onPrepared does for progressBar and videoView.
            videoView = null;
            mediaController = null;
            layoutParams = null;
            progressBar = null;
            displayMetrics = null;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs first, and the reference is only dropped afterwards.
        videoView = null;
    }

    public void setVideoViewLayoutParams(int orientation) {
        // A value of 1 makes the video fill the parent, pinned to all four edges. Any other value
        // sizes it to the screen minus 50 pixels on each axis and centres it, so a 1080x1920
        // display gives a 1030x1870 view.
        if (1 == orientation) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoView.setLayoutParams(layoutParams);
        } else {
            displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels - 50;
            int width = displayMetrics.widthPixels - 50;
            layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(layoutParams);
        }

    }

    // 设置音量
    public void setAudio(int c) {
        // Works on the music stream, which is the stream VideoView playback uses.
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Log.i("==d==", maxVolume + "");
        Log.i("==d==", currentVolume + "");
        currentVolume = currentVolume + c;
        // Steps that would leave the range from 0 to the maximum are dropped without updating the
        // label. At the top step, 15 of 15, a +1 step gives 16, so nothing happens.
        if (currentVolume >= 0 && currentVolume <= maxVolume) {
            // The label is the volume against maxVolume, so the top step shows 100% and step 6
            // of 15 shows 40%.
            percentText.setText((int)(currentVolume * 100.0 / maxVolume) + "%");
            // FLAG_PLAY_SOUND plays the system feedback sound on each change.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
                    AudioManager.FLAG_PLAY_SOUND);
        }

    }

    // 设置亮度
    public void setLightness(float c) {
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // Starts from the window's current override, which is -1 (no override) until set; then
        // from the system brightness. Steps move about 0.12 each.
        if (wl.screenBrightness < 0) {
            // The system setting runs from 0 to 255, so a setting of 128 becomes 0.502. If the
            // setting cannot be read, the default 0 is used and the clamp below lifts the result
            // to 0.2.
            wl.screenBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0) / 255f;
        }
        // Adding 30/255 to 0.502 gives about 0.620, and the label then reads 62%.
        wl.screenBrightness = wl.screenBrightness + (c / 255f);
        // The clamp keeps the brightness between 0.2 and 1.0. From 0.25, a step of -30 gives
        // 0.132, which is raised to 0.2 and shown as 20%.
        if (wl.screenBrightness > 1.0) {
            wl.screenBrightness = 1.0f;
        } else if (wl.screenBrightness < 0.2) {
            wl.screenBrightness = 0.2f;
        }

        percentText.setText((int)(wl.screenBrightness *100f) + "%");

        // The window attributes must be set back for the new brightness to take effect. It applies
        // to this window only and does not change the system setting.
        getWindow().setAttributes(wl);
    }

    // 手势监听
    public void setGestureDetector() {
        // The listener consumes only scrolls. Every other callback returns false or does nothing.
        gestureDetector = new GestureDetector(
                new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onScroll(MotionEvent downe,
                                            MotionEvent currente, float distanceX, float distanceY) {
                        // Direction comes from this event's movement since the previous one.
                        // Every scroll event while dragging upward applies one more step.
                        if (distanceY > 1) {
                            // The side is chosen from the x of the initial down event, in pixels:
                            // past 500 the scroll changes brightness, otherwise it changes volume.
                            // A drag that starts on the left keeps changing volume even if the
                            // finger crosses to the right.
                            if (downe.getX() > 500)
                                setLightness(30);
                            else {
                                setAudio(1);
                            }
                        }

                        // The thresholds are >1 and <-1, so at most one of the two branches runs
                        // per event.
                        if (distanceY < -1) {
                            Log.i("==g==", downe.getY() + "");
                            if (downe.getX() > 500)
                                setLightness(-30);
                            else {
                                setAudio(-1);
                            }
                        }
                        // The label becomes visible on every scroll event, including events with
                        // less than 1 pixel of vertical movement that change nothing.
                        percentText.setVisibility(View.VISIBLE);

                        // Returning true marks each scroll as consumed.
                        return true;

                    }

                    @Override
                    public void onLongPress(MotionEvent e) {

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
                });
    }

    // 重点--> 控制手势 +音量、亮度
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hiding the label on finger up ends the level display that scrolling started. The null
        // check covers the early-return path in onCreate, where views were never bound.
        if(event.getAction() == MotionEvent.ACTION_UP && percentText != null) {
            percentText.setVisibility(View.GONE);
        }
        // Touches are consumed here even when no detector exists.
        if(gestureDetector == null) return true;
        return gestureDetector.onTouchEvent(event);
    }

    public final void checkPermissionAndShare() {

        if(CrashApplication.isGuester()){
            Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, LoginByWxActivity.class);
            startActivity(intent);
            return;
        }

        // S_V2 is API level 32. On that level and lower, sharing waits for WRITE_EXTERNAL_STORAGE,
        // and onRequestPermissionsResult resumes it. On newer levels it shares right away.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                // The answer arrives asynchronously in onRequestPermissionsResult with this
                // request code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            } else {
                share();
            }
        } else {
            share();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Only the first result is checked, since only one permission was asked for. An empty
            // array, which a cancelled request yields, counts as a denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                share();
            } else {
                Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public final void share() {

        // Each share records one VIDEO_SHARE analytics event, tagged with the app version and
        // platform, before the share screen opens.
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("VIDEO_SHARE", segmentation, 1);

        Intent intent = new Intent(context, ShareDialogActivity.class);
        // The link ends in the video id with the user id as refid, so video 42 shared by user 7
        // ends in 42?refid=7.
        intent.putExtra("share_url", "https://h5.example/video/" + video.getId()+"?refid="+userId);
        intent.putExtra("share_title", video.getTitle());
        intent.putExtra("share_body", video.getKeyword());
        intent.putExtra("share_img", video.getImage());
        intent.putExtra("record_id", video.getId() + "");
        intent.putExtra("record_id2", -1);
        // Unlike the poster action, this passes the video module's code as the type, and the video
        // id as record_id.
        intent.putExtra("type", ModuleType.VIDEO.getCode());
        startActivity(intent);
    }

}
