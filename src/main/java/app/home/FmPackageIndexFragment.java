/*
 * Shows the FM package home page: an ad banner above a vertical list of packages, loaded from one
 * authenticated GET that returns both lists. The first load starts when lazyLoad posts message 1
 * to the handler, and pull-to-refresh calls loadHomeData directly. A successful response rebuilds
 * adList, which the banner reads by index, and rebuilds fmPackages, which backs the RecyclerView
 * adapter. Failed loads retry through the shared retryCount, up to three times in a row. Banner
 * taps go to openAd, which matches the link against a fixed, ordered set of patterns and opens the
 * matching screen, sending guests to login for several of them.
 */
package app.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lzj.gallery.library.views.BannerViewPager;

import app.adapter3.FmPackageAdapter;
import app.home3.LazyLoadFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import app.util.AuthRequest;
import app.util.LocaleUtils;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.V9InviteFriendActivity;
import net.syrivik.mima96.activity.V9VipCardActivity;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.V9XiaoeWebViewActivity;
import net.syrivik.mima96.activity.cm.V9MZYActivity;
import net.syrivik.mima96.activity.coupon.V9CouponCenterActivity;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.activity.FMActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.fm.V9FMPackageDetailActivity;
import net.syrivik.mima96.activity.fm.V9FmPackageBuyActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.domain.Ad;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.fm.FmPackage;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FmPackageIndexFragment extends LazyLoadFragment
{

    protected LayoutInflater layoutInflater;
    /**
     * Set to getActivity() on every onCreateView, so it is null until the first view is created.
     * The dialogs, toasts and requests here all use it as their context.
     */
    protected Context hostContext;
    private View rootView;
    private Member currentMember;      //会员资料

    private ImageView vipImageView;     //点击进入FM套餐购买界面

    private JSONObject infoJson;
    private String tag = this.getClass().getSimpleName();

    private DisplayImageOptions displayOptions;

    private final CrashApplication crashApp = CrashApplication.getInstance();

    private Button btnCommit;
    private Button btnCancel;
    private AlertDialog buyDialog;
    private View buyDialogView;

    /**
     * Holds the same activity as hostContext. openXiaoeWeb starts its activity through this
     * context rather than through the fragment.
     */
    private Context activityContext;

    private ProgressBar progressBar;

    private SwipeRefreshLayout swipeRefreshLayout;

    private BannerViewPager bannerViewPager;

    private FrameLayout adContainer;

    /**
     * Written only by openAd, from the number at the end of an activity/detail link, just before
     * it is passed to the detail screen.
     */
    private int activityId; // 活动id
    /**
     * Cleared and refilled on each load that returns code 0. Its order matches the banner images
     * built in refreshBanner, so a banner index is also an index into this list.
     */
    private List<Ad> adList = new ArrayList<>();//广告数据

    private RecyclerView recyclerView;
    private FmPackageAdapter productAdapter;
    /**
     * Passed to FmPackageAdapter in initViews. parseFmPackages clears and refills this same list
     * and then notifies the adapter.
     */
    private List<FmPackage> fmPackages = new ArrayList<FmPackage>();//适配器数据

    /**
     * The no-argument Handler runs on the looper of the thread that builds the fragment. Because
     * of this, initData's load runs on a later pass of that loop and not inside the caller.
     * Message codes other than 1 are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadHomeData();
                    break;
            }
        }
    };
    /**
     * Shared by the first load, pull-to-refresh and every retry. A successful load resets it, so
     * only failures in a row count toward the limit of 3.
     */
    private int retryCount = 0;
    private boolean adLoadFailed; // 添加标志

    //广告图片点击监听
    private BannerViewPager.OnClickBannerListener bannerListener = new BannerViewPager.OnClickBannerListener()
    {
        @Override
        public void onBannerClick(int index)
        {
            try
            {
                // The index comes from the banner, whose pages were built from adList in order.
                // Any exception thrown here, such as a bad index or a number that will not parse
                // inside openAd, is caught and printed and goes no further.
                FmPackageIndexFragment.this.openAd(adList.get(index));
            }
            catch (Exception e)
            {
                adLoadFailed = false;
                e.printStackTrace();
            }

        }
    };


    /**
     * Builds a new dialog on each call, so buyDialog always refers to the most recent one.
     */
    public void showBuyDialog()
    {
        buyDialogView = LayoutInflater.from(hostContext).inflate(R.layout.buy_dialog, null);

        btnCommit = (Button) buyDialogView.findViewById(R.id.btn_commit);
        btnCancel = (Button) buyDialogView.findViewById(R.id.btn_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);

        btnCommit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // With no network the dialog stays open and only a toast is shown. With a network,
                // openRechargePage runs before the dialog is dismissed.
                if (NetworkUtils.isNetworkAvailable(hostContext))
                {
                    FmPackageIndexFragment.this.openRechargePage();
                    buyDialog.dismiss();
                }
                else
                {
                    Toast.makeText(hostContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                buyDialog.dismiss();
            }
        });

        builder.setView(buyDialogView);
        buyDialog = builder.create();
        // Because the dialog cannot be cancelled, back presses and taps outside it do nothing.
        // Only the two buttons close it.
        buyDialog.setCancelable(false);
        // The dialog is shown only while the host activity is in the foreground and not finishing.
        // Otherwise it is created but never displayed.
        if (CrashApplication.isForeground(getActivity()) && !getActivity().isFinishing() && !buyDialog.isShowing())
        {
            buyDialog.show();
        }
    }

    private void setupVipClick()
    {
        vipImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 跳转到FM套餐购买界面
                Intent intent = new Intent(activityContext, V9FmPackageBuyActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns without doing anything when there is no network. Otherwise it fetches the full
     * profile for the current uid and caches the user JSON in the application properties. Any
     * parse failure or request error is printed and leaves the cached value as it was.
     */
    public void fetchMemberInfo()
    {
        if (!NetworkUtils.isNetworkAvailable(hostContext))
        {
            return;
        }
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/uc/member/info/v9/getFull/" + crashApp.getUid());
        new AuthRequest(hostContext, Request.Method.GET, url, "member_info", false)
        {
            @Override
            public void onSuccess(String jsonStr)
            {
                try
                {
                    JSONObject result_data = new JSONObject(jsonStr);

                    JSONObject result_json = result_data.getJSONObject("data");

                    String resultStr = null;
                    resultStr = result_json.getString("user");
                    // When the response carries the flag beside "user", the flag is copied into
                    // the user object before storing. For example, data
                    // {"user":{"id":1},"isSubcompanyDeputy":true} stores
                    // {"id":1,"isSubcompanyDeputy":true}. Without the flag, the raw user string is
                    // stored.
                    if (result_json.has("isSubcompanyDeputy"))
                    {
                        JSONObject user = result_json.getJSONObject("user");
                        user.put("isSubcompanyDeputy", result_json.getBoolean("isSubcompanyDeputy"));
                        resultStr = user.toString();
                    }

                    // Later readers of LOCAL_USER_INFOS get this string, which includes the merged
                    // flag when the response had one.
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", resultStr);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError)
            {
                volleyError.printStackTrace();
            }
        };
    }

    /**
     * Fixes a ListView's height to the sum of all its rows, so it can sit inside a scrolling
     * parent without scrolling on its own. A list with no adapter is left untouched.
     */
    private void setListViewHeightBasedOnChildren(ListView lv_classic)
    {
        Adapter listAdapter = lv_classic.getAdapter();
        if (listAdapter == null)
        { // pre-condition
            return;
        }
        Log.i(tag, "etListViewHeightBasedOnChildren: " + listAdapter.getCount());
        int totalHeight = 0;

        int i;
        View listItem;
        for (i = 0; i < listAdapter.getCount(); ++i)
        {
            listItem = listAdapter.getView(i, (View) null, lv_classic);
            // measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
            // size. Every row is inflated once just for this.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        // Dividers only fall between rows. For example, 3 rows of 100 px with a 2 px divider give
        // 300 + 2 × 2 = 304.
        i = lv_classic.getDividerHeight() * (listAdapter.getCount() - 1);
        ViewGroup.LayoutParams params = lv_classic.getLayoutParams();
        params.height = totalHeight + i;
        lv_classic.setLayoutParams(params);
    }

    /**
     * Rebuilds the banner from the image URL of each ad, in adList order. That order is what lets
     * bannerListener map a tapped page back to its Ad.
     */
    private void refreshBanner()
    {
        List<String> adPhotoList = new ArrayList<>();
        for (Ad ad : adList)
        {
            adPhotoList.add(ad.getImageurl());
            Log.i("Home adPhotoList {}", ad.getImageurl());
        }

        // Re-runs the whole banner setup on each call and attaches bannerListener again, with the
        // builder's own values for margins, timer, dots and corners.
        bannerViewPager.initBanner(adPhotoList, false).addPageMargin(100, 10).addStartTimer(5).addPoint(6).addPointBottom(7).addRoundCorners(12).finishConfig().addBannerListener(bannerListener);

    }

    // 初始化视图
    private void initViews()
    {
        progressBar = rootView.findViewById(R.id.home_progressBar);
        // 获取控件引用
        bannerViewPager = rootView.findViewById(R.id.banner);
        adContainer = rootView.findViewById(R.id.fl_ad);
        vipImageView = rootView.findViewById(R.id.vip_iv);

        // 设置 RecyclerView
        recyclerView = rootView.findViewById(R.id.product_recycler_view);
        // Vertical and not reversed, so packages appear in the order parseFmPackages added them.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling turned off, the list does not take part in nested scroll, and
        // scrolling is left to the enclosing layout.
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter gets the field list itself, which is why parseFmPackages only needs to
        // mutate fmPackages and call notifyDataSetChanged.
        productAdapter = new FmPackageAdapter(hostContext, fmPackages);
        recyclerView.setAdapter(productAdapter);

        // 初始化 SwipeRefreshLayout
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout_home);
        // 设置刷新的颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // 设置下拉刷新监听器
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Calls the load directly rather than through the handler. It shares retryCount
                // with the first load and its retries.
                loadHomeData();
            }
        });
    }

    /**
     * Clears first, so a failure partway through keeps only the entries parsed before it. An empty
     * array returns right after the adapter is notified. An entry already in the list, judged by
     * FmPackage.equals, is added once.
     */
    private void parseFmPackages(JSONArray productArray)
    {
        try
        {
            fmPackages.clear();
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int count = productArray.length();
            if (count == 0)
            {
                productAdapter.notifyDataSetChanged();
                return;
            }
            for (int i = 0; i < count; i++)
            {
                FmPackage product = objectMapper.readValue(productArray.getJSONObject(i).toString(), FmPackage.class);
                if (!this.fmPackages.contains(product))
                {
                    this.fmPackages.add(product);
                }
            }
            productAdapter.notifyDataSetChanged(); // 数据更新后刷新 RecyclerView
        }
        catch (Exception e)
        {
            productAdapter.notifyDataSetChanged();
            e.printStackTrace();
        }
    }

    /**
     * Routes a banner ad to a screen based on its link. The first matching substring check wins,
     * so order matters: a link containing both "/wap/fm/sound" and "/fm/album" is handled as a
     * sound. Parse failures in the first three branches are not caught here and go up to the
     * caller.
     */
    public void openAd(Ad ad)
    {
        // Null ads, blank links and the exact server-push marker open nothing.
        if (ad == null || StringUtils.isBlank(ad.getLinkurl()) || "mobile://serverPush".equals(ad.getLinkurl()))
        {
            return;
        }

        // Here and in the other branches below, contains is used, so the pattern may appear
        // anywhere in the link.
        if (ad.getLinkurl().contains("activity/detail"))
        {  // 跳转活动
            // Takes everything after the last slash as the id. For example,
            // ".../activity/detail/42" gives 42. A trailing query or slash makes parseInt throw.
            activityId = Integer.parseInt(ad.getLinkurl().substring(ad.getLinkurl().lastIndexOf("/") + 1).toString());

            Intent intent = new Intent(this.hostContext, V9ActivityDetailActivity.class);
            intent.putExtra("activityId", activityId);
            startActivity(intent);
        }
        else if (ad.getLinkurl().contains("/wap/fm/sound"))
        {//跳转音频
            // Guests get a toast and the login screen instead. The same gate guards the album,
            // coupon, vipcard, invitation and recharge branches, but not mzy, ohcard, the column
            // branches, the web branches or the activity branch.
            if (CrashApplication.isGuester())
            {
                Toast.makeText(hostContext, this.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                Intent loginIntent = new Intent(hostContext, V9LoginByWxActivity.class);
                startActivity(loginIntent);
                return;
            }
            int albumId;
            int soundId;
            // For example, "...?albumId=7&x=1" gives 7 here. On the next line, "...sound_15.html"
            // gives 15, which is sent as trackId with flag 4.
            albumId = Integer.parseInt(ad.getLinkurl().split("albumId=")[1].split("&")[0]);
            soundId = Integer.parseInt(ad.getLinkurl().split("sound_")[1].split("\\.")[0]);
            Intent intent = new Intent(this.hostContext, FMActivity.class);
            intent.putExtra("albumId", albumId);
            intent.putExtra("trackId", soundId);
            intent.putExtra("flag", 4);
            startActivity(intent);
        }
        else if (ad.getLinkurl().contains("/fm/album"))
        {  //跳转专辑详情

            if (CrashApplication.isGuester())
            {
                Toast.makeText(hostContext, this.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                Intent loginIntent = new Intent(hostContext, V9LoginByWxActivity.class);
                startActivity(loginIntent);
                return;
            }
            // Reads the number after "/fm/album/" up to any query. For example,
            // ".../fm/album/9?from=ad" gives 9, sent under the lower-case key "albumid".
            int albumId = Integer.parseInt(ad.getLinkurl().split("/fm/album/")[1].split("\\?")[0]);
            Map<String, Object> segmentation = new HashMap<String, Object>();
            segmentation.put("appVersion", "Android" + CrashApplication.version);
            segmentation.put("appPlat", "Android");
            // Records one analytics event with the app version and platform before the album
            // screen opens.
            Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", segmentation, 1);
            Intent intent = new Intent(this.hostContext, V9FMAlbumDetailActivity.class);
            intent.putExtra("albumid", albumId);
            startActivity(intent);
        }
        else if (ad.getLinkurl().contains("mobile://coupon_index"))
        { //进入优惠券主页面
            if (CrashApplication.isGuester())
            {
                Toast.makeText(hostContext, this.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                Intent loginIntent = new Intent(hostContext, V9LoginByWxActivity.class);
                startActivity(loginIntent);
                return;
            }
            Intent intent = new Intent(this.hostContext, V9CouponCenterActivity.class);

            startActivity(intent);
        }
        else if (ad.getLinkurl().contains("mobile://vipcard"))
        {   //进入会员主页面
            if (CrashApplication.isGuester())
            {
                Toast.makeText(hostContext, this.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                Intent loginIntent = new Intent(hostContext, V9LoginByWxActivity.class);
                startActivity(loginIntent);
                return;
            }
            Intent intent = new Intent(this.hostContext, V9VipCardActivity.class);
            intent.putExtra("index", 0);
            startActivity(intent);
        }
        else if (ad.getLinkurl().contains("mobile://invitation"))
        {   //进入同道计划
            if (CrashApplication.isGuester())
            {
                Toast.makeText(hostContext, this.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                Intent loginIntent = new Intent(hostContext, V9LoginByWxActivity.class);
                startActivity(loginIntent);
                return;
            }
            Intent intent = new Intent(this.hostContext, V9InviteFriendActivity.class);
            Properties props = new Properties();
            props.setProperty("name", "invite");
            startActivity(intent);
        }
        else if (ad.getLinkurl().contains("mobile://recharge"))
        {  //充值
            if (CrashApplication.isGuester())
            {
                Toast.makeText(hostContext, this.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                Intent loginIntent = new Intent(hostContext, V9LoginByWxActivity.class);
                startActivity(loginIntent);
                return;
            }
            Map<String, Object> segmentation = new HashMap<String, Object>();
            segmentation.put("appVersion", "Android" + CrashApplication.version);
            segmentation.put("appPlat", "Android");
            segmentation.put("countlySource", "home");
            Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);
            Intent intent = new Intent(this.hostContext, V9BuyVipActivity.class);
            intent.putExtra("productType", "home");
            startActivity(intent);
        }
        else if (ad.getLinkurl().contains("mobile://mzy"))
        {
            Intent intent = new Intent(this.hostContext, V9MZYActivity.class);
            intent.putExtra("from", "home");
            startActivity(intent);
        }
        else if(ad.getLinkurl().contains("mobile://ohcard"))
        {
            Intent intent = new Intent(this.hostContext, OhCardActivity.class);
            intent.putExtra("from", "home");
            startActivity(intent);
        }
        else if (ad.getLinkurl().contains("mobile://column_index"))
        {   //跳转课堂音频列表
            try{
                // Commits the page choice synchronously before MainActivityV9 starts, so the value
                // is already stored when that activity starts. Any failure in this branch is
                // swallowed and nothing opens.
                SharedPreferences.Editor editor =  activityContext.getSharedPreferences("xx", activityContext.MODE_PRIVATE).edit();
                editor.putString("page", "package");
                editor.commit();
                Intent intent = new Intent(activityContext, MainActivityV9.class);
                intent.putExtra("page", "xx");
                startActivity(intent);
            }catch (Exception e){
                // 跳转失败时忽略
            }

        }
        else if (ad.getLinkurl().contains("mobile://column_detail"))
        {    //跳转课堂专辑详情
            try{
                int packageId = Integer.parseInt(ad.getLinkurl().split("id=")[1]);
                Intent intent = new Intent(activityContext, V9FMPackageDetailActivity.class);
                intent.putExtra("isOrder", false);
                intent.putExtra("packageId", packageId);
                intent.putExtra("title",ad.getAd_name());
                startActivity(intent);
            }catch (Exception e){
                // 链接格式错误时忽略
            }

        }
        else if (ad.getLinkurl().contains("xiaoeknow.com") || ad.getLinkurl().contains("xetslk.com") || ad.getLinkurl().contains("citv.cn"))
        {//跳转小鹅专栏
            // These three host matches do not open the link directly. They start a login request,
            // and the web screen opens only once tokens come back.
            try {
                String xeurl = ad.getLinkurl();
                String title = ad.getName();
                openXiaoeWeb(xeurl, title);
            }catch (Exception e){
                // 跳转失败时忽略
            }
        }
        else
        {   //跳转广告链接
            // Any link not matched above opens in the generic web view, with the ad's name as its
            // title.
            Intent intent = new Intent(hostContext, V9TravelWebViewActivity.class);
            intent.putExtra("url", ad.getLinkurl());
            intent.putExtra("flag", "home");
            intent.putExtra("title", ad.getName());
            startActivity(intent);
            Log.i("ss=", ad.getLinkurl());
        }
    }

    /**
     * 跳转小鹅
     *
     * @param xeurl
     * @param title
     */
    private void openXiaoeWeb(String xeurl, String title)
    {
        //获取小鹅token
        Log.i("xiaoe_login_init", "ajaxXiaoeLogin");
        // POSTs the current uid to get a login token pair. The web screen opens with the url,
        // title and both tokens only when the response code is 0, and any other code shows the
        // server's msg. Parse failures and request errors are only printed.
        String xe_login_url = UrlBuilder.appendAppParams("https://api.app.example/apiv2/xiaoe/sdk/xe.sdk.account.login");
        Map<String, String> xe_login_paramMap = new HashMap<String, String>();
        xe_login_paramMap.put("user_id", String.valueOf(crashApp.getUid()));
        new AuthRequest(activityContext, Request.Method.POST, xe_login_url, "ajaxXiaoeLogin", xe_login_paramMap, "", false)
        {
            @Override
            public void onSuccess(String response)
            {
                // 响应中含有登录令牌，不写入日志
                Log.i("xiaoe_result_post=", "response received");
                try
                {
                    JSONObject xe_result = new JSONObject(response);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = xe_result.getInt("code");
                    // A missing "code" or missing token fields throw into the catch below, so no
                    // screen opens.
                    if (code == 0)
                    {
                        JSONObject xe_data = xe_result.getJSONObject("data");
                        String token_key = xe_data.getString("token_key");
                        String token_value = xe_data.getString("token_value");
                        Intent intent = new Intent(FmPackageIndexFragment.this.activityContext, V9XiaoeWebViewActivity.class);
                        intent.putExtra("url", xeurl);
                        intent.putExtra("title", title);
                        intent.putExtra("token_key", token_key);
                        intent.putExtra("token_value", token_value);
                        // Starts the activity through the stored activity context. That works even
                        // though this callback runs after openAd has returned.
                        FmPackageIndexFragment.this.activityContext.startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(FmPackageIndexFragment.this.activityContext, xe_result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError)
            {
                volleyError.printStackTrace();
            }
        };
    }

    /**
     * 获取数据
     */

    public void initData()
    {

        // Posts message 1 instead of calling loadHomeData directly, so the load runs on a later
        // pass of the handler's loop.
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * 懒加载
     */
    @Override
    public void lazyLoad()
    {
        Log.i("xxKnowledge.loadData", "loadData");
        // The override through which LazyLoadFragment starts this page's first data load.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.i("xxIndex.knowledge", "onCreateView");
        hostContext = getActivity();
        activityContext = getActivity();
        LocaleUtils.applySavedLanguage(hostContext);

        // The view is inflated and wired only the first time. Later calls reuse the same rootView,
        // its adapter and its listeners.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.v9_fm_package_index, null);
            layoutInflater = LayoutInflater.from(getActivity());

            currentMember = crashApp.getCurrentUser();


            displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisk(true).build();
            initViews();  // 初始化视图
            setupVipClick();  // 设置 VIP 点击事件
        }

        // A cached view may still be attached to the container of an earlier onCreateView. Android
        // throws when a view that already has a parent is added again, so it is removed first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
        {

            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.i("xxIndex.knowledge", "onDestroy");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Cancels requests in the shared queue tagged "home" whenever the fragment pauses.
        crashApp.getHttpQueue().cancelAll("home");
        Log.i("xxIndex.knowledge", "onPause");
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Log.i("xxIndex.knowledge", "onResume");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.i("xxIndex.knowledge", "onStart");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.i("xxIndex.knowledge", "onStop");
    }

    /**
     * Fetches ads and packages for the current uid in one call. Code 0 rebuilds both lists and
     * resets retryCount. Another code shows the server message without retrying. A parse exception
     * or a network error retries while retryCount is below 3.
     */
    public void loadHomeData()
    {
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/lc/column/v11/home/" + crashApp.getUid());

        Log.i("url=", url);
        new AuthRequest(hostContext, Request.Method.GET, url, "index_home", false)
        {
            @Override
            public void onSuccess(String result)
            {


                try
                {
                    Log.i("TAG", "onMySuccess: " + result);
                    // Stops the refresh spinner before parsing, so it stops even when parsing
                    // throws.
                    swipeRefreshLayout.setRefreshing(false);
                    JSONObject result_dataObject = new JSONObject(result);
                    int code = result_dataObject.getInt("code");
                    // Only code 0 hides the progress bar. A non-zero code leaves it as it was and
                    // does not change retryCount.
                    if (code == 0)
                    {
                        progressBar.setVisibility(View.GONE);
                        // Cleared before reading the response, so a throw partway through leaves
                        // only the ads parsed so far. When the new list is empty, the banner is
                        // not reconfigured.
                        adList.clear();
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject data = result_dataObject.getJSONObject("data");

                        //广告图片数据
                        JSONArray adArray = data.getJSONArray("adList");

                        JSONArray produstArray = data.getJSONArray("columnList");

                        Log.i("adArray", adArray.toString());
                        //显示广告
                        adContainer.setVisibility(View.VISIBLE);
                        int adCount = adArray.length();
                        // One Ad is made per array entry, in order. Unknown JSON fields are
                        // ignored because of the mapper setting above.
                        for (int index = 0; index < adCount; index++)
                        {
                            //单条广告数据
                            Ad ad = objectMapper.readValue(adArray.getJSONObject(index).toString(), Ad.class);
                            adList.add(ad);
                        }

                        // 仅在有广告数据且页面未销毁时刷新 Banner
                        if (adList.size() > 0 && FmPackageIndexFragment.this.getActivity() != null && !FmPackageIndexFragment.this.getActivity().isFinishing())
                        {
                            FmPackageIndexFragment.this.refreshBanner();
                        }


                        Log.i("columnList", produstArray.toString());
                        FmPackageIndexFragment.this.parseFmPackages(produstArray);  // 使用RecyclerView适配器
                        // Runs after parseFmPackages, which handles its own exceptions, so the
                        // counter resets even when some packages failed to parse.
                        retryCount = 0;


                    }
                    else
                    {
                        {
                            Toast.makeText(hostContext, result_dataObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                catch (Exception e)
                {
                    // The check reads the count before it is bumped. Failures at counts 0, 1 and 2
                    // retry, and the fourth failure in a row shows the toast and hides the ad
                    // area.
                    if (retryCount < 3)
                    {
                        loadHomeData();
                    }
                    else
                    {
                        Toast.makeText(hostContext, FmPackageIndexFragment.this.getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                    // Counted on every failure, including the one that gave up. Only a code-0
                    // load, which sets the counter back to 0, lets a later load retry again.
                    retryCount = retryCount + 1;
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError)
            {
                volleyError.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);      //关闭加载动画
                // The same limit of 3 applies as for parse failures. When it is reached no toast
                // is shown; only the ad area is hidden.
                if (retryCount < 3)
                {
                    FmPackageIndexFragment.this.loadHomeData();
                }
                else
                {
                    adContainer.setVisibility(View.INVISIBLE);
                }
                retryCount = retryCount + 1;
            }
        };
    }

    /**
     * Records the recharge event with source "home" and opens the VIP purchase screen with
     * productType "home". These are the same event and extra that openAd's recharge branch uses,
     * here passed in a Bundle.
     */
    private void openRechargePage()
    {
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "home");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);

        Bundle bundle = new Bundle();

        Intent toBuyVipIntent = new Intent(this.getActivity(), V9BuyVipActivity.class);
        bundle.putString("productType", "home");
        toBuyVipIntent.putExtras(bundle);
        this.startActivity(toBuyVipIntent);
    }


}
