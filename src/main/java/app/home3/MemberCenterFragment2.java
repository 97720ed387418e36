/*
 * Shows the member-center screen. It restores a Member from the user JSON cached under
 * "LOCAL_USER_INFOS", then fetches the full member record and the unread and coupon counts with
 * authenticated GET requests. The refreshed user JSON is written back to that cache before the
 * header, balances and badges are rendered. onCreateView binds views, wires the click handlers and
 * starts both loads. onResume switches between the login prompt and the content, re-renders from
 * the cache and runs extra loads driven by AppConfig.refreshRequest, AppConfig.userChanged and the
 * needsRefresh field that onActivityResult sets. Most handlers share one gate: a network check,
 * then a guest check that shows a toast and opens LoginByWxActivity, otherwise (often after a
 * Countly event) the target screen.
 */
package app.home3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.common.AppConfig;
import app.common.DateUtils;
import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ly.count.android.sdk.Countly;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaoDianActivity;
import net.syrivik.mima96.activity.BuyOrSubscriptionActivity;
import net.syrivik.mima96.activity.ConsultOrderActivity;
import net.syrivik.mima96.activity.CouponNewActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.cm.V9HelpCenterActivity;
import net.syrivik.mima96.activity.InviteBuyListActivity;
import net.syrivik.mima96.activity.InviteFriendActivity;
import net.syrivik.mima96.activity.InviteRegisterListActivity;
import net.syrivik.mima96.activity.InviteRegisterListNewActivity;
import net.syrivik.mima96.activity.InviteScoreDetailActivity;
import net.syrivik.mima96.activity.LearnMoneyActivity;
import net.syrivik.mima96.activity.MessageCenterActivity;
import net.syrivik.mima96.activity.MyInfoEditNewActivity;
import net.syrivik.mima96.activity.MyOrderActivity;
import net.syrivik.mima96.activity.QianDaoNewActivity;
import net.syrivik.mima96.activity.QudaoActivity;
import net.syrivik.mima96.activity.SettingActivity;
import net.syrivik.mima96.activity.TeacherIncomeActivity;
import net.syrivik.mima96.activity.VipCardActivity;
import net.syrivik.mima96.activity.VipLevelIndexActivity;
import net.syrivik.mima96.activity.course.ActivityServiceActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.activity.report.CountReportChildActivity;
import net.syrivik.mima96.activity.report.CountReportChildVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportNVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;
import net.syrivik.mima96.domain.Card;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.widget.MyFragmentTabHost;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields stay null until bindViews runs from onCreateView, so setClickListeners,
 * loadMemberInfo, loadUnreadCount and renderUserInfo may only run after that point.
 */
public class MemberCenterFragment2 extends BaseFragment {
    public TextView walletText;
    public TextView nextText;
    public TextView nameText;
    public TextView accountText;
    public TextView gradeText;
    public TextView vipDateText;
    public TextView birthdayText;
    public TextView scoreText;
    public MyFragmentTabHost tabHost;
    public TextView reportText;
    public TextView learnText;
    public RelativeLayout vipCardContainer;
    public LinearLayout reportLayout;
    public LinearLayout scoreLayout;
    public LinearLayout appointLayout;
    public LinearLayout orderLayout;
    public LinearLayout serviceLayout;
    public LinearLayout levelLayout;
    public LinearLayout walletLayout;
    public LinearLayout favoriteLayout;
    public LinearLayout learnLayout;
    public LinearLayout settingLayout;
    public LinearLayout messageLayout;
    public RelativeLayout channelLayout;
    public ImageView settingIcon;
    public ImageView nameEditIcon;
    public ImageView messageIcon;
    public ImageView lunarIcon;
    public TextView applyGradeText;
    public ImageView messageImage;
    public FrameLayout contentFrame;
    public RelativeLayout loginLayout;

    public ImageView headImage;
    public View rootView;
    public ImageView vipImage;
    public LinearLayout vipCardListLayout;
    public RelativeLayout vipLayout;
    public RelativeLayout inviteLayout;
    public LinearLayout signInLayout;
    public TextView signInText;
    public TextView vipCardText;
    public TextView levelBadgeText;
    public LinearLayout couponLayout;
    public TextView couponTabText;
    public LinearLayout courseServiceLayout;
    public LinearLayout inviteBuyLayout;
    public LinearLayout redPacketLayout;
    public LinearLayout extraLayout;
    public LinearLayout helpLayout;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Jackson-mapped copy of the cached user JSON, set only in onCreateView. loadMemberInfo falls
     * back to it through bindMember when offline. It stays null when the cache is blank or fails
     * to map, and the offline path then binds nothing.
     */
    public Member member;
    /**
     * Latest user JSON, taken from the cache in onResume or from the server in loadMemberInfo.
     * renderUserInfo and the grade and report click handlers read their keys from it, so it is
     * null until one of those two paths succeeds.
     */
    public JSONObject userInfo;
    public Context context;

    public LinearLayout spareLayout;
    public LinearLayout spareLayoutY;
    public LinearLayout spareLayoutX;
    public LinearLayout spareLayoutZ;
    public LinearLayout tertiaryLayout;
    public TextView spareText;
    public ImageView spareImage;

