/*
 * Shows the signed-in member's wallet: the balance, income and cost totals, and a month-grouped
 * list of summary rows, plus buttons for withdrawing, transferring, viewing bills and a help
 * dialog held in a WebView. onCreate registers a refresh receiver, finds views, binds listeners
 * and calls ajaxLoadList, which stores the account's consume data and signType and then chains
 * getList to fill the totals and the shared incomeList that WalletStatAdapter draws. A transfer
 * tap by a paid member runs verifyIdentity, which may send the user to phone or identity screens,
 * or may call fetchContactInfo, which sets contactVerified and opens the transfer page. A
 * returning screen with result code 2 restarts that check through onActivityResult.
 */
package net.syrivik.mima96.activity.wallet.sg;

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

/**
 * All view fields are filled by initView, so initView has to run before bindEvents and before any
 * request callback touches a view. consume, signType and contactVerified carry state from the
 * network callbacks to the button handlers.
 */
public class V9SgWalletIndexActivity extends Activity {
    public ProgressDialog progressDialog;

    public ImageButton backButton;
    public TextView titleText;
    public ImageView headerIcon;
    public LayoutInflater layoutInflater;
    public Context hostContext;

    public TextView useMoneyText;
    public TextView useInfoText;
    public ImageView withdrawButton;
    public ImageView transferButton;
    public ImageView billButton;
    public TextView inputMoneyText;
    public TextView outputMoneyText;
    public LinearLayout mainLayout;
    public ProgressBar loadingProgress;
    public ListView listView;
    public LinearLayout footerLayout;
    public ProgressBar footerProgress;
    public TextView footerMoreText;
    /**
     * Built in initView around incomeList itself, so getList updates the rows by mutating that
     * list and calling notifyDataSetChanged; assigning a new list to incomeList would leave the
     * adapter drawing the old one.
     */
    public WalletStatAdapter adapter;
    public int memberId;
    /**
     * Sent as the pageNo query value; getList clears the list only when this is 1, and a failed
     * request steps it back by one when above 1 so a retry asks for the same page again.
     */
    public int pageNo = 1;
    public boolean noMoreData;
    public TextView hintText;
    public LinearLayout noDataLayout;
    public UserConsume consume;
    public List<UserInCome> incomeList = new ArrayList<UserInCome>(); //初始化框架数据
    public boolean loading;
    /**
     * Stays 0 when the account reports no bank card; otherwise it is parsed from the server's
     * signType string. The withdraw handler acts on 0, 1 and 2 only; any other value makes a tap
     * do nothing after the analytics event.
     */
    public int signType = 0; // 0：未绑定
    public TextView incomeLabel;
    public TextView balanceLabel;
    public TextView costLabel;
    /**
     * Set true only after fetchContactInfo gets code 0; while true, the transfer button skips both
     * verification requests and goes straight to toTransfer. A non-zero code or a parse failure
     * sets it back to false.
     */
    public boolean contactVerified;

