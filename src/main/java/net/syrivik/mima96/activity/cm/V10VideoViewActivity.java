/*
 * Plays a video in a full-screen VideoView, with the source taken from intent extras. Vertical
 * swipes change the music volume on the left of the screen and the window brightness on the right,
 * and a percentage label shows the new level. onCreate builds the URL, wires the prepared and
 * completion callbacks, the seek-bar controller and the gesture detector, then starts playback at
 * once only when Wi-Fi is connected or connecting; otherwise it asks first. onTouchEvent feeds the
 * detector, whose scroll callback calls setAudio or setLightness; both write the shared label,
 * which is shown while scrolling and hidden when the finger lifts.
 */
package net.syrivik.mima96.activity.cm;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import app.ui.pager.SeekBarMediaController;
import app.util.NetworkUtils;
import util.StatusBarHelper;

import net.syrivik.mima96.R;

import org.apache.commons.lang.StringUtils;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class V10VideoViewActivity extends Activity implements MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener {

	public VideoView videoView;

	public String videoUrl;

	public SeekBarMediaController mediaController;

	public ProgressBar progressBar;

	public DisplayMetrics displayMetrics;

	public RelativeLayout.LayoutParams layoutParams;

	public GestureDetector gestureDetector;

	public TextView progressText;

	public int volumeIndex;

	public final void onBackClicked(View v) {
		if(videoView.isPlaying()) {
			videoView.pause();
			finish();
		}else {
			finish();
		}
	}

	public Button backButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v10_video_view);
		StatusBarHelper.setStatusBar(this, false);
		View btnBack = findViewById(R.id.btnBack);
		// The layout's own top margin is captured once, so each insets pass adds the status-bar
		// height to that base rather than to an already raised margin; e.g. 16 px plus a 24 px bar
		// gives 40 px on every pass.
		int originalmarginTop = ((ViewGroup.MarginLayoutParams) btnBack.getLayoutParams()).topMargin;
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.video_root), (v, windowInsets) -> {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) btnBack.getLayoutParams();
			mlp.topMargin = originalmarginTop + windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
			btnBack.setLayoutParams(mlp);
			return windowInsets;
		});
        // With no network a toast is shown and onCreate stops here, leaving videoView, the gesture
        // detector and backButton unset; onTouchEvent checks for the missing detector.
        boolean isNetAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if(!isNetAvailable) {
        	Toast.makeText(getApplicationContext(), getString(R.string.add_commen_mesh),Toast.LENGTH_SHORT).show();
        	return;
        } 
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressText = (TextView) findViewById(R.id.tv_pb);
		// A null or empty "activity" extra means the caller passed a relative "path", which is
		// appended to the fixed file host; any non-empty value means the "url" extra holds the
		// full address.
		if(StringUtils.isEmpty(getIntent().getStringExtra("activity"))){
			String path = getIntent().getExtras().getString("path");
			videoUrl = "https://files.example"+ path;
		} else {
			videoUrl = getIntent().getStringExtra("url");
		}
		
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		mediaController = new SeekBarMediaController(this);
		videoView.setMediaController(mediaController);
		setGestureDetector();
		// Argument 1 stretches the view to all four parent edges; any other value gives a centred
		// box a little smaller than the screen.
		setVideoViewLayoutParams(1);
		
		// This second check counts only Wi-Fi, so a device on mobile data passes the first check
		// but gets the confirmation dialog instead of automatic playback.
		boolean isNetworkAvailable = isNetworkAvailable();
        if(isNetworkAvailable) {
        	videoView.setVideoPath(videoUrl);
    		videoView.start();
        }else {
        	dialog();
        }
        
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(v -> V10VideoViewActivity.this.onBackClicked(v));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		videoView = null;
	}

	// listen to the phone's physical back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held back key is handled and consumed; repeats fall through
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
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
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The null check lets this run even after onKeyDown has cleared progressBar.
		if (progressBar != null && progressBar.isShown()) {
			progressBar.setVisibility(View.GONE);
		}	
		backButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that arrive before the detector exists are consumed without any action. The
		// detector and the percentage label are both set in onCreate after the offline return,
		// so past this check the label exists too.
		if (gestureDetector == null) {
			return true;
		}
		// Lifting the finger hides the percentage label that onScroll made visible.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			progressText.setVisibility(View.GONE);
		}
		return gestureDetector.onTouchEvent(event);

	}

	/**
	 * i is the step in volume units, +1 or -1 from the scroll handler; the current level is
	 * re-read from the system on each call, so volumeIndex only holds the last attempted level.
	 */
	public void setAudio(int i) {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		volumeIndex = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		final int MAX_VOLUME = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Log.d("==d==", "" + MAX_VOLUME);
		Log.d("==d==", "" + volumeIndex);
		volumeIndex = volumeIndex + i;

		// Steps past either end are dropped with no volume or label change: at 15 of 15, +1 gives
		// 16 and nothing happens.
		if ((volumeIndex >= 0) && (volumeIndex <= MAX_VOLUME)) {

			// Each volume step adds 100/MAX_VOLUME points to the label, so the maximum reads 100%;
			// 9 of 15 reads 60%.
			progressText.setText((int) (volumeIndex * 100.0 / MAX_VOLUME)
					+ "%");

			// 设置音量
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					volumeIndex, AudioManager.FLAG_PLAY_SOUND);
		}
	}

	public void setGestureDetector() {
		// Only onScroll acts; the other callbacks report the event as not handled.
		gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
									float distanceX, float distanceY) {
				// An upward drag is one that moved more than 1 px up since the previous scroll
				// event. Touches that start right of x = 500 px adjust brightness, others
				// adjust volume.
				if (distanceY > 1) {// 向上滑动
					if (e1.getX() > 500) {
						// 最大值为1 增减一会导致屏幕变暗
						setLightness(30);
					} else {
						setAudio(1);
					}
				}
				// A downward drag of more than 1 px since the previous scroll event.
				if (distanceY < -1) {// 向下滑动
					Log.d("==g==", "" + e1.getY());
					if (e1.getX() > 500) {
						setLightness(-30);
					} else {
						setAudio(-1);
					}
				}


				// The label is shown on every scroll event, even one within the 1 px dead zone
				// that changed nothing.
				progressText.setVisibility(View.VISIBLE);


				return true;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		});
	}

	public void setLightness(float index) {

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// screenBrightness runs from 0 to 1, and each swipe step moves it by index/255, about
		// 0.118 for 30. A window that never set it holds -1 (follow the system), so the first step
		// starts from the system brightness.
		if (lp.screenBrightness < 0) {
			lp.screenBrightness = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, 0) / 255f;
		}
		lp.screenBrightness += index / 255.0f;// 亮度数值从0到1
		// The result is clamped to 0.2..1, so swiping down cannot black out the screen: from 0.25,
		// a -30 step gives about 0.132, which is raised to 0.2, and the label reads 20%.
		if (lp.screenBrightness > 1) {
			lp.screenBrightness = 1;
		} else if (lp.screenBrightness < 0.2) {
			lp.screenBrightness = 0.2f;
		}
		progressText.setText((int) (lp.screenBrightness * 100) + "%");


		// Writing the attributes back is what applies the new brightness, to this window only.
		getWindow().setAttributes(lp);

	}

	public void setVideoViewLayoutParams(int i) {
		if (1 == i) {
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			videoView.setLayoutParams(layoutParams);
		} else {
			// The display size is reduced by 50 px in each dimension and centred, e.g. 1080 x 1920
			// becomes 1030 x 1870.
			displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			int height = displayMetrics.heightPixels - 50;
			int width = displayMetrics.widthPixels - 50;
			layoutParams = new RelativeLayout.LayoutParams(width, height);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Only the Wi-Fi entry is consulted: true for CONNECTED or CONNECTING, false when the entry or
	 * its state is null or in any other state, whatever mobile data is doing.
	 */
	public final boolean isNetworkAvailable() {
		ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mgr.getActiveNetworkInfo();
		NetworkInfo wifi = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null) {
			NetworkInfo.State state = wifi.getState();
			if (state != null
					&& (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
				return true;
			}
		}
		return false;
	}
	
	public void dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.fm_network);
		builder.setTitle(R.string.fm_dialog_title);
		// Confirming plays the stream over whatever connection exists; cancelling closes the
		// activity.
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
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// The back button is shown again when playback ends, as it is in onPrepared.
		backButton.setVisibility(View.VISIBLE);
	}

}
