/*
 * Shows the signed-in member's wallet: the balance, income and cost totals, and a paged list of
 * monthly bill rows. It also sends the withdraw and transfer buttons to other screens. onCreate
 * registers a broadcast receiver and calls ajaxLoadList, which stores the consume record and
 * signType and then chains getList to fill the totals and the page chosen by pageNo. Withdraw
 * branches on signType. Transfer needs a paid member and runs checkCertification, then
 * checkContact, whose success sets verified and opens the transfer screen. Anonymous callbacks
 * reach the activity's fields through the static accessors.
 */
package net.syrivik.mima96.activity.wallet.mas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MemeberApplyDialogActivity;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.login.V9PhoneCheckActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.finance.UserConsume;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9MasWalletIndexActivity extends Activity {

    public ImageButton backButton;
    public TextView titleText;
    public TextView remainText;
    public ImageView spareImage;
    public TextView useTipText;
    public TextView useInfoText;
    public ImageView withdrawButton;
    public ImageView transferButton;
    public ImageView billButton;
    public TextView incomeText;
    public TextView costText;

    public LinearLayout listLayout;
    public ListView listView;
    public ProgressBar progressBar;

    /**
     * Read once in onCreate from the application object and appended to both wallet URLs, so it
     * must be set before ajaxLoadList runs.
     */
    public int memberId;
    /**
     * The same list instance is handed to WalletBillAdapter in initView, so clearing or adding
     * here changes what the list shows; reassigning the field would cut that link.
     */
    public List<UserInCome> incomes = new ArrayList<>();
    /**
     * Sent to getList with a fixed page size of 10. The value 1 means a fresh load that empties
     * incomes first, and onError steps it back by one when it is above 1.
     */
    public int pageNo = 1;
    public Context context;
    public AlertDialog dialog;
    public View conView;
    public WebView webView;
    public LayoutInflater layoutInflater;
    public TextView extraText;
    public TextView emptyText;
    public LinearLayout noDataLayout;
    public TextView hintText;
    public WalletBillAdapter billAdapter;
    public boolean loading;
    public LinearLayout footerLayout;
    public ProgressBar footerProgressBar;
    public boolean noMoreData;
    public TextView footerMoreText;
    /**
     * Holds null until ajaxLoadList first succeeds; every screen opened from here receives it as
     * the "consume" extra, so a tap before that load passes null.
     */
    public UserConsume consume;
    public ProgressDialog progressDialog;
    /**
     * Set true only by a successful checkContact, and set false on its failures and on a
     * certification parse error; the transfer button skips both checks while it is true.
     */
    public boolean verified;
    /**
     * 0 means no bank card and leads to the bind-card screen, while 1 and 2 lead to the withdraw
     * screen for paid members. ajaxLoadList forces 0 whenever hasBank is false, and any other
     * value matches no case, so the tap then does nothing.
     */
    public int signType = 0;

    /**
     * context is assigned before initView because the adapter built there keeps it, and
     * ajaxLoadList runs last because its callbacks touch the views that initView looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_index);
        StatusBarHelper.setStatusBar(this, true);
        memberId = CrashApplication.getInstance().getMemberId();
        layoutInflater = getLayoutInflater();
        context = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_teacher_income");
        // Only the "refresh_teacher_income" action is matched. The receiver stays registered until
        // unregisterReceiver in onDestroy, which keeps the two calls paired across the activity's
        // life.
        registerReceiver(refreshReceiver,intentFilter, Context.RECEIVER_EXPORTED);

        initView();
        bindEvents();
        ajaxLoadList();
    }

    /**
     * Needs initView to have run first, since every listener is attached to a field that initView
     * fills.
     */
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        billButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bill screen is opened only when a network is available; otherwise a centred
                // toast shows the no-network string.
                if (NetworkUtils.isNetworkAvailable(getContext(V9MasWalletIndexActivity.this))){
                    Intent intent = new Intent(getContext(V9MasWalletIndexActivity.this), V9MasWalletBillActivity.class);
                    startActivity(intent);
                }else {
                    ToastUtil.showCenterToast(getContext(V9MasWalletIndexActivity.this), getString(R.string.no_network));
                }
            }
        });

        useInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs(1, "");
            }
        });

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(getContext(V9MasWalletIndexActivity.this))) {
                    // The analytics event is recorded before the signType branch, so every
                    // networked tap is counted, including taps that end in the not-VIP toast.
                    Map<String, Object> segmentation = new HashMap<>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("TO_GET_CASH_VIEW", segmentation, 1);

                    // Any exception raised while building or starting the intents is printed and
                    // swallowed, so the tap simply has no effect.
                    try {
                        // For example, hasBank false gives 0 and opens the bind-card screen for
                        // anyone. hasBank true with signType "2" gives 2 and opens the withdraw
                        // screen only when isPaidMember is true.
                        switch (signType) {
                            case 1: {
                                if (CrashApplication.isPaidMember()) {
                                    Intent i = new Intent(getContext(V9MasWalletIndexActivity.this), V9MasWalletWithdrawPersonActivity.class);
                                    i.putExtra("consume", getConsume(V9MasWalletIndexActivity.this));
                                    startActivity(i);
                                } else
                                    Toast.makeText(getContext(V9MasWalletIndexActivity.this), getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 2: {
                                if (CrashApplication.isPaidMember()) {
                                    Intent i = new Intent(getContext(V9MasWalletIndexActivity.this), V9MasWalletWithdrawPersonActivity.class);
                                    i.putExtra("consume", getConsume(V9MasWalletIndexActivity.this));
                                    startActivity(i);
                                } else
                                    Toast.makeText(getContext(V9MasWalletIndexActivity.this), getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // Unlike cases 1 and 2, this case has no paid-member check, so binding
                            // a card stays open to every member.
                            case 0: {
                                Intent i = new Intent(getContext(V9MasWalletIndexActivity.this), V9MasWalletBindCardActivity.class);
                                i.putExtra("consume", getConsume(V9MasWalletIndexActivity.this));
                                startActivity(i);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    ToastUtil.showCenterToast(getContext(V9MasWalletIndexActivity.this), getString(R.string.no_network));
                }
            }
        });

        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(getContext(V9MasWalletIndexActivity.this))) {
                    Map<String, Object> segmentation = new HashMap<>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("TO_WALLET_TRANSFER", segmentation, 1);
                    try {
                        // Non-paid members get a toast and the VIP purchase screen with
                        // productType "wallet". Paid members go straight to transfer once
                        // verified, and otherwise start the certification chain.
                        if (CrashApplication.isPaidMember()) {
                            // verified lives only in this activity instance, so after one
                            // successful contact check, later taps open the transfer screen
                            // without another request.
                            if (isVerified(V9MasWalletIndexActivity.this)) {
                                toTransfer();
                            } else
                                checkCertification();
                        } else {
                            Toast.makeText(getContext(V9MasWalletIndexActivity.this), getString(R.string.wallet_transfer_notvip), Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(getApplicationContext(), V9BuyVipActivity.class);
                            i.putExtra("productType", "wallet");
                            startActivity(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    ToastUtil.showCenterToast(getContext(V9MasWalletIndexActivity.this), getString(R.string.no_network));
                }
            }
        });
    }

    /**
     * The list area starts hidden and the main spinner visible; getList's success path shows the
     * list area and hides the footer spinner.
     */
    public void initView() {
        backButton = findViewById(R.id.back_btn);
        titleText = findViewById(R.id.txtAppTitle);
        titleText.setText(getString(R.string.sg_wallet_my));
        remainText = findViewById(R.id.use_money);
        useInfoText = findViewById(R.id.use_info);
        withdrawButton = findViewById(R.id.withdraw);
        transferButton = findViewById(R.id.transfer);
        billButton = findViewById(R.id.bill);
        incomeText = findViewById(R.id.input_money);
        costText = findViewById(R.id.output_money);
        listLayout = findViewById(R.id.linearLayout);
        listLayout.setVisibility(View.GONE);
        listView = findViewById(R.id.listView);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        hintText = findViewById(R.id.hint);

        // Passing incomes shares the list with the adapter, so notifyDataSetChanged after changing
        // incomes is enough to refresh the rows.
        billAdapter = new WalletBillAdapter(context, incomes);
        listView.setAdapter(billAdapter);
        footerLayout = (LinearLayout) layoutInflater.inflate(R.layout.v9_listview_footer, null, false);
        footerProgressBar = footerLayout.findViewById(R.id.list_footer_progress);
        footerMoreText = footerLayout.findViewById(R.id.tvFooterMore);
        footerMoreText.setVisibility(View.GONE);
        // The footer holds a spinner and the no-more-data text, which getList switches on and off
        // depending on how many rows a page returns.
        listView.addFooterView(footerLayout);
        noDataLayout = findViewById(R.id.nodata_ll);
        noDataLayout.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    /**
     * resultCode 2 reruns the certification check whatever the requestCode was. The phone-check
     * and apply screens are started with codes 1 and 2, so returning from either with that result
     * resumes the flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            checkCertification();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * finish is called after the default handling, which already ends the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving with the info dialog open closes it as the button does, WebView included.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        // Pairs with registerReceiver in onCreate; leaving it out would leak the receiver when the
        // activity is destroyed.
        unregisterReceiver(refreshReceiver);
    }


    /**
     * A matching broadcast reloads both the account record and the bill list. pageNo is not reset,
     * so the reload asks for whatever page is current, and the list is cleared only when that page
     * is 1.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("refresh_teacher_income")) {
                ajaxLoadList();
            }
        }
    };

    /**
     * The URL is the account path plus memberId, with app parameters appended by UrlBuilder.
     * Failures only hide the main spinner and leave consume and signType as they were.
     */
    public void ajaxLoadList() {
        String wallet_url = "https://api.service.example/apiv3/my/app/fc/user/getmoney/account/";
        wallet_url += memberId;
        wallet_url = UrlBuilder.appendAppParams(wallet_url);
        new AuthRequest(context, Request.Method.GET, wallet_url, "wallet_index", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // Unknown JSON fields are ignored rather than raising an exception, so extra
                    // server fields don't break the mapping into UserConsume.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(response);
                    // A code of 0 means success; any other code shows the server's "message"
                    // string and skips getList.
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // consume is stored before signType is parsed. If the parse below throws,
                        // consume is already updated but signType is not, and getList is never
                        // called.
                        setConsume(V9MasWalletIndexActivity.this, mapper.readValue(data.getJSONObject("consume").toString(), UserConsume.class));
                        if (data.getBoolean("hasBank")) {
                            // signType arrives as a string. A non-numeric value throws
                            // NumberFormatException, which the catch below turns into a printed
                            // stack trace and a hidden spinner.
                            signType = Integer.parseInt(data.getString("signType"));
                        } else {
                            signType = 0;
                        }
                        // getList runs only after the account call succeeds, so the totals and
                        // bill rows never load when that call fails.
                        getList();
                    } else {
                        ToastUtil.showCenterToast(getContext(V9MasWalletIndexActivity.this), jsonObject.getString("message"));

                    }
                    // Reached on both the success and the message branch, so the main spinner
                    // disappears whenever a response is parsed.
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Each call inflates a fresh dialog layout and WebView that loads the page from the
     * sg_tixian_url string resource. The type and title arguments do not affect what is shown.
     */
    public void dialogs(int type, String title) {
        // While a dialog is showing, returning early keeps a second tap from replacing conView and
        // webView, which the open dialog's close button still relies on.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        conView = LayoutInflater.from(context).inflate(R.layout.v9_webview_dialog, null);
        TextView titleText = conView.findViewById(R.id.title);
        TextView inviteTextView = conView.findViewById(R.id.direction);
        TextView know = conView.findViewById(R.id.know);
        titleText.setText(getString(R.string.wallet_my));
        know.setVisibility(View.VISIBLE);
        inviteTextView.setVisibility(View.GONE);

        webView = conView.findViewById(R.id.codeIntroWebView);
        ProgressBar progress = (ProgressBar) conView.findViewById(R.id.message_progressBar);
        TextView message = (TextView) conView.findViewById(R.id.message_tv);
        WebSettings settings = webView.getSettings();
        // Wide viewport plus overview mode make the WebView zoom out to fit the page width, and
        // the single-column layout reflows text to the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl(context.getString(R.string.sg_tixian_url));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String paramString) {
                if (progress.isShown() & progress != null) {
                    progress.setVisibility(View.GONE);
                }
                message.setVisibility(View.GONE);
                webView.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("ss==", url);
                return super.shouldOverrideUrlLoading(view, url);

            }
        });

        // The WebView is detached from its parent and has its children removed before destroy, so
        // it leaves the view hierarchy before its resources are released, and the dialog is
        // dismissed last.
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // webView is the field set while building this dialog, so it points to the WebView
                // of the dialog being closed.
                if (getWebView(V9MasWalletIndexActivity.this) != null) {
                    ViewGroup parent = (ViewGroup) getWebView(V9MasWalletIndexActivity.this).getParent();
                    if (parent != null) {
                        parent.removeView(getWebView(V9MasWalletIndexActivity.this));
                    }
                    getWebView(V9MasWalletIndexActivity.this).removeAllViews();
                    getWebView(V9MasWalletIndexActivity.this).destroy();
                }
                getDialog(V9MasWalletIndexActivity.this).dismiss();
            }
        });
        // setContentView comes after show because AlertDialog installs its own layout when first
        // shown, which would replace content set earlier.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        // Back or a tap outside closes the dialog as the button does, WebView included.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                know.callOnClick();
            }
        });
        dialog.show();
        dialog.setContentView(conView);
    }


    /**
     * The page query is appended before the app parameters; pageNo 1 gives
     * "?pageNo=1&pageSize=10".
     */
    public void getList() {


        String wallet_account_url = "https://api.service.example/apiv3/my/app/fc/user/wallet/index/";
        wallet_account_url += memberId;
        wallet_account_url += ("?pageNo=" + pageNo + "&pageSize=10");
        wallet_account_url = UrlBuilder.appendAppParams(wallet_account_url);
        Log.i("url=", wallet_account_url);
        new AuthRequest(context, Request.Method.GET, wallet_account_url, "wallet_index", false) {

            // loading is reset and pageNo is stepped back when above 1, so a retry asks for the
            // same page again; for example, a failed page 3 leaves pageNo at 2. Both spinners are
            // hidden.
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                setLoading(V9MasWalletIndexActivity.this, false);
                if (pageNo > 1) {
                    pageNo--;
                }
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(response);

                    // The list is cleared before the response code is checked, so a page-1 reply
                    // with a non-zero code leaves the list empty and shows the server message.
                    if (pageNo == 1) {
                        incomes.clear();
                        billAdapter.notifyDataSetChanged();
                    }
                    if (jsonObject.getInt("code") == 0) {
                        setLoading(V9MasWalletIndexActivity.this, false);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject model = data.getJSONObject("wallet");
                        // Each total is the currency symbol string followed by the server's raw
                        // text, with no number formatting on this side.
                        getRemainText(V9MasWalletIndexActivity.this).setText(getString(R.string.currency_symbol_my) + model.getString("remainAmount"));
                        getIncomeText(V9MasWalletIndexActivity.this).setText(getString(R.string.currency_symbol_my) + model.getString("totalIncome"));
                        getCostText(V9MasWalletIndexActivity.this).setText(getString(R.string.currency_symbol_my) + model.getString("totalCost"));

                        JSONArray list = data.getJSONArray("list");
                        int p = list.length();
                        // There are three outcomes. Rows mean the list is shown. No rows on page 1
                        // means the no-data layout. No rows on a later page sets noMoreData and
                        // shows the footer text; for example, an empty page 3 ends in that last
                        // branch.
                        if (list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject item = list.getJSONObject(i);
                                UserInCome in = mapper.readValue(item.toString(), UserInCome.class);
                                // Duplicates are judged by UserInCome.equals, so a row that comes
                                // back again on a later page is added only if equals treats it as
                                // new.
                                if (!incomes.contains(in))
                                    incomes.add(in);
                            }
                            getListView(V9MasWalletIndexActivity.this).setVisibility(View.VISIBLE);
                            getNoDataLayout(V9MasWalletIndexActivity.this).setVisibility(View.GONE);
                            getFooterMoreText(V9MasWalletIndexActivity.this).setVisibility(View.GONE);
                            getLoadingBar(V9MasWalletIndexActivity.this).setVisibility(View.GONE);
                            billAdapter.notifyDataSetChanged();
                        } else if (pageNo == 1 && list.length() == 0) {
                            //显示无内容界面
                            getListView(V9MasWalletIndexActivity.this).setVisibility(View.GONE);
                            getNoDataLayout(V9MasWalletIndexActivity.this).setVisibility(View.VISIBLE);
                            getLoadingBar(V9MasWalletIndexActivity.this).setVisibility(View.GONE);
                            billAdapter.notifyDataSetChanged();
                        } else {
                            setNoMoreData(V9MasWalletIndexActivity.this, true);
                            getFooterMoreText(V9MasWalletIndexActivity.this).setVisibility(View.VISIBLE);
                            getLoadingBar(V9MasWalletIndexActivity.this).setVisibility(View.GONE);
                            getFooterMoreText(V9MasWalletIndexActivity.this).setText(getString(R.string.message_board_no_more_data));
                            billAdapter.notifyDataSetChanged();
                        }
                        // Runs for all three outcomes above, so the list area is made visible
                        // whenever the response code is 0.
                        getListLayout(V9MasWalletIndexActivity.this).setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.showCenterToast(getContext(V9MasWalletIndexActivity.this), jsonObject.getString("message"));

                    }
                } catch (Exception e) {
                    // A parse or mapping error hides only the main spinner; the footer spinner and
                    // the loading flag are left as they were.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * These static accessors take the activity as an argument, so the anonymous listeners and
     * request callbacks read and write its fields through them.
     */
    public static Context getContext(V9MasWalletIndexActivity activity) {
        return activity.context;
    }

    public static TextView getFooterMoreText(V9MasWalletIndexActivity activity) {
        return activity.footerMoreText;
    }

    public static void setNoMoreData(V9MasWalletIndexActivity activity, boolean noMoreData) {
        activity.noMoreData = noMoreData;
    }

    public static ProgressBar getLoadingBar(V9MasWalletIndexActivity activity) {
        return activity.footerProgressBar;
    }

    public static AlertDialog getDialog(V9MasWalletIndexActivity activity) {
        return activity.dialog;
    }

    public static WebView getWebView(V9MasWalletIndexActivity activity) {
        return activity.webView;
    }

    public static LinearLayout getListLayout(V9MasWalletIndexActivity activity) {
        return activity.listLayout;
    }

    public static ListView getListView(V9MasWalletIndexActivity activity) {
        return activity.listView;
    }

    public static LinearLayout getNoDataLayout(V9MasWalletIndexActivity activity) {
        return activity.noDataLayout;
    }

    public static ProgressBar getProgressBar(V9MasWalletIndexActivity activity) {
        return activity.progressBar;
    }

    public static ProgressDialog getProgressDialog(V9MasWalletIndexActivity activity) {
        return activity.progressDialog;
    }

    public static TextView getRemainText(V9MasWalletIndexActivity activity) {
        return activity.remainText;
    }

    public static TextView getCostText(V9MasWalletIndexActivity activity) {
        return activity.costText;
    }

    public static TextView getIncomeText(V9MasWalletIndexActivity activity) {
        return activity.incomeText;
    }

    public static void setLoading(V9MasWalletIndexActivity activity, boolean loading) {
        activity.loading = loading;
    }

    public static void setVerified(V9MasWalletIndexActivity activity, boolean verified) {
        activity.verified = verified;
    }

    public static boolean isVerified(V9MasWalletIndexActivity activity) {
        return activity.verified;
    }

    public static void startCertification(V9MasWalletIndexActivity v9MasWalletIndexActivity) {
        v9MasWalletIndexActivity.checkCertification();
    }

    public static void startContactCheck(V9MasWalletIndexActivity v9MasWalletIndexActivity) {
        v9MasWalletIndexActivity.checkContact();
    }

    public static UserConsume getConsume(V9MasWalletIndexActivity activity) {
        return activity.consume;
    }

    public static void setConsume(V9MasWalletIndexActivity activity, UserConsume consume) {
        activity.consume = consume;
    }

    public static WalletBillAdapter getBillAdapter(V9MasWalletIndexActivity activity) {
        return activity.billAdapter;
    }


    /**
     * A new SimpleDateFormat is built per call, since instances hold mutable state. The fixed
     * UTC+8 offset means a moment late on a month's last day in UTC already formats as the next
     * month.
     */
    public static String getDateToString(Date data) {

        DateFormat format = new SimpleDateFormat("yyyy-MM");

        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        String time = format.format(data);

        return time;

    }

    /**
     * An inner class rather than a static one, so the row click can call the activity's
     * startActivity and open the bill screen.
     */
    public class WalletBillAdapter extends BaseAdapter {
        public Context context;
        public List<UserInCome> incomes;

        public WalletBillAdapter(Context context, List<UserInCome> mList) {
            this.context = context;
            this.incomes = mList;
        }

        @Override
        public UserInCome getItem(int i) {
            return incomes.get(i);
        }

        @Override
        public int getCount() {
            return incomes.size();
        }

        @Override
        public long getItemId(int i) {
            // Returns the position as the id, so ids are stable only while the list order does not
            // change.
            return i;
        }

        /**
         * Rows are recycled through BillViewHolder stored in the view tag. A group header shows on
         * the first row and wherever the group name differs from the row above; groups A, A, B
         * give headers on rows 0 and 2.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            BillViewHolder holder;
            if (view == null) {
                // Inflating with a null parent means the row's root layout parameters from XML are
                // not applied; the list sets its own.
                view = LayoutInflater.from(context).inflate(R.layout.v9_wallet_stat_bill_item, null);
                holder = new BillViewHolder();
                holder.totalText = view.findViewById(R.id.total);
                holder.timeText = view.findViewById(R.id.time);
                holder.incomeText = view.findViewById(R.id.income);
                holder.alphaText = view.findViewById(R.id.alpha);
                holder.detailLayout = (LinearLayout) view.findViewById(R.id.toDetail);
                view.setTag(holder);
            } else {
                holder = (BillViewHolder) view.getTag();
            }
            final UserInCome item = incomes.get(i);
            if (i == 0) {
                holder.alphaText.setText(item.getGroup_name());
                // Both visibility and text are set on every bind because a recycled view may carry
                // a header state from another row.
                holder.alphaText.setVisibility(View.VISIBLE);
            } else {
                UserInCome lastIncome = incomes.get(i - 1);
                if (lastIncome.getGroup_name().equals(item.getGroup_name())) {
                    holder.alphaText.setVisibility(View.GONE);
                } else {
                    holder.alphaText.setVisibility(View.VISIBLE);
                    holder.alphaText.setText(item.getGroup_name());
                }
            }
            holder.timeText.setText(item.getYm_name());
            holder.totalText.setText(String.valueOf(item.getCost()));
            holder.incomeText.setText(String.valueOf(item.getIncome()));

            // The click listener is set again on every bind, so a recycled row always opens the
            // month of its current item.
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(WalletBillAdapter.this.context, V9MasWalletBillActivity.class);
                    i.putExtra("month", item.getYm());
                    startActivity(i);
                }
            });
            return view;
        }

        public class BillViewHolder {
            public TextView alphaText;
            public TextView totalText;
            public TextView timeText;
            public TextView incomeText;
            public LinearLayout detailLayout;
        }

    }


    /**
     * One ProgressDialog is created lazily and reused; each call only replaces its message and
     * shows it again.
     */
    public void showDialg(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(V9MasWalletIndexActivity.this);
        }

        progressDialog.setMessage(message);
        progressDialog.show();

    }

    /**
     * Opens the transfer screen with the current consume record, which is null if ajaxLoadList has
     * not yet succeeded.
     */
    public void toTransfer() {
        Intent i = new Intent(context, V9MasWalletTransferActivity.class);
        i.putExtra("consume", getConsume(V9MasWalletIndexActivity.this));
        startActivity(i);
    }

    /**
     * The status check is keyed by the member uid. A certified member with a validated mobile goes
     * on to checkContact. A certified member without a validated mobile opens phone check with
     * request 1. An uncertified member opens the apply screen with request 2.
     */
    public final void checkCertification(){
        showDialg("正在进行身份验证");
        String mRealNameAuth = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid());

        Log.i("url=", mRealNameAuth);
        new AuthRequest(this,Request.Method.GET,mRealNameAuth, "certification_status",false) {

            @Override
            public void onError(VolleyError error) {
                // Both callbacks close the progress dialog first, so it never stays up after the
                // request ends.
                if (null != getProgressDialog(V9MasWalletIndexActivity.this) && getProgressDialog(V9MasWalletIndexActivity.this).isShowing()) {
                    getProgressDialog(V9MasWalletIndexActivity.this).dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (null != getProgressDialog(V9MasWalletIndexActivity.this) && getProgressDialog(V9MasWalletIndexActivity.this).isShowing()) {
                    getProgressDialog(V9MasWalletIndexActivity.this).dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // getBoolean throws when "isWxbind" is absent, so a response without that
                        // key ends in the catch and sets verified to false.
                        Log.i("showWxBindDialog",String.valueOf(data.getBoolean("isWxbind")));

                        if (data.getBoolean("isCertification")) {

                            if (data.getBoolean("isMobileValidate")) {
                                startContactCheck(V9MasWalletIndexActivity.this);
                            } else {
                                // The phone-check screen gets a Member carrying only the uid and
                                // an empty mobile number, plus from=1 and a title.
                                Member member = new Member();
                                member.setId(CrashApplication.getInstance().getUid());
                                member.setMobilephone("");
                                Intent i = new Intent(getContext(V9MasWalletIndexActivity.this), V9PhoneCheckActivity.class);
                                i.putExtra("member", member);
                                i.putExtra("from", 1);
                                i.putExtra("title", "手机验证");
                                startActivityForResult(i, 1);
                            }
                        } else {
                            Intent intent = new Intent(getContext(V9MasWalletIndexActivity.this), MemeberApplyDialogActivity.class);
                            intent.putExtra("from", 2);
                            startActivityForResult(intent,2);
                        }
                    } else {
                        Toast.makeText(getContext(V9MasWalletIndexActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();



                    }
                } catch (Exception e) {
                    // Any JSON error in the status reply marks the member as not verified, so the
                    // next transfer tap starts the checks again.
                    setVerified(V9MasWalletIndexActivity.this, false);
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * The contact lookup is the last step before transfer. Code 0 sets verified and opens the
     * transfer screen at once; any other code clears verified without showing a message.
     */
    public final void checkContact(){
        showDialg("正在获取身份信息");
        String mEcContact = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/ec/contact/myself/" + CrashApplication.getInstance().getUid());

        Log.i("url=", mEcContact);
        new AuthRequest(this,Request.Method.GET,mEcContact, "contact_myself",false) {

            @Override
            public void onError(VolleyError error) {
                if (null != getProgressDialog(V9MasWalletIndexActivity.this) && getProgressDialog(V9MasWalletIndexActivity.this).isShowing()) {
                    getProgressDialog(V9MasWalletIndexActivity.this).dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (null != getProgressDialog(V9MasWalletIndexActivity.this) && getProgressDialog(V9MasWalletIndexActivity.this).isShowing()) {
                    getProgressDialog(V9MasWalletIndexActivity.this).dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 0) {
                        // verified is set before toTransfer, so later taps in this activity skip
                        // the whole certification chain.
                        setVerified(V9MasWalletIndexActivity.this, true);
                        toTransfer();
                        return;

                    } else {

                        setVerified(V9MasWalletIndexActivity.this, false);
                        return;
                    }
                } catch (Exception e) {
                    setVerified(V9MasWalletIndexActivity.this, false);
                    e.printStackTrace();
                }
            }
        };
    }
}
