/*
 * Invite-friends hub page: it reads the "flag" extra, attaches one click handler per entry tile,
 * and each tile opens a sharing or recommendation page. Apart from the invite history entry, each
 * tile handler first records a Countly event with the same invite segmentation and then starts its
 * target activity. The fortune tile also requires a network connection. The on-screen back button
 * and the hardware back key follow one rule: with a "splash" flag they first start MainActivityV9,
 * then the page finishes. Countly session calls are tied to onStart and onStop.
 */
package net.syrivik.mima96.activity.my;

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

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.MimakuSelectActivity;
import net.syrivik.mima96.activity.V9AskBirthdayActitivty;
import net.syrivik.mima96.activity.V9ShareMimakuActivity;
import net.syrivik.mima96.activity.cm.V9MZYActivity;
import net.syrivik.mima96.activity.cm.V9SignActivity;
import net.syrivik.mima96.activity.cm.V9YunshiActivity;
import net.syrivik.mima96.activity.course.V9ActivityListActivity;
import net.syrivik.mima96.activity.cp.V9CpIndexActivity;

/**
 * 邀请好友页面
 */
public class V10InviteFriendActivity extends BaseActivity {

    public ImageButton backButton;
    public TextView inviteHistory, titleView;
    /**
     * Entry tiles of the page; bindEvents attaches a listener to each one that initView looks up,
     * so a new tile needs both a findViewById there and a listener there.
     */
    public LinearLayout shareReport, shareQiandao, shareYunshi, shareMzy, groomMmk, groomClass, spareLayout, askBirthday;

    /**
     * Holds the "flag" intent extra and can be null when the extra is absent. That is why every
     * check is written as "splash".equals(entryFlag) rather than calling equals on the field.
     */
    public String entryFlag = "";  //进入本页面的来源
    /**
     * Set to this activity in onCreate and read back through getHostContext by the click handlers;
     * it is null before onCreate runs.
     */
    public Context context;

    @Override
    public void onDestroyActivity() {
    }

    @Override
    public int setContentLayout() {
        return R.layout.v10_invite_friend;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtils.applySavedLanguage(this);
        try {
            // getStringExtra returns null rather than throwing when the extra is missing; the
            // catch only resets the field to an empty string if reading the intent itself fails.
            entryFlag = getIntent().getStringExtra("flag");
        } catch (Exception e) {
            entryFlag = "";
        }
        context = this;
        // initView must run before bindEvents, because bindEvents calls setOnClickListener on the
        // fields that initView fills; reversing the order would throw a NullPointerException.
        initView();
        bindEvents();
        initSystemBar();
    }

