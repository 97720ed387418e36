/*
 * Shows a wallet screen with a balance, total income and total spending, plus a paged list of
 * income records, and routes its buttons to the bill, withdraw, bind-card and transfer screens.
 * Loading is a chain: lazyLoad posts a message, the handler calls loadWalletIndex, and a
 * successful wallet response then calls loadIncomePage. A "refresh_wallet_index_tw" broadcast
 * re-runs the same chain. loadWalletIndex sets consume and signType, which the click handlers read
 * later. The transfer button may first run two requests in sequence, fetchCertificationStatus and
 * then fetchContactInfo, and caches their success in contactLoaded. onCreateView must have run
 * initViews before any request callback touches the views.
 */
package app.home;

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

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.adapter.IncomeAdapter;

import app.home3.LazyLoadFragment;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MemeberApplyDialogActivity;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.login.V9PhoneCheckActivity;
import net.syrivik.mima96.activity.wallet.tw.V9TwWalletBillActivity;
import net.syrivik.mima96.activity.wallet.tw.V9TwWalletBindCardActivity;
import net.syrivik.mima96.activity.wallet.tw.V9TwWalletTransferActivity;
import net.syrivik.mima96.activity.wallet.tw.V9TwWalletWithdrawPersonActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.finance.UserConsume;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.json.JSONArray;
import org.json.JSONObject;

public class TwWalletIndexFragment extends LazyLoadFragment {
    /**
     * Inflated once and reused across onCreateView calls. Being non-null also tells onDestroy that
     * the refresh receiver was registered.
     */
    public View rootView;
    public LayoutInflater inflater;

    private LinearLayout contentLayout;
    private ListView listView;
    private ProgressBar progressBar;
    /**
     * Read once in onCreateView and put into both wallet request paths.
     */
    public int uid;
    public LinearLayout footerView;
    private ProgressBar footerProgressBar;
    private TextView footerMoreText;
    private boolean isLoading;
    /**
     * Set to 0 when the wallet response reports no bank, otherwise parsed from the server's
     * signType string. The withdraw click acts on 0, 1 and 2, and any other value does nothing.
     */
    public int signType = 0;
    /**
     * Filled from the "consume" object of the wallet response and passed as the "consume" extra to
     * the withdraw, bind-card and transfer screens. It stays null until the first wallet load
     * succeeds.
     */
    private UserConsume consume;
    /**
     * Becomes true once the contact-info request succeeds, so later transfer taps skip both
     * checks. Any failure in that chain resets it to false.
     */
    private boolean contactLoaded;
    private Context context;
    private TextView useMoneyText;
    public TextView useInfoText;
    public ImageView withdrawButton;
    public ImageView transferButton;
    public ImageView billButton;
    private TextView inputMoneyText;
    private TextView outputMoneyText;
    public ImageView refreshButton;
    private WebView webView;

    private LinearLayout noDataLayout;
    private IncomeAdapter adapter;
    /**
     * The page number requested by loadIncomePage, starting at 1. Page 1 clears the list first,
     * and the error path never rolls it below 1.
     */
    public int pageNo = 1;
    /**
     * The same list instance is handed to the adapter in initViews, so adding to it and then
     * calling notifyDataSetChanged redraws the list.
     */
    public List<UserInCome> incomeList = new ArrayList<UserInCome>();

    private ProgressDialog progressDialog;

