/*
 * Shows the signed-in user's gift VIP cards in two tabs that share one ListView: cards held for
 * giving or redeeming, and cards already handed on. Each tab loads from its own list endpoint into
 * presentCards or recallCards, and PresentAdapter or RecallAdapter draws that list. Tapping a held
 * card's give action stores its sn and giftDays in fields, asks for confirmation and opens a share
 * screen; the transfer request is sent later from onResume or onRestart when a static AppConfig
 * flag is set. Redeeming, from the code box or from a row, goes through a confirm dialog and
 * rechargeByCoupon, guarded by payState. All shared state lives in fields, so initViews must bind
 * the views before any listener or request callback touches them.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.common.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.VipCard;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity that keeps every piece of state in public fields; the nested adapters and the
 * anonymous request callbacks read and write these fields directly rather than receiving values as
 * arguments.
 */
public class VipCardActivity extends Activity{
    /**
     * True between onResume and onPause; onRestart reads it to decide whether to send a flagged
     * transfer.
     */
    public boolean resumed;

    //-----------------------VipRecharge-----------------------
    public int payState = 1; //兑换状态位 1：可以兑换 2：正在兑换
    /**
     * Created once by showDialg and reused; the recharge callbacks dismiss it only when it exists
     * and is showing.
     */
    public ProgressDialog progressDialog;


    /**
     * Holds the layout inflated by whichever dialog method ran last; each dialog method overwrites
     * it before building its dialog.
     */
    public View dialogView;
    public LinearLayout headerView;
    public TextView totalText,changeButton,recallTab,presentTab,noListText;
    public EditText snInput;
    public Context context;
    /**
     * tabIndex 0 means the held-cards tab and any other value the handed-on tab; list callbacks
     * change the shared header, empty text and list visibility only for the tab it names. The
     * present and recall counts come from each reply's stat object and keep their old values when
     * a key is missing. giftDays is copied from the card whose give action was last tapped.
     */
    public int userId,presentTotal,recallTotal,usedNum,unusedNum,receivedNum,unreceivedNum,tabIndex = 0,pageNo=1,pageSize=1,giftDays;
    /**
     * Backing lists for the two adapters; each reload clears and refills its own list, skipping
     * entries that VipCard's equals finds already present.
     */
    public List<VipCard> presentCards =new ArrayList<>();
    public List<VipCard> recallCards =new ArrayList<>();
    public View presentIndicator, recallIndicator;
    public RelativeLayout changeLayout;
    public ListView listView;
    public ProgressBar progressBar;
    /**
     * Serial of the card chosen for giving or recalling; row taps set it, and transferVipCard or
     * recallVipCard read it later and blank it after a code 0 reply.
     */
    public String sn;
    public PresentAdapter presentAdapter;
    public RecallAdapter recallAdapter;
    /**
     * confirmDialog is shared by the redeem confirm and the recall confirm; the method that ran
     * last owns the field, and the click handlers dismiss whatever dialog the field holds at click
     * time.
     */
    public AlertDialog transferDialog,confirmDialog,ruleDialog;
    public TextView addBatchButton;
    public IWXAPI wxApi;
    /**
     * Stays false until checkPartner's reply sets it; the batch-add button appears, and acts, only
     * when it is true.
     */
    public Boolean isPartner = false;
    public ImageButton backButton;
    public JSONObject userInfo;
    public TextView hxbdLink;

    /**
     * Reloads one list when a broadcast with one of the two actions registered in onCreate
     * arrives: the held list for the present action, the handed-on list for the recall action.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each check runs independently, so an intent with the present action reloads only the
            // held list.
            if (action.equals("vip_card_refresh_present")){
                getPresentList();
            }
            if (action.equals("vip_card_refresh_recall")){
                getRecallList();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_card_activity);
        context = this;
        // userId is read once here and goes into every list URL built later.
        userId = CrashApplication.getInstance().getUid();
        Intent intent = getIntent();
        // Read before initViews, which picks the starting tab's colours and adapter from tabIndex.
        tabIndex = intent.getIntExtra("index", 0);

        // The receiver stays registered until onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("vip_card_refresh_present");
        filter.addAction("vip_card_refresh_recall");
        // 注册接收器
        registerReceiver(refreshReceiver, filter, Context.RECEIVER_EXPORTED);

        // initViews must run first, because setupListeners and every request callback dereference
        // the view fields it fills.
        initViews();
        setupListeners();

        // These two requests run alongside the list load; their callbacks only set userInfo,
        // isPartner and the batch button's visibility.
        getServerUser();
        checkPartner();

        // Only the starting tab's list is fetched here; the other list loads when its tab is first
        // tapped.
        if (tabIndex == 0){
            getPresentList();
        }else {
            getRecallList();
        }
    }

    /**
     * Attached to snInput. It rejects input that contains characters outside the allowed ranges by
     * restoring the prior text, caps the code at 18 characters, and greys the redeem button while
     * the box is empty.
     */
    public TextWatcher watcher=new TextWatcher() {
        public int editStart;
        public int editEnd;
        public String sourceText;
        public int selectionEnd;
        // Set while the watcher restores text itself, so the change that setText feeds back into
        // this watcher is neither checked nor snapshotted.
        public boolean isChanged = false;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshots the text and cursor before each user change so that onTextChanged can
            // restore them; this is skipped during the watcher's own restore so the good snapshot
            // survives.
            if (!isChanged) {
                selectionEnd = snInput.getSelectionEnd();
                sourceText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isChanged) {
                // Single-character inserts are never scanned; a surrogate pair inserts two chars,
                // so count is 2 and the check is reached.
                if (count >= 2) {//表情符号的字符长度最小为2
                    // The whole text is scanned, not only the inserted range.
                    if (containsInvalidChar(s.toString())) {//是否包含表情符号
                        isChanged = true;
                        Toast.makeText(context,getString(R.string.tag_edit_wraning),Toast.LENGTH_SHORT).show();
                        // setText re-enters this watcher: the nested beforeTextChanged skips the
                        // snapshot and the nested onTextChanged clears isChanged, so the next user
                        // edit is checked normally.
                        snInput.setText(sourceText);
                        Editable text = snInput.getText();
                        if (Objects.nonNull(text)){
                            // The cursor goes to the end of the restored text, not back to the
                            // saved selection.
                            Selection.setSelection(text, text.length());
                        }
                    }
                }
            } else {
                isChanged = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text past 18 characters is cut here, and the delete fires afterTextChanged again,
            // which then takes a colour branch. Example: pasting 20 characters deletes indices 18
            // and 19; the second pass sees length 18 and turns the button white.
            if (s.length() > 18) {
                s.delete(18, s.length());
            }else if (s.length() == 0){
                changeButton.setTextColor(Color.parseColor("#cccccc"));
            }else {
                changeButton.setTextColor(Color.parseColor("#ffffff"));
            }
        }

        /**
         * 是否包含表情符号
         */
        public boolean containsInvalidChar(String string) {
            // Returns true at the first disallowed char and false for an empty string.
            final int len = string.length();
            for (int i = 0; i < len; i++) {
                if (!isValidChar(string.charAt(i))) {
                    return true;
                }
            }
            return false;
        }

        // UTF-16 surrogate halves (0xD800 to 0xDFFF), which encode characters above the basic
        // plane such as most emoji, fall outside every range and are rejected. Control chars other
        // than NUL, tab, LF and CR are rejected too, as are 0xFFFE and 0xFFFF.
        public final boolean isValidChar(char c) {
            return (c == 0x0) ||
                    (c == 0x9) || (c == 0xA) || (c == 0xD) ||
                    ((c >= 0x20) && (c <= 0xD7FF)) ||
                    ((c >= 0xE000) && (c <= 0xFFFD)) ||
                    ((c >= 0x10000) && (c <= 0x10FFFF));
        }
    };

