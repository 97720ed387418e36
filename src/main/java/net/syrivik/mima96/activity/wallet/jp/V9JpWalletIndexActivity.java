/*
 * Shows a wallet screen with the balance, income and cost totals and a paged list of monthly rows.
 * It also routes the withdraw and transfer buttons to other screens. On start, and again on each
 * "refresh_teacher_income" broadcast, ajaxLoadList fetches the account record and bank-binding
 * state, and only after that succeeds does it call getList for the totals and rows. The activity
 * holds consume, signType, canTransfer, pageNo and the row list, and the anonymous callbacks read
 * and write them directly or through the static helpers at the end of the class. A transfer needs
 * paid membership and then a chain of two server checks (certification, then contact) that ends in
 * the transfer screen. An info dialog loads a web page and destroys its WebView whenever it
 * closes.
 */
package net.syrivik.mima96.activity.wallet.jp;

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
 * Every field is public and is also reachable through the static get, set and run helpers at the
 * bottom, which take the activity instance as their argument.
 */
public class V9JpWalletIndexActivity extends Activity{
    /**
     * Kept so dialogs can ignore a second tap while it is showing, and so onDestroy can cancel it.
     */
    public AlertDialog dialog;
    /**
     * Filled from the "consume" object in ajaxLoadList and passed as the "consume" extra to the
     * withdraw, bind-card and transfer screens; it is still null if one of those opens before the
     * first load succeeds.
     */
    public UserConsume consume;
    /**
     * Cleared by both the success and error callbacks of getList.
     */
    public boolean hasLoaded;
    /**
     * Set true only when startContactCheck gets code 0, and set false on a nonzero code or a parse
     * failure; while true, the transfer button skips both server checks for the life of this
     * activity instance.
     */
    public boolean canTransfer;
    /**
     * Points at the WebView of the most recently built info dialog; each dialogs call replaces it,
     * and the dialog's button destroys it.
     */
    public WebView webView;
    public View dialogView;
    public int memberId;//用户id
    public ImageButton backButton;//返回
    public TextView titleText;//标题
    public TextView useMoneyText;//可用余额
    public TextView useInfoText;//余额说明
    public ImageView withdrawButton;//提现
    public ImageView transferButton;//转账
    public ImageView billButton;//费用明细
    public TextView inputMoneyText;//本月收入
    public TextView outputMoneyText;//本月支出
    public LinearLayout contentLayout;
    public ListView listView;//列表
    public ProgressBar progressBar,footerProgressBar;//正在加载中
    public TextView hintText;
    public TextView spareText;
    public TextView secondSpareText;
    public TextView thirdSpareText;
    public MonthBillAdapter adapter;
    /**
     * Page number sent by getList. Page 1 clears the rows before the new ones arrive, and onError
     * steps the number back by one when it is above 1.
     */
    public int pageNo = 1;
    /**
     * The same list object is handed to the adapter, so getList changes it in place and then calls
     * notifyDataSetChanged.
     */
    public List<UserInCome> incomeList = new ArrayList<>();
    public ProgressDialog progressDialog;
    /**
     * Withdraw route. 0 means no bank is bound and opens the bind-card screen; 1 and 2 come from
     * the server's signType and open personal withdraw for paid members; any other value makes the
     * click do nothing.
     */
    public int signType = 0;
    public LinearLayout noDataLayout;
    /**
     * Set when a page after the first returns no rows.
     */
    public boolean noMoreData;
    public LinearLayout footerLayout;
    public TextView footerMoreText;
    public LayoutInflater layoutInflater;
    public ImageView spareImage;
    /**
     * Set to this activity in onCreate and used as the Context for requests, dialogs and the
     * adapter.
     */
    public Context context;

