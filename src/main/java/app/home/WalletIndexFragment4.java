/*
 * Shows the signed-in user's wallet: balance, income and cost totals, and a list of income
 * records, plus buttons for bill, withdraw and transfer. Loading starts when lazyLoad calls
 * initData, which posts a message whose handler calls loadWalletAccount. That request stores
 * consume and signType, then calls loadBillList, which fills the totals and incomeList and reveals
 * the content. The withdraw button branches on signType. The transfer button runs
 * checkCertification, then fetchContactInfo, then openTransferPage until contactVerified becomes
 * true. A "refresh_teacher_income" broadcast reruns the whole load; the receiver is registered
 * once in onCreateView and unregistered in onDestroy.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

import ly.count.android.sdk.Countly;

import app.adapter.IncomeAdapter;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MemeberApplyDialogActivity;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.login.V9PhoneCheckActivity;
import net.syrivik.mima96.activity.wallet.uk.V9UkWalletBillActivity;
import net.syrivik.mima96.activity.wallet.uk.V9UkWalletBindCardActivity;
import net.syrivik.mima96.activity.wallet.uk.V9UkWalletTransferActivity;
import net.syrivik.mima96.activity.wallet.uk.V9UkWalletWithdrawPersonActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.finance.UserConsume;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends LazyLoadFragment, and its only path into network loading is the lazyLoad override, while
 * views, listeners and the receiver are built once in onCreateView.
 */
public class WalletIndexFragment4 extends LazyLoadFragment {
    private View dialogView;
    private TextView infoText;
    private TextView balanceText;
    private TextView totalIncomeText; // 总收益
    private ImageView withdrawButton; // 提现
    private ImageView transferButton; // 转账
    private ImageView billButton; // 账单
    private int userId;
    private LinearLayout contentLayout;
    private LinearLayout footerView;
    private ListView listView;
    private IncomeAdapter adapter;
    private LayoutInflater layoutInflater;
    private ProgressBar progressBar;
    private ProgressBar footerProgress;
    private TextView footerMoreText;
    /**
     * Page number sent with a page size of 10. When it is 1, a bill reply clears incomeList first.
     * A failed bill request steps it back by one when it is above 1.
     */
    public int pageNo = 1;
    private boolean loadingMore;
    /**
     * Set true only by a code 0 contact reply in fetchContactInfo; once true, the transfer button
     * opens the transfer page directly and skips the certification requests.
     */
    private boolean contactVerified;
    /**
     * Stays null until the first successful account reply, so a tap before then puts a null
     * "consume" extra into the withdraw, bind-card or transfer intent.
     */
    private UserConsume consume;
    /**
     * Handed to IncomeAdapter in initViews. loadBillList only clears it or appends to it and then
     * calls notifyDataSetChanged; the field is never reassigned here.
     */
    public List<UserInCome> incomeList = new ArrayList<>();
    private LinearLayout noDataLayout;
    protected ProgressDialog progressDialog;
    private TextView totalCostText;
    private View rootView;
    private WebView webView;
    private Context hostContext;
    private AlertDialog webDialog;
    private ImageView helpIcon;
    /**
     * Set to 0 when the account reply says hasBank is false, otherwise parsed from the reply. The
     * withdraw button handles 0, 1 and 2, and a tap with any other value does nothing.
     */
    public int signType=0;//提现方式，0=未绑定提现渠道