    /**
     * Wires every click and text handler; it relies on initViews having already bound the view
     * fields.
     */
    public final void setupListeners() {
        backButton.setOnClickListener(view -> {
            finish();
        });

        snInput.addTextChangedListener(watcher);


        // Clicks do nothing unless checkPartner has set isPartner; for partners it opens the
        // release build of a WeChat mini program at its batch-add page.
        addBatchButton.setOnClickListener(view -> {
            if (isPartner){
                // A fresh API object is created on every click from the app id passed here.
                wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ORIGINAL_ID"; // 微信小程序原始ID
                req.path = "/packageMy/pages/coupon/batchAdd";
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // 正式版
                wxApi.sendReq(req);
            }
        });

        // Switching to the held tab swaps the shared ListView's adapter, creating PresentAdapter
        // on first use, and refetches in both branches. When cards are cached, the header shows
        // the counts from the last reply while the refetch runs.
        presentTab.setOnClickListener(view -> {
            tabIndex = 0;

            changeLayout.setVisibility(View.VISIBLE);
            if (presentAdapter == null){
                presentAdapter = new PresentAdapter();
            }
            listView.setAdapter(presentAdapter);
            // noListText is hidden in both branches; getPresentList's callback shows it again if
            // the reply's list is empty.
            if (presentCards.size() == 0){
                noListText.setVisibility(View.GONE);
                getPresentList();
            }else {
                totalText.setText("共"+ presentTotal + getString(R.string.vip_card_send)
                        + usedNum + getString(R.string.vip_card_cansend)
                        + unusedNum + getString(R.string.vip_card_pen));
                noListText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                getPresentList();
            }
            // Restyles the tabs: the active tab gets dark grey text and a visible purple
            // indicator, and the other tab's indicator is hidden.
            presentTab.setTextColor(Color.parseColor("#333333"));
            presentIndicator.setBackgroundColor(Color.parseColor("#9000EB"));
            recallTab.setTextColor(Color.parseColor("#666666"));
            recallIndicator.setVisibility(View.INVISIBLE);
            presentIndicator.setVisibility(View.VISIBLE);
        });

        // Mirror of the held tab for handed-on cards; it also hides changeLayout, the redeem code
        // row, which only the held tab shows.
        recallTab.setOnClickListener(view -> {
            tabIndex = 1;
            changeLayout.setVisibility(View.GONE);
            if (recallAdapter == null){
                recallAdapter = new RecallAdapter();
            }
            listView.setAdapter(recallAdapter);
            if (recallCards.size() == 0){
                noListText.setVisibility(View.GONE);
                getRecallList();
            }else {
                noListText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // The header uses counts from the last recall reply. Example: totalNum 5,
                // receivedNum 3 and unreceivedNum 2 fill the three numeric slots in that order,
                // between the string resources.
                totalText.setText(getString(R.string.vip_already_repeat)+recallTotal+getResources().getString(R.string.vip_card_change)+receivedNum+getResources().getString(R.string.vip_card_unchange)+unreceivedNum+getString(R.string.vip_card_pen));
                getRecallList();
            }
            recallTab.setTextColor(Color.parseColor("#333333"));
            recallIndicator.setBackgroundColor(Color.parseColor("#9000EB"));
            presentTab.setTextColor(Color.parseColor("#666666"));
            presentIndicator.setVisibility(View.INVISIBLE);
            recallIndicator.setVisibility(View.VISIBLE);

        });

        // Redeem button: the trimmed input must be non-empty, no redemption may be pending
        // (payState 1) and the network must be up before the confirm dialog opens with the trimmed
        // code.
        changeButton.setOnClickListener(view -> {
            if ("".equals(snInput.getText().toString().trim())){
                Toast.makeText(context,getString(R.string.vip_card_input_tips),Toast.LENGTH_SHORT).show();
                return;
            }
            if (payState == 1){
                if(NetworkUtils.isNetworkAvailable(context)){
                    // The trimmed code is captured now; later edits to the box do not change what
                    // the confirm dialog redeems.
                    changeDialog(snInput.getText().toString().trim());
                }else{
                    ToastUtil.showCenterToast(context,getString(R.string.unsupport_network));
                }
            }else {
                ToastUtil.showCenterToast(context,getString(R.string.harmonious_warning));
            }
        });

        // Records a Countly event tagged with this screen as its source, then opens
        // BuyHxbdActivity.
        hxbdLink.setOnClickListener(v -> {
                Map<String , Object> map = new HashMap<>();
                map.put("appVersion", "Android" + CrashApplication.version);
                map.put("appPlat", "Android");
                map.put("countlySource", "vipcrad");
                map.put("option","hxbd");
                Countly.sharedInstance().events().recordEvent("RECHARGE_OPTIONS_CONFIRM",map,1);

                Intent intent = new Intent(context, BuyHxbdActivity.class);
                startActivity(intent);
        });
    }

