/*
 * Shows a member's coupons and red packets in one ListView that swaps adapters by tab, with a
 * two-level phase filter and a used/unused status filter above the coupon tab. getQList loads
 * coupons and handleCouponResponse turns the response into couponList and the status entries in
 * courseBeans; loadRedPackets and parseRedPackets do the same for redPacketList. The filter
 * adapters post messages to WeakActivityHandler, and handleMsg resets paging and reloads with the
 * new statusFilter or phaseId. Using a coupon first passes checkCertification and fetchMyContact
 * before productDeliveryQueryStatus opens the exchange dialog. Transfers go through a share screen
 * and are confirmed by startCouponTransfer when the activity restarts or resumes.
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
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.line.Line;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.enums.LoginType;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ly.count.android.sdk.Countly;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.teacher.TeacherTeamActivity;
import net.syrivik.mima96.domain.CouponCollege;
import net.syrivik.mima96.domain.CouponRecord;
import net.syrivik.mima96.domain.CourseBean;
import net.syrivik.mima96.domain.HongbaoRecord;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.ui.RefreshLayout;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppConfig;
import app.common.JsonRequest;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import enums.OrderType;

import com.android.volley.toolbox.StringRequest;
import net.syrivik.mima96.activity.cp.V9CountActivity;

/**
 * Implements OnClickListener for the two filter tab headers and the two dropdown backgrounds
 * registered in initView; every other view gets an anonymous listener in bindEvents or in the
 * adapters.
 */
public class CouponNewActivity extends Activity implements OnClickListener {
	private Context context;
	private int memberId;
	private ListView couponListView;
	private ProgressBar couponProgressBar;
	private TextView couponTipText;
	private TextView presentRecordText;
	/**
	 * Holds the two status filter entries, unused then used, which handleCouponResponse clears and
	 * refills on each coupon load; FilterAdapter is built over this same list object, so it must
	 * be refilled in place rather than replaced.
	 */
	private List<CourseBean> courseBeans = new ArrayList<CourseBean>();
	public ListView placeListView;
	public LinearLayout placeLayout;
	public TextView placeText;
	// 所属院校
	public int selectedCollegeIndex = 0;
	public LinearLayout footerLayout;
	public FilterAdapter filterAdapter;
	public CollegeAdapter collegeAdapter;
	public String monthString = null;
	// 所属学习阶段
	public int selectedPhaseIndex;
	public CollegeAdapter collegeSubAdapter;

	public int filterPhaseType = 1;

	/**
	 * These flags let a tab header click toggle its dropdown; resetFilterStyles clears the flag of
	 * every tab it closes, so at most one dropdown is open after a header click.
	 */
	public boolean isPlaceOpen = false;
	public boolean isCollegeOpen = false;
	private List<CouponCollege> collegeItems = new ArrayList<CouponCollege>();
	/**
	 * First-level menu: a placeholder row with xyId -1 at index 0, then one row per distinct xyId
	 * in the order first seen in the phase response; selectedCollegeIndex and savedCollegeIndex
	 * index into it.
	 */
	private List<CouponCollege> collegeList = new ArrayList<CouponCollege>();
	/**
	 * Second-level menu for the selected college: a placeholder with phase 0 at index 0, then
	 * matching entries from allColleges; selectedPhaseIndex and savedPhaseIndex index into it.
	 */
	private List<CouponCollege> phaseList = new ArrayList<CouponCollege>();
	private RedPacketAdapter redPacketAdapter;
	private CouponAdapter couponAdapter;
	/**
	 * Selects how FilterAdapter behaves: 0 after initView, 2 once the status tab opens; it picks
	 * which label the tick compares against and travels as the message type that handleMsg
	 * switches on.
	 */
	protected int filterMode;

	public TextView collegeText;
	public TextView timeText;

	public LinearLayout collegeLayout;
	public ListView collegeListView;
	public ListView college2ListView;
	public int savedCollegeIndex = 0; // 记录所属院校筛选值状态
	/**
	 * The phase row last confirmed by a click; CollegeAdapter copies it back into
	 * selectedPhaseIndex when the user returns to savedCollegeIndex, so the tick reappears where
	 * it was.
	 */
	public int savedPhaseIndex = 0;
	public boolean isSubFilterOpen = false;
	public TextView placeTabText;

	public RelativeLayout collegeTabLayout;
	public RelativeLayout placeTabLayout;
	public ImageView collegeArrowImage;
	public ImageView filterIconImage;
	public ImageView placeArrowImage;
	public ImageView tabArrowImage;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions displayOptions;
	public LayoutInflater inflater;
	/**
	 * Created at the end of onCreate; only the filter adapters post to it, and they exist only
	 * after a dropdown opens, so it is set by the time they need it.
	 */
	private WeakActivityHandler activityHandler;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Id of the coupon or red packet last picked for transfer; startCouponTransfer puts it into
	 * the request path and the share screens receive it as the 'sn' extra.
	 */
	private Integer selectedCouponId;
	/**
	 * Holds at most one record, the grouped coupon currently expanded, because the open click
	 * clears the list before adding; CouponAdapter compares each row with it to choose the
	 * expanded or collapsed look.
	 */
	private ArrayList<CouponRecord> selectedCoupons = new ArrayList<>();
	private ArrayList<CouponRecord> couponList = new ArrayList<CouponRecord>();
	private SwipeRefreshLayout swipeRefreshLayout;
	private Button couponTabButton;
	private Button redPacketTabButton;
	private ImageButton backButton;
	private ImageView headerImg;
	
	/**
	 * Becomes true only when fetchMyContact gets code 0; while true, the use button skips the
	 * certification round trips and goes straight to productDeliveryQueryStatus.
	 */
	private boolean isContactValid;
	private ProgressDialog progressDialog;
	private List<HongbaoRecord> redPacketList = new ArrayList<>();
	private JSONArray couponJsonList;// 券数据
	private CouponRecord selectedCoupon;
	private View couponTabLine;
	private View redPacketTabLine;
	private View dialogView;
	private View wxBindDialogView;
	private AlertDialog exchangeDialog;
	private AlertDialog wxBindDialog;
	private Button wxBindCommitButton;
	private Button wxBindCancelButton;

