/*
 * Shows the member's profile page: avatar, name, id, username, VIP state and level badge, the
 * score, wallet and learning-fund balances, and a grid of tiles that open other screens.
 * onCreateView parses a cached user string, binds the views, wires the tiles and calls
 * loadServerUser. loadServerUser fetches the full member record, caches its user part under the
 * LOCAL_USER_INFOS property and fills the header through fillUserBase; without a network it falls
 * back to the cached Member through fillFromMember. Pull-to-refresh, onResume and onActivityResult
 * all lead back to loadServerUser, and the flags infoUpdated, AppConfig.userChanged and
 * AppConfig.refreshRequest are each cleared when they trigger a reload. Most tiles check the
 * network, send guests to promptLogin, record a Countly event and then start an activity.
 */
package app.home3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.common.AppConfig;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.AddressBookActivity;
import net.syrivik.mima96.activity.BaoDianActivity;
import net.syrivik.mima96.activity.BuyOrSubscriptionActivity;
import net.syrivik.mima96.activity.ConsultOrderActivity;
import net.syrivik.mima96.activity.CouponNewActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.cm.V9HelpCenterActivity;
import net.syrivik.mima96.activity.InviteFriendActivity;
import net.syrivik.mima96.activity.InviteRegisterListActivity;
import net.syrivik.mima96.activity.InviteScoreDetailActivity;
import net.syrivik.mima96.activity.LearnMoneyActivity;
import net.syrivik.mima96.activity.MyInfoEditNewActivity;
import net.syrivik.mima96.activity.MyOrderActivity;
import net.syrivik.mima96.activity.QianDaoNewActivity;
import net.syrivik.mima96.activity.SettingActivity;
import net.syrivik.mima96.activity.TaskCenterActivity;
import net.syrivik.mima96.activity.TeacherIncomeActivity;
import net.syrivik.mima96.activity.VipCardActivity;
import net.syrivik.mima96.activity.VipLevelIndexActivity;
import net.syrivik.mima96.activity.course.ActivityServiceActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.widget.MyFragmentTabHost;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose lifecycle methods, click listeners and request callbacks share the view fields,
 * the parsed user data and the refresh flags below.
 */
public class MemberCenterFragment extends BaseFragment {
    /**
     * Inflated in onCreateView and passed to bindViews; every view field below is looked up from
     * it, so those fields are null until onCreateView has run.
     */
    public View rootView;

    public LinearLayout signInLayout;
    public LinearLayout settingLayout;

    /**
     * Header views, filled by fillUserBase from server data or by fillFromMember from the cache;
     * levelImg also opens the VIP level screen when tapped.
     */
    public ImageView headImg;
    public TextView nameText;
    public ImageView nameEditImg;
    public TextView idText;
    public TextView usernameText;
    public ImageView levelImg;
    public TextView gradeText;
    public TextView vipDateText;

    // 我的錢包
    public LinearLayout walletLayout;
    /**
     * Balance tiles and their texts; loadServerUser writes the three texts straight from the
     * response, not through fillUserBase.
     */
    public LinearLayout scoreLayout;
    public LinearLayout learnLayout;
    public TextView scoreText;
    public TextView walletText;
    public TextView learnText;

    // 會員
    public RelativeLayout vipLayout;
    /**
     * Entry tiles, each wired to one screen in setClickListeners; hongbaoLayout and couponLayout
     * open the same coupon screen at different start indexes.
     */
    public LinearLayout hongbaoLayout;
    public LinearLayout vipCardLayout;
    public LinearLayout couponLayout;
    public LinearLayout orderLayout;
    public LinearLayout zupuLayout;
    public LinearLayout inviteLayout;
    public LinearLayout redPacketLayout;
    public LinearLayout kefuLayout;
    public LinearLayout taskLayout;
    public LinearLayout appointLayout;
    public LinearLayout courseServiceLayout;
    public LinearLayout helpLayout;
    /**
     * Shown in place of frameLayout by onResume when the user is a guest; a tap opens
     * LoginByWxActivity.
     */
    public RelativeLayout loginLayout;

