/*
 * Shows the user's VIP gift cards in two tabs that share one ListView. Tab 0 lists cards the user
 * holds and any other index lists cards already handed on; each list is filled by its own GET
 * request into presentCards or recallCards. Rows let the user copy a card number, redeem it
 * through a confirm dialog and a POST, share it via ShareVipcardDialogActivity, or withdraw a
 * handed-on card. The card number being acted on waits in the sn field until a later transfer or
 * withdraw request, and transfers fire when static AppConfig flags are found set in onRestart or
 * onResume. tabIndex decides which reload may touch the shared header, empty-state text and list
 * visibility.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import app.common.AppConfig;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.vipcard.V10VipCardTransferActivity;
import net.syrivik.mima96.domain.VipCard;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All list, dialog and request state lives in instance fields that the inner adapters and the
 * anonymous callbacks read and write directly, so a change made in one callback is seen by every
 * adapter and later callback.
 */
public class V9VipCardActivity extends Activity {
    /**
     * Card number that the next transfer or withdraw request sends. A row click sets it,
     * transferVipCard and untransferVipCard read it, and a response with code 0 resets it to
     * empty.
     */
    private String sn;

    private TextView presentTab;
    private TextView recallTab;
    private TextView addBatchButton;
    private TextView batchTransferText;
    private TextView changeButton;
    private TextView noListText;
    private TextView totalText;
    private ImageButton backButton;
    private EditText snEditText;
    private View presentIndicator;
    private View recallIndicator;
    private JSONObject userInfo;
    private ListView listView;

    private ProgressBar progressBar;
    private AlertDialog presentDialog;
    private AlertDialog recallDialog;

    private ProgressDialog progressDialog;
    private Context context;
    private int userId;
    private AlertDialog ruleDialog;
    private View dialogView;
    private RelativeLayout changeLayout;
    private LinearLayout headerLayout;

    /**
     * 0 selects the held-cards tab and any other value the handed-on tab. It is seeded from the
     * "index" extra and changed by tab clicks, and it decides which list response may update the
     * shared header and empty-state views.
     */
    private int tabIndex = 0;
    private PresentCardAdapter presentAdapter;
    private RecallCardAdapter recallAdapter;


    /**
     * Backing lists for the two adapters. Each is cleared and rebuilt on every successful fetch,
     * so it holds only the cards from the latest response.
     */
    private List<VipCard> presentCards = new ArrayList<VipCard>();
    private List<VipCard> recallCards = new ArrayList<VipCard>();
    private int presentPage = 1, recallPage = 1;
    /**
     * Counters for the handed-on tab's header line. Each one is overwritten only when the matching
     * stat field is non-null; otherwise it keeps its earlier value.
     */
    private int recallTotal = 0, receivedCount = 0, unreceivedCount = 0;
    /**
     * Counters for the held tab's header. The last three start at 0 as int fields and, like the
     * handed-on counters, keep their old values when the server sends null.
     */
    private int presentTotal = 0, usedCount, unusedCount, selfUsedCount;
    /**
     * Gift days of the card last chosen for sharing. shareCard uses it to pick the share title and
     * dialogRule uses it to pick the rule text.
     */
    private int validDays = 0;
    /**
     * Set to 2 while a redeem request is pending, and every outcome of that request sets it back
     * to 1. While it is 2, both redeem buttons show a warning toast instead of opening the confirm
     * dialog.
     */
    private int rechargeMode = 1; // 1为普通，2为优惠券充值
    IWXAPI wxApi;
    /**
     * Boxed flag filled by checkPartner. The batch-add click checks it again, so the mini program
     * opens only after the server has reported a partner.
     */
    Boolean isPartner = false;
    /**
     * Reads the user id from the application, registers for refresh broadcasts, builds the views,
     * starts the user and partner lookups, and then loads only the list for the starting tab. The
     * other tab's list loads when that tab is first selected.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_vip_card);
        StatusBarHelper.setStatusBar(this,true);
        context = this;

        userId = CrashApplication.getInstance().getUid();

        tabIndex = getIntent().getIntExtra("index", 0);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("vip_card_refresh_present");
        intentFilter.addAction("vip_card_refresh_recall");
        // A receiver registered without a handler runs on the main thread, so a refresh can only
        // arrive after onCreate has built the views it updates. onDestroy undoes this
        // registration.
        registerReceiver(refreshReceiver, intentFilter, 2);

        // initViews must run before bindClickListeners, which attaches listeners to the views it
        // looks up. It must also run before any fetch, because the response callbacks write to
        // progressBar, totalText and listView.
        initViews();
        bindClickListeners();
        getServerUser();
        checkPartner();

        if (tabIndex == 0)
            getPresentList();
        else
            getRecallList();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; a receiver left registered when the activity is
        // destroyed is reported by the framework as leaked.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * Set in onResume and cleared in onPause, so it is true only between those two callbacks.
     */
    private boolean isResumed;

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("TAG", "onRestart");
        Log.i("TAG=", "" + AppConfig.transferOnRestart);

