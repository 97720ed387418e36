/*
 * Shows the wallet screen: the balance and income/cost totals, a paged list of monthly bill rows,
 * and buttons that lead to withdrawal, transfer and bill history. onCreate binds the views, then
 * ajaxLoadList fetches the account record (the consume object and signType) and, only on success,
 * chains into getList, which fills the header totals and the incomes list that WalletBillAdapter
 * reads by reference. The transfer button checks paid membership and then the cached canTransfer
 * flag. When the flag is false it runs verifyIdentity, which either sends the user to phone check
 * or the apply dialog, or calls loadContactInfo, which sets the flag and opens the transfer
 * screen. A "refresh_teacher_income" broadcast reruns the whole load chain.
 */
package net.syrivik.mima96.activity.wallet.tw;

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

public class V9TwWalletIndexActivity extends Activity {

    /**
     * Shows the bill rows through billAdapter, with footerLayout added below them by initView.
     */
    public ListView listView;

    /**
     * Footer inflated in initView; footerMoreView shows the no-more-data text once a later page
     * comes back empty.
     */
    public LinearLayout footerLayout;
    public TextView footerMoreView;
    /**
     * Stays hidden from initView until getList gets a response with code 0.
     */
    public LinearLayout contentLayout;
    /**
     * Visible from initView until ajaxLoadList finishes, or until getList fails with an error or
     * exception.
     */
    public ProgressBar loadingBar;

    public ProgressBar footerProgress;
    public LinearLayout noDataLayout;//无数据提示

    public TextView statusView;
    public ImageView arrowImage;

    public ImageButton backButton;
    public TextView titleView;

    /**
     * Member id from the application, used in both wallet URLs; the verification URLs use getUid
     * instead.
     */
    public int memberId;
    public LayoutInflater layoutInflater;
    /**
     * Points to this activity; onCreate sets it before initView so the adapter and the requests
     * can use it.
     */
    public Context context;
    public WalletBillAdapter billAdapter;

    public TextView useMoneyView;
    public TextView useInfoView;
    public ImageView withdrawButton;
    public ImageView transferButton;
    public ImageView billButton;
    public TextView inputMoneyView;
    public TextView outputMoneyView;

    /**
     * Page that getList asks for, with a page size of 10. A code-0 response for page 1 replaces
     * the list, and onError steps back one page whenever the page is above 1.
     */
    public int pageNo = 1;
    /**
     * Cleared by getList on a code-0 response and on a network error.
     */
    public boolean loading = false;
    /**
     * Set when a page after the first comes back with an empty list.
     */
    public boolean noMoreData = false;
    public TextView hintView;
    public TextView noticeView;
    public TextView tipView;

    /**
     * The adapter gets this same list object, so adding here and then calling notifyDataSetChanged
     * updates the ListView.
     */
    public List<UserInCome> incomes = new ArrayList<>();
    /**
     * Parsed in ajaxLoadList and passed as the "consume" extra to the transfer, withdraw and
     * bind-card screens; it is null until that load succeeds.
     */
    public UserConsume consume;

    public WebView webView;

    /**
     * Withdraw routing key: 0 when the account has no bank, otherwise the server's signType.
     * Values 1 and 2 open withdrawal for paid members, 0 opens card binding, and any other value
     * does nothing.
     */
    public int signType = 0;

    /**
     * Created once by showDialg and reused; every request callback dismisses it if it is showing.
     */
    public ProgressDialog progressDialog;

    /**
     * Set true only when loadContactInfo gets code 0, which lets later transfer taps skip
     * verification. It is a plain field, so a new activity instance starts with it false.
     */
    public boolean canTransfer;


    //格式化为年月（东八区）
    public static String getDateToString(Date date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(date);
    }