    /**
     * Any broadcast carrying this action reloads the account and, through it, the bill list at the
     * current pageNo.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh_teacher_income")) {
                loadWalletAccount();
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * loadWalletAccount runs on a later pass of that loop, not inside lazyLoad. Messages with a
     * what other than 1 are ignored.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadWalletAccount();
                    break;
            }
        }
    };

    /**
     * Fetches the account summary for userId; the result arrives only through the onError and
     * onSuccess overrides of the anonymous AuthRequest.
     */
    public void loadWalletAccount() {
        // userId is read from CrashApplication in onCreateView, so before the first onCreateView
        // this URL carries 0.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/uk/app/fc/user/getmoney/account/" + userId);
        Log.i("url=", url);
        new AuthRequest(hostContext, Request.Method.GET, url, "wallet_index", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Only the spinner is hidden here; contentLayout stays hidden because only a
                // successful bill reply shows it.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Unknown JSON fields are skipped, so extra server fields do not make mapping
                    // the consume object fail.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The nested consume object is turned back into text so that Jackson can
                        // map it into UserConsume.
                        UserConsume consume = objectMapper.readValue(data.getJSONObject("consume").toString(), UserConsume.class);
                        WalletIndexFragment4.this.consume = consume;
                        boolean hasBank = data.getBoolean("hasBank");
                        // Example: hasBank true with signType "2" gives 2. With hasBank false the
                        // result is 0, whatever signType the server sends. A non-numeric signType
                        // throws and lands in the catch.
                        if(hasBank){
                            signType = Integer.parseInt(data.getString("signType"));
                        }else{
                            signType = 0;
                        }
                        // The bill list is requested only after a code 0 account reply, so the
                        // totals and list never refresh when the account call fails.
                        loadBillList();
                    } else {
                        ToastUtil.showCenterToast(hostContext, jsonObject.getString("message"));
                    }
                    // This runs right after the bill request is started, so the spinner disappears
                    // before bill data arrives; loadBillList's success path never hides it unless
                    // parsing throws.
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
    }


