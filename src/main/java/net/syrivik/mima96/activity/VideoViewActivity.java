/*
 * Plays a single video full screen in a VideoView, with a seek-bar controller and swipe gestures
 * for volume and brightness. onCreate picks the URL: the "url" extra when the "activity" extra is
 * non-empty, otherwise the "path" extra appended to a fixed storage host. Without any network it
 * shows a toast and returns early, leaving the views, detector and URL unset. The touch and
 * prepare handlers therefore check for null. On Wi-Fi playback starts at once; on any other
 * connection a dialog asks the user first. Vertical swipes reach setLightness or setAudio through
 * the gesture detector, and both show a percentage in infoText until the finger lifts.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import app.ui.pager.SeekBarMediaController;
import app.util.NetworkUtils;

import net.syrivik.mima96.R;

import org.apache.commons.lang.StringUtils;

public class VideoViewActivity extends Activity implements
        MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener {

    public VideoView videoView;
    public SeekBarMediaController mediaController;
    public String videoUrl;

    public GestureDetector gestureDetector;
    public int currentVolume;

    public TextView infoText;

    public ProgressBar progressBar;
    public DisplayMetrics displayMetrics;
    public RelativeLayout.LayoutParams videoLayoutParams;

    /**
     * Static accessors expose this activity's fields to other classes.
     */
    public static String getVideoUrl(VideoViewActivity activity) {
        return activity.videoUrl;
    }

    public static TextView getInfoText(VideoViewActivity activity) {
        return activity.infoText;
    }

    public static VideoView getVideoView(VideoViewActivity activity) {
        return activity.videoView;
    }

    /**
     * A Wi-Fi network that is still CONNECTING counts as connected. Only the Wi-Fi interface's
     * state is checked, so if no Wi-Fi info exists the method returns false.
     */
    public final boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo aActiveInfo = cm.getActiveNetworkInfo(); // 获取活动网络连接信息
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netInfo != null) {
            // 判断WIFI
            NetworkInfo.State wifi = netInfo.getState();

            if (null != wifi) {
                if (wifi == NetworkInfo.State.CONNECTED
                        || wifi == NetworkInfo.State.CONNECTING) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Confirmation shown on non-Wi-Fi connections. OK starts playback of videoUrl, and cancel
     * closes the player.
     */
    public void dialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(R.string.fm_network);
        builder.setTitle(R.string.fm_dialog_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                videoView.setVideoPath(videoUrl);
                videoView.start();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view);
        if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
            Toast.makeText(getApplicationContext(),getString(R.string.add_commen_mesh),Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        infoText=(TextView)findViewById(R.id.tv_pb);

        // An empty or missing "activity" extra selects the relative "path" extra, which is
        // appended to the fixed host. A non-empty one uses the absolute "url" extra as given.
        if (StringUtils.isEmpty(getIntent().getStringExtra("activity"))){
            videoUrl = "https://oss.app.example"+(String) getIntent().getExtras()
                    .getString("path");
        }else{
            videoUrl = (String)getIntent().getStringExtra("url");
        }
        videoView = (VideoView) this.findViewById(R.id.videoView);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        mediaController = new SeekBarMediaController(this);
        videoView.setMediaController(mediaController);
        setGestureDetector();
        // Always requests the full-screen layout; the windowed branch of setVideoViewLayoutParams
        // is not taken from here.
        setVideoViewLayoutParams(1);
        if(isWifiConnected()) {
            videoView.setVideoPath(videoUrl);
            videoView.start();
        }else{
            dialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Hides the loading indicator once the stream is ready. The null check covers the early
        // return in onCreate when the device is offline.
        if(progressBar != null && progressBar.isShown()){
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setGestureDetector(){
        //生成手势识别类
        gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener(){
            //按住移动
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                // distanceY is the upward movement since the previous scroll event. onScroll
                // fires repeatedly, so each event adds one step: +30/255 brightness right of x=500
                // px, or +1 volume step to the left.
                if(distanceY>1){
                    if(e1.getX()>500){
                        setLightness((float)30);
                    }else{
                        setAudio(1);
                    }
                }
                // Downward movement of more than 1 px since the previous scroll event lowers the
                // level.
                if(distanceY<-1){
                    Log.d("==g==",""+e1.getY());
                    if(e1.getX()>500){
                        setLightness((float)-30);
                    }else{
                        setAudio(-1);

                    }
                }
                infoText.setVisibility(View.VISIBLE);
                return true;
            }
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }
            @Override
            public void onShowPress(MotionEvent e) {
            }
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                return false;
            }});
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back press event. It clears the view and layout references before
        // finishing, while held-key repeats go to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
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

    //调整音量大小
    public void setAudio(int volumnChange){
        //利用audiomanager调整
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);

        //返回当前扬声器的音量大小。
        currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        //获取最大音量
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Log.d("==d==", "" + max);
        Log.d("==d==", "" + currentVolume);
        //调整。volumeChange代表升高降低
        currentVolume = currentVolume+volumnChange;
        // Steps outside 0..max are ignored: for example, at 15 of 15 a further +1 gives 16 and
        // returns, leaving both the volume and the text unchanged.
        if(currentVolume<0 || currentVolume>max){
            return ;
        }
        // The factor is 100/max, so the text reads 100% at the maximum volume. For example, 9 of
        // 15 gives 60%.
        double setBi = 100.0/max;
        int shuzi = (int)( setBi*currentVolume);
        String s=shuzi+"%";
        infoText.setText(s);
        // FLAG_PLAY_SOUND makes the system play its feedback sound on each step.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
                AudioManager.FLAG_PLAY_SOUND );
    }

    //手指滑动调整亮度函数 light
    public void setLightness(float lightChange){
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // screenBrightness is -1 while following the system setting, so the first step starts
        // from the system brightness. Steps move by about 0.118, within [0.2, 1].
        float current = wl.screenBrightness;
        if(current<0){
            // Falls back to 0 if the system setting cannot be read. For example, a system
            // brightness of 128 gives 0.502, and one +30 step gives about 0.62, shown as 62%.
            current = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 0)/255f;
        }
        float tmpFloat = current+lightChange/255;
        wl.screenBrightness = tmpFloat;
        if(tmpFloat>1){
            wl.screenBrightness = 1;
        }else if(tmpFloat<0.2){
            wl.screenBrightness = (float) 0.2;
        }
        // The percentage is truncated toward zero, so the floor of 0.2 reads as 20%.
        int shuzi = (int)(wl.screenBrightness*100);
        String s = shuzi+"%";
        infoText.setText(s);
        getWindow().setAttributes(wl);
    }

    /**此函数为触屏函数 用于俘获屏幕点击事件 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 当手指从屏幕上离开时，信息隐藏
        if(event.getAction()==MotionEvent.ACTION_UP && infoText != null){
            infoText.setVisibility(View.GONE);
        }

        //传递手势
        if(gestureDetector==null){
            // Before the detector exists (offline start), touches are consumed without any gesture
            // handling.
            return true;
        }
        return this.gestureDetector.onTouchEvent(event);
    }

    /**
     * A value of 1 stretches the video to all four parent edges. Any other value uses a centred
     * box 50 px smaller than the display in each dimension; for example, a 1080×1920 display gives
     * 1030×1870.
     */
    public void setVideoViewLayoutParams(int playScreenSize){
        //设置显示方式
        if(1==playScreenSize){
            //全屏
            videoLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);// 显示在底部
            videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);// 显示在顶部
            videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);// 显示在左侧
            videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);// 显示在右侧
            videoView.setLayoutParams(videoLayoutParams);// 设置播放界面
        }else{
            //窗口
            displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int mVideoHeight = displayMetrics.heightPixels-50;
            int mVideoWidth = displayMetrics.widthPixels-50;
            videoLayoutParams = new RelativeLayout.LayoutParams(mVideoWidth, mVideoHeight);
            videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(videoLayoutParams);
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

}
