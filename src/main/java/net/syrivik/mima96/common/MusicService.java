/*
 * Plays a list of audio tracks handed in by start intents, running as a foreground service with a
 * media-playback notification. onStartCommand replaces the track list and album from each intent,
 * then dispatches an integer "control" code to play, stop, skip, seek or change the play mode.
 * Every track change goes through playTrack, which resets the single MediaPlayer, sets
 * seekPosition and currentIndex, starts asynchronous preparation and saves the current track to
 * the "musicInfo" preferences. The UI hears about state through broadcasts: methods post message
 * codes to the Handler, which calls the matching broadcast method, and the progress broadcast
 * re-posts itself every second while playing. Paid tracks play only when the member or purchase
 * checks pass; otherwise playback stops. Phone call state changes are turned into pause and
 * continue broadcasts.
 */
package net.syrivik.mima96.common;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.bugly.crashreport.BuglyLog;

import app.util.AuthRequest;
import app.util.PrefsManager;
import app.util.UrlBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.domain.fm.FmTrack;

/**
 * Started rather than bound service. All playback state lives in instance fields shared by the
 * intent handler, the player listeners and the Handler, and it is driven from the service's main
 * thread apart from the background Runnables.
 */
public class MusicService extends Service {
	public static final String SERVICE_NAME = "net.syrivik.mima96.common.MusicService";
public static final String ACTION_MUSIC_LIST ="net.syrivik.mima96.common.MUSIC_LIST";
/**
 * Handler message codes 1 to 8; each one makes handleMessage call exactly one broadcast method.
 */
public static final int MSG_UPDATE_PROGRESS=0x1;
public static final int MSG_UPDATE_CURRENT_MUSIC=0x2;
public static final int MSG_UPDATE_DURATION=0x3;
public static final int MSG_UPDATE_PLAY_STATUS=0x4;

public static final int MSG_CONTINUE=0x5;
public static final int MSG_PAUSE=0x6;
public static final int MSG_IS_PLAYING=0x7;
public static final int MSG_LOOP=0x8;
/**
 * Each broadcast uses its action string both as the Intent action and as the key of its single
 * extra.
 */
public static final String ACTION_UPDATE_PROGRESS="net.syrivik.mima96.common.UPDATE_PROGRESS";
public static final String ACTION_UPDATE_DURATION = "net.syrivik.mima96.common.UPDATE_DURATION";
public static final String ACTION_UPDATE_CURRENT_MUSIC = "net.syrivik.mima96.common.UPDATE_CURRENT_MUSIC";
public static final String ACTION_UPDATE_PLAYSTATUS = "net.syrivik.mima96.common.UPDATE_PLAYSTATUS";
public static final String ACTION_CONTINUE= "net.syrivik.mima96.common.CONTINUE";
public static final String ACTION_PAUSE= "net.syrivik.mima96.common.PAUSE";
public static final String ACTION_ISPLAYING= "net.syrivik.mima96.common.ISPLAYING";
public static final String ACTION_LOOP= "net.syrivik.mima96.common.XUNHUAN";
/**
 * playMode takes only these values, because switchPlayMode cycles them with modulo 3.
 */
public static final int MODE_SINGLE = 0x1;
public static final int MODE_LOOP = 0x0;
public static final int MODE_ORDER = 0x2;
/**
 * Indexed directly by playMode, so position 0 is shown for MODE_LOOP, 1 for MODE_SINGLE and 2 for
 * MODE_ORDER.
 */
public static final String[] PLAY_MODE_NAMES = new String[] {"顺序播放", "单曲循环", "循环播放"};

    /**
     * Written and closed only by downloadTask, together with downloadInput.
     */
    private FileOutputStream downloadOutput;

    private InputStream downloadInput;

	private String tag = getClass().getSimpleName();

	private MediaPlayer mediaPlayer;

	/**
	 * Set true by playTrack after preparation is queued. Set false by both stop methods and when
	 * the data source fails. It gates progress and play-status broadcasts and completion handling.
	 */
	private boolean isPlaying = false;

	/**
	 * Index into tracks, changed only through setCurrentIndex from playTrack. Most methods call
	 * tracks.get with it, so it must stay within the current list.
	 */
	private int currentIndex;

	/**
	 * Replaced by the "fmAlbum" extra on every onStartCommand, so the index fields refer to
	 * whatever list arrived last.
	 */
	private ArrayList<FmTrack> tracks = new ArrayList<FmTrack>();
	private FmAlbum album ;
	/**
	 * Starts at MODE_LOOP on every service creation; the mode is not restored from preferences.
	 */
	@SuppressLint("HandlerLeak") private int playMode = MODE_LOOP;

