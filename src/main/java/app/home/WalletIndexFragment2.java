/*
 * Shows a wallet screen that, when first made visible, fetches the account and then the first page
 * of wallet records, and routes the withdraw, transfer and bill buttons to other screens. Loading
 * runs lazyLoad, initData, a handler message, then loadAccount, whose success stores consume and
 * signType before chaining to loadWalletData, which fills the three totals and the income list. A
 * "refresh_teacher_income" broadcast reruns the same chain from loadAccount. Withdraw picks its
 * target from signType, while transfer first passes a certification check, a phone check and a
 * contact lookup until memberInfoLoaded turns true. Views are inflated once and cached in
 * rootView, and the receiver registered at that time is unregistered in onDestroy.
 */
package app.home;

import android.app.AlertDialog;
import android.app.Dialog;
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

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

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
import net.syrivik.mima96.activity.wallet.mas.V9MasWalletBillActivity;
import net.syrivik.mima96.activity.wallet.mas.V9MasWalletBindCardActivity;
import net.syrivik.mima96.activity.wallet.mas.V9MasWalletTransferActivity;
import net.syrivik.mima96.activity.wallet.mas.V9MasWalletWithdrawPersonActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.finance.UserConsume;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.json.JSONArray;
import org.json.JSONObject;

import app.home3.LazyLoadFragment;

@SuppressWarnings("all")
public class WalletIndexFragment2 extends LazyLoadFragment {
    /**
     * Inflated once and kept for the fragment's life; onCreateView hands the same tree back on
     * later calls, so the view fields set in initView stay valid when the view is recreated.
     */
    public View rootView;
    /**
     * Holds the latest info dialog; showWalletDialog checks it so a second tap while it is showing
     * opens nothing new, and onDestroy cancels it.
     */
    public AlertDialog dialog;
    public View dialogView;

    public Context context;
    public LayoutInflater layoutInflater;
    public ProgressDialog progressDialog;
    public WebView webView;


    public ProgressBar progressBar;
    public LinearLayout contentLayout;
    public LinearLayout noDataLayout;
    public TextView useMoneyText;
    public TextView inputMoneyText;
    public TextView outputMoneyText;

    public TextView useInfoText;
    public ImageView withdrawButton;
    public ImageView transferButton;
    public ImageView billButton;

    /**
     * Account data parsed in loadAccount; null until the first successful account response, and
     * passed as the "consume" extra to the withdraw, bind-card and transfer screens.
     */
    public UserConsume consume;
    public ListView listView;

    public boolean loading;
    public LinearLayout footerLayout;
    public ProgressBar footerProgress;
    public TextView footerMoreText;
    /**
     * Set true only after the contact lookup returns code 0; while true, transfer taps go straight
     * to the transfer screen without repeating the certification steps.
     */
    public boolean memberInfoLoaded;

    public IncomeAdapter adapter;
    public ImageView imageView;
    /**
     * Read once, when the view is first inflated, and used in both wallet URLs.
     */
    public int uid;
    /**
     * Sent as pageNo; a success for page 1 rebuilds the list from scratch, and a failed request
     * for a later page steps this back by one.
     */
    public int page = 1;
    /**
     * Backing list shared with adapter, so edits here show only after notifyDataSetChanged.
     */
    public List<UserInCome> incomes = new ArrayList<>();
    // 0: no bank card bound, otherwise the sign type reported by the server
    public int signType = 0;