    /**
     * Process-wide loader instance; bindMember uses this field, while renderUserInfo calls
     * ImageLoader.getInstance() directly.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreateView: a loading drawable while fetching, a placeholder for an empty URI or
     * a failed load, plus memory and disk caching.
     */
    public DisplayImageOptions imageOptions;
    /**
     * Passed only by bindMember; renderUserInfo's displayImage calls give no listener.
     */
    public ImageLoadingListener imageListener = new FadeInDisplayListener();
    /**
     * unread_count from the last successful unread-count response; above zero it shows
     * messageImage.
     */
    public int unreadCount;
    /**
     * Set in onActivityResult from the "userInfo_is_updated" property and consumed by the next
     * onResume, which clears it and reloads both member info and unread counts.
     */
    public boolean needsRefresh = false;
    /**
     * False until loadUnreadCount succeeds. The red-packet handler uses it to choose
     * InviteRegisterListNewActivity over InviteRegisterListActivity.
     */
    public boolean isMerchant;
    /**
     * coupon_count from the last unread-count response; above zero it shows couponTabText.
     */
    public int couponCount;

    public AlertDialog dialog;
    public int extraIndex;
    public TextView extraText;
    public View extraView;
    public int extraCount;
    public Button extraButton;
    public Button extraButton2;

    /**
     * Overwritten from data.cardId on each member response where that key is not null; otherwise
     * it keeps its last value, starting at 0.
     */
    public int cardId = 0;
    public List<Card> cards = new ArrayList<>();
    /**
     * Created in onCreateView. The customer-service handler builds its own local instance instead
     * of using this one.
     */
    public IWXAPI wxApi;
    /**
     * When true, the next successful member response opens BaoDianActivity instead of calling
     * renderUserInfo, and resets the flag so this happens once.
     */
    public boolean pendingAccountCheck = false;
    /**
     * -1 until a member response arrives, then 1 when isSign is true and 0 when it is false.
     */
    public int signInStatus = -1;