	private boolean isResumed;// 页面是否处于 onResume 与 onPause 之间
	/**
	 * Exchange terms from the last status query that returned status 0; dialogExchange shows them,
	 * so this is assigned just before that dialog is built.
	 */
	private String terms = "";
	// 底部数据加载中进度条
	private LinearLayout footerLayout2;
	private ProgressBar footerProgress2;
	private TextView footerMoreText2;
	private boolean isLoadingMore;
	private boolean hasNoMore;
	/**
	 * A value of 1 makes the next coupon response replace couponList instead of appending to it;
	 * handleMsg, pull-to-refresh and onActivityResult set it to 1 before reloading.
	 */
	private int pageIndex = 1;
	/**
	 * 0 shows coupons and any other value red packets; it starts from the 'index' extra and
	 * decides which list onCreate loads, which adapter initView attaches and whether onResume
	 * reloads red packets.
	 */
	private int tabIndex = 0;
	private boolean isBinding = false;
	private int currentPosition;
	private int lastPosition = -1;
	/**
	 * Receives the outcomes that shareListener posts, so the toasts and the binding upload run on
	 * the looper of the thread that created this handler; what 1 is success carrying the Platform,
	 * 2 failure, 3 cancel.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				// 成功
				Toast.makeText(context, getString(R.string.auth_success), Toast.LENGTH_SHORT).show();
				// obj carries the platform just authorized; its db supplies the user id, name,
				// icon and token that uploadPlatformBinding sends.
				Platform platform = (Platform) msg.obj;
				PlatformDb platDB = platform.getDb();// 获取数平台数据DB
				Log.i("platDB", platDB.toString());

				// 保存信息
				uploadPlatformBinding(platform);
			}
				break;
			case 2: {
				// 失败
				Toast.makeText(context, getString(R.string.auth_fail), Toast.LENGTH_SHORT).show();
			}
				break;
			case 3: {
				// 取消
				Toast.makeText(context, getString(R.string.auth_cancel), Toast.LENGTH_SHORT).show();
			}
				break;
			}
		}
	};
	private ImageLoadingListener imageCache = new FadeInDisplayListener();
	private ListView contentListView;
	private LinearLayout contentLayout;
	private View placeholderView;
	private ProgressBar topProgressBar;
	private String logTag = getClass().getSimpleName();
	private String statusFilter = "0";// 领取状态过滤条件
	private String transferSource = "1";// 转赠来源
	private RefreshLayout refreshLayout;
	private PopupWindow popupWindow = null;
	/**
	 * Every registered action reloads red packets; only 'coupon_refresh' also reloads coupons, and
	 * that reload keeps the current pageIndex, statusFilter and phaseId.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("report_list2_refresh")) {
				loadRedPackets();
			}
			if (action.equals("report_list1_refresh")) {
				loadRedPackets();
			}
			if (action.equals("refresh_enroll")) {
				loadRedPackets();
			}
			if (action.equals("fm_list_refresh")) {
				loadRedPackets();
			}
			if (action.equals("course_list_refresh")) {
				loadRedPackets();
			}
			if (action.equals("coupon_refresh")) {
				getQList();
				loadRedPackets();
			}
		}
	};

	/**
	 * Confirms unlocking a charged coupon, then opens PayActivity with a Product built from the
	 * record: the coupon id as both product id and order id, the title as subject and body, the
	 * charge amount as price and original price, and the COUPON_RECORD order type.
	 */
	public void dialogCharge(final CouponRecord record) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getString(R.string.coupon_charge_sure));
		dialog.setPositiveButton(getString(R.string.coupon_to_unlock), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Product product = new Product();
				product.setId(String.valueOf(record.getId()));
				product.setOrderId(String.valueOf(record.getId()));
				product.setSubject(record.getTitle());
				product.setBody(record.getTitle());
				product.setPrice(String.valueOf(record.getChargeAmount()));
				product.setOrginPrice(String.valueOf(record.getChargeAmount()));
				product.setOrderType(OrderType.COUPON_RECORD.getValue());

				Intent intent = new Intent(context, PayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("product", product);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// A neutral button with no listener just closes the dialog, which AlertDialog does for any
		// of its buttons.
		dialog.setNeutralButton(getString(R.string.think), null);
		dialog.create().show();

	}

	// 第三方平台授权回调
	PlatformActionListener shareListener = new PlatformActionListener() {

		// Logs each entry of the result map, then posts the platform with what 1 so messageHandler
		// can toast and start uploadPlatformBinding on its own thread.
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			Log.i("status:", "onComplete");
			Log.i("platform:", platform.getName());
			for (Map.Entry<String, Object> entry : res.entrySet()) {
				Object key = entry.getKey();
				Object value = entry.getValue();
				System.out.println(key + "： " + value);
			}
			if (action == Platform.ACTION_USER_INFOR) {
				PlatformDb db = platform.getDb();
				db.getToken();
				db.getUserGender();
				db.getUserIcon();
				db.getUserId();
				db.getUserName();
			}
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = platform;
			messageHandler.sendMessage(msg);
		}

		// Posts what 2 so the failure toast is shown by messageHandler; the platform goes along in
		// obj but case 2 does not read it.
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			Log.i("status:", "onError");
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = platform;
			messageHandler.sendMessage(msg);
			t.printStackTrace();
		}

		@Override
		public void onCancel(Platform platform, int action) {
			Log.i("status:", "onCancel");
			Message msg = Message.obtain();
			msg.what = 3;
			msg.obj = platform;
			messageHandler.sendMessage(msg);
		}
	};

	/**
	 * 调用第三方登录授权界面
	 * 
	 */
	public void bindPlatform(Platform platform) {
		Log.i("login_authorize", platform.getName());
		// Removes a still-valid stored authorization so showUser asks for a new one; its result
		// arrives through the listener that loginByWechat attached.
		if (platform.isAuthValid()) {
			platform.removeAccount(true);
		}
		platform.showUser(null);
		CouponNewActivity.this.isBinding = true;
		AppConfig.sessionValueB = "binding";
		CrashApplication.getInstance().isFinish("bind_weixin");
	}

	// 绑定
	public void uploadPlatformBinding(final Platform platform) {
		// Shows the progress dialog that both callbacks below dismiss, whatever the outcome.
		this.showDialg(getString(R.string.login_loading));
		String url = UrlBuilder.appendAppParams("https://api.coupon-app.example/apiv3/app/a2i/uc/member/bind/binding");
		Map<String, String> params = new HashMap<String, String>();
		// The platform user id is sent as 'identifier' for every platform and, for WeChat only,
		// also as 'openid'.
		String userId = platform.getDb().getUserId();
		params.put("user_id", "" + memberId);
		params.put("nickname", platform.getDb().getUserName());
		params.put("headimgurl", platform.getDb().getUserIcon());
		try {
			// Gender is read from the exported db JSON; a missing key leaves 'sex' out, and a
			// parse failure is only logged, also leaving it out.
			JSONObject jsonObject = new JSONObject(platform.getDb().exportData());
			if (!jsonObject.isNull("gender")) {
				params.put("sex", jsonObject.getString("gender"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// login_type is chosen by comparing the stored platform name; a platform matching none of
		// the three sends no login_type.
		if (Facebook.NAME.equals(platform.getDb().getPlatformNname())) {
			params.put("login_type", LoginType.FACEBOOK.getCode());

		} else if (Line.NAME.equals(platform.getDb().getPlatformNname())) {
			params.put("login_type", LoginType.LINE.getCode());

		} else if (Wechat.NAME.equals(platform.getDb().getPlatformNname())) {
			params.put("login_type", LoginType.WEIXIN.getCode());
			params.put("openid", userId);
		}
		params.put("identifier", userId);
		params.put("credential", platform.getDb().getToken());
		// 只记录参数名，不记录令牌
		Log.i("login_params", params.keySet().toString());
		new AuthRequest(context, 1, url, "login_facebook_line", params, "", false) {

			@Override
			public void onSuccess(String response) {
				Log.i("log_TAG", response);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					JSONObject obj = new JSONObject(response);
					int type = obj.getInt("code");
					// Both the success code and any other code only show the server message; the
					// screen state is not changed by the binding result.
					if (type == 0) {
						Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		};
	}

	// 检查实名认证状态
	private void checkCertification() {
		// Decides which step a coupon use needs next: certified and mobile-validated members go on
		// to fetchMyContact, certified but unvalidated members go to phone verification, and
		// uncertified members go to the apply dialog.
		showDialg("正在进行身份验证");
		String url = UrlBuilder.appendAppParams("https://api.coupon-app.example/apiv3/app/a2i/member/certification/status/" + memberId);
		Log.i("url=", url);
		new AuthRequest(context, 0, url, "certification_status", false) {
			@Override
			public void onError(VolleyError error) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getInt("code") == 0) {
						JSONObject dataObj = obj.getJSONObject("data");
						Log.i("showWxBindDialog", String.valueOf(dataObj.getBoolean("isWxbind")));
						// getBoolean throws on a missing key, so an incomplete data object lands
						// in the catch, which leaves isContactValid false.
						if (dataObj.getBoolean("isCertification")) {
							if (dataObj.getBoolean("isMobileValidate")) {
								fetchMyContact();
							} else {
								Member member = new Member();
								member.setId(memberId);
								member.setMobilephone("");
								Intent intent = new Intent(context, PhoneCheckActivity.class);
								intent.putExtra("member", member);
								intent.putExtra("from", 1);
								intent.putExtra("title", "手机验证");
								// onActivityResult switches on the result code this screen sets,
								// not on request code 1; result code 2 would rerun this check.
								startActivityForResult(intent, 1);
							}
						} else {
							Intent intent = new Intent(context, MemeberApplyDialogActivity.class);
							intent.putExtra("from", 2);
							startActivityForResult(intent, 2);
						}
					} else {
						Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					isContactValid = false;
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 1 reloads coupons from page 1 with the footer hidden; result code 2 reruns
		// checkCertification, so a member who finished one step moves on to the next. Request
		// codes are not consulted.
		if (resultCode == 1) {
			pageIndex = 1;
			CouponNewActivity.this.hasNoMore = false;
			getQList();
			hideFooter();
		} else if (resultCode == 2) {
			checkCertification();
		}
	}

	@Override
	public void onClick(View v) {
		// The two dropdown backgrounds close themselves when tapped; the two tab headers toggle
		// their dropdown and then call resetFilterStyles to close the other one.
		switch (v.getId()) {
		// Tapping the dimmed area closes the college dropdown, and getString recolours both labels
		// by whether they still show their default text.
		case R.id.ll_college: {
			collegeLayout.setVisibility(View.GONE);
			getString();
			collegeArrowImage.setBackgroundResource(R.drawable.intail_down);
		}
			break;
		case R.id.place_linearLayout: {
			placeLayout.setVisibility(View.GONE);
			getString();
			placeArrowImage.setBackgroundResource(R.drawable.intail_down);

		}
			break;
		case R.id.relativeLayout0: {
			if (isCollegeOpen) {
				collegeLayout.setVisibility(View.GONE);
				collegeTabLayout.setBackgroundResource(R.color.white);
				collegeArrowImage.setBackgroundResource(R.drawable.intail_down);
				isCollegeOpen = false;
				collegeText.setTextColor(getResources().getColor(R.color.darkgray));
				collegeText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
			} else {
				collegeText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
				collegeLayout.setVisibility(View.VISIBLE);
				collegeTabLayout.setBackgroundResource(R.color.audio_bg_color);
				collegeArrowImage.setBackgroundResource(R.drawable.intail_up);
				isCollegeOpen = true;

				// 返回之前的筛选状态
				selectedCollegeIndex = savedCollegeIndex;

				// If the phase data has already loaded, reuse it and rebuild the second level for
				// the restored college; otherwise fetch it, and fillCollegeList builds both levels
				// when the response arrives.
				if (collegeList.size() > 0) {
					collegeListView.setSelection(selectedCollegeIndex);
					if (collegeAdapter != null) {
						collegeAdapter.notifyDataSetChanged();
					}
					refreshPhaseList();
				} else {
					fetchPhaseList();
				}

			}

			// Index 0 marks the college tab as the active one, so the status dropdown is closed
			// and its label greyed.
			resetFilterStyles(0);

		}
			break;

		case R.id.relativeLayout2: {

			if (isPlaceOpen) {
				placeTabLayout.setBackgroundResource(R.color.white);
				placeLayout.setVisibility(View.GONE);
				placeArrowImage.setBackgroundResource(R.drawable.intail_down);
				placeText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
				isPlaceOpen = false;
			} else {
				placeTabLayout.setBackgroundResource(R.color.audio_bg_color);
				// filterMode 2 makes FilterAdapter compare rows against placeText and tells
				// handleMsg that a click came from the status filter.
				filterMode = 2;
				placeText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
				placeLayout.setVisibility(View.VISIBLE);

				placeArrowImage.setBackgroundResource(R.drawable.intail_up);
				// A new adapter over courseBeans on each opening shows the counts from the latest
				// coupon response.
				filterAdapter = new FilterAdapter(context, courseBeans);
				placeListView.setAdapter(filterAdapter);
				isPlaceOpen = true;
			}
			resetFilterStyles(2);

		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_activity);
		// Cover images show a loading picture while fetching and a placeholder for empty or failed
		// URLs, cached in memory and on disk; CouponAdapter passes these options to the image
		// loader.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisk(true).build();
		inflater = LayoutInflater.from(this);
		context = this;
		// memberId goes into every request URL, so it has to be read before initView and the first
		// load below.
		memberId = CrashApplication.getInstance().getMemberId();
		tabIndex = getIntent().getIntExtra("index", 0);

		IntentFilter filter = new IntentFilter();// 广播接收器使用动态注册
		filter.addAction("report_list2_refresh");
		filter.addAction("report_list1_refresh");
		filter.addAction("refresh_enroll");
		filter.addAction("course_list_refresh");
		filter.addAction("fm_list_refresh");
		filter.addAction("coupon_refresh");
		// onDestroy unregisters this receiver, so the register and unregister calls stay paired
		// over the activity's life.
		registerReceiver(refreshReceiver, filter, Context.RECEIVER_EXPORTED);

		// initView must run before bindEvents, which attaches listeners to the views it found, and
		// before the first load, whose callbacks write to those views.
		initView();
		bindEvents();

		if (tabIndex == 0) {
			getQList();
		} else {
			loadRedPackets();
		}
		Log.i("index", String.valueOf(tabIndex));
		hideFooter();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Only filter clicks post to this handler, and they need an open dropdown, so creating it
		// after the first requests are queued leaves nothing waiting on it.
		activityHandler = new WeakActivityHandler(this);

		// The window pans instead of resizing when the keyboard opens, for example for the remark
		// field in the exchange dialog.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void onDestroy() {
		// Cancels queued requests tagged with logTag, the tag that productDeliveryQueryStatus
		// sets, before the receiver is removed.
		CrashApplication.getHttpQueue().cancelAll(this.logTag);
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("TAG", "onPause");
		// onRestart reads this flag; after a stop it is already false because onPause always runs
		// first.
		isResumed = false;
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.i("TAG", "onRestart");
		Log.i("TAG=", AppConfig.transferOnRestart + "");
		// 分享成功,留在微信
		if (AppConfig.transferOnRestart) {
			// The flag is cleared before acting so one share return starts at most one transfer
			// call.
			AppConfig.transferOnRestart = false;
			Log.i("TAG=", isResumed + "");
			// After a normal stop onPause has set isResumed false, so this branch runs and
			// confirms the transfer with the server.
			if (!isResumed) {
				Log.i("TAG", "分享成功，留在微信");
				// 转赠券赠送接口
				startCouponTransfer();
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
		Log.i("onResume", "onResume");
		// The second way a share outcome is signalled; clearing the flag first keeps a later
		// resume from sending the same transfer again.
		if (AppConfig.transferOnResume) {
			AppConfig.transferOnResume = false;
			startCouponTransfer();
		}

		// Red packets reload on every resume while that tab is active, so changes made on screens
		// opened from it show on return.
		if (tabIndex != 0) {
			loadRedPackets();
		}

	}

	/**
	 * 转赠券赠送接口
	 */
	private void startCouponTransfer() {
		// selectedCouponId and transferSource come from the last present click and its dialog; a
		// null id is concatenated into the path as the text 'null'.
		String url = UrlBuilder.appendAppParams("https://api.coupon-app.example/apiv3/app/a2i/coupon/transfer/start/" + memberId + "/" + selectedCouponId + "?transferSource=" + transferSource);
		Log.e(logTag, "present: " + url);

		// This StringRequest constructor issues a GET; the response message is toasted and the
		// coupon list reloaded whatever code it carries.
		Request<String> request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					ToastUtil.showCenterToast(context, obj.getString("message"));
					getQList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		// A 60000 ms timeout, one retry and a backoff multiplier of 1.0; this request gets no tag,
		// so the logTag cancellation in onDestroy does not reach it.
		DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(1000 * 60, 1, 1.0f); // 设置超时等时间
		request.setRetryPolicy(mRetryPolicy);
		CrashApplication.getHttpQueue().add(request);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session is started and stopped with the activity's visible lifetime.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	public void showWxBindDialog() {
		// Builds a new WeChat binding dialog on each call; confirm starts loginByWechat and closes
		// the dialog only when the network is available, otherwise it toasts and stays open.
		this.wxBindDialogView = LayoutInflater.from(this.context).inflate(R.layout.activity_enroll_wx_dialog, null);
		this.wxBindCommitButton = (Button) this.wxBindDialogView.findViewById(R.id.btn_commit);
		this.wxBindCancelButton = (Button) this.wxBindDialogView.findViewById(R.id.btn_cancel);
		TextView privacyMessage = (TextView) this.wxBindDialogView.findViewById(R.id.privacy_message_tv);
		privacyMessage.setText(this.getString(R.string.coupon_exchange_weixin_binding));
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
		this.wxBindCommitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					Log.i("loginByWx", "loginByWx");
					loginByWechat();
					if (wxBindDialog.isShowing()) {
						wxBindDialog.dismiss();
					}
				} else {
					Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		this.wxBindCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wxBindDialog.dismiss();
			}
		});
		dialog.setView(this.wxBindDialogView);
		this.wxBindDialog = dialog.create();
		// Not cancelable, so only its two buttons close it; it is shown only while the app is in
		// the foreground and this activity is not finishing.
		this.wxBindDialog.setCancelable(false);
		if (CrashApplication.isForeground(this) && !this.isFinishing()) {
			if (!this.wxBindDialog.isShowing()) {
				this.wxBindDialog.show();
			}
		}
	}

	private void loginByWechat() {
		Log.i("login_loginByWx", "loginByWx");
		// The listener is attached before the client check so the later showUser result reaches
		// messageHandler; when the client is missing the callback toasts and returns without
		// binding.
		final Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
		weChat.setPlatformActionListener(this.shareListener);
		weChat.SSOSetting(false);
		weChat.isClientValid(new ShareSDKCallback<Boolean>() {
			@Override
			public void onCallback(Boolean aBoolean) {
				if (!aBoolean) {
					Toast.makeText(context, getString(R.string.weixin_not_install), Toast.LENGTH_SHORT).show();
					return;
				}
				bindPlatform(weChat);
			}
		});
	}

	private void refreshPhaseList() {
		// Builds the second level for collegeList[selectedCollegeIndex]: the placeholder at index
		// 0 yields only the 'no limit' row, otherwise every allColleges entry with the same xyId
		// and a positive count for the current status is kept, unused counts for '0' and used
		// counts for '1'. E.g. two entries with xyId 7 and unused counts 3 and 0 give one phase
		// row under status '0'.
		Log.i("jiOnePositon", String.valueOf(selectedCollegeIndex));
		CouponCollege college = collegeList.get(selectedCollegeIndex);
		Log.i("college.getXyId", String.valueOf(college.getXyId()));
		Log.i("college.getXyName()", college.getXyName());

		List<CouponCollege> tempPhaseList = new ArrayList<CouponCollege>();

		if (selectedCollegeIndex > 0) {
			for (int i = 0; i < allColleges.size(); i++) {
				CouponCollege college2 = allColleges.get(i);
				if (college.getXyId().intValue() == college2.getXyId().intValue()) {
					if (statusFilter.equals("0") && college2.getUnusedCount() != null && college2.getUnusedCount() > 0) { // 过滤掉不符合条件的数据
						tempPhaseList.add(college2);
					} else if (statusFilter.equals("1") && college2.getUsedCount() != null && college2.getUsedCount() > 0) {
						tempPhaseList.add(college2);
					}
				}
			}
		}
		fillPhaseList(tempPhaseList);
	}

	/**
	 * Holds the activity weakly so a queued filter message does not keep a destroyed activity
	 * alive; once it is collected, the message is dropped.
	 */
	public static class WeakActivityHandler extends Handler {
		private final WeakReference<CouponNewActivity> activityRef;

		public WeakActivityHandler(CouponNewActivity context) {
			activityRef = new WeakReference<>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			CouponNewActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			activity.handleMsg(msg);
		}
	}

	/**
	 * Only what 0 is handled. Type 0 comes from FilterAdapter in mode 0, and also from a
	 * CollegeAdapter phase click, which sends no bundle so getInt returns 0; it closes the college
	 * dropdown and reloads unused coupons with the phaseId just set. Type 2 comes from the status
	 * filter.
	 */
	public void handleMsg(Message msg) {
		Log.i("handleMsg msg", String.valueOf(msg.what));
		if (msg.what == 0) {
			if (msg.getData().getInt("type") == 0) {
				Log.e(logTag, "handleMsg:111 ");

				// 所属院校
				collegeLayout.setVisibility(View.GONE);
				collegeTabLayout.setBackgroundResource(R.color.white);
				collegeArrowImage.setBackgroundResource(R.drawable.intail_down);
				isCollegeOpen = false;
				pageIndex = 1;
				statusFilter = "0"; // 点击后切换至未领取可用的券列表
				getQList();
			} else if (msg.getData().getInt("type") == 2) {
				Log.e(logTag, "handleMsg:222 ");

				// The id is the CourseBean id, '0' or '1' as set in handleCouponResponse, and
				// becomes the status parameter of getQList.
				String statusId = msg.getData().getString("id");
				Log.i("string", statusId);

				placeTabLayout.setBackgroundResource(R.color.white);
				placeArrowImage.setBackgroundResource(R.drawable.intail_down);
				isPlaceOpen = false;
				placeLayout.setVisibility(View.GONE);

				pageIndex = 1;
				statusFilter = statusId;
				getQList();
			}
		}
	}

	/**
	 * Collects each entry of each phase response; refreshPhaseList scans it for the phases under
	 * the chosen college.
	 */
	private List<CouponCollege> allColleges = new ArrayList<CouponCollege>();
	private boolean isFilterLoaded = false;
	private Integer phaseId = 0;// 筛选条件的id值

	// 加载所属院校及学习阶段
	private void fetchPhaseList() {
		// The response is a bare JSON array rather than the code and data wrapper the other
		// endpoints use; a parse failure is only logged and the college list stays as it was.
		String url = UrlBuilder.appendAppParams("https://api.coupon-app.example/apiv3/app/a2i/coupon/phase/list/" + memberId);
		Log.i("requestCollege url==", url);
		new AuthRequest(context, 0, url, "get_list_json1", false) {
			@Override
			public void onError(VolleyError error) {

			}

			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				JSONArray arrayResult;
				try {
					arrayResult = new JSONArray(response);
					fillCollegeList(arrayResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 加载优惠券
	 */
	public void getQList() {
		// Loads coupons for the current statusFilter and phaseId, so callers set those and
		// pageIndex first; handleCouponResponse fills couponList and the status entries, while an
		// error stops the refresh spinner and shows the error tip.
		String url = UrlBuilder.appendAppParams("https://api.coupon-app.example/apiv3/app/a2i/coupon/record/list3/" + memberId + "?status=" + statusFilter + "&phase=" + phaseId);

		Log.i("url", url);

		new AuthRequest(context, 0, url, "coupon_record", false) {
			@Override
			public void onSuccess(String response) {
				Log.i("aaa", response);
				swipeRefreshLayout.setRefreshing(false);
				try {
					handleCouponResponse(new JSONObject(response));
					couponAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				swipeRefreshLayout.setRefreshing(false);
				couponProgressBar.setVisibility(View.GONE);
				couponTipText.setText(getString(R.string.error_warning));
				error.printStackTrace();
				isLoadingMore = false;
			}
		};
	}

	// 固定字体缩放比例，不跟随系统字体大小
	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		if (resources != null) {
			Configuration configuration = resources.getConfiguration();
			// Every resource lookup passes through here, so a system font scale other than 1.0,
			// e.g. 1.3, is reset to 1.0 before any text is measured.
			if (configuration != null && configuration.fontScale != 1.0f) {
				configuration.fontScale = 1.0f;
				resources.updateConfiguration(configuration, resources.getDisplayMetrics());
			}
		}
		return resources;
	}

	/**
	 * Rebuilds collegeList as the 'no limit' row with xyId -1 plus one row per distinct xyId,
	 * keeping the first entry seen; every entry also goes to collegeItems and allColleges. E.g.
	 * xyIds 5, 5, 8 give the rows placeholder, 5, 8. An empty array leaves only the placeholder
	 * and no adapter; a parse error toasts and keeps the rows already added.
	 */
	private void fillCollegeList(JSONArray collegeJsonArray) {
		ObjectMapper objectMapper = new ObjectMapper();// 创建jackson
		// Unknown JSON fields are skipped instead of failing the parse, so extra server fields do
		// not break this list; the other mappers here use the same setting.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// 所属院校
		this.collegeList.clear();
		CouponCollege collegeBean = new CouponCollege();
		collegeBean.setXyId(-1);
		collegeBean.setXyName(getString(R.string.no_control));
		collegeList.add(collegeBean);

		// 封装所属院校
		HashSet<Integer> xyIdSet = new HashSet<Integer>();
		// 封装所有 2级菜单
		collegeItems = new ArrayList<CouponCollege>();

		if (collegeJsonArray.length() > 0) {
			try {
				for (int i = 0; i < collegeJsonArray.length(); i++) {
					CouponCollege college = objectMapper.readValue(collegeJsonArray.getJSONObject(i).toString(), CouponCollege.class);
					if (!xyIdSet.contains(college.getXyId())) {
						xyIdSet.add(college.getXyId());
						collegeList.add(college);
					}
					collegeItems.add(college);
					allColleges.add(college);
				}
				collegeAdapter = new CollegeAdapter(context, collegeList, 1);
				collegeListView.setSelection(selectedCollegeIndex);
				collegeListView.setAdapter(collegeAdapter);
				collegeAdapter.notifyDataSetChanged();
				refreshPhaseList();

			} catch (Exception e) {
				ToastUtil.showCenterToast(context, getString(R.string.server_abnormal_toast));
			}
		}
	}

	/**
	 * Puts a 'no limit' row with phase 0 first and the given phases after it, then installs a new
	 * adapter scrolled to selectedPhaseIndex; phase 0 is what CollegeAdapter uses to omit a count
	 * and what phaseId becomes when that row is picked.
	 */
	private void fillPhaseList(List<CouponCollege> courseChaptersTemp) {

		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		// 初始化二级菜单占位
		this.phaseList.clear();

		CouponCollege collegeCourse2 = new CouponCollege();
		collegeCourse2.setPhase(0);
		collegeCourse2.setPhaseName(getString(R.string.no_contro2));
		phaseList.add(collegeCourse2);

		Log.i("college.phaseList", String.valueOf(allColleges.size()));
		for (CouponCollege college2 : courseChaptersTemp) {
			Log.i("college.two_one", college2.getXyId() + college2.getXyName() + ":" + college2.getPhaseName() + college2.getPhase());
		}

		// 封装二级菜单数据
		phaseList.addAll(courseChaptersTemp);

		collegeSubAdapter = new CollegeAdapter(context, phaseList, 2);
		college2ListView.setAdapter(collegeSubAdapter);
		college2ListView.setSelection(selectedPhaseIndex);

		Log.i("college.jiTwoPositon", String.valueOf(selectedPhaseIndex));
	}

	/**
	 * Transfer confirmation built on exchangeDialog; setContentView after show() replaces the
	 * layout AlertDialog installs when it is first shown, so this order keeps the custom view.
	 */
	public void dialog() {
		dialogView = LayoutInflater.from(context).inflate(R.layout.present_hint_dialog, null);
		TextView laterBtn = (TextView) dialogView.findViewById(R.id.delete);
		TextView confirmBtn = (TextView) dialogView.findViewById(R.id.cancel);
		TextView title1TV = (TextView) dialogView.findViewById(R.id.title1);
		TextView title3TV = (TextView) dialogView.findViewById(R.id.title3);
		TextView title = (TextView) dialogView.findViewById(R.id.coupon_transfer_source1);
		TextView transferSourceTV = (TextView) dialogView.findViewById(R.id.coupon_transfer_source2);
		TextView termsTV = (TextView) dialogView.findViewById(R.id.coupon_transfer_source3);
		title3TV.setText(getString(R.string.coupon_move_sure));
		laterBtn.setText("再想想");
		laterBtn.setTextColor(getResources().getColor(R.color.gray));
		confirmBtn.setTextColor(getResources().getColor(R.color.blue));
		confirmBtn.setText("确认");
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a non-blank transferSource the dialog closes and the share screen opens;
				// the transfer itself is confirmed later by startCouponTransfer when the activity
				// comes back.
				if (StringUtils.isNotBlank(transferSource)) {
					exchangeDialog.dismiss();
					// 转赠券赠送接口
					callShareTransferCoupon();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.coupon_transfer_tip), Toast.LENGTH_SHORT).show();
					return;

				}
			}
		});
		laterBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exchangeDialog.dismiss();
				transferSource = "1";
			}
		});
		AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.home_dialog);
		exchangeDialog = dialog.create();
		exchangeDialog.show();
		exchangeDialog.setContentView(dialogView);
	}

	/**
	 * Exchange confirmation that reuses exchangeDialog and dialogView, so it replaces any earlier
	 * dialog reference; cancel closes it and clears the remark, and the copy button fills in the
	 * expected remark.
	 */
	public void dialogExchange(final CouponRecord record) {
		dialogView = LayoutInflater.from(context).inflate(R.layout.coupon_exchange_dialog, null);
		TextView okBtn = (TextView) dialogView.findViewById(R.id.ok_btn);
		TextView cancelBtn = (TextView) dialogView.findViewById(R.id.cancel_btn);
		Button copyBtn = (Button) dialogView.findViewById(R.id.copy_btn);
		final EditText remarkEdit = (EditText) dialogView.findViewById(R.id.remark_edit);
		TextView title3TV = (TextView) dialogView.findViewById(R.id.title3);
		title3TV.setText(terms);

		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("remark", remarkEdit.getText().toString().trim());
				Log.i("remark2", getString(R.string.coupon_exchange_remark));
				// The trimmed remark must equal the coupon_exchange_remark string before
				// productDeliveryFinish is sent; any other text only toasts.
				if (getString(R.string.coupon_exchange_remark).equals(remarkEdit.getText().toString().trim())) {
					productDeliveryFinish(record);
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.coupon_exchange_remark_error), Toast.LENGTH_SHORT).show();
				}
			}

		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exchangeDialog.dismiss();
				remarkEdit.setText("");
			}
		});
		copyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				remarkEdit.setText(getString(R.string.coupon_exchange_remark));
			}
		});
		AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.home_dialog);
		exchangeDialog = dialog.create();
		exchangeDialog.show();
		exchangeDialog.setContentView(dialogView);
	}

	/**
	 * Queries delivery status by member id and coupon sn with a GET; code 0 with status 0 saves
	 * the terms and opens dialogExchange, any other status opens the course list for the coupon's
	 * phase, and a non-zero code shows nothing.
	 */
	private void productDeliveryQueryStatus(final CouponRecord record) {
		String url = UrlBuilder.appendAppParams("https://api.coupon-app.example/apiv3/app/a2i/product/delivery/queryStatus?userId=" + memberId + "&sn=" + record.getSn());
		Log.e(logTag, "productDeliveryQueryStatus: " + url);
		Request<String> request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					JSONObject obj = new JSONObject(response);
					if (obj.getInt("code") == 0) {
						JSONObject dataObj = obj.getJSONObject("data");
						if (dataObj.getInt("status") == 0) {
							// 领取
							terms = dataObj.getString("terms");
							dialogExchange(record);
						} else {
							// 去选课
							Intent intent = new Intent(context, ActivityListActivity.class);
							intent.putExtra("series", "series=-1&phase=" + record.getPhase());
							intent.putExtra("title", record.getPhaseName());
							intent.putExtra("flag", 1);
							intent.putExtra("sid", -1);
							intent.putExtra("id", 0);
							startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(1000 * 60, 1, 1.0f); // 设置超时等时间
		request.setRetryPolicy(mRetryPolicy);
		// Tagged with logTag, so leaving through the back button or onDestroy cancels it if it is
		// still queued.
		request.setTag(logTag);
		CrashApplication.getHttpQueue().add(request);
	}

	/**
	 * Sends userId, sn and phase to finish the delivery; the record is the one from the use click
	 * that started the chain.
	 */
	private void productDeliveryFinish(final CouponRecord record) {
		String url = UrlBuilder.appendAppParams("https://api.coupon-app.example/apiv3/app/a2i/product/delivery/finish");
		final Map<String, String> params = new HashMap<>();
		params.put("userId", String.valueOf(memberId));
		params.put("sn", record.getSn());
		params.put("phase", String.valueOf(record.getPhase()));
		Log.e(logTag, "productDeliveryFinish: " + url);
		JsonRequest request = new JsonRequest(1, url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				try {
					Log.e("TAG", "onResponse: " + obj);
					// Code 0 opens the success screen with the sn and finishes this activity;
					// other codes show nothing, a malformed response shows a generic error toast
					// and a network error the timeout toast.
					if (obj.getInt("code") == 0) {
						Intent intent = new Intent(context, CouponExchangeSuccessActivity.class);
						intent.putExtra("sn", record.getSn());
						startActivity(intent);
						Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.jmui_sdk_87x_871104), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				Toast.makeText(getApplicationContext(), getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
			}
		}, params);
		CrashApplication.getHttpQueue().add(request);
	}

	/**
	 * Builds the transfer share for selectedCoupon, which the present click set; it opens the
	 * share screen and the server transfer happens on return.
	 */
	private void callShareTransferCoupon() {
		String title = selectedCoupon.getTitle();
		// Only the last six characters of the sn are shared, e.g. 'AB1234567890' becomes '567890'
		// and is shown after asterisks; an sn shorter than six characters makes substring throw.
		String sn = selectedCoupon.getSn().substring(selectedCoupon.getSn().length() - 6, selectedCoupon.getSn().length());
		String shareTitle;
		String shareDetail;
		String imgUrl;
		imgUrl = "https://oss.coupon-app.example/upload/sc/coupon/1.png";
		// When the title contains the marker '课程券', only the text before its first occurrence is
		// placed between the nickname and the two fixed strings, e.g. 'XYZ课程券' contributes 'XYZ';
		// otherwise the full title is used.
		if (title.contains("课程券")) {
			int index = title.indexOf("课程券");
			shareTitle = CrashApplication.getInstance().getCurrentUser().getNickname() + getResources().getString(R.string.coupon_share_title1)
					+ title.substring(0, index) + getResources().getString(R.string.coupon_share_title2);
		} else {
			shareTitle = CrashApplication.getInstance().getCurrentUser().getNickname() + getResources().getString(R.string.coupon_share_title1) + title
					+ getResources().getString(R.string.coupon_share_title2);
		}
		shareDetail = "券号：***" + sn + "。" + getResources().getString(R.string.coupon_share_des);
		String shareUrl = "https://wx.coupon-app.example/coupon/transfer/" + selectedCoupon.getSn();
		Intent intent = new Intent(context, ShareVipcardDialogActivity.class);
		intent.putExtra("share_url", shareUrl);
		intent.putExtra("share_title", shareTitle);
		intent.putExtra("share_body", shareDetail);
		intent.putExtra("share_img", imgUrl);
		// The 'sn' extra carries selectedCouponId as text, or '0' when it is null.
		intent.putExtra("sn", selectedCouponId == null ? "0" : "" + selectedCouponId);
		startActivity(intent);

	}

	/**
	 * 分享课程券
	 */
	private void shareCoupon() {
		// Builds the share for a charged coupon that allows sharing, with the same title rule as
		// callShareTransferCoupon but the share2 strings, a body without the sn and the share path
		// instead of the transfer path.
		String title = selectedCoupon.getTitle();
		String shareTitle;
		String shareDetail;
		String imgUrl;
		imgUrl = "https://oss.coupon-app.example/upload/sc/coupon/1.png";
		if (title.contains("课程券")) {
			int index = title.indexOf("课程券");
			shareTitle = CrashApplication.getInstance().getCurrentUser().getNickname() + getResources().getString(R.string.coupon_share2_title1)
					+ title.substring(0, index) + getResources().getString(R.string.coupon_share2_title2);
		} else {
			shareTitle = CrashApplication.getInstance().getCurrentUser().getNickname() + getResources().getString(R.string.coupon_share2_title1) + title
					+ getResources().getString(R.string.coupon_share2_title2);
		}

		shareDetail = getResources().getString(R.string.coupon_share_des);
		String shareUrl = "https://wx.coupon-app.example/coupon/share/" + selectedCoupon.getSn();

		Intent intent = new Intent(context, ShareVipcardDialogActivity.class);
		intent.putExtra("share_url", shareUrl);
		intent.putExtra("share_title", shareTitle);
		intent.putExtra("share_body", shareDetail);
		intent.putExtra("share_img", imgUrl);
		intent.putExtra("sn", selectedCouponId == null ? "0" : "" + selectedCouponId);
		startActivity(intent);

	}

	/**
	 * 根据筛选文字恢复筛选栏颜色
	 */
	public void getString() {

		// A label still showing its default text is greyed and one showing a chosen value is
		// highlighted; both tab backgrounds then return to white.
		if (getResources().getString(R.string.place).equals(placeText.getText().toString()))
			placeText.setTextColor(this.getResources().getColor(R.color.darkgray));
		else
			placeText.setTextColor(this.getResources().getColor(R.color.intial_mima_txt_bg));

		if (getResources().getString(R.string.coupon_filter_phase).equals(collegeText.getText().toString()))
			collegeText.setTextColor(this.getResources().getColor(R.color.darkgray));
		else
			collegeText.setTextColor(this.getResources().getColor(R.color.intial_mima_txt_bg));

		collegeTabLayout.setBackgroundResource(R.color.white);
		placeTabLayout.setBackgroundResource(R.color.white);
	}

	/**
	 * 设置筛选栏状态，参数为当前选中的筛选栏，其余筛选栏收起
	 */
	private void resetFilterStyles(int i) {
		// i names the active tab, 0 for college and 2 for status; its label is highlighted and
		// every other dropdown is closed with its arrow down and its flag cleared, so any other
		// value closes both.
		if (i == 0)
			collegeText.setTextColor(this.getResources().getColor(R.color.intial_mima_txt_bg));
		else
			collegeText.setTextColor(this.getResources().getColor(R.color.darkgray));

		if (i == 2)
			placeText.setTextColor(this.getResources().getColor(R.color.intial_mima_txt_bg));
		else
			placeText.setTextColor(this.getResources().getColor(R.color.darkgray));

		if (i != 0) {
			collegeArrowImage.setBackgroundResource(R.drawable.intail_down);
			collegeTabLayout.setBackgroundResource(R.color.white);
			collegeLayout.setVisibility(View.GONE);
			isCollegeOpen = false;
		}
		if (i != 2) {
			placeLayout.setVisibility(View.GONE);
			placeArrowImage.setBackgroundResource(R.drawable.intail_down);
			placeTabLayout.setBackgroundResource(R.color.white);
			isPlaceOpen = false;
		}

	}

	public void initView() {
		// The views found here are used by every later callback and request handler, so this must
		// run before bindEvents and the first load.
		backButton = (ImageButton) findViewById(R.id.back_btn);
		couponTabButton = (Button) findViewById(R.id.button_1);
		redPacketTabButton = (Button) findViewById(R.id.button_2);
		couponTabLine = findViewById(R.id.view1);
		redPacketTabLine = findViewById(R.id.view2);
		// tabIndex from the launching intent picks the highlighted tab and hides the other tab's
		// underline; the matching adapter is attached further down.
		if (tabIndex == 0) {// 优惠券
			couponTabButton.setTextColor(Color.parseColor("#9000EB"));
			couponTabLine.setBackgroundColor(Color.parseColor("#9000EB"));
			redPacketTabButton.setTextColor(Color.parseColor("#333333"));
			redPacketTabLine.setVisibility(View.INVISIBLE);
		} else {
			redPacketTabButton.setTextColor(Color.parseColor("#9000EB"));
			redPacketTabLine.setBackgroundColor(Color.parseColor("#9000EB"));
			couponTabButton.setTextColor(Color.parseColor("#333333"));
			couponTabLine.setVisibility(View.INVISIBLE);
		}
		headerImg = (ImageView) findViewById(R.id.header_img);
		// The header art is scaled to the screen width by loadScaledBitmap; tapping it opens the
		// coupon center when the network is available.
		headerImg.setImageBitmap(loadScaledBitmap(R.drawable.coupon_center));
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

		couponListView = (ListView) findViewById(R.id.coupon_lv);
		couponProgressBar = (ProgressBar) findViewById(R.id.coupon_progressBar);
		couponTipText = (TextView) findViewById(R.id.coupon_tv);
		presentRecordText = (TextView) findViewById(R.id.present_record_tv);
		// The spinner and loading text stay until a response handler hides them or replaces the
		// text with an empty or error message.
		couponProgressBar.setVisibility(View.VISIBLE);
		couponTipText.setVisibility(View.VISIBLE);
		couponTipText.setText(getString(R.string.address_book_loading_pleas_wait));

		couponAdapter = new CouponAdapter();
		redPacketAdapter = new RedPacketAdapter();
		if (tabIndex == 0) {
			couponListView.setAdapter(couponAdapter);
		} else {
			couponListView.setAdapter(redPacketAdapter);
		}

		// 加载更多进度
		footerLayout2 = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
		// handleCouponResponse shows this text for the no-more-data message, and hideFooter hides
		// it with the progress bar.
		footerMoreText2 = (TextView) footerLayout2.findViewById(R.id.tvFooterMore);
		footerProgress2 = (ProgressBar) footerLayout2.findViewById(R.id.list_footer_progress);

		contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
		topProgressBar = (ProgressBar) findViewById(R.id.top_progressBar);

		// 绑定所属院校点击事件
		collegeLayout = (LinearLayout) findViewById(R.id.ll_college);
		collegeLayout.setOnClickListener(this);
		collegeTabLayout = (RelativeLayout) findViewById(R.id.relativeLayout0);
		placeTabLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
		collegeTabLayout.setOnClickListener(this);
		placeTabLayout.setOnClickListener(this);
		collegeArrowImage = (ImageView) findViewById(R.id.image0);
		filterIconImage = (ImageView) findViewById(R.id.image1);
		placeArrowImage = (ImageView) findViewById(R.id.image2);
		tabArrowImage = (ImageView) findViewById(R.id.image3);

		placeLayout = (LinearLayout) findViewById(R.id.place_linearLayout);
		placeLayout.setOnClickListener(this);
		placeListView = (ListView) findViewById(R.id.place_list);
		collegeListView = (ListView) findViewById(R.id.college_lv);
		college2ListView = (ListView) findViewById(R.id.college2_lv);
		placeTabText = (TextView) findViewById(R.id.place_tv);
		placeTabText.setOnClickListener(this);
		filterMode = 0;

		collegeText = (TextView) findViewById(R.id.college);
		timeText = (TextView) findViewById(R.id.time);
		placeText = (TextView) findViewById(R.id.place);
	}

	public void bindEvents() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pending tagged requests are cancelled before finishing; onDestroy repeats the
				// same cancellation.
				CrashApplication.getHttpQueue().cancelAll(logTag);
				finish();
			}
		});

		presentRecordText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CouponPresentRecordActivity.class);
				// A result code of 1 from the present record screen makes onActivityResult reload
				// coupons from page 1.
				startActivityForResult(intent, 1);
			}
		});
		headerImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					Intent intent = new Intent(context, CouponCenterActivity.class);
					startActivity(intent);
				} else {
					ToastUtil.showCenterToast(context, getString(R.string.no_network));
				}
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh on the coupon tab resets the status to unused and paging to page
				// 1 but keeps phaseId; on the red packet tab it simply reloads.
				if (tabIndex == 0) {
					statusFilter = "0";
					pageIndex = 1;
					hasNoMore = false;
					getQList();
					hideFooter();
				} else {
					loadRedPackets();
					hideFooter();
				}
			}
		});

		couponListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (tabIndex == 0) {
					// The bound check skips positions past the end of couponList; only usable
					// coupons of phase 1303 open the detail screen.
					if (position <= couponList.size() - 1) {
						CouponRecord record = couponList.get(position);
						if (record.isUseable() && record.getPhase() == 1303) {
							Intent intent = new Intent(CouponNewActivity.this, CouponDetailActivity.class);
							intent.putExtra("couponId", record.getId());
							intent.putExtra("title", record.getTitle());
							intent.putExtra("flag", 2);
							startActivity(intent);
						}
					}
				} else {
					redPacketList.size();
				}
			}
		});

		couponTabButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				statusFilter = "";
				tabIndex = 0;
				couponListView.setAdapter(couponAdapter);
				if (couponList.size() == 0) {
					getQList();
				}
				couponTabButton.setTextColor(Color.parseColor("#9000EB"));
				couponTabLine.setBackgroundColor(Color.parseColor("#9000EB"));
				redPacketTabButton.setTextColor(Color.parseColor("#333333"));
				redPacketTabLine.setVisibility(View.INVISIBLE);
				couponTabLine.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
			}
		});
		redPacketTabButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Filters apply only to coupons, so the filter bar and both dropdowns are hidden;
				// red packets load only if the list is still empty.
				tabIndex = 1;
				couponListView.setAdapter(redPacketAdapter);
				if (redPacketList.size() == 0) {
					loadRedPackets();
				}
				redPacketTabButton.setTextColor(Color.parseColor("#9000EB"));
				redPacketTabLine.setBackgroundColor(Color.parseColor("#9000EB"));
				couponTabButton.setTextColor(Color.parseColor("#333333"));
				couponTabLine.setVisibility(View.INVISIBLE);
				redPacketTabLine.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
				collegeLayout.setVisibility(View.GONE);
				placeLayout.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Reuses one ProgressDialog and only changes its message; the request callbacks dismiss it
	 * when they finish.
	 */
	public void showDialg(String content) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(content);
		progressDialog.show();
	}

	// 请求所有红包
	private void loadRedPackets() {
		// Code 0 hands data.list to parseRedPackets; any other code hides the loading state and
		// toasts the server message. The refresh spinner stops in both callbacks.
		String url = UrlBuilder.appendAppParams("https://api.coupon-app.example/apiv3/app/a2i/hongbao/my_list/" + memberId);
		Log.i("url=", url);
		new AuthRequest(context, 0, url, "hongbao_list", false) {
			@Override
			public void onSuccess(String response) {
				Log.i("response=", response);
				swipeRefreshLayout.setRefreshing(false);
				JSONObject obj;
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					obj = new JSONObject(response);
					if (obj.getInt("code") == 0) {
						JSONObject dataObj = obj.getJSONObject("data");
						JSONArray array = dataObj.getJSONArray("list");
						parseRedPackets(array);
					} else {
						couponProgressBar.setVisibility(View.GONE);
						couponTipText.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				swipeRefreshLayout.setRefreshing(false);
				couponProgressBar.setVisibility(View.GONE);
				couponTipText.setText(getString(R.string.error_warning));
				error.printStackTrace();
			}
		};
	}


	/**
	 * Renders couponList rows; a row's look depends on whether the coupon is usable, grouped by a
	 * tag, charged and paid, transferred, and whether it is the expanded record in
	 * selectedCoupons.
	 */
	public class CouponAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return couponList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return couponList.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows come back with their last state through the holder stored as the view
			// tag, so the branches below set each visibility they rely on.
			CouponHolder holder = null;
			if (convertView == null) {
				holder = new CouponHolder();
				convertView = inflater.inflate(R.layout.coupon_new_item, null);
				holder.titleText = (TextView) convertView.findViewById(R.id.coupon_titile);
				holder.timeText = (TextView) convertView.findViewById(R.id.coupon_time);
				holder.useText = (TextView) convertView.findViewById(R.id.use);
				holder.presentText = (TextView) convertView.findViewById(R.id.present_tv);
				holder.shareText = (TextView) convertView.findViewById(R.id.share);
				holder.chargeText = (TextView) convertView.findViewById(R.id.charge);
				holder.chargeImage = (ImageView) convertView.findViewById(R.id.charge_img);
				holder.snText = (TextView) convertView.findViewById(R.id.sn);
				holder.openText = (TextView) convertView.findViewById(R.id.open);
				holder.priceText = (TextView) convertView.findViewById(R.id.price);
				holder.conditionText = (TextView) convertView.findViewById(R.id.condition);
				holder.conditionTwoText = (TextView) convertView.findViewById(R.id.condition1);
				holder.closeText = (TextView) convertView.findViewById(R.id.close);
				holder.itemListView = (ListView) convertView.findViewById(R.id.item_list);
				holder.couponImage = (ImageView) convertView.findViewById(R.id.imageView);
				holder.stateImage = (ImageView) convertView.findViewById(R.id.coupon_state_img);
				holder.couponLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_relativelayout);
				convertView.setTag(holder);
			} else {
				holder = (CouponHolder) convertView.getTag();
			}

			final CouponRecord record = couponList.get(position);
			final CouponHolder finalHolder = holder;
			// The expanded record gets white text, the close control, an up arrow and a visible
			// child list; every other row gets the collapsed colours and a hidden child list.
			if (selectedCoupons.size() > 0 && selectedCoupons.contains(record)) {
				finalHolder.titleText.setTextColor(Color.parseColor("#ffffff"));
				finalHolder.timeText.setTextColor(Color.parseColor("#ffffff"));
				finalHolder.snText.setTextColor(Color.parseColor("#ffffff"));
				finalHolder.priceText.setTextColor(Color.parseColor("#ffffff"));
				finalHolder.openText.setTextColor(Color.parseColor("#4D4D4F"));
				finalHolder.presentText.setTextColor(Color.parseColor("#ffffff"));
				finalHolder.conditionTwoText.setTextColor(Color.parseColor("#ffffff"));
				finalHolder.openText.setText("收起");
				finalHolder.closeText.setVisibility(View.VISIBLE);
				Drawable drawable = getResources().getDrawable(R.drawable.icon_list_up);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				finalHolder.openText.setCompoundDrawables(null, null, drawable, null);
				finalHolder.itemListView.setVisibility(View.VISIBLE);
			} else {
				finalHolder.titleText.setTextColor(Color.parseColor("#333333"));
				finalHolder.timeText.setTextColor(Color.parseColor("#A3A3A3"));
				finalHolder.snText.setTextColor(Color.parseColor("#A3A3A3"));
				finalHolder.priceText.setTextColor(Color.parseColor("#FE2019"));
				finalHolder.openText.setTextColor(Color.parseColor("#4D4D4F"));
				finalHolder.presentText.setTextColor(Color.parseColor("#ffffff"));
				finalHolder.conditionTwoText.setTextColor(Color.parseColor("#A3A3A3"));
				finalHolder.openText.setText(getString(R.string.coupon_open));
				finalHolder.closeText.setVisibility(View.GONE);
				Drawable drawable = getResources().getDrawable(R.drawable.icon_list);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				finalHolder.openText.setCompoundDrawables(null, null, drawable, null);
				finalHolder.itemListView.setVisibility(View.GONE);
			}


			// A usable coupon shows its cover or the default art and, unless already transferred,
			// the present button; a non-blank tag marks a grouped coupon, which shows the open
			// control and its children instead of a use button.
			if (record.isUseable()) {
				try {
					if (StringUtils.isNotBlank(record.getCover())) {
						imageLoader.displayImage(record.getCover(), finalHolder.couponImage, displayOptions, imageCache);
					} else {
						finalHolder.couponImage.setBackgroundResource(R.drawable.coupon_new);
					}
				} catch (Exception e) {
					finalHolder.couponImage.setBackgroundResource(R.drawable.coupon_new);
				}

				finalHolder.stateImage.setVisibility(View.GONE);
				if (!record.isIsTransfer()) {
					finalHolder.presentText.setVisibility(View.VISIBLE);
				} else {
					finalHolder.presentText.setVisibility(View.GONE);
				}

				if (StringUtils.isNotBlank(record.getTag()) && !"".equals(record.getTag())) {
					finalHolder.openText.setVisibility(View.VISIBLE);
					finalHolder.conditionText.setVisibility(View.GONE);
					finalHolder.conditionTwoText.setVisibility(View.VISIBLE);
					finalHolder.useText.setVisibility(View.GONE);


					List<CouponRecord> children = record.getChildrenList();
					if (children != null && children.size() > 0) {
						ChildCouponAdapter adapter = new ChildCouponAdapter(context, children);
						finalHolder.itemListView.setAdapter(adapter);
						// The nested list is sized to the sum of its rows, because a ListView
						// inside a list row would otherwise show only a small scrolling window.
						setListViewHeight(finalHolder.itemListView);
					}

				} else {
					finalHolder.useText.setVisibility(View.VISIBLE);
					finalHolder.openText.setVisibility(View.GONE);
					finalHolder.conditionText.setVisibility(View.VISIBLE);
					finalHolder.conditionTwoText.setVisibility(View.GONE);
				}

				// Charged coupons: unpaid ones hide use and present and show the charge image
				// plus, if allowed, the share button; paid ones show use and follow the transfer
				// flag for present.
				if (record.isIsCharge()) {
					finalHolder.openText.setVisibility(View.GONE);
					if (!record.isIsPaid()) {
						// 收费未付款显示
						finalHolder.useText.setVisibility(View.GONE);
						if (record.isChargeShare()) {
							finalHolder.shareText.setVisibility(View.VISIBLE);
						} else {
							finalHolder.shareText.setVisibility(View.GONE);
						}
						finalHolder.chargeText.setVisibility(View.GONE);
						finalHolder.chargeImage.setVisibility(View.VISIBLE);
						finalHolder.presentText.setVisibility(View.GONE);
					} else {
						// 收费已付款显示
						finalHolder.useText.setVisibility(View.VISIBLE);
						finalHolder.shareText.setVisibility(View.GONE);
						finalHolder.chargeText.setVisibility(View.GONE);
						finalHolder.chargeImage.setVisibility(View.GONE);
						if (record.isIsTransfer()) {
							finalHolder.presentText.setVisibility(View.GONE);
						} else {
							finalHolder.presentText.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// 免费显示
					finalHolder.shareText.setVisibility(View.GONE);
					finalHolder.chargeText.setVisibility(View.GONE);
					finalHolder.chargeImage.setVisibility(View.GONE);
				}
			} else {
				// 已使用或已过期
				if ("1".equals(record.getStatus())) {
					finalHolder.stateImage.setBackgroundResource(R.drawable.yishiyong);
				} else {
					finalHolder.stateImage.setBackgroundResource(R.drawable.yiguoqi);
				}
				finalHolder.titleText.setTextColor(Color.parseColor("#A3A3A3"));
				finalHolder.stateImage.setVisibility(View.VISIBLE);
				finalHolder.useText.setVisibility(View.GONE);
				finalHolder.shareText.setVisibility(View.GONE);
				finalHolder.chargeText.setVisibility(View.GONE);
				finalHolder.chargeImage.setVisibility(View.GONE);
				finalHolder.presentText.setVisibility(View.GONE);
				finalHolder.conditionTwoText.setVisibility(View.GONE);
				finalHolder.priceText.setTextColor(Color.parseColor("#A3A3A3"));
				finalHolder.couponImage.setBackgroundResource(R.drawable.coupon_new_old);


				if (StringUtils.isNotBlank(record.getTag()) && !"".equals(record.getTag())) {
					finalHolder.openText.setVisibility(View.VISIBLE);
					finalHolder.conditionText.setVisibility(View.GONE);
					finalHolder.conditionTwoText.setVisibility(View.VISIBLE);
					List<CouponRecord> children = record.getChildrenList();
					if (children != null && children.size() > 0) {
						ChildCouponAdapter adapter = new ChildCouponAdapter(context, children);
						finalHolder.itemListView.setAdapter(adapter);
						setListViewHeight(finalHolder.itemListView);
					}
				} else {
					finalHolder.openText.setVisibility(View.GONE);
					finalHolder.conditionText.setVisibility(View.VISIBLE);
					finalHolder.conditionTwoText.setVisibility(View.GONE);
				}
			}
			finalHolder.titleText.setText(record.getTitle());
			finalHolder.snText.setText(getString(R.string.quanhao) + record.getSn());

			finalHolder.priceText.setText(getString(R.string.coupon_price) + record.getPrice());
			try {
				// expiredAt is split on '-' into year, month and day for the label, so 'Y-M-D'
				// becomes Y年M月D日前; a value with fewer than three parts throws, is logged, and
				// leaves the recycled row's previous text.
				String t[] = record.getExpiredAt().split("-");
				finalHolder.timeText.setText(getString(R.string.coupon_use_time) + t[0] + "年" + t[1] + "月" + t[2] + "日前");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Open on the expanded row collapses it, and on any other row makes that one the only
			// expanded record; notifyDataSetChanged then redraws every row from selectedCoupons.
			finalHolder.openText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					finalHolder.itemListView.setVisibility(View.VISIBLE);
					if (selectedCoupons.size() > 0) {
						if (selectedCoupons.contains(record)) { //收起
							selectedCoupons.clear();
						} else { //展开
							selectedCoupons.clear();
							selectedCoupons.add(record);
						}
					} else {
						selectedCoupons.add(record);
					}

					couponAdapter.notifyDataSetChanged();
				}
			});

			finalHolder.closeText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finalHolder.itemListView.setVisibility(View.GONE);
					selectedCoupons.clear();
					couponAdapter.notifyDataSetChanged();


				}
			});

			// Stores the record for the share text and for startCouponTransfer, then opens the
			// confirmation dialog.
			finalHolder.presentText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedCouponId = record.getId();
					selectedCoupon = record;
					dialog();

				}
			});

			finalHolder.useText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Phases 1132 and 1133 open fixed mall items; any other phase needs a verified
					// contact, which is checked once through checkCertification and then
					// remembered in isContactValid.
					if (record.getPhase() == 1132) {
						Intent intent = new Intent(context, MallDetailActivity.class);
						intent.putExtra("index", 4);
						intent.putExtra("id", 3710);
						intent.putExtra("title", getResources().getString(R.string.mall_happainess));
						startActivity(intent);
					} else if (record.getPhase() == 1133) {
						Intent intent = new Intent(context, MallDetailActivity.class);
						intent.putExtra("index", 5);
						intent.putExtra("id", 3711);
						intent.putExtra("title", getResources().getString(R.string.mall_joy));
						startActivity(intent);
					} else {
						selectedCoupon = record;
						if (isContactValid) {
							productDeliveryQueryStatus(record);
						} else {
							checkCertification();
						}
					}
				}
			});
			finalHolder.shareText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(logTag, "charge click");
					selectedCoupon = record;
					shareCoupon();
				}
			});
			finalHolder.chargeText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(logTag, "charge click");
					dialogCharge(record);
				}
			});
			return convertView;
		}

		private class CouponHolder {
			private TextView timeText;
			private TextView titleText;
			private TextView extraText;
			private TextView openText;
			private TextView snText;
			private TextView priceText;
			private TextView conditionText;
			private TextView conditionTwoText;
			private TextView closeText;
			private TextView useText;
			private TextView presentText;
			private TextView shareText;
			private TextView chargeText;
			private ImageView chargeImage;
			private ImageView couponImage;
			private ImageView stateImage;
			private RelativeLayout couponLayout;
			private ListView itemListView;
		}

	}

	/**
	 * Rows for a grouped coupon's children, built anew in each parent row; each use button opens
	 * the course list filtered by that child's phase.
	 */
	public class ChildCouponAdapter extends BaseAdapter {
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private ImageLoadingListener imageCache = new FadeInDisplayListener();
		private Context context;
		private List<CouponRecord> children;
		private DisplayImageOptions displayOptions;

		public ChildCouponAdapter(Context context, List<CouponRecord> children) {
			super();
			this.context = context;
			this.children = children;
			this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisk(true).build();
		}

		@Override
		public int getCount() {
			// A null children list counts as empty rather than failing.
			if (children == null) {
				return 0;
			}
			return children.size();
		}

		@Override
		public Object getItem(int position) {
			if (children == null) {
				return null;
			}
			return children.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChildCouponHolder holder = null;
			if (convertView == null) {
				holder = new ChildCouponHolder();
				convertView = inflater.inflate(R.layout.coupon_new_item_item, null);
				holder.titleText = (TextView) convertView.findViewById(R.id.coupon_titile);
				holder.timeText = (TextView) convertView.findViewById(R.id.coupon_time);
				holder.useText = (TextView) convertView.findViewById(R.id.use);
				holder.snText = (TextView) convertView.findViewById(R.id.sn);
				holder.priceText = (TextView) convertView.findViewById(R.id.price);
				holder.conditionText = (TextView) convertView.findViewById(R.id.condition);
				holder.couponImage = (ImageView) convertView.findViewById(R.id.imageView);
				holder.stateImage = (ImageView) convertView.findViewById(R.id.coupon_state_img);
				holder.couponLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_relativelayout);
				convertView.setTag(holder);
			} else {
				holder = (ChildCouponHolder) convertView.getTag();
			}
			Log.i("TAG", System.currentTimeMillis() + "");
			final CouponRecord record = children.get(position);
			if (record.isUseable()) {
				try {
					if (StringUtils.isNotBlank(record.getCover())) {
						imageLoader.displayImage(record.getCover(), holder.couponImage, displayOptions, imageCache);
					} else {
						holder.couponImage.setBackgroundResource(R.drawable.coupon_yellow);
					}
				} catch (Exception e) {
					holder.couponImage.setBackgroundResource(R.drawable.coupon_yellow);
				}


				holder.stateImage.setVisibility(View.GONE);
				holder.useText.setVisibility(View.VISIBLE);
				holder.titleText.setTextColor(Color.parseColor("#333333"));
				holder.priceText.setTextColor(Color.parseColor("#FE2019"));
				holder.timeText.setText(record.getExpiredAt());
			} else {
				if ("1".equals(record.getStatus())) {
					holder.stateImage.setBackgroundResource(R.drawable.yishiyong);
				} else {
					holder.stateImage.setBackgroundResource(R.drawable.yiguoqi);
				}

				holder.priceText.setTextColor(Color.parseColor("#A3A3A3"));
				holder.titleText.setTextColor(Color.parseColor("#A3A3A3"));
				holder.stateImage.setVisibility(View.VISIBLE);
				holder.useText.setVisibility(View.GONE);
				holder.couponImage.setBackgroundResource(R.drawable.coupon_new_old);
			}
			holder.titleText.setText(record.getTitle());
			holder.snText.setText(getString(R.string.quanhao) + record.getSn());
			holder.priceText.setText(getString(R.string.coupon_price) + record.getPrice());
			try {
				String t[] = record.getExpiredAt().split("-");
				holder.timeText.setText(getString(R.string.coupon_use_time) + t[0] + "年" + t[1] + "月" + t[2] + "日前");
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.useText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ActivityListActivity.class);
					intent.putExtra("series", "series=-1&phase=" + record.getPhase());
					intent.putExtra("title", record.getPhaseName());
					intent.putExtra("flag", 1);
					intent.putExtra("sid", -1);
					intent.putExtra("id", 0);
					startActivity(intent);
				}
			});

			return convertView;
		}

		private class ChildCouponHolder {
			private TextView timeText;
			private TextView titleText;
			private TextView extraText;
			private TextView snText;
			private TextView useText;
			private TextView priceText;
			private TextView conditionText;
			private ImageView stateImage;
			private ImageView couponImage;
			private RelativeLayout couponLayout;
		}

	}

	// 所属院校
	public class CollegeAdapter extends BaseAdapter {
		private boolean isActive = true;
		private Context context;
		private List<CouponCollege> colleges;
		private int type;// 1 一级菜单 2 二级菜单

		public CollegeAdapter(Context context, List<CouponCollege> colleges, int type) {
			super();
			this.context = context;
			this.colleges = colleges;
			this.type = type; // 1.为一级菜单 2. 为二级菜单
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CollegeHolder holder = null;
			if (convertView == null) {
				holder = new CollegeHolder();
				convertView = inflater.inflate(R.layout.intail_item, null);
				holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
				holder.timeText = (TextView) convertView.findViewById(R.id.timetv);
				holder.timeImage = (ImageView) convertView.findViewById(R.id.timeimg);
				convertView.setTag(holder);
			} else {
				holder = (CollegeHolder) convertView.getTag();
			}
			final CouponCollege college = colleges.get(position);
			// Type 1 rows highlight the one at selectedCollegeIndex; type 2 rows tick the one at
			// selectedPhaseIndex and add the unused count in parentheses to rows with a phase
			// above 0.
			if (this.type == 1) {
				if (selectedCollegeIndex == position) {
					// 选中状态
					holder.timeText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
				} else {
					// 默认状态
					holder.timeText.setTextColor(getResources().getColor(R.color.darkgray));
				}
				holder.timeText.setText("" + college.getXyName());
			} else {

				if (selectedPhaseIndex == position) {
					holder.timeImage.setVisibility(View.VISIBLE);
				} else {
					holder.timeImage.setVisibility(View.GONE);
				}

				if (college.getPhase() > 0) {
					holder.timeText.setText(college.getPhaseName() + "(" + college.getUnusedCount() + ")");
				} else {
					holder.timeText.setText(college.getPhaseName());
				}

			}

			holder.rootLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("item.type", type + "一级菜单点击");
					Log.i("item.position", String.valueOf(position));
					Log.i("item.jiOnePositon", String.valueOf(selectedCollegeIndex));
					Log.i("item.selectOnePositon", String.valueOf(savedCollegeIndex));
					Log.i("item.phaseName", String.valueOf(college.getXyName()));

					if (type == 1) {

						Log.i("item.jiOnePositon!=", String.valueOf(selectedCollegeIndex != position));
						Log.i("item.==", String.valueOf(savedCollegeIndex == position));

						// Picking a different college clears the phase tick, since -1 matches no
						// row, and rebuilds the second level; the dropdown stays open until a
						// phase is chosen.
						if (selectedCollegeIndex != position) {
							selectedPhaseIndex = -1;// 切换院校时清除学习阶段选中
							selectedCollegeIndex = position;
							refreshPhaseList();
						}

						// 回到已保存的院校时恢复学习阶段选中
						if (savedCollegeIndex == position) {
							selectedPhaseIndex = savedPhaseIndex;
						}

						Log.i("item.jiOnePositon2", String.valueOf(selectedCollegeIndex));
						Log.i("item.selectOnePositon2", String.valueOf(savedCollegeIndex));
						Log.i("item.phaseName2", String.valueOf(college.getXyName()));
						Log.i("item.jiTwoPositon", String.valueOf(selectedPhaseIndex));

						collegeAdapter.notifyDataSetChanged();

					} else if (type == 2) { // 二级菜单

						// Choosing a phase commits both indices as the saved ones, sets phaseId
						// for getQList, updates the tab label, and posts what 0 without a bundle
						// so handleMsg closes the dropdown and reloads.
						selectedPhaseIndex = position;
						savedPhaseIndex = selectedPhaseIndex;
						savedCollegeIndex = selectedCollegeIndex;

						phaseId = (phaseList.get(position)).getPhase();

						if (selectedCollegeIndex != 0) {

							collegeText.setText(college.getPhaseName());
							collegeText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
						} else {

							collegeText.setText(getString(R.string.coupon_filter_phase));
							collegeText.setTextColor(getResources().getColor(R.color.darkgray));
						}

						Message message = Message.obtain();
						message.what = 0;
						activityHandler.sendMessage(message);

					}
				}
			});
			return convertView;
		}

		@Override
		public int getCount() {
			return colleges.size();
		}

		@Override
		public Object getItem(int position) {
			return colleges.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class CollegeHolder {
			private TextView timeText;
			private RelativeLayout rootLayout;
			private ImageView timeImage; // 画勾图

		}
	}

	/**
	 * Status filter rows over courseBeans; a tap posts the current mode, the row id and the row
	 * name to activityHandler for handleMsg.
	 */
	public class FilterAdapter extends BaseAdapter {
		private static final String TIME_KEY = "time";
		private static final String TYPE_KEY = "type";
		private static final String TOTAL_TYPE_KEY = "totol_type";
		private static final String ID_KEY = "id";
		private Context context;
		private List<CourseBean> filterItems;

		public FilterAdapter(Context context, List<CourseBean> filterItems) {
			super();
			this.context = context;
			this.filterItems = filterItems;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			FilterHolder holder = null;
			if (convertView == null) {
				holder = new FilterHolder();
				convertView = inflater.inflate(R.layout.coupon_filter_item, null);
				holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
				holder.timeText = (TextView) convertView.findViewById(R.id.timetv);
				holder.timeImage = (ImageView) convertView.findViewById(R.id.timeimg);
				convertView.setTag(holder);
			} else {
				holder = (FilterHolder) convertView.getTag();
			}

			// Modes 0 and 1 tick the row whose name equals timeText, mode 2 the row whose name
			// equals placeText.
			switch (filterMode) {
			case 0:
			case 1: {
				if (timeText.getText().toString().equals(filterItems.get(position).getName())) {
					holder.timeImage.setVisibility(View.VISIBLE);
				} else {
					holder.timeImage.setVisibility(View.GONE);
				}
			}
				break;
			case 2: {
				if (placeText.getText().toString().equals(filterItems.get(position).getName())) {
					holder.timeImage.setVisibility(View.VISIBLE);
				} else {
					holder.timeImage.setVisibility(View.GONE);
				}
			}
				break;
			default:
				break;
			}

			holder.timeText.setText(filterItems.get(position).getName());
			holder.rootLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (filterMode == 0) {
						filterPhaseType = 1;
					} else if (filterMode == 1) {
						filterPhaseType = 2;
					}

					Message message = Message.obtain();
					message.what = 0;
					Bundle data = new Bundle();
					data.putInt("type", filterMode);
					data.putString("id", filterItems.get(position).getId());
					data.putString("time", filterItems.get(position).getName());
					message.setData(data);
					Log.i("mHandler.sendMessage", data.toString());
					activityHandler.sendMessage(message);

				}
			});
			return convertView;
		}

		@Override
		public int getCount() {
			return filterItems.size();
		}

		@Override
		public Object getItem(int position) {
			return filterItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class FilterHolder {
			private TextView timeText;
			private RelativeLayout rootLayout;
			private ImageView timeImage;

		}
	}

	/**
	 * Scales the resource uniformly so its width matches the screen width; e.g. a 720-px image on
	 * a 1080-px screen gets scale 1.5 and its height grows by the same factor.
	 */
	private Bitmap loadScaledBitmap(int resId) {
		WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), resId);
		int srcBitmapWidth = srcBitmap.getWidth();
		int srcBitmapHeight = srcBitmap.getHeight();
		float src = screenWidth;
		float dst = srcBitmapWidth;
		float scale = src / dst;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap scaleBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmapWidth, srcBitmapHeight, matrix, true);
		// The copy uses ARGB_4444, which takes half the memory per pixel of ARGB_8888.
		Bitmap resultBitmap = scaleBitmap.copy(Bitmap.Config.ARGB_4444, false);
		return resultBitmap;
	}

	public class RedPacketAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return redPacketList.size();
		}

		@Override
		public HongbaoRecord getItem(int position) {
			return redPacketList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			RedPacketHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.my_red_packet_item, null);
				holder = new RedPacketHolder();
				holder.scopeText = (TextView) convertView.findViewById(R.id.scope_tv);
				holder.titleImage = (ImageView) convertView.findViewById(R.id.title_tv);
				holder.timeText = (TextView) convertView.findViewById(R.id.time);
				holder.useRuleText = (TextView) convertView.findViewById(R.id.use_rule);
				holder.moneyText = (TextView) convertView.findViewById(R.id.money);
				holder.useImage = (ImageView) convertView.findViewById(R.id.use);
				holder.presentText = (TextView) convertView.findViewById(R.id.present_tv);
				convertView.setTag(holder);
			} else {
				holder = (RedPacketHolder) convertView.getTag();
			}
			// The size check guards getView when called with an empty list; each branch below sets
			// the visibility it needs on the recycled row.
			if (redPacketList.size() > 0) {
				final HongbaoRecord record = redPacketList.get(position);
				holder.presentText.setVisibility(View.GONE);
				// Present is hidden first and shown again only for packets not yet transferred, so
				// a recycled row does not keep a stale button.
				if (!record.getIsTransfer()) {// 转赠显示
					holder.presentText.setVisibility(View.VISIBLE);
				}
				if ("enrollment".equals(record.getScope())) {
					holder.titleImage.setBackgroundResource(R.drawable.xianding);
				} else {
					holder.titleImage.setBackgroundResource(R.drawable.manjian);
				}
				holder.moneyText.setText(getString(R.string.teacher_withdraw_fuhao) + String.valueOf(record.getPrice()));
				holder.scopeText.setText(String.valueOf(record.getScopeName()));
				holder.timeText.setText(String.valueOf(record.getDuration()));
				holder.useRuleText.setText(record.getUseCondition());

				holder.useImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The packet's scope picks the destination screen; 'all' and any unknown
						// scope return result code 3 with data 'redbag' to the caller and close
						// this screen.
						if ("orders_app".equals(record.getScope()) || "vip_orders".equals(record.getScope())) {
							// 进入购买会员充值界面
							Map<String, Object> countlyMap = new HashMap<>();
							countlyMap.put("appVersion", "Android" + CrashApplication.version);
							countlyMap.put("appPlat", "Android");
							countlyMap.put("countlySource", "membercenter");
							Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", countlyMap, 1);
							Intent intent = new Intent(context, BuyOrSubscriptionActivity.class);
							intent.putExtra("productType", "membercenter");
							startActivity(intent);
						} else if ("fm_orders".equals(record.getScope())) {
							if (NetworkUtils.isNetworkAvailable(context)) {
								Intent intent = new Intent(context, FMHomeNewActivity.class);
								startActivity(intent);
							} else {
								Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
							}
						} else if ("guide_orders".equals(record.getScope())) {
							if (NetworkUtils.isNetworkAvailable(context)) {
								AppConfig.counterK = 2;
								Intent intent = new Intent(context, TeacherTeamActivity.class);
								intent.putExtra("type", "two");
								startActivity(intent);
							} else {
								Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
							}
						} else if ("coupon_course_orders".equals(record.getScope())) {
							Intent intent = new Intent(context, CouponCenterActivity.class);
							startActivity(intent);
						} else if ("report_orders".equals(record.getScope())) {
							Intent intent = new Intent(context, V9CountActivity.class);
							intent.putExtra("flag", 3);
							startActivity(intent);
						} else if ("enrollment".equals(record.getScope())) {
							// 去选课
							Intent intent = new Intent(context, ActivityListActivity.class);
							intent.putExtra("series", "series=-1&phase=" + record.getPhase());
							intent.putExtra("title", getString(R.string.coupon_filter_phase));
							intent.putExtra("sid", -1);
							intent.putExtra("id", 0);
							startActivity(intent);
						} else if ("all".equals(record.getScope())) {
							Intent intent = new Intent();
							intent.putExtra("data", "redbag");
							setResult(3, intent);
							finish();
						} else {
							Intent intent = new Intent();
							intent.putExtra("data", "redbag");
							setResult(3, intent);
							finish();
						}
					}
				});
				holder.presentText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedCouponId = record.getId();
						Intent intent = new Intent(context, CouponHongbaoTransferActivity.class);
						intent.putExtra("recordId", selectedCouponId);
						intent.putExtra("record", record);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}

		private class RedPacketHolder {
			private ImageView titleImage;// 优惠券标题
			private TextView useRuleText;// 使用规则
			private TextView timeText;// 使用时间
			private TextView scopeText;// 优惠券类型
			private TextView moneyText;// 优惠券面值
			private ImageView useImage;// 去使用
			private TextView presentText;// 赠送
		}
	}

	/**
	 * Replaces redPacketList with the parsed array and hides the loading state; on a parse error
	 * the list keeps the entries added before the failure.
	 */
	private void parseRedPackets(JSONArray array) {
		try {
			ObjectMapper objectMapper = new ObjectMapper();// 创建jackson
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

			int length = array.length();
			redPacketList.clear();
			if (array.length() > 0) {
				for (int i = 0; i < length; i++) {
					HongbaoRecord bean = objectMapper.readValue(array.getJSONObject(i).toString(), HongbaoRecord.class);
					// Entries equal to one already added are skipped, so duplicates in the
					// response appear once.
					if (!redPacketList.contains(bean)) {
						redPacketList.add(bean);
					}
				}
			}
			couponProgressBar.setVisibility(View.GONE);
			couponTipText.setVisibility(View.GONE);
			redPacketAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			couponProgressBar.setVisibility(View.GONE);
			couponTipText.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	/**
	 * Measures each row with unspecified size and sets the list height to the row total plus the
	 * dividers between rows; callers only use it with at least one child.
	 */
	private void setListViewHeight(ListView listView) {
		Adapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		Log.e(logTag, "etListViewHeightBasedOnChildren: " + listAdapter.getCount());
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// E.g. three rows of 100 px with 2-px dividers give 300 + 2 × 2 = 304 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Code 0 marks the contact valid and continues with productDeliveryQueryStatus for
	 * selectedCoupon, which the use click set; any other outcome leaves isContactValid false, so
	 * the next use click starts at checkCertification again.
	 */
	private void fetchMyContact() {
		showDialg("正在获取身份信息");
		String url = UrlBuilder.appendAppParams("https://api.coupon-app.example/apiv3/app/a2i/ec/contact/myself/" + memberId);
		Log.i("url=", url);
		new AuthRequest(context, 0, url, "contact_myself", false) {
			@Override
			public void onError(VolleyError error) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getInt("code") == 0) {
						isContactValid = true;
						productDeliveryQueryStatus(selectedCoupon);
					} else {
						isContactValid = false;
					}
				} catch (Exception e) {
					isContactValid = false;
					e.printStackTrace();
				}
			}
		};
	}

	private void hideFooter() {
		footerProgress2.setVisibility(View.GONE);
		footerMoreText2.setVisibility(View.GONE);
	}

	private void handleCouponResponse(JSONObject obj) {
		swipeRefreshLayout.setRefreshing(false);
		try {
			// On page 1 the response replaces couponList; for any later page the rows are
			// appended.
			if (pageIndex == 1) {
				couponList.clear();
			}

			ObjectMapper objectMapper = new ObjectMapper();// 创建jackson
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			JSONObject dataObj = obj.getJSONObject("data");
			JSONObject totalObj = dataObj.getJSONObject("total");

			// The status entries are rebuilt from data.total, e.g. unused_count 4 with status '0'
			// sets the status label to the unused name followed by （4）.
			courseBeans.clear();

			CourseBean bean1 = new CourseBean();
			bean1.setName(getString(R.string.coupon_filter_use0));
			bean1.setCount(totalObj.getInt("unused_count"));
			bean1.setId("0");
			bean1.setOrderby(0);
			bean1.setTotal_type("status");
			courseBeans.add(bean1);

			CourseBean bean2 = new CourseBean();
			bean2.setName(getString(R.string.coupon_filter_use1));
			bean2.setCount(totalObj.getInt("used_count"));
			bean2.setId("1");
			bean2.setOrderby(1);
			bean2.setTotal_type("status");
			courseBeans.add(bean2);

			// 初始化filter
			String state = statusFilter;
			// Only status '1' shows the used entry; any other status, including an empty one,
			// shows the unused entry.
			if ("1".equals(state)) {
				placeText.setText(bean2.getName() + "（" + bean2.getCount() + "）");
			} else {
				placeText.setText(bean1.getName() + "（" + bean1.getCount() + "）");
			}

			couponJsonList = dataObj.getJSONArray("list");
			// Three outcomes: rows present hide the loading state, an empty first page shows the
			// no-coupon tip, and an empty later page sets hasNoMore and shows the no-more-data
			// text.
			if (couponJsonList.length() > 0) {
				for (int i = 0; i < couponJsonList.length(); i++) {
					CouponRecord bean = objectMapper.readValue(couponJsonList.getJSONObject(i).toString(), CouponRecord.class);
					if (!couponList.contains(bean)) {
						couponList.add(bean);
					}
				}

				couponProgressBar.setVisibility(View.GONE);
				couponTipText.setVisibility(View.GONE);
			} else if (pageIndex == 1 && couponJsonList.length() == 0) {
				couponProgressBar.setVisibility(View.GONE);
				couponTipText.setVisibility(View.VISIBLE);
				couponTipText.setText(getString(R.string.mima_coupon_none));
				hideFooter();
			} else {

				CouponNewActivity.this.hasNoMore = true;
				footerMoreText2.setVisibility(View.VISIBLE);
				footerProgress2.setVisibility(View.GONE);
				footerMoreText2.setText(getString(R.string.message_board_no_more_data));
			}

			isLoadingMore = false;
		} catch (Exception e) {
			// A missing data, total or list key lands here; only the loading UI and footer are
			// hidden, and on page 1 the list stays cleared.
			couponProgressBar.setVisibility(View.GONE);
			couponTipText.setVisibility(View.GONE);
			// 隐藏底部加载中进度条
			hideFooter();
			e.printStackTrace();
		}
	}
}