    /**
     * Asks the server whether the current uid is a partner. A reply without data.isPartner leaves
     * isPartner false and the button hidden; parse failures are only printed.
     */
    public final void checkPartner(){
        String ur = UrlBuilder.appendAppParams("https://api.service.example/apiv2/wxapp/vipCard/order/checkPartner/"+ CrashApplication.getInstance().getUid());
        new AuthRequest(context, Request.Method.GET,ur,"",false){
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
            @Override
            public void onSuccess(String response) {
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    if (dataObject.has("isPartner")){
                        // A false value leaves the button in whatever visibility the layout gave
                        // it; only true changes it.
                        isPartner = dataObject.getBoolean("isPartner");
                        if (isPartner){
                            addBatchButton.setVisibility(View.VISIBLE);
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Called after a successful redemption; stores the reply's data.user as a JSON string under
     * the LOCAL_USER_INFOS property of CrashApplication.
     */
    public final void fetchMemberInfo(){
        String ur = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());
        new AuthRequest(context, Request.Method.GET,ur,"",false){
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
            @Override
            public void onSuccess(String response) {
                try{
                    JSONObject dataObject = new JSONObject(response).getJSONObject("data");
                    String userICacheKey = "LOCAL_USER_INFOS";
                    String userObject = dataObject.getString("user");
                    // When isSubcompanyDeputy is present and non-null, it and levelId (if present)
                    // are copied into the user object before storing. Example: a user object plus
                    // isSubcompanyDeputy true and levelId 3 is stored as that user with those two
                    // keys added. Otherwise the user string is stored unchanged.
                    if (!dataObject.isNull("isSubcompanyDeputy")){
                        JSONObject object = dataObject.getJSONObject("user");
                        object.put("isSubcompanyDeputy",dataObject.getBoolean("isSubcompanyDeputy"));
                        if (dataObject.has("levelId")) {
                            object.put("levelId",dataObject.getInt("levelId") );
                        }
                        userObject = object.toString();
                    }

                    CrashApplication.getInstance().setProperty(userICacheKey, userObject);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Binds every view field, colours the starting tab from tabIndex and attaches only that tab's
     * adapter; the other adapter stays null until its tab is tapped.
     */
    public final void initViews() {
        backButton = findViewById(R.id.back_btn);
        addBatchButton = findViewById(R.id.add_batch_btn);
        presentTab = findViewById(R.id.button1);
        recallTab = findViewById(R.id.button2);
        presentIndicator = findViewById(R.id.view1);
        recallIndicator = findViewById(R.id.view2);
        changeLayout = findViewById(R.id.relativeLayout_change);
        snInput = findViewById(R.id.sn_et);
        changeButton = findViewById(R.id.change);

        hxbdLink = findViewById(R.id.hxbd);
        // setFlags replaces the paint's whole flag set, so the link is drawn with exactly
        // underline and antialiasing.
        hxbdLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        progressBar = findViewById(R.id.progressBar);
        noListText = findViewById(R.id.no_list);
        listView = findViewById(R.id.listView);
        if (tabIndex == 0){
            presentTab.setTextColor(Color.parseColor("#9000EB"));
            presentIndicator.setBackgroundColor(Color.parseColor("#9000EB"));
            recallTab.setTextColor(Color.parseColor("#333333"));
            recallIndicator.setVisibility(View.INVISIBLE);

            presentAdapter = new PresentAdapter();
            listView.setAdapter(presentAdapter);
        }else {
            recallTab.setTextColor(Color.parseColor("#9000EB"));
            recallIndicator.setBackgroundColor(Color.parseColor("#9000EB"));
            presentTab.setTextColor(Color.parseColor("#333333"));
            presentIndicator.setVisibility(View.INVISIBLE);

            recallAdapter = new RecallAdapter();
            listView.setAdapter(recallAdapter);
        }

        //自定义头布局
        headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.vip_card_header,null,false);
        totalText = headerView.findViewById(R.id.total);
        // The header holding totalText sits above the cards in both tabs, because both adapters
        // feed this same ListView.
        listView.addHeaderView(headerView);
    }

    /**
     * Tells the server that the card in sn was given away; onResume and onRestart call it when an
     * AppConfig flag asks for it. A blank sn only shows a warning toast, so a repeat call after a
     * success, which blanks sn, sends nothing.
     */
    public final void transferVipCard(){
        Map<String,String> params = new HashMap<>();
        params.put("userId", userId+"");
        if (StringUtils.isNotBlank(sn)) {
            params.put("sn",sn);
            String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/vipCard/transfer");

            new AuthRequest(context, Request.Method.POST, url,"vip_card_transfer",params,"",false) {
                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                }
                @Override
                public void onSuccess(String s) {
                    Log.i("result=",s);
                    try{
                        JSONObject jsonObject = new JSONObject(s);
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        int code = jsonObject.getInt("code");
                        // Code 0 reloads the held list and blanks sn; the server's message is
                        // toasted whatever the code.
                        if (code == 0){
                            getPresentList();
                            sn = "";
                        }
                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
        }else {
            Toast.makeText(context,getResources().getString(R.string.vip_snpresent_warning),Toast.LENGTH_SHORT).show();
        }

    }
    //撤销赠送卡
    public final void recallVipCard(){
        // Asks the server to take back the handed-on card in sn. It follows transferVipCard but
        // refreshes the handed-on list on code 0, and it is reached only through the recall
        // confirm dialog.
        Map<String,String> params = new HashMap<>();
        params.put("userId", userId+"");
        if (StringUtils.isNotBlank(sn)) {
            params.put("sn",sn);
            String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/vipCard/untransfer");
            new AuthRequest(context, Request.Method.POST, url,"vip_card_recall",params,"",false) {
                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                }
                @Override
                public void onSuccess(String s) {
                    Log.i("result=",s);
                    try{
                        JSONObject jsonObject = new JSONObject(s);
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        int code = jsonObject.getInt("code");
                        if (code == 0){
                            getRecallList();
                            sn = "";
                        }
                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
        }else {
            Toast.makeText(context,getResources().getString(R.string.vip_sncancel_warning),Toast.LENGTH_SHORT).show();
        }

    }

    //分享赠送卡
    public final void shareVipCard( VipCard vipCard){

        // The title is the current user's name, a fixed segment, a term segment chosen by giftDays
        // and a closing segment. giftDays comes from the field set when the row was tapped, not
        // from the vipCard argument.
        String title;

        // Example: giftDays 90 falls in 87 to 93 and takes the quarter branch; 180 matches no
        // range and gets a title with no term segment.
        if (giftDays >= 28 && giftDays <= 31) {//月卡
            title = CrashApplication.getInstance().getCurrentUser().getName() +
                    getResources().getString(R.string.vip_send_one) +
                    getResources().getString(R.string.vip_share_title1) +
                    getResources().getString(R.string.vip_share_title4) ;
        } else if (giftDays >= 87 && giftDays <= 93) {//季卡
            title = CrashApplication.getInstance().getCurrentUser().getName() +
                    getResources().getString(R.string.vip_send_one) +
                    getResources().getString(R.string.vip_share_title2) +
                    getResources().getString(R.string.vip_share_title4) ;
        } else if (giftDays == 365 || giftDays == 366) {//年卡
            title = CrashApplication.getInstance().getCurrentUser().getName() +
                    getResources().getString(R.string.vip_send_one) +
                    getResources().getString(R.string.vip_share_title3) + getResources().getString(R.string.vip_share_title4) ;
        } else {
            title = CrashApplication.getInstance().getCurrentUser().getName() + getResources().getString(R.string.vip_send_one) + getResources().getString(R.string.vip_share_title4);
        }

        // The card serial is appended directly to the end of the share link's path, with no
        // separator.
        String url = "https://share.service.example/vipCard/get/rece"+vipCard.getSn();
        String body = getResources().getString(R.string.vip_share_title5);
        // The share screen receives link, title, body, image and sn as extras; no transfer request
        // is sent from this method.
        Intent intent = new Intent(context, ShareVipcardDialogActivity.class);
        intent.putExtra("share_url", url);
        intent.putExtra("share_title", title);
        intent.putExtra("share_body",body);
        intent.putExtra("share_img", "https://cdn.service.example/upload/sc/coupon/1.png");
        intent.putExtra("sn",vipCard.getSn());
        startActivity(intent);
    }

    /**
     * Redeems a card code for the current uid. payState becomes 2 and the progress dialog opens
     * before the request. Every reply path, error, success, refusal or parse failure, sets
     * payState back to 1, so the redeem controls refuse a second tap only while a request is
     * pending.
     */
    public final void rechargeByCoupon(String sn){
        //计数回传
        Map<String , Object> map = new HashMap<>();
        map.put("appVersion", "Android" + CrashApplication.version);
        map.put("appPlat", "Android");
        map.put("option","dhm");
        map.put("count","1");
        // The confirm-pay event is recorded once per attempt, before the request and whatever its
        // outcome.
        Countly.sharedInstance().events().recordEvent("RECAHRGE_CONFIRM_PAY",map,1);

        payState = 2;
        showDialg();
        Map<String,String> params = new HashMap<>();
        params.put("uid",CrashApplication.getInstance().getUid()+"");
        params.put("sn",sn);
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/vipCard/recharge/byCouponSn");
        new AuthRequest(context, Request.Method.POST, url,"recharge_coupon",params,"",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                payState = 1;

                // Guards against a dialog that was never created, since showDialg skips it while
                // the activity is finishing.
                if (VipCardActivity.this.progressDialog!=null && VipCardActivity.this.progressDialog.isShowing()) VipCardActivity.this.progressDialog.dismiss();

                ToastUtil.showCenterToast(context,getString(R.string.timeout_msg));
            }

            @Override
            public void onSuccess(String s) {
                if (VipCardActivity.this.progressDialog!=null && VipCardActivity.this.progressDialog.isShowing()) VipCardActivity.this.progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // success true clears the code box, records the success event, toasts the
                    // message and refreshes both the held list and the cached member info. success
                    // false records a failure event and toasts the server's message.
                    if (jsonObject.getBoolean("success") ) {
                        payState = 1;
                        snInput.setText("");

                        Map<String , Object> map = new HashMap<>();
                        map.put("appVersion", "Android" + CrashApplication.version);
                        map.put("appPlat", "Android");
                        map.put("option", "dhm");
                        map.put("count", "1");
                        Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_SUCCESS", map, 1);

                        //充值成功
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                        getPresentList();
                        fetchMemberInfo();

                    }else {
                        Map<String , Object> map = new HashMap<>();
                        map.put("appVersion", "Android" + CrashApplication.version);
                        map.put("appPlat", "Android");
                        Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", map, 1);

                        payState = 1;
                        ToastUtil.showCenterToast(context,jsonObject.getString("message"));
                    }
                }catch (Exception e) {
                    // A reply that is not JSON or lacks success still frees payState, but shows
                    // nothing to the user.
                    e.printStackTrace();

                    payState = 1;
                }
            }
        };
    }

    /**
     * Confirm step before redemption on a shared two-button layout. The view with id delete is
     * relabelled as the back-out button and the view with id cancel as the confirm button, which
     * dismisses the dialog and redeems the code captured here.
     */
    public void changeDialog(String sn) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        dialogView = layoutInflater.inflate(R.layout.count_vip_delete_dialog, null);
        TextView delete = dialogView.findViewById(R.id.delete);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        TextView title1 = dialogView.findViewById(R.id.title1);
        TextView title2 = dialogView.findViewById(R.id.title2);
        TextView title3 = dialogView.findViewById(R.id.title3);
        delete.setText("再想想");
        delete.setTextColor(getResources().getColor(R.color.blue));
        cancel.setTextColor(getResources().getColor(R.color.blue));
        cancel.setText("确定");
        title1.setText("您确定要兑换吗?");
        title1.setGravity(Gravity.CENTER);
        title2.setVisibility(View.GONE);
        title3.setVisibility(View.GONE);

        cancel.setOnClickListener(v -> {
            confirmDialog.dismiss();
            rechargeByCoupon(sn);
        });

        delete.setOnClickListener(view -> confirmDialog.dismiss());

        // The dialog is shown only while the app is in the foreground. setContentView comes after
        // show because AlertDialog installs its own content when first shown, which would replace
        // a view set earlier.
        confirmDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        if (CrashApplication.isForeground(this) && !confirmDialog.isShowing()){
            confirmDialog.show();
        }
        confirmDialog.setContentView(dialogView);
    }

    /**
     * Give confirmation: confirm dismisses and opens the share screen for the card; the rule link
     * opens dialogRule, which reads the giftDays that the row tap set just before.
     */
    public void dialog(VipCard vipCard) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        dialogView = layoutInflater.inflate(R.layout.vipcard_dialog, null);
        TextView delete = dialogView.findViewById(R.id.delete);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        TextView rule = dialogView.findViewById(R.id.rule);
        delete.setText("再想想");
        delete.setTextColor(Color.parseColor("#666666"));
        cancel.setTextColor(getResources().getColor(R.color.blue));
        cancel.setText(getResources().getString(R.string.commit));

        cancel.setOnClickListener(v -> {
            transferDialog.dismiss();
            // Dismisses first, then launches the share screen, so this dialog is not left open
            // behind it.
            shareVipCard(vipCard);
        });

        delete.setOnClickListener(view -> transferDialog.dismiss());

        rule.setOnClickListener(view -> {
            dialogRule();
        });
        transferDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        if (CrashApplication.isForeground(this) && !transferDialog.isShowing()){
            transferDialog.show();
        }
        transferDialog.setContentView(dialogView);
    }

    /**
     * Rules popup whose text depends on the same giftDays ranges as shareVipCard. The three texts
     * differ only in items 1 and 6. For any other giftDays the layout's own title text is left as
     * is.
     */
    public void dialogRule() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        dialogView = layoutInflater.inflate(R.layout.vipcard_rule_dialog, null);
        TextView sure = dialogView.findViewById(R.id.sure);
        TextView title = dialogView.findViewById(R.id.title);
        if (giftDays >= 28 && giftDays <= 31) {//月卡

            title.setText(
                    "1、本礼品卡可作为示例APP月VIP会员充值续费使用，不用作其他用途。\n" +
                            "2、每张礼品卡对应唯一的兑换码，礼品卡显示“转发”按钮，表示可通过微信链接转发给指定好友。\n" +
                            "3、同一张礼品卡只有一个用户能够领取成功（分享时需谨慎）若好友一直未领取，可提醒好友领取，或到“我的礼品卡”页面选择其他可发礼品卡赠送给其他好友。\n" +
                            "4、本礼品卡新老用户都可使用。\n" +
                            "5、礼品卡点击转发确定，状态显示为“未领取”，微信好友打开微信链接，状态显示为“已领取”，点击“马上兑换”，状态显示为“已兑换”。\n" +
                            "6、VIP有效期自受赠者点击“马上兑换”日起算一个月。\n" +
                            "7、在礼品卡被兑换后,系统将向您发送消息通知。\n" +
                            "8、最终解释权归示例集团所有\n" +
                            "9、如有任何疑问，请致电4000000000，或添加客服微信号：example_service，备注：礼品卡。");
        }else if (giftDays >= 87 && giftDays <= 93) {//季卡
            title.setText(
                    "1、本礼品卡可作为示例APP月VIP会员充值续费使用，不用作其他用途。\n" +
                            "2、每张礼品卡对应唯一的兑换码，礼品卡显示“转发”按钮，表示可通过微信链接转发给指定好友。\n" +
                            "3、同一张礼品卡只有一个用户能够领取成功（分享时需谨慎）若好友一直未领取，可提醒好友领取，或到“我的礼品卡”页面选择其他可发礼品卡赠送给其他好友。\n" +
                            "4、本礼品卡新老用户都可使用。\n" +
                            "5、礼品卡点击转发确定，状态显示为“未领取”，微信好友打开微信链接，状态显示为“已领取”，点击“马上兑换”，状态显示为“已兑换”。\n" +
                            "6、VIP有效期自受赠者点击“马上兑换”日起算三个月。\n" +
                            "7、在礼品卡被兑换后,系统将向您发送消息通知。\n" +
                            "8、最终解释权归示例集团所有\n" +
                            "9、如有任何疑问，请致电4000000000，或添加客服微信号：example_service，备注：礼品卡。");
        } else if (giftDays == 365 || giftDays == 366) {//年卡
            title.setText("1、本礼品卡可作为示例APP年VIP会员充值续费使用，不用作其他用途。\n" +
                    "2、每张礼品卡对应唯一的兑换码，礼品卡显示“转发”按钮，表示可通过微信链接转发给指定好友。\n" +
                    "3、同一张礼品卡只有一个用户能够领取成功（分享时需谨慎）若好友一直未领取，可提醒好友领取，或到“我的礼品卡”页面选择其他可发礼品卡赠送给其他好友。\n" +
                    "4、本礼品卡新老用户都可使用。\n" +
                    "5、礼品卡点击转发确定，状态显示为“未领取”，微信好友打开微信链接，状态显示为“已领取”，点击“马上兑换”，状态显示为“已兑换”。\n" +
                    "6、VIP有效期自受赠者点击“马上兑换”日起算一年。\n" +
                    "7、在礼品卡被兑换后,系统将向您发送消息通知。\n" +
                    "8、最终解释权归示例集团所有\n" +
                    "9、如有任何疑问，请致电4000000000，或添加客服微信号：example_service，备注：礼品卡。");
        }

        sure.setOnClickListener(view -> {
            ruleDialog.dismiss();
        });

        ruleDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        if (CrashApplication.isForeground(this) && !ruleDialog.isShowing()){
            ruleDialog.show();
        }
        ruleDialog.setContentView(dialogView);
    }

    /**
     * Adapter over presentCards; item ids are list positions. Each row reuses a tagged holder and
     * rebinds all its listeners on every getView, since a recycled row may have belonged to
     * another card.
     */
    public class PresentAdapter extends BaseAdapter {

        @Override
        public VipCard getItem(int i) {
            return presentCards.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getCount() {
            return presentCards.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            PresentViewHolder presentViewHolder;
            if(view == null){
                view = View.inflate(context, R.layout.vip_card_item, null);
                presentViewHolder = new PresentViewHolder();
                presentViewHolder.image = view.findViewById(R.id.imageView);
                presentViewHolder.titleText = view.findViewById(R.id.coupon_titile);
                presentViewHolder.expiredText = view.findViewById(R.id.coupon_expireddate);
                presentViewHolder.scopeText = view.findViewById(R.id.coupon_scrope);
                presentViewHolder.presentText = view.findViewById(R.id.present_tv);
                presentViewHolder.snText = view.findViewById(R.id.sn);
                presentViewHolder.getButton = view.findViewById(R.id.get_tv);
                presentViewHolder.couponLayout = view.findViewById(R.id.coupon_relativelayout);

                view.setTag(presentViewHolder);
            } else {
                presentViewHolder = (PresentViewHolder) view.getTag();
            }

            if (presentCards.size() > 0){
                final VipCard vipCard = presentCards.get(i);

                //TEXT
                presentViewHolder.titleText.setText(vipCard.getTitle());
                presentViewHolder.snText.setText(vipCard.getSn() + "");
                // A null expire date shows the long-term wording; otherwise the date string is
                // followed by the end-time suffix resource.
                presentViewHolder.expiredText.setText(vipCard.getExpireDate() == null ? "长期有效" : vipCard.getExpireDate() + getString(R.string.member_endtime));
                presentViewHolder.scopeText.setText(vipCard.getOnlyNonVip() ? "(仅限新用户使用)" : "(所有用户使用)");
                // onlyNonVip cards get the month background and orange accents, all others the
                // year background and purple; the scope label follows the same flag.
                if (vipCard.getOnlyNonVip()){
                    presentViewHolder.image.setBackgroundResource(R.drawable.vipcard_month_prentbg);
                    presentViewHolder.getButton.setTextColor(Color.parseColor("#FB741F"));
                    presentViewHolder.presentText.setTextColor(Color.parseColor("#FB741F"));
                }else {
                    presentViewHolder.image.setBackgroundResource(R.drawable.vipcard_year_prentbg);
                    presentViewHolder.getButton.setTextColor(Color.parseColor("#9712FE"));
                    presentViewHolder.presentText.setTextColor(Color.parseColor("#9712FE"));
                }
                // Give: records a Countly event, then copies the card's sn and giftDays into
                // fields that shareVipCard, dialogRule and transferVipCard read later, then opens
                // the give confirmation.
                presentViewHolder.presentText.setOnClickListener(v -> {

                    Map<String, Object> map = new HashMap<>();
                    map.put("appVersion", "Android" + CrashApplication.version);
                    map.put("appPlat", "Android");
                    map.put("countlySource", "membercenter");
                    map.put("count", "1");
                    Countly.sharedInstance().events().recordEvent("GIFTCARD_TRANSFER", map, 1);

                    sn = vipCard.getSn();
                    giftDays = vipCard.getGiftDays();
                    dialog(vipCard);
                });

                // Tapping the card body copies its serial to the clipboard using the older
                // text-only android.text ClipboardManager API.
                presentViewHolder.couponLayout.setOnClickListener(v -> {
                    // 获取剪贴板管理器：
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 设置内容到剪贴板
                    cmb.setText(vipCard.getSn()+"");
                    Toast.makeText(context,getResources().getString(R.string.vip_copy_warning),Toast.LENGTH_SHORT).show();
                });

                // Redeeming from a row passes the same payState and network checks as the code
                // box, but also needs a non-blank serial and records a receive event before the
                // network check.
                presentViewHolder.getButton.setOnClickListener(v -> {
                    if (StringUtils.isNotBlank(vipCard.getSn())) {
                        if (payState == 1){
                            Map<String , Object> map = new HashMap<>();
                            map.put("appVersion", "Android" + CrashApplication.version);
                            map.put("appPlat", "Android");
                            map.put("countlySource", "membercenter");
                            map.put("count", "1");
                            Countly.sharedInstance().events().recordEvent("GIFTCARD_RECEIVE", map, 1);

                            if(NetworkUtils.isNetworkAvailable(context)){
                                changeDialog(vipCard.getSn());
                            }else{
                                ToastUtil.showCenterToast(context,getString(R.string.unsupport_network));
                            }
                        }else {
                            ToastUtil.showCenterToast(context,getString(R.string.harmonious_warning));
                        }

                    } else {
                        Toast.makeText(context, "券号异常,无法进行兑换操作", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return view;
        }

        public class PresentViewHolder{
            public ImageView image;
            public TextView titleText,expiredText,scopeText,snText,presentText,getButton;
            public RelativeLayout couponLayout;
        }
    }

    /**
     * Adapter over recallCards using a second row layout. Rows with status "0" show the recall
     * link; all other rows show who redeemed the card and when.
     */
    public class RecallAdapter extends BaseAdapter {

        @Override
        public VipCard getItem(int i) {
            return recallCards.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getCount() {
            return recallCards.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            RecallViewHolder recallViewHolder;
            if(view == null){
                view = View.inflate(context, R.layout.vip_card_item2, null);
                recallViewHolder = new RecallViewHolder();
                recallViewHolder.image = view.findViewById(R.id.imageView);
                recallViewHolder.titleText = view.findViewById(R.id.coupon_titile);
                recallViewHolder.snText = view.findViewById(R.id.sn);
                recallViewHolder.recallText = view.findViewById(R.id.recall_tv);
                recallViewHolder.userNameText = view.findViewById(R.id.name);
                recallViewHolder.timeText = view.findViewById(R.id.time);
                recallViewHolder.stateImage = view.findViewById(R.id.state_img);
                recallViewHolder.contentLayout = view.findViewById(R.id.linearLayout);

                view.setTag(recallViewHolder);
            } else {
                recallViewHolder = (RecallViewHolder) view.getTag();
            }

            if (recallCards.size() > 0){
                final VipCard vipCard = recallCards.get(i);
                // For status "0" rows, giftDays of 365 or more picks the year background and
                // purple, anything shorter the month background and orange; the vipcard_noget
                // state image is shown and the name and time block is hidden.
                if (StringUtils.isNotBlank(vipCard.getStatus()) && "0".equals(vipCard.getStatus())){
                    if (vipCard.getGiftDays() >= 365){
                        recallViewHolder.image.setBackgroundResource(R.drawable.vipcard_year_prentbg);
                        recallViewHolder.recallText.setTextColor(Color.parseColor("#9712FE"));
                    }else {
                        recallViewHolder.recallText.setTextColor(Color.parseColor("#FB741F"));

                        recallViewHolder.image.setBackgroundResource(R.drawable.vipcard_month_prentbg);
                    }
                    recallViewHolder.stateImage.setBackgroundResource(R.drawable.vipcard_noget);
                    recallViewHolder.contentLayout.setVisibility(View.GONE);
                    recallViewHolder.recallText.setVisibility(View.VISIBLE);

                }else {
                    recallViewHolder.image.setBackgroundResource(R.drawable.vipcard_changebg);
                    recallViewHolder.stateImage.setBackgroundResource(R.drawable.vipcard_change);
                    recallViewHolder.recallText.setVisibility(View.GONE);
                    recallViewHolder.contentLayout.setVisibility(View.VISIBLE);
                    // Name and time are cleared first because a recycled row may still show the
                    // previous card's values when this card lacks them.
                    recallViewHolder.userNameText.setText("");
                    recallViewHolder.timeText.setText("");
                    if (StringUtils.isNotBlank(vipCard.getUserName())){
                        recallViewHolder.userNameText.setText(vipCard.getUserName());
                    }
                    if (StringUtils.isNotBlank(vipCard.getExchangeDate())){
                        try{
                            // Only the text before the first space is shown, so a value in the
                            // form "<date> <time>" shows just its date part; a value without
                            // spaces is shown whole.
                            String[] time = vipCard.getExchangeDate().split(" ");
                            recallViewHolder.timeText.setText(time[0]);
                        }catch (Exception e){

                        }
                    }
                }
                //TEXT
                recallViewHolder.titleText.setText(vipCard.getTitle());
                recallViewHolder.snText.setText(vipCard.getSn() + "");

                // Sets sn and opens the recall confirm. The listener is bound on every row, but
                // the link is visible only on status "0" rows.
                recallViewHolder.recallText.setOnClickListener(v -> {
                    sn = vipCard.getSn();
                    dialog();
                });
            }
            return view;
        }

        public class RecallViewHolder{
            public ImageView image,stateImage;
            public TextView titleText,snText,recallText,userNameText,timeText;
            public LinearLayout contentLayout;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's session start and stop follow this activity's onStart and onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.i("TAG", "onRestart");
        Log.i("TAG=", ""+AppConfig.transferOnRestart);
        // A set transferOnRestart flag is cleared before anything else, so a later restart does
        // not resend; the transfer is sent only when resumed is false.
        if (AppConfig.transferOnRestart){
            AppConfig.transferOnRestart = false;
            Log.i("TAG=", ""+resumed);
            if (!resumed ){
                Log.i("TAG", "分享成功，留在微信");
                transferVipCard();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the activity resumed. A set transferOnResume flag is cleared first and then
        // triggers a transfer; transferVipCard itself ignores a blank sn.
        resumed = true;
        Log.i("TAG", "onResume");
        if (AppConfig.transferOnResume){
            AppConfig.transferOnResume = false;
            transferVipCard();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("TAG", "onPause");
        // Cleared here so that a following onRestart sees resumed as false.
        resumed = false;
    }

    @Override
    public void onDestroy() {
        // Unregisters before calling super, pairing with the registration in onCreate.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    //发券，获取列表
    public void getPresentList(){
        // Loads held cards for userId. On reply it clears presentCards before parsing, so a
        // non-zero code or a parse failure leaves the list empty once the adapter refreshes; a
        // network error leaves the old list in place.
        progressBar.setVisibility(View.VISIBLE);
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/vipCard/list/"+userId);
        new AuthRequest(context, Request.Method.GET, url,"VipCardP",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String s) {
                Log.i("aaa",s);
                progressBar.setVisibility(View.GONE);
                try{
                    presentCards.clear();

                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0){
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        JSONObject stat = jsonObject.getJSONObject("data").getJSONObject("stat");
                        // Counts update only when totalNum is present and non-null; usedNum and
                        // unusedNum then update only if present. Example: stat {totalNum:4,
                        // usedNum:1} sets presentTotal 4 and usedNum 1 and leaves unusedNum as it
                        // was.
                        if (!stat.isNull("totalNum")){
                            presentTotal = stat.getInt("totalNum");
                            if (!stat.isNull("usedNum")){
                                usedNum = stat.getInt("usedNum");
                            }
                            if (!stat.isNull("unusedNum")){
                                unusedNum = stat.getInt("unusedNum");
                            }
                            // The shared header and empty views are changed only while the held
                            // tab is active, because the handed-on tab uses the same views.
                            if (tabIndex == 0){
                                totalText.setText("共"+ presentTotal + getResources().getString(R.string.vip_card_send)
                                        + usedNum + getString(R.string.vip_card_cansend)
                                        + unusedNum + getString(R.string.vip_card_pen));
                                totalText.setVisibility(View.VISIBLE);
                            }
                        }else if (tabIndex == 0){
                            totalText.setVisibility(View.GONE);
                        }

                        if (jsonArray.length() > 0){
                            for (int i=0;i<jsonArray.length();i++){
                                // Jackson maps each entry to VipCard, ignoring unknown fields as
                                // configured above; contains uses VipCard's equals to skip repeats
                                // within the reply.
                                final VipCard card = objectMapper.readValue(jsonArray.getJSONObject(i).toString(), VipCard.class);
                                if (!presentCards.contains(card)) {
                                    presentCards.add(card);
                                }
                            }
                            if (tabIndex == 0){
                                noListText.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                changeLayout.setVisibility(View.VISIBLE);
                            }
                        }else if (tabIndex == 0){
                            noListText.setText(getString(R.string.no_data));
                            noListText.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            changeLayout.setVisibility(View.VISIBLE);
                        }
                    }else {
                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }

                    // Runs for both code outcomes, so the list redraws after the clear.
                    presentAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                    if (presentAdapter != null){
                        presentAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    //已转赠，获取列表
    public void getRecallList(){
        // Same flow as getPresentList but for handed-on cards, with received and unreceived
        // counts. It changes the shared views only when tabIndex is not 0 and never touches
        // changeLayout.
        progressBar.setVisibility(View.VISIBLE);
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/vipCard/transferList/"+userId);
        new AuthRequest(context, Request.Method.GET, url,"VipCardR",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String s) {
                Log.i("aaa",s);
                progressBar.setVisibility(View.GONE);
                try{
                    recallCards.clear();

                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0){
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        JSONObject stat = jsonObject.getJSONObject("data").getJSONObject("stat");
                        if (!stat.isNull("totalNum")){
                            recallTotal = stat.getInt("totalNum");
                            if (!stat.isNull("receivedNum")){
                                receivedNum = stat.getInt("receivedNum");
                            }
                            if (!stat.isNull("unreceivedNum")){
                                unreceivedNum = stat.getInt("unreceivedNum");
                            }
                            if (tabIndex != 0){
                                totalText.setText(getString(R.string.vip_already_repeat)+recallTotal+getResources().getString(R.string.vip_card_change)+receivedNum+getResources().getString(R.string.vip_card_unchange)+unreceivedNum+getString(R.string.vip_card_pen));
                                totalText.setVisibility(View.VISIBLE);
                            }
                        }else if (tabIndex != 0){
                            totalText.setVisibility(View.GONE);
                        }

                        if (jsonArray.length() > 0){
                            for (int i=0;i<jsonArray.length();i++){
                                final VipCard card = objectMapper.readValue(jsonArray.getJSONObject(i).toString(), VipCard.class);
                                if (!recallCards.contains(card)) {
                                    recallCards.add(card);
                                }
                            }
                            if (tabIndex != 0){
                                noListText.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                        }else if (tabIndex != 0){
                            noListText.setText(getString(R.string.no_data));
                            noListText.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }else {
                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }

                    // Redraws the handed-on rows after every parsed reply, including a non-zero
                    // code that left recallCards empty.
                    recallAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                    if (recallAdapter != null){
                        recallAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    /**
     * Recall confirm on the shared two-button layout; confirm dismisses and calls recallVipCard,
     * which reads the sn set by the row's recall link.
     */
    public void dialog() {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        dialogView = layoutInflater.inflate(R.layout.count_vip_delete_dialog, null);
        TextView delete = dialogView.findViewById(R.id.delete);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        TextView title1 = dialogView.findViewById(R.id.title1);
        TextView title2 = dialogView.findViewById(R.id.title2);
        TextView title3 = dialogView.findViewById(R.id.title3);
        delete.setText("再想想");
        delete.setTextColor(Color.parseColor("#666666"));
        cancel.setTextColor(getResources().getColor(R.color.blue));
        cancel.setText(getString(R.string.coupon_move_cancel));
        title1.setText(getString(R.string.coupon_warning));

        title1.setGravity(Gravity.CENTER);
        title2.setVisibility(View.GONE);
        title3.setVisibility(View.GONE);

        cancel.setOnClickListener(v -> {
            //撤销赠送卡
            confirmDialog.dismiss();
            recallVipCard();
        });

        delete.setOnClickListener(view -> confirmDialog.dismiss());

        confirmDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        if (CrashApplication.isForeground(this) && !confirmDialog.isShowing()){
            confirmDialog.show();
        }
        confirmDialog.setContentView(dialogView);
    }

    public void getServerUser() {
        // Skipped without network or when the uid is 0 or less.
        if (NetworkUtils.isNetworkAvailable(context) && CrashApplication.getInstance().getUid() > 0 ){
            String turl = "https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid();
            String url = UrlBuilder.appendAppParams(turl);
            Log.i("url=",url);
            new AuthRequest(context, Request.Method.GET, url,"member_get",false) {
                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                }

                @Override
                public void onSuccess(String response) {
                    Log.i("TAG", "onMySuccess: " + response);
                    try {
                        JSONObject dataObj = new JSONObject(response);
                        JSONObject jsonObject = dataObj.getJSONObject("data");
                        String user = jsonObject.getString("user");

                        // Replaces userInfo on each success. A malformed reply shows a bottom
                        // toast, while a network error is only printed.
                        userInfo = new JSONObject(user);

                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showBottomToast(context,getString(R.string.connect_failed_toast));
                    }

                }
            };
        }
    }


    //----------充值-----------
    public void showDialg(){
        // Skipped while the activity is finishing. The single ProgressDialog is created lazily and
        // reused across redemptions, with its message reset on each call.
        if (!isFinishing()){
            if (progressDialog == null)
                progressDialog = new ProgressDialog(this);
            //点击其他地方不消失
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.input_submiting));
            progressDialog.show();
        }
    }
}
