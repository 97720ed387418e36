/*
 * Shows a wallet screen with the current balance, total income and total cost, plus a paged list
 * of income records. Loading runs as a chain: a handler message calls loadBalance, and only its
 * successful reply calls loadWalletIndex for the totals and list. loadBalance also stores consume
 * and signType, which the withdraw and transfer buttons read later. A transfer tap first checks
 * membership, then certification and phone validation, then loads the user's contact record before
 * the transfer screen opens. A broadcast reruns the balance chain, and an info button opens a
 * dialog with an embedded WebView that is destroyed when the dialog closes.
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

import app.home3.LazyLoadFragment;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.IncomeAdapter;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MemeberApplyDialogActivity;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.login.V9PhoneCheckActivity;
import net.syrivik.mima96.activity.wallet.sg.V9SgWalletBillActivity;
import net.syrivik.mima96.activity.wallet.sg.V9SgWalletBindCardActivity;
import net.syrivik.mima96.activity.wallet.sg.V9SgWalletTransferActivity;
import net.syrivik.mima96.activity.wallet.sg.V9SgWalletWithdrawPersonActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.finance.UserConsume;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment keeps its inflated view in rootView across onCreateView calls, so views, listeners
 * and the receiver are set up once per instance.
 */
public class WalletIndexFragment3 extends LazyLoadFragment {
    public View rootView;
    public Context context;
    public LayoutInflater inflater;
    public TextView useMoneyText;
    public TextView useInfoText;
    public ImageView withdrawButton;
    public ImageView transferButton;
    public ImageView billButton;
    public TextView inputMoneyText;
    public TextView outputMoneyText;
    public LinearLayout contentLayout;
    public LinearLayout noDataLayout;
    public ListView listView;
    public ProgressBar progressBar;
    public TextView footerMoreText;
    public LinearLayout footerView;
    public ProgressBar footerProgress;
    /**
     * Cleared whenever a page request finishes, with or without error, and left unchanged when a
     * reply cannot be parsed.
     */
    public boolean loading;
    /**
     * Page 1 is special: a page-1 reply clears incomeList first, and an empty page 1 shows the
     * no-data layout instead of the "no more data" footer.
     */
    public int pageNo = 1;
    /**
     * This same list instance is handed to IncomeAdapter, so adding to it and then calling
     * notifyDataSetChanged is how new rows reach the screen.
     */
    public List<UserInCome> incomeList = new ArrayList<>();
    public ImageView headerImage;
    public IncomeAdapter adapter;
    public int userId;
    /**
     * Stays null until loadBalance succeeds, so a button tapped before then puts a null "consume"
     * extra on the intent.
     */
    public UserConsume consume;
    public View dialogView;
    public AlertDialog alertDialog;
    public WebView webView;
    public boolean contactLoaded;
    public ProgressDialog progressDialog;
    /**
     * 0 means the balance reply said hasBank was false; otherwise it holds the server's signType,
     * which picks the withdraw screen.
     */
    public int signType = 0;

    /**
     * Any broadcast with this action reloads the balance and, through it, page pageNo of the list.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh_wallet_index_sg")) {
                loadBalance();
            }
        }
    };

    /**
     * The handler is built during field initialisation, so it is tied to the looper of the thread
     * creating the fragment, and loadBalance runs on a later pass of that loop rather than inside
     * initData.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    loadBalance();
                    break;
            }
        }

    };

    /**
     * Loading starts here rather than in onCreateView; it only posts a message, so the views must
     * already exist when that message is handled.
     */
    @Override
    public void lazyLoad() {
        Log.i("wallet.loadData", "loadData");
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // A rootView from an earlier call is reused as is, so initViews, setClickListeners and
        // receiver registration run only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.v9_wallet_index_rmb, container, false);
            this.inflater = LayoutInflater.from(getActivity());
            userId = CrashApplication.getInstance().getUid();
            initViews();
            setClickListeners();
            IntentFilter filter = new IntentFilter();
            filter.addAction("refresh_wallet_index_sg");
            // Registration happens only in this branch; onDestroy uses rootView != null as its
            // sign that a receiver was registered.
            context.registerReceiver(refreshReceiver, filter, Context.RECEIVER_EXPORTED);
        }