        // transferOnRestart is a static flag, and clearing it before acting means each setting
        // causes at most one transfer here. onRestart runs before onResume, so isResumed still
        // holds the false that onPause left behind.
        if (AppConfig.transferOnRestart) {
            AppConfig.transferOnRestart = false;
            Log.i("TAG=", "" + isResumed);
            if (!isResumed) {
                Log.i("TAG", "分享成功，留在微信");

                transferVipCard();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        Log.i("TAG", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        Log.i("TAG", "onResume");
        // Second route into a transfer. The flag is cleared first, so a later resume does not send
        // the same card number again.
        if (AppConfig.transferOnResume) {
            AppConfig.transferOnResume = false;
            transferVipCard();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ties Countly session tracking to the visible lifetime of this screen; it pairs with the
        // onStop call below.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Asks the server whether the user is a partner and makes the batch-add button visible when
     * data.isPartner is true. A missing key leaves isPartner false, and a network or parse failure
     * is only logged.
     */
    private void checkPartner(){
        String url = UrlBuilder.appendAppParams("https://api.memberapp.example/apiv2/wxapp/vipCard/order/checkPartner/" + userId);
        new AuthRequest(context, Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try{
                    JSONObject jsonResp = new JSONObject(response);
                    JSONObject jsonData = jsonResp.getJSONObject("data");
                    if (jsonData.has("isPartner")){
                        isPartner = jsonData.getBoolean("isPartner");
                        if (isPartner){
                            addBatchButton.setVisibility(View.VISIBLE);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };
    }


    /**
     * Looks up the views and styles the starting tab: the active tab's text at full alpha with a
     * coloured indicator, the other at 0.4 alpha with its indicator hidden. Only the adapter for
     * the starting tab is created here; the other is built on its first tab click.
     */
    private void initViews() {
        backButton = findViewById(R.id.back_btn);
        batchTransferText = findViewById(R.id.batch_transfer_tv);
        addBatchButton = findViewById(R.id.add_batch_btn);
        presentTab = findViewById(R.id.button1);
        recallTab = findViewById(R.id.button2);
        presentIndicator = findViewById(R.id.view1);
        recallIndicator = findViewById(R.id.view2);
        changeLayout = findViewById(R.id.relativeLayout_change);
        snEditText = findViewById(R.id.sn_et);
        changeButton = findViewById(R.id.change);
        progressBar = findViewById(R.id.progressBar);
        noListText = findViewById(R.id.no_list);
        listView = findViewById(R.id.listView);


        if (tabIndex == 0) {
            presentTab.setTextColor(getResources().getColor(R.color.v9_default_white));
            presentTab.setAlpha(1.0f);
            presentIndicator.setBackgroundColor(getResources().getColor(R.color.v9_fm_tab_on));
            recallTab.setTextColor(getResources().getColor(R.color.v9_default_white));
            recallTab.setAlpha(0.4f);
            recallIndicator.setVisibility(View.INVISIBLE);
            presentAdapter = new PresentCardAdapter();
            listView.setAdapter(presentAdapter);
        } else {
            recallTab.setTextColor(getResources().getColor(R.color.v9_default_white));
            recallTab.setAlpha(1.0f);
            recallIndicator.setBackgroundColor(getResources().getColor(R.color.v9_fm_tab_on));
            presentTab.setTextColor(getResources().getColor(R.color.v9_default_white));
            presentTab.setAlpha(0.4f);
            presentIndicator.setVisibility(View.INVISIBLE);
            recallAdapter = new RecallCardAdapter();
            listView.setAdapter(recallAdapter);
        }

        // The summary is added as a ListView header, so it scrolls with the rows and stays in
        // place when a tab click swaps the adapter. totalText inside it is shared by both tabs.
        headerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.v9_vip_card_header, null, false);
        totalText = headerLayout.findViewById(R.id.total);
        listView.addHeaderView(headerLayout);
    }

    /**
     * Wires the fixed controls of the screen. Row-level buttons are wired in the adapters instead,
     * each time a row is bound.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                V9VipCardActivity.this.finish();
            }
        });
        // The watcher caps the number field at 18 characters, recolours the redeem button and
        // rolls back pasted text that holds characters outside the accepted ranges.
        snEditText.addTextChangedListener(watcher);
        batchTransferText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens V10VipCardTransferActivity with no extras.
                Intent intent = new Intent(context, V10VipCardTransferActivity.class);
                startActivity(intent);
            }
        });
        addBatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the release build of a WeChat mini program at its batch-add page
                // through the WeChat open SDK. A new API object is created on every click and
                // stored in wxApi.
                if (isPartner){
                    wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                    req.path = "/packageMy/pages/coupon/batchAdd";
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                    wxApi.sendReq(req);
                }
            }
        });
        presentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the held tab. The number entry row is shown only on this tab, the
                // adapter is created on first use and swapped into the list, and both branches
                // refetch. With cached cards the header first shows the stored counts without the
                // self-used figure, until the fetch rewrites it.
                tabIndex = 0;
                changeLayout.setVisibility(View.VISIBLE);
                if (presentAdapter == null)
                    presentAdapter = new PresentCardAdapter();
                listView.setAdapter(presentAdapter);
                if (presentCards.size() == 0) {
                    noListText.setVisibility(View.GONE);
                    getPresentList();
                } else {
                    totalText.setText(getString(R.string.vip_card_total) + presentTotal + getString(R.string.vip_card_send) + usedCount + getString(R.string.vip_card_cansend) + unusedCount + getString(R.string.vip_card_pen));
                    noListText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    getPresentList();
                }
                presentTab.setTextColor(getResources().getColor(R.color.v9_default_white));
                presentTab.setAlpha(1.0f);
                presentIndicator.setBackgroundColor(getResources().getColor(R.color.v9_fm_tab_on));

                recallTab.setTextColor(getResources().getColor(R.color.v9_default_white));
                recallTab.setAlpha(0.4f);

                recallIndicator.setVisibility(View.INVISIBLE);
                presentIndicator.setVisibility(View.VISIBLE);
            }
        });

        recallTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the held-tab click. The number entry row is hidden, and cached counts
                // are shown until the refetch replaces them.
                tabIndex = 1;
                changeLayout.setVisibility(View.GONE);
                if (recallAdapter == null)
                    recallAdapter = new RecallCardAdapter();
                listView.setAdapter(recallAdapter);
                if (recallCards.size() == 0) {
                    noListText.setVisibility(View.GONE);
                    getRecallList();
                } else {
                    noListText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    totalText.setText(getString(R.string.vip_already_repeat) + recallTotal + getResources().getString(R.string.vip_card_change) + receivedCount + getResources().getString(R.string.vip_card_unchange) + unreceivedCount + getString(R.string.vip_card_pen));
                    getRecallList();
                }

                recallTab.setTextColor(getResources().getColor(R.color.v9_default_white));
                recallTab.setAlpha(1.0f);
                recallIndicator.setBackgroundColor(getResources().getColor(R.color.v9_fm_tab_on));

                presentTab.setTextColor(getResources().getColor(R.color.v9_default_white));
                presentTab.setAlpha(0.4f);

                presentIndicator.setVisibility(View.INVISIBLE);
                recallIndicator.setVisibility(View.VISIBLE);
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redeem by typed number. Empty or whitespace-only input gets a hint toast, and
                // rechargeMode 2 means a redeem is already pending, so a warning is shown instead.
                // With no network a toast replaces the dialog. Only a trimmed, non-empty number
                // reaches changeDialog.
                if (!"".equals(snEditText.getText().toString().trim())) {
                    if (rechargeMode == 1) {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            changeDialog(snEditText.getText().toString().trim());
                        } else {
                            ToastUtil.showCenterToast(context, getString(R.string.unsupport_network));
                        }
                    } else {
                        ToastUtil.showCenterToast(context, getString(R.string.harmonious_warning));
                    }
                } else {
                    Toast.makeText(context, getString(R.string.vip_card_input_tips), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The three callbacks work together. beforeTextChanged saves the text, onTextChanged restores
     * it when a multi-character insert contains a rejected character, and afterTextChanged
     * enforces the length cap and the button colour. ignoreChange marks the watcher's own setText
     * so that pass is not checked again.
     */
    private TextWatcher watcher = new TextWatcher() {

        int changeStart, changeCount;

        private boolean ignoreChange;

        private String previousText;
        private int selectionEnd;

        // Scans one char at a time and returns true at the first char that isValidXmlChar rejects.
        // An empty string returns false.
        public boolean containsInvalidChar(final String txt) {
            for (int i = 0, count = txt.length(); i < count; ++i) {
                final char ch = txt.charAt(i);
                if (!isValidXmlChar(ch))
                    return true;
            }
            return false;
        }

        // Accepts 0, tab, line feed, carriage return and the ranges 0x20–0xD7FF and 0xE000–0xFFFD.
        // Other control chars below 0x20, 0xD800–0xDFFF, 0xFFFE and 0xFFFF are rejected. For
        // example, pasting "ab" followed by char 0x01 is rejected because 0x01 is below 0x20 and
        // not one of the three allowed controls.
        private boolean isValidXmlChar(final char ch){
            return ch == 0x0
                    || ch == 0x9
                    || ch == 0xA
                    || ch == 0xD
                    || (ch >= 0x20 && ch <= 0xD7FF)
                    || (ch >= 0xE000 && ch <= 0xFFFD)
                    || (ch >= 0x10000 && ch <= 0x10FFFF);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Deleting from s inside afterTextChanged calls this watcher again. The nested call
            // sees exactly 18 characters and sets the button colour, which is why this branch can
            // return without doing so. For example, pasting 20 characters keeps the first 18.
            if (s.length() > 18) {
                s.delete(18, s.length());
                return;
            } else if (s.length() == 0) {
                // Grey marks an empty field and white a non-empty one. Only the colour changes;
                // the button stays clickable, and its click handler checks for empty input itself.
                changeButton.setTextColor(Color.parseColor("#cccccc"));

            } else {
                changeButton.setTextColor(Color.parseColor("#ffffff"));
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            // Saves the cursor end and the text before each user edit so onTextChanged can restore
            // it. It is skipped during the watcher's own restore, so the saved text from before
            // the rejected insert stays in place.
            if (!ignoreChange) {
                selectionEnd = snEditText.getSelectionEnd();
                previousText = s.toString();
            }
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            if (!ignoreChange){
                // count is the number of characters just inserted, so single typed characters are
                // never checked. Inserts of two or more characters, such as pastes, trigger a scan
                // of the whole field, not only the inserted part.
                if (count >= 2){
                    final String nameStr = s.toString();
                    if (containsInvalidChar(nameStr)){
                        // ignoreChange must be set before setText because setText calls this
                        // watcher again. The nested onTextChanged takes the else branch and clears
                        // the flag, and the nested beforeTextChanged leaves the saved text
                        // untouched.
                        ignoreChange = true;
                        Toast.makeText(context, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        snEditText.setText(previousText);
                        final Editable spanText = snEditText.getText();
                        // Moves the cursor to the end of the restored text.
                        if (Objects.nonNull(spanText))
                            Selection.setSelection(spanText, spanText.length());
                    }
                }
            } else
                ignoreChange = false;
        }
    };
    /**
     * Reloads the matching list when either refresh action arrives. The two actions are checked
     * independently, and the reload itself uses tabIndex to decide whether the visible views
     * change.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("vip_card_refresh_present")) {
                getPresentList();
            }
            if (action.equals("vip_card_refresh_recall")) {
                getRecallList();
            }
        }
    };

    /**
     * Adapter over presentCards. Item ids are list positions, so they change whenever the list is
     * rebuilt.
     */
    public class PresentCardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return presentCards.size();
        }

        @Override
        public VipCard getItem(int position) {
            return presentCards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder stored in the row's tag, so a recycled row skips the findViewById lookups.
            class PresentCardViewHolder {
                public ImageView imageView;
                public TextView titleText;
                public TextView expiredDateText;
                public TextView scopeText;
                public TextView presentText;
                public TextView snText;
                public TextView getText;
                public RelativeLayout couponLayout;
            }
            PresentCardViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.v9_vip_card_item, null);
                holder = new PresentCardViewHolder();
                holder.imageView = convertView.findViewById(R.id.imageView);
                holder.titleText = convertView.findViewById(R.id.coupon_titile);
                holder.expiredDateText = convertView.findViewById(R.id.coupon_expireddate);
                holder.scopeText = convertView.findViewById(R.id.coupon_scrope);
                holder.presentText = convertView.findViewById(R.id.present_tv);
                holder.snText = convertView.findViewById(R.id.sn);
                holder.getText = convertView.findViewById(R.id.get_tv);
                holder.couponLayout = convertView.findViewById(R.id.coupon_relativelayout);
                convertView.setTag(holder);
            } else {
                holder = (PresentCardViewHolder) convertView.getTag();
            }
            // Listeners are attached again on every bind because a recycled row may now show a
            // different card. Each closure captures the card at this position.
            if (presentCards.size() > 0) {
                VipCard vipCard = presentCards.get(position);

                holder.titleText.setText(vipCard.getTitle());
                holder.snText.setText("" + vipCard.getSn());

                // A null expiry date shows the long-term text; otherwise the date is followed by
                // the end-time suffix string.
                holder.expiredDateText.setText(vipCard.getExpireDate() == null ? context.getString(R.string.vip_card_long_term_valid) : vipCard.getExpireDate() + getString(R.string.member_endtime));
                holder.scopeText.setText(vipCard.getOnlyNonVip() ? context.getString(R.string.vip_card_for_new_users_only) : context.getString(R.string.vip_card_for_all_users));
                // getOnlyNonVip chooses both the scope wording and the colour scheme: orange with
                // the month background when true, purple with the year background otherwise.
                if (vipCard.getOnlyNonVip()) {
                    holder.imageView.setBackgroundResource(R.drawable.vipcard_month_prentbg);
                    holder.getText.setTextColor(Color.parseColor("#FB741F"));
                    holder.presentText.setTextColor(Color.parseColor("#FB741F"));
                } else {
                    holder.imageView.setBackgroundResource(R.drawable.vipcard_year_prentbg);
                    holder.getText.setTextColor(Color.parseColor("#9712FE"));
                    holder.presentText.setTextColor(Color.parseColor("#9712FE"));
                }


                // Share button. Records an analytics event, stores the card's number and gift days
                // in sn and validDays for the later transfer and the share text, then opens the
                // share confirm dialog.
                holder.presentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("present_tv.sn", vipCard.getSn());
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("appVersion", "Android" + CrashApplication.version);
                        map.put("appPlat", "Android");
                        map.put("countlySource", "membercenter");
                        map.put("count", "1");
                        Countly.sharedInstance().events().recordEvent("GIFTCARD_TRANSFER", map, 1);
                        sn = vipCard.getSn();
                        validDays = vipCard.getGiftDays();
                        dialog(vipCard);
                    }
                });

                // Tapping the card body copies its number to the clipboard through the text-only
                // ClipboardManager.
                holder.couponLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardManager.setText("" + vipCard.getSn());
                        Toast.makeText(context, getResources().getString(R.string.vip_copy_warning), Toast.LENGTH_SHORT).show();
                    }
                });
                // Redeem button on a row. It applies the same pending, network and confirm steps
                // as the manual redeem button, and shows a toast instead when the card's number is
                // blank.
                holder.getText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("present_tv.sn", vipCard.getSn());
                        if (StringUtils.isNotBlank(vipCard.getSn())) {
                            if (rechargeMode == 1) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("appVersion", "Android" + CrashApplication.version);
                                map.put("appPlat", "Android");
                                map.put("countlySource", "membercenter");
                                map.put("count", "1");
                                Countly.sharedInstance().events().recordEvent("GIFTCARD_RECEIVE", map, 1);
                                if (NetworkUtils.isNetworkAvailable(context)) {
                                    changeDialog(vipCard.getSn());
                                } else {
                                    ToastUtil.showCenterToast(context, getString(R.string.unsupport_network));
                                }
                            } else {
                                ToastUtil.showCenterToast(context, getString(R.string.harmonious_warning));
                            }
                        } else {
                            Toast.makeText(context, "券号异常,无法进行兑换操作", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            return convertView;
        }
    }