    /**
     * Builds the screen. It restores the cached Member, binds views, attaches handlers, then
     * starts the member and unread-count loads. It also creates the image options and the WeChat
     * API handle and decides whether to show the level badge.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in rootView and returned at the end; it is not attached to
        // container here.
        this.rootView = inflater.inflate(R.layout.my_infor, null);
        // Every click handler and request below uses this host-activity context.
        context = getActivity();

        String strMemberInfo = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
        Log.i("onCreateView user", strMemberInfo);
        // JSONObject parsing happens before mapping, so a malformed cache fails early. Any
        // exception is only printed and leaves member null.
        try {
            if (StringUtils.isNotBlank(strMemberInfo)) {
                JSONObject memberInfoJson = new JSONObject(strMemberInfo);
                ObjectMapper mapper = new ObjectMapper();
                // Unknown keys are ignored, so fields the Member class does not declare (such as
                // levelId or isSubcompanyDeputy added by loadMemberInfo) do not make mapping fail.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                member = mapper.readValue(memberInfoJson.toString(), Member.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Order matters: the listeners and both loads dereference view fields that bindViews
        // assigns, and loadMemberInfo stops swipeRefresh on every exit.
        bindViews(rootView);
        setClickListeners();
        loadMemberInfo();
        loadUnreadCount();
        // Built after loadMemberInfo has been called, so the offline bindMember path in that call
        // runs before this assignment.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisc(true).build();
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        // The tab host belongs to the host activity, not this fragment's view; onActivityResult
        // switches its tab for result codes 2 and 3.
        tabHost = (MyFragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
        // "isView" in the "levelNew" preferences is set to true by the level click handler. The
        // badge is shown only when that flag is still false and the app reports no login.
        SharedPreferences sharedPreferences = context.getSharedPreferences("levelNew", Context.MODE_PRIVATE);
        boolean isView = sharedPreferences != null ? sharedPreferences.getBoolean("isView", false) : false;
        if (!isView && !CrashApplication.getInstance().isLogin()) {
            levelBadgeText.setVisibility(View.VISIBLE);
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Guests see only loginLayout, whose click opens LoginByWxActivity; everyone else sees
        // contentFrame. This is re-checked on every resume, so logging in or out elsewhere takes
        // effect here.
        if (CrashApplication.isGuester()) {
            contentFrame.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.GONE);
            contentFrame.setVisibility(View.VISIBLE);
        }


        // refreshRequest is cleared after its fetch is issued, so it triggers at most one
        // load. The cached JSON is then rendered at once, and a blank cache or a parse or render
        // failure falls back to a network load.
        try {
            if (AppConfig.refreshRequest != null) {
                loadMemberInfo();
                AppConfig.refreshRequest = null;
            }
            // The cache is read right after any load above has only been started, so this render
            // shows what is cached now. Fetched data is rendered later from the request's
            // onSuccess.
            String members = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
            if (StringUtils.isNotBlank(members)) {
                userInfo = new JSONObject(members);
                renderUserInfo();
            } else {
                loadMemberInfo();
            }
        } catch (Exception e) {
            // The catch also covers renderUserInfo, which throws when a required key such as
            // "code" or "nickname" is missing from the cached JSON.
            loadMemberInfo();
        }
        // needsRefresh takes precedence. When both flags are set, userChanged stays true and
        // triggers another load on a later resume. One resume can therefore issue several member
        // requests.
        if (needsRefresh) {
            needsRefresh = false;
            loadMemberInfo();
            loadUnreadCount();
        } else {
            if (AppConfig.userChanged) {
                AppConfig.userChanged = false;
                loadMemberInfo();
            }
        }
    }

    /**
     * Must run after bindViews, because every view given a listener here is a field that bindViews
     * assigns. A field still null at this point would throw on setOnClickListener.
     */
    public void setClickListeners() {

        // channelLayout is shown only for subcompany deputies by bindMember or renderUserInfo.
        // This handler checks only guest status and does no network check.
        channelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(
                            context,
                            getResources().getString(
                                    R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(context,
                            LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, QudaoActivity.class);
                    startActivity(intent);

                }
            }
        });

        // Shown only to guests by onResume, so it opens login without any gate.
        loginLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent intent = new Intent(context, LoginByWxActivity.class);
                startActivity(intent);

            }
        });

        // With no network, only the no_network toast appears and the guest check is skipped. Until
        // loadUnreadCount has set isMerchant, the older invite-register list is opened.
        redPacketLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context,
                                InviteRegisterListActivity.class);
                        if (isMerchant) {
                            intent = new Intent(context,
                                    InviteRegisterListNewActivity.class);
                        }
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(),
                            getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 邀购记录
        inviteBuyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context,
                                InviteBuyListActivity.class);
                        startActivity(intent);

                    }
                } else {
                    Toast.makeText(context.getApplicationContext(),
                            getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //签到
        signInLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        // countly
                        Map<String, Object> segmentation = new HashMap<String, Object>();
                        // The three segmentation keys are the same in every handler that records
                        // an event. For example, if CrashApplication.version were 9.1 the
                        // appVersion value would be "Android9.1".
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        segmentation.put("countlySource", "membercenter");
                        Countly.sharedInstance().events().recordEvent("SIGNIN", segmentation, 1);

                        Intent intent = new Intent(context, QianDaoNewActivity.class);
                        startActivityForResult(intent, 1);
                    }
                } else {
                    // The sign-in, message and grade handlers use the information_notwork_need
                    // string; most other handlers show no_network.
                    Toast.makeText(context.getApplicationContext(), getString(R.string.information_notwork_need),
                            Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Opens the message center for signed-in users online. The unread dot it relates to is set
        // by loadUnreadCount, not by this handler.
        messageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties props = new Properties();
                props.setProperty("from", "message");
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        Intent i = new Intent(getActivity(),
                                MessageCenterActivity.class);
                        startActivity(i);
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.information_notwork_need),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The name-edit icon, the head image and the name text all open MyInfoEditNewActivity with
        // request code 1. A result code of 1 there reloads member info in onActivityResult.
        nameEditIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(intent);
                    } else {

                        Properties props = new Properties();
                        props.setProperty("name", "info");
                        Intent i = new Intent(context,
                                MyInfoEditNewActivity.class);
                        startActivityForResult(i, 1);
                    }
                }
                else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        headImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        Properties props = new Properties();
                        props.setProperty("name", "info");
                        Intent i = new Intent(context,
                                MyInfoEditNewActivity.class);
                        startActivityForResult(i, 1);
                    }
                }
                else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        nameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        Properties props = new Properties();
                        props.setProperty("name", "info");
                        Intent i = new Intent(context,
                                MyInfoEditNewActivity.class);
                        startActivityForResult(i, 1);
                    }
                }
                else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        // The level screen takes a zero-based index: userInfo levelId 3 becomes levelIndex 2.
        // levelId is put into userInfo by loadMemberInfo only when the response carries it. A
        // missing key throws JSONException, which is caught, so no screen opens.
        applyGradeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(
                                context,
                                getResources().getString(R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        applyGradeText.setEnabled(true);
                        Properties props = new Properties();
                        props.setProperty("name", "member_apply");
                        Intent i;
                        try {
                            i = new Intent(context, VipLevelIndexActivity.class);
                            i.putExtra("levelIndex", (userInfo.getInt("levelId") - 1));
                            Log.i("levelIndex", String.valueOf(userInfo.getInt("levelId")));
                            startActivity(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    applyGradeText.setEnabled(true);
                    Toast.makeText(context.getApplicationContext(), getString(R.string.information_notwork_need),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Records TO_APP_RECHARGE and opens BuyOrSubscriptionActivity with productType
        // "membercenter".
        vipLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        // countly begin
                        try {
                            Map<String, Object> segmentation = new HashMap<String, Object>();
                            segmentation.put("appVersion", "Android" + CrashApplication.version);
                            segmentation.put("appPlat", "Android");
                            segmentation.put("countlySource", "membercenter");
                            Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);
                            Intent intent = new Intent(context,
                                    BuyOrSubscriptionActivity.class);
                            intent.putExtra("productType", "membercenter");
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();

                            // countly begin
                            Map<String, Object> segmentation = new HashMap<String, Object>();
                            segmentation.put("appVersion", "Android" + CrashApplication.version);
                            segmentation.put("appPlat", "Android");
                            segmentation.put("countlySource", "membercenter");
                            Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);
                            Intent intent = new Intent(context,
                                    BuyOrSubscriptionActivity.class);
                            intent.putExtra("productType", "membercenter");
                            startActivity(intent);
                        }
                    }
                }else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        // This handler checks only the network, with no guest check. It needs birthY, birthM,
        // birthD and isLunar in userInfo, and any exception, including a null userInfo, is printed
        // and no screen opens.
        reportLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // countly begin
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "membercenter");
                    Countly.sharedInstance().events().recordEvent("MY_REPORT", segmentation, 1);

                    try {
                        int year = userInfo.getInt("birthY");
                        int month = userInfo.getInt("birthM");
                        int day = userInfo.getInt("birthD");
                        // Four report screens are chosen from paid status and
                        // CrashApplication.isChild on the birth date. A paid adult gets
                        // V9CountReportVipActivity with control 2 and the nickname. An unpaid
                        // adult gets V9CountReportNVipActivity with control 2 and an empty orderId
                        // but no name. Children get the matching child screen with is_save false.
                        if (CrashApplication.isPaidMember()) {
                            boolean isChild = CrashApplication.isChild(year, month, day);
                            if (!isChild) {
                                Intent i = new Intent(context,
                                        V9CountReportVipActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("year", year);
                                bundle.putInt("month", month);
                                bundle.putInt("day", day);
                                bundle.putInt("control", 2);
                                bundle.putString("name", userInfo.getString("nickname"));
                                bundle.putBoolean("is_lunar", userInfo.getBoolean("isLunar"));
                                i.putExtras(bundle);
                                startActivity(i);
                            } else {
                                Intent i = new Intent().setClass(context, CountReportChildVipActivity.class);
                                i.putExtra("year", year);
                                i.putExtra("month", month);
                                i.putExtra("day", day);
                                i.putExtra("name", userInfo.getString("nickname"));
                                i.putExtra("is_lunar", userInfo.getBoolean("isLunar"));
                                i.putExtra("is_save", false);
                                startActivity(i);
                            }
                        } else {
                            boolean isChild = CrashApplication.isChild(year, month, day);
                            if (!isChild) {
                                Intent i = new Intent(context,
                                        V9CountReportNVipActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("year", year);
                                bundle.putInt("month", month);
                                bundle.putInt("day", day);
                                bundle.putString("orderId", "");
                                bundle.putInt("control", 2);
                                bundle.putBoolean("is_lunar", userInfo.getBoolean("isLunar"));
                                i.putExtras(bundle);
                                startActivity(i);
                            } else {
                                Intent i = new Intent().setClass(context, CountReportChildActivity.class);
                                i.putExtra("year", year);
                                i.putExtra("month", month);
                                i.putExtra("day", day);
                                i.putExtra("is_lunar", userInfo.getBoolean("isLunar"));
                                i.putExtra("is_save", false);
                                startActivity(i);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Unlike most handlers this has no network check, and it starts InviteFriendActivity with
        // request code 0. onActivityResult ignores request codes, so only the returned result code
        // matters.
        inviteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(
                            context,
                            getResources().getString(
                                    R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context,
                            LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    // countly begin
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "membercenter");
                    Countly.sharedInstance().events().recordEvent("TOINVITEVIEW", segmentation, 1);

                    Intent intent = new Intent(context,
                            InviteFriendActivity.class);
                    startActivityForResult(intent, 0);
                }

            }
        });
        // The gift-card entry has no network check either and opens VipCardActivity at index 0
        // after a GIFTCARD event.
        vipCardText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(
                            context,
                            getResources().getString(
                                    R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context,
                            LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    // countly begin
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "membercenter");
                    Countly.sharedInstance().events().recordEvent("GIFTCARD", segmentation, 1);

                    Intent intent = new Intent(context, VipCardActivity.class);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                }

            }
        });

        // Request code 3 is not what onActivityResult checks. A result code of 3 whose "data"
        // extra is "redbag" switches the host tab host to tab 0.
        couponLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        // countly begin
                        Map<String, Object> segmentation = new HashMap<String, Object>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        segmentation.put("countlySource", "membercenter");
                        Countly.sharedInstance().events().recordEvent("MY_COUPONS", segmentation, 1);

                        Intent intent = new Intent(getContext(), CouponNewActivity.class);
                        intent.putExtra("index", 0);
                        startActivityForResult(intent, 3);
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        orderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        // countly begin
                        Map<String, Object> segmentation = new HashMap<String, Object>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        segmentation.put("countlySource", "membercenter");
                        Countly.sharedInstance().events().recordEvent("MY_ORDERS", segmentation, 1);

                        Intent intent = new Intent(context,
                                MyOrderActivity.class);
                        intent.putExtra("index", 0);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Asks the server whether the current uid is a teacher before opening consultations. The
        // handler only creates the AuthRequest; all outcomes are handled in its callbacks.
        appointLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        // countly begin
                        Map<String, Object> segmentation = new HashMap<String, Object>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        segmentation.put("countlySource", "membercenter");
                        Countly.sharedInstance().events().recordEvent("CONSULT_MANAGE", segmentation, 1);

                        String url = UrlBuilder
                                .appendAppParams("https://api.example/apiv3/app/a2i/guide/teacher/check/"
                                        + CrashApplication.getInstance().getUid());
                        Log.i("url=", url);
                        new AuthRequest(context, Request.Method.GET, url,
                                "teacher_check", false) {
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
                                    // Only code 0 with a non-null, true isTeacher opens
                                    // ConsultOrderActivity with teacher "yes". A false, null or
                                    // absent isTeacher shows consult_order_teacher. A non-zero
                                    // code shows the server's "message" text.
                                    if (code == 0) {
                                        JSONObject obj = json
                                                .getJSONObject("data");
                                        if (obj.has("isTeacher")
                                                && obj.isNull("isTeacher") == false) {
                                            if (obj.getBoolean("isTeacher")) {
                                                Intent intent = new Intent(
                                                        context,
                                                        ConsultOrderActivity.class);
                                                intent.putExtra("teacher", "yes");
                                                startActivity(intent);
                                            } else {
                                                Toast.makeText(
                                                        context,
                                                        getString(R.string.consult_order_teacher),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        } else {
                                            Toast.makeText(
                                                    context,
                                                    getString(R.string.consult_order_teacher),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        String message = json.getString("message");

                                        Toast.makeText(context, message,
                                                Toast.LENGTH_SHORT).show();

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        };

                    }
                } else {
                    Toast.makeText(getContext(),
                            getString(R.string.no_network), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // Opens a customer-service chat through the WeChat SDK. The request carries a corpId and a
        // kf URL and is sent only when the WeChat app is installed; otherwise a toast explains it
        // is missing.
        serviceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        //微信
                        IWXAPI wxApi = WXAPIFactory.createWXAPI(context,
                                "YOUR_WECHAT_APP_ID");
                        if (wxApi.isWXAppInstalled()) {
                            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                            req.corpId = "YOUR_WECOM_CORP_ID"; // 企业ID
                            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
                            wxApi.sendReq(req);
                        } else {
                            Toast.makeText(
                                            context,
                                            getString(R.string.discovery_fragment_weixin_no_install),
                                            Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    Toast.makeText(getContext(),
                            getString(R.string.no_network), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // Opening the level screen marks the badge as seen. commit() writes the flag
        // synchronously, so a later onCreateView reads isView as true and leaves levelBadgeText
        // hidden. The badge is also hidden right away.
        levelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {

                    if (CrashApplication.isGuester()) {
                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("levelNew", Context.MODE_PRIVATE);
                        // 实例化SharedPreferences.Editor对象
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // 用putBoolean的方法保存数据
                        editor.putBoolean("isView", true);
                        // 提交当前数据
                        editor.commit();
                        levelBadgeText.setVisibility(View.GONE);

                        Intent intent = new Intent(context,
                                VipLevelIndexActivity.class);
                        // The entry always opens the level screen at index 0, unlike the grade
                        // text, which derives the index from levelId.
                        intent.putExtra("levelIndex", 0);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getContext(),
                            getString(R.string.no_network), Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });
        // The wallet balance shown in walletText comes from remainAmount in loadMemberInfo; this
        // tap opens TeacherIncomeActivity after a MY_WALLET event.
        walletLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        // countly begin
                        Map<String, Object> segmentation = new HashMap<String, Object>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        segmentation.put("countlySource", "membercenter");
                        Countly.sharedInstance().events().recordEvent("MY_WALLET", segmentation, 1);

                        Intent intent = new Intent(getContext(),
                                TeacherIncomeActivity.class);
                        startActivity(intent);

                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // learnText shows fundRemainAmount. This handler records MY_WALLET, the same event name as
        // the wallet entry, then opens LearnMoneyActivity.
        learnLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        // countly begin
                        Map<String, Object> segmentation = new HashMap<String, Object>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        segmentation.put("countlySource", "membercenter");
                        Countly.sharedInstance().events().recordEvent("MY_WALLET", segmentation, 1);

                        Intent intent = new Intent(getContext(),
                                LearnMoneyActivity.class);
                        startActivity(intent);

                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        //我的积分
        scoreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        // countly begin
                        Map<String, Object> segmentation = new HashMap<String, Object>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        segmentation.put("countlySource", "membercenter");
                        Countly.sharedInstance().events().recordEvent("MY_SCORE", segmentation, 1);

                        Intent intent = new Intent(getContext(),
                                InviteScoreDetailActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Settings has no network or guest gate. Request code 1 matters only if the settings
        // screen returns result code 1, which triggers a reload in onActivityResult.
        settingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties props = new Properties();
                props.setProperty("name", "setting");
                Intent i = new Intent(context, SettingActivity.class);
                startActivityForResult(i, 1);
            }
        });

        // 帮助中心
        helpLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        // countly begin
                        Map<String, Object> segmentation = new HashMap<String, Object>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        segmentation.put("countlySource", "membercenter");
                        Countly.sharedInstance().events().recordEvent("MY_HELP_CENTER", segmentation, 1);

                        startActivity(new Intent(context, V9HelpCenterActivity.class));
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }


            }
        });

        // 课程服务
        courseServiceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context,
                            ActivityServiceActivity.class);
                        startActivity(intent);

                    }
                } else {
                    Toast.makeText(getContext(),
                            getString(R.string.no_network), Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });
    }

    /**
     * Offline rendering from the cached Member, called only from loadMemberInfo when there is no
     * network. The VIP image, grade text and end date are always hidden, so this path never shows
     * VIP status.
     */
    private void bindMember(Member member) {
        BirthNumerology formulas = member.getComputationalFormula();
        imageLoader.displayImage(member.getCoverPath(), headImage, imageOptions, imageListener);
        nameText.setText(member.getNickname());
        accountText.setText("(" + member.getUsername() + ")");
        birthdayText.setText(member.getBirthdayName());
        // The record line is the core number from BirthNumerology followed by the "people" string,
        // the same layout renderUserInfo builds from the "code" key.
        String recordCode = formulas.getCoreNumber() + getString(R.string.people);
        reportText.setText(recordCode);
        vipImage.setVisibility(View.INVISIBLE);
        gradeText.setVisibility(View.INVISIBLE);
        vipDateText.setVisibility(View.INVISIBLE);
        // A blank level name leaves applyGradeText with whatever text it already had.
        if (StringUtils.isNotBlank(member.getLevelName())) {
            applyGradeText.setText(member.getLevelName());
        }
        try {
            if (member.getIsSubcompanyDeputy()) {
                channelLayout.setVisibility(View.VISIBLE);
            } else {
                channelLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header from userInfo and does nothing when it is null. Missing photoM, code,
     * nickname, username, isLunar or the birth keys throw out of this method to the caller's
     * catch. The VIP and deputy blocks catch their own errors, so a bad VIP field does not stop
     * the deputy check.
     */
    public void renderUserInfo() throws Exception {
        if (userInfo != null) {
            if (StringUtils.isNotBlank(userInfo.getString("photoM"))) {
                // A value already starting with "http" is loaded as-is. Any other value is treated
                // as a path and appended to the fixed image host, so "/a.jpg" becomes that host
                // plus "/a.jpg". A blank photoM leaves the current image unchanged.
                if (userInfo.getString("photoM").startsWith("http")) {
                    ImageLoader.getInstance().displayImage(userInfo.getString("photoM"), headImage,
                            imageOptions);
                } else {
                    ImageLoader.getInstance().displayImage("https://oss.example"
                                    + userInfo.getString("photoM"), headImage,
                            imageOptions);
                }
            }

            String recordCode = userInfo.getString("code")
                    + getString(R.string.people);
            reportText.setText(recordCode);
            nameText.setText(userInfo.getString("nickname"));
            accountText.setText("(" + userInfo.getString("username") + ")");
            if (userInfo.getBoolean("isLunar")) {
                lunarIcon.setBackgroundResource(R.drawable.icon_lunar);
                String date = userInfo.getString("birthdayLunar");
                birthdayText.setText(date);
            } else {
                lunarIcon.setBackgroundResource(R.drawable.icon_solar);
                // Solar birthdays are joined with slashes from the raw values, with no zero
                // padding, so birthY 1990, birthM 5 and birthD 7 show as "1990/5/7".
                String date = userInfo.getString("birthY") + "/"
                        + userInfo.getString("birthM") + "/"
                        + userInfo.getString("birthD") + "";
                birthdayText.setText(date);
            }
            try {
                // VIP status is shown only when isVip and endDate are both present and non-null
                // and isVip is true. Otherwise grade shows vip_no and the image and date are
                // hidden.
                if (userInfo.has("isVip") && userInfo.isNull("isVip") == false
                        && userInfo.has("endDate")
                        && userInfo.isNull("endDate") == false) {
                    String endDate = userInfo.getString("endDate");
                    Boolean state = userInfo.getBoolean("isVip");
                    if (state) {
                        gradeText.setText(getString(R.string.vip_yes));
                        vipImage.setVisibility(View.VISIBLE);
                        vipDateText.setVisibility(View.VISIBLE);
                        // Dashes in endDate become slashes, so a yyyy-MM-dd value shows as
                        // yyyy/MM/dd followed by the member_endtime string.
                        vipDateText.setText(endDate.replace("-", "/") + getString(R.string.member_endtime));
                    } else {
                        gradeText.setText(getString(R.string.vip_no));
                        vipImage.setVisibility(View.INVISIBLE);
                        vipDateText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    gradeText.setText(getString(R.string.vip_no));
                    vipImage.setVisibility(View.INVISIBLE);
                    vipDateText.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (userInfo.has("levelName") && StringUtils
                    .isNotBlank(userInfo.getString("levelName"))) {
                applyGradeText.setText(userInfo.getString("levelName"));
            }

            try {

                // An absent isSubcompanyDeputy hides the channel entry. loadMemberInfo copies this
                // flag into userInfo from the response's data object when it is not null.
                if (userInfo.has("isSubcompanyDeputy")) {
                    boolean isSubcompanyDeputy = userInfo.getBoolean("isSubcompanyDeputy");
                    if (isSubcompanyDeputy) {
                        channelLayout.setVisibility(View.VISIBLE);
                    } else {
                        channelLayout.setVisibility(View.GONE);
                    }
                } else {
                    channelLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Returns 1 when the given date is today or later (GMT+8), otherwise 0
    public final int isFutureOrToday(String date) {
        // Today's date is formatted as yyyyMMdd so that both operands share the compact form
        // passed to DateUtils.parseCompactDateMillis.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // A fixed UTC+8 zone makes "today" that zone's calendar date whatever the device time zone
        // is.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // 接收时间
        String time = sdf.format(new Date(System.currentTimeMillis()));
        String t1 = time; // 当前时间(格式：20191116)
        // Dashes are stripped so a yyyy-MM-dd argument becomes yyyyMMdd; an argument already in
        // that form passes through unchanged.
        String t2 = date.replace("-", ""); // 其他时间(格式：2019-11-16)
        // The difference is today minus the given date. For the day before today it is 86,400,000
        // ms, which is positive.
        long l = (DateUtils.parseCompactDateMillis(t1) - DateUtils.parseCompactDateMillis(t2));

        // Only a positive difference, meaning the date is earlier than today, gives 0. The same
        // day gives a difference of 0 and returns 1, as does any later date.
        return l > 0 ? 0 : 1;

    }

    /**
     * Fetches the full member record and refreshes the screen and the cache. Every exit path
     * clears the swipe-refresh spinner, which the pull-to-refresh listener in bindViews depends
     * on. Offline, it binds the cached Member instead. With no positive uid it stops without a
     * request.
     */
    public void loadMemberInfo() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (member != null) {
                bindMember(member);
            }
            swipeRefresh.setRefreshing(false);
            return;
        }
        if (CrashApplication.getInstance().getUid() <= 0) {
            swipeRefresh.setRefreshing(false);
            return;
        }

        String url = UrlBuilder
                .appendAppParams("https://api.example/apiv3/app/uc/member/info/v9/getFull/"
                        + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "member_get", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                // The spinner is cleared before parsing so that a malformed response still ends
                // the refresh.
                swipeRefresh.setRefreshing(false);
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.getJSONObject("data");
                    // The "user" value is read as a string and parsed separately. userInfoJson is
                    // re-serialized after each merge below, so the cached text carries the merged
                    // fields.
                    String userInfoJson = data.getString("user");
                    userInfo = new JSONObject(userInfoJson);
                    if (data.isNull("cardId") == false) {
                        cardId = data.getInt("cardId");
                    }
                    if (data.isNull("isSubcompanyDeputy") == false) {
                        // isSubcompanyDeputy, levelName and levelId live beside "user" in data.
                        // They are copied into userInfo so renderUserInfo and the grade click
                        // handler can read them from the cache as well.
                        userInfo.put("isSubcompanyDeputy", data.getBoolean("isSubcompanyDeputy"));
                        userInfoJson = userInfo.toString();
                    }
                    // remainScore is shown as given with the 分 suffix. Missing remainScore, isSign
                    // or remainAmount throws into the outer catch, leaving the views updated so
                    // far as they are.
                    String myScore = data.getString("remainScore") + "分";
                    scoreText.setText(myScore);

                    boolean isSign = data.getBoolean("isSign");

                    if (isSign) {
                        signInText.setText(getResources().getString(R.string.yqd));
                        signInStatus = 1;
                    } else {
                        signInStatus = 0;
                        signInText.setText(getResources().getString(R.string.wqd));
                    }

                    // remainAmount is formatted with Double's toString, so 12 shows as "12.0元" and
                    // 12.5 as "12.5元". The "0.0元" default below matches that form for an absent
                    // fund balance.
                    String amount = data.getDouble("remainAmount") + "元";
                    walletText.setText(amount);

                    if (data.has("fundRemainAmount")) {
                        String fundAmount =
                                data.getDouble("fundRemainAmount") + "元";
                        learnText.setText(fundAmount);
                    } else {
                        String fundAmount = "0.0元";
                        learnText.setText(fundAmount);
                    }

                    if (data.has("levelName") && StringUtils
                            .isNotBlank(data.getString("levelName"))) {
                        userInfo.put("levelName", data.getString("levelName"));
                        applyGradeText.setText(data.getString("levelName"));
                        userInfoJson = userInfo.toString();
                    }
                    if (data.has("levelId")) {
                        userInfo.put("levelId", data.getInt("levelId"));
                        userInfoJson = userInfo.toString();
                    }
                    // The cache is written before rendering, so onResume's cache read and a later
                    // onCreateView see this response even if renderUserInfo then throws.
                    CrashApplication.getInstance().setProperty(
                            "LOCAL_USER_INFOS", userInfoJson);
                    if (pendingAccountCheck == false) {
                        renderUserInfo();
                    } else {
                        try {
                            pendingAccountCheck = false;
                            // Only the value "3" under accountType opens BaoDianActivity with type
                            // true; any other value gives false. A missing key throws and is
                            // caught and printed inside this branch.
                            if ("3".equals(userInfo.get("accountType"))) {
                                Intent intent = new Intent(context,
                                        BaoDianActivity.class);
                                intent.putExtra("type", true);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(context,
                                        BaoDianActivity.class);
                                intent.putExtra("type", false);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showBottomToast(
                            context,
                            getString(R.string.connect_failed_toast));
                }

            }
        };
    }

    /**
     * Loads the unread-message count, the coupon count and the merchant flag. Offline it returns
     * without changing the badges, which keep their previous visibility.
     */
    public void loadUnreadCount() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        String url = UrlBuilder
                .appendAppParams("https://api.example/apiv3/app/a2i/mc/unreadCount/"
                        + CrashApplication.getInstance().getUid());
        new AuthRequest(context, Request.Method.GET, url, "mc_unreadCount",
                false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    // A non-zero code leaves all three fields and both badges unchanged.
                    if (code == 0) {
                        JSONObject data = json.getJSONObject("data");
                        unreadCount = data.getInt("unread_count");
                        couponCount = data.getInt("coupon_count");
                        isMerchant = data.getBoolean("isMerchant");
                        if (unreadCount > 0) {
                            messageImage.setVisibility(View.VISIBLE);
                        } else {
                            messageImage.setVisibility(View.GONE);
                        }
                        if (couponCount > 0) {
                            couponTabText.setVisibility(View.VISIBLE);
                        } else {
                            couponTabText.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure hides the message dot but leaves the coupon badge and
                    // isMerchant as they were. Fields already assigned before the failing key keep
                    // their new values.
                    messageImage.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Assigns every view field used by the handlers and renderers, then sets up pull-to-refresh.
     * It must run before setClickListeners and the loads, as onCreateView does.
     */
    @Override
    public void bindViews(View rootView) {
        settingLayout = (LinearLayout) rootView
                .findViewById(R.id.my_setting_ll);
        messageLayout = (LinearLayout) rootView
                .findViewById(R.id.my_message_ll);
        settingIcon = (ImageView) rootView.findViewById(R.id.my_setting);
        messageIcon = (ImageView) rootView.findViewById(R.id.my_message);
        messageImage = (ImageView) rootView
                .findViewById(R.id.my_message_img);
        contentFrame = (FrameLayout) rootView
                .findViewById(R.id.framelayout);
        loginLayout = (RelativeLayout) rootView
                .findViewById(R.id.relativeLayout_login);
        lunarIcon = (ImageView) rootView.findViewById(R.id.lunar);
        nameEditIcon = (ImageView) rootView
                .findViewById(R.id.member_name_edit);
        birthdayText = (TextView) rootView
                .findViewById(R.id.member_birthday_tv);
        applyGradeText = (TextView) rootView.findViewById(R.id.apply_grade);
        nameText = (TextView) rootView.findViewById(R.id.member_name);
        accountText = (TextView) rootView.findViewById(R.id.my_account);
        scoreText = (TextView) rootView.findViewById(R.id.my_score_tv);
        reportText = (TextView) rootView.findViewById(R.id.my_report_tv);
        walletText = (TextView) rootView.findViewById(R.id.my_wallet_tv);
        learnText = (TextView) rootView.findViewById(R.id.my_learn_tv);
        gradeText = (TextView) rootView.findViewById(R.id.my_grade);
        vipImage = (ImageView) rootView.findViewById(R.id.my_vip_img);
        vipDateText = (TextView) rootView.findViewById(R.id.my_vip_date);
        scoreLayout = (LinearLayout) rootView
                .findViewById(R.id.my_score_ll);
        reportLayout = (LinearLayout) rootView
                .findViewById(R.id.my_report_ll);
        walletLayout = (LinearLayout) rootView
                .findViewById(R.id.my_wallet_ll);
        learnLayout = (LinearLayout) rootView
                .findViewById(R.id.my_learn_ll);
        vipLayout = (RelativeLayout) rootView.findViewById(R.id.my_vip_rl);
        nextText = (TextView) rootView.findViewById(R.id.next_tv);
        vipCardContainer = (RelativeLayout) rootView
                .findViewById(R.id.relativeLayout_vipcard);
        vipCardListLayout = (LinearLayout) rootView
                .findViewById(R.id.linearLayout_vipcard);
        channelLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_qudao);
        headImage = (ImageView) rootView.findViewById(R.id.my_head_img);
        vipCardText = (TextView) rootView.findViewById(R.id.vip_card);
        inviteLayout = (RelativeLayout) rootView
                .findViewById(R.id.my_invite_rl);
        signInLayout = (LinearLayout) rootView
                .findViewById(R.id.my_qiandao_ll);
        signInText = (TextView) rootView.findViewById(R.id.my_qiandao_tv);
        levelLayout = (LinearLayout) rootView
                .findViewById(R.id.my_level_ll);
        levelBadgeText = (TextView) rootView
                .findViewById(R.id.level_image_new);
        orderLayout = (LinearLayout) rootView
                .findViewById(R.id.my_order_ll);
        couponLayout = (LinearLayout) rootView
                .findViewById(R.id.my_coupon_ll);
        couponTabText = (TextView) rootView.findViewById(R.id.tab_coupon);
        courseServiceLayout = (LinearLayout) rootView
                .findViewById(R.id.my_course_service_ll);
        appointLayout = (LinearLayout) rootView
                .findViewById(R.id.my_appoint_ll);
        redPacketLayout = (LinearLayout) rootView
                .findViewById(R.id.my_redpacket_ll);
        inviteBuyLayout = (LinearLayout) rootView
                .findViewById(R.id.my_invite_buy_ll);
        serviceLayout = (LinearLayout) rootView.findViewById(R.id.my_kefu_ll);
        helpLayout = (LinearLayout) rootView.findViewById(R.id.my_help_ll);
        swipeRefresh = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_refresh_layout_home);
        swipeRefresh
                .setColorSchemeResources(android.R.color.holo_blue_bright,
                        android.R.color.holo_green_light,
                        android.R.color.holo_orange_light,
                        android.R.color.holo_red_light);
        // Pull-to-refresh reloads only member info, not unread counts. loadMemberInfo clears the
        // spinner on every path, so it never stays spinning.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMemberInfo();
            }
        });

    }

    /**
     * Dispatches on resultCode only; requestCode is not read, so any started screen returning 1, 2
     * or 3 triggers the matching branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 reads the "userInfo_is_updated" flag and parses it with Boolean.parseBoolean,
        // so only "true" in any case sets needsRefresh. The flag is then cleared to an empty
        // string so it is consumed once. The member reload starts immediately, and a true
        // needsRefresh adds a second member load and an unread-count load in onResume.
        if (resultCode == 1) {
            String isupdate = CrashApplication.getInstance().getProperty(
                    "userInfo_is_updated");
            if (StringUtils.isNotBlank(isupdate)) {
                needsRefresh = Boolean.parseBoolean(isupdate);
                CrashApplication.getInstance().setProperty(
                        "userInfo_is_updated", "");
            }
            loadMemberInfo();
        } else if (resultCode == 2) {
            // Result 2 switches the host tab host to tab 1 only when the "data2" extra is
            // "invite"; result 3 switches to tab 0 only when "data" is "redbag".
            String tab = data.getStringExtra("data2");
            if ("invite".equals(tab)) {
                tabHost.setCurrentTab(1);
            }
        } else if (resultCode == 3) {
            String tab = data.getStringExtra("data");
            if ("redbag".equals(tab)) {
                tabHost.setCurrentTab(0);
            }
        }
    }

    /**
     * Plain holder for a label, an icon and a container view, with no behavior of its own.
     */
    public static class ViewHolder {
        public TextView label;
        public ImageView icon;
        public LinearLayout container;
    }
}