    /**
     * Only one info dialog is shown at a time, because showWebDialog returns early while this one
     * is showing.
     */
    private android.app.AlertDialog webDialog;
    public View dialogView;

    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is registered in onCreateView, so this check guards against other
            // intents that reach the receiver. It re-runs the whole load chain.
            if (intent.getAction().equals("refresh_wallet_index_tw")) {
                loadWalletIndex();
            }
        }
    };

    /**
     * Requests the account summary for uid. On code 0 it deserializes consume, derives signType
     * and then chains into loadIncomePage. The main progress bar is hidden on every outcome:
     * success, server error, parse exception and network error.
     */
    public void loadWalletIndex() {
        String url ="https://api.walletapp.example/apiv3/tw/app/fc/user/getmoney/account/"+ uid;

        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "wallet_index", false) {
            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Without this setting, a consume field with no matching UserConsume property
                    // would make readValue throw, and the whole response would be dropped in the
                    // catch below.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(response);
                    // Code 0 means success. For any other code the server's message is shown as a
                    // toast and the income list is not reloaded.
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject consumeJson = data.getJSONObject("consume");
                        String jsonContent = consumeJson.toString();
                        consume = objectMapper.readValue(jsonContent, UserConsume.class);
                        boolean hasBank = data.getBoolean("hasBank");
                        if (hasBank) {
                            // signType comes as a string, for example "2" gives 2. A non-numeric
                            // value throws and is caught below, which leaves the previous signType
                            // in place and skips loadIncomePage.
                            signType = Integer.parseInt(data.getString("signType"));
                        } else {
                            signType = 0;
                        }
                        // Runs only after consume and signType are set, so the list and balances
                        // load only after the wallet response has succeeded.
                        loadIncomePage();

                    } else {
                        String message = jsonObject.getString("message");
                        ToastUtil.showCenterToast(context, message);
                    }
                    progressBar.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }


            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        };

    }

    /**
     * Called once from onCreateView, after initViews has looked up the buttons it uses.
     */
    public void bindClickListeners() {
        billButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, V9TwWalletBillActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });
        useInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showWebDialog reads neither of these arguments. It always loads the same
                // resource URL.
                showWebDialog(1,"");

            }
        });
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // The Countly event with app version and platform is recorded before the
                    // branch below, so it counts taps even when no screen opens.
                    Map<String, Object> event4Map =new HashMap<>();
                    event4Map.put("appVersion","Android" + CrashApplication.version);
                    event4Map.put("appPlat","Android");
                    Countly.sharedInstance().events().recordEvent("TO_GET_CASH_VIEW",event4Map,1);
                    try {
                        // Types 1 and 2 take the same path: paid members open the withdraw screen
                        // and other users get a toast. Type 0 opens the bind-card screen with no
                        // membership check. Any other value does nothing.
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
                            //未签约
                            Intent intent = new Intent(context, V9TwWalletBindCardActivity.class);
                            intent.putExtra("consume", consume);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });

        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Map<String, Object> event4Map =new HashMap<>();
                    event4Map.put("appVersion","Android" + CrashApplication.version);
                    event4Map.put("appPlat","Android");
                    Countly.sharedInstance().events().recordEvent("TO_WALLET_TRANSFER",event4Map,1);
                    try {
                        // Non-members get a toast and are sent to the VIP purchase screen with
                        // productType "wallet". Members go straight to transfer if contactLoaded
                        // is already true. Otherwise they go through the certification check,
                        // which may end in openTransferPage.
                        if (CrashApplication.isPaidMember()) {
                            if (contactLoaded) {
                                openTransferPage();
                            } else {
                                fetchCertificationStatus();
                            }
                        } else {
                            Toast.makeText(context, getString(R.string.wallet_transfer_notvip), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, V9BuyVipActivity.class);
                            intent.putExtra("productType", "wallet");
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });
    }

    /**
     * Builds a new dialog and WebView on every call unless one is already showing. The page
     * address comes from a string resource, and JavaScript and DOM storage are enabled for it.
     */
    public void  showWebDialog(int mode,String value) {
        if(webDialog!=null&&webDialog.isShowing()){
            return;
        }
        dialogView = LayoutInflater.from(context).inflate(R.layout.webview_dialog, null);
        TextView titleTV = (TextView) dialogView.findViewById(androidx.media.R.id.title);
        TextView directionTV = (TextView) dialogView.findViewById(R.id.direction);
        TextView knowTV = (TextView) dialogView.findViewById(R.id.know);
        titleTV.setText(getString(R.string.wallet_my));
        knowTV.setVisibility(View.VISIBLE);
        directionTV.setVisibility(View.GONE);
        // The webView field is replaced on each call. The dismiss listener below destroys it and
        // sets it back to null.
        webView = (WebView) dialogView.findViewById(R.id.codeIntroWebView);
        // This local variable belongs to the dialog and hides the fragment's progressBar field
        // inside the WebViewClient below.
        final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.message_progressBar);
        final TextView tvMessage = (TextView) dialogView.findViewById(R.id.message_tv);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.loadUrl(getString(R.string.tw_tixian_url));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar.isShown() & progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                tvMessage.setVisibility(View.GONE);
                // After each page finishes loading, this passes the inner HTML of the html element
                // to window.local_obj.showSource in the page context.
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("ss==", url);
                // This returns the default result, so the WebView keeps handling navigation
                // itself. The override only logs the URL.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        knowTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing triggers the dismiss listener, which tears down the WebView.
                webDialog.dismiss();
            }
        });
        webDialog = new android.app.AlertDialog.Builder(context, R.style.home_dialog).create();
        webDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (webView != null) {
                    // The WebView is detached from its parent before destroy; this runs however
                    // the dialog is dismissed.
                    ViewGroup parent = (ViewGroup) webView.getParent();
                    if (parent != null)
                        parent.removeView(webView);
                    webView.removeAllViews();
                    webView.destroy();
                    // Clearing the field makes the null check skip a second destroy if the dismiss
                    // listener runs again.
                    webView = null;
                }
            }
        });
        // show() comes first so the dialog window exists. setContentView then replaces the
        // AlertDialog's own layout with dialogView.
        webDialog.show();
        webDialog.setContentView(dialogView);

    }

    /**
     * Fetches page pageNo with 10 items per page. It updates the three money labels, appends new
     * records and picks one of three list states: rows present, empty first page (no-data layout),
     * or empty later page (footer reads "no more data").
     */
    public void loadIncomePage() {

        String url = "https://api.walletapp.example/apiv3/tw/app/fc/user/wallet/index/"+uid+"?pageNo=" + pageNo + "&pageSize=10";
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "wallet_index", false) {
            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(response);
                    // This clear runs before the code check. A page-1 response with a non-zero
                    // code therefore leaves the list empty, with only the toast shown.
                    if (pageNo == 1) {
                        incomeList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (jsonObject.getInt("code") == 0) {
                        isLoading = false;
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject walletJo = data.getJSONObject("wallet");
                        // Server values are joined as raw strings after the currency symbol, for
                        // example the symbol followed by "120.50". No number formatting is
                        // applied.
                        useMoneyText.setText(getString(R.string.currency_symbol_tw) + walletJo.getString("remainAmount"));
                        inputMoneyText.setText(getString(R.string.currency_symbol_tw) + walletJo.getString("totalIncome"));
                        outputMoneyText.setText(getString(R.string.currency_symbol_tw) + walletJo.getString("totalCost"));
                        JSONArray listJa = data.getJSONArray("list");
                        int count = listJa.length();
                        if (listJa.length() > 0) {
                            for (int i = 0; i < listJa.length(); i++) {
                                JSONObject incomeJson = listJa.getJSONObject(i);
                                String income = incomeJson.toString();
                                UserInCome inIncome = objectMapper.readValue(income, UserInCome.class);
                                // Skips any record that is equal, by UserInCome.equals, to one
                                // already in the list, so reloading a page does not duplicate
                                // matching rows.
                                if (!incomeList.contains(inIncome)) {
                                    incomeList.add(inIncome);
                                }

                            }
                            footerMoreText.setVisibility(View.GONE);
                            footerProgressBar.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();

                        } else if (pageNo == 1 && listJa.length() == 0) {
                            listView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            footerProgressBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            footerMoreText.setVisibility(View.VISIBLE);
                            footerProgressBar.setVisibility(View.GONE);
                            footerMoreText.setText(getString(R.string.message_board_no_more_data));
                            adapter.notifyDataSetChanged();
                        }
                        // contentLayout is hidden in initViews and only appears after the first
                        // successful code-0 page.
                        contentLayout.setVisibility(View.VISIBLE);
                    } else {
                        String message = jsonObject.getString("message");
                        ToastUtil.showCenterToast(context, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // After a parse failure only the spinner is hidden. Labels and rows already
                    // applied before the exception stay as they are.
                    progressBar.setVisibility(View.GONE);
                }


            }

            @Override
            public void onError(VolleyError error) {
                // A failed request rolls pageNo back by one when it is above 1, so for example 3
                // becomes 2. Page 1 stays at 1.
                isLoading = false;
                if (pageNo > 1) {
                    pageNo--;
                }
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Needs rootView and inflater to be set first. The content and no-data areas start hidden and
     * the spinner starts visible until loadIncomePage decides what to show.
     */
    public void initViews() {
        useMoneyText = (TextView) rootView.findViewById(R.id.use_money);
        useInfoText= (TextView) rootView.findViewById(R.id.use_info);
        withdrawButton = (ImageView) rootView.findViewById(R.id.withdraw);
        transferButton = (ImageView) rootView.findViewById(R.id.transfer);
        billButton = (ImageView) rootView.findViewById(R.id.bill);
        inputMoneyText = (TextView) rootView.findViewById(R.id.input_money);
        outputMoneyText = (TextView) rootView.findViewById(R.id.output_money);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout);
        contentLayout.setVisibility(View.GONE);
        listView = (ListView) rootView.findViewById(R.id.listView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The "tw" argument and the shared incomeList are passed to the adapter. Rows come only
        // from loadIncomePage adding to that list.
        adapter = new IncomeAdapter(context, incomeList, "tw");
        listView.setAdapter(adapter);
        footerView = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerMoreText.setVisibility(View.GONE);
        // The footer is attached once. loadIncomePage then toggles its progress bar and "no more
        // data" text.
        listView.addFooterView(footerView);

        noDataLayout = (LinearLayout) rootView.findViewById(R.id.nodata_ll);
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * Uses the application's uid, which is the same value onCreateView stores in uid. If the user
     * is certified and the mobile number is validated, it chains to fetchContactInfo. Certified
     * users without a validated mobile go to phone check with request code 1. Users who are not
     * certified go to the apply dialog with request code 2.
     */
    private void fetchCertificationStatus() {
        showProgress("正在进行身份验证");
        String url = "https://api.walletapp.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "certification_status", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG","onMySuccess: "+response);
                // The progress dialog is dismissed before parsing, so it closes even when the body
                // is malformed.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        boolean isWxbind = data.getBoolean("isWxbind");
                        Log.i("showWxBindDialog", String.valueOf(isWxbind));
                        boolean isCertification = data.getBoolean("isCertification");
                        if (isCertification) {
                            boolean isMobileValidate = data.getBoolean("isMobileValidate");
                            if(isMobileValidate){
                                fetchContactInfo();
                            }else{
                                // The phone check screen gets a Member carrying only the current
                                // uid and an empty phone number, with from set to 1.
                                Member member=new Member();
                                member.setId(CrashApplication.getInstance().getUid());
                                member.setMobilephone("");
                                Intent intent = new Intent(context, V9PhoneCheckActivity.class);
                                intent.putExtra("member", member);
                                intent.putExtra("from", 1);
                                intent.putExtra("title", "手机验证");
                                startActivityForResult(intent, 1);
                            }

                        } else {
                            Intent intent = new Intent(context, MemeberApplyDialogActivity.class);
                            intent.putExtra("from", 2);
                            startActivityForResult(intent, 2);
                        }

                    } else {
                        // A non-zero code shows the server message and leaves contactLoaded
                        // unchanged.
                        String message = jsonObject.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    contactLoaded = false;
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();
            }
        };
    }

    /**
     * A single ProgressDialog is created lazily and reused. Each of the two checks swaps in its
     * own message before showing it.
     */
    public void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Second step of the transfer check. Code 0 sets contactLoaded and opens the transfer screen
     * right away. Any other code clears contactLoaded without a message.
     */
    private void fetchContactInfo() {
        showProgress("正在获取身份信息");

        String url = "https://api.walletapp.example/apiv3/app/a2i/ec/contact/myself/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "contact_myself", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG","onMySuccess: "+response);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        contactLoaded = true;
                        openTransferPage();
                    }else{
                        contactLoaded = false;
                    }


                } catch (Exception e) {
                    contactLoaded = false;
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();
            }
        };
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the fragment. Message 1 starts the wallet load, and other values are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadWalletIndex();
                    break;
            }
        }
    };

    /**
     * Passes consume as it stands. It is null if no wallet load has succeeded yet.
     */
    public void openTransferPage() {
        Intent intent = new Intent(context, V9TwWalletTransferActivity.class);
        intent.putExtra("consume", consume);
        startActivity(intent);
    }


    /**
     * Posting message 1 makes loadWalletIndex run on a later turn of the handler's message loop,
     * not inside lazyLoad's own call.
     */
    public void initData() {
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    @Override
    public void lazyLoad() {
        Log.i("wallet.loadData","loadData");
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is refreshed on every call, but the views, adapter and receiver built below
        // keep the context from their first call.
        this.context=getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.v9_wallet_index_rmb, container,
                    false);
            this.inflater = LayoutInflater.from(getActivity());
            // uid is captured here once and is not re-read if the logged-in account changes later.
            uid = CrashApplication.getInstance().getUid();
            initViews();
            bindClickListeners();
            IntentFilter filter = new IntentFilter();
            filter.addAction("refresh_wallet_index_tw");
            // The receiver is registered only together with the first inflation. onDestroy
            // unregisters it only while rootView is non-null, which keeps the two calls paired.
            context.registerReceiver(refreshReceiver, filter, Context.RECEIVER_EXPORTED);
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，
        // 要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Leaving with the info dialog open closes it as the button does, WebView included.
        if (webDialog != null && webDialog.isShowing()) {
            webDialog.cancel();
        }
        if (rootView != null) {
            // Setting rootView to null means the next onCreateView rebuilds the views and
            // registers the receiver again.
            context.unregisterReceiver(refreshReceiver);
            rootView = null;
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
        // Countly's session start and stop follow this fragment's onStart and onStop, using the
        // host activity.
        Countly.sharedInstance().onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();

    }
}
