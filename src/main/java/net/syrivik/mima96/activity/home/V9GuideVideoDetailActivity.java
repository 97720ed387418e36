/*
 * Plays the video named by the "path" intent extra in a VideoView with a seek-bar media
 * controller, restarting it each time it completes. onCreate stops with a toast when no network is
 * available; otherwise initViews loads the path at once on Wi-Fi or after the user confirms a
 * dialog, and setupListeners hides the progress bar and cover image once the player is prepared.
 * Touches go to an optional gesture detector whose vertical drags change screen brightness on the
 * right and music volume on the left, shown as a percentage in progressText. A separate login and
 * storage-permission check sends guests to the login screen and others to startPlayback, directly
 * or through the permission callback.
 */
package net.syrivik.mima96.activity.home;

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
import android.view.Window;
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

import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import util.StatusBarHelper;

import app.ui.pager.SeekBarMediaController;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import androidx.core.app.ActivityCompat;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.Video;

public class V9GuideVideoDetailActivity extends Activity {

	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions displayOptions;
	public ImageLoadingListener imageCache = new FadeInDisplayListener();

	public Context context;
	/**
	 * Read from CrashApplication in onCreate, only after the network check passes.
	 */
	public int userId;

	/**
	 * Created in initViews; onDestroy and the back-key handler set it to null.
	 */
	public VideoView videoView;
	public SeekBarMediaController mediaController;
	public int pendingCount;
	public RelativeLayout.LayoutParams layoutParams;
	public GestureDetector gestureDetector;
	public ProgressBar progressBar;
	/**
	 * Percentage readout for the volume and brightness gestures, shown while scrolling and hidden
	 * when the finger lifts.
	 */
	public TextView progressText;
	/** 当前手机设备的音量 */
	public int currentVolume;
	public ImageButton backButton;
	public DisplayMetrics displayMetrics;
	public Video video;
	public TextView titleText;
	public TextView subtitleText;
	public ImageView shareView;
	/**
	 * Taken from the "path" intent extra; null when the extra is absent.
	 */
	public String videoPath;
	public ImageView coverView;
	public TextView hintText;