    /**
     * 验证身份
     */
    public final void verifyIdentity() {
        // Opens the progress dialog before the request; each callback below dismisses it.
        showDialg("正在进行身份验证");

        // Built from the application's uid rather than memberId.
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        // The request object is never stored; its result arrives only through the onSuccess and
        // onError overrides below.
        new AuthRequest(context, Request.Method.GET, url, "certification_status", false) {

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                // Dismissed first so the dialog closes whatever the response holds.
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject obj = new JSONObject(result);
                    // Code 0 means success; any other code shows the server's message and changes
                    // nothing else.
                    if (obj.getInt("code") == 0) {
                        JSONObject jsonObject = obj.getJSONObject("data");
                        Log.i("showWxBindDialog", String.valueOf(jsonObject.getBoolean("isWxbind")));
                        // Certified with a validated phone goes on to loadContactInfo. Certified
                        // without a phone opens phone check (request 1). Not certified opens the
                        // apply dialog (request 2).
                        if (jsonObject.getBoolean("isCertification")) {
                            if (jsonObject.getBoolean("isMobileValidate")) {// 手机已绑定

                                loadContactInfo();

                            } else {
                                //未绑定手机 跳转到绑定手机
                                Member member = new Member();
                                member.setId(CrashApplication.getInstance().getUid());
                                member.setMobilephone("");
                                Intent intent = new Intent(context, V9PhoneCheckActivity.class);
                                intent.putExtra("member", member);
                                intent.putExtra("from", 1);
                                intent.putExtra("title", "手机验证");
                                // onActivityResult looks only at resultCode 2, so this request
                                // code does not steer what happens next.
                                startActivityForResult(intent, 1);
                            }
                        } else {
                            Intent intent = new Intent(context, MemeberApplyDialogActivity.class);
                            intent.putExtra("from", 2);
                            startActivityForResult(intent, 2);
                        }

                    } else {
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    canTransfer = false;
                    ex.printStackTrace();
                }
                return;
            }

            @Override
            public void onError(VolleyError error) {

                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                error.printStackTrace();
            }
        };
    }

    /**
     * Second verification step: on code 0 it sets canTransfer and opens the transfer screen at
     * once, so a single tap can run verify, contact and transfer in turn.
     */
    public final void loadContactInfo() {
        showDialg("正在获取身份信息");

        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/a2i/ec/contact/myself/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "contact_myself", false) {

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getInt("code") == 0) {
                        // Set before navigating so that taps after returning go straight to the
                        // transfer screen.
                        canTransfer = true;
                        toTransfer();
                    } else {
                        // A non-zero code shows no message; it only clears the flag.
                        canTransfer = false;
                    }
                } catch (Exception e) {
                    canTransfer = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                error.printStackTrace();

            }
        };
    }


    /**
     * 跳转到转账页
     */
    public void toTransfer() {
        Intent intent = new Intent(context, V9TwWalletTransferActivity.class);
        intent.putExtra("consume", consume);
        startActivity(intent);
    }


    //ajax加载列表数据
    public void getList() {

        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/tw/app/fc/user/wallet/index/" + memberId + "?pageNo=" + pageNo + "&pageSize=" + 10);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "wallet_index", false) {

            @Override
            public void onSuccess(String result) {
                try {
                    // Unknown JSON fields are ignored, so extra server keys do not make readValue
                    // throw.
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject json = new JSONObject(result);
                    // Runs before the code check, so a first-page response with a non-zero code
                    // still leaves the list empty.
                    if (pageNo == 1) {
                        incomes.clear();
                        billAdapter.notifyDataSetChanged();
                    }
                    if (json.getInt("code") == 0) {

                        loading = false;
                        final JSONObject jsonObject = json.getJSONObject("data");

                        final JSONObject binfObj = jsonObject.getJSONObject("wallet");
                        // Balance, total income and total cost are shown as the server's strings
                        // after the currency symbol.
                        useMoneyView.setText(getString(R.string.currency_symbol_tw) + binfObj.getString("remainAmount"));
                        inputMoneyView.setText(getString(R.string.currency_symbol_tw) + binfObj.getString("totalIncome"));
                        outputMoneyView.setText(getString(R.string.currency_symbol_tw) + binfObj.getString("totalCost"));

                        int total = 0;

                        final JSONArray jsonArray2 = jsonObject.getJSONArray("list");
                        total = jsonArray2.length();

                        int length = jsonArray2.length();

                        // A non-empty list is appended and shown. An empty list on page 1 shows
                        // the no-data layout. An empty list on a later page sets noMoreData and
                        // shows the footer text.
                        if (length > 0) {

                            for (int i = 0; i < jsonArray2.length(); ++i) {
                                UserInCome bill = mapper.readValue(jsonArray2.getJSONObject(i).toString(), UserInCome.class);
                                // Items already in the list by equals are not added again.
                                if (!incomes.contains(bill)) {
                                    incomes.add(bill);
                                }
                            }
                            listView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            footerMoreView.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            billAdapter.notifyDataSetChanged();

                        } else if (pageNo == 1 && length == 0) {

                            listView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.GONE);
                            billAdapter.notifyDataSetChanged();

                        } else {
                            noMoreData = true;

                            footerMoreView.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.GONE);
                            footerMoreView.setText(getString(R.string.message_board_no_more_data));
                            billAdapter.notifyDataSetChanged();
                        }
                        // Content is revealed after any code-0 response, including the no-data
                        // case.
                        contentLayout.setVisibility(View.VISIBLE);

                    } else {
                        ToastUtil.showCenterToast(context, json.getString("message"));
                    }

                } catch (Exception e) {
                    // On a parse failure only the spinner hides, so on the first load the content
                    // stays hidden.
                    e.printStackTrace();
                    loadingBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loading = false;
                // Steps back so the failed page is requested again next time; page 1 is the floor.
                if (pageNo > 1) {
                    --pageNo;
                }
                loadingBar.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
            }
        };

    }

    //绑定一些事件
    public void bindEvents() {

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        billButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the bill screen with no month extra, unlike the list rows, which pass one.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, V9TwWalletBillActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showCenterToast(context, V9TwWalletIndexActivity.this.getString(R.string.no_network));
                }
            }
        });
        useInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs(1, "");
            }
        });

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {

                    // The analytics event carries the app version and platform and is recorded
                    // before the routing, so it is logged even when the user is then turned away.
                    Map<String, Object> segment = new HashMap();
                    segment.put("appVersion", "Android" + CrashApplication.version);
                    segment.put("appPlat", "Android");

                    Countly.sharedInstance().events().recordEvent("TO_GET_CASH_VIEW", segment, 1);  // Here we use Map to define segmentation

                    try {
                        // signType 1 and 2 take the same path: withdrawal for paid members, a
                        // not-VIP toast for everyone else.
                        if (signType == 1) {
                            if (CrashApplication.isPaidMember()) {
                                Intent intent = new Intent(context, V9TwWalletWithdrawPersonActivity.class);
                                intent.putExtra("consume", consume);
                                startActivity(intent);

                            } else {
                                Toast.makeText(context, getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
                            }
                        } else if (signType == 2) {
                            if (CrashApplication.isPaidMember()) {
                                Intent intent = new Intent(context, V9TwWalletWithdrawPersonActivity.class);
                                intent.putExtra("consume", consume);
                                startActivity(intent);

                            } else {
                                Toast.makeText(context, getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
                            }

                        } else if (signType == 0) {
                            Intent it = new Intent(context, V9TwWalletBindCardActivity.class);
                            it.putExtra("consume", consume);
                            startActivity(it);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return;
                }
                // Reached only without a network, because both branches above return.
                ToastUtil.showCenterToast(context, V9TwWalletIndexActivity.this.getString(R.string.no_network));
            }
        });

        //转账
        transferButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {

                    Map<String, Object> segment = new HashMap();
                    segment.put("appVersion", "Android" + CrashApplication.version);
                    segment.put("appPlat", "Android");

                    Countly.sharedInstance().events().recordEvent("TO_WALLET_TRANSFER", segment, 1);  // Here we use Map to define segmentation

                    try {
                        // Non-members get a toast and the buy-VIP screen with productType
                        // "wallet", started from the application context.
                        if (CrashApplication.isPaidMember()) {
                            // A cached true flag skips the verification chain and its requests.
                            if (canTransfer) {
                                toTransfer();
                            } else {
                                verifyIdentity();
                            }

                        } else {

                            Toast.makeText(context, getString(R.string.wallet_transfer_notvip), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), V9BuyVipActivity.class);
                            intent.putExtra("productType", "wallet");
                            startActivity(intent);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
                ToastUtil.showCenterToast(context, V9TwWalletIndexActivity.this.getString(R.string.no_network));
            }
        });
    }

    //初始化view
    public void initView() {

        backButton = (ImageButton) findViewById(R.id.back_btn);

        titleView = (TextView) findViewById(R.id.txtAppTitle);
        titleView.setText(getString(R.string.tw_wallet_my));

        useMoneyView = (TextView) findViewById(R.id.use_money);
        useInfoView = (TextView) findViewById(R.id.use_info);
        withdrawButton = (ImageView) findViewById(R.id.withdraw);
        transferButton = (ImageView) findViewById(R.id.transfer);
        billButton = (ImageView) findViewById(R.id.bill);
        inputMoneyView = (TextView) findViewById(R.id.input_money);
        outputMoneyView = (TextView) findViewById(R.id.output_money);

        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
        contentLayout.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.listView);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        loadingBar.setVisibility(View.VISIBLE);

        hintView = (TextView) findViewById(R.id.hint);


        billAdapter = new WalletBillAdapter(context, incomes);
        listView.setAdapter(billAdapter);
        // Inflated with no parent because addFooterView attaches it to the ListView.
        footerLayout = (LinearLayout) layoutInflater.inflate(R.layout.v9_listview_footer, null, false);
        footerProgress = (ProgressBar) footerLayout.findViewById(R.id.list_footer_progress);
        footerMoreView = (TextView) footerLayout.findViewById(R.id.tvFooterMore);
        footerMoreView.setVisibility(View.GONE);
        listView.addFooterView(footerLayout);


        noDataLayout = (LinearLayout) findViewById(R.id.nodata_ll);
        noDataLayout.setVisibility(View.GONE);

    }

    public View dialogView;
    public AlertDialog dialog;

    public void dialogs(final int type, String text) {
        // Only one info dialog at a time; a call while one is showing does nothing.
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
        }
        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_webview_dialog, null);
        final TextView title = (TextView) dialogView.findViewById(R.id.title);
        final TextView direction = (TextView) dialogView.findViewById(R.id.direction);
        final TextView know = (TextView) dialogView.findViewById(R.id.know);

        title.setText(getString(R.string.wallet_my));
        know.setVisibility(View.VISIBLE);
        direction.setVisibility(View.GONE);
        webView = dialogView.findViewById(R.id.codeIntroWebView);
        final ProgressBar progressBar = dialogView.findViewById(R.id.message_progressBar);
        final TextView mesTV = dialogView.findViewById(R.id.message_tv);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript is enabled so the script injected after loading can run in the page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl(getString(R.string.tw_tixian_url));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Once the page finishes, the spinner and the message text are hidden.
                if (progressBar.isShown() & progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                mesTV.setVisibility(View.GONE);
                //把页面源码交给 local_obj
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Logs each navigation and leaves handling to the default client.
                Log.i("ss==", url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    // The WebView is detached from its parent before destroy and then the dialog
                    // closes; the back key and outside taps reach this same path through the
                    // cancel listener.
                    ViewGroup parent = (ViewGroup) webView.getParent();
                    if (parent != null) {
                        parent.removeView(webView);
                    }
                    webView.removeAllViews();
                    webView.destroy();
                }
                // Refers to the dialog assigned below; the click can only happen after that
                // assignment.
                dialog.dismiss();
            }
        });


        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        // Back or a tap outside closes the dialog as the button does, WebView included.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                know.callOnClick();
            }
        });
        // setContentView comes after show because AlertDialog installs its own content when it is
        // first shown, which would replace a view set before.
        dialog.show();
        dialog.setContentView(dialogView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_index);
        StatusBarHelper.setStatusBar(this, true);

        CrashApplication crashApplication = CrashApplication.getInstance();
        memberId = crashApplication.getMemberId();
        layoutInflater = getLayoutInflater();
        context = this;


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_teacher_income");
        // Registered with the exported flag, so the action is received from outside the app as
        // well.
        registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_EXPORTED);

        initView();
        bindEvents();
        ajaxLoadList();
    }

    /**
     * Reruns the whole chain, account then list, using whatever pageNo currently holds.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh_teacher_income")) {
                ajaxLoadList();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving with the info dialog open closes it as the button does, WebView included.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the analytics session when the screen becomes visible; onStop ends it.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * 显示弹窗
     */
    public void showDialg(String text) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(text);
        progressDialog.show();
    }


    /**
     * First load step: parses consume and signType and only then calls getList, so the list never
     * loads if this request fails.
     */
    public void ajaxLoadList() {
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/tw/app/fc/user/getmoney/account/" + memberId);
        new AuthRequest(context, Request.Method.GET, url, "wallet_index", false) {
            @Override
            public void onSuccess(String result) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject json = new JSONObject(result);

                    if (json.getInt("code") == 0) {
                        JSONObject data = json.getJSONObject("data");
                        consume = mapper.readValue(data.getJSONObject("consume").toString(), UserConsume.class);

                        // A non-numeric signType throws NumberFormatException into the catch
                        // below, leaving consume set but getList never called.
                        if (data.getBoolean("hasBank")) {
                            signType = Integer.parseInt(data.getString("signType"));
                        } else {
                            signType = 0;
                        }
                        getList();

                    } else {
                        ToastUtil.showCenterToast(context, json.getString("message"));
                    }

                    // Hides the spinner once getList has been started, before its response
                    // arrives.
                    loadingBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loadingBar.setVisibility(View.GONE);
            }
        };
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            verifyIdentity();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Renders incomes as monthly rows, showing a group header only where a row's group name
     * differs from the row before it.
     */
    public class WalletBillAdapter extends BaseAdapter {

        public Context context;
        public List<UserInCome> incomes;

        public WalletBillAdapter(Context context, List<UserInCome> incomes) {
            this.context = context;
            this.incomes = incomes;
        }

        public int getCount() {
            return incomes.size();
        }

        public UserInCome getItem(int position) {
            return incomes.get(position);
        }

        public long getItemId(int position) {
            // The list position serves as the id because rows have no stable key here.
            return position;
        }

        /**
         * Reuses a recycled row through its tagged holder. For group names A, A, B, row 0 shows
         * header A, row 1 hides it and row 2 shows B; every branch sets visibility because
         * recycled views keep old state.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            BillViewHolder bvh;

            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.v9_wallet_stat_bill_item, null);

                bvh = new BillViewHolder();

                bvh.costView = (TextView) convertView.findViewById(R.id.total);
                bvh.dateView = (TextView) convertView.findViewById(R.id.time);
                bvh.incomeView = (TextView) convertView.findViewById(R.id.income);
                bvh.groupNameView = (TextView) convertView.findViewById(R.id.alpha);
                bvh.detailLayout = (LinearLayout) convertView.findViewById(R.id.toDetail);
                convertView.setTag(bvh);

            } else {
                bvh = (BillViewHolder) convertView.getTag();
            }

            final UserInCome item = incomes.get(position);

            if (position == 0) {
                bvh.groupNameView.setText(item.getGroup_name());
                bvh.groupNameView.setVisibility(View.VISIBLE);
            } else if (incomes.get(position - 1).getGroup_name().equals(item.getGroup_name())) {
                bvh.groupNameView.setVisibility(View.GONE);
            } else {
                bvh.groupNameView.setVisibility(View.VISIBLE);
                bvh.groupNameView.setText(item.getGroup_name());
            }
            bvh.dateView.setText(item.getYm_name());
            bvh.costView.setText(String.valueOf(item.getCost()));
            bvh.incomeView.setText(String.valueOf(item.getIncome()));
            // A new listener is set on each bind so it captures this row's item, and it opens the
            // bill screen for that item's month.
            bvh.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("wallet.tw", String.valueOf(item.getYm()));

                    Intent intent = new Intent(context, V9TwWalletBillActivity.class);
                    intent.putExtra("month", item.getYm());
                    startActivity(intent);

                }
            });

            return convertView;
        }

        /**
         * Caches the row's child views so recycled rows skip the findViewById lookups.
         */
        public class BillViewHolder {
            public TextView dateView, incomeView, costView, groupNameView;
            public LinearLayout detailLayout;
        }
    }


}
