/*
 * Shows the wallet home screen: the balance, income and cost totals, a paged income list, and
 * buttons for the bill, withdraw, transfer and info dialog. The first lazy load posts message 1 to
 * the handler, which calls loadWalletBalance. When that call returns code 0 it stores consume and
 * signType and then chains loadWalletList, which fills the texts and the list. A
 * "refresh_wallet_index_jp" broadcast reruns the same balance-then-list chain. Withdraw routes on
 * the signType from the balance call. Transfer requires paid membership and then either goes
 * straight to the transfer screen or runs the certification and contact checks, whose success is
 * kept in contactVerified.
 */
package app.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.home3.LazyLoadFragment;

import app.util.NetworkUtils;
import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import app.adapter.IncomeAdapter;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MemeberApplyDialogActivity;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.login.V9PhoneCheckActivity;
import net.syrivik.mima96.activity.wallet.jp.V9JpWalletBillActivity;
import net.syrivik.mima96.activity.wallet.jp.V9JpWalletBindCardActivity;
import net.syrivik.mima96.activity.wallet.jp.V9JpWalletTransferActivity;
import net.syrivik.mima96.activity.wallet.jp.V9JpWalletWithdrawPersonActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.finance.UserConsume;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps one inflated rootView for the fragment's whole life, so views, listeners and the refresh
 * receiver are set up once even when the view is recreated.
 */
public class WalletIndexFragment extends LazyLoadFragment{
    /**
     * Reassigned from getActivity on every onCreateView; requests, dialogs, toasts and the
     * receiver all use it.
     */
    public Context context;
    /**
     * Built only on the first onCreateView; onDestroy relies on it being non-null to know the
     * receiver was registered.
     */
    public View rootView;
    public TextView balanceText, useInfoText;
    public TextView incomeText, expenseText;
    public ProgressBar progressBar;
    public ImageView withdrawButton, transferButton, billButton, placeholderImage;

    public LinearLayout contentLayout, noDataLayout;
    public LinearLayout footerView;
    public LayoutInflater inflater;
    public TextView footerMoreText;
    public ProgressBar footerProgress;

    public boolean isLoading;
    /**
     * Page asked for by loadWalletList with pageSize 10. Page 1 clears incomeList on success, and
     * a failed request steps it back by one when it is above 1.
     */
    public int pageNo = 1;
    /**
     * Handed to IncomeAdapter in initViews; each change in loadWalletList is followed by
     * notifyDataSetChanged.
     */
    public List<UserInCome> incomeList = new ArrayList<>();
    public IncomeAdapter walletAdapter;
    public ListView listView;
    public View dialogView;
    public WebView webView;
    public AlertDialog webDialog;
    public ProgressDialog loadingDialog;

    /**
     * Parsed from the "consume" object of the balance response, and null until that call first
     * succeeds. It is passed as the "consume" extra to the withdraw, bind-card and transfer
     * screens.
     */
    public UserConsume consume;

    /**
     * Read once when the view is first created and used in the balance and list URLs; the
     * certification and contact calls read the uid from CrashApplication again instead.
     */
    public int uid;
    /**
     * Set true only when loadContactInfo gets code 0, and after that a transfer tap skips both
     * checks. Failed or unparsable check responses set it back to false.
     */
    public boolean contactVerified;
    // 0 when no bank card is bound, otherwise the sign type returned by the server
    public int signType = 0;

    private TextView getFooterMoreText() {
        return this.footerMoreText;
    }

    private TextView getBalanceText() {
        return this.balanceText;
    }

    private void setConsume(UserConsume consume) {
        this.consume = consume;
    }

    private void setLoading(boolean loading) {
        isLoading = loading;
    }

    private void setContactVerified(boolean contactVerified) {
        this.contactVerified = contactVerified;
    }

    /**
     * Only kicks off the first load, through the handler rather than by a direct call.
     */
    @Override
    public void lazyLoad() {
        Log.i("wallet.loadData", "loadData");
        initData();
    }