    /**
     * Adapter over recallCards. It reuses rows the same way as PresentCardAdapter but binds the
     * handed-on row layout.
     */
    public class RecallCardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return recallCards.size();
        }

        @Override
        public VipCard getItem(int position) {
            return recallCards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            class RecallCardViewHolder {
                public ImageView imageView;
                public TextView titleText;
                public TextView snText;
                public TextView recallText;
                public TextView nameText;
                public TextView timeText;
                public ImageView stateImage;
                public LinearLayout layout;
            }
            RecallCardViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.v9_vip_card_item2, null);
                holder = new RecallCardViewHolder();
                holder.imageView = convertView.findViewById(R.id.imageView);
                holder.titleText = convertView.findViewById(R.id.coupon_titile);
                holder.snText = convertView.findViewById(R.id.sn);
                holder.recallText = convertView.findViewById(R.id.recall_tv);
                holder.nameText = convertView.findViewById(R.id.name);
                holder.timeText = convertView.findViewById(R.id.time);
                holder.stateImage = convertView.findViewById(R.id.state_img);
                holder.layout = convertView.findViewById(R.id.linearLayout);
                convertView.setTag(holder);
            } else {
                holder = (RecallCardViewHolder) convertView.getTag();
            }
            if (recallCards.size() > 0) {
                VipCard vipCard = recallCards.get(position);
                // Status "0" is drawn as not yet received, and the recall button replaces the
                // receiver details. Its background and button colour follow giftDays: 365 or more
                // uses the year look, anything less the month look. Any other status, including
                // blank or null, shows the exchanged look with receiver name and date.
                if (StringUtils.isNotBlank(vipCard.getStatus()) && "0".equals(vipCard.getStatus())) {
                    if (vipCard.getGiftDays() >= 365) {
                        holder.imageView.setBackgroundResource(R.drawable.vipcard_year_prentbg);
                        holder.recallText.setTextColor(Color.parseColor("#9712FE"));
                    } else {
                        holder.recallText.setTextColor(Color.parseColor("#FB741F"));
                        holder.imageView.setBackgroundResource(R.drawable.vipcard_month_prentbg);
                    }
                    holder.stateImage.setBackgroundResource(R.drawable.vipcard_noget);
                    holder.layout.setVisibility(View.GONE);
                    holder.recallText.setVisibility(View.VISIBLE);
                } else {
                    holder.imageView.setBackgroundResource(R.drawable.vipcard_changebg);
                    holder.stateImage.setBackgroundResource(R.drawable.vipcard_change);
                    holder.recallText.setVisibility(View.GONE);
                    holder.layout.setVisibility(View.VISIBLE);
                    // Both texts are cleared first because the row may be recycled from a card
                    // that had a name or date this one lacks.
                    holder.nameText.setText("");
                    holder.timeText.setText("");
                    if (StringUtils.isNotBlank(vipCard.getUserName())) {
                        holder.nameText.setText(vipCard.getUserName());
                    }
                    if (StringUtils.isNotBlank(vipCard.getExchangeDate())) {
                        try {
                            // Keeps only the text before the first space of the exchange date. For
                            // example, "A B" shows "A".
                            String[] split = vipCard.getExchangeDate().split(" ");
                            holder.timeText.setText(split[0]);
                        } catch (Exception e) {

                        }
                    }
                }

                holder.titleText.setText(vipCard.getTitle());
                holder.snText.setText("" + vipCard.getSn());

                // Recall button. Stores the card number in sn and asks for confirmation before
                // untransferVipCard sends it.
                holder.recallText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sn = vipCard.getSn();
                        dialog();
                    }
                });
            }
            return convertView;
        }

    }


    // 分享会员卡
    private void shareCard(VipCard vipCard) {
        // Builds the share title from the current user's nickname plus fragments chosen by
        // validDays: 28–31 uses title1, 87–93 title2, 365 or 366 title3, and any other value skips
        // the middle fragment. For example, validDays 90 gives nickname + send_one + title2 +
        // title4. The card number is appended to the share address and passed with title, body,
        // image and sn to ShareVipcardDialogActivity.
        String title = "";
        if (validDays >= 28 && validDays <= 31) {
            title = CrashApplication.getInstance().getCurrentUser().getNickname() + getResources().getString(R.string.vip_send_one) + getResources().getString(R.string.vip_share_title1) + getResources().getString(R.string.vip_share_title4);
        } else if (validDays >= 87 && validDays <= 93) {
            title = CrashApplication.getInstance().getCurrentUser().getNickname() + getResources().getString(R.string.vip_send_one) + getResources().getString(R.string.vip_share_title2) + getResources().getString(R.string.vip_share_title4);
        } else if (validDays == 365 || validDays == 366) {
            title = CrashApplication.getInstance().getCurrentUser().getNickname() + getResources().getString(R.string.vip_send_one) + getResources().getString(R.string.vip_share_title3) + getResources().getString(R.string.vip_share_title4);
        } else {
            title = CrashApplication.getInstance().getCurrentUser().getNickname() + getResources().getString(R.string.vip_send_one) + getResources().getString(R.string.vip_share_title4);
        }

        String shareUrl = "https://wx.memberapp.example/vipCard/get/rece" + vipCard.getSn();
        String body = getResources().getString(R.string.vip_share_title5);
        Intent intent = new Intent(context, ShareVipcardDialogActivity.class);
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("share_title", title);
        intent.putExtra("share_body", body);
        intent.putExtra("share_img", "https://oss.memberapp.example/upload/sc/coupon/1.png");
        intent.putExtra("sn", vipCard.getSn());
        startActivity(intent);

    }

    /**
     * Confirm dialog before redeeming couponSn. The view with id delete becomes the dismiss button
     * and the view with id cancel becomes the OK button that calls rechargeByCoupon. The dialog is
     * kept in recallDialog, the same field the withdraw dialog uses, and is shown only when the
     * application reports being in the foreground.
     */
    public void changeDialog(final String couponSn) {
        LayoutInflater from = LayoutInflater.from(context);
        dialogView = from.inflate(R.layout.count_vip_delete_dialog, null);
        TextView dismissButton = dialogView.findViewById(R.id.delete);
        TextView confirmButton = dialogView.findViewById(R.id.cancel);
        TextView title1 = dialogView.findViewById(R.id.title1);
        TextView title2 = dialogView.findViewById(R.id.title2);
        TextView title3 = dialogView.findViewById(R.id.title3);

        dismissButton.setText(context.getString(R.string.think));
        dismissButton.setTextColor(getResources().getColor(R.color.blue));
        confirmButton.setTextColor(getResources().getColor(R.color.blue));
        confirmButton.setText(context.getString(R.string.ok));

        title1.setText(context.getString(R.string.vip_card_confirm_exchange));
        title1.setGravity(Gravity.CENTER);
        title2.setVisibility(View.GONE);
        title3.setVisibility(View.GONE);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the confirm dialog before rechargeByCoupon opens its progress dialog.
                recallDialog.dismiss();
                rechargeByCoupon(couponSn);
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recallDialog.dismiss();
            }
        });
        recallDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        if (CrashApplication.isForeground(this)) {
            if (!recallDialog.isShowing()) {
                recallDialog.show();
            }
        }

        // Content is set after show(). When the app is not in the foreground, the dialog is still
        // built and given its content but never shown.
        recallDialog.setContentView(dialogView);
    }


    /**
     * Redeems a card number. It logs a confirm-pay event, sets rechargeMode to 2 to block another
     * redeem, shows the progress dialog and POSTs uid and sn. A network error, a success, a
     * server-side failure and an unparsable response each set rechargeMode back to 1.
     */
    private void rechargeByCoupon(String couponSn) {

        Map<String, Object> map = new HashMap<>();
        map.put("appVersion", "Android" + CrashApplication.version);
        map.put("appPlat", "Android");
        String source = "dhm";

        map.put("option", source);
        map.put("count", "1");

        Countly.sharedInstance().events().recordEvent("RECAHRGE_CONFIRM_PAY", map, 1);

        rechargeMode = 2;

        showDialg();
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + userId);
        params.put("sn", couponSn);
        String url = UrlBuilder.appendAppParams("https://api.memberapp.example/apiv3/app/a2i/vipCard/recharge/byCouponSn");
        new AuthRequest(context, Request.Method.POST, url, "recharge_coupon", params, "", false) {
            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                rechargeMode = 1;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(context, getString(R.string.timeout_msg));
            }

            @Override
            public void onSuccess(String response) {
                // The progress dialog is closed before parsing, so a parse failure does not leave
                // it covering the screen.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject result = new JSONObject(response);

                    // On success the input is cleared, a success event is logged, the server
                    // message is shown and the gift dialog opens. Then the held list reloads and
                    // the cached user profile is fetched again.
                    if (result.getBoolean("success")) {
                        rechargeMode = 1;

                        snEditText.setText("");

                        Map<String, Object> map = new HashMap<String, Object>();

                        map.put("appVersion", "Android" + CrashApplication.version);

                        map.put("appPlat", "Android");
                        map.put("option", "dhm");
                        map.put("count", "1");

                        Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_SUCCESS", map, 1);

                        ToastUtil.showCenterToast(context, result.getString("message"));

                        dialogGift();

                        getPresentList();

                        fetchUserInfo();

                    } else {
                        // Server-side refusal. A failure event is logged and the server's message
                        // explains why.
                        Map<String, Object> failMap = new HashMap<String, Object>();

                        failMap.put("appVersion", "Android" + CrashApplication.version);

                        failMap.put("appPlat", "Android");
                        Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", failMap, 1);


                        rechargeMode = 1;
                        ToastUtil.showCenterToast(context, result.getString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    rechargeMode = 1;
                }
            }
        };

    }

    /**
     * Fetches the full member record again and stores the user JSON string under LOCAL_USER_INFOS
     * through the application. When data has a non-null isSubcompanyDeputy, that flag, and levelId
     * if present, are copied into the user object before it is serialised; otherwise the user JSON
     * is stored unchanged. Failures are only logged.
     */
    private void fetchUserInfo() {
        String url = UrlBuilder.appendAppParams("https://api.memberapp.example/apiv3/app/uc/member/info/v9/getFull/" + userId);
        new AuthRequest(context, Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonResp = new JSONObject(json);
                    JSONObject jsonData = jsonResp.getJSONObject("data");
                    // getString on an object value returns its JSON text, which is what gets
                    // stored when no extra fields are merged.
                    String userJsonStr = jsonData.getString("user");
                    if (!jsonData.isNull("isSubcompanyDeputy")) {
                        JSONObject userJsonObj = jsonData.getJSONObject("user");
                        userJsonObj.put("isSubcompanyDeputy", jsonData.getBoolean("isSubcompanyDeputy"));
                        if (jsonData.has("levelId")) {
                            userJsonObj.put("levelId", jsonData.getInt("levelId"));
                        }
                        userJsonStr = userJsonObj.toString();
                    }
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userJsonStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    // 转增
    private void transferVipCard() {
        // Sends the transfer for the card number in sn along with the user id. A blank sn shows a
        // warning toast and sends nothing. On code 0 the held list reloads and sn is emptied, so a
        // repeated trigger without a new selection stops at the blank check. The server message is
        // shown for any parsed response.
        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + userId);
        if (StringUtils.isNotBlank(sn)) {
            params.put("sn", sn);

            String url = UrlBuilder.appendAppParams("https://api.memberapp.example/apiv3/app/a2i/vipCard/transfer");
            new AuthRequest(context, Request.Method.POST, url, "vip_card_transfer", params, "", false) {
                @Override
                public void onError(VolleyError volleyError) {
                    volleyError.printStackTrace();
                }

                @Override
                public void onSuccess(String json) {
                    Log.i("result=", json);
                    try {
                        JSONObject result = new JSONObject(json);
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        if (result.getInt("code") == 0) {
                            getPresentList();
                            sn = "";
                        }
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } else {
            Toast.makeText(context, getResources().getString(R.string.vip_snpresent_warning), Toast.LENGTH_SHORT).show();
        }
    }

    // 取消转增
    private void untransferVipCard() {
        // Withdraws the handed-on card in sn. It works like transferVipCard but reloads the
        // handed-on list on code 0 and uses its own blank-number warning.
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId + "");
        if (StringUtils.isNotBlank(sn)) {
            params.put("sn", sn);

            String url = UrlBuilder.appendAppParams("https://api.memberapp.example/apiv3/app/a2i/vipCard/untransfer");
            new AuthRequest(context, Request.Method.POST, url, "vip_card_recall", params, "", false) {
                @Override
                public void onError(VolleyError volleyError) {
                    volleyError.printStackTrace();
                }

                @Override
                public void onSuccess(String json) {
                    Log.i("result=", json);
                    try {
                        JSONObject result = new JSONObject(json);
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        if (result.getInt("code") == 0) {
                            getRecallList();
                            sn = "";
                        }
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

        } else {
            Toast.makeText(context, getResources().getString(R.string.vip_sncancel_warning), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Share confirm dialog stored in presentDialog. OK closes it and calls shareCard for this
     * card, the rule link opens dialogRule for the current validDays, and the dismiss button only
     * closes it.
     */
    public void dialog(VipCard vipCard) {
        LayoutInflater from = LayoutInflater.from(context);
        dialogView = from.inflate(R.layout.vipcard_dialog, null);
        TextView dismissButton = dialogView.findViewById(R.id.delete);
        TextView confirmButton = dialogView.findViewById(R.id.cancel);
        TextView rule = dialogView.findViewById(R.id.rule);

        dismissButton.setText(context.getString(R.string.think));
        dismissButton.setTextColor(Color.parseColor("#666666"));
        confirmButton.setTextColor(getResources().getColor(R.color.blue));
        confirmButton.setText(getResources().getString(R.string.ok));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentDialog.dismiss();
                shareCard(vipCard);
            }
        });
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentDialog.dismiss();
            }
        });

        rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogRule();
            }
        });

        presentDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        if (CrashApplication.isForeground(this)) {
            if (!presentDialog.isShowing()) {
                presentDialog.show();
            }
        }

        presentDialog.setContentView(dialogView);
    }


    /**
     * Shown after a successful redeem, and unlike the other dialogs it is shown without a
     * foreground check. Confirm writes page=package to the private preferences file "xx" with
     * commit, which writes synchronously, then starts MainActivityV9 with page extra "xx". Both
     * buttons close it through presentDialog, the field this method has just set.
     */
    public void dialogGift() {
        LayoutInflater from = LayoutInflater.from(context);
        dialogView = from.inflate(R.layout.v9_vip_card_gift_dialog, null);
        TextView cancelButton = dialogView.findViewById(R.id.cancel_btn);
        TextView confirmButton = dialogView.findViewById(R.id.confirm_btn);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = context.getSharedPreferences("xx", MODE_PRIVATE).edit();
                editor.putString("page", "package");
                editor.commit();
                Intent intent = new Intent(context, MainActivityV9.class);
                intent.putExtra("page", "xx");
                startActivity(intent);
                presentDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentDialog.dismiss();
            }
        });

        presentDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        presentDialog.show();
        presentDialog.setContentView(dialogView);
    }

    /**
     * Picks the rule text using the same day ranges as shareCard. For other values the title keeps
     * the text from the inflated layout.
     */
    public void dialogRule() {
        LayoutInflater from = LayoutInflater.from(context);
        dialogView = from.inflate(R.layout.vipcard_rule_dialog, null);
        TextView sure = dialogView.findViewById(R.id.sure);
        TextView title = dialogView.findViewById(R.id.title);
        if (validDays >= 28 && validDays <= 31) {
            title.setText(context.getString(R.string.vip_card_forward_rule_month));
        } else if (validDays >= 87 && validDays <= 93) {
            title.setText(context.getString(R.string.vip_card_forward_rule_quarter));
        } else if (validDays == 365 || validDays == 366) {
            title.setText(context.getString(R.string.vip_card_forward_rule_year));
        }
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ruleDialog.dismiss();
            }
        });

        ruleDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        if (CrashApplication.isForeground(this)) {
            if (!ruleDialog.isShowing()) {
                ruleDialog.show();
            }
        }

        ruleDialog.setContentView(dialogView);
    }


    /**
     * Loads the held cards. The progress bar is shown at the start and hidden on either outcome.
     * On code 0 the list is rebuilt from data.list and the counters from data.stat; any other code
     * shows the server message.
     */
    public void getPresentList() {
        progressBar.setVisibility(View.VISIBLE);

        String url = UrlBuilder.appendAppParams("https://api.memberapp.example/apiv3/app/a2i/vipCard/list/" + userId);
        new AuthRequest(context, Request.Method.GET, url, "VipCardP", false) {
            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String json) {
                Log.i("aaa", json);
                progressBar.setVisibility(View.GONE);

                try {
                    // Clearing before parsing means a non-zero code or a parse error leaves this
                    // tab empty instead of showing old cards.
                    presentCards.clear();

                    JSONObject result = new JSONObject(json);

                    if (result.getInt("code") == 0) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        JSONArray itemArray = result.getJSONObject("data").getJSONArray("list");
                        JSONObject itemObject = result.getJSONObject("data").getJSONObject("stat");

                        // totalNum decides whether the summary shows: when it is null the header
                        // is hidden on this tab, and other null fields keep their earlier values.
                        // For example, totalNum 5, selfUsedNum 1, usedNum 2 and unusedNum 2 put
                        // those four numbers between the label strings.
                        if (!itemObject.isNull("totalNum")) {
                            presentTotal = itemObject.getInt("totalNum");
                            if (!itemObject.isNull("usedNum"))
                                usedCount = itemObject.getInt("usedNum");
                            if (!itemObject.isNull("unusedNum"))
                                unusedCount = itemObject.getInt("unusedNum");
                            if (!itemObject.isNull("selfUsedNum"))
                                selfUsedCount = itemObject.getInt("selfUsedNum");
                            // Only the tab that owns this list may change the shared header, so a
                            // background refresh of the held list updates the counters without
                            // touching the screen.
                            if (tabIndex == 0) {
                                totalText.setText(getString(R.string.vip_card_total) + presentTotal + getString(R.string.vip_card_selfused) + selfUsedCount + getString(R.string.vip_card_send) + usedCount + getString(R.string.vip_card_cansend) + unusedCount + getString(R.string.vip_card_pen));
                                totalText.setVisibility(View.VISIBLE);
                            }
                        } else if (tabIndex == 0) {
                            totalText.setVisibility(View.GONE);
                        }

                        if (itemArray.length() > 0) {
                            for (int i = 0; i < itemArray.length(); i++) {
                                VipCard vipcard = objectMapper.readValue(itemArray.getJSONObject(i).toString(), VipCard.class);
                                // Duplicates within one response are dropped using VipCard
                                // equality. The list was cleared above, so cards from earlier
                                // fetches never count as duplicates.
                                if (!presentCards.contains(vipcard)) {
                                    presentCards.add(vipcard);
                                }
                            }
                            if (tabIndex == 0) {
                                noListText.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                changeLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (tabIndex == 0) {
                            noListText.setText(getString(R.string.no_data));
                            noListText.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            // The number entry row stays visible even with no cards, so a number
                            // can still be typed and redeemed.
                            changeLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (result.getInt("code") != 0) {
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // Notifies the adapter even on error codes so the cleared list is drawn. The
                    // catch branch notifies again behind a null check because the held adapter
                    // exists only once the held tab has been shown.
                    presentAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (presentAdapter != null)
                        presentAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    //转增列表
    public void getRecallList() {
        // Loads handed-on cards from the transfer-list endpoint in the same way as getPresentList.
        // tabIndex != 0 guards the header and empty-state updates, and the number entry row is
        // left alone.
        progressBar.setVisibility(View.VISIBLE);

        String url = UrlBuilder.appendAppParams("https://api.memberapp.example/apiv3/app/a2i/vipCard/transferList/" + userId);
        new AuthRequest(context, Request.Method.GET, url, "VipCardR", false) {
            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String json) {
                Log.i("aaa", json);
                progressBar.setVisibility(View.GONE);
                try {
                    recallCards.clear();

                    JSONObject result = new JSONObject(json);

                    if (result.getInt("code") == 0) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        JSONArray itemArray = result.getJSONObject("data").getJSONArray("list");
                        JSONObject itemObject = result.getJSONObject("data").getJSONObject("stat");

                        // For example, totalNum 3, receivedNum 1 and unreceivedNum 2 show 3, 1 and
                        // 2 between the handed-on, received and unreceived label strings.
                        if (!itemObject.isNull("totalNum")) {
                            recallTotal = itemObject.getInt("totalNum");
                            if (!itemObject.isNull("receivedNum"))
                                receivedCount = itemObject.getInt("receivedNum");
                            if (!itemObject.isNull("unreceivedNum"))
                                unreceivedCount = itemObject.getInt("unreceivedNum");


                            if (tabIndex != 0) {
                                totalText.setText(getString(R.string.vip_already_repeat) + recallTotal + getResources().getString(R.string.vip_card_change) + receivedCount + getResources().getString(R.string.vip_card_unchange) + unreceivedCount + getString(R.string.vip_card_pen));
                                totalText.setVisibility(View.VISIBLE);
                            }
                        } else if (tabIndex != 0) {
                            totalText.setVisibility(View.GONE);
                        }

                        if (itemArray.length() > 0) {
                            for (int i = 0; i < itemArray.length(); i++) {
                                VipCard vipcard = objectMapper.readValue(itemArray.getJSONObject(i).toString(), VipCard.class);
                                if (!recallCards.contains(vipcard)) {
                                    recallCards.add(vipcard);
                                }
                            }
                            if (tabIndex != 0) {
                                noListText.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                        } else if (tabIndex != 0) {
                            noListText.setText(getString(R.string.no_data));
                            noListText.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    } else if (result.getInt("code") != 0) {
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // The recall adapter exists only once the handed-on tab has been shown. If it
                    // does not, the exception is caught here and the catch notifies only when the
                    // adapter exists.
                    recallAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (recallAdapter != null)
                        recallAdapter.notifyDataSetChanged();
                }
            }
        };
    }


    /**
     * Stores the server's user object in userInfo. Nothing is sent when the network is down or the
     * id is not positive. A parse failure shows a connection-failed toast, while a network error
     * is only logged.
     */
    public void getServerUser() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            final int userId = this.userId;
            if (userId > 0) {
                String url = UrlBuilder.appendAppParams("https://api.memberapp.example/apiv3/app/uc/member/info/v9/getFull/" + userId);
                Log.i("url=", url);
                new AuthRequest(context, Request.Method.GET, url, "member_get", false) {
                    @Override
                    public void onError(VolleyError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String json) {
                        Log.i("TAG", "onMySuccess: " + json);
                        try {
                            JSONObject jsonResp = new JSONObject(json);
                            JSONObject jsonData = jsonResp.getJSONObject("data");
                            String userJsonStr = jsonData.getString("user");

                            userInfo = new JSONObject(userJsonStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showBottomToast(context, getString(R.string.connect_failed_toast));
                        }

                    }
                };
            }
        }
    }

    /**
     * Reuses one ProgressDialog for the life of the activity and updates its message on each call.
     * It does nothing while the activity is finishing, since the dialog's window would be going
     * away.
     */
    public void showDialg() {
        if (!this.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.input_submiting));
            progressDialog.show();
        }
    }

    /**
     * Withdraw confirmation for the card in sn. The view with id cancel becomes the confirm button
     * that calls untransferVipCard, and the view with id delete closes the dialog. It shares
     * recallDialog and its layout with changeDialog, so that field refers to whichever of the two
     * was built last.
     */
    public void dialog() {
        LayoutInflater from = LayoutInflater.from(context);
        dialogView = from.inflate(R.layout.count_vip_delete_dialog, null);
        TextView dismissButton = dialogView.findViewById(R.id.delete);
        TextView confirmButton = dialogView.findViewById(R.id.cancel);
        TextView title1 = dialogView.findViewById(R.id.title1);
        TextView title2 = dialogView.findViewById(R.id.title2);
        TextView title3 = dialogView.findViewById(R.id.title3);

        dismissButton.setText(context.getString(R.string.think));
        dismissButton.setTextColor(Color.parseColor("#666666"));
        confirmButton.setTextColor(getResources().getColor(R.color.blue));
        confirmButton.setText(getString(R.string.coupon_move_cancel));

        title1.setText(getString(R.string.coupon_warning));
        title1.setGravity(Gravity.CENTER);
        title2.setVisibility(View.GONE);
        title3.setVisibility(View.GONE);


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recallDialog.dismiss();
                untransferVipCard();
            }
        });
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recallDialog.dismiss();
            }
        });
        recallDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        // As in changeDialog, the dialog is shown only when the application reports being in the
        // foreground, and it still receives its content otherwise.
        if (CrashApplication.isForeground(this)) {
            if (!recallDialog.isShowing()) {
                recallDialog.show();
            }
        }
        recallDialog.setContentView(dialogView);
    }
}