    /**
     * Host activity, taken once in onCreateView and used for intents, toasts and requests; it is
     * null before then.
     */
    public Context context;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Server user object; loadServerUser replaces it on success and adds levelName and levelId
     * from the outer data, and onResume rebuilds it from the cached string. fillUserBase and the
     * levelImg listener read it.
     */
    public JSONObject userInfo;
    public FrameLayout frameLayout;
    /**
     * Parsed from the cached string once in onCreateView and read only by loadServerUser's offline
     * path; it stays null when no cache existed or parsing failed.
     */
    public Member member;
    /**
     * Avatar loading options: a loading drawable, a placeholder for empty or failed URLs, and
     * memory plus disc caching.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    /**
     * Set from the "userInfo_is_updated" property when a child screen returns result code 1;
     * onResume clears it and reloads once.
     */
    public boolean infoUpdated = false;
    /**
     * True only when the last filled user had isVip true and a non-null endDate; written by
     * fillUserBase.
     */
    public boolean isVip = false;
    /**
     * Looked up on the host activity by the platform tabhost id; onActivityResult switches its tab
     * for result codes 2 and 3.
     */
    public MyFragmentTabHost tabHost;
    public FragmentManager fragmentManager;
    public androidx.fragment.app.FragmentTransaction transaction;
    /**
     * When true, the next successful loadServerUser opens BaoDianActivity instead of filling the
     * header, and the flag is cleared so this happens once.
     */
    public boolean pendingBaoDian = false;