    private void initView() {
        backButton = findViewById(R.id.back_btn);

        inviteHistory = findViewById(R.id.invite_history);

        shareReport = findViewById(R.id.share_report);
        shareQiandao = findViewById(R.id.share_qiandao);
        shareYunshi = findViewById(R.id.share_yunshi);
        shareMzy = findViewById(R.id.share_mzy);
        groomMmk = findViewById(R.id.groom_mmk);
        groomClass = findViewById(R.id.groom_class);
        askBirthday = findViewById(R.id.ask_birthday);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int cnt = event.getRepeatCount();
        // Key code 4 is Android's back key; requiring a repeat count of 0 reacts only to the first
        // press, not to the auto-repeat events sent while the key is held.
        if (keyCode == 4 && cnt == 0) {
            // When opened with flag "splash", MainActivityV9 is started before this page finishes,
            // so leaving lands on the main page; any other or missing flag just finishes.
            if ("splash".equals(entryFlag)) {
                Intent earttt = new Intent().setClass(context, MainActivityV9.class);
                startActivity(earttt);
            }
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    private void bindEvents() {
        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same splash check as onKeyDown, so the on-screen back button and the hardware
                // back key leave the page the same way.
                if ("splash".equals(entryFlag)) {
                    Intent intent = new Intent().setClass(getHostContext(V10InviteFriendActivity.this), MainActivityV9.class);
                    startActivity(intent);
                }
                finish();
            }
        });
        // 邀请历史
        inviteHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MimakuSelectActivity with no extras and no analytics event, unlike the
                // share tiles below.
                Intent intent = new Intent(getHostContext(V10InviteFriendActivity.this), MimakuSelectActivity.class);
                startActivity(intent);
            }
        });
        // 好友密报
        shareReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every tile handler builds the same three segmentation entries: appVersion is
                // "Android" followed by CrashApplication.version, appPlat is fixed, and
                // countlySource "invite" marks this page as the source. Only the event key and the
                // target activity differ between tiles.
                final Map<String, Object> ensureMap = new HashMap<>();
                ensureMap.put("appVersion", "Android" + CrashApplication.version);
                ensureMap.put("appPlat", "Android");
                ensureMap.put("countlySource", "invite");
                // Records one occurrence (count 1) of the event before the next page is started.
                Countly.sharedInstance().events().recordEvent("CONTACTS", ensureMap, 1);
                Intent intent = new Intent(getHostContext(V10InviteFriendActivity.this), V9CpIndexActivity.class);
                startActivity(intent);
            }
        });
        // 签到
        shareQiandao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Map<String, Object> ensureMap = new HashMap<>();
                ensureMap.put("appVersion", "Android" + CrashApplication.version);
                ensureMap.put("appPlat", "Android");
                ensureMap.put("countlySource", "invite");
                Countly.sharedInstance().events().recordEvent("SIGNIN", ensureMap, 1);

                Intent intent = new Intent(getHostContext(V10InviteFriendActivity.this), V9SignActivity.class);
                startActivity(intent);
            }
        });
        // 每日运势
        shareYunshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Map<String, Object> ensureMap = new HashMap<>();
                ensureMap.put("appVersion", "Android" + CrashApplication.version);
                ensureMap.put("appPlat", "Android");
                ensureMap.put("countlySource", "invite");
                Countly.sharedInstance().events().recordEvent("DAILYFORTUNE", ensureMap, 1);
                // The fortune page opens only with a network connection. Offline, a short toast
                // shows the no_network string and nothing is started, though the DAILYFORTUNE
                // event has already been recorded above.
                if (NetworkUtils.isNetworkAvailable(getHostContext(V10InviteFriendActivity.this))) {
                    Intent intent = new Intent(getHostContext(V10InviteFriendActivity.this), V9YunshiActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getHostContext(V10InviteFriendActivity.this), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 密藏颜
        shareMzy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Map<String, Object> ensureMap = new HashMap<>();
                ensureMap.put("appVersion", "Android" + CrashApplication.version);
                ensureMap.put("appPlat", "Android");
                ensureMap.put("countlySource", "invite");
                Countly.sharedInstance().events().recordEvent("MIMASAYING_LIST", ensureMap, 1);
                Intent intent = new Intent(getHostContext(V10InviteFriendActivity.this), V9MZYActivity.class);
                // Tells V9MZYActivity that it was opened from the invite page.
                intent.putExtra("from", "invite");
                startActivity(intent);
            }
        });
        // 推荐密库
        groomMmk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Map<String, Object> ensureMap = new HashMap<>();
                ensureMap.put("appVersion", "Android" + CrashApplication.version);
                ensureMap.put("appPlat", "Android");
                ensureMap.put("countlySource", "invite");
                Countly.sharedInstance().events().recordEvent("INVITE_RECOMMENDMIMAKU", ensureMap, 1);
                Intent intent = new Intent(getHostContext(V10InviteFriendActivity.this), V9ShareMimakuActivity.class);
                // The title comes from the tjmmk string resource, and type is the fixed value
                // "invite".
                intent.putExtra("title", getResources().getString(R.string.tjmmk));
                intent.putExtra("type", "invite");
                startActivity(intent);
            }
        });
        // 推荐课程
        groomClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Map<String, Object> ensureMap = new HashMap<>();
                ensureMap.put("appVersion", "Android" + CrashApplication.version);
                ensureMap.put("appPlat", "Android");
                ensureMap.put("countlySource", "invite");
                Countly.sharedInstance().events().recordEvent("COURSE_LIST", ensureMap, 1);
                Intent intent = new Intent(getHostContext(V10InviteFriendActivity.this), V9ActivityListActivity.class);
                // The course list receives the text "series=-1" as its series extra, plus sid -1
                // and id 0 as integer extras and the college_college string as its title.
                String urlTail = "series=-1";
                intent.putExtra("series", urlTail);
                intent.putExtra("title", getString(R.string.college_college));
                intent.putExtra("sid", -1);
                intent.putExtra("id", 0);
                startActivity(intent);
            }
        });
        // 问生日
        askBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Map<String, Object> ensureMap = new HashMap<>();
                ensureMap.put("appVersion", "Android" + CrashApplication.version);
                ensureMap.put("appPlat", "Android");
                ensureMap.put("countlySource", "invite");
                Countly.sharedInstance().events().recordEvent("ASKBIRTH", ensureMap, 1);
                Intent intent = new Intent(getHostContext(V10InviteFriendActivity.this), V9AskBirthdayActitivty.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with Countly's onStop in onStop, so the Countly session covers only the time
        // between this activity's start and stop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * 获取宿主上下文
     */
    public static Context getHostContext(V10InviteFriendActivity activity) {
        // Returns the context field set in onCreate, which is this same activity, so the
        // listeners' intents and toasts are built against the activity.
        return activity.context;
    }
}