	/**
	 * Asks before streaming off Wi-Fi: OK loads videoPath and starts playback, and the prepared
	 * listener is already registered by then; Cancel finishes the activity before dismissing the
	 * dialog.
	 */
	public void dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this );
		builder.setMessage(R.string.fm_network);
		builder.setTitle(R.string.fm_dialog_title);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				videoView.setVideoPath(videoPath);
				videoView.start();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void initData() {
	}

	/**
	 * Must run after initViews, because these listeners use the views it finds, coverView
	 * included.
	 */
	public final void setupListeners() {
		  backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

		  // Restarting on completion makes the video loop until the screen closes.
		  videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.i("videoView", "setOnCompletionListener");
					videoView.start();
				}
			});

			// Returning false after logging leaves the error to VideoView's own handling.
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

			// Runs when the source is ready, whether it was set directly in initViews or by the
			// dialog's OK; the cover image stays visible until this point.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.i("videoView", "setOnPreparedListener");
					if(progressBar!=null && progressBar.isShown()){
						progressBar.setVisibility(View.GONE);
					}
					videoView.start();
					coverView.setVisibility(View.GONE);
				}
			});
	}

	public final void initViews() {

		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.txtAppTitle);
		shareView = (ImageView) findViewById(R.id.share_infor);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressText = (TextView) findViewById(R.id.tv_pb);

		videoPath = getIntent().getStringExtra("path");
		videoView = (VideoView) findViewById(R.id.videoView);
		// The controller is attached before any path is set, so it is in place for either loading
		// route.
		mediaController = new SeekBarMediaController(this);
		videoView.setMediaController(mediaController);

		// Only Wi-Fi counts here, so mobile data still triggers the confirmation dialog, whose OK
		// sets the path; on Wi-Fi it is set at once.
		if (!isNetworkConnected()) {
			dialog();
		} else {
			videoView.setVideoPath(videoPath);
		}
		// Found after the path is set; it is read only in the prepared listener, which
		// setupListeners registers afterwards.
		coverView = (ImageView) findViewById(R.id.video_iv);
	}

	/**
	 * Guests only get a toast and the login screen. Signed-in users on API levels above S_V2 reach
	 * startPlayback at once. On older versions, a missing WRITE_EXTERNAL_STORAGE grant is
	 * requested with permissionRequestCode, so onRequestPermissionsResult can continue the flow.
	 */
	public final void checkLoginAndPermission() {
		// 游客
		if (CrashApplication.isGuester()) {
			Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context, V9LoginByWxActivity.class);
			startActivity(intent);
		}else {
			// 检查是否是安卓 13 或更高版本
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
				// 安卓 13 或更高版本，无需动态申请 WRITE_EXTERNAL_STORAGE 权限
				startPlayback();
			} else {
				// 安卓 13 以下版本，需要动态申请权限
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
				} else {
					startPlayback();
				}
			}
		}
	}

	public final void startPlayback() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v9_guide_video_detail);
		StatusBarHelper.setStatusBar(this, true);

		// Shows the loading drawable while an image loads and edit_photo for an empty URI or a
		// failed load, and caches results in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.edit_photo)
				.showImageOnFail(R.drawable.edit_photo).cacheInMemory(true).cacheOnDisk(true).build();


		// Returning here skips initViews and setupListeners, so no video is loaded and the view
		// fields stay null.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
			return;
		}

		// checkLoginAndPermission uses this for its toast and login intent.
		context = this;
		userId = CrashApplication.getInstance().getUid();

		initViews();
		setupListeners();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		videoView = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is consumed: references are cleared and the activity
		// finishes. Repeats from a held key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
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
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only grantResults[0] is checked because a single permission is requested; an empty
		// array, as on an interrupted request, counts as denied.
		if (requestCode == permissionRequestCode) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startPlayback();
			} else {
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && progressText != null) {
			// 当手指离开屏幕时,将progressText改成不可见
			progressText.setVisibility(View.GONE);
		}

		// Without a detector every touch is consumed and does nothing more; the detector exists
		// only after setGestureDetector has run.
		if (gestureDetector == null) {
			return true;
		} else {
			return gestureDetector.onTouchEvent(event);

		}

	}

	/**
	 * The active network info is fetched but then replaced by the Wi-Fi entry, so only Wi-Fi
	 * counts: true for CONNECTED or CONNECTING, false for any other state or when there is no
	 * Wi-Fi entry.
	 */
	public final boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		mNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mNetworkInfo == null) {
			return false;
		}
		if (mNetworkInfo != null) {
			NetworkInfo.State state = mNetworkInfo.getState();
			if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
				return true;
			}
		}
		return false;
	}

	public void setGestureDetector() {

		gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {

				return false;
			}



			// distanceY is the movement since the previous scroll event. Each event beyond 1 pixel
			// applies one step, so a long drag applies many. The drag's starting x picks the
			// control: beyond 500 pixels brightness moves by 30/255, otherwise volume moves one
			// step.
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// 当手指从下向上滑动时,e1.getRawY() > e2.getRawY()
				// 当手指从上到下滑动时,e1.getRawY() < e2.getRawY()
				if (distanceY > 1) {// 向上滑动
					if (e1.getX() > 500) {
						setLightness(30);
					} else {
						setAudio(1);
					}
				}
				if (distanceY < -1) {// 向下滑动
					Log.i("==g==", e1.getY() + "");
					if (e1.getX() > 500) {
						setLightness(-30);
					} else {
						setAudio(-1);
					}
				}

				// The readout is shown even when the movement stayed inside the 1-pixel dead zone
				// and nothing changed.
				progressText.setVisibility(View.VISIBLE);
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}

		});
	}

	/**
	 * Shared by requestPermissions and onRequestPermissionsResult to recognise this screen's
	 * request.
	 */
	public int permissionRequestCode = 1;
	/**
	 * Steps the music volume by index from the value AudioManager reports now. A step that would
	 * leave 0..max is dropped with no readout or volume change; for example, +1 at 15 of 15 does
	 * nothing.
	 */
	public void setAudio(int index) {

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Log.i("==d==", maxVolumn + "");
		Log.i("==d==", currentVolume + "");

		currentVolume += index;
		if (currentVolume < 0 || currentVolume > maxVolumn) {
			return;
		}

		// Factor is 100/maxVolumn, so the top step reads 100%; volume 9 of 15 shows 60%.
		double value = currentVolume * 100.0 / maxVolumn;// 将音量当做百分比显示

		progressText.setText((int) value + "%");

		// 1 << 2 is AudioManager.FLAG_PLAY_SOUND, so each change plays the volume tone.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 1 << 2);
	}

	/**
	 * Changes this window's brightness override, not the system setting, by addLightness/255,
	 * clamped to 0.2..1.0. For example, 0.5 plus 30 gives 0.618, shown as 61%; 0.25 minus 30 gives
	 * 0.132, raised to 0.2 and shown as 20%.
	 */
	public void setLightness(float addLightness) {
		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// May be -1 when the window follows system brightness; then the step starts from the
		// system brightness.
		float mLightness = lp.screenBrightness;// 得到手机自身屏幕亮度
		if (mLightness < 0) {
			// A missing setting reads as 0, and the 0..255 setting is scaled to the window's 0..1
			// range.
			mLightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0) / 255f;
		}

		mLightness += (addLightness / 255);

		if (mLightness > 1.0f) {
			lp.screenBrightness = 1.0f;
		}else if(mLightness < 0.2){
			lp.screenBrightness = 0.2f;
		}else {
				lp.screenBrightness = mLightness;
		}


		// 百分比显示
		double value = (lp.screenBrightness) * 100;
		progressText.setText((int) value + "%");
		mWindow.setAttributes(lp);
	}

	/**
	 * Flag 1 stretches the video view over its parent with all four edges aligned. Any other flag
	 * sizes it 50 pixels smaller than the display in each dimension and centers it; for example,
	 * 1080x1920 becomes 1030x1870.
	 */
	public void setVideoViewLayoutParams(int flag) {
		switch (flag) {
		case 1:// 全屏

			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			videoView.setLayoutParams(layoutParams);
			break;
		default:// 默认小屏幕

			displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			int h = displayMetrics.heightPixels - 50;
			int w = displayMetrics.widthPixels - 50;
			layoutParams = new RelativeLayout.LayoutParams(w, h);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoView.setLayoutParams(layoutParams);
			break;
		}
	}

}