    /**
     * Looks up every view field from the given root and sets up pull-to-refresh; it must run
     * before setClickListeners and loadServerUser, since both use these fields.
     */
    @Override
    public void bindViews(View rootView) {
        frameLayout = rootView.findViewById(R.id.framelayout);
        loginLayout = rootView.findViewById(R.id.relativeLayout_login);

        headImg = rootView.findViewById(R.id.my_head_img);
        nameEditImg = rootView.findViewById(R.id.member_name_edit);
        nameText = rootView.findViewById(R.id.member_name);
        idText = rootView.findViewById(R.id.member_id);
        usernameText = rootView.findViewById(R.id.member_username);
        levelImg = rootView.findViewById(R.id.member_level);
        gradeText = rootView.findViewById(R.id.my_grade);
        vipDateText = rootView.findViewById(R.id.my_vip_date);

        signInLayout = rootView.findViewById(R.id.my_qiandao_ll);
        settingLayout = rootView.findViewById(R.id.my_setting_ll);

        walletLayout = rootView.findViewById(R.id.my_wallet_ll);
        scoreLayout = rootView.findViewById(R.id.my_score_ll);
        learnLayout = rootView.findViewById(R.id.my_learn_ll);
        scoreText = rootView.findViewById(R.id.my_score_tv);
        walletText = rootView.findViewById(R.id.my_wallet_tv);
        learnText = rootView.findViewById(R.id.my_learn_tv);

        vipLayout = rootView.findViewById(R.id.my_vip_rl);
        hongbaoLayout = rootView.findViewById(R.id.my_hongbao_ll);
        vipCardLayout = rootView.findViewById(R.id.vip_card_ll);
        couponLayout = rootView.findViewById(R.id.my_coupon_ll);
        orderLayout = rootView.findViewById(R.id.my_order_ll);
        zupuLayout = rootView.findViewById(R.id.my_zupu_ll);
        inviteLayout = rootView.findViewById(R.id.my_invite_ll);
        redPacketLayout = rootView.findViewById(R.id.my_redpacket_ll);
        kefuLayout = rootView.findViewById(R.id.my_kefu_ll);
        taskLayout = rootView.findViewById(R.id.my_task_ll);
        appointLayout = rootView.findViewById(R.id.my_appoint_ll);
        courseServiceLayout = rootView.findViewById(R.id.my_course_service_ll);
        helpLayout = rootView.findViewById(R.id.my_help_ll);
        // loadServerUser stops this layout's spinner on each exit: offline, no uid, request error
        // and request success.
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout_home);
        // 设置下拉进度的主题颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // A pull starts a full reload; the spinner stays on until one of loadServerUser's early
        // returns or callbacks turns it off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 刷新业务应写在这里
                loadServerUser();
            }
        });
    }

    /**
     * Branches on the result code the child screen sets, not on the request code; children are
     * started with request codes 1, 3 and 0, but none of those is checked here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the reload path, reachable from the sign-in, settings and profile-edit
        // screens, which are all started for a result.
        if (resultCode == 1) {
            // A child reports a profile change through this shared property; after it is read it
            // is blanked, so the same signal is not applied twice.
            String updated = CrashApplication.getInstance().getProperty("userInfo_is_updated");
            if (StringUtils.isNotBlank(updated)) {
                // parseBoolean gives true only for "true" in any case, so any other non-blank text
                // sets infoUpdated to false.
                infoUpdated = Boolean.parseBoolean(updated);
                CrashApplication.getInstance().setProperty("userInfo_is_updated", "");
            }
            // Runs whether or not the property was set.
            loadServerUser();
        } else if (resultCode == 2) {
            // Codes 2 and 3 read extras from data, so those results must carry an intent; a
            // "data2" of "invite" moves the host to tab 1.
            if ("invite".equals(data.getStringExtra("data2"))) {//邀请回来
                tabHost.setCurrentTab(1);
            }
        } else if (resultCode == 3) {
            // A "data" of "redbag", as the coupon screens may return, moves the host to tab 0; any
            // other value leaves the tab unchanged.
            if ("redbag".equals(data.getStringExtra("data"))) {//红包或优惠券
                tabHost.setCurrentTab(0);
            }
        }

    }

    /**
     * Builds the page in a fixed order: parse the cache, bind views, wire listeners, start the
     * first server load, build image options, then look up the host tab host and fragment manager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's params are not resolved against a
        // container.
        rootView = inflater.inflate(R.layout.my_infor_2023, null);
        context = getActivity();
        // The same string loadServerUser stores on success; on a first launch it can be blank, and
        // member then stays null.
        String userStr = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
        Log.i("onCreateView_user", userStr);
        try {
            if (StringUtils.isNotBlank(userStr)) {
                // The string is parsed into a JSONObject and serialized again before Jackson reads
                // it, so malformed text throws here, the catch prints it, and member stays null.
                JSONObject userObj = new JSONObject(userStr);
                ObjectMapper mapper = new ObjectMapper();
                // Fields with no match in Member are skipped instead of failing the read, since
                // the cache holds the whole server user object.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                member = mapper.readValue(userObj.toString(), Member.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners and loadServerUser both need the fields that bindViews fills, so bindViews has
        // to come first.
        bindViews(rootView);
        setClickListeners();
        Log.i("onCreateView_uid", String.valueOf(CrashApplication.getInstance().getUid()));

        // Starts the first fetch before imageOptions is built; fillUserBase, which passes
        // imageOptions to the image loader, is called only from this request's onSuccess.
        loadServerUser();

        /*
         * 图片异步加载
         */
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        // Cast from the host activity's view tree, so this fragment must sit in an activity whose
        // layout holds a MyFragmentTabHost under the platform tabhost id.
        tabHost = (MyFragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
        fragmentManager = getActivity().getSupportFragmentManager();
        // The transaction begun here is kept in a field.
        transaction = fragmentManager.beginTransaction();
        return rootView;
    }

    /**
     * Picks the login tile or the profile frame from the guest state, rebuilds userInfo from the
     * cache and reloads from the server, then handles the one-shot refresh flags.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Guests see only the login tile; members see the profile frame.
        if (CrashApplication.isGuester()) {
            frameLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
        }
        Log.i("my_onResume", "onResume1");
        try {
            // A non-null AppConfig.refreshRequest works as a one-shot signal: it triggers a reload
            // and is then set back to null.
            if (AppConfig.refreshRequest != null) {
                loadServerUser();
                AppConfig.refreshRequest = null;
            }
            String userStr = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
            if (StringUtils.isNotBlank(userStr)) {
                // Rebuilding userInfo from the cache gives the levelImg listener data to read
                // before the new request returns, as long as a cache exists.
                userInfo = new JSONObject(userStr);
                Log.i("my_onResume", "onResume2");
                loadServerUser();
            } else {
                Log.i("my_onResume", "onResume3");
                loadServerUser();
            }
        } catch (Exception e) {
            // A malformed cached string lands here, and the reload still runs.
            loadServerUser();
        }
        // Each flag is cleared before its reload so it fires once; when infoUpdated is set,
        // AppConfig.userChanged is not checked and stays set until a later resume.
        if (infoUpdated) {
            infoUpdated = false;
            loadServerUser();
        } else if (AppConfig.userChanged) {
            AppConfig.userChanged = false;
            loadServerUser();
        }
    }


    /*
     * 检查所有事件
     */
    public void setClickListeners() {
        /*
         * 微信登录
         */
        loginLayout.setOnClickListener(new View.OnClickListener() {
            // Login tile opens LoginByWxActivity with no network or guest check. setClickListeners
            // needs the fields from bindViews; most tiles below follow one order: network check
            // with a toast when offline, guest check through promptLogin, an optional Countly
            // event, then the target screen.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginByWxActivity.class);
                startActivity(intent);
            }
        });
        /*
         * 签到
         */
        signInLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Offline shows information_notwork_need, not the no_network text the other tiles
                // use; guests are stopped before the event is recorded, so SIGNIN counts only
                // members.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        promptLogin();
                        return;
                    }

                    Map<String, Object> params = new HashMap<String, Object>();
                    // Each event carries the same three segments; appVersion is "Android" joined
                    // to CrashApplication.version, and countlySource marks this page as the
                    // origin.
                    params.put("appVersion", "Android" + CrashApplication.version);
                    params.put("appPlat", "Android");
                    params.put("countlySource", "membercenter");
                    Countly.sharedInstance().events().recordEvent("SIGNIN", params, 1);

                    Intent intent = new Intent(context, QianDaoNewActivity.class);
                    // Started for a result so that a code 1 returned by the sign-in screen reaches
                    // onActivityResult and reloads the page.
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(
                            context.getApplicationContext(),
                            getString(R.string.information_notwork_need),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        /*
         * 进入我的设置界面
         */
        settingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Settings opens with no network or guest check; its result still goes to
                // onActivityResult.
                Intent intent = new Intent(context, SettingActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        /*
         * 进入修改名字界面
         */
        nameEditImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name edit icon and the avatar both open the same edit screen with request
                // code 1; a returned code 1 reloads the page and may set infoUpdated.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        promptLogin();
                        return;
                    }

                    Intent intent = new Intent(context, MyInfoEditNewActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(
                            context.getApplicationContext(),
                            getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        /*
         * 进入个人信息查看界面
         */
        headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same checks and target screen as the name edit icon.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        promptLogin();
                        return;
                    }

                    Intent intent = new Intent(context,
                            MyInfoEditNewActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(context.getApplicationContext(),
                            getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        /*
         * 进入升级VIP界面
         */
        levelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check and toast use getContext(), while most tiles use the stored
                // context field.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (CrashApplication.isGuester()) {
                        promptLogin();
                        return;
                    }
                    try {
                        // Maps levelId to the level screen's start index: 4 gives 2, any other
                        // value of 3 or more gives 1, and anything lower gives 0; for example,
                        // levelId 5 gives 1 and levelId 2 gives 0.
                        int levelId = userInfo.getInt("levelId");
                        int vipIndex = 0;
                        if (levelId == 4) {
                            vipIndex = 2;
                        } else if (levelId >= 3) {
                            vipIndex = 1;
                        }
                        Intent intent = new Intent(context, VipLevelIndexActivity.class);
                        intent.putExtra("levelIndex", vipIndex);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Intent intent = new Intent(context, VipLevelIndexActivity.class);
                        intent.putExtra("levelIndex", 0);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getContext(),
                            getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        /*
         * 进入钱包界面
         */
        walletLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        promptLogin();
                        return;
                    }

                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("appVersion", "Android" + CrashApplication.version);
                    params.put("appPlat", "Android");
                    params.put("countlySource", "membercenter");
                    // The wallet tile records MY_WALLET and opens TeacherIncomeActivity.
                    Countly.sharedInstance().events().recordEvent("MY_WALLET", params, 1);
                    Intent intent = new Intent(getContext(), TeacherIncomeActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(
                            context.getApplicationContext(),
                            getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        /*
         * 进入积分界面
         */
        scoreLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        promptLogin();
                        return;
                    }

                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("appVersion", "Android" + CrashApplication.version);
                    params.put("appPlat", "Android");
                    params.put("countlySource", "membercenter");
                    Countly.sharedInstance().events().recordEvent("MY_SCORE", params, 1);
                    Intent intent = new Intent(getContext(), InviteScoreDetailActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(
                            context.getApplicationContext(),
                            getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        /*
         * 进入学财界面
         */
        learnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        promptLogin();
                        return;
                    }
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("appVersion", "Android" + CrashApplication.version);
                    params.put("appPlat", "Android");
                    params.put("countlySource", "membercenter");
                    // Records under MY_WALLET, the same event name the wallet tile uses, so taps
                    // on the two tiles are counted under one name.
                    Countly.sharedInstance().events().recordEvent("MY_WALLET", params, 1);
                    Intent intent = new Intent(getContext(), LearnMoneyActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(
                            context.getApplicationContext(),
                            getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        /*
         * 注册进入VIP界面
         */
        vipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        promptLogin();
                        return;
                    }
                    // Any exception from recording the event or starting the purchase screen is
                    // only printed, so the user stays on this page and sees no message.
                    try {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("appVersion", "Android" + CrashApplication.version);
                        params.put("appPlat", "Android");
                        params.put("countlySource", "membercenter");
                        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", params, 1);
                        Intent intent = new Intent(context, BuyOrSubscriptionActivity.class);
                        // The purchase screen gets productType "membercenter" as an extra.
                        intent.putExtra("productType", "membercenter");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(
                            context.getApplicationContext(),
                            getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        /*
         * 注册进入优惠券界面
         */
        hongbaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the coupon screen at index 1 with request code 3; a result code 3 with
                // "redbag" switches the host tab.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        promptLogin();
                        return;
                    }
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("appVersion", "Android" + CrashApplication.version);
                    params.put("appPlat", "Android");
                    params.put("countlySource", "membercenter");
                    Countly.sharedInstance().events().recordEvent("MY_COUPONS", params, 1);

                    Intent intent = new Intent(getContext(), CouponNewActivity.class);
                    intent.putExtra("index", 1);
                    startActivityForResult(intent, 3);
                } else {
                    Toast.makeText(
                            context.getApplicationContext(),
                            getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        /*
         * 进入会员卡界面
         */
        vipCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No network check here; only guests are stopped.
                if (CrashApplication.isGuester()) {
                    promptLogin();
                    return;
                }

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("appVersion", "Android" + CrashApplication.version);
                params.put("appPlat", "Android");
                params.put("countlySource", "membercenter");
                // Recorded under GIFTCARD before VipCardActivity starts at index 0.
                Countly.sharedInstance().events().recordEvent("GIFTCARD", params, 1);

                Intent intent = new Intent(context, VipCardActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
            }
        });
        /*
         * 注册进入优惠券界面
         */
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same coupon screen as the hongbao tile but at index 0, recording the same
                // MY_COUPONS event.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        promptLogin();
                        return;
                    }

                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("appVersion", "Android" + CrashApplication.version);
                    params.put("appPlat", "Android");
                    params.put("countlySource", "membercenter");
                    Countly.sharedInstance().events().recordEvent("MY_COUPONS", params, 1);

                    Intent intent = new Intent(getContext(), CouponNewActivity.class);
                    intent.putExtra("index", 0);
                    startActivityForResult(intent, 3);
                } else {
                    Toast.makeText(
                            context.getApplicationContext(),
                            getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        /*
         * 进入订单界面
         */
        orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order list opens at index 0 after a MY_ORDERS event.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        promptLogin();
                        return;
                    }
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("appVersion", "Android" + CrashApplication.version);
                    params.put("appPlat", "Android");
                    params.put("countlySource", "membercenter");
                    Countly.sharedInstance().events().recordEvent("MY_ORDERS", params, 1);

                    Intent intent = new Intent(context, MyOrderActivity.class);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                } else {
                    Toast.makeText(
                            context.getApplicationContext(),
                            getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens AddressBookActivity for members, with no network check and no event.
        zupuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    promptLogin();
                    return;
                }
                Intent intent = new Intent(context, AddressBookActivity.class);
                startActivity(intent);
            }
        });

        /*
         * 进入邀请有礼界面
         */
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with request code 0; onActivityResult reacts to the invite screen only
                // through result code 2 with a "data2" of "invite".
                if (CrashApplication.isGuester()) {
                    promptLogin();
                    return;
                }
                Intent intent = new Intent(context, InviteFriendActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        /*
         * 进入邀请红包界面
         */
        redPacketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invite register list: network and guest checks, no event.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        promptLogin();
                        return;
                    }
                    Intent intent = new Intent(context, InviteRegisterListActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(
                            context.getApplicationContext(),
                            getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        /*
         * 客服
         */
        kefuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Customer service: creates a WX open SDK handle for the app id and, only when the
                // client app is installed, sends an open-customer-service-chat request with the
                // corp id and service URL; otherwise it shows the not-installed toast.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (CrashApplication.isGuester()) {
                        promptLogin();
                        return;
                    }
                    String appId = "YOUR_WX_APP_ID"; // 填应用AppId
                    IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
                    if (api.isWXAppInstalled()) {
                        String corpId = "YOUR_CORP_ID"; // 企业ID
                        String url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"; // 客服URL
                        // The request object is filled field by field and handed to sendReq; no
                        // response is handled in this fragment.
                        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                        req.corpId = corpId;
                        req.url = url;
                        api.sendReq(req);
                    } else {
                        Toast.makeText(context,
                                getString(R.string.discovery_fragment_weixin_no_install),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(),
                            getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
		/*
		 * 进入任务中心界面
		 */
        taskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Task center: network and guest checks, no event.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        promptLogin();
                        return;
                    }
                    Intent intent = new Intent(context, TaskCenterActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(context.getApplicationContext(),
                            getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
		/*
		 * 咨询管理
		 */
        appointLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Consult management: records CONSULT_MANAGE, then opens ConsultOrderActivity only
                // after a server check that the current uid is a teacher.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (CrashApplication.isGuester()) {
                        promptLogin();
                        return;
                    }
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("appVersion", "Android" + CrashApplication.version);
                    params.put("appPlat", "Android");
                    params.put("countlySource", "membercenter");
                    Countly.sharedInstance().events().recordEvent("CONSULT_MANAGE", params, 1);

                    // The check URL ends in the current uid and is passed through
                    // UrlBuilder.appendAppParams.
                    String url = UrlBuilder.appendAppParams("https://api.company.example/apiv3/app/a2i/guide/teacher/check/"
                            + CrashApplication.getInstance().getUid());
                    Log.i("url=", url);
                    // Tagged "teacher_check"; nothing is called on the object after construction,
                    // and the overridden callbacks handle the reply.
                    new AuthRequest(context, Request.Method.GET, url, "teacher_check",
                            false) {
                        @Override
                        public void onError(VolleyError error) {
                            // A request error is only printed, so the tap shows no visible result.
                            error.printStackTrace();
                        }

                        @Override
                        public void onSuccess(String result) {
                            Log.i("result=", result);
                            try {
                                JSONObject resultObj = new JSONObject(result);

                                // Code 0 reads data.isTeacher; any other code shows the server's
                                // message text, and a missing message throws into the catch below.
                                if (resultObj.getInt("code") == 0) {
                                    JSONObject dataObj = resultObj.getJSONObject("data");
                                    // A missing, null or false isTeacher shows
                                    // consult_order_teacher; only an explicit true opens the order
                                    // screen with teacher "yes".
                                    if (!dataObj.has("isTeacher") || dataObj.isNull("isTeacher") || !dataObj.getBoolean("isTeacher")) {
                                        Toast.makeText(context,
                                                getString(R.string.consult_order_teacher), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Intent intent = new Intent(context, ConsultOrderActivity.class);
                                    intent.putExtra("teacher", "yes");
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(context, resultObj.getString("message"), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } catch (Exception e) {
                                // Parse failures are only printed, so the user sees nothing.
                                e.printStackTrace();
                                return;
                            }

                        }
                    };
                } else {
                    Toast.makeText(getContext(),
                            getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        courseServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Course service: network and guest checks, no event.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (CrashApplication.isGuester()) {
                        promptLogin();
                        return;
                    }
                    Intent intent = new Intent(context, ActivityServiceActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(),
                            getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
		/*
		 * 进入帮助中心界面
		 */
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help center: records MY_HELP_CENTER, then opens V9HelpCenterActivity.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        promptLogin();
                        return;
                    }
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("appVersion", "Android" + CrashApplication.version);
                    params.put("appPlat", "Android");
                    params.put("countlySource", "membercenter");
                    Countly.sharedInstance().events().recordEvent("MY_HELP_CENTER", params, 1);

                    Intent intent = new Intent(context, V9HelpCenterActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(
                            context.getApplicationContext(),
                            getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Writes the header from userInfo. Only a present, non-null id above zero counts as a user;
     * otherwise only the VIP line is reset to the non-VIP text. A failed getter such as a missing
     * photoM, nickname or username throws to loadServerUser's catch, which shows the
     * connect-failed toast.
     */
    public void fillUserBase() throws Exception {
        Log.i("my_fillUserBase_id", String.valueOf(userInfo.optInt("id")));
        Log.i("my_fillUserBase_user", userInfo.toString());
        if (userInfo != null && userInfo.has("id") && !userInfo.isNull("id") && userInfo.getInt("id") > 0) {
            // A blank photoM leaves the current avatar; a value starting with "http" is loaded as
            // is, and any other value is joined to the image host as a path, for example
            // "/a/b.jpg" becomes the host followed by "/a/b.jpg".
            if (StringUtils.isNotBlank(userInfo.getString("photoM"))) {
                if (userInfo.getString("photoM").startsWith("http")) {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(userInfo.getString("photoM"),
                            headImg, imageOptions);
                } else {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("https://oss.company.example" + userInfo.getString("photoM"),
                            headImg, imageOptions);
                }
            }
            nameText.setText(userInfo.getString("nickname"));
            // getString returns the id in text form, so a numeric 42 shows as "42".
            idText.setText(userInfo.getString("id"));
            usernameText.setText(userInfo.getString("username"));

            // VIP errors are caught here so that a bad isVip or endDate does not stop the level
            // badge below from being set.
            try {
                // VIP needs isVip true and a non-null endDate; isVip true with no endDate shows as
                // non-VIP.
                if (userInfo.has("isVip") && !userInfo.isNull("isVip") && userInfo.getBoolean("isVip") && userInfo.has("endDate") && !userInfo.isNull("endDate")) {
                    gradeText.setText(getString(R.string.my_info_vip_yes));
                    vipDateText.setVisibility(View.VISIBLE);
                    // Dashes in endDate become slashes before the member_endtime suffix, so
                    // "a-b-c" shows as "a/b/c" followed by the suffix text.
                    vipDateText.setText(userInfo.getString("endDate").replace("-", "/") + getString(R.string.member_endtime));
                    isVip = true;
                } else {
                    gradeText.setText(getString(R.string.my_info_vip_no));
                    vipDateText.setVisibility(View.GONE);
                    isVip = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Made visible on every fill, which undoes the INVISIBLE that fillFromMember sets.
            levelImg.setVisibility(View.VISIBLE);
            // levelId 1 gets the level-1 icon only for a VIP; 2, 3, 5 and 6 share the level-2
            // icon; 4 gets the level-4 icon; any other value, or a non-VIP at level 1, keeps the
            // background the view already had.
            if (userInfo.has("levelId")) {
                int levelId = userInfo.getInt("levelId");
                if (levelId == 1) {
                    if (userInfo.has("isVip") && !userInfo.isNull("isVip") && userInfo.getBoolean("isVip") && userInfo.has("endDate") && !userInfo.isNull("endDate")) {
                        levelImg.setBackgroundResource(R.drawable.icon_my_level1);
                    }
                } else if (levelId == 2 || levelId == 3 || levelId == 5 || levelId == 6) {
                    levelImg.setBackgroundResource(R.drawable.icon_my_level2);
                } else if (levelId == 4) {
                    levelImg.setBackgroundResource(R.drawable.icon_my_level4);
                }
            }
        } else {
            gradeText.setText(getString(R.string.my_info_vip_no));
            vipDateText.setVisibility(View.GONE);
        }
    }

    /**
     * Offline fill from the cached Member: nickname, id and username only. The badge is hidden but
     * keeps its space, and getId() must return non-null because intValue is called on it.
     */
    public final void fillFromMember(Member member) {
        nameText.setText(member.getNickname());
        idText.setText(String.valueOf(member.getId().intValue()));
        usernameText.setText(member.getUsername());
        levelImg.setVisibility(View.INVISIBLE);
    }

    /**
     * Central refresh for the page: reads the current uid, requests the full member record and
     * fills the balances and header, or falls back to the cache when offline.
     */
    public void loadServerUser() {
        // Offline, the cached Member fills the header if present; the balance texts and VIP line
        // keep their last values.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // 无网络时用本地缓存的会员信息
            if (member != null) {
                fillFromMember(member);
            }
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        Log.i("my_getServerUser_uid", String.valueOf(CrashApplication.getInstance().getUid()));
        // A uid of zero or less means there is no signed-in member, so no request is sent.
        if (CrashApplication.getInstance().getUid() <= 0) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        String url = UrlBuilder.appendAppParams("https://api.company.example/apiv3/app/uc/member/info/v9/getFull/"
                + CrashApplication.getInstance().getUid());
        Log.i("my_getServerUser_url=", url);

        // Tagged "member_get"; the overridden callbacks below do all of the updating.
        new AuthRequest(context, Request.Method.GET, url, "member_get", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // On error only the spinner is stopped; the page keeps its last values and shows
                // no message.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("my_getServerUser_res", "onMySuccess: " + result);
                // The spinner is stopped before parsing, so a parse failure cannot leave it
                // running.
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    JSONObject dataObj = resultObj.getJSONObject("data");
                    // data.user is read as text and parsed on its own, and the same text is cached
                    // under LOCAL_USER_INFOS, which onCreateView and onResume read back.
                    String user = dataObj.getString("user");

                    userInfo = new JSONObject(user);
                    CrashApplication.getInstance().setProperty(
                            "LOCAL_USER_INFOS", user);

                    // remainScore is shown as the server's text, while remainAmount is read as a
                    // double, so 12 shows as "12.0".
                    scoreText.setText("" + dataObj.getString("remainScore"));
                    walletText.setText("" + dataObj.getDouble("remainAmount"));
                    // A missing fundRemainAmount shows "0.0".
                    if (dataObj.has("fundRemainAmount")) {
                        learnText.setText("" + dataObj.getDouble("fundRemainAmount"));
                    } else {
                        learnText.setText("0.0");
                    }

                    // levelName and levelId from the outer data are copied into userInfo,
                    // replacing any value from the user object, because fillUserBase and the
                    // levelImg listener read the level only from userInfo. The cached text was
                    // saved before these puts and does not include them.
                    if (dataObj.has("levelName") && StringUtils.isNotBlank(dataObj.getString("levelName"))) {
                        userInfo.put("levelName", dataObj.getString("levelName"));
                    }
                    if (dataObj.has("levelId")) {
                        int levelId = dataObj.getInt("levelId");
                        userInfo.put("levelId", levelId);
                    }
                    // On the pendingBaoDian path fillUserBase is skipped for this load; the flag
                    // is cleared before the start, so a failure does not repeat it.
                    if (!pendingBaoDian) {
                        fillUserBase();
                    } else {
                        try {
                            pendingBaoDian = false;
                            Intent i = new Intent(context, BaoDianActivity.class);
                            // userInfo.get returns the stored value unconverted, so the type is
                            // true only when accountType is the string "3"; a numeric 3 gives
                            // false, and a missing key throws, is printed, and no screen opens.
                            boolean isTeacher = "3".equals(userInfo.get("accountType"));
                            i.putExtra("type", isTeacher);
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    // Any parse failure, including one thrown from fillUserBase, ends here with
                    // the connect-failed toast; userInfo, the cache and any texts already set keep
                    // their new values.
                    e.printStackTrace();
                    ToastUtil.showBottomToast(context, getString(R.string.connect_failed_toast));
                }
            }
        };
    }

    /**
     * Shows the login warning and opens LoginByWxActivity; each caller returns right after it, so
     * nothing else in that click runs for a guest.
     */
    public void promptLogin() {
        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
        Intent i = new Intent(context, LoginByWxActivity.class);
        startActivity(i);
    }
}
