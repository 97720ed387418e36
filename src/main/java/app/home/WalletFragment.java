/*
 * Shows the current user's wallet: a balance, total income and cost, a paged list of wallet
 * records, and buttons for bill, withdrawal, transfer and an info dialog. Loading starts when
 * lazyLoad posts message 1 to the handler, which calls loadAccountBalance; on success that request
 * sets userConsume and signType and then chains into loadWalletRecords, which fills the header
 * figures and incomeList. A "refresh_wallet_index_cny" broadcast reruns the same chain. The
 * withdraw and transfer handlers read signType, userConsume and memberValid, so what they do
 * depends on how far loading and the checkCertification to fetchContactInfo chain have got.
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

import app.adapter.IncomeAdapter;
import app.home3.LazyLoadFragment;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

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
import net.syrivik.mima96.activity.wallet.V9WalletBillActivity;
import net.syrivik.mima96.activity.wallet.V9WalletBindCardActivity;
import net.syrivik.mima96.activity.wallet.V9WalletTransferActivity;
import net.syrivik.mima96.activity.wallet.V9WalletWithdrawPersonActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.finance.UserConsume;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * lazyLoad is overridden as the entry point for loading data; when it runs is decided by
 * LazyLoadFragment.
 */
public class WalletFragment extends LazyLoadFragment {
    /**
     * Kept across onCreateView calls, so the views, listeners and broadcast registration are set
     * up only on the first call.
     */
    private View rootView;
    /**
     * 余额
     */
    private TextView use_money;
    private TextView use_info;
    /**
     * 提现按钮
     */
    private ImageView cash_withdraw;
    /**
     * 转账按钮
     */
    private ImageView cash_transfer;
    /**
     * 账单按钮
     */
    private ImageView cash_meb_bill;
    /**
     * 总收入
     */
    private TextView tvInputMoney;
    /**
     * 总支出
     */
    private TextView tvOutputMoney;
    /**
     * 整个内容布局
     */
    private LinearLayout ll;
    /**
     * 列表
     */
    private ListView listView;
    /**
     * 进度条
     */
    private ProgressBar progressBar;
    /**
     * 列表适配器
     */
    private IncomeAdapter adapter;
    /**
     * Shown only when the first page of records comes back empty; hidden in every other case.
     */
    private LinearLayout nodata_ll;
    /**
     * 加载更多布局
     */
    private LinearLayout footerView;
    private ProgressBar footerProgress;
    private TextView footerMore;
    /**
     * Cleared to false when a records request ends with a success code or an error.
     */
    private boolean loading;
    /**
     * Page sent by loadWalletRecords (1-based, 10 records per page). Page 1 empties incomeList
     * before new records are added. A failed request decrements it, but only when it is above 1.
     */
    public int pageNo = 1;
    /**
     * 理财中心用户消费对象
     */
    private UserConsume userConsume;
    /**
     * Replaced each time showWebDialog builds a dialog, and destroyed by that dialog's confirm
     * button.
     */
    public WebView webView;
    /**
     * The info dialog. While it is showing, further showWebDialog calls return at once, so dialogs
     * never stack.
     */
    private AlertDialog alertDialog;
    private Context context;
    private LayoutInflater inflater;
    private ImageView icon;

    private View dialogView;


    /**
     * 账单列表
     */
    public List<UserInCome> incomeList = new ArrayList<>();

    /**
     * 用户id
     */
    private int userId;
    /**
     * Becomes true only when fetchContactInfo gets code 0. After that, transfer taps open the
     * transfer screen without the certification requests. Any failure in those requests sets it to
     * false.
     */
    private boolean memberValid;
    private ProgressDialog progressDialog;
    /**
     * 0 means no bank card, which is also the value before the first balance load. When the server
     * reports hasBank, it holds the server's signType parsed as an int. Only 0, 1 and 2 lead
     * anywhere in the withdraw handler.
     */
    public int signType = 0;