    /**
     * Must run after initViews, because every listener is attached to a view found there;
     * onCreateView calls the two in that order.
     */
    public void setupClickListeners() {
        billButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button checks for a network connection before starting anything, and shows
                // the no_network toast when there is none.
                if(NetworkUtils.isNetworkAvailable(hostContext)){
                    Intent intent = new Intent(hostContext, V9UkWalletBillActivity.class);
                    startActivity(intent);
                }else{
                    ToastUtil.showCenterToast(hostContext,getString(R.string.no_network));
                }
            }
        });
        // Opens the info dialog, which loads the page named by the uk_tixian_url string resource.
        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebDialog(1,"");
            }
        });
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkAvailable(hostContext)){
                    Map<String, Object> eventHome = new HashMap<>();
                    eventHome.put("appVersion", "Android" + CrashApplication.version);
                    eventHome.put("appPlat","Android");
                    // The analytics event is recorded with count 1 before any membership or
                    // signType check, so it counts taps even when no page opens.
                    Countly.sharedInstance().events().recordEvent("TO_GET_CASH_VIEW", eventHome, 1);

                    try {
                        // Cases 1 and 2 behave the same: a paid member goes to the withdraw page,
                        // and anyone else gets a toast. Case 0 goes to the bind-card page with no
                        // membership check.
                        if (signType==1) {
                            if(CrashApplication.isPaidMember()){
                                Intent intent = new Intent(hostContext, V9UkWalletWithdrawPersonActivity.class);
                                intent.putExtra("consume", consume);
                                startActivity(intent);
                            }else{
                                Toast.makeText(hostContext,getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
                            }
                        } else if(signType==2){
                            if(CrashApplication.isPaidMember()){
                                Intent intent = new Intent(hostContext, V9UkWalletWithdrawPersonActivity.class);
                                intent.putExtra("consume", consume);
                                startActivity(intent);
                            }else{
                                Toast.makeText(hostContext,getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
                            }
                        }else if (signType == 0) {
                            //未绑定提现渠道
                            Intent intent = new Intent(hostContext, V9UkWalletBindCardActivity.class);
                            intent.putExtra("consume", consume);
                            startActivity(intent);
                        }
                    }catch (Exception e){
                        // Failures while starting an activity are only printed, so a failed tap
                        // gives no feedback on screen.
                        e.printStackTrace();
                    }
                }else{
                    ToastUtil.showCenterToast(hostContext,getString(R.string.no_network));
                }

            }
        });
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkAvailable(hostContext)){
                    Map<String, Object> eventHome = new HashMap<>();
                    eventHome.put("appVersion", "Android" + CrashApplication.version);
                    eventHome.put("appPlat","Android");
                    Countly.sharedInstance().events().recordEvent("TO_WALLET_TRANSFER", eventHome, 1);

                    try {
                        // A member who has not paid gets a toast and the buy-VIP page with
                        // productType "wallet". A paid member either opens the transfer page
                        // directly or goes through the certification chain.
                        if(CrashApplication.isPaidMember()){
                            if (contactVerified) {
                                openTransferPage();
                            }else{
                                checkCertification();
                            }
                        }else{
                            Toast.makeText(hostContext,getString(R.string.wallet_transfer_notvip), Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(hostContext, V9BuyVipActivity.class);
                            intent.putExtra("productType","wallet");
                            startActivity(intent);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    ToastUtil.showCenterToast(hostContext,getString(R.string.no_network));
                }
            }
        });
    }

    /**
     * The early return stops repeated taps from stacking dialogs. Each call inflates a fresh
     * layout and WebView and replaces the dialogView and webView fields.
     */
    public void showWebDialog(int forwhat,String url) {
        if (webDialog!=null && webDialog.isShowing()) {
            return;
        }
        // This local progressBar shadows the fragment's field. It is final so that the
        // WebViewClient below hides the dialog's spinner, not the page spinner.
        final ProgressBar progressBar ;
        final TextView messageTv ;
        dialogView = LayoutInflater.from(hostContext).inflate(R.layout.webview_dialog, null);
        TextView title= (TextView) dialogView.findViewById(R.id.title);
        TextView direction= (TextView) dialogView.findViewById(R.id.direction);
        TextView know= (TextView) dialogView.findViewById(R.id.know);
        title.setText(getString(R.string.wallet_my));
        know.setVisibility(View.VISIBLE);
        direction.setVisibility(View.GONE);
        webView=(WebView)dialogView.findViewById(R.id.codeIntroWebView);
        progressBar=(ProgressBar) dialogView.findViewById(R.id.message_progressBar);
        messageTv=(TextView) dialogView.findViewById(R.id.message_tv);
        WebSettings webSettings = webView.getSettings();
        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setJavaScriptEnabled(true); //支持js
        webSettings.setDomStorageEnabled(true); //启用DOM存储
        // Wide viewport and overview mode fit the page to the dialog width, and SINGLE_COLUMN lays
        // the content out in one column.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl(getString(R.string.uk_tixian_url));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar.isShown() & progressBar!=null) {
                    progressBar.setVisibility(View.GONE);
                }
                messageTv.setVisibility(View.GONE);

                // Passes the loaded page's inner HTML to window.local_obj.showSource through a
                // javascript: URL, which works only because JavaScript is enabled above.
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("ss==", url);
                // Returning the default result lets the WebView follow links itself instead of
                // handing them to another app; the URL is only logged.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // The WebView is detached from its parent and destroyed before the dialog is dismissed, so
        // its page and resources are released each time the dialog closes.
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView!=null) {
                    ViewGroup parent = (ViewGroup) webView.getParent();
                    if (parent != null) {
                        parent.removeView(webView);
                    }
                    webView.removeAllViews();
                    webView.destroy();
                }

                webDialog.dismiss();
            }
        });

        // The dialog is built with the home_dialog style and gets no content yet; dialogView is
        // attached after show().
        AlertDialog.Builder builder = new AlertDialog.Builder(hostContext, R.style.home_dialog);
        webDialog = builder.create();
        // Back or a tap outside closes the dialog as the button does, WebView included.
        webDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Reuses the button's handler so that cancelling tears down the WebView the same
                // way; know is effectively final, which lets it be captured here.
                know.callOnClick();
            }
        });
        webDialog.show();

        // 注意：一定要放在show()方法调用之后，否则不能正常显示
        webDialog.setContentView(dialogView);


    }

    /**
     * Requests page pageNo of 10 records. A reply updates the three totals, appends new records,
     * and switches between the list, the no-data layout and the no-more footer.
     */
    public void loadBillList() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/uk/app/fc/user/wallet/index/"+userId+"?pageNo="+pageNo+"&pageSize=10");
        Log.i("url=", url);
        new AuthRequest(hostContext, Request.Method.GET, url, "wallet_index", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loadingMore = false;
                // Example: a failed request for page 3 leaves pageNo at 2, so the next step
                // forward asks for page 3 again; page 1 is never lowered.
                if(WalletIndexFragment4.this.pageNo>1) {
                    WalletIndexFragment4.this.pageNo = WalletIndexFragment4.this.pageNo -1;
                }
                progressBar.setVisibility(View.GONE);
                // loadingMore and both spinners are reset, so a later load starts from a clean
                // state.
                footerProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(response);
                    // Clearing happens before the code check, so a page-1 reply with a non-zero
                    // code still empties incomeList, and the adapter is notified right away.
                    if(pageNo==1){
                        incomeList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        loadingMore = false;
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject walletObj = data.getJSONObject("wallet");
                        // The server's strings are shown exactly as sent, with only the UK
                        // currency symbol in front; for example, "12.50" becomes that symbol
                        // followed by 12.50.
                        balanceText.setText(getString(R.string.currency_symbol_uk)+walletObj.getString("remainAmount"));
                        totalIncomeText.setText(getString(R.string.currency_symbol_uk)+walletObj.getString("totalIncome"));
                        totalCostText.setText(getString(R.string.currency_symbol_uk) + walletObj.getString("totalCost"));
                        JSONArray list = data.getJSONArray("list");
                        int length = list.length();
                        if(list.length()>0){
                            for (int i = 0; i < list.length(); i++) {
                                UserInCome income = objectMapper.readValue(list.getJSONObject(i).toString(), UserInCome.class);
                                // Duplicates are filtered with List.contains, which calls
                                // UserInCome.equals, so what counts as a repeat depends on that
                                // method. Each check scans the whole list.
                                if(!incomeList.contains(income)) {
                                    incomeList.add(income);
                                }
                            }
                            // A non-empty page hides the footer text and the no-data layout and
                            // shows the list.
                            footerMoreText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }else{
                            // An empty first page shows the no-data layout instead of the list. An
                            // empty later page keeps the list and shows the "no more data" footer.
                            if(pageNo==1 && list.length()==0){
                                listView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }else{
                                footerMoreText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerMoreText.setText(getString(R.string.message_board_no_more_data));
                                adapter.notifyDataSetChanged();
                            }

                        }
                        // contentLayout starts hidden in initViews and becomes visible only here,
                        // after a code 0 bill reply.
                        contentLayout.setVisibility(View.VISIBLE);
                    } else {
                        // For page 1, incomeList was already cleared above, so a non-zero code
                        // leaves an empty list behind the toast.
                        ToastUtil.showCenterToast(hostContext, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure after the clear can leave incomeList partly filled, with
                    // only the spinner hidden.
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Needs rootView and layoutInflater set first. It leaves the page spinner showing while
     * contentLayout, the no-data layout and the footer text stay hidden until a reply arrives.
     */
    public void initViews() {
        balanceText = (TextView) rootView.findViewById(R.id.use_money);
        infoText = (TextView) rootView.findViewById(R.id.use_info);
        withdrawButton = (ImageView) rootView.findViewById(R.id.withdraw);
        transferButton = (ImageView) rootView.findViewById(R.id.transfer);
        billButton = (ImageView) rootView.findViewById(R.id.bill);
        totalIncomeText = (TextView) rootView.findViewById(R.id.input_money);
        totalCostText = (TextView) rootView.findViewById(R.id.output_money);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout);
        contentLayout.setVisibility(View.GONE);
        listView = (ListView) rootView.findViewById(R.id.listView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The "uk" argument goes to IncomeAdapter together with the shared incomeList.
        adapter = new IncomeAdapter(hostContext, incomeList,"uk");
        listView.setAdapter(adapter);
        footerView = (LinearLayout) layoutInflater.inflate(R.layout.v9_listview_footer, null, false);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerMoreText.setVisibility(View.GONE);
        // The footer holds the paging spinner and the "no more data" text that loadBillList
        // toggles.
        listView.addFooterView(footerView);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.nodata_ll);
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * Asks for the certification status of the current uid, with three outcomes. If not certified,
     * it opens the member-apply page with request code 2. If certified with a validated mobile, it
     * calls fetchContactInfo. If certified without one, it opens phone check with request code 1
     * and an empty phone number.
     */
    private void checkCertification() {
        showProgress("正在进行身份验证");

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(hostContext, Request.Method.GET, url,
                "certification_status", false) {
            @Override
            public void onError(VolleyError error) {
                // The shared progress dialog is dismissed on both outcomes before fetchContactInfo
                // may show it again with a new message.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // handle the error of the request
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                //handle the request which is requested successfully
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // getBoolean throws when isWxbind is absent, so such a reply skips the
                        // certification branches and ends in the catch.
                        Log.i("showWxBindDialog", String.valueOf(data.getBoolean("isWxbind")));
                        if (!data.getBoolean("isCertification")) {
                            Intent intent = new Intent(hostContext, MemeberApplyDialogActivity.class);
                            intent.putExtra("from", 2);
                            startActivityForResult(intent, 2);
                        } else {

                            if (data.getBoolean("isMobileValidate")) {
                                fetchContactInfo();

                            } else {
                                Member memBean = new Member();
                                memBean.setId(CrashApplication.getInstance().getUid());
                                memBean.setMobilephone("");
                                Intent intent = new Intent(hostContext, V9PhoneCheckActivity.class);
                                intent.putExtra("member", memBean);
                                intent.putExtra("from", 1);
                                intent.putExtra("title", "手机验证");
                                startActivityForResult(intent, 1);
                            }
                        }
                    } else {
                        Toast.makeText(hostContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any parsing failure leaves contactVerified false, so the next transfer tap
                    // runs the whole check again.
                    contactVerified = false;
                    e.printStackTrace();
                }
            }
        };
    }
    /**
     * A single ProgressDialog is created lazily and reused; each call only changes its message and
     * shows it again. checkCertification and fetchContactInfo both rely on this in turn.
     */
    public void showProgress(final String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(hostContext);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Fetches the current uid's own contact record. Only a code 0 reply sets contactVerified and
     * opens the transfer page; any other reply or a parse failure clears the flag.
     */
    private void fetchContactInfo() {
        showProgress("正在获取身份信息");

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/ec/contact/myself/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(hostContext, Request.Method.GET, url,
                "contact_myself", false) {
            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // handle the error of the request
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                //handle the request which is requested successfully
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        contactVerified = true;
                        openTransferPage();
                    } else {
                        contactVerified = false;
                    }
                } catch (Exception e) {
                    contactVerified = false;
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Passes the last loaded consume object, which is null if no account reply has arrived yet.
     */
    public void openTransferPage() {
        Intent intent = new Intent(hostContext, V9UkWalletTransferActivity.class);
        intent.putExtra("consume", consume);
        startActivity(intent);
    }

    /**
     * Posts a message instead of calling loadWalletAccount directly, so the load happens on the
     * handler's looper after lazyLoad returns.
     */
    public void initData() {
        Message msg = new Message();
        msg.what = 1;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void lazyLoad() {
        Log.i("wallet.loadData", "loadData");
        initData();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // hostContext is reset to the current activity on every call, but the views and listeners
        // below keep whatever was captured on the first call.
        hostContext = getActivity();// 获取所在的activity
        // Only the first call inflates the layout, reads userId, builds the views and listeners,
        // and registers the receiver. Later calls return the same view tree, so nothing is
        // registered twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.v9_wallet_index_rmb, container, false);
            layoutInflater=LayoutInflater.from(getActivity());
            userId = CrashApplication.getInstance().getUid();
            initViews();
            setupClickListeners();
            IntentFilter filter = new IntentFilter();
            filter.addAction("refresh_teacher_income");
            // RECEIVER_EXPORTED lets broadcasts with this action from outside the app reach the
            // receiver as well.
            hostContext.registerReceiver(refreshReceiver, filter,Context.RECEIVER_EXPORTED);
        }


        //缓存的rootView需要判断是否已经被加过parent，
        //如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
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
        // The guard matches registration, which happens only once rootView has been built, so
        // unregistering cannot run for a receiver that was never registered.
        if (rootView != null && hostContext != null) {
            hostContext.unregisterReceiver(refreshReceiver);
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
        //开启会话
        Countly.sharedInstance().onStart(getActivity());

    }

    @Override
    public void onStop() {
        super.onStop();
        //结束会话
        Countly.sharedInstance().onStop();
    }
}
