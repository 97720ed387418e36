/*
 * Builds a discovery screen of thirteen buttons, each opening a feature screen after some mix of
 * checks on network availability, guest status and paid membership. onCreateView inflates the
 * layout, then findViews fills the button fields, and only then does bindClickListeners attach
 * handlers that use those fields. Many handlers record a Countly event with the same three segment
 * keys before starting an activity. Paid-only features fall back to showBuyDialog for non-members,
 * and its commit button leads to launchRecharge. The fly button instead calls requestFlyData,
 * which fetches data asynchronously and opens FlyActivity only from the response callback.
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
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
import net.syrivik.mima96.activity.AnalysisActivity;
import net.syrivik.mima96.activity.BuyOrSubscriptionActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.FMHomeNewActivity;
import net.syrivik.mima96.activity.FamousPersonActivity;
import net.syrivik.mima96.activity.FlyActivity;
import net.syrivik.mima96.activity.InformationActivity;
import net.syrivik.mima96.activity.LuckDayActivity;
import net.syrivik.mima96.activity.MZYShakeNewActivity;
import net.syrivik.mima96.activity.MiaoshaListActivity;
import net.syrivik.mima96.activity.NineYear2Activity;
import net.syrivik.mima96.activity.ReconciliationInfoActivity;
import net.syrivik.mima96.activity.WebViewCommonActivity;
import net.syrivik.mima96.activity.clock.ClockHomeActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.activity.teacher.TeacherTeamActivity;
import net.syrivik.mima96.domain.Fly;
import net.syrivik.mima96.domain.Member;

import org.json.JSONObject;

public class DiscoveryFragment extends BaseFragment {
    /**
     * Log tag; requestFlyData uses it to log the request URL.
     */
    public String tag = this.getClass().getSimpleName();
    /**
     * Null until onCreateView assigns the host activity; every handler, toast and dialog in this
     * class reads it, so none of them may run before onCreateView.
     */
    public Context context = null;
    public int index;

    /**
     * Replaced on every showBuyDialog call. Both dialog buttons dismiss through this field at
     * click time, so they act on the most recently created dialog.
     */
    public AlertDialog dialog;
    /**
     * Both are re-read from a newly inflated buy_dialog view on each showBuyDialog call.
     */
    public Button commitButton, cancelButton;
    public View dialogView;

    /**
     * Opened in private mode in onCreateView under the preference names wxAccessToken and
     * wxUserInfo.
     */
    public SharedPreferences tokenPrefs,userInfoPrefs;
    public IWXAPI wxApi;

    public Button luckDayButton = null; //今日运势按钮
    public Button atVoiceButton = null; //at声按钮
    public Button informationButton = null; //资讯按钮
    public Button nineYearButton = null;
    public Button shakeButton = null; //摇一摇按钮;
    public Button miLunButton = null; //密轮按钮,密轮的时候前往老师列表
    public Button ftzsButton = null; //对账按钮
    public Button passwordParseButton = null; //密码解析按钮
    public Button flyButton = null; //飞星按钮
    public Button clockButton = null; //打卡按钮
    public Button famousPersonButton = null; //名人密码
    public Button yzscButton = null; //有赞商城

    public Button miaoshaButton = null; //密码秒杀
    public View rootView = null;

    /**
     * Captured once when the fragment object is built; the methods below call
     * CrashApplication.getInstance() again rather than using this field.
     */
    public final CrashApplication application = CrashApplication.getInstance();

    /**
     * Holds the Fly parsed from the most recent successful fly response and is overwritten on the
     * next one. Because it is passed to putExtra, Fly must be Serializable or Parcelable.
     */
    public Fly flyData;

    /**
     * Read in onCreateView and again in requestFlyData, which builds its URL from this user's id.
     */
    public Member currentUser;
    public Integer counter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first: the preference lookups, the WXAPI factory and all later handlers use
        // this context.
        context = getActivity();
        // Snapshot of the logged-in member at view creation; requestFlyData reads it again before
        // building its URL.
        currentUser = CrashApplication.getInstance().getCurrentUser();

        tokenPrefs=context.getSharedPreferences("wxAccessToken",context.MODE_PRIVATE);
        userInfoPrefs=context.getSharedPreferences("wxUserInfo",context.MODE_PRIVATE);
        // The result is kept in wxApi; it is not registered or used anywhere in this class.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");

        // Inflated with no parent, so layout params from the XML root are not applied to a
        // container; the returned view is attached by the fragment machinery.
        rootView = inflater.inflate(R.layout.discovery, null);
        // Order matters: bindClickListeners calls setOnClickListener on the fields that findViews
        // assigns, so swapping these calls would throw a NullPointerException.
        findViews();
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (NetworkUtils.isNetworkAvailable(context)) {
            CrashApplication.getInstance();
        }
    }

    
    
    /**
     * Each id must exist in R.layout.discovery; a missing one leaves its field null, and binding
     * its listener then fails.
     */
    private  void findViews() {
        luckDayButton = (Button) rootView.findViewById(R.id.luckday_btn);
        atVoiceButton = (Button) rootView.findViewById(R.id.at_btn);
        informationButton = (Button) rootView.findViewById(R.id.information);
        nineYearButton = (Button) rootView.findViewById(R.id.nineyear_btn);
        famousPersonButton = (Button) rootView.findViewById(R.id.famous_person_btn);
        passwordParseButton = (Button) rootView.findViewById(R.id.password_parse);
        shakeButton = (Button) rootView.findViewById(R.id.shake_button);
        miLunButton = (Button) rootView.findViewById(R.id.mi_lun);
        ftzsButton = (Button) rootView.findViewById(R.id.ftzs_btn);
        flyButton = (Button) rootView.findViewById(R.id.fly_btn);
        clockButton = (Button) rootView.findViewById(R.id.clock_btn);
        yzscButton=(Button)rootView.findViewById(R.id.yzsc);
        miaoshaButton = (Button) rootView.findViewById(R.id.miaosha_btn);
    }

    /**
     * Handlers follow one pattern with per-button gaps: check the network first, then redirect
     * guests to the WeChat login screen with a warning toast, then require paid membership, and
     * only then record an event and launch. Passwords skip the network check, and famous person
     * and miaosha skip the guest check.
     */
    private void bindClickListeners() {
        yzscButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Shop button: needs both a network and a logged-in user, and unlike most buttons
                // it records no analytics event.
                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        Toast.makeText(context,getResources().getString(R.string.activity_login_warning),Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(context,LoginByWxActivity.class);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getActivity(), WebViewCommonActivity.class);
                        // WebViewCommonActivity receives the page address plus flag, des and title
                        // extras that tell it where the request came from and what to display.
                        intent.putExtra("url", "https://shop.app.example/v2/showcase/homepage?kdt_id=00000000");
                        intent.putExtra("flag","discovery");
                        intent.putExtra("des","有赞商城");
                        intent.putExtra("title","有赞商城");
                        startActivity(intent);
                    }

                }else{
                    Toast.makeText(context,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }

            }
        });



        /*
         * 跳转到今日运势界面
         */
        luckDayButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {

                // Open to guests; only a network connection is required.
                if(NetworkUtils.isNetworkAvailable(context)){
                    // A new segment map is built per click. appVersion is the literal prefix
                    // Android joined directly to CrashApplication.version with no separator, and
                    // countlySource marks the click as coming from this screen.
                    Map<String, Object> segment = new HashMap<String, Object>();
                    segment.put("appVersion", "Android" + CrashApplication.version);
                    segment.put("appPlat", "Android");
                    segment.put("countlySource", "discover");
                    // Records one occurrence (count 1) of the event with the segment attached.
                    Countly.sharedInstance().events().recordEvent("DAILYFORTUNE", segment, 1);

                    Intent intent = new Intent(getActivity(), LuckDayActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(context,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }

            }
        });
        
        /*
         * 跳转到资讯界面
         */
        informationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(NetworkUtils.isNetworkAvailable(context)){
                    Map<String, Object> segment = new HashMap<String, Object>();
                    segment.put("appVersion", "Android" + CrashApplication.version);
                    segment.put("appPlat", "Android");
                    segment.put("countlySource", "discover");
                    Countly.sharedInstance().events().recordEvent("KUBAO", segment, 1);

                    Intent intent = new Intent(getActivity(), InformationActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(context,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }

            }
        });

        /*
         * 跳转到at声界面
         */
        atVoiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The guest check runs before the event is recorded, so guests who tap here are
                // redirected and not counted.
                if(NetworkUtils.isNetworkAvailable(context)){

                    if(CrashApplication.isGuester()){
                        Toast.makeText(context,getResources().getString(R.string.activity_login_warning),Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(context,LoginByWxActivity.class);
                        startActivity(intent);
                    }else{
                        Map<String, Object> segment = new HashMap<String, Object>();
                        segment.put("appVersion", "Android" + CrashApplication.version);
                        segment.put("appPlat", "Android");
                        segment.put("countlySource", "discover");
                        Countly.sharedInstance().events().recordEvent("ATVOICE", segment, 1);
                        Intent intent = new Intent(getActivity(), FMHomeNewActivity.class);
                        startActivity(intent);
                    }

                }else{
                    Toast.makeText(context,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }

            }
        });
        
        /*
         * 跳转到打卡界面
         */
       clockButton.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {

               // Same gating as the voice button, but the offline message is shown through
               // ToastUtil.showCenterToast instead of a plain Toast.
               if(NetworkUtils.isNetworkAvailable(context)){
                   if (CrashApplication.isGuester()) {
                       Toast.makeText(context,getResources().getString(R.string.activity_login_warning),Toast.LENGTH_SHORT).show();
                       Intent intent=new Intent(context,LoginByWxActivity.class);
                       startActivity(intent);
                   } else {
                       Map<String, Object> segment = new HashMap<String, Object>();
                       segment.put("appVersion", "Android" + CrashApplication.version);
                       segment.put("appPlat", "Android");
                       segment.put("countlySource", "discover");
                       Countly.sharedInstance().events().recordEvent("HOME_GOAL", segment, 1);

                       Intent intent = new Intent(getActivity(), ClockHomeActivity.class);
                       startActivity(intent);
                   }

               }else{
                   ToastUtil.showCenterToast(context, getString(R.string.no_network));
               }

           }
       });



        /*
         * 跳转到摇签界面
         */
        shakeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(NetworkUtils.isNetworkAvailable(context)){
                    Map<String, Object> segment = new HashMap<String, Object>();
                    segment.put("appVersion", "Android" + CrashApplication.version);
                    segment.put("appPlat", "Android");
                    segment.put("countlySource", "discover");
                    Countly.sharedInstance().events().recordEvent("MIMASAYING", segment, 1);

                    Intent intent = new Intent(getActivity(), MZYShakeNewActivity.class);
                    // The from extra tells MZYShakeNewActivity that it was opened from this
                    // screen.
                    intent.putExtra("from", "discover");
                    startActivity(intent);
                }else{
                    Toast.makeText(context,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }

            }
        });
        
        /*
         * 跳转到密轮界面(老师列表)
         */
        miLunButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Open to guests and to non-paying users; only the network is checked.
                if(NetworkUtils.isNetworkAvailable(context)){
                    Map<String, Object> segment = new HashMap<String, Object>();
                    segment.put("appVersion", "Android" + CrashApplication.version);
                    segment.put("appPlat", "Android");
                    segment.put("countlySource", "discover");
                    Countly.sharedInstance().events().recordEvent("TEACHER_LIST", segment, 1);

                    // Sets the shared static AppConfig.counterK to 2 before launching the teacher
                    // list; the value stays 2 until something else assigns it.
                    AppConfig.counterK = 2;
                    Intent intent = new Intent(context, TeacherTeamActivity.class);
                    // The type extra selects the teacher list variant that TeacherTeamActivity
                    // shows.
                    intent.putExtra("type", "two");
                    startActivity(intent);
                }else{
                    Toast.makeText(context,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }

            }
        });
        
        /*
         * 跳转到对账界面
         */
        ftzsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reconciliation: needs network and login but no membership, and records no event.
                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        Toast.makeText(context,getResources().getString(R.string.activity_login_warning),Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(context,LoginByWxActivity.class);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, ReconciliationInfoActivity.class);
                        startActivity(intent);
                    }

                }else{
                    Toast.makeText(context,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }

            }
        });
        
        /*
         * 跳转到密码解析界面
         */
        passwordParseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No network check here: guests are redirected even when offline, and members
                // reach AnalysisActivity or the buy dialog without any connectivity test.
                if(CrashApplication.isGuester()){
                    Toast.makeText(context,getResources().getString(R.string.activity_login_warning),Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(context,LoginByWxActivity.class);
                    startActivity(intent);
                }else{

                    Map<String, Object> segment = new HashMap<String, Object>();
                    segment.put("appVersion", "Android" + CrashApplication.version);
                    segment.put("appPlat", "Android");
                    segment.put("countlySource", "discover");
                    // The event is recorded before the membership check, so taps by non-paying
                    // users are counted even though they only see the buy dialog.
                    Countly.sharedInstance().events().recordEvent("MIMAANALYSIS", segment, 1);

                    if (CrashApplication.isPaidMember()) {
                        Intent intent = new Intent(getActivity(), AnalysisActivity.class);
                        startActivity(intent);
                    } else {
                        showBuyDialog();
                    }
                }

            }
        });
        
        nineYearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        Toast.makeText(context,getResources().getString(R.string.activity_login_warning),Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(context,LoginByWxActivity.class);
                        startActivity(intent);
                    }else{

                        Map<String, Object> segment = new HashMap<String, Object>();
                        segment.put("appVersion", "Android" + CrashApplication.version);
                        segment.put("appPlat", "Android");
                        segment.put("countlySource", "discover");
                        Countly.sharedInstance().events().recordEvent("NINEYEAR", segment, 1);

                        // Same order as the password analysis button, but behind a network check:
                        // login, then event, then membership.
                        if (CrashApplication.isPaidMember()) {
                            Intent intent = new Intent(getActivity(), NineYear2Activity.class);
                            startActivity(intent);
                        } else {
                            showBuyDialog();
                        }
                    }

                }else{
                    Toast.makeText(context,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }
            }
        });

        /*
         * 跳转到名人密码界面
         */
        famousPersonButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(NetworkUtils.isNetworkAvailable(context)){

                    // Checks only network and paid membership; a guest is not redirected to login
                    // and reaches the buy dialog or the feature depending on isPaidMember.
                    if (CrashApplication.isPaidMember()) {
                        Intent intent = new Intent(getActivity(), FamousPersonActivity.class);
                        startActivity(intent);
                    } else {
                        showBuyDialog();
                    }

                }else{
                    Toast.makeText(context,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }

            }
        });
        
        /*
         * 飞星入口
         */
        flyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if(NetworkUtils.isNetworkAvailable(context)){
                    if(CrashApplication.isGuester()){
                        Toast.makeText(context,getResources().getString(R.string.activity_login_warning),Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(context,LoginByWxActivity.class);
                        startActivity(intent);
                    }else{
                        // Paid members do not open a screen directly; requestFlyData records the
                        // event and starts FlyActivity only after the server replies.
                        if (CrashApplication.isPaidMember()) {
                            requestFlyData();
                        } else {
                            showBuyDialog();
                        }
                    }

                }else{
                    Toast.makeText(context,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }



            }
        });

        /*
         * 密码秒杀
         */
        miaoshaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkAvailable(context)){

                    // Same gating as the famous person button: network and membership only, with
                    // no login redirect and no event.
                    if (CrashApplication.isPaidMember()) {
                        Intent intent = new Intent(getActivity(), MiaoshaListActivity.class);
                        startActivity(intent);
                    } else {
                        showBuyDialog();
                    }

                }else{
                    Toast.makeText(context,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Records a FLYSTAR event, then issues an authenticated GET for the current user's fly data.
     * The method returns right after creating the request; the result arrives later through
     * onSuccess or onError, and FlyActivity starts only when the reply has code 0 and parses
     * fully.
     */
    public void requestFlyData() {

        Map<String, Object> segment = new HashMap<String, Object>();
        segment.put("appVersion", "Android" + CrashApplication.version);
        segment.put("appPlat", "Android");
        segment.put("countlySource", "discover");
        Countly.sharedInstance().events().recordEvent("FLYSTAR", segment, 1);


        // The id comes from currentUser as read at this call, while the birthday below is read
        // again when the response arrives.
        currentUser = CrashApplication.getInstance().getCurrentUser();
        // The current user must be non-null here; its id is appended as the last path segment
        // before the shared app parameters are added.
        String url = "https://api.app.example/apiv3/app/a2i/cp/fly/get/"+currentUser.getId();
        url = UrlBuilder.appendAppParams(url);
        String param = "";
        Log.i(tag, url);
        // The request object is not kept anywhere, so the onError and onSuccess overrides are the
        // only way the outcome comes back to this fragment.
        new AuthRequest(context, Request.Method.GET, url, param, false) {
            @Override
            public void onError(VolleyError error) {
                // Network and HTTP errors are only printed; the user sees no message and no screen
                // opens.
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // Code 0 means success. Any other code shows the server's message field as a
                    // toast, and a missing code or message throws into the catch below.
                    if(jsonObject.getInt("code")==0){
                        JSONObject info=jsonObject.getJSONObject("data");
                        String birthString = CrashApplication.getInstance().getCurrentUser().getBirthday();
                        // The birthday must be year-month-day joined by hyphens. For example,
                        // 1990-07-15 splits into 1990, 07 and 15, and parseInt gives 1990, 7 and
                        // 15. Fewer than three parts, a non-numeric part or a null birthday
                        // throws, and the catch below then stops the launch.
                        String[] birthDays =  birthString.split("-");
                        int birtyYear = Integer.parseInt(birthDays[0]);
                        int birthMonth = Integer.parseInt(birthDays[1]);
                        int birthDay = Integer.parseInt(birthDays[2]);
                        //出生年月日信息
                        ObjectMapper mapper=new ObjectMapper();
                        // Fields in hf that Fly does not declare are ignored instead of failing
                        // the whole parse.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        // The hf object is turned back into a JSON string so that Jackson can bind
                        // it to Fly.
                        flyData=mapper.readValue(info.getJSONObject("hf").toString(), Fly.class);
                        Intent intent = new Intent(getActivity(), FlyActivity.class);
                        intent.putExtra("json", flyData);
                        // The birth date goes to FlyActivity as three separate int extras
                        // alongside the Fly object.
                        intent.putExtra("year", birtyYear);
                        intent.putExtra("month", birthMonth);
                        intent.putExtra("day", birthDay);
                        startActivity(intent);
                    }else{
                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 显示选择充值和充值的dialog
     */
    public void showBuyDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new dialog view is inflated on every call, and the button fields are pointed at its
        // buttons.
        dialogView = inflater.inflate(R.layout.buy_dialog, null);
        commitButton = (Button) dialogView.findViewById(R.id.btn_commit);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        /**
         * 设置充值按钮事件监听
         */
        commitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断网络设置是否正常
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // launchRecharge runs before the dialog closes. When offline, the dialog stays
                    // open with a toast so the user can retry or cancel.
                    launchRecharge();
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        /**
         * 设置取消按钮事件监听
         */
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is the only way to close the dialog, because it is made non-cancelable
                // below.
                dialog.dismiss();
            }
        });

        // Built with the home_dialog style and assigned before any click can happen, so the button
        // handlers always find a dialog to dismiss.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        // Shown only while the host activity is in the foreground and not finishing, which avoids
        // opening a window on an activity that is going away.
        if (CrashApplication.isForeground(getActivity()) && !DiscoveryFragment.this.getActivity().isFinishing() && !dialog.isShowing()) {
            dialog.setCancelable(false); // 设置点击dialog外部不能取消dialog
            dialog.show();
        }
        // Runs after show because AlertDialog installs its own content when it is first shown;
        // setting the content view afterwards replaces that with the inflated buy_dialog view.
        dialog.setContentView(dialogView);
    }

    /**
     * 进入消费选择页面
     */
    private void launchRecharge() {


        // Counts every entry to the purchase screen from this fragment, and only when the user
        // confirms in the buy dialog.
        Map<String, Object> segment = new HashMap<String, Object>();
        segment.put("appVersion", "Android" + CrashApplication.version);
        segment.put("appPlat", "Android");
        segment.put("countlySource", "discover");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segment, 1);

        Bundle bundle = new Bundle();
        Intent intent = new Intent(getActivity(), BuyOrSubscriptionActivity.class);
        // productType discover is copied into the intent extras through putExtras, so
        // BuyOrSubscriptionActivity reads it as an ordinary extra and knows the purchase began on
        // this screen.
        bundle.putString("productType", "discover");
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