    /**
     * Reloads account and wallet data whenever a "refresh_teacher_income" broadcast arrives; it is
     * registered on first inflation in onCreateView and unregistered in onDestroy.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh_teacher_income")) {
                loadAccount();
            }
        }
    };

    /**
     * Runs loadAccount for messages whose what is 1 and ignores all others; initData posts such a
     * message, so the load starts from this handler's queue rather than inside lazyLoad's own
     * call.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 1) {
                return;
            }
            loadAccount();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Refreshed on every call so that dialogs, requests and intents use the current activity.
        context = getActivity();
        // Only the first call inflates, wires listeners and registers the receiver, so the
        // receiver is registered once per fragment instance, matching the single unregister in
        // onDestroy.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.v9_wallet_index_rmb, container, false);
            layoutInflater = LayoutInflater.from(getActivity());
            uid = CrashApplication.getInstance().getUid();
            initView();
            initListeners();
            IntentFilter filter = new IntentFilter();
            filter.addAction("refresh_teacher_income");
            // Registered as exported, so senders outside this app can also deliver the refresh
            // action.
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        }
        // 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除， 要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    public void initView() {
        useMoneyText = (TextView) rootView.findViewById(R.id.use_money);
        useInfoText = (TextView) rootView.findViewById(R.id.use_info);
        withdrawButton = (ImageView) rootView.findViewById(R.id.withdraw);
        transferButton = (ImageView) rootView.findViewById(R.id.transfer);
        billButton = (ImageView) rootView.findViewById(R.id.bill);
        inputMoneyText = (TextView) rootView.findViewById(R.id.input_money);
        outputMoneyText = (TextView) rootView.findViewById(R.id.output_money);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout);
        // The content and no-data panels start hidden and the spinner starts shown; loadWalletData
        // reveals the right panel once data arrives.
        contentLayout.setVisibility(View.GONE);
        listView = (ListView) rootView.findViewById(R.id.listView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The adapter holds the same incomes list this fragment edits; the "mas" argument is
        // passed as given.
        adapter = new IncomeAdapter(context, incomes, "mas");
        listView.setAdapter(adapter);
        // The footer carries a spinner and a "no more data" text that loadWalletData toggles; it
        // is added before any data so it stays at the end of the list.
        footerLayout = (LinearLayout) layoutInflater.inflate(R.layout.v9_listview_footer, null, false);
        footerProgress = (ProgressBar) footerLayout.findViewById(R.id.list_footer_progress);
        footerMoreText = (TextView) footerLayout.findViewById(R.id.tvFooterMore);
        footerMoreText.setVisibility(View.GONE);
        listView.addFooterView(footerLayout);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.nodata_ll);
        noDataLayout.setVisibility(View.GONE);
    }

    public void initListeners() {
        billButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bill screen only when a network is available; otherwise a centered
                // no-network toast is shown and nothing opens.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent i2 = new Intent(context, V9MasWalletBillActivity.class);
                    startActivity(i2);
                    return;
                }
                ToastUtil.showCenterToast(context, getString(R.string.no_network));
            }
        });

        useInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWalletDialog(1, "");
            }
        });

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the TO_GET_CASH_VIEW event with app version and platform, then chooses
                // by signType: 0 opens the bind-card screen, 1 and 2 open the withdraw screen for
                // paid members and show a not-VIP toast for others, and any other value does
                // nothing. Example: hasBank true with signType "2" for a paid member leads to the
                // withdraw screen.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Map<String, Object> segmentation = new HashMap<>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("TO_GET_CASH_VIEW", segmentation, 1);
                    try {
                        int type = signType;
                        if (type == 1) {
                            if (CrashApplication.isPaidMember()) {
                                Intent intent = new Intent(context, V9MasWalletWithdrawPersonActivity.class);
                                intent.putExtra("consume", consume);
                                startActivity(intent);
                            } else {
                                Toast.makeText(context, getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else if (type == 2) {
                            if (CrashApplication.isPaidMember()) {
                                Intent intent = new Intent(context, V9MasWalletWithdrawPersonActivity.class);
                                intent.putExtra("consume", consume);
                                startActivity(intent);
                            } else {
                                Toast.makeText(context, getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else if (type == 0) {
                            Intent intent = new Intent(context, V9MasWalletBindCardActivity.class);
                            intent.putExtra("consume", consume);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                ToastUtil.showCenterToast(context, getString(R.string.no_network));
            }
        });

        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paid members go to the transfer screen at once if memberInfoLoaded is already
                // true, otherwise through checkCertification, which may end in startTransfer;
                // non-members get a toast and the VIP purchase screen with productType "wallet".
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Map<String, Object> segmentation = new HashMap<>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("TO_WALLET_TRANSFER", segmentation, 1);
                    try {
                        if (CrashApplication.isPaidMember()) {
                            if (memberInfoLoaded) {
                                startTransfer();
                            } else {
                                checkCertification();
                            }
                        } else {
                            Toast.makeText(context, getString(R.string.wallet_transfer_notvip), Toast.LENGTH_SHORT)
                                    .show();
                            Intent intent = new Intent(context, V9BuyVipActivity.class);
                            intent.putExtra("productType", "wallet");
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                ToastUtil.showCenterToast(context, getString(R.string.no_network));
            }
        });
    }

    /**
     * Builds a fresh dialog view and WebView on each call that finds no dialog showing, loads the
     * page named by mas_tixian_url with JavaScript and DOM storage on, and shows it in a dialog
     * styled home_dialog.
     */
    public void showWalletDialog(int type, String text) {
        Dialog current = dialog;
        if (current != null && current.isShowing()) {
            return;
        }
        dialogView = LayoutInflater.from(context).inflate(R.layout.webview_dialog, null);
        TextView titleText = (TextView) dialogView.findViewById(androidx.media.R.id.title);
        TextView directionText = (TextView) dialogView.findViewById(R.id.direction);
        TextView knowText = (TextView) dialogView.findViewById(R.id.know);
        titleText.setText(getString(R.string.wallet_my));
        knowText.setVisibility(View.VISIBLE);
        directionText.setVisibility(View.GONE);
        webView = (WebView) dialogView.findViewById(R.id.codeIntroWebView);
        final ProgressBar messageProgressBar = (ProgressBar) dialogView.findViewById(R.id.message_progressBar);
        final TextView messageText = (TextView) dialogView.findViewById(R.id.message_tv);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Wide viewport with overview mode fits the page width to the dialog, and the
        // single-column layout reflows text into that width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl(getString(R.string.mas_tixian_url));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (messageProgressBar.isShown() & messageProgressBar != null) {
                    messageProgressBar.setVisibility(View.GONE);
                }
                messageText.setVisibility(View.GONE);
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Logs each navigation and leaves the decision to the default client behaviour.
                Log.i("ss==", url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Detaching the WebView from its parent before destroying it keeps the dialog's view tree
        // from holding a destroyed WebView.
        knowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    ViewGroup parent = (ViewGroup) webView.getParent();
                    if (parent != null) {
                        parent.removeView(webView);
                    }
                    webView.removeAllViews();
                    webView.destroy();
                }
                dialog.dismiss();
            }
        });
        // A new dialog object replaces the previous one on each call, so the field points at the
        // latest dialog.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        // Back or a tap outside closes the dialog as the button does, WebView included.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                knowText.callOnClick();
            }
        });
        // The custom view is set after show because AlertDialog installs its default content when
        // first shown, which would replace a view set earlier.
        dialog.show();
        dialog.setContentView(dialogView);
    }

    @Override
    public void lazyLoad() {
        Log.i("wallet.loadData", "loadData");
        initData();
    }

    public void initData() {
        // Posts a message with what 1 so that handler calls loadAccount; any other what value
        // would be ignored there.
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * Requests the account for uid with app parameters appended, tagged "wallet_index". On code 0
     * it stores consume, sets signType and chains to loadWalletData; a nonzero code shows the
     * server message instead. The top progress bar is hidden on every outcome, including parse
     * errors and network errors.
     */
    public void loadAccount() {
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/my/app/fc/user/getmoney/account/" + uid);
        Log.i("url=", url);
        new AuthRequest(context, 0, url, "wallet_index", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // Unknown JSON fields are ignored, so extra server fields do not fail the
                    // UserConsume mapping.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        consume = mapper.readValue(data.getJSONObject("consume").toString(), UserConsume.class);
                        // signType arrives as a string, e.g. "1" becomes 1; without a bank it is
                        // set to 0 so withdraw opens the bind-card screen. A non-numeric value
                        // throws, lands in the catch and skips loadWalletData.
                        if (data.getBoolean("hasBank")) {
                            signType = Integer.parseInt(data.getString("signType"));
                        } else {
                            signType = 0;
                        }
                        // Chained here so that a wallet page is requested in this flow only after
                        // consume and signType are set from a code-0 response.
                        loadWalletData();
                    } else {
                        ToastUtil.showCenterToast(WalletIndexFragment2.this.context, object.getString("message"));
                    }
                    // Runs right after the wallet request is issued, so the top spinner hides
                    // before the wallet page arrives.
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Fetches one page of ten wallet records plus the totals for uid; for page 1 the query is
     * "?pageNo=1&pageSize=10" before app parameters are appended. A code-0 response fills the
     * three totals, merges the records into incomes, and shows the list, the no-data panel or the
     * "no more data" footer.
     */
    public void loadWalletData() {
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/my/app/fc/user/wallet/index/" + uid
                + "?pageNo=" + page + "&pageSize=10");
        Log.i("url=", url);
        new AuthRequest(context, 0, url, "wallet_index", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // A failed later page rolls page back by one, e.g. from 3 to 2, undoing the step
                // to the page that failed; page 1 is not lowered.
                loading = false;
                if (page > 1) {
                    page = page - 1;
                }
                progressBar.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject object = new JSONObject(response);
                    // On page 1 the old records are dropped before the response code is checked,
                    // so a first-page response replaces the list rather than extending it.
                    if (page == 1) {
                        incomes.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (object.getInt("code") == 0) {
                        loading = false;
                        JSONObject data = object.getJSONObject("data");
                        JSONObject wallet = data.getJSONObject("wallet");
                        // Each total is the currency symbol string followed by the server value
                        // unchanged, e.g. remainAmount "12.50" shows as the symbol then 12.50.
                        useMoneyText.setText(getString(R.string.currency_symbol_my)
                                + wallet.getString("remainAmount"));
                        inputMoneyText.setText(getString(R.string.currency_symbol_my)
                                + wallet.getString("totalIncome"));
                        outputMoneyText.setText(getString(R.string.currency_symbol_my)
                                + wallet.getString("totalCost"));
                        JSONArray list = data.getJSONArray("list");
                        list.length();
                        // Three outcomes: any records show the list; an empty first page shows the
                        // no-data panel instead; an empty later page keeps the list and shows the
                        // no-more-data footer.
                        if (list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                UserInCome income = mapper.readValue(list.getJSONObject(i).toString(),
                                        UserInCome.class);
                                // Records equal, by UserInCome.equals, to one already held are
                                // skipped, so overlapping pages do not add duplicate rows.
                                if (!incomes.contains(income)) {
                                    incomes.add(income);
                                }
                            }
                            listView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            footerMoreText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else if (page == 1 && list.length() == 0) {
                            listView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            footerMoreText.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.GONE);
                            footerMoreText.setText(getString(R.string.message_board_no_more_data));
                            adapter.notifyDataSetChanged();
                        }
                        // The content panel appears only after a code-0 response; other codes fall
                        // through to a toast of the server message.
                        contentLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    ToastUtil.showCenterToast(WalletIndexFragment2.this.context, object.getString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Asks the server for the member's certification status behind a progress dialog. Certified
     * with a validated mobile goes on to loadContactMyself; certified without one opens the phone
     * check screen (request code 1) with this uid and an empty phone number; not certified opens
     * the member apply screen (request code 2). A nonzero code shows the server message, and a
     * parse error resets memberInfoLoaded.
     */
    private void checkCertification() {
        showProgressDialog("正在进行身份验证");
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/member/certification/status/"
                + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, 0, url, "certification_status", false) {
            @Override
            public void onError(VolleyError error) {
                // The dialog is dismissed on both outcomes, so a failed request does not leave it
                // spinning.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        Log.i("showWxBindDialog", String.valueOf(data.getBoolean("isWxbind")));
                        if (data.getBoolean("isCertification")) {
                            if (data.getBoolean("isMobileValidate")) {
                                loadContactMyself();
                                return;
                            }
                            Member member = new Member();
                            member.setId(CrashApplication.getInstance().getUid());
                            member.setMobilephone("");
                            Intent intent = new Intent(WalletIndexFragment2.this.context, V9PhoneCheckActivity.class);
                            intent.putExtra("member", member);
                            intent.putExtra("from", 1);
                            intent.putExtra("title", "手机验证");
                            startActivityForResult(intent, 1);
                            return;
                        }
                        Intent intent = new Intent(WalletIndexFragment2.this.context, MemeberApplyDialogActivity.class);
                        intent.putExtra("from", 2);
                        startActivityForResult(intent, 2);
                        return;
                    }
                    Toast.makeText(WalletIndexFragment2.this.context, object.getString("message"), Toast.LENGTH_SHORT)
                            .show();
                } catch (Exception e) {
                    memberInfoLoaded = false;
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Last step before a transfer: code 0 sets memberInfoLoaded true and opens the transfer
     * screen, so later taps skip the checks; any other code or a parse error leaves it false and
     * nothing opens.
     */
    private void loadContactMyself() {
        showProgressDialog("正在获取身份信息");
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/ec/contact/myself/"
                + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, 0, url, "contact_myself", false) {
            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    if (new JSONObject(response).getInt("code") == 0) {
                        memberInfoLoaded = true;
                        startTransfer();
                        return;
                    }
                    memberInfoLoaded = false;
                } catch (Exception e) {
                    memberInfoLoaded = false;
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Reuses one ProgressDialog across calls and replaces only its message, so the certification
     * and contact steps share the dialog that their callbacks dismiss.
     */
    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Opens the transfer screen with consume attached; reached from a tap once memberInfoLoaded is
     * true, or from a successful contact lookup.
     */
    public void startTransfer() {
        Intent intent = new Intent(context, V9MasWalletTransferActivity.class);
        intent.putExtra("consume", consume);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Leaving with the info dialog open closes it as the button does, WebView included.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        // Matches the registration condition in onCreateView: with no inflated view the receiver
        // was never registered, so there is nothing to unregister.
        if (rootView != null && context != null) {
            context.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Ties the Countly session to the hosting activity as this fragment starts; onStop ends it
        // as the fragment stops.
        Countly.sharedInstance().onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