	private Context context=this;
	/**
	 * Milliseconds. playTrack writes it and onPrepared reads it after preparation completes.
	 */
	private int seekPosition;
	private int trackId;
	/**
	 * Zero means no album is known; both play-log calls are skipped while it is zero.
	 */
	private int albumId=0;
	private String trackJson;
	private String musicUrl;
	private File cacheDir;

	private File cacheFile;
	private String soundTitle;
	/**
	 * Written from the contentLengthTask thread and only logged by playTrack.
	 */
	private int contentLength;
	private Notification.Builder notificationBuilder;

	// 在service中实例化一个Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_PROGRESS:
				MusicService.this.broadcastProgress();
				break;
			case MSG_UPDATE_CURRENT_MUSIC:
				MusicService.this.broadcastCurrentMusic();
				break;
			case MSG_UPDATE_DURATION:
				MusicService.this.broadcastDuration();
				break;
			case MSG_UPDATE_PLAY_STATUS:
				MusicService.this.broadcastPlayStatus();
				break;
			case MSG_CONTINUE:
				MusicService.this.broadcastContinue();
				break;
			case MSG_PAUSE:
				MusicService.this.broadcastPause();
				break;
			case MSG_IS_PLAYING:
				MusicService.this.broadcastIsPlaying();
				break;
			case MSG_LOOP:
				MusicService.this.broadcastLoop();
				break;
			default:
				break;
			}
		}

	};
	private TelephonyManager telephonyManager;
	/**
	 * Remembers whether the last call event was ringing, so an idle event produces a continue
	 * broadcast only after a pause broadcast was sent.
	 */
	private int callState=TelephonyManager.CALL_STATE_IDLE;
	private CallStateCallback callStateCallback;
