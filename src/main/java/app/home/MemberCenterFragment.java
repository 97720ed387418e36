/*
 * Shows the member-center screen: a guest layout or a logged-in layout with profile, VIP status,
 * balances and a grid of entries that each open another screen. onCreateView restores a cached
 * Member from the application property "LOCAL_USER_INFOS", binds views and listeners, and starts
 * the first fetch. getServerUser loads the full member record, writes the user JSON back to that
 * same property, fills counters and the level badge, and calls fillUserBase while isFillUserBase
 * is false; fillUserBase in turn runs changProfileProgress. onResume swaps the two layouts by
 * guest state and fetches again, while onActivityResult and the AppConfig flags refreshRequest and
 * userChanged request extra fetches. bindViews must run before bindClickListeners and
 * getServerUser, because both dereference the view fields it sets.
 */
package app.home;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.home3.BaseFragment;

import app.util.AuthRequest;
import app.util.LocaleUtils;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ConsultOrderActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.InviteRegisterListActivity;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.V9ScoreActivity;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.V9VipCardActivity;
import net.syrivik.mima96.activity.ab.V9AddressBookActivity;
import net.syrivik.mima96.activity.cm.V9HelpCenterActivity;
import net.syrivik.mima96.activity.cm.V9MZYActivity;
import net.syrivik.mima96.activity.cm.V9SignActivity;
import net.syrivik.mima96.activity.cm.V9TaskCenterActivity;
import net.syrivik.mima96.activity.coupon.V9CouponActivity;
import net.syrivik.mima96.activity.coupon.V9HongbaoActivity;
import net.syrivik.mima96.activity.course.V10CalendarCouseActivity;
import net.syrivik.mima96.activity.cp.V9CpIndexActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.material.V9MaterialIndexActivity;
import net.syrivik.mima96.activity.my.V10InviteFriendActivity;
import net.syrivik.mima96.activity.my.V10MyInfoEditActivity;
import net.syrivik.mima96.activity.my.V9SettingActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.order.V9MyOrderActivity;
import net.syrivik.mima96.activity.uc.V10VipLevelIndexActivity;
import net.syrivik.mima96.activity.wallet.V9LearningFundActivity;
import net.syrivik.mima96.activity.wallet.V9WalletActivity;
import net.syrivik.mima96.activity.zx.V9ZxIndexActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.ui.CircleImageView;
import net.syrivik.mima96.widget.MyFragmentTabHost;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppConfig;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class MemberCenterFragment extends BaseFragment {
    /**
     * Set from getActivity() in onCreateView and used by every listener, toast and request below,
     * so it is only valid while the fragment is attached.
     */
    public Context context;
    public FragmentTransaction mFragmentTransaction;
    public FragmentManager mFragmentManager;
    /**
     * Taken from the hosting activity's layout rather than from view; onActivityResult uses it to
     * switch tabs for result codes 2 and 3.
     */
    public MyFragmentTabHost mTabHost;
    public FrameLayout hasLoginLayout; // 已登录的layout
    public RelativeLayout unLoginLL; // 未登录的layout

    /**
     * Jackson-parsed copy of the cached user, or null when the property is blank or cannot be
     * parsed; getServerUser uses it only for the offline fallback in showMemberInfo.
     */
    public Member member;
    /**
     * Root of the inflated layout; changProfileProgress looks up the progress views from it after
     * the fetch returns.
     */
    public View view;

    public ImageView locationImage;

    /**
     * Shared by every avatar load in fillUserBase: loading and placeholder images, with memory and
     * disk caching.
     */
    public DisplayImageOptions options;

    /**
     * Every exit of getServerUser clears its spinner: no network, no uid, request error and
     * request success.
     */
    public SwipeRefreshLayout mSwipeLayout;

    //我的信息
    public CircleImageView headImage;
    public ImageView levelImageView;
    public TextView nickname;
    public TextView id;
    public TextView userName;
    public ImageView infoEdit;

    //vip开通布局
    public TextView gradeView;
    public TextView dateView;
    public TextView vipBtnView;

    public ImageView signBtn; //签到按钮
    public ImageView settingBtn;
    public LinearLayout walletBtn; //钱包
    public LinearLayout scoreBtn; //我的积分
    public LinearLayout learnBtn;
    public TextView score;
    public TextView wallet;
    public TextView learFund;

    //V9布局
    public RelativeLayout vipLayout;//我的vip
    public LinearLayout hongbaoButton;//红包
    public LinearLayout vipCardBtn; // 购卡中心
    public LinearLayout couponBtn; //优惠券
    public LinearLayout orderButton; //我的订单
    public RelativeLayout calendarButton;//我的日历

    public LinearLayout zupuButton; //我的族谱
    public LinearLayout inviteButton;// 邀请好友


    public LinearLayout redpacketButton; //推广红包
    public LinearLayout kefuButton;//专属客服
    public LinearLayout taskButton;//获得积分
    public LinearLayout appointButton;//咨询订单
    public LinearLayout helpButton;//帮助中心
    public LinearLayout levelButton;//会员等级
    public LinearLayout consultButton;// 智能咨询

    public LinearLayout travelButton;//机票购买
    public LinearLayout achievementButton;//我的成就
    public LinearLayout materialButton;//我的素材
    public LinearLayout ohCardButton;//OH卡
    public TextView currentMonthView;
    public TextView currentMonthActView;

    public LinearLayout cpButton;//CP探索
    public LinearLayout mzyButton;//秘资源


    /**
     * Server user object with levelName and levelId merged in by getServerUser; onResume also sets
     * it from the cache. The level entry, fillUserBase and changProfileProgress all read it.
     */
    public JSONObject userJson;
    /**
     * Set in onActivityResult from the stored "userInfo_is_updated" property and consumed, then
     * reset to false, by the next onResume.
     */
    public boolean infoIsUpdate = false; //记录基本用户信息是否开始更新
    /**
     * Written by fillUserBase so it matches whichever VIP branch is shown.
     */
    public boolean isVip = false; //记录用户是否是VIP 更新信息页面
    /**
     * getServerUser calls fillUserBase only while this is false.
     */
    public boolean isFillUserBase = false; //记录用户信息是否已经填充

    //微信客服
    public ImageView weixinService;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is kept in view because later lookups in changProfileProgress go through it
        // rather than through getView().
        view = inflater.inflate(R.layout.v9_my_home, null);
        context = getActivity();

        // Both top layouts get the status-bar inset because either one may be the visible one,
        // depending on guest state in onResume.
        applyStatusBarPadding(view.findViewById(R.id.relativeLayout_login));
        applyStatusBarPadding(view.findViewById(R.id.framelayout_haslogin));

        // This is the text that getServerUser saves after each successful fetch, so it reflects
        // the last online load.
        String userJ = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
        Log.i("onCreateView_user", String.valueOf(userJ));
        // Any failure here only prints the error and leaves member null, which just means the
        // offline fallback has nothing to show.
        try{
            if(StringUtils.isNotBlank(userJ)){
                JSONObject memberObj = new JSONObject(userJ);

                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false); //忽略POJO没有的字段

                member = mapper.readValue(memberObj.toString(), Member.class);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // bindViews has to run first: the listener setup and getServerUser both dereference the
        // fields it assigns, including mSwipeLayout.
        bindViews(view);

        bindClickListeners();

        LocaleUtils.applySavedLanguage(context);

        Log.i("onCreateView_uid", String.valueOf(CrashApplication.getInstance().getUid()));

        // Runs after member is parsed so that, with no network, showMemberInfo already has the
        // cached values to display.
        getServerUser();

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.placeholder)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.placeholder)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .build();//构建完成


        // Looked up on the activity, so it is null if the host layout has no tab host with that
        // id.
        mTabHost = (MyFragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
        mFragmentManager = getActivity().getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume because login state can change while another screen, such as the
        // login activity, is on top.
        if (CrashApplication.isGuester()) {
            // 游客模式的时候（即没有登录）显示登录布局
            unLoginLL.setVisibility(View.VISIBLE);
            hasLoginLayout.setVisibility(View.GONE);
        } else {
            // 跳转回我的界面重新处理按钮隐藏
            unLoginLL.setVisibility(View.GONE);
            hasLoginLayout.setVisibility(View.VISIBLE);
        }
        Log.i("my_onResume","onResume1");

        try {
            //服务器会话有更新时重新获取用户数据
            if (null != AppConfig.refreshRequest) {
                //获取服务器数据
                getServerUser();
                // refreshRequest is cleared after the request is started, so one session change
                // triggers one refresh.
                AppConfig.refreshRequest = null;
            }

            // This local shadows the field of the same name, so the field is assigned through
            // this.userJson; the level entry then has cached data before the fetch returns.
            String userJson = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
            // Both branches fetch, so every resume requests fresh data whether or not a cache
            // exists.
            if(StringUtils.isNotBlank(userJson)) {
                JSONObject memberObj = new JSONObject(userJson);
                this.userJson = memberObj;
                Log.i("my_onResume","onResume2");
                getServerUser();
            }else{
                Log.i("my_onResume","onResume3");
                getServerUser();
            }
        }catch (Exception ex){
            getServerUser();
        }

        // infoIsUpdate takes priority. When it is set, userChanged is not checked or cleared
        // on this resume and waits for a later one.
        if(infoIsUpdate){
            infoIsUpdate = false;
            getServerUser();
        }else{
            //修改资料跳转
            if(AppConfig.userChanged){
                AppConfig.userChanged = false;
                getServerUser();
            }
        }

    }

    //状态栏高度加到顶部内边距上
    private void applyStatusBarPadding(View target) {
        // Null when the layout has no view with that id; no inset listener is installed then.
        if (target == null) {
            return;
        }
        // The base padding is captured once, outside the listener, so each inset dispatch sets
        // base plus inset instead of adding to the last result: with a base of 8 px and a 24 px
        // status bar the top padding stays 32 px on every dispatch rather than growing to 56 px.
        int paddingTop = target.getPaddingTop();
        ViewCompat.setOnApplyWindowInsetsListener(target, (insetView, insets) -> {
            insetView.setPadding(insetView.getPaddingLeft(), paddingTop + insets.getInsets(WindowInsetsCompat.Type.statusBars()).top,
                    insetView.getPaddingRight(), insetView.getPaddingBottom());
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
    }

    //初始化控件
    @Override
    public void bindViews(View v) {
        // Only one of these two layouts is visible at a time; onResume switches them by guest
        // state.
        hasLoginLayout = v.findViewById(R.id.framelayout_haslogin);
        unLoginLL = v.findViewById(R.id.relativeLayout_login);//登录注册按钮处理 未登录的layout


        //会员个人信息，登录服务器之后才会更新
        headImage = v.findViewById(R.id.my_head_img);
        infoEdit = v.findViewById(R.id.member_name_edit);
        nickname = v.findViewById(R.id.member_name);
        id = v.findViewById(R.id.member_id);
        userName = v.findViewById(R.id.member_username);
        levelImageView = v.findViewById(R.id.member_level_iv);

        //vip状态及到期时间展示
        gradeView = v.findViewById(R.id.my_grade);
        dateView = v.findViewById(R.id.my_vip_date);
        vipBtnView = v.findViewById(R.id.my_vip_btn);

        //follow bottom button
        signBtn = v.findViewById(R.id.my_qiandao);
        settingBtn = v.findViewById(R.id.my_setting);
        walletBtn = v.findViewById(R.id.my_wallet_ll);
        scoreBtn = v.findViewById(R.id.my_score_ll);
        learnBtn = v.findViewById(R.id.my_learn_ll);

        // These three value views are written only in getServerUser's success callback.
        score = v.findViewById(R.id.my_score_tv); //积分数值加载
        wallet = v.findViewById(R.id.my_wallet_tv);//钱包数值加载
        learFund = v.findViewById(R.id.my_learn_tv);

        //V9布局
        vipLayout = v.findViewById(R.id.my_vip_rl);
        hongbaoButton = v.findViewById(R.id.my_hongbao_ll);
        vipCardBtn = v.findViewById(R.id.vip_card_ll);
        couponBtn = v.findViewById(R.id.my_coupon_ll);
        orderButton = v.findViewById(R.id.my_order_ll);
        calendarButton = v.findViewById(R.id.my_calendar_ll);
        // Both monthly counters come from currMonthValue and currMonthActTotal in the fetch
        // response.
        currentMonthView = v.findViewById(R.id.my_current_month_tv);
        currentMonthActView = v.findViewById(R.id.my_current_month_act_tv);


        zupuButton = v.findViewById(R.id.my_zupu_ll);
        inviteButton = v.findViewById(R.id.my_invite_ll);


        redpacketButton = v.findViewById(R.id.my_redpacket_ll);
        kefuButton = v.findViewById(R.id.my_kefu_ll);
        taskButton = v.findViewById(R.id.my_task_ll);
        appointButton = v.findViewById(R.id.my_appoint_ll);
        helpButton = v.findViewById(R.id.my_help_ll);


        levelButton = v.findViewById(R.id.my_level_ll);
        consultButton = v.findViewById(R.id.my_zixun_ll);
        travelButton = v.findViewById(R.id.my_travel_ll);

        achievementButton = v.findViewById(R.id.my_chengjiu_ll);
        materialButton = v.findViewById(R.id.my_sucai_ll);
        ohCardButton = v.findViewById(R.id.my_oh_ll);
        cpButton = v.findViewById(R.id.my_cp_ll);
        mzyButton = v.findViewById(R.id.my_mzy_ll);

        weixinService = v.findViewById(R.id.kefu_btn);


        // The swipe layout wraps the whole page; pulling it re-runs the same fetch that
        // onCreateView and onResume use.
        mSwipeLayout = v.findViewById(R.id.swipe_refresh_layout_home);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Setup refresh listener which triggers new data loading
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 数据与UI更新
                getServerUser();
            }
        });
    }

    /**
     * Most entries use the same gate: network check first (a toast if offline), then guest check
     * (showLoginPrompt), then an optional Countly event carrying appVersion, appPlat and
     * countlySource, then the target activity. vipCardBtn, zupuButton and inviteButton check only
     * guest state; travelButton, unLoginLL and settingBtn have no checks.
     */
    public void bindClickListeners() {

        //点击登录账号
        unLoginLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9LoginByWxActivity.class);
                startActivity(intent);
            }
        });

        //常规打开签到页面
        signBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        // The same three properties are sent with every member-center event; only
                        // the event name differs per entry.
                        Map<String, Object> properties  = new HashMap<String, Object>();
                        properties.put("appVersion", "Android" + CrashApplication.version);
                        properties.put("appPlat", "Android");
                        properties.put("countlySource", "membercenter");
                        Countly.sharedInstance().events().recordEvent("SIGNIN", properties,1);

                        Intent intent = new Intent(context, V9SignActivity.class);
                        startActivity(intent);
                    }
                }else{
                    Toast.makeText(context.getApplicationContext(), getString(R.string.information_notwork_need), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //setting
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9SettingActivity.class);
                // Started for result with request code 1; onActivityResult branches only on
                // resultCode, so the request code itself is not read back.
                startActivityForResult(intent, 1);
            }
        });


        // The edit icon and the avatar both open the profile editor with request code 1, so either
        // path can return result code 1 and trigger a refresh.
        infoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        Intent intent = new Intent(context, V10MyInfoEditActivity.class);
                        startActivityForResult(intent, 1);
                    }
                }else{
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        Intent intent = new Intent(context, V10MyInfoEditActivity.class);
                        startActivityForResult(intent, 1);
                    }
                }else{
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        walletBtn.setOnClickListener(new View.OnClickListener() {//钱包
            public void onClick(View view) {
                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        Map<String, Object> properties  = new HashMap<String, Object>();
                        properties.put("appVersion", "Android" + CrashApplication.version);
                        properties.put("appPlat", "Android");
                        properties.put("countlySource", "membercenter");
                        Countly.sharedInstance().events().recordEvent("MY_WALLET", properties, 1);

                        // getContext() here and context elsewhere both refer to the host activity
                        // while the fragment is attached.
                        Intent intent = new Intent(getContext(), V9WalletActivity.class);
                        startActivity(intent);
                    }
                }else{
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        scoreBtn.setOnClickListener(new View.OnClickListener() {//积分
            public void onClick(View view) {
                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        Map<String, Object> properties  = new HashMap<String, Object>();
                        properties.put("appVersion", "Android" + CrashApplication.version);
                        properties.put("appPlat", "Android");
                        properties.put("countlySource", "membercenter");
                        Countly.sharedInstance().events().recordEvent("MY_SCORE", properties, 1);

                        Intent intent = new Intent(getContext(), V9ScoreActivity.class);
                        startActivity(intent);
                    }
                }else{
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });


        //学习基金
        learnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        Map<String, Object> properties  = new HashMap<String, Object>();
                        properties.put("appVersion", "Android" + CrashApplication.version);
                        properties.put("appPlat", "Android");
                        properties.put("countlySource", "membercenter");
                        // Sends the same event name as the wallet entry, so the two taps are not
                        // told apart in analytics.
                        Countly.sharedInstance().events().recordEvent("MY_WALLET", properties, 1);

                        Intent intent = new Intent(getContext(), V9LearningFundActivity.class);
                        startActivity(intent);
                    }
                }else{
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //我的VIP
        vipLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        // The try only guards the event and launch; an exception there is printed
                        // and nothing opens.
                        try{
                            Map<String, Object> properties  = new HashMap<String, Object>();
                            properties.put("appVersion", "Android" + CrashApplication.version);
                            properties.put("appPlat", "Android");
                            properties.put("countlySource", "membercenter");
                            Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", properties,1);


                            Intent intent = new Intent(context, V9BuyVipActivity.class);
                            // Tells the purchase screen where the request came from, matching the
                            // countlySource used in the event.
                            intent.putExtra("productType", "membercenter");
                            startActivity(intent);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }else{
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //打开红包
        hongbaoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        Map<String, Object> properties  = new HashMap<String, Object>();
                        properties.put("appVersion", "Android" + CrashApplication.version);
                        properties.put("appPlat", "Android");
                        properties.put("countlySource", "membercenter");
                        Countly.sharedInstance().events().recordEvent("MY_COUPONS", properties, 1);

                        Intent intent = new Intent(getContext(), V9HongbaoActivity.class);
                        // Opens the red-packet screen on tab index 1, while the coupon entry below
                        // opens the coupon screen on index 0; both use request code 3.
                        intent.putExtra("index", 1);
                        startActivityForResult(intent, 3);
                    }
                }else{
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });


        //会员购卡
        vipCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No network check here, so offline taps still open the card screen.
                if(CrashApplication.isGuester()){
                    showLoginPrompt();
                }else{
                    Map<String, Object> properties  = new HashMap<String, Object>();
                    properties.put("appVersion", "Android" + CrashApplication.version);
                    properties.put("appPlat", "Android");
                    properties.put("countlySource", "membercenter");
                    // Recorded under the event name "GIFTCARD" even though the target is the VIP
                    // card screen.
                    Countly.sharedInstance().events().recordEvent("GIFTCARD", properties, 1);

                    Intent intent = new Intent(context, V9VipCardActivity.class);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                }
            }
        });

        couponBtn.setOnClickListener(new View.OnClickListener() {//优惠券
            public void onClick(View view) {
                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        Map<String, Object> properties  = new HashMap<String, Object>();
                        properties.put("appVersion", "Android" + CrashApplication.version);
                        properties.put("appPlat", "Android");
                        properties.put("countlySource", "membercenter");
                        Countly.sharedInstance().events().recordEvent("MY_COUPONS", properties, 1);

                        Intent intent = new Intent(getContext(), V9CouponActivity.class);
                        intent.putExtra("index", 0);
                        startActivityForResult(intent, 3);
                    }
                }else{
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        orderButton.setOnClickListener(new View.OnClickListener() {//我的订单
            public void onClick(View view) {
                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        Map<String, Object> properties  = new HashMap<String, Object>();
                        properties.put("appVersion", "Android" + CrashApplication.version);
                        properties.put("appPlat", "Android");
                        properties.put("countlySource", "membercenter");
                        Countly.sharedInstance().events().recordEvent("MY_ORDERS", properties, 1);

                        Intent intent = new Intent(context, V9MyOrderActivity.class);
                        intent.putExtra("index", 0);
                        startActivity(intent);
                    }
                }else{
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        calendarButton.setOnClickListener(new View.OnClickListener() {//我的日历
            public void onClick(View view) {
                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        Intent intent = new Intent(getActivity(), V10CalendarCouseActivity.class);
                        startActivity(intent);
                    }
                }else{
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //我的族谱
        zupuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest check only; the address-book screen opens offline as well.
                if(CrashApplication.isGuester()){
                    showLoginPrompt();
                }else{
                    Intent priseIntent = new Intent(context, V9AddressBookActivity.class);
                    startActivity(priseIntent);
                }
            }
        });
        //邀请好友
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CrashApplication.isGuester()){
                    showLoginPrompt();
                }else{
                    Intent priseIntent = new Intent(context, V10InviteFriendActivity.class);
                    // Started with request code 0; a result code 2 whose "data2" extra is "invite"
                    // switches the tab host to tab 1 in onActivityResult.
                    startActivityForResult(priseIntent, 0);
                }
            }
        });

        //推广返现红包
        redpacketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        Intent paihangbangIntent = new Intent(context, InviteRegisterListActivity.class);
                        startActivity(paihangbangIntent);
                    }
                }else{
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }

            }
        });

        //专属客服
        kefuButton.setOnClickListener(new View.OnClickListener() {//专属客服
            public void onClick(View view) {
                // Opens a WeChat customer-service chat through the open SDK when the WeChat app is
                // installed; otherwise only a toast is shown.
                if(NetworkUtils.isNetworkAvailable(getContext())){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        /* 企业微信客服 */
                        IWXAPI wxAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                        // Without this check sendReq would have no app to hand the request to, so
                        // the toast explains why nothing opened.
                        if (wxAPI.isWXAppInstalled()) {
                            WXOpenCustomerServiceChat.Req req1 = new WXOpenCustomerServiceChat.Req();
                            req1.corpId = "YOUR_CORP_ID";
                            req1.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
                            wxAPI.sendReq(req1);
                        }else{
                            Toast.makeText(context, getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //机票购买
        travelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No network or guest check before the call; openTravelWebView reads the current
                // user's username directly to build its URL.
                openTravelWebView();
            }
        });

        //做任务赚积分
        taskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        Intent intent = new Intent(context, V9TaskCenterActivity.class);
                        startActivity(intent);
                    }
                }else{
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //咨询订单，仅老师可进入
        appointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(NetworkUtils.isNetworkAvailable(getContext())){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        Map<String, Object> properties  = new HashMap<String, Object>();
                        properties.put("appVersion", "Android" + CrashApplication.version);
                        properties.put("appPlat", "Android");
                        properties.put("countlySource", "membercenter");
                        Countly.sharedInstance().events().recordEvent("CONSULT_MANAGE", properties, 1);

                        // The current uid goes into the path and UrlBuilder adds the common app
                        // parameters; the server answers whether this user is a teacher.
                        String url = UrlBuilder.appendAppParams("https://api.member-app.example/apiv3/app/a2i/guide/teacher/check/" +   CrashApplication.getInstance().getUid());

                        Log.i("url=", url);

                        // Only the callbacks are used: an error is just printed, so a failed check
                        // leaves the user with no feedback.
                        new AuthRequest(context, com.android.volley.Request.Method.GET, url, "teacher_check", false) {

                            @Override
                            public void onError(VolleyError error) {
                                error.printStackTrace();
                            }

                            @Override
                            public void onSuccess(String result) {
                                Log.i("result=", result);

                                try {
                                    JSONObject json = new JSONObject(result);

                                    int code = json.getInt("code");
                                    // Code 0 means the check ran; any other code shows the
                                    // server's message text as a toast.
                                    if (code == 0) {
                                        JSONObject data = json.getJSONObject("data");
                                        // A missing, null or false isTeacher all count as not a
                                        // teacher and show the teacher-only toast instead of
                                        // opening the order screen.
                                        if(data.has("isTeacher") && !data.isNull("isTeacher") && data.getBoolean("isTeacher")) {//是老师
                                            Intent intent = new Intent(context, ConsultOrderActivity.class);
						                    // The target screen receives "teacher" = "yes" so it
						                    // opens in teacher mode.
						                    intent.putExtra("teacher","yes");
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(context, getString(R.string.consult_order_teacher), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                    }
                }else{
                    Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //帮助中心
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        Map<String, Object> properties  = new HashMap<String, Object>();
                        properties.put("appVersion", "Android" + CrashApplication.version);
                        properties.put("appPlat", "Android");
                        properties.put("countlySource", "membercenter");
                        Countly.sharedInstance().events().recordEvent("MY_HELP_CENTER", properties, 1);

                        Intent levelIntent = new Intent(context, V9HelpCenterActivity.class);
                        startActivity(levelIntent);
                    }
                }else{
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //会员等级
        levelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(NetworkUtils.isNetworkAvailable(getContext())){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        try{
                            // userJson is the value cached or fetched earlier; it is null only if
                            // neither has happened yet, and then the level index falls back to 0.
                            int levelId = userJson != null ? userJson.getInt("levelId") : 0;
                            int levelIndex = 0;
                            // Maps levelId to a page index: 4 gives 2; 3 and anything at or above
                            // 5 give 1; below 3 gives 0. For example levelId 5 is not 4 but is at
                            // least 3, so it opens index 1.
                            if(levelId == 4){
                                levelIndex = 2;
                            }else if(levelId >= 3) {
                                levelIndex = 1;
                            }
                            Intent priseIntent = new Intent(context, V10VipLevelIndexActivity.class);
                            priseIntent.putExtra("levelIndex", levelIndex);
                            startActivity(priseIntent);
                        }catch(JSONException e){
                            e.printStackTrace();
                            Intent priseIntent = new Intent(context, V10VipLevelIndexActivity.class);
                            priseIntent.putExtra("levelIndex", 0);
                            startActivity(priseIntent);
                        }
                    }
                }else{
                    Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //智能咨询
        consultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        showLoginPrompt();
                    } else {
						// Intelligent consultation opens directly once the network and guest
						// checks pass, with no event recorded.
						Intent intent = new Intent(context, V9ZxIndexActivity.class);
						startActivity(intent);
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //OH卡
        ohCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        Intent intent = new Intent(context, OhCardActivity.class);
                        startActivity(intent);
                    }
                }else{
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //我的成就 尚未完成
        achievementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        // Passing both checks only shows an in-development toast; no screen opens.
                        Toast.makeText(context.getApplicationContext(), "该功能还在开发中", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //我的素材
        materialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        Intent intent = new Intent(context, V9MaterialIndexActivity.class);
                        startActivity(intent);
                    }
                }else{
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        cpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        showLoginPrompt();
                    } else {
                        Intent intent = new Intent(context, V9CpIndexActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }

            }
        });

        mzyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        showLoginPrompt();
                    } else {
                        Intent intent = new Intent(getActivity(), V9MZYActivity.class);
                        // The "from" extra tells the target screen it was opened from the member
                        // center.
                        intent.putExtra("from", "my");
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow as kefuButton: a WeChat customer-service request when the app is installed, a
        // toast otherwise.
        weixinService.setOnClickListener(new View.OnClickListener() {//专属客服
            public void onClick(View view) {
                if(NetworkUtils.isNetworkAvailable(getContext())){
                    if(CrashApplication.isGuester()){
                        showLoginPrompt();
                    }else{
                        /* 企业微信客服 */
                        IWXAPI wxAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                        if (wxAPI.isWXAppInstalled()) {
                            WXOpenCustomerServiceChat.Req req1 = new WXOpenCustomerServiceChat.Req();
                            req1.corpId = "YOUR_CORP_ID";
                            req1.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
                            wxAPI.sendReq(req1);
                        }else{
                            Toast.makeText(context, getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    //更新个人信息完成度
    public void changProfileProgress(){
        // Each of ten profile checks adds 10, so the score runs 0 to 100 in steps of 10. getString
        // and getBoolean throw when a key is missing, and the catch then skips both the text and
        // the ring update for that call.
        try{
            int complete = 0;
            Log.i("userInfo", userJson.toString());
            // Name, mobile validation, WeChat binding, ID card, email, city, industry, company,
            // position and avatar each add 10 once satisfied.
            if(StringUtils.isNotBlank(userJson.getString("name"))) complete += 10;//姓名
            if(userJson.getBoolean("isMobileValidation")) complete += 10;
            if(userJson.getBoolean("isWxBind")) complete += 10;
            if(StringUtils.isNotBlank(userJson.getString("idcard"))) complete += 10;//身份证

            // For email, company name and position the literal text "null" does not count as
            // filled; the other text fields count any non-blank value.
            if(StringUtils.isNotBlank(userJson.getString("email")) && !"null".equals(userJson.getString("email"))) complete += 10;
            if(StringUtils.isNotBlank(userJson.getString("city"))) complete += 10;
            if(StringUtils.isNotBlank(userJson.getString("industry"))) complete += 10;
            if(StringUtils.isNotBlank(userJson.getString("companyname"))  && !"null".equals(userJson.getString("companyname"))) complete += 10;//所在公司
            if(StringUtils.isNotBlank(userJson.getString("position")) && !"null".equals(userJson.getString("position"))) complete += 10;//在公司职位
            if(StringUtils.isNotBlank(userJson.getString("photoM"))) complete += 10;//头像

            RelativeLayout progressLayout = (RelativeLayout) view.findViewById(R.id.progress_rl);
            // Below 100 the hint shows, for example the label followed by "70%"; at 100 it is set
            // INVISIBLE, so it keeps its space in the layout.
            if(complete < 100){
                progressLayout.setVisibility(View.VISIBLE);
                TextView progress = view.findViewById(R.id.progress_tv);
                progress.setText(getString(R.string.my_info_progress) + complete + "%");
            }else{
                progressLayout.setVisibility(View.INVISIBLE);
            }

            // The score is multiplied by 36 before it reaches the avatar border; for example 70
            // gives 2520.
            int angle = complete * 36;
            Log.i("progress", String.valueOf(complete));
            headImage.setBorderAngle(angle);

        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * 填充用户个人基本信息到视图
     * @throws Exception
     */
    public void fillUserBase()throws Exception{
        Log.i("my_fillUserBase_id", String.valueOf(userJson.optInt("id")));
        Log.i("my_fillUserBase_user", userJson.toString());
        // Requires a positive id: an absent, null, zero or negative id is treated as no user and
        // only resets the VIP texts in the else branch.
        if(null != userJson && (userJson.has("id")) && !userJson.isNull("id") && userJson.getInt("id") > 0){
            // A blank photo path skips the load, so the avatar keeps whatever it showed before.
            if(StringUtils.isNotBlank(userJson.getString("photoM"))){
                // Absolute http or https addresses are used as they are; anything else is treated
                // as a path and joined to the fixed image host, so "/a.jpg" becomes that host
                // followed by "/a.jpg".
                if(userJson.getString("photoM").startsWith("http")){
                    ImageLoader.getInstance().displayImage(userJson.getString("photoM"), headImage, options);
                }else{
                    ImageLoader.getInstance().displayImage("https://oss.member-app.example" + userJson.getString("photoM"), headImage, options);
                }
            }

            // getString throws if nickname or username is missing, which ends fillUserBase with
            // the exception passed up to getServerUser's catch.
            nickname.setText(userJson.getString("nickname"));
            id.setText(userJson.getString("id"));
            userName.setText(userJson.getString("username"));

            //vip
            try{
                // VIP is shown only when isVip is true and endDate is present and non-null; any
                // other mix takes the non-VIP branch.
                if(userJson.has("isVip") && !userJson.isNull("isVip") && userJson.getBoolean("isVip") && userJson.has("endDate") && !userJson.isNull("endDate")){
                    gradeView.setText(getString(R.string.my_info_vip_yes));
                    dateView.setVisibility(View.VISIBLE);
                    // Dashes in the end date become slashes, so text in the form yyyy-MM-dd is
                    // shown as yyyy/MM/dd, followed by the expiry label.
                    dateView.setText(userJson.getString("endDate").replace("-", "/") + getString(R.string.member_endtime));
                    vipBtnView.setText(getString(R.string.my_info_vip_renew));
                    isVip = true;
                }else{
                    gradeView.setText(getString(R.string.my_info_vip_no));
                    dateView.setVisibility(View.GONE);
                    // Only the non-VIP branch sets the card background; the VIP branch leaves the
                    // background as it was.
                    vipLayout.setBackgroundResource(R.mipmap.my_vip_bg);
                    vipBtnView.setText(getString(R.string.my_info_vip_buy));
                    isVip = false;
                }
            }catch(Exception e){e.printStackTrace();}


            //change percent of complete
            changProfileProgress();
        }else{
            // With no valid id only the VIP text and date are reset; the name, id and avatar views
            // keep their previous content.
            gradeView.setText(getString(R.string.my_info_vip_no));
            dateView.setVisibility(View.GONE);
        }
    }

    //无网络时用本地保存的会员信息填充
    private void showMemberInfo(Member member) {
        // The offline fallback sets only the name, id and username; the avatar, VIP texts and
        // balances keep whatever was shown before.
        nickname.setText(member.getNickname());
        id.setText(String.valueOf(member.getId()));
        userName.setText(member.getUsername());
    }


    /**
     * 从服务器获取用户数据并保存到本地
     */
    public void getServerUser(){
        //如果没网络
        if(!NetworkUtils.isNetworkAvailable(context)){
            // Offline there is no request, so the spinner is stopped here, and the cached member
            // from onCreateView is shown if one was parsed.
            mSwipeLayout.setRefreshing(false);
            if(member != null){
                showMemberInfo(member);
            }
            return;
        }

        Log.i("my_getServerUser_uid", String.valueOf(CrashApplication.getInstance().getUid()));
        // A uid of zero or less means no logged-in user, so no request is made and the page keeps
        // its current content.
        if(CrashApplication.getInstance().getUid() <= 0){
            mSwipeLayout.setRefreshing(false);
            return;
        }
        // The path carries the uid, and UrlBuilder appends the shared app parameters before the
        // request is built.
        String url = UrlBuilder.appendAppParams( "https://api.member-app.example/apiv3/app/uc/member/info/v9/getFull/"  + CrashApplication.getInstance().getUid());
        Log.i("my_getServerUser_url=", url);

        new app.util.AuthRequest(context, com.android.volley.Request.Method.GET, url, "member_get", false) {

            @Override
            public void onError(VolleyError error) {
                // On error the page keeps what it showed before; only the spinner is stopped.
                error.printStackTrace();
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("my_getServerUser_res", "onMySuccess: " + result);

                // The spinner is stopped before parsing, so even a body that fails to parse does
                // not leave it spinning.
                mSwipeLayout.setRefreshing(false);
                try {
                    JSONObject json = new JSONObject(result);

                    JSONObject data = json.getJSONObject("data");
                    // getString returns the user value as text whether the server sends it as an
                    // object or as an encoded string; that same text is parsed here and cached
                    // below.
                    String user = data.getString("user");
                    userJson = new JSONObject(user);
                    //本地保存
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", user);

                    // Score is shown as the server's text; amounts go through getDouble, so a
                    // balance of 12 is shown as "12.0".
                    score.setText("" + data.getString("remainScore"));
                    wallet.setText("" + data.getDouble("remainAmount"));

                    // When the fund amount is absent, "0.0" keeps the same format that getDouble
                    // output gives.
                    if(data.has("fundRemainAmount")){
                        learFund.setText("" + data.getDouble("fundRemainAmount"));
                    }else{
                        learFund.setText("0.0");
                    }

                    // levelName and levelId are merged into userJson so the level entry can later
                    // read levelId without another request.
                    if(data.has("levelName") && StringUtils.isNotBlank(data.getString("levelName"))){
                        userJson.put("levelName", data.getString("levelName"));
                    }
                    if(data.has("levelId")){
                        int levelId = data.getInt("levelId");
                        userJson.put("levelId", levelId);
                    }
                    // Both monthly counters are read with getInt, so if either key is missing the
                    // catch shows the failure toast and fillUserBase is skipped, even though the
                    // balances above were already set.
                    currentMonthView.setText(String.valueOf(data.getInt("currMonthValue")));
                    currentMonthActView.setText(String.valueOf(data.getInt("currMonthActTotal")));

                    // The badge is hidden first and shown again only when memberLevelId is
                    // present. Values 2 and 3 have their own images, 4 to 6 share one and 7 to 9
                    // share another; any other value shows the badge with whatever image it
                    // already had.
                    levelImageView.setVisibility(View.GONE);
                    if(data.has("memberLevelId")){
                        int memberLevelId = data.getInt("memberLevelId");
                        if(memberLevelId == 2){
                            levelImageView.setImageResource(R.mipmap.v10_member_level_2);
                        }else if(memberLevelId == 3){
                            levelImageView.setImageResource(R.mipmap.v10_member_level_3);
                        }else if(memberLevelId == 4 || memberLevelId == 5 || memberLevelId == 6){
                            levelImageView.setImageResource(R.mipmap.v10_member_level_4);
                        }else if(memberLevelId == 7 || memberLevelId == 8 || memberLevelId == 9){
                            levelImageView.setImageResource(R.mipmap.v10_member_level_7);
                        }
                        levelImageView.setVisibility(View.VISIBLE);
                    }


                    // Runs on every successful fetch as long as isFillUserBase stays false.
                    if(!isFillUserBase){//初始化一次性
                        fillUserBase();
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures and exceptions from fillUserBase both end here with the same
                    // generic connection-failed toast.
                    ToastUtil.showBottomToast(context, getString(R.string.connect_failed_toast));
                }
            }
        };
    }

    //校验未登录以后 弹出提示登录
    public void showLoginPrompt(){
        // Used by every guarded entry: a warning toast, then the login screen.
        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
        Intent priseIntent = new Intent(context, V9LoginByWxActivity.class);
        startActivity(priseIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only resultCode is checked; settings and profile edit return 1, and result codes 2 and 3
        // switch the tab host.
        if(resultCode == 1){
            // The profile screen leaves this flag in an application property; clearing it to ""
            // right after reading means one update is only acted on once.
            String isUpdate = CrashApplication.getInstance().getProperty("userInfo_is_updated");
            if(StringUtils.isNotBlank(isUpdate)){
                // Only "true" in any letter case sets the flag; any other non-blank text sets it
                // to false.
                infoIsUpdate = Boolean.parseBoolean(isUpdate);
                CrashApplication.getInstance().setProperty("userInfo_is_updated", "");
            }
            // Fetches at once, and because infoIsUpdate may now be true, the next onResume fetches
            // again and resets it.
            getServerUser();//更新信息
        }else if(resultCode == 2){
            // The "data2" extra is read only for result code 2; if it is "invite" the host
            // switches to tab 1.
            if("invite".equals(intent.getStringExtra("data2"))){
                mTabHost.setCurrentTab(1); //切换到推荐页面
            }
        }else if(resultCode == 3){
            // For result code 3, a "data" extra equal to "redbag" switches the host to tab 0.
            if("redbag".equals(intent.getStringExtra("data"))){
                mTabHost.setCurrentTab(0); //切换到红包页面
            }
        }
    }



    /**
     * 获取单点登录地址后打开差旅页面
     */
    private void openTravelWebView() {
        // The current user's username goes into the query string as it is; the response must carry
        // data.ssoUrl, the page that gets opened.
        String url = UrlBuilder.appendAppParams("https://api.member-app.example/apiv3/app/vetech/fc/sso?username=" + CrashApplication.getInstance().getCurrentUser().getUsername());
        Log.i("url", url);
        new AuthRequest(context, com.android.volley.Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                // Errors are only printed, so a failed sign-on request opens nothing and shows no
                // message.
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A body without data or data.ssoUrl throws here, and the catch below prints
                    // it without opening the page.
                    JSONObject dateObject = jsonObject.getJSONObject("data");
                    String ssoUrl = dateObject.getString("ssoUrl");
                    // The web view gets the travel title, the sign-on URL and flags for a close
                    // button, location and file access.
                    Intent levelIntent = new Intent(context, V9TravelWebViewActivity.class);
                    levelIntent.putExtra("title", getString(R.string.my_travel));
                    levelIntent.putExtra("url", ssoUrl);
                    levelIntent.putExtra("flag", "kefu");
                    levelIntent.putExtra("show_close", true);
                    levelIntent.putExtra("needLocation", true);
                    levelIntent.putExtra("needFile", true);
                    startActivity(levelIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

}