    /**
     * Any broadcast with this action reloads the balance, which then reloads the list.
     * Registration in onCreateView uses a filter holding only this action.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh_wallet_index_jp")) {
                loadWalletBalance();
            }
        }
    };

    /**
     * Countly session start and stop follow the fragment's own start and stop.
     */
    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(getActivity());
    }
    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Unregisters only when rootView exists, because registration happens in the same block that
     * creates rootView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving with the info dialog open closes it as the button does, WebView included.
        if (webDialog != null && webDialog.isShowing()) {
            webDialog.cancel();
        }
        if (rootView != null) {
            context.unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * Inflation, uid lookup, views, listeners and receiver registration all run only while
     * rootView is still null. The inflater field must be set before initViews, which uses it for
     * the list footer.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.v9_wallet_index_rmb, container, false);

            this.inflater = LayoutInflater.from(getActivity());
            uid = CrashApplication.getInstance().getUid();
            initViews();
            setClickListeners();

            IntentFilter filter = new IntentFilter();
            filter.addAction("refresh_wallet_index_jp");
            // Registered as exported, so the refresh action is accepted from other apps as well as
            // this one.
            context.registerReceiver(refreshReceiver, filter, Context.RECEIVER_EXPORTED);
        }

        // The cached rootView may still sit in the container from an earlier view. A view can have
        // only one parent, so returning it without detaching would make the framework throw when
        // it adds the view again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts what=1 to the handler, so loadWalletBalance runs in a later pass of the handler's
     * looper, not inside lazyLoad.
     */
    public void initData() {
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 1) {
                return;
            }
            loadWalletBalance();
        }
    };

    /**
     * Starts with the content layout and the no-data layout hidden and the progress bar showing.
     * loadWalletList reveals the content once a page arrives with code 0.
     */
    public void initViews() {
        balanceText = rootView.findViewById(R.id.use_money);
        useInfoText = rootView.findViewById(R.id.use_info);
        withdrawButton = rootView.findViewById(R.id.withdraw);
        transferButton = rootView.findViewById(R.id.transfer);
        billButton = rootView.findViewById(R.id.bill);
        incomeText = rootView.findViewById(R.id.input_money);
        expenseText = rootView.findViewById(R.id.output_money);

        contentLayout = rootView.findViewById(R.id.linearLayout);
        contentLayout.setVisibility(View.GONE);

        listView = rootView.findViewById(R.id.listView);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // The "jp" argument selects the adapter's variant for this wallet; the list holds adapter
        // rows plus the footer added below.
        walletAdapter = new IncomeAdapter(context, incomeList, "jp");
        listView.setAdapter(walletAdapter);
        // The footer carries a progress bar and a "more" text. The text stays hidden until an
        // empty later page shows the no-more-data message.
        footerView = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
        footerProgress = footerView.findViewById(R.id.list_footer_progress);
        footerMoreText = footerView.findViewById(R.id.tvFooterMore);
        footerMoreText.setVisibility(View.GONE);
        listView.addFooterView(footerView);

        noDataLayout = rootView.findViewById(R.id.nodata_ll);
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * Fetches the account summary for uid with the app parameters appended. The progress bar is
     * hidden on error, on a non-zero code, on a parse failure, and after the list request has been
     * started.
     */
    public void loadWalletBalance() {
        String url = "https://api.app-backend.example/apiv3/jp/app/fc/user/getmoney/account/" + uid;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, com.android.volley.Request.Method.GET, url, "wallet_index", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject rootObject = new JSONObject(response);
                    int code = rootObject.getInt("code");
                    // Only code 0 goes on to load the list; any other code shows the server's
                    // message and leaves the list untouched.
                    if (code == 0) {
                        JSONObject dataObject = rootObject.getJSONObject("data");
                        setConsume(mapper.readValue(dataObject.getJSONObject("consume").toString(), UserConsume.class));
                        // Example: hasBank true with signType "2" stores 2, and hasBank false
                        // stores 0. A non-numeric signType throws NumberFormatException, which the
                        // catch below absorbs, so loadWalletList is not reached.
                        if (dataObject.getBoolean("hasBank")) {
                            signType = Integer.parseInt(dataObject.getString("signType"));
                        } else {
                            signType = 0;
                        }
                        loadWalletList();
                    } else {
                        ToastUtil.showCenterToast(context, rootObject.getString("message"));
                    }
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Every action except the info text first checks the network and shows the no_network toast
     * when it is down.
     */
    public void setClickListeners() {
        billButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, V9JpWalletBillActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showCenterToast(context,getString(R.string.no_network));
                }
            }
        });

        useInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebDialog(1, "");
            }
        });

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {

                    // Records a Countly event with the app version and platform as segmentation
                    // and a count of 1, before any routing.
                    Map<String, Object> segmentation = new HashMap<>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("TO_GET_CASH_VIEW", segmentation, 1);

                    try {
                        // Routes on signType from the last balance load. For 1 or 2, paid members
                        // get the withdraw screen and others get a toast. For 0 the bind-card
                        // screen opens, and any other value opens nothing. Before the first
                        // balance load signType is still 0, so the bind-card screen opens.
                        if (signType == 1) {
                            if (CrashApplication.isPaidMember()) {
                                Intent intent = new Intent(context, V9JpWalletWithdrawPersonActivity.class);
                                intent.putExtra("consume", getConsume());
                                startActivity(intent);
                            } else {
                                Toast.makeText(context,getString(R.string.wallet_withdraw_notvip),Toast.LENGTH_SHORT).show();
                            }
                        } else if (signType == 2) {
                            if (CrashApplication.isPaidMember()) {
                                Intent intent = new Intent(context, V9JpWalletWithdrawPersonActivity.class);
                                intent.putExtra("consume", getConsume());
                                startActivity(intent);
                            } else {
                                Toast.makeText(context,getString(R.string.wallet_withdraw_notvip),Toast.LENGTH_SHORT).show();
                            }
                        } else if (signType == 0) {
                            Intent intent = new Intent(context, V9JpWalletBindCardActivity.class);
                            intent.putExtra("consume", getConsume());
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtil.showCenterToast(context,getString(R.string.no_network));
                }
            }
        });

        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {

                    Map<String, Object> segmentation = new HashMap<>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("TO_WALLET_TRANSFER", segmentation, 1);

                    try {
                        // Paid members with a stored contact check go straight to transfer, and
                        // other paid members run checkCertification first. Non-members get a toast
                        // and the VIP purchase screen with productType "wallet".
                        if (CrashApplication.isPaidMember()) {
                            if (isContactVerified()) {
                                startTransfer();
                            } else {
                                checkCertification();
                            }
                        } else {
                            Toast.makeText(context,getString(R.string.wallet_transfer_notvip),Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, V9BuyVipActivity.class);
                            intent.putExtra("productType", "wallet");
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtil.showCenterToast(context,getString(R.string.no_network));
                }
            }
        });
    }

    /**
     * Uses the consume field as it is, which is null if the balance call has not yet succeeded.
     */
    public void startTransfer() {
        Intent intent = new Intent(context, V9JpWalletTransferActivity.class);
        intent.putExtra("consume", consume);
        startActivity(intent);
    }

    /**
     * Returns early while the dialog is showing, so repeated taps don't stack dialogs. Each call
     * inflates a new view and replaces the webView field, and the "know" handler destroys that
     * WebView.
     */
    public void showWebDialog(final int flag, String type) {
        if ((webDialog != null) && webDialog.isShowing()) {
            return;
        }
        LayoutInflater inflaters = LayoutInflater.from(context);
        dialogView = inflaters.inflate(R.layout.webview_dialog, null);

        TextView title = dialogView.findViewById(androidx.media.R.id.title);
        TextView direction = dialogView.findViewById(R.id.direction);
        TextView know = dialogView.findViewById(R.id.know);

        title.setText(getString(R.string.wallet_my));
        know.setVisibility(View.VISIBLE);
        direction.setVisibility(View.GONE);
        webView = dialogView.findViewById(R.id.codeIntroWebView);
        final ProgressBar loadingBar = dialogView.findViewById(R.id.message_progressBar);
        final TextView messageText = dialogView.findViewById(R.id.message_tv);

        // Wide viewport with overview mode fits the page to the dialog width; JavaScript and DOM
        // storage are enabled for the page loaded from jp_tixian_url.
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.loadUrl(getString(R.string.jp_tixian_url));
        webView.setWebViewClient(new WebViewClient() {
            // Hides the loading bar and message once the page finishes, then runs a script on the
            // loaded page.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadingBar.isShown() & loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }
                messageText.setVisibility(View.GONE);
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
            }

            // Only logs the URL; the super call decides whether the WebView follows it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("ss==", url);
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        // Detaches the WebView from its parent before destroying it, then dismisses the dialog.
        // The cancel listener and onDestroy both route through this same handler.
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getWebView() != null) {
                    ViewGroup parent = (ViewGroup) getWebView().getParent();
                    if (parent != null) {
                        parent.removeView(getWebView());
                    }

                    getWebView().removeAllViews();
                    getWebView().destroy();
                }
                getWebDialog().dismiss();
            }
        });

        webDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        // Back or a tap outside closes the dialog as the button does, WebView included.
        webDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                know.callOnClick();
            }
        });
        // setContentView comes after show because the AlertDialog installs its own layout when
        // first shown, which would replace content set earlier.
        webDialog.show();
        webDialog.setContentView(dialogView);
    }

    AlertDialog getWebDialog() {
        return webDialog;
    }

    WebView getWebView() {
        return webView;
    }

    UserConsume getConsume() {
        return consume;
    }

    TextView getIncomeText() {
        return this.incomeText;
    }

    boolean isContactVerified() {
        return contactVerified;
    }

    /**
     * Shows a progress dialog and asks for the certification status; each callback dismisses it.
     * Example branches: isCertification false opens the apply screen with request code 2.
     * isCertification true with isMobileValidate false opens phone check with request code 1, a
     * Member holding only the uid and an empty phone. Both true calls loadContactInfo.
     */
    private void checkCertification() {
        showLoading("\u6b63\u5728\u8fdb\u884c\u8eab\u4efd\u9a8c\u8bc1");
        String url = "https://api.app-backend.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);

        new AuthRequest(context, com.android.volley.Request.Method.GET, url, "certification_status", false) {
            @Override
            public void onError(VolleyError error) {
                if ((loadingDialog != null) && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if ((loadingDialog != null) && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    JSONObject rootObject = new JSONObject(response);
                    int code = rootObject.getInt("code");
                    if (code == 0) {
                        JSONObject dataObject = rootObject.getJSONObject("data");
                        // getBoolean on "isWxbind" throws when the key is absent; the catch then
                        // clears contactVerified and no further step runs.
                        Log.i("showWxBindDialog", String.valueOf(dataObject.getBoolean("isWxbind")));
                        boolean isCertification = dataObject.getBoolean("isCertification");
                        if (isCertification) {
                            boolean isMobileValidate = dataObject.getBoolean("isMobileValidate");
                            if (isMobileValidate) {
                                loadContactInfo();
                            } else {
                                // The phone check gets "from" 1 and a title string, and its result
                                // comes back under request code 1.
                                Member member = new Member();
                                member.setId(CrashApplication.getInstance().getUid());
                                member.setMobilephone("");
                                Intent intent = new Intent(context, V9PhoneCheckActivity.class);
                                intent.putExtra("member", member);
                                intent.putExtra("from", 1);
                                intent.putExtra("title", "\u624b\u673a\u9a8c\u8bc1");
                                startActivityForResult(intent, 1);
                            }
                        } else {
                            Intent intent = new Intent(context, MemeberApplyDialogActivity.class);
                            intent.putExtra("from", 2);
                            startActivityForResult(intent, 2);
                        }
                    } else {
                        Toast.makeText(context, rootObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    setContactVerified(false);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Only the response code is read. Code 0 stores contactVerified true and opens transfer at
     * once, and anything else stores false.
     */
    private void loadContactInfo() {
        showLoading("\u6b63\u5728\u83b7\u53d6\u8eab\u4efd\u4fe1\u606f");
        String url = "https://api.app-backend.example/apiv3/app/a2i/ec/contact/myself/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);

        new AuthRequest(context, com.android.volley.Request.Method.GET, url, "contact_myself", false) {
            @Override
            public void onError(VolleyError error) {
                if ((loadingDialog != null) && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if ((loadingDialog != null) && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    JSONObject rootObject = new JSONObject(response);
                    int code = rootObject.getInt("code");
                    if (code == 0) {
                        setContactVerified(true);
                        startTransfer();
                    } else {
                        setContactVerified(false);
                    }
                } catch (Exception e) {
                    setContactVerified(false);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Keeps one ProgressDialog for the fragment and changes only its message, so the certification
     * and contact steps share the same dialog.
     */
    public void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    /**
     * Loads page pageNo of the wallet index, 10 rows per page. The totals and the list come in one
     * response, so every page also refreshes the three amount texts.
     */
    public void loadWalletList() {
        String url = "https://api.app-backend.example/apiv3/jp/app/fc/user/wallet/index/" + uid + "?pageNo=" + pageNo + "&pageSize=10";
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, com.android.volley.Request.Method.GET, url, "wallet_index", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                setLoading(false);
                if (pageNo > 1) {
                    pageNo--;
                }
                progressBar.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject rootObject = new JSONObject(response);
                    // The page 1 clear happens before the code is checked, so a first page with a
                    // non-zero code leaves the list empty.
                    if (pageNo == 1) {
                        incomeList.clear();
                        walletAdapter.notifyDataSetChanged();
                    }
                    int code = rootObject.getInt("code");
                    if (code == 0) {
                        setLoading(false);
                        JSONObject dataObject = rootObject.getJSONObject("data");
                        JSONObject walletObject = dataObject.getJSONObject("wallet");
                        // Each amount is shown as the currency symbol followed by the server's
                        // string unchanged, with no number formatting.
                        getBalanceText().setText(getString(R.string.currency_symbol_jp) + walletObject.getString("remainAmount"));
                        getIncomeText().setText(getString(R.string.currency_symbol_jp) + walletObject.getString("totalIncome"));
                        getExpenseText().setText(getString(R.string.currency_symbol_jp) + walletObject.getString("totalCost"));

                        JSONArray incomeArray = dataObject.getJSONArray("list");
                        int length = incomeArray.length();
                        // Three cases. Rows present are appended, skipping any the list already
                        // contains by UserInCome equality. An empty page 1 shows the no-data
                        // layout. An empty later page shows the footer's no-more-data text.
                        if (length > 0) {
                            listView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            for (int i = 0; i < incomeArray.length(); i++) {
                                UserInCome order = mapper.readValue(incomeArray
                                        .getJSONObject(i).toString(), UserInCome.class);
                                if (!incomeList.contains(order)) {
                                    incomeList.add(order);
                                }
                            }
                            getFooterMoreText().setVisibility(View.GONE);
                            getFooterProgress().setVisibility(View.GONE);
                            walletAdapter.notifyDataSetChanged();
                        } else if (pageNo == 1 && incomeArray.length() == 0) {
                            listView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.GONE);
                            walletAdapter.notifyDataSetChanged();
                        } else {
                            getFooterMoreText().setVisibility(View.VISIBLE);
                            getFooterProgress().setVisibility(View.GONE);
                            getFooterMoreText().setText(getString(R.string.message_board_no_more_data));
                            walletAdapter.notifyDataSetChanged();
                        }
                        // The content layout first becomes visible here, and only on code 0.
                        getContentLayout().setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.showCenterToast(context, rootObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
    }

    TextView getExpenseText() {
        return this.expenseText;
    }

    ProgressBar getFooterProgress() {
        return this.footerProgress;
    }

    LinearLayout getContentLayout() {
        return this.contentLayout;
    }
}
