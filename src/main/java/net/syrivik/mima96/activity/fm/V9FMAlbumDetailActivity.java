/*
 * Shows one audio album: its header, a paged track list, an HTML introduction, the author card, up
 * to three recommended albums and, for paid albums, a buy bar or a trial-order button. onCreate
 * reads the album id from the launching intent, then ajaxLoadList fills album, guide and trackList
 * page by page while ajaxLoadList2 fills recommendAlbums; initData and initData2 copy those into
 * views. A bottom mini player is rebuilt in onResume from the musicInfo preferences and kept
 * current by PlaybackReceiver broadcasts, while play, pause and delete taps start MusicService
 * with a control code, the current playList, album and currentProgress. For users who are not paid
 * members, checkIsTrialPeriod, getTrialReportRight and createTrialVipFeeFmOrder form a chain, each
 * step reached only after the previous one answers with code 0.
 */
package net.syrivik.mima96.activity.fm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.line.Line;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mob.MobSDK;

import app.fm.adapter.FmTrackAdapter;

import app.util.AuthRequest;
import app.util.CurrencyUtil2;
import app.util.FadeInDisplayListener;
import app.util.LocaleUtils;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.TextFormat;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.bumptech.glide.Glide;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.NonNull;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.zx.V9TeacherDetailActivity;
import net.syrivik.mima96.common.MusicService;
import net.syrivik.mima96.domain.Guide;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.domain.fm.FmTrack;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppConfig;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class V9FMAlbumDetailActivity extends Activity {

	/**
	 * Used as the log tag in playTrack and as the tag given to cancelAll on the shared request
	 * queue when leaving the screen.
	 */
	private String className = this.getClass().getSimpleName();
	/**
	 * Shared image loader instance; together with imageOptions and imageLoadListener it draws the
	 * author photo, the recommendation covers and the mini-player image.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener imageLoadListener = new FadeInDisplayListener(); //图片渲染效果
	/**
	 * Set at field initialisation, so it is this activity itself rather than the application
	 * context; dialogs, toasts and intents below rely on that.
	 */
	private Context context = V9FMAlbumDetailActivity.this;

	/**
	 * Read once in onCreate and placed in the detail and recommendation URL paths and in the share
	 * path as refid.
	 */
	private int memberId; // 当前用户id
	/**
	 * Taken from the "albumid" extra; a missing extra leaves -1, which is still sent in every
	 * album request.
	 */
	private int albumId; // 当前专辑id

	/**
	 * Built in onCreate with loading and placeholder drawables and memory and disc caching, before
	 * any request can call displayImage with it.
	 */
	private DisplayImageOptions imageOptions;

	/**
	 * Footer text and spinner are driven by paging: shown while a next page loads, switched to a
	 * no-more-data message at the end, and hidden by hideFooterViews.
	 */
	private TextView footerMoreText;
	private ProgressBar footerProgress;
	private LinearLayout footerLayout;
	private LinearLayout contentLayout;
	private ImageButton backButton;
	private ImageView shareButton;
	private TextView titleText;
	private ImageView photoImage;
	private TextView categoryText;
	private TextView payTagText;
	private TextView vipTagText;
	private TextView subscribeText;
	private TextView albumCountText;
	private LinearLayout introTab;
	private LinearLayout albumTab;
	private View leftTabLine;
	private View rightTabLine;
	private ScrollView detailScrollView;
	private RecyclerView albumRecyclerView;
	private LinearLayout recommendLayout;
	private RelativeLayout priceLayout;
	//详情
	private TextView detailText;

	private ProgressBar detailProgressBar;
	private TextView resultCountText;
	private RelativeLayout teacherLayout;
	private WebView introWebView;
	private TextView teacherNameText;
	private TextView teacherIntroText;
	private RoundHomeImgView teacherImage;
	private LinearLayout buyLayout;
	private TextView oldLabelText;
	private TextView oldPriceText;
	private TextView vipPriceText;
	private TextView vipLabelText;
	private ImageView vipImage;
	private TextView changeText;
	private ProgressDialog progressDialog;
	private View dividerView;

	private Button trialButton;
	//底部播放器
	private RelativeLayout playerLayout;
	private RoundHomeImgView albumImage;
	private TextView albumTitleText;
	private TextView albumTimeText;
	private ImageView playButton;
	private ImageView deleteButton;
	private TextView couponText;
	private ProgressBar couponProgress;

	/**
	 * Replaced on every successful detail page and null until the first one arrives, which is why
	 * the share button stays hidden until then.
	 */
	private FmAlbum album;
	/**
	 * Author data parsed from the same detail response; initData shows its photo, name and brief
	 * in the author card.
	 */
	private Guide guide;
	/**
	 * Backing list handed to FmTrackAdapter in initView; pages are appended to this same object
	 * and page 1 clears it, so it must never be reassigned, and the adapter is refreshed with
	 * notifyDataSetChanged after each change.
	 */
	private List<FmTrack> trackList = new ArrayList<FmTrack>();
	/**
	 * Cleared and refilled by each recommendation response; initData2 shows at most its first
	 * three entries.
	 */
	private List<FmAlbum> recommendAlbums = new ArrayList<FmAlbum>();
	private FmTrackAdapter trackAdapter;
	
	/**
	 * Static handle set in onCreate and cleared in onDestroy; with several instances open it
	 * points to the most recently created one until any of them is destroyed.
	 */
	public static V9FMAlbumDetailActivity activity;
	/**
	 * Used to inflate the list footer in initView, so it is created in onCreate before initView
	 * runs.
	 */
	private LayoutInflater inflater;
	/**
	 * 当前页面
	 */
	private int pageNumber = 1;
	/** 是否无数据 */
	private boolean isNoMoreData;
	public boolean isResumed = false;
	/**
	 * Blocks overlapping page requests: set when a scroll triggers the next page and cleared on
	 * success, on parse failure and on network error.
	 */
	private boolean isLoading;

	/**
	 * 0 while the track list is shown, 1 while the detail scroll view is shown; set only by the
	 * two tab click listeners.
	 */
	public int selectedTab = 0; //当前页

	//播放相关
	private boolean isPlaying = false;
	/**
	 * Index passed as currentMusic to playTrack; nothing in this class changes it from 0.
	 */
	private int playIndex = 0;
	/**
	 * Last known playback position, loaded from the "progress" preference in onResume and advanced
	 * by UPDATE_PROGRESS broadcasts; sent to MusicService with every control intent.
	 */
	private int currentProgress;
	/**
	 * Rebuilt in onResume from the single stored "track" preference, so it holds zero or one
	 * track; every control path that sends it first checks for empty and shows a toast instead.
	 */
	private List<FmTrack> playList = new ArrayList<FmTrack>();
	/**
	 * True only when playList has a track and the stored duration is above zero; decides whether
	 * the mini player is shown.
	 */
	private boolean hasPlayingTrack = false;
	/**
	 * Total length passed to TextFormat.formatTime for the time label; read from preferences in
	 * onResume, then replaced by UPDATE_DURATION broadcasts.
	 */
	private int duration;
	/**
	 * Set by the delete button; onDestroy then clears the musicInfo preferences once more.
	 */
	private boolean shouldClearPrefs = false; /**标记是否需要删除音乐数据*/
    /**
     * Created lazily by onResume the first time only, so the receiver is registered once per
     * activity instance.
     */
    private PlaybackReceiver playbackReceiver;
	//刷新列表
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Resets to page 1 so the detail response replaces trackList instead of appending to
			// it, and reloads the recommendations as well.
			if(action.equals("fm_list_refresh")) {
				pageNumber = 1;
				ajaxLoadList(albumId);
				ajaxLoadList2(albumId);
			}
		}
	};
	// 网络状态
	public static final int NETWORN_WIFI = 1; //wifi
	/**
	 * Return codes of getNetworkState; 0 is returned when neither wifi nor mobile is connected or
	 * connecting.
	 */
	public static final int NETWORN_2G = 2; //2G
	public static final int NETWORN_3G = 3; //3G
	public static final int NETWORN_4G = 4; //4G
	public static final int NETWORN_MOBILE = 5; //手机网络
	/**
	 * Request code matched in onRequestPermissionsResult; a grant for it reopens the share panel.
	 */
	private int permissionRequestCode = 1;
	private int reportType;

	/**
	 * Order matters here: the layout is set before initView looks up views, isPlaying is read from
	 * musicInfo before initView picks the play button drawable, listeners are bound only after the
	 * views exist, and hideFooterViews runs after initView because the footer views are created
	 * there.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_fm_album_detail);
		LocaleUtils.applySavedLanguage(this);
		activity=this;
		memberId = CrashApplication.getInstance().getMemberId();
		// 图片显示配置
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder)
				.cacheInMemory(true).cacheOnDisc(true).build();

		inflater = LayoutInflater.from(this);
		Intent intent = getIntent();
		albumId = intent.getIntExtra("albumid", -1);
		// Same preference file that onResume and the delete button use; here only the stored
		// isPlaying flag is read, defaulting to false.
		SharedPreferences sharedPreferences = getSharedPreferences("musicInfo", Context.MODE_PRIVATE); //初始化SharePreferences
		if(null != sharedPreferences) {
			isPlaying = sharedPreferences.getBoolean("isPlaying", false);
		}
		initView();
		bindEvents();
		ajaxLoadList(albumId);
		ajaxLoadList2(albumId);
		//刷新列表
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("fm_list_refresh");
		// Registered as not exported, so other apps cannot deliver fm_list_refresh to it;
		// onDestroy unregisters it.
		registerReceiver(refreshReceiver, intentFilter,Context.RECEIVER_NOT_EXPORTED);

		hideFooterViews();
		initStatusBar();
		// Trial eligibility is only checked for users who are not paid members.
		if (!CrashApplication.isPaidMember()){
			checkIsTrialPeriod();
		}
	}

	/**
	 * Clears the static handle, drops the music preferences if delete was tapped, unregisters both
	 * receivers and cancels queued requests tagged with className; all steps share one try, so an
	 * exception in an earlier step skips the later ones.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if(null != activity) activity = null;
			if(shouldClearPrefs) { //先清除数据
				context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE) .edit().clear().commit();
			}
			unregisterReceiver(refreshReceiver); //销毁
			unregisterReceiver(playbackReceiver);
			CrashApplication.getHttpQueue().cancelAll(className);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
			
		
	/**
	 * Attaches every click and scroll listener; it must run after initView, since each listener is
	 * set on a view found there.
	 */
	public void bindEvents() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//关闭当前activity的volley请求
				CrashApplication.getHttpQueue().cancelAll(V9FMAlbumDetailActivity.this.className);
				finish();
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share button is only made visible after a detail page loads, so album is set
				// whenever this can run.
				shareAlbum();
			}
		});

		// Shows the track list and hides the detail scroll view; the second tab does the reverse.
		// Only visibility and colours change, nothing is reloaded.
		introTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedTab = 0;//节目列表
				leftTabLine.setVisibility(View.VISIBLE);
				rightTabLine.setVisibility(View.INVISIBLE);
				albumCountText.setTextColor(getResources().getColor(R.color.v9_fm_tab_on));
				detailText.setTextColor(getResources().getColor(R.color.v9_default_gray));
				detailScrollView.setVisibility(View.GONE);
				albumRecyclerView.setVisibility(View.VISIBLE);
			}
		});

		albumTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedTab = 1;//详情
				rightTabLine.setVisibility(View.VISIBLE);
				leftTabLine.setVisibility(View.INVISIBLE);
				albumCountText.setTextColor(getResources().getColor(R.color.v9_default_gray));
				detailText.setTextColor(getResources().getColor(R.color.v9_fm_tab_on));
				detailScrollView.setVisibility(View.VISIBLE);
				albumRecyclerView.setVisibility(View.GONE);
			}
		});

		albumRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// 未在加载且还有数据时加载下一页
				if(!isLoading && !isNoMoreData && dy > 0 && !recyclerView.canScrollVertically(1)) {
					isLoading = true;
					pageNumber = pageNumber + 1;
					footerMoreText.setVisibility(View.VISIBLE);
					footerProgress.setVisibility(View.VISIBLE);
					ajaxLoadList(albumId);
					footerMoreText.setText(getString(R.string.address_book_loading));
				}
			}
		});

		// 跳转讲师详情
		teacherLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The author id is taken from album rather than guide, so this needs a loaded
				// detail page.
				Intent intent = new Intent(context, V9TeacherDetailActivity.class);
				intent.putExtra("id", album.getCreatedUserid());
				intent.putExtra("type","1");
				V9FMAlbumDetailActivity.this.startActivity(intent);
			}
		});

		changeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each recommendation response replaces the items shown, through initData2.
				ajaxLoadList2(albumId);
			}
		});

		//购买
		buyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Guests are sent to the login screen instead of the order screen.
					if(CrashApplication.isGuester()) { //游客提示用户登陆
						Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(context, V9LoginByWxActivity.class) ;
						startActivity(intent);
						return;
					}

					//加入听音频的详细埋点
					Map<String, Object> segmentation = new HashMap<String, Object>();
					segmentation.put("appVersion", "Android" + CrashApplication.version);
					segmentation.put("appPlat", "Android");
					Countly.sharedInstance().events().recordEvent("ATVOICE_BUYVIEW", segmentation, 1);
					// Passes the loaded album object to the order screen as an extra.
					Intent intent = new Intent(context, V9FMOrderAddActivity.class);
					intent.putExtra("album", album);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without any network only a toast is shown. Otherwise the connection type picks
				// the path: wifi, 0 and any other code go to the default branch, which toggles
				// playback through playTrack, while 2G and the cellular codes send control 12 when
				// already playing or, when idle, show the cellular warning dialog until
				// AppConfig.flagS has been set.
				if(NetworkUtils.isNetworkAvailable(context)) {
					//判断网络状态

					int networkState = getNetworkState(context);
					// The default label sits between the cases but, as in any Java switch, it is
					// still taken only when no case label matches.
					switch (networkState) {
						case NETWORN_2G: {
							if(isPlaying) {
								// Control 12 while playing; the button drawable is switched to
								// album_start at once instead of waiting for an ISPLAYING
								// broadcast.
								if(playList.size() == 0) {
									Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
									return;
								}
								Intent intent = new Intent(context, MusicService.class);
								intent.putExtra("control", 12);
								intent.putExtra("currentMusic", 0);
								intent.putExtra("currentProgress", currentProgress);
								intent.putExtra("fmAlbum", (Serializable)playList);
								intent.putExtra("album", album);
								// From Android O on, the service is started with
								// startForegroundService, which obliges MusicService to call
								// startForeground shortly after; older versions use plain
								// startService.
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
									startForegroundService(intent);
								} else {
									startService(intent);
								}
								playButton.setBackgroundResource(R.drawable.album_start);
							} else {
								// flagS is a static flag: once the dialog's confirm button sets
								// it, later cellular taps skip the dialog and start playback with
								// control 2 directly.
								if (!AppConfig.flagS) {
									dialogs();

								}else{
									if(playList.size() == 0) {
										Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
										return;
									}

									//加入听音频的详细埋点
									Map<String, Object> segmentation = new HashMap<String, Object>();
									segmentation.put("appVersion", "Android" + CrashApplication.version);
									segmentation.put("appPlat", "Android");
									// Records one ATVOICE_PLAY event with the app version and
									// platform as segmentation before starting playback.
									Countly.sharedInstance().events().recordEvent("ATVOICE_PLAY",segmentation,1);
									Intent intent = new Intent(context, MusicService.class);
									intent.putExtra("control", 2);
									intent.putExtra("currentMusic", 0);
									intent.putExtra("fmAlbum", (Serializable)playList);
									intent.putExtra("album", album);
									intent.putExtra("currentProgress", currentProgress);
									if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
										startForegroundService(intent);
									} else {
										startService(intent);
									}
								}
							}
							break;
						}
						default: {
							if(playList.size() == 0) {
								Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
								return;
							}
							playTrack(playIndex, R.id.album_start);
							break;
						}

						// Handled exactly as the 2G case; these codes all come from the mobile
						// branch of getNetworkState.
						case NETWORN_3G:
						case NETWORN_4G:
						case NETWORN_MOBILE: {
							if(isPlaying) {
								if(playList.size() == 0) {
									Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
									return;
								}

								Intent intent = new Intent(context, MusicService.class);
								intent.putExtra("control", 12);
								intent.putExtra("currentMusic", 0);
								intent.putExtra("currentProgress", currentProgress);
								intent.putExtra("fmAlbum", (Serializable)playList);
								intent.putExtra("album", album);
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
									startForegroundService(intent);
								} else {
									startService(intent);
								}
								playButton.setBackgroundResource(R.drawable.album_start);
							} else {
								if (!AppConfig.flagS) {
									dialogs();

								}else{
									if(playList.size() == 0) {
										Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
										return;
									}
									//加入听音频的详细埋点
									Map<String, Object> segmentation = new HashMap<String, Object>();
									segmentation.put("appVersion", "Android" + CrashApplication.version);
									segmentation.put("appPlat", "Android");
									Countly.sharedInstance().events().recordEvent("ATVOICE_PLAY",segmentation,1);
									Intent intent = new Intent(context, MusicService.class);
									intent.putExtra("control", 2);
									intent.putExtra("currentMusic", 0);
									intent.putExtra("fmAlbum", (Serializable)playList);
									intent.putExtra("album", album);
									intent.putExtra("currentProgress", currentProgress);
									if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
										startForegroundService(intent);
									} else {
										startService(intent);
									}
								}
							}
							break;
						}

					}
				} else {
					Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
				}
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the stored music state at once and hides the mini player; the flag makes
				// onDestroy clear it again. With a stored track it also sends control 12 to
				// MusicService; without one it only shows the toast after hiding the player.
				shouldClearPrefs = true;
				context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE).edit().clear().commit();
				playerLayout.setVisibility(View.GONE);
				if(playList.size() == 0) {
					Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
					return;
				}
			
				Intent intent = new Intent(context, MusicService.class);
				intent.putExtra("control", 12);
				intent.putExtra("currentMusic", 0);
				intent.putExtra("currentProgress", currentProgress);
				intent.putExtra("fmAlbum", (Serializable)playList);
				intent.putExtra("album", album);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(intent);
				} else {
					startService(intent);
				}
				playButton.setBackgroundResource(R.drawable.album_start);
			}
		});
		// This button is only made visible when getTrialReportRight answers code 0.
		trialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				createTrialVipFeeFmOrder();
			}
		});
	}

	/**
	 * Classifies the connection into the NETWORN_ codes. Wifi that is connected or connecting wins
	 * over mobile. For mobile, the subtype of the active network picks 2G, 3G or 4G, and unknown
	 * subtypes fall back to the mobile subtype name, so "WCDMA" gives 3G and anything else gives
	 * NETWORN_MOBILE. Example: wifi disconnected and mobile connected with the LTE subtype returns
	 * 4.
	 */
	public static int getNetworkState(Context context) {
		//获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		//获取当前活动的网络信息（判断是否联网）
		NetworkInfo activeNetworkInfo  = connectivityManager.getActiveNetworkInfo();


		// wifi
		NetworkInfo wifiNetworkInfo  = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(null != wifiNetworkInfo) {
			NetworkInfo.State state = wifiNetworkInfo.getState();
			if(null != state) {
				// 判断是否存在连接
				if(state == NetworkInfo.State.CONNECTED ||
						state == NetworkInfo.State.CONNECTING) {
					return NETWORN_WIFI;
				}
			}
		}
		// 手机网络
		NetworkInfo mobileNetworkInfo  = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(null != mobileNetworkInfo) {
			NetworkInfo.State state = mobileNetworkInfo.getState();
			String _strSubTypeName = mobileNetworkInfo.getSubtypeName();
			if(null != state) {
				// 判断是否存在连接
				if(state == NetworkInfo.State.CONNECTED ||
						state == NetworkInfo.State.CONNECTING) {
					switch (activeNetworkInfo.getSubtype()) {  
			        //如果是2G类型
			        case TelephonyManager.NETWORK_TYPE_GPRS:
			        case TelephonyManager.NETWORK_TYPE_EDGE:
			        case TelephonyManager.NETWORK_TYPE_CDMA:
			        case 7: // ONEXRTT
			        case 11: // IDEN
			            return NETWORN_2G;  
			        //如果是3G类型
			        case TelephonyManager.NETWORK_TYPE_EVDO_0:
			        case TelephonyManager.NETWORK_TYPE_EVDO_A:
			        case TelephonyManager.NETWORK_TYPE_HSDPA:
			        case TelephonyManager.NETWORK_TYPE_HSPA:
			        case TelephonyManager.NETWORK_TYPE_HSUPA:
			        case TelephonyManager.NETWORK_TYPE_UMTS:
			        case 12: // EVDO_B
			        case TelephonyManager.NETWORK_TYPE_EHRPD:
			        case 15: // HSPAP
			            return NETWORN_3G;  
			        //如果是4G类型
			        case TelephonyManager.NETWORK_TYPE_LTE:
			            return NETWORN_4G;  
			        }  
					// Reached only for subtypes not listed in the switch above.
					if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
							|| _strSubTypeName.equalsIgnoreCase("WCDMA")
							|| _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
						return NETWORN_3G;
					}
					return NETWORN_MOBILE;
				}
			}
        }
		return 0;
	}
			
	/**
	 * Requests one page of the album detail; the response carries guide, album and that page's
	 * tracks. Example: albumId 42, memberId 7 and pageNumber 2 give a path ending in detail/42/7/2
	 * before the app parameters are appended. Paging state lives in pageNumber, isLoading and
	 * isNoMoreData, which the scroll listener and both callbacks share.
	 */
	public void ajaxLoadList(int albumId){
		String url ="https://api.fmservice.example/apiv3/app/cm/fm/v11/album/detail/"+ albumId + "/" + memberId + "/" + pageNumber;
		url = UrlBuilder.appendAppParams(url);
		Log.i("url=",url);

		// No reference to the request is kept; constructing the AuthRequest is the only call made
		// here, and the two overrides handle the answer.
		new AuthRequest(context, Method.GET, url, "fm_album_Detail", false) {
			@Override
			public void onError(VolleyError error) {
				// A first-page failure hides the whole content and shows the error text in place;
				// later pages keep what is shown and raise a centred toast.
				if(pageNumber == 1) {
					contentLayout.setVisibility(View.GONE);
					couponText.setText(getString(R.string.error_warning));
				} else {
					couponText.setVisibility(View.GONE);
					ToastUtil.showCenterToast(context, getString(R.string.error_warning));
				}
				buyLayout.setVisibility(View.GONE);
				error.printStackTrace();
				hideFooterViews();
				isLoading = false;
				// Rolls back the page advanced by the scroll listener, so the same page is
				// requested on the next bottom scroll.
				if (pageNumber > 1) {
					pageNumber--;
				}
				error.printStackTrace();
			}
			@Override
			public void onSuccess(String response) {
				Log.i("response=", response);
				couponProgress.setVisibility(View.GONE); //数据加载完毕后隐藏进度条
				detailProgressBar.setVisibility(View.GONE); //隐藏加载框
				// Page 1 replaces the list, which a refresh or the trial reload needs; later pages
				// append.
				if(pageNumber == 1) {
					trackList.clear();		
				}
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					// Unknown server fields are ignored by Jackson, while a missing guide, album
					// or tracks key makes getJSONObject or getJSONArray throw, which lands in the
					// catch below.
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					JSONObject json = new JSONObject(response);
					
					JSONObject data = json.getJSONObject("data");
					JSONObject guideJson = data.getJSONObject("guide");
					guide = objectMapper.readValue(guideJson.toString(), Guide.class);

					JSONObject album2 = data.getJSONObject("album");
					album = objectMapper.readValue(album2.toString(), FmAlbum.class);
					
					JSONArray jsonarray = data.getJSONArray("tracks");

					if(jsonarray.length()>0){
						for(int i = 0;i < jsonarray.length(); i++){
							JSONObject object = jsonarray.getJSONObject(i);
							FmTrack track = objectMapper.readValue(object.toString(), FmTrack.class);
							// Each track gets a reference to the album parsed from this same
							// response.
							track.setAlbumInfo(album);
							trackList.add(track);

						}
						couponText.setVisibility(View.GONE);

					}else{
						// An empty first page means the album has no tracks; an empty later page
						// sets isNoMoreData, so the scroll listener stops asking for more.
						if(pageNumber == 1 && jsonarray.length() == 0){
							couponText.setVisibility(View.VISIBLE);
							couponText.setText(getString(R.string.no_data));
							hideFooterViews(); //隐藏
						}else{
							isNoMoreData = true;
							footerMoreText.setVisibility(View.VISIBLE);
							footerProgress.setVisibility(View.GONE);
							footerMoreText.setText(getString(R.string.message_board_no_more_data));
						}
					}

					isLoading = false;
					// initData runs on every page, so the header, author card and intro web view
					// are redrawn from the newest album each time.
					initData();
					trackAdapter.notifyDataSetChanged();
					shareButton.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.VISIBLE);

					// Decides the buy bar for paid albums: hidden for paid members when the album
					// is free to them and for albums already bought; otherwise the price block and
					// buy bar show, with the VIP parts only when the two prices compare unequal.
					// Free albums hide the buy bar but leave priceLayout as initData set it.
					if(null != album.getIsPaid() && album.getIsPaid()) {
						if(CrashApplication.isPaidMember() && album.getIsFree()){
							dividerView.setVisibility(View.GONE);
							buyLayout.setVisibility(View.GONE);
							priceLayout.setVisibility(View.GONE);
						}else{
							if (null != album.getIsBuy() && album.getIsBuy()){
								dividerView.setVisibility(View.GONE);
								buyLayout.setVisibility(View.GONE);
								priceLayout.setVisibility(View.GONE);
							}else{
								priceLayout.setVisibility(View.VISIBLE);
								if (album.getPrice().compareTo(album.getVipPrice()) != 0){
									vipImage.setVisibility(View.VISIBLE);
									oldLabelText.setVisibility(View.VISIBLE);
									vipLabelText.setVisibility(View.VISIBLE);
								}else {
									vipImage.setVisibility(View.GONE);
									vipLabelText.setVisibility(View.GONE);
									vipPriceText.setVisibility(View.GONE);

								}
								// Both prices are prefixed with the symbol CurrencyUtil2 returns
								// for the album's currency.
								oldPriceText.setText(CurrencyUtil2.getCurrencySymbolFor(context, album.getCurrency()) + album.getPrice());
								vipPriceText.setText(CurrencyUtil2.getCurrencySymbolFor(context, album.getCurrency()) + album.getVipPrice());
								dividerView.setVisibility(View.GONE);
								buyLayout.setVisibility(View.VISIBLE);
							}
						}
					}
					//不收费的专辑
					else{
						dividerView.setVisibility(View.GONE);
						buyLayout.setVisibility(View.GONE);
					}
					shareButton.setVisibility(View.VISIBLE);

				} catch (Exception e) {
					e.printStackTrace();
					// Parse errors take the same path as a network error, including the page
					// rollback.
					if(pageNumber == 1) {
						contentLayout.setVisibility(View.GONE);
						couponText.setText(getString(R.string.error_warning));
					} else {
						couponText.setVisibility(View.GONE);
						ToastUtil.showCenterToast(context, getString(R.string.error_warning));
					}
					buyLayout.setVisibility(View.GONE);
					hideFooterViews();
					isLoading = false;
					if (pageNumber > 1) {
						pageNumber--;
					}
				}
			}     
		};
	}

	/**
	 * Loads recommended albums for the given album id. recommendAlbums is cleared as soon as any
	 * response arrives, but initData2 only runs when code is 0; on another code the server message
	 * is toasted and the views already shown stay. Network errors are only printed.
	 */
	public void ajaxLoadList2(int id){
		String url = "https://api.fmservice.example/apiv3/app/cm/fm/v11/album/rand/"+ id + "/" + memberId;
		url = UrlBuilder.appendAppParams(url);
		new AuthRequest(context, Method.GET, url, "fm_rand", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String response) {
				recommendAlbums.clear();
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					JSONObject json = new JSONObject(response);
					// 接口是否返回正确数据
					int code = json.getInt("code");
					if (0 == code) {
						JSONObject data = json.getJSONObject("data");
						JSONArray recommendList = data.getJSONArray("list");

					if(recommendList.length() > 0) {
                                for (int i=0; i< recommendList.length(); i++ ) {
                                    JSONObject object = recommendList.getJSONObject(i);
                                    FmAlbum album = objectMapper.readValue(object.toString(), FmAlbum.class);
                                    recommendAlbums.add(album);
								}
							}
							initData2();
						} else {
							// 接口提示信息
							String message = json.getString("message");
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}

					}catch (Exception e) {
					    e.printStackTrace(); }
			}
		};
	}		

	/**
	 * Copies album and guide into the header, tags, author card and intro web view. Any exception
	 * ends the method at that step, leaving the later views unchanged.
	 */
	public void initData(){
		try {
			Glide.with(context).load(album.getImage()).into(photoImage);
			titleText.setText(album.getTitle());
			categoryText.setText(album.getCategoryName());
			if(album.getVip()) { //是否是vip专属
				vipTagText.setVisibility(View.VISIBLE);
			} else {
				vipTagText.setVisibility(View.GONE);
			}

			if(album.getIsPaid()) { //是否收费
				payTagText.setVisibility(View.VISIBLE);
			} else {
				payTagText.setVisibility(View.GONE);
			}

			// Subscribe count followed by a localized suffix string.
			subscribeText.setText(album.getSubscribeCount() + getString(R.string.xx_playtimes));
			imageLoader.displayImage(guide.getPhoto(), teacherImage, imageOptions,imageLoadListener);
			teacherNameText.setText(guide.getName());
			// A blank brief keeps whatever intro text is already shown.
			if(StringUtils.isNotBlank(guide.getBrief())) {
				teacherIntroText.setText(guide.getBrief());
			}
			//webview
			String html = "<html>\n<head>\n\t<style>\n\timg{width:100%}\t</style>\n\t</head><body>"+
			album.getIntro()+"  </body>\n</html>";
			// The intro HTML is wrapped with a style that scales images to full width; a plain
			// WebViewClient keeps link navigation inside this WebView, and with a null base URL
			// relative references resolve against about:blank.
			introWebView.setWebViewClient(new WebViewClient());
			introWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			introWebView.loadDataWithBaseURL(null,
					html, "text/html", "utf-8", null);

			//判断课程是否购买过
			if (album.getIsBuy()){
				if (album.getIsPaid()){
					priceLayout.setVisibility(View.GONE);
				}else {
					priceLayout.setVisibility(View.VISIBLE);
				}
			}else {
			    priceLayout.setVisibility(View.GONE);
			}




		} catch (Exception e) {
			e.printStackTrace();
		}	
	}


	/**
	 * Calls StatusBarHelper, then pushes the rl_recommend view down by the status bar inset.
	 */
	public void initStatusBar() {
		StatusBarHelper.setStatusBar(this,false);

		View topView = findViewById(R.id.rl_recommend);
		if (topView != null) {
			// Runs on every inset dispatch, so the margin follows changes in status bar height;
			// the insets are returned unconsumed so children still receive them.
			ViewCompat.setOnApplyWindowInsetsListener(topView, (view, insets) -> {
				ViewGroup.MarginLayoutParams params = null;
				params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
				// 设置顶部 Margin（状态栏高度）
				params.topMargin = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;

				view.setLayoutParams(params);
				return insets;
			});
		}
	}

	/**
	 * Rebuilds the recommendation row from scratch each time. Every item gets equal width from a
	 * zero width with weight 1 and 10 px side margins; with two albums there are two half-width
	 * items.
	 */
	public void initData2(){
		if(null != recommendAlbums) {
			recommendLayout.removeAllViews();
			ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

			layoutParams.setMargins(10,0,10,0);
			// Reads at most indices 0 to 2, fewer when the list is shorter.
			for (int i = 0;i<3 && i<recommendAlbums.size();i++) {
				FmAlbum album = recommendAlbums.get(i);
				LayoutInflater inflater = LayoutInflater.from(this);
				View view = inflater.inflate(R.layout.v9_fm_album_item_recommend, recommendLayout, false);
				RecommendViewHolder holder = new RecommendViewHolder();

				//取出推荐专辑布局中的组件
				holder.titleText = view.findViewById(R.id.title_tv);
				holder.photoView = view.findViewById(R.id.photo_iv);
				holder.detailLayout = view.findViewById(R.id.toDetail);

				//存进viewholder对象，使用setTag（）方法绑定在view上；
				view.setTag(holder);

				TextView title;
				title = holder.titleText;
				title.setText(album.getTitle());

				// The cover path, not the image field used for the header, is loaded for each
				// recommendation.
				imageLoader.displayImage(album.getCoverpath(), holder.photoView, imageOptions, imageLoadListener);

				//点击进入专辑详情
				holder.detailLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens another instance of this same activity for the chosen album, which
						// reads the "albumid" extra in its own onCreate; without network only a
						// toast is shown.
						if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					    	Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
							intent.putExtra("albumid", album.getId());
							startActivity(intent);
						} else {
							Toast.makeText(getApplicationContext(), R.string.unsupport_network, Toast.LENGTH_SHORT).show();
						}
					}
				});
				recommendLayout.addView(view, layoutParams);
			}
		}
	}

	/** holder对象*/
	public static class RecommendViewHolder{
		/**
		 * Filled for each recommendation item in initData2 and set as that item's tag.
		 */
		public TextView titleText;
		public RoundHomeImgView photoView;
		public LinearLayout detailLayout;
		public ImageView imageView;
	}

	/**
	 * Looks up every view and sets initial states: share hidden until data arrives, the detail
	 * spinner shown and a loading message in couponText. The adapter is created here around the
	 * same trackList object that ajaxLoadList fills.
	 */
	public void initView() {
		contentLayout = findViewById(R.id.linearLayout);
		backButton = findViewById(R.id.back_btn);
		shareButton = findViewById(R.id.share_infor);
		shareButton.setVisibility(View.GONE);

		detailProgressBar = findViewById(R.id.fm_album_detail_progressBar);
		detailProgressBar.setVisibility(View.VISIBLE);
		detailProgressBar.setEnabled(true);

		resultCountText = findViewById(R.id.txtCountResultTitle); // 节标题

		photoImage = findViewById(R.id.fm_photo_iv);
		titleText = findViewById(R.id.fm_album_title_tv);
		subscribeText = findViewById(R.id.subscribe_tv);
		vipTagText = findViewById(R.id.hy_tv);
		categoryText = findViewById(R.id.fm_category_tv);
		payTagText = findViewById(R.id.pay_tv);

		albumCountText = findViewById(R.id.fm_album_number_tv);
  		priceLayout = findViewById(R.id.relativeLayout_price);

		albumRecyclerView = findViewById(R.id.fm_recycler_view);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
		albumRecyclerView.setLayoutManager(linearLayoutManager);
		// Nested scrolling is turned off so the parent handles the scroll; paging still relies on
		// onScrolled seeing canScrollVertically(1) false.
		albumRecyclerView.setNestedScrollingEnabled(false);

		// 音频列表Adapter
		trackAdapter = new FmTrackAdapter(context, trackList);

		albumRecyclerView.setAdapter(trackAdapter);
		// With a null parent, the footer layout root's own layout_ attributes are not applied.
		footerLayout = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
		footerMoreText = footerLayout.findViewById(R.id.tvFooterMore);
		footerProgress = footerLayout.findViewById(R.id.list_footer_progress);

		teacherImage = findViewById(R.id.fm_album_teacher_img);
		teacherNameText = findViewById(R.id.fm_album_teacher_name);
		teacherIntroText = findViewById(R.id.fm_album_teacher_intro);
		introWebView = findViewById(R.id.fm_album_intro_tv);

		buyLayout = findViewById(R.id.gopay_ll);
		vipPriceText = findViewById(R.id.hy_price);
		vipImage = findViewById(R.id.vip);
		vipLabelText = findViewById(R.id.hy);
		oldLabelText = findViewById(R.id.old);
		oldPriceText = findViewById(R.id.old_price);
		changeText = findViewById(R.id.fm_album_change);
		dividerView = findViewById(R.id.viewLine);

		buyLayout = findViewById(R.id.gopay_ll);
		leftTabLine = findViewById(R.id.line);
		rightTabLine = findViewById(R.id.line2);

		detailText = findViewById(R.id.fm_album_detail_tv);

		introTab = findViewById(R.id.linearLayout_jm);
		albumTab = findViewById(R.id.linearLayout_detail);
		recommendLayout = findViewById(R.id.linearLayout_album);
		teacherLayout = findViewById(R.id.relativeLayout_teacher);
		detailScrollView = findViewById(R.id.scrollView);

		couponProgress = findViewById(R.id.coupon_progressBar);
		couponText = findViewById(R.id.coupon_tv);
		couponText.setVisibility(View.VISIBLE);
		couponText.setText(getString(R.string.address_book_loading_pleas_wait));


		//底部播放器
		playerLayout = findViewById(R.id.relativeLayout);
		deleteButton = findViewById(R.id.delete);
		albumImage = findViewById(R.id.album_img);
		albumTitleText = findViewById(R.id.album_title);
		albumTimeText = findViewById(R.id.album_time);
		playButton = findViewById(R.id.album_start);
		// The initial play button drawable follows isPlaying as read in onCreate; ISPLAYING
		// broadcasts keep it current later.
		if(isPlaying) {
			playButton.setBackgroundResource(R.drawable.album_stop);
		} else {
			playButton.setBackgroundResource(R.drawable.album_start);
		}

		trialButton = findViewById(R.id.trial_btn);
	}

	/**
	 * Needs initView to have created the footer views.
	 */
	private final void hideFooterViews() {
		footerProgress.setVisibility(View.GONE);
		footerMoreText.setVisibility(View.GONE);
	}

	/**
	 * For permissionRequestCode, a first result of 0, which is PackageManager.PERMISSION_GRANTED,
	 * reopens the share panel; an empty or other result shows a denial toast. Other request codes
	 * go to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(permissionRequestCode == requestCode) {
			if(grantResults.length > 0 && 0 == grantResults[0]) {
			   shareAlbum();
			} else {
				Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Runs on every return to the screen: clears isNoMoreData so paging may continue, registers
	 * the playback receiver once, and rebuilds the mini player from musicInfo. Example: a stored
	 * track with an id but duration 0 fills playList yet keeps the player hidden; any positive
	 * duration shows it.
	 */
	@Override
	public void onResume() {
		super.onResume();
        try {
			isResumed = false;
			isNoMoreData = false;
			if (null == playbackReceiver) {
				registerPlaybackReceiver();
			}

            SharedPreferences sharedPreferences = getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
            if (null != sharedPreferences) {
                sharedPreferences.getString("musicPath", "");
                String musicTitle = sharedPreferences.getString("musicTitle", "");
                String sharedTrack = sharedPreferences.getString("track", "");
                String musicPhoto = sharedPreferences.getString("musicPhoto", "");
                imageLoader.displayImage(musicPhoto, albumImage, imageOptions, imageLoadListener);
                duration = sharedPreferences.getInt("duration", 0);
                currentProgress = sharedPreferences.getInt("progress", 0);
                // The label reads as formatted progress, a slash, then formatted duration.
                albumTimeText.setText(TextFormat.formatTime(currentProgress) + "/" + TextFormat.formatTime(duration));
                albumTitleText.setText(musicTitle);

                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                try {
                    playList.clear();
                    // Only strings containing "id" are parsed, so an empty stored value leaves
                    // playList empty.
                    if (StringUtils.isNotBlank(sharedTrack) && sharedTrack.contains("id")) {
                        FmTrack fmTrack = objectMapper.readValue(sharedTrack, FmTrack.class);
                        if (!playList.contains(fmTrack)) {
                            playList.add(fmTrack);
                        }
                    }
                    Log.i("size=", "" + playList.size());
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (playList.size() > 0) {
                    if (duration > 0) {
                        hasPlayingTrack = true;
                    } else {
                        hasPlayingTrack = false;
                    }
                } else {
                    hasPlayingTrack = false;
                }
            } else {
                hasPlayingTrack = false;
            }

            if (hasPlayingTrack) {
                playerLayout.setVisibility(View.VISIBLE);
            } else {
                playerLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){
		    e.printStackTrace();
        }
	}

	/**
	 * Countly session start and stop are paired with this activity becoming visible and hidden.
	 */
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

	/**
	 * 分享专辑
	 */
					
	private void shareAlbum() {
		// Builds the share panel with five platforms hidden and the album's title, intro, photo
		// path and a fixed site URL; album must be loaded first.
		OnekeyShare oks = new OnekeyShare();
		oks.addHiddenPlatform(SinaWeibo.NAME);
		oks.addHiddenPlatform(QQ.NAME);
		oks.addHiddenPlatform(Facebook.NAME);
		oks.addHiddenPlatform(Line.NAME);
		oks.addHiddenPlatform(WechatMoments .NAME);
		oks.setTitle(album.getTitle());
		oks.setText(album.getIntro());
		oks.setImageUrl(album.getPhotoPath());
		oks.setUrl("http://www.fmservice.example");
		// shareContentCustomizeCallback是对社交平台分享的一个回调，我们的应用可以在回调方法(如下面代码)中，
		// 根据不同的平台定制不同的分享内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// For the first platform checked here the share becomes type 11, with a path
				// carrying albumId and memberId as refid.
				if(platform.getName().equals("Wechat")){
					// 分享小程序
					paramsToShare.setShareType(11);
					paramsToShare.setWxUserName("YOUR_MINI_PROGRAM_ID");    // 若分享小程序，这里填写小程序原始id
					paramsToShare.setWxPath("pages/fm/fmDetail?id="+ albumId +"&refid="+memberId);
				}
				// For the second platform the text is replaced by an invitation built from the
				// current user's name and a URL carrying the user's uid as refid, with share type
				// 1.
				if(platform.getName().equals("Line")) {
					String shareGuyName = CrashApplication.getInstance().getCurrentUser().getName();
					String nickName = shareGuyName+"邀请你加入悦听VIP，知己知彼享幸福人生";
					String shareUrl = "https://h5.partner.example/line/vip/?refid="+CrashApplication.getInstance().getUid();
					paramsToShare.setShareType(1);
					paramsToShare.setText(nickName +"\n" +shareUrl);

				}
			}
		});
		// The result callbacks only log; success, failure and cancel have no visible effect.
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onComplete(Platform plat, int action,HashMap<String, Object> hashMap) {
				Log.d("ShareSDK", "onComplete ---->  "+"分享成功");
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				Log.d("", "onError ---->  " + "失败"+throwable.getStackTrace());


			}

			@Override
			public void onCancel(Platform plat, int action) {
				Log.d("ShareSDK", "onCancel ---->  "+"分享取消");
			}

		});
		// 启动分享GUI
		oks.show(MobSDK.getContext());
	}

	/**
	 * Cellular warning shown from the play button while AppConfig.flagS is not set. Confirm sets
	 * flagS after sending control 8 while playing, or after starting playback through playTrack;
	 * with an empty playList it returns before setting the flag, so the warning appears again next
	 * time. Cancel sends control 6 only while something is playing.
	 */
	public void dialogs(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.fm_network);
		builder.setTitle(R.string.fm_dialog_title);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(context, R.string.fm_startplay, Toast.LENGTH_SHORT).show();
						if(isPlaying) {
							if(playList.size() == 0) {
								Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intent = new Intent(context, MusicService.class);
							intent.putExtra("control", 8);
							intent.putExtra("fmAlbum", (Serializable)playList);
							intent.putExtra("album", album);
							intent.putExtra("currentMusic", 0);
							intent.putExtra("currentProgress", currentProgress);
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								startForegroundService(intent);
							} else {
								startService(intent);
							}
							playButton.setBackgroundResource(R.drawable.play_stop);
							AppConfig.flagS = true;
						} else {
							if(playList.size() == 0) {
								Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
								return;
							}
							playTrack(playIndex, R.id.album_start);
							AppConfig.flagS = true;
						}
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(isPlaying) {
							if(playList.size() == 0) {
								Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
								return;
							}

							
							Intent intent = new Intent(context, MusicService.class);
							intent.putExtra("control", 6);
							intent.putExtra("currentMusic", 0);
							intent.putExtra("fmAlbum", (Serializable)playList);
							intent.putExtra("album", album);
							intent.putExtra("currentProgress", currentProgress);
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								startForegroundService(intent);
							} else {
								startService(intent);
							}
							playButton.setBackgroundResource(R.drawable.play_start);
						}
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	/** 播放/暂停   意图服务请求方式*/
	private void playTrack(int currentMusic, int viewId) {
        // Toggles by the current isPlaying: control 12 and the album_start drawable while playing,
        // control 9 and album_stop otherwise. Every intent carries currentMusic, currentProgress,
        // playList and album, so MusicService receives the full state each time.
        try {
            Log.i(className, "play ==================");
            Intent intent = new Intent(context, MusicService.class);
            intent.putExtra("currentMusic", currentMusic);
            intent.putExtra("currentProgress", currentProgress);
            intent.putExtra("fmAlbum", (Serializable)playList);
            intent.putExtra("album", album);

            if (isPlaying) { //暂停
                intent.putExtra("control", 12);
                playButton.setBackgroundResource(R.drawable.album_start);
            } else { //播放
                intent.putExtra("control", 9);
                playButton.setBackgroundResource(R.drawable.album_stop);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
		}
	}

	/**
	 * Creates the progress dialog on first use and reuses it; the two trial requests call this
	 * first, so their callbacks always find progressDialog set when they dismiss it.
	 */
	public void showDialg(){
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage("跳转中...");
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
	}

	// 播放/暂停  接收广播
    public class PlaybackReceiver extends BroadcastReceiver {

        public PlaybackReceiver() {
            super();
        }

        /**
         * Mirrors MusicService state into the mini player; each extra is read with its own action
         * string as the key.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("net.syrivik.mima96.common.UPDATE_PROGRESS".equals(action)) {
                // 更新进度条状态
                int progress = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_PROGRESS", currentProgress);
                // Only positive values are applied; a missing extra defaults to the current value,
                // so nothing changes.
                if (progress > 0) {
                    currentProgress = progress;
                    albumTimeText.setText(TextFormat.formatTime(progress) + "/" + TextFormat.formatTime(duration));
                }
            } else if ("net.syrivik.mima96.common.UPDATE_CURRENT_MUSIC".equals(action)) {
                // 更新当前播放音乐
                String title = intent.getStringExtra("title");
                albumTitleText.setText(title);
            } else if ("net.syrivik.mima96.common.UPDATE_DURATION".equals(action)) {
                // 更新当前播放总时长
                int maxDuration = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_DURATION", 0);
                // Only stored; the label picks it up at the next progress update.
                duration = maxDuration;
            } else if ("net.syrivik.mima96.common.UPDATE_PLAYSTATUS".equals(action)) {
                // 更新播放/停止状态
                int status = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_PLAYSTATUS", 0);
                // Only status 0 changes the button; other values leave it as is.
                if (status == 0) {
                    playButton.setBackgroundResource(R.drawable.album_stop);
                }
            } else if ("net.syrivik.mima96.common.CONTINUE".equals(action)) {
                int play = intent.getIntExtra("net.syrivik.mima96.common.CONTINUE", 0);
                // On a value of 0, playTrack toggles by the current isPlaying, then the drawable
                // is set to album_stop whatever playTrack chose; the pause branch below sets
                // album_start the same way.
                if (play == 0) {
                    if (playList.size() == 0) {
                        Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    playTrack(playIndex, currentProgress);
                    playButton.setBackgroundResource(R.drawable.album_stop);
                }
            } else if ("net.syrivik.mima96.common.PAUSE".equals(action)) {
                int pause = intent.getIntExtra("net.syrivik.mima96.common.PAUSE", 0);
                if (pause == 0) {
                    if (playList.size() == 0) {
                        Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    playTrack(playIndex, currentProgress);
                    playButton.setBackgroundResource(R.drawable.album_start);
                }
            } else if ("net.syrivik.mima96.common.ISPLAYING".equals(action)) { //是否正在播放
                // Besides onCreate, this is the only place isPlaying changes, and playTrack, the
                // play button branches and the dialog all read it.
                isPlaying = intent.getBooleanExtra("net.syrivik.mima96.common.ISPLAYING", false);
                if (isPlaying) {
                    playButton.setBackgroundResource(R.drawable.album_stop);
                } else {
                    playButton.setBackgroundResource(R.drawable.album_start);
                }
                Log.i(className, "MusicService.ACTION_ISPLAYING:" + String.valueOf(isPlaying));
            } else if ("net.syrivik.mima96.common.XUNHUAN".equals(action)) {
                int xunhuan = intent.getIntExtra("net.syrivik.mima96.common.CONTINUE", 0);

            }

        }
    }

    /**
     * Listens for the eight playback actions as a non-exported receiver; onResume calls this only
     * while playbackReceiver is null.
     */
    public final void registerPlaybackReceiver() {
	    playbackReceiver = new PlaybackReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.syrivik.mima96.common.UPDATE_PROGRESS");
        filter.addAction("net.syrivik.mima96.common.UPDATE_DURATION");
        filter.addAction("net.syrivik.mima96.common.UPDATE_CURRENT_MUSIC");
        filter.addAction("net.syrivik.mima96.common.UPDATE_PLAYSTATUS");

        filter.addAction("net.syrivik.mima96.common.ISPLAYING");
        filter.addAction("net.syrivik.mima96.common.PAUSE");
        filter.addAction("net.syrivik.mima96.common.CONTINUE");
        filter.addAction("net.syrivik.mima96.common.XUNHUAN");

        registerReceiver(playbackReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

	public void toCpReport() {
		"6".equals(reportType);
	}

	/**
	 * Second step of the trial chain, called after isTrialPeriod answers code 0. Code 0 shows the
	 * trial button and hides the buy bar; any other code hides the trial button. The progress
	 * dialog is dismissed on every outcome, including errors and parse failures.
	 */
	public void getTrialReportRight() {
		showDialg();
		String url = "https://api.fmservice.example/apiv3/app/em/newUser/trial/v9/getTrialVipFeeFmRight?userId=" + CrashApplication.getInstance().getUid()+"&albumId="+albumId;
		url = UrlBuilder.appendAppParams(url);
		Log.i("url=", url);

		new AuthRequest(context, Method.GET, url, "getTrailReportRight", false) {

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				try {
					JSONObject object = new JSONObject(response);
					int code = object.getInt("code");
					if(code == 0) { // 返回结果没错
						trialButton.setVisibility(View.VISIBLE);
						buyLayout.setVisibility(View.GONE);
					} else {
						trialButton.setVisibility(View.GONE);
					}
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
			}
		};
	}



	/**
	 * Posts the trial order with userId, albumId and source. On code 0 both the trial button and
	 * the buy bar are hidden and, 500 ms later, page 1 is reloaded so the album's bought state is
	 * fetched again; other codes toast the server message. Network and JSON failures toast a
	 * generic submit-failed message.
	 */
	public void createTrialVipFeeFmOrder(){
		showDialg();
		String url = "https://api.fmservice.example/apiv3/app/em/newUser/trial/v9/createTrialVipFeeFmOrder?userId=" + CrashApplication.getInstance().getUid();
		url = UrlBuilder.appendAppParams(url);
		Log.i("url=", url);
		Map<String, String> params = new HashMap<>();
		params.put("userId",String.valueOf(CrashApplication.getInstance().getUid()));
		params.put("albumId",String.valueOf(albumId));
		params.put("source","Android");

		new AuthRequest(context, Method.POST, url, "createTrialVipFeeFmOrder", params, "", false) {


			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();

				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				//错误提示
				ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
			}

			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				try {
					JSONObject json = new JSONObject(response);
					int code = json.getInt("code");
					if (0 == code) {
						// 重新刷新数据
						trialButton.setVisibility(View.GONE);
						buyLayout.setVisibility(View.GONE);
	
						// The list is cleared and the adapter notified before the request, so
						// stale tracks are not shown while page 1 loads.
						new Handler().postDelayed(new Runnable(){
								@Override
								public void run() {
									pageNumber = 1;
									trackList.clear();
									trackAdapter.notifyDataSetChanged();
									ajaxLoadList(albumId);
								}
							}, 500);
					} else {
						String message = json.getString("message");
						ToastUtil.showCenterToast(context, message);

					}

					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					//错误提示
					ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
				}
			}


		};
	}

	/**
	 * First step of the trial chain: only a code 0 response moves on to getTrialReportRight;
	 * errors and unparsable bodies end the chain with no visible change.
	 */
	public void checkIsTrialPeriod() {
		String url = "https://api.fmservice.example/apiv3/app/em/newUser/trial/v9/isTrialPeriod?userId=" + CrashApplication.getInstance().getUid();
		url = UrlBuilder.appendAppParams(url);
		Log.i("url=", url);


		new AuthRequest(context, Method.GET, url, "checkIsTrialPeriod", false) {


			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				try {
					JSONObject object = new JSONObject(response);
					int code = object.getInt("code");
					if(code == 0) { // 返回结果没错
						getTrialReportRight();
					}
				} catch (Exception e) {
				}
			}
		};
	}
}