    //刷新账户余额
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The only action the filter in onCreate registers, so this check matches whatever the
            // receiver is given.
            if (action.equals("refresh_teacher_income")) {
                ajaxLoadList();
            }
        }
    };
    //弹出dialog
    public AlertDialog dialog;
    public WebView webView;
    public View dialogView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_index);
        StatusBarHelper.setStatusBar(this, true);
        CrashApplication instance = CrashApplication.getInstance();
        // The member id is read once here and is built into both wallet request URLs, so it must
        // be set before ajaxLoadList runs below.
        memberId = instance.getMemberId();
        layoutInflater = this.getLayoutInflater();
        hostContext = this;

        //接收刷新广播，刷新下方的订单
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_teacher_income");
        // Stays registered until onDestroy unregisters it, so a refresh can arrive at any point
        // while the activity exists.
        registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        // Order matters: bindEvents attaches listeners to views that initView finds, and the load
        // callbacks write into them.
        this.initView();
        this.bindEvents();
        this.ajaxLoadList();
    }

    /**
     * Fetches the account summary; only a code of 0 stores consume and signType and starts
     * getList, so after a failure the list request is never sent and mainLayout, hidden by
     * initView, stays hidden.
     */
    public void ajaxLoadList() {
        String _url = "https://api.app.example/apiv3/sg/app/fc/user/getmoney/account/" + memberId;
        _url = UrlBuilder.appendAppParams(_url);

        new AuthRequest(hostContext, Request.Method.GET, _url, "wallet_index", false) {

            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
                loadingProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {

                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Unknown JSON fields are ignored so extra server properties do not make
                    // readValue throw.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    JSONObject json = new JSONObject(response);

                    int responseResult = json.getInt("code");

                    if (responseResult == 0) {
                        JSONObject data = json.getJSONObject("data");
                        consume = objectMapper.readValue(data.getJSONObject("consume").toString(), UserConsume.class);
                        // With hasBank false the server's signType is not read at all; with
                        // hasBank true and signType "2", signType becomes 2. A non-numeric string
                        // throws, lands in the catch and skips getList.
                        boolean hasBank = data.getBoolean("hasBank");
                        if (hasBank) {
                            signType = Integer.parseInt(data.getString("signType"));
                        } else {
                            signType = 0;
                        }
                        getList();
                    } else {
                        ToastUtil.showCenterToast(hostContext, json.getString("message"));
                    }
                    // The spinner is hidden in both code branches, but on success the list request
                    // started by getList is still running at this point.
                    loadingProgress.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingProgress.setVisibility(View.GONE);
                }
            }
        };
    }

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        billButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each navigation button checks connectivity first and shows the no-network toast
                // instead of opening the page.
                if (NetworkUtils.isNetworkAvailable(hostContext)) {
                    Intent intent = new Intent(hostContext, V9SgWalletBillActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showCenterToast(hostContext, getString(R.string.no_network));
                }
            }
        });
        useInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help dialog; a second tap while it is open does nothing because
                // dialogs returns early.
                dialogs(1, "");
            }
        });
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(hostContext)) {
                    // 获得一个计数最简单的事件源
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    // The event is recorded on every tap that has network, before signType is
                    // checked, so refused withdrawals are counted too.
                    Countly.sharedInstance().events().recordEvent("TO_GET_CASH_VIEW", segmentation, 1);
                    try {
                        // Types 1 and 2 lead to the same withdraw page for paid members and to a
                        // toast for others; type 0 always opens the bind-card page, whether or not
                        // the member has paid. consume is passed along as an extra.
                        switch (signType) {
                            case 1:
                                if (CrashApplication.isPaidMember()) {
                                    Intent intent = new Intent(hostContext, V9SgWalletWithdrawPersonActivity.class);
                                    intent.putExtra("consume", consume);
                                    startActivity(intent);
                                } else {
                                    //非赞助会员
                                    Toast.makeText(hostContext, getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 2:
                                if (CrashApplication.isPaidMember()) {
                                    Intent intent = new Intent(hostContext, V9SgWalletWithdrawPersonActivity.class);
                                    intent.putExtra("consume", consume);
                                    startActivity(intent);
                                } else {
                                    //非赞助会员
                                    Toast.makeText(hostContext, getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 0:
                                Intent intent = new Intent(hostContext, V9SgWalletBindCardActivity.class);
                                intent.putExtra("consume", consume);
                                startActivity(intent);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showCenterToast(hostContext, getString(R.string.no_network));
                }
            }
        });
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(hostContext)) {
                    // 获得一个计数最简单的事件源
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("TO_WALLET_TRANSFER", segmentation, 1);
                    try {
                        // Non-paid members get a toast and the buy-VIP page with productType
                        // "wallet". Paid members either transfer at once, if contactVerified is
                        // already true, or start the certification chain.
                        if (CrashApplication.isPaidMember()) {
                            // 会员才可以转账
                            if (contactVerified) {
                                // toTransfer
                                toTransfer();
                            } else {
                                verifyIdentity();
                            }
                        } else {
                            //非赞助会员
                            Toast.makeText(hostContext, getString(R.string.wallet_transfer_notvip), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), V9BuyVipActivity.class);
                            intent.putExtra("productType", "wallet");
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showCenterToast(hostContext, getString(R.string.no_network));
                }
            }
        });
    }

    /**
     * Each call that gets past the showing check inflates a new layout and WebView and replaces
     * the dialog, dialogView and webView fields.
     */
    public void dialogs(int messageId, String image_url) {
        if (dialog != null) {
            // 正在显示着，直接返回
            if (dialog.isShowing()) {
                return;
            }
        }
        dialogView = LayoutInflater.from(hostContext).inflate(R.layout.v9_webview_dialog, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView direction = (TextView) dialogView.findViewById(R.id.direction);
        TextView know = (TextView) dialogView.findViewById(R.id.know);
        title.setText(getString(R.string.wallet_my));
        know.setVisibility(View.VISIBLE);
        direction.setVisibility(View.GONE);
        webView = (WebView) dialogView.findViewById(R.id.codeIntroWebView);
        final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.message_progressBar);
        final TextView message_tv = (TextView) dialogView.findViewById(R.id.message_tv);

        //获取WebView设置并设置
        WebSettings webSettings = webView.getSettings();
        // Wide viewport plus overview mode scale the page to the dialog width; JavaScript and DOM
        // storage are enabled so the page's scripts and web storage work.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 优先列布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The URL comes from a string resource, not from the method's arguments.
        String url = getString(R.string.sg_tixian_url);
        webView.loadUrl(url);
        //设置WebView
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Once the page finishes, the loading spinner and the placeholder message are
                // hidden.
                if (progressBar.isShown() & progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                message_tv.setVisibility(View.GONE);
                // Runs a javascript: URL that passes the page's html innerHTML to
                // window.local_obj.showSource; this class adds no JavaScript interface, so the
                // call depends on the page supplying that object.
                view.loadUrl("javascript:window.local_obj.showSource(" + "document.getElementsByTagName('html')[0].innerHTML);");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only logs the URL and keeps the default WebViewClient decision.
                Log.i("ss==", url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        know.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The WebView is detached from its parent before destroy and then the
                        // dialog is dismissed; it acts on the webView field, which dialogs
                        // reassigns on each new dialog.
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
                }
        );

        dialog = new AlertDialog.Builder(hostContext, R.style.home_dialog).create();
        // Back or a tap outside closes the dialog as the button does, WebView included.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Routing through the button makes cancel, back and outside taps run the same
                // WebView teardown and dismissal.
                know.callOnClick();
            }
        });
        dialog.show();
        // Set after show so the custom view replaces the layout the AlertDialog builds when it is
        // first shown.
        dialog.setContentView(dialogView);
    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.txtAppTitle);
        titleText.setText(getString(R.string.sg_wallet_my));
        useMoneyText = (TextView) findViewById(R.id.use_money);
        useInfoText = (TextView) findViewById(R.id.use_info);
        withdrawButton = (ImageView) findViewById(R.id.withdraw);
        transferButton = (ImageView) findViewById(R.id.transfer);
        billButton = (ImageView) findViewById(R.id.bill);
        inputMoneyText = (TextView) findViewById(R.id.input_money);
        outputMoneyText = (TextView) findViewById(R.id.output_money);

        mainLayout = (LinearLayout) findViewById(R.id.linearLayout);
        // The wallet body stays hidden until getList gets a code of 0; the progress bar shows
        // until a request ends.
        mainLayout.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.listView);
        loadingProgress = (ProgressBar) findViewById(R.id.progressBar);
        loadingProgress.setVisibility(View.VISIBLE);

        hintText = (TextView) findViewById(R.id.hint);

        adapter = new WalletStatAdapter(hostContext, incomeList);
        listView.setAdapter(adapter);

        //设置footview
        footerLayout = (LinearLayout) layoutInflater.inflate(R.layout.v9_listview_footer, null, false);
        footerProgress = (ProgressBar) footerLayout.findViewById(R.id.list_footer_progress);
        footerMoreText = (TextView) footerLayout.findViewById(R.id.tvFooterMore);
        footerMoreText.setVisibility(View.GONE);
        listView.addFooterView(footerLayout);
        noDataLayout = (LinearLayout) findViewById(R.id.nodata_ll);
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * Requests one page of ten rows; with memberId 42 and pageNo 1 the path ends in
     * index/42?pageNo=1&pageSize=10 before the app parameters are appended.
     */
    public void getList() {
        String _url = "https://api.app.example/apiv3/sg/app/fc/user/wallet/index/" + memberId + "?pageNo=" + pageNo + "&pageSize=10";
        _url = UrlBuilder.appendAppParams(_url);

        Log.i("url=", _url);
        new AuthRequest(hostContext, Request.Method.GET, _url, "wallet_index", false) {

            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
                noMoreData = false;
                if (pageNo > 1) {
                    // Undoes the page step so the next call repeats this page; page 1 is never
                    // lowered to 0.
                    pageNo -= 1;
                }
                loadingProgress.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {

                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    JSONObject json = new JSONObject(response);

                    // The list is cleared for page 1 before the code is checked, so a page-1 reply
                    // with a non-zero code also leaves the list empty.
                    if (pageNo == 1) {
                        incomeList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    int responseResult = json.getInt("code");

                    if (responseResult == 0) {
                        noMoreData = false;

                        JSONObject data = json.getJSONObject("data");
                        JSONObject wallet = data.getJSONObject("wallet");
                        // The three totals are shown as the server's strings with the currency
                        // symbol prefixed; no number formatting happens here.
                        useMoneyText.setText(getString(R.string.currency_symbol_sg) + wallet.getString("remainAmount"));
                        inputMoneyText.setText(getString(R.string.currency_symbol_sg) + wallet.getString("totalIncome"));
                        outputMoneyText.setText(getString(R.string.currency_symbol_sg) + wallet.getString("totalCost"));

                        JSONArray jsonArray = data.getJSONArray("list");
                        int length = jsonArray.length();
                        if (jsonArray.length() > 0) {
                            // 不为空
                            for (int i = 0; i < jsonArray.length(); i++) {
                                UserInCome income = objectMapper.readValue(jsonArray.getJSONObject(i).toString(), UserInCome.class);
                                // Rows equal, by UserInCome.equals, to one already held are
                                // skipped, so an overlapping or repeated page does not duplicate
                                // entries.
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
                            // 为空
                            if (pageNo == 1 && jsonArray.length() == 0) {
                                listView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                                // 空的
                                footerProgress.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            } else {
                                loading = true;
                                footerMoreText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerMoreText.setText(getString(R.string.message_board_no_more_data));
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Only a successful reply reveals the wallet body, including a successful
                        // reply with no rows.
                        mainLayout.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.showCenterToast(hostContext, json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure hides the main spinner but leaves the footer spinner as it
                    // was.
                    loadingProgress.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Reads the list it was given on every call, so it always reflects the current contents of
     * incomeList.
     */
    public class WalletStatAdapter extends BaseAdapter {
        public Context context;
        public List<UserInCome> items;

        public WalletStatAdapter(Context context, List<UserInCome> items) {
            this.context = context;
            this.items = items;
        }


        //        getItem(i)、getItemId(i)两个方法需要额外实现
        @Override
        public UserInCome getItem(int position) {
            return items.get(position);
        }//用get(i)方法实现

        @Override
        public long getItemId(int position) {
            // The position is used as the id; rows have no stable id of their own here.
            return position;
        }//用i实现

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // Recycled rows reuse the holder stored in the view's tag, so findViewById runs only
            // when a row view is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.v9_wallet_stat_bill_item, null);
                holder = new ViewHolder();
                holder.totalText = (TextView) convertView.findViewById(R.id.total);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.incomeText = (TextView) convertView.findViewById(R.id.income);
                holder.alphaText = (TextView) convertView.findViewById(R.id.alpha);
                holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.toDetail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final UserInCome item = items.get(position);

            // A group header shows on the first row and on each row whose group name differs from
            // the row above; with groups A, A, B headers show at positions 0 and 2. Both branches
            // set visibility because a recycled view may carry the previous row's state.
            if (position == 0) {
                holder.alphaText.setText(item.getGroup_name());
                holder.alphaText.setVisibility(View.VISIBLE);
            } else {
                UserInCome preItem = items.get(position - 1);
                if (preItem.getGroup_name().equals(item.getGroup_name())) {
                    holder.alphaText.setVisibility(View.GONE);
                } else {
                    holder.alphaText.setVisibility(View.VISIBLE);
                    holder.alphaText.setText(item.getGroup_name());
                }
            }

            holder.timeText.setText(item.getYm_name());
            // The cost value goes into the total view and the income value into the income view,
            // each as its decimal string.
            holder.totalText.setText(String.valueOf(item.getCost()));
            holder.incomeText.setText(String.valueOf(item.getIncome()));
            // Set again on each bind so a recycled row opens the bill page for its current item,
            // passing that item's ym as month.
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, V9SgWalletBillActivity.class);
                    intent.putExtra("month", item.getYm());
                    startActivity(intent);
                }
            });

            return convertView;
        }

        public class ViewHolder {
            public TextView alphaText;
            public TextView totalText;
            public TextView timeText;
            public TextView incomeText;
            public LinearLayout detailLayout;
        }
    }

    /**
     * Formats to year-month in a fixed GMT+08:00 zone whatever the device zone is, so an instant
     * at 20:00 UTC on a month's last day already formats as the following month.
     */
    public static String getDateToString(Date date) {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return sdf.format(date);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked: a result of 2 from either the phone check or the
        // identity screen reruns the whole certification chain.
        if (resultCode == 2) {
            verifyIdentity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //Countly 开始session （应用每次从后台切换到前台时）
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        //Countly 结束session （应用每次从前台切换到后台时）
        Countly.sharedInstance().onStop();
    }

    // 跳转转账页面
    public void toTransfer() {
        // Opens the transfer page with the consume data loaded by ajaxLoadList, which is still
        // null if that request has not succeeded.
        Intent intent = new Intent(hostContext, V9SgWalletTransferActivity.class);
        intent.putExtra("consume", consume);
        startActivity(intent);
    }

    /**
     * Shows the progress dialog and asks for certification status by uid, not memberId. On code 0:
     * uncertified users go to the identity screen with request 2, certified users without a
     * validated mobile go to phone check with request 1, and fully validated users go on to
     * fetchContactInfo.
     */
    public final void verifyIdentity() {
        // 身份验证
        showDialg("正在进行身份验证");
        String url = "https://api.app.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(hostContext, Request.Method.GET, url, "certification_status", false) {
            @Override
            public void onError(VolleyError e) {
                // Both callbacks dismiss the progress dialog before anything else, so it does not
                // stay up whatever the outcome.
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
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // isWxbind is read and logged but no branch depends on it; a missing key
                        // throws and lands in the catch below.
                        boolean isWxBind = data.getBoolean("isWxbind");
                        Log.i("showWxBindDialog", String.valueOf(isWxBind));
                        boolean isCertification = data.getBoolean("isCertification");
                        if (isCertification) {
                            // 已实名，再判断是否绑定手机号
                            boolean isMobileValidate = data.getBoolean("isMobileValidate");
                            if (isMobileValidate) {
                                // 已绑定手机号,再拉取contact
                                fetchContactInfo();
                            } else {
                                // 未绑定手机号，去绑定手机号
                                Member member = new Member();
                                // The member handed to phone check carries only the uid and an
                                // empty mobile number, with from set to 1.
                                member.setId(CrashApplication.getInstance().getUid());
                                member.setMobilephone("");
                                Intent intent = new Intent(hostContext, V9PhoneCheckActivity.class);
                                intent.putExtra("member", member);
                                intent.putExtra("from", 1);
                                intent.putExtra("title", "手机验证");
                                startActivityForResult(intent, 1);
                            }
                        } else {
                            // 未实名去实名
                            Intent toIdentityIntent = new Intent(hostContext, MemeberApplyDialogActivity.class);
                            toIdentityIntent.putExtra("from", 2);
                            startActivityForResult(toIdentityIntent, 2);
                        }
                    } else {
                        // A non-zero code shows the server message and leaves contactVerified
                        // unchanged.
                        Toast.makeText(hostContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    contactVerified = false;
                    e.printStackTrace();
                }
            }
        };
    }


    // 拉取本人contact信息，成功则去转账
    public final void fetchContactInfo() {
        // 显示正在加载contact条
        showDialg("正在获取身份信息");

        // 拉取contact
        String url = "https://api.app.example/apiv3/app/a2i/ec/contact/myself/" + CrashApplication.getInstance().getUid();
        // Requests the member's own contact record by uid; showDialg above reuses the same
        // progress dialog, now with a new message.
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(hostContext, Request.Method.GET, url, "contact_myself", false) {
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
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // 已拉取到contact,去转账
                        contactVerified = true;
                        // 跳转
                        toTransfer();
                    } else {
                        // 未拉取到contact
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
     * Creates one ProgressDialog on first use and reuses it, so each call only replaces the
     * message and shows it again.
     */
    public void showDialg(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving with the info dialog open closes it as the button does, WebView included.
        if (dialog != null && dialog.isShowing()) {
            // cancel, unlike dismiss, fires the cancel listener that dialogs installs, so the same
            // WebView teardown runs while the activity is destroyed.
            dialog.cancel();
        }
        // Pairs with the registration in onCreate; after this the refresh broadcast no longer
        // reaches the activity.
        unregisterReceiver(refreshReceiver);
    }
}