    /**
     * Registered when the view is first built in onCreateView and unregistered in onDestroy. Each
     * matching broadcast reloads the balance and then the records.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter lists only this one action, so the check guards against any other intent
            // reaching the receiver.
            if (intent.getAction().equals("refresh_wallet_index_cny")) {
                loadAccountBalance();
            }
        }
    };


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("index.online.msg", String.valueOf(msg.what));
            switch (msg.what) {
                case 1:
                    //加载理财中心账户余额
                    loadAccountBalance();
                    break;
            }
        }
    };

    /**
     * 加载余额账户信息
     */
    public void loadAccountBalance() {
        String url = "https://api.wallet-service.example/apiv3/app/a2i/fc/user/getmoney/account/" + userId;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        // The request object is not stored. Only its callbacks are overridden here, and each fills
        // this fragment's fields.
        new AuthRequest(context, Request.Method.GET, url, "wallet_index", false) {

            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // Unknown JSON fields are ignored so that extra server fields do not make
                    // readValue throw.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonData = new JSONObject(response);
                    if (jsonData.getInt("code") == 0) {
                        JSONObject data = jsonData.getJSONObject("data");
                        userConsume = mapper.readValue(data.getJSONObject("consume").toString(), UserConsume.class);
                        if (data.getBoolean("hasBank")) {
                            String selectSignType = data.getString("signType");
                            // parseInt throws on non-numeric text. The catch below then leaves
                            // signType at its previous value and skips loading the records.
                            signType = Integer.parseInt(selectSignType);
                        } else {
                            signType = 0;
                        }
                        // Records load only after the balance succeeds, so userConsume is already
                        // set when the list and totals appear.
                        loadWalletRecords();
                    } else {
                        ToastUtil.showCenterToast(context, jsonData.getString("message"));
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
     * Called once from onCreateView, after initViews has found the views these listeners attach
     * to.
     */
    public void bindClickListeners() {
        //跳转到理财中心账单
        cash_meb_bill.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Without a network, each button only shows a toast and opens nothing.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent i = new Intent(context, V9WalletBillActivity.class);
                    startActivity(i);
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });
        use_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                //展示协议说明
                showWebDialog(1, "");
            }
        });
        //跳转到提现页面
        cash_withdraw.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // The analytics event is recorded on every tap with network, before any branch
                    // is chosen.
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    //版本
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("TO_GET_CASH_VIEW", segmentation, 1);
                    try {
                        // Cases 1 and 2 behave the same way: a paid member opens withdrawal with
                        // userConsume, and anyone else gets a toast. Case 0 opens card binding.
                        // Any other value does nothing. Before the balance loads, signType is 0
                        // and userConsume is null, so a tap opens card binding with a null extra.
                        switch (signType) {
                            case 1:
                                if (CrashApplication.isPaidMember()) {   //判断是否是VIP，是VIP后到提现
                                    Intent intent = new Intent(context, V9WalletWithdrawPersonActivity.class);
                                    intent.putExtra("consume", userConsume);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(context, getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 2:
                                if (CrashApplication.isPaidMember()) {   //判断是否是VIP，是VIP后到提现
                                    Intent intent = new Intent(context, V9WalletWithdrawPersonActivity.class);
                                    intent.putExtra("consume", userConsume);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(context, getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 0:    //没绑定银行卡
                                Intent intent = new Intent(context, V9WalletBindCardActivity.class);
                                intent.putExtra("consume", userConsume);
                                startActivity(intent);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });
        cash_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    //版本
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("TO_WALLET_TRANSFER", segmentation, 1);
                    try {
                        // A non-member is sent to the VIP purchase screen with productType
                        // "wallet". A member opens the transfer screen directly once memberValid
                        // is true; otherwise the member goes through the certification chain
                        // first.
                        if (CrashApplication.isPaidMember()) {   //判断是否是VIP，是VIP后到转账
                            if (memberValid) {
                                startTransferActivity();
                            } else {
                                checkCertification();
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
     * 提现
     */
    public void showWebDialog(int type, String sLabel) {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        dialogView = LayoutInflater.from(context).
                inflate(R.layout.webview_dialog, null);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.title);
        TextView tvDirection = (TextView) dialogView.findViewById(R.id.direction);
        TextView tvKnow = (TextView) dialogView.findViewById(R.id.know);
        tvTitle.setText(getString(R.string.wallet_my));
        tvKnow.setVisibility(View.VISIBLE);
        tvDirection.setVisibility(View.GONE);
        webView = (WebView) dialogView.findViewById(R.id.codeIntroWebView);
        final ProgressBar message_progressBar = (ProgressBar) dialogView.findViewById(R.id.message_progressBar);
        final TextView message_tv = (TextView) dialogView.findViewById(R.id.message_tv);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        //自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The page is requested before the WebViewClient is set, so loading starts first and the
        // client is attached immediately afterwards.
        webView.loadUrl(getString(R.string.tixian_url));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // When the page finishes, the spinner and loading text are hidden. Then a script
                // passes the html element's innerHTML to window.local_obj.showSource.
                if (message_progressBar.isShown() & message_progressBar != null) {
                    message_progressBar.setVisibility(View.GONE);
                }
                message_tv.setVisibility(View.GONE);
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("ss==", url);
                // Returns the default result, so the WebView loads each link itself; every URL is
                // logged.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        tvKnow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (webView != null) {
                    // The WebView is detached from its parent and its children are removed before
                    // destroy(), which the platform expects before a WebView is destroyed.
                    ViewGroup parent = (ViewGroup) webView.getParent();
                    if (parent != null) {
                        parent.removeView(webView);
                    }
                    webView.removeAllViews();
                    webView.destroy();
                }
                // dismiss() does not fire the cancel listener, so this path does not loop back.
                // cancel() reaches this handler only once, through callOnClick.
                alertDialog.dismiss();
            }
        });
        // Built with an empty content area; the custom view is attached only after show().
        alertDialog = new AlertDialog.Builder(context, R.style.home_dialog)
                .create();
        // Back or a tap outside closes the dialog as the button does, WebView included.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs the confirm listener directly, so cancel gets the same WebView teardown and
                // dismiss.
                tvKnow.callOnClick();
            }
        });
        alertDialog.show();
        // This call comes after show() because AlertDialog installs its own layout the first time
        // it is shown. Setting the content earlier would be overwritten.
        alertDialog.setContentView(dialogView);
    }

    /**
     * 加载账单数据
     */
    public void loadWalletRecords() {
        String url = "https://api.wallet-service.example/apiv3/app/a2i/fc/user/wallet/index/" + userId + "?pageNo=" + pageNo + "&pageSize=10";
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "wallet_index", false) {

            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
                loading = false;
                // Rolls the page back so a retry asks for the same page again. For example, a
                // failed page 3 leaves pageNo at 2, while a failed page 1 stays at 1.
                if (pageNo > 1) {
                    pageNo = pageNo - 1;
                }
                progressBar.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonData = new JSONObject(response);
                    // The list is cleared before the code is checked, so a non-zero code on page 1
                    // still leaves it empty.
                    if (pageNo == 1) {
                        incomeList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (jsonData.getInt("code") == 0) {
                        loading = false;
                        JSONObject data = jsonData.getJSONObject("data");
                        JSONObject wallet = data.getJSONObject("wallet");
                        use_money.setText(getString(R.string.currency_symbol) + wallet.getString("remainAmount"));
                        tvInputMoney.setText(getString(R.string.currency_symbol) + wallet.getString("totalIncome"));
                        tvOutputMoney.setText(getString(R.string.currency_symbol) + wallet.getString("totalCost"));
                        JSONArray list = data.getJSONArray("list");
                        int length = list.length();
                        if (list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                UserInCome inCome = mapper.readValue(list.getJSONObject(i).toString(), UserInCome.class);
                                // contains relies on UserInCome.equals to skip records that
                                // overlapping pages return twice.
                                if (!incomeList.contains(inCome)) {
                                    incomeList.add(inCome);
                                }
                            }
                            listView.setVisibility(View.VISIBLE);
                            nodata_ll.setVisibility(View.GONE);
                            footerMore.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else if (pageNo == 1 && list.length() == 0) {
                            listView.setVisibility(View.GONE);
                            nodata_ll.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            footerMore.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.GONE);
                            footerMore.setText(getString(R.string.message_board_no_more_data));
                            adapter.notifyDataSetChanged();
                        }
                        // The content block, hidden in initViews, is revealed only after a
                        // successful records response.
                        ll.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.showCenterToast(context, jsonData.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }

        };
    }

    /**
     * Needs rootView, inflater and context to be set first, as onCreateView does. The content
     * stays hidden and the spinner shows until records arrive. The footer is added once, along
     * with the adapter that wraps incomeList.
     */
    public void initViews() {
        //余额
        use_money = (TextView) rootView.findViewById(R.id.use_money);
        use_info = (TextView) rootView.findViewById(R.id.use_info);
        //提现按钮
        cash_withdraw = (ImageView) rootView.findViewById(R.id.withdraw);
        //转账按钮
        cash_transfer = (ImageView) rootView.findViewById(R.id.transfer);
        //账单按钮
        cash_meb_bill = (ImageView) rootView.findViewById(R.id.bill);
        tvInputMoney = (TextView) rootView.findViewById(R.id.input_money);
        tvOutputMoney = (TextView) rootView.findViewById(R.id.output_money);
        ll = (LinearLayout) rootView.findViewById(R.id.linearLayout);
        ll.setVisibility(View.GONE);
        listView = (ListView) rootView.findViewById(R.id.listView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        adapter = new IncomeAdapter(context, incomeList, "cny");
        listView.setAdapter(adapter);

        footerView = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        footerMore = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerMore.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        nodata_ll = (LinearLayout) rootView.findViewById(R.id.nodata_ll);
        nodata_ll.setVisibility(View.GONE);
    }

    /**
     * Reuses a single ProgressDialog and only changes its message. Both certification requests
     * share it, and each request's callbacks dismiss it.
     */
    public void showProgress(String hintText) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage(hintText);
        progressDialog.show();
    }

    /**
     * Asks for the certification status of the current uid. Certified with a validated phone leads
     * to fetchContactInfo. Certified without one opens phone checking (request code 1) with a
     * Member holding the uid and an empty phone. Not certified opens the apply screen (request
     * code 2). A non-zero code shows the server message in a toast.
     */
    private void checkCertification() {
        showProgress("正在进行身份验证");
        String url = "https://api.wallet-service.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "certification_status", false) {

            @Override
            public void onError(VolleyError e) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                e.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // getBoolean throws if "isWxbind" is missing. The catch then sets
                        // memberValid to false and skips the branches below.
                        Log.i("showWxBindDialog", String.valueOf(data.getBoolean("isWxbind")));
                        if (data.getBoolean("isCertification")) {   //已通过 进入手机认证
                            if (data.getBoolean("isMobileValidate")) {   //手机已认证
                                fetchContactInfo();
                            } else {  //手机没认证过
                                Member member = new Member();
                                member.setId(CrashApplication.getInstance().getUid());
                                member.setMobilephone("");
                                Intent intent = new Intent(context, V9PhoneCheckActivity.class);
                                intent.putExtra("member", member);
                                intent.putExtra("from", 1);
                                intent.putExtra("title", "手机验证");
                                startActivityForResult(intent, 1);
                            }
                        } else {   //未通过 先认证
                            Intent intent = new Intent(context, MemeberApplyDialogActivity.class);
                            intent.putExtra("from", 2);
                            startActivityForResult(intent, 2);
                        }
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    memberValid = false;
                    e.printStackTrace();
                }
            }

        };
    }


    /**
     * 校验 实名制通讯录
     */
    private void fetchContactInfo() {
        showProgress("正在获取身份信息");
        String url = "https://api.wallet-service.example/apiv3/app/a2i/ec/contact/myself/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "contact_myself", false) {

            @Override
            public void onError(VolleyError e) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                e.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject jsonData = new JSONObject(response);
                    if (jsonData.getInt("code") == 0) {
                        memberValid = true;
                        startTransferActivity();
                    } else {
                        memberValid = false;
                    }
                } catch (Exception e) {
                    memberValid = false;
                    e.printStackTrace();
                }
            }

        };
    }

    /**
     * Passes userConsume as it stands, which is null until the balance request has succeeded.
     */
    public void startTransferActivity() {
        Intent intent = new Intent(context, V9WalletTransferActivity.class);
        intent.putExtra("consume", userConsume);
        startActivity(intent);
    }

    /**
     * Posting message 1 instead of calling loadAccountBalance directly runs the load on the
     * handler's looper, after the current callback has returned.
     */
    public void initData() {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void lazyLoad() {
        Log.i("wallet.loadData", "loadData");
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.v9_wallet_index_rmb, container, false);
            this.inflater = LayoutInflater.from(getActivity());
            userId = CrashApplication.getInstance().getUid();
            initViews();
            bindClickListeners();

            IntentFilter filter = new IntentFilter();
            filter.addAction("refresh_wallet_index_cny");
            // The export flag is passed explicitly, as newer Android versions require for
            // receivers registered at runtime.
            context.registerReceiver(refreshReceiver, filter, Context.RECEIVER_EXPORTED);
        }
        ViewGroup group = (ViewGroup) rootView.getParent();
        if (group != null) {
            group.removeView(rootView);
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        // Leaving with the info dialog open closes it as the button does, WebView included.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
        }
        // A non-null rootView means onCreateView registered the receiver, so unregistering here
        // matches that one registration.
        if (rootView != null) {
            context.unregisterReceiver(refreshReceiver);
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
        Countly.sharedInstance().onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }


}