private View view;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(tag, "onCreate");
		super.onCreate();
		// From O onward a channel must exist before startForeground can use it. From Q the
		// media-playback service type is passed as well. Before O an empty Notification is used.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
			// 创建NotificationChannel
			String CHANNEL_ONE_ID = "net.syrivik.mima96";
			String CHANNEL_ONE_NAME = "mima96";
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
					CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.setShowBadge(true);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(notificationChannel);
			//创建通知
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ONE_ID);
			// 设置为前台服务

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// The same notification id, 10000, is used on every branch.
				startForeground(10000, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
			}else {
				startForeground(10000,  builder.build());
			}

			}else{
			startForeground(10000,  new Notification());
		}

		// onCreate runs before any onStartCommand, so the player exists before any control code
		// uses it.
		setupMediaPlayer();
		telephonyManager =  (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// From S the TelephonyCallback runs on the main executor; older versions use the
		// deprecated PhoneStateListener below.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			callStateCallback = new CallStateCallback();
			telephonyManager.registerTelephonyCallback(context.getMainExecutor(), callStateCallback);
		}else{
			telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
		}
	}


	@RequiresApi(api = Build.VERSION_CODES.S)
	class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
		@Override
		public void onCallStateChanged( int state ) {
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					if (callState==TelephonyManager.CALL_STATE_RINGING){
						handler.sendEmptyMessage(MSG_CONTINUE);
					}
					callState=TelephonyManager.CALL_STATE_IDLE;
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					handler.sendEmptyMessage(MSG_PAUSE);
					callState=TelephonyManager.CALL_STATE_RINGING;
					break;

			}
		}
	}

	@Override
	public void onDestroy() {
		// Nulling the player makes the broadcast methods' null checks skip any messages still
		// queued.
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer=null;
		}
		// listen with LISTEN_NONE runs on every version; from S the callback is also unregistered
		// and cleared.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && callStateCallback!=null) {
			telephonyManager.unregisterTelephonyCallback(callStateCallback);
			callStateCallback=null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent reaches here when the system restarts the service. The flags value is
		// returned as the start mode, and no state changes.
		if(intent==null){
			return flags;
		}
		Log.i(tag, "flags:"+String.valueOf(flags));
		Log.i(tag, "startId:"+String.valueOf(startId));
		// Both extras replace the current list and album. tracks.toString a few lines down
		// requires the "fmAlbum" extra to be present.
		tracks = (ArrayList<FmTrack>) intent.getSerializableExtra("fmAlbum");
		album = (FmAlbum) intent.getSerializableExtra("album");
		Log.i (tag,"album.isnull"+(album==null));
		if(album!=null) {
			Log.i(tag, "album.getIsFree:" + String.valueOf(album.getIsFree()));
			Log.i(tag, "album.getIsPaid:" + album.getIsPaid());
		}
		BuglyLog.i(tag,tracks.toString());
		// Codes: 1 and 10 stop; 2, 7, 8, 9 and 11 play currentMusic from currentProgress; 3 skips
		// next; 4 skips previous; 5 switches mode; 6 seeks in seconds; 12 stops and saves the
		// track at currentMusic. Any other value, including the default -1, only replaces the
		// lists.
		int control = intent.getIntExtra("control", -1);
		Log.i(tag, "control:"+String.valueOf(control));
		// Both default to -1 when absent. That value reaching playTrack or stopAndSaveTrack would
		// make tracks.get throw.
		int currentMusic = intent.getIntExtra("currentMusic", -1);
		int currentProgress = intent.getIntExtra("currentProgress", -1);
		switch (control) {
		case 1:
			this.stopPlayback();
			break;
		case 2:
			this.startPlay(currentMusic,currentProgress);
			break;
		case 3:
			this.skipToNext();
			break;
		case 4:
			this.skipToPrevious();
			break;
		case 5:
			// The view whose background shows the mode icon comes from the application object, not
			// from the intent.
			CrashApplication app= (CrashApplication) getApplication();
			view = app.getView();
			this.switchPlayMode(view);
			break;
		case 6:
			this.seekToSeconds(currentProgress);
			break;

		case 7:
			startPlay(currentMusic,currentProgress);
			break;

		case 8:
			startPlay(currentMusic,currentProgress);
			break;

		case 9:
			startPlay(currentMusic,currentProgress);
			break;

		case 10:
			stopPlayback();
			break;
		case 11:
			startPlay(currentMusic,currentProgress);
			break;
		case 12:
			stopAndSaveTrack(currentMusic);
			break;
		}

		// The superclass result decides the restart behavior after the service is killed.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Advances the mode, for example MODE_ORDER (2) becomes (2+1)%3 = 0, MODE_LOOP. It then sets
	 * the mode icon, choosing mipmap resources when the "version" preference "name" is "little"
	 * and drawable resources otherwise, and toasts the mode name.
	 */
	@SuppressLint("NewApi") public void switchPlayMode(View view) {
		playMode = (playMode + 1) % 3;
		PrefsManager prefs = new PrefsManager(context, "version");
		if ("little".equals(prefs.getString("name"))) {
			if (playMode == MODE_LOOP) {
				view.setBackgroundResource(R.mipmap.fm_playmode_loop);
			} else if (playMode == MODE_SINGLE) {
				view.setBackgroundResource(R.mipmap.fm_playmode_single);
			} else if (playMode == MODE_ORDER) {
				view.setBackgroundResource(R.mipmap.fm_playmode_order);
			} else if (playMode == 3) {
				view.setBackgroundResource(R.mipmap.fm_playmode_sj);
			}
		} else {
			if (playMode == MODE_LOOP) {
				view.setBackgroundResource(R.drawable.playmode_loop);
			} else if (playMode == MODE_SINGLE) {
				view.setBackgroundResource(R.drawable.playmode_single);
			} else if (playMode == MODE_ORDER) {
				view.setBackgroundResource(R.drawable.playmode_order);
			} else if (playMode == 3) {
				view.setBackgroundResource(R.drawable.playmode_sj);
			}
		}
		Toast.makeText(this, PLAY_MODE_NAMES[playMode], Toast.LENGTH_SHORT).show();
	}
	/**
	 * Takes seconds; for example, 30 becomes 30000 ms. While playing it seeks directly. Otherwise
	 * it restarts the current track through playTrack, and onPrepared seeks to that position.
	 */
	public void seekToSeconds(int progress) {
		if (mediaPlayer != null) {
			seekPosition = progress*1000;
			if (isPlaying) {
				Log.i("progress=",""+seekPosition);
				mediaPlayer.seekTo(seekPosition);
			} else {
				playTrack(currentIndex, seekPosition);
			}
		}
	}

	/**
	 * 播放模式
	 */
	public int getPlayMode() {
		return playMode;
	}

	/**
	 * 随机获取播放的下标
	 */
	private int randomIndex() {
		return (int) (Math.random() * (tracks.size() - 1));
	}

	/**
	 * Installs the two listeners that drive automatic playback. Preparation starts the track and
	 * broadcasts its duration, and completion picks the next action from playMode.
	 */
	private void setupMediaPlayer() {
		mediaPlayer = new MediaPlayer();

		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Seeking after start uses the position that playTrack stored before prepareAsync;
				// it is 0 for skips.
				mediaPlayer.start();
				mediaPlayer.seekTo(seekPosition);

				handler.sendEmptyMessage(MSG_UPDATE_DURATION);

			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion after a stop is ignored because the stop methods clear isPlaying
				// first.
				if(isPlaying) {
					switch (playMode) {
						case MODE_LOOP:
							// In MODE_LOOP, playNext advances unless the finished track was the
							// last, where playback simply ends.
							if (currentIndex < tracks.size() - 1) {
								playNext();
							}
							break;
						case MODE_SINGLE:
							// Calling start after completion replays the same track from its
							// beginning.
							mediaPlayer.start();
							break;
						case MODE_ORDER:
							// The next index wraps; for example, with 4 tracks, index 3 gives
							// (3+1)%4 = 0. A paid next track plays only for a paid member on a
							// free album or when the album is bought; otherwise playback stops.
							if (tracks.get((currentIndex + 1) % tracks.size()).getIsPaid()!=null&&tracks.get((currentIndex + 1) % tracks.size()).getIsPaid()) {
								if (CrashApplication.isPaidMember() && album.getIsFree()) {
									playTrack((currentIndex + 1) % tracks.size(), 0);
								} else if (album.getIsBuy()!=null&&album.getIsBuy()) {
									playTrack((currentIndex + 1) % tracks.size(), 0);
								} else {
									stopPlayback();
								}
							} else {
								playTrack((currentIndex + 1) % tracks.size(), 0);
							}
							break;
					}
				}
			}
		});
	}
	/**
	 * Sends the flag as a broadcast and also returns it to a direct caller.
	 */
	public boolean broadcastIsPlaying(){
		Intent intent = new Intent();
		intent.setAction(ACTION_ISPLAYING);
		intent.putExtra(ACTION_ISPLAYING, isPlaying);
		sendBroadcast(intent);
		return isPlaying;
	}

	/**
	 * Sends three broadcasts immediately, without going through the Handler.
	 */
	public void broadcastPlayerState(){
		broadcastCurrentMusic();
		broadcastDuration();
		broadcastPlayStatus();
	}

	public void startPlay(int currentMusic, int progress) {
		Log.i(tag, "startPlay:"+currentMusic);
		playTrack(currentMusic, progress);
	}

	public void stopPlayback() {
		stopAndSaveState();
	}
	/**
	 * Stops the player and persists the current track under the same keys as playTrack, with
	 * isPlaying false. It reads tracks at currentIndex, so the list must not be empty. The finish
	 * log is sent only when an album is known.
	 */
	private void stopAndSaveState() {
		mediaPlayer.stop();
		isPlaying=false;
		if(this.albumId!=0)
			this.sendFinishPlayLog();
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			trackJson = mapper.writeValueAsString(tracks.get(currentIndex));
			Log.i("track=", trackJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences musicInfo = context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = musicInfo.edit();
		editor.putInt("albumId", albumId);
		editor.putInt("trackId", trackId);
		editor.putBoolean("isPlaying", isPlaying);
		editor.putString("track", trackJson);
		editor.putString("musicPhoto", tracks.get(currentIndex).getCoverpath());
		editor.putString("musicPath", tracks.get(currentIndex).getMusicPath());
		editor.putString("musicTitle", tracks.get(currentIndex).getSoundTitle());
		editor.commit();
		handler.sendEmptyMessage(MSG_IS_PLAYING);
	}
	/**
	 * Same as stopAndSaveState, but saves the track at the index the intent passed instead of
	 * currentIndex.
	 */
	private void stopAndSaveTrack(int index) {
		mediaPlayer.stop();
		isPlaying=false;
		if(this.albumId!=0)
			this.sendFinishPlayLog();
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// Skips saving when the list is empty; a non-empty list still needs index to be in
		// range.
		if(tracks.size()>0) {
			try {
				trackJson = mapper.writeValueAsString(tracks.get(index));
				Log.i("track=", trackJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SharedPreferences musicInfo = context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = musicInfo.edit();
			editor.putInt("albumId", albumId);
			editor.putInt("trackId", trackId);
			editor.putBoolean("isPlaying", isPlaying);
			editor.putString("track", trackJson);
			editor.putString("musicPhoto", tracks.get(index).getCoverpath());
			editor.putString("musicPath", tracks.get(index).getMusicPath());
			editor.putString("musicTitle", tracks.get(index).getSoundTitle());
			editor.commit();
		}
		handler.sendEmptyMessage(MSG_IS_PLAYING);

	}

	/**
	 * Builds an authenticated POST with user, album and track ids; the response is ignored and
	 * errors are printed. When called from playTrack, currentIndex already points at the new
	 * track, so precourse_id is the id of that same track.
	 */
	private void sendPlayLog() {

		String url= UrlBuilder.appendAppParams("https://api.fmcourse.example/apiv3/app/a2i/cm/fm/course/play_log");

		Map params = new HashMap();
		params.put("user_id",""+CrashApplication.getInstance().getUid());
		params.put("cp_id",""+albumId);
		params.put("course_id",String.valueOf(trackId));
		params.put("precourse_id",""+tracks.get(currentIndex).getId());
		AuthRequest request = new AuthRequest(context, Request.Method.POST, url,"token_check", params, "", false ) {

			@Override
			public void onSuccess(String response) {

			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();

			}
		};
	}
	/**
	 * Same request shape as sendPlayLog, without precourse_id, for the finish endpoint.
	 */
	private void sendFinishPlayLog() {

		String url= UrlBuilder.appendAppParams("https://api.fmcourse.example/apiv3/app/a2i/cm/fm/course/finishplay_log");

		Map params = new HashMap();
		params.put("user_id",""+CrashApplication.getInstance().getUid());
		params.put("cp_id",""+albumId);
		params.put("course_id",String.valueOf(trackId));
		AuthRequest request = new AuthRequest(context, Request.Method.POST, url,"token_check", params, "", false ) {

			@Override
			public void onSuccess(String response) {

			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();

			}
		};
	}

	/**
	 * Only notifies receivers; the player itself is not touched here.
	 */
	private void broadcastContinue(){
		if(mediaPlayer!=null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_CONTINUE);
			intent.putExtra(ACTION_CONTINUE, 0);
			sendBroadcast(intent);
		}
	}
	public void skipToNext() {
		playNext();
	}

	/**
	 * Chooses the next index by mode and applies the paid-track check before playing. MODE_LOOP
	 * stops at the end with a toast, MODE_SINGLE replays the current track, and MODE_ORDER wraps
	 * to 0. A blocked paid track stops playback and posts MSG_LOOP.
	 */
	private void playNext() {
		switch(playMode){
		case MODE_LOOP:
			// For example, with 3 tracks and index 2, 2+1 == 3, so the end-of-list toast shows and
			// nothing plays.
			if(this.currentIndex+1==tracks.size()) {
				Toast toast = Toast.makeText(this, this.getString(R.string.music_service_end_music), Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			if(tracks.get(this.currentIndex+1).getIsPaid()!=null&&tracks.get(this.currentIndex+1).getIsPaid()) {
				if (CrashApplication.isPaidMember()&& album.getIsFree()) {
					playTrack(this.currentIndex+1, 0);
				}else if(album.getIsBuy()!=null&&album.getIsBuy()) {
					playTrack(this.currentIndex+1, 0);
				} else {
					// After stopping, MSG_LOOP tells receivers that the paid track was not played.
					stopPlayback();
					handler.sendEmptyMessage(MSG_LOOP);
				}
			} else {
				playTrack(this.currentIndex+1, 0);
			}
			break;
		case MODE_SINGLE:
			if(tracks.get(this.currentIndex)!=null&&tracks.get(this.currentIndex).getIsPaid()!=null&&tracks.get(this.currentIndex).getIsPaid()){
				if (CrashApplication.isPaidMember()&& album.getIsFree() ) {
					playTrack(this.currentIndex, 0);
				}else if(album.getIsBuy()!=null&&album.getIsBuy()) {
					playTrack(this.currentIndex, 0);
				} else {
					stopPlayback();
					handler.sendEmptyMessage(MSG_LOOP);
				}
			} else {
				playTrack(this.currentIndex, 0);
			}
			break;
		case MODE_ORDER:
			// At the last index, MODE_ORDER wraps to track 0 and applies the same paid check to
			// it.
			if(this.currentIndex+1==tracks.size()){
				if(tracks.get(0)!=null&&tracks.get(0).getIsPaid()!=null&&tracks.get(0).getIsPaid()){
					if (CrashApplication.isPaidMember()&& album.getIsFree() ) {
						playTrack(0, 0);
					}else if(album.getIsBuy()!=null&&album.getIsBuy()) {
						playTrack(0, 0);
					} else {
						stopPlayback();
						handler.sendEmptyMessage(MSG_LOOP);
					}
				} else {
					playTrack(0, 0);
				}
				return;
			}
			if(tracks.get(this.currentIndex+1).getIsPaid()!=null&&tracks.get(this.currentIndex+1).getIsPaid()) {
				if (CrashApplication.isPaidMember()&& album.getIsFree() ) {
					playTrack(this.currentIndex+1, 0);
				}else if(album.getIsBuy()!=null&&album.getIsBuy()) {
					playTrack(this.currentIndex+1, 0);
				} else {
					stopPlayback();
					handler.sendEmptyMessage(MSG_LOOP);
				}
			} else {
				playTrack(this.currentIndex+1, 0);
			}
			break;
		}
	}
	private void broadcastPause(){
		if(mediaPlayer!=null){
			Intent intent = new Intent();
			intent.setAction(ACTION_PAUSE);
			intent.putExtra(ACTION_PAUSE, 0);
			sendBroadcast(intent);
		}
	}private void broadcastLoop(){
		if(mediaPlayer!=null){
			Intent intent = new Intent();
			intent.setAction(ACTION_LOOP);
			intent.putExtra(ACTION_LOOP, 0);
			sendBroadcast(intent);
		}
	}
	public void skipToPrevious() {
		playPrevious();
		
	}

	/**
	 * Mirrors playNext in the other direction. MODE_LOOP toasts at the first track, and MODE_ORDER
	 * wraps to the last.
	 */
	private void playPrevious() {
		switch(playMode){
		case MODE_LOOP:
			if(this.currentIndex-1<0){
			Toast toast= Toast.makeText(this, this.getString(R.string.music_service_first_music), Toast.LENGTH_SHORT);
			toast.show();
				return;
			}
			if(tracks.get(this.currentIndex-1).getIsPaid()!=null&&tracks.get(this.currentIndex-1).getIsPaid()){
				if (CrashApplication.isPaidMember()&& album.getIsFree() ) {
					playTrack(this.currentIndex-1, 0);
				}else if(album.getIsBuy()!=null&&album.getIsBuy()) {
					playTrack(this.currentIndex-1, 0);
				} else {
					stopPlayback();
					handler.sendEmptyMessage(MSG_LOOP);
				}
			} else {
				playTrack(this.currentIndex-1, 0);
			}
			break;
		case MODE_SINGLE:
			if(tracks.get(this.currentIndex).getIsPaid()!=null&&tracks.get(this.currentIndex).getIsPaid()){
				if (CrashApplication.isPaidMember()&& album.getIsFree() ) {
					playTrack(this.currentIndex, 0);
				}else if(album.getIsBuy()!=null&&album.getIsBuy()) {
					playTrack(this.currentIndex, 0);
				} else {
					stopPlayback();
					handler.sendEmptyMessage(MSG_LOOP);
				}
			} else {
				playTrack(this.currentIndex, 0);
			}
			break;
		case MODE_ORDER:
			// For example, index 0 with 4 tracks wraps to index 3, that is, tracks.size()-1.
			if(this.currentIndex-1<0){
				if(tracks.get(tracks.size()-1).getIsPaid()!=null&&tracks.get(tracks.size()-1).getIsPaid()){
					if (CrashApplication.isPaidMember()&& album.getIsFree() ) {
						playTrack(tracks.size()-1, 0);
					}else if(album.getIsBuy()!=null&&album.getIsBuy()) {
						playTrack(tracks.size()-1, 0);
					} else {
						stopPlayback();
						handler.sendEmptyMessage(MSG_LOOP);
					}
				} else {
					playTrack(tracks.size()-1, 0);
				}
				return;
			}
			if(tracks.get(this.currentIndex-1).getIsPaid()!=null&&tracks.get(this.currentIndex-1).getIsPaid()){
				if (CrashApplication.isPaidMember()&& album.getIsFree() ) {
					playTrack(this.currentIndex-1, 0);
				}else if(album.getIsBuy()!=null&&album.getIsBuy()) {
					playTrack(this.currentIndex-1, 0);
				} else {
					stopPlayback();
					handler.sendEmptyMessage(MSG_LOOP);
				}
			} else {
				playTrack(this.currentIndex-1, 0);
			}
			break;
		}
	}
	/**
	 * Posting MSG_UPDATE_CURRENT_MUSIC here means the title broadcast reads the already-updated
	 * index.
	 */
	private void setCurrentIndex(int currentIndex) {
	    this.currentIndex = currentIndex;
        handler.sendEmptyMessage(MSG_UPDATE_CURRENT_MUSIC);
	}

	/**
	 * Central play path. currentMusic must be a valid index into tracks. It updates the index,
	 * resets the player, queues asynchronous preparation from the remote URL, marks the service as
	 * playing, logs the play and persists the track to "musicInfo".
	 */
	private void playTrack(int currentMusic, final int progress) {
		Log.i(tag, "musicPathList:"+tracks.size());
		Log.i(tag, "currentMusic:"+currentMusic);
		// seekPosition must be set before prepareAsync, because onPrepared reads it. It is in
		// milliseconds; startPlay passes the intent's progress unchanged, while seekToSeconds converts
		// from seconds.
		this.seekPosition=progress;
		setCurrentIndex(currentMusic);
		// reset returns the player to the idle state, which setDataSource requires even when a
		// track is already loaded.
		mediaPlayer.reset();
		musicUrl = tracks.get(currentMusic).getMusicPath();
		// cacheFile is computed here, but playback below still uses musicUrl directly.
		cacheDir  = new File("/sdcard/mima96/fm");
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
		soundTitle = tracks.get(currentMusic).getSoundTitle();
		cacheFile = cacheFileFor(cacheDir, soundTitle);
		try {
			// contentLengthTask reads tracks at currentIndex, which setCurrentIndex has already
			// updated. The logged value is whatever the thread wrote within 200 ms, possibly the
			// previous track's length.
			new Thread(contentLengthTask).start();
				Thread.sleep(200);
				Log.i(tag, "" + contentLength);
				// prepareAsync returns at once. If setting the source throws, the exception is
				// printed, the player is marked and saved as not playing, and the method returns.
				mediaPlayer.setDataSource(musicUrl);
				mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			isPlaying = false;
			context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE).edit().putBoolean("isPlaying", false).commit();
			handler.sendEmptyMessage(MSG_IS_PLAYING);
			return;
		}
		// Queued messages run after this method returns on the same looper, so broadcastProgress
		// sees isPlaying as true.
		handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);

		isPlaying = true;
		// The track's own album id is preferred, then the album extra's id. If both are missing,
		// albumId keeps its previous value.
		this.trackId= tracks.get(currentMusic).getId();
		if(tracks.get(currentMusic).getAlbumId()!=null)
		this.albumId= tracks.get(currentMusic).getAlbumId();
		else if(this.album!=null)
			this.albumId = this.album.getId();
		// Tells receivers of "setImageBg" the cover path of the new track.
		Intent intent=new Intent();
		intent.putExtra("path",tracks.get(currentMusic).getCoverpath());
		intent.setAction("setImageBg");
		sendBroadcast(intent);
		if(this.albumId!=0)
			this.sendPlayLog();
		// If serialization fails, trackJson keeps the previous track's JSON, and that value is
		// what gets saved.
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			trackJson = mapper.writeValueAsString(tracks.get(currentMusic));
			Log.i("track=", trackJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences musicInfo = context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = musicInfo.edit();
		editor.putInt("albumId", albumId);
		editor.putInt("trackId", trackId);
		editor.putBoolean("isPlaying", isPlaying);
		editor.putString("track", trackJson);
		editor.putString("musicPhoto", tracks.get(currentMusic).getCoverpath());
		Log.i("photo=",tracks.get(currentMusic).getCoverpath());
		editor.putString("musicPath", tracks.get(currentMusic).getMusicPath());
		editor.putString("musicTitle", tracks.get(currentMusic).getSoundTitle());
		editor.commit();
		handler.sendEmptyMessage(MSG_IS_PLAYING);

	}
	/**
	 * Returns the title's .mp3 file inside dir, or null when the canonical path leaves dir. For
	 * example, a title of "../x" resolves outside the directory and yields null. A null title
	 * becomes "null.mp3".
	 */
	private File cacheFileFor(File dir, String title) {
		try {
			File file = new File(dir, title + ".mp3");
			String base = dir.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the index plus the title. It reads tracks at currentIndex, so it needs a non-empty
	 * list.
	 */
	private void broadcastCurrentMusic(){
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATE_CURRENT_MUSIC);
		intent.putExtra(ACTION_UPDATE_CURRENT_MUSIC, currentIndex);
		intent.putExtra("title", tracks.get(currentIndex).getSoundTitle());
		sendBroadcast(intent);
	}
	
	/**
	 * The duration in ms is valid once prepared; it is also stored in preferences as "duration".
	 */
	private void broadcastDuration() {
		if(mediaPlayer!=null) {
			int duration = mediaPlayer.getDuration();
			SharedPreferences musicInfo = context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = musicInfo.edit();
			editor.putInt("duration", duration);
			editor.commit();
			Intent intent = new Intent();
			intent.setAction(ACTION_UPDATE_DURATION);
			intent.putExtra(ACTION_UPDATE_DURATION, duration);
			sendBroadcast(intent);
		}
	}
	/**
	 * Nothing is sent while stopped, so receivers only hear the playing state.
	 */
	private void broadcastPlayStatus() {
		if(mediaPlayer!=null&&isPlaying) {
			Intent intent = new Intent();
			intent.setAction(ACTION_UPDATE_PLAYSTATUS);
			intent.putExtra(ACTION_UPDATE_PLAYSTATUS, 0);
			sendBroadcast(intent);
		}
	}
	/**
	 * Self-rescheduling loop. Each run saves the position, broadcasts it and posts itself again
	 * 1000 ms later. It ends at the first run that finds isPlaying false. The per-track key for
	 * album 12 and track 34 is "fm_play_12_34".
	 */
	private void broadcastProgress() {
		if (mediaPlayer != null&&isPlaying) {

			int progress = mediaPlayer.getCurrentPosition();
			SharedPreferences musicInfo = context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = musicInfo.edit();
			editor.putInt("progress", progress);
			editor.commit();
			PrefsManager prefs = new PrefsManager(context, "FM");
			prefs.putInt("fm_play_" + this.albumId + "_" + this.trackId, progress);
			Intent intent = new Intent();
			intent.setAction(ACTION_UPDATE_PROGRESS);
			intent.putExtra(ACTION_UPDATE_PROGRESS, progress);
			sendBroadcast(intent);
			handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1 * 1000);
		}
	}

	/**
	 * Pre-S listener. Off-hook is recorded as ringing, so returning to idle after either state
	 * posts MSG_CONTINUE.
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					if(callState==TelephonyManager.CALL_STATE_RINGING){
						handler.sendEmptyMessage(MSG_CONTINUE);
					}
					callState=TelephonyManager.CALL_STATE_IDLE;
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
				case TelephonyManager.CALL_STATE_RINGING:
					handler.sendEmptyMessage(MSG_PAUSE);
					callState=TelephonyManager.CALL_STATE_RINGING;
					break;
			}
		}
	};

	/**
	 * Opens a connection to the current track's backend URL just to read its Content-Length.
	 * getContentLength gives -1 when the header is absent, and failures are printed while the
	 * field keeps its old value.
	 */
	private Runnable contentLengthTask=new Runnable() {

		@Override
		public void run() {
			int contentLength=0;
			try {
				URL url = new URL(UrlBuilder.backendUrl(tracks.get(currentIndex).getMusicPath()));
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				contentLength = conn.getContentLength();
				MusicService.this.contentLength=contentLength;
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	/**
	 * Copies the track at musicUrl into its cache file in 1 MB chunks, flushing after each write.
	 * When cacheFileFor rejects the title, the input is closed and an IOException is thrown, which
	 * the catch below prints.
	 */
	private Runnable downloadTask=new Runnable() {
	@Override
	public void run() {
			try {
				URL url = new URL(UrlBuilder.backendUrl(musicUrl));
				Log.i(tag, musicUrl);
				soundTitle = tracks.get(currentIndex).getSoundTitle();
				cacheDir = new File("/sdcard/mima96/fm");
				Log.i(tag, soundTitle);
				downloadInput =
						url.openStream();
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();

				}
				cacheFile = cacheFileFor(cacheDir, soundTitle);
				if (cacheFile == null) {
					downloadInput.close();
					throw new IOException("Invalid file name: " + soundTitle);
				}
				downloadOutput = new FileOutputStream(cacheFile);
				int bufferSize = 1024*1024;
				byte[] buffer = new byte[bufferSize];
				int length = 0;
				while ((length = downloadInput.read(buffer)) != -1) {
					downloadOutput.write(buffer, 0, length);
					downloadOutput.flush();
				}
				downloadOutput.close();
				downloadInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	// Declared inside the anonymous Runnable. prepareAsync sits after the try, so it runs whether
	// or not setting the file descriptor succeeded.
	private void prepareFromFile( ){
		try {
			FileInputStream fis = new FileInputStream(cacheFile);

			mediaPlayer.setDataSource(fis.getFD());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mediaPlayer.prepareAsync();
	}
};
}
