/*
 * Shows a dialog-styled menu of actions for one address-book contact passed in by the launching
 * intent. The actions are editing the contact, opening a count report chosen by membership and
 * age, fetching a quanxi report, a fly screen for paid members, a birthday wish, an invite,
 * deletion, and sharing to WeChat or handing share data on to ShareCommonActivity. onCreate copies
 * the intent extras into fields, then binds views and wires listeners, and later handlers read
 * only those fields. When a permission prompt interrupts an action, the pending action is
 * remembered (pendingShareType or the request code) so onRequestPermissionsResult can resume it.
 * Server calls use AuthRequest callbacks whose JSON "code" of 0 means success.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mob.MobSDK;

import app.enums.ModuleType;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import androidx.core.app.ActivityCompat;

import cache.CacheManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.report.CountReportChildActivity;
import net.syrivik.mima96.activity.report.CountReportChildVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportNVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.Fly;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ShareAddressBookDialogActivity extends Activity {
	/**
	 * Class simple name, used as the log tag and as the queue tag cancelled in onTouchEvent.
	 */
	public String tag = getClass().getSimpleName();

	/**
	 * Action rows, assigned in bindViews; setClickListeners dereferences every one of them, so
	 * bindViews must run first.
	 */
	public LinearLayout wxLayout;
	public LinearLayout wcLayout;
	public LinearLayout blLayout;
	public LinearLayout liunianLayout;
	public LinearLayout myInfoLayout;
	public LinearLayout countReportLayout;
	public LinearLayout quanxiLayout;
	public LinearLayout flyLayout;
	public LinearLayout birthdayLayout;
	public LinearLayout inviteLayout;
	public LinearLayout removeLayout;
	/**
	 * Filled only when the type extra equals the MRYS code, and forwarded only in that same case
	 * by the blLayout handler; otherwise it stays null.
	 */
	public String showContent;

	public Context context;
	/**
	 * Copied verbatim from intent extras and null when the caller omits them; they are passed
	 * through unchanged to ShareCommonActivity, ShareSDK and the SHARE_WEIXI preferences.
	 */
	public String shareUrl, shareImg, shareBody, shareTitle, shareType, recordId;
	/**
	 * -1 when the "record_id2" extra is absent; setSource stores it as text, so that case is saved
	 * as "-1".
	 */
	public int recordId2;
	/**
	 * Contact deserialized from the "addressbook" extra; nearly every handler reads its id, name,
	 * birth date or flags.
	 */
	public AddressBook addressBook;
	/**
	 * Local cache; the contact is deleted from it only after the server confirms deletion.
	 */
	public CacheManager addressBookStore;
	/**
	 * Request code that marks the storage prompt raised by shareWithPermission, so the result can
	 * resume the pending share.
	 */
	public int storageRequestCode = 1;
	/**
	 * Read in onCreate from the "quanxi" preferences; true shows the quanxi row and hides the fly
	 * row, false does the opposite, so exactly one of the two is visible.
	 */
	public Boolean quanxiValid = false;
	public Button confirmButton;
	public Button cancelButton;
	/**
	 * Last Fly parsed in ajaxGet; the field outlives the request only as the value handed to
	 * FlyActivity.
	 */
	public Fly fly;
	/**
	 * Request code that marks the location prompt raised by the fly row, so the result resumes the
	 * membership check.
	 */
	public int buyRequestCode = 2;
	/**
	 * Shared by dialogsQuanxi and dialogBuy; the button listeners read this field at click time,
	 * so they dismiss whichever dialog was created last.
	 */
	public AlertDialog dialog;
	public View dialogView;
	/**
	 * Set to "wx" or "wc" before any storage prompt; the empty default matches no case in the
	 * result switch, so nothing is shared.
	 */
	public String pendingShareType = "";

	@Override
	public Resources getResources() {//禁止app字体大小跟随系统字体大小调节
		// Compares fontScale with exactly 1.0f and only rewrites the configuration when it
		// differs, e.g. a system scale of 1.3 is reset to 1.0 and pushed through
		// updateConfiguration before the resources are returned; later calls then find 1.0 and
		// skip the update.
		Resources resources = super.getResources();
		if (resources != null && resources.getConfiguration() != null &&
				resources.getConfiguration().fontScale != 1.0f) {
			Configuration configuration = resources.getConfiguration();
			configuration.fontScale = (float) 1.0;
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}
		return resources;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_addressbook_dialog);
		this.context = this;


		// Full screen width but only as tall as its content, so the dialog-themed window spans the
		// screen horizontally.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addressBookStore = new CacheManager(context);

		shareUrl = getIntent().getStringExtra("share_url");
		shareImg = getIntent().getStringExtra("share_img");
		shareBody = getIntent().getStringExtra("share_body");
		shareTitle = getIntent().getStringExtra("share_title");
		shareType = getIntent().getStringExtra("type");
		recordId = getIntent().getStringExtra("record_id");
		recordId2 = getIntent().getIntExtra("record_id2", -1);
		// Null when the caller passed no "addressbook" extra.
		addressBook = (AddressBook) getIntent().getSerializableExtra("addressbook");

		// Only the MRYS type carries a show_content extra; for any other type showContent stays
		// null.
		if (ModuleType.MRYS.getCode().equals(shareType)) {
			showContent = getIntent().getStringExtra("show_content");
		}

		// Views must be bound before listeners are attached to them.
		bindViews();
		setClickListeners();

		// Missing preference file or key both leave quanxiValid false, which shows the fly row.
		SharedPreferences shared = getSharedPreferences("quanxi", Context.MODE_PRIVATE);
		if (shared != null) {
			quanxiValid = shared.getBoolean("isvalid", false);
		}

		if (quanxiValid) {
			quanxiLayout.setVisibility(View.VISIBLE);
			flyLayout.setVisibility(View.GONE);
		} else {
			quanxiLayout.setVisibility(View.GONE);
			flyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Storage results resume the remembered share and then always close the dialog, whether or
		// not the permission was granted.
		if (requestCode == storageRequestCode) {
			// Only the first result is checked; for the fly prompt that is coarse location, the
			// first entry of the requested array.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				switch (pendingShareType) {
					case "wx":
						shareToWechat();
						break;
					case "wc":
						shareToWechatMoments();
						break;
				}
			} else {
				Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
			}
			finish();
		} else if (requestCode == buyRequestCode) {
			// Resumes the same membership branch as the fly row click, which was interrupted by
			// the location prompt; unlike the storage case, the dialog stays open afterwards.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (CrashApplication.isPaidMember()) {
					ajaxGet();
				} else {
					try {
						dialogBuy();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch no view consumes cancels queued requests under this activity's tag and closes
		// the dialog.
		CrashApplication.getHttpQueue().cancelAll(tag);
		finish();
		return true;
	}

	public final void setClickListeners() {
		myInfoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline taps only show a toast and leave the dialog open; the analytics event is
				// recorded only when the network is available.
				if (NetworkUtils.isNetworkAvailable(context)) {
					Map<String, Object> map = new HashMap<>();
					map.put("appVersion", "Android" + CrashApplication.version);
					map.put("appPlat", "Android");
					map.put("countlySource", "contacts");
					Countly.sharedInstance().events().recordEvent("CHECK_CONTACTS_INFO", map, 1);

					Bundle b = new Bundle();
					b.putSerializable("addressBook", addressBook);
					Intent CountReport = new Intent(context, AddressBookAddActivity.class);
					CountReport.putExtras(b);
					// Opens the contact editor with the contact under "addressBook" and request
					// code 1, then closes this dialog.
					startActivityForResult(CountReport, 1);
					finish();
				} else {
					Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		countReportLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					Map<String, Object> map = new HashMap<>();
					map.put("appVersion", "Android" + CrashApplication.version);
					map.put("appPlat", "Android");
					map.put("countlySource", "contacts");
					Countly.sharedInstance().events().recordEvent("CHECK_CONTACTS_REPORT", map, 1);
					//检测直接查看
					int year = addressBook.getYear();
					int month = addressBook.getMonth();
					int day = addressBook.getDay();
					// Routing: a member gets the full VIP report (adult) or child VIP report; a
					// non-member gets the VIP report only when all four purchased flags are true,
					// otherwise the non-VIP or plain child report. For example, a non-member adult
					// whose career flag is false lands in V9CountReportNVipActivity with an empty
					// orderId.
					boolean isVip = CrashApplication.isPaidMember(); //先检测是否vip用户
					if (isVip) {
						boolean isChild = CrashApplication.isChild(year, month, day);
						if (!isChild) {//检测是儿童大报告还是普通大报告
							Intent CountReport = new Intent().setClass(context, V9CountReportVipActivity.class);
							Bundle bd = new Bundle();
							// Null tel or idcard is sent as an empty string, so the receiver
							// always gets a non-null value.
							bd.putString("tel", addressBook.tel != null ? addressBook.tel : "");
							bd.putString("idcard", addressBook.idcard != null ? addressBook.idcard : "");
							bd.putInt("year", year);
							bd.putInt("month", month);
							bd.putInt("day", day);
							bd.putInt("control", 3);
							// Appending "" turns a null name into the text "null" rather than a
							// null extra.
							bd.putString("name", addressBook.name + "");
							bd.putSerializable("addressbook", addressBook);
							bd.putString("addressbook_id", addressBook.id);
							bd.putString("from", "AddressBook");
							if(addressBook.isLunar){
								bd.putBoolean("is_lunar",true);
							}else {
								bd.putBoolean("is_lunar",false);
							}
							CountReport.putExtras(bd);
							startActivity(CountReport);
						} else {
							// The child VIP report receives only the birth date, name and lunar
							// flag, with is_save false and no contact id.
							Intent CountReport = new Intent().setClass(getApplicationContext(), CountReportChildVipActivity.class);
							CountReport.putExtra("year", year);
							CountReport.putExtra("month", month);
							CountReport.putExtra("day", day);
							CountReport.putExtra("name", addressBook.name + "");
							if(addressBook.isLunar){
								CountReport.putExtra("is_lunar",true);
							}else {
								CountReport.putExtra("is_lunar",false);
							}
							CountReport.putExtra("is_save",false);
							startActivity(CountReport);
						}
					} else {
						//检测是否有等级描述，有则是大报告，无则是免费报告（免费报告即按照勾选的无需付费）
						boolean isChild = CrashApplication.isChild(year, month, day);
						if (!isChild) {
							// All four flags must be true; any single false flag routes the
							// non-member to the non-VIP report.
							if (addressBook.getIsPersonality() && addressBook.getIsCareer()
									&& addressBook.getIsInterpersonal()
									&& addressBook.getIsLiunian()) {
								// This non-member path sends no tel, idcard, contact id or
								// serialized contact, unlike the member path.
								Intent CountReport = new Intent().setClass(context, V9CountReportVipActivity.class);
								Bundle bd = new Bundle();
								bd.putInt("year", year);
								bd.putInt("month", month);
								bd.putInt("day", day);
								bd.putInt("control", 3); //控制 从通讯录过来的是 3
								bd.putString("name", addressBook.name + "");
								bd.putBoolean("is_lunar", addressBook.isLunar);
								bd.putString("from", "AddressBook");
								CountReport.putExtras(bd);
								startActivity(CountReport);
							} else {
								Intent CountReport = new Intent().setClass(getApplicationContext(), V9CountReportNVipActivity.class);
								Bundle bd = new Bundle();
								bd.putInt("year", year);
								bd.putInt("month", month);
								bd.putInt("day", day);
								bd.putInt("control", 3);//控制 从通讯录过来的是 3
								bd.putString("orderId", "");
								bd.putString("name", addressBook.name + "");
								bd.putString("addressbook_id", addressBook.id);
								bd.putSerializable("addressbook", addressBook);
								bd.putString("from","AddressBook");
								if(addressBook.isLunar){
									bd.putBoolean("is_lunar",true);
								}else {
									bd.putBoolean("is_lunar",false);
								}
								CountReport.putExtras(bd);
								startActivity(CountReport);

							}
						} else {
							if (addressBook.getIsPersonality() && addressBook.getIsInterpersonal()
									&& addressBook.getIsCareer() && addressBook.getIsLiunian()) {
								// Here the name is passed as is, so a null name arrives as null
								// instead of "null".
								Intent CountReport = new Intent().setClass(getApplicationContext(),CountReportChildVipActivity.class);
								CountReport.putExtra("year", year);
								CountReport.putExtra("month", month);
								CountReport.putExtra("day", day);
								CountReport.putExtra("name", addressBook.name);
								if(addressBook.isLunar){
									CountReport.putExtra("is_lunar",true);
								}else {
									CountReport.putExtra("is_lunar",false);
								}
								CountReport.putExtra("is_save",false);
								CountReport.putExtra("addressbook_id",addressBook.id);
                                CountReport.putExtra("orderId","");
								startActivity(CountReport);
							} else {
                                // Non-member child without all four flags gets the plain child
                                // report, still carrying the contact id and an empty orderId.
                                Intent CountReport = new Intent().setClass(getApplicationContext(), CountReportChildActivity.class);
                                CountReport.putExtra("year", year);
                                CountReport.putExtra("month", month);
                                CountReport.putExtra("day", day);
								if(addressBook.isLunar){
									CountReport.putExtra("is_lunar",true);
								}else {
									CountReport.putExtra("is_lunar",false);
								}
								CountReport.putExtra("is_save",false);
                                CountReport.putExtra("name", addressBook.name + "");
                                CountReport.putExtra("addressbook_id", addressBook.id);
                                CountReport.putExtra("orderId","");
                                startActivity(CountReport);
							}
						}
					}

				} else {
					Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});

		quanxiLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					Map<String, Object> map = new HashMap<>();
					map.put("appVersion", "Android" + CrashApplication.version);
					map.put("appPlat", "Android");
					map.put("countlySource", "contacts");
					// Logs the same event name as the count report row, so both rows count
					// together in analytics.
					Countly.sharedInstance().events().recordEvent("CHECK_CONTACTS_REPORT", map, 1);

					String tel = addressBook.tel;
					String idcard = addressBook.idcard;

					// Only lengths are checked: the phone must be exactly 11 characters and the id
					// card exactly 18. A 10-character phone, for instance, shows a tip and opens
					// the editor, and this dialog stays open because it returns without finishing.
					if (StringUtils.isBlank(tel) || tel.length() != 11) {
						Toast.makeText(context.getApplicationContext(), getString(R.string.address_book_phone_tip), Toast.LENGTH_SHORT).show();
						Bundle b = new Bundle();
						b.putSerializable("addressBook", addressBook);
						Intent CountReport = new Intent(context, AddressBookAddActivity.class);
						CountReport.putExtras(b);
						startActivityForResult(CountReport, 1);
						return;
					}
					if (StringUtils.isBlank(idcard) || idcard.length() != 18) {
						Toast.makeText(context.getApplicationContext(), getString(R.string.address_book_idcard_tip), Toast.LENGTH_SHORT).show();
						Bundle b = new Bundle();
						b.putSerializable("addressBook", addressBook);
						Intent CountReport = new Intent(context, AddressBookAddActivity.class);
						CountReport.putExtras(b);
						startActivityForResult(CountReport, 1);
						return;
					}
					// Both fields passed the checks, so the server decides whether the report can
					// be built.
					requestQuanxiReport(tel, idcard);
				} else {
					Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});

		flyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both location permissions are requested together under buyRequestCode; only
				// coarse location is checked before asking.
				final String[] PERMISSION_BLUETOOTH = {
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION
				};

				int locationPermission = ContextCompat.checkSelfPermission(context,
						Manifest.permission.ACCESS_COARSE_LOCATION);


				if (locationPermission != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(ShareAddressBookDialogActivity.this,
							PERMISSION_BLUETOOTH, buyRequestCode);
					// The flow continues in onRequestPermissionsResult once the user answers.
					return;
				}

				//检测是否会员
				if (CrashApplication.isPaidMember()) {
					ajaxGet();
				} else {
					// Failures while building or showing the purchase dialog are printed and the
					// dialog simply does not appear.
					try {
						dialogBuy();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		birthdayLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the whole contact under "addressBook" and leaves this dialog open behind
				// the birthday wish screen.
				if (NetworkUtils.isNetworkAvailable(context)) {
					Properties params = new Properties();
					params.setProperty("name", "birthday_wish");
					Intent i = new Intent(context, AddressBookBirthdayWishActivity.class);
					i.putExtra("addressBook", addressBook);
					startActivity(i);
				} else {
					Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});

		inviteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the invite share with no contact data; this dialog stays open.
				if (NetworkUtils.isNetworkAvailable(context)) {
					Properties params = new Properties();
					params.setProperty("name", "contacts");
					Intent i = new Intent(context, ShareMimakuActivity.class);
					i.putExtra("title", "推荐密码酷");
					i.putExtra("type", "invite");
					startActivity(i);
				} else {
					Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		removeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion happens only from the confirmation dialog's positive button.
				if (NetworkUtils.isNetworkAvailable(context)) {
					Properties params = new Properties();
					params.setProperty("name", "remove");
					showRemoveConfirm();
				} else {
					Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		wxLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records "wx" as pending so a storage prompt can resume the WeChat share.
				shareWithPermission("wx");
			}
		});
		wcLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records "wc" as pending so a storage prompt can resume the Moments share.
				shareWithPermission("wc");
			}
		});
		liunianLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards the stored share data with the type forced to the LIUNIAN code, then
				// closes the dialog.
				Intent i = new Intent(context, ShareCommonActivity.class);
				i.putExtra("share_url", shareUrl);
				i.putExtra("share_title", shareTitle);
				i.putExtra("share_body", shareBody);
				i.putExtra("share_img", shareImg);
				i.putExtra("record_id", recordId);
				i.putExtra("record_id2", recordId2);
				i.putExtra("type", ModuleType.LIUNIAN.getCode());
				startActivity(i);
				finish();
			}
		});
		blLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ShareCommonActivity.class);
				i.putExtra("share_url", shareUrl);
				i.putExtra("share_title", shareTitle);
				i.putExtra("share_body", shareBody);
				i.putExtra("share_img", shareImg);
				i.putExtra("record_id", recordId);
				i.putExtra("record_id2", recordId2);
				// A "liunian" type is sent on as the REPORT code and any other type unchanged;
				// e.g. a dialog opened with type "liunian" makes ShareCommonActivity receive the
				// REPORT code.
				if ("liunian".equals(shareType)) {
					i.putExtra("type", ModuleType.REPORT.getCode());
				} else {
					i.putExtra("type", shareType);
				}
				if (ModuleType.MRYS.getCode().equals(shareType)) {
					i.putExtra("show_content", showContent);
				}
				startActivity(i);
				finish();
			}
		});
	}

	public void ajaxGet() {

		Map<String, Object> map = new HashMap<>();
		map.put("appVersion", "Android" + CrashApplication.version);
		map.put("appPlat", "Android");
		map.put("countlySource", "contacts");
		Countly.sharedInstance().events().recordEvent("FLYSTAR", map, 1);

		// The contact id is appended to the path, so a contact without an id would request the
		// path ending in "null".
		String action = "https://api.mimaku.cn/apiv3/app/a2i/cp/fly/addressbook/" + addressBook.id;

		String url = UrlBuilder.appendAppParams(action);

		Log.i(tag, url);

		new AuthRequest(context, Method.GET, url, "fly", false) {

			@Override
			public void onError(VolleyError volleyError) {
				volleyError.printStackTrace();
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					int code = json.getInt("code");
					if (code == 0) {
						//成功
						JSONObject jsonObject = json.getJSONObject("data");
						ObjectMapper objMapper = new ObjectMapper();
						// Unknown fields in the server JSON are ignored so extra properties do not
						// abort parsing.
						objMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						// Only the "hf" object inside "data" is mapped to Fly; the result is kept
						// in the field before the screen is opened.
						fly = objMapper.readValue(jsonObject.getJSONObject("hf").toString(), Fly.class);

						// This local Intent is also named fly and hides the field, which is why
						// the next line reaches the field through the outer instance.
						Intent fly = new Intent(context, FlyActivity.class);
						fly.putExtra("json", ShareAddressBookDialogActivity.this.fly);
						fly.putExtra("year", addressBook.year);
						fly.putExtra("month", addressBook.month);
						fly.putExtra("day", addressBook.day);
						startActivity(fly);
					} else {
						// Any non-zero code shows the server message; parse errors and network
						// errors are only printed.
						Toast.makeText(context, json.getString("message"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	public final void shareWithPermission(String platform) {
		pendingShareType = platform;
		// Android 12L及以下且未有读写SD卡权限时才申请
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// 申请读写SD卡权限
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					storageRequestCode);
			return;
		}
		// 有存储权限，再根据当前处理的平台直接执行分享
		switch (platform) {
			case "wx":  // 微信
				shareToWechat();
				break;
			case "wc":  // 微信朋友圈
				shareToWechatMoments();
				break;
		}
		finish();
	}

	public final void requestDeleteAddressBook() {

		// The path carries the member id, then the contact id.
		String action = "https://api.mimaku.cn/apiv3/app/a2i/addressbook/delete/" + CrashApplication.getInstance().getMemberId()
				+ "/" + addressBook.id;
		String url = UrlBuilder.appendAppParams(action);

		new AuthRequest(context, Method.GET, url, "addressbook_delete", false) {

			@Override
			public void onError(VolleyError volleyError) {
				volleyError.printStackTrace();
			}

			@Override
			public void onSuccess(String response) {

				Log.i("TAG", "onMySuccess: " + response);
				try {
					JSONObject json = new JSONObject(response);
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					int code = json.getInt("code");
					if (code == 0) {
						//成功
						addressBookStore.delete(addressBook);
						Intent intent = new Intent();
						intent.putExtra("addressBook", addressBook);
						ShareAddressBookDialogActivity.this.setResult(2, intent);
						ShareAddressBookDialogActivity.this.finish();
					} else {
						// A non-zero code shows the server message and leaves the dialog open.
						Toast.makeText(context, json.getString("message"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	public final void showRemoveConfirm() {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				ShareAddressBookDialogActivity.this);
		builder.setIcon(R.drawable.info);
		builder.setTitle(ShareAddressBookDialogActivity.this.getResources().getString(
				R.string.confirm_hint));
		builder.setMessage(getResources().getString(
				R.string.confirm_addressbook_detail_remove));
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					// Confirming starts the server deletion; the activity closes only if it
					// succeeds.
					public void onClick(DialogInterface dialog, int whichButton) {
						requestDeleteAddressBook();
					}
				});
		builder.setNegativeButton(ShareAddressBookDialogActivity.this.getResources()
						.getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					// Cancelling closes the whole activity, not just the confirmation.
					public void onClick(DialogInterface dialog, int i) {
						ShareAddressBookDialogActivity.this.finish();
					}
				});
		builder.show();
	}


	public void dialogsQuanxi(String string) {
		// Reuses the count VIP layout as a warm-prompt box: the given text goes into intro,
		// direction is hidden and "know" dismisses.
		dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_dialog,
				null);

		TextView title = (TextView) dialogView.findViewById(R.id.title);
		TextView intro = (TextView) dialogView.findViewById(R.id.intro);
		TextView direction = (TextView) dialogView.findViewById(R.id.direction);
		TextView know = (TextView) dialogView.findViewById(R.id.know);
		title.setText(getString(R.string.warm_prompt));
		know.setVisibility(View.VISIBLE);
		intro.setText(string);
		intro.setTextSize(14);
		direction.setVisibility(View.GONE);
		know.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new AlertDialog.Builder(context, R.style.home_dialog)
				.create();
		// The custom view is installed after show because AlertDialog installs its own layout
		// while showing, which would replace a view set earlier.
		dialog.show();
		dialog.setContentView(dialogView);
	}

	public void dialogBuy() {
		dialogView = LayoutInflater.from(context).inflate(R.layout.buy_dialog,
				null);
		confirmButton = (Button) dialogView.findViewById(R.id.btn_commit);
		cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
		Builder builder = new Builder(context);
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline taps keep the purchase dialog open and only show a toast.
				if (NetworkUtils.isNetworkAvailable(context)) {
					openRecharge();
					dialog.dismiss();
				} else {
					Toast.makeText(
							context,
							ShareAddressBookDialogActivity.this
									.getString(R.string.no_network),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		builder.setView(dialogView);
		dialog = builder.create();
		// Not cancelable, so only the two buttons close it.
		dialog.setCancelable(false);
		try {
			// A failure to show is ignored and no purchase dialog appears.
			dialog.show();
		} catch (Exception e) {
		}
	}


	public final void openRecharge() {

		Map<String, Object> map = new HashMap<>();
		map.put("appVersion", "Android" + CrashApplication.version);
		map.put("appPlat", "Android");
		map.put("countlySource", "contacts");
		Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", map, 1);

		Bundle b = new Bundle();
		// Opens the purchase screen for product type "contacts"; this dialog stays open
		// underneath.
		Intent recharge = new Intent(context, BuyOrSubscriptionActivity.class);
		b.putString("productType", "contacts");
		recharge.putExtras(b);
		startActivity(recharge);
	}

	public void setPro() {
		// Writes the SHARE_WEIXI preferences with the current user's data and the share text; note
		// the "url" key receives shareImg, not shareUrl.
		SharedPreferences pref = getSharedPreferences("SHARE_WEIXI", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt("userId", CrashApplication.getInstance().getUid());
		editor.putBoolean("isShare", true);
		// An empty user name is saved as a placeholder text instead.
		if ("".equals(CrashApplication.getInstance().getCurrentUser().getName())) {
			editor.putString("name", "未命名");
		} else {
			editor.putString("name", CrashApplication.getInstance()
					.getCurrentUser().getName());
		}
		editor.putInt("year", CrashApplication.getInstance().getCurrentUser()
				.getSolarYear());
		editor.putInt("month", CrashApplication.getInstance().getCurrentUser()
				.getSolarMonth());
		editor.putInt("day", CrashApplication.getInstance().getCurrentUser()
				.getSolarDay());
		editor.putString("title", shareTitle);
		editor.putString("body", shareBody);
		editor.putString("url", shareImg);
		// shareType must be non-null here because equals is called on it; only the "report" type
		// adds the table name.
		if (shareType.equals("report")) {
			editor.putString("table_name", "addressbook");
		}
		// commit writes synchronously, so the values are stored before the share call that
		// follows.
		editor.commit();
	}

	public void setSource() {
		SharedPreferences pref = getSharedPreferences("SHARE_SOURCE", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		// "liunian" and "report" store source 1, "mzy" stores 0, and any other type leaves the
		// earlier source value untouched.
		if ("liunian".equals(shareType)) {
			editor.putInt("source", 1);
		}
		// From here shareType must be non-null, since equals is called on it directly.
		if (shareType.equals("report")) {
			editor.putInt("source", 1);
		}
		if (shareType.equals("mzy")) {
			editor.putInt("source", 0);
		}
		// Stored as text, so a missing record_id2 is saved as "-1".
		editor.putString("record_id", recordId2 + "");
		editor.commit();
		// Reads back the source just committed; -1 means none was ever set.
		Log.i("url==", pref.getInt("source", -1) + "");
	}

	public final void requestQuanxiReport(String tel, String idcard) {

		// Member id, phone and id card travel as query parameters appended verbatim.
		String action = "https://api.mimaku.cn/apiv3/app/a2i/cp/quanxi/report?uid=" + CrashApplication.getInstance().getMemberId()
				+ "&mobilephone=" + tel + "&idcard=" + idcard;
		String url = UrlBuilder.appendAppParams(action);
		Log.i("url", "requestQuanxiReport");
		new AuthRequest(context, Method.GET, url, "addressbook_quanxi_report", false) {

			@Override
			public void onError(VolleyError volleyError) {
				volleyError.printStackTrace();
			}

			@Override
			public void onSuccess(String response) {

				Log.i("TAG", "onMySuccess: " + response);
				try {
					JSONObject json = new JSONObject(response);
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					int code = json.getInt("code");
					if (code == 0) {
						//成功
						JSONObject jsonObject = json.getJSONObject("data");
						// A code of 0 can still carry success false, which the else branch
						// handles.
						boolean success = jsonObject.getBoolean("success");
						if (success) {
							// On success the report URL opens in the common web view titled as the
							// quanxi report.
							String reportUrl = jsonObject.getString("url");
							Intent notice = new Intent(getApplicationContext(),
									WebViewCommonActivity.class);
							notice.putExtra("url", reportUrl);
							notice.putExtra("title", "全息报告");
							startActivity(notice);
						}else{
							// Only the "zupuform" target opens the editor and closes this dialog;
							// any other topage value does nothing.
							if("zupuform".equals(jsonObject.getString("topage"))){//缺少相应信息，只支持编辑

								Toast.makeText(context, jsonObject.getString("message"),
										Toast.LENGTH_SHORT).show();

								Bundle b = new Bundle();
								b.putSerializable("addressBook", addressBook);
								Intent i = new Intent(context, AddressBookAddActivity.class);
								i.putExtras(b);
								startActivityForResult(i, 1);
								finish();

							}
						}
					} else {
						// A non-zero code shows the server message and keeps the dialog open.
						Toast.makeText(context, json.getString("message"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}


	public final void bindViews() {
		// Each row id must exist in share_addressbook_dialog, or the listener setup will fail on a
		// null view.
		wxLayout = (LinearLayout) findViewById(R.id.linearLayout_wx);
		wcLayout = (LinearLayout) findViewById(R.id.linearLayout_wc);
		blLayout = (LinearLayout) findViewById(R.id.linearLayout_bl);
		liunianLayout = (LinearLayout) findViewById(R.id.linearLayout_ln);
		myInfoLayout = (LinearLayout) findViewById(R.id.linearLayout_myinfo);
		countReportLayout = (LinearLayout) findViewById(R.id.linearLayout_countReport);
		quanxiLayout = (LinearLayout) findViewById(R.id.linearLayout_quanxi);
		flyLayout = (LinearLayout) findViewById(R.id.linearLayout_fly);
		birthdayLayout = (LinearLayout) findViewById(R.id.linearLayout_birthday);
		inviteLayout = (LinearLayout) findViewById(R.id.linearLayout_invite);
		removeLayout = (LinearLayout) findViewById(R.id.linearLayout_remove);
	}

	// 执行微信分享
	public final void shareToWechat() {
		// 初始化ShareSDK（确保在分享前已初始化）
		MobSDK.init(this);

		// 创建分享参数
		Platform.ShareParams shareParams = new Platform.ShareParams();
		// Shared as a web page with the stored title, body, image and link.
		shareParams.setShareType(Platform.SHARE_WEBPAGE); // 分享网页类型
		shareParams.setTitle(shareTitle);
		shareParams.setText(shareBody);
		shareParams.setImageUrl(shareImg); // 需为本地路径或可访问的网络URL
		shareParams.setUrl(shareUrl);

		// The preferences are written before sharing; setSource runs only for the liunian, report
		// and mzy types.
		setPro();
		if ("liunian".equals(shareType)) {
			setSource();
		} else if ("report".equals(shareType) || "mzy".equals(shareType)) {
			setSource();
		}

		// 执行微信分享
		Platform platform = ShareSDK.getPlatform(Wechat.NAME);
		// No action listener is set, so the share outcome is not reported here; the caller
		// finishes the activity right after.
		platform.share(shareParams);
	}

	// 执行微信朋友圈分享
	public final void shareToWechatMoments() {
		// 初始化ShareSDK（确保在分享前已初始化）
		MobSDK.init(this);

		// 创建分享参数
		Platform.ShareParams shareParams = new Platform.ShareParams();
		// Same web-page parameters as the WeChat share, sent to Moments instead.
		shareParams.setShareType(Platform.SHARE_WEBPAGE); // 分享网页类型
		shareParams.setTitle(shareTitle);
		shareParams.setText(shareBody);
		shareParams.setImageUrl(shareImg); // 需为本地路径或可访问的网络URL
		shareParams.setUrl(shareUrl);

		// Same preference writes as the WeChat path, with setSource limited to the liunian, report
		// and mzy types.
		setPro();
		if ("liunian".equals(shareType)) {
			setSource();
		} else if ("report".equals(shareType) || "mzy".equals(shareType)) {
			setSource();
		}

		// 执行微信朋友圈分享
		Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
		// As with WeChat, the result is not observed and the caller finishes the activity next.
		platform.share(shareParams);
	}
}