        // A reused rootView may still be attached to its old container, and adding a view that
        // already has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * One ProgressDialog is created lazily and then reused, so each call only swaps its message
     * and shows it again.
     */
    public void showProgress(String msg) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }


    @Override
    public void onDestroy() {
        // Leaving with the info dialog open closes it as the button does, WebView included.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
        }
        // Mirrors the registration condition, since unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (rootView != null && context != null) {
            context.unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    /**
     * The what value 1 is the only case messageHandler handles; any other value does nothing.
     */
    public void initData() {
        Message msg = new Message();
        msg.what = 1;
        messageHandler.sendMessage(msg);
    }


    /**
     * Fetches the account for userId. On code 0 it stores consume and signType, then chains to
     * loadWalletIndex; on any other code it only shows the server message.
     */
    public void loadBalance() {
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/sg/app/fc/user/getmoney/account/" + userId);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "wallet_index", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Unknown JSON fields are ignored, so extra server fields in "consume" do not
                    // make readValue throw.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if (code == 0) {
                        JSONObject data = object.getJSONObject("data");
                        JSONObject jsonObject = data.getJSONObject("consume");
                        consume = objectMapper.readValue(jsonObject.toString(), UserConsume.class);
                        // signType arrives as a string and goes through parseInt; a non-numeric
                        // value throws, the catch below hides the spinner, and loadWalletIndex is
                        // never reached.
                        if (data.getBoolean("hasBank"))
                            signType = Integer.parseInt(data.getString("signType"));
                        else
                            signType = 0;
                        // Calling the list load only from here means the totals and list never
                        // appear before consume and signType are known.
                        loadWalletIndex();
                    } else {
                        String message = object.getString("message");
                        ToastUtil.showCenterToast(context, message);
                    }
                    // The top progress bar is hidden after both the success and the error-code
                    // branch.
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
    }

    public void loadWalletIndex() {
        // Requests page pageNo with 10 records per page, so pageNo 3 asks for records 21 to 30.
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/sg/app/fc/user/wallet/index/" + userId + "?pageNo=" + pageNo + "&pageSize=10");
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "wallet_index", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loading = false;
                // On failure pageNo is lowered by one when above 1, so a retry asks for the same
                // page again; page 1 is never lowered below 1.
                if (pageNo > 1)
                    pageNo--;
                progressBar.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject object = new JSONObject(response);
                    // The list is cleared for page 1 before the code is checked, so a page-1 reply
                    // with an error code still leaves the list empty.
                    if (pageNo == 1) {
                        incomeList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    int code = object.getInt("code");
                    if (code == 0) {
                        loading = false;
                        JSONObject data = object.getJSONObject("data");
                        JSONObject jsonObject = data.getJSONObject("wallet");
                        // The three amounts are shown as the server's strings with the currency
                        // symbol in front, with no number parsing or formatting.
                        useMoneyText.setText(getString(R.string.currency_symbol_sg) + jsonObject.getString("remainAmount"));
                        inputMoneyText.setText(getString(R.string.currency_symbol_sg) + jsonObject.getString("totalIncome"));
                        outputMoneyText.setText(getString(R.string.currency_symbol_sg) + jsonObject.getString("totalCost"));
                        JSONArray jsonArray = data.getJSONArray("list");
                        jsonArray.length();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                UserInCome income = objectMapper.readValue(jsonArray.getJSONObject(i).toString(), UserInCome.class);
                                // Duplicates are skipped through List.contains, which relies on
                                // UserInCome.equals. A record already present from an earlier page
                                // is not added twice.
                                if (!incomeList.contains(income)) {
                                    incomeList.add(income);
                                }
                            }

                            listView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            footerMoreText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            // A first page with no records hides the list and shows the no-data
                            // layout.
                            if (pageNo == 1 && jsonArray.length() == 0) {
                                listView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty page after the first means the end was reached, so the
                                // footer switches from spinner to the "no more data" text.
                                footerMoreText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerMoreText.setText(getString(R.string.message_board_no_more_data));
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // The content area, hidden in initViews, becomes visible only after a
                        // code-0 reply and then stays visible.
                        contentLayout.setVisibility(View.VISIBLE);
                    } else {
                        String message = object.getString("message");
                        ToastUtil.showCenterToast(context, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure hides only the top spinner; the footer spinner and the
                    // loading flag are left as they were.
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Each listener checks network availability first and only shows a toast when offline.
     */
    public void setClickListeners() {
        billButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, V9SgWalletBillActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });

        useInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWithdrawInfoDialog(1, "");
            }
        });

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Map<String, Object> segmentation = new HashMap<>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("TO_GET_CASH_VIEW", segmentation, 1);
                    try {
                        // signType 1 and 2 both need a paid member to reach the withdraw screen; 0
                        // goes to card binding with no membership check, and any other value does
                        // nothing.
                        if (signType == 1) {
                            if (CrashApplication.isPaidMember()) {
                                Intent intent = new Intent(context, V9SgWalletWithdrawPersonActivity.class);
                                intent.putExtra("consume", consume);
                                startActivity(intent);
                            } else {
                                Toast.makeText(context, getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
                            }
                        } else if (signType == 2) {
                            if (CrashApplication.isPaidMember()) {
                                Intent intent = new Intent(context, V9SgWalletWithdrawPersonActivity.class);
                                intent.putExtra("consume", consume);
                                startActivity(intent);
                            } else {
                                Toast.makeText(context, getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
                            }
                        } else if (signType == 0) {
                            // With no bank on file the user is sent to bind a card, carrying
                            // consume so that screen has the account data.
                            Intent intent = new Intent(context, V9SgWalletBindCardActivity.class);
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
                    Map<String, Object> segmentation = new HashMap<>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("TO_WALLET_TRANSFER", segmentation, 1);
                    try {
                        // Paid members go straight to transfer once contactLoaded is true;
                        // otherwise the certification check runs first. Non-members get a toast
                        // and are sent to the VIP purchase screen with productType "wallet".
                        if (CrashApplication.isPaidMember()) {
                            if (contactLoaded) {
                                openTransferPage();
                            } else {
                                checkCertificationStatus();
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
     * Returns at once if the dialog is already showing, so repeated taps do not stack dialogs.
     * Each new call inflates a fresh dialogView and WebView, since the previous WebView was
     * destroyed on close.
     */
    public void showWithdrawInfoDialog(final int source, String templateId) {
        if (alertDialog != null && alertDialog.isShowing())
            return;

        dialogView = LayoutInflater.from(context).inflate(R.layout.webview_dialog, null);

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView direction = (TextView) dialogView.findViewById(R.id.direction);
        TextView know = (TextView) dialogView.findViewById(R.id.know);
        title.setText(getString(R.string.wallet_my));
        know.setVisibility(View.VISIBLE);
        direction.setVisibility(View.GONE);

        webView = (WebView) dialogView.findViewById(R.id.codeIntroWebView);
        final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.message_progressBar);
        final TextView load_message = (TextView) dialogView.findViewById(R.id.message_tv);
        WebSettings webSettings = webView.getSettings();
        /*
         * 用WebView显示图片，可使用这个参数 设置网页布局类型： 1、LayoutAlgorithm.NARROW_COLUMNS ：适应内容大小
         * 2、LayoutAlgorithm.SINGLE_COLUMN:适应屏幕，内容将自动缩放
         */
        webSettings.setUseWideViewPort(true);

        // 可任意比例缩放。大视图模式
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript and DOM storage are enabled so the page loaded from sg_tixian_url can run its
        // scripts and use local storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.loadUrl(getString(R.string.sg_tixian_url));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Once the page finishes loading, the dialog's spinner and loading text are
                // hidden.
                if (progressBar.isShown() & progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                load_message.setVisibility(View.GONE);

                view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("ss==", url);
                // Returning the default result lets the WebView follow links inside the dialog;
                // the URL is only logged.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WebView is detached from its parent and then destroyed, and only after that
                // is the dialog dismissed.
                if (webView != null) {
                    ViewGroup parent = (ViewGroup) webView.getParent();
                    if (parent != null) {
                        parent.removeView(webView);
                    }
                    webView.removeAllViews();
                    webView.destroy();
                }
                alertDialog.dismiss();
            }
        });

        // setContentView is called after show because AlertDialog installs its own layout while it
        // is being shown, which would replace a view set earlier.
        alertDialog = new AlertDialog.Builder(context, R.style.home_dialog)
                .create();
        // Cancelling by back press, outside touch or onDestroy reuses the button's handler, so the
        // WebView is torn down the same way on every exit.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                know.callOnClick();
            }
        });
        alertDialog.show();
        alertDialog.setContentView(dialogView);
    }

    /**
     * Checks certification for the current uid and, depending on the reply, either continues to
     * loadContactInfo or opens the screen that completes the missing step.
     */
    private void checkCertificationStatus() {
        showProgress("正在进行身份验证");
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "certification_status", false) {
            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if (code == 0) {
                        JSONObject data = object.getJSONObject("data");
                        // isWxbind is read and logged but does not affect which branch is taken.
                        boolean isWxBind = data.getBoolean("isWxbind");
                        Log.i("showWxBindDialog", String.valueOf(isWxBind));
                        boolean isCertification = data.getBoolean("isCertification");
                        // Identity certification is checked before phone validation, so an
                        // uncertified user goes to the identity screen whatever the phone status
                        // is.
                        if (isCertification) {//判断是否认过证
                            if (data.getBoolean("isMobileValidate")) {//判断是否手机验证过
                                loadContactInfo();
                            } else {
                                //未验证手机，跳转手机验证
                                Member member = new Member();
                                member.setId(CrashApplication.getInstance().getUid());
                                member.setMobilephone("");
                                Intent checkIntent = new Intent(context, V9PhoneCheckActivity.class);
                                checkIntent.putExtra("member", member);
                                checkIntent.putExtra("from", 1);
                                checkIntent.putExtra("title", "手机验证");
                                // Request code 1 marks a return from phone validation and code 2 a
                                // return from identity certification.
                                startActivityForResult(checkIntent, 1);
                            }
                        } else {
                            //未认证身份，跳转身份认证
                            Intent idCardIntent = new Intent(context, MemeberApplyDialogActivity.class);
                            idCardIntent.putExtra("from", 2);
                            startActivityForResult(idCardIntent, 2);
                        }
                    } else {
                        String message = object.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A malformed reply resets contactLoaded, so the next transfer tap runs the
                    // whole check again.
                    contactLoaded = false;
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * On code 0, contactLoaded is set and the transfer page opens at once, and later transfer taps
     * skip both network checks; any other code or a parse failure leaves contactLoaded false and
     * shows no message.
     */
    private void loadContactInfo() {
        showProgress("正在获取身份信息");
        String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/a2i/ec/contact/myself/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "contact_myself", false) {
            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if (code == 0) {
                        contactLoaded = true;
                        openTransferPage();
                    } else {
                        contactLoaded = false;
                    }
                } catch (Exception e) {
                    contactLoaded = false;
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Needs rootView and the inflater field set beforehand, which onCreateView does, and must run
     * before setClickListeners, which attaches listeners to the views found here.
     */
    public void initViews() {
        useMoneyText = (TextView) rootView.findViewById(R.id.use_money);
        useInfoText = (TextView) rootView.findViewById(R.id.use_info);
        withdrawButton = (ImageView) rootView.findViewById(R.id.withdraw);
        transferButton = (ImageView) rootView.findViewById(R.id.transfer);
        billButton = (ImageView) rootView.findViewById(R.id.bill);
        inputMoneyText = (TextView) rootView.findViewById(R.id.input_money);
        outputMoneyText = (TextView) rootView.findViewById(R.id.output_money);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout);
        // The content area stays hidden and the spinner visible until the first successful list
        // reply.
        contentLayout.setVisibility(View.GONE);
        listView = (ListView) rootView.findViewById(R.id.listView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The adapter gets the incomeList instance itself, not a copy, so later changes to the
        // list show up after notifyDataSetChanged.
        adapter = new IncomeAdapter(context, incomeList , "sg");
        listView.setAdapter(adapter);
        // The footer is inflated without a parent, so ListView supplies its layout params when it
        // is added as a footer.
        footerView = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerMoreText.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.nodata_ll);
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * Passes consume as loaded by the last successful loadBalance; it may be null if no balance
     * reply has arrived yet.
     */
    public void openTransferPage() {
        Intent intent = new Intent(context, V9SgWalletTransferActivity.class);
        intent.putExtra("consume", consume);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // No work besides the superclass call; loading is driven by lazyLoad and the refresh
        // broadcast.
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's onStart and onStop are paired with this fragment's start and stop, so a
        // session runs while the fragment is visible.
        Countly.sharedInstance().onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