    /**
     * 广播，用来刷新钱包数据
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("refresh_teacher_income")){
                ajaxLoadList();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // memberId must be read before ajaxLoadList because it is part of both request paths.
        // initView must run before bindEvents and the loads because those touch the views found
        // there.
        setContentView(R.layout.v9_wallet_index);
        StatusBarHelper.setStatusBar(this,true);
        memberId = CrashApplication.getInstance().getMemberId();
        layoutInflater = getLayoutInflater();
        context = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_teacher_income");
        // The exported flag lets the action be received from outside this app as well.
        registerReceiver(refreshReceiver, filter, Context.RECEIVER_EXPORTED);

        initView();
        bindEvents();
        ajaxLoadList();
    }

    /**
     * Returns the stored context; the click listeners and request callbacks use it instead of the
     * outer this.
     */
    public static Context getContext(V9JpWalletIndexActivity v9JpWalletIndexActivity) {
        return v9JpWalletIndexActivity.context;
    }
    //初始化控件
    public void initView(){
        // Looks up the views, hides the content block until getList succeeds, and shows the top
        // spinner until ajaxLoadList finishes.
        backButton = findViewById(R.id.back_btn);
        titleText = findViewById(R.id.txtAppTitle);
        titleText.setText(getString(R.string.jp_wallet_my));
        useMoneyText = findViewById(R.id.use_money);
        useInfoText = findViewById(R.id.use_info);
        withdrawButton = findViewById(R.id.withdraw);
        transferButton = findViewById(R.id.transfer);
        billButton = findViewById(R.id.bill);
        inputMoneyText = findViewById(R.id.input_money);
        outputMoneyText = findViewById(R.id.output_money);
        contentLayout = findViewById(R.id.linearLayout);
        contentLayout.setVisibility(View.GONE);
        listView = findViewById(R.id.listView);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        hintText = findViewById(R.id.hint);

        // The adapter shares incomeList by reference, so later changes to the list show up after
        // notifyDataSetChanged.
        adapter = new MonthBillAdapter(context,incomeList);
        listView.setAdapter(adapter);

        // The footer is inflated without a parent and added once. It holds the paging spinner and
        // the no-more-data text, and getList toggles both.
        footerLayout = (LinearLayout)layoutInflater.inflate(R.layout.v9_listview_footer, null, false);
        footerProgressBar = footerLayout.findViewById(R.id.list_footer_progress);
        footerMoreText = footerLayout.findViewById(R.id.tvFooterMore);
        footerMoreText.setVisibility(View.GONE);
        listView.addFooterView(footerLayout);

        // Shown only when page 1 comes back with no rows.
        noDataLayout = findViewById(R.id.nodata_ll);
        noDataLayout.setVisibility(View.GONE);//默认是隐藏的

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result code of 2 from any request code reruns the certification chain. This covers the
        // certification page (request 2) and the phone check page (request 1); if both checks now
        // pass, the chain can go on to startContactCheck and the transfer screen. Other result
        // codes are ignored.
        if (resultCode == 2) {
            startCertificationCheck();
        }

    }
    @Override
    public void onStart()
    {
        super.onStart();
        // Analytics session start, paired with the stop call in onStop.
        Countly.sharedInstance().onStart(this);
    }
    @Override
    public void onStop()
    {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    //绑定事件
    public void bindEvents(){
        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //费用明细
        billButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkAvailable(getContext(V9JpWalletIndexActivity.this))){
                    Intent intent = new Intent(getContext(V9JpWalletIndexActivity.this),V9JpWalletBillActivity.class);
                    startActivity(intent);
                }else{
                    ToastUtil.showCenterToast(getContext(V9JpWalletIndexActivity.this),getString(R.string.no_network));
                }
            }
        });
        //弹出说明文档
        useInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs(1,"");
            }
        });
        //提现
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkAvailable(getContext(V9JpWalletIndexActivity.this))){
                    Map<String, Object> testVariable = new HashMap<>();
                    testVariable.put("appVersion", "Android" + CrashApplication.version);
                    testVariable.put("appPlat", "Android");
                    // The analytics event is recorded before routing, so it counts taps that end
                    // in a not-VIP toast as well.
                    Countly.sharedInstance().events().recordEvent("TO_GET_CASH_VIEW", testVariable, 1);
                    try {
                        // Example: hasBank was true and signType was "2", so a paid member opens
                        // personal withdraw and anyone else gets a toast. With signType 0 the
                        // bind-card screen opens whatever the membership.
                        if(signType == 1){
                            if(CrashApplication.isPaidMember()){
                                Intent intent = new Intent(getContext(V9JpWalletIndexActivity.this),V9JpWalletWithdrawPersonActivity.class);
                                intent.putExtra("consume",consume);
                                startActivity(intent);
                            }else{
                                Toast.makeText(getContext(V9JpWalletIndexActivity.this), getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
                            }

                        } else if(signType == 2){
                            if(CrashApplication.isPaidMember()){
                                Intent intent = new Intent(getContext(V9JpWalletIndexActivity.this),V9JpWalletWithdrawPersonActivity.class);
                                intent.putExtra("consume",consume);
                                startActivity(intent);
                            }else{
                                Toast.makeText(getContext(V9JpWalletIndexActivity.this), getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
                            }

                        }else if(signType == 0){
                            Intent intent = new Intent(getContext(V9JpWalletIndexActivity.this),V9JpWalletBindCardActivity.class);
                            intent.putExtra("consume",consume);
                            startActivity(intent);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    ToastUtil.showCenterToast(getContext(V9JpWalletIndexActivity.this), getString(R.string.no_network));
                }

            }
        });
        //我的钱包转账
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkAvailable(getContext(V9JpWalletIndexActivity.this))){
                    Map<String, Object> testVariable = new HashMap<>();
                    testVariable.put("appVersion", "Android" + CrashApplication.version);
                    testVariable.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("TO_WALLET_TRANSFER", testVariable, 1);
                    try {
                        // A paid member with canTransfer already true goes straight to toTransfer.
                        // A paid member without it starts the certification chain, which may end
                        // in toTransfer through startContactCheck.
                        if(CrashApplication.isPaidMember()){
                            if(canTransfer){//这个人真实性已经认证过
                                toTransfer();
                            }else{//这个人真实性未认证
                                startCertificationCheck();
                            }
                        }else{
                            // A non-member sees a toast and is sent to the VIP purchase screen
                            // with productType "wallet".
                            Toast.makeText(getContext(V9JpWalletIndexActivity.this), getString(R.string.wallet_transfer_notvip), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), V9BuyVipActivity.class);
                            intent.putExtra("productType", "wallet");
                            startActivity(intent);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    ToastUtil.showCenterToast(getContext(V9JpWalletIndexActivity.this), getString(R.string.no_network));
                }


            }
        });
    }

    //弹出钱包说明
    public void dialogs(int type,String now) {
        if (dialog != null && dialog.isShowing()) {
            return;
        } else {
            dialogView = LayoutInflater.from(context).inflate(R.layout.v9_webview_dialog, null);
            TextView title = dialogView.findViewById(R.id.title);
            TextView intro = dialogView.findViewById(R.id.direction);
            TextView konw = dialogView.findViewById(R.id.know);


            title.setText(getString(R.string.wallet_my));
            konw.setVisibility(View.VISIBLE);
            intro.setVisibility(View.GONE);

            webView = (WebView) dialogView.findViewById(R.id.codeIntroWebView);
            ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.message_progressBar);
            TextView message = (TextView) dialogView.findViewById(R.id.message_tv);
            WebSettings webSettings = webView.getSettings();
            // Wide viewport with overview mode fits the page to the dialog width; the page's
            // scripts rely on JavaScript and DOM storage being enabled, and the layout is a single
            // column.
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.loadUrl(getString(R.string.sg_tixian_url));
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // When the page finishes, the loading spinner and placeholder message are
                    // hidden, and the page is asked to pass its html content to
                    // window.local_obj.showSource.
                    if (progressBar.isShown() & progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    message.setVisibility(View.GONE);
                    view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Logs each URL the page navigates to and keeps the default loading behaviour.
                    Log.i("ss==", url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            konw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order matters here: the WebView is detached from its parent and emptied
                    // before destroy, and only then is the dialog dismissed. The field keeps
                    // pointing at the destroyed view until the next dialogs call replaces it.
                    if (getWebView(V9JpWalletIndexActivity.this) != null) {
                        ViewGroup parentWebView = (ViewGroup)getWebView(V9JpWalletIndexActivity.this).getParent();
                        if (parentWebView != null) {
                            parentWebView.removeView(getWebView(V9JpWalletIndexActivity.this));
                        }
                        getWebView(V9JpWalletIndexActivity.this).removeAllViews();
                        getWebView(V9JpWalletIndexActivity.this).destroy();
                    }
                    getDialog(V9JpWalletIndexActivity.this).dismiss();
                }
            });

            dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
            // Back or a tap outside closes the dialog as the button does, WebView included.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    konw.callOnClick();
                }
            });
            // setContentView runs after show because AlertDialog installs its own layout when
            // first shown, which would replace a view set earlier.
            dialog.show();
            dialog.setContentView(dialogView);
        }
    }

    //获取列表详情
    public void ajaxLoadList(){
        // First step of the load chain: it fetches the account for memberId, with the common app
        // parameters appended.
        String url = "https://api.wallet-service.example/apiv3/jp/app/fc/user/getmoney/account/" + memberId;
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(getContext(V9JpWalletIndexActivity.this), Request.Method.GET, url, "wallet_index", false) {
            @Override
            public void onError(VolleyError error) {
                // On a network error only the spinner is hidden, and getList is not requested.
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper objectM = new ObjectMapper();
                    // Unknown JSON properties are ignored, so extra server fields do not break the
                    // mapping to UserConsume.
                    objectM.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject body = new JSONObject(response);

                    if(body.getInt("code")==0){
                        JSONObject obj = body.getJSONObject("data");
                        //钱包信息
                        JSONObject userConsumeJson = obj.getJSONObject("consume");
                        consume = objectM.readValue(userConsumeJson.toString(),UserConsume.class);
                        boolean hasBank =  obj.getBoolean("hasBank");
                        // With hasBank false, signType is 0 whatever the server sent. Otherwise
                        // the string is parsed; a non-numeric value throws, is caught below and
                        // hides the spinner without calling getList.
                        if(hasBank){
                            signType = Integer.parseInt(obj.getString("signType"));
                        }else{
                            signType = 0;//0表示没有绑定过
                        }

                        // The list is requested only after consume and signType are set, so the
                        // buttons route correctly once rows appear.
                        getList();

                    }else{
                        // A nonzero code shows the server message, and no list is loaded.
                        ToastUtil.showCenterToast(getContext(V9JpWalletIndexActivity.this), body.getString("message"));
                    }
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
    }

    //获取列表数据
    public void getList() {
        // Requests page pageNo with 10 rows per page. The response carries both the wallet totals
        // and that page's rows.
        String url = UrlBuilder.appendAppParams("https://api.wallet-service.example/apiv3/jp/app/fc/user/wallet/index/" + memberId +"?pageNo=" + pageNo  + "&pageSize=10");
        Log.i("url=", url);

        new AuthRequest(getContext(V9JpWalletIndexActivity.this), Request.Method.GET, url, "wallet_index", false) {
            @Override
            public void onError(VolleyError error) {

                error.printStackTrace();
                // On a network error, pageNo is stepped back (for example from 3 to 2) so the same
                // page can be asked for again, and both spinners are hidden.
                hasLoaded = false;
                if(pageNo>1){
                    pageNo--;
                }

                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    ObjectMapper objectM = new ObjectMapper();
                    objectM.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject body = new JSONObject(content);
                    // The clear runs before the code check, so on page 1 even a response with a
                    // nonzero code leaves the list empty.
                    if(pageNo==1){//只有在第一页的时候才去重置数据
                        incomeList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if(body.getInt("code")==0){

                        hasLoaded = false;
                        JSONObject bodyObj = body.getJSONObject("data");

                        //进行钱包的设置

                        JSONObject walletJson = bodyObj.getJSONObject("wallet");
                        // Each amount is shown as the server string after the currency symbol, for
                        // example remainAmount "1200" becomes symbol plus "1200".
                        useMoneyText.setText(getString(R.string.currency_symbol_jp) + walletJson.getString("remainAmount"));
                        inputMoneyText.setText(getString(R.string.currency_symbol_jp) + walletJson.getString("totalIncome"));
                        outputMoneyText.setText(getString(R.string.currency_symbol_jp) + walletJson.getString("totalCost"));

                        JSONArray listJson = bodyObj.getJSONArray("list");
                        int currentListSize  = listJson.length();
                        // Three cases follow. Rows present: append them and show the list. Page 1
                        // with no rows: show the no-data layout. A later page with no rows: mark
                        // noMoreData and show the footer text.
                        if (listJson.length()>0){//存在有数据
                            for(int i=0;i<listJson.length();i++){
                                JSONObject timeListJson = listJson.getJSONObject(i);
                                UserInCome income = objectM.readValue(timeListJson.toString(),UserInCome.class);
                                // Rows already in the list are skipped, judged by UserInCome's
                                // equality, so a page loaded twice adds no duplicates.
                                if(!incomeList.contains(income))
                                    incomeList.add(income);
                            }
                            listView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            footerMoreText.setVisibility(View.GONE);
                            footerProgressBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }else if(pageNo==1&&listJson.length()==0){//存在没数据
                            listView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            footerProgressBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }else{
                            noMoreData = true;
                            footerMoreText.setVisibility(View.VISIBLE);
                            footerProgressBar.setVisibility(View.GONE);
                            footerMoreText.setText(getString(R.string.message_board_no_more_data));
                            adapter.notifyDataSetChanged();
                        }
                        // The content block is revealed only after a code-0 response.
                        contentLayout.setVisibility(View.VISIBLE);
                    }else{
                        ToastUtil.showCenterToast(getContext(V9JpWalletIndexActivity.this), body.getString("message"));
                    }


                } catch (Exception e) {
                    // A parse failure hides the top spinner but leaves the footer spinner as it
                    // was.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        };

    }

    /**
     * Adapter over the shared income list. Rows are grouped by group name, and the group header
     * shows on the first row and on any row whose group differs from the row before. For example,
     * groups A, A, B give headers on rows 0 and 2.
     */
    public class MonthBillAdapter extends BaseAdapter {
        public Context context;
        public List<UserInCome> incomes;

        public MonthBillAdapter(Context context, List<UserInCome> incomes){
            this.context = context;
            this.incomes = incomes;
        }

        @Override
        public int getCount() {
            return incomes.size();
        }

        @Override
        public UserInCome getItem(int position) {
            return incomes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the holder stored in its tag, which saves the findViewById
            // lookups.
            if(convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.v9_wallet_stat_bill_item,null);
                holder = new ViewHolder();
                holder.totalText = convertView.findViewById(R.id.total);
                holder.timeText = convertView.findViewById(R.id.time);
                holder.incomeText = convertView.findViewById(R.id.income);
                holder.groupText = convertView.findViewById(R.id.alpha);
                holder.detailLayout = convertView.findViewById(R.id.toDetail);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            UserInCome income = incomes.get(position);
            if(position==0){
                holder.groupText.setText(income.getGroup_name());
                holder.groupText.setVisibility(View.VISIBLE);
            }else{
                if((incomes.get(position-1).getGroup_name()).equals(income.getGroup_name())){
                    holder.groupText.setVisibility(View.GONE);//隐藏
                }else{
                    holder.groupText.setVisibility(View.VISIBLE);
                    holder.groupText.setText(income.getGroup_name());
                }
            }
            holder.timeText.setText(income.getYm_name());
            holder.totalText.setText(String.valueOf(income.getCost()));
            holder.incomeText.setText(String.valueOf(income.getIncome()));
            // The listener is set again on every bind because rows are recycled. It captures this
            // position's income, so the bill screen gets that row's month in the "month" extra.
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        Intent intent = new Intent(context, V9JpWalletBillActivity.class);
                        intent.putExtra("month", income.getYm());
                        startActivity(intent);
                }
            });

            return convertView;
        }
        /**
         * Holds the views of one row, cached in the row's tag.
         */
        public class ViewHolder{
            public TextView groupText;
            public TextView totalText;
            public TextView timeText;
            public TextView incomeText;
            public LinearLayout detailLayout;
        }

    }

    //展示信息
    public void showDialg(String content){
        // A single ProgressDialog is created once and reused, with only its message changing; the
        // check callbacks dismiss it.
        if(progressDialog==null){
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(content);
        progressDialog.show();
    }

    public final void startCertificationCheck(){
        // Both outcomes dismiss the progress dialog first. The user is looked up by getUid, not
        // memberId.
        showDialg("正在进行身份验证");
        String url = UrlBuilder.appendAppParams("https://api.wallet-service.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid());
        Log.i("url=",url);
        new AuthRequest(context, Request.Method.GET,url,"certification_status",false) {
            @Override
            public void onError(VolleyError error) {
                if(getProgressDialog(V9JpWalletIndexActivity.this)!=null&&getProgressDialog(V9JpWalletIndexActivity.this).isShowing()){
                    getProgressDialog(V9JpWalletIndexActivity.this).dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String content) {
                Log.i("TAG", "onMySuccess: " + content);

                if(getProgressDialog(V9JpWalletIndexActivity.this)!=null&&getProgressDialog(V9JpWalletIndexActivity.this).isShowing()){
                    getProgressDialog(V9JpWalletIndexActivity.this).dismiss();
                }
                try {
                    JSONObject retobj = new JSONObject(content);
                    if(retobj.getInt("code")==0){
                        JSONObject obj = retobj.getJSONObject("data");
                        // getBoolean throws if a key is missing, which lands in the catch and sets
                        // canTransfer to false.
                        Log.i("showWxBindDialog", String.valueOf(obj.getBoolean("isWxbind")));
                        // Certified and phone-validated leads to startContactCheck. Certified but
                        // not validated opens phone check with request 1, the user id and an empty
                        // phone number. Not certified opens the apply page with request 2 and from
                        // 2. A later result code of 2 reruns this check through onActivityResult.
                        if(obj.getBoolean("isCertification")){//用户通过了认证，需要进一步看手机认证
                            if(obj.getBoolean("isMobileValidate")){//手机认证通过

                                startContactCheck();
                            }else{//手机认证失败,应该去手机认证页面
                                Member member = new Member();
                                member.setId(CrashApplication.getInstance().getUid());
                                member.setMobilephone("");
                                Intent mIntent = new Intent(getContext(V9JpWalletIndexActivity.this), V9PhoneCheckActivity.class);
                                mIntent.putExtra("member",member);
                                mIntent.putExtra("from",1);
                                mIntent.putExtra("title","手机验证");
                                startActivityForResult(mIntent, 1);
                            }
                        }else{//去真实性认证的页面
                            Intent intent = new Intent(getContext(V9JpWalletIndexActivity.this), MemeberApplyDialogActivity.class);
                            intent.putExtra("from", 2);
                            startActivityForResult(intent, 2);
                        }
                    }else{
                        Toast.makeText(getContext(V9JpWalletIndexActivity.this),retobj.getString("message"),Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    canTransfer = false;
                    e.printStackTrace();
                }
            }
        };
    }

    public final void startContactCheck(){
        // Last step of the transfer chain. Code 0 sets canTransfer and opens the transfer screen
        // at once, so later taps skip both checks. Any other code clears the flag without telling
        // the user.
        showDialg("正在获取身份信息");
        String url = UrlBuilder.appendAppParams("https://api.wallet-service.example/apiv3/app/a2i/ec/contact/myself/" + CrashApplication.getInstance().getUid());
        Log.i("url=",url);
        new AuthRequest(context, Request.Method.GET,url,"contact_myself",false) {
            @Override
            public void onError(VolleyError error) {
                if(getProgressDialog(V9JpWalletIndexActivity.this)!=null&&getProgressDialog(V9JpWalletIndexActivity.this).isShowing()){
                    getProgressDialog(V9JpWalletIndexActivity.this).dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String content) {
                Log.i("TAG", "onMySuccess: " + content);

                if(getProgressDialog(V9JpWalletIndexActivity.this)!=null&&getProgressDialog(V9JpWalletIndexActivity.this).isShowing()){
                    getProgressDialog(V9JpWalletIndexActivity.this).dismiss();
                }
                try {
                    JSONObject retobj = new JSONObject(content);
                    if(retobj.getInt("code")==0){
                        canTransfer = true;
                        toTransfer();
                    }else{
                        canTransfer = false;
                    }
                } catch (Exception e) {
                    canTransfer = false;
                    e.printStackTrace();
                }
            }
        };
    }

    public void toTransfer(){
        // Passes the consume record loaded by ajaxLoadList, or null if that load has not succeeded
        // yet.
        Intent intent = new Intent(context,V9JpWalletTransferActivity.class);
        intent.putExtra("consume",consume);
        startActivity(intent);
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
            dialog.cancel();
        }
        // Pairs with the registerReceiver call in onCreate. Unregistering a receiver that is not
        // registered throws, so this has to stay one call per registration.
        unregisterReceiver(refreshReceiver);
    }

    /**
     * The static accessors below read or write this instance's fields, and the callbacks above use
     * several of them.
     */
    public static AlertDialog getDialog(V9JpWalletIndexActivity v9JpWalletIndexActivity) {
        return v9JpWalletIndexActivity.dialog;
    }

    public static MonthBillAdapter getAdapter(V9JpWalletIndexActivity v9JpWalletIndexActivity) {
        return v9JpWalletIndexActivity.adapter;
    }

    public static UserConsume getConsume(V9JpWalletIndexActivity v9JpWalletIndexActivity) {
        return v9JpWalletIndexActivity.consume;
    }

    public static WebView getWebView(V9JpWalletIndexActivity v9JpWalletIndexActivity) {
        return v9JpWalletIndexActivity.webView;
    }

    public static TextView getInputMoneyText(V9JpWalletIndexActivity v9JpWalletIndexActivity) {
        return v9JpWalletIndexActivity.inputMoneyText;
    }

    public static boolean canTransfer(V9JpWalletIndexActivity v9JpWalletIndexActivity) {
        return v9JpWalletIndexActivity.canTransfer;
    }

    /**
     * Formats a Date as four-digit year, hyphen, two-digit month at a fixed UTC+8 offset, not the
     * device zone. For example, 20:00 UTC on a month's last day is 04:00 the next day at UTC+8, so
     * it yields the next month.
     */
    public static String getDateToString(Date date) {
        DateFormat df = new SimpleDateFormat("yyyy-MM");
        df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return df.format(date);
    }

    public static LinearLayout getContentLayout(V9JpWalletIndexActivity v9JpWalletIndexActivity) {
        return v9JpWalletIndexActivity.contentLayout;
    }

    public static ListView getListView(V9JpWalletIndexActivity v9JpWalletIndexActivity) {
        return v9JpWalletIndexActivity.listView;
    }

    public static ProgressBar getFooterProgressBar(V9JpWalletIndexActivity v9JpWalletIndexActivity) {
        return v9JpWalletIndexActivity.footerProgressBar;
    }

    public static LinearLayout getNoDataLayout(V9JpWalletIndexActivity v9JpWalletIndexActivity) {
        return v9JpWalletIndexActivity.noDataLayout;
    }

    public static TextView getOutputMoneyText(V9JpWalletIndexActivity v9JpWalletIndexActivity) {
        return v9JpWalletIndexActivity.outputMoneyText;
    }

    public static ProgressBar getProgressBar(V9JpWalletIndexActivity v9JpWalletIndexActivity) {
        return v9JpWalletIndexActivity.progressBar;
    }

    /**
     * Returns null until showDialg first runs, which is why the check callbacks null-check it.
     */
    public static ProgressDialog getProgressDialog(V9JpWalletIndexActivity v9JpWalletIndexActivity) {
        return v9JpWalletIndexActivity.progressDialog;
    }

    public static TextView getFooterMoreText(V9JpWalletIndexActivity v9JpWalletIndexActivity) {
        return v9JpWalletIndexActivity.footerMoreText;
    }

    public static TextView getUseMoneyText(V9JpWalletIndexActivity v9JpWalletIndexActivity) {
        return v9JpWalletIndexActivity.useMoneyText;
    }

    public static void setConsume(V9JpWalletIndexActivity v9JpWalletIndexActivity, UserConsume consume) {
        v9JpWalletIndexActivity.consume = consume;
    }

    public static void setHasLoaded(V9JpWalletIndexActivity v9JpWalletIndexActivity, boolean hasLoaded) {
        v9JpWalletIndexActivity.hasLoaded = hasLoaded;
    }

    public static void setNoMoreData(V9JpWalletIndexActivity v9JpWalletIndexActivity, boolean noMoreData) {
        v9JpWalletIndexActivity.noMoreData = noMoreData;
    }

    public static void setCanTransfer(V9JpWalletIndexActivity v9JpWalletIndexActivity, boolean canTransfer) {
        v9JpWalletIndexActivity.canTransfer = canTransfer;
    }

    /**
     * Lets code that holds an instance start the certification chain, which shows its own progress
     * dialog.
     */
    public static void runCertificationCheck(V9JpWalletIndexActivity v9JpWalletIndexActivity) {
        v9JpWalletIndexActivity.startCertificationCheck();
    }

    /**
     * Starts only the contact check, which on success sets canTransfer and opens the transfer
     * screen.
     */
    public static void runContactCheck(V9JpWalletIndexActivity v9JpWalletIndexActivity) {
        v9JpWalletIndexActivity.startContactCheck();
    }
}
