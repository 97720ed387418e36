/*
 * Builds the invite-friend hub screen: a set of tappable rows, each of which starts a different
 * sharing, recommendation or info screen. onCreate inflates the layout, reads the optional "flag"
 * extra, stores the context, then runs initView and initListener in that order, because the
 * listeners are attached to the views that initView looks up. Most rows first record a Countly
 * event with the same segmentation map before starting their target activity. Both the back button
 * and the hardware back key reopen MainActivityV9 when the screen was opened with flag "splash",
 * so the user is not left without a home screen.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.LocaleUtils;
import app.util.NetworkUtils;
import util.StatusBarHelper;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.cm.V9MZYActivity;
import net.syrivik.mima96.activity.cm.V9SignActivity;
import net.syrivik.mima96.activity.cm.V9YunshiActivity;
import net.syrivik.mima96.activity.course.V9ActivityListActivity;
import net.syrivik.mima96.activity.cp.V9CpIndexActivity;

public class V9InviteFriendActivity extends Activity {

	/**
	 * Link to the invite rules page; opens an in-app web view instead of a native screen.
	 */
	public TextView ruleDetailView;
	// 返回按钮
	public ImageButton backBtn;
	// 邀请记录
	public TextView inviteHistoryView;
	// 分享报告
	public LinearLayout l_share_report;
	// 分享签到
	public LinearLayout l_share_qiandao;
	// 分享运势
	public LinearLayout l_share_yunshi;
	// 分享 MZY
	public LinearLayout l_share_mzy_view;

	// 精选密码库
	public LinearLayout l_groom_mmk;
	// 精选课程
	public LinearLayout l_groom_class;
	// 精选互相测试
	public LinearLayout l_groom_hxbd;
	// 请求朋友生日
	public LinearLayout l_ask_birthday;
	// 来自哪里
	public String flag = "";
	/**
	 * Set in onCreate before any listener exists, so the click handlers that read it through
	 * getContext see a non-null value.
	 */
	public Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initView, or every findViewById there returns null.
		setContentView(R.layout.v9_invite_friend);
		StatusBarHelper.setStatusBar(this, true);
		LocaleUtils.applySavedLanguage(this);
		
		// getStringExtra returns null rather than throwing when the extra is absent, so flag can
		// still be null here; every check on it uses "splash".equals(flag), which accepts null.
		try {
			// 获取来自哪里
			flag = this.getIntent().getStringExtra("flag");
		} catch (Exception e) {
			flag = "";
		}
		mContext = this;
		// initView has to run before initListener, which calls setOnClickListener on the fields it
		// fills.
		initView();
		initListener();
	}

	/**
	 * Binds each row field to its view in the v9_invite_friend layout; any id that is missing from
	 * that layout leaves its field null.
	 */
	public final void initView() {
		backBtn = (ImageButton) findViewById(R.id.back_btn);
		inviteHistoryView = (TextView) findViewById(R.id.invite_history);
		l_share_report = (LinearLayout) findViewById(R.id.share_report);
		l_share_qiandao = (LinearLayout) findViewById(R.id.share_qiandao);
		l_share_yunshi = (LinearLayout) findViewById(R.id.share_yunshi);
		l_share_mzy_view = (LinearLayout) findViewById(R.id.share_mzy);
		l_groom_mmk = (LinearLayout) findViewById(R.id.groom_mmk);
		l_groom_class = (LinearLayout) findViewById(R.id.groom_class);
		l_groom_hxbd = (LinearLayout) findViewById(R.id.groom_hxbd);
		l_ask_birthday = (LinearLayout) findViewById(R.id.ask_birthday);
		ruleDetailView = (TextView) findViewById(R.id.rule_detail);
	}

	/**
	 * Attaches one anonymous click listener per row; the tracked rows share the appVersion,
	 * appPlat and countlySource keys, and only the event name and the target activity differ.
	 */
	public final void initListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the screen was launched with flag "splash", there is no home screen
				// underneath it, so MainActivityV9 is started before this one finishes.
				if ("splash".equals(flag)) {
					Intent intentHome = new Intent()
							.setClass(
									V9InviteFriendActivity.getContext(V9InviteFriendActivity.this),
									MainActivityV9.class);
					V9InviteFriendActivity.this.startActivity(intentHome);
				}
				V9InviteFriendActivity.this.finish();
			}
		});
		// 邀请密码库
		inviteHistoryView.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
			 Intent intent = new Intent(V9InviteFriendActivity
			 .getContext(V9InviteFriendActivity.this), MimakuSelectActivity.class);
			 V9InviteFriendActivity.this.startActivity(intent);
			 }
		});

		// 分享报告
		l_share_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh map is built on each click; appVersion joins "Android" and
				// CrashApplication.version with no separator, and countlySource "invite" marks
				// this screen as where the event came from.
				Map<String, Object> segmentation = new HashMap<String, Object>();
				segmentation.put("appVersion", "Android" + CrashApplication.version);
				segmentation.put("appPlat", "Android");
				segmentation.put("countlySource", "invite");
				// Records one occurrence of the event per tap, before the next screen starts.
				Countly.sharedInstance().events().recordEvent("CONTACTS", segmentation, 1);
				Intent intent = new Intent(V9InviteFriendActivity
						.getContext(V9InviteFriendActivity.this), V9CpIndexActivity.class);
				V9InviteFriendActivity.this.startActivity(intent);
			}
		});

		// 邀请签到
		l_share_qiandao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> segmentation = new HashMap<String, Object>();
				segmentation.put("appVersion", "Android" + CrashApplication.version);
				segmentation.put("appPlat", "Android");
				segmentation.put("countlySource", "invite");
				Countly.sharedInstance().events().recordEvent("SIGNIN", segmentation, 1);
				Intent intent = new Intent(V9InviteFriendActivity
						.getContext(V9InviteFriendActivity.this), V9SignActivity.class);
				V9InviteFriendActivity.this.startActivity(intent);
			}
		});

		// 每日运势
		l_share_yunshi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> segmentation = new HashMap<String, Object>();
				segmentation.put("appVersion", "Android" + CrashApplication.version);
				segmentation.put("appPlat", "Android");
				segmentation.put("countlySource", "invite");
				Countly.sharedInstance().events().recordEvent("DAILYFORTUNE", segmentation, 1);
				// The fortune screen opens only when a network is available; otherwise a short
				// no_network toast is shown and the screen stays put.
				if (NetworkUtils.isNetworkAvailable(V9InviteFriendActivity
						.getContext(V9InviteFriendActivity.this))) {
					Intent intent = new Intent(V9InviteFriendActivity
							.getContext(V9InviteFriendActivity.this), V9YunshiActivity.class);
					V9InviteFriendActivity.this.startActivity(intent);
				} else {
					Toast.makeText(V9InviteFriendActivity.getContext(V9InviteFriendActivity.this),
							V9InviteFriendActivity.this
									.getString(R.string.no_network),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// MZY 列表
		l_share_mzy_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> segmentation = new HashMap<String, Object>();
				segmentation.put("appVersion", "Android" + CrashApplication.version);
				segmentation.put("appPlat", "Android");
				segmentation.put("countlySource", "invite");
				Countly.sharedInstance().events().recordEvent("MIMASAYING_LIST", segmentation, 1);
				Intent intent = new Intent(V9InviteFriendActivity
						.getContext(V9InviteFriendActivity.this), V9MZYActivity.class);
				// Tells V9MZYActivity that it was opened from the invite screen.
				intent.putExtra("from", "invite");
				V9InviteFriendActivity.this.startActivity(intent);
			}
		});

		// 精选密码库
		l_groom_mmk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> segmentation = new HashMap<String, Object>();
				segmentation.put("appVersion", "Android" + CrashApplication.version);
				segmentation.put("appPlat", "Android");
				segmentation.put("countlySource", "invite");
				Countly.sharedInstance().events().recordEvent("INVITE_RECOMMENDMIMAKU", segmentation, 1);
				Intent intent = new Intent(V9InviteFriendActivity
						.getContext(V9InviteFriendActivity.this), V9ShareMimakuActivity.class);
				// Passes the screen title together with type "invite"; the hxbd row reuses the
				// same pattern with its own title and a different type.
				intent.putExtra("title", getResources().getString(R.string.tjmmk));
				// 邀请
				intent.putExtra("type", "invite");
				V9InviteFriendActivity.this.startActivity(intent);
			}
		});

		// 精选课程
		l_groom_class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> segmentation = new HashMap<String, Object>();
				segmentation.put("appVersion", "Android" + CrashApplication.version);
				segmentation.put("appPlat", "Android");
				segmentation.put("countlySource", "invite");
				Countly.sharedInstance().events().recordEvent("COURSE_LIST", segmentation, 1);
				Intent intent = new Intent(V9InviteFriendActivity
						.getContext(V9InviteFriendActivity.this), V9ActivityListActivity.class);
				// String concatenation gives the series extra the value "series=-1", while sid is
				// the int -1 and id is the int 0.
				intent.putExtra("series", "series=" + -1);
				intent.putExtra("title", getString(R.string.college_college));
				intent.putExtra("sid", -1);
				intent.putExtra("id", 0);
				V9InviteFriendActivity.this.startActivity(intent);
			}
		});

		// 精选互相测试
		l_groom_hxbd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records no Countly event, unlike the neighbouring rows, and opens
				// ShareMimakuActivity with type "hxbd".
				Intent intent = new Intent(V9InviteFriendActivity
						.getContext(V9InviteFriendActivity.this), ShareMimakuActivity.class);
				intent.putExtra("title", getResources().getString(R.string.tjhxbd));
				intent.putExtra("type", "hxbd");

				V9InviteFriendActivity.this.startActivity(intent);
			}
		});

		// 请求朋友生日
		l_ask_birthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> segmentation = new HashMap<String, Object>();
				segmentation.put("appVersion", "Android" + CrashApplication.version);
				segmentation.put("appPlat", "Android");
				segmentation.put("countlySource", "invite");
				Countly.sharedInstance().events().recordEvent("ASKBIRTH", segmentation, 1);
				Intent intent = new Intent(V9InviteFriendActivity
						.getContext(V9InviteFriendActivity.this), V9AskBirthdayActitivty.class);
				V9InviteFriendActivity.this.startActivity(intent);
			}
		});


		// Also untracked; builds its intent from the application context and passes the rules URL
		// and a localized title.
		ruleDetailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						V9TravelWebViewActivity.class);
				intent.putExtra("url", "https://wx.app-host.example/bulletin/detail/255");
				intent.putExtra("title", getString(R.string.invite_rules));
				V9InviteFriendActivity.this.startActivity(intent);
			}
		});

	}

	/**
	 * Handles the hardware back key the same way as the on-screen back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check means only the first key-down acts, so holding the key does not
		// start MainActivityV9 more than once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if ("splash".equals(flag)) {
				Intent intentHome = new Intent().setClass(mContext,
						MainActivityV9.class);
				startActivity(intentHome);
			}
			finish();

		}
		// The event is still handed to the superclass after finish has been requested.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Static accessor that the anonymous listeners use to reach the context stored in onCreate.
	 */
	public static Context getContext(V9InviteFriendActivity activity) {
		return activity.mContext;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the onStop call below so that Countly sees when this activity becomes
		// visible and when it stops being visible.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
}
