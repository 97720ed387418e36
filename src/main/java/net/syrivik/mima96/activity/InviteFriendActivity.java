/*
 * Shows a hub of invite and sharing entry points. onCreate reads the optional "flag" extra,
 * inflates the layout, then runs initViews before setListeners, because the listeners are attached
 * to the fields initViews fills. Most entries record a Countly event with the same three
 * segmentation values and then open another activity. The report entry instead returns a result to
 * the caller and closes. The back key and the back button share one rule: a screen reached from
 * the splash starts MainActivity before finishing.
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

import app.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

public class InviteFriendActivity extends Activity {
    public TextView inviteHistory;
    public LinearLayout shareReport; //报告
    public LinearLayout shareQiandao; //签到
    public LinearLayout shareYunshi; //运势
    public LinearLayout shareMzy; //密摇摇
    public LinearLayout groomMmk; //密码库
    public LinearLayout groomClass; //密码课
    public LinearLayout groomHxbd;
    public LinearLayout askBirthday; //问生日
    public TextView ruleDetail;
    public ImageButton backBtn;
    public Context context;
    /**
     * Holds the launch source and is only compared against "splash". It is null when the extra is
     * absent, which the "splash".equals(flag) form tolerates without a null check.
     */
    public String flag = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friend_activity);
        try {
            Intent tempIntent = getIntent();
            // getStringExtra returns null rather than throwing for a missing key, so the catch
            // below only covers a failure while reading the intent itself.
            flag = tempIntent.getStringExtra("flag");
        }catch(Exception e){
            flag = "";
        }
        // Stored so the anonymous listeners can use this activity as the context for intents and
        // toasts.
        context = this;
        // Must come before setListeners; otherwise every widget field is still null when a
        // listener is attached to it.
        initViews();
        setListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled, so holding the key does not start
        // MainActivity repeatedly; other keys go straight to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            //开屏转过来需要转到主页面
            if ("splash".equals(flag)){
                Intent i = new Intent().setClass(InviteFriendActivity.this,MainActivity.class);
                InviteFriendActivity.this.startActivity(i);
            }
            InviteFriendActivity.this.finish();
        }

        // Reached for the back key too, so the default back handling still runs after finish has
        // been requested.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Wires every entry point, and needs initViews to have run first. Tracked entries record a
     * Countly event before navigating. The history, hxbd and rule entries navigate without
     * recording an event.
     */
    public final void setListeners() {
        // Applies the same splash rule as onKeyDown, so the on-screen button and the hardware back
        // key leave the screen the same way.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //开屏转过来需要转到主页面
                if ("splash".equals(flag)){
                    Intent i = new Intent().setClass(InviteFriendActivity.this,MainActivity.class);
                    InviteFriendActivity.this.startActivity(i);
                }
                InviteFriendActivity.this.finish();
            }
        });
        inviteHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the invite history list with no extras and no analytics event.
                Intent intent = new Intent(context,InviteRegisterListNewActivity.class);
                startActivity(intent);
            }
        });
        shareReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tracked entry builds the same segmentation. appVersion is "Android" joined
                // directly to CrashApplication.version with no separator, and countlySource
                // "invite" marks this screen as the origin.
                Map<String,Object> segmentation = new HashMap<>();
                segmentation.put("appVersion","Android" + CrashApplication.version);
                segmentation.put("appPlat","Android");
                segmentation.put("countlySource","invite");
                // The final argument counts the event once per tap.
                Countly.sharedInstance().events().recordEvent("CONTACTS",segmentation,1); //联系人列表
                Intent intent =new Intent();
                intent.putExtra("data2", "invite");
                // Opens nothing itself: result code 2 with data2 "invite" goes to the activity
                // that started this one, which must have used startActivityForResult to receive
                // it.
                setResult(2, intent);
                InviteFriendActivity.this.finish();
            }
        });
        shareQiandao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String,Object> segmentation = new HashMap<>();
                segmentation.put("appVersion","Android" + CrashApplication.version);
                segmentation.put("appPlat","Android");
                segmentation.put("countlySource","invite");
                Countly.sharedInstance().events().recordEvent("SIGNIN",segmentation,1);//签到
                Intent intent = new Intent(context, QianDaoNewActivity.class);
                startActivity(intent);
            }
        });
        shareYunshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String,Object> segmentation = new HashMap<>();
                segmentation.put("appVersion","Android" + CrashApplication.version);
                segmentation.put("appPlat","Android");
                segmentation.put("countlySource","invite");
                Countly.sharedInstance().events().recordEvent("DAILYFORTUNE",segmentation,1);//每日运势
                // The event is already recorded before this check, so a tap while offline is still
                // counted even though only the no_network toast appears.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, LuckDayActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareMzy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String,Object> segmentation = new HashMap<>();
                segmentation.put("appVersion","Android" + CrashApplication.version);
                segmentation.put("appPlat","Android");
                segmentation.put("countlySource","invite");
                Countly.sharedInstance().events().recordEvent("MIMASAYING_LIST",segmentation,1);//密码名言列表页
                Intent intent = new Intent(context,MZYShakeNewActivity.class);
                // Tags the shake screen with from "invite" so it can tell this caller apart.
                intent.putExtra("from","invite");
                startActivity(intent);
            }
        });
        groomMmk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String,Object> segmentation = new HashMap<>();
                segmentation.put("appVersion","Android" + CrashApplication.version);
                segmentation.put("appPlat","Android");
                segmentation.put("countlySource","invite");
                Countly.sharedInstance().events().recordEvent("INVITE_RECOMMENDMIMAKU",segmentation,1);//推荐密码
                Intent intent = new Intent(context,ShareMimakuActivity.class);
                // Reuses ShareMimakuActivity with a resource title and type "invite". The hxbd
                // entry below opens the same activity with type "hxbd" and a different title.
                intent.putExtra("title",getResources().getString(R.string.tjmmk));
                intent.putExtra("type","invite");
                startActivity(intent);
            }
        });
        groomClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String,Object> segmentation = new HashMap<>();
                segmentation.put("appVersion","Android" + CrashApplication.version);
                segmentation.put("appPlat","Android");
                segmentation.put("countlySource","invite");
                Countly.sharedInstance().events().recordEvent("COURSE_LIST",segmentation,1);//课程列表
                Intent intent = new Intent(context,ActivityListActivity.class);
                // Passes fixed extras: series as the text "series=-1", sid as the int -1 and id as
                // the int 0.
                intent.putExtra("series", "series=-1");
                intent.putExtra("title", getString(R.string.college_college));
                intent.putExtra("sid", -1);
                intent.putExtra("id", 0);
                startActivity(intent);
            }
        });
        groomHxbd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other sharing entries, this one records no Countly event before
                // opening.
                Intent intent = new Intent(context,ShareMimakuActivity.class);
                intent.putExtra("title",getResources().getString(R.string.tjhxbd));
                intent.putExtra("type","hxbd");
                startActivity(intent);
            }
        });
        askBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String,Object> segmentation = new HashMap<>();
                segmentation.put("appVersion","Android" + CrashApplication.version);
                segmentation.put("appPlat","Android");
                segmentation.put("countlySource","invite");
                Countly.sharedInstance().events().recordEvent("ASKBIRTH",segmentation,1);//问生日
                Intent intent = new Intent(context,AskBirthdayActitivty.class);
                startActivity(intent);
            }
        });
        ruleDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the application context instead of this activity to open a web view with a
                // fixed page and the title 活动规则.
                Intent intent = new Intent(getApplicationContext(),WebViewCommonActivity.class);
                intent.putExtra("url","https://wx.codevault.example/bulletin/detail/255");
                intent.putExtra("title","活动规则");
                startActivity(intent);
            }
        });
    }

    /**
     * Binds each widget by id. The layout must contain all of these ids, since setListeners
     * dereferences every field without a null check.
     */
    public final void initViews() {
        backBtn = findViewById(R.id.back_btn);
        inviteHistory = findViewById(R.id.invite_history);
        shareReport = findViewById(R.id.share_report);
        shareQiandao = findViewById(R.id.share_qiandao);
        shareYunshi = findViewById(R.id.share_yunshi);
        shareMzy = findViewById(R.id.share_mzy);
        groomMmk = findViewById(R.id.groom_mmk);
        groomClass = findViewById(R.id.groom_class);
        groomHxbd = findViewById(R.id.groom_hxbd);
        askBirthday = findViewById(R.id.ask_birthday);
        ruleDetail = findViewById(R.id.rule_detail);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop so that Countly sees this activity's visible period.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
